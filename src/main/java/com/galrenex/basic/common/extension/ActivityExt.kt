/*
 * Adds back press handling to a ComponentActivity. The lambda returns true when it has consumed
 * the event; otherwise the callback steps aside and the press goes on to the dispatcher's other
 * handlers.
 */
package com.galrenex.basic.common.extension

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.LifecycleOwner

/**
 * 处理回退事件的监听
 */
fun ComponentActivity.addOnBackPressed(
    owner: LifecycleOwner,
    onBackPressed: () -> Boolean
): OnBackPressedCallback {
    return backPressedCallback(this, onBackPressed)
        .also { onBackPressedDispatcher.addCallback(owner, it) }
}

/**
 * 在Activity的生命周期中不决定移除当前事件的监听
 */
fun ComponentActivity.addOnBackPressed(onBackPressed: () -> Boolean): OnBackPressedCallback {
    return backPressedCallback(this, onBackPressed)
        .also { onBackPressedDispatcher.addCallback(it) }
}

private fun backPressedCallback(type: ComponentActivity, onBackPressed: () -> Boolean): OnBackPressedCallback = object : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (!onBackPressed.invoke()) {
            // Disabling first stops the dispatcher from calling this same callback again, and it
            // is enabled again afterwards for the next press.
            isEnabled = false
            type.onBackPressedDispatcher.onBackPressed()
            isEnabled = true
        }
    }
}
