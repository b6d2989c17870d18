/*
 * Registers the IUserService implementation under its interface's class name when the class loads.
 * Callers then get it back through a singleton lookup keyed by the requested interface.
 */
package com.galrenex.app.usersdk.utils;

import com.galrenex.app.usersdk.userservice.IUserService;
import com.galrenex.app.usersdk.userservice.IUserServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 定制一个服务管理类，任何服务在通过services.put()添加之后，都可以通过getService方法来将其获取。
 * </p>
 */
public class UserServiceFactory {
    private static Map<String, Object> services = new HashMap<String, Object>();

    private static UserServiceFactory instance;

    static {
        services.put(IUserService.class.getName(), new IUserServiceImpl());
        instance = new UserServiceFactory();
    }

    // 不允许直接实例化UserServiceFactory
    private UserServiceFactory() {
    }

    // 获取UserServiceFactory的实例，为单例模式
    public static UserServiceFactory getInstance() {
        return instance;
    }

    // 获取服务，参数为对应服务的接口类型
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clz) {
        T t = null;
        try {
            // Keys by fully qualified class name, so an interface that was never registered
            // returns null. The cast is unchecked and erased, so a type mismatch only fails at the
            // caller's assignment.
            t = (T) services.get(clz.getName());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return t;
    }
}
