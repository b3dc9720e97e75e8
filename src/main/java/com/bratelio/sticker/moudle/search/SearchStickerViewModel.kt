/*
 * Runs sticker search for a screen and posts results through the state LiveData. search first asks
 * SearchApi for keyword matches. When that call fails, returns nothing, or returns fewer than six
 * cached results, hasMore is cleared and search calls itself again to page through template
 * stickers from an HTTP endpoint. Any keyword results are kept at the head of that list. Template
 * paging state (alsoCursor, alsoPage) lives in the view model and is reset only when search is
 * called with reset set.
 */
package com.bratelio.sticker.moudle.search

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.SearchApi
import app.callback.StickerCallback
import app.config.ConfigLoader
import settings.ConfigValues
import app.sticker.CollectionUtils
import text.StringUtils
import app.sticker3.StickerPrefs
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.JsonModelParser
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerMix
import java.util.Locale
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchStickerViewModel : ViewModel() {
    private val tag = "SearchStickerViewModel"
    /**
     * Observers receive each page of results or an error; every value is set from a
     * Main-dispatcher coroutine.
     */
    val state = MutableLiveData<SearchState>()
    /**
     * Picks the source for the next search call: true queries SearchApi, false pages template
     * stickers.
     */
    var hasMore = true
    /**
     * Template paging cursor: the id of the first sticker in the last template page, sent as after
     * when not empty.
     */
    var alsoCursor = ""
    /**
     * Template page number, sent as page and incremented after each successful template response.
     */
    var alsoPage = 1

    sealed class SearchState {
        class LoadedState(val stickers: List<OnlineSticker>?, val hasMore: Boolean) : SearchState()
        class ErrorState(val message: String?) : SearchState()
    }

    /**
     * Makes Gson leave fields named updateTime, author or area unset in every parsed class; no
     * whole class is skipped.
     */
    class StickerExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean = StringUtils.equalsAny(f.name, "updateTime", "author", "area")
        override fun shouldSkipClass(c: Class<*>): Boolean = false

    }

    private val materialCache: WeakHashMap<Material, Pair<String, Bitmap>> =
        WeakHashMap<Material, Pair<String, Bitmap>>()

    /**
     * Parses a template response into OnlineSticker models with the strategy above, then runs them
     * through CollectionUtils.processStickers before returning them.
     */
    private fun parseStickers(content: String) = JsonModelParser.createModels(
        content, OnlineSticker::class.java,
        GsonBuilder().setExclusionStrategies(StickerExclusionStrategy()).create()
    ).also {
        CollectionUtils.processStickers(it)
    }


    /**
     * reset restores keyword search and restarts template paging from page 1; list carries earlier
     * keyword results for the template branch to prepend.
     */
    fun search(reset: Boolean, query: String, list: List<OnlineSticker>? = null) {
        if (reset) {
            hasMore = true
            alsoCursor = ""
            alsoPage = 1
        }
        if (hasMore) {
            // The query is lowercased with the default locale and trimmed; the view model's hash
            // code string is passed as the first argument.
            SearchApi.searchStickers(this.hashCode().toString(), reset, query.lowercase(Locale.getDefault()).trim(), false, object : StickerCallback<OnlineSticker>() {
                override fun onSuccess(fromCache: Boolean, hasMore: Boolean, list: MutableList<OnlineSticker>?) {
                    viewModelScope.launch(Dispatchers.Main) {

                        if (list != null) {
                            CollectionUtils.processStickers(list)
                        }
                        // Debug switch from config: empties the results so the template fallback
                        // below is taken.
                        if (ConfigValues.getValue<Boolean?>("debug_search_count_0") == true) {
                            list?.clear()
                        }
                        // A null list counts as -1, so it falls into the empty case.
                        val size = list?.size ?: -1
                        // && binds tighter than ||: fromCache with 4 stickers falls back, as does
                        // a fresh call with 0 while hasMore is set; a fresh call with 4 is shown.
                        if (fromCache && size < 6 || (this@SearchStickerViewModel.hasMore && size <= 0)) {
                            //加载
                            this@SearchStickerViewModel.hasMore = false
                            // hasMore is already false, so this re-entry takes the template branch
                            // and keeps list at the front.
                            viewModelScope.launch(Dispatchers.IO) {
                                search(false, query, list)
                            }
                            return@launch
                        } else {
                            this@SearchStickerViewModel.hasMore = hasMore
                            // The second LoadedState argument receives fromCache here.
                            state.value = SearchState.LoadedState(list, fromCache)
                        }
                    }
                }

                // On failure the keyword results are dropped and the template branch runs with no
                // list.
                override fun onFailed(list: List<OnlineSticker>?, message: String?) {
                    viewModelScope.launch(Dispatchers.Main) {
                        this@SearchStickerViewModel.hasMore = false
                        viewModelScope.launch(Dispatchers.IO) {
                            search(false, query, null)
                        }
                    }
                }
            })
        } else {
            // Search results are used up: continue with paged template stickers
            val hashMapOf = mutableMapOf<String, Any?>("limit" to 50, "anim" to 0)
            // The first request of a sequence has no cursor, so after is omitted.
            if (!TextUtils.isEmpty(alsoCursor)) {
                hashMapOf["after"] = alsoCursor
            }
            hashMapOf["page"] = alsoPage
            hashMapOf["client_ver"] = ConfigLoader.getInstance().firstInstallTime
            hashMapOf["day"] = StickerPrefs.getActiveDays()
            HttpApiHelper.getAsync("/r/s/stickerStyles/tabs/templateStickers", hashMapOf, useCache = false, callback = object : ResultCallback<Result> {
                override fun onSuccess(result: Result) {
                    alsoPage++
                    val stickers = runCatching { parseStickers(result.content) }.getOrNull() ?: arrayListOf()
                    // An empty or unparsable page clears the cursor, so the next request omits
                    // after.
                    alsoCursor = stickers.firstOrNull()?.id ?: ""
                    viewModelScope.launch(Dispatchers.Main) {
                        val resultList = mutableListOf<OnlineSticker>()
                        // Only stickers whose template has a text material are kept; each becomes
                        // an OnlineStickerMix of the sticker, its first text material and the
                        // query.
                        resultList.addAll(stickers.mapNotNull map@{
                            val sticker = it
                            val stickerTemplate = sticker.stickerTemplate
                            val materials = stickerTemplate?.materials
                            if (materials != null) {
                                val textMaterial = materials.firstOrNull {
                                    TextUtils.equals(it.material, "text")
                                }
                                return@map textMaterial?.let { material ->
                                    OnlineStickerMix(sticker, material, query)
                                }
                            }
                            return@map null
                        }.toList())
                        list?.let {
                            resultList.addAll(0, it)
                        }
                        // Carries this call's reset flag; both recursive fallback calls pass
                        // false.
                        state.value = SearchState.LoadedState(resultList, reset)
                    }
                }

                override fun onFailed(result: Result) {
                    viewModelScope.launch(Dispatchers.Main) {
                        // A failed template request still shows earlier keyword results if any;
                        // otherwise the server message is posted as an error.
                        if (list?.isNotEmpty() == true) {
                            state.value = SearchState.LoadedState(list, reset)
                        } else {
                            state.value = SearchState.ErrorState(result.msg)
                        }
                    }
                }
            })
        }
    }

}
