package com.galrenex.sdk.smart.config.callback

import com.galrenex.sdk.smart.config.bean.ProductInfo

/**
 * Only one of the two methods is expected per request.
 */
interface QuecProductInfoListener {
    /**
     * 网络正常，获取产品信息成功
     * @param productInfo 产品信息
     */
    fun onSuccess(productInfo: ProductInfo)

    /**
     * 网络异常，获取产品信息失败
     * @param e 异常
     */
    fun onFailure(e: Throwable)
}
