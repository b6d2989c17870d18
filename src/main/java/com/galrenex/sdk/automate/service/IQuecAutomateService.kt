package com.galrenex.sdk.automate.service

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.sdk.automate.api.convertor.PropertyConvertor
import com.galrenex.sdk.automate.api.model.QuecAutoListModel
import com.galrenex.sdk.automate.api.model.QuecAutoLogDataModel
import com.galrenex.sdk.automate.api.model.QuecAutomationActionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationModel
import com.galrenex.sdk.automate.api.model.QuecPublishedAutoProductTSLModel
import com.galrenex.sdk.automate.api.model.QuecTestAutomationResultModel

/**
 * Every call reports through its callback instead of a return value. Callers must not expect a
 * result on the calling thread before the callback fires.
 */
interface IQuecAutomateService {

    /**
     * Modify automation
     *
     * @param automationModel Automation model, need include automationId
     * @param callBack        Modify result
     */
    fun editAutomation(automationModel: QuecAutomationModel, callBack: QuecSimpleCallBack)

    /**
     * Delete automation
     *
     * @param automationId automation Id
     * @param callBack     deletion result
     */
    fun deleteAutomation(automationId: Long, callBack: QuecCallback<Any>)

    /**
     * Get automation details for editing
     *
     * @param automationId Automation ID
     * @param callBack     Automation details
     */
    fun getAutomationInfo(
        automationId: Long,
        callBack: QuecCallback<QuecAutomationModel>
    )

    /**
     * Create automation
     *
     * @param automationModel Automation details
     * @param callBack        Creation result, returned ID is the newly created automation ID
     */
    fun addAutomation(
        automationModel: QuecAutomationModel,
        callBack: QuecCallback<Long>
    )

    /**
     * Get automation list
     *
     * @param pageNumber pagination index, used to get the next page data
     * @param pageSize   Pagination size, used to specify the list size returned by one request
     * @param callBack   callback
     */
    fun getAutomationList(
        pageNumber: Int,
        pageSize: Int,
        callBack: QuecCallback<QuecAutoListModel>
    )


    /**
     * Enable/disable specified automation
     * @param automationId Automation ID
     * @param open Enable status
     * @param callBack Enable/disable result
     */
    fun updateAutomationSwitchStatus(
        automationId: Long, open: Boolean,
        callBack: QuecCallback<Any>
    )

    /**
     * Automation test execution
     *
     * @param actions Operations to execute
     * @param timeout Maximum waiting timeout for test execution results
     * @param callBack callback, returned ID is used for obtaining test automation execution results
     */
    fun testAutomationInfo(
        actions: List<QuecAutomationActionModel>,
        timeout: Long,
        callBack: QuecCallback<Long>
    )

    /**
     * Clear all automation logs
     * @param callBack
     */
    fun clearAutomationLogs(callBack: QuecCallback<Any>)

    /**
     * Get test automation execution results
     * @param testResultId Test automation execution result ID
     * @param callBack callback
     */
    fun getTestAutomationResult(
        testResultId: Long,
        callBack: QuecCallback<QuecTestAutomationResultModel>
    )

    /**
     * Get configurable conditions and operations for automation products
     * @param productKey Product ProductKey
     * @param type Filter property type
     * @param convertor Property model, filter and parse properties
     * @param callBack callback
     */
     fun <T> getAutomationTSLWithProductKey(
        productKey: String,
        type: Int,
        convertor: PropertyConvertor<T>,
        callBack: QuecCallback<QuecPublishedAutoProductTSLModel<T>>
    )

    /**
     * Automation log list
     * @param lastLogId Last log ID
     * @param limit     Pagination size, used to specify the list size returned by one request
     * @param callBack  callback
     */
    fun getAutomationLogList(
        lastLogId: Long,
        limit: Int,
        callBack: QuecCallback<List<QuecAutoLogDataModel>>
    )

    /**
     * Automation log details
     * @param logId Automation Log ID
     * @param callBack callback
     */
    fun getAutomationLogDetail(logId: Long, callBack: QuecCallback<QuecAutoLogDataModel>)
}
