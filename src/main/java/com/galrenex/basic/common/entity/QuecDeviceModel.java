/*
 * Holds the client-side record of one device: identity keys, cloud metadata with separate text and
 * timestamp fields, connection and low-power flags, Matter data and list-selection flags. Identity
 * is the pair productKey plus deviceKey, and equals, hashCode and getChannelId read only those two
 * fields. Most members get or set a single field. A few derive a result instead: isVerified from
 * verified, isShared from shareCode, and isBleBindState and isAllowCloudControl by passing
 * capability, verification, online-status and timestamp fields to QuecDeviceUtil. setMatterMeta
 * fills derived fields on the meta object it is handed, and isOnlyBle negates isAllowCloudControl.
 * Nothing is synchronized, so callers coordinate any sharing across threads.
 */
package com.galrenex.basic.common.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galrenex.basic.common.utils.QuecDeviceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class QuecDeviceModel implements QuecBaseModel, Serializable {
    /**
     * productKey and deviceKey together make up the model's identity. Changing either one while
     * the model sits in a HashSet or is a HashMap key changes its hash, so a later lookup misses
     * the entry.
     */
    private String productKey;
    private String deviceKey;
    private String bindingkey;
    private String random;

    private int channelType; //通道类型
    /**
     * The raw int is passed unchanged into both QuecDeviceUtil checks, isBleBindState and
     * isAllowCloudControl.
     */
    private int onlineStatus;

    /**
     * Meant to hold one of the ConnectStatus values. The int default of 0 is
     * ConnectStatus.WaitConnect, so a new model reads as waiting to connect.
     */
    private int connectStatus; //当前sdk的连接状态
    /**
     * Kept as a string. isVerified maps it to a boolean, while the QuecDeviceUtil checks receive
     * the raw string, including null.
     */
    private String verified;
    /**
     * Starts at 1 rather than the int default of 0. That 1 is what both QuecDeviceUtil checks
     * receive until setIsNative changes it.
     */
    private int isNative = 1;
    private int isMatter = 0;
    private QuecMatterInfo matterInfo;
    private QuecMatterMeta matterMeta;
    /**
     * Stored as a plain int. Within this class its bits are only interpreted by the QuecDeviceUtil
     * calls.
     */
    private int capabilitiesBitmask;
    private long btLastUseTime;
    private String deviceName;
    private String productIcon;
    private String ip;
    private long port;
    private long version;

    private int bindMode;
    private int onlineChannelState;

    // 快捷操作
    private String firstItemCode;
    private String firstItemName;
    private String secondItemName;
    private String secondItemCode;

    // 低功耗设备缓存信息
    private boolean lowPowerProduct;
    private String lowPowerCache;

    /**
     * Starts as an empty map, so getExtras returns non-null unless setExtras was given null. The
     * getter hands out this same map, so a caller's puts and removes change this model.
     */
    private HashMap<String, Object> extras = new HashMap<>();

    // 低功耗专用参数
    private boolean lowPowerStatus;
    private long lowPowerAlive;
    private long planId;

    private String deviceTag;
    private String gdid;

    private int deviceType;
    private int status;
    private String sn;
    private String shareCode;
    private String userName;
    private String bindType;
    private int userConfirmStatus;

    // 设备分组
    private String dgid;
    private String groupName;

    /**
     * Stored apart from deviceBindTimeTs, and no setter here derives one from the other. The two
     * QuecDeviceUtil checks read deviceBindTimeTs, never this string, so setting only the text
     * leaves those checks on the old timestamp.
     */
    private String deviceBindTime; //添加设备时间
    /**
     * 设备状态
     */
    private String deviceStatus;

    private String uid;

    /*
     * 接入方式
     * */
    private String accessType;
    /*
     * 定位方式
     * */
    private String locateType;
    /**
     * 认证码
     */
    private String authCode;
    /**
     * 绑定码
     */
    private String bindingCode;
    /**
     * 生效时间
     */
    private String activeTime;
    /**
     * 生效时间时间戳
     */
    private long activeTimeTs;
    /*
     * 密钥
     * */
    private String authKey;
    private String btPwd;
    /*
     * 绑定设备时间
     * */
    private long deviceBindTimeTs;
    /**
     * 创建设备时间
     */
    private String deviceCreateTime;
    /**
     * 创建设备时间时间戳
     */
    private long deviceCreateTimeTs;
    /*
     * 失效时间
     * */
    private String invaildTime;
    /**
     * 失效时间戳
     */
    private long invaildTimeTs;
    /**
     * 最后一次连接时间
     */
    private String lastConnTime;
    /**
     * 最后一次连接时间戳
     */
    private long lastConnTimeTs;
    /**
     * 最后一次离线时间
     */
    private String lastOfflineTime;
    /**
     * 最后一次离线时间时间戳
     */
    private long lastOfflineTimeTs;
    /**
     * 产品Logo
     */
    private String logoImage;
    /**
     * 网络类型
     */
    private String networkType;
    /**
     * 归属人UID
     */
    private String ownerUid;
    /**
     * 归属者手机号
     */
    private String phone;
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 网络连接协议
     */
    private String protocol;
    /**
     * 当前Wifi强度
     */
    private String signalStrength;

    private int upgradeStatus;

    private int defaultLogoResId;

    /**
     * Defaults to true while selected defaults to false, so a fresh model starts enabled and
     * unselected.
     */
    private boolean enabled = true;
    private boolean selected;

    /**
     * Boxed, so null stays distinct from 0. isBleBindState passes it through as-is, null included.
     */
    private Integer networkConfigurationAfterBinding;

    private String roomName;//房间名称
    private String permCode;//权限字符串
    private boolean aiCapabilityStatus;//设备支持服务的开启/关闭状态

    private boolean isShared = false;

    private int bindStatus;

    private String fid;
    private String frid;

    private boolean isCommonUsed = false; // 是否常用过

    private QuickOperationSettingsBean quickOperationSettings;

    /**
     * Plain int constants rather than an enum, so connectStatus accepts any int. These four name
     * the values 0 through 3.
     */
    public static final class ConnectStatus {
        public static final int WaitConnect = 0;
        public static final int Connecting = 1;
        public static final int ConnectSuccess = 2;
        public static final int ConnectFailure = 3;
    }

    /**
     * Leaves both identity keys null. Two models built this way are equal, because Objects.equals
     * treats two nulls as equal.
     */
    public QuecDeviceModel() {

    }

    /**
     * Sets only the identity keys, which is all equals and hashCode need. Every other field keeps
     * its declared default, for example isNative 1 and enabled true.
     */
    public QuecDeviceModel(String productKey, String deviceKey) {
        this.productKey = productKey;
        this.deviceKey = deviceKey;
    }

    public String getFirstItemCode() {
        return firstItemCode;
    }

    public void setFirstItemCode(String firstItemCode) {
        this.firstItemCode = firstItemCode;
    }

    public String getFirstItemName() {
        return firstItemName;
    }

    public void setFirstItemName(String firstItemName) {
        this.firstItemName = firstItemName;
    }

    public String getSecondItemName() {
        return secondItemName;
    }

    public void setSecondItemName(String secondItemName) {
        this.secondItemName = secondItemName;
    }

    public String getSecondItemCode() {
        return secondItemCode;
    }

    public void setSecondItemCode(String secondItemCode) {
        this.secondItemCode = secondItemCode;
    }

    public boolean isLowPowerProduct() {
        return lowPowerProduct;
    }

    public void setLowPowerProduct(boolean lowPowerProduct) {
        this.lowPowerProduct = lowPowerProduct;
    }

    public String getLowPowerCache() {
        return lowPowerCache;
    }

    public void setLowPowerCache(String lowPowerCache) {
        this.lowPowerCache = lowPowerCache;
    }

    public String getDgid() {
        return dgid;
    }

    public void setDgid(String dgid) {
        this.dgid = dgid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Stores the given reference without copying and accepts null. After setExtras(null),
     * getExtras returns null.
     */
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getBindingkey() {
        return bindingkey;
    }

    public void setBindingkey(String bindingkey) {
        this.bindingkey = bindingkey;
    }

    /**
     * Alias for getProductKey, reading the same field.
     */
    @Deprecated
    public String getPk() {
        return productKey;
    }

    /**
     * Writes productKey, so it changes equals, hashCode and getChannelId just as setProductKey
     * does.
     */
    @Deprecated
    public void setPk(String pk) {
        this.productKey = pk;
    }

    @Deprecated
    public String getDk() {
        return deviceKey;
    }

    /**
     * Writes deviceKey, with the same identity effects as setDeviceKey.
     */
    @Deprecated
    public void setDk(String dk) {
        this.deviceKey = dk;
    }

    public int getCapabilitiesBitmask() {
        return capabilitiesBitmask;
    }

    public void setCapabilitiesBitmask(int capabilitiesBitmask) {
        this.capabilitiesBitmask = capabilitiesBitmask;
    }

    /**
     * Joins the keys with an underscore, so productKey "p1" and deviceKey "d9" give "p1_d9".
     * String concatenation turns a null key into the text "null", so a model with no keys yields
     * "null_null".
     */
    public String getChannelId() {
        return productKey + "_" + deviceKey;
    }

    public long getBtLastUseTime() {
        return btLastUseTime;
    }

    public void setBtLastUseTime(long btLastUseTime) {
        this.btLastUseTime = btLastUseTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    /**
     * Passes the same fields as isAllowCloudControl plus networkConfigurationAfterBinding. The
     * answer is computed on each call and is not cached.
     */
    public boolean isBleBindState() {
        return QuecDeviceUtil.isBleBindState(capabilitiesBitmask, verified, onlineStatus, lastOfflineTimeTs, deviceBindTimeTs, networkConfigurationAfterBinding, isNative);
    }

    /**
     * Defined as the negation of isAllowCloudControl, so for any state exactly one of the two
     * returns true.
     */
    public boolean isOnlyBle() {
        return !isAllowCloudControl();
    }

    /**
     * Reads the capability mask, verified, onlineStatus, both timestamps and isNative at call
     * time. A setter call on any of them can therefore flip this result and, with it, isOnlyBle.
     */
    public boolean isAllowCloudControl() {
        return QuecDeviceUtil.isAllowCloudControl(capabilitiesBitmask, verified, onlineStatus, lastOfflineTimeTs, deviceBindTimeTs, isNative);
    }


    public QuickOperationSettingsBean getQuickOperationSettings() {
        return quickOperationSettings;
    }

    public void setQuickOperationSettings(QuickOperationSettingsBean quickOperationSettings) {
        this.quickOperationSettings = quickOperationSettings;
    }

    /**
     * Compares exact classes, so a subclass instance never equals a QuecDeviceModel. A null
     * productKey or deviceKey only equals a null key on the other side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuecDeviceModel that = (QuecDeviceModel) o;
        return Objects.equals(productKey, that.productKey) &&
                Objects.equals(deviceKey, that.deviceKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal models always share a hash
        // code.
        return Objects.hash(productKey, deviceKey);
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public int getUserConfirmStatus() {
        return userConfirmStatus;
    }

    public void setUserConfirmStatus(int userConfirmStatus) {
        this.userConfirmStatus = userConfirmStatus;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceBindTime() {
        return deviceBindTime;
    }

    public void setDeviceBindTime(String deviceBindTime) {
        this.deviceBindTime = deviceBindTime;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public long getActiveTimeTs() {
        return activeTimeTs;
    }

    public void setActiveTimeTs(long activeTimeTs) {
        this.activeTimeTs = activeTimeTs;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getBtPwd() {
        return btPwd;
    }

    public void setBtPwd(String btPwd) {
        this.btPwd = btPwd;
    }

    public long getDeviceBindTimeTs() {
        return deviceBindTimeTs;
    }

    public void setDeviceBindTimeTs(long deviceBindTimeTs) {
        this.deviceBindTimeTs = deviceBindTimeTs;
    }

    public String getDeviceCreateTime() {
        return deviceCreateTime;
    }

    public void setDeviceCreateTime(String deviceCreateTime) {
        this.deviceCreateTime = deviceCreateTime;
    }

    public long getDeviceCreateTimeTs() {
        return deviceCreateTimeTs;
    }

    public void setDeviceCreateTimeTs(long deviceCreateTimeTs) {
        this.deviceCreateTimeTs = deviceCreateTimeTs;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    /**
     * Part of the identity pair. See the note on productKey before changing it on a model held in
     * a hashed collection.
     */
    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getInvaildTime() {
        return invaildTime;
    }

    public void setInvaildTime(String invaildTime) {
        this.invaildTime = invaildTime;
    }

    public long getInvaildTimeTs() {
        return invaildTimeTs;
    }

    public void setInvaildTimeTs(long invaildTimeTs) {
        this.invaildTimeTs = invaildTimeTs;
    }

    public String getLastConnTime() {
        return lastConnTime;
    }

    public void setLastConnTime(String lastConnTime) {
        this.lastConnTime = lastConnTime;
    }

    public long getLastConnTimeTs() {
        return lastConnTimeTs;
    }

    public void setLastConnTimeTs(long lastConnTimeTs) {
        this.lastConnTimeTs = lastConnTimeTs;
    }

    public String getLastOfflineTime() {
        return lastOfflineTime;
    }

    public void setLastOfflineTime(String lastOfflineTime) {
        this.lastOfflineTime = lastOfflineTime;
    }

    public long getLastOfflineTimeTs() {
        return lastOfflineTimeTs;
    }

    public void setLastOfflineTimeTs(long lastOfflineTimeTs) {
        this.lastOfflineTimeTs = lastOfflineTimeTs;
    }

    public String getLocateType() {
        return locateType;
    }

    public void setLocateType(String locateType) {
        this.locateType = locateType;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProductKey() {
        return productKey;
    }

    /**
     * Part of the identity pair, changing equals, hashCode and getChannelId together.
     */
    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getBindingCode() {
        return bindingCode;
    }

    public void setBindingCode(String bindingCode) {
        this.bindingCode = bindingCode;
    }

    public int getDefaultLogoResId() {
        return defaultLogoResId;
    }

    public void setDefaultLogoResId(int defaultLogoResId) {
        this.defaultLogoResId = defaultLogoResId;
    }

    public int getIsNative() {
        return isNative;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    public int getIsMatter() {
        return isMatter;
    }

    public void setIsMatter(int isMatter) {
        this.isMatter = isMatter;
    }

    public QuecMatterMeta getMatterMeta() {
        return matterMeta;
    }

    /**
     * The meta is stored by reference and then modified in place. The caller's object therefore
     * also gains nodeIdStr and extraData. A null meta is stored and nothing else happens.
     */
    public void setMatterMeta(QuecMatterMeta matterMeta) {
        this.matterMeta = matterMeta;
        if (null != this.matterMeta) {
            // Turns nodeId into its text form, so a nodeId of 42 becomes "42". This runs before
            // the JSON step, so it takes effect even when parsing fails.
            this.matterMeta.nodeIdStr = String.valueOf(this.matterMeta.nodeId);
            // Any exception from Gson is swallowed. When fromJson throws, extraData keeps whatever
            // value it had before, and the setter still returns normally.
            try {
                this.matterMeta.extraData = new Gson().fromJson(this.matterMeta.extra, QuecMatterExtra.class);
            } catch (Exception e) {
            }
        }
    }

    public QuecMatterInfo getMatterInfo() {
        return matterInfo;
    }

    public void setMatterInfo(QuecMatterInfo matterInfo) {
        this.matterInfo = matterInfo;
    }

    public int getBindMode() {
        return bindMode;
    }

    public void setBindMode(int bindMode) {
        this.bindMode = bindMode;
    }

    public int getOnlineChannelState() {
        return onlineChannelState;
    }

    public void setOnlineChannelState(int onlineChannelState) {
        this.onlineChannelState = onlineChannelState;
    }

    public boolean isLowPowerStatus() {
        return lowPowerStatus;
    }

    public void setLowPowerStatus(boolean lowPowerStatus) {
        this.lowPowerStatus = lowPowerStatus;
    }

    public long getLowPowerAlive() {
        return lowPowerAlive;
    }

    public void setLowPowerAlive(long lowPowerAlive) {
        this.lowPowerAlive = lowPowerAlive;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public String getPermCode() {
        return permCode;
    }

    public void setPermCode(String permCode) {
        this.permCode = permCode;
    }

    /**
     * 是否是共享设备，由分享码是否为空决定
     */
    public boolean isShared() {
        // For example, shareCode "abc" gives true, while null or "" gives false. The value passed
        // to setShared plays no part in this result.
        return !TextUtils.isEmpty(getShareCode());
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getDeviceTag() {
        return deviceTag;
    }

    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }

    public String getGdid() {
        return gdid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    /**
     * Reads groupDeviceDeviceNum, which is declared further down. Java allows a field to be
     * declared after the methods that use it.
     */
    public int getGroupDeviceDeviceNum() {
        return groupDeviceDeviceNum;
    }

    public void setGroupDeviceDeviceNum(int groupDeviceDeviceNum) {
        this.groupDeviceDeviceNum = groupDeviceDeviceNum;
    }

    public int getGroupState() {
        return groupState;
    }

    public void setGroupState(int groupState) {
        this.groupState = groupState;
    }

    public boolean isAiCapabilityStatus() {
        return aiCapabilityStatus;
    }

    public void setAiCapabilityStatus(boolean aiCapabilityStatus) {
        this.aiCapabilityStatus = aiCapabilityStatus;
    }

    /**
     * 获取当前设备是否是已认证设备
     *
     * @return true--verified 非空且不为 "0"
     */
    public boolean isVerified() {
        // Worked cases: null or "" returns false before equals runs, "0" returns false, and "1" or
        // "00" returns true. Only the exact text "0" counts as unverified.
        if (TextUtils.isEmpty(verified)) return false;
        return !verified.equals("0");
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }


    /**
     * Declared here, after the getters that read it. Both fields start at 0.
     */
    private int groupDeviceDeviceNum;
    private int groupState;//分组下设备执行状态

    public boolean isBlePanelClose() {
        return isBlePanelClose;
    }

    public void setBlePanelClose(boolean blePanelClose) {
        isBlePanelClose = blePanelClose;
    }

    /**
     * Defaults to false. Read and written only through isBlePanelClose and setBlePanelClose, and
     * printed by toString.
     */
    private boolean isBlePanelClose; //控制面板是否关闭

    @Override
    public String toString() {
        // Built fresh on every call. matterMeta, matterInfo and extras appear through their own
        // toString output, and networkConfigurationAfterBinding is quoted, so null prints as
        // 'null'.
        return "QuecDeviceModel{" +
                "accessType='" + accessType + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", bindingkey='" + bindingkey + '\'' +
                ", random='" + random + '\'' +
                ", capabilitiesBitmask=" + capabilitiesBitmask +
                ", onlineStatus=" + onlineStatus +
                ", channelType=" + channelType +
                ", connectStatus=" + connectStatus +
                ", verified='" + verified + '\'' +
                ", btLastUseTime=" + btLastUseTime +
                ", deviceName='" + deviceName + '\'' +
                ", productIcon='" + productIcon + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", version=" + version +
                ", firstItemCode='" + firstItemCode + '\'' +
                ", firstItemName='" + firstItemName + '\'' +
                ", secondItemName='" + secondItemName + '\'' +
                ", secondItemCode='" + secondItemCode + '\'' +
                ", lowPowerProduct=" + lowPowerProduct +
                ", lowPowerCache='" + lowPowerCache + '\'' +
                ", extras=" + extras +
                ", isBlePanelClose=" + isBlePanelClose +
                ", upgradeStatus=" + upgradeStatus +
                ", userConfirmStatus=" + userConfirmStatus +
                ", activeTime='" + activeTime + '\'' +
                ", activeTimeTs=" + activeTimeTs +
                ", authCode='" + authCode + '\'' +
                ", authKey='" + authKey + '\'' +
                ", bindType='" + bindType + '\'' +
                ", btPwd='" + btPwd + '\'' +
                ", deviceBindTime='" + deviceBindTime + '\'' +
                ", deviceBindTimeTs=" + deviceBindTimeTs +
                ", deviceCreateTime='" + deviceCreateTime + '\'' +
                ", deviceCreateTimeTs=" + deviceCreateTimeTs +
                ", deviceStatus='" + deviceStatus + '\'' +
                ", deviceType=" + deviceType +
                ", invaildTime='" + invaildTime + '\'' +
                ", invaildTimeTs=" + invaildTimeTs +
                ", lastConnTime='" + lastConnTime + '\'' +
                ", lastConnTimeTs=" + lastConnTimeTs +
                ", lastOfflineTime='" + lastOfflineTime + '\'' +
                ", lastOfflineTimeTs=" + lastOfflineTimeTs +
                ", locateType='" + locateType + '\'' +
                ", logoImage='" + logoImage + '\'' +
                ", networkType='" + networkType + '\'' +
                ", ownerUid='" + ownerUid + '\'' +
                ", phone='" + phone + '\'' +
                ", productName='" + productName + '\'' +
                ", protocol='" + protocol + '\'' +
                ", shareCode='" + shareCode + '\'' +
                ", signalStrength='" + signalStrength + '\'' +
                ", sn='" + sn + '\'' +
                ", status=" + status +
                ", uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", selected=" + selected +
                ", enabled=" + enabled +
                ", bindingCode='" + bindingCode + '\'' +
                ", defaultLogoResId=" + defaultLogoResId +
                ", isNative=" + isNative +
                ", isMatter=" + isMatter +
                ", matterMeta=" + matterMeta +
                ", matterInfo=" + matterInfo +
                ", bindMode=" + bindMode +
                ", onlineChannelState=" + onlineChannelState +
                ", lowPowerStatus=" + lowPowerStatus +
                ", lowPowerAlive=" + lowPowerAlive +
                ", planId=" + planId +
                ", isShared=" + isShared +
                ", deviceTag='" + deviceTag + '\'' +
                ", gdid='" + gdid + '\'' +
                ", groupDeviceDeviceNum=" + groupDeviceDeviceNum +
                ", groupState=" + groupState +
                ", aiCapabilityStatus=" + aiCapabilityStatus +
                ", bindStatus=" + bindStatus +
                ", fid='" + fid + '\'' +
                ", frid='" + frid + '\'' +
                ", isCommonUsed=" + isCommonUsed +
                ", roomName='" + roomName + '\'' +
                ", permCode='" + permCode + '\'' +
                ", networkConfigurationAfterBinding='" + networkConfigurationAfterBinding + '\'' +
                '}';
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFrid() {
        return frid;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }

    public boolean isCommonUsed() {
        return isCommonUsed;
    }

    public void setCommonUsed(boolean commonUsed) {
        isCommonUsed = commonUsed;
    }

    public Integer getNetworkConfigurationAfterBinding() {
        return networkConfigurationAfterBinding;
    }

    public void setNetworkConfigurationAfterBinding(Integer networkConfigurationAfterBinding) {
        this.networkConfigurationAfterBinding = networkConfigurationAfterBinding;
    }

    /**
     * Alias for getMatterMeta, returning the same stored reference.
     */
    public QuecMatterMeta getQuecMatterMeta() {
        return getMatterMeta();
    }

    /**
     * Routes through setMatterMeta, so the nodeIdStr and extraData derivation runs on this path as
     * well.
     */
    public void setQuecMatterMeta(QuecMatterMeta meta) {
        setMatterMeta(meta);
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
