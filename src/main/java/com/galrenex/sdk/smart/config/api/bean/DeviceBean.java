/*
 * A mutable per-device record used during network configuration and binding. It carries identity
 * (name, mac, uuid, product and device keys), binding state, progress and user messages, plus
 * Matter data such as node, fabric, vendor and product ids. Each new instance draws a tag from
 * RandomUtil.randomLen16() when it is created, so beans can be told apart before they have keys.
 * All values are only stored and read through plain accessors. For Java serialization to succeed,
 * the class of a non-null deviceInfo must be serializable as well.
 */
package com.galrenex.sdk.smart.config.api.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.basic.quecEncypt.RandomUtil;
import com.galrenex.sdk.matter.api.DeviceInfo;

import java.io.Serializable;

@Deprecated
public class DeviceBean implements QuecBaseModel, Serializable {
    private String name;     //设备名称
    /**
     * Drawn separately for each new bean; setTag overwrites it, for example to give a copy the
     * same tag as its source.
     */
    private String tag = RandomUtil.randomLen16(); //标识
    private String mac;     //设备的mac地址
    private String uuid;    //设备的uuid
    private String message; //提示

    private String productKey;  //设备的pk
    private String deviceKey;   //设备的dk
    private String deviceImage; //设备图片
    private String bindingCode; //绑定码

    private int deviceType; //设备类型
    private int deviceBindState; //绑定状态
    /**
     * Kept apart from deviceBindState so an earlier state can be held; neither setter touches the
     * other field.
     */
    private int deviceBindPreState; //设备绑定前状态
    private int deviceBleConnect; //设备的蓝牙连接状态
    private int deviceBindModel; //模式

    /**
     * Any int is stored here, since no range is enforced.
     */
    private int progress; //绑定进度
    private int messageType; //提示的内容

    /**
     * Set to 0 explicitly; the other int fields also start at 0 by default.
     */
    private int bindingTiming = 0; //绑定配网时间

    /**
     * Public, so it can be changed directly as well as through setDeviceInfo.
     */
    public DeviceInfo deviceInfo;
    private int endpoint;
    /**
     * Held as a plain int; no bit is interpreted in this class.
     */
    private int capabilitiesBitmask;
    /**
     * These ids are stored as signed longs, so an unsigned 64-bit value above Long.MAX_VALUE reads
     * back negative.
     */
    private long nodeId;
    private long fabricId;
    private long matterVendorId;
    private long matterProductId;
    private long discriminator;
    private String matterVersion;
    /**
     * An int flag rather than a boolean, and no value range is checked.
     */
    private int isNative;
    private long deviceTypeId;

    public int getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    public int getCapabilitiesBitmask() {
        return capabilitiesBitmask;
    }

    public void setCapabilitiesBitmask(int capabilitiesBitmask) {
        this.capabilitiesBitmask = capabilitiesBitmask;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getFabricId() {
        return fabricId;
    }

    public void setFabricId(long fabricId) {
        this.fabricId = fabricId;
    }

    public long getMatterVendorId() {
        return matterVendorId;
    }

    public void setMatterVendorId(long matterVendorId) {
        this.matterVendorId = matterVendorId;
    }

    public long getMatterProductId() {
        return matterProductId;
    }

    public void setMatterProductId(long matterProductId) {
        this.matterProductId = matterProductId;
    }

    public String getMatterVersion() {
        return matterVersion;
    }

    public void setMatterVersion(String matterVersion) {
        this.matterVersion = matterVersion;
    }

    public long getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(long discriminator) {
        this.discriminator = discriminator;
    }

    public int getIsNative() {
        return isNative;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    /**
     * Defaults to false. The getter is isRequest() and the setter is setRequest(), following the
     * usual naming for boolean fields with an is prefix.
     */
    private boolean isRequest;

    public boolean isRequest() {
        return isRequest;
    }

    public void setRequest(boolean request) {
        isRequest = request;
    }

    public int getBindingTiming() {
        return bindingTiming;
    }

    public void setBindingTiming(int bindingTiming) {
        this.bindingTiming = bindingTiming;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDeviceBleConnect() {
        return deviceBleConnect;
    }

    public void setDeviceBleConnect(int deviceBleConnect) {
        this.deviceBleConnect = deviceBleConnect;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getDeviceBindPreState() {
        return deviceBindPreState;
    }

    public void setDeviceBindPreState(int deviceBindPreState) {
        this.deviceBindPreState = deviceBindPreState;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceImage() {
        return deviceImage;
    }

    public void setDeviceImage(String deviceImage) {
        this.deviceImage = deviceImage;
    }

    public String getBindingCode() {
        return bindingCode;
    }

    public void setBindingCode(String bindingCode) {
        this.bindingCode = bindingCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceBindState() {
        return deviceBindState;
    }

    public void setDeviceBindState(int deviceBindState) {
        this.deviceBindState = deviceBindState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceBindModel() {
        return deviceBindModel;
    }

    public void setDeviceBindModel(int deviceBindModel) {
        this.deviceBindModel = deviceBindModel;
    }

    public long getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(long deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    /**
     * Defaults to false. It is read through isConfigStatus() and written through
     * setConfigStatus().
     */
    private boolean isConfigStatus;//是否配网中


    public boolean isConfigStatus() {
        return isConfigStatus;
    }

    public void setConfigStatus(boolean configStatus) {
        isConfigStatus = configStatus;
    }

    @Override
    public String toString() {
        // Prints the configuration and binding fields only. deviceInfo, deviceTypeId and the
        // Matter fields (endpoint through isNative) are left out of the output.
        return "DeviceBean{" +
                "name='" + name + '\'' +
                ", tag='" + tag + '\'' +
                ", mac='" + mac + '\'' +
                ", uuid='" + uuid + '\'' +
                ", message='" + message + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", deviceImage='" + deviceImage + '\'' +
                ", bindingCode='" + bindingCode + '\'' +
                ", deviceType=" + deviceType +
                ", deviceBindState=" + deviceBindState +
                ", deviceBindPreState=" + deviceBindPreState +
                ", deviceBleConnect=" + deviceBleConnect +
                ", deviceBindModel=" + deviceBindModel +
                ", progress=" + progress +
                ", messageType=" + messageType +
                ", bindingTiming=" + bindingTiming +
                ", isRequest=" + isRequest +
                ", isCOnfigStatus" + isConfigStatus +
                '}';
    }
}
