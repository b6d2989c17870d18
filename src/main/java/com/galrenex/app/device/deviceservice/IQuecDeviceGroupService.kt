/*
 * Internal contract for device groups: creating, editing, deleting and reading groups, listing and
 * moving their member devices, listing gateway child devices, and sharing groups by share code.
 * Every method returns nothing and reports its result through a QuecCallback, so follow-up work
 * belongs inside that callback. Paged listings take pageNumber and pageSize and answer with a
 * QuecPageResponse.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.QuecDeviceGroupInfoModel
import com.galrenex.app.device.bean.QuecDeviceGroupParamModel
import com.galrenex.app.device.bean.QuecOperateDeviceToGroupModel
import com.galrenex.app.device.bean.QuecShareGroupInfoModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse

internal interface IQuecDeviceGroupService {

    fun addDeviceGroup(groupInfoModel: QuecDeviceGroupParamModel, callback: QuecCallback<Unit>)

    fun deleteDeviceGroup(deviceGroupId: String, callback: QuecCallback<Unit>)

    fun updateDeviceGroupInfo(
        deviceGroupId: String,
        infoModel: QuecDeviceGroupParamModel,
        callback: QuecCallback<Unit>
    )

    fun getDeviceGroupInfo(deviceGroupId: String, callback: QuecCallback<QuecDeviceGroupInfoModel>)

    /**
     * This is the paged overload. Because extra is nullable, groups can be listed with no filter
     * model.
     */
    fun getDeviceGroupList(
        pageNumber: Int,
        pageSize: Int,
        extra: QuecDeviceGroupParamModel?,
        callback: QuecCallback<QuecPageResponse<QuecDeviceGroupInfoModel>>
    )

    /**
     * This is the unpaged overload, keyed by one device's keys, and it answers with a plain List
     * instead of a page.
     */
    fun getDeviceGroupList(
        deviceKey: String,
        productKey: String,
        callback: QuecCallback<List<QuecDeviceGroupInfoModel>>
    )


    /**
     * Every filter here is nullable, so any combination may be left out; only the paging values
     * are required.
     */
    fun getDeviceList(deviceGroupId: String?,
                      deviceGroupName: String?,
                      deviceKeyList: String?,
                      productKey: String?,
                      pageNumber: Int,
                      pageSize: Int,
                      callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    )


    /**
     * Adding and removing members share one result type, QuecOperateDeviceToGroupModel, and both
     * take the whole device list in one call.
     */
    fun addDeviceToGroup(
        deviceGroupId: String,
        deviceList: List<QuecDeviceModel>,
        callback: QuecCallback<QuecOperateDeviceToGroupModel>
    )

    fun deleteDeviceFromGroup(
        deviceGroupId: String,
        deviceList: List<QuecDeviceModel>,
        callback: QuecCallback<QuecOperateDeviceToGroupModel>
    )

    fun getDeviceListByNotInDeviceGroup(
        pageNumber: Int,
        pageSize: Int,
        groupId: String,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    )


    fun getGatewayDeviceChildList(
        deviceKey: String,
        productKey: String,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    )

    /**
     * Differs from the overload above only by the extra non-null childPk and childDk arguments.
     */
    fun getGatewayDeviceChildList(
        deviceKey: String,
        productKey: String,
        pageNumber: Int,
        pageSize: Int,
        childPk: String,
        childDk: String,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    )

    fun getShareGroupInfo(
        acceptingExpireAt: Long,
        deviceGroupId: String,
        coverMark: Int,
        sharingExpireAt: Long,
        callback: QuecCallback<QuecShareGroupInfoModel>
    )


    /**
     * The share operations from here on identify their target by shareCode, group id or group
     * name, and all report plain success through QuecCallback<Unit>.
     */
    fun getAcceptDeviceGroupShare(
        shareCode: String,
        callback: QuecCallback<Unit>
    )


    fun getDeviceGroupShareUserList(
        deviceGroupId: String,
        callback: QuecCallback<Unit>
    )

    fun getShareUserSetDeviceGroupName(
        deviceGroupName: String,
        shareCode: String,
        callback: QuecCallback<Unit>
    )

    fun getShareUserUnshare(
        shareCode: String,
        callback: QuecCallback<Unit>
    )

    fun getOwerUserUnshare(
        shareCode: String,
        callback: QuecCallback<Unit>
    )

}
