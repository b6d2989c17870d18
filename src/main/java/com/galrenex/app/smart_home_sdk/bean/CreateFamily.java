package com.galrenex.app.smart_home_sdk.bean;

/**
 * A family to create (sent as JSON).
 */
public class CreateFamily {
}
