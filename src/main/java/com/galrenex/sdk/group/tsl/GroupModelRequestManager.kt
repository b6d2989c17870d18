/*
 * Fetches a product's TSL property definitions and a group's business attribute values in two
 * parallel requests, then merges them into one property list for a callback. `request` starts both
 * requests. Each response stores its data in `resultList` or `valueList`, or records an error, and
 * then calls `handleCallback`. `handleCallback` reports the first recorded error once, through
 * `failAtomic`. Only when `requestAtomic` reaches 2, meaning both responses arrived with no error
 * recorded, does it combine the two lists and call `onResultCallback`. Instances are created
 * through `Builder`.
 */
package com.galrenex.sdk.group.tsl

import com.galrenex.app.device.bean.BusinessValue
import com.galrenex.app.device.bean.ModelBasic
import com.galrenex.app.device.bean.QuecProductTSLInfoModel
import com.galrenex.app.device.bean.QuecProductTSLPropertyModel
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.device.deviceservice.IDevService
import com.galrenex.app.device.utils.CacheTSLModel
import com.galrenex.app.device.utils.DataConvertUtils
import com.galrenex.app.device.utils.DeviceServiceFactory
import com.galrenex.app.device.utils.ObjectModelParse
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.group.service.QuecGroupService
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description： 获取tsl model
 * tsl & attributes
 */
class GroupModelRequestManager protected constructor(builder: Builder) {

    protected var productKey: String? = builder.productKey
    protected var deviceKey: String? = builder.deviceKey
    /**
     * `gdid` and `codeList` are sent to `groupAttributesById`, with null replaced by an empty
     * string.
     */
    protected var gdid: String? = builder.gdid
    private val callback: IDeviceTSLModelCallback? = builder.callback

    var codeList: String? = builder.codeList

    /**
     * Counts the responses that reach the success branch of `handleCallback`; the merged result is
     * built when this count becomes 2, one per request.
     */
    protected var requestAtomic = AtomicInteger(0)
    /**
     * Makes `onFail` fire at most once, because only the call that reads 0 from `getAndIncrement`
     * reports; a later failing or succeeding response after an error is swallowed.
     */
    protected var failAtomic = AtomicInteger(0)
    /**
     * Errors are kept in fields because every response checks both of them, so an earlier TSL
     * error keeps blocking success even when the attribute request succeeds later.
     */
    private var tlsCacheThrowable: Throwable? = null
    private var valueThrowable: Throwable? = null

    /**
     * Filled by the TSL response with parsed properties, while `valueList` is filled by the
     * attribute response; each list is filled before that response calls `handleCallback`.
     */
    private val resultList: MutableList<ModelBasic<*>> = ArrayList<ModelBasic<*>>()
    private val valueList: MutableList<BusinessValue> = ArrayList<BusinessValue>()

    /**
     * Both requests start together, and their finishing order does not matter because
     * `handleCallback` waits for the second response.
     */
    fun request() {
        productTslWithCache()
        businessAttributesWithCache()
    }

    /**
     * 获取分组业务属性
     */
    private fun businessAttributesWithCache() {
        // A successful reply with null `customizeTslInfo` still counts as a success but adds no
        // values.
        QuecGroupService.groupAttributesById(gdid ?: "", codeList ?: "") {
            // 通知回调ui界面
            if (it.isSuccess) {
                QLog.i(TAG, "queryBusinessAttributesWithCache onSuccess")
                // 构造数据
                val quecProductTSLInfoModel = it.data as QuecProductTSLInfoModel
                val customizeTslInfo = quecProductTSLInfoModel.customizeTslInfo
                if (customizeTslInfo != null) {
                    valueList.addAll(customizeTslInfo)
                }
            } else {
                valueThrowable = QuecError(it.code, it.msg, it.subCode)
            }
            handleCallback()
        }
    }

    private fun productTslWithCache() {
        val quecDevService = DeviceServiceFactory.getInstance()
            .getService(IDevService::class.java)

        quecDevService.queryProductTSLWithCache(
            QuecBaseApp.getInstance(),
            productKey,
            object : IHttpCallBack {
                override fun onSuccess(data: String) {

                    try {
                        val result = JSONObject(data)
                        val code = result.optInt("code")
                        // A reply whose code isn't 200, or whose data is empty, leaves
                        // `resultList` untouched but is still treated as a success rather than an
                        // error.
                        if (code == 200) {
                            val resultObj = result.optJSONObject("data")
                            if (resultObj != null && resultObj.length() > 0) {
                                CacheTSLModel.saveModelsToMap(productKey)
                                val properties = resultObj.optJSONArray("properties")
                                val aKeyModels = ObjectModelParse.buildModelListContent(properties)
                                if (aKeyModels != null && !aKeyModels.isEmpty()) {
                                    resultList.addAll(aKeyModels)
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        QLog.i("DeviceServiceImp----getProductTslcache", e.toString())
                        // A parse exception becomes a TSL error, so the caller gets `onFail`
                        // instead of a partial list.
                        tlsCacheThrowable = Throwable("")
                    }
                    handleCallback()
                }

                override fun onFail(throwable: Throwable) {
                    tlsCacheThrowable = throwable
                    handleCallback()
                }
            })
    }

    private fun handleCallback() {
        // Errors are checked before the success count, so no response after an error can push
        // `requestAtomic` to 2. Example: the TSL request fails first, so `onFail` runs and
        // `failAtomic` becomes 1. When the attribute request then succeeds, `tlsCacheThrowable` is
        // still set, `getAndIncrement` returns 1, and nothing more is reported.
        if (tlsCacheThrowable != null) {
            if (failAtomic.getAndIncrement() == 0) {
                callback!!.onFail(tlsCacheThrowable)
            }
        } else if (valueThrowable != null) {
            if (failAtomic.getAndIncrement() == 0) {
                callback!!.onFail(valueThrowable)
            }
        } else if (requestAtomic.incrementAndGet() == 2) {
            var quecProductTSLPropertyModels: MutableList<QuecProductTSLPropertyModel<*>> =
                ArrayList<QuecProductTSLPropertyModel<*>>()
            // If combining throws, the exception is only logged and an empty list is delivered
            // instead of `onFail`.
            try {
                quecProductTSLPropertyModels =
                    DataConvertUtils.combineListToModelBridgeBasic(resultList, valueList)
            } catch (e: java.lang.Exception) {
                QLog.i("DeviceServiceImp----getProductTslcache", e.toString())
            }
            val arrayList: MutableList<QuecProductTSLPropertyModel<*>> =
                ArrayList<QuecProductTSLPropertyModel<*>>()
            for (tslProperty in quecProductTSLPropertyModels) {
                arrayList.add(tslProperty)
            }
            callback!!.onResultCallback(arrayList)
        }
    }

    /**
     * Each setter returns the Builder for chaining, and the constructor copies the Builder's
     * fields when `build` is called.
     */
    class Builder {
        var productKey: String? = null
        var deviceKey: String? = null

        var callback: IDeviceTSLModelCallback? = null
        var gdid: String? = null

        var codeList: String? = null

        fun setProductKey(pk: String?): Builder {
            productKey = pk
            return this
        }

        fun setDeviceKey(deviceKey: String?): Builder {
            this.deviceKey = deviceKey
            return this
        }

        fun setCodeList(codeList: String?): Builder {
            this.codeList = codeList
            return this
        }

        fun setCallback(callback: IDeviceTSLModelCallback?): Builder {
            this.callback = callback
            return this
        }

        fun setGdid(gdid: String): Builder {
            this.gdid = gdid
            return this
        }

        fun build(): GroupModelRequestManager {
            return GroupModelRequestManager(this)
        }
    }

    companion object {
        private const val TAG = "deviceModelRequest"
    }
}
