/*
 * Callback pair that reports either the downloaded File or the Exception that stopped the
 * download.
 */
package com.galrenex.basic.common.interfaces;

import java.io.File;

public interface DownloadFileListener {
    public void onSuccess(File file);
    public void onFail(Exception e);
}
