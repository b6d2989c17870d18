/*
 * Works out the password a device uses to log into a channel, and fetches a fresh authKey over
 * HTTP when none can be derived. checkAuthKey calls getLoginPwd. If the password is empty and
 * verified is not "0", it posts pk and dk to regenerateAuthKey and stores a non-empty returned key
 * on the device. The companion getLoginPwd uses the Base64 of bindingCode for BLE-only devices and
 * otherwise uses authKey, then bindingkey. Subclasses supply the log tag through getTag.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import android.util.Base64

import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.queclog.QLog

abstract class QuecBaseChannelManager {

  abstract fun getTag(): String

  fun checkAuthKey(device: QuecDeviceModel) {
    val loginPwd = getLoginPwd(device)
    // A device whose verified is "0" never triggers the request, even with an empty password.
    if (loginPwd.isNullOrEmpty() && device.verified != "0") {
      //需要调认证接口
      logChannel(device.channelId, "get auth key")
      QuecHttp.request(
        GlobalConfig.getBaseBindingUrl() + "/enduserapi/regenerateAuthKey",
        RequestMethod.POST,
        AuthKeyRes::class.java,
        null, QuecRequestOption().apply {
          urlParams = hashMapOf(
            "pk" to device.pk,
            "dk" to device.dk
          )
        }
      ) {
        logChannel(device.channelId, "get auth key ret: ${it.isSuccess}")
        // A failed call or an empty key leaves the device unchanged, so getLoginPwd keeps
        // returning "".
        if (it.isSuccess && !it.data.authKey.isNullOrEmpty()) {
          device.authKey = it.data.authKey
        }
      }
    }
  }

  /**
   * 获取登录密码
   * 仅蓝牙且有bindingCode的设备：登录密码为bindingCode的Base64
   * 其他情况在authKey或bindingKey中获取
   */
  protected fun getLoginPwd(device: QuecDeviceModel?): String {
    // Delegates to the companion so callers without a manager instance get the same rule.
    return Companion.getLoginPwd(device)
  }

  companion object {
    private const val TAG = "QuecBaseChannelManager"
    fun getLoginPwd(device: QuecDeviceModel?): String {
      fun log(tag: String) {
        QLog.i(TAG, tag)
      }

      // A null device gives "" and an error log instead of throwing.
      if (device == null) {
        QLog.e(TAG, "getLoginPwd error, device is null")
        return ""
      }

      var isFromBindingCode = false
      var loginPwd: String? = null //最终使用的登录密码

      val tag = "[${device.channelId}] "

      var isOldV1ModuleWithBindingCode = false

      // 仅蓝牙通道且有bindingCode的设备, 使用bindingCode的Base64做为登陆秘钥
      if (device.isOnlyBle && !device.bindingCode.isNullOrEmpty()) {
        isOldV1ModuleWithBindingCode = true
        // NO_WRAP keeps the result on one line; for example, bindingCode "abc" becomes "YWJj".
        loginPwd = Base64.encodeToString(device.bindingCode!!.toByteArray(), Base64.NO_WRAP)
        isFromBindingCode = true
      }

      if (!isOldV1ModuleWithBindingCode) {
        // 使用 authKey/bindingkey 作为登录密码
        val authOrBindingkey = device.authKey ?: device.bindingkey
        // The elvis above picks authKey whenever it is non-null, even if empty, so an empty
        // authKey hides a set bindingkey.
        loginPwd = authOrBindingkey ?: ""
      }

      // This only logs; the empty password is still returned.
      if (loginPwd.isNullOrEmpty()) {
        QLog.e(TAG, "${tag}getLoginPwd error, pwd is empty")
      }
      // Logs only whether each credential is present, never its value.
      log("${tag}isOnlyBle: ${device.isOnlyBle} , hasBindingCode: ${!device.bindingCode.isNullOrEmpty()} , hasBindingkey: ${!device.bindingkey.isNullOrEmpty()} , hasAuthKey: ${!device.authKey.isNullOrEmpty()}")
      log("${tag}use from ${if (isFromBindingCode) "bindingCode" else "authKey/bindingkey"} ")
      return loginPwd ?: ""
    }
  }

  /**
   * Response body of regenerateAuthKey; only authKey is read.
   */
  private data class AuthKeyRes(var authKey: String?) : QuecBaseModel

  fun log(info: String) {
    QLog.i(getTag(), info)
  }

  fun logChannel(channelId: String, info: String) {
    QLog.i(getTag(), "[$channelId] $info")
  }
}
