/*
 * Keeps process-wide OTA monitoring state behind one singleton: device models grouped by name, one
 * status callback per group, and a status cache keyed by getPdk (product key plus device key). add
 * and addList merge models by product and device key, then start an OtaUpgradeWorker thread if
 * none is running. That worker polls the models, calls updateModel, remove and the cache methods,
 * and reads the maps while holding this instance's lock. Every public mutator is synchronized on
 * the same instance.
 */
package com.galrenex.sdk.ota.upgrade.manager;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeModel;
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeStatusModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtaUpgradeWorkManager {
    /**
     * Created lazily under the class lock.
     */
    private static OtaUpgradeWorkManager instance;
    /**
     * Group name to the models watched in that group. addList keeps at most one entry per
     * product/device key pair within a group.
     */
    private ArrayMap<String, List<OtaUpgradeModel>> models = new ArrayMap<>();
    /**
     * One callback per group; setting another replaces it.
     */
    private ArrayMap<String, QuecCallback<OtaUpgradeStatusModel>> listeners = new ArrayMap<>();

    /**
     * Last non-final status per device, keyed by getPdk.
     */
    private Map<String ,OtaUpgradeStatusModel> otaStatusCache = new HashMap<>();

    /**
     * The polling thread. When it is null or has ended, update replaces it.
     */
    private OtaUpgradeWorker worker;
    public static OtaUpgradeWorkManager getInstance() {
        synchronized (OtaUpgradeWorkManager.class) {
            if (instance == null) {
                instance = new OtaUpgradeWorkManager();
            }
            return instance;
        }
    }

    /**
     * Replaces the first entry with the same product and device key. With no match, the list is
     * left unchanged.
     */
    public synchronized void updateModel(OtaUpgradeModel newModel, String groupName){
        List<OtaUpgradeModel> list = models.get(groupName);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(newModel.getPk(), list.get(i).getPk())
                        && TextUtils.equals(newModel.getDk(), list.get(i).getDk())) {
                    list.set(i, newModel);
                    break;
                }
            }
        }
        models.put(groupName, list);
    }
    /**
     * Removes the entry through the list's equality check on the model. A group left empty is
     * dropped from the map.
     */
    public synchronized void remove(OtaUpgradeModel model, String groupName) {
        List<OtaUpgradeModel> list = models.get(groupName);
        if (list != null) {
            list.remove(model);
        }
        if(list != null && list.isEmpty()){
            models.remove(groupName);
        }else{
            models.put(groupName, list);
        }
    }

    /**
     * Logs the current groups, then starts a worker only when none is alive, so repeated adds
     * during a run start no second thread.
     */
    private synchronized void update() {
        logModule();
        if(worker == null || !worker.isAlive()) {
            worker = new OtaUpgradeWorker();
            worker.start();
        }
    }
    private void logModule(){
       for(int i = getModels().size()-1 ; i>=0;i--){
           String key = getModels().keyAt(i);
           List<OtaUpgradeModel> list = getModels().valueAt(i);
           QLog.d(OtaUpgradeWorker.TAG,"group = "+ key + ",list:"+ QuecGsonUtil.INSTANCE.gsonString(list));

       }
    }

    /**
     * Wraps a single model so it goes through the same merge and worker start as a list.
     */
    public synchronized void add(OtaUpgradeModel model, String groupName) {
        List<OtaUpgradeModel> list = new ArrayList<>();
        list.add(model);
        addList(list, groupName);
    }
    public synchronized void addList(List<OtaUpgradeModel> list, String groupName) {
        // A null or empty list changes nothing and starts no worker.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Merges into a copy, which then replaces the stored list. For example, stored [A(p1,d1)]
        // merged with [A'(p1,d1), B] gives [A', B].
        List<OtaUpgradeModel> curList = new ArrayList<>();
        curList.addAll(getGroupList(groupName));
        next: for (OtaUpgradeModel tempModel : list) {
            // The size is read again for each incoming model, so models added earlier in the same
            // call are matched too: input [X, X'] with the same keys ends as [X'].
            int count = curList.size();
            for (int j = 0; j < count; j++) {
                if (TextUtils.equals(tempModel.getPk(), curList.get(j).getPk())
                        && TextUtils.equals(tempModel.getDk(), curList.get(j).getDk())) {
                    curList.set(j, tempModel);
                    continue next;
                }
            }
            curList.add(tempModel);
        }
        // Stored before update so the worker started there sees the new group.
        models.put(groupName, curList);
        update();
    }

    public synchronized void setListener(String groupName, QuecCallback<OtaUpgradeStatusModel> callback) {
        listeners.put(groupName, callback);
    }


    public synchronized void removeListener(String groupName) {
        listeners.remove(groupName);
    }
    public synchronized List<OtaUpgradeModel> getGroupList(String groupName) {
        List<OtaUpgradeModel> list = models.get(groupName);

        // A missing group yields a new empty list that is not stored, so changes to it do not
        // reach the map.
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public synchronized ArrayMap<String, List<OtaUpgradeModel>> getModels() {
        return models;
    }


    public synchronized ArrayMap<String, QuecCallback<OtaUpgradeStatusModel>> getListeners() {
        return  listeners;
    }

    public synchronized void setOtaStatusCache(OtaUpgradeStatusModel model){
        // Needs the inner model to build the cache key. Statuses without one are ignored.
        if(model == null || model.getModel() == null){
            return;
        }
        String key = getPdk(model.getModel());
        // An empty key arises only when both keys are empty strings, and it is never stored.
        if(!TextUtils.isEmpty(key)){
            otaStatusCache.put(key,model);
        }
    }

    public synchronized Map<String ,OtaUpgradeStatusModel > getOtaStatusCache(){
        return otaStatusCache;
    }
    public synchronized  void removeOtaStatusCache(String key){
        if(!TextUtils.isEmpty(key)){
            otaStatusCache.remove(key);
        }
    }

    public synchronized  void removeOtaStatusCache(List<String > list){
        if(list == null || list.isEmpty()){
            return;
        }
        for(String key: list){
            otaStatusCache.remove(key);
        }
    }

    /**
     * Never returns null: a device with no cached status gets a new default status model.
     */
    public synchronized OtaUpgradeStatusModel searchOtaStatusCache(OtaUpgradeModel model){
        String key = getPdk(model);
        OtaUpgradeStatusModel statusModel = otaStatusCache.get(key);
        return (statusModel == null ? new OtaUpgradeStatusModel():statusModel);
    }
    public String getPdk(OtaUpgradeModel model){
        // A null model gives "", which never matches a cache key, since empty keys are not stored.
        if(model == null){
            return "";
        }
        return getPdk(model.getPk(), model.getDk());
    }
    public String getPdk(String pk, String dk){
        // Plain string join, e.g. ("p1", "d2") gives "p1d2". A null part appears as "null".
        return pk+dk;
    }

}
