package com.letv.cloud.commonlibs;

public final class R {
    public static final class attr {
        public static final int progress_unreached_color = 2130772022;
        public static final int civ_border_width = 2130771974;
        public static final int mdActiveIndicator = 2130772006;
        public static final int ptr_duration_to_close = 2130772035;
        public static final int radius = 2130772048;
        public static final int rcSecondaryProgress = 2130772042;
        public static final int ptr_rotate_ani_time = 2130772030;
        public static final int menuDrawerStyle = 2130771969;
        public static final int rcTextProgress = 2130772052;
        public static final int mdPosition = 2130772018;
        public static final int rcReverse = 2130772039;
        public static final int rcMax = 2130772041;
        public static final int ptr_keep_header_when_refresh = 2130772038;
        public static final int rcProgress = 2130772040;
        public static final int ptr_ratio_of_header_height_to_refresh = 2130772034;
        public static final int mdMenuBackground = 2130772004;
        public static final int mdDrawerOpenUpContentDescription = 2130772015;
        public static final int ptr_resistance = 2130772033;
        public static final int progress_reached_color = 2130772023;
        public static final int rcIconHeight = 2130771996;
        public static final int rcIconPaddingTop = 2130772000;
        public static final int ptr_header = 2130772031;
        public static final int mdDropShadowEnabled = 2130772007;
        public static final int rcIconPaddingBottom = 2130772001;
        public static final int rcProgressColor = 2130772045;
        public static final int progress_current = 2130772020;
        public static final int ptr_pull_to_fresh = 2130772037;
        public static final int rcIconPadding = 2130771997;
        public static final int civ_fill_color = 2130771977;
        public static final int rcTextProgressMargin = 2130772051;
        public static final int mdAllowIndicatorAnimation = 2130772012;
        public static final int civ_border_overlay = 2130771976;
        public static final int progress_text_offset = 2130772028;
        public static final int rcSecondaryProgressColor = 2130772046;
        public static final int mdDrawerClosedUpContentDescription = 2130772016;
        public static final int rcTextProgressColor = 2130772049;
        public static final int mdSlideDrawable = 2130772014;
        public static final int progress_reached_bar_height = 2130772024;
        public static final int ptr_content = 2130772032;
        public static final int numberProgressBarStyle = 2130772053;
        public static final int rcBackgroundPadding = 2130772043;
        public static final int mdContentBackground = 2130772003;
        public static final int mdMenuSize = 2130772005;
        public static final int mdDrawOverlay = 2130772017;
        public static final int rcTextProgressSize = 2130772050;
        public static final int rcBackgroundColor = 2130772047;
        public static final int rcIconWidth = 2130771995;
        public static final int progress_text_color = 2130772027;
        public static final int civ_border_color = 2130771975;
        public static final int rcRadius = 2130772044;
        public static final int rcIconSize = 2130771994;
        public static final int mdMaxAnimationDuration = 2130772013;
        public static final int rcIconBackgroundColor = 2130772002;
        public static final int ptr_duration_to_close_header = 2130772036;
        public static final int mdTouchBezelSize = 2130772011;
        public static final int progress_text_visibility = 2130772029;
        public static final int progress_unreached_bar_height = 2130772025;
        public static final int rcIconSrc = 2130771993;
        public static final int mdDropShadow = 2130772010;
        public static final int mdDropShadowSize = 2130772008;
        public static final int rcIconPaddingLeft = 2130771998;
        public static final int mdDropShadowColor = 2130772009;
        public static final int rcIconPaddingRight = 2130771999;
        public static final int progress_max = 2130772021;
        public static final int progress_text_size = 2130772026;
    }

    public static final class id {
        public static final int group_title_layout = 2131624663;
        public static final int group_title = 2131624664;
        public static final int bottom = 2131623980;
        public static final int end = 2131623981;
        public static final int invisible = 2131623988;
        public static final int iv_progress_icon = 2131624524;
        public static final int layout_background = 2131624523;
        public static final int layout_progress = 2131624527;
        public static final int layout_progress_holder = 2131624525;
        public static final int layout_secondary_progress = 2131624526;
        public static final int left = 2131623982;
        public static final int mdActiveViewPosition = 2131623967;
        public static final int mdContent = 2131623968;
        public static final int mdMenu = 2131623969;
        public static final int md__content = 2131623970;
        public static final int md__drawer = 2131623971;
        public static final int md__menu = 2131623972;
        public static final int md__translationX = 2131623973;
        public static final int md__translationY = 2131623974;
        public static final int ptr_classic_header_rotate_view = 2131624277;
        public static final int ptr_classic_header_rotate_view_header_last_update = 2131624276;
        public static final int ptr_classic_header_rotate_view_header_text = 2131624274;
        public static final int ptr_classic_header_rotate_view_header_title = 2131624275;
        public static final int ptr_classic_header_rotate_view_progressbar = 2131624278;
        public static final int right = 2131623983;
        public static final int start = 2131623984;
        public static final int top = 2131623985;
        public static final int tv_progress = 2131624528;
        public static final int visible = 2131623989;
    }

    public static final class styleable {
        public static final int RoundProgressBarWidthNumber_radius = 0;
        public static final int RoundCornerProgress_rcBackgroundPadding = 4;
        public static final int IconRoundCornerProgress_rcIconPaddingRight = 6;
        public static final int[] Themes = new int[] {2130772053};
        public static final int[] PtrClassicHeader = new int[] {2130772030};
        public static final int IconRoundCornerProgress_rcIconSrc = 0;
        public static final int RoundCornerProgress_rcRadius = 5;
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        public static final int RoundCornerProgress_rcProgressColor = 6;
        public static final int IconRoundCornerProgress_rcIconPaddingTop = 7;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int PtrFrameLayout_ptr_header = 0;
        public static final int RoundCornerProgress_rcBackgroundColor = 8;
        public static final int MenuDrawer_mdContentBackground = 0;
        public static final int IconRoundCornerProgress_rcIconHeight = 3;
        public static final int[] IconRoundCornerProgress = new int[] {2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002};
        public static final int[] RoundProgressBarWidthNumber =
            new int[] {2130772048};
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        public static final int[] CircleImageView = new int[]
                                                            {2130771974, 2130771975, 2130771976, 2130771977};

        public static final int MenuDrawer_mdDrawerOpenUpContentDescription = 12;
        public static final int MenuDrawer_mdSlideDrawable = 11;
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        public static final int IconRoundCornerProgress_rcIconSize = 1;
        public static final int TextRoundCornerProgress_rcTextProgressColor = 0;
        public static final int NumberProgressBar_progress_text_color = 7;
        public static final int PtrFrameLayout_ptr_resistance = 2;
        public static final int RoundCornerProgress_rcSecondaryProgress = 3;
        public static final int IconRoundCornerProgress_rcIconPaddingLeft = 5;
        public static final int MenuDrawer_mdMenuSize = 2;
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
        public static final int NumberProgressBar_progress_text_offset = 8;
        public static final int MenuDrawer_mdDropShadowEnabled = 4;
        public static final int IconRoundCornerProgress_rcIconWidth = 2;
        public static final int[] RoundCornerProgress =
            new int[] {2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047};
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        public static final int RoundCornerProgress_rcProgress = 1;
        public static final int NumberProgressBar_progress_unreached_color = 2;
        public static final int MenuDrawer_mdDropShadowSize = 5;
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_current = 0;
        public static final int MenuDrawer_mdDrawerClosedUpContentDescription = 13;
        public static final int RoundCornerProgress_rcMax = 2;
        public static final int MenuDrawer_mdTouchBezelSize = 8;
        public static final int NumberProgressBar_progress_max = 1;
        public static final int NumberProgressBar_progress_text_visibility = 9;
        public static final int MenuDrawer_mdMenuBackground = 1;
        public static final int IconRoundCornerProgress_rcIconPadding = 4;
        public static final int IconRoundCornerProgress_rcIconPaddingBottom = 8;
        public static final int[] NumberProgressBar = new int[]
           {2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029};
        public static final int[] TextRoundCornerProgress = new int[]
               {2130772049, 2130772050, 2130772051, 2130772052};
        public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        public static final int IconRoundCornerProgress_rcIconBackgroundColor = 9;
        public static final int TextRoundCornerProgress_rcTextProgressSize = 1;
        public static final int[] PtrFrameLayout = new int[]
         {2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038};
        public static final int TextRoundCornerProgress_rcTextProgress = 3;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int TextRoundCornerProgress_rcTextProgressMargin = 2;
        public static final int[] MenuDrawer =
            new int[] {2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018};
        public static final int RoundCornerProgress_rcReverse = 0;
        public static final int MenuDrawer_mdActiveIndicator = 3;
        public static final int MenuDrawer_mdMaxAnimationDuration = 10;
        public static final int MenuDrawer_mdDropShadowColor = 6;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int RoundCornerProgress_rcSecondaryProgressColor = 7;
        public static final int MenuDrawer_mdPosition = 15;
        public static final int MenuDrawer_mdDropShadow = 7;
        public static final int PtrFrameLayout_ptr_content = 1;
        public static final int MenuDrawer_mdDrawOverlay = 14;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_border_color = 1;
        public static final int Themes_numberProgressBarStyle = 0;
    }

    public static final class layout {
        public static final int cube_ptr_classic_default_header = 2130968637;
        public static final int cube_ptr_simple_loading = 2130968638;
        public static final int layout_icon_round_corner_progress_bar = 2130968708;
        public static final int layout_round_corner_progress_bar = 2130968710;
        public static final int layout_text_round_corner_progress_bar = 2130968711;
        public static final int list_group_item = 2130968734;
    }

    public static final class string {
        public static final int md__drawerOpenIndicatorDesc = 2131296909;
        public static final int md__drawerClosedIndicatorDesc = 2131296908;
        public static final int app_name = 2131296339;
        public static final int cube_ptr_hours_ago = 2131296256;
        public static final int cube_ptr_last_update = 2131296257;
        public static final int cube_ptr_minutes_ago = 2131296258;
        public static final int cube_ptr_pull_down = 2131296259;
        public static final int cube_ptr_pull_down_to_refresh = 2131296260;
        public static final int cube_ptr_refresh_complete = 2131296261;
        public static final int cube_ptr_refreshing = 2131296262;
        public static final int cube_ptr_release_to_refresh = 2131296263;
        public static final int cube_ptr_seconds_ago = 2131296264;
    }

    public static final class dimen {
        public static final int bladeview_fontsize = 2131165201;
        public static final int bladeview_popup_fontsize = 2131165202;
        public static final int bladeview_popup_height = 2131165203;
        public static final int selectcity_group_item_padding = 2131165238;
    }

    public static final class mipmap {
        public static final int round_corner_progress_icon = 2130903040;
    }

    public static final class color {
        public static final int black = 2131492866;
        public static final int gray = 2131492890;
        public static final int lvye_green = 2131493001;
        public static final int md__defaultBackground = 2131493014;
        public static final int round_corner_progress_bar_background_default = 2131493022;
        public static final int round_corner_progress_bar_progress_default = 2131493023;
        public static final int round_corner_progress_bar_secondary_progress_default = 2131493024;
        public static final int white = 2131493044;
    }

    public static final class drawable {
        public static final int ptr_rotate_arrow = 2130838059;
    }

    public static final class style {
        public static final int NumberProgressBar_Beauty_Red = 2131230743;
        public static final int NumberProgressBar_Default = 2131230745;
        public static final int NumberProgressBar_Funny_Orange = 2131230746;
        public static final int NumberProgressBar_Grace_Yellow = 2131230747;
        public static final int NumberProgressBar_Passing_Green = 2131230748;
        public static final int NumberProgressBar_Relax_Blue = 2131230749;
        public static final int NumberProgressBar_Twinkle_Night = 2131230750;
        public static final int NumberProgressBar_Warning_Red = 2131230751;
        public static final int Widget = 2131230757;
        public static final int Widget_MenuDrawer = 2131230758;
    }

}
