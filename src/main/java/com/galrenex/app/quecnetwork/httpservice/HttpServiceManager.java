/*
 * Contract for an HTTP backend. It exposes its OkHttpClient, asynchronous requests with optional
 * headers that report to IHttpCallBack, a synchronous request that returns a string, and file
 * upload and download with progress callbacks.
 */
package com.galrenex.app.quecnetwork.httpservice;

import com.galrenex.app.quecnetwork.http.RequestMethod;

import java.io.File;
import java.util.Map;

import okhttp3.OkHttpClient;

public interface HttpServiceManager {


    OkHttpClient getOkHttpClient();

    void request(final String urlStr, final RequestMethod requestMethod,
                 final Map<String, String> params, IHttpCallBack callback);

    void request(final String urlStr, final RequestMethod requestMethod,
                 final Map<String, String> headers, final Map<String, String> params,
                 IHttpCallBack callback);

    /**
     * Synchronous variant: the result comes back as a string, and failures are thrown rather than
     * passed to a callback.
     */
    String requestBySync(final String urlStr, final RequestMethod requestMethod,
                         final Map<String, String> params) throws Throwable;

    void upLoadFile(final String urlStr, final String action, final File file,
                    final Map<String, String> params, IHttpUpLoadFile IHttpUpLoadFile);

    void downLoadFile(final String urlStr, final File file, IHttpLoadFile IHttpLoadFile);

}
