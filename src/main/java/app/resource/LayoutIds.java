/*
 * Holds layout resource IDs as public static ints grouped by prefix: activity, dialog, fragment,
 * item, view holder and widget. Fields are not final, so any code can reassign them at runtime and
 * none is a compile-time constant.
 */
package app.resource;

// Layout resource IDs.
public abstract class LayoutIds {
    /**
     * Phone and tablet screens get separate IDs here and in the fragment and item groups; nothing
     * in this class picks between them, so callers must choose the variant.
     */
    public static int activity_main = 2131558428;
    public static int activity_main_tablet = 2131558429;

    /**
     * Dialog layouts, one ID per field; because the ints are not constants they cannot serve as
     * case labels in a switch, so code branching on them must use if chains with ==.
     */
    public static int dialog_browse_item = 2131558448;
    public static int dialog_general_list = 2131558449;
    public static int dialog_general_loading = 2131558450;
    public static int dialog_hint = 2131558451;
    public static int dialog_item_browse_filter = 2131558452;
    public static int dialog_item_login = 2131558453;
    public static int dialog_item_open_spotify = 2131558454;
    public static int dialog_item_progress = 2131558455;
    public static int dialog_item_rename = 2131558456;
    public static int dialog_playlist_edit = 2131558457;
    public static int dialog_playlist_load_save = 2131558458;
    public static int dialog_playlist_rename_delete = 2131558459;
    public static int dialog_playlist_save = 2131558460;
    public static int dialog_time_control = 2131558461;
    public static int dialog_upgrade = 2131558462;
    public static int dialog_volume_control = 2131558463;
    public static int dialog_web_view = 2131558464;

    /**
     * Fragment layouts; the browse screen has plain, album, list, tablet and for_amazon forms,
     * each a distinct ID.
     */
    public static int fragment_browse = 2131558465;
    public static int fragment_browse_album = 2131558466;
    public static int fragment_browse_for_amazon = 2131558467;
    public static int fragment_browse_list = 2131558468;
    public static int fragment_browse_tablet = 2131558469;
    public static int fragment_db_loading = 2131558470;
    public static int fragment_dummy = 2131558471;
    public static int fragment_fake_page = 2131558472;
    public static int fragment_fullscreen_album = 2131558473;
    /**
     * Nine numbered hint fragments, fragment_hint1 to fragment_hint9; the numbers are only part of
     * the names, so stepping through them means listing each field.
     */
    public static int fragment_hint1 = 2131558474;
    public static int fragment_hint2 = 2131558475;
    public static int fragment_hint3 = 2131558476;
    public static int fragment_hint4 = 2131558477;
    public static int fragment_hint5 = 2131558478;
    public static int fragment_hint6 = 2131558479;
    public static int fragment_hint7 = 2131558480;
    public static int fragment_hint8 = 2131558481;
    public static int fragment_hint9 = 2131558482;
    /**
     * Now-playing layouts include two subpage IDs, fragment_now_playing_subpage and its _v2 form,
     * which are separate resources.
     */
    public static int fragment_now_playing = 2131558483;
    public static int fragment_now_playing_expand = 2131558484;
    public static int fragment_now_playing_subpage = 2131558485;
    public static int fragment_now_playing_subpage_v2 = 2131558486;
    public static int fragment_now_playing_tablet = 2131558487;
    public static int fragment_playlist = 2131558488;
    public static int fragment_playlist_tablet = 2131558489;
    public static int fragment_setting = 2131558490;
    public static int fragment_spotify = 2131558491;
    public static int fragment_spotify_inst = 2131558492;

    /**
     * Pieces of the browse screen; several come in plain and tablet forms, and the button panel
     * also in a for_amazon form, each with its own ID.
     */
    public static int item_browse_back_button = 2131558493;
    public static int item_browse_button_panel = 2131558494;
    public static int item_browse_button_panel_for_amazon = 2131558495;
    public static int item_browse_button_panel_tablet = 2131558496;
    public static int item_browse_filter = 2131558497;
    public static int item_browse_filter_tablet = 2131558498;
    public static int item_browse_multi_select = 2131558499;
    public static int item_browse_path_panel = 2131558500;
    public static int item_browse_path_panel_tablet = 2131558501;
    public static int item_extra_divider = 2131558502;

    /**
     * Row layouts for list view holders, covering browse, device, playlist and radio rows plus
     * generic rows such as switch, slider bar and text pair.
     */
    public static int view_holder_browse_album_item = 2131558575;
    public static int view_holder_browse_all_song_album_item = 2131558576;
    public static int view_holder_browse_all_song_item = 2131558577;
    public static int view_holder_browse_all_song_song_item = 2131558578;
    public static int view_holder_browse_header_item = 2131558579;
    public static int view_holder_browse_item_item = 2131558580;
    public static int view_holder_browse_sort_item = 2131558581;
    public static int view_holder_content = 2131558582;
    public static int view_holder_device_item = 2131558583;
    public static int view_holder_device_with_option = 2131558584;
    public static int view_holder_edit = 2131558585;
    public static int view_holder_general_list = 2131558587;
    public static int view_holder_header = 2131558588;
    public static int view_holder_padding = 2131558589;
    public static int view_holder_playlist_album = 2131558590;
    public static int view_holder_playlist_grouped_song = 2131558591;
    public static int view_holder_playlist_load_item = 2131558592;
    public static int view_holder_playlist_song = 2131558593;
    public static int view_holder_playlist_ungrouped_song = 2131558594;
    public static int view_holder_radio = 2131558595;
    public static int view_holder_radio_item = 2131558596;
    public static int view_holder_section = 2131558597;
    public static int view_holder_slider_bar = 2131558598;
    public static int view_holder_string = 2131558599;
    public static int view_holder_switch = 2131558600;
    public static int view_holder_text_icon = 2131558601;
    public static int view_holder_text_pair = 2131558602;
    public static int view_holder_two_side_slider_bar = 2131558603;

    /**
     * The two widget bars close the list; like every field here they hold only the int ID, not an
     * inflated view.
     */
    public static int widget_browse_sort_bar = 2131558604;
    public static int widget_browse_switch_bar = 2131558605;
}
