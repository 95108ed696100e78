/*
 * Holds one public static int id for each named color, spread over four parallel families prefixed
 * black, dark, light and white, plus a few fields that belong to no family. Nothing here reads or
 * resolves these ids; other code reads the fields by name and passes the numbers on. The values
 * rise strictly in the order the fields are declared, so no two fields share a value and each id
 * maps back to exactly one field. The fields are not final, so every reader sees whatever value
 * was last assigned, and the class keeps no other state.
 */
package app.resource;

// Color resource ids
public abstract class ThemeColors {

	/**
	 * None of these fields is final, so none is a compile-time constant. That means none can be
	 * used as a switch case label, and javac does not inline them into other classes. Any
	 * assignment elsewhere changes the value every later reader sees, process-wide, with no
	 * synchronization around it.
	 */
	public static int album_gary_layer = 2131099675;
	public static int amazon_icon_color = 2131099676;
	/**
	 * Ids are not contiguous across the whole class. This field is 2131099677 while the next is
	 * 2131099786, so an id can never be derived from a neighbouring field by adding a fixed step.
	 */
	public static int amazon_icon_color_invert = 2131099677;
	/**
	 * The black family runs without a break from 2131099786 here to 2131099874 for
	 * black_theme_radio_cell_text_color, one value per field across 89 fields. It holds more
	 * fields than dark or light, so its numbering does not line up with theirs.
	 */
	public static int blackActivityIndicatorColor = 2131099786;
	/**
	 * Only the black and white families declare an AlbumSelectCoverColor. Code that builds a field
	 * choice from a theme prefix has no dark or light counterpart to fall back on here.
	 */
	public static int blackAlbumSelectCoverColor = 2131099787;
	public static int blackAlbumViewAlbumLabelColor = 2131099788;
	public static int blackAlbumViewAlbumLabelShadowColor = 2131099789;
	public static int blackAlbumViewOtherLabelColor = 2131099790;
	public static int blackAlbumViewOtherLabelShadowColor = 2131099791;
	public static int blackAlertDialogFontColor = 2131099792;
	public static int blackAlertDialogFontShadowColor = 2131099793;
	public static int blackAllSongCellBottomLineColor = 2131099794;
	public static int blackAllSongCellColor = 2131099795;
	public static int blackAllSongCellFontFontColor = 2131099796;
	public static int blackAllSongCellFontFontShadowColor = 2131099797;
	public static int blackAllSongCellTopLineColor = 2131099798;
	public static int blackAllSongHeaderColor = 2131099799;
	public static int blackAllSongHeaderFontColor = 2131099800;
	public static int blackAllSongHeaderFontShadowColor = 2131099801;
	public static int blackArtDisplayViewBannerColor = 2131099802;
	public static int blackArtDisplayViewBannerFontColor = 2131099803;
	public static int blackArtDisplayViewBannerFontShadowColor = 2131099804;
	public static int blackArtWorkShadowColor = 2131099805;
	public static int blackBlackOverlay = 2131099806;
	public static int blackBrowseBackgroundColor = 2131099807;
	public static int blackBrowseBottomBorderColor = 2131099808;
	public static int blackBrowseFileFontColor = 2131099809;
	public static int blackBrowseFilterLabelFontColor = 2131099810;
	public static int blackBrowseFilterLabelFontDisableColor = 2131099811;
	public static int blackBrowseFilterLabelFontShadowColor = 2131099812;
	public static int blackBrowseJumpViewBackground = 2131099813;
	public static int blackBrowseJumpViewHide = 2131099814;
	public static int blackBrowseJumpViewShow = 2131099815;
	public static int blackBrowsePanelBackgroundColor = 2131099816;
	public static int blackBrowseScrollBarDisplayColor = 2131099817;
	public static int blackBrowseTopBorderColor = 2131099818;
	/**
	 * Only black and white declare CircleBackgroundColor and CircleForegroundColor. Dark and light
	 * go straight from BrowseTopBorderColor to ControlBarColor.
	 */
	public static int blackCircleBackgroundColor = 2131099819;
	public static int blackCircleForegroundColor = 2131099820;
	public static int blackControlBarColor = 2131099821;
	public static int blackDividerColor = 2131099822;
	/**
	 * These two names use the spelling Colour, unlike almost every other field, and callers must
	 * match it exactly. InactiveBgColour exists only in black and white, and InactiveTextColour
	 * exists only in black.
	 */
	public static int blackInactiveBgColour = 2131099823;
	public static int blackInactiveTextColour = 2131099824;
	public static int blackIndexBarBackground = 2131099825;
	public static int blackMainWindowAlbumLabelFontColor = 2131099826;
	public static int blackMainWindowAlbumLabelFontShadowColor = 2131099827;
	public static int blackMainWindowArtistLabelFontColor = 2131099828;
	public static int blackMainWindowArtistLabelFontShadowColor = 2131099829;
	public static int blackMainWindowCodecLabelFontColor = 2131099830;
	public static int blackMainWindowCodecLabelFontShadowColor = 2131099831;
	public static int blackMainWindowSongLabelFontColor = 2131099832;
	public static int blackMainWindowSongLabelFontShadowColor = 2131099833;
	public static int blackMediaLoadingFontColor = 2131099834;
	public static int blackMediaLoadingFontShadowColor = 2131099835;
	public static int blackNowPlayingTextFontColor = 2131099836;
	public static int blackNowPlayingTextFontDisableColor = 2131099837;
	public static int blackPopupBackgroundColor = 2131099838;
	/**
	 * End is declared before Start because fields appear in ASCII name order, not grouped by
	 * meaning. Here, 'E' sorts before 'S', so the end id 2131099839 is one below the start id
	 * 2131099840.
	 */
	public static int blackProgressBarEndColor = 2131099839;
	public static int blackProgressBarStartColor = 2131099840;
	public static int blackQueueBackgroundColor = 2131099841;
	public static int blackQueueBottomBorderColor = 2131099842;
	public static int blackQueueGroupColor = 2131099843;
	public static int blackQueueTopBorderColor = 2131099844;
	public static int blackQueueViewAlbumArtistColor = 2131099845;
	public static int blackQueueViewAlbumTitleColor = 2131099846;
	public static int blackQueueViewAlbumTitleShadowColor = 2131099847;
	public static int blackQueueViewArtistColor = 2131099848;
	public static int blackQueueViewIndexColor = 2131099849;
	public static int blackQueueViewIndexShadowColor = 2131099850;
	public static int blackQueueViewJumpToFontColor = 2131099851;
	public static int blackQueueViewTimeColor = 2131099852;
	public static int blackQueueViewTimeShadowColor = 2131099853;
	public static int blackQueueViewTitleColor = 2131099854;
	public static int blackQueueViewTitleShadowColor = 2131099855;
	public static int blackSearchBackgroundColor = 2131099856;
	public static int blackSelectedCellColor = 2131099857;
	public static int blackSettingBackgroundColor = 2131099858;
	public static int blackSettingCellColor = 2131099859;
	public static int blackSettingCellTextFontColor = 2131099860;
	public static int blackSettingCellTextFontDisableColor = 2131099861;
	public static int blackSettingCellTextFontShadowColor = 2131099862;
	public static int blackSettingRadioTextFontColor = 2131099863;
	public static int blackSettingRadioTextFontDisableColor = 2131099864;
	public static int blackSettingSectionTitleFontColor = 2131099865;
	public static int blackSettingSectionTitleFontShadowColor = 2131099866;
	public static int blackSettingSelectedCellColor = 2131099867;
	public static int blackSettingTitleBackgroundColor = 2131099868;
	public static int blackSettingTitleFontColor = 2131099869;
	/**
	 * Camel-case names come before the snake-case ones in each family because in ASCII every
	 * uppercase letter sorts before '_'. For example, blackStandardTextFontDisableColor, at
	 * 2131099871, precedes black_overlay at 2131099872.
	 */
	public static int blackStandardTextFontColor = 2131099870;
	public static int blackStandardTextFontDisableColor = 2131099871;
	/**
	 * This field and blackBlackOverlay are two distinct ids, 2131099872 and 2131099806, so
	 * choosing one over the other picks a different entry. Only black has a snake-case overlay
	 * field; the other families have just their BlackOverlay field.
	 */
	public static int black_overlay = 2131099872;
	/**
	 * Each family ends with a snake-case setting_cell_text_color and theme_radio_cell_text_color
	 * pair, besides its camel-case SettingCellTextFontColor. The two are separate ids even when
	 * their names seem to mean the same thing.
	 */
	public static int black_setting_cell_text_color = 2131099873;
	public static int black_theme_radio_cell_text_color = 2131099874;
	/**
	 * Fields without a theme prefix sit between the families in name order and are spaced
	 * irregularly. This one is 2131099881 and the next is 2131099888, so they cannot be treated as
	 * a range.
	 */
	public static int browse_multi_select_bk = 2131099881;
	public static int button_selected_cover = 2131099888;
	public static int click_area_testing_color = 2131099893;
	/**
	 * colorAccent is 2131099894 and colorPrimary is 2131099896, not adjacent. colorPrimaryDark
	 * follows colorPrimary directly at 2131099897.
	 */
	public static int colorAccent = 2131099894;
	public static int colorPrimary = 2131099896;
	public static int colorPrimaryDark = 2131099897;
	/**
	 * The dark family starts at 2131099909, which is 123 above its black counterpart
	 * blackActivityIndicatorColor (2131099786). The gap varies because the families differ in
	 * size, so no fixed offset converts an id from one theme to another.
	 */
	public static int darkActivityIndicatorColor = 2131099909;
	public static int darkAlbumViewAlbumLabelColor = 2131099910;
	public static int darkAlbumViewAlbumLabelShadowColor = 2131099911;
	public static int darkAlbumViewOtherLabelColor = 2131099912;
	public static int darkAlbumViewOtherLabelShadowColor = 2131099913;
	public static int darkAlertDialogFontColor = 2131099914;
	public static int darkAlertDialogFontShadowColor = 2131099915;
	public static int darkAllSongCellBottomLineColor = 2131099916;
	public static int darkAllSongCellColor = 2131099917;
	public static int darkAllSongCellFontFontColor = 2131099918;
	public static int darkAllSongCellFontFontShadowColor = 2131099919;
	public static int darkAllSongCellTopLineColor = 2131099920;
	public static int darkAllSongHeaderColor = 2131099921;
	public static int darkAllSongHeaderFontColor = 2131099922;
	public static int darkAllSongHeaderFontShadowColor = 2131099923;
	public static int darkArtDisplayViewBannerColor = 2131099924;
	public static int darkArtDisplayViewBannerFontColor = 2131099925;
	public static int darkArtDisplayViewBannerFontShadowColor = 2131099926;
	public static int darkArtWorkShadowColor = 2131099927;
	public static int darkBlackOverlay = 2131099928;
	public static int darkBrowseBackgroundColor = 2131099929;
	public static int darkBrowseBottomBorderColor = 2131099930;
	public static int darkBrowseFileFontColor = 2131099931;
	public static int darkBrowseFilterLabelFontColor = 2131099932;
	public static int darkBrowseFilterLabelFontDisableColor = 2131099933;
	public static int darkBrowseFilterLabelFontShadowColor = 2131099934;
	public static int darkBrowseJumpViewBackground = 2131099935;
	public static int darkBrowseJumpViewHide = 2131099936;
	public static int darkBrowseJumpViewShow = 2131099937;
	public static int darkBrowsePanelBackgroundColor = 2131099938;
	public static int darkBrowseScrollBarDisplayColor = 2131099939;
	public static int darkBrowseTopBorderColor = 2131099940;
	/**
	 * Dark has no Circle fields, so ControlBarColor follows BrowseTopBorderColor directly. Dark
	 * and light declare the same set of names in the same order.
	 */
	public static int darkControlBarColor = 2131099941;
	public static int darkDividerColor = 2131099942;
	public static int darkIndexBarBackground = 2131099943;
	public static int darkMainWindowAlbumLabelFontColor = 2131099944;
	public static int darkMainWindowAlbumLabelFontShadowColor = 2131099945;
	public static int darkMainWindowArtistLabelFontColor = 2131099946;
	public static int darkMainWindowArtistLabelFontShadowColor = 2131099947;
	public static int darkMainWindowCodecLabelFontColor = 2131099948;
	public static int darkMainWindowCodecLabelFontShadowColor = 2131099949;
	public static int darkMainWindowSongLabelFontColor = 2131099950;
	public static int darkMainWindowSongLabelFontShadowColor = 2131099951;
	public static int darkMediaLoadingFontColor = 2131099952;
	public static int darkMediaLoadingFontShadowColor = 2131099953;
	public static int darkNowPlayingTextFontColor = 2131099954;
	public static int darkNowPlayingTextFontDisableColor = 2131099955;
	public static int darkPopupBackgroundColor = 2131099956;
	public static int darkProgressBarEndColor = 2131099957;
	public static int darkProgressBarStartColor = 2131099958;
	public static int darkQueueBackgroundColor = 2131099959;
	public static int darkQueueBottomBorderColor = 2131099960;
	public static int darkQueueGroupColor = 2131099961;
	public static int darkQueueTopBorderColor = 2131099962;
	public static int darkQueueViewAlbumArtistColor = 2131099963;
	public static int darkQueueViewAlbumTitleColor = 2131099964;
	public static int darkQueueViewAlbumTitleShadowColor = 2131099965;
	public static int darkQueueViewArtistColor = 2131099966;
	public static int darkQueueViewIndexColor = 2131099967;
	public static int darkQueueViewIndexShadowColor = 2131099968;
	public static int darkQueueViewJumpToFontColor = 2131099969;
	public static int darkQueueViewTimeColor = 2131099970;
	public static int darkQueueViewTimeShadowColor = 2131099971;
	public static int darkQueueViewTitleColor = 2131099972;
	public static int darkQueueViewTitleShadowColor = 2131099973;
	public static int darkSearchBackgroundColor = 2131099974;
	public static int darkSelectedCellColor = 2131099975;
	public static int darkSettingBackgroundColor = 2131099976;
	public static int darkSettingCellColor = 2131099977;
	public static int darkSettingCellTextFontColor = 2131099978;
	public static int darkSettingCellTextFontDisableColor = 2131099979;
	public static int darkSettingCellTextFontShadowColor = 2131099980;
	public static int darkSettingRadioTextFontColor = 2131099981;
	public static int darkSettingRadioTextFontDisableColor = 2131099982;
	public static int darkSettingSectionTitleFontColor = 2131099983;
	public static int darkSettingSectionTitleFontShadowColor = 2131099984;
	public static int darkSettingSelectedCellColor = 2131099985;
	public static int darkSettingTitleBackgroundColor = 2131099986;
	public static int darkSettingTitleFontColor = 2131099987;
	public static int darkStandardTextFontColor = 2131099988;
	/**
	 * The dark family is the only one whose run of values breaks. darkStandardTextFontDisableColor
	 * is 2131099989 but dark_setting_cell_text_color is 2131099991, so its 83 fields span 84
	 * values.
	 */
	public static int darkStandardTextFontDisableColor = 2131099989;
	public static int dark_setting_cell_text_color = 2131099991;
	public static int dark_theme_radio_cell_text_color = 2131099992;
	/**
	 * The three def_ fields are consecutive, running from 2131099993 to 2131099995. They carry no
	 * theme prefix, so the same ids apply whichever family is in use.
	 */
	public static int def_pointer_color = 2131099993;
	public static int def_reached_color = 2131099994;
	public static int def_wheel_color = 2131099995;
	/**
	 * The value jumps from 2131099995 to 2131100038 here, and then to 2131100041 for
	 * error_msg_background. This is another place where neighbouring fields are far apart.
	 */
	public static int edit_text_cursor_color = 2131100038;
	public static int error_msg_background = 2131100041;
	/**
	 * The light family starts at 2131100046, which is 137 above darkActivityIndicatorColor at
	 * 2131099909. Its 83 fields run without a gap to 2131100128, one field fewer in span than
	 * dark.
	 */
	public static int lightActivityIndicatorColor = 2131100046;
	public static int lightAlbumViewAlbumLabelColor = 2131100047;
	public static int lightAlbumViewAlbumLabelShadowColor = 2131100048;
	public static int lightAlbumViewOtherLabelColor = 2131100049;
	public static int lightAlbumViewOtherLabelShadowColor = 2131100050;
	public static int lightAlertDialogFontColor = 2131100051;
	public static int lightAlertDialogFontShadowColor = 2131100052;
	public static int lightAllSongCellBottomLineColor = 2131100053;
	public static int lightAllSongCellColor = 2131100054;
	public static int lightAllSongCellFontFontColor = 2131100055;
	public static int lightAllSongCellFontFontShadowColor = 2131100056;
	public static int lightAllSongCellTopLineColor = 2131100057;
	public static int lightAllSongHeaderColor = 2131100058;
	public static int lightAllSongHeaderFontColor = 2131100059;
	public static int lightAllSongHeaderFontShadowColor = 2131100060;
	public static int lightArtDisplayViewBannerColor = 2131100061;
	public static int lightArtDisplayViewBannerFontColor = 2131100062;
	public static int lightArtDisplayViewBannerFontShadowColor = 2131100063;
	public static int lightArtWorkShadowColor = 2131100064;
	public static int lightBlackOverlay = 2131100065;
	public static int lightBrowseBackgroundColor = 2131100066;
	public static int lightBrowseBottomBorderColor = 2131100067;
	public static int lightBrowseFileFontColor = 2131100068;
	public static int lightBrowseFilterLabelFontColor = 2131100069;
	public static int lightBrowseFilterLabelFontDisableColor = 2131100070;
	public static int lightBrowseFilterLabelFontShadowColor = 2131100071;
	public static int lightBrowseJumpViewBackground = 2131100072;
	public static int lightBrowseJumpViewHide = 2131100073;
	public static int lightBrowseJumpViewShow = 2131100074;
	public static int lightBrowsePanelBackgroundColor = 2131100075;
	public static int lightBrowseScrollBarDisplayColor = 2131100076;
	public static int lightBrowseTopBorderColor = 2131100077;
	public static int lightControlBarColor = 2131100078;
	public static int lightDividerColor = 2131100079;
	public static int lightIndexBarBackground = 2131100080;
	public static int lightMainWindowAlbumLabelFontColor = 2131100081;
	public static int lightMainWindowAlbumLabelFontShadowColor = 2131100082;
	public static int lightMainWindowArtistLabelFontColor = 2131100083;
	public static int lightMainWindowArtistLabelFontShadowColor = 2131100084;
	public static int lightMainWindowCodecLabelFontColor = 2131100085;
	public static int lightMainWindowCodecLabelFontShadowColor = 2131100086;
	public static int lightMainWindowSongLabelFontColor = 2131100087;
	public static int lightMainWindowSongLabelFontShadowColor = 2131100088;
	public static int lightMediaLoadingFontColor = 2131100089;
	public static int lightMediaLoadingFontShadowColor = 2131100090;
	public static int lightNowPlayingTextFontColor = 2131100091;
	public static int lightNowPlayingTextFontDisableColor = 2131100092;
	public static int lightPopupBackgroundColor = 2131100093;
	public static int lightProgressBarEndColor = 2131100094;
	public static int lightProgressBarStartColor = 2131100095;
	public static int lightQueueBackgroundColor = 2131100096;
	public static int lightQueueBottomBorderColor = 2131100097;
	public static int lightQueueGroupColor = 2131100098;
	public static int lightQueueTopBorderColor = 2131100099;
	public static int lightQueueViewAlbumArtistColor = 2131100100;
	public static int lightQueueViewAlbumTitleColor = 2131100101;
	public static int lightQueueViewAlbumTitleShadowColor = 2131100102;
	public static int lightQueueViewArtistColor = 2131100103;
	public static int lightQueueViewIndexColor = 2131100104;
	public static int lightQueueViewIndexShadowColor = 2131100105;
	public static int lightQueueViewJumpToFontColor = 2131100106;
	public static int lightQueueViewTimeColor = 2131100107;
	public static int lightQueueViewTimeShadowColor = 2131100108;
	public static int lightQueueViewTitleColor = 2131100109;
	public static int lightQueueViewTitleShadowColor = 2131100110;
	public static int lightSearchBackgroundColor = 2131100111;
	public static int lightSelectedCellColor = 2131100112;
	public static int lightSettingBackgroundColor = 2131100113;
	public static int lightSettingCellColor = 2131100114;
	public static int lightSettingCellTextFontColor = 2131100115;
	public static int lightSettingCellTextFontDisableColor = 2131100116;
	public static int lightSettingCellTextFontShadowColor = 2131100117;
	public static int lightSettingRadioTextFontColor = 2131100118;
	public static int lightSettingRadioTextFontDisableColor = 2131100119;
	public static int lightSettingSectionTitleFontColor = 2131100120;
	public static int lightSettingSectionTitleFontShadowColor = 2131100121;
	public static int lightSettingSelectedCellColor = 2131100122;
	public static int lightSettingTitleBackgroundColor = 2131100123;
	public static int lightSettingTitleFontColor = 2131100124;
	public static int lightStandardTextFontColor = 2131100125;
	public static int lightStandardTextFontDisableColor = 2131100126;
	public static int light_setting_cell_text_color = 2131100127;
	public static int light_theme_radio_cell_text_color = 2131100128;
	/**
	 * Values jump from 2131100128 to 2131100594 here, the largest step between adjacent fields in
	 * the class. mono_time_circle_color_bg follows directly at 2131100595.
	 */
	public static int mono_time_circle_color = 2131100594;
	public static int mono_time_circle_color_bg = 2131100595;
	/**
	 * testing_transparent is 2131100674 and time_circle_change_color is 2131100676. Like
	 * click_area_testing_color, it is declared in the same way as every other color field.
	 */
	public static int testing_transparent = 2131100674;
	public static int time_circle_change_color = 2131100676;
	/**
	 * time_circle_color at 2131100677 is one above time_circle_change_color, while
	 * vol_circle_color is three above at 2131100680. Adjacency between fields here says nothing
	 * about related meaning.
	 */
	public static int time_circle_color = 2131100677;
	public static int vol_circle_color = 2131100680;
	/**
	 * The white family runs without a gap from 2131100681 here to 2131100767, across 87 fields.
	 * That is the 83 names it shares with dark and light, plus AlbumSelectCoverColor, two Circle
	 * fields and InactiveBgColour.
	 */
	public static int whiteActivityIndicatorColor = 2131100681;
	/**
	 * This field and blackAlbumSelectCoverColor are the only AlbumSelectCover ids, 2131100682 and
	 * 2131099787. A lookup keyed by theme needs its own handling for dark and light here.
	 */
	public static int whiteAlbumSelectCoverColor = 2131100682;
	public static int whiteAlbumViewAlbumLabelColor = 2131100683;
	public static int whiteAlbumViewAlbumLabelShadowColor = 2131100684;
	public static int whiteAlbumViewOtherLabelColor = 2131100685;
	public static int whiteAlbumViewOtherLabelShadowColor = 2131100686;
	public static int whiteAlertDialogFontColor = 2131100687;
	public static int whiteAlertDialogFontShadowColor = 2131100688;
	public static int whiteAllSongCellBottomLineColor = 2131100689;
	public static int whiteAllSongCellColor = 2131100690;
	public static int whiteAllSongCellFontFontColor = 2131100691;
	public static int whiteAllSongCellFontFontShadowColor = 2131100692;
	public static int whiteAllSongCellTopLineColor = 2131100693;
	public static int whiteAllSongHeaderColor = 2131100694;
	public static int whiteAllSongHeaderFontColor = 2131100695;
	public static int whiteAllSongHeaderFontShadowColor = 2131100696;
	public static int whiteArtDisplayViewBannerColor = 2131100697;
	public static int whiteArtDisplayViewBannerFontColor = 2131100698;
	public static int whiteArtDisplayViewBannerFontShadowColor = 2131100699;
	public static int whiteArtWorkShadowColor = 2131100700;
	public static int whiteBlackOverlay = 2131100701;
	public static int whiteBrowseBackgroundColor = 2131100702;
	public static int whiteBrowseBottomBorderColor = 2131100703;
	public static int whiteBrowseFileFontColor = 2131100704;
	public static int whiteBrowseFilterLabelFontColor = 2131100705;
	public static int whiteBrowseFilterLabelFontDisableColor = 2131100706;
	public static int whiteBrowseFilterLabelFontShadowColor = 2131100707;
	public static int whiteBrowseJumpViewBackground = 2131100708;
	public static int whiteBrowseJumpViewHide = 2131100709;
	public static int whiteBrowseJumpViewShow = 2131100710;
	public static int whiteBrowsePanelBackgroundColor = 2131100711;
	public static int whiteBrowseScrollBarDisplayColor = 2131100712;
	public static int whiteBrowseTopBorderColor = 2131100713;
	/**
	 * White repeats black's CircleBackgroundColor and CircleForegroundColor pair at 2131100714 and
	 * 2131100715. Any code reading these fields for dark or light has no such field to read.
	 */
	public static int whiteCircleBackgroundColor = 2131100714;
	public static int whiteCircleForegroundColor = 2131100715;
	public static int whiteControlBarColor = 2131100716;
	public static int whiteDividerColor = 2131100717;
	/**
	 * White declares InactiveBgColour but no InactiveTextColour. Black therefore remains the only
	 * family with both of the Colour-spelled fields.
	 */
	public static int whiteInactiveBgColour = 2131100718;
	public static int whiteIndexBarBackground = 2131100719;
	public static int whiteMainWindowAlbumLabelFontColor = 2131100720;
	public static int whiteMainWindowAlbumLabelFontShadowColor = 2131100721;
	public static int whiteMainWindowArtistLabelFontColor = 2131100722;
	public static int whiteMainWindowArtistLabelFontShadowColor = 2131100723;
	public static int whiteMainWindowCodecLabelFontColor = 2131100724;
	public static int whiteMainWindowCodecLabelFontShadowColor = 2131100725;
	public static int whiteMainWindowSongLabelFontColor = 2131100726;
	public static int whiteMainWindowSongLabelFontShadowColor = 2131100727;
	public static int whiteMediaLoadingFontColor = 2131100728;
	public static int whiteMediaLoadingFontShadowColor = 2131100729;
	public static int whiteNowPlayingTextFontColor = 2131100730;
	public static int whiteNowPlayingTextFontDisableColor = 2131100731;
	public static int whitePopupBackgroundColor = 2131100732;
	/**
	 * As in each family, End precedes Start because of name order. Here, whiteProgressBarEndColor
	 * is 2131100733 and whiteProgressBarStartColor is 2131100734.
	 */
	public static int whiteProgressBarEndColor = 2131100733;
	public static int whiteProgressBarStartColor = 2131100734;
	public static int whiteQueueBackgroundColor = 2131100735;
	public static int whiteQueueBottomBorderColor = 2131100736;
	public static int whiteQueueGroupColor = 2131100737;
	public static int whiteQueueTopBorderColor = 2131100738;
	public static int whiteQueueViewAlbumArtistColor = 2131100739;
	public static int whiteQueueViewAlbumTitleColor = 2131100740;
	public static int whiteQueueViewAlbumTitleShadowColor = 2131100741;
	public static int whiteQueueViewArtistColor = 2131100742;
	public static int whiteQueueViewIndexColor = 2131100743;
	public static int whiteQueueViewIndexShadowColor = 2131100744;
	public static int whiteQueueViewJumpToFontColor = 2131100745;
	public static int whiteQueueViewTimeColor = 2131100746;
	public static int whiteQueueViewTimeShadowColor = 2131100747;
	public static int whiteQueueViewTitleColor = 2131100748;
	public static int whiteQueueViewTitleShadowColor = 2131100749;
	public static int whiteSearchBackgroundColor = 2131100750;
	public static int whiteSelectedCellColor = 2131100751;
	public static int whiteSettingBackgroundColor = 2131100752;
	public static int whiteSettingCellColor = 2131100753;
	public static int whiteSettingCellTextFontColor = 2131100754;
	public static int whiteSettingCellTextFontDisableColor = 2131100755;
	public static int whiteSettingCellTextFontShadowColor = 2131100756;
	public static int whiteSettingRadioTextFontColor = 2131100757;
	public static int whiteSettingRadioTextFontDisableColor = 2131100758;
	public static int whiteSettingSectionTitleFontColor = 2131100759;
	public static int whiteSettingSectionTitleFontShadowColor = 2131100760;
	public static int whiteSettingSelectedCellColor = 2131100761;
	public static int whiteSettingTitleBackgroundColor = 2131100762;
	public static int whiteSettingTitleFontColor = 2131100763;
	public static int whiteStandardTextFontColor = 2131100764;
	public static int whiteStandardTextFontDisableColor = 2131100765;
	/**
	 * The white family closes with its snake-case setting and radio cell text pair, in the same
	 * order used by black, dark and light.
	 */
	public static int white_setting_cell_text_color = 2131100766;
	/**
	 * This is the largest value in the class, 2131100767, which leaves only 16382880 below
	 * Integer.MAX_VALUE (2147483647). Adding any two of these ids overflows int and yields a
	 * negative number, so arithmetic on them needs long.
	 */
	public static int white_theme_radio_cell_text_color = 2131100767;
}
