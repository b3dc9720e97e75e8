/*
 * Wires a share sheet fragment for analytics, sharing and ads. Logged events go to EventReporter
 * with the app context, the share link comes from ConfigLoader, and an AdRenderObserver for adPos
 * is attached to the fragment's view lifecycle.
 */
package com.lorverix.dev.sharekit.sharesheet

import app.config.ConfigLoader
import db.AppContext
import app.share2.EventTracker
import app.share2.ShareSheetFragment
import app.analytics.EventReporter

/**
 * 设置收集和广告渲染
 */
fun ShareSheetFragment.setupCollectAndADRender(adPos: String) {
    this.setEventTracker(object : EventTracker {
        override fun logEventWithParams(
            page: String,
            params: HashMap<String, String?>,
            vararg actions: String?
        ) {
            EventReporter.reportEventNoDuration(AppContext.getContext(), page, params, *actions)
        }

        override fun logEvent(page: String, vararg actions: String?) {
            // Events logged without parameters are sent with an empty map so both tracker methods
            // use the same reporting call.
            EventReporter.reportEventNoDuration(
                AppContext.getContext(),
                page,
                LinkedHashMap(),
                *actions
            )
        }
    })

    val shareLink = ConfigLoader.getInstance().getShareLink()
    this.setShareLink(shareLink)

    // Uses viewLifecycleOwner, which throws if the view does not exist, so this must be called
    // after the fragment's view is created.
    viewLifecycleOwner.lifecycle.addObserver(AdRenderObserver(adPos, this))
}
