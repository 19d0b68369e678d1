/*
 * Holds integer ids for drawable resources as constants grouped by name prefix; nothing here reads
 * them, so their values matter only to code that looks drawables up by id.
 */
package unnamed;

/**
 * Every field is static final with a constant initializer, so the compiler copies each value into
 * the classes that use it, and a changed number reaches them only after they are recompiled.
 */
public final class DrawableIds {
    /**
     * These two abc_ratingbar ids sit apart from the main abc_ block yet fill its gap there: the
     * indicator id below is 0x7f08003c and the scrubber id after it is 0x7f08003f.
     */
    public static final int abc_ratingbar_material = 0x7f08003d, abc_ratingbar_small_material = 0x7f08003e;

    /**
     * In declaration order the values rise by one from 0x7f080006 to 0x7f080059, except that
     * 0x7f08002e is skipped between abc_item_background_holo_light and abc_list_divider_mtrl_alpha
     * and the two ratingbar ids are on the line above; no two names in the class share a value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006,
            abc_action_bar_item_background_material = 0x7f080007, abc_btn_borderless_material = 0x7f080008,
            abc_btn_check_material = 0x7f080009, abc_btn_check_to_on_mtrl_000 = 0x7f08000a,
            abc_btn_check_to_on_mtrl_015 = 0x7f08000b, abc_btn_colored_material = 0x7f08000c,
            abc_btn_default_mtrl_shape = 0x7f08000d, abc_btn_radio_material = 0x7f08000e,
            abc_btn_radio_to_on_mtrl_000 = 0x7f08000f, abc_btn_radio_to_on_mtrl_015 = 0x7f080010,
            abc_btn_switch_to_on_mtrl_00001 = 0x7f080011, abc_btn_switch_to_on_mtrl_00012 = 0x7f080012,
            abc_cab_background_internal_bg = 0x7f080013, abc_cab_background_top_material = 0x7f080014,
            abc_cab_background_top_mtrl_alpha = 0x7f080015, abc_control_background_material = 0x7f080016,
            abc_dialog_material_background = 0x7f080017, abc_edit_text_material = 0x7f080018,
            abc_ic_ab_back_material = 0x7f080019, abc_ic_arrow_drop_right_black_24dp = 0x7f08001a,
            abc_ic_clear_material = 0x7f08001b, abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c,
            abc_ic_go_search_api_material = 0x7f08001d, abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e,
            abc_ic_menu_cut_mtrl_alpha = 0x7f08001f, abc_ic_menu_overflow_material = 0x7f080020,
            abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021, abc_ic_menu_selectall_mtrl_alpha = 0x7f080022,
            abc_ic_menu_share_mtrl_alpha = 0x7f080023, abc_ic_search_api_material = 0x7f080024,
            abc_ic_star_black_16dp = 0x7f080025, abc_ic_star_black_36dp = 0x7f080026,
            abc_ic_star_black_48dp = 0x7f080027, abc_ic_star_half_black_16dp = 0x7f080028,
            abc_ic_star_half_black_36dp = 0x7f080029, abc_ic_star_half_black_48dp = 0x7f08002a,
            abc_ic_voice_search_api_material = 0x7f08002b, abc_item_background_holo_dark = 0x7f08002c,
            abc_item_background_holo_light = 0x7f08002d, abc_list_divider_mtrl_alpha = 0x7f08002f,
            abc_list_focused_holo = 0x7f080030, abc_list_longpressed_holo = 0x7f080031,
            abc_list_pressed_holo_dark = 0x7f080032, abc_list_pressed_holo_light = 0x7f080033,
            abc_list_selector_background_transition_holo_dark = 0x7f080034,
            abc_list_selector_background_transition_holo_light = 0x7f080035,
            abc_list_selector_disabled_holo_dark = 0x7f080036, abc_list_selector_disabled_holo_light = 0x7f080037,
            abc_list_selector_holo_dark = 0x7f080038, abc_list_selector_holo_light = 0x7f080039,
            abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a, abc_popup_background_mtrl_mult = 0x7f08003b,
            abc_ratingbar_indicator_material = 0x7f08003c, abc_scrubber_control_off_mtrl_alpha = 0x7f08003f,
            abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040,
            abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041, abc_scrubber_primary_mtrl_alpha = 0x7f080042,
            abc_scrubber_track_mtrl_alpha = 0x7f080043, abc_seekbar_thumb_material = 0x7f080044,
            abc_seekbar_tick_mark_material = 0x7f080045, abc_seekbar_track_material = 0x7f080046,
            abc_spinner_mtrl_am_alpha = 0x7f080047, abc_spinner_textfield_background_material = 0x7f080048,
            abc_switch_thumb_material = 0x7f080049, abc_switch_track_mtrl_alpha = 0x7f08004a,
            abc_tab_indicator_material = 0x7f08004b, abc_tab_indicator_mtrl_alpha = 0x7f08004c,
            abc_text_cursor_material = 0x7f08004d, abc_text_select_handle_left_mtrl_dark = 0x7f08004e,
            abc_text_select_handle_left_mtrl_light = 0x7f08004f,
            abc_text_select_handle_middle_mtrl_dark = 0x7f080050,
            abc_text_select_handle_middle_mtrl_light = 0x7f080051,
            abc_text_select_handle_right_mtrl_dark = 0x7f080052,
            abc_text_select_handle_right_mtrl_light = 0x7f080053, abc_textfield_activated_mtrl_alpha = 0x7f080054,
            abc_textfield_default_mtrl_alpha = 0x7f080055, abc_textfield_search_activated_mtrl_alpha = 0x7f080056,
            abc_textfield_search_default_mtrl_alpha = 0x7f080057,
            abc_textfield_search_material = 0x7f080058, abc_vector_test = 0x7f080059;

    /**
     * These twelve ids run without gaps from 0x7f0800c5 to 0x7f0800d0, well after the abc_ block
     * ends at 0x7f080059.
     */
    public static final int notification_action_background = 0x7f0800c5, notification_bg = 0x7f0800c6,
            notification_bg_low = 0x7f0800c7, notification_bg_low_normal = 0x7f0800c8,
            notification_bg_low_pressed = 0x7f0800c9, notification_bg_normal = 0x7f0800ca,
            notification_bg_normal_pressed = 0x7f0800cb, notification_icon_background = 0x7f0800cc,
            notification_template_icon_bg = 0x7f0800cd, notification_template_icon_low_bg = 0x7f0800ce,
            notification_tile_bg = 0x7f0800cf, notify_panel_notification_icon_bg = 0x7f0800d0;

    /**
     * These six ids run consecutively from 0x7f0800d4 to 0x7f0800d9, so 0x7f0800d1 through
     * 0x7f0800d3 are not assigned anywhere in this class.
     */
    public static final int skin_btn_check = 0x7f0800d4, skin_btn_check_box = 0x7f0800d5,
            skin_btn_check_box_outline_blank = 0x7f0800d6, skin_btn_radio = 0x7f0800d7,
            skin_btn_radio_checked = 0x7f0800d8, skin_btn_radio_unchecked = 0x7f0800d9;
}
