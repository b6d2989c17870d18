package com.galrenex.basic.common.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.queclog.QLog
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

object QuecGsonUtil {
    private const val TAG = "QuecGsonUtil"
    private const val KEY_DEFAULT = "defaultGson"
    private const val KEY_DELEGATE = "delegateGson"
    private const val KEY_LOG_UTILS = "logUtilsGson"

    /**
     * Concurrent map so instances can be registered and read from different threads.
     */
    private val GSONS: MutableMap<String, Gson> = ConcurrentHashMap()

    private fun GsonUtils() {
        throw UnsupportedOperationException("u can't instantiate me...")
    }

    /**
     * Set the delegate [Gson], which takes precedence over the default one
     *
     * @param delegate Gson
     */
    fun setGsonDelegate(delegate: Gson?) {
        if (delegate == null) {
            return
        }
        // Once set, the delegate replaces the default in getGson, and a null argument never clears
        // it.
        GSONS[KEY_DELEGATE] = delegate
    }

    /**
     * Set the gson[Gson]
     *
     * @param key
     * @param gson Gson
     */
    fun setGson(key: String, gson: Gson?) {
        // Empty keys and null instances are ignored rather than stored.
        if (TextUtils.isEmpty(key) || gson == null) {
            return
        }
        GSONS[key] = gson
    }

    /**
     * Get the global [Gson]: the delegate if set, otherwise a lazily created default one.
     *
     * @return [Gson]
     */
    fun getGson(): Gson {
        // getOrPut on a ConcurrentHashMap may run createGson more than once under contention, but
        // only one instance is stored.
        return GSONS[KEY_DELEGATE]
            ?: GSONS.getOrPut(KEY_DEFAULT) { createGson() }
    }

    /**
     * Get the global [Gson] set as key
     * getGson(KEY_LOG_UTILS) will get the encapsulated [Gson].
     *
     * @param key
     * @return [Gson]
     */
    fun getGson(key: String): Gson? {
        return GSONS[key]
    }

    /**
     * Convert object to JSON string
     *
     * @param src Bean class
     * @return json string
     */
    fun gsonString(src: Any?): String {
        val gson = getGson()
        return gson.toJson(src)
    }

    /**
     * Convert Json string to Bean class
     *
     * @param src   Json string
     * @param clazz Bean class
     * @param <T>   Generic
     * @return T
     */
    fun <T> gsonToBean(src: String?, clazz: Class<T>): T {
        val gson = getGson()
        return gson.fromJson(src, clazz)
    }

    /**
     * Convert json string to Map
     *
     * @param gsonString
     * @param keyType
     * @param valueType
     * @param <T>
     * @return Map<String, T>
     */
    fun <T> gsonToMaps(gsonString: String?, keyType: Type, valueType: Type): Map<String, T> {
        return getGson().fromJson(gsonString, getMapType(keyType, valueType))
    }

    /**
     * Parse the type of Map generation
     *
     * @param keyType
     * @param valueType
     * @return Type, with the actual type parameter group
     */
    fun getMapType(keyType: Type, valueType: Type): Type {
        return TypeToken.getParameterized(MutableMap::class.java, keyType, valueType).type
    }

    /**
     * Convert json string to list
     *
     * @param gsonString
     * @param <T>
     * @return [List]
     */
    fun <T> gsonTolist(gsonString: String?, clazz: Class<T>): List<T> {
        val result: MutableList<T> = ArrayList()
        // Null or blank input gives an empty list rather than an exception.
        if (gsonString == null || gsonString.isBlank()) {
            return result
        }
        // Throws IllegalStateException when the JSON is not an array.
        val asJsonArray = JsonParser.parseString(gsonString).asJsonArray ?: return result
        asJsonArray.forEach {
            // Each element is converted separately with clazz, because a generic List<T> type
            // would be erased at runtime.
            result.add(getGson().fromJson(it, clazz))
        }
        return result
    }

    fun <T> getResult(json: String?, type: Class<T>): QuecResult<T> {
        if (TextUtils.isEmpty(json)) {
            return QuecResult(Exception("json empty!"))
        }
        // Builds QuecResult<T> so Gson can fill the generic data field.
        val associatedType = getType(QuecResult::class.java, type)
        val result: QuecResult<T> = try {
            fromJson(getGson(), json, associatedType)
        } catch (e: Exception) {
            QLog.e(TAG, e.message)
            QuecResult(Exception("gson parse error"))
        }
        // success is recomputed from the parsed code, and also runs on the parse error fallback.
        result.setSuccess(result.successCode())
        return result
    }

    fun <T> getPageResult(json: String?, type: Class<T>): QuecResult<QuecPageResponse<T>> {
        if (TextUtils.isEmpty(json)) {
            return QuecResult(Exception("json empty!"))
        }
        val parameterized = getType(QuecPageResponse::class.java, type)
        // Nests the types to give QuecResult<QuecPageResponse<T>>.
        val parameterType = getType(QuecResult::class.java, parameterized)
        val result: QuecResult<QuecPageResponse<T>> = try {
            fromJson(getGson(), json, parameterType)
        } catch (e: Exception) {
            QLog.e(TAG, e.message)
            QuecResult(Exception("gson parse error"))
        }
        result.setSuccess(result.successCode())
        return result
    }

    /**
     * Converting json strings to arrays
     *
     * @param gsonString
     * @param <T>
     * @return [Array]
     */
    inline fun <reified T> gsonToArray(gsonString: String?, clazz: Class<T>): Array<T> {
        return gsonTolist(gsonString, clazz).toTypedArray()
    }

    /**
     * Convert json to the target object
     * @param gson Gson instance
     * @param json Json string
     * @param type Specific type
     * @param <T>  Generic
     * @return T
     */
    fun <T> fromJson(gson: Gson, json: String?, type: Type): T {
        return gson.fromJson(json, type)
    }

    /**
     * get ParameterizedType
     *
     * @param rawType
     * @param typeArguments
     * @return [Type]
     */
    fun getType(rawType: Type, vararg typeArguments: Type): Type {
        return TypeToken.getParameterized(rawType, *typeArguments).type
    }

    private fun createGson(): Gson {
        return GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .create()
    }

}
