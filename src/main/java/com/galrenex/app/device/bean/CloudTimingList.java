package com.galrenex.app.device.bean;

/**
 * Query of cloud timing jobs (sent as parameters).
 */
public class CloudTimingList {
}
