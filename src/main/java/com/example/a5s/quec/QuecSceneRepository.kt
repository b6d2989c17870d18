/*
 * Reads, creates, edits, deletes and runs automation scenes over a REST API, and converts between
 * the app's AutomationScene model and the server's payload classes. Each network call gets a
 * Retrofit service for the current region's base URL and passes the response envelope through
 * unwrap. unwrap throws unless the code is 200 and data is present, and the public methods catch
 * any Throwable into Result.failure. Incoming scenes are flattened from per-device groups into
 * sorted actions. Outgoing scenes are regrouped by device, and data types come from TslCacheStore
 * when it knows the property. Services are cached per base URL in a companion map shared by every
 * instance.
 */
package com.example.a5s.quec

import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyAction
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.automation.SceneSummaryFormatter
import com.example.a5s.iot.Regions
import com.example.a5s.ui.xml.SessionStore
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory
import com.galrenex.basic.common.utils.QuecFamilyUtil
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

class QuecSceneRepository {
    /**
     * Shared by the Retrofit converter and by the value conversions, so request bodies and parsed
     * values use the same Gson settings.
     */
    private val gson = Gson()

    /**
     * The scene name filter is passed as null, which Retrofit leaves out of the query, so all
     * scenes of the page are returned. A response with no list maps to an empty list.
     */
    suspend fun getSceneList(page: Int = 1, pageSize: Int = 50): Result<List<AutomationScene>> {
        return try {
            val data = unwrap(api().getSceneList(fidMap(), page, pageSize, null))
            Result.success((data.list ?: emptyList()).map { it.mapScene() })
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getSceneDetail(sceneId: String): Result<AutomationScene> {
        return try {
            val data = unwrap(api().getSceneDetail(fidMap(), sceneId))
            Result.success(data.mapScene())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Succeeds with the string data the server returns; a 200 response with null data still fails
     * inside unwrap.
     */
    suspend fun createScene(scene: AutomationScene): Result<String> {
        return try {
            val response = unwrap(api().createScene(scene.toRequest()))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * The returned JsonElement is discarded, but unwrap still requires it to be non-null for
     * success.
     */
    suspend fun updateScene(scene: AutomationScene): Result<Unit> {
        return try {
            unwrap(api().editScene(scene.toRequest()))
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * A blank sceneId selects create, anything else selects edit. The update result is mapped to
     * the existing sceneId, so both branches yield an id string.
     */
    suspend fun saveScene(scene: AutomationScene): Result<String> {
        return if (scene.sceneId.isBlank()) {
            createScene(scene)
        } else {
            updateScene(scene).map { scene.sceneId }
        }
    }

    suspend fun deleteScene(sceneId: String): Result<Unit> {
        return try {
            unwrap(api().deleteScene(fidMap(), sceneId))
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun executeScene(sceneId: String): Result<Boolean> {
        return try {
            val response = unwrap(api().executeScene(fidMap(), sceneId))
            // A missing executeResult counts as success; only an explicit false reports false.
            Result.success(response.executeResult != false)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Example: the second device group (index 1) with its third action (index 2) gets sort
     * 1*100+2+1 = 103. Keys stay ordered and distinct while each group holds at most 100 actions.
     */
    private fun ScenePayload.mapScene(): AutomationScene {
        // Sort keys are derived from the device group index and the action index inside it.
        val actions = sceneInfo.metaDataList.orEmpty().flatMapIndexed { metaIndex, meta ->
            meta.actionList.orEmpty().mapIndexed { actionIndex, action ->
                action.mapAction(meta = meta, sort = metaIndex * 100 + actionIndex + 1)
            }
        }
        // A blank family id becomes null, and a missing isCommon becomes false.
        return AutomationScene(
            id = sceneInfo.id,
            sceneId = sceneInfo.sceneId.orEmpty(),
            familyId = fid?.takeIf { it.isNotBlank() },
            name = sceneInfo.name.orEmpty(),
            icon = sceneInfo.icon?.takeIf { it.isNotBlank() },
            actions = actions,
            actionSummary = SceneSummaryFormatter.actions(actions),
            isCommon = isCommon == true
        )
    }

    /**
     * Builds the property and device from the scene payload alone. The property is always writable
     * and never readable, and the device is always marked online, because the payload carries no
     * live state. A blank name falls back to the code, and a blank device name falls back to the
     * device key.
     */
    private fun SceneActionPayload.mapAction(meta: SceneMetaPayload, sort: Int): AutomationAction {
        val rawValue = value.toSceneValueString()
        val property = DevicePropertyMeta(
            id = id ?: 0,
            code = code.orEmpty(),
            name = name.orEmpty().ifBlank { code.orEmpty() },
            valueType = propertyValueTypeOf(dataType),
            unit = unit?.takeIf { it.isNotBlank() },
            readable = false,
            writable = true,
            subName = subName?.takeIf { it.isNotBlank() },
            subType = subType?.takeIf { it.isNotBlank() }
        )
        val device = DeviceInfo(
            productKey = meta.productKey.orEmpty(),
            deviceKey = meta.deviceKey.orEmpty(),
            deviceName = meta.deviceName.orEmpty().ifBlank { meta.deviceKey.orEmpty() },
            iconUrl = meta.logoImage?.takeIf { it.isNotBlank() },
            online = true
        )
        val action = DevicePropertyAction(
            targetDevice = device,
            property = property,
            targetValue = AutomationPropertyParser.createValue(
                property,
                rawValue
            )
        )
        // A server actionId gives "scene_action_42". Without one, the id is built from device key,
        // code and sort. toSceneActionSeed later strips the prefix and parses a Long, so only the
        // first form sends an actionId back.
        return AutomationAction(
            id = actionId?.let { "scene_action_$it" }
                ?: "scene_action_${meta.deviceKey.orEmpty()}_${code.orEmpty()}_$sort",
            sort = sort,
            type = ActionType.DEVICE_PROPERTY,
            devicePropertyAction = action
        )
    }

    /**
     * Actions are ordered by sort before grouping, and actions that cannot be sent are dropped.
     * deviceType is always 1.
     */
    private fun AutomationScene.toRequest(): SceneRequestPayload {
        val actions = actions.sortedBy { it.sort }.mapNotNull { toSceneActionSeed(it) }
        // Actions are grouped per device, keeping the order of first appearance.
        val metaDataList = actions.groupBy { "${it.productKey}|${it.deviceKey}" }.map { (_, groupActions) ->
            val first = groupActions.first()
            SceneMetaPayload(
                productKey = first.productKey,
                deviceKey = first.deviceKey,
                deviceName = first.deviceName,
                deviceType = 1,
                logoImage = first.logoImage,
                actionList = groupActions.map { action ->
                    SceneActionPayload(
                        actionId = action.actionId,
                        code = action.property.code,
                        dataType = action.dataType,
                        id = action.property.id,
                        name = action.property.name,
                        subName = action.property.subName,
                        subType = action.property.subType,
                        type = action.propertyType,
                        unit = action.property.unit,
                        value = action.value
                    )
                }
            )
        }
        // The scene's own family id wins; otherwise the current family is used. A blank sceneId is
        // sent as null, which is how a create request differs from an edit.
        return SceneRequestPayload(
            fid = familyId ?: currentFamilyId(),
            isCommon = isCommon,
            sceneInfo = SceneInfoPayload(
                icon = icon,
                id = id,
                metaDataList = metaDataList,
                name = name.trim(),
                sceneId = sceneId.takeIf { it.isNotBlank() }
            )
        )
    }

    /**
     * Returns null, and thus drops the action from the request, when it is not a device-property
     * action, lacks a device or property, or has a blank product key, device key or code.
     */
    private fun toSceneActionSeed(action: AutomationAction): SceneActionSeed? {
        val deviceAction = action.devicePropertyAction ?: return null
        val device = deviceAction.targetDevice ?: return null
        val property = deviceAction.property ?: return null
        if (device.productKey.isBlank() || device.deviceKey.isBlank() || property.code.isBlank()) {
            return null
        }
        // Looks up the product's cached model and matches the property code case-insensitively.
        val cachedProperty = TslCacheStore.get(device.productKey)
            ?.properties
            .orEmpty()
            .firstOrNull { it.code.equals(property.code, ignoreCase = true) }
        val sdkValue = AutomationPropertyParser.toSdkValue(deviceAction.targetValue, property)
        // The cached data type takes precedence. Otherwise it is derived from the value type,
        // which maps STRING to "TEXT".
        val dataType = cachedProperty?.dataType?.takeIf { it.isNotBlank() } ?: dataTypeOf(property)
        // TEXT values keep the SDK string as is, so "123" stays a string; other types are
        // converted to typed JSON values.
        return SceneActionSeed(
            actionId = action.id.removePrefix("scene_action_").toLongOrNull(),
            productKey = device.productKey,
            deviceKey = device.deviceKey,
            deviceName = device.deviceName,
            logoImage = device.iconUrl,
            property = property,
            dataType = dataType,
            propertyType = cachedProperty?.type?.takeIf { it.isNotBlank() } ?: "PROPERTY",
            value = if (dataType.equals("TEXT", ignoreCase = true)) sdkValue else sdkValue.toSceneRequestValue()
        )
    }

    /**
     * Renders a payload value as the string form AutomationPropertyParser expects. Gson reads an
     * untyped JSON number as Double, so a server value of 25 arrives as 25.0 and is rendered "25",
     * while 25.5 stays "25.5". Null and JSON null become "". Objects and arrays become JSON text
     * with any surrounding quotes removed.
     */
    private fun Any?.toSceneValueString(): String {
        val value = this ?: return ""
        if (value is JsonElement) {
            return when {
                value.isJsonNull -> ""
                value.isJsonPrimitive -> value.asJsonPrimitive.let { primitive ->
                    when {
                        primitive.isBoolean -> primitive.asBoolean.toString()
                        primitive.isNumber -> primitive.asNumber.toString()
                        primitive.isString -> primitive.asString
                        else -> primitive.toString()
                    }
                }
                else -> gson.toJson(value).removeSurrounding("\"")
            }
        }
        return when (value) {
            is Double -> if (value % 1.0 == 0.0 && value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
                value.toLong().toString()
            } else {
                value.toString()
            }
            is Number, is Boolean -> value.toString()
            is String -> value
            else -> gson.toJson(value).removeSurrounding("\"")
        }
    }

    /**
     * Comparison ignores case under Locale.ROOT. Null or unknown types fall back to STRING.
     */
    private fun propertyValueTypeOf(raw: String?): PropertyValueType {
        return when (raw?.uppercase(Locale.ROOT)) {
            "BOOL" -> PropertyValueType.BOOL
            "INT" -> PropertyValueType.INT
            "FLOAT", "DOUBLE" -> PropertyValueType.FLOAT
            "ENUM" -> PropertyValueType.ENUM
            else -> PropertyValueType.STRING
        }
    }

    /**
     * Reverse of propertyValueTypeOf, except that STRING is sent as "TEXT" and DOUBLE comes back
     * as "FLOAT".
     */
    private fun dataTypeOf(meta: DevicePropertyMeta): String {
        return when (meta.valueType) {
            PropertyValueType.BOOL -> "BOOL"
            PropertyValueType.INT -> "INT"
            PropertyValueType.FLOAT -> "FLOAT"
            PropertyValueType.ENUM -> "ENUM"
            PropertyValueType.STRING -> "TEXT"
        }
    }

    // Converts the SDK string form into a typed JSON value for the request body.
    private fun String.toSceneRequestValue(): Any {
        // Blank stays an empty string. true/false match in any case and become booleans.
        if (isBlank()) return ""
        if (equals("true", ignoreCase = true)) return true
        if (equals("false", ignoreCase = true)) return false
        // Long is tried before Double, so "10" becomes 10 rather than 10.0, while "1.5" or "1e3"
        // become Doubles.
        if (toLongOrNull() != null) return toLong()
        if (toDoubleOrNull() != null) return toDouble()
        // Only text that looks like a JSON object or array is parsed; any other text is sent
        // unchanged.
        if (!startsWith("{") && !startsWith("[")) return this
        return parseStructuredValue()
    }

    private fun String.parseStructuredValue(): Any {
        // Text that fails to parse is sent as the original string instead of failing the request.
        return runCatching { gson.fromJson(this, Any::class.java) }.getOrDefault(this)
    }

    /**
     * With no current family the map is empty, so no fid query parameter is sent.
     */
    private fun fidMap(): Map<String, String> {
        return buildMap {
            currentFamilyId()?.let { put("fid", it) }
        }
    }

    /**
     * Exceptions from QuecFamilyUtil are swallowed. The id is trimmed, and null or blank becomes
     * null.
     */
    private fun currentFamilyId(): String? {
        return runCatching { QuecFamilyUtil.getFamilyId() }
            .getOrNull()
            .orEmpty()
            .trim()
            .takeIf { it.isNotBlank() }
    }

    /**
     * The cache key is the base URL without the added slash. A region change gets its own service,
     * and later calls for the same region reuse it.
     */
    private fun api(): SceneApiService {
        val baseUrl = baseUrl()
        return apiCache.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
                .client(okHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(SceneApiService::class.java)
        }
    }

    private fun baseUrl(): String {
        // Falls back to a fixed default host when there is no session region or no config for it.
        return SessionStore.region?.let(Regions::config)?.baseUrl ?: "https://iot-api.acceleronix.io"
    }

    /**
     * Tries to reuse the app's shared client, keeping its settings and interceptors, and appends
     * the auth fallback. If looking up that client throws, it uses a plain client with only the
     * fallback.
     */
    private fun okHttpClient(): OkHttpClient {
        return runCatching {
            HttpServiceFactory.getInstance()
                .getService(HttpServiceManager::class.java)
                .okHttpClient
        }.map {
            // The fallback is appended after the shared client's own interceptors, so it sees
            // their changes and leaves an Authorization header they set untouched.
            it.newBuilder()
                .addInterceptor(sceneAuthFallbackInterceptor())
                .build()
        }.getOrElse {
            OkHttpClient.Builder()
                .addInterceptor(sceneAuthFallbackInterceptor())
                .build()
        }
    }

    // Adds a bearer token from the session when the request carries no Authorization header.
    private fun sceneAuthFallbackInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val token = SessionStore.token?.accessToken.orEmpty()
            // Example: token "abc" becomes "Bearer abc", and "bearer abc" is kept as is. An empty
            // token leaves the request unchanged.
            val authorization = token.takeIf { it.isNotBlank() }?.let {
                if (it.startsWith("Bearer ", ignoreCase = true)) it else "Bearer $it"
            }.orEmpty()
            val withAuth = if (authorization.isNotBlank() && request.header("Authorization").isNullOrBlank()) {
                request.newBuilder()
                    .header("Authorization", authorization)
                    .build()
            } else {
                request
            }
            chain.proceed(withAuth)
        }
    }

    /**
     * Throws IllegalStateException carrying code, msg and extMsg. The public methods turn it into
     * Result.failure.
     */
    private fun <T> unwrap(result: SceneApiResult<T>): T {
        if (result.code != SUCCESS_CODE || result.data == null) {
            error("code=${result.code}, msg=${result.msg.orEmpty()}, extMsg=${result.extMsg.orEmpty()}")
        }
        return result.data
    }

    /**
     * Paths are relative and are resolved against the per-region base URL. The family id travels
     * in the QueryMap, except for create and edit, which put it in the body.
     */
    private interface SceneApiService {
        @GET("v2/cep/enduserapi/selectSceneList")
        suspend fun getSceneList(
            @QueryMap query: Map<String, String>,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int,
            @Query("sceneName") sceneName: String?
        ): SceneApiResult<ScenePagePayload>

        @GET("v2/cep/enduserapi/selectSceneDetail")
        suspend fun getSceneDetail(
            @QueryMap query: Map<String, String>,
            @Query("sceneId") sceneId: String
        ): SceneApiResult<ScenePayload>

        @POST("v2/cep/enduserapi/sceneCreate")
        suspend fun createScene(@Body body: SceneRequestPayload): SceneApiResult<String>

        @POST("v2/cep/enduserapi/sceneEdit")
        suspend fun editScene(@Body body: SceneRequestPayload): SceneApiResult<JsonElement>

        @DELETE("v2/cep/enduserapi/sceneDelete")
        suspend fun deleteScene(
            @QueryMap query: Map<String, String>,
            @Query("sceneId") sceneId: String
        ): SceneApiResult<JsonElement>

        @POST("v2/cep/enduserapi/sceneExecute")
        suspend fun executeScene(
            @QueryMap query: Map<String, String>,
            @Query("sceneId") sceneId: String
        ): SceneApiResult<SceneExecutePayload>
    }

    /**
     * Gson serializes the field names as JSON keys, so renaming a field changes the wire format.
     */
    private data class SceneRequestPayload(
        val fid: String? = null,
        val isCommon: Boolean = false,
        val sceneInfo: SceneInfoPayload
    )

    private data class SceneInfoPayload(
        val icon: String? = null,
        val id: Long? = null,
        val metaDataList: List<SceneMetaPayload>? = null,
        val name: String? = null,
        val sceneId: String? = null,
        val uid: String? = null
    )

    private data class SceneMetaPayload(
        val actionList: List<SceneActionPayload>? = null,
        val deviceKey: String? = null,
        val deviceName: String? = null,
        val deviceType: Int? = null,
        val logoImage: String? = null,
        val productKey: String? = null
    )

    private data class SceneActionPayload(
        val actionId: Long? = null,
        val code: String? = null,
        val dataType: String? = null,
        val id: Int? = null,
        val name: String? = null,
        val subName: String? = null,
        val subType: String? = null,
        val type: String? = null,
        val unit: String? = null,
        val value: Any? = null
    )

    /**
     * Common response envelope. Success is judged only by code matching SUCCESS_CODE together with
     * non-null data.
     */
    private data class SceneApiResult<T>(
        val code: Int = 0,
        val data: T? = null,
        val msg: String? = null,
        val extMsg: String? = null
    )

    private data class ScenePagePayload(
        val list: List<ScenePayload>? = null
    )

    /**
     * Also used for each entry of the scene list and for the scene detail response.
     */
    private data class ScenePayload(
        val fid: String? = null,
        val isCommon: Boolean? = null,
        val sceneInfo: SceneInfoPayload = SceneInfoPayload()
    )

    private data class SceneExecutePayload(
        val executeResult: Boolean? = null
    )

    /**
     * Flat per-action form built by toSceneActionSeed, which toRequest then groups by product key
     * and device key.
     */
    private data class SceneActionSeed(
        val actionId: Long?,
        val productKey: String,
        val deviceKey: String,
        val deviceName: String,
        val logoImage: String?,
        val property: DevicePropertyMeta,
        val dataType: String,
        val propertyType: String,
        val value: Any
    )

    private companion object {
        const val SUCCESS_CODE = 200
        // Shared by every repository instance. A concurrent map lets calls from different threads
        // read and fill it together.
        val apiCache = ConcurrentHashMap<String, SceneApiService>()
    }
}
