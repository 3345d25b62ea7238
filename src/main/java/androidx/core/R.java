package androidx.core;

public final class R {

    private R() {
    }

    public final static class drawable {
        public static final int notification_action_background = 0x7f0600c3;
        public static final int notification_bg = 0x7f0600c4;
        public static final int notification_bg_low = 0x7f0600c5;
        public static final int notification_bg_low_normal = 0x7f0600c6;
        public static final int notification_bg_low_pressed = 0x7f0600c7;
        public static final int notification_bg_normal = 0x7f0600c8;
        public static final int notification_bg_normal_pressed = 0x7f0600c9;
        public static final int notification_icon_background = 0x7f0600ca;
        public static final int notification_template_icon_bg = 0x7f0600cb;
        public static final int notification_template_icon_low_bg = 0x7f0600cc;
        public static final int notification_tile_bg = 0x7f0600cd;
        public static final int notify_panel_notification_icon_bg = 0x7f0600ce;

        private drawable() {
        }
    }

    public final static class layout {
        public static final int notification_action = 0x7f090054;
        public static final int notification_action_tombstone = 0x7f090055;
        public static final int notification_template_custom_big = 0x7f090056;
        public static final int notification_template_icon_group = 0x7f090057;
        public static final int notification_template_part_chronometer = 0x7f090058;
        public static final int notification_template_part_time = 0x7f090059;

        private layout() {
        }
    }

    public final static class id {
        public static final int action_container = 0x7f0700ba;
        public static final int action_divider = 0x7f0700bb;
        public static final int action_image = 0x7f0700bc;
        public static final int action_text = 0x7f0700be;
        public static final int actions = 0x7f0700bf;
        public static final int async = 0x7f0700c7;
        public static final int blocking = 0x7f0700ce;
        public static final int chronometer = 0x7f070153;
        public static final int forever = 0x7f07019a;
        public static final int icon = 0x7f0701a3;
        public static final int icon_group = 0x7f0701a4;
        public static final int info = 0x7f0701bd;
        public static final int italic = 0x7f0701d6;
        public static final int line1 = 0x7f070336;
        public static final int line3 = 0x7f070337;
        public static final int normal = 0x7f070371;
        public static final int notification_background = 0x7f070374;
        public static final int notification_main_column = 0x7f070375;
        public static final int notification_main_column_container = 0x7f070376;
        public static final int right_icon = 0x7f07047e;
        public static final int right_side = 0x7f07047f;
        public static final int tag_transition_group = 0x7f07049b;
        public static final int tag_unhandled_key_event_manager = 0x7f07049c;
        public static final int tag_unhandled_key_listeners = 0x7f07049d;
        public static final int text = 0x7f0704a0;
        public static final int text2 = 0x7f0704a1;
        public static final int time = 0x7f070513;
        public static final int title = 0x7f070514;

        private id() {
        }
    }

    public final static class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f080001;

        private integer() {
        }
    }

    public final static class string {
        public static final int status_bar_notification_info_overflow = 0x7f0c01f3;

        private string() {
        }
    }

    public final static class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0d0009;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d000a;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d000b;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d000c;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d000d;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d000f;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d0010;

        private style() {
        }
    }

    public final static class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f050002;
        public static final int compat_button_inset_vertical_material = 0x7f050003;
        public static final int compat_button_padding_horizontal_material = 0x7f050004;
        public static final int compat_button_padding_vertical_material = 0x7f050005;
        public static final int compat_control_corner_material = 0x7f050006;
        public static final int compat_notification_large_icon_max_height = 0x7f050007;
        public static final int compat_notification_large_icon_max_width = 0x7f050008;
        public static final int notification_action_icon_size = 0x7f05000c;
        public static final int notification_action_text_size = 0x7f05000d;
        public static final int notification_big_circle_margin = 0x7f05000e;
        public static final int notification_content_margin_start = 0x7f05000f;
        public static final int notification_large_icon_height = 0x7f050010;
        public static final int notification_large_icon_width = 0x7f050011;
        public static final int notification_main_column_padding_top = 0x7f050012;
        public static final int notification_media_narrow_margin = 0x7f050013;
        public static final int notification_right_icon_size = 0x7f050014;
        public static final int notification_right_side_padding_top = 0x7f050015;
        public static final int notification_small_icon_background_padding = 0x7f050016;
        public static final int notification_small_icon_size_as_large = 0x7f050017;
        public static final int notification_subtext_size = 0x7f050018;
        public static final int notification_top_pad = 0x7f050019;
        public static final int notification_top_pad_large_text = 0x7f05001a;

        private dimen() {
        }
    }

    public final static class color {
        public static final int notification_action_color_filter = 0x7f04000e;
        public static final int notification_icon_bg_color = 0x7f04000f;
        public static final int ripple_material_light = 0x7f040010;
        public static final int secondary_text_default_material_light = 0x7f040011;

        private color() {
        }
    }

    public final static class attr {
        public static final int alpha = 0x7f030000;
        public static final int font = 0x7f03000d;
        public static final int fontProviderAuthority = 0x7f03000e;
        public static final int fontProviderCerts = 0x7f03000f;
        public static final int fontProviderFetchStrategy = 0x7f030010;
        public static final int fontProviderFetchTimeout = 0x7f030011;
        public static final int fontProviderPackage = 0x7f030012;
        public static final int fontProviderQuery = 0x7f030013;
        public static final int fontStyle = 0x7f030014;
        public static final int fontVariationSettings = 0x7f030015;
        public static final int fontWeight = 0x7f030016;
        public static final int ttcIndex = 0x7f030028;

        private attr() {
        }
    }

    public final static class styleable {
        public static final int[] ColorStateListItem = {0x10101a5, 0x101031f, 0x7f030000};
        public static final int ColorStateListItem_alpha = 0x00000002;
        public static final int ColorStateListItem_android_alpha = 0x00000001;
        public static final int ColorStateListItem_android_color = 0x00000000;
        public static final int[] FontFamily = {0x7f03000e, 0x7f03000f, 0x7f030010, 0x7f030011, 0x7f030012, 0x7f030013};
        public static final int[] FontFamilyFont = {0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f03000d, 0x7f030014, 0x7f030015, 0x7f030016, 0x7f030028};
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] GradientColor = {0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513};
        public static final int GradientColorItem_android_color = 0x00000000;
        public static final int GradientColorItem_android_offset = 0x00000001;
        public static final int[] GradientColorItem = {0x10101a5, 0x1010514};
        public static final int GradientColor_android_centerColor = 0x00000007;
        public static final int GradientColor_android_centerX = 0x00000003;
        public static final int GradientColor_android_centerY = 0x00000004;
        public static final int GradientColor_android_endColor = 0x00000001;
        public static final int GradientColor_android_endX = 0x0000000a;
        public static final int GradientColor_android_endY = 0x0000000b;
        public static final int GradientColor_android_gradientRadius = 0x00000005;
        public static final int GradientColor_android_startColor = 0x00000000;
        public static final int GradientColor_android_startX = 0x00000008;
        public static final int GradientColor_android_startY = 0x00000009;
        public static final int GradientColor_android_tileMode = 0x00000006;
        public static final int GradientColor_android_type = 0x00000002;

        private styleable() {
        }
    }

}
