/*
 * Turns the SDK's published automation TSL model into a name-sorted list of DevicePropertyMeta for
 * a suspended caller. A failed result resumes with an errorText-based exception. On success, usage
 * picks the conditions or the actions list and falls back to the generic property list when that
 * is empty. Each entry is parsed into a meta with the condition and action flags set from usage,
 * then merged with a cached spec looked up by its normalised code.
 */
package com.example.a5s.quec

import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.DevicePropertyMeta
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.automate.api.model.QuecAutoProductTSLModel
import com.galrenex.sdk.automate.api.model.QuecPublishedAutoProductTSLModel
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class FetchAutomationMetasCallback(
    private val cont: CancellableContinuation<Result<List<DevicePropertyMeta>>>,
    private val repository: QuecAutomationRepository,
    private val usage: AutomationPropertyUsage,
    private val cachedSpecsByCode: Map<String, CachedModelBasic>
) : QuecCallback<QuecPublishedAutoProductTSLModel<QuecAutoProductTSLModel>> {
    override fun onResult(result: QuecResult<QuecPublishedAutoProductTSLModel<QuecAutoProductTSLModel>>) {
        if (!result.isSuccess) {
            if (!cont.isCompleted) cont.resume(Result.failure(RuntimeException(repository.errorText(result.code, result.msg))))
            return
        }

        // Null data is accepted and ends as an empty success list, not a failure.
        val model = if (result.data == null) {
            null
        } else {
            result.data as QuecPublishedAutoProductTSLModel<QuecAutoProductTSLModel>
        }

        // 成功判定只看 isSuccess。
        // 这里优先取 usage 对应字段，为空再兜底用 property。
        val tsl = when (usage) {
            AutomationPropertyUsage.CONDITION -> model?.conditions.orEmpty().ifEmpty { model?.property.orEmpty() }
            AutomationPropertyUsage.ACTION -> model?.actions.orEmpty().ifEmpty { model?.property.orEmpty() }
        }

        val list = tsl.map { property ->
            val meta = AutomationPropertyParser.toMeta(
                property,
                usage == AutomationPropertyUsage.CONDITION,
                usage == AutomationPropertyUsage.ACTION
            )
            // 用 code 做 key 合并缓存 specs。
            val key = meta.code.trim().lowercase()
            val basic = cachedSpecsByCode[key]
            AutomationPropertyParser.mergeCachedSpec(meta, basic?.specsJson)
        }.sortedBy { it.name }

        if (!cont.isCompleted) cont.resume(Result.success(list))
    }
}
