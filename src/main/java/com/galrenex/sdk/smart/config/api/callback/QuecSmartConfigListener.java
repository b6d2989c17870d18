package com.galrenex.sdk.smart.config.api.callback;

import com.galrenex.sdk.smart.config.api.bean.DeviceBean;
import com.galrenex.sdk.smart.config.api.bean.QuecResult;

/**
 * smartConfig回调
 */
@Deprecated
public interface QuecSmartConfigListener {

    /**
     * 设备更新回调
     *
     * @param device 操作设备
     * @param result 操作结果
     */
    void onUpdateConfigResultCallback(DeviceBean device, QuecResult result);
}
