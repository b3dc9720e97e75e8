/*
 * Exposes the paged sticker search results to the UI. Each paging source it creates reads the
 * current keyword and shares one repository, so that repository's page state carries across
 * sources.
 */
package search.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.Flow

class SearchViewModel:ViewModel() {
    private val repository by lazy {
        SearchResultRepository()
    }

    var keyword = ""

    /**
     * cachedIn keeps the loaded pages in viewModelScope, so collecting again does not reload them.
     */
    val pagingData: Flow<PagingData<OnlineSticker>> =  Pager(
        config = PagingConfig(pageSize = 18),
        pagingSourceFactory = {
            SearchResultPagingSource( repository) { keyword  }
        }
    ).flow.cachedIn(viewModelScope)
}
