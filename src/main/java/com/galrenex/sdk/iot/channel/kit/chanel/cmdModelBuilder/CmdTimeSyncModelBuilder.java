/*
 * Builds time-sync commands that carry the local current time and time zone, either as a reply to
 * a device report or as a pushed event. Both cases share one private builder.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder;

import com.galrenex.basic.common.utils.QuecTimeZoneUtil;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CmdTimeSyncModelBuilder {

    public static QuecTtlvCommandModel eventBuild() {
        return build(IotCmd.CMD_SEND_DEVICE_TIME_SYNC_EVENT);
    }

    public static QuecTtlvCommandModel ackBuild() {
        return build(IotCmd.CMD_DEVICE_TIME_SYNC_REPORT_ACK);
    }

    private static QuecTtlvCommandModel build(int cmd) {
        // Only the text "GMT" is removed, so a zone string of "GMT+08:00" is sent as "+08:00".
        String timeZone = QuecTimeZoneUtil.getCurrentTimeZone().replace("GMT", "");
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        List<TTLVData> payloads = new ArrayList<>();
        // The timestamp is epoch milliseconds read at build time, so a model built early and sent
        // later carries the older time.
        TTLVData timestamp = new TTLVData<>(1, 2, System.currentTimeMillis(), true);
        TTLVData zone = new TTLVData<>(2, 3, timeZone.getBytes(StandardCharsets.UTF_8), true);
        payloads.add(timestamp);
        payloads.add(zone);
        model.setCmd(cmd);
        model.setPayloads(payloads);
        return model;
    }

}
