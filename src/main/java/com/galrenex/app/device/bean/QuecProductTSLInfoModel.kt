package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * 系统提供了标准的TSL数据模型，用户可以根据实际需要定制设备的产品属性、服务、事件属性等信息，
 * 方便与接入设备进行属性或服务调用的交互。
 *
 * TSL定义文件：包含若干个属性、若干个服务、若干个事件
 */

data class QuecProductTSLInfoModel (
    //自定义TSL设备扩展属性相关参数模型
    var customizeTslInfo: List<BusinessValue>?,
    //设备定位此相关数据模型
    var deviceLocateInfo: QuecProductTSLLocateInfoModel?,
    //设备属性相关数据模型
    var deviceData: QuecProductTSLDataModel?,
    //数据协议模型
    var tslResourcesInfo: List<QuecProductTSLResourceInfoModel>?
) : QuecBaseModel
