/*
 * Performs the group-sharing requests by sending each one through a single shared
 * HttpServiceManager to a fixed GroupBaseUrl endpoint and turning the response string into a
 * QuecResult. Each method builds its own parameter map and then hands an anonymous IHttpCallBack
 * to the service. That callback routes results whose successCode() holds to
 * resultCallback.onSuccess and sends other parsed results, or wrapped transport errors, to onFail.
 * Only getSharedListsWithGroupId and getGroupDeviceByShareCode catch parsing exceptions. No state
 * is kept between calls beyond the service reference, so the methods need no call order.
 */
package com.galrenex.sdk.group.repository

import com.google.gson.reflect.TypeToken
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupShareInfoBean
import com.galrenex.sdk.group.callback.ResultCallback

/**
 * 共享分组模块代理实现
 */
@Deprecated("已废弃")
class GroupShareRepository : IGroupShareRepository {

  /**
   * Resolved once when the repository is constructed, and reused by every request method in this
   * class.
   */
  private val mHttpService: HttpServiceManager = HttpServiceFactory.getInstance()
      .getService(HttpServiceManager::class.java)

  /**
   * 接受分组共享
   * @param sharecCode String 被共享的设备的共享码
   * @param resultCallback ResultCallback<QuecResult<Any>>
   */
  override fun acceptShare(sharecCode: String, resultCallback: ResultCallback<QuecResult<Any>>) {
    // The body map stays empty because the share code travels in the query string appended to the
    // URL below.
    val requestBean = mapOf<String, String>()
    mHttpService.request(
        GroupBaseUrl.ShareGroupUserAccept() + "?shareCode=$sharecCode",
        RequestMethod.POST,
        requestBean,
        object : IHttpCallBack {
          override fun onSuccess(reponseStr: String) {
            // The response is parsed as Any because callers only act on the status code and
            // message, not on a typed payload.
            val resultRecord = QuecGsonUtil.getResult(reponseStr, Any::class.java)
            // A response that parses but carries a non-success code still reaches onFail, with the
            // server's own result rather than an exception.
            if (resultRecord.successCode()) {
              resultCallback.onSuccess(resultRecord)
            } else {
              resultCallback.onFail(resultRecord)
            }
          }

          override fun onFail(throwable: Throwable) {
            // The transport error is wrapped in a QuecResult so the caller gets the same type on
            // both the success and failure paths.
            resultCallback.onFail(QuecResult(throwable))
          }
        })
  }

  /**
   * 获取共享分组的共享码
   * @param groupId String  //分组id
   * @param acceptingExpireAt Long  //接受二维码的过期时间
   * @param sharingExpireAt Long    //共享者的二维码过期时间
   * @param coverMark Int  //是否覆盖已经绑定的分组，1：覆盖；0：不覆盖
   * @param resultCallback ResultCallback<QuecResult<String>>
   *        //bizData取result的data （data就是分享码）
   */
  override fun getShareCodeWithGroupId(
    groupId: String,
    acceptingExpireAt: Long,
    sharingExpireAt: Long,
    coverMark: Int,
    resultCallback: ResultCallback<QuecResult<String>>
  ) {

    // Values are typed Any so the Long and Int fields keep their numeric form when serialized. For
    // example, groupId "g1" and coverMark 1 produce {"gdid":"g1",...,"coverMark":1}. The server
    // key is gdid, not groupId.
    val request: MutableMap<String, Any> = mutableMapOf()
    request["gdid"] = groupId
    request["acceptingExpireAt"] = acceptingExpireAt
    request["sharingExpireAt"] = sharingExpireAt
    request["coverMark"] = coverMark
    // The whole request object is sent as one form field named "json" holding the serialized
    // string, not as separate parameters.
    val params: Map<String, String> = mapOf("json" to (QuecGsonUtil.gsonString(request)))

    mHttpService.request(
        GroupBaseUrl.ShareGroupInfoUrl(),
        RequestMethod.POST,
        params,
        object : IHttpCallBack {
          override fun onSuccess(reponse: String) {
            // The payload is parsed as String because the data field of this response is the share
            // code itself.
            val result = QuecGsonUtil.getResult(reponse, String::class.java)
            if (result.successCode()) {
              resultCallback.onSuccess(result)
            } else {
              resultCallback.onFail(result)
            }
          }

          override fun onFail(throwable: Throwable) {
            resultCallback.onFail(QuecResult(throwable))
          }
        }
    )
  }

  /**
   * 获取共享用户列表(共享列表)
   * @param groupId String  分组id
   * @param resultCallback ResultCallback<QuecResult<List<QuecGroupShareInfoBean>>>
   */
  override fun getSharedListsWithGroupId(
    groupId: String,
    resultCallback: ResultCallback<QuecResult<List<QuecGroupShareInfoBean>>>
  ) {

    val request: MutableMap<String, String> = mutableMapOf()
    // For this GET request, gdid is sent as a request parameter rather than as a JSON body.
    request["gdid"] = groupId

    mHttpService.request(
        GroupBaseUrl.ShareGroupUserListUrl(),
        RequestMethod.GET,
        request,
        object : IHttpCallBack {
          override fun onSuccess(reponseStr: String?) {
            // A TypeToken is needed because a plain Class cannot express
            // List<QuecGroupShareInfoBean>. Without it, Gson would build generic maps instead of
            // beans.
            val type =
              object : TypeToken<QuecResult<List<QuecGroupShareInfoBean>>>() {}.type
            // A malformed response is caught here and reported through onFail, then logged,
            // instead of escaping from the HTTP callback.
            try {
              val resultRecord = QuecGsonUtil.getGson()
                  .fromJson(reponseStr, type) as QuecResult<List<QuecGroupShareInfoBean>>
              if (resultRecord.successCode()) {
                resultCallback.onSuccess(resultRecord)
              } else {
                resultCallback.onFail(resultRecord)
              }
            } catch (e: Exception) {
              resultCallback.onFail(QuecResult(e))
              QLog.e("GroupSdk getSharedListsWithGroupId json parse error", e)
            }
          }

          override fun onFail(throwable: Throwable) {
            resultCallback.onFail(QuecResult(throwable))
          }
        }
    )
  }

  /**
   * 删除共享用户(反共享)
   * @param shareCode 意义：共享码
   * @param resultCallback ResultCallback<QuecResult<Any>>
   */
  override fun unSharedWithShareCode(
    shareCode: String, resultCallback: ResultCallback<QuecResult<Any>>
  ) {

    val request: MutableMap<String, String> = mutableMapOf()
    // The share code is sent as a parameter of a DELETE request to the unshare endpoint.
    request["shareCode"] = shareCode

    mHttpService.request(
        GroupBaseUrl.UnshareGroupUser(),
        RequestMethod.DELETE,
        request,
        object : IHttpCallBack {
          override fun onSuccess(reponseStr: String?) {
            val resultRecord = QuecGsonUtil.getResult(reponseStr, Any::class.java)
            if (resultRecord.successCode()) {
              resultCallback.onSuccess(resultRecord)
            } else {
              resultCallback.onFail(resultRecord)
            }
          }

          // The throwable is declared nullable here and passed to QuecResult unchanged.
          override fun onFail(throwable: Throwable?) {
            resultCallback.onFail(QuecResult(throwable))
          }
        }
    )
  }

  /**
   * 拉黑解绑已共享成功的用户
   * @param shareCode 意义：共享码
   * @param resultCallback ResultCallback<QuecResult<Any>>
   */
  override fun ownerUnShareWithShareCode(
    shareCode: String,
    resultCallback: ResultCallback<QuecResult<Any>>
  ) {

    // The parameters are identical to unSharedWithShareCode. Only the endpoint,
    // OwenUnshareGroupUser, tells the two operations apart.
    val params: Map<String, String> = mapOf("shareCode" to shareCode)

    mHttpService.request(
        GroupBaseUrl.OwenUnshareGroupUser(),
        RequestMethod.DELETE,
        params,
        object : IHttpCallBack {
          override fun onSuccess(reponseStr: String) {
            val resultRecord = QuecGsonUtil.getResult(reponseStr, Any::class.java)
            if (resultRecord.successCode()) {
              resultCallback.onSuccess(resultRecord)
            } else {
              resultCallback.onFail(resultRecord)
            }
          }

          override fun onFail(throwable: Throwable) {
            resultCallback.onFail(QuecResult(throwable))
          }
        }
    )
  }

  /**
   * 通过共享码获取分组信息
   */
  override fun getGroupDeviceByShareCode(
    shareCode: String, resultCallback: ResultCallback<QuecResult<QuecGroupBasicInfoBean>>
  ) {

    val request: MutableMap<String, String> = mutableMapOf()
    request["shareCode"] = shareCode

    mHttpService.request(
        GroupBaseUrl.GetGroupDeviceByShareCode(),
        RequestMethod.GET,
        request,
        object : IHttpCallBack {
          override fun onSuccess(reponseStr: String?) {
            // As in getSharedListsWithGroupId, a parse failure becomes an onFail result plus a log
            // entry.
            try {
              val resultRecord = QuecGsonUtil.getResult(reponseStr, QuecGroupBasicInfoBean::class.java)
              if (resultRecord.successCode()) {
                resultCallback.onSuccess(resultRecord)
              } else {
                resultCallback.onFail(resultRecord)
              }
            } catch (e: Exception) {
              resultCallback.onFail(QuecResult(e))
              QLog.e("GroupSdk getGroupDeviceByShareCode json parse error", e)
            }
          }

          override fun onFail(throwable: Throwable) {
            resultCallback.onFail(QuecResult(throwable))
          }
        }
    )
  }
}
