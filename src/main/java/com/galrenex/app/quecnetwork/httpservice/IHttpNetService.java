/*
 * User info query through a callback, and a token refresh that returns a string.
 */
package com.galrenex.app.quecnetwork.httpservice;

public interface IHttpNetService {

    /**
     * 请求用户信息
     */
    void queryUserInfo(IHttpCallBack IHttpCallBack);

    /**
     * 刷新Token
     */
    String refreshToken(final String refreshToken) throws Throwable;
}
