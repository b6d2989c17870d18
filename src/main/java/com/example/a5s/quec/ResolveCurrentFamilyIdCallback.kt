/*
 * Picks a family id from a paged family list and resumes a suspended caller with it. A failed
 * result, or a list with no entry whose fid is non-blank, falls back to
 * repository.currentFamilyId(). Otherwise the first such entry is stored as the current family
 * through QuecSmartHomeService, and its trimmed fid is returned.
 */
package com.example.a5s.quec

import com.galrenex.app.smart_home_sdk.bean.QuecFamilyItemModel
import com.galrenex.app.smart_home_sdk.service.QuecSmartHomeService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ResolveCurrentFamilyIdCallback(
    private val cont: CancellableContinuation<String?>,
    private val repository: QuecAutomationRepository
) : QuecCallback<QuecPageResponse<QuecFamilyItemModel>> {
    override fun onResult(result: QuecResult<QuecPageResponse<QuecFamilyItemModel>>) {
        // Drops a callback that arrives after the caller was cancelled or already resumed.
        if (!cont.isActive) return

        if (!result.isSuccess) {
            cont.resume(repository.currentFamilyId())
            return
        }

        val response = result.data as QuecPageResponse<QuecFamilyItemModel>
        val first = response.list.firstOrNull { !it.fid.isNullOrBlank() }
        if (first == null) {
            cont.resume(repository.currentFamilyId())
            return
        }

        // 持久化首个有效家庭（用 fid 作为 familyId）。
        try {
            QuecSmartHomeService.setCurrentFamilyInfo(first)
        } catch (e: Throwable) {
            // 忽略设置失败
        }
        val fid = first.fid?.trim().orEmpty()
        cont.resume(fid.ifBlank { repository.currentFamilyId() })
    }
}
