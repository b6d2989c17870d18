/*
 * Builds the interceptor list for one call and wraps it in a chain. A StartInterceptor goes first,
 * then the client's own interceptors, then one interceptor per protocol parameter in ascending
 * priority, and an EndInterceptor goes last. The chain starts at index 0 with no exchange and uses
 * the call's transmitter and the client's three timeouts.
 */
package com.galrenex.sdk.iot.protocol.core.chain;

import com.galrenex.sdk.iot.protocol.core.IotProtocolClient;
import com.galrenex.sdk.iot.protocol.core.IotRealCall;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.session.bean.ProtocolParam;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultChainFactory implements ProtocolInterceptor.ChainFactory {


    @Override
    public ProtocolInterceptor.Chain newChain(IotRealCall call, IotProtocolClient client, Request request) {
        List<ProtocolInterceptor> protocolInterceptors = new ArrayList<>();
        // 启动事项
        protocolInterceptors.add(new StartInterceptor());
        // 自定义拦截器
        protocolInterceptors.addAll(client.interceptors());

        // The params are copied into a new list, so sorting here leaves the order of the request's
        // own list unchanged.
        List<ProtocolParam> sortParams = new ArrayList<>();
        sortParams.addAll(request.getProtocolParams());
        Collections.sort(sortParams, (o1, o2) -> {
            // The sort is ascending by priority, so params with priorities 3, 1 and 2 add their
            // interceptors in the order 1, 2, 3.
            return o1.getPriority() - o2.getPriority();
        });

        // 多协议拦截器
        for (ProtocolParam protocolParam : sortParams) {
            ProtocolInterceptor interceptor =
                    client.interceptorFactory().newInterceptor(protocolParam, client, request);
            // The factory returns null for modes it does not handle, and those params add nothing
            // to the chain.
            if (interceptor != null) {
                protocolInterceptors.add(interceptor);
            }
        }

        // EndInterceptor has to stay last because it never calls proceed, and the chain only
        // allows that for its final interceptor.
        protocolInterceptors.add(new EndInterceptor());
        return new RealProtocolChain(protocolInterceptors, call.getTransmitter(), null, 0,
                request, call, client.connectTimeoutMillis(), client.readTimeoutMillis(),
                client.writeTimeoutMillis());
    }
}
