/*
 * Download listener for start, progress as total and current size, finish, file or failure.
 */
package com.galrenex.app.quecnetwork.httpservice;

import java.io.File;

/**
 * Description: 低载回到接口,监听低载结果
 */
public interface IHttpLoadFile {
    void onStart();

    void onLoading(long totalSize, long currentSize);

    void onFinished();

    void onSuccess(File file);

    void onFail(Throwable throwable);
}
