/*
 * Feeds the browse header ListView from the source that the data store's current sorting selects:
 * grouped local library rows, UPnP containers, Tidal or Veltabex listings, or internet radio
 * stations. reloadData resets the shared state and rebuilds dataList, the rows registered through
 * addIconTextItem, and the mapIndex/SectionList section index. For UPnP, Tidal and Veltabex it
 * only empties the rows and asks BrowseViewController for a listing; those items arrive later
 * through UpdateListcallback, TidalListcallback or VeltabexListcallback and are appended on the UI
 * thread. For remote rows, column 0 is the index of the matching entry in UpnpItemList,
 * TidalDataList or VeltabexDataList, so each of those lists must grow in step with dataList.
 * getView binds one row per call, and the Is*, *JumpThru and get*Object helpers map list positions
 * back to those entries.
 */
package streamplayer.browse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velrevo.platinum.MediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.ImageFetcher;

/**
 * Adapter for the browse header list. It shows grouped local data (name, album, year, genre,
 * artist, album artist, composer, last modified), UPnP folders, Tidal and Veltabex listings, and
 * internet radio. It also acts as a SectionIndexer for fast scrolling over the grouped sorts.
 */
public class HeaderViewAdapter extends SectionBaseAdapter implements SectionIndexer, ServerDBHelper.DBhelperInterface,
		TidalAccessManager.TidalListInterface, VeltabexAccessManager.VeltabexListInterface {
	/**
	 * Re-read from browseViewController.dataStore at the start of every reloadData; getView,
	 * GetRadioID and GetAlbumfromposition ask it for the sorting at call time.
	 */
	private DataStorageAndSorting DataStore = null;
	/**
	 * Becomes true once a UPnP listing holds children of more than one object type, and only then
	 * does getView show the per-row type icon; reloadData resets it for each new listing.
	 */
	private boolean UPNPTypeIcon = false;
	/**
	 * Object type of the first unfiltered child in the current UPnP listing, the reference that
	 * later children are compared against.
	 */
	private String CurrentObjType = null;
	/**
	 * A LinkedHashMap, so the key order (which becomes SectionList) is the order in which each
	 * section first appears in dataList.
	 */
	HashMap<String, Integer> mapIndex; // first item position for each
										// section header name
	private String[] SectionList;
	/**
	 * Set only when the data object has unique section keys; grouped-sort rows then hold, in
	 * column 1, an index into this list, and the indexed entry's column 3 is an object id used to
	 * fetch artwork.
	 */
	private ArrayList<ArrayList<String>> SectionKey;
	/**
	 * Row data whose columns depend on the sorting: for library rows column 0 is a count, column 2
	 * the display name, and columns 1, 3 and 4 hold a SectionKey index, an album id or
	 * pipe-separated song ids. Remote rows are [own index, title, artwork]. Radio rows come from
	 * the station list, with column 0 as the station id and column 2 as DIDL.
	 */
	private ArrayList<ArrayList<String>> dataList;
	/**
	 * Children of the current UPnP container in row order; a UPnP row's column 0 indexes this
	 * list.
	 */
	private ArrayList<MediaObject> UpnpItemList = null;
	/**
	 * Tidal items for the current listing; Path records which listing they belong to, and Items is
	 * kept the same length as dataList.
	 */
	private TidalAccessManager.TidalItemList TidalDataList = null;
	/**
	 * Veltabex counterpart of TidalDataList, kept in step with dataList in the same way.
	 */
	private VeltabexAccessManager.VeltabexItemList VeltabexDataList = null;
	/**
	 * Stations shown in radio sorting, in row order, so getView can read them by list position.
	 */
	private ArrayList<MediaObject> RadioList;

	private final String TAG = getClass().getName();

	/**
	 * The callbacks are registered before reloadData, which may start a UPnP, Tidal or Veltabex
	 * listing whose results arrive through them.
	 */
	public HeaderViewAdapter(Activity activity) {
		super(activity);

		ServerDBHelper.getInstance(MainWindowController.mainWindow)
				.Setupnpcallback(this);
		TidalAccessManager.getInstance().SetTidalcallback(this);
		VeltabexAccessManager.getInstance().SetQobuzcallback(this);
		reloadData();
	}

	@Override
	public void clearData() {
		super.clearData();

		// These three are dropped and rebuilt by reloadData, while the item lists below are only
		// emptied so the same instances are reused.
		dataList = null;
		SectionKey = null;
		SectionList = null;

		if (UpnpItemList != null)
			UpnpItemList.clear();

		if (TidalDataList != null)
			TidalDataList.clearData();

		if (VeltabexDataList != null)
			VeltabexDataList.clearData();

		if (mapIndex != null)
			mapIndex.clear();

		// Checked rows refer to positions that are about to change, so they are cleared; this step
		// is skipped when there is no header view controller.
		if (MainWindowController.mainWindow.browseViewController.headerViewController != null)
			MainWindowController.mainWindow.browseViewController.headerViewController
					.clearChoices();
	}

	/**
	 * Called by the constructor and again after a successful UPnP, Tidal or Veltabex jump; for
	 * remote sorts the rows it leaves are empty until a listing callback arrives.
	 */
	public void reloadData() {
		DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
		clearData();

		// Type-icon detection starts over, so the next UPnP listing decides for itself whether its
		// types are mixed.
		UPNPTypeIcon = false;
		CurrentObjType = null;
		if (UpnpItemList == null)
			UpnpItemList = new ArrayList<MediaObject>();
		if (TidalDataList == null)
			TidalDataList = new TidalAccessManager.TidalItemList();
		if (VeltabexDataList == null)
			VeltabexDataList = new VeltabexAccessManager.VeltabexItemList();

		if (mapIndex == null)
			mapIndex = new LinkedHashMap<String, Integer>();

		DataStorageAndSorting.SortBy CurrentSort = DataStore
				.getCurrentSorting();
		// Check there is data to update first.
		final DisplayDataObject data = DataStore.getCurrentDataStore();
		// With no current data object the local loop is skipped and only the sort-specific branch
		// below can add rows.
		if (data != null) {
			// Unique section keys are preferred, and SectionKey is filled only on this path; the
			// grouped-sort branch of getView reads it through column 1.
			if (data.getUniqueSectionKey() != null) {
				dataList = data.getUniqueSectionKey();
				SectionKey = data.getSectionKey();
			} else if (data.getSectionKey() != null)
				dataList = data.getSectionKey();
			else
				dataList = new ArrayList<ArrayList<String>>();

			int index = 0;
			for (ArrayList<String> item : dataList) {
				// Each row registers its dataList index as its item id, which getData later maps
				// back to the row.
				addIconTextItem(item.get(2), index);
				if (CurrentSort != DataStorageAndSorting.SortBy.kSortByYear
						&& CurrentSort != DataStorageAndSorting.SortBy.kSortByLastMod
						&& !item.get(2).isEmpty()) {
					String ch = item.get(2).substring(0, 1);

					// convert to uppercase so lowercase a-z share the A-Z
					// sections
					ch = ch.toUpperCase(Locale.US);

					// Examples: "3 Doors" gives '3', below 'A', so "!"; "Édith" gives 'É', after
					// 'Z', so "#"; a leading '#' or '!' is kept as it stands, and lowercase
					// letters have already been folded into A-Z.
					if (ch.charAt(0) == '#' || ch.charAt(0) == '!'
							|| (ch.charAt(0) >= 'A' && ch.charAt(0) <= 'Z')) {
						// normal
					} else {
						if (ch.charAt(0) < 'A') {
							ch = "!";
						} else
							ch = "#";
					}

					// Rows are visited in increasing index order, so a section keeps its first
					// row. Putting an existing key again does not move it in the LinkedHashMap, so
					// section order stays the order of first appearance.
					int i = index;
					if (mapIndex.containsKey(ch)) {
						if (mapIndex.get(ch) < index) {
							i = mapIndex.get(ch);
						}
					}

					mapIndex.put(ch, i);
				} else if ((CurrentSort == DataStorageAndSorting.SortBy.kSortByYear || CurrentSort == DataStorageAndSorting.SortBy.kSortByLastMod)
						&& !item.get(2).isEmpty()) {
					// Year and last-modified keys are the first four characters, for example
					// "2014-05-01" gives "2014". Shorter values, such as "0", are used whole, and
					// only keys starting with a digit are indexed.
					String ch = item.get(2).substring(0, Math.min(4, item.get(2).length()));
					if (ch.charAt(0) >= '0' && ch.charAt(0) <= '9') {
						int i = index;
						if (mapIndex.containsKey(ch)) {
							if (mapIndex.get(ch) < index) {
								i = mapIndex.get(ch);
							}
						}

						mapIndex.put(ch, i);
					}
				}

				index++;
			}
		}

		// These three sorts request their rows here; the rows arrive through the callbacks, which
		// add list items but no section keys.
		if (CurrentSort == DataStorageAndSorting.SortBy.kSortUPNP) {
			UpdateuPnPPath();
		} else if (CurrentSort == DataStorageAndSorting.SortBy.kSortTidal) {
			UpdateTidalPath();
		} else if (CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex) {
			UpdateVeltabexPath();
		} else if (CurrentSort == DataStorageAndSorting.SortBy.kSortRadio) {
			if (RadioList == null) {
				RadioList = new ArrayList<MediaObject>();
			}
			// Emptied so that list positions match the rows added in this pass, which is what
			// getView relies on when reading RadioList by position.
			RadioList.clear();

			dataList = DataStore.GetStationList();
			// An empty or missing cached station list makes the store rebuild it with
			// UpdateStationList.
			if (dataList == null || dataList.isEmpty()) {
				dataList = DataStore.UpdateStationList();
			}

			String SearchStr = BrowseViewController.GetSearchString();
			// Filtering applies only when the search state is 1 and the text is non-empty; the
			// match is a case-sensitive substring test on the title.
			boolean FilterEnable = BrowseViewController.GetSearchState() == 1
					&& SearchStr != null && !SearchStr.isEmpty();
			for (ArrayList<String> IRStation : dataList) {
				MediaObject Radio = MediaObject
						.getMediaObjectFromDIDL(IRStation.get(2));
				// Stations whose DIDL does not parse are skipped, so RadioList.size() in the title
				// counts only parsed stations that pass the filter.
				if (Radio != null) {
					if (!FilterEnable || Radio.getTitle().contains(SearchStr)) {
						RadioList.add(Radio);
						// Here the item id is the station id parsed from column 0, not the
						// dataList index; a non-numeric column 0 throws NumberFormatException.
						addIconTextItem(Radio.getTitle(),
								Integer.parseInt(IRStation.get(0)));
					}
				}
			}

			// Example: 12 listed stations give "<InternetRadioStation label>: 12", with "
			// (<Filtered label>)" appended while a filter is active.
			String Title = String
					.format(Locale.US,
							"%s: %d",
							MainWindowController.mainWindow
									.getResourcesString("InternetRadioStation"),
							RadioList.size());
			if (FilterEnable) {
				Title += " ("
						+ MainWindowController.mainWindow
								.getResourcesString("Filtered") + ")";
			}

			MainWindowController.mainWindow.browseViewController
					.SetTitleText(Title);
		}

		SharedPreferences settings = MainWindowController.mainWindow
				.getSharedPreferences("DeviceSettingTag", 0);
		// Setting 4014 is also read by getSections, which then returns null when the value is 1.
		int setting = settings.getInt(SettingListAdapter
				.getKeyForSetting(4014), 0);
		if (MainWindowController.mainWindow.browseViewController.headerViewController != null)
			MainWindowController.mainWindow.browseViewController.headerViewController
					.setScrollable(setting);

		// Built last so SectionList matches every key added above, in first-appearance order.
		Set<String> sectionLetters = mapIndex.keySet();
		ArrayList<String> TmpSection = new ArrayList<String>(sectionLetters);
		SectionList = new String[TmpSection.size()];
		TmpSection.toArray(SectionList);

		notifyDataSetChanged();
	}

	/**
	 * The superclass item id is used as an index into dataList; ids outside the list, such as a
	 * radio station id past its end, give null.
	 */
	public ArrayList<String> getData(int position) {
		int id = (int) getItemId(position);
		return id > -1 && id < dataList.size() ? dataList.get(id) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row gets the selected colour when the ListView has it checked or when it is the
		// superclass's FoundPosition.
		int SelectedRes = ThemeManager
				.GetColorForTheme(ThemeManager.Color.AllSongCellColor);
		if (((ListView) parent).isItemChecked(position)
				|| FoundPosition == position)
			SelectedRes = ThemeManager
					.GetColorForTheme(ThemeManager.Color.SelectedCellColor);

		String AlbumURI = null;
		RecyclingImageView IconAlbum;
		FrameLayout detailFrame;
		TextView TextTitle, TextContent;
		TextView songIndex, songTitle, songDuration, songAlbum, songArtist, songYear, songGenre;
		LinearLayout songLayout;
		// The default image type 3 is used for library artwork; the remote and radio branches set
		// 2, 4, 5, 6 or 7, and the value goes to loadImage along with AlbumURI.
		int ImgType = 3;
		// A new cell is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			int layoutID = MainWindowController.mainWindow.getResources()
					.getIdentifier("header_view_cell", "layout",
							MainWindowController.mainWindow.getPackageName());
			convertView = LayoutInflater.from(MyActivity).inflate(layoutID,
					parent, false);
		}

		DataStorageAndSorting.SortBy CurrentSort = DataStore
				.getCurrentSorting();

		// Views are found by resource name through getIdentifier on every call, so the layout must
		// keep these names.
		ImageView UPnPType = (ImageView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_upnp_type", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		// Set before the tag shortcut below, so a reused row still follows the current
		// UPNPTypeIcon value.
		if (CurrentSort == DataStorageAndSorting.SortBy.kSortUPNP
				&& UPNPTypeIcon) {
			UPnPType.setVisibility(View.VISIBLE);
		} else {
			UPnPType.setVisibility(View.GONE);
		}

		// item is null when getData is out of range; the tag is then left as it was and full
		// binding continues.
		ArrayList<String> item = getData(position);
		if (item != null) {
			String tag = item.get(1);
			// When the recycled view was last bound to this very row (the tag holds the row
			// itself, as column 1 may be shared by other rows or other sorts), only the
			// background is updated and all rebinding is skipped. A row with an empty column 1
			// never takes this shortcut. The UPnP type icon visibility above is still applied
			// first.
			if (!tag.isEmpty() && item == convertView.getTag()) {
				convertView.setBackgroundResource(SelectedRes);
				return convertView;
			} else
				convertView.setTag(item);
		}

		IconAlbum = (RecyclingImageView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_icon", "id",
								MainWindowController.mainWindow
										.getPackageName()));

		detailFrame = (FrameLayout) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_detail_frame", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		TextTitle = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_head", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		TextContent = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_detail", "id",
								MainWindowController.mainWindow
										.getPackageName()));

		// Fonts and colours are reapplied on every full bind, because a recycled view may come
		// from another sorting or theme.
		TextTitle.setTypeface(MainWindowController.luminBoldTypeface);
		TextContent.setTypeface(MainWindowController.luminTypeface);
		TextTitle
				.setTextColor(ContextCompat.getColor(MyActivity,
						ThemeManager
								.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
		TextContent
				.setTextColor(ContextCompat.getColor(MyActivity,
						ThemeManager
								.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

		songLayout = (LinearLayout) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_layout", "id",
								MainWindowController.mainWindow
										.getPackageName()));

		songIndex = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_index", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		songTitle = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_title", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		songDuration = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_duration", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		songAlbum = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_album", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		songArtist = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_artist", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		songYear = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_year", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		songGenre = (TextView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("header_view_cell_song_genre", "id",
								MainWindowController.mainWindow
										.getPackageName()));

		songIndex.setTypeface(MainWindowController.luminTypeface);
		songTitle.setTypeface(MainWindowController.luminTypeface);
		songDuration.setTypeface(MainWindowController.luminTypeface);
		songAlbum.setTypeface(MainWindowController.luminTypeface);
		songArtist.setTypeface(MainWindowController.luminTypeface);
		songYear.setTypeface(MainWindowController.luminTypeface);
		songGenre.setTypeface(MainWindowController.luminTypeface);

		// The song layout starts hidden; only track rows in the UPnP, Tidal and Veltabex branches
		// make it visible again, so a recycled track row does not carry it over.
		songLayout.setVisibility(View.GONE);

		SharedPreferences settings = MyActivity.getSharedPreferences(
				"DeviceSettingTag", 0);
		int ArtworkShadow = settings.getInt(SettingListAdapter
				.getKeyForSetting(4008), 0);

		// Setting 4008 equal to 1 removes the drop shadow. Otherwise the shadow gets 5 dp of right
		// and bottom padding, for example 10 px at a density of 2.0.
		if (ArtworkShadow == 1) {
			IconAlbum.setBackgroundResource(0);
			IconAlbum.setPadding(0, 0, 0, 0);
		} else {
			final float scale = MyActivity.getResources().getDisplayMetrics().density;
			int padding = (int) (5 * scale);

			IconAlbum
					.setBackgroundResource(MainWindowController.mainWindow
							.getResources().getIdentifier("dropshadow",
									"drawable",
									MainWindowController.mainWindow
											.getPackageName()));
			IconAlbum.setPadding(0, 0, padding, padding);
		}

		MediaObject Album;
		String[] SongIDs;

		ServerDBHelper DBHelper = ServerDBHelper
				.getInstance(MainWindowController.mainWindow);

		String SongRes = "";

		switch (CurrentSort) {
		case kSortByName:
			TextTitle.setText(item.get(2));
			// Example: column 0 "1" gives "1 <Song>", while "3" gives "3 <Song><Plural>"; only the
			// exact string "1" drops the plural suffix.
			TextContent.setText(item.get(0)
					+ " "
					+ MainWindowController.mainWindow
							.getResourcesString("Song")
					+ (item.get(0).equals("1") ? "" : MainWindowController.mainWindow
							.getResourcesString("Plural")));

			// Get the first song to extract the album artwork
			SongIDs = item.get(4).split("\\|", -1);
			// split with limit -1 keeps empty fields and returns at least one element, so
			// SongIDs[0] exists, even as an empty id when column 4 is empty.
			if (SongIDs != null)
				AlbumURI = DBHelper.GetObjectfromID(SongIDs[0]).getAlbumArt();
			break;
		case kSortByAlbum:
			// Column 3 holds the album's object id. When the album is not found, or has no album
			// artist, TextContent is not set and no artwork URI is chosen.
			Album = DBHelper.GetObjectfromID(item.get(3));
			TextTitle.setText(item.get(2));
			if (Album != null) {
				String[] AlbumArtistList = Album.getAlbumArtist();
				if (AlbumArtistList != null && AlbumArtistList.length != 0)
					TextContent.setText(AlbumArtistList[0]);
				AlbumURI = Album.getAlbumArt();
			}
			break;
		case kSortByYear:
		case kSortByGenre:
		case kSortByArtist:
		case kSortByAlbumArtist:
		case kSortByComposer:
		case kSortByLastMod:
			TextTitle.setText(item.get(2));
			// A year key of exactly "0" is shown as "Unknown".
			if (CurrentSort == DataStorageAndSorting.SortBy.kSortByYear
					&& item.get(2).equalsIgnoreCase("0"))
				TextTitle.setText("Unknown");

			TextContent.setText(String.format("%s %s%s", item.get(0),
					MainWindowController.mainWindow
							.getResourcesString("Album"),
					item.get(0).equals("1") ? "" : MainWindowController.mainWindow
							.getResourcesString("Plural")));

			// Get the first song's album id to extract the album artwork
			ArrayList<String> AlbumProfile = SectionKey.get(Integer
					.parseInt(item.get(1)));
			// Uses column 3 of the SectionKey entry that the row's column 1 points to, so
			// SectionKey must be set for these sorts.
			AlbumURI = DBHelper.GetObjectfromID(AlbumProfile.get(3)).getAlbumArt();
			break;
		case kSortUPNP:
			// A UPnP row's column 0 is its index in UpnpItemList, as written by
			// UpdateListcallback.
			MediaObject ItemDetail = UpnpItemList.get(Integer.parseInt(item
					.get(0)));
			TextTitle.setText(ItemDetail.getTitle());
			String artist = "";
			String Type = ItemDetail.getObjectType();

			// The audio-item test comes before the container classes. Plain "object.container"
			// must match exactly, so a class such as "object.container.storageFolder" falls
			// through to no icon.
			if (Type.contains("object.item.audioItem")) {
				UPnPType.setImageResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.tab_icon_song));
			} else if (Type.contains("object.container.album")) {
				UPnPType.setImageResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.tab_icon_album));
			} else if (Type.contains("object.container.person")) {
				UPnPType.setImageResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.tab_icon_artist));
			} else if (Type.contains("object.container.genre")) {
				UPnPType.setImageResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.tab_icon_genre));
			} else if (Type.equalsIgnoreCase("object.container")) {
				UPnPType.setImageResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.tab_icon_folder));
			} else {
				UPnPType.setImageResource(0);
			}

			// Only music tracks use the multi-column song layout; every other type keeps the title
			// and detail frame.
			if (Type.contains("musicTrack")) {
				detailFrame.setVisibility(View.GONE);
				songLayout.setVisibility(View.VISIBLE);
			} else {
				detailFrame.setVisibility(View.VISIBLE);
				songLayout.setVisibility(View.GONE);
			}

			// musicArtist is tested after musicAlbum, so a type containing both shows the artist
			// rather than the album artist.
			if (Type.contains("musicAlbum")
					&& ItemDetail.getAlbumArtist().length > 0)
				artist = ItemDetail.getAlbumArtist()[0];
			if (Type.contains("musicArtist")
					&& ItemDetail.getArtist().length > 0)
				artist = ItemDetail.getArtist()[0];
			TextContent.setText(artist);

			if (Type.contains("musicTrack")) {
				if (ItemDetail.getTrack() > 0)
					songIndex.setText(ItemDetail.getTrack() + ".");
				else
					songIndex.setText("");
				songIndex
						.setTextColor(ContextCompat.getColor(
								MyActivity,
								ThemeManager
										.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

				songTitle.setText(ItemDetail.getTitle());
				songTitle
						.setTextColor(ContextCompat.getColor(
								MyActivity,
								ThemeManager
										.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

				// Duration is in whole seconds; 125 gives "2:05" and 600 gives "10:00".
				int sec = ItemDetail.getDuration() % 60;
				String duration = Integer.toString(ItemDetail.getDuration() / 60)
						+ ":" + (9 < sec ? "" : "0") + sec;
				songDuration.setText(duration);
				songDuration
						.setTextColor(ContextCompat.getColor(
								MyActivity,
								ThemeManager
										.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

				songAlbum.setText(ItemDetail.getAlbum());
				songAlbum
						.setTextColor(ContextCompat.getColor(
								MyActivity,
								ThemeManager
										.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

				artist = "";
				((AutoResizeTextView) songIndex).setMaxTextSize(17);
				((AutoResizeTextView) songTitle).setMaxTextSize(17);
				((AutoResizeTextView) songDuration).setMaxTextSize(17);
				((AutoResizeTextView) songAlbum).setMaxTextSize(17);
				((AutoResizeTextView) songArtist).setMaxTextSize(17);
				((AutoResizeTextView) songYear).setMaxTextSize(17);
				((AutoResizeTextView) songGenre).setMaxTextSize(17);
				// Track artists are preferred, and album artists are used only when there are no
				// track artists; several names are joined with ", ".
				if (ItemDetail.getArtist().length > 0)
					artist = TextUtils.join(", ", ItemDetail.getArtist());
				else if (ItemDetail.getAlbumArtist().length > 0)
					artist = TextUtils.join(", ",
							ItemDetail.getAlbumArtist());
				songArtist.setText(artist);
				songArtist
						.setTextColor(ContextCompat.getColor(
								MyActivity,
								ThemeManager
										.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

				String year = ItemDetail.getDate();
				// Dates longer than ten characters are cut, for example "2014-05-01T00:00:00"
				// becomes "2014-05-01".
				if (10 < year.length())
					year = year.substring(0, 10);
				songYear.setText(year);
				songYear.setTextColor(ContextCompat.getColor(
						MyActivity,
						ThemeManager
								.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

				String genre = "";
				if (ItemDetail.getGenre().length > 0)
					genre = TextUtils.join(", ", ItemDetail.getGenre());
				songGenre.setText(genre);
				songGenre.setTextColor(ContextCompat.getColor(
						MyActivity,
						ThemeManager
								.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
			}

			// A non-empty album-art URL is loaded as type 4; otherwise the object id is passed
			// with type 5.
			if (ItemDetail.getAlbumArt() != null
					&& !ItemDetail.getAlbumArt().isEmpty()) {
				AlbumURI = ItemDetail.getAlbumArt();
				ImgType = 4;
			} else {
				AlbumURI = ItemDetail.getObjectId();
				ImgType = 5;
			}
			break;
		case kSortRadio:
			// Radio rows were added in RadioList order, so the list position indexes RadioList
			// directly, with no getData mapping.
			MediaObject Station = RadioList.get(position);
			TextTitle.setText(Station.getTitle());
			TextContent.setText("");
			AlbumURI = Station.getAlbumArt();
			ImgType = 2;
			break;
		case kSortTidal:
			// Column 0 of a Tidal row is its index in TidalDataList.Items.
			TidalAccessManager.TidalItem TidalItemDetail = TidalDataList.getItem(Integer
					.parseInt(item.get(0)));
			// color is declared in the Tidal case and reused by the Veltabex case, which shares the
			// switch scope and assigns it before use. Adding braces to the Tidal case would stop
			// the Veltabex case from compiling.
			int color = ContextCompat.getColor(
					MyActivity,
					ThemeManager
							.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor));
			// Items that are not streamable are drawn in the disabled setting colour, which is
			// applied to the song-layout fields below.
			if (!TidalItemDetail.Streamable)
				color = ContextCompat
						.getColor(
								MyActivity,
								ThemeManager
										.GetColorForTheme(ThemeManager.Color.SettingCellTextFontDisableColor));

			TextTitle.setText(TidalItemDetail.ItemTitle);
			if (TidalItemDetail.Artists.size() > 0) {
				int count = 0;
				String[] artistArray = new String[TidalItemDetail.Artists
						.size()];
				for (TidalAccessManager.TidalItemArtist artistitem : TidalItemDetail.Artists) {
					artistArray[count] = artistitem.Name;
					count++;
				}
				TextContent.setText(TextUtils.join(", ", artistArray));
			} else
				TextContent.setText("");

			if (TidalItemDetail.ItemIDType != null
					&& TidalItemDetail.ItemIDType.equals("Track")) {
				detailFrame.setVisibility(View.GONE);
				songLayout.setVisibility(View.VISIBLE);

				if (TidalItemDetail.TrackNumber > 0)
					songIndex.setText(TidalItemDetail.TrackNumber + ".");
				else
					songIndex.setText("");
				songIndex.setTextColor(color);

				songTitle.setText(TidalItemDetail.ItemTitle);
				songTitle.setTextColor(color);

				int sec = TidalItemDetail.Duration % 60;
				String duration = Integer
						.toString(TidalItemDetail.Duration / 60)
						+ ":" + (9 < sec ? "" : "0") + sec;
				songDuration.setText(duration);
				songDuration.setTextColor(color);

				songAlbum.setText(TidalItemDetail.Album.Title);
				songAlbum.setTextColor(color);

				((AutoResizeTextView) songIndex).setMaxTextSize(17);
				((AutoResizeTextView) songTitle).setMaxTextSize(17);
				((AutoResizeTextView) songDuration).setMaxTextSize(17);
				((AutoResizeTextView) songAlbum).setMaxTextSize(17);
				((AutoResizeTextView) songArtist).setMaxTextSize(17);
				((AutoResizeTextView) songYear).setMaxTextSize(17);
				((AutoResizeTextView) songGenre).setMaxTextSize(17);
				artist = "";
				if (TidalItemDetail.Artists.size() > 0) {
					int count = 0;
					String[] artistArray = new String[TidalItemDetail.Artists
							.size()];
					for (TidalAccessManager.TidalItemArtist artistitem : TidalItemDetail.Artists) {
						artistArray[count] = artistitem.Name;
						count++;
					}
					artist = TextUtils.join(", ", artistArray);
				}
				
				songArtist.setText(artist);
				songArtist.setTextColor(color);

				String year = TidalItemDetail.ReleaseDate;
				if (10 < year.length())
					year = year.substring(0, 10);
				songYear.setText(year);
				songYear.setTextColor(color);
			} else {
				detailFrame.setVisibility(View.VISIBLE);
				songLayout.setVisibility(View.GONE);
			}
			SongRes = TidalItemDetail.Resolution;
			// With an id type the image URL is built from ImageID and loaded as type 4; without
			// one, ItemPath is passed as type 6.
			if (TidalItemDetail.ItemIDType != null) {
				AlbumURI = TidalAccessManager.ParseImageURL(
						TidalItemDetail.ImageID, TidalItemDetail.ItemIDType,
						3);
				ImgType = 4;
			} else {
				AlbumURI = TidalItemDetail.ItemPath;
				ImgType = 6;
			}
			break;
		case kSortVeltabex:
			// Column 0 of a Veltabex row is its index in VeltabexDataList.Items.
			VeltabexAccessManager.VeltabexItem VeltabexItemDetail = VeltabexDataList.getItem(Integer
					.parseInt(item.get(0)));

			TextTitle.setText(VeltabexItemDetail.ItemTitle);
			if (VeltabexItemDetail.Artists.size() > 0) {
				int count = 0;
				String[] artistArray = new String[VeltabexItemDetail.Artists
						.size()];
				for (VeltabexAccessManager.VeltabexItemArtist artistitem : VeltabexItemDetail.Artists) {
					artistArray[count] = artistitem.Name;
					count++;
				}
				TextContent.setText(TextUtils.join(", ", artistArray));
			} else
				TextContent.setText("");

			if (VeltabexItemDetail.ItemIDType != null
					&& VeltabexItemDetail.ItemIDType.equals("Track")) {
				detailFrame.setVisibility(View.GONE);
				songLayout.setVisibility(View.VISIBLE);

				if (VeltabexItemDetail.TrackNumber > 0)
					songIndex.setText(VeltabexItemDetail.TrackNumber + ".");
				else
					songIndex.setText("");
				color = ContextCompat.getColor(
						MyActivity,
						ThemeManager
								.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor));
				// Unlike Tidal, the disabled colour is chosen only for track rows, since color is
				// assigned only inside this branch.
				if (!VeltabexItemDetail.streamable)
					color = ContextCompat
							.getColor(
									MyActivity,
									ThemeManager
											.GetColorForTheme(ThemeManager.Color.SettingCellTextFontDisableColor));
				songIndex.setTextColor(color);

				songTitle.setText(VeltabexItemDetail.ItemTitle);
				songTitle.setTextColor(color);

				int sec = VeltabexItemDetail.Duration % 60;
				String duration = Integer
						.toString(VeltabexItemDetail.Duration / 60)
						+ ":" + (9 < sec ? "" : "0") + sec;
				songDuration.setText(duration);
				songDuration.setTextColor(color);

				songAlbum.setText(VeltabexItemDetail.Album.Title);
				songAlbum.setTextColor(color);

				((AutoResizeTextView) songIndex).setMaxTextSize(17);
				((AutoResizeTextView) songTitle).setMaxTextSize(17);
				((AutoResizeTextView) songDuration).setMaxTextSize(17);
				((AutoResizeTextView) songAlbum).setMaxTextSize(17);
				((AutoResizeTextView) songArtist).setMaxTextSize(17);
				((AutoResizeTextView) songYear).setMaxTextSize(17);
				((AutoResizeTextView) songGenre).setMaxTextSize(17);
				artist = "";
				if (VeltabexItemDetail.Artists.size() > 0) {
					int count = 0;
					String[] artistArray = new String[VeltabexItemDetail.Artists
							.size()];
					for (VeltabexAccessManager.VeltabexItemArtist artistitem : VeltabexItemDetail.Artists) {
						artistArray[count] = artistitem.Name;
						count++;
					}
					artist = TextUtils.join(", ", artistArray);
				}
				
				songArtist.setText(artist);
				songArtist.setTextColor(color);

				String year = VeltabexItemDetail.ReleaseDate;
				// A null ReleaseDate leaves songYear's text as it was; only its colour is set.
				if (year != null) {
					if (10 < year.length())
						year = year.substring(0, 10);
					songYear.setText(year);
				}
				songYear.setTextColor(color);
				
				String genre = "";
				if (VeltabexItemDetail.Genre.size() > 0)
					genre = TextUtils.join(", ", VeltabexItemDetail.Genre);
				songGenre.setText(genre);
				songGenre.setTextColor(color);
			} else {
				detailFrame.setVisibility(View.VISIBLE);
				songLayout.setVisibility(View.GONE);
			}
			SongRes = VeltabexItemDetail.Resolution;
			// Items with an id type load ImageURL as type 4; others pass ItemPath as type 7.
			if (VeltabexItemDetail.ItemIDType != null) {
				AlbumURI = VeltabexItemDetail.ImageURL;
				ImgType = 4;
			} else {
				AlbumURI = VeltabexItemDetail.ItemPath;
				ImgType = 7;
			}
			break;
		default:
			// Any other sorting shows only column 2 as the title.
			TextTitle.setText(item.get(2));
			break;
		}

		// The hi-res badge applies only to the LUMIN target in Tidal or Veltabex lists.
		if (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN
				&& (CurrentSort == DataStorageAndSorting.SortBy.kSortTidal || CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex)) {
			ImageView MQAIcon = (ImageView) convertView
					.findViewById(MainWindowController.mainWindow
							.getResources().getIdentifier("cell_mqa_icon",
									"id", MainWindowController.mainWindow
											.getPackageName()));
			// Layouts without the badge view skip this step entirely.
			if (MQAIcon != null) {
				// Both badge forms are reset first because the view may be recycled from a row
				// that showed one.
				MQAIcon.setVisibility(View.INVISIBLE);

				AutoResizeTextView textTitle;
				if (songLayout.getVisibility() == View.VISIBLE)
					textTitle = (AutoResizeTextView) songTitle;
				else
					textTitle = (AutoResizeTextView) TextTitle;
				textTitle.setCompoundDrawables(null, null, null, null);
				Boolean bShowIcon = false;

				// Setting 4017: 2 turns badges off, 1 shows the separate badge view, and any other
				// value draws the icon to the left of the title.
				int streamIcon = settings
						.getInt(SettingListAdapter
								.getKeyForSetting(4017),
								0);
				if (streamIcon != 2) {
					int resId = 0;
					if (CurrentSort == DataStorageAndSorting.SortBy.kSortTidal) {
						if (SongRes.equalsIgnoreCase("MQA_HI_RES")) {
							resId = ThemeManager
									.GetIconForTheme(ThemeManager.Icon.MQAIcon);
							bShowIcon = true;
						}
					} else if (CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex) {
						if (SongRes.equalsIgnoreCase("VELTABEX_HI_RES")) {
							resId = ThemeManager
									.GetIconForTheme(ThemeManager.Icon.HiResIcon);
							bShowIcon = true;
						}
					}
					if (resId != 0) {
						if (streamIcon == 1) {
							MQAIcon.setVisibility(View.VISIBLE);
							MQAIcon.setImageResource(resId);
						} else {
							Drawable icon = ContextCompat.getDrawable(
									MyActivity, resId);
							final float scale = MainWindowController.mainWindow
									.getResources().getDisplayMetrics().density;
							// The inline icon is 20 dp square, for example 60 px at a density of
							// 3.0.
							int imgwidth = (int) (20 * scale);
							int imgheight = (int) (20 * scale);
							icon.setBounds(0, 0, imgwidth, imgheight);
							textTitle.setCompoundDrawables(icon, null, null,
									null);
							textTitle.setCompoundDrawablePadding(2);
						}
					}
				}
				// Called whether or not an icon was added, so the title refits after its compound
				// drawables change.
				textTitle.resizeToView();
			}
		}

		// The artwork view is forced to 40 dp square on every bind.
		IconAlbum.getLayoutParams().height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, MainWindowController.mainWindow
						.getResources().getDisplayMetrics());
		IconAlbum.getLayoutParams().width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, MainWindowController.mainWindow
						.getResources().getDisplayMetrics());
		ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
		// The placeholder is set either way, but an image is requested only when an artwork URI or
		// id was found.
		if (AlbumURI != null) {
			mImageFetcher
					.setLoadingImage(ThemeManager
							.GetIconForTheme(ThemeManager.Icon.cover_art_blank_40x40));
			mImageFetcher.loadImage(AlbumURI, IconAlbum, ImgType);
		} else
			mImageFetcher
					.setLoadingImage(ThemeManager
							.GetIconForTheme(ThemeManager.Icon.cover_art_blank_40x40));

		convertView.setBackgroundResource(SelectedRes);

		ImageView Footer = (ImageView) convertView
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("cell_group_divider", "id",
								MainWindowController.mainWindow
										.getPackageName()));
		// The divider colour is reapplied so rows follow the current theme.
		Footer.setBackgroundResource(ThemeManager
				.GetColorForTheme(ThemeManager.Color.AllSongCellTopLineColor));

		return convertView;
	}

	/**
	 * Maps the row position through getData's column 0 to the UPnP child, and reloads only when
	 * BrowseViewController accepts the jump.
	 */
	public void UPNPJumpThru(int Idx) {
		MediaObject ItemDetail = UpnpItemList.get(Integer.parseInt(getData(Idx)
				.get(0)));
		if (MainWindowController.mainWindow.browseViewController
				.UPNPJump(ItemDetail))
			reloadData();
	}

	/**
	 * Any UPnP object that is not a container counts as a song.
	 */
	public boolean IsUPNPItemSong(int Idx) {
		MediaObject ItemDetail = UpnpItemList.get(Integer.parseInt(getData(Idx)
				.get(0)));
		return !ItemDetail.IsContainer();
	}

	/**
	 * Only items whose id type is exactly "Track" count as songs; a null type is not one.
	 */
	public boolean IsTidalItemSong(int Idx) {
		TidalAccessManager.TidalItem ItemDetail = TidalDataList.getItem(Integer.parseInt(getData(
				Idx).get(0)));
		return ItemDetail.ItemIDType != null
				&& ItemDetail.ItemIDType.equals("Track");
	}

	/**
	 * Playability is the item's Streamable flag, the same flag that makes getView dim the row.
	 */
	public boolean IsTidalItemPlayable(int Idx) {
		TidalAccessManager.TidalItem ItemDetail = TidalDataList.getItem(Integer.parseInt(getData(
				Idx).get(0)));
		return ItemDetail.Streamable;
	}

	public boolean IsVeltabexItemSong(int Idx) {
		VeltabexAccessManager.VeltabexItem ItemDetail = VeltabexDataList.getItem(Integer.parseInt(getData(
				Idx).get(0)));
		return ItemDetail.ItemIDType != null
				&& ItemDetail.ItemIDType.equals("Track");
	}

	public boolean IsVeltabexItemPlayable(int Idx) {
		VeltabexAccessManager.VeltabexItem ItemDetail = VeltabexDataList.getItem(Integer.parseInt(getData(
				Idx).get(0)));
		return ItemDetail.streamable;
	}

	/**
	 * Returns -1 outside radio sorting.
	 */
	public int GetRadioID(int Pos) {
		int RadioID = -1;
		if (DataStore.getCurrentSorting() == DataStorageAndSorting.SortBy.kSortRadio) {
			// Each row's item id is its station id.
			RadioID = (int) getItemId(Pos);
		}
		return RadioID;
	}

	@Override
	public int getPositionForSection(int section) {
		// With no sections, every section maps to row 0.
		if (SectionList.length == 0)
			return 0;

		// Out-of-range sections are clamped to the last one; with three sections, a request for
		// section 5 returns the first row of section 2.
		if (section >= SectionList.length) {
			section = SectionList.length - 1;
		}
		return mapIndex.get(SectionList[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		// This returns the last section whose first row is at or before position, and 0 when
		// there is none.
		for (int i = SectionList.length - 1; i > 0; i--) {
			// Example: sections "!" at row 0, "A" at row 4 and "B" at row 9; position 6 gives 1
			// and position 2 gives 0.
			if (position >= mapIndex.get(SectionList[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		SharedPreferences settings = MainWindowController.mainWindow
				.getSharedPreferences("DeviceSettingTag", 0);

		int setting = settings.getInt(SettingListAdapter
				.getKeyForSetting(4014), 0);
		// Setting 4014 equal to 1 returns null instead of the section labels.
		if (setting == 1)
			return null;
		return SectionList;
	}

	private void UpdateuPnPPath() {
		if (dataList == null)
			dataList = new ArrayList<ArrayList<String>>();
		// Emptied so that the first UPnP callback numbers its rows from 0, matching UpnpItemList
		// indices.
		dataList.clear();
		MainWindowController.mainWindow.browseViewController.UpdateuPnP();
	}

	private void UpdateTidalPath() {
		if (dataList == null)
			dataList = new ArrayList<ArrayList<String>>();
		// Emptied so that rows added by TidalListcallback start at index 0 alongside
		// TidalDataList.Items.
		dataList.clear();
		MainWindowController.mainWindow.browseViewController.UpdateTidal();
	}

	private void UpdateVeltabexPath() {
		if (dataList == null)
			dataList = new ArrayList<ArrayList<String>>();
		// Emptied so that rows added by VeltabexListcallback start at index 0 alongside
		// VeltabexDataList.Items.
		dataList.clear();
		MainWindowController.mainWindow.browseViewController.UpdateVeltabex();
	}

	@Override
	public void UpdateListcallback(String ID, ArrayList<MediaObject> ItemList) {
		final String PassID = ID;
		// The clone is a shallow copy taken on the calling thread, so the runnable works on a
		// snapshot of the list and its own ordering.
		final ArrayList<MediaObject> PassItemList = (ArrayList<MediaObject>) ItemList
				.clone();

		MyActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Results for any container other than the one currently shown are dropped without
				// refreshing.
				if (PassID.equalsIgnoreCase(DataStore.getCurrentUpnpID())) {
					// Numbering continues from the current row count, so repeated callbacks for
					// the same container append rather than replace.
					int Idx = dataList.size();
					if (PassItemList != null && !PassItemList.isEmpty()) {
						String SearchStr = BrowseViewController
								.GetSearchString();
						boolean FilterEnable = BrowseViewController
								.GetSearchState() == 1
								&& SearchStr != null && !SearchStr.isEmpty();
						for (MediaObject Child : PassItemList) {
							if (FilterEnable && !Child.getTitle().contains(SearchStr))
								continue;
							
							// Once mixed types have been detected, the comparison stops and the
							// header view is refreshed once to show the icon column.
							if (!UPNPTypeIcon) {
								if (CurrentObjType == null) {
									CurrentObjType = Child.getObjectType();
								} else {
									if (!CurrentObjType
											.equalsIgnoreCase(Child
													.getObjectType())) {
										UPNPTypeIcon = true;
										if (MainWindowController.mainWindow.browseViewController.headerViewController != null)
											MainWindowController.mainWindow.browseViewController.headerViewController
												.ViewRefresh();
									}
								}
							}

							ArrayList<String> ChildData = new ArrayList<String>();
							// Idx advances only for children that are kept, so column 0 stays
							// equal to the child's position in UpnpItemList.
							ChildData.add(Integer.toString(Idx));
							ChildData.add(Child.getTitle());
							ChildData.add(Child.getAlbumArt());
							dataList.add(ChildData);
							addIconTextItem(Child.getTitle(), Idx);
							Idx++;

							UpnpItemList.add(Child);
						}
					}
					notifyDataSetChanged();

					// Search results also update the title with the search label, its title from
					// the data store and the total item count.
					if (PassID.contains("SearchItem")) {
						MainWindowController.mainWindow.browseViewController
								.SetTitleText(String.format(
										"%s: %s (%d %s)",
										MainWindowController.mainWindow.getResourcesString("Upnpsearch"),
										DataStore.GetUpnpTitle(PassID),
										UpnpItemList.size(),
										MainWindowController.mainWindow.getResourcesString("Items")));
					}
				}
			}
		});
	}

	@Override
	public void TidalListcallback(String ID, TidalAccessManager.TidalItemList ItemList) {
		// Calls from other threads are re-posted to the UI thread, and all list changes below
		// happen there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MyActivity.runOnUiThread(new Runnable() {
				public void run() {
					TidalListcallback(ID, ItemList);
				}
			});
			return;
		}
		// An empty or null list skips the merge but still reaches the refresh at the end.
		if (ItemList != null && !ItemList.Items.isEmpty()) {
			DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
			// Results for a listing other than the current Tidal ID are discarded before any
			// refresh.
			if (!ID.equals(DataStore.getCurrentTidalID()))
				return;

			// With no recorded path the incoming listing is adopted: Path becomes ID and every
			// item is appended.
			if (TidalDataList.Path.length() == 0) {
				TidalDataList.Path = ID;
				int Idx = dataList.size();
				for (TidalAccessManager.TidalItem Child : ItemList.Items) {
					ArrayList<String> ChildData = new ArrayList<String>();
					ChildData.add(Integer.toString(Idx));
					ChildData.add(Child.ItemTitle);
					ChildData.add(TidalAccessManager.ParseImageURL(
							Child.ImageID, Child.ItemIDType, 3));
					dataList.add(ChildData);
					addIconTextItem(Child.ItemTitle, Idx);
					Idx++;
					TidalDataList.Items.add(Child);
				}
			} else if (TidalDataList.Path.length() != 0
					&& TidalDataList.Path.equals(ItemList.Path)) {
				// Listings with the same path are treated as cumulative. Holding 50 rows while 100
				// arrive appends items 50 to 99, so dataList and Items must have the same length.
				if (TidalDataList.Items.size() < ItemList.Items.size()) {
					int Idx = dataList.size();
					for (int i = Idx; i < ItemList.Items.size(); i++) {
						TidalAccessManager.TidalItem Child = ItemList.getItem(i);

						ArrayList<String> ChildData = new ArrayList<String>();
						ChildData.add(Integer.toString(Idx));
						ChildData.add(Child.ItemTitle);
						ChildData.add(TidalAccessManager.ParseImageURL(
								Child.ImageID, Child.ItemIDType, 3));
						dataList.add(ChildData);
						addIconTextItem(Child.ItemTitle, Idx);
						Idx++;
						TidalDataList.Items.add(ItemList.getItem(i));
					}
				}
			} else {
				// A listing with another path resets both lists, and they are refilled only when
				// the offset is 0.
				dataList.clear();
				TidalDataList.clearData();
				if (TidalDataList.offset == 0) {
					int Idx = dataList.size();
					for (TidalAccessManager.TidalItem Child : ItemList.Items) {
						ArrayList<String> ChildData = new ArrayList<String>();
						ChildData.add(Integer.toString(Idx));
						ChildData.add(Child.ItemTitle);
						ChildData.add(TidalAccessManager.ParseImageURL(
								Child.ImageID, Child.ItemIDType, 3));
						dataList.add(ChildData);
						addIconTextItem(Child.ItemTitle, Idx);
						Idx++;
						TidalDataList.Items.add(Child);
					}
				}
			}
		}

		// Already on the UI thread, so this runs at once; it refreshes the list and restores the
		// saved scroll position.
		MyActivity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
				if (MainWindowController.mainWindow.browseViewController.headerViewController != null)
					MainWindowController.mainWindow.browseViewController.headerViewController
							.loadPositionFromSP();
			}
		});
	}

	/**
	 * Idx here is an index into TidalDataList, not a row position mapped through getData.
	 */
	public void TidalJumpThru(int Idx) {
		TidalAccessManager.TidalItem ItemDetail = TidalDataList.getItem(Idx);
		if (MainWindowController.mainWindow.browseViewController
				.TidalJump(ItemDetail))
			reloadData();
	}

	@Override
	public void VeltabexListcallback(String ID, VeltabexAccessManager.VeltabexItemList ItemList) {
		// Same thread hand-off as TidalListcallback.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MyActivity.runOnUiThread(new Runnable() {
				public void run() {
					VeltabexListcallback(ID, ItemList);
				}
			});
			return;
		}
		if (ItemList != null && !ItemList.Items.isEmpty()) {
			DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
			// Results for a listing other than the current Veltabex ID are discarded before any
			// refresh.
			if (!ID.equals(DataStore.getCurrentVeltabexID()))
				return;

			// With no recorded path the listing is adopted and all its items are appended.
			if (VeltabexDataList.Path.length() == 0) {
				VeltabexDataList.Path = ID;
				int Idx = dataList.size();
				for (VeltabexAccessManager.VeltabexItem Child : ItemList.Items) {
					ArrayList<String> ChildData = new ArrayList<String>();
					ChildData.add(Integer.toString(Idx));
					ChildData.add(Child.ItemTitle);
					ChildData.add(Child.ImageURL);
					dataList.add(ChildData);
					addIconTextItem(Child.ItemTitle, Idx);
					Idx++;
					VeltabexDataList.Items.add(Child);
				}
			} else if (VeltabexDataList.Path.length() != 0
					&& VeltabexDataList.Path.equals(ItemList.Path)) {
				if (VeltabexDataList.Items.size() < ItemList.Items.size()) {
					int Idx = dataList.size();
					// Same cumulative rule as Tidal: only entries past what dataList already holds
					// are appended, so dataList and VeltabexDataList.Items must stay the same length.
					for (int i = Idx; i < ItemList.Items.size(); i++) {
						VeltabexAccessManager.VeltabexItem Child = ItemList.getItem(i);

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
			} else {
				// A listing with another path resets both lists and refills them only when the
				// offset is 0.
				dataList.clear();
				VeltabexDataList.clearData();
				if (VeltabexDataList.offset == 0) {
					int Idx = dataList.size();
					for (VeltabexAccessManager.VeltabexItem Child : ItemList.Items) {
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
		
		// Refreshes the list and restores the saved scroll position, including when no items
		// arrived.
		MyActivity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
				if (MainWindowController.mainWindow.browseViewController.headerViewController != null)
					MainWindowController.mainWindow.browseViewController.headerViewController
							.loadPositionFromSP();
			}
		});
	}

	public void VeltabexJumpThru(int Idx) {
		// Idx is an index into VeltabexDataList, not a row position.
		VeltabexAccessManager.VeltabexItem ItemDetail = VeltabexDataList.getItem(Idx);
		if (MainWindowController.mainWindow.browseViewController
				.VeltabexJump(ItemDetail))
			reloadData();
	}

	/**
	 * Grouped sorts return the row's SectionKey index from column 1, album sorting returns the
	 * position itself, and every other sorting returns 0.
	 */
	public int GetAlbumfromposition(int Pos) {
		DataStorageAndSorting.SortBy CurrentSort = DataStore
				.getCurrentSorting();

		switch (CurrentSort) {
		case kSortByName:
		case kSortByYear:
		case kSortByGenre:
		case kSortByArtist:
		case kSortByAlbumArtist:
		case kSortByComposer:
		case kSortByLastMod:
			// Column 1 must be numeric here, or parseInt throws NumberFormatException.
			int index = Integer.parseInt(getData(Pos).get(1));
			return index;
		case kSortByAlbum: {
			return Pos;
		}
		default:
			return 0;
		}
	}

	/**
	 * Exact, case-sensitive match against column 2; when nothing matches it returns 0, the same
	 * result as a match on the first row.
	 */
	public int searchPosition(String keyStr) {
		for (int i = 0; i < dataList.size(); i++) {
			if (keyStr.equals(dataList.get(i).get(2))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Only the upper bound is checked, so a negative index reaches ArrayList.get.
	 */
	public MediaObject getObject(int index) {
		return index < UpnpItemList.size() ? UpnpItemList.get(index) : null;
	}

	public TidalAccessManager.TidalItem getTidalObject(int index) {
		// Only the upper bound is checked before getItem is called.
		return index < TidalDataList.Items.size() ? TidalDataList.getItem(index)
				: null;
	}

	public VeltabexAccessManager.VeltabexItem getVeltabexObject(int index) {
		// Only the upper bound is checked before getItem is called.
		return index < VeltabexDataList.Items.size() ? VeltabexDataList.getItem(index)
				: null;
	}
}
