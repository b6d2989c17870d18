/*
 * Renders TTLV command models as log text and finds typed child values by id in TTLV lists.
 * dataToString writes the packet id and the cmd as hex, then getDataInfo walks the payloads. Type
 * 4 items recurse into their nested list, type 3 byte arrays print as text, other byte arrays
 * print as hex, and any other value uses its toString. The getListItem overloads take the first
 * item whose id matches and cast its data to the caller's type. getListItemString decodes that
 * ByteArray as a String.
 */
package com.galrenex.basic.common.utils.ttlv

import com.galrenex.basic.common.utils.QuecHexStrBytesUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.basic.queclog.QLog

import java.util.Locale

object QuecTtlvUtil {

    /*
        Data to string, log
     */
    fun dataToString(data: QuecTtlvCommandModel?): String {
        if (null == data) return ""
        val sb = StringBuilder()
        sb.append("[${data.packetID}] cmd: ${cmdToHex(data.cmd)} ,data: ")

        getDataInfo(sb, data.payloads)

        return sb.toString()
    }

    fun getDataInfo(sb: StringBuilder, list: List<TTLVData<*>>?) {
        sb.append("[")
        // An exception, such as a type 4 item whose data is not a List, is logged and ends this
        // level's walk. The closing bracket is still appended, and a failure in a nested call
        // leaves the outer walk running.
        try {
            list?.forEach { ttlvData ->
                val mData = ttlvData.data
                // type 4: nested list of TTLV items, type 3: text bytes
                if (ttlvData.type == 4) {
                    sb.append(" id: ${ttlvData.id} ,type: ${ttlvData.type}, data: ")
                    getDataInfo(sb, ttlvData.data as List<TTLVData<*>>)
                } else if (mData is ByteArray) {
                    if (ttlvData.type == 3) {
                        // String(ByteArray) decodes the bytes as UTF-8.
                        sb.append("id: ${ttlvData.id} ,type: ${ttlvData.type} ,data: ${String(mData)}  ")
                    } else {
                        sb.append("id: ${ttlvData.id} ,type: ${ttlvData.type} ,data: ${
                            QuecHexStrBytesUtil.bytes2HexStr(
                                mData
                            )
                        }  ")
                    }
                } else {
                    sb.append(" id: ${ttlvData.id} ,type: ${ttlvData.type} ,data: ${mData};")
                }
            }
        } catch (e: Exception) {
            QLog.e("QuecTtlvUtil", e)
        }
        sb.append("]")
    }

    /**
     * Convert Int 0x0100 as 0x0100
     */
    fun cmdToHex(data: Int): String {
        // %04X pads to at least four uppercase hex digits, so 256 gives 0x0100, and Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "0x%04X", data)
    }

    fun cmdToHex(data: Short): String {
        // toInt keeps the sign, so a negative short prints eight hex digits, for example -1 gives
        // 0xFFFFFFFF.
        return cmdToHex(data.toInt())
    }

    /**
     * Returns null when data is null, its data is not a List, no child has the id, or an exception
     * is caught and logged.
     */
    fun <T> getListItem(data: TTLVData<*>?, id: Int): T? {
        if (data?.data is List<*>) {
            try {
                val findItem = (data.data as List<TTLVData<*>>).find { it.id == id } ?: return null
                return findItem.data as T
            } catch (e: Exception) {
                QLog.e("QuecTtlvUtils", e)
            }
        }
        return null
    }

    fun <T> getListItem(data: List<TTLVData<*>>?, id: Int): T? {
        try {
            val findItem = data?.find { it.id == id } ?: return null
            return findItem.data as T
        } catch (e: Exception) {
            QLog.e("QuecTtlvUtils", e)
        }
        return null
    }

    fun getListItemString(data: List<TTLVData<*>>?, id: Int): String? {
        // Returns null when no item has the id or its data is null; otherwise it decodes the bytes
        // as UTF-8.
        val listItem = getListItem<ByteArray>(data, id) ?: return null
        return String(listItem)
    }

    fun getListItemString(data: TTLVData<*>?, id: Int): String? {
        val listItem = getListItem<ByteArray>(data, id) ?: return null
        return String(listItem)
    }
}
