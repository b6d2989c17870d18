/*
 * Describes one room of a family by its ID, name and sort number; each field defaults to null, and
 * the class is Serializable.
 */
package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

data class QuecFamilyRoomItemModel(
    /**
     * 房间管理唯一类型标识ID
     */
    var frid: String? = null,
    /**
     * 房间名称
     */
    var roomName: String? = null,
    /**
     * 房间排序号
     */
    var roomSort: Int? = null
) : QuecBaseModel, Serializable
