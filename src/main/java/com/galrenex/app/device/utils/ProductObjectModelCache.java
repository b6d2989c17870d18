/*
 * Holds parsed properties, events and services per product key in three concurrent maps on one
 * lazily created instance. Callers store results through the save methods and read them back
 * through the live maps the getters return. clear empties all three.
 */
package com.galrenex.app.device.utils;

import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.TSLEvent;
import com.galrenex.app.device.bean.TSLService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ProductObjectModelCache {

    private static ProductObjectModelCache instance;

    private ConcurrentHashMap<String, List<ModelBasic>> cacheMap;

    private ConcurrentHashMap<String, List<TSLEvent>> eventCacheMap;

    private ConcurrentHashMap<String, List<TSLService>> serviceCacheMap;

    private ProductObjectModelCache() {
        cacheMap = new ConcurrentHashMap<>();
        eventCacheMap = new ConcurrentHashMap<>();
        serviceCacheMap = new ConcurrentHashMap<>();
    }

    public static ProductObjectModelCache getInstance() {
        if (instance == null) {
            synchronized (ProductObjectModelCache.class) {
                if (instance == null) {
                    instance = new ProductObjectModelCache();
                }
            }
        }
        return instance;
    }

    /**
     * The map itself is returned, so reads and writes by callers act on the cache directly.
     */
    public ConcurrentHashMap<String, List<ModelBasic>> getStructCacheMap() {
        return cacheMap;
    }

    public ConcurrentHashMap<String, List<TSLEvent>> getEventCacheMap() {
        return eventCacheMap;
    }

    public ConcurrentHashMap<String, List<TSLService>> getServiceCacheMap() {
        return serviceCacheMap;
    }

    /**
     * Null or empty lists are ignored, so an empty parse never replaces an entry already cached
     * for that key. A non-empty list replaces any earlier one and is stored as given.
     */
    public synchronized void saveStructData(String pdKey, List<ModelBasic> modelBasicList) {
        if (modelBasicList != null && modelBasicList.size() > 0) {
            cacheMap.put(pdKey, modelBasicList);
        }
    }

    public synchronized void saveEventData(String pdKey, List<TSLEvent> tslEventList) {
        if (tslEventList != null && tslEventList.size() > 0) {
            eventCacheMap.put(pdKey, tslEventList);
        }
    }

    public synchronized void saveServiceData(String pdKey, List<TSLService> tslServiceList) {
        if (tslServiceList != null && tslServiceList.size() > 0) {
            serviceCacheMap.put(pdKey, tslServiceList);
        }
    }

    /**
     * The three maps are cleared one after another, not as one atomic step.
     */
    public void clear() {
        cacheMap.clear();
        eventCacheMap.clear();
        serviceCacheMap.clear();
    }


}
