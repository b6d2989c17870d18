/*
 * Terminal interceptor at the tail of chains built by DefaultChainFactory. It does not proceed, it
 * closes off the transmitter's exchange, and it returns code 1.
 */
package com.galrenex.sdk.iot.protocol.core.chain;

import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

public class EndInterceptor implements ProtocolInterceptor {
    @Override
    public Response intercept(Chain chain) {
        //在此做一些兜底释放
        chain.transmitter().exchangeMessageDone(null, true, false, null);
        return new Response(1);
    }
}
