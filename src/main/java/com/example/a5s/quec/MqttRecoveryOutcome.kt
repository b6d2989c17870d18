package com.example.a5s.quec

enum class MqttRecoveryOutcome { CLEANUP_FAILED, SESSION_ENDING, RECONNECT_REQUESTED, RECONNECT_FAILED }
