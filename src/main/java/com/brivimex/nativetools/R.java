package com.brivimex.nativetools;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130903257;
        public static final int fontProviderAuthority = 2130903259;
        public static final int fontProviderCerts = 2130903260;
        public static final int fontProviderFetchStrategy = 2130903261;
        public static final int fontProviderFetchTimeout = 2130903262;
        public static final int fontProviderPackage = 2130903263;
        public static final int fontProviderQuery = 2130903264;
        public static final int fontStyle = 2130903265;
        public static final int fontWeight = 2130903267;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034238;
        public static final int notification_icon_bg_color = 2131034239;
        public static final int notification_material_background_media_default_color = 2131034240;
        public static final int primary_text_default_material_dark = 2131034245;
        public static final int ripple_material_light = 2131034251;
        public static final int secondary_text_default_material_dark = 2131034252;
        public static final int secondary_text_default_material_light = 2131034253;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099747;
        public static final int compat_button_inset_vertical_material = 2131099748;
        public static final int compat_button_padding_horizontal_material = 2131099749;
        public static final int compat_button_padding_vertical_material = 2131099750;
        public static final int compat_control_corner_material = 2131099751;
        public static final int notification_action_icon_size = 2131099795;
        public static final int notification_action_text_size = 2131099796;
        public static final int notification_big_circle_margin = 2131099797;
        public static final int notification_content_margin_start = 2131099798;
        public static final int notification_large_icon_height = 2131099799;
        public static final int notification_large_icon_width = 2131099800;
        public static final int notification_main_column_padding_top = 2131099801;
        public static final int notification_media_narrow_margin = 2131099802;
        public static final int notification_right_icon_size = 2131099803;
        public static final int notification_right_side_padding_top = 2131099804;
        public static final int notification_small_icon_background_padding = 2131099805;
        public static final int notification_small_icon_size_as_large = 2131099806;
        public static final int notification_subtext_size = 2131099807;
        public static final int notification_top_pad = 2131099808;
        public static final int notification_top_pad_large_text = 2131099809;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165460;
        public static final int notification_bg = 2131165461;
        public static final int notification_bg_low = 2131165462;
        public static final int notification_bg_low_normal = 2131165463;
        public static final int notification_bg_low_pressed = 2131165464;
        public static final int notification_bg_normal = 2131165465;
        public static final int notification_bg_normal_pressed = 2131165466;
        public static final int notification_icon_background = 2131165467;
        public static final int notification_template_icon_bg = 2131165468;
        public static final int notification_template_icon_low_bg = 2131165469;
        public static final int notification_tile_bg = 2131165470;
        public static final int notify_panel_notification_icon_bg = 2131165471;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230764;
        public static final int action_container = 2131230773;
        public static final int action_divider = 2131230775;
        public static final int action_image = 2131230776;
        public static final int action_text = 2131230783;
        public static final int actions = 2131230784;
        public static final int async = 2131230810;
        public static final int blocking = 2131230822;
        public static final int cancel_action = 2131230861;
        public static final int chronometer = 2131230871;
        public static final int end_padder = 2131230951;
        public static final int forever = 2131230960;
        public static final int icon = 2131230983;
        public static final int icon_group = 2131230984;
        public static final int info = 2131230996;
        public static final int italic = 2131231003;
        public static final int line1 = 2131231032;
        public static final int line3 = 2131231033;
        public static final int media_actions = 2131231060;
        public static final int normal = 2131231102;
        public static final int notification_background = 2131231103;
        public static final int notification_main_column = 2131231104;
        public static final int notification_main_column_container = 2131231105;
        public static final int right_icon = 2131231179;
        public static final int right_side = 2131231180;
        public static final int status_bar_latest_event_content = 2131231228;
        public static final int text = 2131231246;
        public static final int text2 = 2131231247;
        public static final int time = 2131231253;
        public static final int title = 2131231254;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296261;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427409;
        public static final int notification_action_tombstone = 2131427410;
        public static final int notification_media_action = 2131427411;
        public static final int notification_media_cancel_action = 2131427412;
        public static final int notification_template_big_media = 2131427413;
        public static final int notification_template_big_media_custom = 2131427414;
        public static final int notification_template_big_media_narrow = 2131427415;
        public static final int notification_template_big_media_narrow_custom = 2131427416;
        public static final int notification_template_custom_big = 2131427417;
        public static final int notification_template_icon_group = 2131427418;
        public static final int notification_template_lines_media = 2131427419;
        public static final int notification_template_media = 2131427420;
        public static final int notification_template_media_custom = 2131427421;
        public static final int notification_template_part_chronometer = 2131427422;
        public static final int notification_template_part_time = 2131427423;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689504;
        public static final int status_bar_notification_info_overflow = 2131689786;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755276;
        public static final int TextAppearance_Compat_Notification_Info = 2131755277;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755278;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755279;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755280;
        public static final int TextAppearance_Compat_Notification_Media = 2131755281;
        public static final int TextAppearance_Compat_Notification_Time = 2131755282;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755283;
        public static final int TextAppearance_Compat_Notification_Title = 2131755284;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755285;
        public static final int Widget_Compat_NotificationActionContainer = 2131755397;
        public static final int Widget_Compat_NotificationActionText = 2131755398;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130903266, R.attr.fontWeight, 2130903533};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
