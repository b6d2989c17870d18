/*
 * Drives the automation editor, scene editor and automation list screens under Robolectric, then
 * reads back what reached the simulated cloud and device. Before each test, signIn seeds one
 * account, device and binding the first time, resets two switches, starts the SDK and stores a
 * session token. A screen started for a result is handled by answer: it builds that activity from
 * the recorded intent, lets a lambda work it, and feeds its result back to the caller. The SDK
 * replies on real threads that post to the main looper, so call and waitUntil pump the looper
 * every 20 ms, for up to 8 seconds, instead of idling once.
 */
package com.example.a5s.automation

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.a5s.R
import com.example.a5s.i18n.localizedText
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecAutomationRepository
import com.example.a5s.quec.QuecSceneRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.stubs.StandIns
import com.example.a5s.ui.xml.AuthCountryCatalog
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.AutomationActionSetupActivity
import com.example.a5s.ui.xml.AutomationActionSetupViewModel
import com.example.a5s.ui.xml.AutomationActivity
import com.example.a5s.ui.xml.AutomationEditorActivity
import com.example.a5s.ui.xml.AutomationEditorMode
import com.example.a5s.ui.xml.AutomationEditorViewModel
import com.example.a5s.ui.xml.AutomationSceneCardItem
import com.example.a5s.ui.xml.AutomationViewModel
import com.example.a5s.ui.xml.SceneEditorActivity
import com.example.a5s.ui.xml.SceneEditorMode
import com.example.a5s.ui.xml.SceneEditorViewModel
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
import java.time.Duration

/** The automation and scene screens, signed in as the app signs in, against the cloud stand-in's simulated device. */
@RunWith(AndroidJUnit4::class)
class AutomationScreensTest {
    /**
     * A getter, so each use reads the current application context.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Re-read on every access, so it finds the device once signIn has added it, and is null before
     * then.
     */
    private val station get() = StandIns.cloud.device(PK, DK)

    @Before fun signIn() {
        StandIns.start()
        // The simulated cloud keeps its accounts and devices between tests, so they are added only
        // on the first run.
        if (station == null) {
            StandIns.cloud.addAccount(EMAIL, PWD)
            StandIns.cloud.addDevice(PK, DK, "SN-T12")
            StandIns.cloud.bind(EMAIL, PK, DK)
        }
        // Both switches start off, so tests that expect a switch to read true start from a known
        // value.
        station!!.write(mapOf("ac_switch_hm" to false, "dc_switch_hm" to false))
        val prefs = AuthPresetStore.prefs(app)
        val region = AuthCountryCatalog.defaultCountry(app, prefs).region
        // The region comes from the default country the sign-in screens use, and the SDK is
        // started with that region's domain override and secret before any login.
        QuecSdkInitializer.ensureStarted(app, region, AuthPresetStore.userDomainOverride(region), AuthPresetStore.effectiveSecret(prefs, region))
        val auth = QuecAuthRepository()
        // getOrThrow fails setup at once on a failed login, rather than leaving a later wait to
        // time out.
        call { auth.loginByEmail(EMAIL, PWD) }.getOrThrow()
        // The token is saved the way the app saves it, so the activities under test find a
        // signed-in session.
        SessionStore.save(app, region, Token(accessToken = auth.getTokenOrNull()!!), false)
    }

    @Test fun automationWithTimeConditionAndDeviceActionIsSavedToTheCloud() {
        val editor = editorWith(action = true)
        click(editor, R.id.btnSave)
        val vm = vm<AutomationEditorViewModel>(editor)
        // Saving a new automation puts the editor in EDIT mode once the cloud has given it an id,
        // so draft.id is set after this wait.
        waitUntil { vm.uiState.value!!.mode == AutomationEditorMode.EDIT }
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing)
        val stored = call { QuecAutomationRepository().getAutomationDetail(vm.uiState.value!!.draft.id!!) }.getOrThrow()
        assertEquals(listOf(ConditionType.TIME), stored.conditions.map { it.type })
        val action = stored.actions.single().devicePropertyAction!!
        // The pair checks the target device key and the property code in one assertion.
        assertEquals(DK to "ac_switch_hm", action.targetDevice!!.deviceKey to action.property!!.code)
    }

    @Test fun disabledAutomationStaysDisabledWhenItsDetailIsSavedAgain() {
        val editor = editorWith(action = true)
        click(editor, R.id.btnSave)
        val vm = vm<AutomationEditorViewModel>(editor)
        waitUntil { vm.uiState.value!!.mode == AutomationEditorMode.EDIT }
        val repo = QuecAutomationRepository()
        val id = vm.uiState.value!!.draft.id!!
        // The automation is disabled, then its detail is fetched and sent back unchanged; the list
        // must still report it disabled, so the update has to carry the detail's enabled flag.
        call { repo.updateAutomationEnabled(id, false) }.getOrThrow()
        val detail = call { repo.getAutomationDetail(id) }.getOrThrow()
        call { repo.updateAutomation(detail) }.getOrThrow()
        assertFalse(call { repo.getAutomationList() }.getOrThrow().single { it.id == id }.enabled)
    }

    @Test fun pickedTimeAndEffectiveTimeRangeAreSavedAndShown() {
        // The lambda works the condition screen before its confirm: it opens the time row, sets
        // the wheels to 21 and 47, and checks that the row shows 21:47.
        val editor = editorWith(action = true) { condition ->
            click(condition, R.id.rowTime)
            pick(ShadowDialog.getLatestDialog(), R.id.pickerHour to 21, R.id.pickerMinute to 47)
            assertEquals("21:47", condition.findViewById<TextView>(R.id.tvTimeValue).text.toString())
        }
        // Back in the editor, the new condition's time appears somewhere in its view tree.
        assertTrue(texts(editor.window.decorView).any { "21:47" in it })
        click(editor, R.id.rowEffectiveTime)
        val range = ShadowDialog.getLatestDialog()
        // The custom-time choice shows the start and end wheels; 8, 5, 21 and 30 are then shown
        // zero-padded as 08:05 - 21:30.
        range.findViewById<View>(R.id.btnCustomTime).performClick()
        pick(range, R.id.pickerStartHour to 8, R.id.pickerStartMinute to 5, R.id.pickerEndHour to 21, R.id.pickerEndMinute to 30)
        assertEquals("08:05 - 21:30", editor.findViewById<TextView>(R.id.tvEffectiveTimeValue).text.toString())
        click(editor, R.id.btnSave)
        val vm = vm<AutomationEditorViewModel>(editor)
        waitUntil { vm.uiState.value!!.mode == AutomationEditorMode.EDIT }
        val stored = call { QuecAutomationRepository().getAutomationDetail(vm.uiState.value!!.draft.id!!) }.getOrThrow()
        assertEquals("21:47", stored.conditions.single().timeCondition!!.executeAt)
        // The effective range is stored as the automation's precondition, not as a second
        // condition; the single() above confirms there is one condition.
        assertEquals("08:05" to "21:30", stored.precondition!!.startTime to stored.precondition!!.endTime)
    }

    @Test fun testingTheAutomationSwitchesTheSimulatedDevice() {
        val editor = editorWith(action = true)
        val vm = vm<AutomationEditorViewModel>(editor)
        click(editor, R.id.btnTest)
        // The status leaves the starting text once the test request has been answered, and by then
        // the device switch is on.
        waitUntil { vm.uiState.value!!.status != app.localizedText(R.string.automation_test_starting) }
        assertEquals(true, station!!.get("ac_switch_hm"))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7)) // the editor asks for the result 6.5 s later
        // testing turns false only after the delayed result query, which the 7 seconds of looper
        // time above let run.
        waitUntil { !vm.uiState.value!!.testing }
        // The expected text is the success string formatted with the arguments 1 and 0.
        assertEquals(app.localizedText(R.string.automation_test_success, 1, 0), vm.uiState.value!!.status)
    }

    @Test fun automationWithoutActionIsRefused() {
        val editor = editorWith(action = false)
        // With no action, save is refused before any cloud call: both the status and the action
        // row's error show the validator message, and the editor stays open.
        click(editor, R.id.btnSave)
        val message = app.localizedText(R.string.automation_validator_action_required)
        assertEquals(message, vm<AutomationEditorViewModel>(editor).uiState.value!!.status)
        assertEquals(message, editor.findViewById<TextView>(R.id.tvActionError).text.toString())
        assertFalse(editor.isFinishing)
    }

    @Test fun confirmingTheDeviceActionSheetBeforeItsPropertiesLoadKeepsTheActions() {
        val editor = editorWith(action = true)
        val vm = vm<AutomationEditorViewModel>(editor)
        // single() holds because editorWith added actions for only one device.
        val device = vm.displayedActionDevices().single()
        // Tapping the first action row opens that device's action sheet; confirming it at once,
        // before its properties load, must leave the existing ac_switch_hm action in place.
        editor.findViewById<ViewGroup>(R.id.layoutActions).getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSheetConfirm).performClick()
        assertEquals(listOf("ac_switch_hm"), vm.actionsForDevice(device).map { it.devicePropertyAction!!.property!!.code })
    }

    @Test fun sceneRunsItsDeviceActions() {
        // setup() takes the activity through create, start and resume, so its views and view model
        // exist.
        val editor = Robolectric.buildActivity(SceneEditorActivity::class.java).setup().get()
        editor.findViewById<EditText>(R.id.etName).setText("Evening")
        click(editor, R.id.btnAddAction)
        val device = pickDevice(editor)
        // The device actions as the action setup screen builds them (the scene sheet builds the same DEVICE_PROPERTY actions).
        val scene = vm<SceneEditorViewModel>(editor)
        scene.replaceActionsForDevice(device, setupActions(device, "dc_switch_hm"))
        click(editor, R.id.btnSave)
        // EDIT mode means the cloud accepted the scene and the draft now has its sceneId.
        waitUntil { scene.uiState.value!!.mode == SceneEditorMode.EDIT }

        // A fresh automation tab loads its list from the cloud; waiting for the new scene's card
        // proves the list has fetched it.
        val tab = Robolectric.buildActivity(AutomationActivity::class.java).setup().get()
        val list = vm<AutomationViewModel>(tab)
        val id = scene.uiState.value!!.draft.sceneId
        waitUntil { list.uiState.value!!.cards.any { it is AutomationSceneCardItem && it.scene.sceneId == id } }
        list.executeScene(list.uiState.value!!.cards.filterIsInstance<AutomationSceneCardItem>().first { it.scene.sceneId == id }.scene)
        // successSceneKeys fills once a scene run is reported successful, and only then is the
        // device switch checked.
        waitUntil { list.uiState.value!!.successSceneKeys.isNotEmpty() }
        assertEquals(true, station!!.get("dc_switch_hm"))
    }

    @Test fun sceneEnumActionIsReadBackAsSaved() {
        val editor = Robolectric.buildActivity(SceneEditorActivity::class.java).setup().get()
        editor.findViewById<EditText>(R.id.etName).setText("Night")
        click(editor, R.id.btnAddAction)
        val device = pickDevice(editor)
        val scene = vm<SceneEditorViewModel>(editor)
        // The set lambda replaces the default switch-on with the raw enum value "1" for the screen
        // light property.
        scene.replaceActionsForDevice(device, setupActions(device, "machine_screen_light_as") { it.setRawValue(DK, "machine_screen_light_as", "1") })
        click(editor, R.id.btnSave)
        waitUntil { scene.uiState.value!!.mode == SceneEditorMode.EDIT }
        val saved = call { QuecSceneRepository().getSceneDetail(scene.uiState.value!!.draft.sceneId) }.getOrThrow()
        // The stored target must come back as an EnumValue holding the string "1", the same type
        // and text that were saved.
        assertEquals("1", (saved.actions.single().devicePropertyAction!!.targetValue as EnumValue).value)
    }

    /** A new automation in the editor with a time condition from the condition screen (worked by [setTime]) and, if asked, an AC-switch action. */
    private fun editorWith(action: Boolean, setTime: (Activity) -> Unit = {}): AutomationEditorActivity {
        val editor = Robolectric.buildActivity(AutomationEditorActivity::class.java).setup().get()
        click(editor, R.id.btnAddCondition)
        // The add-condition dialog lists the kinds of condition; clicking the localized
        // choose-time entry starts the condition screen for a result.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.localizedText(R.string.automation_ui_choose_time))
        // setTime works the condition screen before confirm; the default does nothing and leaves
        // the screen's own time.
        answer(editor) { condition -> setTime(condition); click(condition, R.id.btnConfirm) }
        if (action) {
            click(editor, R.id.btnAddAction)
            // The add-action dialog's device-property entry starts the device selection screen,
            // and after it the action setup screen.
            clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.localizedText(R.string.automation_ui_set_device_property))
            pickDevice(editor)
            answer(editor) { setup ->
                val vm = vm<AutomationActionSetupViewModel>(setup)
                // The property map for DK is filled asynchronously from the SDK, so the switch
                // value is set only once it has entries.
                waitUntil { vm.uiState.value!!.propertyMap[DK].orEmpty().isNotEmpty() }
                vm.setBoolValue(DK, "ac_switch_hm", true)
                click(setup, R.id.btnConfirm)
            }
        }
        return editor
    }

    /** Picks this test's device on the device selection screen the editor opened. */
    private fun pickDevice(from: Activity): DeviceInfo {
        // Set inside the answer lambda, which runs before answer returns, so it is filled by the
        // time it is read below.
        var picked: DeviceInfo? = null
        answer(from) { selection ->
            waitUntil { texts(selection.window.decorView).contains("Power Station $DK") }
            clickText(selection.window.decorView, "Power Station $DK")
            click(selection, R.id.btnConfirm)
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            picked = (shadowOf(selection).resultIntent.getSerializableExtra("extra_devices_result") as ArrayList<DeviceInfo>).single()
        }
        return picked!!
    }

    /** The actions the action setup screen returns for this device after [set] (by default one switch turned on). */
    private fun setupActions(
        device: DeviceInfo,
        code: String,
        set: (AutomationActionSetupViewModel) -> Unit = { it.setBoolValue(DK, code, true) },
    ): List<AutomationAction> {
        // Unlike in editorWith, the setup screen is built directly with the device in its extras
        // rather than started by an editor.
        val intent = Intent(app, AutomationActionSetupActivity::class.java)
            .putExtra(AutomationActionSetupActivity.EXTRA_DEVICES, arrayListOf(device))
        val setup = Robolectric.buildActivity(AutomationActionSetupActivity::class.java, intent).setup().get()
        val vm = vm<AutomationActionSetupViewModel>(setup)
        // Same wait as in editorWith: the set lambda needs DK's properties to be loaded.
        waitUntil { vm.uiState.value!!.propertyMap[DK].orEmpty().isNotEmpty() }
        set(vm)
        click(setup, R.id.btnConfirm)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        return shadowOf(setup).resultIntent.getSerializableExtra(AutomationActionSetupActivity.EXTRA_RESULT) as ArrayList<AutomationAction>
    }

    /** Runs the screen [from] started for a result, lets [fill] work it, and hands its result back. */
    private fun answer(from: Activity, fill: (Activity) -> Unit) {
        // Idling first makes sure the click that started the screen has been handled and its
        // intent recorded.
        idle()
        // Robolectric removes the start it returns, so each call to answer handles the next
        // started screen in order.
        val started = shadowOf(from).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
        idle()
        fill(screen)
        // Delivers the screen's result code and intent to the caller's onActivityResult, as if the
        // screen had finished and returned.
        shadowOf(from).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    /** Turns the time picker dialog's wheels to the given values and confirms it. */
    private fun pick(dialog: Dialog, vararg wheels: Pair<Int, Int>) {
        // Each pair is a picker view id and the value to put on that wheel.
        wheels.forEach { (id, value) -> dialog.findViewById<NumberPicker>(id).value = value }
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        idle()
    }

    /**
     * The provider returns the instance already held in the activity's store, so the test sees the
     * same view model the screen uses.
     */
    private inline fun <reified T : ViewModel> vm(owner: Activity) = ViewModelProvider(owner as ViewModelStoreOwner)[T::class.java]

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun clickText(root: View, text: String) {
        // The first TextView whose text matches exactly, in depth-first order.
        var v: View? = find(root) { it is TextView && it.text.toString() == text }
        // Walks up to the nearest ancestor with a click listener, since a row may handle the click
        // rather than its label; v!! fails if there is none.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    /**
     * Depth-first search in pre-order: a parent that matches wins over its children, and the first
     * matching child wins over later ones.
     */
    private fun find(v: View, match: (View) -> Boolean): View? = when {
        match(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), match) }
        else -> null
    }

    /**
     * Collects the text of every TextView leaf, EditText included, in layout order; views that are
     * not TextViews add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    private fun <T> call(block: suspend () -> T): T {
        // The Unconfined dispatcher starts block on this thread. Blocking here instead would stop
        // the main looper, so any SDK callback posted there could not run while waitUntil polls.
        val d = CoroutineScope(Dispatchers.Unconfined).async { block() }
        waitUntil { d.isCompleted }
        // The deferred has already completed, so runBlocking only returns its value or rethrows
        // its failure.
        return runBlocking { d.await() }
    }

    private fun idle() {
        // Three rounds with short sleeps let work that background threads post during one round
        // run in the next.
        repeat(3) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** The SDK answers on real threads and the main looper: runs it until [done] (8 s at most). */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        while (!done()) {
            // Once 8 seconds have passed, the test fails with the message timed out.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private companion object {
        const val EMAIL = "t12.automation@example.com"
        const val PWD = "Auto1234"
        const val PK = "p11xEr"
        const val DK = "T12AUTO001"
    }
}
