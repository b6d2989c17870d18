/*
 * Implements ILogService with empty bodies, so starting or closing logging does nothing.
 */
package com.galrenex.app.quecnetwork.logservice;

import android.content.Context;

public class LogServiceImpl implements ILogService {
    @Override
    public void startLog(Context mContext) {
    }

    @Override
    public void closeLog() {

    }
}
