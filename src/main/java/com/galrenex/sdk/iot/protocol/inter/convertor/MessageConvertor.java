/*
 * Converts messages in both directions between the generic MessageModel and a protocol's own type
 * T for a device, and reports how fully a message is supported, using the three codes below.
 */
package com.galrenex.sdk.iot.protocol.inter.convertor;

import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;

public interface MessageConvertor<T> {
    int SUPPORT_ALL=0;
    int SUPPORT_NONE=101;
    int SUPPORT_PARTIAL=102;

    T convertToProtocol(Device device, MessageModel messageModel);

    MessageModel convertToMessage(Device device, T protocolMessage);

    int supportMessage(Device device, MessageModel messageModel);
}
