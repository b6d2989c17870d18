package service;

import android.content.Context;

import com.galrenex.sdk.matter.api.DeviceMeta;
import com.galrenex.sdk.matter.api.InitCallBack;
import com.galrenex.sdk.matter.api.MatterCat;
import com.galrenex.sdk.matter.api.MatterInfo;
import com.galrenex.sdk.matter.api.OnlineCallBack;
import com.galrenex.sdk.matter.api.RemoveFabricListener;

import java.util.List;

public class NoOpMatterService implements IMatterService {
    @Override
    public boolean supportMatter() {
        // Returning false tells callers that Matter is unavailable on this build.
        return false;
    }

    @Override
    public void initUser(InitCallBack initCallBack) {
        // default no matter support
    }

    @Override
    public boolean isMatterDevice(DeviceMeta deviceMeta) {
        // Every device is reported as non-Matter, whatever its metadata holds.
        return false;
    }

    @Override
    public boolean isMatterDevice(int type) {
        return false;
    }

    @Override
    public boolean isQuecDevice(int type) {
        // Any type value is also reported as not a Quec device.
        return false;
    }

    @Override
    public void cacheMatterMeta(MatterInfo matterInfo) {
        // do nothing
    }

    @Override
    public DeviceMeta modifyMatterDevice(DeviceMeta deviceMeta) {
        // Returns null, not the argument, so callers get no modified metadata back.
        return null;
    }

    @Override
    public void remove(Context context, DeviceMeta meta, RemoveFabricListener removeListener) {
        // do nothing
    }

    @Override
    public void updateNoc(List<MatterCat> matterCats) {
        // do nothing
    }

    @Override
    public boolean isConnected(String productKey, String deviceName) {
        // Connection and online checks are false for every productKey and deviceName pair.
        return false;
    }

    @Override
    public boolean isOnline(String productKey, String deviceName) {
        return false;
    }

    @Override
    public void setConnectStatus(String productKey, String deviceName, int connected) {
        // do nothing
    }

    @Override
    public int getMatterCapabilitiesBitmask() {
        // Zero means that no capability bits are set.
        return 0;
    }

    @Override
    public void removeOnlineListener(OnlineCallBack onlineCallBack) {
        // do nothing
    }

    @Override
    public void setOnlineCallBack(OnlineCallBack onlineCallBack) {
        // do nothing
    }
}
