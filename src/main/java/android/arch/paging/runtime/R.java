package android.arch.paging.runtime;

public final class R {
    public static final class attr {
        public static final int fastScrollEnabled = 2130968725;
        public static final int fastScrollHorizontalThumbDrawable = 2130968726;
        public static final int fastScrollHorizontalTrackDrawable = 2130968727;
        public static final int fastScrollVerticalThumbDrawable = 2130968728;
        public static final int fastScrollVerticalTrackDrawable = 2130968729;
        public static final int font = 2130968730;
        public static final int fontProviderAuthority = 2130968732;
        public static final int fontProviderCerts = 2130968733;
        public static final int fontProviderFetchStrategy = 2130968734;
        public static final int fontProviderFetchTimeout = 2130968735;
        public static final int fontProviderPackage = 2130968736;
        public static final int fontProviderQuery = 2130968737;
        public static final int fontStyle = 2130968738;
        public static final int fontWeight = 2130968739;
        public static final int layoutManager = 2130968767;
        public static final int reverseLayout = 2130968869;
        public static final int spanCount = 2130968888;
        public static final int stackFromEnd = 2130968894;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099725;
        public static final int notification_icon_bg_color = 2131099726;
        public static final int ripple_material_light = 2131099737;
        public static final int secondary_text_default_material_light = 2131099739;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165271;
        public static final int compat_button_inset_vertical_material = 2131165272;
        public static final int compat_button_padding_horizontal_material = 2131165273;
        public static final int compat_button_padding_vertical_material = 2131165274;
        public static final int compat_control_corner_material = 2131165275;
        public static final int fastscroll_default_thickness = 2131165317;
        public static final int fastscroll_margin = 2131165318;
        public static final int fastscroll_minimum_range = 2131165319;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165327;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165328;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165329;
        public static final int notification_action_icon_size = 2131165330;
        public static final int notification_action_text_size = 2131165331;
        public static final int notification_big_circle_margin = 2131165332;
        public static final int notification_content_margin_start = 2131165333;
        public static final int notification_large_icon_height = 2131165334;
        public static final int notification_large_icon_width = 2131165335;
        public static final int notification_main_column_padding_top = 2131165336;
        public static final int notification_media_narrow_margin = 2131165337;
        public static final int notification_right_icon_size = 2131165338;
        public static final int notification_right_side_padding_top = 2131165339;
        public static final int notification_small_icon_background_padding = 2131165340;
        public static final int notification_small_icon_size_as_large = 2131165341;
        public static final int notification_subtext_size = 2131165342;
        public static final int notification_top_pad = 2131165343;
        public static final int notification_top_pad_large_text = 2131165344;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230867;
        public static final int notification_bg = 2131230868;
        public static final int notification_bg_low = 2131230869;
        public static final int notification_bg_low_normal = 2131230870;
        public static final int notification_bg_low_pressed = 2131230871;
        public static final int notification_bg_normal = 2131230872;
        public static final int notification_bg_normal_pressed = 2131230873;
        public static final int notification_icon_background = 2131230874;
        public static final int notification_template_icon_bg = 2131230875;
        public static final int notification_template_icon_low_bg = 2131230876;
        public static final int notification_tile_bg = 2131230877;
        public static final int notify_panel_notification_icon_bg = 2131230878;
    }

    public static final class id {
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296284;
        public static final int action_image = 2131296294;
        public static final int action_text = 2131296305;
        public static final int actions = 2131296306;
        public static final int async = 2131296317;
        public static final int blocking = 2131296321;
        public static final int chronometer = 2131296343;
        public static final int forever = 2131296389;
        public static final int icon = 2131296397;
        public static final int icon_group = 2131296398;
        public static final int info = 2131296404;
        public static final int italic = 2131296405;
        public static final int item_touch_helper_previous_elevation = 2131296406;
        public static final int line1 = 2131296411;
        public static final int line3 = 2131296412;
        public static final int normal = 2131296429;
        public static final int notification_background = 2131296430;
        public static final int notification_main_column = 2131296431;
        public static final int notification_main_column_container = 2131296432;
        public static final int right_icon = 2131296451;
        public static final int right_side = 2131296452;
        public static final int text = 2131296509;
        public static final int text2 = 2131296510;
        public static final int time = 2131296524;
        public static final int title = 2131296525;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361801;
    }

    public static final class layout {
        public static final int notification_action = 2131427386;
        public static final int notification_action_tombstone = 2131427387;
        public static final int notification_template_custom_big = 2131427394;
        public static final int notification_template_icon_group = 2131427395;
        public static final int notification_template_part_chronometer = 2131427399;
        public static final int notification_template_part_time = 2131427400;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624259;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689730;
        public static final int TextAppearance_Compat_Notification_Info = 2131689731;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689733;
        public static final int TextAppearance_Compat_Notification_Time = 2131689736;
        public static final int TextAppearance_Compat_Notification_Title = 2131689738;
        public static final int Widget_Compat_NotificationActionContainer = 2131689856;
        public static final int Widget_Compat_NotificationActionText = 2131689857;
    }

    public static final class styleable {
        public static final int[] FontFamily = { 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 2130968730, 2130968738, 2130968739 };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] RecyclerView = { 16842948, 16842993, 2130968725, 2130968726, 2130968727, 2130968728,
                        2130968729, 2130968767, 2130968869, 2130968888, 2130968894 };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }
}
