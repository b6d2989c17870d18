/*
 * Robolectric tests of the SDK's device channel, BLE heartbeat and transparent send, automation
 * service and OTA manager, called as the app calls them, against CloudStandIn and CloudBroker,
 * which start once per class. Before each test, start restarts the SDK but registers and signs in
 * only on the first run, tracked by signedIn, so every test shares one account and one MQTT
 * session. connect adds and binds a PowerStation under a fresh device key, builds a
 * QuecDeviceClient from the cloud's device info, attaches a Heard listener and waits for the
 * online bit. The channel then delivers data points to Heard. Callback-style calls become results
 * through await and simple, which drive the main looper with idleUntil in 10 ms steps of its
 * clock.
 */
package com.galrenex.sdk

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.os.SystemClock
import com.example.a5s.stubs.cloud.CloudBroker
import com.example.a5s.stubs.cloud.CloudStandIn
import com.example.a5s.stubs.cloud.PowerStation
import com.galrenex.app.blesdk.v2.impl.QuecBleClient
import com.galrenex.app.blesdk.v2.impl.QuecBleHearthBeatManager
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.app.usersdk.service.QuecUserService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.sdk.automate.api.model.QuecAutoProductTSLModel
import com.galrenex.sdk.automate.api.model.QuecAutomationActionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationConditionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationModel
import com.galrenex.sdk.automate.service.QuecAutomateService
import com.galrenex.sdk.iot.bean.QuecPublicConfig
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClientApi
import com.galrenex.sdk.iot.service.QuecIotSdk
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.v2.QuecOnOtaStateChangeListener
import com.galrenex.sdk.ota.upgrade.v2.QuecOtaManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Device channel, automations and OTA through the SDK as the app calls them, against the cloud and broker stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceChannelTest {

    companion object {
        private const val PK = "pstat1"
        private const val EMAIL = "sdk@example.com"
        private lateinit var cloud: CloudStandIn
        private lateinit var broker: CloudBroker
        /**
         * Held in the companion, so it outlives each test instance and sign-in happens once per
         * class.
         */
        private var signedIn = false

        @BeforeClass @JvmStatic fun startCloud() {
            cloud = CloudStandIn.start()
            broker = CloudBroker.start(cloud)
        }

        @AfterClass @JvmStatic fun stopCloud() {
            broker.close()
            cloud.close()
        }
    }

    /** Starts the SDK as QuecSdkInitializer does, every address the stand-ins'; one account for the class (one MQTT session). */
    @Before fun start() {
        QuecIotSdk.startWithConfig(RuntimeEnvironment.getApplication(), QuecPublicConfig("E.DM.test", "secret", cloud.baseUrl(),
            cloud.baseUrl(), broker.wsUrl(), broker.wsUrl(), cloud.baseUrl(), "/v1/bootstrap/mcc/addr", "token", "262", null, null, null, null, null))
        // Later tests reuse the session from the first test; only the SDK start repeats.
        if (signedIn) return
        ok(await<Unit> { QuecUserService.sendEmail(1, EMAIL, it) })
        ok(await<Unit> { QuecUserService.registerByEmail(EMAIL, cloud.sentCode(EMAIL), "Secret-123", null, null, null, it) })
        ok(await<Unit> { QuecUserService.loginByEmail(EMAIL, "Secret-123", it) })
        signedIn = true
    }

    /** What a device client's listener heard, as DeviceClientListener hears it. */
    private class Heard : QuecDeviceClientApi.Listener {
        /**
         * Written by the channel callback and read by the polling loop, so writes must be visible
         * across threads.
         */
        @Volatile var online = 0
        /**
         * Lets callbacks append while value iterates.
         */
        val dps = CopyOnWriteArrayList<QuecIotDataPointsModel.DataModel>()
        override fun onlineUpdate(device: QuecDeviceModel, onlineState: Int) { online = onlineState }
        /**
         * Reports without points are ignored, and points are appended in the order they arrive.
         */
        override fun dpsUpdate(device: QuecDeviceModel, dps: QuecIotDataPointsModel) { dps.dps?.let { this.dps += it } }
        override fun connectingStateUpdate(device: QuecDeviceModel, connectingState: Int) = Unit
        override fun deviceInfoUpdate(device: QuecDeviceModel) = Unit
        override fun deviceRemoved(device: QuecDeviceModel) = Unit
        /**
         * The latest point for an id wins; for example, reports of 80 and then 79 for id 1 give
         * "79".
         */
        fun value(id: Int) = dps.lastOrNull { it.id == id }?.value?.toString()
    }

    /** A new station bound to the account, its client connected (as DeviceListActivity does) until it is online over the cloud channel. */
    private fun connect(dk: String, heard: Heard): Pair<PowerStation, QuecDeviceClientApi> {
        // Each test passes its own device key, so stations on the shared account do not collide.
        val station = cloud.addDevice(PK, dk, "sn-$dk")
        cloud.bind(EMAIL, PK, dk)
        val client = QuecDeviceClient.initWithDevice(ok(await { QuecDeviceService.getDeviceInfoByDeviceKey(dk, PK, it) }))
        client.addListener(heard)
        client.connect()
        // Only bit 0 is tested; for example, a state of 3 counts as online, and 2 does not.
        idleUntil { heard.online and 1 == 1 }
        return station to client
    }

    private fun dp(id: Int, code: String, type: String, value: Any?) = QuecIotDataPointsModel.DataModel().apply {
        // stringValue mirrors value, and a null value leaves both null.
        this.id = id; this.code = code; dataType = type; this.value = value; stringValue = value?.toString()
    }

    @Test fun deviceIsReadAndWrittenOverTheCloudChannel() {
        val heard = Heard()
        val (station, client) = connect("dkrw01", heard)
        // The read asks only for id 1; the answer arrives through Heard, not through the callback
        // result.
        ok(simple { client.readDps(listOf(dp(1, "battery_percentage", "2", null)), it) })
        idleUntil { heard.value(1) != null }
        assertEquals("80", heard.value(1))

        ok(simple { client.writeDps(listOf(dp(9, "ac_switch_hm", "1", true)), it) })
        // A write is confirmed when the channel reports id 9 back, and the station itself must
        // also hold the new value.
        idleUntil { heard.value(9) != null }
        assertEquals("true", heard.value(9))
        assertEquals(true, station.get("ac_switch_hm"))
    }

    @Test fun channelReportsTheDeviceOfflineWhenItGoesAway() {
        val heard = Heard()
        val (station, client) = connect("dkof01", heard)
        station.setOnline(false)
        // Taking the station offline must clear bit 0 in both the listener's state and the
        // client's connectState.
        idleUntil { heard.online and 1 == 0 }
        assertEquals(0, client.connectState and 1)
        // Reading from an offline device must fail.
        assertTrue(!simple { client.readDps(listOf(dp(1, "battery_percentage", "2", null)), it) }.isSuccess)
    }

    @Test fun connectivityChangeDoesNotHoldTheMainThread() {
        val before = SystemClock.uptimeMillis()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(getMainLooper()).idle()
        // The broadcast's receivers run during idle, and the looper's uptime must have advanced
        // less than 1000 ms.
        assertTrue(SystemClock.uptimeMillis() - before < 1000)
    }

    @Test fun bleHeartbeatRunsOnWhenStartedAgainOnReconnect() {
        val ble = QuecBleClient("AA:BB:CC:DD:EE:01", "9C40", PK, "dkhb01")
        QuecBleHearthBeatManager.start(PK, "dkhb01", ble)
        // Starting the same device a second time must not remove its task.
        QuecBleHearthBeatManager.start(PK, "dkhb01", ble)
        assertTrue(QuecBleHearthBeatManager.isHaveTask(PK, "dkhb01"))
        // Stopped at the end, so no heartbeat task is left behind.
        QuecBleHearthBeatManager.stop(PK, "dkhb01")
    }

    @Test fun transparentDataToAChannelNotConnectedFails() {
        var failed: QuecResult<Unit>? = null
        // The channel id joins the product key and device key with an underscore, and no channel
        // is open for this key.
        QuecBleChannelManagerEx.sendTransparentData("${PK}_dknc01", byteArrayOf(1), object : IotResultCallback<Int> {
            override fun onSuccess(result: Int) = Unit
            override fun onFail(result: QuecResult<Unit>) { failed = result }
        })
        idleUntil { failed != null }
        assertTrue(!failed!!.isSuccess)
    }

    @Test fun automationIsCreatedListedAndDeleted() {
        cloud.addDevice(PK, "dkau01", "sn-au")
        cloud.bind(EMAIL, PK, "dkau01")
        // Builds a TSL property reference from an id, code, type and value, with the other fields
        // fixed.
        fun prop(id: Int, code: String, type: String, value: String) = QuecAutoProductTSLModel(id, code, code, "==", "", type, value, "", "RW")
        // The condition compares the station's battery_percentage with "20", and the action
        // carries ac_switch_hm "false".
        val model = QuecAutomationModel(null, 0, 2, "", "Low battery", 2, null,
            listOf(QuecAutomationConditionModel(0, "", "Station", null, PK, "dkau01", prop(1, "battery_percentage", "INT", "20"), 1)),
            listOf(QuecAutomationActionModel(2, "", "Station", PK, "dkau01", "", null, 1, prop(9, "ac_switch_hm", "BOOL", "false"))))
        val id = ok(await { QuecAutomateService.addAutomation(model, it) })
        // Filtered by the returned id, because the shared account may hold automations from other
        // tests.
        assertEquals(listOf("Low battery"), ok(await { QuecAutomateService.getAutomationList(1, 50, it) }).list!!.filter { it.automationId == id }.map { it.name })

        ok(await { QuecAutomateService.deleteAutomation(id, it) })
        assertTrue(ok(await { QuecAutomateService.getAutomationList(1, 50, it) }).list.orEmpty().none { it.automationId == id })
    }

    @Test fun otaPlanIsFoundAndItsProgressRead() {
        val heard = Heard()
        connect("dkot01", heard)
        // The plan is added after the device is online, for version "1.1.0".
        val planId = cloud.addOtaPlan(PK, "dkot01", "1.1.0")
        val info: QuecOtaInfo = ok(await { QuecOtaManager.checkVersion(PK, "dkot01", it) })
        assertEquals(planId, info.planId)

        val states = CopyOnWriteArrayList<QuecOTAStateModel>()
        val listener = object : QuecOnOtaStateChangeListener { override fun onCall(state: QuecOTAStateModel) { states += state } }
        // Registered before startOta, so no early state change is missed.
        QuecOtaManager.addStateListener(listener)
        QuecOtaManager.startOta(info)
        idleUntil { states.any { it.progress > 0 } }
        // Removed, so later tests do not feed this list.
        QuecOtaManager.removeStateListener(listener)
        val state = QuecOtaManager.getOtaState(PK, "dkot01")!!
        assertEquals(QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading, state.state)
        // A progress strictly between 0 and 1 means the upgrade is still in progress.
        assertTrue(state.progress > 0 && state.progress < 1)
    }

    private fun <T> ok(r: QuecResult<T>): T {
        assertTrue("code=${r.code} msg=${r.msg}", r.isSuccess)
        return r.data
    }

    private fun <T> await(call: (QuecCallback<T>) -> Unit): QuecResult<T> {
        var result: QuecResult<T>? = null
        call(QuecCallback { result = it })
        idleUntil { result != null }
        return result!!
    }

    /**
     * Like await, but for calls that take a QuecSimpleCallBack, whose result type is not fixed.
     */
    private fun simple(call: (QuecSimpleCallBack) -> Unit): QuecResult<*> {
        var result: QuecResult<*>? = null
        call(QuecSimpleCallBack { result = it })
        idleUntil { result != null }
        return result!!
    }

    /** Callbacks and the SDK's delayed steps come on the main looper: runs it, 10 ms of its clock a turn, until done (10 s at most). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Advancing the looper clock 10 ms per turn makes delayed posts come due; the 5 ms
            // sleep lets network threads progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
