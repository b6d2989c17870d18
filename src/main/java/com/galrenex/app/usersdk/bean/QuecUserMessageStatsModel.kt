/*
 * Each of the three kinds is nullable and may be absent.
 */
package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Unread message counts by kind.
 */
data class QuecUserMessageStatsModel(
    var system: QuecMsgStatsItemModel? = null,
    var smart: QuecMsgStatsItemModel? = null,
    var device: QuecMsgStatsItemModel? = null
) : QuecBaseModel {
    /**
     * unRead defaults to 0, so an item without a count reads as nothing unread.
     */
    data class QuecMsgStatsItemModel(var unRead: Int = 0) : QuecBaseModel
}
