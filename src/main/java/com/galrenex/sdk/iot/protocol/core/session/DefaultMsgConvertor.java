/*
 * supportMessage answers 101 for every device and message, and both conversion directions return
 * null without reading their arguments.
 */
package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.sdk.iot.protocol.inter.convertor.MessageConvertor;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;

/**
 * @description: 默认的消息转换器
 */
public class DefaultMsgConvertor implements MessageConvertor {
    @Override
    public int supportMessage(Device device, MessageModel messageModel) {
        return 101;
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
