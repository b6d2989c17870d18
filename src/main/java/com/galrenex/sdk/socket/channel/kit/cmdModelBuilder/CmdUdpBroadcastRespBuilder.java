/*
 * Builds a device's answer to a discovery broadcast from a QuecDeviceModel: five TTLV entries, ids
 * 3 to 7 for pk, dk, ip, port and version, under cmd CMD_UDP_BROADCAST_RESP.
 * CmdUdpBroadcastRespParser reads the same ids back, so ids here and there must change together.
 */
package com.galrenex.sdk.socket.channel.kit.cmdModelBuilder;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.socket.channel.kit.constant.Cmd;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * udp广播回应数据
 */
public class CmdUdpBroadcastRespBuilder {

    public static QuecTtlvCommandModel build(QuecDeviceModel deviceModel){
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();

        List<TTLVData> payloads = new ArrayList<>();

        String pk= deviceModel.getPk();
        String dk = deviceModel.getDk();
        String ip = deviceModel.getIp();
        long port = deviceModel.getPort();
        long version = deviceModel.getVersion();

        // Strings go in as UTF-8 bytes with second argument 3, which the parser reads back through
        // its byte[] branch; a null pk, dk or ip throws NullPointerException.
        TTLVData pkData = new TTLVData<>(3,3,pk.getBytes(StandardCharsets.UTF_8),true);
        TTLVData dkData = new TTLVData<>(4,3,dk.getBytes(StandardCharsets.UTF_8),true);
        TTLVData ipData = new TTLVData<>(5,3,ip.getBytes(StandardCharsets.UTF_8),true);
        // Port and version are boxed to Long with second argument 2; the parser accepts ids 6 and
        // 7 only when the decoded value is a Long.
        TTLVData portData = new TTLVData<>(6,2,port,true);
        TTLVData versionData = new TTLVData<>(7,2,version,true);

        payloads.add(pkData);
        payloads.add(dkData);
        payloads.add(ipData);
        payloads.add(portData);
        payloads.add(versionData);

        model.setCmd(Cmd.CMD_UDP_BROADCAST_RESP);
        model.setPayloads(payloads);

        return model;
    }
}
