/*
 * Request body naming a master device and the slave devices to link to it, each by product and
 * device key, within the family named by fid. Callers fill it with setters, and the nested master
 * and slave holders have the same fields but are separate types.
 */
package com.galrenex.app.device.bean;

import java.util.List;

/**
 * A master device and the slave devices to associate with it, in one family.
 */
public class DeviceAssociationBean {
    private String fid;
    private MasterDTO master;
    /**
     * Can hold any number of slaves; it stays null if never set, because no empty list is created
     * here.
     */
    private List<SlaveDTO> slave;

    public String getFid() { return fid; }

    public void setFid(String fid) { this.fid = fid; }

    public MasterDTO getMaster() { return master; }

    public void setMaster(MasterDTO master) { this.master = master; }

    public List<SlaveDTO> getSlave() { return slave; }

    public void setSlave(List<SlaveDTO> slave) { this.slave = slave; }

    public static class MasterDTO {
        private String productKey;
        private String deviceKey;

        public String getProductKey() { return productKey; }

        public void setProductKey(String productKey) { this.productKey = productKey; }

        public String getDeviceKey() { return deviceKey; }

        public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }
    }

    public static class SlaveDTO {
        private String productKey;
        private String deviceKey;

        public String getProductKey() { return productKey; }

        public void setProductKey(String productKey) { this.productKey = productKey; }

        public String getDeviceKey() { return deviceKey; }

        public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }
    }
}
