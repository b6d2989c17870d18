/*
 * Registers a fresh client for the channel and starts its connection. A connect failure is only
 * logged, and nothing is returned to the caller.
 */
package com.example.a5s.ui.xml

import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient

// 恢复连接时用刷新后的设备模型创建新的 DeviceClient，并重新挂载监听。
internal suspend fun DeviceListActivity.reconnectDeviceClient(
    refreshedModel: QuecDeviceModel,
    retryNumber: Int,
    channelId: String,
) {
    // Creation, listener attachment and registry insertion happen under the same lock that the
    // close step uses, so code holding the lock never sees a registered client without its
    // listener.
    val retryClient = synchronized(deviceClientRegistryLock) {
        QuecDeviceClient.initWithDevice(refreshedModel).also {
            it.addListener(deviceClientListener)
            deviceClients[channelId] = it
        }
    }
    BleAuthDiagnostics.log(
        "list.recovery_connect",
        refreshedModel,
        "retry=$retryNumber",
    )
    runCatching { retryClient.connect() }
        .onFailure { error ->
            ProvisionDiagnostics.log(
                "ble.list.recovery_connect_failed",
                null,
                "retry" to retryNumber,
                "exception" to error.javaClass.simpleName,
            )
        }
}
