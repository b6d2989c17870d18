/*
 * Rebuilds every outgoing request with extra headers. It adds Authorization when QuecTokenManager
 * holds a non-empty token, the local language, a fresh random UUID per request, and a bracketed
 * device description.
 */
package com.galrenex.app.quecnetwork.http.interceptor;

import android.os.Build;
import android.text.TextUtils;

import com.galrenex.app.quecnetwork.constant.Constant;
import com.galrenex.app.quecnetwork.utils.QuecTokenManager;
import com.galrenex.basic.common.utils.QuecAppUtil;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: 请求头拦截,加入Token
 */

public class TokenInterceptor implements Interceptor {


    /**
     * Built once per interceptor from the model, manufacturer, device name and SDK level, giving
     * four bracketed fields such as [model][maker][device][34].
     */
    private final String appInfo = "[" + Build.MODEL + "][" + Build.MANUFACTURER + "][" + Build.DEVICE + "][" + Build.VERSION.SDK_INT + "]";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        String accessToken = QuecTokenManager.INSTANCE.getAccessToken();
        // With a null or empty token the header is left off rather than sent blank.
        if (!TextUtils.isEmpty(accessToken)) {
            requestBuilder.addHeader("Authorization", accessToken);
        }
        requestBuilder.addHeader(Constant.LANGUAGE_HEAD, QuecAppUtil.INSTANCE.getLocalLanguage());
        requestBuilder.addHeader("quec-random-url", UUID.randomUUID().toString());
        //埋点内容
        requestBuilder.addHeader("app-info", appInfo);
        return chain.proceed(requestBuilder.build());
    }
}
