/*
 * Builds the reply to a random-key exchange: a command model with cmd CMD_RANDOM_RESP whose single
 * TTLV payload, id 1, carries the key's bytes.
 */
package com.galrenex.sdk.socket.channel.kit.cmdModelBuilder;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.socket.channel.kit.constant.Cmd;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 随机 key 回复数据模型
 */
public class CmdRandomRespModelBuilder {

    public static QuecTtlvCommandModel build(String randomKey){
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        List<TTLVData> payloads = new ArrayList<>();

        // getBytes() without a charset uses the platform default; a null key throws
        // NullPointerException before any model is returned.
        TTLVData randomData = new TTLVData(1,3, randomKey.getBytes(),true);
        payloads.add(randomData);

        model.setCmd(Cmd.CMD_RANDOM_RESP);
        model.setPayloads(payloads);

        return model;
    }
}
