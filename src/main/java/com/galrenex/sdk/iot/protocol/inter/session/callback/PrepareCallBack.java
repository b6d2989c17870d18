/*
 * Reports whether preparing a session succeeded, or failed with a code and an exception.
 */
package com.galrenex.sdk.iot.protocol.inter.session.callback;

import com.galrenex.sdk.iot.protocol.inter.session.ISession;

public interface PrepareCallBack {

    void success(ISession session);

    void fail(ISession session, int errorCode, Exception e);
}
