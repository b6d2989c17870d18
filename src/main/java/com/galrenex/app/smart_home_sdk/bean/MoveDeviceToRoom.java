package com.galrenex.app.smart_home_sdk.bean;

/**
 * A device moved into a family room (sent as JSON).
 */
public class MoveDeviceToRoom {
}
