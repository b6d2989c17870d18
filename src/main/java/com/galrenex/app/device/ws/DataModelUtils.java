/*
 * Turns device data-point messages into typed DataModel lists using the product's cached thing
 * model, and corrects existing DataModel lists against that model. transform routes by channel.
 * For WebSocket reports it looks up the model list for the message's pk in
 * ProductObjectModelCache. It converts TTLV payloads to KV form first, then walks the "kv" JSON
 * object with transModelData, which recurses into structs and arrays of structs. Wifi and BLE
 * messages go straight to TTLV_TypeDataToDPS. coverModelData matches DataModels to the model by
 * id, sets their codes, can clamp or normalise values via checkNumberLimit, and edits the passed
 * objects in place.
 */
package com.galrenex.app.device.ws;

import android.text.TextUtils;

import com.galrenex.app.device.bean.ArraySpecs;
import com.galrenex.app.device.bean.ArrayStructSpecs;
import com.galrenex.app.device.bean.BooleanSpecs;
import com.galrenex.app.device.bean.EnumSpecs;
import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.NumSpecs;
import com.galrenex.app.device.utils.NumberConvertUtil;
import com.galrenex.app.device.utils.NumberRangeUtil;
import com.galrenex.app.device.utils.ProductObjectModelCache;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物模型数据转换
 *
 */
public class DataModelUtils {
    private static final String TAG = "DataModelUtils";

    /**
     *
     * 数据转换，根据不同连接类型转换数据
     *
     * @param dataPointsModel
     *
     * @return QuecIotDataPointsModel
     */
    public static QuecIotDataPointsModel transform(QuecIotDataPointsModel dataPointsModel) {
        // Only these five actions get model-based conversion on the WebSocket channel; any other
        // WebSocket action skips both branches and is returned unchanged at the end.
        boolean isTSLService = dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionTSL_REPORT
                            || dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionLOCATION_INFO_KV
                            || dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_INFO
                            || dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_ERROR
                            || dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_WARN;

        if(dataPointsModel.channelType == QuecIotChannelType.QuecIotChannelTypeWS && isTSLService){
            // The model list is keyed by product key, so a product whose model has not been cached
            // yet takes the early return below.
            List<ModelBasic> modelBasicList = ProductObjectModelCache.getInstance().getStructCacheMap().get(dataPointsModel.pk);
            if (modelBasicList == null || modelBasicList.isEmpty()) {
                QLog.i("ModelBasic is empty");
                // Without a model the message is passed on unconverted, but dps is made non-null
                // so callers can iterate it without a null check.
                if (dataPointsModel.dps == null) {
                    dataPointsModel.dps = new ArrayList<>();
                }
                return dataPointsModel;
            }

            // A null rawData marks a TTLV payload; the converted model replaces dataPointsModel,
            // so the kv lookup below reads the converted model's rawData.
            if (dataPointsModel.rawData == null) //数据是TTLV结构，进行数据转换
            {
                QuecIotDataPointsModel model = TTLV_TypeDataToDPS.transform(dataPointsModel);//TTLV转换KV结构
                dataPointsModel = WsMessageUtil.transformKV(model);//KV结构再转dps数据
            }
            // Empty accumulator for the top-level fields; transModelData appends to it and returns
            // the same list.
            List<QuecIotDataPointsModel.DataModel> list = new ArrayList<>();
            try {
                // optJSONObject yields null when "kv" is missing or not an object; transModelData
                // then fails on keys(), returns null, and dps becomes an empty list below.
                JSONObject kv = dataPointsModel.rawData.optJSONObject("kv");
                dataPointsModel.dps = transModelData(modelBasicList, kv, list);
                if (dataPointsModel.dps == null) {
                    dataPointsModel.dps = new ArrayList<>();
                }
                return dataPointsModel;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (dataPointsModel.channelType == QuecIotChannelType.QuecIotChannelTypeWifi
                || dataPointsModel.channelType == QuecIotChannelType.QuecIotChannelTypeBLE) {
            /**
             * TTLV类型数据转QDS类型数据
             */
            return TTLV_TypeDataToDPS.transform(dataPointsModel);
        }
        return dataPointsModel;
    }

    /**
     * 根据物模型 转换数据
     *
     * @param modelBasics 物模型缓存
     * @param jsonObject  数据
     *
     * @return list
     */
    private static List<QuecIotDataPointsModel.DataModel> transModelData(List<ModelBasic> modelBasics, JSONObject jsonObject, List<QuecIotDataPointsModel.DataModel> list) {
        // Each JSON key is matched to the first ModelBasic with the same code; keys with no match
        // are dropped. Any exception not caught per field, such as a missing nested object or
        // array, discards the whole list and returns null, and in a nested call that null becomes
        // the parent's value.
        try {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String firstItem = it.next();
                // get keeps the JSON type, which INT and ENUM pass through String.valueOf, while
                // the floating, date, bool and text cases re-read the key with getString.
                Object value = jsonObject.get(firstItem);
                for (ModelBasic model : modelBasics) {
                    String code = model.getCode();
                    // A model with a null code throws here and aborts the whole conversion through
                    // the outer catch.
                    if (code.equals(firstItem)) {
                        QuecIotDataPointsModel.DataModel dataModel = new QuecIotDataPointsModel.DataModel();
                        dataModel.id = model.getId();
                        dataModel.code = code;
                        dataModel.dataType = model.getDataType();

                        switch (model.getDataType()) {
                            case "INT":
                                try {
                                    // A value that cannot be converted falls back to 0, so one bad
                                    // field does not drop the rest of the list.
                                    dataModel.value = NumberConvertUtil.strToLong(String.valueOf(value));
                                } catch (Exception e) {
                                    dataModel.value = 0;
                                    e.printStackTrace();
                                }
                                break;
                            case "FLOAT":
                                try {
                                    dataModel.value = Float.parseFloat(jsonObject.getString(firstItem));
                                    // stringValue keeps the text as sent, so "1.10" stays "1.10"
                                    // even though the parsed float is 1.1.
                                    dataModel.stringValue = jsonObject.optString(firstItem, "");
                                } catch (Exception e) {
                                    dataModel.value = 0;
                                    e.printStackTrace();
                                }
                                break;
                            case "DOUBLE":
                                try {
                                    dataModel.value = Double.parseDouble(jsonObject.getString(firstItem));
                                    dataModel.stringValue = jsonObject.optString(firstItem, "");
                                } catch (Exception e) {
                                    dataModel.value = 0;
                                    e.printStackTrace();
                                }
                                break;
                            case "DATE":
                                try {
                                    // BigDecimal accepts plain or exponent notation and longValue
                                    // drops any fraction, so "12.9" becomes 12 and "1.7E3" becomes
                                    // 1700.
                                    dataModel.value = new BigDecimal(jsonObject.getString(firstItem)).longValue();
                                } catch (Exception e) {
                                    dataModel.value = 0;
                                    e.printStackTrace();
                                }
                                break;
                            case "BOOL":
                                try {
                                    // parseBoolean is true only for "true" in any case, so "1"
                                    // gives false; the fallback below stores the String "false",
                                    // not a Boolean.
                                    dataModel.value = Boolean.parseBoolean(jsonObject.getString(firstItem));
                                } catch (Exception e) {
                                    dataModel.value = "false";
                                    e.printStackTrace();
                                }
                                break;
                            case "TEXT":
                                try {
                                    dataModel.value = jsonObject.getString(firstItem);
                                } catch (Exception e) {
                                    dataModel.value = "";
                                    e.printStackTrace();
                                }
                                break;
                            case "ENUM":
                                try {
                                    dataModel.value = NumberConvertUtil.strToLong(String.valueOf(value));
                                } catch (Exception e) {
                                    dataModel.value = 0;
                                    e.printStackTrace();
                                }
                                break;
                            case "ARRAY": {
                                // Only the first spec decides how elements are read; if it is
                                // neither spec type, value stays unset but the field is still
                                // added.
                                Object modelData = model.getSpecs().get(0);
                                if (modelData instanceof ArrayStructSpecs) {
                                    //数组里面的结构体
                                    List<QuecIotDataPointsModel.DataModel> childList = new ArrayList<>();
                                    List specs = ((ArrayStructSpecs) modelData).getSpecs();
                                    JSONArray jsonArray = jsonObject.getJSONArray(firstItem);
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        List<QuecIotDataPointsModel.DataModel> childListStruct = new ArrayList<>();
                                        // Each element object is converted against the struct's
                                        // child specs and wrapped in a DataModel typed STRUCT that
                                        // carries no id or code.
                                        List result = transModelData(specs, jsonArray.getJSONObject(index), childListStruct);

                                        QuecIotDataPointsModel.DataModel dataModelStruct = new QuecIotDataPointsModel.DataModel();
                                        dataModelStruct.dataType = "STRUCT";
                                        dataModelStruct.value = result;
                                        childList.add(dataModelStruct);
                                    }
                                    dataModel.value = childList;
                                } else if (modelData instanceof ArraySpecs) {
                                    List<QuecIotDataPointsModel.DataModel> childList = new ArrayList<>();
                                    // The element type picks the JSON getter; FLOAT and DOUBLE are
                                    // both read as double, and stringValue comes from Java's
                                    // formatting, so 2 becomes "2.0".
                                    String dataType = ((ArraySpecs) modelData).getDataType();
                                    JSONArray jsonArray = jsonObject.getJSONArray(firstItem);
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        QuecIotDataPointsModel.DataModel dataModelList;

                                        if (dataType.equals("INT")) {
                                            dataModelList = new QuecIotDataPointsModel.DataModel();
                                            dataModelList.dataType = "INT";
                                            dataModelList.value = jsonArray.getInt(index);
                                        } else if (dataType.equals("FLOAT")) {
                                            dataModelList = new QuecIotDataPointsModel.DataModel();
                                            dataModelList.dataType = "FLOAT";
                                            dataModelList.value = jsonArray.getDouble(index);
                                            dataModelList.stringValue = "" + jsonArray.getDouble(index);
                                        } else if (dataType.equals("DOUBLE")) {
                                            dataModelList = new QuecIotDataPointsModel.DataModel();
                                            dataModelList.dataType = "DOUBLE";
                                            dataModelList.value = jsonArray.getDouble(index);
                                            dataModelList.stringValue = "" + jsonArray.getDouble(index);
                                        } else {
                                            //其他类型当做字符串传
                                            dataModelList = new QuecIotDataPointsModel.DataModel();
                                            dataModelList.dataType = "TEXT";
                                            // Every other element type is stored as TEXT through
                                            // getString, which also turns numbers into their
                                            // string form.
                                            dataModelList.value = jsonArray.getString(index);
                                        }
                                        childList.add(dataModelList);
                                    }
                                    dataModel.value = childList;
                                }
                                break;
                            }
                            case "STRUCT":
                            case "EVENT": {
                                //结构体
                                List<QuecIotDataPointsModel.DataModel> childList = new ArrayList<>();
                                // STRUCT and EVENT both recurse into the nested object; an unknown
                                // dataType matches no case and leaves value null.
                                dataModel.value = transModelData(model.getSpecs(), jsonObject.getJSONObject(firstItem), childList);
                            }
                        }
                        list.add(dataModel);
                        // Stops at the first model with this code, so with duplicate codes only
                        // the earliest model is used.
                        break;
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; callers treat null as no data.
        return null;
    }

    /**
     * 修正数据DataModel字段
     *
     * @param pk
     * @param dataModels
     */
    public static List<QuecIotDataPointsModel.DataModel> coverModelData(String pk, List<QuecIotDataPointsModel.DataModel> dataModels, boolean isCheckLimit) {
        // The same list is corrected in place and returned. On a cache miss it comes back
        // unchanged. On an exception, entries already visited keep their changes and the list is
        // logged as JSON.
        try {
            List<ModelBasic> modelBasicList = ProductObjectModelCache.getInstance().getStructCacheMap().get(pk);
            if (modelBasicList == null || modelBasicList.isEmpty()) {
                QLog.e("DataModelUtils", "coverModelData: ModelBasic is empty! pk:" + pk);
                return dataModels;
            }
            coverDataModelCode(dataModels, modelBasicList, isCheckLimit);
        } catch (Exception e) {
            QLog.e(TAG, "coverModelData:" + e.getMessage());
            QLog.e(TAG, "coverModelData: DataModel list:" + QuecGsonUtil.INSTANCE.gsonString(dataModels));
        }
        return dataModels;
    }

    /**
     * 根据物模型 修正数据
     *
     * @param dataModelList 数据
     * @param modelBasics 物模型缓存
     */
    private static void coverDataModelCode(List<QuecIotDataPointsModel.DataModel> dataModelList, List<ModelBasic> modelBasics, boolean isCheckLimit) {

        // Each DataModel takes the code of the first model with the same id; entries matching no
        // model keep their code and value.
        for (QuecIotDataPointsModel.DataModel dataModel : dataModelList) {
            for (ModelBasic modelBasic : modelBasics) {
                if (dataModel.getId() == modelBasic.getId()) {
                    dataModel.setCode(modelBasic.getCode());
                    if (isCheckLimit) {
                        // Limits are applied before recursing; for STRUCT, EVENT and ARRAY models
                        // checkNumberLimit matches no case and changes nothing.
                        checkNumberLimit(dataModel, modelBasic);
                    }
                    switch (modelBasic.getDataType()) {
                        case "STRUCT":
                        case "EVENT":
                            // Null or String values have no children to walk; any other non-list
                            // value would throw a ClassCastException here, ending the whole pass
                            // in coverModelData.
                            if (dataModel.value == null || dataModel.value instanceof String) {
                                break;
                            }
                            //结构体，对子属性递归方法继续覆盖code
                            coverDataModelCode((List<QuecIotDataPointsModel.DataModel>) dataModel.getValue(), modelBasic.getSpecs(), isCheckLimit);
                            break;
                        case "ARRAY":
                            if (dataModel.value == null || dataModel.value instanceof String) {
                                break;
                            }
                            // 遍历ARRAY的值
                            for (QuecIotDataPointsModel.DataModel dataModelValue : (List<QuecIotDataPointsModel.DataModel>) dataModel.value) {
                                // Array elements are walked only when the element type is STRUCT,
                                // and each element's value is treated as its child list; elements
                                // of simple arrays get no code.
                                ArraySpecs arraySpecs = (ArraySpecs) modelBasic.getSpecs().get(0);
                                if (arraySpecs.getDataType().equals("STRUCT")) {
                                    coverDataModelCode((List<QuecIotDataPointsModel.DataModel>) dataModelValue.value, ((ArrayStructSpecs) arraySpecs).getSpecs(), isCheckLimit);
                                }
                            }
                            break;
                    }
                    // Only the first model with a matching id is applied.
                    break;
                }
            }
        }
    }

    /**
     * 限制上限：当前值 > 最大值   返回 最大值
     * 限制下限：当前值 < 最小值   返回 最小值
     *
     * @param dataModel
     * @param modelBasic
     */
    private static void checkNumberLimit(QuecIotDataPointsModel.DataModel dataModel,
                                         ModelBasic modelBasic) {
        try {
            // Concatenation turns null into "null", so null, "null" and empty values are all left
            // untouched.
            String value = "" + dataModel.value;
            if (dataModel.value == null || TextUtils.equals("null", value) || TextUtils.equals("", value)) {
                return;
            }
            switch (modelBasic.getDataType()) {
                case "INT":  //数值-整形
                    NumSpecs num = (NumSpecs) modelBasic.getSpecs().get(0);
                    // Bounds come from spec strings; a bound such as "10.5" makes parseLong throw,
                    // which is logged below and leaves the value as it was.
                    long max = Long.parseLong(num.getMax());
                    long min = Long.parseLong(num.getMin());
                    long number = NumberConvertUtil.strToLong("" + dataModel.value);
                    long numberLimit = NumberRangeUtil.limit(number, min, max);
                    // Per the bounds rule above, with min 0 and max 100 a value of 150 becomes
                    // "100"; both fields are always stored as Strings whatever the input type.
                    dataModel.value = "" + numberLimit;
                    dataModel.stringValue = "" + numberLimit;
                    break;
                case "FLOAT":
                case "DOUBLE":  //数值-浮点
                    NumSpecs numd = (NumSpecs) modelBasic.getSpecs().get(0);
                    double maxd = Double.parseDouble(numd.getMax());
                    double mind = Double.parseDouble(numd.getMin());
                    // The clamped double is stored as text, so 3 becomes "3.0".
                    double numberd = NumberConvertUtil.strToDouble("" + dataModel.value);
                    double numberLimitd = NumberRangeUtil.limit(numberd, mind, maxd);
                    dataModel.value = "" + numberLimitd;
                    dataModel.stringValue = "" + numberLimitd;
                    break;
                case "BOOL":  //布尔类型
                case "1":  //布尔类型
                    // Anything other than "true" in any case becomes false, for example "1"; the
                    // value keeps its form, String or Boolean.
                    boolean b = "true".equalsIgnoreCase("" + dataModel.value);
                    if (dataModel.value instanceof String) {
                        dataModel.value = String.valueOf(b);
                    } else {
                        dataModel.value = b;
                    }
                    break;
                case "ENUM": //枚举类型
                case "5": //枚举类型
                    List specs = modelBasic.getSpecs();
                    //判断是否包含于其中
                    String minStr = null;
                    // index counts every spec, so the fallback comes only from the spec at
                    // position 0; if that one is of neither type, minStr stays null and an unknown
                    // value is kept.
                    int index = 0;
                    for (Object item : specs) {
                        if (item instanceof EnumSpecs) {
                            EnumSpecs enums = (EnumSpecs) item;
                            String valueStr = enums.getValue() + "";
                            // Matching is by string, so an Integer 2 matches a spec value 2; with
                            // specs 0, 1, 2 a value of 7 is replaced by the first, 0.
                            if (TextUtils.equals(valueStr, value)) {
                                //存在
                                return;
                            } else {
                                // 返回默认第一个
                                if (index == 0) {
                                    minStr = enums.getValue() + "";
                                }
                            }
                        } else if (item instanceof BooleanSpecs) {
                            BooleanSpecs booleanSpecs = (BooleanSpecs) item;
                            String valueStr = booleanSpecs.getValue() + "";
                            if (TextUtils.equals(valueStr, value)) {
                                //存在
                                return;
                            } else {
                                // 返回默认第一个
                                if (index == 0) {
                                    minStr = booleanSpecs.getValue() + "";
                                }
                            }
                        }
                        index++;
                    }
                    if (minStr != null) {
                        if (dataModel.value instanceof String) {
                            dataModel.value = minStr;
                        } else if (dataModel.value instanceof Long) {
                            dataModel.value = Long.parseLong(minStr);
                        } else if (dataModel.value instanceof Integer) {
                            dataModel.value = Integer.parseInt(minStr);
                        } else {
                            // Any value that is neither String, Long nor Integer, such as a
                            // Double, is replaced with an Integer.
                            dataModel.value = Integer.parseInt(minStr);
                        }
                    }
                    break;
                default:
                    //  其他类型不转换了...
                    break;
            }
        } catch (Exception e) {
            // On failure the DataModel keeps whatever state it reached, and both objects are
            // logged as JSON for diagnosis.
            QLog.e(TAG, "checkNumberLimit:" + e.getMessage());
            QLog.e(TAG, "checkNumberLimitb DataModel:" + QuecGsonUtil.INSTANCE.gsonString(dataModel));
            QLog.e(TAG, "checkNumberLimitb ModelBasic:" + QuecGsonUtil.INSTANCE.gsonString(modelBasic));
        }
    }

}
