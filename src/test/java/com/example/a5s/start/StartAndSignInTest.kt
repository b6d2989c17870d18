package com.example.a5s.start

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.a5s.MainActivity
import com.example.a5s.R
import com.example.a5s.databinding.ActivityAutomationBinding
import com.example.a5s.iot.Region
import com.example.a5s.stubs.StandIns
import com.example.a5s.stubs.cloud.CloudStandIn
import com.example.a5s.stubs.google.GoogleSignInStandIn
import com.example.a5s.ui.xml.AccountCenterActivity
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.DeviceListActivity
import com.example.a5s.ui.xml.LoginActivity
import com.example.a5s.ui.xml.RegisterActivity
import com.example.a5s.ui.xml.SessionStore
import com.example.a5s.ui.xml.SplashActivity
import com.example.a5s.widget.DeviceStatusWidgetConfigActivity
import com.example.a5s.widget.DeviceStatusWidgetProvider
import com.example.a5s.widget.DeviceStatusWidgetStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager

/** The start, sign-in, registration and log-out paths against the cloud stand-in, and the Compose shell. */
@RunWith(AndroidJUnit4::class)
class StartAndSignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun signedOut() {
        StandIns.start()
        SessionStore.clear()
    }

    @Test fun startThenSignInSavesSessionAndOpensDeviceHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val toLogin = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        val home = signIn(login, StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD)
        assertEquals(DeviceListActivity::class.java.name, home?.component?.className)
        assertTrue(SessionStore.isLoggedIn())
        assertEquals(SessionStore.token!!.accessToken, AuthPresetStore.prefs(login).getString("session_token", null))
    }

    @Test fun boundStatusWidgetWithNoSessionStartsOnLogin() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        SessionStore.clear(app)
        // The app's process starts afresh each time: the session is restored from the stored keys again.
        val newProcess = { SessionStore::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false) }
        newProcess()
        val id = widgets.createWidget(DeviceStatusWidgetProvider::class.java, R.layout.widget_device_status_small)
        DeviceStatusWidgetStore.bindWidget(app, id, DeviceStatusWidgetStore.identifierFor("p11xEr", "T19WIDGET1"))
        newProcess()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(app.getString(R.string.widget_status_not_logged_in), widgets.getViewFor(id).findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test fun wrongPasswordShowsErrorAndStaysOnLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(signIn(login, StandIns.DEMO_EMAIL, "Wrong9999"))
        assertEquals("code=${CloudStandIn.WRONG_PASSWORD}, msg=wrong account or password", login.findViewById<TextView>(R.id.tvError).text.toString())
        assertFalse(SessionStore.isLoggedIn())
    }

    @Test fun registerByEmailCodeThenSignIn() {
        val email = "new${System.nanoTime()}@example.com"
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        AuthPresetStore.saveDomainSecret(AuthPresetStore.prefs(app), Region.EU, "stand-in")
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.findViewById<EditText>(R.id.etAccount).setText(email)
        reg.findViewById<android.widget.CheckBox>(R.id.cbAgree).isChecked = true
        reg.findViewById<View>(R.id.btnSendCode).performClick()
        val code = waitFor { StandIns.cloud.sentCode(email) }
        assertNotNull(code)
        reg.findViewById<EditText>(R.id.etCode).setText(code)
        reg.findViewById<EditText>(R.id.etPassword).setText("Pass1234")
        reg.findViewById<EditText>(R.id.etConfirmPassword).setText("Pass1234")
        reg.findViewById<View>(R.id.btnRegister).performClick()
        assertNotNull(waitFor { reg.isFinishing.takeIf { it } })
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(DeviceListActivity::class.java.name, signIn(login, email, "Pass1234")?.component?.className)
    }

    @Test fun logOutReturnsToLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNotNull(signIn(login, StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD))
        val account = Robolectric.buildActivity(AccountCenterActivity::class.java).setup().get()
        account.findViewById<View>(R.id.btnLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        val next = waitFor { shadowOf(account).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertFalse(SessionStore.isLoggedIn())
        assertNull(AuthPresetStore.prefs(account).getString("session_token", null))
    }

    @Test fun googleSignInAfterACancelSavesSessionAndOpensDeviceHome() {
        // Robolectric's Credential Manager service takes requests and never answers; without it, as
        // on a device that has none, the app falls back to Google's sign-in screen (the stand-in).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etDomainSecret).setText("stand-in")
        login.findViewById<android.widget.CheckBox>(R.id.cbAgree).isChecked = true
        val google = login.findViewById<View>(R.id.btnGoogleLogin)
        google.performClick()
        assertNotNull(waitFor { shadowOf(login).peekNextStartedActivity() })
        GoogleSignInStandIn.cancel(login)
        assertEquals(View.GONE, login.findViewById<View>(R.id.tvGoogleError).visibility)
        assertTrue(google.isEnabled)
        google.performClick()
        assertNotNull(waitFor { shadowOf(login).peekNextStartedActivity() })
        GoogleSignInStandIn.signIn(login, "picked@example.com")
        assertEquals(DeviceListActivity::class.java.name, waitFor { shadowOf(login).nextStartedActivity }?.component?.className)
        assertTrue(SessionStore.isLoggedIn())
        assertEquals("picked@example.com", AuthPresetStore.recentAccountFor(AuthPresetStore.prefs(login), Region.EU))
    }

    @Test fun passwordStartsHiddenAndHiddenContainersTakeTheirButtons() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val password = login.findViewById<EditText>(R.id.etPassword)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        login.findViewById<View>(R.id.btnTogglePassword).performClick()
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        // Robolectric's maker is none of those the widget setup banner is shown for.
        val widget = Robolectric.buildActivity(DeviceStatusWidgetConfigActivity::class.java, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get()
        assertFalse(widget.findViewById<View>(R.id.btnWidgetOemHintDismiss).isShown)
        assertFalse(widget.findViewById<View>(R.id.btnWidgetOemHintSettings).isShown)
        val automation = ActivityAutomationBinding.inflate(login.layoutInflater)
        login.setContentView(automation.root)
        automation.layoutEmpty.visibility = View.GONE
        assertFalse(automation.btnCreateEmpty.isShown)
    }

    @Test fun composeShellMovesFromLoginToTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Sign in").assertIsDisplayed()
            // The agreement circle is the only clickable without text before an account is typed.
            compose.onNode(hasClickAction() and !hasSetTextAction() and !hasText("", substring = true)).performClick()
            compose.onNode(hasSetTextAction()).performTextInput(StandIns.DEMO_EMAIL)
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Home").assertIsDisplayed()
            compose.onNodeWithText("Me").assertIsDisplayed()
        }
    }

    /** Fills the login form and taps sign-in; returns the activity it then starts, if any within a few seconds. */
    private fun signIn(login: Activity, account: String, password: String): Intent? {
        login.findViewById<EditText>(R.id.etAccount).setText(account)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<EditText>(R.id.etDomainSecret).setText("stand-in")
        login.findViewById<android.widget.CheckBox>(R.id.cbAgree).isChecked = true
        login.findViewById<View>(R.id.btnLogin).performClick()
        return waitFor { shadowOf(login).nextStartedActivity }
    }

    private fun <T> waitFor(what: () -> T?): T? {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(100)
        }
        return null
    }
}
