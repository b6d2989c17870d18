/*
 * When the data-point model carries the pure-Bluetooth removal action, this code reads optional
 * reset credentials from the model's raw data and asks the device service to unbind the device by
 * pk and dk. The HTTP reply is parsed as a QuecResult, and a success code or code 5052 counts as
 * accepted. On acceptance, the same model instance is rewritten to the end-user bind action and
 * pushed to every listener. Other outcomes are only logged or ignored.
 */
package com.galrenex.app.device.utils

import com.galrenex.app.device.deviceservice.IDevService
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

class DeviceUnbindUtils {

    companion object {

        private const val TAG = "DeviceUnbindUtils"

        /**
         * Unbinds a pure Bluetooth device and, on success, notifies the listeners
         * with data points that mark the device as bindable again.
         */
        fun unbindPureBtDevice(
            channelId: String,
            channelType: QuecIotChannelType,
            dpsModel: QuecIotDataPointsModel?,
            listeners: List<IQuecChannelManager.IQuecCallBackListener>
        ) {
            // A null model or any other action returns without a request, and no listener is
            // called.
            if (dpsModel?.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionPureBtRemove) {
                //解绑
                var pureBtResetCredentials = false
                var random: String? = null
                var sign: String? = null
                try {
                    val jsonObject = dpsModel.originData
                    if (jsonObject != null) {
                        // The flag is set before the keys are read, so whenever originData is
                        // present the request asks for a credential reset.
                        pureBtResetCredentials = true
                        random = jsonObject.optString("random")
                        sign = jsonObject.optString("pureBtResetCredentials")
                    }
                } catch (e: Exception) {
                    QLog.e(TAG, "unbindPureBtDevice error:" + e.message)
                    QLog.e(TAG, e)
                }
                // The cast assumes the factory returns an IDevService for this class key.
                val service = DeviceServiceFactory.getInstance().getService(IDevService::class.java) as IDevService
                service.unBindDevice(
                    dpsModel.pk,
                    dpsModel.dk,
                    pureBtResetCredentials,
                    random,
                    sign,
                    object : IHttpCallBack {
                        override fun onSuccess(s: String) {
                            val resultModel = QuecGsonUtil.getResult(
                                s,
                                QuecResult::class.java
                            )
                            // Only a success code or 5052 reaches the else branch, and any other
                            // code ends the callback silently.
                            if (!resultModel.successCode() && resultModel.code != 5052) {
                                //解绑失败
                            } else {
                                // The action is switched and originData is cleared, so listeners
                                // receive a bind-ready model without the reset credentials.
                                dpsModel.action =
                                    QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionENDUSER_USER_BIND
                                dpsModel.originData = null
                                listeners.forEach {
                                    // 将此时的dps设置为设备可以绑定的dps
                                    it.onData(
                                        channelId,
                                        channelType,
                                        dpsModel
                                    )
                                }
                            }
                        }

                        // Transport failures are logged only, and listeners hear nothing.
                        override fun onFail(e: Throwable) {
                            QLog.e(TAG, "unbindPureBtDevice error:" + e.message)
                            QLog.e(TAG, e)
                        }
                    }
                )

            }
        }
    }
}
