package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 2130968628;
        public static int font = 2130969101;
        public static int fontProviderAuthority = 2130969103;
        public static int fontProviderCerts = 2130969104;
        public static int fontProviderFetchStrategy = 2130969106;
        public static int fontProviderFetchTimeout = 2130969107;
        public static int fontProviderPackage = 2130969108;
        public static int fontProviderQuery = 2130969109;
        public static int fontStyle = 2130969111;
        public static int fontVariationSettings = 2130969112;
        public static int fontWeight = 2130969113;
        public static int ttcIndex = 2130969946;

        private attr() {}
    }

    public static final class color {
        public static int ripple_material_light = 2131100479;
        public static int secondary_text_default_material_light = 2131100482;
        public static int notification_action_color_filter = 2131100459;
        public static int notification_icon_bg_color = 2131100460;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131166044;
        public static int compat_button_inset_vertical_material = 2131166045;
        public static int compat_button_padding_horizontal_material = 2131166046;
        public static int compat_button_padding_vertical_material = 2131166047;
        public static int compat_control_corner_material = 2131166048;
        public static int compat_notification_large_icon_max_height = 2131166049;
        public static int compat_notification_large_icon_max_width = 2131166050;
        public static int notification_action_icon_size = 2131166760;
        public static int notification_action_text_size = 2131166761;
        public static int notification_big_circle_margin = 2131166762;
        public static int notification_content_margin_start = 2131166763;
        public static int notification_large_icon_height = 2131166764;
        public static int notification_large_icon_width = 2131166765;
        public static int notification_main_column_padding_top = 2131166766;
        public static int notification_media_narrow_margin = 2131166767;
        public static int notification_right_icon_size = 2131166768;
        public static int notification_right_side_padding_top = 2131166769;
        public static int notification_small_icon_background_padding = 2131166770;
        public static int notification_small_icon_size_as_large = 2131166771;
        public static int notification_subtext_size = 2131166772;
        public static int notification_top_pad = 2131166773;
        public static int notification_top_pad_large_text = 2131166774;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 2131231153;
        public static int notification_bg = 2131231154;
        public static int notification_bg_low = 2131231155;
        public static int notification_bg_low_normal = 2131231156;
        public static int notification_bg_low_pressed = 2131231157;
        public static int notification_bg_normal = 2131231158;
        public static int notification_bg_normal_pressed = 2131231159;
        public static int notification_icon_background = 2131231160;
        public static int notification_template_icon_bg = 2131231162;
        public static int notification_template_icon_low_bg = 2131231163;
        public static int notification_tile_bg = 2131231164;
        public static int notify_panel_notification_icon_bg = 2131231165;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 2131427417;
        public static int action_divider = 2131427419;
        public static int action_image = 2131427420;
        public static int action_text = 2131427426;
        public static int actions = 2131427427;
        public static int async = 2131427451;
        public static int blocking = 2131427466;
        public static int chronometer = 2131427508;
        public static int forever = 2131427619;
        public static int icon = 2131427647;
        public static int icon_group = 2131427649;
        public static int info = 2131427667;
        public static int italic = 2131427673;
        public static int line1 = 2131427700;
        public static int line3 = 2131427701;
        public static int normal = 2131427801;
        public static int notification_background = 2131427802;
        public static int notification_main_column = 2131427803;
        public static int notification_main_column_container = 2131427804;
        public static int right_icon = 2131427877;
        public static int right_side = 2131427878;
        public static int tag_transition_group = 2131427990;
        public static int tag_unhandled_key_event_manager = 2131427991;
        public static int tag_unhandled_key_listeners = 2131427992;
        public static int text = 2131427994;
        public static int text2 = 2131427995;
        public static int time = 2131428017;
        public static int title = 2131428018;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131492958;

        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 2131624084;
        public static int notification_action_tombstone = 2131624085;
        public static int notification_template_custom_big = 2131624092;
        public static int notification_template_icon_group = 2131624093;
        public static int notification_template_part_chronometer = 2131624097;
        public static int notification_template_part_time = 2131624098;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2132017419;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132083220;
        public static int TextAppearance_Compat_Notification_Info = 2132083221;
        public static int TextAppearance_Compat_Notification_Line2 = 2132083223;
        public static int TextAppearance_Compat_Notification_Time = 2132083226;
        public static int TextAppearance_Compat_Notification_Title = 2132083228;
        public static int Widget_Compat_NotificationActionContainer = 2132083591;
        public static int Widget_Compat_NotificationActionText = 2132083592;

        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] ColorStateListItem = { android.R.attr.color, android.R.attr.alpha,
                android.R.attr.lStar, R.attr.alpha, 2130969286 };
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
        public static int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight,
                android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings,
                R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamily = { R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
                2130969105, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130969110 };
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int[] GradientColorItem = { android.R.attr.color, android.R.attr.offset };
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
        public static int[] GradientColor = { android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
                android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
                android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
                android.R.attr.endY };

        private styleable() {}
    }
}
