/*
 * Failure reasons that file-transfer clients report to their listeners.
 */
package com.galrenex.app.blesdk.v2.api

enum class BleFileErrorType {
    COMMON,
    NOT_CONNECT,
    NO_FILE_PATH,
    FILE_CHECK_FAIL,
    DEVICE_REFUSE,
    DEVICE_CANCELLED,
    DEVICE_FAIL,
    TIMEOUT,
}
