/*
 * Holds one channel's heartbeat state: its SocketChannel, the last pong time and a packet id, with
 * isConnect judging liveness from how long ago the last pong was recorded.
 */
package com.galrenex.sdk.socket.channel.kit.model;

import com.galrenex.basic.queclog.QLog;

import java.io.Serializable;
import java.nio.channels.SocketChannel;

public class HeartBeatModel implements Serializable {


    private static final String TAG = "HeartBeatModel";
    private SocketChannel socketChannel;
    private String channelId;
    private long pongTime;

    private short packetId;

    private static final int TIME_OUT_PERIOD = 1000 * 30;

    public HeartBeatModel(String channelId){
        this.channelId = channelId;
    }


    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public void setSocketChannel(SocketChannel socketChannel) {
        this.socketChannel = socketChannel;
    }

    public long getPongTime() {
        return pongTime;
    }

    public void setPongTime(long pongTime) {
        this.pongTime = pongTime;
    }

    /**
     * Returns false only when more than 30000 ms have passed since pongTime, and logs either
     * outcome. A pongTime of 0 is first set to now, so a model that never had setPongTime called
     * reports connected and starts its window then. Example: pongTime 10000 and now 40000 give
     * 30000, still connected; now 40001 gives 30001, timed out.
     */
    public boolean isConnect(){
        long timeMillis = System.currentTimeMillis();
        if(pongTime == 0){
            pongTime = timeMillis;
        }

        long beatTimeInterval = timeMillis - pongTime;
        if(beatTimeInterval > TIME_OUT_PERIOD){
            QLog.i(TAG,"["+channelId+"]"+"心跳超时，30s 内没有收到心跳");
            return false;
        }

        QLog.i(TAG,"["+channelId+"]"+"心跳正常，30s 内有心跳");
        return  true;
    }

    public String getChannelId(){
         return channelId;
    }

    public short getPacketId() {
        return packetId;
    }

    public void setPacketId(short packetId) {
        this.packetId = packetId;
    }
}
