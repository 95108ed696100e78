/*
 * Maps readable names to integer string resource ids, one public static int field per entry, so
 * other code can name a string instead of writing its raw number. The class has no methods and no
 * instance members, and being abstract it cannot be instantiated directly. Every value lies
 * between 2131886080 and 2131886827. Most fields are declared in rising numeric order, but several
 * groups are appended out of place, so a field's position in the file tells little about its
 * value. The fields are not final, so they are shared mutable state: an assignment anywhere is
 * seen by every later read.
 */
package app.resource;

/** String resource ids. */
public abstract class StringResources {

    /**
     * Because these fields are static but not final, they are not constant variables in the Java
     * sense. That has two effects. Code that reads them gets the value held at run time and not a
     * number copied in when it was compiled. They also cannot appear as case labels in a switch
     * statement, since those need constant expressions. Code that branches on an id must therefore
     * compare with if/else or look the id up in a map.
     */
    public static int a_z_index_bar = 2131886086;
    public static int about = 2131886114;
    public static int active_out = 2131886115;
    public static int add_album_to_playlist = 2131886116;
    public static int add_to_favorite = 2131886118;
    public static int add_to_playlist = 2131886119;
    /**
     * Numeric order here does not follow the alphabetical order of names. add_to_veltabex_playlist
     * is 2131886120 and add_to_tidal_playlist is 2131886121, even though "tidal" sorts before
     * "veltabex". So never work out a new or missing id from where its name would fall
     * alphabetically. Read the value from the field itself.
     */
    public static int add_to_veltabex_playlist = 2131886120;
    public static int add_to_tidal_playlist = 2131886121;
    public static int aes_output = 2131886122;
    public static int air_streaming = 2131886123;
    public static int airplay = 2131886124;
    public static int album = 2131886125;
    public static int album_artist = 2131886126;
    public static int album_name = 2131886127;
    public static int album_title = 2131886128;
    public static int album_year = 2131886129;
    public static int albums = 2131886130;
    public static int alert = 2131886131;
    public static int all_genre = 2131886132;
    public static int amazon = 2131886133;
    public static int amazon_music_error = 2131886134;
    public static int amazon_music_login_error = 2131886136;
    public static int amazon_music_setting = 2131886138;
    public static int amazon_too_many_request = 2131886142;
    public static int amber = 2131886143;
    public static int analog = 2131886144;
    public static int analog_audio_output_level = 2131886145;
    public static int analysing = 2131886147;
    public static int analyzing = 2131886148;
    public static int app = 2131886150;
    public static int app_name = 2131886151;
    public static int app_options = 2131886152;
    public static int appearance = 2131886154;
    public static int are_you_sure_you_want_to_overwrite_s_q = 2131886155;
    public static int are_you_sure_you_want_to_permenantly_delete_s_q = 2131886156;
    public static int are_you_sure_you_want_to_replace_the_current_playlist_with_s_q = 2131886157;
    public static int artist_or_composer_sorted_by = 2131886158;
    public static int artists = 2131886159;
    public static int artwork_description_alignment = 2131886160;
    public static int artwork_zooming = 2131886162;
    /**
     * analog_output_balance (2131886146) is declared after artwork_zooming, yet its value falls
     * between analog_audio_output_level (2131886145) and analysing (2131886147). Where a field is
     * declared has no effect on its value or on lookups by value. When you check whether a number
     * is already taken, search the whole class and not just the nearby lines.
     */
    public static int analog_output_balance = 2131886146;
    public static int audio = 2131886163;
    public static int audio_normalization = 2131886164;
    public static int auth_base_param = 2131886165;
    public static int auth_login_domain = 2131886166;
    public static int auth_login_domain_stage = 2131886167;
    public static int auth_redirect_full_link = 2131886168;
    public static int auth_redirect_scheme = 2131886169;
    public static int auth_redirect_scheme_lower = 2131886170;
    public static int auto = 2131886171;
    public static int backward_and_forward_navigation = 2131886172;
    public static int bad_tunein_radio_sign_in = 2131886173;
    public static int bestsellers = 2131886174;
    public static int bitstream = 2131886175;
    public static int black = 2131886176;
    public static int bottom = 2131886177;
    /**
     * bright (2131886185) is declared before breadcrumb_trail (2131886184), so the numbers step
     * down here by one. Code that loops over these fields expecting rising values would go wrong
     * at this pair and at similar swaps below.
     */
    public static int bright = 2131886185;
    public static int breadcrumb_trail = 2131886184;
    public static int browse_data_outdated = 2131886186;
    public static int cancel = 2131886187;
    public static int cancelling_upgrade = 2131886188;
    public static int cannot_load_last_server = 2131886189;
    public static int center = 2131886190;
    public static int change_wifi = 2131886191;
    public static int charging = 2131886195;
    public static int check_for_firmware_updates = 2131886196;
    public static int checking = 2131886197;
    public static int choose_a_lumin_player_and_music_library = 2131886198;
    public static int choose_a_theme = 2131886199;
    public static int choose_from_5_colour_themes_in_s_settings__gt__app_options = 2131886200;
    public static int clear_amazon_playlist_q = 2131886201;
    public static int clear_log = 2131886202;
    public static int clear_login = 2131886203;
    public static int clear_playlist_q = 2131886204;
    public static int close = 2131886206;
    public static int coaxial_bnc_output = 2131886207;
    public static int coaxial_rca_output = 2131886208;
    /**
     * compilation (2131886229) follows coaxial_rca_output (2131886208). No field in this class
     * holds any of the twenty values from 2131886209 to 2131886228. Ids are not contiguous, so
     * adding or subtracting one from an id to reach a neighbouring string can land on a number
     * that no field names here.
     */
    public static int compilation = 2131886229;
    public static int composer = 2131886230;
    public static int composer_tab = 2131886231;
    public static int confirm_create_random_album_queue = 2131886232;
    public static int confirm_create_random_play_queue = 2131886233;
    public static int confirm_when_clear_playlist = 2131886234;
    public static int connect = 2131886235;
    public static int control_usb_dac_volume = 2131886236;
    public static int copy = 2131886237;
    public static int cover_art = 2131886239;
    public static int create_new = 2131886240;
    public static int create_new_playlist = 2131886241;
    public static int create_random_play_queue = 2131886242;
    public static int cur_lang = 2131886243;
    public static int custom = 2131886244;
    public static int dark = 2131886245;
    public static int data_timeout = 2131886246;
    public static int date = 2131886247;
    /**
     * de_emp_and_inv_ph (2131886248) begins a run of five ids, 2131886248 to 2131886252, that is
     * split across the class. de_emphasis (2131886249) and de_emphasis_for_441khz_cd_files
     * (2131886250) are declared near the end of the class, and debug_log (2131886251) later still.
     * default_radio_stations (2131886252) comes on the next line. Keep that spread in mind when
     * renumbering or checking this range.
     */
    public static int de_emp_and_inv_ph = 2131886248;
    public static int default_radio_stations = 2131886252;
    public static int default_title = 2131886253;
    public static int deleting = 2131886255;
    public static int deleting_database = 2131886256;
    public static int digital_audio_output = 2131886257;
    /**
     * dsd_dop (2131886282) and dsd_to_pcm (2131886283) sit among the digital_* fields, but their
     * values continue after dsd (2131886280) and dsd__and__inv_ph (2131886281). That makes one run
     * of four consecutive ids, 2131886280 to 2131886283, declared in three separate places.
     */
    public static int dsd_dop = 2131886282;
    public static int dsd_to_pcm = 2131886283;
    public static int digital_audio_output_option = 2131886258;
    public static int digital_audio_output_setting = 2131886259;
    public static int dim = 2131886260;
    public static int direct_stream_digital = 2131886261;
    public static int disable = 2131886262;
    public static int disable_auto_lock = 2131886264;
    /**
     * disable_amazon_music (2131886263) comes after disable_auto_lock (2131886264). The whole
     * disable_* run takes 2131886262 to 2131886268 without a break. Its missing member,
     * disable_brivalor (2131886265), is declared near the end of the class, so all seven slots in
     * that range are taken.
     */
    public static int disable_amazon_music = 2131886263;
    public static int disable_veltabex = 2131886266;
    public static int disable_tidal = 2131886267;
    public static int disable_volume_control_warning = 2131886268;
    public static int disc = 2131886269;
    public static int discovery = 2131886270;
    public static int discrete = 2131886271;
    public static int display_app_name = 2131886272;
    public static int display_device_full_name = 2131886273;
    public static int display_device_name = 2131886274;
    public static int do_you_want_to_overwrite_it_q = 2131886275;
    public static int double_tap = 2131886277;
    public static int downloading = 2131886278;
    public static int downloading_database = 2131886279;
    public static int dsd = 2131886280;
    /**
     * From here to the blank line, the fields are out of numeric place. minimserver_rescan
     * (2131886455) belongs beside minimserver_decode (2131886454) and minute_string (2131886456).
     * The amazon_music_* ids below fill the slots 2131886135 to 2131886141, between
     * amazon_music_error (2131886134) and amazon_too_many_request (2131886142).
     * enable_amazon_music (2131886286) sits between edit_input_name (2131886285) and enable_brivalor
     * (2131886287).
     */
    public static int minimserver_rescan = 2131886455;
    public static int amazon_music_free = 2131886135;
    public static int amazon_music_prime = 2131886137;
    public static int amazon_music_standard = 2131886139;
    public static int amazon_music_unlimited = 2131886140;
    public static int enable_amazon_music = 2131886286;
    public static int amazon_music_username = 2131886141;

    /**
     * edge (2131886284) starts the run up to enable_tidal (2131886289). Two of its slots are
     * declared elsewhere: enable_amazon_music (2131886286) in the out-of-order block above, and
     * enable_brivalor (2131886287) near the end of the class. Together these make 2131886284 to
     * 2131886289 fully occupied.
     */
    public static int edge = 2131886284;
    public static int edit_input_name = 2131886285;
    public static int enable_veltabex = 2131886288;
    public static int enable_tidal = 2131886289;
    public static int enter_veltabex_login_email_and_password = 2131886290;
    public static int enter_tidal_login_id_and_password = 2131886291;
    public static int ep__and__single = 2131886292;
    public static int error = 2131886293;
    public static int errornot_enough_free_space = 2131886296;
    public static int essential_discography = 2131886297;
    public static int exit_confirm_message = 2131886298;
    public static int external = 2131886300;
    public static int external_clock = 2131886301;
    public static int extracting = 2131886302;
    public static int extracting_database = 2131886303;
    public static int favorite_albums = 2131886309;
    public static int favorite_artists = 2131886310;
    public static int favorite_playlists = 2131886311;
    public static int favorite_tracks = 2131886312;
    public static int favorites = 2131886313;
    public static int file_exists = 2131886314;
    public static int file_info = 2131886315;
    public static int filter = 2131886316;
    public static int filtered = 2131886317;
    public static int find = 2131886318;
    public static int folder = 2131886320;
    public static int follow_now_playing = 2131886321;
    public static int for_full_instructions_on_how_to_get_the_most_from_the_lumin_app_see_the_full = 2131886322;
    public static int free_account_is_not_supported = 2131886323;
    public static int free_trial = 2131886324;
    public static int front_panel_display = 2131886325;
    public static int front_panel_mode = 2131886326;
    public static int front_panel_play_time = 2131886327;
    public static int front_panel_volume = 2131886328;
    public static int full = 2131886329;
    public static int full_screen_album_art_metadata_display = 2131886330;
    public static int full_screen_now_playing = 2131886331;
    public static int genre = 2131886333;
    public static int get_spotify = 2131886334;
    public static int google_drive_delete_warning = 2131886338;
    public static int google_drive_setting_title = 2131886341;
    public static int goto_setting = 2131886345;
    public static int group_album_by = 2131886346;
    public static int group_by_musical_work = 2131886348;
    public static int help = 2131886350;
    public static int hide = 2131886351;
    public static int hint_highlight = 2131886353;
    public static int hint_highlight2 = 2131886354;
    public static int hint_highlight3 = 2131886355;
    public static int hints_and_tips = 2131886356;
    public static int hour_string = 2131886357;
    public static int idle_sleep = 2131886359;
    public static int in_s_settings = 2131886360;
    public static int inactive_account = 2131886361;
    public static int indexing_database = 2131886362;
    public static int information = 2131886363;
    public static int initializing = 2131886364;
    public static int initializing_index = 2131886365;
    public static int input = 2131886366;
    public static int input_name_too_long = 2131886367;
    public static int internal = 2131886368;
    public static int invalid_filename = 2131886372;
    public static int invalid_input_name = 2131886373;
    public static int invalid_input_port = 2131886374;
    public static int invalid_playlist_name = 2131886375;
    public static int invert_phase = 2131886376;
    public static int items = 2131886378;
    public static int k_hz = 2131886379;
    public static int language = 2131886385;
    public static int last_modified = 2131886386;
    public static int learn_more = 2131886387;
    public static int leedh_vol = 2131886388;
    public static int let_user_connect_wifi_message = 2131886389;
    public static int library_is_scanning_new_music_please_wait = 2131886390;
    public static int library_options = 2131886391;
    public static int light = 2131886392;
    public static int listen_to_sender = 2131886393;
    public static int load = 2131886394;
    public static int load_s_and_replace_current_playlist_q = 2131886396;
    public static int load_server = 2131886397;
    public static int loading = 2131886398;
    public static int loading_media = 2131886399;
    public static int location_network_is_required = 2131886400;
    public static int location_services_disabled = 2131886401;
    public static int log_in_to_tidal_and_veltabex_in_s_settings__gt__player_options_then_access_music_with_these_tabs = 2131886402;
    public static int logging_in = 2131886403;
    public static int login = 2131886404;
    public static int login_s = 2131886405;
    public static int login_success = 2131886406;
    public static int logout = 2131886407;
    public static int logout_tunein = 2131886408;
    public static int low = 2131886409;
    public static int lumin = 2131886410;
    public static int lumin_always_plays_from_it_apos_s_play_queue = 2131886411;
    public static int lumin_creates_a_play_queue_from_all_your_chosen_music = 2131886412;
    public static int lumin_library_rescan = 2131886413;
    public static int lumin_name = 2131886414;
    public static int lumin_online_manual = 2131886415;
    public static int manual_search_host = 2131886429;
    /**
     * max_vol (2131886452) follows manual_search_host (2131886429), a jump of 23. None of
     * 2131886430 to 2131886451 is held by a field in this class, so a value in that range passed
     * to code expecting one of these ids matches no name here.
     */
    public static int max_vol = 2131886452;
    public static int message = 2131886453;
    public static int minimserver_decode = 2131886454;
    public static int minute_string = 2131886456;
    public static int more = 2131886457;
    public static int more_hints_and_tips = 2131886458;
    public static int most_streamed = 2131886459;
    public static int mqa_analog_out = 2131886460;
    public static int mqa_mode = 2131886462;
    public static int mqa_passthrough = 2131886463;
    /**
     * multi_room (2131886526) follows mqa_passthrough (2131886463), the widest jump in the class.
     * It leaves 62 values, 2131886464 to 2131886525, with no field here. The fact that the lowest
     * and highest ids here are 748 apart does not mean the class covers that many strings.
     */
    public static int multi_room = 2131886526;
    public static int music_library = 2131886527;
    public static int music_library_options = 2131886528;
    public static int music_panel = 2131886529;
    public static int music_player = 2131886530;
    public static int my_playlists = 2131886531;
    public static int name = 2131886532;
    public static int network_error = 2131886533;
    public static int network_led = 2131886534;
    public static int never = 2131886535;
    public static int new_input_name = 2131886537;
    public static int new_playlist_name = 2131886538;
    public static int new_releases = 2131886539;
    public static int new_renderer_firmware = 2131886540;
    public static int new_server_firmware = 2131886541;
    public static int newest_added_to_the_server = 2131886542;
    public static int news_firmware = 2131886543;
    public static int next_hint = 2131886544;
    public static int no = 2131886545;
    public static int no_cap = 2131886546;
    public static int no_result = 2131886547;
    public static int no_saved_playlist = 2131886548;
    public static int none = 2131886549;
    public static int normal = 2131886550;
    public static int not_found = 2131886551;
    public static int not_installed = 2131886552;
    public static int now_playing = 2131886553;
    public static int ocxo = 2131886554;
    public static int off = 2131886555;
    public static int offline = 2131886556;
    public static int ok = 2131886557;
    public static int on = 2131886558;
    public static int open_playlist = 2131886559;
    public static int open_spotify = 2131886560;
    public static int operation = 2131886561;
    public static int optical_output = 2131886562;
    public static int option = 2131886563;
    public static int options = 2131886564;
    public static int order_album = 2131886565;
    public static int order_artist = 2131886566;
    public static int order_date_added = 2131886567;
    public static int order_name = 2131886568;
    public static int order_popular = 2131886569;
    public static int order_release_date = 2131886570;
    public static int order_title = 2131886571;
    public static int order_track_length = 2131886572;
    public static int original = 2131886573;
    public static int overwrite = 2131886575;
    public static int overwrite_existing = 2131886576;
    public static int overwrite_existing_playlist = 2131886577;
    public static int password = 2131886578;
    public static int password_s = 2131886579;
    public static int pcm_output_bit_depth = 2131886585;
    public static int pcm_to_dsd = 2131886586;
    public static int pdf_booklet = 2131886587;
    public static int permanent = 2131886588;
    public static int pinch_to_zoom_artwork = 2131886589;
    public static int play_later = 2131886590;
    public static int play_next = 2131886591;
    public static int play_now = 2131886592;
    public static int player_options = 2131886594;
    public static int playing = 2131886595;
    public static int playlist_contains_0_brivalor_tracks = 2131886596;
    public static int playlist_contains_0_veltabex_tracks = 2131886597;
    public static int playlist_contains_0_tidal_tracks = 2131886598;
    public static int playlist_index = 2131886599;
    public static int playlist_is_full = 2131886600;
    public static int playlist_name = 2131886601;
    public static int playlist_name_already_exists = 2131886602;
    public static int playlist_not_found = 2131886603;
    public static int playlist_numbering = 2131886604;
    public static int playlists = 2131886605;
    public static int please_enable_for_upnp_discovery = 2131886606;
    public static int please_enable_location = 2131886607;
    public static int please_enable_location_for_scan_device = 2131886608;
    public static int please_enter_playlist_name = 2131886609;
    public static int please_select_a_lumin = 2131886610;
    public static int please_select_a_server = 2131886611;
    public static int plex_confirm_sign_out = 2131886612;
    public static int plex_email = 2131886613;
    public static int plex_friendly_name = 2131886614;
    public static int plex_setting = 2131886615;
    public static int plex_sign_in = 2131886616;
    public static int plex_sign_in_msg = 2131886617;
    public static int plex_sign_in_title = 2131886618;
    public static int plex_sign_out = 2131886619;
    public static int plex_username = 2131886620;
    public static int plex_waiting = 2131886621;
    public static int plex_waiting_sign_in = 2131886622;
    public static int plural = 2131886623;
    public static int power = 2131886624;
    public static int press_and_hold_on_any_item_in_the_browse_playlist_or_now_playing_areas_to_open_a_pop_up_n_eg_add_whole_album_without_leaving_the_artwork_view_of_the_app = 2131886625;
    public static int press_and_hold_to_factory_reset = 2131886626;
    public static int press_and_hold_to_reset_database = 2131886627;
    public static int press_awards = 2131886628;
    public static int purchases = 2131886630;
    /**
     * veltabex (2131886631) and its related fields run up to veltabex_setting (2131886639). They
     * sit numerically between purchases (2131886630) and qrono (2131886641), not where their names
     * fall alphabetically. Two slots in this area are declared near the end: veltabex_login
     * (2131886636) and qobuzissime (2131886640).
     */
    public static int veltabex = 2131886631;
    public static int veltabex__plus__tidal = 2131886632;
    public static int veltabex_connect = 2131886633;
    public static int veltabex_email = 2131886634;
    public static int veltabex_error = 2131886635;
    public static int veltabex_login_error = 2131886637;
    public static int veltabex_playlists = 2131886638;
    public static int veltabex_setting = 2131886639;
    public static int qrono = 2131886641;
    public static int queue = 2131886642;
    public static int radio_channel_updated = 2131886643;
    public static int re_sampling = 2131886644;
    public static int recheck_volume = 2131886645;
    public static int related_albums = 2131886646;
    public static int related_artists = 2131886647;
    public static int reload_data = 2131886648;
    public static int reload_data_from_server_q = 2131886649;
    public static int reload_music_library = 2131886650;
    public static int reload_music_library_q = 2131886651;
    public static int remote_access = 2131886652;
    public static int remote_host = 2131886653;
    public static int remote_port = 2131886654;
    public static int remove = 2131886655;
    public static int remove_duplicate_entries_in_playlist = 2131886656;
    public static int remove_from_collected = 2131886657;
    public static int remove_from_favorite = 2131886658;
    public static int remove_music_library = 2131886659;
    public static int remove_music_library_q = 2131886660;
    public static int remove_oldest_entries_in_playlist_if_full = 2131886661;
    public static int remove_playlist = 2131886662;
    public static int rename = 2131886664;
    public static int rename_playlist = 2131886665;
    public static int renderer_connection_lost = 2131886666;
    /**
     * replace (2131886681) follows renderer_connection_lost (2131886666). The fourteen values
     * between them, 2131886667 to 2131886680, all belong to the renderer_* block declared further
     * down.
     */
    public static int replace = 2131886681;
    public static int replace_current_playlist_q = 2131886682;
    public static int reset_instruction = 2131886683;
    public static int retry = 2131886684;
    public static int roon_ready = 2131886685;
    public static int s___album = 2131886686;
    public static int s___artist = 2131886687;
    public static int s___playlist = 2131886688;
    public static int s___track = 2131886689;
    public static int s_app = 2131886690;
    public static int s_name = 2131886691;
    public static int save = 2131886692;
    public static int save_as_s_overwrite_existing_q = 2131886693;
    public static int save_brivalor_item_to_brivalor_playlist = 2131886694;
    public static int save_or_load_playlist = 2131886695;
    public static int save_playlist = 2131886696;
    public static int save_veltabex = 2131886697;
    public static int save_veltabex_item_to_veltabex_playlist = 2131886698;
    public static int save_the_current_playlist_as_s_q = 2131886699;
    public static int save_the_current_playlist_to_veltabex_as_s_q = 2131886700;
    public static int save_the_current_playlist_to_tidal_as_s_q = 2131886701;
    public static int save_tidal = 2131886702;
    public static int save_tidal_item_to_tidal_playlist = 2131886703;
    public static int saved_playlist = 2131886704;
    public static int saved_playlist_filtered = 2131886705;
    public static int scan_device = 2131886706;
    public static int scan_device_by_ap = 2131886707;
    public static int scan_device_dialog_message = 2131886708;
    public static int scan_device_dialog_title = 2131886709;
    public static int screen_off = 2131886710;
    public static int search = 2131886711;
    public static int search_mode = 2131886713;
    public static int search_return_0_result = 2131886714;
    public static int searching = 2131886716;
    public static int second_string = 2131886719;
    public static int select_a_lumin = 2131886720;
    public static int select_by_veltabex = 2131886723;
    public static int select_wifi = 2131886724;
    public static int selected = 2131886725;
    public static int sender = 2131886726;
    public static int server_busy = 2131886727;
    public static int server_factory_reset = 2131886728;
    public static int server_is_offline = 2131886729;
    public static int server_is_offline_continue_q = 2131886730;
    public static int server_not_found_message = 2131886731;
    public static int setting = 2131886732;
    public static int setting_dop = 2131886733;
    public static int setting_dsd = 2131886734;
    public static int setting_pcm = 2131886735;
    public static int setting_release_date = 2131886736;
    public static int setting_release_note = 2131886737;
    public static int setup = 2131886738;
    public static int show = 2131886739;
    public static int show_album_art = 2131886740;
    public static int show_full_date = 2131886741;
    public static int show_start_up_hint_again = 2131886742;
    public static int sign_in_with_google = 2131886745;
    public static int sign_up = 2131886746;
    public static int single_tap = 2131886747;
    public static int skip = 2131886748;
    public static int smb_enable = 2131886749;
    public static int smb_require_login = 2131886750;
    public static int song = 2131886751;
    public static int song_artist = 2131886752;
    public static int song_title = 2131886753;
    public static int spdif = 2131886756;
    public static int spotify = 2131886757;
    public static int spotify_connect = 2131886758;
    public static int spotify_instruction = 2131886759;
    public static int spotify_setting = 2131886760;
    public static int spotify_title = 2131886761;
    public static int standby = 2131886762;
    public static int start_up_hints = 2131886763;
    public static int still_trending = 2131886765;
    public static int stream_icon_location = 2131886766;
    public static int subscribe_playlist = 2131886767;
    public static int suggested_tracks = 2131886768;
    public static int swipe_the_whole_screen_to_view_edit_and_save_this_list = 2131886769;
    public static int system_navigation_bar = 2131886770;
    public static int tablet_user_interface = 2131886771;
    public static int tap_and_hold_for_more_options = 2131886772;
    public static int tap_on_song_list = 2131886773;
    public static int tap_to_play_in_playlist = 2131886774;
    public static int tapping_this_button_pops_up_a_n_breadcrumb_trail_of_the_navigation_path_to_get_to_this_point = 2131886775;
    public static int theme = 2131886776;
    public static int tidal = 2131886777;
    public static int tidal_connect = 2131886778;
    public static int tidal_error = 2131886779;
    public static int tidal_login_error = 2131886781;
    public static int tidal_setting = 2131886782;
    public static int tidal_username = 2131886783;
    public static int top_tracks = 2131886786;
    public static int track_number = 2131886787;
    public static int tracks = 2131886788;
    public static int transient_cap = 2131886789;
    public static int ultra_sonic_filter_for_dsd_playback = 2131886791;
    public static int unknown = 2131886792;
    public static int unselect_the_music_library_q = 2131886793;
    public static int unsubscribe_playlist = 2131886794;
    public static int update_music_library = 2131886795;
    public static int update_radio_channels = 2131886796;
    public static int updating_internet_radio = 2131886797;
    public static int updating_library = 2131886798;
    public static int upgrade_from_s_to_s_q = 2131886799;
    public static int upgrading = 2131886800;
    public static int upnp_mode = 2131886801;
    public static int usb = 2131886803;
    public static int usb_audio_output = 2131886805;
    /**
     * usb__or__spdif_mode (2131886804) is declared after usb_audio_output (2131886805), so the
     * values step down by one here. usb (2131886803) and upnp_search (2131886802) complete the run
     * 2131886801 to 2131886805. upnp_search is declared near the end of the class.
     */
    public static int usb__or__spdif_mode = 2131886804;
    public static int use_google_dns = 2131886806;
    public static int user_interface = 2131886807;
    public static int version = 2131886808;
    public static int volume_control = 2131886809;
    public static int volume_control_is_disabled = 2131886810;
    public static int warning = 2131886811;
    public static int we_use_the_local_network_to_connect_your_music_streaming_product = 2131886812;
    public static int white = 2131886813;
    public static int wifi_on_message = 2131886814;
    public static int wifi_on_title = 2131886815;
    public static int wifi_password = 2131886816;
    public static int wifi_setup = 2131886817;
    public static int wifi_setup_permission_message = 2131886818;
    public static int wifi_setup_permission_title = 2131886819;
    public static int wifi_setup_success_message = 2131886820;
    public static int wifi_setup_success_title = 2131886821;
    public static int wifi_setup_udp_fail_message = 2131886822;
    public static int wifi_setup_udp_fail_title = 2131886823;
    public static int wifi_ssid = 2131886824;
    public static int year = 2131886825;
    public static int yes = 2131886826;
    public static int yes_cap = 2131886827;
    /**
     * The renderer_* fields from here down take every value from 2131886667 to 2131886680, but are
     * listed in no numeric order. renderer_waiting_title (2131886680) comes first and
     * renderer_find_message (2131886667) near the end. With renderer_connection_lost (2131886666)
     * and replace (2131886681), this makes one unbroken range of sixteen ids.
     */
    public static int renderer_waiting_title = 2131886680;
    public static int renderer_waiting_message = 2131886679;
    public static int renderer_not_found_warning = 2131886672;
    public static int renderer_not_found_message = 2131886671;
    public static int renderer_not_found_link_text = 2131886670;
    public static int renderer_waiting_error_message = 2131886678;
    public static int renderer_find_title = 2131886669;
    public static int renderer_find_message = 2131886667;
    public static int renderer_find_message_s = 2131886668;
    public static int renderer_setup_found_device_message = 2131886674;
    public static int renderer_setup_found_device_button_display = 2131886673;
    public static int renderer_setup_found_device_title = 2131886675;
    public static int renderer_setup_timeout_message = 2131886676;
    public static int renderer_setup_timeout_title = 2131886677;
    public static int sort_your_music = 2131886754;

    /**
     * The fields below are appended after the main list. Each value fills a slot between two
     * earlier neighbours. For example, artwork_shadow (2131886161) falls between
     * artwork_description_alignment (2131886160) and artwork_zooming (2131886162), and title_label
     * (2131886784) between tidal_username (2131886783) and top (2131886785). A new field placed
     * here must still take a number that no other field in the class uses.
     */
    public static int artwork_shadow = 2131886161;
    public static int title_label = 2131886784;
    public static int dop__and__inv_ph = 2131886276;
    public static int dsd__and__inv_ph = 2131886281;
    public static int de_emphasis = 2131886249;
    public static int de_emphasis_for_441khz_cd_files = 2131886250;
    /**
     * internet_radio, internet_radio_setting and internet_radio_station take 2131886369 to
     * 2131886371. That range lies exactly between internal (2131886368) and invalid_filename
     * (2131886372), so there is no free number between those two earlier fields.
     */
    public static int internet_radio = 2131886369;
    public static int internet_radio_setting = 2131886370;
    public static int internet_radio_station = 2131886371;
    public static int tunein_radio_sign_in = 2131886790;
    public static int lumin_power = 2131886416;
    public static int top = 2131886785;
    public static int lumin_streaming = 2131886417;
    public static int select_a_music_library = 2131886721;
    public static int select_a_player = 2131886722;
    /**
     * Names that start with an underscore hold the lowest values in this class, 2131886080 through
     * 2131886085. This matches '_' followed by a digit or 's'/'n' sorting ahead of a_z_index_bar
     * (2131886086) in the ordering the values follow.
     * _star_brivalor_is_supported_only_on_certain_models (2131886085) is the last of them.
     */
    public static int _star_brivalor_is_supported_only_on_certain_models = 2131886085;
    /**
     * _16_bit (2131886081) and _24_bit (2131886083) alternate with _1_hour (2131886082), which is
     * declared at the very end of the class. That is why the underscore fields show gaps when read
     * one after another in this file, even though their values do not.
     */
    public static int _16_bit = 2131886081;
    public static int _24_bit = 2131886083;
    public static int _native = 2131886084;
    /**
     * mqa_digital_out (2131886461) fills the single slot between mqa_analog_out (2131886460) and
     * mqa_mode (2131886462). That makes the mqa_* ids 2131886460 to 2131886463 consecutive.
     */
    public static int mqa_digital_out = 2131886461;
    public static int debug_log = 2131886251;
    /**
     * The brivalor fields take 2131886380 to 2131886384 and are declared here in no particular
     * numeric order. Numerically they sit between k_hz (2131886379) and language (2131886385).
     * Other brivalor-named fields fall elsewhere, such as disable_brivalor (2131886265) and
     * enable_brivalor (2131886287), because their values follow their own names.
     */
    public static int brivalor = 2131886380;
    public static int brivalor_username = 2131886384;
    public static int brivalor_setting = 2131886383;
    public static int brivalor_error = 2131886382;
    public static int enable_brivalor = 2131886287;
    public static int disable_brivalor = 2131886265;
    public static int brivalor_account_being_used_elsewhere = 2131886381;
    /**
     * veltabex_login (2131886636) falls between veltabex_error (2131886635) and
     * veltabex_login_error (2131886637). tidal_login (2131886780) takes the matching slot between
     * tidal_error (2131886779) and tidal_login_error (2131886781). Both services therefore use
     * three consecutive ids for error, login and login error.
     */
    public static int veltabex_login = 2131886636;
    public static int tidal_login = 2131886780;
    /**
     * Each field here goes into a one-number gap in the main list. new_firmware (2131886536) fits
     * between never and new_input_name. load_album (2131886395) fits between load and
     * load_s_and_replace_current_playlist_q. remove_track (2131886663) fits between
     * remove_playlist and rename. group_by_album_in_playlist (2131886347) fits between
     * group_album_by and group_by_musical_work.
     */
    public static int new_firmware = 2131886536;
    public static int load_album = 2131886395;
    public static int remove_track = 2131886663;
    public static int group_by_album_in_playlist = 2131886347;
    /**
     * playback_clock_source (2131886593) sits between play_now (2131886592) and player_options
     * (2131886594). output_clock_source (2131886574) sits between original (2131886573) and
     * overwrite (2131886575). Because the declarations are spread out, the two clock-source ids
     * are far apart in value.
     */
    public static int playback_clock_source = 2131886593;
    public static int output_clock_source = 2131886574;
    public static int qobuzissime = 2131886640;
    public static int add_to_collected = 2131886117;
    public static int upnp_search = 2131886802;
    /**
     * google_drive_logout_msg (2131886339) and google_drive_logout_title (2131886340) fill the
     * slots between google_drive_delete_warning (2131886338) and google_drive_setting_title
     * (2131886341). That makes the google_drive_* ids 2131886338 to 2131886341 consecutive.
     */
    public static int google_drive_logout_msg = 2131886339;
    public static int google_drive_logout_title = 2131886340;

    /**
     * _15_minutes (2131886080) holds the smallest value in the class. yes_cap (2131886827) holds
     * the largest. Neither bound is enforced anywhere in this class, so code that tests whether an
     * int is one of these ids must compare it against actual field values, not just against that
     * range.
     */
    public static int _15_minutes = 2131886080;
    public static int _1_hour = 2131886082;
}
