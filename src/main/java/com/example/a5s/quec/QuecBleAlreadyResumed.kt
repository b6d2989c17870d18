/*
 * Recognizes the IllegalStateException the BLE SDK throws when its sendData result callback
 * completes twice, and decides whether that crash qualifies for containment.
 */
package com.example.a5s.quec

private const val ALREADY_RESUMED_PREFIX = "Already resumed"

const val QUEC_BLE_SEND_RESULT_CLASS = "com.galrenex.app.blesdk.v2.impl.QuecBleClient\$sendData\$2\$1"

const val QUEC_BLE_SEND_RESULT_METHOD = "onResult"

fun Throwable.isQuecBleSendDataAlreadyResumed(): Boolean {
    if (this !is IllegalStateException) return false
    val message = message ?: return false
    // Both checks must match: an "Already resumed" error with no frame from the SDK's sendData
    // onResult returns false.
    return message.startsWith(ALREADY_RESUMED_PREFIX) && stackTrace.any { frame ->
        frame.className == QUEC_BLE_SEND_RESULT_CLASS &&
            frame.methodName == QUEC_BLE_SEND_RESULT_METHOD
    }
}

/**
 * Returns false for any error on the main thread.
 */
fun shouldContainQuecBleAlreadyResumed(
    failureThread: Thread,
    mainThread: Thread,
    error: Throwable,
): Boolean = failureThread != mainThread && error.isQuecBleSendDataAlreadyResumed()
