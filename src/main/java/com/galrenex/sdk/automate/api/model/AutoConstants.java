/*
 * Holds the fixed values that the automation code compares against. These cover limits and timing
 * for saving and test runs, local result and error codes, and nested holders of type codes for
 * timers, conditions, effect dates and times, actions, ability use and comparison operators. Every
 * field is a public static final primitive or String, so the compiler copies the value into each
 * caller, and a changed value only reaches code that is rebuilt. Nothing here checks or enforces a
 * value. The nested classes only group related codes, and the same number can mean different
 * things in different nested classes.
 */
package com.galrenex.sdk.automate.api.model;

/**
 * Some codes share values across groups, so a caller must know which group a code came from before
 * reading it: CODE_FAIL and SAVE_ERROR_CODE_DELAY_NOT_LAST are both -1, and CODE_EMPTY_DATA and
 * SAVE_ERROR_CODE_DEVICE_PRO_NOT_SET are both -2, while the save errors go on to -3 and -4.
 * TimerType.EVERY_DAY is 1 but EffectDateType.EVERY_DAY is 0. ALL_DAY joins DayOfWeek.MONDAY (1)
 * through SUNDAY (7) with commas, in that order. TEST_ACTION_WAIT_MILL is in milliseconds, so
 * 6000L is the six seconds its comment states. CompareType holds ASCII operators such as ">=", not
 * the symbols its comments show.
 */
public class AutoConstants {

    /**
     * 动作数量上限
     */
   public static final int ACTION_LIMIT_NUM = 50;

    /**
     * 试运行 动作之间延时 6s
     */
    public static final long TEST_ACTION_WAIT_MILL  = 6000L;

    /**
     * 限定条件占位格式化-全天
     */
    public static final String ALL_DAY  = "1,2,3,4,5,6,7";

    /**
     * 限定条件占位格式化-无
     */
    public static final String ONLY_ONCE = "";

    /**
     * 测试重复次数
     */
    public static final int TEST_ACTION_REPEAT = 2;

    /**
     * 类型-API错误
     */
    public static final int CODE_FAIL = -1;

    /**
     * 类型-空数据
     */
    public static final int CODE_EMPTY_DATA = -2;

    /**
     * 排序起始常量
     */
    public static final int SORT_START = 1;

    /**
     * Quec自动化相关业务键
     */
    public static final String QUEC_AUTO_SERVICE = "quec_auto_service";

    /**
     * 创建自动化成功
     */
    public static final int SAVE_AUTO_CREATE_SUC = 1;

    /**
     * 编辑自动化成功
     */
    public static final int SAVE_AUTO_EDIT_SUC = 2;

    /**
     * 动作数量超过上限
     */
    public static final int SAVE_AUTO_ERROR_ACTION_NUM_LIMIT = -3;

    /**
     * 自动化起止日期无效
     */
    public static final int SAVE_AUTO_ERROR_EFFECT_TIME = -4;

    /**
     * 自动化已经被其他用户移除
     */
    public static final int EDIT_AUTO_ERROR_AUTO_REMOVE_FROM_FAMILY = 100008;

    /**
     * 自动化在删除过程中不可编辑
     */
    public static final int EDIT_AUTO_ERROR_AUTO_DEL = 100015;

    /**
     * 编辑自动化-取消
     */
    public static final int EDIT_AUTO_CANCEL = 3;

    /**
     * 删除自动化
     * 已被其他用户，或者自己删除
     */
    public static final int EDIT_AUTO_DEL = 4;

    /**
     * 编辑自动化-存在新版本
     */
    public static final int EDIT_AUTO_NEW = 5;

    /**
     * 编辑自动化-新版本更新完成
     */
    public static final int EDIT_AUTO_UPDATE = 6;

    /**
     * 存储错误码-默认无错误
     */
    public static final int SAVE_ERROR_CODE_DEFAULT = 0;

    /**
     * 存储错误码-延时动作不处于最后
     */
    public static final int SAVE_ERROR_CODE_DELAY_NOT_LAST = -1;

    /**
     * 存储错误码-设备属性未设置
     */
    public static final int SAVE_ERROR_CODE_DEVICE_PRO_NOT_SET = -2;

    /**
     * 自动化执行-自动化执行结果
     */
    public static class AutoExecResult {

        /**
         * 默认 -
         */
        public static final int DEFAULT = -1;
        /**
         * 成功
         */
        public static final int SUCCESS = 0;
        /**
         * 部分成功
         */
        public static final int PART_SUCCESS = 1;
        /**
         * 失败
         */
        public static final int FAIL = 2;
    }

    /**
     * 自动化执行动作详情执行结果
     */
    public static class ActionExecResult {
        /**
         * 成功
         */
        public static final int SUCCESS = 0;
        /**
         * 失败
         */
        public static final int FAIL = 1;

    }

    /**
     * 定时类型
     */
    public static class TimerType {

        /**
         * 仅一次
         */
        public static final int ONCE = 0;

        /**
         * 每天
         */
        public static final int EVERY_DAY = 1;

        /**
         * 指定日期
         */
        public static final int SPECIFIC_DAY = 2;
    }

    /**
     * 自动化名称
     */
    public static class NameType {
        /**
         * 默认
         */
        public static final int DEFAULT = 1;

        /**
         * 用户定义
         */
        public static final int USER_DEFINED = 2;
    }

    /**
     * 条件满足规则
     */
    public static class SatisfyType {

        /**
         * 满足任一条件
         */
        public static final int MEET_ONE_CONDITION = 1;

        /**
         * 满足所有条件
         */
        public static final int MEET_ALL_CONDITIONS = 2;
    }

    /**
     * 条件类型
     */
    public static class ConditionType {

        /**
         * Holds 0, the same value as DEVICE_PROPERTY, so a condition type of 0 matches both
         * constants and a comparison cannot tell an unset type from a device property condition.
         */
        public static final int NULL = 0;

        /**
         * 设备属性
         */
        public static final int DEVICE_PROPERTY = 0;

        /**
         * 定时器，延时
         */
        public static final int TIMER = 1;
    }

    /**
     * 生效日期类型
     */
    public static class EffectDateType {

        /**
         * 每天
         */
        public static final int EVERY_DAY = 0;
        /**
         * 每周
         */
        public static final int EVERY_WEEK = 1;
        /**
         * 每月
         */
        public static final int EVERY_MONTH = 2;

        /**
         * 指定日期
         */
        public static final int SPECIFIC_DATE = 3;
    }

    /**
     * 每周
     */
    public static class DayOfWeek {
        /**
         * 周一
         */
        public static final int MONDAY = 1;
        /**
         * 周二
         */
        public static final int TUESDAY = 2;
        /**
         * 周三
         */
        public static final int WEDNESDAY = 3;
        /**
         * 周四
         */
        public static final int THURSDAY = 4;
        /**
         * 周五
         */
        public static final int FRIDAY = 5;
        /**
         * 周六
         */
        public static final int SATURDAY = 6;
        /**
         * 周日
         */
        public static final int SUNDAY = 7;
    }

    /**
     * 生效时间类型
     */
    public static class EffectTimeType {

        /**
         * 白天
         */
        public static final int DAYLIGHT = 0;
        /**
         * 夜晚
         */
        public static final int NIGHT = 1;
        /**
         * 全天
         */
        public static final int ALL_DAY = 2;
        /**
         * 指定时间段
         */
        public static final int SPECIFIC_TIME_FRAME = 3;
    }

    /**
     * 动作类型
     */
    public static class ActionType {

        /**
         * 延时执行下一个动作
         */
        public static final int DELAY_EXEC_NEXT_ACTION = 1;
        /**
         * 修改设备属性
         */
        public static final int MODIFY_DEVICE_PROPERTY = 2;
        /**
         * 修改组属性
         */
        public static final int MODIFY_GROUP_PROPERTY = 3;
        /**
         * 执行场景
         */
        public static final int EXEC_SCENE = 4;

    }

    /**
     * 能力属性
     */
    public static class AbilityProperty {
        /**
         * 既可当作条件，又可当作动作
         */
        public static final int CONDITION_OR_ACTION_CAN_US = 0;
        /**
         * 条件
         */
        public static final int CONDITION_CAN_USE = 1;
        /**
         * 动作
         */
        public static final int ACTION_CAN_USE = 2;
    }

    /**
     * 获取设备物模型的类型
     */
    public static class GetPropertyType {
        /**
         * 获取可用设备物模型的条件属性
         */
        public static final int CONDITION = 1;
        /**
         * 获取可用设备物模型的动作属性的
         */
        public static final int ACTION = 2;
    }

    /**
     * 常用对比 符号
     * ==，!=，>，≥，＜，≤
     */
    public static class CompareType {

        /**
         * =
         */
        public static final String EQUAL = "==";
        /**
         * !=
         */
        public static final String NOT_EQUAL = "!=";
        /**
         * >
         */
        public static final String GREATER = ">";
        /**
         * ≥
         */
        public static final String GREATER_OR_EQUAL = ">=";
        /**
         * ＜
         */
        public static final String LESS = "<";
        /**
         * ≤
         */
        public static final String LESS_OR_EQUAL = "<=";
    }
}
