/*
 * Holds the state of a sticker pack detail screen and loads the related-pack list shown under it.
 * loadPackRelatedLiveData collects the callback-based flow built by internalPackRelated and writes
 * each PackListState it emits into relatedPacksLiveData. That flow tries filtered local packs
 * first and calls OnlinePackApi only when they fall short of the remote-configured limit. Setting
 * onlinePack records a per-identifier validity flag in AppContext, and onCleared removes it.
 * recheckWAAppStatus refreshes the installed flag on the IO dispatcher, and saveState/restoreState
 * pass the current pack through BundleSaver.
 */
package com.bratelio.sticker.moudle.detail

import app.sticker.CollectionUtils
import text.StringUtils
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.OnlinePackApi
import app.config.ConfigLoader
import callback.LoadCallback
import cf.BundleSaver
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import db.AppContext
import app.helpers.DownloadHelper
import app.helpers.WhatsAppHelper
import fe.AndroidVersion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import logging.Logger
import analytics.Analytics
import tf.LocalPack
import app.sticker3.StickerPrefs
import app.sticker3.UgcPackHelper

class PackDetailViewModel : ViewModel() {
    // Core data
    var stickerPack: StickerPack? = null
    /**
     * Only a pack whose isValid is true writes the "pack_<identifier>_valid" entry; assigning null
     * or an invalid pack leaves any earlier entry untouched.
     */
    var onlinePack: OnlineStickerPack? = null
        set(value) {
            field = value
            if (value?.isValid == true) {
                AppContext.put("pack_${value.identifier}_valid", true)
            }
        }
    private var savedState: Any? = null

    // Filter parameters
    var relatedKeyword: String? = null
    var portal: String? = null
    private var waAppInstalled = false

    // Event streams
    private val selectionFlow = MutableStateFlow<Any?>(null)
    private val relatedPacksFlow = MutableStateFlow<RelatedState.Packs>(RelatedState.Packs(ArrayList(), false))

    // Actions
    private val actionStateFlow = MutableStateFlow<RelatedState.Action>(RelatedState.Action(false, false, false))
    private val refreshEvents = MutableSharedFlow<Any?>()
    private val errorEvents = MutableSharedFlow<Any?>()
    private val relatedStateFlow = MutableStateFlow<PackListState>(PackListState.OnlinePacksState(ArrayList()))

    private val waStatusChanges = MutableSharedFlow<Boolean>()
    private val toastMessages = MutableSharedFlow<String>()
    private val packEvents = MutableSharedFlow<DownloadHelper.DownloadState>()

    private val waInstalledFlow = MutableStateFlow<Boolean>(false)
    /**
     * Stays false until a recheckWAAppStatus call completes.
     */
    val isWaAppInstalled: Boolean get() = waAppInstalled
    /**
     * Returns the same MutableStateFlow as waInstalledFlow, so callers can also write to it.
     */
    val waStatusFlow: MutableStateFlow<Boolean> get() = waInstalledFlow

    private val waCheckResults = MutableSharedFlow<Boolean>()

    /**
     * Starts with an empty OnlinePacksState, so observers get an empty list before any load
     * finishes.
     */
    val relatedPacksLiveData: MutableLiveData<PackListState> =
        MutableLiveData<PackListState>(PackListState.OnlinePacksState(ArrayList()))

    companion object {
        private const val TAG = "PackDetailViewModel"
    }

    /**
     * Each call starts a new collection. The empty catch swallows flow errors, so a failure leaves
     * the previous LiveData value in place.
     */
    fun loadPackRelatedLiveData() {
        Analytics.logEvent("PackDetail_Load_Related")

        viewModelScope.launch {
            internalPackRelated()
                .catch { }
                .collect { state -> relatedPacksLiveData.value = state }
        }
    }


    /**
     * Clears only the flag for the pack held now; a flag written for an earlier, replaced
     * onlinePack is not removed here.
     */
    override fun onCleared() {
        super.onCleared()
        onlinePack?.also {
            AppContext.remove("pack_${it.identifier}_valid")
        }
    }

    // Helper functions
    private fun getPackIdentifier(): String {
        // stickerPack takes precedence over onlinePack, and an empty string is returned when
        // neither is set.
        return stickerPack?.identifier ?: onlinePack?.identifier ?: ""
    }

    private fun internalPackRelated(): Flow<PackListState> = callbackFlow {
        Logger.log(TAG, "internalPackRelated: ")

        Logger.log(TAG, "portal is $portal")

        // For the editor portal the flow closes without emitting, so relatedPacksLiveData keeps
        // its current value.
        if (StringUtils.isEqual(portal, "editor")) {
            Logger.log(TAG, "load related cancel " +
                    " reason: portal is editor"
            )
            close()
            return@callbackFlow
        }


        var waPacks: List<LocalPack?> = emptyList()
        val fetchedSize =
            ConfigLoader.getInstance().remoteConfigWaCountLimit
        // Local packs are only loaded when the local pack source is enabled
        if (StickerPrefs.isPackLocalEnabled() && !CollectionUtils.isEmpty(loadFilteredRandomPacks().also { waPacks = it })) {
            // With a limit of 3 and 3 local packs, only WaPacksState is emitted and no network
            // request is made. With 2 packs, execution falls through and 2 is passed to the API as
            // the count.
            if (waPacks.size >= fetchedSize) {
                trySend(PackListState.WaPacksState(waPacks))

                Logger.log(TAG, "internalPackRelated: waCount = $waPacks.size")
                close()
                return@callbackFlow
            }
        }

        val waCount = waPacks.size
        Logger.log(TAG, "internalPackRelated: waCount = $waCount")
        var receiver: LoadCallback<OnlineStickerPack>? =
            object : LoadCallback<OnlineStickerPack> {
                override fun onSuccess(
                    cacheHit: Boolean,
                    refreshDone: Boolean,
                    currentPacks: List<OnlineStickerPack?>
                ) {
                    // A null identifier is checked against the current pack's identifier, because
                    // isPackAdded falls back to getPackIdentifier.
                    val result = currentPacks.filter {
                        !isPackAdded(it?.getIdentifier())
                    }

                    trySend(PackListState.OnlinePacksState(result))

                    // Both sends go through the flow's buffer in order, so when local packs exist
                    // the last value set on relatedPacksLiveData is the WaPacksState.
                    if (waCount > 0) {
                        trySend(PackListState.WaPacksState(waPacks))
                    }

                    Logger.log(
                        TAG,
                        "internalPackRelated: dataSucceed " +
                                " remoteSize = " + CollectionUtils.size(result)
                    )

                    close()
                }

                // Cached results are ignored; only onSuccess or onFailed finishes the flow.
                override fun onCacheLoaded(cachedPacks: MutableList<OnlineStickerPack?>?) {
                }

                // On failure the online results are discarded, and only the local packs, if any,
                // are emitted.
                override fun onFailed(currentPacks: MutableList<OnlineStickerPack?>?, retry: String?) {
                    Logger.log(TAG, "internalPackRelated: onFailed ")
                    if (waCount > 0) {
                        trySend(PackListState.WaPacksState(waPacks))
                    }
                    close()
                }
            }
        // Example: a stickerPack with identifier "abc" whose UgcPackHelper state has first ==
        // false gives "local_abc". With no pack at all, the value is "local_unknown".
        val activationCode = if (onlinePack != null)
            onlinePack!!.getIdentifier()
        else if (stickerPack != null)
            (if (UgcPackHelper.getPackState(
                    getPackIdentifier()
                ).first
            )
                stickerPack!!.identifier
            else
                "local_" + stickerPack!!.identifier)
        else
            "local_unknown"

        // The request is keyed by this view model's hashCode. The flow stays open at awaitClose
        // until a callback calls close() or the collector is cancelled.
        OnlinePackApi.loadTabPacks(
            this@PackDetailViewModel.hashCode().toString(),
            "OnLoad",
            true,
            false,
            130,
            "",
            activationCode,
            waCount.toLong(), false,
            receiver
        )
        // Drop the callback reference once the flow is closed
        awaitClose {
            receiver = null
        }
    }


    /**
     * Passes relatedKeyword, or an empty string when it is null, to
     * AndroidVersion.loadRandomPacks, then drops packs that are already added.
     */
    private fun loadFilteredRandomPacks(): MutableList<LocalPack?> {
        return AndroidVersion.loadRandomPacks(3, relatedKeyword ?: "", -1)
            .filter { !isPackAdded(it.identifier) }.toMutableList()
    }

    /**
     * Reads the second value of the UgcPackHelper state pair and treats null as not added.
     */
    private fun isPackAdded(identifier: String?): Boolean {
        return UgcPackHelper.getPackState(identifier ?: getPackIdentifier()).second
            ?: false
    }


    /**
     * The check runs on the IO dispatcher. The field and the flow are then updated back in
     * viewModelScope. The StateFlow does not re-emit a value equal to its current one.
     */
    fun recheckWAAppStatus() {
        viewModelScope.launch {
            val isInstalled = withContext(Dispatchers.IO) {
                WhatsAppHelper.canWaDownload(true)
            }
            waAppInstalled = isInstalled
            waStatusFlow.emit(isInstalled)
        }
    }

    /**
     * The online pack is preferred; when neither pack is set, null is handed to BundleSaver.
     */
    fun saveState(outState: Bundle) {
        val stateable = onlinePack ?: stickerPack
        BundleSaver.save(outState, stateable)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedState = BundleSaver.restore(savedInstanceState)
    }
}
