/*
 * Priority levels for interceptors, each carrying an int code; get maps a code back to its level,
 * so 1 gives PRIORITY_DEFAULT, 2 gives PRIORITY_FAST_FAIL, and any other value, such as 3, throws
 * IOException.
 */
package com.galrenex.sdk.iot.protocol.inter.interceptor;

import java.io.IOException;

/**
 * 拦截器执行优先级
 */
public enum Mode {
    //默认拦截器
    PRIORITY_DEFAULT(1),
    //快速失败
    PRIORITY_FAST_FAIL(2);
    private int mode;

    Mode(int mode) {
        this.mode=mode;
    }

    public int getMode(){
        return mode;
    }

    public static Mode get(int mode) throws IOException {
        if (mode == PRIORITY_DEFAULT.mode) return PRIORITY_DEFAULT;
        if (mode == PRIORITY_FAST_FAIL.mode) return PRIORITY_FAST_FAIL;
        throw new IOException("Unexpected mode: " + mode);
    }
}
