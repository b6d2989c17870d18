/*
 * Models a BLE device found in a scan, built from its advertised bytes. decodeData parses payloads
 * of at least 12 bytes through QuecBleInfo.decodeData and copies the parsed fields into a new
 * instance. decodeOldDevice builds a mostly empty record, flagged isOldDevice, for a device with
 * no payload whose name starts with "QUEC_BLE". The derived properties compute a channel id, a
 * version type and a readable summary from the stored fields, re-decoding data each time. equals,
 * hashCode and toString are written by hand so the byte arrays count by content.
 */
package com.galrenex.app.blesdk.v2.entry

import android.text.TextUtils
import com.galrenex.basic.common.utils.QuecHexStrBytesUtil

/**
 * The generated data-class equals, hashCode and toString would use the ByteArray fields by
 * reference, which is why all three are overridden below.
 */
data class QuecBleDevice(
    val id: String,
    var name: String = "",
    var version: String = "",
    var productKey: String,
    var deviceKey: String,
    val mac: String,
    var deviceStatus: Int,
    var tag: String,
    var isClDk: Boolean,
    var isWifiConfig: Boolean,
    var isBind: Boolean,
    var isEnableBind: Boolean,
    var capabilitiesBitmask: Int,
    var endpointType: Int,
    var isOldDevice: Boolean = false,
    var data: ByteArray = byteArrayOf(),
    var customData: ByteArray? = null
) {
    companion object {
        /**
         * Returns null below 12 bytes; otherwise both id and mac take the MAC, a null name becomes
         * empty, and the parsed version becomes text, so a parsed 2 yields "2", which versionType
         * maps to V2.
         */
        fun decodeData(name: String?, mac: String, data: ByteArray, customData: ByteArray?): QuecBleDevice? {
            if (data.size < 12) {
                return null
            }
            return QuecBleInfo.decodeData(data).let {
                QuecBleDevice(
                    mac,
                    name ?: "",
                    it.version.toString(),
                    it.pk,
                    it.dk,
                    mac,
                    it.bindStatus,
                    it.tag,
                    it.isClDk,
                    it.isWifiConfig,
                    it.isBind,
                    it.isEnableBind,
                    it.capabilitiesBitmask,
                    it.endpointType,
                    data = data,
                    customData = customData
                )
            }
        }

        /**
         * Accepts only a null or empty payload together with a "QUEC_BLE" name prefix; for
         * example, name "QUEC_BLE_01" with empty data gives empty keys, status 0 and isOldDevice
         * true, while any non-empty payload returns null.
         */
        fun decodeOldDevice(name: String?, mac: String, data: ByteArray?): QuecBleDevice? {
            if (data != null && data.isNotEmpty()) {
                return null
            }
            if (name.isNullOrEmpty() || !name.startsWith("QUEC_BLE")) {
                return null
            }
            return QuecBleDevice(
                mac,
                name,
                "",
                "",
                "",
                mac,
                0,
                "",
                false,
                false,
                false,
                false,
                0,
                0,
                true
            )
        }
    }

    /**
     * Joins the two keys with an underscore, so "p1" and "d1" give "p1_d1"; an old-style device
     * with empty keys gives "_".
     */
    val channelId: String
        get() = "${productKey}_${deviceKey}"

    /**
     * An empty version or "1" gives V1 and "2" gives V2, while "3" and every other string fall
     * back to V3.
     */
    val versionType: VersionType
        get() {
            if (TextUtils.isEmpty(version)) return VersionType.V1
            if (version == "1") return VersionType.V1
            if (version == "2") return VersionType.V2
            if (version == "3") return VersionType.V3
            return VersionType.V3
        }

    val bleInfo: String
        get() {
            // Parses data again on every read, and nothing is cached.
            var text = QuecBleInfo.decodeData(data).getBleInfo()
            if (customData != null) {
                // Appends the custom bytes as a hex string only when they are present.
                text += ", customData: ${QuecHexStrBytesUtil.bytes2HexStr(customData!!)}"
            }
            return text
        }

    // Byte arrays are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as QuecBleDevice
        if (id != other.id) return false
        if (name != other.name) return false
        if (version != other.version) return false
        if (productKey != other.productKey) return false
        if (deviceKey != other.deviceKey) return false
        if (mac != other.mac) return false
        if (deviceStatus != other.deviceStatus) return false
        if (tag != other.tag) return false
        if (isClDk != other.isClDk) return false
        if (isWifiConfig != other.isWifiConfig) return false
        if (isBind != other.isBind) return false
        if (isEnableBind != other.isEnableBind) return false
        if (capabilitiesBitmask != other.capabilitiesBitmask) return false
        if (endpointType != other.endpointType) return false
        if (isOldDevice != other.isOldDevice) return false
        if (!data.contentEquals(other.data)) return false
        // A null customData matches only another null, and two non-null arrays must match byte for
        // byte.
        if (customData != null) {
            if (other.customData == null) return false
            if (!customData!!.contentEquals(other.customData!!)) return false
        } else if (other.customData != null) return false
        return true
    }

    /**
     * Hashes the same fields that equals compares, using content hashes for the arrays so equal
     * instances hash alike; a null customData adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + productKey.hashCode()
        result = 31 * result + deviceKey.hashCode()
        result = 31 * result + mac.hashCode()
        result = 31 * result + deviceStatus
        result = 31 * result + tag.hashCode()
        result = 31 * result + isClDk.hashCode()
        result = 31 * result + isWifiConfig.hashCode()
        result = 31 * result + isBind.hashCode()
        result = 31 * result + isEnableBind.hashCode()
        result = 31 * result + capabilitiesBitmask
        result = 31 * result + endpointType
        result = 31 * result + isOldDevice.hashCode()
        result = 31 * result + data.contentHashCode()
        result = 31 * result + (customData?.contentHashCode() ?: 0)
        return result
    }

    /**
     * contentToString prints the array elements rather than the array identity, and prints "null"
     * when customData is null.
     */
    override fun toString(): String {
        return "QuecBleDevice(id=$id, name=$name, version=$version, productKey=$productKey, " +
            "deviceKey=$deviceKey, mac=$mac, deviceStatus=$deviceStatus, tag=$tag, isClDk=$isClDk, " +
            "isWifiConfig=$isWifiConfig, isBind=$isBind, isEnableBind=$isEnableBind, " +
            "capabilitiesBitmask=$capabilitiesBitmask, endpointType=$endpointType, isOldDevice=$isOldDevice, " +
            "data=${data.contentToString()}, customData=${customData.contentToString()})"
    }

    enum class VersionType {
        V1,
        V2,
        V3
    }
}
