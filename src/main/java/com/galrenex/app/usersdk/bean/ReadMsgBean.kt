package com.galrenex.app.usersdk.bean

/**
 * Body of the read-messages call: message ids and the first and secondary labels to mark read.
 */
data class ReadMsgBean(
    val msgIdList: List<String>,
    val firstLabelList: List<Int>,
    val secondaryLabelList: List<Int>
)
