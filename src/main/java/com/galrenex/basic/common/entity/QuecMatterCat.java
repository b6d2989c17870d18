package com.galrenex.basic.common.entity;

import java.io.Serializable;

/**
 * One entry of QuecMatterInfo.catList.
 */
public class QuecMatterCat implements Serializable {
}
