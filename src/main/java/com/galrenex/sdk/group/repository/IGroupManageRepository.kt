package com.galrenex.sdk.group.repository

import com.galrenex.app.device.bean.BatchControlModel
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

/**
 * The whole interface is deprecated, so new callers get a warning and implementations should only
 * be kept in step, not extended.
 */
@Deprecated("已废弃")
interface IGroupManageRepository {


  /**
   * 查询分组语言包
   */
  fun getGroupLanguage(panelId: String, callback: IHttpCallBack)

  /**
   * 查询分组面板配置基本信息
   * @param appId String
   * @param appVersion String
   * @param platform Int
   * @param whitelist String
   * @param callback IHttpCallBack
   */
  fun getGroupPanelInfo(
    appId: String,
    appVersion: String,
    platform: Int,
    whitelist: String,
    callback: IHttpCallBack
  )

  /**
   * 查询分组示例属性
   * @param codeList String
   * @param groupId String
   * @param resultCallback IHttpCallBack
   */
  fun getDeviceGroupAttributes(
    codeList: String, groupId: String, resultCallback: IHttpCallBack
  )

  /**
   * 获取分组物模型值
   * @param gdid String  //分组id
   * @param productKey String
   * @param deviceKey String
   * @param codeList String
   * @param callback IDeviceTSLModelCallback
   */
  fun getGroupProductTSLValueWithProductKey(
    gdid: String,
    productKey: String,
    deviceKey: String?,
    codeList: String,
    callback: IDeviceTSLModelCallback
  )

  /**
   * 创建分组
   * @param quecGroupCreateBean QuecGroupCreateBean  //创建分组请求
   * @param resultCallback ResultCallback<QuecResult<QuecGroupCreateResultBean>>
   *        //bizData取result的data
   */
  fun createGroup(
    quecGroupCreateBean: QuecGroupCreateBean,
    resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>
  )

  /**
   * 查询房间是否可添加分组成员接口
   * @param fid String
   * @param deviceList List<QuecGroupCreateDeviceBean>    //列表中按设备种类会进行区分
   * @param resultCallback ResultCallback<QuecResult<List<QuecGroupDeviceCheckBean>>>
   *        //bizData取result的data
   */
  fun checkDeviceAddGroup(
    fid: String,
    deviceList: List<QuecGroupCreateDeviceBean>,
    resultCallback: ResultCallback<QuecResult<List<QuecGroupDeviceCheckBean>>>
  )

  /**
   * 修改分组基本信息接口
   * @param quecGroupBasicInfoBean QuecGroupBasicInfoBean  //修改基本信息
   * @param resultCallback ResultCallback<QuecResult<Any>>
   */
  fun editGroupBasicInfo(
    quecGroupBasicInfoBean: QuecGroupBasicInfoBean, resultCallback: ResultCallback<QuecResult<Any>>
  )

  /**
   * 修改分组列表接口
   * @param quecGroupEditBean QuecGroupEditBean  //封装请求（自身分组id和拼装的设备列表）
   * @param resultCallback ResultCallback<QuecResult<QuecGroupCreateResultBean>>
   *        //bizData取result的data
   */
  fun editGroupListInfo(
    quecGroupEditBean: QuecGroupEditBean, resultCallback: ResultCallback<QuecResult<QuecGroupCreateResultBean>>
  )

  /**
   * 查询分组基本信息
   * 描述: 该接口用于查询分组基本信息
   * @param gdid String  //分组id
   * @param resultCallback ResultCallback<QuecResult<QuecGroupBean>>
   *        //bizData取result的data
   */
  fun getGroupInfo(
    gdid: String, resultCallback: ResultCallback<QuecResult<QuecGroupBean>>
  )

  /**
   * 查询分组详情信息
   * 描述: 该接口用于查询分组详情信息
   * @param gdid String  //分组id
   * @param resultCallback ResultCallback<QuecResult<QuecDeviceModel>>
   *        //bizData取result的data
   */
  fun getGroupDeviceInfo(
    gdid: String, resultCallback: ResultCallback<QuecResult<QuecDeviceModel>>
  )

  /**
   * 分组内设备可单控设备列表接口
   * @param fid String
   * @param gdid String  //分组id
   * @param deviceList List<QuecGroupCreateDeviceBean>  //设备列表中按设备种类会进行区分
   * @param page Int
   * @param pageSize Int
   * @param resultCallback ResultCallback<QuecResult<QuecPageResponse<QuecGroupDeviceCheckBean>>>
   *        //bizData取result的data
   */
  fun getOptionalDeviceList(
    fid: String,
    gdid: String,
    deviceList: List<QuecGroupCreateDeviceBean>,
    page: Int,
    pageSize: Int,
    resultCallback: ResultCallback<QuecResult<QuecPageResponse<QuecGroupDeviceCheckBean>>>
  )

  /**
   * 批量添加分组到常用分组
   * @param gdidList List<String>
   * @param fid String
   * @param isCommonUsed Boolean
   * @param resultCallback ResultCallback<QuecResult<QuecGroupBatchResultBean>>
   *        //bizData取result的data
   */
  fun batchAddCommonGroupDevice(
    gdidList: List<String>,
    fid: String,
    isCommonUsed: Boolean,
    resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
  )

  /**
   * 批量移动分组到其他房间
   * @param gdIdList List<String>
   * @param newFrid String
   * @param resultCallback ResultCallback<QuecResult<QuecGroupBatchResultBean>>
   *        //bizData取result的data
   */
  fun batchMovingGroupDeviceRoom(
    gdIdList: List<String>,
    newFrid: String,
    resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
  )

  /**
   * 批量删除分组
   * @param gdidList List<String>
   * @param resultCallback ResultCallback<QuecResult<QuecGroupBatchResultBean>>
   *        //bizData取result的data
   */
  fun batchDeleteGroupDevice(
    gdidList: List<String>, resultCallback: ResultCallback<QuecResult<QuecGroupBatchResultBean>>
  )

  /**
   * 分组控制接口
   * @param gdid String
   * @param data String  //data格式说明：{"switch":true,"bright_value":10,...}
   * @param cacheTime Int
   * @param isCache Int
   * @param isCover Int
   * @param dataFormat Int
   * @param type Int    //type值说明：1——按照code控制; 2——按照物模型控制, 默认为1
   * @param callback ResultCallback<QuecResult<BatchControlModel>>
   */
  fun controlGroup(
    gdid: String,
    data: String,
    cacheTime: Int, // 0 不缓存，最终是由缓存时间和是否覆盖来决定，isCache优先于cacheTime
    isCache: Int,   // 0 不缓存，1 缓存，最终是由缓存时间和是否覆盖来决定，isCache优先于cacheTime
    isCover: Int,   // 覆盖，0 不覆盖，1 覆盖。
    dataFormat: Int,// {   1: 使用标准物模型，2: 使用人机物模型(如果设备有云端对应的物模型)，3: 使用自建物模型.默认规则说明是，设备类型是标准类型则使用标准物模型，其余使用人机物模型}
    type: Int,      // type值说明：1——按照code控制; 2——按照物模型控制, 默认为1
    callback: ResultCallback<QuecResult<BatchControlModel>>
  )
}
