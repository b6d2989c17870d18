/*
 * Convertor that DefaultMsgConvertorFactory hands out for Q_WS: supportMessage answers 0 for every
 * input, and both conversions return null.
 */
package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.sdk.iot.protocol.inter.convertor.MessageConvertor;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;

/**
 * @description: 默认的消息转换器
 */
public class DefaultWsMsgConvertor implements MessageConvertor {
    @Override
    public int supportMessage(Device device, MessageModel messageModel) {
        return 0;
    }

    @Override
    public MessageModel convertToMessage(Device device, Object o) {
        return null;
    }

    @Override
    public Object convertToProtocol(Device device, MessageModel messageModel) {
        return null;
    }
}
