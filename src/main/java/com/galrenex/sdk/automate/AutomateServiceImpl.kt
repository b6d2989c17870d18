/*
 * Implements the automation service by turning each call into a coroutine launched on GlobalScope,
 * which awaits one IAutomationApi request and reports the outcome through the caller's CallBack.
 * Most methods follow the same path: they build a body or a query map with getFidMap, call the
 * api, and pass result.data to success when successCode() holds. Otherwise they pass the server's
 * code and msg to failure. Any exception becomes failure(-1, null, e). The only shared state is
 * the lazily created api, so calls are independent and their callbacks may arrive in any order.
 * Because no dispatcher is given, callbacks run on a Dispatchers.Default thread, not the main
 * thread.
 */
package com.galrenex.sdk.automate

import android.content.Context

import com.galrenex.basic.common.utils.QuecTimeZoneUtil
import com.galrenex.sdk.automate.api.IAutomateService
import com.galrenex.sdk.automate.api.callbacks.CallBack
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

@Deprecated("已废弃")
class AutomateServiceImpl : IAutomateService {
    /**
     * Created on first use through HttpApi.get. The default lazy mode is synchronized, so
     * concurrent first calls from different coroutines still share one instance.
     */
    private val api by lazy {
        return@lazy HttpApi.get(IAutomationApi::class.java)
    }

    /**
     * A getter that returns GlobalScope each time, so launched jobs belong to no lifecycle and
     * nothing in this class cancels them. A callback can therefore fire after its caller has gone
     * away.
     */
    private val scope: CoroutineScope
        get() = GlobalScope

    override fun addAutomationWithAutomationModel(
        automationModel: QuecAutomationModel,
        callBack: CallBack<Long>
    ) {
        scope.launch {
            try {
                // Copies the model's fields into the save body in the order SaveAutoModel's
                // constructor takes them, passing null in the second slot.
                val result = api.saveAutomation(
                    SaveAutoModel(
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
                )
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                // Code -1 with a null message marks a local failure, such as a thrown network or
                // parsing error, as distinct from a code returned by the server.
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun editAutomationWithAutomationModel(
        automationModel: QuecAutomationModel,
        callBack: CallBack<Any>
    ) {
        scope.launch {
            try {
                //时区处理
                val currentTimeZone = QuecTimeZoneUtil.getCurrentTimeZone()
                // Overwrites the precondition's timeZone with the device's current zone, and skips
                // this when there is no precondition.
                automationModel.precondition?.apply {
                    timeZone = currentTimeZone
                }
                // Stamps the same zone on every condition that has a timer and leaves conditions
                // without one alone. This mutates the caller's model, so it still carries the
                // device zone after the call.
                automationModel.conditions.forEach {
                    it.timer?.apply {
                        timeZone = currentTimeZone
                    }
                }
                val result = api.editAutomation(automationModel)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun getAutomationList(
        fid: String?,
        pageNumber: Int,
        pageSize: Int,
        callBack: CallBack<QuecAutoListModel>
    ) {
        scope.launch {
            try {
                // pageNumber and pageSize go to the api unchanged, and fid is added only when
                // getFidMap accepts it.
                val result = api.getAutomationList(getFidMap(fid), pageNumber, pageSize)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    /**
     * Builds a fresh map on every call, so requests never share query state.
     */
    private fun getFidMap(fid: String?): HashMap<String, String> {
        val map = HashMap<String, String>()
        // A null fid and an empty fid both give an empty map, so no fid parameter is sent. For
        // example, "abc" gives {fid=abc}.
        if (!fid.isNullOrEmpty())
            map["fid"] = fid
        return map
    }

    override fun updateAutomationSwitchStatusList(
        fid: String?,
        automationId: Long,
        open: Boolean,
        callBack: CallBack<Any>
    ) {
        scope.launch {
            try {
                // The open flag is sent as given, and the automation is chosen only by
                // automationId plus the optional fid.
                val result = api.switchAutomationStatus(getFidMap(fid), automationId, open)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun deleteAutomation(fid: String?, automationId: Long, callBack: CallBack<Any>) {
        scope.launch {
            try {
                val result = api.deleteAutomation(getFidMap(fid), automationId)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun getAutomationInfo(
        fid: String?,
        automationId: Long,
        callBack: CallBack<QuecAutomationModel>
    ) {
        scope.launch {
            try {
                val result = api.getAutomationDetails(getFidMap(fid), automationId)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun testAutomationInfoWithAutomationModel(
        fid: String?,
        actions: List<QuecAutomationActionModel>,
        timeout: Long,
        callBack: CallBack<Long>
    ) {
        scope.launch {
            try {
                // actions and timeout are wrapped unchanged in TestRequestModel. The Long that
                // comes back can later be passed to getTestAutomation as its testResultId.
                val result = api.testAutomation(TestRequestModel(fid, actions, timeout))
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun getAutomationLogDetail(
        fid: String?,
        logId: Long,
        callBack: CallBack<QuecAutoLogDataModel>
    ) {
        scope.launch {
            try {
                val map: HashMap<String, String> = HashMap()
                if (!fid.isNullOrEmpty()) {
                    map["fid"] = fid
                }
                // A logId of 0 counts as absent and leaves the key out. Any other value is sent as
                // decimal text, so 42 becomes "42".
                if (logId != 0L) {
                    map["logId"] = logId.toString()
                }
                val result = api.getAutomationLogDetail(map)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun getAutomationLogList(
        fid: String?,
        lastLogId: Long,
        limit: Int,
        callBack: CallBack<List<QuecAutoLogDataModel>?>
    ) {
        scope.launch {
            // Here the map is built before the try, so only the api call and the callbacks are
            // covered by the exception handler.
            val map: HashMap<String, String> = HashMap()
            if (!fid.isNullOrEmpty()) {
                map["fid"] = fid
            }
            // A lastLogId of 0 sends no lastLogId key, while 57 sends "57".
            if (lastLogId != 0L) {
                map["lastLogId"] = lastLogId.toString()
            }
            try {
                val result = api.getAutomationLogList(map)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }
    }

    override fun <T> getAutomationTSLWithProductKey(
        productKey: String,
        type: Int,
        convertor: PropertyConvertor<T>,
        callBack: CallBack<QuecPublishedAutoProductTSLModel<T>>
    ) {
        scope.launch {
            try {
                // The body is read as raw text and parsed with org.json, so the caller's convertor
                // can turn the list into its own type T.
                val result = api.getPublishedDeviceProperty(productKey, type)
                val response = result.string()
                val jsonObject = JSONObject(response)
                // optInt gives 0 when "code" is missing, so a body without a code falls into
                // failure. Only exactly 200 counts as success here, and successCode() is not used.
                val code = jsonObject.optInt("code")
                val msg = jsonObject.optString("msg")
                if (code == 200) {
                    val resultJSONObject = jsonObject.getJSONObject("data")
                    // A type of 2 reads the "actions" array, and any other value reads
                    // "conditions". For example, type 1 reads "conditions".
                    val key = if (type == 2) "actions" else "conditions"
                    val data: QuecPublishedAutoProductTSLModel<T>
                    if (resultJSONObject.has(key)) {
                        val valueStr = resultJSONObject.getString(key)
                        // getString turns a JSON null into the text "null", so a blank value and a
                        // JSON null both give the empty model.
                        if (valueStr.isNullOrBlank() || resultJSONObject.getString(key) == "null") {
                            data = QuecPublishedAutoProductTSLModel(
                                emptyList(),
                                emptyList(),
                                emptyList<T>()
                            );
                        } else {
                            // getJSONArray throws a JSONException when the value is not an array,
                            // and the catch reports that as failure(-1).
                            val listJson = resultJSONObject.getJSONArray(key)
                            val values = convertor.convert(listJson)
                            // The first two fields are null on this path but empty lists on the
                            // two empty paths, so readers of the model must handle both forms.
                            data = QuecPublishedAutoProductTSLModel(null, null, values)
                        }
                    } else {
                        // A missing key is treated the same as a null or blank value.
                        data = QuecPublishedAutoProductTSLModel(
                            emptyList(),
                            emptyList(),
                            emptyList<T>()
                        );
                    }
                    callBack.success(data)
                } else {
                    // Passes on the parsed code and msg. optString gives an empty string when
                    // "msg" is missing.
                    callBack.failure(code, msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }

    }


    /**
     * 清除全部日志记录
     *
     * @param fid：     表示家庭 ID
     * @param callBack：回调
     */
    override fun clearAutomationLogs(fid: String?, callBack: CallBack<Any>) {
        scope.launch {
            try {
                // Only fid goes into the map, so without one the request carries no parameters.
                val map: HashMap<String, String> = HashMap()
                if (!fid.isNullOrEmpty()) {
                    map["fid"] = fid
                }
                val result = api.clearAutomationLogs(map)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }

        }

    }

    /**
     * 获取测试日志详情
     */
    override fun getTestAutomation(
        testResultId: Long,
        callBack: CallBack<QuecTestAutomationResultModel>
    ) {
        scope.launch {
            try {
                // Looks the result up by testResultId alone, with no fid map.
                val result = api.getTestAutomation(testResultId)
                if (result.successCode()) {
                    callBack.success(result.data)
                } else {
                    callBack.failure(result.code, result.msg, null)
                }
            } catch (e: Exception) {
                callBack.failure(-1, null, e)
            }
        }
    }

    fun init(context: Context) {
    }
}
