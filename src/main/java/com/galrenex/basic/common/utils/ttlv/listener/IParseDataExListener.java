/*
 * A separate interface rather than an extension of IParseDataListener, so it declares onSuccess
 * and onProcessing again alongside onTransparent.
 */
package com.galrenex.basic.common.utils.ttlv.listener;

import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel;

/**
 * Like IParseDataListener, and also receives transparent frames (command 36).
 */
public interface IParseDataExListener {
    void onSuccess(QuecTtlvCommandModel model);

    void onProcessing(String msg);

    void onTransparent(QuecTtlvTransparentModel model);
}
