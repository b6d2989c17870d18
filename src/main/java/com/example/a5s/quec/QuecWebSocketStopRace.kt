package com.example.a5s.quec

internal const val QUEC_WEB_SOCKET_RECEIVER_CLASS =
    "org.eclipse.paho.client.mqttv3.internal.websocket.WebSocketReceiver"

internal const val QUEC_WEB_SOCKET_STOP_LINE = 85

internal fun Throwable.isQuecWebSocketStopRace(): Boolean {
    val npe = this as? NullPointerException ?: return false
    // An exception with an empty stack trace has no top frame and never matches.
    val topFrame = npe.stackTrace.firstOrNull() ?: return false
    return topFrame.className == QUEC_WEB_SOCKET_RECEIVER_CLASS &&
        topFrame.methodName == "stop" &&
        topFrame.lineNumber == QUEC_WEB_SOCKET_STOP_LINE
}

internal fun shouldContainQuecWebSocketStopRace(
    failureThread: Thread,
    mainThread: Thread,
    error: Throwable
): Boolean {
    return failureThread !== mainThread && error.isQuecWebSocketStopRace()
}
