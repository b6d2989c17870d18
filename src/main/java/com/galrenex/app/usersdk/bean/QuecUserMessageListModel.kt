package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * One message of the user's message list.
 */
data class QuecUserMessageListModel(
    var id: String? = null,
    var msgType: Long? = null,
    var firstLabel: Long? = null,
    var secondaryLabel: Long? = null,
    var title: String? = null,
    var content: String? = null,
    var sceneName: String? = null,
    var date: String? = null,
    var isRead: Boolean = false,
    var addTime: Long? = null,
    var sceneExecuteTime: Long? = null,
    var readTime: Long? = null
) : QuecBaseModel
