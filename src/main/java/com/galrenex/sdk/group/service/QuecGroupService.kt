/*
 * Wraps the group-device backend endpoints in callback-style calls. Most methods put their
 * arguments into a body map, URL parameters or a form body, send one request through QuecHttp, and
 * pass the result straight to the caller's QuecCallback; some first turn an array response into a
 * list, or parse a raw string into a page. The callback-based groupAttributesById reads the
 * network status first: online, it fetches attributes and caches the raw response under the stored
 * uid; offline, it answers from that cache. groupAttributesWithTSL turns the callbacks into
 * coroutines, loads product TSL and group attributes one after the other, and merges them.
 */
package com.galrenex.sdk.group.service

import com.galrenex.app.device.bean.DpsHttpExtraDataBean
import com.galrenex.app.device.bean.ModelBasic
import com.galrenex.app.device.bean.QuecProductTSLInfoModel
import com.galrenex.app.device.bean.QuecProductTSLPropertyModel
import com.galrenex.app.device.bean.TSLEvent
import com.galrenex.app.device.bean.TSLService
import com.galrenex.app.device.callback.IDeviceTSLCallBack
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.app.device.utils.DataConvertUtils
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecCacheDataUtils
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.common.utils.QuecNetworkUtil
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupBatchResultBean
import com.galrenex.sdk.group.bean.QuecGroupBean
import com.galrenex.sdk.group.bean.QuecGroupCreateBean
import com.galrenex.sdk.group.bean.QuecGroupCreateDeviceBean
import com.galrenex.sdk.group.bean.QuecGroupCreateResultBean
import com.galrenex.sdk.group.bean.QuecGroupDeviceBean
import com.galrenex.sdk.group.bean.QuecGroupShareInfoBean
import com.galrenex.sdk.group.repository.GroupBaseUrl
import com.galrenex.sdk.group.tsl.GroupModelRequestManager
import com.galrenex.sdk.group.utils.Dps2HttpDataConverter
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A stateless singleton: no fields, so the only state that lasts between calls is the stored uid
 * read from MmkvManager and the attribute cache in QuecCacheDataUtils.
 */
object QuecGroupService : IQuecGroupService {

    override fun createGroup(
        bean: QuecGroupCreateBean,
        callback: QuecCallback<QuecGroupCreateResultBean>
    ) {
        // The create bean is sent as the POST body unchanged and the response is parsed into
        // QuecGroupCreateResultBean.
        QuecHttp.request(
            GroupBaseUrl.AddGroupDeviceUrl(),
            RequestMethod.POST,
            QuecGroupCreateResultBean::class.java,
            bean,
            null,
            callback
        )
    }

    override fun getGroupInfo(gdid: String, callback: QuecCallback<QuecGroupBean>) {
        // The group id travels as the gdid URL query parameter, because a GET request here carries
        // no body.
        QuecHttp.request(
            GroupBaseUrl.GroupDeviceInfoUrl(),
            RequestMethod.GET,
            QuecGroupBean::class.java,
            null,
            QuecRequestOption().apply { urlParams = hashMapOf("gdid" to gdid) },
            callback
        )
    }

    override fun editGroupBasicInfo(
        groupId: String,
        groupDeviceName: String,
        fid: String?,
        frid: String?,
        callback: QuecCallback<Unit>
    ) {
        // Only the name and optional folder fields change; devices and the common-used flag are
        // not sent, unlike editGroupInfo.
        val bodyMap = hashMapOf<String, Any>()
        bodyMap["gdid"] = groupId
        bodyMap["groupDeviceName"] = groupDeviceName
        // A null or empty fid or frid is left out of the body, so passing null for both sends only
        // gdid and groupDeviceName.
        if (!fid.isNullOrEmpty()) {
            bodyMap["fid"] = fid
        }
        if (!frid.isNullOrEmpty()) {
            bodyMap["frid"] = frid
        }
        QuecHttp.request(GroupBaseUrl.EditGroupBasicUrl(), RequestMethod.PUT, Unit::class.java, bodyMap, null, callback)
    }

    override fun editGroupInfo(
        groupId: String,
        groupDeviceName: String,
        fid: String?,
        frid: String?,
        isCommonUsed: Boolean,
        deviceList: List<QuecGroupCreateDeviceBean>,
        callback: QuecCallback<QuecGroupCreateResultBean>
    ) {
        val bodyMap = hashMapOf<String, Any>()
        bodyMap["gdid"] = groupId
        bodyMap["groupDeviceName"] = groupDeviceName
        if (!fid.isNullOrEmpty()) {
            bodyMap["fid"] = fid
        }
        if (!frid.isNullOrEmpty()) {
            bodyMap["frid"] = frid
        }
        // isCommonUsed and the whole deviceList are always sent, so the caller must pass the full
        // intended device list, not only the changes.
        bodyMap["isCommonUsed"] = isCommonUsed
        bodyMap["deviceList"] = deviceList
        QuecHttp.request(
            GroupBaseUrl.EditGroupUrl(),
            RequestMethod.PUT,
            QuecGroupCreateResultBean::class.java,
            bodyMap,
            null,
            callback
        )
    }

    override fun checkDeviceAddGroup(
        fid: String,
        deviceList: List<QuecGroupCreateDeviceBean>,
        callback: QuecCallback<List<QuecGroupDeviceBean>>
    ) {
        val body = mutableMapOf<String, Any>()
        body["fid"] = fid
        body["deviceList"] = deviceList
        // The response is read as an array class and turned into a List on success, because a
        // generic List type cannot be given as a Class token here.
        QuecHttp.request(
            GroupBaseUrl.CheckDeviceAddGroupUrl(),
            RequestMethod.POST,
            Array<QuecGroupDeviceBean>::class.java,
            body,
            null
        ) { result ->
            if (result.isSuccess) {
                // On success result.data is used without a null check, so a successful response
                // with no data would throw at toList.
                callback.onResult(
                    QuecResult(
                        true,
                        result.data.toList()
                    )
                )
            } else {
                // newErrorInstance passes the failure on in the callback's own result type, so the
                // caller gets the error instead of a crash or silence.
                callback.onResult(result.newErrorInstance())
            }
        }
    }

    override fun getAddableList(
        fid: String,
        gdid: String,
        deviceList: List<QuecGroupCreateDeviceBean>,
        page: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecGroupDeviceBean>>
    ) {
        val body = mutableMapOf<String, Any>()
        body["fid"] = fid
        body["deviceList"] = deviceList
        // Paging values go into the JSON body rather than the URL, and are sent as given with no
        // range check.
        body["page"] = page
        body["pageSize"] = pageSize
        // An empty gdid leaves the key out entirely; a non-empty one is added alongside fid and
        // deviceList.
        if (gdid.isNotEmpty()) {
            body["gdid"] = gdid
        }
        // The raw response string is parsed into a page result here
        QuecHttp.requestWithOriginalResult(GroupBaseUrl.OptionalDeviceListUrl(), RequestMethod.POST, body, null) { result ->
            if (result.isSuccess) {
                // getPageResult turns the unparsed response string into a paged result of
                // QuecGroupDeviceBean, which the typed request path does not do.
                callback.onResult(
                    QuecGsonUtil.getPageResult(
                        result.data,
                        QuecGroupDeviceBean::class.java
                    )
                )
            } else {
                callback.onResult(result.newErrorInstance())
            }
        }
    }

    override fun getGroupDeviceInfo(gdid: String, callback: QuecCallback<QuecDeviceModel>) {
        // Same gdid query shape as getGroupInfo, but the response is parsed into the general
        // QuecDeviceModel type.
        QuecHttp.request(
            GroupBaseUrl.GetGroupDeviceInfoUrl(),
            RequestMethod.GET,
            QuecDeviceModel::class.java,
            null,
            QuecRequestOption().apply { urlParams = hashMapOf("gdid" to gdid) },
            callback
        )
    }

    override fun batchAddCommon(
        gdidList: List<String>,
        fid: String,
        isCommonUsed: Boolean,
        callback: QuecCallback<QuecGroupBatchResultBean>
    ) {
        // Every id in gdidList gets the same fid and isCommonUsed value in one request; the per-id
        // outcome comes back in QuecGroupBatchResultBean.
        val body = mutableMapOf<String, Any>()
        body["gdidList"] = gdidList
        body["fid"] = fid
        body["isCommonUsed"] = isCommonUsed
        QuecHttp.request(
            GroupBaseUrl.BatchAddCommonGroupDeviceUrl(),
            RequestMethod.POST,
            QuecGroupBatchResultBean::class.java,
            body,
            null,
            callback
        )
    }

    override fun batchMoving(
        gdidList: List<String>,
        newFrid: String,
        callback: QuecCallback<QuecGroupBatchResultBean>
    ) {
        // Moves every listed group to the room newFrid in one POST.
        val body = mutableMapOf<String, Any>()
        body["gdidList"] = gdidList
        body["newFrid"] = newFrid
        QuecHttp.request(
            GroupBaseUrl.BatchMovingGroupDeviceRoomUrl(),
            RequestMethod.POST,
            QuecGroupBatchResultBean::class.java,
            body,
            null,
            callback
        )
    }

    override fun deleteGroupDevice(
        gdidList: List<String>,
        callback: QuecCallback<QuecGroupBatchResultBean>
    ) {
        val url = GroupBaseUrl.BatchDeleteGroupDeviceUrl()
        // The ids are joined into one comma-separated query value, e.g. listOf("g1", "g2") becomes
        // gdidList=g1,g2, since this DELETE sends no body.
        val gdids = gdidList.joinToString(",")
        val params = hashMapOf("gdidList" to gdids)
        QuecHttp.request(
            url,
            RequestMethod.DELETE,
            QuecGroupBatchResultBean::class.java,
            null,
            QuecRequestOption().apply { urlParams = params },
            callback
        )
    }

    override fun groupAttributesById(
        groupId: String,
        codeList: String?,
        callback: QuecCallback<QuecProductTSLInfoModel>
    ) {
        // A mutable String-to-String map, so codeList can be added only when it is non-empty;
        // otherwise every attribute code is requested.
        val params = mutableMapOf("gdid" to groupId)
        if (!codeList.isNullOrEmpty()) {
            params["codeList"] = codeList
        }
        // uid is read once before the network check; with an empty uid nothing is written to the
        // cache or read from it.
        val uid = MmkvManager.getInstance().get("uid", "")
        QuecNetworkUtil.getCurrentNetworkStatus(object : QuecNetworkUtil.OnNetWorkCallback {
            override fun onResult(connected: Boolean) {
                if (connected) {
                    // This call goes through HttpServiceManager instead of QuecHttp so the raw
                    // response string is available both for parsing and for the cache.
                    HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java)
                        .request(
                            GroupBaseUrl.GetDeviceGroupAttributes(),
                            RequestMethod.GET,
                            params,
                            object : IHttpCallBack {
                                override fun onSuccess(response: String) {
                                    // Parsing happens before the callback; the caller gets
                                    // whatever success or failure getResult derives from the
                                    // string.
                                    val result = QuecGsonUtil.getResult(
                                        response,
                                        QuecProductTSLInfoModel::class.java
                                    )
                                    callback.onResult(result)
                                    // The response string is cached as is, after the callback,
                                    // under uid and groupId in both id slots with the two extra
                                    // keys null; the offline branch reads the same key.
                                    if (!uid.isNullOrEmpty()) {
                                        QuecCacheDataUtils.saveDeviceBusinessAttributes(
                                            QuecBaseApp.getInstance(),
                                            uid,
                                            groupId, groupId, null, null,
                                            response
                                        )
                                    }
                                }

                                override fun onFail(throwable: Throwable) {
                                    // Transport failures are wrapped as a failed QuecResult and
                                    // nothing is cached.
                                    callback.onResult(
                                        QuecResult(throwable)
                                    )
                                }
                            })
                } else {
                    // Offline: fall back to the attributes cached for this user
                    if (!uid.isNullOrEmpty()) {
                        // The lookup uses the same uid, groupId, groupId, null, null key that the
                        // online branch writes.
                        val cacheData = QuecCacheDataUtils.getDeviceBusinessAttributes(
                            uid,
                            groupId, groupId, null, null
                        )
                        if (!cacheData.isNullOrEmpty()) {
                            callback.onResult(
                                QuecGsonUtil.getResult(
                                    cacheData,
                                    QuecProductTSLInfoModel::class.java
                                )
                            )
                            // Returning here stops the generic network-error result below from
                            // also being sent, so the callback fires only once.
                            return
                        }
                    }
                    // Reached offline when there is no uid or no cached entry; the caller gets
                    // code -1.
                    callback.onResult(QuecResult(false, null, -1, "network error"))
                }
            }
        }, QuecBaseApp.getInstance())
    }

    override fun groupAttributesWithTSL(
        groupId: String,
        productKey: String,
        codeList: String?,
        callback: QuecCallback<List<QuecProductTSLPropertyModel<Any>>>
    ) {
        // Any throwable from the block, such as a QuecError or TSL failure re-thrown by the
        // suspend helpers, is turned into a failed result for the caller.
        QuecScope.safeLaunch(onError = {
            callback.onResult(QuecResult(it))
        }) {
            // The two fetches run one after the other: TSL first, then attributes, so a TSL
            // failure means no attribute request is sent.
            val tslModelList = getTsl(productKey)
            val attrInfoModel = groupAttributesById(groupId, codeList)
            // The product TSL model list is merged with the group's customizeTslInfo to build the
            // property list returned to the caller.
            val propertyList = DataConvertUtils.combineListToModelBridgeBasic(
                tslModelList,
                attrInfoModel.customizeTslInfo
            )
            callback.onResult(QuecResult(true, propertyList))
        }
    }

    /**
     * Suspending adapter over the callback version above; it inherits that version's offline cache
     * fallback.
     */
    private suspend fun groupAttributesById(
        groupId: String,
        codeList: String?
    ): QuecProductTSLInfoModel {
        return suspendCancellableCoroutine { continuation ->
            groupAttributesById(groupId, codeList, object : QuecCallback<QuecProductTSLInfoModel> {
                override fun onResult(ret: QuecResult<QuecProductTSLInfoModel>) {
                    // The isActive check stops a resume after the coroutine was cancelled, since
                    // resuming a continuation twice or after it ends throws IllegalStateException.
                    if (continuation.isActive) {
                        if (ret.isSuccess) {
                            continuation.resume(ret.data)
                        } else {
                            // A failed result is turned into a QuecError carrying code, msg and
                            // subCode, so the error details reach the safeLaunch onError handler.
                            continuation.resumeWithException(
                                QuecError(ret.code, ret.msg, ret.subCode)
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * Public but not an interface override; it suspends until QuecDeviceService answers and keeps
     * only the model basics, dropping the event and service lists.
     */
    suspend fun getTsl(productKey: String): List<ModelBasic<Any>> = suspendCancellableCoroutine { cancellable ->
        QuecDeviceService.getProductTSL(productKey,
            object : IDeviceTSLCallBack {
                override fun onSuccess(
                    modelBasicList: List<ModelBasic<Any>>,
                    tslEventList: List<TSLEvent>?,
                    tslServiceList: List<TSLService>?
                ) {
                    if (cancellable.isActive) {
                        cancellable.resume(modelBasicList)
                    }
                }

                override fun onFail(throwable: Throwable) {
                    if (cancellable.isActive) {
                        cancellable.resumeWithException(throwable)
                    }
                }
            })
    }

    override fun controlGroupByHttp(
        data: List<QuecIotDataPointsModel.DataModel>,
        gdid: String,
        extraData: DpsHttpExtraDataBean?,
        callback: QuecCallback<Unit>
    ) {
        val body = mutableMapOf<String, Any>()
        // The data points are converted to maps and then serialized to one JSON string, so the
        // "data" field is a string inside the JSON body, not a nested array.
        val mapList = Dps2HttpDataConverter().convert(data)
        body["data"] = QuecGsonUtil.gsonString(mapList)
        body["gdid"] = gdid
        // When extraData is present its type is always sent; each numeric option is added only if
        // greater than zero, so cacheTime = 0 leaves that key out.
        extraData?.let {
            body["type"] = it.type
            if (it.cacheTime > 0) {
                body["cacheTime"] = it.cacheTime
            }
            if (it.isCache > 0) {
                body["isCache"] = it.isCache
            }
            if (it.cover > 0) {
                // The cover value is sent under the key isCover, not cover.
                body["isCover"] = it.cover
            }
            if (it.dataFormat > 0) {
                body["dataFormat"] = it.dataFormat
            }
        }
        QuecHttp.request(GroupBaseUrl.ControlGroup(), RequestMethod.POST, Unit::class.java, body, null, callback)
    }

    override fun getGroupProductTSLValue(
        gdid: String,
        productKey: String,
        deviceKey: String,
        codeList: String,
        callback: IDeviceTSLModelCallback
    ) {
        // The gdid, product key, device key, code list and callback all go into one
        // GroupModelRequestManager, which sends the request itself and reports through the
        // IDeviceTSLModelCallback.
        GroupModelRequestManager.Builder()
            .setGdid(gdid)
            .setProductKey(productKey)
            .setDeviceKey(deviceKey)
            .setCodeList(codeList)
            .setCallback(callback)
            .build()
            .request()
    }

    override fun getShareCode(
        groupId: String,
        acceptingExpireAt: Long,
        isSharingAlwaysValid: Boolean,
        sharingExpireAt: Long,
        coverMark: Int,
        callback: QuecCallback<String>
    ) {
        val body = mutableMapOf<String, Any>()
        body["gdid"] = groupId
        body["acceptingExpireAt"] = acceptingExpireAt
        // sharingExpireAt is sent only for time-limited shares; with isSharingAlwaysValid true the
        // key is absent and the passed value is ignored.
        if (!isSharingAlwaysValid) body["sharingExpireAt"] = sharingExpireAt
        body["coverMark"] = coverMark
        // The share code comes back as a plain String response.
        QuecHttp.request(GroupBaseUrl.ShareGroupInfoUrl(), RequestMethod.POST, String::class.java, body, null, callback)
    }

    override fun getSharedLists(groupId: String, callback: QuecCallback<List<QuecGroupShareInfoBean>>) {
        // Same array-to-list conversion as checkDeviceAddGroup, here for the users the group is
        // shared with.
        QuecHttp.request(
            GroupBaseUrl.ShareGroupUserListUrl(),
            RequestMethod.GET,
            Array<QuecGroupShareInfoBean>::class.java,
            null,
            QuecRequestOption().apply { urlParams = hashMapOf("gdid" to groupId) }
        ) { result ->
            if (result.isSuccess) {
                callback.onResult(
                    QuecResult(
                        true,
                        result.data.toList()
                    )
                )
            } else {
                callback.onResult(result.newErrorInstance())
            }
        }
    }

    override fun unShared(shareCode: String, callback: QuecCallback<Unit>){
        // The share code goes in a form body on a DELETE, while acceptShare and getShareGroupInfo
        // send it as a URL parameter.
        QuecHttp.request(
            GroupBaseUrl.UnshareGroupUser(),
            RequestMethod.DELETE,
            Unit::class.java,
            null,
            QuecRequestOption().apply { formBody = hashMapOf("shareCode" to shareCode) },
            callback
        )
    }

    override fun acceptShare(shareCode: String, callback: QuecCallback<Unit>){
        // Accepting sends the share code only as a query parameter on a POST with no body.
        QuecHttp.request(
            GroupBaseUrl.ShareGroupUserAccept(),
            RequestMethod.POST,
            Unit::class.java,
            null,
            QuecRequestOption().apply { urlParams = hashMapOf("shareCode" to shareCode) },
            callback
        )
    }

    override fun ownerUnShare(shareCode: String, callback: QuecCallback<Unit>){
        // Same request shape as unShared but a different endpoint, used from the owner's side to
        // end the share.
        QuecHttp.request(
            GroupBaseUrl.OwenUnshareGroupUser(),
            RequestMethod.DELETE,
            Unit::class.java,
            null,
            QuecRequestOption().apply { formBody = hashMapOf("shareCode" to shareCode) },
            callback
        )
    }

    override fun getShareGroupInfo(shareCode: String, callback: QuecCallback<QuecGroupBasicInfoBean>){
        // Looks up the group's basic info from the share code alone, with no gdid.
        QuecHttp.request(
            GroupBaseUrl.GetGroupDeviceByShareCode(),
            RequestMethod.GET,
            QuecGroupBasicInfoBean::class.java,
            null,
            QuecRequestOption().apply { urlParams = hashMapOf("shareCode" to shareCode) },
            callback
        )
    }

}
