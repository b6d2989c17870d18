/*
 * Holds one device group record as a mutable data class implementing QuecBaseModel, with the same
 * fields as QuecFamilyDeviceGroupModel plus dgid, owner, addTime and addTimeTs.
 */
package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Every parameter has a default, so the class can be built with no arguments; addTimeTs is the
 * only non-null field and starts at 0, while the rest start as null.
 */
data class QuecFamilyDeviceGroupInfoModel(

    /**
     * 设备分组名称
     */
    var name: String? = null,

    var fid: String? = null,

    /**
     * 地址
     */
    var address: String? = null,

    /**
     * 管家设备曾联系过程的电话，用逗号分割
     */
    var contactPhoneList: String? = null,

    /**
     * 设备分组经纬度
     */
    var coordinate: String? = null,

    /**
     * 高德坐标系类型，
     * 取值范围：
     * AMap 高德坐标类型
     * Gps gps 坐标
     */
    var coordinateSystem: String? = null,

    /**
     * 描述
     */
    var descrip: String? = null,

    /**
     * 管理者账户昵称
     */
    var manager: String? = null,

    /**
     * 管理者账户与当前账户之间的关系
     */
    var managerType: String? = null,

    /**
     * 父设备分组 id，如果没有则为 null
     */
    var parentId: String? = null,

    /**
     * 拓展字段
     */
    var extend: String? = null,

    var dgid: String? = null,

    var owner: String? = null,

    var addTime: String? = null,
    
    var addTimeTs: Long = 0,
) : QuecBaseModel
