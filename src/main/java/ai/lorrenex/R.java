package ai.lorrenex;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int alpha = 2130771980;

        public static int fade_in = 2130771997;

        public static int fade_out = 2130771998;
    }

    public static final class attr {
        private attr() {}

        public static int mhv_HeightDimen = 2130969339;

        public static int mhv_HeightRatio = 2130969340;
    }

    public static final class color {
        private color() {}

        public static int interactive_colors_teal_blue_darker = 2131099755;

        public static int primary_colors_blue = 2131100412;

        public static int primary_colors_disable_blue = 2131100413;

        public static int primary_colors_teal_blue = 2131100414;

        public static int primary_colors_teal_blue_lighter = 2131100415;

        public static int select_tealblue_textcolor = 2131100430;

        public static int text_colors_black = 2131100437;

        public static int text_colors_grey = 2131100438;

        public static int text_colors_white = 2131100439;
    }

    public static final class drawable {
        private drawable() {}

        public static int add_icon = 2131230869;

        public static int asset_buy_icon = 2131230870;

        public static int asset_send_icon = 2131230871;

        public static int asset_swap_icon = 2131230872;

        public static int cards_icon_selected = 2131230883;

        public static int checked_blue_icon = 2131230884;

        public static int close_icon = 2131230885;

        public static int contract_v1_icon = 2131230905;

        public static int contract_v2_icon = 2131230906;

        public static int copy_icon = 2131230907;

        public static int createpassword_checked_icon = 2131230908;

        public static int createsuccess_backgroud = 2131230909;

        public static int createsuccess_main_icon = 2131230910;

        public static int dowmward_icon = 2131230916;

        public static int evm_icon = 2131230917;

        public static int evm_icon_grey = 2131230918;

        public static int evm_icon_highlight = 2131230919;

        public static int faceid_icon = 2131230920;

        public static int floating_window_bg = 2131230923;

        public static int ic_dapp = 2131230935;

        public static int ic_delete_grey = 2131230936;

        public static int logo_round_corners = 2131230947;

        public static int main_search_icon = 2131230959;

        public static int messages_complete_icon = 2131230970;

        public static int messages_loading_icon = 2131230971;

        public static int messages_reject_icon = 2131230972;

        public static int messages_selected_icon = 2131230973;

        public static int qrcode_icon = 2131231025;

        public static int rewards_icon_selected = 2131231026;

        public static int rewards_wusd_claim = 2131231027;

        public static int rewards_wusd_turntable = 2131231028;

        public static int selector_tealblue_btn_bg = 2131231029;

        public static int send_coin_scan_icon = 2131231030;

        public static int setting_message_icon = 2131231031;

        public static int setting_x_icon = 2131231032;

        public static int settings_blockchains_icon = 2131231033;

        public static int settings_discord_icon = 2131231034;

        public static int settings_feedback_icon = 2131231035;

        public static int settings_feetoken_icon = 2131231036;

        public static int settings_forward_icon = 2131231037;

        public static int settings_general_icon = 2131231038;

        public static int settings_icon_selected = 2131231039;

        public static int settings_icon_unselect = 2131231040;

        public static int settings_lock_icon = 2131231041;

        public static int settings_points_icon = 2131231042;

        public static int settings_pro_icon = 2131231043;

        public static int settings_rate_icon = 2131231044;

        public static int settings_shareapp_icon = 2131231045;

        public static int settings_termsofservice_icon = 2131231046;

        public static int settings_twitter_icon = 2131231047;

        public static int settings_wallet_icon = 2131231048;

        public static int shape_tealblue_disable_cn_btn_bg = 2131231049;

        public static int shape_tealblue_normal_cn_btn_bg = 2131231050;

        public static int shape_tealblue_press_cn_btn_bg = 2131231051;

        public static int solana_icon_grey = 2131231052;

        public static int solana_icon_highlight = 2131231053;

        public static int solana_logo = 2131231054;

        public static int lorrenex_claim_banner = 2131231055;

        public static int stablewalletlogoblack = 2131231056;

        public static int start_banner_icon = 2131231057;

        public static int topbar_back_icon = 2131231061;

        public static int touchid_icon = 2131231062;

        public static int upward_icon = 2131231063;

        public static int wallet_corporate_logo_icon = 2131231066;

        public static int wallet_created_icon = 2131231067;

        public static int wallet_icon_selected = 2131231068;

        public static int wallet_icon_unselect = 2131231069;

        public static int webview_minimize_icon = 2131231070;

        public static int claim_gift_icon = 2131231071;

        public static int return_icon = 2131231072;
    }

    public static final class font {
        private font() {}

        public static int inter_medium = 2131296256;

        public static int inter_regular = 2131296257;
    }

    public static final class id {
        private id() {}

        public static int bottom_wallet_contract_tv = 2131361883;

        public static int dapp_logo_iv = 2131361919;

        public static int eth_bottom_fee_ll = 2131361959;

        public static int ll_action = 2131362026;

        public static int ll_params = 2131362027;

        public static int memo_ll = 2131362055;

        public static int pts_ll = 2131362141;

        public static int pts_number_tv = 2131362142;

        public static int sign_bottom_ll = 2131362182;

        public static int sign_bottom_prompt_tv = 2131362183;

        public static int sign_bottom_sign_btn = 2131362184;

        public static int sign_bottom_wallet_address_tv = 2131362185;

        public static int sign_bottom_wallet_cancle_tv = 2131362186;

        public static int sign_bottom_wallet_content_rlv = 2131362187;

        public static int sign_bottom_wallet_content_tv = 2131362188;

        public static int sign_bottom_wallet_header_iv = 2131362189;

        public static int sign_bottom_wallet_name_tv = 2131362190;

        public static int solana_warning_tv = 2131362198;

        public static int web_floating_view = 2131362281;

        public static int web_title_tv = 2131362282;
    }

    public static final class layout {
        private layout() {}

        public static int dapp_memo_adapter = 2131558429;

        public static int dialog_sign_aa_bottom = 2131558445;

        public static int dialog_sign_bottom = 2131558446;

        public static int dialog_sign_solana_bottom = 2131558447;

        public static int item_web_floating_layout = 2131558451;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int approval_submit_loading_icon = 2131689472;

        public static int lorrenex_logo = 2131689473;

        public static int lorrenex_logo_round = 2131689474;
    }

    public static final class raw {
        private raw() {}

        public static int solanainject = 2131820545;

        public static int trust_min = 2131820546;

        public static int web3_config = 2131820547;
    }

    public static final class string {
        private string() {}

        public static int account_not_owner_error = 2131886107;

        public static int add = 2131886108;

        public static int add_token = 2131886109;

        public static int address = 2131886110;

        public static int address_error = 2131886111;

        public static int address_or_ens_name = 2131886112;

        public static int again_press_to_exit = 2131886113;

        public static int agree = 2131886114;

        public static int already_have_an_account_import = 2131886115;

        public static int amount = 2131886116;

        public static int amount_error = 2131886117;

        public static int app_name = 2131886119;

        public static int apply_failed = 2131886122;

        public static int apply_permission_results = 2131886123;

        public static int apply_successful = 2131886124;

        public static int approval_rejected = 2131886125;

        public static int approve = 2131886126;

        public static int approver = 2131886127;

        public static int assets = 2131886128;

        public static int audit_approved = 2131886129;

        public static int audit_rejected = 2131886130;

        public static int available_s_pts = 2131886131;

        public static int backup = 2131886132;

        public static int backup_drive_warming = 2131886133;

        public static int backup_manually = 2131886134;

        public static int backup_mnemonics = 2131886135;

        public static int backup_on_google_drive = 2131886136;

        public static int backup_on_icloud = 2131886137;

        public static int backup_private_key = 2131886138;

        public static int balance = 2131886139;

        public static int balance_s = 2131886140;

        public static int bind_invite_code_error = 2131886141;

        public static int bind_invite_code_successfully = 2131886142;

        public static int blockchain = 2131886143;

        public static int blockchains = 2131886144;

        public static int bundler = 2131886151;

        public static int bundler_name = 2131886152;

        public static int cancel = 2131886160;

        public static int cards = 2131886161;

        public static int change_key = 2131886162;

        public static int change_manager = 2131886163;

        public static int change_password = 2131886164;

        public static int check_more_transactions = 2131886168;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886172;

        public static int confirm = 2131886191;

        public static int confirm_password = 2131886193;

        public static int contracts_actions = 2131886194;

        public static int copied = 2131886195;

        public static int copy = 2131886196;

        public static int copy_and_keep_your_mnemonics = 2131886197;

        public static int copy_and_keep_your_private = 2131886198;

        public static int corporate_wallet = 2131886199;

        public static int create_corporate_wallet = 2131886200;

        public static int create_new_password = 2131886201;

        public static int create_password = 2131886202;

        public static int create_success_touch_dialog_hint = 2131886203;

        public static int currency = 2131886204;

        public static int current_wallet = 2131886205;

        public static int custom_bundler = 2131886206;

        public static int custom_rpc = 2131886207;

        public static int dark = 2131886208;

        public static int data_error_retry = 2131886209;

        public static int delete = 2131886214;

        public static int delete_wallet = 2131886215;

        public static int deletion_of_demo_account_successful = 2131886216;

        public static int demo_account = 2131886217;

        public static int demo_accounts_do_not_support_this_feature = 2131886218;

        public static int device_locked_please_try_again_later = 2131886219;

        public static int disable = 2131886220;

        public static int do_not_use_special_characters = 2131886221;

        public static int done = 2131886222;

        public static int earn_more_pts = 2131886224;

        public static int employee = 2131886225;

        public static int enable = 2131886226;

        public static int enable_chain = 2131886227;

        public static int enable_touch_id = 2131886228;

        public static int enter_bundler_name = 2131886229;

        public static int enter_current_account_address = 2131886230;

        public static int enter_password = 2131886231;

        public static int enter_rpc_name = 2131886232;

        public static int enter_rpc_url = 2131886233;

        public static int enter_the_invite_code_from_your = 2131886234;

        public static int enter_the_invite_code_from_your_friend_you_ll_get_3_points = 2131886235;

        public static int enter_token_contract_address = 2131886236;

        public static int enter_token_symbol_e_g_usdt = 2131886237;

        public static int enter_wallet_address = 2131886238;

        public static int enter_your_password = 2131886239;

        public static int enter_your_password_again = 2131886240;

        public static int error_invalid_data = 2131886243;

        public static int eth_sign_data_prompt = 2131886244;

        public static int exit = 2131886245;

        public static int fast = 2131886249;

        public static int fee = 2131886250;

        public static int fee_insufficient_error = 2131886251;

        public static int fee_s_pts = 2131886252;

        public static int fee_token = 2131886253;

        public static int fee_token_error = 2131886254;

        public static int fields = 2131886255;

        public static int fingerprint_suspended_please_try_again_later = 2131886263;

        public static int follow_us_on_x = 2131886264;

        public static int footer_complete = 2131886265;

        public static int footer_failed = 2131886266;

        public static int footer_idle = 2131886267;

        public static int footer_no_more = 2131886268;

        public static int footer_pulling = 2131886269;

        public static int footer_refreshing = 2131886270;

        public static int from = 2131886271;

        public static int gas_limit_error = 2131886272;

        public static int gas_price_error = 2131886273;

        public static int gcm_defaultSenderId = 2131886274;

        public static int general = 2131886275;

        public static int get_gaslimit_error = 2131886279;

        public static int get_started = 2131886280;

        public static int get_started_and_claim = 2131886281;

        public static int go_and_apply_for_permission = 2131886282;

        public static int google_api_key = 2131886283;

        public static int google_app_id = 2131886284;

        public static int google_crash_reporting_api_key = 2131886285;

        public static int google_drive_completed = 2131886286;

        public static int google_drive_enabled = 2131886287;

        public static int google_drive_unavailable = 2131886288;

        public static int google_service_is_not_supported = 2131886289;

        public static int google_storage_bucket = 2131886290;

        public static int header_complete = 2131886291;

        public static int header_failed = 2131886292;

        public static int header_idle = 2131886293;

        public static int header_pulling = 2131886294;

        public static int header_refreshing = 2131886295;

        public static int import_all_wallet_versions = 2131886298;

        public static int import_by_google_drive = 2131886299;

        public static int import_by_mnemonics = 2131886300;

        public static int import_by_private_key = 2131886301;

        public static int import_wallet = 2131886302;

        public static int import_your_mnemonics_spaced_by_spaces = 2131886303;

        public static int import_your_private_key = 2131886304;

        public static int initiator = 2131886307;

        public static int input_address_error = 2131886308;

        public static int insufficient_balance = 2131886309;

        public static int insufficient_fee = 2131886310;

        public static int invalid_chainid = 2131886311;

        public static int invalid_invite_code = 2131886312;

        public static int invalid_qr_code = 2131886313;

        public static int invite_code = 2131886314;

        public static int join_our_discord_server = 2131886316;

        public static int language = 2131886317;

        public static int light = 2131886327;

        public static int main_navigation_messages = 2131886401;

        public static int main_navigation_settings = 2131886402;

        public static int main_navigation_wallet = 2131886403;

        public static int manager = 2131886404;

        public static int max = 2131886427;

        public static int memo = 2131886428;

        public static int message = 2131886429;

        public static int message_approval_success = 2131886430;

        public static int messages = 2131886431;

        public static int method = 2131886432;

        public static int minimum_8_characters = 2131886433;

        public static int must_include_at_least_1_digit = 2131886496;

        public static int must_include_at_least_1_lowercase_letter = 2131886497;

        public static int must_include_at_least_1_uppercase_letter = 2131886498;

        public static int my_requests = 2131886499;

        public static int need_floating_permissions = 2131886501;

        public static int need_my_approval = 2131886502;

        public static int network_error_switch = 2131886503;

        public static int next = 2131886504;

        public static int no = 2131886505;

        public static int no_message = 2131886506;

        public static int no_transactions = 2131886507;

        public static int nonce_error = 2131886508;

        public static int not_support_sign_error = 2131886510;

        public static int off = 2131886511;

        public static int on = 2131886512;

        public static int password = 2131886513;

        public static int pending_previous_transaction_approval = 2131886519;

        public static int please_back_up_your_wallet_before_deleting_it = 2131886520;

        public static int please_do_not_add_token_repeatedly = 2131886521;

        public static int please_send_the_code = 2131886522;

        public static int please_switch_polygon = 2131886523;

        public static int please_verify_your_touch_id = 2131886524;

        public static int points = 2131886525;

        public static int private_wallet = 2131886526;

        public static int pro = 2131886527;

        public static int project_id = 2131886528;

        public static int rate_the_lorrenex_app = 2131886531;

        public static int re_enter_and_confirm_your_password = 2131886532;

        public static int receive = 2131886533;

        public static int received = 2131886534;

        public static int received_address = 2131886535;

        public static int referrer_s_code_opinional = 2131886536;

        public static int reject = 2131886537;

        public static int retry = 2131886538;

        public static int review_send = 2131886539;

        public static int review_send_msg = 2131886540;

        public static int rewards = 2131886541;

        public static int rewards_wusd_claim_describe = 2131886542;

        public static int rewards_wusd_describe = 2131886543;

        public static int rpc = 2131886544;

        public static int rpc_name = 2131886545;

        public static int rpc_node_timeout_please_change_rpc_in_settings_blockchains = 2131886546;

        public static int rpc_url = 2131886547;

        public static int save = 2131886548;

        public static int scan = 2131886549;

        public static int send = 2131886555;

        public static int send_feedback_to_us = 2131886556;

        public static int send_to = 2131886557;

        public static int send_with_face_id = 2131886558;

        public static int send_with_touch_id = 2131886559;

        public static int sent = 2131886560;

        public static int sent_corporate_successfully = 2131886561;

        public static int sent_successfully = 2131886562;

        public static int share_the_lorrenex_app = 2131886563;

        public static int sign_address = 2131886566;

        public static int signature_content = 2131886567;

        public static int skip = 2131886568;

        public static int slow = 2131886569;

        public static int smartwallet_for_stablecoin = 2131886570;

        public static int sol_mini_balance_warn = 2131886571;

        public static int lorrenex_service = 2131886572;

        public static int lorrenex_service2 = 2131886573;

        public static int lorrenex_service3 = 2131886574;

        public static int standard = 2131886575;

        public static int succeeded = 2131886580;

        public static int success = 2131886581;

        public static int swap = 2131886582;

        public static int switch_blockchain = 2131886583;

        public static int switch_to_developer_mode = 2131886585;

        public static int switch_to_release_mode = 2131886586;

        public static int switch_wallet = 2131886587;

        public static int symbol = 2131886588;

        public static int system = 2131886589;

        public static int task_completed = 2131886591;

        public static int team = 2131886592;

        public static int terms_of_service_and_privacy_policy = 2131886594;

        public static int terms_of_service_privacy_policy = 2131886595;

        public static int the_corporate_wallet_does_not_support_dapp_operations = 2131886596;

        public static int the_current_chain_is_not_allowed_to_close = 2131886597;

        public static int the_current_wallet_does_not_support_this_function = 2131886598;

        public static int theme = 2131886599;

        public static int title_hint = 2131886600;

        public static int to = 2131886601;

        public static int to_open = 2131886602;

        public static int token_contract_address = 2131886603;

        public static int total_pts = 2131886606;

        public static int touch_id = 2131886607;

        public static int touch_id_of_stable_wallet = 2131886608;

        public static int transaction_submitted_waiting_approval = 2131886609;

        public static int transactions = 2131886610;

        public static int transfer_status_fail = 2131886611;

        public static int unable_to_recognize_fingerprint_you_have_1d_attempts = 2131886612;

        public static int unavailable = 2131886613;

        public static int unknown_error = 2131886614;

        public static int unlock_pro = 2131886615;

        public static int unlock_pro_hint_one = 2131886616;

        public static int unlock_pro_hint_three = 2131886617;

        public static int unlock_pro_hint_two = 2131886618;

        public static int update = 2131886619;

        public static int updating = 2131886620;

        public static int upgrade_notifacation_content = 2131886621;

        public static int upgrade_notification = 2131886622;

        public static int v1_paymaster_hint = 2131886634;

        public static int verify_touch_id = 2131886635;

        public static int waiting = 2131886636;

        public static int wallet = 2131886637;

        public static int wallet_created = 2131886638;

        public static int wallet_imported = 2131886639;

        public static int wallet_type_corporate = 2131886640;

        public static int wallet_type_private = 2131886641;

        public static int walletname = 2131886642;

        public static int warning_deleting_a_key_is_irreversible = 2131886643;

        public static int watch_only_wallet = 2131886644;

        public static int weekly_exclusive = 2131886645;

        public static int win_wusd_by_taps_u_p_1000 = 2131886646;

        public static int wusd_reward_for_each_transsion_phone_1_each = 2131886647;

        public static int yes = 2131886648;

        public static int you_dont_hava_discord = 2131886649;

        public static int you_dont_hava_x = 2131886650;

        public static int your_invite_code = 2131886651;

        public static int your_referrer_s_code = 2131886652;

        public static int Cancel = 2131886653;

        public static int OK = 2131886654;

        public static int claim_1_gifts = 2131886655;

        public static int demo_account_unsupported = 2131886656;

        public static int empty = 2131886657;

        public static int fee_not_found = 2131886658;

        public static int i_see = 2131886659;

        public static int referrer_code_optional = 2131886660;

        public static int setting_cancel = 2131886661;

        public static int setting_update = 2131886662;

        public static int share_invite_code_error = 2131886663;

        public static int share_retry = 2131886664;

        public static int share_skip = 2131886665;

        public static int tip = 2131886666;

        public static int tips = 2131886667;

        public static int use_demo_accounts_to_experience_all_app_features = 2131886668;
    }

    public static final class style {
        private style() {}

        public static int BaseTransparentBottomSheetDialog = 2131951904;

        public static int BottomSheetEdit = 2131951905;

        public static int Theme_LorreNex = 2131952252;

        public static int Theme_LorreNex_AppCompat = 2131952253;

        public static int TransparentBottomSheet = 2131952368;

        public static int TransparentEdgeToEdgeDisabledBottomSheetDialog = 2131952369;

        public static int TransparentEdgeToEdgeDisabledBottomSheetTheme = 2131952370;

        public static int TransparentEdgeToEdgeEnabledBottomSheetDialog = 2131952371;

        public static int TransparentEdgeToEdgeEnabledBottomSheetTheme = 2131952372;

        public static int bottomSheetStyleWrapper = 2131952757;

        public static int style_btn = 2131952758;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] BottomSheetBehavior_Layout = {16843039, 16843040, 16843840, 2130968657, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968688, 2130968689, 2130968690, 2130968691, 2130969090, 2130969275, 2130969276, 2130969277, 2130969415, 2130969417, 2130969418, 2130969422, 2130969497, 2130969505, 2130969509};

        public static int BottomSheetBehavior_Layout_android_elevation = 2;

        public static int BottomSheetBehavior_Layout_android_maxHeight = 1;

        public static int BottomSheetBehavior_Layout_android_maxWidth = 0;

        public static int BottomSheetBehavior_Layout_backgroundTint = 3;

        public static int BottomSheetBehavior_Layout_behavior_draggable = 4;

        public static int BottomSheetBehavior_Layout_behavior_expandedOffset = 5;

        public static int BottomSheetBehavior_Layout_behavior_fitToContents = 6;

        public static int BottomSheetBehavior_Layout_behavior_halfExpandedRatio = 7;

        public static int BottomSheetBehavior_Layout_behavior_hideable = 8;

        public static int BottomSheetBehavior_Layout_behavior_peekHeight = 9;

        public static int BottomSheetBehavior_Layout_behavior_saveFlags = 10;

        public static int BottomSheetBehavior_Layout_behavior_significantVelocityThreshold = 11;

        public static int BottomSheetBehavior_Layout_behavior_skipCollapsed = 12;

        public static int BottomSheetBehavior_Layout_gestureInsetBottomIgnored = 13;

        public static int BottomSheetBehavior_Layout_marginLeftSystemWindowInsets = 14;

        public static int BottomSheetBehavior_Layout_marginRightSystemWindowInsets = 15;

        public static int BottomSheetBehavior_Layout_marginTopSystemWindowInsets = 16;

        public static int BottomSheetBehavior_Layout_paddingBottomSystemWindowInsets = 17;

        public static int BottomSheetBehavior_Layout_paddingLeftSystemWindowInsets = 18;

        public static int BottomSheetBehavior_Layout_paddingRightSystemWindowInsets = 19;

        public static int BottomSheetBehavior_Layout_paddingTopSystemWindowInsets = 20;

        public static int BottomSheetBehavior_Layout_shapeAppearance = 21;

        public static int BottomSheetBehavior_Layout_shapeAppearanceOverlay = 22;

        public static int BottomSheetBehavior_Layout_shouldRemoveExpandedCorners = 23;

        public static int[] MaxHeightView = {2130969339, 2130969340};

        public static int MaxHeightView_mhv_HeightDimen = 0;

        public static int MaxHeightView_mhv_HeightRatio = 1;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132082688;

        public static int data_extraction_rules = 2132082689;
    }
}
