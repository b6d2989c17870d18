/*
 * Wraps the ISession given at construction and returns it from getSession; the field is
 * package-visible.
 */
package com.galrenex.sdk.iot.protocol.core;

import com.galrenex.sdk.iot.protocol.inter.session.ISession;

public class IotExchange {
    ISession session;

    public IotExchange(ISession session) {
        this.session = session;
    }

    public ISession getSession() {
        return session;
    }

    public void cancel() {

    }
}
