/*
 * Carries device list query options, defaulting to the first page of ten items with association
 * mode off and every filter unset.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecDeviceListParamsModel(
    var pageNumber: Int = 1, //页码
    var pageSize: Int = 10,   //页面显示条数
    var isAssociation: Boolean = false,  //是否为关联选择器
    var secondItemCode: String? = null,   //品类code值
    var pkList: String? = null,  //已选择项字段（指定用于选择器编号功能）
    var deviceName: String? = null //设备名称
) : QuecBaseModel
