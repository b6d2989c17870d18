package com.galrenex.sdk.group.api

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupShareInfoBean
import com.galrenex.sdk.group.callback.ResultCallback

/**
 * TheClass: com.galrenex.sdk.group.api </br>
 *
 * Description: 联合管理共享相关.</br>
 */
@Deprecated(message = "已废弃")
interface IGroupShareService {

    /**
     * 获取群组设备分享的接受者
     *
     * @param groupId
     * @param resultCallback
     */
    fun getSharedListsWithGroupId(groupId: String, resultCallback: ResultCallback<QuecResult<List<QuecGroupShareInfoBean>>>)

    /**
     * 生成群组分享码
     *
     * @param groupId 群主设备 ID
     * @param acceptingExpireAt 接受超时过期时间戳，单位毫秒
     * @param sharingExpireAt 分享过期时间戳，单位毫秒
     * @param resultCallback
     */
    fun getShareCodeWithGroupId(groupId: String, acceptingExpireAt: Long, sharingExpireAt: Long, coverMark: Int, resultCallback: ResultCallback<QuecResult<String>>)

    /**
     * 根据分享码获取群组设备信息
     *
     * @param shareCode
     * @param resultCallback
     */
    fun getGroupDeviceByShareCode(shareCode: String, resultCallback: ResultCallback<QuecResult<QuecGroupBasicInfoBean>>)

    /**
     * 接受群组设备分享
     *
     * @param sharecCode 共享码
     * @param resultCallback
     */
    fun acceptShare(sharecCode: String, resultCallback: ResultCallback<QuecResult<Any>>)

    /**
     * 数据成员取消分享
     *
     * @param shareCode 共享码
     * @param resultCallback
     */
    fun unSharedWithShareCode(shareCode: String, resultCallback: ResultCallback<QuecResult<Any>>)

    /**
     * 群主清除分享
     *
     * @param shareCode 共享码
     * @param resultCallback
     */
    fun ownerUnShareWithShareCode(shareCode: String, resultCallback: ResultCallback<QuecResult<Any>>)

}
