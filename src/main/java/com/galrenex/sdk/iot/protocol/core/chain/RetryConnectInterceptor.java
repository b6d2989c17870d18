/*
 * Reconnects once after the downstream chain flags the request for reconnection. It reruns the
 * rest of the chain with sending turned off, ignores that rerun's response, logs any exception,
 * and returns the first response.
 */
package com.galrenex.sdk.iot.protocol.core.chain;

import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.io.IOException;

public class RetryConnectInterceptor implements ProtocolInterceptor {
    /**
     * The count lives on the instance and is never reset, so one instance retries at most once
     * over its whole lifetime, not once per call.
     */
    int retryCount = 0;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(chain.request());
        if (chain.request().needRetryConnect && retryCount < 1) {
            retryCount ++;
            // 仅重连 sdk主动发起调用
            request.needSendMsg = false;
            try {
                // copy gives a chain whose proceed count is zero, so proceeding again does not
                // trip the exactly-once check.
                chain.copy().proceed(request);
            } catch (Exception e) {
                QLog.d("RetryConnectInterceptor",
                        "retry connect " + request + " error " + e);
            }
        }
        return response;
    }
}
