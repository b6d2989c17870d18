/*
 * Drives an OTA upgrade carried out by the cloud, where the app confirms the plan and then only
 * follows progress. init restores this device's cached state from QuecCloudOtaStateManager or
 * starts in Wait. start either resumes polling for a device already updating, or posts a
 * confirmation and begins polling only on success. setListener installs a wrapper on the manager
 * that filters by product and device key. init must run first, because start, the wrapper and
 * logging all read otaInfo.
 */
package com.galrenex.sdk.ota.upgrade.v2.client

import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeModel
import com.galrenex.sdk.ota.upgrade.util.QuecOtaUtils
import com.galrenex.sdk.ota.upgrade.v2.QuecCloudOtaStateManager
import com.galrenex.sdk.ota.upgrade.v2.QuecOnOtaStateChangeListener

/**
 * 云端OTA
 */
class QuecCloudOtaClient: QuecBaseOtaClient() {

    companion object {
        const val TAG = "QuecCloudOtaClient"
    }

    override fun getTag(): String {
        return TAG
    }

    /**
     * 形参初始化
     */
    override fun init(info: QuecOtaInfo) {
        // Assigned before logging, since log builds channelId from otaInfo.
        otaInfo = info

        log("init: $info")

        // Reusing the manager's state lets a new client resume a device whose upgrade is already
        // being tracked.
        val model = QuecCloudOtaStateManager.getOtaState(info.productKey, otaInfo.deviceKey)
        // The fallback starts in Wait on the cloud channel with progress 0.0 and carries the plan
        // id.
        currentState = model ?: QuecOTAStateModel(
            QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeWait,
            QuecOTAStateModel.QuecOTAChannelMode.QuecOTAChannelCloud,
            null,
            0.0,
            info.productKey,
            info.deviceKey,
            0,
            0,
            info.planId
        )
    }

    /**
     * 启动升级
     */
    override fun start() {
        log("start")
        /**
         * 正在升级的话，不进行确认
         */
        val mode = OtaUpgradeModel(otaInfo.productKey, otaInfo.deviceKey, otaInfo.planId)
        // A device already updating needs no new confirmation, so it goes straight to Upgrading
        // and polling.
        if (QuecOtaUtils.run { otaInfo.isCloudUpdating() }) {
            log("updating...")
            onStateChange(state = QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading)
            QuecCloudOtaStateManager.addQuery(mode)
        } else {
            // operType is 5 when deviceStatus equals 3, otherwise 1.
            val op = if (otaInfo.deviceStatus == 3) 5 else 1
            val req = UserConfirmReq(otaInfo.productKey, otaInfo.deviceKey, otaInfo.planId, op)
            // The batch endpoint takes an array, so the single request is wrapped in one.
            QuecHttp.request("${GlobalConfig.getBaseQuecOtaUrl()}/enduserapi/v2/userBatchConfirmUpgrade", RequestMethod.POST, UserConfirmRes::class.java, arrayOf(req)) {
                // A failed call or an empty successList both end in NO_FILE_PATH, which callFail
                // turns into the Expired state.
                if (!it.isSuccess || (it.data as UserConfirmRes).successList.isEmpty()) {
                    setFail(IQuecOtaManager.ErrorCode.NO_FILE_PATH)
                    return@request
                }
                // Only a confirmed device is marked Upgrading and added to the manager's polling.
                onStateChange(state = QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading)
                QuecCloudOtaStateManager.addQuery(mode)
            }
        }
    }

    /**
     * 停止升级
     */
    override fun stop() {
        // Only logs; nothing here clears isUpgrading or removes the device from polling.
        log("stop")
    }

    /**
     * 设置升级监听
     */
    override fun setListener(listener: QuecOnOtaStateChangeListener) {
        super.setListener(listener)
        // Each call registers another wrapper with the manager, and a wrapper removes itself only
        // after it receives a state other than Upgrading for this device.
        QuecCloudOtaStateManager.addListener(object: QuecOnOtaStateChangeListener {

            override fun onCall(state: QuecOTAStateModel) {
                // The manager reports every device, so updates for other product or device keys
                // are ignored.
                if (otaInfo.productKey != state.pk || otaInfo.deviceKey != state.dk) {
                    return
                }
                // Replaces the local state with the manager's object, so getOtaState returns what
                // was last reported.
                currentState = state
                if (currentState.state != QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading) {
                    log("remove listener")
                    QuecCloudOtaStateManager.removeListener(this)
                }

                // Forwards to the listener passed to this call rather than to mListener.
                listener.onCall(state)
            }
        })
    }

    /**
     * 释放资源
     */
    override fun release() {
        // Releasing only calls stop, so any wrappers still registered with the manager stay there.
        stop()
    }

    /**
     * 设置自定义升级
     */
    override fun setCustomUpgrade(enable: Boolean) {

    }

    private fun setFail(code: IQuecOtaManager.ErrorCode) {
        stop()
        callFail(code)
    }

    /**
     * 确认请求参数
     */
    private data class UserConfirmReq(
        /**
         * 产品key
         */
        var productKey: String,

        /**
         * 设备key
         */
        var deviceKey: String,

        /**
         * 升级计划id
         */
        var planId: Long,

        /**
         * 操作类型
         */
        var operType: Int
    ): QuecBaseModel

    /**
     * 确认返回结果
     */
    private data class UserConfirmRes(
        var successList: List<DeviceResult>,
        var failList: List<DeviceResult>
    ): QuecBaseModel {

        /**
         * start only checks whether successList is empty; the entries themselves are never read.
         */
        data class DeviceResult(
            var productKey: String,
            var deviceKey: String
        ): QuecBaseModel
    }
}
