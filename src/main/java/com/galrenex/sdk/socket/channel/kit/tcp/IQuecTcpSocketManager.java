/*
 * Contract for a TCP client that keys each connection by an sn string: connect to an ip and port,
 * send command models, and report messages, connects and disconnects for that sn through one
 * callback listener.
 */
package com.galrenex.sdk.socket.channel.kit.tcp;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;

public interface IQuecTcpSocketManager {
    void connect(String sn, String ip, int port);
    void send(String sn, QuecTtlvCommandModel cmdModel);
    void removeCallbackListener();
    IQuecTcpSocketManager setCallbackListener(SocketCallBackListener listener);

    interface SocketCallBackListener{
        void onMessage(String sn, QuecTtlvCommandModel commandModel);

        void onDisConnect(String sn, String msg);

        void onConnect(String sn);


    }
}
