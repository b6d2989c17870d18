/*
 * Holds the resource most recently inserted for its channel and forwards release to it. insertRes
 * attaches the resource to this slot before storing it.
 */
package com.galrenex.sdk.iot.protocol.core.channel.abscract;

import com.galrenex.sdk.iot.protocol.core.channel.Channel;
import com.galrenex.sdk.iot.protocol.core.channel.Resource;
import com.galrenex.sdk.iot.protocol.core.channel.Slot;

public class BaseSlot implements Slot {
    private Channel channel;
    private Resource resource;

    public BaseSlot(Channel channel){
        this.channel=channel;
    }

    @Override
    public void insertRes(Resource resource) {
        resource.attachToSlot(this);
        this.resource=resource;
    }

    @Override
    public void release(int reason) {
        resource().release(reason);
    }

    @Override
    public Resource resource() {
        return resource;
    }
}
