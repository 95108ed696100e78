/*
 * Maps named slots to positions in fixed integer tables: each group of int fields shares a name
 * prefix with one int[] array declared at the end, and each field's value is a zero-based position
 * in that array. A lookup pairs an array with an index from its own group, as in
 * AutoResizeTextView[AutoResizeTextView_max_text_size], which reads position 3 and yields
 * 2130969552. Numbering restarts at 0 for every group, so the same number picks unrelated entries
 * in different arrays. All members are static and non-final, so each read returns whatever the
 * field holds at that moment.
 */
package app.resource;

/**
 * Declared abstract, so it cannot be created with new; it has no instance state and is used
 * through its static members by class name, such as StyleableAttrs.AppTheme. None of the fields is
 * final, so none is a compile-time constant. They cannot be case labels in a switch, and their
 * values are read at run time rather than copied into calling code when that code is compiled.
 */
public abstract class StyleableAttrs {
    /**
     * First index of the AppTheme group, which runs from 0 here to 346 on the last AppTheme_
     * field, one step per declaration with no gaps. Each value is a position in the AppTheme array
     * at the end of the class, so this field selects AppTheme[0], which is 2130968615.
     */
    public static int AppTheme_activityIndicatorColor = 0;
    /**
     * AppTheme[1] is 2130968617, two more than AppTheme[0]. The entries are not consecutive
     * numbers, so an entry cannot be worked out from its index by adding an offset and has to be
     * read from the array.
     */
    public static int AppTheme_add_circle_outline = 1;
    public static int AppTheme_albumViewAlbumLabelColor = 2;
    public static int AppTheme_albumViewAlbumLabelShadowColor = 3;
    public static int AppTheme_albumViewOtherLabelColor = 4;
    public static int AppTheme_albumViewOtherLabelShadowColor = 5;
    public static int AppTheme_album_select_cover_color = 6;
    public static int AppTheme_alertDialogFontColor = 7;
    public static int AppTheme_alertDialogFontShadowColor = 8;
    public static int AppTheme_allSongCellBottomLineColor = 9;
    public static int AppTheme_allSongCellColor = 10;
    public static int AppTheme_allSongCellFontFontColor = 11;
    public static int AppTheme_allSongCellFontFontShadowColor = 12;
    public static int AppTheme_allSongCellTitleFontColor = 13;
    public static int AppTheme_allSongCellTopLineColor = 14;
    public static int AppTheme_allSongHeaderColor = 15;
    public static int AppTheme_allSongHeaderFontColor = 16;
    public static int AppTheme_allSongHeaderFontShadowColor = 17;
    public static int AppTheme_allSongHeaderTitleFontColor = 18;
    public static int AppTheme_amazon_icon_background = 19;
    public static int AppTheme_amazon_icon_cover = 20;
    public static int AppTheme_artDisplayViewBannerColor = 21;
    public static int AppTheme_artDisplayViewBannerFontColor = 22;
    public static int AppTheme_artDisplayViewBannerFontShadowColor = 23;
    public static int AppTheme_artWorkShadowColor = 24;
    public static int AppTheme_artist_text_style = 25;
    public static int AppTheme_bg_3d_browse_shadow = 26;
    public static int AppTheme_bg_3d_nav_bar = 27;
    public static int AppTheme_bg_3d_now_playing = 28;
    public static int AppTheme_bg_3d_playlist = 29;
    public static int AppTheme_bg_3d_playlist_album_group = 30;
    public static int AppTheme_bg_3d_playlist_nav = 31;
    public static int AppTheme_bg_3d_playlist_shadow = 32;
    public static int AppTheme_blackOverlay = 33;
    public static int AppTheme_browseBackgroundColor = 34;
    public static int AppTheme_browseBottomBorderColor = 35;
    public static int AppTheme_browseButtonColor = 36;
    public static int AppTheme_browseFileFontColor = 37;
    public static int AppTheme_browseFilterLabelFontColor = 38;
    public static int AppTheme_browseFilterLabelFontDisableColor = 39;
    public static int AppTheme_browseFilterLabelFontShadowColor = 40;
    public static int AppTheme_browseItemCellColorBk = 41;
    public static int AppTheme_browseItemTextColor = 42;
    public static int AppTheme_browseJumpViewBackground = 43;
    public static int AppTheme_browseJumpViewHide = 44;
    public static int AppTheme_browseJumpViewShow = 45;
    public static int AppTheme_browseMultiSelectBkColor = 46;
    public static int AppTheme_browsePanelBackgroundColor = 47;
    public static int AppTheme_browsePanelTabletBackgroundColor = 48;
    public static int AppTheme_browseScrollBarDisplayColor = 49;
    public static int AppTheme_browseTitleFontColor = 50;
    public static int AppTheme_browseTopBorderColor = 51;
    public static int AppTheme_button_bg = 52;
    public static int AppTheme_button_bg_100 = 53;
    public static int AppTheme_button_bg_77 = 54;
    public static int AppTheme_button_bg_dropdown = 55;
    public static int AppTheme_button_bg_selector_77 = 56;
    public static int AppTheme_button_bg_tab_active_center = 57;
    public static int AppTheme_button_bg_tab_active_left = 58;
    public static int AppTheme_button_bg_tab_active_right = 59;
    public static int AppTheme_button_bg_tab_center = 60;
    public static int AppTheme_button_bg_tab_left = 61;
    public static int AppTheme_button_bg_tab_right = 62;
    public static int AppTheme_button_circle = 63;
    public static int AppTheme_button_icon_browser = 64;
    public static int AppTheme_button_icon_clear = 65;
    public static int AppTheme_button_icon_contract = 66;
    public static int AppTheme_button_icon_currently_playing = 67;
    public static int AppTheme_button_icon_delete = 68;
    public static int AppTheme_button_icon_edit = 69;
    public static int AppTheme_button_icon_exit = 70;
    public static int AppTheme_button_icon_expand = 71;
    public static int AppTheme_button_icon_fast_forward = 72;
    public static int AppTheme_button_icon_load = 73;
    public static int AppTheme_button_icon_load_save = 74;
    public static int AppTheme_button_icon_move = 75;
    public static int AppTheme_button_icon_mute = 76;
    public static int AppTheme_button_icon_mute_cancel = 77;
    public static int AppTheme_button_icon_play = 78;
    public static int AppTheme_button_icon_play_later = 79;
    public static int AppTheme_button_icon_play_next = 80;
    public static int AppTheme_button_icon_play_now = 81;
    public static int AppTheme_button_icon_play_replace = 82;
    public static int AppTheme_button_icon_replay = 83;
    public static int AppTheme_button_icon_rewind = 84;
    public static int AppTheme_button_icon_save = 85;
    public static int AppTheme_button_icon_search = 86;
    public static int AppTheme_button_icon_search_rev = 87;
    public static int AppTheme_button_icon_select_all = 88;
    public static int AppTheme_button_icon_select_none = 89;
    public static int AppTheme_button_icon_settings = 90;
    public static int AppTheme_button_icon_view_album = 91;
    public static int AppTheme_button_icon_view_header = 92;
    public static int AppTheme_button_icon_view_song = 93;
    public static int AppTheme_button_icon_vol_down = 94;
    public static int AppTheme_button_icon_vol_up = 95;
    public static int AppTheme_circular_progress_bar_loading = 96;
    public static int AppTheme_circular_progress_bar_time = 97;
    public static int AppTheme_circular_progress_bar_vol = 98;
    public static int AppTheme_controlBarColor = 99;
    public static int AppTheme_controls_circle_display = 100;
    public static int AppTheme_controls_divider_horiz = 101;
    public static int AppTheme_controls_divider_vert = 102;
    public static int AppTheme_controls_icon_like_off = 103;
    public static int AppTheme_controls_icon_like_on = 104;
    public static int AppTheme_controls_icon_pause = 105;
    public static int AppTheme_controls_icon_pause_disabled = 106;
    public static int AppTheme_controls_icon_play = 107;
    public static int AppTheme_controls_icon_play_disabled = 108;
    public static int AppTheme_controls_icon_radio = 109;
    public static int AppTheme_controls_icon_repeat_off = 110;
    public static int AppTheme_controls_icon_repeat_on = 111;
    public static int AppTheme_controls_icon_repeat_one = 112;
    public static int AppTheme_controls_icon_shuffle_off = 113;
    public static int AppTheme_controls_icon_shuffle_on = 114;
    public static int AppTheme_controls_icon_skip_next = 115;
    public static int AppTheme_controls_icon_skip_next_disabled = 116;
    public static int AppTheme_controls_icon_skip_prev = 117;
    public static int AppTheme_controls_icon_skip_prev_disabled = 118;
    public static int AppTheme_controls_icon_unlike_off = 119;
    public static int AppTheme_controls_icon_unlike_on = 120;
    public static int AppTheme_controls_icon_volume = 121;
    public static int AppTheme_controls_icon_volume_muted = 122;
    public static int AppTheme_controls_title_divider = 123;
    public static int AppTheme_cover_art_blank_150_with_shadow = 124;
    public static int AppTheme_cover_art_blank_150x150 = 125;
    public static int AppTheme_cover_art_blank_40x40 = 126;
    public static int AppTheme_cover_art_blank_500x500 = 127;
    public static int AppTheme_cover_art_blank_50x50 = 128;
    public static int AppTheme_cover_art_blank_with_shadow = 129;
    public static int AppTheme_cover_art_folder_150_with_shadow = 130;
    public static int AppTheme_cover_art_folder_150x150 = 131;
    public static int AppTheme_cover_art_folder_40x40 = 132;
    public static int AppTheme_cover_art_folder_500x500 = 133;
    public static int AppTheme_cover_art_folder_50x50 = 134;
    public static int AppTheme_cover_art_netaux_150_with_shadow = 135;
    public static int AppTheme_cover_art_netaux_150x150 = 136;
    public static int AppTheme_cover_art_netaux_500x500 = 137;
    public static int AppTheme_cover_art_netaux_50x50 = 138;
    public static int AppTheme_cover_art_netaux_with_shadow = 139;
    public static int AppTheme_cover_art_now_playing_150_with_shadow = 140;
    public static int AppTheme_cover_art_now_playing_blank = 141;
    public static int AppTheme_cover_art_now_playing_blank_50x50 = 142;
    public static int AppTheme_cover_art_now_playing_with_shadow = 143;
    public static int AppTheme_cover_art_radio_150_with_shadow = 144;
    public static int AppTheme_cover_art_radio_150x150 = 145;
    public static int AppTheme_cover_art_radio_40x40 = 146;
    public static int AppTheme_cover_art_radio_500x500 = 147;
    public static int AppTheme_cover_art_radio_50x50 = 148;
    public static int AppTheme_cover_art_radio_with_shadow = 149;
    /**
     * Index 150 is meaningful only against the AppTheme array. Used with a shorter array, such as
     * the 16-entry CircleSeekBar, the read throws ArrayIndexOutOfBoundsException instead of
     * returning a value.
     */
    public static int AppTheme_darkModeTheme = 150;
    public static int AppTheme_db_loading_bg = 151;
    public static int AppTheme_device_blank_35x35 = 152;
    public static int AppTheme_dialog_shadow_color = 153;
    public static int AppTheme_dialog_theme = 154;
    public static int AppTheme_dialog_triangle = 155;
    public static int AppTheme_disable_progress_bar = 156;
    public static int AppTheme_dividerColor = 157;
    public static int AppTheme_dot_selector = 158;
    public static int AppTheme_fullScreenAlbumTextFontColor = 159;
    public static int AppTheme_fullScreenAlbumTitleTextFontColor = 160;
    public static int AppTheme_generalEdittextTextColor = 161;
    public static int AppTheme_general_high_light_text_color = 162;
    public static int AppTheme_hi_res_audio = 163;
    public static int AppTheme_hint_breadcrumb = 164;
    public static int AppTheme_hint_button_selector = 165;
    public static int AppTheme_hint_content_background_color = 166;
    public static int AppTheme_hint_content_btn_background_color = 167;
    public static int AppTheme_hint_content_btn_highlight_background_color = 168;
    public static int AppTheme_hint_content_btn_highlight_text_color = 169;
    public static int AppTheme_hint_content_btn_text_color = 170;
    public static int AppTheme_hint_content_text_color = 171;
    public static int AppTheme_hint_content_text_highlight_color = 172;
    public static int AppTheme_hint_player_library = 173;
    public static int AppTheme_hint_playlist = 174;
    /**
     * Positions follow declaration order, not the alphabetical order of the name suffixes. This
     * field at 175 sits between hint_playlist at 174 and hint_setting_icon at 176, so an index
     * cannot be found by sorting names. Inserting or removing a field means renumbering every
     * later field and changing the AppTheme array at the same position.
     */
    public static int AppTheme_hint_veltabex_tidal = 175;
    public static int AppTheme_hint_setting_icon = 176;
    public static int AppTheme_hint_sort = 177;
    public static int AppTheme_hint_tap_hold = 178;
    public static int AppTheme_hint_title_background_color = 179;
    public static int AppTheme_hint_title_text_color = 180;
    public static int AppTheme_icon_cancel = 181;
    public static int AppTheme_icon_exit = 182;
    public static int AppTheme_indexBarBackground = 183;
    public static int AppTheme_info_button = 184;
    public static int AppTheme_input_analog_balanced = 185;
    public static int AppTheme_input_analog_rca = 186;
    public static int AppTheme_input_analog_rca_disabled = 187;
    public static int AppTheme_input_digital_aes = 188;
    public static int AppTheme_input_digital_bnc = 189;
    public static int AppTheme_input_digital_hdmi = 190;
    public static int AppTheme_input_digital_hdmi1 = 191;
    public static int AppTheme_input_digital_hdmi2 = 192;
    public static int AppTheme_input_digital_hdmi3 = 193;
    public static int AppTheme_input_digital_hdmi4 = 194;
    public static int AppTheme_input_digital_optical = 195;
    public static int AppTheme_input_digital_rca = 196;
    public static int AppTheme_input_digital_usb = 197;
    public static int AppTheme_input_hdmi_arc = 198;
    public static int AppTheme_itemCellColorBk = 199;
    public static int AppTheme_itemCellColorCover = 200;
    public static int AppTheme_itemClickableCellColorBk = 201;
    public static int AppTheme_launch_logo_all = 202;
    public static int AppTheme_launch_logo_background = 203;
    public static int AppTheme_launch_logo_circle = 204;
    public static int AppTheme_launch_logo_lumin = 205;
    public static int AppTheme_loginTextColor = 206;
    public static int AppTheme_mainWindowAlbumLabelFontColor = 207;
    public static int AppTheme_mainWindowAlbumLabelFontShadowColor = 208;
    public static int AppTheme_mainWindowArtistLabelFontColor = 209;
    public static int AppTheme_mainWindowArtistLabelFontShadowColor = 210;
    public static int AppTheme_mainWindowCodecLabelFontColor = 211;
    public static int AppTheme_mainWindowCodecLabelFontShadowColor = 212;
    public static int AppTheme_mainWindowSongLabelFontColor = 213;
    public static int AppTheme_mainWindowSongLabelFontShadowColor = 214;
    public static int AppTheme_mediaLoadingFontColor = 215;
    public static int AppTheme_mediaLoadingFontShadowColor = 216;
    public static int AppTheme_mqa_logo = 217;
    public static int AppTheme_nav_icon_back = 218;
    public static int AppTheme_nav_icon_down = 219;
    public static int AppTheme_nav_icon_home = 220;
    public static int AppTheme_nav_icon_left = 221;
    public static int AppTheme_nav_icon_right = 222;
    public static int AppTheme_nav_icon_right_new = 223;
    public static int AppTheme_nav_icon_up = 224;
    public static int AppTheme_normal_progress_bar = 225;
    public static int AppTheme_nowPlayingSubpageBackgroundColor = 226;
    public static int AppTheme_nowPlayingTextFontColor = 227;
    public static int AppTheme_nowPlayingTextFontDisableColor = 228;
    public static int AppTheme_override_widget_browse_sort_bar = 229;
    public static int AppTheme_playlistSaveLoadPopUpIconColor = 230;
    public static int AppTheme_playlistSongHighlightBg = 231;
    public static int AppTheme_playlist_divider = 232;
    public static int AppTheme_playlist_divider_in_group = 233;
    public static int AppTheme_playlist_edittext_background = 234;
    public static int AppTheme_playlist_icon_currently_playing = 235;
    public static int AppTheme_plex_logo = 236;
    public static int AppTheme_plex_vertical = 237;
    public static int AppTheme_plex_vertical_500 = 238;
    public static int AppTheme_popupBackgroundColor = 239;
    public static int AppTheme_popup_edit_icon = 240;
    public static int AppTheme_popup_slider_tap = 241;
    public static int AppTheme_progressBarEndColor = 242;
    public static int AppTheme_progressBarStartColor = 243;
    public static int AppTheme_progress_bar_loading = 244;
    public static int AppTheme_veltabex_connect_vertical = 245;
    public static int AppTheme_veltabex_connect_vertical_500 = 246;
    public static int AppTheme_queueBackgroundColor = 247;
    public static int AppTheme_queueBottomBorderColor = 248;
    public static int AppTheme_queueGroupColor = 249;
    public static int AppTheme_queueSelectableBackground = 250;
    public static int AppTheme_queueSelectableGroupBackground = 251;
    public static int AppTheme_queueTopBorderColor = 252;
    public static int AppTheme_queueViewAlbumArtistColor = 253;
    public static int AppTheme_queueViewAlbumTitleColor = 254;
    public static int AppTheme_queueViewAlbumTitleShadowColor = 255;
    public static int AppTheme_queueViewArtistColor = 256;
    public static int AppTheme_queueViewIndexColor = 257;
    public static int AppTheme_queueViewIndexShadowColor = 258;
    public static int AppTheme_queueViewJumpToFontColor = 259;
    public static int AppTheme_queueViewTimeColor = 260;
    public static int AppTheme_queueViewTimeShadowColor = 261;
    public static int AppTheme_queueViewTitleColor = 262;
    public static int AppTheme_queueViewTitleShadowColor = 263;
    public static int AppTheme_radioCellColorBk = 264;
    public static int AppTheme_radioCellTextColor = 265;
    public static int AppTheme_radio_divider = 266;
    public static int AppTheme_searchBackgroundColor = 267;
    public static int AppTheme_selectedCellColor = 268;
    public static int AppTheme_settingBackgroundColor = 269;
    public static int AppTheme_settingCellColor = 270;
    public static int AppTheme_settingCellEditTextColor = 271;
    public static int AppTheme_settingCellTextColor = 272;
    public static int AppTheme_settingCellTextFontColor = 273;
    public static int AppTheme_settingCellTextFontDisableColor = 274;
    public static int AppTheme_settingCellTextFontShadowColor = 275;
    public static int AppTheme_settingClickableCellTextColor = 276;
    public static int AppTheme_settingDeviceHeaderBkColor = 277;
    public static int AppTheme_settingDeviceHeaderFontColor = 278;
    public static int AppTheme_settingDeviceTextColor = 279;
    public static int AppTheme_settingRadioTextFontColor = 280;
    public static int AppTheme_settingRadioTextFontDisableColor = 281;
    public static int AppTheme_settingSectionTitleFontColor = 282;
    public static int AppTheme_settingSectionTitleFontShadowColor = 283;
    public static int AppTheme_settingSelectedCellColor = 284;
    public static int AppTheme_settingTitleBackgroundColor = 285;
    public static int AppTheme_settingTitleFontColor = 286;
    public static int AppTheme_shadow_dy = 287;
    public static int AppTheme_slider_tap = 288;
    public static int AppTheme_standardTextFontColor = 289;
    public static int AppTheme_standardTextFontDisableColor = 290;
    public static int AppTheme_support_high_light_text_color = 291;
    public static int AppTheme_tab_bg_active = 292;
    public static int AppTheme_tab_bg_active_song_view = 293;
    public static int AppTheme_tab_bg_up = 294;
    public static int AppTheme_tab_icon_album = 295;
    public static int AppTheme_tab_icon_amazon = 296;
    public static int AppTheme_tab_icon_amazon_cover = 297;
    public static int AppTheme_tab_icon_artist = 298;
    public static int AppTheme_tab_icon_composer = 299;
    public static int AppTheme_tab_icon_folder = 300;
    public static int AppTheme_tab_icon_genre = 301;
    public static int AppTheme_tab_icon_input = 302;
    public static int AppTheme_tab_icon_brivalor = 303;
    public static int AppTheme_tab_icon_brivalor_cover = 304;
    public static int AppTheme_tab_icon_brivalor_rev = 305;
    public static int AppTheme_tab_icon_latest_added = 306;
    public static int AppTheme_tab_icon_veltabex = 307;
    public static int AppTheme_tab_icon_veltabex_cover = 308;
    public static int AppTheme_tab_icon_veltabex_rev = 309;
    public static int AppTheme_tab_icon_radio = 310;
    public static int AppTheme_tab_icon_search = 311;
    public static int AppTheme_tab_icon_song = 312;
    public static int AppTheme_tab_icon_spotify = 313;
    public static int AppTheme_tab_icon_tidal = 314;
    public static int AppTheme_tab_icon_tidal_cover = 315;
    public static int AppTheme_tab_icon_tidal_rev = 316;
    public static int AppTheme_tab_icon_year = 317;
    public static int AppTheme_tidal_connect_logo = 318;
    public static int AppTheme_tidal_connect_vertical = 319;
    public static int AppTheme_tidal_connect_vertical_500 = 320;
    public static int AppTheme_tidal_max_audio = 321;
    public static int AppTheme_time_progress_bar = 322;
    public static int AppTheme_two_side_progress_bar = 323;
    public static int AppTheme_view_playlist_group_divider = 324;
    public static int AppTheme_view_selector_center_background = 325;
    public static int AppTheme_view_selector_inactive_background = 326;
    public static int AppTheme_view_selector_left_background = 327;
    public static int AppTheme_view_selector_right_background = 328;
    public static int AppTheme_view_selector_tab_background = 329;
    public static int AppTheme_view_selector_tab_icon_album = 330;
    public static int AppTheme_view_selector_tab_icon_amazon = 331;
    public static int AppTheme_view_selector_tab_icon_artist = 332;
    public static int AppTheme_view_selector_tab_icon_composer = 333;
    public static int AppTheme_view_selector_tab_icon_folder = 334;
    public static int AppTheme_view_selector_tab_icon_genre = 335;
    public static int AppTheme_view_selector_tab_icon_input = 336;
    public static int AppTheme_view_selector_tab_icon_brivalor = 337;
    public static int AppTheme_view_selector_tab_icon_latest_added = 338;
    public static int AppTheme_view_selector_tab_icon_veltabex = 339;
    public static int AppTheme_view_selector_tab_icon_radio = 340;
    public static int AppTheme_view_selector_tab_icon_song = 341;
    public static int AppTheme_view_selector_tab_icon_spotify = 342;
    public static int AppTheme_view_selector_tab_icon_tidal = 343;
    public static int AppTheme_view_selector_tab_icon_year = 344;
    public static int AppTheme_view_selector_tab_song_background = 345;
    /**
     * Last AppTheme index, 346, so the AppTheme array needs at least 347 entries for every
     * AppTheme_ index to stay in range. No field in this group selects any entry past position
     * 346.
     */
    public static int AppTheme_vol_progress_bar = 346;
    /**
     * The AutoResizeTextView group restarts at 0 and runs to 6, matching the seven entries of the
     * AutoResizeTextView array. This field selects AutoResizeTextView[0], 2130968670, which is the
     * same position that AppTheme_activityIndicatorColor selects in a different array.
     */
    public static int AutoResizeTextView_auto_scale_height_factory = 0;
    public static int AutoResizeTextView_auto_scale_space_multiplier = 1;
    public static int AutoResizeTextView_auto_scale_spacing_add = 2;
    /**
     * Index 3 selects 2130969552, while index 2 selects 2130968672. Neighbouring positions can
     * hold values far apart, so an index fixes only which slot is read, not the size of the entry
     * it picks.
     */
    public static int AutoResizeTextView_max_text_size = 3;
    public static int AutoResizeTextView_mid_ellipse = 4;
    public static int AutoResizeTextView_min_text_size = 5;
    public static int AutoResizeTextView_one_line_without_check_width = 6;
    /**
     * BrowseSwitchBar has two indices, 0 and 1, for the two-entry BrowseSwitchBar array.
     * large_button reads 2130969378 and widget_hide_selected reads 2130970151.
     */
    public static int BrowseSwitchBar_large_button = 0;
    public static int BrowseSwitchBar_widget_hide_selected = 1;
    /**
     * CircleSeekBar indices run from 0 to 15 over a 16-entry array whose values are consecutive,
     * from 2130970135 at position 0 up to 2130970150 at position 15. Here entry i equals
     * 2130970135 + i; for example, wheel_pointer_color at 6 gives 2130970141. The AppTheme and
     * AutoResizeTextView arrays do not follow this pattern.
     */
    public static int CircleSeekBar_wheel_can_touch = 0;
    public static int CircleSeekBar_wheel_cur_process = 1;
    public static int CircleSeekBar_wheel_has_cache = 2;
    public static int CircleSeekBar_wheel_has_pointer_shadow = 3;
    public static int CircleSeekBar_wheel_has_wheel_shadow = 4;
    public static int CircleSeekBar_wheel_max_process = 5;
    public static int CircleSeekBar_wheel_pointer_color = 6;
    public static int CircleSeekBar_wheel_pointer_radius = 7;
    public static int CircleSeekBar_wheel_pointer_shadow_radius = 8;
    public static int CircleSeekBar_wheel_reached_color = 9;
    public static int CircleSeekBar_wheel_reached_has_corner_round = 10;
    public static int CircleSeekBar_wheel_reached_width = 11;
    public static int CircleSeekBar_wheel_scroll_only_one_circle = 12;
    public static int CircleSeekBar_wheel_shadow_radius = 13;
    public static int CircleSeekBar_wheel_unreached_color = 14;
    /**
     * Last CircleSeekBar index, 15, which is the final slot of the 16-entry array; an index of 16
     * would fall outside it.
     */
    public static int CircleSeekBar_wheel_unreached_width = 15;
    /**
     * LuminEditText and LuminTextView each have two indices over a two-entry array, and their
     * names differ only by the edit_ prefix. LuminEditText_edit_linear_draw selects
     * LuminEditText[0], 2130969115, while LuminTextView_linear_draw selects LuminTextView[0],
     * 2130969465. Swapping the two groups' indices between the arrays gives the other group's
     * entries.
     */
    public static int LuminEditText_edit_linear_draw = 0;
    public static int LuminEditText_edit_sub_pixel = 1;
    /**
     * Pairing an index with the wrong two-entry array stays in range and raises no error.
     * LuminTextView_sub_pixel is 1; used against LuminEditText it reads 2130969116 instead of
     * LuminTextView[1], 2130969868, and silently returns a different entry.
     */
    public static int LuminTextView_linear_draw = 0;
    public static int LuminTextView_sub_pixel = 1;
    /**
     * Ordered table for the AppTheme_ indices: position k holds the entry selected by the
     * AppTheme_ field whose value is k. The values skip numbers, so they must be looked up by
     * position, not computed. Their order has to stay in step with the field declarations above,
     * because reordering entries changes what every AppTheme_ index selects with no compile error.
     */
    public static int[] AppTheme = new int[]{2130968615, 2130968617, 2130968618, 2130968619, 2130968620, 2130968621, 2130968622, 2130968625, 2130968626, 2130968629, 2130968630, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968643, 2130968644, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968874, 2130968875, 2130968876, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969060, 2130969065, 2130969074, 2130969078, 2130969079, 2130969080, 2130969081, 2130969084, 2130969091, 2130969241, 2130969242, 2130969244, 2130969245, 2130969257, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969297, 2130969298, 2130969311, 2130969317, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969341, 2130969342, 2130969343, 2130969381, 2130969382, 2130969383, 2130969384, 2130969481, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969554, 2130969555, 2130969619, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969637, 2130969638, 2130969639, 2130969640, 2130969653, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969692, 2130969697, 2130969698, 2130969704, 2130969706, 2130969708, 2130969709, 2130969710, 2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969735, 2130969736, 2130969737, 2130969763, 2130969771, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793, 2130969827, 2130969844, 2130969845, 2130969883, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130969925, 2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932, 2130969933, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942, 2130970032, 2130970033, 2130970034, 2130970035, 2130970036, 2130970090, 2130970103, 2130970104, 2130970105, 2130970106, 2130970107, 2130970108, 2130970109, 2130970110, 2130970111, 2130970112, 2130970113, 2130970114, 2130970115, 2130970116, 2130970117, 2130970118, 2130970119, 2130970120, 2130970121, 2130970122, 2130970123, 2130970124, 2130970127};
    /**
     * Seven entries for the AutoResizeTextView_ indices 0 through 6. The first three are
     * consecutive numbers and the rest are spread apart, so only position, not arithmetic, links
     * an index to its entry.
     */
    public static int[] AutoResizeTextView = new int[]{2130968670, 2130968671, 2130968672, 2130969552, 2130969560, 2130969566, 2130969650};
    /**
     * Two entries, read by BrowseSwitchBar_large_button at 0 and
     * BrowseSwitchBar_widget_hide_selected at 1; any other index taken from this group's naming
     * would be out of range.
     */
    public static int[] BrowseSwitchBar = new int[]{2130969378, 2130970151};
    /**
     * Sixteen consecutive entries read by the CircleSeekBar_ indices 0 to 15. The array reference
     * is shared by every reader. Assigning a new array to this field, or writing into one of its
     * slots, changes what every later lookup through CircleSeekBar returns.
     */
    public static int[] CircleSeekBar = new int[]{2130970135, 2130970136, 2130970137, 2130970138, 2130970139, 2130970140, 2130970141, 2130970142, 2130970143, 2130970144, 2130970145, 2130970146, 2130970147, 2130970148, 2130970149, 2130970150};
    /**
     * Two consecutive entries, 2130969115 and 2130969116, read by LuminEditText_edit_linear_draw
     * at 0 and LuminEditText_edit_sub_pixel at 1.
     */
    public static int[] LuminEditText = new int[]{2130969115, 2130969116};
    /**
     * Two entries, for LuminTextView_linear_draw at 0 and LuminTextView_sub_pixel at 1. Unlike the
     * LuminEditText entries, these two values are far apart, so neither array can be derived from
     * the other despite their matching index names.
     */
    public static int[] LuminTextView = new int[]{2130969465, 2130969868};
}
