/*
 * Converts device data points between three shapes: TTLV command models, lists of
 * QuecIotDataPointsModel.DataModel, and KValue lists or code-keyed JSON arrays. toTTLVModel and
 * toIotData walk the point lists recursively through handle2TTLVData and handle2IotData,
 * descending into struct and array values. The factory methods wrap converted points, raw bytes or
 * credentials into a QuecIotDataPointsModel, split a "pk_dk" key and pick an action.
 * wsModel2IOtDataPointModel maps a websocket JSON message's type and subtype to an action.
 * convertDpsModel and convertMqttDpsModel turn points into typed KValues or one-entry JSON
 * objects.
 */
package com.galrenex.sdk.iot.channel.kit.util;

import android.text.TextUtils;

import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageType;
import com.galrenex.sdk.mqtt.channel.api.model.KValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataModelConvertUtil {
    private final static String TAG = "DataModelConvertUtil";

    /**
     * Builds a command with the given cmd and one top-level TTLV entry per data point, in list
     * order; a null or empty list gives a command whose payload list is empty rather than null.
     */
    public static QuecTtlvCommandModel toTTLVModel(
            int cmd, List<QuecIotDataPointsModel.DataModel> dataModelList) {

        List payload = new ArrayList<>();
        if (!(dataModelList == null || dataModelList.isEmpty())) {
            for (QuecIotDataPointsModel.DataModel dataModel : dataModelList) {
                handle2TTLVData(dataModel, payload);
            }
        }

        QuecTtlvCommandModel ttlvCommandModel = new QuecTtlvCommandModel();
        ttlvCommandModel.setCmd(cmd);
        ttlvCommandModel.setPayloads(payload);
        return ttlvCommandModel;
    }

    /**
     * Appends exactly one TTLVData to list for the given point, choosing the TTLV type from the
     * numeric dataType. dataType must be non-null, and it is overwritten in place with its part
     * before the first dot, so the caller's model changes too. A dataType matching none of the
     * branches still appends an entry holding only its constructor values.
     */
    private static void handle2TTLVData(QuecIotDataPointsModel.DataModel dataModel, List list) {
        TTLVData TTLVData = new TTLVData(1, 1, 1);
        dataModel.dataType = getType(dataModel.dataType);
        // Boolean points carry their value in the TTLV type itself: 1 when the value's text parses
        // as true, else 0, so "true" gives 1 and "yes" gives 0; with a null value the type stays
        // as constructed.
        if (dataModel.dataType.equals("1")) {
            TTLVData.setId(dataModel.id);
            TTLVData.setData(dataModel.value);
            if (dataModel.value != null) {
                TTLVData.setType(
                        Boolean.parseBoolean(dataModel.value.toString()) == true
                                ? 1
                                : 0);
            }
        } else if (dataModel.dataType.equals("2")
                || dataModel.dataType.equals("3")
                || dataModel.dataType.equals("4")
                || dataModel.dataType.equals("5")
                || dataModel.dataType.equals("7")) {
            // Codes 2, 3, 4, 5 and 7 (INT, FLOAT, DOUBLE, ENUM and DATE in convertDpsModel's
            // mapping) all share TTLV type 2 and pass the value object through unchanged.
            TTLVData.setType(2);
            TTLVData.setData(dataModel.value);
            TTLVData.setId(dataModel.id);
        } else if (dataModel.dataType.equals("6")) {
            // Text (code 6) is sent as TTLV type 3 holding the UTF-8 bytes of the value's string
            // form; a null value leaves data unset.
            TTLVData.setType(3);
            TTLVData.setId(dataModel.id);
            if (dataModel.value != null) {
                TTLVData.setData(dataModel.value.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (dataModel.dataType.equals("9") || dataModel.dataType.equals("8")) {
            // Structs (8) and arrays (9) both become TTLV type 4, whose data is a nested list of
            // TTLVData built by recursion.
            TTLVData.setType(4);
            TTLVData.setId(dataModel.id);
            if (dataModel.value != null) {
                // Serializes the value to JSON and reads it back as a DataModel list, so the
                // children reach the recursion as DataModel objects whatever the value's runtime
                // type.
                String valueStr = QuecGsonUtil.INSTANCE.gsonString(dataModel.value);
                List<QuecIotDataPointsModel.DataModel> dataModelList = QuecGsonUtil.INSTANCE.gsonTolist(valueStr, QuecIotDataPointsModel.DataModel.class);
                List payload = new ArrayList<>();
                if (dataModelList != null && dataModelList.size() > 0) {
                    for (Object dm : dataModelList) {
                        QuecIotDataPointsModel.DataModel tdm = (QuecIotDataPointsModel.DataModel) dm;
                        handle2TTLVData(tdm, payload);
                    }
                }
                // When no children come back, data is an empty list rather than null.
                TTLVData.setData(payload);
            }
        }
        list.add(TTLVData);
    }

    /**
     * Keeps the part of a type code before the first dot: "8.1" gives "8", and "2" is returned as
     * is. A null code throws.
     */
    private static String getType(String originType) {
        if (!originType.contains(".")) {
            return originType;
        }
        String[] split = originType.split("\\.");
        return split[0];
    }

    /**
     * Reverse walk of toTTLVModel for incoming payloads. Returns null, not an empty list, for a
     * null or empty input, so the factory methods below can produce a model whose dps is null.
     */
    public static List<QuecIotDataPointsModel.DataModel> toIotData(List<TTLVData> ttlvDataList) {
        if (!(ttlvDataList == null || ttlvDataList.isEmpty())) {
            List<QuecIotDataPointsModel.DataModel> dataModelList = new ArrayList<>();
            for (TTLVData ttlvData : ttlvDataList) {
                handle2IotData(ttlvData, dataModelList);
            }
            return dataModelList;
        }
        return null;
    }

    /**
     * Appends one DataModel per TTLV entry. Non-struct entries keep their TTLV type as the
     * dataType string, so type 2 becomes "2" and a boolean sent as type 0 or 1 becomes "0" or "1".
     */
    private static void handle2IotData(TTLVData ttlvData, List dataModelList) {
        QuecIotDataPointsModel.DataModel dataModel = new QuecIotDataPointsModel.DataModel();
        if (ttlvData.type != 4) {
            dataModel.id = ttlvData.id;
            dataModel.dataType = "" + ttlvData.type;
            dataModel.value = ttlvData.data;
            // Float and Double values also get their text form in stringValue, e.g. 1.5f gives
            // "1.5".
            if (ttlvData.data instanceof Float || ttlvData.data instanceof Double) {
                dataModel.stringValue = dataModel.value.toString();
            }
        } else if (ttlvData.type == 4) {
            dataModel.id = ttlvData.id;
            dataModel.dataType = "STRUCT";
            List payload = (List) ttlvData.data;
            List structList = new ArrayList<>();
            if (payload != null && payload.size() > 0) {

                for (Object p : payload) {
                    TTLVData ttlv = (TTLVData) p;
                    handle2IotData(ttlv, structList);
                }
            }
            dataModel.value = structList;
        }
        dataModelList.add(dataModel);
    }

    /**
     * Builds a report-action model from an incoming TTLV command. pkDk is split at its first
     * underscore, so "a_b_c" gives pk "a" and dk "b_c"; without an underscore indexOf returns -1
     * and substring throws.
     */
    public static QuecIotDataPointsModel ttlvCmdModel2IotDataPointModel(String pkDk, QuecIotChannelType type, QuecTtlvCommandModel cmdModel) {
        QuecIotDataPointsModel model = new QuecIotDataPointsModel();
        model.channelType = type;
        int index = pkDk.indexOf("_");
        model.pk = pkDk.substring(0, index);
        model.dk = pkDk.substring(index + 1);
        model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionTSL_REPORT;
        model.dps = toIotData(cmdModel.getPayloads());
        // Only a command numbered 18 is kept as ackData; for any other command ackData stays
        // unset.
        if (cmdModel.getCmd() == 18) {
            model.ackData = cmdModel;
        }
        return model;
    }

    /**
     * Same pk/dk split as above, but the model is marked as a write response and always keeps the
     * whole command as ackData.
     */
    public static QuecIotDataPointsModel ttlvCmdModel2IotDataPointModelRes(String pkDk, QuecIotChannelType type, QuecTtlvCommandModel cmdModel) {
        QuecIotDataPointsModel model = new QuecIotDataPointsModel();
        model.channelType = type;
        int index = pkDk.indexOf("_");
        model.pk = pkDk.substring(0, index);
        model.dk = pkDk.substring(index + 1);
        model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionWRITE_RESP;
        List<TTLVData> payloads = cmdModel.getPayloads();
        model.ackData = cmdModel;
        model.dps = toIotData(payloads);
        return model;
    }

    /**
     * Wraps the raw bytes unparsed as a transparent report, using the same pk/dk split.
     */
    public static QuecIotDataPointsModel transparentModel2IotDataPointModel(String pkDk, QuecIotChannelType type, byte[] rawData) {
        QuecIotDataPointsModel model = new QuecIotDataPointsModel();
        model.channelType = type;
        int index = pkDk.indexOf("_");
        model.pk = pkDk.substring(0, index);
        model.dk = pkDk.substring(index + 1);
        model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionTransparent_Report;
        model.transparentData = rawData;
        return model;
    }

    /**
     * Builds a removal model with the same pk/dk split; only when hasCredential is true does
     * originData get a JSON object with hashId under "random" and resetCredential under
     * "pureBtResetCredentials". Both branches return the same model.
     */
    public static QuecIotDataPointsModel unbindDeviceModel2IotDataPointModel(String pkDk, QuecIotChannelType type, boolean hasCredential, String hashId, String resetCredential) {
        QuecIotDataPointsModel model = new QuecIotDataPointsModel();
        model.channelType = type;
        int index = pkDk.indexOf("_");
        model.pk = pkDk.substring(0, index);
        model.dk = pkDk.substring(index + 1);
        model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionPureBtRemove;
        if (hasCredential) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("random", hashId);
                jsonObject.put("pureBtResetCredentials", resetCredential);
                model.originData = jsonObject;
            } catch (Exception exception) {
                QLog.e(TAG, "unbindDeviceModel2IotDataPointModel Exception error");
                QLog.e(TAG, exception);
            }
        } else {
            return model;
        }
        return model;
    }

    /**
     * Turns one websocket JSON text into a model. The action comes from the "type" field together
     * with its subtype; a type or subtype that matches no branch leaves action at its default.
     */
    public static QuecIotDataPointsModel wsModel2IOtDataPointModel(String msg, String pk, String dk) {
        QuecIotDataPointsModel model = new QuecIotDataPointsModel();
        try {
            // If msg is not a JSON object, the exception is caught below and the new model is
            // returned with none of its fields filled.
            JSONObject jsonObject = new JSONObject(msg);
            String type = jsonObject.optString("type");
            String channelType = jsonObject.optString("subtype");
            // The subtype is read from "subtype" first and falls back to "subType" when that is
            // missing or empty.
            if(TextUtils.isEmpty(channelType))
                channelType = jsonObject.optString("subType");
            // optJSONObject gives null when "data" is absent or is not an object, and that null
            // ends up in rawData.
            JSONObject data = jsonObject.optJSONObject("data");

            // optString returns "" for a missing field, so these equals calls never run on null.
            if (type.equals(QuecMqttMessageType.Receive.TypeOnline.TYPE)) {
                model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionONLINE;
            } else if (type.equals(QuecMqttMessageType.Receive.TypeRaw.TYPE)) {
                if (channelType.equals(QuecMqttMessageType.Receive.TypeRaw.SubType.UPLINK)){
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionRAW_RESP;
                }
            } else if (type.equals(QuecMqttMessageType.Receive.TypeMattr.TYPE)){
                if (channelType.equals(QuecMqttMessageType.Receive.TypeMattr.SubType.REPORT)) {
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionTSL_REPORT;
                } else if (channelType.equals(QuecMqttMessageType.Receive.TypeMattr.SubType.READRESP)) {
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionREAD_RESP;
                } else if (channelType.equals(QuecMqttMessageType.Receive.TypeMattr.SubType.OUTPUT)) {
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionSERVICE_RESP;
                } else if (channelType.equals(QuecMqttMessageType.Receive.TypeMattr.SubType.INFO)) {
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_INFO;
                } else if (channelType.equals(QuecMqttMessageType.Receive.TypeMattr.SubType.WARN)) {
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_WARN;
                } else if (channelType.equals(QuecMqttMessageType.Receive.TypeMattr.SubType.ERROR)) {
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_ERROR;
                }
            } else if (type.equals(QuecMqttMessageType.Receive.TypeLocation.TYPE)) {
                if (channelType.equals(QuecMqttMessageType.Receive.TypeLocation.SubType.INFO_KV)) {
                    model.action =
                            QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionLOCATION_INFO_KV;
                }
            } else if (type.equals(QuecMqttMessageType.Receive.TypeEnduser.TYPE)) {
                if (channelType.equals(QuecMqttMessageType.Receive.TypeEnduser.SubType.USER_BIND)) {
                    // Re-parses "data" from its string form, defaulting to "{}", and a missing
                    // invalidCause reads as -1; only invalidCause 9 selects the Verified action,
                    // any other value gives a user-bind event.
                    JSONObject dataJson = new JSONObject(jsonObject.optString("data", "{}"));
                    int invalidCause = dataJson.optInt("invalidCause", -1);
                    if (invalidCause == 9){
                        model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionVerified;
                    } else {
                        model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionENDUSER_USER_BIND;
                    }
                }
            } else if (type.equals(QuecMqttMessageType.Receive.TypeStatus.TYPE)) {
                // Any status subtype other than these two falls to the generic status action.
                if (channelType.equals(QuecMqttMessageType.Receive.TypeStatus.SubType.STATUS_DEVICE) || channelType
                        .equals(QuecMqttMessageType.Receive.TypeStatus.SubType.STATUS_MODULE_INFO)) {
                    model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionDeviceStatusRESP;
                } else {
                    model.action =
                            QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionSTATUS;
                }
            }

            // These fields are filled for every message that parsed, including those whose type
            // matched no branch.
            model.pk = pk;
            model.dk = dk;
            model.channelType = QuecIotChannelType.QuecIotChannelTypeWS;
            model.rawData = data;

            // originData takes one of three shapes: the whole message for send acks, an empty
            // object for the Verified case, and otherwise {"cmd":"message","data":<whole
            // message>}.
            if (type.equals(QuecMqttMessageType.SendAck.Type.SENDACK)) {
                model.originData = jsonObject;
            } else {
                if(model.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionVerified){
                    model.originData = new JSONObject();
                } else {
                    JSONObject convertModel = new JSONObject();
                    convertModel.put("cmd", "message");
                    convertModel.put("data", jsonObject);
                    model.originData = convertModel;
                }
            }

        } catch (JSONException jsonException) {
            QLog.e(TAG, jsonException);
        }
        return model;
    }

    /**
     * Builds typed KValue entries, recursing into arrays (9) and structs (8); returns null for a
     * null or empty list.
     */
    public static List<KValue> convertDpsModel(List<QuecIotDataPointsModel.DataModel> mqttDps) {
        if (mqttDps == null || mqttDps.size() == 0) return null;
        List<KValue> kValues = new ArrayList<>();
        for (QuecIotDataPointsModel.DataModel mqttDp : mqttDps) {
            if (mqttDp.dataType.equalsIgnoreCase("9")) {
                // An array or struct point whose value is null or prints as an empty string is
                // skipped; otherwise its value must be a List of DataModel, or the cast throws.
                if (mqttDp.getValue() != null && !mqttDp.getValue().toString().isEmpty()) {
                    List mqttDpsModel = (List) mqttDp.getValue();
                    KValue kv = new KValue();
                    kv.setId(mqttDp.id);
                    kv.setType("ARRAY");
                    if (mqttDpsModel != null && mqttDpsModel.size() > 0) {
                        // A non-empty child list is converted recursively; an empty one stores a
                        // new empty list instead of the null the recursive call would return.
                        List list = convertDpsModel(mqttDpsModel);
                        kv.setValue(list);
                    } else {
                        kv.setValue(new ArrayList<>());
                    }
                    kValues.add(kv);
                }
            } else if (mqttDp.dataType.equalsIgnoreCase("8")) {
                if (mqttDp.getValue() != null && !mqttDp.getValue().toString().isEmpty()) {
                    List mqttDpsModel = (List) mqttDp.getValue();
                    KValue kv = new KValue();
                    kv.setId(mqttDp.id);
                    kv.setType("STRUCT");
                    if (mqttDpsModel != null && mqttDpsModel.size() > 0) {
                        List list = convertDpsModel(mqttDpsModel);
                        kv.setValue(list);
                    } else {
                        kv.setValue(new ArrayList<>());
                    }
                    kValues.add(kv);
                }
            } else {
                // Scalars are parsed from the value's string form, e.g. code 2 with "42" gives
                // value 42 and type "INT". The value must be non-null, bad text throws
                // NumberFormatException to the caller, and an unrecognised code still adds a
                // KValue carrying only its id.
                KValue kv = new KValue();
                kv.setId(mqttDp.id);
                String value = mqttDp.getValue().toString();
                if (mqttDp.dataType.equalsIgnoreCase("2")) {
                    kv.setValue(Integer.parseInt(value));
                    kv.setType("INT");
                } else if (mqttDp.dataType.equalsIgnoreCase("3")) {
                    kv.setValue(Float.parseFloat(value));
                    kv.setType("FLOAT");
                } else if (mqttDp.dataType.equalsIgnoreCase("4")) {
                    kv.setValue(Double.parseDouble(value));
                    kv.setType("DOUBLE");
                } else if (mqttDp.dataType.equalsIgnoreCase("5")) {
                    kv.setValue(Integer.parseInt(value));
                    kv.setType("ENUM");
                } else if (mqttDp.dataType.equalsIgnoreCase("7")) {
                    kv.setValue(Long.parseLong(value));
                    kv.setType("DATE");
                } else if (mqttDp.dataType.equalsIgnoreCase("6")) {
                    kv.setValue(value);
                    kv.setType("TEXT");
                } else if (mqttDp.dataType.equalsIgnoreCase("1")) {
                    kv.setValue(Boolean.parseBoolean(mqttDp.getValue().toString()));
                    kv.setType("BOOL");
                }
                kValues.add(kv);
            }
        }

        return kValues;
    }

    /**
     * Produces a JSON array of one-entry objects keyed by each point's code, accepting dataType as
     * either the numeric code or its type name in any case; returns null for a null or empty list.
     */
    public static JSONArray convertMqttDpsModel(List<QuecIotDataPointsModel.DataModel> mqttDps) {
        JSONArray jsonArray = new JSONArray();

        if (mqttDps == null || mqttDps.size() == 0) return null;
        for (QuecIotDataPointsModel.DataModel mqttDp : mqttDps) {
            if (mqttDp.dataType.equalsIgnoreCase("9") || mqttDp.dataType.equalsIgnoreCase("ARRAY")) {
                if (mqttDp.getValue() != null && !mqttDp.getValue().toString().isEmpty()) {
                    List mqttDpsModel = (List) mqttDp.getValue();
                    JSONObject jsonObject = new JSONObject();
                    if (mqttDpsModel != null && mqttDpsModel.size() > 0) {
                        JSONArray subDps = convertMqttDpsModel(mqttDpsModel);
                        try {
                            // A null or empty code is used as the key "0".
                            String code = "0";
                            if (!TextUtils.isEmpty(mqttDp.code))
                                code = mqttDp.code;
                            jsonObject.put(code, subDps);
                        } catch (JSONException e) {
                            QLog.e(TAG, e);
                        }
                    }
                    // With an empty child list this appends an empty object, since nothing was put
                    // into it.
                    jsonArray.put(jsonObject);
                }
            } else if (mqttDp.dataType.equalsIgnoreCase("8") || mqttDp.dataType.equalsIgnoreCase("STRUCT")) {
                if (mqttDp.getValue() != null && !mqttDp.getValue().toString().isEmpty()) {
                    List mqttDpsModel = (List) mqttDp.getValue();
                    JSONObject jsonObject = new JSONObject();
                    if (mqttDpsModel != null && mqttDpsModel.size() > 0) {
                        JSONArray subDps = convertMqttDpsModel(mqttDpsModel);
                        try {
                            String code = "0";
                            if (!TextUtils.isEmpty(mqttDp.code))
                                code = mqttDp.code;
                            jsonObject.put(code, subDps);
                        } catch (JSONException e) {
                            QLog.e(TAG, e);
                        }
                    }
                    jsonArray.put(jsonObject);
                }
            } else {
                // Scalar example: code "temp", dataType "INT", value "25" gives {"temp":25}. An
                // unrecognised dataType appends an empty object; JSON errors are logged, but a
                // value that fails to parse throws to the caller.
                JSONObject jsonObject = new JSONObject();
                String value = mqttDp.getValue().toString();
                try {
                    String code = "0";
                    if (!TextUtils.isEmpty(mqttDp.code))
                        code = mqttDp.code;
                    if (mqttDp.dataType.equalsIgnoreCase("2") || mqttDp.dataType.equalsIgnoreCase("INT")) {
                        jsonObject.put(code, Integer.parseInt(value));
                    } else if (mqttDp.dataType.equalsIgnoreCase("3") || mqttDp.dataType.equalsIgnoreCase("FLOAT")) {
                        jsonObject.put(code, Float.parseFloat(value));
                    } else if (mqttDp.dataType.equalsIgnoreCase("4") || mqttDp.dataType.equalsIgnoreCase("DOUBLE")) {
                        jsonObject.put(code, Double.parseDouble(value));
                    } else if (mqttDp.dataType.equalsIgnoreCase("5") || mqttDp.dataType.equalsIgnoreCase("ENUM")) {
                        jsonObject.put(code, Integer.parseInt(value));
                    } else if (mqttDp.dataType.equalsIgnoreCase("7") || mqttDp.dataType.equalsIgnoreCase("DATE")) {
                        jsonObject.put(code, Long.parseLong(value));
                    } else if (mqttDp.dataType.equalsIgnoreCase("6") || mqttDp.dataType.equalsIgnoreCase("TEXT")) {
                        jsonObject.put(code, value);
                    } else if (mqttDp.dataType.equalsIgnoreCase("1") || mqttDp.dataType.equalsIgnoreCase("BOOL")) {
                        jsonObject.put(code, Boolean.parseBoolean(mqttDp.getValue().toString()));
                    }
                } catch (JSONException e) {
                    QLog.e(TAG, e);
                }

                jsonArray.put(jsonObject);
            }

        }
        return jsonArray;
    }
}
