/*
 * Uses one protocol as a fallback: it proceeds first and returns any successful downstream
 * response as is. Only if that response failed does it check, connect and send over its own
 * protocol. The chain factory adds these interceptors in ascending priority, so the innermost one
 * tries first and the lower-priority values get their turn as the calls unwind. Failures come back
 * as codes rather than exceptions: 203 no pooled connection, 204 unhealthy connection, 101 message
 * not supported, 201 exchange failed, 202 prepare failed, 300 send failed.
 */
package com.galrenex.sdk.iot.protocol.core.chain;

import com.galrenex.sdk.iot.protocol.core.IotProtocolClient;
import com.galrenex.sdk.iot.protocol.inter.convertor.MessageConvertor;
import com.galrenex.sdk.iot.protocol.inter.interceptor.Mode;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;
import com.galrenex.sdk.iot.protocol.inter.session.bean.ProtocolParam;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.io.IOException;

public class PriorityInterceptor implements ProtocolInterceptor {
    ProtocolParam param;
    IotProtocolClient client;
    public PriorityInterceptor(ProtocolParam p,IotProtocolClient client ) {
        this.param = p;
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Downstream interceptors run first, and if they succeed this protocol is never touched.
        Response response = chain.proceed(request);
        if (response.isSuccess()) {
            return response;
        }
        MessageModel messageModel = chain.request().messageModel;
        if (request.needSendMsg()) {
            // 快速失败模式判断是否存在健康链接
            if (param.getMode() == Mode.PRIORITY_FAST_FAIL) {
                ISession connection = chain.transmitter().
                        acquirePooledConnection(param.getProtocol(), request.device());
                if (connection == null) {
                    // RetryConnectInterceptor reads this flag and reruns the chain once with
                    // sending turned off.
                    request.needRetryConnect = true;
                    return new Response(203);
                } else if (!connection.isHealthy(false)) {
                    return new Response(204);
                }
            }

            // 判断剩余消息是否可发送
            if (response.getErrorCode() == 102) {
                messageModel = response.remainedMsgContent();
            }

            MessageConvertor convertor = chain.transmitter().client().messageConvertorFactory().
                    newConvertor(param.getProtocol(), request.device());
            // A missing convertor and a support check that returns 101 both end the call with code
            // 101.
            if (convertor == null ||
                    convertor.supportMessage(request.device(), messageModel)
                            == 101) {
                return new Response(101);
            }
        }

        ISession connection;
        // This step is reached even when no message is to be sent, so a connect-only pass still
        // opens and prepares a session.
        try {
            connection = chain.transmitter()
                    .newExchange(chain, param.getProtocol(), true)
                    .getSession();
        } catch (Exception e) {
            return new Response(201, e);
        }

        try {
            connection.prepare(0);
        } catch (Exception e) {
            return new Response(202, e);
        }

        // 发送消息
        try {
            if (request.needSendMsg()) {
                return connection.send(messageModel, client.writeTimeoutMillis());
            } else {
                // Without a message, a session that is open and prepared counts as code 0.
                return new Response(0);
            }
        } catch (Exception e) {
            return new Response(300, e);
        }
    }
}
