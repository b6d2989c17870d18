/*
 * Tracks cloud OTA upgrade progress for devices, keyed by product key and device key. addQuery
 * puts a device in queryList and starts at most one coroutine loop, which calls checkList every 3
 * seconds until the list is empty. checkList posts the whole queue to the batch-details endpoint
 * and maps each returned deviceStatus to an OTA state. It then removes devices that are no longer
 * upgrading, caches the latest model per channel and notifies every listener. If a BLE upgrade
 * status is stored in MMKV for a device, addQuery reports a cancellation instead of queuing it.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager
import com.galrenex.sdk.ota.upgrade.constant.QuecOtaType
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeModel
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeStatusModel
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaStatus
import com.galrenex.sdk.ota.upgrade.model.UpgradeDeviceBean
import com.galrenex.sdk.ota.upgrade.util.QuecOtaUtils
import com.galrenex.sdk.ota.upgrade.v2.client.QuecBleOtaClientEx
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay

object QuecCloudOtaStateManager {
    private const val TAG = "QuecCloudStateManage"

    /**
     * Set before the loop launches and reset in doNext, so a later addQuery can start polling
     * again once the loop has finished.
     */
    internal var isQuery: Boolean = false

    /**
     * Holds the last model per "pk_dk" channel. Each poll result overwrites it, and only release
     * empties it.
     */
    private val queryCacheMap = LinkedHashMap<String, QuecOTAStateModel>()
    /**
     * A copy-on-write list lets checkList iterate and map the queue while addQuery and removeQuery
     * change it from other threads.
     */
    internal val queryList = CopyOnWriteArrayList<OtaUpgradeModel>()

    private val listenerList = CopyOnWriteArrayList<QuecOnOtaStateChangeListener>()

    @JvmStatic
    fun addListener(listener: QuecOnOtaStateChangeListener) {
        log("addListener: $listener")
        listenerList.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: QuecOnOtaStateChangeListener) {
        log("removeListener: $listener")
        listenerList.remove(listener)
    }

    @JvmStatic
    fun addQuery(info: OtaUpgradeModel) {
        log("addQuery: ${getChannelId(info.pk, info.dk)}")
        // A non-empty stored value means a BLE upgrade was recorded. That device gets a
        // failure/cancel report and is never polled.
        val comNo = getBleOtaStatus(info.pk, info.dk)
        if (comNo.isNotEmpty()) {
            clearBleOtaStatus(info.pk, info.dk, info.planId, comNo)
            return
        }
        // Entries are deduplicated by pk and dk only, so re-adding a device with a different
        // planId keeps the first entry's planId.
        val item = queryList.firstOrNull {
            it.pk == info.pk && it.dk == info.dk
        }
        if (item == null) {
            queryList.add(info)
        }
        // Runs even when the device was already queued. It does nothing while a loop is already
        // running.
        checkQueryList()
    }

    @JvmStatic
    fun removeQuery(info: OtaUpgradeModel) {
        log("removeQuery: ${getChannelId(info.pk, info.dk)}")
        // This only stops polling for the device. Its cached state in queryCacheMap stays.
        queryList.removeAll {
            it.pk == info.pk && it.dk == info.dk
        }
    }

    fun getOtaState(pk: String, dk: String): QuecOTAStateModel? {
        return queryCacheMap[getChannelId(pk, dk)]
    }

    fun release() {
        // queryList and any running poll loop are left as they are.
        queryCacheMap.clear()
        listenerList.clear()
    }

    private const val BLE_STATUS_KEY = "BSK_"

    fun getBleOtaStatus(pk: String, dk: String): String {
        // The key is the prefix plus the SHA-256 of pk followed by dk. When nothing is stored, the
        // default is returned, which addQuery treats as no BLE status.
        val key = BLE_STATUS_KEY + QuecEncryptUtil.encryptSHA256ToString("$pk$dk")
        val value = MmkvManager.getInstance().get(key,"")
        log("isBleOtaStatus: $pk - $dk : $value")
        return value
    }

    private val clearSet = LinkedHashSet<String>()

    private fun clearBleOtaStatus(
        productKey: String,
        deviceKey: String,
        planId: Long,
        comNo: String
    ) {
        log("clearBleOtaStatus: $productKey - $deviceKey : $comNo")

        val channel = getChannelId(productKey, deviceKey)
        // Stops a second report for the same channel while one is in flight. doNext removes the
        // channel when the launch finishes.
        if (clearSet.contains(channel)) {
            log("clearing...")
            return
        }
        clearSet.add(channel)

        QuecScope.safeLaunch(doNext = {
            clearSet.remove(channel)
        }) {
            // Reports CODE_UPDATE_FAILED with the CANCEL operation type. The signature field is
            // the lowercase SHA-256 of pk, dk and the user domain secret joined together.
            QuecHttp.requestWithSimpleResult(
                GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/reportUpgradeStatus",
                RequestMethod.POST,
                QuecBleOtaClientEx.UpgradeStatusReq(

                    productKey,
                    deviceKey,
                    comNo,
                    QuecBleOtaStatus.CODE_UPDATE_FAILED.value,
                    QuecEncryptUtil.encryptSHA256ToString("$productKey$deviceKey${GlobalConfig.getUserDomainSecret()}").lowercase(),
                    planId,
                    QuecOtaType.OperType.CANCEL.value

                )
            )
        }
    }

    /**
     * true stores comNo under the same hashed key that getBleOtaStatus reads, and false deletes
     * it.
     */
    fun setBleStatus(pk: String, dk: String, comNo: String, status: Boolean) {
        log("setBleStatus: $pk - $dk : $status")
        val key = BLE_STATUS_KEY + QuecEncryptUtil.encryptSHA256ToString("$pk$dk")
        if (status) {
            MmkvManager.getInstance().put(key, comNo)
        } else {
            MmkvManager.getInstance().remove(key)
        }
    }

    private fun checkQueryList() {
        if (isQuery) {
            return
        }
        isQuery = true
        QuecScope.safeLaunch(doNext = {
            isQuery = false
        }) {

            log("query start")

            // Poll every 3 seconds until no device is left upgrading
            while (queryList.isNotEmpty()) {
                // Exceptions are caught per round, so a failed request only skips that round. The
                // 3-second delay still runs and the loop continues.
                try {
                    checkList()
                } catch (e: java.lang.Exception) {
                    QLog.e(TAG, e.message)
                }
                delay(3000)
            }
            log("query end")
        }
    }

    internal suspend fun checkList() {
        log("checkList ,size: ${queryList.size}")
        // One request carries every queued device with its pk, dk and planId.
        val r = QuecHttp.request(
            GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getBatchUpgradeDetails",
            RequestMethod.POST,
            Array<OtaUpgradeStatusModel>::class.java,
            queryList.map {
                UpgradeDeviceBean().also { firmwareBean ->
                    firmwareBean.productKey = it.pk
                    firmwareBean.deviceKey = it.dk
                    firmwareBean.planId = it.planId
                }
            }
        )
        for (state in r) {
            var progress = 0F
            var error: IQuecOtaManager.ErrorCode? = null
            // 2 means success and also records each version in comVerList. 3 is a COMMON failure,
            // and 4 or 5 is a NO_FILE_PATH failure. Any other code counts as upgrading only when
            // isCloudUpdating agrees; otherwise it is empty. Progress is kept only in the
            // upgrading case.
            val status = when (state.deviceStatus) {
                2 -> {
                    state.comVerList?.forEach {
                        QuecOtaManager.updateVersionInfo(
                            state.productKey,
                            state.deviceKey,
                            it
                        )
                    }
                    QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeSuccess
                }

                3 -> {
                    error = IQuecOtaManager.ErrorCode.COMMON
                    QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeFailure
                }

                4, 5 -> {
                    error = IQuecOtaManager.ErrorCode.NO_FILE_PATH
                    QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeFailure
                }

                else -> {
                    if (QuecOtaUtils.isCloudUpdating(
                            state.productKey,
                            state.deviceKey,
                            state.deviceStatus,
                            state.userConfirmStatus
                        )
                    ) {
                        progress = state.upgradeProgress
                        QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading
                    } else QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeEmpty
                }
            }
            // Any state other than upgrading ends polling for that device. When the last device is
            // removed, the while loop exits after its delay.
            if (status != QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading) {
                log("removeQuery: ${state.productKey}_${state.deviceKey}")
                queryList.removeAll {
                    it.pk == state.productKey && it.dk == state.deviceKey
                }
            }
            val model = QuecOTAStateModel(
                status,
                QuecOTAStateModel.QuecOTAChannelMode.QuecOTAChannelCloud,
                error,
                progress.toDouble(),
                state.productKey,
                state.deviceKey,
                state.deviceStatus,
                state.userConfirmStatus,
                state.planId
            )
            // Every device in the response is cached and announced, terminal states included. For
            // example, a success for pk "a", dk "b" is stored under "a_b" and passed to each
            // listener once.
            queryCacheMap[getChannelId(state.productKey, state.deviceKey)] = model
            for (listener in listenerList) {
                listener.onCall(model)
            }
        }
    }

    private fun getChannelId(productKey: String, deviceKey: String): String {
        // This format is the key for both queryCacheMap and clearSet.
        return "${productKey}_$deviceKey"
    }

    internal fun log(msg: String) {
        QLog.i(TAG, msg)
    }
}
