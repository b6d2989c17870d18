/*
 * Wraps any exception from a paged all-versions request in a QuecResult and hands it to the stored
 * page callback.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

internal class AllVersionErrorHandler(private val callback: QuecCallback<QuecPageResponse<QuecOtaInfo>>) :
    (Exception) -> Unit {

    override fun invoke(it: Exception) {
        callback.onResult(QuecResult(it))
    }
}
