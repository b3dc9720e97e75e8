/*
 * Shows a bottom sheet that walks the user through one sticker or pack operation in stages
 * (preparing, connecting, success, fail, cancel, oops) while a native ad for the sheet's placement
 * loads into it. The caller creates it with newInstance, sets its callback fields and source,
 * shows it, then drives it by calling the show* methods as the operation moves on. Each show*
 * method records the stage in state, tags closeButton with the stage number and toggles the view
 * areas, so later clicks and updateSuccessArea branch on that tag. The ad listener is registered
 * in onStart and unregistered in onStop, which also destroys the ad. When a loaded ad is rendered,
 * the sheet slides up into place.
 */
package com.bratelio.sticker.moudle.detail

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import adcallback.StickerLoadCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrolin.common.utils.DpUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.isRepeatClick
import com.bratelio.sticker.utils.extensions.lifeSafeLaunch
import com.bratelio.sticker.utils.extensions.setGoneIf
import app.ad.AdInfo
import app.ad.AdType
import app.ad.AdWrapper
import app.dialog.FindDownloadDialogFragment
import app.sticker.GuideDialog
import app.ui.binding.SimulateDownloadDialogBinding
import ads.AdHelper
import adclose.AdCloseHelper
import db.AppContext
import storage.KeyValueStore
import store.StoreHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import admanager.AdManager
import analytics.Analytics
import placement.AdPlacementUtils
import adrender.AdRenderer
import dialogs.ConfirmDialog
import logging.Logger
import app.helpers.DownloadHelper.OperateType
import app.helpers.WhatsAppHelper.canWaDownload

class DownloadDialog : BottomSheetDialogFragment() {
    /**
     * The warning-count key names a persistent counter in KeyValueStore, so the close warning
     * limit holds across dialog instances.
     */
    companion object {
        private const val KEY_DOWNLOADING_WARNING_TIP_SHOW_COUNT = "downloading_warning_tip_show_count"

        /**
         * Stores Kind.code under "type"; onCreate reads it back and maps it with Kind.fromCode.
         */
        fun newInstance(type: Kind): DownloadDialog {
            val dialog = DownloadDialog()
            dialog.arguments = Bundle().also {
                it.putInt("type", type.code)
            }
            return dialog
        }
    }

    fun setPayload(payload: Any?) {
        this.payload = payload
    }

    private var payload: Any? = null
    var onInputChanged: ((String) -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onConfirmClick: (() -> Unit)? = null
    var onActiveClick: (() -> Unit)? = null
    var portal = ""
    var activeVisible = true

    /**
     * The code stored in the arguments picks the wording, hint arrays and ad placement used
     * throughout the sheet.
     */
    enum class Kind(val code: Int) {
        PACK(0),
        STICKER(1),
        STYLE(2),
        PREVIEW(3),
        EDITOR(4),
        BOOKMARK(5);

        companion object {
            /**
             * Any unknown code and null both fall back to PACK, so a missing or bad argument
             * behaves like a pack download.
             */
            fun fromCode(code: Int?): Kind = when (code) {
                1 -> STICKER
                2 -> STYLE
                3 -> PREVIEW
                4 -> EDITOR
                5 -> BOOKMARK
                else -> PACK
            }
        }
    }


    /**
     * Stays null when the fragment has no arguments; every when or equality check then takes its
     * non-PACK, non-EDITOR branch.
     */
    private var kind: Kind? = null

    var source: OperateType? = null

    /**
     * Mirrors isCancelable; written only through setDialogCancelable.
     */
    private var dismissible = false

    /**
     * Only OOPS is read back, in onViewCreated; every other value leads to the preparing layout
     * when the view is created.
     */
    enum class State {
        PREPARE, CONNECT, SUCCESS, FAIL, CANCEL, OOPS
    }

    private var outputFile: File? = null
    private var sourcePage: String? = null
    private var succeeded = false

    private var state: State = State.PREPARE

    /**
     * Computed on each read, so a change in canWaDownload between calls changes the mode
     * mid-dialog.
     */
    private val isProUser: Boolean
        get() = canWaDownload(false)

    /**
     * Logs the click under a DownloadDlg or AddDlg prefix, then opens the find-download guide; the
     * flag passed is true for every kind except STICKER, including a null kind.
     */
    private val howFindListener: (View) -> Unit = {
        val eventPortal = if (isDownloadMode) "DownloadDlg" else "AddDlg"
        Analytics.track(
            "${eventPortal}_Howfind_Click", mapOf(
                "portal" to portal
            )
        )
        FindDownloadDialogFragment.show(
            childFragmentManager,
            kind != Kind.STICKER,
            portal
        )
    }


    /**
     * True for DOWNLOAD or NO_WATER sources, or whenever canWaDownload(false) holds, whatever the
     * source; it selects the event prefix, the hint arrays and the how-to button.
     */
    private val isDownloadMode: Boolean
        get() = source == OperateType.DOWNLOAD || source == OperateType.NO_WATER || isProUser

    private val howUseListener: (View) -> Unit = {
        val eventPortal = if (isDownloadMode) "DownloadDlg" else "AddDlg"
        Analytics.track(
            "${eventPortal}_Howuse_Click", mapOf(
                "portal" to "Add_succDLG"
            )
        )
        GuideDialog.show(childFragmentManager)
    }

    private var sheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Main-thread handler for the delayed animation restore; onDestroyView clears all of its
     * pending callbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * pendingAnim is set in onStop on API 28+ and cleared once onResume restores the window
     * animation; resumed guards that restore against a stop arriving within the delay.
     */
    private var pendingAnim = false
    private var resumed = false

    /**
     * Turns every collapse back into an expanded state, so the sheet never rests at its peek
     * height.
     */
    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * A loaded ad is kept so onStop can destroy it, then rendered; a dismissed ad triggers a
     * reload for the same placement.
     */
    private val adListener = object : StickerLoadCallback() {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, fromCache: Boolean) {
            this@DownloadDialog.adWrapper = adWrapper
            showAd(adWrapper)
        }

        override fun onAdDismissed(adWrapper: AdWrapper) {
            AdManager.get().reload(AdPlacementUtils.getAdInfo(sourcePage))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so an arguments bundle without "type" still
        // yields PACK.
        arguments?.getInt("type")?.let {
            kind = Kind.fromCode(it)
        }
        // Maps the kind to the ad placement key: PACK and STYLE share one, EDITOR has its own, and
        // STICKER, PREVIEW, BOOKMARK and a null kind share the third.
        sourcePage = when (kind) {
            Kind.PACK, Kind.STYLE -> "pdd1"
            Kind.EDITOR -> "edd1"
            else -> "sdd1"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = SimulateDownloadDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending animation restore and detaches the sheet callback before the binding
        // goes away, so neither touches a destroyed view.
        mainHandler.removeCallbacksAndMessages(null)
        sheetBehavior?.removeBottomSheetCallback(sheetCallback)
        try {
            // adRoot.tag holds the slide animator while it runs; cancelling it stops update
            // callbacks that read the view. Errors here are swallowed.
            binding?.run {
                (adRoot.tag as? Animator)?.cancel()
            }
        } catch (e: Throwable) {

        }
        binding = null
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Restores the sheet's window animation 500 ms after resume, only if onStop cleared it and
        // the fragment is still resumed at that point.
        mainHandler.postDelayed({
            if (pendingAnim && resumed) {
                dialog?.window?.setWindowAnimations(R.style.BottomSheetSelfStyle)
                pendingAnim = false
            }
        }, 500)
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onStart() {
        super.onStart()
        // Listens on the placement picked in onCreate; because registration repeats in every
        // onStart, each return to the foreground can deliver a fresh ad.
        AdManager.get().registerListener(AdPlacementUtils.getAdInfo(sourcePage), adListener)
    }

    override fun onStop() {
        super.onStop()
        AdManager.get().unregisterListener(adListener)
        // The ad is destroyed on every stop, and the reference is cleared so a later stop does not
        // destroy it twice.
        AdHelper.destroyAd(adWrapper)
        adWrapper = null
        resumed = false
        // On API 28 and above the window animation is cleared while stopped, and pendingAnim tells
        // onResume to put it back.
        if (Build.VERSION.SDK_INT >= 28) {
            pendingAnim = true
            dialog?.window?.setWindowAnimations(-1)
        }
    }

    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme

    /**
     * Uses binding!!, so it must run after onCreateView and before onDestroyView; onViewCreated is
     * its only caller.
     */
    private fun initViews() {
        binding!!.retryButton.setOnClickListener {
            onActiveClick?.invoke()
        }
        binding!!.activeButton.visibility = if (activeVisible) View.VISIBLE else View.GONE
        binding!!.activeButton.setOnClickListener {
            // Clicks that isRepeatClick flags are ignored; otherwise the close callback runs and
            // the sheet dismisses even if state has been saved.
            if (it.isRepeatClick()) return@setOnClickListener
            onCloseClick?.invoke()
            dismissAllowingStateLoss()
        }

        binding!!.activeMakeMore.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            onCancelClick?.invoke()
            dismissAllowingStateLoss()
        }
        // closeButton.tag holds the current stage: 0 prepare, 1 connect, 2 success, 3 fail, 4 cancel, 5 oops
        binding!!.closeButton.setOnClickListener {
            // A tag that is not an Int, for example before any show* call, is logged as status -1
            // and closes at once.
            val tag = binding!!.closeButton.tag as? Int
            Analytics.track("AddDialog_Close", mapOf("status" to (tag ?: -1).toString()))
            if ((tag == 0 || tag == 1) && activity != null) {
                // Example: in preparing or connecting, the first three close taps each show the
                // warning and raise the counter to 1, 2 and 3; from the fourth tap on, the sheet
                // closes directly.
                if (KeyValueStore.get().getInt(KEY_DOWNLOADING_WARNING_TIP_SHOW_COUNT) >= 3) {
                    onCancel?.invoke()
                    dismissAllowingStateLoss()
                    return@setOnClickListener
                }
                KeyValueStore.get().increment(KEY_DOWNLOADING_WARNING_TIP_SHOW_COUNT)
                val dlg = ConfirmDialog(activity)
                dlg.setTitle(getString(R.string.warning_tip))
                dlg.setMessage(getString(R.string.download_sheet_close_tip))
                dlg.setDefaultButtons()
                dlg.setPositiveListener {
                    dlg.dismiss()
                    onCancel?.invoke()
                    dismissAllowingStateLoss()
                }
                // If show throws, execution falls through to the direct close below, so the user
                // is never left without a way out.
                try {
                    dlg.show()
                    // The sheet closes only once the warning is confirmed.
                    return@setOnClickListener
                } catch (e: Exception) {

                }
            }
            onCancel?.invoke()
            dismissAllowingStateLoss()
        }

        binding!!.cancelActiveButton.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            onConfirmClick?.invoke()
        }

        // Sets the fixed labels; the warning text depends on kind, with PACK and STYLE using the
        // pack wording and all other kinds the sticker wording.
        binding!!.prepareTitle.text = getString(R.string.downloading)
        binding!!.addFailText.setText(R.string.download_failed_short)
        val sticker_warning = when (kind) {
            Kind.PACK, Kind.STYLE -> R.string.simulate_dlg_pack_warining
            else -> R.string.simulate_dlg_sticker_warining
        }.let { getString(it) }
        binding!!.warningText.text = sticker_warning
        binding!!.cancelWarningText.text = sticker_warning
        binding!!.successTitle.text = getString(R.string.add_success)
        binding!!.oopsActiveButton.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            val url = "https://play.google.com/store/apps/details?id=com.whatsapp"
            // Opens the store listing through StoreHelper; requireActivity throws if the fragment
            // is detached.
            StoreHelper.open(requireActivity(), url, true)
        }
        // Replaces the dialog's dismiss listener: it runs onCancel, then DialogFragment.onDismiss,
        // printing any throwable instead of rethrowing it.
        dialog?.setOnDismissListener {
            try {
                onCancel?.invoke()
                super.onDismiss(it)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // The behavior can only be found once the dialog window exists; if the view is missing or
        // not a FrameLayout, sheetBehavior stays null and the sheet is not forced open.
        dialog?.window?.decorView?.findViewById<View>(R.id.design_bottom_sheet)?.let {
            if (it is FrameLayout) {
                sheetBehavior = BottomSheetBehavior.from(it)
                sheetBehavior!!.addBottomSheetCallback(sheetCallback)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // The oops stage can be set before the view exists, so it is replayed here; any other
        // stage restarts from preparing.
        if (state == State.OOPS) {
            showOops()
        } else {
            showPreparing()
        }
        // onShown fires after the first layout stage is applied, on each view creation.
        onShown?.invoke()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // the null manager makes this call throw; the fragment is added through the transaction below
            super.show((null as FragmentManager?)!!, tag)
        } catch (e: Exception) {
        }
        // commitAllowingStateLoss adds the fragment without throwing when the host's state has
        // already been saved.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    /**
     * isCancelable controls whether back press and outside taps dismiss the sheet: off in
     * preparing and connecting, on in the other stages.
     */
    private fun setDialogCancelable(cancellable: Boolean) {
        dismissible = cancellable
        isCancelable = dismissible
        Logger.d("DownloadDialog", "dlg dlgCancelable = ${dismissible}")
    }

    var onShown: (() -> Unit)? = null

    var subtitle: String? = ""

    private var adWrapper: AdWrapper? = null

    /**
     * Throws a NullPointerException if called while no view exists; only used from bindHowToButton
     * inside a success update.
     */
    private fun getBinding(): SimulateDownloadDialogBinding {
        return binding!!
    }

    /**
     * Switches the hint loops: the connecting loop runs while true, the preparing loop while
     * false.
     */
    private var downloading = false
    private var binding: SimulateDownloadDialogBinding? = null
    private var dialogTitle: String? = null
    private var fileName: String? = null

    /**
     * Download mode points the text and icon at the find-download guide; otherwise both open the
     * usage guide.
     */
    private fun bindHowToButton() {
        if (isDownloadMode) {
            getBinding().tipsHow.text = resources.getString(R.string.how_to_find)
            getBinding().tipsHow.setOnClickListener(howFindListener)
            getBinding().howIcon.setOnClickListener(howFindListener)
        } else {
            getBinding().tipsHow.text = resources.getString(R.string.how_to_use)
            getBinding().tipsHow.setOnClickListener(howUseListener)
            getBinding().howIcon.setOnClickListener(howUseListener)
        }
    }

    /**
     * Only one hint job lives at a time: the previous job kept in prepareSubtitle.tag is cancelled
     * before the new one is stored there.
     */
    private fun startConnectingHintAnim() {
        binding?.let { biding ->
            try {
                val oldJob = biding.prepareSubtitle.tag
                if (oldJob is Job) {
                    oldJob.cancel()
                }
            } catch (e: Throwable) {
            }

            // Launched in the view lifecycle scope, so the loop is cancelled with the view as well
            // as when the subtitle hides or downloading turns false.
            val newAnimJob = viewLifecycleOwner.lifecycleScope.launch {
                val hints = AppContext.get().resources.getStringArray(
                    if (kind == Kind.PACK || kind == Kind.STYLE) {
                        if (isDownloadMode) {
                            R.array.pack_connecting_hint_download
                        } else {
                            R.array.keyboard_connecting_hint
                        }
                    } else {
                        if (isDownloadMode) {
                            R.array.sticker_connecting_hint_download
                        } else {
                            R.array.sticker_keyboard_connecting_hint
                        }
                    }
                )
                var index = 0
                while (biding.prepareSubtitle.isVisible && downloading) {
                    Logger.d("DownloadDialog", "cur text = ${hints[index]}")
                    biding.prepareSubtitle.text = hints[index]
                    delay(2000)
                    // Cycles the hints every 2 s; with three hints the index runs 0, 1, 2, then
                    // ++index reaches 3 and wraps to 0.
                    index = if (++index >= hints.size) 0 else index
                }
            }
            biding.prepareSubtitle.tag = newAnimJob
        }
    }

    /**
     * Same rotation as the connecting hints and the same hint arrays, but it keeps running only
     * while downloading is false.
     */
    private fun startPreparingHintAnim() {
        binding?.let { biding ->
            try {
                val oldJob = biding.prepareSubtitle.tag
                if (oldJob is Job) {
                    oldJob.cancel()
                }
            } catch (e: Throwable) {

            }

            val newAnimJob = viewLifecycleOwner.lifecycleScope.launch {
                val hints = AppContext.get().resources.getStringArray(
                    if (kind == Kind.PACK || kind == Kind.STYLE) {
                        if (isDownloadMode) {
                            R.array.pack_connecting_hint_download
                        } else {
                            R.array.keyboard_connecting_hint
                        }
                    } else {
                        if (isDownloadMode) {
                            R.array.sticker_connecting_hint_download
                        } else {
                            R.array.sticker_keyboard_connecting_hint
                        }
                    }
                )
                var index = 0
                while (biding.prepareSubtitle.isVisible && !downloading) {
                    biding.prepareSubtitle.text = hints[index]
                    delay(2000)
                    index = if (++index >= hints.size) 0 else index
                }
            }
            biding.prepareSubtitle.tag = newAnimJob
        }
    }

    /**
     * Stores the flag in succeeded and re-runs the success-area check for the current stage.
     */
    fun setActiveButton(value: Boolean) {
        Logger.d("DownloadDialog", "activeButton: " + value)
        succeeded = value
        updateSuccessArea(value)
    }

    /**
     * Applies the cancel layout synchronously, unlike the other stages, so it takes effect only if
     * the view already exists.
     */
    fun showCancelState() {
        Logger.d("DownloadDialog", "addCancel " + hashCode())
        state = State.CANCEL
        binding?.run {
            successArea.visibility = View.GONE
            Logger.d("DownloadDialog", "add cancel")
            failArea.visibility = View.GONE
            preparingArea.visibility = View.INVISIBLE
            successArea.visibility = View.GONE
            cancelArea.visibility = View.VISIBLE
            oopsArea.visibility = View.GONE
            preparingArea.visibility = View.GONE
            tipsHow.visibility = View.GONE
            howIcon.visibility = View.GONE
            closeButton.visibility = View.VISIBLE
            closeButton.tag = 4
        }
        setDialogCancelable(true)
    }

    fun showConnecting() {
        Logger.d("DownloadDialog", "connect " + hashCode())
        state = State.CONNECT
        downloading = true
        // The view update is queued on the main dispatcher, while the cancelable flag and hint job
        // start right away.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.also {
                it.successArea.visibility = View.GONE
                it.oopsArea.visibility = View.GONE
                it.failArea.visibility = View.GONE
                it.cancelArea.visibility = View.GONE
                it.prepareTitle.setText(getString(R.string.connecting_stickeyboard))
                it.prepareSubtitle.text = getString(R.string.simulate_dialog_connect_subtitle)
                it.preparingArea.visibility = View.VISIBLE
                it.closeButton.visibility = View.VISIBLE
                it.closeButton.tag = 1
            }
        }
        setDialogCancelable(false)
        startConnectingHintAnim()
    }

    fun showFailed() {
        Logger.d("DownloadDialog", "fail " + hashCode())
        state = State.FAIL
        // launchWhenResumed holds the layout change until the fragment is resumed, so a failure
        // reported while stopped shows up on return.
        lifecycleScope.launchWhenResumed {
            binding?.also {
                it.successArea.visibility = View.GONE
                it.failArea.visibility = View.VISIBLE
                it.cancelArea.visibility = View.GONE
                it.preparingArea.visibility = View.INVISIBLE
                it.oopsArea.visibility = View.GONE
                it.closeButton.visibility = View.VISIBLE
                it.closeButton.tag = 3
            }
        }
        setDialogCancelable(true)
    }

    /**
     * Resets downloading first, so a running connecting loop ends and the preparing loop below can
     * run.
     */
    fun showPreparing() {
        Logger.d("DownloadDialog", "prepare " + hashCode())
        state = State.PREPARE
        downloading = false
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.also {
                it.successArea.visibility = View.GONE
                it.failArea.visibility = View.GONE
                it.cancelArea.visibility = View.GONE
                it.oopsArea.visibility = View.GONE
                it.prepareTitle.setText(
                    getString(
                        if (kind == Kind.PACK || kind == Kind.STYLE)
                            R.string.preparing_pack
                        else
                            R.string.preparing_sticker
                    )
                )
                it.prepareSubtitle.text = getString(R.string.simulate_dialog_prepare_subtitle)
                it.preparingArea.visibility = View.VISIBLE
                it.closeButton.visibility = View.VISIBLE
                it.closeButton.tag = 0
            }
        }
        setDialogCancelable(false)
        startPreparingHintAnim()
    }

    /**
     * Null is ignored and the previous file is kept.
     */
    fun setOutputFile(outputFile: File?) {
        outputFile ?: return
        this.outputFile = outputFile
    }

    /**
     * Every dismiss is routed through the state-loss-tolerant variant, so it will not throw after
     * the host saved its state.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    fun showSuccess(success: Boolean) {
        Logger.d("DownloadDialog", "success " + success + " " + hashCode())
        state = State.SUCCESS
        downloading = false
        succeeded = success
        // Tag 2 is set before updateSuccessArea runs, so its early return for the other stages
        // does not apply here.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.also {
                it.failArea.visibility = View.GONE
                it.preparingArea.visibility = View.INVISIBLE
                it.cancelArea.visibility = View.GONE
                it.oopsArea.visibility = View.GONE
                it.closeButton.visibility = View.VISIBLE
                it.closeButton.tag = 2
                updateSuccessArea(success)
                if (kind == Kind.EDITOR) {
                    binding!!.activeButton.visibility = View.GONE
                    binding!!.warningText.visibility = View.GONE
                    binding!!.activeMakeMore.visibility = View.VISIBLE
                }
                // The share-to-app row appears only when canWaDownload(false) is false and the
                // source is neither ADD_WA nor ADD_KEYBOARD; tapping it runs onConfirmClick.
                if (!canWaDownload(false)) {
                    binding!!.activeWa.visibility = if (source == OperateType.ADD_WA || source == OperateType.ADD_KEYBOARD) View.GONE else View.VISIBLE
                    binding!!.activeWa.setOnClickListener {
                        Analytics.track("PackDetail_Added_WaItem_Click")
                        onConfirmClick?.invoke()
                    }
                } else {
                    binding!!.activeWa.visibility = View.GONE
                }
                setDialogCancelable(true)
                it.tipsHow.visibility = View.VISIBLE
                it.howIcon.visibility = View.VISIBLE
                bindHowToButton()
            }
        }
    }

    /**
     * Returns early while the close tag marks preparing, connecting, fail or cancel; it proceeds
     * for success, oops or an unset tag.
     */
    private fun updateSuccessArea(success: Boolean) {
        binding?.also {
            if (it.closeButton.tag == 3 || it.closeButton.tag == 0 || it.closeButton.tag == 1 || it.closeButton.tag == 4) {
                return@also
            }
            it.successArea.setGoneIf(false)
        }
    }

    fun showOops() {
        Logger.d("DownloadDialog", "oops " + hashCode())
        state = State.OOPS
        // Deferred until resumed like showFailed; setDialogCancelable runs inside the block, so
        // the sheet stays non-cancelable until then.
        lifecycleScope.launchWhenResumed {
            binding?.also {
                it.successArea.visibility = View.GONE
                it.failArea.visibility = View.GONE
                it.preparingArea.visibility = View.INVISIBLE
                it.cancelArea.visibility = View.GONE
                it.oopsArea.visibility = View.VISIBLE
                it.closeButton.visibility = View.VISIBLE
                it.closeButton.tag = 5
                setDialogCancelable(true)
            }
        }
    }

    /**
     * Null is ignored and the previous title is kept.
     */
    fun setDialogTitle(title: String?) {
        title ?: return
        dialogTitle = title
    }

    fun resetState() {

    }

    /**
     * Null is ignored and the previous name is kept.
     */
    fun setFileName(fileName: String?) {
        fileName ?: return
        this.fileName = fileName
    }

    /**
     * Runs on the main dispatcher; a destroyed view (null binding) makes it a no-op.
     */
    private fun showAd(adWrapper: AdWrapper?) = lifeSafeLaunch(Dispatchers.Main) {
        binding?.let { binding ->
            val adView = LayoutInflater.from(context).inflate(
                R.layout.ads_popup_native_view1,
                null
            )
            (binding.adRoot.tag as? Animator)?.cancel()
            binding.adRoot.removeAllViews()
            AdRenderer.render(
                context,
                binding.adRoot,
                adView,
                adWrapper,
                sourcePage
            )
            // The badge shows only for non-banner ads, including when the wrapper or its info is
            // null.
            binding.adBadge.isGone =
                adWrapper?.adInfo?.type != AdType.BANNER
            // The sheet starts pushed down by half the screen plus 130 dp; for example, with a
            // 2000 px screen at density 3 that is 1000 + 390 = 1390 px.
            val closeAnimDelta = run {
                val virtualAdHeight = 130F.dpToPx()
                val halfScreenHeight = DpUtils.getScreenHeight(AppContext.get()) / 2F
                halfScreenHeight + virtualAdHeight
            }
            val bottomSheetView =
                dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheetView?.translationY = closeAnimDelta

            // Posting waits for layout so adRoot.height is measured before the animation uses it.
            binding.adRoot.post {
                this@DownloadDialog.binding?.let { bi ->
                    val animator = ValueAnimator.ofFloat(0F, 1F)
                    val adViewHeight = bi.adRoot.height
                    val bottomSheetView2 =
                        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
                    animator.addUpdateListener {
                        val v = (it.animatedValue as Float)
                        val height = adViewHeight.toFloat()
                        // translationY goes from the ad height to 0; with a 400 px ad it is 200 px
                        // halfway (v = 0.5). The first frame jumps from the larger start offset to
                        // this value.
                        bottomSheetView2?.translationY = height - v * height
                    }
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // The running animator is kept in the tag so showAd and onDestroyView
                            // can cancel it.
                            bi.adRoot.tag = animation
                        }

                        // On a normal finish the sheet rests at 0 and the close helper is
                        // notified; a cancelled run leaves the tag and offset as they were.
                        override fun onAnimationEnd(animation: Animator) {
                            bi.adRoot.tag = null
                            bottomSheetView2?.translationY = 0F
                            AdCloseHelper.onAdClosed(adWrapper)
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
                    animator.duration = 600
                    animator.start()
                }
            }
            binding.adLayout.visibility = View.VISIBLE
        }
    }
}
