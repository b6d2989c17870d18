package com.galrenex.sdk.automate.api

import com.galrenex.sdk.automate.api.callbacks.CallBack
import com.galrenex.sdk.automate.api.convertor.PropertyConvertor
import com.galrenex.sdk.automate.api.model.QuecAutoListModel
import com.galrenex.sdk.automate.api.model.QuecAutoLogDataModel
import com.galrenex.sdk.automate.api.model.QuecAutomationActionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationModel
import com.galrenex.sdk.automate.api.model.QuecPublishedAutoProductTSLModel
import com.galrenex.sdk.automate.api.model.QuecTestAutomationResultModel

/**
 *
 * 自动化回调接口
 * 自动化提供的服务：
 * 1==增删改(暂不支持批量操作)自动化列表
 * 2==获取自动化列表(支持分页加载)
 * 3==获取自动化产品物模型
 * 4==测试指定自动化功能
 * 5==获取自动化日志列表
 * 6==获取自动化日志执行详情
 * 7==清空自动化日志列表
 * 8==控制自动化列表开关
 * 9==获取指定自动化功能详情
 *
 */
@Deprecated("已废弃")
interface IAutomateService {
    /*****
     * 增加一个自动化
     * 1==请注意，自动化模型当中，必须包含自动化条件和执行动作，缺一不可
     * 2==也就是Actions和Triggers两个列表都必须有数据
     * 3==Actions表示将要执行的操作列表
     * 4==Triggers表示触发条件
     */
    fun addAutomationWithAutomationModel(
        automationModel: QuecAutomationModel,
        callBack: CallBack<Long>
    )

    /*****
     * 测试一次新增的自动化功能
     * Actions表示将要执行的操作列表
     */
    fun testAutomationInfoWithAutomationModel(
        fid: String?, actions: List<QuecAutomationActionModel>,
        timeout: Long, callBack: CallBack<Long>
    )

    /*****
     * 编辑一个已存在的自动化
     * 1==请注意，自动化模型当中，必须包含自动化条件和执行动作，缺一不可
     * 2==也就是Actions和Triggers两个列表都必须有数据
     * 3==Actions表示将要执行的操作列表
     * 4==Triggers表示触发条件
     */
    fun editAutomationWithAutomationModel(
        automationModel: QuecAutomationModel,
        callBack: CallBack<Any>
    )

    /*****
     * 删除一个已经存在的自动化功能
     */
    fun deleteAutomation(fid: String?, automationId: Long, callBack: CallBack<Any>)

    /*****
     * 更新自动化的开关
     */
    fun updateAutomationSwitchStatusList(
        fid: String?,
        automationId: Long,
        open: Boolean,
        callBack: CallBack<Any>
    )

    /*****
     * 获取指定fid中的自动化列表
     */
    fun getAutomationList(fid: String?, pageNumber: Int, pageSize: Int, callBack: CallBack<QuecAutoListModel>)

    /*****
     * 获取指定自动化的信息
     */
    fun getAutomationInfo(fid: String?, automationId: Long, callBack: CallBack<QuecAutomationModel>)


    /*****
     * 获取指定自动化的日志列表
     */
    fun getAutomationLogList(fid: String?, lastLogId: Long, limit: Int, callBack: CallBack<List<QuecAutoLogDataModel>?>)

    /*****
     * 获取指定自动化日志的详情
     */
    fun getAutomationLogDetail(fid: String?, logId: Long, callBack: CallBack<QuecAutoLogDataModel>)

    /*****
     * 获取测试自动化功能日志的详情
     */
    fun getTestAutomation(testResultId: Long, callBack: CallBack<QuecTestAutomationResultModel>)

    /*****
     * 清空指定自动化日志列表
     */
    fun clearAutomationLogs(fid: String?, callBack: CallBack<Any>)

    /*****
     * < T> :生成具体的泛型类实体
     *
     * 根据指定的productKey获取当前产品的所有物模型
     */
    fun <T> getAutomationTSLWithProductKey(
        productKey: String,
        type: Int,
        convertor: PropertyConvertor<T>,
        callBack: CallBack<QuecPublishedAutoProductTSLModel<T>>
    )
}
