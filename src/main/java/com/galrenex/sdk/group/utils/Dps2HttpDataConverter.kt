/*
 * Turns data-point models into a list of single-entry maps keyed by code. Each value is converted
 * to a type chosen by its `dataType`. Object and list types recurse through `getValue` and
 * `convertDpToMap` on nested data points.
 */
package com.galrenex.sdk.group.utils

import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import java.math.BigDecimal

class Dps2HttpDataConverter {
   fun convert(list: List<QuecIotDataPointsModel.DataModel>):List<Map<String, Any>> {
        return convertDpToMap(list)
    }

    /**
     * Points with a null or empty code, or a value that converts to null, are skipped. Example:
     * code "temp" with `dataType` "3" and value "21.5" gives `[{"temp": BigDecimal 21.5}]`.
     */
    private fun convertDpToMap(items: List<QuecIotDataPointsModel.DataModel>): List<Map<String, Any>> {
        val list = mutableListOf<Map<String, Any>>()
        items.forEach {
            val code = it.code
            if (!code.isNullOrEmpty()) {
                val result = getValue(it)
                if (result != null) list.add(mutableMapOf(it.code to result))
            }
        }
        return list
    }

    private fun getValue(item: QuecIotDataPointsModel.DataModel): Any? {
        val value = item.value
        val dataType = item.dataType
        // An unlisted `dataType` falls through to the final null, which drops the point.
        when (dataType) {
            "1"/*str*/, "6"/*text*/ -> {
                return value as? String
            }
            "2"/*int*/, "5"/*bool*/ -> {
                // Int and bool both parse to Int, so a bool sent as "1" becomes 1, while "true"
                // yields null and drops the point.
                return (value as? String)?.toIntOrNull()
            }
            "3"/*float*/,"4"/*double*/ -> {
                return if (value is String) {
                    // BigDecimal keeps the decimal text exact. A non-numeric string gives null
                    // and drops the point.
                    value.toBigDecimalOrNull()
                } else null
            }
            "7"/*ts*/ -> {
                return if (value is String) {
                    value.toLongOrNull()
                } else null
            }
            "8"/*obj*/ -> {
                // The value is a list of nested data points, and the result is their list of
                // single-entry maps.
                return if (value is ArrayList<*>) {
                    val map = convertDpToMap(value as MutableList<QuecIotDataPointsModel.DataModel>)
                    map
                } else null
            }
            "9"/*list*/ -> {
                // Each element is converted by `getValue` and wrapped in a map keyed "0". Example:
                // int elements "1" and "2" give `[{"0": 1}, {"0": 2}]`, and null conversions are
                // left out.
                return if (value is ArrayList<*>) {
                    val array : MutableList<Any> = mutableListOf()
                    val items = item.value as MutableList<QuecIotDataPointsModel.DataModel>
                    items.forEach {
                        val obj = getValue(it)
                        if (obj!=null) array.add(mutableMapOf("0" to obj))
                    }
                    array
                } else null
            }
        }
        return null
    }
}
