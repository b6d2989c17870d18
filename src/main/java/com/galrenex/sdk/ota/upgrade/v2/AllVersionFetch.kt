/*
 * Suspends on QuecOtaManager.checkAllVersion for one page and reports that page through the
 * callback, marked true.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

/**
 * 分页获取所有版本信息
 */
suspend fun fetchAllVersion(
    page: Int,
    pageSize: Int,
    callback: QuecCallback<QuecPageResponse<QuecOtaInfo>>
) {
    // If this throws, the callback is skipped; AllVersionErrorHandler takes this same callback
    // type for reporting the error.
    val quecPageResponse = QuecOtaManager.checkAllVersion(page, pageSize)
    callback.onResult(
        QuecResult(
            true, quecPageResponse
        )
    )
}
