/*
 * Manages Bluetooth firmware upgrades for a set of devices. checkVersion asks the server for an
 * upgrade plan based on the device's first reported component version. startOta turns each
 * resulting QuecBleOtaInfo into a QuecBleOtaClient stored in clientMap under a "pk_dk" key.
 * checkUpgrade starts only the first client in insertion order, so devices upgrade one at a time,
 * and each success or failure removes its client through stopOta so the next queued client can
 * start. Progress and outcomes go out to the registered listeners, and the callback overloads run
 * the suspend functions in QuecScope, wrapping either the data or the caught exception in
 * QuecResult.
 */
package com.galrenex.sdk.ota.upgrade.manager

import com.galrenex.app.blesdk.v2.api.BleFileErrorType
import com.galrenex.app.blesdk.v2.api.QuecBleFileClientApi
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaInfo
import kotlinx.coroutines.delay
import java.util.concurrent.CopyOnWriteArrayList

/**
 * SDK层OTA，负责当前蓝牙OTA的检测与升级
 */
object QuecBleOtaManager {

    /**
     * Insertion order decides which queued device checkUpgrade starts next, because it always
     * picks the first value.
     */
    private val clientMap = LinkedHashMap<String, QuecBleOtaClient>()
    /**
     * Copy-on-write lists let a listener add or remove itself while a notification loop is
     * iterating over a snapshot.
     */
    private val progressListenerList = CopyOnWriteArrayList<ProgressListener>()
    private val stateListenerList = CopyOnWriteArrayList<StateListener>()
    var sendMode: QuecBleFileClientApi.SendMode = QuecBleFileClientApi.SendMode.FAST


    /**
     * Waits 800 ms and returns null whatever the input, so callers see "no upgrade available".
     */
    suspend fun checkVersionTest(pk: String, dk: String): QuecBleOtaInfo? {
        delay(800L)
        return null
    }

    /**
     * A normal completion reports success with whatever checkVersionTest returned, which is null
     * here.
     */
    fun checkVersionTest(pk: String, dk: String, callback: QuecCallback<QuecBleOtaInfo>) {
        QuecScope.safeLaunch(onCatch = {
            callback.onResult(QuecResult(it))
        }, onRun = {
            val result = checkVersionTest(pk, dk)
            callback.onResult(QuecResult(true, result))
        })
    }

    fun checkVersion(pk: String, dk: String, callback: QuecCallback<QuecBleOtaInfo>) {
        QuecScope.safeLaunch(onCatch = {
            callback.onResult(QuecResult(it))
        }, onRun = {
            val result = checkVersion(pk, dk)
            callback.onResult(QuecResult(true, result))
        })
    }

    suspend fun checkVersion(pk: String, dk: String): QuecBleOtaInfo? {
        // A stored familyRole of 3 returns null before any lookup, and the default of -1 applies
        // when nothing is stored.
        val familyRole = MmkvManager.getInstance().get("familyRole", -1)
        if (familyRole == 3) {
            return null
        }

        // Uses the same "pk_dk" key as clientMap, so device lookup and OTA bookkeeping agree.
        val device = QuecDeviceClient.initWithId(getKey(pk, dk))
        if (device == null) {
            return null
        }

        // 包版本
        val bleVersion = device.bleVersion
        if (bleVersion == null) {
            return null
        }

        // 组件版本
        val versionInfoList = bleVersion.info
        if (versionInfoList == null) {
            return null
        }
        if (versionInfoList.isEmpty()) {
            log("version info is empty")
            return null
        }
        // Only the first component is sent as moduleVersion and compared with the plan's target.
        val info = versionInfoList[0]

        // 获取升级计划
        val res = QuecHttp.request(
            url = "${GlobalConfig.getBaseBindingUrl()}/enduserapi/getFetchPlan",
            method = RequestMethod.POST,
            responseClass = GetUpgradePlanRes::class.java,
            body = GetUpgradePlanReq(
                productKey = pk,
                deviceKey = dk,
                signType = "SHA256",
                signature = QuecEncryptUtil.encryptSHA256ToString(pk + dk + GlobalConfig.getUserDomainSecret()).lowercase(),
                moduleVersion = info.version
            )
        )

        // 组件升级项信息
        val component = res.components?.getOrNull(0) ?: return null
        // Equal strings mean the device is already current, for example installed "1.0.2" against
        // target "1.0.2" gives null.
        if (info.version == component.targetVersion) {
            return null
        }
        val file = component.componentVersions.getOrNull(0) ?: return null
        // A missing component description becomes an empty string, and only the first file entry
        // is used.
        return QuecBleOtaInfo(pk, dk, component.targetVersion, component.componentNo, component.info ?: "", info.componentName, file.fileUrl, file.fileSize, file.fileSign, res.planInfo.planId)
    }

    fun startOtaTest(infoList: List<QuecBleOtaInfo>) {
        QuecScope.safeLaunch(onRun = {
            var progress = 0.0
            delay(1500L)
            while (true) {
                // Each pass adds 0.1 after a 1.5 s wait. Ten additions give 0.9999999999999999 in
                // double arithmetic, so the >= 1.0 checks first pass on the eleventh pass, which
                // also sends onSuccess with 1000 for every info.
                progress += 0.1
                infoList.forEach {
                    progressListenerList.forEach { listener ->
                        listener.onUpdate(it.pk, it.dk, progress)
                    }
                    if (progress >= 1.0) {
                        stateListenerList.forEach { listener ->
                            listener.onSuccess(it.pk, it.dk, 1000)
                        }
                    }
                }
                if (progress >= 1.0) {
                    break
                }
                delay(1500L)
            }
        })
    }

    /**
     * 开始OTA
     */
    fun startOta(infoList: List<QuecBleOtaInfo>) {
        log("startOta: ${infoList.map { getKey(it.pk, it.dk) + " " }}")
        infoList.forEach {
            val key = getKey(it.pk, it.dk)
            // A client that already exists is reused without re-registering listeners, so its
            // callbacks keep the pk, dk and targetVersion captured when it was created, even
            // though init receives the new info.
            var bleOtaClient = clientMap[key]
            if (bleOtaClient == null) {
                bleOtaClient = QuecBleOtaClient()
                clientMap[key] = bleOtaClient
                bleOtaClient.setProgressListener { progress ->
                    progressListenerList.forEach { listener ->
                        listener.onUpdate(it.pk, it.dk, progress)
                    }
                }
                bleOtaClient.setStateListener({ successTime ->
                    val versionList = QuecBleChannelManagerEx.getBleVersionInfo(key)
                    // After success, the cached first version entry for this key is set to the
                    // target version.
                    if (versionList != null && versionList.isNotEmpty()) {
                        versionList[0].version = it.targetVersion
                        QuecBleChannelManagerEx.updateBleVersionInfo(key, versionList)
                    }
                    stateListenerList.forEach { listener ->
                        listener.onSuccess(it.pk, it.dk, successTime)
                    }
                    // stopOta removes this client and calls checkUpgrade itself, and the extra
                    // checkUpgrade that follows only starts a client that is not already
                    // upgrading.
                    stopOta(listOf(it))
                    checkUpgrade()
                }, { errorType ->
                    stateListenerList.forEach { listener ->
                        listener.onFail(it.pk, it.dk, errorType)
                    }
                    stopOta(listOf(it))
                    checkUpgrade()
                })
            }
            // Every item is initialised, but checkUpgrade only ever starts the head of the map.
            bleOtaClient.init(it)
            checkUpgrade()
        }
    }

    /**
     * 结束OTA
     */
    fun stopOta(infoList: List<QuecBleOtaInfo>) {
        log("stopOta: ${infoList.map { getKey(it.pk, it.dk) + " " }}")
        infoList.forEach {
            val key = getKey(it.pk, it.dk)
            // An unknown key is a no-op for both stop and remove.
            clientMap[key]?.stop()
            clientMap.remove(key)
        }
        checkUpgrade()
    }

    fun release() {
        log("release")
        // Stops and drops every client without notifying listeners, and the listener lists stay
        // registered.
        clientMap.forEach {
            it.value.stop()
        }
        clientMap.clear()
    }

    fun addProgressListener(listener: ProgressListener?) {
        log("addProgressListener: $listener")
        // Null and already-registered listeners are ignored, so each listener is notified once per
        // event.
        if (listener != null && !progressListenerList.contains(listener)) {
            progressListenerList.add(listener)
        }
    }

    fun removeProgressListener(listener: ProgressListener?) {
        log("removeProgressListener: $listener")
        // Removing null or an absent listener leaves the list unchanged.
        progressListenerList.remove(listener)
    }

    fun addStateListener(listener: StateListener?) {
        log("addStateListener: $listener")
        if (listener != null && !stateListenerList.contains(listener)) {
            stateListenerList.add(listener)
        }
    }

    fun removeStateListener(listener: StateListener?) {
        log("removeStateListener: $listener")
        stateListenerList.remove(listener)
    }

    // 判断是否能升级
    internal fun checkUpgrade() {
        log("checkUpgrade size: ${clientMap.size}")
        if (clientMap.isNotEmpty()) {
            // Only the first client is considered, so later entries wait until the ones ahead of
            // them are removed.
            clientMap.values.firstOrNull()?.also {
                if (!it.isUpgrading) {
                    it.start()
                }
            }
        }
    }

    private fun log(info: String) = QLog.i("QuecBleOtaManager", info)

    /**
     * For example, pk "abc" and dk "123" give "abc_123".
     */
    private fun getKey(pk: String, dk: String) = "${pk}_$dk"

    interface ProgressListener {
        fun onUpdate(pk: String, dk: String, progress: Double)
    }

    interface StateListener {
        /**
         * waitTime carries the client's success time, and the test path passes 1000.
         */
        fun onSuccess(pk: String, dk: String, waitTime: Long)

        fun onFail(pk: String, dk: String, errorCode: BleFileErrorType)
    }

    /**
     * Request body for getFetchPlan, carrying the signature and the currently installed module
     * version.
     */
    private data class GetUpgradePlanReq(
        var productKey: String,
        var deviceKey: String,
        var signType: String,
        var signature: String,
        var moduleVersion: String
    ) : QuecBaseModel

    /**
     * components may be absent, which checkVersion treats as no upgrade, while componentVersions
     * is expected to be present when a component is.
     */
    private data class GetUpgradePlanRes(
        var planInfo: PlanInfo,
        var components: MutableList<Component>?
    ) : QuecBaseModel {

        data class PlanInfo(
            var planId: Int
        ) : QuecBaseModel

        data class Component(
            var componentNo: String,
            var targetVersion: String,
            var info: String?,
            var componentVersions: MutableList<FileInfo>
        ) : QuecBaseModel

        data class FileInfo(
            var fileSign: String,
            var fileSize: Int,
            var fileUrl: String
        ) : QuecBaseModel
    }
}
