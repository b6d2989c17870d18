/*
 * Handles the reply to a device binding address request: the body is parsed into
 * DeviceBindAddrBean and, only when code is 200, its data is turned back into JSON and saved in
 * MMKV under "QUEC_MQ_RE_STR".
 */
package com.galrenex.app.usersdk.service

import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.usersdk.bean.DeviceBindAddrBean
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager

internal class InitOtherInfoCallback : IHttpCallBack {

    override fun onFail(e: Throwable) {
        QLog.e("QuecUserService", "Quec_Login_getMqttUrlByMac fail: $e")
    }

    override fun onSuccess(ret: String) {
        try {
            val baseBean: DeviceBindAddrBean? = QuecGsonUtil.gsonToBean(ret, DeviceBindAddrBean::class.java)
            if (baseBean != null) {
                // A null bean or any other code writes nothing, so a value stored earlier stays in
                // place.
                if (200 == baseBean.code) {
                    val result = QuecGsonUtil.gsonString(baseBean.data)
                    MmkvManager.getInstance().put(
                        "QUEC_MQ_RE_STR",
                        result
                    )
                }
            }
        } catch (e: java.lang.Exception) {
            QLog.e("QuecUserService", e)
        }
    }
}
