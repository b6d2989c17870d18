/*
 * Shows a knowledge article in a WebView. The URL is either passed in directly or built from an
 * article title and a language against the configured base URL. The page is matched to the app
 * theme in two steps: native darkening settings are applied before loading, and a script is
 * injected after each page finishes. The custom WebViewClient keeps web links inside the view and
 * sends other schemes to external apps. It also keeps a per-load failure flag, so the error
 * message survives the onPageFinished callback that follows a failed load.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import com.example.a5s.BuildConfig
import com.example.a5s.R
import com.example.a5s.ai.AiUserIdentity
import com.example.a5s.databinding.ActivityAiKnowledgeArticleBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.PressFeedbackHelper
import com.example.a5s.ui.theme.AppThemeModeStore

class AiKnowledgeArticleActivity : BaseActivity() {

    private lateinit var binding: ActivityAiKnowledgeArticleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiKnowledgeArticleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        PressFeedbackHelper.suppressAutoBinding(binding.webView)

        // System back and the toolbar button follow the same rule: step back through the page
        // history first, and finish only when no history is left.
        onBackPressedDispatcher.addCallback(this) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        }

        binding.btnBack.setOnClickListener {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        }

        // An explicit URL extra wins. Otherwise the URL is built from the title, which becomes an
        // empty string when absent. The language falls back to the app locale's API language when
        // no lang extra was stored.
        val articleUrl = intent.getStringExtra(EXTRA_URL)
            ?: buildArticleUrl(
                articleTitle = intent.getStringExtra(EXTRA_ARTICLE_TITLE).orEmpty(),
                lang = intent.getStringExtra(EXTRA_LANG) ?: AiUserIdentity.apiLangFromAppLocale(this)
            )

        val articleWebView = binding.webView
        articleWebView.settings.javaScriptEnabled = true
        articleWebView.settings.domStorageEnabled = true
        // The layout is fixed: no overview mode, no wide viewport and no zoom. Text zoom is pinned
        // at 100 percent.
        articleWebView.settings.loadWithOverviewMode = false
        articleWebView.settings.useWideViewPort = false
        articleWebView.settings.setSupportZoom(false)
        articleWebView.settings.builtInZoomControls = false
        articleWebView.settings.displayZoomControls = false
        articleWebView.settings.textZoom = 100
        articleWebView.overScrollMode = View.OVER_SCROLL_NEVER
        articleWebView.isHorizontalScrollBarEnabled = false
        // The surface color behind the page matches the app while content is still loading or the
        // page is transparent.
        articleWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSurface))
        applyWebViewTheme(articleWebView)
        articleWebView.webChromeClient = WebChromeClient()
        articleWebView.webViewClient = object : WebViewClient() {
            // The flag is reset in onPageStarted, set by a main-frame error and read in
            // onPageFinished. Without it, the onPageFinished that still fires after an error would
            // hide the failure message.
            private var mainFrameFailed = false

            // Web links stay in the WebView; other schemes are handed to an external app.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                // A missing request returns false, which lets the WebView handle the load itself.
                val uri = request?.url ?: return false
                val scheme = uri.scheme.orEmpty()
                if (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)) {
                    return false
                }
                // If no app can handle the scheme, startActivity throws. The failure then yields
                // false and the WebView tries the URL itself. A successful launch yields true, so
                // the WebView does not navigate.
                return runCatching {
                    startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri))
                }.isSuccess
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mainFrameFailed = false
                showLoading(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                injectThemeBridge(view)
                showLoading(false, failed = mainFrameFailed)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Errors in subresources such as images or scripts are ignored. Only a failed main
                // document marks the load as failed.
                if (request?.isForMainFrame == true) {
                    mainFrameFailed = true
                    showLoading(false, failed = true)
                    Toast.makeText(
                        this@AiKnowledgeArticleActivity,
                        R.string.ai_knowledge_article_load_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        articleWebView.loadUrl(articleUrl)
    }

    override fun onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy, while the binding
        // is still in use.
        binding.webView.stopLoading()
        binding.webView.destroy()
        super.onDestroy()
    }

    private fun showLoading(loading: Boolean, failed: Boolean = false) {
        // Loading shows the overlay with the loading text. Failure shows it with the error text
        // and makes the WebView invisible, so it keeps its space. Neither state hides the overlay.
        binding.loadingView.visibility = if (loading || failed) View.VISIBLE else View.GONE
        binding.webView.visibility = if (failed) View.INVISIBLE else View.VISIBLE
        binding.tvLoading.text = if (failed) {
            getString(R.string.ai_knowledge_article_load_failed)
        } else {
            getString(R.string.ai_knowledge_article_loading)
        }
    }

    private fun applyWebViewTheme(webView: WebView) {
        val isDark = AppThemeModeStore.isDarkTheme(this)
        // From API 33 algorithmic darkening is used; from API 29 forceDark is set as well. Both
        // are written on newer devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.settings.isAlgorithmicDarkeningAllowed = isDark
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.settings.forceDark = if (isDark) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
        }
    }

    // Applies the app's color scheme and colors to the loaded page.
    private fun injectThemeBridge(webView: WebView?) {
        if (webView == null) return
        val isDark = AppThemeModeStore.isDarkTheme(this)
        val colorScheme = if (isDark) "dark" else "light"
        val surface = cssColor(R.color.colorSurface)
        val textPrimary = cssColor(R.color.colorTextPrimary)
        // The script sets the color scheme and surface background on the root element. It styles
        // the body only if one exists, and it creates a color-scheme meta tag when it is missing
        // and a head element exists.
        webView.evaluateJavascript(
            """
            (function() {
              var root = document.documentElement;
              root.style.colorScheme = '$colorScheme';
              root.style.backgroundColor = '$surface';
              if (document.body) {
                document.body.style.backgroundColor = '$surface';
                document.body.style.color = '$textPrimary';
              }
              var meta = document.querySelector('meta[name="color-scheme"]');
              if (!meta && document.head) {
                meta = document.createElement('meta');
                meta.name = 'color-scheme';
                document.head.appendChild(meta);
              }
              if (meta) {
                meta.content = 'light dark';
              }
            })();
        """.trimIndent(),
            null
        )
    }

    private fun cssColor(colorRes: Int): String {
        val color = ContextCompat.getColor(this, colorRes)
        // Masking drops the alpha byte. For example, 0xFF336699 becomes 0x336699, which formats as
        // "#336699". A negative int also masks to a non-negative six-digit value.
        return String.format("#%06X", 0xFFFFFF and color)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_ARTICLE_TITLE = "article_title"
        private const val EXTRA_LANG = "lang"
        /**
         * The page name is already percent-encoded because it is appended to the URL without
         * further encoding.
         */
        private const val ARTICLE_PAGE = "Vendor%20Support.dc.html"

        fun createIntent(context: Context, articleTitle: String, lang: String? = null): Intent {
            return android.content.Intent(context, AiKnowledgeArticleActivity::class.java).apply {
                putExtra(EXTRA_ARTICLE_TITLE, articleTitle)
                // A null or blank language is not stored, so the activity falls back to the app
                // locale.
                if (!lang.isNullOrBlank()) putExtra(EXTRA_LANG, lang)
            }
        }

        fun createIntentForUrl(context: Context, url: String): Intent {
            return android.content.Intent(context, AiKnowledgeArticleActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
        }

        /**
         * Example: a base of "h/ " is trimmed to "h", and URLEncoder turns the title "A & B" into
         * "A+%26+B", giving "h/Vendor%20Support.dc.html?a=A+%26+B&lang=xx". The language is
         * appended without encoding.
         */
        private fun buildArticleUrl(articleTitle: String, lang: String): String {
            val base = BuildConfig.AI_CHAT_BASE_URL.trim().trimEnd('/')
            val encodedTitle = java.net.URLEncoder.encode(articleTitle, Charsets.UTF_8.name())
            return "$base/$ARTICLE_PAGE?a=$encodedTitle&lang=$lang"
        }

        /**
         * Returns the host of the configured base URL, or an empty string when the URL has no
         * host.
         */
        fun aiBaseHost(): String = Uri.parse(BuildConfig.AI_CHAT_BASE_URL.trim()).host.orEmpty()
    }
}
