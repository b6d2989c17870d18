/*
 * Shared constant holding the channel type number used for BLE channels.
 */
package com.example.a5s.ui.xml

const val QUEC_CHANNEL_TYPE_BLE = 3
