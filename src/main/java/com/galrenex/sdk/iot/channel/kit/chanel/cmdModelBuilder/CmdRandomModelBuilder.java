/*
 * Builds the CMD_RANDOM request, a command with an empty payload list.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd;

import java.util.ArrayList;
import java.util.List;

public class CmdRandomModelBuilder {

    public static QuecTtlvCommandModel build(){
        QuecTtlvCommandModel model= new QuecTtlvCommandModel();
        // The payloads are set to an empty list instead of being left unset, as in
        // CmdUnbindModelBuilder.ackBuild.
        List<TTLVData> payloads =  new ArrayList<>();
        model.setCmd(IotCmd.CMD_RANDOM);
        model.setPayloads(payloads);
        return model;
    }
}
