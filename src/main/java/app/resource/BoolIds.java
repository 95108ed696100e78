/*
 * Holds 27 named public static int fields and no methods; being abstract, the class cannot be
 * instantiated itself, so it is used only through these fields. None of them is final, so none is
 * a compile-time constant: readers get whatever value is current at run time, switch case labels
 * cannot use them, and an assignment anywhere is seen by every reader.
 */
package app.resource;

public abstract class BoolIds
{
    public static int isTablet = 2131034114;
    public static int is_night = 2131034115;
    /**
     * Values rise by one per field except here: 2131034116 is skipped, so the 27 fields span 28
     * numbers, 2131034114 to 2131034141.
     */
    public static int now_play_support_expend = 2131034117;
    public static int oauth_use_internal_browse = 2131034118;
    public static int set_text_bold_by_font = 2131034119;
    public static int setting_support_adv_func = 2131034120;
    public static int setting_support_back_button_layout = 2131034121;
    public static int setting_support_factory_reset = 2131034122;
    public static int setting_support_full_screen_now_playing = 2131034123;
    public static int setting_support_hide_navigation = 2131034124;
    public static int setting_support_network_led = 2131034125;
    public static int setting_support_panel = 2131034126;
    public static int setting_support_playlist_auto_free_space_default = 2131034127;
    public static int setting_support_playlist_auto_free_space_setting = 2131034128;
    public static int setting_support_playlist_remove_duplicate_default = 2131034129;
    public static int setting_support_playlist_remove_duplicate_setting = 2131034130;
    public static int setting_support_power = 2131034131;
    public static int setting_support_sampling = 2131034132;
    public static int setting_support_select_theme = 2131034133;
    public static int setting_support_set_output = 2131034134;
    public static int setting_support_set_volume = 2131034135;
    public static int setting_support_show_release_note = 2131034136;
    public static int setting_support_show_update_info_btn = 2131034137;
    public static int setting_support_show_volume_control = 2131034138;
    public static int setting_support_sleep = 2131034139;
    public static int support_start_up_hint = 2131034140;
    public static int tablet_show_extra_divider = 2131034141;
}
