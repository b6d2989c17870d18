/*
 * Fills in type information and an action on a data-point message from the cached thing model of
 * its product key, then rebuilds its data points into a typed tree. transform first scans the
 * cached services and events, copying their type onto matching data points and setting the action.
 * It then passes the list through transDataTTLV, which looks up each id in the cached struct
 * specs, keeps only known ids and recurses into STRUCT, EVENT and ARRAY values through
 * getArrayValue. Scalar values are bounded or normalised by checkNumberLimit along the way. The
 * static isAttr flag is shared between these steps, so transform is synchronized and resets it on
 * every call.
 */
package com.galrenex.app.device.ws;

import android.text.TextUtils;

import com.galrenex.app.device.bean.ArraySpecs;
import com.galrenex.app.device.bean.ArrayStructSpecs;
import com.galrenex.app.device.bean.BooleanSpecs;
import com.galrenex.app.device.bean.EnumSpecs;
import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.NumSpecs;
import com.galrenex.app.device.bean.TSLEvent;
import com.galrenex.app.device.bean.TSLService;
import com.galrenex.app.device.utils.NumberConvertUtil;
import com.galrenex.app.device.utils.NumberRangeUtil;
import com.galrenex.app.device.utils.ProductObjectModelCache;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TTLV_TypeDataToDPS {

    private static final String TAG = "TTLV_TypeDataToDPS";

    /**
     * Set to true by transDataTTLV, at any nesting depth, when a data-point id is found among the
     * struct specs; transform reads it afterwards to decide on TSL_REPORT, so its value is only
     * meaningful under the class lock.
     */
    private static boolean isAttr;

    /**
     * 外部调用
     *
     * @param dataPointsModel quecIot返回的数据点模型，按物模型缓存补全dps的类型和action
     */
    public static synchronized QuecIotDataPointsModel transform(QuecIotDataPointsModel dataPointsModel) {
        // With no data points the model is returned untouched, action included.
        if (dataPointsModel.dps == null) {
            return dataPointsModel;
        }
        // Cleared here because a previous call may have left it true.
        isAttr = false;
        ProductObjectModelCache objModel = ProductObjectModelCache.getInstance();
        List<TSLService> serviceList = objModel.getServiceCacheMap().get(dataPointsModel.pk);
        // Each data point whose id equals a service id takes the service type and marks the whole
        // message as a service response; with several matches the last one wins.
        if (serviceList != null && serviceList.size() > 0) {
            for (TSLService service : serviceList) {
                int id = service.getId();
                List<QuecIotDataPointsModel.DataModel> dataModels = dataPointsModel.dps;
                if (dataModels == null || dataModels.isEmpty()) {
                    continue;
                }
                for (QuecIotDataPointsModel.DataModel dataModel : dataModels) {
                    if (id == dataModel.id) {
                        dataModel.dataType = service.getType();
                        dataPointsModel.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionSERVICE_RESP;
                    }
                }
            }
        }

        // Events run after services, so an id matching both ends with the event type and event
        // action. A subtype other than INFO, WARN or ERROR still copies the type but leaves the
        // action as it was.
        List<TSLEvent> eventList = objModel.getEventCacheMap().get(dataPointsModel.pk);
        if (eventList != null && eventList.size() > 0) {
            for (TSLEvent event : eventList) {
                int id = event.getId();
                List<QuecIotDataPointsModel.DataModel> dataModels = dataPointsModel.dps;
                if (dataModels == null || dataModels.isEmpty()) {
                    continue;
                }
                for (QuecIotDataPointsModel.DataModel dataModel : dataModels) {
                    if (id == dataModel.id) {
                        dataModel.dataType = event.getType();
                        switch (event.getSubType()) {
                            case "INFO":
                                dataPointsModel.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_INFO;
                                break;
                            case "WARN":
                                dataPointsModel.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_WARN;
                                break;
                            case "ERROR":
                                dataPointsModel.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_ERROR;
                                break;
                        }
                    }
                }
            }
        }

        // Only this step replaces dps; without struct specs for the product key the list keeps its
        // original entries.
        List<ModelBasic> structSpecs = objModel.getStructCacheMap().get(dataPointsModel.pk);
        if (structSpecs != null && !structSpecs.isEmpty()) {
            List<QuecIotDataPointsModel.DataModel> dataModels = dataPointsModel.dps;
            ArrayList<QuecIotDataPointsModel.DataModel> lsitArray = new ArrayList<>();
            dataPointsModel.dps = transDataTTLV(structSpecs, dataModels, lsitArray);
            // When any id was found, the message becomes an attribute report unless an event
            // action was set above; a service response set earlier is overwritten.
            if (isAttr) {
                if (dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_INFO ||
                        dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_WARN ||
                        dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_ERROR
                ) {
                } else {
                    dataPointsModel.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionTSL_REPORT;
                }
            }
        }
        return dataPointsModel;
    }

    /**
     * Converts ttlvList against the given specs, appending results to list and returning it; a
     * null or empty input returns list unchanged. Output items are new objects, but
     * checkNumberLimit writes back to the input entry before its value is copied.
     */
    private static List<QuecIotDataPointsModel.DataModel> transDataTTLV(List<ModelBasic> structSpecs, List<QuecIotDataPointsModel.DataModel> ttlvList, List<QuecIotDataPointsModel.DataModel> list) {
        if (ttlvList == null || ttlvList.isEmpty()) {
        } else {
            for (QuecIotDataPointsModel.DataModel ttlv : ttlvList) {
                QuecIotDataPointsModel.DataModel item = new QuecIotDataPointsModel.DataModel();
                item.id = ttlv.id;
                ModelBasic modelBasic = null;
                // Linear search by id; after a miss, modelBasic still points at the last spec but
                // dataType stays null, which the next check relies on.
                int index = 0;
                for (; index < structSpecs.size(); index++) {
                    modelBasic = structSpecs.get(index);
                    if (item.id == modelBasic.getId()) {
                        item.dataType = modelBasic.getDataType();
                        item.code = modelBasic.getCode();
                        isAttr = true;
                        break;
                    }
                }

                // Ids absent from the specs are logged and dropped, so the result can be shorter
                // than the input.
                if (item.dataType == null) {
                    QLog.e(TAG, "model id: " + item.id + " ,type: null");
                } else {
                    if (item.dataType.equals("STRUCT") || item.dataType.equals("EVENT")) {
                        // The value is serialised to JSON and parsed back as a list of DataModel,
                        // so nested members arrive in the same id/value shape as the top level and
                        // are resolved against this member's own specs. A null or empty parse
                        // result still stores an empty list.
                        if (ttlv.value != null && !ttlv.value.toString().isEmpty()) {
                            String json = QuecGsonUtil.INSTANCE.gsonString(ttlv.value);
                            List<QuecIotDataPointsModel.DataModel> structTTLVList = QuecGsonUtil.INSTANCE.gsonTolist(json, QuecIotDataPointsModel.DataModel.class);
                            ArrayList<QuecIotDataPointsModel.DataModel> lsitArray = new ArrayList<>();
                            if (structTTLVList != null && structTTLVList.size() > 0) {
                                transDataTTLV(modelBasic.specs, structTTLVList, lsitArray);
                            }
                            item.value = lsitArray;
                        } else {
                            // Empty or null values keep both value and stringValue; the ARRAY
                            // branch below keeps only value.
                            item.value = ttlv.value;
                            item.stringValue = ttlv.stringValue;
                        }
                        list.add(item);
                    } else {
                        if (item.dataType.equals("ARRAY")) {
                            if (ttlv.value != null && !ttlv.value.toString().isEmpty()) {
                                String json = QuecGsonUtil.INSTANCE.gsonString(ttlv.value);
                                List<QuecIotDataPointsModel.DataModel> arrayTTLVList = QuecGsonUtil.INSTANCE.gsonTolist(json, QuecIotDataPointsModel.DataModel.class);
                                ArrayList<QuecIotDataPointsModel.DataModel> lsitArray = new ArrayList<>();
                                getArrayValue(arrayTTLVList, lsitArray, modelBasic);
                                item.value = lsitArray;
                            } else {
                                item.value = ttlv.value;
                            }
                            list.add(item);
                        } else if ("TEXT".equals(item.dataType)) {
                            if (ttlv.value != null && !ttlv.value.toString().isEmpty()) {
                                // Decoded as UTF-8. In the List branch each element is cast to
                                // Double and narrowed to a byte, so [72.0, 105.0] becomes "Hi" and
                                // 200.0 becomes the byte -56; an element of another type throws
                                // ClassCastException, which nothing here catches.
                                if (ttlv.value instanceof byte[]) {
                                    item.value = new String((byte[]) ttlv.value, StandardCharsets.UTF_8);
                                } else if (ttlv.value instanceof List) {
                                    List valueList = (List) ttlv.value;
                                    byte[] value = new byte[valueList.size()];
                                    for (int i = 0; i < valueList.size(); i++) {
                                        value[i] = ((Double) valueList.get(i)).byteValue();
                                    }
                                    item.value = new String(value, StandardCharsets.UTF_8);
                                } else {
                                    item.value = ttlv.value;
                                }
                            } else {
                                item.value = ttlv.value;
                            }
                            list.add(item);
                        } else {
                            // Every other type, including INT, FLOAT, DOUBLE, BOOL and ENUM, is
                            // bounded or normalised in place on the input entry before its value
                            // is copied.
                            checkNumberLimit(ttlv, modelBasic, item.dataType);
                            item.value = ttlv.value;
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Resolves each array element against the spec entry at index 0 of the array's specs, mutating
     * the element and appending it to lsitArray.
     */
    private static void getArrayValue(List<QuecIotDataPointsModel.DataModel> arrayTTLVList, List<QuecIotDataPointsModel.DataModel> lsitArray, ModelBasic modelBasic) {
        for (QuecIotDataPointsModel.DataModel dataModel : arrayTTLVList) {
            List<ArraySpecs> arraySpecs = modelBasic.getSpecs();
            // Every element takes the same type from the first spec entry; elements carry no type
            // of their own.
            dataModel.dataType = arraySpecs.get(0).getDataType();
            if ("TEXT".equals(dataModel.dataType)) {
                // Only list-shaped TEXT is decoded, with the same Double-to-byte narrowing as in
                // transDataTTLV; other TEXT values pass through, and numeric elements are not
                // bounded here.
                if (dataModel.value instanceof List) {
                    List valueList = (List) dataModel.value;
                    byte[] value = new byte[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        value[i] = ((Double) valueList.get(i)).byteValue();
                    }
                    dataModel.value = new String(value, StandardCharsets.UTF_8);
                }
            } else if ("STRUCT".equals(dataModel.dataType) || "EVENT".equals(dataModel.dataType)) {
                String json = QuecGsonUtil.INSTANCE.gsonString(dataModel.value);
                List<QuecIotDataPointsModel.DataModel> structTTLVList = QuecGsonUtil.INSTANCE.gsonTolist(json, QuecIotDataPointsModel.DataModel.class);
                ArrayList<QuecIotDataPointsModel.DataModel> lsitArray_ = new ArrayList<>();
                if (structTTLVList != null && structTTLVList.size() > 0) {
                    // The first spec entry is cast to ArrayStructSpecs, whose own specs describe
                    // the struct members.
                    transDataTTLV(((ArrayStructSpecs)modelBasic.getSpecs().get(0)).getSpecs(), structTTLVList, lsitArray_);
                }
                dataModel.value = lsitArray_;
            } else if ("RAW".equals(dataModel.dataType)) {
                QLog.i(TAG, "RAW type, filter");
                // Returning leaves the loop, so a RAW element and every element after it are left
                // out of lsitArray.
                return;
            }
            lsitArray.add(dataModel);
        }
    }

    /**
     * Bounds or normalises ttlv.value in place according to the type name in specs, with
     * modelBasic supplying limits or allowed values. Any exception, such as a non-numeric max or a
     * spec of another class, is logged and keeps whatever was written before it.
     */
    private static void checkNumberLimit(QuecIotDataPointsModel.DataModel ttlv, ModelBasic modelBasic, String specs) {
        try {
            if (specs.equals("INT")) {
                NumSpecs numSpecs = (NumSpecs) modelBasic.getSpecs().get(0);
                long max = Long.parseLong(numSpecs.getMax());
                long min = Long.parseLong(numSpecs.getMin());
                // The value is converted to long and passed with min and max from the first
                // NumSpecs to NumberRangeUtil.limit; value and stringValue both take the result.
                long intValue = NumberRangeUtil.limit(NumberConvertUtil.numberToLong(ttlv.value), min, max);
                ttlv.value = intValue;
                ttlv.stringValue = intValue + "";
            } else if (specs.equals("FLOAT") || specs.equals("DOUBLE")) {
                NumSpecs numSpecs = (NumSpecs) modelBasic.getSpecs().get(0);
                double max = Double.parseDouble(numSpecs.getMax());
                double min = Double.parseDouble(numSpecs.getMin());
                // Parsed from the value's string form, so a Double 3.5 and a String "3.5" are
                // handled alike.
                double doubleValue = NumberRangeUtil.limit(Double.parseDouble(ttlv.value + ""), min, max);
                ttlv.value = doubleValue;
                ttlv.stringValue = doubleValue + "";
            } else if (specs.equals("BOOL") || specs.equals("1")) {
                // Only a value whose string form is "true", in any letter case, becomes true; 1,
                // "yes" or null become false. A String input stays a String, any other becomes a
                // Boolean.
                Boolean bool = "true".equalsIgnoreCase(ttlv.value + "") ? true : false;
                if (ttlv.value instanceof String) {
                    ttlv.value = String.valueOf(bool);
                } else {
                    ttlv.value = bool;
                }
            } else if (specs.equals("ENUM") || specs.equals("5")) {
                List<Object> specsList = modelBasic.getSpecs();
                String defuatValue = null;
                // Returns as soon as a spec value equals the value read as a long, leaving it
                // untouched. The fallback is the first entry's value, taken only if index 0 is an
                // EnumSpecs or BooleanSpecs.
                for (int i = 0; i < specsList.size(); i++) {
                    Object object = specsList.get(i);
                    if (object instanceof EnumSpecs) {
                        EnumSpecs enumSpecs = (EnumSpecs) object;
                        if (TextUtils.equals(enumSpecs.getValue() + "", "" + NumberConvertUtil.numberToLong(ttlv.value))) {
                            return;
                        }
                        if (i == 0) {
                            defuatValue = enumSpecs.getValue() + "";
                        }
                    } else if (object instanceof BooleanSpecs) {
                        BooleanSpecs enumSpecs = (BooleanSpecs) object;
                        if (TextUtils.equals(enumSpecs.getValue() + "", "" + NumberConvertUtil.numberToLong(ttlv.value))) {
                            return;
                        }
                        if (i == 0) {
                            defuatValue = enumSpecs.getValue() + "";
                        }
                    }
                }
                // Example: allowed values 1, 2 and 3 with a Double 5.0 match nothing, so the value
                // becomes Integer 1, while a String input becomes "1". Without a fallback the
                // value is kept.
                if (defuatValue != null) {
                    QLog.e(TAG, "checkNumberLimit ttlv.value:" + ttlv.value + " specsList:" + QuecGsonUtil.INSTANCE.gsonString(specsList));
                    QLog.e(TAG, "checkNumberLimit enum not find! ttlv.value set defuatValue:" + defuatValue);
                    if (ttlv.value instanceof String) {
                        ttlv.value = defuatValue;
                    } else if (ttlv.value instanceof Long) {
                        ttlv.value = Long.parseLong(defuatValue);
                    } else if (ttlv.value instanceof Integer) {
                        ttlv.value = Integer.parseInt(defuatValue);
                    } else {
                        ttlv.value = Integer.parseInt(defuatValue);
                    }
                }
            }
        } catch (Exception e) {
            QLog.e(TAG, "checkNumberLimit:" + e.getMessage());
            QLog.e(TAG, "checkNumberLimitb DataModel:" + QuecGsonUtil.INSTANCE.gsonString(ttlv));
            QLog.e(TAG, "checkNumberLimitb ModelBasic:" + QuecGsonUtil.INSTANCE.gsonString(modelBasic));
        }
    }
}
