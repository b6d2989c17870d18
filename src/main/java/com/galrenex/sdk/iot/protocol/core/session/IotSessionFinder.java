package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.sdk.iot.protocol.core.IotProtocolClient;
import com.galrenex.sdk.iot.protocol.core.IotTransmitter;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.profile.EventListener;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;
import com.galrenex.sdk.iot.protocol.inter.session.bean.ProtocolParam;

import java.io.IOException;
import java.util.List;

/**
 * Finds a session for one call and protocol: the transmitter's current session first, then the
 * pool, and otherwise a newly connected session.
 */
public class IotSessionFinder {
    private final IotTransmitter transmitter;
    private final RealSessionPool connectionPool;
    private final IotCall call;
    private final EventListener eventListener;
    private final Protocol protocol;
    private ISession connectingSession;
    private ProtocolParam protocolParams;

    public IotSessionFinder(IotTransmitter transmitter,Protocol protocol, IotCall call){
        this.transmitter=transmitter;
        this.connectionPool=SessionPoolManager.pool(protocol);
        this.call = call;
        this.protocol=protocol;
        // With several params for the same protocol, the last one wins. If none match,
        // protocolParams stays null and findSession treats fast fail as off.
        List<ProtocolParam> params = call.request().getProtocolParams();
        for(ProtocolParam param:params){
            // This compares string references. It matches only when both toString calls return the
            // same instance, as enum names do by default.
            if(param.getProtocol().toString()==protocol.toString()){
                protocolParams=param;
            }
        }
        this.eventListener=transmitter.eventListener;

    }

    public ISession find(IotProtocolClient client, ProtocolInterceptor.Chain chain, boolean b) {
        int connectTimeoutMillis = chain.connectTimeoutMillis();
        int readTimeoutMillis = chain.readTimeoutMillis();
        int writeTimeoutMillis = chain.writeTimeoutMillis();
        int pingIntervalMillis = client.pingIntervalMillis();
        boolean connectionRetryEnabled = client.retryOnConnectionFailure();

        try {
            ISession resultConnection = findHealthySession(connectTimeoutMillis, readTimeoutMillis,
                    writeTimeoutMillis, pingIntervalMillis, connectionRetryEnabled, b);
            return resultConnection;
        } catch (Exception e) {
            trackFailure();
            // Every failure, IOException included, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }



    private ISession findHealthySession(int connectTimeout, int readTimeout,int writeTimeout,
                                            int pingIntervalMillis, boolean connectionRetryEnabled, boolean doExtensiveHealthChecks)
            throws IOException {
        while (true) {
            ISession candidate = findSession(connectTimeout, readTimeout, writeTimeout,
                    pingIntervalMillis, connectionRetryEnabled);

            // If this is a brand new connection, we can skip the extensive health checks.
            synchronized (connectionPool) {
                // A session with no successful exchanges counts as new and skips the health check.
                if (candidate.successCount() == 0) {
                    return candidate;
                }
            }

            // Do a (potentially slow) check to confirm that the pooled connection is still good. If it
            // isn't, take it out of the pool and start again.
            if (!candidate.isHealthy(doExtensiveHealthChecks)) {
                // An unhealthy session is marked so it is never reused, then the search starts
                // again. If the same session keeps coming back, this loop does not end.
                candidate.setNoNewExchanges(true);
                continue;
            }

            return candidate;
        }
    }

    /**
     * Returns an eligible pooled session for the device, or null if there is none.
     */
    public ISession acquirePooledConnection(Device device) {
        return connectionPool.acquirePooledConnection(device);
    }

    /**
     * Returns a connection to host a new stream. This prefers the existing connection if it exists,
     * then the pool, finally building a new connection.
     */
    private ISession findSession(int connectTimeout, int readTimeout, int writeTimeout,
                                     int pingIntervalMillis, boolean connectionRetryEnabled) throws IOException {
        boolean foundPooledConnection = false;
        ISession result = null;
        ISession releasedConnection;
        ISession toClose;
        synchronized (connectionPool) {
            // Cancellation is checked under the pool lock, both before reuse and before creating a
            // session.
            if (transmitter.isCanceled()) throw new IOException("Canceled");

            ISession transmitterConnection = transmitter.getSession(call.request().device(),protocol);

            // Attempt to reuse the connection from the transmitter.
            ISession allocatedConnection = transmitter.getSession(call.request().device(),protocol);
            // A session marked noNewExchanges is detached from the transmitter and closed outside
            // the lock.
            if (allocatedConnection != null && transmitter.getSession(call.request().device(),protocol).getNoNewExchanges()) {
                //释放
                toClose = transmitter.releaseConnectionNoEvents(transmitter.getSession(call.request().device(),protocol));
            } else {
                toClose = null;
            }

            if (transmitter.getSession(call.request().device(),protocol) != null) {
                // We had an already-allocated connection and it's good.
                result = transmitter.getSession(call.request().device(),protocol);
                releasedConnection = null;
            }else {
                releasedConnection = transmitterConnection;
            }

            // transmitterAcquirePooledConnection attaches the pooled session to the transmitter,
            // so it is read back from there.
            if (result == null&&connectionPool.transmitterAcquirePooledConnection(transmitter,call.request().device())) {
                foundPooledConnection = true;
                result = transmitter.getSession(call.request().device(),protocol);
            }
        }
        // If the connection is set to close, release it.
        if(null!=toClose){
            toClose.closeQuietly();
        }
        if(null!=releasedConnection){
            eventListener.connectionReleased(call, releasedConnection);
        }
        if(foundPooledConnection){
            eventListener.connectionAcquired(call, result);
        }
        if(null!=result){
            return result;
        }
        synchronized (connectionPool) {
            if (transmitter.isCanceled()) throw new IOException("Canceled");
            // connectingSession is published under the lock so connectingConnection can see the
            // session being connected.
            result = transmitter.client().sessionFactory().newSession(protocol,call.request().device());
            connectingSession=result;
        }
        result.init(call.request().device(),connectionPool);
        //如果开起了快速失败，此时正在连接中，抛出异常
        if(protocolParams!=null&&protocolParams.isFastFail()&&connectingSession.getStatus()== ISession.Status.CONNECTING){
            throw new RuntimeException(call.request().device()+" connecting.... ");
        }
        result.establishConnect(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled,call,eventListener);


        // Another finder may have pooled a session during the unlocked connect. If so, that one is
        // used and this new one is closed.
        synchronized (connectionPool) {
            connectingSession=null;
            toClose=null;
            // May have created a connection in the mean time.
            if (connectionPool.transmitterAcquirePooledConnection(transmitter,call.request().device())) {
                // We lost the race! Close the connection we created and return the pooled connection.
                ISession otherConnection= transmitter.getSession(call.request().device(),protocol);
                if(null!=otherConnection&& otherConnection!=result){
                    result.setNoNewExchanges(true);
                    toClose=result;
                    result=transmitter.getSession(call.request().device(),protocol);
                }
            }else{
                // Only a session that won the race is pooled and attached to the transmitter.
                connectionPool.put(result);
                transmitter.acquireConnectionNoEvents(result);
            }
        }
        if(null!=toClose){
            toClose.closeQuietly();
        }
        eventListener.connectionAcquired(call, result);
        return result;
    }

    private void trackFailure()  {
    }

    public ISession connectingConnection(){
        return connectingSession;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
