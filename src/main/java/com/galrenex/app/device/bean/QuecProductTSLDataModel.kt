package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * 设备主要属性全量
 */
data class QuecProductTSLDataModel(
    //电池电量
    var battery: Double? = null,
    //基站ID
    var cellId: Int = 0,
    //无相应属性：通信协议版本，在线调试使用
    var comProtocolVer: String? = null,
    //无相应属性：数据协议版本，在线调试使用
    var dataProtocolVer: String? = null,
    //设备名称
    var deviceKey: String? = null,
    //SIM卡ICCID
    var iccId: String? = null,
    //LAC
    var lac: Int = 0,
    //无应用属性：位置基站信息
    var locator: String? = null,
    //MCC
    var mcc: String? = null,
    //无相应属性：MCU的版本号信息
    var mcuVersion: String? = null,
    //无应用属性：系统内存 需求描述在备注栏
    var memoryFree: Int = 0,
    //MNC
    var mnc: Int = 0,
    //手机号
    var phoneNum: String? = null,
    //产品ID
    var productKey: String? = null,
    //无应用属性：LTE呼叫环境在网质量
    var rsrp: Int = 0,
    //无应用属性 无相应图标：LTE呼叫环境丢包率
    var rsrq: Int = 0,
    //无相应属性：SDK版本
    var sdkVersion: String? = null,
    //信号强度
    var signalStrength: Int = 0,
    //无相应属性：SIM卡的IMSI，在线调试使用
    var sim: String? = null,
    //无应用属性 无相应图标：LTE呼叫环境噪音干扰
    var snr: Int = 0,
    //无相应属性：产品类型 如：Link1000 ec100y等
    var type: String? = null,
    //无相应属性：互联型号的模组版本号
    var version: String? = null,
    //电压
    var voltage: Double? = null
) : QuecBaseModel
