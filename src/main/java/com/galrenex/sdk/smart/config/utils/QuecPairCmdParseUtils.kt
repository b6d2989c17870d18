/*
 * Turns TTLV replies from a device into beans, choosing how to handle each payload by the simple
 * class name of its value: "byte[]" means a ByteArray, while "Long", "Double" and "Boolean" are
 * the boxed numbers and flags. Byte arrays become strings via UTF-8, and values are matched by
 * item id. Items of any other type are ignored.
 */
package com.galrenex.sdk.smart.config.utils

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.api.bean.WifiDataBean
import com.galrenex.sdk.smart.config.bean.BindingSecretInfo

/**
 *配网解析工具类
 *
 */
class QuecPairCmdParseUtils {
    companion object {
        private const val TAG = "QuecPairCmdParseUtils"

        fun parseWifi(isOldDevice: Boolean, resultCommand: QuecTtlvCommandModel): WifiDataBean? {

            val wifiDataBean = WifiDataBean().apply {
                // Old devices start as not effective, so their pk, dk and code items are skipped
                // until a Boolean item 6 turns the flag on.
                isEffective = !isOldDevice
            }

            // Items are read in order, so the flag only affects items after it; for an old device,
            // [7, 6=true, 8, 9] skips pk but fills dk and authCode.
            resultCommand.payloads?.forEach {
                when (it.data.javaClass.simpleName) {
                    "byte[]" -> {
                        val data = String(it.data as ByteArray)
                       if (wifiDataBean.isEffective&&it.id == 7) {
                            wifiDataBean.pk = data
                            QLog.i("getDataFromDevice", "pk=" + data)
                        }else  if (wifiDataBean.isEffective&&it.id == 8) {
                            wifiDataBean.dk = data
                            QLog.i("getDataFromDevice", "dk=" + data)
                        }else  if (wifiDataBean.isEffective&&it.id == 9) {
                            wifiDataBean.authCode = data
                            QLog.i("getDataFromDevice", "bindingCode received")
                            // The bean is returned at the first accepted item 9, so items after it
                            // are never read.
                            return wifiDataBean
                        }


                    }
                    "Double" -> {
                        val data = it.data as Double
                        QLog.i("double content --:" + data)
                    }
                    "Long" -> {
                        val data = it.data as Long
                        QLog.i("LONG content --:" + data)
                    }
                    "Boolean" -> {
                        val data = it.data as Boolean
                        if (it.id == 6) {
                            wifiDataBean.isEffective = data
                        }
                        QLog.i("BOOLEAN content --:" + data)
                    }
                }
            }
            // With no accepted item 9, null is returned even if pk and dk were set.
            return null

        }

        fun parseRandom(resultCommand: QuecTtlvCommandModel): String? {
            var random: String? = null
            resultCommand.payloads.forEach {
                when (it.data.javaClass.simpleName) {
                    "byte[]" -> {

                        // If several id 1 byte items arrive, the last one wins; with none, null is
                        // returned.
                        if (it.id == 1) {
                            random = String(it.data as ByteArray)
                            QLog.i(TAG, "random=${random}")
                        }
                    }
                }
            }
            return random
        }

        fun parseBindingSecret(resultCommand: QuecTtlvCommandModel): BindingSecretInfo {
            val bindingSecretInfo = BindingSecretInfo()
            // Any exception is logged and the bean filled so far is returned, so callers always
            // get a non-null result and must check its fields.
            try {
                resultCommand.payloads.forEach { data ->
                    when (data.data.javaClass.simpleName) {
                        "byte[]" -> {
                            val value = data.data as ByteArray
                            if (data.id == 4) {
                                bindingSecretInfo.encryptedNewBindingSecret = value
                                QLog.i(TAG, "encryptedNewBindingSecret size: " + value.size)
                            } else if (data.id == 5) {
                                bindingSecretInfo.encryptedOldBindingSecret = value
                                QLog.i(TAG, "encryptedOldBindingSecret size: " + value.size)
                            }
                        }
                        "Long" -> {
                            val value = data.data as Long
                            // resultValue is set only from a Long item 2; a value of another type
                            // under id 2 is ignored.
                            if (data.id == 2) {
                                bindingSecretInfo.resultValue = value
                            }
                        }
                    }
                }
                QLog.i(TAG, "parseBindingSecret result:$bindingSecretInfo")
            } catch (e: Exception) {
                QLog.e(TAG, "parseBindingSecret error:${e.message}")
                QLog.e(TAG, e)
            }
            return bindingSecretInfo
        }
    }
}
