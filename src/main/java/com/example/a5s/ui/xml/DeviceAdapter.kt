/*
 * Feeds a RecyclerView with three optional static header cards (weather, device stats, help
 * center), then the device rows, then an optional trailing edit-action row, so adapter position =
 * header count + device index. submitList diffs device lists off the main thread and commits on
 * the main thread only if no newer submission has started; edit mode and static-card changes fall
 * back to full notifyDataSetChanged refreshes. Header order lives in staticCardOrder, and only
 * cards whose data is set or whose flag is on are shown. Drag reordering goes through canMoveItem
 * then moveItem. Device view holders redraw either fully or partially from a merged DevicePayload.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.a5s.R
import com.example.a5s.iot.model.Device
import com.example.a5s.ui.base.PressFeedbackHelper
import com.example.a5s.ui.perf.PerformanceTrace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

/**
 * Core responsibilities of the device-list adapter:
 *
 * - Keep the weather / device stats / help center / add-device edit action as
 *   first-class adapter positions.
 * - Expose item callbacks and static-card callbacks to the fragment.
 * - Drive drag-to-reorder behavior, freshness refreshes and DiffUtil updates.
 */
class DeviceAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; each id
     * selects one layout and holder class.
     */
    private companion object {
        const val VIEW_TYPE_WEATHER = 0
        const val VIEW_TYPE_DEVICE_CARD = 1
        const val VIEW_TYPE_HELP_CENTER = 2
        const val VIEW_TYPE_EDIT_ACTION = 3
        const val VIEW_TYPE_DEVICE_STATS = 4
        const val VIEW_TYPE_DEVICE_LIST = 5
        /**
         * A device's reading counts as fresh for up to 60,000 ms after lastParamsUpdateMillis;
         * after that the battery bar is drawn as stale and the freshness text gets the warning
         * colour.
         */
        const val BATTERY_STALE_MS = 60_000L

        private const val STATIC_KEY_WEATHER = "static:weather"
        private const val STATIC_KEY_DEVICE_STATS = "static:device_stats"
        private const val STATIC_KEY_HELP_CENTER = "static:help_center"
        /**
         * Full set of known header keys and their fallback order; normalizeStaticCardOrder appends
         * any of them that a caller's order leaves out.
         */
        private val DEFAULT_STATIC_CARD_ORDER = listOf(
            STATIC_KEY_WEATHER,
            STATIC_KEY_DEVICE_STATS,
            STATIC_KEY_HELP_CENTER
        )
    }

    /**
     * Callbacks set by the hosting screen; each is null-safe and does nothing until assigned. The
     * device callbacks receive the Device bound when the row was last fully or partially bound.
     */
    var onItemClick: ((Device, View) -> Unit)? = null
    var onItemLongClick: ((Device) -> Unit)? = null
    var onRemoveClick: ((Device) -> Unit)? = null
    var onEditClick: (() -> Unit)? = null
    var onWeatherClick: (() -> Unit)? = null
    var onWeatherRemoveClick: (() -> Unit)? = null
    var onDeviceStatsClick: (() -> Unit)? = null
    var onDeviceStatsRemoveClick: (() -> Unit)? = null
    var onHelpCenterClick: (() -> Unit)? = null
    var onHelpCenterRemoveClick: (() -> Unit)? = null

    /**
     * Current device rows in display order, indexed by adapter position minus headerCount();
     * replaced by submitList and reordered in place by moveItem.
     */
    internal val items: MutableList<Device> = mutableListOf()
    /**
     * Background scope for DiffUtil work; the SupervisorJob keeps one failed diff from cancelling
     * later launches.
     */
    private val diffScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var editMode = false
    private var displayMode: DeviceDisplayMode = DeviceDisplayMode.LIST
    private var showEditAction = true
    private var staticCardOrder = DEFAULT_STATIC_CARD_ORDER
    private var weatherCard: WeatherCardData? = null
    private var deviceStatsCard: DeviceStatsCardData? = null
    private var helpCenterCardVisible = false
    /**
     * Each submitList takes a new generation, so a diff that finishes after a newer submission
     * sees it is no longer current and drops its result.
     */
    internal val submissionGeneration = SubmissionGenerationTracker()

    /**
     * Replaces the device list. Visually identical input is ignored, edit mode swaps the list at
     * once, and otherwise a diff runs on diffScope and is applied later on the main thread.
     * onCommitted runs only for the newest submission.
     */
    fun submitList(newItems: List<Device>, onCommitted: (() -> Unit)? = null) {
        val elapsed = PerformanceTrace.markTimestamp("device_list.adapter.submitList")
        PerformanceTrace.incrementCounter("device_list.adapter.submitList.count")
        // Counts bursts: a submit whose returned elapsed value is under 350 is tallied as
        // frequent, but only when the tracer did not return its Long.MAX_VALUE sentinel.
        if (elapsed != Long.MAX_VALUE && elapsed < 350L) {
            PerformanceTrace.incrementCounter("device_list.adapter.submitList.frequent")
        }
        // Defensive copy, so later changes to the caller's list cannot alter what the background
        // diff reads.
        val incoming = newItems.toList()
        // Taken before the early returns, so even a no-op submit supersedes any diff still
        // running.
        val generation = submissionGeneration.next()
        // Nothing to redraw, but the caller still gets onCommitted if this is the newest request.
        if (items.hasSameIncomingVisualContent(incoming)) {
            if (submissionGeneration.isCurrent(generation)) {
                onCommitted?.invoke()
            }
            return
        }
        // In edit mode the list is replaced synchronously with a full refresh, not an animated
        // diff. Any older diff still in flight will see a stale generation and skip its commit.
        if (editMode) {
            items.clear()
            items.addAll(incoming)
            PerformanceTrace.incrementCounter("device_list.adapter.notifyDataSetChanged")
            notifyDataSetChanged()
            if (submissionGeneration.isCurrent(generation)) {
                onCommitted?.invoke()
            }
            return
        }
        // Snapshot taken on the calling thread; the diff compares it against incoming, not the
        // live items list.
        val oldItems = items.toList()
        diffScope.launch {
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldItems.size
                override fun getNewListSize(): Int = incoming.size
                // Identity is DeviceCardPrefsStore.stableKey, so a device with a new name or
                // status keeps its row and is treated as changed rather than removed and
                // reinserted.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    DeviceCardPrefsStore.stableKey(oldItems[oldItemPosition]) ==
                        DeviceCardPrefsStore.stableKey(incoming[newItemPosition])

                // Rows count as unchanged when hasSameListVisualContent holds, so differences that
                // affect nothing on screen cause no rebind.
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldItems[oldItemPosition].hasSameListVisualContent(incoming[newItemPosition])

                // Describes what changed so onBindViewHolder can update only those views.
                // Returning null makes RecyclerView do a full bind.
                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldItems[oldItemPosition]
                    val newItem = incoming[newItemPosition]
                    // Some differences cannot be handled by bindPartial, so the whole card is
                    // rebound.
                    if (oldItem.requiresFullCardBind(newItem)) return null
                    // Any difference in the online, transport or provisioning flags sets
                    // statusChanged. The battery flag compares the resolved primary figure rather
                    // than raw params, so a params change that leaves the shown figure the same
                    // sets nothing.
                    val payload = DevicePayload(
                        nameChanged = oldItem.name != newItem.name,
                        statusChanged = oldItem.online != newItem.online ||
                            oldItem.wifiOnline != newItem.wifiOnline ||
                            oldItem.wsOnline != newItem.wsOnline ||
                            oldItem.bleOnline != newItem.bleOnline ||
                            oldItem.wifiProvisioned != newItem.wifiProvisioned ||
                            oldItem.preferredTransport != newItem.preferredTransport ||
                            oldItem.isLocalBleOnly != newItem.isLocalBleOnly,
                        batteryPercentChanged = resolveCachedListPrimaryFigure(oldItem) !=
                            resolveCachedListPrimaryFigure(newItem),
                        freshnessChanged = oldItem.lastParamsUpdateMillis != newItem.lastParamsUpdateMillis
                    )
                    // An empty payload means no tracked field changed, so a full bind is requested
                    // instead.
                    return if (payload.isEmpty) null else payload
                }
            })

            // Commit only if this is still the newest submit request.
            withContext(Dispatchers.Main.immediate) {
                if (!submissionGeneration.isCurrent(generation)) return@withContext
                // Going from no devices to some uses a full refresh instead of a run of insert
                // animations.
                val wasEmpty = items.isEmpty()
                items.clear()
                items.addAll(incoming)
                if (wasEmpty && incoming.isNotEmpty()) {
                    PerformanceTrace.incrementCounter("device_list.adapter.notifyDataSetChanged")
                    notifyDataSetChanged()
                } else {
                    // DiffUtil positions are indexes into the device list; the header count at
                    // commit time is handed to the callback together with this adapter.
                    diffResult.dispatchUpdatesTo(HeaderOffsetListUpdateCallback(this@DeviceAdapter, headerCount()))
                }
                onCommitted?.invoke()
            }
        }
    }

    /**
     * Edit mode changes alpha, wobble animation and click behaviour on every row type, so all rows
     * are rebound.
     */
    fun setEditMode(enabled: Boolean) {
        if (editMode == enabled) return
        editMode = enabled
        PerformanceTrace.incrementCounter("device_list.adapter.notifyDataSetChanged")
        notifyDataSetChanged()
    }

    /**
     * LIST and card modes use different view types and layouts, so every row must be recreated.
     */
    fun setDisplayMode(mode: DeviceDisplayMode) {
        if (displayMode == mode) return
        displayMode = mode
        PerformanceTrace.incrementCounter("device_list.adapter.notifyDataSetChanged")
        notifyDataSetChanged()
    }

    /**
     * The edit-action row is always last. Example: one header and three devices give 4 rows, so
     * showing inserts at 4; hiding when there are 5 rows removes position 4.
     */
    fun setShowEditAction(show: Boolean) {
        if (showEditAction == show) return
        // Must be read before the flag flips, because itemCount depends on showEditAction.
        val countBefore = itemCount
        showEditAction = show
        if (show) {
            notifyItemInserted(countBefore)
        } else {
            notifyItemRemoved(countBefore - 1)
        }
    }

    /**
     * The incoming order is normalized first, so unknown keys are dropped and missing known keys
     * are appended. An order that normalizes to the current one triggers no refresh.
     */
    fun setStaticCardOrder(order: List<String>) {
        val normalized = normalizeStaticCardOrder(order)
        if (staticCardOrder == normalized) return
        staticCardOrder = normalized
        notifyStaticCardsChanged()
    }

    /**
     * Setting null hides the weather header, non-null shows it; either change shifts device
     * positions, hence the full refresh.
     */
    fun setWeatherCard(data: WeatherCardData?) {
        if (weatherCard == data) return
        weatherCard = data
        notifyStaticCardsChanged()
    }

    fun setDeviceStatsCard(data: DeviceStatsCardData?) {
        if (deviceStatsCard == data) return
        deviceStatsCard = data
        notifyStaticCardsChanged()
    }

    fun setHelpCenterCardVisible(visible: Boolean) {
        if (helpCenterCardVisible == visible) return
        helpCenterCardVisible = visible
        notifyStaticCardsChanged()
    }

    /**
     * Headers always occupy positions 0 until headerCount(); with no header cards this is never
     * true.
     */
    fun isStaticCardPosition(position: Int): Boolean =
        position in 0 until headerCount()

    /**
     * Example: with two headers and three devices, positions 2, 3 and 4 are device rows.
     */
    fun isDevicePosition(position: Int): Boolean {
        val offset = headerCount()
        return position in offset until (offset + items.size)
    }

    /**
     * Drag guard: moves are allowed only within one section, headers with headers or devices with
     * devices, and never into or out of the trailing edit-action row.
     */
    fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) return false
        // With the edit action shown, itemCount - 1 is that row.
        if (showEditAction && (fromPosition == itemCount - 1 || toPosition == itemCount - 1)) return false
        if (isStaticCardPosition(fromPosition) && isStaticCardPosition(toPosition)) return true
        if (isDevicePosition(fromPosition) && isDevicePosition(toPosition)) return true
        return false
    }

    /**
     * Applies a drag step already approved by canMoveItem; a cross-section pair matches neither
     * branch and is ignored.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        when {
            isStaticCardPosition(fromPosition) && isStaticCardPosition(toPosition) -> {
                moveStaticCard(fromPosition, toPosition)
            }
            isDevicePosition(fromPosition) && isDevicePosition(toPosition) -> {
                val fromIndex = adapterPositionToDeviceIndex(fromPosition)
                val toIndex = adapterPositionToDeviceIndex(toPosition)
                // Guards against positions that went stale during the drag. The list is reordered
                // before notifyItemMoved, so later binds read the moved device.
                if (fromIndex !in items.indices || toIndex !in items.indices) return
                val item = items.removeAt(fromIndex)
                items.add(toIndex, item)
                notifyItemMoved(fromPosition, toPosition)
            }
        }
    }

    fun currentItems(): List<Device> = items.toList()

    /**
     * Looks a device up by productKey and deviceKey. Example: two headers and a match at index 3
     * return 5; no match returns NO_POSITION.
     */
    fun adapterPositionOf(productKey: String, deviceKey: String): Int {
        val index = items.indexOfFirst {
            it.productKey == productKey && it.deviceKey == deviceKey
        }
        return if (index >= 0) headerCount() + index else RecyclerView.NO_POSITION
    }

    fun currentStaticCardOrder(): List<String> = staticCardOrder.toList()

    /**
     * Asks every device row to redraw its relative time text. The "freshness" payload is turned
     * into freshnessChanged in the payload bind, so only the battery and freshness views are
     * touched.
     */
    fun refreshFreshness() {
        val offset = headerCount()
        if (items.isEmpty()) return
        PerformanceTrace.incrementCounter("device_list.adapter.freshness.range_refresh")
        notifyItemRangeChanged(offset, items.size, "freshness")
    }

    /**
     * Order of checks matters: the edit-action test comes first, then headers, then device rows,
     * whose type depends on displayMode.
     */
    override fun getItemViewType(position: Int): Int = when {
        showEditAction && position == itemCount - 1 -> VIEW_TYPE_EDIT_ACTION
        // Header cards follow staticCardOrder, with absent cards skipped.
        position < headerCount() -> when (visibleStaticCardKeys()[position]) {
            STATIC_KEY_WEATHER -> VIEW_TYPE_WEATHER
            STATIC_KEY_DEVICE_STATS -> VIEW_TYPE_DEVICE_STATS
            else -> VIEW_TYPE_HELP_CENTER
        }
        // Both device view types bind through DeviceViewHolder; only the inflated layout differs.
        displayMode == DeviceDisplayMode.LIST -> VIEW_TYPE_DEVICE_LIST
        else -> VIEW_TYPE_DEVICE_CARD
    }

    /**
     * In LIST mode every row spans the full width; in card mode only the edit-action row does, and
     * headers and device cards take a single span.
     */
    fun isFullSpan(position: Int): Boolean =
        displayMode == DeviceDisplayMode.LIST || getItemViewType(position) == VIEW_TYPE_EDIT_ACTION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        PerformanceTrace.incrementCounter("device_list.adapter.create.viewType.$viewType")
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_WEATHER ->
                WeatherViewHolder(inflater.inflate(R.layout.item_weather_card, parent, false))
            VIEW_TYPE_DEVICE_STATS ->
                DeviceStatsViewHolder(inflater.inflate(R.layout.item_device_stats_card, parent, false))
            VIEW_TYPE_HELP_CENTER ->
                HelpCenterViewHolder(inflater.inflate(R.layout.item_help_center_card, parent, false))
            VIEW_TYPE_EDIT_ACTION ->
                EditActionViewHolder(inflater.inflate(R.layout.item_device_edit_action, parent, false))
            VIEW_TYPE_DEVICE_LIST ->
                DeviceViewHolder(inflater.inflate(R.layout.item_device_list, parent, false))
            else ->
                DeviceViewHolder(inflater.inflate(R.layout.item_device, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        PerformanceTrace.incrementCounter("device_list.adapter.bind.full")
        when (holder) {
            is WeatherViewHolder -> holder.bind(weatherCard)
            is DeviceStatsViewHolder -> holder.bind(deviceStatsCard)
            is HelpCenterViewHolder -> holder.bind()
            is EditActionViewHolder -> holder.bind()
            is DeviceViewHolder -> holder.bind(items[adapterPositionToDeviceIndex(position)])
        }
    }

    /**
     * Payload bind. Header and edit-action holders ignore payloads and rebind fully; device rows
     * merge all queued payloads before deciding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        when (holder) {
            is WeatherViewHolder -> holder.bind(weatherCard)
            is DeviceStatsViewHolder -> holder.bind(deviceStatsCard)
            is HelpCenterViewHolder -> holder.bind()
            is EditActionViewHolder -> holder.bind()
            is DeviceViewHolder -> {
                // Combines DevicePayload objects and the "freshness" marker from refreshFreshness
                // into one payload; other payload types add nothing.
                val merged = payloads
                    .fold(DevicePayload()) { acc, payload ->
                        when (payload) {
                            is DevicePayload -> acc.merge(payload)
                            "freshness" -> acc.merge(DevicePayload(freshnessChanged = true))
                            else -> acc
                        }
                    }
                // Only unknown payloads were queued, so a full bind is the safe fallback.
                if (merged.isEmpty) {
                    holder.bind(items[adapterPositionToDeviceIndex(position)])
                } else {
                    PerformanceTrace.incrementCounter("device_list.adapter.bind.partial")
                    holder.bindPartial(items[adapterPositionToDeviceIndex(position)], merged)
                }
            }
        }
    }

    /**
     * Headers plus devices plus one trailing edit-action row when it is shown.
     */
    override fun getItemCount(): Int {
        return headerCount() + items.size + if (showEditAction) 1 else 0
    }

    /**
     * No bounds check; callers pass only positions already known to be device rows.
     */
    private fun adapterPositionToDeviceIndex(position: Int): Int = position - headerCount()

    /**
     * Number of visible headers, 0 to 3. It counts the same conditions as visibleStaticCardKeys,
     * so the two agree on header positions.
     */
    internal fun headerCount(): Int {
        var count = 0
        if (weatherCard != null) count += 1
        if (deviceStatsCard != null) count += 1
        if (helpCenterCardVisible) count += 1
        return count
    }

    /**
     * Reorders visible headers and then rebuilds staticCardOrder with hidden cards appended after
     * them. Example: visible [weather, help], order [weather, stats, help], moving 0 to 1 gives
     * [help, weather, stats].
     */
    private fun moveStaticCard(fromPosition: Int, toPosition: Int) {
        val visible = visibleStaticCardKeys().toMutableList()
        if (fromPosition !in visible.indices || toPosition !in visible.indices) return
        val item = visible.removeAt(fromPosition)
        visible.add(toPosition, item)
        val visibleSet = visible.toSet()
        // Hidden cards keep their relative order but move to the end.
        val hiddenTail = staticCardOrder.filter { it !in visibleSet }
        staticCardOrder = normalizeStaticCardOrder(visible + hiddenTail)
        notifyStaticCardsChanged()
    }

    /**
     * Visible header keys in staticCardOrder order; index i is the card shown at adapter position
     * i.
     */
    private fun visibleStaticCardKeys(): List<String> {
        val visible = buildSet {
            if (weatherCard != null) add(STATIC_KEY_WEATHER)
            if (deviceStatsCard != null) add(STATIC_KEY_DEVICE_STATS)
            if (helpCenterCardVisible) add(STATIC_KEY_HELP_CENTER)
        }
        if (visible.isEmpty()) return emptyList()
        val ordered = staticCardOrder.filter { it in visible }
        // Any visible key missing from staticCardOrder is appended, so the list size always
        // matches headerCount().
        return ordered + visible.filterNot { it in ordered }
    }

    /**
     * Keeps only known keys, removes duplicates and appends missing known keys. Example: [help,
     * other, help] becomes [help, weather, device stats].
     */
    private fun normalizeStaticCardOrder(order: List<String>): List<String> {
        val known = DEFAULT_STATIC_CARD_ORDER
        val sanitized = order.filter { it in known }.distinct()
        return sanitized + known.filterNot { it in sanitized }
    }

    /**
     * Header changes can add, remove or reorder rows and shift every device position, so a full
     * refresh is used.
     */
    private fun notifyStaticCardsChanged() {
        PerformanceTrace.incrementCounter("device_list.adapter.notifyDataSetChanged")
        notifyDataSetChanged()
    }

    /**
     * Edit-mode wobble: an endless back-and-forth rotation about the view centre, 180 ms each way.
     * Outside edit mode any running animation is cleared and rotation reset, so recycled views
     * don't keep wobbling.
     */
    private fun applyEditAnimation(view: View, position: Int) {
        if (!editMode) {
            view.clearAnimation()
            view.rotation = 0f
            return
        }
        // Alternating direction by position makes neighbours swing opposite ways. Example:
        // position 2 swings from -1.3 to 1.3 degrees, position 3 from 1.3 to -1.3.
        val rotate = if (position % 2 == 0) -1.3f else 1.3f
        val anim = RotateAnimation(
            rotate,
            -rotate,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 180
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        view.startAnimation(anim)
    }

    /**
     * Binds one device row in either LIST or card layout; both layouts must contain every view id
     * looked up here.
     */
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivDeviceImage: ImageView = itemView.findViewById(R.id.ivDeviceImage)
        private val cardContent: View = itemView.findViewById(R.id.cardContent)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val ivWifiStatus: ImageView = itemView.findViewById(R.id.ivWifiStatus)
        private val ivBleStatus: ImageView = itemView.findViewById(R.id.ivBleStatus)
        private val tvBatteryValue: TextView = itemView.findViewById(R.id.tvBatteryValue)
        private val tvDataFreshness: TextView = itemView.findViewById(R.id.tvDataFreshness)
        private val viewBatteryTrack: FrameLayout = itemView.findViewById(R.id.viewBatteryTrack)
        private val viewBatteryFill: View = itemView.findViewById(R.id.viewBatteryFill)
        private val btnRemoveCard: View = itemView.findViewById(R.id.btnRemoveCard)

        /**
         * Full bind: sets every view from the device, including image, name, wobble, alpha,
         * transport icons, battery and click listeners.
         */
        fun bind(device: Device) {
            PerformanceTrace.incrementCounter(
                "device_list.adapter.card.refresh.${devicePerfKey(device)}"
            )
            ivDeviceImage.setImageResource(DeviceProductImageMapper.imageRes(device))
            tvName.text = device.name
            btnRemoveCard.isVisible = false
            // bindingAdapterPosition picks the wobble direction.
            applyEditAnimation(itemView, bindingAdapterPosition)
            applyCardAlpha(device)
            bindStatus(device)
            bindBattery(device)
            bindClicks(device)
        }

        /**
         * Partial bind driven by DevicePayload flags. Click listeners are always rebound so they
         * capture the newest Device.
         */
        fun bindPartial(device: Device, payload: DevicePayload) {
            PerformanceTrace.incrementCounter(
                "device_list.adapter.card.refresh.${devicePerfKey(device)}"
            )
            if (payload.nameChanged) tvName.text = device.name
            if (payload.statusChanged) {
                applyCardAlpha(device)
                bindStatus(device)
            }
            if (payload.batteryPercentChanged || payload.freshnessChanged) {
                bindBattery(device, payload)
            }
            // Listeners capture the device object, so they must be replaced even when no visible
            // field changed.
            bindClicks(device)
        }

        /**
         * Offline cards are dimmed to 0.5; online cards are slightly faded in edit mode.
         */
        private fun applyCardAlpha(device: Device) {
            val online = isWifiShownOnline(device) || isBleShownOnline(device)
            cardContent.alpha = when {
                !online -> 0.5f
                editMode -> 0.92f
                else -> 1f
            }
        }

        /**
         * The Wi-Fi icon is shown whenever the device is Wi-Fi provisioned, in its online or
         * offline form based on networkOnline. The BLE icon shows only while bleOnline is true.
         */
        private fun bindStatus(device: Device) {
            val wifiOnline = isWifiShownOnline(device)
            val bleOnline = isBleShownOnline(device)
            val hasWifi = device.wifiProvisioned
            bindStatusIcon(
                imageView = ivWifiStatus,
                visible = hasWifi,
                online = wifiOnline,
                onlineRes = R.drawable.ic_transport_wifi_online,
                offlineRes = R.drawable.ic_transport_wifi_offline,
                contentDescription = if (wifiOnline) {
                    itemView.context.getString(R.string.status_wifi_online)
                } else {
                    itemView.context.getString(R.string.status_wifi_offline)
                }
            )
            // Because visible and online are the same flag here, the BLE icon is only drawn in its
            // online form.
            bindStatusIcon(
                imageView = ivBleStatus,
                visible = bleOnline,
                online = bleOnline,
                onlineRes = R.drawable.ic_transport_ble_online,
                offlineRes = R.drawable.ic_transport_ble_offline,
                contentDescription = if (bleOnline) {
                    itemView.context.getString(R.string.status_ble_online)
                } else {
                    itemView.context.getString(R.string.status_ble_offline)
                }
            )
        }

        private fun isWifiShownOnline(device: Device): Boolean {
            return device.networkOnline
        }

        private fun isBleShownOnline(device: Device): Boolean {
            return device.bleOnline
        }

        /**
         * Hides the icon and skips the other updates when not visible, leaving the old drawable
         * and description in place.
         */
        private fun bindStatusIcon(
            imageView: ImageView,
            visible: Boolean,
            online: Boolean,
            onlineRes: Int,
            offlineRes: Int,
            contentDescription: String
        ) {
            imageView.isVisible = visible
            if (!visible) return
            imageView.setImageResource(if (online) onlineRes else offlineRes)
            imageView.contentDescription = contentDescription
        }

        /**
         * payload null means a full bind. In a partial bind, the freshness text updates for either
         * battery or freshness changes, but the bar and value text only when the battery figure
         * changed.
         */
        private fun bindBattery(device: Device, payload: DevicePayload? = null) {
            val ui = buildBatteryUi(itemView.context, device)
            // A freshness-only refresh leaves the bar untouched, avoiding layout work every time
            // the relative time updates.
            val shouldBindBatteryBar = payload == null || payload.batteryPercentChanged
            // A new battery figure can change the freshness colour, since the warning colour
            // depends on whether a value exists.
            if (payload == null || payload.freshnessChanged || payload.batteryPercentChanged) {
                tvDataFreshness.text = ui.freshness.text
                tvDataFreshness.setTextColor(ui.freshness.color)
            }
            if (shouldBindBatteryBar) {
                if (ui.displayText.isNotBlank()) {
                    tvBatteryValue.isVisible = true
                    tvBatteryValue.text = ui.displayText
                    bindBatteryBar(
                        percent = ui.percent,
                        stale = !ui.isFresh
                    )
                } else {
                    tvBatteryValue.isVisible = false
                    tvBatteryValue.text = ""
                    bindBatteryBar(
                        percent = null,
                        stale = true
                    )
                }
            }
            // Logs on every full bind, on any bind with no percent, and on battery changes;
            // freshness-only refreshes with a percent are not logged.
            val shouldLogBattery = payload == null ||
                ui.percent == null ||
                payload.batteryPercentChanged
            if (shouldLogBattery) {
                Log.d(
                    "DeviceCardBattery",
                    "bind id=${device.id} pk=${device.productKey.orEmpty()} dk=${device.deviceKey.orEmpty()} " +
                        "primary=${ui.displayText} progress=${ui.percent} fresh=${ui.isFresh} " +
                        "last=${device.lastParamsUpdateMillis} paramsKeys=${device.params.keys.sorted().joinToString(limit = 8, truncated = "...")}"
                )
            }
        }

        /**
         * Row tap passes the device and the cardContent view, falling back to itemView. Long press
         * is left unconsumed in edit mode.
         */
        private fun bindClicks(device: Device) {
            itemView.setOnClickListener {
                onItemClick?.invoke(
                    device,
                    itemView.findViewById(R.id.cardContent) ?: itemView
                )
            }
            itemView.setOnLongClickListener {
                // Returning false leaves the long press to other handlers, such as a drag helper.
                if (editMode) return@setOnLongClickListener false
                onItemLongClick?.invoke(device)
                true
            }
            btnRemoveCard.setOnClickListener { onRemoveClick?.invoke(device) }
            PressFeedbackHelper.bindView(itemView, false)
            PressFeedbackHelper.bindView(btnRemoveCard)
        }

        /**
         * Draws the bar: a null percent hides the fill and draws a zero width, and values are
         * clamped to 0..100.
         */
        private fun bindBatteryBar(percent: Int?, stale: Boolean) {
            val safePercent = (percent ?: 0).coerceIn(0, 100)
            viewBatteryTrack.alpha = 1f
            // The fill's visibility follows whether a percent exists; stale readings are drawn the
            // same way here.
            viewBatteryFill.alpha = if (percent == null) 0f else 1f
            applyBatteryFillColor(percent)
            // Before the first layout the track width is 0, so the fill width is set after layout
            // via post.
            if (viewBatteryTrack.width > 0) {
                applyBatteryFillWidth(safePercent)
            } else {
                viewBatteryTrack.post { applyBatteryFillWidth(safePercent) }
            }
        }

        /**
         * A null timestamp is never fresh. Example: an update 59 s ago is fresh, one 61 s ago is
         * not.
         */
        private fun isFresh(lastUpdateMillis: Long?): Boolean {
            return lastUpdateMillis != null && System.currentTimeMillis() - lastUpdateMillis <= BATTERY_STALE_MS
        }

        /**
         * A missing timestamp shows the double-dash string. The warning colour is used only when a
         * battery value is shown and the reading is stale.
         */
        private fun buildFreshnessText(
            context: Context,
            lastUpdateMillis: Long?,
            hasBatteryValue: Boolean,
            isFresh: Boolean
        ): FreshnessUi {
            if (lastUpdateMillis == null) {
                return FreshnessUi(
                    text = context.getString(R.string.common_double_dash),
                    color = 0xFF8A8A8A.toInt()
                )
            }
            val relative = formatRelativeFreshness(context, lastUpdateMillis)
            val color = if (hasBatteryValue && !isFresh) 0xFFFF9F24.toInt() else 0xFF8A8A8A.toInt()
            return FreshnessUi(text = relative, color = color)
        }

        /**
         * Picks the largest whole unit. Example: 125 s gives 2 minutes, 7,200 s gives 2 hours,
         * 90,000 s gives 1 day.
         */
        private fun formatRelativeFreshness(context: Context, lastUpdateMillis: Long): String {
            // Timestamps in the future clamp to 0 seconds instead of showing a negative time.
            val diffSeconds = ((System.currentTimeMillis() - lastUpdateMillis) / 1000L).coerceAtLeast(0L)
            return when {
                diffSeconds < 60L -> context.getString(R.string.dashboard_relative_seconds, diffSeconds.toInt())
                diffSeconds < 60L * 60L -> context.getString(R.string.dashboard_relative_minutes, (diffSeconds / 60L).toInt())
                diffSeconds < 24L * 60L * 60L -> context.getString(R.string.dashboard_relative_hours, (diffSeconds / 3600L).toInt())
                else -> context.getString(R.string.dashboard_relative_days, (diffSeconds / 86400L).toInt())
            }
        }

        /**
         * Gathers the battery figure, freshness flag and freshness text once, so bindBattery reads
         * a consistent snapshot.
         */
        private fun buildBatteryUi(context: Context, device: Device): BatteryUi {
            val primaryFigure = resolveCachedListPrimaryFigure(device)
            val isFresh = isFresh(device.lastParamsUpdateMillis)
            return BatteryUi(
                displayText = primaryFigure.displayText,
                percent = primaryFigure.percent,
                isFresh = isFresh,
                freshness = buildFreshnessText(
                    context = context,
                    lastUpdateMillis = device.lastParamsUpdateMillis,
                    hasBatteryValue = primaryFigure.displayText.isNotBlank(),
                    isFresh = isFresh
                )
            )
        }

        /**
         * Sizes the fill within the track's inner width. Any non-zero percent is at least as wide
         * as the track height or 14 dp, whichever is larger, so low values stay visible. Example:
         * 200 px inner width, 20 px height, density 2 means 10% is 20 px, raised to 28 px.
         */
        private fun applyBatteryFillWidth(safePercent: Int) {
            val trackWidth = viewBatteryTrack.width -
                viewBatteryTrack.paddingStart -
                viewBatteryTrack.paddingEnd
            if (trackWidth <= 0) return

            // 0% stays exactly 0 so an empty battery shows no fill.
            val minFillWidth = if (safePercent == 0) {
                0
            } else {
                viewBatteryTrack.height.coerceAtLeast(
                    (14 * itemView.resources.displayMetrics.density).roundToInt()
                )
            }
            val targetWidth = if (safePercent == 0) {
                0
            } else {
                (safePercent * trackWidth / 100f).roundToInt()
                    .coerceAtLeast(minFillWidth)
                    .coerceAtMost(trackWidth)
            }
            // Layout params are reassigned only when the width changes, avoiding needless relayout
            // requests.
            val layoutParams = viewBatteryFill.layoutParams
            if (layoutParams.width != targetWidth) {
                layoutParams.width = targetWidth
                viewBatteryFill.layoutParams = layoutParams
            }
        }

        /**
         * Reuses the fill's existing GradientDrawable when it has one, otherwise creates a
         * rectangle; the corner radius is 7 dp.
         */
        private fun applyBatteryFillColor(percent: Int?) {
            val drawable = viewBatteryFill.background as? GradientDrawable
                ?: GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                }
            drawable.cornerRadius = itemView.resources.displayMetrics.density * 7f
            drawable.setColor(resolveBatteryFillColor(percent))
            viewBatteryFill.background = drawable
        }

        /**
         * A null percent is treated as 100 and gets the normal fill colour; 0..5 gets the
         * low-battery colour.
         */
        private fun resolveBatteryFillColor(percent: Int?): Int {
            val context = itemView.context
            return when {
                (percent?.coerceIn(0, 100) ?: 100) <= 5 -> ContextCompat.getColor(context, R.color.colorBatteryLowSoft)
                else -> ContextCompat.getColor(context, R.color.colorBatteryFillEnd)
            }
        }
    }

    /**
     * Trailing row whose button calls onEditClick.
     */
    inner class EditActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val btnEditCard: TextView = itemView.findViewById(R.id.btnEditCard)

        fun bind() {
            btnEditCard.setOnClickListener { onEditClick?.invoke() }
            PressFeedbackHelper.bindView(btnEditCard, false)
        }
    }

    /**
     * Weather header; text comes from WeatherTextFormatter. Taps open the weather card only
     * outside edit mode.
     */
    inner class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvWeatherSummary: TextView = itemView.findViewById(R.id.tvWeatherSummary)
        private val tvWeatherTemp: TextView = itemView.findViewById(R.id.tvWeatherTemp)
        private val tvWeatherLocation: TextView = itemView.findViewById(R.id.tvWeatherLocation)
        private val btnRemoveWeatherCard: View = itemView.findViewById(R.id.btnRemoveWeatherCard)

        fun bind(data: WeatherCardData?) {
            // A null card draws nothing; headerCount() leaves out this row when weatherCard is
            // null, so that case does not normally arise.
            if (data == null) return
            val context = itemView.context
            tvWeatherSummary.text = WeatherTextFormatter.summary(context, data)
            tvWeatherTemp.text = WeatherTextFormatter.cardTemperature(context, data)
            tvWeatherLocation.text = WeatherTextFormatter.location(context, data)
            itemView.alpha = if (editMode) 0.92f else 1f
            btnRemoveWeatherCard.isVisible = false
            applyEditAnimation(itemView, bindingAdapterPosition)
            itemView.setOnClickListener { if (!editMode) onWeatherClick?.invoke() }
            btnRemoveWeatherCard.setOnClickListener { onWeatherRemoveClick?.invoke() }
            PressFeedbackHelper.bindView(itemView, false)
            PressFeedbackHelper.bindView(btnRemoveWeatherCard)
        }
    }

    /**
     * Device-stats header showing the card title; taps are ignored in edit mode and the remove
     * button stays hidden.
     */
    inner class DeviceStatsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvStatsTitle: TextView = itemView.findViewById(R.id.tvStatsTitle)
        private val btnRemoveDeviceStatsCard: View = itemView.findViewById(R.id.btnRemoveDeviceStatsCard)

        fun bind(data: DeviceStatsCardData?) {
            if (data == null) return
            tvStatsTitle.text = data.title
            itemView.alpha = if (editMode) 0.92f else 1f
            btnRemoveDeviceStatsCard.isVisible = false
            applyEditAnimation(itemView, bindingAdapterPosition)
            itemView.setOnClickListener { if (!editMode) onDeviceStatsClick?.invoke() }
            btnRemoveDeviceStatsCard.setOnClickListener { onDeviceStatsRemoveClick?.invoke() }
            PressFeedbackHelper.bindView(itemView, false)
            PressFeedbackHelper.bindView(btnRemoveDeviceStatsCard)
        }
    }

    /**
     * Help-center header with no data; it is shown only while helpCenterCardVisible is true, and
     * taps are ignored in edit mode.
     */
    inner class HelpCenterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val btnRemoveHelpCenterCard: View = itemView.findViewById(R.id.btnRemoveHelpCenterCard)

        fun bind() {
            itemView.alpha = if (editMode) 0.92f else 1f
            btnRemoveHelpCenterCard.isVisible = false
            applyEditAnimation(itemView, bindingAdapterPosition)
            itemView.setOnClickListener {
                if (!editMode) onHelpCenterClick?.invoke()
            }
            btnRemoveHelpCenterCard.setOnClickListener { onHelpCenterRemoveClick?.invoke() }
            PressFeedbackHelper.bindView(itemView, false)
            PressFeedbackHelper.bindView(btnRemoveHelpCenterCard)
        }
    }
}
