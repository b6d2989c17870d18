/*
 * Observer for session and call lifecycle events. Every hook is an empty method, so a subclass
 * overrides only the events it cares about. NONE overrides nothing and so ignores them all. The
 * prepare, send, connect, release and disconnect hooks are package-private, so only code in this
 * package can override or invoke them, while the call and connection hooks are public.
 */
package com.galrenex.sdk.iot.protocol.inter.profile;

import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

import java.io.IOException;

public abstract class EventListener {

    public static final EventListener NONE = new EventListener() {
    };

    public interface Factory {
        EventListener create(IotCall call);
    }

    void prepareStart(ISession session) {
    }

    void prepareEnd(ISession session) {
    }

    void prepareFail(ISession session, Exception e) {
    }


    void sendStart(ISession session, MessageModel model) {
    }

    void sendEnd(ISession session, MessageModel model) {
    }

    void sendFail(ISession session, MessageModel model, Exception e) {
    }


    void connectStart(ISession session) {
    }

    void connectEnd(ISession session) {
    }

    void connectFail(ISession session, Exception e) {
    }


    void release(ISession session) {
    }

    void disconnect(ISession session) {
    }


    public void callStart(IotCall call) {
    }

    public void callEnd(IotCall call) {
    }

    public void callFailed(IotCall call, IOException ioe) {
    }

    public void connectionAcquired(IotCall call, ISession connection) {
    }

    public void connectionReleased(IotCall call, ISession connection) {
    }

    /**
     * Wraps one listener in a Factory that ignores the call argument and returns that same
     * instance every time, so every call shares the listener's state.
     */
    public static Factory factory(final EventListener listener) {
        return new Factory() {
            @Override
            public EventListener create(IotCall call) {
                return listener;
            }
        };
    }
}
