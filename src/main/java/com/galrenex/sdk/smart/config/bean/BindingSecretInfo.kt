/*
 * Carries a binding result code plus optional encrypted new and old binding secrets.
 */
package com.galrenex.sdk.smart.config.bean

public data class BindingSecretInfo(
    var resultValue: Long = -1L,
    var encryptedNewBindingSecret: ByteArray? = null,
    var encryptedOldBindingSecret: ByteArray? = null
) {

    public fun isSuccess(): Boolean {
        // Only 0 is success, so the default -1 reads as failure until a code is set.
        return resultValue == 0L
    }

}
