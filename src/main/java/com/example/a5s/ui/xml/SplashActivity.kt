/*
 * Picks the first screen from the saved session, then finishes itself.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.os.Bundle
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity

/**
 * The launcher. It restores the saved session and starts the SDK, then sends a signed-in user to
 * the device home and anyone else to sign-in, and leaves the back stack.
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored first, because both the SDK start and the isLoggedIn check below read the
        // session.
        SessionStore.restore(this)
        // The SDK starts once here with the session's region, or the default region's secret.
        QuecSdkInitializer.ensureStartedForLaunch(this)
        val target = if (SessionStore.isLoggedIn()) DeviceListActivity::class.java else LoginActivity::class.java
        startActivity(Intent(this, target))
        finish()
    }
}
