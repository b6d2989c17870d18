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
import kotlinx.coroutines.launch

class DeviceControlWidgetConfigActivity : BaseActivity() {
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
        // The result is set to cancelled first, so backing out or any early finish leaves the
        // widget unplaced; only finishConfiguration reports success.
        setResult(RESULT_CANCELED)

        // Without a widget id there is nothing to configure, so the screen closes with the
        // cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        statusView = findViewById(R.id.tvConfigStatus)
        listView = findViewById(R.id.listDevices)
        continueButton = findViewById(R.id.btnContinueWithoutBinding)
        progressView = findViewById(R.id.progressLoading)
        WidgetOemHintHelper.bind(this)

        // Continuing without a device binds the widget to a null identifier and still completes
        // setup.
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

        lifecycleScope.launch {
            val result = DeviceStatusWidgetDataBridge.loadAvailableDevices(this@DeviceControlWidgetConfigActivity)
            // The spinner is hidden before either branch, so both the list and the fallback state
            // replace it.
            progressView.visibility = View.GONE
            result.onSuccess { devices ->
                if (devices.isEmpty()) {
                    showFallbackState(R.string.widget_config_empty)
                } else {
                    showDevices(devices)
                }
            }
            // Only the "not_logged_in" failure message gets the sign-in hint; every other failure
            // shows the same text as an empty list.
            result.onFailure { throwable ->
                showFallbackState(
                    if (throwable.message == "not_logged_in") R.string.widget_config_not_signed_in
                    else R.string.widget_config_empty
                )
            }
        }
    }

    private fun showDevices(devices: List<DeviceStatusWidgetStore.WidgetDeviceSummary>) {
        statusView.text = getString(R.string.widget_select_device_subtitle)
        listView.visibility = View.VISIBLE
        continueButton.visibility = View.GONE
        listView.adapter = WidgetDeviceAdapter(this, devices)
        listView.setOnItemClickListener { _, _, position, _ ->
            val selected = devices.getOrNull(position) ?: return@setOnItemClickListener
            DeviceStatusWidgetStore.bindWidget(this, appWidgetId, selected.identifier)
            // The widget is rendered here and again in finishConfiguration; both calls run after
            // the binding is saved.
            DeviceControlWidgetRenderer.updateWidget(this, appWidgetId)
            finishConfiguration()
        }
    }

    private fun showFallbackState(messageResId: Int) {
        statusView.text = getString(messageResId)
        listView.visibility = View.GONE
        continueButton.visibility = View.VISIBLE
    }

    /**
     * The widget id must go back in the result intent with RESULT_OK, or the host treats setup as
     * cancelled.
     */
    private fun finishConfiguration() {
        DeviceControlWidgetRenderer.updateWidget(this, appWidgetId)
        val resultIntent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Counts and items come from the given list; the row layout is inflated here and reused
     * through convertView.
     */
    private class WidgetDeviceAdapter(
        context: DeviceControlWidgetConfigActivity,
        private val devices: List<DeviceStatusWidgetStore.WidgetDeviceSummary>
    ) : ArrayAdapter<DeviceStatusWidgetStore.WidgetDeviceSummary>(
        context,
        R.layout.item_widget_device_config_device,
        R.id.tvWidgetDeviceName,
        devices
    ) {
        private val inflater = LayoutInflater.from(context)

        override fun getCount(): Int = devices.size

        override fun getItem(position: Int): DeviceStatusWidgetStore.WidgetDeviceSummary = devices[position]

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: inflater.inflate(R.layout.item_widget_device_config_device, parent, false)
            val item = getItem(position)
            val modelName = BleAddDeviceCatalog.resolveModelName(
                productKey = item.productKey,
                productName = item.productName,
                deviceName = item.deviceName,
                fallback = context.getString(R.string.device_ble_unknown_model)
            )
            // Name fallback order: trimmed device name, then model name, then a generic
            // unknown-device label.
            val displayDeviceName = item.deviceName
                .trim()
                .ifBlank { modelName.ifBlank { context.getString(R.string.ble_add_device_unknown_device) } }
            row.findViewById<ImageView>(R.id.ivWidgetDeviceImage)
                .setImageResource(
                    BleAddDeviceCatalog.resolveImageRes(
                        productKey = item.productKey,
                        productName = item.productName,
                        deviceName = item.deviceName
                    )
                )
            row.findViewById<TextView>(R.id.tvWidgetDeviceName).text = displayDeviceName
            // The second line shows the model only when it adds something; if it is blank or
            // equals the shown name ignoring case, the device key appears instead. For example, a
            // device named "A5S" with model "a5s" shows its key.
            row.findViewById<TextView>(R.id.tvWidgetDeviceMeta).text = when {
                modelName.isNotBlank() && !modelName.equals(displayDeviceName, ignoreCase = true) ->
                    context.getString(R.string.widget_config_device_model, modelName)
                else -> context.getString(R.string.widget_config_device_identifier, item.deviceKey)
            }
            row.findViewById<TextView>(R.id.tvWidgetDeviceBindChip).text = context.getString(R.string.widget_config_bind_action)
            return row
        }
    }
}
