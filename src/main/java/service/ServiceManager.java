/*
 * Static registry that holds one IService implementation per interface, preloaded with the Matter
 * no-op fallback.
 */
package service;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static ConcurrentHashMap<Class<? extends IService>, IService> maps = new ConcurrentHashMap<>();

    static {
        // default add no matter support
        maps.put(IMatterService.class,new NoOpMatterService());
    }

    public static <T> T service(Class<T> tClass){
        // Unchecked cast, so a mismatched entry fails only when the result is used. Missing keys
        // give null.
        return maps.containsKey(tClass)?(T)maps.get(tClass):null;
    }

    public static synchronized void put(Class<? extends IService> tClass,IService serviceClass){
        // Replaces any existing entry, including the default one.
        maps.put(tClass,serviceClass);
    }
}
