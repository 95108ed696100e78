/*
 * Talks to the Veltabex web API for the browse screen and turns its JSON answers into
 * VeltabexItemList and VeltabexItem objects. Every request URL is the base URL plus a relative
 * path, followed by the app id and user token read from LuminController. Login runs
 * GetVeltabexToken, then the asynchronous GetUserID, then HandleRetJSON, then UpdateCurrentUserID,
 * which sets UserID and CurrentState, reloads the browse view and calls GetRootString to refresh
 * the cached root menu at most once a day. Browsing goes through getArrayObjectForRoot: it either
 * builds local menus at once or starts a task tagged with the requested path. That task's answer
 * comes back through HandleRetJSON to processBrowseData, which drops stale answers, merges pages
 * into CurrentList and asks for the next page until total is reached. The static helpers make
 * blocking requests for images, favorites and playlists, and compare playlist owners with the
 * singleton's UserID.
 */
package streamplayer.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velvenia.LuminController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import streamplayer.common.InternetAccessManager;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;

/**
 * Single shared instance, reached through getInstance. Asynchronous task results come back through
 * the HandleRetJSON override, keyed by the tag each task was created with.
 */
public class VeltabexAccessManager extends InternetAccessManager {
	private final String TAG = this.getClass().getName();
	/**
	 * Written only by GetVeltabexToken, which stores the token it reads from LuminController.
	 */
	private String SessionID = null;
	/**
	 * Stays -1 until UpdateCurrentUserID parses the user object. GetRootString does nothing while
	 * it is negative, and isPlaylistOwner compares playlist owner ids against it.
	 */
	private int UserID = -1;	
	/**
	 * Holds one of the kVeltabex state values below and starts at the same value as
	 * kVeltabexUnknown; clearVeltabexData puts it back there.
	 */
	public int CurrentState = -1;
	/**
	 * Login states: Failed after a JSON error or when no username is known, LoggingIn while a
	 * credential login has been requested, GotToken once a token exists, and Ok once the user id
	 * has been parsed.
	 */
	public static final int kVeltabexFailed = -2;
	public static final int kVeltabexUnknown = -1;
	public static final int kVeltabexLoggingIn = 0;
	public static final int kVeltabexGotToken = 1;
	public static final int kVeltabexOk = 2;
	/**
	 * Counts login requests made while no token exists. After three, GetVeltabexToken stops
	 * asking; it goes back to 0 as soon as a token is found.
	 */
	private int veltabexRetry = 0;
	
	
	/**
	 * Shared-preference keys, in the "DeviceSettingTag" file, for the cached root-menu JSON and
	 * the time it was last refreshed, in milliseconds.
	 */
	public static final String VELTABEX_ROOT_STRING = "VELTABEX_SERVICE_ROOT_STRING";
	public static final String VELTABEX_UPDATE_TIME = "VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME";
	/**
	 * Task tags that HandleRetJSON switches on. TASK_GET_DATA is used as a prefix with the
	 * requested browse path appended, so it is matched with startsWith and then stripped.
	 */
	public static final String TASK_GET_ROOT_STR = "GetRootStringConfig";
	public static final String TASK_GET_DATA = "GetData";
	public static final String TASK_GET_USERID = "GetUserID";
	/**
	 * Root-menu configuration fetched by GetRootString and parsed by UpdateRootString.
	 */
	public static final String VELTABEX_CONFIG_ROOT_SRC = "http://config.example/cfg/VeltabexRootList.cfg";
	/**
	 * Service id handed to LuminController's credential login.
	 */
	public static final String VELTABEX_SERVICE_ID = "veltabex.com";
	
	public static final String VELTABEX_FORMAT ="json";
	public static final String VELTABEX_VERSION = "0.2";
	/**
	 * Format and version are built into the base path; every API path in this class is appended to
	 * it.
	 */
	public static final String VELTABEX_BASE_URL = String.format("https://www.veltabex.com/api.%s/%s/", VELTABEX_FORMAT, VELTABEX_VERSION);
	public static final String VELTABEX_OBJECT_URL ="get_url";
	/**
	 * %d takes the numeric track id; getSongDIDL writes the same URI inline, with & escaped as
	 * &amp; for XML.
	 */
	public static final String VELTABEX_TRACK_PLAYBACK_FORMAT = "veltabex://track?version=2&trackId=%d";
	public static final String VELTABEX_DISCOVER_PLAYLIST_PATH = "playlist/getFeatured";
	public static final String VELTABEX_USER_PLAYLISTS_PATH = "playlist/getUserPlaylists";
	public static final String VELTABEX_USER_FAVORITES_PATH = "favorite/getUserFavorites";
	public static final String VELTABEX_USER_PURCHASES_PATH = "purchase/getUserPurchases";
	public static final String VELTABEX_GENRE_LIST_PATH = "genre/list";
	
	/**
	 * Featured-album path that also serves as the Discover root entry; getArrayObjectForRoot
	 * requests the genre list instead when asked for exactly this path.
	 */
	public static final String VELTABEX_RECOMMANDATION_PATH ="album/getFeatured";
	/**
	 * Values for the type= query parameter of the featured album and playlist paths.
	 */
	public static final String VELTABEX_FEATURED_NEW_RELEASES ="new-releases";
	public static final String VELTABEX_FEATURED_EDITOR_PICKS ="editor-picks";
	public static final String VELTABEX_FEATURED_MOST_FEATURED ="most-featured";
	public static final String VELTABEX_FEATURED_MOST_STREAMED ="most-streamed";
	public static final String VELTABEX_FEATURED_BEST_SELLER ="best-sellers";
	public static final String VELTABEX_FEATURED_PRESS_AWARDS ="press-awards";

	// Veltabex Item Title
	public static final String VELTABEX_PLAYLIST_ITEM = "playlist";
	/**
	 * These strings are also the first path segment of API paths, and getVeltabexTypeForPath and
	 * the path helpers match segments against them with startsWith.
	 */
	public static final String VELTABEX_FAVORITE_ITEM = "favorite";
	public static final String VELTABEX_ALBUM_ITEM = "album";
	public static final String VELTABEX_ARTIST_ITEM = "artist";
	public static final String VELTABEX_TRACK_ITEM = "track";
	
	// VeltabexAlbum Content
	public static final String VELTABEX_ALBUM_OBJECT_ID="id";
	/**
	 * JSON keys found in album objects returned by the API.
	 */
	public static final String VELTABEX_ALBUM_OBJECT_TITLE = "title";
	public static final String VELTABEX_ALBUM_OBJECT_SLUG = "slug";
	public static final String VELTABEX_ALBUM_OBJECT_URL = "url";
	public static final String VELTABEX_ALBUM_OBJECT_CATCHLINE = "catchline";
	public static final String VELTABEX_ALBUM_OBJECT_RELATIVE_URL = "relative_url";
	public static final String VELTABEX_ALBUM_OBJECT_POPULARITY = "popularity";
	public static final String VELTABEX_ALBUM_OBJECT_VELTABEX_ID = "veltabex_id";
	public static final String VELTABEX_ALBUM_OBJECT_PROD_SALE_WEEK = "product_sales_factors_weekly";
	public static final String VELTABEX_ALBUM_OBJECT_PROD_SALE_MONTH = "product_sales_factors_monthly";
	public static final String VELTABEX_ALBUM_OBJECT_PROD_SALE_YEAR = "product_sales_factors_yearly";
	public static final String VELTABEX_ALBUM_OBJECT_GOODIES = "goodies";
	public static final String VELTABEX_ALBUM_OBJECT_RELEASE_AT = "released_at";
	public static final String VELTABEX_ALBUM_OBJECT_CREATED_AT = "created_at";
	public static final String VELTABEX_ALBUM_OBJECT_PURCHASABLE_AT = "purchasable_at";
	public static final String VELTABEX_ALBUM_OBJECT_STREAMABLE_AT = "streamable_at";
	public static final String VELTABEX_ALBUM_OBJECT_MAX_SAMPLE_RATE = "maximum_sampling_rate";
	public static final String VELTABEX_ALBUM_OBJECT_MAX_BIT_DEPTH = "maximum_bit_depth";
	public static final String VELTABEX_ALBUM_OBJECT_MAX_TECH_SPEC = "maximum_technical_specifications";
	public static final String VELTABEX_ALBUM_OBJECT_IMAGE = "image";
	public static final String VELTABEX_ALBUM_OBJECT_DOWNLOADABLE = "downloadable";
	public static final String VELTABEX_ALBUM_OBJECT_PREVIEWABLE = "previewable";
	public static final String VELTABEX_ALBUM_OBJECT_SAMPLEABLE = "sampleable";
	public static final String VELTABEX_ALBUM_OBJECT_PURCHASABLE = "purchasable";
	public static final String VELTABEX_ALBUM_OBJECT_STREAMABLE = "streamable";
	public static final String VELTABEX_ALBUM_OBJECT_TRACKS_COUNT = "tracks_count";
	public static final String VELTABEX_ALBUM_OBJECT_MEDIA_COUNT = "media_count";
	public static final String VELTABEX_ALBUM_OBJECT_DISPLAYABLE = "displayable";
	public static final String VELTABEX_ALBUM_OBJECT_PORDUCT_URL = "product_url";
	public static final String VELTABEX_ALBUM_OBJECT_HIRES = "hires";
	public static final String VELTABEX_ALBUM_OBJECT_PROGRAM = "program";
	public static final String VELTABEX_ALBUM_OBJECT_LABEL = "label";
	public static final String VELTABEX_ALBUM_OBJECT_GENRE = "genre";
	public static final String VELTABEX_ALBUM_OBJECT_GENRES_LIST = "genres_list";
	public static final String VELTABEX_ALBUM_OBJECT_DURATION = "duration";
	public static final String VELTABEX_ALBUM_OBJECT_DESCRIPTION = "description";
	public static final String VELTABEX_ALBUM_OBJECT_COMPOSER ="composer";
	public static final String VELTABEX_ALBUM_OBJECT_ARTIST = "artist";
	public static final String VELTABEX_ALBUM_OBJECT_ARTICLES = "articles";
	public static final String VELTABEX_ALBUM_OBJECT_COPYRIGHT = "copyright";
	public static final String VELTABEX_ALBUM_OBJECT_AWARDS = "awards";
	public static final String VELTABEX_ALBUM_OBJECT_TRACKS = "tracks";
	
	
	// Veltabex Artist Content
	public static final String VELTABEX_ARTIST_OBJECT_ID = "id";
	/**
	 * JSON keys found in artist objects.
	 */
	public static final String VELTABEX_ARTIST_OBJECT_NAME = "name";
	public static final String VELTABEX_ARTIST_OBJECT_ALBUM_AS_ARTIST = "albums_as_primary_artist_count";
	public static final String VELTABEX_ARTIST_OBJECT_ALBUM_AS_COMPOSER = "albums_as_primary_composer_count";
	public static final String VELTABEX_ARTIST_OBJECT_ALBUMS_COUNT = "albums_count";
	public static final String VELTABEX_ARTIST_OBJECT_SLUG = "slug";
	public static final String VELTABEX_ARTIST_OBJECT_IMAGE = "image";
	public static final String VELTABEX_ARTIST_OBJECT_PICTURE = "picture";
	public static final String VELTABEX_ARTIST_OBJECT_BIOGRAPHY = "biography";
	
	// Veltabex Track Content
	public static final String VELTABEX_TRACK_OBJECT_ID = "id";
	/**
	 * JSON keys found in track objects.
	 */
	public static final String VELTABEX_TRACK_OBJECT_DISPLAYABLE = "displayable";
	public static final String VELTABEX_TRACK_OBJECT_DOWNLOADABLE = "downloadable";
	public static final String VELTABEX_TRACK_OBJECT_PURCHASABLE = "purchasable";
	public static final String VELTABEX_TRACK_OBJECT_SAMPLEABLE = "sampleable";	
	public static final String VELTABEX_TRACK_OBJECT_PREVIEWABLE = "previewable";
	public static final String VELTABEX_TRACK_OBJECT_PURCHASABLE_AT = "purchasable_at";
	public static final String VELTABEX_TRACK_OBJECT_STREAMABLE_AT = "streamable_at";
	public static final String VELTABEX_TRACK_OBJECT_STREAMABLE = "streamable";
	public static final String VELTABEX_TRACK_OBJECT_HIRES = "hires";
	public static final String VELTABEX_TRACK_OBJECT_MAX_SAMPLE_RATE = "maximum_sampling_rate";
	public static final String VELTABEX_TRACK_OBJECT_MAX_BIT_DEPTH = "maximum_bit_depth";
	public static final String VELTABEX_TRACK_OBJECT_DURATION = "duration";	
	public static final String VELTABEX_TRACK_OBJECT_COPYRIGHT = "copyright";
	public static final String VELTABEX_TRACK_OBJECT_TRACK_NUMBER = "track_number";
	public static final String VELTABEX_TRACK_OBJECT_TITLE = "title";
	public static final String VELTABEX_TRACK_OBJECT_VERSION = "version";
	public static final String VELTABEX_TRACK_OBJECT_MEDIA_NUMBER = "media_number";
	public static final String VELTABEX_TRACK_OBJECT_COMPOSER = "composer";
	public static final String VELTABEX_TRACK_OBJECT_ARTICLES = "articles";
	public static final String VELTABEX_TRACK_OBJECT_ALBUM = "album";
	public static final String VELTABEX_TRACK_OBJECT_PERFORMER = "performer";
	public static final String VELTABEX_TRACK_OBJECT_PERFORMERS = "performers";
	public static final String VELTABEX_TRACK_OBJECT_WORK = "work";
	
	
	// VeltabexPlaylist Content
	public static final String VELTABEX_PLAYLIST_OBJECT_TRACKS_COUNT = "tracks_count";		
	/**
	 * JSON keys found in playlist objects; OWNER names the nested user object that isPlaylistOwner
	 * reads.
	 */
	public static final String VELTABEX_PLAYLIST_OBJECT_DESCRIPTION = "description";		
	public static final String VELTABEX_PLAYLIST_OBJECT_GENRES = "genres";		
	public static final String VELTABEX_PLAYLIST_OBJECT_ID = "id";
	public static final String VELTABEX_PLAYLIST_OBJECT_DURATION = "duration";
	public static final String VELTABEX_PLAYLIST_OBJECT_OWNER = "owner";
	public static final String VELTABEX_PLAYLIST_OBJECT_USERS_COUNT = "users_count";
	public static final String VELTABEX_PLAYLIST_OBJECT_COLLABORATIVE = "is_collaborative";
	public static final String VELTABEX_PLAYLIST_OBJECT_PUBLIC = "is_public";
	public static final String VELTABEX_PLAYLIST_OBJECT_NAME = "name";
	public static final String VELTABEX_PLAYLIST_OBJECT_IMAGES = "images";
	public static final String VELTABEX_PLAYLIST_OBJECT_IMAGES_150 = "images150";
	public static final String VELTABEX_PLAYLIST_OBJECT_IMAGES_300 = "images300";
	public static final String VELTABEX_PLAYLIST_OBJECT_CREATED_AT = "created_at";
	public static final String VELTABEX_PLAYLIST_OBJECT_UPDATED_AT = "updated_at";
	public static final String VELTABEX_PLAYLIST_OBJECT_TRACKS = "tracks";

	// VeltabexPerformer Content
	public static final String VELTABEX_PERFORMER_OBJECT_ID = "id";
	/**
	 * The id key is also used to read the owner's id in isPlaylistOwner.
	 */
	public static final String VELTABEX_PERFORMER_OBJECT_NAME = "name";
	
	/**
	 * The list last handed to the callback. processBrowseData appends later pages to it in place
	 * while its Path still matches the incoming path.
	 */
	public VeltabexItemList CurrentList;
	/**
	 * Top-level menu rebuilt by UpdateRootString and copied into the list returned for the root
	 * path.
	 */
	private ArrayList<VeltabexItem> RootItems = new ArrayList<VeltabexItem>(); 
	
	/**
	 * Single listener set by the callback setter at the end of the class. While it is null,
	 * results still land in CurrentList but nobody is told.
	 */
	private VeltabexListInterface callback;
	
	static private VeltabexAccessManager _veltabexMgr = null;
	/**
	 * Creating the instance reads the cached root menu from MainWindowController.mainWindow's
	 * preferences, so the main window must exist before the first call.
	 */
	static public VeltabexAccessManager getInstance()
	{
		if(_veltabexMgr == null)
			_veltabexMgr = new VeltabexAccessManager();
		
		return _veltabexMgr;
	}

	/**
	 * Private so that all access goes through getInstance. If nothing was cached, RootItems stays
	 * empty, because the default entries are added only by UpdateRootString.
	 */
	private VeltabexAccessManager()
	{
		LoadVeltabexRootString();
	}
	/**
	 * The display name doubles as the value stored in VeltabexItem.ItemIDType, and other code
	 * compares against it with equals or equalsIgnoreCase.
	 */
	public enum Veltabex_Type
	{
		kVeltabexAlbum("Album"),
		kVeltabexArtist("Artist"),
		kVeltabexFavorite("Favorite"),
		kVeltabexPurchase("Purchase"),
		kVeltabexFeatured("Featured"),
		kVeltabexGenre("Genre"),
		kVeltabexPlaylist("Playlist"),
		kVeltabexTrackList("Tracklist"),
		kVeltabexTrack("Track"),
		kVeltabexAlbumList("AlbumList");
		
		
		/**
		 * Returned by toString, so renaming a constant's string changes every ItemIDType
		 * comparison.
		 */
		private final String name;
		private Veltabex_Type(String s)
		{
			name = s;
		}
		
		@Override
		public String toString() 
		{
			return name;
		}
	}
	
	/**
	 * Holds one page or several accumulated pages of a browse result. total is the server's full
	 * count, offset is the index of the first item of the page as parsed, and Path is the request
	 * path the list belongs to.
	 */
	public static class VeltabexItemList
	{
		public int total;
		public int offset;
		public String Path;
		public ArrayList<VeltabexItem> Items;
		
		public VeltabexItemList()
		{
			total = 0;
			offset = 0;
			Path = "";
			Items = new ArrayList<VeltabexItem>();
		}
		
		/**
		 * Leaves offset as it is, so a reused list keeps its last page offset.
		 */
		public void clearData()
		{
			Items.clear();
			total = 0;
			Path = "";
		}
		
		/**
		 * Returns null instead of throwing for an index outside 0..size-1.
		 */
		public VeltabexItem getItem(int index)
		{
			if(index < 0 || index >= Items.size())
				return null;
			
			return Items.get(index);
		}
	}

	/**
	 * Either a menu entry, which needs only a title and an ItemPath relative to the base URL, or a
	 * media item filled by processBrowseItem. ItemIDType holds a Veltabex_Type display name.
	 */
	public static class VeltabexItem
	{
		public String ItemPath;
		public String ItemTitle;
		public String ImageURL;
		public String ItemURL;
		public String ImageID;
		public String ItemIDType;
		public String ItemID;
		public int Duration;
		public int TrackNumber;
		public boolean streamable;
		public String ReleaseDate;
		public String Resolution="";
		
		public ArrayList<VeltabexItemArtist> Artists = new ArrayList<VeltabexItemArtist>();
		public VeltabexItemAlbum Album = new VeltabexItemAlbum();
		public ArrayList<String> Genre = new ArrayList<String>();
		
		public String getSongDIDL()
		{
			if(ItemIDType == null || !ItemIDType.equalsIgnoreCase(Veltabex_Type.kVeltabexTrack.toString()))
				return "";
			StringBuilder sbDIDL = new StringBuilder();
			sbDIDL.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:xbmc=\"urn:schemas-xbmc-org:metadata-1-0/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");
			
			if(ItemPath != null && ItemPath.length() > 0)
				sbDIDL.append(String.format("<item id=\"%s\" " + " parentID=\"\" restricted=\"1\">", xmlText(ItemPath)));
			if(ItemTitle != null && ItemTitle.length() > 0)
				sbDIDL.append(String.format("<dc:title>%s</dc:title>", xmlText(ItemTitle)));
			
			// The creator is always the fixed text Unknown; the real performers are written as
			// upnp:artist elements.
			sbDIDL.append("<dc:creator>Unknown</dc:creator>");
			
			if(ReleaseDate != null && ReleaseDate.length() > 0)
				sbDIDL.append(String.format("<dc:date>%s</dc:date>", xmlText(ReleaseDate)));
			for(VeltabexItemArtist artist : Artists)
				sbDIDL.append(String.format("<upnp:artist>%s</upnp:artist>", xmlText(artist.Name)));
			for(String genric : Genre)
				sbDIDL.append(String.format("<upnp:genre>%s</upnp:genre>", xmlText(genric)));
			if(Album != null && Album.Title != null && Album.Title.length() > 0)
				sbDIDL.append(String.format("<upnp:album>%s</upnp:album>", xmlText(Album.Title)));
			sbDIDL.append(String.format("<upnp:albumArtURI>%s</upnp:albumArtURI>",xmlText(ImageURL)));
						
			if(TrackNumber > 0)
				sbDIDL.append(String.format("<upnp:originalTrackNumber>%d</upnp:originalTrackNumber>",TrackNumber));
			int dura_hours = 0;
			int dura_min = 0;
			int dura_sec = 0;
			// Splits whole seconds into h:mm:ss. For example, 3725 gives 1 hour, 2 minutes and 5
			// seconds, written as 1:02:05.000. Zero or a negative Duration is written as
			// 0:00:00.000.
			if(Duration > 0)
			{
				//convert duration
				dura_hours = Duration/3600;
				dura_min = (Duration%3600)/60;
				dura_sec = Duration%60;
			}
			sbDIDL.append(String.format("<res duration=\"%d:%02d:%02d.000\"",
											dura_hours, dura_min, dura_sec)); 
			// Only hi-res items get a resolution attribute; processBrowseItem sets Resolution to a
			// marker string for those.
			if(Resolution != null && Resolution.length() > 0)
				sbDIDL.append(String.format(" resolution=\"%s\"",xmlText(Resolution)));
			
			// The playback URI matches VELTABEX_TRACK_PLAYBACK_FORMAT, but & is written as &amp;
			// because the URI sits inside XML.
			sbDIDL.append(String.format(" protocolInfo=\":::\">veltabex://track?version=2&amp;trackId=%s</res>",xmlText(ItemID)));
			sbDIDL.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>");
			return sbDIDL.toString();
		}
		
		/**
		 * Passes null through. Any other value has <, >, & and quotes replaced by entities through
		 * TextUtils.htmlEncode.
		 */
		private static String xmlText(String value)
		{
			if(value == null)
				return null;
			return TextUtils.htmlEncode(value);
		}
	}
	
	/**
	 * processBrowseItem fills only Name.
	 */
	public static class VeltabexItemArtist
	{
		public String ID;
		public String Name;
		public String Type;
	}
	
	/**
	 * processBrowseItem fills only Title, taken from the track's album object.
	 */
	public static class VeltabexItemAlbum
	{
		public String ID;
		public String Title;
		public String CoverID;
	}
	
	/**
	 * Builds a relative search path from the item type and a lower-cased, URL-encoded query. For
	 * example, "Miles Davis" with kVeltabexArtist gives artist/search?query=miles+davis. Other
	 * types give null, and an encoding failure gives "". Value must not be null.
	 */
	public static String getSearchString(String Value, Veltabex_Type qtype)
	{
		String RootString = "";
		if(qtype == Veltabex_Type.kVeltabexAlbum)
			RootString += VELTABEX_ALBUM_ITEM;
		else if (qtype == Veltabex_Type.kVeltabexArtist)
			RootString += VELTABEX_ARTIST_ITEM;
		else if (qtype == Veltabex_Type.kVeltabexPlaylist)
			RootString += VELTABEX_PLAYLIST_ITEM;
		else if(qtype == Veltabex_Type.kVeltabexTrack)
			RootString += VELTABEX_TRACK_ITEM;
		else
			return null;
		
		RootString += "/search";
		String SearchKey = Value.toLowerCase(Locale.US);
		try
		{
			RootString += String.format("?query=%s", URLEncoder.encode(SearchKey,"UTF-8"));
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			RootString = "";
		}
		return RootString;
	}
	
	/**
	 * Only a non-empty cached string is parsed; otherwise RootItems is left as it is.
	 */
	public void LoadVeltabexRootString()
	{
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);					
		String SavedString = settings.getString(VELTABEX_ROOT_STRING, "");
		if(SavedString != null && !SavedString.isEmpty())
			UpdateRootString(SavedString);	
	}
	
	/**
	 * Blocks on the network, so it must not run on the UI thread. Pages through the children of
	 * ItemId 30 at a time and returns DIDL strings for the streamable tracks only. Returns null
	 * when ItemId is null or the credentials are missing, and otherwise an array that may be
	 * empty.
	 */
	public String[] initChildernDIDLsFor(String ItemId)
	{
		if(ItemId == null)
			return null;
		
		String getPath = ItemId;
		ArrayList<String> didls = new ArrayList<String>();
		int indexCount = 0;
		final int GetCount = 30;
		
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return null;
		
		String	RequestURL = VELTABEX_BASE_URL;
		RequestURL += getPath;

		// Adds ? or & depending on whether the path already carries a query, so the credentials
		// always join the query correctly.
		if(TextUtils.indexOf(RequestURL, "?")== -1)
			RequestURL += "?";
		else
			RequestURL += "&";
		String Params = String.format("app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		RequestURL += Params;
		
		String SendURL = RequestURL;
		// SendURL is rebuilt from RequestURL on each pass; setting it to null is the only way out
		// of the loop.
		while(SendURL != null)
		{
			SendURL = RequestURL;
			// The first page carries no offset parameter, and later pages start at the number of
			// items already received.
			if(indexCount > 0)
			{
				SendURL += String.format("&offset=%d", indexCount);
			}
			if(GetCount > 0)
			{
				SendURL += String.format("&limit=%d", GetCount);
			}
			
			String Json = "";
			StringBuilder sb = new StringBuilder();
			URL url;
			BufferedReader br = null;
			// A failed read leaves Json empty. processJsonData cannot parse that and returns null,
			// which ends the loop below.
			try {
				InputStream is;
				url = new URL(SendURL);
				is = url.openStream();  
				br = new BufferedReader(new InputStreamReader(is));
			    String line;
			    while ((line = br.readLine()) != null) {
			        sb.append(line);
			    }
			    Json = sb.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally
			{
				if(br != null)
				{
					try 
					{
						br.close();
					} catch (IOException e) {}
				}
			}
			VeltabexItemList ListItem = processJsonData(Json, ItemId);			
			if(ListItem != null)
			{
				for(int i = 0; i < ListItem.Items.size(); i++)
				{
					if(ListItem.getItem(i).streamable)
						didls.add(ListItem.getItem(i).getSongDIDL());
				}
				// Stops on an empty page or once the DIDL count reaches total. For example, with a
				// total of 45 and every track streamable, 30 DIDLs arrive first and the next page
				// adds 15. Non-streamable tracks keep the count lower, so the loop then runs until
				// a page comes back empty.
				if(ListItem.Items.size() <= 0 || didls.size() >= ListItem.total)
				{
					SendURL = null;
				}
				else
				{
					SendURL = RequestURL;
					indexCount += ListItem.Items.size();
				}
			}
			else
				SendURL = null;
		}
		
		String[] didlsecArrays = new String[didls.size()];
		didls.toArray(didlsecArrays);
		return didlsecArrays;
	}
	
	/**
	 * Stores the search path and a title such as "jazz - Album" as the data store's current
	 * location, then asks the browse view to reload.
	 */
	public void searchForString(String itemStr ,Veltabex_Type qtype)
	{
		DataStorageAndSorting DataStore = getDataStore();
		String RootString = getSearchString(itemStr, qtype);
		String Title = itemStr + " - " + qtype.toString();
		DataStore.SaveVeltabexCurrentLocation(RootString, Title);
		MainWindowController.mainWindow.browseViewController.ReloadVeltabex();
	}
	
	/**
	 * Expects an object of the form {"user":{"id":n}}. On success the state becomes Ok, the browse
	 * view reloads, and GetRootString runs now that UserID is set. On a parse error the state
	 * becomes Failed and UserID keeps its old value.
	 */
	public void UpdateCurrentUserID(String JSONValue)
	{
		try {
			JSONObject userObj = new JSONObject(JSONValue);
			JSONObject userSub = userObj.getJSONObject("user");
			int NewUserID = userSub.getInt("id");
			
			UserID = NewUserID;
			CurrentState = kVeltabexOk;
			MainWindowController.mainWindow.browseViewController.ReloadVeltabex();
			GetRootString();
		} catch (JSONException e) {
			e.printStackTrace();
			CurrentState = kVeltabexFailed;
		}
	}
	
	/**
	 * Does nothing without an app id and token. Otherwise it starts an asynchronous request whose
	 * answer arrives in HandleRetJSON under TASK_GET_USERID.
	 */
	public void GetUserID()
	{
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return;
		
		String	SessionAccess = VELTABEX_BASE_URL;
		SessionAccess += "user/update?";
		SessionAccess += String.format("app_id=%s&user_auth_token=%s",app_id,user_auth_token);
		URLAccessTask LoginTask = new URLAccessTask(TASK_GET_USERID);
		LoginTask.execute(SessionAccess);
	}
	
	/**
	 * Entry point of the login chain. With no token it asks LuminController to log in, at most
	 * three times and only when a username is known; without a username the state becomes Failed.
	 * Once the retries are used up it returns without changing anything. With a token it resets
	 * the retry count and continues with GetUserID.
	 */
	public void GetVeltabexToken()
	{	
		SessionID = LuminController.getInstance().getVeltabexToken();
		if(SessionID == null || SessionID.isEmpty())
		{
			if(veltabexRetry < 3)
			{
				veltabexRetry++;
				if(LuminController.getInstance().isVeltabexHaveUsername())
				{
					LuminController.getInstance().CredentialServiceLogin(VELTABEX_SERVICE_ID);
					CurrentState = kVeltabexLoggingIn;
				}
				else
				{
					CurrentState = kVeltabexFailed;
				}
			}
		}
		else
		{
			veltabexRetry = 0;
			CurrentState = kVeltabexGotToken;
			GetUserID();
		}
	}
	
	/**
	 * Resets only the user id and the state; the token, retry count, root menu and CurrentList are
	 * left as they are.
	 */
	public void clearVeltabexData()
	{
		UserID = -1;
		CurrentState = kVeltabexUnknown;
	}
	
	/**
	 * Expects a JSON array of two-element arrays holding a title and a path, for example
	 * [["Discover","album/getFeatured"]]. Reading stops at the first element that is not an array.
	 * A JSON error keeps the entries parsed so far, and an empty result falls back to the four
	 * default entries.
	 */
	public void UpdateRootString(String JSONValue)
	{
		RootItems.clear();
		try {
			JSONArray resultArray = new JSONArray(JSONValue);
			JSONArray Child = resultArray.optJSONArray(0);
			int i = 0;
			while(Child != null)
			{
				String ChilTag = Child.getString(0);
				String Result = Child.getString(1);
				// The next element is fetched before the null check, so continue cannot repeat the
				// same element forever.
				Child = resultArray.optJSONArray(++i);
				if(ChilTag == null || Result == null)
					continue;
				VeltabexItem Childitem = new VeltabexItem();
				Childitem.ItemTitle = ChilTag;
				Childitem.ItemPath = Result;
				RootItems.add(Childitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Initial Veltabex Button
		if(RootItems.isEmpty())
		{
			VeltabexItem Childitem = new VeltabexItem();
			Childitem.ItemTitle = "Discover";
			Childitem.ItemPath = VELTABEX_RECOMMANDATION_PATH;
			RootItems.add(Childitem);
			
			Childitem = new VeltabexItem();
			Childitem.ItemTitle = "Playlists";
			Childitem.ItemPath = VELTABEX_USER_PLAYLISTS_PATH;
			RootItems.add(Childitem);
			
			Childitem = new VeltabexItem();
			Childitem.ItemTitle = "Favorites";
			Childitem.ItemPath = VELTABEX_USER_FAVORITES_PATH;
			RootItems.add(Childitem);
			
			Childitem = new VeltabexItem();
			Childitem.ItemTitle = "Purchases";
			Childitem.ItemPath = VELTABEX_USER_PURCHASES_PATH;
			RootItems.add(Childitem);
		}
	}
	
	/**
	 * Does nothing until UserID is known. A stored time that is missing reads as 0, so the first
	 * call after install always fetches; after that a fetch happens only when at least 86400
	 * seconds (one day) have passed since the stored time.
	 */
	public void GetRootString()
	{
		if(UserID < 0)
			return;
		
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
		Date date = new Date(System.currentTimeMillis());
		Date myDate = new Date(settings.getLong(VELTABEX_UPDATE_TIME, 0));
		if( (date.getTime() - myDate.getTime()) /1000 >= 86400)
		{
			URLAccessTask LoginTask = new URLAccessTask(TASK_GET_ROOT_STR);
			LoginTask.execute(VELTABEX_CONFIG_ROOT_SRC);
		}
	}
	
	/**
	 * Routes each finished task's answer by the tag it was created with; a null or empty tag is
	 * ignored.
	 */
	@Override
	public void HandleRetJSON(String TaskTag, String RetJSON)
	{
		if(TaskTag == null || TaskTag.length() == 0)
			return;
		if(TaskTag.equals(TASK_GET_ROOT_STR))
		{
			SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);					
			SharedPreferences.Editor editor = settings.edit();
			// Saves a first timestamp if none exists. The cache, the menu and the timestamp are
			// replaced only when the answer differs from the cached text, ignoring case; an
			// unchanged answer leaves the stored time as it was.
			String SavedString = settings.getString(VELTABEX_ROOT_STRING, "");
			long time = settings.getLong(VELTABEX_UPDATE_TIME, (long)0);
			if(time == 0)
			{
				Date date = new Date(System.currentTimeMillis());
				editor.putLong(VELTABEX_UPDATE_TIME, date.getTime());
				editor.commit();
			}
			if(SavedString == null || SavedString.isEmpty() || !SavedString.equalsIgnoreCase(RetJSON))
			{
				UpdateRootString(RetJSON);
				Date date = new Date(System.currentTimeMillis());
				editor.putString(VELTABEX_ROOT_STRING, RetJSON);
				editor.putLong(VELTABEX_UPDATE_TIME, date.getTime());
				editor.commit();
			}
		}
		else if(TaskTag.equals(TASK_GET_USERID))
		{
			UpdateCurrentUserID(RetJSON);
		}
		else if(TaskTag.startsWith(TASK_GET_DATA))
		{
			// Strips the prefix to recover the requested path. For example, the tag
			// GetDataalbum/getFeatured?type=new-releases yields
			// album/getFeatured?type=new-releases.
			processBrowseData(TaskTag.substring(TASK_GET_DATA.length()),RetJSON);
		}
	}
	
	// Follows the path down (at most 5 levels) until an item with an image is found
	public static String getURLFromObject(String Path)
	{
		String GetID = Path;
		int retry = 0;
		while(retry < 5)
		{
			InputStream inStream = null;
			try
			{
				// The Discover paths are menus built locally, so they are replaced by a real
				// featured-album query (new releases, filtered by genre when one is given).
				if(GetID.equals(VELTABEX_RECOMMANDATION_PATH))
					GetID = String.format("%s?type=%s", VELTABEX_RECOMMANDATION_PATH, VELTABEX_FEATURED_NEW_RELEASES);
				else if(GetID.equals(String.format("%s/ALL", VELTABEX_RECOMMANDATION_PATH)))
					GetID = String.format("%s?type=%s", VELTABEX_RECOMMANDATION_PATH, VELTABEX_FEATURED_NEW_RELEASES);
				else if(GetID.startsWith("?genre_id="))
					GetID = String.format("%s%s&type=%s", VELTABEX_RECOMMANDATION_PATH, GetID, VELTABEX_FEATURED_NEW_RELEASES);
				
				String app_id = LuminController.getInstance().getVeltabexAppID();	
				String user_auth_token = LuminController.getInstance().getVeltabexToken();
				if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
					return null;
				
				String	RequestURL = VELTABEX_BASE_URL;
				RequestURL += GetID;
				if(TextUtils.indexOf(RequestURL, "?")== -1)
					RequestURL += "?";
				else
					RequestURL += "&";
				String Params = String.format("app_id=%s&user_auth_token=%s", app_id, user_auth_token);
				RequestURL += Params;
				RequestURL += String.format("&offset=%d", 0);
				RequestURL += String.format("&limit=%d", 1);
				
				URLConnection urlConnection = new URL(RequestURL).openConnection();
				urlConnection.setConnectTimeout(3000);
				StringBuilder sb = new StringBuilder();
				inStream = urlConnection.getInputStream();
				int total = 0;
				int length = 0;
				byte[] buffer = new byte[8192];
				while ((length = inStream.read(buffer)) != -1) {
					// The cap is checked before each chunk is added, so reading stops once 1048576
					// bytes have already been read.
					if (total >= 1024 * 1024) {
						return "";
					}
					total += length;
					sb.append(new String(buffer, 0, length));
				}
				String Json = sb.toString();
				// Parsed through the shared instance, since this method is static and
				// processJsonData is not.
				VeltabexItemList ListItem = MainWindowController.mVeltabexManager.processJsonData(Json, GetID);
				if(ListItem.Items.size() > 0)
				{
					VeltabexItem Child = ListItem.Items.get(0);
					if(Child.ImageURL != null && Child.ImageURL.length() != 0)
						return Child.ImageURL;
					// An empty list leaves GetID unchanged, so the same request is repeated until
					// the five tries run out.
					GetID = Child.ItemPath;
				}
				retry++;
			}
			catch (Exception e)
			{
				return null;
			}
			finally
			{
				if(inStream != null)
				{
					try { inStream.close(); } catch (IOException e) {}
				}
			}
		}
		return null;
	}
	
	private DataStorageAndSorting getDataStore() {
		return MainWindowController.mainWindow.browseViewController.dataStore;
	}
	
	/**
	 * Fetches JSON at the given URL in the background, takes its "image" field or the "image" of
	 * the first entry in "items", resizes it through ParseImageURL using ItemType as the size
	 * text, and hands it to the shared image fetcher for LoadImage.
	 */
	public class PictureLoadTask extends URLAccessTask
	{
		private ImageView LoadImage = null;
		private String ItemType = null;
		private int ImageViewType = 0;
		public PictureLoadTask(ImageView loadImage, String itemType, int imageType)
		{
			LoadImage = loadImage;
			ItemType = itemType;
			ImageViewType = imageType;
		}
		@Override
		protected String doInBackground(String... params) {
			int nCount = params.length;
			String InputURL = "";
			if(nCount == 0)
				return "";
			InputURL = params[0];
			String RetString = "";
			
			if(InputURL == null || InputURL.length() == 0)
				return RetString;
			
			URL url = null;
			String  BufferStr = null;
			BufferedReader in = null;
			try {
				
				url = new URL(InputURL);
			    in = new BufferedReader(     
			            new InputStreamReader(     
			            		url.openStream()));
			    while((BufferStr = in.readLine()) != null)
			    {
			    	RetString += BufferStr;
			    }
			    in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(in != null)
				{
					try { in.close(); } catch (IOException e) {}
				}
			}
			return RetString;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			//begin image parse here
			JSONObject resultObj = null;
			String finalImageID = null;
			try {
				resultObj = new JSONObject(result);
				// optString with a null fallback returns null when the key is absent, which is
				// what triggers the look into the items array.
				finalImageID = resultObj.optString("image", null);
				if(finalImageID == null)
				{
					JSONArray itemArray = resultObj.getJSONArray("items");
					if(itemArray !=null)
					{
						JSONObject item0 = itemArray.getJSONObject(0);
						finalImageID = item0.getString("image");
					}
				}							
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(finalImageID !=null)
			{
				String finalURL = ParseImageURL(finalImageID,ItemType);
				MainWindowController.mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_500x500));
				MainWindowController.mImageFetcher.loadImage(finalURL,LoadImage,4);
			}
		}
	}
	/**
	 * Replaces the size part of an image URL. It looks for an underscore whose distance to the
	 * last dot is 3 or 4, meaning two or three characters between them, and puts Size there. For
	 * example, cover_600.jpg with Size 230 has its underscore at 5 and dot at 9 (distance 4) and
	 * becomes cover_230.jpg. With no underscore or no dot the URL is returned unchanged; null or
	 * empty input gives null.
	 */
	public static String ParseImageURL(String URL, String Size)
	{
		if(URL == null || URL.length() == 0)
			return null;

		int UnderPos = URL.indexOf("_");
		int LastDotPos = URL.lastIndexOf(".");
		
		if(UnderPos == -1 || LastDotPos == -1)
			return URL;
		
		while(true)
		{
			// An underscore at or after the last dot ends the search and leaves the URL unchanged.
			if(UnderPos >= LastDotPos)
				break;
			int bitrateLenth = LastDotPos - UnderPos;
			if(bitrateLenth == 3 || bitrateLenth == 4)
			{
				StringBuffer buffer = new StringBuffer(URL);
				buffer.replace(UnderPos + 1, LastDotPos, Size);
				URL = buffer.toString();
				break;
			}
			UnderPos = URL.indexOf("_",UnderPos + 1);
			if(UnderPos == -1)
				break;
		}
		return URL;
	}
	
	/**
	 * True when the first non-empty "/" segment starts with favorite. For example,
	 * favorite/getUserFavorites?type=albums gives true.
	 */
	public static boolean isFavoritePath(String ItemPath)
	{
		String[] pathItem = TextUtils.split(ItemPath,"/");
		ArrayList<String> list = new ArrayList<String>();
		for( String s : pathItem)
		{
			if(s != null && s.length() > 0)
				list.add(s);
		}
		pathItem = list.toArray(new String[list.size()]);
		if(pathItem.length > 0 && pathItem[0].startsWith(VELTABEX_FAVORITE_ITEM))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True only when there are at least two non-empty segments, the first starting with playlist
	 * and the second with getUserPlaylists. For example, playlist/getUserPlaylists gives true,
	 * while playlist/get?playlist_id=7 gives false.
	 */
	public static boolean isUserPlaylistPath(String ItemPath)
	{
		String[] pathItem = TextUtils.split(ItemPath,"/");
		ArrayList<String> list = new ArrayList<String>();
		for( String s : pathItem)
		{
				if(s != null && s.length() > 0)
					list.add(s);
		}
		pathItem = list.toArray(new String[list.size()]);
		
		if(pathItem.length <= 1)
			return false;
		
		if(pathItem[0].startsWith(VELTABEX_PLAYLIST_ITEM) && pathItem[1].startsWith("getUserPlaylists"))
			return true;

		return false;
	}
	
	/**
	 * Blocks on the network. Fetches the playlist and compares its owner.id with the shared
	 * instance's UserID. Returns false on missing credentials, an answer over 1 MiB, a non-object
	 * answer, a missing owner or id, or any exception.
	 */
	public static boolean isPlaylistOwner(String PlaylistId)
	{
		JSONObject playlistObj = null;
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		boolean result = false;
		
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return result;
		
		HttpURLConnection urlConnection = null;
		String	RequestURL = VELTABEX_BASE_URL;
		RequestURL += String.format("%s/get?playlist_id=%s&",VELTABEX_PLAYLIST_ITEM,PlaylistId);
		
		String Params = String.format("&app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		RequestURL += Params;
		try
		{
			URL url = new URL(RequestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			String Json = "";
			if (urlConnection != null) {
				int total = 0;
				int length = 0;
				StringBuilder sb = new StringBuilder();
				InputStream inStream = urlConnection.getInputStream();
				byte[] buffer = new byte[8192];
				while ((length = inStream.read(buffer)) != -1) {
					if (total >= 1024 * 1024) {
						return false;
					}
					total += length;
					sb.append(new String(buffer, 0, length));
				}
				urlConnection.disconnect();
				urlConnection = null;
				Json = sb.toString();
				Object nextdata = new JSONTokener(Json).nextValue();
				if (nextdata instanceof JSONObject) 
				{
					playlistObj = (JSONObject) nextdata;
					if(playlistObj.has(VELTABEX_PLAYLIST_OBJECT_OWNER))
					{
						JSONObject userObj = playlistObj.getJSONObject(VELTABEX_PLAYLIST_OBJECT_OWNER);
						if( userObj.has(VELTABEX_PERFORMER_OBJECT_ID))
						{
							int id = userObj.getInt(VELTABEX_PERFORMER_OBJECT_ID);
							if(id == MainWindowController.mVeltabexManager.UserID)
								result = true;
						}
					}
				}				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null) 
				urlConnection.disconnect();
		}
		return result;
	}
	
	/**
	 * Blocking request to favorite/create with album_ids, artist_ids or track_ids chosen by
	 * ItemIDType; any other type returns without a request. ItemIDType must not be null. Failures
	 * are only printed.
	 */
	public static void AddFavorite(VeltabexItem veltabexObject)
	{
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return;
		
		HttpURLConnection urlConnection = null;
		String	RequestURL = VELTABEX_BASE_URL;
		RequestURL += String.format("%s/create?", VELTABEX_FAVORITE_ITEM);
		
		String qparams = "";
		if(veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexAlbum.toString()) || 
			veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexAlbum.toString()))
			qparams = String.format("album_ids=%s", veltabexObject.ItemID);
		else if(veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexArtist.toString()))
			qparams = String.format("artist_ids=%s", veltabexObject.ItemID);
		else if(veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexTrack.toString()))
			qparams = String.format("track_ids=%s", veltabexObject.ItemID);
		else
			return;
		
		RequestURL += qparams;

		String Params = String.format("&app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		RequestURL += Params;
		try
		{
			URL url = new URL(RequestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.connect();
			InputStream inStream = urlConnection.getInputStream();
			
			//do not processing the result, discard it.
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
			urlConnection = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null) 
				urlConnection.disconnect();
		}
	}
	
	/**
	 * Same as AddFavorite but calls favorite/delete; the same type rules and the same silent
	 * failure handling apply.
	 */
	public static void RemoveFavorite(VeltabexItem veltabexObject)
	{
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return;
		
		HttpURLConnection urlConnection = null;
		String	RequestURL = VELTABEX_BASE_URL;
		RequestURL += String.format("%s/delete?", VELTABEX_FAVORITE_ITEM);
		
		String qparams = "";
		if(veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexAlbum.toString()) || 
			veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexAlbum.toString()))
			qparams = String.format("album_ids=%s", veltabexObject.ItemID);
		else if(veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexArtist.toString()))
			qparams = String.format("artist_ids=%s", veltabexObject.ItemID);
		else if(veltabexObject.ItemIDType.equals(Veltabex_Type.kVeltabexTrack.toString()))
			qparams = String.format("track_ids=%s", veltabexObject.ItemID);
		else
			return;
		
		RequestURL += qparams;

		String Params = String.format("&app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		RequestURL += Params;
		try
		{
			URL url = new URL(RequestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.connect();
			InputStream inStream = urlConnection.getInputStream();
			
			//do not processing the result, discard it.
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
			urlConnection = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null) 
				urlConnection.disconnect();
		}
	}
	
	/**
	 * Blocks on the network. Pages through the user's playlists and returns the id of the first
	 * one whose name matches Name exactly, case included. Returns null for a null Name or missing
	 * credentials. Returns "" when there is no match, when the answer lacks "playlists", or when
	 * it passes 1 MiB, and returns whatever was found so far after an exception.
	 */
	public static String GetPlaylistId(String Name)
	{
		JSONObject jsonobject = null;
		String result = "";
		
		if(Name == null)
			return null;
		
		int totalitems = 0;
		int offset = 0;
		int limit = 30;
		
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return null;
		
		HttpURLConnection urlConnection = null;
		String	RequestURL = VELTABEX_BASE_URL;
		RequestURL += VELTABEX_USER_PLAYLISTS_PATH;
		RequestURL += String.format("?app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		String SendURL = RequestURL;
		loop:while(offset <= totalitems)
		{
			try
			{
				SendURL = RequestURL;
				if (offset > 0)
				{
					SendURL += String.format("&offset=%d", offset);
				}
				SendURL += String.format("&limit=%d", limit);
				URL url = new URL(SendURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10 * 1000);
				String Json = "";
				if (urlConnection != null) {
					int total = 0;
					int length = 0;
					StringBuilder sb = new StringBuilder();
					InputStream inStream = urlConnection.getInputStream();
					byte[] buffer = new byte[8192];
					while ((length = inStream.read(buffer)) != -1) {
						if (total >= 1024 * 1024) {
							return "";
						}
						total += length;
						sb.append(new String(buffer, 0, length));
					}
					urlConnection.disconnect();
					urlConnection = null;
					Json = sb.toString();
					JSONObject playlistObj = null;
					Object nextdata = new JSONTokener(Json).nextValue();
					if (nextdata instanceof JSONObject) 
					{
						playlistObj = (JSONObject) nextdata;
						if(!playlistObj.has("playlists"))
						{
							return "";
						}
						playlistObj = playlistObj.getJSONObject("playlists");
						// The server's total, offset and limit override the local values, so later
						// pages follow its paging.
						if (playlistObj.has("total")) 
						{
							totalitems = playlistObj.getInt("total");
						}
						if (playlistObj.has("offset")) 
						{
							offset = playlistObj.getInt("offset");
						}
						if (playlistObj.has("limit")) 
						{
							limit = playlistObj.getInt("limit");
						}
						JSONArray itemlist = playlistObj.getJSONArray("items");
						for(int i = 0; i < itemlist.length(); i++)
						{
							jsonobject = itemlist.getJSONObject(i);
							if(jsonobject.has("name"))
							{
								String title = jsonobject.getString("name");
								if(title.contentEquals(Name))
								{
									if(jsonobject.has("id"))
									{
										result = jsonobject.getString("id");
										// The labeled break leaves both the item loop and the
										// paging loop once a match is found.
										break loop;
									}
								}
							}
						}
						// For example, with a total of 45, a first page of 30 moves offset to 30
						// and the loop goes on. The next 15 move it to 45, which is not below the
						// total, so "" is returned.
						offset += itemlist.length();
						if(offset >= totalitems)
						{
							return "";
						}
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				break;
			}
			finally
			{
				if (urlConnection != null)
				{
					urlConnection.disconnect();
					urlConnection = null;
				}
			}
		}
			
		return result;
	}
	
	/**
	 * Form-encodes a value as UTF-8 and falls back to the raw value if that charset is not
	 * available.
	 */
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	/**
	 * Blocking request to playlist/create. Name and Description are URL-encoded, but TrackIDs is
	 * appended exactly as given. The answer is read once and discarded, and failures are only
	 * printed.
	 */
	public static void CreatePlaylist(String Name, String Description, String TrackIDs)
	{
		if(Name == null)
			return;
		
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return;
		
		String	RequestURL = VELTABEX_BASE_URL;
		
		String qparams = String.format("%s/create?name=%s&track_ids=%s", VELTABEX_PLAYLIST_ITEM, encodeParam(Name), TrackIDs);
		RequestURL += qparams;
		
		if(Description != null && !Description.isEmpty())
			RequestURL += String.format("&description=%s", encodeParam(Description));
		
		String Params = String.format("&app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		RequestURL += Params;
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL(RequestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.connect();
			InputStream inStream = urlConnection.getInputStream();
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null) 
				urlConnection.disconnect();
		}
	}
	
	/**
	 * Blocking request to playlist/update that sends only the fields that are non-null and
	 * non-empty; TrackIDs again goes in unencoded. The answer is discarded.
	 */
	public static void UpdatePlaylist(String playlistID, String Name, String Description, String TrackIDs)
	{
		if(playlistID == null)
			return;
	
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return;
		
		String	RequestURL = VELTABEX_BASE_URL;
		
		String qparams = String.format("%s/update?playlist_id=%s", VELTABEX_PLAYLIST_ITEM, playlistID);
		RequestURL += qparams;
		
		if(Name != null && !Name.isEmpty())
			RequestURL += String.format("&name=%s",encodeParam(Name));
		if(Description != null && !Description.isEmpty())
			RequestURL += String.format("&description=%s", encodeParam(Description));
		if(TrackIDs != null && !TrackIDs.isEmpty())
			RequestURL += String.format("&track_ids=%s", TrackIDs);
		
		String Params = String.format("&app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		RequestURL += Params;
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL(RequestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.connect();
			InputStream inStream = urlConnection.getInputStream();
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null) 
				urlConnection.disconnect();
		}
	}
	
	/**
	 * Guesses what a path lists from its segments and query. For example, album/getFeatured gives
	 * Featured, album/getFeatured?type=new-releases gives Album, album/get?album_id=5 gives
	 * AlbumList, favorite/getUserFavorites?type=tracks gives TrackList, and
	 * playlist/get?playlist_id=7 gives TrackList.
	 */
	public static Veltabex_Type getVeltabexTypeForPath(String Path)
	{
	    String[] arg = TextUtils.split(Path,"\\?");
	    ArrayList<String> list = new ArrayList<String>();
	    for( String s : arg)
	    {
	    	if(s != null && s.length() > 0)
	    		list.add(s);
	    }
	    // Empty pieces are dropped, so a path that starts with ? keeps only its query. For
	    // example, ?genre_id=3 is treated as the path genre_id=3, matches the genre check and
	    // gives Genre.
	    arg = list.toArray(new String[list.size()]);
	    
	    ArrayList<String> arglist = new ArrayList<String>();
	    if(arg.length > 1)
	    {
	        String[] paramItem = TextUtils.split(arg[1],"&");
		    for( String s : paramItem)
		    {
		    	if(s != null && s.length() > 0)
		    		arglist.add(s);
		    }
	    }

	    if(list.size() != 0)
	    {    	
	    	String[] pathItem = TextUtils.split(list.get(0),"/");
	    	list.clear();
	    	for( String s : pathItem)
	    	{
	    		if(s != null && s.length() > 0)
	    			list.add(s);
	    	}
	    	
	    	// A path made only of slashes falls back to Album, the same default used for any
	    	// unknown first segment.
	    	if(list.size() == 0)
	    		return Veltabex_Type.kVeltabexAlbum;
	    	
		    if(list.get(0).startsWith(VELTABEX_TRACK_ITEM)) //track
		    {
		    	if(list.size() > 1 && list.get(1).equals("search"))
		    		return Veltabex_Type.kVeltabexTrackList;
		    	else
		    		return Veltabex_Type.kVeltabexTrack;
		    }
		    else if(list.get(0).startsWith(VELTABEX_ALBUM_ITEM)) //album
		    {
		    	if(list.size() > 1)
		    	{
			    	if(list.get(1).equals("getFeatured"))
			    	{
			    		if(arglist.size() > 0)
			    		{
				    		for(String param : arglist)
				    		{
				    			if(param.startsWith("type="))
				    				return Veltabex_Type.kVeltabexAlbum;
				    		}
				    		
			    		}
			    		return Veltabex_Type.kVeltabexFeatured;
			    	}
			    	else if(list.get(1).equals("get"))
			    	{
			    		if(arglist.size() > 0)
			    		{
				    		for(String param : arglist)
				    		{
				    			if(param.startsWith("album_id="))
				    				return Veltabex_Type.kVeltabexAlbumList;
				    		}
			    		}
			    	}
		    	}
		    	return Veltabex_Type.kVeltabexAlbum;
		    }
		    else if(list.get(0).startsWith(VELTABEX_FAVORITE_ITEM)) //favorite
		    {
		    	if(arglist.size() > 0)
		    	{
		    		for(String param : arglist)
		    		{
		    			if(param.startsWith("type="))
		    			{
		    				if(param.endsWith("albums"))
		    					return Veltabex_Type.kVeltabexAlbum;
		    				else if(param.endsWith("artists"))
		    					return Veltabex_Type.kVeltabexArtist;
		    				else if(param.endsWith("tracks"))
		    					return Veltabex_Type.kVeltabexTrackList; 
		    			}
		    		}
		    		
		    	}
		    	return Veltabex_Type.kVeltabexFavorite;
		    }
		    else if(list.get(0).startsWith("purchase")) //purchase
		    {
		    	if(arglist.size() > 0)
		    	{
		    		for(String param : arglist)
		    		{
		    			if(param.startsWith("type="))
		    			{
		    				if(param.endsWith("albums"))
		    					return Veltabex_Type.kVeltabexAlbum;
		    				else if(param.endsWith("tracks"))
		    					return Veltabex_Type.kVeltabexTrackList; 
		    			}
		    		}		    		
		    	}
		    	return Veltabex_Type.kVeltabexPurchase;
		    }
		    else if(list.get(0).startsWith(VELTABEX_ARTIST_ITEM)) //artist
		    {
		    	if(arglist.size() > 0)
		    	{
		    		for(String param : arglist)
		    		{
		    			if(param.startsWith("extra="))
		    			{
		    				if(param.endsWith("albums"))
		    					return Veltabex_Type.kVeltabexAlbum;
		    			}
		    		}
		    		
		    	}
		    	return Veltabex_Type.kVeltabexArtist;
		    }
		    else if(list.get(0).startsWith(VELTABEX_PLAYLIST_ITEM)) //playlist
		    {			    	
		    	if(list.size() > 1 && list.get(1).equals("get"))
		    		return Veltabex_Type.kVeltabexTrackList;
		    	else
		    		return Veltabex_Type.kVeltabexPlaylist;
		    }
		    else if(list.get(0).startsWith("genre")) //genre
		    	return Veltabex_Type.kVeltabexGenre;
		    else
		    	return Veltabex_Type.kVeltabexAlbum; // default is album
	    }
	    else
	    	return Veltabex_Type.kVeltabexAlbum; // default is album
	}
	
	/**
	 * Returns true when the list was built locally and has already been handed to the callback.
	 * Returns false when no username or credentials are known, and also when an asynchronous
	 * request was started, whose result arrives later through processBrowseData. Idx and Count
	 * become offset and limit only when they are positive.
	 */
	public boolean getArrayObjectForRoot(String Value, int Idx,final int Count)
	{
		String UserName = LuminController.getInstance().getVeltabexUserName();
		if(UserName == null || UserName.length() == 0)
			return false;
		String NewPath = Value;
		VeltabexItemList RetItems = new VeltabexItemList();
		
		// An empty or null value serves the root menu from RootItems, with Path set to "0".
		if(Value == null|| Value.length() == 0 || Value == "0")
		{
			RetItems.Items.addAll(RootItems);
			RetItems.total = RetItems.Items.size();
			RetItems.Path = "0";
			CurrentList = RetItems;
			
			if(callback != null)
				callback.VeltabexListcallback("0",CurrentList);	
			
			return true;
		}
		else if(Value.equals(VELTABEX_RECOMMANDATION_PATH))
			NewPath = VELTABEX_GENRE_LIST_PATH;
		else if(Value.equals(String.format("%s/ALL", VELTABEX_RECOMMANDATION_PATH)))
		{
			// The all-genres menu is built locally with six featured entries and needs no request.
			VeltabexItem Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "New Releases";
			Childitem0.ItemPath = String.format("%s?type=%s",VELTABEX_RECOMMANDATION_PATH,VELTABEX_FEATURED_NEW_RELEASES);
			RetItems.Items.add(Childitem0);
			
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Veltabex Playlists";
			Childitem0.ItemPath = String.format("%s?type=%s",VELTABEX_DISCOVER_PLAYLIST_PATH,VELTABEX_FEATURED_EDITOR_PICKS);
			RetItems.Items.add(Childitem0);
			
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Select by Veltabex";
			Childitem0.ItemPath = String.format("%s?type=%s",VELTABEX_RECOMMANDATION_PATH,VELTABEX_FEATURED_EDITOR_PICKS);
			RetItems.Items.add(Childitem0);
			
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Bestsellers";
			Childitem0.ItemPath = String.format("%s?type=%s",VELTABEX_RECOMMANDATION_PATH,VELTABEX_FEATURED_BEST_SELLER);
			RetItems.Items.add(Childitem0);
			
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Most Streamed";
			Childitem0.ItemPath = String.format("%s?type=%s",VELTABEX_RECOMMANDATION_PATH,VELTABEX_FEATURED_MOST_STREAMED);
			RetItems.Items.add(Childitem0);
			
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Press Awards";
			Childitem0.ItemPath = String.format("%s?type=%s",VELTABEX_RECOMMANDATION_PATH,VELTABEX_FEATURED_PRESS_AWARDS);
			RetItems.Items.add(Childitem0);
			
			RetItems.total = RetItems.Items.size();
			RetItems.Path = Value;
			CurrentList = RetItems;
			
			if(callback != null)
				callback.VeltabexListcallback(Value,CurrentList);	
			return true;
		}
		else if(Value.startsWith("?genre_id="))
		{
			// playlist/getFeatured expects "genre_ids" instead of "genre_id"
			StringBuffer playliststring = new StringBuffer(Value);
			// Index 9 is just after "?genre_id", so ?genre_id=12 becomes ?genre_ids=12, which is
			// used only for the playlist entry.
			playliststring.insert(9,"s");

			String qparams = String.format("%s&type=%s",Value,VELTABEX_FEATURED_NEW_RELEASES);
			VeltabexItem Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "New Releases";
			Childitem0.ItemPath = String.format("%s%s",VELTABEX_RECOMMANDATION_PATH,qparams);
			RetItems.Items.add(Childitem0);
			
			qparams = String.format("%s&type=%s",playliststring.toString(),VELTABEX_FEATURED_EDITOR_PICKS);
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Veltabex Playlists";
			Childitem0.ItemPath = String.format("%s%s",VELTABEX_DISCOVER_PLAYLIST_PATH,qparams);
			RetItems.Items.add(Childitem0);
			
			qparams = String.format("%s&type=%s",Value,VELTABEX_FEATURED_EDITOR_PICKS);
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Select by Veltabex";
			Childitem0.ItemPath = String.format("%s%s",VELTABEX_RECOMMANDATION_PATH,qparams);
			RetItems.Items.add(Childitem0);
			
			qparams = String.format("%s&type=%s",Value,VELTABEX_FEATURED_BEST_SELLER);
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Bestsellers";
			Childitem0.ItemPath = String.format("%s%s",VELTABEX_RECOMMANDATION_PATH,qparams);
			RetItems.Items.add(Childitem0);
			
			qparams = String.format("%s&type=%s",Value,VELTABEX_FEATURED_MOST_STREAMED);
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Most Streamed";
			Childitem0.ItemPath = String.format("%s%s",VELTABEX_RECOMMANDATION_PATH,qparams);
			RetItems.Items.add(Childitem0);
			
			qparams = String.format("%s&type=%s",Value,VELTABEX_FEATURED_PRESS_AWARDS);
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = "Press Awards";
			Childitem0.ItemPath = String.format("%s%s",VELTABEX_RECOMMANDATION_PATH,qparams);
			RetItems.Items.add(Childitem0);
			
			RetItems.total = RetItems.Items.size();
			RetItems.Path = Value;
			CurrentList = RetItems;
			if(callback != null)
				callback.VeltabexListcallback(Value,CurrentList);	
			return true;
		}
		
		// A SearchItem prefix builds one search entry per type. For example, SearchItemjazz gives
		// entries such as "jazz - Artist" with the path artist/search?query=jazz.
		if(Value.startsWith("SearchItem"))
		{
			String searchString = Value.substring("SearchItem".length());
			Veltabex_Type[] type = new Veltabex_Type[]{Veltabex_Type.kVeltabexArtist,Veltabex_Type.kVeltabexAlbum,Veltabex_Type.kVeltabexPlaylist,Veltabex_Type.kVeltabexTrack};
			for(Veltabex_Type item : type)
			{
				VeltabexItem MyMusic = new VeltabexItem();
				MyMusic.ItemTitle = searchString + " - " + item.toString();
				MyMusic.ItemPath = getSearchString(searchString, item);
				RetItems.Items.add(MyMusic);
			}
			
			RetItems.total = RetItems.Items.size();
			RetItems.Path = Value;
			CurrentList = RetItems;
			
			if(callback != null)
				callback.VeltabexListcallback(Value,CurrentList);	
			
			return true;
		}
		
		String app_id = LuminController.getInstance().getVeltabexAppID();	
		String user_auth_token = LuminController.getInstance().getVeltabexToken();
		if (app_id == null || app_id.isEmpty() || user_auth_token == null || user_auth_token.isEmpty())
			return false;
		
		String	RequestURL = VELTABEX_BASE_URL;

		RequestURL += NewPath;
		if(TextUtils.indexOf(RequestURL, "?")== -1)
			RequestURL += "?";
		else
			RequestURL += "&";
		
		String Params = String.format("app_id=%s&user_auth_token=%s", app_id, user_auth_token);
		RequestURL += Params;
		
		if(Idx > 0)
			RequestURL += String.format("&offset=%d", Idx);
		if(Count > 0)
			RequestURL += String.format("&limit=%d", Count);
		
		// The tag carries Value rather than NewPath, so HandleRetJSON hands back the path that the
		// data store knows.
		URLAccessTask DataTask = new URLAccessTask(TASK_GET_DATA + Value);
		DataTask.execute(RequestURL);	
		return false;
	}

	/**
	 * Answers for a path other than the data store's current location are dropped, which discards
	 * late pages after the user has moved on.
	 */
	private void processBrowseData(String path, String jsonStr)
	{
		String curPath = getDataStore().getCurrentVeltabexID();
		if(!path.equals(curPath))
			return;
		// For the Discover path, a genres object becomes a menu, with "All Genre" on the first
		// page and one ?genre_id= entry per genre. Any other answer falls through to the normal
		// parsing below.
		if(path.equals(VELTABEX_RECOMMANDATION_PATH))
		{
			// A genre list answer builds the discover menu; anything else is parsed as a normal list below
			Object jsonobject;
			VeltabexItem Childitem0;
			try {
				jsonobject = new JSONTokener(jsonStr).nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			if(jsonobject instanceof JSONObject)
			{
				JSONObject genres = ((JSONObject) jsonobject).optJSONObject("genres");
				JSONArray dataarray = null;
				if(genres != null)
					dataarray = genres.optJSONArray("items");
				if(dataarray != null)
				{
					VeltabexItemList ListItem = new VeltabexItemList();
					
					if(genres.optInt("offset") == 0)
					{
						Childitem0 = new VeltabexItem();
						Childitem0.ItemTitle = "All Genre";
						Childitem0.ItemPath = String.format("%s/ALL",VELTABEX_RECOMMANDATION_PATH);
						ListItem.Items.add(Childitem0);
					}
					
					for(int i = 0; i < dataarray.length(); i++)
					{
						JSONObject genreItem = dataarray.optJSONObject(i);
						if(genreItem == null)
							continue;
						Childitem0 = new VeltabexItem();
						Childitem0.ItemTitle = genreItem.optString("name");
						Childitem0.ItemPath = String.format("?genre_id=%s", genreItem.optString("id")); 
						ListItem.Items.add(Childitem0);
					}
					// The extra "All Genre" entry is counted in, so 20 genres give a total of 21.
					ListItem.total = genres.optInt("total") + 1;
					ListItem.offset = genres.optInt("offset");
					ListItem.Path = path;
					CurrentList = ListItem;
					if(callback != null)
						callback.VeltabexListcallback(ListItem.Path,CurrentList);
					return;
				}
			}
		}
		
		VeltabexItemList ListItem = processJsonData(jsonStr, getDataStore().getCurrentVeltabexID());
		if(ListItem != null)
		{
			// A page at offset 0 replaces CurrentList. A later page for a list that is no longer
			// current restarts loading from offset 0. A page whose offset equals the current size
			// is appended, and any other offset is not merged.
			if(ListItem.offset == 0)
			{
				CurrentList = ListItem;
			}
			else if(CurrentList.Path.equals(path) == false)
			{
				getArrayObjectForRoot(path,0, 30);
				return;
			}
			else if(ListItem.offset == CurrentList.Items.size())
			{
				CurrentList.Items.addAll(ListItem.Items);
			}
			
			// Keeps asking for 30 more until CurrentList reaches the total. For example, a total
			// of 70 is loaded as pages at offsets 0, 30 and 60. An empty page stops the chain.
			if(ListItem.Items.size() > 0 && CurrentList.Items.size() < CurrentList.total)
				getArrayObjectForRoot(path,CurrentList.Items.size(), 30);
			
			if(callback != null)
				callback.VeltabexListcallback(ListItem.Path,CurrentList);
		}
	}
	/**
	 * Builds one item for the given type. Playlists, albums and artists get a browse path that
	 * leads to their contents. Tracks always get the Track type, plus album art, date, genres,
	 * performer, duration and hi-res flag. Any other type uses the raw id as its path. Returns
	 * null when a required key such as id is missing.
	 */
	private VeltabexItem processBrowseItem(JSONObject itemData, Veltabex_Type ItemType)
	{
		VeltabexItem Childitem0 = null;
		JSONObject jsonobject;
		try 
		{
			Childitem0 = new VeltabexItem();
			Childitem0.ItemTitle = itemData.optString("name");
			if(ItemType == Veltabex_Type.kVeltabexPlaylist)
			{
				// For example, id 7 gives playlist/get?playlist_id=7&extra=tracks, which
				// getVeltabexTypeForPath later classifies as a track list.
				Childitem0.ItemPath = String.format("%s/get?playlist_id=%s&extra=tracks", VELTABEX_PLAYLIST_ITEM,itemData.getString("id"));
				jsonobject = itemData;
				JSONArray artarray = jsonobject.optJSONArray("images300");
				if((artarray != null) && (artarray.length() > 0))
				{
					Childitem0.ImageURL = artarray.getString(0);
				}
				Childitem0.ItemID = itemData.optString("id");
				Childitem0.ItemIDType = ItemType.toString();
			}
			else if(ItemType == Veltabex_Type.kVeltabexAlbum)
			{
				Childitem0.ItemTitle = itemData.optString("title");
				Childitem0.ItemPath = String.format("%s/get?album_id=%s",VELTABEX_ALBUM_ITEM,itemData.getString("id"));
				Childitem0.ItemID = itemData.getString("id");
				jsonobject = itemData;
				JSONObject artarray = jsonobject.optJSONObject("image");
				if((artarray != null) && artarray.has("large"))
				{
					Childitem0.ImageURL = artarray.getString("large");
				}
				JSONObject artistdict = itemData.optJSONObject("artist");
				if((artistdict != null) && !artistdict.isNull("name"))
				{
					VeltabexItemArtist article = new VeltabexItemArtist();
					article.Name = artistdict.getString("name");
					Childitem0.Artists.add(article);
				}
				
				Childitem0.ItemIDType = ItemType.toString();
				
				if(itemData.has("hires") && (!itemData.isNull("hires")))
				{
					Boolean res = itemData.getBoolean("hires");
					if(res)
						Childitem0.Resolution = "VELTABEX_HI_RES";
				}
				
			}
			else if(ItemType == Veltabex_Type.kVeltabexArtist)
			{					
				Childitem0.ItemTitle = itemData.getString("name");
				Childitem0.ItemPath = String.format("%s/get?artist_id=%s&extra=albums",VELTABEX_ARTIST_ITEM,itemData.getString("id"));
				Childitem0.ImageURL = itemData.optString("picture");
				Childitem0.ItemID = itemData.getString("id");
				jsonobject = itemData;
				JSONObject artdict = jsonobject.optJSONObject("image");
				if(artdict!= null && (artdict.has("large") == true))
				{
					Childitem0.ImageURL = artdict.getString("large");
				}	
				Childitem0.ItemIDType = ItemType.toString();
			}
			else if(ItemType == Veltabex_Type.kVeltabexTrackList || ItemType == Veltabex_Type.kVeltabexAlbumList)
			{
				Childitem0.ItemID = itemData.optString("id");
				Childitem0.ItemPath = String.format("%s/get?track_id=%s",VELTABEX_TRACK_ITEM,itemData.getString("id"));
				Childitem0.ItemTitle = itemData.getString("title");
				
				JSONObject albumdict = itemData.optJSONObject("album");
				if(albumdict != null)
				{						
					JSONObject artdict = albumdict.optJSONObject("image");
					if(artdict != null && (artdict.has("large") == true))
					{
						Childitem0.ImageURL = artdict.getString("large");
					}
					Childitem0.Album.Title = albumdict.optString("title");
					
					// released_at is in seconds. Multiplying by 1000L gives milliseconds in long
					// arithmetic, so no int overflow occurs, and the result is formatted in the
					// device's default time zone.
					int date = albumdict.optInt("released_at");
					if(date > 0)
					{
						String dateAsText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(date * 1000L));  
						Childitem0.ReleaseDate = dateAsText;
					}
					
					JSONArray genre;
					// A genres_list array is preferred; otherwise the single genre object's name
					// is used when it is non-empty.
					genre = albumdict.optJSONArray("genres_list");
					if(genre != null)
					{
						for(int genreit = 0; genreit < genre.length(); genreit++)
						{
							String genre_str =genre.getString(genreit);
							Childitem0.Genre.add(genre_str);
						}
					}
					else
					{
						JSONObject gendict = albumdict.optJSONObject("genre");
						if(gendict != null)
						{
							String genreName = gendict.optString("name");
							if(genreName.length() > 0)
								Childitem0.Genre.add(genreName);
						}
					}
				}
				JSONObject artistdict = itemData.optJSONObject("performer");
				if((artistdict != null) && !artistdict.isNull("name"))
				{					
					VeltabexItemArtist article = new VeltabexItemArtist();
					article.Name = artistdict.getString("name");
					Childitem0.Artists.add(article);
				}
				
				Childitem0.ItemIDType = Veltabex_Type.kVeltabexTrack.toString();
				
				Childitem0.streamable = itemData.optBoolean("streamable");
				Childitem0.Duration = itemData.optInt("duration");
				Childitem0.TrackNumber = itemData.optInt("track_number");
				if(itemData.has("hires") && (!itemData.isNull("hires")))
				{
					Boolean res = itemData.getBoolean("hires");
					if(res)
						Childitem0.Resolution = "VELTABEX_HI_RES";
				}
				
			}
			else
			{
				Childitem0.ItemPath = itemData.getString("id");
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		return Childitem0;
	}
	/**
	 * Parses an answer for Path, choosing the albums, artists, playlists or tracks key from
	 * getVeltabexTypeForPath. Favorite and purchase roots instead give one category entry per
	 * non-null key. Returns an empty list for unhandled types or a missing key, and null on a JSON
	 * error, including missing total or offset.
	 */
	private VeltabexItemList processJsonData(String Json, String Path)
	{
		String Url = "";
		if(Path != null)
			Url = Path;
		Veltabex_Type ItemType = getVeltabexTypeForPath(Url);
		JSONObject checkObj;
		JSONObject itemObj;
		JSONArray dataObj;
		JSONObject jsonobject;
		Object tmp;
		VeltabexItemList ListItem = new VeltabexItemList();
		ListItem.Path = Url;
		try {
			tmp = new JSONTokener(Json).nextValue();
			checkObj = (JSONObject) tmp;	
			String typeString;
			// For example, the path favorite/getUserFavorites with albums present yields an
			// "Albums" entry with the path favorite/getUserFavorites?type=albums.
			if(ItemType == Veltabex_Type.kVeltabexFavorite || ItemType == Veltabex_Type.kVeltabexPurchase)
			{
				if(checkObj.isNull("albums") == false)
				{
					VeltabexItem Childitem = new VeltabexItem();
					Childitem.ItemTitle = "Albums";
					Childitem.ItemPath = String.format("%s?type=albums",Url);
					ListItem.Items.add(Childitem);
				}
				if(checkObj.isNull("artists") == false)
				{
					VeltabexItem Childitem = new VeltabexItem();
					Childitem.ItemTitle = "Artists";
					Childitem.ItemPath = String.format("%s?type=artists",Url);
					ListItem.Items.add(Childitem);
				}
				if(checkObj.isNull("tracks") == false)
				{
					VeltabexItem Childitem = new VeltabexItem();
					Childitem.ItemTitle = "Tracks";
					Childitem.ItemPath = String.format("%s?type=tracks",Url);
					ListItem.Items.add(Childitem);
				}
				
				ListItem.total = ListItem.Items.size();
				return ListItem;
			}
			
			if(ItemType == Veltabex_Type.kVeltabexAlbum)
				typeString = VELTABEX_ALBUM_ITEM + "s";
			else if(ItemType == Veltabex_Type.kVeltabexArtist)
				typeString = VELTABEX_ARTIST_ITEM + "s";
			else if(ItemType == Veltabex_Type.kVeltabexPlaylist)
				typeString = VELTABEX_PLAYLIST_ITEM + "s";
			else if(ItemType == Veltabex_Type.kVeltabexTrackList || ItemType == Veltabex_Type.kVeltabexAlbumList)
				typeString = VELTABEX_TRACK_ITEM + "s";
			else
				return ListItem;
			
			if(checkObj.isNull(typeString) == true)
				return ListItem;
			itemObj = checkObj.getJSONObject(typeString);	
			
			if(itemObj.isNull("items") == false)
			{
				dataObj = itemObj.getJSONArray("items");
				
				for(int i=0; i < dataObj.length(); i++)
				{
					jsonobject = dataObj.getJSONObject(i);
					VeltabexItem Childitem0 = null;
					// An entry that has an "item" key is unwrapped to that object first; an item
					// that is not an object skips the entry.
					if(jsonobject.has("item") == true)
					{
						jsonobject = jsonobject.optJSONObject("item");
						if(jsonobject == null)
							continue;
						// For an album's track list, the whole answer object is stored under each
						// track's "album" key, so the track branch of processBrowseItem picks up
						// that album's image, title, date and genres.
						if(ItemType == Veltabex_Type.kVeltabexAlbumList)
						{
							jsonobject.put("album",checkObj);
							Childitem0 = processBrowseItem(jsonobject, Veltabex_Type.kVeltabexTrackList);
						}
						else
							Childitem0 = processBrowseItem(jsonobject, ItemType);
					}
					else 
					{
						if(ItemType == Veltabex_Type.kVeltabexAlbumList)
						{
							jsonobject.put("album",checkObj);
							Childitem0 = processBrowseItem(jsonobject, Veltabex_Type.kVeltabexTrackList);
						}
						else
							Childitem0 = processBrowseItem(jsonobject, ItemType);
					}
					
					if(Childitem0 != null)
						ListItem.Items.add(Childitem0);
				}
			}
			// Both keys are required: without them getInt throws and the whole page is discarded
			// as null.
			ListItem.total = itemObj.getInt("total");
			ListItem.offset = itemObj.getInt("offset");
		} catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		return ListItem;
	}
	
	/**
	 * Replaces the single listener; passing null stops all deliveries.
	 */
	public void SetQobuzcallback(VeltabexListInterface func)
	{
		callback = func;
	}
	
	/**
	 * Every call in this class passes CurrentList itself, so the receiver sees later pages
	 * appended to the same object.
	 */
	interface VeltabexListInterface
	{
		void VeltabexListcallback(String path, VeltabexItemList item);
	}
}
