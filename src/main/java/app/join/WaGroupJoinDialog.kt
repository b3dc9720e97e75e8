/*
 * Each join request first shows the loading layer, and its answer is posted to the dialog's view,
 * so the answer is dropped once that view is gone. The binding lives only between onCreateView and
 * onDestroyView, and showLayer returns early without it. Every showLayer call sets all three
 * layers, so exactly one of them is visible after each step.
 */
package app.join

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.WaGroupApi
import app.helpers.WhatsAppHelper
import app.ui.binding.WaGroupJoinBinding
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.calrolin.common.data.JsonModelParser
import com.calrolin.usercenter.Group
import com.calrolin.usercenter.UserCenter
import dialog.BaseDialogFragment
import logging.Logger

/**
 * Asks the server to add the user to their WhatsApp group (loading layer), then stores the group,
 * shows the join tip and opens the group's WhatsApp link. A failed request shows the retry layer.
 */
class WaGroupJoinDialog : BaseDialogFragment() {
    private var binding: WaGroupJoinBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = WaGroupJoinBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.closeButton?.setOnClickListener { dismissAllowingStateLoss() }
        binding?.failedLayer?.retryButton?.setOnClickListener { join() }
        // The first request starts as soon as the view exists; the retry button calls the same
        // join.
        join()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the destroyed view is not held; any later showLayer call then does nothing.
        binding = null
    }

    private fun join() {
        showLayer(loading = true)
        WaGroupApi.joinWaGroup(object : ResultCallback<Result> {
            override fun onSuccess(result: Result) {
                val group = JsonModelParser.createModel(result.content, Group::class.java)
                // post moves the work to the main thread, and the null-safe view skips it after
                // the dialog's view is destroyed.
                view?.post { onJoined(group) }
            }

            override fun onFailure(result: Result) {
                Logger.w("WaGroupJoin", "join failed: ${result.msg}")
                view?.post { showLayer(failed = true) }
            }
        })
    }

    private fun onJoined(group: Group?) {
        val link = group?.waLink
        // A null group from a failed parse, or a missing link, counts as a failure: nothing is
        // stored and retry is offered.
        if (link.isNullOrEmpty()) {
            showLayer(failed = true)
            return
        }
        UserCenter.getInstance().setGroup(group)
        showLayer(successful = true)
        WhatsAppHelper.joinWhatsAppGroup(requireContext(), link)
    }

    private fun showLayer(loading: Boolean = false, failed: Boolean = false, successful: Boolean = false) {
        val b = binding ?: return
        b.loadingLayer.root.visibility = if (loading) View.VISIBLE else View.GONE
        b.failedLayer.root.visibility = if (failed) View.VISIBLE else View.GONE
        b.successfulLayer.root.visibility = if (successful) View.VISIBLE else View.GONE
    }
}
