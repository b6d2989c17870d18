/*
 * Renders TTLV command models as readable log text and looks up payload items by id. dataToString
 * writes the packet id and the command in hex, then hands the payload list to getDataInfo.
 * getDataInfo walks that list recursively: type 4 items are read as nested lists, type 3 byte
 * arrays as UTF-8 text, other byte arrays as hex, and anything else through its toString. The
 * getListItem overloads return the data of the first item whose id matches, and getListItemString
 * decodes that data as text.
 */
package com.galrenex.app.blesdk.utils

import com.galrenex.basic.common.utils.QuecHexStrBytesUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.basic.queclog.QLog

import java.util.Locale

import kotlin.text.Charsets

object QuecTtlvUtil {
    fun dataToString(data: QuecTtlvCommandModel?): String {
        if (data == null) {
            return ""
        }
        val builder = StringBuilder()
        // For packetID 5 and cmd 18 this writes "[5] cmd: 0x0012 ,data: ".
        builder.append("[" + data.packetID + "] cmd: " + cmdToHex(data.cmd) + " ,data: ")
        getDataInfo(builder, data.payloads)
        return builder.toString()
    }

    fun getDataInfo(builder: StringBuilder, list: List<TTLVData<*>>?) {
        builder.append("[")
        list?.let {
            // If an item throws, the error is logged and the text written so far is kept, and the
            // closing bracket is still appended below.
            try {
                for (data in it) {
                    val itemData = data.data
                    // type 4: nested struct, type 3: string
                    if (data.type == 4) {
                        builder.append(" id: ${data.id} ,type: ${data.type}, data: ")
                        // If a type 4 item's data is not a list, the safe cast yields null and
                        // only "[]" is written.
                        getDataInfo(builder, data.data as? List<TTLVData<*>>)
                    } else if (itemData is ByteArray) {
                        if (data.type == 3) {
                            builder.append("id: ${data.id} ,type: ${data.type} ,data: ${itemData.toString(Charsets.UTF_8)}  ")
                        } else {
                            builder.append("id: ${data.id} ,type: ${data.type} ,data: ${QuecHexStrBytesUtil.bytes2HexStr(itemData)}  ")
                        }
                    } else {
                        builder.append(" id: ${data.id} ,type: ${data.type} ,data: $itemData;")
                    }
                }
            } catch (ex: Exception) {
                QLog.e("QuecTtlvUtil", ex)
            }
        }
        builder.append("]")
    }

    fun cmdToHex(data: Int): String {
        // A negative value prints as eight hex digits in two's complement, so -1 becomes
        // "0xFFFFFFFF".
        return String.format(Locale.US, "0x%04X", data)
    }

    fun cmdToHex(data: Short): String {
        // The Short is sign-extended, so a short of -1 also prints as "0xFFFFFFFF".
        return cmdToHex(data.toInt())
    }

    fun <T> getListItem(data: TTLVData<*>?, id: Int): T? {
        // Returns null when data is null or its data is not a list.
        if (data?.data !is List<*>) return null
        try {
            val list = data.data as List<TTLVData<*>>
            // Because T is erased, "as? T" does not check the type here, and a type mismatch
            // surfaces where the caller uses the result.
            return list.firstOrNull { it.id == id }?.data as? T
        } catch (ex: Exception) {
            QLog.e("QuecTtlvUtils", ex)
            return null
        }
    }

    fun <T> getListItem(data: List<TTLVData<*>>?, id: Int): T? {
        data?.let {
            try {
                return it.firstOrNull { item -> item.id == id }?.data as? T
            } catch (ex: Exception) {
                QLog.e("QuecTtlvUtils", ex)
                return null
            }
        }
        return null
    }

    fun getListItemString(data: List<TTLVData<*>>?, id: Int): String? {
        // Kotlin's String(ByteArray) decodes as UTF-8, and a missing id or non-byte data gives
        // null.
        return getListItem<ByteArray>(data, id)?.let { String(it) }
    }

    fun getListItemString(data: TTLVData<*>?, id: Int): String? {
        return getListItem<ByteArray>(data, id)?.let { String(it) }
    }

}
