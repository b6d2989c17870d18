package com.example.a5s.ble

import android.bluetooth.BluetoothManager
import android.content.Context

/** The phone's Bluetooth adapter as the add-device screens see it. */
class BleScanner(context: Context) {
    private val appContext = context.applicationContext

    /** False when the phone has no Bluetooth adapter or it is switched off. */
    fun isBluetoothEnabled(): Boolean =
        appContext.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true
}
