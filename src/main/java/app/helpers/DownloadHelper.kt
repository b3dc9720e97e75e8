/*
 * Reports the progress of one download through a DownloadDialog and passes the dialog's button and
 * input events back to the caller through the on* callbacks. Call createDialog (or startDownload)
 * first, because every other method that touches the dialog does nothing while it is null. Each
 * notify* method records a DownloadState and then asks the dialog, if there is one, to show the
 * matching screen. The state is kept even when no dialog exists.
 */
package app.helpers

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.sticker.config.DownloadType
import logging.Logger
import com.bratelio.sticker.moudle.detail.DownloadDialog
import java.io.File

class DownloadHelper {
    private var savedPath: String? = null
    private var packName: String? = null
    /**
     * This is read through the dialog, so it is null without one, and setOperateType has no effect
     * before createDialog.
     */
    val operateType: OperateType?
        get() = dialog?.source

    private var dialog: DownloadDialog? = null
    /**
     * Starts at PREPARE and changes only through the notify* methods.
     */
    var state = DownloadState.PREPARE
        private set

    var onCancel: (() -> Unit)? = null
    var onSuccess: (() -> Unit)? = null
    var onFail: (() -> Unit)? = null
    var onResult: ((String) -> Unit)? = null
    var onOops: (() -> Unit)? = null
    enum class DownloadState {
        PREPARE, CONNECT, SUCCESS, FAIL, CANCEL, OOPS
    }
    fun notifyCancel() {
        Logger.log("DldHelper","cancel")
        state = DownloadState.CANCEL
        dialog?.showCancelState()
    }
    fun notifySuccess(hasWA: Boolean) {
        Logger.log("DldHelper","success")
        state = DownloadState.SUCCESS
        dialog?.showSuccess(hasWA)
    }
    fun notifyFail() {
        Logger.log("DldHelper","fail")
        state = DownloadState.FAIL
        dialog?.showFailed()
    }

    fun notifyConnect() {
        Logger.log("DldHelper","connect")
        state = DownloadState.CONNECT
        dialog?.showConnecting()
    }
    fun notifyOops() {
        Logger.log("DldHelper","oops")
        state = DownloadState.OOPS
        dialog?.showOops()
    }
    fun notifyPrepare() {
        Logger.log("DldHelper","prepare")
        state = DownloadState.PREPARE
        dialog?.showPreparing()
    }
    fun createDialog(type: DownloadDialog.Kind) {
        dialog = DownloadDialog.newInstance(type).apply {
            // The dialog's actions map as follows: active click (retry) to onFail, confirm to
            // onSuccess, cancel to onCancel, and close click to onOops.
            onActiveClick = {
                onFail?.invoke()
            }
            onConfirmClick = {
                onSuccess?.invoke()
            }
            // Inside apply the bare name onCancel means the dialog's own property, so the helper's
            // callback needs the this@DownloadHelper qualifier. The reference is cleared first, so
            // later calls no longer reach the closed dialog.
            onCancel = {
                this@DownloadHelper.dialog = null
                this@DownloadHelper.onCancel?.invoke()
            }
            onInputChanged = {
                onResult?.invoke(it)
            }
            onCloseClick = {
                onOops?.invoke()
            }
            subtitle = packName
        }
    }
    fun setFilePath(path: String?) {
        savedPath = path
        // A null path is still stored as null here, but the dialog receives an empty string.
        dialog?.portal = path ?: ""
    }

    fun updateTitle(title: String?) {
        dialog?.setFileName(title)
    }
    fun updateSubtitle(title: String?) {
        dialog?.setDialogTitle(title)
    }
    fun showDialog(manager: FragmentManager) {
        dialog?.show(manager, "simulate_dlg")
    }
    fun isDialogShowing(): Boolean {
        // This is false when no dialog was created or its fragment has not built its window yet.
        return dialog?.dialog?.isShowing ?: false
    }
    fun dismissDialog() {
        // The state-loss variant lets the dialog close even after the activity has saved its
        // state.
        dialog?.dismissAllowingStateLoss()
    }
    /**
     * This only builds the dialog and does not display it; showDialog must follow.
     */
    fun startDownload(activity: FragmentActivity, type: DownloadType, simulateType: DownloadDialog.Kind) {
        createDialog(simulateType)
    }

    fun startLoading() {
        dialog?.resetState()
    }
    fun displayFile(file: File?) {
        dialog?.setOutputFile(file)
    }
    fun setOperateType(oprate: OperateType) {
        dialog?.source = oprate
    }

    enum class OperateType {
        ADD_WA, DOWNLOAD, NO_WATER ,ADD_KEYBOARD
    }

}
