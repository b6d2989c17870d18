/*
 * Gives tests a signed-in app and real-time bounded waits. idle advances the main looper in small
 * steps while real time passes, until repeats idle and a hook until a condition holds, and await
 * runs a suspend block on the IO dispatcher while polling it with until, so main-thread posts the
 * block needs still run. signIn follows the login screen: it saves a domain secret, starts the SDK
 * for the region, logs in through await and saves the returned token as the session.
 */
package com.example.a5s

import android.app.Application
import android.os.Looper
import com.example.a5s.iot.Region
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test support: the app signed in against the stand-ins, and bounded waits on the SDK's real threads. */
object SignedInApp {
    /** Runs the main looper with its clock kept in step with the real one (the SDK's timeouts are delayed main-thread posts). */
    fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }

    /** Idles, running [between] after each round, until [done] holds; fails after [millis]. */
    fun until(millis: Long, between: () -> Unit = {}, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        // The condition is checked before each round, so one that already holds returns at once;
        // each round is five idle steps plus the between hook.
        while (!done() && System.currentTimeMillis() < end) { idle(); between() }
        // Asserts done once more after the loop, so a condition that turned true in the last round
        // still passes.
        assertTrue("timed out", done())
    }

    /** Runs [block] off the main thread, idling as [until] does, and returns its result. */
    fun <T> await(millis: Long, between: () -> Unit = {}, block: suspend () -> T): T {
        // Runs on IO, not the test thread, because the block's work needs main-looper posts that
        // only the polling loop runs.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        until(millis, between) { job.isCompleted }
        // The job has finished by now, so runBlocking only takes its result and rethrows any
        // exception the block threw.
        return runBlocking { job.await() }
    }

    /** What LoginActivity does: keep the typed domain secret, start the SDK for the region, sign in, save the session. */
    fun signIn(app: Application, email: String, password: String, millis: Long, between: () -> Unit = {}, region: Region = Region.NA) {
        val prefs = AuthPresetStore.prefs(app)
        AuthPresetStore.saveDomainSecret(prefs, region, "t-domain-secret")
        QuecSdkInitializer.ensureStarted(app, region, AuthPresetStore.userDomainOverride(region), AuthPresetStore.effectiveSecret(prefs, region))
        val auth = QuecAuthRepository()
        await(millis, between) { auth.loginByEmail(email, password) }.getOrThrow()
        // After a successful login the token must be present, or !! fails the test here.
        SessionStore.save(app, region, Token(auth.getTokenOrNull()!!), false)
    }
}
