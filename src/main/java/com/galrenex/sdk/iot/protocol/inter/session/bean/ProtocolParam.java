/*
 * Immutable, since all three fields are final and set once in the constructor. isFastFail is true
 * only for Mode.PRIORITY_FAST_FAIL, so a null mode counts as not fast-fail.
 */
package com.galrenex.sdk.iot.protocol.inter.session.bean;

import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.interceptor.Mode;

/**
 * 一次请求可用的协议：优先级（小者先）、协议与拦截模式
 */
public class ProtocolParam {
    private final int priority;
    private final Protocol protocol;
    private final Mode mode;

    public ProtocolParam(int priority, Protocol protocol, Mode mode) {
        this.priority = priority;
        this.protocol = protocol;
        this.mode = mode;
    }

    public int getPriority() {
        return priority;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isFastFail() {
        return mode == Mode.PRIORITY_FAST_FAIL;
    }
}
