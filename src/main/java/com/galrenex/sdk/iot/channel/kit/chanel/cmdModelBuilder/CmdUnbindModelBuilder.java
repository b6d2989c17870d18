/*
 * Builds the unbind request, which is sent under the account-auth command code, and an empty
 * acknowledgement for a device's unbind report.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd;

import java.util.ArrayList;
import java.util.List;

public class CmdUnbindModelBuilder {

    public static QuecTtlvCommandModel build(boolean isManufacturer) {
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        List<TTLVData> payloads = new ArrayList<>();
        // Payload 1 holds the constant 2, whatever its variable name suggests. Payload 6 holds 2
        // for a manufacturer unbind and 1 otherwise.
        TTLVData timestamp = new TTLVData<>(1, 2, 2L, true);
        TTLVData type = new TTLVData<>(6, 2, isManufacturer ? 2L : 0x01L, true);
        payloads.add(timestamp);
        payloads.add(type);
        model.setCmd(IotCmd.CMD_SEND_DEVICE_ACCOUNT_AUTH);
        model.setPayloads(payloads);
        return model;
    }


    /**
     * Replies to CMD_DEVICE_UNBIND_REPORT with no payload entries.
     */
    public static QuecTtlvCommandModel ackBuild() {
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        model.setCmd(IotCmd.CMD_DEVICE_UNBIND_REPORT_ACK);
        model.setPayloads(new ArrayList<>());
        return model;
    }
}
