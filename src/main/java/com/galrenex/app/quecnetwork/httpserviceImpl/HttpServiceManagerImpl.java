/*
 * All calls share one OkHttp client and its interceptor chain. The two request overloads and the
 * blocking requestBySync build their Request through buildRequest, so the params rules and the
 * global plus per-call headers apply the same way to each. The async calls then go through
 * enqueue, which reads the body on OkHttp's thread and posts the text to the main thread.
 * upLoadFile and downLoadFile build their own requests, so they skip the HttpServiceFactory
 * headers and get only what the interceptors add. upLoadFile adapts its listener into an
 * IHttpCallBack for enqueue, while downLoadFile handles the raw Response itself.
 */
package com.galrenex.app.quecnetwork.httpserviceImpl;

import com.galrenex.app.quecnetwork.http.RequestMethod;
import com.galrenex.app.quecnetwork.http.interceptor.FamilyErrorInterceptor;
import com.galrenex.app.quecnetwork.http.interceptor.ReFreshTokenInterceptor;
import com.galrenex.app.quecnetwork.http.interceptor.TokenInterceptor;
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.IHttpLoadFile;
import com.galrenex.app.quecnetwork.httpservice.IHttpUpLoadFile;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.basic.common.utils.QuecThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The shared OkHttp client of the SDK: every request carries the token headers
 * (TokenInterceptor), is refreshed and retried on an expired token (ReFreshTokenInterceptor) and
 * reports family errors (FamilyErrorInterceptor). A params map holding the single key "json" is
 * sent as a JSON body; other params go in the query (GET, DELETE) or a form body. Results reach
 * the callbacks on the main thread as the raw response text.
 */
public class HttpServiceManagerImpl implements HttpServiceManager {

    /**
     * Content type of the body built from the "json" param; its charset makes OkHttp encode the
     * string as UTF-8.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Interceptors run in the order added, so the request TokenInterceptor passes on is what
     * ReFreshTokenInterceptor and then FamilyErrorInterceptor see.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new TokenInterceptor())
            .addInterceptor(new ReFreshTokenInterceptor())
            .addInterceptor(new FamilyErrorInterceptor())
            .build();

    @Override
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    @Override
    public void request(String urlStr, RequestMethod requestMethod, Map<String, String> params, IHttpCallBack callback) {
        // Same as the five-argument overload with no per-call headers, so only
        // HttpServiceFactory's headers are sent.
        request(urlStr, requestMethod, null, params, callback);
    }

    @Override
    public void request(String urlStr, RequestMethod requestMethod, Map<String, String> headers,
                        Map<String, String> params, IHttpCallBack callback) {
        // buildRequest can throw, for example HttpUrl.get raises IllegalArgumentException on a
        // malformed URL; catching here turns that into onFail on the main thread, like every other
        // result of this call, instead of an exception at the call site.
        try {
            enqueue(buildRequest(urlStr, requestMethod, headers, params), callback);
        } catch (Exception e) {
            QuecThreadUtil.RunMainThread(() -> callback.onFail(e));
        }
    }

    @Override
    public String requestBySync(String urlStr, RequestMethod requestMethod, Map<String, String> params) throws Throwable {
        // Blocks the calling thread until the reply is read, so it must not run on Android's main
        // thread. The body text is returned whatever the HTTP status; transport and read failures
        // are thrown. Try-with-resources closes the Response after string() has consumed it.
        try (Response response = okHttpClient.newCall(buildRequest(urlStr, requestMethod, null, params)).execute()) {
            return response.body().string();
        }
    }

    @Override
    public void upLoadFile(String urlStr, String action, File file, Map<String, String> params, IHttpUpLoadFile upLoadFile) {
        // The file part is named by action and carries the file's own name; each params entry
        // becomes a plain text part after it. The file body is read when the request is written,
        // so the file must still exist then.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(action, file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // onStart runs synchronously on the caller's thread before the call is queued; later,
        // onSuccess or onFail, each followed by onFinished, runs on the main thread through
        // enqueue.
        upLoadFile.onStart();
        enqueue(new Request.Builder().url(urlStr).post(body.build()).build(), new IHttpCallBack() {
            @Override
            public void onSuccess(String str) {
                upLoadFile.onSuccess(str);
                upLoadFile.onFinished();
            }

            @Override
            public void onFail(Throwable throwable) {
                upLoadFile.onFail(throwable);
                upLoadFile.onFinished();
            }
        });
    }

    @Override
    public void downLoadFile(String urlStr, File file, IHttpLoadFile loadFile) {
        // Called on the caller's thread before the GET is queued.
        loadFile.onStart();
        okHttpClient.newCall(new Request.Builder().url(urlStr).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                QuecThreadUtil.RunMainThread(() -> {
                    loadFile.onFail(e);
                    loadFile.onFinished();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status becomes an IOException such as "HTTP 404" and takes the same
                // failure path, so onFail and onFinished run on the main thread and the file is
                // not touched. The response is closed first because nothing else reads it.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The file is opened, and so emptied, before the body is read; the whole body is
                // then loaded into memory with bytes() and written at once. Both resources are
                // closed on success and on IOException.
                try (Response r = response; OutputStream out = new FileOutputStream(file)) {
                    out.write(r.body().bytes());
                    QuecThreadUtil.RunMainThread(() -> {
                        loadFile.onSuccess(file);
                        loadFile.onFinished();
                    });
                } catch (IOException e) {
                    // A read or write failure reuses onFailure, so the listener sees the same
                    // onFail then onFinished sequence as a network failure.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * Params go to exactly one place, chosen in this order: a "json" key makes that value the body
     * and every other entry is ignored; otherwise GET and DELETE put all entries in the query; any
     * other method gets a form body. For example {"page":"1"} becomes ?page=1 for GET but the form
     * field page=1 for PUT, while a POST with {"json":"{}","page":"1"} sends only {} as JSON.
     */
    private Request buildRequest(String urlStr, RequestMethod method, Map<String, String> headers, Map<String, String> params) {
        HttpUrl.Builder url = HttpUrl.get(urlStr).newBuilder();
        RequestBody body = null;
        if (params != null && params.containsKey("json")) {
            body = RequestBody.create(params.get("json"), JSON);
        } else if (params != null && (method == RequestMethod.GET || method == RequestMethod.DELETE)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        } else if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are left out of the form, since FormBody needs
                // non-null values.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        // Global headers go on first and per-call headers after; addHeader appends rather than
        // replaces, so a name present in both maps is sent twice.
        for (Map.Entry<String, String> entry : HttpServiceFactory.getInstance().getRequestHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // GET is built without a body. Other methods always get one because OkHttp rejects POST,
        // PUT and PATCH without a body; when params produced none, including DELETE whose params
        // went to the query, an empty body with no content type is sent.
        if (method == RequestMethod.GET) {
            return builder.get().build();
        }
        return builder.method(method.name(), body != null ? body : RequestBody.create(new byte[0], null)).build();
    }

    /**
     * Every reply, whatever its HTTP status, is delivered as body text through onSuccess; only a
     * transport failure or an error while reading the body reaches onFail. Both are posted to the
     * main thread.
     */
    private void enqueue(Request request, IHttpCallBack callback) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                QuecThreadUtil.RunMainThread(() -> callback.onFail(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read fully on OkHttp's thread before posting, because the Response
                // is closed when this block ends.
                try (Response r = response) {
                    String result = r.body().string();
                    QuecThreadUtil.RunMainThread(() -> callback.onSuccess(result));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
