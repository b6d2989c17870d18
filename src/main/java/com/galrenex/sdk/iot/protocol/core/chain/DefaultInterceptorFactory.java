/*
 * Maps a protocol parameter's mode to the interceptor that DefaultChainFactory adds to the chain
 * for that param.
 */
package com.galrenex.sdk.iot.protocol.core.chain;

import com.galrenex.sdk.iot.protocol.core.IotProtocolClient;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.session.bean.ProtocolParam;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;

public class DefaultInterceptorFactory implements ProtocolInterceptor.InterceptorFactory {

    @Override
    public ProtocolInterceptor newInterceptor(ProtocolParam p, IotProtocolClient client,
          Request request) {
        // Both priority modes share PriorityInterceptor, which reads the mode itself to decide
        // whether to run the fast-fail check. Any other mode yields null, so the param is skipped.
        switch (p.getMode()) {
            case PRIORITY_DEFAULT:
            case PRIORITY_FAST_FAIL:
                return new PriorityInterceptor(p, client);
            default:
                return null;
        }
    }
}
