/*
 * Advertises MATTER and Q_WS and creates sessions for them. Q_WS gets a WsSession bound to the
 * device and MATTER is handed to matterFactory. Any other protocol returns null.
 */
package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.sdk.iot.protocol.implement.ws.WsSession;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

import java.util.Arrays;
import java.util.List;

/**
 * @description: session 工厂
 */
public class DefaultSessionFactory implements ISession.Factory {
    /**
     * Must be assigned before MATTER sessions are requested; while it is null, newSession returns
     * null for MATTER.
     */
    public static ISession.Factory matterFactory;
    @Override
    public List<Protocol> supportProtocols() {
        return Arrays.asList(Protocol.MATTER,Protocol.Q_WS);
    }
    @Override
    public ISession newSession(Protocol protocol, Device device) {
        switch (protocol){
            case Q_WS:return new WsSession(device);
            case MATTER:
                if(null!=matterFactory){
                    return matterFactory.newSession(protocol,device);
                }
                break;
        }
        return null;
    }

}
