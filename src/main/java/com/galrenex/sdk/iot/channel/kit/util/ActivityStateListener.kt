/*
 * Counts started activities, and only the transitions 0 to 1 and 1 to 0 call the listener.
 * Example: A starts (true), B starts, A stops, B stops (false).
 */
package com.galrenex.sdk.iot.channel.kit.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 前后台切换监听：第一个 Activity 可见时回调 true，最后一个不可见时回调 false
 */
class ActivityStateListener(private val listener: (isForeground: Boolean) -> Unit) : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) listener(true)
    }

    override fun onActivityStopped(activity: Activity) {
        // The > 0 guard keeps the count from going negative when a stop arrives without a counted
        // start, such as for an activity started before registration.
        if (startedCount > 0 && --startedCount == 0) listener(false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
