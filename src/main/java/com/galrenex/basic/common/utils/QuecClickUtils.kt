/*
 * Debounces clicks with one timestamp shared by every view using setOnQuecClickListener, so a
 * click on one view can suppress a click on another.
 */
package com.galrenex.basic.common.utils

import android.view.View
import com.galrenex.basic.queclog.QLog

/**
 * Filter click events
 */
object QuecClickUtils {

    /** Last click time */
    private var lastClickTime: Long = 0

    fun isFastClick(): Boolean {
        val currentClickTime = System.currentTimeMillis()
        val timeInterval = currentClickTime - lastClickTime
        // A zero or negative interval is not treated as fast. Rejected clicks leave lastClickTime
        // unchanged, so the 800 ms window counts from the last accepted click.
        if (timeInterval in 1..799) {
            QLog.i("is fast click, filter")
            return true
        }
        lastClickTime = currentClickTime
        return false
    }

}

fun View.setOnQuecClickListener(listener: (View) -> Unit) {
    setOnClickListener { view ->
        if (!QuecClickUtils.isFastClick()) {
            listener(view)
        }
    }
}
