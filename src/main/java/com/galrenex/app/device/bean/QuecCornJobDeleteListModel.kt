/*
 * Carries the result of deleting timer rules, splitting rule IDs into a success list and a fail
 * list, each entry with its own result code and message.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecCornJobDeleteListModel(
    /**
     * 删除成功的定时规则数组
     */
    var successList: List<QuecCornJobDeleteModel>? = null,
    /**
     * 删除失败的定时规则数组
     */
    var failList: List<QuecCornJobDeleteModel>? = null
) : QuecBaseModel {

    /**
     * Both lists use this entry type; code defaults to 0 when it is not set.
     */
    data class QuecCornJobDeleteModel(
        /**
         * 具体的删除结果code
         */
        var code: Int = 0,
        /**
         * 具体的删除结果msg
         */
        var msg: String? = null,
        /**
         * 删除成功/失败的定时规则ID
         */
        var ruleId: String? = null
    ) : QuecBaseModel
}
