/*
 * Groups int constants, one per string name, in a single final class so callers can refer to them
 * by name. Entries are listed in alphabetical order of name and their values rise in the same
 * order. The values skip numbers between some neighbours, so no constant can be worked out from
 * another. The names cover stock toolbar and search labels, Facebook and Google Play services
 * texts, relative-time phrases, and login and phone-verification texts.
 */
package app.login2;

/**
 * Each field is a static final int set from a literal, so Java treats it as a constant variable
 * and copies the value into every class that reads it at compile time; after changing a value,
 * those classes must be recompiled or they keep the old number. The class declares no constructor
 * and so has the implicit public one, though no instance is needed to read the fields.
 */
public final class StringRes {

/**
 * The abc_ entries take every value from 2131689474 through 2131689500 with none skipped, one per
 * line in name order.
 */
public static final int abc_action_bar_home_description = 2131689474;
public static final int abc_action_bar_up_description = 2131689475;
public static final int abc_action_menu_overflow_description = 2131689476;
public static final int abc_action_mode_done = 2131689477;
public static final int abc_activity_chooser_view_see_all = 2131689478;
public static final int abc_activitychooserview_choose_application = 2131689479;
public static final int abc_capital_off = 2131689480;
public static final int abc_capital_on = 2131689481;
public static final int abc_menu_alt_shortcut_label = 2131689482;
public static final int abc_menu_ctrl_shortcut_label = 2131689483;
public static final int abc_menu_delete_shortcut_label = 2131689484;
public static final int abc_menu_enter_shortcut_label = 2131689485;
public static final int abc_menu_function_shortcut_label = 2131689486;
public static final int abc_menu_meta_shortcut_label = 2131689487;
public static final int abc_menu_shift_shortcut_label = 2131689488;
public static final int abc_menu_space_shortcut_label = 2131689489;
public static final int abc_menu_sym_shortcut_label = 2131689490;
public static final int abc_prepend_shortcut_label = 2131689491;
public static final int abc_search_hint = 2131689492;
public static final int abc_searchview_description_clear = 2131689493;
public static final int abc_searchview_description_query = 2131689494;
public static final int abc_searchview_description_search = 2131689495;
public static final int abc_searchview_description_submit = 2131689496;
public static final int abc_searchview_description_voice = 2131689497;
public static final int abc_shareactionprovider_share_with = 2131689498;
public static final int abc_shareactionprovider_share_with_application = 2131689499;
public static final int abc_toolbar_collapse_description = 2131689500;
/**
 * From here the values jump: app_name is 2131689547, which is 47 above
 * abc_toolbar_collapse_description rather than 1.
 */
public static final int app_name = 2131689547;
public static final int appbar_scrolling_view_behavior = 2131689551;
public static final int bottom_sheet_behavior = 2131689576;
public static final int brvah_app_name = 2131689577;
public static final int brvah_load_end = 2131689578;
public static final int brvah_load_failed = 2131689579;
public static final int brvah_loading = 2131689580;
public static final int character_counter_content_description = 2131689592;
/**
 * character_counter_pattern is 2131689594, two above the entry before it, another place where a
 * value is skipped.
 */
public static final int character_counter_pattern = 2131689594;
public static final int code_login = 2131689624;
/**
 * The com_facebook_ entries run without gaps from 2131689626 to 2131689648, twenty-three names for
 * twenty-three values.
 */
public static final int com_facebook_device_auth_instructions = 2131689626;
public static final int com_facebook_image_download_unknown_error = 2131689627;
public static final int com_facebook_internet_permission_error_message = 2131689628;
public static final int com_facebook_internet_permission_error_title = 2131689629;
public static final int com_facebook_like_button_liked = 2131689630;
public static final int com_facebook_like_button_not_liked = 2131689631;
public static final int com_facebook_loading = 2131689632;
public static final int com_facebook_loginview_cancel_action = 2131689633;
public static final int com_facebook_loginview_log_in_button = 2131689634;
public static final int com_facebook_loginview_log_in_button_continue = 2131689635;
public static final int com_facebook_loginview_log_in_button_long = 2131689636;
public static final int com_facebook_loginview_log_out_action = 2131689637;
public static final int com_facebook_loginview_log_out_button = 2131689638;
public static final int com_facebook_loginview_logged_in_as = 2131689639;
public static final int com_facebook_loginview_logged_in_using_facebook = 2131689640;
public static final int com_facebook_send_button_text = 2131689641;
public static final int com_facebook_share_button_text = 2131689642;
public static final int com_facebook_smart_device_instructions = 2131689643;
public static final int com_facebook_smart_device_instructions_or = 2131689644;
public static final int com_facebook_smart_login_confirmation_cancel = 2131689645;
public static final int com_facebook_smart_login_confirmation_continue_as = 2131689646;
public static final int com_facebook_smart_login_confirmation_title = 2131689647;
public static final int com_facebook_tooltip_default = 2131689648;
/**
 * The common_ entries likewise fill 2131689651 to 2131689668, eighteen consecutive values.
 */
public static final int common_google_play_services_enable_button = 2131689651;
public static final int common_google_play_services_enable_text = 2131689652;
public static final int common_google_play_services_enable_title = 2131689653;
public static final int common_google_play_services_install_button = 2131689654;
public static final int common_google_play_services_install_text = 2131689655;
public static final int common_google_play_services_install_title = 2131689656;
public static final int common_google_play_services_notification_channel_name = 2131689657;
public static final int common_google_play_services_notification_ticker = 2131689658;
public static final int common_google_play_services_unknown_issue = 2131689659;
public static final int common_google_play_services_unsupported_text = 2131689660;
public static final int common_google_play_services_update_button = 2131689661;
public static final int common_google_play_services_update_text = 2131689662;
public static final int common_google_play_services_update_title = 2131689663;
public static final int common_google_play_services_updating_text = 2131689664;
public static final int common_google_play_services_wear_update_text = 2131689665;
public static final int common_open_on_phone = 2131689666;
public static final int common_signin_button_text = 2131689667;
public static final int common_signin_button_text_long = 2131689668;
/**
 * Time-ago names come in singular and plural pairs with adjacent values, such as day_ago
 * 2131689686 and days_ago 2131689687; the same pairing holds for each unit from second to year.
 */
public static final int day_ago = 2131689686;
public static final int days_ago = 2131689687;
/**
 * default_country is 2131689689, skipping 2131689688 after days_ago.
 */
public static final int default_country = 2131689689;
public static final int enter_code = 2131689732;
public static final int enter_your_number = 2131689733;
public static final int fab_transformation_scrim_behavior = 2131689744;
public static final int fab_transformation_sheet_behavior = 2131689745;
public static final int get_code = 2131689774;
public static final int hide_bottom_view_on_scroll_behavior = 2131689787;
public static final int hour_ago = 2131689796;
public static final int hours_ago = 2131689797;
public static final int internet = 2131689833;
public static final int load_failed = 2131689843;
public static final int load_more_failed = 2131689844;
public static final int loading = 2131689845;
/**
 * The login_ entries are not contiguous: login_btm_tip is 2131689867 but login_title is
 * 2131689871, so the values between them belong to no name in this class.
 */
public static final int login_btm_policy = 2131689866;
public static final int login_btm_tip = 2131689867;
public static final int login_title = 2131689871;
public static final int login_with_facebook = 2131689872;
public static final int login_with_google = 2131689873;
public static final int minute_ago = 2131689892;
public static final int minutes_ago = 2131689893;
public static final int month_ago = 2131689894;
public static final int months_ago = 2131689895;
public static final int mtrl_chip_close_icon_content_description = 2131689899;
/**
 * network_err at 2131689938 sits 39 above mtrl_chip_close_icon_content_description at 2131689899.
 */
public static final int network_err = 2131689938;
public static final int no_more_data = 2131689950;
public static final int not_open_sys_app = 2131689957;
public static final int not_open_type = 2131689958;
public static final int ok = 2131689968;
public static final int password_toggle_content_description = 2131689973;
/**
 * The four path_password_ names hold 2131689974 to 2131689977 in a row, right after
 * password_toggle_content_description at 2131689973.
 */
public static final int path_password_eye = 2131689974;
public static final int path_password_eye_mask_strike_through = 2131689975;
public static final int path_password_eye_mask_visible = 2131689976;
public static final int path_password_strike_through = 2131689977;
public static final int phone_number = 2131689979;
public static final int phone_number_for_bind = 2131689980;
/**
 * resend_code and resend_code_in_s take 2131690005 and 2131690006, twenty-five above
 * phone_number_for_bind at 2131689980.
 */
public static final int resend_code = 2131690005;
public static final int resend_code_in_s = 2131690006;
public static final int search_menu_title = 2131690027;
public static final int second_ago = 2131690032;
public static final int seconds_ago = 2131690033;
public static final int send_code_msg = 2131690040;
public static final int skip = 2131690063;
public static final int status_bar_notification_info_overflow = 2131690073;
public static final int verify_account = 2131690145;
public static final int week_ago = 2131690149;
public static final int weeks_ago = 2131690150;
public static final int year_ago = 2131690158;
/**
 * years_ago is last by name and holds the largest value, 2131690159.
 */
public static final int years_ago = 2131690159;

}
