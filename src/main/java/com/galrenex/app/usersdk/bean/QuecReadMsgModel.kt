/*
 * Splits per-message results into a success list and a failure list, and either list may be null.
 */
package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecReadMsgModel(

    /**
     * 成功的消息列表
     */
    var successList: List<QuecReadMsgListModel>? = null,

    /**
     * 失败的消息列表
     */
    var failureList: List<QuecReadMsgListModel>? = null

) : QuecBaseModel {
    /**
     * Holds one message entry: its id and an optional failureMsg, both null by default.
     */
    data class QuecReadMsgListModel(

        var id: String? = null,

        var failureMsg: String? = null

    ) : QuecBaseModel
}
