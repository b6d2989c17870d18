/*
 * Declares the asynchronous contract for group operations: listing candidate devices, reading
 * group data, creating and editing groups, controlling a group with data points, running batch
 * updates, and loading panel and language data. No method returns a value; each reports back
 * through a callback, mostly a ResultCallback carrying a QuecResult, while the TSL, attribute,
 * panel and language calls take IDeviceTSLModelCallback or IHttpCallBack instead. Most calls name
 * a group by its gdid string.
 */
package com.galrenex.sdk.group.api

import com.galrenex.app.device.bean.BatchControlModel
import com.galrenex.app.device.bean.DpsHttpExtraDataBean
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupBatchResultBean
import com.galrenex.sdk.group.bean.QuecGroupBean
import com.galrenex.sdk.group.bean.QuecGroupCreateBean
import com.galrenex.sdk.group.bean.QuecGroupCreateDeviceBean
import com.galrenex.sdk.group.bean.QuecGroupCreateResultBean
import com.galrenex.sdk.group.bean.QuecGroupDeviceCheckBean
import com.galrenex.sdk.group.bean.QuecGroupEditBean
import com.galrenex.sdk.group.callback.ResultCallback
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

/**
 * Kotlin reports a warning, not an error, at each use of this interface, so existing callers still
 * compile.
 */
@Deprecated(message = "已废弃")
interface IGroupManagerService {
    /**
     * Paged form of the candidate check: page and pageSize select one slice, returned as a
     * QuecPageResponse, whereas checkDeviceAddGroup returns a whole List of the same
     * QuecGroupDeviceCheckBean.
     */
    fun getOptionalDeviceList(
        fid: String, gdid: String, deviceList: List<QuecGroupCreateDeviceBean>,
        page: Int, pageSize: Int, resultCallback: ResultCallback<QuecResult<QuecPageResponse<QuecGroupDeviceCheckBean>>>
    )

    fun checkDeviceAddGroup(fid: String, deviceList: List<QuecGroupCreateDeviceBean>, resultCallback: ResultCallback<QuecResult<List<QuecGroupDeviceCheckBean>>>)
    fun getGroupInfo(gdid: String, resultCallback: ResultCallback<QuecResult<QuecGroupBean>>)
    /**
     * Sends the given data point values, with extraData alongside, to the group named by gdid; the
     * outcome arrives as a BatchControlModel.
     */
    fun controlGroupByHttp(data: List<QuecIotDataPointsModel.DataModel>, gdid: String, extraData: DpsHttpExtraDataBean, callback: ResultCallback<QuecResult<BatchControlModel>>)
    fun createGroup(quecGroupCreateBean: QuecGroupCreateBean, resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>)
    /**
     * Reports the same QuecGroupCreateResultBean as createGroup, while editGroupBasicInfo below
     * yields only an untyped QuecResult<Any>.
     */
    fun editGroupListInfo(quecGroupEditBean: QuecGroupEditBean, resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>)
    fun editGroupBasicInfo(quecGroupBasicInfoBean: QuecGroupBasicInfoBean, resultCallback: ResultCallback<QuecResult<Any>>)
    fun getGroupDeviceInfo(gdid: String, resultCallback: ResultCallback<QuecResult<QuecDeviceModel>>)
    /**
     * Unlike its neighbours it reports through IDeviceTSLModelCallback, and codeList is a single
     * String rather than a list.
     */
    fun getGroupProductTSLValueWithProductKey(
        gdid: String,
        productKey: String,
        deviceKey:String,
        codeList: String,
        callback: IDeviceTSLModelCallback
    )

    fun getDeviceGroupAttributes(codeList:String, groupId:String, resultCallback: IHttpCallBack)
    /**
     * Each of the three batch calls takes a list of group ids and reports one
     * QuecGroupBatchResultBean through its callback.
     */
    fun batchAddCommonGroupDevice(gdidList: List<String>,fid: String,isCommonUsed :Boolean, resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>)

    fun batchMovingGroupDeviceRoom(gdIdList: List<String>,newFrid: String, resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>)

    fun batchDeleteGroupDevice(gdidList: List<String>,resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>)

    /**
     * 获取APP面板接口
     *
     * @param appId 申请获取
     * @param appVersion
     * @param platform
     * @param whitelist
     * @param callback
     */
    fun getGroupPanelInfo(
        appId: String,
        appVersion: String,
        platform: Int,
        whitelist: String,
        callback: IHttpCallBack
    )

    /**
     * 获取多语言接口
     *
     * @param panelId 面板id
     * @param callback
     */
    fun getGroupLanguage(panelId: String, callback: IHttpCallBack)
}
