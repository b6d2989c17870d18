package com.galrenex.sdk.group.service

import com.galrenex.app.device.bean.DpsHttpExtraDataBean
import com.galrenex.app.device.bean.QuecProductTSLInfoModel
import com.galrenex.app.device.bean.QuecProductTSLPropertyModel
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupBatchResultBean
import com.galrenex.sdk.group.bean.QuecGroupBean
import com.galrenex.sdk.group.bean.QuecGroupCreateBean
import com.galrenex.sdk.group.bean.QuecGroupCreateDeviceBean
import com.galrenex.sdk.group.bean.QuecGroupCreateResultBean
import com.galrenex.sdk.group.bean.QuecGroupDeviceBean
import com.galrenex.sdk.group.bean.QuecGroupShareInfoBean
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

/**
 * Group API that reports through QuecCallback, except getGroupProductTSLValue, which keeps
 * IDeviceTSLModelCallback.
 */
interface IQuecGroupService {
    /**
     * 创建分组
     * @param bean QuecGroupCreateBean
     * @param callback QuecCallback<QuecGroupCreateResultBean>
     */
    fun createGroup(
        bean: QuecGroupCreateBean,
        callback: QuecCallback<QuecGroupCreateResultBean>
    )


    /**
     * 获取分组信息
     * @param gdid
     * @param callback QuecCallback<QuecGroupBean>
     */
    fun getGroupInfo(
        gdid: String,
        callback: QuecCallback<QuecGroupBean>
    )

    /**
     * 编辑分组信息-编辑基础信息
     * @param groupId
     * @param groupDeviceName
     * @param fid
     * @param frid
     * @param callback QuecCallback<Unit>
     */
    fun editGroupBasicInfo(
        groupId: String, groupDeviceName: String, fid: String?,
        frid: String?,
        callback: QuecCallback<Unit>
    )


    /**
     * 编辑分组列表信息，移除，添加、移交
     * @param groupId
     * @param groupDeviceName
     * @param fid
     * @param frid
     * @param isCommonUsed
     * @param deviceList
     * @param callback QuecCallback<QuecGroupCreateResultBean>
     */
    fun editGroupInfo(
        groupId: String,
        groupDeviceName: String,
        fid: String?,
        frid: String?,
        isCommonUsed: Boolean,
        deviceList: List<QuecGroupCreateDeviceBean>,
        callback: QuecCallback<QuecGroupCreateResultBean>
    )


    /**
     * 检查设备是否可添加到分组
     * @param fid
     * @param deviceList
     *  @param callback QuecCallback<List<QuecGroupDeviceBean>>
     */
    fun checkDeviceAddGroup(
        fid: String,
        deviceList: List<QuecGroupCreateDeviceBean>,
        callback: QuecCallback<List<QuecGroupDeviceBean>>
    )

    /**
     * 搜索群组设备
     * @param fid
     * @param gdid
     * @param deviceList
     * @param callback QuecCallback<QuecPageResponse<QuecGroupDeviceBean>>
     */
    fun getAddableList(
        fid: String,
        gdid: String,
        deviceList: List<QuecGroupCreateDeviceBean>,
        page: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecGroupDeviceBean>>
    )


    /**
     * 获取分组设备信息通过gdid
     * @param gdid
     * @param callback QuecCallback<QuecDeviceModel>
     */
    fun getGroupDeviceInfo(
        gdid: String,
        callback: QuecCallback<QuecDeviceModel>
    )

    /**
     * 添加设备到常用分组
     * @param gdidList List<String>
     * @param fid String
     * @param isCommonUsed Boolean
     * @param callback QuecCallback<QuecGroupBatchResultBean>
     */
    fun batchAddCommon(
        gdidList: List<String>,
        fid: String,
        isCommonUsed: Boolean,
        callback: QuecCallback<QuecGroupBatchResultBean>
    )


    /**
     * 批量更新设备信息，移动分组设备房间
     * @param gdidList List<String>
     * @param newFrid String
     * @param callback QuecCallback<QuecGroupBatchResultBean>
     */
    fun batchMoving(
        gdidList: List<String>,
        newFrid: String,
        callback: QuecCallback<QuecGroupBatchResultBean>
    )


    /**
     * 批量删除设备信息
     * @param gdidList List<String>
     * @param callback QuecCallback<QuecGroupBatchResultBean>
     */
    fun deleteGroupDevice(
        gdidList: List<String>,
        callback: QuecCallback<QuecGroupBatchResultBean>
    )


    /**
     * 获取分组共享信息
     * @param groupId String
     * @param acceptingExpireAt Long
     * @param isSharingAlwaysValid Boolean
     * @param sharingExpireAt Long
     * @param coverMark Int
     * @param callback QuecCallback<String>
     */
    fun getShareCode(
        groupId: String, acceptingExpireAt: Long, isSharingAlwaysValid: Boolean,
        sharingExpireAt: Long, coverMark: Int, callback: QuecCallback<String>
    )


    /**
     * 获取共享分组信息
     * @param shareCode String
     * @param callback QuecCallback<QuecGroupBasicInfoBean>
     */
    fun getShareGroupInfo(
        shareCode: String,
        callback: QuecCallback<QuecGroupBasicInfoBean>
    )


    /**
     * 获取共享列表信息
     * @param groupId String
     * @param callback QuecCallback<List<QuecGroupShareInfoBean>>
     */
    fun getSharedLists(
        groupId: String,
        callback: QuecCallback<List<QuecGroupShareInfoBean>>
    )


    /**
     *  解除由自有Token创建的指定共享的共享关系（被共享者解除关系）
     * @param shareCode
     * @param callback QuecCallback<Unit>
     */
    fun unShared(
        shareCode: String,
        callback: QuecCallback<Unit>
    )


    /**
     * 通过分享码接受共享分组
     * @param shareCode String
     * @param callback QuecCallback<Unit>
     */
    fun acceptShare(
        shareCode: String,
        callback: QuecCallback<Unit>
    )


    /**
     *  解除共享关系（共享者解除共享关系）
     * @param shareCode String
     * @param callback QuecCallback<Unit>
     */
    fun ownerUnShare(
        shareCode: String,
        callback: QuecCallback<Unit>
    )

    /**
     * 获取分组信息
     * @param groupId
     * @param productKey
     * @param codeList
     * @param callback  QuecCallback<List<QuecProductTSLPropertyModel<Any>>>
     */
    fun groupAttributesWithTSL(
        groupId: String,
        productKey: String,
        codeList: String?,
        callback: QuecCallback<List<QuecProductTSLPropertyModel<Any>>>
    )

    /**
     * 通过分组ID,TSL,获取分组产品属性信息
     * @param groupId 分组ID
     * @param codeList item,item
     * @param callback QuecCallback<QuecProductTSLInfoModel>
     */
    fun groupAttributesById(
        groupId: String,
        codeList: String?,
        callback: QuecCallback<QuecProductTSLInfoModel>
    )

    /**
     * 通过分组ID,TSL,获取分组产品属性信息
     * @param gdid String
     * @param productKey String
     * @param deviceKey String
     * @param codeList String
     * @param callback IDeviceTSLModelCallback
     */
    fun getGroupProductTSLValue(
        gdid: String,
        productKey: String,
        deviceKey: String,
        codeList: String,
        callback: IDeviceTSLModelCallback
    )


    /**
     * HTTP 协议控制群组设备
     * @param data DataModel
     * @param gdid String
     * @param extraData DpsHttpExtraDataBean
     * @param callback QuecCallback<Unit>
     */
    fun controlGroupByHttp(
        data: List<QuecIotDataPointsModel.DataModel>,
        gdid: String,
        extraData: DpsHttpExtraDataBean?,
        callback: QuecCallback<Unit>
    )

}
