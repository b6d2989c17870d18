/*
 * Shows one after-sales ticket, identified by a tracking code, and lets the customer send a
 * supplement made of text, a return shipment and picked files. onCreate takes the code from the
 * intent extra, or from the latest stored ticket if the extra is blank. It renders the cached
 * ticket or a placeholder, and onResume then refreshes quietly from the repository. Refreshes and
 * supplement submissions both run in lifecycleScope, save the server response through the store
 * and finish in renderTicket, which rewrites currentTicket, trackingCode and every view. Two flags
 * stop a second refresh or submission from starting while one is still running.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityAfterSalesTrackingBinding
import com.example.a5s.ui.base.BaseActivity
import java.text.DecimalFormat
import java.util.Locale
import kotlinx.coroutines.launch

class AfterSalesTrackingActivity : BaseActivity() {
    private lateinit var binding: ActivityAfterSalesTrackingBinding
    /**
     * Last ticket passed to renderTicket. It is null until onCreate renders, and it is read to
     * keep the same trackingUrl when a response is saved again.
     */
    private var currentTicket: AfterSalesSavedTicket? = null
    /**
     * Created on first access, which happens in onCreate at the earliest, so applicationContext is
     * available.
     */
    private val store: AfterSalesTicketStore by lazy { AfterSalesTicketStore(applicationContext) }
    private val repository: AfterSalesRepository by lazy { AfterSalesRepository(applicationContext) }
    /**
     * Empty until onCreate sets it. renderTicket overwrites it with the code held by each rendered
     * ticket, and onResume skips refreshing while it is blank.
     */
    private var trackingCode: String = ""
    /**
     * Files picked but not yet uploaded. Each new pick replaces the whole list, and the list is
     * cleared only after a successful submission.
     */
    private var supplementAttachments: List<AfterSalesLocalAttachment> = emptyList()
    /**
     * Both flags are set inside their coroutine and cleared in its finally block, so a call made
     * while one is running returns early.
     */
    private var isRefreshing = false
    private var isSubmittingSupplement = false

    /**
     * Registered as a field because the Activity Result API requires registration before the
     * activity is started.
     */
    private val supplementAttachmentPicker =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            handleSupplementAttachmentsPicked(uris)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAfterSalesTrackingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing or blank extra falls back to the most recently stored ticket's code.
        trackingCode = intent.getStringExtra(EXTRA_TRACKING_CODE)
            .orEmpty()
            .ifBlank { store.latest()?.trackingCode.orEmpty() }
        // With no code there is nothing to look up, so the screen closes before any click listener
        // is wired.
        if (trackingCode.isBlank()) {
            Toast.makeText(this, R.string.after_sales_tracking_missing, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding.btnBack.setOnClickListener { finish() }
        binding.btnDoneTracking.setOnClickListener { finish() }
        binding.btnRefreshTracking.setOnClickListener { refreshTracking(showToast = true) }
        binding.btnPickSupplementAttachments.setOnClickListener {
            // Limits the picker to images and PDFs.
            supplementAttachmentPicker.launch(arrayOf("image/*", "application/pdf"))
        }
        binding.btnSubmitSupplement.setOnClickListener { submitSupplement() }

        // Renders stored data at once so the screen is not empty while the first network refresh
        // runs.
        renderTicket(store.findByTrackingCode(trackingCode) ?: minimalTicket())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including right after onCreate, without a toast
        // so background failures stay silent.
        if (::binding.isInitialized && trackingCode.isNotBlank()) {
            refreshTracking(showToast = false)
        }
    }

    private fun refreshTracking(showToast: Boolean) {
        if (isRefreshing) return
        // Without a configured server nothing can be fetched. The toast appears only when the user
        // pressed the button.
        if (!repository.isConfigured()) {
            if (showToast) {
                Toast.makeText(this, R.string.after_sales_server_config_title, Toast.LENGTH_SHORT).show()
            }
            return
        }

        lifecycleScope.launch {
            isRefreshing = true
            binding.btnRefreshTracking.text = getString(R.string.after_sales_tracking_refreshing)
            binding.btnRefreshTracking.isEnabled = false
            try {
                val response = repository.fetchTracking(trackingCode)
                // Keeps the URL already known for this ticket, and only builds one from the base
                // URL when none is stored.
                val ticket = currentTicket
                val savedTicket = store.saveTrackingResponse(
                    trackingCode = trackingCode,
                    trackingUrl = ticket?.trackingUrl ?: buildTrackingUrl(trackingCode),
                    response = response
                )
                renderTicket(savedTicket)
                if (showToast) {
                    Toast.makeText(this@AfterSalesTrackingActivity, R.string.after_sales_tracking_refreshed, Toast.LENGTH_SHORT).show()
                }
            } catch (error: Throwable) {
                if (showToast) {
                    Toast.makeText(
                        this@AfterSalesTrackingActivity,
                        getString(R.string.after_sales_tracking_refresh_failed, error.message.orEmpty()),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } finally {
                // Runs on success and failure alike, so the button is never left disabled.
                isRefreshing = false
                binding.btnRefreshTracking.text = getString(R.string.after_sales_tracking_refresh)
                binding.btnRefreshTracking.isEnabled = true
            }
        }
    }

    private fun renderTicket(ticket: AfterSalesSavedTicket) {
        currentTicket = ticket
        trackingCode = ticket.trackingCode

        binding.tvTrackingTicketNo.text = displayValue(ticket.ticketNo)
        binding.tvTrackingCode.text = ticket.trackingCode
        // Fallback chain: a localized label for a known status code, then the server's label, then
        // the raw code, then the unknown text. For example, a null localized label and a
        // statusLabel of "  " show the raw status, because orUsefulText turns blank text into
        // null.
        binding.tvTrackingStatus.text = AfterSalesTicketStore.statusLabel(this, ticket.status)
            ?: orUsefulText(ticket.statusLabel)
            ?: orUsefulText(ticket.status)
            ?: getString(R.string.after_sales_tracking_status_unknown)
        binding.tvTrackingProduct.text = displayValue(ticket.productModel)
        binding.tvTrackingCreated.text = displayTime(ticket.createdAt)
        // A blank updatedAt shows the creation time instead.
        binding.tvTrackingUpdated.text = displayTime(orUsefulText(ticket.updatedAt) ?: ticket.createdAt)
        binding.tvTrackingProgressSubmitted.text = getString(
            R.string.after_sales_tracking_progress_submitted,
            displayTime(ticket.createdAt)
        )
        // Same chain as the status field, except that the raw status code is never shown here.
        binding.tvTrackingProgressReviewing.text = getString(
            R.string.after_sales_tracking_progress_reviewing,
            AfterSalesTicketStore.statusLabel(this, ticket.status)
                ?: orUsefulText(ticket.statusLabel)
                ?: getString(R.string.after_sales_tracking_status_unknown)
        )
        binding.tvTrackingProgressLogistics.text = getString(
            R.string.after_sales_tracking_progress_logistics,
            progressLogisticsSummary(ticket)
        )
        binding.tvTrackingProgressResolution.text = getString(
            R.string.after_sales_tracking_progress_resolution,
            progressResolutionSummary(ticket)
        )
        binding.tvTrackingService.text = displayValue(
            AfterSalesTicketStore.serviceTypeLabel(this, ticket.serviceType)
                ?: ticket.serviceTypeLabel
                ?: ticket.serviceType
        )
        binding.tvTrackingRma.text = displayValue(ticket.rmaNumber)
        binding.tvTrackingReturn.text = displayLogistics(
            carrier = ticket.returnCarrier,
            trackingNo = ticket.returnTrackingNo,
            time = ticket.warehouseReceivedAt,
            timeStringRes = R.string.after_sales_tracking_warehouse_received_format
        )
        binding.tvTrackingOutbound.text = displayLogistics(
            carrier = ticket.outboundCarrier,
            trackingNo = ticket.outboundTrackingNo,
            time = ticket.shippedBackAt,
            timeStringRes = R.string.after_sales_tracking_shipped_back_format
        )
        // A free-text summary from the server takes priority over any resolution-type label.
        binding.tvTrackingResolution.text =
            orUsefulText(ticket.resolutionSummary)
                ?: AfterSalesTicketStore.resolutionTypeLabel(this, ticket.resolutionType)
                ?: orUsefulText(ticket.resolutionTypeLabel)
                ?: getString(R.string.after_sales_tracking_resolution_empty)

        // awaitingCustomerMaterials is nullable, so both null and false hide the notice.
        binding.tvTrackingAwaitingCustomer.visibility =
            if (ticket.awaitingCustomerMaterials == true) View.VISIBLE else View.GONE
        renderSupplementCard(ticket)
        renderSupplementHistory(ticket.supplements)
    }

    private fun renderSupplementCard(ticket: AfterSalesSavedTicket) {
        val supplementRequest = ticket.supplementRequest
        // Any one of the three signals shows the card, even when the server sent no
        // supplementRequest.
        val shouldShowCard =
            supplementRequest?.requested == true ||
                ticket.awaitingCustomerMaterials == true ||
                ticket.status == "pending_customer"

        binding.cardTrackingSupplement.visibility = if (shouldShowCard) View.VISIBLE else View.GONE
        if (!shouldShowCard) return

        val message = orUsefulText(supplementRequest?.message)
            ?: getString(R.string.after_sales_supplement_default_request)
        // A blank dueAt drops the due line, so the text is just the message.
        val dueAt = orUsefulText(supplementRequest?.dueAt)
            ?.let { getString(R.string.after_sales_supplement_due_format, displayTime(it)) }
        binding.tvSupplementRequest.text = listOfNotNull(message, dueAt).joinToString("\n")

        // Unknown type codes are dropped. If none are recognized, the card shows the "any type"
        // text.
        val supplementTypes = supplementRequest?.types
            ?.mapNotNull { supplementTypeLabel(it) }
            .orEmpty()
        binding.tvSupplementTypes.text = if (supplementTypes.isEmpty()) {
            getString(R.string.after_sales_supplement_type_any)
        } else {
            getString(R.string.after_sales_supplement_types_format, supplementTypes.joinToString(" / "))
        }

        renderSupplementAttachmentStatus()
        // Re-applied because renderTicket also runs inside a submission, and the button must stay
        // dimmed and disabled until that coroutine's finally block.
        binding.btnSubmitSupplement.isEnabled = !isSubmittingSupplement
        binding.btnSubmitSupplement.alpha = if (isSubmittingSupplement) 0.6f else 1f
    }

    private fun renderSupplementHistory(supplements: List<AfterSalesSupplementRecord>) {
        binding.cardSupplementHistory.visibility =
            if (supplements.isEmpty()) View.GONE else View.VISIBLE
        if (supplements.isEmpty()) return

        // Each record becomes one block of time, body, return shipment and file names, with a
        // blank line between records.
        binding.tvSupplementHistory.text = supplements.joinToString("\n\n") { supplement ->
            val body = orUsefulText(supplement.body)
                ?: getString(R.string.after_sales_supplement_no_text)
            val returnTracking = listOfNotNull(
                orUsefulText(supplement.returnCarrier),
                orUsefulText(supplement.returnTrackingNo)
            ).joinToString(" ").let { orUsefulText(it) }
            val fileNames = supplement.attachments
                .orEmpty()
                .mapNotNull { orUsefulText(it.originalName) }
                .takeIf { it.isNotEmpty() }
                ?.joinToString(", ")

            listOfNotNull(
                orUsefulText(supplement.createdAt)?.let { displayTime(it) },
                body,
                returnTracking?.let { getString(R.string.after_sales_supplement_history_return, it) },
                fileNames?.let { getString(R.string.after_sales_supplement_history_files, it) }
            ).joinToString("\n")
        }
    }

    private fun submitSupplement() {
        val body = binding.etSupplementBody.text?.toString().orEmpty().trim()
        val returnCarrier = binding.etSupplementReturnCarrier.text?.toString().orEmpty().trim()
        val returnTrackingNo = binding.etSupplementReturnTracking.text?.toString().orEmpty().trim()

        // A carrier alone is not enough; the submission needs text, a tracking number or at least
        // one file.
        if (body.isBlank() && returnTrackingNo.isBlank() && supplementAttachments.isEmpty()) {
            Toast.makeText(this, R.string.after_sales_supplement_required, Toast.LENGTH_SHORT).show()
            return
        }
        if (!repository.isConfigured()) {
            Toast.makeText(this, R.string.after_sales_server_config_title, Toast.LENGTH_SHORT).show()
            return
        }
        // The empty-input and configuration checks run first, so their toasts can appear even
        // while a submission is in progress.
        if (isSubmittingSupplement) return

        lifecycleScope.launch {
            isSubmittingSupplement = true
            binding.btnSubmitSupplement.text = getString(R.string.after_sales_supplement_submitting)
            binding.btnSubmitSupplement.isEnabled = false
            try {
                if (supplementAttachments.isNotEmpty()) {
                    binding.tvSupplementAttachmentStatus.text = getString(R.string.after_sales_uploading)
                }
                // Uploads run one after another. A failed upload throws before submitSupplement is
                // called, and the picked files stay selected for another try.
                val uploadedAttachments = supplementAttachments.map { repository.uploadAttachment(it) }
                val response = repository.submitSupplement(
                    trackingCode = trackingCode,
                    draft = AfterSalesSupplementDraft(
                        body = body,
                        returnTrackingNo = returnTrackingNo,
                        returnCarrier = returnCarrier,
                        attachments = uploadedAttachments
                    )
                )
                val ticket = response.ticket
                // Without a ticket in the response, a silent refresh fetches it instead. That
                // refresh is skipped if one is already running.
                if (ticket != null) {
                    renderTicket(
                        store.saveTrackingResponse(
                            trackingCode = trackingCode,
                            trackingUrl = currentTicket?.trackingUrl ?: buildTrackingUrl(trackingCode),
                            response = ticket
                        )
                    )
                } else {
                    refreshTracking(showToast = false)
                }
                // Inputs are cleared only on success; after a failure the typed text and files
                // remain.
                supplementAttachments = emptyList()
                binding.etSupplementBody.text?.clear()
                binding.etSupplementReturnCarrier.text?.clear()
                binding.etSupplementReturnTracking.text?.clear()
                renderSupplementAttachmentStatus()
                Toast.makeText(this@AfterSalesTrackingActivity, R.string.after_sales_supplement_submitted, Toast.LENGTH_SHORT).show()
            } catch (error: Throwable) {
                Toast.makeText(
                    this@AfterSalesTrackingActivity,
                    getString(R.string.after_sales_supplement_failed, error.message.orEmpty()),
                    Toast.LENGTH_LONG
                ).show()
                // Replaces the "uploading" text set above with the current file summary.
                renderSupplementAttachmentStatus()
            } finally {
                isSubmittingSupplement = false
                binding.btnSubmitSupplement.text = getString(R.string.after_sales_supplement_submit)
                binding.btnSubmitSupplement.isEnabled = true
                binding.btnSubmitSupplement.alpha = 1f
            }
        }
    }

    private fun handleSupplementAttachmentsPicked(uris: List<Uri>) {
        // An empty result, as returned when the picker is cancelled, keeps the previous selection.
        if (uris.isEmpty()) return
        supplementAttachments = uris.map { uri ->
            tryTakePersistablePermission(uri)
            // Asks for a lasting read grant so the URI can still be read when the upload happens
            // later.
            repository.resolveAttachment(AfterSalesAttachmentKind.CUSTOMER_SUPPLEMENT, uri)
        }
        renderSupplementAttachmentStatus()
    }

    private fun renderSupplementAttachmentStatus() {
        if (supplementAttachments.isEmpty()) {
            binding.tvSupplementAttachmentStatus.text = getString(R.string.after_sales_supplement_attachment_hint)
            binding.tvSupplementAttachmentStatus.setTextColor(
                ContextCompat.getColor(this, R.color.colorTextSecondary)
            )
        } else {
            val first = supplementAttachments.first()
            binding.tvSupplementAttachmentStatus.text = if (supplementAttachments.size == 1) {
                // One file shows, for example, "name · 1.5 MB", or just the name when sizeBytes is
                // null. Several files show the count and the first name.
                first.displayName + (first.sizeBytes?.let { " · ${formatSize(it)}" } ?: "")
            } else {
                getString(
                    R.string.after_sales_multiple_selected_status,
                    supplementAttachments.size,
                    first.displayName
                )
            }
            binding.tvSupplementAttachmentStatus.setTextColor(
                ContextCompat.getColor(this, R.color.colorTextPrimary)
            )
        }
    }

    // Placeholder ticket shown until the server returns the real one.
    private fun minimalTicket(): AfterSalesSavedTicket {
        // trackingUrl becomes null when no server is configured, because buildTrackingUrl returns
        // "" in that case.
        return AfterSalesSavedTicket(
            trackingCode = trackingCode,
            trackingUrl = buildTrackingUrl(trackingCode).takeIf { it.isNotBlank() }
        )
    }

    /**
     * Returns "" when unconfigured. Otherwise a baseUrl "X/" and code "A B" give "X/track/A%20B":
     * the trailing slash is trimmed and the code is URL-encoded.
     */
    private fun buildTrackingUrl(code: String): String {
        if (!repository.isConfigured()) return ""
        return "${repository.baseUrl.trimEnd('/')}/track/${Uri.encode(code)}"
    }

    private fun progressLogisticsSummary(ticket: AfterSalesSavedTicket): String {
        val rma = orUsefulText(ticket.rmaNumber)
        val returnLogistics = listOfNotNull(
            orUsefulText(ticket.returnCarrier),
            orUsefulText(ticket.returnTrackingNo)
        ).joinToString(" ")
        val outboundLogistics = listOfNotNull(
            orUsefulText(ticket.outboundCarrier),
            orUsefulText(ticket.outboundTrackingNo)
        ).joinToString(" ")
        // Joins the parts that are present. For example, RMA "R1" and a return carrier "C" without
        // a number give "R1 / C". With no parts, the empty-value text is shown.
        return listOfNotNull(
            rma,
            orUsefulText(returnLogistics),
            orUsefulText(outboundLogistics)
        ).joinToString(" / ").ifBlank {
            getString(R.string.after_sales_tracking_empty_value)
        }
    }

    private fun progressResolutionSummary(ticket: AfterSalesSavedTicket): String {
        return orUsefulText(ticket.resolutionSummary)
            ?: AfterSalesTicketStore.resolutionTypeLabel(this, ticket.resolutionType)
            ?: orUsefulText(ticket.resolutionTypeLabel)
            ?: getString(R.string.after_sales_tracking_resolution_empty)
    }

    private fun displayLogistics(
        carrier: String?,
        trackingNo: String?,
        time: String?,
        timeStringRes: Int
    ): String {
        val line = listOfNotNull(
            orUsefulText(carrier),
            orUsefulText(trackingNo)
        ).joinToString(" ")
        // A blank time drops the time line. If the carrier and tracking number are also blank, the
        // empty-value text is returned.
        val timeLine = orUsefulText(time)?.let { getString(timeStringRes, displayTime(it)) }
        return listOfNotNull(orUsefulText(line), timeLine)
            .joinToString("\n")
            .ifBlank { getString(R.string.after_sales_tracking_empty_value) }
    }

    private fun displayValue(value: String?): String {
        return orUsefulText(value) ?: getString(R.string.after_sales_tracking_empty_value)
    }

    private fun displayTime(value: String?): String {
        return AfterSalesTimeFormatter.format(this, value)
    }

    private fun supplementTypeLabel(type: String): String? {
        // Trims and lowercases with Locale.ROOT so that " Photo " matches "photo" in any device
        // locale. Unknown codes return null.
        return when (type.trim().lowercase(Locale.ROOT)) {
            "text" -> getString(R.string.after_sales_supplement_type_text)
            "photo" -> getString(R.string.after_sales_supplement_type_photo)
            "document" -> getString(R.string.after_sales_supplement_type_document)
            "return_tracking" -> getString(R.string.after_sales_supplement_type_return_tracking)
            else -> null
        }
    }

    private fun tryTakePersistablePermission(uri: Uri) {
        // Failures are ignored; the file stays selected using whatever access the picker granted.
        runCatching {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Sizes under 1024 KB are shown in KB, larger ones in MB, with at most one decimal. For
     * example, 1536 bytes give "1.5 KB", and 1048576 bytes give kb = 1024, which is not below
     * 1024, so "1 MB".
     */
    private fun formatSize(sizeBytes: Long): String {
        val kb = sizeBytes / 1024.0
        val mb = kb / 1024.0
        return if (kb < 1024) {
            val formatter = DecimalFormat("0.#")
            "${formatter.format(kb)} KB"
        } else {
            val formatter = DecimalFormat("0.#")
            "${formatter.format(mb)} MB"
        }
    }

    private fun orUsefulText(value: String?): String? {
        // Trims the text and returns null for null or blank input, which lets callers chain
        // fallbacks with the elvis operator.
        return value?.trim()?.takeIf { it.isNotBlank() }
    }

    companion object {
        private const val EXTRA_TRACKING_CODE = "extra_tracking_code"

        /**
         * Builds the intent that onCreate reads. A blank code here makes the screen fall back to
         * the latest stored ticket.
         */
        fun createIntent(context: Context, trackingCode: String): Intent {
            return Intent(context, AfterSalesTrackingActivity::class.java).apply {
                putExtra(EXTRA_TRACKING_CODE, trackingCode)
            }
        }
    }
}
