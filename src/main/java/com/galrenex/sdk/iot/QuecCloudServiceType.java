/*
 * Enumerates three cloud service regions, each carrying a fixed integer code that getValue
 * returns.
 */
package com.galrenex.sdk.iot;

public enum QuecCloudServiceType {
    QuecCloudServiceTypeChina(0),    // 国内版
    QuecCloudServiceTypeEurope(1),   //欧洲版
    QuecCloudServiceTypeNorthAmerica(2); //北美版



    private final int type;

    QuecCloudServiceType(int type) {
        this.type = type;
    }

    public int getValue() {
        return type;
    }
}
