/*
 * First interceptor in chains from DefaultChainFactory. It prepares the transmitter for the
 * request, runs the rest of the chain, then marks the exchange done with different flags from
 * EndInterceptor's, and returns the downstream response unchanged.
 */
package com.galrenex.sdk.iot.protocol.core.chain;

import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.io.IOException;

public class StartInterceptor implements ProtocolInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        //做一些启动工作
        chain.transmitter().prepareToConnect(chain.request());
        Response response = chain.proceed(chain.request());
        //做一些启动结束工作
        chain.transmitter().exchangeMessageDone(null, true, true, null);
        return response;
    }
}
