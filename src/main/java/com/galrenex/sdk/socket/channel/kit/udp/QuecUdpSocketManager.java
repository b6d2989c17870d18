/*
 * Discovers devices on the local network over UDP, using one DatagramSocket on port 6606 both to
 * send a periodic broadcast and to receive replies. A Timer reruns a BroadcastTask every 3 s, and
 * each run posts a send to the broadcast address of the local IP. A single receive thread skips
 * datagrams from the local IP and feeds the rest through a per-sender DecodeTools.
 * parseDataListener then passes broadcast responses to CmdUdpBroadcastRespParser, which calls the
 * current OnMessageListener. Both paths find the local IP from the context given by setContext or
 * the Context overload of startSendBroadcast.
 */
package com.galrenex.sdk.socket.channel.kit.udp;

import android.content.Context;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.utils.QuecHexStrBytesUtil;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.socket.channel.kit.cmdModelBuilder.CmdUdpBroadcastBuilder;
import com.galrenex.sdk.socket.channel.kit.cmdModelParser.CmdUdpBroadcastRespParser;
import com.galrenex.sdk.socket.channel.kit.constant.Cmd;
import com.galrenex.sdk.socket.channel.kit.constant.Port;
import com.galrenex.sdk.socket.channel.kit.util.BroadcastUtil;
import com.galrenex.sdk.socket.channel.kit.util.LocalIpUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * udp 服务端-广播发起与监听单元
 */
public class QuecUdpSocketManager implements IQuecUdpSocketManager{
    private static final int SEND_BROADCAST_PERIOD = 3 * 1000;
    private static final String TAG = "QuecUdpSocketManager";
    private Context context;
    private static QuecUdpSocketManager instance;
    private DatagramSocket socket = null;

    /**
     * receiveBroadcastSwitch asks the loop to continue, while receiveLoopRunning records whether a
     * loop thread exists; the latter changes only under this object's lock, so at most one loop
     * thread runs.
     */
    private boolean receiveBroadcastSwitch = false;

    private boolean receiveLoopRunning = false;

    private Timer broadcastTimer;

    private OnMessageListener onMessageListener = null;

    /**
     * Guards only the Context overload of startSendBroadcast against repeat starts;
     * stopSendBroadcast leaves it set, close clears it.
     */
    private boolean isBroadcastStart = false;

    /**
     * One decoder per sender IP, created on its first datagram and reused, so bytes from different
     * hosts never share a DecodeTools.
     */
    private ConcurrentHashMap<String,DecodeTools> ipDecodeTools = new ConcurrentHashMap<>();


    /**
     * If binding port 6606 fails the socket stays null; sends then skip the actual send and the
     * receive loop exits on its first pass.
     */
    public QuecUdpSocketManager(){
        //创建服务端udp socket实例对象
        try {
            socket = new DatagramSocket(Port.DEFAULT_UDP_PORT);
            socket.setReuseAddress(true);
            log("UdpBroadcast构造方法初始化，实例化DatagramSocket");
        } catch (SocketException e) {
            QLog.e(TAG,"实例化DatagramSocket异常");
            QLog.e(TAG,e);
        }
    }

    public void setContext(final Context context){
        this.context = context;
    }

    public static QuecUdpSocketManager getInstance(){
        if(instance == null){
            synchronized (QuecUdpSocketManager.class){
                if (instance == null) {
                    instance = new QuecUdpSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call schedules another task on the shared Timer, so two calls without stopSendBroadcast
     * send twice per period; only the Context overload guards against that.
     */
    @Override
    public void startSendBroadcast(byte[] commandModel){
        TimerTask udpBroadcastTimerTask = new BroadcastTask(commandModel);
        // A cancelled Timer rejects new tasks, which is why stopSendBroadcast nulls it and a fresh
        // one is made here.
        if(broadcastTimer == null){
            broadcastTimer = new Timer();
        }

        //每3秒发送一次广播
        broadcastTimer.schedule(udpBroadcastTimerTask, 0, SEND_BROADCAST_PERIOD);
    }


    public QuecUdpSocketManager startSendBroadcast(Context context,  Set<QuecDeviceModel> deviceModelArrayList){
        // The context is stored before the guard, so even a repeat call updates the context later
        // used to find the local IP.
        setContext(context);
        //防止重复发起广播
        if(isBroadcastStart){
            return instance;
        }
        isBroadcastStart = true;

        //数据发送端（发起广播）
        log("startSendBroadcast");
        QuecTtlvCommandModel commandModel = CmdUdpBroadcastBuilder.build();
        EncodeTools encodeTools= EncodeTools.getInstance();
        byte[] data = encodeTools.startEncode(commandModel).getCmdData();
        if(data != null){
            startSendBroadcast(data);
        }
        return instance;
    }

    /**
     * 定时任务-发送广播
     */
    class BroadcastTask extends TimerTask {
        byte[] data;

         BroadcastTask(byte[] data){
            this.data = data;
        }

        @Override
        public void run() {
            // Catching here keeps exceptions off the Timer thread; an uncaught one would end that
            // thread and every task scheduled on it.
            try {
                sendBroadcast(data);
            } catch (Exception e) {
                log("发送udp出现了异常: " + e.getMessage());
            }
        }
    }

    private void sendBroadcast(byte[] data){
        sendData(socket,data);
    }


    /**
     * 在子线程中向本机所在网段的广播地址发送数据
     * @param data
     */
    private void sendData(DatagramSocket socket, byte[] data) {

        QuecThreadUtil.RunSubThread(() -> {
            try {
                String targetIp = LocalIpUtil.getLocalIPAddress(context);
                // The packet goes to this subnet's broadcast address on port 6606, the port this
                // socket listens on, so the device's own broadcast also reaches the receive loop,
                // which drops it by comparing the sender with the local IP.
                String targetBroadcastIp =  BroadcastUtil.getBroadcastIp(targetIp);
                //获取广播地址
                InetAddress inetAddress = InetAddress.getByName(targetBroadcastIp);
                //创建DatagramPacket
                DatagramPacket datagramPacket = new DatagramPacket(data, data.length, inetAddress, Port.DEFAULT_UDP_PORT);
                if(socket != null){
                    socket.send(datagramPacket);
                }
                log("udp发送广播，ip="+targetBroadcastIp + " ,data: "+ QuecHexStrBytesUtil.bytes2HexStr(data));
            } catch (IOException e) {
                log("udp send msg exception: "+e.getMessage());
            }

        });
    }

    public void serverReceiveBroadcast(){
    }


    @Override
    public void stopSendBroadcast(){
        log("stopSendBroadcast");
        if(broadcastTimer == null){
            return;
        }

        broadcastTimer.cancel();
        broadcastTimer = null;
    }

    @Override
    public void startReceiveBroadcast(){
        // Setting the switch before checking the running flag revives a loop that was told to stop
        // but has not yet rechecked keepReceiving, instead of starting a second thread.
        synchronized (this) {
            receiveBroadcastSwitch = true;
            if (receiveLoopRunning) {
                return;
            }
            receiveLoopRunning = true;
        }

        QuecThreadUtil.RunSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    QLog.e(TAG,e);
                }

                // One 2048-byte buffer and packet serve every receive; the payload is copied out
                // by packet length before decoding, so the next receive may overwrite the buffer.
                byte[] dataBuf = new byte[2048];
                DatagramPacket packet = new DatagramPacket(dataBuf,dataBuf.length);
                while (keepReceiving()){
                    try {
                        if(socket != null){
                            // receive blocks with no timeout set, so a stop request takes effect
                            // only after the next datagram arrives or receive throws.
                            socket.receive(packet);
                        } else {
                            break;
                        }


                        String ip = packet.getAddress().getHostAddress();
                        int port = packet.getPort();

                        String localIp = LocalIpUtil.getLocalIPAddress(context);
                        if (ip == null || ip.equals(localIp)) {
                            continue;
                        }


                        //获取数据
                        byte[] broadcastData = Arrays.copyOfRange(packet.getData(), 0, packet.getLength());
                        String hex = QuecHexStrBytesUtil.bytes2HexStr(broadcastData);

                        DecodeTools decodeTools = ipDecodeTools.get(ip);
                        if(decodeTools != null){
                            decodeTools.packetSlice(broadcastData,parseDataListener);
                        } else {
                            decodeTools = new DecodeTools();
                            ipDecodeTools.put(ip,decodeTools);
                            decodeTools.packetSlice(broadcastData, parseDataListener);
                        }
                    } catch (Exception e) {
                        QLog.e(TAG,"收到服务端udp广播响应error: "+e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Takes decoded commands from every DecodeTools; only CMD_UDP_BROADCAST_RESP reaches the
     * parser, and other commands, including other hosts' broadcast requests, are ignored.
     */
    IParseDataListener parseDataListener = new IParseDataListener(){
        @Override
        public void onProcessing(String s) {
            log("onFail--:"+s);

        }

        @Override
        public void onSuccess(QuecTtlvCommandModel commandModel) {
            int cmd = commandModel.getCmd();
            if(cmd == Cmd.CMD_UDP_BROADCAST_RESP){
                // Passes whatever listener is set at this moment; after removeOnMessageListener it
                // is null and the parsed device is dropped.
                CmdUdpBroadcastRespParser.parse(commandModel,onMessageListener);
            }

        }
    };


    /**
     * Clears receiveLoopRunning in the same locked step that reports stop, so a concurrent
     * startReceiveBroadcast either revives the running loop or starts a new one.
     */
    private synchronized boolean keepReceiving() {
        if (!receiveBroadcastSwitch) {
            receiveLoopRunning = false;
        }
        return receiveBroadcastSwitch;
    }

    @Override
    public void stopReceiveBroadcast() {
        log("stopReceiveBroadcast");
        receiveBroadcastSwitch = false;
    }

    @Override
    public QuecUdpSocketManager setOnMessageListener(OnMessageListener onMessageListener) {
        // A listener is taken only when none is set; later calls are ignored until
        // removeOnMessageListener or close clears it. The first listener also starts the receive
        // loop.
        if(this.onMessageListener == null){
            this.onMessageListener = onMessageListener;
            startReceiveBroadcast();
        }

        return instance;
    }

    @Override
    public void removeOnMessageListener() {
        this.onMessageListener = null;
    }



    /**
     * Stops the timer, asks the receive loop to stop, clears the broadcast guard so the Context
     * overload can start again, and drops the listener.
     */
    public void close(){
        log("close");

        stopSendBroadcast();
        receiveBroadcastSwitch = false;
        isBroadcastStart = false;
        this.onMessageListener = null;
    }


    public void getThreadName(){
        log("ThreadName="+this);
    }

    private void log(String msg){
        QLog.i(TAG,msg);
    }

}
