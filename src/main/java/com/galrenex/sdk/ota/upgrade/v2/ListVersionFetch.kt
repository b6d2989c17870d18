/*
 * Suspends on QuecOtaManager.checkListVersion for the whole list and reports the returned infos
 * through the callback, marked true.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

/**
 * 批量获取列表中的产品信息
 */
suspend fun fetchListVersion(
    list: List<IQuecOtaManager.Info>,
    callback: QuecCallback<List<QuecOtaInfo>>
) {
    // If this throws, the callback is never called; ListVersionErrorHandler takes this callback
    // type for that case.
    val checkListVersion = QuecOtaManager.checkListVersion(list)
    callback.onResult(
        QuecResult(
            true, checkListVersion
        )
    )
}
