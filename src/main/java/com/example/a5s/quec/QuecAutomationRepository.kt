/*
 * Bridges the app's automation model and the SDK's callback-based automation service, turning each
 * SDK call into a suspend function that returns a Result. Reads map SDK list, detail, log and test
 * models into AutomationRule, AutomationAction and related types. Saves go the other way:
 * withCurrentFamilyId fills in the family id, toSdkModel builds the SDK model, and the enabled
 * flag is then sent by a separate switch-status call. Property metadata for conditions and actions
 * merges the SDK automation TSL endpoint with the product TSL held in TslCacheStore and
 * LocalWmxTslStore, refreshed through QuecTslRepository.
 */
package com.example.a5s.quec

import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationLogDetail
import com.example.a5s.automation.AutomationLogEntry
import com.example.a5s.automation.AutomationPrecondition
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.AutomationRule
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.AutomationTestResult
import com.example.a5s.automation.BoolValue
import com.example.a5s.automation.ComparisonOperator
import com.example.a5s.automation.ConditionMatchType
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.DelayAction
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyAction
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.DeviceStatusCondition
import com.example.a5s.automation.DeviceSwitchAction
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.automation.RepeatRule
import com.example.a5s.automation.SceneAction
import com.example.a5s.automation.TimeCondition
import com.galrenex.app.smart_home_sdk.service.QuecSmartHomeService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.basic.common.utils.QuecFamilyUtil
import com.galrenex.sdk.automate.api.convertor.PropertyConvertor
import com.galrenex.sdk.automate.api.model.QuecAutoListItemActionModel
import com.galrenex.sdk.automate.api.model.QuecAutoListItemConditionModel
import com.galrenex.sdk.automate.api.model.QuecAutoListItemModel
import com.galrenex.sdk.automate.api.model.QuecAutoListModel
import com.galrenex.sdk.automate.api.model.QuecAutoLogDataModel
import com.galrenex.sdk.automate.api.model.QuecAutoProductTSLModel
import com.galrenex.sdk.automate.api.model.QuecAutomationActionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationConditionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationModel
import com.galrenex.sdk.automate.api.model.QuecAutomationPreconditionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationTimeModel
import com.galrenex.sdk.automate.api.model.QuecTestAutomationResultModel
import com.galrenex.sdk.automate.service.QuecAutomateService
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Holds no mutable state of its own. Every remote call is wrapped by one of the await helpers near
 * the end of the class, which suspend until the listener built around the continuation resumes it.
 */
class QuecAutomationRepository {
    /**
     * The SDK's shared service object. Every automation request in this class is sent through it.
     */
    private val automateService = QuecAutomateService

    /**
     * The SDK list is paged by page and pageSize, with defaults 1 and 50. A null list becomes an
     * empty result. mapListItem builds rules only from names and icons, so these rules carry no
     * property specs.
     */
    suspend fun getAutomationList(page: Int = 1, pageSize: Int = 50): Result<List<AutomationRule>> =
        awaitCallback<QuecAutoListModel> { callback ->
            automateService.getAutomationList(page, pageSize, callback)
        }.map { model -> (model.list ?: emptyList()).map { mapListItem(it) } }

    /**
     * Unlike the list call, the detail model carries timers, property values and preconditions, so
     * mapDetail can build a complete, editable rule.
     */
    suspend fun getAutomationDetail(automationId: Long): Result<AutomationRule> =
        awaitCallback<QuecAutomationModel> { callback ->
            automateService.getAutomationInfo(automationId, callback)
        }.map { mapDetail(it) }

    /**
     * The family id is resolved before conversion, so toSdkModel gets a non-blank id whenever one
     * can be found. The enabled state is not applied here: a disabled rule gets a follow-up switch
     * call after the add succeeds.
     */
    suspend fun createAutomation(rule: AutomationRule): Result<Long> {
        val normalizedRule = withCurrentFamilyId(rule)
        val model = toSdkModel(normalizedRule)
        val result = awaitCallback<Long> { callback ->
            automateService.addAutomation(model, callback)
        }
        // On failure the add error is returned as is, and no switch call is made.
        val automationId = result.getOrElse { return Result.failure(it) }
        return if (normalizedRule.enabled) {
            Result.success(automationId)
        } else {
            // The automation exists at this point, so a failed disable does not fail the creation.
            updateAutomationEnabled(automationId, false)
            Result.success(automationId)
        }
    }

    /**
     * Every successful edit is followed by a switch call carrying rule.enabled. A failure of that
     * second call therefore fails the whole update even though the edit itself was stored.
     */
    suspend fun updateAutomation(rule: AutomationRule): Result<Unit> {
        val normalizedRule = withCurrentFamilyId(rule)
        val model = toSdkModel(normalizedRule)
        val result = awaitSimpleCallback { callback ->
            automateService.editAutomation(model, callback)
        }
        result.getOrElse { return Result.failure(it) }
        // The id is checked only after the edit request has returned, so a rule without an id
        // still sends one edit request before this IllegalArgumentException is returned.
        val automationId = normalizedRule.id
            ?: return Result.failure(IllegalArgumentException("automation id is missing"))
        return updateAutomationEnabled(automationId, normalizedRule.enabled)
    }

    /**
     * A null id means the rule is new, and the id created by the SDK is returned. Otherwise the
     * update result is mapped to the rule's existing id.
     */
    suspend fun saveAutomation(rule: AutomationRule): Result<Long> {
        return if (rule.id == null) {
            createAutomation(rule)
        } else {
            updateAutomation(rule).map { rule.id }
        }
    }

    /**
     * Used both by the save paths and directly by callers. The SDK success payload is ignored.
     */
    suspend fun updateAutomationEnabled(automationId: Long, enabled: Boolean): Result<Unit> =
        awaitEmptySuccessCallback { callback ->
            automateService.updateAutomationSwitchStatus(automationId, enabled, callback)
        }

    suspend fun deleteAutomation(automationId: Long): Result<Unit> =
        awaitEmptySuccessCallback { callback ->
            automateService.deleteAutomation(automationId, callback)
        }

    /**
     * Actions are sorted by sort so the SDK receives them in execution order. An action whose
     * payload for its type is null makes toSdkAction throw IllegalArgumentException inside the
     * request lambda, so it is thrown to the caller rather than returned as a failed Result.
     */
    suspend fun testAutomation(
        actions: List<AutomationAction>,
        timeoutSeconds: Long = 60L
    ): Result<Long> = awaitCallback<Long> { callback ->
        automateService.testAutomationInfo(
            actions.sortedBy { it.sort }.map { toSdkAction(it) },
            timeoutSeconds,
            callback
        )
    }

    /**
     * Only the overall outcome and the counts are copied. overallFailMsg becomes message.
     */
    suspend fun getTestAutomationResult(testResultId: Long): Result<AutomationTestResult> =
        awaitCallback<QuecTestAutomationResultModel> { callback ->
            automateService.getTestAutomationResult(testResultId, callback)
        }.map { model ->
            AutomationTestResult(
                result = model.result,
                successCount = model.successCount,
                failCount = model.failCount,
                message = model.overallFailMsg
            )
        }

    /**
     * lastLogId and limit are passed to the SDK unchanged, and each returned entry is mapped with
     * mapLogEntry.
     */
    suspend fun getAutomationLogList(
        lastLogId: Long = 0L,
        limit: Int = 10
    ): Result<List<AutomationLogEntry>> = awaitCallback<List<QuecAutoLogDataModel>> { callback ->
        automateService.getAutomationLogList(lastLogId, limit, callback)
    }.map { list -> list.map { mapLogEntry(it) } }

    suspend fun getAutomationLogDetail(logId: Long): Result<AutomationLogEntry> =
        awaitCallback<QuecAutoLogDataModel> { callback ->
            automateService.getAutomationLogDetail(logId, callback)
        }.map { mapLogEntry(it) }

    suspend fun clearAutomationLogs(): Result<Unit> =
        awaitEmptySuccessCallback { callback ->
            automateService.clearAutomationLogs(callback)
        }

    /**
     * For any usage other than ACTION, the SDK automation metas are returned untouched, failure
     * included. For ACTION, writable metas from the generic TSL are used as well: they fill gaps
     * in a non-empty SDK list, or replace an empty or failed one. For example, if the SDK call
     * fails but the cache holds three writable properties, the result is a success with those
     * three. If both sources are empty, the original result is returned, which may be a failure.
     */
    suspend fun getPropertyMetas(
        productKey: String,
        usage: AutomationPropertyUsage
    ): Result<List<DevicePropertyMeta>> {
        val automationMetas = fetchAutomationMetas(productKey, usage)
        if (usage != AutomationPropertyUsage.ACTION) return automationMetas

        // A failed refresh does not throw here: the helper returns an empty list, which simply
        // falls through to the next choice.
        val cloudWritableMetas = fetchWritableMetasFromGenericTsl(productKey)
        val automationSpecs = automationMetas.getOrNull().orEmpty()
        if (automationSpecs.isNotEmpty()) {
            return Result.success(withPhysicalSpecs(automationSpecs, cloudWritableMetas))
        }
        if (cloudWritableMetas.isNotEmpty()) return Result.success(cloudWritableMetas)
        return automationMetas
    }

    /**
     * runCatching turns any exception thrown while reading or refreshing the cache into a failed
     * Result.
     */
    suspend fun getWritableActionPropertyMetasFromGenericTsl(
        productKey: String
    ): Result<List<DevicePropertyMeta>> = runCatching {
        fetchWritableMetasFromGenericTsl(productKey)
    }

    /**
     * The product TSL is refreshed before the SDK request, so the callback gets spec entries keyed
     * by trimmed, lowercased code for enriching what the SDK returns. AutoPropertyConvertor parses
     * the SDK's raw JSON array.
     */
    private suspend fun fetchAutomationMetas(
        productKey: String,
        usage: AutomationPropertyUsage
    ): Result<List<DevicePropertyMeta>> {
        val cachedSpecs = refreshedProductTslSpecsByCode(productKey)
        return suspendCancellableCoroutine { continuation ->
            automateService.getAutomationTSLWithProductKey(
                productKey,
                usage.sdkValue,
                AutoPropertyConvertor,
                FetchAutomationMetasCallback(continuation, this, usage, cachedSpecs)
            )
        }
    }

    /**
     * The cache is read before the refresh as a fallback. It is read again only if the refresh
     * produced a value. If the refresh fails, or the second read is null, the first snapshot is
     * used.
     */
    private suspend fun refreshedProductTslSpecsByCode(
        productKey: String
    ): Map<String, CachedModelBasic> {
        val cached = TslCacheStore.get(productKey)
        val refreshedResult = QuecTslRepository().getProductTsl(productKey)
        val refreshed = if (refreshedResult.getOrNull() != null) {
            TslCacheStore.get(productKey)
        } else {
            null
        }
        // Keys are trimmed and lowercased, and a null code becomes the empty key. associateBy
        // keeps the last entry for each key, so "Power " and "power" collapse to one entry.
        return (refreshed ?: cached)
            ?.properties
            ?.orEmpty()
            ?.associateBy { it.code?.trim()?.lowercase(Locale.ROOT) ?: "" }
            .orEmpty()
    }

    /**
     * The cache, merged with the local store, is used first. A network refresh happens only when
     * that merged view has no property that passes both filters, which includes a cache that
     * exists but has no writable entries. The result is sorted by code so the order is stable.
     */
    private suspend fun fetchWritableMetasFromGenericTsl(
        productKey: String
    ): List<DevicePropertyMeta> {
        val cached = TslCacheStore.get(productKey)
        val mergedCached = LocalWmxTslStore.merge(productKey, cached)
        val cachedWritable = mergedCached?.properties
            ?.filter { isWritableCachedProperty(it) }
            ?.filter { isInteractiveSceneActionProperty(it) }
            .orEmpty()
        if (cachedWritable.isNotEmpty()) {
            return cachedWritable
                .map { AutomationPropertyParser.toMetaFromCached(it, false, true) }
                .sortedBy { it.code }
        }

        // A failed refresh gives an empty list rather than an error. This is what lets
        // getPropertyMetas fall back to the SDK metas.
        val refreshedResult = QuecTslRepository().getProductTsl(productKey)
        if (refreshedResult.getOrNull() == null) return emptyList()
        return LocalWmxTslStore.merge(productKey, TslCacheStore.get(productKey))
            ?.properties
            .orEmpty()
            .let { properties -> properties.filter { isWritableCachedProperty(it) }.filter { isInteractiveSceneActionProperty(it) } }
            .map { AutomationPropertyParser.toMetaFromCached(it, false, true) }
            .sortedBy { it.code }
    }

    /**
     * The SDK metas stay in charge, and the physical metas only fill fields the SDK left null or
     * empty. Matching is by trimmed, lowercased code. For example, an SDK "brightness" typed
     * STRING with no range, paired with a physical INT from 0 to 100 with step 1, becomes INT 0 to
     * 100 with step 1. backendSupported is true if either side says so.
     */
    private fun withPhysicalSpecs(
        metas: List<DevicePropertyMeta>,
        physicalMetas: List<DevicePropertyMeta>
    ): List<DevicePropertyMeta> {
        if (physicalMetas.isEmpty()) return metas
        val physicalByCode = physicalMetas.associateBy { it.code.normalizedPropertyCode() }
        return metas.map { meta ->
            val physical = physicalByCode[meta.code.normalizedPropertyCode()]
            if (physical == null) meta
            else meta.copy(
                valueType = if (meta.valueType == PropertyValueType.STRING && physical.valueType != PropertyValueType.STRING) {
                    physical.valueType
                } else {
                    meta.valueType
                },
                unit = meta.unit ?: physical.unit,
                enumOptions = meta.enumOptions.ifEmpty { physical.enumOptions },
                minValue = meta.minValue ?: physical.minValue,
                maxValue = meta.maxValue ?: physical.maxValue,
                step = meta.step ?: physical.step,
                rawValueDefinition = meta.rawValueDefinition ?: physical.rawValueDefinition,
                subType = meta.subType ?: physical.subType,
                boolMapping = meta.boolMapping ?: physical.boolMapping,
                backendSupported = meta.backendSupported || physical.backendSupported
            )
        }
    }

    private fun String.normalizedPropertyCode(): String =
        trim().lowercase(Locale.ROOT)

    /**
     * A blank type counts as a property. subType is compared after uppercasing, so "rw" and "w"
     * pass while "R" fails, as does a type such as "EVENT".
     */
    private fun isWritableCachedProperty(model: CachedModelBasic): Boolean {
        val type = model.type.orEmpty().trim()
        val subType = model.subType.orEmpty().trim().uppercase(Locale.ROOT)
        return (type.isBlank() || type.equals("PROPERTY", ignoreCase = true)) &&
            (subType == "RW" || subType == "W")
    }

    /**
     * Only these data types are offered as scene-action properties. Any other dataType, including
     * a blank one, is excluded.
     */
    private fun isInteractiveSceneActionProperty(model: CachedModelBasic): Boolean {
        return when (model.dataType.orEmpty().trim().uppercase(Locale.ROOT)) {
            "BOOL", "INT", "FLOAT", "DOUBLE", "ENUM", "TEXT", "DATE" -> true
            else -> false
        }
    }

    /**
     * A property matching isSwitchLike wins, and the first one in list order is taken. Otherwise a
     * writable BOOL is used only if it is the only one: two writable BOOLs, or none, give null.
     */
    fun resolveSwitchProperty(properties: List<DevicePropertyMeta>): DevicePropertyMeta? {
        val direct = properties.firstOrNull { it.isSwitchLike() }
        if (direct != null) return direct
        val writableBool = properties.filter { it.writable && it.valueType == PropertyValueType.BOOL }
        return writableBool.singleOrNull()
    }

    /**
     * The SDK sort order is applied before mapping, and the summaries are built from the same
     * sorted lists. conditionType 1 means ANY, and any other value, null included, means ALL.
     * Blank names are left out of the " · " joined summaries.
     */
    private fun mapListItem(model: QuecAutoListItemModel): AutomationRule {
        val conditions = (model.triggerList ?: emptyList()).sortedBy { it.sort }
        val actions = (model.actionList ?: emptyList()).sortedBy { it.sort }
        return AutomationRule(
            id = model.automationId,
            name = model.name.orEmpty(),
            enabled = model.status,
            conditionMatchType = if (model.conditionType == 1) ConditionMatchType.ANY else ConditionMatchType.ALL,
            conditions = conditions.map { mapListCondition(it) },
            actions = actions.map { mapListAction(it) },
            conditionSummary = conditions.mapNotNull { it.name?.trim()?.takeIf(String::isNotBlank) }.joinToString(" · "),
            actionSummary = actions.mapNotNull { it.name?.trim()?.takeIf(String::isNotBlank) }.joinToString(" · ")
        )
    }

    /**
     * List items carry no timer, so a time condition (type 1) gets its clock time and repeat rule
     * from the display name. Its time zone is the device's own. Every other type becomes a
     * device-status condition with a placeholder device.
     */
    private fun mapListCondition(model: QuecAutoListItemConditionModel): AutomationCondition {
        if (model.type == 1) {
            return AutomationCondition(
                id = "condition_${model.sort}",
                sort = model.sort,
                type = ConditionType.TIME,
                timeCondition = TimeCondition(
                    executeAt = extractClockTime(model.name).orEmpty(),
                    repeatRule = extractRepeatRule(model.name),
                    timeZoneId = ZoneId.systemDefault().id,
                    timeZoneOffset = currentZoneOffset(),
                    useLocalTime = true
                )
            )
        }
        return AutomationCondition(
            id = "condition_${model.sort}",
            sort = model.sort,
            type = ConditionType.DEVICE_STATUS,
            deviceStatusCondition = DeviceStatusCondition(
                device = listDeviceInfo(
                    fallbackId = "condition_${model.sort}",
                    name = model.name,
                    imageUrl = model.icon
                )
            )
        )
    }

    /**
     * Ids are built from sort, so two items with the same sort get the same id. Type 1 is a delay
     * without a DelayAction, type 4 is a scene without a sceneId, and everything else is a
     * device-property action on a placeholder device.
     */
    private fun mapListAction(model: QuecAutoListItemActionModel): AutomationAction {
        return when (model.type) {
            1 -> AutomationAction(
                id = "action_${model.sort}",
                sort = model.sort,
                type = ActionType.DELAY
            )
            4 -> AutomationAction(
                id = "action_${model.sort}",
                sort = model.sort,
                type = ActionType.SCENE,
                sceneAction = SceneAction(
                    sceneName = model.name.orEmpty(),
                    iconUrl = model.icon?.takeIf { it.isNotBlank() }
                )
            )
            else -> AutomationAction(
                id = "action_${model.sort}",
                sort = model.sort,
                type = ActionType.DEVICE_PROPERTY,
                devicePropertyAction = DevicePropertyAction(
                    targetDevice = listDeviceInfo(
                        fallbackId = "action_${model.sort}",
                        name = model.name,
                        imageUrl = model.icon
                    )
                )
            )
        }
    }

    /**
     * Builds a placeholder device: the productKey is empty, fallbackId stands in as deviceKey and
     * as the name when the name is blank, and online is always true.
     */
    private fun listDeviceInfo(
        fallbackId: String,
        name: String?,
        imageUrl: String?
    ): DeviceInfo {
        return DeviceInfo(
            productKey = "",
            deviceKey = fallbackId,
            deviceName = name?.takeIf { it.isNotBlank() } ?: fallbackId,
            iconUrl = imageUrl?.takeIf { it.isNotBlank() },
            online = true,
            timeZoneId = ZoneId.systemDefault().id
        )
    }

    /**
     * Takes the first H:MM or HH:MM time with hours 0 to 23 that stands as its own word, and pads
     * it to five characters, so "7:30" becomes "07:30". With no match the result is null, which
     * the caller turns into an empty string.
     */
    private fun extractClockTime(text: String?): String? {
        val match = Regex("\\b(?:[01]?\\d|2[0-3]):[0-5]\\d\\b").find(text.orEmpty())
        return match?.value?.padStart(5, '0')
    }

    /**
     * Keywords are checked in order on the lowercased text, so a name containing both "daily" and
     * "weekend" gives EVERY_DAY. The localized words are matched as literal substrings. CUSTOM is
     * never produced here, and text with no keyword gives ONCE.
     */
    private fun extractRepeatRule(text: String?): RepeatRule {
        val normalized = text.orEmpty().lowercase(Locale.ROOT)
        return when {
            normalized.contains("every day") || normalized.contains("daily") || normalized.contains("每天") || normalized.contains("每日") || normalized.contains("毎日") || normalized.contains("매일") -> RepeatRule.EVERY_DAY
            normalized.contains("weekday") || normalized.contains("工作日") -> RepeatRule.WEEKDAY
            normalized.contains("weekend") || normalized.contains("周末") || normalized.contains("週末") -> RepeatRule.WEEKEND
            else -> RepeatRule.ONCE
        }
    }

    /**
     * Conditions and actions are sorted after mapping here, not before as in mapListItem. A null
     * status counts as enabled, and a blank fid becomes null so withCurrentFamilyId can later fill
     * it in.
     */
    private fun mapDetail(model: QuecAutomationModel): AutomationRule {
        val conditions = (model.conditions ?: emptyList())
            .map { mapCondition(it) }
            .sortedBy { it.sort }
        val actions = (model.actions ?: emptyList())
            .map { mapAction(it) }
            .sortedBy { it.sort }
        return AutomationRule(
            id = model.automationId,
            familyId = model.fid?.takeIf { it.isNotBlank() },
            name = model.name.orEmpty(),
            enabled = model.status ?: true,
            conditionMatchType = if (model.conditionType == 1) ConditionMatchType.ANY else ConditionMatchType.ALL,
            conditions = conditions,
            actions = actions,
            conditionSummary = AutomationSummaryFormatter.conditions(conditions),
            actionSummary = AutomationSummaryFormatter.actions(actions),
            precondition = mapPrecondition(model.precondition)
        )
    }

    /**
     * Type 1 is a timer. dayOfWeek is split on commas, and parts that are not numbers are dropped,
     * so "1, 3,x" gives {1, 3}.
     */
    private fun mapCondition(model: QuecAutomationConditionModel): AutomationCondition {
        return if (model.type == 1) {
            val timer = model.timer
            val customDays = timer?.dayOfWeek
                ?.split(",")
                ?.mapNotNull { it.trim().toIntOrNull() }
                ?.toSet()
                .orEmpty()
            // Order matters. Timer type 1 is EVERY_DAY whatever its days are. Next, the exact sets
            // {1..5} and {6,7} give WEEKDAY and WEEKEND for any other timer type. Only after that
            // does type 2 give CUSTOM. This reverses toSdkCondition: WEEKDAY is sent as type 2
            // with "1,2,3,4,5" and comes back as WEEKDAY.
            val repeatRule = when {
                timer == null -> RepeatRule.ONCE
                timer.type == 1 -> RepeatRule.EVERY_DAY
                customDays == setOf(1, 2, 3, 4, 5) -> RepeatRule.WEEKDAY
                customDays == setOf(6, 7) -> RepeatRule.WEEKEND
                timer.type == 2 -> RepeatRule.CUSTOM
                else -> RepeatRule.ONCE
            }
            AutomationCondition(
                id = "condition_${model.sort}",
                sort = model.sort,
                type = ConditionType.TIME,
                timeCondition = TimeCondition(
                    executeAt = timer?.time.orEmpty(),
                    repeatRule = repeatRule,
                    customWeekdays = customDays,
                    timeZoneId = ZoneId.systemDefault().id,
                    timeZoneOffset = timer?.timeZone?.takeIf { it.isNotBlank() } ?: currentZoneOffset(),
                    useLocalTime = true
                )
            )
        } else {
            // The raw SDK property is parsed, then enriched with the cached spec JSON for the same
            // code from the product TSL cache. A condition without a property keeps a null
            // property and a null expected value.
            val property = model.property
                ?.let { rawProperty ->
                    val meta = AutomationPropertyParser.toMeta(rawProperty, true, false)
                    AutomationPropertyParser.mergeCachedSpec(meta, cachedSpecsJson(model.productKey, meta.code))
                }
            // deviceInfoOf returns null when productKey or deviceKey is blank, so such a condition
            // has no device. A null raw value is parsed as "".
            AutomationCondition(
                id = "condition_${model.sort}",
                sort = model.sort,
                type = ConditionType.DEVICE_STATUS,
                deviceStatusCondition = DeviceStatusCondition(
                    device = deviceInfoOf(
                        productKey = model.productKey,
                        deviceKey = model.deviceKey,
                        name = model.name,
                        online = true
                    ),
                    property = property,
                    operator = mapOperator(model.property?.compare),
                    expectedValue = property?.let { AutomationPropertyParser.createValue(it, model.property?.value ?: "") }
                )
            )
        }
    }

    /**
     * A missing delay becomes 1 second, matching the minimum that toSdkAction enforces. Type 3
     * maps to GROUP_PROPERTY. Type 2 and every unknown type map to DEVICE_PROPERTY.
     */
    private fun mapAction(model: QuecAutomationActionModel): AutomationAction {
        return when (model.type) {
            1 -> AutomationAction(
                id = "action_${model.sort}",
                sort = model.sort,
                type = ActionType.DELAY,
                delayAction = DelayAction(
                    delaySeconds = model.delayTime ?: 1
                )
            )
            4 -> AutomationAction(
                id = "action_${model.sort}",
                sort = model.sort,
                type = ActionType.SCENE,
                sceneAction = SceneAction(
                    sceneId = model.sceneId.orEmpty(),
                    sceneName = model.name.orEmpty(),
                    iconUrl = model.icon?.takeIf { it.isNotBlank() }
                )
            )
            else -> {
                val property = model.property
                    ?.let { rawProperty ->
                        val meta = AutomationPropertyParser.toMeta(rawProperty, false, true)
                        AutomationPropertyParser.mergeCachedSpec(meta, cachedSpecsJson(model.productKey, meta.code))
                    }
                val device = deviceInfoOf(
                    productKey = model.productKey,
                    deviceKey = model.deviceKey,
                    name = model.name,
                    online = true
                )
                // The value is parsed once and shared by both payloads below. A null raw value is
                // parsed as "".
                val parsedValue = property?.let { AutomationPropertyParser.createValue(it, model.property?.value ?: "") }
                // A switch-like property with a boolean value also fills deviceSwitchAction, but
                // the type stays DEVICE_PROPERTY or GROUP_PROPERTY. A later save therefore goes
                // through the property branch of toSdkAction, which reads devicePropertyAction,
                // and that payload is always set.
                AutomationAction(
                    id = "action_${model.sort}",
                    sort = model.sort,
                    type = if (model.type == 3) ActionType.GROUP_PROPERTY else ActionType.DEVICE_PROPERTY,
                    deviceSwitchAction = if (property != null && property.isSwitchLike() && parsedValue is BoolValue) {
                        DeviceSwitchAction(
                            targetDevice = device,
                            turnOn = parsedValue.value,
                            switchProperty = property
                        )
                    } else {
                        null
                    },
                    devicePropertyAction = DevicePropertyAction(
                        targetDevice = device,
                        property = property,
                        targetValue = parsedValue
                    )
                )
            }
        }
    }

    /**
     * The arguments are positional, in the order of the SDK constructor. The family id falls back
     * to the current family, then to "". A new rule sends id 0. ANY is sent as 1 and ALL as 2,
     * which mapDetail reads back as ALL because only 1 means ANY. Without a precondition, a
     * default built from the primary condition is sent.
     */
    private fun toSdkModel(rule: AutomationRule): QuecAutomationModel {
        return QuecAutomationModel(
            rule.familyId ?: currentFamilyId().orEmpty(),
            rule.id ?: 0L,
            if (rule.conditionMatchType == ConditionMatchType.ANY) 1 else 2,
            "",
            rule.name.trim(),
            2,
            rule.precondition?.toSdkPrecondition() ?: defaultPrecondition(rule.primaryCondition),
            rule.conditions
                .sortedBy { it.sort }
                .map { toSdkCondition(it) },
            rule.actions
                .sortedBy { it.sort }
                .map { toSdkAction(it) }
        )
    }

    /**
     * Every non-null payload this path needs is checked with requireNotNull. A rule missing one
     * throws IllegalArgumentException instead of sending an incomplete model.
     */
    private fun toSdkCondition(condition: AutomationCondition): QuecAutomationConditionModel {
        return when (condition.type) {
            ConditionType.TIME -> {
                val timeCondition = requireNotNull(condition.timeCondition)
                // A time condition is sent as type 1 with a fixed display name. ONCE is timer type
                // 0, EVERY_DAY is 1, and WEEKDAY, WEEKEND and CUSTOM are all 2, told apart only by
                // their day list.
                QuecAutomationConditionModel(
                    1,
                    "",
                    "定时触发",
                    QuecAutomationTimeModel(
                        when (timeCondition.repeatRule) {
                            RepeatRule.ONCE -> 0
                            RepeatRule.EVERY_DAY -> 1
                            else -> 2
                        },
                        timeCondition.executeAt,
                        when (timeCondition.repeatRule) {
                            RepeatRule.ONCE -> ""
                            RepeatRule.EVERY_DAY -> "1,2,3,4,5,6,7"
                            RepeatRule.WEEKDAY -> "1,2,3,4,5"
                            RepeatRule.WEEKEND -> "6,7"
                            // Custom days are sorted before joining, so {5, 1, 3} is sent as
                            // "1,3,5", the form mapCondition parses back.
                            RepeatRule.CUSTOM -> timeCondition.customWeekdays.sorted().joinToString(",")
                        },
                        timeCondition.timeZoneOffset
                    ),
                    "",
                    "",
                    null,
                    condition.sort
                )
            }
            // A device-status condition is sent as type 0, and needs both a device and a property.
            // The operator is converted by AutomationPropertyParser, which also formats the
            // expected value for the property's type.
            ConditionType.DEVICE_STATUS -> {
                val deviceStatusCondition = requireNotNull(condition.deviceStatusCondition)
                val device = requireNotNull(deviceStatusCondition.device)
                val property = requireNotNull(deviceStatusCondition.property)
                QuecAutomationConditionModel(
                    0,
                    "",
                    device.deviceName,
                    null,
                    device.productKey,
                    device.deviceKey,
                    QuecAutoProductTSLModel(
                        property.id,
                        property.code,
                        property.name,
                        AutomationPropertyParser.toSdkCompare(deviceStatusCondition.operator),
                        property.unit.orEmpty(),
                        propertyTypeOf(property),
                        AutomationPropertyParser.toSdkValue(deviceStatusCondition.expectedValue, property),
                        property.subName.orEmpty(),
                        property.subType.orEmpty()
                    ),
                    condition.sort
                )
            }
        }
    }

    /**
     * Type codes: 1 for a delay, 4 for a scene, 2 for a single-device switch or property, and 3
     * for a group. Every device branch sends the equality compare from actionCompareOf.
     */
    private fun toSdkAction(action: AutomationAction): QuecAutomationActionModel {
        return when (action.type) {
            ActionType.DELAY -> {
                val delayAction = requireNotNull(action.delayAction)
                // delaySeconds is raised to at least 1, so a delay of 0 or less is sent as 1.
                QuecAutomationActionModel(
                    1,
                    "",
                    "",
                    "",
                    "",
                    "",
                    delayAction.delaySeconds.coerceAtLeast(1),
                    action.sort,
                    null
                )
            }
            ActionType.SCENE -> {
                val sceneAction = requireNotNull(action.sceneAction)
                QuecAutomationActionModel(
                    4,
                    sceneAction.iconUrl.orEmpty(),
                    sceneAction.sceneName,
                    "",
                    "",
                    sceneAction.sceneId,
                    null,
                    action.sort,
                    null
                )
            }
            // The switch is sent as a boolean property write using turnOn, and it needs
            // switchProperty as well as the target device.
            ActionType.DEVICE_SWITCH -> {
                val target = requireNotNull(action.deviceSwitchAction)
                val device = requireNotNull(target.targetDevice)
                val property = requireNotNull(target.switchProperty)
                QuecAutomationActionModel(
                    2,
                    "",
                    device.deviceName,
                    device.productKey,
                    device.deviceKey,
                    "",
                    null,
                    action.sort,
                    QuecAutoProductTSLModel(
                        property.id,
                        property.code,
                        property.name,
                        actionCompareOf(property),
                        property.unit.orEmpty(),
                        propertyTypeOf(property),
                        AutomationPropertyParser.toSdkValue(BoolValue(target.turnOn), property),
                        property.subName.orEmpty(),
                        property.subType.orEmpty()
                    )
                )
            }
            ActionType.DEVICE_PROPERTY -> {
                val target = requireNotNull(action.devicePropertyAction)
                val device = requireNotNull(target.targetDevice)
                val property = requireNotNull(target.property)
                QuecAutomationActionModel(
                    2,
                    "",
                    device.deviceName,
                    device.productKey,
                    device.deviceKey,
                    "",
                    null,
                    action.sort,
                    QuecAutoProductTSLModel(
                        property.id,
                        property.code,
                        property.name,
                        actionCompareOf(property),
                        property.unit.orEmpty(),
                        propertyTypeOf(property),
                        AutomationPropertyParser.toSdkValue(target.targetValue, property),
                        property.subName.orEmpty(),
                        property.subType.orEmpty()
                    )
                )
            }
            // Only the group branch sends the device's icon. The device branches send an empty
            // icon.
            ActionType.GROUP_PROPERTY -> {
                val target = requireNotNull(action.devicePropertyAction)
                val device = requireNotNull(target.targetDevice)
                val property = requireNotNull(target.property)
                QuecAutomationActionModel(
                    3,
                    device.iconUrl.orEmpty(),
                    device.deviceName,
                    device.productKey,
                    device.deviceKey,
                    "",
                    null,
                    action.sort,
                    QuecAutoProductTSLModel(
                        property.id,
                        property.code,
                        property.name,
                        actionCompareOf(property),
                        property.unit.orEmpty(),
                        propertyTypeOf(property),
                        AutomationPropertyParser.toSdkValue(target.targetValue, property),
                        property.subName.orEmpty(),
                        property.subType.orEmpty()
                    )
                )
            }
        }
    }

    /**
     * Returns null for a null or blank productKey, for an uncached product, or when no code
     * matches. Codes are compared ignoring case but not trimmed, unlike normalizedPropertyCode.
     */
    private fun cachedSpecsJson(productKey: String?, code: String): String? {
        return productKey
            ?.takeIf { it.isNotBlank() }
            ?.let { TslCacheStore.get(it)?.properties.orEmpty() }
            ?.firstOrNull { it.code.equals(code, ignoreCase = true) }
            ?.specsJson
    }

    /**
     * Actions are always sent as equality writes, whatever the value type. The when has no else
     * branch, so a new PropertyValueType fails to compile until it is handled here.
     */
    private fun actionCompareOf(property: DevicePropertyMeta): String =
        AutomationPropertyParser.toSdkCompare(
            when (property.valueType) {
                PropertyValueType.BOOL,
                PropertyValueType.ENUM,
                PropertyValueType.INT,
                PropertyValueType.FLOAT,
                PropertyValueType.STRING -> ComparisonOperator.EQ
            }
        )

    /**
     * A null model gives a null precondition. Blank strings become null so they are treated as
     * absent.
     */
    private fun mapPrecondition(model: QuecAutomationPreconditionModel?): AutomationPrecondition? {
        return model?.let {
            AutomationPrecondition(
                effectTimeType = it.effectTimeType,
                startTime = it.startTime?.takeIf(String::isNotBlank),
                endTime = it.endTime?.takeIf(String::isNotBlank),
                effectDateType = it.effectDateType,
                effectDate = it.effectDate?.takeIf(String::isNotBlank),
                regionName = it.regionName?.takeIf(String::isNotBlank),
                location = it.location?.takeIf(String::isNotBlank),
                timeZone = it.timeZone?.takeIf(String::isNotBlank)
            )
        }
    }

    /**
     * effectDate and location are sent as "" when null, while startTime, endTime and regionName
     * are passed as they are. A missing time zone falls back to the device's current offset.
     */
    private fun AutomationPrecondition.toSdkPrecondition(): QuecAutomationPreconditionModel {
        return QuecAutomationPreconditionModel().also { model ->
            model.effectTimeType = effectTimeType
            model.startTime = startTime
            model.endTime = endTime
            model.effectDateType = effectDateType
            model.effectDate = effectDate.orEmpty()
            model.regionName = regionName
            model.location = location.orEmpty()
            model.timeZone = timeZone ?: currentZoneOffset()
        }
    }

    /**
     * Used when a rule has no precondition: a window from 00:00 to 23:59 with fixed type codes.
     * The time zone comes from the primary condition when it is a time condition, and otherwise
     * from the device's current offset.
     */
    private fun defaultPrecondition(condition: AutomationCondition?): QuecAutomationPreconditionModel {
        return QuecAutomationPreconditionModel().also { model ->
            model.effectDateType = 0
            model.effectTimeType = 2
            model.startTime = "00:00"
            model.endTime = "23:59"
            model.timeZone = condition
                ?.takeIf { it.type == ConditionType.TIME }
                ?.timeCondition
                ?.timeZoneOffset
                ?: currentZoneOffset()
        }
    }

    /**
     * A null detail list gives an empty one. A detail counts as successful only when its result is
     * exactly 0. The entry's own result is copied unchanged.
     */
    private fun mapLogEntry(model: QuecAutoLogDataModel): AutomationLogEntry {
        return AutomationLogEntry(
            automationId = model.automationId,
            logId = model.logId,
            name = model.name.orEmpty(),
            result = model.result,
            time = model.time,
            details = (model.logDetails ?: emptyList()).map {
                AutomationLogDetail(
                    actionName = it.actionName.orEmpty(),
                    type = it.type,
                    success = it.result == 0,
                    executeTime = it.executeTime,
                    propertyName = it.action?.name
                )
            }
        )
    }

    /**
     * Converts the value type to the type name the SDK property model expects. The when is
     * exhaustive, so a new value type must be added here.
     */
    private fun propertyTypeOf(property: DevicePropertyMeta): String = when (property.valueType) {
        PropertyValueType.BOOL -> "BOOL"
        PropertyValueType.ENUM -> "ENUM"
        PropertyValueType.INT -> "INT"
        PropertyValueType.FLOAT -> "FLOAT"
        PropertyValueType.STRING -> "STRING"
    }

    /**
     * Only these six exact strings are recognized. Anything else, such as "=" or null, gives a
     * null operator.
     */
    private fun mapOperator(raw: String?): ComparisonOperator? {
        return when (raw) {
            "<" -> ComparisonOperator.LT
            ">" -> ComparisonOperator.GT
            "<=" -> ComparisonOperator.LTE
            ">=" -> ComparisonOperator.GTE
            "==" -> ComparisonOperator.EQ
            "!=" -> ComparisonOperator.NEQ
            else -> null
        }
    }

    /**
     * Returns null unless both keys are non-blank. The name falls back to the deviceKey.
     */
    private fun deviceInfoOf(
        productKey: String?,
        deviceKey: String?,
        name: String?,
        online: Boolean
    ): DeviceInfo? {
        val pk = productKey?.takeIf { it.isNotBlank() } ?: return null
        val dk = deviceKey?.takeIf { it.isNotBlank() } ?: return null
        return DeviceInfo(
            productKey = pk,
            deviceKey = dk,
            deviceName = name?.takeIf { it.isNotBlank() } ?: dk,
            online = online,
            timeZoneId = ZoneId.systemDefault().id
        )
    }

    /**
     * The listener gets the continuation and this repository. The caller stays suspended until the
     * listener resumes it with a Result.
     */
    private suspend fun <T : Any> awaitCallback(
        request: (QuecCallback<T>) -> Unit
    ): Result<T> = suspendCancellableCoroutine { continuation ->
        request(AwaitCallbackListener(continuation, this))
    }

    /**
     * Same pattern as awaitCallback, for SDK calls that report through QuecSimpleCallBack with no
     * typed payload.
     */
    private suspend fun awaitSimpleCallback(
        request: (QuecSimpleCallBack) -> Unit
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        request(AwaitSimpleCallbackListener(continuation, this))
    }

    // Success responses of these calls carry no payload, so only the outcome is reported.
    private suspend fun awaitEmptySuccessCallback(
        request: (QuecCallback<Any>) -> Unit
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        request(AwaitEmptySuccessCallbackListener(continuation, this))
    }

    /**
     * Formats an SDK error code and message, so code 404 with a null message becomes "code=404,
     * msg=".
     */
    internal fun errorText(code: Int, msg: String?): String {
        return "code=$code, msg=${msg.orEmpty()}"
    }

    /**
     * Any exception from the family utility becomes null, and a blank id also becomes null. This
     * lets callers treat "no family selected" and "lookup failed" the same way.
     */
    internal fun currentFamilyId(): String? {
        return runCatching { QuecFamilyUtil.getFamilyId() }
            .getOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * The rule's own id is trimmed and used if it is not blank. For example, " f1 " is copied back
     * as "f1". The rule is copied only when the id actually changes. If nothing resolves, the rule
     * is returned unchanged.
     */
    private suspend fun withCurrentFamilyId(rule: AutomationRule): AutomationRule {
        val fid = rule.familyId?.trim()?.takeIf { it.isNotBlank() }
            ?: resolveCurrentFamilyId()
        return if (fid != null && fid != rule.familyId) rule.copy(familyId = fid) else rule
    }

    /**
     * The locally held family id is tried first. The family-list request is made only when it is
     * missing, and ResolveCurrentFamilyIdCallback picks the result from the first page of up to 10
     * families.
     */
    private suspend fun resolveCurrentFamilyId(): String? {
        currentFamilyId()?.let { return it }
        return suspendCancellableCoroutine { continuation ->
            QuecSmartHomeService.getFamilyList("1", 1, 10, ResolveCurrentFamilyIdCallback(continuation, this))
        }
    }

    /**
     * Uses the offset in effect right now, so a zone with daylight saving gives a different value
     * across the year. UTC's "Z" is rewritten to "+00:00", while "+08:00" is kept as it is.
     */
    private fun currentZoneOffset(): String =
        ZoneId.systemDefault().rules
            .getOffset(Instant.now()).id
            .replace("Z", "+00:00")

    /**
     * Parses the SDK's raw JSON array into property models. Entries that are not JSON objects are
     * skipped, so the result can be shorter than the array.
     */
    private object AutoPropertyConvertor : PropertyConvertor<QuecAutoProductTSLModel> {
        override fun convert(array: JSONArray): List<QuecAutoProductTSLModel> {
            return buildList {
                for (index in 0 until array.length()) {
                    val json = array.optJSONObject(index) ?: continue
                    add(json.toAutoProperty())
                }
            }
        }

        // Missing fields fall back to the org.json defaults: 0 for id and "" for strings. The
        // value is read separately so that non-string values survive.
        private fun JSONObject.toAutoProperty(): QuecAutoProductTSLModel {
            return QuecAutoProductTSLModel(
                optInt("id"),
                optString("code"),
                optString("name"),
                optString("compare"),
                optString("unit"),
                optString("dataType"),
                optValueAsString("value"),
                optString("subName"),
                optString("subType")
            )
        }

        // A missing or JSON-null value gives "". Arrays and objects give their JSON text, and
        // other values use toString, so true becomes "true" and 25 becomes "25".
        private fun JSONObject.optValueAsString(name: String): String {
            val value = opt(name)
            return when {
                value == null || value == JSONObject.NULL -> ""
                value is JSONArray || value is JSONObject -> value.toString()
                else -> value.toString()
            }
        }
    }

}
