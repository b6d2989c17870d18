/*
 * Implements the device-group and group-sharing requests as a singleton that turns method
 * arguments into request parameters and passes them to QuecHttp. Queries send their arguments as
 * URL parameters, while create, update, delete and share actions send a form body. Adding or
 * removing devices instead sends a list of product/device key pairs as the body, with the group id
 * in the URL. Simple calls hand the caller's callback straight to QuecHttp.request with a target
 * class. List queries use requestWithOriginalResult, parse the raw data themselves and adjust
 * items before calling back. No state is kept between calls.
 */
package com.galrenex.app.device.deviceservice

import com.google.gson.reflect.TypeToken
import com.galrenex.app.device.bean.QuecDeviceGroupInfoModel
import com.galrenex.app.device.bean.QuecDeviceGroupParamModel
import com.galrenex.app.device.bean.QuecOperateDeviceToGroupModel
import com.galrenex.app.device.bean.QuecShareGroupInfoModel
import com.galrenex.app.device.constant.HttpUrl
import com.galrenex.app.device.param.AddDeviceParam
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil

/**
 * Holds no fields, so each call builds its own parameter map and calls may run side by side
 * without sharing anything.
 */
object QuecDeviceGroupService :IQuecDeviceGroupService {

    /**
     * 查询设备分组列表
     * @category 查询设备分组列表
     * @ingroup DeviceService
     * @param pageNumber 指定当前查询的页码，注意是从 1 开始
     * @param pageSize 设备分组列表分页大小
     * @param extra 查看请求入参参数QuecDeviceGroupParamModel
     * @param callback 操作完成的回调
     */
    override fun getDeviceGroupList(
        pageNumber: Int,
        pageSize: Int, extra: QuecDeviceGroupParamModel?,
        callback: QuecCallback<QuecPageResponse<QuecDeviceGroupInfoModel>>
    ) {
        // Page values are always sent here, even when zero or negative, unlike the other paged
        // queries below, which drop non-positive values.
        val params = mutableMapOf("page" to pageNumber.toString(), "pageSize" to pageSize.toString())
        // The extra entries are merged after page and pageSize, so a "page" or "pageSize" key in
        // extra.toMap() replaces the values built from the arguments.
        extra?.let {
            params.putAll(extra.toMap())
        }
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getQueryDeviceGroupList(),
            RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = params
            },
        ) { result ->
            if (result.isSuccess) {
                // On success the raw data is assumed non-null and is parsed as a page of group
                // models through QuecGsonUtil.getPageResult. The parsed result, success or not, is
                // forwarded as-is.
                val pageResult =
                    QuecGsonUtil.getPageResult(result.data!!, QuecDeviceGroupInfoModel::class.java)
                callback.onResult(pageResult)
            } else {
                // On failure a new result is built with null data, carrying over code, msg and
                // subCode, so the callback gets an error of the expected page type.
                callback.onResult(
                    QuecResult(
                        false,
                        null,
                        result.code,
                        result.msg,
                        result.subCode
                    )
                )
            }
        }
    }

    /**
     * 查询设备分组列表
     * @category 查询设备分组列表
     * @ingroup DeviceService
     * @param deviceKey 指定当前查询要查绑定分组信息设备的设备密钥deviceKey
     * @param productKey 指定当前查询要查绑定分组信息设备的产品密钥productKey
     * @param callback 操作完成的回调
     */
    override fun getDeviceGroupList(
        deviceKey: String,
        productKey: String, callback: QuecCallback<List<QuecDeviceGroupInfoModel>>
    ) {
        // Hits the same list URL as the paged overload but filters by one device's pk/dk and sends
        // no paging fields. The body is expected as a plain list rather than a page.
        val params = mutableMapOf("pk" to productKey, "dk" to deviceKey)

        QuecHttp.requestWithOriginalResult(
            HttpUrl.getQueryDeviceGroupList(),
            RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = params
            },
        ) { result ->
            if (result.isSuccess) {
                // The TypeToken keeps the generic List element type, so Gson can build
                // QuecDeviceGroupInfoModel items instead of untyped maps.
                val typeToken =
                    object : TypeToken<QuecResult<List<QuecDeviceGroupInfoModel>>>() {}.type
                val list = QuecGsonUtil.getGson().fromJson<QuecResult<List<QuecDeviceGroupInfoModel>>>(result.data!!, typeToken)
                // The success flag of the parsed result is overwritten with successCode(), so
                // callers read the flag derived from the body's own fields rather than whatever
                // deserialization left in it.
                list.isSuccess = list.successCode()
                callback.onResult(list)
            } else {
                callback.onResult(
                    QuecResult(
                        false,
                        null,
                        result.code,
                        result.msg,
                        result.subCode
                    )
                )
            }
        }
    }

    /**
     * 添加设备分组
     * @category 添加设备分组
     * @ingroup DeviceService
     * @param groupInfoModel 分组信息
     * @param callback 添加设备分组完成回调
     */
    override fun addDeviceGroup(
        groupInfoModel: QuecDeviceGroupParamModel,
        callback: QuecCallback<Unit>
    ) {
        QuecHttp.request(
            HttpUrl.getAddDeviceGroup(),
            RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply {
                // The group fields go in the form body exactly as toMap() yields them. No id is
                // added, because the group does not exist yet.
                formBody = groupInfoModel.toMap()
            },
            callback = callback
        )

    }

    /**
     * 修改设备分组信息
     * @category 修改设备分组信息
     * @ingroup DeviceService
     * @param deviceGroupId 修改设备分组信息的设备分组 ID
     * @param infoModel 分组信息
     * @param callback 修改完成的回调
     */
    override fun updateDeviceGroupInfo(
        deviceGroupId: String,
        infoModel: QuecDeviceGroupParamModel, callback: QuecCallback<Unit>
    ) {
        // The group id is placed first, and the model's map is merged afterwards. A "dgid" key
        // inside infoModel.toMap() would therefore override the deviceGroupId argument.
        val params = mutableMapOf("dgid" to deviceGroupId)
        params.putAll(infoModel.toMap())

        QuecHttp.request(
            HttpUrl.getUpdateDeviceGroup(),
            RequestMethod.PUT,
            Unit::class.java,
            option = QuecRequestOption().apply {
                formBody = params
            },
            callback = callback
        )
    }

    /**
     * 删除设备分组
     * @category 删除设备分组
     * @ingroup DeviceService
     * @param deviceGroupId 要删除的设备分组 ID
     * @param callback 删除操作完成的回调
     */
    override fun deleteDeviceGroup(
        deviceGroupId: String,
        callback: QuecCallback<Unit>
    ) {
        QuecHttp.request(
            HttpUrl.getDeleteDeviceGroup(),
            RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption().apply {
                // The delete request carries the group id as a form field rather than in the URL.
                formBody = mutableMapOf("dgid" to deviceGroupId)
            },
            callback = callback
        )

    }

    /**
     * 根据设备分组 ID 获取设备分组详情信息
     * @category 获取设备分组详情信息
     * @ingroup DeviceService
     * @param deviceGroupId 设备分组 ID
     * @param callback 接口请求后的回调
     */
    override fun getDeviceGroupInfo(
        deviceGroupId: String,
        callback: QuecCallback<QuecDeviceGroupInfoModel>
    ) {
        QuecHttp.request(
            HttpUrl.getQueryDeviceGroup(),
            RequestMethod.GET,
            QuecDeviceGroupInfoModel::class.java,
            option = QuecRequestOption().apply {
                // Unlike the mutating calls, this GET puts dgid in the URL parameters. The
                // response is parsed straight into QuecDeviceGroupInfoModel by QuecHttp.request.
                urlParams = mutableMapOf("dgid" to deviceGroupId)
            },
            callback = callback
        )
    }

    /**
     * 查询分组下的设备列表
     * @category 查询分组下的设备列表
     * @ingroup DeviceService
     * @param deviceGroupId 设备分组 ID
     * @param deviceGroupName 设备分组名称
     * @param deviceKeyList 设备可多个，多个设备用逗号分隔
     * @param productKey 产品唯一主键
     * @param pageNumber 当前页码 ，注意是从 1 开始
     * @param pageSize 分页大小
     * @param callback 接口请求后的回调
     */
    override fun getDeviceList(
        deviceGroupId: String?,
        deviceGroupName: String?,
        deviceKeyList: String?,
        productKey: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        // Each optional filter is added only when it is non-null and non-empty. For example,
        // deviceGroupId "12" with an empty productKey sends dgid=12 and no pk.
        val params = mutableMapOf<String, String>()
        deviceGroupId?.let {
            if (deviceGroupId.isNotEmpty()) {
                params["dgid"] = deviceGroupId
            }
        }
        deviceGroupName?.let {
            if (deviceGroupName.isNotEmpty()) {
                params["deviceGroupName"] = deviceGroupName
            }
        }
        deviceKeyList?.let {
            if (deviceKeyList.isNotEmpty()) {
                params["dkList"] = deviceKeyList
            }
        }
        productKey?.let {
            if (productKey.isNotEmpty()) {
                params["pk"] = productKey
            }
        }
        // Non-positive page values are left out entirely. For example, pageNumber 0 and pageSize
        // 20 send only pageSize=20.
        if (pageNumber > 0) {
            params["page"] = pageNumber.toString()
        }
        if (pageSize > 0) {
            params["pageSize"] = pageSize.toString()
        }
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetGroupDeviceList(),
            RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = params
            }
        ) { response ->
            if (response.isSuccess) {
                // Items are parsed as QuecDeviceModelEx, which carries pk/dk fields as well as
                // productKey/deviceKey, before being exposed as plain QuecDeviceModel.
                val pageResult =
                    QuecGsonUtil.getPageResult(
                        response.data!!,
                        QuecDeviceModelEx::class.java
                    )
                // The HTTP call can succeed while the parsed page still reports failure. That case
                // is turned into an error result through newErrorInstance().
                if (pageResult.isSuccess) {
                    // 将 pk/dk 字段同步到 productKey/deviceKey
                    val list=
                        pageResult.data!!.list.map {
                            // Copies the short key fields onto productKey/deviceKey of the same
                            // objects; map returns those mutated instances, not copies. For
                            // example, an item with pk "p1" and dk "d1" ends with productKey "p1"
                            // and deviceKey "d1".
                            it.productKey=it.pk
                            it.deviceKey=it.dk
                            it
                        }
                    // Rebuilds the page response around the adjusted list, keeping the original
                    // page's other fields, and wraps it in a successful QuecResult.
                    val transform = QuecPageResponse.transform<QuecDeviceModel>(pageResult.data!!, list)
                    val result = QuecResult(true, transform)
                    callback.onResult(result)
                } else {
                    callback.onResult(pageResult.newErrorInstance())
                }
            } else {
                // A transport-level failure is converted with newErrorInstance() rather than a
                // hand-built QuecResult, unlike the other list queries.
                callback.onResult(response.newErrorInstance())
            }
        }
    }

    /**
     * 将设备添加到分组
     * @category 将设备添加到分组
     * @ingroup DeviceService
     * @param deviceGroupId 设备分组 ID
     * @param deviceList 设备列表
     * @param callback 操作完成的回调
     */
    override fun addDeviceToGroup(
        deviceGroupId: String,
        deviceList: List<QuecDeviceModel>,
        callback: QuecCallback<QuecOperateDeviceToGroupModel>
    ) {
        // Only productKey and deviceKey are taken from each device model. An empty deviceList
        // sends an empty list.
        val list = mutableListOf<AddDeviceParam>()
        for (quecDevice in deviceList) {
            list.add(AddDeviceParam(quecDevice.productKey, quecDevice.deviceKey))
        }
        // The group id is concatenated into the URL query string, and the key pairs go in the
        // request body.
        QuecHttp.request(
            HttpUrl.getAddDeviceToGroup() + "?dgid=$deviceGroupId",
            RequestMethod.POST,
            QuecOperateDeviceToGroupModel::class.java,
            body = list,
            callback = callback
        )
    }

    /**
     * 从分组删除设备
     * @category 从分组删除设备
     * @ingroup DeviceService
     * @param deviceGroupId 要删除的设备分组 ID
     * @param deviceList 设备列表
     * @param callback 操作完成的回调
     */
    override fun deleteDeviceFromGroup(
        deviceGroupId: String,
        deviceList: List<QuecDeviceModel>,
        callback: QuecCallback<QuecOperateDeviceToGroupModel>
    ) {
        // Builds the same key-pair payload as addDeviceToGroup.
        val list = mutableListOf<AddDeviceParam>()
        for (quecDevice in deviceList) {
            list.add(AddDeviceParam(quecDevice.productKey, quecDevice.deviceKey))
        }
        // Sends a DELETE carrying a body, with dgid in the query string, mirroring the add call.
        QuecHttp.request(
            HttpUrl.getDeleteDeviceToGroup() + "?dgid=$deviceGroupId",
            RequestMethod.DELETE,
            QuecOperateDeviceToGroupModel::class.java,
            body = list,
            callback = callback
        )
    }

    /**
     * 获取网关设备下的子设备列表
     * @category 获取网关设备下的子设备列表
     * @ingroup DeviceService
     * @param deviceKey 父设备(网关设备)的设备密钥deviceKey
     * @param productKey 父设备(网关设备)的产品密钥productKey
     * @param pageNumber 当前查询的页码，注意是从 1 开始
     * @param pageSize 分页大小
     * @param callback 接口请求后的回调
     */
    override fun getGatewayDeviceChildList(
        deviceKey: String,
        productKey: String,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        // Passes empty child keys, which the full overload skips because of its isNotEmpty checks.
        // No childPk or childDk filter is therefore sent.
        getGatewayDeviceChildList(deviceKey,productKey,pageNumber,pageSize,"","",callback)

    }

    /**
     * 获取网关设备下的子设备列表
     * @category 获取网关设备下的子设备列表
     * @ingroup DeviceService
     * @param deviceKey 父设备(网关设备)的设备密钥deviceKey
     * @param productKey 父设备(网关设备)的产品密钥productKey
     * @param pageNumber 当前查询的页码，注意是从 1 开始
     * @param pageSize 分页大小
     * @param childPk 指定当前查询的子设备的产品密钥productKey
     * @param childDk 指定当前查询的子设备的设备密钥deviceKey
     * @param callback 接口请求后的回调
     */
    override fun getGatewayDeviceChildList(
        deviceKey: String,
        productKey: String,
        pageNumber: Int,
        pageSize: Int,
        childPk:String,
        childDk:String,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        // The parent gateway's pk/dk are always sent. Page values are added only when positive,
        // and the child filters only when non-empty.
        val params = mutableMapOf("pk" to productKey, "dk" to deviceKey)
        if (pageNumber > 0) {
            params["page"] = pageNumber.toString()
        }
        if (pageSize > 0) {
            params["pageSize"] = pageSize.toString()
        }
        if (childPk.isNotEmpty()){
            params["childPk"] = childPk
        }
        if (childDk.isNotEmpty()){
            params["childDk"] = childDk
        }
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetGatewayChildList(),
            RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = params
            }
        ) { response ->
            if (response.isSuccess) {
                val pageResult =
                    QuecGsonUtil.getPageResult(response.data!!, QuecDeviceModel::class.java)
                // The list is walked only if data and list are non-null, so a page without a list
                // is forwarded untouched.
                pageResult.data?.list?.forEach {
                    // Any capability mask of zero or below is raised to 1. For example, 0 or -3
                    // become 1, while 5 stays 5. Positive values reaching callers are thus
                    // guaranteed for this list only, and the other device queries do not apply
                    // this adjustment.
                    if (it.capabilitiesBitmask <= 0) {
                        it.capabilitiesBitmask=1
                    }
                }
                callback.onResult(pageResult)
            } else {
                callback.onResult(
                    QuecResult(
                        false,
                        null,
                        response.code,
                        response.msg,
                        response.subCode
                    )
                )
            }
        }
    }

    /**
     * 根据设备分组 ID 获取非该设备分组下的设备列表，既可以同网关把子设备或设备添加到该设备分组
     * @category 根据设备分组 ID 获取非该设备分组下的设备列表，既可以同网关把子设备或设备添加到该设备分组
     * @ingroup DeviceService
     * @param pageNumber 当前查询的页码，注意是从 1 开始
     * @param pageSize 分页大小
     * @param groupId 设备分组ID
     * @param callback 接口请求后的回调
     */
    override fun getDeviceListByNotInDeviceGroup(
        pageNumber: Int,
        pageSize: Int,
        groupId: String,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        // The group id is always sent. Page values are included only when positive, so pageNumber
        // 1 and pageSize 0 send dgid and page=1 only.
        val params = mutableMapOf("dgid" to groupId)
        if (pageNumber > 0) {
            params["page"] = pageNumber.toString()
        }
        if (pageSize > 0) {
            params["pageSize"] = pageSize.toString()
        }
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetDeviceListByNotInDeviceGroup(),
            RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = params
            },
        ) { result ->
            if (result.isSuccess) {
                val pageResult =
                    QuecGsonUtil.getPageResult(result.data!!, QuecDeviceModel::class.java)
                callback.onResult(pageResult)
            } else {
                callback.onResult(
                    QuecResult(
                        false,
                        null,
                        result.code,
                        result.msg,
                        result.subCode
                    )
                )
            }
        }
    }

    /**
     * 被共享方取消共享
     * @category 被共享方取消共享
     * @ingroup DeviceService
     * @param shareCode 分享码
     * @param callback 接口请求后的回调
     */
    override fun getShareUserUnshare(
        shareCode: String,
        callback: QuecCallback<Unit>
    ) {
        QuecHttp.request(
            HttpUrl.getShareUserUnshare(),
            RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption().apply {
                // The recipient's unshare request identifies the share only by shareCode, sent as
                // a form field on a DELETE.
                formBody = mutableMapOf("shareCode" to shareCode)
            },
            callback = callback
        )

    }

    /**
     * 查询设备分组的共享用户列表
     * @category 查询设备分组的共享用户列表
     * @ingroup DeviceService
     * @param deviceGroupId 设备分组 ID
     * @param callback 接口请求后的回调
     */
    override fun getDeviceGroupShareUserList(
        deviceGroupId: String,
        callback: QuecCallback<Unit>
    ) {

        QuecHttp.request(
            HttpUrl.getDeviceGroupShareUserList(),
            RequestMethod.GET,
            Unit::class.java,
            option = QuecRequestOption().apply {
                // Sends dgid as a URL parameter and passes Unit::class.java as the response type
                // to QuecHttp.request.
                urlParams = mutableMapOf("dgid" to deviceGroupId)
            },
            callback = callback
        )
    }

    /**
     * 接受共享
     * @category 接受共享
     * @ingroup DeviceService
     * @param shareCode 分享码
     * @param callback 接口请求后的回调
     */
    override fun getAcceptDeviceGroupShare(
        shareCode: String,
        callback: QuecCallback<Unit>
    ) {
        QuecHttp.request(
            HttpUrl.getAcceptDeviceGroupShare(),
            RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply {
                // Accepting a share posts the shareCode as a form field.
                formBody = mutableMapOf("shareCode" to shareCode)
            },
            callback = callback
        )
    }

    /**
     * 被共享方设置设备分组名
     * @category 被共享方设置设备分组名
     * @ingroup DeviceService
     * @param deviceGroupName 设备分组名称
     * @param shareCode 分享码
     * @param callback 接口请求后的回调
     */
    override fun getShareUserSetDeviceGroupName(
        deviceGroupName: String,
        shareCode: String,
        callback: QuecCallback<Unit>
    ) {
        // Both the new name and the shareCode go in the form body, so the name is applied to the
        // share identified by the code.
        val params = mutableMapOf("deviceGroupName" to deviceGroupName, "shareCode" to shareCode)

        QuecHttp.request(
            HttpUrl.getShareUserSetDeviceGroupName(),
            RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply {
                formBody = params
            },
            callback = callback
        )

    }

    /**
     * 共享方取消共享
     * @category 共享方取消共享
     * @ingroup DeviceService
     * @param shareCode 分享码
     * @param callback 接口请求后的回调
     */
    override fun getOwerUserUnshare(shareCode: String, callback: QuecCallback<Unit>) {
        QuecHttp.request(
            HttpUrl.getOwerUserUnshare(),
            RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption().apply {
                // Same request shape as getShareUserUnshare, but sent to the owner-side URL.
                formBody = mutableMapOf("shareCode" to shareCode)
            },
            callback = callback
        )
    }

    /**
     * 生成分享码
     * @category 生成分享码
     * @ingroup DeviceService
     * @param acceptingExpireAt 共享链接失效时间
     * @param deviceGroupId 设备分组 ID
     * @param coverMark 分享规则，<= 0 时不传
     * @param sharingExpireAt 共享关系过期时间，<= 0 时不传
     * @param callback 接口请求后的回调
     */
    override fun getShareGroupInfo(
        acceptingExpireAt: Long,
        deviceGroupId: String,
        coverMark: Int,
        sharingExpireAt: Long,
        callback: QuecCallback<QuecShareGroupInfoModel>
    ) {
        val params = mutableMapOf<String, String>()
        // acceptingExpireAt is always sent, even when zero or negative. Only coverMark and
        // sharingExpireAt are dropped when not positive.
        params["acceptingExpireAt"] = acceptingExpireAt.toString()
        params["dgid"] = deviceGroupId
        // For example, coverMark 0 and sharingExpireAt 1700 send acceptingExpireAt, dgid and
        // sharingExpireAt, with no coverMark.
        if (coverMark > 0) {
            params["coverMark"] = coverMark.toString()
        }
        if (sharingExpireAt > 0) {
            params["sharingExpireAt"] = sharingExpireAt.toString()
        }
        // The response is parsed into QuecShareGroupInfoModel, which the callback receives
        // directly.
        QuecHttp.request(
            HttpUrl.getShareGroupInfo(),
            RequestMethod.POST,
            QuecShareGroupInfoModel::class.java,
            option = QuecRequestOption().apply {
                formBody = params
            },
            callback = callback
        )
    }

}
