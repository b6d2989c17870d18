/*
 * Single-method callback that is passed a message model and its session.
 */
package com.galrenex.sdk.iot.protocol.inter.session.callback;

import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

/**
 * 消息派发
 */
public interface MessageCallBack {

    void onMessage(ISession session, MessageModel model);
}
