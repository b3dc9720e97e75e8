/*
 * Shows one web page, passed in the launching intent under "URL_KEY", in an OverscrollWebView
 * placed inside the layout's web container. onCreate closes the screen at once when no URL was
 * given. Otherwise it sets up the view and loads the page, then wires pull-to-refresh, then wires
 * the back and close buttons. The chrome client updates the progress bar and the title text while
 * the page loads. The toolbar back button and the system back key both go through handleBack.
 */
package com.calrolin.derivative.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.calrolin.common.utils.DpUtils
import databinding.WebViewBinding
import ui.webview.OverscrollWebView

class WebViewActivity : AppCompatActivity() {
    private val binding by lazy { WebViewBinding.inflate(layoutInflater) }
    private val webView by lazy { OverscrollWebView(this) }
    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A missing extra becomes an empty string, so one emptiness check covers both an absent
        // and a blank URL.
        url = intent.getStringExtra("URL_KEY") ?: ""
        if (TextUtils.isEmpty(url)) {
            finish()
            return;
        }
        setupWebView()
        setupRefresh()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.closeButton.setOnClickListener { onCloseClick(it) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.apply {
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
            allowContentAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }
        webView.webViewClient = WebViewActivityClient()

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar is hidden; any lower value, such as 40, shows the bar filled to
                // 40.
                if (newProgress == 100) {
                    binding.progressBar.visibility = View.INVISIBLE
                } else {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.progressBar.progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                binding.titleText.text = title
            }
        }

        webView.loadUrl(url)
        webView.isDrawingCacheEnabled = true
        // Pull-to-refresh is allowed only while the web view's scroll listener reports true.
        webView.setOnScrollListener { binding.swipeRefresh.isEnabled = it }

        // Clearing first leaves the web view as the container's only child.
        binding.webContainer.removeAllViews()
        binding.webContainer.addView(webView)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
        binding.webContainer.removeAllViews()
    }

    private fun handleBack() {
        // Steps back through the page history first; only when no history is left does the press
        // fall through to the activity's default back handling.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun setupRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The spinner is cleared at once instead of waiting for the reload to finish, and the
            // 4 dp trigger distance set here applies to later pulls.
            binding.swipeRefresh.isRefreshing = false
            binding.swipeRefresh.setDistanceToTriggerSync(DpUtils.dpToPx(4.0f))
            webView.reload()
        }
    }

    private fun onBackClick(v: View) {
        handleBack()
    }

    private fun onCloseClick(v: View) {
        finish()
    }

    override fun onBackPressed() {
        handleBack()
    }

    companion object
}
