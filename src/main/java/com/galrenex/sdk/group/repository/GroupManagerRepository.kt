/*
 * Sends group requests through one HttpServiceManager along two paths: language, panel and
 * attribute lookups hand the caller's IHttpCallBack the raw response, while the rest go through
 * request, which wraps the body with json, builds QuecResult<T> with type and parses the reply.
 * Group property values are fetched by GroupModelRequestManager instead.
 */
package com.galrenex.sdk.group.repository

import com.galrenex.app.device.bean.BatchControlModel
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupBatchResultBean
import com.galrenex.sdk.group.bean.QuecGroupBean
import com.galrenex.sdk.group.bean.QuecGroupCreateBean
import com.galrenex.sdk.group.bean.QuecGroupCreateDeviceBean
import com.galrenex.sdk.group.bean.QuecGroupCreateResultBean
import com.galrenex.sdk.group.bean.QuecGroupDeviceCheckBean
import com.galrenex.sdk.group.bean.QuecGroupEditBean
import com.galrenex.sdk.group.callback.ResultCallback
import com.galrenex.sdk.group.tsl.GroupModelRequestManager
import java.lang.reflect.Type

/**
 * 分组管理模块代理实现；请求体以 JSON 字符串放在 "json" 字段中，与 GroupShareRepository 相同
 */
@Deprecated("已废弃")
class GroupManagerRepository : IGroupManageRepository {

  /**
   * Looked up once per repository instance and shared by every call.
   */
  private val mHttpService: HttpServiceManager = HttpServiceFactory.getInstance()
      .getService(HttpServiceManager::class.java)

  /**
   * GET with panelId as a query parameter; the callback gets the response string unparsed.
   */
  override fun getGroupLanguage(panelId: String, callback: IHttpCallBack) {
    mHttpService.request(GroupBaseUrl.GroupLanguageUrl(), RequestMethod.GET, mapOf("panelId" to panelId), callback)
  }

  override fun getGroupPanelInfo(
    appId: String, appVersion: String, platform: Int, whitelist: String, callback: IHttpCallBack
  ) {
    // platform becomes a string because the service takes a String-to-String parameter map.
    val params = mapOf("appId" to appId, "appVersion" to appVersion, "platform" to platform.toString(), "whitelist" to whitelist)
    mHttpService.request(GroupBaseUrl.GroupPanelUrl(), RequestMethod.GET, params, callback)
  }

  override fun getDeviceGroupAttributes(codeList: String, groupId: String, resultCallback: IHttpCallBack) {
    // groupId goes out under the key gdid.
    mHttpService.request(
        GroupBaseUrl.GetDeviceGroupAttributes(), RequestMethod.GET,
        mapOf("gdid" to groupId, "codeList" to codeList), resultCallback
    )
  }

  override fun getGroupProductTSLValueWithProductKey(
    gdid: String, productKey: String, deviceKey: String?, codeList: String, callback: IDeviceTSLModelCallback
  ) {
    // deviceKey may be null; the builder collects the arguments and request() sends them,
    // reporting to callback.
    GroupModelRequestManager.Builder().setGdid(gdid).setProductKey(productKey).setDeviceKey(deviceKey)
        .setCodeList(codeList).setCallback(callback).build().request()
  }

  override fun createGroup(
    quecGroupCreateBean: QuecGroupCreateBean,
    resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>
  ) {
    // The whole create bean is sent as JSON text under the json key, and the reply's data is
    // parsed as QuecGroupCreateResultBean.
    request(GroupBaseUrl.AddGroupDeviceUrl(), RequestMethod.POST, json(quecGroupCreateBean),
        type(QuecGroupCreateResultBean::class.java), resultCallback)
  }

  override fun checkDeviceAddGroup(
    fid: String,
    deviceList: List<QuecGroupCreateDeviceBean>,
    resultCallback: ResultCallback<QuecResult<List<QuecGroupDeviceCheckBean>>>
  ) {
    // getType first builds List<QuecGroupDeviceCheckBean>, and type wraps that in QuecResult, so
    // data arrives as a typed list rather than raw maps.
    request(GroupBaseUrl.CheckDeviceAddGroupUrl(), RequestMethod.POST,
        json(mapOf("fid" to fid, "deviceList" to deviceList)),
        type(QuecGsonUtil.getType(List::class.java, QuecGroupDeviceCheckBean::class.java)), resultCallback)
  }

  override fun editGroupBasicInfo(
    quecGroupBasicInfoBean: QuecGroupBasicInfoBean, resultCallback: ResultCallback<QuecResult<Any>>
  ) {
    // data is parsed as Any, so no bean class is applied to the reply.
    request(GroupBaseUrl.EditGroupBasicUrl(), RequestMethod.PUT, json(quecGroupBasicInfoBean),
        type(Any::class.java), resultCallback)
  }

  override fun editGroupListInfo(
    quecGroupEditBean: QuecGroupEditBean, resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>
  ) {
    request(GroupBaseUrl.EditGroupUrl(), RequestMethod.PUT, json(quecGroupEditBean),
        type(QuecGroupCreateResultBean::class.java), resultCallback)
  }

  override fun getGroupInfo(gdid: String, resultCallback: ResultCallback<QuecResult<QuecGroupBean>>) {
    // GET with gdid as a query parameter, not wrapped in json.
    request(GroupBaseUrl.GroupDeviceInfoUrl(), RequestMethod.GET, mapOf("gdid" to gdid),
        type(QuecGroupBean::class.java), resultCallback)
  }

  override fun getGroupDeviceInfo(gdid: String, resultCallback: ResultCallback<QuecResult<QuecDeviceModel>>) {
    request(GroupBaseUrl.GetGroupDeviceInfoUrl(), RequestMethod.GET, mapOf("gdid" to gdid),
        type(QuecDeviceModel::class.java), resultCallback)
  }

  override fun getOptionalDeviceList(
    fid: String,
    gdid: String,
    deviceList: List<QuecGroupCreateDeviceBean>,
    page: Int,
    pageSize: Int,
    resultCallback: ResultCallback<QuecResult<QuecPageResponse<QuecGroupDeviceCheckBean>>>
  ) {
    // A mutable map lets gdid be added only when present; page and pageSize go out as JSON
    // numbers.
    val body = mutableMapOf<String, Any>("fid" to fid, "deviceList" to deviceList, "page" to page, "pageSize" to pageSize)
    // An empty gdid is left out of the body rather than sent as an empty string; gdid "" sends
    // only fid, deviceList, page and pageSize.
    if (gdid.isNotEmpty()) body["gdid"] = gdid
    request(GroupBaseUrl.OptionalDeviceListUrl(), RequestMethod.POST, json(body),
        type(QuecGsonUtil.getType(QuecPageResponse::class.java, QuecGroupDeviceCheckBean::class.java)), resultCallback)
  }

  override fun batchAddCommonGroupDevice(
    gdidList: List<String>,
    fid: String,
    isCommonUsed: Boolean,
    resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
  ) {
    request(GroupBaseUrl.BatchAddCommonGroupDeviceUrl(), RequestMethod.POST,
        json(mapOf("gdidList" to gdidList, "fid" to fid, "isCommonUsed" to isCommonUsed)),
        type(QuecGroupBatchResultBean::class.java), resultCallback)
  }

  override fun batchMovingGroupDeviceRoom(
    gdIdList: List<String>,
    newFrid: String,
    resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
  ) {
    // The parameter gdIdList is sent under the key gdidList.
    request(GroupBaseUrl.BatchMovingGroupDeviceRoomUrl(), RequestMethod.POST,
        json(mapOf("gdidList" to gdIdList, "newFrid" to newFrid)),
        type(QuecGroupBatchResultBean::class.java), resultCallback)
  }

  override fun batchDeleteGroupDevice(
    gdidList: List<String>, resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
  ) {
    // DELETE sends the ids as one comma-joined parameter instead of JSON: ["a", "b"] becomes
    // "a,b", and an empty list becomes an empty string.
    request(GroupBaseUrl.BatchDeleteGroupDeviceUrl(), RequestMethod.DELETE,
        mapOf("gdidList" to gdidList.joinToString(",")),
        type(QuecGroupBatchResultBean::class.java), resultCallback)
  }

  override fun controlGroup(
    gdid: String,
    data: String,
    cacheTime: Int,
    isCache: Int,
    isCover: Int,
    dataFormat: Int,
    type: Int,
    callback: ResultCallback<QuecResult<BatchControlModel>>
  ) {
    // All seven fields go into one JSON object, with the Int settings as JSON numbers and data as
    // a string.
    val body = mapOf(
        "gdid" to gdid, "data" to data, "cacheTime" to cacheTime, "isCache" to isCache,
        "isCover" to isCover, "dataFormat" to dataFormat, "type" to type
    )
    request(GroupBaseUrl.ControlGroup(), RequestMethod.POST, json(body),
        type(BatchControlModel::class.java), callback)
  }

  /**
   * Serializes body with Gson and puts the text under the single key json; mapOf("fid" to "f1")
   * becomes json = {"fid":"f1"}.
   */
  private fun json(body: Any): Map<String, String> = mapOf("json" to QuecGsonUtil.gsonString(body))

  /**
   * Builds the parameterized type QuecResult<dataType>; without it Gson would see only the erased
   * QuecResult and leave data untyped.
   */
  private fun type(dataType: Type): Type = QuecGsonUtil.getType(QuecResult::class.java, dataType)

  /**
   * 以服务端结果码区分成功与失败；传输或解析失败包装为 QuecResult 交给 onFail
   */
  private fun <T> request(
    url: String, method: RequestMethod, params: Map<String, String>, type: Type,
    resultCallback: ResultCallback<QuecResult<T>>
  ) {
    // Server failure results and local errors both reach onFail, so a caller handles every
    // non-success in one place.
    mHttpService.request(url, method, params, object : IHttpCallBack {
      override fun onSuccess(reponseStr: String) {
        try {
          // Gson returns null for an empty body; the successCode call then throws, and the catch
          // reports it through onFail.
          val result = QuecGsonUtil.getGson().fromJson<QuecResult<T>>(reponseStr, type)
          if (result.successCode()) {
            resultCallback.onSuccess(result)
          } else {
            // A parsed reply with a non-success code goes to onFail unchanged, so the caller sees
            // the server's own result.
            resultCallback.onFail(result)
          }
        } catch (e: Exception) {
          // The try also covers the callbacks, so an exception thrown inside
          // resultCallback.onSuccess ends up in onFail too.
          resultCallback.onFail(QuecResult(e))
        }
      }

      override fun onFail(throwable: Throwable) {
        resultCallback.onFail(QuecResult(throwable))
      }
    })
  }
}
