/*
 * Turns string resource ids into display text for code that has no Context of its own. init stores
 * the application context, and each get call asks the context returned by LocaleManager.wrap for
 * the string. If that lookup throws, or init was never called, get formats a built-in template
 * instead. Ids without a template fall back to an empty string.
 */
package com.example.a5s.i18n

import android.content.Context
import com.example.a5s.R
import com.example.a5s.ui.base.LocaleManager
import java.util.Locale

object AppText {
    /**
     * Volatile, so a context stored by init on one thread is seen by get on another.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Keeps only the application context, so passing an Activity does not retain it; a later call
     * replaces the stored context.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    // Resolves the string from resources; uses the built-in templates if the lookup fails or no context is set.
    fun get(resId: Int, vararg args: Any): String {
        val context = localizedContext()
        if (context != null) {
            // Any exception from the lookup is caught here and not thrown to the caller, such as a
            // missing id or args that do not fit the resource's format.
            val result = runCatching {
                context.getString(resId, *args)
            }
            val value = result.getOrElse {
                // On failure the template is formatted with LocaleManager's current locale for
                // this context, not with the device default.
                fallbackValue(resId, args, LocaleManager.currentLocale(context))
            }
            if (value != null) {
                return value
            }
        }
        // Reached only before init has run; the template is then formatted with the JVM default
        // locale.
        return fallbackValue(resId, args, Locale.getDefault())
    }

    private fun localizedContext(): Context? {
        // Returns null until init has run.
        val context = appContext ?: return null
        return LocaleManager.wrap(context)
    }

    private fun fallbackValue(resId: Int, args: Array<out Any>, locale: Locale): String {
        // An id with no template yields an empty string, never null, so get always returns a
        // String.
        val template = fallbackTemplate(resId) ?: return ""
        // With no args the template is returned unformatted, so a template such as the
        // delay-seconds one keeps its literal %1$d.
        return if (args.isEmpty()) {
            template
        } else {
            // For example, the delay-seconds template with the single arg 5 has %1$d replaced by
            // 5. Extra args are ignored, but too few args or a wrong type makes String.format
            // throw, and that exception is not caught.
            String.format(locale, template, *args)
        }
    }

    private fun fallbackTemplate(resId: Int): String? {
        return when (resId) {
            R.string.automation_condition_empty_summary -> "未配置条件"
            R.string.automation_action_empty_summary -> "未配置动作"
            R.string.automation_ui_repeat_once -> "仅一次"
            R.string.automation_ui_repeat_every_day -> "每天"
            R.string.automation_ui_repeat_weekday -> "工作日"
            R.string.automation_ui_repeat_weekend -> "周末"
            R.string.automation_ui_weekday_mon -> "周一"
            R.string.automation_ui_weekday_tue -> "周二"
            R.string.automation_ui_weekday_wed -> "周三"
            R.string.automation_ui_weekday_thu -> "周四"
            R.string.automation_ui_weekday_fri -> "周五"
            R.string.automation_ui_weekday_sat -> "周六"
            R.string.automation_ui_weekday_sun -> "周日"
            R.string.automation_ui_open -> "打开"
            R.string.automation_ui_close -> "关闭"
            R.string.automation_summary_custom_weekdays -> "自定义日期"
            R.string.device_statistics_range_day -> "日"
            R.string.device_statistics_range_week -> "周"
            R.string.device_statistics_range_month -> "月"
            R.string.device_statistics_range_year -> "年"
            R.string.device_statistics_range_total -> "累计"
            R.string.device_statistics_metric_battery -> "电量"
            R.string.device_info_pv_dc_input -> "PV/DC 输入"
            R.string.dashboard_ac_input -> "AC 输入"
            R.string.dashboard_ac_output -> "AC 输出"
            R.string.dashboard_dc_output -> "DC 输出"
            R.string.device_statistics_metric_pv_generation -> "PV 发电量"
            R.string.device_statistics_metric_ac_charge_energy -> "AC累计充电量"
            R.string.device_statistics_metric_dc_output_energy -> "DC累计输出电量"
            R.string.device_statistics_metric_ac_output_energy -> "AC累计输出电量"
            R.string.automation_operator_eq -> "等于"
            R.string.automation_operator_neq -> "不等于"
            R.string.automation_operator_gt -> "大于"
            R.string.automation_operator_gte -> "大于等于"
            R.string.automation_operator_lt -> "小于"
            R.string.automation_operator_lte -> "小于等于"
            R.string.automation_operator_contains -> "包含"
            R.string.automation_operator_between -> "区间内"
            R.string.automation_summary_set_property -> "将%1\$s设置为%2\$s"
            R.string.automation_summary_run_scene -> "执行场景 %1\$s"
            // This template uses %d, so its arg must be an integer type or String.format throws.
            R.string.automation_summary_delay_seconds -> "延时 %1\$d 秒"
            R.string.automation_summary_delay_duration -> "延时 %1\$s"
            R.string.automation_ui_hour_unit -> "时"
            R.string.automation_ui_minute_unit -> "分"
            R.string.automation_ui_second_unit -> "秒"
            R.string.automation_validator_name_required -> "请输入自动化名称"
            R.string.automation_validator_name_too_long -> "自动化名称不能超过 30 个字符"
            R.string.automation_validator_condition_required -> "请先配置触发条件"
            R.string.automation_validator_action_required -> "请先配置执行动作"
            R.string.automation_validator_time_condition_required -> "请补充时间条件"
            R.string.automation_validator_execute_time_invalid -> "执行时间格式无效"
            R.string.automation_validator_weekdays_invalid -> "自定义重复日期无效"
            R.string.automation_validator_weekdays_required -> "请选择至少一个重复日期"
            R.string.automation_validator_operator_unsupported -> "当前属性不支持该判断方式"
            R.string.automation_validator_condition_value_required -> "请填写触发值"
            R.string.automation_validator_condition_value_invalid -> "触发值格式无效"
            R.string.automation_validator_action_device_required -> "请选择目标设备"
            R.string.automation_validator_action_property_required -> "请选择目标属性"
            R.string.automation_validator_action_value_required -> "请填写目标值"
            R.string.automation_validator_action_value_invalid -> "目标值格式无效"
            R.string.automation_validator_action_scene_required -> "请选择要执行的场景"
            R.string.automation_validator_action_delay_invalid -> "请输入有效的延时时间"
            R.string.automation_validator_action_delay_last_invalid -> "延时动作后必须还有一个动作"
            else -> null
        }
    }
}
