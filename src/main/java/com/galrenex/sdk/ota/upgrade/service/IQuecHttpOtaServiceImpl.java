/*
 * Sends the end-user OTA requests to the cloud. Each method builds a map of string parameters,
 * appends a fixed path to GlobalConfig.getBaseQuecOtaUrl(), and hands the request to the
 * HttpServiceManager obtained from HttpServiceFactory. Every request gets its own
 * AbstractHttpCallBack, which passes the raw response string to the caller's onSuccess and any
 * Throwable to onFail. No parsing or status check happens here. The three lookups use GET with
 * plain fields. The two batch calls serialize their list with Gson into one "json" field and use
 * POST.
 */
package com.galrenex.sdk.ota.upgrade.service;

import com.google.gson.Gson;
import com.galrenex.app.common.tools.utils.GlobalConfig;
import com.galrenex.app.quecnetwork.http.RequestMethod;
import com.galrenex.app.quecnetwork.httpservice.AbstractHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.sdk.ota.upgrade.model.UpgradeDeviceBean;
import com.galrenex.sdk.ota.upgrade.model.UpgradePlan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IQuecHttpOtaServiceImpl implements IQuecHttpOtaService {

    private static final String TAG = "IQuecHttpOtaServiceImpl";

    /**
     * 根据user key来获取有无可用升级.
     *
     * @param fid              fid:登陆用户的名称.
     * @param httpCallBack 请求成功或者是失败的回调.
     */
    @Override
    public void getUserIsHaveDeviceUpgrade(String fid, IHttpCallBack httpCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        // The base URL is read on every call, so a change in GlobalConfig applies from the next
        // request on.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(
                GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getDeviceUpgradeNumber", RequestMethod.GET, params,
                new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String data) {
                        // The caller's callback is only captured here. A null httpCallBack
                        // therefore throws when the response or failure arrives, not when the
                        // method is called.
                        httpCallBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        httpCallBack.onFail(t);
                    }
                });
    }

    /**
     * 获取登陆用户有升级计划的设备列表.
     *
     * @param fid         登陆用户的名称.
     * @param page        分页.
     * @param pageSize    一页多少条数据.
     * @param httpCallBack 请求成功或者是失败的回调.
     */
    public void getUpgradePlanDeviceList(String fid, final int page, int pageSize, IHttpCallBack httpCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        // Numbers are sent as decimal strings; for example page 2 and pageSize 20 become "2" and
        // "20". No range check is made here.
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(
                GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/haveUpgradePlanDeviceList", RequestMethod.GET, params,
                new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String data) {
                        httpCallBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        httpCallBack.onFail(t);
                    }
                });
    }

    /**
     * 获取设备升级的计划信息.
     * 设备升级详情接口
     *
     * @param deviceKey     需要获取具体升级计划的设备deviceKey.
     * @param productKey    设备对应的product key.
     * @param httpCallBack    回调结果.
     */
    public void getDeviceUpgradePlan(String deviceKey, String productKey, IHttpCallBack httpCallBack) {
        //设备升级详情接口
        Map<String, String> params = new HashMap<>();
        // The parameter order is deviceKey then productKey, matching the interface's (dk, pk).
        params.put("deviceKey", deviceKey);
        params.put("productKey", productKey);
        // Always sent as "1", and callers have no way to change it.
        params.put("upgradeFinishTips", "1");
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(
                GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getDeviceUpgradePlan", RequestMethod.GET, params,
                new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String data) {
                        httpCallBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        httpCallBack.onFail(t);
                    }
                });
    }

    /**
     * 用户确认升级,后台会进行升级调度.
     *
     * @param deviceList   deviceList 列表.
     * @param httpCallBack httpCallBack 回调.
     */
    @Override
    public void userBatchConfirmUpgradeWithList(List<UpgradePlan> deviceList, IHttpCallBack httpCallBack) {
        // Gson turns the whole list into one JSON array string. Two plans give "[{...},{...}]", an
        // empty list gives "[]", and a null list gives "null".
        String jsonArr = new Gson().toJson(deviceList);
        Map<String, String> params = new HashMap<>();
        // The whole array travels as the value of the single "json" parameter.
        params.put("json", jsonArr);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(
                GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/userBatchConfirmUpgrade", RequestMethod.POST, params,
                new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String data) {
                        httpCallBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        httpCallBack.onFail(t);
                    }
                });
    }

    /**
     * 设备列表的升级状态详细信息查询.
     *
     * @param deviceList 格式如下：
     *                   String jsonArr="[{\"deviceKey\": \"dk1\",\"productKey\": \"pk1\",\"planId\": \"pl1\"},"
     *                   +"{\"deviceKey\": \"dk2\",\"productKey\": \"pk2\",\"planId\": \"pl2\"}]";
     *                   需要账号登录,否则无法获取数据，具体详见接入文档.
     */
    @Override
    public void getBatchUpgradeDetailsWithList(List<UpgradeDeviceBean> deviceList, IHttpCallBack httpCallBack) {
        // Encoded the same way as in userBatchConfirmUpgradeWithList. The keys in the JSON are the
        // UpgradeDeviceBean field names as Gson reads them.
        String jsonArr = new Gson().toJson(deviceList);
        Map<String, String> params = new HashMap<>();
        params.put("json", jsonArr);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(
                GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getBatchUpgradeDetails", RequestMethod.POST, params,
                new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String data) {
                        // The response text reaches the caller unchanged, so any error code inside
                        // it must be checked by the caller.
                        httpCallBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        httpCallBack.onFail(t);
                    }
                });
    }
}
