/*
 * Robolectric tests that drive the app's home-screen widgets, its push message service and its
 * push-token upload against the simulated cloud reached through StandIns. Before each test, signIn
 * starts StandIns, creates the account and station and binds them when the station lookup finds
 * none, and then signs in. Widgets are created with the shadow AppWidgetManager, and configure
 * opens the matching setup activity and picks the station's row. The until helper polls the
 * rendered widget views and runs any services the app started in between, because Robolectric only
 * records started services. Refresh tests first install a test WorkManager and then trigger the
 * unique work "widget_status_periodic_refresh" with its test driver.
 */
package com.example.a5s.widget

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.a5s.R
import com.example.a5s.SignedInApp
import com.example.a5s.push.PecronFirebaseMessagingService
import com.example.a5s.push.PushRegistrationManager
import com.example.a5s.stubs.StandIns
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.xml.DeviceListActivity
import com.example.a5s.ui.xml.SessionStore
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Home-screen widgets against a simulated power station, and push messages and tokens. */
@RunWith(AndroidJUnit4::class)
class WidgetPushTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Read on each access, so it returns whatever StandIns.cloud holds after signIn has called
     * StandIns.start, not a value captured when the test instance was built.
     */
    private val cloud get() = StandIns.cloud
    /**
     * With the shadow, createWidget adds a widget and getViewFor reads its rendered views without
     * a launcher.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Looked up anew on each access; signIn treats a null result as the station not yet existing.
     */
    private val station get() = cloud.device(PK, DK)

    @Before fun signIn() {
        StandIns.start()
        // When the cloud already knows the station, the account, station and binding are left as
        // they are instead of being added again.
        if (station == null) {
            cloud.addAccount(EMAIL, PWD)
            cloud.addDevice(PK, DK, "SN-T14-1")
            cloud.bind(EMAIL, PK, DK)
        }
        // The 15 000 ms limit bounds the sign-in, and runStartedServices is the step run while it
        // waits, so services that sign-in starts actually run.
        SignedInApp.signIn(app, EMAIL, PWD, 15_000, ::runStartedServices)
    }

    @Test fun statusWidgetShowsTheDeviceBattery() {
        station.write(mapOf("dc_switch_hm" to true))
        station.setLoads(0, 400, 0, 0)
        // The final assertion requires the shown level to differ from "80", so the widget must
        // match a reading other than that value.
        station.run(1800)
        val id = widgets.createWidget(DeviceStatusWidgetProvider::class.java, R.layout.widget_device_status_small)
        configure(DeviceStatusWidgetConfigActivity::class.java, id)
        // Whatever the refresh tap starts is only recorded by Robolectric, so runStartedServices
        // runs it before polling.
        widgets.getViewFor(id).findViewById<View>(R.id.btnRefreshContainer).performClick()
        runStartedServices()
        val battery = station.get("battery_percentage").toString()
        // Passes once the small widget shows the station's reading as text, e.g. a reading of 73
        // must appear as "73".
        until { widgets.getViewFor(id).findViewById<TextView>(R.id.tvBatteryValue).text.toString() == battery }
        assertTrue(battery != "80")
    }

    @Test fun controlWidgetSwitchChangesTheDeviceOutput() {
        station.setLoads(0, 135, 0, 0)
        station.write(mapOf("ac_switch_hm" to false, "dc_switch_hm" to true))
        // The home list is open, as when the widget is added from the app's home.
        val home = Robolectric.buildActivity(DeviceListActivity::class.java).setup()
        // The open home list fills the widget store; this waits until the station's snapshot holds
        // dc_output_power, so the widget configured next has a DC value to show.
        until { DeviceStatusWidgetStore.snapshot(app, DeviceStatusWidgetStore.identifierFor(PK, DK))?.params.orEmpty().containsKey("dc_output_power") }
        val id = widgets.createWidget(DeviceControlWidgetProvider::class.java, R.layout.widget_device_control)
        configure(DeviceControlWidgetConfigActivity::class.java, id)
        // The 135 given to setLoads shows in the DC output field as "135w" right after
        // configuration.
        assertEquals("135w", widgets.getViewFor(id).findViewById<TextView>(R.id.tvDcOutPower).text.toString())
        // The home activity is torn down before the switch tap, so the change below has to go
        // through the widget path with the app closed.
        home.pause().stop().destroy()
        widgets.getViewFor(id).findViewById<View>(R.id.btnAcSwitch).performClick()
        // The switch tap starts a confirmation screen; it is built from the intent Robolectric
        // recorded as started, and its confirm button is pressed.
        val confirm = Robolectric.buildActivity(DeviceControlSwitchConfirmActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        confirm.findViewById<View>(R.id.btnConfirm).performClick()
        // Passes once the station reports the AC switch on, after it was written off at the start.
        until { station.get("ac_switch_hm") == true }
    }

    @Test fun addedWidgetIsRefreshedEveryQuarterHour() {
        // On a device androidx.startup's provider initializes WorkManager; Robolectric creates no manifest providers.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        station.setLoads(0, 0, 0, 480)
        val id = widgets.createWidget(DeviceControlWidgetProvider::class.java, R.layout.widget_device_control)
        configure(DeviceControlWidgetConfigActivity::class.java, id)
        // single() fails unless configuration left exactly one work entry under that unique name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_status_periodic_refresh").get().single()
        // 15 minutes is 900 000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(15), work.periodicityInfo!!.repeatIntervalMillis)
        // Marking the constraints and the period delay as met makes the test WorkManager run the
        // periodic refresh now instead of after the interval.
        WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(work.id); setPeriodDelayMet(work.id) }
        val battery = station.get("battery_percentage").toString()
        // The grid charge shows as AC in.
        until {
            // Both fields must match in the same poll: the battery text must equal the station's
            // reading, and AC in must show the 480 set above.
            widgets.getViewFor(id).findViewById<TextView>(R.id.tvBatteryValue).text.toString() == battery &&
                widgets.getViewFor(id).findViewById<TextView>(R.id.tvAcInPower).text.toString() == "480w"
        }
    }

    @Test fun widgetLeavesItsLoadingStateWhenTheRefreshIsStopped() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val id = widgets.createWidget(DeviceControlWidgetProvider::class.java, R.layout.widget_device_control)
        configure(DeviceControlWidgetConfigActivity::class.java, id)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_status_periodic_refresh").get().single()
        val refreshing = app.getString(R.string.widget_status_refreshing)
        val status = { widgets.getViewFor(id).findViewById<TextView>(R.id.tvStatus).text.toString() }
        WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(work.id); setPeriodDelayMet(work.id) }
        // The status must first show the refreshing text, which proves the worker is mid-run when
        // it is cancelled.
        until { status() == refreshing }
        // The system stops the worker mid-fetch, as when the network is lost.
        WorkManager.getInstance(app).cancelWorkById(work.id)
        // Passes once the status text differs from the refreshing string after the cancellation.
        until { status() != refreshing }
    }

    @Test fun pushMessagePostsANotificationWithItsTitle() {
        // Without this grant the service could not post on API levels that require the permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Calls onMessageReceived directly on a Robolectric-built service, using a data-only
        // message whose title and body are data keys.
        Robolectric.setupService(PecronFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("t14@fcm.googleapis.com").setMessageId("t14-1")
                .addData("title", "Battery low").addData("body", "Charge soon").build()
        )
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly one notification must be posted, titled from the message's "title" data.
        assertEquals(listOf("Battery low"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test fun newTokenReachesTheCloudOnlyWhenSignedIn() {
        val service = Robolectric.setupService(PecronFirebaseMessagingService::class.java)
        service.onNewToken("t14-token-in")
        // A token that arrives while signed in must appear in the account's token map.
        until { cloud.pushTokens(EMAIL).containsKey("t14-token-in") }
        // Signing out as the account screen does.
        PushRegistrationManager.clearRegistrationState(app)
        SessionStore.clear(app)
        service.onNewToken("t14-token-out")
        // Twenty idle passes give any upload of the second token the chance to run before its
        // absence is checked.
        repeat(20) { idle() }
        assertFalse(cloud.pushTokens(EMAIL).containsKey("t14-token-out"))
    }

    /** The widget's setup screen as the launcher opens it: the simulated device is picked from its list. */
    private fun configure(screen: Class<out BaseActivity>, id: Int) {
        // The widget id goes in EXTRA_APPWIDGET_ID, as the launcher passes it.
        val activity = Robolectric.buildActivity(screen, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val list = activity.findViewById<ListView>(R.id.listDevices)
        // The adapter can be set after setup returns, so the loop polls for it.
        until { list.adapter != null }
        val identifier = DeviceStatusWidgetStore.identifierFor(PK, DK)
        // first() throws if no row carries the station's identifier, which fails the test.
        val row = (0 until list.adapter.count).first { (list.adapter.getItem(it) as DeviceStatusWidgetStore.WidgetDeviceSummary).identifier == identifier }
        // Clicks with a null view, using the row as both position and id.
        list.performItemClick(null, row, row.toLong())
        // Picking a device must finish the setup screen.
        assertTrue(activity.isFinishing)
    }

    /** Runs each service of the app's own that it started (Robolectric records them instead of running them). */
    private fun runStartedServices() {
        idle()
        while (true) {
            // nextStartedService removes and returns the oldest recorded intent; null means none
            // are left.
            val intent = shadowOf(app).nextStartedService ?: return
            // Intents for classes outside the app's package are consumed and skipped.
            if (!intent.component!!.className.startsWith("com.example.a5s.")) continue
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
            idle()
        }
    }

    private fun idle() = SignedInApp.idle()

    /**
     * Waits up to 15 000 ms and runs started services between checks.
     */
    private fun until(done: () -> Boolean) = SignedInApp.until(15_000, ::runStartedServices, done)

    /**
     * PK and DK identify the simulated station both in the cloud and in the widget store's
     * identifier.
     */
    companion object {
        const val EMAIL = "t14-widgets@example.com"
        const val PWD = "Secret-141"
        const val PK = "p11xEr"
        const val DK = "T14WIDGET1"
    }
}
