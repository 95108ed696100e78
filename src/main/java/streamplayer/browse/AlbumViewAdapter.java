/*
 * Fills the browse grid with tiles for library sorts, internet radio stations and three browsable
 * sources: UPnP servers, Tidal and Veltabex. It also answers fast-scroll section queries.
 * reloadData rebuilds everything from the browse controller's shared data store. Library sorts get
 * their rows and a letter or year section index at once, and radio gets a filtered station list.
 * The three remote sources are emptied and later refilled by the callbacks this adapter registers.
 * For those sources a row's first string is its index into UpnpItemList, TidalDataList or
 * VeltabexDataList, and getView, the Is… helpers and the JumpThru methods read it back.
 */
package streamplayer.browse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.velrevo.platinum.MediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import streamplayer.browse.DataStorageAndSorting.SortBy;
import streamplayer.browse.VeltabexAccessManager.VeltabexItem;
import streamplayer.browse.VeltabexAccessManager.VeltabexItemArtist;
import streamplayer.browse.VeltabexAccessManager.VeltabexItemList;
import streamplayer.browse.VeltabexAccessManager.VeltabexListInterface;
import streamplayer.browse.ServerDBHelper.DBhelperInterface;
import streamplayer.browse.TidalAccessManager.TidalItem;
import streamplayer.browse.TidalAccessManager.TidalItemArtist;
import streamplayer.browse.TidalAccessManager.TidalItemList;
import streamplayer.browse.TidalAccessManager.TidalListInterface;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;

/**
 * Tile adapter for the browse grid. Each row in dataList is a list of strings. UPnP, Tidal and
 * Veltabex rows hold [index, title, image] and are filled by the service callbacks. Library rows come
 * from the data store's section key.
 */
public class AlbumViewAdapter extends SectionBaseAdapter implements SectionIndexer, DBhelperInterface, TidalListInterface, VeltabexListInterface {

    /**
     * Rows shown by the grid, indexed by adapter position. It stays null when reloadData finds no
     * data store, or no data under a library sort.
     */
    private ArrayList<ArrayList<String>> dataList;
    /**
     * Set once a UPnP listing holds children of more than one object type, after which getView
     * shows the per-tile type icon. Only reloadData clears it.
     */
    private boolean UPNPTypeIcon = false;
    /**
     * Object type of the first UPnP child taken since the last reload, the reference that later
     * children are compared against.
     */
    private String CurrentObjType = null;
    /**
     * UPnP children in the order they were appended; a UPnP row's first string is its index here.
     */
    private ArrayList<MediaObject> UpnpItemList;
    /**
     * Stations kept after filtering, in the same order as dataList, so getView can read it by
     * adapter position.
     */
    private ArrayList<MediaObject> RadioList;
    /**
     * Tidal items taken for the current path; its Path stays empty until the first non-empty
     * result after a reload.
     */
    private TidalItemList TidalDataList;
    private VeltabexItemList VeltabexDataList;
    private DataStorageAndSorting DataStore = null;
    /**
     * Section keys in first-seen order, copied from mapIndex's key set at the end of reloadData.
     */
    private String[] SectionList;
    /**
     * Maps each section key to the first row position that starts with it; as a LinkedHashMap it
     * keeps keys in insertion order.
     */
    HashMap<String, Integer> mapIndex;

    private final String TAG = this.getClass().getName();

    /**
     * Registers for UPnP list results once and fills the adapter at once, so
     * MainWindowController.mainWindow and its browse controller must already exist when this runs.
     */
    public AlbumViewAdapter(Activity activity) {
        super(activity);
        ServerDBHelper.getInstance(MainWindowController.mainWindow).Setupnpcallback(this);
        reloadData();
    }

    public void reloadData() {

        // The Tidal and Veltabex callbacks are re-registered on every reload. The UPnP callback is
        // registered only once, in the constructor.
        TidalAccessManager.getInstance().SetTidalcallback(this);
        VeltabexAccessManager.getInstance().SetQobuzcallback(this);

        // The data store is re-read from the browse controller on every reload, so a replaced
        // store is picked up here.
        DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
        // The base adapter and the grid's checked tiles are reset before any rows are rebuilt.
        clearData();

        if (MainWindowController.mainWindow.browseViewController.albumViewController != null)
            MainWindowController.mainWindow.browseViewController.albumViewController.clearChoices();
        // Type-icon state starts over on every reload; UpdateListcallback sets it again from the
        // new children.
        UPNPTypeIcon = false;
        CurrentObjType = null;

        if (UpnpItemList == null)
            UpnpItemList = new ArrayList<MediaObject>();
        else
            UpnpItemList.clear();

        if (TidalDataList == null)
            TidalDataList = new TidalItemList();
        else
            TidalDataList.clearData();

        if (VeltabexDataList == null)
            VeltabexDataList = new VeltabexItemList();
        else
            VeltabexDataList.clearData();

        dataList = null;
        SectionList = null;

        if (mapIndex == null)
            mapIndex = new LinkedHashMap<String, Integer>();
        else
            mapIndex.clear();

        // Without a data store the grid is refreshed empty, leaving dataList and SectionList null.
        if (DataStore == null) {
            this.notifyDataSetChanged();
            return;
        }

        DisplayDataObject data = DataStore.getCurrentDataStore();
        SortBy CurrentSort = DataStore.getCurrentSorting();
        if (data != null) {
            // A data object without a section key still yields an empty, non-null row list.
            if (data.getSectionKey() != null)
                dataList = data.getSectionKey();
            else
                dataList = new ArrayList<ArrayList<String>>();

            int index = 0;

            // Builds the fast-scroll index from each row's third string. Title-like sorts key on
            // the upper-cased first character, fold anything below 'A' into "!" and anything above
            // 'Z' into "#". Year and last-modified sorts key on the first four characters and skip
            // rows that do not start with a digit. Example: "apple", "Beta", "9 Lives", "ábc" give
            // A→0, B→1, !→2, #→3.
            for (ArrayList<String> item : dataList) {
                addIconTextItem(item.get(2), index);
                boolean SortByDate = CurrentSort == SortBy.kSortByYear || CurrentSort == SortBy.kSortByLastMod;
                // date sections use the first four characters, other sections the first one
                if (item.get(2).length() < (SortByDate ? 4 : 1)) {
                    index++;
                    continue;
                }
                String ch = "";
                if (SortByDate)
                {
                    ch = item.get(2).substring(0, 4);
                    if (ch.charAt(0) < '0' || ch.charAt(0) > '9')
                    {
                        index++;
                        continue;
                    }
                }
                else
                {
                    ch = item.get(2).substring(0, 1);
                    ch = ch.toUpperCase(Locale.US);
                    if (ch.charAt(0) != '#' && ch.charAt(0) != '!' && (ch.charAt(0) < 'A' || ch.charAt(0) > 'Z'))
                    {
                        if (ch.charAt(0) < 'A')
                            ch = "!";
                        else
                            ch = "#";
                    }
                }
                // Keeps the smallest position seen for a key. Since index only grows, this is the
                // key's first row, and putting an existing key again leaves its place in the
                // LinkedHashMap order unchanged.
                int i = index;
                if (mapIndex.containsKey(ch) && (mapIndex.get(ch) < index))
                    i = mapIndex.get(ch);
                mapIndex.put(ch, i);
                index++;
            }
        }

        // For UPnP, Tidal and Veltabex, dataList is emptied here and refilled asynchronously by the
        // matching callback.
        if (CurrentSort == SortBy.kSortUPNP)
            UpdateuPnPPath();
        else if (CurrentSort == SortBy.kSortTidal)
            UpdateTidalPath();
        else if (CurrentSort == SortBy.kSortVeltabex)
            UpdateVeltabexPath();
        else if (CurrentSort == SortBy.kSortRadio)
        {
            // RadioList and dataList are rebuilt in step so that one position serves both in
            // getView and GetRadioID. A station for which getMediaObjectFromDIDL returns null is
            // left out of both.
            if (RadioList == null)
                RadioList = new ArrayList<MediaObject>();
            RadioList.clear();

            // Falls back to UpdateStationList when the cached station list is null or empty.
            dataList = DataStore.GetStationList();
            if (dataList == null || dataList.isEmpty())
                dataList = DataStore.UpdateStationList();
            // The store's list is kept aside as StationList and a fresh dataList collects only the
            // stations shown, so filtering never alters the store's own list.
            ArrayList<ArrayList<String>> StationList = dataList;
            dataList = new ArrayList<ArrayList<String>>();
            boolean FilterEnable = false;
            String SearchStr = BrowseViewController.GetSearchString();
            // Filtering applies only when the search state is 1 and the search text is non-empty.
            // The match is a case-sensitive substring test on the station title.
            if (BrowseViewController.GetSearchState() == 1 && SearchStr != null && !SearchStr.isEmpty())
                FilterEnable = true;
            for (ArrayList<String> IRStation : StationList) {
                MediaObject Radio = MediaObject.getMediaObjectFromDIDL(IRStation.get(2));
                if (Radio != null)
                {
                    if (!FilterEnable || Radio.getTitle().contains(SearchStr)) {
                        RadioList.add(Radio);
                        dataList.add(IRStation);
                        // Unlike the service rows, the number handed to addIconTextItem here is
                        // the station ID parsed from the row's first string, not the row position.
                        addIconTextItem(Radio.getTitle(), Integer.parseInt(IRStation.get(0)));
                    }
                }
            }
            // Example: with 12 stations kept, the title reads the InternetRadioStation label
            // followed by ": 12", plus the Filtered label in parentheses when a filter was
            // applied.
            String Title = String.format(Locale.US, "%s: %d", MainWindowController.mainWindow.getResourcesString("InternetRadioStation"), RadioList.size());
            if (FilterEnable)
                Title = Title + " ("+MainWindowController.mainWindow.getResourcesString("Filtered")+")";
            MainWindowController.mainWindow.browseViewController.SetTitleText(Title);
        }

        SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
        // Setting 4014 is passed to setScrollable here, and getSections also returns null when it
        // is 1.
        int setting = settings.getInt(SettingListAdapter.getKeyForSetting(4014), 0);

        if (MainWindowController.mainWindow.browseViewController.albumViewController != null)
            MainWindowController.mainWindow.browseViewController.albumViewController.setScrollable(setting);


        // SectionList follows mapIndex's insertion order, that is, the order in which keys first
        // appear among the rows.
        Set<String> sectionLetters = mapIndex.keySet();
        ArrayList<String> TmpSection = new ArrayList<String>(sectionLetters);
        SectionList = new String[TmpSection.size()];
        TmpSection.toArray(SectionList);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the row at a position, or null when getItemId reports a negative ID or the position
     * is past the end of dataList.
     */
    public ArrayList<String> getData(int position) {
        if ((int)getItemId(position) > -1 && position < dataList.size()) return dataList.get(position);
        else return null;
    }

    /**
     * Builds or recycles a TileView, styles its captions for the current sort, then fills them
     * from the row. Visibility, colours and gravity are set on each call, since a recycled
     * convertView keeps whatever its previous row set.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int SelectedRes = ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor);
        TilingView list = (TilingView) parent;
        // A tile is highlighted when the grid has it checked or when it sits at FoundPosition.
        if (list.isItemChecked(position) || (FoundPosition == position)) {
            SelectedRes = ThemeManager.GetColorForTheme(ThemeManager.Color.SelectedCellColor);
        }
        String SongRes = "";

        TileView RetView;
        if (convertView == null)
            RetView = new TileView(MyActivity);
        else
            RetView = (TileView) convertView;


        SortBy CurrentSort = DataStore.getCurrentSorting();
        // The type icon shows only in UPnP mode, and only after a mixed-type listing has set
        // UPNPTypeIcon.
        if ((CurrentSort == SortBy.kSortUPNP) && UPNPTypeIcon)
            RetView.UPnPType.setVisibility(View.VISIBLE);
        else
            RetView.UPnPType.setVisibility(View.GONE);

        SharedPreferences settings = MyActivity.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
        int ActiveColor = ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AlbumViewAlbumLabelColor));
        int InactiveColor = ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AlbumViewOtherLabelColor));

        // caption
        switch (CurrentSort) {
            // Album sort puts the title in bold. Artist sorts put the artist line in bold. Service
            // and radio sorts put the title in bold. Any other sort shows ExtraText in bold with
            // the active colour and dims both title and artist.
            case kSortByAlbum:
                RetView.TitleText.setTypeface(MainWindowController.luminBoldTypeface);
                RetView.ArtistText.setTypeface(MainWindowController.luminTypeface);
                RetView.ExtraText.setTypeface(MainWindowController.luminTypeface);
                RetView.ExtraText.setVisibility(View.GONE);
                RetView.TitleText.setTextColor(ActiveColor);
                RetView.ArtistText.setTextColor(InactiveColor);
                break;
            case kSortByArtist:
            case kSortByAlbumArtist:
                RetView.TitleText.setTypeface(MainWindowController.luminTypeface);
                RetView.ArtistText.setTypeface(MainWindowController.luminBoldTypeface);
                RetView.ExtraText.setTypeface(MainWindowController.luminTypeface);
                RetView.ExtraText.setVisibility(View.GONE);
                RetView.TitleText.setTextColor(InactiveColor);
                RetView.ArtistText.setTextColor(ActiveColor);
                break;
            case kSortUPNP:
            case kSortRadio:
            case kSortTidal:
            case kSortVeltabex:
                RetView.TitleText.setTypeface(MainWindowController.luminBoldTypeface);
                RetView.ArtistText.setTypeface(MainWindowController.luminTypeface);
                RetView.ExtraText.setVisibility(View.GONE);
                RetView.TitleText.setTextColor(ActiveColor);
                RetView.ArtistText.setTextColor(InactiveColor);
                break;
            default:
                RetView.TitleText.setTypeface(MainWindowController.luminTypeface);
                RetView.ArtistText.setTypeface(MainWindowController.luminTypeface);
                RetView.ExtraText.setTypeface(MainWindowController.luminBoldTypeface);
                RetView.ExtraText.setVisibility(View.VISIBLE);
                RetView.TitleText.setTextColor(InactiveColor);
                RetView.ArtistText.setTextColor(InactiveColor);
                RetView.ExtraText.setTextColor(ActiveColor);
                break;
        }

        // Setting 4007 equal to 1 puts the title and extra text at the start edge and the artist
        // at the end edge; any other value centres all three.
        int Aligment = settings.getInt(SettingListAdapter.getKeyForSetting(4007), 0);
        if (Aligment == 1)
        {
            RetView.TitleText.setGravity(Gravity.START|Gravity.BOTTOM);
            RetView.ArtistText.setGravity(Gravity.END|Gravity.BOTTOM);
            RetView.ExtraText.setGravity(Gravity.START|Gravity.BOTTOM);
        }
        else
        {
            RetView.TitleText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            RetView.ArtistText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            RetView.ExtraText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        }

        RetView.setBackgroundResource(SelectedRes);
        ArrayList<String> item = getData(position);
        if (item != null) {
            // The row's first string becomes the view tag, whatever the sort.
            String tag = item.get(0);
            RetView.setTag(tag);

            if (CurrentSort == SortBy.kSortUPNP) {
                RetView.TitleText.setText(item.get(1));
                // The row's first string indexes UpnpItemList rather than the adapter position.
                // The two agree because UpdateListcallback numbers rows as it appends them and
                // skips filtered children in both lists.
                if (UpnpItemList != null && !UpnpItemList.isEmpty() && getData(position) != null && !getData(position).isEmpty()){
                    MediaObject ItemDetail = UpnpItemList.get(Integer.parseInt(getData(position).get(0)));
                    // Setting 4011 equal to 1 shows the track artists; any other value shows the
                    // album artists.
                    int Artist = settings.getInt(SettingListAdapter.getKeyForSetting(4011), 0);
                    if (Artist == 1)
                        RetView.ArtistText.setText(TextUtils.join(", ", ItemDetail.getArtist()));
                    else
                        RetView.ArtistText.setText(TextUtils.join(", ", ItemDetail.getAlbumArtist()));
                    int ResID = 0;
                    if (ItemDetail.IsContainer())
                        ResID = ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_folder_150x150);
                    else
                        ResID = ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_150x150);
                    // With no art URL, the object ID goes to setUpnpAlbumURL instead, with the
                    // last flag true. Containers and items get different placeholder icons.
                    if (ItemDetail.getAlbumArt() != null && !ItemDetail.getAlbumArt().isEmpty()) {
                        RetView.setUpnpAlbumURL(ItemDetail.getAlbumArt(), ResID, false);
                    }
                    else
                    {
                        RetView.setUpnpAlbumURL(ItemDetail.getObjectId(), ResID, true);
                    }

                    // set icon type
                    String Type = ItemDetail.getObjectType();
                    // The tests follow UPnP class names. Audio items and album, person and genre
                    // containers match by substring, and a plain container only by exact name. A
                    // container of any other class therefore gets resource 0, which is no icon.
                    if (Type.contains("object.item.audioItem"))
                        RetView.UPnPType.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_song));
                    else if (Type.contains("object.container.album"))
                        RetView.UPnPType.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_album));
                    else if (Type.contains("object.container.person"))
                        RetView.UPnPType.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_artist));
                    else if (Type.contains("object.container.genre"))
                        RetView.UPnPType.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_genre));
                    else if (Type.equalsIgnoreCase("object.container"))
                        RetView.UPnPType.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_folder));
                    else
                        RetView.UPnPType.setImageResource(0);

                    RetView.TitleText.resizeToView();
                    RetView.ArtistText.resizeToView();
                }
            }
            else if (CurrentSort == SortBy.kSortRadio)
            {
                // RadioList is kept in row order, so the adapter position indexes it directly.
                MediaObject Station = RadioList.get(position);
                RetView.TitleText.setText(Station.getTitle());
                RetView.ArtistText.setText("");
                RetView.setArtURL(Station.getAlbumArt(), ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_radio_150x150), true);
                RetView.TitleText.resizeToView();
                RetView.ArtistText.resizeToView();
            }
            else if (CurrentSort == SortBy.kSortTidal) {

                // Tidal and Veltabex tiles look up their item by adapter position and join artist
                // names with ", ". Resolution is kept in SongRes for the hi-res marker below.
                TidalItem TidalObj = TidalDataList.getItem(position);
                if (TidalObj != null) {
                    RetView.TitleText.setText(TidalObj.ItemTitle);
                    if (TidalObj.Artists.size() > 0) {
                        int count = 0;
                        String[] artistArray = new String[TidalObj.Artists.size()];
                        for(TidalItemArtist artist : TidalObj.Artists)
                        {
                            artistArray[count] = artist.Name;
                            count++;
                        }

                        RetView.ArtistText.setText(TextUtils.join(", ", artistArray));
                    }
                    else
                        RetView.ArtistText.setText("");

                    RetView.setTidalAlbumURL(TidalObj, ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_150x150), true);
                    SongRes = TidalObj.Resolution;
                    RetView.TitleText.resizeToView();
                    RetView.ArtistText.resizeToView();
                }
            }
            else if (CurrentSort == SortBy.kSortVeltabex) {

                VeltabexItem VeltabexObj = VeltabexDataList.getItem(position);
                if (VeltabexObj != null) {
                    RetView.TitleText.setText(VeltabexObj.ItemTitle);
                    if (VeltabexObj.Artists.size() > 0) {
                        int count = 0;
                        String[] artistArray = new String[VeltabexObj.Artists.size()];
                        for(VeltabexItemArtist artist : VeltabexObj.Artists)
                        {
                            artistArray[count] = artist.Name;
                            count++;
                        }
                        RetView.ArtistText.setText(TextUtils.join(", ", artistArray));
                    }
                    else
                        RetView.ArtistText.setText("");
                    RetView.setVeltabexAlbumURL(VeltabexObj, ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_150x150), true);
                    SongRes = VeltabexObj.Resolution;
                    RetView.TitleText.resizeToView();
                    RetView.ArtistText.resizeToView();
                }
            }
            else if (item.size() > 3) {
                // Library rows with a fourth string resolve it as an object ID through
                // ServerDBHelper. The third string, the row's section text, is shown in ExtraText.
                ServerDBHelper db = ServerDBHelper.getInstance(MyActivity);

                MediaObject album = db.GetObjectfromID(item.get(3));
                if (album != null) {
                    RetView.TitleText.setText(album.getTitle());
                    RetView.setArtURL(album.getAlbumArt(), ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_150x150), false);
                    RetView.ExtraText.setText(item.get(2));
                    // For these sorts the artist line shows the album artists, or the track
                    // artists when there are none. For the remaining sorts it shows the row's
                    // section text when sorting by artist or when the album has no album artist.
                    if (CurrentSort == SortBy.kSortByAlbum || CurrentSort == SortBy.kSortByComposer || CurrentSort == SortBy.kSortByGenre
                            || CurrentSort == SortBy.kSortByLastMod || CurrentSort == SortBy.kSortByYear) {
                        if (album.getAlbumArtist().length == 0)
                            RetView.ArtistText.setText(TextUtils.join(", ", album.getArtist()));
                        else
                            RetView.ArtistText.setText(TextUtils.join(", ", album.getAlbumArtist()));
                        RetView.setArtURL(album.getAlbumArt(), ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_150x150), false);
                    } else {
                        if (album.getAlbumArtist().length == 0 || CurrentSort == SortBy.kSortByArtist)
                            RetView.ArtistText.setText(item.get(2));
                        else
                            RetView.ArtistText.setText(TextUtils.join(", ", album.getAlbumArtist()));
                    }
                    RetView.TitleText.resizeToView();
                    RetView.ArtistText.resizeToView();
                    RetView.ExtraText.resizeToView();
                }
            } else if (item.size() == 3) {
                // Three-string rows show only their third string as the title.
                RetView.TitleText.setText(item.get(2));
                RetView.TitleText.resizeToView();
            }
            // The hi-res marker applies only to this app target and only to Tidal or Veltabex tiles.
            // The icon, padding and title drawable are reset first, because a recycled tile may
            // still carry the marker from an earlier row.
            if (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN) {
                if (CurrentSort == SortBy.kSortTidal || CurrentSort == SortBy.kSortVeltabex) {
                    // The marker view is looked up by resource name. A tile layout without a
                    // cell_mqa_icon view skips the whole marker step, including the reset.
                    ImageView MQAIcon = (ImageView) RetView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("cell_mqa_icon", "id", MainWindowController.mainWindow.getPackageName()));
                    if (MQAIcon != null) {
                        MQAIcon.setVisibility(View.INVISIBLE);
                        RetView.TitleText.setPadding(0, 0, 0, 0);
                        RetView.TitleText.setCompoundDrawables(null, null, null, null);
                        RetView.TitleText.setCompoundDrawablePadding(0);
                        RetView.TitleText.resizeToView();
                        Boolean ShowMQA = false;
                        // Setting 4017: 2 turns the marker off, 1 shows it in the separate icon
                        // view, and any other value draws it at the start of the title text.
                        int streamIcon = settings.getInt(SettingListAdapter.getKeyForSetting(4017), 0);
                        int resId = 0;
                        if (streamIcon != 2) {
                            if (CurrentSort == SortBy.kSortTidal) {
                                // Only Tidal items whose resolution is MQA_HI_RES and Veltabex
                                // items whose resolution is VELTABEX_HI_RES get a marker; both
                                // comparisons ignore case.
                                if (SongRes.equalsIgnoreCase("MQA_HI_RES")) {
                                    resId = ThemeManager.GetIconForTheme(ThemeManager.Icon.MQAIcon);
                                    ShowMQA = true;
                                }
                            } else if (CurrentSort == SortBy.kSortVeltabex) {
                                if (SongRes.equalsIgnoreCase("VELTABEX_HI_RES")) {
                                    resId = ThemeManager.GetIconForTheme(ThemeManager.Icon.HiResIcon);
                                    ShowMQA = true;
                                }
                            }
                            if (resId != 0) {
                                if (streamIcon == 1) {
                                    MQAIcon.setVisibility(View.VISIBLE);
                                    MQAIcon.setImageResource(resId);
                                } else {
                                    // The drawable goes on the start side of the title, so it
                                    // follows layout direction, and the text is re-fitted and
                                    // centred once it is placed.
                                    Drawable icon = ContextCompat.getDrawable(MyActivity, resId);
                                    float MyScale = MainWindowController.mainWindow.getResources().getDisplayMetrics().density;
                                    icon.setBounds(0, 0, (int) (20 * MyScale), (int) (20 * MyScale));
                                    RetView.TitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
                                    RetView.TitleText.resizeToView();
                                    RetView.TitleText.centerText();
                                }
                            }
                        }
                    }
                }
            }
        }
        return RetView;
    }


    /**
     * Resolves the tile at Idx to its UPnP object through the row's first string and asks the
     * browse controller to descend into it. The list is reloaded only when that succeeds, and the
     * header view is loaded first when the object type contains musicAlbum.
     */
    public void UPNPJumpThru(int Idx) {

        MediaObject ItemDetail = UpnpItemList.get(Integer.parseInt(getData(Idx).get(0)));
        if (MainWindowController.mainWindow.browseViewController.UPNPJump(ItemDetail))
        {
            if (ItemDetail.getObjectType().contains("musicAlbum")) {
                MainWindowController.mainWindow.browseViewController.loadHeaderView();
                reloadData();
            }
            else
                reloadData();
        }
    }

    /**
     * A UPnP tile counts as a song when its object is not a container.
     */
    public boolean IsUPNPItemSong(int Idx)
    {
        MediaObject ItemDetail = UpnpItemList.get(Integer.parseInt(getData(Idx).get(0)));
        return !ItemDetail.IsContainer();
    }

    /**
     * A Tidal tile is a song only when its ItemIDType is exactly "Track"; a null type counts as
     * not a song.
     */
    public boolean IsTidalItemSong(int Idx) {
        TidalItem ItemDetail = TidalDataList.getItem(Integer.parseInt(getData(Idx).get(0)));
        if (ItemDetail.ItemIDType != null && ItemDetail.ItemIDType.equals("Track"))
            return true;
        return false;
    }

    /**
     * Returns the Tidal item's Streamable flag, found through the row's first string like the
     * other helpers.
     */
    public boolean IsTidalItemPlayable(int Idx)
    {
        TidalItem ItemDetail = TidalDataList.getItem(Integer.parseInt(getData(Idx).get(0)));
        return ItemDetail.Streamable;
    }

    /**
     * Same rule as IsTidalItemSong, applied to the Veltabex list.
     */
    public boolean IsVeltabexItemSong(int Idx) {
        VeltabexItem ItemDetail = VeltabexDataList.getItem(Integer.parseInt(getData(Idx).get(0)));
        if (ItemDetail.ItemIDType != null && ItemDetail.ItemIDType.equals("Track"))
            return true;
        return false;
    }

    public boolean IsVeltabexItemPlayable(int Idx)
    {
        VeltabexItem ItemDetail = VeltabexDataList.getItem(Integer.parseInt(getData(Idx).get(0)));
        return ItemDetail.streamable;
    }

    /**
     * Returns -1 unless the radio sort is active; otherwise it returns the station ID parsed from
     * the row's first string.
     */
    public int GetRadioID(int Pos)
    {
        int RadioID = -1;
        if (DataStore.getCurrentSorting() == SortBy.kSortRadio) {
            String RadioIDStr = dataList.get(Pos).get(0);
            RadioID = Integer.parseInt(RadioIDStr);
        }
        
        return RadioID;
    }

    /**
     * Returns 0 when there are no sections, and treats a section index at or past the end as one
     * less. Example: with sections [A, B, C], section 3 reads C's first row.
     */
    public int getPositionForSection(int section) {
        if (SectionList.length == 0) return 0;

        if (section >= SectionList.length) {
            section = section - 1;
        }
        return mapIndex.get(SectionList[section]);
    }

    /**
     * Returns the last section whose start is at or before the position. Example: with A
     * starting at 0 and B at 5, position 4 gives 0 and position 5 gives 1.
     */
    public int getSectionForPosition(int position) {
        // Walks the sections from last to first. The first section whose start is at or before the
        // position wins, and 0 is the fallback.
        for (int i = SectionList.length - 1; i >= 0; i--) {
            if (position >= mapIndex.get(SectionList[i])) {
                return i;
            }
        }
        return 0;
    }

    public Object[] getSections() {
        SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
        // Returning null when setting 4014 is 1 leaves the grid without section labels; otherwise
        // it returns the keys built in reloadData.
        int Aligment = settings.getInt(SettingListAdapter.getKeyForSetting(4014), 0);
        if (Aligment == 1)
            return null;
        return SectionList;
    }

    /**
     * Empties the rows and asks the browse controller for the current UPnP listing.
     * UpdateListcallback appends results whose ID matches the data store's current UPnP ID.
     */
    private void UpdateuPnPPath() {
        if (dataList == null)
            dataList = new ArrayList<ArrayList<String>>();

        dataList.clear();

        MainWindowController.mainWindow.browseViewController.UpdateuPnP();
    }

    /**
     * Empties the rows before asking for the current Tidal path; TidalListcallback fills them
     * again.
     */
    private void UpdateTidalPath() {
        if (dataList == null)
            dataList = new ArrayList<ArrayList<String>>();

        dataList.clear();

        MainWindowController.mainWindow.browseViewController.UpdateTidal();
    }

    /**
     * Empties the rows before asking for the current Veltabex path; VeltabexListcallback fills
     * them again.
     */
    private void UpdateVeltabexPath() {
        if (dataList == null)
            dataList = new ArrayList<ArrayList<String>>();

        dataList.clear();

        MainWindowController.mainWindow.browseViewController.UpdateVeltabex();
    }

    // UPnP Callback
    public void UpdateListcallback(final String ID, ArrayList<MediaObject> ItemList) {
        // Results that arrive on another thread are handed to the UI thread before the lists change.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The list is copied before posting, so later changes to the caller's list do not
            // reach the posted call, which then runs this method again on the UI thread.
            final ArrayList<MediaObject> Items = ItemList == null ? null : new ArrayList<MediaObject>(ItemList);
            MyActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateListcallback(ID, Items);
                }
            });
            return;
        }
        // Results for any ID other than the current UPnP ID are dropped. Matching results are
        // appended after the existing rows, so several calls for one ID build a single listing.
        String UpnpID = DataStore.getCurrentUpnpID();

        if (ID.equalsIgnoreCase(UpnpID)) {
            // append to data list
            int Idx = dataList.size();
            if (ItemList != null && !ItemList.isEmpty()) {
                boolean FilterEnable = false;
                String SearchStr = BrowseViewController.GetSearchString();
                if (BrowseViewController.GetSearchState() == 1 && SearchStr != null && !SearchStr.isEmpty())
                    FilterEnable = true;

                for (MediaObject Child : ItemList) {
                    // Filtered-out children get neither a row nor a UpnpItemList entry, so row
                    // numbers stay equal to UpnpItemList indices.
                    if (FilterEnable && !Child.getTitle().contains(SearchStr)) {
                        continue;
                    }
                    // Only the first child's type is remembered. The first child of a different
                    // type sets UPNPTypeIcon until the next reload and refreshes the grid so that
                    // existing tiles gain the icon.
                    if (!UPNPTypeIcon) {
                        if (CurrentObjType == null)
                            CurrentObjType = Child.getObjectType();
                        else if (!CurrentObjType.equalsIgnoreCase(Child.getObjectType())) {
                            UPNPTypeIcon = true;
                            if (MainWindowController.mainWindow.browseViewController.albumViewController != null)
                                MainWindowController.mainWindow.browseViewController.albumViewController.ViewRefresh();
                        }
                    }
                    ArrayList<String> ChildData = new ArrayList<String>();

                    ChildData.add(Integer.toString(Idx));
                    ChildData.add(Child.getTitle());

                    ChildData.add(Child.getAlbumArt());

                    dataList.add(ChildData);
                    addIconTextItem(Child.getTitle(), Idx);
                    Idx++;
                    UpnpItemList.add(Child);
                }
            }
            // This point is already on the UI thread, so runOnUiThread runs the block at once.
            MyActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlbumViewAdapter.this.notifyDataSetChanged();

                    // IDs containing SearchItem mark search listings; their title shows the search
                    // label, the listing's title and the UpnpItemList count.
                    if (UpnpID.contains("SearchItem")) {
                        MainWindowController.mainWindow.browseViewController.SetTitleText(String.format("%s: %s (%d %s)",
                                MainWindowController.mainWindow.getResourcesString("Upnpsearch"),
                                DataStore.GetUpnpTitle(UpnpID),
                                UpnpItemList.size(),
                                MainWindowController.mainWindow.getResourcesString("Items")));
                    }
                }
            });
        }
    }

    // Tidal Callback
    public void TidalListcallback(String ID, TidalItemList ItemList) {
        // Only non-empty results are checked against the current Tidal ID, and a mismatch returns
        // without a refresh. An empty or null result skips straight to the refresh below.
        if (ItemList != null && !ItemList.Items.isEmpty()) {
            DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
            if (!ID.equals(DataStore.getCurrentTidalID())) {
                return;
            }
            // append to data list
            if (TidalDataList.Path.length() == 0) {
                TidalDataList.Path = ID;
                int Idx = dataList.size();
                for (TidalItem Child : ItemList.Items) {
                    ArrayList<String> ChildData = new ArrayList<String>();
                    ChildData.add(Integer.toString(Idx));
                    ChildData.add(Child.ItemTitle);
                    ChildData.add(TidalAccessManager.ParseImageURL(Child.ImageID, Child.ItemIDType, 3));
                    dataList.add(ChildData);
                    addIconTextItem(Child.ItemTitle, Idx);
                    Idx++;
                    TidalDataList.Items.add(Child);
                }
            }
            else if (TidalDataList.Path.length() != 0 && TidalDataList.Path.equals(ItemList.Path)) {
                //append to existing list (pagination request)
                if (TidalDataList.Items.size() < ItemList.Items.size()) {
                    // For pagination the incoming list is read as the full list so far, and only
                    // its entries past the current row count are added. Example: with 50 rows and
                    // a 100-item result, items 50 to 99 are appended as rows 50 to 99.
                    int Idx = dataList.size();
                    for (int i = Idx; i < ItemList.Items.size(); i++) {
                        TidalItem Child = ItemList.getItem(i);
                        ArrayList<String> ChildData = new ArrayList<String>();
                        ChildData.add(Integer.toString(Idx));
                        ChildData.add(Child.ItemTitle);
                        ChildData.add(TidalAccessManager.ParseImageURL(Child.ImageID, Child.ItemIDType, 3));
                        dataList.add(ChildData);
                        addIconTextItem(Child.ItemTitle, Idx);
                        Idx++;
                        TidalDataList.Items.add(ItemList.getItem(i));
                    }
                }
            }
            else {
                // reset list
                dataList.clear();
                // A result for a different Path replaces the rows, which are rebuilt only when
                // TidalDataList.offset is 0 after clearData.
                TidalDataList.clearData();
                if (TidalDataList.offset == 0) {
                    int Idx = dataList.size();
                    for (TidalItem Child : ItemList.Items) {
                        ArrayList<String> ChildData = new ArrayList<String>();
                        ChildData.add(Integer.toString(Idx));
                        ChildData.add(Child.ItemTitle);
                        ChildData.add(TidalAccessManager.ParseImageURL(Child.ImageID, Child.ItemIDType, 3));
                        dataList.add(ChildData);
                        addIconTextItem(Child.ItemTitle, Idx);
                        Idx++;
                        TidalDataList.Items.add(Child);
                    }
                }
            }
        }
        // Runs for each call not dropped by the ID check: it refreshes the grid, then restores its
        // saved scroll position when the grid view exists.
        MyActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                AlbumViewAdapter.this.notifyDataSetChanged();
                if (MainWindowController.mainWindow.browseViewController.albumViewController != null) {
                    if (MainWindowController.mainWindow.browseViewController.albumViewController.getView() != null)
                    {
                        // Restore the saved scroll position
                        ((TilingView)MainWindowController.mainWindow.browseViewController.albumViewController.getView()).loadPositionFromSP();
                    }
                }
            }
        });
    }

    /**
     * Unlike the Is… helpers, Idx is used directly as the index into TidalDataList. A successful
     * jump into a track list only loads the header view; any other target reloads the adapter.
     */
    public void TidalJumpThru(int Idx) {
        TidalItem ItemDetail = TidalDataList.getItem(Idx);

        if (MainWindowController.mainWindow.browseViewController.TidalJump(ItemDetail)) {
            TidalAccessManager.Tidal_Type type = TidalAccessManager.getImageTypeForPath(ItemDetail.ItemPath);
            switch (type) {
                case kTidalTrackList: {
                    MainWindowController.mainWindow.browseViewController.loadHeaderView();
                    break;
                }
                default: {
                    reloadData();
                    break;
                }
            }
        }
    }

    // Veltabex Callback
    public void VeltabexListcallback(String ID, VeltabexItemList ItemList) {
        // Results for any ID other than the current Veltabex ID are dropped. A first result is taken
        // whole, a larger result for the same Path is appended, and anything else replaces the
        // list. An empty or null result only refreshes the view.
        if (ItemList != null && !ItemList.Items.isEmpty()) {
            DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
            if (!ID.equals(DataStore.getCurrentVeltabexID())) {
                return;
            }

            // Same three cases as TidalListcallback, except that each row's image string is the
            // item's ImageURL rather than one built by ParseImageURL.
            if (VeltabexDataList.Path.length() == 0) {
                VeltabexDataList.Path = ID;
                int Idx = dataList.size();
                for (VeltabexItem Child : ItemList.Items) {
                    ArrayList<String> ChildData = new ArrayList<String>();
                    ChildData.add(Integer.toString(Idx));
                    ChildData.add(Child.ItemTitle);
                    ChildData.add(Child.ImageURL);
                    dataList.add(ChildData);
                    addIconTextItem(Child.ItemTitle, Idx);
                    Idx++;
                    VeltabexDataList.Items.add(Child);
                }
            }
            else if (VeltabexDataList.Path.length() != 0 && VeltabexDataList.Path.equals(ItemList.Path)) {
                //append to existing list (pagination request)
                if (VeltabexDataList.Items.size() < ItemList.Items.size()) {
                    // Example: with 20 rows and a 40-item result for the same Path, items 20 to 39
                    // are appended as rows 20 to 39.
                    int Idx = dataList.size();
                    for (int i = Idx; i < ItemList.Items.size(); i++) {
                        VeltabexItem Child = ItemList.getItem(i);
                        ArrayList<String> ChildData = new ArrayList<String>();
                        ChildData.add(Integer.toString(Idx));
                        ChildData.add(Child.ItemTitle);
                        ChildData.add(Child.ImageURL);
                        dataList.add(ChildData);
                        addIconTextItem(Child.ItemTitle, Idx);
                        Idx++;
                        VeltabexDataList.Items.add(ItemList.getItem(i));
                    }
                }
            }
            else {
                // reset list
                dataList.clear();
                // Rows are rebuilt only when VeltabexDataList.offset is 0 after clearData.
                VeltabexDataList.clearData();
                if (VeltabexDataList.offset == 0) {
                    int Idx = dataList.size();
                    for (VeltabexItem Child : ItemList.Items) {
                        ArrayList<String> ChildData = new ArrayList<String>();
                        ChildData.add(Integer.toString(Idx));
                        ChildData.add(Child.ItemTitle);
                        ChildData.add(Child.ImageURL);
                        dataList.add(ChildData);
                        addIconTextItem(Child.ItemTitle, Idx);
                        Idx++;
                        VeltabexDataList.Items.add(Child);
                    }
                }
            }
        }
        MyActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                AlbumViewAdapter.this.notifyDataSetChanged();
                if (MainWindowController.mainWindow.browseViewController.albumViewController != null) {
                    if (MainWindowController.mainWindow.browseViewController.albumViewController.getView() != null)
                    {
                        // Restore the saved scroll position
                        ((TilingView)MainWindowController.mainWindow.browseViewController.albumViewController.getView()).loadPositionFromSP();
                    }
                }
            }
        });
    }

    /**
     * Idx indexes VeltabexDataList directly. A successful jump into an album list or a track list
     * only loads the header view; other targets reload the adapter.
     */
    public void VeltabexJumpThru(int Idx) {
        VeltabexItem ItemDetail = VeltabexDataList.getItem(Idx);

        if (MainWindowController.mainWindow.browseViewController.VeltabexJump(ItemDetail)) {
            VeltabexAccessManager.Veltabex_Type type = VeltabexAccessManager.getVeltabexTypeForPath(ItemDetail.ItemPath);
            switch (type)
            {
                case kVeltabexTrackList:
                case kVeltabexAlbumList: {
                    MainWindowController.mainWindow.browseViewController.loadHeaderView();
                    break;
                }
                default: {
                    reloadData();
                    break;
                }
            }
        }
    }

    public MediaObject getObject(int Index)
    {
        // Returns null for an index at or past the end of UpnpItemList.
        if (Index < UpnpItemList.size()) {
            return UpnpItemList.get(Index);
        }
        return null;
    }

    public TidalItem getTidalObject(int Index)
    {
        // Returns null for an index at or past the end of the Tidal items.
        if (Index < TidalDataList.Items.size()) {
            return TidalDataList.Items.get(Index);
        }
        return null;
    }

    public VeltabexItem getVeltabexObject(int Index)
    {
        // Returns null for an index at or past the end of the Veltabex items.
        if (Index < VeltabexDataList.Items.size()) {
            return VeltabexDataList.Items.get(Index);
        }
        return null;
    }
}
