package com.galrenex.app.device.bean;

/**
 * A cloud timing job (sent as JSON).
 */
public class CloudTiming {
}
