/*
 * Notified with the old and new status when a session's status changes.
 */
package com.galrenex.sdk.iot.protocol.inter.session.callback;

import com.galrenex.sdk.iot.protocol.inter.session.ISession;

public interface StatusCallback {

    void onStatusChanged(ISession.Status oldStatus,ISession.Status newStatus);

}
