package com.evtator.scanner;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int coordinatorLayoutStyle = 0x7f0400b8;

        public static final int font = 0x7f04011f;

        public static final int fontProviderAuthority = 0x7f040121;

        public static final int fontProviderCerts = 0x7f040122;

        public static final int fontProviderFetchStrategy = 0x7f040123;

        public static final int fontProviderFetchTimeout = 0x7f040124;

        public static final int fontProviderPackage = 0x7f040125;

        public static final int fontProviderQuery = 0x7f040126;

        public static final int fontStyle = 0x7f040127;

        public static final int fontWeight = 0x7f040128;

        public static final int keylines = 0x7f04015c;

        public static final int layout_anchor = 0x7f04015f;

        public static final int layout_anchorGravity = 0x7f040160;

        public static final int layout_behavior = 0x7f040161;

        public static final int layout_dodgeInsetEdges = 0x7f04018d;

        public static final int layout_insetEdge = 0x7f040196;

        public static final int layout_keyline = 0x7f040197;

        public static final int ptrAdapterViewBackground = 0x7f0401de;

        public static final int ptrAnimationStyle = 0x7f0401df;

        public static final int ptrDrawable = 0x7f0401e0;

        public static final int ptrDrawableBottom = 0x7f0401e1;

        public static final int ptrDrawableEnd = 0x7f0401e2;

        public static final int ptrDrawableStart = 0x7f0401e3;

        public static final int ptrDrawableTop = 0x7f0401e4;

        public static final int ptrHeaderBackground = 0x7f0401e5;

        public static final int ptrHeaderSubTextColor = 0x7f0401e6;

        public static final int ptrHeaderTextAppearance = 0x7f0401e7;

        public static final int ptrHeaderTextColor = 0x7f0401e8;

        public static final int ptrListViewExtrasEnabled = 0x7f0401e9;

        public static final int ptrMode = 0x7f0401ea;

        public static final int ptrOverScroll = 0x7f0401eb;

        public static final int ptrRefreshableViewBackground = 0x7f0401ec;

        public static final int ptrRotateDrawableWhilePulling = 0x7f0401ed;

        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f0401ee;

        public static final int ptrShowIndicator = 0x7f0401ef;

        public static final int ptrSubHeaderTextAppearance = 0x7f0401f0;

        public static final int statusBarBackground = 0x7f040243;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 0x7f060027;

        public static final int blue = 0x7f060028;

        public static final int contents_text = 0x7f06004a;

        public static final int encode_view = 0x7f060062;

        public static final int gray = 0x7f060067;

        public static final int lightgray = 0x7f060079;

        public static final int line_color = 0x7f06007a;

        public static final int notification_action_color_filter = 0x7f06009e;

        public static final int notification_icon_bg_color = 0x7f06009f;

        public static final int notification_material_background_media_default_color = 0x7f0600a0;

        public static final int primary_text_default_material_dark = 0x7f0600b1;

        public static final int red = 0x7f0600bd;

        public static final int result_minor_text = 0x7f0600be;

        public static final int result_text = 0x7f0600c0;

        public static final int ripple_material_light = 0x7f0600c4;

        public static final int secondary_text_default_material_dark = 0x7f0600c6;

        public static final int secondary_text_default_material_light = 0x7f0600c7;

        public static final int seprate_area_color = 0x7f0600ca;

        public static final int seprate_line_color = 0x7f0600cb;

        public static final int status_text = 0x7f0600cd;

        public static final int text_grey = 0x7f0600e0;

        public static final int viewfinder_laser = 0x7f0600f1;

        public static final int white = 0x7f0600f5;

        public static final int possible_result_points = 0x7f0600ab;

        public static final int result_points = 0x7f0600bf;

        public static final int result_view = 0x7f0600c1;

        public static final int transparent = 0x7f0600ed;

        public static final int viewfinder_mask = 0x7f0600f2;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int abount_dialog_padding = 0x7f07004b;

        public static final int abount_dialog_text_padding = 0x7f07004c;

        public static final int activity_horizontal_margin = 0x7f07004d;

        public static final int activity_vertical_margin = 0x7f07004f;

        public static final int common_space = 0x7f07006c;

        public static final int compat_button_inset_horizontal_material = 0x7f070073;

        public static final int compat_button_inset_vertical_material = 0x7f070074;

        public static final int compat_button_padding_horizontal_material = 0x7f070075;

        public static final int compat_button_padding_vertical_material = 0x7f070076;

        public static final int compat_control_corner_material = 0x7f070077;

        public static final int dialog_edit_w = 0x7f0700a7;

        public static final int dialog_padding = 0x7f0700ac;

        public static final int dialog_tip_w = 0x7f0700ad;

        public static final int half_padding = 0x7f0700ce;

        public static final int header_footer_left_right_padding = 0x7f0700cf;

        public static final int header_footer_top_bottom_padding = 0x7f0700d0;

        public static final int indicator_corner_radius = 0x7f0700de;

        public static final int indicator_internal_padding = 0x7f0700df;

        public static final int indicator_right_padding = 0x7f0700e0;

        public static final int list_item_text_size = 0x7f0700e6;

        public static final int list_normal_item_h = 0x7f0700e7;

        public static final int list_sperate_height = 0x7f0700e8;

        public static final int normal_font = 0x7f070115;

        public static final int notification_action_icon_size = 0x7f070116;

        public static final int notification_action_text_size = 0x7f070117;

        public static final int notification_big_circle_margin = 0x7f070118;

        public static final int notification_content_margin_start = 0x7f070119;

        public static final int notification_large_icon_height = 0x7f07011a;

        public static final int notification_large_icon_width = 0x7f07011b;

        public static final int notification_main_column_padding_top = 0x7f07011c;

        public static final int notification_media_narrow_margin = 0x7f07011d;

        public static final int notification_right_icon_size = 0x7f07011e;

        public static final int notification_right_side_padding_top = 0x7f07011f;

        public static final int notification_small_icon_background_padding = 0x7f070120;

        public static final int notification_small_icon_size_as_large = 0x7f070121;

        public static final int notification_subtext_size = 0x7f070122;

        public static final int notification_top_pad = 0x7f070123;

        public static final int notification_top_pad_large_text = 0x7f070124;

        public static final int register_edit_width = 0x7f07013c;

        public static final int register_text_width = 0x7f070142;

        public static final int right_icon_margin_right = 0x7f070143;

        public static final int right_info_margin_right = 0x7f070144;

        public static final int setting_item_height = 0x7f070148;

        public static final int setting_item_margin_left = 0x7f07014a;

        public static final int standard_padding = 0x7f07014d;

        public static final int title_bar_btn_w = 0x7f070167;

        public static final int title_bar_h = 0x7f070168;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int back = 0x7f080090;

        public static final int default_ptr_flip = 0x7f080169;

        public static final int default_ptr_rotate = 0x7f08016a;

        public static final int ic_bg = 0x7f080222;

        public static final int indicator_arrow = 0x7f08031c;

        public static final int indicator_bg_bottom = 0x7f08031d;

        public static final int indicator_bg_top = 0x7f08031e;

        public static final int next = 0x7f0803a3;

        public static final int notification_action_background = 0x7f0803a6;

        public static final int notification_bg = 0x7f0803a7;

        public static final int notification_bg_low = 0x7f0803a8;

        public static final int notification_bg_low_normal = 0x7f0803a9;

        public static final int notification_bg_low_pressed = 0x7f0803aa;

        public static final int notification_bg_normal = 0x7f0803ab;

        public static final int notification_bg_normal_pressed = 0x7f0803ac;

        public static final int notification_icon_background = 0x7f0803ad;

        public static final int notification_template_icon_bg = 0x7f0803ae;

        public static final int notification_template_icon_low_bg = 0x7f0803af;

        public static final int notification_tile_bg = 0x7f0803b0;

        public static final int notify_panel_notification_icon_bg = 0x7f0803b3;

        public static final int shape_blue_gradient = 0x7f080448;

        public static final int ic_launcher = 0x7f08027d;

        public static final int qrcode_scan_line = 0x7f0803fd;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 0x7f090026;

        public static final int action_container = 0x7f09002e;

        public static final int action_divider = 0x7f090030;

        public static final int action_image = 0x7f090031;

        public static final int action_text = 0x7f090037;

        public static final int actions = 0x7f090038;

        public static final int async = 0x7f0900b4;

        public static final int blocking = 0x7f090106;

        public static final int bottom = 0x7f09010f;

        public static final int cancel_action = 0x7f0901a2;

        public static final int chronometer = 0x7f0901d6;

        public static final int end = 0x7f090375;

        public static final int end_padder = 0x7f090376;

        public static final int fl_inner = 0x7f0903cf;

        public static final int forever = 0x7f0903e7;

        public static final int gridview = 0x7f09041d;

        public static final int icon = 0x7f090481;

        public static final int icon_group = 0x7f090485;

        public static final int info = 0x7f0904e4;

        public static final int italic = 0x7f090506;

        public static final int left = 0x7f0905bc;

        public static final int line1 = 0x7f0905dc;

        public static final int line3 = 0x7f0905de;

        public static final int media_actions = 0x7f090667;

        public static final int none = 0x7f090731;

        public static final int normal = 0x7f090732;

        public static final int notification_background = 0x7f090736;

        public static final int notification_main_column = 0x7f09073a;

        public static final int notification_main_column_container = 0x7f09073b;

        public static final int pull_to_refresh_image = 0x7f09082a;

        public static final int pull_to_refresh_progress = 0x7f09082b;

        public static final int pull_to_refresh_sub_text = 0x7f09082c;

        public static final int pull_to_refresh_text = 0x7f09082d;

        public static final int right = 0x7f0908c2;

        public static final int right_icon = 0x7f0908cf;

        public static final int right_side = 0x7f0908d3;

        public static final int scrollview = 0x7f090931;

        public static final int start = 0x7f0909b3;

        public static final int status_bar_latest_event_content = 0x7f0909d2;

        public static final int tag_transition_group = 0x7f090a42;

        public static final int text = 0x7f090a94;

        public static final int text2 = 0x7f090a96;

        public static final int textView1 = 0x7f090a9f;

        public static final int time = 0x7f090ac2;

        public static final int top = 0x7f090b0a;

        public static final int update_progress = 0x7f090bd6;

        public static final int webview = 0x7f090c38;

        public static final int back_btn = 0x7f0900e1;

        public static final int next_step = 0x7f09072d;

        public static final int preview_view = 0x7f090805;

        public static final int status_view = 0x7f0909d8;

        public static final int title = 0x7f090adf;

        public static final int titlebar = 0x7f090b02;

        public static final int viewfinder_view = 0x7f090c16;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 0x7f0a0005;

        public static final int status_bar_notification_info_maxnum = 0x7f0a000a;
    }

    public static final class layout {
        private layout() {
        }

        public static final int eplay_toast = 0x7f0b016b;

        public static final int notification_action = 0x7f0b0246;

        public static final int notification_action_tombstone = 0x7f0b0247;

        public static final int notification_media_action = 0x7f0b0248;

        public static final int notification_media_cancel_action = 0x7f0b0249;

        public static final int notification_template_big_media = 0x7f0b024a;

        public static final int notification_template_big_media_custom = 0x7f0b024b;

        public static final int notification_template_big_media_narrow = 0x7f0b024c;

        public static final int notification_template_big_media_narrow_custom = 0x7f0b024d;

        public static final int notification_template_custom_big = 0x7f0b024e;

        public static final int notification_template_icon_group = 0x7f0b024f;

        public static final int notification_template_lines_media = 0x7f0b0250;

        public static final int notification_template_media = 0x7f0b0251;

        public static final int notification_template_media_custom = 0x7f0b0252;

        public static final int notification_template_part_chronometer = 0x7f0b0253;

        public static final int notification_template_part_time = 0x7f0b0254;

        public static final int pull_to_refresh_header_horizontal = 0x7f0b0287;

        public static final int pull_to_refresh_header_vertical = 0x7f0b0288;

        public static final int softupdate_progress = 0x7f0b02a8;

        public static final int titlebar = 0x7f0b02d8;

        public static final int activity_capture = 0x7f0b0033;
    }

    public static final class raw {
        private raw() {
        }

        public static final int beep = 0x7f0d0001;
    }

    public static final class string {
        private string() {
        }

        public static final int button_cancel = 0x7f0e0077;

        public static final int get_netdata_failed = 0x7f0e0121;

        public static final int network_failed = 0x7f0e01f9;

        public static final int phone_number_format_data = 0x7f0e026b;

        public static final int phonenum_is_not_empty = 0x7f0e026d;

        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0e02ae;

        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0e02af;

        public static final int pull_to_refresh_from_bottom_release_label = 0x7f0e02b0;

        public static final int pull_to_refresh_pull_label = 0x7f0e02b1;

        public static final int pull_to_refresh_refreshing_label = 0x7f0e02b2;

        public static final int pull_to_refresh_release_label = 0x7f0e02b3;

        public static final int pwd_is_easy = 0x7f0e02b7;

        public static final int pwd_is_invalid = 0x7f0e02b8;

        public static final int pwd_length_tip = 0x7f0e02b9;

        public static final int soft_force_update_info = 0x7f0e0305;

        public static final int soft_update_cancel = 0x7f0e0306;

        public static final int soft_update_info = 0x7f0e0307;

        public static final int soft_update_later = 0x7f0e0308;

        public static final int soft_update_title = 0x7f0e0309;

        public static final int soft_update_updatebtn = 0x7f0e030a;

        public static final int soft_updating = 0x7f0e030b;

        public static final int status_bar_notification_info_overflow = 0x7f0e0317;

        public static final int app_name = 0x7f0e005b;

        public static final int button_ok = 0x7f0e0078;

        public static final int msg_camera_framework_bug = 0x7f0e01f4;

        public static final int scan_error = 0x7f0e02df;

        public static final int scan_qrcode = 0x7f0e02e1;

        public static final int scan_title = 0x7f0e02e2;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 0x7f0f00ff;

        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0100;

        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f0101;

        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f0102;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f0103;

        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f0104;

        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0105;

        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f0106;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0107;

        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f0108;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f017e;

        public static final int Widget_Compat_NotificationActionText = 0x7f0f017f;

        public static final int Widget_Support_CoordinatorLayout = 0x7f0f018b;

        public static final int createTitle = 0x7f0f019d;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CoordinatorLayout = {
                0x7f04015c, 0x7f040243
        };

        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f04015f, 0x7f040160, 0x7f040161, 0x7f04018d,
                0x7f040196, 0x7f040197
        };

        public static final int CoordinatorLayout_keylines = 0;

        public static final int CoordinatorLayout_statusBarBackground = 1;

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

        public static final int CoordinatorLayout_Layout_layout_anchor = 1;

        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

        public static final int CoordinatorLayout_Layout_layout_behavior = 3;

        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        public static final int[] FontFamily = {
                0x7f040121, 0x7f040122, 0x7f040123, 0x7f040124, 0x7f040125,
                0x7f040126
        };

        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f04011f, 0x7f040127,
                0x7f040128
        };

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

        public static final int[] PullToRefresh = {
                0x7f0401de, 0x7f0401df, 0x7f0401e0, 0x7f0401e1, 0x7f0401e2,
                0x7f0401e3, 0x7f0401e4, 0x7f0401e5, 0x7f0401e6, 0x7f0401e7,
                0x7f0401e8, 0x7f0401e9, 0x7f0401ea, 0x7f0401eb, 0x7f0401ec,
                0x7f0401ed, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0
        };

        public static final int PullToRefresh_ptrAdapterViewBackground = 0;

        public static final int PullToRefresh_ptrAnimationStyle = 1;

        public static final int PullToRefresh_ptrDrawable = 2;

        public static final int PullToRefresh_ptrDrawableBottom = 3;

        public static final int PullToRefresh_ptrDrawableEnd = 4;

        public static final int PullToRefresh_ptrDrawableStart = 5;

        public static final int PullToRefresh_ptrDrawableTop = 6;

        public static final int PullToRefresh_ptrHeaderBackground = 7;

        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;

        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;

        public static final int PullToRefresh_ptrHeaderTextColor = 10;

        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;

        public static final int PullToRefresh_ptrMode = 12;

        public static final int PullToRefresh_ptrOverScroll = 13;

        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;

        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;

        public static final int PullToRefresh_ptrShowIndicator = 17;

        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
    }

    public static final class anim {
        private anim() {
        }

        public static final int slide_in_from_bottom = 0x7f010026;

        public static final int slide_in_from_top = 0x7f010027;

        public static final int slide_out_to_bottom = 0x7f010029;

        public static final int slide_out_to_top = 0x7f01002a;
    }
}
