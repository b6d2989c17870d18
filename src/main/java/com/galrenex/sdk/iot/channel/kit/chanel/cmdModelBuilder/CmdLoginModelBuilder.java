/*
 * Builds the TTLV login commands sent under CMD_Login, plus a command that starts the heartbeat.
 * Both login variants derive the same credential. The Base64 secret key is decoded, re-encoded as
 * hex, joined to the product key with a semicolon and hashed by SHA256Util. The share variant adds
 * optional share and permission codes, and the heartbeat command carries fixed values.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder;

import android.util.Base64;

import com.galrenex.basic.common.utils.QuecHexStrBytesUtil;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.util.SHA256Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CmdLoginModelBuilder {

    private static final String TAG = "CmdLoginModelBuilder";

    /**
     * The secret key must be valid Base64. The bytes of the digest string go out as payload id 2
     * with type code 3, the same code the share payloads use for byte arrays.
     */
    public static QuecTtlvCommandModel build(String secretKey , String productKey) {
        byte[] bytes = Base64.decode(secretKey, Base64.DEFAULT);
        secretKey = QuecHexStrBytesUtil.bytes2HexStr(bytes);
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        String str = secretKey + ";" + productKey;
        String digest = SHA256Util.digest(str);
        List<TTLVData> payloads = new ArrayList<>();
        payloads.add(new TTLVData<>(2,3,digest.getBytes(),true));
        model.setCmd(IotCmd.CMD_Login);
        model.setPayloads(payloads);
        return model;
    }

    /**
     * Uses the same digest as build, but under payload id 4. A missing or short share code, or a
     * null permission code, is only logged and its payload left out, so the command is still
     * returned with fewer entries.
     */
    public static QuecTtlvCommandModel buildShare(String secretKey , String productKey,String deviceSharedCode, String permCode) {
        byte[] bytes = Base64.decode(secretKey, Base64.DEFAULT);
        secretKey = QuecHexStrBytesUtil.bytes2HexStr(bytes);
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        String str = secretKey + ";" + productKey;
        String digest = SHA256Util.digest(str);
        List<TTLVData> payloads = new ArrayList<>();
        payloads.add(new TTLVData<>(4,3,digest.getBytes(),true));

        if (deviceSharedCode == null || deviceSharedCode.getBytes().length < 16) {
            QLog.e(TAG, "shareCode is null or shareCode length < 16");
        } else {
            // only the last 16 bytes of the share code are sent
            byte[] shareCodes = deviceSharedCode.getBytes();
            // For a 20-byte code, copyOfRange(shareCodes, 4, 20) keeps bytes 4 to 19.
            byte[] shareCode = Arrays.copyOfRange(shareCodes, shareCodes.length - 16, shareCodes.length);
            payloads.add(new TTLVData<>(5,3,shareCode,true));
        }
        if (permCode == null) {
            QLog.e(TAG, "permCode is null");
        } else {
            payloads.add(new TTLVData<>(6,3,permCode.getBytes(),true));
        }
        model.setCmd(IotCmd.CMD_Login);
        model.setPayloads(payloads);
        return model;
    }

    public static QuecTtlvCommandModel buildStartHeartbeat(){
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        // This command code is written as a literal rather than taken from IotCmd. Payload 1
        // carries 30 and payload 2 carries 1, both as Long values.
        model.setCmd(0x7039);
        List<TTLVData> payloads = new ArrayList<>();
        payloads.add(new TTLVData<>(1, 2, 30L));
        payloads.add(new TTLVData<>(2, 2, 1L));
        model.setPayloads(payloads);
        return model;
    }

}
