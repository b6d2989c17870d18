/*
 * Records a product key with its tsl version and version strings as a serializable base model.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class TSLProfile implements Serializable, QuecBaseModel {
    private String productKey;
    private String tslVersion;
    private String version;

    public String getTslVersion() {
        return this.tslVersion;
    }

    public void setTslVersion(String tslVersion) {
        this.tslVersion = tslVersion;
    }

    public String getProductKey() {
        return this.productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds the text by concatenation, so null fields print as null; for example tslVersion "1",
     * productKey "p", version "2" gives TSLProfile{tslVersion='1', productKey='p', version='2'}.
     */
    @Override
    public String toString() {
        return "TSLProfile{tslVersion='"+tslVersion+"', productKey='"+productKey+"', version='"+version+"'}";
    }
}
