package com.example.a5s.stubs

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.a5s.R
import com.example.a5s.ui.xml.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import java.io.File
import java.time.Duration

/**
 * The start command (README): runs the app in Robolectric, its host here, with the stand-ins
 * running. The real App starts, then the launcher activity, and each activity it starts in turn;
 * the texts of the screen it stops on are printed and the screen is saved to target/start-screen.png.
 * With -Da5s.signIn=true it signs in on the login screen with the stand-in's demo account first.
 * The states of the background works the app queued are printed with the texts.
 *
 *     mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Da5s.signIn=true]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [AppStart.StartupProvider::class])
class AppStart {
    /**
     * The host's part that Robolectric leaves out: on a phone the merged manifest's androidx.startup
     * provider initializes WorkManager before Application.onCreate; here that is done as App.onCreate
     * calls super.onCreate(), with WorkManager's test scheduler.
     */
    @Implements(Application::class)
    class StartupProvider : ShadowApplication() {
        @RealObject private lateinit var application: Application

        /**
         * Android's own Application.onCreate has an empty body. This shadow replaces it, so here
         * super.onCreate() initializes the test WorkManager and does nothing else.
         */
        @Implementation protected fun onCreate() = WorkManagerTestInitHelper.initializeTestWorkManager(application)
    }

    @Test
    fun start() {
        StandIns.start()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (step in 0 until 5) {
            idle()
            if (System.getProperty("a5s.signIn") == "true") {
                activity.findViewById<EditText?>(R.id.etAccount)?.let {
                    it.setText(StandIns.DEMO_EMAIL)
                    activity.findViewById<EditText>(R.id.etPassword).setText(StandIns.DEMO_PASSWORD)
                    // No user-domain secret is built in: the screen asks for one, and the stand-in takes any.
                    activity.findViewById<EditText>(R.id.etDomainSecret).setText("stand-in")
                    activity.findViewById<View>(R.id.cbAgree)?.performClick()
                    activity.findViewById<View>(R.id.btnLogin).performClick()
                    idle()
                }
            }
            // A request with no activity named (the notification-permission prompt) ends the walk.
            val next = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
        }
        repeat(3) { idle() } // the home's live values and the weather arrive
        println("Screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
        WorkManager.getInstance(activity).getWorkInfos(WorkQuery.fromStates(*WorkInfo.State.values())).get()
            .forEach { work -> println("Work: ${work.tags.first { it.contains('.') }.substringAfterLast('.')} ${work.state}") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("a5s.screenshot", "target/start-screen.png"))
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${out.path}")
    }

    private fun idle() {
        repeat(20) {
            // The clock follows real time, so the code's delayed main-thread work runs as on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank()) ->
            listOf(view.text.ifBlank { "[${view.hint}]" }.toString())
        else -> emptyList()
    }
}
