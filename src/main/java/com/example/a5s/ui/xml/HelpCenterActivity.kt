/*
 * Loads the help center web page into a WebView and covers it with a loading area until the page
 * finishes. A failed main-frame load turns that area into a failure message, and a flag keeps it
 * visible. Errors for subresources are ignored.
 */
package com.example.a5s.ui.xml

import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.view.isVisible
import com.example.a5s.BuildConfig
import com.example.a5s.R
import com.example.a5s.databinding.ActivityHelpCenterBinding
import com.example.a5s.ui.base.BaseActivity

/** Shows the help center page, opened from the home's help card. */
class HelpCenterActivity : BaseActivity() {

    private lateinit var binding: ActivityHelpCenterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHelpCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }

        // The help center sits on the after-sales support server, whose address is a setting.
        val url = BuildConfig.AFTER_SALES_BASE_URL + "help-center"
        if (url.isBlank()) {
            Toast.makeText(this, R.string.help_center_open_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Set explicitly because the same text view later carries the failure message.
        binding.tvLoading.setText(R.string.help_center_loading)
        binding.loadingView.isVisible = true
        // Installed before loadUrl so the callbacks of the first load reach this client.
        binding.webView.webViewClient = object : WebViewClient() {
            private var mainFrameFailed = false

            override fun onPageFinished(view: WebView?, url: String?) {
                // WebView still calls onPageFinished after a main-frame error. Without this check,
                // the failure message would be hidden again at once.
                if (mainFrameFailed) return
                binding.loadingView.isVisible = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a failed page keeps the loading area, now showing the failure.
                if (request?.isForMainFrame != true) return
                mainFrameFailed = true
                binding.tvLoading.setText(R.string.help_center_load_failed)
                binding.loadingView.isVisible = true
            }
        }
        binding.webView.loadUrl(url)
    }
}
