package com.galrenex.sdk.automate.api;

import android.content.Context;

import com.galrenex.sdk.automate.AutomateServiceImpl;
import com.galrenex.sdk.automate.api.callbacks.CallBack;
import com.galrenex.sdk.automate.api.convertor.PropertyConvertor;
import com.galrenex.sdk.automate.api.model.QuecAutoListModel;
import com.galrenex.sdk.automate.api.model.QuecAutoLogDataModel;
import com.galrenex.sdk.automate.api.model.QuecAutomationActionModel;
import com.galrenex.sdk.automate.api.model.QuecAutomationModel;
import com.galrenex.sdk.automate.api.model.QuecPublishedAutoProductTSLModel;
import com.galrenex.sdk.automate.api.model.QuecTestAutomationResultModel;

import java.util.List;

/**
 * 自动化功能
 */
@Deprecated
public class QuecAutomateServiceManager implements IAutomateService {

    /**
     * Volatile is what makes the double-checked lock in getInstance work: a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile QuecAutomateServiceManager instance = null;

    /**
     * Every public call forwards to this one implementation; the manager adds no checks, caching
     * or threading of its own.
     */
    private final IAutomateService service = new AutomateServiceImpl();

    /**
     * Private so that getInstance is the only way to obtain the shared manager.
     */
    private QuecAutomateServiceManager() {
    }

    /**
     * This does nothing and keeps no context, so calling it is optional and calling it more than
     * once has no effect.
     */
    public void init(Context context) {

    }

    /**
     * get instance
     *
     * @return {@link QuecAutomateServiceManager}
     */
    public static QuecAutomateServiceManager getInstance() {
        // The first check outside the lock keeps later calls cheap once the instance exists.
        if (instance == null) {
            synchronized (QuecAutomateServiceManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two managers.
                if (instance == null) {
                    instance = new QuecAutomateServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 新增自动化
     *
     * @param model       自动化model
     * @param quecRequest 回调
     */
    @Override
    public void addAutomationWithAutomationModel(QuecAutomationModel model, CallBack<Long> quecRequest) {
        // The id given to the callback comes from the service; this layer neither validates the
        // model nor checks the action limit.
        service.addAutomationWithAutomationModel(model, quecRequest);
    }

    /**
     * 编辑自动化
     *
     * @param model       自动化model
     * @param quecRequest 回调
     */
    @Override
    public void editAutomationWithAutomationModel(QuecAutomationModel model, CallBack<Object> quecRequest) {
        service.editAutomationWithAutomationModel(model, quecRequest);
    }

    /**
     * 获取自动化列表
     *
     * @param familyId    家庭id
     * @param page        页码
     * @param size        个数
     * @param quecRequest 回调
     */
    @Override
    public void getAutomationList(String familyId, int page, int size, CallBack<QuecAutoListModel> quecRequest) {
        // Paging is page number plus size, unlike the log list, which pages by nextId.
        service.getAutomationList(familyId, page, size, quecRequest);
    }

    /**
     * 自动化开关状态更新
     *
     * @param familyId    家庭id
     * @param automateId  自动化id
     * @param bEnable     状态
     * @param quecRequest 回调
     */
    @Override
    public void updateAutomationSwitchStatusList(String familyId, long automateId, boolean bEnable, CallBack<Object> quecRequest) {
        service.updateAutomationSwitchStatusList(familyId, automateId, bEnable, quecRequest);
    }

    /**
     * 删除自动化
     *
     * @param familyId    家庭id
     * @param automateId  自动化id
     * @param quecRequest 回调
     */
    @Override
    public void deleteAutomation(String familyId, long automateId, CallBack<Object> quecRequest) {
        service.deleteAutomation(familyId, automateId, quecRequest);
    }

    /**
     * 自动化详情
     *
     * @param familyId    家庭id
     * @param automateId  自动化id
     * @param quecRequest 回调
     */
    @Override
    public void getAutomationInfo(String familyId, long automateId, CallBack<QuecAutomationModel> quecRequest) {
        service.getAutomationInfo(familyId, automateId, quecRequest);
    }

    /**
     * 自动化试运行 -- 执行动作
     *
     * @param familyId     家庭id
     * @param actionList   动作列表
     * @param ruleDelaySec 延时时间
     * @param quecRequest  回调
     */
    @Override
    public void testAutomationInfoWithAutomationModel(String familyId, List<QuecAutomationActionModel> actionList, long ruleDelaySec, CallBack<Long> quecRequest) {
        // Only the action list and delay are sent, not a whole automation; the id returned is
        // meant for getTestAutomation.
        service.testAutomationInfoWithAutomationModel(familyId, actionList, ruleDelaySec, quecRequest);
    }

    /**
     * 自动化日志详情
     *
     * @param familyId    家庭id
     * @param logId       日志id
     * @param quecRequest 回调
     */
    @Override
    public void getAutomationLogDetail(String familyId, long logId, CallBack<QuecAutoLogDataModel> quecRequest) {
        service.getAutomationLogDetail(familyId, logId, quecRequest);
    }

    /**
     * 自动化日志列表
     *
     * @param familyId    家庭id
     * @param nextId      下一页id
     * @param size        个数
     * @param quecRequest 结果回调
     */
    @Override
    public void getAutomationLogList(String familyId, long nextId, int size, CallBack<List<QuecAutoLogDataModel>> quecRequest) {
        // The log list pages by the nextId cursor rather than by page number.
        service.getAutomationLogList(familyId, nextId, size, quecRequest);
    }

    /**
     * 获取自动化物模型
     *
     * @param productKey  产品key
     * @param type        类型
     * @param listener    {@link PropertyConvertor}
     * @param quecRequest 结果回调
     * @param <T>         属性类型
     */
    @Override
    public <T> void getAutomationTSLWithProductKey(String productKey, int type, PropertyConvertor<T> listener, CallBack<QuecPublishedAutoProductTSLModel<T>> quecRequest) {
        // The convertor decides the property type T in the returned model; type is expected to be
        // one of AutoConstants.GetPropertyType.
        service.getAutomationTSLWithProductKey(productKey, type, listener, quecRequest);
    }

    /**
     * 清空自动化日志
     *
     * @param familyId    家庭id
     * @param quecRequest 回调
     */
    @Override
    public void clearAutomationLogs(String familyId, CallBack<Object> quecRequest) {
        service.clearAutomationLogs(familyId, quecRequest);
    }

    /**
     * 试运行自动化 -- 获取回执
     *
     * @param testId      自动化试运行任务id
     * @param quecRequest 回调
     */
    @Override
    public void getTestAutomation(long testId, CallBack<QuecTestAutomationResultModel> quecRequest) {
        // testId is the value handed back by testAutomationInfoWithAutomationModel.
        service.getTestAutomation(testId, quecRequest);
    }
}
