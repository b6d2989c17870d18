/*
 * A deprecated singleton that implements IGroupManagerService by passing every call on to one
 * GroupManagerServiceImp instance. The arguments go through unchanged and in the same order.
 * Callbacks are handed over directly, so results, errors and their timing all come from the
 * delegate. This object holds no state besides that delegate and adds no checks of its own. Input
 * validation and null handling for ids and lists therefore live only in the implementation.
 */
package com.galrenex.sdk.group

import com.galrenex.app.device.bean.BatchControlModel
import com.galrenex.app.device.bean.DpsHttpExtraDataBean
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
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
import com.galrenex.sdk.group.service.GroupManagerServiceImp
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

/**
 * @suppress
 */
@Deprecated("已废弃")
object  GroupManagerService: IGroupManagerService {
    /**
     * The field is typed as the interface, so the forwarding methods depend only on
     * IGroupManagerService. It is built once, when the object is first accessed.
     */
    private val service:IGroupManagerService = GroupManagerServiceImp()
    override fun createGroup(
        quecGroupCreateBean: QuecGroupCreateBean,
        resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>,
    ) {
        // The created group's details come back through resultCallback wrapped in QuecResult.
        // Nothing is returned directly.
        service.createGroup(quecGroupCreateBean, resultCallback)
    }

    override fun getGroupInfo(
        gdid: String,
        resultCallback: ResultCallback<QuecResult<QuecGroupBean>>,
    ) {
        service.getGroupInfo(gdid,resultCallback)
    }

    override fun editGroupBasicInfo(
        quecGroupBasicInfoBean: QuecGroupBasicInfoBean,
        resultCallback: ResultCallback<QuecResult<Any>>,
    ) {
        service.editGroupBasicInfo(quecGroupBasicInfoBean,resultCallback)
    }

    override fun editGroupListInfo(
        quecGroupEditBean: QuecGroupEditBean,
        resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>,
    ) {
        // Like createGroup, this reports a QuecGroupCreateResultBean, so callers can handle create
        // and edit results the same way.
        service.editGroupListInfo(quecGroupEditBean,resultCallback)
    }

    override fun checkDeviceAddGroup(
        fid: String, deviceList: List<QuecGroupCreateDeviceBean>,
        resultCallback: ResultCallback<QuecResult<List<QuecGroupDeviceCheckBean>>>,
    ) {
        service.checkDeviceAddGroup(fid,deviceList,resultCallback)
    }

    override fun getOptionalDeviceList(
        fid: String,
        gdid:String,
        deviceList: List<QuecGroupCreateDeviceBean>,
        page: Int,
        pageSize: Int,
        resultCallback: ResultCallback<QuecResult<QuecPageResponse<QuecGroupDeviceCheckBean>>>,
    ) {
        // page and pageSize are forwarded without bounds checks. The first-page index and the size
        // limits are decided by the delegate.
        service.getOptionalDeviceList(fid,gdid,deviceList,page,pageSize,resultCallback)
    }

    override fun getGroupDeviceInfo(
        gdid: String,
        resultCallback: ResultCallback<QuecResult<QuecDeviceModel>>
    ) {
        service.getGroupDeviceInfo(gdid,resultCallback)
    }

    override fun batchAddCommonGroupDevice(
        gdidList: List<String>,
        fid: String,
        isCommonUsed: Boolean,
        resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
    ) {
        // A single isCommonUsed flag and fid are passed for the whole gdidList. Per-item outcomes
        // come back together in one QuecGroupBatchResultBean.
        service.batchAddCommonGroupDevice(gdidList,fid,isCommonUsed,resultCallback)
    }

    override fun batchMovingGroupDeviceRoom(
        gdIdList: List<String>,
        newFrid: String,
        resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
    ) {
        // One newFrid is passed for every entry in gdIdList.
        service.batchMovingGroupDeviceRoom(gdIdList,newFrid,resultCallback)
    }

    override fun batchDeleteGroupDevice(
        gdidList: List<String>,
        resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
    ) {
        service.batchDeleteGroupDevice(gdidList,resultCallback)
    }

    override fun getDeviceGroupAttributes(
        codeList: String,
        groupId: String,
        resultCallback: IHttpCallBack,
    ) {
        // codeList is a single String, not a list. The raw IHttpCallBack is passed instead of a
        // ResultCallback, so this result is not wrapped in QuecResult.
        service.getDeviceGroupAttributes(codeList, groupId, resultCallback)
    }

    override fun controlGroupByHttp(
        data: List<QuecIotDataPointsModel.DataModel>,
        gdid: String,
        extraData: DpsHttpExtraDataBean,
        callback: ResultCallback<QuecResult<BatchControlModel>>,
    ) {
        // extraData is forwarded as it is alongside the data points. The outcome arrives as
        // QuecResult<BatchControlModel>.
        service.controlGroupByHttp(data, gdid, extraData, callback)
    }

    override fun getGroupProductTSLValueWithProductKey(
        gdid: String,
        productKey:String,
        deviceKey:String,
        codeList: String,
        callback: IDeviceTSLModelCallback,
    ) {
        // The result goes to an IDeviceTSLModelCallback rather than a ResultCallback, so it uses a
        // different handler shape from the group calls above.
        service.getGroupProductTSLValueWithProductKey(gdid, productKey, deviceKey, codeList, callback)
    }

    override fun getGroupPanelInfo(
        appId: String,
        appVersion: String,
        platform: Int,
        whitelist:String,
        callback: IHttpCallBack,
    ) {
        // platform is an Int and whitelist a String, both forwarded unchanged. The response
        // arrives on the raw IHttpCallBack.
        service.getGroupPanelInfo(appId, appVersion, platform, whitelist, callback)
    }

    override fun getGroupLanguage(panelId: String, callback: IHttpCallBack) {
        service.getGroupLanguage(panelId, callback)
    }
}
