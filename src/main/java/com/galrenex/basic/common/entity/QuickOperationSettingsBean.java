package com.galrenex.basic.common.entity;

import java.io.Serializable;

/**
 * Quick-operation settings of a device as the device list returns them.
 */
public class QuickOperationSettingsBean implements Serializable {
}
