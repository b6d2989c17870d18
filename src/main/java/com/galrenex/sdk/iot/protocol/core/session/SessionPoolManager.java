/*
 * Keeps one RealSessionPool per protocol in a process-wide singleton, keyed by the protocol's
 * toString. pool looks up that key and, on a miss, creates and stores a pool with fixed arguments,
 * so later calls for an equal key return the same pool.
 */
package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class SessionPoolManager {

    private static final SessionPoolManager sInstance = new SessionPoolManager();
    private ConcurrentHashMap<String, RealSessionPool> pools = new ConcurrentHashMap<>();

    private SessionPoolManager() {
    }

    public SessionPoolManager(ISession.Factory sessionFactory) {
        // Because pool is static, these pools go into the shared instance's map, not into this
        // object's.
        this();
        for (Protocol protocol : sessionFactory.supportProtocols()) {
            pool(protocol);
        }
    }

    public static SessionPoolManager getInstance(){
        return sInstance;
    }

    public static RealSessionPool pool(Protocol protocol) {
        RealSessionPool realSessionPool = getInstance().pools.get(protocol.toString());
        if (realSessionPool == null) {
            realSessionPool = new RealSessionPool(10, 60L, TimeUnit.MINUTES);
            getInstance().pools.put(protocol.toString(), realSessionPool);
        }
        return realSessionPool;
    }
}
