/*
 * Reports the outcome of sending one message model on a session; failure adds an error code and an
 * exception.
 */
package com.galrenex.sdk.iot.protocol.inter.session.callback;

import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

public interface SendCallBack {
    void success(ISession session, MessageModel messageModel);

    void fail(ISession session, MessageModel messageModel, int errorCode, Exception e);
}
