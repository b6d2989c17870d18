/*
 * A subscription response: one command string plus a list with one entry per device. Each entry
 * holds a result code, a message, and the product and device keys that identify the device. Both
 * classes are plain mutable beans, and getChannelId joins the two keys into one channel name.
 */
package com.galrenex.app.websocket.websocket.cmd;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

public class SubscribeRespModel implements QuecBaseModel {
    private String cmd;
    /**
     * Null until setData is called, since nothing here creates the list.
     */
    private List<DeviceData> data;


    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public List<DeviceData> getData() {
        return data;
    }

    public void setData(List<DeviceData> data) {
        this.data = data;
    }

    public static class DeviceData implements QuecBaseModel {
        /**
         * Boxed Integer, so it reads as null when no code was set.
         */
        private Integer code;
        private String deviceKey;
        private String msg;
        private String productKey;

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }

        public String getDeviceKey() {
            return deviceKey;
        }

        public void setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getChannelId() {
            // Product P1 with device D9 gives P1_D9. A key left null is concatenated as the text
            // null, so both keys should be set before calling this.
            return productKey + "_" + deviceKey;
        }
    }
}
