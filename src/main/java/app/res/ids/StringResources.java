/*
 * Holds string resource identifiers as static int fields of an abstract class, read directly by
 * name. The fields are not final, so each read takes the current value and none is a compile-time
 * constant usable as a switch label. Values increase with the names in text order but skip between
 * groups, for example after abc_toolbar_collapse_description.
 */
package app.res.ids;

public abstract class StringResources {
    static public int abc_action_bar_home_description = 2131886087;
    static public int abc_action_bar_up_description = 2131886088;
    static public int abc_action_menu_overflow_description = 2131886089;
    static public int abc_action_mode_done = 2131886090;
    static public int abc_activity_chooser_view_see_all = 2131886091;
    static public int abc_activitychooserview_choose_application = 2131886092;
    static public int abc_capital_off = 2131886093;
    static public int abc_capital_on = 2131886094;
    static public int abc_menu_alt_shortcut_label = 2131886095;
    static public int abc_menu_ctrl_shortcut_label = 2131886096;
    static public int abc_menu_delete_shortcut_label = 2131886097;
    static public int abc_menu_enter_shortcut_label = 2131886098;
    static public int abc_menu_function_shortcut_label = 2131886099;
    static public int abc_menu_meta_shortcut_label = 2131886100;
    static public int abc_menu_shift_shortcut_label = 2131886101;
    static public int abc_menu_space_shortcut_label = 2131886102;
    static public int abc_menu_sym_shortcut_label = 2131886103;
    static public int abc_prepend_shortcut_label = 2131886104;
    static public int abc_search_hint = 2131886105;
    static public int abc_searchview_description_clear = 2131886106;
    static public int abc_searchview_description_query = 2131886107;
    static public int abc_searchview_description_search = 2131886108;
    static public int abc_searchview_description_submit = 2131886109;
    static public int abc_searchview_description_voice = 2131886110;
    static public int abc_shareactionprovider_share_with = 2131886111;
    static public int abc_shareactionprovider_share_with_application = 2131886112;
    static public int abc_toolbar_collapse_description = 2131886113;
    static public int google_sign_in = 2131886342;
    static public int google_sign_up = 2131886343;
    static public int search_menu_title = 2131886712;
    static public int status_bar_notification_info_overflow = 2131886764;
}
