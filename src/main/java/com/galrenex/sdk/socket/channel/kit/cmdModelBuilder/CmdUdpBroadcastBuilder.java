/*
 * Builds the discovery request that QuecUdpSocketManager encodes and broadcasts: cmd
 * CMD_UDP_BROADCAST with an empty payload list, so the request carries only its command.
 */
package com.galrenex.sdk.socket.channel.kit.cmdModelBuilder;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.socket.channel.kit.constant.Cmd;

import java.util.ArrayList;

/**
 * <p>
 * udp广播数据
 */
public class CmdUdpBroadcastBuilder {

    public static QuecTtlvCommandModel build(){
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();

        ArrayList<TTLVData> payloads = new ArrayList<>();

        model.setCmd(Cmd.CMD_UDP_BROADCAST);
        model.setPayloads(payloads);

        return model;
    }
}
