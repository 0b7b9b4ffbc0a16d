package cm.pass.sdk;

/**
 * 此类用来记录UI布局、控件的id。
 */
public final class R {
    private R() {
    }

    public static final class anim {

        public static int umcsdk_anim_loading = 2130772010;

        private anim() {
        }
    }

    public static final class dimen {

        public static int umcsdk_padding_container = 2131100377;
        public static int umcsdk_padding_account = 2131100376;
        public static int umcsdk_title_height = 2131100382;
        public static int umcsdk_version_margin = 2131100383;
        public static int umcsdk_loginbtn_margin = 2131100373;
        public static int umcsdk_smscode_margin = 2131100381;
        public static int umcsdk_smscode_login_margin = 2131100380;
        public static int umcsdk_capaids_margin = 2131100359;
        public static int umcsdk_server_clause_margin = 2131100379;
        public static int umcsdk_server_checkbox_size = 2131100378;
        public static int umcsdk_mobilelogo_margin = 2131100375;
        public static int umcsdk_dimen_ten = 2131100362;
        public static int umcsdk_dimen_fifteen = 2131100361;
        public static int umcsdk_btn_height = 2131100358;
        public static int umcsdk_loginbtn_left = 2131100372;
        public static int umcsdk_min_width = 2131100374;
        public static int umcsdk_dimen_twenty = 2131100363;
        public static int umcsdk_dimen_eight = 2131100360;
        public static int umcsdk_font_eleven = 2131100365;
        public static int umcsdk_font_fourteen = 2131100366;
        public static int umcsdk_font_ten = 2131100369;
        public static int umcsdk_font_thirteen = 2131100370;
        public static int umcsdk_font_seventeen = 2131100367;
        public static int umcsdk_font_eighteen = 2131100364;
        public static int umcsdk_font_sixteen = 2131100368;
        public static int umcsdk_font_twenteen = 2131100371;

        private dimen() {
        }
    }

    public static final class drawable {

        public static int umcsdk_login_btn_press = 2131165440;

        public static int umcsdk_get_smscode_btn_bg = 2131165434;
        public static int umcsdk_load_dot_white = 2131165436;
        public static int umcsdk_login_btn_unable = 2131165441;
        public static int umcsdk_login_btn_normal = 2131165439;
        public static int umcsdk_check_image = 2131165430;
        public static int umcsdk_return_bg = 2131165443;
        public static int umcsdk_sms_normal = 2131165445;
        public static int umcsdk_loading = 2131165437;
        public static int umcsdk_sms_press = 2131165446;
        public static int umcsdk_login_btn_bg = 2131165438;

        public static int umcsdk_load_complete_w = 2131165435;

        public static int umcsdk_mobile_logo = 2131165442;
        public static int umcsdk_uncheck_image = 2131165449;
        public static int umcsdk_dialog_loading = 2131165431;
        public static int umcsdk_toast_bg = 2131165448;
        public static int umcsdk_shape_input = 2131165444;
        public static int umcsdk_exception_icon = 2131165433;
        public static int umcsdk_exception_bg = 2131165432;
        public static int umcsdk_sms_unable = 2131165447;

        private drawable() {
        }
    }

    public static final class string {

        public static int umcsdk_login = 2131755188;
        public static int umcsdk_switch_account = 2131755216;
        public static int umcsdk_login_owner_number = 2131755194;
        public static int umcsdk_login_other_number = 2131755193;
        public static int umcsdk_capaids_text = 2131755177;
        public static int umcsdk_smscode_wait_time = 2131755213;
        public static int umcsdk_capability = 2131755176;
        public static int umcsdk_account_login = 2131755172;
        public static int umcsdk_login_limit = 2131755192;
        public static int umcsdk_version_name = 2131755218;
        public static int umcsdk_openapi_error = 2131755198;
        public static int umcsdk_getsmscode_failure = 2131755184;
        public static int umcsdk_sms_login = 2131755211;
        public static int umcsdk_login_account_info_expire = 2131755189;
        public static int umcsdk_permission_tips = 2131755204;
        public static int umcsdk_login_failure = 2131755190;
        public static int umcsdk_permission_no = 2131755202;
        public static int umcsdk_pref_value1 = 2131755209;
        public static int umcsdk_pref_value2 = 2131755210;
        public static int umcsdk_getphonenumber_timeout = 2131755183;
        public static int umcsdk_verify_identity = 2131755217;
        public static int umcsdk_auto_login = 2131755174;
        public static int umcsdk_phonenumber_failure = 2131755205;
        public static int umcsdk_smslogin_failure = 2131755214;
        public static int umcsdk_hint_passwd = 2131755185;
        public static int umcsdk_network_error = 2131755196;
        public static int umcsdk_pref_item1 = 2131755207;
        public static int umcsdk_pref_item2 = 2131755208;
        public static int umcsdk_permission = 2131755201;
        public static int umcsdk_oauth_version_name = 2131755197;
        public static int umcsdk_login_ing = 2131755191;
        public static int umcsdk_account_name = 2131755173;
        public static int umcsdk_smscode_error = 2131755212;
        public static int umcsdk_auto_login_ing = 2131755175;
        public static int umcsdk_local_mobile = 2131755187;
        public static int umcsdk_hint_username = 2131755186;
        public static int umcsdk_sure = 2131755215;
        public static int umcsdk_permission_ok = 2131755203;
        public static int umcsdk_get = 2131755181;
        public static int umcsdk_pref_about = 2131755206;
        public static int umcsdk_cmcc_wap = 2131755179;
        public static int umcsdk_get_sms_code = 2131755182;
        public static int umcsdk_login_success = 2131755195;
        public static int umcsdk_cmcc_wifi = 2131755180;
        public static int umcsdk_other_wap = 2131755199;
        public static int umcsdk_other_wifi = 2131755200;

        private string() {
        }
    }
}
