/*
 * Wraps a single nullable auth key that defaults to null when omitted.
 */
package com.galrenex.app.device.bean

data class QuecDeviceBindPkDkModel(
    var authKey:String ? = null)
