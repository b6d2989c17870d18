/*
 * Immutable: both fields are final and set once by the constructor, and data stays the unparsed
 * text.
 */
package com.galrenex.app.websocket.websocket;

/**
 * EventBus event of a WebSocket message: its kind and the raw data.
 */
public class SocketEvent {
    private final String type;
    private final String data;

    public SocketEvent(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
