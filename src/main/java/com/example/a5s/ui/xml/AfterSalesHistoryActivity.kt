/*
 * Lists the after-sales tickets kept in local storage as one inflated row per ticket, and tapping
 * a row opens the tracking screen for that ticket's tracking code. The list is rebuilt from the
 * store on every resume. Each text field falls back through several optional values to a string
 * resource when they are missing or blank.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.example.a5s.R
import com.example.a5s.databinding.ActivityAfterSalesHistoryBinding
import com.example.a5s.databinding.ItemAfterSalesTicketBinding
import com.example.a5s.ui.base.BaseActivity

class AfterSalesHistoryActivity : BaseActivity() {

    private lateinit var binding: ActivityAfterSalesHistoryBinding
    /**
     * Built lazily from the application context rather than from this activity.
     */
    private val store: AfterSalesTicketStore by lazy { AfterSalesTicketStore(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAfterSalesHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // Rendering here rather than in onCreate refreshes the list each time the user returns,
        // such as from the tracking screen.
        renderTickets()
    }

    private fun renderTickets() {
        val tickets = store.list()
        binding.emptyAfterSalesTickets.visibility = if (tickets.isEmpty()) View.VISIBLE else View.GONE
        // Clearing first stops rows from piling up again on every resume.
        binding.listAfterSalesTickets.removeAllViews()
        tickets.forEach { ticket ->
            val context: Context = this
            // attachToRoot is false because the row is added to the list explicitly at the end of
            // each iteration.
            val item = ItemAfterSalesTicketBinding.inflate(
                LayoutInflater.from(context),
                binding.listAfterSalesTickets,
                false
            )
            item.tvTicketNo.text = ticket.ticketNo.orUsefulText() ?: getString(R.string.after_sales_tracking_unknown_ticket)
            // Tries the store's label for the status code first, then the ticket's saved label,
            // then the raw status, then a generic unknown text.
            item.tvTicketStatus.text = AfterSalesTicketStore.statusLabel(context, ticket.status)
                ?: ticket.statusLabel.orUsefulText()
                ?: ticket.status.orUsefulText()
                ?: getString(R.string.after_sales_tracking_status_unknown)
            item.tvTicketProduct.text = ticket.productModel.orUsefulText()
                ?: getString(R.string.after_sales_tracking_empty_value)
            // Prefer the last update time, falling back to the creation time.
            item.tvTicketUpdated.text = AfterSalesTimeFormatter.format(
                context,
                ticket.updatedAt.orUsefulText() ?: ticket.createdAt.orUsefulText()
            )
            // Shown without a blank fallback; the same value is what the row's tap passes to the
            // tracking screen.
            item.tvTicketCode.text = ticket.trackingCode
            item.root.setOnClickListener {
                startActivity(AfterSalesTrackingActivity.createIntent(this, ticket.trackingCode))
            }
            binding.listAfterSalesTickets.addView(item.root)
        }
    }

    /** Trimmed text, or null when the value is missing or blank. */
    private fun String?.orUsefulText(): String? = this?.trim()?.takeIf { it.isNotBlank() }
}
