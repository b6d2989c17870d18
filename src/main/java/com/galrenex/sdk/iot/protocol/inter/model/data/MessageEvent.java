/*
 * Carries one MessageModel in a public field; an event created empty holds null.
 */
package com.galrenex.sdk.iot.protocol.inter.model.data;

/**
 * EventBus 事件：协议层收到的设备消息
 */
public class MessageEvent {
    public MessageModel model;
}
