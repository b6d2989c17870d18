/*
 * Reduces a login-response command model to one long status code, taken from the Long payload with
 * id 3 and compared against the three constants here; it stays LOGIN_FAILURE when no such payload
 * exists.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;

public class CmdLoginRespParser {
    public static final String TAG = "CmdLoginRespParser";
    public static final long LOGIN_SUCCESS=0;
    public static final long LOGIN_FAILURE=1;
    public static final long LOGIN_DEVICE_UNBIND=2;

    public static long parse(QuecTtlvCommandModel commandModel){
        long value = LOGIN_FAILURE;
        for (TTLVData payload : commandModel.getPayloads()) {
            switch (payload.getData().getClass().getSimpleName()){
                case "Long":
                    long longData=(Long) payload.getData();
                    // If several Long payloads carry id 3, the last one wins; any other id or data
                    // type leaves the current value unchanged.
                    if (payload.getId()==3){
                        value=longData;
                    }
                    break;
            }
        }

        return value;
    }
}
