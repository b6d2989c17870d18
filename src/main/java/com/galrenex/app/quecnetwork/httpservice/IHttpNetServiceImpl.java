/*
 * Makes two account calls. The user info lookup goes through the shared service's request method
 * and answers on a callback. The token refresh runs synchronously on a client copied from the
 * shared one, with the same settings but without the refresh interceptor.
 */
package com.galrenex.app.quecnetwork.httpservice;

import com.galrenex.app.common.tools.utils.GlobalConfig;
import com.galrenex.app.quecnetwork.http.RequestMethod;
import com.galrenex.app.quecnetwork.http.interceptor.ReFreshTokenInterceptor;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Account calls of the transport: the user info (whose token check lets the interceptors refresh
 * an expired token) and the token refresh itself.
 */
public class IHttpNetServiceImpl implements IHttpNetService {

    @Override
    public void queryUserInfo(IHttpCallBack callBack) {
        // Passes an empty parameter map, so the lookup carries no query values, and the answer
        // reaches callBack.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class)
                .request(GlobalConfig.getBaseUserUrl() + "/enduserapi/userInfo", RequestMethod.GET,
                        new HashMap<String, String>(), callBack);
    }

    /**
     * Sent past ReFreshTokenInterceptor: the refresh is the call that interceptor makes, and its own
     * expired answer is handled by QuecTokenManager.
     */
    @Override
    public String refreshToken(String refreshToken) throws Throwable {
        OkHttpClient.Builder builder = HttpServiceFactory.getInstance().getService(HttpServiceManager.class)
                .getOkHttpClient().newBuilder();
        // Removing the interceptor from the builder's list changes only this copy, so the shared
        // client keeps its interceptor.
        builder.interceptors().removeIf(interceptor -> interceptor instanceof ReFreshTokenInterceptor);
        Request request = new Request.Builder()
                .url(GlobalConfig.getBaseUserUrl() + "/enduserapi/refreshToken")
                .put(new FormBody.Builder().add("refreshToken", refreshToken).build())
                .build();
        // execute blocks the calling thread until the answer arrives. Try-with-resources closes
        // the response after body().string() has read all of it.
        try (Response response = builder.build().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
