package com.example.a5s;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int activity_slide_in_from_left = 0x7f01000c;
        public static int activity_slide_in_from_right = 0x7f01000d;
        public static int activity_slide_out_to_left = 0x7f01000e;
        public static int activity_slide_out_to_right = 0x7f01000f;
        public static int slide_in_bottom = 0x7f010030;
        public static int slide_out_bottom = 0x7f010031;
    }

    public static final class animator {
        private animator() {}

        public static int pecron_center_ray_in = 0x7f020022;
        public static int pecron_left_ray_in = 0x7f020023;
        public static int pecron_right_ray_in = 0x7f020024;
        public static int pecron_ring_draw = 0x7f020025;
    }

    public static final class color {
        private color() {}

        public static int app_page_bg = 0x7f06001d;
        public static int auth_button_disabled = 0x7f06001e;
        public static int auth_button_enabled = 0x7f06001f;
        public static int auth_button_soft_bg = 0x7f060020;
        public static int auth_button_soft_text = 0x7f060021;
        public static int auth_button_text = 0x7f060022;
        public static int auth_card_bg = 0x7f060023;
        public static int auth_link = 0x7f060024;
        public static int bottom_dock_shadow_mid = 0x7f06002b;
        public static int bottom_dock_shadow_outer = 0x7f06002c;
        public static int bottom_nav_normal = 0x7f06002d;
        public static int bottom_nav_selected = 0x7f06002e;
        public static int bottom_nav_selected_bg = 0x7f06002f;
        public static int colorAccent = 0x7f06003e;
        public static int colorActionLink = 0x7f06003f;
        public static int colorAfterSalesChipBackground = 0x7f060040;
        public static int colorAfterSalesUploadBorder = 0x7f060041;
        public static int colorAutomationChoiceRowBackground = 0x7f060042;
        public static int colorAutomationChoiceRowSelectedBackground = 0x7f060043;
        public static int colorAutomationClockBadge = 0x7f060044;
        public static int colorAutomationDeviceChip = 0x7f060045;
        public static int colorAutomationExecutionText = 0x7f060046;
        public static int colorAutomationFlowArrow = 0x7f060047;
        public static int colorAutomationPickerHighlightFill = 0x7f060048;
        public static int colorAutomationPickerHighlightStroke = 0x7f060049;
        public static int colorAutomationPickerUnitText = 0x7f06004a;
        public static int colorAutomationSecondaryButtonBackground = 0x7f06004b;
        public static int colorAutomationSecondaryButtonStroke = 0x7f06004c;
        public static int colorAutomationSheetCard = 0x7f06004d;
        public static int colorAutomationSheetSecondary = 0x7f06004e;
        public static int colorAutomationSheetSelected = 0x7f06004f;
        public static int colorAutomationSheetSelectedText = 0x7f060050;
        public static int colorAutomationSliderActiveTrack = 0x7f060051;
        public static int colorAutomationSliderThumbFill = 0x7f060052;
        public static int colorAutomationSliderThumbStroke = 0x7f060053;
        public static int colorAutomationSliderTrack = 0x7f060054;
        public static int colorAvatarOptionSelectedBackground = 0x7f060055;
        public static int colorAvatarOptionUnselectedBackground = 0x7f060056;
        public static int colorAvatarOptionUnselectedBorder = 0x7f060057;
        public static int colorBackButtonStroke = 0x7f060058;
        public static int colorBackButtonSurface = 0x7f060059;
        public static int colorBackground = 0x7f06005a;
        public static int colorBatteryFillEnd = 0x7f06005b;
        public static int colorBatteryFillStart = 0x7f06005c;
        public static int colorBatteryGradientHigh = 0x7f06005d;
        public static int colorBatteryGradientLow = 0x7f06005e;
        public static int colorBatteryGradientMid = 0x7f06005f;
        public static int colorBatteryLow = 0x7f060060;
        public static int colorBatteryLowSoft = 0x7f060061;
        public static int colorBatteryNormal = 0x7f060062;
        public static int colorBatteryTrackBackground = 0x7f060063;
        public static int colorBatteryTrackBorder = 0x7f060064;
        public static int colorBatteryTrackFlat = 0x7f060065;
        public static int colorBatteryTrackStroke = 0x7f060066;
        public static int colorBleAddressText = 0x7f060067;
        public static int colorBleChipText = 0x7f060068;
        public static int colorBleSheetHandle = 0x7f060069;
        public static int colorBorder = 0x7f06006a;
        public static int colorBottomDockBackground = 0x7f06006b;
        public static int colorBottomDockSurface = 0x7f06006c;
        public static int colorBottomNavNormal = 0x7f06006d;
        public static int colorBottomNavSelected = 0x7f06006e;
        public static int colorBottomNavSelectedBg = 0x7f06006f;
        public static int colorCardBackground = 0x7f060070;
        public static int colorCharging = 0x7f060071;
        public static int colorChipBackground = 0x7f060072;
        public static int colorChipStroke = 0x7f060073;
        public static int colorDeviceOffline = 0x7f060074;
        public static int colorDeviceOnline = 0x7f060075;
        public static int colorDialogBody = 0x7f060076;
        public static int colorDialogBodyText = 0x7f060077;
        public static int colorDialogHandle = 0x7f060078;
        public static int colorDialogHint = 0x7f060079;
        public static int colorDialogHintText = 0x7f06007a;
        public static int colorDialogOptionBackground = 0x7f06007b;
        public static int colorDialogOptionSelected = 0x7f06007c;
        public static int colorDialogSecondaryButton = 0x7f06007d;
        public static int colorDialogTitle = 0x7f06007e;
        public static int colorDialogTitleText = 0x7f06007f;
        public static int colorDischarging = 0x7f060080;
        public static int colorDivider = 0x7f060081;
        public static int colorEditBadgeBackground = 0x7f060082;
        public static int colorElevatedSurface = 0x7f060083;
        public static int colorError = 0x7f060084;
        public static int colorFault = 0x7f060085;
        public static int colorFieldBackground = 0x7f060086;
        public static int colorFieldStroke = 0x7f060087;
        public static int colorHelpCardAccent = 0x7f060088;
        public static int colorHelpCardSummary = 0x7f060089;
        public static int colorHelpCardTitle = 0x7f06008a;
        public static int colorHelpCenterAccent = 0x7f06008b;
        public static int colorHelpCenterBody = 0x7f06008c;
        public static int colorHelpCenterCardGradientCenter = 0x7f06008d;
        public static int colorHelpCenterCardGradientEnd = 0x7f06008e;
        public static int colorHelpCenterCardGradientStart = 0x7f06008f;
        public static int colorHelpCenterCardStroke = 0x7f060090;
        public static int colorHint = 0x7f060091;
        public static int colorIconPrimary = 0x7f060092;
        public static int colorIconSecondary = 0x7f060093;
        public static int colorIllustrationDeviceBase = 0x7f060094;
        public static int colorIllustrationDeviceBlue = 0x7f060095;
        public static int colorIllustrationDeviceCap = 0x7f060096;
        public static int colorIllustrationDeviceGreen = 0x7f060097;
        public static int colorIllustrationDeviceHighlight = 0x7f060098;
        public static int colorIllustrationDeviceOrange = 0x7f060099;
        public static int colorIllustrationDeviceScreen = 0x7f06009a;
        public static int colorInfo = 0x7f06009b;
        public static int colorInputPower = 0x7f06009c;
        public static int colorLinkText = 0x7f06009d;
        public static int colorManualIconBackground = 0x7f06009e;
        public static int colorManualIconBorder = 0x7f06009f;
        public static int colorMessageBadge = 0x7f0600a0;
        public static int colorMessageChipBackground = 0x7f0600a1;
        public static int colorMessageChipText = 0x7f0600a2;
        public static int colorOnPrimary = 0x7f0600a3;
        public static int colorOnSurface = 0x7f0600a4;
        public static int colorOutputPower = 0x7f0600a5;
        public static int colorOverlayLoading = 0x7f0600a6;
        public static int colorOverlayScrim = 0x7f0600a7;
        public static int colorPanelBackground = 0x7f0600a8;
        public static int colorPanelButtonSecondaryBackground = 0x7f0600a9;
        public static int colorPanelOptionBackground = 0x7f0600aa;
        public static int colorPanelOptionSelectedBackground = 0x7f0600ab;
        public static int colorPantone2013U = 0x7f0600ac;
        public static int colorPrimary = 0x7f0600ad;
        public static int colorPrimaryContainer = 0x7f0600ae;
        public static int colorRipple = 0x7f0600af;
        public static int colorScanHintText = 0x7f0600b0;
        public static int colorScanOverlay = 0x7f0600b1;
        public static int colorScanStatusText = 0x7f0600b2;
        public static int colorScannerFrameStroke = 0x7f0600b3;
        public static int colorScannerOverlay = 0x7f0600b4;
        public static int colorScannerPreviewBackground = 0x7f0600b5;
        public static int colorScannerProgress = 0x7f0600b6;
        public static int colorScannerTextPrimary = 0x7f0600b7;
        public static int colorScannerTextSecondary = 0x7f0600b8;
        public static int colorSecondary = 0x7f0600b9;
        public static int colorSelectableOptionIdle = 0x7f0600ba;
        public static int colorSocialButtonBackground = 0x7f0600bb;
        public static int colorSocialButtonBorder = 0x7f0600bc;
        public static int colorSoftCardBackground = 0x7f0600bd;
        public static int colorSoftCardBorder = 0x7f0600be;
        public static int colorSolarInput = 0x7f0600bf;
        public static int colorSplashBackground = 0x7f0600c0;
        public static int colorStatsCardAccent = 0x7f0600c1;
        public static int colorStatsCardAction = 0x7f0600c2;
        public static int colorStatsCardGradientCenter = 0x7f0600c3;
        public static int colorStatsCardGradientEnd = 0x7f0600c4;
        public static int colorStatsCardGradientStart = 0x7f0600c5;
        public static int colorStatsCardIconSoft = 0x7f0600c6;
        public static int colorStatsCardStroke = 0x7f0600c7;
        public static int colorStatsCardSummary = 0x7f0600c8;
        public static int colorStatsCardTitle = 0x7f0600c9;
        public static int colorStatsCardValueLabel = 0x7f0600ca;
        public static int colorStatusBadgeBackground = 0x7f0600cb;
        public static int colorSuccess = 0x7f0600cc;
        public static int colorSurface = 0x7f0600cd;
        public static int colorSurfaceVariant = 0x7f0600ce;
        public static int colorTextDisabled = 0x7f0600cf;
        public static int colorTextPrimary = 0x7f0600d0;
        public static int colorTextSecondary = 0x7f0600d1;
        public static int colorTextTertiary = 0x7f0600d2;
        public static int colorUploadCardBackground = 0x7f0600d3;
        public static int colorUploadCardBorder = 0x7f0600d4;
        public static int colorWarning = 0x7f0600d5;
        public static int colorWeatherCardGradientCenter = 0x7f0600d6;
        public static int colorWeatherCardGradientEnd = 0x7f0600d7;
        public static int colorWeatherCardGradientStart = 0x7f0600d8;
        public static int colorWeatherCardSecondary = 0x7f0600d9;
        public static int colorWeatherCardStroke = 0x7f0600da;
        public static int colorWeatherCardTextPrimary = 0x7f0600db;
        public static int colorWeatherCardTextSecondary = 0x7f0600dc;
        public static int colorWeatherCardTextTertiary = 0x7f0600dd;
        public static int colorWeatherDetailMeta = 0x7f0600de;
        public static int colorWeatherDetailValue = 0x7f0600df;
        public static int colorWeatherMetricLabel = 0x7f0600e0;
        public static int colorWeatherMetricText = 0x7f0600e1;
        public static int colorWeatherMetricValue = 0x7f0600e2;
        public static int device_scan_core_end = 0x7f060114;
        public static int device_scan_core_highlight = 0x7f060115;
        public static int device_scan_core_soft = 0x7f060116;
        public static int device_scan_core_start = 0x7f060117;
        public static int device_scan_glow_center = 0x7f060118;
        public static int device_scan_glow_outer = 0x7f060119;
        public static int device_scan_inner_center = 0x7f06011a;
        public static int device_scan_line = 0x7f06011b;
        public static int device_scan_outer_center = 0x7f06011c;
        public static int device_scan_ring = 0x7f06011d;
        public static int device_scan_ring_soft = 0x7f06011e;
        public static int device_scan_ring_strong = 0x7f06011f;
        public static int device_scan_sweep_dot = 0x7f060120;
        public static int login_bg = 0x7f06012b;
        public static int login_border = 0x7f06012c;
        public static int login_button_disabled = 0x7f06012d;
        public static int login_button_end = 0x7f06012e;
        public static int login_button_start = 0x7f06012f;
        public static int login_clear_bg = 0x7f060130;
        public static int login_clear_icon = 0x7f060131;
        public static int login_divider = 0x7f060132;
        public static int login_error = 0x7f060133;
        public static int login_surface = 0x7f060134;
        public static int login_text_hint = 0x7f060135;
        public static int login_text_primary = 0x7f060136;
        public static int login_text_secondary = 0x7f060137;
        public static int panel_chip_bg = 0x7f0603c8;
        public static int panel_chip_stroke = 0x7f0603c9;
        public static int panel_divider = 0x7f0603ca;
        public static int panel_stroke = 0x7f0603cb;
        public static int panel_surface = 0x7f0603cc;
        public static int panel_surface_soft = 0x7f0603cd;
        public static int white = 0x7f0603eb;
    }

    public static final class dimen {
        private dimen() {}

        public static int automation_device_sheet_list_height = 0x7f070052;
        public static int bottom_dock_content_padding = 0x7f070053;
        public static int bottom_dock_corner_radius = 0x7f070054;
        public static int bottom_dock_height = 0x7f070055;
        public static int bottom_dock_item_corner_radius = 0x7f070056;
        public static int bottom_dock_item_height = 0x7f070057;
        public static int bottom_dock_shadow_corner_radius = 0x7f070058;
        public static int bottom_dock_shadow_extent = 0x7f070059;
        public static int bottom_dock_shadow_mid_corner_radius = 0x7f07005a;
        public static int bottom_dock_surface_height = 0x7f07005b;
        public static int bottom_dock_total_content_padding = 0x7f07005c;
    }


    public static final class drawable {
        private drawable() {}

        public static int agreement_checked = 2131230842;
        public static int agreement_unchecked = 2131230843;
        public static int bg_about_social_button = 2131230846;
        public static int bg_add_device_card_adding = 2131230847;
        public static int bg_add_device_manual_icon = 2131230848;
        public static int bg_add_device_popup_menu = 2131230849;
        public static int bg_add_device_radar_core = 2131230850;
        public static int bg_add_device_radar_glow = 2131230851;
        public static int bg_add_device_radar_inner = 2131230852;
        public static int bg_add_device_radar_outer = 2131230853;
        public static int bg_add_device_ripple_ring = 2131230854;
        public static int bg_add_device_sweep_dot = 2131230855;
        public static int bg_add_device_sweep_line = 2131230856;
        public static int bg_after_sales_chip = 2131230857;
        public static int bg_after_sales_field = 2131230858;
        public static int bg_after_sales_status_badge = 2131230859;
        public static int bg_after_sales_step_badge = 2131230860;
        public static int bg_after_sales_upload = 2131230861;
        public static int bg_auth_agreement_dialog = 2131230862;
        public static int bg_auth_button_disabled = 2131230863;
        public static int bg_auth_button_enabled = 2131230864;
        public static int bg_auth_button_selector = 2131230865;
        public static int bg_auth_card = 2131230866;
        public static int bg_auth_soft_button = 2131230867;
        public static int bg_automation_bottom_secondary_button = 2131230868;
        public static int bg_automation_card = 2131230869;
        public static int bg_automation_choice_option_selected = 2131230870;
        public static int bg_automation_choice_row = 2131230871;
        public static int bg_automation_choice_row_selected = 2131230872;
        public static int bg_automation_clock_badge = 2131230873;
        public static int bg_automation_delete_pill = 2131230874;
        public static int bg_automation_device_badge_shared = 2131230875;
        public static int bg_automation_device_check_off = 2131230876;
        public static int bg_automation_device_check_on = 2131230877;
        public static int bg_automation_device_preview = 2131230878;
        public static int bg_automation_dialog_button_primary = 2131230879;
        public static int bg_automation_dialog_button_secondary = 2131230880;
        public static int bg_automation_dialog_handle = 2131230881;
        public static int bg_automation_dialog_surface = 2131230882;
        public static int bg_automation_dot_online = 2131230883;
        public static int bg_automation_editor_field = 2131230884;
        public static int bg_automation_field = 2131230885;
        public static int bg_automation_field_ripple = 2131230886;
        public static int bg_automation_floating_primary_button = 2131230887;
        public static int bg_automation_floating_primary_button_disabled = 2131230888;
        public static int bg_automation_floating_primary_button_selector = 2131230889;
        public static int bg_automation_floating_secondary_button = 2131230890;
        public static int bg_automation_header_button = 2131230891;
        public static int bg_automation_icon_button = 2131230892;
        public static int bg_automation_option_selected = 2131230893;
        public static int bg_automation_option_unselected = 2131230894;
        public static int bg_automation_percentage_thumb = 2131230895;
        public static int bg_automation_picker_focus = 2131230896;
        public static int bg_automation_picker_highlight = 2131230897;
        public static int bg_automation_picker_surface = 2131230898;
        public static int bg_automation_scene_play_button = 2131230899;
        public static int bg_automation_segment_group = 2131230900;
        public static int bg_automation_sheet_badge_clock = 2131230901;
        public static int bg_automation_sheet_badge_device = 2131230902;
        public static int bg_automation_sheet_badge_scene = 2131230903;
        public static int bg_automation_sheet_card = 2131230904;
        public static int bg_automation_switch_thumb_off = 2131230905;
        public static int bg_automation_switch_thumb_on = 2131230906;
        public static int bg_automation_switch_track_off = 2131230907;
        public static int bg_automation_switch_track_on = 2131230908;
        public static int bg_automation_time_dialog = 2131230909;
        public static int bg_automation_time_feature = 2131230910;
        public static int bg_avatar_option_selected = 2131230911;
        public static int bg_avatar_option_unselected = 2131230912;
        public static int bg_battery_fill = 2131230913;
        public static int bg_battery_track = 2131230914;
        public static int bg_ble_primary_soft_button = 2131230915;
        public static int bg_ble_scan_timeout_sheet = 2131230916;
        public static int bg_ble_sheet_handle = 2131230917;
        public static int bg_bottom_dock = 2131230918;
        public static int bg_bottom_nav_selected = 2131230919;
        public static int bg_clear_circle = 2131230920;
        public static int bg_device_detail_switch_thumb = 2131230921;
        public static int bg_device_detail_switch_track_checked = 2131230922;
        public static int bg_device_detail_switch_track_unchecked = 2131230923;
        public static int bg_device_edit_button = 2131230924;
        public static int bg_device_icon_blue = 2131230925;
        public static int bg_device_icon_green = 2131230926;
        public static int bg_device_page_chip = 2131230927;
        public static int bg_device_share_scan_frame = 2131230928;
        public static int bg_device_share_scan_preview = 2131230929;
        public static int bg_device_stats_card = 2131230930;
        public static int bg_device_swirl = 2131230931;
        public static int bg_device_tile = 2131230932;
        public static int bg_edit_badge = 2131230933;
        public static int bg_google_button = 2131230934;
        public static int bg_help_center_card = 2131230935;
        public static int bg_help_center_icon_soft = 2131230936;
        public static int bg_ios_back_button = 2131230937;
        public static int bg_launch_screen = 2131230938;
        public static int bg_login_input = 2131230939;
        public static int bg_login_panel = 2131230940;
        public static int bg_message_badge = 2131230941;
        public static int bg_message_category_selected = 2131230942;
        public static int bg_message_chip = 2131230943;
        public static int bg_message_unread_dot = 2131230944;
        public static int bg_next_button_disabled = 2131230945;
        public static int bg_next_button_enabled = 2131230946;
        public static int bg_next_button_selector = 2131230947;
        public static int bg_panel_dialog_option = 2131230948;
        public static int bg_panel_dialog_option_selected = 2131230949;
        public static int bg_panel_dialog_secondary_button = 2131230950;
        public static int bg_panel_dialog_secondary_button_pressed = 2131230951;
        public static int bg_panel_dialog_secondary_button_selector = 2131230952;
        public static int bg_panel_dialog_surface = 2131230953;
        public static int bg_profile_avatar = 2131230954;
        public static int bg_profile_avatar_green = 2131230955;
        public static int bg_profile_avatar_orange = 2131230956;
        public static int bg_profile_avatar_purple = 2131230957;
        public static int bg_profile_avatar_red = 2131230958;
        public static int bg_profile_avatar_teal = 2131230959;
        public static int bg_profile_card = 2131230960;
        public static int bg_scene_action_slider_thumb = 2131230961;
        public static int bg_scene_pill_cancel = 2131230962;
        public static int bg_scene_pill_confirm = 2131230963;
        public static int bg_scene_sheet_handle = 2131230964;
        public static int bg_scene_sheet_top = 2131230965;
        public static int bg_secondary_button = 2131230966;
        public static int bg_settings_section = 2131230967;
        public static int bg_stats_card_icon_soft = 2131230968;
        public static int bg_status_badge = 2131230969;
        public static int bg_weather_card = 2131230970;
        public static int bg_widget_battery_fill = 2131230971;
        public static int bg_widget_battery_track = 2131230972;
        public static int bg_widget_config_bind_chip = 2131230973;
        public static int bg_widget_config_device_icon = 2131230974;
        public static int bg_widget_config_device_row = 2131230975;
        public static int bg_widget_confirm_button_primary = 2131230976;
        public static int bg_widget_confirm_button_secondary = 2131230977;
        public static int bg_widget_confirm_card = 2131230978;
        public static int bg_widget_dot_connecting = 2131230979;
        public static int bg_widget_dot_neutral = 2131230980;
        public static int bg_widget_dot_offline = 2131230981;
        public static int bg_widget_dot_online = 2131230982;
        public static int bg_widget_oem_hint = 2131230983;
        public static int bg_widget_power_tile = 2131230984;
        public static int bg_widget_refresh_action = 2131230985;
        public static int bg_widget_surface = 2131230986;
        public static int bg_widget_switch_disabled = 2131230987;
        public static int bg_widget_switch_off = 2131230988;
        public static int bg_widget_switch_on = 2131230989;
        public static int bg_wifi_provision_loading_fill = 2131230990;
        public static int bg_wifi_provision_loading_track = 2131230991;
        public static int device_e1000lfp = 2131231026;
        public static int device_e1500lfp = 2131231027;
        public static int device_e2400lfp = 2131231028;
        public static int device_e300lfp = 2131231029;
        public static int device_e3600lfp = 2131231030;
        public static int device_e3800lfp = 2131231031;
        public static int device_e500lfp = 2131231032;
        public static int device_f1000lfp = 2131231033;
        public static int device_f2000lfp = 2131231034;
        public static int device_f3000lfp = 2131231035;
        public static int device_f5000lfp = 2131231036;
        public static int device_wb12200 = 2131231037;
        public static int ic_add_28 = 2131231042;
        public static int ic_add_card_24 = 2131231043;
        public static int ic_ai_assistant_robot = 2131231044;
        public static int ic_ai_history_empty = 2131231045;
        public static int ic_arrow_back_32 = 2131231046;
        public static int ic_arrow_drop_down_24 = 2131231048;
        public static int ic_automation_clock_20 = 2131231049;
        public static int ic_automation_delay_20 = 2131231050;
        public static int ic_automation_scene_20 = 2131231051;
        public static int ic_back_28 = 2131231052;
        public static int ic_bolt_14 = 2131231053;
        public static int ic_check_14 = 2131231060;
        public static int ic_chevron_right_20 = 2131231061;
        public static int ic_close_18 = 2131231064;
        public static int ic_device_battery_box = 2131231065;
        public static int ic_device_station = 2131231066;
        public static int ic_done_22 = 2131231067;
        public static int ic_drag_handle_20 = 2131231068;
        public static int ic_edit_22 = 2131231069;
        public static int ic_expand_18 = 2131231070;
        public static int ic_fd300_home_dc_out = 2131231071;
        public static int ic_fd300_home_pv = 2131231072;
        public static int ic_fd300_home_usb_in = 2131231073;
        public static int ic_fd300_home_usb_out = 2131231074;
        public static int ic_fd300_line_dc = 2131231075;
        public static int ic_fd300_line_pv = 2131231076;
        public static int ic_fd300_line_usb = 2131231077;
        public static int ic_google_g = 2131231078;
        public static int ic_info_24 = 2131231079;
        public static int ic_launcher_background = 2131231081;
        public static int ic_launcher_foreground = 2131231082;
        public static int ic_launcher_foreground_image = 2131231083;
        public static int ic_location_switch_20 = 2131231084;
        public static int ic_menu_28 = 2131231088;
        public static int ic_minus_18 = 2131231089;
        public static int ic_nav_automation = 2131231094;
        public static int ic_nav_devices = 2131231095;
        public static int ic_nav_profile = 2131231096;
        public static int ic_nav_statistics = 2131231097;
        public static int ic_notifications_28 = 2131231098;
        public static int ic_play_24 = 2131231099;
        public static int ic_push_notification = 2131231100;
        public static int ic_refresh_28 = 2131231101;
        public static int ic_scan_frame_28 = 2131231102;
        public static int ic_social_facebook = 2131231104;
        public static int ic_social_instagram = 2131231105;
        public static int ic_social_tiktok = 2131231106;
        public static int ic_social_x = 2131231107;
        public static int ic_social_youtube = 2131231108;
        public static int ic_stats_curve_32 = 2131231109;
        public static int ic_status_ble_offline = 2131231110;
        public static int ic_status_ble_online = 2131231111;
        public static int ic_status_wifi_offline = 2131231112;
        public static int ic_status_wifi_online = 2131231113;
        public static int ic_theme_dark_20 = 2131231114;
        public static int ic_theme_light_20 = 2131231115;
        public static int ic_transport_ble_offline = 2131231116;
        public static int ic_transport_ble_online = 2131231117;
        public static int ic_transport_wifi_offline = 2131231118;
        public static int ic_transport_wifi_online = 2131231119;
        public static int ic_visibility_24 = 2131231120;
        public static int ic_visibility_off_24 = 2131231121;
        public static int ic_weather_cloud_36 = 2131231122;
        public static int ic_widget_ac = 2131231123;
        public static int ic_widget_dc = 2131231124;
        public static int ic_widget_refresh_0 = 2131231125;
        public static int ic_widget_refresh_180 = 2131231126;
        public static int ic_widget_refresh_270 = 2131231127;
        public static int ic_widget_refresh_90 = 2131231128;
        public static int ic_wifi_switch_24 = 2131231129;
        public static int icon_card_ac_output = 2131231131;
        public static int icon_card_dc_output = 2131231132;
        public static int icon_energy_ac_input = 2131231133;
        public static int icon_energy_ac_output = 2131231134;
        public static int icon_energy_dc_output = 2131231135;
        public static int icon_energy_solar = 2131231136;
        public static int icon_selected_no = 2131231137;
        public static int icon_selected_yes = 2131231138;
        public static int icon_status_ble_off = 2131231139;
        public static int icon_status_ble_on = 2131231140;
        public static int icon_status_wifi_off = 2131231141;
        public static int icon_status_wifi_on = 2131231142;
        public static int launch_screen_image = 2131231144;
        public static int launch_screen_logo = 2131231145;
        public static int pecron_launch_animated_vector = 2131231218;
        public static int pecron_launch_vector = 2131231219;
        public static int progress_automation_percentage_slider = 2131231220;
        public static int progress_device_battery = 2131231221;
        public static int progress_scene_action_slider = 2131231222;
        public static int progress_widget_battery = 2131231223;
        public static int progress_wifi_provision_loading = 2131231224;
        public static int selector_agreement = 2131231225;
        public static int selector_automation_switch_thumb = 2131231226;
        public static int selector_automation_switch_track = 2131231227;
        public static int selector_device_detail_switch_thumb = 2131231228;
        public static int selector_device_detail_switch_track = 2131231229;
        public static int splash_brand_icon = 2131231230;
        public static int transparent_splash_icon = 2131231235;
    }

    public static final class id {
        public static int avatarOption0 = 2131296347;
        public static int avatarOption1 = 2131296348;
        public static int avatarOption2 = 2131296349;
        public static int avatarOption3 = 2131296350;
        public static int avatarOption4 = 2131296351;
        public static int avatarOption5 = 2131296352;
        public static int avatarOptionWrap0 = 2131296353;
        public static int avatarOptionWrap1 = 2131296354;
        public static int avatarOptionWrap2 = 2131296355;
        public static int avatarOptionWrap3 = 2131296356;
        public static int avatarOptionWrap4 = 2131296357;
        public static int avatarOptionWrap5 = 2131296358;
        public static int bottomBar = 2131296366;
        public static int bottomDock = 2131296367;
        public static int bottomNavItems = 2131296368;
        public static int bottomNavRoot = 2131296369;
        public static int bottomNavSelector = 2131296370;
        public static int btnAcSwitch = 2131296375;
        public static int btnAddAction = 2131296376;
        public static int btnAddCard = 2131296377;
        public static int btnAddCondition = 2131296378;
        public static int btnAddDevice = 2131296379;
        public static int btnAgreementAgreeLogin = 2131296380;
        public static int btnAgreementDisagree = 2131296381;
        public static int btnAiAssistant = 2131296382;
        public static int btnAnyTime = 2131296383;
        public static int btnBack = 2131296384;
        public static int btnCancel = 2131296385;
        public static int btnClear = 2131296386;
        public static int btnClearAccount = 2131296387;
        public static int btnClearCode = 2131296388;
        public static int btnClearConfirmPassword = 2131296389;
        public static int btnClearName = 2131296390;
        public static int btnClearPassword = 2131296391;
        public static int btnClose = 2131296392;
        public static int btnCloseSheet = 2131296393;
        public static int btnComplete = 2131296394;
        public static int btnConfirm = 2131296395;
        public static int btnContinueWithoutBinding = 2131296396;
        public static int btnCreateEmpty = 2131296397;
        public static int btnCustomTime = 2131296398;
        public static int btnDcSwitch = 2131296399;
        public static int btnDelete = 2131296400;
        public static int btnDone = 2131296401;
        public static int btnDoneTracking = 2131296402;
        public static int btnEditCard = 2131296403;
        public static int btnEditCards = 2131296404;
        public static int btnForgotPassword = 2131296405;
        public static int btnGoogleLogin = 2131296406;
        public static int btnHeaderClose = 2131296407;
        public static int btnKeepScanning = 2131296408;
        public static int btnKindPickerCancel = 2131296409;
        public static int btnLogin = 2131296410;
        public static int btnLogout = 2131296411;
        public static int btnManualInput = 2131296412;
        public static int btnMore = 2131296413;
        public static int btnNegative = 2131296414;
        public static int btnNotifications = 2131296415;
        public static int btnPickFromAlbum = 2131296416;
        public static int btnPickSupplementAttachments = 2131296417;
        public static int btnPlay = 2131296418;
        public static int btnPositive = 2131296419;
        public static int btnRefresh = 2131296420;
        public static int btnRefreshContainer = 2131296421;
        public static int btnRefreshIcon = 2131296422;
        public static int btnRefreshTracking = 2131296423;
        public static int btnRegister = 2131296424;
        public static int btnReload = 2131296425;
        public static int btnRemoveCard = 2131296426;
        public static int btnRemoveDeviceStatsCard = 2131296427;
        public static int btnRemoveHelpCenterCard = 2131296428;
        public static int btnRemoveWeatherCard = 2131296429;
        public static int btnReset = 2131296430;
        public static int btnSave = 2131296431;
        public static int btnScanDevice = 2131296432;
        public static int btnScanShare = 2131296433;
        public static int btnSendCode = 2131296434;
        public static int btnSheetCancel = 2131296435;
        public static int btnSheetClear = 2131296436;
        public static int btnSheetConfirm = 2131296437;
        public static int btnStartProvision = 2131296438;
        public static int btnStartScan = 2131296439;
        public static int btnStop = 2131296440;
        public static int btnSubmit = 2131296441;
        public static int btnSubmitSupplement = 2131296442;
        public static int btnSwitchLocation = 2131296443;
        public static int btnSwitchWifi = 2131296444;
        public static int btnTest = 2131296445;
        public static int btnThemeToggle = 2131296446;
        public static int btnToggleConfirmPassword = 2131296447;
        public static int btnToggleNewPassword = 2131296448;
        public static int btnToggleOldPassword = 2131296449;
        public static int btnTogglePassword = 2131296450;
        public static int btnToggleWifiPassword = 2131296451;
        public static int btnTriggerHelp = 2131296452;
        public static int btnUpgradeLater = 2131296453;
        public static int btnUpgradeNow = 2131296454;
        public static int btnUseCurrentWifi = 2131296455;
        public static int btnWidgetOemHintDismiss = 2131296456;
        public static int btnWidgetOemHintSettings = 2131296457;
        public static int buttonFacebook = 2131296458;
        public static int buttonInstagram = 2131296459;
        public static int buttonTiktok = 2131296461;
        public static int buttonX = 2131296462;
        public static int buttonYoutube = 2131296463;
        public static int cardActions = 2131296467;
        public static int cardAfterSalesHistory = 2131296468;
        public static int cardConditionType = 2131296469;
        public static int cardConditions = 2131296470;
        public static int cardContent = 2131296471;
        public static int cardDeviceStatus = 2131296472;
        public static int cardProductPhoto = 2131296473;
        public static int cardPropertyAction = 2131296474;
        public static int cardPurchaseProof = 2131296475;
        public static int cardSupplementHistory = 2131296476;
        public static int cardTime = 2131296477;
        public static int cardTrackingSupplement = 2131296478;
        public static int cardWidgetDevice = 2131296479;
        public static int cbAgree = 2131296481;
        public static int cbAgreement = 2131296482;
        public static int composeContent = 2131296502;
        public static int contentRoot = 2131296511;
        public static int dialogPanelRoot = 2131296535;
    }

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
