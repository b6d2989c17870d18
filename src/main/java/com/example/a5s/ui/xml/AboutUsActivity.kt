/*
 * Shows an about screen whose rows and buttons each hand off to an external app through an
 * implicit intent: an email composer, the dialer, a browser or a store app. onCreate assigns the
 * view binding first, and bindClicks then attaches every listener through it. Each launcher
 * catches ActivityNotFoundException and shows a toast instead of crashing, and the rating row
 * falls back to a web page before reaching that toast. Log upload exports a file, turns it into a
 * share URI and sends it as an email attachment through a chooser.
 */
package com.example.a5s.ui.xml

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.example.a5s.R
import com.example.a5s.databinding.ActivityAboutUsBinding
import com.example.a5s.ui.base.BaseActivity

class AboutUsActivity : BaseActivity() {

    /**
     * Assigned at the start of onCreate; any access before that throws because the property is
     * lateinit.
     */
    private lateinit var binding: ActivityAboutUsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener {
            finish()
        }
        val versionName = "1.0.5"
        binding.tvAppVersion.text = getString(R.string.about_us_version_format, versionName)
        // Runs only after binding is assigned, since every listener is attached through it.
        bindClicks()
    }

    private fun bindClicks() {
        binding.rowUploadLogs.setOnClickListener { uploadLogs() }
        binding.rowContactDeveloper.setOnClickListener {
            composeEmail(
                to = DEVELOPER_EMAIL,
                subject = getString(R.string.about_us_email_subject_developer),
                body = getString(R.string.about_us_email_body_developer),
            )
        }
        binding.rowContactSupport.setOnClickListener { showSupportActions() }
        binding.rowRateApp.setOnClickListener { openRatingPage() }
        binding.buttonFacebook.setOnClickListener { openUrl(FACEBOOK_URL) }
        binding.buttonInstagram.setOnClickListener { openUrl(INSTAGRAM_URL) }
        binding.buttonYoutube.setOnClickListener { openUrl(YOUTUBE_URL) }
        binding.buttonTiktok.setOnClickListener { openUrl(TIKTOK_URL) }
        binding.buttonX.setOnClickListener { openUrl(X_URL) }
    }

    /**
     * runCatching around the export turns its exception into a long toast showing the exception
     * message, or the exception class name when the message is null.
     */
    private fun uploadLogs() {
        runCatching {
            AppLogExporter.exportShareFile(this)
        }.onSuccess { logFile ->
            val logUri = AppLogExporter.shareUri(this, logFile)
            composeEmail(
                to = DEVELOPER_EMAIL,
                subject = getString(R.string.about_us_log_email_subject, "1.0.5"),
                body = getString(R.string.about_us_log_email_body),
                attachment = logUri,
                chooserTitle = getString(R.string.about_us_send_logs_chooser),
            )
        }.onFailure { throwable ->
            Toast.makeText(
                this,
                getString(
                    R.string.about_us_log_export_failed,
                    throwable.message ?: throwable.javaClass.simpleName,
                ),
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    /**
     * The callback maps the option index to an action by position: 0 emails, 1 dials and any other
     * index opens the website, so reordering the options list means changing the when as well.
     */
    private fun showSupportActions() {
        showPanelActionDialog(
            title = getString(R.string.about_us_contact_support),
            subtitle = getString(R.string.about_us_support_dialog_subtitle, SUPPORT_EMAIL, SUPPORT_PHONE),
            options = listOf(
                PanelDialogOption(getString(R.string.about_us_support_action_email)),
                PanelDialogOption(getString(R.string.about_us_support_action_call)),
                PanelDialogOption(getString(R.string.about_us_support_action_website)),
            ),
        ) { index ->
            when (index) {
                0 -> composeEmail(
                    to = SUPPORT_EMAIL,
                    subject = getString(R.string.about_us_email_subject_support),
                    body = getString(R.string.about_us_email_body_support),
                )
                1 -> dialPhone(SUPPORT_PHONE)
                else -> openUrl(SUPPORT_CONTACT_URL)
            }
        }
    }

    /**
     * Picks one of two intent shapes depending on whether there is an attachment, optionally wraps
     * it in a chooser, and reports a missing handler with a toast.
     */
    private fun composeEmail(
        to: String,
        subject: String,
        body: String,
        attachment: Uri? = null,
        chooserTitle: String? = null,
    ) {
        // With no attachment, the recipient travels in the mailto URI of a SENDTO intent; with
        // one, SEND with the message/rfc822 type carries the recipient in the EXTRA_EMAIL array
        // and the file in EXTRA_STREAM.
        val intent = if (attachment == null) {
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to")).apply {
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
            }
        } else {
            Intent(Intent.ACTION_SEND).apply {
                type = "message/rfc822"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
                putExtra(Intent.EXTRA_STREAM, attachment)
                // Grants the receiving app read access to the attachment URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        // A null, empty or whitespace-only title skips the chooser, so the contact rows launch
        // directly while log upload always shows a picker.
        val launchIntent = if (!chooserTitle.isNullOrBlank()) {
            Intent.createChooser(intent, chooserTitle)
        } else {
            intent
        }
        try {
            startActivity(launchIntent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.about_us_no_email_app, Toast.LENGTH_SHORT).show()
        }
    }

    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.about_us_open_link_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun dialPhone(phone: String) {
        try {
            // Uri.encode escapes characters that would break the tel URI, e.g. "a b" becomes
            // "a%20b".
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${Uri.encode(phone)}")))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.about_us_dial_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Tries the store app's market scheme first; if nothing handles it, openUrl opens the web page
     * with the same package name and shows its own toast if that also fails.
     */
    private fun openRatingPage() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (_: ActivityNotFoundException) {
            openUrl("https://play.google.com/store/apps/details?id=$packageName")
        }
    }

    companion object {
        private const val DEVELOPER_EMAIL = "developer@vendor.example"
        private const val SUPPORT_EMAIL = "support@vendor.example"
        private const val SUPPORT_PHONE = "+1 555 010 0100"
        private const val SUPPORT_CONTACT_URL = "https://www.vendor.example/en-jp/pages/contact-us"
        private const val FACEBOOK_URL = "https://www.facebook.com/vendor.official"
        private const val INSTAGRAM_URL = "https://www.instagram.com/vendor.official/"
        private const val YOUTUBE_URL = "https://www.youtube.com/channel/VENDOR_CHANNEL_ID"
        private const val TIKTOK_URL = "https://www.tiktok.com/@vendor.official"
        private const val X_URL = "https://twitter.com/vendor_official"

        /**
         * Gives callers a ready intent for starting this screen.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AboutUsActivity::class.java)
        }
    }
}
