/*
 * Shows a banner that swaps between a scan button and a progress indicator. A tap on the button
 * switches to progress and calls onConnect, and the public show methods let the owner set either
 * state, or hide both, as the connection attempt advances.
 */
package com.bratelio.sticker.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.isRepeatClick

class ConnectWABanner constructor(
    context: Context, attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    private var contentView: View? = null
    /**
     * The owner sets this callback. It runs once per accepted tap, after progress is already
     * showing, so it can later call showScanButton or showConnected.
     */
    var onConnect:(()->Unit)? = null
    init {
        setupView()
    }

    private fun setupView() {
        contentView =
            LayoutInflater.from(context).inflate(R.layout.container_connect_wa, this, true)
        contentView?.findViewById<View>(R.id.scan_btn)?.setOnClickListener(::onScanClick)
    }

    private fun onScanClick(view: View) {
        // When isRepeatClick reports true, the click changes no view and does not invoke onConnect.
        if (view.isRepeatClick()) return

        // These lookups search the banner itself and assert non-null. The show methods go through
        // contentView instead, but inflate with attachToRoot returns this banner, so both reach
        // the same views.
        findViewById<View>(R.id.scan_progressing)!!.setVisibility(View.VISIBLE)
        findViewById<View>(R.id.scan_btn)!!.setVisibility(View.GONE)

        this.onConnect?.invoke()
    }

    fun showScanButton() {
        contentView?.findViewById<View>(R.id.scan_progressing)?.visibility = View.GONE
        contentView?.findViewById<View>(R.id.scan_btn)?.visibility = View.VISIBLE
    }

    fun showScanProgress() {
        contentView?.findViewById<View>(R.id.scan_progressing)?.visibility = View.VISIBLE
        contentView?.findViewById<View>(R.id.scan_btn)?.visibility = View.GONE
    }

    /** The scan is done: neither the button nor the progress shows. */
    fun showConnected() {
        contentView?.findViewById<View>(R.id.scan_progressing)?.visibility = View.GONE
        contentView?.findViewById<View>(R.id.scan_btn)?.visibility = View.GONE
    }

    /** Back to the scan button, as the banner first shows. */
    fun refresh() {
        showScanButton()
    }
}
