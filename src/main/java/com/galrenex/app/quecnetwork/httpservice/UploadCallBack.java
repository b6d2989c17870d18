/*
 * Empty xUtils callback for uploads with a String result; every completion and progress hook does
 * nothing, so a subclass overrides only the ones it needs.
 */
package com.galrenex.app.quecnetwork.httpservice;

import org.xutils.common.Callback;

/**
 * Description: 上传监听
 */

public class UploadCallBack implements Callback.CommonCallback<String>,
        Callback.ProgressCallback<String> {

    @Override
    public void onSuccess(String s) {

    }

    @Override
    public void onError(Throwable throwable, boolean b) {

    }

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoading(long totalByte, long currentByte, boolean b) {

    }
}
