/*
 * Holds one position in an interceptor list and drives the walk through it. proceed builds the
 * chain for the next index and passes it to the interceptor at the current index, so each
 * interceptor receives a chain one step further along. copy and the with-timeout methods return
 * new chains at the same index that share the list, transmitter, request and call; only the
 * timeouts may differ. Each chain counts its own proceed calls, so an interceptor that proceeds
 * twice, or that does not proceed when it is not last, raises IllegalStateException.
 */
package com.galrenex.sdk.iot.protocol.core.chain;

import com.galrenex.sdk.iot.protocol.core.IotExchange;
import com.galrenex.sdk.iot.protocol.core.IotTransmitter;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class RealProtocolChain implements ProtocolInterceptor.Chain {
    private final List<ProtocolInterceptor> interceptors;
    /**
     * Index of the interceptor that proceed will invoke. The chain handed to interceptor i has
     * index i + 1.
     */
    private final int index;
    private final Request request;
    private final IotCall call;
    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    private IotTransmitter transmitter;
    private IotExchange exchange;
    /**
     * Counts proceed calls on this instance only. A fresh chain from copy starts at zero, which is
     * how RetryConnectInterceptor can proceed a second time.
     */
    private int calls;

    public RealProtocolChain(List<ProtocolInterceptor> interceptors, IotTransmitter transmitter,
          IotExchange exchange, int index, Request request,
          IotCall call, int connectTimeout, int readTimeout, int writeTimeout) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.transmitter = transmitter;
        this.exchange = exchange;
    }

    @Override
    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    @Override
    public ProtocolInterceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
        // OkHttp's checkDuration converts the value to milliseconds and throws
        // IllegalArgumentException for negative or out-of-range durations.
        int millis = Util.checkDuration("timeout", timeout, unit);
        return new RealProtocolChain(interceptors, transmitter, exchange, index, request,
                call, millis, readTimeout, writeTimeout);
    }

    @Override
    public int readTimeoutMillis() {
        return readTimeout;
    }

    @Override
    public ProtocolInterceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
        int millis = Util.checkDuration("timeout", timeout, unit);
        return new RealProtocolChain(interceptors, transmitter, exchange, index, request,
                call, connectTimeout, millis, writeTimeout);
    }

    @Override
    public int writeTimeoutMillis() {
        return writeTimeout;
    }

    @Override
    public ProtocolInterceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
        int millis = Util.checkDuration("timeout", timeout, unit);
        return new RealProtocolChain(interceptors, transmitter, exchange, index, request,
                call, connectTimeout, readTimeout, millis);
    }

    @Override
    public IotTransmitter transmitter() {
        return transmitter;
    }

    @Override
    public ProtocolInterceptor.Chain copy() {
        return new RealProtocolChain(interceptors, transmitter, exchange, index, request,
                call, connectTimeout, readTimeout, writeTimeout);
    }

    @Override
    public IotCall call() {
        return call;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response proceed(Request request) throws IOException {
        return proceed(request, transmitter, exchange);
    }

    /**
     * The transmitter argument, not the field, is passed to the next chain. The exchange argument
     * is unused, and the next chain always starts with a null exchange.
     */
    public Response proceed(Request request, IotTransmitter transmitter, IotExchange exchange)
            throws IOException {
        // The chain handed to the last interceptor has an index equal to the list size, so
        // proceeding from it fails here.
        if (index >= interceptors.size()) throw new AssertionError();

        calls++;
        // The interceptor that received this chain sits at index - 1, so the error message names
        // it.
        if (calls > 1) {
            throw new IllegalStateException("network interceptor " + interceptors.get(index - 1)
                    + " must call proceed() exactly once");
        }

        // Call the next interceptor in the chain.
        RealProtocolChain next = new RealProtocolChain(interceptors, transmitter, null,
                index + 1, request, call, connectTimeout, readTimeout,
                writeTimeout);
        ProtocolInterceptor interceptor = interceptors.get(index);
        Response response = interceptor.intercept(next);

        // Confirm that the next interceptor made its required call to chain.proceed().
        if (index + 1 < interceptors.size() && next.calls != 1) {
            throw new IllegalStateException("interceptor " + interceptor
                    + " must call proceed() exactly once");
        }

        // Confirm that the intercepted response isn't null.
        if (response == null) {
            throw new NullPointerException("interceptor " + interceptor + " returned null");
        }

        return response;
    }

    @Override
    public ISession connection() {
        // The chain tracks no session. PriorityInterceptor gets its session through the
        // transmitter's exchange instead.
        return null;
    }

}
