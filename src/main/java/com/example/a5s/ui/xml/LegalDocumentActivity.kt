/*
 * Shows one legal document in a WebView. The document is chosen by name through an intent extra,
 * and the screen has a title and a loading area that hides when the page finishes.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.a5s.databinding.ActivityLegalDocumentBinding
import com.example.a5s.ui.base.BaseActivity

/** Shows the privacy policy or user agreement from the app's bundled HTML, in the app language. */
class LegalDocumentActivity : BaseActivity() {

    private lateinit var binding: ActivityLegalDocumentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLegalDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A null document closes the activity at once, before the back button or the WebView are
        // set up.
        val document = LegalDocument.fromName(intent.getStringExtra(EXTRA_DOCUMENT))
        if (document == null) {
            finish()
            return
        }
        binding.btnBack.setOnClickListener { finish() }
        binding.tvTitle.text = document.title(this)
        binding.loadingView.visibility = View.VISIBLE
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.loadingView.visibility = View.GONE
            }
        }
        binding.webView.loadUrl(document.assetUrl(this))
    }

    companion object {
        private const val EXTRA_DOCUMENT = "extra_legal_document"

        /**
         * Sends the document's name, which onCreate turns back into a document through fromName.
         * Building the intent here keeps the extra key in one place.
         */
        fun createIntent(context: Context, document: LegalDocument): Intent =
            Intent(context, LegalDocumentActivity::class.java).putExtra(EXTRA_DOCUMENT, document.name)
    }
}
