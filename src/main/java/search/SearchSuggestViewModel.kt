package search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import callback.LoadCallback
import app.api.SearchApi
import app.callback.StickerCallback
import app.sticker.CollectionUtils
import com.bratelio.sticker.pojo.SearchSuggest
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds search suggestions for a screen. clearHistory and recordKeyword each finish their server
 * call before calling loadSuggest, so the reload sees the change.
 */
class SearchSuggestViewModel : ViewModel() {
    /**
     * Each load replaces the whole list with a new one rather than adding to it.
     */
    val suggestions = MutableStateFlow(LinkedList<SearchSuggest>())

    var enabled = true
    /**
     * Starts at 1 and grows by one for each non-null batch received.
     */
    var page = 1

    fun loadSuggest(): Job = viewModelScope.launch {
        // catch with an empty body swallows errors, so a failed load just ends the job and keeps
        // the last list.
        apiRecordSuggest().catch { }.collect {
            // A null batch, from onSuccess with null datas, is skipped without touching page or
            // the list.
            if (it == null) return@collect
            val newData = LinkedList<SearchSuggest>()
            CollectionUtils.normalize(it)
            newData.addAll(it)
            page++
            suggestions.emit(newData)
        }
    }

    fun apiRecordSuggest(): Flow<List<SearchSuggest>?> = callbackFlow {
        var call: LoadCallback<SearchSuggest>? = object : StickerCallback<SearchSuggest>() {
            override fun onSuccess(isLoadMore: Boolean, loadAll: Boolean, datas: MutableList<SearchSuggest>?) {
                // Each batch is sent before the flag check, so the final batch still reaches the
                // collector.
                trySend(datas)
                // A suggestion with flag 0 ends the stream
                if (datas?.map { it?.flag }?.contains(0) == true) {
                    channel.close()
                }
            }

            override fun onFailed(data: MutableList<SearchSuggest>?, msg: String?) {
                // Closing without a cause ends collection normally, so loadSuggest sees no error.
                channel.close()
            }
        }
        SearchApi.loadSearchSuggest(enabled, call)
        // Suspends until onSuccess or onFailed closes the channel or the collector is cancelled,
        // then drops the local callback reference.
        awaitClose {
            call = null
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                SearchApi.clearSearchHistory()
            }
            loadSuggest()
        }
    }

    fun recordKeyword(keyword: String) {
        viewModelScope.launch {
            apiRecordKeyword(keyword)
            loadSuggest()
        }
    }

    private suspend fun apiRecordKeyword(item: String) {
        withContext(Dispatchers.IO) {
            SearchApi.recordSearchKeyword(item)
        }
    }

}
