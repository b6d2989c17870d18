/*
 * OkHttp interceptor that checks each response's JSON code. One code triggers a token refresh and
 * a retry of the request, another marks the token invalid through QuecTokenManager, and any other
 * code leaves the response unchanged. The body is buffered to a string so it can be parsed and
 * then reattached to the returned response.
 */
package com.galrenex.app.quecnetwork.http.interceptor;

import com.galrenex.app.quecnetwork.utils.QuecTokenManager;
import com.galrenex.basic.queclog.QLog;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 响应拦截刷新token
 */

public class ReFreshTokenInterceptor implements Interceptor {


    private static final String TAG = "ReFreshTokenInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String bodyString = response.body().string();
        MediaType mediaType = response.body().contentType();
        int isTokenExpired = isTokenExpired(bodyString);
        // Result 1 returns the retried response in place of this one; result 2 still returns the
        // original body after the token has been flagged invalid.
        if (isTokenExpired == 1) {
            return handleRefreshToken(chain, response, bodyString, mediaType);
        } else if (isTokenExpired == 2) {
            QuecTokenManager.INSTANCE.setTokenInvalid();
        }
        return response.newBuilder().body(ResponseBody.create(bodyString, mediaType)).build();
    }


    /**
     * 刷新token,确保重新请求使用最新token
     */
    public static synchronized Response handleRefreshToken(Chain chain, Response response, String bodyString, MediaType mediaType) throws IOException {
        QLog.i(TAG, "threadName: " + Thread.currentThread().getId());
        // The method is synchronized on the class, so concurrent expired requests refresh one at a
        // time. If the request's Authorization differs from the stored token, the token changed
        // after this request was sent, and the request is simply retried with the current token.
        // Otherwise, including a request with no Authorization header, a refresh runs. Only a
        // SUCCESS result retries with the new token; any other result returns the original body.
        Headers headers = chain.request().headers();
        String requestToken = headers.get("Authorization");
        String currentToken = QuecTokenManager.INSTANCE.getAccessToken();
        boolean isTokenChange = requestToken != null && !requestToken.equals(currentToken);
        QLog.i("is request token change: " + isTokenChange);
        Response proceed;
        if (isTokenChange) {
            proceed = chain.proceed(chain.request().newBuilder()
                    .header("Authorization", currentToken).build());
        } else {
            if (QuecTokenManager.INSTANCE.refreshToken() == QuecTokenManager.RefreshResult.SUCCESS) {
                proceed = chain.proceed(chain.request().newBuilder()
                        .header("Authorization", QuecTokenManager.INSTANCE.getAccessToken()).build());
            } else {
                return response.newBuilder().body(ResponseBody.create(bodyString, mediaType)).build();
            }
        }
        return proceed;
    }

    /**
     * 判断是否Toke 过期
     */
    private int isTokenExpired(String response) {
        // Maps the code: 5032 gives 1 and 5106 gives 2. Any other value gives 0, including the 0
        // left when the body does not parse.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            QLog.e(TAG, e.getMessage());
        }
        if (code == 5032) {
            return 1;
        } else if (code == 5106) {
            return 2;
        } else {
            return 0;
        }
    }
}
