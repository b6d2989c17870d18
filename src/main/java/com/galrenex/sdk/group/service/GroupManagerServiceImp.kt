/*
 * Implements IGroupManagerService by handing every call straight to one repository held in a
 * field, so the class adds no logic of its own except in controlGroupByHttp. That method turns the
 * data-point list into a map with Dps2HttpDataConverter, serializes the map to a JSON string with
 * QuecGsonUtil, and passes the string and the unpacked extraData fields to the repository's
 * controlGroup. No method returns a result; each outcome reaches the caller only through the
 * callback it was given, which is forwarded untouched. The repository instance is the only state
 * the methods share.
 */
package com.galrenex.sdk.group.service

import android.content.Context

import com.galrenex.app.device.bean.BatchControlModel
import com.galrenex.app.device.bean.DpsHttpExtraDataBean
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.sdk.group.api.IGroupManagerService
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupBatchResultBean
import com.galrenex.sdk.group.bean.QuecGroupBean
import com.galrenex.sdk.group.bean.QuecGroupCreateBean
import com.galrenex.sdk.group.bean.QuecGroupCreateDeviceBean
import com.galrenex.sdk.group.bean.QuecGroupCreateResultBean
import com.galrenex.sdk.group.bean.QuecGroupDeviceCheckBean
import com.galrenex.sdk.group.bean.QuecGroupEditBean
import com.galrenex.sdk.group.callback.ResultCallback
import com.galrenex.sdk.group.repository.GroupManagerRepository
import com.galrenex.sdk.group.repository.IGroupManageRepository
import com.galrenex.sdk.group.utils.Dps2HttpDataConverter
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

@Deprecated(message = "已废弃")
class GroupManagerServiceImp : IGroupManagerService {
    /**
     * Each service instance builds its own GroupManagerRepository, so two instances never share
     * one; being a val typed as the interface, it cannot be replaced after construction.
     */
    val repository: IGroupManageRepository = GroupManagerRepository()

    /**
     * The body is empty and the context is not kept, so nothing depends on calling init before the
     * other methods.
     */
    fun init(context: Context) {
    }

    /**
     * 创建分组
     * @param quecGroupCreateBean QuecGroupCreateBean
     * @param resultCallback ResultCallback<QuecResult<QuecGroupCreateResultBean>>
     */
    override fun createGroup(
        quecGroupCreateBean: QuecGroupCreateBean,
        resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>
    ) {
        repository.createGroup(quecGroupCreateBean, resultCallback)
    }

    override fun getGroupInfo(
        gdid: String,
        resultCallback: ResultCallback<QuecResult<QuecGroupBean>>
    ) {
        repository.getGroupInfo(gdid, resultCallback)
    }

    override fun editGroupBasicInfo(
        quecGroupBasicInfoBean: QuecGroupBasicInfoBean,
        resultCallback: ResultCallback<QuecResult<Any>>
    ) {
        repository.editGroupBasicInfo(quecGroupBasicInfoBean, resultCallback)
    }

    override fun editGroupListInfo(
        quecGroupEditBean: QuecGroupEditBean,
        resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>
    ) {
        repository.editGroupListInfo(quecGroupEditBean, resultCallback)
    }

    override fun checkDeviceAddGroup(
        fid: String,
        deviceList: List<QuecGroupCreateDeviceBean>,
        resultCallback: ResultCallback<QuecResult<List<QuecGroupDeviceCheckBean>>>
    ) {
        repository.checkDeviceAddGroup(fid, deviceList, resultCallback)
    }

    override fun getOptionalDeviceList(
        fid: String,
        gdid: String,
        deviceList: List<QuecGroupCreateDeviceBean>,
        page: Int,
        pageSize: Int,
        resultCallback: ResultCallback<QuecResult<QuecPageResponse<QuecGroupDeviceCheckBean>>>
    ) {
        // page and pageSize go to the repository exactly as received; no range check or default is
        // applied here, so a zero or negative page reaches the repository unchanged.
        repository.getOptionalDeviceList(fid, gdid, deviceList, page, pageSize, resultCallback)
    }

    override fun getGroupDeviceInfo(
        gdid: String,
        resultCallback: ResultCallback<QuecResult<QuecDeviceModel>>
    ) {
        repository.getGroupDeviceInfo(gdid, resultCallback)
    }


    override fun batchAddCommonGroupDevice(
        gdidList: List<String>,
        fid: String,
        isCommonUsed: Boolean,
        resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
    ) {
        repository.batchAddCommonGroupDevice(gdidList, fid, isCommonUsed, resultCallback)
    }

    override fun batchMovingGroupDeviceRoom(
        gdIdList: List<String>,
        newFrid: String,
        resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
    ) {
        repository.batchMovingGroupDeviceRoom(gdIdList, newFrid, resultCallback)
    }


    override fun batchDeleteGroupDevice(
        gdidList: List<String>,
        resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
    ) {
        repository.batchDeleteGroupDevice(gdidList, resultCallback)
    }

    /**
     * Unlike most methods here, codeList is one String rather than a list, and the raw
     * IHttpCallBack is passed through, so the caller gets whatever that callback delivers instead
     * of a QuecResult.
     */
    override fun getDeviceGroupAttributes(
        codeList: String,
        groupId: String,
        resultCallback: IHttpCallBack
    ) {
        repository.getDeviceGroupAttributes(codeList, groupId, resultCallback)
    }

    override fun controlGroupByHttp(
        data: List<QuecIotDataPointsModel.DataModel>,
        gdid: String,
        extraData: DpsHttpExtraDataBean,
        callback: ResultCallback<QuecResult<BatchControlModel>>
    ) {
        val dataMap = Dps2HttpDataConverter().convert(data)
        // The converted map becomes a single JSON string, because controlGroup takes the data
        // points as one text value rather than as model objects.
        val value = QuecGsonUtil.gsonString(dataMap)
        // extraData is non-null here, and its cacheTime, isCache, cover, dataFormat and type are
        // passed as separate arguments in that order; the callback is forwarded as is, so the
        // repository alone decides when and with what BatchControlModel it is invoked.
        repository.controlGroup(
            gdid,
            value,
            extraData.cacheTime,
            extraData.isCache,
            extraData.cover,
            extraData.dataFormat,
            extraData.type,
            callback
        )
    }

    override fun getGroupProductTSLValueWithProductKey(
        gdid: String,
        productKey: String,
        deviceKey: String,
        codeList: String,
        callback: IDeviceTSLModelCallback
    ) {
        repository.getGroupProductTSLValueWithProductKey(
            gdid,
            productKey,
            deviceKey,
            codeList,
            callback
        )

    }

    override fun getGroupPanelInfo(
        appId: String,
        appVersion: String,
        platform: Int,
        whitelist: String,
        callback: IHttpCallBack
    ) {
        repository.getGroupPanelInfo(appId, appVersion, platform, whitelist, callback)
    }

    override fun getGroupLanguage(panelId: String, callback: IHttpCallBack) {
        repository.getGroupLanguage(panelId, callback)
    }

}
