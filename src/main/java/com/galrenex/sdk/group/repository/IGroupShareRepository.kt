package com.galrenex.sdk.group.repository

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupShareInfoBean
import com.galrenex.sdk.group.callback.ResultCallback

/**
 * 共享分组model接口
 */
@Deprecated("已废弃")
interface IGroupShareRepository {

  /**
   * 接受分组共享
   * @param shareCode String 被共享的设备的共享码
   * @param resultCallback ResultCallback<QuecResult<Any>>
   */
  fun acceptShare(shareCode: String, resultCallback: ResultCallback<QuecResult<Any>>)

  /**
   * 获取共享分组的共享码
   * @param groupId String  分组id
   * @param acceptingExpireAt Long  //接受二维码的过期时间
   * @param sharingExpireAt Long    //共享者的二维码过期时间
   * @param coverMark Int   1：覆盖；0：不覆盖
   * @param resultCallback ResultCallback<QuecResult<String>>
   */
  fun getShareCodeWithGroupId(
    groupId: String,
    acceptingExpireAt: Long,
    sharingExpireAt: Long,
    coverMark: Int,
    resultCallback: ResultCallback<QuecResult<String>>
  )

  /**
   * 获取共享用户列表(共享列表)
   * @param groupId String  分组id
   * @param resultCallback ResultCallback<QuecResult<List<QuecGroupShareInfoBean>>>
   */
  fun getSharedListsWithGroupId(
    groupId: String,
    resultCallback: ResultCallback<QuecResult<List<QuecGroupShareInfoBean>>>
  )

  /**
   * 删除共享用户(反共享)
   * @param shareCode 意义：共享码
   * @param resultCallback ResultCallback<QuecResult<Any>>
   */
  fun unSharedWithShareCode(
    shareCode: String, resultCallback: ResultCallback<QuecResult<Any>>
  )

  /**
   * 拉黑解绑已共享成功的用户
   * @param shareCode 意义：共享码
   * @param resultCallback ResultCallback<QuecResult<Any>>
   */
  fun ownerUnShareWithShareCode(
    shareCode: String, resultCallback: ResultCallback<QuecResult<Any>>
  )

  /**
   * 通过共享码获取分组信息
   */
  fun getGroupDeviceByShareCode(
    shareCode: String, resultCallback: ResultCallback<QuecResult<QuecGroupBasicInfoBean>>
  )
}
