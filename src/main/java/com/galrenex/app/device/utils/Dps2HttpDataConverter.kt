package com.galrenex.app.device.utils

import com.galrenex.app.device.bean.ModelBasic
import com.galrenex.app.device.bean.TSLEvent
import com.galrenex.app.device.bean.TSLService
import com.galrenex.app.device.callback.IDeviceTSLCallBack
import com.galrenex.app.device.deviceservice.IDevService
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import java.math.BigDecimal

class Dps2HttpDataConverter {

    private var iDevService: IDevService =
        DeviceServiceFactory.getInstance().getService(IDevService::class.java)

    private var modelBasicList: List<ModelBasic<Any>> = arrayListOf()


    fun convert(
        list: List<QuecIotDataPointsModel.DataModel>,
        pk: String
    ): List<Map<String, Any>> {

        // The TSL list is filled inside the callback, so it holds this product's models only if
        // the cache answers synchronously; otherwise the previous list, or an empty one, is used.
        getProductTSLFromLocalCache(pk)

        val modelBasicMap = mutableMapOf<Int, ModelBasic<Any>>()
        // If two models share an id, the later one in the list wins.
        modelBasicList.forEach {
            modelBasicMap[it.id] = it
        }

        return convertDpToMap(list, modelBasicMap)
    }


    /**
     * Converts a list of data models to a list of single-entry maps.
     *
     * @param dps A list of DataModel objects representing the data points to be converted.
     * @param modelBasicMap A map containing basic models for reference.
     * @return A list of maps, each mapping a data code to the corresponding converted value.
     */
    private fun convertDpToMap(
        dps: List<QuecIotDataPointsModel.DataModel>,
        modelBasicMap: Map<Int, ModelBasic<Any>>
    ): List<Map<String, Any>> {
        val resultMap = mutableListOf<Map<String, Any>>()

        dps.forEach {
            // Use the data point's own code, falling back to the code from the TSL model
            val dpCode = it.code?.takeIf { code -> code.isNotEmpty() } ?: modelBasicMap[it.id]?.code

            if (!dpCode.isNullOrEmpty()) {
                // Convert value
                getValue(it, modelBasicMap)?.let { value -> resultMap.add(mutableMapOf(dpCode to value)) }

            }
        }
        return resultMap
    }


    /**
     * Retrieve the value from a data model based on its data type.
     *
     * @param it The data model.
     * @param modelBasicMap A map containing basic models for reference.
     * @return The value of the data model based on its data type, or null if the data type is not supported.
     */
    private fun getValue(
        it: QuecIotDataPointsModel.DataModel,
        modelBasicMap: Map<Int, ModelBasic<Any>>
    ): Any? {
        var result: Any? = null
        val dp = it.value

        // Unknown data types give null, so the point is left out of the result.
        when (it.dataType) {
            "1" -> {
                result = if (dp is String) dp else null
            }

            "2", "5" -> {
                result = if (dp is String) dp.toIntOrNull() else null
            }

            "3", "4" -> {
                // A string that is not a valid number gives null, as in the integer branches.
                result = if (dp is String) dp.toBigDecimalOrNull() else null
            }

            "6" -> {
                result = if (dp is String) dp else null
            }

            "7" -> {
                result = if (dp is String) dp.toLongOrNull() else null
            }

            "8" -> {
                // Handle the case where data type is 8
                if (dp is ArrayList<*>) {
                    // The elements are cast unchecked and are only checked when each one is used,
                    // so a list holding other types fails inside the recursion.
                    result = convertDpToMap(
                        dp as MutableList<QuecIotDataPointsModel.DataModel>,
                        modelBasicMap
                    )
                }
            }

            "9" -> {
                // Each element becomes its own single-entry map under key "0"; for example, values
                // 3 and 5 give [{"0":3},{"0":5}].
                if (dp is ArrayList<*>) {
                    val dpMap = mutableListOf<Map<String, Any>>()
                    (dp as MutableList<QuecIotDataPointsModel.DataModel>).forEach { dm ->
                        val value = getValue(dm, modelBasicMap)
                        value?.let { nonNullValue ->
                            dpMap.add(mutableMapOf("0" to nonNullValue))
                        }
                    }
                    result = dpMap
                }
            }
        }
        return result
    }


    private fun getProductTSLFromLocalCache(pk:String) {
        iDevService.getProductTSLFromLocalCache(pk,object : IDeviceTSLCallBack {
            override fun onSuccess(
                modelBasicList: List<ModelBasic<Any>>,
                tslEventList: List<TSLEvent>,
                tslServiceList: List<TSLService>
            ) {
                this@Dps2HttpDataConverter.modelBasicList = modelBasicList
                QLog.i("Dps2HttpDataConverter", QuecGsonUtil.gsonString(modelBasicList))
            }

            override fun onFail(throwable: Throwable) {
                QLog.e("Dps2HttpDataConverter", throwable)
            }

        })
    }

}
