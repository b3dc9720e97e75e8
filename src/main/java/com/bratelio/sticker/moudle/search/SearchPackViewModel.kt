/*
 * Runs a sticker-pack search through SearchApi and turns the callback results into states on the
 * observable state LiveData. Both outcome callbacks switch to the main dispatcher inside
 * viewModelScope before they assign the value. Observers therefore get updates on the main thread,
 * and posts still pending when the ViewModel is cleared are dropped.
 */
package com.bratelio.sticker.moudle.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.SearchApi
import callback.LoadCallback
import com.bratelio.sticker.pojo.OnlineStickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchPackViewModel : ViewModel() {

    sealed class SearchPackState {
        class Succeeded(val packs: List<OnlineStickerPack>, val firstPage: Boolean, val hasMore: Boolean) :
            SearchPackState()

        /**
         * The failure message is kept private, so observers can only tell that the search failed.
         */
        class Failed(private val message: String) : SearchPackState()
    }


    val state = MutableLiveData<SearchPackState>()

    fun search(keyword: String, action: String, loadMore: Boolean, pull: Boolean) {
        // The ViewModel's hashCode string is the first argument, so each instance sends its own
        // value with the request.
        SearchApi.searchStickerPacks(
            hashCode().toString(),
            action,
            loadMore,
            pull,
            keyword,
            false,
            object : LoadCallback<OnlineStickerPack> {
                override fun onSuccess(firstPage: Boolean, hasMore: Boolean, packs: MutableList<OnlineStickerPack>) {
                    viewModelScope.launch(Dispatchers.Main) {
                        state.value = SearchPackState.Succeeded(packs, firstPage, hasMore)
                    }
                }

                // Cached results are ignored here; only a success or a failure changes state.
                override fun onCache(packs: MutableList<OnlineStickerPack>) {
                }

                override fun onFailed(packs: MutableList<OnlineStickerPack>, message: String) {
                    viewModelScope.launch(Dispatchers.Main) {
                        state.value = SearchPackState.Failed(message)
                    }
                }

            })
    }
}
