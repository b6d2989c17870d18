/*
 * Keeps pk, dk and the callback so that each call of the object runs QuecOtaManager.checkVersion
 * with them again.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

class CheckVersionRetry(
    private val pk: String,
    private val dk: String,
    private val callback: QuecCallback<QuecOtaInfo>
) : () -> Unit {
    override fun invoke() {
        QuecOtaManager.checkVersion(pk, dk, callback)
    }

}
