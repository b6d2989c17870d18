package com.galrenex.app.device.bean;

/**
 * A device's confirmation of an upgrade plan (sent as JSON).
 */
public class UpgradePlan {
}
