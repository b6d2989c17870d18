package com.galrenex.app.quecnetwork.v2

import java.util.HashMap

/**
 * 网络请求配置
 *
 * @property headers 请求头
 * @property urlParams URL参数
 * @property formBody FormBody参数
 */
data class QuecRequestOption(
    var headers: HashMap<String, String>? = null,
    var urlParams: Map<String, Any?>? = null,
    var formBody: Map<String, String?>? = null
)
