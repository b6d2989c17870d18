/*
 * Callback for a push token removal request that only logs the result or the error at info level.
 */
package com.galrenex.app.usersdk.service

import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.basic.queclog.QLog

internal class RemovePushTokenCallback : IHttpCallBack {
    override fun onSuccess(ret: String?) {
        QLog.i("QuecUserService", "remove fcm ret: $ret")
    }

    override fun onFail(e: Throwable?) {
        QLog.i("QuecUserService", "remove fcm ret: $e")
    }
}
