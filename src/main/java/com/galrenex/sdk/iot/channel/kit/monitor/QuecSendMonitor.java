/*
 * Tracks sends that are waiting for an acknowledgement, each keyed by channel id and message id
 * and holding a result callback and a timeout task. createSendMonitor stores an entry and
 * schedules its timeout. Acknowledgements then resolve the entry through removeMonitor, which also
 * cancels the timer. These come as BLE/Wi-Fi TTLV packets, websocket messages or explicit
 * failures. Because both paths remove the entry from a ConcurrentHashMap before reporting, an ack
 * and its timeout cannot both report for the same entry. The map lives in a lazily created
 * singleton shared by all callers.
 */
package com.galrenex.sdk.iot.channel.kit.monitor;

import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.DeviceStatusBean;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.model.QuecWebSocketAckMessageBean;
import com.galrenex.sdk.iot.channel.kit.model.QuecWsDeviceStatusBean;
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil;
import com.galrenex.sdk.iot.protocol.core.IotProtocolManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import org.json.JSONObject;

public class QuecSendMonitor {
    private final static String TAG="QuecSendMonitor";
    private static QuecSendMonitor instance;
    private Map<String, QuecMonitorModel> monitorModelMap;

    private QuecSendMonitor() {
        monitorModelMap = new ConcurrentHashMap<>();
    }

    public static QuecSendMonitor getInstance() {
        if (instance == null) {
            synchronized (QuecSendMonitor.class) {
                if (instance == null) {
                    instance = new QuecSendMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Keys join channel and message id with an underscore, so channel "abc" with msgId 7 gives
     * "abc_7", and the fixed id -100 gives "abc_-100".
     */
    public String getKey(String channelId, long msgId) {
        return channelId + "_" + msgId;
    }

    /**
     * A null callback registers nothing, so any later ack or timeout for that message finds no
     * entry and is ignored.
     */
    public void createSendMonitor(String channelId, long msgId, long timeout, IotResultCallback callback) {
        if (callback == null) {
            return;
        }
        QuecMonitorModel model = new QuecMonitorModel(channelId, msgId, callback);
        // The same runnable instance is scheduled here and later passed to CancelWait, so it must
        // be stored on the model before the entry is shared.
        model.timeoutRunnable = new TimeoutRunnable(model);
        // The entry is stored before the timer starts so a timeout can always find and remove it;
        // a second monitor with the same key replaces the first, whose timer then finds no entry of
        // its own and reports nothing.
        monitorModelMap.put(getKey(model.channelId, model.msgId), model);
        QuecThreadUtil.Wait(timeout, model.timeoutRunnable);
    }

    /**
     * Three command codes resolve a monitor by a fixed message id, ignoring the packet ID. Status
     * replies use -100, Wi-Fi list replies use -1000 and stop replies use the packet ID. Every
     * other command is treated as a data-point ack keyed by its packet ID.
     */
    public void handleWifiBleMessage(String channelId, QuecTtlvCommandModel model) {
        long msgId = model.getPacketID();
        if (model.getCmd()==0x32){
            //查询设备状态
            QuecMonitorModel removeModel= removeMonitor(channelId, -100);
            if (removeModel!=null){
                DeviceStatusBean deviceStatus = DeviceStatusBean.buildData(model.getPayloads());
                if (removeModel.callback != null) {
                    QLog.i(TAG, "收到设备状态回复信息解析==》channelId=" + channelId);
                    QLog.i(TAG, "收到设备状态回复信息解析==》data=" + QuecGsonUtil.INSTANCE.gsonString(deviceStatus));
                    removeModel.callback.onSuccess(deviceStatus);
                }
            }
        }else if(model.getCmd() == 28755){
            //查询wi-fi列表
            QuecMonitorModel removeModel= removeMonitor(channelId, -1000);
            if (removeModel!=null){
                List<QuecIotDataPointsModel.DataModel> dataList = DataModelConvertUtil.toIotData(model.getPayloads());
                List<WifiInfoBean> list=null;
                // If several id 0x0004 STRUCT points arrive, the last one wins; if none do, list
                // stays null.
                if(dataList!=null&&!dataList.isEmpty()){
                    for (QuecIotDataPointsModel.DataModel dataModel:dataList){
                        if (dataModel==null)continue;
                        if (dataModel.getId() == 0x0004&&dataModel.getDataType().equals("STRUCT")) {
                            list= WifiInfoBean.buildData((List)dataModel.getValue());
                        }
                    }
                }
                    if (removeModel.callback != null) {
                        QLog.i(TAG, "channelId:" + channelId + " msgId:" + "-1000" + ":handel Ack Message success");
                        // A missing or empty Wi-Fi list is reported as a failure, never as an
                        // empty success.
                        if (list!=null&&!list.isEmpty()){
                            removeModel.callback.onSuccess(list);
                        }else {
                            removeModel.callback.onFail(new QuecResult<>(false, Unit.INSTANCE, -1, channelId + "获取wifi列表失败"));
                        }
                    }
            }
        } else if (model.getCmd() == 0x12) {
            //停止配网
            QuecMonitorModel removeModel = removeMonitor(channelId, msgId);
            if (removeModel != null && removeModel.callback != null) {
                QLog.i(TAG, "channelId:" + channelId + " packetId:" + msgId + ":handel Ack Message success");
                removeModel.callback.onSuccess(null);
            }
        } else {
            QuecMonitorModel removeModel = removeMonitor(channelId, msgId);
            if (removeModel != null) {
                // Success needs exactly one payload whose id is 0x0001 and whose value is the Long
                // 0. An empty payload list, two payloads, a non-Long value, or id 1 with value 3
                // all fall through to onFail.
                if (model.getPayloads() != null && model.getPayloads().size() == 1) {
                    TTLVData<?> ttlvData = model.getPayloads().get(0);
                    if (ttlvData.getData() instanceof Long) {
                        if (ttlvData.id == 0x0001 && ((Long) (ttlvData.getData()) == 0L)) {
                            //发送数据点成功
                            if (removeModel.callback != null) {
                                QLog.i(TAG, "channelId:" + channelId + " msgId:" + msgId + ":handel Ack Message success");
                                removeModel.callback.onSuccess(null);
                            }
                            // Returning here keeps the failure branch below from also firing for
                            // the same monitor.
                            return;
                        }
                    }
                }
                if (removeModel.callback != null) {
                    //发送数据点失败
                    QLog.i(TAG, "channelId:" + channelId + " packetId:" + msgId + ":handel Ack Message fail");
                    removeModel.callback.onFail(new QuecResult<>(false, Unit.INSTANCE, -1, channelId + "send dps failure"));
                }
            }
        }
    }

    /**
     * Device-status responses are answered from the JSON "data" object. Every other websocket
     * message is treated as a send acknowledgement keyed by its msgId.
     */
    public void handleWsAckMessage(String channelId, QuecIotDataPointsModel model) {
        JSONObject jsonObject = model.originData;
        String content = jsonObject.toString();
        if(model.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionDeviceStatusRESP){
            //wi-fi ble设备状态信息收到回复
            String dataObj = jsonObject.optString("data");
            QuecWsDeviceStatusBean deviceStatusBean = QuecGsonUtil.INSTANCE.gsonToBean(dataObj, QuecWsDeviceStatusBean.class);
            QuecMonitorModel model1= removeMonitor(channelId, -100);
            if (model1!=null&&model1.callback!=null){
                // If the parsed status or its kv block is missing, an empty DeviceStatusBean is
                // still reported as success. Numeric kv fields become strings by concatenation
                // with "", so a battery of 80 becomes "80".
                DeviceStatusBean deviceStatus=new DeviceStatusBean();
                if(deviceStatusBean!=null&&deviceStatusBean.getData()!=null&&deviceStatusBean.getData().getKv()!=null){
                    deviceStatus.setBattery(deviceStatusBean.getData().getKv().getBattery()+"");
                    deviceStatus.setIs_switching_WiFi(deviceStatusBean.getData().getKv().getIs_switching_WiFi());
                    deviceStatus.setMemory_free(deviceStatusBean.getData().getKv().getMemory_free()+"");
                    deviceStatus.setSignal_strength(deviceStatusBean.getData().getKv().getSignal_strength()+"");
                    deviceStatus.setSsid(deviceStatusBean.getData().getKv().getSsid());
                    deviceStatus.setSupport_online_WiFi_scan(deviceStatusBean.getData().getKv().getSupport_online_WiFi_scan());
                }
                if (model1!=null&&model1.callback != null) {
                    QLog.i(TAG, "channelId:" + channelId + "==ws收到设备状态信息回复,data="+content);
                    model1.callback.onSuccess(deviceStatus);
                }
            }
        }else {
            //透传给sdk wifi ble
            IotProtocolManager.getInstance().handleWsAckMessage(channelId, content);
            QuecWebSocketAckMessageBean model1 = QuecGsonUtil.INSTANCE.gsonToBean(content, QuecWebSocketAckMessageBean.class);
            if (model1 != null) {
                long msgId = model1.getMsgId();
                QuecMonitorModel model2 = removeMonitor(channelId, msgId);
                if (model2 != null) {
                    // Only a status of exactly "succ" counts as success; any other value reports
                    // failure.
                    if (!model1.getStatus().equals("succ")) {
                        if (model2.callback != null) {
                            QLog.i(TAG, "channelId:" + channelId + " msgId:" + msgId + ":handel ws-Ack Message fail");
                            model2.callback.onFail(new QuecResult<>(false, Unit.INSTANCE, -1, channelId + "send dps failure"));
                        }
                    } else if (model2.callback != null) {
                        QLog.e(TAG, "channelId:" + channelId + " msgId:" + msgId + ":handel ws-Ack Message success");
                        model2.callback.onSuccess(null);
                    }
                }
            }
        }
    }

    /**
     * Logging happens before the lookup, so the line appears even when no monitor is pending. The
     * caller's result is turned into an error instance before reaching the callback.
     */
    public void handleAckFail(String channelId, long msgId, QuecResult<?> result) {
        QLog.i(TAG, "channelId:" + channelId + " msgId:" + msgId + ":handel ws-Ack Message fail");
        QuecMonitorModel model = removeMonitor(channelId, msgId);
        if (model != null && model.callback != null) {
            model.callback.onFail(result.newErrorInstance());
        }
    }


    /**
     * This is the single removal point for ack paths. ConcurrentHashMap.remove hands the model to
     * at most one caller, and cancelling the timer keeps a late timeout from running against an
     * entry already answered.
     */
    private QuecMonitorModel removeMonitor(String channelId, long msgId) {
        QuecMonitorModel model = monitorModelMap.remove(getKey(channelId, msgId));
        if (model != null) {
            QuecThreadUtil.CancelWait(model.timeoutRunnable);
        }
        return model;
    }

    /**
     * One pending send per instance. The key fields rebuild its map key, and the callback is
     * invoked at most once, by whichever path removes the entry.
     */
    private class QuecMonitorModel {
        public String channelId;
        public long msgId;
        public IotResultCallback callback;
        public Runnable timeoutRunnable;

        public QuecMonitorModel(String channelId, long msgId, IotResultCallback callback) {
            this.channelId = channelId;
            this.msgId = msgId;
            this.callback = callback;
        }
    }

    private class TimeoutRunnable implements Runnable {

        private QuecMonitorModel model;

        public TimeoutRunnable(QuecMonitorModel model) {
            this.model = model;
        }

        @Override
        public void run() {
            if (this.model != null) {
                // The two-argument remove succeeds only while the key still maps to this exact
                // model. If an ack already took it, or a newer monitor replaced it, the timeout
                // stays silent.
                if (monitorModelMap.remove(getKey(this.model.channelId, this.model.msgId), this.model) && this.model.callback != null) {
                    //发送数据点失败
                    QLog.e(TAG, "channelId:" + this.model.channelId + " msgId:" + this.model.msgId + ":handel Ack Message fail");
                    this.model.callback.onFail(new QuecResult<>(false, Unit.INSTANCE, -1, this.model.channelId + "send dps timeout failure"));
                }
            }
        }
    }
}
