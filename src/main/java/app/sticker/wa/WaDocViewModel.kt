/*
 * Checks for Wa documents through SafHelper and publishes three things through flows: whether any
 * exist, their Uris minus reported ones, and a busy flag. fetchDocs does the file work on IO. For
 * a manual request it then shows a toast or calls onAuthFailCallback, and stores whether access
 * was granted. A non-manual check that finds nothing after an earlier grant calls
 * onDeniedCallback. reportDocSticker records a report and drops the Uri from the current list.
 */
package app.sticker.wa

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import db.AppContext
import app.priviza.PriviZaHelper
import app.helpers.LocalStickerHelper
import analytics.Analytics
import app.sticker.SafHelper
import app.sticker.ToastUtils
import storage.KeyValueStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WaDocViewModel : ViewModel() {
    /**
     * These are shared flows without replay, so values emitted while nobody collects are dropped.
     */
    val hasDocsFlow = MutableSharedFlow<Boolean>()
    val docUrisFlow = MutableStateFlow<List<Uri>>(ArrayList())
    val fetchingFlow = MutableSharedFlow<Boolean>()

    var onAuthFailCallback: (() -> Unit)? = null
    var onDeniedCallback: (() -> Unit)? = null

    fun fetchDocs(refresh: Boolean = false, manual: Boolean = false) {
        viewModelScope.launch {
            try {
                fetchingFlow.emit(true)
                val dir = withContext(Dispatchers.IO) { SafHelper.filterWaUris() }
                val exists = !dir.isNullOrEmpty()
                hasDocsFlow.emit(exists)
                if (manual) {
                    if (exists) {
                        ToastUtils.showLong(AppContext.getContext(), "Authorization Success")
                        PriviZaHelper.start()
                    } else {
                        onAuthFailCallback?.invoke()
                    }
                    Analytics.logEvent("StickerList_WA_Doc_Auth_${if (exists) "Succ" else "Fail"}")
                    // The stored flag lets later non-manual checks notice that access granted
                    // earlier has gone.
                    KeyValueStore.getInstance().put("pre_saf_wa_granted", exists)
                } else if (!exists) {
                    if (KeyValueStore.getInstance().getBoolean("pre_saf_wa_granted", false)) {
                        KeyValueStore.getInstance().getBoolean("pre_saf_wa_granted", false)
                        onDeniedCallback?.invoke()
                    }
                }
                if (exists) {
                    val uris = withContext(Dispatchers.IO) {
                        val all = SafHelper.getWaStickerUris(refresh)
                        val report = LocalStickerHelper.getReportStickerIds()
                        // Uris whose string form is among the reported sticker ids are left out.
                        all.filter { !report.contains(it.toString()) }
                    }
                    docUrisFlow.value = uris
                }
            } catch (ignored: Throwable) {
            } finally {
                // Runs after errors too, so collectors see the busy flag cleared.
                fetchingFlow.emit(false)
            }
        }
    }

    fun reportDocSticker(uri: Uri) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LocalStickerHelper.reportSticker(uri.toString())
            }
            // A copy without the Uri replaces the value so collectors receive the new list.
            val value = docUrisFlow.value.toMutableList()
            value.remove(uri)
            docUrisFlow.value = value
        }
    }
}
