/*
 * onProcessing gets a text message, not a model, so a rejected frame is reported only by that
 * text.
 */
package com.galrenex.basic.common.utils.ttlv.listener;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;

/**
 * Receives the frames DecodeTools.packetSlice decodes; onProcessing reports a frame it rejects
 * (checksum, illegal command, parse error).
 */
public interface IParseDataListener {
    void onSuccess(QuecTtlvCommandModel model);

    void onProcessing(String msg);
}
