/*
 * Upload listener with start, progress, finish and failure hooks; success delivers a string, not a
 * file.
 */
package com.galrenex.app.quecnetwork.httpservice;

/**
 * Description: upload callback
 */

public interface IHttpUpLoadFile {
    void onStart();

    void onLoading(long totalSize, long currentSize);

    void onFinished();

    void onSuccess(String str);

    void onFail(Throwable throwable);
}
