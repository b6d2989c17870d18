/*
 * Background thread that polls OTA upgrade status for every device whose monitor mode is not zero.
 * Each pass sleeps, then, under the manager's lock, sends one HTTP request per distinct device and
 * prunes cached statuses of devices no longer monitored. The response handlers update the status
 * cache, pass the result to the listener of every group holding that device, and then count down
 * or remove the model through closeFinishTips. The thread ends once no monitored model is left or
 * it is interrupted, and the manager starts a new one on the next add.
 */
package com.galrenex.sdk.ota.upgrade.manager;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeModel;
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeStatusModel;
import com.galrenex.sdk.ota.upgrade.model.UpgradeDeviceBean;
import com.galrenex.sdk.ota.upgrade.service.IQuecHttpOtaService;
import com.galrenex.sdk.ota.upgrade.util.QuecHttpOtaServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OtaUpgradeWorker extends Thread {
    public static final String TAG = "OtaUpgradeWorker";
    /**
     * Pause in milliseconds before each polling pass.
     */
    private final int TIME = 3 * 1000;

    /**
     * Response code that ends monitoring of a device in the same way as a finished upgrade.
     */
    private final int ERROR_CODE_NO_PERMISSION = 5041;

    public OtaUpgradeWorker() {
        QLog.d(TAG, "OtaUpgradeWorker create");
    }

    @Override
    public void run() {
        checkModels();
    }

    /**
     * Repeats passes until loopCheck reports there is nothing left to watch.
     */
    private void checkModels() {
        QLog.d(TAG, getName() + " checkModels start");

        boolean isOk = false;
        while (!isOk) {
            isOk = loopCheck();
        }
        QLog.i(TAG, "checkModels end");
    }

    /**
     * @return true when the worker should stop
     */
    private boolean loopCheck() {
        // Takes the shared live map; it is read below only under the manager lock, which its
        // writers hold.
        ArrayMap<String, List<OtaUpgradeModel>> models = OtaUpgradeWorkManager.getInstance().getModels();
        try {
            // The sleep comes before taking the lock, so adds and removes are not blocked during
            // the wait.
            Thread.sleep(TIME);
            synchronized (OtaUpgradeWorkManager.getInstance()) {
                ArrayMap<String, QuecCallback<OtaUpgradeStatusModel>> listeners = OtaUpgradeWorkManager.getInstance().getListeners();

                List<String> tempHasListenerPdks = new ArrayList<>();
                // A device listed in several groups is requested only once per pass, and setResult
                // then delivers its result to every group containing it.
                for (int i = models.size() - 1; i >= 0; i--) {
                    List<OtaUpgradeModel> list = models.valueAt(i);
                    if (list != null && !list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {
                            OtaUpgradeModel curModel = list.get(j);
                            // Models with monitor mode 0 are not polled.
                            if(curModel.getMonitorMode() == 0){
                                continue;
                            }
                            String pdk = OtaUpgradeWorkManager.getInstance().getPdk(curModel);

                            if(tempHasListenerPdks.contains(pdk)){
                                continue;
                            }
                           tempHasListenerPdks.add(pdk);

                            getUpgradeStatus(list.get(j), models, listeners);
                        }
                    }
                }

                //remove no use ota status cache
                Iterator<String> it = models.keySet().iterator();
                // A second scan, after the requests are issued, collects every device still
                // monitored.
                List<String> allListenerPdks = new ArrayList<>();
                while (it.hasNext()) {
                    String key = it.next();
                    List<OtaUpgradeModel> list = models.get(key);
                    if (list != null && !list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {

                            OtaUpgradeModel curModel = list.get(j);

                            if(curModel.getMonitorMode() == 0){
                                continue;
                            }
                            String pdk = OtaUpgradeWorkManager.getInstance().getPdk(curModel);

                            if(allListenerPdks.contains(pdk)){
                                continue;
                            }
                            allListenerPdks.add(pdk);
                        }
                    }
                }

                if(!allListenerPdks.isEmpty()){
                    // Keys are gathered first and removed afterwards in one call, since removing
                    // from a HashMap while iterating its key set would throw
                    // ConcurrentModificationException.
                    Iterator<String> it1 = OtaUpgradeWorkManager.getInstance().getOtaStatusCache().keySet().iterator();
                    List<String > lastRemoveCacheKeys = new ArrayList<>();
                    while (it1.hasNext()) {
                        String key = it1.next();
                        if(!allListenerPdks.contains(key)){
                            lastRemoveCacheKeys.add(key);
                        }
                    }
                    OtaUpgradeWorkManager.getInstance().removeOtaStatusCache(lastRemoveCacheKeys);
                    // Something is still monitored, so polling goes on. When nothing is, the cache
                    // is left as it is and the worker ends below.
                    return false;
                }
            }

            return true;
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends the worker.
            QLog.e(TAG, e.getMessage());
        }
        return true;
    }


    /**
     * Does nothing for a null model or plan id 0. Otherwise it sends a one-device batch request
     * for the device's upgrade details. On success the JSON is parsed, each status gets a model
     * rebuilt from its own keys, the cache is updated, and setResult is called. On failure a
     * single status carrying the requested model is wrapped with the exception, so listeners still
     * get a result.
     */
    public void getUpgradeStatus(OtaUpgradeModel curUpgradeModel, ArrayMap<String, List<OtaUpgradeModel>> list,
                                 ArrayMap<String, QuecCallback<OtaUpgradeStatusModel>> listeners) {
        List<UpgradeDeviceBean> list1 = new ArrayList<>();
        if(curUpgradeModel == null || curUpgradeModel.getPlanId() == 0){
            return;
        }
        UpgradeDeviceBean upgradeDeviceBean = new UpgradeDeviceBean();
        upgradeDeviceBean.setDeviceKey(curUpgradeModel.getDk());
        upgradeDeviceBean.setPlanId(curUpgradeModel.getPlanId());
        upgradeDeviceBean.setProductKey(curUpgradeModel.getPk());
        list1.add(upgradeDeviceBean);
        QuecHttpOtaServiceFactory.getInstance().getService(IQuecHttpOtaService.class).getBatchUpgradeDetailsWithList(list1, new IHttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // The TypeToken keeps the generic list type so Gson builds OtaUpgradeStatusModel
                // elements.
                QuecResult<List<OtaUpgradeStatusModel>> dataResult = (QuecResult<List<OtaUpgradeStatusModel>>)
                        QuecGsonUtil.INSTANCE.getGson().fromJson(data, new TypeToken<QuecResult<List<OtaUpgradeStatusModel>>>() {
                        }.getType());
                if (dataResult == null) {
                    return;
                }
                if (dataResult.getData() != null && !dataResult.getData().isEmpty()) {
                    for (OtaUpgradeStatusModel model : dataResult.getData()) {
                        // Attaching the model lets setOtaUpgradeCache compute the same getPdk key
                        // the manager uses.
                        OtaUpgradeModel temModel = new OtaUpgradeModel(model.getProductKey(),model.getDeviceKey(),model.getPlanId());
                        model.setModel(temModel);
                    }
                }
                setOtaUpgradeCache(dataResult);

                setResult(curUpgradeModel, dataResult, list, listeners);

            }

            @Override
            public void onFail(Throwable e) {
                QuecResult<List<OtaUpgradeStatusModel>> dataResult = new QuecResult<>(e);
                List<OtaUpgradeStatusModel> statusModels = new ArrayList<>();
                OtaUpgradeStatusModel model = new OtaUpgradeStatusModel();
                model.setModel(curUpgradeModel);
                statusModels.add(model);
                dataResult.setData(statusModels);
                setResult(curUpgradeModel, dataResult, list, listeners);
            }
        });

        // Logged once the request is issued, not when a response arrives.
        QLog.d(TAG, getName() + ",end ");
    }

    /**
     * Returns early when there is no status data. Otherwise it walks every group, and for the
     * first model in each group with the same product and device key it notifies that group's
     * listener and may close monitoring.
     */
    private void setResult(OtaUpgradeModel curUpgradeModel, QuecResult<List<OtaUpgradeStatusModel>> result,
                           ArrayMap<String, List<OtaUpgradeModel>> list, ArrayMap<String, QuecCallback<OtaUpgradeStatusModel>> listeners) {
        if (result.getData() == null || result.getData().size() == 0) {
            return;
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            String key = list.keyAt(i);
            List<OtaUpgradeModel> modelList = list.valueAt(i);
            QuecCallback<OtaUpgradeStatusModel> curListener = listeners.get(key);
            QLog.d(TAG, "setResult::key =" + key + ",list=" + QuecGsonUtil.INSTANCE.gsonString(modelList));
            if (modelList == null || modelList.isEmpty()) {
                continue;
            }
            for (int curListS = 0; curListS < modelList.size(); curListS++) {
                OtaUpgradeModel listModel = modelList.get(curListS);
                if (TextUtils.equals(curUpgradeModel.getDk(), listModel.getDk())
                        && TextUtils.equals(curUpgradeModel.getPk(), listModel.getPk())) {
                    // Only the first status is used, since the request named a single device.
                    OtaUpgradeStatusModel statusModel = result.getData().get(0);
                    if (curListener != null) {
                        QLog.d(TAG, "setResult::key =" + key + ",callback");
                        // Repackages the list result as a single-status result, keeping the
                        // success flag, code and message.
                        QuecResult<OtaUpgradeStatusModel> model = new QuecResult<>(result.successCode(), statusModel, result.getCode(), result.getMsg());
                        curListener.onResult(model);
                    }

                    if (result.getCode() == 200) {
                        // On code 200, manual models and device status 1 close monitoring only at
                        // status 2 or 3, while other cases close at once. E.g. not manual with
                        // status 0 closes now, manual with status 1 stays, and manual with status
                        // 3 closes.
                        if (listModel.isManual() || statusModel.getDeviceStatus() == 1) {
                            if(statusModel.getDeviceStatus()== 2 || statusModel.getDeviceStatus()== 3) {
                                closeFinishTips(listModel, key);
                            }
                        } else {
                            closeFinishTips(listModel, key);
                        }

                    } else if (result.getCode() == ERROR_CODE_NO_PERMISSION) {
                        QLog.d(TAG, "ERROR_CODE_NO_PERMISSION::key=" + key + ",curUpgradeModel=" + QuecGsonUtil.INSTANCE.gsonString(listModel));
                        closeFinishTips(listModel, key);
                    }
                    QLog.d(TAG, "setResult::key =" + key + ",result=" + QuecGsonUtil.INSTANCE.gsonString(result));
                    // Only the first match within a group is handled.
                    break;
                }
            }
        }
    }

    /**
     * 升级结束后，处理监听数据
     */
    private void closeFinishTips(OtaUpgradeModel model, String groupName) {
        // Positive monitor modes count down one per close, e.g. 2, then 1, then 0, after which
        // loopCheck skips the model. Mode -1 removes it from the group. Mode 0 and other negative
        // values change nothing.
        QLog.d(TAG, "closeFinishTips:group =" + groupName + ",model =" + model);
        if(model.getMonitorMode() == 0){
            QLog.d(TAG, "closeFinishTips:LOOP_MONITOR_MODE");
            return ;
        }
        if (model.getMonitorMode() > 0) {
            model.setMonitorMode(model.getMonitorMode() - 1);
            OtaUpgradeWorkManager.getInstance().updateModel(model,groupName);
        } else if (model.getMonitorMode() == -1) {
            OtaUpgradeWorkManager.getInstance().remove(model, groupName);
        }
    }

    /**
     * Handles only code 200 with data. Statuses 2 and 3 drop the device's cache entry. Other
     * statuses are cached when the device status or the user confirm status is not zero, and when
     * both are zero an existing entry stays as it is.
     */
    private void setOtaUpgradeCache(QuecResult<List<OtaUpgradeStatusModel>> model) {
        if (model == null || model.getData() == null || model.getData().size() == 0 || model.getCode()!=200) {
            return;
        }
        for (OtaUpgradeStatusModel statusModel : model.getData()) {
            if(statusModel != null) {
                if (statusModel.getDeviceStatus() == 2 || statusModel.getDeviceStatus() == 3) {
                    String key = OtaUpgradeWorkManager.getInstance().getPdk(statusModel.getModel());
                    OtaUpgradeWorkManager.getInstance().removeOtaStatusCache(key);
                }else if(statusModel.getDeviceStatus() != 0 || statusModel.getUserConfirmStatus() != 0) {
                    OtaUpgradeWorkManager.getInstance().setOtaStatusCache(statusModel);
                }
            }


        }
    }
}
