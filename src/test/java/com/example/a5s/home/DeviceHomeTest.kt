package com.example.a5s.home

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.a5s.R
import com.example.a5s.stubs.StandIns
import com.example.a5s.ui.xml.DeviceListActivity
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.quec.QuecAccountRepository
import java.time.Duration
import java.util.Locale
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.DeviceCardPrefsStore
import com.example.a5s.ui.xml.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/**
 * The home after sign-in, against the cloud, device and weather stand-ins; each test signs in its own account
 * and signs out after, as the profile screen does.
 */
@RunWith(AndroidJUnit4::class)
@OptIn(ExperimentalCoroutinesApi::class)
@Config(qualifiers = "w411dp-h2400dp") // tall enough that the header cards and both device cards are laid out
class DeviceHomeTest {
    private val cloud get() = StandIns.cloud
    private var homeController: ActivityController<DeviceListActivity>? = null

    @Before
    fun setUp() {
        StandIns.start()
    }

    /** Leaves the home and signs out as AccountCenterActivity does, ending the account's session. */
    @After
    fun signOut() {
        homeController?.pause()?.stop()?.destroy()
        val logout = CoroutineScope(Dispatchers.Main).async { QuecAccountRepository().logout() }
        repeat(50) { if (!logout.isCompleted) idle(1) }
        SessionStore.clear(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun cloudDevicesShowLiveValues() {
        val (home, keys) = signIn("live")
        // A card of this product shows the host battery's voltage.
        waitFor("voltage at 80%", rounds = 150) { keys.all { cardText(home, it, R.id.tvBatteryValue) == voltage(it) } }
        val before = keys.map(::voltage)
        keys.forEach { cloud.device(PK, it).setLoads(0, 0, 1000, 0) }
        idle(10)
        // Both stations charge; their reports come in one after the other, and each card shows its new value.
        cloud.device(PK, keys[0]).run(1800)
        cloud.device(PK, keys[1]).run(900)
        waitFor("new voltages") { keys.all { cardText(home, it, R.id.tvBatteryValue) == voltage(it) } }
        assertTrue(keys.map(::voltage).none { it in before })
    }

    @Test
    fun renameShowsAfterRefresh() {
        val (home, keys) = signIn("ren")
        longClickAndPick(home, keys[0], 0)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etDialogInput).setText("Camper battery")
        dialog.findViewById<View>(R.id.btnPositive).performClick()
        idle()
        home.findViewById<View>(R.id.btnRefresh).performClick()
        waitFor("renamed card") { names(home).contains("Camper battery") }
        assertEquals(listOf("Camper battery", name(keys[1])).sorted(), names(home).sorted())
    }

    @Test
    fun deleteRemovesDevice() {
        val (home, keys) = signIn("del")
        longClickAndPick(home, keys[0], 2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        waitFor("card removed") { names(home) == listOf(name(keys[1])) }
        home.findViewById<View>(R.id.btnRefresh).performClick()
        idle()
        assertEquals(listOf(name(keys[1])), names(home))
    }

    @Test
    fun weatherCardShowsStandInTemperature() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 48.85; longitude = 2.35 }
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location)
        val (home, _) = signIn("wx")
        val current = JsonParser.parseString(
            URL("${StandIns.weather.baseUrl()}/v1/forecast?latitude=48.85&longitude=2.35&current=temperature_2m").readText(),
        ).asJsonObject.getAsJsonObject("current")
        val expected = home.getString(R.string.weather_temperature_c, Math.round(current.get("temperature_2m").asDouble).toInt())
        waitFor("weather $expected") { home.findViewById<TextView?>(R.id.tvWeatherTemp)?.text?.toString() == expected }
    }

    @Test
    fun offlineDeviceShowsOffline() {
        val (home, keys) = signIn("off")
        val online = home.getString(R.string.status_wifi_online)
        assertEquals(online, card(home, keys[1]).findViewById<View>(R.id.ivWifiStatus).contentDescription)
        cloud.device(PK, keys[1]).setOnline(false)
        // An online-to-offline change shows after the home's short debounce.
        waitFor("second device offline") {
            card(home, keys[1]).findViewById<View>(R.id.ivWifiStatus).contentDescription == home.getString(R.string.status_wifi_offline)
        }
        assertEquals(0.5f, card(home, keys[1]).findViewById<View>(R.id.cardContent).alpha)
        assertEquals(online, card(home, keys[0]).findViewById<View>(R.id.ivWifiStatus).contentDescription)
    }

    @Test
    fun headerCardsFollowTheSavedOrder() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        DeviceCardPrefsStore.saveStaticCardOrder(app, listOf(DeviceCardPrefsStore.STATIC_CARD_HELP_CENTER, DeviceCardPrefsStore.STATIC_CARD_DEVICE_STATS))
        val (home, _) = signIn("order")
        val first = home.findViewById<RecyclerView>(R.id.rvDevices).getChildAt(0)
        DeviceCardPrefsStore.saveStaticCardOrder(app, emptyList())
        assertNotNull(first.findViewById<View?>(R.id.tvHelpCenterTitle))
    }

    /** A fresh account with two bound devices, signed in as LoginActivity does; returns the home it opens. */
    private fun signIn(tag: String): Pair<DeviceListActivity, List<String>> {
        val email = "t8-$tag-${System.nanoTime()}@example.com"
        cloud.addAccount(email, PASSWORD)
        val keys = (1..2).map { "T8${tag.uppercase()}${System.nanoTime() % 1_000_000}$it" }
        keys.forEach { cloud.addDevice(PK, it, "SN-$it"); cloud.bind(email, PK, it) }
        // What LoginActivity does once its view model has the token (the login screen itself is being mended by t7).
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = AuthPresetStore.prefs(app)
        val region = AuthPresetStore.defaultRegion(prefs)
        AuthPresetStore.saveDomainSecret(prefs, region, "stand-in")
        QuecSdkInitializer.ensureStarted(app, region, AuthPresetStore.userDomainOverride(region), AuthPresetStore.effectiveSecret(prefs, region))
        val auth = QuecAuthRepository()
        val login = CoroutineScope(Dispatchers.Main).async { auth.loginByEmail(email, PASSWORD) }
        repeat(100) { if (!login.isCompleted) idle(1) }
        login.getCompleted().getOrThrow()
        SessionStore.save(app, region, Token(accessToken = auth.getTokenOrNull()!!), false)
        val home = Robolectric.buildActivity(DeviceListActivity::class.java).setup().also { homeController = it }.get()
        waitFor("both devices") { names(home).sorted() == keys.map(::name).sorted() }
        // The home is set up once its channels are: the first device's card shows the value it reports.
        waitFor("first device's value", rounds = 150) { cardText(home, keys[0], R.id.tvBatteryValue) == voltage(keys[0]) }
        return home to keys
    }

    private fun longClickAndPick(home: Activity, deviceKey: String, option: Int) {
        card(home, deviceKey).performLongClick()
        idle(1)
        (ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.layoutOptions)).getChildAt(option).performClick()
        idle(1)
    }

    private fun name(deviceKey: String) = "Power Station $deviceKey"

    private fun voltage(deviceKey: String) =
        String.format(Locale.US, "%.1fV", (cloud.device(PK, deviceKey).get("host_packet_data_jdb") as Map<*, *>)["host_packet_voltage"])

    private fun cards(home: Activity): List<View> {
        val rv = home.findViewById<RecyclerView>(R.id.rvDevices)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View?>(R.id.tvName) != null }
    }

    private fun names(home: Activity) = cards(home).map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    private fun card(home: Activity, deviceKey: String): View =
        cards(home).first { it.findViewById<TextView>(R.id.tvName).text.toString().endsWith(deviceKey) }

    private fun cardText(home: Activity, deviceKey: String, id: Int) =
        card(home, deviceKey).findViewById<TextView>(id).text.toString()

    private fun waitFor(what: String, rounds: Int = 60, condition: () -> Boolean) {
        repeat(rounds) {
            if (runCatching(condition).getOrDefault(false)) return
            idle(1)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun idle(rounds: Int = 10) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private companion object {
        /** The demo devices' product. */
        const val PK = "p11xEr"
        const val PASSWORD = "Home1234"
    }
}
