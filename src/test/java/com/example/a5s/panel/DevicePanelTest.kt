/*
 * Exercises the device panel's handlers, dashboard builders and screens against a simulated cloud
 * holding three bound devices: a templated power station, a generic LED device and a station also
 * reachable on the local network. The companion object seeds the account and devices once per
 * class; before each test the app signs in, the panel activity for PK/DK is created and that
 * product's TSL is cached in tsl, which builders and handlers read. Handlers are built with the
 * arguments the panel route would pass and invoked at once. Tests then wait for their pending set
 * to empty and read the property back from the simulated station. Coroutines run in scope on the
 * main dispatcher, and await polls them to completion.
 */
package com.example.a5s.panel

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.a5s.R
import com.example.a5s.SignedInApp
import com.example.a5s.quec.CachedModelBasic
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.DeviceShareCodeResult
import com.example.a5s.quec.DeviceShareUserRecord
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.quec.QuecTslRepository
import com.example.a5s.quec.QuecOtaRepository
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.example.a5s.quec.TslCacheStore
import com.example.a5s.stubs.StandIns
import com.example.a5s.stubs.lan.LanStation
import com.galrenex.sdk.socket.channel.kit.udp.QuecUdpSocketManager
import com.example.a5s.ui.main.ShareDurationOption
import com.example.a5s.ui.main.DashboardLedMode
import com.example.a5s.ui.main.SettingsItem
import com.example.a5s.ui.main.Fd300LfpDetailAnchor
import com.example.a5s.ui.main.Fd300LfpDetailScreen
import com.example.a5s.ui.main.Fd300LfpDetailUiState
import com.example.a5s.ui.main.buildDashboardState
import com.example.a5s.ui.main.buildECharger1200DashboardState
import com.example.a5s.ui.main.buildSettingsState
import com.example.a5s.ui.main.buildWb12200DashboardState
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.DeviceListActivity
import com.example.a5s.ui.xml.DeviceListViewModel
import com.example.a5s.ui.xml.DeviceModelActivity
import com.example.a5s.ui.xml.DeviceOtaActivity
import com.example.a5s.ui.xml.DevicePanelShareCodeGenerator
import com.example.a5s.ui.xml.DevicePanelSelectLedModeAction
import com.example.a5s.ui.xml.DevicePanelShareRevoker
import com.example.a5s.ui.xml.DevicePanelToggleLedAction
import com.example.a5s.ui.xml.DevicePanelToggleSettingHandler
import com.example.a5s.ui.xml.DevicePanelValueSettingHandler
import com.example.a5s.ui.xml.LocalBleDevice
import com.example.a5s.ui.xml.LocalBleDeviceStore
import com.example.a5s.iot.model.PreferredTransport
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** The device panel's jobs, through the functions DevicePanelRoute calls, against the simulated device in the cloud stand-in. */
@RunWith(AndroidJUnit4::class)
class DevicePanelTest {
    /**
     * Initialised once, when the class is first used, so the account, devices and bindings are
     * added only once for all its tests.
     */
    companion object {
        const val EMAIL = "t9-panel@example.com"
        const val PWD = "Panel1234"
        const val PK = "p11xEr"
        const val DK = "T9PANEL001"
        /** A product key with none of the templates: DevicePanelRoute shows it the generic dashboard. */
        const val GPK = "p11gEn"
        const val GDK = "T9LED0001"
        /** A station on the phone's local network, reached there with this auth key. */
        const val LDK = "T9LAN0001"
        const val LAN_KEY = "AAECAwQFBgcICQoLDA0ODw=="
        val cloud get() = StandIns.cloud
        init {
            StandIns.start()
            cloud.addAccount(EMAIL, PWD)
            cloud.addDevice(PK, DK, "SN-T9-PANEL")
            cloud.bind(EMAIL, PK, DK)
            cloud.addDevice(GPK, GDK, "SN-T9-LED")
            cloud.bind(EMAIL, GPK, GDK)
            cloud.addDevice(PK, LDK, "SN-T9-LAN")
            cloud.bind(EMAIL, PK, LDK)
            // Pairs LDK for local use with LAN_KEY, the same key LanStation is later started with.
            cloud.pairedLocally(PK, LDK, 3, LAN_KEY)
        }
    }

    /**
     * An empty rule: tests set content or launch activities themselves, and the rule is used only
     * to find and click their nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * SupervisorJob keeps one failed handler coroutine from cancelling the rest of the scope;
     * Dispatchers.Main runs them on Robolectric's main looper.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var activity: DeviceModelActivity
    /**
     * Held as a MutableState because the handlers take the state itself, not a copy of its value.
     */
    private val tsl = mutableStateOf<CachedTsl?>(null)

    @Before fun signInAndOpen() {
        StandIns.start()
        // Signs in with a 20-second limit, in the default region stored in the sign-in presets.
        SignedInApp.signIn(app, EMAIL, PWD, 20_000, region = AuthPresetStore.defaultRegion(AuthPresetStore.prefs(app)))
        // The panel activity is only created, not started; tests pass it to the handlers wherever
        // they take an activity.
        activity = Robolectric.buildActivity(
            DeviceModelActivity::class.java,
            Intent(app, DeviceModelActivity::class.java)
                .putExtra(DeviceModelActivity.EXTRA_PRODUCT_KEY, PK).putExtra(DeviceModelActivity.EXTRA_DEVICE_KEY, DK)
                .putExtra(DeviceModelActivity.EXTRA_IS_CLOUD_BACKED, true),
        ).create().get()
        // Fetching the TSL fills TslCacheStore, which is then read synchronously into tsl.
        await { QuecTslRepository().getProductTsl(PK) }
        tsl.value = TslCacheStore.get(PK)
    }

    private fun <T> await(block: suspend CoroutineScope.() -> T): T {
        // Runs block in scope and polls for up to 20 seconds; getCompleted returns the result or
        // rethrows the job's exception.
        val job = scope.async(block = block)
        until(20_000) { job.isCompleted }
        return job.getCompleted()
    }

    private fun until(millis: Long = 10_000, done: () -> Boolean) = SignedInApp.until(millis, done = done)

    /**
     * The device's current properties together with the TSL; entries whose value is null are
     * dropped, so the map fits Map<String, Any>.
     */
    private fun params(pk: String = PK, dk: String = DK): Map<String, Any> = await {
        QuecDeviceRepository().getProductTslAndDeviceBusinessAttributes(pk, dk, listOf("type" to "1,2,3")).getOrThrow()
    }.filterValues { it != null }.mapValues { it.value!! }

    @Test fun dashboardShowsTheSimulatedBattery() {
        val station = cloud.device(PK, DK)
        station.write(mapOf("dc_switch_hm" to true))
        station.setLoads(0, 120, 1500, 0)
        station.run(720)
        val battery = station.get("battery_percentage") as Int
        // DevicePanelRoute shows this product's (p11xEr) template: the E-Charger 1200 dashboard.
        val state = buildECharger1200DashboardState(app, "Panel", params(), tsl.value)
        // The progress bar is the battery percentage over 100: for example, 57 gives 0.57.
        assertEquals(battery / 100f, state.batteryProgress, 0.001f)
        assertTrue(battery != 80)
        // The battery voltage, and the PV input and DC output voltage and current, as the station reports them.
        val pack = station.get("host_packet_voltage") as Double
        // Mirrors the dashboard's number format: whole values lose their decimals (24.0 gives 24)
        // and others keep one (25.63 gives 25.6).
        val shown = { v: Double -> if (v % 1.0 == 0.0) v.toInt().toString() else "%.1f".format(v) }
        assertEquals("${shown(pack)}V", state.hostVoltageText)
        assertEquals(listOf("36 V", "41.7 A"), listOf(state.input.voltageText, state.input.currentText))
        // The expected output current is the second setLoads value, 120, divided by the pack
        // voltage: at 24 V that is 5 A.
        assertEquals(listOf("${shown(pack)} V", "${shown(120 / pack)} A"), listOf(state.output.voltageText, state.output.currentText))
    }

    @Test fun toggleSettingChangesTheDeviceProperty() {
        cloud.device(PK, DK).write(mapOf("ac_switch_hm" to false))
        val params = params()
        // The test waits for this set to empty as the sign that the write has finished.
        val pending = mutableStateOf<Set<String>>(emptySet())
        // What the dashboard's AC output switch calls: onToggleSetting("ac_switch_hm", on).
        DevicePanelToggleSettingHandler(
            activity, PK, DK, activity, params, tsl, scope, pending, mutableStateOf(emptyMap()), mutableStateOf(emptyMap()),
            QuecDeviceCommandRepository(), "${PK}_$DK", mutableStateOf<QuecDeviceModel?>(null), false,
        )("ac_switch_hm", true)
        until(20_000) { pending.value.isEmpty() }
        assertEquals(true, cloud.device(PK, DK).get("ac_switch_hm"))
        // The panel's own read-back agrees with the station: the property now reads true.
        assertEquals("true", params()["ac_switch_hm"].toString())
    }

    /** What the settings editor sends on confirm: onValueSetting(code, typed text). */
    private fun setValue(code: String, value: String, pending: MutableState<Set<String>>) = DevicePanelValueSettingHandler(
        activity, false, PK, DK, scope, activity, "", {}, mutableStateOf<String?>(null), pending, QuecDeviceRepository(), {}, null,
        mutableStateOf<QuecDeviceModel?>(null), "", false, "", mutableStateOf(true), mutableStateOf<PreferredTransport?>(null),
        mutableStateOf(0), mutableStateOf(""), params(), tsl, mutableStateOf(emptyMap()), mutableStateOf(emptyMap()),
        QuecDeviceCommandRepository(), "${PK}_$DK", false,
    )(code, value)

    @Test fun valueOutsideTheRangeIsHeldToTheTslLimit() {
        val station = cloud.device(PK, DK)
        // Starting from a known 20 lets the wait below detect that a new value has arrived.
        station.write(mapOf("ups_start_charge_value_as" to 20))
        val pending = mutableStateOf<Set<String>>(setOf())
        // The TSL's range is 0..100: the SDK puts the value at the nearest limit before it is sent.
        setValue("ups_start_charge_value_as", "150", pending)
        // Waits for both the station value to change and pending to empty, since either can happen
        // first.
        until(20_000) { station.get("ups_start_charge_value_as") != 20 && pending.value.isEmpty() }
        // The typed 150 lies above the TSL maximum of 100, so 100 reaches the station.
        assertEquals(100, station.get("ups_start_charge_value_as"))
    }

    @Test fun quickSettingsShowTheStationAndATypedStartVoltageReachesIt() {
        val station = cloud.device(PK, DK)
        station.write(mapOf("discharge_start_voltage_iaos" to 12.0))
        // The E-Charger 1200 template's quick settings: Start voltage, DC output voltage, Output power.
        val quick = buildECharger1200DashboardState(app, "Panel", params(), tsl.value).quickSettings.filterIsInstance<SettingsItem.Value>()
        // The written 12.0 shows as 12V, without its decimal, in the same format the battery test
        // checks.
        assertEquals(listOf("12V", "10.8V", "300W"), quick.map { it.displayValue })
        val pending = mutableStateOf<Set<String>>(setOf())
        // The first quick setting is the start voltage; the typed text 12.4 goes through the same
        // handler the settings editor uses.
        setValue(quick.first().code!!, "12.4", pending)
        until(20_000) { station.get("discharge_start_voltage_iaos") != 12.0 && pending.value.isEmpty() }
        assertEquals(12.4, station.get("discharge_start_voltage_iaos"))
    }

    @Test fun aWriteTheDeviceRefusesShowsItsMessage() {
        val station = cloud.device(PK, DK)
        station.write(mapOf("ups_start_charge_value_as" to 20))
        // While offline, the cloud reports the write as failed for this device.
        station.setOnline(false)
        try {
            setValue("ups_start_charge_value_as", "40", mutableStateOf(setOf()))
            until(20_000) { ShadowToast.getTextOfLatestToast() != null }
            // The cloud answers 200 and lists the device in failureList with its reason; the toast says it in words.
            assertEquals("The device is offline.", ShadowToast.getTextOfLatestToast())
            // The refused write leaves the station's value unchanged at 20.
            assertEquals(20, station.get("ups_start_charge_value_as"))
        } finally {
            station.setOnline(true)
        }
    }

    @Test fun ledOnAndModeReachTheDevice() {
        val station = cloud.device(GPK, GDK)
        station.write(mapOf("led_status_hm_us" to 0))
        // The setup only cached PK's TSL, so the generic product's TSL is fetched and read
        // separately here.
        await { QuecTslRepository().getProductTsl(GPK) }
        val tsl = mutableStateOf(TslCacheStore.get(GPK))
        val pending = mutableStateOf<Set<String>>(emptySet())
        val repo = QuecDeviceCommandRepository()
        // What the generic dashboard's LED switch and mode buttons call: onToggleLed(true), then onSelectLedMode(Hundred).
        DevicePanelToggleLedAction(
            activity, params(GPK, GDK), tsl, "Panel", mutableStateOf(true), mutableStateOf(0L), mutableStateOf(""), GPK, GDK,
            activity, scope, pending, mutableStateOf(emptyMap()), mutableStateOf(emptyMap()), repo, "${GPK}_$GDK", mutableStateOf(null), false,
        )(true)
        until(20_000) { pending.value.isEmpty() }
        // Turning the LED on stores 1 in led_status_hm_us.
        assertEquals(1, station.get("led_status_hm_us"))
        DevicePanelSelectLedModeAction(
            activity, params(GPK, GDK), tsl, GPK, GDK, activity, scope, pending, mutableStateOf(emptyMap()), mutableStateOf(emptyMap()),
            repo, "${GPK}_$GDK", mutableStateOf(null), false,
        )(DashboardLedMode.Hundred)
        until(20_000) { pending.value.isEmpty() }
        // The Hundred mode is stored as 2 in the same property that the on switch set to 1.
        assertEquals(2, station.get("led_status_hm_us"))
        // Reading the device back, the dashboard builder maps 2 back to the Hundred mode.
        assertEquals(DashboardLedMode.Hundred, buildDashboardState(app, "Panel", params(GPK, GDK), tsl.value).ledMode)
    }

    @Test fun fd300SettingsListTheWatchdogTime() {
        // A hand-built TSL entry: an INT read-write property with a range from 0 to 60 in steps of
        // 1.
        val watchdog = CachedModelBasic(1, "hwdog_time", "Watchdog time", "INT", null, "PROPERTY", "RW", """{"min":"0","max":"60","step":"1"}""")
        // Built from a literal property map and TSL, with no device or network involved.
        val settings = buildSettingsState(
            app, "FD300", "p11yhe", "FD300001", mapOf("hwdog_time" to 5), CachedTsl("p11yhe", 0L, listOf(watchdog), emptyList(), emptyList()),
            false, true, true, PreferredTransport.AUTO, false,
        )
        assertTrue(settings.sections.any { section -> section.items.any { it.code == "hwdog_time" } })
    }

    @Test fun fd300DetailOpensAtTheChosenSection() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Opened at the UsbOut anchor with a default UI state and a no-op callback.
        host.setContent { Fd300LfpDetailScreen(Fd300LfpDetailUiState(), Fd300LfpDetailAnchor.UsbOut, {}) }
        compose.waitForIdle()
        compose.onNodeWithText(app.getString(R.string.fd300_detail_section_usb_output)).assertExists()
        // The PV section's heading has no node, so only the chosen section is in the tree.
        assertTrue(compose.onAllNodesWithText(app.getString(R.string.fd300_detail_section_pv)).fetchSemanticsNodes().isEmpty())
    }

    @Test fun wb12200DischargingBadgeFollowsANegativeCurrent() {
        // A current of -13.0 counts as discharging.
        val discharging = buildWb12200DashboardState(app, "WB12200", mapOf("host_packet_current" to -13.0), null)
        assertEquals(listOf(false, true), listOf(discharging.showChargingIcon, discharging.animateChargeFlow))
    }

    @Test @Config(qualifiers = "w411dp-h2400dp") // tall enough that the home lays out every card
    fun bleChoiceIsKeptForTheNextOpening() {
        // A station paired over BLE is in the phone's store, on automatic.
        LocalBleDeviceStore.upsert(LocalBleDevice(PK, DK, "Panel", PK, "C0:11:00:00:00:09"))
        // setup() takes the home through resume, so it loads and lays out its device cards.
        val homeController = Robolectric.buildActivity(DeviceListActivity::class.java).setup()
        val home = homeController.get()
        val list = home.findViewById<RecyclerView>(R.id.rvDevices)
        // Only the cards the RecyclerView has laid out are searched, which is why the test uses a
        // tall screen qualifier; the card is matched by a name that ends with DK.
        fun card() = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView?>(R.id.tvName)?.text?.endsWith(DK) == true }
        val mode = app.getString(R.string.device_settings_preferred_connection_mode)
        val ble = app.getString(R.string.device_settings_transport_ble)
        /** Opens the card's panel and its settings (the header's last button). */
        fun openSettings(): ActivityController<DeviceModelActivity> {
            until(20_000) { card() != null }
            card()!!.performClick()
            // The card's click starts the panel for a result, and the recorded intent is used to
            // build that panel here.
            val panel = Robolectric.buildActivity(DeviceModelActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup()
            // The last clickable node beside the device-name title is the header's settings
            // button.
            compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Power Station $DK"))).onLast().performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(mode).fetchSemanticsNodes().isNotEmpty() }
            return panel
        }
        // Settings' "Preferred connection mode" picks BLE; back on the dashboard, back again to the home.
        val first = openSettings()
        compose.onNodeWithText(mode).performClick()
        compose.onNodeWithText(ble).performClick()
        // The wait ends when one node's text holds both the label and BLE, meaning the row now
        // shows the choice.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(mode) and hasText(ble)).fetchSemanticsNodes().isNotEmpty() }
        // Two back presses: the first leaves settings for the dashboard, the second finishes the
        // panel.
        repeat(2) { first.get().onBackPressedDispatcher.onBackPressed(); compose.waitForIdle() }
        assertTrue(first.get().isFinishing)
        // Hands the panel's result to the home, as the framework would when the panel finishes.
        shadowOf(home).receiveResult(first.get().intent, shadowOf(first.get()).resultCode, shadowOf(first.get()).resultIntent)
        first.pause().stop().destroy()
        // The home reloads its devices, and the same card's next panel starts on BLE.
        val vm = ViewModelProvider(home)[DeviceListViewModel::class.java]
        // The view model's device list must report BLE for DK before the card is opened again.
        until(20_000) { vm.devices.value.orEmpty().any { it.deviceKey == DK && it.preferredTransport == PreferredTransport.BLE } }
        repeat(10) { SignedInApp.idle() } // the list shows it after its short coalescing delay
        val second = openSettings()
        compose.onNode(hasText(mode) and hasText(ble)).assertExists()
        // Both activities are torn down and the stored BLE entry is removed, so later tests see no
        // stored BLE device.
        second.pause().stop().destroy()
        homeController.pause().stop().destroy()
        LocalBleDeviceStore.remove(PK, DK)
    }

    @Test fun lanStationIsReadAndWrittenOverTheLan() {
        val station = cloud.device(PK, LDK)
        station.write(mapOf("ac_switch_hm" to false))
        station.setOnline(false) // out of the cloud's reach: only the LAN gets through
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
        )
        QuecUdpSocketManager.getInstance() // the phone's discovery socket holds port 6606 before the station joins
        // use closes the LAN station when the block ends, even after a failed assertion.
        LanStation(station, LAN_KEY).start().use {
            val model = await { QuecDeviceRepository().getDeviceList() }.getOrThrow().first { it.deviceKey == LDK }
            IotChannelController.getInstance().startChannel(app, model, QuecIotDataSendMode.QuecIotDataSendModeAuto)
            // Waits up to 30 seconds for the bit with value 2 to be set in connectState; a missing
            // client reads as 0, so the wait continues.
            until(30_000) { ((QuecDeviceClient.initWithId("${PK}_$LDK")?.connectState ?: 0) and 2) == 2 }
            // force = true asks for a fresh read of the properties rather than a cached one.
            assertTrue(await { QuecDeviceCommandRepository().readCurrentProperties("${PK}_$LDK", tsl.value!!, force = true) }.isSuccess)
            val pending = mutableStateOf<Set<String>>(emptySet())
            DevicePanelToggleSettingHandler(
                activity, PK, LDK, activity, params(PK, LDK), tsl, scope, pending, mutableStateOf(emptyMap()), mutableStateOf(emptyMap()),
                QuecDeviceCommandRepository(), "${PK}_$LDK", mutableStateOf<QuecDeviceModel?>(null), false,
            )("ac_switch_hm", true)
            until(20_000) { pending.value.isEmpty() }
            // With the station offline to the cloud, the switch can only have been set through the
            // local network.
            assertEquals(true, station.get("ac_switch_hm"))
        }
    }

    @Test fun shareCodeIsGeneratedAndRevoked() {
        val code = mutableStateOf<DeviceShareCodeResult?>(null)
        val users = mutableStateOf<List<DeviceShareUserRecord>>(emptyList())
        val generating = mutableStateOf(false)
        val revoking = mutableStateOf<String?>(null)
        val loading = mutableStateOf(false)
        val repo = QuecDeviceShareRepository()
        // The durations are 24 hours (86,400,000 ms) for the code and forever for the share,
        // chosen by the keys 1d and forever in the two states that follow.
        DevicePanelShareCodeGenerator(
            true, listOf(ShareDurationOption("1d", "24h", 86_400_000L)), listOf(ShareDurationOption("forever", "forever", null)), scope,
            mutableStateOf("1d"), mutableStateOf("forever"), repo, PK, DK, generating, {}, activity, code, mutableStateOf(0), activity, loading, users,
        )()
        // Uses until's default limit of 10 seconds.
        until { code.value != null && !generating.value }
        val shareCode = code.value!!.shareCode
        assertTrue(shareCode.isNotBlank())
        // Revokes the code just generated; its result updates the same code and users states.
        DevicePanelShareRevoker(true, scope, repo, revoking, activity, {}, activity, users, code, mutableStateOf(0), PK, DK, loading)(shareCode)
        // revoking must be cleared and the code removed from code before the toast is checked.
        until { revoking.value == null && code.value == null }
        assertEquals(activity.getString(R.string.device_share_revoke_success), ShadowToast.getTextOfLatestToast())
    }

    @Test fun otaPlanRunsToDone() {
        // The panel opened from the home card starts the device's channel; the SDK upgrades over the cloud once it is online.
        val model = await { QuecDeviceRepository().getDeviceList() }.getOrThrow().first { it.deviceKey == DK }
        IotChannelController.getInstance().startChannel(app, model, QuecIotDataSendMode.QuecIotDataSendModeAuto)
        // Here the wait is for the bit with value 1 in connectState, not the bit with value 2 that
        // the LAN test waits for.
        until(20_000) { ((QuecDeviceClient.initWithId("${PK}_$DK")?.connectState ?: 0) and 1) == 1 }
        // The plan is added only once the channel is up, as the upgrade runs over the cloud.
        cloud.addOtaPlan(PK, DK, "2.0.0")
        // Panel settings, "Device upgrade": the OTA screen for the device shows the plan, and Start runs it to done.
        ActivityScenario.launch<DeviceOtaActivity>(DeviceOtaActivity.intent(app, PK, DK, "Panel")).use {
            val shows = { text: String -> compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
            until(15_000) { shows("Upgrade to 2.0.0") }
            val oldVersion = await { QuecOtaRepository().queryCurrentVersion(PK, DK) }.getOrThrow().first()
            // Each row shows the component number, two spaces, then its version.
            assertTrue(shows("${oldVersion.comNo}  ${oldVersion.cver}"))
            compose.onNodeWithText(app.getString(R.string.ota_action_start)).performClick()
            until(30_000) { shows(app.getString(R.string.ota_status_success)) }
            // The upgrade's end reloads the current versions: the list now names the new one.
            until(15_000) { shows("${oldVersion.comNo}  2.0.0") && !shows("${oldVersion.comNo}  ${oldVersion.cver}") }
        }
        // The cloud itself now reports 2.0.0 as the first component's version, not just the
        // screen.
        assertEquals("2.0.0", await { QuecOtaRepository().queryCurrentVersion(PK, DK) }.getOrThrow().first().cver)
    }
}
