/*
 * Turns a decoded CMD_UDP_BROADCAST_RESP model into a QuecDeviceModel and hands it to the
 * listener. Each payload is routed first by the runtime class of its data and then by its id,
 * mirroring CmdUdpBroadcastRespBuilder: byte arrays with ids 3, 4 and 5 become pk, dk and ip as
 * UTF-8 strings, and Long values with ids 6 and 7 become port and version.
 */
package com.galrenex.sdk.socket.channel.kit.cmdModelParser;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.socket.channel.kit.udp.IQuecUdpSocketManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * <p>
 * udp回应数据解析
 */
public class CmdUdpBroadcastRespParser {
    public static final String TAG = "CmdUdpResponseParser";

    public static void parse(QuecTtlvCommandModel commandModel, IQuecUdpSocketManager.OnMessageListener onMessageListener) {
        QuecDeviceModel deviceModel = new QuecDeviceModel();
        List<TTLVData> ttlvDataList = commandModel.getPayloads();

        for (TTLVData ttlvData : ttlvDataList) {
            // getSimpleName() gives "byte[]" for a byte array and "Long" for a boxed long; any
            // other class, or a known type under an unexpected id, is skipped, leaving that field
            // at the new model's default.
            String descType = ttlvData.getData().getClass().getSimpleName();
            Long longData = 0L;
            byte[] byteData = null;
            String stringData = "";

            switch (descType) {
                case "byte[]":
                    byteData = (byte[]) ttlvData.getData();
                    stringData = new String(byteData,StandardCharsets.UTF_8);
                    if (ttlvData.getId() == 3) {
                        deviceModel.setPk(stringData);
                    } else if (ttlvData.getId() == 4) {
                        deviceModel.setDk(stringData);
                    } else if (ttlvData.getId() == 5) {
                        deviceModel.setIp(stringData);
                    }
                    break;
                case "Long":
                    longData = (Long) ttlvData.getData();
                    if (ttlvData.getId() == 6) {
                        deviceModel.setPort(longData);
                    } else if (ttlvData.getId() == 7) {
                        deviceModel.setVersion(longData);
                    }
                    break;
            }
        }

        // The listener gets the model even when no payload matched; with a null listener the
        // parsed result is dropped.
        if (onMessageListener != null) {
            onMessageListener.onMessage(deviceModel);
        }
    }
}
