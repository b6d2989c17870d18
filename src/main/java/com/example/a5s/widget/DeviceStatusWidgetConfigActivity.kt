/*
 * Configures a newly placed status widget. It reads the widget id and first reports cancellation,
 * so leaving early drops the widget. It then loads devices in a coroutine through
 * DeviceStatusWidgetDataBridge and shows either a device list or a message with a
 * continue-without-binding button. Picking a device binds its identifier in
 * DeviceStatusWidgetStore, and continuing binds null. Both paths redraw through
 * DeviceStatusWidgetRenderer and return RESULT_OK with the widget id. The nested adapter builds
 * each row's image, name and meta line from catalog lookups.
 */
package com.example.a5s.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.xml.BleAddDeviceCatalog
import com.example.a5s.widget.DeviceStatusWidgetStore.WidgetDeviceSummary
import kotlinx.coroutines.launch

class DeviceStatusWidgetConfigActivity : BaseActivity() {
    /**
     * Stays INVALID until onCreate reads the launch extra; every bind, render and result call uses
     * this value.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var statusView: TextView
    private lateinit var listView: ListView
    private lateinit var continueButton: View
    private lateinit var progressView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_device_config)
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // Under the app widget configuration contract, a canceled result tells the host to drop
        // the widget. That result therefore stands until a choice replaces it with RESULT_OK.
        setResult(RESULT_CANCELED)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishing here, before the views are looked up, leaves the lateinit fields unset, so
            // loadDevices must not be reached.
            finish()
            return
        }

        statusView = findViewById(R.id.tvConfigStatus)
        listView = findViewById(R.id.listDevices)
        continueButton = findViewById(R.id.btnContinueWithoutBinding)
        progressView = findViewById(R.id.progressLoading)
        WidgetOemHintHelper.bind(this)

        continueButton.setOnClickListener {
            DeviceStatusWidgetStore.bindWidget(this, appWidgetId, null)
            finishConfiguration()
        }

        loadDevices()
    }

    private fun loadDevices() {
        progressView.visibility = View.VISIBLE
        listView.visibility = View.GONE
        continueButton.visibility = View.GONE
        statusView.text = getString(R.string.widget_config_loading)

        // lifecycleScope cancels this coroutine when the activity is destroyed, so views are
        // touched only while it exists.
        lifecycleScope.launch {
            val result = DeviceStatusWidgetDataBridge.loadAvailableDevices(this@DeviceStatusWidgetConfigActivity)
            progressView.visibility = View.GONE
            result.onSuccess { devices ->
                if (devices.isEmpty()) {
                    showFallbackState(R.string.widget_config_empty)
                    return@launch
                }
                showDevices(devices)
            }.onFailure { error ->
                val messageRes = if (error.message == "not_logged_in") {
                    R.string.widget_config_not_signed_in
                } else {
                    R.string.widget_config_empty
                }
                showFallbackState(messageRes)
            }
        }
    }

    private fun showDevices(devices: List<WidgetDeviceSummary>) {
        statusView.text = getString(R.string.widget_select_device_subtitle)
        listView.visibility = View.VISIBLE
        continueButton.visibility = View.GONE
        listView.adapter = WidgetDeviceAdapter(this, devices)
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = devices.getOrNull(position) ?: return@setOnItemClickListener
            DeviceStatusWidgetStore.bindWidget(this, appWidgetId, item.identifier)
            DeviceStatusWidgetRenderer.updateWidget(this, appWidgetId)
            finishConfiguration()
        }
    }

    private fun showFallbackState(messageRes: Int) {
        statusView.text = getString(messageRes)
        listView.visibility = View.GONE
        continueButton.visibility = View.VISIBLE
    }

    /**
     * Redraws with the stored binding before returning the id, so the host receives an already
     * drawn widget.
     */
    private fun finishConfiguration() {
        DeviceStatusWidgetRenderer.updateWidget(this, appWidgetId)
        setResult(
            RESULT_OK,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        )
        finish()
    }

    /**
     * The list goes to ArrayAdapter too, but getCount and getItem are overridden to read this
     * class's own copy.
     */
    private class WidgetDeviceAdapter(
        context: DeviceStatusWidgetConfigActivity,
        private val devices: List<WidgetDeviceSummary>
    ) : ArrayAdapter<WidgetDeviceSummary>(
        context,
        R.layout.item_widget_device_config_device,
        R.id.tvWidgetDeviceName,
        devices
    ) {
        private val inflater = LayoutInflater.from(context)

        override fun getCount(): Int = devices.size

        override fun getItem(position: Int): WidgetDeviceSummary = devices[position]

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused, and every view in the row is reset below, so no old text
            // or image remains.
            val view = convertView ?: inflater.inflate(
                R.layout.item_widget_device_config_device,
                parent,
                false
            )
            val item = getItem(position)
            val modelName = modelName(item)
            val deviceName = displayName(item, modelName)
            val imageView = view.findViewById<ImageView>(R.id.ivWidgetDeviceImage)
            imageView.setImageResource(BleAddDeviceCatalog.resolveImageRes(item.productKey, item.productName, item.deviceName))
            view.findViewById<TextView>(R.id.tvWidgetDeviceName).text = deviceName
            view.findViewById<TextView>(R.id.tvWidgetDeviceMeta).text =
                if (modelName.isNotBlank() && !modelName.equals(deviceName, ignoreCase = true)) {
                    context.getString(R.string.widget_config_device_model, modelName)
                } else {
                    context.getString(R.string.widget_config_device_identifier, item.deviceKey)
                }
            view.findViewById<TextView>(R.id.tvWidgetDeviceBindChip).text =
                context.getString(R.string.widget_config_bind_action)
            return view
        }

        private fun modelName(item: WidgetDeviceSummary): String {
            return BleAddDeviceCatalog.resolveModelName(
                item.productKey,
                item.productName,
                item.deviceName,
                context.getString(R.string.device_ble_unknown_model)
            )
        }

        /**
         * Uses the trimmed device name unless it is blank, in which case it uses the model or else
         * a generic label. If the name matches the model ignoring case, the model's own casing is
         * returned. For example, "x1" with model "X1" gives "X1".
         */
        private fun displayName(item: WidgetDeviceSummary, modelName: String): String {
            val deviceName = item.deviceName.trim()
            return when {
                deviceName.isBlank() -> modelName.ifBlank {
                    context.getString(R.string.ble_add_device_unknown_device)
                }
                deviceName.equals(modelName, ignoreCase = true) -> modelName
                else -> deviceName
            }
        }
    }
}
