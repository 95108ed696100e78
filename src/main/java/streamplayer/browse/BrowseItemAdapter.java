/*
 * Fills a list adapter with the detail rows of one library, Tidal or Veltabex item, builds a view
 * for each row, and turns taps on those rows into actions. A caller sets the callback with
 * setCallback, may call SetSongArtist, and then calls one Load method. The Load methods read the
 * item and the shared state reached through MainWindowController.mainWindow: preferences,
 * ServerDBHelper and the current browse path. The object-taking Load methods finish with
 * notifyDataSetChanged. getView maps each row's type id to an icon and to which of two search
 * buttons show, and binds a click listener. That listener either runs a playlist or favorite
 * action on a new thread and reloads the browse view on the UI thread, or passes the row text and
 * a filter type to the callback.
 */
package streamplayer.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevo.platinum.MediaObject;

import java.util.ArrayList;

import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;

/**
 * Rows for the browse item popup. Each row holds a text and a type id from the BROWSE_, TIDAL_ or
 * VELTABEX_ constants. The Load methods only append rows, and nothing here clears them. Row order is
 * the order of the addItem calls.
 */
public class BrowseItemAdapter extends SectionBaseAdapter {

    /**
     * Used only from the click handlers in getView. SetSearchFilter receives a plain row's text
     * with its filter type, and OpenBrowserSearch receives a search URL built from a row's text.
     */
    public interface BrowseItemInterface {
        public void SetSearchFilter(String ItemStr, int Type);
        public void OpenBrowserSearch(String URL);
    }
    private final String TAG = "BrowseItemDialog Adapter";
    private BrowseItemInterface callback;
    /**
     * These ids are distinct from ICON_CONTAINER and ICON_TEXT_CONTAINER, so findViewById finds
     * each child of a row without clashes.
     */
    protected static final int BROWSE_BUTTON_LASTFM_CONTAINER = 900001;
    protected static final int BROWSE_BUTTON_ALLMUSIC_CONTAINER = 900002;
    /**
     * BROWSE_ ids run from 98000 to 98007 with no gaps, so subtracting BROWSE_ITEM_ALBUM maps them
     * onto 0 to 7. COMPOSER, MODTIME and RADIO exist only in this group.
     */
    public static final int BROWSE_ITEM_ALBUM = 98000;
    public static final int BROWSE_ITEM_SONG = 98001;
    public static final int BROWSE_ITEM_ARTIST = 98002;
    public static final int BROWSE_ITEM_COMPOSER = 98003;
    public static final int BROWSE_ITEM_GENRE = 98004;
    public static final int BROWSE_ITEM_YEAR = 98005;
    public static final int BROWSE_ITEM_MODTIME = 98006;
    public static final int BROWSE_ITEM_RADIO = 98007;

    /**
     * TIDAL_ ids run from 99000 to 99009 and never overlap the BROWSE_ or VELTABEX_ ranges, so one
     * switch on a row's id tells the three groups apart. The first five are item rows; the last
     * five are action rows handled by the click switch in getView.
     */
    public static final int TIDAL_ITEM_ALBUM = 99000;
    public static final int TIDAL_ITEM_SONG = 99001;
    public static final int TIDAL_ITEM_ARTIST = 99002;
    public static final int TIDAL_ITEM_GENRE = 99003;
    public static final int TIDAL_ITEM_YEAR = 99004;
    public static final int TIDAL_ITEM_REMOVE_PLAYLIST = 99005;
    public static final int TIDAL_ITEM_RENAME_PLAYLIST = 99006;
    public static final int TIDAL_ITEM_ADD_FAVORITE = 99007;
    public static final int TIDAL_ITEM_REMOVE_FAVORITE = 99008;
    public static final int TIDAL_ITEM_REMOVE_TRACK = 99009;

    /**
     * Position given to LoadTidalData. The Tidal Remove Track action sends it as the only index to
     * delete. LoadVeltabexData never changes it.
     */
    private int ItemIndex;
    /**
     * Item from the last LoadTidalData call. The Tidal playlist and favorite actions act on it, so
     * LoadTidalData must have run before one of those rows is tapped.
     */
    private TidalAccessManager.TidalItem TidalObject = null;

    /**
     * VELTABEX_ ids run from 100000 to 100009 and keep the same order as the TIDAL_ ids, with item
     * rows first and action rows after.
     */
    public static final int VELTABEX_ITEM_ALBUM = 100000;
    public static final int VELTABEX_ITEM_SONG = 100001;
    public static final int VELTABEX_ITEM_ARTIST = 100002;
    public static final int VELTABEX_ITEM_GENRE = 100003;
    public static final int VELTABEX_ITEM_YEAR = 100004;
    public static final int VELTABEX_ITEM_REMOVE_PLAYLIST = 100005;
    public static final int VELTABEX_ITEM_RENAME_PLAYLIST = 100006;
    public static final int VELTABEX_ITEM_ADD_FAVORITE = 100007;
    public static final int VELTABEX_ITEM_REMOVE_FAVORITE = 100008;
    public static final int VELTABEX_ITEM_REMOVE_TRACK = 100009;

    /**
     * Item from the last LoadVeltabexData call, read by the Veltabex favorite actions.
     */
    private VeltabexAccessManager.VeltabexItem VeltabexObject = null;

    /**
     * Both fields are written only by SetSongArtist and read only by LoadAlbumData. They keep
     * their values across later loads until SetSongArtist is called again.
     */
    private String SongArtistID;
    private boolean SongArtistOnly = false;

    /**
     * Search bases. The row text is appended unchanged to one of these to form the URL passed to
     * OpenBrowserSearch.
     */
    public static final String LAST_FM_URL = "http://www.last.fm/music/";
    public static final String ALL_MUSIC_ALBUM_URL = "http://www.allmusic.com/search/album/";
    public static final String ALL_MUSIC_ARTIST_URL = "http://www.allmusic.com/search/artists/";
    public static final String ALL_MUSIC_SONG_URL = "http://www.allmusic.com/search/songs/";

    public BrowseItemAdapter(Activity myActivity)
    {
        super(myActivity);
    }

    /**
     * With ShowArtist true, later LoadAlbumData calls take their artist rows from the song with
     * SongID instead of from the album. To take effect, this must be called before LoadAlbumData.
     */
    public void SetSongArtist(String SongID, boolean ShowArtist)
    {
        SongArtistID = SongID;
        SongArtistOnly = ShowArtist;
    }

    /**
     * An id that resolves to no object adds no rows.
     */
    public void LoadAlbumData(String ItemAlbumID)
    {
        // Besides adding no rows, an unknown id also skips notifyDataSetChanged, because the
        // overload that refreshes is never reached.
        MediaObject Album = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(ItemAlbumID);
        if (Album != null)
            LoadAlbumData(Album,false);
    }

    public void LoadAlbumData(MediaObject Album,boolean IsContainer)
    {
        // Composer rows depend on an int from the DeviceSettingTag preferences. A missing key
        // reads as 0, which hides them.
        SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Activity.MODE_PRIVATE);
        int ComposerEnable = settings.getInt(SettingListAdapter.getKeyForSetting(4013),0);

        if (Album.getTitle()!= null && !Album.getTitle().isEmpty())
            addItem(Album.getTitle(),BROWSE_ITEM_ALBUM);

        // A container shows only its title row. Artist, composer, genre, year and date rows are
        // skipped, but the list is still refreshed before returning.
        if (IsContainer)
        {
            notifyDataSetChanged();
            return;
        }

        ServerDBHelper db;
        String Arraybuf[];

        // In song-artist mode, artists come from the song stored by SetSongArtist. If that id
        // resolves to no object, or the song has no artists, no artist rows are added, and the
        // album's own artists are not used as a fallback.
        if (SongArtistOnly)
        {
            db = ServerDBHelper.getInstance(MainWindowController.mainWindow);
            MediaObject Song = db.GetObjectfromID(SongArtistID);
            if ( Song != null)
            {
                Arraybuf = Song.getArtist();
                if (Arraybuf != null && Arraybuf.length!=0)
                {
                    for(String Child:Arraybuf)
                    {
                        addItem(Child,BROWSE_ITEM_ARTIST);
                    }
                }
            }
        }
        else
        {
            // Album artists take priority. The plain artist list is read only when the
            // album-artist array is null or empty, so rows from the two lists never appear
            // together.
            Arraybuf = Album.getAlbumArtist();
            if (Arraybuf != null && Arraybuf.length!=0)
            {
                for(String Child:Arraybuf)
                {
                    addItem(Child,BROWSE_ITEM_ARTIST);
                }
            }
            else
            {
                Arraybuf = Album.getArtist();
                if (Arraybuf != null && Arraybuf.length!=0)
                {
                    for(String Child:Arraybuf)
                    {
                        addItem(Child,BROWSE_ITEM_ARTIST);
                    }
                }
            }
        }
        if (ComposerEnable!=0)
        {
            Arraybuf = Album.getComposer();
            // Only null is checked here. An empty array just loops zero times and adds nothing.
            if (Arraybuf != null)
            {
                for(String Child:Arraybuf)
                {
                    addItem(Child,BROWSE_ITEM_COMPOSER);
                }
            }
        }
        // Genre rows always come after artist and composer rows. A null array adds none.
        Arraybuf = Album.getGenre();
        if (Arraybuf != null)
        {
            for(String Child:Arraybuf)
            {
                addItem(Child,BROWSE_ITEM_GENRE);
            }
        }
        // The year is looked up by the album's object id with true as the first argument, and the
        // date through GetLastModfromAlbum with the same id. LoadSongData passes false and the
        // song's parent id instead.
        String Year = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetYearfromID(true, Album.getObjectId());
        String ModDate = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetLastModfromAlbum(Album.getObjectId());

        try
        {
            // The string is parsed before it is checked. A null, empty or non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which is caught and logged, and no row
            // is added. The row shows the original string, so "1999" gives a row "1999", while "0"
            // parses to 0 and is skipped.
            int intYr = Integer.parseInt(Year);
            if (Year != null && Year.length()!=0 && intYr > 0)
                addItem(Year,BROWSE_ITEM_YEAR);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        try
        {
            // The date follows the same rule and must parse as a positive int. A value beyond the
            // int range, such as "99999999999" with eleven digits, throws, is logged and is
            // dropped.
            int intMod = Integer.parseInt(ModDate);
            if ( ModDate != null && !ModDate.isEmpty() && intMod > 0)
                addItem(ModDate,BROWSE_ITEM_MODTIME);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        // One refresh follows all the rows this call appended.
        notifyDataSetChanged();
    }

    public void LoadTidalData(TidalAccessManager.TidalItem Object, boolean IsSong, int Position)
    {
        // Position and item are stored before any row is built, so the click actions in getView
        // act on this item.
        ItemIndex = Position;
        TidalObject = Object;
        // A song gets an album row from its album's title and a song row from its own title. Any
        // other item gets its own title as an album row, unless ItemIDType is "Playlist", in which
        // case it gets no title row at all.
        if (IsSong) {
            if (Object.Album != null && !Object.Album.Title.isEmpty())
                addItem(Object.Album.Title, TIDAL_ITEM_ALBUM);

            if (Object.ItemTitle != null && !Object.ItemTitle.isEmpty())
                addItem(Object.ItemTitle, TIDAL_ITEM_SONG);
        } else {
            if (!Object.ItemIDType.equals("Playlist")) {
                if (Object.ItemTitle != null && !Object.ItemTitle.isEmpty())
                    addItem(Object.ItemTitle, TIDAL_ITEM_ALBUM);
            }
        }

        // One artist row per entry, in list order, with the name added as is.
        if (Object.Artists.size() > 0) {
            for (TidalAccessManager.TidalItemArtist artistitem : Object.Artists) {
                addItem(artistitem.Name, TIDAL_ITEM_ARTIST);
            }
        }

        // A release string longer than four characters is cut to its first four, so a
        // ten-character value yields its first four characters. A string of four or fewer
        // characters is shown whole.
        if (Object.ReleaseDate != null && !Object.ReleaseDate.isEmpty()) {
            String year = Object.ReleaseDate;
            if (4 < year.length())
                year = year.substring(0, 4);
            addItem(year, TIDAL_ITEM_YEAR);
        }

        boolean removeFromFavorite = false;

        // The browse path at load time picks the action rows. A favorite path turns the final row
        // into Remove From Favorite, and a user playlist path adds Remove and Rename rows.
        String root = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentTidalID();
        if (root != null) {
            if (TidalAccessManager.isFavoritePath(root)) {
                removeFromFavorite = true;
            }
            if (TidalAccessManager.isUserPlaylistPath(root)) {
                addItem("Remove Playlist", TIDAL_ITEM_REMOVE_PLAYLIST);
                addItem("Rename Playlist", TIDAL_ITEM_RENAME_PLAYLIST);
            }

            TidalAccessManager.Tidal_Type type = TidalAccessManager.getImageTypeForPath(root);
            if (type == TidalAccessManager.Tidal_Type.kTidalTrackList) {
                // Builds the parent path. Empty segments from a leading, trailing or doubled slash
                // are dropped, then the last segment is removed. For "a/b/c/" the segments are a,
                // b and c, the parent is "a/b" and the playlist id is "b". A leading slash does
                // not survive the join.
                String[] pathItem = TextUtils.split(root, "/");
                ArrayList<String> list = new ArrayList<>();
                for (String s : pathItem) {
                    if (s != null && s.length() > 0) {
                        list.add(s);
                    }
                }
                list.remove(list.size() - 1);
                String[] pathItem1 = list.toArray(new String[list.size()]);
                String levelUpPath = TextUtils.join("/", pathItem1);
                type = TidalAccessManager.getImageTypeForPath(levelUpPath);

                if (type == TidalAccessManager.Tidal_Type.kTidalPlaylist) {

                    final String playlistID = pathItem1[pathItem1.length - 1];
                    // Ownership is checked on a new thread, and the row is appended only inside
                    // runOnUiThread, so the adapter changes on the UI thread. The Remove Track row
                    // therefore lands after the favorite row and after the first refresh, and its
                    // own notifyDataSetChanged shows it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (TidalAccessManager.isPlaylistOwner(playlistID)) {
                                MyActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        addItem("Remove Track", TIDAL_ITEM_REMOVE_TRACK);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        }

        // Each call appends exactly one favorite row, after every item and playlist row added
        // synchronously.
        if (removeFromFavorite) {
            addItem("Remove From Favorite", TIDAL_ITEM_REMOVE_FAVORITE);
        } else {
            addItem("Add To Favorite", TIDAL_ITEM_ADD_FAVORITE);
        }

        notifyDataSetChanged();
    }

    /**
     * This mirrors LoadTidalData but uses the current Veltabex path. It stores no position.
     */
    public void LoadVeltabexData(VeltabexAccessManager.VeltabexItem Object, boolean IsSong)
    {
        VeltabexObject = Object;
        if (IsSong) {
            if (Object.Album != null && !Object.Album.Title.isEmpty())
                addItem(Object.Album.Title, VELTABEX_ITEM_ALBUM);

            if (Object.ItemTitle != null && !Object.ItemTitle.isEmpty())
                addItem(Object.ItemTitle, VELTABEX_ITEM_SONG);
        } else {
            if (!Object.ItemIDType.equals("Playlist")) {
                if (Object.ItemTitle != null && !Object.ItemTitle.isEmpty())
                    addItem(Object.ItemTitle, VELTABEX_ITEM_ALBUM);
            }
        }

        if (Object.Artists.size() > 0) {
            for (VeltabexAccessManager.VeltabexItemArtist artistitem : Object.Artists) {
                addItem(artistitem.Name, VELTABEX_ITEM_ARTIST);
            }
        }

        if (Object.ReleaseDate != null && !Object.ReleaseDate.isEmpty()) {
            String year = Object.ReleaseDate;
            if (4 < year.length())
                year = year.substring(0, 4);
            addItem(year, VELTABEX_ITEM_YEAR);
        }

        boolean removeFromFavorite = false;

        String root = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentVeltabexID();
        if (root != null) {
            if (VeltabexAccessManager.isFavoritePath(root)) {
                removeFromFavorite = true;
            }
            if (VeltabexAccessManager.isUserPlaylistPath(root)) {
                addItem("Remove Playlist", VELTABEX_ITEM_REMOVE_PLAYLIST);
                addItem("Rename Playlist", VELTABEX_ITEM_RENAME_PLAYLIST);
            }

            VeltabexAccessManager.Veltabex_Type type = VeltabexAccessManager.getVeltabexTypeForPath(root);
            if (type == VeltabexAccessManager.Veltabex_Type.kVeltabexTrackList) {
                // Same parent-path derivation as in LoadTidalData: empty segments are dropped, the
                // last one is removed, and the remaining final segment is taken as the playlist
                // id.
                String[] pathItem = TextUtils.split(root, "/");
                ArrayList<String> list = new ArrayList<>();
                for (String s : pathItem) {
                    if (s != null && s.length() > 0) {
                        list.add(s);
                    }
                }
                list.remove(list.size() - 1);
                String[] pathItem1 = list.toArray(new String[list.size()]);
                String levelUpPath = TextUtils.join("/", pathItem1);
                type = VeltabexAccessManager.getVeltabexTypeForPath(levelUpPath);

                if (type == VeltabexAccessManager.Veltabex_Type.kVeltabexPlaylist) {
                    final String playlistID = pathItem1[pathItem1.length - 1];
                    // Unlike the Tidal path, ownership is checked on the calling thread. Remove
                    // Track is therefore appended before the favorite row and shown by the single
                    // refresh at the end.
                    if (VeltabexAccessManager.isPlaylistOwner(playlistID)) {
                        addItem("Remove Track", VELTABEX_ITEM_REMOVE_TRACK);
                    }
                }
            }
        }

        // As with Tidal, exactly one favorite row ends the synchronous rows.
        if (removeFromFavorite) {
            addItem("Remove From Favorite", VELTABEX_ITEM_REMOVE_FAVORITE);
        } else {
            addItem("Add To Favorite", VELTABEX_ITEM_ADD_FAVORITE);
        }

        notifyDataSetChanged();
    }

    public void LoadSongData(String ItemSongID)
    {
        // An id with no object adds no rows and triggers no refresh.
        ServerDBHelper db = ServerDBHelper.getInstance(MainWindowController.mainWindow);
        MediaObject Song = db.GetObjectfromID(ItemSongID);
        if (Song != null)
            LoadSongData(Song);
    }

    /**
     * Adds rows in this order: album, title, artists, composers when enabled, genres, year and
     * date. There is no container shortcut and no album-artist fallback, and SongArtistOnly is
     * ignored. Artists always come from the song itself.
     */
    public void LoadSongData(MediaObject Song)
    {
        SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Activity.MODE_PRIVATE);
        int ComposerEnable = settings.getInt(SettingListAdapter.getKeyForSetting(4013),0);

        // Album and title rows are each skipped when null or empty, so a song without an album
        // starts with its title row.
        if (Song.getAlbum() != null && !Song.getAlbum().isEmpty())
            addItem(Song.getAlbum(),BROWSE_ITEM_ALBUM);
        if (Song.getTitle() != null && !Song.getTitle().isEmpty())
            addItem(Song.getTitle(),BROWSE_ITEM_SONG);

        String Arraybuf[] = Song.getArtist();
        if (Arraybuf != null)
        {
            for(String Child:Arraybuf)
            {
                addItem(Child,BROWSE_ITEM_ARTIST);
            }
        }
        if (ComposerEnable!=0)
        {
            Arraybuf = Song.getComposer();
            if (Arraybuf != null)
            {
                for(String Child:Arraybuf)
                {
                    addItem(Child,BROWSE_ITEM_COMPOSER);
                }
            }
        }
        Arraybuf = Song.getGenre();
        if (Arraybuf != null)
        {
            for(String Child:Arraybuf)
            {
                addItem(Child,BROWSE_ITEM_GENRE);
            }
        }

        // The year is looked up with false and the song's own id. The date comes from
        // GetLastModfromAlbum with the song's parent id, the same call LoadAlbumData makes with an
        // album's id.
        String Year = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetYearfromID(false, Song.getObjectId());
        String ModDate = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetLastModfromAlbum(Song.getParentId());

        try
        {
            // Same parse-then-check rule as in LoadAlbumData: a failed parse is logged, and a
            // non-positive value is skipped.
            int intYr = Integer.parseInt(Year);
            if (Year != null && Year.length()!=0 && intYr > 0)
                addItem(Year,BROWSE_ITEM_YEAR);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        try
        {
            int intMod = Integer.parseInt(ModDate);
            if ( ModDate != null && !ModDate.isEmpty() && intMod > 0)
                addItem(ModDate,BROWSE_ITEM_MODTIME);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    public void LoadRadioData(String RadioTitle)
    {
        // The title is added without an empty or null check, so a radio row is appended on every
        // call.
        addItem(RadioTitle,BROWSE_ITEM_RADIO);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A row's views are built only when no recycled view is given. Every bind below looks the
        // children up by id and sets the text and both buttons' visibility again, so a reused view
        // never keeps the previous row's text.
        View view = convertView;
        if (view == null)
        {
            // scale is pixels per dp. At a density of 2.0 it is 2, so the 35 dp row is 70 px tall
            // and the 20 dp icon is 40 px square.
            final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MyActivity.getResources().getDisplayMetrics());

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(35.0f *  scale));
            view = new LinearLayout(MyActivity);
            ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));

            ImageView IconImage = new ImageView(MyActivity);
            IconImage.setId(ICON_CONTAINER);
            LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams((int)(20.0f * scale), (int)(20.0f * scale));
            iconlp.setMargins((int)(5.0f * scale), (int)(7.0f * scale), (int)(5.0f * scale), (int)(7.0f * scale));
            IconImage.setLayoutParams(iconlp);

            TextView IconText = new TextView(MyActivity);
            IconText.setId(ICON_TEXT_CONTAINER);
            // Width MATCH_PARENT with weight 1 lets the text take whatever space the icon and the
            // two buttons leave.
            LinearLayout.LayoutParams icontextlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            IconText.setTypeface(MainWindowController.luminTypeface);
            IconText.setLayoutParams(icontextlp);
            IconText.setGravity(Gravity.CENTER_VERTICAL);
            IconText.setPadding((int)(5.0f * scale), 0, (int)(10.0f * scale), 0);
            IconText.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
            IconText.setTextSize(14);
            // A single line with an end ellipsis keeps long names from making the row taller.
            IconText.setSingleLine(true);
            IconText.setEllipsize(TextUtils.TruncateAt.END);

            ImageButton SearchButton = new ImageButton(MyActivity);
            SearchButton.setId(BROWSE_BUTTON_LASTFM_CONTAINER);
            // Both buttons share this 25 dp square layout with 5 dp margins on every side.
            LinearLayout.LayoutParams Button_Layout = new LinearLayout.LayoutParams((int)(25.0f * scale), (int)(25.0f * scale));
            Button_Layout.setMargins((int)(5.0f * scale), (int)(5.0f * scale), (int)(5.0f * scale), (int)(5.0f * scale));
            SearchButton.setLayoutParams(Button_Layout);
            SearchButton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.info_button));

            ImageButton SearchButton2 = new ImageButton(MyActivity);
            SearchButton2.setId(BROWSE_BUTTON_ALLMUSIC_CONTAINER);
            SearchButton2.setLayoutParams(Button_Layout);
            SearchButton.setPadding((int)(5.0f * scale), (int)(5.0f * scale), (int)(5.0f * scale), (int)(5.0f * scale));
            SearchButton2.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_search));

            ((LinearLayout)view).addView(IconImage);
            ((LinearLayout)view).addView(IconText);
            ((LinearLayout)view).addView(SearchButton);
            ((LinearLayout)view).addView(SearchButton2);
        }

        // The row's type id, cast to int for the switches. It is final because the click listeners
        // below capture it.
        final int ItemID = (int)getItemId(position);

        ImageView ItemIcon = (ImageView) view.findViewById(ICON_CONTAINER);
        TextView TxtView = (TextView) view.findViewById(ICON_TEXT_CONTAINER);
        // The bold typeface is set on every bind and replaces the regular typeface given when the
        // view was created.
        TxtView.setTypeface(MainWindowController.luminBoldTypeface);
        ImageButton LastFM_Search = (ImageButton) view.findViewById(BROWSE_BUTTON_LASTFM_CONTAINER);
        ImageButton ALLMusic_Search = (ImageButton) view.findViewById(BROWSE_BUTTON_ALLMUSIC_CONTAINER);
        // Each type picks an icon and which buttons show. Only artist rows show both search
        // buttons, album and song rows show only the second one, and every other type hides both.
        switch( ItemID )
        {
            case BROWSE_ITEM_ALBUM:
            case TIDAL_ITEM_ALBUM:
            case VELTABEX_ITEM_ALBUM:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_album));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.VISIBLE);
                break;
            case BROWSE_ITEM_SONG:
            case TIDAL_ITEM_SONG:
            case VELTABEX_ITEM_SONG:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_song));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.VISIBLE);
                break;
            case BROWSE_ITEM_ARTIST:
            case TIDAL_ITEM_ARTIST:
            case VELTABEX_ITEM_ARTIST:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_artist));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.VISIBLE);
                ALLMusic_Search.setVisibility(View.VISIBLE);
                break;
            case BROWSE_ITEM_COMPOSER:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_composer));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
            case BROWSE_ITEM_GENRE:
            case TIDAL_ITEM_GENRE:
            case VELTABEX_ITEM_GENRE:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_genre));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
            case BROWSE_ITEM_YEAR:
            case TIDAL_ITEM_YEAR:
            case VELTABEX_ITEM_YEAR:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_year));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
            case BROWSE_ITEM_MODTIME:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_latest_added));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
            case BROWSE_ITEM_RADIO:
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_radio));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
            case TIDAL_ITEM_REMOVE_PLAYLIST:
            case TIDAL_ITEM_RENAME_PLAYLIST:
            case TIDAL_ITEM_ADD_FAVORITE:
            case TIDAL_ITEM_REMOVE_FAVORITE:
            case TIDAL_ITEM_REMOVE_TRACK: {
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_tidal));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
            }
            case VELTABEX_ITEM_REMOVE_PLAYLIST:
            case VELTABEX_ITEM_RENAME_PLAYLIST:
            case VELTABEX_ITEM_ADD_FAVORITE:
            case VELTABEX_ITEM_REMOVE_FAVORITE:
            case VELTABEX_ITEM_REMOVE_TRACK: {
                ItemIcon.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_veltabex));
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
            }
            // Unknown ids set text and hide both buttons, but no icon background is set here.
            default:
                TxtView.setText(getItem(position));
                LastFM_Search.setVisibility(View.GONE);
                ALLMusic_Search.setVisibility(View.GONE);
                break;
        }

        // This minimum height is in raw pixels, unlike the dp-scaled 35 used for the layout
        // height.
        view.setMinimumHeight(40);
        // A new listener is set on every bind, so it always captures this row's ItemID and
        // position rather than those of the row the view last showed.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The action reads the text back from the row's TextView, which getItem(position)
                // filled above.
                TextView ItemTextView = (TextView) view.findViewById(ICON_TEXT_CONTAINER);
                String ItemStr = (String)ItemTextView.getText();

                switch (ItemID) {
                    // Each action closes the popup first, then works on a new thread. Where the
                    // browse list changes, it reloads through runOnUiThread, because the reload
                    // touches views.
                    case TIDAL_ITEM_REMOVE_PLAYLIST: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TidalAccessManager.RemovePlaylist(TidalObject);
                                MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MainWindowController.mainWindow.browseViewController.ReloadTidal();
                                    }
                                });
                            }
                        }).start();
                        break;
                    }
                    case TIDAL_ITEM_RENAME_PLAYLIST: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                        // The rename dialog starts with the current title. OK sends the edited
                        // text and an empty third argument to UpdatePlaylist off the UI thread,
                        // then reloads. Cancel has an empty handler, so the dialog just closes.
                        AlertDialog.Builder renameDialog = new AlertDialog.Builder(MainWindowController.mainWindow);
                        renameDialog.setTitle(MainWindowController.mainWindow.getResourcesString("NewPlaylistName") + " :");
                        final EditText et = new EditText(MainWindowController.mainWindow);
                        et.setText(TidalObject.ItemTitle);

                        renameDialog.setView(et);
                        renameDialog.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"), new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TidalAccessManager.UpdatePlaylist(TidalObject.ItemID, et.getText().toString(), "");
                                        MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                                            public void run() {
                                                MainWindowController.mainWindow.browseViewController.ReloadTidal();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
                        renameDialog.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"), new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        renameDialog.show();
                        break;
                    }
                    // Unlike the removal case, no reload follows the add.
                    case TIDAL_ITEM_ADD_FAVORITE: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TidalAccessManager.AddFavorite(TidalObject);
                            }
                        }).start();
                        break;
                    }
                    case TIDAL_ITEM_REMOVE_FAVORITE: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TidalAccessManager.RemoveFavorite(TidalObject);
                                MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MainWindowController.mainWindow.browseViewController.ReloadTidal();
                                    }
                                });

                            }
                        }).start();
                        break;
                    }
                    case TIDAL_ITEM_REMOVE_TRACK: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The path is read again when the row is tapped, not taken from
                                // load time, and a null path ends the action without doing
                                // anything. The playlist id is the last segment of the parent
                                // path, derived as in LoadTidalData.
                                String root = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentTidalID();
                                if (root == null) {
                                    return;
                                }
                                String[] pathItem = TextUtils.split(root, "/");
                                ArrayList<String> list = new ArrayList<>();
                                for (String s : pathItem) {
                                    if (s != null && s.length() > 0) {
                                        list.add(s);
                                    }
                                }

                                list.remove(list.size() - 1);
                                String[] pathItem1 = list.toArray(new String[list.size()]);
                                String playlistID = pathItem1[pathItem1.length - 1];

                                // Only the position stored by the last LoadTidalData call is
                                // removed, wrapped in a one-element array.
                                int[] items = new int[]{ItemIndex};
                                TidalAccessManager.RemoveTrack(items, playlistID);
                                MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MainWindowController.mainWindow.browseViewController.ReloadTidal();
                                    }
                                });
                            }
                        }).start();
                        break;
                    }
                    case VELTABEX_ITEM_REMOVE_PLAYLIST: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).start();
                        break;
                    }
                    case VELTABEX_ITEM_RENAME_PLAYLIST: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).start();
                        break;
                    }
                    case VELTABEX_ITEM_ADD_FAVORITE: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VeltabexAccessManager.AddFavorite(VeltabexObject);
                            }
                        }).start();
                        break;
                    }
                    // Same shape as the Tidal removal, but it refreshes through ReloadVeltabex.
                    case VELTABEX_ITEM_REMOVE_FAVORITE: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VeltabexAccessManager.RemoveFavorite(VeltabexObject);
                                MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MainWindowController.mainWindow.browseViewController.ReloadVeltabex();
                                    }
                                });

                            }
                        }).start();
                        break;
                    }
                    case VELTABEX_ITEM_REMOVE_TRACK: {
                        MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).start();
                        break;
                    }
                    // Every id not handled above lands here, including the plain Tidal and Veltabex
                    // rows. So GENRE 98004 gives 4, while TIDAL_ITEM_ALBUM 99000 gives 1000 and
                    // VELTABEX_ITEM_ALBUM 100000 gives 2000.
                    default:
                        // filter type is the item's offset from BROWSE_ITEM_ALBUM
                        int Type = (int)getItemId(position)-BROWSE_ITEM_ALBUM;
                        callback.SetSearchFilter(ItemStr,Type);
                        break;
                }
            }
        });
        // The listener is set only while this button shows. A GONE button cannot be tapped, so a
        // listener left on a reused view from an earlier row is never reached.
        if (LastFM_Search.getVisibility()==View.VISIBLE)
        {
            LastFM_Search.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The URL is LAST_FM_URL followed by this row's text, read through getItem
                    // with the captured position.
                    String URL = LAST_FM_URL+getItem(position);
                    callback.OpenBrowserSearch(URL);
                }
            });
        }

        // Same rule for the second button: its listener is replaced only on rows where it is
        // visible, which are album, song and artist rows.
        if (ALLMusic_Search.getVisibility()==View.VISIBLE)
        {
            ALLMusic_Search.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String URL="";
                    // Only the album, artist and song ids build a URL. Any other id leaves URL
                    // empty and calls nothing.
                    switch( ItemID )
                    {
                        case BROWSE_ITEM_ALBUM:
                        case TIDAL_ITEM_ALBUM:
                        case VELTABEX_ITEM_ALBUM:
                            // Album, song and artist rows each use their own search base, so the
                            // same text gives different URLs depending on the row type.
                            URL = ALL_MUSIC_ALBUM_URL+getItem(position);
                            callback.OpenBrowserSearch(URL);
                        break;
                        case BROWSE_ITEM_ARTIST:
                        case TIDAL_ITEM_ARTIST:
                        case VELTABEX_ITEM_ARTIST:
                            URL = ALL_MUSIC_ARTIST_URL+getItem(position);
                            callback.OpenBrowserSearch(URL);
                            break;
                        case BROWSE_ITEM_SONG:
                        case TIDAL_ITEM_SONG:
                        case VELTABEX_ITEM_SONG:
                            URL = ALL_MUSIC_SONG_URL+getItem(position);
                            callback.OpenBrowserSearch(URL);
                        break;
                        default:
                            break;
                    }
                }
            });
        }
        return view;
    }

    /**
     * Must be called before any plain row or visible search button is tapped, because those
     * handlers all call through this field.
     */
    public void setCallback(BrowseItemInterface callback)
    {
        this.callback = callback;
    }
}
