/*
 * Carries the parameters of a paged device list query for one family, with optional name and
 * category filters.
 */
package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Only fid has no default; paging defaults to page 1 with 10 items per page.
 */
data class QuecFamilyDeviceListParamsModel(
    var fid: String,
    //是否需要查询群组设备
    var isAddOwnerDevice: Boolean = false,
    //设备名称模糊查询
    var deviceName: String? = null,
    //分页加载-第几页
    var page: Int = 1,
    //每页显示多少条
    var pageSize: Int = 10,
    //群组是否展开，true展开，false收起
    var isGroupDeviceShow: Boolean = false,
    //是否同时查询关联群子设备
    var isAssociation: Boolean = false,
    //设备二级品类标识
    var secondItemCode: String? = null,
    //品类Code
    var pkList: String? = null
) : QuecBaseModel
