package com.example.a5s.quec

/**
 * MQTT session and connection state as the crash guard sees it: whether a session wants the
 * connection, and which connect callback is the current one.
 */
class MqttLifecycleState {
    private var sessionActive = false
    private var connected = false
    private var connectionVersion = 0L
    private var stableVersion = -1L

    @Synchronized
    fun onConnectRequested() {
        sessionActive = true
    }

    @Synchronized
    fun onSessionStarted() {
        sessionActive = true
    }

    @Synchronized
    fun onSessionEnding() {
        sessionActive = false
    }

    /** Marks a new connection and returns its version. */
    @Synchronized
    fun onConnected(): Long {
        connected = true
        connectionVersion += 1
        return connectionVersion
    }

    /** A stability report counts only for the connection that is still current. */
    @Synchronized
    fun onStable(version: Long) {
        if (connected && version == connectionVersion) stableVersion = version
    }

    @Synchronized
    fun onTerminal() {
        connected = false
    }

    @Synchronized
    fun shouldRecoverConnection(): Boolean = sessionActive

    /**
     * The SDK's callback uid must not be null: a blank one is refilled from the persisted uid while
     * a session is active, else it becomes "".
     */
    @Synchronized
    fun resolveCallbackUid(current: String?, persisted: String?): String {
        if (!current.isNullOrBlank()) return current
        if (sessionActive && !persisted.isNullOrBlank()) return persisted
        return current.orEmpty()
    }
}
