/*
 * Matter metadata extended with a public category list and a constant KEY.
 */
package com.galrenex.basic.common.entity;

import java.util.List;

public class QuecMatterInfo extends QuecMatterMeta implements QuecBaseModel {
    public static final String KEY = "matter";

    public List<QuecMatterCat> catList;
}
