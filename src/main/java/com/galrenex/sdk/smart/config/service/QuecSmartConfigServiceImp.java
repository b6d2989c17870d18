/*
 * Runs Bluetooth Wi-Fi provisioning for a queue of devices one at a time, then registers each one
 * through repository.addDevice by polling. startConfigDevices enqueues tasks and, when idle,
 * executeStartConfig takes the head, connects over BLE and starts a per-device 120-second
 * countdown kept in QuecConfigTimerManager. Every callback and timer tick writes a numeric bind
 * state on the DeviceBean and goes through setDeviceState into getDevicesState, which acts once
 * per state change: writing Wi-Fi credentials, polling addDevice, or reporting success or failure
 * to the listener. Leaving BLE for a device (binding code received, timeout or disconnect) starts
 * the next queued task, so registration polling for one device can overlap BLE work on the next.
 */
package com.galrenex.sdk.smart.config.service;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.smart.config.api.api.IQuecSmartConfigService;
import com.galrenex.sdk.smart.config.api.bean.DeviceBean;
import com.galrenex.sdk.smart.config.api.bean.DeviceTask;
import com.galrenex.sdk.smart.config.api.bean.QuecResult;
import com.galrenex.sdk.smart.config.api.bean.SmartConfigDeviceConst;
import com.galrenex.sdk.smart.config.api.bean.WifiDataBean;
import com.galrenex.sdk.smart.config.api.callback.QuecSmartConfigListener;
import com.galrenex.sdk.smart.config.api.utils.SmartConfigDeviceUtil;
import com.galrenex.sdk.smart.config.common.QuecConfigTimerManager;
import com.galrenex.sdk.smart.config.repository.SmartConfigRepository;

import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

@Deprecated
public class QuecSmartConfigServiceImp implements IQuecSmartConfigService {
    /**
     * Shared singleton that does the BLE connect, write and disconnect and the addDevice call; its
     * release() is called once a cancel is seen.
     */
    SmartConfigRepository repository = SmartConfigRepository.getInstance();
    /**
     * FIFO of pending devices: addTask offers at the tail and executeStartConfig polls the head.
     */
    Deque<DeviceTask> deviceTasks = new ConcurrentLinkedDeque<DeviceTask>() {
    };
    /**
     * Set by cancelConfigDevices and cleared by startConfigDevices; while true, setDeviceState
     * drops every state change instead of acting on it.
     */
    boolean stopTask = false;
    /**
     * Holds the most recent result built by getResult; each call replaces it.
     */
    QuecResult result;
    /**
     * Only one external listener is kept at a time.
     */
    QuecSmartConfigListener listener;
    /**
     * Every result report goes through this wrapper, which logs the result as JSON before
     * forwarding it to the current listener, if any.
     */
    QuecSmartConfigListener innerListener = new QuecSmartConfigListener() {
        @Override
        public void onUpdateConfigResultCallback(DeviceBean deviceBean, QuecResult quecResult) {
            QLog.i("SmartConfig_resultcallback", QuecGsonUtil.INSTANCE.gsonString(quecResult));
            if (listener != null) {
                listener.onUpdateConfigResultCallback(deviceBean, quecResult);
            }
        }
    };

    /**
     * True from startDistribution until executeStartConfig finds the queue empty, or until a
     * cancel; while true, startConfigDevices only enqueues and leaves the running chain to pick up
     * the new tasks.
     */
    private boolean isRunning = false;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this service; queryBinding's 2-second polling runs there.
     */
    private final Handler handler = new Handler();
    public int index = 0;

    /**
     * The cancel flag is cleared before the empty check, so even a call with an empty list
     * re-enables state handling.
     */
    @Override
    public void startConfigDevices(List<DeviceBean> data, String ssid, String pws) {
        stopTask = false;
        if (data == null || data.size() == 0) {
            return;
        }
        addTask(data, ssid, pws);
        QLog.e("startConfigDevices", "isRunning=" + isRunning);
        if (!isRunning) {
            executeStartConfig();
        }
    }

    @Override
    public void addSmartConfigListener(QuecSmartConfigListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void removeSmartConfigListener(QuecSmartConfigListener listener) {
        // Clears the listener only when the same instance is registered; any other argument is a
        // no-op.
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    @Override
    public void cancelConfigDevices() {
        // Nothing is disconnected here: the next state change of the in-flight device sees
        // stopTask, stops its timer and releases the repository.
        stopTask = true;
        isRunning = false;
        if (deviceTasks != null && !deviceTasks.isEmpty()) {
            deviceTasks.clear();
        }
    }

    /**
     * Positions restart at 0 on each call, so they give the index within that batch, not within
     * the queue; every bean is set to state 101 on enqueue.
     */
    public synchronized void addTask(List<DeviceBean> beans, String ssid, String pws) {
        for (int i = 0; i < beans.size(); i++) {
            DeviceBean bean = beans.get(i);
            DeviceTask task = new DeviceTask();
            task.setPosition(i);
            task.setSsid(ssid);
            task.setPws(pws);
            bean.setDeviceBindState(101);
            task.setDeviceBean(bean);
            deviceTasks.offer(task);
        }
    }

    /**
     * An empty queue ends the chain by clearing isRunning; otherwise exactly one task is started,
     * and the next one starts only from stopBleConnect.
     */
    private void executeStartConfig() {
        if (deviceTasks == null || deviceTasks.isEmpty()) {
            isRunning = false;
            return;
        }
        QLog.i("executeStartConfig", deviceTasks.size() + "");
        DeviceTask deviceTask = deviceTasks.pollFirst();
        startDistribution(deviceTask);
        QLog.e("executeStartConfig", "deviceKey=" + deviceTask.getDeviceBean().getDeviceKey());
    }

    /**
     * The binding code is cleared so writeDataToDevice accepts the first code reported, and
     * bindingTiming is reset to 0 before the timer starts counting ticks.
     */
    public void startDistribution(DeviceTask deviceTask) {
        isRunning = true;
        deviceTask.getDeviceBean().setBindingCode(null);
        connected(deviceTask);
        deviceTask.getDeviceBean().setBindingTiming(0);
        startOldDeviceDistribution(deviceTask);
    }

    /**
     * Marks 102 and starts a BLE connect; success moves to 103, which triggers the Wi-Fi write. On
     * failure nothing happens once the device is in 107 to 110; in 102 it reconnects, repeating
     * until the timer's 30-tick timeout sets 104, and in 103 a lost link becomes 106.
     */
    public void connected(DeviceTask deviceTask) {
        deviceTask.getDeviceBean().setDeviceBindState(102);
        repository.connectBle(deviceTask.getDeviceBean().getMac(), deviceTask.getDeviceBean().getDeviceType(), statusCode -> {
            if (statusCode.isSuccess()) {
                deviceTask.getDeviceBean().setDeviceBindState(103);
                setDeviceState(deviceTask);
            } else {
                if (deviceTask.getDeviceBean().getDeviceBindState() != 110
                        && deviceTask.getDeviceBean().getDeviceBindState() != 107
                        && deviceTask.getDeviceBean().getDeviceBindState() != 109
                        && deviceTask.getDeviceBean().getDeviceBindState() != 108) {
                    if (deviceTask.getDeviceBean().getDeviceBindState() == 102) {
                        connected(deviceTask);
                    } else if (deviceTask.getDeviceBean().getDeviceBindState() == 103) {
                        deviceTask.getDeviceBean().setDeviceBindState(106);
                        setDeviceState(deviceTask);
                    }

                }
            }
        });
    }

    private void startOldDeviceDistribution(DeviceTask deviceTask) {
        // 120 s with 1 s ticks; each tick adds one to bindingTiming, which is therefore a tick
        // count, not a clock reading.
        CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long l) {
                int time = deviceTask.getDeviceBean().getBindingTiming();
                deviceTask.getDeviceBean().setBindingTiming(time + 1);
                // Example: still in 102 after 30 ticks gives 104, a BLE timeout; the return skips
                // the progress update for that tick.
                if (deviceTask.getDeviceBean().getBindingTiming() >= 30 && deviceTask.getDeviceBean().getDeviceBindState() == 102) {
                    QuecConfigTimerManager.INSTANCE.cancelTimer(deviceTask.getDeviceBean());
                    deviceTask.getDeviceBean().setDeviceBindState(104);
                    deviceTask.getDeviceBean().setMessageType(SmartConfigDeviceConst.QUEC_BLE_TIMEOUT);
                    setDeviceState(deviceTask);
                    return;
                } else if (deviceTask.getDeviceBean().getBindingTiming() >= 60 && deviceTask.getDeviceBean().getDeviceBindState() == 103) {
                    deviceTask.getDeviceBean().setDeviceBindState(105);
                    QuecConfigTimerManager.INSTANCE.cancelTimer(deviceTask.getDeviceBean());
                    setDeviceState(deviceTask);
                    return;
                } else if (deviceTask.getDeviceBean().getBindingTiming() == 120) {
                    onFinish();
                }
                // Progress mirrors the tick count; setDeviceState then usually does nothing, since
                // getDevicesState ignores an unchanged state.
                deviceTask.getDeviceBean().setProgress(deviceTask.getDeviceBean().getBindingTiming());
                setDeviceState(deviceTask);
            }

            @Override
            public void onFinish() {
                // Only a device still polling (107) fails with 109; because the first call moves
                // it to 109, a repeat call does nothing.
                if (deviceTask.getDeviceBean().getDeviceBindState() == 107) {
                    QuecConfigTimerManager.INSTANCE.releaseTimer(deviceTask.getDeviceBean());
                    deviceTask.getDeviceBean().setDeviceBindState(109);
                    setDeviceState(deviceTask);
                }
            }
        };
        // The timer is registered per bean, and queryBinding's polling checks this registration on
        // each round.
        QuecConfigTimerManager.INSTANCE.addTimer(deviceTask.getDeviceBean(), countDownTimer);
        QuecConfigTimerManager.INSTANCE.startTimer(deviceTask.getDeviceBean());
    }

    /**
     * Disconnects, waits 500 ms on the calling thread, then starts the next queued task; this is
     * the only place the queue advances.
     */
    public void stopBleConnect(String mac) {
        repository.disconnect(mac);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executeStartConfig();
    }

    /**
     * Only the first successful result with data is used, since the binding code is empty only
     * until set here; auth code, device key and product key are saved, and state 110 moves the
     * device to registration. Failed writes are ignored and left to the 60-tick timeout.
     */
    public void writeDataToDevice(DeviceTask deviceTask, long sleep) {
        repository.writeDataToDevice(deviceTask.getSsid(), deviceTask.getPws(), sleep, deviceTask.getDeviceBean(), quecResult -> {
            if (quecResult.isSuccess()) {
                WifiDataBean bean = quecResult.getData();
                if (bean != null) {
                    QLog.i("wifiDataBean/success", deviceTask.getDeviceBean().getDeviceBindState() + "");
                    if (TextUtils.isEmpty(deviceTask.getDeviceBean().getBindingCode())) {
                        deviceTask.getDeviceBean().setBindingCode(bean.getAuthCode());
                        deviceTask.getDeviceBean().setDeviceKey(bean.getDk());
                        deviceTask.getDeviceBean().setProductKey(bean.getPk());
                        deviceTask.getDeviceBean().setDeviceBindState(110);
                        setDeviceState(deviceTask);
                    }
                }
            }
        });
    }

    // Reacts only when the bind state has changed since the last call
    public void getDevicesState(DeviceTask deviceTask) {
        // The pre-state check makes each state act once even though setDeviceState runs on every
        // tick; states without a case (101, 102, 107) are only recorded.
        DeviceBean deviceBean = deviceTask.getDeviceBean();
        QLog.i("getDevicesState", QuecGsonUtil.INSTANCE.gsonString(deviceBean));
        if (deviceBean.getDeviceBindPreState() == deviceBean.getDeviceBindState()) {
            return;
        }
        deviceBean.setDeviceBindPreState(deviceBean.getDeviceBindState());
        // 104, 105 and 106 report failure, disconnect so the next task starts, and release the
        // timer; 108 and 109 don't disconnect because BLE was already left at 110.
        switch (deviceBean.getDeviceBindState()) {
            case 104:
                QLog.i("getDevicesState", "蓝牙连接超时");
                innerListener.onUpdateConfigResultCallback(deviceTask.getDeviceBean(), getResult(SmartConfigDeviceConst.SMART_CONFIG_CODE_FAILED, "蓝牙连接失败"));
                stopBleConnect(deviceBean.getMac());
                stopDeviceCountDownTimer(deviceBean);
                break;
            case 103:
                QLog.i("getDevicesState", "蓝牙连接成功");
                // Passes 90 for new-type devices and 0 otherwise as the repository's sleep
                // argument.
                writeDataToDevice(deviceTask, deviceBean.getDeviceType() == SmartConfigDeviceConst.QUEC_NEW_DEVICE ? 90 : 0);
                break;
            case 110:
                QLog.i("getDevicesState", "获取bindingcode成功");
                if (deviceBean.getDeviceType() == SmartConfigDeviceConst.QUEC_OLD_DEVICE) {
                    // Both branches set 60, so the 120-tick end comes about 60 ticks later for
                    // every device type.
                    deviceBean.setBindingTiming(60);

                } else {
                    deviceBean.setBindingTiming(60);
                }
                // Disconnecting here starts the next queued device while this one is still polled
                // through queryBinding.
                stopBleConnect(deviceBean.getMac());
                queryBinding(deviceTask);
                break;
            case 108:
                QLog.i("getDevicesState", "配网成功");
                deviceTask.setEnd(true);
                innerListener.onUpdateConfigResultCallback(deviceTask.getDeviceBean(), getResult(SmartConfigDeviceConst.SMART_CONFIG_CODE_SUCCESS, "配网成功"));
                stopDeviceCountDownTimer(deviceBean);
                break;
            case 109:
                QLog.i("getDevicesState", "配网失败");
                // The reason is whatever message addDevice last stored on the bean.
                innerListener.onUpdateConfigResultCallback(deviceTask.getDeviceBean(), getResult(SmartConfigDeviceConst.SMART_CONFIG_CODE_FAILED, deviceBean.getMessage()));
                stopDeviceCountDownTimer(deviceBean);
                break;
            case 105:
                QLog.i("getDevicesState", "获取bingingCode超时");
                innerListener.onUpdateConfigResultCallback(deviceTask.getDeviceBean(), getResult(SmartConfigDeviceConst.SMART_CONFIG_CODE_FAILED, "binDingCode获取超时"));
                stopBleConnect(deviceBean.getMac());
                stopDeviceCountDownTimer(deviceBean);
                break;
            case 106:
                QLog.i("getDevicesState", "获取bingingCode超时");
                innerListener.onUpdateConfigResultCallback(deviceTask.getDeviceBean(), getResult(SmartConfigDeviceConst.SMART_CONFIG_CODE_FAILED, "设备断开蓝牙"));
                stopBleConnect(deviceBean.getMac());
                stopDeviceCountDownTimer(deviceBean);
                break;
        }
    }

    /**
     * Returns a fresh result and also keeps it in the result field.
     */
    private QuecResult getResult(int code, String message) {
        result = new QuecResult();
        result.setCode(code);
        result.setMessage(message);
        return result;
    }

    // Polls the binding every 2 s while the device's timer is still registered
    public void queryBinding(DeviceTask deviceTask) {
        // 107 marks polling and has no case in getDevicesState, so this call only records the
        // pre-state, which lets a later 108 or 109 count as a change.
        deviceTask.getDeviceBean().setDeviceBindState(107);
        setDeviceState(deviceTask);
        Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop relies on the timer manager returning null for this bean to stop; until
                // then it keeps reposting itself.
                CountDownTimer timer = QuecConfigTimerManager.INSTANCE.getTimer(deviceTask.getDeviceBean());

                if (timer == null) {
                    handler.removeCallbacks(this);
                    return;
                }

                // addDevice is sent every 2 s without waiting for the previous request's callback.
                addDevice(deviceTask);
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(pollRunnable, 2000);
    }

    private void addDevice(DeviceTask deviceTask) {
        repository.addDevice(deviceTask.getDeviceBean().getName(), deviceTask.getDeviceBean().getProductKey(),
                deviceTask.getDeviceBean().getDeviceKey(), deviceTask.getDeviceBean().getBindingCode(),
                deviceTask.getDeviceBean().getCapabilitiesBitmask(), quecResult -> {
                    if (quecResult.isSuccess()) {
                        if (quecResult.getData() != null) {
                            QLog.i("bingDevice", QuecGsonUtil.INSTANCE.gsonString(quecResult.getData()));
                        }
                        // Only code 200 completes binding with state 108; the name becomes the
                        // product name plus the last four of the MAC for old devices, or of the
                        // device key otherwise.
                        if (quecResult.getCode() == 200) {
                            repository.setDeviceTimeZone(deviceTask.getDeviceBean().getProductKey(),
                                    deviceTask.getDeviceBean().getDeviceKey());
                            deviceTask.getDeviceBean().setDeviceBindState(108);
                            deviceTask.getDeviceBean().setDeviceImage(quecResult.getData().getProductLogo());
                            if (deviceTask.getDeviceBean().getDeviceType() == SmartConfigDeviceConst.QUEC_OLD_DEVICE) {
                                deviceTask.getDeviceBean().setName(quecResult.getData().getProductName() + SmartConfigDeviceUtil.getLastFourMac(deviceTask.getDeviceBean().getMac()));
                            } else {
                                deviceTask.getDeviceBean().setName(quecResult.getData().getProductName() + SmartConfigDeviceUtil.getLastFourDK(deviceTask.getDeviceBean().getDeviceKey()));
                            }
                            deviceTask.getDeviceBean().setDeviceBindModel(quecResult.getData().getBindingMode());
                            setDeviceState(deviceTask);
                        }
                        // Other codes leave the state at 107, so polling continues; the message
                        // and type stored here are what case 109 reports if the timer ends first.
                        // For code 200 the final else also stores the message.
                        if (quecResult.getCode() == SmartConfigDeviceConst.ERROR_CODE_5229) {
                            deviceTask.getDeviceBean().setMessageType(SmartConfigDeviceConst.ERROR_CODE_5229);
                            deviceTask.getDeviceBean().setMessage(quecResult.getMsg());
                        } else if (quecResult.getCode() == SmartConfigDeviceConst.ERROR_CODE_5460 || quecResult.getCode() == SmartConfigDeviceConst.ERROR_CODE_5461 || quecResult.getCode() == SmartConfigDeviceConst.ERROR_CODE_5462) {
                            deviceTask.getDeviceBean().setMessageType(SmartConfigDeviceConst.QUEC_DEVICE_BINGING_CODE_FAIL);
                            deviceTask.getDeviceBean().setMessage(quecResult.getMsg());
                        } else if (quecResult.getCode() == SmartConfigDeviceConst.ERROR_CODE_5618) {
                            deviceTask.getDeviceBean().setMessageType(SmartConfigDeviceConst.ERROR_CODE_5618);
                            deviceTask.getDeviceBean().setMessage(quecResult.getMsg());
                        } else {
                            deviceTask.getDeviceBean().setMessage(quecResult.getMsg());
                        }
                    }
                });
    }

    /**
     * Null is ignored; timing and progress are reset to zero so a rerun of the same bean counts
     * from the start.
     */
    public void stopDeviceCountDownTimer(DeviceBean deviceBean) {
        if (deviceBean == null) {
            return;
        }
        QuecConfigTimerManager.INSTANCE.releaseTimer(deviceBean);
        deviceBean.setBindingTiming(0);
        deviceBean.setProgress(0);
    }

    /**
     * Gate for every transition: after a cancel, each change stops that device's timer and
     * releases the repository instead of advancing, so no further listener calls follow for it.
     */
    private void setDeviceState(DeviceTask deviceTask) {
        if (stopTask) {
            stopDeviceCountDownTimer(deviceTask.getDeviceBean());
            repository.release();
            return;
        }
        getDevicesState(deviceTask);
    }

}
