/*
 * OkHttp interceptor that reads each response body, checks its JSON code field and posts EventBus
 * events for matching codes, then returns a rebuilt response. The body is buffered into a string
 * because it can be read only once, so a new body with the same content type is attached for later
 * consumers.
 */
package com.galrenex.app.quecnetwork.http.interceptor;

import com.galrenex.app.quecnetwork.bean.FamilyErrorEvent;
import com.galrenex.app.quecnetwork.bean.FamilyEvent;
import com.galrenex.basic.queclog.QLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 家庭模式错误拦截
 */
public class FamilyErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String bodyString = response.body().string();
        MediaType mediaType = response.body().contentType();
        checkFamilyError(request, bodyString);
        return response.newBuilder().body(ResponseBody.create(bodyString, mediaType)).build();
    }

    /**
     * 家庭模式错误拦截
     */
    private void checkFamilyError(Request request, String bodyString) {
        // A body that is not a JSON object, or that lacks an integer code, is logged and leaves
        // code at 0, which matches no branch, so no event is posted.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            QLog.e(e.getMessage());
        }
        if (code == 10086) {
            EventBus.getDefault().post(new FamilyErrorEvent(code));
        }
        if (code == 5618 || code == 5636) {
            EventBus.getDefault().post(new FamilyEvent(true));
        }
    }
}
