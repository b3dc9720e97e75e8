/*
 * Loads one page of search stickers per call for the Paging library. It uses the last sticker id
 * as the cursor for the next page and reads the keyword from the supplied lambda on every load.
 */
package search.sticker

import androidx.paging.PagingSource
import androidx.paging.PagingState
import text.StringUtils
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.first

class SearchResultPagingSource(
    private val repository: SearchResultRepository,
    private var getKeyword: () -> String, 
) : PagingSource<String, OnlineSticker>() {
    override suspend fun load(params: LoadParams<String>): LoadResult<String, OnlineSticker> {
        try {
            val cursor = params.key
            val keyword = getKeyword.invoke()
            // A blank keyword gives an empty, terminal page without any network call.
            if (StringUtils.isEmpty(keyword)) {
                return LoadResult.Page(
                    data = emptyList(),
                    prevKey = null,
                    nextKey = null
                )
            }
            // If the repository's flow closes without emitting, as it does on request failure,
            // first() throws NoSuchElementException and the catch below turns it into an error
            // result.
            val results = repository.fetchSearchList(keyword, cursor ).first()
            if ( results.isEmpty() && repository.page == 1) {
                return LoadResult.Error(Throwable("RequestFail"))
            }
            // The next key is the last item's id. An empty page gives null, which stops
            // appending.
            return LoadResult.Page(
                data = results,
                prevKey = null,
                nextKey = results.lastOrNull()?.id
            )
        } catch (e: Throwable) {
            return LoadResult.Error(e)
        }
    }

    /**
     * Refresh starts from no cursor, so the repository asks for the first page again.
     */
    override fun getRefreshKey(state: PagingState<String, OnlineSticker>): String? {
        return null
    }

    /**
     * Lets consecutive loads reuse the same cursor key without Paging rejecting them.
     */
    override val keyReuseSupported: Boolean
        get() = true

}
