package com.example.a5s.ui.base

import android.content.Context
import android.media.AudioManager
import android.view.View

/**
 * The press sound of panel controls. It follows the system "touch sounds" setting:
 * AudioManager plays the click only while that setting is on.
 */
object PanelSoundSettings {
    fun playIfEnabled(view: View) {
        val audioManager = view.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }
}
