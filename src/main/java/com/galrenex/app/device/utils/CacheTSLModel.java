/*
 * Turns a product's event definitions into ModelBasic entries and puts them beside its property
 * definitions. saveModelsToMap reads the product's thing model from local cache through
 * IDevService. It then writes the merged properties-plus-events list, the events and the services
 * into ProductObjectModelCache under the product key, and only logs a failure. getModelBasic does
 * the merge, and DeviceModelRequestManager also calls it directly when events are requested.
 */
package com.galrenex.app.device.utils;

import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.TSLEvent;
import com.galrenex.app.device.bean.TSLService;
import com.galrenex.app.device.callback.IDeviceTSLCallBack;
import com.galrenex.app.device.deviceservice.IDevService;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheTSLModel {
    private static final String TAG = "CacheTSLModel";

    //保存
    public static void saveModelsToMap(
            String pk) {

        // The caller is not told the outcome: success fills ProductObjectModelCache and failure is
        // only logged.
        DeviceServiceFactory.getInstance().getService(IDevService.class).getProductTSLFromLocalCache(pk, new IDeviceTSLCallBack() {
            @Override
            public void onSuccess(List<ModelBasic> modelBasic, List<TSLEvent> eventBasic, List<TSLService> serviceBasic) {
                //写入属性
                ProductObjectModelCache.getInstance().saveStructData(pk, getModelBasic(modelBasic, eventBasic));
                //写入事件
                ProductObjectModelCache.getInstance().saveEventData(pk, eventBasic);
                // 写入服务
                ProductObjectModelCache.getInstance().saveServiceData(pk, serviceBasic);
            }

            @Override
            public void onFail(Throwable error) {
                QLog.i("getProductTSLFromLocalCache fail: " + error);
            }
        });
    }


    //合并 属性结构 和 事件
    public static List<ModelBasic> getModelBasic(List<ModelBasic> modelBasicList, List<TSLEvent> eventsList){
        // Properties are copied first, so each event entry follows every property in the returned
        // list.
        List<ModelBasic> quecProductTSLPropertyItemBeans = new ArrayList<>();

        if (modelBasicList != null)
            quecProductTSLPropertyItemBeans.addAll(modelBasicList);
        // Events are merged only when the property list is non-null as well, because a referenced
        // output is looked up in that list; with null properties, the result is empty.
        if (eventsList != null && modelBasicList != null) {
            //解析另一个
            for (TSLEvent model : eventsList) {
                ModelBasic propertyItemBean = new ModelBasic();
                propertyItemBean.setId(model.getId());
                propertyItemBean.setCode(model.getCode());
                // The event's type goes into both dataType and type of the new entry.
                propertyItemBean.setDataType(model.getType());
                propertyItemBean.setName(model.getName());
                propertyItemBean.setSubType(model.getSubType());
                propertyItemBean.setSort(model.getSort());
                propertyItemBean.setType(model.getType());
                propertyItemBean.setDesc(model.getDesc());
                if (model.getOutputData() != null && !model.getOutputData().isEmpty()) {
                    List<ModelBasic> outputDataItemArray = new ArrayList<>();
                    List<TSLEvent.OutPutData> outPutDataList = new ArrayList<>();
                    for (TSLEvent.OutPutData outPutData : model.getOutputData()) {
                        // A referenced output points to a property. The text after the last "/" is
                        // the property id; for example, "a/b/7" gives "7", which matches the first
                        // property whose id prints as "7". A reference with no match adds nothing.
                        if (outPutData.get$ref() != null) {
                            String[] split = outPutData.get$ref().split("/");
                            String outPutDataId = split[split.length - 1];
                            for (ModelBasic modelBasic : modelBasicList) {
                                if (String.valueOf(modelBasic.id).equals(outPutDataId)) {
                                    outputDataItemArray.add(modelBasic);
                                    break;
                                }
                            }
                        } else {
                            //当结构体时
                            outPutDataList.add(outPutData);
                        }
                    }
                    // Outputs that had no reference are inline definitions. They are turned back
                    // into JSON and parsed like property definitions, then appended after the
                    // referenced properties.
                    if (!outPutDataList.isEmpty()) {
                        JSONArray pInputArray = null;
                        try {
                            String s = QuecGsonUtil.INSTANCE.gsonString(outPutDataList);
                            pInputArray = new JSONArray(s);
                            List<ModelBasic> pInputDataItemArray = ObjectModelParse.buildModelListContent(pInputArray);
                            outputDataItemArray.addAll(pInputDataItemArray);
                        } catch (JSONException e) {
                            QLog.e(TAG,"buildModelListContent fail: " + e);
                        }
                    }
                    // Specs are set only when the event has outputs; otherwise the entry keeps
                    // whatever specs ModelBasic starts with.
                    propertyItemBean.setSpecs(outputDataItemArray);
                }
                quecProductTSLPropertyItemBeans.add(propertyItemBean);
            }
        }
        return quecProductTSLPropertyItemBeans;

    }


}
