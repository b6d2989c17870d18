/*
 * Declares the contract for over-the-air firmware upgrades, where each device is identified by a
 * pk/dk pair. It covers version lookups, starting and stopping an upgrade, listeners for state
 * changes, and per-device queries for cached info, state and channel. Results come back through
 * QuecCallback, except in the suspend overload of checkAllVersion.
 */
package com.galrenex.sdk.ota.upgrade.api

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.v2.QuecOnBleFailListener
import com.galrenex.sdk.ota.upgrade.v2.QuecOnOtaStateChangeListener

interface IQuecOtaManager {

    /**
     * Yields a list of component versions for one device, not a single version.
     */
    fun queryCurrentVersion(pk: String, dk: String, callback: QuecCallback<List<QuecOtaInfo.ComVer>>)

    fun checkAllVersion(page: Int, pageSize: Int, callback: QuecCallback<QuecPageResponse<QuecOtaInfo>>)

    /**
     * The coroutine form of the overload above: it takes the same paging arguments, returns the
     * page directly, and must be called from a suspend context.
     */
    suspend fun checkAllVersion(page: Int, pageSize: Int): QuecPageResponse<QuecOtaInfo>

    fun checkVersion(pk: String, dk: String, callback: QuecCallback<QuecOtaInfo>)

    /**
     * The batch form of checkVersion: each Info names one device, and all results arrive together
     * as one list.
     */
    fun checkListVersion(list: List<Info>, callback: QuecCallback<List<QuecOtaInfo>>)

    fun checkDevice(pk: String, dk: String)

    fun startOta(info: QuecOtaInfo)

    fun stopOta(info: QuecOtaInfo)

    fun addStateListener(listener: QuecOnOtaStateChangeListener)

    fun removeStateListener(listener: QuecOnOtaStateChangeListener)

    fun getUpgradingCount(): Int

    fun getOtaCacheInfo(pk: String, dk: String): QuecOtaInfo?

    fun getOtaState(pk: String, dk: String): QuecOTAStateModel?

    fun getDeviceUpgradeChannel(pk: String, dk: String): QuecOTAStateModel.QuecOTAChannelMode

    fun setBleOtaFailListener(listener: QuecOnBleFailListener?)

    fun setBleCustomOtaProgram(pk: String, dk: String, enable: Boolean)

    fun release()

    data class Info(var pk: String, var dk: String)

    enum class ErrorCode {
        // COMMON has ordinal 0 and no stated meaning, while every other value names a specific
        // failure.
        COMMON, FILE_DOWNLOAD_FAIL, /*文件下载失败*/
        NOT_CONNECT, /*设备未连接*/
        NO_FILE_PATH, /*文件路径为空*/
        FILE_CHECK_FAIL, /*文件验证失败*/
        DEVICE_REFUSE, /*设备拒绝*/
        DEVICE_CANCELLED, /*设备取消升级*/
        DEVICE_FAIL, /*设备升级失败*/
        TIMEOUT /*升级超时未响应*/
    }
}
