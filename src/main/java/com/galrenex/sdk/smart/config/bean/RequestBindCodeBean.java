/*
 * Carries two strings, bindingCodeEncryption and dataEncryption, as a Serializable pair with plain
 * accessors and no checks, so either may be null.
 */
package com.galrenex.sdk.smart.config.bean;

import java.io.Serializable;

public class RequestBindCodeBean implements Serializable {
    private String bindingCodeEncryption;
    private String dataEncryption;

    public String getBindingCodeEncryption() {
        return bindingCodeEncryption;
    }

    public void setBindingCodeEncryption(String bindingCodeEncryption) {
        this.bindingCodeEncryption = bindingCodeEncryption;
    }

    public String getDataEncryption() {
        return dataEncryption;
    }

    public void setDataEncryption(String dataEncryption) {
        this.dataEncryption = dataEncryption;
    }
}
