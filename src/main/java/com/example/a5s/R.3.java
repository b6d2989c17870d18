package com.example.a5s;

// Generated resource-identifier holder. This part holds the string identifiers
// for the device sharing, statistics, status, login, message, OTA, profile,
// property and PV screens, among others.
public final class R {
  public static final class string {
    public static int device_share_loading_users=0x7f110414;

    public static int device_share_login_required=0x7f110415;

    public static int device_share_no_code=0x7f110416;

    public static int device_share_not_supported_local=0x7f110417;

    public static int device_share_qr_hint=0x7f110418;

    public static int device_share_qr_pending=0x7f110419;

    public static int device_share_refresh=0x7f11041a;

    public static int device_share_refreshing=0x7f11041b;

    public static int device_share_regenerate_code=0x7f11041c;

    public static int device_share_revoke=0x7f11041d;

    public static int device_share_revoke_confirm_message=0x7f11041e;

    public static int device_share_revoke_confirm_title=0x7f11041f;

    public static int device_share_revoke_failed=0x7f110420;

    public static int device_share_revoke_success=0x7f110421;

    public static int device_share_revoking=0x7f110422;

    public static int device_share_scan_detected=0x7f110423;

    public static int device_share_scan_frame_hint=0x7f110424;

    public static int device_share_scan_image_decoding=0x7f110425;

    public static int device_share_scan_image_no_code=0x7f110426;

    public static int device_share_scan_image_read_failed=0x7f110427;

    public static int device_share_scan_intro=0x7f110428;

    public static int device_share_scan_invalid=0x7f110429;

    public static int device_share_scan_invalid_title=0x7f11042a;

    public static int device_share_scan_login_required_message=0x7f11042b;

    public static int device_share_scan_login_required_title=0x7f11042c;

    public static int device_share_scan_manual_input=0x7f11042d;

    public static int device_share_scan_manual_input_hint=0x7f11042e;

    public static int device_share_scan_manual_input_title=0x7f11042f;

    public static int device_share_scan_notice_action=0x7f110430;

    public static int device_share_scan_notice_message=0x7f110431;

    public static int device_share_scan_notice_title=0x7f110432;

    public static int device_share_scan_permission_required=0x7f110433;

    public static int device_share_scan_permission_title=0x7f110434;

    public static int device_share_scan_pick_from_album=0x7f110435;

    public static int device_share_scan_title=0x7f110436;

    public static int device_share_scan_waiting=0x7f110437;

    public static int device_share_shared_at=0x7f110438;

    public static int device_share_status_accepted=0x7f110439;

    public static int device_share_status_expired=0x7f11043a;

    public static int device_share_status_pending=0x7f11043b;

    public static int device_share_summary=0x7f11043c;

    public static int device_share_title=0x7f11043d;

    public static int device_share_uid_format=0x7f11043e;

    public static int device_share_unknown_user=0x7f11043f;

    public static int device_share_usage_30d=0x7f110440;

    public static int device_share_usage_7d=0x7f110441;

    public static int device_share_usage_90d=0x7f110442;

    public static int device_share_usage_expire=0x7f110443;

    public static int device_share_usage_forever=0x7f110444;

    public static int device_share_usage_forever_detail=0x7f110445;

    public static int device_share_usage_until=0x7f110446;

    public static int device_share_user_list=0x7f110447;

    public static int device_statistics_cache_fallback_hint=0x7f110448;

    public static int device_statistics_card=0x7f110449;

    public static int device_statistics_card_action=0x7f11044a;

    public static int device_statistics_card_chip=0x7f11044b;

    public static int device_statistics_card_summary=0x7f11044c;

    public static int device_statistics_card_title=0x7f11044d;

    public static int device_statistics_chart_reset=0x7f11044e;

    public static int device_statistics_data_title=0x7f11044f;

    public static int device_statistics_detail_latest_label=0x7f110450;

    public static int device_statistics_detail_range_label=0x7f110451;

    public static int device_statistics_empty=0x7f110452;

    public static int device_statistics_expand_chart=0x7f110453;

    public static int device_statistics_filter_device=0x7f110454;

    public static int device_statistics_filter_device_hint=0x7f110455;

    public static int device_statistics_filter_range=0x7f110456;

    public static int device_statistics_fullscreen_hint=0x7f110457;

    public static int device_statistics_group_energy=0x7f110458;

    public static int device_statistics_group_power=0x7f110459;

    public static int device_statistics_live_fallback_hint=0x7f11045a;

    public static int device_statistics_load_failed=0x7f11045b;

    public static int device_statistics_max_format=0x7f11045c;

    public static int device_statistics_metric_ac_charge_energy=0x7f11045d;

    public static int device_statistics_metric_ac_input_power=0x7f11045e;

    public static int device_statistics_metric_ac_output_energy=0x7f11045f;

    public static int device_statistics_metric_ac_output_power=0x7f110460;

    public static int device_statistics_metric_battery=0x7f110461;

    public static int device_statistics_metric_dc_output_energy=0x7f110462;

    public static int device_statistics_metric_dc_output_power=0x7f110463;

    public static int device_statistics_metric_pv_generation=0x7f110464;

    public static int device_statistics_metric_pv_power=0x7f110465;

    public static int device_statistics_min_format=0x7f110466;

    public static int device_statistics_no_device_selected=0x7f110467;

    public static int device_statistics_no_supported_device=0x7f110468;

    public static int device_statistics_online_label=0x7f110469;

    public static int device_statistics_open_failed=0x7f11046a;

    public static int device_statistics_partial_metrics_hint=0x7f11046b;

    public static int device_statistics_preparing=0x7f11046c;

    public static int device_statistics_range_day=0x7f11046d;

    public static int device_statistics_range_month=0x7f11046e;

    public static int device_statistics_range_total=0x7f11046f;

    public static int device_statistics_range_week=0x7f110470;

    public static int device_statistics_range_year=0x7f110471;

    public static int device_statistics_refresh_failed_keep_current_hint=0x7f110472;

    public static int device_statistics_reload=0x7f110473;

    public static int device_statistics_retry=0x7f110474;

    public static int device_statistics_sdk_hint=0x7f110475;

    public static int device_statistics_source_live=0x7f110476;

    public static int device_statistics_total_label=0x7f110477;

    public static int device_statistics_trackable_label=0x7f110478;

    public static int device_statistics_waiting_device=0x7f110479;

    public static int device_status_count=0x7f11047a;

    public static int device_status_load_failed=0x7f11047b;

    public static int device_status_loading=0x7f11047c;

    public static int device_status_login_required=0x7f11047d;

    public static int device_status_refreshing=0x7f11047e;

    public static int device_weather_card=0x7f11047f;

    public static int dialog_ble_scan_timeout_continue=0x7f110480;

    public static int dialog_ble_scan_timeout_note=0x7f110481;

    public static int dialog_ble_scan_timeout_step_1=0x7f110482;

    public static int dialog_ble_scan_timeout_step_2=0x7f110483;

    public static int dialog_ble_scan_timeout_title=0x7f110484;

    public static int duration_hours=0x7f110486;

    public static int duration_hours_minutes=0x7f110487;

    public static int duration_minutes=0x7f110488;

    public static int echarger_1200_power_precision_tip=0x7f110489;

    public static int echarger_1200_voltage_precision_tip=0x7f11048a;

    public static int echarger_card_dc_output=0x7f11048b;

    public static int echarger_card_dc_pv_input=0x7f11048c;

    public static int echarger_marker_charge_cutoff=0x7f11048d;

    public static int echarger_marker_start=0x7f11048e;

    public static int echarger_output_power_warning_message=0x7f11048f;

    public static int echarger_start_voltage_info_message=0x7f110490;

    public static int echarger_start_voltage_info_title=0x7f110491;

    public static int edit_profile_avatar_letter=0x7f110492;

    public static int edit_profile_avatar_letter_hint=0x7f110493;

    public static int edit_profile_choose_avatar=0x7f110494;

    public static int edit_profile_nickname=0x7f110495;

    public static int edit_profile_nickname_hint=0x7f110496;

    public static int edit_profile_title=0x7f110497;

    public static int energy_detail_ac_charge_cost=0x7f110498;

    public static int energy_detail_ac_input_ratio=0x7f110499;

    public static int energy_detail_ac_output_ratio=0x7f11049a;

    public static int energy_detail_co2_reduction=0x7f11049b;

    public static int energy_detail_current_tariff=0x7f11049c;

    public static int energy_detail_dc_output_ratio=0x7f11049d;

    public static int energy_detail_input_output_ratio=0x7f11049e;

    public static int energy_detail_kg_unit=0x7f11049f;

    public static int energy_detail_output_cost=0x7f1104a0;

    public static int energy_detail_pv_generation_savings=0x7f1104a1;

    public static int energy_detail_pv_input_ratio=0x7f1104a2;

    public static int energy_detail_ratio_card=0x7f1104a3;

    public static int energy_detail_savings_card=0x7f1104a4;

    public static int energy_detail_tariff_settings=0x7f1104a5;

    public static int energy_detail_title=0x7f1104a6;

    public static int energy_tariff_add_rule=0x7f1104a7;

    public static int energy_tariff_billing_mode=0x7f1104a8;

    public static int energy_tariff_delete_rule_short=0x7f1104a9;

    public static int energy_tariff_end_time=0x7f1104aa;

    public static int energy_tariff_fixed=0x7f1104ab;

    public static int energy_tariff_fixed_price=0x7f1104ac;

    public static int energy_tariff_fixed_price_format=0x7f1104ad;

    public static int energy_tariff_overlap_error=0x7f1104ae;

    public static int energy_tariff_rule_flat=0x7f1104af;

    public static int energy_tariff_rule_peak=0x7f1104b0;

    public static int energy_tariff_rule_valley=0x7f1104b1;

    public static int energy_tariff_saved=0x7f1104b2;

    public static int energy_tariff_settings_title=0x7f1104b3;

    public static int energy_tariff_start_time=0x7f1104b4;

    public static int energy_tariff_time_of_use=0x7f1104b5;

    public static int energy_tariff_time_rules=0x7f1104b6;

    public static int error_account_required=0x7f1104b8;

    public static int error_agreement_required=0x7f1104b9;

    public static int error_code_required=0x7f1104bd;

    public static int error_email_already_registered=0x7f1104be;

    public static int error_email_invalid=0x7f1104bf;

    public static int error_email_not_registered=0x7f1104c0;

    public static int error_link_clicked=0x7f1104c2;

    public static int error_password_invalid=0x7f1104c5;

    public static int error_password_mismatch=0x7f1104c6;

    public static int error_password_required=0x7f1104c7;

    public static int error_phone_already_registered=0x7f1104c8;

    public static int error_phone_invalid_cn=0x7f1104c9;

    public static int error_phone_not_registered=0x7f1104ca;

    public static int fd300_detail_section_dc_output=0x7f1104d7;

    public static int fd300_detail_section_pv=0x7f1104d8;

    public static int fd300_detail_section_usb_input=0x7f1104d9;

    public static int fd300_detail_section_usb_output=0x7f1104da;

    public static int fd300_detail_this_energy=0x7f1104db;

    public static int fd300_detail_title=0x7f1104dc;

    public static int fd300_detail_total_energy=0x7f1104dd;

    public static int fd300_detail_total_power=0x7f1104de;

    public static int fd300_metric_dc_out=0x7f1104df;

    public static int fd300_metric_pv=0x7f1104e0;

    public static int fd300_metric_usb_in=0x7f1104e1;

    public static int fd300_metric_usb_out=0x7f1104e2;

    public static int fd300_title_default=0x7f1104e3;

    public static int fd300_usb_output=0x7f1104e4;

    public static int forgot_entry=0x7f1104ec;

    public static int forgot_failed=0x7f1104ed;

    public static int forgot_page_title=0x7f1104ee;

    public static int forgot_submit=0x7f1104ef;

    public static int forgot_success=0x7f1104f0;

    public static int gcm_defaultSenderId=0x7f1104f1;

    public static int google_api_key=0x7f1104f5;

    public static int google_app_id=0x7f1104f6;

    public static int google_crash_reporting_api_key=0x7f1104f7;

    public static int google_storage_bucket=0x7f1104f8;

    public static int help_center_load_failed=0x7f1104fa;

    public static int help_center_loading=0x7f1104fb;

    public static int help_center_open_failed=0x7f1104fc;

    public static int home_add_card=0x7f1104fe;

    public static int home_add_device=0x7f1104ff;

    public static int home_ai_guard_subtitle=0x7f110500;

    public static int home_ai_guard_title=0x7f110501;

    public static int home_avatar=0x7f110502;

    public static int home_common_title=0x7f110503;

    public static int home_create_scene=0x7f110504;

    public static int home_edit=0x7f110505;

    public static int home_scan=0x7f110506;

    public static int item_ble_device_text_01_devicename=0x7f11050a;

    public static int item_ble_device_text_02_aa_bb_cc_dd_ee_ff=0x7f11050b;

    public static int item_ble_device_text_03_not_paired=0x7f11050c;

    public static int item_ble_device_text_04_rssi_60=0x7f11050d;

    public static int item_ble_guide_card_hint=0x7f11050e;

    public static int item_ble_guide_card_model_text=0x7f11050f;

    public static int item_device_text_01_pecron_vdevo=0x7f110510;

    public static int item_device_text_02=0x7f110511;

    public static int item_tsl_row_text_01_title=0x7f110512;

    public static int item_tsl_row_text_02_sub=0x7f110513;

    public static int item_weather_card_text_01_27_c=0x7f110515;

    public static int item_weather_metric_row_text_01_metric=0x7f110516;

    public static int login_account_hint=0x7f110517;

    public static int login_agreement=0x7f110518;

    public static int login_clear=0x7f110519;

    public static int login_failed=0x7f11051a;

    public static int login_google_cancelled=0x7f11051b;

    public static int login_google_config_missing=0x7f11051c;

    public static int login_google_device_unavailable=0x7f11051d;

    public static int login_google_failed=0x7f11051e;

    public static int login_google_failed_friendly=0x7f11051f;

    public static int login_google_failed_generic=0x7f110520;

    public static int login_google_no_account=0x7f110521;

    public static int login_google_token_missing=0x7f110522;

    public static int login_next=0x7f110523;

    public static int login_page_title=0x7f110524;

    public static int login_password=0x7f110525;

    public static int login_password_hint=0x7f110526;

    public static int login_phone_hint_cn=0x7f110527;

    public static int login_secret_missing=0x7f110528;

    public static int login_submit=0x7f110529;

    public static int login_subtitle=0x7f11052a;

    public static int login_title=0x7f11052b;

    public static int login_token_missing=0x7f11052c;

    public static int login_with_google=0x7f11052d;

    public static int message_center_all_caught_up=0x7f11058d;

    public static int message_center_automation=0x7f11058e;

    public static int message_center_category_empty=0x7f11058f;

    public static int message_center_delete_confirm_message=0x7f110590;

    public static int message_center_delete_confirm_title=0x7f110591;

    public static int message_center_detail_device=0x7f110592;

    public static int message_center_detail_product=0x7f110593;

    public static int message_center_detail_scene=0x7f110594;

    public static int message_center_detail_time=0x7f110595;

    public static int message_center_device=0x7f110596;

    public static int message_center_device_alert=0x7f110597;

    public static int message_center_empty=0x7f110598;

    public static int message_center_login_required=0x7f110599;

    public static int message_center_manage=0x7f11059a;

    public static int message_center_read_all=0x7f11059b;

    public static int message_center_smart=0x7f11059c;

    public static int message_center_system=0x7f11059d;

    public static int message_center_unread_count=0x7f11059e;

    public static int message_settings_channel_app=0x7f11059f;

    public static int message_settings_channel_sms=0x7f1105a0;

    public static int message_settings_channel_voice=0x7f1105a1;

    public static int message_settings_hint=0x7f1105a2;

    public static int message_settings_load_failed=0x7f1105a3;

    public static int message_settings_loading=0x7f1105a4;

    public static int message_settings_login_required=0x7f1105a5;

    public static int message_settings_save=0x7f1105a6;

    public static int message_settings_save_failed=0x7f1105a7;

    public static int message_settings_save_success=0x7f1105a8;

    public static int message_settings_title=0x7f1105a9;

    public static int metric_current=0x7f1105aa;

    public static int metric_energy=0x7f1105ab;

    public static int metric_frequency=0x7f1105ac;

    public static int metric_power=0x7f1105ad;

    public static int metric_status=0x7f1105ae;

    public static int metric_temperature=0x7f1105af;

    public static int metric_total_energy=0x7f1105b0;

    public static int metric_tpsp=0x7f1105b1;

    public static int metric_voltage=0x7f1105b2;

    public static int mine_after_sales=0x7f1105b3;

    public static int mine_after_sales_hint=0x7f1105b4;

    public static int mine_avatar=0x7f1105b5;

    public static int mine_family_management=0x7f1105b6;

    public static int mine_help_center=0x7f1105b7;

    public static int mine_message_center=0x7f1105b8;

    public static int mine_user_name=0x7f1105b9;

    public static int mine_voice_service=0x7f1105ba;

    public static int ota_action_refresh=0x7f1105fc;

    public static int ota_action_retry=0x7f1105fd;

    public static int ota_action_start=0x7f1105fe;

    public static int ota_action_stop=0x7f1105ff;

    public static int ota_action_title=0x7f110600;

    public static int ota_channel_ble=0x7f110601;

    public static int ota_channel_cloud=0x7f110602;

    public static int ota_channel_unknown=0x7f110603;

    public static int ota_component_mcu=0x7f110604;

    public static int ota_component_module=0x7f110605;

    public static int ota_component_unknown=0x7f110606;

    public static int ota_dialog_content_label=0x7f110607;

    public static int ota_dialog_title=0x7f110608;

    public static int ota_dialog_upgrade_later=0x7f110609;

    public static int ota_dialog_upgrade_now=0x7f11060a;

    public static int ota_empty_message=0x7f11060b;

    public static int ota_empty_title=0x7f11060c;

    public static int ota_error_title=0x7f11060d;

    public static int ota_field_channel=0x7f11060e;

    public static int ota_field_device=0x7f11060f;

    public static int ota_field_plan=0x7f110610;

    public static int ota_field_progress=0x7f110611;

    public static int ota_field_status=0x7f110612;

    public static int ota_field_version=0x7f110613;

    public static int ota_latest_version_message=0x7f110614;

    public static int ota_list_summary=0x7f110615;

    public static int ota_loading=0x7f110616;

    public static int ota_notes_title=0x7f110617;

    public static int ota_section_current_version=0x7f110618;

    public static int ota_section_notes=0x7f110619;

    public static int ota_section_status=0x7f11061a;

    public static int ota_section_target_version=0x7f11061b;

    public static int ota_section_upgradeable_devices=0x7f11061c;

    public static int ota_sign_in_required_message=0x7f11061d;

    public static int ota_sign_in_required_title=0x7f11061e;

    public static int ota_status_expired=0x7f11061f;

    public static int ota_status_failed=0x7f110620;

    public static int ota_status_latest=0x7f110621;

    public static int ota_status_success=0x7f110622;

    public static int ota_status_upgrading=0x7f110623;

    public static int ota_status_waiting=0x7f110624;

    public static int password_empty_account=0x7f110625;

    public static int password_hint=0x7f110626;

    public static int password_rule=0x7f110627;

    public static int password_submit=0x7f110628;

    public static int password_title=0x7f110629;

    public static int privacy_policy=0x7f110630;

    public static int profile_avatar_letter_account_center=0x7f110631;

    public static int profile_avatar_letter_profile=0x7f110632;

    public static int profile_default_avatar_letter=0x7f110633;

    public static int profile_default_user=0x7f110634;

    public static int profile_go_login=0x7f110635;

    public static int profile_guest_account=0x7f110636;

    public static int profile_guest_account_short=0x7f110637;

    public static int profile_guest_avatar=0x7f110638;

    public static int profile_guest_name=0x7f110639;

    public static int profile_mode_guest=0x7f11063a;

    public static int profile_mode_mock=0x7f11063b;

    public static int profile_mode_real=0x7f11063c;

    public static int profile_no_saved_account=0x7f11063d;

    public static int profile_not_signed_in=0x7f11063e;

    public static int profile_signed_in=0x7f11063f;

    public static int project_id=0x7f110640;

    public static int property_battery_percentage=0x7f110641;

    public static int property_dc_input=0x7f110642;

    public static int property_eco_quiet_mode=0x7f110643;

    public static int property_lower_discharge_limit=0x7f110644;

    public static int property_machine_btn_light=0x7f110645;

    public static int property_remain_time=0x7f110646;

    public static int property_type_raw=0x7f110647;

    public static int property_unknown=0x7f110648;

    public static int property_upper_discharge_limit=0x7f110649;

    public static int property_ups_start_charge_value=0x7f11064a;

    public static int push_channel_general_description=0x7f11064b;

    public static int push_channel_general_name=0x7f11064c;

    public static int push_permission_denied=0x7f11064d;

    public static int pv_detail_co2_savings=0x7f11064e;

    public static int pv_detail_earning=0x7f11064f;

    public static int pv_detail_kwh_unit=0x7f110650;

    public static int pv_detail_last_12h=0x7f110651;

    public static int pv_detail_live_update=0x7f110652;

    public static int pv_detail_no_curve_data=0x7f110653;

    public static int pv_detail_port_power_fmt=0x7f110654;

    public static int pv_detail_port_title=0x7f110655;

    public static int pv_detail_port_voltage_fmt=0x7f110656;

    public static int pv_detail_power_curve=0x7f110657;

    public static int pv_detail_total_power=0x7f110658;

    public static int pv_detail_total_power_since_power_on=0x7f110659;

    public static int pv_detail_view_landscape=0x7f11065a;

    public static int pv_settings_co2_factor=0x7f11065b;

    public static int pv_settings_currency_unit=0x7f11065c;

    public static int pv_settings_earning_factor=0x7f11065d;

    public static int pv_settings_kg_per_kwh=0x7f11065e;

    public static int pv_settings_per_kwh_unit=0x7f11065f;
  }
}
