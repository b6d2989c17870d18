package com.galrenex.app.usersdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130968622;
        public static int coordinatorLayoutStyle = 2130968909;
        public static int font = 2130969086;
        public static int fontProviderAuthority = 2130969088;
        public static int fontProviderCerts = 2130969089;
        public static int fontProviderFetchStrategy = 2130969091;
        public static int fontProviderFetchTimeout = 2130969092;
        public static int fontProviderPackage = 2130969093;
        public static int fontProviderQuery = 2130969094;
        public static int fontStyle = 2130969096;
        public static int fontVariationSettings = 2130969097;
        public static int fontWeight = 2130969098;
        public static int keylines = 2130969194;
        public static int layout_anchor = 2130969206;
        public static int layout_anchorGravity = 2130969207;
        public static int layout_behavior = 2130969208;
        public static int layout_dodgeInsetEdges = 2130969257;
        public static int layout_insetEdge = 2130969267;
        public static int layout_keyline = 2130969268;
        public static int statusBarBackground = 2130969598;
        public static int ttcIndex = 2130969801;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100614;
        public static int notification_icon_bg_color = 2131100615;
        public static int ripple_material_light = 2131100634;
        public static int secondary_text_default_material_light = 2131100636;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165281;
        public static int compat_button_inset_vertical_material = 2131165282;
        public static int compat_button_padding_horizontal_material = 2131165283;
        public static int compat_button_padding_vertical_material = 2131165284;
        public static int compat_control_corner_material = 2131165285;
        public static int compat_notification_large_icon_max_height = 2131165286;
        public static int compat_notification_large_icon_max_width = 2131165287;
        public static int notification_action_icon_size = 2131165976;
        public static int notification_action_text_size = 2131165977;
        public static int notification_big_circle_margin = 2131165978;
        public static int notification_content_margin_start = 2131165979;
        public static int notification_large_icon_height = 2131165980;
        public static int notification_large_icon_width = 2131165981;
        public static int notification_main_column_padding_top = 2131165982;
        public static int notification_media_narrow_margin = 2131165983;
        public static int notification_right_icon_size = 2131165984;
        public static int notification_right_side_padding_top = 2131165985;
        public static int notification_small_icon_background_padding = 2131165986;
        public static int notification_small_icon_size_as_large = 2131165987;
        public static int notification_subtext_size = 2131165988;
        public static int notification_top_pad = 2131165989;
        public static int notification_top_pad_large_text = 2131165990;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231205;
        public static int notification_bg = 2131231206;
        public static int notification_bg_low = 2131231207;
        public static int notification_bg_low_normal = 2131231208;
        public static int notification_bg_low_pressed = 2131231209;
        public static int notification_bg_normal = 2131231210;
        public static int notification_bg_normal_pressed = 2131231211;
        public static int notification_icon_background = 2131231212;
        public static int notification_template_icon_bg = 2131231214;
        public static int notification_template_icon_low_bg = 2131231215;
        public static int notification_tile_bg = 2131231216;
        public static int notify_panel_notification_icon_bg = 2131231217;
        public static int toast_frame = 2131231232;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131296314;
        public static int action_divider = 2131296316;
        public static int action_image = 2131296317;
        public static int action_text = 2131296323;
        public static int actions = 2131296324;
        public static int async = 2131296342;
        public static int blocking = 2131296364;
        public static int bottom = 2131296365;
        public static int chronometer = 2131296493;
        public static int end = 2131296566;
        public static int forever = 2131296619;
        public static int icon = 2131296644;
        public static int icon_group = 2131296646;
        public static int info = 2131296655;
        public static int italic = 2131296660;
        public static int left = 2131296721;
        public static int line1 = 2131296725;
        public static int line3 = 2131296726;
        public static int message = 2131296769;
        public static int none = 2131296831;
        public static int normal = 2131296832;
        public static int notification_background = 2131296834;
        public static int notification_main_column = 2131296835;
        public static int notification_main_column_container = 2131296836;
        public static int right = 2131296920;
        public static int right_icon = 2131296922;
        public static int right_side = 2131296923;
        public static int start = 2131297053;
        public static int tag_transition_group = 2131297087;
        public static int tag_unhandled_key_event_manager = 2131297088;
        public static int tag_unhandled_key_listeners = 2131297089;
        public static int text = 2131297091;
        public static int text2 = 2131297092;
        public static int time = 2131297107;
        public static int title = 2131297108;
        public static int top = 2131297112;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131361862;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131493044;
        public static int notification_action_tombstone = 2131493045;
        public static int notification_template_custom_big = 2131493046;
        public static int notification_template_icon_group = 2131493047;
        public static int notification_template_part_chronometer = 2131493048;
        public static int notification_template_part_time = 2131493049;
        public static int quec_toast = 2131493050;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131822328;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131886543;
        public static int TextAppearance_Compat_Notification_Info = 2131886544;
        public static int TextAppearance_Compat_Notification_Line2 = 2131886545;
        public static int TextAppearance_Compat_Notification_Time = 2131886546;
        public static int TextAppearance_Compat_Notification_Title = 2131886547;
        public static int Widget_Compat_NotificationActionContainer = 2131886916;
        public static int Widget_Compat_NotificationActionText = 2131886917;
        public static int Widget_Support_CoordinatorLayout = 2131887226;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968622, 2130969195};
        public static int[] CoordinatorLayout = {2130969194, 2130969598};
        public static int[] CoordinatorLayout_Layout = {16842931, 2130969206, 2130969207, 2130969208, 2130969257, 2130969267, 2130969268};
        public static int[] FontFamily = {2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969086, 2130969096, 2130969097, 2130969098, 2130969801};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }
}
