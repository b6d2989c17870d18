/*
 * Holds one call's connection state across several protocols. Per protocol it keeps a session
 * finder and at most one open exchange, plus the list of sessions it has acquired.
 * prepareToConnect must run first to build the finders. newExchange then finds a session and
 * records the exchange, exchangeMessageDone clears the exchanges once request and response are
 * both done, and noMoreExchanges ends the call and releases sessions. newExchange,
 * maybeReleaseConnection and cancel use each protocol's SessionPoolManager pool as their lock.
 * Sessions point back to transmitters through weak references, and when the last one is removed,
 * the pool decides whether the idle session should be closed.
 */
package com.galrenex.sdk.iot.protocol.core;

import com.galrenex.sdk.iot.protocol.core.session.IotSessionFinder;
import com.galrenex.sdk.iot.protocol.core.session.SessionPoolManager;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.interceptor.ProtocolInterceptor;
import com.galrenex.sdk.iot.protocol.inter.profile.EventListener;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;
import com.galrenex.sdk.iot.protocol.inter.session.bean.ProtocolParam;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.AsyncTimeout;
import okio.Timeout;

public class IotTransmitter {
    /**
     * Cancels the call once the call timeout elapses.
     */
    private final AsyncTimeout timeout = new AsyncTimeout() {
        @Override
        protected void timedOut() {
            IotTransmitter.this.cancel();
        }
    };
    private IotProtocolClient client;
    private IotCall call;
    /**
     * Created per call by the client's factory. This class reports callStart, connectionReleased,
     * callFailed and callEnd to it.
     */
    public EventListener eventListener;
    /**
     * Current exchanges on each protocol
     */
    private HashMap<Protocol, IotExchange> exchangeMaps;
    /**
     * Current connections
     */
    private List<ISession> connections;
    /**
     * Session finder of each protocol
     */
    private HashMap<Protocol, IotSessionFinder> finderMaps;
    /**
     * The request prepared for connecting.
     */
    private Request request;
    /**
     * Once set, timeoutExit no longer turns failures into timeout errors.
     */
    private boolean timeoutEarlyExit;
    /**
     * Set by noMoreExchanges. Afterwards newExchange throws, and maybeReleaseConnection releases
     * connections and fires callEnd or callFailed.
     */
    private boolean noMoreExchanges;
    /**
     * Completion flags for the current exchange. newExchange resets them, and exchangeMessageDone
     * needs both set before it clears the exchanges.
     */
    private boolean exchangeRequestDone;
    private boolean exchangeResponseDone;
    private boolean canceled;
    private Object callStackTrace;

    public IotTransmitter(IotProtocolClient client, IotCall call) {
        this.client = client;
        this.call = call;
        this.eventListener = client.eventListenerFactory().create(call);
        this.timeout.timeout(client.callTimeoutMillis(), TimeUnit.MILLISECONDS);
        this.connections = new ArrayList<>();
        // finderMaps stays null until prepareToConnect; cancel relies on that to return early.
        this.exchangeMaps = new HashMap<>();
    }

    public Timeout timeout() {
        return timeout;
    }

    /**
     * Stops the call timeout early. May only be called once.
     */
    public void timeoutEarlyExit() {
        if (timeoutEarlyExit) {
            throw new IllegalStateException();
        }
        timeoutEarlyExit = true;
        timeout.exit();
    }

    /**
     * Returns the cause unchanged unless the okio timeout fired. AsyncTimeout.exit returns true
     * only when the deadline passed before exit; in that case the failure becomes an
     * InterruptedIOException with the original cause attached, if there was one.
     */
    private IOException timeoutExit(IOException cause) {
        if (timeoutEarlyExit) {
            return cause;
        }
        if (!timeout.exit()) {
            return cause;
        }

        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    public void callStart() {
        eventListener.callStart(call);
    }

    /**
     * Prepare to create a stream to carry {@code request}. This prefers to use the existing
     * connection if it exists.
     */
    public void prepareToConnect(Request request) {
        if (this.request != null) {
            // Devices are compared by identity. The same Device instance keeps the existing
            // finders. A different one requires that no exchange is open, and the current
            // connections are force-released before new finders are built.
            if (this.request.device() == request.device()) {
                return; // Already ready.
            }
            if (exchangeMaps.size() > 0) {
                throw new IllegalStateException();// Can't be carrying an exchange!
            }

            if (finderMaps != null) {
                maybeReleaseConnection(null, true);
                finderMaps = null;
            }
        }

        this.request = request;
        finderMaps = new HashMap<>();
        // One finder per distinct protocol; later parameters for an already-seen protocol are
        // skipped.
        for (ProtocolParam param : request.getProtocolParams()) {
            if (finderMaps.containsKey(param.getProtocol()))
                continue;
            IotSessionFinder finder = new IotSessionFinder(this, param.getProtocol(), call);
            finderMaps.put(param.getProtocol(), finder);
        }
    }

    public IotExchange newExchange(
            ProtocolInterceptor.Chain chain, Protocol protocol, boolean doExtensiveHealthChecks) {
        // The checks and the later insert each run under the protocol's pool lock, and finder.find
        // runs between them without it. Only one open exchange per protocol is allowed.
        synchronized (SessionPoolManager.pool(protocol)){
            if (noMoreExchanges) {
                throw new IllegalStateException("released");
            }
            if (exchangeMaps.get(protocol) != null) {
                throw new IllegalStateException("cannot make a new request because the previous response is still open: "
                        + "please call response.close()");
            }
        }

        // A finder exists only for protocols named in the request given to prepareToConnect.
        IotSessionFinder finder = finderMaps.get(protocol);
        ISession result = finder.find(client, chain, doExtensiveHealthChecks);
        IotExchange exchange = new IotExchange(result);
        synchronized (SessionPoolManager.pool(protocol)){
            exchangeMaps.put(protocol, exchange);
            exchangeRequestDone = false;
            exchangeResponseDone = false;
            return exchange;
        }
    }

    /**
     * Adds the connection to this transmitter and registers this transmitter with the connection.
     */
    public void acquireConnectionNoEvents(ISession connection) {
        connections.add(connection);
        // The connection holds only a weak reference to this transmitter.
        // releaseConnectionNoEvents later finds the entry by comparing referents.
        connection.transmitters().add(new IotTransmitterReference(this, callStackTrace));
    }

    /**
     * Remove the transmitter from the connection's list of transmitters. Returns the connection that
     * the caller should close, or null.
     */
    public ISession releaseConnectionNoEvents(ISession connection) {
        // Linear search by referent identity. If no entry is found, the connection was not
        // acquired by this transmitter, and the method throws.
        int index = -1;
        for (int i = 0, size = connection.transmitters().size(); i < size; i++) {
            Reference<?> reference = (Reference<?>) connection.transmitters().get(i);
            if (reference.get() == this) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            throw new IllegalStateException();
        }

        connection.transmitters().remove(index);
        connections.remove(connection);

        // When no transmitter is left, the idle time is stamped and the pool decides. If
        // connectionBecameIdle returns true, the caller gets the connection back to close;
        // otherwise null is returned.
        if (connection.transmitters().isEmpty()) {
            connection.setIdleAtNanos(System.nanoTime());
            if (SessionPoolManager.pool(connection.getProtocol()).connectionBecameIdle(connection)) return connection;
        }

        return null;
    }

    /**
     * Revoke this call's current request, usually because a connection failure occurred.
     */
    public void exchangeDoneDueToException() {
        // Drops every protocol's exchange at once without releasing connections. It is illegal
        // after noMoreExchanges.
        if (noMoreExchanges) {
            throw new IllegalStateException();
        }
        exchangeMaps.clear();
    }


    /**
     * Records that the request and/or response is done. Once both are done, the exchanges are
     * cleared and the connections may be released.
     */
    public IOException exchangeMessageDone(IotExchange expected, boolean requestDone, boolean responseDone, IOException e) {
        // Release happens only on the signal that completes the second half. For example,
        // requestDone alone sets exchangeDone but leaves the response pending, so nothing happens.
        // A later responseDone sets the second flag, so the exchanges are cleared and
        // maybeReleaseConnection runs. A repeated signal finds its flag already set and leaves
        // exchangeDone false. With no exchanges, the exception is returned as passed in.
        boolean exchangeDone = false;
        if (!exchangeMaps.isEmpty()) {
            if (requestDone) {
                boolean lastDone = !exchangeRequestDone;
                exchangeRequestDone = true;
                exchangeDone = lastDone;
            }
            if (responseDone) {
                if (!exchangeResponseDone) {
                    exchangeDone = true;
                }
                exchangeResponseDone = true;
            }

            if (exchangeRequestDone && exchangeResponseDone && exchangeDone) {
                // 已进入close
                exchangeMaps.clear();
                return maybeReleaseConnection(e, false);
            }
        }
        return e;
    }

    public IOException noMoreExchanges(IOException e) {
        // Ends the call and releases held connections. The returned exception may be the timeout
        // wrapper built in timeoutExit.
        noMoreExchanges = true;
        return maybeReleaseConnection(e, false);
    }

    private IOException maybeReleaseConnection(IOException e, boolean force) {
        // Iterates over a copy because releaseConnectionNoEvents removes entries from connections.
        List<ISession> tempConnections = new ArrayList<>();
        tempConnections.addAll(connections);
        ISession toClose = null;
        ISession releasedConnection = null;
        boolean isCallbackClear = false;
        for (ISession session : tempConnections) {
            synchronized (SessionPoolManager.pool(session.getProtocol()))  {
                // A forced release, as used by prepareToConnect when the device changes, throws if
                // that connection's protocol still has an open exchange.
                if (force && exchangeMaps.get(session.getProtocol()) != null) {
                    throw new IllegalStateException("cannot release connection while it is in use");
                }
                // Without force, connections are released only after noMoreExchanges; before that
                // they stay attached to the call.
                if (session != null && (force || noMoreExchanges)) {
                    toClose = releaseConnectionNoEvents(session);
                } else {
                    toClose = null;
                }
                releasedConnection = session;
                if (session != null) {
                    releasedConnection = null;
                }
                isCallbackClear = noMoreExchanges;
            }

            // The session is closed after the pool lock is released.
            if (toClose != null) {
                toClose.closeQuietly();
            }

            if (releasedConnection != null) {
                eventListener.connectionReleased(this.call, releasedConnection);
            }
        }

        // End events fire only once noMoreExchanges is set. Whether callFailed or callEnd fires
        // depends on the exception as passed in, before any timeout wrapping.
        if (isCallbackClear) {
            boolean callFailed = e != null;
            e = timeoutExit(e);
            if (callFailed) {
                eventListener.callFailed(call, e);
            } else {
                eventListener.callEnd(call);
            }
        }
        return e;
    }

    public boolean hasExchange() {
        return exchangeMaps.size() > 0;
    }

    /**
     * Cancels the call: for each protocol, cancels the current exchange, or otherwise the
     * connection that is being established or carries the exchange.
     */
    public void cancel() {
        // Before prepareToConnect has run finderMaps is null, so only the flag is set.
        canceled = true;
        if (finderMaps == null) {
            return;
        }
        for (IotSessionFinder finder :
                finderMaps.values()) {
            IotExchange exchange;
            ISession connectionToCancel;
            synchronized(SessionPoolManager.pool(finder.getProtocol())) {
                canceled = true;
                exchange = exchangeMaps.get(finder.getProtocol());
                if (finder != null && finder.connectingConnection() != null) {
                    connectionToCancel = finder.connectingConnection();
                } else if (exchange != null) {
                    connectionToCancel = exchange.getSession();
                } else {
                    connectionToCancel = null;
                }
            }
            // An open exchange is cancelled through the exchange. Otherwise a session the finder
            // is still connecting is cancelled directly. With neither, nothing is done for that
            // protocol.
            if (exchange != null) {
                exchange.cancel();
            } else if (connectionToCancel != null) {
                connectionToCancel.cancel();
            }
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public ISession getSession(Device device, Protocol protocol) {
        // Matches protocol and device by identity and returns the first matching held connection,
        // or null.
        for (ISession connection : connections) {
            if (connection.getProtocol() == protocol && connection.getDevice() == device) {
                return connection;
            }
        }
        return null;
    }

    public ISession acquirePooledConnection(Protocol protocol, Device device) {
        // Requires prepareToConnect to have created a finder for this protocol.
        return finderMaps.get(protocol).acquirePooledConnection(device);
    }

    public void timeoutEnter() {
    }

    public IotProtocolClient client() {
        return client;
    }

    /**
     * Weak reference from a connection to a transmitter using it.
     */
    public static final class IotTransmitterReference extends WeakReference<IotTransmitter> {
        /**
         * Stack trace of the call, if one was captured.
         */
        final Object callStackTrace;

        IotTransmitterReference(IotTransmitter referent, Object callStackTrace) {
            super(referent);
            this.callStackTrace = callStackTrace;
        }
    }

}
