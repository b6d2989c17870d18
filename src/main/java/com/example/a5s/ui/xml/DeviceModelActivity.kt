/*
 * Shows a single device's panel, built from values passed as intent extras, and records timings
 * for entering, resuming and leaving it. onCreate starts the SDK, reads the extras with defaults
 * for missing ones, saves the intent through LastDevicePanelStore and composes DevicePanelRoute.
 * The back and rename callbacks set RESULT_OK; after a rename the result carries the device's keys
 * and new name. finish stamps when leaving began, and onStop turns that stamp into a leave
 * duration before dumping the screen's counters.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.activity.compose.setContent
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.applyBackwardSlideTransition
import com.example.a5s.ui.perf.PerformanceTrace
import com.example.a5s.ui.theme._5STheme

class DeviceModelActivity : BaseActivity() {

	/**
	 * elapsedRealtime at the start of onCreate; the fallback start point for the first-visible
	 * time.
	 */
	private var createStartedAtMillis = 0L

	private var resumeStartedAtMillis = 0L

	/**
	 * Set by the first finish call and cleared in onStop; zero means no leave is being timed.
	 */
	private var finishRequestedAtMillis = 0L

	/**
	 * Ensures the first-visible duration is logged once per activity instance.
	 */
	private var detailVisibleLogged = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Clears the detail counters first, so the summary logged in onStop covers only this
		// instance.
		PerformanceTrace.clearCounters("device_detail")
		PerformanceTrace.incrementCounter("device_detail.activity.onCreate")
			createStartedAtMillis = SystemClock.elapsedRealtime()
			// The SDK is started before the panel is composed.
			QuecSdkInitializer.ensureStartedForLaunch(this)
		val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty()
		val productKey = intent.getStringExtra(EXTRA_PRODUCT_KEY).orEmpty()
		val deviceKey = intent.getStringExtra(EXTRA_DEVICE_KEY).orEmpty()
		val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)
		val deviceModelJson = intent.getStringExtra(EXTRA_DEVICE_MODEL_JSON)
		val deviceParamsJson = intent.getStringExtra(EXTRA_DEVICE_PARAMS_JSON)
		val isOnline = intent.getBooleanExtra(EXTRA_DEVICE_ONLINE, false)
		val isWifiOnline = intent.getBooleanExtra(EXTRA_DEVICE_WIFI_ONLINE, false)
		val isWebSocketOnline = intent.getBooleanExtra(EXTRA_DEVICE_WS_ONLINE, false)
		val isBleOnline = intent.getBooleanExtra(EXTRA_DEVICE_BLE_ONLINE, false)
		// A missing or zero timestamp becomes null instead of epoch zero.
		val lastUpdateTimeMillis = intent.getLongExtra(EXTRA_LAST_UPDATE_MILLIS, 0L).takeIf { it > 0L }
		val connectionTypeFromHome = intent.getStringExtra(EXTRA_CONNECTION_TYPE)
		val isLocalBleOnly = intent.getBooleanExtra(EXTRA_IS_LOCAL_BLE_ONLY, false)
		val isCloudBacked = intent.getBooleanExtra(EXTRA_IS_CLOUD_BACKED, false)
		val wifiProvisioned = intent.getBooleanExtra(EXTRA_WIFI_PROVISIONED, false)
		val supportsWifiProvisioning = intent.getBooleanExtra(EXTRA_SUPPORTS_WIFI_PROVISIONING, false)
		// A missing or unrecognised transport name falls back to AUTO instead of throwing.
		val preferredTransport = intent.getStringExtra(EXTRA_PREFERRED_TRANSPORT)
			?.let { runCatching { PreferredTransport.valueOf(it) }.getOrNull() }
			?: PreferredTransport.AUTO
		val bleAddress = intent.getStringExtra(EXTRA_BLE_ADDRESS)
		val pairDeviceJson = intent.getStringExtra(EXTRA_PAIR_DEVICE_JSON)
		val initialDestination = parseInitialDestination(intent.getStringExtra(EXTRA_INITIAL_DESTINATION))
		LastDevicePanelStore.saveFromIntent(this, intent)
		// Captured by the callbacks below; it stays null until a rename happens.
		var deviceChangedResult: Intent? = null
		// Every back press sets RESULT_OK, and the rename intent is attached only after a rename.
		fun markDeviceChangedResult() {
			if (deviceChangedResult == null) {
				setResult(RESULT_OK)
			} else {
				setResult(RESULT_OK, deviceChangedResult)
			}
		}

		setContent {
			_5STheme(dynamicColor = false) {
				DevicePanelRoute(
					deviceName = deviceName,
					productKey = productKey,
					deviceKey = deviceKey,
					channelId = channelId,
					deviceModelJson = deviceModelJson,
					deviceParamsJson = deviceParamsJson,
					isOnline = isOnline,
					isWifiOnline = isWifiOnline,
					isWebSocketOnline = isWebSocketOnline,
					isBleOnline = isBleOnline,
					lastUpdateTimeMillis = lastUpdateTimeMillis,
					connectionTypeFromHome = connectionTypeFromHome,
					isLocalBleOnly = isLocalBleOnly,
					isCloudBacked = isCloudBacked,
					wifiProvisioned = wifiProvisioned,
					supportsWifiProvisioning = supportsWifiProvisioning,
					preferredTransport = preferredTransport,
					bleAddress = bleAddress,
					pairDeviceJson = pairDeviceJson,
					initialDestination = initialDestination,
					onBack = { markDeviceChangedResult() },
					onRename = { nextDeviceName ->
						deviceChangedResult = Intent()
							.putExtra(EXTRA_PRODUCT_KEY, productKey)
							.putExtra(EXTRA_DEVICE_KEY, deviceKey)
							.putExtra(EXTRA_CHANNEL_ID, channelId)
							.putExtra(EXTRA_DEVICE_NAME, nextDeviceName)
						markDeviceChangedResult()
					},
					onClose = ::finish,
				)
			}
		}
		// The posted block runs after the first layout pass has been queued. Timing starts from
		// the caller's navigation stamp when one was passed, else from onCreate.
		window.decorView.post {
			if (detailVisibleLogged) return@post
			detailVisibleLogged = true
			val navStartedAtMillis = intent.getLongExtra(EXTRA_PERF_NAV_STARTED_AT, 0L)
			PerformanceTrace.logDuration(
				"device_detail.enter",
				SystemClock.elapsedRealtime() - (navStartedAtMillis.takeIf { it > 0L }
					?: createStartedAtMillis),
				"first_visible",
			)
		}
	}

	override fun onResume() {
		super.onResume()
		PerformanceTrace.incrementCounter("device_detail.activity.onResume")
			resumeStartedAtMillis = SystemClock.elapsedRealtime()
			// Logged on every resume, including the first.
			window.decorView.post {
				PerformanceTrace.logDuration(
					"device_detail.resume_visible",
					SystemClock.elapsedRealtime() - resumeStartedAtMillis,
				)
			}
	}

	override fun onStop() {
		PerformanceTrace.incrementCounter("device_detail.activity.onStop")
		// A leave duration is logged only when finish started this stop; the stamp is then reset
		// so a later stop does not reuse it.
		if (finishRequestedAtMillis > 0L) {
			PerformanceTrace.logDuration(
				"device_detail.leave",
				SystemClock.elapsedRealtime() - finishRequestedAtMillis,
			)
			finishRequestedAtMillis = 0L
		}
		PerformanceTrace.log(
			"device_detail.summary",
			PerformanceTrace.dumpCounters("device_detail"),
		)
		super.onStop()
	}

	override fun finish() {
		// Keeps the earliest request when finish is called more than once.
		if (finishRequestedAtMillis == 0L) {
			finishRequestedAtMillis = SystemClock.elapsedRealtime()
		}
		super.finish()
		// The transition is applied after super.finish.
		applyBackwardSlideTransition()
	}

	companion object {
		const val EXTRA_DEVICE_NAME = "extra_device_name"
		const val EXTRA_PRODUCT_KEY = "extra_product_key"
		const val EXTRA_DEVICE_KEY = "extra_device_key"
		const val EXTRA_CHANNEL_ID = "extra_channel_id"
		const val EXTRA_DEVICE_MODEL_JSON = "extra_device_model_json"
		const val EXTRA_DEVICE_PARAMS_JSON = "extra_device_params_json"
		const val EXTRA_DEVICE_ONLINE = "extra_device_online"
		const val EXTRA_DEVICE_WIFI_ONLINE = "extra_device_wifi_online"
		const val EXTRA_DEVICE_WS_ONLINE = "extra_device_ws_online"
		const val EXTRA_DEVICE_BLE_ONLINE = "extra_device_ble_online"
		const val EXTRA_LAST_UPDATE_MILLIS = "extra_last_update_millis"
		const val EXTRA_CONNECTION_TYPE = "extra_connection_type"
		const val EXTRA_IS_LOCAL_BLE_ONLY = "extra_is_local_ble_only"
		const val EXTRA_IS_CLOUD_BACKED = "extra_is_cloud_backed"
		const val EXTRA_WIFI_PROVISIONED = "extra_wifi_provisioned"
		const val EXTRA_SUPPORTS_WIFI_PROVISIONING = "extra_supports_wifi_provisioning"
		const val EXTRA_PREFERRED_TRANSPORT = "extra_preferred_transport"
		const val EXTRA_BLE_ADDRESS = "extra_ble_address"
		const val EXTRA_PAIR_DEVICE_JSON = "extra_pair_device_json"
		const val EXTRA_INITIAL_DESTINATION = "extra_initial_destination"
		const val EXTRA_PERF_NAV_STARTED_AT = "extra_perf_nav_started_at"
		const val INITIAL_DESTINATION_SHARE = "share"
	}
}
