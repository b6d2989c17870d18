/*
 * Keeps an LRU-bounded map of slots keyed by resource key, plus a list of availability listeners.
 * acquireSlot reuses or creates a slot under the cache lock. releaseSlot and evictions both go
 * through entryRemoved, which releases the slot's resource. Subclasses start and stop monitoring
 * through observeChannelStatus and unObserveChannelStatus, which active and deActive invoke. They
 * report results through statusChanged, which notifies listeners only when the stored flag flips.
 */
package com.galrenex.sdk.iot.protocol.core.channel.abscract;

import android.util.LruCache;

import com.galrenex.sdk.iot.protocol.core.channel.Channel;
import com.galrenex.sdk.iot.protocol.core.channel.Resource;
import com.galrenex.sdk.iot.protocol.core.channel.Slot;
import com.galrenex.sdk.iot.protocol.inter.channel.callback.ChannelAvailableCallBack;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public abstract class AbstractChannel implements Channel {
    private ConcurrentLinkedDeque<ChannelAvailableCallBack> callBacks;
    private LruCache<String,Slot> slots;
    private int maxSlots;
    private volatile boolean isChannelAvailable = false;

    public AbstractChannel(int maxSlots) {
        if(maxSlots<0 ){
            this.maxSlots=1;
        }else {
            this.maxSlots=maxSlots;
        }
        callBacks = new ConcurrentLinkedDeque<>();
        slots = new LruCache<String, Slot>(this.maxSlots) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Slot oldValue, Slot newValue) {
                // An explicit remove, a put over an existing key or an LRU eviction releases the
                // old slot, with reason 2.
                if(null!=oldValue){
                    oldValue.release(2);
                }
            }

            @Override
            protected int sizeOf(String key, Slot value) {
                // Each slot weighs one unit, so maxSlots counts slots: with maxSlots 3, acquiring
                // a fourth distinct key evicts the least recently used slot.
                return 1;
            }
        };
    }

    @Override
    public void setStatusCallBack(ChannelAvailableCallBack channelAvailableCallBack) {
        callBacks.add(channelAvailableCallBack);
    }

    @Override
    public void removeStatusCallBack(ChannelAvailableCallBack channelAvailableCallBack) {
        callBacks.remove(channelAvailableCallBack);
    }

    @Override
    public abstract boolean isAvailable();

    @Override
    public Slot acquireSlot(Resource res) {
        synchronized (slots){
            Slot slot = slots.get(res.key());
            if(slot==null){
                slot=createSlot(res);
                slots.put(res.key(),slot);
            }
            // The resource is inserted even into an existing slot, so the newest resource for a
            // key replaces the one the slot held.
            slot.insertRes(res);
            return slot;
        }
    }

    @Override
    public void releaseSlot(Slot slot) {
        synchronized (slots){
            // Removing by key fires entryRemoved, releasing the slot's resource with reason 2; an
            // absent key triggers nothing.
            slots.remove(slot.resource().key());
        }
    }


    @Override
    public void activeSlot(Slot slot) {
        synchronized (slots){
            // The result is discarded; the get only marks the key as most recently used, so
            // eviction picks other slots first.
            slots.get(slot.resource().key());
        }
    }

    @Override
    public void active(){
        observeChannelStatus();
    }

    @Override
    public void deActive(){
        unObserveChannelStatus();
    }


    protected void statusChanged(boolean changeStatus){
        boolean hasChanged=setStatus(changeStatus);
        if(hasChanged){
            Iterator<ChannelAvailableCallBack> iterator = callBacks.iterator();
            while (iterator.hasNext()){
                try {
                    // Listeners get the flag as read at this moment; an exception from one is
                    // swallowed so the rest still run.
                    iterator.next().availableChanged(this,isChannelAvailable);
                }catch (Exception ignored){}
            }
        }
    }


    protected Slot createSlot(Resource rs) {
        return new BaseSlot(this);
    }

    protected boolean setStatus(boolean newStatus){
        synchronized (this){
            if(newStatus==isChannelAvailable){
                return false;
            }
             isChannelAvailable=newStatus ;
             return true;
        }
    }

    /**
     * 启动状态监控
     */
    protected abstract void observeChannelStatus();

    /**
     * 关闭状态监控
     */
    protected abstract void unObserveChannelStatus();

}
