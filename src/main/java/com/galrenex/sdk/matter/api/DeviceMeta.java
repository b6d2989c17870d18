package com.galrenex.sdk.matter.api;

/**
 * Matter type named by IMatterService and the device beans; it carries no fields that the SDK reads.
 */
public class DeviceMeta {
}
