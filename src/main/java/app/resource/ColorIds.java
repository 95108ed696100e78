/*
 * Holds 375 public static int fields, one number per name, declared in strictly ascending order of
 * value from 2130968615 to 2130970151, so no two fields share a value. There are no methods and
 * the class is abstract, so it is used only through its static fields. The names cover icons,
 * sizes, flags and shapes as well as colours, and nothing in the code ties a field to a colour.
 * Because the fields are not final they are not compile-time constants: readers get the current
 * value at run time, switch case labels cannot use them, and an assignment anywhere changes the
 * value for every reader.
 */
package app.resource;

public abstract class ColorIds
{
    /**
     * The lowest value in the class; the next field is 2130968617, so 2130968616 is unused here.
     */
    public static int activityIndicatorColor = 2130968615;
    public static int add_circle_outline = 2130968617;
    /**
     * The five fields from here through album_select_cover_color run without a gap, 2130968618 to
     * 2130968622.
     */
    public static int albumViewAlbumLabelColor = 2130968618;
    public static int albumViewAlbumLabelShadowColor = 2130968619;
    public static int albumViewOtherLabelColor = 2130968620;
    public static int albumViewOtherLabelShadowColor = 2130968621;
    public static int album_select_cover_color = 2130968622;
    /**
     * Two values, 2130968623 and 2130968624, are skipped before this field; it and the next take
     * 2130968625 and 2130968626.
     */
    public static int alertDialogFontColor = 2130968625;
    public static int alertDialogFontShadowColor = 2130968626;
    /**
     * A run of ten consecutive values, 2130968629 to 2130968638, ends at
     * allSongHeaderTitleFontColor; 2130968627 and 2130968628 are unused.
     */
    public static int allSongCellBottomLineColor = 2130968629;
    public static int allSongCellColor = 2130968630;
    public static int allSongCellFontFontColor = 2130968631;
    public static int allSongCellFontFontShadowColor = 2130968632;
    public static int allSongCellTitleFontColor = 2130968633;
    public static int allSongCellTopLineColor = 2130968634;
    public static int allSongHeaderColor = 2130968635;
    public static int allSongHeaderFontColor = 2130968636;
    public static int allSongHeaderFontShadowColor = 2130968637;
    public static int allSongHeaderTitleFontColor = 2130968638;
    /**
     * Jumps from 2130968638 to 2130968643, leaving four values unused before this pair.
     */
    public static int amazon_icon_background = 2130968643;
    public static int amazon_icon_cover = 2130968644;
    /**
     * The five fields from here to artist_text_style take 2130968655 through 2130968659 with no
     * gaps.
     */
    public static int artDisplayViewBannerColor = 2130968655;
    public static int artDisplayViewBannerFontColor = 2130968656;
    public static int artDisplayViewBannerFontShadowColor = 2130968657;
    public static int artWorkShadowColor = 2130968658;
    public static int artist_text_style = 2130968659;
    /**
     * Three consecutive values, 2130968670 to 2130968672; these names read as sizes and spacing,
     * yet they are stored like every other field, as a plain int.
     */
    public static int auto_scale_height_factory = 2130968670;
    public static int auto_scale_space_multiplier = 2130968671;
    public static int auto_scale_spacing_add = 2130968672;
    /**
     * Eight consecutive values from 2130968706 to 2130968713 end at blackOverlay, after 33 unused
     * numbers starting at 2130968673.
     */
    public static int bg_3d_browse_shadow = 2130968706;
    public static int bg_3d_nav_bar = 2130968707;
    public static int bg_3d_now_playing = 2130968708;
    public static int bg_3d_playlist = 2130968709;
    public static int bg_3d_playlist_album_group = 2130968710;
    public static int bg_3d_playlist_nav = 2130968711;
    public static int bg_3d_playlist_shadow = 2130968712;
    public static int blackOverlay = 2130968713;
    /**
     * Eighteen fields, 2130968737 through 2130968754, each one value above the last.
     */
    public static int browseBackgroundColor = 2130968737;
    public static int browseBottomBorderColor = 2130968738;
    public static int browseButtonColor = 2130968739;
    public static int browseFileFontColor = 2130968740;
    public static int browseFilterLabelFontColor = 2130968741;
    public static int browseFilterLabelFontDisableColor = 2130968742;
    public static int browseFilterLabelFontShadowColor = 2130968743;
    public static int browseItemCellColorBk = 2130968744;
    public static int browseItemTextColor = 2130968745;
    public static int browseJumpViewBackground = 2130968746;
    public static int browseJumpViewHide = 2130968747;
    public static int browseJumpViewShow = 2130968748;
    public static int browseMultiSelectBkColor = 2130968749;
    public static int browsePanelBackgroundColor = 2130968750;
    public static int browsePanelTabletBackgroundColor = 2130968751;
    public static int browseScrollBarDisplayColor = 2130968752;
    public static int browseTitleFontColor = 2130968753;
    public static int browseTopBorderColor = 2130968754;
    /**
     * The longest unbroken run in the class: 44 fields from 2130968772 to 2130968815, one per
     * value, through button_icon_vol_up.
     */
    public static int button_bg = 2130968772;
    public static int button_bg_100 = 2130968773;
    public static int button_bg_77 = 2130968774;
    public static int button_bg_dropdown = 2130968775;
    public static int button_bg_selector_77 = 2130968776;
    public static int button_bg_tab_active_center = 2130968777;
    public static int button_bg_tab_active_left = 2130968778;
    public static int button_bg_tab_active_right = 2130968779;
    public static int button_bg_tab_center = 2130968780;
    public static int button_bg_tab_left = 2130968781;
    public static int button_bg_tab_right = 2130968782;
    public static int button_circle = 2130968783;
    public static int button_icon_browser = 2130968784;
    public static int button_icon_clear = 2130968785;
    public static int button_icon_contract = 2130968786;
    public static int button_icon_currently_playing = 2130968787;
    public static int button_icon_delete = 2130968788;
    public static int button_icon_edit = 2130968789;
    public static int button_icon_exit = 2130968790;
    public static int button_icon_expand = 2130968791;
    public static int button_icon_fast_forward = 2130968792;
    public static int button_icon_load = 2130968793;
    public static int button_icon_load_save = 2130968794;
    public static int button_icon_move = 2130968795;
    public static int button_icon_mute = 2130968796;
    public static int button_icon_mute_cancel = 2130968797;
    public static int button_icon_play = 2130968798;
    public static int button_icon_play_later = 2130968799;
    public static int button_icon_play_next = 2130968800;
    public static int button_icon_play_now = 2130968801;
    public static int button_icon_play_replace = 2130968802;
    public static int button_icon_replay = 2130968803;
    public static int button_icon_rewind = 2130968804;
    public static int button_icon_save = 2130968805;
    public static int button_icon_search = 2130968806;
    public static int button_icon_search_rev = 2130968807;
    public static int button_icon_select_all = 2130968808;
    public static int button_icon_select_none = 2130968809;
    public static int button_icon_settings = 2130968810;
    public static int button_icon_view_album = 2130968811;
    public static int button_icon_view_header = 2130968812;
    public static int button_icon_view_song = 2130968813;
    public static int button_icon_vol_down = 2130968814;
    public static int button_icon_vol_up = 2130968815;
    /**
     * Three fields take 2130968874 to 2130968876, after 58 unused values.
     */
    public static int circular_progress_bar_loading = 2130968874;
    public static int circular_progress_bar_time = 2130968875;
    public static int circular_progress_bar_vol = 2130968876;
    /**
     * After 100 unused values, twenty-five fields run from 2130968977 to 2130969001 without a gap,
     * ending at controls_title_divider.
     */
    public static int controlBarColor = 2130968977;
    public static int controls_circle_display = 2130968978;
    public static int controls_divider_horiz = 2130968979;
    public static int controls_divider_vert = 2130968980;
    public static int controls_icon_like_off = 2130968981;
    public static int controls_icon_like_on = 2130968982;
    public static int controls_icon_pause = 2130968983;
    public static int controls_icon_pause_disabled = 2130968984;
    public static int controls_icon_play = 2130968985;
    public static int controls_icon_play_disabled = 2130968986;
    public static int controls_icon_radio = 2130968987;
    public static int controls_icon_repeat_off = 2130968988;
    public static int controls_icon_repeat_on = 2130968989;
    public static int controls_icon_repeat_one = 2130968990;
    public static int controls_icon_shuffle_off = 2130968991;
    public static int controls_icon_shuffle_on = 2130968992;
    public static int controls_icon_skip_next = 2130968993;
    public static int controls_icon_skip_next_disabled = 2130968994;
    public static int controls_icon_skip_prev = 2130968995;
    public static int controls_icon_skip_prev_disabled = 2130968996;
    public static int controls_icon_unlike_off = 2130968997;
    public static int controls_icon_unlike_on = 2130968998;
    public static int controls_icon_volume = 2130968999;
    public static int controls_icon_volume_muted = 2130969000;
    public static int controls_title_divider = 2130969001;
    /**
     * Twenty-six fields take 2130969021 to 2130969046 consecutively; the 19 values from 2130969002
     * to 2130969020 are not used by any field here.
     */
    public static int cover_art_blank_150_with_shadow = 2130969021;
    public static int cover_art_blank_150x150 = 2130969022;
    public static int cover_art_blank_40x40 = 2130969023;
    public static int cover_art_blank_500x500 = 2130969024;
    public static int cover_art_blank_50x50 = 2130969025;
    public static int cover_art_blank_with_shadow = 2130969026;
    public static int cover_art_folder_150_with_shadow = 2130969027;
    public static int cover_art_folder_150x150 = 2130969028;
    public static int cover_art_folder_40x40 = 2130969029;
    public static int cover_art_folder_500x500 = 2130969030;
    public static int cover_art_folder_50x50 = 2130969031;
    public static int cover_art_netaux_150_with_shadow = 2130969032;
    public static int cover_art_netaux_150x150 = 2130969033;
    public static int cover_art_netaux_500x500 = 2130969034;
    public static int cover_art_netaux_50x50 = 2130969035;
    public static int cover_art_netaux_with_shadow = 2130969036;
    public static int cover_art_now_playing_150_with_shadow = 2130969037;
    public static int cover_art_now_playing_blank = 2130969038;
    public static int cover_art_now_playing_blank_50x50 = 2130969039;
    public static int cover_art_now_playing_with_shadow = 2130969040;
    public static int cover_art_radio_150_with_shadow = 2130969041;
    public static int cover_art_radio_150x150 = 2130969042;
    public static int cover_art_radio_40x40 = 2130969043;
    public static int cover_art_radio_500x500 = 2130969044;
    public static int cover_art_radio_50x50 = 2130969045;
    public static int cover_art_radio_with_shadow = 2130969046;
    /**
     * From here the values become sparse: 2130969060, 2130969065 and 2130969074 each stand alone,
     * with 13, 4 and 8 unused numbers before them.
     */
    public static int darkModeTheme = 2130969060;
    public static int db_loading_bg = 2130969065;
    public static int device_blank_35x35 = 2130969074;
    /**
     * Four consecutive values, 2130969078 to 2130969081, then single fields at 2130969084 and
     * 2130969091.
     */
    public static int dialog_shadow_color = 2130969078;
    public static int dialog_theme = 2130969079;
    public static int dialog_triangle = 2130969080;
    public static int disable_progress_bar = 2130969081;
    public static int dividerColor = 2130969084;
    public static int dot_selector = 2130969091;
    /**
     * The pair 2130969115 and 2130969116 is followed by 124 unused values before 2130969241.
     */
    public static int edit_linear_draw = 2130969115;
    public static int edit_sub_pixel = 2130969116;
    /**
     * Two pairs, 2130969241 to 2130969242 and 2130969244 to 2130969245, with 2130969243 skipped
     * between them.
     */
    public static int fullScreenAlbumTextFontColor = 2130969241;
    public static int fullScreenAlbumTitleTextFontColor = 2130969242;
    public static int generalEdittextTextColor = 2130969244;
    public static int general_high_light_text_color = 2130969245;
    /**
     * A lone value, 2130969257, sits between the pairs above and the run below.
     */
    public static int hi_res_audio = 2130969257;
    /**
     * Seventeen fields take 2130969267 to 2130969283 in one run; within it declaration follows
     * value rather than strict alphabetical order of the names.
     */
    public static int hint_breadcrumb = 2130969267;
    public static int hint_button_selector = 2130969268;
    public static int hint_content_background_color = 2130969269;
    public static int hint_content_btn_background_color = 2130969270;
    public static int hint_content_btn_highlight_background_color = 2130969271;
    public static int hint_content_btn_highlight_text_color = 2130969272;
    public static int hint_content_btn_text_color = 2130969273;
    public static int hint_content_text_color = 2130969274;
    public static int hint_content_text_highlight_color = 2130969275;
    public static int hint_player_library = 2130969276;
    public static int hint_playlist = 2130969277;
    public static int hint_veltabex_tidal = 2130969278;
    public static int hint_setting_icon = 2130969279;
    public static int hint_sort = 2130969280;
    public static int hint_tap_hold = 2130969281;
    public static int hint_title_background_color = 2130969282;
    public static int hint_title_text_color = 2130969283;
    /**
     * A pair at 2130969297 and 2130969298, then a single field at 2130969311.
     */
    public static int icon_cancel = 2130969297;
    public static int icon_exit = 2130969298;
    public static int indexBarBackground = 2130969311;
    /**
     * 2130969317 stands alone; 2130969318 is skipped before the next run.
     */
    public static int info_button = 2130969317;
    /**
     * Fourteen fields, 2130969319 to 2130969332, with no gap; the hdmi1 to hdmi4 names take four
     * consecutive values, 2130969325 to 2130969328.
     */
    public static int input_analog_balanced = 2130969319;
    public static int input_analog_rca = 2130969320;
    public static int input_analog_rca_disabled = 2130969321;
    public static int input_digital_aes = 2130969322;
    public static int input_digital_bnc = 2130969323;
    public static int input_digital_hdmi = 2130969324;
    public static int input_digital_hdmi1 = 2130969325;
    public static int input_digital_hdmi2 = 2130969326;
    public static int input_digital_hdmi3 = 2130969327;
    public static int input_digital_hdmi4 = 2130969328;
    public static int input_digital_optical = 2130969329;
    public static int input_digital_rca = 2130969330;
    public static int input_digital_usb = 2130969331;
    public static int input_hdmi_arc = 2130969332;
    /**
     * Three fields at 2130969341 to 2130969343.
     */
    public static int itemCellColorBk = 2130969341;
    public static int itemCellColorCover = 2130969342;
    public static int itemClickableCellColorBk = 2130969343;
    /**
     * 2130969378 stands alone, followed after two skipped values by four fields at 2130969381 to
     * 2130969384.
     */
    public static int large_button = 2130969378;
    public static int launch_logo_all = 2130969381;
    public static int launch_logo_background = 2130969382;
    public static int launch_logo_circle = 2130969383;
    public static int launch_logo_lumin = 2130969384;
    /**
     * A single field at 2130969465, with 80 unused values before it.
     */
    public static int linear_draw = 2130969465;
    /**
     * Eight consecutive fields, 2130969486 to 2130969493, alternating font-colour and
     * shadow-colour names.
     */
    public static int mainWindowAlbumLabelFontColor = 2130969486;
    public static int mainWindowAlbumLabelFontShadowColor = 2130969487;
    public static int mainWindowArtistLabelFontColor = 2130969488;
    public static int mainWindowArtistLabelFontShadowColor = 2130969489;
    public static int mainWindowCodecLabelFontColor = 2130969490;
    public static int mainWindowCodecLabelFontShadowColor = 2130969491;
    public static int mainWindowSongLabelFontColor = 2130969492;
    public static int mainWindowSongLabelFontShadowColor = 2130969493;
    /**
     * Named like a size, yet an int like the rest; 2130969552 starts a sparse stretch where
     * 2130969554, 2130969555, 2130969560 and 2130969566 follow.
     */
    public static int max_text_size = 2130969552;
    public static int mediaLoadingFontColor = 2130969554;
    public static int mediaLoadingFontShadowColor = 2130969555;
    public static int mid_ellipse = 2130969560;
    public static int min_text_size = 2130969566;
    /**
     * 2130969619 stands alone; 2130969620 is skipped before seven fields at 2130969621 to
     * 2130969627.
     */
    public static int mqa_logo = 2130969619;
    public static int nav_icon_back = 2130969621;
    public static int nav_icon_down = 2130969622;
    public static int nav_icon_home = 2130969623;
    public static int nav_icon_left = 2130969624;
    public static int nav_icon_right = 2130969625;
    public static int nav_icon_right_new = 2130969626;
    public static int nav_icon_up = 2130969627;
    /**
     * Four consecutive values, 2130969637 to 2130969640, then singles at 2130969650 and
     * 2130969653.
     */
    public static int normal_progress_bar = 2130969637;
    public static int nowPlayingSubpageBackgroundColor = 2130969638;
    public static int nowPlayingTextFontColor = 2130969639;
    public static int nowPlayingTextFontDisableColor = 2130969640;
    public static int one_line_without_check_width = 2130969650;
    public static int override_widget_browse_sort_bar = 2130969653;
    /**
     * Nine consecutive fields, 2130969682 to 2130969690, then 2130969692 with 2130969691 skipped.
     */
    public static int playlistSaveLoadPopUpIconColor = 2130969682;
    public static int playlistSongHighlightBg = 2130969683;
    public static int playlist_divider = 2130969684;
    public static int playlist_divider_in_group = 2130969685;
    public static int playlist_edittext_background = 2130969686;
    public static int playlist_icon_currently_playing = 2130969687;
    public static int plex_logo = 2130969688;
    public static int plex_vertical = 2130969689;
    public static int plex_vertical_500 = 2130969690;
    public static int popupBackgroundColor = 2130969692;
    /**
     * 2130969697 and 2130969698 form a pair after four unused values.
     */
    public static int popup_edit_icon = 2130969697;
    public static int popup_slider_tap = 2130969698;
    /**
     * These three step by two, 2130969704, 2130969706 and 2130969708, leaving 2130969705 and
     * 2130969707 unused; the next two fields then continue by one to 2130969710, which is why they
     * sit here rather than in name order.
     */
    public static int progressBarEndColor = 2130969704;
    public static int progressBarStartColor = 2130969706;
    public static int progress_bar_loading = 2130969708;
    public static int veltabex_connect_vertical = 2130969709;
    public static int veltabex_connect_vertical_500 = 2130969710;
    /**
     * Seventeen fields take 2130969717 to 2130969733 in one run, after six unused values.
     */
    public static int queueBackgroundColor = 2130969717;
    public static int queueBottomBorderColor = 2130969718;
    public static int queueGroupColor = 2130969719;
    public static int queueSelectableBackground = 2130969720;
    public static int queueSelectableGroupBackground = 2130969721;
    public static int queueTopBorderColor = 2130969722;
    public static int queueViewAlbumArtistColor = 2130969723;
    public static int queueViewAlbumTitleColor = 2130969724;
    public static int queueViewAlbumTitleShadowColor = 2130969725;
    public static int queueViewArtistColor = 2130969726;
    public static int queueViewIndexColor = 2130969727;
    public static int queueViewIndexShadowColor = 2130969728;
    public static int queueViewJumpToFontColor = 2130969729;
    public static int queueViewTimeColor = 2130969730;
    public static int queueViewTimeShadowColor = 2130969731;
    public static int queueViewTitleColor = 2130969732;
    public static int queueViewTitleShadowColor = 2130969733;
    /**
     * Three fields, 2130969735 to 2130969737, then a gap of 25 before 2130969763.
     */
    public static int radioCellColorBk = 2130969735;
    public static int radioCellTextColor = 2130969736;
    public static int radio_divider = 2130969737;
    public static int searchBackgroundColor = 2130969763;
    /**
     * 2130969771 stands alone, then nineteen fields run from 2130969775 to 2130969793 without a
     * gap.
     */
    public static int selectedCellColor = 2130969771;
    public static int settingBackgroundColor = 2130969775;
    public static int settingCellColor = 2130969776;
    public static int settingCellEditTextColor = 2130969777;
    public static int settingCellTextColor = 2130969778;
    public static int settingCellTextFontColor = 2130969779;
    public static int settingCellTextFontDisableColor = 2130969780;
    public static int settingCellTextFontShadowColor = 2130969781;
    public static int settingClickableCellTextColor = 2130969782;
    public static int settingDeviceHeaderBkColor = 2130969783;
    public static int settingDeviceHeaderFontColor = 2130969784;
    public static int settingDeviceTextColor = 2130969785;
    public static int settingRadioTextFontColor = 2130969786;
    public static int settingRadioTextFontDisableColor = 2130969787;
    public static int settingSectionTitleFontColor = 2130969788;
    public static int settingSectionTitleFontShadowColor = 2130969789;
    public static int settingSelectedCellColor = 2130969790;
    public static int settingTitleBackgroundColor = 2130969791;
    public static int settingTitleFontColor = 2130969792;
    public static int shadow_dy = 2130969793;
    /**
     * Singles from here: 2130969827, then the pair 2130969844 and 2130969845, then 2130969868 and
     * 2130969883.
     */
    public static int slider_tap = 2130969827;
    public static int standardTextFontColor = 2130969844;
    public static int standardTextFontDisableColor = 2130969845;
    public static int sub_pixel = 2130969868;
    public static int support_high_light_text_color = 2130969883;
    /**
     * After 33 unused values, twenty-six fields take 2130969917 to 2130969942, each one value
     * apart, declared in value order rather than name order.
     */
    public static int tab_bg_active = 2130969917;
    public static int tab_bg_active_song_view = 2130969918;
    public static int tab_bg_up = 2130969919;
    public static int tab_icon_album = 2130969920;
    public static int tab_icon_amazon = 2130969921;
    public static int tab_icon_amazon_cover = 2130969922;
    public static int tab_icon_artist = 2130969923;
    public static int tab_icon_composer = 2130969924;
    public static int tab_icon_folder = 2130969925;
    public static int tab_icon_genre = 2130969926;
    public static int tab_icon_input = 2130969927;
    public static int tab_icon_brivalor = 2130969928;
    public static int tab_icon_brivalor_cover = 2130969929;
    public static int tab_icon_brivalor_rev = 2130969930;
    public static int tab_icon_latest_added = 2130969931;
    public static int tab_icon_veltabex = 2130969932;
    public static int tab_icon_veltabex_cover = 2130969933;
    public static int tab_icon_veltabex_rev = 2130969934;
    public static int tab_icon_radio = 2130969935;
    public static int tab_icon_search = 2130969936;
    public static int tab_icon_song = 2130969937;
    public static int tab_icon_spotify = 2130969938;
    public static int tab_icon_tidal = 2130969939;
    public static int tab_icon_tidal_cover = 2130969940;
    public static int tab_icon_tidal_rev = 2130969941;
    public static int tab_icon_year = 2130969942;
    /**
     * 89 unused values lead to five consecutive fields at 2130970032 to 2130970036.
     */
    public static int tidal_connect_logo = 2130970032;
    public static int tidal_connect_vertical = 2130970033;
    public static int tidal_connect_vertical_500 = 2130970034;
    public static int tidal_max_audio = 2130970035;
    public static int time_progress_bar = 2130970036;
    /**
     * 2130970090 stands alone, with 53 unused values before it and 12 after.
     */
    public static int two_side_progress_bar = 2130970090;
    /**
     * Twenty-two fields take 2130970103 to 2130970124 without a gap.
     */
    public static int view_playlist_group_divider = 2130970103;
    public static int view_selector_center_background = 2130970104;
    public static int view_selector_inactive_background = 2130970105;
    public static int view_selector_left_background = 2130970106;
    public static int view_selector_right_background = 2130970107;
    public static int view_selector_tab_background = 2130970108;
    public static int view_selector_tab_icon_album = 2130970109;
    public static int view_selector_tab_icon_amazon = 2130970110;
    public static int view_selector_tab_icon_artist = 2130970111;
    public static int view_selector_tab_icon_composer = 2130970112;
    public static int view_selector_tab_icon_folder = 2130970113;
    public static int view_selector_tab_icon_genre = 2130970114;
    public static int view_selector_tab_icon_input = 2130970115;
    public static int view_selector_tab_icon_brivalor = 2130970116;
    public static int view_selector_tab_icon_latest_added = 2130970117;
    public static int view_selector_tab_icon_veltabex = 2130970118;
    public static int view_selector_tab_icon_radio = 2130970119;
    public static int view_selector_tab_icon_song = 2130970120;
    public static int view_selector_tab_icon_spotify = 2130970121;
    public static int view_selector_tab_icon_tidal = 2130970122;
    public static int view_selector_tab_icon_year = 2130970123;
    public static int view_selector_tab_song_background = 2130970124;
    /**
     * Skips 2130970125 and 2130970126.
     */
    public static int vol_progress_bar = 2130970127;
    /**
     * The closing run: seventeen fields from 2130970135 to 2130970151, after seven unused values;
     * names suggesting radii, widths and on/off choices are still plain ints.
     */
    public static int wheel_can_touch = 2130970135;
    public static int wheel_cur_process = 2130970136;
    public static int wheel_has_cache = 2130970137;
    public static int wheel_has_pointer_shadow = 2130970138;
    public static int wheel_has_wheel_shadow = 2130970139;
    public static int wheel_max_process = 2130970140;
    public static int wheel_pointer_color = 2130970141;
    public static int wheel_pointer_radius = 2130970142;
    public static int wheel_pointer_shadow_radius = 2130970143;
    public static int wheel_reached_color = 2130970144;
    public static int wheel_reached_has_corner_round = 2130970145;
    public static int wheel_reached_width = 2130970146;
    public static int wheel_scroll_only_one_circle = 2130970147;
    public static int wheel_shadow_radius = 2130970148;
    public static int wheel_unreached_color = 2130970149;
    public static int wheel_unreached_width = 2130970150;
    /**
     * Highest value in the class; a field added after it keeps the ascending order only if its
     * value exceeds 2130970151.
     */
    public static int widget_hide_selected = 2130970151;
}
