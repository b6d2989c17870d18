/*
 * Sends a device's data-point reads and writes through the MQTT channel manager while the device's
 * WebSocket-type channel is online, then blocks the caller until an acknowledgement arrives or the
 * timeout runs out. send builds a message model and registers it in the IotProtocolManager command
 * cache under a key made from the channel id and the message id. It then sends the model either as
 * JSON or as an encoded TTLV packet, waits on the model's monitor and reads the outcome back from
 * that cache. The other overrides are empty or return fixed values, so send is the only method
 * with behaviour.
 */
package com.galrenex.sdk.iot.protocol.implement.ws;

import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.model.EncodeResult;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelTypeMask;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil;
import com.galrenex.sdk.iot.protocol.core.IotProtocolManager;
import com.galrenex.sdk.iot.protocol.core.session.Session;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.profile.EventListener;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;
import com.galrenex.sdk.iot.protocol.inter.session.callback.DiscoveryCallBack;
import com.galrenex.sdk.iot.protocol.inter.session.callback.MessageCallBack;
import com.galrenex.sdk.iot.protocol.inter.session.callback.StatusCallback;
import com.galrenex.sdk.iot.protocol.platform.wifi.AndroidWiFiChannel;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttChannelManagerService;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageModel;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WsSession extends Session {

    private EncodeTools encodeTools;
    private final static String TAG="WsSession";

    public WsSession(Device device) {
        // Binds the session to the Q_WS protocol and to a Wi-Fi channel built from the application
        // instance.
        super(Protocol.Q_WS, device, new AndroidWiFiChannel(QuecBaseApp.getInstance()));
        this.encodeTools = new EncodeTools();
    }

    @Override
    public void discovery(DiscoveryCallBack discoveryCallBack) {

    }

    @Override
    public boolean isDeviceDiscoverable() {
        return true;
    }

    @Override
    public void onConnect(long timestamp, long connectTimeout, long maxRetryCount, long retryLoopTime, EventListener eventListener) {
        QLog.d(TAG,"onConnect");
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void setMessageListener(MessageCallBack messageCallBack) {

    }

    @Override
    public void setStatusListener(StatusCallback statusCallback) {

    }

    @Override
    public int supportMessage(MessageModel messageModel) {
        // Always 0, the same value as MessageConvertor.SUPPORT_ALL, whatever the message holds.
        return 0;
    }

    @Override
    public Response send(MessageModel messageModel, long timeout) {
        // Online check for the WebSocket channel type on this device's channel; when it fails
        // nothing is sent and control falls through to the 105 response below.
        if(QuecIotChannelManager.getInstance().hasOnlineState(this.device.getChannelId(), QuecIotChannelTypeMask.getChannelTypeWs())) {
            QuecMqttMessageModel sendModel=new QuecMqttMessageModel();
            sendModel.deviceKey = this.device.getDk();
            sendModel.productKey = this.device.getPk();
            String type;

            // Only READ_ATTR takes the read path; every other action is sent as a write.
            if (messageModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionREAD_ATTR) {
                type = QuecMqttMessageType.Send.Type.READ_ATTR;
                List<String> keys=new ArrayList<>();
                for(QuecIotDataPointsModel.DataModel dataModel:messageModel.dps){
                    keys.add(dataModel.code);
                }
                // kv becomes a JSON array of the requested codes, e.g. codes temp and power give
                // ["temp","power"].
                String kv=QuecGsonUtil.INSTANCE.gsonString(keys);
                sendModel.kv = kv;
            } else {
                JSONArray eventMsgArr = DataModelConvertUtil.convertMqttDpsModel(messageModel.dps);
                type = QuecMqttMessageType.Send.Type.WRITE_ATTR;
                sendModel.kv = eventMsgArr.toString();
            }
            sendModel.type = type;
            // The monitor is held from before sending until the wait, so an ack cannot notify early.
            synchronized (sendModel) {
            // JSON is used only when extraData exists and asks for caching or for JSON, e.g.
            // cacheTime 30 lands here with isCache true and sendJson alone lands here with isCache
            // false; everything else goes out as TTLV.
            if(messageModel.extraData!=null && (messageModel.extraData.getCacheTime()>0 ||messageModel.extraData.isSendJson())) {
                // This path takes the caller's msgId, so the cache key and the later lookup depend
                // on the caller supplying a distinct id.
                sendModel.msgId = messageModel.extraData.getMsgId();
                sendModel.cacheTime = messageModel.extraData.getCacheTime();
                sendModel.isCache = messageModel.extraData.getCacheTime() > 0;
                sendModel.isCover = messageModel.extraData.isCover();
                // The entry is registered before the message leaves, so it is already in place
                // when a reply to it comes back.
                IotProtocolManager.getInstance().cacheWsCmd(this.device.getChannelId()+sendModel.msgId,sendModel);
                QLog.d(getTag(),this.device.getChannelId()+" send ws "+sendModel.msgId+" "+sendModel.kv);
                QuecMqttChannelManagerService.getInstance().sendMessage(sendModel);
            }
            else{
                // TTLV command 17 for attribute reads, 19 otherwise
                QuecTtlvCommandModel requestCommandModel= DataModelConvertUtil.toTTLVModel(messageModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionREAD_ATTR? 17:19,messageModel.dps);

                EncodeResult encodeResult= EncodeTools.getInstance().startEncode(requestCommandModel);
                // The packet id read after encoding is cut to its low 16 bits, e.g. 0x10005
                // becomes 5, and it serves as msgId for both the cache key and the lookup below.
                int messageId=EncodeTools.getInstance().getPacketID()&0xFFFF;
                sendModel.msgId = messageId;
                IotProtocolManager.getInstance().cacheWsCmd(this.device.getChannelId()+messageId,sendModel);
                // Only the encoded bytes go out here; on this path sendModel is not transmitted
                // and serves only as the cache entry and the object waited on.
                QuecMqttChannelManagerService.getInstance().sendTtlvData(device.getPk(), device.getDk(), encodeResult.getCmdData());
            }
            try {
                synchronized (sendModel) {
                    // Releases the monitor while waiting and returns on notify or after timeout
                    // milliseconds; per Object.wait, 0 waits with no limit and a negative value
                    // throws, which the catch turns into 301.
                    sendModel.wait(timeout);
                }
                // The result is read whether the wait ended by notify or by timeout, and the entry
                // is removed so its key can be reused; no recorded success yields 302.
                boolean isSuccess=IotProtocolManager.getInstance().getAndRemoveWsCmdResult(this.device.getChannelId()+sendModel.msgId);
                QLog.d(getTag(),this.device.getChannelId()+" send ws "+sendModel.msgId+"  ack received "+isSuccess);
                if(isSuccess)
                    return new Response(0);
                return new Response(302);
            } catch (Exception e) {
                return new Response(301);
            }
            }
        }
        // Reached only when the online check failed, because each branch inside it returns.
        QLog.d(getTag(),this.device.getChannelId()+" send ws error: ERROR_SESSION_OFFLINE");
        return new Response(105);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onDisconnect() {

    }

    @Override
    protected void onUnPrepare() {

    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onPrepare(long checkTimeout) {

    }

    @Override
    public boolean isHealthy(boolean checkState) {
        return true;
    }

    @Override
    public void unPrepare() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void acquire() {

    }

    @Override
    public void free() {

    }
}
