/*
 * Resolves a stats intent for the chosen device, replacing the message with messageId, then clears
 * pendingStatsIntent once that answer step has finished.
 */
package com.example.a5s.ai

import com.example.a5s.ai.tools.DeviceDataIntentDetector

internal suspend fun AssistantViewModel.selectStatsDevice(
    current: AssistantUiState,
    intent: DeviceDataIntentDetector.DeviceDataIntent,
    query: String,
    lang: String,
    messageId: String,
    deviceId: String
) {
    resolveDeviceStatsIntent(
        intent,
        query,
        current.thread,
        null,
        lang,
        messageId,
        deviceId
    )
    pendingStatsIntent = null
}
