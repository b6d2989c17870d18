package com.example.a5s.adddevice

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.a5s.R
import com.example.a5s.iot.Region
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.stubs.StandIns
import com.example.a5s.ui.xml.AddDeviceActivity
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.BleAddDeviceActivity
import com.example.a5s.ui.xml.DeviceShareScanActivity
import com.example.a5s.ui.xml.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Adding devices by serial number and share code, and the scan's Bluetooth-off message, against the cloud stand-in. */
@RunWith(AndroidJUnit4::class)
class AddDeviceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val cloud get() = StandIns.cloud

    @Before fun signIn() {
        StandIns.start()
        if (cloud.device(PK, SN_DK) == null) {
            cloud.addAccount(EMAIL, PWD)
            cloud.addAccount(OWNER, PWD)
            cloud.addDevice(PK, SN_DK, SN)
            cloud.addDevice(PK, SHARED_DK, "SN-T11-SHARED")
            cloud.bind(OWNER, PK, SHARED_DK)
        }
        // What LoginActivity does: keep the typed domain secret, start the SDK for the region, sign in, save the session.
        val region = Region.NA
        val prefs = AuthPresetStore.prefs(app)
        AuthPresetStore.saveDomainSecret(prefs, region, "t-domain-secret")
        QuecSdkInitializer.ensureStarted(app, region, AuthPresetStore.userDomainOverride(region), AuthPresetStore.effectiveSecret(prefs, region))
        val auth = QuecAuthRepository()
        await { auth.loginByEmail(EMAIL, PWD) }.getOrThrow()
        SessionStore.save(app, region, Token(auth.getTokenOrNull()!!), false)
    }

    @Test fun bindsBySerialNumber() {
        val activity = Robolectric.buildActivity(AddDeviceActivity::class.java, AddDeviceActivity.intent(app, PK, SN)).setup().get()
        activity.findViewById<EditText>(R.id.etDeviceName).setText("Garage")
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(SN_DK, shadowOf(activity).resultIntent.getStringExtra("extra_result_device_key"))
        assertTrue(myDeviceKeys().contains(SN_DK))
    }

    @Test fun emptyOrWrongSerialNumberGetsTheMessage() {
        val empty = Robolectric.buildActivity(AddDeviceActivity::class.java, AddDeviceActivity.intent(app, PK, "")).setup().get()
        empty.findViewById<EditText>(R.id.etDeviceName).setText("Garage")
        assertFalse(empty.findViewById<View>(R.id.btnConfirm).isEnabled)
        empty.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(app.getString(R.string.add_device_incomplete), empty.findViewById<TextView>(R.id.tvError).text.toString())

        val wrong = Robolectric.buildActivity(AddDeviceActivity::class.java, AddDeviceActivity.intent(app, PK, "SN-NOBODY")).setup().get()
        wrong.findViewById<EditText>(R.id.etDeviceName).setText("Garage")
        wrong.findViewById<View>(R.id.btnConfirm).performClick()
        val error = wrong.findViewById<TextView>(R.id.tvError)
        until { error.text.isNotBlank() }
        assertTrue(error.text.toString(), error.text.contains("device not found"))
        assertFalse(wrong.isFinishing)
    }

    @Test fun acceptingAShareCodeAddsTheDevice() {
        val code = cloud.share(OWNER, PK, SHARED_DK)
        val activity = startBleAddDevice(bluetoothOn = false)
        activity.findViewById<View>(R.id.btnScanShare).performClick()
        val scan = startedFor(activity, DeviceShareScanActivity::class.java)
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("share_code", "https://share.example/s?shareCode=$code"))
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(myDeviceKeys().contains(SHARED_DK))
    }

    @Test fun bluetoothOffShowsItsMessage() {
        val activity = startBleAddDevice(bluetoothOn = false)
        val enable = startedFor(activity, null, "android.bluetooth.adapter.action.REQUEST_ENABLE")
        shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(app.getString(R.string.ble_add_device_bluetooth_disabled), activity.findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    private fun startBleAddDevice(bluetoothOn: Boolean): Activity {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(bluetoothOn)
        return Robolectric.buildActivity(BleAddDeviceActivity::class.java).setup().get().also { idle() }
    }

    private fun startedFor(activity: Activity, target: Class<*>?, action: String? = null): Intent {
        while (true) {
            val next = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("not started: ${target ?: action}")
            if (next.intent.component?.className == target?.name || next.intent.action == action && action != null) return next.intent
        }
    }

    private fun myDeviceKeys(): List<String> = await { QuecDeviceRepository().getDeviceList() }.getOrThrow().map { it.deviceKey }

    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        while (!done() && System.currentTimeMillis() < end) idle()
        assertTrue("timed out", done())
    }

    private fun <T> await(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        until { job.isCompleted }
        return runBlocking { job.await() }
    }

    companion object {
        const val EMAIL = "t11-adder@example.com"
        const val OWNER = "t11-owner@example.com"
        const val PWD = "Secret-111"
        const val PK = "p11xEr"
        const val SN = "SN-T11-BIND"
        const val SN_DK = "T11BIND001"
        const val SHARED_DK = "T11SHARE01"
    }
}
