/*
 * Groups the device, session pool and message callback used to set up a session. Values can go
 * straight to the public constructor or be collected through newBuilder() and its chained setters.
 * The builder's build() passes whatever was set, so any unset field stays null.
 */
package com.galrenex.sdk.iot.protocol.inter.session.bean;

import com.galrenex.sdk.iot.protocol.core.session.RealSessionPool;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.session.callback.MessageCallBack;

public class SessionSetupParams {

    Device device;
    RealSessionPool pool;
    MessageCallBack callBack;

    public SessionSetupParams(Device device, RealSessionPool pool, MessageCallBack callBack) {
        this.device = device;
        this.pool = pool;
        this.callBack = callBack;
    }

    public Device getDevice() {
        return device;
    }

    public RealSessionPool getPool() {
        return pool;
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * Each build() creates a new params object from the current values, so one builder can yield
     * several objects.
     */
    public static class Builder{

        private Device device;
        private RealSessionPool pool;
        private MessageCallBack callBackListener;

        public Builder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public Builder setPool(RealSessionPool pool) {
            this.pool = pool;
            return this;
        }

        public Builder setCallBack(MessageCallBack callBackListener) {
            this.callBackListener = callBackListener;
            return this;
        }

        public SessionSetupParams build(){
            return new SessionSetupParams(device,pool,callBackListener);
        }
    }

}
