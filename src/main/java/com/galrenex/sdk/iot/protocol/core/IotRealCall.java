/*
 * Runs one request through an interceptor chain, either on the caller's thread with execute or
 * through the client's dispatcher with enqueue, and each call may be started only once.
 * newRealCall pairs the call with an IotTransmitter, which holds its cancel flag, call timeout,
 * connections and exchanges. Both paths tell the dispatcher when the call finishes. Both run
 * getResponseWithInterceptorChain, which ends by telling the transmitter that no more exchanges
 * will follow. AsyncCall wraps the user callback and turns the chain's result, or any failure,
 * into onResponse or onFailure.
 */
package com.galrenex.sdk.iot.protocol.core;

import com.galrenex.sdk.iot.protocol.core.chain.EndInterceptor;
import com.galrenex.sdk.iot.protocol.core.chain.RealProtocolChain;
import com.galrenex.sdk.iot.protocol.core.chain.RetryConnectInterceptor;
import com.galrenex.sdk.iot.protocol.core.chain.StartInterceptor;
import com.galrenex.sdk.iot.protocol.core.utils.IotUtil;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.IotCallBack;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.session.bean.ProtocolParam;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;
import com.galrenex.sdk.iot.protocol.platform.IotPlatform;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class IotRealCall implements IotCall {
    final IotProtocolClient client;
    final Request originalRequest;
    IotTransmitter transmitter;
    private boolean executed;

    /**
     * The call is built first and then its transmitter, which takes the call itself and creates
     * the event listener for it, so a call is never handed out without a transmitter.
     */
    static IotRealCall newRealCall(IotProtocolClient client, Request originalRequest) {
        IotRealCall call = new IotRealCall(client, originalRequest);
        call.transmitter = new IotTransmitter(client, call);
        return call;
    }

    private IotRealCall(IotProtocolClient client, Request originalRequest) {
        this.client = client;
        this.originalRequest = originalRequest;
    }

    @Override
    public Request request() {
        return originalRequest;
    }

    @Override
    public Response execute() throws IOException {
        // The check and the set happen under the call's own lock, so only one of several racing
        // execute or enqueue calls gets through. Any later attempt throws, even after the call has
        // completed.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        transmitter.timeoutEnter();
        transmitter.callStart();
        try {
            // The dispatcher is told before the chain runs, and the finally block reports the call
            // finished whether the chain returned or threw.
            client.dispatcher().executed(this);
            return getResponseWithInterceptorChain();
        } finally {
            client.dispatcher().finished(this);
        }
    }

    @Override
    public void enqueue(IotCallBack responseCallback) {
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        transmitter.callStart();
        // Only the callback is wrapped here; the chain runs later, when AsyncCall.execute is
        // invoked.
        client.dispatcher().enqueue(new AsyncCall(responseCallback));
    }

    @Override
    public void cancel() {
        transmitter.cancel();
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public boolean isCanceled() {
        return transmitter.isCanceled();
    }

    @Override
    public IotCall clone() {
        // A clone shares the client and request but gets a fresh transmitter and an unset executed
        // flag, so it can run even after this call has.
        return IotRealCall.newRealCall(client, originalRequest);
    }

    private String redactedName() {
        return originalRequest.device().getKey();
    }

    String toLoggableString() {
        return "";
    }

    final class AsyncCall extends NamedRunnable {
        private final IotCallBack responseCallback;
        /**
         * reuseCallsPerDeviceFrom replaces this counter with another AsyncCall's instance, so
         * several calls can share one count. The field is volatile so the replaced reference is
         * seen by other threads.
         */
        private volatile AtomicInteger callsPerDevice = new AtomicInteger(0);

        AsyncCall(IotCallBack responseCallback) {
            super("IotClient %s", redactedName());
            this.responseCallback = responseCallback;
        }

        Request request() {
            return originalRequest;
        }

        IotRealCall get() {
            return IotRealCall.this;
        }

        /**
         * If the executor rejects the runnable, the rejection becomes an InterruptedIOException.
         * The transmitter then releases its connections, the callback gets onFailure, and the
         * dispatcher is told the call finished, since execute will never run.
         */
        void executeOn(ExecutorService executorService) {
            boolean success = false;
            try {
                executorService.execute(this);
                success = true;
            } catch (RejectedExecutionException e) {
                InterruptedIOException ioException = new InterruptedIOException("executor rejected");
                ioException.initCause(e);
                transmitter.noMoreExchanges(ioException);
                responseCallback.onFailure(IotRealCall.this, ioException);
            } finally {
                if (!success) {
                    client.dispatcher().finished(this); // This call is no longer running!
                }
            }
        }

        @Override
        protected void execute() {
            // Set just before onResponse, so an IOException thrown by the callback itself is
            // logged and not reported as a second failure.
            boolean signalledCallback = false;
            transmitter.timeoutEnter();
            try {
                Response response = getResponseWithInterceptorChain();
                signalledCallback = true;
                responseCallback.onResponse(IotRealCall.this, response);
            } catch (IOException e) {
                if (signalledCallback) {
                    // Do not signal the callback twice!
                    IotPlatform.get().log(1, "Callback failure for " + toLoggableString(), e);
                } else {
                    responseCallback.onFailure(IotRealCall.this, e);
                }
            } catch (Throwable t) {
                // Any non-IO throwable cancels the call. If no callback has been signalled yet,
                // the throwable is reported as a suppressed cause of an IOException. It is then
                // rethrown to the executing thread.
                cancel();
                if (!signalledCallback) {
                    IOException canceledException = new IOException("canceled due to " + t);
                    canceledException.addSuppressed(t);
                    responseCallback.onFailure(IotRealCall.this, canceledException);
                }
                throw t;
            } finally {
                client.dispatcher().finished(this);
            }
        }

        public String deviceKey() {
            return originalRequest.device().getKey();
        }

        public AtomicInteger callsPerDevice() {
            return callsPerDevice;
        }

        void reuseCallsPerDeviceFrom(AsyncCall other) {
            this.callsPerDevice = other.callsPerDevice;
        }
    }

    /**
     * Interceptor order is: start, retry-connect, the client's own interceptors, one per protocol
     * parameter, then the end interceptor.
     */
    private Response getResponseWithInterceptorChain() throws IOException {
        List<ProtocolInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new StartInterceptor());
        interceptors.add(new RetryConnectInterceptor());
        interceptors.addAll(client.interceptors());
        List<ProtocolParam> params = new ArrayList<>();
        params.addAll(originalRequest.getProtocolParams());
        // Sorts a copy, so the request's own list is left untouched. For example, priorities 3, 1,
        // 2 yield interceptors in the order 1, 2, 3.
        Collections.sort(params, (o1, o2) -> o1.getPriority() - o2.getPriority());
        for (ProtocolParam protocolParam : params) {
            ProtocolInterceptor protocolInterceptor = client.interceptorFactory().newInterceptor(
                    protocolParam, client, originalRequest);
            // The factory may return null for a parameter, and then no interceptor is added for
            // it.
            if (protocolInterceptor != null) {
                interceptors.add(protocolInterceptor);
            }
        }
        interceptors.add(new EndInterceptor());
        ProtocolInterceptor.Chain chain = new RealProtocolChain(interceptors, transmitter, null, 0, originalRequest, this,
                client.connectTimeoutMillis(), client.readTimeoutMillis(), client.writeTimeoutMillis());

        boolean calledNoMoreExchanges = false;
        try {
            Response response = chain.proceed(originalRequest);
            // A response that arrives after cancellation is closed and replaced by an IOException.
            if (transmitter.isCanceled()) {
                IotUtil.closeQuietly(response);
                throw new IOException("Canceled");
            }
            return response;
        } catch (IOException e) {
            // The flag keeps the finally block from releasing a second time. noMoreExchanges may
            // return the exception wrapped as a timeout, and that is what gets thrown.
            calledNoMoreExchanges = true;
            throw transmitter.noMoreExchanges(e);
        } finally {
            if (!calledNoMoreExchanges) {
                transmitter.noMoreExchanges(null);
            }
        }
    }

    public IotTransmitter getTransmitter() {
        return transmitter;
    }
}
