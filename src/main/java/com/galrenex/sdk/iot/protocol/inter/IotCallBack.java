package com.galrenex.sdk.iot.protocol.inter;

import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.io.IOException;

/**
 * 连接回调
 */
public interface IotCallBack {
    /**
     * 连接失败
     * @param call 连接请求
     * @param e IOException
     */
    void onFailure(IotCall call, IOException e);

    /**
     * 连接响应
     * @param call 连接请求
     * @param response 响应
     * @throws IOException IOException
     */
    void onResponse(IotCall call, Response response) throws IOException;

}
