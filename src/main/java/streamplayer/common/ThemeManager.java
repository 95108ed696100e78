/*
 * Maps symbolic UI elements (icons, colors, custom drawables, shadow offsets and shadow opacities)
 * to Android resources or literal values for the light or dark theme stored in settings. Each
 * static lookup first reads the theme from the "DeviceSettingTag" shared preferences. For icons,
 * colors and drawables, a switch then builds a resource name with a theme prefix, and
 * Resources.getIdentifier resolves that name at runtime inside the app's package. Shadow offsets
 * and opacities are picked from literals instead. The theme is read again on every call, so a
 * changed setting takes effect on the next lookup with no reset step.
 */
package streamplayer.common;

import android.content.SharedPreferences;

import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;

/**
 * Holds no instance state, and every method is static. Every method dereferences the static
 * MainWindowController.mainWindow, so that field must be set before the first call; otherwise the
 * call throws a NullPointerException.
 */
public class ThemeManager
{
	/**
	 * Keys for GetIconForTheme. For most constants the resource name is the theme prefix followed
	 * by the constant's own name, so a new constant needs its own case in that switch. Without
	 * one, the name stays as the bare prefix.
	 */
	public enum Icon
	{
		bg_3d_browse_shadow,
		bg_3d_nav_bar,
		bg_3d_now_playing,
		bg_3d_playlist,
		bg_3d_playlist_album_group,
		bg_3d_playlist_nav,
		bg_3d_playlist_shadow,
		button_bg,
		button_bg_dropdown,
		button_bg_tab_active_center,
		button_bg_tab_active_left,
		button_bg_tab_active_right,
		button_bg_tab_center,
		button_bg_tab_left,
		button_bg_tab_right,
		button_icon_browser,
		button_icon_clear,
		button_icon_contract,
		button_icon_currently_playing,
		button_icon_edit,
		button_icon_exit,
		button_icon_expand,
		button_icon_fast_forward,
		button_icon_load,
		button_icon_load_save,
		button_icon_mute,
		button_icon_mute_cancel,
		button_icon_play,
		button_icon_play_later,
		button_icon_play_next,
		button_icon_play_now,
		button_icon_play_replace,
		button_icon_replay,
		button_icon_rewind,
		button_icon_save,
		button_icon_search,
		button_icon_search_rev,
		button_icon_select_all,
		button_icon_select_none,
		button_icon_settings,
		button_icon_view_album,
		button_icon_view_header,
		button_icon_view_song,
		button_icon_vol_down,
		button_icon_vol_up,
		button_icon_delete,
		button_icon_move,
		controls_circle_display,
		controls_divider_horiz,
		controls_divider_vert,
		controls_icon_pause,
		controls_icon_pause_disabled,
		controls_icon_play,
		controls_icon_play_disabled,
		controls_icon_repeat_off,
		controls_icon_repeat_on,
		controls_icon_shuffle_off,
		controls_icon_shuffle_on,
		controls_icon_skip_next,
		controls_icon_skip_next_disabled,
		controls_icon_skip_prev,
		controls_icon_skip_prev_disabled,
		controls_icon_volume,
		controls_icon_volume_muted,
		controls_title_divider,
		cover_art_blank_150x150,
		cover_art_blank_40x40,
		cover_art_blank_500x500,
		cover_art_folder_150x150,
		cover_art_folder_40x40,
		cover_art_folder_500x500,
		cover_art_netaux_150x150,
		cover_art_netaux_500x500,
		cover_art_now_playing_blank,
		cover_art_radio_150x150,
		cover_art_radio_40x40,
		cover_art_radio_500x500,
		device_blank_35x35,
		icon_exit,
		info_button,
		launch_logo_all,
		launch_logo_background,
		launch_logo_circle,
		launch_logo_lumin,
		nav_icon_back,
		nav_icon_down,
		nav_icon_home,
		nav_icon_left,
		nav_icon_right,
		nav_icon_right_new,
		nav_icon_up,
		playlist_divider,
		playlist_divider_in_group,
		playlist_icon_currently_playing,
		slider_tap,
		tab_bg_active,
		tab_bg_active_song_view,
		tab_bg_up,
		tab_icon_album,
		tab_icon_artist,
		tab_icon_composer,
		tab_icon_folder,
		tab_icon_genre,
		tab_icon_latest_added,
		tab_icon_radio,
		tab_icon_spotify,
		tab_icon_search,
		tab_icon_song,
		tab_icon_year,
		tab_icon_tidal,
		tab_icon_veltabex,
		tab_icon_tidal_rev,
		tab_icon_veltabex_rev,
		radio_divider,
		icon_cancel,
		MQAIcon,
		HiResIcon
	}

	/**
	 * Returns a drawable resource ID, or 0 when no drawable with the built name exists. The name
	 * is built in three steps: a "light_" or "dark_" prefix, then a per-constant suffix from the
	 * switch, then a runtime name lookup. A few cases overwrite the whole name instead of
	 * appending to it.
	 */
	public static int GetIconForTheme(Icon icon)
	{
		int iconID = 0;

		// The app target affects only the transport-control cases below. It is read before the
		// switch even for icons that ignore it.
		MainWindowController.AppTarget target = MainWindowController.mainWindow.getAppTarget();
		// Mode 0 is Context.MODE_PRIVATE. The preferences are fetched on every call rather than
		// cached, which is why a theme change shows up on the next lookup.
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		// If the setting key has never been written, the default lightTheme applies. A fresh
		// install therefore resolves light resources.
		int theme = settings.getInt(SettingListAdapter.getKeyForSetting(4006), ThemeManager.lightTheme);

		String iconName = "";
		// Only lightTheme is tested, so any stored value other than 0 selects the dark prefix. For
		// example, a stored 1, or an unexpected 5, both give "dark_".
		if (theme == ThemeManager.lightTheme)
		{
			iconName += "light_";
		}
		else
		{
			iconName += "dark_";
		}

		// Switching on a null Icon throws a NullPointerException. A constant with no matching case
		// falls through with iconName still just "light_" or "dark_".
		switch (icon)
		{
			// Typical case. In the light theme, nav_icon_up becomes "light_nav_icon_up", which
			// getIdentifier then looks up as a drawable.
			case nav_icon_up:
			{
				iconName += "nav_icon_up";
				break;
			}
			case nav_icon_down:
			{
				iconName += "nav_icon_down";
				break;
			}
			case nav_icon_left:
			{
				iconName += "nav_icon_left";
				break;
			}
			case nav_icon_right:
			{
				iconName += "nav_icon_right";
				break;
			}
			case nav_icon_right_new:
			{
				iconName += "nav_icon_right_new";
				break;
			}
			case nav_icon_home:
			{
				iconName += "nav_icon_home";
				break;
			}
			case nav_icon_back:
			{
				iconName += "nav_icon_back";
				break;
			}
			case button_bg_tab_left:
			{
				iconName += "button_bg_tab_left";
				break;
			}
			case button_bg_tab_center:
			{
				iconName += "button_bg_tab_center";
				break;
			}
			case button_bg_tab_right:
			{
				iconName += "button_bg_tab_right";
				break;
			}
			case button_bg_tab_active_left:
			{
				iconName += "button_bg_tab_active_left";
				break;
			}
			case button_bg_tab_active_center:
			{
				iconName += "button_bg_tab_active_center";
				break;
			}
			case button_bg_tab_active_right:
			{
				iconName += "button_bg_tab_active_right";
				break;
			}
			case bg_3d_nav_bar:
			{
				iconName += "bg_3d_nav_bar";
				break;
			}
			case bg_3d_now_playing:
			{
				iconName += "bg_3d_now_playing";
				break;
			}
			case tab_bg_active:
			{
				iconName += "tab_bg_active";
				break;
			}
			case tab_bg_active_song_view:
			{
				iconName += "tab_bg_active_song_view";
				break;
			}
			case tab_bg_up:
			{
				iconName += "tab_bg_up";
				break;
			}
			case controls_title_divider:
			{
				iconName += "controls_title_divider";
				break;
			}
			case controls_icon_volume:
			{
				iconName += "controls_icon_volume";
				break;
			}
			case controls_icon_volume_muted:
			{
				iconName += "controls_icon_volume_muted";
				break;
			}
			case controls_icon_shuffle_off:
			{
				iconName += "controls_icon_shuffle_off";
				break;
			}
			case controls_icon_shuffle_on:
			{
				iconName += "controls_icon_shuffle_on";
				break;
			}
			case controls_icon_repeat_off:
			{
				iconName += "controls_icon_repeat_off";
				break;
			}
			case controls_icon_repeat_on:
			{
				iconName += "controls_icon_repeat_on";
				break;
			}
			case controls_icon_play_disabled:
			{
				// Here the name is assigned with "=" instead of appended, which discards the theme
				// prefix. For this app target, the disabled play icon is therefore the same in
				// both themes.
				if (target == MainWindowController.AppTarget.Teac)
				{
					iconName = "teac_controls_icon_play_disabled";
				}
				else
				{
					iconName += "controls_icon_play_disabled";
				}
				break;
			}
			case controls_icon_play:
			{
				// Same pattern as the disabled play icon: this target gets one unprefixed name,
				// and other targets get the themed name.
				if (target == MainWindowController.AppTarget.Teac)
				{
					iconName = "teac_controls_icon_play";
				}
				else
				{
					iconName += "controls_icon_play";
				}
				break;
			}
			case controls_icon_pause_disabled:
			{
				// Unlike the play, pause and skip cases around it, this case has no app-target
				// branch, so every target gets the themed name.
				iconName += "controls_icon_pause_disabled";
				break;
			}
			case controls_icon_pause:
			{
				// For this app target, the prefix is replaced by a fixed target-specific name, so
				// the theme has no effect on this icon.
				if (target == MainWindowController.AppTarget.Teac)
				{
					iconName = "teac_controls_icon_pause";
				}
				else
				{
					iconName += "controls_icon_pause";
				}
				break;
			}
			case controls_icon_skip_prev_disabled:
			{
				// The four skip cases follow the same target rule as play and pause, each with its
				// own fixed name for the special target.
				if (target == MainWindowController.AppTarget.Teac)
				{
					iconName = "teac_controls_icon_skip_prev_disabled";
				}
				else
				{
					iconName += "controls_icon_skip_prev_disabled";
				}

				break;
			}
			case controls_icon_skip_prev:
			{
				if (target == MainWindowController.AppTarget.Teac)
				{
					iconName = "teac_controls_icon_skip_prev";
				}
				else
				{
					iconName += "controls_icon_skip_prev";
				}

				break;
			}
			case controls_icon_skip_next:
			{
				if (target == MainWindowController.AppTarget.Teac)
				{
					iconName = "teac_controls_icon_skip_next";
				}
				else
				{
					iconName += "controls_icon_skip_next";
				}

				break;
			}
			case controls_icon_skip_next_disabled:
			{
				if (target == MainWindowController.AppTarget.Teac)
				{
					iconName = "teac_controls_icon_skip_next_disabled";
				}
				else
				{
					iconName += "controls_icon_skip_next_disabled";
				}

				break;
			}
			case button_bg_dropdown:
			{
				iconName += "button_bg_dropdown";
				break;
			}
			case button_icon_rewind:
			{
				iconName += "button_icon_rewind";
				break;
			}
			case button_icon_currently_playing:
			{
				iconName += "button_icon_currently_playing";
				break;
			}
			case button_icon_settings:
			{
				iconName += "button_icon_settings";
				break;
			}
			case button_icon_select_all:
			{
				iconName += "button_icon_select_all";
				break;
			}
			case button_icon_select_none:
			{
				iconName += "button_icon_select_none";
				break;
			}
			case button_icon_replay:
			{
				iconName += "button_icon_replay";
				break;
			}
			case button_icon_play:
			{
				iconName += "button_icon_play";
				break;
			}
			case button_icon_fast_forward:
			{
				iconName += "button_icon_fast_forward";
				break;
			}
			case button_icon_clear:
			{
				iconName += "button_icon_clear";
				break;
			}
			case button_icon_vol_up:
			{
				iconName += "button_icon_vol_up";
				break;
			}
			case button_icon_vol_down:
			{
				iconName += "button_icon_vol_down";
				break;
			}
			case button_icon_mute:
			{
				iconName += "button_icon_mute";
				break;
			}
			case button_icon_mute_cancel:
			{
				iconName += "button_icon_mute_cancel";
				break;
			}
			case button_icon_exit:
			{
				iconName += "button_icon_exit";
				break;
			}
			case icon_exit:
			{
				iconName += "icon_exit";
				break;
			}
			case button_icon_browser:
			{
				iconName += "button_icon_browser";
				break;
			}
			case button_icon_save:
			{
				iconName += "button_icon_save";
				break;
			}
			case button_icon_load:
			{
				iconName += "button_icon_load";
				break;
			}
			case button_icon_load_save:
			{
				iconName += "button_icon_load_save";
				break;
			}
			case button_icon_search:
			{
				iconName += "button_icon_search";
				break;
			}
			case button_icon_search_rev:
			{
				iconName += "button_icon_search_rev";
				break;
			}
			case button_icon_edit:
			{
				iconName += "button_icon_edit";
				break;
			}
			case button_icon_view_header:
			{
				iconName += "button_icon_view_header";
				break;
			}
			case button_icon_view_album:
			{
				iconName += "button_icon_view_album";
				break;
			}
			case button_icon_view_song:
			{
				iconName += "button_icon_view_song";
				break;
			}
			case button_icon_play_next:
			{
				iconName += "button_icon_play_next";
				break;
			}
			case button_icon_play_later:
			{
				iconName += "button_icon_play_later";
				break;
			}
			case button_icon_play_now:
			{
				iconName += "button_icon_play_now";
				break;
			}
			case button_icon_play_replace:
			{
				iconName += "button_icon_play_replace";
				break;
			}
			case button_bg:
			{
				iconName += "button_bg";
				break;
			}
			case button_icon_expand:
			{
				iconName += "button_icon_expand";
				break;
			}
			case button_icon_contract:
			{
				iconName += "button_icon_contract";
				break;
			}
			case button_icon_delete:
			{
				// Assigned with "=", so the theme prefix is dropped and both themes resolve the
				// one unprefixed "button_icon_delete" drawable.
				iconName = "button_icon_delete";
				break;
			}
			case button_icon_move:
			{
				iconName += "button_icon_move";
				break;
			}
			case tab_icon_song:
			{
				iconName += "tab_icon_song";
				break;
			}
			case tab_icon_album:
			{
				iconName += "tab_icon_album";
				break;
			}
			case tab_icon_artist:
			{
				iconName += "tab_icon_artist";
				break;
			}
			case tab_icon_composer:
			{
				iconName += "tab_icon_composer";
				break;
			}
			case tab_icon_genre:
			{
				iconName += "tab_icon_genre";
				break;
			}
			case tab_icon_year:
			{
				iconName += "tab_icon_year";
				break;
			}
			case tab_icon_latest_added:
			{
				iconName += "tab_icon_latest_added";
				break;
			}
			case tab_icon_folder:
			{
				iconName += "tab_icon_folder";
				break;
			}
			case tab_icon_radio:
			{
				iconName += "tab_icon_radio";
				break;
			}
			case tab_icon_spotify:
			{
				iconName += "tab_icon_spotify";
				break;
			}
			case tab_icon_search:
			{
				iconName += "tab_icon_search";
				break;
			}
			case tab_icon_tidal:
			{
				iconName += "tab_icon_tidal";
				break;
			}
			case tab_icon_veltabex:
			{
				iconName += "tab_icon_veltabex";
				break;
			}
			case tab_icon_tidal_rev:
			{
				iconName += "tab_icon_tidal_rev";
				break;
			}
			case tab_icon_veltabex_rev:
			{
				iconName += "tab_icon_veltabex_rev";
				break;
			}
			case bg_3d_playlist:
			{
				iconName += "bg_3d_playlist";
				break;
			}
			case bg_3d_playlist_album_group:
			{
				iconName += "bg_3d_playlist_album_group";
				break;
			}
			case bg_3d_playlist_nav:
			{
				iconName += "bg_3d_playlist_nav";
				break;
			}
			case bg_3d_playlist_shadow:
			{
				iconName += "bg_3d_playlist_shadow";
				break;
			}
			case bg_3d_browse_shadow:
			{
				iconName += "bg_3d_browse_shadow";
				break;
			}
			case slider_tap:
			{
				iconName += "slider_tap";
				break;
			}
			case playlist_divider:
			{
				iconName += "playlist_divider";
				break;
			}
			case playlist_divider_in_group:
			{
				// The resource name differs from the constant's name but keeps the prefix. For
				// example, in the dark theme it becomes "dark_view_playlist_group_divider".
				iconName += "view_playlist_group_divider";
				break;
			}
			case playlist_icon_currently_playing:
			{
				iconName += "playlist_icon_currently_playing";
				break;
			}
			case controls_divider_vert:
			{
				iconName += "controls_divider_vert";
				break;
			}
			case controls_divider_horiz:
			{
				iconName += "controls_divider_horiz";
				break;
			}
			case radio_divider:
			{
				iconName += "radio_divider";
				break;
			}
			case controls_circle_display:
			{
				iconName += "controls_circle_display";
				break;
			}
			case icon_cancel:
			{
				// Deliberately appends "icon_exit", so icon_cancel and icon_exit resolve to the
				// same drawable in each theme.
				iconName += "icon_exit";
				break;
			}
			case cover_art_now_playing_blank:
			{
				iconName += "cover_art_now_playing_blank";
				break;
			}
			case cover_art_radio_40x40:
			{
				iconName += "cover_art_radio_40x40";
				break;
			}
			case cover_art_radio_150x150:
			{
				iconName += "cover_art_radio_150x150";
				break;
			}
			case cover_art_radio_500x500:
			{
				iconName += "cover_art_radio_500x500";
				break;
			}
			case cover_art_folder_40x40:
			{
				iconName += "cover_art_folder_40x40";
				break;
			}
			case cover_art_folder_150x150:
			{
				iconName += "cover_art_folder_150x150";
				break;
			}
			case cover_art_folder_500x500:
			{
				iconName += "cover_art_folder_500x500";
				break;
			}
			case cover_art_netaux_150x150:
			{
				iconName += "cover_art_netaux_150x150";
				break;
			}
			case cover_art_netaux_500x500:
			{
				iconName += "cover_art_netaux_500x500";
				break;
			}
			case cover_art_blank_40x40:
			{
				iconName += "cover_art_blank_40x40";
				break;
			}
			case cover_art_blank_150x150:
			{
				iconName += "cover_art_blank_150x150";
				break;
			}
			case cover_art_blank_500x500:
			{
				iconName += "cover_art_blank_500x500";
				break;
			}
			case device_blank_35x35:
			{
				iconName += "device_blank_35x35";
				break;
			}
			case info_button:
			{
				iconName += "info_button";
				break;
			}
			case launch_logo_all:
			{
				iconName += "launch_logo_all";
				break;
			}
			case launch_logo_background:
			{
				iconName += "launch_logo_background";
				break;
			}
			case launch_logo_circle:
			{
				iconName += "launch_logo_circle";
				break;
			}
			case launch_logo_lumin:
			{
				iconName += "launch_logo_lumin";
				break;
			}
			case MQAIcon:
			{
				// The suffix here does not match the constant's name. The theme prefix is still
				// kept, unlike HiResIcon below.
				iconName += "mqa_logo";
				break;
			}
			case HiResIcon:
			{
				// Overwrites the prefix, so the same "hi_res_audio" drawable is used in both
				// themes.
				iconName = "hi_res_audio";
				break;
			}
		}
		// getIdentifier resolves the name at runtime and returns 0 when no such drawable exists.
		// Renaming or removing a drawable file therefore does not fail the build. It only makes
		// this method return 0, which callers must handle.
		iconID = MainWindowController.mainWindow.getResources().getIdentifier(iconName, "drawable", MainWindowController.mainWindow.getPackageName());

		return iconID;
	}

	/**
	 * The value stored under the theme setting, and the default used when nothing is stored.
	 */
	public static final int lightTheme = 0;
	/**
	 * The methods here compare only against lightTheme, so dark styling is chosen for this value
	 * and for any other non-zero value.
	 */
	public static final int darkTheme = 1;

	/**
	 * Keys for GetColorForTheme. Most constants are appended unchanged after a capitalised "Light"
	 * or "Dark" prefix. Four constants are instead mapped to snake-case names.
	 */
	public enum Color
	{
		ActivityIndicatorColor,
		AlbumViewAlbumLabelColor,
		AlbumViewAlbumLabelShadowColor,
		AlbumViewOtherLabelColor,
		AlbumViewOtherLabelShadowColor,
		AlertDialogFontColor,
		AlertDialogFontShadowColor,
		AllSongCellBottomLineColor,
		AllSongCellColor,
		AllSongCellColorSelector,
		AllSongCellFontFontColor,
		AllSongCellFontFontShadowColor,
		AllSongCellTopLineColor,
		AllSongHeaderColor,
		AllSongHeaderFontColor,
		AllSongHeaderFontShadowColor,
		ArtDisplayViewBannerColor,
		ArtDisplayViewBannerFontColor,
		ArtDisplayViewBannerFontShadowColor,
		ArtWorkShadowColor,
		BrowseBottomBorderColor,
		BrowseFilterLabelFontColor,
		BrowseFilterLabelFontDisableColor,
		BrowseFilterLabelFontShadowColor,
		BrowseJumpViewBackground,
		BrowseJumpViewHide,
		BrowseJumpViewShow,
		BrowseTopBorderColor,
		ControlBarColor,
		DividerColor,
		IndexBarBackground,
		MainWindowAlbumLabelFontColor,
		MainWindowAlbumLabelFontShadowColor,
		MainWindowArtistLabelFontColor,
		MainWindowArtistLabelFontShadowColor,
		MainWindowCodecLabelFontColor,
		MainWindowCodecLabelFontShadowColor,
		MainWindowSongLabelFontColor,
		MainWindowSongLabelFontShadowColor,
		MediaLoadingFontColor,
		MediaLoadingFontShadowColor,
		NowPlayingTextFontColor,
		NowPlayingTextFontDisableColor,
		PopupBackgroundColor,
		QueueBackgroundColor,
		QueueBottomBorderColor,
		QueueGroupColor,
		QueueTopBorderColor,
		QueueViewAlbumArtistColor,
		QueueViewAlbumTitleColor,
		QueueViewAlbumTitleShadowColor,
		QueueViewArtistColor,
		QueueViewIndexColor,
		QueueViewIndexShadowColor,
		QueueViewJumpToFontColor,
		QueueViewTimeColor,
		QueueViewTimeShadowColor,
		QueueViewTitleColor,
		QueueViewTitleShadowColor,
		SearchBackgroundColor,
		SelectedCellColor,
		SettingBackgroundColor,
		SettingCellColor,
		SettingCellTextFontColor,
		SettingCellTextFontDisableColor,
		SettingCellTextFontShadowColor,
		SettingSectionTitleFontColor,
		SettingSectionTitleFontShadowColor,
		StandardTextFontColor,
		StandardTextFontDisableColor,
		RadioCellColor,
		RadioCellTextColor,
		ItemCellColor
	}


	/**
	 * Returns the resource ID of a color, not an ARGB value. The caller still has to resolve it
	 * through Resources. The result is 0 when no color resource carries the built name.
	 */
	public static int GetColorForTheme(Color colorName)
	{
		int color = 0;
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		// The theme is read the same way as in GetIconForTheme, with the same light default. The
		// app target plays no part in colors.
		int theme = settings.getInt(SettingListAdapter.getKeyForSetting(4006), ThemeManager.lightTheme);

		String colorString = "";
		// This prefix has no underscore and is capitalised. For example, the dark theme with
		// DividerColor gives "DarkDividerColor".
		if (theme == ThemeManager.lightTheme)
		{
			colorString += "Light";
		}
		else
		{
			colorString += "Dark";
		}

		// A null argument throws a NullPointerException. An unmatched constant leaves only "Light"
		// or "Dark" as the name.
		switch (colorName)
		{
			case ActivityIndicatorColor:
			{
				colorString += "ActivityIndicatorColor";
				break;
			}
			case AlbumViewAlbumLabelColor:
			{
				colorString += "AlbumViewAlbumLabelColor";
				break;
			}
			case AlbumViewAlbumLabelShadowColor:
			{
				colorString += "AlbumViewAlbumLabelShadowColor";
				break;
			}
			case AlbumViewOtherLabelColor:
			{
				colorString += "AlbumViewOtherLabelColor";
				break;
			}
			case AlbumViewOtherLabelShadowColor:
			{
				colorString += "AlbumViewOtherLabelShadowColor";
				break;
			}
			case AlertDialogFontColor:
			{
				colorString += "AlertDialogFontColor";
				break;
			}
			case AlertDialogFontShadowColor:
			{
				colorString += "AlertDialogFontShadowColor";
				break;
			}
			case AllSongCellBottomLineColor:
			{
				colorString += "AllSongCellBottomLineColor";
				break;
			}
			case AllSongCellColor:
			{
				colorString += "AllSongCellColor";
				break;
			}
			case AllSongCellColorSelector:
			{
				// This case discards the prefix and tests the theme a second time, picking between
				// two snake-case color names. RadioCellColor, RadioCellTextColor and ItemCellColor
				// below do the same.
				if (theme == ThemeManager.lightTheme)
				{
					colorString = "light_theme_allsong_selector";
				}
				else
				{
					colorString = "dark_theme_allsong_selector";
				}
				break;
			}
			case AllSongCellFontFontColor:
			{
				colorString += "AllSongCellFontFontColor";
				break;
			}
			case AllSongCellFontFontShadowColor:
			{
				colorString += "AllSongCellFontFontShadowColor";
				break;
			}
			case AllSongCellTopLineColor:
			{
				colorString += "AllSongCellTopLineColor";
				break;
			}
			case AllSongHeaderColor:
			{
				colorString += "AllSongHeaderColor";
				break;
			}
			case AllSongHeaderFontColor:
			{
				colorString += "AllSongHeaderFontColor";
				break;
			}
			case AllSongHeaderFontShadowColor:
			{
				colorString += "AllSongHeaderFontShadowColor";
				break;
			}
			case ArtDisplayViewBannerColor:
			{
				colorString += "ArtDisplayViewBannerColor";
				break;
			}
			case ArtDisplayViewBannerFontColor:
			{
				colorString += "ArtDisplayViewBannerFontColor";
				break;
			}
			case ArtDisplayViewBannerFontShadowColor:
			{
				colorString += "ArtDisplayViewBannerFontShadowColor";
				break;
			}
			case ArtWorkShadowColor:
			{
				colorString += "ArtWorkShadowColor";
				break;
			}
			case BrowseBottomBorderColor:
			{
				colorString += "BrowseBottomBorderColor";
				break;
			}
			case BrowseFilterLabelFontColor:
			{
				colorString += "BrowseFilterLabelFontColor";
				break;
			}
			case BrowseFilterLabelFontDisableColor:
			{
				colorString += "BrowseFilterLabelFontDisableColor";
				break;
			}
			case BrowseFilterLabelFontShadowColor:
			{
				colorString += "BrowseFilterLabelFontShadowColor";
				break;
			}
			case BrowseJumpViewBackground:
			{
				colorString += "BrowseJumpViewBackground";
				break;
			}
			case BrowseJumpViewHide:
			{
				colorString += "BrowseJumpViewHide";
				break;
			}
			case BrowseJumpViewShow:
			{
				colorString += "BrowseJumpViewShow";
				break;
			}
			case BrowseTopBorderColor:
			{
				colorString += "BrowseTopBorderColor";
				break;
			}
			case ControlBarColor:
			{
				colorString += "ControlBarColor";
				break;
			}
			case DividerColor:
			{
				colorString += "DividerColor";
				break;
			}
			case IndexBarBackground:
			{
				colorString += "IndexBarBackground";
				break;
			}
			case MainWindowAlbumLabelFontColor:
			{
				colorString += "MainWindowAlbumLabelFontColor";
				break;
			}
			case MainWindowAlbumLabelFontShadowColor:
			{
				colorString += "MainWindowAlbumLabelFontShadowColor";
				break;
			}
			case MainWindowArtistLabelFontColor:
			{
				colorString += "MainWindowArtistLabelFontColor";
				break;
			}
			case MainWindowArtistLabelFontShadowColor:
			{
				colorString += "MainWindowArtistLabelFontShadowColor";
				break;
			}
			case MainWindowCodecLabelFontColor:
			{
				colorString += "MainWindowCodecLabelFontColor";
				break;
			}
			case MainWindowCodecLabelFontShadowColor:
			{
				colorString += "MainWindowCodecLabelFontShadowColor";
				break;
			}
			case MainWindowSongLabelFontColor:
			{
				colorString += "MainWindowSongLabelFontColor";
				break;
			}
			case MainWindowSongLabelFontShadowColor:
			{
				colorString += "MainWindowSongLabelFontShadowColor";
				break;
			}
			case MediaLoadingFontColor:
			{
				colorString += "MediaLoadingFontColor";
				break;
			}
			case MediaLoadingFontShadowColor:
			{
				colorString += "MediaLoadingFontShadowColor";
				break;
			}
			case NowPlayingTextFontColor:
			{
				colorString += "NowPlayingTextFontColor";
				break;
			}
			case NowPlayingTextFontDisableColor:
			{
				colorString += "NowPlayingTextFontDisableColor";
				break;
			}
			case PopupBackgroundColor:
			{
				colorString += "PopupBackgroundColor";
				break;
			}
			case QueueBackgroundColor:
			{
				colorString += "QueueBackgroundColor";
				break;
			}
			case QueueBottomBorderColor:
			{
				colorString += "QueueBottomBorderColor";
				break;
			}
			case QueueGroupColor:
			{
				colorString += "QueueGroupColor";
				break;
			}
			case QueueTopBorderColor:
			{
				colorString += "QueueTopBorderColor";
				break;
			}
			case QueueViewAlbumArtistColor:
			{
				colorString += "QueueViewAlbumArtistColor";
				break;
			}
			case QueueViewAlbumTitleColor:
			{
				colorString += "QueueViewAlbumTitleColor";
				break;
			}
			case QueueViewAlbumTitleShadowColor:
			{
				colorString += "QueueViewAlbumTitleShadowColor";
				break;
			}
			case QueueViewArtistColor:
			{
				colorString += "QueueViewArtistColor";
				break;
			}
			case QueueViewIndexColor:
			{
				colorString += "QueueViewIndexColor";
				break;
			}
			case QueueViewIndexShadowColor:
			{
				colorString += "QueueViewIndexShadowColor";
				break;
			}
			case QueueViewJumpToFontColor:
			{
				colorString += "QueueViewJumpToFontColor";
				break;
			}
			case QueueViewTimeColor:
			{
				colorString += "QueueViewTimeColor";
				break;
			}
			case QueueViewTimeShadowColor:
			{
				colorString += "QueueViewTimeShadowColor";
				break;
			}
			case QueueViewTitleColor:
			{
				colorString += "QueueViewTitleColor";
				break;
			}
			case QueueViewTitleShadowColor:
			{
				colorString += "QueueViewTitleShadowColor";
				break;
			}
			case SearchBackgroundColor:
			{
				colorString += "SearchBackgroundColor";
				break;
			}
			case SelectedCellColor:
			{
				colorString += "SelectedCellColor";
				break;
			}
			case SettingBackgroundColor:
			{
				colorString += "SettingBackgroundColor";
				break;
			}
			case SettingCellColor:
			{
				colorString += "SettingCellColor";
				break;
			}
			case SettingCellTextFontColor:
			{
				colorString += "SettingCellTextFontColor";
				break;
			}
			case SettingCellTextFontDisableColor:
			{
				colorString += "SettingCellTextFontDisableColor";
				break;
			}
			case SettingCellTextFontShadowColor:
			{
				colorString += "SettingCellTextFontShadowColor";
				break;
			}
			case SettingSectionTitleFontColor:
			{
				colorString += "SettingSectionTitleFontColor";
				break;
			}
			case SettingSectionTitleFontShadowColor:
			{
				colorString += "SettingSectionTitleFontShadowColor";
				break;
			}
			case StandardTextFontColor:
			{
				colorString += "StandardTextFontColor";
				break;
			}
			case StandardTextFontDisableColor:
			{
				colorString += "StandardTextFontDisableColor";
				break;
			}
			case RadioCellColor:
			{
				// The whole name is replaced. For example, the light theme gives
				// "light_theme_radio_cell_color", not "LightRadioCellColor".
				if (theme == ThemeManager.lightTheme)
				{
					colorString = "light_theme_radio_cell_color";
				}
				else
				{
					colorString = "dark_theme_radio_cell_color";
				}
				break;
			}
			case RadioCellTextColor:
			{
				if (theme == ThemeManager.lightTheme)
				{
					colorString = "light_theme_radio_cell_text_color";
				}
				else
				{
					colorString = "dark_theme_radio_cell_text_color";
				}
				break;
			}
			case ItemCellColor:
			{
				// Same replacement pattern as the other snake-case color names, chosen by the
				// second theme test.
				if (theme == ThemeManager.lightTheme)
				{
					colorString = "light_theme_item_cell_color";
				}
				else
				{
					colorString = "dark_theme_item_cell_color";
				}
				break;
			}
		}

		// The lookup uses resource type "color". Any name built above must exist in that type, or
		// the result is 0.
		color = MainWindowController.mainWindow.getResources().getIdentifier(colorString, "color", MainWindowController.mainWindow.getPackageName());

		return color;
	}

	/**
	 * Returns a two-element array for text-shadow colors and null for every other Color constant.
	 * Callers must check for null before indexing.
	 */
	public static int[] GetShadowOffsetForTheme(Color shadowName)
	{
		// Stays null for constants not listed below, such as ArtWorkShadowColor or any non-shadow
		// color.
		int[] shadowOffset = null;

		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		// The theme is read before the switch, even for constants that end up returning null.
		int theme = settings.getInt(SettingListAdapter.getKeyForSetting(4006), ThemeManager.lightTheme);

		switch (shadowName)
		{
			// These eighteen font and label shadow constants share one offset rule. A new shadow
			// constant gets an offset only if it is added to this list.
			case AlbumViewAlbumLabelShadowColor:
			case AlbumViewOtherLabelShadowColor:
			case AlertDialogFontShadowColor:
			case AllSongHeaderFontShadowColor:
			case AllSongCellFontFontShadowColor:
			case ArtDisplayViewBannerFontShadowColor:
			case BrowseFilterLabelFontShadowColor:
			case MainWindowAlbumLabelFontShadowColor:
			case MainWindowArtistLabelFontShadowColor:
			case MainWindowCodecLabelFontShadowColor:
			case MainWindowSongLabelFontShadowColor:
			case MediaLoadingFontShadowColor:
			case QueueViewAlbumTitleShadowColor:
			case QueueViewIndexShadowColor:
			case QueueViewTitleShadowColor:
			case QueueViewTimeShadowColor:
			case SettingCellTextFontShadowColor:
			case SettingSectionTitleFontShadowColor:
			{
				// The first element is always 0. The second is 1 in the light theme and -1 in any
				// other theme, so the shadow moves the opposite way when the theme switches.
				if (theme == ThemeManager.lightTheme)
				{
					// A new array is created on each call, so a caller that changes its copy does
					// not affect later lookups.
					shadowOffset = new int[]{0, 1};
				}
				else
				{
					shadowOffset = new int[]{0, -1};
				}

				break;
			}
		}

		return shadowOffset;
	}

	/**
	 * Keys for GetDrawableForTheme. These constant names do not match resource names; the switch
	 * there holds the mapping.
	 */
	public enum CustomDrawable
	{
		TimeProgressBar,
		VolProgressBar,
		ViewSelectorBackgroundLeft,
		ViewSelectorBackgroundCenter,
		ViewSelectorBackgroundRight,
		TabBackground,
		TabSongBackground,
		TabSong,
		TabAlbum,
		TabArtist,
		TabComposer,
		TabGenre,
		TabYear,
		TabLastAdd,
		TabFolder,
		TabTidal,
		TabVeltabex,
		TabRadio,
		TabSpotify,
		tabDotColor
	}

	/**
	 * Returns a themed drawable resource ID, built from a "light_" or "dark_" prefix plus a
	 * snake-case suffix. The result is 0 if that drawable does not exist.
	 */
	public static int GetDrawableForTheme(CustomDrawable drawable)
	{
		int drawableID = 0;
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		int theme = settings.getInt(SettingListAdapter.getKeyForSetting(4006), ThemeManager.lightTheme);

		String drawableName = "";
		// Only lightTheme selects "light_"; any other stored value gives "dark_", matching the
		// other lookups.
		if (theme == ThemeManager.lightTheme)
		{
			drawableName += "light_";
		}
		else
		{
			drawableName += "dark_";
		}

		// A null argument throws a NullPointerException. As an example, TabLastAdd in the light
		// theme becomes "light_view_selector_tab_lastadd". TabSong and TabSongBackground map to
		// separate drawables.
		switch(drawable)
		{
			case ViewSelectorBackgroundLeft:
			{
				drawableName += "view_selector_left_background";
				break;
			}
			case ViewSelectorBackgroundCenter:
			{
				drawableName += "view_selector_center_background";
				break;
			}
			case ViewSelectorBackgroundRight:
			{
				drawableName += "view_selector_right_background";
				break;
			}
			case TimeProgressBar:
			{
				drawableName += "theme_time_progress_bar";
				break;
			}
			case VolProgressBar:
			{
				drawableName += "theme_vol_progress_bar";
				break;
			}
			case TabBackground:
			{
				drawableName += "view_selector_tab_background";
				break;
			}
			case TabSong:
			{
				drawableName += "view_selector_tab_song";
				break;
			}
			case TabSongBackground:
			{
				drawableName += "view_selector_tab_song_background";
				break;
			}
			case TabAlbum:
			{
				drawableName += "view_selector_tab_album";
				break;
			}
			case TabArtist:
			{
				drawableName += "view_selector_tab_artist";
				break;
			}
			case TabComposer:
			{
				drawableName += "view_selector_tab_composer";
				break;
			}
			case TabGenre:
			{
				drawableName += "view_selector_tab_genre";
				break;
			}
			case TabYear:
			{
				drawableName += "view_selector_tab_year";
				break;
			}
			case TabLastAdd:
			{
				drawableName += "view_selector_tab_lastadd";
				break;
			}
			case TabFolder:
			{
				drawableName += "view_selector_tab_folder";
				break;
			}
			case TabTidal:
			{
				drawableName += "view_selector_tab_tidal";
				break;
			}
			case TabVeltabex:
			{
				drawableName += "view_selector_tab_veltabex";
				break;
			}
			case TabRadio:
			{
				drawableName += "view_selector_tab_radio";
				break;
			}
			case TabSpotify:
			{
				drawableName += "view_selector_tab_spotify";
				break;
			}
			case tabDotColor:
			{
				// This case discards the prefix and picks one of two fixed names with a second
				// theme test, the same pattern used for the snake-case colors.
				if (theme == ThemeManager.lightTheme)
				{
					drawableName = "light_theme_dot_selector";
				}
				else
				{
					drawableName = "dark_theme_dot_selector";
				}
				break;
			}
		}

		// Looked up as type "drawable", as in GetIconForTheme, so a missing file shows up only as
		// a 0 result.
		drawableID = MainWindowController.mainWindow.getResources().getIdentifier(drawableName, "drawable", MainWindowController.mainWindow.getPackageName());
		return drawableID;
	}

	/**
	 * Keys for GetShadowOpacityForTheme. No resource lookup is involved; each constant maps
	 * directly to a number.
	 */
	public enum ShadowOpacity
	{
		ArtWorkShadowOpacity,
		TileShadowOpacity,
		ThumbnailShadowOpacity
	}

	/**
	 * Returns an opacity literal chosen by constant and theme. The theme is read on every call, so
	 * no resource access happens beyond the preferences. A null argument throws a
	 * NullPointerException.
	 */
	public static int GetShadowOpacityForTheme(ShadowOpacity shadowOpacity)
	{
		// Stays 0 only if a constant has no case below.
		int opacity = 0;
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		int theme = settings.getInt(SettingListAdapter.getKeyForSetting(4006), ThemeManager.lightTheme);

		switch(shadowOpacity)
		{
			case ArtWorkShadowOpacity:
			{
				if (theme == ThemeManager.lightTheme)
				{
					// Each light value is a share of the dark value 255. Here 102 is 40% of 255;
					// the tile value 51 is 20%, and the thumbnail value 127 is just under half.
					opacity = 102;
				}
				else
				{
					// Every constant uses the same dark value, so only the light theme tells the
					// three shadows apart.
					opacity = 255;
				}
				break;
			}
			case TileShadowOpacity:
			{
				if (theme == ThemeManager.lightTheme)
				{
					opacity = 51;
				}
				else
				{
					opacity = 255;
				}
				break;
			}
			case ThumbnailShadowOpacity:
			{
				if (theme == ThemeManager.lightTheme)
				{
					opacity = 127;
				}
				else
				{
					opacity = 255;
				}
				break;
			}
		}
		// The value is returned as a plain int, with no clamping or scaling applied here.
		return opacity;
	}
}
