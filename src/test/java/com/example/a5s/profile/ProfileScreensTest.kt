/*
 * Drives the profile-area screens (settings, message center, after-sales, help center, AI
 * assistant) through their activities and view models, signed in directly through the auth
 * repository. signIn adds the account and two devices only when the first device is missing, so
 * all tests share that data, and it saves the token to SessionStore so the activities find a
 * session. The SDK and the servers answer on real threads and post to the main looper, so the
 * helpers idle the looper and sleep in short rounds. click, clickText and waitUntil each drain the
 * looper before returning.
 */
package com.example.a5s.profile

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.a5s.R
import com.example.a5s.SignedInApp
import com.example.a5s.ai.AssistantViewModel
import com.example.a5s.ai.model.ChatRole
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.MessageCategory
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.stubs.StandIns
import com.example.a5s.ui.main.buildBatteryDetailState
import com.example.a5s.ui.theme.AppThemeMode
import com.example.a5s.ui.theme.AppThemeModeStore
import com.example.a5s.ui.xml.AfterSalesActivity
import com.example.a5s.ui.xml.AfterSalesTrackingActivity
import com.example.a5s.ui.xml.AiAssistantActivity
import com.example.a5s.ui.xml.AuthCountryCatalog
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.HelpCenterActivity
import com.example.a5s.ui.xml.MessageCenterActivity
import com.example.a5s.ui.xml.MessageCenterViewModel
import com.example.a5s.ui.xml.SessionStore
import com.example.a5s.ui.xml.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings, messages, after-sales and the AI assistant, signed in as the app signs in, against the stand-ins. */
@RunWith(AndroidJUnit4::class)
class ProfileScreensTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun signIn() {
        StandIns.start()
        // The device lookup tells whether setup already ran: the devices are added, and the
        // account created, only on the first test.
        if (StandIns.cloud.device("p11xEr", "T12PROF001") == null) {
            StandIns.cloud.addAccount(EMAIL, PWD)
            StandIns.cloud.addDevice("p11xEr", "T12PROF001", "SN-T12P")
            StandIns.cloud.bind(EMAIL, "p11xEr", "T12PROF001")
            // The second station is why the AI assistant asks which device to use in the
            // device-data test.
            StandIns.cloud.addDevice("p11xEr", "T12PROF002", "SN-T12Q")
            StandIns.cloud.bind(EMAIL, "p11xEr", "T12PROF002")
        }
        val prefs = AuthPresetStore.prefs(app)
        val region = AuthCountryCatalog.defaultCountry(app, prefs).region
        // The SDK must be started for the country's region, with that region's domain override and
        // secret, before loginByEmail can run.
        QuecSdkInitializer.ensureStarted(app, region, AuthPresetStore.userDomainOverride(region), AuthPresetStore.effectiveSecret(prefs, region))
        val auth = QuecAuthRepository()
        call { auth.loginByEmail(EMAIL, PWD) }.getOrThrow()
        // Only the access token is stored. It comes from the repository right after login, and the
        // `!!` fails the test if login left none.
        SessionStore.save(app, region, Token(accessToken = auth.getTokenOrNull()!!), false)
    }

    @Test fun temperatureUnitChosenInSettingsChangesTheBatteryDetail() {
        // The state is built again on each call, so it picks up whatever temperature unit is saved
        // at that moment.
        fun shown() = buildBatteryDetailState(app, "Station", mapOf("battery_temp" to 25), null).hostBattery.temperatureText
        assertEquals("25" + app.getString(R.string.temp_celsius), shown())
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        click(settings, R.id.rowTempUnit)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.temp_fahrenheit))
        assertEquals(app.getString(R.string.temp_fahrenheit), settings.findViewById<TextView>(R.id.tvTempUnitValue).text.toString())
        // After the switch to Fahrenheit, 25 °C shows as 25 × 9 / 5 + 32 = 77.
        assertEquals("77" + app.getString(R.string.temp_fahrenheit), shown())
    }

    @Test fun darkModeChosenInSettingsDarkensTheScreenAndLightBringsItBack() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        fun choose(label: Int) {
            click(settings.get(), R.id.rowDarkMode)
            clickText(ShadowDialog.getLatestDialog().findViewById(R.id.layoutOptions), app.getString(label))
        }
        // A new mode recreates the screen, so the controller's current activity is read each time.
        fun background() = (settings.get().window.decorView.background as ColorDrawable).color
        choose(R.string.settings_dark_mode)
        // The window background's exact color is compared, so any change to the theme's background
        // colors must be made here too.
        assertEquals(0xFF121316.toInt(), background())
        choose(R.string.settings_light_mode)
        assertEquals(0xFFF5F6F8.toInt(), background())
        // Puts the theme back to FollowSystem so later tests do not start with the mode this test
        // chose last.
        AppThemeModeStore.setAndApply(app, AppThemeMode.FollowSystem)
    }

    @Test fun messageMarkedReadLowersTheUnreadCount() {
        StandIns.cloud.postMessage(EMAIL, 1, "Update", "A new app version is out")
        StandIns.cloud.postMessage(EMAIL, 1, "Notice", "Service window on Sunday")
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        val vm = vm<MessageCenterViewModel>(center)
        waitUntil { vm.state.value!!.messages.isNotEmpty() }
        val before = vm.state.value!!.unreadStats.unreadFor(MessageCategory.System)
        // The check is for at least 2, not exactly 2: the two messages just posted are counted,
        // and messages from earlier runs against the same account may be counted too.
        assertTrue(before >= 2)
        vm.markMessageRead(vm.state.value!!.messages.first { !it.isRead })
        waitUntil { vm.state.value!!.unreadStats.unreadFor(MessageCategory.System) == before - 1 }
        // A refresh from the server follows, so the lower count must also hold on the server and
        // not only in local state.
        vm.refresh()
        waitUntil { !vm.state.value!!.refreshing }
        assertEquals(before - 1, vm.state.value!!.unreadStats.unreadFor(MessageCategory.System))
    }

    @Test fun afterSalesTicketIsSubmittedAndTracked() {
        val form = Robolectric.buildActivity(AfterSalesActivity::class.java).setup().get()
        click(form, R.id.rowProductModel)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.resources.getStringArray(R.array.after_sales_product_models).first())
        form.findViewById<EditText>(R.id.etIssueDescription).setText("The AC output stops after a minute")
        form.findViewById<EditText>(R.id.etEmail).setText(EMAIL)
        form.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        click(form, R.id.btnSubmit)
        var next: Intent? = null
        // The started intent is kept in `next` the moment it appears, because nextStartedActivity
        // removes it from the shadow's queue.
        waitUntil { shadowOf(form).nextStartedActivity?.also { next = it } != null }
        val tracking = Robolectric.buildActivity(AfterSalesTrackingActivity::class.java, next).setup().get()
        val code = tracking.findViewById<TextView>(R.id.tvTrackingCode).text.toString()
        // The displayed code is compared after removing every character that is not a letter or
        // digit, ignoring case. For example, "as-12 34" matches the ticket key "AS1234".
        assertTrue(StandIns.afterSales.tickets.keys.any { it.equals(code.replace(Regex("[^\\p{L}\\p{N}]"), ""), true) })
        waitUntil {
            tracking.findViewById<TextView>(R.id.tvTrackingStatus).text.toString() ==
                app.getString(R.string.after_sales_tracking_status_pending_customer)
        }
    }

    @Test fun aiAnswerIsKeptInTheHistory() {
        val first = Robolectric.buildActivity(AiAssistantActivity::class.java).setup().get()
        val vm = vm<AssistantViewModel>(first)
        vm.setInput("Why does the inverter shut down?")
        vm.sendMessage()
        waitUntil { !vm.state.value.isSending }
        val answer = vm.state.value.messages.last()
        assertEquals(ChatRole.Assistant, answer.role)
        assertTrue(answer.text, answer.text.contains("makes the inverter shut down to protect itself"))
        first.finish()

        // A new activity gets a new AssistantViewModel. Finding the first session's id among its
        // conversations shows the exchange was saved, not just kept in memory.
        val again = vm<AssistantViewModel>(Robolectric.buildActivity(AiAssistantActivity::class.java).setup().get())
        val kept = again.state.value.conversations.first { it.id == vm.state.value.sessionId }
        assertTrue(kept.thread.any { it.role == "assistant" && it.content.contains("inverter shut down") })
    }

    @Test fun helpCenterLoadsThePageOfTheSupportServer() {
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        // Only the URL the WebView was asked to load is read from its shadow. The page is then
        // fetched directly and its text checked.
        val page = java.net.URL(shadowOf(help.findViewById<WebView>(R.id.webView)).lastLoadedUrl).readText()
        assertTrue(page, page.contains("Help center"))
    }

    @Test fun generalQuestionAfterADeviceDataAnswerGoesToTheChat() {
        val vm = vm<AssistantViewModel>(Robolectric.buildActivity(AiAssistantActivity::class.java).setup().get())
        vm.setInput("What is my battery level?")
        vm.sendMessage()
        SignedInApp.until(8_000) { !vm.state.value.isSending }
        // Two stations: the assistant asks which one, and the pick answers from its data (the
        // statistics wait on delayed main-thread posts, so the clock runs along).
        val choice = vm.state.value.messages.last()
        // The first device option answers the assistant's question about which station to use.
        vm.selectStatsDevice(choice.id, choice.deviceOptions.first().stableId)
        SignedInApp.until(8_000) { !vm.state.value.isSending }
        assertEquals(ChatRole.Assistant, vm.state.value.messages.last().role)
        vm.setInput("Why does the inverter shut down?")
        vm.sendMessage()
        SignedInApp.until(8_000) { !vm.state.value.isSending }
        val answer = vm.state.value.messages.last().text
        assertTrue(answer, answer.contains("makes the inverter shut down to protect itself"))
    }

    /**
     * The cast lets ViewModelProvider use the activity's own store, so this returns the same
     * instance the activity is using.
     */
    private inline fun <reified T : ViewModel> vm(owner: Activity) = ViewModelProvider(owner as ViewModelStoreOwner)[T::class.java]

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Finds the first TextView with exactly this text, then walks up to the nearest ancestor with
     * a click listener, since dialog rows put the listener on the container. The `!!` fails the
     * test when no such view or ancestor exists.
     */
    private fun clickText(root: View, text: String) {
        var v: View? = find(root) { it is TextView && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    /**
     * A depth-first, pre-order search that returns the first view matching from the root, or null.
     */
    private fun find(v: View, match: (View) -> Boolean): View? = when {
        match(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), match) }
        else -> null
    }

    /**
     * The block starts at once on the calling thread and runs until its first suspension.
     * waitUntil then drives the looper until the job completes, and await returns its result or
     * rethrows its failure.
     */
    private fun <T> call(block: suspend () -> T): T {
        val d = CoroutineScope(Dispatchers.Unconfined).async { block() }
        waitUntil { d.isCompleted }
        return runBlocking { d.await() }
    }

    private fun idle() {
        // Three rounds of draining the looper with short sleeps give callbacks from real threads
        // time to post and then run.
        repeat(3) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** The SDK and the servers answer on real threads and the main looper: runs it until [done] (8 s at most). */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        while (!done()) {
            // The deadline is checked before each round, so a condition that never holds fails
            // after 8 s with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private companion object {
        const val EMAIL = "t12.profile@example.com"
        const val PWD = "Prof1234"
    }
}
