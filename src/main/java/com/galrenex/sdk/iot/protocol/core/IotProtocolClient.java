/*
 * Holds the configuration for protocol calls: a dispatcher, interceptors, interceptor, session and
 * message-convertor factories, a session pool manager, a retry flag and timeouts in milliseconds.
 * Builder supplies defaults and lets callers replace some of them. build copies its fields into a
 * new client. newCall turns a Request into an IotCall bound to this client, and the accessors
 * expose the settings to call code.
 */
package com.galrenex.sdk.iot.protocol.core;

import com.galrenex.sdk.iot.protocol.core.chain.DefaultInterceptorFactory;
import com.galrenex.sdk.iot.protocol.core.session.DefaultMsgConvertorFactory;
import com.galrenex.sdk.iot.protocol.core.session.DefaultSessionFactory;
import com.galrenex.sdk.iot.protocol.core.session.RealSessionPool;
import com.galrenex.sdk.iot.protocol.core.session.SessionPoolManager;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.profile.EventListener;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class IotProtocolClient {
    Dispatcher dispatcher;
    /**
     * This is the same list object the Builder filled, not a copy, so interceptors added to the
     * builder after build also show up here.
     */
    List<ProtocolInterceptor> interceptors;
    final boolean retryOnConnectionFailure;
    final int connectTimeout;
    final int readTimeout;
    final int writeTimeout;
    final int pingInterval;
    /**
     * Not taken from the Builder: every client starts with a factory wrapping EventListener.NONE.
     */
    EventListener.Factory eventListenerFactory = EventListener.factory(EventListener.NONE);
    ProtocolInterceptor.InterceptorFactory interceptorFactory;
    ISession.Factory sessionFactory;
    ISession.MessageConvertorFactory messageConvertorFactory;
    SessionPoolManager poolManager;
    final int callTimeout;


    /**
     * Copies field by field with no checks; the Builder setters are where null and duration checks
     * happen.
     */
    private IotProtocolClient(Builder builder) {
        this.dispatcher = builder.dispatcher;
        this.interceptors = builder.interceptors;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.callTimeout = builder.callTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.pingInterval = builder.pingInterval;
        this.interceptorFactory = builder.interceptorFactory;
        this.sessionFactory = builder.sessionFactory;
        this.messageConvertorFactory = builder.messageConvertorFactory;
        this.poolManager = builder.poolManager;
    }

    public IotCall newCall(Request request) {
        return IotRealCall.newRealCall(this, request);
    }

    public List<ProtocolInterceptor> interceptors() {
        return interceptors;
    }

    public ProtocolInterceptor.InterceptorFactory interceptorFactory() {
        return interceptorFactory;
    }

    public ISession.Factory sessionFactory() {
        return sessionFactory;
    }

    public Dispatcher dispatcher() {
        return dispatcher;
    }

    public int connectTimeoutMillis() {
        return connectTimeout;
    }


    public int writeTimeoutMillis() {
        return writeTimeout;
    }

    public int readTimeoutMillis() {
        return readTimeout;
    }


    public EventListener.Factory eventListenerFactory() {
        return eventListenerFactory;
    }

    /**
     * Widens the stored int milliseconds to long; the default is 10000.
     */
    public long callTimeoutMillis() {
        return callTimeout;
    }

    public int pingIntervalMillis() {
        return pingInterval;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public ISession.MessageConvertorFactory messageConvertorFactory() {
        return messageConvertorFactory;
    }

    public RealSessionPool connectionPool(IotCall call) {
        return null;
    }

    public static final class Builder {
        Dispatcher dispatcher;
        final List<ProtocolInterceptor> interceptors = new ArrayList<>();
        ProtocolInterceptor.InterceptorFactory interceptorFactory;
        ISession.Factory sessionFactory;
        SessionPoolManager poolManager;
        ISession.MessageConvertorFactory messageConvertorFactory;
        boolean retryOnConnectionFailure;
        int callTimeout;
        int connectTimeout;
        int readTimeout;
        int writeTimeout;
        int pingInterval;

        /**
         * Defaults are 10000 ms for the call and connect timeouts, 5000 ms for read, write and
         * ping, and retry on connection failure enabled; each Builder also gets its own dispatcher
         * and factories.
         */
        public Builder() {
            dispatcher = new Dispatcher();
            interceptorFactory = new DefaultInterceptorFactory();
            sessionFactory = new DefaultSessionFactory();
            // The pool manager is bound to the default session factory created just above; a later
            // sessionFactory(...) call replaces the client's factory but does not rebuild this
            // manager.
            poolManager = new SessionPoolManager(sessionFactory);
            messageConvertorFactory = new DefaultMsgConvertorFactory();
            retryOnConnectionFailure = true;
            callTimeout = 10 * 1000;
            connectTimeout = callTimeout;
            readTimeout = 5 * 1000;
            writeTimeout = readTimeout;
            pingInterval = readTimeout;
        }

        public Builder pingInterval(long interval, TimeUnit unit) {
            // okhttp's checkDuration converts to whole milliseconds as an int and rejects
            // negatives and values too large for an int, so (30, SECONDS) stores 30000.
            pingInterval = Util.checkDuration("interval", interval, unit);
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public Builder callTimeout(long timeout, TimeUnit unit) {
            // connectTimeout copied the 10000 default once in the constructor and does not follow
            // later callTimeout changes.
            callTimeout = Util.checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            connectTimeout = Util.checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeout = Util.checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            writeTimeout = Util.checkDuration("timeout", timeout, unit);
            return this;
        }


        /**
         * Sets the dispatcher used to set policy and execute asynchronous requests. Must not be null.
         */
        public Builder dispatcher(Dispatcher dispatcher) {
            if (dispatcher == null) throw new IllegalArgumentException("dispatcher == null");
            this.dispatcher = dispatcher;
            return this;
        }

        /**
         * Adds an interceptor to the list used by calls of this client. Must not be null.
         */
        public Builder addInterceptor(ProtocolInterceptor interceptor) {
            if (interceptor == null) throw new IllegalArgumentException("interceptor == null");
            // Interceptors keep the order they were added in, and the list is shared with any
            // client already built.
            interceptors.add(interceptor);
            return this;
        }

        /**
         * Null is rejected, so the client always holds a factory, since the constructor installs a
         * default.
         */
        public Builder interceptorFactory(ProtocolInterceptor.InterceptorFactory interceptorFactory) {
            if (interceptorFactory == null)
                throw new IllegalArgumentException("interceptorFactory == null");
            this.interceptorFactory = interceptorFactory;
            return this;
        }

        public Builder sessionFactory(ISession.Factory factory) {
            if (factory == null) throw new IllegalArgumentException("sessionFactory == null");
            this.sessionFactory = factory;
            return this;
        }

        /**
         * Each build makes a new client from the Builder's current fields, so several clients from
         * one Builder share its dispatcher and interceptor list.
         */
        public IotProtocolClient build() {
            return new IotProtocolClient(this);
        }


    }
}
