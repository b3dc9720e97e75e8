/*
 * Shows the Compose FlashNotiContent and reports the user's choice to the parent through the
 * fragment result API. Each callback logs, then sets a result under the request key
 * FlashNotiFragment. Its bundle holds a FlashNotiResult under the key FlashNotiResult.
 */
package com.bratelio.sticker.moudle.flash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.bratelio.sticker.moudle.flash.FlashNotiContent
import logging.Logger

class FlashNotiFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The first lambda handles allow and the second handles later.
                FlashNotiContent({
                    Logger.debug("FlashNotiFragment", "onAllow: ")
                    val bundle = Bundle()
                    // The enum is stored as Serializable, so a listener reads it with
                    // getSerializable and casts it back to FlashNotiResult.
                    bundle.putSerializable("FlashNotiResult", FlashNotiResult.ALLOW)
                    this@FlashNotiFragment.setFragmentResult("FlashNotiFragment", bundle)
                }, {
                    Logger.debug("FlashNotiFragment", "onLater: ")
                    val bundle = Bundle()
                    bundle.putSerializable("FlashNotiResult", FlashNotiResult.LATER)
                    this@FlashNotiFragment.setFragmentResult("FlashNotiFragment", bundle)
                })
            }
        }
    }

    enum class FlashNotiResult {
        ALLOW,
        LATER
    }

    companion object
}
