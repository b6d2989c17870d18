/*
 * Implements the device service interface as a thin layer over the shared HTTP service. Nearly
 * every method packs its arguments into a string map, looks up HttpServiceManager through
 * HttpServiceFactory, sends one request to an address from HttpUrl, and passes the raw response
 * text or the failure to the caller's IHttpCallBack. Optional arguments are added only when
 * non-empty or positive, and bean or list arguments are serialized to JSON and sent as a single
 * "json" entry. A few methods add offline handling: they choose between a live request and a
 * locally cached copy of TSL data, business attributes or gateway child lists, and refresh that
 * copy after a successful request. The TSL helpers turn the TSL document into model, event and
 * service lists, and the deprecated getProductTSLValueWithProductKey chains a TSL query with a
 * business-attribute query and merges both into one JSON array of attributes with values and
 * specs.
 */
package com.galrenex.app.device.deviceservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrenex.app.common.tools.utils.GlobalConfig;
import com.galrenex.app.device.bean.ArraySpecs;
import com.galrenex.app.device.bean.ArrayStructSpecs;
import com.galrenex.app.device.bean.BatchControlDevice;
import com.galrenex.app.device.bean.BatchDeleteCloudTiming;
import com.galrenex.app.device.bean.BatchParam;
import com.galrenex.app.device.bean.BindingPureBtDeviceParam;
import com.galrenex.app.device.bean.BooleanSpecs;
import com.galrenex.app.device.bean.BusinessValue;
import com.galrenex.app.device.bean.CloudTiming;
import com.galrenex.app.device.bean.CloudTimingList;
import com.galrenex.app.device.bean.DeviceAssociationBean;
import com.galrenex.app.device.bean.DeviceChartListBean;
import com.galrenex.app.device.bean.DeviceCodeList;
import com.galrenex.app.device.bean.DeviceCompareBean;
import com.galrenex.app.device.bean.DeviceDisassociationBean;
import com.galrenex.app.device.bean.DeviceUpgrade;
import com.galrenex.app.device.bean.FetchPlan;
import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.ModelBridgeBasic;
import com.galrenex.app.device.bean.NumSpecs;
import com.galrenex.app.device.bean.OfflineReminder;
import com.galrenex.app.device.bean.PlanUpdateStatus;
import com.galrenex.app.device.bean.PureBtDeviceBean;
import com.galrenex.app.device.bean.TSLEvent;
import com.galrenex.app.device.bean.TSLService;
import com.galrenex.app.device.bean.TextSpecs;
import com.galrenex.app.device.bean.TrackBean;
import com.galrenex.app.device.bean.UnbindingDeviceBean;
import com.galrenex.app.device.bean.UpdateGroup;
import com.galrenex.app.device.bean.UpgradeDeviceBean;
import com.galrenex.app.device.bean.UpgradePlan;
import com.galrenex.app.device.callback.IDeviceTSLCallBack;
import com.galrenex.app.device.callback.IDeviceTSLModelCallback;
import com.galrenex.app.device.constant.HttpUrl;
import com.galrenex.app.device.manager.DeviceModelRequestManager;
import com.galrenex.app.device.param.AddDeviceParam;
import com.galrenex.app.device.param.QuecEventParam;
import com.galrenex.app.device.utils.CacheTSLModel;
import com.galrenex.app.device.utils.DeviceServiceFactory;
import com.galrenex.app.device.utils.JsonUtils;
import com.galrenex.app.device.utils.ObjectModelParse;
import com.galrenex.app.device.utils.ReplaceUtils;
import com.galrenex.basic.quecEncypt.SHA256Util;
import com.galrenex.app.quecnetwork.http.RequestMethod;
import com.galrenex.app.quecnetwork.httpservice.AbstractHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.IResponseCallBack;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.app.quecnetwork.v2.QuecHttp;
import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;
import com.galrenex.basic.common.utils.QuecCacheDataUtils;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.QuecNetworkUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.basic.quecmmkv.MmkvManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method looks up HttpServiceManager from HttpServiceFactory at call time instead of holding
 * it in a field, so an instance carries no state beyond the log tag and its methods can be called
 * in any order and from separate callers without setup. The class-level deprecation covers every
 * method below, including the ones that are not individually marked.
 */
@Deprecated
public class IDevServiceImpl implements IDevService {


    /**
     * Log tag used by the QLog calls and by the stack dump in trace; the Log.d calls in the merge
     * code write the same text as a literal instead of referring to this constant, so renaming it
     * changes only part of the output.
     */
    private static final String TAG = "IDevServiceImpl";

    /**
     * POSTs pk and sn, both put even when null or empty, plus deviceName only when it is
     * non-empty, so an empty name leaves the key out instead of sending a blank value. The
     * response body reaches callBack.onSuccess as raw text without any look at its code field, so
     * a rejected bind still arrives through onSuccess and the caller must read the envelope; only
     * a transport-level failure reaches onFail.
     */
    @Override
    public void bindDeviceSn(String pk, String sn, String deviceName, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("sn", sn);
        if (!TextUtils.isEmpty(deviceName))
            params.put("deviceName", deviceName);
        // The same factory lookup and anonymous callback pattern repeat in almost every request
        // method below; a change to how requests are sent has to be made in each of them, since
        // there is no shared helper.
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // The callback is typed to String, so processStringCallBack receives the body as text and
        // forwards it untouched; any parsing happens in the caller, not here.
        httpService.request(HttpUrl.getBindDeviceSn(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET in which all three keys are optional: each of pk, dk and shareCode is added only when
     * non-empty, so a caller can look a device up by shareCode alone or by pk and dk. If all three
     * are empty the request goes out with an empty parameter map. The response text is forwarded
     * unchanged.
     */
    @Override
    public void queryDeviceInfo(String pk, String dk, String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(pk))
            params.put("pk", pk);
        if (!TextUtils.isEmpty(dk))
            params.put("dk", dk);
        if (!TextUtils.isEmpty(shareCode))
            params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryDeviceInfo(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * DELETE carrying pk and dk, both put unconditionally, so a null argument becomes a null map
     * value and its treatment is left to HttpServiceManager. The six-argument overload below uses
     * the same address with extra keys.
     */
    @Override
    public void unBindDevice(String pk, String dk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUnBindDevice(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Same DELETE address as the two-argument unBindDevice. isInit is always sent as the text
     * "true" or "false" from String.valueOf, while random and pureBtResetCredentials are added
     * only when non-empty, so passing null or "" for them produces exactly the two-argument
     * request plus isInit.
     */
    @Override
    public void unBindDevice(String pk, String dk, boolean isInit, String random, String pureBtResetCredentials, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        params.put("isInit", String.valueOf(isInit));
        if (!TextUtils.isEmpty(random)) params.put("random", random);
        if (!TextUtils.isEmpty(pureBtResetCredentials)) params.put("pureBtResetCredentials", pureBtResetCredentials);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUnBindDevice(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Builds an object map with fid, only when non-empty, and the pkdkDtoList list, serializes it
     * with QuecGsonUtil into one JSON string, and sends that string as the single "json" entry of
     * a DELETE. With fid "f1" and one bean the body is an object holding fid and a one-element
     * pkdkDtoList array; key order follows the HashMap, not insertion.
     */
    @Override
    public void batchUnbindingDevice(String fid, List<UnbindingDeviceBean> pkdkDtoList, IHttpCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(fid))
            params.put("fid", fid);
        params.put("pkdkDtoList", pkdkDtoList);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // Serializing the mixed map lets the list beans appear as nested JSON objects inside the
        // one string, which a flat Map of strings could not carry.
        String paramss = QuecGsonUtil.INSTANCE.gsonString(params);
        Map<String, String> paramss2 = new HashMap<>();
        paramss2.put("json", paramss);
        // Writes a trace marker and the current call stack to the log before the request, so each
        // batch unbind records which callers started it.
        trace("batchUnbindingDevice2");
        httpService.request(HttpUrl.getBatchUnbindingDevice(), RequestMethod.DELETE, paramss2, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Delegates to queryUserDeviceListV2 with pkList and secondItemCode set to "" and
     * isAssociation false. There the empty pkList is dropped, while secondItemCode is still put as
     * an empty string and isAssociation goes out as "false".
     */
    @Override
    public void queryUserDeviceList(String deviceName, int page, int pageSize, IHttpCallBack callBack) {
        queryUserDeviceListV2("", false, "", deviceName, page, pageSize, callBack);
    }

    /**
     * Paged GET: page, pageSize and isAssociation are always sent as text (page 1 and pageSize 10
     * give "1" and "10"), secondItemCode is always put as given, and deviceName and pkList only
     * when non-empty. pkList is passed through as one string, so any joining of several values is
     * the caller's job.
     */
    @Override
    public void queryUserDeviceListV2(String pkList, boolean isAssociation, String secondItemCode, String deviceName, int page, int pageSize, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceName))
            params.put("deviceName", deviceName);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("isAssociation", String.valueOf(isAssociation));
        params.put("secondItemCode", secondItemCode);
        if (!TextUtils.isEmpty(pkList))
            params.put("pkList", pkList);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryUserDeviceList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POSTs authCode, pk, dk and pwd, all four unconditionally; unlike the Wi-Fi binding methods
     * there is no deviceName argument, so no name is attached at bind time through this path.
     */
    @Override
    public void bindDeviceByBlueTooth(String authCode, String pk, String dk, String pwd, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("authCode", authCode);
        params.put("pk", pk);
        params.put("dk", dk);
        params.put("pwd", pwd);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getBindDeviceByBlueTooth(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POST of a share request. acceptingExpireAt is always sent, while coverMark and
     * sharingExpireAt are sent only when positive, so 0 or a negative value leaves the key out
     * entirely. For example coverMark 0 and sharingExpireAt 5000 send acceptingExpireAt, pk, dk
     * and sharingExpireAt, but no coverMark.
     */
    @Override
    public void shareDeviceInfo(long acceptingExpireAt, String pk, String dk, int coverMark, long sharingExpireAt, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("acceptingExpireAt", String.valueOf(acceptingExpireAt));
        params.put("pk", pk);
        params.put("dk", dk);
        if (coverMark > 0)
            params.put("coverMark", String.valueOf(coverMark));
        if (sharingExpireAt > 0)
            params.put("sharingExpireAt", String.valueOf(sharingExpireAt));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getShareDeviceInfo(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POSTs shareCode always and deviceName only when non-empty, so a share can be accepted
     * without giving the device a local name.
     */
    @Override
    public void acceptShareDevice(String shareCode, String deviceName, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceName))
            params.put("deviceName", deviceName);
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getAcceptShareDevice(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * DELETE with shareCode only. It differs from cancelShareByOwner solely in the HttpUrl
     * address, so which side cancels is decided by the method the caller picks, not by any
     * parameter.
     */
    @Override
    public void cancelShareByReceiver(String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getCancelShareByReceiver(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Owner-side counterpart of cancelShareByReceiver: same single shareCode key and DELETE
     * method, different address.
     */
    @Override
    public void cancelShareByOwner(String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getCancelShareByOwner(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET keyed by pk and dk, both sent unconditionally; the share user list comes back as raw
     * response text.
     */
    @Override
    public void getDeviceShareUserList(String pk, String dk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceShareUserList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * PUT carrying deviceName, pk and dk, all unconditional, so an empty name is sent as an empty
     * value here, whereas bindDeviceSn omits an empty name.
     */
    @Override
    public void changeDeviceInfo(String deviceName, String pk, String dk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceName", deviceName);
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getChangeDeviceInfo(), RequestMethod.PUT, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * PUT with deviceName and shareCode, both unconditional; the device is addressed by its
     * shareCode instead of pk and dk.
     */
    @Override
    public void changeShareDeviceName(String deviceName, String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceName", deviceName);
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getChangeShareDeviceName(), RequestMethod.PUT, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Plain GET of the TSL document for pk with no caching. queryProductTSLWithCache sends the
     * same request to the same address but also stores the result and can answer offline.
     */
    @Override
    public void queryProductTSL(String pk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryProductTSL(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Chooses its source from the network status QuecNetworkUtil reports. Without a connection it
     * answers from QuecCacheDataUtils, turning a missing entry into an empty-string success, so
     * callers see success rather than failure and must handle an empty body. With a connection it
     * sends the same GET as queryProductTSL and, on success, saves the raw response under pk
     * before forwarding it, so the next offline call for that pk returns this copy.
     */
    @Override
    public void queryProductTSLWithCache(Context context, String pk, IHttpCallBack callBack) {
        // The whole request path sits inside the status callback, so nothing is sent until the
        // status is known, and the caller's callback runs from inside that status callback.
        QuecNetworkUtil.getCurrentNetworkStatus(netType -> {
            if (!netType) {
                // A null entry becomes "", so offline callers must treat an empty body as no data;
                // getProductTSLWithCache does so by failing to parse it and returning empty lists.
                String deviceTSLData = QuecCacheDataUtils.getDeviceTSLCacheData(pk);
                callBack.onSuccess(deviceTSLData == null ? "" : deviceTSLData);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("pk", pk);
                HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
                httpService.request(HttpUrl.getQueryProductTSL(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
                    @Override
                    public void onFail(Throwable e) {
                        callBack.onFail(e);
                    }

                    @Override
                    public void processStringCallBack(String response) {
                        // The body is stored before the callback and whatever its code field says,
                        // so the offline copy for pk is always the most recent response received,
                        // envelope included.
                        QuecCacheDataUtils.saveDeviceTSLData(context, pk, response);
                        callBack.onSuccess(response);
                    }
                });
            }
        });
    }

    /**
     * Goes through the IDevService that DeviceServiceFactory returns instead of calling this
     * instance directly, then parses the TSL into model, event and service lists. Parse problems
     * never reach onFail: a non-200 code, missing or empty data, an empty offline body or any
     * exception all produce three empty lists through onSuccess, and only a transport failure of
     * the fetch calls onFail.
     */
    @Override
    public void getProductTSLWithCache(String pk, IDeviceTSLCallBack callBack) {
        IDevService iDevService = DeviceServiceFactory.getInstance().getService(IDevService.class);
        // The application instance from QuecBaseApp is the Context handed to the cached fetch, so
        // callers of this method need not supply one.
        iDevService.queryProductTSLWithCache(QuecBaseApp.getInstance(), pk, new IHttpCallBack() {
            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                callBack.onFail(e);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 when code is missing or not numeric, so such a body counts
                    // as non-200 and the callback receives three empty lists.
                    if (object.optInt("code") == 200) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null && data.length() != 0) {
                            List<ModelBasic> modelBasicList = new ArrayList<>();
                            List<TSLEvent> eventBeanList;
                            List<TSLService> serviceBeans;
                            // Registers pk with CacheTSLModel before parsing. The three lists are
                            // built by ObjectModelParse from the whole data object, whereas
                            // getProductTSLFromLocalCache hands it only the properties array.
                            CacheTSLModel.saveModelsToMap(pk);
                            modelBasicList = ObjectModelParse.buildModelListContent(data);
                            eventBeanList = ObjectModelParse.buildEventListContent(data);
                            serviceBeans = ObjectModelParse.buildServiceListContent(data);
                            callBack.onSuccess(modelBasicList, eventBeanList, serviceBeans);
                            return;
                        }
                    }
                    // Reached when code is not 200 or data is null or empty; the caller always
                    // gets three non-null lists.
                    callBack.onSuccess(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } catch (Exception e) {
                    callBack.onSuccess(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    QLog.e(TAG, e);
                }
            }
        });
    }

    /**
     * Reads only the copy stored by queryProductTSLWithCache and never touches the network.
     * Properties go through ObjectModelParse, while events and services are mapped directly into
     * TSLEvent and TSLService by Gson. Each list that is absent, empty or unparsed is replaced by
     * a new empty list, so the callback never receives null; a non-200 code or any exception ends
     * in three empty lists.
     */
    @Override
    public void getProductTSLFromLocalCache(String pk, IDeviceTSLCallBack callBack) {
        String tSLCacheData = QuecCacheDataUtils.getDeviceTSLCacheData(pk);
        try {
            JSONObject json = new JSONObject(tSLCacheData);
            // getInt, unlike the optInt used elsewhere, throws when code is missing, which lands
            // in the catch and yields three empty lists.
            if (json.getInt("code") == 200) {
                JSONObject dataObj = json.optJSONObject("data");
                // When data is missing, dataObj is null and this call throws into the catch,
                // giving the same empty-list result as a non-200 code.
                JSONArray propertiesArray = dataObj.optJSONArray("properties");
                JSONArray eventsArray = dataObj.optJSONArray("events");
                JSONArray servicesArray = dataObj.optJSONArray("services");
                List<ModelBasic> modelBasicList = null;
                List<TSLEvent> eventBeanList = null;
                List<TSLService> serviceBeans = null;
                //整理模型列表数据
                if (propertiesArray != null && propertiesArray.length() > 0)
                    modelBasicList = ObjectModelParse.buildModelListContent(propertiesArray);
                if (eventsArray != null && eventsArray.length() > 0) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // which Gson needs to build a List of TSLEvent instead of a list of plain
                    // maps.
                    Type buyListType = new TypeToken<List<TSLEvent>>() {
                    }.getType();
                    eventBeanList = new Gson().fromJson(eventsArray.toString(), buyListType);
                }
                if (servicesArray != null && servicesArray.length() > 0) {
                    Type buyListType2 = new TypeToken<List<TSLService>>() {
                    }.getType();
                    serviceBeans = new Gson().fromJson(servicesArray.toString(), buyListType2);
                }
                // Normalizing after parsing means an empty JSON array and a missing key end in the
                // same empty list, so consumers never need a null check.
                if (eventBeanList == null || eventBeanList.size() == 0) {
                    eventBeanList = new ArrayList<>();
                }
                if (modelBasicList == null || modelBasicList.size() == 0) {
                    modelBasicList = new ArrayList<>();
                }
                if (serviceBeans == null || serviceBeans.size() == 0) {
                    serviceBeans = new ArrayList<>();
                }
                callBack.onSuccess(modelBasicList, eventBeanList, serviceBeans);
            } else {
                callBack.onSuccess(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            }
        } catch (Exception e) {
            callBack.onSuccess(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            QLog.e(TAG, e);
        }
    }

    /**
     * GET of business attributes for pk and dk. codeList and typeList are each joined with commas
     * and the trailing comma is cut, so ["a","b"] becomes "a,b". A null or empty list leaves the
     * string null, so its key is not sent. Gateway keys are optional; pk and dk are always sent.
     * The response text is forwarded unchanged.
     */
    @Override
    public void queryBusinessAttributes(List<String> codeList, String pk, String dk, List<String> typeList, String gatewayPk, String gatewayDk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        String codeStr = null;
        if (codeList != null && codeList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String code : codeList) {
                sb.append(code).append(",");
            }
            codeStr = sb.toString();
            // The size check above guarantees at least one appended comma, so dropping the final
            // character never cuts into a code; a list holding only "" joins to "," and trims to
            // "", which the isEmpty check below then omits.
            codeStr = codeStr.substring(0, codeStr.length() - 1);
        }

        String typeStr = null;
        if (typeList != null && typeList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String type : typeList) {
                sb.append(type).append(",");
            }
            typeStr = sb.toString();
            typeStr = typeStr.substring(0, typeStr.length() - 1);


        }

        if (!TextUtils.isEmpty(gatewayPk))
            params.put("gatewayPk", gatewayPk);

        if (!TextUtils.isEmpty(gatewayDk))
            params.put("gatewayDk", gatewayDk);
        // Tested after joining, so the key goes out only when the joined text is non-empty; the
        // server key for typeList is "type", not "typeList".
        if (!TextUtils.isEmpty(codeStr)) {
            params.put("codeList", codeStr);
        }

        if (!TextUtils.isEmpty(typeStr)) {
            params.put("type", typeStr);
        }
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryBusinessAttributes(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Same request as queryBusinessAttributes, wrapped in network and cache handling keyed by the
     * uid read from MMKV with pk, dk and the gateway keys. Offline it returns the cached body, or
     * an empty-string success when there is no uid or no entry. Online, a transport failure falls
     * back to the cache and reaches onFail only when no uid or cached body exists; a success is
     * forwarded and then saved when uid is non-empty. codeList and typeList are not passed to the
     * cache calls, so differently filtered requests share one entry.
     */
    @Override
    public void queryBusinessAttributesWithCache(Context context, List<String> codeList, String pk, String dk, List<String> typeList, String gatewayPk, String gatewayDk, IHttpCallBack callBack) {
        // This call hands the context to getCurrentNetworkStatus as a second argument, while
        // queryProductTSLWithCache uses the single-argument form.
        QuecNetworkUtil.getCurrentNetworkStatus(netType -> {
            if (!netType) {
                // uid defaults to "" when MMKV has none; without a uid there is no cache key, so
                // the offline branch reports an empty-string success instead of failing.
                String uid = MmkvManager.getInstance().get("uid", "");
                if (!TextUtils.isEmpty(uid)) {
                    String cacheData = QuecCacheDataUtils.getDeviceBusinessAttributes(uid, pk, dk, gatewayPk, gatewayDk);
                    if (!TextUtils.isEmpty(cacheData)) {
                        callBack.onSuccess(cacheData);
                    } else {
                        callBack.onSuccess("");
                    }
                } else {
                    callBack.onSuccess("");
                }

            } else {
                // From here the map is built exactly as in queryBusinessAttributes; the two copies
                // have to change together or online results and the uncached method will diverge.
                Map<String, String> params = new HashMap<>();
                String codeStr = null;
                if (codeList != null && codeList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String code : codeList) {
                        sb.append(code).append(",");
                    }
                    codeStr = sb.toString();
                    codeStr = codeStr.substring(0, codeStr.length() - 1);
                }

                String typeStr = null;
                if (typeList != null && typeList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String type : typeList) {
                        sb.append(type).append(",");
                    }
                    typeStr = sb.toString();
                    typeStr = typeStr.substring(0, typeStr.length() - 1);
                }

                if (!TextUtils.isEmpty(gatewayPk))
                    params.put("gatewayPk", gatewayPk);

                if (!TextUtils.isEmpty(gatewayDk))
                    params.put("gatewayDk", gatewayDk);

                if (!TextUtils.isEmpty(codeStr)) {
                    params.put("codeList", codeStr);
                }

                if (!TextUtils.isEmpty(typeStr)) {
                    params.put("type", typeStr);
                }
                params.put("pk", pk);
                params.put("dk", dk);
                HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
                httpService.request(HttpUrl.getQueryBusinessAttributes(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
                    @Override
                    public void onFail(Throwable e) {
                        // On failure a cached body for the same key is reported through onSuccess,
                        // so callers cannot tell a live response from a cached one, and the
                        // original Throwable is dropped in that case.
                        String uid = MmkvManager.getInstance().get("uid", "");
                        if (!TextUtils.isEmpty(uid)) {
                            String cacheData = QuecCacheDataUtils.getDeviceBusinessAttributes(uid, pk, dk, gatewayPk, gatewayDk);
                            if (!TextUtils.isEmpty(cacheData)) {
                                callBack.onSuccess(cacheData);
                            } else {
                                callBack.onFail(e);
                            }
                        } else {
                            callBack.onFail(e);
                        }
                    }

                    @Override
                    public void processStringCallBack(String response) {
                        // The caller is notified before the save, and the body is cached whatever
                        // its code field says; uid is read again at this point rather than reused
                        // from any earlier read.
                        callBack.onSuccess(response);
                        String uid = MmkvManager.getInstance().get("uid", "");
                        if (!TextUtils.isEmpty(uid)) {
                            QuecCacheDataUtils.saveDeviceBusinessAttributes(context, uid, pk, dk, gatewayPk, gatewayDk, response);
                        }
                    }
                });
            }
        }, context);
    }

    /**
     * Puts all six arguments into the map unconditionally and delegates to the map overload; a
     * caller needing to omit a key or add others can build the map and call that overload
     * directly.
     */
    @Override
    public void queryProductPanelPath(String appId, String appVersion, String language, String pk, String platform, String whitelist, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("appVersion", appVersion);
        params.put("language", language);
        params.put("pk", pk);
        params.put("platform", platform);
        params.put("whitelist", whitelist);
        queryProductPanelPath(params, callBack);
    }

    /**
     * Sends the caller's map as the GET parameters without adding or removing keys, so the caller
     * controls the whole query.
     */
    @Override
    public void queryProductPanelPath(Map<String, String> params, IHttpCallBack callBack) {
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryProductPanelPath(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Converts usage and platform to decimal text, so usage 2 becomes "2", and puts them with
     * panelId and appVersion before handing the map to the map overload.
     */
    @Override
    public void queryAvailablePanelVersionById(String panelId, int usage, String appId, String appVersion, int platform, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("panelId", panelId);
        params.put("usage", String.valueOf(usage));
        params.put("appVersion", appVersion);
        params.put("platform", String.valueOf(platform));
        queryAvailablePanelVersionById(params, callBack);
    }

    /**
     * Map overload: GET to the available-panel-version address with the given map used as is.
     */
    @Override
    public void queryAvailablePanelVersionById(Map<String, String> params, IHttpCallBack callBack) {
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getAvailablePanelVersionById(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Fills a BatchParam and POSTs its Gson JSON as the "json" entry. data, deviceList and type
     * are always set; cacheTime, isCache, isCover and dataFormat only when positive, so 0 or a
     * negative value leaves that field at whatever the bean starts with. For example isCache 1
     * with cacheTime 0 sets only isCache of the two.
     */
    @Override
    public void batchControlDevice(String data, List<BatchControlDevice> deviceList, int cacheTime, int isCache, int isCover, int dataFormat, int type, IHttpCallBack callBack) {
        BatchParam param = new BatchParam();
        param.setData(data);
        param.setDeviceList(deviceList);
        if (cacheTime > 0)
            param.setCacheTime(cacheTime);
        if (isCache > 0)
            param.setIsCache(isCache);
        if (isCover > 0)
            param.setIsCover(isCover);
        if (dataFormat > 0)
            param.setDataFormat(dataFormat);
        param.setType(type);
        // A default Gson instance is used, so JSON field names follow the BatchParam field names
        // unless the bean itself annotates them.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(param);
        Map<String, String> params = new HashMap<>();
        params.put("json", jsonStr);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getBatchControlDevice(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET of a gateway's child list: pk and dk are always sent, page and pageSize only when
     * positive, so passing 0 for both sends neither key.
     */
    @Override
    public void getGatewayChildList(String pk, String dk, int page, int pageSize, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        if (page > 0)
            params.put("page", String.valueOf(page));
        if (pageSize > 0)
            params.put("pageSize", String.valueOf(pageSize));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getGetGatewayChildList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Unlike the other cached methods it does not ask QuecNetworkUtil; it reads an "isOnline" flag
     * from MMKV defaulting to false, so until something stores true every call answers from cache.
     * The cache is one MMKV string per pk and dk, written after each successful request; page and
     * pageSize are not part of the key, so the latest page fetched replaces the stored one. A
     * missing entry gives an empty-string success, and an online transport failure goes to onFail
     * with no cache fallback.
     */
    @Override
    public void getGatewayChildListWithCache(String pk, String dk, int page, int pageSize, IHttpCallBack callBack) {
        Boolean isOnline = MmkvManager.getInstance().get("isOnline", false);
        if (!isOnline) {
            // For pk "p1" and dk "d1" the key is device_gate_way_list_p1_d1. The same expression
            // is rebuilt in the success handler, and the two must stay identical or writes and
            // reads will use different keys.
            String key = "device_gate_way_list_" + pk + "_" + dk;
            String cacheRecord = MmkvManager.getInstance().get(key, "");
            if (!TextUtils.isEmpty(cacheRecord)) {
                callBack.onSuccess(cacheRecord);
            } else {
                callBack.onSuccess("");
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("pk", pk);
            params.put("dk", dk);
            if (page > 0)
                params.put("page", String.valueOf(page));
            if (pageSize > 0)
                params.put("pageSize", String.valueOf(pageSize));
            HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
            httpService.request(HttpUrl.getGetGatewayChildList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
                @Override
                public void onFail(Throwable e) {
                    callBack.onFail(e);
                }

                @Override
                public void processStringCallBack(String response) {
                    // Forwarded first, then stored whatever its code field says, so an error
                    // envelope also becomes the offline answer for this pk and dk.
                    callBack.onSuccess(response);
                    String key = "device_gate_way_list_" + pk + "_" + dk;
                    MmkvManager.getInstance().put(key, response);
                }
            });
        }
    }

    /**
     * Copies DeviceCodeList into the GET map: pk, dk, attributeCode, the two timestamps, page and
     * pageSize are always sent, page and pageSize as decimal text, while the gateway keys are
     * added only when non-empty. The bean must be non-null, since its getters are called directly.
     */
    @Override
    public void getPropertyDataList(DeviceCodeList bean, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", bean.getPk());
        params.put("dk", bean.getDk());
        params.put("attributeCode", bean.getAttributeCode());
        params.put("startTimestamp", bean.getStartTimestamp());
        params.put("endTimestamp", bean.getEndTimestamp());
        params.put("page", String.valueOf(bean.getPage()));
        params.put("pageSize", String.valueOf(bean.getPageSize()));
        if (!TextUtils.isEmpty(bean.getGatewayPk()))
            params.put("gatewayPk", bean.getGatewayPk());
        if (!TextUtils.isEmpty(bean.getGatewayDk()))
            params.put("gatewayDk", bean.getGatewayDk());
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getGetPropertyDataList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Like getPropertyDataList but from a TrackBean and without paging: locateTypes and the
     * gateway keys are optional, and the start and end timestamps are always sent as the strings
     * the bean holds.
     */
    @Override
    public void getLocationHistory(TrackBean bean, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", bean.getPk());
        params.put("dk", bean.getDk());
        if (!TextUtils.isEmpty(bean.getLocateTypes()))
            params.put("locateTypes", bean.getLocateTypes());
        params.put("startTimestamp", bean.getStartTimestamp());
        params.put("endTimestamp", bean.getEndTimestamp());
        if (!TextUtils.isEmpty(bean.getGatewayPk()))
            params.put("gatewayPk", bean.getGatewayPk());
        if (!TextUtils.isEmpty(bean.getGatewayDk()))
            params.put("gatewayDk", bean.getGatewayDk());
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getGetLocationHistory(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * countType and timeGranularity are ints sent only when positive, turned into text by
     * concatenating with "" (countType 3 gives "3"); the remaining keys follow getPropertyDataList
     * without page or pageSize.
     */
    @Override
    public void getPropertyChartList(DeviceChartListBean bean, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", bean.getPk());
        params.put("dk", bean.getDk());
        params.put("attributeCode", bean.getAttributeCode());
        if (bean.getCountType() > 0)
            params.put("countType", bean.getCountType() + "");
        if (bean.getTimeGranularity() > 0)
            params.put("timeGranularity", bean.getTimeGranularity() + "");
        params.put("startTimestamp", bean.getStartTimestamp());
        params.put("endTimestamp", bean.getEndTimestamp());
        if (!TextUtils.isEmpty(bean.getGatewayPk()))
            params.put("gatewayPk", bean.getGatewayPk());
        if (!TextUtils.isEmpty(bean.getGatewayDk()))
            params.put("gatewayDk", bean.getGatewayDk());
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getGetPropertyChartList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Here timeGranularity is a string on the bean and is sent under the plural key
     * timeGranularities when non-empty; countType is sent only when positive, and a single
     * currentTimestamp takes the place of the start and end pair used by the chart query.
     */
    @Override
    public void getPropertyCompare(DeviceCompareBean bean, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", bean.getPk());
        params.put("dk", bean.getDk());
        params.put("attributeCode", bean.getAttributeCode());
        params.put("currentTimestamp", bean.getCurrentTimestamp());
        if (bean.getCountType() > 0)
            params.put("countType", bean.getCountType() + "");
        if (!TextUtils.isEmpty(bean.getTimeGranularity()))
            params.put("timeGranularities", bean.getTimeGranularity());
        if (!TextUtils.isEmpty(bean.getGatewayPk()))
            params.put("gatewayPk", bean.getGatewayPk());
        if (!TextUtils.isEmpty(bean.getGatewayDk()))
            params.put("gatewayDk", bean.getGatewayDk());
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getGetPropertyCompare(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Paged GET with dgid, page and pageSize all unconditional; unlike getGatewayChildList, a page
     * of 0 is sent as "0" rather than omitted.
     */
    @Override
    public void getDeviceListByNotInDeviceGroup(int page, int pageSize, String dgid, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("dgid", dgid);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getGetDeviceListByNotInDeviceGroup(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Builds a signed FetchPlan: the signature is the SHA256Util digest of productKey, deviceKey
     * and the user-domain secret from GlobalConfig concatenated in that order with no separator,
     * and signType is set to "SHA256" alongside it. The plan is serialized by Gson and POSTed as
     * the "json" entry. Any change to the concatenation order or the addition of a separator
     * alters the digest.
     */
    @Override
    public void queryFetchPlan(String productKey, String deviceKey, IHttpCallBack callBack) {
        FetchPlan plan = new FetchPlan();
        plan.setSignType("SHA256");
        plan.setDeviceKey(deviceKey);
        plan.setProductKey(productKey);
        plan.setSignature(SHA256Util.getSHA256StrJava(productKey + deviceKey + GlobalConfig.getUserDomainSecret()));
        Gson gson = new Gson();
        String data = gson.toJson(plan);
        Map<String, String> params = new HashMap<>();
        params.put("json", data);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryFetchPlan(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Uses the same signature recipe as queryFetchPlan, productKey then deviceKey then the
     * user-domain secret, with no separator. componentNo and reportStatus travel on the bean but
     * are not part of the digest; the bean goes out as Gson JSON in a POST.
     */
    @Override
    public void reportUpgradeStatus(String productKey, String deviceKey, String componentNo, int reportStatus, IHttpCallBack callBack) {
        PlanUpdateStatus planUpdateStatus = new PlanUpdateStatus();
        planUpdateStatus.setReportStatus(reportStatus);
        planUpdateStatus.setDeviceKey(deviceKey);
        planUpdateStatus.setProductKey(productKey);
        planUpdateStatus.setComponentNo(componentNo);
        planUpdateStatus.setSignature(SHA256Util.getSHA256StrJava(productKey + deviceKey + GlobalConfig.getUserDomainSecret()));
        Gson gson = new Gson();
        String data = gson.toJson(planUpdateStatus);
        Map<String, String> params = new HashMap<>();
        params.put("json", data);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getReportUpgradeStatus(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POST with the group name as the only key, sent even when empty.
     */
    @Override
    public void addDeviceGroup(String name, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getAddDeviceGroup(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });

    }

    /**
     * GET of one group by dgid; the response text is forwarded unchanged.
     */
    @Override
    public void queryDeviceGroup(String dgid, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("dgid", dgid);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryDeviceGroup(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * PUT where name and dgid are always sent and the nine other UpdateGroup fields only when
     * non-empty, so a field left blank is omitted rather than sent empty; this method therefore
     * cannot send an empty value for any of those nine fields.
     */
    @Override
    public void updateDeviceGroup(UpdateGroup updateGroup, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("name", updateGroup.getName());
        params.put("dgid", updateGroup.getDgid());
        if (!TextUtils.isEmpty(updateGroup.getAddress()))
            params.put("address", updateGroup.getAddress());
        if (!TextUtils.isEmpty(updateGroup.getContactPhoneList()))
            params.put("contactPhoneList", updateGroup.getContactPhoneList());
        if (!TextUtils.isEmpty(updateGroup.getCoordinate()))
            params.put("coordinate", updateGroup.getCoordinate());
        if (!TextUtils.isEmpty(updateGroup.getCoordinateSystem()))
            params.put("coordinateSystem", updateGroup.getCoordinateSystem());
        if (!TextUtils.isEmpty(updateGroup.getDescription()))
            params.put("description", updateGroup.getDescription());
        if (!TextUtils.isEmpty(updateGroup.getExtend()))
            params.put("extend", updateGroup.getExtend());
        if (!TextUtils.isEmpty(updateGroup.getManager()))
            params.put("manager", updateGroup.getManager());
        if (!TextUtils.isEmpty(updateGroup.getManagerType()))
            params.put("managerType", updateGroup.getManagerType());
        if (!TextUtils.isEmpty(updateGroup.getParentId()))
            params.put("parentId", updateGroup.getParentId());
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUpdateDeviceGroup(), RequestMethod.PUT, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * dgid travels in the query string appended to the address, not in the map, while the device
     * list is serialized by Gson into the "json" entry of a POST. dgid is appended as given with
     * no URL encoding here; for dgid "g1" the address ends with ?dgid=g1.
     */
    @Override
    public void addDeviceToGroup(String dgid, List<AddDeviceParam> deviceList, IHttpCallBack callBack) {
        String jsonStr = new Gson().toJson(deviceList);
        Map<String, String> params = new HashMap<>();
        params.put("json", jsonStr);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getAddDeviceToGroup() + "?dgid=" + dgid, RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * pk is an optional filter added only when non-empty; dgid, page and pageSize are always sent,
     * the last two as decimal text.
     */
    @Override
    public void getGroupDeviceList(String dgid, String pk, int page, int pageSize, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(pk))
            params.put("pk", pk);
        params.put("dgid", dgid);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getGetGroupDeviceList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Mirror of addDeviceToGroup using DELETE: dgid in the same query string, the same Gson list
     * as the "json" entry.
     */
    @Override
    public void deleteDeviceToGroup(String dgid, List<AddDeviceParam> deviceList, IHttpCallBack callBack) {
        String jsonStr = new Gson().toJson(deviceList);
        Map<String, String> params = new HashMap<>();
        params.put("json", jsonStr);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeleteDeviceToGroup() + "?dgid=" + dgid, RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Paged GET with only page and pageSize, both always sent.
     */
    @Override
    public void queryDeviceGroupList(int page, int pageSize, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryDeviceGroupList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });

    }

    /**
     * DELETE of a group by dgid alone.
     */
    @Override
    public void deleteDeviceGroup(String dgid, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("dgid", dgid);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeleteDeviceGroup(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET keyed by pk and dk to the group-list-by-device address; both keys are unconditional.
     */
    @Override
    public void queryGroupListByDevice(String pk, String dk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryGroupListByDevice(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Group counterpart of shareDeviceInfo: dgid replaces pk and dk, acceptingExpireAt is always
     * sent, and coverMark and sharingExpireAt are again omitted unless positive.
     */
    @Override
    public void shareGroupInfo(long acceptingExpireAt, String dgid, int coverMark, long sharingExpireAt, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("acceptingExpireAt", String.valueOf(acceptingExpireAt));
        params.put("dgid", dgid);
        if (coverMark > 0)
            params.put("coverMark", String.valueOf(coverMark));
        if (sharingExpireAt > 0)
            params.put("sharingExpireAt", String.valueOf(sharingExpireAt));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getShareGroupInfo(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POST with shareCode only, unlike acceptShareDevice, which can also send a device name.
     */
    @Override
    public void acceptDeviceGroupShare(String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getAcceptDeviceGroupShare(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET by shareCode; the address comes from getShareUserGetAcceptingDeviceGroupInfo, whose name
     * differs from this method's, which matters when searching for callers of that address.
     */
    @Override
    public void queryAcceptSharedDeviceGroup(String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getShareUserGetAcceptingDeviceGroupInfo(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET of the share users of one group, keyed by dgid.
     */
    @Override
    public void deviceGroupShareUserList(String dgid, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("dgid", dgid);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceGroupShareUserList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Uses POST, unlike the PUT of changeShareDeviceName, with deviceGroupName and shareCode both
     * unconditional.
     */
    @Override
    public void shareUserSetDeviceGroupName(String deviceGroupName, String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceGroupName", deviceGroupName);
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getShareUserSetDeviceGroupName(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POST carrying deviceName, pk, dk and shareCode together, so the device is identified both by
     * its keys and by the share it came through.
     */
    @Override
    public void shareUserSetDeviceName(String deviceName, String pk, String dk, String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceName", deviceName);
        params.put("shareCode", shareCode);
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getShareUserSetDeviceName(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * DELETE by shareCode to the share-user unshare address; owerUserUnshare below differs only in
     * its address.
     */
    @Override
    public void shareUserUnshare(String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getShareUserUnshare(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Same single shareCode key and DELETE method as shareUserUnshare, sent to the owner-side
     * address.
     */
    @Override
    public void owerUserUnshare(String shareCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("shareCode", shareCode);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getOwerUserUnshare(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POST with pk, dk and authCode always and deviceName only when non-empty; no
     * capabilitiesBitmask key is sent, which is what separates it from the six-argument overload.
     */
    @Override
    public void bindDeviceByWifi(String deviceName, String pk, String dk, String authCode, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        params.put("authCode", authCode);
        if (!TextUtils.isEmpty(deviceName))
            params.put("deviceName", deviceName);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getBindDeviceWifi(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Same map as the five-argument bindDeviceByWifi plus capabilitiesBitmask as decimal text,
     * always sent even when 0; 5 becomes "5".
     */
    @Override
    public void bindDeviceByWifi(String deviceName, String pk, String dk, String authCode, int capabilitiesBitmask, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        params.put("authCode", authCode);
        params.put("capabilitiesBitmask", capabilitiesBitmask + "");
        if (!TextUtils.isEmpty(deviceName))
            params.put("deviceName", deviceName);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getBindDeviceWifi(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Builds the same keys as the six-argument bindDeviceByWifi, converting the bitmask with
     * String.valueOf instead of concatenation; both give the same text, so the two methods send
     * matching requests.
     */
    @Override
    public void bindDeviceByWifiWithCapabilitiesBitmask(String deviceName, String pk, String dk, String authCode, int capabilitiesBitmask, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        params.put("authCode", authCode);
        if (!TextUtils.isEmpty(deviceName))
            params.put("deviceName", deviceName);
        params.put("capabilitiesBitmask", String.valueOf(capabilitiesBitmask));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getBindDeviceWifi(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * The only method here built on QuecHttp with a parameter object instead of a string map:
     * params is passed as the third argument with null in the fourth. The simple result is
     * rewrapped as a QuecResult carrying its success flag, 0, its code and its message, so callers
     * receive a structured result rather than raw text.
     */
    @Override
    public void bindDeviceByPureBt(BindingPureBtDeviceParam params, QuecSimpleCallBack callBack) {
        QuecHttp.INSTANCE.requestWithSimpleResult(
                HttpUrl.getDeviceBindingByPureBt(),
                RequestMethod.POST,
                params,
                null,
                result -> callBack.onResult(new QuecResult<>(result.isSuccess(), 0, result.getCode(), result.getMsg())));
    }

    /**
     * Parses a response and calls callBack.onSuccess only when code is 200; any other code, or a
     * missing code read as -1, produces no callback at all, and a parse error is only printed.
     */
    private void doSuccessCallBack(String response, IResponseCallBack callBack) {
        try {
            JSONObject object = new JSONObject(response);
            // The -1 default keeps a body without a code field apart from every real code, so it
            // can never be taken for 200.
            int code = object.optInt("code", -1);
            if (code == 200) {
                callBack.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the CloudTiming to JSON with JsonUtils, passes the text through
     * ReplaceUtils.replaceDkAndPk, and POSTs the result as "json". setCronJob builds the body the
     * same way, so the two differ only in method and address.
     */
    @Override
    public void addCornJob(CloudTiming cloudTiming, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        // The replacement runs on the finished JSON text rather than on the bean, so it sees the
        // key names that JsonUtils writes.
        String jsonStr = ReplaceUtils.replaceDkAndPk(JsonUtils.toJsonString(cloudTiming));
        params.put("json", jsonStr);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlAddCornJob(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * PUT counterpart of addCornJob, with the same replaceDkAndPk-processed JSON body under
     * "json".
     */
    @Override
    public void setCronJob(CloudTiming cloudTiming, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        String jsonStr = ReplaceUtils.replaceDkAndPk(JsonUtils.toJsonString(cloudTiming));
        params.put("json", jsonStr);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlSetCornJob(), RequestMethod.PUT, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Here the CloudTimingList is turned into a map by JsonUtils.toMapString, replaceDkAndPk is
     * applied to that result, and it is passed directly as the GET parameters instead of being
     * wrapped in a "json" entry.
     */
    @Override
    public void getCronJobList(CloudTimingList param, IHttpCallBack callBack) {
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlGetCornJobList(), RequestMethod.GET, ReplaceUtils.replaceDkAndPk(JsonUtils.toMapString(param)), new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET of a single rule by ruleId.
     */
    @Override
    public void getCronJobInfo(String ruleId, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("ruleId", ruleId);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlGetCornJobInfo(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * DELETE whose "json" entry is the JsonUtils text of the BatchDeleteCloudTiming; unlike
     * addCornJob and setCronJob, the text is not passed through replaceDkAndPk.
     */
    @Override
    public void batchDeleteCronJob(BatchDeleteCloudTiming param, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("json", JsonUtils.toJsonString(param));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlBatchDeleteCornJob(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET keyed by pk alone.
     */
    @Override
    public void getProductCornJobLimit(String pk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlGetProductCornJobLimit(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Short form: forwards pk and fid with dk and checkExistInCloud as null, so the request
     * carries only pk and fid.
     */
    @Override
    public void getDeviceInfoByBinding(String pk, String fid, IHttpCallBack callBack) {
        getDeviceInfoByBinding(pk, null, fid, null, callBack);
    }

    /**
     * Only pk is always present; dk, fid and checkExistInCloud are omitted only when null, checked
     * with != null rather than TextUtils.isEmpty, so an empty string is still sent as an empty
     * value. checkExistInCloud is a Boolean so that null can mean not sent; otherwise it goes out
     * as "true" or "false".
     */
    @Override
    public void getDeviceInfoByBinding(String pk, String dk, String fid, Boolean checkExistInCloud, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        if (dk != null)
            params.put("dk", dk);
        if (fid != null)
            params.put("fid", fid);
        if (checkExistInCloud != null)
            params.put("checkExistInCloud", checkExistInCloud.toString());
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlGetDeviceInfoByBinding(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET with pk and language, both unconditional.
     */
    @Override
    public void getQueryProductPanelLanguage(String pk, String language, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("language", language);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getQueryProductPanelLanguage(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET keyed by panelId alone.
     */
    @Override
    public void getAppPanelI18n(String panelId, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("panelId", panelId);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getAppPanelI18n(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POST with appId, appType and appVersion, all unconditional.
     */
    @Override
    public void getCheckOemAppVersion(String appId, String appType, String appVersion, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("appType", appType);
        params.put("appVersion", appVersion);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getCheckOemAppVersion(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET keyed by fid alone.
     */
    @Override
    public void getUserIsHaveDeviceUpgrade(String fid, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUserIsHaveDeviceUpgrade(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Paged GET with fid, page and pageSize, all always sent.
     */
    @Override
    public void getUpgradePlanDeviceList(String fid, int page, int pageSize, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUpgradePlanDeviceList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET with an empty parameter map, so the request carries no keys of its own.
     */
    @Override
    public void getUserDeviceUpgradeSwitch(IHttpCallBack callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUserDeviceUpgradeSwitch(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * PUT of userUpgradeSwitch as "true" or "false"; the address comes from
     * HttpUrl.setUserDeviceUpgradeSwitch, separate from the getter's address.
     */
    @Override
    public void setUserDeviceUpgradeSwitch(boolean isOpen, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("userUpgradeSwitch", String.valueOf(isOpen));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.setUserDeviceUpgradeSwitch(), RequestMethod.PUT, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Same three keys as getUpgradePlanDeviceList, sent to a different address.
     */
    @Override
    public void getUpgradeDeviceList(String fid, int page, int pageSize, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUpgradeDeviceList(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Wraps fid and the device list in a DeviceUpgrade and POSTs its JsonUtils JSON;
     * deleteDeviceUpgrade builds the identical body and sends it with DELETE.
     */
    @Override
    public void addDeviceUpgrade(String fid, List<AddDeviceParam> deviceList, IHttpCallBack callBack) {
        DeviceUpgrade upgrade = new DeviceUpgrade();
        upgrade.setFid(fid);
        upgrade.setDeviceList(deviceList);
        Map<String, String> params = new HashMap<>();
        params.put("json", JsonUtils.toJsonString(upgrade));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.addDeviceUpgrade(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * DELETE counterpart of addDeviceUpgrade, with the same DeviceUpgrade body.
     */
    @Override
    public void deleteDeviceUpgrade(String fid, List<AddDeviceParam> deviceList, IHttpCallBack callBack) {
        DeviceUpgrade upgrade = new DeviceUpgrade();
        upgrade.setFid(fid);
        upgrade.setDeviceList(deviceList);
        Map<String, String> params = new HashMap<>();
        params.put("json", JsonUtils.toJsonString(upgrade));
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.deleteDeviceUpgrade(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET with deviceKey and productKey plus upgradeFinishTips fixed to the literal "1" on every
     * call; callers have no way to change that key.
     */
    @Override
    public void getDeviceUpgradePlan(String deviceKey, String productKey, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceKey", deviceKey);
        params.put("productKey", productKey);
        params.put("upgradeFinishTips", "1");
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceUpgradePlan(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Arguments arrive as dk then pk, the reverse of most methods here; the map keys are named, so
     * swapping the put order would not change the request, but swapping the arguments at a call
     * site would.
     */
    @Override
    public void getUpgradeStatus(String dk, String pk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("dk", dk);
        params.put("pk", pk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUpgradeStatus(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Wraps the single plan in a one-element list and reuses the batch method, so single and batch
     * confirmation send the same JSON array shape.
     */
    @Override
    public void userConfirmUpgrade(UpgradePlan upgradePlan, IHttpCallBack callBack) {
        List<UpgradePlan> plans = new ArrayList<>();
        plans.add(upgradePlan);
        userBatchConfirmUpgradeWithList(plans, callBack);
    }

    /**
     * Serializes the whole list with Gson into one JSON array under "json" and POSTs it; an empty
     * list is sent as "[]".
     */
    @Override
    public void userBatchConfirmUpgradeWithList(List<UpgradePlan> upgradePlans, IHttpCallBack callBack) {
        String jsonStr = new Gson().toJson(upgradePlans);
        Map<String, String> params = new HashMap<>();
        params.put("json", jsonStr);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.userBatchConfirmUpgradeWithList(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Same JSON-array POST pattern as userBatchConfirmUpgradeWithList, here with UpgradeDeviceBean
     * items.
     */
    @Override
    public void getBatchUpgradeDetailsWithList(List<UpgradeDeviceBean> upgradePlans, IHttpCallBack callBack) {
        String jsonStr = new Gson().toJson(upgradePlans);
        Map<String, String> params = new HashMap<>();
        params.put("json", jsonStr);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getBatchUpgradeDetailsWithList(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET with pk and dk, with parameters arriving as dk then pk.
     */
    @Override
    public void getAutoUpgradeSwitch(String dk, String pk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getAutoUpgradeSwitch(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * PUT in which autoUpgrade is passed through as the caller's string rather than converted from
     * a boolean, so the accepted text is entirely up to the caller.
     */
    @Override
    public void setAutoUpgradeSwitch(String autoUpgrade, String dk, String pk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        params.put("autoUpgrade", autoUpgrade);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.autoUpgradeSwitch(), RequestMethod.PUT, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * POST with pk and dk only, sent to the close-finish-tips address.
     */
    @Override
    public void closeFinishTips(String dk, String pk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getCloseFinishTips(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Non-deprecated counterpart of the overload below: every argument goes into
     * DeviceModelRequestManager's builder and request() does the work, so this class adds no
     * parsing here. codeList and typeList are passed on, whereas the deprecated overload always
     * queries attributes with empty lists.
     */
    @Override
    public void getProductTSLValueWithProductKey(String productKey, String deviceKey, String gatewayPk, String gatewayDk, List<String> codeList, List<String> typeList, IDeviceTSLModelCallback callback) {
        new DeviceModelRequestManager.Builder()
                .setDeviceKey(deviceKey)
                .setGatewayDk(gatewayDk)
                .setProductKey(productKey)
                .setGatewayPk(gatewayPk)
                .setCodeList(codeList)
                .setTypeList(typeList)
                .setCallback(callback)
                .build()
                .request();
    }

    /**
     * Fetches TSL via the factory service's queryProductTSLWithCache, parses its properties into
     * ModelBasic items, then fetches business attributes with empty code and type lists and merges
     * both into a JSON array string whose items carry id, name, code, dataType, subType, specs and
     * attributeValue. Attributes with a reported value come first in reported order, then the rest
     * without one. A non-200 TSL code, empty TSL data or an empty attribute body gives an
     * empty-string success; a non-200 attribute code fails with its msg, and any exception reaches
     * onFail.
     */
    @Override
    @Deprecated
    public void getProductTSLValueWithProductKey(Context context, String productKey, String deviceKey, String gatewayPk, String gatewayDk, IHttpCallBack resultCallBack) {
        // Because the fetch goes through the cached path, an offline call with no stored TSL
        // returns "", which fails to parse and ends in onFail, whereas getProductTSLWithCache
        // turns the same case into empty lists.
        IDevService iDevService = DeviceServiceFactory.getInstance().getService(IDevService.class);
        iDevService.queryProductTSLWithCache(context, productKey, new IHttpCallBack() {
            @Override
            public void onFail(Throwable e) {
                QLog.e(TAG, e);
                resultCallBack.onFail(e);
            }

            @Override
            public void onSuccess(String result) {
                QLog.i(TAG, "queryProductTSLWithCache onSuccess");
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt yields 0 for a missing code, so such a body takes the else branch and
                    // becomes an empty-string success.
                    if (object.optInt("code") == 200) {
                        JSONObject data = object.optJSONObject("data");
                        if (data == null || data.length() == 0) {
                            // An empty TSL data object is reported as an empty-string success.
                            resultCallBack.onSuccess("");
                            return;
                        }
                        CacheTSLModel.saveModelsToMap(productKey);
                        // getJSONArray throws when properties is missing, which the outer catch
                        // turns into onFail rather than an empty result.
                        JSONArray properties = data.getJSONArray("properties");
                        List<ModelBasic> modelBasicList = ObjectModelParse.buildModelListContent(properties);
                        // Empty lists make queryBusinessAttributesWithCache omit both codeList and
                        // type, so the attribute request carries no filter.
                        List<String> codeList = new ArrayList<>();
                        List<String> typeList = new ArrayList<>();
                        // The attribute request starts only after the TSL parse succeeds, so the
                        // two run in sequence and the inner callback works on the captured data
                        // and modelBasicList.
                        iDevService.queryBusinessAttributesWithCache(context, codeList, productKey, deviceKey, typeList, gatewayPk, gatewayDk, new IHttpCallBack() {
                            @Override
                            public void onFail(Throwable e) {
                                QLog.e(TAG, e);
                                resultCallBack.onFail(e);
                            }

                            @Override
                            public void onSuccess(String result2) {
                                QLog.i(TAG, "queryBusinessAttributesWithCache onSuccess");
                                try {
                                    // An empty body, which the cache layer returns offline when it
                                    // has nothing stored, ends as an empty-string success rather
                                    // than a result built from the TSL alone.
                                    if (TextUtils.isEmpty(result2)) {
                                        resultCallBack.onSuccess("");
                                        return;
                                    }
                                    JSONObject jsObj = new JSONObject(result2);
                                    if (data.length() == 0) {
                                        resultCallBack.onSuccess("");
                                        return;
                                    }
                                    // A non-200 attribute response is a failure, while a 200
                                    // response with empty data is an empty-string success.
                                    if (jsObj.optInt("code") == 200) {
                                        JSONObject jsonData = jsObj.optJSONObject("data");
                                        if (jsonData != null && jsonData.length() != 0) {
                                            // customizeTslInfo holds the reported values; when it
                                            // is missing or empty, businessValues stays an empty
                                            // list and every property falls through to the
                                            // no-value pass further down.
                                            JSONArray businessArray = jsonData.optJSONArray("customizeTslInfo");
                                            Type buyListType = new TypeToken<List<BusinessValue>>() {
                                            }.getType();
                                            List<BusinessValue> businessValues = new ArrayList<>();
                                            if (businessArray != null && businessArray.length() > 0) {
                                                businessValues = new Gson().fromJson(businessArray.toString(), buyListType);
                                            }
                                            // newCopyList starts as a copy of all properties and
                                            // keeps only those with no reported value, since each
                                            // property whose code equals some resourceCode is
                                            // removed. For properties A, B and C with reported
                                            // codes B and C, it ends as [A]; modelBasicList itself
                                            // is not changed.
                                            List<ModelBasic> newCopyList = new ArrayList<>();
                                            newCopyList.addAll(modelBasicList);
                                            Log.d("IDevServiceImpl", "newCopyList s1--:" + newCopyList.size());
                                            for (BusinessValue businessV : businessValues) {
                                                String businessModelCode = businessV.getResourceCode();
                                                Iterator<ModelBasic> iterator = newCopyList.iterator();
                                                while (iterator.hasNext()) {
                                                    ModelBasic modelBasic = iterator.next();
                                                    String code = modelBasic.getCode();
                                                    if (code.equals(businessModelCode)) {
                                                        iterator.remove();
                                                    }
                                                }
                                            }
                                            Log.d("IDevServiceImpl", "newCopyList s2--:" + newCopyList.size());
                                            // First pass: for each reported value, in reported
                                            // order, find properties with the same code and build
                                            // a ModelBridgeBasic with the property's metadata and
                                            // the reported text from getResourceValce. The branch
                                            // is chosen by the reported value's dataType, not the
                                            // property's, and a value whose type matches no branch
                                            // adds nothing. If several properties share a code,
                                            // each produces its own entry.
                                            List<ModelBridgeBasic> modelBridgeBaseList = new ArrayList<>();
                                            for (BusinessValue value : businessValues) {
                                                String dataType = value.getDataType();
                                                String code = value.getResourceCode();
                                                for (ModelBasic model : modelBasicList) {
                                                    if (code.equals(model.getCode())) {
                                                        ModelBridgeBasic modelBridgeBasic = new ModelBridgeBasic();
                                                        modelBridgeBasic.setId(model.getId());
                                                        modelBridgeBasic.setCode(model.getCode());
                                                        modelBridgeBasic.setName(model.getName());
                                                        modelBridgeBasic.setSubType(model.getSubType());
                                                        modelBridgeBasic.setDataType(model.getDataType());
                                                        // BOOL and ENUM keep the property's full specs list,
                                                        // because every option entry is written out during
                                                        // serialization.
                                                        if (dataType.equals("BOOL")) {
                                                            modelBridgeBasic.setSpecs(model.getSpecs());
                                                            modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        } else if (dataType.equals("ENUM")) {
                                                            modelBridgeBasic.setSpecs(model.getSpecs());
                                                            modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        } else if (dataType.equals("INT")) {
                                                            // Numeric types keep only the first spec, cast to
                                                            // NumSpecs; serialization also reads only index 0,
                                                            // so any further specs would not appear in the
                                                            // output.
                                                            NumSpecs numSpecs = (NumSpecs) model.getSpecs().get(0);
                                                            List<NumSpecs> numSpecsList = new ArrayList<>();
                                                            numSpecsList.add(numSpecs);
                                                            modelBridgeBasic.setSpecs(numSpecsList);
                                                            modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        } else if (dataType.equals("FLOAT")) {
                                                            NumSpecs numSpecs = (NumSpecs) model.getSpecs().get(0);
                                                            List<NumSpecs> numSpecsList = new ArrayList<>();
                                                            numSpecsList.add(numSpecs);
                                                            modelBridgeBasic.setSpecs(numSpecsList);
                                                            modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        } else if (dataType.equals("DOUBLE")) {
                                                            NumSpecs numSpecs = (NumSpecs) model.getSpecs().get(0);
                                                            List<NumSpecs> numSpecsList = new ArrayList<>();
                                                            numSpecsList.add(numSpecs);
                                                            modelBridgeBasic.setSpecs(numSpecsList);
                                                            modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        } else if (dataType.equals("DATE")) {
                                                            // DATE keeps no specs; serialization writes only the
                                                            // value for it.
                                                            modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        } else if (dataType.equals("TEXT")) {
                                                            TextSpecs textSpecs = (TextSpecs) model.getSpecs().get(0);
                                                            List<TextSpecs> textSpecsList = new ArrayList<>();
                                                            textSpecsList.add(textSpecs);
                                                            modelBridgeBasic.setSpecs(textSpecsList);
                                                            modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        } else if (dataType.equals("ARRAY")) {
                                                            // ARRAY keeps its first spec; when its element
                                                            // dataType is STRUCT the same object is cast to
                                                            // ArrayStructSpecs, so the TSL parser must have
                                                            // built that subtype for struct arrays or the cast
                                                            // throws and the call ends in onFail.
                                                            ArraySpecs arraySpecs = (ArraySpecs) model.getSpecs().get(0);
                                                            if ("STRUCT".equals(arraySpecs.dataType)) {
                                                                // 内部数据结构为struct数组
                                                                ArrayStructSpecs arrayStructSpecs = (ArrayStructSpecs) arraySpecs;
                                                                List<ArrayStructSpecs> arrayStructSpecsList = new ArrayList<>();
                                                                arrayStructSpecsList.add(arrayStructSpecs);
                                                                modelBridgeBasic.setSpecs(arrayStructSpecsList);
                                                                modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                                modelBridgeBaseList.add(modelBridgeBasic);
                                                            } else {
                                                                List<ArraySpecs> arraySpecsList = new ArrayList<>();
                                                                arraySpecsList.add(arraySpecs);
                                                                modelBridgeBasic.setSpecs(arraySpecsList);
                                                                modelBridgeBasic.setAttributeValue(value.getResourceValce());
                                                                modelBridgeBaseList.add(modelBridgeBasic);
                                                            }
                                                        } else if (dataType.equals("STRUCT")) {
                                                            // STRUCT values arrive as JSON object text keyed by
                                                            // member code, and the property's specs are read as
                                                            // a list of ModelBasic members. Each member becomes
                                                            // a child entry, taking its value from that object
                                                            // when the code is present and none otherwise; child
                                                            // types outside BOOL, ENUM, INT, FLOAT, DOUBLE, DATE
                                                            // and TEXT are skipped. For {"a":"1"} with members a
                                                            // and b, child a gets "1" and child b gets no value
                                                            // set.
                                                            List<ModelBridgeBasic> modelBridgeBasicList = new ArrayList<>();
                                                            JSONObject json = new JSONObject(value.getResourceValce());
                                                            for (ModelBasic model2 : (List<ModelBasic>) model.getSpecs()) {
                                                                String key = model2.getCode();
                                                                // Membership is tested with has, so a key present
                                                                // with a JSON null value still counts as reported.
                                                                if (json.has(key)) {
                                                                    ModelBridgeBasic modelBridgeBasic2 = new ModelBridgeBasic();
                                                                    modelBridgeBasic2.setId(model2.getId());
                                                                    modelBridgeBasic2.setCode(model2.getCode());
                                                                    modelBridgeBasic2.setName(model2.getName());
                                                                    modelBridgeBasic2.setDataType(model2.getDataType());
                                                                    // getString turns a number into its text, so {"a":1}
                                                                    // gives child a the value "1", the same as
                                                                    // {"a":"1"}.
                                                                    modelBridgeBasic2.setAttributeValue(json.getString(model2.getCode()));

                                                                    String dataType2 = model2.getDataType();
                                                                    if (dataType2.equals("BOOL")) {
                                                                        modelBridgeBasic2.setSpecs(model2.getSpecs());
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("ENUM")) {
                                                                        modelBridgeBasic2.setSpecs(model2.getSpecs());
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("INT")) {
                                                                        NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                                        List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                                        numSpecsList2.add(numSpecs2);
                                                                        modelBridgeBasic2.setSpecs(numSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("FLOAT")) {
                                                                        NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                                        List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                                        numSpecsList2.add(numSpecs2);
                                                                        modelBridgeBasic2.setSpecs(numSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("DOUBLE")) {
                                                                        NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                                        List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                                        numSpecsList2.add(numSpecs2);
                                                                        modelBridgeBasic2.setSpecs(numSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("DATE")) {
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("TEXT")) {
                                                                        TextSpecs textSpecs2 = (TextSpecs) model2.getSpecs().get(0);
                                                                        List<TextSpecs> textSpecsList2 = new ArrayList<>();
                                                                        textSpecsList2.add(textSpecs2);
                                                                        modelBridgeBasic2.setSpecs(textSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    }
                                                                } else if (!json.has(key)) {
                                                                    // This branch is the complement of the one above; it
                                                                    // builds the same child without calling
                                                                    // setAttributeValue, leaving the value at the bean's
                                                                    // initial state.
                                                                    ModelBridgeBasic modelBridgeBasic2 = new ModelBridgeBasic();
                                                                    modelBridgeBasic2.setId(model2.getId());
                                                                    modelBridgeBasic2.setCode(model2.getCode());
                                                                    modelBridgeBasic2.setName(model2.getName());
                                                                    modelBridgeBasic2.setDataType(model2.getDataType());

                                                                    String dataType2 = model2.getDataType();
                                                                    if (dataType2.equals("BOOL")) {
                                                                        modelBridgeBasic2.setSpecs(model2.getSpecs());
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("ENUM")) {
                                                                        modelBridgeBasic2.setSpecs(model2.getSpecs());
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("INT")) {
                                                                        NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                                        List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                                        numSpecsList2.add(numSpecs2);
                                                                        modelBridgeBasic2.setSpecs(numSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("FLOAT")) {
                                                                        NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                                        List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                                        numSpecsList2.add(numSpecs2);
                                                                        modelBridgeBasic2.setSpecs(numSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("DOUBLE")) {
                                                                        NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                                        List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                                        numSpecsList2.add(numSpecs2);
                                                                        modelBridgeBasic2.setSpecs(numSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("DATE")) {
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    } else if (dataType2.equals("TEXT")) {
                                                                        TextSpecs textSpecs2 = (TextSpecs) model2.getSpecs().get(0);
                                                                        List<TextSpecs> textSpecsList2 = new ArrayList<>();
                                                                        textSpecsList2.add(textSpecs2);
                                                                        modelBridgeBasic2.setSpecs(textSpecsList2);
                                                                        modelBridgeBasicList.add(modelBridgeBasic2);
                                                                    }
                                                                }
                                                            }
                                                            // The outer STRUCT entry stores its children as its
                                                            // specs, so for STRUCT the specs list holds
                                                            // ModelBridgeBasic items rather than spec beans; the
                                                            // STRUCT serializer below reads them that way.
                                                            modelBridgeBasic.setSpecs(modelBridgeBasicList);
                                                            modelBridgeBaseList.add(modelBridgeBasic);
                                                        }
                                                    }
                                                }
                                            }

                                            // Second pass: every property without a reported value
                                            // gets the same conversion with no attributeValue,
                                            // except STRUCT members, which get "" explicitly. Here
                                            // the branch is chosen by the property's own dataType.
                                            for (ModelBasic model : newCopyList) {
                                                String dataType = model.getDataType();

                                                ModelBridgeBasic modelBridgeBasic = new ModelBridgeBasic();
                                                modelBridgeBasic.setId(model.getId());
                                                modelBridgeBasic.setCode(model.getCode());
                                                modelBridgeBasic.setName(model.getName());
                                                modelBridgeBasic.setSubType(model.getSubType());
                                                modelBridgeBasic.setDataType(model.getDataType());
                                                if (dataType.equals("BOOL")) {
                                                    modelBridgeBasic.setSpecs(model.getSpecs());
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                } else if (dataType.equals("ENUM")) {
                                                    modelBridgeBasic.setSpecs(model.getSpecs());
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                } else if (dataType.equals("INT")) {
                                                    NumSpecs numSpecs = (NumSpecs) model.getSpecs().get(0);
                                                    List<NumSpecs> numSpecsList = new ArrayList<>();
                                                    numSpecsList.add(numSpecs);
                                                    modelBridgeBasic.setSpecs(numSpecsList);
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                } else if (dataType.equals("FLOAT")) {
                                                    NumSpecs numSpecs = (NumSpecs) model.getSpecs().get(0);
                                                    List<NumSpecs> numSpecsList = new ArrayList<>();
                                                    numSpecsList.add(numSpecs);
                                                    modelBridgeBasic.setSpecs(numSpecsList);
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                } else if (dataType.equals("DOUBLE")) {
                                                    NumSpecs numSpecs = (NumSpecs) model.getSpecs().get(0);
                                                    List<NumSpecs> numSpecsList = new ArrayList<>();
                                                    numSpecsList.add(numSpecs);
                                                    modelBridgeBasic.setSpecs(numSpecsList);
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                } else if (dataType.equals("DATE")) {
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                } else if (dataType.equals("TEXT")) {
                                                    TextSpecs textSpecs = (TextSpecs) model.getSpecs().get(0);
                                                    List<TextSpecs> textSpecsList = new ArrayList<>();
                                                    textSpecsList.add(textSpecs);
                                                    modelBridgeBasic.setSpecs(textSpecsList);
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                } else if (dataType.equals("ARRAY")) {
                                                    ArraySpecs arraySpecs = (ArraySpecs) model.getSpecs().get(0);
                                                    // Logs the array element type of each unreported
                                                    // ARRAY property under the tag "dataType".
                                                    Log.e("dataType", "dataType=" + arraySpecs.dataType);
                                                    if ("STRUCT".equals(arraySpecs.dataType)) {
                                                        ArrayStructSpecs arrayStructSpecs = (ArrayStructSpecs) arraySpecs;
                                                        List<ArrayStructSpecs> arrayStructSpecsList = new ArrayList<>();
                                                        arrayStructSpecsList.add(arrayStructSpecs);
                                                        modelBridgeBasic.setSpecs(arrayStructSpecsList);
                                                        modelBridgeBaseList.add(modelBridgeBasic);
                                                    } else {
                                                        List<ArraySpecs> arraySpecsList = new ArrayList<>();
                                                        arraySpecsList.add(arraySpecs);
                                                        modelBridgeBasic.setSpecs(arraySpecsList);
                                                        modelBridgeBaseList.add(modelBridgeBasic);
                                                    }
                                                } else if (dataType.equals("STRUCT")) {
                                                    List<ModelBridgeBasic> modelBridgeBasicList = new ArrayList<>();
                                                    // Unlike the first pass, every member of an
                                                    // unreported struct is included, since there is no
                                                    // value object to check against.
                                                    for (ModelBasic model2 : (List<ModelBasic>) model.getSpecs()) {
                                                        ModelBridgeBasic modelBridgeBasic2 = new ModelBridgeBasic();
                                                        modelBridgeBasic2.setId(model2.getId());
                                                        modelBridgeBasic2.setCode(model2.getCode());
                                                        modelBridgeBasic2.setName(model2.getName());
                                                        modelBridgeBasic2.setDataType(model2.getDataType());
                                                        // The empty string goes through the same isEmpty
                                                        // check as a missing value, so these members also
                                                        // get no attributeValue key in the output.
                                                        modelBridgeBasic2.setAttributeValue("");
                                                        String dataType2 = model2.getDataType();
                                                        if (dataType2.equals("BOOL")) {
                                                            modelBridgeBasic2.setSpecs(model2.getSpecs());
                                                            modelBridgeBasicList.add(modelBridgeBasic2);
                                                        } else if (dataType2.equals("ENUM")) {
                                                            modelBridgeBasic2.setSpecs(model2.getSpecs());
                                                            modelBridgeBasicList.add(modelBridgeBasic2);
                                                        } else if (dataType2.equals("INT")) {
                                                            NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                            List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                            numSpecsList2.add(numSpecs2);
                                                            modelBridgeBasic2.setSpecs(numSpecsList2);
                                                            modelBridgeBasicList.add(modelBridgeBasic2);
                                                        } else if (dataType2.equals("FLOAT")) {
                                                            NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                            List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                            numSpecsList2.add(numSpecs2);
                                                            modelBridgeBasic2.setSpecs(numSpecsList2);
                                                            modelBridgeBasicList.add(modelBridgeBasic2);
                                                        } else if (dataType2.equals("DOUBLE")) {
                                                            NumSpecs numSpecs2 = (NumSpecs) model2.getSpecs().get(0);
                                                            List<NumSpecs> numSpecsList2 = new ArrayList<>();
                                                            numSpecsList2.add(numSpecs2);
                                                            modelBridgeBasic2.setSpecs(numSpecsList2);
                                                            modelBridgeBasicList.add(modelBridgeBasic2);
                                                        } else if (dataType2.equals("DATE")) {
                                                            modelBridgeBasicList.add(modelBridgeBasic2);
                                                        } else if (dataType2.equals("TEXT")) {
                                                            TextSpecs textSpecs2 = (TextSpecs) model2.getSpecs().get(0);
                                                            List<TextSpecs> textSpecsList2 = new ArrayList<>();
                                                            textSpecsList2.add(textSpecs2);
                                                            modelBridgeBasic2.setSpecs(textSpecsList2);
                                                            modelBridgeBasicList.add(modelBridgeBasic2);
                                                        }
                                                    }
                                                    modelBridgeBasic.setSpecs(modelBridgeBasicList);
                                                    modelBridgeBaseList.add(modelBridgeBasic);
                                                }
                                            }
                                            // Serialization: each bridged item becomes a JSON
                                            // object with id, name, code, dataType and subType,
                                            // then a typed attributeValue and a specs array whose
                                            // shape depends on dataType. Items of any other type
                                            // are not added, so the output can be shorter than
                                            // modelBridgeBaseList.
                                            Log.d("IDevServiceImpl", "size--:" + modelBridgeBaseList.size());
                                            JSONArray jsArray = new JSONArray();
                                            for (ModelBridgeBasic bridgeBasic : modelBridgeBaseList) {
                                                String dataType = bridgeBasic.getDataType();
                                                JSONObject jsonObject2 = new JSONObject();
                                                jsonObject2.put("id", bridgeBasic.getId());
                                                jsonObject2.put("name", bridgeBasic.getName());
                                                jsonObject2.put("code", bridgeBasic.getCode());
                                                jsonObject2.put("dataType", bridgeBasic.getDataType());
                                                jsonObject2.put("subType", bridgeBasic.getSubType());
                                                if (dataType.equals("BOOL")) {
                                                    List<BooleanSpecs> booSpecs = bridgeBasic.getSpecs();
                                                    // An empty value is written with put(name, null),
                                                    // which in org.json removes the key, so unreported
                                                    // attributes have no attributeValue field. Otherwise
                                                    // BOOL text goes through Boolean.parseBoolean, where
                                                    // only "true" in any letter case gives true; "1"
                                                    // gives false.
                                                    if (TextUtils.isEmpty(bridgeBasic.getAttributeValue())) {
                                                        jsonObject2.put("attributeValue", null);
                                                    } else if (dataType.equals("BOOL")) {
                                                        jsonObject2.put("attributeValue", Boolean.parseBoolean(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("ENUM")) {
                                                        jsonObject2.put("attributeValue", Integer.parseInt(bridgeBasic.getAttributeValue()));
                                                    }
                                                    JSONArray booJsArray = new JSONArray();
                                                    // BOOL and ENUM specs are both read as BooleanSpecs
                                                    // and written as objects with dataType, name and
                                                    // value, one per option.
                                                    for (BooleanSpecs booleanSpecs : booSpecs) {
                                                        JSONObject specsJsonObj = new JSONObject();
                                                        specsJsonObj.put("dataType", booleanSpecs.getDataType());
                                                        specsJsonObj.put("name", booleanSpecs.getName());
                                                        specsJsonObj.put("value", booleanSpecs.getValue());
                                                        booJsArray.put(specsJsonObj);
                                                    }
                                                    jsonObject2.put("specs", booJsArray);
                                                    jsArray.put(jsonObject2);
                                                } else if (dataType.equals("ENUM")) {
                                                    // ENUM values are parsed with Integer.parseInt, so
                                                    // "2" becomes the number 2 and non-numeric text
                                                    // throws into the catch, failing the whole result.
                                                    List<BooleanSpecs> booSpecs = bridgeBasic.getSpecs();
                                                    if (TextUtils.isEmpty(bridgeBasic.getAttributeValue())) {
                                                        jsonObject2.put("attributeValue", null);
                                                    } else if (dataType.equals("BOOL")) {
                                                        jsonObject2.put("attributeValue", Boolean.parseBoolean(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("ENUM")) {
                                                        jsonObject2.put("attributeValue", Integer.parseInt(bridgeBasic.getAttributeValue()));
                                                    }
                                                    JSONArray booJsArray = new JSONArray();
                                                    for (BooleanSpecs booleanSpecs : booSpecs) {
                                                        JSONObject specsJsonObj = new JSONObject();
                                                        specsJsonObj.put("dataType", booleanSpecs.getDataType());
                                                        specsJsonObj.put("name", booleanSpecs.getName());
                                                        specsJsonObj.put("value", booleanSpecs.getValue());
                                                        booJsArray.put(specsJsonObj);
                                                    }
                                                    jsonObject2.put("specs", booJsArray);
                                                    jsArray.put(jsonObject2);
                                                } else if (dataType.equals("INT")) {
                                                    // INT values use Integer.parseInt: "25" becomes 25,
                                                    // while "25.5" throws and the whole call reports
                                                    // onFail.
                                                    if (TextUtils.isEmpty(bridgeBasic.getAttributeValue())) {
                                                        jsonObject2.put("attributeValue", null);
                                                    } else if (dataType.equals("INT")) {
                                                        jsonObject2.put("attributeValue", Integer.parseInt(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("FLOAT")) {
                                                        jsonObject2.put("attributeValue", Double.parseDouble(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("DOUBLE")) {
                                                        jsonObject2.put("attributeValue", Double.parseDouble(bridgeBasic.getAttributeValue()));
                                                    }
                                                    // Numeric specs are flattened to a one-element array
                                                    // holding unit, min, max and step from the first
                                                    // NumSpecs.
                                                    NumSpecs specs = (NumSpecs) bridgeBasic.getSpecs().get(0);
                                                    JSONArray arrayJson = new JSONArray();
                                                    JSONObject obj2 = new JSONObject();
                                                    obj2.put("unit", specs.getUnit());
                                                    obj2.put("min", specs.getMin());
                                                    obj2.put("max", specs.getMax());
                                                    obj2.put("step", specs.getStep());
                                                    arrayJson.put(obj2);
                                                    jsonObject2.put("specs", arrayJson);
                                                    jsArray.put(jsonObject2);
                                                } else if (dataType.equals("FLOAT")) {
                                                    // FLOAT values, like DOUBLE below, go through
                                                    // Double.parseDouble, so "21.5" becomes 21.5 and
                                                    // "21" becomes the double 21.0.
                                                    if (TextUtils.isEmpty(bridgeBasic.getAttributeValue())) {
                                                        jsonObject2.put("attributeValue", null);
                                                    } else if (dataType.equals("INT")) {
                                                        jsonObject2.put("attributeValue", Integer.parseInt(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("FLOAT")) {
                                                        jsonObject2.put("attributeValue", Double.parseDouble(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("DOUBLE")) {
                                                        jsonObject2.put("attributeValue", Double.parseDouble(bridgeBasic.getAttributeValue()));
                                                    }
                                                    NumSpecs specs = (NumSpecs) bridgeBasic.getSpecs().get(0);
                                                    JSONArray arrayJson = new JSONArray();
                                                    JSONObject obj2 = new JSONObject();
                                                    obj2.put("unit", specs.getUnit());
                                                    obj2.put("min", specs.getMin());
                                                    obj2.put("max", specs.getMax());
                                                    obj2.put("step", specs.getStep());
                                                    arrayJson.put(obj2);
                                                    jsonObject2.put("specs", arrayJson);
                                                    jsArray.put(jsonObject2);
                                                } else if (dataType.equals("DOUBLE")) {
                                                    if (TextUtils.isEmpty(bridgeBasic.getAttributeValue())) {
                                                        jsonObject2.put("attributeValue", null);
                                                    } else if (dataType.equals("INT")) {
                                                        jsonObject2.put("attributeValue", Integer.parseInt(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("FLOAT")) {
                                                        jsonObject2.put("attributeValue", Double.parseDouble(bridgeBasic.getAttributeValue()));
                                                    } else if (dataType.equals("DOUBLE")) {
                                                        jsonObject2.put("attributeValue", Double.parseDouble(bridgeBasic.getAttributeValue()));
                                                    }
                                                    NumSpecs specs = (NumSpecs) bridgeBasic.getSpecs().get(0);
                                                    JSONArray arrayJson = new JSONArray();
                                                    JSONObject obj2 = new JSONObject();
                                                    obj2.put("unit", specs.getUnit());
                                                    obj2.put("min", specs.getMin());
                                                    obj2.put("max", specs.getMax());
                                                    obj2.put("step", specs.getStep());
                                                    arrayJson.put(obj2);
                                                    jsonObject2.put("specs", arrayJson);
                                                    jsArray.put(jsonObject2);
                                                } else if (dataType.equals("DATE")) {
                                                    // DATE values are copied as raw text with no
                                                    // parsing, and no specs key is written.
                                                    if (TextUtils.isEmpty(bridgeBasic.getAttributeValue())) {
                                                        jsonObject2.put("attributeValue", null);
                                                    } else {
                                                        jsonObject2.put("attributeValue", bridgeBasic.getAttributeValue());
                                                    }
                                                    jsArray.put(jsonObject2);
                                                } else if (dataType.equals("TEXT")) {
                                                    // TEXT keeps its value as text when non-empty; specs
                                                    // become a one-element array carrying only the
                                                    // length from the first TextSpecs.
                                                    if (TextUtils.isEmpty(bridgeBasic.getAttributeValue())) {
                                                        jsonObject2.put("attributeValue", null);
                                                    } else {
                                                        jsonObject2.put("attributeValue", bridgeBasic.getAttributeValue());
                                                    }
                                                    TextSpecs specs = (TextSpecs) bridgeBasic.getSpecs().get(0);
                                                    JSONArray arrayJson = new JSONArray();
                                                    JSONObject specsObj = new JSONObject();
                                                    specsObj.put("length", specs.getLength());
                                                    arrayJson.put(specsObj);
                                                    jsonObject2.put("specs", arrayJson);
                                                    jsArray.put(jsonObject2);
                                                } else if (dataType.equals("ARRAY")) {
                                                    // The spec is checked with instanceof before the
                                                    // cast; an ARRAY item whose first spec is not an
                                                    // ArraySpecs is skipped and never reaches the output
                                                    // array.
                                                    Object arraySpecObj = bridgeBasic.getSpecs().get(0);
                                                    if (arraySpecObj instanceof ArraySpecs) {
                                                        ArraySpecs arraySpecs = (ArraySpecs) arraySpecObj;
                                                        if ("STRUCT".equals(arraySpecs.dataType)) {
                                                            ArrayStructSpecs arrayStructSpecs = (ArrayStructSpecs) arraySpecs;

                                                            // Struct arrays: the stored value is read as a JSON
                                                            // array of objects, each with an integer id and a
                                                            // value holding a JSON array, or its text, of id and
                                                            // value member entries. Each member value is
                                                            // converted by the type of the struct member with
                                                            // the same id. For member 2 of type INT,
                                                            // {"id":1,"value":[{"id":2,"value":"5"}]} becomes
                                                            // {"id":1,"value":[{"id":2,"value":5}]}.
                                                            List<ModelBasic> arrModelBasicList = arrayStructSpecs.getSpecs();
                                                            JSONArray jsArrTemp = new JSONArray();
                                                            String strArr = bridgeBasic.getAttributeValue();
                                                            if (!TextUtils.isEmpty(strArr)) {
                                                                JSONArray jsArrObj = new JSONArray(strArr);
                                                                for (int i = 0; i < jsArrObj.length(); i++) {
                                                                    JSONObject jsObj2 = (JSONObject) jsArrObj.get(i);
                                                                    JSONObject jsonTemp = new JSONObject();
                                                                    JSONArray jArr = new JSONArray();
                                                                    jsonTemp.put("id", jsObj2.getInt("id"));
                                                                    // getString returns the text of a nested array as
                                                                    // well as a string, so both encodings of the member
                                                                    // list parse the same way here.
                                                                    String tempstr = jsObj2.getString("value");
                                                                    JSONArray jArr2 = new JSONArray(tempstr);
                                                                    for (int j = 0; j < jArr2.length(); j++) {
                                                                        JSONObject jsObjsss = (JSONObject) jArr2.get(j);
                                                                        JSONObject jsparams = new JSONObject();
                                                                        int jsId = jsObjsss.getInt("id");

                                                                        // When no struct member matches jsId, jsparams stays
                                                                        // empty and an empty object is still added for that
                                                                        // entry.
                                                                        for (ModelBasic model2 : arrModelBasicList) {
                                                                            String dataType2 = model2.getDataType();

                                                                            if (model2.getId() == jsId) {
                                                                                jsparams.put("id", jsId);
                                                                                if (dataType2.equals("INT") || dataType2.equals("ENUM")) {
                                                                                    jsparams.put("value", jsObjsss.getInt("value"));
                                                                                } else if (dataType2.equals("BOOL")) {
                                                                                    jsparams.put("value", Boolean.parseBoolean(jsObjsss.getString("value")));
                                                                                } else if (dataType2.equals("FLOAT") || dataType2.equals("DOUBLE")) {
                                                                                    jsparams.put("value", Double.parseDouble(jsObjsss.getString("value")));
                                                                                } else {
                                                                                    jsparams.put("value", jsObjsss.getString("value"));
                                                                                }

                                                                            }
                                                                        }

                                                                        jArr.put(jsparams);
                                                                    }
                                                                    jsonTemp.put("value", jArr);
                                                                    jsArrTemp.put(jsonTemp);
                                                                }
                                                                jsonObject2.put("attributeValue", jsArrTemp);
                                                            } else {
                                                                jsonObject2.put("attributeValue", null);
                                                            }
                                                            JSONObject jsonObject3 = new JSONObject();
                                                            // size is held as text on the spec and parsed with
                                                            // Integer.parseInt, so a non-numeric size throws and
                                                            // fails the call; the output spec is one object with
                                                            // size, dataType and the member definitions.
                                                            jsonObject3.put("size", Integer.parseInt(arrayStructSpecs.getSize()));
                                                            jsonObject3.put("dataType", arrayStructSpecs.getDataType());
                                                            JSONArray jsonArrayList = new JSONArray();
                                                            JSONArray jsonArrayGG = new JSONArray();
                                                            // Member definitions use the same per-type spec
                                                            // shapes as top-level attributes; members of other
                                                            // types, including nested arrays or structs, are
                                                            // left out of the definitions.
                                                            for (ModelBasic model2 : arrModelBasicList) {
                                                                String dataType2 = model2.getDataType();
                                                                JSONObject jsonObject4 = new JSONObject();
                                                                jsonObject4.put("id", model2.getId());
                                                                jsonObject4.put("name", model2.getName());
                                                                jsonObject4.put("dataType", model2.getDataType());
                                                                jsonObject4.put("subType", model2.getSubType());
                                                                jsonObject4.put("code", model2.getCode());
                                                                if (dataType2.equals("BOOL")) {
                                                                    List<BooleanSpecs> booSpecs = model2.getSpecs();
                                                                    JSONArray booJsArray = new JSONArray();
                                                                    for (BooleanSpecs booleanSpecs : booSpecs) {
                                                                        JSONObject specsJsonObj = new JSONObject();
                                                                        specsJsonObj.put("dataType", booleanSpecs.getDataType());
                                                                        specsJsonObj.put("name", booleanSpecs.getName());
                                                                        specsJsonObj.put("value", booleanSpecs.getValue());
                                                                        booJsArray.put(specsJsonObj);
                                                                    }
                                                                    jsonObject4.put("specs", booJsArray);
                                                                    jsonArrayGG.put(jsonObject4);
                                                                } else if (dataType2.equals("ENUM")) {
                                                                    List<BooleanSpecs> booSpecs = model2.getSpecs();
                                                                    JSONArray booJsArray = new JSONArray();
                                                                    for (BooleanSpecs booleanSpecs : booSpecs) {
                                                                        JSONObject specsJsonObj = new JSONObject();
                                                                        specsJsonObj.put("dataType", booleanSpecs.getDataType());
                                                                        specsJsonObj.put("name", booleanSpecs.getName());
                                                                        specsJsonObj.put("value", booleanSpecs.getValue());
                                                                        booJsArray.put(specsJsonObj);
                                                                    }
                                                                    jsonObject4.put("specs", booJsArray);
                                                                    jsonArrayGG.put(jsonObject4);
                                                                } else if (dataType2.equals("INT")) {
                                                                    NumSpecs specs = (NumSpecs) model2.getSpecs().get(0);
                                                                    JSONArray arrayJson = new JSONArray();
                                                                    JSONObject obj2 = new JSONObject();
                                                                    obj2.put("unit", specs.getUnit());
                                                                    obj2.put("min", specs.getMin());
                                                                    obj2.put("max", specs.getMax());
                                                                    obj2.put("step", specs.getStep());
                                                                    arrayJson.put(obj2);
                                                                    jsonObject4.put("specs", arrayJson);
                                                                    jsonArrayGG.put(jsonObject4);
                                                                } else if (dataType2.equals("FLOAT")) {
                                                                    NumSpecs specs = (NumSpecs) model2.getSpecs().get(0);
                                                                    JSONArray arrayJson = new JSONArray();
                                                                    JSONObject obj2 = new JSONObject();
                                                                    obj2.put("unit", specs.getUnit());
                                                                    obj2.put("min", specs.getMin());
                                                                    obj2.put("max", specs.getMax());
                                                                    obj2.put("step", specs.getStep());
                                                                    arrayJson.put(obj2);
                                                                    jsonObject4.put("specs", arrayJson);
                                                                    jsonArrayGG.put(jsonObject4);
                                                                } else if (dataType2.equals("DOUBLE")) {
                                                                    NumSpecs specs = (NumSpecs) model2.getSpecs().get(0);
                                                                    JSONArray arrayJson = new JSONArray();
                                                                    JSONObject obj2 = new JSONObject();
                                                                    obj2.put("unit", specs.getUnit());
                                                                    obj2.put("min", specs.getMin());
                                                                    obj2.put("max", specs.getMax());
                                                                    obj2.put("step", specs.getStep());
                                                                    arrayJson.put(obj2);
                                                                    jsonObject4.put("specs", arrayJson);
                                                                    jsonArrayGG.put(jsonObject4);
                                                                } else if (dataType2.equals("DATE")) {
                                                                    jsonArrayGG.put(jsonObject4);
                                                                } else if (dataType2.equals("TEXT")) {
                                                                    TextSpecs specs = (TextSpecs) model2.getSpecs().get(0);
                                                                    JSONArray arrayJson = new JSONArray();
                                                                    JSONObject specsObj = new JSONObject();
                                                                    specsObj.put("length", specs.getLength());
                                                                    arrayJson.put(specsObj);
                                                                    jsonObject4.put("specs", arrayJson);
                                                                    jsonArrayGG.put(jsonObject4);
                                                                }
                                                            }
                                                            jsonObject3.put("specs", jsonArrayGG);
                                                            jsonArrayList.put(jsonObject3);
                                                            jsonObject2.put("specs", jsonArrayList);
                                                            jsArray.put(jsonObject2);
                                                        } else {
                                                            // Simple arrays: each element object becomes id,
                                                            // value and type, with id always 0, value converted
                                                            // by the array's element dataType, and type copied
                                                            // with optString, which gives "" when missing. For
                                                            // element type FLOAT, {"value":"1.5"} becomes
                                                            // {"id":0,"value":1.5,"type":""}.
                                                            JSONArray jsArrTemp = new JSONArray();
                                                            String strArr = bridgeBasic.getAttributeValue();
                                                            if (!TextUtils.isEmpty(strArr)) {
                                                                JSONArray jsArrObj = new JSONArray(strArr);
                                                                String dataType2 = arraySpecs.getDataType();
                                                                for (int i = 0; i < jsArrObj.length(); i++) {
                                                                    JSONObject jsObj2 = (JSONObject) jsArrObj.get(i);
                                                                    JSONObject jsonTemp = new JSONObject();
                                                                    jsonTemp.put("id", 0);
                                                                    if (dataType2.equals("INT")) {
                                                                        jsonTemp.put("value", jsObj2.getInt("value"));
                                                                    } else if (dataType2.equals("FLOAT") || dataType2.equals("DOUBLE")) {
                                                                        jsonTemp.put("value", Double.parseDouble(jsObj2.getString("value")));
                                                                    } else {
                                                                        jsonTemp.put("value", jsObj2.getString("value"));
                                                                    }
                                                                    // optString rather than getString, so elements
                                                                    // without a type still convert instead of throwing.
                                                                    jsonTemp.put("type", jsObj2.optString("type"));

                                                                    jsArrTemp.put(jsonTemp);
                                                                }
                                                                jsonObject2.put("attributeValue", jsArrTemp);
                                                            } else {
                                                                jsonObject2.put("attributeValue", null);
                                                            }
                                                            JSONArray jsonArrayList = new JSONArray();
                                                            JSONObject jsonObject3 = new JSONObject();
                                                            // The element type, not each element, decides
                                                            // conversion, so a mixed array is read entirely by
                                                            // the declared type.
                                                            jsonObject3.put("size", Integer.parseInt(arraySpecs.getSize()));
                                                            jsonObject3.put("dataType", arraySpecs.getDataType());
                                                            jsonArrayList.put(jsonObject3);
                                                            jsonObject2.put("specs", jsonArrayList);
                                                            jsArray.put(jsonObject2);
                                                        }
                                                    }
                                                } else if (dataType.equals("STRUCT")) {
                                                    // STRUCT items hold ModelBridgeBasic children from
                                                    // the merge passes; each child is written with id,
                                                    // dataType, code, name, its typed attributeValue and
                                                    // its own spec shape, using the same conversions as
                                                    // top-level items. Children get no subType key, and
                                                    // children of unhandled types are left out.
                                                    List<ModelBridgeBasic> arrModelBasicList = bridgeBasic.getSpecs();
                                                    JSONArray jsonArrayList = new JSONArray();
                                                    for (int i = 0; i < arrModelBasicList.size(); i++) {
                                                        ModelBridgeBasic model2 = arrModelBasicList.get(i);
                                                        JSONObject jsonObject3 = new JSONObject();
                                                        jsonObject3.put("id", model2.getId());
                                                        jsonObject3.put("dataType", model2.getDataType());
                                                        jsonObject3.put("code", model2.getCode());
                                                        jsonObject3.put("name", model2.getName());
                                                        String dataType2 = model2.getDataType();
                                                        if (dataType2.equals("BOOL")) {
                                                            if (TextUtils.isEmpty(model2.getAttributeValue())) {
                                                                jsonObject3.put("attributeValue", null);
                                                            } else if (dataType2.equals("BOOL")) {
                                                                jsonObject3.put("attributeValue", Boolean.parseBoolean(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("ENUM")) {
                                                                jsonObject3.put("attributeValue", Integer.parseInt(model2.getAttributeValue()));
                                                            }
                                                            List<BooleanSpecs> booSpecs = model2.getSpecs();
                                                            JSONArray booJsArray = new JSONArray();
                                                            for (BooleanSpecs booleanSpecs : booSpecs) {
                                                                JSONObject specsJsonObj = new JSONObject();
                                                                specsJsonObj.put("dataType", booleanSpecs.getDataType());
                                                                specsJsonObj.put("name", booleanSpecs.getName());
                                                                specsJsonObj.put("value", booleanSpecs.getValue());
                                                                booJsArray.put(specsJsonObj);
                                                            }
                                                            jsonObject3.put("specs", booJsArray);

                                                            jsonArrayList.put(jsonObject3);
                                                        } else if (dataType2.equals("ENUM")) {
                                                            if (TextUtils.isEmpty(model2.getAttributeValue())) {
                                                                jsonObject3.put("attributeValue", null);
                                                            } else if (dataType2.equals("BOOL")) {
                                                                jsonObject3.put("attributeValue", Boolean.parseBoolean(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("ENUM")) {
                                                                jsonObject3.put("attributeValue", Integer.parseInt(model2.getAttributeValue()));
                                                            }
                                                            List<BooleanSpecs> booSpecs = model2.getSpecs();
                                                            JSONArray booJsArray = new JSONArray();
                                                            for (BooleanSpecs booleanSpecs : booSpecs) {
                                                                JSONObject specsJsonObj = new JSONObject();
                                                                specsJsonObj.put("dataType", booleanSpecs.getDataType());
                                                                specsJsonObj.put("name", booleanSpecs.getName());
                                                                specsJsonObj.put("value", booleanSpecs.getValue());
                                                                booJsArray.put(specsJsonObj);
                                                            }
                                                            jsonObject3.put("specs", booJsArray);
                                                            jsonArrayList.put(jsonObject3);
                                                        } else if (dataType2.equals("INT")) {
                                                            if (TextUtils.isEmpty(model2.getAttributeValue())) {
                                                                jsonObject3.put("attributeValue", null);
                                                            } else if (dataType2.equals("INT")) {
                                                                jsonObject3.put("attributeValue", Integer.parseInt(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("FLOAT")) {
                                                                jsonObject3.put("attributeValue", Double.parseDouble(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("DOUBLE")) {
                                                                jsonObject3.put("attributeValue", Double.parseDouble(model2.getAttributeValue()));
                                                            }
                                                            NumSpecs specs = (NumSpecs) model2.getSpecs().get(0);
                                                            JSONArray arrayJson = new JSONArray();
                                                            JSONObject obj2 = new JSONObject();
                                                            obj2.put("unit", specs.getUnit());
                                                            obj2.put("min", specs.getMin());
                                                            obj2.put("max", specs.getMax());
                                                            obj2.put("step", specs.getStep());
                                                            arrayJson.put(obj2);
                                                            jsonObject3.put("specs", arrayJson);
                                                            jsonArrayList.put(jsonObject3);
                                                        } else if (dataType2.equals("FLOAT")) {
                                                            if (TextUtils.isEmpty(model2.getAttributeValue())) {
                                                                jsonObject3.put("attributeValue", null);
                                                            } else if (dataType2.equals("INT")) {
                                                                jsonObject3.put("attributeValue", Integer.parseInt(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("FLOAT")) {
                                                                jsonObject3.put("attributeValue", Double.parseDouble(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("DOUBLE")) {
                                                                jsonObject3.put("attributeValue", Double.parseDouble(model2.getAttributeValue()));
                                                            }
                                                            NumSpecs specs = (NumSpecs) model2.getSpecs().get(0);
                                                            JSONArray arrayJson = new JSONArray();
                                                            JSONObject obj2 = new JSONObject();
                                                            obj2.put("unit", specs.getUnit());
                                                            obj2.put("min", specs.getMin());
                                                            obj2.put("max", specs.getMax());
                                                            obj2.put("step", specs.getStep());
                                                            arrayJson.put(obj2);
                                                            jsonObject3.put("specs", arrayJson);
                                                            jsonArrayList.put(jsonObject3);
                                                        } else if (dataType2.equals("DOUBLE")) {
                                                            if (TextUtils.isEmpty(model2.getAttributeValue())) {
                                                                jsonObject3.put("attributeValue", null);
                                                            } else if (dataType2.equals("INT")) {
                                                                jsonObject3.put("attributeValue", Integer.parseInt(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("FLOAT")) {
                                                                jsonObject3.put("attributeValue", Double.parseDouble(model2.getAttributeValue()));
                                                            } else if (dataType2.equals("DOUBLE")) {
                                                                jsonObject3.put("attributeValue", Double.parseDouble(model2.getAttributeValue()));
                                                            }
                                                            NumSpecs specs = (NumSpecs) model2.getSpecs().get(0);
                                                            JSONArray arrayJson = new JSONArray();
                                                            JSONObject obj2 = new JSONObject();
                                                            obj2.put("unit", specs.getUnit());
                                                            obj2.put("min", specs.getMin());
                                                            obj2.put("max", specs.getMax());
                                                            obj2.put("step", specs.getStep());
                                                            arrayJson.put(obj2);
                                                            jsonObject3.put("specs", arrayJson);
                                                            jsonArrayList.put(jsonObject3);
                                                        } else if (dataType2.equals("DATE")) {
                                                            if (TextUtils.isEmpty(model2.getAttributeValue())) {
                                                                jsonObject3.put("attributeValue", null);
                                                            } else {
                                                                jsonObject3.put("attributeValue", model2.getAttributeValue());
                                                            }
                                                            jsonArrayList.put(jsonObject3);
                                                        } else if (dataType2.equals("TEXT")) {
                                                            if (TextUtils.isEmpty(model2.getAttributeValue())) {
                                                                jsonObject3.put("attributeValue", null);
                                                            } else {
                                                                jsonObject3.put("attributeValue", model2.getAttributeValue());
                                                            }
                                                            TextSpecs specs = (TextSpecs) model2.getSpecs().get(0);
                                                            JSONArray arrayJson = new JSONArray();
                                                            JSONObject specsObj = new JSONObject();
                                                            specsObj.put("length", specs.getLength());
                                                            arrayJson.put(specsObj);
                                                            jsonObject3.put("specs", arrayJson);
                                                            jsonArrayList.put(jsonObject3);
                                                        }
                                                    }
                                                    jsonObject2.put("specs", jsonArrayList);
                                                    jsArray.put(jsonObject2);
                                                }
                                            }
                                            // The finished array is handed over as text, so
                                            // callers parse JSON again rather than receiving the
                                            // bridge objects.
                                            resultCallBack.onSuccess(jsArray.toString());
                                        } else {
                                            resultCallBack.onSuccess("");
                                        }
                                    } else {
                                        // getString throws when msg is missing; that exception is
                                        // caught below and reported through onFail instead.
                                        resultCallBack.onFail(new Throwable(jsObj.getString("msg")));
                                    }
                                } catch (Exception e) {
                                    QLog.e(TAG, e);
                                    resultCallBack.onFail(e);
                                }

                            }
                        });

                    } else {
                        // A non-200 TSL code is an empty-string success, in contrast to the
                        // attribute stage, where a non-200 code fails.
                        resultCallBack.onSuccess("");
                    }
                } catch (Exception e) {
                    // Catches parse errors of the TSL stage, including a missing properties array;
                    // exceptions in the attribute stage are handled by the inner catch.
                    QLog.e(TAG, e);
                    resultCallBack.onFail(e);
                }
            }
        });
    }

    /**
     * GET with productKey and deviceKey, with arguments arriving as deviceKey first; the map keys
     * are named, so the order of puts has no effect.
     */
    @Override
    public void getLatestUpgradeDetails(String deviceKey, String productKey, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceKey", deviceKey);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getLatestUpgradeDetails(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Adds planId to the getLatestUpgradeDetails keys and uses a separate address.
     */
    @Override
    public void getUpgradeDetailsByPlanId(String deviceKey, String productKey, String planId, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceKey", deviceKey);
        params.put("planId", planId);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUpgradeDetailsByPlanId(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Fills a QuecEventParam with the code list, keys, paging and the long start and end times,
     * serializes it with Gson and POSTs it as "json"; codeList stays a JSON array here, unlike
     * queryBusinessAttributes, which joins codes with commas.
     */
    @Override
    public void listDeviceEvent(List<String> codeList, String productKey, String deviceKey, long startTime, long endTime,
                                int page, int pageSize, IHttpCallBack callBack) {
        String httpUrl = HttpUrl.getUrlDeviceEventList();
        QuecEventParam params = new QuecEventParam();
        params.setCodeList(codeList);
        params.setProductKey(productKey);
        params.setDeviceKey(deviceKey);
        params.setPage(page);
        params.setPageSize(pageSize);
        params.setStartTime(startTime);
        params.setEndTime(endTime);
        String temp2 = new Gson().toJson(params);
        Map<String, String> params2 = new HashMap<>();
        params2.put("json", temp2);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(httpUrl, RequestMethod.POST, params2, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });

    }

    /**
     * Serializes the association bean with QuecGsonUtil rather than a new Gson instance and POSTs
     * it as the "json" entry.
     */
    @Override
    public void deviceAssociationWithList(DeviceAssociationBean deviceAssociationBean, IHttpCallBack callBack) {
        String json = QuecGsonUtil.INSTANCE.gsonString(deviceAssociationBean);
        Map<String, String> params = new HashMap<>();
        params.put("json", json);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceAssociationUrl(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * codeList here is a single caller-supplied string, sent as is together with deviceKey,
     * productKey and fid, all four unconditionally.
     */
    @Override
    public void getDeviceAssociationInfo(String codeList, String deviceKey, String productKey, String fid, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceKey", deviceKey);
        params.put("codeList", codeList);
        params.put("fid", fid);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceAssociationInfoUrl(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * DELETE counterpart of deviceAssociationWithList, with the same QuecGsonUtil body under
     * "json".
     */
    @Override
    public void deviceDisassociation(DeviceDisassociationBean deviceDisassociationBean, IHttpCallBack callBack) {
        String json = QuecGsonUtil.INSTANCE.gsonString(deviceDisassociationBean);
        Map<String, String> params = new HashMap<>();
        params.put("json", json);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceDisassociationUrl(), RequestMethod.DELETE, params, new AbstractHttpCallBack<String>() {
            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }

            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET keyed by productKey alone; the two callback overrides appear in the opposite order from
     * most methods, which has no effect on behaviour.
     */
    @Override
    public void deviceAssociationConfig(String productKey, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("productKey", productKey);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceAssociationConfigUrl(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * The int flag is concatenated with "" and passed to the bean as text, so 1 is handed over as
     * "1"; the bean is then POSTed as Gson JSON under "json".
     */
    @Override
    public void setOfflineReminder(int enableOfflineReminder, String productKey, String deviceKey, IHttpCallBack callBack) {
        OfflineReminder offlineReminder = new OfflineReminder();
        offlineReminder.setEnableOfflineReminder("" + enableOfflineReminder);
        offlineReminder.setDeviceKey(deviceKey);
        offlineReminder.setProductKey(productKey);
        Map<String, String> params = new HashMap<>();
        String info = new Gson().toJson(offlineReminder);
        params.put("json", info);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.setOfflineReminder(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * GET with productKey and deviceKey, both unconditional.
     */
    @Override
    public void getOfflineReminderInfo(String productKey, String deviceKey, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceKey", deviceKey);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getOfflineReminderInfo(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * GET carrying bindingCode, pk, pwd and random, all four unconditional, with the response text
     * forwarded unchanged.
     */
    @Override
    public void randomDataEncryption(String bindingCode, String pk, String pwd, String random, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("bindingCode", bindingCode);
        params.put("pk", pk);
        params.put("pwd", pwd);
        params.put("random", random);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getUrlRandomDataEncryption(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * GET keyed by pk alone.
     */
    @Override
    public void getProductDescription(String pk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getProductDescription(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * PUT with pk, dk and timeZone always sent and timeZoneId only when non-empty.
     */
    @Override
    public void setDeviceTimeZone(String pk, String dk, String timeZone, String timeZoneId, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        params.put("timeZone", timeZone);
        if (!TextUtils.isEmpty(timeZoneId)) {
            params.put("timeZoneId", timeZoneId);
        }
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.setDeviceTimeZoneUrl(), RequestMethod.PUT, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * GET keyed by pk and dk, both unconditional.
     */
    @Override
    public void getDeviceTimeZone(String pk, String dk, IHttpCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pk", pk);
        params.put("dk", dk);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getDeviceTimeZoneUrl(), RequestMethod.GET, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * Serializes the whole PureBtDeviceBean list with QuecGsonUtil into "json" and POSTs it, so
     * all devices go in one request rather than one per device.
     */
    @Override
    public void getPureBtResetCredentials(List<PureBtDeviceBean> list, IHttpCallBack callBack) {
        String json = QuecGsonUtil.INSTANCE.gsonString(list);
        Map<String, String> params = new HashMap<>();
        params.put("json", json);
        HttpServiceManager httpService = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        httpService.request(HttpUrl.getBatchGetPureBtResetCredentials(), RequestMethod.POST, params, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * Logs the key, then one line per stack frame from index 4 on, formatted as
     * class:method(SimpleName.java:line). getStackTrace lists the most recent call first, so the
     * first four frames, those nearest this call, are skipped and deeper callers are logged.
     */
    public static void trace(String key) {
        QLog.i(TAG, "Trace: " + key);
        // The stack is captured after the first log line, so the frames reflect this method's
        // position in the call chain, not the logger's.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = 0;
        for (int i = 0; i < stack.length; i++) {
            if (i >= 4) {
                String className = stack[i].getClassName();
                // The simple name is whatever follows the last dot: com.a.B gives B, and a name
                // without a dot gives -1 here, so index + 1 is 0 and the whole name is kept.
                index = className.lastIndexOf(".");
                String simpleName = className.substring(index + 1);
                // The file name is inferred from the class name, so inner or anonymous classes
                // show names such as IDevServiceImpl$1.java rather than the source file's name.
                QLog.i(TAG, className + ":" + stack[i].getMethodName() + "(" + simpleName + ".java:" + stack[i].getLineNumber() + ")");
            }
        }
    }

}
