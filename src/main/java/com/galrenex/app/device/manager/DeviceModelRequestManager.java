/*
 * Fetches a product's thing model and a device's business attribute values with two cached service
 * queries, then merges them into one property list for a callback. request() starts both queries.
 * Each response handler stores either its parsed list or its error in the shared fields, then
 * calls handleCallback. handleCallback reports the first error it sees through onFail once; if
 * there is no error and both queries have succeeded, it combines resultList and valueList through
 * DataConvertUtils and calls onResultCallback. A manager is configured only through its Builder.
 */
package com.galrenex.app.device.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrenex.app.device.bean.BusinessValue;
import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.QuecProductTSLPropertyModel;
import com.galrenex.app.device.bean.TSLEvent;
import com.galrenex.app.device.callback.IDeviceTSLModelCallback;
import com.galrenex.app.device.deviceservice.IDevService;
import com.galrenex.app.device.utils.CacheTSLModel;
import com.galrenex.app.device.utils.DataConvertUtils;
import com.galrenex.app.device.utils.DeviceServiceFactory;
import com.galrenex.app.device.utils.ObjectModelParse;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.common.entity.QuecError;
import com.galrenex.basic.queclog.QLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceModelRequestManager {
    private static final String TAG = "deviceModelRequest";

    /**
     * Holds the request parameters until build() copies them into a new manager; filterType stays
     * 0 unless it is set.
     */
    public static final class Builder {
        String productKey;
        String deviceKey;
        String gatewayPk;
        String gatewayDk;
        IDeviceTSLModelCallback callback;
        List<String> codeList;
        List<String> typeList;
        int filterType;

        public Builder setProductKey(String productKey) {
            this.productKey = productKey;
            return this;
        }

        public Builder setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
            return this;
        }


        public Builder setGatewayPk(String gatewayPk) {
            this.gatewayPk = gatewayPk;
            return this;
        }

        public Builder setGatewayDk(String gatewayDk) {
            this.gatewayDk = gatewayDk;
            return this;
        }

        public Builder setCallback(IDeviceTSLModelCallback callback) {
            this.callback = callback;
            return this;
        }

        public DeviceModelRequestManager build() {
            return new DeviceModelRequestManager(this);
        }

        public Builder setCodeList(List<String> codeList) {
            this.codeList = codeList;
            return this;
        }

        public Builder setTypeList(List<String> valueType) {
            this.typeList = valueType;
            return this;
        }

        public Builder setFilterType(int filterType) {
            this.filterType = filterType;
            return this;
        }
    }

    protected String productKey;
    /**
     * Counts error-free calls to handleCallback; the merged result is delivered when this reaches
     * 2, which means both queries have finished without errors.
     */
    protected AtomicInteger requestAtomic = new AtomicInteger(0);
    /**
     * Only the call that moves this from 0 to 1 calls onFail, so the callback gets at most one
     * failure even when both queries fail.
     */
    protected AtomicInteger failAtomic = new AtomicInteger(0);
    protected String deviceKey;
    protected String gatewayPk;
    protected String gatewayDk;
    private IDeviceTSLModelCallback callback;
    List<String>  codeList;
    List<String>  typeList;

    private int filterType;


    /**
     * Set only by the thing-model query's exception and onFail paths; handleCallback checks it
     * before valueThrowable, so it wins when both are set.
     */
    private Throwable tlsCacheThrowable;
    /**
     * Model entries parsed from the thing-model response; these are later matched by code against
     * valueList.
     */
    private List<ModelBasic> resultList = new ArrayList<>();
    /**
     * Business values parsed from the customizeTslInfo array; an empty list means every property
     * is returned without a value.
     */
    private List<BusinessValue> valueList = new ArrayList<>();
    /**
     * Set by the attribute query's errors, and also by the thing-model query when its response
     * code is not 200.
     */
    private Throwable valueThrowable;




    protected DeviceModelRequestManager(Builder builder) {
        productKey = builder.productKey;
        deviceKey = builder.deviceKey;
        gatewayDk = builder.gatewayDk;
        gatewayPk = builder.gatewayPk;
        callback = builder.callback;
        codeList = builder.codeList;
        typeList = builder.typeList;
        filterType = builder.filterType;
    }

    /**
     * The two queries are independent; handleCallback waits for both, so the order they finish in
     * does not matter.
     */
    public void request() {
        getProductTslWithCache();

        getBusinessAttributesWithCache();

    }

    private void getBusinessAttributesWithCache() {

        DeviceServiceFactory.getInstance().getService(IDevService.class).queryBusinessAttributesWithCache(QuecBaseApp.getInstance(), codeList, productKey, deviceKey,typeList,gatewayPk,gatewayDk, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                QLog.i(TAG,"queryBusinessAttributesWithCache onSuccess");
                try {
                    // An empty response is not an error: no values are added, and the query still
                    // counts as a success in handleCallback.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject responseJsonObject = new JSONObject(result);
                        if (responseJsonObject.length() > 0) {
                            int code = responseJsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject dataJson = responseJsonObject.optJSONObject("data");
                                if (dataJson != null) {
                                    // A missing or empty customizeTslInfo leaves valueList
                                    // unchanged, and this is still treated as success.
                                    if (dataJson.has("customizeTslInfo")) {
                                        JSONArray customizeTslInfoJSON = dataJson.optJSONArray("customizeTslInfo");
                                        Type listType = new TypeToken<List<BusinessValue>>() {}.getType();
                                        List<BusinessValue> modelMapList = new ArrayList<>();
                                        if (customizeTslInfoJSON != null && customizeTslInfoJSON.length() > 0) {
                                             modelMapList = new Gson().fromJson(customizeTslInfoJSON.toString(), listType);
                                        }
                                        valueList.addAll(modelMapList);
                                    }


                                }

                            } else {
                                String msg = responseJsonObject.optString("msg");
                                // A code of 5041 is only logged and sets no error, so the merge
                                // continues and the properties have no values.
                                if (responseJsonObject.optInt("code", 0) == 5041)
                                    QLog.i(TAG,"getBusinessAttributesWithCache no data");
                                else
                                    valueThrowable = new QuecError(code, msg);
                            }
                        }
                    }
                }catch (Exception e){
                    // Any parse failure, such as invalid JSON or a Gson mapping error, becomes a
                    // generic Throwable so that handleCallback reports a failure.
                    QLog.i("DeviceServiceImp----getProductTslcache", e.toString());
                    valueThrowable = new Throwable("");
                }

                // Reached on every success path, whether or not values were found, so the
                // completion count still advances.
                handleCallback();
            }

            @Override
            public void onFail(Throwable error) {
                valueThrowable = error;
                handleCallback();
            }
        });
    }
    private void getProductTslWithCache() {
        DeviceServiceFactory.getInstance().getService(IDevService.class).queryProductTSLWithCache(QuecBaseApp.getInstance(), productKey, new IHttpCallBack() {

            @Override
            public void onSuccess(String result) {

                try {
                    // There is no empty check here: an empty or malformed body throws, and the
                    // catch below turns it into tlsCacheThrowable.
                    JSONObject responseJsonObject = new JSONObject(result);
                    int code = responseJsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = responseJsonObject.optJSONObject("data");
                        List<ModelBasic> modeBasicList = new ArrayList<>();
                        if (data != null && data.length() > 0) {
                            //保存本地模型
                            CacheTSLModel.saveModelsToMap(productKey);
                            // With filterType 0 only the properties are kept; any other value also
                            // parses the events and appends them as ModelBasic entries through
                            // CacheTSLModel.getModelBasic.
                            if (filterType == 0) {
                                modeBasicList = ObjectModelParse.buildModelListContent(data);
                            } else {
                                List<ModelBasic> parsePropertys = ObjectModelParse.buildModelListContent(data);
                                List<TSLEvent> parseEvents = ObjectModelParse.buildEventListContent(data);
                                 modeBasicList = CacheTSLModel.getModelBasic(parsePropertys, parseEvents);
                            }
                            if (!modeBasicList.isEmpty()) {
                                resultList.addAll(modeBasicList);
                            }
                        }
                    } else {
                        String msg = responseJsonObject.optString("msg");
                        // This error is stored in valueThrowable, not tlsCacheThrowable, so it is
                        // reported only if no thing-model exception error is set.
                        valueThrowable = new QuecError(code, msg);
                    }
                } catch (Exception e) {
                    QLog.i("DeviceServiceImp----getProductTslcache", e.toString());
                    tlsCacheThrowable = new Throwable("");
                }

                handleCallback();
            }

            @Override
            public void onFail(Throwable error) {
                tlsCacheThrowable = error;
                handleCallback();
            }
        });
    }


    private void handleCallback() {
        if (tlsCacheThrowable != null) {
            // getAndIncrement returns 0 only on the first failing call, so a second failing call
            // gets here but skips onFail.
            if (failAtomic.getAndIncrement() == 0) {
                callback.onFail(tlsCacheThrowable);
            }
            return;
        }
        if (valueThrowable != null) {
            if (failAtomic.getAndIncrement() == 0) {
                callback.onFail(valueThrowable);
            }
            return;
        }
        List<QuecProductTSLPropertyModel> quecProductTSLPropertyModelMap = new ArrayList<>();
        // Example: the thing-model query succeeds first, the count becomes 1 and nothing is sent;
        // the attribute query then succeeds, the count becomes 2 and the merge runs.
        if (requestAtomic.incrementAndGet() == 2) {
            // map 汇总成列表返回
            try {
                // If the merge throws, the exception is only logged and the callback gets an empty
                // list.
                quecProductTSLPropertyModelMap = DataConvertUtils.combineListToModelBridgeBasic(resultList, valueList);
            } catch (Exception e) {
                QLog.i("DeviceServiceImp----getProductTslcache", e.toString());
            }
            // This local list hides the resultList field. It copies the raw-typed models into the
            // wildcard-typed list that onResultCallback takes.
            List<QuecProductTSLPropertyModel<?>> resultList = new ArrayList<>();
            for (QuecProductTSLPropertyModel quecProductTSLPropertyModel : quecProductTSLPropertyModelMap){
                resultList.add(quecProductTSLPropertyModel);
            }
            callback.onResultCallback(resultList);
        }
    }






}
