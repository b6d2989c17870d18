/*
 * Parses a raw byte payload into a device record whose computed properties read bit fields of its
 * status and flags values. decodeData walks the buffer with one running index in this order:
 * 4-byte tag, big-endian version, length-prefixed pk text, length-prefixed dk shown as hex,
 * status, then two flag bytes. Flag bits 8 and 12 then adjust dk. Short or malformed input yields
 * an instance with empty strings and zero numbers.
 */
package com.galrenex.app.blesdk.v2.entry

import com.galrenex.basic.common.utils.QuecHexStrBytesUtil
import com.galrenex.basic.queclog.QLog

data class QuecBleInfo(var tag: String, var version: Short, var pk: String, var dk: String, var status: Byte, var flags: Short) {

    val isClDk: Boolean get() = checkByteValue(flags, 12)

    val endpointType: Int
        get() {
            // Bits 9 to 11 of flags, so flags 0x1200 gives 9 and 7 = 1. Values above 6 are logged
            // but still returned.
            val type = (flags.toInt() ushr 9 and 0x07)
            if (type > 6) {
                QLog.e(TAG, "getEndpointType error: $type")
            }
            return type
        }

    val abilityMask: Byte get() = (flags.toInt() and 0x0f).toByte()

    /**
     * Low two bits of status, so the result is 0 to 3.
     */
    val bindStatus: Int get() = (status.toInt() and 0x0003).toByte().toInt()

    val isWifiConfig: Boolean get() = ((status.toInt() ushr 2) and 1) == 1

    val isBind: Boolean get() = ((status.toInt() ushr 3) and 1) == 1

    val isEnableBind: Boolean get() = ((status.toInt() ushr 4) and 1) == 1

    val capabilitiesBitmask: Int get() = (flags.toInt() and 0x07)

    fun getBleInfo(): String {
        return "tag: $tag, version: $version, pk: $pk, dk: $dk, endpoint: $endpointType, isClDk: $isClDk, bindStatus: $bindStatus " +
                ",status: $status, isWifiConfig: $isWifiConfig, isBind: $isBind, isEnableBind: $isEnableBind, capabilitiesBitmask: $capabilitiesBitmask"
    }

    companion object {
        const val TAG = "QuecBleInfo"

        fun decodeData(data: ByteArray): QuecBleInfo {
            // Input under 12 bytes returns the empty instance without logging.
            if (data.size < 12) {
                return QuecBleInfo("", 0, "", "", 0, 0)
            }
            try {
                var index = 0
                val tag = String(data.copyOfRange(index, index + 4))
                index += 4
                val version = combineBytesToShort(data[index++], data[index++])
                val pkLen = data[index++]
                // Length bytes are signed, so a length of 0x80 or more gives a negative range, and
                // copyOfRange throws into the catch below.
                val pk = String(data.copyOfRange(index, index + pkLen))
                index += pkLen
                val dkLen = data[index++]
                var dk = QuecHexStrBytesUtil.bytes2HexStr(data.copyOfRange(index, index + dkLen))
                index += dkLen
                val status = data[index]
                // flags follow the status byte, low byte first
                val flags: Short = if (data.size >= index + 2) {
                    combineBytesToShort(data[index + 2], data[index + 1])
                } else {
                    0
                }
                // Bit 8 drops one trailing '0' nibble from the hex dk.
                if (checkByteValue(flags, 8)) {
                    val last = dk.substring(dk.length - 1)
                    if (last == "0") {
                        dk = dk.substring(0, dk.length - 1)
                    }
                }
                if (checkByteValue(flags, 12)) {
                    dk = dk.uppercase()
                }
                return QuecBleInfo(tag, version, pk, dk, status, flags)
            } catch (e: Exception) {
                QLog.e(TAG, "decode fail: ${QuecHexStrBytesUtil.bytes2HexStr(data)}")
                QLog.e(TAG, "error: ${e.message}")
            }
            return QuecBleInfo("", 0, "", "", 0, 0)
        }

        /**
         * Masking low stops sign extension: high 0x01 and low 0xFF give 0x01FF = 511.
         */
        private fun combineBytesToShort(high: Byte, low: Byte): Short =
            (((high.toInt() shl 8) or (low.toInt() and 0xff))).toShort()

        private fun checkByteValue(value: Short, index: Int): Boolean =
            (value.toInt() ushr index) and 1 == 1
    }
}
