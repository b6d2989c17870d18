/*
 * Reports discovery on a session: success carries the found DeviceInfo, failure an error code and
 * an exception.
 */
package com.galrenex.sdk.iot.protocol.inter.session.callback;

import com.galrenex.sdk.iot.protocol.inter.model.info.DeviceInfo;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

public interface DiscoveryCallBack {
    void success(ISession session, DeviceInfo deviceInfo);

    void fail(ISession session, int errorCode, Exception e);
}
