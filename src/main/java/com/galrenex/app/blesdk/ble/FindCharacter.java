/*
 * Serializable value holder pairing a characteristic UUID string with a description string. Both
 * are set in the constructor and can be replaced through setters. It is the type passed to
 * IFindServiceCallBack.onScan together with a device address.
 */
package com.galrenex.app.blesdk.ble;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class FindCharacter implements Serializable, QuecBaseModel {
    private String despPro;

    private String uuid;

    public FindCharacter(String despPro, String uuid) {
        this.despPro = despPro;
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDespPro() {
        return despPro;
    }

    public void setDespPro(String despPro) {
        this.despPro = despPro;
    }


    @Override
    public String toString() {
        // Both fields are quoted in the text, so a null field prints as 'null' inside the quotes.
        return "FindCharacter{" +
                "despPro='" + despPro + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
