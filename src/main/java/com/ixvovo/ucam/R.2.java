package com.ixvovo.ucam;

public final class R {
    public static final class string {
        public static final int ucam_app_name=0x7f09050d;
        
        public static final int ucam_third_app_name=0x7f0901cb;
        public static final int ucam_third_app_ugallery=0x7f0901cc;
        public static final int time_lapse_title=0x7f0900f3;
        public static final int time_lapse_minutes=0x7f09017b;
        public static final int time_lapse_seconds=0x7f09017a;
        public static final int time_lapse_interval_set=0x7f09017d;

        /**
         * 网络无法连接
         */
        public static final int toast_network_failed=0x7f0904e0;

        public static final int upgrade_confirm=0x7f0904dd;
        public static final int upgrade_cancel=0x7f0904de;

        public static final int whiteboard_textview_detail=0x7f090539;

        public static final int ugallery_setas_wallpaper=0x7f0905cb;
        public static final int wallpaper=0x7f0905aa;

        public static final int xiariqinxin=0x7f09063c;

        public static final int youdaoaddialog_msg=0x7f09060b;
        public static final int youdaoaddialog_title=0x7f09060a;
        /**
         * 视频
         */
        public static final int video=0x7f0905c4;
        /**
         * 视频模式
         */
        public static final int video_mode=0x7f09055b;


        public static final int video_snapshot_hint=0x7f090138;

        public static final int video_file_name_format=0x7f09011f;

        public static final int video_reach_size_limit=0x7f090121;

        public static final int video_camera_label=0x7f0900ec;
        /**
         * 等待
         */
        public static final int wait=0x7f0900ed;

        public static final int video_bucket_name=0x7f090675;
		public static final int update_info=0x7f090024;
		
		/**
		 * 更新
		 */
        public static final int update_ok=0x7f090025;
        public static final int update_cancel=0x7f090027;	

        public static final int timeout_to_finish_camera=0x7f0901bb;
        public static final int timestamp_format_ddmmyyyy=0x7f090043;
        public static final int timestamp_format_ddmmyyyyhms=0x7f090042;
        public static final int timestamp_format_mmddyyyy=0x7f090041;
        public static final int timestamp_format_mmddyyyyhms=0x7f090040;
        public static final int timestamp_format_off=0x7f090044;
        public static final int timestamp_format_yyyymmdd=0x7f09003f;
        public static final int timestamp_format_yyyymmddhms=0x7f09003e;
        public static final int umeng_common_action_cancel=0x7f09067a;
        public static final int umeng_common_action_continue=0x7f090679;
        public static final int umeng_common_action_info_exist=0x7f090676;
        public static final int umeng_common_action_pause=0x7f090678;
        public static final int umeng_common_download_failed=0x7f090680;
        public static final int umeng_common_download_finish=0x7f090681;
        public static final int umeng_common_download_notification_prefix=0x7f09067b;
        public static final int umeng_common_icon=0x7f090684;
        public static final int umeng_common_info_interrupt=0x7f090677;
        public static final int umeng_common_network_break_alert=0x7f09067f;
        public static final int umeng_common_patch_finish=0x7f090682;
        public static final int umeng_common_pause_notification_prefix=0x7f09067c;
        public static final int umeng_common_silent_download_finish=0x7f090683;
        public static final int umeng_common_start_download_notification=0x7f09067d;
        public static final int umeng_common_start_patch_notification=0x7f09067e;
        public static final int umeng_fb_back=0x7f090687;
        public static final int umeng_fb_contact_info=0x7f090689;
        public static final int umeng_fb_contact_info_hint=0x7f090685;
        public static final int umeng_fb_contact_title=0x7f090688;
        public static final int umeng_fb_contact_update_at=0x7f090686;
        public static final int umeng_fb_logo_info_text=0x7f0901b3;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f09068f;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f09068e;
        public static final int umeng_fb_notification_ticker_text=0x7f09068d;
        public static final int umeng_fb_powered_by=0x7f09068c;
        public static final int umeng_fb_reply_content_default=0x7f09068a;
        public static final int umeng_fb_reply_content_hint=0x7f0901b4;
        public static final int umeng_fb_reply_date_default=0x7f09068b;
        public static final int umeng_fb_send=0x7f0901b5;
        public static final int umeng_fb_title=0x7f0900be;
        public static final int upgrade_message=0x7f0904df;
        
    }

    /**
     * Raw resource files.
     */
    public static final class raw {
        public static final int focusbeep=0x7f060003;
        public static final int beep=0x7f060001;
        public static final int backdropper=0x7f060000;
        public static final int blank=0x7f060002;
        public static final int goofy_face=0x7f060004;
        public static final int mosaic_block=0x7f060005;
        public static final int swipe=0x7f060006;
    }

    /**
     * Layout resource files.
     * <br> Any {@link android.view.View} object defined in an XML layout file can
     * be automatically created by loading the file using
     * {@link android.app.Activity#setContentView}, or
     * {@link android.view.LayoutInflater#inflate LayoutInflater.inflate()}. 
     */
    public static final class layout {
        public static final int ugallery_main_setting=0x7f030125;


        public static final int gallery_rename_dialog=0x7f03007d;

        /**
         * R.layout.dialog_gallery_details
         */
        public static final int dialog_gallery_details=0x7f030044;
        /**
         * R.layout.dialog_gallery_details_new
         */
        public static final int dialog_gallery_details_new=0x7f030045;
        /**
         * R.layout.dialog_update_alter
         */
        public static final int dialog_update_alter=0x7f030053;

        /**
         * R.layout.filter_module
         */
        public static final int filter_module=0x7f030070;
        public static final int folder_dialog=0x7f030074;
        /**
         * 上传打印界面对应的布局
         */
        public static final int net_print =0x7f0300bd;
        /**
         * 上传打印详情界面对应的布局.
         */
        public static final int net_print_details =0x7f0300be;

        /**
         * 设置页面
         */
        public static final int set_opter_act=0x7f0300fc;
        /**
         * 证件照模块
         */
        public static final int idphoto_module=0x7f03008a;
        /**
         * 证件照审阅控制条
         */
        public static final int idphoto_review_layout=0x7f03008c;

        /**
         * R.layout.video_shutter_switcher
         */
        public static final int video_shutter_switcher=0x7f030137;
        public static final int preview_surface_view=0x7f0300da;
        public static final int ucam_interface_review=0x7f030124;
        /**
         *开机界面
         */
        public static final int activity_startup = 0x7f030010;

        public static final int upgrade_confirm=0x7f030130;

        public static final int preview_module_frame=0x7f0300d9;

        public static final int activity_main_ucam=0x7f030008;
        public static final int resolve_list_item = 0x7f0300ef;

        public static final int activity_advance_setting=0x7f030000;

        /**
         * 弹出窗口
         */
        public static final int popup_setting_item = 0x7f0300cf;

        public static final int fragment_photofolder=0x7f030077;
        public static final int fragment_photoselect=0x7f030078;

        public static final int gridpiece_popupview=0x7f030080;

        public static final int cameralayout_guide_modulemenu=0x7f030020;

        public static final int fragment_resourse =0x7f030079;
        public static final int activity_resource_edit=0x7f03000b;

        /**
         * 选择图片界面
         */
        public static final int common_image_picker=0x7f03002e;
        /**
         * 播放视频
         */
        public static final int movie_view=0x7f0300bc;
        /**
         *自定义的提示Dialog
         */

        public static final int custom_alert_dialog=0x7f030035;
        public static final int vertical_two_button_dialog=0x7f030135;

        public static final int review_controls = 0x7f0300f0;
        public static final int edit_image_tab_buttons = 0x7f030065;
        /**
         * R.layout.top_settings_first
         */
        public static final int top_settings_first =0x7f030116;
        /**
         * R.layout.top_settings_second
         */
        public static final int top_settings_second =0x7f030122;

        /**
         * 美化
         */
        public static final int edit_image=0x7f030064;
        /**
         * 首页动画界面splash
         */
        public static final int activity_splash = 0x7f03000f;

        public static final int filter_shutter_switcher=0x7f030071;

        /**
         *R.layout.mode_hint
         */
        public static final int mode_hint = 0x7f0300b3;

        public static final int view_moduleitem = 0x7f030139;
        /**
         * R.layout.module_menu_list_item
         */
        public static final int module_menu_list_item = 0x7f0300ba;
        public static final int module_menu_grid = 0x7f0300b7;
        public static final int module_menu_grid_item = 0x7f0300b8;
        public static final int module_menu_list = 0x7f0300b9;

        public static final int collage_seleced_thumbnail = 0x7f03002a;


        public static final int collage_module=0x7f030029;


        public static final int activity_main_setting=0x7f030007;

        public static final int activity_purewebview=0x7f03000a;
        /**
         * 热门应用
         */
        public static final int hot_app=0x7f030086;
        /**
         * 热门应用GridView的Item
         */
        public static final int hot_app_item=0x7f030088;
        public static final int effect_showed_item_layout=0x7f030069;

        public static final int module_menu_gallery=0x7f0300b6;
        public static final int gallery_share_item=0x7f03007e;
        /**
         *意见反馈
         */
        public static final int umeng_fb_activity_conversation=0x7f030129;

        public static final int operate_done_layout=0x7f0300c4;

        public static final int selfpmk_module=0x7f0300fb;

        /**
         * 评分对话框
         */
        public static final int rate_dialog=0x7f0300ec;

        public static final int sub_gallery_item=0x7f030112;

        public static final int view_gallery_item=0x7f030138;

        /**
         * 图片显示列表
         */
        public static final int item_gallery_photo=0x7f030094;

        public static final int item_gallery_photo_line=0x7f030095;
        public static final int gallery_bottom_normal_control=0x7f03007b;
        public static final int item_bucket_grid=0x7f030092;


        /**
         * 底部控制条目
         */
        public static final int download_bottom_control=0x7f030057;
        public static final int download_center = 0x7f030058;
        /**
         * 字体素材下载界面
         */
        public static final int download_center_thumbnail_font = 0x7f03005a;
        public static final int download_center_thumbnail_label = 0x7f03005c;
        /**
         * 贴图素材
         */
        public static final int download_center_thumbnail_pic = 0x7f03005d;

        public static final int download_tab = 0x7f030060;

        public static final int download_tab_layout = 0x7f030061;

        public static final int download_center_tab_item= 0x7f030059;
        public static final int fragment_dwonloadct=0x7f030076;
        
        public static final int item_gallery_date_text = 0x7f030093;
        /**
         * 下载提示
         */
        public static final int download_notification_layout=0x7f03005e;

        /**
         *弹出菜单
         *
         */
        public static final int popup_menu_item = 0x7f0300cc;

        public static final int seekbar_cover_popup  = 0x7f0300f9;


        public static final int uphoto_login_normal=0x7f030132;
        public static final int uphoto_login_pro=0x7f030133;
        public static final int uphoto_selectbox=0x7f030134;

        public static final int seekbarpopwindow_layout = 0x7f0300fa;
        public static final int panorama_shutter_switcher = 0x7f0300c7;

        public static final int label_history_item = 0x7f030096;

        public static final int modulemenu_viewpager_item = 0x7f0300bb;

        public static final int download_thumb_item = 0x7f030062;
        public static final int custom_list_dialog = 0x7f03003b;
        
        public static final int file_item=0x7f03006e;
        
        public static final int activity_aizipai=0x7f030001;
        
        public static final int permission_notice = 0x7f0300c9;
        //shake
        public static final int shake_dialog=0x7f030104;
        public static final int secret_ablum_hint=0x7f0300f7;
        public static final int secret_dialog=0x7f0300f8;

        public static final int label_view_attribute=0x7f030098;

        public static final int activity_filtercollage = 0x7f030004;

        public static final int effect_selected_tip_dlg_layout = 0x7f030067;
        
        
        public static final int idphoto_select_entrance = 0x7f03008d;

        
        public static final int idphoto_type_menu_layout = 0x7f030090;
        public static final int idphoto_type_item_layout = 0x7f03008f;
        
        
        public static final int custom_revise_display_dialog = 0x7f03003d;
        
        public static final int idphoto_shutter_switcher=0x7f03008e;
        
        public static final int brush_common_item=0x7f03001a;
        public static final int brush_listview_item=0x7f03001b;

        public static final int recommend_item=0x7f0300ee;
        public static final int dialog_text_alter=0x7f030050;
        
        public static final int collage_menu_item_layout=0x7f030027;

        public static final int  grid_puzzle_select_item=0x7f03007f;
        /**
         * 反馈
         */
        public static final int settings_feedback = 0x7f030102;
        public static final int custom_alert_dialog_listview_single_choice=0x7f030037;
        public static final int ratio_item = 0x7f0300ed;

        public static final int idphoto_auxiliary_view=0x7f030089;
        
        public static final int filter_magiclens_menu_layout=0x7f03006f;

        public static final int magiclens_menu_layout=0x7f0300a4;

        public static final int sec_pref_category=0x7f0300f5;
        public static final int sec_pref_category_bg=0x7f0300f6;

        public static final int help_touchfocus_main=0x7f030085;

        public static final int uphoto_decorations_item=0x7f030131;

        public static final int puzzle_act_back_dialog=0x7f0300db;

        public static final int magiclens_layout =0x7f0300a3;

        /**
         * 生成二维码
         */
        public static final int qrcode_encode_fragment=0x7f0300e2;

        public static final int activity_downloadcenter=0x7f030002;
        public static final int activity_downloadcenter_edit=0x7f030003;
        public static final int activity_gallery=0x7f030005;
        public static final int activity_hercamera=0x7f030006;
        public static final int activity_news=0x7f030009;
        public static final int activity_resource_shop=0x7f03000c;
        public static final int activity_single_resource_edit=0x7f03000d;
        public static final int activity_single_resource_shop=0x7f03000e;
        public static final int activity_thanks=0x7f030011;
        public static final int activity_webview=0x7f030012;
        public static final int activity_webview_ads=0x7f030013;
        public static final int arc_top_settings=0x7f030014;
        public static final int asd_show_indicator=0x7f030015;
        public static final int asdmoudle_guideview_1=0x7f030016;
        public static final int balloon_color_seekbar_popwindow_layout=0x7f030017;
        public static final int balloon_style_item=0x7f030018;
        public static final int bottom_control=0x7f030019;
        public static final int burst_view=0x7f03001c;
        public static final int camera_main=0x7f03001d;
        public static final int camera_panel_progress=0x7f03001e;
        public static final int camera_setting_popup_window=0x7f03001f;
        public static final int category_preference=0x7f030021;
        public static final int checkbox_preference=0x7f030022;
        public static final int collage_image_album_gridview_item=0x7f030023;
        public static final int collage_image_picker=0x7f030024;
        public static final int collage_menu_grid=0x7f030025;
        public static final int collage_menu_item=0x7f030026;
        public static final int collage_menu_layout=0x7f030028;
        public static final int collage_shutter_switcher=0x7f03002b;
        public static final int color_enhancement=0x7f03002c;
        public static final int common_image_gallery=0x7f03002d;
        public static final int common_viewimage=0x7f03002f;
        public static final int crazy_emoji_act=0x7f030030;
        public static final int crazy_face_act=0x7f030031;
        public static final int crop_main=0x7f030032;
        public static final int cropimage=0x7f030033;
        public static final int cropimageview=0x7f030034;
        public static final int custom_alert_dialog_listview_content=0x7f030036;
        public static final int custom_alert_dialog_message_content=0x7f030038;
        public static final int custom_alert_dialog_message_gridview_content=0x7f030039;
        public static final int custom_alert_storage_item=0x7f03003a;
        public static final int custom_preference=0x7f03003c;
        public static final int dd_tab_indicator=0x7f03003e;
        public static final int delay_capture_view=0x7f03003f;
        public static final int detailsview=0x7f030040;
        public static final int dialog_camera_wakeup=0x7f030041;
        public static final int dialog_content=0x7f030042;
        public static final int dialog_filter_lock=0x7f030043;
        public static final int dialog_gallery_rename=0x7f030046;
        public static final int dialog_libao_alter=0x7f030047;
        public static final int dialog_like_app=0x7f030048;
        public static final int dialog_loading=0x7f030049;
        public static final int dialog_network_err=0x7f03004a;
        public static final int dialog_normal_alter=0x7f03004b;
        public static final int dialog_normal_alter2=0x7f03004c;
        public static final int dialog_normal_alter_new=0x7f03004d;
        public static final int dialog_share=0x7f03004e;
        public static final int dialog_share_alter=0x7f03004f;
        public static final int dialog_text_alter_food=0x7f030051;
        public static final int dialog_title_layout=0x7f030052;
        public static final int dialog_view=0x7f030054;
        public static final int dialog_view_item=0x7f030055;
        public static final int download_360_dialog_content=0x7f030056;
        public static final int download_center_thumbnail_item=0x7f03005b;
        public static final int download_progress=0x7f03005f;
        public static final int edit_effect_cate_item=0x7f030063;
        public static final int editor_item_main=0x7f030066;
        public static final int effect_showed=0x7f030068;
        public static final int effect_showed_tip_dlg_layout=0x7f03006a;
        public static final int event_main=0x7f03006b;
        public static final int face_view=0x7f03006c;
        public static final int face_view_sw=0x7f03006d;
        public static final int flash_item=0x7f030072;
        public static final int flash_view=0x7f030073;
        public static final int food_menu=0x7f030075;
        public static final int fragment_resourse_edit=0x7f03007a;
        public static final int gallery_panorama_review_menu=0x7f03007c;
        public static final int guide_main_act=0x7f030081;
        public static final int help_edit_main=0x7f030082;
        public static final int help_gallery_main_take=0x7f030083;
        public static final int help_guide_asdmoudle=0x7f030084;
        public static final int hot_app_banner_dot_item=0x7f030087;
        public static final int idphoto_print_dialog=0x7f03008b;
        public static final int image_album_item=0x7f030091;
        public static final int label_title_balloon_item=0x7f030097;
        public static final int launcher_popup=0x7f030099;
        public static final int layout_brush_view=0x7f03009a;
        public static final int layout_interestad_toast=0x7f03009b;
        public static final int layout_magiclenmenu_category=0x7f03009c;
        public static final int layout_mainpageitem=0x7f03009d;
        public static final int layout_viewpager=0x7f03009e;
        public static final int layout_viewpager_item=0x7f03009f;
        public static final int local_near_item=0x7f0300a0;
        public static final int location_list_dialog=0x7f0300a1;
        public static final int magiclens_indicator=0x7f0300a2;
        public static final int magiclens_menu_layout_cate=0x7f0300a5;
        public static final int magiclens_selected_tip_dlg_layout=0x7f0300a6;
        public static final int magiclens_showed=0x7f0300a7;
        public static final int magiclens_showed_item_layout=0x7f0300a8;
        public static final int magiclens_showed_tip_dlg_layout=0x7f0300a9;
        public static final int main_setting_act=0x7f0300aa;
        public static final int main_three_tag=0x7f0300ab;
        public static final int makeup_deblemish_hint=0x7f0300ac;
        public static final int makeup_facedetect_hint=0x7f0300ad;
        public static final int makeup_item=0x7f0300ae;
        public static final int menu_food_item=0x7f0300af;
        public static final int menu_free_puzzle_item=0x7f0300b0;
        public static final int menu_magic_cate_item=0x7f0300b1;
        public static final int menu_scenery_item=0x7f0300b2;
        public static final int module_menu_burst_dialog=0x7f0300b4;
        public static final int module_menu_filter_dialog=0x7f0300b5;
        public static final int new_checkbox=0x7f0300bf;
        public static final int normal_module=0x7f0300c0;
        public static final int normal_shutter_switcher=0x7f0300c1;
        public static final int ocr_app_view=0x7f0300c2;
        public static final int on_screen_hint=0x7f0300c3;
        public static final int panorama_module=0x7f0300c5;
        public static final int panorama_newmodule=0x7f0300c6;
        public static final int password_setting_dialog=0x7f0300c8;
        public static final int pic_checkbox=0x7f0300ca;
        public static final int popup_flash_list=0x7f0300cb;
        public static final int popup_menu_share=0x7f0300cd;
        public static final int popup_menu_ugallery_item=0x7f0300ce;
        public static final int popup_setting_list=0x7f0300d0;
        public static final int popup_settings_item=0x7f0300d1;
        public static final int preference=0x7f0300d2;
        public static final int preference2=0x7f0300d3;
        public static final int preference_category_layout=0x7f0300d4;
        public static final int preference_dialog=0x7f0300d5;
        public static final int preference_title_layout=0x7f0300d6;
        public static final int preference_widget_seekbar=0x7f0300d7;
        public static final int preference_widget_seekbar_new=0x7f0300d8;
        public static final int puzzle_grid_effect_tab_bar=0x7f0300dc;
        public static final int puzzle_main=0x7f0300dd;
        public static final int puzzle_tab_bar=0x7f0300de;
        public static final int qrcode_card_edit_fragment=0x7f0300df;
        public static final int qrcode_card_fragment=0x7f0300e0;
        public static final int qrcode_card_item=0x7f0300e1;
        public static final int qrcode_fragment=0x7f0300e3;
        public static final int qrcode_guide_layout=0x7f0300e4;
        public static final int qrcode_history_fragment=0x7f0300e5;
        public static final int qrcode_history_item=0x7f0300e6;
        public static final int qrcode_main_activity=0x7f0300e7;
        public static final int qrcode_result_fragment=0x7f0300e8;
        public static final int qrcode_result_layout=0x7f0300e9;
        public static final int qrcode_shortcut_icon_layout=0x7f0300ea;
        public static final int qrcode_tab_layout=0x7f0300eb;
        public static final int revise_camera=0x7f0300f1;
        public static final int scenery_menu_layout=0x7f0300f2;
        public static final int scenery_module=0x7f0300f3;
        public static final int scenery_shutter_switcher=0x7f0300f4;
        public static final int set_other_act=0x7f0300fd;
        public static final int set_other_item=0x7f0300fe;
        public static final int set_photo_act=0x7f0300ff;
        public static final int set_photo_item=0x7f030100;
        public static final int settings_aboutus=0x7f030101;
        public static final int settint_item_view=0x7f030103;
        public static final int simple_list_item_single_choice=0x7f030105;
        public static final int simple_spinner_dropdown_item=0x7f030106;
        public static final int simple_spinner_item=0x7f030107;
        public static final int smart_cut_editor=0x7f030108;
        public static final int sns_account_settings=0x7f030109;
        public static final int sns_account_settings_item=0x7f03010a;
        public static final int sns_h_line=0x7f03010b;
        public static final int sns_share=0x7f03010c;
        public static final int sns_share_account_title=0x7f03010d;
        public static final int sns_share_item=0x7f03010e;
        public static final int sns_share_title=0x7f03010f;
        public static final int sns_v_line=0x7f030110;
        public static final int sub_gallery_icon_item=0x7f030111;
        public static final int tb_munion_aditem=0x7f030113;
        public static final int title_common_item=0x7f030114;
        public static final int top_bar=0x7f030115;
        public static final int top_settings_item_brightness=0x7f030117;
        public static final int top_settings_item_coloreffect=0x7f030118;
        public static final int top_settings_item_contrast=0x7f030119;
        public static final int top_settings_item_exposure=0x7f03011a;
        public static final int top_settings_item_iso=0x7f03011b;
        public static final int top_settings_item_picturesize=0x7f03011c;
        public static final int top_settings_item_saturation=0x7f03011d;
        public static final int top_settings_item_scenemode=0x7f03011e;
        public static final int top_settings_item_sharpness=0x7f03011f;
        public static final int top_settings_item_videosize=0x7f030120;
        public static final int top_settings_item_whitebalance=0x7f030121;
        public static final int top_settings_wheels=0x7f030123;
        public static final int ugif_edit_effect_cate_item=0x7f030126;
        public static final int umeng_common_download_notification=0x7f030127;
        public static final int umeng_fb_activity_contact=0x7f030128;
        public static final int umeng_fb_list_header=0x7f03012a;
        public static final int umeng_fb_list_item=0x7f03012b;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f03012c;
        public static final int umeng_fb_newmessage=0x7f03012d;
        public static final int umeng_fb_newmessage_null=0x7f03012e;
        public static final int umeng_update_dialog=0x7f03012f;
        public static final int video_module=0x7f030136;
        public static final int warn_no_content=0x7f03013a;
        public static final int youdao_activity=0x7f03013b;
        public static final int youdao_activity_list_layout=0x7f03013c;
        public static final int youdao_ad_layout=0x7f03013d;
        public static final int youdao_banner=0x7f03013e;

    }

    public static final class integer {
        public static final int max_video_recording_length=0x7f0d0000;
    }

    public static final class id {
    	/**
    	 * 关于我们布局
    	 */
        public static final int SettingAboutUsLayout=0x7f0c00a5;
        public static final int SettingBootImage=0x7f0c0099;
        public static final int SettingBootLayout=0x7f0c0098;
        public static final int SettingBootText=0x7f0c009b;
        public static final int SettingShopImage=0x7f0c0095;
        public static final int SettingShopLayout=0x7f0c0094;
        public static final int SettingShopText=0x7f0c0097;
        public static final int SettingFeedbackImage=0x7f0c009e;
        public static final int SettingFeedbackLayout=0x7f0c009d;
        public static final int SettingFeedbackText=0x7f0c00a0;
        public static final int SettingAboutImage=0x7f0c00a6;
        public static final int SettingBootChoiceText=0x7f0c009c;
        public static final int SettingGradeLayout=0x7f0c00a1;
        public static final int SettingGradeImage=0x7f0c00a2;
        public static final int SettingGradeText=0x7f0c00a4;
        public static final int SettingAboutUsText=0x7f0c00a8;
        /**
         * 感谢开发者
         */
        public static final int SettingThanksText=0x7f0c00ac;
        public static final int SettingThanksLayout=0x7f0c00a9;
        public static final int SettingCheckUpdateText=0x7f0c00b0;
        public static final int SettingCheckUpdateLayout=0x7f0c00ad;
        public static final int SettingMoreSettingLayout=0x7f0c00b1;
        public static final int SettingMoreSettingText=0x7f0c00b4;

        public static final int about_logo_icon = 0x7f0c0455;

        public static final int act_filtercollage_tubiao = 0x7f0c0083;

        public static final int SettingCheckUpdateImage=0x7f0c00ae;
        public static final int SettingMoreSettingImage=0x7f0c00b2;
        public static final int SettingThanksImage=0x7f0c00aa;
        public static final int Text=0x7f0c0116;
        public static final int TextView01=0x7f0c0061;
        public static final int about_tab=0x7f0c0496;
        public static final int about_title_rl=0x7f0c0453;
        public static final int about_us_back=0x7f0c0454;

    }
}
