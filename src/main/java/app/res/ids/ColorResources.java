/*
 * Maps color resource names to int identifiers through static fields of an abstract class, which
 * callers read directly and never instantiate here. The fields are not final, so they are not
 * constant expressions: the compiler does not inline them, they cannot serve as switch case
 * labels, and an assignment anywhere changes the value every reader sees. Values rise in the same
 * order as the names, though not contiguously, so each name has its own value.
 */
package app.res.ids;

public abstract class ColorResources {
    /**
     * In each _dark and _light pair here, the dark entry holds the lower value, exactly one below
     * its partner, because the names sort that way.
     */
    static public int abc_background_cache_hint_selector_material_dark = 2131099648;
    static public int abc_background_cache_hint_selector_material_light = 2131099649;
    static public int abc_btn_colored_borderless_text_material = 2131099650;
    static public int abc_btn_colored_text_material = 2131099651;
    static public int abc_color_highlight_material = 2131099652;
    static public int abc_decor_view_status_guard = 2131099653;
    static public int abc_decor_view_status_guard_light = 2131099654;
    static public int abc_hint_foreground_material_dark = 2131099655;
    static public int abc_hint_foreground_material_light = 2131099656;
    static public int abc_primary_text_disable_only_material_dark = 2131099657;
    static public int abc_primary_text_disable_only_material_light = 2131099658;
    static public int abc_primary_text_material_dark = 2131099659;
    static public int abc_primary_text_material_light = 2131099660;
    static public int abc_search_url_text = 2131099661;
    static public int abc_search_url_text_normal = 2131099662;
    static public int abc_search_url_text_pressed = 2131099663;
    static public int abc_search_url_text_selected = 2131099664;
    static public int abc_secondary_text_material_dark = 2131099665;
    static public int abc_secondary_text_material_light = 2131099666;
    static public int abc_tint_btn_checkable = 2131099667;
    static public int abc_tint_default = 2131099668;
    static public int abc_tint_edittext = 2131099669;
    static public int abc_tint_seek_thumb = 2131099670;
    static public int abc_tint_spinner = 2131099671;
    static public int abc_tint_switch_track = 2131099672;
    static public int accent_material_dark = 2131099673;
    static public int accent_material_light = 2131099674;
    /**
     * The value jumps here after the abc_ and accent_ entries, so no identifier can be derived
     * from another by adding an offset.
     */
    static public int androidx_core_ripple_material_light = 2131099780;
    static public int androidx_core_secondary_text_default_material_light = 2131099781;
    static public int background_floating_material_dark = 2131099782;
    static public int background_floating_material_light = 2131099783;
    static public int background_material_dark = 2131099784;
    static public int background_material_light = 2131099785;
    static public int bright_foreground_disabled_material_dark = 2131099875;
    static public int bright_foreground_disabled_material_light = 2131099876;
    static public int bright_foreground_inverse_material_dark = 2131099877;
    static public int bright_foreground_inverse_material_light = 2131099878;
    static public int bright_foreground_material_dark = 2131099879;
    static public int bright_foreground_material_light = 2131099880;
    static public int button_material_dark = 2131099886;
    static public int button_material_light = 2131099887;
    static public int dark_blue = 2131099990;
    static public int dim_foreground_disabled_material_dark = 2131100034;
    static public int dim_foreground_disabled_material_light = 2131100035;
    static public int dim_foreground_material_dark = 2131100036;
    static public int dim_foreground_material_light = 2131100037;
    static public int error_color_material_dark = 2131100039;
    static public int error_color_material_light = 2131100040;
    static public int foreground_material_dark = 2131100042;
    static public int foreground_material_light = 2131100043;
    static public int highlighted_text_material_dark = 2131100044;
    static public int highlighted_text_material_light = 2131100045;
    static public int material_blue_grey_800 = 2131100464;
    static public int material_blue_grey_900 = 2131100465;
    static public int material_blue_grey_950 = 2131100466;
    static public int material_deep_teal_200 = 2131100468;
    static public int material_deep_teal_500 = 2131100469;
    static public int material_grey_100 = 2131100536;
    static public int material_grey_300 = 2131100537;
    /**
     * Names sort as text, so grey_50 falls between grey_300 and grey_600, and its value follows
     * that order, not the numeric shade.
     */
    static public int material_grey_50 = 2131100538;
    static public int material_grey_600 = 2131100539;
    static public int material_grey_800 = 2131100540;
    static public int material_grey_850 = 2131100541;
    static public int material_grey_900 = 2131100542;
    /**
     * Another jump separates the material_ group from the notification and primary entries that
     * follow.
     */
    static public int notification_action_color_filter = 2131100651;
    static public int notification_icon_bg_color = 2131100652;
    static public int primary_dark_material_dark = 2131100654;
    static public int primary_dark_material_light = 2131100655;
    static public int primary_material_dark = 2131100656;
    static public int primary_material_light = 2131100657;
    static public int primary_text_default_material_dark = 2131100658;
    static public int primary_text_default_material_light = 2131100659;
    static public int primary_text_disabled_material_dark = 2131100660;
    static public int primary_text_disabled_material_light = 2131100661;
    static public int ripple_material_dark = 2131100662;
    static public int ripple_material_light = 2131100663;
    static public int secondary_text_default_material_dark = 2131100664;
    static public int secondary_text_default_material_light = 2131100665;
    static public int secondary_text_disabled_material_dark = 2131100666;
    static public int secondary_text_disabled_material_light = 2131100667;
    static public int switch_thumb_disabled_material_dark = 2131100668;
    static public int switch_thumb_disabled_material_light = 2131100669;
    static public int switch_thumb_material_dark = 2131100670;
    static public int switch_thumb_material_light = 2131100671;
    static public int switch_thumb_normal_material_dark = 2131100672;
    static public int switch_thumb_normal_material_light = 2131100673;
    static public int text_color_dark = 2131100675;
    static public int tooltip_background_dark = 2131100678;
    static public int tooltip_background_light = 2131100679;
}
