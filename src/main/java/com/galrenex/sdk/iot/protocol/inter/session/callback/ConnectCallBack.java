/*
 * Reports a session's connect outcome: success, or failure with a code and an exception.
 */
package com.galrenex.sdk.iot.protocol.inter.session.callback;

import com.galrenex.sdk.iot.protocol.inter.session.ISession;

public interface ConnectCallBack {
    void success(ISession session);

    void fail(ISession session, int errorCode, Exception e);
}
