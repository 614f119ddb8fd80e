package com.ixvovo.ucam;

public final class R {
    public static final class anim {
        public static final int anim_guide_fanye = 2130968576;
        public static final int anim_guide_page_pre_white = 2130968577;
        public static final int anim_item_bounce = 2130968578;
        public static final int anim_loading_rotation = 2130968579;
        public static final int anim_module_menu_bg_in = 2130968580;
        public static final int anim_module_menu_bg_out = 2130968581;
        public static final int anim_view_image_share = 2130968582;
        public static final int anim_view_image_share_btn = 2130968583;
        public static final int anim_view_image_share_btn_right = 2130968584;
        public static final int asd_select_indicator_change = 2130968585;
        public static final int asdguide_quit_indicator_change = 2130968586;
        public static final int cycle_7 = 2130968587;
        public static final int effect_cancel_zoomin = 2130968588;
        public static final int effect_cancel_zoomout = 2130968589;
        public static final int emoji_eye_anim = 2130968590;
        public static final int emoji_qiang_anim = 2130968591;
        public static final int fade_in = 2130968592;
        public static final int fade_out = 2130968593;
        public static final int gridview_selector = 2130968594;
        public static final int guide_anim_in = 2130968595;
        public static final int guide_anim_out = 2130968596;
        public static final int jump = 2130968597;
        public static final int magiclens_indicator_change = 2130968598;
        public static final int on_screen_hint_enter = 2130968599;
        public static final int on_screen_hint_exit = 2130968600;
        public static final int popwinhide = 2130968601;
        public static final int popwinshow = 2130968602;
        public static final int selfpmk_move_left = 2130968603;
        public static final int selfpmk_move_right = 2130968604;
        public static final int umeng_fb_slide_in_from_left = 2130968605;
        public static final int umeng_fb_slide_in_from_right = 2130968606;
        public static final int umeng_fb_slide_out_from_left = 2130968607;
        public static final int umeng_fb_slide_out_from_right = 2130968608;
        public static final int xarcseekbar_indicator_change = 2130968609;
        public static final int zoomin = 2130968610;
        public static final int zoomout = 2130968611;
    }

    public static final class array {
        public static final int pref_camera_picsize_entries = 2131165213;
        public static final int pref_camera_picsize_entryvalues = 2131165211;
		
        public static final int pref_camera_picturesize_entries = 2131165236;
        public static final int pref_camera_picturesize_entryvalues = 2131165235;
        public static final int video_flashmode_icons = 2131165242;

        public static final int camera_flashmode_icons = 2131165239;
        public static final int pref_camera_others_icons = 2131165252;
        public static final int pref_iso_default_values = 2131165257;
        
        public static final int pref_camera_iso_icons = 2131165244;
        public static final int pref_camera_iso_entries = 2131165245;

        public static final int pref_camera_jpegquality_entries = 2131165184;
        public static final int pref_camera_jpegquality_entryvalues = 2131165185;

        public static final int pref_camera_whitebalance_icons = 2131165249;
        public static final int pref_camera_whitebalance_entries = 2131165250;
        public static final int pref_camera_whitebalance_entryvalues = 2131165251;
        public static final int sf_pref_burst_framerate_entries = 2131165192;
        public static final int sf_pref_burst_framerate_entryvalues = 2131165193;
        public static final int edit_function_item_titles = 2131165259;
        public static final int pref_zoom_operation_type_entries = 2131165255;
        public static final int pref_zoom_operation_type_entryvalues = 2131165256;
        public static final int edit_makeup_item_icons = 2131165269;
        public static final int pref_camera_shuttersoundselect_entries = 2131165198;
        public static final int pref_camera_onoff_entries = 2131165203;
        public static final int pref_video_flashmode_entryvalues = 2131165240;
        public static final int pref_gif_mode_pic_number_entries = 2131165225;
        public static final int edit_effect_item_titles = 2131165261;
        public static final int edit_label_item_titles = 2131165265;
        public static final int pref_camera_reviewdisplay_time_entryvalues = 2131165195;
        public static final int pref_camera_timestamp_format_entries = 2131165188;
        public static final int pref_kddi_push_maker_onoff_entryvalues = 2131165202;
        public static final int pref_camera_recordlocation_entries = 2131165212;
        public static final int text_uphoto_picture_size_entries = 2131165266;
        public static final int pref_camera_splitline_entries = 2131165214;
        public static final int pref_camera_volumekey_custom_entries = 2131165196;
        public static final int edit_function_item_icons = 2131165258;
        public static final int pref_camera_flashmode_entries = 2131165238;
        public static final int idphoto_makeup_item_icons = 2131165271;
        public static final int pref_camera_antibanding_entryvalues = 2131165187;
        public static final int pref_gif_mode_pic_number_entryvalues = 2131165226;
        public static final int pref_camera_delaycapture_entryvalues = 2131165219;
        public static final int pref_camera_shuttersoundselect_entryvalues = 2131165199;
        public static final int pref_camera_touchafaec_entryvalues = 2131165222;
        public static final int pref_camera_coloreffect_entries = 2131165253;
        public static final int pref_camera_timestamp_format_entryvalues = 2131165189;
        public static final int edit_brush_item_titles = 2131165263;
        public static final int pref_camera_scenemode_entries = 2131165247;
        public static final int text_uphoto_picture_size_entryvalues = 2131165267;
        public static final int pref_camera_scenemode_entryvalues = 2131165248;
        public static final int edit_effect_item_icons = 2131165260;
        public static final int pref_camera_focusmode_entryvalues = 2131165217;
        public static final int pref_camera_coloreffect_entryvalues = 2131165254;
        public static final int pref_xiaomi_push_message_onoff_entries = 2131165206;
        public static final int sf_pref_burst_framecount_entries = 2131165190;
        public static final int pref_camera_recordlocation_entryvalues = 2131165210;
        public static final int pref_camera_reviewdisplay_time_entries = 2131165194;
        public static final int sf_pref_burst_framecount_entryvalues = 2131165191;
        public static final int pref_camera_antivibrate_entries = 2131165220;
        public static final int pref_gif_mode_pic_size_entryvalues = 2131165224;
        public static final int pref_camera_volumekey_custom_entryvalues = 2131165197;
        public static final int camera_id_entries = 2131165243;
        public static final int pref_camera_flashmode_entryvalues = 2131165237;
        public static final int pref_camera_focusmode_default_array = 2131165229;
        public static final int module_gallery_layout_params = 2131165234;
        public static final int edit_brush_item_icons = 2131165262;
        public static final int pref_camera_onoff_entryvalues = 2131165200;
        public static final int pref_camera_scenemode_icons = 2131165246;
        public static final int gallery_img_layout_params_kindle = 2131165232;
        public static final int pref_camera_focusmode_entries = 2131165216;
        public static final int pref_camera_remain_storage_entries = 2131165227;
        public static final int pref_camera_antibanding_entries = 2131165186;
        public static final int pref_kddi_shake_onoff_entryvalues = 2131165201;
        public static final int pref_gif_mode_pic_size_entries = 2131165223;
        public static final int edit_label_item_icons = 2131165264;
        public static final int pref_xiaomi_push_message_onoff_entryvalues = 2131165207;
        public static final int pref_camera_remain_storage_entryvalues = 2131165228;
        public static final int pref_camera_delaycapture_entries = 2131165218;
        public static final int gallery_img_layout_params = 2131165231;
        public static final int weather_humor_text_strarray = 2131165230;
        public static final int pref_camera_metering_entries = 2131165208;
        public static final int pref_camera_metering_entryvalues = 2131165209;
        public static final int edit_makeup_item_titles = 2131165268;
        public static final int pref_kddi_push_maker_onoff_entries = 2131165205;
        public static final int pref_kddi_shake_onoff_entries = 2131165204;
        public static final int idphoto_makeup_item_titles = 2131165270;
        public static final int gallery_img_layout_params_hosin = 2131165233;
        public static final int pref_video_flashmode_entries = 2131165241;
        public static final int pref_camera_antivibrate_entryvalues = 2131165221;
        public static final int pref_camera_splitline_entryvalues = 2131165215;
    }
}
