package com.example.a5s.ui.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.example.a5s.ui.perf.PerformanceTrace

/**
 * Logs each screen's lifecycle through PerformanceTrace: when a page is created, resumed and
 * destroyed, and how long it stayed in front.
 */
object PageTraceLogger {
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                PerformanceTrace.incrementCounter("page.${name(activity)}.created")
                PerformanceTrace.log("page", "${name(activity)} created restored=${savedInstanceState != null}")
            }

            override fun onActivityStarted(activity: Activity) = Unit

            override fun onActivityResumed(activity: Activity) {
                PerformanceTrace.markTimestamp(visibleKey(activity))
                PerformanceTrace.log("page", "${name(activity)} resumed")
            }

            override fun onActivityPaused(activity: Activity) {
                val shown = PerformanceTrace.markTimestamp(visibleKey(activity))
                if (shown != Long.MAX_VALUE) {
                    PerformanceTrace.logDuration("page.${name(activity)}.visible", shown)
                }
            }

            override fun onActivityStopped(activity: Activity) = Unit

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) {
                PerformanceTrace.log("page", "${name(activity)} destroyed finishing=${activity.isFinishing}")
            }
        })
    }

    private fun name(activity: Activity): String = activity.javaClass.simpleName

    private fun visibleKey(activity: Activity): String = "page.${name(activity)}.visible"
}
