package com.galrenex.app.quecnetwork.logservice;

import android.content.Context;

/**
 * 描述:日志接口
 */
public interface ILogService {
    //开启日志
    void startLog(Context mContext);
    //关闭日志
    void closeLog();
}
