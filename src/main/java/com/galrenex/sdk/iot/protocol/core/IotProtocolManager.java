/*
 * Connects the channel layer to the protocol client for Matter devices, as a lazily created
 * singleton that registers itself on EventBus. sendMatterData checks Matter support and the
 * device's Matter entry, turns an action code into a MessageModel, enqueues a Request on the
 * client and reports the outcome through an IotResultCallback. Incoming MessageEvents go to the
 * listener most recently set. cacheWsCmd, handleWsAckMessage and getAndRemoveWsCmdResult share a
 * map that records whether a WebSocket command was acknowledged and wakes threads waiting on the
 * cached model.
 */
package com.galrenex.sdk.iot.protocol.core;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.model.QuecWebSocketAckMessageBean;
import com.galrenex.sdk.iot.protocol.core.chain.DefaultInterceptorFactory;
import com.galrenex.sdk.iot.protocol.core.session.DefaultSessionFactory;
import com.galrenex.sdk.iot.protocol.core.utils.IdWorker;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.IotCallBack;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.interceptor.Mode;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageEvent;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;
import com.galrenex.sdk.matter.api.MatterInfo;
import com.galrenex.sdk.matter.api.MatterMeta;
import com.galrenex.sdk.matter.api.OnlineCallBack;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageModel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.IMatterService;
import service.ServiceManager;

public class IotProtocolManager implements OnlineCallBack {

    private static final String TAG = "IotProtocolManager";
    IotProtocolClient client;
    public static final String MATTER_TAG = "matter";
    /**
     * The key is channel id concatenated with message id, so channel "c1" and message 7 give
     * "c17"; the value pairs the sent model with a success flag that starts false.
     */
    private ConcurrentHashMap<String, Pair<QuecMqttMessageModel, Boolean>> cmdHashMap = new ConcurrentHashMap<>();
    private IQuecChannelManager.IQuecCallBackListener callBackListener;

    public IotProtocolManager() {
        // Registration happens in the constructor, so the singleton receives MessageEvents from
        // its first getInstance; onEvent is the subscriber method EventBus requires.
        EventBus.getDefault().register(this);
        client = new IotProtocolClient.Builder().interceptorFactory(new DefaultInterceptorFactory())
                .sessionFactory(new DefaultSessionFactory()).build();
    }

    public static IotProtocolManager getInstance() {
        return Single.mInstance;
    }

    private static class Single {
        /**
         * The holder class defers creation to the first getInstance call, and JVM class
         * initialization makes that happen once.
         */
        private static IotProtocolManager mInstance = new IotProtocolManager();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageEvent event) {
        QLog.d(TAG, "onEvent " + event);
        // Events are dropped until sendMatterData has set a listener, and when the event has no
        // model; the channel id comes from the model's device.
        if (callBackListener != null && event.model != null) {
            callBackListener.onData(event.model.device.getChannelId(), event.model.channelType, event.model);
        }
    }

    public void handleWsAckMessage(String channelId, String data) {
        QuecWebSocketAckMessageBean bean = QuecGsonUtil.INSTANCE.gsonToBean(data, QuecWebSocketAckMessageBean.class);
        if (bean == null) {
            return;
        }
        String cmdCacheKey = channelId + bean.getMsgId();
        // Only the exact status "succ" counts as success; any other status records false.
        boolean isSuccess = bean.getStatus().equals("succ");
        Pair<QuecMqttMessageModel, Boolean> pair = cmdHashMap.get(cmdCacheKey);

        // Acks for keys never cached, or already taken by getAndRemoveWsCmdResult, are ignored.
        if (pair != null) {
            // The flag is stored before notifyAll, so a thread woken on the model reads the
            // updated result.
            cmdHashMap.put(cmdCacheKey, new Pair<>(pair.getFirst(), isSuccess));
            // Wake up the sender waiting for this ack
            synchronized (pair.getFirst()) {
                pair.getFirst().notifyAll();
            }
        }
    }

    public void cacheWsCmd(String cmdCacheKey, QuecMqttMessageModel model) {
        cmdHashMap.put(cmdCacheKey, new Pair<>(model, false));
    }

    /**
     * Returns false both for an unknown key and when no successful ack was recorded, and removes
     * the entry, so a second call returns false.
     */
    public boolean getAndRemoveWsCmdResult(String cmdCacheKey) {
        Pair<QuecMqttMessageModel, Boolean> pair = cmdHashMap.get(cmdCacheKey);
        if (pair != null) {
            cmdHashMap.remove(cmdCacheKey);
            return pair.getSecond();
        }
        return false;
    }

    private void setCallBack(IQuecChannelManager.IQuecCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }


    private void sendData(QuecDeviceModel quecDeviceModel, MessageModel messageModel, IotResultCallback iotResultCallback, QuecIotChannelExtraData extraData) {
        // Coming from sendMatterData the device always has a Matter entry, so this reduces to
        // isNative != 0. isNative 1 sends Matter at 2 in fast-fail mode plus Q_WS at 1, and
        // isNative 0 sends Matter alone in default mode.
        boolean matterDevice = isNativeDevice(quecDeviceModel);
        messageModel.extraData = extraData;
        Request.Builder builder = new Request.Builder().device(new Device(quecDeviceModel)).message(messageModel).extraData(extraData).iotResultCallback(iotResultCallback);
        //默认添加matter协议，原生设备时快速失败
        builder.addProtocol(2, Protocol.MATTER, matterDevice ? Mode.PRIORITY_FAST_FAIL : Mode.PRIORITY_DEFAULT);
        //原生设备再添加websocket协议
        if (matterDevice) {
            builder.addProtocol(1, Protocol.Q_WS, Mode.PRIORITY_DEFAULT);
        }
        IotCall call = client.newCall(builder.build());
        // With a null result callback the outcome is discarded; transport failures and
        // unsuccessful responses both become a failed QuecResult with code -1, carrying the
        // exception message or the response error code.
        call.enqueue(new IotCallBack() {
            @Override
            public void onFailure(IotCall call, IOException e) {
                if (iotResultCallback != null) {
                    iotResultCallback.onFail(
                            new QuecResult<>(false, Unit.INSTANCE, -1, quecDeviceModel.getChannelId() + "send dps error " + e.getMessage()
                            )
                    );
                }
            }

            @Override
            public void onResponse(IotCall call, Response response) throws IOException {
                if (iotResultCallback != null) {
                    if(response.isSuccess()) {
                        iotResultCallback.onSuccess(null);
                    } else {
                        iotResultCallback.onFail(
                                new QuecResult<>(false, Unit.INSTANCE, -1, quecDeviceModel.getChannelId() + "send dps error " + response.getErrorCode()
                                )
                        );
                    }
                }
            }
        });
    }

    /**
     * True when extras are null, there is no Matter entry, or the MatterInfo's isNative is
     * non-zero; only isNative 0 yields false.
     */
    private boolean isNativeDevice(QuecDeviceModel quecDeviceModel) {
        return quecDeviceModel.getExtras() == null || quecDeviceModel.getExtras().get(MATTER_TAG) == null
                || ((MatterInfo) quecDeviceModel.getExtras().get(MATTER_TAG)).isNative != 0;
    }

    public void modifyMatterDevice(QuecDeviceModel quecDeviceModel) {
        boolean supportMatter = ServiceManager.service(IMatterService.class).supportMatter();
        if (supportMatter && quecDeviceModel.getExtras() != null && quecDeviceModel.getExtras().get(MATTER_TAG) != null) {
            MatterInfo matterInfo = (MatterInfo) quecDeviceModel.getExtras().get(MATTER_TAG);
            //清除能力位 2 和 4
            quecDeviceModel.setCapabilitiesBitmask(quecDeviceModel.getCapabilitiesBitmask() & (~6));
            // Only entries with isNative 0 are set offline; others keep their status.
            if (matterInfo.isNative == 0) {
                quecDeviceModel.setOnlineStatus(0);
            }
        }
    }

    @Override
    public void statusChanged(MatterMeta matterMeta) {
    }

    private boolean isMatterDevice(QuecDeviceModel quecDeviceModel) {
        return quecDeviceModel != null && (quecDeviceModel.getExtras() != null && quecDeviceModel.getExtras().get(MATTER_TAG) != null);
    }

    public boolean sendMatterData(IQuecChannelManager.IQuecCallBackListener iQuecCallBackListener, IotResultCallback iotResultCallback,
                                  QuecIotChannelExtraData quecIotChannelExtraData, QuecDeviceModel quecDeviceModel, int action, List<QuecIotDataPointsModel.DataModel> dataModel) {
        if (!ServiceManager.service(IMatterService.class).supportMatter()) {
            return false;
        }
        // The listener is replaced on every call that passes the support check, even when the
        // device then fails the Matter check, so forwarded events go to the most recent one.
        setCallBack(iQuecCallBackListener);
        if (!isMatterDevice(quecDeviceModel)) {
            return false;
        }
        MessageModel messageModel = convertToMsgModel(quecDeviceModel, action, IdWorker.next(), dataModel);
        if (messageModel != null) {
            sendData(quecDeviceModel, messageModel, iotResultCallback, quecIotChannelExtraData);
        }
        // True means the device qualified, not that data was sent: an unrecognised action yields
        // no message, and nothing is enqueued.
        return true;
    }

    private MessageModel convertToMsgModel(QuecDeviceModel quecDeviceModel, int action, long id, List<QuecIotDataPointsModel.DataModel> dataModel) {
        // Action 19 maps to WRITE_ATTR and 17 to READ_ATTR; every other code returns null.
        switch (action) {
            case 19:
                return new MessageModel(id, quecDeviceModel, QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionWRITE_ATTR, dataModel);
            case 17:
                return new MessageModel(id, quecDeviceModel, QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionREAD_ATTR, dataModel);
        }
        return null;
    }

}
