/*
 * Extracts the bind status by decoding manufacturer advertisement bytes into a QuecBleInfo.
 */
package com.galrenex.app.blesdk.utils;

import com.galrenex.app.blesdk.v2.entry.QuecBleInfo;

public class ManufacturerAnalysisUtils {

    /**
     * 从厂商广播数据中解析绑定状态
     */
    public static int getBindStatus(byte[] manufacturerData) {
        return QuecBleInfo.Companion.decodeData(manufacturerData).getBindStatus();
    }
}
