/*
 * Loads the address passed through newIntent into a WebView with JavaScript and DOM storage turned
 * on, and shows a progress bar from each page's start until it finishes. MyBaseActivity's onCreate
 * runs init before initClickListener, so webView is set before the back arrow or the back key can
 * use it. The back arrow closes the screen at once, while the system back key steps through the
 * WebView's history first.
 */
package com.bridenix.wms.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R

/**
 * Shows the page at the "url" extra inside the app. Links the page opens stay in the same WebView.
 */
class WebActivity : MyBaseActivity() {

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar

    override fun getLayout(): Int {
        return R.layout.activity_web
    }

    override fun init() {
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Every navigation, including links followed inside the page, shows the bar again when it
        // starts.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun subscribeObservers() {
    }

    override fun initClickListener() {
        findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back walks the page history first, and leaves the screen only from the first page.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * newIntent writes this key and init reads it, so the two must match.
         */
        private const val EXTRA_URL = "url"

        fun newIntent(context: Context, url: String): Intent {
            return Intent(context, WebActivity::class.java).putExtra(EXTRA_URL, url)
        }
    }
}
