/*
 * Builds the settings screen as a sectioned list and keeps each radio choice in the
 * "DeviceSettingTag" preferences. ReloadData lays out header, section, radio and link rows,
 * choosing rows by the app target, the selected renderer and the current or offline library.
 * getView gives each radio row its labels, checks the stored choice and attaches this adapter as
 * listener, and loads device icons for the renderer and library rows. onCheckedChanged works out
 * the setting from the row's view id, stores the new choice under the key from getKeyForSetting,
 * then passes the change on to the queue, browse or theme code. ReloadServerName replaces the
 * library row's text in place without a full rebuild.
 */
package streamplayer.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;

import java.net.MalformedURLException;
import java.net.URL;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.playlist.QueueViewAdapter;
import streamplayer.util.ImageFetcher;

/**
 * The adapter is its own RadioGroup listener, so one instance handles changes from every radio row
 * it builds; it learns which setting changed from view ids, not from per-row fields.
 */
public class SettingListAdapter extends SectionBaseAdapter implements RadioGroup.OnCheckedChangeListener {

    private final String TAG = this.getClass().getName();;

    // Cell Types
    public static final int TAP_TO_PLAY_RADIO = 4001;
    /**
     * Like the id above, each radio id up to 4017 serves three roles: the item id passed to
     * addRadioItem, the view id getView sets on the row's cell, and the selector for its
     * preference key and change handler. Adding a setting means adding it in all of ReloadData,
     * getView, getKeyForSetting and, if it has side effects, onCheckedChanged.
     */
    public static final int TAP_PLAY_OR_ADD_RADIO = 4002;
    public static final int TAP_PLAYLIST_RADIO = 4003;
    public static final int CONFIRM_CLEAR_RADIO = 4004;
    public static final int AUTO_LOCK_RADIO = 4005;
    public static final int APP_THEME_RADIO = 4006;
    public static final int ARTWORK_ALIGNMENT_RADIO = 4007;
    public static final int ARTWORK_SHADOW_RADIO = 4008;
    public static final int GROUP_BY_ALBUM_PLAYLIST_RADIO = 4009;
    public static final int PLAYLIST_NUMBERING_RADIO = 4010;
    public static final int GROUP_ALBUM_BY_RADIO = 4011;
    public static final int ARTIST_SORT_BY_RADIO = 4012;
    public static final int COMPOSER_TAB_RADIO = 4013;
    public static final int A_Z_INDEX_BAR_RADIO = 4014;
    public static final int SEARCH_MODE_RADIO = 4015;
    public static final int FOLLOW_NOW_PLAYING_RADIO = 4016;
    public static final int STREAM_ICON_RADIO = 4017;

    /**
     * Ids of the navigation rows. They share the item id space with the radio ids but have no case
     * in getKeyForSetting. getView tests the renderer and server list ids to decide which device
     * icon to load.
     */
    public static final int JUMP_TO_RENDERER_LIST = 3000;
    public static final int JUMP_TO_RENDERER_OPT = 3001;
    public static final int JUMP_TO_SERVER_LIST = 3002;
    public static final int JUMP_TO_SERVER_OPT = 3003;
    public static final int JUMP_TO_APP_ABOUT = 3004;

    /**
     * Name shown on the library row. ReloadData fills it from the server's friendly name only
     * while it is empty, so a name set through ReloadServerName survives later rebuilds. It starts
     * as an empty string, not null, because ReloadServerName calls equals on it.
     */
    private String CurrentServer = "";

    /**
     * Rows are built at once, so MainWindowController.mainWindow and the LuminController instance
     * must already be usable when the adapter is created.
     */
    public SettingListAdapter(Activity act) {
        super(act);
        // Initialize data
        ReloadData();
    }

    /**
     * Rebuilds every row from scratch, and the order of the add calls is the order on screen.
     * clearData runs first so that repeated calls do not append a second copy of each row.
     */
    public void ReloadData () {
        clearData();

        if (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN) {
            addHeaderItem("LUMIN");
        }
        else {
            addHeaderItem("Music Player");
        }

        // With no renderer there is a single prompt row. Otherwise there is the room name row,
        // whose icon getView loads, plus an Option row. Both variants use JUMP_TO_RENDERER_LIST,
        // so that row can be found by id either way.
        if (LuminController.getInstance().HasSelectedRenderer() == false) {
            addItem(MainWindowController.mainWindow.getResourcesString("SelectLumin"), JUMP_TO_RENDERER_LIST);
        }
        else {
            addIconTextItem(LuminController.getInstance().getCurrentProductRoom(), JUMP_TO_RENDERER_LIST);
            addItem(MainWindowController.mainWindow.getResourcesString("Option"), JUMP_TO_RENDERER_OPT);

        }

        addHeaderItem(MainWindowController.mainWindow.getResourcesString("MusicLib"));

        // In offline mode with no live server, the saved server data is turned back into a device
        // so the library row can still show a name; getView repeats the same fallback to load the
        // icon.
        DeviceData Server = LuminController.getInstance().getCurrentServer();
        if ( (Server == null) && (BrowseViewController.offlineMode == true) )
        {
            Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);
        }

        if (Server == null)
        {
            addItem(MainWindowController.mainWindow.getResourcesString("SelectLibrary"), JUMP_TO_SERVER_LIST);
        }
        else {
            // The friendly name is only copied while the cache is empty, so a changed server does
            // not overwrite a name already held here.
            if ((CurrentServer == null) || CurrentServer.isEmpty()) {
                CurrentServer = Server.getFriendlyName();
            }

            // The friendly name itself may be null or empty, and then the prompt row is shown
            // instead. Every path in this block adds exactly one JUMP_TO_SERVER_LIST row, which
            // ReloadServerName relies on when it looks that row up.
            if ((CurrentServer == null) || CurrentServer.isEmpty()) {
                addItem(MainWindowController.mainWindow.getResourcesString("SelectLibrary"), JUMP_TO_SERVER_LIST);
            } else {
                addIconTextItem(CurrentServer, JUMP_TO_SERVER_LIST);
                addItem(MainWindowController.mainWindow.getResourcesString("Option"), JUMP_TO_SERVER_OPT);
            }

        }

        // Operation caption
        addHeaderItem(MainWindowController.mainWindow.getResourcesString("Operation"));

        // Tap song title in Playlist behavior section
        addSectionItem(MainWindowController.mainWindow.getResourcesString("TapSongl"));
        // A radio row holds only a label and its id here; getView supplies the option labels and
        // the checked state when the row is drawn.
        addRadioItem("Tap", TAP_TO_PLAY_RADIO);
        addRadioItem("Play", TAP_PLAY_OR_ADD_RADIO);

        // Playlist section
        addSectionItem(MainWindowController.mainWindow.getResourcesString("TapPlayl"));
        addRadioItem("tap", TAP_PLAYLIST_RADIO);

        // Confirm before clear playlist
        addSectionItem(MainWindowController.mainWindow.getResourcesString("ConfirmClear"));
        addRadioItem("check", CONFIRM_CLEAR_RADIO);

        // Follow now playing song
        addSectionItem(MainWindowController.mainWindow.getResourcesString("FollowPlaying"));
        addRadioItem("follow", FOLLOW_NOW_PLAYING_RADIO);

        // Disable auto lock screen
        addSectionItem(MainWindowController.mainWindow.getResourcesString("DisAutoLock"));
        addRadioItem("mode", AUTO_LOCK_RADIO);

        // Heading caption
        addHeaderItem(MainWindowController.mainWindow.getResourcesString("Appearance"));

        // Color Theme section
        if (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN) {
            addSectionItem(MainWindowController.mainWindow.getResourcesString("Theme"));
            addRadioItem("theme", APP_THEME_RADIO);
        }

        // Artwork description
        addSectionItem(MainWindowController.mainWindow.getResourcesString("ArtDescrpt"));
        addRadioItem("artwork", ARTWORK_ALIGNMENT_RADIO);

        // Artwork shadow
        addSectionItem(MainWindowController.mainWindow.getResourcesString("ArtShadow"));
        addRadioItem("shadow", ARTWORK_SHADOW_RADIO);

        // Stream icon Location
        addSectionItem(MainWindowController.mainWindow.getResourcesString("StreamIconLocation"));
        addRadioItem("StreamIcon", STREAM_ICON_RADIO);

        // Group by album or Playlist cover artwork
        addSectionItem(MainWindowController.mainWindow.getResourcesString("GroupAlbum"));
        addRadioItem("playlistGroup", GROUP_BY_ALBUM_PLAYLIST_RADIO);

        // Playlist numbering
        addSectionItem(MainWindowController.mainWindow.getResourcesString("PlaylNum"));
        addRadioItem("numbering", PLAYLIST_NUMBERING_RADIO);

        // Group albums by
        addSectionItem(MainWindowController.mainWindow.getResourcesString("GroupAlbumBy"));
        addRadioItem("groupAlbumBy", GROUP_ALBUM_BY_RADIO);

        // Artist/Composer sort by
        addSectionItem(MainWindowController.mainWindow.getResourcesString("ArtistComposer"));
        addRadioItem("sortby", ARTIST_SORT_BY_RADIO);

        // Composer tab option
        addSectionItem(MainWindowController.mainWindow.getResourcesString("ComposerTab"));
        addRadioItem("composer", COMPOSER_TAB_RADIO);

        // A-Z index bar
        addSectionItem(MainWindowController.mainWindow.getResourcesString("A_Z"));
        addRadioItem("Index Bar", A_Z_INDEX_BAR_RADIO);

        // Search Mode
        addSectionItem(MainWindowController.mainWindow.getResourcesString("SearchMode"));
        addRadioItem("search", SEARCH_MODE_RADIO);

        // Heading caption
        if (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN) {
            addSectionItem("LUMIN App");
        }
        else {
            addSectionItem(MainWindowController.mainWindow.getResourcesString("AppString"));
        }
        addItem(MainWindowController.mainWindow.getResourcesString("About"), JUMP_TO_APP_ABOUT);

        // Trailing empty section row with id -1, an id that matches none of the constants above.
        addSectionItem("", -1);

        // Tells the list that the rows were rebuilt so it redraws them from the new data.
        notifyDataSetChanged();
    }

    /**
     * Runs when the user picks an option in any radio row. It saves the choice first and then runs
     * the side effect for that setting, if it has one. Rows with no case below, such as the tap
     * and confirm settings, are only saved.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ViewParent view = group.getParent();
        int id = -1;
        if (( (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.Esoteric) ||
                (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.Teac) )
                && (id == APP_THEME_RADIO))
        {
            return;
        }

        // The group's parent is the row cell whose id getView set to the setting id. If the parent
        // is not a View, id stays -1 and nothing is saved or applied.
        if (view instanceof View) {
            id = ((View)view).getId();
        }

        if (id != -1) {
            // Mode 0 is private mode, and the file name must match the one getView reads from, or
            // saved choices would not show up when the list is redrawn.
            SharedPreferences settings = MyActivity.getSharedPreferences("DeviceSettingTag", 0);
            SharedPreferences.Editor editor = settings.edit();
            // The checkedId is stored as is; getView passes it straight back to RadioGroup.check,
            // so the stored number is the id of the button to check.
            editor.putInt(getKeyForSetting(id), checkedId);
            // commit writes synchronously, so any code run from the switch below that reads this
            // preference already finds the new value.
            editor.commit();

            switch (id) {
                // The values tested line up with the labels getView gives this row: 0 Off, 1
                // Playing, 2 Charging.
                case AUTO_LOCK_RADIO: {
                    if (checkedId == 0) {
                        MainWindowController.mainWindow.SetAlwaysON(false);
                    } else if (checkedId == 1) {
                        // For option 1 the screen is kept on only when UPnP_Manager.CurrentState
                        // is neither 1 nor 2. For example, with state 3 it is kept on, and with
                        // state 2 it is not.
                        if ((UPnP_Manager.CurrentState == 2) || (UPnP_Manager.CurrentState == 1)) {
                            MainWindowController.mainWindow.SetAlwaysON(false);
                        } else {
                            MainWindowController.mainWindow.SetAlwaysON(true);
                        }
                    } else if (checkedId == 2) {
                        // Option 2 follows the charging state as it is at the moment of the
                        // change. For example, choosing it while the device charges sets always-on
                        // to true.
                        MainWindowController.mainWindow.SetAlwaysON(MainWindowController.mainWindow.IsDeviceCharging());
                    }
                    break;
                }
                case APP_THEME_RADIO: {
                    // LoadTheme is posted to the UI thread because it reloads resources for views.
                    MyActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // reload resources
                            MainWindowController.mainWindow.LoadTheme();
                        }
                    });
                    break;
                }
                case GROUP_BY_ALBUM_PLAYLIST_RADIO: {
                    // Option 1 gives the queue list a 2-pixel divider drawn from the themed
                    // playlist divider icon; any other option sets the divider height to 0.
                    if (checkedId == 1) {
                        MainWindowController.mainWindow.queueViewController.getListView().setDividerHeight(2);
                        MainWindowController.mainWindow.queueViewController.getListView()
                                .setDivider(ContextCompat.getDrawable(MyActivity,
                                        ThemeManager.GetIconForTheme(ThemeManager.Icon.playlist_divider)));
                    } else {
                        MainWindowController.mainWindow.queueViewController.getListView().setDividerHeight(0);
                    }
                    // A fresh queue adapter is built and loaded so its rows are rebuilt under the
                    // new grouping setting.
                    QueueViewAdapter adapter = new QueueViewAdapter(MyActivity);
                    // The list's scroll state is saved before the adapter swap and restored after
                    // it, so the user keeps their place in the queue.
                    Parcelable state = MainWindowController.mainWindow.queueViewController.getListView().onSaveInstanceState();
                    adapter.reloadData();

                    MainWindowController.mainWindow.queueViewController.setListAdapter(adapter);
                    MainWindowController.mainWindow.queueViewController.getListView().onRestoreInstanceState(state);
                    break;
                }
                case ARTWORK_ALIGNMENT_RADIO:
                case ARTWORK_SHADOW_RADIO:
                case STREAM_ICON_RADIO: {
                    // These three appearance settings share one theme reload on the UI thread.
                    MyActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // load theme
                            MainWindowController.mainWindow.LoadTheme();
                        }
                    });
                    break;
                }
                case PLAYLIST_NUMBERING_RADIO: {
                    ListView queueListView = MainWindowController.mainWindow.queueViewController.getListView();
                    // invalidateViews redraws the rows already on screen with the same adapter,
                    // without rebuilding any data.
                    queueListView.invalidateViews();
                    break;
                }
                // The browse settings are each passed to their own BrowseViewController method,
                // called directly on the current thread.
                case GROUP_ALBUM_BY_RADIO: {
                    MainWindowController.mainWindow.browseViewController.UpdateArtistSelect();
                    break;
                }
                case ARTIST_SORT_BY_RADIO: {
                    MainWindowController.mainWindow.browseViewController.UpdateSecondarySort();
                    break;
                }
                case COMPOSER_TAB_RADIO: {
                    MainWindowController.mainWindow.browseViewController.ReloadComposerTab();
                    break;
                }
                case A_Z_INDEX_BAR_RADIO: {
                    MainWindowController.mainWindow.browseViewController.LoadTheme();
                    break;
                }
                case SEARCH_MODE_RADIO: {
                    MainWindowController.mainWindow.browseViewController.UpdateSearchFilter(true);
                    break;
                }
                case FOLLOW_NOW_PLAYING_RADIO: {
                    // Only option 1, the second label "On", jumps to the song now playing;
                    // switching the option off has no immediate effect.
                    if (1 == checkedId) {
                        MainWindowController.mainWindow.queueViewController.selectNowPlaying();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Maps a radio id to the preference key its choice is stored under, and is used for both the
     * write in onCheckedChanged and the reads in getView. Each id from 4001 to 4017 has its own
     * case. Every other id, including the navigation ids and -1, falls through to the default and
     * returns the empty string. The strings are the names on disk, so renaming one leaves the
     * saved value under the old name, and reads then fall back to their defaults.
     */
    public static String getKeyForSetting(int id) {
        String Key = "";
        switch (id) {
            case TAP_TO_PLAY_RADIO: {
                Key = "DirectPlay";
                break;
            }
            case CONFIRM_CLEAR_RADIO : {
                Key = "ConfirmClear";
                break;
            }
            case TAP_PLAY_OR_ADD_RADIO: {
                Key = "PlayNowOrLater";
                break;
            }
            case FOLLOW_NOW_PLAYING_RADIO: {
                Key = "FollowNowPlaying";
                break;
            }
            case TAP_PLAYLIST_RADIO: {
                Key = "PlaySongDirect";
                break;
            }
            case AUTO_LOCK_RADIO: {
                Key = "AutoLockScreen";
                break;
            }
            case ARTWORK_ALIGNMENT_RADIO: {
                Key = "ArtworkAlignment";
                break;
            }
            case ARTWORK_SHADOW_RADIO: {
                Key = "ArtworkShadow";
                break;
            }
            case STREAM_ICON_RADIO: {
                Key = "StreamIcon";
                break;
            }
            case PLAYLIST_NUMBERING_RADIO: {
                Key = "PlaylistNumbering";
                break;
            }
            case APP_THEME_RADIO: {
                Key = "ColorTheme";
                break;
            }
            case GROUP_BY_ALBUM_PLAYLIST_RADIO: {
                Key = "GroupByAlbumInPlaylist";
                break;
            }
            case GROUP_ALBUM_BY_RADIO: {
                Key = "GroupAlbumByArtistType";
                break;
            }
            case ARTIST_SORT_BY_RADIO: {
                Key = "ArtistSecondarySort";
                break;
            }
            case COMPOSER_TAB_RADIO: {
                Key = "ComposerTab";
                break;
            }
            case A_Z_INDEX_BAR_RADIO: {
                Key = "IndexBar";
                break;
            }
            case SEARCH_MODE_RADIO: {
                Key = "SearchMode";
                break;
            }
            default: {
                break;
            }
        }

        return Key;
    }

    /**
     * The base class supplies the cell for this position, new or recycled. This method then
     * configures only radio rows and device icon rows by row type and returns the cell in every
     * case.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View cell = super.getView(position, convertView, parentView);

		int rowType = getItemViewType(position);
		int id = (int) getItemId(position);

		switch (rowType) {
		case 3: {
            // Cells of row type 3 carry their RadioGroup under view id 300001. If it is missing,
            // the cell is returned without labels, checked state or listener.
            RadioGroup radioGroupView = ((RadioGroup)cell.findViewById(300001));

            if (radioGroupView != null)
            {
                // Retrieve select id
                SharedPreferences settings = MyActivity.getSharedPreferences("DeviceSettingTag", 0);
                // A setting that has never been saved reads as 0, the first option. The
                // confirm-clear case below reads it again with a different default.
                int index = settings.getInt(getKeyForSetting(id), 0);

                // onCheckedChanged recovers the setting from this id through the RadioGroup's
                // parent, so the group must sit directly inside this cell.
                cell.setId(id);

                switch (id) {
                    case TAP_TO_PLAY_RADIO: {
                        // The order of each label array must match the values onCheckedChanged
                        // tests and the values already saved. For example, auto lock treats 0, 1
                        // and 2 as Off, Playing and Charging.
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("SingleTap"),
                                        MainWindowController.mainWindow.getResourcesString("DoubleTap")});
                        break;
                    }
                    case TAP_PLAY_OR_ADD_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("PlayNow"),
                                        MainWindowController.mainWindow.getResourcesString("PlayLater")});
                        break;
                    }
                    case CONFIRM_CLEAR_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("Off"),
                                        MainWindowController.mainWindow.getResourcesString("On")});
                        // Defaults to On
                        index = settings.getInt(getKeyForSetting(id), 1);
                        break;
                    }
                    case FOLLOW_NOW_PLAYING_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("Off"),
                                        MainWindowController.mainWindow.getResourcesString("On")});
                        break;

                    }
                    case TAP_PLAYLIST_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("SingleTap"),
                                        MainWindowController.mainWindow.getResourcesString("DoubleTap")});
                        break;
                    }
                    case AUTO_LOCK_RADIO: {
                        // This is one of the rows with three options. The others are the stream
                        // icon and index bar rows; every other radio row has two.
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("Off"),
                                        MainWindowController.mainWindow.getResourcesString("Playing"),
                                        MainWindowController.mainWindow.getResourcesString("Charging")});
                        break;
                    }
                    case APP_THEME_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("Light"),
                                        MainWindowController.mainWindow.getResourcesString("Dark")});
                        break;
                    }
                    case ARTWORK_ALIGNMENT_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("Center"),
                                        MainWindowController.mainWindow.getResourcesString("Edge")
                                });
                        break;
                    }
                    case ARTWORK_SHADOW_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("On"),
                                        MainWindowController.mainWindow.getResourcesString("Off")
                                });
                        break;
                    }
                    case STREAM_ICON_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("TitleLabel"),
                                        MainWindowController.mainWindow.getResourcesString("CoverArt"),
                                        MainWindowController.mainWindow.getResourcesString("Off")
                                });
                        break;
                    }
                    case GROUP_BY_ALBUM_PLAYLIST_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("On"),
                                        MainWindowController.mainWindow.getResourcesString("Off")});
                        break;
                    }
                    case PLAYLIST_NUMBERING_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("Index"),
                                        MainWindowController.mainWindow.getResourcesString("Track")});
                        break;
                    }
                    case GROUP_ALBUM_BY_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("AlbumArtist"),
                                        MainWindowController.mainWindow.getResourcesString("SongArtist")});
                        break;
                    }
                    case ARTIST_SORT_BY_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("AlbumName"),
                                        MainWindowController.mainWindow.getResourcesString("AlbumYear")
                                });
                        break;
                    }
                    case COMPOSER_TAB_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("Off"),
                                        MainWindowController.mainWindow.getResourcesString("On")});
                        break;
                    }
                    case A_Z_INDEX_BAR_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("On"),
                                        MainWindowController.mainWindow.getResourcesString("Off"),
                                        MainWindowController.mainWindow.getResourcesString("Auto")

                                });
                        break;
                    }
                    case SEARCH_MODE_RADIO: {
                        createRadioCell(radioGroupView,
                                new String[]{MainWindowController.mainWindow.getResourcesString("filter"),
                                        MainWindowController.mainWindow.getResourcesString("search")});
                        break;
                    }
                    default: {
                        // Unknown radio row: leave it unconfigured
                        return cell;
                    }
                }

                // The saved choice is checked before this listener is attached, so restoring it
                // does not count as a user change. SectionBaseAdapter.getView has already taken the
                // listener off a recycled cell.
                radioGroupView.check(index);
                radioGroupView.setOnCheckedChangeListener(this);
            }
			break;
		}
        case 6:
        {
            // Cells of row type 6 hold the device icon under view id 600001. Only the renderer and
            // server list rows get an icon loaded; any other id leaves the view as the base class
            // left it.
            RecyclingImageView DeviceIcon = ((RecyclingImageView)cell.findViewById(600001));
            if (id == JUMP_TO_RENDERER_LIST) {
                DeviceData Renderer = LuminController.getInstance().getCurrentRenderer();
                // With no current renderer, or a renderer without an icon URL, no load is started.
                if (Renderer != null) {
                    String artUrl = Renderer.getIconUrl();
                    if (artUrl != null) {
                        try {
                            URL ImageURL = new URL(artUrl);
                            ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
                            // The placeholder is set on the shared fetcher before each load, so it
                            // applies to this request; it is the themed blank device icon.
                            mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.device_blank_35x35));
                            mImageFetcher.loadImage(ImageURL, DeviceIcon, 1);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else if (id == JUMP_TO_SERVER_LIST)
            {
                DeviceData Server = LuminController.getInstance().getCurrentServer();
                // Same offline fallback as ReloadData, so the icon comes from the same device
                // whose name the row shows.
                if ( (Server == null) && (BrowseViewController.offlineMode == true) )
                {
                    Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);
                }

                if (Server != null) {
                    String artUrl = Server.getIconUrl();
                    if (artUrl != null) {
                        try {
                            URL ImageURL = new URL(artUrl);
                            ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
                            mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.device_blank_35x35));
                            mImageFetcher.loadImage(ImageURL, DeviceIcon, 1);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
        }
		}

		// Section, header and plain item rows come back just as the base class built them.
		return cell;
    }

    /**
     * Updates the library row's text in place when the name differs, without rebuilding the other
     * rows. mId and mData are read as parallel lists: the position found by id in mId is the
     * position whose text is replaced in mData. ReloadData always adds exactly one row with
     * JUMP_TO_SERVER_LIST, so the lookup finds it. A name equal to the current one does nothing,
     * not even a redraw. The new name also becomes the cache that later ReloadData calls keep.
     */
    public void ReloadServerName(String ServerName) {
        if (!CurrentServer.equals(ServerName)) {
            CurrentServer = ServerName;

            int Pos = mId.indexOf(JUMP_TO_SERVER_LIST);
            mData.set(Pos, CurrentServer);

            notifyDataSetChanged();
        }
    }
}
