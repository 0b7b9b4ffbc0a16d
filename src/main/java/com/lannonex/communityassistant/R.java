package com.lannonex.communityassistant;

public final class R {
    private R() {}

    public static final class attr {
        public static int appWidgetInnerRadius = 0x7f030036;
        public static int appWidgetPadding = 0x7f030037;
        public static int appWidgetRadius = 0x7f030038;
        public static int customBackgroundColorActivity = 2130903361;
        public static int customTextColorPrimary = 2130903372;

        private attr() {}
    }
    public static final class color {
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/black
         */
        public static int black = 2131034145;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/purple_200
         */
        public static int purple_200 = 2131034737;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/purple_500
         */
        public static int purple_500 = 2131034738;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/purple_700
         */
        public static int purple_700 = 2131034739;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/teal_200
         */
        public static int teal_200 = 2131034752;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/teal_700
         */
        public static int teal_700 = 2131034753;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/theme_blue
         */
        public static int theme_blue = 2131034754;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/user_agreement_btn_background_agree
         */
        public static int user_agreement_btn_background_agree = 2131034757;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/user_agreement_btn_background_decline
         */
        public static int user_agreement_btn_background_decline = 2131034758;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/watermark_shadow
         */
        public static int watermark_shadow = 2131034759;
        /**
         * 
         * <p>This is a color value in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * @color/white
         */
        public static int white = 2131034760;

        private color() {}
    }
    public static final class drawable {
        /**
         * @drawable/camera_ic_cameraswitch
         */
        public static int camera_ic_cameraswitch = 2131165315;
        /**
         * @drawable/camera_ic_clear
         */
        public static int camera_ic_clear = 2131165316;
        /**
         * @drawable/camera_ic_reset
         */
        public static int camera_ic_reset = 2131165317;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/camera_round_button
         */
        public static int camera_round_button = 2131165318;
        /**
         * @drawable/ic_clear
         */
        public static int ic_clear = 2131165325;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/ic_launcher_background
         */
        public static int ic_launcher_background = 2131165329;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/ic_launcher_foreground
         */
        public static int ic_launcher_foreground = 2131165330;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/ic_redo
         */
        public static int ic_redo = 2131165338;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/ic_undo
         */
        public static int ic_undo = 2131165340;
        /**
         * @drawable/media_picker_ic_arrow_back
         */
        public static int media_picker_ic_arrow_back = 2131165362;
        /**
         * @drawable/media_picker_ic_photo_camera
         */
        public static int media_picker_ic_photo_camera = 2131165363;
        /**
         * @drawable/media_picker_ic_video_camera_back
         */
        public static int media_picker_ic_video_camera_back = 2131165364;
        /**
         * @drawable/media_picker_shape_edge
         */
        public static int media_picker_shape_edge = 2131165365;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_disabled
         */
        public static int one_click_login_btn_bg_disabled = 2131165416;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_normal
         */
        public static int one_click_login_btn_bg_normal = 2131165417;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_others_disabled
         */
        public static int one_click_login_btn_bg_others_disabled = 2131165418;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_others_normal
         */
        public static int one_click_login_btn_bg_others_normal = 2131165419;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_others_pressed
         */
        public static int one_click_login_btn_bg_others_pressed = 2131165420;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_others_selector
         */
        public static int one_click_login_btn_bg_others_selector = 2131165421;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_pressed
         */
        public static int one_click_login_btn_bg_pressed = 2131165422;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_btn_bg_selector
         */
        public static int one_click_login_btn_bg_selector = 2131165423;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_ic_check_checked
         */
        public static int one_click_login_ic_check_checked = 2131165424;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/one_click_login_ic_check_unchecked
         */
        public static int one_click_login_ic_check_unchecked = 2131165425;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/shape_10dp_corners
         */
        public static int shape_10dp_corners = 2131165426;
        /**
         * @drawable/watermark_ic_location
         */
        public static int watermark_ic_location = 2131165450;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/widget_shortcuts_background
         */
        public static int widget_shortcuts_background = 2131165451;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/widget_shortcuts_img_btn_assign
         */
        public static int widget_shortcuts_img_btn_assign = 2131165452;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/widget_shortcuts_img_btn_create
         */
        public static int widget_shortcuts_img_btn_create = 2131165453;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @drawable/widget_shortcuts_img_logo
         */
        public static int widget_shortcuts_img_logo = 2131165454;

        private drawable() {}
    }
    public static final class id {
        /**
         * @id/bottomBar
         */
        public static int bottomBar = 2131230815;
        /**
         * @id/btnCancel
         */
        public static int btnCancel = 2131230820;
        /**
         * @id/btnDelete
         */
        public static int btnDelete = 2131230821;
        /**
         * @id/btnOneClickLoginAccountPassword
         */
        public static int btnOneClickLoginAccountPassword = 2131230822;
        /**
         * @id/btnOneClickLoginSMSVerificationCode
         */
        public static int btnOneClickLoginSMSVerificationCode = 2131230823;
        /**
         * @id/btnRedo
         */
        public static int btnRedo = 2131230824;
        /**
         * @id/btnSave
         */
        public static int btnSave = 2131230825;
        /**
         * @id/btnUndo
         */
        public static int btnUndo = 2131230826;
        /**
         * @id/btnUserAgreementAgree
         */
        public static int btnUserAgreementAgree = 2131230827;
        /**
         * @id/btnUserAgreementClose
         */
        public static int btnUserAgreementClose = 2131230828;
        /**
         * @id/btnUserAgreementDecline
         */
        public static int btnUserAgreementDecline = 2131230829;
        /**
         * @id/btnUserAgreementUpdatedPolity
         */
        public static int btnUserAgreementUpdatedPolity = 2131230830;
        /**
         * @id/camera_btn_cancel
         */
        public static int camera_btn_cancel = 2131230834;
        /**
         * @id/camera_btn_close
         */
        public static int camera_btn_close = 2131230835;
        /**
         * @id/camera_btn_confirm
         */
        public static int camera_btn_confirm = 2131230836;
        /**
         * @id/camera_btn_reset
         */
        public static int camera_btn_reset = 2131230837;
        /**
         * @id/camera_btn_shot
         */
        public static int camera_btn_shot = 2131230838;
        /**
         * @id/camera_btn_switch
         */
        public static int camera_btn_switch = 2131230839;
        /**
         * @id/camera_crop_image_source
         */
        public static int camera_crop_image_source = 2131230840;
        /**
         * @id/camera_crop_view
         */
        public static int camera_crop_view = 2131230841;
        /**
         * @id/camera_fragment_container
         */
        public static int camera_fragment_container = 2131230842;
        /**
         * @id/camera_progress_shot
         */
        public static int camera_progress_shot = 2131230843;
        /**
         * @id/checkBox
         */
        public static int checkBox = 2131230855;
        /**
         * @id/currentItemSelected
         */
        public static int currentItemSelected = 2131230879;
        /**
         * @id/fragment_container
         */
        public static int fragment_container = 2131230945;
        /**
         * @id/host
         */
        public static int host = 2131230964;
        /**
         * @id/identifierSelected
         */
        public static int identifierSelected = 2131230967;
        /**
         * @id/imageButtonAssign
         */
        public static int imageButtonAssign = 2131230972;
        /**
         * @id/imageButtonBack
         */
        public static int imageButtonBack = 2131230973;
        /**
         * @id/imageButtonCreate
         */
        public static int imageButtonCreate = 2131230974;
        /**
         * @id/imageViewCreate
         */
        public static int imageViewCreate = 2131230975;
        /**
         * @id/imageViewPreview
         */
        public static int imageViewPreview = 2131230976;
        /**
         * @id/loading_indicator
         */
        public static int loading_indicator = 2131230997;
        /**
         * @id/loading_progress
         */
        public static int loading_progress = 2131230998;
        /**
         * @id/loading_title
         */
        public static int loading_title = 2131230999;
        /**
         * @id/mediaItemImageView
         */
        public static int mediaItemImageView = 2131231026;
        /**
         * @id/optionCheck
         */
        public static int optionCheck = 2131231083;
        /**
         * @id/optionDone
         */
        public static int optionDone = 2131231084;
        /**
         * @id/pickerButtonComplete
         */
        public static int pickerButtonComplete = 2131231100;
        /**
         * @id/preview
         */
        public static int preview = 2131231105;
        /**
         * @id/recyclerView
         */
        public static int recyclerView = 2131231111;
        /**
         * @id/selectArea
         */
        public static int selectArea = 2131231154;
        /**
         * @id/signView
         */
        public static int signView = 2131231164;
        /**
         * @id/textUserAgreementTitle
         */
        public static int textUserAgreementTitle = 2131231219;
        /**
         * @id/textUserAgreementUpdatedTips
         */
        public static int textUserAgreementUpdatedTips = 2131231220;
        /**
         * @id/topBar
         */
        public static int topBar = 2131231236;
        /**
         * @id/updateProgress
         */
        public static int updateProgress = 2131231251;
        /**
         * @id/videoView
         */
        public static int videoView = 2131231254;
        /**
         * @id/viewPager
         */
        public static int viewPager = 2131231255;
        /**
         * @id/webView
         */
        public static int webView = 2131231264;
        /**
         * @id/webViewUserAgreement
         */
        public static int webViewUserAgreement = 2131231265;
        /**
         * @id/widgetContainer
         */
        public static int widgetContainer = 2131231267;

        private id() {}
    }
    public static final class layout {
        /**
         * @layout/activity_main
         */
        public static int activity_main = 2131427356;
        /**
         * @layout/activity_sign
         */
        public static int activity_sign = 2131427357;
        /**
         * @layout/alert_view_update_progress
         */
        public static int alert_view_update_progress = 2131427358;
        /**
         * @layout/camera_activity
         */
        public static int camera_activity = 2131427359;
        /**
         * @layout/camera_fragment_crop
         */
        public static int camera_fragment_crop = 2131427360;
        /**
         * @layout/camera_fragment_shot
         */
        public static int camera_fragment_shot = 2131427361;
        /**
         * @layout/dialog_view_loading_indicator
         */
        public static int dialog_view_loading_indicator = 2131427378;
        /**
         * @layout/dialog_view_user_agreement
         */
        public static int dialog_view_user_agreement = 2131427379;
        /**
         * @layout/dialog_view_user_agreement_updated
         */
        public static int dialog_view_user_agreement_updated = 2131427380;
        /**
         * @layout/fragment_web_view
         */
        public static int fragment_web_view = 2131427381;
        /**
         * @layout/media_picker_activity
         */
        public static int media_picker_activity = 2131427401;
        /**
         * @layout/media_picker_activity_preview
         */
        public static int media_picker_activity_preview = 2131427402;
        /**
         * @layout/media_picker_cell_grid_item
         */
        public static int media_picker_cell_grid_item = 2131427403;
        /**
         * @layout/media_picker_cell_grid_item_create
         */
        public static int media_picker_cell_grid_item_create = 2131427404;
        /**
         * @layout/media_picker_fragment_preview_image
         */
        public static int media_picker_fragment_preview_image = 2131427405;
        /**
         * @layout/media_picker_fragment_preview_video
         */
        public static int media_picker_fragment_preview_video = 2131427406;
        /**
         * @layout/one_click_login_layout_content
         */
        public static int one_click_login_layout_content = 2131427454;
        /**
         * @layout/widget_shortcuts
         */
        public static int widget_shortcuts = 2131427459;

        private layout() {}
    }
    public static final class menu {
        /**
         * @menu/media_picker_options_activity
         */
        public static int media_picker_options_activity = 2131558400;
        /**
         * @menu/media_picker_options_preview_activity
         */
        public static int media_picker_options_preview_activity = 2131558401;

        private menu() {}
    }
    public static final class mipmap {
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @mipmap/ic_launcher
         */
        public static int ic_launcher = 2131623936;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @mipmap/ic_launcher_foreground
         */
        public static int ic_launcher_foreground = 2131623937;
        /**
         * 
         * <p>This is a drawable resource.</p>
         * @mipmap/ic_launcher_round
         */
        public static int ic_launcher_round = 2131623938;

        private mipmap() {}
    }
    public static final class string {
        /**
         * 
         * This is a string value.
         * @string/app_name
         */
        public static int app_name = 2131755036;
        /**
         * 
         * This is a string value.
         * @string/camera_crop_cancel
         */
        public static int camera_crop_cancel = 2131755044;
        /**
         * 
         * This is a string value.
         * @string/camera_crop_confirm
         */
        public static int camera_crop_confirm = 2131755045;
        /**
         * 
         * This is a string value.
         * @string/camera_crop_reset
         */
        public static int camera_crop_reset = 2131755046;
        /**
         * 
         * This is a string value.
         * @string/loading_indicator_title
         */
        public static int loading_indicator_title = 2131755059;
        /**
         * 
         * This is a string value.
         * @string/media_picker_complete
         */
        public static int media_picker_complete = 2131755093;
        /**
         * 
         * This is a string value.
         * @string/media_picker_done
         */
        public static int media_picker_done = 2131755094;
        /**
         * 
         * This is a string value.
         * @string/media_preview_checked
         */
        public static int media_preview_checked = 2131755095;
        /**
         * 
         * This is a string value.
         * @string/shortcuts_widget_description
         */
        public static int shortcuts_widget_description = 2131755167;
        /**
         * 
         * This is a string value.
         * @string/signing_tip
         */
        public static int signing_tip = 2131755170;
        /**
         * 
         * This is a string value.
         * @string/user_agreement_btn_agree
         */
        public static int user_agreement_btn_agree = 2131755219;
        /**
         * 
         * This is a string value.
         * @string/user_agreement_btn_decline
         */
        public static int user_agreement_btn_decline = 2131755220;
        /**
         * 
         * This is a string value.
         * @string/user_agreement_title
         */
        public static int user_agreement_title = 2131755221;
        /**
         * 
         * This is a string value.
         * @string/user_agreement_updated_dialog_content_first_time
         */
        public static int user_agreement_updated_dialog_content_first_time = 2131755222;
        /**
         * 
         * This is a string value.
         * @string/user_agreement_updated_dialog_content_updated
         */
        public static int user_agreement_updated_dialog_content_updated = 2131755223;

        private string() {}
    }
    public static final class style {
        /**
         * @style/Theme.CommunityAssistant
         */
        public static int Theme_CommunityAssistant = 2131821079;
        /**
         * @style/Theme.CommunityAssistant.AppWidgetContainer
         */
        public static int Theme_CommunityAssistant_AppWidgetContainer = 2131821080;

        private style() {}
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a AppWidgetAttrs.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #AppWidgetAttrs_appWidgetInnerRadius com.lannonex.communityassistant:appWidgetInnerRadius}</code></td><td></td></tr>
         * <tr><td><code>{@link #AppWidgetAttrs_appWidgetPadding com.lannonex.communityassistant:appWidgetPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #AppWidgetAttrs_appWidgetRadius com.lannonex.communityassistant:appWidgetRadius}</code></td><td></td></tr>
         * </table>
         * @see #AppWidgetAttrs_appWidgetInnerRadius
         * @see #AppWidgetAttrs_appWidgetPadding
         * @see #AppWidgetAttrs_appWidgetRadius
         */
        public static int[] AppWidgetAttrs = {
            0x7f030036, 0x7f030037, 0x7f030038
        };
        /**
         * <p>This symbol is the offset where the {@link com.lannonex.communityassistant.R.attr#appWidgetInnerRadius}
         * attribute's value can be found in the {@link #AppWidgetAttrs} array.
         */
        public static int AppWidgetAttrs_appWidgetInnerRadius = 0;
        /**
         * <p>This symbol is the offset where the {@link com.lannonex.communityassistant.R.attr#appWidgetPadding}
         * attribute's value can be found in the {@link #AppWidgetAttrs} array.
         */
        public static int AppWidgetAttrs_appWidgetPadding = 1;
        /**
         * <p>This symbol is the offset where the {@link com.lannonex.communityassistant.R.attr#appWidgetRadius}
         * attribute's value can be found in the {@link #AppWidgetAttrs} array.
         */
        public static int AppWidgetAttrs_appWidgetRadius = 2;
        /**
         * Attributes that can be used with a CustomColor.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CustomColor_customBackgroundColorActivity com.lannonex.communityassistant:customBackgroundColorActivity}</code></td><td></td></tr>
         * <tr><td><code>{@link #CustomColor_customTextColorPrimary com.lannonex.communityassistant:customTextColorPrimary}</code></td><td></td></tr>
         * </table>
         * @see #CustomColor_customBackgroundColorActivity
         * @see #CustomColor_customTextColorPrimary
         */
        public static int[] CustomColor = {
            2130903361, 2130903372
        };
        /**
         * <p>This symbol is the offset where the {@link com.lannonex.communityassistant.R.attr#customBackgroundColorActivity}
         * attribute's value can be found in the {@link #CustomColor} array.
         */
        public static int CustomColor_customBackgroundColorActivity = 0;
        /**
         * <p>This symbol is the offset where the {@link com.lannonex.communityassistant.R.attr#customTextColorPrimary}
         * attribute's value can be found in the {@link #CustomColor} array.
         */
        public static int CustomColor_customTextColorPrimary = 1;

        private styleable() {}
    }
    public static final class xml {
        /**
         * @xml/backup_rules
         */
        public static int backup_rules = 2131951616;
        /**
         * @xml/data_extraction_rules
         */
        public static int data_extraction_rules = 2131951617;
        /**
         * @xml/file_provider_paths
         */
        public static int file_provider_paths = 2131951618;
        /**
         * @xml/widget_info_shortcuts
         */
        public static int widget_info_shortcuts = 2131951619;

        private xml() {}
    }
}
