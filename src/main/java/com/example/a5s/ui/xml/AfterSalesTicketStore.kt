/*
 * Keeps after-sales tickets as one Gson-serialized JSON array in private SharedPreferences, with
 * the most recently saved first and at most 50 entries. Submit results go through
 * saveSubmitResponse into upsert, which merges field by field with any stored match. Tracking
 * results go through saveTrackingResponse into replaceWithTrackingSnapshot, which overwrites the
 * match with a snapshot built from the response plus a few kept fields. Both write paths move the
 * ticket to the front, so latest returns the last one saved. Entries match on normalized tracking
 * code first, then on ticketId, and companion helpers turn server codes into localized labels.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import com.example.a5s.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

class AfterSalesTicketStore(
    context: Context,
    private val gson: Gson = Gson()
) {
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Gson needs the full generic type to build AfterSalesSavedTicket elements, because a plain
     * List class loses its element type at runtime.
     */
    private val listType = object : TypeToken<List<AfterSalesSavedTicket>>() {}.type

    fun list(): List<AfterSalesSavedTicket> {
        // Corrupt JSON gives an empty list instead of throwing, and a null parse result also
        // becomes empty. Entries with a blank tracking code are dropped on every read, so the next
        // write removes them from storage too.
        return runCatching {
            val json = prefs.getString(KEY_TICKETS, "[]").orEmpty()
            gson.fromJson<List<AfterSalesSavedTicket>>(json, listType).orEmpty()
                .filter { it.trackingCode.isNotBlank() }
        }.getOrDefault(emptyList())
    }

    fun latest(): AfterSalesSavedTicket? = list().firstOrNull()

    /**
     * Both sides are normalized, so "ab-12 3" finds a stored "AB123".
     */
    fun findByTrackingCode(trackingCode: String): AfterSalesSavedTicket? {
        val normalized = normalizeTrackingCode(trackingCode)
        return list().firstOrNull { normalizeTrackingCode(it.trackingCode) == normalized }
    }

    fun saveSubmitResponse(
        response: AfterSalesSubmitResponse,
        productModel: String,
        trackingUrlFallback: String?
    ): AfterSalesSavedTicket? {
        val trackingCode = response.trackingCode.orEmpty().trim()
        // Nothing is written without a tracking code, since list would drop such a ticket anyway.
        if (trackingCode.isBlank()) return null

        val ticket = AfterSalesSavedTicket(
            ticketId = response.ticketId,
            ticketNo = response.ticketNo,
            trackingCode = trackingCode,
            trackingUrl = response.trackingUrl.orUsefulText() ?: trackingUrlFallback.orUsefulText(),
            status = response.status,
            statusLabel = statusLabel(appContext, response.status),
            productModel = productModel.orUsefulText(),
            createdAt = response.createdAt,
            updatedAt = response.createdAt
        )
        // Going through upsert means fields this response lacks keep their stored values.
        return upsert(ticket)
    }

    fun saveTrackingResponse(
        trackingCode: String,
        trackingUrl: String?,
        response: AfterSalesTrackingResponse
    ): AfterSalesSavedTicket {
        // The stored ticket supplies ticketId and the fallbacks for ticketNo, trackingUrl, status
        // and timestamps only.
        val current = findByTrackingCode(trackingCode)
        // Product model, service, resolution, shipping and supplement fields come from the
        // response alone, so a blank value there clears what was stored. The status label prefers
        // the local translation of a known code and falls back to the server's label. The
        // trackingCode is stored exactly as passed, untrimmed.
        val ticket = AfterSalesSavedTicket(
            ticketId = current?.ticketId,
            ticketNo = response.ticketNo.orUsefulText() ?: current?.ticketNo,
            trackingCode = trackingCode,
            trackingUrl = trackingUrl.orUsefulText() ?: current?.trackingUrl,
            status = response.status.orUsefulText() ?: current?.status,
            statusLabel = statusLabel(appContext, response.status) ?: response.statusLabel.orUsefulText(),
            productModel = response.productModel.orUsefulText(),
            createdAt = response.createdAt.orUsefulText() ?: current?.createdAt,
            updatedAt = response.updatedAt.orUsefulText() ?: current?.updatedAt,
            serviceType = response.serviceType.orUsefulText(),
            serviceTypeLabel = serviceTypeLabel(appContext, response.serviceType) ?: response.serviceTypeLabel,
            resolutionType = response.resolutionType.orUsefulText(),
            resolutionTypeLabel = resolutionTypeLabel(appContext, response.resolutionType) ?: response.resolutionTypeLabel,
            resolutionSummary = response.resolutionSummary.orUsefulText(),
            rmaNumber = response.rmaNumber.orUsefulText(),
            returnTrackingNo = response.returnTrackingNo.orUsefulText(),
            returnCarrier = response.returnCarrier.orUsefulText(),
            outboundTrackingNo = response.outboundTrackingNo.orUsefulText(),
            outboundCarrier = response.outboundCarrier.orUsefulText(),
            warehouseReceivedAt = response.warehouseReceivedAt.orUsefulText(),
            shippedBackAt = response.shippedBackAt.orUsefulText(),
            awaitingCustomerMaterials = response.awaitingCustomerMaterials,
            supplementRequest = response.supplementRequest,
            supplements = response.supplements.orEmpty()
        )
        // A replace rather than a merge, so the response is the authority for every field not
        // carried over above.
        return replaceWithTrackingSnapshot(ticket)
    }

    /**
     * Reads the list, merges into the first match, puts the result at index 0 and filters out
     * every other matching entry. It then cuts the list to MAX_TICKETS. With 50 stored and an
     * unmatched new ticket, the new one goes first and the oldest, last entry is dropped. Because
     * apply updates the in-memory preferences at once, a following list call already sees the
     * change.
     */
    fun upsert(ticket: AfterSalesSavedTicket): AfterSalesSavedTicket {
        val current = list()
        val existing = current.firstOrNull { it.isSameTicket(ticket) }
        val merged = existing?.merge(ticket) ?: ticket
        val next = buildList {
            add(merged)
            current.filter { !it.isSameTicket(ticket) }.forEach { add(it) }
        }.take(MAX_TICKETS)
        prefs.edit().putString(KEY_TICKETS, gson.toJson(next)).apply()
        return merged
    }

    /**
     * Uses the same ordering and cap as upsert, but the stored match is discarded instead of
     * merged.
     */
    private fun replaceWithTrackingSnapshot(ticket: AfterSalesSavedTicket): AfterSalesSavedTicket {
        val next = buildList {
            add(ticket)
            list().filter { !it.isSameTicket(ticket) }.forEach { add(it) }
        }.take(MAX_TICKETS)
        prefs.edit().putString(KEY_TICKETS, gson.toJson(next)).apply()
        return ticket
    }

    /**
     * Two tickets match when their normalized tracking codes are equal and non-blank, or when this
     * ticket's ticketId is non-blank and equal to the other's.
     */
    private fun AfterSalesSavedTicket.isSameTicket(other: AfterSalesSavedTicket): Boolean {
        val leftTracking = normalizeTrackingCode(trackingCode)
        val rightTracking = normalizeTrackingCode(other.trackingCode)
        if (leftTracking.isNotBlank() && leftTracking == rightTracking) return true
        return ticketId.orEmpty().isNotBlank() && ticketId == other.ticketId
    }

    /**
     * A field from next wins only if it has non-blank text, or is non-null for the flag and
     * request, or is non-empty for supplements. Otherwise the old value stays, so a merge never
     * clears a field.
     */
    private fun AfterSalesSavedTicket.merge(next: AfterSalesSavedTicket): AfterSalesSavedTicket {
        return copy(
            ticketId = next.ticketId.orUsefulText() ?: ticketId,
            ticketNo = next.ticketNo.orUsefulText() ?: ticketNo,
            trackingCode = next.trackingCode.orUsefulText() ?: trackingCode,
            trackingUrl = next.trackingUrl.orUsefulText() ?: trackingUrl,
            status = next.status.orUsefulText() ?: status,
            statusLabel = next.statusLabel.orUsefulText() ?: statusLabel,
            productModel = next.productModel.orUsefulText() ?: productModel,
            createdAt = next.createdAt.orUsefulText() ?: createdAt,
            updatedAt = next.updatedAt.orUsefulText() ?: updatedAt,
            serviceType = next.serviceType.orUsefulText() ?: serviceType,
            serviceTypeLabel = next.serviceTypeLabel.orUsefulText() ?: serviceTypeLabel,
            resolutionType = next.resolutionType.orUsefulText() ?: resolutionType,
            resolutionTypeLabel = next.resolutionTypeLabel.orUsefulText() ?: resolutionTypeLabel,
            resolutionSummary = next.resolutionSummary.orUsefulText() ?: resolutionSummary,
            rmaNumber = next.rmaNumber.orUsefulText() ?: rmaNumber,
            returnTrackingNo = next.returnTrackingNo.orUsefulText() ?: returnTrackingNo,
            returnCarrier = next.returnCarrier.orUsefulText() ?: returnCarrier,
            outboundTrackingNo = next.outboundTrackingNo.orUsefulText() ?: outboundTrackingNo,
            outboundCarrier = next.outboundCarrier.orUsefulText() ?: outboundCarrier,
            warehouseReceivedAt = next.warehouseReceivedAt.orUsefulText() ?: warehouseReceivedAt,
            shippedBackAt = next.shippedBackAt.orUsefulText() ?: shippedBackAt,
            awaitingCustomerMaterials = next.awaitingCustomerMaterials ?: awaitingCustomerMaterials,
            supplementRequest = next.supplementRequest ?: supplementRequest,
            supplements = next.supplements.takeIf { it.isNotEmpty() } ?: supplements
        )
    }

    /**
     * Null and blank both become null, and any kept value is returned trimmed.
     */
    private fun String?.orUsefulText(): String? = this?.trim()?.takeIf { it.isNotBlank() }

    companion object {
        /**
         * Keeps only letters and digits and uppercases with Locale.ROOT, so the key does not
         * depend on the device language. For example, "ab-12 3" becomes "AB123".
         */
        fun normalizeTrackingCode(value: String): String =
            value.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)

        /**
         * Codes are trimmed and lowercased first, and several server codes share one label.
         * Unknown or null codes return null so callers can fall back to a server-provided label.
         */
        fun statusLabel(context: Context, status: String?): String? {
            return when (status?.trim()?.lowercase(Locale.ROOT)) {
                "submitted" -> context.getString(R.string.after_sales_tracking_status_submitted)
                "triage", "processing", "reviewing" -> context.getString(R.string.after_sales_tracking_status_reviewing)
                "pending_customer", "waiting_customer" -> context.getString(R.string.after_sales_tracking_status_pending_customer)
                "resolved" -> context.getString(R.string.after_sales_tracking_status_resolved)
                "closed" -> context.getString(R.string.after_sales_tracking_status_closed)
                else -> null
            }
        }

        fun serviceTypeLabel(context: Context, serviceType: String?): String? {
            return when (serviceType?.trim()?.lowercase(Locale.ROOT)) {
                "repair" -> context.getString(R.string.after_sales_tracking_service_repair)
                "replacement" -> context.getString(R.string.after_sales_tracking_service_replacement)
                "parts" -> context.getString(R.string.after_sales_tracking_service_parts)
                "refund" -> context.getString(R.string.after_sales_tracking_service_refund)
                else -> null
            }
        }

        fun resolutionTypeLabel(context: Context, resolutionType: String?): String? {
            return when (resolutionType?.trim()?.lowercase(Locale.ROOT)) {
                "repair" -> context.getString(R.string.after_sales_tracking_resolution_repair)
                "replacement" -> context.getString(R.string.after_sales_tracking_resolution_replacement)
                "parts" -> context.getString(R.string.after_sales_tracking_resolution_parts)
                "refund" -> context.getString(R.string.after_sales_tracking_resolution_refund)
                "rejected" -> context.getString(R.string.after_sales_tracking_resolution_rejected)
                "no_issue" -> context.getString(R.string.after_sales_tracking_resolution_no_issue)
                else -> null
            }
        }

        private const val PREFS_NAME = "after_sales_ticket_store"
        private const val KEY_TICKETS = "tickets"
        /**
         * Applied after the newest ticket is placed first, so the cap always drops the oldest
         * entries.
         */
        private const val MAX_TICKETS = 50
    }
}
