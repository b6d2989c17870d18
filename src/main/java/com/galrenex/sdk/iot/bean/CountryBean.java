/*
 * Root of the parsed country list; it has no setter, so country is filled only by reflection and
 * stays null until then.
 */
package com.galrenex.sdk.iot.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 国家列表资源文件（country/CountryList.json）的根对象
 */
public class CountryBean implements Serializable, QuecBaseModel {
    private List<QuecCountryModel> country;

    public List<QuecCountryModel> getCountry() {
        return country;
    }
}
