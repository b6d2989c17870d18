package com.galrenex.sdk.iot.protocol.inter;

import com.galrenex.sdk.iot.protocol.inter.session.bean.Request;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.io.IOException;

/**
 * 连接-获取数据请求
 */
public interface IotCall extends Cloneable {
    /**
     * 返回此请求的{@linkplain Request 原始请求}
     *
     * @return Request
     */
    Request request();

    /**
     * 立即执行请求并返回响应。 阻塞直到响应可用为止。
     * @return Response
     * @throws IOException IOException
     */
    Response execute() throws IOException;

    /**
     * 通过在其{@linkplain #request() 原始请求}上安排通知效果，请求对服务器进行异步处理
     * @param responseCallback IotCallBack监听器
     */
    void enqueue(IotCallBack responseCallback);

    /**
     * 取消请求（如果可以）。尚未执行完成的请求将引发 {@linkplain IOException}
     */
    void cancel();

    /**
     * 当前请求是否已执行
     * @return boolean
     */
    boolean isExecuted();

    /**
     * 当前请求是否被取消掉
     * @return boolean
     */
    boolean isCanceled();

    /**
     * 克隆
     * @return IotCall
     */
    IotCall clone();

    /**
     * Creates calls from requests.
     */
    interface Factory {
        /**
         * 产生请求
         * @param request 请求对象
         * @return IotCall
         */
        IotCall newCall(Request request);
    }
}
