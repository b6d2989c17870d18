package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Timer rule for one device; productKey and deviceKey have no default, so both must be supplied,
 * while ruleId stays null until the server assigns it.
 */
data class QuecCornJobModel(
    /**
     * 定时创建时间
     */
    var createTime: Long = 0L,
    /**
     * 定时对应的产品key
     */
    var productKey: String,
    /**
     * 定时对应的设备key
     */
    var deviceKey: String,

    /**
     * 定时规则ID由服务器生成并返回
     */
    var ruleId: String? = null,

    /**
     * 定时任务类型 "type": "timing"为只执行一次的定时类型 cycle为循环执行的定时类型 交互时需要从大写改为小写
     */
    var type: String? = null,

    /**
     * 定时开启状态 true已经开启，false未开启
     */
    var enabled: Boolean = false,

    /**
     * type选择为 cycle时，循环执行的时间
     */
    var dayOfWeek: String? = null,
    /**
     * 定时任务具体配置
     */
    var timers: List<QuecCornTimersModel>? = null,
) : QuecBaseModel {

    /**
     * One sub-timer; for type timing only time is required, for cycle both startTime and endTime
     * are required, and delay defaults to 0 seconds.
     */
    data class QuecCornTimersModel(
        /**
         * 各类型时对应的动作 格式 属性名=属性值&属性名=属性值（可传空）
         * 例如 mode=1&switch=0
         * 状态查询 mode=1&switch=0
         * 定时开启 mode=1&switch=1
         * 定时关闭 mode=1&switch=0
         * 空调温度 mode=1&switch=1&temperature=18
         * 空调电量 mode=1&switch=1&electric=1
         * action 字符串长度不能超过64；ca头不能超过1条；属性key不能重复
         */
        var action: String? = null,

        /**
         * 不传默认填写 0 倒计时，延时的时长、单位为s
         */
        var delay: Long = 0L,
        /**
         * 定时器类型为cycle必传 循环执行的截止时间,时区+时间 例如 2022-11-02T23:59:59 时区值范围为[-12,12]
         */
        var endTime: String? = null,
        /**
         * 定时器类型为cycle必传 循环执行的起始时间 时区+时间 例如 2022-11-01T00:00:00 时区值范围为[-12,12]
         */
        var startTime: String? = null,

        /**
         * 定时时间 时区+时间 例如 2022-11-01T00:00:00 时区值范围为[-12,12],type为timing时必传
         */
        var time: String? = null,

        /**
         * 定时配置中子定时的ID。由服务器生成并返回
         */
        var timerId: String? = null
    ) : QuecBaseModel
}
