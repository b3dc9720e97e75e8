package com.calrolin.derivative.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URISyntaxException

/**
 * Keeps http and https pages in the web view and hands every other scheme (market:, intent:,
 * mailto: and the like) to the app that handles it.
 */
class WebViewActivityClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.scheme == "http" || uri.scheme == "https") {
            return false
        }
        try {
            // An intent: link carries its own intent; like a browser, it may only open a browsable activity.
            val intent = if (uri.scheme == "intent") Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
            } else Intent(Intent.ACTION_VIEW, uri)
            view.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        } catch (e: URISyntaxException) {
        }
        return true
    }
}
