/*
 * Turns a typed data-point message into JSON payloads keyed by code. transformKV folds every data
 * point into a "kv" object through dataModelToKv and stores it as rawData, then
 * rawDataToOriginData wraps that in a "message" envelope carrying the product key, device key and
 * a type/subtype pair derived from the action. It expects dps already typed and coded, such as the
 * list built by TTLV_TypeDataToDPS.transform.
 */
package com.galrenex.app.device.ws;

import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsMessageUtil {

    public static QuecIotDataPointsModel transformKV(QuecIotDataPointsModel dataPointsModel){
        // dps must not be null, since the loop dereferences it directly. A repeated code
        // overwrites the earlier entry in kv.
        List<QuecIotDataPointsModel.DataModel> dataModels = dataPointsModel.dps;
        JSONObject message = new JSONObject();
        JSONObject kv = new JSONObject();
        for(QuecIotDataPointsModel.DataModel dataModel : dataModels){
            dataModelToKv(dataModel, kv);

        }
        try {
            message.put("kv", kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataPointsModel.rawData = message;
        dataPointsModel.originData = rawDataToOriginData(dataPointsModel, dataPointsModel.rawData);
        QLog.i("WsMessageUtil", "rawData:" + dataPointsModel.rawData);
        QLog.i("WsMessageUtil", "originData:" + dataPointsModel.originData);
        return dataPointsModel;
    }


    /**
     * Example: a TSL_REPORT message yields
     * {"cmd":"message","data":{"productKey":pk,"deviceKey":dk,"type":"MATTR","subtype":"REPORT","data":{"kv":{...}}}}.
     * Actions not listed here, such as a service response, produce no type or subtype keys.
     */
    private static JSONObject rawDataToOriginData(QuecIotDataPointsModel dataPointsModel, JSONObject rawData){
        JSONObject contents = new JSONObject();
        try {
            contents.put("cmd", "message");
            JSONObject data = new JSONObject();
            data.put("productKey", dataPointsModel.pk);
            data.put("deviceKey", dataPointsModel.dk);
            if(dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionTSL_REPORT){
                data.put("type", "MATTR");
                data.put("subtype", "REPORT");
            }else if(dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionLOCATION_INFO_KV){
                data.put("type", "LOCATION");
                data.put("subtype", "INFO-KV");
            }else if(dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_INFO){
                data.put("type", "MEVENT");
                data.put("subtype", "INFO");
            }else if(dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_WARN){
                data.put("type", "MEVENT");
                data.put("subtype", "WARN");
            }else if(dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionEVENT_ERROR){
                data.put("type", "MEVENT");
                data.put("subtype", "ERROR");
            }
            data.put("data", rawData);
            contents.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contents;
    }

    private static void dataModelToKv(QuecIotDataPointsModel.DataModel dataModel, JSONObject kv){
        try {
            // Switching on a null dataType throws NullPointerException, which the JSONException
            // handler does not catch.
            switch (dataModel.dataType) {
                case "STRUCT":
                case "EVENT":
                    // STRUCT and EVENT values must already be lists of DataModel; their members
                    // become a nested object keyed by their codes.
                    List<QuecIotDataPointsModel.DataModel> structModels = (List<QuecIotDataPointsModel.DataModel>) dataModel.value;
                    JSONObject structJSONObject = new JSONObject();
                    for (QuecIotDataPointsModel.DataModel structModel : structModels) {
                        dataModelToKv(structModel, structJSONObject);
                    }
                    kv.put(dataModel.code, structJSONObject);
                    break;
                case "ARRAY":
                    JSONArray arrayJSONObject = new JSONArray();
                    List<QuecIotDataPointsModel.DataModel> dataModels = (List<QuecIotDataPointsModel.DataModel>) dataModel.value;
                    for (QuecIotDataPointsModel.DataModel model : dataModels) {
                        // Only STRUCT elements are expanded into objects; every other element,
                        // EVENT included, is appended as its raw value.
                        if (model.dataType.equals("STRUCT")) {
                            List<QuecIotDataPointsModel.DataModel> structModels_ = (List<QuecIotDataPointsModel.DataModel>) model.value;
                            JSONObject _JSONObject = new JSONObject();
                            for (QuecIotDataPointsModel.DataModel structModel : structModels_) {
                                dataModelToKv(structModel, _JSONObject);
                            }
                            arrayJSONObject.put(_JSONObject);
                        } else {
                            arrayJSONObject.put(model.value);
                        }
                    }
                    kv.put(dataModel.code, arrayJSONObject);
                    break;
                default:
                    // Scalars are stored under the code as they are; with org.json, putting a null
                    // value removes the key instead of storing null.
                    kv.put(dataModel.code, dataModel.value);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
