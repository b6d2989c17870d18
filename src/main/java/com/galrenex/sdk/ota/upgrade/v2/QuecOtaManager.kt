/*
 * Coordinates firmware upgrade checks and upgrade runs for devices keyed by product key and device
 * key, as a singleton that implements IQuecOtaManager. Version queries send each device's locally
 * known BLE module and MCU versions to the cloud's batch upgrade-plan endpoint. Any BLE upgrade
 * left unfinished is first reported as cancelled and the query is repeated; each plan is then
 * cached, and upgrades the cloud reports as in progress are resumed. startOta picks a cloud or BLE
 * client per device from the lowest bit of its connection state and stores it in clientMap. It
 * either starts that client at once or lets checkNextBleOta start waiting clients while no
 * BLE-channel upgrade is running. Callback methods run the suspend versions in QuecScope and map
 * errors to QuecResult; release releases every client and drops cached plans.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecAppUtil
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.common.utils.QuecFamilyUtil
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager
import com.galrenex.sdk.ota.upgrade.constant.QuecOtaType
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaStatus
import com.galrenex.sdk.ota.upgrade.util.QuecOtaUtils
import com.galrenex.sdk.ota.upgrade.v2.client.QuecBleOtaClientEx
import com.galrenex.sdk.ota.upgrade.v2.client.QuecCloudOtaClient
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray

object QuecOtaManager : IQuecOtaManager {
    private const val TAG = "QuecOtaManager"

    /**
     * One OTA client per channel id (pk_dk). startOta replaces any earlier entry for the same
     * device, and entries stay after stopOta until release clears the map.
     */
    private val clientMap = mutableMapOf<String, QuecOtaClientApi>()
    /**
     * Copy-on-write, so listeners can be added or removed while another thread iterates the list;
     * addStateListener keeps each listener at most once.
     */
    internal val listenerList: CopyOnWriteArrayList<QuecOnOtaStateChangeListener> = CopyOnWriteArrayList()
    /**
     * Last upgrade plan seen per channel id, written by both checkListVersion and checkAllVersion
     * and returned by getOtaCacheInfo.
     */
    private val cacheVersionInfoMap = mutableMapOf<String, QuecOtaInfo>()
    /**
     * Per-channel flag from setBleCustomOtaProgram. When true, checkListVersion swaps module and
     * MCU component types and startOta calls setCustomUpgrade(true) on the client.
     */
    private val customBleProgramMap = mutableMapOf<String, Boolean>()
    /**
     * Holds the listener given to setBleOtaFailListener; release leaves it set.
     */
    var bleOnBleFailListener: QuecOnBleFailListener? = null

    // 缓存本地已连接、但不在云端升级列表中的蓝牙设备
    private val bleDeviceList: MutableList<QuecDeviceModel> = mutableListOf()

    override fun checkVersion(
        pk: String,
        dk: String,
        callback: QuecCallback<QuecOtaInfo>
    ) {
        // Queries through the batch path with a one-element list; only the first returned plan is
        // used.
        checkListVersion(listOf(IQuecOtaManager.Info(pk, dk))) { result ->
            if (result.isSuccess) {
                if (result.data.isNotEmpty()) {
                    // If any plan still carries an unfinished BLE upgrade, clearing runs
                    // asynchronously and this whole check is repeated from retry once it ends, so
                    // the callback fires only from that repeat.
                    if (!clearBleUpdateState(result.data, retry@{
                        checkVersion(pk, dk, callback)
                    })) {
                        checkCloudOtaStatus(result.data.first())
                        callback.onResult(QuecResult(true, result.data.first()))
                    }
                } else {
                    // Having no plan for the device is still a success, with null data.
                    callback.onResult(QuecResult(true, null))
                }
            } else {
                callback.onResult(QuecResult(false, null, result.code, result.msg, result.subCode))
            }
        }
    }

    override fun checkListVersion(
        list: List<IQuecOtaManager.Info>,
        callback: QuecCallback<List<QuecOtaInfo>>
    ) {
        QuecScope.safeLaunch(
            block = {
                val infoList = checkListVersion(list)
                callback.onResult(QuecResult(true, infoList))
            },
            err = {
                if (it is QuecError) {
                    // A QuecError keeps its own code and subCode; any other throwable is reported
                    // with code -1 and its message.
                    callback.onResult(QuecResult(false, null, it.code, it.message, it.subCode))
                } else {
                    callback.onResult(QuecResult(false, null, -1, it.message))
                }
            }
        )
    }

    override fun checkAllVersion(
        page: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecOtaInfo>>
    ) {
        QuecScope.safeLaunch(
            block = {
                val pageResponse = checkAllVersion(page, pageSize)
                callback.onResult(QuecResult(true, pageResponse))
            },
            err = {
                if (it is QuecError) {
                    // Same error mapping as the checkListVersion callback wrapper.
                    callback.onResult(QuecResult(false, null, it.code, it.message, it.subCode))
                } else {
                    callback.onResult(QuecResult(false, null, -1, it.message))
                }
            }
        )
    }

    /**
     * @param list 待查询的设备列表
     * @param needClear 是否先清除未结束的蓝牙升级状态，清除后重新查询
     */
    internal suspend fun checkListVersion(
        list: List<IQuecOtaManager.Info>, needClear: Boolean = true
    ): List<QuecOtaInfo> {
        // Pairs each requested device with the BLE version its local channel client reports, or
        // with null when there is no client or no version.
        val pkDkList = list.map { info ->
            val channelId = getChannelId(info.pk, info.dk)
            var version = QuecDeviceClient.initWithId(channelId)?.bleVersion?.copy()
            // For custom BLE program devices with at most two components, the types are swapped on
            // copied entries: 0 becomes 1 and anything else becomes 0, so a module (0) plus MCU
            // (1) pair is sent as MCU plus module.
            if (version != null && version.info.size <= 2 && customBleProgramMap[channelId] == true) {
                QLog.i(TAG, "[${channelId}] change info")
                val versionList = version.info.map { info ->
                    val t = info.copy()
                    if (t.componentType == 0) {
                        t.componentType = 1
                    } else {
                        t.componentType = 0
                    }
                    return@map t
                }
                version.info = versionList
            }
            QueryItem(info, version)
        }
        // 查询升级状态
        val infoList = QuecHttp.request(url = "${GlobalConfig.getBaseQuecOtaUrl()}/enduserapi/v3/getBatchDeviceUpgradePlan", RequestMethod.POST, responseClass = Array<QuecOtaInfo>::class.java, body = pkDkList.map {
            GetUpgradePlanReq(
                productKey = it.device.pk,
                deviceKey = it.device.dk,
                language = QuecAppUtil.getLocalLanguage(),
                moduleVersion = it.version?.info?.firstOrNull { ver -> ver.componentType == 0 }?.version, // 模组版本，可能为null
                mcuVersions = it.version?.info?.filter { ver -> ver.componentType == 1 }?.map { ver ->
                    GetUpgradePlanReq.McuVersion(
                        ver.componentName, ver.version
                    )
                })
        })
        // When any returned device had an unfinished BLE upgrade, its state is reported as
        // cancelled and the whole query is repeated. The recursion ends only once
        // clearBleUpdateState finds nothing to clear; checkUpgradeExist skips this step.
        if (needClear) {
            if (clearBleUpdateState(infoList.toList())) {
                // 清除状态后重新查询
                return checkListVersion(list)
            }
        }

        // 刷新所有状态
        infoList.forEach { info ->
            cacheVersionInfoMap[getChannelId(info.productKey, info.deviceKey)] = info
            // May start an upgrade for a device the cloud reports as updating, so a plain version
            // check can start an upgrade as a side effect.
            checkCloudOtaStatus(info)
        }
        return infoList.toList()
    }

    override suspend fun checkAllVersion(page: Int, pageSize: Int): QuecPageResponse<QuecOtaInfo> {
        val familyId = QuecFamilyUtil.getFamilyId()
        val http: String = QuecHttp.requestWithOriginalResult(
            url = "${GlobalConfig.getBaseQuecOtaUrl()}/enduserapi/v3/haveUpgradePlanDeviceList",
            RequestMethod.GET,
            option = QuecRequestOption(urlParams = hashMapOf("page" to "$page", "pageSize" to "$pageSize")
                .apply {
                    // fid is added only for a non-empty family id; otherwise only page and
                    // pageSize are sent.
                    if (!familyId.isNullOrEmpty()){
                        this["fid"] = familyId
                    }
                }
            )
        )
        val result = QuecGsonUtil.getPageResult(http, QuecOtaInfo::class.java)

        // A failed page result is thrown as QuecError, which the callback wrapper turns back into
        // a failed QuecResult.
        if (!result.isSuccess) {
            throw QuecError(result.code, result.msg, result.subCode)
        }
        val infoList = result.data?.list
        // A cleared BLE state causes the same page to be requested again from scratch.
        if (clearBleUpdateState(infoList)) {
            return checkAllVersion(page, pageSize)
        }
        // 刷新所有状态
        infoList?.forEach { info ->
            cacheVersionInfoMap[getChannelId(
                info.productKey, info.deviceKey
            )] = info
            checkCloudOtaStatus(info)
        }

        // 不是第一页直接返回结果
        if (page != 1) {
            // Only page 1 is merged with locally connected BLE devices; later pages return the
            // cloud page as it came.
            return result.data
        }

        // Selects connected BLE devices whose pk and dk do not appear in this cloud page. Example:
        // a cloud page with A and B, plus connected devices A and C, gives localOtas = [C].
        val localOtas = QuecIotChannelManager.getInstance().connectBleDeviceList.filter { pk ->
            result.data.list.find { dataInfo -> dataInfo.productKey == pk.productKey && dataInfo.deviceKey == pk.deviceKey } == null
        }

        localOtas.forEach {
            // bleDeviceList only grows. A device is added once per channel id, and nothing in this
            // object removes entries, not even release.
            if (bleDeviceList.none { ble -> ble.channelId == it.channelId }) {
                bleDeviceList.add(it)
            }
        }
        if (localOtas.isEmpty()) {
            return result.data
        }
        // Queries every device in bleDeviceList, including ones remembered from earlier loads, but
        // only when this call's localOtas is non-empty.
        val localOtaList = checkListVersion(
            bleDeviceList.map {
                IQuecOtaManager.Info(
                    it.productKey, it.deviceKey
                )
            })

        val availableList: MutableList<QuecOtaInfo> = mutableListOf()
        localOtaList.forEach {
            // Each extra plan is filled with the device's name and icon from the device service. A
            // failed lookup throws and fails the whole call.
            val quecDeviceModel: QuecDeviceModel = getDeviceInfo(it.productKey, it.deviceKey)
            it.deviceName = quecDeviceModel.deviceName
            it.productIcon = quecDeviceModel.productIcon
            cacheVersionInfoMap[getChannelId(it.productKey, it.deviceKey)] = it
            availableList.add(it)
        }
        // Local plans are placed before the cloud entries; for the example above the list becomes
        // the plans for C and the other remembered devices, followed by A and B.
        result.data.list = availableList + result.data.list
        return result.data
    }

    override fun startOta(
        info: QuecOtaInfo
    ) = startOta(info, false)

    /**
     * Bridges the callback-based device lookup into a suspend call. Success resumes with the
     * model; failure resumes with a QuecError built from the result.
     */
    private suspend fun getDeviceInfo(pk: String, dk: String): QuecDeviceModel =
        suspendCancellableCoroutine {
            QuecDeviceService.getDeviceInfoByDeviceKey(
                dk, pk, QuecCallback<QuecDeviceModel> { result ->
                    if (result.isSuccess) {
                        it.resume(result.data)
                    } else {
                        it.resumeWithException(QuecError(result.code, result.msg, result.subCode))
                    }
                }
            )
        }

    private fun startOta(
        info: QuecOtaInfo, isForceCloud: Boolean
    ) {
        val channelId = getChannelId(info.productKey, info.deviceKey)
        // A device that is already upgrading is left alone, so repeated calls, including ones from
        // checkCloudOtaStatus, do not create a second client.
        if (getOtaState(info.productKey, info.deviceKey)?.state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading) {
            QLog.i(TAG, "[${channelId}] is upgrading")
            return
        }

        // A missing channel client counts as connection state 0.
        val isOnline = QuecDeviceClient.initWithId(getChannelId(info.productKey, info.deviceKey))
            ?.connectState.run {
                this ?: 0
            }
        QLog.i(TAG, "startOta $channelId , online status: ${isOnline}")
        // 连接状态最低位为1时走云端升级
        val isBleOnline = (isOnline and 1) == 1
        val api = if (isBleOnline || isForceCloud) {
            QuecCloudOtaClient()
        } else {
            QuecBleOtaClientEx()
        }
        // Overwrites any earlier client for this channel without releasing it.
        clientMap[channelId] = api
        api.setCustomUpgrade(customBleProgramMap[channelId] == true)
        api.init(info)
        api.setListener(StartOtaStateListener(isBleOnline))
        // Clients for devices with the low bit set start at once. All others go through
        // checkNextBleOta, which starts only a waiting client, and only when no BLE-channel
        // upgrade is running.
        if (isBleOnline) {
            api.start()
        } else {
            checkNextBleOta()
        }
    }

    override fun stopOta(
        info: QuecOtaInfo
    ) {
        QLog.i(TAG, "stopOta ${getChannelId(info.productKey, info.deviceKey)}")
        // The client stays in clientMap after stop; checkNextBleOta then lets the next waiting
        // client start if the stopped one held the BLE slot.
        clientMap[getChannelId(info.productKey, info.deviceKey)]?.stop()
        checkNextBleOta()
    }

    override fun addStateListener(listener: QuecOnOtaStateChangeListener) {
        QLog.i(TAG, "addStateListener")
        if (!listenerList.contains(listener))
            listenerList.add(listener)
    }

    override fun removeStateListener(listener: QuecOnOtaStateChangeListener) {
        QLog.i(TAG, "removeStateListener")
        listenerList.remove(listener)
    }

    override fun release() {
        QLog.i(TAG, "release")
        // Releases every client but keeps listeners, the custom-program flags, bleDeviceList and
        // bleOnBleFailListener.
        clientMap.forEach {
            it.value.release()
        }
        clientMap.clear()
        cacheVersionInfoMap.clear()
    }

    override fun getOtaState(
        pk: String, dk: String
    ): QuecOTAStateModel? {
        // A local client's state wins even when it is not upgrading. Without a client, the shared
        // cloud state is reported only while it is upgrading, and null otherwise.
        return clientMap[getChannelId(pk, dk)]?.getOtaState() ?: run {
            if (QuecCloudOtaStateManager.getOtaState(pk, dk)?.state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading) {
                QuecCloudOtaStateManager.getOtaState(pk, dk)
            } else {
                null
            }
        }
    }

    override fun getOtaCacheInfo(
        pk: String, dk: String
    ): QuecOtaInfo? {
        return cacheVersionInfoMap[getChannelId(pk, dk)]
    }

    override fun getUpgradingCount(): Int {
        var count = 0
        clientMap.forEach {
            // Waiting clients count too. Example: clients that are upgrading, waiting and finished
            // give 2.
            if (it.value.getOtaState().state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading || it.value.getOtaState().state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeWait) {
                count++
            }
        }
        QLog.i(TAG, "getUpgradingCount $count")
        return count
    }

    override fun checkDevice(pk: String, dk: String) {
        // Only writes a log line.
        QLog.i(TAG, "checkDevice $pk $dk")
    }

    override fun setBleCustomOtaProgram(pk: String, dk: String, enable: Boolean) {
        // Must be set before checkListVersion or startOta runs to affect them. The flag is keyed
        // by channel id like the other maps and survives release.
        customBleProgramMap[getChannelId(pk, dk)] = enable
    }

    override fun setBleOtaFailListener(listener: QuecOnBleFailListener?) {
        QLog.i(TAG, "setBleOtaFailListener")
        bleOnBleFailListener = listener
    }

    /**
     * 检查下一个进入等待的ble升级设备是否可以升级
     */
    internal fun checkNextBleOta() {
        QLog.i(TAG, "checkNextBleOta")
        // At most one BLE-channel upgrade runs at a time: while any client is upgrading over BLE,
        // the waiting ones stay queued.
        val upgradeDevice = clientMap.values.firstOrNull { it.getOtaState().state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading && it.getOtaState().channelMode == QuecOTAStateModel.QuecOTAChannelMode.QuecOTAChannelBle }
        if (upgradeDevice != null) {
            QLog.i(TAG, "current ble ota device: ${upgradeDevice.getInfo().comVerList}")
            return
        }

        // Picks the first waiting client in clientMap order, which for mutableMapOf is the order
        // in which channel ids were first inserted.
        val waitDevice = clientMap.values.firstOrNull { it.getOtaState().state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeWait }
        if (waitDevice != null) {
            QLog.i(TAG, "start wait ble ota device: $waitDevice")
            waitDevice.start()
        }
    }

    /**
     * 云端设备处于升级中，但本地状态不是升级中时，自动走升级逻辑
     */
    private fun checkCloudOtaStatus(otaInfo: QuecOtaInfo) {
        // Acts only when the cloud plan says upgrading and the local state does not, so an upgrade
        // already running locally is not restarted.
        if (QuecOtaUtils.run { otaInfo.isCloudUpdating() }) {
            if (getOtaState(otaInfo.productKey, otaInfo.deviceKey)?.state != QuecOTAStateModel.QuecOTAState.QuecOTAUpgrading) {
                val deviceModel = bleDeviceList.find { it.productKey == otaInfo.productKey && it.deviceKey == otaInfo.deviceKey }
                // A remembered BLE device forces the cloud path only when it is not BLE-bound; any
                // other device always forces it.
                if (deviceModel != null) {
                    startOta(otaInfo, !deviceModel.isBleBindState)
                } else {
                    startOta(otaInfo, true)
                }
            }
        }
    }

    /**
     * 查询是否有设备的蓝牙升级没有结束，有则清除升级状态，清除状态则重新请求更新升级列表，协程版本
     */
    internal suspend fun clearBleUpdateState(list: List<QuecOtaInfo>?): Boolean {
        QLog.i(TAG, "clearBleUpdateState: ${list?.size}")
        // A null list clears nothing and returns false.
        list ?: return false
        // 查询是否有设备的蓝牙升级没有结束，有则清除升级状态
        val needClearDeviceList = list.filter { !QuecCloudOtaStateManager.getBleOtaStatus(it.productKey, it.deviceKey).isNullOrEmpty() }
        QLog.i(TAG, "clearBleUpdateState - needClearDeviceList: ${needClearDeviceList.size}")
        if (needClearDeviceList.isNotEmpty()) {
            needClearDeviceList.forEach {
                val moduleId = QuecCloudOtaStateManager.getBleOtaStatus(it.productKey, it.deviceKey) ?: ""
                try {
                    // Reports the upgrade as failed with a cancel operation type. The report is
                    // signed with a lowercased SHA-256 string of pk + dk + the user domain secret
                    // and is tied to the plan id.
                    QuecHttp.requestWithSimpleResult(
                        url = "${GlobalConfig.getBaseQuecOtaUrl()}/enduserapi/v2/reportUpgradeStatus",
                        method = RequestMethod.POST,
                        body = QuecBleOtaClientEx.UpgradeStatusReq(
                            it.productKey,
                            it.deviceKey,
                            moduleId,
                            QuecBleOtaStatus.CODE_UPDATE_FAILED.value,
                            QuecEncryptUtil.encryptSHA256ToString(
                                it.productKey + it.deviceKey + GlobalConfig.getUserDomainSecret()
                            ).lowercase(Locale.ROOT),
                            it.planId,
                            QuecOtaType.OperType.CANCEL.value
                        )
                    )
                } catch (e: Exception) {
                    // A failed report is only logged; the local BLE status is still set to false
                    // below.
                    QLog.e(TAG, e.message)
                }
                QuecCloudOtaStateManager.setBleStatus(it.productKey, it.deviceKey, moduleId, false)
            }
            // True tells the caller to repeat its query.
            return true
        }
        return false
    }

    /**
     * 查询是否有设备的蓝牙升级没有结束，有则清除升级状态，清除状态则重新请求更新升级列表，回调版本
     */
    private fun clearBleUpdateState(list: List<QuecOtaInfo>?, retry: () -> Unit): Boolean {
        list ?: return false
        // 查询是否有设备的蓝牙升级没有结束，有则清除升级状态
        val needClearDeviceList = list.filter { !QuecCloudOtaStateManager.getBleOtaStatus(it.productKey, it.deviceKey).isNullOrEmpty() }
        if (needClearDeviceList.isNotEmpty()) {
            // Does the same clearing as the suspend version, but launched in QuecScope. True is
            // returned before any report finishes, and retry runs after all devices are handled.
            QuecScope.safeLaunch(block = {
                needClearDeviceList.forEach {
                    val moduleId = QuecCloudOtaStateManager.getBleOtaStatus(it.productKey, it.deviceKey) ?: ""
                    try {
                        QuecHttp.requestWithSimpleResult(
                            url = "${GlobalConfig.getBaseQuecOtaUrl()}/enduserapi/v2/reportUpgradeStatus",
                            method = RequestMethod.POST,
                            body = QuecBleOtaClientEx.UpgradeStatusReq(
                                it.productKey,
                                it.deviceKey,
                                moduleId,
                                QuecBleOtaStatus.CODE_UPDATE_FAILED.value,
                                QuecEncryptUtil.encryptSHA256ToString(it.productKey + it.deviceKey + GlobalConfig.getUserDomainSecret()).lowercase(Locale.ROOT),
                                it.planId,
                                QuecOtaType.OperType.CANCEL.value
                            )
                        )
                    } catch (e: QuecError) {
                        // Only QuecError is caught here; any other exception ends the launched
                        // block before retry runs.
                        QLog.e(TAG, e.message)
                    }
                    QuecCloudOtaStateManager.setBleStatus(it.productKey, it.deviceKey, moduleId, false)
                }
                retry()
            })
            return true
        }
        return false
    }

    /**
     * 查询设备当前版本
     */
    override fun queryCurrentVersion(
        pk: String, dk: String, callback: QuecCallback<List<QuecOtaInfo.ComVer>>
    ) {
        // 先读取SDK内存中的数据，如果没有再请求云端
        val channelId = getChannelId(pk, dk)
        val device = QuecDeviceClient.initWithId(channelId)
        // Local BLE version info is returned without any cloud request and without the
        // custom-program type swap used by checkListVersion.
        device?.bleVersion?.also {
            QLog.i(TAG, "find local version info")
            val infoList = it.info.map { bleVersionInfo ->
                QuecOtaInfo.ComVer(
                    0,
                    bleVersionInfo.componentName,
                    bleVersionInfo.componentType,
                    bleVersionInfo.version,
                    "",
                    "",
                    emptyList()
                )
            }
            callback.onResult(QuecResult(true, infoList))
            return
        }

        // 从云端获取设备版本信息
        QuecHttp.request(
            url = "${GlobalConfig.getBaseBindingUrl()}/enduserapi/getDeviceBusinessAttributes",
            method = RequestMethod.GET,
            responseClass = DeviceInfoModel::class.java,
            option = QuecRequestOption(
                urlParams = hashMapOf(
                    "pk" to pk, "dk" to dk
                )
            ),
            callback = {
                if (it.isSuccess) {
                    val list = mutableListOf<QuecOtaInfo.ComVer>()
                    val version = it.data.deviceData?.version
                    // The module version becomes a type-0 entry with an empty component name, and
                    // it is added only when non-empty.
                    if (!version.isNullOrEmpty()) {
                        list.add(
                            QuecOtaInfo.ComVer(
                                0,
                                "",
                                0,
                                version,
                                "",
                                "",
                                emptyList()
                            )
                        )
                    }

                    // 解析MCU版本号
                    val mcuVersion = it.data.deviceData?.mcuVersion
                    if (!mcuVersion.isNullOrEmpty()) {
                        try {
                            // mcuVersion is a JSON array of single-key objects. Example:
                            // [{"MCU1":"1.2"}] yields component MCU1, type 1, version 1.2. Objects
                            // without keys are skipped, and only the first key of each object is
                            // read.
                            val mcuList = JSONArray(mcuVersion)
                            for (index in 0 until mcuList.length()) {
                                val key = mcuList.getJSONObject(index).keys()
                                if (key.hasNext()) {
                                    val componentName = key.next()
                                    val ver = mcuList.getJSONObject(index).optString(
                                        componentName, ""
                                    )
                                    list.add(
                                        QuecOtaInfo.ComVer(
                                            0,
                                            componentName,
                                            1,
                                            ver,
                                            "",
                                            "",
                                            emptyList()
                                        )
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // A parse failure is logged, and the entries collected so far are
                            // still returned as a success.
                            QLog.e(TAG, e)
                        }
                    }
                    callback.onResult(QuecResult(true, list))
                } else {
                    callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
                }
            })
    }

    override fun getDeviceUpgradeChannel(pk: String, dk: String): QuecOTAStateModel.QuecOTAChannelMode {
        val channelId = getChannelId(pk, dk)
        val isOnline = QuecDeviceClient.initWithId(getChannelId(pk, dk))?.connectState.run {
            this ?: 0
        }
        QLog.i(TAG, "getDeviceUpgradeChannel $channelId , online status: $isOnline")
        val isBleOnline = (isOnline and 1) == 1
        // Uses the same low-bit test as startOta but ignores its isForceCloud override. State 1 or
        // 3 reports the cloud channel; 0 or 2 reports the BLE channel.
        return if (isBleOnline) QuecOTAStateModel.QuecOTAChannelMode.QuecOTAChannelCloud else QuecOTAStateModel.QuecOTAChannelMode.QuecOTAChannelBle
    }

    /**
     * 检查是否有升级计划，不清理本地蓝牙升级状态
     */
    suspend fun checkUpgradeExist(pk: String, dk: String): Boolean {
        // Passes needClear false, so unfinished BLE states are neither reported nor cleared. The
        // call still caches results and may start a device the cloud reports as updating.
        return checkListVersion(listOf(IQuecOtaManager.Info(pk, dk)), false).isNotEmpty()
    }

    fun updateVersionInfo(pk: String, dk: String, model: QuecOtaInfo.ComVer) {
        val channelId = getChannelId(pk, dk)
        // 更新蓝牙版本号
        val bleVersionInfo = QuecBleChannelManagerEx.getBleVersionInfo(channelId)
        // Matches the BLE entry whose componentName equals the plan's comNo. When none matches,
        // only the null is logged and nothing is written.
        bleVersionInfo?.find {
            it.componentName == model.comNo
        }.also {
            QLog.i(TAG, "updateVersionInfo: $it")
            it?.also { info ->
                info.version = model.tver
                // bleVersionInfo is non-null whenever an entry was found; the whole list is
                // written back with that one version changed to tver.
                QuecBleChannelManagerEx.updateBleVersionInfo(channelId, bleVersionInfo!!)
            }
        }
    }

    private fun getChannelId(
        pk: String, dk: String
    ): String {
        // Key for clientMap, cacheVersionInfoMap, customBleProgramMap and the device client
        // lookup. Example: pk p1 and dk d1 give p1_d1.
        return "${pk}_${dk}"
    }

    /**
     * 批量查询升级计划请求参数
     */
    private data class GetUpgradePlanReq(
        var productKey: String,
        var deviceKey: String,
        var language: String,
        var moduleVersion: String?,
        var mcuVersions: List<McuVersion>?,
    ) : QuecBaseModel {
        /**
         * MCU组件版本
         */
        data class McuVersion(
            var componentNo: String,
            var version: String,
        ) : QuecBaseModel
    }

    /**
     * 设备业务属性数据模型
     */
    private class DeviceInfoModel : QuecBaseModel {
        /**
         * Stays null when the response carries no deviceData, in which case queryCurrentVersion
         * returns an empty list as a success.
         */
        var deviceData: DeviceData? = null

        data class DeviceData(
            var deviceKey: String?,
            var productKey: String?,
            var dataProtocolVer: String?,
            var comProtocolVer: String?,
            var sdkVer: String?,
            var version: String?,
            var mcuVersion: String?,
            var deviceId: String?,
        ) : QuecBaseModel
    }

    /**
     * A null version makes the plan request send null module and MCU versions for that device.
     */
    private data class QueryItem(
        var device: IQuecOtaManager.Info,
        var version: QuecBleVersion?
    )

    private fun log(info: String) {
        QLog.i(TAG, info)
    }

    private fun logE(info: String?) {
        QLog.e(TAG, info)
    }
}
