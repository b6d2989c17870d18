/*
 * Drives the add-device screens with Robolectric against StandIns.cloud while the SDK runs on its
 * real threads. @Before seeds the accounts and devices once and signs in; each test builds
 * activities, acts on their views and waits through until and await, which keep the main looper
 * idling in real time. startedFor takes the intents a screen started, so the next screen is built
 * from them and results go back through receiveResult. The cloud, the SDK and the Bluetooth
 * adapter outlive each test in this JVM, so tests use their own device keys and @After unbinds
 * BLE-only stations and closes channels.
 */
package com.example.a5s.adddevice

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.a5s.R
import com.example.a5s.SignedInApp
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecProvisioningService
import com.example.a5s.stubs.StandIns
import com.example.a5s.stubs.ble.BleStation
import com.example.a5s.ui.xml.AddDeviceActivity
import com.example.a5s.ui.xml.BleAddDeviceActivity
import com.example.a5s.ui.xml.DeviceListActivity
import com.example.a5s.ui.xml.DeviceModelActivity
import com.example.a5s.ui.xml.DeviceShareScanActivity
import com.example.a5s.ui.xml.WifiProvisionActivity
import com.example.a5s.ui.xml.WifiProvisionViewModel
import com.galrenex.app.blesdk.bleservice.MultiConnectionBleServiceImpl
import com.galrenex.app.device.iot.IotChannelController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Adding devices against the cloud stand-in: by serial number and share code, the scan's Bluetooth-off
 * message, and over BLE with simulated power stations (scan, pairing, Wi-Fi provisioning from the home and back).
 */
@RunWith(AndroidJUnit4::class)
class AddDeviceTest {
    /**
     * The test's application context, used for every intent, permission grant and system service
     * shadow below.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use reads StandIns.cloud as it stands after StandIns.start() in signIn.
     */
    private val cloud get() = StandIns.cloud
    /**
     * An empty rule: activities are built with Robolectric, and the rule only finds Compose nodes
     * and waits on them.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun signIn() {
        StandIns.start()
        // Seeds only while the serial-number device is absent, so a cloud that already holds the
        // data is not seeded twice.
        if (cloud.device(PK, SN_DK) == null) {
            cloud.addAccount(EMAIL, PWD)
            cloud.addAccount(OWNER, PWD)
            cloud.addDevice(PK, SN_DK, SN)
            cloud.addDevice(PK, SHARED_DK, "SN-T11-SHARED")
            // OWNER holds SHARED_DK so that acceptingAShareCodeAddsTheDevice can share it from
            // that account.
            cloud.bind(OWNER, PK, SHARED_DK)
        }
        // Every test runs as EMAIL, with up to 8 s for the login.
        SignedInApp.signIn(app, EMAIL, PWD, 8_000)
    }

    /**
     * A BLE-only station bound here is gone once its test ends; left bound, or with its channel open, the
     * next screens would keep looking for it over BLE, and that search takes the phone's one scan from the add screens.
     */
    @After fun unbindBleOnlyStations() {
        // getOrThrow makes a failed unbind fail the teardown instead of leaving the station bound.
        myDevices().filter { it.productKey == BLE_PK }.forEach { await { QuecDeviceRepository().unbindDevice(BLE_PK, it.deviceKey) }.getOrThrow() }
        IotChannelController.getInstance().closeChannelAll()
    }

    @Test fun bindsBySerialNumber() {
        // setup() takes the screen through create, start and resume with PK and SN already filled
        // in.
        val activity = Robolectric.buildActivity(AddDeviceActivity::class.java, AddDeviceActivity.intent(app, PK, SN)).setup().get()
        activity.findViewById<EditText>(R.id.etDeviceName).setText("Garage")
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        // The screen finishes itself once the bind succeeds; until allows 8 s for that.
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The bound device key comes back under this extra to whoever started the screen.
        assertEquals(SN_DK, shadowOf(activity).resultIntent.getStringExtra("extra_result_device_key"))
        // Checked against the cloud list as well, so the bind is proven beyond the screen.
        assertTrue(myDeviceKeys().contains(SN_DK))
    }

    @Test fun emptyOrWrongSerialNumberGetsTheMessage() {
        val empty = Robolectric.buildActivity(AddDeviceActivity::class.java, AddDeviceActivity.intent(app, PK, "")).setup().get()
        empty.findViewById<EditText>(R.id.etDeviceName).setText("Garage")
        // An empty serial number leaves confirm disabled.
        assertFalse(empty.findViewById<View>(R.id.btnConfirm).isEnabled)
        // performClick calls the click listener even on a disabled view, so this checks that the
        // screen itself refuses empty input.
        empty.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(app.getString(R.string.add_device_incomplete), empty.findViewById<TextView>(R.id.tvError).text.toString())

        val wrong = Robolectric.buildActivity(AddDeviceActivity::class.java, AddDeviceActivity.intent(app, PK, "SN-NOBODY")).setup().get()
        wrong.findViewById<EditText>(R.id.etDeviceName).setText("Garage")
        wrong.findViewById<View>(R.id.btnConfirm).performClick()
        val error = wrong.findViewById<TextView>(R.id.tvError)
        // The error text arrives after the cloud call, so it is awaited, not read at once.
        until { error.text.isNotBlank() }
        assertTrue(error.text.toString(), error.text.contains("device not found"))
        // After a failed lookup the screen stays open so the number can be corrected.
        assertFalse(wrong.isFinishing)
    }

    @Test fun acceptingAShareCodeAddsTheDevice() {
        // The code is made from the owner's account, which holds the device.
        val code = cloud.share(OWNER, PK, SHARED_DK)
        // Bluetooth is off because sharing goes through the code scan, not BLE.
        val activity = startBleAddDevice(bluetoothOn = false)
        activity.findViewById<View>(R.id.btnScanShare).performClick()
        // Consumes started intents until the scan screen's, which receiveResult then answers.
        val scan = startedFor(activity, DeviceShareScanActivity::class.java)
        // Returns a scanned link whose shareCode query parameter carries the code, as the scan
        // screen would.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("share_code", "https://share.example/s?shareCode=$code"))
        // Lets the screen handle the result and show its confirm dialog.
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(myDeviceKeys().contains(SHARED_DK))
    }

    @Test fun bluetoothOffShowsItsMessage() {
        val activity = startBleAddDevice(bluetoothOn = false)
        // With Bluetooth off the screen asks Android to turn it on; the request is found by its
        // action, as it names no class.
        val enable = startedFor(activity, null, "android.bluetooth.adapter.action.REQUEST_ENABLE")
        // Declining that request is what puts the message on screen.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(app.getString(R.string.ble_add_device_bluetooth_disabled), activity.findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test fun scanFindsTheStation() {
        // powerOn() returns the station itself, so it is built and switched on in one expression.
        val station = BleStation(cloud, "C0:11:00:00:00:01", BLE_PK, "B1E000000001", 4, true).powerOn()
        val row = stationRow(startBleAddDevice(bluetoothOn = true), station)
        // The row's bond label must read as connectable.
        assertEquals(app.getString(R.string.device_ble_bond_connectable), row.findViewById<TextView>(R.id.tvBond).text.toString())
    }

    @Test fun pairingBindsTheStation() {
        val station = BleStation(cloud, "C0:11:00:00:00:02", BLE_PK, "B1E000000002", 4, true).powerOn()
        val activity = startBleAddDevice(bluetoothOn = true)
        stationRow(activity, station).performClick()
        // Pairing gets up to 30 s, far more than the default 8 s.
        until(30_000) { shadowOf(activity).resultCode == Activity.RESULT_OK }
        assertEquals(station.deviceKey, shadowOf(activity).resultIntent.getStringExtra(BleAddDeviceActivity.EXTRA_RESULT_DEVICE_KEY))
        assertTrue(myDeviceKeys().contains(station.deviceKey))
        // The bind alone does not put the station online in the cloud.
        assertFalse(cloud.device(BLE_PK, station.deviceKey).isOnline)
    }

    @Config(qualifiers = "w411dp-h2400dp")
    @Test fun bleOnlyStationIsReadAndSwitchedOverBle() {
        val station = BleStation(cloud, "C0:11:00:00:00:04", BLE_PK, "B1E000000004", 4, true).powerOn()
        val device = cloud.device(BLE_PK, station.deviceKey)
        // The 120 and 480 set here are asserted below as DC output 120W and AC in 480w.
        device.setLoads(0, 120, 1800, 480)
        // The 11.6 written here is asserted below as the start voltage 11.6V.
        device.write(mapOf("discharge_start_voltage_iaos" to 11.6, "dc_switch_hm" to true))
        val adder = startBleAddDevice(bluetoothOn = true)
        stationRow(adder, station).performClick()
        until(30_000) { shadowOf(adder).resultCode == Activity.RESULT_OK }
        device.run(720) // the battery moves while the cloud holds the station offline
        // With the cloud holding it offline, the panel's reads below can only come over BLE.
        assertFalse(device.isOnline)
        // The home lists it; its card opens the panel, which reads and writes over BLE.
        val homeController = Robolectric.buildActivity(DeviceListActivity::class.java).setup()
        val home = homeController.get()
        val list = home.findViewById<RecyclerView>(R.id.rvDevices)
        // Cards are matched by a name ending in the key's last four characters, among rows laid
        // out now.
        fun card() = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView?>(R.id.tvName)?.text?.endsWith(station.deviceKey.takeLast(4)) == true }
        until(15_000) { card() != null }
        card()!!.performClick()
        // Built from the intent the home started, so the panel opens exactly as the card asked.
        val panel = Robolectric.buildActivity(DeviceModelActivity::class.java, startedFor(home, DeviceModelActivity::class.java)).setup()
        // The panel must show the battery value the station holds now, after run(720) changed it.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("${device.get("battery_percentage")}%")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("${app.getString(R.string.device_settings_connection_ble_direct)} · ", substring = true)).assertExists() // not "Wi-Fi connected"
        // Read over BLE, not left at what changed since: the grid input and the start voltage.
        compose.onNode(hasText("AC in") and hasText("480w")).assertExists()
        // And what it reports, though unchanged since: the battery voltage, alone and in the battery pack, and the DC output.
        val voltage = device.get("host_packet_voltage").toString()
        // The voltage may come in a later report than the first values, so it gets its own wait.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Battery voltage") and hasText("${voltage}V")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("DC output power") and hasText("120W")).assertExists()
        // Scrolls down so the start-voltage row is composed before it is asserted.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Start voltage"))
        compose.onNode(hasText("Start voltage") and hasText("11.6V")).assertExists()
        compose.onNode(hasText("Battery pack") and hasText(voltage, substring = true)).assertExists()
        // Back to the top so the AC out toggle is composed and can be clicked.
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        compose.onNode(isToggleable() and hasAnySibling(hasText("AC out", substring = true))).performClick()
        // Waits for the switch to reach the station itself, not only the UI.
        compose.waitUntil(30_000) { device.get("ac_switch_hm") == true }
        device.run(720) // and its report shows
        // The value after the second run(720) must show, so the panel keeps reading reports.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("${device.get("battery_percentage")}%")).fetchSemanticsNodes().isNotEmpty() }
        // The switch went through while the cloud still held the station offline.
        assertFalse(device.isOnline)
        // Both screens are destroyed so their BLE searches end before the next test scans.
        panel.pause().stop().destroy()
        homeController.pause().stop().destroy()
    }

    @Test @Config(qualifiers = "w411dp-h2400dp") // tall enough that the home lays out every card
    fun newWifiStationIsProvisionedAndShowsOnTheHome() {
        // A factory-fresh Wi-Fi station: bound to nobody, never online.
        val station = BleStation(cloud, "C0:11:00:00:00:03", WIFI_PK, "F1F100000003", 5, false).powerOn()
        // The station accepts only this password for Home-2G; wrongWifiPasswordShowsItsMessage
        // relies on that.
        station.networks["Home-2G"] = "wifi-secret"
        val homeController = Robolectric.buildActivity(DeviceListActivity::class.java).setup()
        val home = homeController.get()
        // Lets the home finish its first load before the add button is pressed.
        idle()
        home.findViewById<View>(R.id.btnAddDevice).performClick()
        // Kept so the add screen's result can be handed back to the home at the end.
        val addIntent = startedFor(home, BleAddDeviceActivity::class.java)
        // Built fresh, since Robolectric does not launch started activities by itself.
        val adder = bleAddDevice(bluetoothOn = true)
        stationRow(adder.get(), station).performClick()
        // Tapping a Wi-Fi station opens provisioning instead of binding at once.
        val wifiIntent = startedFor(adder.get(), WifiProvisionActivity::class.java)
        // Paused and stopped as it would be behind the provisioning screen.
        adder.pause().stop()
        val screen = provisioning(wifiIntent, "wifi-secret")
        // Provisioning gets up to 40 s to finish the screen.
        until(40_000) { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val bound = myDevices().first { it.deviceKey == station.deviceKey }
        // Online in the cloud, unlike the BLE-only stations after pairing.
        assertTrue(cloud.device(WIFI_PK, station.deviceKey).isOnline)
        // The screen's view model keeps the password that was used under the network name.
        assertEquals("wifi-secret", ViewModelProvider(screen as ComponentActivity)[WifiProvisionViewModel::class.java].cachedWifi("Home-2G").password)
        // Each screen hands its result back: provisioning to the add screen, the add screen to the home.
        shadowOf(adder.get()).receiveResult(wifiIntent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // Restarting brings the add screen back to the front, where it acts on the result and
        // finishes.
        adder.restart()
        idle()
        assertTrue(adder.get().isFinishing)
        shadowOf(home).receiveResult(addIntent, shadowOf(adder.get()).resultCode, shadowOf(adder.get()).resultIntent)
        // The home must show the new card under the name the cloud gave the device.
        until { names(home).contains(bound.deviceName) }
        homeController.pause().stop().destroy()
    }

    @Test fun wrongWifiPasswordShowsItsMessage() {
        // Another Wi-Fi station that nobody has bound.
        val station = BleStation(cloud, "C0:11:00:00:00:04", WIFI_PK, "F1F100000004", 5, false).powerOn()
        station.networks["Home-2G"] = "wifi-secret"
        // Only the phone is set up; the add screen is skipped.
        phone(bluetoothOn = true)
        // Opened as the add screen opens it for a scanned station (the test above goes through that scan).
        val screen = provisioning(WifiProvisionActivity.intent(app, WIFI_PK, station.deviceKey, station.mac, station.name), "not-the-secret")
        val message = screen.findViewById<TextView>(R.id.tvStatus)
        // The message is the generic failure text with the failed error filled in; startsWith
        // allows text after it.
        until(40_000) { message.text.startsWith(app.getString(R.string.wifi_provision_failure_other, app.getString(R.string.wifi_provision_error_failed))) }
        // The same text must also appear in the dialog.
        assertEquals(message.text.toString(), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDialogMessage).text.toString())
        assertFalse(screen.isFinishing)
        // A failed provisioning must bind nothing.
        assertFalse(myDevices().any { it.deviceKey == station.deviceKey })
    }

    /**
     * Opens the provisioning screen with [intent], with the phone on Home-2G; once that screen's own scan
     * has found the station, sends [password]. Returns the screen.
     */
    private fun provisioning(intent: Intent, password: String): Activity {
        // Granted before the screen is created, so its Wi-Fi reads are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES)
        val screen = Robolectric.buildActivity(WifiProvisionActivity::class.java, intent).setup().get()
        // The view model may hold an earlier test's application (lifecycle's factory outlives a test).
        val vm = ViewModelProvider(screen as ComponentActivity)[WifiProvisionViewModel::class.java]
        // Sets Home-2G as the current network in both WifiManagers; setOf drops the duplicate when
        // both are the same application.
        for (context in setOf(app, vm.getApplication<Application>())) {
            shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Home-2G") })
        }
        // Fills the SSID from the current connection, checked on the next line.
        screen.findViewById<View>(R.id.btnUseCurrentWifi).performClick()
        assertEquals("Home-2G", screen.findViewById<EditText>(R.id.etWifiSsid).text.toString())
        screen.findViewById<EditText>(R.id.etWifiPassword).setText(password)
        val start = screen.findViewById<View>(R.id.btnStartProvision)
        // The scan may wait out Android's limit on scan starts (five in 30 s) that this JVM's earlier scans reached.
        until(25_000) { start.isEnabled }
        start.performClick()
        return screen
    }

    /** The names on the home's device cards. */
    private fun names(home: Activity): List<String> {
        val list = home.findViewById<RecyclerView>(R.id.rvDevices)
        // mapNotNull skips rows with no name view; only rows laid out now are seen.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tvName)?.text?.toString() }
    }

    private fun startBleAddDevice(bluetoothOn: Boolean): Activity = bleAddDevice(bluetoothOn).get()

    private fun bleAddDevice(bluetoothOn: Boolean): ActivityController<BleAddDeviceActivity> {
        phone(bluetoothOn)
        // Idles once so work the screen posted while being created runs before the test acts.
        return Robolectric.buildActivity(BleAddDeviceActivity::class.java).setup().also { idle() }
    }

    /** Bluetooth permissions granted, location on, Bluetooth as given. */
    private fun phone(bluetoothOn: Boolean) {
        // Granted before the screen is created, so its permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        bluetooth(bluetoothOn)
    }

    /**
     * The phone's Bluetooth on or off. Robolectric gives each test a new adapter, while the SDK's BLE client
     * keeps the one it took when it first started in this JVM: that one stays the phone's adapter.
     */
    private fun bluetooth(on: Boolean) {
        QuecProvisioningService.init(app)
        var held: Any = MultiConnectionBleServiceImpl.getInstance()
        // Walks three private fields by reflection down to the adapter the SDK holds; a renamed
        // field fails with NoSuchFieldException.
        for (name in listOf("rxBleClient", "rxBleAdapterWrapper", "bluetoothAdapter")) held = held.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(held)
        // Makes that adapter Android's default, so the app's own Bluetooth checks see the same
        // state as the SDK.
        BluetoothAdapter::class.java.getDeclaredField("sAdapter").apply { isAccessible = true }.set(null, held)
        shadowOf(held as BluetoothAdapter).setEnabled(on)
    }

    /** The scan list's row of this station, once the scan has found it. */
    private fun stationRow(activity: Activity, station: BleStation): View {
        val list = activity.findViewById<RecyclerView>(R.id.rvBleDevices)
        // Matched by the MAC at the start of the address text, among rows laid out now.
        fun row() = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.tvAddr).text.startsWith(station.mac) }
        // The scan may first wait out Android's limit on scan starts (five in 30 s) that this JVM's earlier scans reached.
        until(35_000) { row() != null }
        return row()!!
    }

    /**
     * Takes the activity's started-for-result intents in order, dropping others, until one has
     * target's class name or the given action; an empty queue fails the test. Skipped intents are
     * gone, so calls must follow the order the screens started them.
     */
    private fun startedFor(activity: Activity, target: Class<*>?, action: String? = null): Intent {
        while (true) {
            val next = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("not started: ${target ?: action}")
            if (next.intent.component?.className == target?.name || next.intent.action == action && action != null) return next.intent
        }
    }

    private fun myDeviceKeys(): List<String> = myDevices().map { it.deviceKey }

    /**
     * A failed list call fails the test.
     */
    private fun myDevices() = await { QuecDeviceRepository().getDeviceList() }.getOrThrow()

    /** Runs the main looper with its clock following real time, so the code's short delays pass as they would. */
    private fun idle() = SignedInApp.idle()

    /**
     * Defaults to 8 s, the same bound the login gets.
     */
    private fun until(millis: Long = 8_000, done: () -> Boolean) = SignedInApp.until(millis, done = done)

    private fun <T> await(block: suspend () -> T): T = SignedInApp.await(8_000, block = block)

    /**
     * Each product key serves one kind of test: PK for serial numbers and sharing, BLE_PK for
     * BLE-only stations, WIFI_PK for Wi-Fi stations.
     */
    companion object {
        const val EMAIL = "t11-adder@example.com"
        const val OWNER = "t11-owner@example.com"
        const val PWD = "Secret-111"
        const val PK = "p11xEr"
        const val SN = "SN-T11-BIND"
        const val SN_DK = "T11BIND001"
        const val SHARED_DK = "T11SHARE01"
        const val BLE_PK = "p11xBt"
        const val WIFI_PK = "p11xWf"
    }
}
