package com.galrenex.basic.common.entity;

import java.io.Serializable;

/**
 * Parsed form of QuecMatterMeta.extra.
 */
public class QuecMatterExtra implements Serializable {
}
