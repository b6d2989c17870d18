/*
 * Hosts the Compose OTA route for one device, reading optional product key, device key and name
 * from the launch intent. The SDK is ensured started before any content is set. Opening the OTA
 * panel for an item launches a new instance of this same activity with that item's keys, so
 * instances stack. A forward slide plays on open and a backward slide on every finish.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.applyBackwardSlideTransition
import com.example.a5s.ui.base.applyForwardSlideTransition
import com.example.a5s.ui.main.DeviceOtaRoute
import com.example.a5s.ui.theme._5STheme
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

/**
 * OTA 页：单页托管设备 OTA 相关 Compose 界面。
 */
class DeviceOtaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so the SDK has been through start-up before the route is
        // composed.
        QuecSdkInitializer.ensureStartedForLaunch(this)
        // productKey and deviceKey are null when their extras were omitted; deviceName falls back
        // to "".
        val productKey = intent.getStringExtra(EXTRA_PRODUCT_KEY)
        val deviceKey = intent.getStringExtra(EXTRA_DEVICE_KEY)
        val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty()
        setContent {
            _5STheme {
                DeviceOtaRoute(
                    productKey = productKey,
                    deviceKey = deviceKey,
                    deviceName = deviceName,
                    onBack = { finish() },
                    onOpenOtaPanel = { info: QuecOtaInfo ->
                        startActivity(
                            Companion.intent(
                                context = this,
                                productKey = info.productKey,
                                deviceKey = info.deviceKey,
                                deviceName = info.deviceName.orEmpty()
                            )
                        )
                        applyForwardSlideTransition()
                    }
                )
            }
        }
    }

    /**
     * Overriding finish makes every exit, including onBack, play the backward transition.
     */
    override fun finish() {
        super.finish()
        applyBackwardSlideTransition()
    }

    companion object {
        private const val EXTRA_PRODUCT_KEY = "extra_product_key"
        private const val EXTRA_DEVICE_KEY = "extra_device_key"
        private const val EXTRA_DEVICE_NAME = "extra_device_name"

        fun intent(
            context: Context,
            productKey: String? = null,
            deviceKey: String? = null,
            deviceName: String = ""
        ): Intent {
            return Intent(context, DeviceOtaActivity::class.java).apply {
                // Null or blank values are not put as extras, so the receiver sees null for the
                // keys and "" for the name rather than blank strings.
                if (!productKey.isNullOrBlank()) putExtra(EXTRA_PRODUCT_KEY, productKey)
                if (!deviceKey.isNullOrBlank()) putExtra(EXTRA_DEVICE_KEY, deviceKey)
                if (deviceName.isNotBlank()) putExtra(EXTRA_DEVICE_NAME, deviceName)
            }
        }
    }
}
