/*
 * Callback for a TSL lookup: success hands over basic models, events and services as three lists;
 * failure hands over the Throwable.
 */
package com.galrenex.app.device.callback;

import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.TSLEvent;
import com.galrenex.app.device.bean.TSLService;

import java.util.List;

public interface IDeviceTSLCallBack {

    void onSuccess(List<ModelBasic> modelBasics, List<TSLEvent> tslEvents, List<TSLService> tslServices);

    void onFail(Throwable t);
}
