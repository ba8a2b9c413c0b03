/*
 * Maps identifier names to int values as compile-time constants, which javac copies into every
 * class that reads them, so a changed value reaches other classes only after they are recompiled;
 * as constants they can also serve as switch case labels. Names follow plain character order,
 * where digits and uppercase letters sort before the underscore and the underscore before
 * lowercase letters. Values rise strictly along that order, so no two names share a value and a
 * lookup by value finds exactly one name.
 */
package app.login2;

public final class ViewIds {
    /**
     * The four BaseQuickAdapter_ names take consecutive values, 2131296259 to 2131296262, and come
     * first because uppercase B sorts before every lowercase initial.
     */
    public static final int BaseQuickAdapter_databinding_support = 2131296259;
    public static final int BaseQuickAdapter_dragging_support = 2131296260;
    public static final int BaseQuickAdapter_swiping_support = 2131296261;
    public static final int BaseQuickAdapter_viewholder_support = 2131296262;
    /**
     * accessibility_action_clickable_span sits one below the custom-action run because the a of
     * action sorts before the c of custom.
     */
    public static final int accessibility_action_clickable_span = 2131296287;
    /**
     * Values follow the string order of the suffix, not its number: _0, _1, then _10 through _19,
     * then _2, so _0 plus 2 is _10 (2131296290) and _2 is _0 plus 12.
     */
    public static final int accessibility_custom_action_0 = 2131296288;
    public static final int accessibility_custom_action_1 = 2131296289;
    public static final int accessibility_custom_action_10 = 2131296290;
    public static final int accessibility_custom_action_11 = 2131296291;
    public static final int accessibility_custom_action_12 = 2131296292;
    public static final int accessibility_custom_action_13 = 2131296293;
    public static final int accessibility_custom_action_14 = 2131296294;
    public static final int accessibility_custom_action_15 = 2131296295;
    public static final int accessibility_custom_action_16 = 2131296296;
    public static final int accessibility_custom_action_17 = 2131296297;
    public static final int accessibility_custom_action_18 = 2131296298;
    public static final int accessibility_custom_action_19 = 2131296299;
    /**
     * From _2 on, each single-digit name comes just before its tens run: _2, _20 to _29, _3, _30,
     * _31, then _4 through _9, the last at 2131296319.
     */
    public static final int accessibility_custom_action_2 = 2131296300;
    public static final int accessibility_custom_action_20 = 2131296301;
    public static final int accessibility_custom_action_21 = 2131296302;
    public static final int accessibility_custom_action_22 = 2131296303;
    public static final int accessibility_custom_action_23 = 2131296304;
    public static final int accessibility_custom_action_24 = 2131296305;
    public static final int accessibility_custom_action_25 = 2131296306;
    public static final int accessibility_custom_action_26 = 2131296307;
    public static final int accessibility_custom_action_27 = 2131296308;
    public static final int accessibility_custom_action_28 = 2131296309;
    public static final int accessibility_custom_action_29 = 2131296310;
    public static final int accessibility_custom_action_3 = 2131296311;
    public static final int accessibility_custom_action_30 = 2131296312;
    public static final int accessibility_custom_action_31 = 2131296313;
    public static final int accessibility_custom_action_4 = 2131296314;
    public static final int accessibility_custom_action_5 = 2131296315;
    public static final int accessibility_custom_action_6 = 2131296316;
    public static final int accessibility_custom_action_7 = 2131296317;
    public static final int accessibility_custom_action_8 = 2131296318;
    public static final int accessibility_custom_action_9 = 2131296319;
    /**
     * action0 precedes action_bar because the digit 0 sorts before the underscore; its value,
     * 2131296320, is one past accessibility_custom_action_9.
     */
    public static final int action0 = 2131296320;
    public static final int action_bar = 2131296321;
    public static final int action_bar_activity_content = 2131296322;
    public static final int action_bar_container = 2131296323;
    /**
     * The value jumps by three here, from 2131296323 to 2131296326, so arithmetic across the
     * action_bar_ names does not step by one.
     */
    public static final int action_bar_root = 2131296326;
    public static final int action_bar_spinner = 2131296327;
    public static final int action_bar_subtitle = 2131296328;
    public static final int action_bar_title = 2131296329;
    public static final int action_container = 2131296330;
    public static final int action_context_bar = 2131296331;
    public static final int action_divider = 2131296332;
    public static final int action_image = 2131296334;
    public static final int action_menu_divider = 2131296335;
    public static final int action_menu_presenter = 2131296336;
    public static final int action_mode_bar = 2131296337;
    public static final int action_mode_bar_stub = 2131296338;
    public static final int action_mode_close_button = 2131296339;
    /**
     * action_text comes before actions because the underscore sorts before lowercase s.
     */
    public static final int action_text = 2131296340;
    public static final int actions = 2131296341;
    public static final int activity_chooser_view_content = 2131296342;
    public static final int add = 2131296362;
    public static final int adjust_height = 2131296363;
    public static final int adjust_width = 2131296364;
    public static final int alertTitle = 2131296381;
    public static final int all = 2131296385;
    public static final int async = 2131296503;
    public static final int auto = 2131296505;
    public static final int automatic = 2131296509;
    public static final int barrier = 2131296526;
    public static final int blocking = 2131296538;
    public static final int bottom = 2131296549;
    public static final int box_count = 2131296564;
    /**
     * The five browser_actions_ names hold consecutive values, 2131296565 to 2131296569.
     */
    public static final int browser_actions_header_text = 2131296565;
    public static final int browser_actions_menu_item_icon = 2131296566;
    public static final int browser_actions_menu_item_text = 2131296567;
    public static final int browser_actions_menu_items = 2131296568;
    public static final int browser_actions_menu_view = 2131296569;
    public static final int button = 2131296598;
    public static final int buttonPanel = 2131296613;
    public static final int cancel_action = 2131296622;
    public static final int cancel_button = 2131296623;
    public static final int center = 2131296637;
    public static final int chains = 2131296642;
    public static final int checkbox = 2131296651;
    public static final int checked = 2131296652;
    public static final int chronometer = 2131296658;
    public static final int code_login_btn = 2131296682;
    /**
     * The ten com_facebook_ names run consecutively from 2131296685 to 2131296694, ordered by the
     * characters of their suffixes.
     */
    public static final int com_facebook_body_frame = 2131296685;
    public static final int com_facebook_button_xout = 2131296686;
    public static final int com_facebook_device_auth_instructions = 2131296687;
    public static final int com_facebook_fragment_container = 2131296688;
    public static final int com_facebook_login_fragment_progress_bar = 2131296689;
    public static final int com_facebook_smart_instructions_0 = 2131296690;
    public static final int com_facebook_smart_instructions_or = 2131296691;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296692;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131296693;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296694;
    public static final int common_top_rv = 2131296709;
    public static final int confirmation_code = 2131296713;
    public static final int container = 2131296715;
    public static final int content = 2131296716;
    public static final int contentPanel = 2131296720;
    public static final int coordinator = 2131296728;
    public static final int custom = 2131296743;
    public static final int customPanel = 2131296744;
    public static final int dark = 2131296747;
    public static final int decor_content_parent = 2131296752;
    /**
     * defaultStrategy precedes default_activity_button because uppercase S sorts before the
     * underscore; their values are 2131296753 and 2131296754.
     */
    public static final int defaultStrategy = 2131296753;
    public static final int default_activity_button = 2131296754;
    /**
     * The five design_ names are consecutive, 2131296764 to 2131296768, with
     * design_menu_item_action_area and its _stub one apart.
     */
    public static final int design_bottom_sheet = 2131296764;
    public static final int design_menu_item_action_area = 2131296765;
    public static final int design_menu_item_action_area_stub = 2131296766;
    public static final int design_menu_item_text = 2131296767;
    public static final int design_navigation_view = 2131296768;
    public static final int dialog_button = 2131296777;
    public static final int dimensions = 2131296785;
    public static final int direct = 2131296786;
    public static final int display_always = 2131296791;
    public static final int edit_query = 2131296834;
    public static final int end = 2131296837;
    public static final int end_padder = 2131296838;
    public static final int expand_activities_button = 2131296852;
    public static final int expanded_menu = 2131296858;
    public static final int fill = 2131296876;
    public static final int filled = 2131296879;
    public static final int fixed = 2131296882;
    public static final int forever = 2131296894;
    public static final int ghost_view = 2131296901;
    public static final int glide_custom_view_target_tag = 2131296904;
    public static final int glide_tag_id = 2131296905;
    public static final int gone = 2131296907;
    public static final int group_divider = 2131296916;
    public static final int home = 2131296936;
    public static final int icon = 2131296947;
    public static final int icon_group = 2131296956;
    public static final int icon_only = 2131296958;
    public static final int image = 2131296970;
    public static final int info = 2131297009;
    public static final int inline = 2131297013;
    public static final int inputExtractAccessories = 2131297014;
    public static final int inputExtractAction = 2131297015;
    public static final int invisible = 2131297033;
    public static final int italic = 2131297034;
    public static final int item_touch_helper_previous_elevation = 2131297039;
    public static final int labeled = 2131297120;
    public static final int large = 2131297122;
    public static final int largeLabel = 2131297123;
    public static final int left = 2131297153;
    public static final int light = 2131297155;
    /**
     * line1 and line3 hold adjacent values, 2131297161 and 2131297162, so the value one above
     * line1 is line3.
     */
    public static final int line1 = 2131297161;
    public static final int line3 = 2131297162;
    /**
     * listMode precedes list_item because uppercase M sorts before the underscore.
     */
    public static final int listMode = 2131297168;
    public static final int list_item = 2131297169;
    /**
     * The three load_more_ names are consecutive, 2131297184 to 2131297186, in the order end,
     * fail, loading.
     */
    public static final int load_more_load_end_view = 2131297184;
    public static final int load_more_load_fail_view = 2131297185;
    public static final int load_more_loading_view = 2131297186;
    public static final int loading_progress = 2131297190;
    public static final int loading_text = 2131297191;
    /**
     * The thirteen login_ names form one consecutive run, 2131297194 to 2131297206, so
     * login_btm_menu_rl plus 12 equals login_phone_text_tip.
     */
    public static final int login_btm_menu_rl = 2131297194;
    public static final int login_btm_policy = 2131297195;
    public static final int login_btm_tip = 2131297196;
    public static final int login_btn_with_facebook_btn = 2131297197;
    public static final int login_btn_with_google_btn = 2131297198;
    public static final int login_get_code_btn = 2131297199;
    public static final int login_get_code_fl = 2131297200;
    public static final int login_phone_area_img_tv = 2131297201;
    public static final int login_phone_area_tv = 2131297202;
    public static final int login_phone_clear = 2131297203;
    public static final int login_phone_edit_et = 2131297204;
    public static final int login_phone_err_msg_tv = 2131297205;
    public static final int login_phone_text_tip = 2131297206;
    public static final int masked = 2131297212;
    public static final int media_actions = 2131297215;
    public static final int message = 2131297238;
    public static final int mini = 2131297244;
    public static final int mtrl_child_content_container = 2131297267;
    public static final int mtrl_internal_children_alpha_tag = 2131297268;
    public static final int multiply = 2131297279;
    public static final int navigation_header_container = 2131297290;
    public static final int never_display = 2131297292;
    /**
     * nonExistent precedes none because uppercase E sorts before lowercase e; the values are
     * 2131297298 and 2131297299.
     */
    public static final int nonExistent = 2131297298;
    public static final int none = 2131297299;
    public static final int normal = 2131297300;
    /**
     * The three notification_ names take 2131297301 to 2131297303, directly after normal at
     * 2131297300.
     */
    public static final int notification_background = 2131297301;
    public static final int notification_main_column = 2131297302;
    public static final int notification_main_column_container = 2131297303;
    public static final int off = 2131297306;
    public static final int on = 2131297307;
    public static final int open_graph = 2131297309;
    public static final int outline = 2131297310;
    public static final int packed = 2131297312;
    public static final int page = 2131297313;
    public static final int parallax = 2131297322;
    /**
     * parent, parentPanel and parent_matrix show the ordering rule: the bare name first, then
     * uppercase P, then the underscore; their values are 2131297323, 2131297324 and 2131297327.
     */
    public static final int parent = 2131297323;
    public static final int parentPanel = 2131297324;
    public static final int parent_matrix = 2131297327;
    public static final int percent = 2131297332;
    /**
     * The four phone_area_ names are consecutive, 2131297334 to 2131297337, with
     * phone_area_count_img one above phone_area_count.
     */
    public static final int phone_area_code = 2131297334;
    public static final int phone_area_count = 2131297335;
    public static final int phone_area_count_img = 2131297336;
    public static final int phone_area_list = 2131297337;
    public static final int pin = 2131297343;
    /**
     * progressBar1 precedes progress_bar by the uppercase-before-underscore rule; the progress_
     * values that follow, 2131297358, 2131297360 and 2131297361, are not consecutive.
     */
    public static final int progressBar1 = 2131297355;
    public static final int progress_bar = 2131297358;
    public static final int progress_circular = 2131297360;
    public static final int progress_horizontal = 2131297361;
    public static final int radio = 2131297369;
    public static final int recyclerView = 2131297381;
    public static final int right = 2131297414;
    public static final int right_icon = 2131297420;
    public static final int right_side = 2131297421;
    public static final int save_non_transition_alpha = 2131297453;
    public static final int screen = 2131297473;
    /**
     * scrollIndicatorDown, scrollIndicatorUp and scrollView are consecutive, 2131297484 to
     * 2131297486, but scrollable skips to 2131297488.
     */
    public static final int scrollIndicatorDown = 2131297484;
    public static final int scrollIndicatorUp = 2131297485;
    public static final int scrollView = 2131297486;
    public static final int scrollable = 2131297488;
    /**
     * The search_ values rise with gaps from 2131297495 to 2131297515, so no fixed offset links
     * one search_ name to another.
     */
    public static final int search_badge = 2131297495;
    public static final int search_bar = 2131297496;
    public static final int search_button = 2131297497;
    public static final int search_close_btn = 2131297498;
    public static final int search_edit_frame = 2131297500;
    public static final int search_go_btn = 2131297502;
    public static final int search_mag_icon = 2131297504;
    public static final int search_plate = 2131297506;
    public static final int search_src_text = 2131297513;
    public static final int search_voice_btn = 2131297515;
    public static final int select_dialog_listview = 2131297520;
    public static final int selected = 2131297521;
    public static final int shortcut = 2131297540;
    public static final int small = 2131297556;
    public static final int smallLabel = 2131297557;
    public static final int snackbar_action = 2131297559;
    public static final int snackbar_text = 2131297560;
    public static final int spacer = 2131297563;
    public static final int split_action_bar = 2131297571;
    public static final int spread = 2131297574;
    public static final int spread_inside = 2131297575;
    /**
     * src_atop, src_in and src_over are consecutive, 2131297577 to 2131297579, and standard and
     * start continue the run at 2131297580 and 2131297581.
     */
    public static final int src_atop = 2131297577;
    public static final int src_in = 2131297578;
    public static final int src_over = 2131297579;
    public static final int standard = 2131297580;
    public static final int start = 2131297581;
    public static final int status_bar_latest_event_content = 2131297587;
    public static final int stretch = 2131297596;
    public static final int submenuarrow = 2131297604;
    public static final int submit_area = 2131297605;
    public static final int swipeLayout = 2131297607;
    public static final int tabMode = 2131297610;
    /**
     * The four tag_accessibility_ names are consecutive, 2131297616 to 2131297619; the remaining
     * tag_ values, 2131297624 and 2131297626 to 2131297628, break the run.
     */
    public static final int tag_accessibility_actions = 2131297616;
    public static final int tag_accessibility_clickable_spans = 2131297617;
    public static final int tag_accessibility_heading = 2131297618;
    public static final int tag_accessibility_pane_title = 2131297619;
    public static final int tag_screen_reader_focusable = 2131297624;
    public static final int tag_transition_group = 2131297626;
    public static final int tag_unhandled_key_event_manager = 2131297627;
    public static final int tag_unhandled_key_listeners = 2131297628;
    public static final int text = 2131297636;
    public static final int text2 = 2131297637;
    /**
     * textSpacerNoButtons and textSpacerNoTitle sort before the textinput_ names because uppercase
     * S precedes lowercase i.
     */
    public static final int textSpacerNoButtons = 2131297640;
    public static final int textSpacerNoTitle = 2131297641;
    /**
     * The three textinput_ names run from 2131297654 to 2131297656.
     */
    public static final int textinput_counter = 2131297654;
    public static final int textinput_error = 2131297655;
    public static final int textinput_helper_text = 2131297656;
    public static final int time = 2131297664;
    public static final int title = 2131297668;
    public static final int titleDividerNoCustom = 2131297671;
    public static final int title_template = 2131297676;
    public static final int top = 2131297689;
    public static final int topPanel = 2131297691;
    /**
     * The three top_title_ names are consecutive, 2131297697 to 2131297699, and follow topPanel at
     * 2131297691 because uppercase P sorts before the underscore.
     */
    public static final int top_title_back = 2131297697;
    public static final int top_title_right_text = 2131297698;
    public static final int top_title_text = 2131297699;
    public static final int touch_outside = 2131297702;
    /**
     * The five transition_ names form one run, 2131297706 to 2131297710.
     */
    public static final int transition_current_scene = 2131297706;
    public static final int transition_layout_save = 2131297707;
    public static final int transition_position = 2131297708;
    public static final int transition_scene_layoutid_cache = 2131297709;
    public static final int transition_transform = 2131297710;
    /**
     * tvErrorTips, tvResend and tvTips come before tv_prompt, which sits at 2131297777, well above
     * tvTips at 2131297725.
     */
    public static final int tvErrorTips = 2131297719;
    public static final int tvResend = 2131297721;
    public static final int tvTips = 2131297725;
    public static final int tv_prompt = 2131297777;
    public static final int unchecked = 2131297807;
    public static final int uniform = 2131297809;
    public static final int unknown = 2131297813;
    public static final int unlabeled = 2131297814;
    public static final int up = 2131297815;
    public static final int verifyCodeEt = 2131297841;
    /**
     * verify_code1 to verify_code4 hold 2131297842 to 2131297845, so verify_code1 plus (n - 1) is
     * verify_code n for n from 1 to 4; verifyCodeEt, one below, sorts first because uppercase C
     * precedes the underscore.
     */
    public static final int verify_code1 = 2131297842;
    public static final int verify_code2 = 2131297843;
    public static final int verify_code3 = 2131297844;
    public static final int verify_code4 = 2131297845;
    public static final int view_offset_helper = 2131297885;
    public static final int visible = 2131297918;
    public static final int wide = 2131297928;
    public static final int wrap = 2131297934;
    /**
     * wrap_content, the last name, has the largest value, 2131297935, one above wrap.
     */
    public static final int wrap_content = 2131297935;
}
