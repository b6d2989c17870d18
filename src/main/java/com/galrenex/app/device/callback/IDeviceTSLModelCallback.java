/*
 * Hands back a list of TSL property models with wildcard value types, or a Throwable on failure.
 */
package com.galrenex.app.device.callback;

import com.galrenex.app.device.bean.QuecProductTSLPropertyModel;

import java.util.List;

public interface IDeviceTSLModelCallback {

    void onResultCallback(List<QuecProductTSLPropertyModel<?>> propertyModelList);

    void onFail(Throwable t);

}
