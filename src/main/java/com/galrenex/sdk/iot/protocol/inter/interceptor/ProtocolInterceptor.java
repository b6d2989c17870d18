/*
 * Defines an interceptor chain for protocol requests: an interceptor receives a Chain, reads its
 * request, can pass a request on through proceed, and returns the resulting Response. The Chain
 * also exposes the session, transmitter and call being served, along with its connect, read and
 * write timeouts in milliseconds. The two factories build interceptors from protocol parameters, a
 * client and a request, and build chains from a real call, a client and a request.
 */
package com.galrenex.sdk.iot.protocol.inter.interceptor;

import com.galrenex.sdk.iot.protocol.core.IotProtocolClient;
import com.galrenex.sdk.iot.protocol.core.IotRealCall;
import com.galrenex.sdk.iot.protocol.core.IotTransmitter;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;
import com.galrenex.sdk.iot.protocol.inter.session.bean.ProtocolParam;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 协议拦截器
 */
public interface ProtocolInterceptor {
    /**
     * 通信
     * @param chain 连接
     * @return Response
     * @throws IOException io异常
     */
    Response intercept(Chain chain) throws IOException;

    /**
     * 连接回调。回调得到真实的连接对象进行连接
     */
    interface Chain {
        /**
         * 拦截器中请求
         * @return 请求
         */
        Request request();

        /**
         * 拦截器中处理请求
         * @param request 请求
         * @return 获取到请求的回调响应
         * @throws IOException IOException
         */
        Response proceed(Request request) throws IOException;

        ISession connection();

        IotTransmitter transmitter();

        IotCall call();

        int connectTimeoutMillis();

        /**
         * Each with method takes an amount and its TimeUnit and returns a Chain; the matching
         * getter reports that timeout in milliseconds.
         */
        Chain withConnectTimeout(int timeout, TimeUnit unit);

        int readTimeoutMillis();

        Chain withReadTimeout(int timeout, TimeUnit unit);

        int writeTimeoutMillis();

        Chain withWriteTimeout(int timeout, TimeUnit unit);

        Chain copy();

    }

    interface InterceptorFactory {
        ProtocolInterceptor newInterceptor(ProtocolParam protocolParam,IotProtocolClient iotProtocolClient,Request request);
    }

    interface ChainFactory {
        Chain newChain(IotRealCall iotRealCall,IotProtocolClient iotProtocolClient,Request request);
    }
}
