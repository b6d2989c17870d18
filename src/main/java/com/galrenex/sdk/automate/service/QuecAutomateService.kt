/*
 * Wraps the automation HTTP endpoints in callback-style calls for the automation SDK. Each public
 * method launches a coroutine on GlobalScope, calls one IAutomationApi endpoint, sets the result's
 * isSuccess flag from successCode(), and passes the result to the caller's callback. Any exception
 * thrown inside the try block is wrapped in QuecResult(e) instead. Most requests carry the current
 * family id through fidMap, which is rebuilt on every read. The TSL lookup is the one path that
 * parses raw JSON itself, so that a caller-supplied convertor can build the element type.
 */
package com.galrenex.sdk.automate.service

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.basic.common.utils.QuecFamilyUtil
import com.galrenex.basic.common.utils.QuecTimeZoneUtil
import com.galrenex.sdk.automate.api.convertor.PropertyConvertor
import com.galrenex.sdk.automate.api.model.QuecAutoListModel
import com.galrenex.sdk.automate.api.model.QuecAutoLogDataModel
import com.galrenex.sdk.automate.api.model.QuecAutomationActionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationModel
import com.galrenex.sdk.automate.api.model.QuecPublishedAutoProductTSLModel
import com.galrenex.sdk.automate.api.model.QuecTestAutomationResultModel
import com.galrenex.sdk.automate.api.model.TestRequestModel
import com.galrenex.sdk.automate.http.HttpApi
import com.galrenex.sdk.automate.http.IAutomationApi
import com.galrenex.sdk.automate.http.SaveAutoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Singleton, so every caller shares the one lazily created api proxy; HttpApi.get runs only on the
 * first request.
 */
object QuecAutomateService : IQuecAutomateService {

    /**
     * HTTP引用
     * */
    private val api: IAutomationApi by lazy { HttpApi.get(IAutomationApi::class.java) }

    override fun addAutomation(automationModel: QuecAutomationModel, callBack: QuecCallback<Long>) {
        // launch with no dispatcher on GlobalScope runs on Dispatchers.Default, so callbacks
        // arrive on a background thread, not the main thread.
        scope.launch {
            try {
                val model = SaveAutoModel(
                    automationModel.fid,
                    null,
                    automationModel.conditionType,
                    automationModel.icon,
                    automationModel.name,
                    automationModel.nameType,
                    automationModel.precondition,
                    automationModel.conditions,
                    automationModel.actions
                )

                val result = api.saveAutomation(model)
                // Callers read isSuccess, so it is overwritten from successCode() before delivery
                // rather than trusted from the response body.
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun editAutomation(
        automationModel: QuecAutomationModel,
        callBack: QuecSimpleCallBack
    ) {
        scope.launch {
            try {
                val timeZone = QuecTimeZoneUtil.getCurrentTimeZone()
                // Both the precondition and every condition timer get the device's current time
                // zone before the edit is sent, so the model passed in is mutated in place.
                automationModel.precondition?.timeZone = timeZone
                automationModel.conditions.forEach {
                    // Conditions without a timer are skipped; return@forEach only ends this lambda
                    // call, not the loop.
                    val timer = it.timer ?: return@forEach
                    timer.timeZone = timeZone
                }
                val result = api.editAutomation(automationModel)
                result.isSuccess = result.successCode()
                callBack.onResult(result.toSimpleResult())
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun getAutomationList(
        pageNumber: Int,
        pageSize: Int,
        callBack: QuecCallback<QuecAutoListModel>
    ) {
        scope.launch {
            try {
                // Page number and size go to the server unchecked; no range is enforced here.
                val result = api.getAutomationList(fidMap, pageNumber, pageSize)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun updateAutomationSwitchStatus(
        automationId: Long,
        open: Boolean,
        callBack: QuecCallback<Any>
    ) {
        scope.launch {
            try {
                val result = api.switchAutomationStatus(fidMap, automationId, open)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun deleteAutomation(automationId: Long, callBack: QuecCallback<Any>) {
        scope.launch {
            try {
                val result = api.deleteAutomation(fidMap, automationId)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun getAutomationInfo(
        automationId: Long,
        callBack: QuecCallback<QuecAutomationModel>
    ) {
        scope.launch {
            try {
                val result = api.getAutomationDetails(fidMap, automationId)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun testAutomationInfo(
        actions: List<QuecAutomationActionModel>,
        timeout: Long,
        callBack: QuecCallback<Long>
    ) {
        scope.launch {
            try {
                // The family id is read directly here instead of through fidMap, so it is not
                // filtered for null or empty values.
                val model = TestRequestModel(QuecFamilyUtil.getFamilyId(), actions, timeout)
                val result = api.testAutomation(model)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun getAutomationLogDetail(
        logId: Long,
        callBack: QuecCallback<QuecAutoLogDataModel>
    ) {
        scope.launch {
            try {
                // fidMap builds a new map on each read, so adding logId here cannot leak into
                // other requests.
                val queryMap = fidMap
                // A logId of 0 means none was given and the key is left out. For example, 42 sends
                // {fid, logId="42"}, while 0 sends only fid.
                if (logId != 0L) queryMap["logId"] = logId.toString()

                val result = api.getAutomationLogDetail(queryMap)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun getAutomationLogList(
        lastLogId: Long,
        limit: Int,
        callBack: QuecCallback<List<QuecAutoLogDataModel>>
    ) {
        scope.launch {
            val queryMap = fidMap
            // lastLogId 0 is treated as no cursor, so only fid is sent.
            if (lastLogId != 0L) queryMap["lastLogId"] = lastLogId.toString()
            try {
                val result = api.getAutomationLogList(queryMap)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun <T> getAutomationTSLWithProductKey(
        productKey: String,
        type: Int,
        convertor: PropertyConvertor<T>,
        callBack: QuecCallback<QuecPublishedAutoProductTSLModel<T>>
    ) {
        scope.launch {
            try {
                // The raw body is read as text because the data's element type depends on the
                // convertor and can't be decoded generically.
                val body = api.getPublishedDeviceProperty(productKey, type).string()
                val jsonObject = JSONObject(body)
                // optInt yields 0 when "code" is missing, which falls into the failure branch
                // below.
                val code = jsonObject.optInt("code")
                val msg = jsonObject.optString("msg")
                if (code == 200) {
                    // getJSONObject throws if "data" is absent or not an object; that exception
                    // reaches the catch and becomes QuecResult(e).
                    val dObject = jsonObject.getJSONObject("data")
                    // type 2 selects the "actions" array; every other type value, including 0 or
                    // 1, selects "conditions".
                    val key = if (type == 2) "actions" else "conditions"
                    // The array is converted only if the key exists, its text is not blank, and
                    // the value is not the literal "null". JSON null satisfies has() but reads as
                    // "null", so this check keeps getJSONArray from throwing on it.
                    val model = if (dObject.has(key) && dObject.getString(key).isNullOrBlank().not() && dObject.getString(key) != "null") {
                        val jsonArray = dObject.getJSONArray(key)
                        val convert = convertor.convert(jsonArray)
                        // Only the third constructor slot holds the converted list; the first two
                        // are left null.
                        QuecPublishedAutoProductTSLModel(null, null, convert)
                    } else {
                        // A missing or null array still counts as success, with all three lists
                        // empty.
                        QuecPublishedAutoProductTSLModel(emptyList(), emptyList(), emptyList())
                    }
                    callBack.onResult(QuecResult(true, model, code))
                } else {
                    // Non-200 codes are reported with the server's code and msg, and no data.
                    callBack.onResult(QuecResult(false, null, code, msg))
                }
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun clearAutomationLogs(callBack: QuecCallback<Any>) {
        scope.launch {
            try {
                val result = api.clearAutomationLogs(fidMap)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    override fun getTestAutomationResult(
        testResultId: Long,
        callBack: QuecCallback<QuecTestAutomationResultModel>
    ) {
        scope.launch {
            try {
                // Only the test result id is sent; no family id map is added.
                val result = api.getTestAutomation(testResultId)
                result.isSuccess = result.successCode()
                callBack.onResult(result)
            } catch (e: Exception) {
                callBack.onResult(QuecResult(e))
            }
        }
    }

    /**
     * 获取数据协程作用域
     * */
    private val scope: CoroutineScope
        get() = GlobalScope

    /**
     * 设置家庭id
     * */
    private val fidMap: HashMap<String, String>
        get() {
            // This is a computed property, so each access returns a fresh HashMap that callers may
            // mutate freely.
            val hashMap = hashMapOf<String, String>()
            val fid = QuecFamilyUtil.getFamilyId()
            // fid is added only when the family id is non-null and non-empty. Otherwise the map is
            // empty and requests go out without a family scope.
            if (!fid.isNullOrEmpty()) {
                hashMap["fid"] = fid
            }

            return hashMap
        }
}
