package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Des   : 家庭模式配置信息
 */
data class QuecFamilyModeConfigModel(
    /**
     * 是否开启自动场景切换
     */
    var enabledAutoSwitch: Boolean = false,
    /**
     * 是否开启家庭模式
     */
    var enabledFamilyMode: Boolean = false,
    /**
     * 家庭模式是否预生效
     */
    var preEnabledFamilyMode: Boolean = false
) :QuecBaseModel
