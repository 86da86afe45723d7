package com.zzhoujay.okhttpimagedownloader;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968906;
        public static final int fontProviderAuthority = 2130968908;
        public static final int fontProviderCerts = 2130968909;
        public static final int fontProviderFetchStrategy = 2130968910;
        public static final int fontProviderFetchTimeout = 2130968911;
        public static final int fontProviderPackage = 2130968912;
        public static final int fontProviderQuery = 2130968913;
        public static final int fontStyle = 2130968914;
        public static final int fontWeight = 2130968915;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099955;
        public static final int notification_icon_bg_color = 2131099956;
        public static final int notification_material_background_media_default_color = 2131099957;
        public static final int primary_text_default_material_dark = 2131099970;
        public static final int ripple_material_light = 2131099985;
        public static final int secondary_text_default_material_dark = 2131099990;
        public static final int secondary_text_default_material_light = 2131099991;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165279;
        public static final int compat_button_inset_vertical_material = 2131165280;
        public static final int compat_button_padding_horizontal_material = 2131165281;
        public static final int compat_button_padding_vertical_material = 2131165282;
        public static final int compat_control_corner_material = 2131165283;
        public static final int notification_action_icon_size = 2131165410;
        public static final int notification_action_text_size = 2131165411;
        public static final int notification_big_circle_margin = 2131165412;
        public static final int notification_content_margin_start = 2131165413;
        public static final int notification_large_icon_height = 2131165414;
        public static final int notification_large_icon_width = 2131165415;
        public static final int notification_main_column_padding_top = 2131165416;
        public static final int notification_media_narrow_margin = 2131165417;
        public static final int notification_right_icon_size = 2131165418;
        public static final int notification_right_side_padding_top = 2131165419;
        public static final int notification_small_icon_background_padding = 2131165420;
        public static final int notification_small_icon_size_as_large = 2131165421;
        public static final int notification_subtext_size = 2131165422;
        public static final int notification_top_pad = 2131165423;
        public static final int notification_top_pad_large_text = 2131165424;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231337;
        public static final int notification_bg = 2131231338;
        public static final int notification_bg_low = 2131231339;
        public static final int notification_bg_low_normal = 2131231340;
        public static final int notification_bg_low_pressed = 2131231341;
        public static final int notification_bg_normal = 2131231342;
        public static final int notification_bg_normal_pressed = 2131231343;
        public static final int notification_icon_background = 2131231344;
        public static final int notification_template_icon_bg = 2131231345;
        public static final int notification_template_icon_low_bg = 2131231346;
        public static final int notification_tile_bg = 2131231347;
        public static final int notify_panel_notification_icon_bg = 2131231348;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296289;
        public static final int action_container = 2131296300;
        public static final int action_divider = 2131296303;
        public static final int action_image = 2131296304;
        public static final int action_text = 2131296314;
        public static final int actions = 2131296317;
        public static final int async = 2131296399;
        public static final int blocking = 2131296470;
        public static final int cancel_action = 2131296566;
        public static final int chronometer = 2131296776;
        public static final int end_padder = 2131297043;
        public static final int forever = 2131297157;
        public static final int icon = 2131297528;
        public static final int icon_group = 2131297531;
        public static final int info = 2131297585;
        public static final int italic = 2131297646;
        public static final int line1 = 2131297949;
        public static final int line3 = 2131297951;
        public static final int media_actions = 2131298159;
        public static final int normal = 2131298315;
        public static final int notification_background = 2131298324;
        public static final int notification_main_column = 2131298325;
        public static final int notification_main_column_container = 2131298326;
        public static final int right_icon = 2131298705;
        public static final int right_side = 2131298708;
        public static final int status_bar_latest_event_content = 2131298956;
        public static final int text = 2131299048;
        public static final int text2 = 2131299049;
        public static final int time = 2131299077;
        public static final int title = 2131299089;
        public static final int zhou_default_image_tag_id = 2131299553;

        private id() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131428186;
        public static final int notification_action_tombstone = 2131428187;
        public static final int notification_media_action = 2131428188;
        public static final int notification_media_cancel_action = 2131428189;
        public static final int notification_template_big_media = 2131428190;
        public static final int notification_template_big_media_custom = 2131428191;
        public static final int notification_template_big_media_narrow = 2131428192;
        public static final int notification_template_big_media_narrow_custom = 2131428193;
        public static final int notification_template_custom_big = 2131428194;
        public static final int notification_template_icon_group = 2131428195;
        public static final int notification_template_lines_media = 2131428196;
        public static final int notification_template_media = 2131428197;
        public static final int notification_template_media_custom = 2131428198;
        public static final int notification_template_part_chronometer = 2131428199;
        public static final int notification_template_part_time = 2131428200;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689651;
        public static final int status_bar_notification_info_overflow = 2131690007;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755295;
        public static final int TextAppearance_Compat_Notification_Info = 2131755296;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755297;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755298;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755299;
        public static final int TextAppearance_Compat_Notification_Media = 2131755300;
        public static final int TextAppearance_Compat_Notification_Time = 2131755301;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755302;
        public static final int TextAppearance_Compat_Notification_Title = 2131755303;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755304;
        public static final int Widget_Compat_NotificationActionContainer = 2131755429;
        public static final int Widget_Compat_NotificationActionText = 2131755430;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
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
