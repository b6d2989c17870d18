/*
 * Holds a key and IV both as strings and as byte arrays, and overrides equality and hashing so the
 * arrays compare by content rather than by reference.
 */
package com.galrenex.app.blesdk.v2.entry

data class QuecEncryptInfo(var key: String, var iv: String, var bKey: ByteArray, var bIv: ByteArray) {

    // byte arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QuecEncryptInfo

        if (key != other.key) return false
        if (iv != other.iv) return false
        if (!bKey.contentEquals(other.bKey)) return false
        if (!bIv.contentEquals(other.bIv)) return false

        return true
    }

    /**
     * Hashes the same four fields that equals checks, arrays by content, so equal instances hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + iv.hashCode()
        result = 31 * result + bKey.contentHashCode()
        result = 31 * result + bIv.contentHashCode()
        return result
    }
}
