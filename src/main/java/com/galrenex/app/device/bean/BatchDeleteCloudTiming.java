package com.galrenex.app.device.bean;

/**
 * Cloud timing jobs to delete (sent as JSON).
 */
public class BatchDeleteCloudTiming {
}
