/*
 * Builds QuecTtlvCommandModel requests for Bluetooth pairing: each function sets one command code
 * and fills the payload list with TTLVData items. The first argument of each item is its id, and
 * the second is 3 for byte-array values and 2 for numeric values throughout. Optional arguments
 * become items only when present, so the receiving side gets a shorter list rather than empty
 * entries. The models are only built here; sending them is left to the caller.
 */
package com.galrenex.sdk.smart.config.utils

import android.text.TextUtils

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData

/**
 *配网指令
 *
 */
class QuecPairCmdBuildUtils {
    companion object {
        private const val TAG = "QuecPairCmdUtils"
        /**
         * One account-authentication code is shared by binding, unbinding and reset, and those
         * builders tell the action apart by the Long in item 1: the binding builders put 1 there,
         * unbind puts 2 and reset puts 3.
         */
        private const val BLE_CMD_WIFI_CONFIG = 0X7010
        private const val BLE_CMD_SET_WIFI = 0X7055
        private const val BLE_CMD_RANDOM = 0X7032
        private const val BLE_CMD_RANDOM_RESPONSE = 0X7033
        private const val BLE_CMD_ACCOUNT_AUTHENTICATION = 0X7017
        private const val BLE_CMD_ACCOUNT_AUTHENTICATION_RESPONSE = 0X7012
        private const val BLE_CMD_GET_INFO = 0X31

        /**
         * wifi配网指令
         */
        fun wifiPairCmd(ssid: String, pwd: String?, time: Long, url: String?, mcc: String?): QuecTtlvCommandModel {
            val list = mutableListOf<TTLVData<*>>()
            list.add(TTLVData(1, 3, ssid.toByteArray(), true))
            // Item 2 is added only for a non-null, non-empty password, so an empty string sends no
            // item 2 at all.
            if (TextUtils.isEmpty(pwd).not()) {
                list.add(TTLVData(2, 3, pwd?.toByteArray(), true))
            }
            // A time of zero or less leaves item 11 out.
            if (time > 0) {
                list.add(TTLVData(11, 2, time, true))
            }
            if (null != url) {
                list.add(TTLVData(13, 3, url.toByteArray(), true))
                // Item 12 is sent only together with a url; mcc is parsed as an Int, so "123"
                // becomes 123L and a non-numeric value throws NumberFormatException.
                if (!TextUtils.isEmpty(mcc)) {
                    list.add(TTLVData(12, 2, mcc?.toInt()?.toLong(), true))
                }
            }
            return QuecTtlvCommandModel().apply {
                cmd = BLE_CMD_WIFI_CONFIG
                payloads = list
            }
        }

        /**
         * 获取random指令
         */
        fun randomCmd() = QuecTtlvCommandModel().apply {
            cmd = BLE_CMD_RANDOM
            payloads = mutableListOf()
        }

        /**
         * 蓝牙绑定命令
         * @param bindingCode 绑定码
         *
         */
        fun pureBleBindingCmd(bindingCode: String): QuecTtlvCommandModel {
            return QuecTtlvCommandModel().apply {
                this.cmd = BLE_CMD_ACCOUNT_AUTHENTICATION
                val list = mutableListOf<TTLVData<*>>()
                // Item 1 = 1 selects binding; the code goes in item 3 as UTF-8 bytes.
                list.add(TTLVData(1, 2, 1L))
                list.add(TTLVData(3, 3, bindingCode.toByteArray()))
                this.payloads = list
            }
        }

        fun pureBleBindingCmdV2(resetCode: String?): QuecTtlvCommandModel {
            return QuecTtlvCommandModel().apply {
                this.cmd = BLE_CMD_ACCOUNT_AUTHENTICATION
                val list = mutableListOf<TTLVData<*>>()
                list.add(TTLVData(1, 2, 1L))
                // A null resetCode leaves only item 1, unlike pureBleBindingCmd, which always adds
                // item 3.
                resetCode?.let {
                    list.add(TTLVData(7, 3, it.toByteArray()))
                }
                this.payloads = list
            }
        }

        /**
         * 绑定解绑
         */
        fun pureBleUnbindCmd(isInit: Boolean): QuecTtlvCommandModel {
            return QuecTtlvCommandModel().apply {
                this.cmd = BLE_CMD_ACCOUNT_AUTHENTICATION
                val list = mutableListOf<TTLVData<*>>()
                list.add(TTLVData(1, 2, 2L))
                // Item 6 is 2 when isInit is true, otherwise 1.
                list.add(TTLVData(6, 2, if (isInit) 2L else 1L))
                this.payloads = list
            }
        }

        /**
         * 重置全部指令
         */
        fun pureBleResetCmd(resetCertificate: String): QuecTtlvCommandModel {
            return QuecTtlvCommandModel().apply {
                this.cmd = BLE_CMD_ACCOUNT_AUTHENTICATION
                val list = mutableListOf<TTLVData<*>>()
                list.add(TTLVData(1, 2, 3L))
                // The certificate uses item 7, the same id that pureBleBindingCmdV2 uses for
                // resetCode.
                list.add(TTLVData(7, 3, resetCertificate.toByteArray()))
                this.payloads = list
            }
        }

        /**
         * 配置网络model
         */
        fun configNetCmd(ssid: String, pwd: String?, url: String?, mcc: Int, resetCertificate: String?): QuecTtlvCommandModel {
            return QuecTtlvCommandModel().apply {
                this.cmd = BLE_CMD_SET_WIFI
                val list = mutableListOf<TTLVData<*>>()
                list.add(TTLVData(1, 3, ssid.toByteArray()))
                // Only null skips item 5; an empty password is still sent as a zero-length item,
                // unlike in wifiPairCmd. Item 6 is always sent, even for mcc 0.
                pwd?.let {
                    list.add(TTLVData(5, 3, it.toByteArray()))
                }
                list.add(TTLVData(6, 2, mcc.toLong()))
                url?.let {
                    list.add(TTLVData(7, 3, it.toByteArray()))
                }
                resetCertificate?.let {
                    list.add(TTLVData(11, 3, it.toByteArray()))
                }
                this.payloads = list
            }
        }

        fun configNetCmdV2(
            ssid: String,
            encryptPwd: ByteArray?,
            url: String?,
            mcc: Int,
            resetCertificate: String?
        ): QuecTtlvCommandModel {
            return QuecTtlvCommandModel().apply {
                this.cmd = BLE_CMD_SET_WIFI
                val list = mutableListOf<TTLVData<*>>()
                list.add(TTLVData(1, 3, ssid.toByteArray()))
                encryptPwd?.let {
                    // The already-encrypted bytes go in item 13 unchanged instead of a plain
                    // password in item 5; all other items match configNetCmd.
                    list.add(TTLVData(13, 3, it))
                }
                list.add(TTLVData(6, 2, mcc.toLong()))
                url?.let {
                    list.add(TTLVData(7, 3, it.toByteArray()))
                }
                resetCertificate?.let {
                    list.add(TTLVData(11, 3, it.toByteArray()))
                }
                this.payloads = list
            }
        }

        /**
         * 获取信息指令
         */
        fun getInfoCmd(): QuecTtlvCommandModel {
            return QuecTtlvCommandModel().apply {
                this.cmd = BLE_CMD_GET_INFO
                this.payloads = listOf()
            }
        }
    }
}
