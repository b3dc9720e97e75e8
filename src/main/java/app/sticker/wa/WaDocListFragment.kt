/*
 * Shows sticker documents as a three-column grid and drives the storage-access (SAF) folder grant
 * that makes those documents readable. While the view is at least STARTED, three collectors on
 * WaDocViewModel's flows keep things in sync: the URI list is copied into docUris, which the
 * adapter reads; the has-docs flag switches between the connect and main containers; and the
 * fetching flag drives pull-to-refresh. The view model's denial and auth-failure callbacks open
 * confirm dialogs, and confirming them calls startAuth again. The grant result comes back through
 * onActivityResult, goes to SafHelper, and is followed by a manual refetch.
 */
package app.sticker.wa

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import app.deeplink.ContentOpener
import app.sticker.SafHelper
import app.sticker.ToastUtils
import app.sticker.ViewUtils
import app.sticker3.StickerPrefs
import app.tab.TabHolderBase
import app.ui.binding.MenuItemBinding
import app.ui.binding.WaStickerFragmentBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.moudle.stickers.wa.SAFHintActivity
import com.bratelio.sticker.utils.extensions.isRepeatClick
import com.bratelio.sticker.utils.extensions.runIfStillAttached
import com.bratelio.sticker.utils.extensions.setGoneIf
import com.bratelio.sticker.utils.extensions.setInvisibleIf
import db.AppContext
import dialogs.ConfirmDialog
import events.EventBus
import events.EventMessage
import app.sticker.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WaDocListFragment : TabHolderBase() {

    private val viewModel by viewModels<WaDocViewModel>()
    /**
     * Non-null only between onCreateView and onDestroyView, which is why callbacks and collectors
     * reach it through safe calls.
     */
    private var binding: WaStickerFragmentBinding? = null
    /**
     * Positions in the adapter index straight into this list, so it must be changed only together
     * with a notify call.
     */
    private val docUris = mutableListOf<Uri>()
    /**
     * Created once per fragment instance, so it outlives each view and is reattached to the new
     * RecyclerView in setupViews.
     */
    private val gridAdapter = WaDocGridAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = WaStickerFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding keeps view references from outliving the view; later callbacks then
        // see null and do nothing.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume without the manual flag, so coming back from the folder picker
        // or hint screen refreshes the grid.
        viewModel.fetchDocs()
        EventBus.getInstance().post(EventMessage(600000, ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view drops below STARTED and are launched again
            // when it starts, so they never update a stopped view.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.docUrisFlow.collect { uris ->
                        docUris.clear()
                        docUris.addAll(uris)
                        gridAdapter.notifyDataSetChanged()
                    }
                }
                launch {
                    viewModel.hasDocsFlow.collect { has ->
                        binding?.let {
                            // When has is true the connect prompt is gone and the grid shows; when
                            // it is false the reverse happens.
                            it.connectContainer.setGoneIf(has)
                            it.mainContainer.setGoneIf(!has)
                        }
                    }
                }

                launch {
                    viewModel.fetchingFlow.collect {
                        binding?.swipeContainer?.isRefreshing = it
                    }
                }
            }
        }


        // Reassigned on each view creation, so the callbacks always target the fragment's current
        // view.
        viewModel.onDeniedCallback = {
            showReAuthDialog()
        }

        viewModel.onAuthFailCallback = {
            showAuthFailDialog()
        }

    }


    private fun setupViews() {
        val layoutManager = GridLayoutManager(context, 3)
        binding?.mainList?.apply {
            setLayoutManager(layoutManager)
            adapter = gridAdapter
        }
        binding?.swipeContainer?.apply {
            ViewUtils.setRefreshColors(this)
            // A pull-to-refresh passes true as the manual flag, as onActivityResult does after a
            // grant.
            setOnRefreshListener { viewModel.fetchDocs(true) }
        }

        val showTip = !StickerPrefs.isStickerLocalTipEnabled()
        binding?.waStickerTip?.setGoneIf(showTip)
        if (showTip) {
            Analytics.logEvent("StickerList_WA_Tip_Show")
        }
        // Closing the tip turns it off in StickerPrefs, so the setting lasts across launches, and
        // hides the view directly.
        binding?.tipClose?.setOnClickListener {
            Analytics.logEvent("StickerList_WA_Tip_Click")
            StickerPrefs.disableStickerLocalTip()
            binding?.waStickerTip?.isVisible = false
        }


        binding?.scanButton?.setOnClickListener {
            // Rapid repeat taps are dropped so that the folder picker is not launched twice.
            if (it.isRepeatClick()) {
                return@setOnClickListener
            }
            startAuth()
        }
    }

    override fun setSelected(selected: Boolean) {
    }

    private fun startAuth() {
        ToastUtils.showLong(AppContext.get(), "Select the document")
        Analytics.logEvent("StickerList_WA_Doc_Auth_Start")

        // Nothing happens when the fragment has no activity; the toast and analytics event above
        // still fire.
        activity?.let {
            try {
                StickerPrefs.enableStickerLocal()
                SafHelper.requestTreeAccess(it)
                // The hint activity opens 1000 ms after the picker request. Because the coroutine
                // runs in the view lifecycle scope, it is cancelled if the view is destroyed
                // first.
                viewLifecycleOwner.lifecycleScope.launch {
                delay(1000)
                    startSafHintActivity()
                }
            } catch (e: Throwable) {
                // Any Throwable from enabling or requesting access becomes a warning dialog
                // instead of a crash.
                showSafCrashWarning()
            }
        }

    }

    private fun showAuthFailDialog() {
        Analytics.logEvent("StickerList_WA_AuthFail_Dlg_Show")
        val dialog = ConfirmDialogFragment()
        val bundle = Bundle()
        // The dialog reads its title from the arguments bundle under the key "title".
        bundle.putString("title", AppContext.get().getString(R.string.saf_grant_fail_warning))
        dialog.arguments = bundle
        dialog.setOnConfirmListener {
            Analytics.logEvent("StickerList_WA_AuthFail_Dlg_Auth_Click")
            dialog.dismiss()
            startAuth()
        }
        dialog.show(childFragmentManager, "wa_sticker_auth_fail")

    }

    private fun showReAuthDialog() {
        Analytics.logEvent("StickerList_WA_ReAuth_Dlg_Show")
        // This tag check stops duplicate re-auth dialogs from stacking when the denial callback
        // fires repeatedly. The show event above is logged even when the check returns early.
        if (childFragmentManager.findFragmentByTag("wa_sticker_re_auth") is ConfirmDialogFragment) {
            return
        }

        val dialog = ConfirmDialogFragment()
        val bundle = Bundle()
        bundle.putString("title", AppContext.get().getString(R.string.wa_sticker_folder_remove_warning))
        dialog.arguments = bundle
        dialog.setOnConfirmListener {
            Analytics.logEvent("StickerList_WA_ReAuth_Dlg_Auth_Click")
            dialog.dismiss()
            startAuth()
        }
        dialog.show(childFragmentManager, "wa_sticker_re_auth")

    }

    private fun showReportDialog(uri: Uri) {
        Analytics.logEvent("StickerList_WA_Report_Show")
        val dialog = ConfirmDialog(activity)
        dialog.setTitleText(getString(R.string.warning_tip))
        dialog.setMessage(getString(R.string.report_pack_tip))
        // The dialog cannot be cancelled, so only its cancel or confirm button closes it.
        dialog.setCancelable(false)
        dialog.setOnCancelClick { v ->
            dialog.dismiss()
            Analytics.logEvent("StickerList_WA_Report_Cancel")
        }
        dialog.setOnConfirmClick { v ->
            dialog.dismiss()
            // Reports the URI captured when the cell was bound, not whatever sits at that position
            // now.
            viewModel.reportDocSticker(uri)
            Analytics.logEvent("StickerList_WA_Report_Submit")
        }
        dialog.show()
    }

    /**
     * Wraps the item_wa_sticker layout in MenuItemBinding, which gives access to the preview, menu
     * button and time views.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = MenuItemBinding.bind(view)
    }


    /**
     * An inner class, so it reads the fragment's docUris and can open the fragment's dialogs and
     * call its view model.
     */
    inner class WaDocGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder =
            ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_wa_sticker, parent, false)
            )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemViewHolder) {
                val uri = docUris[position]
                // A fresh controller is built on every bind so a recycled cell shows the new URI;
                // animations do not autoplay.
                val controller = ImageLoader.newControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(false)
                    .build()

                holder.binding.preview.controller = controller
                holder.binding.menuButton.setOnClickListener {
                    showReportDialog(uri)
                }

                holder.itemView.setOnClickListener {
                    // The view == null check matters because viewLifecycleOwner throws when the
                    // fragment has no view, for example when a tap arrives after the view is
                    // destroyed.
                    if (it.isRepeatClick() || view == null) {
                        return@setOnClickListener
                    }
                    Analytics.logEvent("StickerList_WA_Item_Click")
                    viewLifecycleOwner.lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            // The document is copied into the cache off the main thread. If the
                            // copy returns null, nothing is opened.
                            SafHelper.copyToCache(uri)?.let {
                                ContentOpener.openStickerWithPreload(
                                    activity, it.absolutePath, null,
                                    uri.toString(), null, false, "local_list"
                                )
                            }
                        }
                    }
                }
                // The time label is always invisible but keeps its space, so the cell layout does
                // not shift.
                holder.binding.time.setInvisibleIf(true)
            }
        }

        override fun getItemCount(): Int = docUris.size
    }

    private fun startSafHintActivity() {
        // Launched by startAuth 1000 ms after the picker request, so it opens above the picker.
        startActivity(Intent(activity, SAFHintActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SAF 目录授权的返回结果
        if (requestCode == 2333) {
            // The SAF result is handed to SafHelper before the refetch, so fetchDocs(manual =
            // true) runs after SafHelper has processed it.
            SafHelper.onActivityResult(resultCode, data)
            // parentFragmentManager throws when the fragment is not attached to a manager. In that
            // case the stack trace is printed and the refetch is skipped.
            runCatching {
                parentFragmentManager
            }.onFailure { it.printStackTrace() }
                .onSuccess { parentFragmentManager ->
                    viewModel.fetchDocs(manual = true)
                }
        }
    }

    private fun showSafCrashWarning() {
        Analytics.logEvent("StickerList_WA_SafCrash_Dlg_Warning_Show")
        // The warning dialog is shown only through runIfStillAttached, under the tag
        // saf_crash_warning.
        runIfStillAttached {
            SafCrashWarningDialog().show(childFragmentManager, "saf_crash_warning")
        }
    }
}
