/*
 * Holds one pre-built implementation per service interface, keyed by the interface's class name,
 * and hands them out through a single factory instance. The implementations and the instance are
 * all created in the static block when the class loads, so every getService call for the same
 * interface returns the same object.
 */
package com.galrenex.app.quecnetwork.utils;

import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpNetService;
import com.galrenex.app.quecnetwork.httpservice.IHttpNetServiceImpl;
import com.galrenex.app.quecnetwork.httpserviceImpl.HttpServiceManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class HttpServiceFactory {

    private static Map<String, Object> services = new HashMap<String, Object>();
    private Map<String, String> requestHeaders = new HashMap<>();

    static {
        services.put(HttpServiceManager.class.getName(), new HttpServiceManagerImpl());
        services.put(IHttpNetService.class.getName(), new IHttpNetServiceImpl());
        // Assigned here rather than at the field, which has no initializer, so this value is kept.
        instance = new HttpServiceFactory();
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    private HttpServiceFactory() {
    }

    private static HttpServiceFactory instance;

    public static HttpServiceFactory getInstance() {
        return instance;
    }

    /**
     * Returns null when no implementation is registered under clazz's name.
     */
    public <T> T getService(Class<T> clazz) {
        try {
            return (T) services.get(clazz.getName());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
