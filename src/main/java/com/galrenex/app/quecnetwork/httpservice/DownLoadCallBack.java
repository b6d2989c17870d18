/*
 * Empty base for xUtils file download callbacks: every completion and progress method does
 * nothing, so a subclass overrides only the events it needs.
 */
package com.galrenex.app.quecnetwork.httpservice;

import java.io.File;

import org.xutils.common.Callback;

public class DownLoadCallBack implements Callback.CommonCallback<File>,
        Callback.ProgressCallback<File> {


    @Override
    public void onSuccess(File file) {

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

    /**
     * The sizes arrive as total bytes first, then bytes received so far.
     */
    @Override
    public void onLoading(long totalByte, long currentByte, boolean b) {

    }
}
