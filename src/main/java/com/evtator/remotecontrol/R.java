package com.evtator.remotecontrol;

/** 自动生成的资源索引类.*/
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int slide_in_from_bottom = 0x7f010026;

        public static final int slide_in_from_top = 0x7f010027;

        public static final int slide_out_to_bottom = 0x7f010029;

        public static final int slide_out_to_top = 0x7f01002a;
    }

    public static final class attr {
        private attr() {}

        public static final int anchoredView = 0x7f04002a;

        public static final int arrowAlignment = 0x7f04002b;

        public static final int arrowAlignmentOffset = 0x7f04002c;

        public static final int arrowHeight = 0x7f04002e;

        public static final int arrowLocation = 0x7f04002f;

        public static final int arrowWidth = 0x7f040031;

        public static final int coordinatorLayoutStyle = 0x7f0400b8;

        public static final int cornerRadius = 0x7f0400b9;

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

        public static final int tooltipColor = 0x7f040292;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class color {
        private color() {}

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

        public static final int possible_result_points = 0x7f0600ab;

        public static final int primary_text_default_material_dark = 0x7f0600b1;

        public static final int red = 0x7f0600bd;

        public static final int result_minor_text = 0x7f0600be;

        public static final int result_points = 0x7f0600bf;

        public static final int result_text = 0x7f0600c0;

        public static final int result_view = 0x7f0600c1;

        public static final int ripple_material_light = 0x7f0600c4;

        public static final int secondary_text_default_material_dark = 0x7f0600c6;

        public static final int secondary_text_default_material_light = 0x7f0600c7;

        public static final int seprate_area_color = 0x7f0600ca;

        public static final int seprate_line_color = 0x7f0600cb;

        public static final int status_text = 0x7f0600cd;

        public static final int text_grey = 0x7f0600e0;

        public static final int tooltip_color = 0x7f0600ec;

        public static final int transparent = 0x7f0600ed;

        public static final int viewfinder_laser = 0x7f0600f1;

        public static final int viewfinder_mask = 0x7f0600f2;

        public static final int white = 0x7f0600f5;
    }

    public static final class dimen {
        private dimen() {}

        public static final int abount_dialog_padding = 0x7f07004b;

        public static final int abount_dialog_text_padding = 0x7f07004c;

        public static final int activity_horizontal_margin = 0x7f07004d;

        public static final int activity_vertical_margin = 0x7f07004f;

        public static final int button_height = 0x7f070058;

        public static final int button_padding_bottom = 0x7f070059;

        public static final int button_padding_top = 0x7f07005a;

        public static final int button_width = 0x7f07005b;

        public static final int center_bg_height = 0x7f07005f;

        public static final int center_bg_width = 0x7f070060;

        public static final int center_touch_height = 0x7f070061;

        public static final int center_touch_width = 0x7f070062;

        public static final int common_space = 0x7f07006c;

        public static final int compat_button_inset_horizontal_material = 0x7f070073;

        public static final int compat_button_inset_vertical_material = 0x7f070074;

        public static final int compat_button_padding_horizontal_material = 0x7f070075;

        public static final int compat_button_padding_vertical_material = 0x7f070076;

        public static final int compat_control_corner_material = 0x7f070077;

        public static final int dialog_edit_w = 0x7f0700a7;

        public static final int dialog_padding = 0x7f0700ac;

        public static final int dialog_tip_w = 0x7f0700ad;

        public static final int gridheight = 0x7f0700cb;

        public static final int half_padding = 0x7f0700ce;

        public static final int header_footer_left_right_padding = 0x7f0700cf;

        public static final int header_footer_top_bottom_padding = 0x7f0700d0;

        public static final int image_blue_scale_height = 0x7f0700d8;

        public static final int image_blue_scale_width = 0x7f0700d9;

        public static final int indicator_corner_radius = 0x7f0700de;

        public static final int indicator_internal_padding = 0x7f0700df;

        public static final int indicator_right_padding = 0x7f0700e0;

        public static final int listView = 0x7f0700e5;

        public static final int list_item_text_size = 0x7f0700e6;

        public static final int list_normal_item_h = 0x7f0700e7;

        public static final int list_sperate_height = 0x7f0700e8;

        public static final int listitem_height = 0x7f0700f7;

        public static final int listitem_margin_left = 0x7f0700f8;

        public static final int listitem_padding = 0x7f0700f9;

        public static final int listitem_textsize = 0x7f0700fa;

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

        public static final int padding = 0x7f070125;

        public static final int radius = 0x7f070135;

        public static final int register_edit_width = 0x7f07013c;

        public static final int register_text_width = 0x7f070142;

        public static final int right_icon_margin_right = 0x7f070143;

        public static final int right_info_margin_right = 0x7f070144;

        public static final int setting_item_height = 0x7f070148;

        public static final int setting_item_margin_left = 0x7f07014a;

        public static final int standard_padding = 0x7f07014d;

        public static final int text_size = 0x7f070163;

        public static final int textsize = 0x7f070164;

        public static final int title_bar_btn_h = 0x7f070166;

        public static final int title_bar_btn_w = 0x7f070167;

        public static final int title_bar_h = 0x7f070168;

        public static final int wrap_ok_height = 0x7f070178;

        public static final int wrap_ok_width = 0x7f070179;
    }

    public static final class drawable {
        private drawable() {}

        public static final int back = 0x7f080090;

        public static final int bluet_scale0 = 0x7f0800cf;

        public static final int bluet_scale1 = 0x7f0800d0;

        public static final int bluet_scale2 = 0x7f0800d1;

        public static final int bluet_scale3 = 0x7f0800d2;

        public static final int bluetooth_background = 0x7f0800d3;

        public static final int btconnect_selector = 0x7f0800da;

        public static final int btdisconnect_selector = 0x7f0800db;

        public static final int btn_green = 0x7f0800df;

        public static final int btn_green_normal = 0x7f0800e0;

        public static final int btn_green_press = 0x7f0800e1;

        public static final int btn_red = 0x7f0800e3;

        public static final int btn_red_normal = 0x7f0800e4;

        public static final int btn_red_press = 0x7f0800e5;

        public static final int btn_white = 0x7f0800ea;

        public static final int btn_white_normal = 0x7f0800eb;

        public static final int btn_white_press = 0x7f0800ec;

        public static final int button_btconnect_normal = 0x7f0800ed;

        public static final int button_btconnect_press = 0x7f0800ee;

        public static final int button_btdisconnect_normal = 0x7f0800ef;

        public static final int button_btdisconnect_press = 0x7f0800f0;

        public static final int button_down_nomal = 0x7f0800f1;

        public static final int button_down_press = 0x7f0800f2;

        public static final int button_home_nomal = 0x7f0800f3;

        public static final int button_home_press = 0x7f0800f4;

        public static final int button_info_normal = 0x7f0800f5;

        public static final int button_info_press = 0x7f0800f6;

        public static final int button_key_nomal = 0x7f0800f7;

        public static final int button_key_press = 0x7f0800f8;

        public static final int button_left_nomal = 0x7f0800f9;

        public static final int button_left_press = 0x7f0800fa;

        public static final int button_menu_nomal = 0x7f0800fb;

        public static final int button_menu_press = 0x7f0800fc;

        public static final int button_mute_nomal = 0x7f0800fd;

        public static final int button_mute_press = 0x7f0800fe;

        public static final int button_ok_nomal = 0x7f0800ff;

        public static final int button_ok_press = 0x7f080100;

        public static final int button_power_nomal = 0x7f080101;

        public static final int button_power_press = 0x7f080102;

        public static final int button_ret_nomal = 0x7f080103;

        public static final int button_ret_press = 0x7f080104;

        public static final int button_right_nomal = 0x7f080105;

        public static final int button_right_press = 0x7f080106;

        public static final int button_up_nomal = 0x7f080107;

        public static final int button_up_press = 0x7f080108;

        public static final int button_voldown_nomal = 0x7f080109;

        public static final int button_voldown_press = 0x7f08010a;

        public static final int button_volup_nomal = 0x7f08010b;

        public static final int button_volup_press = 0x7f08010c;

        public static final int center_bg = 0x7f080127;

        public static final int default_ptr_flip = 0x7f080169;

        public static final int default_ptr_rotate = 0x7f08016a;

        public static final int divider = 0x7f080191;

        public static final int down_selector = 0x7f08019b;

        public static final int home_selector = 0x7f0801fc;

        public static final int ic_action_search = 0x7f080209;

        public static final int ic_arrow_down = 0x7f080212;

        public static final int ic_arrow_left = 0x7f080215;

        public static final int ic_arrow_right = 0x7f080216;

        public static final int ic_arrow_up = 0x7f080218;

        public static final int ic_bg = 0x7f080222;

        public static final int ic_laucher = 0x7f08027c;

        public static final int ic_launcher = 0x7f08027d;

        public static final int indicator_arrow = 0x7f08031c;

        public static final int indicator_bg_bottom = 0x7f08031d;

        public static final int indicator_bg_top = 0x7f08031e;

        public static final int info_selector = 0x7f08031f;

        public static final int key_selector = 0x7f08033a;

        public static final int left_selector = 0x7f080344;

        public static final int menu_scan = 0x7f08037d;

        public static final int menu_selector = 0x7f08037e;

        public static final int mute_selector = 0x7f08039b;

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

        public static final int ok_selector = 0x7f0803b5;

        public static final int power_selector = 0x7f0803d3;

        public static final int qrcode_scan_line = 0x7f0803fd;

        public static final int ret_selector = 0x7f080427;

        public static final int right_selector = 0x7f08042b;

        public static final int shape_blue_gradient = 0x7f080448;

        public static final int up_selector = 0x7f080538;

        public static final int voldown_selector = 0x7f080552;

        public static final int volup_selector = 0x7f080553;

        public static final int wifi_connect = 0x7f080570;

        public static final int wifi_disconnect = 0x7f080571;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 0x7f090026;

        public static final int action_container = 0x7f09002e;

        public static final int action_divider = 0x7f090030;

        public static final int action_image = 0x7f090031;

        public static final int action_text = 0x7f090037;

        public static final int actions = 0x7f090038;

        public static final int anchored_view = 0x7f090085;

        public static final int async = 0x7f0900b4;

        public static final int blocking = 0x7f090106;

        public static final int bottom = 0x7f09010f;

        public static final int cancel_action = 0x7f0901a2;

        public static final int center = 0x7f0901b1;

        public static final int center_keys = 0x7f0901b9;

        public static final int center_keys_bg = 0x7f0901ba;

        public static final int chronometer = 0x7f0901d6;

        public static final int end = 0x7f090375;

        public static final int end_padder = 0x7f090376;

        public static final int fl_inner = 0x7f0903cf;

        public static final int forever = 0x7f0903e7;

        public static final int icon = 0x7f090481;

        public static final int icon_group = 0x7f090485;

        public static final int italic = 0x7f090506;

        public static final int left = 0x7f0905bc;

        public static final int line1 = 0x7f0905dc;

        public static final int line3 = 0x7f0905de;

        public static final int media_actions = 0x7f090667;

        public static final int name = 0x7f09070b;

        public static final int next_step = 0x7f09072d;

        public static final int none = 0x7f090731;

        public static final int normal = 0x7f090732;

        public static final int notification_background = 0x7f090736;

        public static final int notification_main_column = 0x7f09073a;

        public static final int notification_main_column_container = 0x7f09073b;

        public static final int preview_view = 0x7f090805;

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

        public static final int status_view = 0x7f0909d8;

        public static final int tag_transition_group = 0x7f090a42;

        public static final int text = 0x7f090a94;

        public static final int text2 = 0x7f090a96;

        public static final int textView1 = 0x7f090a9f;

        public static final int time = 0x7f090ac2;

        public static final int title = 0x7f090adf;

        public static final int top = 0x7f090b0a;

        public static final int top_keys = 0x7f090b0d;

        public static final int update_progress = 0x7f090bd6;

        public static final int viewfinder_view = 0x7f090c16;

        public static final int key_btn = 0x7f09055d;

        public static final int keyb_alpha_root = 0x7f09055e;

        public static final int keyb_alpha_sub0_1 = 0x7f09055f;

        public static final int keyb_alpha_sub0_10 = 0x7f090560;

        public static final int keyb_alpha_sub0_2 = 0x7f090561;

        public static final int keyb_alpha_sub0_3 = 0x7f090562;

        public static final int keyb_alpha_sub0_4 = 0x7f090563;

        public static final int keyb_alpha_sub0_5 = 0x7f090564;

        public static final int keyb_alpha_sub0_6 = 0x7f090565;

        public static final int keyb_alpha_sub0_7 = 0x7f090566;

        public static final int keyb_alpha_sub0_8 = 0x7f090567;

        public static final int keyb_alpha_sub0_9 = 0x7f090568;

        public static final int keyb_alpha_sub0_tree = 0x7f090569;

        public static final int keyb_alpha_sub1_1 = 0x7f09056a;

        public static final int keyb_alpha_sub1_10 = 0x7f09056b;

        public static final int keyb_alpha_sub1_2 = 0x7f09056c;

        public static final int keyb_alpha_sub1_3 = 0x7f09056d;

        public static final int keyb_alpha_sub1_4 = 0x7f09056e;

        public static final int keyb_alpha_sub1_5 = 0x7f09056f;

        public static final int keyb_alpha_sub1_6 = 0x7f090570;

        public static final int keyb_alpha_sub1_7 = 0x7f090571;

        public static final int keyb_alpha_sub1_8 = 0x7f090572;

        public static final int keyb_alpha_sub1_9 = 0x7f090573;

        public static final int keyb_alpha_sub1_tree = 0x7f090574;

        public static final int keyb_alpha_sub2_1 = 0x7f090575;

        public static final int keyb_alpha_sub2_2 = 0x7f090576;

        public static final int keyb_alpha_sub2_3 = 0x7f090577;

        public static final int keyb_alpha_sub2_4 = 0x7f090578;

        public static final int keyb_alpha_sub2_5 = 0x7f090579;

        public static final int keyb_alpha_sub2_6 = 0x7f09057a;

        public static final int keyb_alpha_sub2_7 = 0x7f09057b;

        public static final int keyb_alpha_sub2_8 = 0x7f09057c;

        public static final int keyb_alpha_sub2_9 = 0x7f09057d;

        public static final int keyb_alpha_sub2_tree = 0x7f09057e;

        public static final int keyb_alpha_sub3_0 = 0x7f09057f;

        public static final int keyb_alpha_sub3_1 = 0x7f090580;

        public static final int keyb_alpha_sub3_2 = 0x7f090581;

        public static final int keyb_alpha_sub3_3 = 0x7f090582;

        public static final int keyb_alpha_sub3_4 = 0x7f090583;

        public static final int keyb_alpha_sub3_5 = 0x7f090584;

        public static final int keyb_alpha_sub3_6 = 0x7f090585;

        public static final int keyb_alpha_sub3_7 = 0x7f090586;

        public static final int keyb_alpha_sub3_8 = 0x7f090587;

        public static final int keyb_alpha_sub3_tree = 0x7f090588;

        public static final int keyb_alpha_sub4_0 = 0x7f090589;

        public static final int keyb_alpha_sub4_1 = 0x7f09058a;

        public static final int keyb_alpha_sub4_tree = 0x7f09058b;

        public static final int keys_layout = 0x7f09058c;

        public static final int blueset = 0x7f090107;

        public static final int full_win = 0x7f0903f8;

        public static final int image_blt_scale = 0x7f0904a0;

        public static final int info = 0x7f0904e4;

        public static final int menu = 0x7f090687;

        public static final int power = 0x7f0907f5;

        public static final int mute = 0x7f090702;

        public static final int vol_minus = 0x7f090c2b;

        public static final int vol_plus = 0x7f090c2c;

        public static final int ok = 0x7f09075c;

        public static final int up = 0x7f090bd4;

        public static final int down = 0x7f090330;

        public static final int down_keys = 0x7f090332;

        public static final int ret = 0x7f0908bc;

        public static final int home = 0x7f090457;

        public static final int touch = 0x7f090b1a;

        public static final int deviceName = 0x7f0902e2;

        public static final int deviceList = 0x7f0902e0;

        public static final int deviceListView = 0x7f0902e1; // 设备列表

        public static final int connect_status = 0x7f09023c; // 连接状态

        public static final int back_btn = 0x7f0900e1; // 返回

        public static final int progressBar01_id = 0x7f09081d;

        public static final int btn_refresh = 0x7f090169;

        public static final int btn_scan = 0x7f090170;

        public static final int btn_add = 0x7f09013f;

        public static final int wrap_ok = 0x7f090c49;

        public static final int et_content = 0x7f090382;

        public static final int btn_cancel = 0x7f090147;

        public static final int gridview = 0x7f09041d;

        public static final int title1Layout = 0x7f090ae0;

        public static final int gridview_num = 0x7f09041e;

        public static final int titlebar = 0x7f090b02;

        public static final int webview = 0x7f090c38;

        public static final int layout = 0x7f090599;

        public static final int roundButton = 0x7f0908fe;

        public static final int menu_settings = 0x7f090698;

        public static final int menu_layout = 0x7f09068d;

        public static final int menu_frame_parent = 0x7f09068c;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_bluetooth_main = 0x7f0b002b;

        public static final int buletooth_settings = 0x7f0b00f4;

        public static final int device_list_item = 0x7f0b0142;

        public static final int device_list_item2 = 0x7f0b0143;

        public static final int activity_capture = 0x7f0b0033;

        public static final int bluetooth_titlebar = 0x7f0b00f0;

        public static final int eplay_toast = 0x7f0b016b;

        public static final int keyb_alpha_layout = 0x7f0b01f8;

        public static final int keyb_alpha_sub0 = 0x7f0b01f9;

        public static final int keyb_alpha_sub1 = 0x7f0b01fa;

        public static final int keyb_alpha_sub2 = 0x7f0b01fb;

        public static final int keyb_alpha_sub3 = 0x7f0b01fc;

        public static final int keyb_alpha_sub4 = 0x7f0b01fd;

        public static final int btn_layout = 0x7f0b00f3;

        public static final int keyboard_item = 0x7f0b01fe;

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

        public static final int alert_dialog = 0x7f0b00df;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 0x7f0a0005;

        public static final int status_bar_notification_info_maxnum = 0x7f0a000a;
    }

    public static final class menu {
        private menu() {}

        public static final int activity_main = 0x7f0c0000;
    }

    public static final class raw {
        private raw() {}

        public static final int beep = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 0x7f0e0023;

        public static final int add = 0x7f0e0024;

        public static final int address_str = 0x7f0e003b;

        public static final int app_name = 0x7f0e005b;

        public static final int back = 0x7f0e0066;

        public static final int bonded_devices = 0x7f0e0070;

        public static final int button_cancel = 0x7f0e0077;

        public static final int button_ok = 0x7f0e0078;

        public static final int device_list = 0x7f0e00c8;

        public static final int device_name = 0x7f0e00c9;

        public static final int ensure = 0x7f0e00de;

        public static final int enter_ip = 0x7f0e00e0;

        public static final int get_netdata_failed = 0x7f0e0121;

        public static final int hello_world = 0x7f0e013c;

        public static final int ip_address = 0x7f0e0160;

        public static final int is_pair = 0x7f0e0165;

        public static final int mac_address = 0x7f0e017a;

        public static final int menu_settings = 0x7f0e01bf;

        public static final int msg_camera_framework_bug = 0x7f0e01f4;

        public static final int network_failed = 0x7f0e01f9;

        public static final int null_name = 0x7f0e0237;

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

        public static final int refresh = 0x7f0e02c3;

        public static final int return_back = 0x7f0e02d1;

        public static final int scan = 0x7f0e02de;

        public static final int scan_error = 0x7f0e02df;

        public static final int scan_qrcode = 0x7f0e02e1;

        public static final int scan_title = 0x7f0e02e2;

        public static final int search_device = 0x7f0e02e8;

        public static final int second = 0x7f0e02eb;

        public static final int set_visible = 0x7f0e02f9;

        public static final int set_visible_time = 0x7f0e02fa;

        public static final int soft_force_update_info = 0x7f0e0305;

        public static final int soft_update_cancel = 0x7f0e0306;

        public static final int soft_update_info = 0x7f0e0307;

        public static final int soft_update_later = 0x7f0e0308;

        public static final int soft_update_title = 0x7f0e0309;

        public static final int soft_update_updatebtn = 0x7f0e030a;

        public static final int soft_updating = 0x7f0e030b;

        public static final int status_bar_notification_info_overflow = 0x7f0e0317;

        public static final int title_activity_main = 0x7f0e0392;

        public static final int unbonded_devices = 0x7f0e039e;

        public static final int touch_info = 0x7f0e039c;

        public static final int search_again = 0x7f0e02e7;

        public static final int fail_open_bluetooth = 0x7f0e0104;

        public static final int space_btn = 0x7f0e030d;

        public static final int connecting = 0x7f0e00a0;

        public static final int notifyTitle = 0x7f0e0225;

        public static final int fail_authorized = 0x7f0e00ef;

        public static final int key_info = 0x7f0e0169;

        public static final int not_connect = 0x7f0e0222;

        public static final int menu_info = 0x7f0e01a5;

        public static final int cancel = 0x7f0e0079;

        public static final int connected = 0x7f0e009d;

        public static final int searching_devices = 0x7f0e02ea;

        public static final int switch_btn = 0x7f0e0361;

        public static final int setting = 0x7f0e02fb;

        public static final int gpsNotifyMsg = 0x7f0e0128;

        public static final int illegal_IP = 0x7f0e015a;

        public static final int input_no_empty = 0x7f0e015c;

    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f0f000b;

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
        public static final int button_style = 0x7f0f0195;
        public static final int button_style_auto_w = 0x7f0f0196;
        public static final int createTitle = 0x7f0f019d;
    }

    public static final class styleable {
        private styleable() {}

        /**
         * Attributes that can be used with a CoordinatorLayout.
         *@see #CoordinatorLayout_keylines
         *@see #CoordinatorLayout_statusBarBackground
         */
        public static final int[] CoordinatorLayout = { 0x7f04015c, 0x7f040243 };

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#keylines} attribute's value
         *can be found in the {@link #CoordinatorLayout} array.
         *@attr name com.evtator.remotecontrol:keylines
         */
        public static final int CoordinatorLayout_keylines = 0x00000000;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#statusBarBackground} attribute's value
         *can be found in the {@link #CoordinatorLayout} array.
         *@attr name com.evtator.remotecontrol:statusBarBackground
         */
        public static final int CoordinatorLayout_statusBarBackground = 0x00000001;

        /**
         * Attributes that can be used with a CoordinatorLayout_Layout.
         *@see #CoordinatorLayout_Layout_android_layout_gravity
         *@see #CoordinatorLayout_Layout_layout_anchor
         *@see #CoordinatorLayout_Layout_layout_anchorGravity
         *@see #CoordinatorLayout_Layout_layout_behavior
         *@see #CoordinatorLayout_Layout_layout_dodgeInsetEdges
         *@see #CoordinatorLayout_Layout_layout_insetEdge
         *@see #CoordinatorLayout_Layout_layout_keyline
         */
        public static final int[] CoordinatorLayout_Layout = { 0x010100b3, 0x7f04015f, 0x7f040160, 0x7f040161, 0x7f04018d, 0x7f040196, 0x7f040197 };

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#layout_gravity} attribute's value
         *can be found in the {@link #CoordinatorLayout_Layout} array.
         *@attr name android:layout_gravity
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#layout_anchor} attribute's value
         *can be found in the {@link #CoordinatorLayout_Layout} array.
         *@attr name com.evtator.remotecontrol:layout_anchor
         */
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x00000001;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#layout_anchorGravity} attribute's value
         *can be found in the {@link #CoordinatorLayout_Layout} array.
         *@attr name com.evtator.remotecontrol:layout_anchorGravity
         */
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#layout_behavior} attribute's value
         *can be found in the {@link #CoordinatorLayout_Layout} array.
         *@attr name com.evtator.remotecontrol:layout_behavior
         */
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x00000003;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#layout_dodgeInsetEdges} attribute's value
         *can be found in the {@link #CoordinatorLayout_Layout} array.
         *@attr name com.evtator.remotecontrol:layout_dodgeInsetEdges
         */
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#layout_insetEdge} attribute's value
         *can be found in the {@link #CoordinatorLayout_Layout} array.
         *@attr name com.evtator.remotecontrol:layout_insetEdge
         */
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#layout_keyline} attribute's value
         *can be found in the {@link #CoordinatorLayout_Layout} array.
         *@attr name com.evtator.remotecontrol:layout_keyline
         */
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x00000006;

        /**
         * Attributes that can be used with a FontFamily.
         *@see #FontFamily_fontProviderAuthority
         *@see #FontFamily_fontProviderCerts
         *@see #FontFamily_fontProviderFetchStrategy
         *@see #FontFamily_fontProviderFetchTimeout
         *@see #FontFamily_fontProviderPackage
         *@see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = { 0x7f040121, 0x7f040122, 0x7f040123, 0x7f040124, 0x7f040125, 0x7f040126 };

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontProviderAuthority} attribute's value
         *can be found in the {@link #FontFamily} array.
         *@attr name com.evtator.remotecontrol:fontProviderAuthority
         */
        public static final int FontFamily_fontProviderAuthority = 0x00000000;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontProviderCerts} attribute's value
         *can be found in the {@link #FontFamily} array.
         *@attr name com.evtator.remotecontrol:fontProviderCerts
         */
        public static final int FontFamily_fontProviderCerts = 0x00000001;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontProviderFetchStrategy} attribute's value
         *can be found in the {@link #FontFamily} array.
         *@attr name com.evtator.remotecontrol:fontProviderFetchStrategy
         */
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontProviderFetchTimeout} attribute's value
         *can be found in the {@link #FontFamily} array.
         *@attr name com.evtator.remotecontrol:fontProviderFetchTimeout
         */
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontProviderPackage} attribute's value
         *can be found in the {@link #FontFamily} array.
         *@attr name com.evtator.remotecontrol:fontProviderPackage
         */
        public static final int FontFamily_fontProviderPackage = 0x00000004;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontProviderQuery} attribute's value
         *can be found in the {@link #FontFamily} array.
         *@attr name com.evtator.remotecontrol:fontProviderQuery
         */
        public static final int FontFamily_fontProviderQuery = 0x00000005;

        /**
         * Attributes that can be used with a FontFamilyFont.
         *@see #FontFamilyFont_android_font
         *@see #FontFamilyFont_android_fontStyle
         *@see #FontFamilyFont_android_fontWeight
         *@see #FontFamilyFont_font
         *@see #FontFamilyFont_fontStyle
         *@see #FontFamilyFont_fontWeight
         */
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x7f04011f, 0x7f040127, 0x7f040128 };

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#font} attribute's value
         *can be found in the {@link #FontFamilyFont} array.
         *@attr name android:font
         */
        public static final int FontFamilyFont_android_font = 0x00000000;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontWeight} attribute's value
         *can be found in the {@link #FontFamilyFont} array.
         *@attr name android:fontWeight
         */
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontStyle} attribute's value
         *can be found in the {@link #FontFamilyFont} array.
         *@attr name android:fontStyle
         */
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#font} attribute's value
         *can be found in the {@link #FontFamilyFont} array.
         *@attr name com.evtator.remotecontrol:font
         */
        public static final int FontFamilyFont_font = 0x00000003;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontStyle} attribute's value
         *can be found in the {@link #FontFamilyFont} array.
         *@attr name com.evtator.remotecontrol:fontStyle
         */
        public static final int FontFamilyFont_fontStyle = 0x00000004;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#fontWeight} attribute's value
         *can be found in the {@link #FontFamilyFont} array.
         *@attr name com.evtator.remotecontrol:fontWeight
         */
        public static final int FontFamilyFont_fontWeight = 0x00000005;

        /**
         * Attributes that can be used with a PullToRefresh.
         *@see #PullToRefresh_ptrAdapterViewBackground
         *@see #PullToRefresh_ptrAnimationStyle
         *@see #PullToRefresh_ptrDrawable
         *@see #PullToRefresh_ptrDrawableBottom
         *@see #PullToRefresh_ptrDrawableEnd
         *@see #PullToRefresh_ptrDrawableStart
         *@see #PullToRefresh_ptrDrawableTop
         *@see #PullToRefresh_ptrHeaderBackground
         *@see #PullToRefresh_ptrHeaderSubTextColor
         *@see #PullToRefresh_ptrHeaderTextAppearance
         *@see #PullToRefresh_ptrHeaderTextColor
         *@see #PullToRefresh_ptrListViewExtrasEnabled
         *@see #PullToRefresh_ptrMode
         *@see #PullToRefresh_ptrOverScroll
         *@see #PullToRefresh_ptrRefreshableViewBackground
         *@see #PullToRefresh_ptrRotateDrawableWhilePulling
         *@see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
         *@see #PullToRefresh_ptrShowIndicator
         *@see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int[] PullToRefresh = { 0x7f0401de, 0x7f0401df, 0x7f0401e0, 0x7f0401e1, 0x7f0401e2, 0x7f0401e3, 0x7f0401e4, 0x7f0401e5, 0x7f0401e6, 0x7f0401e7, 0x7f0401e8, 0x7f0401e9, 0x7f0401ea, 0x7f0401eb, 0x7f0401ec, 0x7f0401ed, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0 };

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrAdapterViewBackground} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrAdapterViewBackground
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000000;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrAnimationStyle} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrAnimationStyle
         */
        public static final int PullToRefresh_ptrAnimationStyle = 0x00000001;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrDrawable} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrDrawable
         */
        public static final int PullToRefresh_ptrDrawable = 0x00000002;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrDrawableBottom} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrDrawableBottom
         */
        public static final int PullToRefresh_ptrDrawableBottom = 0x00000003;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrDrawableEnd} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrDrawableEnd
         */
        public static final int PullToRefresh_ptrDrawableEnd = 0x00000004;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrDrawableStart} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrDrawableStart
         */
        public static final int PullToRefresh_ptrDrawableStart = 0x00000005;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrDrawableTop} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrDrawableTop
         */
        public static final int PullToRefresh_ptrDrawableTop = 0x00000006;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrHeaderBackground} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrHeaderBackground
         */
        public static final int PullToRefresh_ptrHeaderBackground = 0x00000007;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrHeaderSubTextColor} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrHeaderSubTextColor
         */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000008;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrHeaderTextAppearance} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrHeaderTextAppearance
         */
        public static final int PullToRefresh_ptrHeaderTextAppearance = 0x00000009;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrHeaderTextColor} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrHeaderTextColor
         */
        public static final int PullToRefresh_ptrHeaderTextColor = 0x0000000a;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrListViewExtrasEnabled} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrListViewExtrasEnabled
         */
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x0000000b;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrMode} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrMode
         */
        public static final int PullToRefresh_ptrMode = 0x0000000c;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrOverScroll} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrOverScroll
         */
        public static final int PullToRefresh_ptrOverScroll = 0x0000000d;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrRefreshableViewBackground} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrRefreshableViewBackground
         */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0x0000000e;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrRotateDrawableWhilePulling} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrRotateDrawableWhilePulling
         */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrScrollingWhileRefreshingEnabled} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrScrollingWhileRefreshingEnabled
         */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x00000010;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrShowIndicator} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrShowIndicator
         */
        public static final int PullToRefresh_ptrShowIndicator = 0x00000011;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#ptrSubHeaderTextAppearance} attribute's value
         *can be found in the {@link #PullToRefresh} array.
         *@attr name com.evtator.remotecontrol:ptrSubHeaderTextAppearance
         */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x00000012;

        /**
         * Attributes that can be used with a TooltipView.
         *@see #TooltipView_anchoredView
         *@see #TooltipView_arrowAlignment
         *@see #TooltipView_arrowAlignmentOffset
         *@see #TooltipView_arrowHeight
         *@see #TooltipView_arrowLocation
         *@see #TooltipView_arrowWidth
         *@see #TooltipView_cornerRadius
         *@see #TooltipView_tooltipColor
         */
        public static final int[] TooltipView = { 0x7f04002a, 0x7f04002b, 0x7f04002c, 0x7f04002e, 0x7f04002f, 0x7f040031, 0x7f0400b9, 0x7f040292 };

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#anchoredView} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:anchoredView
         */
        public static final int TooltipView_anchoredView = 0x00000000;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#arrowAlignment} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:arrowAlignment
         */
        public static final int TooltipView_arrowAlignment = 0x00000001;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#arrowAlignmentOffset} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:arrowAlignmentOffset
         */
        public static final int TooltipView_arrowAlignmentOffset = 0x00000002;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#arrowHeight} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:arrowHeight
         */
        public static final int TooltipView_arrowHeight = 0x00000003;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#arrowLocation} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:arrowLocation
         */
        public static final int TooltipView_arrowLocation = 0x00000004;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#arrowWidth} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:arrowWidth
         */
        public static final int TooltipView_arrowWidth = 0x00000005;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#cornerRadius} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:cornerRadius
         */
        public static final int TooltipView_cornerRadius = 0x00000006;

        /**
         * <p>This symbol is the offset where the {@link com.evtator.remotecontrol.R.attr#tooltipColor} attribute's value
         *can be found in the {@link #TooltipView} array.
         *@attr name com.evtator.remotecontrol:tooltipColor
         */
        public static final int TooltipView_tooltipColor = 0x00000007;
    }

}
