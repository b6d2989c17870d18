/*
 * Receives a request's result as a raw string, or a failure.
 */
package com.galrenex.app.quecnetwork.httpservice;

/**
 * Description: 请求回到接口,监听请求结果
 */
public interface IHttpCallBack {

    void onSuccess(String str);

    void onFail(Throwable throwable);
}
