/*
 * Feeds a ListView with the browse data store's groups flattened into one row list. Under every
 * sort except by-name, each group gets a header row followed by one row per song ID split from its
 * pipe-joined column 4; by-name adds only song rows. reloadData reads the current sort and groups
 * from MainWindowController, fills the inherited row lists through addItem, records which
 * positions are headers and which are songs, and builds the section map that the SectionIndexer
 * methods read. getView picks a layout by row type and sort and looks each song up through
 * ServerDBHelper. FinditemPosition and FindAnother share FindString, FoundPosition and
 * LastFoundPosition to step through matches: by song title under by-name sort, and by group name
 * otherwise.
 */
package streamplayer.browse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velrevo.platinum.MediaObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.ImageFetcher;

/**
 * Row positions index the inherited mData, and each row's item ID is the index of its group in
 * dataList. getData, getItemViewType and the find methods rely on that ID to map a row back to its
 * group.
 */
public class AllSongViewAdapter extends SectionBaseAdapter implements SectionIndexer {

	/**
	 * Positions of song rows here, and of group header rows on the next line. getItemViewType
	 * tests a position against both sets, and a position in neither gets the third type.
	 */
	protected TreeSet<Integer> mAllSongViewSong = new TreeSet<Integer>();
	protected TreeSet<Integer> mAllSongViewAlbum = new TreeSet<Integer>();

	/**
	 * View type codes from getItemViewType. getView builds a header for 1 and a song row for 2,
	 * and for any other type returns convertView unchanged.
	 */
	protected static final int ALLSONGVIEW_TYPE_ALBUM = 1;
	protected static final int ALLSONGVIEW_TYPE_SONG = 2;
	protected static final int ALLSONGVIEW_TYPE_ALBUMSONG = 3;

	protected static final int ALLSONG_ICON_CONTAINER = 610001;
	protected static final int ALLSONG_ICON_TEXT_CONTAINER = 610002;
	protected static final int ALLSONG_ALBUMTIME_CONTAINER = 610003;
	protected static final int ALLSONG_TRACK_CONTAINER = 620001;
	protected static final int ALLSONG_SONGTEXT_CONTAINER = 620002;
	protected static final int ALLSONG_SONGTIME_CONTAINER = 620003;
	protected static final int ALLSONG_SONGYEAR_CONTAINER = 620004;
	protected static final int ALLSONG_SONGGENRE_CONTAINER = 620005;
	protected static final int ASONG_ICON_CONTAINER = 630001;
	protected static final int ASONG_SONG_CONTAINER = 630002;
	protected static final int ASONG_SONGTIME_CONTAINER = 630003;
	protected static final int ASONG_SONGALBUM_CONTAINER = 630004;
	protected static final int ASONG_SONGARTIST_CONTAINER = 630005;
	protected static final int ASONG_SONGDATE_CONTAINER = 630006;
	protected static final int ASONG_SONGGENRE_CONTAINER = 630007;

	/**
	 * Groups from the data store, one list per group. Column 1 is an integer treated as the
	 * group's first song counted without headers, column 2 its name or key, column 3 an object ID
	 * used for the header's art and subtitle, and column 4, when present, song IDs joined by '|'.
	 */
	private ArrayList<ArrayList<String>> dataList;
	/**
	 * Sort read in reloadData. It chooses layouts, section keys and search mode, and song rows are
	 * tagged with it so they are only reused under the same sort.
	 */
	private DataStorageAndSorting.SortBy CurrentSort = null;
	/**
	 * Section key to the row where that section starts. A LinkedHashMap keeps keys in insertion
	 * order, which becomes the order of SectionList.
	 */
	HashMap<String, Integer> mapIndex;
	/**
	 * Section keys as an array, rebuilt at the end of reloadData and handed out by getSections.
	 */
	private String[] SectionList;
	private final String TAG = getClass().getName();
	/**
	 * Object IDs from the title search under by-name sort, kept between calls and fetched again
	 * only when the search text changes.
	 */
	private ArrayList<String> SearchArray = null;



	/**
	 * Builds the rows at once, so MainWindowController.mainWindow and its browse data store must
	 * already exist when the adapter is created.
	 */
	public AllSongViewAdapter(Activity activity) {
		super(activity);
		reloadData();
	}

	/**
	 * Adds a header row whose item ID is the group index, and records its position as mData.size()
	 * - 1 right after addItem. Its section comes from the group key through SetScrollIdx, except
	 * under by-name sort.
	 */
	private void AddAlbumItem(String ItemObjectID, int id) {
		addItem(ItemObjectID, id);
		mAllSongViewAlbum.add(mData.size() - 1);
		if (CurrentSort != DataStorageAndSorting.SortBy.kSortByName) {
			SetScrollIdx(ItemObjectID, mData.size() - 1);
		}
	}

	/**
	 * Adds a song row whose item ID is its group's index, so getData on a song row returns the
	 * group that holds it.
	 */
	private void AddSongItem(String ItemObjectID, String sort, int id) {
		addItem(ItemObjectID, id);
		mAllSongViewSong.add(mData.size() - 1);
	}

	/**
	 * Turns a group key into a section key and stores the row where that section starts. A null or
	 * empty key makes no section.
	 */
	private void SetScrollIdx(String Item, int index) {
		if (Item == null || Item.length() < 1)
			return;
		String ch = null;
		if (CurrentSort == DataStorageAndSorting.SortBy.kSortByYear || CurrentSort == DataStorageAndSorting.SortBy.kSortByLastMod) {
			// Year and last-modified keys use a four-character prefix as the section, a shorter
			// key such as "0" whole, and only when it starts with a digit. Other keys get no
			// section entry.
			ch = Item.substring(0, Math.min(4, Item.length()));
			if (ch.charAt(0) < '0' || ch.charAt(0) > '9')
				return;
		} else {
			// Otherwise the section is the first character upper-cased. A to Z, '#' and '!' stay
			// as they are; anything below 'A', such as a digit or a space, becomes "!", and
			// anything above 'Z' becomes "#". So "42nd" files under "!", and "éclair", upper-cased
			// to 'É', under "#".
			ch = Item.substring(0, 1);
			ch = ch.toUpperCase(Locale.US);
			if (ch.charAt(0) == '#' || ch.charAt(0) == '!' || (ch.charAt(0) >= 'A' && ch.charAt(0) <= 'Z')) {
				// pass
			} else if (ch.charAt(0) < 'A') {
				ch = "!";
			} else {
				ch = "#";
			}
		}
		// keep the lowest position seen for each section
		int i = mapIndex.containsKey(ch) && mapIndex.get(ch) < index ? mapIndex.get(ch) : index;
		mapIndex.put(ch, i);
	}

	/**
	 * Clears the inherited rows first, then this class's row sets, groups and sections. mapIndex
	 * is kept and emptied so reloadData refills the same map.
	 */
	@Override
	public void clearData() {
		super.clearData();
		mAllSongViewSong.clear();
		mAllSongViewAlbum.clear();
		dataList = null;
		SectionList = null;
		// mapIndex is still null only during the constructor's first reloadData, when clearData
		// runs before the map exists.
		if (mapIndex != null)
			mapIndex.clear();
	}

	/**
	 * Rebuilds every row from the data store's current groups, passing each group's index as the
	 * row ID so rows map back to dataList through getItemId.
	 */
	public void reloadData() {
		clearData();
		// The sort is read after clearData and before any row is added, since AddAlbumItem and
		// SetScrollIdx branch on it.
		CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
		if (null == mapIndex)
			mapIndex = new LinkedHashMap<String, Integer>();
		int index = 0;
		DisplayDataObject data = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentDataStore();
		// With no data, or no section keys, the list stays empty and has no sections.
		if (data != null && data.getSectionKey() != null) {
			if (data.getSectionKey() != null)
				dataList = data.getSectionKey();
			for (ArrayList<String> item : dataList) {
				// Under by-name sort there are no header rows, so column 1, the count of songs
				// before the group, is itself the row of its first song. With starts 0 and 3, the
				// second group's key maps to row 3.
				if (CurrentSort != DataStorageAndSorting.SortBy.kSortByName)
					AddAlbumItem(item.get(2), index);
				else
					mapIndex.put(item.get(2), Integer.parseInt(item.get(1)));
				if (item.size() > 4) {
					// Limit -1 keeps trailing empty pieces, so "a|b|" yields three song rows, the
					// last with an empty ID.
					String[] array = item.get(4).split("\\|", -1);
					for (String child : array) {
						AddSongItem(child, item.get(2), index);
					}
				}
				index++;
			}
		}
		// Sections follow the map's insertion order, which is group order. notifyDataSetChanged
		// comes last so the list sees rows and sections together.
		Set<String> sectionLetters = mapIndex.keySet();
		ArrayList<String> TmpSection = new ArrayList<>(sectionLetters);
		SectionList = new String[TmpSection.size()];
		TmpSection.toArray(SectionList);
		notifyDataSetChanged();
	}

	/**
	 * Group list for the row at position, found through its item ID. Returns null when that ID
	 * falls outside dataList.
	 */
	public ArrayList<String> getData(int position) {
		ArrayList<String> Data = null;
		int id = (int) getItemId(position);
		if (id > -1 && id < dataList.size())
			Data = dataList.get(id);
		return Data;
	}

	/**
	 * Same lookup by group index, and also null when no groups are loaded.
	 */
	public ArrayList<String> getDatawithID(int id) {
		ArrayList<String> Data = null;
		if (dataList != null && id > -1 && id < dataList.size())
			Data = dataList.get(id);
		return Data;
	}

	@Override
	public int getItemViewType(int position) {
		return mAllSongViewAlbum.contains(position) ? ALLSONGVIEW_TYPE_ALBUM : (mAllSongViewSong.contains(position) ? ALLSONGVIEW_TYPE_SONG : ALLSONGVIEW_TYPE_ALBUMSONG);

	}

	/**
	 * Three types let the ListView recycle header views only into header rows and song views only
	 * into song rows.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Builds one row: either a group header with the group name, its total time and art, or a song
	 * row whose columns depend on CurrentSort. Both kinds end in the shared artwork step when an
	 * icon view was found.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServerDBHelper DBHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
		AllSongAlbumViewHolder AlbumHolder;
		// Looked up for every row but read only by the header branch.
		ArrayList<String> item = getData(position);
		MediaObject Song;
		TextView Title;
		TextView Duration;
		TextView AlbumName;
		TextView Artist;
		TextView Year;
		TextView Genre;
		TextView Date;
		TextView Axis;
		int ItemType = getItemViewType(position);
		String AlbumURI = null;
		RecyclingImageView IconAlbum = null;
		View Retview = null;
		// Rows of the third type fall through both branches and return this recycled view as is.
		if (convertView != null)
			Retview = convertView;
		if (ItemType == ALLSONGVIEW_TYPE_ALBUM) {
			if (CurrentSort == DataStorageAndSorting.SortBy.kSortByName)
				return convertView;
			// Holder pattern: the three views are found once per inflated header and kept in its
			// tag. Layout and view IDs are resolved by name at run time through getIdentifier.
			if (convertView == null) {
				AlbumHolder = new AllSongAlbumViewHolder();
				int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("songview_cell_album", "layout",
						MainWindowController.mainWindow.getPackageName());
				Retview = LayoutInflater.from(MyActivity).inflate(layoutID, parent, false);

				AlbumHolder.IconAlbum = (RecyclingImageView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
						"song_view_cell_album_icon", "id", MainWindowController.mainWindow.getPackageName()));
				AlbumHolder.TextTitle = (AutoResizeTextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
						"song_view_cell_album_text", "id", MainWindowController.mainWindow.getPackageName()));
				AlbumHolder.TextContent = (AutoResizeTextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
						"song_view_cell_album_time", "id", MainWindowController.mainWindow.getPackageName()));
				Retview.setTag(AlbumHolder);
			} else {
				Retview = convertView;
				AlbumHolder = (AllSongAlbumViewHolder) Retview.getTag();
			}
			// Typefaces, sizes and colors are set on every bind, so recycled headers pick up the
			// current theme.
			AlbumHolder.TextTitle.setTypeface(MainWindowController.luminBoldTypeface);
			AlbumHolder.TextContent.setTypeface(MainWindowController.luminTypeface);
			IconAlbum = AlbumHolder.IconAlbum;

			// The icon is sized to 44dp on each bind, for example 88px at density 2.0.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, MainWindowController.mainWindow.getResources().getDisplayMetrics());
			IconAlbum.getLayoutParams().height = (int) px;
			IconAlbum.getLayoutParams().width = (int) px;

			// Under every sort except by-album, the title is the group name followed by the title
			// of the object named in column 3, as "name - title", or "name -" when that object is
			// missing.
			Song = DBHelper.GetObjectfromID(item.get(3));
			Title = AlbumHolder.TextTitle;
			if (CurrentSort != DataStorageAndSorting.SortBy.kSortByAlbum) {
				if (Song != null)
					Title.setText(String.format("%s - %s", item.get(2), Song.getTitle()));
				else
					Title.setText(String.format("%s -", item.get(2)));
			} else {
				Title.setText(item.get(2));
			}

			AlbumHolder.TextTitle.setMaxTextSize(26);
			Title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongHeaderFontColor)));
			AlbumHolder.TextTitle.resizeToView();

			Duration = AlbumHolder.TextContent;
			// Art is read before the loop below reuses Song for each child, so the header shows
			// the art of the column 3 object.
			if (Song != null)
				AlbumURI = Song.getAlbumArt();
			// Total time sums the durations of the child IDs, skipping IDs with no object. A total
			// of 3725 shows as "62:05", and a group with no children shows "0:00".
			int AlbumDuration = 0;
			String childIDs = item.size() > 4 ? item.get(4) : null;
			String[] array = childIDs != null ? childIDs.split("\\|", -1) : new String[0];
			for (String child : array) {
				Song = DBHelper.GetObjectfromID(child);
				if (Song != null)
					AlbumDuration += Song.getDuration();
			}
			Duration.setText(String.format("%d:%02d", AlbumDuration / 60, AlbumDuration % 60));
			AlbumHolder.TextContent.setMaxTextSize(22);
			Duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongHeaderFontColor)));
			int[] Shadow = ThemeManager.GetShadowOffsetForTheme(ThemeManager.Color.AllSongHeaderFontShadowColor);
			// Needs both an x and a y offset. Otherwise the shadow is cleared, since a recycled
			// header may still carry one from an earlier bind.
			if (Shadow != null && Shadow.length > 1) {
				Title.setShadowLayer(3, Shadow[0], Shadow[1],
						ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongHeaderFontShadowColor)));
				Duration.setShadowLayer(3, Shadow[0], Shadow[1],
						ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongHeaderFontShadowColor)));
			} else {
				Title.setShadowLayer(0, 0, 0, 0);
				Duration.setShadowLayer(0, 0, 0, 0);
			}

			// The current find hit is drawn in the selected color.
			if (FoundPosition == position)
				Retview.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.SelectedCellColor));
			else
				Retview.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongHeaderColor));
		} else if (ItemType == ALLSONGVIEW_TYPE_SONG) {
			// Song rows hold an object ID. An unknown ID yields the recycled view or a blank View,
			// neither tagged nor styled.
			Song = DBHelper.GetObjectfromID(getItem(position));
			if (Song == null)
				return Retview != null ? Retview : new View(MyActivity);
			// Shared params for the equal-weight info columns, with 5dp side margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(pxtodip(5), 0, pxtodip(5), 0);
			String TmpArray[];
			// A row built under another sort has a different layout or hidden columns, so it is
			// not reused.
			if (convertView != null && convertView.getTag() != CurrentSort)
				convertView = null;
			switch (CurrentSort) {
				// By-name rows use the icon layout with a 40dp icon and show title, time, album,
				// artists, date and genres.
				case kSortByName:
					if (convertView != null)
						Retview = convertView;
					else {
						int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("songview_cell_iconsong", "layout",
								MainWindowController.mainWindow.getPackageName());
						Retview = LayoutInflater.from(MyActivity).inflate(layoutID, parent, false);
					}

					IconAlbum = (RecyclingImageView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_iconsong_icon", "id", MainWindowController.mainWindow.getPackageName()));
					float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, MainWindowController.mainWindow.getResources().getDisplayMetrics());
					IconAlbum.getLayoutParams().height = (int) px;
					IconAlbum.getLayoutParams().width = (int) px;
					Title = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_iconsong_title",
							"id", MainWindowController.mainWindow.getPackageName()));
					Duration = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_iconsong_duration", "id", MainWindowController.mainWindow.getPackageName()));
					AlbumName = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_iconsong_album", "id", MainWindowController.mainWindow.getPackageName()));
					Artist = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_iconsong_artist", "id", MainWindowController.mainWindow.getPackageName()));
					Year = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_iconsong_year", "id", MainWindowController.mainWindow.getPackageName()));
					Genre = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_iconsong_genre", "id", MainWindowController.mainWindow.getPackageName()));

					Title.setTypeface(MainWindowController.luminTypeface);
					Duration.setTypeface(MainWindowController.luminTypeface);
					AlbumName.setTypeface(MainWindowController.luminTypeface);
					Artist.setTypeface(MainWindowController.luminTypeface);
					Year.setTypeface(MainWindowController.luminTypeface);
					Genre.setTypeface(MainWindowController.luminTypeface);

					Title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					AlbumName.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Artist.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Year.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Genre.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

					AlbumURI = Song.getAlbumArt();
					Title.setText(Song.getTitle());
					Duration.setText(String.format("%d:%02d", Song.getDuration() / 60, Song.getDuration() % 60));
					AlbumName.setText(Song.getAlbum());
					TmpArray = Song.getArtist();
					Artist.setText(TextUtils.join(", ", TmpArray));
					// A date longer than 10 characters keeps only its first 10; a shorter one
					// shows whole.
					if (Song.getDate().length() > 10)
						Year.setText(Song.getDate().substring(0, 10));
					else
						Year.setText(Song.getDate());
					TmpArray = Song.getGenre();
					Genre.setText(TextUtils.join(", ", TmpArray));
					break;
				// Album, year and last-modified rows put genres in info1, the date in info2,
				// artists in info3 and time in info4. Only by-album keeps the date visible; the
				// other two hide it and narrow the info block to weight 0.8.
				case kSortByAlbum:
				case kSortByYear:
				case kSortByLastMod:
					if (convertView != null)
						Retview = convertView;
					else {
						int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("songview_cell_song", "layout",
								MainWindowController.mainWindow.getPackageName());
						Retview = LayoutInflater.from(MyActivity).inflate(layoutID, parent, false);
					}
					Axis = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_track",
							"id", MainWindowController.mainWindow.getPackageName()));
					Title = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_title",
							"id", MainWindowController.mainWindow.getPackageName()));
					Genre = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_song_info1", "id", MainWindowController.mainWindow.getPackageName()));
					Date = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info2",
							"id", MainWindowController.mainWindow.getPackageName()));
					Artist = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info3",
							"id", MainWindowController.mainWindow.getPackageName()));
					Duration = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info4",
							"id", MainWindowController.mainWindow.getPackageName()));

					Axis.setTypeface(MainWindowController.luminTypeface);
					Title.setTypeface(MainWindowController.luminTypeface);
					Genre.setTypeface(MainWindowController.luminTypeface);
					Date.setTypeface(MainWindowController.luminTypeface);
					Artist.setTypeface(MainWindowController.luminTypeface);
					Duration.setTypeface(MainWindowController.luminTypeface);

					Axis.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Genre.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Date.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Artist.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					LinearLayout playBack = (LinearLayout) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_song_info_layout", "id", MainWindowController.mainWindow.getPackageName()));

					// Time gets a fixed 50 by 38 dp box aligned to the end, replacing the layout's
					// params on each bind.
					Duration.setLayoutParams(new LinearLayout.LayoutParams(pxtodip(50), pxtodip(38)));
					((LinearLayout.LayoutParams) Duration.getLayoutParams()).setMargins(pxtodip(5), 0, pxtodip(5), 0);
					Duration.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

					Artist.setLayoutParams(params);
					Artist.setMaxWidth(pxtodip(120));
					Artist.setMaxLines(2);
					Artist.setEllipsize(TruncateAt.END);
					Date.setLayoutParams(params);
					Date.setMaxWidth(pxtodip(100));
					Date.setMaxLines(2);
					Date.setEllipsize(TruncateAt.END);
					Genre.setLayoutParams(params);
					Genre.setMaxWidth(pxtodip(100));
					Genre.setMaxLines(2);
					Genre.setEllipsize(TruncateAt.END);

					Axis.setText(String.format("%d.", Song.getTrack()));
					Title.setText(Song.getTitle());
					TmpArray = Song.getGenre();
					Genre.setText(TextUtils.join(", ", TmpArray));
					if (DataStorageAndSorting.SortBy.kSortByAlbum != CurrentSort) {
						Date.setVisibility(View.GONE);
						((LinearLayout.LayoutParams) playBack.getLayoutParams()).weight = 0.8f;
					}
					if (CurrentSort == DataStorageAndSorting.SortBy.kSortByAlbum) {
						if (Song.getDate().length() > 10)
							Date.setText(Song.getDate().substring(0, 10));
						else
							Date.setText(Song.getDate());
					}

					TmpArray = Song.getArtist();
					Artist.setText(TextUtils.join(", ", TmpArray));
					Duration.setText(String.format("%d:%02d", Song.getDuration() / 60, Song.getDuration() % 60));
					break;
				// By-genre rows show no genre. info1 holds the date, info2 artists and info3 time,
				// info4 is left as inflated, and the info block takes weight 0.7.
				case kSortByGenre:
					if (convertView != null)
						Retview = convertView;
					else {
						int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("songview_cell_song", "layout",
								MainWindowController.mainWindow.getPackageName());
						Retview = LayoutInflater.from(MyActivity).inflate(layoutID, parent, false);
					}
					Axis = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_track",
							"id", MainWindowController.mainWindow.getPackageName()));
					Title = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_title",
							"id", MainWindowController.mainWindow.getPackageName()));
					Date = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info1",
							"id", MainWindowController.mainWindow.getPackageName()));
					Artist = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info2",
							"id", MainWindowController.mainWindow.getPackageName()));
					Duration = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info3",
							"id", MainWindowController.mainWindow.getPackageName()));

					Axis.setTypeface(MainWindowController.luminTypeface);
					Title.setTypeface(MainWindowController.luminTypeface);
					Date.setTypeface(MainWindowController.luminTypeface);
					Duration.setTypeface(MainWindowController.luminTypeface);
					Artist.setTypeface(MainWindowController.luminTypeface);

					Axis.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Date.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Artist.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					LinearLayout playBack2 = (LinearLayout) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_song_info_layout", "id", MainWindowController.mainWindow.getPackageName()));

					Duration.setLayoutParams(new LinearLayout.LayoutParams(pxtodip(50), pxtodip(38)));
					((LinearLayout.LayoutParams) Duration.getLayoutParams()).setMargins(pxtodip(5), 0, pxtodip(5), 0);
					Duration.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

					Artist.setLayoutParams(params);
					Artist.setMaxWidth(pxtodip(120));
					Artist.setMaxLines(2);
					Artist.setEllipsize(TruncateAt.END);
					Date.setLayoutParams(params);
					Date.setMaxWidth(pxtodip(100));
					Date.setMaxLines(2);
					Date.setEllipsize(TruncateAt.END);

					Axis.setText(String.format("%d.", Song.getTrack()));
					Title.setText(Song.getTitle());
					if (Song.getDate().length() > 10)
						Date.setText(Song.getDate().substring(0, 10));
					else
						Date.setText(Song.getDate());
					TmpArray = Song.getArtist();
					Artist.setText(TextUtils.join(", ", TmpArray));
					Duration.setText(String.format("%d:%02d", Song.getDuration() / 60, Song.getDuration() % 60));
					((LinearLayout.LayoutParams) playBack2.getLayoutParams()).weight = 0.7f;
					break;
				// Artist and album-artist rows put genres in info1, the date in info2 and time in
				// info4. They hide info3 and set the info block's weight to 0.67.
				case kSortByArtist:
				case kSortByAlbumArtist:
					if (convertView != null)
						Retview = convertView;
					else {
						int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("songview_cell_song", "layout",
								MainWindowController.mainWindow.getPackageName());
						Retview = LayoutInflater.from(MyActivity).inflate(layoutID, parent, false);
					}
					Axis = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_track",
							"id", MainWindowController.mainWindow.getPackageName()));
					Title = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_title",
							"id", MainWindowController.mainWindow.getPackageName()));
					Genre = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_song_info1", "id", MainWindowController.mainWindow.getPackageName()));
					Date = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info2",
							"id", MainWindowController.mainWindow.getPackageName()));
					Duration = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info4",
							"id", MainWindowController.mainWindow.getPackageName()));
					Artist = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info3",
							"id", MainWindowController.mainWindow.getPackageName()));

					Axis.setTypeface(MainWindowController.luminTypeface);
					Title.setTypeface(MainWindowController.luminTypeface);
					Genre.setTypeface(MainWindowController.luminTypeface);
					Date.setTypeface(MainWindowController.luminTypeface);
					Duration.setTypeface(MainWindowController.luminTypeface);

					Axis.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Genre.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Date.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					LinearLayout playBack3 = (LinearLayout) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_song_info_layout", "id", MainWindowController.mainWindow.getPackageName()));

					Duration.setLayoutParams(new LinearLayout.LayoutParams(pxtodip(50), pxtodip(38)));
					((LinearLayout.LayoutParams) Duration.getLayoutParams()).setMargins(pxtodip(5), 0, pxtodip(5), 0);
					Duration.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

					Date.setLayoutParams(params);
					Date.setMaxWidth(pxtodip(100));
					Date.setMaxLines(2);
					Date.setEllipsize(TruncateAt.END);
					Genre.setLayoutParams(params);
					Genre.setMaxWidth(pxtodip(100));
					Genre.setMaxLines(2);
					Genre.setEllipsize(TruncateAt.END);
					Artist.setVisibility(View.GONE);
					((LinearLayout.LayoutParams) playBack3.getLayoutParams()).weight = 0.67f;

					Axis.setText(String.format("%d.", Song.getTrack()));
					Title.setText(Song.getTitle());
					TmpArray = Song.getGenre();
					Genre.setText(TextUtils.join(", ", TmpArray));
					if (Song.getDate().length() > 10)
						Date.setText(Song.getDate().substring(0, 10));
					else
						Date.setText(Song.getDate());
					Duration.setText(String.format("%d:%02d", Song.getDuration() / 60, Song.getDuration() % 60));
					break;
				// Composer rows put time in info3 and artists in info4, and leave the info block's
				// weight as inflated.
				case kSortByComposer:
					if (convertView != null)
						Retview = convertView;
					else {
						int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("songview_cell_song", "layout",
								MainWindowController.mainWindow.getPackageName());
						Retview = LayoutInflater.from(MyActivity).inflate(layoutID, parent, false);
					}
					Axis = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_track",
							"id", MainWindowController.mainWindow.getPackageName()));
					Title = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_title",
							"id", MainWindowController.mainWindow.getPackageName()));
					Genre = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
							"song_view_cell_song_info1", "id", MainWindowController.mainWindow.getPackageName()));
					Date = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info2",
							"id", MainWindowController.mainWindow.getPackageName()));
					Duration = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info3",
							"id", MainWindowController.mainWindow.getPackageName()));
					Artist = (TextView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("song_view_cell_song_info4",
							"id", MainWindowController.mainWindow.getPackageName()));

					Axis.setTypeface(MainWindowController.luminTypeface);
					Title.setTypeface(MainWindowController.luminTypeface);
					Genre.setTypeface(MainWindowController.luminTypeface);
					Date.setTypeface(MainWindowController.luminTypeface);
					Duration.setTypeface(MainWindowController.luminTypeface);
					Artist.setTypeface(MainWindowController.luminTypeface);

					Axis.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Genre.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Date.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));
					Artist.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellFontFontColor)));

					Duration.setLayoutParams(new LinearLayout.LayoutParams(pxtodip(50), pxtodip(38)));
					((LinearLayout.LayoutParams) Duration.getLayoutParams()).setMargins(pxtodip(5), 0, pxtodip(5), 0);
					Duration.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

					Artist.setLayoutParams(params);
					Artist.setMaxWidth(pxtodip(120));
					Artist.setMaxLines(2);
					Artist.setEllipsize(TruncateAt.END);
					Date.setLayoutParams(params);
					Date.setMaxWidth(pxtodip(100));
					Date.setMaxLines(2);
					Date.setEllipsize(TruncateAt.END);
					Genre.setLayoutParams(params);
					Genre.setMaxWidth(pxtodip(100));
					Genre.setMaxLines(2);
					Genre.setEllipsize(TruncateAt.END);

					Axis.setText(String.format("%d.", Song.getTrack()));
					Title.setText(Song.getTitle());
					TmpArray = Song.getGenre();
					Genre.setText(TextUtils.join(", ", TmpArray));
					if (Song.getDate().length() > 10)
						Date.setText(Song.getDate().substring(0, 10));
					else
						Date.setText(Song.getDate());
					Duration.setText(String.format("%d:%02d", Song.getDuration() / 60, Song.getDuration() % 60));
					TmpArray = Song.getArtist();
					Artist.setText(TextUtils.join(", ", TmpArray));
					break;
				default:
					break;
			}
			// The tag records the sort this row was built for, and the reuse check above compares
			// against it on the next bind.
			Retview.setTag(CurrentSort);
			// The parent must be a ListView. A row checked there, or the current find hit, is
			// drawn selected.
			if (!((ListView) parent).isItemChecked(position) && FoundPosition != position)
				Retview.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor));
			else
				Retview.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.SelectedCellColor));
			// Divider lines below and above each song row take their theme colors on every bind.
			ImageView Footer = (ImageView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("cell_group_divider", "id",
					MainWindowController.mainWindow.getPackageName()));
			Footer.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellBottomLineColor));
			ImageView Header = (ImageView) Retview.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
					"cell_group_dividerheader", "id", MainWindowController.mainWindow.getPackageName()));
			Header.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellTopLineColor));
		}
		// Artwork step for header rows and by-name song rows. Other song layouts leave IconAlbum
		// null and skip it.
		if (IconAlbum != null) {
			// When the stored setting for key 4008 is 1, the icon has no frame. Any other value,
			// including the default 0, gives a drop-shadow background with 5dp of right and bottom
			// padding, which is 10px at density 2.0.
			SharedPreferences settings = MyActivity.getSharedPreferences("DeviceSettingTag", Activity.MODE_PRIVATE);
			int ArtworkShadow = settings.getInt(SettingListAdapter.getKeyForSetting(4008), 0);
			if (ArtworkShadow == 1) {
				IconAlbum.setBackgroundResource(0);
				IconAlbum.setPadding(0, 0, 0, 0);
			} else {
				float density = MyActivity.getResources().getDisplayMetrics().density;
				int padding = (int) (5 * density);
				IconAlbum.setBackgroundResource(MainWindowController.mainWindow.getResources().getIdentifier("dropshadow", "drawable",
						MainWindowController.mainWindow.getPackageName()));
				IconAlbum.setPadding(0, 0, padding, padding);
			}
			// With no art URL, the blank cover shows. Otherwise ImageFetcher loads the URL into
			// the icon with the blank cover as its placeholder. A malformed URL only prints its
			// stack trace and leaves the icon as it was.
			if (AlbumURI == null)
				IconAlbum.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_40x40));
			else {
				URL ImageURL;
				try {
					ImageURL = new URL(AlbumURI);
					ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
					mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_40x40));
					mImageFetcher.loadImage(ImageURL, IconAlbum, 3);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		return Retview;
	}

	/**
	 * Converts Input in dp to whole pixels at the current density, truncating; 5 at density 1.5
	 * gives 7.
	 */
	int pxtodip(int Input) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Input, MyActivity.getResources().getDisplayMetrics());
	}

	// interface SectionIndexer Implementation

	@Override
	public int getPositionForSection(int section) {
		// A section index past the end is clamped to the last section. With no sections, every
		// section maps to row 0.
		if (SectionList.length != 0) {
			if (section >= SectionList.length) {
				section = SectionList.length - 1;
			}
			// Values are row positions: header rows under grouped sorts, and column 1 values under
			// by-name.
			return mapIndex.get(SectionList[section]);
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Scans from the last section down and returns the first whose start row is at or below
		// position. With starts A=0 and B=5, position 6 gives 1 and position 5 gives 1.
		for (int i = SectionList.length - 1; i >= 0; i--) {
			if (position >= mapIndex.get(SectionList[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		Object[] retObjectArray = null;
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Activity.MODE_PRIVATE);
		int OpenOffset = settings.getInt(SettingListAdapter.getKeyForSetting(4014), 0);
		if (OpenOffset == 1) {
			return retObjectArray;
		}
		retObjectArray = SectionList;
		return retObjectArray;
	}

	/**
	 * Views of one header row, kept in its tag so rebinding skips the lookups.
	 */
	public static class AllSongAlbumViewHolder {
		public RecyclingImageView IconAlbum;
		public AutoResizeTextView TextTitle;
		public AutoResizeTextView TextContent;
	}

	public int getAlbumIdx(int songIdx, boolean isTitle) {
		int RetIdx = 0;
		if (dataList != null) {
			for (ArrayList<String> list : dataList) {
				// Column 1 is read as the album's first song counted without headers. Starts
				// "0","3","7" with songIdx 4 and isTitle false give 1. With isTitle, each group
				// passed also uses up one position for its header row. The result is 0 when
				// dataList is null or empty, and a songIdx in the last group gives the last group.
				if (Integer.parseInt(list.get(1)) - 1 < songIdx) {
					if (isTitle)
						songIdx -= 1;
					if (songIdx >= 0)
						RetIdx++;
					else
						return RetIdx;
				} else {
					// Reached when songIdx lies before this group. Stepping back gives the
					// previous group, or -1 when this is the first one, as with songIdx -1 and a
					// first start of "0".
					RetIdx--;
					return RetIdx;
				}
			}
			if (RetIdx > 0)
				return RetIdx - 1;
		}
		return 0;
	}

	@Override
	public int FinditemPosition(String keystr, int Start) {
		LastFoundPosition = FoundPosition;
		FoundPosition = -1;
		if (keystr == null || keystr.isEmpty())
			return FoundPosition;
		if (CurrentSort == DataStorageAndSorting.SortBy.kSortByName) {
			// Title results are fetched again only when the text differs other than by case. The
			// list holds object IDs, which are matched against mData.
			if (SearchArray == null || !FindString.equalsIgnoreCase(keystr)) {
				SearchArray = ServerDBHelper.getInstance(MainWindowController.mainWindow).SearchFromTitle(false, keystr);
				FindString = keystr;
			}
			if (SearchArray != null) {
				// If the row at Start is itself a result, move to the following result, wrapping
				// to the first after the last. Otherwise take the first result. A result ID that
				// has no row gives -1 from indexOf.
				if (Start != -1 && (SearchArray.indexOf(mData.get(Start)) != -1)) {
					int LastPos = SearchArray.indexOf(mData.get(Start));
					String FoundID;
					if (SearchArray.size() == LastPos + 1)
						FoundID = SearchArray.get(0);
					else
						FoundID = SearchArray.get(LastPos + 1);
					FoundPosition = mData.indexOf(FoundID);
				} else {
					FoundPosition = mData.indexOf(SearchArray.get(0));
				}
			}
		} else {
			// Grouped search matches group names without regard to case, from Start's group
			// onward, and does not wrap.
			FindString = keystr;
			// A Start out of range restarts the search at row 0.
			if (Start < 0 || Start > mId.size())
				Start = 0;
			int LastAlbum = (int) getItemId(Start);
			// From a song row, its own group is skipped, so a next-search moves past the group
			// that holds it. From a header row, that header's own group can still match.
			if (getItemViewType(Start) != ALLSONGVIEW_TYPE_ALBUM)
				LastAlbum = LastAlbum + 1;
			if (LastAlbum < dataList.size()) {
				for (int albumIndex = LastAlbum; albumIndex < dataList.size(); albumIndex++) {
					if (dataList.get(albumIndex).get(2).toLowerCase().contains(keystr.toLowerCase())) {
						// A header's row is its column 1 start plus one row for each earlier
						// header. With starts 0, 3 and 7, the third group's header is row 7 + 2 =
						// 9.
						FoundPosition = Integer.parseInt(dataList.get(albumIndex).get(1)) + albumIndex;
						return FoundPosition;
					}
				}
			}
		}
		return FoundPosition;
	}

	@Override
	public int FindAnother(boolean IsNext) {
		// After a miss, the search resumes from the last hit instead of the top.
		if (FoundPosition == -1)
			FoundPosition = LastFoundPosition;
		// With no earlier search text, the browse filter text is used and the search starts fresh.
		if (FindString == null) {
			FindString = MainWindowController.mainWindow.browseViewController.getFilterText();
			FoundPosition = -1;
		}
		if (IsNext) {
			if (CurrentSort == DataStorageAndSorting.SortBy.kSortByName) {
				// By-name next searches from the current hit, which FinditemPosition steps past. A
				// miss retries from the top, so the search wraps.
				if (FinditemPosition(FindString, FoundPosition) == -1)
					return FinditemPosition(FindString, -1);
			} else {
				// Grouped next starts one row past the hit, on a song row of that group, so that
				// group is skipped. A miss restarts at row 0.
				if (FinditemPosition(FindString, FoundPosition + 1) == -1) {
					return FinditemPosition(FindString, -1);
				}
			}
		} else {
			if (CurrentSort != DataStorageAndSorting.SortBy.kSortByName) {
				// Previous-search starts from the hit's group, or past the last group when there
				// is no hit. It scans earlier groups down to 0, then wraps from the last group
				// down to just after the start; the start group itself is not checked again.
				int LastAlbum = dataList.size();
				if (FoundPosition != -1)
					LastAlbum = (int) getItemId(FoundPosition);
				// A group ID of -1 is treated as group 0.
				if (LastAlbum == -1 && LastAlbum < dataList.size())
					LastAlbum = 0;
				for (int i = LastAlbum - 1; i >= 0; i--) {
					if (dataList.get(i).get(2).toLowerCase().contains(FindString.toLowerCase())) {
						FoundPosition = Integer.parseInt(dataList.get(i).get(1)) + i;
						return FoundPosition;
					}
				}
				for (int i = dataList.size() - 1; i > LastAlbum; i--) {
					if (dataList.get(i).get(2).toLowerCase().contains(FindString.toLowerCase())) {
						FoundPosition = Integer.parseInt(dataList.get(i).get(1)) + i;
						return FoundPosition;
					}
				}
				// No group name matched in either direction.
				FoundPosition = -1;
			} else {
				// By-name previous-search needs results from an earlier forward search, and
				// without them it returns -1.
				if (SearchArray == null) {
					FoundPosition = -1;
					return FoundPosition;
				}
				// Steps to the previous result, wrapping from the first to the last. When the
				// current hit is not among the results, the last result is taken.
				if (FoundPosition != -1 && (SearchArray.indexOf(mData.get(FoundPosition)) != -1)) {
					int LastPos = SearchArray.indexOf(mData.get(FoundPosition));
					String FoundID;
					if (LastPos <= 0)
						FoundID = SearchArray.get(SearchArray.size() - 1);
					else
						FoundID = SearchArray.get(LastPos - 1);
					FoundPosition = mData.indexOf(FoundID);
				} else {
					FoundPosition = mData.indexOf(SearchArray.get(SearchArray.size() - 1));
				}
			}
		}
		return FoundPosition;
	}
}
