/*
 * Shows a single URL in an in-app WebView, with JavaScript turned on only when the caller asks for
 * it. The URL and the JavaScript flag come from the intent built by getActivityIntent, or from
 * saved state after recreation, and onSaveInstanceState writes them back. The page loads in
 * onResume behind a loading overlay that onPageFinished removes. Back steps through the WebView
 * history before finishing.
 */
package com.jalneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import com.jalneno.R
import com.jalneno.databinding.ActivityGenericWebViewBinding
import com.jalneno.extensions.hideLoading
import com.jalneno.extensions.showLoading

class GenericWebViewActivity : BaseActivity() {
    private lateinit var binding: ActivityGenericWebViewBinding
    private lateinit var url: String
    /**
     * Stays false unless the intent extra or saved state sets it.
     */
    private var jsEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGenericWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setOnBackPressed()

        jsEnabled =
            if (savedInstanceState != null) {
                // Saved state wins over the intent, so a recreated activity keeps the values it
                // had.
                savedInstanceState.getBoolean(JS_ENABLED)
            } else {
                intent.getBooleanExtra(JS_ENABLED, false)
            }

        binding.webviewGeneric.settings.javaScriptEnabled = jsEnabled
        url = savedInstanceState?.getString(URL_TO_OPEN) ?: intent.getStringExtra(URL_TO_OPEN).toString()
        binding.webviewGeneric.webChromeClient = WebChromeClient()
        binding.webviewGeneric.webViewClient = WebViewContactClient()
    }

    override fun onResume() {
        super.onResume()
        // The overlay is shown on every resume and hidden again by onPageFinished.
        window.decorView.showLoading()
        binding.webviewGeneric.settings.useWideViewPort = true
        // Loading here reloads the starting URL each time the activity resumes, including when it
        // returns from the background.
        binding.webviewGeneric.loadUrl(url)
    }

    private fun setOnBackPressed() {
        // This callback always consumes back: it goes back in the WebView if it can, otherwise it
        // closes the activity.
        onBackPressedDispatcher.addCallback {
            if (binding.webviewGeneric.canGoBack()) {
                binding.webviewGeneric.goBack()
            } else {
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(URL_TO_OPEN, url)
        outState.putBoolean(JS_ENABLED, jsEnabled)
    }

    /**
     * Keeps link navigation inside this WebView by loading every requested URL itself and
     * returning true.
     */
    private inner class WebViewContactClient : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            view.loadUrl(url)

            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Runs for every finished page, so each load in a redirect chain hides the overlay
            // again.
            window.decorView.hideLoading()

            super.onPageFinished(view, url)
        }
    }

    override fun getLayoutResource(): Int {
        // The same layout the view binding inflates in onCreate.
        return R.layout.activity_generic_web_view
    }

    companion object {
        private const val URL_TO_OPEN = "URL_TO_OPEN"
        private const val JS_ENABLED = "JS_ENABLED"

        /**
         * JvmStatic lets Java callers use this as a static method; jsEnabled defaults to false.
         */
        @JvmStatic fun getActivityIntent(
            context: Context?,
            url: String?,
            jsEnabled: Boolean = false
        ): Intent {
            return Intent(context, GenericWebViewActivity::class.java).also {
                it.putExtra(URL_TO_OPEN, url)
                it.putExtra(JS_ENABLED, jsEnabled)
            }
        }
    }
}
