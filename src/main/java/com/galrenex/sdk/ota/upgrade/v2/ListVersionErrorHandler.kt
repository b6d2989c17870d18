/*
 * Wraps any exception from a batch version lookup in a QuecResult and hands it to the list
 * callback.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

internal class ListVersionErrorHandler(private val callback: QuecCallback<List<QuecOtaInfo>>) :
    (Exception) -> Unit {

    override fun invoke(it: Exception) {
        callback.onResult(QuecResult(it))
    }
}
