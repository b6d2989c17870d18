/*
 * Holds one paged message-list query's read flag, pk, dk and label filters.
 */
package com.galrenex.app.usersdk.bean

data class UserMsgListBean(
    val isRead: Boolean,
    val pk: String,
    val dk: String,
    val page: Int,
    val pageSize: Int,
    val firstLabelList: List<Int>,
    val secondLabelList: List<Int>)
