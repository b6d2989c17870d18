/*
 * Chooses a message convertor by protocol: Q_WS gets a new DefaultWsMsgConvertor and MATTER is
 * delegated to matterMsgFactory. Any other protocol yields null.
 */
package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.convertor.MessageConvertor;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

/**
 * @description: 消息转换器工厂
 */
public class DefaultMsgConvertorFactory implements ISession.MessageConvertorFactory {
    /**
     * Assigned from outside; while it is null, MATTER falls through to the null return.
     */
    public static ISession.MessageConvertorFactory matterMsgFactory;
    @Override
    public MessageConvertor newConvertor(Protocol protocol, Device device) {
        switch (protocol){
            case Q_WS:return new DefaultWsMsgConvertor();
            case MATTER:
                if(null!=matterMsgFactory){
                    return matterMsgFactory.newConvertor( protocol,  device);
                }
                break;
        }
        return null;
    }

}
