/*
 * Writes info through QLog under the fixed tag QuecBleManager.
 */
@file:JvmName("QuecBleManagerKt")

package com.galrenex.app.blesdk.v2.impl

import com.galrenex.basic.queclog.QLog

internal fun log(info: String) {
    QLog.i("QuecBleManager", info)
}
