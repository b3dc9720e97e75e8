/*
 * Shows a dismissible guide dialog with two actions: join opens the group-join dialog, and close
 * just dismisses. Both actions log an analytics event.
 */
package app.sticker

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import analytics.Analytics
import dialog.BaseDialogFragment
import app.join.WaGroupJoinDialog
import logging.Logger
import app.ui.binding.GuideDialogBinding

class GuideDialog : BaseDialogFragment() {
    /**
     * Set in onCreateView and read through safe calls, so the click binding does nothing if the
     * view was never inflated.
     */
    private var binding: GuideDialogBinding? = null

    companion object {
        fun show(fragmentManager: FragmentManager) {
            // Shows the dialog under the tag "GuideDlg" in the given manager.
            GuideDialog().show(fragmentManager, "GuideDlg")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = GuideDialogBinding.inflate(inflater, container, false)
        Logger.i("GuideDlg", "show")
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger.i("GuideDlg", "onDismiss")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here because the binding's views exist only after onCreateView
        // has returned.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding?.joinText?.setOnClickListener(::onJoinClick)
        binding?.closeIcon?.setOnClickListener(::onCloseClick)
    }

    private fun onJoinClick(v: View?) {
        // The join dialog is shown at once on the activity's fragment manager, so it stays open
        // after this dialog dismisses itself.
        WaGroupJoinDialog().showNow(requireActivity().supportFragmentManager, "wagroup_join_dialog")
        Analytics.logEvent("Guide_Open")
        this.dismiss()
    }

    private fun onCloseClick(v: View?) {
        Analytics.logEvent("Guide_Close")
        dismiss()
    }
}
