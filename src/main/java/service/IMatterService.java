package service;

import android.content.Context;

import com.galrenex.sdk.matter.api.DeviceMeta;
import com.galrenex.sdk.matter.api.InitCallBack;
import com.galrenex.sdk.matter.api.MatterCat;
import com.galrenex.sdk.matter.api.MatterInfo;
import com.galrenex.sdk.matter.api.OnlineCallBack;
import com.galrenex.sdk.matter.api.RemoveFabricListener;

import java.util.List;

/**
 * Matter operations are reached through ServiceManager, which falls back to NoOpMatterService when
 * no real implementation is registered.
 */
public interface IMatterService extends IService{
    /**
     * Tag shared by implementations, for example for logging.
     */
    public String MATTER_TAG = "matter";

    /**
     * Matter是否支持
     * @return
     */
    public boolean supportMatter();

    /**
     * 初始化user
     * @param initCallBack
     */
    public void initUser(InitCallBack initCallBack);

    /**
     * 判断是否Matter设备
     * @param deviceMeta
     * @return
     */
    public boolean isMatterDevice(DeviceMeta deviceMeta);
    /**
     * Same check as the DeviceMeta overload but using a device type code.
     */
    public boolean isMatterDevice(int type);

    /**
     * 判断是否Quec设备
     * @param type
     * @return
     */
    public boolean isQuecDevice(int type);

    /**
     * 缓存Matter参数
     * @param matterInfo
     */
    public void cacheMatterMeta(MatterInfo matterInfo);

    /**
     * 修改Matter设备参数
     * @param deviceMeta
     * @return
     */
    public DeviceMeta modifyMatterDevice(DeviceMeta deviceMeta);

    /**
     * 移除设备
     * @param context
     * @param meta
     * @param removeListener
     */
    public void remove(Context context,DeviceMeta meta, RemoveFabricListener removeListener);

    /**
     * 更新NOC
     * @param matterCats
     */
    public void updateNoc(List<MatterCat> matterCats);

    /**
     * 设备是否连接
     * @param productKey
     * @param deviceName
     * @return
     */
    public boolean isConnected(String productKey,String deviceName);

    /**
     * 设备是否在线
     * @param productKey
     * @param deviceName
     * @return
     */
    public boolean isOnline(String productKey,String deviceName);

    /**
     * 设置连接状态
     * @param productKey
     * @param deviceName
     * @param connected
     */
    public void setConnectStatus(String productKey,String deviceName,int connected);

    /**
     * 获取Matter能力bitmask
     * @return
     */
    public int getMatterCapabilitiesBitmask();

    /**
     * Should undo a registration made through setOnlineCallBack.
     */
    public void removeOnlineListener(OnlineCallBack onlineCallBack);

    /**
     * Registers a callback for online status changes; whether several callbacks are kept depends
     * on the implementation.
     */
    public void setOnlineCallBack(OnlineCallBack onlineCallBack);
}
