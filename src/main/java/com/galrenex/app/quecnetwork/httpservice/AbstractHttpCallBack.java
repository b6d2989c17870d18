/*
 * Callback that turns a raw success string into the type argument declared by the subclass. String
 * goes to processStringCallBack; any other class is parsed by Gson and passed to onDoSuccess.
 */
package com.galrenex.app.quecnetwork.httpservice;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractHttpCallBack<Result> implements IHttpCallBack {

    /**
     * 处理收到的String字符
     */
    public void processStringCallBack(String str) {

    }

    @Override
    public void onSuccess(String str) {
        Class<?> clazz = analysisClassInfo(this);
        if (clazz == String.class) {
            processStringCallBack(str);
        } else {
            Gson gson = new Gson();
            Result result = (Result) gson.fromJson(str, clazz);
            onDoSuccess(result);
        }
    }

    /**
     * Reads the first actual type argument of the direct generic superclass, so it needs a
     * subclass that names a concrete class, such as extends AbstractHttpCallBack<User>.
     */
    public Class<?> analysisClassInfo(Object object) {
        Type genType = object.getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        return (Class<?>) params[0];
    }

    public void onDoSuccess(Result result) {

    }

}
