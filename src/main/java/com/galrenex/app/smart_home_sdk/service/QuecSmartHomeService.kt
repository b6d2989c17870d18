/*
 * Implements the smart-home family, room, member, group and device calls as a singleton that turns
 * each method's arguments into a QuecHttp request and passes the outcome to the caller's
 * QuecCallback. GET calls send their arguments as URL parameters, most write calls send a form
 * body, and list or object arguments go as the request body. Paged lists go through
 * requestWithOriginalResult and are parsed into a QuecPageResponse of the element class, and
 * device pages then pass through dealWithDeviceList. Family mode and the selected family are also
 * kept in MMKV, and saveFamilyMode clears the selected-family keys whenever the mode is switched
 * off. Adding devices to rooms can send a second request and merge the two results.
 */
package com.galrenex.app.smart_home_sdk.service

import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.app.smart_home_sdk.bean.CommonDevice
import com.galrenex.app.smart_home_sdk.bean.OperateDeviceListRespModel
import com.galrenex.app.smart_home_sdk.bean.QuecAddDeviceEnterModel
import com.galrenex.app.smart_home_sdk.bean.QuecDeviceEnterModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyAddDeviceModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyDeviceGroupInfoModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyDeviceGroupModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyDeviceListParamsModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyMemberItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyModeConfigModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyParamModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyRoomItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilySetDeviceModel
import com.galrenex.app.smart_home_sdk.bean.QuecInviteFamilyMemberParamModel
import com.galrenex.app.smart_home_sdk.bean.QuecInviteItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecSetDeviceInfoModel
import com.galrenex.app.smart_home_sdk.bean.QuecSortDeviceEnterModel
import com.galrenex.app.smart_home_sdk.constant.HttpUrl
import com.galrenex.app.smart_home_sdk.utils.JsonUtils
import com.galrenex.app.smart_home_sdk.utils.MapUtils
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager

object QuecSmartHomeService : IQuecSmartHomeService {
    private const val TAG = "QuecSmartHomeService"
    /**
     * MMKV keys for the selected family's role and name. setCurrentFamilyInfo writes them and
     * saveFamilyMode removes them. The keys "familyId" and "familyModeEnabled" are written as
     * literals in several methods of this object, so renaming a key means updating every one of
     * those uses.
     */
    private const val KEY_SELECTED_FAMILY_ROLE = "familyRole"
    private const val KEY_SELECTED_FAMILY_NAME = "familyName"
    /**
     * A prefix joined directly to the family id with no separator. For fid "f1" the key is
     * "family_modelf1", and saveFamilyMode rebuilds the same key to remove it.
     */
    private const val KEY_SELECTED_FAMILY_MODEL = "family_model"

    /**
     * Sends the flag as the form field "enabled" with PUT. Local state changes only on success, so
     * a failed call leaves the stored mode and the selected family as they were. The callback
     * receives the same result object in both cases.
     */
    override fun enabledFamilyMode(familyMode: Boolean, callback: QuecCallback<Unit>) {
        val enabledParamsMap = HashMap<String, String>()
        // Boolean.toString yields "true" or "false", which is the string form the form body
        // carries.
        enabledParamsMap["enabled"] = familyMode.toString()
        QuecHttp.request(
            url = HttpUrl.getEnabledFamilyMode(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = enabledParamsMap
            }) {
            if (it.isSuccess) {
                // The mode is saved before the caller is notified, so code that reads MMKV inside
                // the callback already sees the new value. Turning the mode off here also drops
                // the stored selected family.
                saveFamilyMode(familyMode)
            }
            callback.onResult(it)
        }
    }

    /**
     * Same PUT shape as enabledFamilyMode, but nothing is stored locally. The result goes straight
     * to the caller's callback.
     */
    override fun enabledAutoSwitch(autoSwitch: Boolean, callback: QuecCallback<Unit>) {
        val enabledParamsMap = HashMap<String, String>()
        enabledParamsMap["enabled"] = autoSwitch.toString()
        QuecHttp.request(
            url = HttpUrl.getEnabledAutoSwitch(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = enabledParamsMap
            }, callback = callback)
    }

    /**
     * Fetches the family-mode configuration. On success it adds the previously stored local mode
     * to the model and then stores the server's current mode, in that order.
     */
    override fun getFamilyModeConfig(callback: QuecCallback<QuecFamilyModeConfigModel>) {
        QuecHttp.request(
            url = HttpUrl.getGetFamilyModeConfig(),
            method = RequestMethod.GET,
            responseClass = QuecFamilyModeConfigModel::class.java,
            body = null,
            option = null,
            callback = {
                if (it.isSuccess) {
                    //更新preEnabledFamilyMode
                    val preMode = MmkvManager.getInstance().get("familyModeEnabled", false)
                    // The value read just above is the locally stored mode from before this
                    // response, and it is false if nothing was ever saved. It must be read before
                    // saveFamilyMode on the next line overwrites it. Example: stored true and
                    // server false gives preEnabledFamilyMode true, then false is saved and the
                    // selected-family keys are cleared.
                    it.data.preEnabledFamilyMode = preMode
                    saveFamilyMode(it.data.enabledFamilyMode)
                }
                callback.onResult(it)
            })
    }

    /**
     * Creates a family by sending the whole parameter model as the POST body. The arguments are
     * positional in this order: url, method, response class, body, option, callback.
     */
    override fun addFamily(
        familyParamModel: QuecFamilyParamModel,
        callback: QuecCallback<Unit>
    ) {
        QuecHttp.request(
            HttpUrl.getAddFamily(),
            RequestMethod.POST,
            Unit::class.java,
            familyParamModel,
            null,
            callback
        )
    }

    /**
     * Only fid, familyName, familyLocation and familyCoordinates are copied from the model into
     * form fields. Any other field on the model is not sent by this PUT.
     */
    override fun setFamily(
        familyParamModel: QuecFamilyParamModel,
        callback: QuecCallback<Unit>
    ) {
        val paramsMap = HashMap<String, String>()

        MapUtils.setMapValue(paramsMap, "fid", familyParamModel.fid)
        MapUtils.setMapValue(paramsMap, "familyName", familyParamModel.familyName)
        MapUtils.setMapValue(paramsMap, "familyLocation", familyParamModel.familyLocation)
        MapUtils.setMapValue(paramsMap, "familyCoordinates", familyParamModel.familyCoordinates)
        QuecHttp.request(
            url = HttpUrl.getSetFamily(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Sends fid as a DELETE form field. Nothing stored locally is touched, so if the deleted
     * family was the selected one its MMKV entries stay until setCurrentFamilyInfo or
     * saveFamilyMode replaces or removes them.
     */
    override fun deleteFamily(fid: String, callback: QuecCallback<Unit>) {
        val paramsMap = HashMap<String, String>()
        paramsMap["fid"] = fid

        QuecHttp.request(
            url = HttpUrl.getDeleteFamily(),
            method = RequestMethod.DELETE,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Both arguments are nullable, so the map is typed with nullable values to accept them. The
     * server decides which family is current from the fid and coordinates it receives.
     */
    override fun getCurrentFamily(
        fid: String?,
        currentCoordinates: String?,
        callback: QuecCallback<QuecFamilyItemModel>
    ) {
        val paramsMap = HashMap<String, String?>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        MapUtils.setMapValue(paramsMap, "currentCoordinates", currentCoordinates)
        QuecHttp.request(
            url = HttpUrl.getGetCurrentFamily(),
            method = RequestMethod.GET,
            responseClass = QuecFamilyItemModel::class.java,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if (it.isSuccess) {
                    // Only familyId is refreshed here. The role, the name and the cached JSON
                    // model written by setCurrentFamilyInfo keep whatever values they held before.
                    MmkvManager.getInstance().put("familyId", it.data.fid)
                }
                callback.onResult(it)
            }
        )
    }

    /**
     * role is optional, while page and pageSize are always sent as decimal strings.
     * requestWithOriginalResult is used so that the raw data can be parsed below with the element
     * class.
     */
    override fun getFamilyList(
        role: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecFamilyItemModel>>
    ) {
        val paramsMap = HashMap<String, String?>()
        MapUtils.setMapValue(paramsMap, "role", role)
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()
        QuecHttp.requestWithOriginalResult(

            url = HttpUrl.getGetFamilyList(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if (it.isSuccess) {
                    // getPageResult builds the typed page from the raw data, using
                    // QuecFamilyItemModel as the element type of the list.
                    callback.onResult(
                        QuecGsonUtil.getPageResult(
                            it.data,
                            QuecFamilyItemModel::class.java
                        )
                    )
                } else {
                    // newErrorInstance turns the failed raw result into one the page-typed
                    // callback can accept. On failure no data is parsed.
                    callback.onResult(it.newErrorInstance())
                }
            }
        )
    }

    override fun getFamilyDeviceList(
        params: QuecFamilyDeviceListParamsModel,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        // JsonUtils flattens the parameter model into a string map, which is sent as URL
        // parameters. Each field of the model therefore becomes a query key.
        val paramsMap = JsonUtils.toMapString(params) as HashMap<String, String>
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getGetFamilyDeviceList(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if (it.isSuccess) {
                    val pageResult =
                        QuecGsonUtil.getPageResult(it.data, QuecDeviceModel::class.java)
                    // Device entries are normalised in place before the caller sees the page. The
                    // same result object is then passed on.
                    dealWithDeviceList(pageResult)
                    callback.onResult(pageResult)
                } else {
                    callback.onResult(it.newErrorInstance())
                }
            }

        )
    }

    /**
     * fid and the device list are packed into one map and sent as the POST body, not as a form.
     * The response model carries the outcome of the operation on the device list.
     */
    override fun addCommonUsedDevice(
        fid: String,
        deviceList: List<QuecDeviceEnterModel>,
        callback: QuecCallback<OperateDeviceListRespModel>
    ) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["fid"] = fid
        paramsMap["deviceList"] = deviceList

        QuecHttp.request(
            url = HttpUrl.getAddCommonUsedDevice(),
            method = RequestMethod.POST,
            responseClass = OperateDeviceListRespModel::class.java,
            body = paramsMap,
            option = null,
            callback = callback
        )
    }

    /**
     * Same request shape as addCommonUsedDevice, but it uses DELETE with a body. Its list elements
     * are CommonDevice rather than QuecDeviceEnterModel.
     */
    override fun deleteCommonUsedDevice(
        fid: String,
        deviceList: List<CommonDevice>,
        callback: QuecCallback<OperateDeviceListRespModel>
    ) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["fid"] = fid
        paramsMap["deviceList"] = deviceList

        QuecHttp.request(
            url = HttpUrl.getDeleteCommonUsedDevice(),
            method = RequestMethod.DELETE,
            responseClass = OperateDeviceListRespModel::class.java,
            body = paramsMap,
            option = null,
            callback = callback
        )
    }

    /**
     * Paged list of the family's common devices. isGroupDeviceShow is sent as the literal string
     * "true" or "false", and the device page is normalised like the other device lists.
     */
    override fun getCommonUsedDeviceList(
        fid: String,
        pageNumber: Int,
        pageSize: Int,
        isGroupDeviceShow: Boolean,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()
        paramsMap["isGroupDeviceShow"] = if (isGroupDeviceShow) "true" else "false"
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getGetCommonUsedDeviceList(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if (it.isSuccess) {
                    val pageResult =
                        QuecGsonUtil.getPageResult(it.data, QuecDeviceModel::class.java)
                    dealWithDeviceList(pageResult)
                    callback.onResult(pageResult)
                } else {
                    callback.onResult(it.newErrorInstance())
                }
            }
        )
    }

    /**
     * Adds a room to a family. fid and roomName go as POST form fields.
     */
    override fun addFamilyRoom(fid: String, roomName: String, callback: QuecCallback<Unit>) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["roomName"] = roomName
        QuecHttp.request(
            url = HttpUrl.getAddFamilyRoom(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = null, option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Renames a room identified by its room id frid, not by a family id. frid and roomName are
     * sent as PUT form fields.
     */
    override fun setFamilyRoom(frid: String, roomName: String, callback: QuecCallback<Unit>) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "frid", frid)
        paramsMap["roomName"] = roomName
        QuecHttp.request(
            url = HttpUrl.getSetFamilyRoom(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            body = null, option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * The list of room ids itself is the DELETE body, so several rooms can be removed in one call.
     */
    override fun deleteFamilyRooms(fridList: List<String>, callback: QuecCallback<Unit>) {
        QuecHttp.request(
            url = HttpUrl.getDeleteFamilyRoom(),
            method = RequestMethod.DELETE,
            responseClass = Unit::class.java,
            body = fridList,
            option = null,
            callback = callback
        )
    }

    /**
     * Moves devices into rooms. If the first POST reports failures with code 5041, those devices
     * are resent once in a second POST and both responses are merged before the caller is
     * notified.
     */
    override fun addDeviceInFamilyRoom(
        deviceList: List<QuecAddDeviceEnterModel>,
        callback: QuecCallback<QuecFamilyAddDeviceModel>
    ) {

        QuecHttp.request(
            HttpUrl.getAddDeviceInFamilyRoom(),
            RequestMethod.POST,
            QuecFamilyAddDeviceModel::class.java,
            deviceList,
            null
        ) {
            if (it.isSuccess) {
                // The retry path runs only when the first response succeeded and has at least one
                // failure entry. Otherwise the response is returned unchanged.
                if (!it.data.failureList.isNullOrEmpty()) {
                    // Builds the retry list from failures with code 5041. Each one is rebuilt with
                    // oldFrid set to null and newFrid taken from the failure. Entries with an
                    // empty pk, dk or newFrid are dropped, and they do not appear in the merged
                    // failure list either.
                    val listData = it.data.failureList?.filter { item ->
                        item.code == 5041
                    }?.map { itemModel ->
                        QuecAddDeviceEnterModel(
                            pk = itemModel.pk ?: "",
                            dk = itemModel.dk ?: "",
                            oldFrid = null,
                            newFrid = itemModel.newFrid ?: ""
                        )
                    }?.filter { itemHandle ->
                        itemHandle.pk.isNotEmpty() && itemHandle.dk.isNotEmpty() && itemHandle.newFrid.isNotEmpty()
                    }
                    // If no failure can be retried, the caller gets the first response as it is,
                    // including any code 5041 entries.
                    if (listData.isNullOrEmpty()) {
                        callback.onResult(it)
                    } else {
                        //调用两次
                        QuecHttp.request(
                            HttpUrl.getAddDeviceInFamilyRoom(),
                            RequestMethod.POST,
                            QuecFamilyAddDeviceModel::class.java,
                            listData,
                            null
                        ) { ret ->
                            if (ret.isSuccess) {
                                // The merged success list is the first pass's successes followed
                                // by the retry's successes. Null lists add nothing.
                                val listResult = mutableListOf<QuecFamilyAddDeviceModel.QuecFamilyAddDeviceListModel>().apply {
                                    it.data.successList?.forEach { successItem ->
                                        add(successItem)
                                    }
                                }.apply {
                                    ret.data.successList?.forEach { successItem ->
                                        add(successItem)
                                    }
                                }

                                // The merged failure list is the first pass's failures other than
                                // code 5041, followed by every retry failure. Example: first pass
                                // succeeds for A and fails for B (5041) and C (other), and the
                                // retry of B succeeds. The result is successList [A, B] and
                                // failureList [C].
                                val failureList = mutableListOf<QuecFamilyAddDeviceModel.QuecFamilyAddDeviceListModel>().apply {
                                    it.data.failureList?.filter {  item->
                                        item.code != 5041
                                    }?.forEach {failureItem->
                                        add(failureItem)
                                    }
                                }.apply {
                                    ret.data.failureList?.forEach {failureItem->
                                        add(failureItem)
                                    }
                                }
                                // Both lists are overwritten on the first response and that
                                // response is returned, so any other fields come from the first
                                // call.
                                it.data.successList = listResult
                                it.data.failureList = failureList
                                callback.onResult(it)
                            } else {
                                // If the retry request itself fails, the caller gets the retry's
                                // result. The successes from the first pass are not reported.
                                callback.onResult(ret)
                            }
                        }
                    }

                } else {
                    //No need to retry
                    callback.onResult(it)
                }
            } else {
                // The first request failed, so its result is passed on and no retry is made.
                callback.onResult(it)
            }

        }
    }

    /**
     * Sends the new room order as the PUT body, one sort entry per element of the list.
     */
    override fun setFamilyRoomSort(
        roomSortList: List<QuecSortDeviceEnterModel>,
        callback: QuecCallback<Unit>
    ) {
        QuecHttp.request(
            url = HttpUrl.getSetFamilyRoomSort(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            body = roomSortList,
            option = null,
            callback = callback
        )
    }

    /**
     * Paged device list for a single room, keyed by frid. It sends the same paging and
     * isGroupDeviceShow parameters as getCommonUsedDeviceList and normalises the device page the
     * same way.
     */
    override fun getFamilyRoomDeviceList(
        frid: String,
        pageNumber: Int,
        pageSize: Int,
        isGroupDeviceShow: Boolean,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "frid", frid)
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()
        paramsMap["isGroupDeviceShow"] = if (isGroupDeviceShow) "true" else "false"
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getGetFamilyRoomDeviceList(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if (it.isSuccess) {
                    val pageResult =
                        QuecGsonUtil.getPageResult(it.data, QuecDeviceModel::class.java)
                    dealWithDeviceList(pageResult)
                    callback.onResult(pageResult)
                } else {
                    callback.onResult(it.newErrorInstance())
                }
            }

        )
    }

    /**
     * Paged room list for a family. Its elements are rooms, so no device normalisation is applied.
     */
    override fun getFamilyRoomList(
        fid: String,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecFamilyRoomItemModel>>
    ) {

        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetFamilyRoomList(),
            RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if (it.isSuccess) {
                    callback.onResult(
                        QuecGsonUtil.getPageResult(
                            it.data,
                            QuecFamilyRoomItemModel::class.java
                        )
                    )
                } else {
                    callback.onResult(it.newErrorInstance())
                }
            }
        )
    }

    /**
     * The invite model is flattened into a string map, and each of its fields becomes a POST form
     * field.
     */
    override fun inviteFamilyMember(
        inviteModel: QuecInviteFamilyMemberParamModel,
        callback: QuecCallback<Unit>
    ) {
        val paramsMap = JsonUtils.toMapString(inviteModel) as HashMap<String, String>
        QuecHttp.request(
            url = HttpUrl.getInviteFamilyMember(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * The caller's decision is sent as the decimal string of decide. The meaning of each value is
     * not defined in this method.
     */
    override fun familyMemberInviteHandle(fid: String, decide: Int, callback: QuecCallback<Unit>) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["decide"] = decide.toString()
        QuecHttp.request(
            url = HttpUrl.getFamilyMemberInviteHandle(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Renames one member of a family. fid, memberUid and memberName are sent as PUT form fields.
     */
    override fun setFamilyMemberName(
        fid: String,
        memberUid: String,
        memberName: String,
        callback: QuecCallback<Unit>
    ) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["memberUid"] = memberUid
        paramsMap["memberName"] = memberName
        QuecHttp.request(
            url = HttpUrl.getSetFamilyMemberName(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Changes a member's role. Unlike the neighbouring methods, fid is put into the map directly
     * rather than through MapUtils.setMapValue.
     */
    override fun setFamilyMemberRole(
        fid: String,
        memberUid: String,
        memberRole: String,
        callback: QuecCallback<Unit>
    ) {
        val paramsMap = HashMap<String, String>()
        paramsMap["fid"] = fid
        paramsMap["memberUid"] = memberUid
        paramsMap["memberRole"] = memberRole
        QuecHttp.request(
            url = HttpUrl.getSetFamilyMemberRole(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Removes a member. fid and memberUid go as DELETE form fields.
     */
    override fun deleteFamilyMember(fid: String, memberUid: String, callback: QuecCallback<Unit>) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["memberUid"] = memberUid
        QuecHttp.request(
            url = HttpUrl.getDeleteFamilyMember(),
            method = RequestMethod.DELETE,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Leaves a family. Unlike deleteFamily, this DELETE sends fid as a URL parameter. Local MMKV
     * keys are not changed.
     */
    override fun leaveFamily(fid: String, callback: QuecCallback<Unit>) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        QuecHttp.request(
            url = HttpUrl.getLeaveFamily(),
            method = RequestMethod.DELETE,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Paged member list of a family. The failure branch is tested first, but the outcome matches
     * the other page methods.
     */
    override fun getFamilyMemberList(
        fid: String,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecFamilyMemberItemModel>>
    ) {
        val paramsMap = HashMap<String, String>()
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()

        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getGetFamilyMemberList(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
              if(!it.isSuccess){
                  callback.onResult(it.newErrorInstance())
              }else{
                  callback.onResult(
                      QuecGsonUtil.getPageResult(
                          it.data, QuecFamilyMemberItemModel::class.java
                      )
                  )
              }
            }
        )
    }

    /**
     * Paged invite list. It takes no family id, so only page and pageSize are sent.
     */
    override fun getFamilyInviteList(
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecInviteItemModel>>
    ) {
        val paramsMap = HashMap<String, String>()
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()

        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getGetFamilyInviteList(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if(!it.isSuccess){
                    callback.onResult(it.newErrorInstance())
                }else{
                    callback.onResult(QuecGsonUtil.getPageResult(it.data, QuecInviteItemModel::class.java))
                }
            }
        )
    }

    /**
     * Paged list of the family's device groups. fid is put into the map directly and sent as a URL
     * parameter together with the paging values.
     */
    override fun getFamilyGroupList(
        fid: String,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecFamilyDeviceGroupInfoModel>>
    ) {
        val paramsMap = HashMap<String, String>()
        paramsMap["fid"] = fid
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getGetFamilyGroupList(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if(!it.isSuccess){
                    callback.onResult(it.newErrorInstance())
                }else{
                    callback.onResult(
                        QuecGsonUtil.getPageResult(
                            it.data,
                            QuecFamilyDeviceGroupInfoModel::class.java
                        )
                    )
                }
            }
        )
    }

    /**
     * The group model is flattened into a string map and sent as POST form fields.
     */
    override fun addFamilyDeviceGroup(
        groupInfoModel: QuecFamilyDeviceGroupModel,
        callback: QuecCallback<Unit>
    ) {
        val paramsMap = JsonUtils.toMapString(groupInfoModel) as HashMap<String, String>
        QuecHttp.request(
            url = HttpUrl.getAddDeviceGroup(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = null,
            option = QuecRequestOption().apply {
                formBody = paramsMap
            },
            callback = callback
        )
    }

    /**
     * Paged list of family devices that are not in the given group. The page is normalised like
     * the other device lists.
     */
    override fun getDeviceListByNotInDeviceGroup(
        fid: String,
        pageNumber: Int,
        pageSize: Int,
        groupId: String,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        val paramsMap = HashMap<String, String>()
        // The group id travels under the key "did".
        paramsMap["did"] = groupId
        MapUtils.setMapValue(paramsMap, "fid", fid)
        paramsMap["page"] = pageNumber.toString()
        paramsMap["pageSize"] = pageSize.toString()

        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getGetDeviceListByNotInDeviceGroup(),
            method = RequestMethod.GET,
            body = null,
            option = QuecRequestOption().apply {
                urlParams = paramsMap
            },
            callback = {
                if (it.isSuccess) {
                    val pageResult =
                        QuecGsonUtil.getPageResult(it.data, QuecDeviceModel::class.java)
                    dealWithDeviceList(pageResult)
                    callback.onResult(pageResult)
                } else {
                    callback.onResult(it.newErrorInstance())
                }
            }
        )
    }

    /**
     * Sends the list of device settings as the PUT body. The response reports the per-device
     * outcome in QuecFamilySetDeviceModel.
     */
    override fun setDeviceInfo(
        modelArray: List<QuecSetDeviceInfoModel>,
        callback: QuecCallback<QuecFamilySetDeviceModel>
    ) {
        QuecHttp.request(
            HttpUrl.getSetDeviceInfo(),
            RequestMethod.PUT,
            QuecFamilySetDeviceModel::class.java,
            modelArray,
            null,
            callback
        )
    }

    /**
     * Stores the selected family locally only and makes no network call. It writes the id, the
     * role, the name, and the full model as JSON under the per-fid key. Entries written earlier
     * for other fids are not removed here.
     */
    override fun setCurrentFamilyInfo(family: QuecFamilyItemModel) {
        QLog.i(TAG, "setCurrentFamilyInfo: $family")
        MmkvManager.getInstance().put("familyId", family.fid)
        MmkvManager.getInstance().put(KEY_SELECTED_FAMILY_ROLE, family.memberRole)
        MmkvManager.getInstance().put(KEY_SELECTED_FAMILY_NAME, family.familyName)
        MmkvManager.getInstance()
            .put("$KEY_SELECTED_FAMILY_MODEL${family.fid}", QuecGsonUtil.gsonString(family))
    }

    /**
     * Saves the family-mode flag. When the flag is false, it also clears the stored selected
     * family: its id, role and name, and the cached model for that id.
     */
    private fun saveFamilyMode(isEnable: Boolean) {
        QLog.i(TAG, "saveFamilyMode: $isEnable")
        MmkvManager.getInstance().put("familyModeEnabled", isEnable)
        if (!isEnable) {
            // The stored id is read before "familyId" is removed, because the id is needed to
            // build the per-family model key. The default is an empty string when no family is
            // stored.
            val fid = MmkvManager.getInstance().get("familyId", "")
            MmkvManager.getInstance().remove("familyId")
            MmkvManager.getInstance().remove(KEY_SELECTED_FAMILY_ROLE)
            MmkvManager.getInstance().remove(KEY_SELECTED_FAMILY_NAME)
            // The model key is removed only when an id was actually stored.
            if (fid.isNotEmpty()) {
                MmkvManager.getInstance().remove("$KEY_SELECTED_FAMILY_MODEL${fid}")
            }
        }
    }


    /**
     * Normalises a device page in place. It does nothing on a failed result or a null list.
     */
    private fun dealWithDeviceList(result: QuecResult<QuecPageResponse<QuecDeviceModel>>) {
        if (result.isSuccess) {
            val listData = result.data?.list
            if (listData != null) {
                for (listItem in listData) {
                    // A capabilitiesBitmask of 0 is replaced with 1, and any other value is left
                    // alone. Example: devices with bitmasks 0, 1 and 3 come out as 1, 1 and 3.
                    if (listItem.capabilitiesBitmask == 0) {
                        listItem.capabilitiesBitmask = 1
                    }
                    listItem.isShared = listItem.isShared

                }
            }
        }

    }
}
