package com.galrenex.app.usersdk.service

import com.galrenex.app.usersdk.bean.QuecPushSettingModel
import com.galrenex.app.usersdk.bean.QuecReadMsgModel
import com.galrenex.app.usersdk.bean.QuecUserMessageListModel
import com.galrenex.app.usersdk.bean.QuecUserMessageStatsModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse

interface IQuecUserMessageService {
    /**
     * 查询默认标签的消息列表
     * @param msgType 消息类型(1-消息,2-预警,3-故障,4-系统)
     * */
    fun getUserMessageListByPageNumber(
        pageNumber: Int,
        pageSize: Int,
        msgType: Int,
        isRead: Boolean,
        deviceKey: String?,
        productKey: String?,
        callback: QuecCallback<QuecPageResponse<QuecUserMessageListModel>>)

    /**
     * 根据主标签查询自定义标签的消息列表
     * @param firstLabelList 消息一级标签, 可为null
     * @param secondaryLabelList 消息二级标签, 可为null
     * @param isRead 消息是否已读
     * @param deviceKey 设备dk, 可为null
     * @param productKey 设备pk, 可为null
     * @see [getUserMessageListByPageNumberV2]
     * */
    fun getUserMessageListByPageNumber(
        pageNumber: Int,
        pageSize: Int,
        firstLabelList: String?,
        secondaryLabelList: String?,
        isRead: Boolean,
        deviceKey: String?,
        productKey: String?,
        callback: QuecCallback<QuecPageResponse<QuecUserMessageListModel>>)

    /**
     * 根据主标签查询自定义标签的消息列表
     * @param firstLabelList 消息一级标签, 可为null
     * @param secondaryLabelList 消息二级标签, 可为null
     * @param isRead 消息是否已读
     * @param deviceKey 设备dk, 可为null
     * @param productKey 设备pk, 可为null
     * */
    fun getUserMessageListByPageNumberV2(
        pageNumber: Int,
        pageSize: Int,
        firstLabelList: String?,
        secondaryLabelList: String?,
        isRead: Boolean,
        deviceKey: String?,
        productKey: String?,
        callback: QuecCallback<QuecPageResponse<QuecUserMessageListModel>>)

    /**
     * 根据消息id(多个消息id使用逗号拼接)删除用户消息
     * @param language 消息语言
     * */
    fun deleteMessageByMsgId(
        msgId: String?,
        language: String?,
        callback: QuecCallback<Unit>)

    /**
     * 根据消息id(多个消息id使用逗号拼接)修改用户消息状态为已读,默认标签消息
     * @param msgIdList 消息id字符串,多个消息id使用逗号拼接
     * @param msgType 消息类型(1-消息,2-预警,3-故障,4-系统)
     * @see [readMessageByMsgIdListV2]
     * */
    fun readMessageByMsgIdList(
        msgIdList: String?,
        msgType: Int,
        callback: QuecCallback<QuecReadMsgModel>)

    /**
     * 根据消息id(多个消息id使用逗号拼接)修改用户消息状态为已读,自定义标签消息
     * @param msgIdList 消息id字符串,多个消息id使用逗号拼接
     * @param firstLabelList 消息一级标签, 可为null
     * @param secondaryLabelList 消息二级标签, 可为null
     * @see [readMessageByMsgIdListV2]
     * */
    fun readMessageByMsgIdList(
        msgIdList: String?,
        firstLabelList: String?,
        secondaryLabelList: String?,
        callback: QuecCallback<QuecReadMsgModel>)

    /**
     * 根据消息id(多个消息id使用逗号拼接)修改用户消息状态为已读,自定义标签消息
     * @param msgIdList 消息id字符串,多个消息id使用逗号拼接
     * @param firstLabelList 消息一级标签, 可为null
     * @param secondaryLabelList 消息二级标签, 可为null
     * @param callback return unreadCount 消息已读后更新对应标签的 未读消息总数
     * */
    fun readMessageByMsgIdListV2(
        msgIdList: String?,
        firstLabelList: String?,
        secondaryLabelList: String?,
        callback: QuecCallback<Array<String>>)

    /**
     * 添加用户PUSHTOKEN
     * @param pushToken 推送获取的TOKEN
     * */
    fun addPushToken(
        pushToken: String,
        callback: QuecCallback<Unit>,
    )

    /**
     * 删除用户PUSHTOKEN
     * @param pushToken 推送获取的TOKEN
     * */
    fun deletePushToken(
        pushToken: String,
        callback: QuecCallback<Unit>,
    )

    /**
     * 获取消息统计量
     * */
    fun getMsgStats(callback: QuecCallback<QuecUserMessageStatsModel>)

    /**
     * 用户设置getMsgPushSetting
     * */
    fun getMsgPushSetting(callback: QuecCallback<QuecPushSettingModel>)

    /**
     * 用户设置 setMsgPushSetting
     * */
    fun setMsgPushSetting(
        config: QuecPushSettingModel,
        callback: QuecCallback<Unit>,
    )

    /**
     * 设置接收消息方式
     * @param msgType 消息类型(1-消息,2-预警,3-故障,4-系统)
     * */
    fun setReceiveMessagePushTypeByMsgType(msgType: String?, callback: QuecCallback<Unit>)

    /**
     * 获取接收消息方式
     * */
    fun getReceiveMessagePushType(callback: QuecCallback<String>)


}
