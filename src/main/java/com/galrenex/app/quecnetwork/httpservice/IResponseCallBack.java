/*
 * Result listener separating success, an error with a code and message, and a thrown failure.
 */
package com.galrenex.app.quecnetwork.httpservice;

/**
 * Description: 请求回到接口,监听请求结果
 */
public interface IResponseCallBack {
    void onSuccess();

    void onError(int requestCode, String msg);


    void onFail(Throwable throwable);
}
