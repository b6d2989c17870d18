/*
 * A Bluetooth LE channel on AbstractChannel whose no-argument constructor passes seven connection
 * slots to the base class, while the other constructor passes the caller's count; isAvailable
 * returns false.
 */
package com.galrenex.sdk.iot.protocol.platform.ble;

import com.galrenex.sdk.iot.protocol.core.channel.abscract.AbstractChannel;

public class AndroidBLEChannel  extends AbstractChannel {

    private static final int MAX_CONNECTION_SLOT = 7;

    public AndroidBLEChannel() {
        super(MAX_CONNECTION_SLOT);
    }

    public AndroidBLEChannel(int slot) {
        super(slot);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getDes() {
        return "AndBLE";
    }


    @Override
    protected void observeChannelStatus() {

    }

    @Override
    protected void unObserveChannelStatus() {

    }

    public void checkChannelStatus() {
    }
}
