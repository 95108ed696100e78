/*
 * Holds named integer values for layout sizes as public static fields that callers read directly
 * by class and field name. There are no methods and no instance state, and nothing here computes,
 * checks or groups the values.
 */
package app.resource;

/**
 * Declared abstract so it cannot be instantiated. The fields are not final, so any caller can
 * reassign one at runtime and every later reader sees the new value. Because they are not constant
 * variables, reads are not inlined into the classes that use them.
 */
public abstract class DimensionIds {
  /**
   * Fields are listed in alphabetical order of name and their values rise in that same order. The
   * values are not contiguous: this one is 2131165265 and the next is 2131165267.
   */
  public static int album_blur_radius = 2131165265;
  public static int browse_album_item_padding = 2131165267;
  /**
   * Each _max and _min pair, such as this line and the next, is two independent fields with
   * consecutive values. Nothing here ties them together or checks that one is larger.
   */
  public static int browse_album_item_text_max = 2131165268;
  public static int browse_album_item_text_min = 2131165269;
  public static int browse_album_item_title_max = 2131165270;
  public static int browse_album_item_title_min = 2131165271;
  public static int browse_all_song_album_time_max_size = 2131165272;
  public static int browse_all_song_album_title_max_size = 2131165273;
  public static int browse_black_button_layout_height = 2131165274;
  public static int browse_black_button_layout_shift_y = 2131165275;
  public static int browse_grid_default_width = 2131165276;
  public static int browse_grid_min_width = 2131165277;
  public static int def_shadow_offset = 2131165292;
  public static int def_shadow_radius = 2131165293;
  public static int def_wheel_width = 2131165294;
  /**
   * Values jump here from 2131165294 to 2131165343, and again before now_play_ex_padding from
   * 2131165368 to 2131165913. Gaps between neighbouring numbers therefore say nothing about which
   * names sit next to each other.
   */
  public static int dialog_browse_min_width = 2131165343;
  public static int dialog_popup_padding_right = 2131165344;
  public static int dialog_popup_padding_top = 2131165345;
  public static int dialog_popup_padding_top_table = 2131165346;
  public static int extra_divider_height = 2131165349;
  public static int fullscreen_album_album_size = 2131165353;
  public static int fullscreen_album_artist_size = 2131165354;
  public static int fullscreen_album_data_total_size = 2131165355;
  public static int fullscreen_album_detail_size = 2131165356;
  public static int fullscreen_album_title_size = 2131165357;
  public static int hd_icon_size = 2131165358;
  public static int hint_small_btn_size = 2131165366;
  public static int hint_small_text_size = 2131165367;
  public static int hint_small_title_size = 2131165368;
  public static int now_play_ex_padding = 2131165913;
  public static int now_play_height = 2131165914;
  public static int now_play_height_tablet = 2131165915;
  public static int now_play_height_without_margin = 2131165916;
  public static int now_play_margin_top = 2131165917;
  public static int now_play_play_btn_size_tablet = 2131165918;
  public static int now_play_v2_seekbar_height = 2131165919;
  public static int one_dp = 2131165920;
  public static int playlist_codec_width = 2131165921;
  public static int playlist_control_panel_height = 2131165922;
  public static int playlist_control_panel_with_divider_height = 2131165923;
  public static int playlist_item_height = 2131165924;
  public static int playlist_playing_font_size = 2131165925;
  public static int playlist_shorter_item_height = 2131165926;
  public static int playlist_song_title_space_extra = 2131165927;
  public static int playlist_width_tablet = 2131165928;
  public static int scroll_bar_block_size = 2131165929;
  public static int setting_content_text_size = 2131165930;
  public static int setting_device_margin = 2131165931;
  public static int setting_header_text_size = 2131165932;
  public static int setting_radio_padding = 2131165933;
  public static int setting_radio_small_text_size = 2131165934;
  public static int setting_radio_text_size = 2131165935;
  public static int setting_section_text_size = 2131165936;
  public static int setting_text_pair_data_size = 2131165937;
  public static int setting_text_pair_title_size = 2131165938;
  public static int setting_wide_width_tablet = 2131165939;
  public static int setting_width_tablet = 2131165940;
  public static int shadow_padding = 2131165941;
  public static int switch_bar_large_btn_size = 2131165946;
  public static int switch_bar_small_btn_size = 2131165947;
  public static int tablet_bar_dialog_width = 2131165948;
  public static int tablet_browse_panel_height = 2131165949;
  public static int tablet_playlist_dialog_width = 2131165950;
}
