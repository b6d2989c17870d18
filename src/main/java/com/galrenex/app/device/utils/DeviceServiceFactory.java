/*
 * Keeps a single instance in a static map keyed by interface class name; the class loads it with
 * one IDevServiceImpl registered for IDevService.
 */
package com.galrenex.app.device.utils;

import com.galrenex.app.device.deviceservice.IDevService;
import com.galrenex.app.device.deviceservice.IDevServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class DeviceServiceFactory {
    private static Map<String,Object> services = new HashMap<>();
    private static DeviceServiceFactory instance;

    static {
        services.put(IDevService.class.getName(),new IDevServiceImpl());
        instance = new DeviceServiceFactory();
    }

    private DeviceServiceFactory() {
    }


    public static DeviceServiceFactory getInstance() {
        return instance;
    }

    public <T> T getService(Class<T> clazz){
        try{
            // Looks up by class name; a type that was never registered returns null.
            return (T) services.get(clazz.getName());
        }catch (Exception e){
            throw new RuntimeException(e);
        }

    }
}
