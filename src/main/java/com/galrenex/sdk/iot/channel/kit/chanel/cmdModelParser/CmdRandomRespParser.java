/*
 * Pulls a string out of a command model by decoding the byte-array payload with id 1 as UTF-8 and
 * logging it, returning null when no such payload is present.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;

import java.nio.charset.StandardCharsets;

public class CmdRandomRespParser {
    public static final String  TAG="CmdRandomRespParser";

    public static String parse(QuecTtlvCommandModel commandModel){
        String result=null;
        for (TTLVData payload : commandModel.getPayloads()) {
            switch (payload.getData().getClass().getSimpleName()){
                // "byte[]" is the simple name Java gives the byte array class, so only raw binary
                // payloads reach this case.
                case "byte[]":
                    byte[] longData=(byte[]) payload.getData();
                    // A later id-1 byte payload overwrites an earlier result, so the last match is
                    // returned.
                    if (payload.getId()==1){
                        result=new String(longData, StandardCharsets.UTF_8);
                        QLog.i(TAG,"random="+result);
                    }
                    break;
            }
        }

        return result;
    }
}
