/*
 * Holds optional device group attributes as nullable strings and converts them into a string map
 * whose keys match the property names.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecDeviceGroupParamModel(
    var name: String? = null,//分组名称
    var address: String? = null,//位置，例如 广东省深圳市宝安区
    var contactPhoneList: String? = null,//联系人电话列表
    var coordinate: String? = null,//坐标
    var coordinateSystem: String? = null,//坐标系
    var description: String? = null,//描述
    var manager: String? = null,//管理人
    var managerType: String? = null,//产品/公司
    var parentId: String? = null,//父分组id
    var extend: String? = null//拓展

) : QuecBaseModel {
    /**
     * Returns a new map on each call holding only the non-null fields, so unset ones are left out
     * entirely; with only name and parentId set, the map has exactly those two keys.
     */
    fun toMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        name?.let {
            map["name"] = it
        }
        address?.let {
            map["address"] = it
        }
        contactPhoneList?.let {
            map["contactPhoneList"] = it
        }
        coordinate?.let {
            map["coordinate"] = it
        }
        coordinateSystem?.let {
            map["coordinateSystem"] = it
        }
        description?.let {
            map["description"] = it
        }
        manager?.let {
            map["manager"] = it
        }
        managerType?.let {
            map["managerType"] = it
        }
        parentId?.let {
            map["parentId"] = it
        }
        extend?.let {
            map["extend"] = it
        }
        // An all-null model yields an empty map.
        return map
    }

}
