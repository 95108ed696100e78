/*
 * Holds the drawable resource ids as public static int fields, one per drawable name. Most names
 * carry a theme prefix (black, dark, light, white, mono), and the rest have none and are shared.
 * The class is abstract and has no methods, so callers only read its static fields. The fields are
 * not final, so none is a compile-time constant: none can serve as a switch case label, and any
 * code can reassign one. Themes repeat many suffixes but with different members, so mapping a name
 * from one theme to another must handle a missing entry.
 */
package app.resource;

// Drawable resource ids.
public abstract class DrawableIds {
	/**
	 * One of the few ids outside any theme. No field here holds the 101 values 2131230840 through
	 * 2131230940, so the next field, baseline_arrow_left_black_18, is 102 higher rather than one.
	 * A caller cannot step from one id to the next by adding one.
	 */
	public static int amazon100 = 2131230839;
	/**
	 * The colour and size are part of the name rather than a prefix, so a theme switch cannot
	 * reach these two arrows by swapping a prefix. No field holds 2131230943, the value between
	 * the right arrow and black_bg_3d_playlist_nav.
	 */
	public static int baseline_arrow_left_black_18 = 2131230941;
	public static int baseline_arrow_right_black_18 = 2131230942;
	/**
	 * The black set starts here at 2131230944, and its values climb one by one down to
	 * black_vol_progress_bar at 2131231128. Black has only this one bg_3d entry. Dark and light
	 * each have seven, from bg_3d_browse_shadow to bg_3d_playlist_shadow, so a bg_3d suffix other
	 * than playlist_nav has no black id.
	 */
	public static int black_bg_3d_playlist_nav = 2131230944;
	/**
	 * Black and white share this five-entry button background set, which ends in
	 * button_bg_tab_inactive. Dark and light have no tab_inactive entry. Instead they add
	 * button_bg_dropdown and six tab entries, split into active and plain forms for left, center
	 * and right.
	 */
	public static int black_button_bg = 2131230945;
	public static int black_button_bg_100 = 2131230946;
	public static int black_button_bg_77 = 2131230947;
	public static int black_button_bg_selector_77 = 2131230948;
	public static int black_button_bg_tab_inactive = 2131230949;
	public static int black_button_circle = 2131230950;
	/**
	 * The black button icon run covers 36 ids, 2131230951 to 2131230986. It lacks
	 * button_icon_exit, which dark and light have, and button_icon_spotify, which light and white
	 * have. A lookup that builds black_button_icon_ plus a suffix taken from another theme can
	 * find no field.
	 */
	public static int black_button_icon_browser = 2131230951;
	public static int black_button_icon_clear = 2131230952;
	public static int black_button_icon_contract = 2131230953;
	public static int black_button_icon_currently_playing = 2131230954;
	public static int black_button_icon_delete = 2131230955;
	public static int black_button_icon_edit = 2131230956;
	public static int black_button_icon_expand = 2131230957;
	public static int black_button_icon_fast_forward = 2131230958;
	/**
	 * Names in this run are not kept in alphabetical order: brivalor sits between fast_forward and
	 * load, and veltabex between play_replace and replay. A search that assumes the fields are
	 * sorted by name will miss entries. The numbers still rise down the list.
	 */
	public static int black_button_icon_brivalor = 2131230959;
	public static int black_button_icon_load = 2131230960;
	public static int black_button_icon_load_save = 2131230961;
	public static int black_button_icon_move = 2131230962;
	public static int black_button_icon_mute = 2131230963;
	public static int black_button_icon_mute_cancel = 2131230964;
	public static int black_button_icon_pause = 2131230965;
	public static int black_button_icon_play = 2131230966;
	public static int black_button_icon_play_later = 2131230967;
	public static int black_button_icon_play_next = 2131230968;
	public static int black_button_icon_play_now = 2131230969;
	public static int black_button_icon_play_replace = 2131230970;
	/**
	 * Black has this button icon but no spotify counterpart. The same pair decides the offsets
	 * between themes: white has both, so the gap between a black id and its white twin moves by
	 * one around here.
	 */
	public static int black_button_icon_veltabex = 2131230971;
	public static int black_button_icon_replay = 2131230972;
	public static int black_button_icon_rewind = 2131230973;
	public static int black_button_icon_save = 2131230974;
	public static int black_button_icon_search = 2131230975;
	/**
	 * Black, dark and light have button_icon_search_rev, but white has only button_icon_search. As
	 * a result black_button_icon_search (2131230975) is 810 below white_button_icon_search
	 * (2131231785), yet black_button_icon_select_all (2131230977) is only 809 below
	 * white_button_icon_select_all (2131231786).
	 */
	public static int black_button_icon_search_rev = 2131230976;
	public static int black_button_icon_select_all = 2131230977;
	public static int black_button_icon_select_none = 2131230978;
	public static int black_button_icon_settings = 2131230979;
	public static int black_button_icon_tidal = 2131230980;
	public static int black_button_icon_view = 2131230981;
	public static int black_button_icon_view_album = 2131230982;
	public static int black_button_icon_view_header = 2131230983;
	public static int black_button_icon_view_song = 2131230984;
	public static int black_button_icon_vol_down = 2131230985;
	public static int black_button_icon_vol_up = 2131230986;
	/**
	 * circle_progress_background exists for black, white and mono but not for dark or light. The
	 * four themed sets each still have the three circular_progress_bar ids for loading, time and
	 * vol.
	 */
	public static int black_circle_progress_background = 2131230987;
	public static int black_circular_progress_bar_loading = 2131230988;
	public static int black_circular_progress_bar_time = 2131230989;
	public static int black_circular_progress_bar_vol = 2131230990;
	/**
	 * The controls icon run has the same 15 suffixes in all four themes: pause, play, repeat_off,
	 * repeat_on, repeat_one, shuffle_off, shuffle_on, skip_next, skip_prev, volume, volume_muted,
	 * and a _disabled form for pause, play, skip_next and skip_prev only. Black runs 2131230991 to
	 * 2131231005.
	 */
	public static int black_controls_icon_pause = 2131230991;
	public static int black_controls_icon_pause_disabled = 2131230992;
	public static int black_controls_icon_play = 2131230993;
	public static int black_controls_icon_play_disabled = 2131230994;
	/**
	 * Repeat has three separate ids (off, on, one) where shuffle has two. So a repeat state with
	 * three values maps to three names, and one with two values would never reach repeat_one.
	 */
	public static int black_controls_icon_repeat_off = 2131230995;
	public static int black_controls_icon_repeat_on = 2131230996;
	public static int black_controls_icon_repeat_one = 2131230997;
	public static int black_controls_icon_shuffle_off = 2131230998;
	public static int black_controls_icon_shuffle_on = 2131230999;
	public static int black_controls_icon_skip_next = 2131231000;
	public static int black_controls_icon_skip_next_disabled = 2131231001;
	public static int black_controls_icon_skip_prev = 2131231002;
	public static int black_controls_icon_skip_prev_disabled = 2131231003;
	public static int black_controls_icon_volume = 2131231004;
	public static int black_controls_icon_volume_muted = 2131231005;
	/**
	 * Each theme's cover art block holds 26 ids over five kinds: blank and radio with six sizes,
	 * folder and netaux with five, and now_playing with four. For black the block runs from
	 * 2131231006 to 2131231031. A size picked for one kind is not promised to exist for another.
	 */
	public static int black_cover_art_blank_150_with_shadow = 2131231006;
	public static int black_cover_art_blank_150x150 = 2131231007;
	public static int black_cover_art_blank_40x40 = 2131231008;
	public static int black_cover_art_blank_500x500 = 2131231009;
	public static int black_cover_art_blank_50x50 = 2131231010;
	public static int black_cover_art_blank_with_shadow = 2131231011;
	/**
	 * Folder has the 150_with_shadow form but no plain _with_shadow entry, unlike blank and radio.
	 * A name such as black_cover_art_folder_with_shadow is not a field.
	 */
	public static int black_cover_art_folder_150_with_shadow = 2131231012;
	public static int black_cover_art_folder_150x150 = 2131231013;
	public static int black_cover_art_folder_40x40 = 2131231014;
	public static int black_cover_art_folder_500x500 = 2131231015;
	public static int black_cover_art_folder_50x50 = 2131231016;
	/**
	 * Netaux has no 40x40 size in any theme, though blank, folder and radio do. So
	 * black_cover_art_netaux_150x150 (2131231018) is directly followed by the 500x500 id
	 * (2131231019).
	 */
	public static int black_cover_art_netaux_150_with_shadow = 2131231017;
	public static int black_cover_art_netaux_150x150 = 2131231018;
	public static int black_cover_art_netaux_500x500 = 2131231019;
	public static int black_cover_art_netaux_50x50 = 2131231020;
	public static int black_cover_art_netaux_with_shadow = 2131231021;
	/**
	 * now_playing has only four forms: 150_with_shadow, blank, blank_50x50 and with_shadow. It has
	 * no 150x150, 40x40 or 500x500 entries, and its only sized blank is 50x50.
	 */
	public static int black_cover_art_now_playing_150_with_shadow = 2131231022;
	public static int black_cover_art_now_playing_blank = 2131231023;
	public static int black_cover_art_now_playing_blank_50x50 = 2131231024;
	public static int black_cover_art_now_playing_with_shadow = 2131231025;
	public static int black_cover_art_radio_150_with_shadow = 2131231026;
	public static int black_cover_art_radio_150x150 = 2131231027;
	public static int black_cover_art_radio_40x40 = 2131231028;
	public static int black_cover_art_radio_500x500 = 2131231029;
	public static int black_cover_art_radio_50x50 = 2131231030;
	public static int black_cover_art_radio_with_shadow = 2131231031;
	public static int black_db_loading_bg = 2131231032;
	public static int black_disable_progress_bar = 2131231033;
	/**
	 * The dot trio (default, selected, selector) appears with the same three suffixes in black,
	 * dark, light and white.
	 */
	public static int black_dot_default = 2131231034;
	public static int black_dot_selected = 2131231035;
	public static int black_dot_selector = 2131231036;
	public static int black_info_button = 2131231037;
	/**
	 * All four themes list the same 14 input suffixes: analog_balanced, analog_rca,
	 * analog_rca_disabled, digital_aes, digital_bnc, digital_hdmi, digital_hdmi1 to digital_hdmi4,
	 * digital_optical, digital_rca, digital_usb and hdmi_arc. Only analog_rca has a _disabled
	 * form, so a disabled state for any other input has no id of its own.
	 */
	public static int black_input_analog_balanced = 2131231038;
	public static int black_input_analog_rca = 2131231039;
	public static int black_input_analog_rca_disabled = 2131231040;
	public static int black_input_digital_aes = 2131231041;
	public static int black_input_digital_bnc = 2131231042;
	/**
	 * Plain digital_hdmi is listed apart from the numbered 1 to 4, and hdmi_arc drops the digital_
	 * part. For a port number n from 1 to 4 the name is digital_hdmi plus n; any other number has
	 * no numbered id.
	 */
	public static int black_input_digital_hdmi = 2131231043;
	public static int black_input_digital_hdmi1 = 2131231044;
	public static int black_input_digital_hdmi2 = 2131231045;
	public static int black_input_digital_hdmi3 = 2131231046;
	public static int black_input_digital_hdmi4 = 2131231047;
	public static int black_input_digital_optical = 2131231048;
	public static int black_input_digital_rca = 2131231049;
	public static int black_input_digital_usb = 2131231050;
	public static int black_input_hdmi_arc = 2131231051;
	/**
	 * Black and white have only launch_logo_background and launch_logo_circle. Dark and light add
	 * launch_logo_all and one more launch_logo entry, so those two suffixes fail under black or
	 * white.
	 */
	public static int black_launch_logo_background = 2131231052;
	public static int black_launch_logo_circle = 2131231053;
	public static int black_mqa_logo = 2131231054;
	/**
	 * The six nav icons (back, down, home, left, right, up) exist in all four themes. Only dark
	 * and light add nav_icon_right_new, and no theme has a matching left_new.
	 */
	public static int black_nav_icon_back = 2131231055;
	public static int black_nav_icon_down = 2131231056;
	public static int black_nav_icon_home = 2131231057;
	public static int black_nav_icon_left = 2131231058;
	public static int black_nav_icon_right = 2131231059;
	public static int black_nav_icon_up = 2131231060;
	public static int black_normal_progress_bar = 2131231061;
	/**
	 * os_nav_back exists only in black: no dark, light or white field carries this suffix. Because
	 * white lacks it, the black-to-white offset drops from 810 to 809 after this entry.
	 */
	public static int black_os_nav_back = 2131231062;
	public static int black_playlist_edittext_background = 2131231063;
	public static int black_playlist_icon_currently_playing = 2131231064;
	/**
	 * Black and white name this drawable popup_slider_tap, while dark and light use slider_tap.
	 * The suffix therefore changes along with the prefix when moving between these pairs of
	 * themes.
	 */
	public static int black_popup_slider_tap = 2131231065;
	public static int black_progress_bar_loading = 2131231066;
	public static int black_queue_background_color = 2131231067;
	public static int black_queue_group_color = 2131231068;
	/**
	 * tab_bg_active_song_view exists for black, dark and light but not white. White's tab
	 * backgrounds are only tab_bg_active and tab_bg_up, which takes the black-to-white offset from
	 * 809 to 808 from here on.
	 */
	public static int black_tab_bg_active = 2131231069;
	public static int black_tab_bg_active_song_view = 2131231070;
	public static int black_tab_bg_up = 2131231071;
	/**
	 * Each black tab icon lies between 2131231072 and 2131231091, 20 ids in all. Amazon, brivalor,
	 * veltabex and tidal have _cover forms; spotify has none. Dark and light add _rev forms for
	 * brivalor, veltabex and tidal only.
	 */
	public static int black_tab_icon_album = 2131231072;
	public static int black_tab_icon_amazon = 2131231073;
	public static int black_tab_icon_amazon_cover = 2131231074;
	public static int black_tab_icon_artist = 2131231075;
	public static int black_tab_icon_composer = 2131231076;
	public static int black_tab_icon_folder = 2131231077;
	public static int black_tab_icon_genre = 2131231078;
	public static int black_tab_icon_input = 2131231079;
	public static int black_tab_icon_brivalor = 2131231080;
	public static int black_tab_icon_brivalor_cover = 2131231081;
	/**
	 * The tab icon is called latest_added, while the matching view selector tab is
	 * view_selector_tab_lastadd. A caller cannot reuse one suffix for both drawables.
	 */
	public static int black_tab_icon_latest_added = 2131231082;
	public static int black_tab_icon_veltabex = 2131231083;
	public static int black_tab_icon_veltabex_cover = 2131231084;
	public static int black_tab_icon_radio = 2131231085;
	public static int black_tab_icon_search = 2131231086;
	public static int black_tab_icon_song = 2131231087;
	public static int black_tab_icon_spotify = 2131231088;
	public static int black_tab_icon_tidal = 2131231089;
	public static int black_tab_icon_tidal_cover = 2131231090;
	public static int black_tab_icon_year = 2131231091;
	public static int black_theme_item_cell_background = 2131231092;
	public static int black_theme_item_cell_cover = 2131231093;
	public static int black_theme_radio_cell_background = 2131231094;
	public static int black_thumbs_down_off = 2131231095;
	public static int black_thumbs_down_on = 2131231096;
	public static int black_thumbs_up_off = 2131231097;
	public static int black_thumbs_up_on = 2131231098;
	/**
	 * The five tidal_sort_icon ids (album, artist, date, release_date, song) exist only for black
	 * and white; dark and light have no field with this suffix.
	 */
	public static int black_tidal_sort_icon_album = 2131231099;
	public static int black_tidal_sort_icon_artist = 2131231100;
	public static int black_tidal_sort_icon_date = 2131231101;
	public static int black_tidal_sort_icon_release_date = 2131231102;
	public static int black_tidal_sort_icon_song = 2131231103;
	public static int black_time_progress_bar = 2131231104;
	public static int black_triangle = 2131231105;
	public static int black_two_side_progress_bar = 2131231106;
	/**
	 * Every themed view selector group starts with four backgrounds (center, inactive, left,
	 * right) and then 17 view_selector_tab entries. For black these are 2131231107 to 2131231127,
	 * 21 ids one apart.
	 */
	public static int black_view_selector_center_background = 2131231107;
	public static int black_view_selector_inactive_background = 2131231108;
	public static int black_view_selector_left_background = 2131231109;
	public static int black_view_selector_right_background = 2131231110;
	public static int black_view_selector_tab_album = 2131231111;
	public static int black_view_selector_tab_amazon = 2131231112;
	public static int black_view_selector_tab_artist = 2131231113;
	/**
	 * view_selector_tab_background and view_selector_tab_song_background sit inside the tab run,
	 * in name order with the tab icons. A loop over the run picks these two up too unless it skips
	 * them by name.
	 */
	public static int black_view_selector_tab_background = 2131231114;
	public static int black_view_selector_tab_composer = 2131231115;
	public static int black_view_selector_tab_folder = 2131231116;
	public static int black_view_selector_tab_genre = 2131231117;
	public static int black_view_selector_tab_input = 2131231118;
	public static int black_view_selector_tab_brivalor = 2131231119;
	public static int black_view_selector_tab_lastadd = 2131231120;
	public static int black_view_selector_tab_veltabex = 2131231121;
	public static int black_view_selector_tab_radio = 2131231122;
	public static int black_view_selector_tab_song = 2131231123;
	public static int black_view_selector_tab_song_background = 2131231124;
	public static int black_view_selector_tab_spotify = 2131231125;
	public static int black_view_selector_tab_tidal = 2131231126;
	public static int black_view_selector_tab_year = 2131231127;
	/**
	 * Last black entry at 2131231128. No field holds 2131231129 to 2131231144, so the next id,
	 * button_icon_amazon_music, is 17 higher.
	 */
	public static int black_vol_progress_bar = 2131231128;
	/**
	 * These three button icons and circle have no theme prefix and sit between the black and dark
	 * blocks at 2131231145 to 2131231148. A lookup that adds a theme prefix to
	 * button_icon_amazon_music finds no field.
	 */
	public static int button_icon_amazon_music = 2131231145;
	public static int button_icon_delete = 2131231146;
	public static int button_icon_tidal_max = 2131231147;
	/**
	 * After circle, no field holds 2131231149 through 2131231167; the dark block starts at
	 * 2131231168.
	 */
	public static int circle = 2131231148;
	/**
	 * Dark and light have seven bg_3d entries each: browse_shadow, nav_bar, now_playing, playlist,
	 * playlist_album_group, playlist_nav and playlist_shadow. Black and white have only
	 * bg_3d_playlist_nav.
	 */
	public static int dark_bg_3d_browse_shadow = 2131231168;
	public static int dark_bg_3d_nav_bar = 2131231169;
	public static int dark_bg_3d_now_playing = 2131231170;
	public static int dark_bg_3d_playlist = 2131231171;
	public static int dark_bg_3d_playlist_album_group = 2131231172;
	public static int dark_bg_3d_playlist_nav = 2131231173;
	public static int dark_bg_3d_playlist_shadow = 2131231174;
	/**
	 * Dark's button backgrounds add dropdown and six tab pieces: active and plain forms of left,
	 * center and right. Both dark and light lack the black and white button_bg_tab_inactive.
	 */
	public static int dark_button_bg = 2131231175;
	public static int dark_button_bg_100 = 2131231176;
	public static int dark_button_bg_77 = 2131231177;
	/**
	 * Only dark and light have button_bg_dropdown, so a dropdown background has no black or white
	 * id.
	 */
	public static int dark_button_bg_dropdown = 2131231178;
	public static int dark_button_bg_selector_77 = 2131231179;
	public static int dark_button_bg_tab_active_center = 2131231180;
	public static int dark_button_bg_tab_active_left = 2131231181;
	public static int dark_button_bg_tab_active_right = 2131231182;
	public static int dark_button_bg_tab_center = 2131231183;
	public static int dark_button_bg_tab_left = 2131231184;
	public static int dark_button_bg_tab_right = 2131231185;
	public static int dark_button_circle = 2131231186;
	/**
	 * The dark button icon run has 36 ids, 2131231187 to 2131231222, the same count as black. Dark
	 * adds button_icon_exit and drops button_icon_veltabex, so black_button_icon_browser
	 * (2131230951) and dark_button_icon_browser (2131231187) are 236 apart.
	 */
	public static int dark_button_icon_browser = 2131231187;
	public static int dark_button_icon_clear = 2131231188;
	public static int dark_button_icon_contract = 2131231189;
	public static int dark_button_icon_currently_playing = 2131231190;
	public static int dark_button_icon_delete = 2131231191;
	public static int dark_button_icon_edit = 2131231192;
	/**
	 * button_icon_exit appears only in dark and light. dark_icon_exit, further down, is a separate
	 * id, 2131231285.
	 */
	public static int dark_button_icon_exit = 2131231193;
	public static int dark_button_icon_expand = 2131231194;
	public static int dark_button_icon_fast_forward = 2131231195;
	public static int dark_button_icon_brivalor = 2131231196;
	public static int dark_button_icon_load = 2131231197;
	public static int dark_button_icon_load_save = 2131231198;
	public static int dark_button_icon_move = 2131231199;
	public static int dark_button_icon_mute = 2131231200;
	public static int dark_button_icon_mute_cancel = 2131231201;
	public static int dark_button_icon_pause = 2131231202;
	public static int dark_button_icon_play = 2131231203;
	public static int dark_button_icon_play_later = 2131231204;
	public static int dark_button_icon_play_next = 2131231205;
	public static int dark_button_icon_play_now = 2131231206;
	public static int dark_button_icon_play_replace = 2131231207;
	/**
	 * The dark set has no button_icon_veltabex and no button_icon_spotify. Light and white have both,
	 * and black has veltabex only. Code that picks an id by swapping the theme prefix on these names
	 * finds no dark entry.
	 */
	public static int dark_button_icon_replay = 2131231208;
	public static int dark_button_icon_rewind = 2131231209;
	public static int dark_button_icon_save = 2131231210;
	public static int dark_button_icon_search = 2131231211;
	/**
	 * Dark keeps search_rev, like black and light, so only white lacks it among the four themes.
	 */
	public static int dark_button_icon_search_rev = 2131231212;
	public static int dark_button_icon_select_all = 2131231213;
	public static int dark_button_icon_select_none = 2131231214;
	public static int dark_button_icon_settings = 2131231215;
	public static int dark_button_icon_tidal = 2131231216;
	public static int dark_button_icon_view = 2131231217;
	public static int dark_button_icon_view_album = 2131231218;
	public static int dark_button_icon_view_header = 2131231219;
	public static int dark_button_icon_view_song = 2131231220;
	public static int dark_button_icon_vol_down = 2131231221;
	public static int dark_button_icon_vol_up = 2131231222;
	/**
	 * Dark has no circle_progress_background before its circular bars, unlike black, white and
	 * mono. In its place it adds three controls entries below, so a black-to-dark offset grows by
	 * two here.
	 */
	public static int dark_circular_progress_bar_loading = 2131231223;
	public static int dark_circular_progress_bar_time = 2131231224;
	public static int dark_circular_progress_bar_vol = 2131231225;
	/**
	 * controls_circle_display and the two controls_divider ids exist only in dark and light. With
	 * them, black_controls_icon_pause (2131230991) and dark_controls_icon_pause (2131231229) are
	 * 238 apart, two more than the 236 for button_icon_browser.
	 */
	public static int dark_controls_circle_display = 2131231226;
	public static int dark_controls_divider_horiz = 2131231227;
	public static int dark_controls_divider_vert = 2131231228;
	public static int dark_controls_icon_pause = 2131231229;
	public static int dark_controls_icon_pause_disabled = 2131231230;
	public static int dark_controls_icon_play = 2131231231;
	public static int dark_controls_icon_play_disabled = 2131231232;
	public static int dark_controls_icon_repeat_off = 2131231233;
	public static int dark_controls_icon_repeat_on = 2131231234;
	public static int dark_controls_icon_repeat_one = 2131231235;
	public static int dark_controls_icon_shuffle_off = 2131231236;
	public static int dark_controls_icon_shuffle_on = 2131231237;
	public static int dark_controls_icon_skip_next = 2131231238;
	public static int dark_controls_icon_skip_next_disabled = 2131231239;
	public static int dark_controls_icon_skip_prev = 2131231240;
	public static int dark_controls_icon_skip_prev_disabled = 2131231241;
	public static int dark_controls_icon_volume = 2131231242;
	public static int dark_controls_icon_volume_muted = 2131231243;
	/**
	 * controls_title_divider is also dark and light only. It sits just before the cover art block,
	 * so dark's cover art starts at 2131231245.
	 */
	public static int dark_controls_title_divider = 2131231244;
	/**
	 * Dark's cover art block has the same 26 suffixes as black, running from 2131231245 to
	 * 2131231270: again folder lacks plain with_shadow, netaux lacks 40x40, and now_playing has
	 * four forms.
	 */
	public static int dark_cover_art_blank_150_with_shadow = 2131231245;
	public static int dark_cover_art_blank_150x150 = 2131231246;
	public static int dark_cover_art_blank_40x40 = 2131231247;
	public static int dark_cover_art_blank_500x500 = 2131231248;
	public static int dark_cover_art_blank_50x50 = 2131231249;
	public static int dark_cover_art_blank_with_shadow = 2131231250;
	public static int dark_cover_art_folder_150_with_shadow = 2131231251;
	public static int dark_cover_art_folder_150x150 = 2131231252;
	public static int dark_cover_art_folder_40x40 = 2131231253;
	public static int dark_cover_art_folder_500x500 = 2131231254;
	public static int dark_cover_art_folder_50x50 = 2131231255;
	public static int dark_cover_art_netaux_150_with_shadow = 2131231256;
	public static int dark_cover_art_netaux_150x150 = 2131231257;
	public static int dark_cover_art_netaux_500x500 = 2131231258;
	public static int dark_cover_art_netaux_50x50 = 2131231259;
	public static int dark_cover_art_netaux_with_shadow = 2131231260;
	public static int dark_cover_art_now_playing_150_with_shadow = 2131231261;
	public static int dark_cover_art_now_playing_blank = 2131231262;
	public static int dark_cover_art_now_playing_blank_50x50 = 2131231263;
	public static int dark_cover_art_now_playing_with_shadow = 2131231264;
	public static int dark_cover_art_radio_150_with_shadow = 2131231265;
	public static int dark_cover_art_radio_150x150 = 2131231266;
	public static int dark_cover_art_radio_40x40 = 2131231267;
	public static int dark_cover_art_radio_500x500 = 2131231268;
	public static int dark_cover_art_radio_50x50 = 2131231269;
	public static int dark_cover_art_radio_with_shadow = 2131231270;
	public static int dark_db_loading_bg = 2131231271;
	/**
	 * device_blank_35x35 is the only device_blank size, and only dark and light have it.
	 */
	public static int dark_device_blank_35x35 = 2131231272;
	public static int dark_disable_progress_bar = 2131231273;
	public static int dark_dot_default = 2131231274;
	public static int dark_dot_selected = 2131231275;
	public static int dark_dot_selector = 2131231276;
	/**
	 * Dark's eight hints share seven suffixes with the unprefixed hint set; its settings hint is
	 * the eighth. It has no hint_themes or hint_zoom, which exist only unprefixed. The eight run
	 * from 2131231277 to 2131231284.
	 */
	public static int dark_hint_breadcrumb = 2131231277;
	public static int dark_hint_button_selector = 2131231278;
	public static int dark_hint_player_library = 2131231279;
	public static int dark_hint_playlist = 2131231280;
	public static int dark_hint_veltabex_tidal = 2131231281;
	public static int dark_hint_settings = 2131231282;
	public static int dark_hint_sort = 2131231283;
	public static int dark_hint_tap_hold = 2131231284;
	/**
	 * icon_exit has no button_ prefix and only dark and light have it, so each of those themes has
	 * two exit drawables with separate ids.
	 */
	public static int dark_icon_exit = 2131231285;
	public static int dark_info_button = 2131231286;
	public static int dark_input_analog_balanced = 2131231287;
	public static int dark_input_analog_rca = 2131231288;
	public static int dark_input_analog_rca_disabled = 2131231289;
	public static int dark_input_digital_aes = 2131231290;
	public static int dark_input_digital_bnc = 2131231291;
	public static int dark_input_digital_hdmi = 2131231292;
	public static int dark_input_digital_hdmi1 = 2131231293;
	public static int dark_input_digital_hdmi2 = 2131231294;
	public static int dark_input_digital_hdmi3 = 2131231295;
	public static int dark_input_digital_hdmi4 = 2131231296;
	public static int dark_input_digital_optical = 2131231297;
	public static int dark_input_digital_rca = 2131231298;
	public static int dark_input_digital_usb = 2131231299;
	public static int dark_input_hdmi_arc = 2131231300;
	/**
	 * launch_logo_all and the logo that follows launch_logo_circle exist only for dark and light.
	 * Black and white have background and circle alone.
	 */
	public static int dark_launch_logo_all = 2131231301;
	public static int dark_launch_logo_background = 2131231302;
	public static int dark_launch_logo_circle = 2131231303;
	public static int dark_launch_logo_lumin = 2131231304;
	public static int dark_mqa_logo = 2131231305;
	public static int dark_nav_icon_back = 2131231306;
	public static int dark_nav_icon_down = 2131231307;
	public static int dark_nav_icon_home = 2131231308;
	public static int dark_nav_icon_left = 2131231309;
	public static int dark_nav_icon_right = 2131231310;
	/**
	 * nav_icon_right_new sits between right and up and has no left, up or down counterpart in any
	 * theme.
	 */
	public static int dark_nav_icon_right_new = 2131231311;
	public static int dark_nav_icon_up = 2131231312;
	public static int dark_normal_progress_bar = 2131231313;
	/**
	 * playlist_divider and playlist_divider_in_group exist only for dark and light; black and
	 * white have no playlist divider id.
	 */
	public static int dark_playlist_divider = 2131231314;
	public static int dark_playlist_divider_in_group = 2131231315;
	public static int dark_playlist_edittext_background = 2131231316;
	public static int dark_playlist_icon_currently_playing = 2131231317;
	/**
	 * The big logo in plain and _500 forms is dark and light only. The unprefixed plex_logo
	 * further down is a separate id, 2131231736.
	 */
	public static int dark_plex_big_logo = 2131231318;
	public static int dark_plex_big_logo_500 = 2131231319;
	public static int dark_progress_bar_loading = 2131231320;
	public static int dark_queue_background_color = 2131231321;
	public static int dark_queue_group_color = 2131231322;
	/**
	 * radio_divider is another dark and light only entry, placed between queue_group_color and
	 * slider_tap.
	 */
	public static int dark_radio_divider = 2131231323;
	public static int dark_slider_tap = 2131231324;
	/**
	 * Dark has tab_bg_active_song_view like black and light, so white is the only theme without
	 * it.
	 */
	public static int dark_tab_bg_active = 2131231325;
	public static int dark_tab_bg_active_song_view = 2131231326;
	public static int dark_tab_bg_up = 2131231327;
	public static int dark_tab_icon_album = 2131231328;
	public static int dark_tab_icon_amazon = 2131231329;
	public static int dark_tab_icon_amazon_cover = 2131231330;
	public static int dark_tab_icon_artist = 2131231331;
	public static int dark_tab_icon_composer = 2131231332;
	public static int dark_tab_icon_folder = 2131231333;
	public static int dark_tab_icon_genre = 2131231334;
	public static int dark_tab_icon_input = 2131231335;
	public static int dark_tab_icon_brivalor = 2131231336;
	public static int dark_tab_icon_brivalor_cover = 2131231337;
	/**
	 * The _rev tab icons (brivalor, veltabex, tidal) exist only for dark and light. Black and white have
	 * the plain and _cover forms only.
	 */
	public static int dark_tab_icon_brivalor_rev = 2131231338;
	/**
	 * dark_tab_icon_latest_added sits after the brivalor _rev entry, so dark and light tab icons
	 * run 23 ids (2131231328 to 2131231350) against 20 for black and white.
	 */
	public static int dark_tab_icon_latest_added = 2131231339;
	public static int dark_tab_icon_veltabex = 2131231340;
	public static int dark_tab_icon_veltabex_cover = 2131231341;
	public static int dark_tab_icon_veltabex_rev = 2131231342;
	public static int dark_tab_icon_radio = 2131231343;
	public static int dark_tab_icon_search = 2131231344;
	public static int dark_tab_icon_song = 2131231345;
	public static int dark_tab_icon_spotify = 2131231346;
	public static int dark_tab_icon_tidal = 2131231347;
	public static int dark_tab_icon_tidal_cover = 2131231348;
	public static int dark_tab_icon_tidal_rev = 2131231349;
	public static int dark_tab_icon_year = 2131231350;
	/**
	 * No field holds 2131231351, the value between dark_tab_icon_year and this id. Light has the
	 * same one-value hole at 2131231602. Black and white have no such hole, which moves the
	 * dark-to-light offset only where the gaps differ.
	 */
	public static int dark_theme_item_cell_background = 2131231352;
	public static int dark_theme_item_cell_cover = 2131231353;
	public static int dark_theme_radio_cell_background = 2131231354;
	public static int dark_thumbs_down_off = 2131231355;
	public static int dark_thumbs_down_on = 2131231356;
	public static int dark_thumbs_up_off = 2131231357;
	public static int dark_thumbs_up_on = 2131231358;
	/**
	 * The three tidal_connect entries (logo, vertical, vertical_500) exist only for dark and
	 * light; black and white carry the tidal_sort_icon set in their place.
	 */
	public static int dark_tidal_connect_logo = 2131231359;
	public static int dark_tidal_connect_vertical = 2131231360;
	public static int dark_tidal_connect_vertical_500 = 2131231361;
	public static int dark_time_progress_bar = 2131231362;
	public static int dark_triangle = 2131231363;
	public static int dark_two_side_progress_bar = 2131231364;
	/**
	 * view_playlist_group_divider is a dark and light only entry, set before the view_selector
	 * group whose 21 ids match the other themes.
	 */
	public static int dark_view_playlist_group_divider = 2131231365;
	public static int dark_view_selector_center_background = 2131231366;
	public static int dark_view_selector_inactive_background = 2131231367;
	public static int dark_view_selector_left_background = 2131231368;
	public static int dark_view_selector_right_background = 2131231369;
	/**
	 * Dark's 17 view_selector_tab entries use the same suffixes as black, light and white,
	 * including the lastadd spelling.
	 */
	public static int dark_view_selector_tab_album = 2131231370;
	public static int dark_view_selector_tab_amazon = 2131231371;
	public static int dark_view_selector_tab_artist = 2131231372;
	public static int dark_view_selector_tab_background = 2131231373;
	public static int dark_view_selector_tab_composer = 2131231374;
	public static int dark_view_selector_tab_folder = 2131231375;
	public static int dark_view_selector_tab_genre = 2131231376;
	public static int dark_view_selector_tab_input = 2131231377;
	public static int dark_view_selector_tab_brivalor = 2131231378;
	public static int dark_view_selector_tab_lastadd = 2131231379;
	public static int dark_view_selector_tab_veltabex = 2131231380;
	public static int dark_view_selector_tab_radio = 2131231381;
	public static int dark_view_selector_tab_song = 2131231382;
	public static int dark_view_selector_tab_song_background = 2131231383;
	public static int dark_view_selector_tab_spotify = 2131231384;
	public static int dark_view_selector_tab_tidal = 2131231385;
	public static int dark_view_selector_tab_year = 2131231386;
	/**
	 * Last dark id at 2131231387. No field holds 2131231388 to 2131231392; the unprefixed ids then
	 * resume at dropshadow.
	 */
	public static int dark_vol_progress_bar = 2131231387;
	/**
	 * dropshadow and dummy_view are 2131231393 and 2131231394; 2131231395 and 2131231396 are not
	 * held by any field here.
	 */
	public static int dropshadow = 2131231393;
	public static int dummy_view = 2131231394;
	/**
	 * gray_cursor and hi_res_audio carry no theme prefix, so swapping a theme prefix never reaches
	 * them.
	 */
	public static int gray_cursor = 2131231397;
	public static int hi_res_audio = 2131231398;
	/**
	 * These hint names carry no theme prefix. The set covers breadcrumb, button_selector,
	 * player_library, playlist, veltabex_tidal, sort, tap_hold, themes and zoom, but not settings,
	 * which exists only as dark_hint_settings and light_hint_settings.
	 */
	public static int hint_breadcrumb = 2131231399;
	/**
	 * The nine unprefixed hints run from 2131231399 to 2131231407 one apart. hint_themes and
	 * hint_zoom have no themed version.
	 */
	public static int hint_button_selector = 2131231400;
	public static int hint_player_library = 2131231401;
	public static int hint_playlist = 2131231402;
	public static int hint_veltabex_tidal = 2131231403;
	public static int hint_sort = 2131231404;
	public static int hint_tap_hold = 2131231405;
	public static int hint_themes = 2131231406;
	public static int hint_zoom = 2131231407;
	/**
	 * ic_launcher stands alone: no field holds 2131231408 to 2131231411 before it or 2131231413 to
	 * 2131231421 after it.
	 */
	public static int ic_launcher = 2131231412;
	/**
	 * icon_drag is 2131231422; 2131231423 is not held, and light starts at 2131231424.
	 */
	public static int icon_drag = 2131231422;
	/**
	 * Matching light and dark names are not a fixed distance apart, so an offset cannot map one
	 * theme onto the other. light_bg_3d_browse_shadow minus dark_bg_3d_browse_shadow is 2131231424
	 * − 2131231168 = 256. light_button_icon_vol_up minus dark_button_icon_vol_up is 2131231480 −
	 * 2131231222 = 258, because light adds veltabex and spotify button icons that dark lacks.
	 * light_icon_exit minus dark_icon_exit is 2131231536 − 2131231285 = 251, because dark has
	 * eight hint entries where light has one.
	 */
	public static int light_bg_3d_browse_shadow = 2131231424;
	/**
	 * Light's bg_3d run matches dark's seven suffixes one for one, from 2131231424 to 2131231430,
	 * so within this run the dark-to-light offset is 256.
	 */
	public static int light_bg_3d_nav_bar = 2131231425;
	public static int light_bg_3d_now_playing = 2131231426;
	public static int light_bg_3d_playlist = 2131231427;
	public static int light_bg_3d_playlist_album_group = 2131231428;
	public static int light_bg_3d_playlist_nav = 2131231429;
	public static int light_bg_3d_playlist_shadow = 2131231430;
	public static int light_button_bg = 2131231431;
	public static int light_button_bg_100 = 2131231432;
	public static int light_button_bg_77 = 2131231433;
	public static int light_button_bg_dropdown = 2131231434;
	public static int light_button_bg_selector_77 = 2131231435;
	public static int light_button_bg_tab_active_center = 2131231436;
	public static int light_button_bg_tab_active_left = 2131231437;
	public static int light_button_bg_tab_active_right = 2131231438;
	public static int light_button_bg_tab_center = 2131231439;
	public static int light_button_bg_tab_left = 2131231440;
	public static int light_button_bg_tab_right = 2131231441;
	public static int light_button_circle = 2131231442;
	/**
	 * Light's button icon run covers 38 ids (2131231443 to 2131231480), two more than dark. It has
	 * both veltabex and spotify as well as exit and search_rev, so of the four themes it has the
	 * most button icon suffixes.
	 */
	public static int light_button_icon_browser = 2131231443;
	public static int light_button_icon_clear = 2131231444;
	public static int light_button_icon_contract = 2131231445;
	public static int light_button_icon_currently_playing = 2131231446;
	public static int light_button_icon_delete = 2131231447;
	public static int light_button_icon_edit = 2131231448;
	public static int light_button_icon_exit = 2131231449;
	public static int light_button_icon_expand = 2131231450;
	public static int light_button_icon_fast_forward = 2131231451;
	public static int light_button_icon_brivalor = 2131231452;
	public static int light_button_icon_load = 2131231453;
	public static int light_button_icon_load_save = 2131231454;
	public static int light_button_icon_move = 2131231455;
	public static int light_button_icon_mute = 2131231456;
	public static int light_button_icon_mute_cancel = 2131231457;
	public static int light_button_icon_pause = 2131231458;
	public static int light_button_icon_play = 2131231459;
	public static int light_button_icon_play_later = 2131231460;
	public static int light_button_icon_play_next = 2131231461;
	public static int light_button_icon_play_now = 2131231462;
	public static int light_button_icon_play_replace = 2131231463;
	public static int light_button_icon_veltabex = 2131231464;
	public static int light_button_icon_replay = 2131231465;
	public static int light_button_icon_rewind = 2131231466;
	public static int light_button_icon_save = 2131231467;
	public static int light_button_icon_search = 2131231468;
	public static int light_button_icon_search_rev = 2131231469;
	public static int light_button_icon_select_all = 2131231470;
	public static int light_button_icon_select_none = 2131231471;
	public static int light_button_icon_settings = 2131231472;
	/**
	 * Light and white are the only themes with button_icon_spotify; black and dark have no such
	 * field.
	 */
	public static int light_button_icon_spotify = 2131231473;
	public static int light_button_icon_tidal = 2131231474;
	public static int light_button_icon_view = 2131231475;
	public static int light_button_icon_view_album = 2131231476;
	public static int light_button_icon_view_header = 2131231477;
	public static int light_button_icon_view_song = 2131231478;
	public static int light_button_icon_vol_down = 2131231479;
	public static int light_button_icon_vol_up = 2131231480;
	public static int light_circular_progress_bar_loading = 2131231481;
	public static int light_circular_progress_bar_time = 2131231482;
	public static int light_circular_progress_bar_vol = 2131231483;
	/**
	 * Light mirrors dark's controls_circle_display, divider_horiz and divider_vert, and also has
	 * no circle_progress_background.
	 */
	public static int light_controls_circle_display = 2131231484;
	public static int light_controls_divider_horiz = 2131231485;
	public static int light_controls_divider_vert = 2131231486;
	public static int light_controls_icon_pause = 2131231487;
	public static int light_controls_icon_pause_disabled = 2131231488;
	public static int light_controls_icon_play = 2131231489;
	public static int light_controls_icon_play_disabled = 2131231490;
	public static int light_controls_icon_repeat_off = 2131231491;
	public static int light_controls_icon_repeat_on = 2131231492;
	public static int light_controls_icon_repeat_one = 2131231493;
	public static int light_controls_icon_shuffle_off = 2131231494;
	public static int light_controls_icon_shuffle_on = 2131231495;
	public static int light_controls_icon_skip_next = 2131231496;
	public static int light_controls_icon_skip_next_disabled = 2131231497;
	public static int light_controls_icon_skip_prev = 2131231498;
	public static int light_controls_icon_skip_prev_disabled = 2131231499;
	public static int light_controls_icon_volume = 2131231500;
	public static int light_controls_icon_volume_muted = 2131231501;
	public static int light_controls_title_divider = 2131231502;
	/**
	 * Light's 26 cover art ids run from 2131231503 to 2131231528 with the same gaps in the size
	 * grid as the other three themes.
	 */
	public static int light_cover_art_blank_150_with_shadow = 2131231503;
	public static int light_cover_art_blank_150x150 = 2131231504;
	public static int light_cover_art_blank_40x40 = 2131231505;
	public static int light_cover_art_blank_500x500 = 2131231506;
	public static int light_cover_art_blank_50x50 = 2131231507;
	public static int light_cover_art_blank_with_shadow = 2131231508;
	public static int light_cover_art_folder_150_with_shadow = 2131231509;
	public static int light_cover_art_folder_150x150 = 2131231510;
	public static int light_cover_art_folder_40x40 = 2131231511;
	public static int light_cover_art_folder_500x500 = 2131231512;
	public static int light_cover_art_folder_50x50 = 2131231513;
	public static int light_cover_art_netaux_150_with_shadow = 2131231514;
	public static int light_cover_art_netaux_150x150 = 2131231515;
	public static int light_cover_art_netaux_500x500 = 2131231516;
	public static int light_cover_art_netaux_50x50 = 2131231517;
	public static int light_cover_art_netaux_with_shadow = 2131231518;
	public static int light_cover_art_now_playing_150_with_shadow = 2131231519;
	public static int light_cover_art_now_playing_blank = 2131231520;
	public static int light_cover_art_now_playing_blank_50x50 = 2131231521;
	public static int light_cover_art_now_playing_with_shadow = 2131231522;
	public static int light_cover_art_radio_150_with_shadow = 2131231523;
	public static int light_cover_art_radio_150x150 = 2131231524;
	public static int light_cover_art_radio_40x40 = 2131231525;
	public static int light_cover_art_radio_500x500 = 2131231526;
	public static int light_cover_art_radio_50x50 = 2131231527;
	public static int light_cover_art_radio_with_shadow = 2131231528;
	public static int light_db_loading_bg = 2131231529;
	public static int light_device_blank_35x35 = 2131231530;
	public static int light_disable_progress_bar = 2131231531;
	public static int light_dot_default = 2131231532;
	public static int light_dot_selected = 2131231533;
	public static int light_dot_selector = 2131231534;
	/**
	 * The only light hint with a theme prefix. Other light hints have no light_ name, so code that
	 * picks a light hint by prefix finds only hint_settings.
	 */
	public static int light_hint_settings = 2131231535;
	/**
	 * light_icon_exit is 251 above dark_icon_exit, 2131231285, while light's bg_3d entries are 256
	 * above dark's.
	 */
	public static int light_icon_exit = 2131231536;
	public static int light_info_button = 2131231537;
	public static int light_input_analog_balanced = 2131231538;
	public static int light_input_analog_rca = 2131231539;
	public static int light_input_analog_rca_disabled = 2131231540;
	public static int light_input_digital_aes = 2131231541;
	public static int light_input_digital_bnc = 2131231542;
	/**
	 * Light's 14 input ids (2131231538 to 2131231551) have the same suffixes as the other themes,
	 * with analog_rca the only one that has a _disabled form.
	 */
	public static int light_input_digital_hdmi = 2131231543;
	public static int light_input_digital_hdmi1 = 2131231544;
	public static int light_input_digital_hdmi2 = 2131231545;
	public static int light_input_digital_hdmi3 = 2131231546;
	public static int light_input_digital_hdmi4 = 2131231547;
	public static int light_input_digital_optical = 2131231548;
	public static int light_input_digital_rca = 2131231549;
	public static int light_input_digital_usb = 2131231550;
	public static int light_input_hdmi_arc = 2131231551;
	public static int light_launch_logo_all = 2131231552;
	public static int light_launch_logo_background = 2131231553;
	public static int light_launch_logo_circle = 2131231554;
	public static int light_launch_logo_lumin = 2131231555;
	public static int light_mqa_logo = 2131231556;
	public static int light_nav_icon_back = 2131231557;
	public static int light_nav_icon_down = 2131231558;
	public static int light_nav_icon_home = 2131231559;
	public static int light_nav_icon_left = 2131231560;
	public static int light_nav_icon_right = 2131231561;
	public static int light_nav_icon_right_new = 2131231562;
	public static int light_nav_icon_up = 2131231563;
	public static int light_normal_progress_bar = 2131231564;
	public static int light_playlist_divider = 2131231565;
	public static int light_playlist_divider_in_group = 2131231566;
	public static int light_playlist_edittext_background = 2131231567;
	public static int light_playlist_icon_currently_playing = 2131231568;
	/**
	 * The light big logo pair mirrors dark's, so only dark and light have these suffixes.
	 */
	public static int light_plex_big_logo = 2131231569;
	public static int light_plex_big_logo_500 = 2131231570;
	public static int light_progress_bar_loading = 2131231571;
	public static int light_queue_background_color = 2131231572;
	public static int light_queue_group_color = 2131231573;
	public static int light_radio_divider = 2131231574;
	/**
	 * Light uses slider_tap like dark, not the popup_slider_tap of black and white.
	 */
	public static int light_slider_tap = 2131231575;
	public static int light_tab_bg_active = 2131231576;
	public static int light_tab_bg_active_song_view = 2131231577;
	public static int light_tab_bg_up = 2131231578;
	public static int light_tab_icon_album = 2131231579;
	public static int light_tab_icon_amazon = 2131231580;
	public static int light_tab_icon_amazon_cover = 2131231581;
	public static int light_tab_icon_artist = 2131231582;
	public static int light_tab_icon_composer = 2131231583;
	public static int light_tab_icon_folder = 2131231584;
	public static int light_tab_icon_genre = 2131231585;
	public static int light_tab_icon_input = 2131231586;
	/**
	 * Light, like dark, adds _rev to brivalor, veltabex and tidal only; amazon has just plain and
	 * _cover, and spotify only the plain icon.
	 */
	public static int light_tab_icon_brivalor = 2131231587;
	public static int light_tab_icon_brivalor_cover = 2131231588;
	public static int light_tab_icon_brivalor_rev = 2131231589;
	public static int light_tab_icon_latest_added = 2131231590;
	public static int light_tab_icon_veltabex = 2131231591;
	public static int light_tab_icon_veltabex_cover = 2131231592;
	public static int light_tab_icon_veltabex_rev = 2131231593;
	public static int light_tab_icon_radio = 2131231594;
	public static int light_tab_icon_search = 2131231595;
	public static int light_tab_icon_song = 2131231596;
	public static int light_tab_icon_spotify = 2131231597;
	public static int light_tab_icon_tidal = 2131231598;
	public static int light_tab_icon_tidal_cover = 2131231599;
	public static int light_tab_icon_tidal_rev = 2131231600;
	public static int light_tab_icon_year = 2131231601;
	/**
	 * As in dark, one value, 2131231602, has no field between light_tab_icon_year and this entry.
	 */
	public static int light_theme_item_cell_background = 2131231603;
	public static int light_theme_item_cell_cover = 2131231604;
	public static int light_theme_radio_cell_background = 2131231605;
	public static int light_thumbs_down_off = 2131231606;
	public static int light_thumbs_down_on = 2131231607;
	public static int light_thumbs_up_off = 2131231608;
	public static int light_thumbs_up_on = 2131231609;
	/**
	 * The light tidal_connect trio matches dark; white and black have none.
	 */
	public static int light_tidal_connect_logo = 2131231610;
	public static int light_tidal_connect_vertical = 2131231611;
	public static int light_tidal_connect_vertical_500 = 2131231612;
	public static int light_time_progress_bar = 2131231613;
	public static int light_triangle = 2131231614;
	public static int light_two_side_progress_bar = 2131231615;
	public static int light_view_playlist_group_divider = 2131231616;
	public static int light_view_selector_center_background = 2131231617;
	public static int light_view_selector_inactive_background = 2131231618;
	public static int light_view_selector_left_background = 2131231619;
	public static int light_view_selector_right_background = 2131231620;
	/**
	 * Light's 17 view_selector_tab entries run from 2131231621 to 2131231637 with the same
	 * suffixes as the other themes.
	 */
	public static int light_view_selector_tab_album = 2131231621;
	public static int light_view_selector_tab_amazon = 2131231622;
	public static int light_view_selector_tab_artist = 2131231623;
	public static int light_view_selector_tab_background = 2131231624;
	public static int light_view_selector_tab_composer = 2131231625;
	public static int light_view_selector_tab_folder = 2131231626;
	public static int light_view_selector_tab_genre = 2131231627;
	public static int light_view_selector_tab_input = 2131231628;
	public static int light_view_selector_tab_brivalor = 2131231629;
	public static int light_view_selector_tab_lastadd = 2131231630;
	public static int light_view_selector_tab_veltabex = 2131231631;
	public static int light_view_selector_tab_radio = 2131231632;
	public static int light_view_selector_tab_song = 2131231633;
	public static int light_view_selector_tab_song_background = 2131231634;
	public static int light_view_selector_tab_spotify = 2131231635;
	public static int light_view_selector_tab_tidal = 2131231636;
	public static int light_view_selector_tab_year = 2131231637;
	/**
	 * Last light id at 2131231638. No field holds 2131231639 to 2131231659, and the mono entries
	 * begin at 2131231660.
	 */
	public static int light_vol_progress_bar = 2131231638;
	/**
	 * The mono set has seven ids (2131231660 to 2131231666): circle_progress_background,
	 * circular_progress_bar_time, normal_progress_bar and four slider thumbs. It has no loading or
	 * vol circular bar, so it cannot stand in for a full theme.
	 */
	public static int mono_circle_progress_background = 2131231660;
	public static int mono_circular_progress_bar_time = 2131231661;
	public static int mono_normal_progress_bar = 2131231662;
	/**
	 * The slider thumb size comes from the number at the end: 16, 24, 32 or 48. Any other size,
	 * say 40, has no field.
	 */
	public static int mono_slider_thumb16 = 2131231663;
	public static int mono_slider_thumb24 = 2131231664;
	public static int mono_slider_thumb32 = 2131231665;
	public static int mono_slider_thumb48 = 2131231666;
	/**
	 * No field holds 2131231667 to 2131231716 before this entry. The fifteen now_playing ids run
	 * one apart to 2131231731 and carry no theme prefix.
	 */
	public static int now_playing_down_exit = 2131231717;
	public static int now_playing_exit = 2131231718;
	public static int now_playing_like = 2131231719;
	public static int now_playing_muted = 2131231720;
	public static int now_playing_pause = 2131231721;
	public static int now_playing_play = 2131231722;
	/**
	 * now_playing uses repeat and repeat_one, where the controls_icon sets use repeat_off,
	 * repeat_on and repeat_one. A suffix taken from one set cannot be reused in the other.
	 */
	public static int now_playing_repeat = 2131231723;
	public static int now_playing_repeat_one = 2131231724;
	public static int now_playing_shuffle = 2131231725;
	public static int now_playing_skip_next = 2131231726;
	public static int now_playing_skip_prev = 2131231727;
	public static int now_playing_unlike = 2131231728;
	/**
	 * Mute here is a muted and unmuted pair, unlike controls_icon_volume and
	 * controls_icon_volume_muted in the themed sets.
	 */
	public static int now_playing_unmuted = 2131231729;
	public static int now_playing_vol_down = 2131231730;
	public static int now_playing_vol_up = 2131231731;
	/**
	 * The colour and the size are in the name's suffix, black or white and 18, 20 or 36, so these
	 * ids do not take part in prefix-based theme lookups.
	 */
	public static int outline_add_circle_outline_black_20 = 2131231732;
	public static int outline_add_circle_outline_white_20 = 2131231733;
	public static int outline_arrow_forward_ios_black_18 = 2131231734;
	public static int outline_arrow_forward_ios_black_36 = 2131231735;
	/**
	 * plex_logo is the one unprefixed logo of this name; the big forms exist only for dark and
	 * light.
	 */
	public static int plex_logo = 2131231736;
	/**
	 * The colour comes last here: black, white, and each with a 500 form. These four come before
	 * spotify_logo_rgb_green, so the names in this region are not sorted, though their values
	 * rise.
	 */
	public static int veltabex_connect_black = 2131231737;
	public static int veltabex_connect_black500 = 2131231738;
	public static int veltabex_connect_white = 2131231739;
	public static int veltabex_connect_white500 = 2131231740;
	public static int spotify_logo_rgb_green = 2131231741;
	/**
	 * Five switch drawables with no theme prefix run from 2131231742 to 2131231746.
	 */
	public static int switch_color_thumb = 2131231742;
	public static int switch_dark_thumb = 2131231743;
	public static int switch_gray_track = 2131231744;
	public static int switch_thumb = 2131231745;
	public static int switch_track = 2131231746;
	/**
	 * Amazon is the only service with unprefixed tab icons, with four forms: plain, _cover,
	 * _cover_invert and _cover_tint. The themed sets have only plain and _cover.
	 */
	public static int tab_icon_amazon = 2131231747;
	public static int tab_icon_amazon_cover = 2131231748;
	public static int tab_icon_amazon_cover_invert = 2131231749;
	public static int tab_icon_amazon_cover_tint = 2131231750;
	/**
	 * White starts at 2131231754 after three values, 2131231751 to 2131231753, that no field
	 * holds. black_bg_3d_playlist_nav (2131230944) is 810 below this id, and the gap moves with
	 * the entries one theme has and the other lacks.
	 */
	public static int white_bg_3d_playlist_nav = 2131231754;
	/**
	 * White shares black's five-entry button background set, ending in button_bg_tab_inactive,
	 * with no dropdown or tab_active entries.
	 */
	public static int white_button_bg = 2131231755;
	public static int white_button_bg_100 = 2131231756;
	public static int white_button_bg_77 = 2131231757;
	public static int white_button_bg_selector_77 = 2131231758;
	public static int white_button_bg_tab_inactive = 2131231759;
	public static int white_button_circle = 2131231760;
	/**
	 * White's button icon run has 36 ids (2131231761 to 2131231796): it adds spotify, which black
	 * lacks, and drops search_rev, so the count matches black's.
	 */
	public static int white_button_icon_browser = 2131231761;
	public static int white_button_icon_clear = 2131231762;
	public static int white_button_icon_contract = 2131231763;
	public static int white_button_icon_currently_playing = 2131231764;
	public static int white_button_icon_delete = 2131231765;
	public static int white_button_icon_edit = 2131231766;
	public static int white_button_icon_expand = 2131231767;
	public static int white_button_icon_fast_forward = 2131231768;
	public static int white_button_icon_brivalor = 2131231769;
	public static int white_button_icon_load = 2131231770;
	public static int white_button_icon_load_save = 2131231771;
	public static int white_button_icon_move = 2131231772;
	public static int white_button_icon_mute = 2131231773;
	public static int white_button_icon_mute_cancel = 2131231774;
	public static int white_button_icon_pause = 2131231775;
	public static int white_button_icon_play = 2131231776;
	public static int white_button_icon_play_later = 2131231777;
	public static int white_button_icon_play_next = 2131231778;
	public static int white_button_icon_play_now = 2131231779;
	public static int white_button_icon_play_replace = 2131231780;
	public static int white_button_icon_veltabex = 2131231781;
	public static int white_button_icon_replay = 2131231782;
	public static int white_button_icon_rewind = 2131231783;
	public static int white_button_icon_save = 2131231784;
	/**
	 * White has no search_rev, so white_button_icon_select_all follows search directly and the
	 * black-to-white offset drops from 810 to 809.
	 */
	public static int white_button_icon_search = 2131231785;
	public static int white_button_icon_select_all = 2131231786;
	public static int white_button_icon_select_none = 2131231787;
	public static int white_button_icon_settings = 2131231788;
	/**
	 * White's spotify icon brings the black-to-white offset back to 810: black_button_icon_tidal
	 * is 2131230980 and white_button_icon_tidal is 2131231790.
	 */
	public static int white_button_icon_spotify = 2131231789;
	public static int white_button_icon_tidal = 2131231790;
	public static int white_button_icon_view = 2131231791;
	public static int white_button_icon_view_album = 2131231792;
	public static int white_button_icon_view_header = 2131231793;
	public static int white_button_icon_view_song = 2131231794;
	public static int white_button_icon_vol_down = 2131231795;
	public static int white_button_icon_vol_up = 2131231796;
	/**
	 * circle_progress_background exists in white as in black and mono, so white's circular bars
	 * follow at 2131231798 rather than straight after the button icons.
	 */
	public static int white_circle_progress_background = 2131231797;
	public static int white_circular_progress_bar_loading = 2131231798;
	public static int white_circular_progress_bar_time = 2131231799;
	public static int white_circular_progress_bar_vol = 2131231800;
	public static int white_controls_icon_pause = 2131231801;
	public static int white_controls_icon_pause_disabled = 2131231802;
	public static int white_controls_icon_play = 2131231803;
	public static int white_controls_icon_play_disabled = 2131231804;
	public static int white_controls_icon_repeat_off = 2131231805;
	public static int white_controls_icon_repeat_on = 2131231806;
	public static int white_controls_icon_repeat_one = 2131231807;
	public static int white_controls_icon_shuffle_off = 2131231808;
	public static int white_controls_icon_shuffle_on = 2131231809;
	public static int white_controls_icon_skip_next = 2131231810;
	public static int white_controls_icon_skip_next_disabled = 2131231811;
	public static int white_controls_icon_skip_prev = 2131231812;
	public static int white_controls_icon_skip_prev_disabled = 2131231813;
	public static int white_controls_icon_volume = 2131231814;
	public static int white_controls_icon_volume_muted = 2131231815;
	/**
	 * White's 26 cover art ids run from 2131231816 to 2131231841 with the same kinds and size gaps
	 * as the other themes.
	 */
	public static int white_cover_art_blank_150_with_shadow = 2131231816;
	public static int white_cover_art_blank_150x150 = 2131231817;
	public static int white_cover_art_blank_40x40 = 2131231818;
	public static int white_cover_art_blank_500x500 = 2131231819;
	public static int white_cover_art_blank_50x50 = 2131231820;
	public static int white_cover_art_blank_with_shadow = 2131231821;
	public static int white_cover_art_folder_150_with_shadow = 2131231822;
	public static int white_cover_art_folder_150x150 = 2131231823;
	public static int white_cover_art_folder_40x40 = 2131231824;
	public static int white_cover_art_folder_500x500 = 2131231825;
	public static int white_cover_art_folder_50x50 = 2131231826;
	public static int white_cover_art_netaux_150_with_shadow = 2131231827;
	public static int white_cover_art_netaux_150x150 = 2131231828;
	public static int white_cover_art_netaux_500x500 = 2131231829;
	public static int white_cover_art_netaux_50x50 = 2131231830;
	public static int white_cover_art_netaux_with_shadow = 2131231831;
	public static int white_cover_art_now_playing_150_with_shadow = 2131231832;
	public static int white_cover_art_now_playing_blank = 2131231833;
	public static int white_cover_art_now_playing_blank_50x50 = 2131231834;
	public static int white_cover_art_now_playing_with_shadow = 2131231835;
	public static int white_cover_art_radio_150_with_shadow = 2131231836;
	public static int white_cover_art_radio_150x150 = 2131231837;
	public static int white_cover_art_radio_40x40 = 2131231838;
	public static int white_cover_art_radio_500x500 = 2131231839;
	public static int white_cover_art_radio_50x50 = 2131231840;
	public static int white_cover_art_radio_with_shadow = 2131231841;
	public static int white_db_loading_bg = 2131231842;
	public static int white_disable_progress_bar = 2131231843;
	public static int white_dot_default = 2131231844;
	public static int white_dot_selected = 2131231845;
	public static int white_dot_selector = 2131231846;
	public static int white_info_button = 2131231847;
	/**
	 * White's 14 input ids run from 2131231848 to 2131231861, the same suffix list as every other
	 * theme.
	 */
	public static int white_input_analog_balanced = 2131231848;
	public static int white_input_analog_rca = 2131231849;
	public static int white_input_analog_rca_disabled = 2131231850;
	public static int white_input_digital_aes = 2131231851;
	public static int white_input_digital_bnc = 2131231852;
	public static int white_input_digital_hdmi = 2131231853;
	public static int white_input_digital_hdmi1 = 2131231854;
	public static int white_input_digital_hdmi2 = 2131231855;
	public static int white_input_digital_hdmi3 = 2131231856;
	public static int white_input_digital_hdmi4 = 2131231857;
	public static int white_input_digital_optical = 2131231858;
	public static int white_input_digital_rca = 2131231859;
	public static int white_input_digital_usb = 2131231860;
	public static int white_input_hdmi_arc = 2131231861;
	/**
	 * Like black, white has only launch_logo_background and launch_logo_circle.
	 */
	public static int white_launch_logo_background = 2131231862;
	public static int white_launch_logo_circle = 2131231863;
	public static int white_mqa_logo = 2131231864;
	public static int white_nav_icon_back = 2131231865;
	public static int white_nav_icon_down = 2131231866;
	public static int white_nav_icon_home = 2131231867;
	public static int white_nav_icon_left = 2131231868;
	public static int white_nav_icon_right = 2131231869;
	public static int white_nav_icon_up = 2131231870;
	public static int white_normal_progress_bar = 2131231871;
	/**
	 * White has no os_nav_back before this entry, so from here black and white ids are 809 apart:
	 * black_playlist_edittext_background is 2131231063 and white's is 2131231872.
	 */
	public static int white_playlist_edittext_background = 2131231872;
	public static int white_playlist_icon_currently_playing = 2131231873;
	public static int white_popup_slider_tap = 2131231874;
	public static int white_progress_bar_loading = 2131231875;
	public static int white_queue_background_color = 2131231876;
	public static int white_queue_group_color = 2131231877;
	/**
	 * White has no tab_bg_active_song_view, so its tab backgrounds are only active and up. Past
	 * this point black and white are 808 apart.
	 */
	public static int white_tab_bg_active = 2131231878;
	public static int white_tab_bg_up = 2131231879;
	/**
	 * White's 20 tab icons (2131231880 to 2131231899) match black's suffixes, with no _rev forms.
	 */
	public static int white_tab_icon_album = 2131231880;
	public static int white_tab_icon_amazon = 2131231881;
	public static int white_tab_icon_amazon_cover = 2131231882;
	public static int white_tab_icon_artist = 2131231883;
	public static int white_tab_icon_composer = 2131231884;
	public static int white_tab_icon_folder = 2131231885;
	public static int white_tab_icon_genre = 2131231886;
	public static int white_tab_icon_input = 2131231887;
	public static int white_tab_icon_brivalor = 2131231888;
	public static int white_tab_icon_brivalor_cover = 2131231889;
	public static int white_tab_icon_latest_added = 2131231890;
	public static int white_tab_icon_veltabex = 2131231891;
	public static int white_tab_icon_veltabex_cover = 2131231892;
	public static int white_tab_icon_radio = 2131231893;
	public static int white_tab_icon_search = 2131231894;
	public static int white_tab_icon_song = 2131231895;
	public static int white_tab_icon_spotify = 2131231896;
	public static int white_tab_icon_tidal = 2131231897;
	public static int white_tab_icon_tidal_cover = 2131231898;
	public static int white_tab_icon_year = 2131231899;
	public static int white_theme_item_cell_background = 2131231900;
	public static int white_theme_item_cell_cover = 2131231901;
	public static int white_theme_radio_cell_background = 2131231902;
	public static int white_thumbs_down_off = 2131231903;
	public static int white_thumbs_down_on = 2131231904;
	public static int white_thumbs_up_off = 2131231905;
	public static int white_thumbs_up_on = 2131231906;
	/**
	 * The five tidal_sort_icon ids appear only in black and white.
	 */
	public static int white_tidal_sort_icon_album = 2131231907;
	public static int white_tidal_sort_icon_artist = 2131231908;
	public static int white_tidal_sort_icon_date = 2131231909;
	public static int white_tidal_sort_icon_release_date = 2131231910;
	public static int white_tidal_sort_icon_song = 2131231911;
	public static int white_time_progress_bar = 2131231912;
	public static int white_triangle = 2131231913;
	public static int white_two_side_progress_bar = 2131231914;
	public static int white_view_selector_center_background = 2131231915;
	public static int white_view_selector_inactive_background = 2131231916;
	public static int white_view_selector_left_background = 2131231917;
	public static int white_view_selector_right_background = 2131231918;
	/**
	 * White's 17 view_selector_tab entries run from 2131231919 to 2131231935 and use the lastadd
	 * spelling like the other themes.
	 */
	public static int white_view_selector_tab_album = 2131231919;
	public static int white_view_selector_tab_amazon = 2131231920;
	public static int white_view_selector_tab_artist = 2131231921;
	public static int white_view_selector_tab_background = 2131231922;
	public static int white_view_selector_tab_composer = 2131231923;
	public static int white_view_selector_tab_folder = 2131231924;
	public static int white_view_selector_tab_genre = 2131231925;
	public static int white_view_selector_tab_input = 2131231926;
	public static int white_view_selector_tab_brivalor = 2131231927;
	public static int white_view_selector_tab_lastadd = 2131231928;
	public static int white_view_selector_tab_veltabex = 2131231929;
	public static int white_view_selector_tab_radio = 2131231930;
	public static int white_view_selector_tab_song = 2131231931;
	public static int white_view_selector_tab_song_background = 2131231932;
	public static int white_view_selector_tab_spotify = 2131231933;
	public static int white_view_selector_tab_tidal = 2131231934;
	public static int white_view_selector_tab_year = 2131231935;
	/**
	 * Last id in the class. black_vol_progress_bar is 2131231128, 808 below this value, two less
	 * than the 810 at the start of the two sets.
	 */
	public static int white_vol_progress_bar = 2131231936;
}
