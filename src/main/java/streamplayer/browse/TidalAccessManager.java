/*
 * Turns TIDAL browse paths such as "albums/5/tracks" into API request URLs, parses the JSON
 * replies into TidalItem lists and builds DIDL-Lite metadata for tracks that can be queued. One
 * shared instance holds the session id, country code, root menu entries and the list now shown,
 * while UserID is static so the static playlist and favourite helpers can use it. Login runs
 * GetTidalToken, then GetUserID, whose background reply comes back through HandleRetJSON to set
 * UserID; GetRootString then refreshes the cached root menu at most once a day. Browsing calls
 * getArrayObjectForRoot, whose reply also returns through HandleRetJSON to processBrowseData,
 * which pages the list and passes it to the registered callback. The remaining static methods make
 * blocking HTTP calls to read or change favourites and user playlists.
 */
package streamplayer.browse;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import streamplayer.common.InternetAccessManager;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;

/**
 * The tag given to each URLAccessTask is what HandleRetJSON later switches on to route that reply,
 * so every asynchronous request here picks a tag from the TASK_ constants.
 */
public class TidalAccessManager extends InternetAccessManager{
	private final String TAG = getClass().getName();
	/**
	 * Lazily created by getInstance; creating it also loads the cached root menu from preferences.
	 */
	private static TidalAccessManager _tidalMgr = null;
	/**
	 * SessionID and CountryCode are copied from the shared controller just before each browse or
	 * DIDL request; GenerateURLfromItem reuses whatever values they last held.
	 */
	private String SessionID = null;
	private String CountryCode = null;
	/**
	 * Static and -1 until a session reply sets it. The playlist helpers return early while it is
	 * zero or less, and the favourite helpers put it straight into their URLs.
	 */
	private static int UserID = -1;
	/**
	 * Every path built in this class is relative to this base, so path fragments must not start
	 * with a slash.
	 */
	public static final String TIDAL_BASE_URL       = "https://api.tidalhifi.com/v1/";
	public static final String TIDAL_USER_PATH      = "users/";
	public static final String TIDAL_ALBUM_PATH     = "albums/";
	public static final String TIDAL_TRACK_PATH     = "tracks/";
	public static final String TIDAL_ARTIST_PATH    = "artists/";
	public static final String TIDAL_PLAYLIST_PATH  = "playlists/";
	public static final String TIDAL_SEARCH_PATH    = "search/";
	public static final String TIDAL_USER_FAVORITE_PATH = "favorites/";
	public static final String TIDAL_SESSION_PATH = "sessions/";
	public static final String TIDAL_WHATSNEW = "featured/";
	public static final String TIDAL_TIDALRISING = "rising/";
	public static final String TIDAL_DISCOVERY = "discovery/";
	public static final String TIDAL_PLAYLIST = "moods/";
	public static final String TIDAL_GENRE = "genres/";
	/**
	 * Source of the root menu JSON fetched by GetRootString. The reply is cached in shared
	 * preferences under TIDAL_ROOT_STRING, with its fetch time under TIDAL_UPDATE_TIME.
	 */
	public static final String TIDAL_CONFIG_ROOT_SRC = "http://config.example/cfg/TidalRootList.cfg";
	public static final String TIDAL_SERVICE_ID = "tidalhifi.com";
	public static final String TIDAL_ROOT_STRING = "TIDAL_SERVICE_ROOT_STRING";
	public static final String TIDAL_UPDATE_TIME = "TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME";
	
	
	/**
	 * Header read from a plain request on a playlist's track list; AddTrack and RemoveTrack send
	 * its value back as If-None-Match with the change.
	 */
	public static final String TIDAL_HEADER_ETAG  = "Etag";
	public static final String TIDAL_IMAGE_BASE_URL = "https://resources.tidal.com/images/";
	
	public static final String TIDAL_OBJECT_TITLE = "title";
	public static final String TIDAL_OBJECT_URL = "url";

	public static final String TIDAL_ALBUM_OBJECT_ID = "id";
	public static final String TIDAL_ALBUM_OBJECT_URL = "url";
	public static final String TIDAL_ALBUM_OBJECT_TITLE = "title";
	public static final String TIDAL_ALBUM_OBJECT_DURATION = "duration";
	public static final String TIDAL_ALBUM_OBJECT_STREAM_READY = "streamReady";
	public static final String TIDAL_ALBUM_OBJECT_STREAM_START_DATE = "streamStartDate";
	public static final String TIDAL_ALBUM_OBJECT_ALLOW_STREAM = "allowStreaming";
	public static final String TIDAL_ALBUM_OBJECT_PREMIUM_STREAMING = "premiumStreamingOnly";
	public static final String TIDAL_ALBUM_OBJECT_NUMBER_OF_TRACKS = "numberOfTracks";
	public static final String TIDAL_ALBUM_OBJECT_NUMBER_OF_VOLUMES = "numberOfVolumes";
	public static final String TIDAL_ALBUM_OBJECT_RELEASE_DATE = "releaseDate";
	public static final String TIDAL_ALBUM_OBJECT_COPYRIGHT = "copyright";
	public static final String TIDAL_ALBUM_OBJECT_VERSION = "version";
	public static final String TIDAL_ALBUM_OBJECT_PRICE_CODE = "priceCode";
	public static final String TIDAL_ALBUM_OBJECT_SALES_READY = "salesReady";
	public static final String TIDAL_ALBUM_OBJECT_SALES_START_DATE = "salesStartDate";
	public static final String TIDAL_ALBUM_OBJECT_GENRE = "genre";
	public static final String TIDAL_ALBUM_OBJECT_RECORD_LABEL = "recordLabel";
	public static final String TIDAL_ALBUM_OBJECT_ALBUM_ONLY = "albumOnly";
	public static final String TIDAL_ALBUM_OBJECT_PARTIAL_NO_OF_TRACKS = "partialNumberOfTracks";
	public static final String TIDAL_ALBUM_OBJECT_TRACK_ONLY = "trackOnly";
	public static final String TIDAL_ALBUM_OBJECT_COVER = "cover";
	public static final String TIDAL_ALBUM_OBJECT_ALBUM_COVER = "albumCover";
	public static final String TIDAL_ALBUM_OBJECT_TYPE = "type";
	public static final String TIDAL_ALBUM_OBJECT_ARTIST = "artist";
	public static final String TIDAL_ALBUM_OBJECT_RELEASE_YEAR = "releaseYear";

	public static final String TIDAL_TRACK_OBJECT_ID = "id";
	public static final String TIDAL_TRACK_OBJECT_URL = "url";
	public static final String TIDAL_TRACK_OBJECT_TITLE = "title";
	public static final String TIDAL_TRACK_OBJECT_DURATION = "duration";
	public static final String TIDAL_TRACK_OBJECT_STREAM_READY = "streamReady";
	public static final String TIDAL_TRACK_OBJECT_STREAM_START_DATE = "streamStartDate";
	public static final String TIDAL_TRACK_OBJECT_ALLOW_STREAM = "allowStreaming";
	public static final String TIDAL_TRACK_OBJECT_PREMIUM_STREAMING = "premiumStreamingOnly";
	public static final String TIDAL_TRACK_OBJECT_COPYRIGHT = "copyright";
	public static final String TIDAL_TRACK_OBJECT_VERSION = "version";
	public static final String TIDAL_TRACK_OBJECT_PRICE_CODE = "priceCode";
	public static final String TIDAL_TRACK_OBJECT_SALES_READY = "salesReady";
	public static final String TIDAL_TRACK_OBJECT_SALES_START_DATE = "salesStartDate";
	public static final String TIDAL_TRACK_OBJECT_RECORD_LABEL = "recordLabel";
	public static final String TIDAL_TRACK_OBJECT_ARTIST = "artist";
	public static final String TIDAL_TRACK_OBJECT_ALBUM = "album";
	public static final String TIDAL_TRACK_OBJECT_POPULARITY = "popularity";
	public static final String TIDAL_TRACK_OBJECT_ALBUM_ONLY = "albumOnly";
	public static final String TIDAL_TRACK_OBJECT_DESCRIPTION = "description";
	public static final String TIDAL_TRACK_OBJECT_TRACK_NUMBER = "trackNumber";
	public static final String TIDAL_TRACK_OBJECT_VOLUME_NUMBER = "volumeNumber";
	/**
	 * Both placeholders are %d, so GenerateURLfromItem must parse the track id into an int before
	 * formatting.
	 */
	public static final String TIDAL_TRACK_FORMAT = "tidal://track?version=%d&trackId=%d";
	
	public static final String TIDAL_ARTIST_OBJECT_ID = "id";
	public static final String TIDAL_ARTIST_OBJECT_URL = "url";
	public static final String TIDAL_ARTIST_OBJECT_NAME = "name";
	public static final String TIDAL_ARTIST_OBJECT_PICTURE = "picture";
	
	public static final String TIDAL_PLAYLIST_OBJECT_UUID = "uuid";
	public static final String TIDAL_PLAYLIST_OBJECT_TITLE = "title";
	public static final String TIDAL_PLAYLIST_OBJECT_URL = "url";
	public static final String TIDAL_PLAYLIST_OBJECT_IMAGE = "image";
	public static final String TIDAL_PLAYLIST_OBJECT_TYPE = "type";
	public static final String TIDAL_PLAYLIST_OBJECT_CREATOR = "creator";
	public static final String TIDAL_PLAYLIST_OBJECT_PUBLIC_PLAYLIST = "publicPlaylist";
	public static final String TIDAL_PLAYLIST_OBJECT_DESCRIPTION = "description";
	public static final String TIDAL_PLAYLIST_OBJECT_DURATION = "duration";
	public static final String TIDAL_PLAYLIST_OBJECT_CREATED = "created";
	public static final String TIDAL_PLAYLIST_OBJECT_LAST_UPDATED = "lastUpdated";
	public static final String TIDAL_PLAYLIST_OBJECT_NUMBER_OF_TRACKS = "numberOfTracks";
	public static final String TIDAL_PLAYLIST_OBJECT_TRACKS = "tracks";
	public static final String TIDAL_PLAYLIST_OBJECT_ID = "id";


	/**
	 * Used both as final path segments and as favourite sub-paths; getImageTypeForPath classifies
	 * a path by the prefixes of these words, and "toptracks" needs its own check because it does
	 * not start with "track".
	 */
	public static final String TIDAL_ARTIST_ITEM = "artists";
	public static final String TIDAL_ALBUM_ITEM = "albums";
	public static final String TIDAL_TRACK_ITEM = "tracks";
	public static final String TIDAL_PLAYLIST_ITEM = "playlists";
	public static final String TIDAL_TOP_TRACK_ITEM = "toptracks";
	public static final String TIDAL_FAVORITE_ITEM = "favorites";
	public static final String TIDAL_SUBSCRIPTION_ITEM = "subscription";
	public static final String TIDAL_FAVORITE_ORDER = "order";

	/**
	 * TASK_GET_DATA is only a prefix: each browse request appends its path, and HandleRetJSON
	 * strips the prefix to recover that path.
	 */
	public static final String TASK_GET_USERID = "GetUserID";
	public static final String TASK_GET_ROOT_STR = "GetRootStringConfig";
	public static final String TASK_GET_DATA = "GetData";
	/**
	 * Page size GetPlaylistId asks for until a reply supplies its own limit.
	 */
	public static final int TIDAL_LIMIT_MAX = 50;
	/**
	 * CurrentState is set to kTidalLoggingIn, kTidalGotToken, kTidalOk and kTidalFailed in this
	 * class, and clearTidalData puts it back to -1.
	 */
	public static final int kTidalInactive = -99;
	public static final int kTidalFailed = -2;
	public static final int kTidalUnknown = -1;
	public static final int kTidalLoggingIn = 0;
	public static final int kTidalGotToken = 1;
	public static final int kTidalOk = 2;
	
	public static final int kTidalHifi = 1;
	public static final int kTidalPremium = 0;
	/**
	 * Single listener that receives each finished list; SetTidalcallback replaces it.
	 */
	private TidalListInterface callback;
	/**
	 * Classifies a browse path. toString gives the capitalised name, such as "Album", which
	 * ParseImageURL and the ItemIDType checks compare against case-sensitively.
	 */
	public static enum Tidal_Type
	{
		kTidalAlbum("Album"),
		kTidalArtist("Artist"),
		kTidalUser("User"),
		kTidalMood("Mood"),
		kTidalGenre("Genre"),
		kTidalCategory("Category"),
		kTidalPlaylist("Playlist"),
		kTidalTrackList("Tracklist"),
		kTidalTrack("Track")
		;
		
		private final String name;
		
		private Tidal_Type(String s) {
			name = s;
	    }
		
		public String toString() {
	        return this.name;
	    }
	}
	
	public static final int TIDAL_VERSION = 1;
	
	
	
	
	
	/**
	 * Root menu entries taken from the config JSON, or five fixed entries when that yields
	 * nothing; getArrayObjectForRoot copies them into the root list.
	 */
	private ArrayList<TidalItem> RootItems = new ArrayList<TidalItem>();
	public int CurrentSubscription = -1;
	public int CurrentState = -1;
	/**
	 * Counts login attempts made by GetTidalToken; once it reaches 3, further calls without a
	 * token change nothing.
	 */
	private int tidalRetry;
	

	/**
	 * One browse entry. ItemPath is the API path that opens it and ItemIDType ("Track", "Album",
	 * "Artist", "Playlist" or a Tidal_Type name) decides how URLs, images and DIDL are built for
	 * it.
	 */
	public static class TidalItem
	{
		public String ItemID;
		public String ItemTitle;
		public String ItemIDType;
		public String ItemURL;
		public String ItemPath;
		public String ReleaseDate;
		public int TrackNumber;
		public int Duration;
		/**
		 * Empty unless the item's audioQuality is HI_RES; getSongDIDL writes it as a resolution
		 * attribute only when it is not empty.
		 */
		public String Resolution = "";
		public ArrayList<TidalItemArtist> Artists;
		public boolean Streamable;
		public String ImageID;
		public TidalItemAlbum Album;
		/**
		 * Artists and Album start non-null so the parser can fill them directly, but the Album
		 * fields stay null unless the reply carried album data.
		 */
		public TidalItem()
		{
			Artists = new ArrayList<TidalItemArtist>();
			Album = new TidalItemAlbum();
		}
		
		
		/**
		 * Builds a one-item DIDL-Lite document for a track; any ItemIDType other than "track"
		 * (case-insensitive) gives "". Optional elements are written only when their source value
		 * is present, and the stream URI is built from ItemID.
		 */
		public String getSongDIDL() {
			StringBuilder RetData = new StringBuilder();
			if(ItemIDType != null && ItemIDType.equalsIgnoreCase("track"))
			{
				RetData.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:xbmc=\"urn:schemas-xbmc-org:metadata-1-0/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");
				if(ItemPath != null && ItemPath.length() > 0)
					RetData.append(String.format("<item id=\"%s\"  parentID=\"\" restricted=\"1\">", ItemPath));
				
				if(ItemTitle != null && ItemTitle.length() > 0)
					RetData.append(String.format("<dc:title>%s</dc:title>", ItemTitle));
				
				// The creator element is always written with a fixed value, while real artists
				// follow as upnp:artist elements.
				RetData.append("<dc:creator>Unknown</dc:creator>");
				if(ReleaseDate != null && ReleaseDate.length() > 0)
					RetData.append(String.format("<dc:date>%s</dc:date>", ReleaseDate));
				
				for(TidalItemArtist artist:Artists) {
					RetData.append(String.format("<upnp:artist>%s</upnp:artist>", artist.Name));
				}
				
				if(Album != null)
				{
					if(Album.Title.length() > 0)
						RetData.append(String.format("<upnp:album>%s</upnp:album>", Album.Title));
					if(Album.CoverID.length() > 0)
						RetData.append(String.format("<upnp:albumArtURI>%s</upnp:albumArtURI>",ParseImageURL(Album.CoverID, "Album", 4)));
				}
				
				if(TrackNumber > 0)
					RetData.append(String.format("<upnp:originalTrackNumber>%d</upnp:originalTrackNumber>", TrackNumber));

				// Splits seconds into h:mm:ss. Example: 3725 gives 1, 2 and 5, written as
				// "1:02:05.000"; zero or negative durations give "0:00:00.000".
				int hour = 0, min = 0, sec = 0;
				if(Duration > 0)
				{
					hour = Duration / 3600;
					min = (Duration % 3600) / 60;
					sec = Duration % 60;
					
				}
				// The res element is opened here and its attributes are added before it is closed
				// with the stream URI.
				RetData.append(String.format("<res duration=\"%d:%02d:%02d.000\"", hour, min, sec));
				
				if(Resolution != null && Resolution.length() > 0)
					RetData.append(String.format(" resolution=\"%s\"", Resolution));
				
				// The version in this URI is fixed at 1, the same value as TIDAL_VERSION.
				RetData.append(String.format(" protocolInfo=\":::\">tidal://track?version=1&trackId=%s</res>", ItemID));
				RetData.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>");
				// Bare ampersands become "&amp;" while existing "&amp;" stays. Example: "a&b"
				// gives "a&amp;b".
				return RetData.toString().replaceAll("&(?!amp;)", "&amp;");
			}
			else
				return "";
		}
	}
	
	/**
	 * One page of a list, or several pages joined by processBrowseData. total is the server's item
	 * count, offset is where this page starts and Path is the request path it answers.
	 */
	public static class TidalItemList
	{
		public int total = 0;
		public int offset = 0;
		public String Path = "";
		public ArrayList<TidalItem> Items;
		public TidalItemList()
		{
			Items = new ArrayList<TidalItem>();
		}
		
		/**
		 * offset is left unchanged here.
		 */
		public void clearData() {
			Items.clear();
			total = 0;
			Path = "";
		}
		/**
		 * Returns null for any index outside the list instead of throwing.
		 */
		public TidalItem getItem(int idx)
		{
			if(idx < 0 || idx >= Items.size())
				return null;
			
			return Items.get(idx);
		}
	}
	
	public static class TidalItemArtist
	{
		public String ID;
		public String Name;
		public String Type;
	}
	
	public static class TidalItemAlbum
	{
		public String ID;
		public String Title;
		public String CoverID;
	}
	
	/**
	 * Returns the shared instance, creating it on first use; that first call needs
	 * MainWindowController.mainWindow because the constructor reads preferences.
	 */
	public static TidalAccessManager getInstance()
	{
		if(_tidalMgr == null)
		{
			_tidalMgr = new TidalAccessManager();
		}
		
		return _tidalMgr;
	}
	
	/**
	 * Forgets the user id and state only; SessionID, the root menu, CurrentList and the retry
	 * count are kept.
	 */
	public void clearTidalData() {
		UserID = -1;
		CurrentSubscription = -1;
		CurrentState = -1;
	}
	/**
	 * Loading the cached root here lets the root menu show before any network reply.
	 */
	private TidalAccessManager()
	{
		LoadTidalRootString();
	}
	
	/**
	 * Rebuilds the root menu from the cached config string. When nothing is cached,
	 * UpdateRootString is not called, so RootItems stays as it was, which is empty on first
	 * creation.
	 */
	public void LoadTidalRootString() {
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		String SavedString = settings.getString(TIDAL_ROOT_STRING, "");
		if(SavedString != null && !SavedString.isEmpty()) {
			UpdateRootString(SavedString);
		}
	}
	
	/**
	 * With a token, marks it received and asks for the user id. Without one, it triggers at most
	 * three credential logins, and only when a user name is stored; otherwise the state becomes
	 * kTidalFailed.
	 */
	public void GetTidalToken() {
		
		SessionID = LuminController.getInstance().getTidalToken();
    	if(SessionID != null && !SessionID.isEmpty()) {
    		
    		CurrentState = kTidalGotToken;
    		GetUserID();
    	}
    	else {
    		if(tidalRetry < 3) {
	    		tidalRetry++;
	    		
	    		if(LuminController.getInstance().isTidalHaveUsername()) {
	    			// The service id passed here is the same string as TIDAL_SERVICE_ID.
	    			LuminController.getInstance().CredentialServiceLogin("tidalhifi.com");
	    			CurrentState = kTidalLoggingIn;
	    		}
	    		else
	    			CurrentState = kTidalFailed;
    		}
    	}
	}
	/**
	 * Fetches the root config only once the user id is known and at least a day has passed since
	 * the stored time. A missing time reads as 0, so the first run always fetches; a time 20 hours
	 * old gives 72000 seconds, under 86400, so nothing is fetched.
	 */
	public void GetRootString() {
		if(UserID >= 0) {
			SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
			Date date = new Date(System.currentTimeMillis());
			Date myDate = new Date(settings.getLong(TIDAL_UPDATE_TIME, 0));
			long UpdateSec = (date.getTime() - myDate.getTime()) / 1000;
			if(UpdateSec >= TimeUnit.DAYS.toSeconds(1)) {
				URLAccessTask LoginTask = new URLAccessTask(TASK_GET_ROOT_STR);
				LoginTask.execute(TIDAL_CONFIG_ROOT_SRC);
			}
		}
	}
	
	/**
	 * Expects an array of [title, path] pairs and reads them until the first element that is not
	 * an array. Example: [["Genres","genres/"]] gives one entry. A parse error keeps the entries
	 * read so far, and the five fixed entries are added only when none were read.
	 */
	public void UpdateRootString(String JSONValue) {
		RootItems.clear();
		try
		{
			JSONArray resultArray = new JSONArray(JSONValue);
			JSONArray Child = resultArray.optJSONArray(0);
			int i = 0;
			while(Child != null) {
				String ChilTag = Child.getString(0);
				String Result =  Child.getString(1);
				if(ChilTag != null && Result != null)
				{
					TidalItem Childitem = new TidalItem();
					Childitem.ItemTitle = ChilTag;
					Childitem.ItemPath = Result;
					RootItems.add(Childitem); 
				}
				
	            Child = resultArray.optJSONArray(++i);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// These fixed paths match TIDAL_WHATSNEW, TIDAL_TIDALRISING, TIDAL_DISCOVERY,
		// TIDAL_PLAYLIST and TIDAL_GENRE.
		if(RootItems.isEmpty()) {
			TidalItem Childitem = new TidalItem();
			Childitem.ItemTitle = "What's New";
			Childitem.ItemPath = "featured/";
			RootItems.add(Childitem);
			Childitem = new TidalItem();
			Childitem.ItemTitle = "TIDAL Rising";
			Childitem.ItemPath = "rising/";
			RootItems.add(Childitem);
			Childitem = new TidalItem();
			Childitem.ItemTitle = "TIDAL Discovery";
			Childitem.ItemPath = "discovery/";
			RootItems.add(Childitem);
			Childitem = new TidalItem();
			Childitem.ItemTitle = "Playlists";
			Childitem.ItemPath = "moods/";
			RootItems.add(Childitem);
			Childitem = new TidalItem();
			Childitem.ItemTitle = "Genres";
			Childitem.ItemPath = "genres/";
			RootItems.add(Childitem);
		}
	}
	/**
	 * Requests sessions/<SessionID> in the background; its reply reaches UpdateCurrentUserID
	 * through HandleRetJSON under TASK_GET_USERID. Nothing is sent without a session id.
	 */
	public void GetUserID() {
		if((SessionID != null) && (SessionID.length() != 0))
    	{
    		String SessionAccess = TIDAL_BASE_URL + TIDAL_SESSION_PATH;
    		SessionAccess += SessionID;
    		
    		URLAccessTask LoginTask = new URLAccessTask(TASK_GET_USERID);
			LoginTask.execute(SessionAccess);
    	}
	}
	
	/**
	 * UserID changes only when the reply's sessionId equals the current one, but any reply holding
	 * both keys sets the state to kTidalOk, reloads the browse view and then tries the root
	 * refresh. A reply missing either key sets kTidalFailed.
	 */
	public void UpdateCurrentUserID(String JSONValue) {
		
		try
        {
            JSONObject resultObj = new JSONObject(JSONValue);
            String NewSessionID = resultObj.getString("sessionId");
            int NewUserID = resultObj.getInt("userId");
            if(SessionID.equals(NewSessionID))
            	UserID = NewUserID;
            
            CurrentState = kTidalOk;
            MainWindowController.mainWindow.browseViewController.ReloadTidal();
            GetRootString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            CurrentState = kTidalFailed;
        }
	}
	
	/**
	 * Handles three reply shapes: a top-level array of {name, path, image} category entries; an
	 * object with "items", which is one page of a list; and any other object, read as a summary
	 * whose favourite and has* keys become sub-folder entries. Any JSONException, including on an
	 * empty string, returns null and drops the partly built list.
	 */
	public static TidalItemList processJsonData(String JSONValue, String ItemPath) {
		TidalItemList ListItem = new TidalItemList();
		ListItem.Path = ItemPath;
		JSONObject jsonobject;
		try {
			Object json = new JSONTokener(JSONValue).nextValue();
			if (json instanceof JSONArray) {
				JSONArray array = (JSONArray) json;
				for (int i = 0; i < array.length(); i++) {
					jsonobject = array.getJSONObject(i);
					String name = jsonobject.getString("name");
					String path = jsonobject.getString("path");
					
					TidalItem Childitem = new TidalItem();
					Childitem.ItemTitle = name;
					// Example: ItemPath "genres/" and path "pop" give "genres/pop"; the image type
					// comes from the parent path, here Genre.
					Childitem.ItemPath = ItemPath + path;
					if(jsonobject.has("image") && jsonobject.getString("image") != "null") {
						Childitem.ImageID = jsonobject.getString("image");
						Childitem.ItemIDType = getImageTypeForPath(ItemPath).toString();
					}
					ListItem.Items.add(Childitem);
				}
			} else if (json instanceof JSONObject) {
				JSONObject checkObj = (JSONObject) json;
				JSONObject subitem;
				if (checkObj.has("items")) {
					// Paging values stay 0 when the reply has no such keys, which
					// processBrowseData treats as a first page.
					if (checkObj.has("totalNumberOfItems")) {
						ListItem.total = checkObj.getInt("totalNumberOfItems");
					}
					if (checkObj.has("offset")) {
						ListItem.offset = checkObj.getInt("offset");
					}
					JSONArray itemlist = checkObj.getJSONArray("items");
					for (int i = 0; i < itemlist.length(); i++) {
						jsonobject = itemlist.getJSONObject(i);
						// Some lists wrap each entry in an "item" object; both forms go through
						// processBrowseItem with the list's path.
						if (jsonobject.has("item")) {
							subitem = jsonobject.getJSONObject("item");
							TidalItem Childitem = processBrowseItem(subitem,
									ItemPath);
							ListItem.Items.add(Childitem);
						} else {
							TidalItem Childitem = processBrowseItem(jsonobject,
									ItemPath);
							ListItem.Items.add(Childitem);
						}
					}
				} else {
					// Each favourites key adds a folder under the current path. Example:
					// "users/7/favorites/" plus "albums/" gives "users/7/favorites/albums/".
					if (checkObj.has("updatedFavoriteAlbums") && checkObj.get("updatedFavoriteAlbums") != null) {
						TidalItem Childitem = new TidalItem();
						Childitem.ItemTitle = "Favorite Albums";
						Childitem.ItemPath = ItemPath + TIDAL_ALBUM_ITEM + "/";
						ListItem.Items.add(Childitem);
					}

					if (checkObj.has("updatedFavoriteArtists") && checkObj.get("updatedFavoriteArtists") != null) {
						TidalItem Childitem = new TidalItem();
						Childitem.ItemTitle = "Favorite Artists";
						Childitem.ItemPath = ItemPath + TIDAL_ARTIST_ITEM + "/";
						ListItem.Items.add(Childitem);
					}

					if (checkObj.has("updatedFavoritePlaylists") && checkObj.get("updatedFavoritePlaylists") != null) {
						TidalItem Childitem = new TidalItem();
						Childitem.ItemTitle = "Favorite Playlists";
						Childitem.ItemPath = ItemPath + TIDAL_PLAYLIST_ITEM + "/";
						ListItem.Items.add(Childitem);
					}

					if (checkObj.has("updatedFavoriteTracks") && checkObj.get("updatedFavoriteTracks") != null) {
						TidalItem Childitem = new TidalItem();
						Childitem.ItemTitle = "Favorite Tracks";
						Childitem.ItemPath = ItemPath + TIDAL_TRACK_ITEM + "/";
						ListItem.Items.add(Childitem);
					}
					if (checkObj.has("updatedPlaylists") && checkObj.get("updatedPlaylists") != null) {
						TidalItem Childitem = new TidalItem();
						Childitem.ItemTitle = "Playlists";
						// This entry points at the user's own playlists, such as
						// "users/7/playlists/", not at a path under ItemPath.
						Childitem.ItemPath = TIDAL_USER_PATH + UserID + "/" + TIDAL_PLAYLIST_ITEM + "/";
						
						ListItem.Items.add(Childitem);
					}
					
					// "image" is preferred over "cover"; whichever is found is given to every has*
					// folder below.
					String artID = null;
					if(checkObj.has("image") && checkObj.getString("image") != "null")
						artID = checkObj.getString("image");

					if(artID == null && checkObj.has("cover") && checkObj.getString("cover") != "null")
						artID = checkObj.getString("cover");

					// A trailing slash is removed so each folder path has one separator. Example:
					// "genres/pop/" and "albums" give "genres/pop/albums".
					String tempPath = ItemPath;
					if(ItemPath.substring(ItemPath.length()-1).equalsIgnoreCase("/"))
					{
						tempPath = ItemPath.substring(0, ItemPath.length()-1);
					}
					if(checkObj.has("hasPlaylists")) {
						if(checkObj.getBoolean("hasPlaylists")) {
							TidalItem Childitem = new TidalItem();
							Childitem.ItemTitle = "Playlists";
							Childitem.ItemPath = tempPath + "/" + TIDAL_PLAYLIST_ITEM;
							if(artID != null) {
								Childitem.ImageID = artID;
								// The type is taken from the folder's own path, so
								// "genres/pop/playlists" sizes its art as a Playlist.
								Childitem.ItemIDType = getImageTypeForPath(Childitem.ItemPath).toString();
							}
							ListItem.Items.add(Childitem);
						}
						
					}
					if(checkObj.has("hasArtists")) {
						if(checkObj.getBoolean("hasArtists")) {
							TidalItem Childitem = new TidalItem();
							Childitem.ItemTitle = "Artists";
							Childitem.ItemPath = tempPath + "/" + TIDAL_ARTIST_ITEM;
							if(artID != null) {
								Childitem.ImageID = artID;
								Childitem.ItemIDType = getImageTypeForPath(Childitem.ItemPath).toString();
							}
							ListItem.Items.add(Childitem);
						}
						
					}
					if(checkObj.has("hasAlbums")) {
						if(checkObj.getBoolean("hasAlbums")) {
							TidalItem Childitem = new TidalItem();
							Childitem.ItemTitle = "Albums";
							Childitem.ItemPath = tempPath + "/" + TIDAL_ALBUM_ITEM;
							if(artID != null) {
								Childitem.ImageID = artID;
								Childitem.ItemIDType = getImageTypeForPath(Childitem.ItemPath).toString();
							}
							ListItem.Items.add(Childitem);
						}
						
					}
					if(checkObj.has("hasTracks")) {
						if(checkObj.getBoolean("hasTracks")) {
							TidalItem Childitem = new TidalItem();
							Childitem.ItemTitle = "Tracks";
							Childitem.ItemPath = tempPath + "/" + TIDAL_TRACK_ITEM;
							if(artID != null) {
								Childitem.ImageID = artID;
								Childitem.ItemIDType = getImageTypeForPath(Childitem.ItemPath).toString();
							}
							ListItem.Items.add(Childitem);
						}
						
					}
					
					// A summary is not paged, so its total is the number of folders built.
					ListItem.total = ListItem.Items.size();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ListItem = null;
		}
		
		return ListItem;
	}
	
	/**
	 * Drops any reply whose path no longer matches the current browse location. An empty reply
	 * with account country "IT" is requested again with country US. A page at offset 0 replaces
	 * CurrentList; a later page is appended only if its offset equals the items already held.
	 * Example: total 75 gives pages at 0, 30 and 60, then stops at 75. The callback always gets
	 * the joined list.
	 */
	public void processBrowseData(String ID, String JSONValue) {
		DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
		if(ID.equals(DataStore.getCurrentTidalID())) {
			if(JSONValue.length() == 0 && LuminController.getInstance().getTidalCountryCode().equalsIgnoreCase("IT")) {
				getArrayObjectForRoot(ID, 0, 30, true);
			}
			else{
				TidalItemList ListItem = processJsonData(JSONValue, DataStore.getCurrentTidalID());
				if(ListItem != null) {
					if(ListItem.offset == 0)
						CurrentList = ListItem;
					else {
						// A later page for a list other than the one held restarts the request
						// from offset 0.
						if(!CurrentList.Path.equals(ID)) {
							getArrayObjectForRoot(ID, 0, 30);
							return;
						}
						else {
							if(ListItem.offset == CurrentList.Items.size())
								CurrentList.Items.addAll(ListItem.Items);
						}
					}
					
					if(ListItem.Items.size() > 0 && CurrentList.Items.size() < CurrentList.total)
						getArrayObjectForRoot(ID, CurrentList.Items.size(), 30);
					
					if(callback != null) {
						callback.TidalListcallback(ListItem.Path, CurrentList);
					}
				}
			}
		}
		
	}

	/**
	 * Blocking search for cover art under a path. Each pass asks for one item: a typed item gives
	 * its size-3 image URL, while an untyped folder or art on the fetcher's black list makes the
	 * next pass open that child's path. At most four passes. It returns null without a token or
	 * country, on any exception or when nothing is found, and "" when the reply passes 1 MB.
	 */
	public static String getURLFromObject(String ObjectID) {
		String GetID = ObjectID;
		String URL = null;
		for(int retry = 0; retry < 4; retry++)
		{
		
			try {
				URL = null;
				String SessionID = LuminController.getInstance().getTidalToken();
				String CountryCode = LuminController.getInstance().getTidalCountryCode();
	
				if((SessionID == null) || (SessionID.isEmpty()))
					return null;
	
				if((CountryCode == null) || (CountryCode.isEmpty()))
					return null;
	
				String tidalUrl = TIDAL_BASE_URL + GetID;
				
				// Adds "&" when the path already has a query, such as a search path, and "?"
				// otherwise.
				int symbol_pos = TextUtils.indexOf(tidalUrl, "?");
				if(symbol_pos >= 0)
				{
					tidalUrl += "&";
				}
				else
				{
					tidalUrl += "?";
				}
	
				tidalUrl += String.format("sessionId=%s&countryCode=%s", SessionID, CountryCode );
				tidalUrl += String.format("&offset=%d", 0 );
				tidalUrl += String.format("&limit=%d", 1 );
				
				URL url = new URL(tidalUrl);
		        URLConnection urlConnection= url.openConnection();
		        urlConnection.setConnectTimeout(1000);
		        StringBuilder sb = new StringBuilder();
		        InputStream inStream = urlConnection.getInputStream();
		        try {
		        int total = 0;
		        byte[] buffer = new byte[8192];
		        int bytesRead = -1; 
		        while ((bytesRead = inStream.read(buffer)) != -1) {
		            // The size is checked before a chunk is added, so reading stops once the total
		            // already reached 1,048,576 bytes. Example: 128 full reads of 8192 bytes reach
		            // it exactly, and the next read returns "".
		            if (total >= (1048576))  // 1M
		            {
		            	return "";
		            }
		            total += bytesRead;
		            sb.append(new String(buffer, 0, bytesRead));
		        }
		        } finally {
		        	inStream.close();
		        	((HttpURLConnection) urlConnection).disconnect();
		        }
		        
		        // If parsing returns null, the loop below throws and the catch returns null.
		        TidalItemList ListItem = processJsonData(sb.toString(), GetID);
				for(TidalItem Child:ListItem.Items) {
					if(Child.ItemIDType == null) {
						GetID = Child.ItemPath;
						break;
					}
					else {
						// Size 3 picks the 640-wide variants of playlist, album and genre art.
						String URL1 = ParseImageURL(Child.ImageID, Child.ItemIDType, 3);
						if(MainWindowController.mImageFetcher.isURLinBlackList(URL1)) {
							GetID = Child.ItemPath;
							break;
						}
						
						URL = ParseImageURL(Child.ImageID, Child.ItemIDType, 3);
						break;
					}
				}
			}
			catch (Exception ex) {
				return null;
			} 
			// A null URL means the first child was a folder or had black-listed art, so the next
			// pass fetches that child's path; an empty page leaves GetID unchanged and the same
			// path is fetched again.
			if(URL != null)
				break;
			// URL == null we will do retry.
		}
		return URL;
	}
	
	/**
	 * Fields are chosen from the list's path, not the item's. Example: "albums/5/tracks" ends in
	 * "tracks", so each entry is read as a track; "search/albums?query=x*" ends in a segment
	 * starting with "album", so entries are read as albums. A missing required key is caught and
	 * the item is returned with the fields filled so far. Other types return an empty item.
	 */
	private static TidalItem processBrowseItem(JSONObject itemData, String ItemPath)
	{
		TidalItem Childitem = new TidalItem();
		try
		{
			Tidal_Type type = getImageTypeForPath(ItemPath);
			if(type == Tidal_Type.kTidalPlaylist)
			{
				Childitem.ItemID = itemData.getString(TIDAL_PLAYLIST_OBJECT_UUID);
				Childitem.ItemTitle = itemData.getString(TIDAL_PLAYLIST_OBJECT_TITLE);
				Childitem.ItemIDType = "Playlist";
				// A playlist entry opens its track list, for example "playlists/<uuid>/tracks".
				Childitem.ItemPath = TIDAL_PLAYLIST_PATH + itemData.getString(TIDAL_PLAYLIST_OBJECT_UUID) + "/" + TIDAL_TRACK_ITEM;
				Childitem.ImageID = itemData.getString(TIDAL_PLAYLIST_OBJECT_IMAGE);
			}
			else if(type == Tidal_Type.kTidalAlbum)
			{
				Childitem.ItemID = itemData.getString(TIDAL_ALBUM_OBJECT_ID);
				Childitem.ItemTitle = itemData.getString(TIDAL_ALBUM_OBJECT_TITLE);
				Childitem.ItemIDType = "Album";
				Childitem.ItemPath = TIDAL_ALBUM_PATH + itemData.getString(TIDAL_ALBUM_OBJECT_ID) + "/" + TIDAL_TRACK_ITEM;
				Childitem.ImageID = itemData.getString(TIDAL_ALBUM_OBJECT_COVER);
				if(itemData.has(TIDAL_ALBUM_OBJECT_ARTIST))
				{
					
					JSONObject artistobj = itemData.getJSONObject(TIDAL_ALBUM_OBJECT_ARTIST);
					TidalItemArtist artist = new TidalItemArtist();
					artist.Name = artistobj.getString(TIDAL_ARTIST_OBJECT_NAME);
					artist.ID = artistobj.getString(TIDAL_ARTIST_OBJECT_ID);
					Childitem.Artists.add(artist);
				}
				if(itemData.has(TIDAL_ALBUM_OBJECT_RELEASE_DATE)) {
					Childitem.ReleaseDate =itemData.getString(TIDAL_ALBUM_OBJECT_RELEASE_DATE);
				}
				if(itemData.has("audioQuality") && !itemData.isNull("audioQuality")) {
					if(itemData.getString("audioQuality").equalsIgnoreCase("HI_RES")) {
						// Only HI_RES becomes the "MQA_HI_RES" resolution; any other quality
						// leaves the empty default.
						Childitem.Resolution = "MQA_HI_RES";
					}
				}
			}
			else if(type == Tidal_Type.kTidalArtist)
			{
				Childitem.ItemID = itemData.getString(TIDAL_ARTIST_OBJECT_ID);
				Childitem.ItemIDType = "Artist";
				Childitem.ItemTitle = itemData.getString(TIDAL_ARTIST_OBJECT_NAME);
				// Artist paths have no suffix; getArrayObjectForRoot turns "artists/<id>" into an
				// Album and Top Track menu locally.
				Childitem.ItemPath = TIDAL_ARTIST_PATH + itemData.getString(TIDAL_ARTIST_OBJECT_ID);
				Childitem.ImageID = itemData.getString(TIDAL_ARTIST_OBJECT_PICTURE);
			}
			else if(type == Tidal_Type.kTidalTrackList)
			{
				Childitem.ItemID = itemData.getString(TIDAL_TRACK_OBJECT_ID);
				Childitem.ItemTitle = itemData.getString(TIDAL_TRACK_OBJECT_TITLE);
				Childitem.ItemIDType = "Track";
				// optBoolean gives false when the key is missing, and initChildernDIDLsFor only
				// queues tracks where this is true.
				Childitem.Streamable = itemData.optBoolean(TIDAL_TRACK_OBJECT_ALLOW_STREAM);
				Childitem.ItemPath = TIDAL_TRACK_PATH + itemData.getString(TIDAL_TRACK_OBJECT_ID);
				if(itemData.has(TIDAL_TRACK_OBJECT_ALBUM))
				{
					JSONObject albumobj = itemData.getJSONObject(TIDAL_TRACK_OBJECT_ALBUM);
					Childitem.Album.ID = albumobj.getString(TIDAL_ALBUM_OBJECT_ID);
					Childitem.Album.Title = albumobj.getString(TIDAL_ALBUM_OBJECT_TITLE);
					Childitem.Album.CoverID = albumobj.getString(TIDAL_ALBUM_OBJECT_COVER);
					// A track's own image is its album cover.
					Childitem.ImageID = albumobj.getString(TIDAL_ALBUM_OBJECT_COVER);
				}
				
				if(itemData.has(TIDAL_TRACK_OBJECT_ARTIST))
				{
					JSONObject artistobj = itemData.getJSONObject(TIDAL_TRACK_OBJECT_ARTIST);
					TidalItemArtist artist = new TidalItemArtist();
					artist.Name = artistobj.getString(TIDAL_ARTIST_OBJECT_NAME);
					artist.ID = artistobj.getString(TIDAL_ARTIST_OBJECT_ID);
					Childitem.Artists.add(artist);
				}
				
				
				if(itemData.has(TIDAL_TRACK_OBJECT_TRACK_NUMBER))
				{
					Childitem.TrackNumber = itemData.getInt(TIDAL_TRACK_OBJECT_TRACK_NUMBER);
				}
				if(itemData.has(TIDAL_TRACK_OBJECT_DURATION))
				{
					Childitem.Duration = itemData.getInt(TIDAL_TRACK_OBJECT_DURATION);
				}
				
				if(itemData.has(TIDAL_TRACK_OBJECT_STREAM_START_DATE)) {
					// For tracks the DIDL date comes from the stream start date, not an album
					// release date.
					Childitem.ReleaseDate = itemData.getString(TIDAL_TRACK_OBJECT_STREAM_START_DATE);
				}
				
				if(itemData.has("audioQuality") && !itemData.isNull("audioQuality")) {
					if(itemData.getString("audioQuality").equalsIgnoreCase("HI_RES")) {
						Childitem.Resolution = "MQA_HI_RES";
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return Childitem;
	}
	
	/**
	 * Empty segments are dropped first, so "albums/5/" and "albums/5" match the same way, and the
	 * order of checks decides the result. Examples: "tracks/9" gives Track; "artists/3/albums"
	 * gives Album; "artists/3" gives Artist; "users/7/favorites/" gives User; "genres/pop" gives
	 * Genre; "" gives Album.
	 */
	public static Tidal_Type getImageTypeForPath(String Path) {
		String[] pathItem = TextUtils.split(Path, "/");
		ArrayList<String> list = new ArrayList<String>();
		for(String Part:pathItem)
		{
			if(Part != null && Part.length() > 0 )
				list.add(Part);
		}
		pathItem = list.toArray(new String[list.size()]);
		if(pathItem.length == 0)
			return Tidal_Type.kTidalAlbum;
		
		// A first segment starting with "track" is a single track, and this is checked before the
		// list checks that look at the last segment.
		if(pathItem[0].startsWith("track"))	
		{
			return Tidal_Type.kTidalTrack;
		}
		
		if(pathItem[pathItem.length - 1].startsWith("album"))	
		{
			return Tidal_Type.kTidalAlbum;
		}
	
		if(pathItem[pathItem.length - 1].startsWith("artist"))	
		{
			return Tidal_Type.kTidalArtist;
		}
		
		if(pathItem[pathItem.length - 1].startsWith("playlist"))	
		{
			return Tidal_Type.kTidalPlaylist;
		}
		
		if(pathItem[pathItem.length - 1].startsWith("track"))	
		{
			return Tidal_Type.kTidalTrackList;
		}
		
		if(pathItem[pathItem.length - 1].startsWith("toptrack"))	
		{
			return Tidal_Type.kTidalTrackList;
		}
		
		if(pathItem[0].startsWith("album"))	
		{
			return Tidal_Type.kTidalAlbum;
		}
	
		if(pathItem[0].startsWith("artist"))	
		{
			return Tidal_Type.kTidalArtist;
		}
		
		if(pathItem[0].startsWith("playlist"))	
		{
			return Tidal_Type.kTidalPlaylist;
		}
		
		if(pathItem[0].startsWith("genre"))	
		{
			return Tidal_Type.kTidalGenre;
		}
		
		if(pathItem[0].startsWith("mood"))	
		{
			return Tidal_Type.kTidalMood;
		}
		
		if(pathItem[0].startsWith("user"))	
		{
			return Tidal_Type.kTidalUser;
		}
		
		return Tidal_Type.kTidalAlbum;
	}
	
	/**
	 * Builds an image URL by turning the id's dashes into slashes and adding a size chosen by
	 * type; sizes 1 to 3 run from small to large and any other value gives the largest. Example:
	 * "ab-cd", "Album", 2 gives the base plus "ab/cd/320x320.jpg". A null or empty id gives null,
	 * and an unknown type gives 320x320.
	 */
	public static String ParseImageURL(String ImageID, String ItemType, int ImageSize) {
		String RetURL = null;
		if((ImageID != null) && (ImageID.length() != 0))
    	{
    		RetURL = TIDAL_IMAGE_BASE_URL;
    		RetURL += ImageID.replace('-', '/');
    		if(ItemType.equals("Playlist")) {
    			switch (ImageSize) {
				case 1:
					RetURL += "/160x107.jpg";
					break;
				case 2:
					RetURL += "/320x214.jpg";
					break;
				case 3:
					RetURL += "/640x428.jpg";
					break;

				default:
					RetURL += "/1080x720.jpg";
					break;
				}
    		}
    		else if(ItemType.equals("Album")) {
    			switch (ImageSize) {
				case 1:
					RetURL += "/80x80.jpg";
					break;
				case 2:
					RetURL += "/320x320.jpg";
					break;
				case 3:
					RetURL += "/640x640.jpg";
					break;

				default:
					RetURL += "/1280x1280.jpg";
					break;
				}
    		}
    		else if(ItemType.equals("Artist")) {
    			switch (ImageSize) {
				case 1:
					RetURL += "/160x160.jpg";
					break;
				case 2:
					RetURL += "/320x320.jpg";
					break;
				case 3:
					RetURL += "/320x320.jpg";
					break;

				default:
					RetURL += "/750x750.jpg";
					break;
				}
    		}
    		else if(ItemType.equals("User")) {
    			// User and Mood have no case 3, so size 3 falls to their largest image.
    			switch (ImageSize) {
				case 1:
					RetURL += "/100x100.jpg";
					break;
				case 2:
					RetURL += "/210x210.jpg";
					break;
				
				default:
					RetURL += "/600x600.jpg";
					break;
				}
    			
    		}
    		else if(ItemType.equals("Mood")) {
    			switch (ImageSize) {
				case 1:
					RetURL += "/320x320.jpg";
					break;
				case 2:
					RetURL += "/320x320.jpg";
					break;
				default:
					RetURL += "/684x684.jpg";
					break;
				}
    		}
    		else if(ItemType.equals("Genre")) {
    			switch (ImageSize) {
				case 1:
					RetURL += "/320x320.jpg";
					break;
				case 2:
					RetURL += "/320x320.jpg";
					break;
				case 3:
					RetURL += "/640x426.jpg";
					break;
				default:
					RetURL += "/1600x800.jpg";
					break;
				}
    		}
    		else if(ItemType.equals("Category")) {
    			// Category art has one size, whatever ImageSize is.
    			RetURL += "/140x140.jpg";
    		}
    		else {
    			RetURL += "/320x320.jpg";
    		}
    		
    	}
		return RetURL;
	}
	
	/**
	 * Background fetch of a JSON object whose image id, taken from "image" or else from the first
	 * entry of "items", is turned into a URL and loaded into the given view.
	 */
	public class PictureLoadTask extends URLAccessTask {
		private ImageView LoadImage = null;
		private String ItemType = null;
		private int ImageViewType = 0;
		public PictureLoadTask(ImageView ForImage, String InputItemtype, int ImageSize) {
			LoadImage = ForImage;
			ItemType = InputItemtype;
			ImageViewType = ImageSize;
		}
		
		/**
		 * Joins the reply's lines with no separator; an I/O error returns what was read before it,
		 * and a missing or empty URL returns "".
		 */
		@Override
	    protected String doInBackground(String... params) {
			BufferedReader in = null;
			int nCount = params.length;
	        if(nCount == 0) {
	        	return "";
	        }
	        
	        String InputURL = params[0];
	        String RetString = "";
	        if((InputURL != null) && (InputURL.length() != 0)) {
	        	try {
		        	URL url = new URL(InputURL); 
	    			
		        	in = new BufferedReader(new InputStreamReader(url.openStream()));
	
		            String BufferStr;
		            while ((BufferStr = in.readLine()) != null) {
		            	RetString += (BufferStr);
		            }
		            in.close();
	        	} catch (IOException e) {
	    			e.printStackTrace();
	    			try {
	    				if (in != null)
	    					in.close();
	    			} catch (IOException e1) {
	    			}
	    		} 
	        }
	        
	        return RetString;
		}
		
		/**
		 * With no "image" key and no "items", the JSONException is caught and no image is loaded;
		 * otherwise a blank cover placeholder is set before the load starts.
		 */
		@Override
		protected void onPostExecute(String result) {
			String finalImageID = null;
			JSONObject resultObj;
			try {
				resultObj = new JSONObject(result);
				finalImageID = resultObj.optString("image", null);
				JSONArray itemArray;
				if(finalImageID == null) {
					itemArray = resultObj.getJSONArray("items");
					if(itemArray != null) {
						JSONObject subitem = itemArray.getJSONObject(0);
						finalImageID = subitem.getString("image");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
					
			if(finalImageID != null) {
				String finalURL = ParseImageURL(finalImageID, ItemType, ImageViewType);
				MainWindowController.mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_500x500));
				MainWindowController.mImageFetcher.loadImage(finalURL, LoadImage, 4);
			}
 		}
	}

	/**
	 * Routes each background reply by its tag. A root config reply first records a fetch time if
	 * none is stored, then reparses and saves the reply with a new time only when it differs,
	 * case-insensitively, from the saved string. Unknown tags are ignored.
	 */
	@Override
	public void HandleRetJSON(String TaskTag, String RetJSON) {
		if((TaskTag == null) || (TaskTag.length() == 0))
			return;
		else if (TaskTag.equals(TASK_GET_USERID))
			UpdateCurrentUserID(RetJSON);
		else if (TaskTag.equals(TASK_GET_ROOT_STR)) {
			SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
			SharedPreferences.Editor editor = settings.edit();
			String SavedString = settings.getString(TIDAL_ROOT_STRING, "");

			long time = settings.getLong(TIDAL_UPDATE_TIME, 0);
			if(time == 0)
			{
				editor.putLong(TIDAL_UPDATE_TIME, new Date(System.currentTimeMillis()).getTime());
				editor.commit();
			}
			
			if(SavedString == null || SavedString.isEmpty() || !SavedString.equalsIgnoreCase(RetJSON)) {
				UpdateRootString(RetJSON);
				Date date = new Date(System.currentTimeMillis());

				editor.putString(TIDAL_ROOT_STRING, RetJSON);
				editor.putLong(TIDAL_UPDATE_TIME, date.getTime());
				editor.commit();
			}
		}
		else if (TaskTag.startsWith(TASK_GET_DATA)) {
			// Removes the prefix to recover the path. Example: "GetDataalbums/5/tracks" gives
			// "albums/5/tracks".
			String ID = TaskTag.substring(TASK_GET_DATA.length());
			processBrowseData(ID, RetJSON);
		}
	}

	public void SetTidalcallback(TidalListInterface func)
	{
		callback = func;
	}

	interface TidalListInterface {
		void TidalListcallback( String Path, TidalItemList Data);
	}
	
	/**
	 * The list now shown: replaced by root, search and artist menus and by first pages, and
	 * extended by later pages in processBrowseData.
	 */
	public TidalItemList CurrentList;
	/**
	 * Builds a search path. Example: "Miles" with kTidalAlbum gives "search/albums?query=miles*";
	 * track searches get no trailing asterisk. Types other than album, artist, playlist and track
	 * give "", and so does an encoding failure.
	 */
	public static String getSearchString(String value, Tidal_Type type) {
		String ReturnString = "search/";
		
		if(type == Tidal_Type.kTidalAlbum) {
			ReturnString += "albums";
		}
		else if(type == Tidal_Type.kTidalArtist) {
			ReturnString += "artists";
		}
		else if(type == Tidal_Type.kTidalPlaylist) {
			ReturnString += "playlists";
		}
		else if(type == Tidal_Type.kTidalTrack) {
			ReturnString += "tracks";
		}
		else {
			return "";
		}
		
		String searchString = value.toLowerCase(Locale.US);
		try {
			ReturnString += String.format("?query=%s", URLEncoder.encode(searchString,"UTF-8"));
			if(type != Tidal_Type.kTidalTrack)
				ReturnString += String.format("*");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ReturnString = "";
		}
		
		return ReturnString;
	}
	/**
	 * Saves the search path with a display title such as "jazz - Album" as the current location
	 * and reloads the browse view, which then requests it; always returns true.
	 */
	public boolean searchForString(String value, Tidal_Type type) {
		DataStorageAndSorting DataStore =  MainWindowController.mainWindow.browseViewController.dataStore;
		String ReturnString = getSearchString(value, type);
		DataStore.SaveTidalCurrentLocation(ReturnString, value + " - "+type.toString());
		MainWindowController.mainWindow.browseViewController.ReloadTidal();
		return true;
	}
	public boolean getArrayObjectForRoot(String Value, int Idx, int Count)
	{
		return getArrayObjectForRoot(Value, Idx, Count, false);
	}
	/**
	 * Returns true only when the list is built locally (root, search menu, artist menu) and passed
	 * to the callback at once. Returns false when no user name, session or country is stored, and
	 * also after queuing a network request, whose result arrives later through processBrowseData.
	 */
	public boolean getArrayObjectForRoot(String Value, int Idx, int Count, boolean forceCountry)
	{
		String UserName = LuminController.getInstance().getTidalUserName();
		if((UserName == null) || (UserName.length() == 0)) {
			return false;
		}

		TidalItemList RetItems = new TidalItemList();
		
		// The root list is the menu entries plus, once UserID is positive, "My Music" at a path
		// such as "users/7/favorites/"; its Path is "0".
		if((Value == null) || (Value.length() == 0) || (Value == "0"))
		{
			RetItems.Items.addAll(RootItems);
			if(UserID > 0) {
				TidalItem MyMusic = new TidalItem();
				MyMusic.ItemTitle = "My Music";
				MyMusic.ItemPath = String.format("%s%d/%s", TIDAL_USER_PATH, UserID , TIDAL_USER_FAVORITE_PATH);
				RetItems.Items.add(MyMusic);
			}
			
			RetItems.total = RetItems.Items.size();
			RetItems.Path = "0";
			CurrentList = RetItems;
			if(callback != null) {
				callback.TidalListcallback("0", CurrentList);
			}
			return true;
		}
		else {
			// A "SearchItem" value expands into four searches. Example: "SearchItemjazz" gives
			// "jazz - Artist" at "search/artists?query=jazz*", then Album, Playlist and Track.
			if(Value.startsWith("SearchItem")) {
				String searchString = Value.substring("SearchItem".length());
				Tidal_Type type[] = {
						Tidal_Type.kTidalArtist,
						Tidal_Type.kTidalAlbum,
						Tidal_Type.kTidalPlaylist,
						Tidal_Type.kTidalTrack};
				for(Tidal_Type item : type) {
					TidalItem MyMusic = new TidalItem();
					MyMusic.ItemTitle = searchString+ " - "+item.toString();
					MyMusic.ItemPath = getSearchString(searchString, item);
					RetItems.Items.add(MyMusic);
				}
				
				RetItems.total = RetItems.Items.size();
				RetItems.Path = Value;
				CurrentList = RetItems;
				if(callback != null) {
					callback.TidalListcallback(Value, CurrentList);
				}
				return true;
			}
			else {
				// Only paths whose first segment starts with "artist" get the local menu. Example:
				// "artists/3" gives "artists/3/albums" and "artists/3/toptracks", while
				// "genres/pop/artists" goes to the network.
				if(getImageTypeForPath(Value) == Tidal_Type.kTidalArtist)
				{
					String[] pathItem = TextUtils.split(Value, "/");
					ArrayList<String> list = new ArrayList<String>();
					for(String Part:pathItem)
					{
						if(Part != null && Part.length() > 0 )
							list.add(Part);
					}
					pathItem = list.toArray(new String[list.size()]);

					if(pathItem.length > 0 && pathItem[0].startsWith("artist"))
					{
						
						TidalItem MyMusic = new TidalItem();
						MyMusic.ItemTitle = "Album";
						MyMusic.ItemPath = String.format("%s/%s", Value, TIDAL_ALBUM_ITEM);
						RetItems.Items.add(MyMusic);
						TidalItem MyMusic1 = new TidalItem();
						MyMusic1.ItemTitle = "Top Track";
						MyMusic1.ItemPath = String.format("%s/%s", Value, TIDAL_TOP_TRACK_ITEM);
						RetItems.Items.add(MyMusic1);
						RetItems.total = RetItems.Items.size();
						RetItems.Path = Value;
						CurrentList = RetItems;
						if(callback != null) {
							callback.TidalListcallback(Value, CurrentList);
						}
						return true;
					}
				}
				
				SessionID = LuminController.getInstance().getTidalToken();
				CountryCode = LuminController.getInstance().getTidalCountryCode();
	
				if((SessionID == null) || (SessionID.isEmpty()))
					return false;
	
				if((CountryCode == null) || (CountryCode.isEmpty()))
					return false;
	
				String tidalUrl = TIDAL_BASE_URL + Value;
				
				int symbol_pos = TextUtils.indexOf(tidalUrl, "?");
				if(symbol_pos >= 0)
				{
					tidalUrl += "&";
				}
				else
				{
					tidalUrl += "?";
				}
	
				// forceCountry replaces the account's country with US for this one request.
				if(forceCountry) {
					tidalUrl += String.format("sessionId=%s&countryCode=US", SessionID );
					
				}
				else {
					tidalUrl += String.format("sessionId=%s&countryCode=%s", SessionID, CountryCode );
				}
	
				// An offset of 0 is left out of the URL, and a count of zero or less leaves out
				// the limit.
				if(Idx > 0) {
					tidalUrl += String.format("&offset=%d", Idx );
				}
				if(Count > 0) {
					tidalUrl += String.format("&limit=%d", Count );
				}
	
	
				// The tag carries the path so processBrowseData can drop replies for a location
				// the user has left.
				URLAccessTask DataTask = new URLAccessTask(TASK_GET_DATA+Value);
				DataTask.execute(tidalUrl);
			}
		}
		
		return false;
	}
	
	public String GenerateURLfromItem(TidalItem InputItem)
	{
		String RetURL = null;
		RetURL = TIDAL_BASE_URL;
		if((InputItem.ItemIDType != null) && (InputItem.ItemIDType.length() != 0))
    	{
    		if(InputItem.ItemIDType.equals("Track")) {
    			RetURL = String.format(TIDAL_TRACK_FORMAT, TIDAL_VERSION, Integer.parseInt(InputItem.ItemID));
    		}
    		else if(InputItem.ItemIDType.equals("Album")) {
    			RetURL += "albums/";
    			RetURL += InputItem.ItemID;
    			RetURL += String.format("?sessionId=%s&countryCode=%s", SessionID, CountryCode );
    		}
    		else if(InputItem.ItemIDType.equals("Artist")) {
    			RetURL += "artists/";
    			RetURL += InputItem.ItemID;
    			RetURL += String.format("?sessionId=%s&countryCode=%s", SessionID, CountryCode );
    		}
    		else if(InputItem.ItemIDType.equals("Playlist")) {
    			RetURL += "playlists/"; 
    			RetURL += InputItem.ItemID;
    			RetURL += "/tracks/";
    			RetURL += String.format("?sessionId=%s&countryCode=%s", SessionID, CountryCode );
    		}
    		else {
    			RetURL = null;
    		}
    	}
    	else {
    		if(InputItem.ItemID != null && InputItem.ItemID.length() > 0) {
    			RetURL += InputItem.ItemID;
    			RetURL += String.format("?sessionId=%s&countryCode=%s", SessionID, CountryCode );
    		}
    		else {
    			RetURL = null;
    		}
    	}
		return RetURL;
	}

	/**
	 * Blocking: maps a path to its track list, downloads it in pages of 30 and returns DIDL for
	 * each streamable track. Example: "albums/5" reads "albums/5/tracks" and "artists/3" reads
	 * "artists/3/toptracks"; track paths are used as given. Other types, a null id or a missing
	 * token or country give null.
	 */
	public String[] initChildernDIDLsFor(String ItemId)
	{
		if(ItemId == null)
			return null;
		
		String getPath = ItemId;
		Tidal_Type type = getImageTypeForPath(ItemId);
		if(type == Tidal_Type.kTidalAlbum)
		{
			getPath = ItemId + "/" + TIDAL_TRACK_ITEM;
		}
		else if(type == Tidal_Type.kTidalPlaylist)
		{
			getPath = ItemId + "/" + TIDAL_TRACK_ITEM;
		}
		else if(type == Tidal_Type.kTidalMood)
		{
			getPath = ItemId + "/" + TIDAL_TRACK_ITEM;
		}
		else if(type == Tidal_Type.kTidalGenre)
		{
			getPath = ItemId + "/" + TIDAL_TRACK_ITEM;
		}
		else if(type == Tidal_Type.kTidalArtist)
		{
			getPath = ItemId + "/" + TIDAL_TOP_TRACK_ITEM;
		}
		else if(type == Tidal_Type.kTidalTrackList || type == Tidal_Type.kTidalTrack)
		{
			
		}
		else
		{
			return null;
		}
		
		ArrayList<String> didls = new ArrayList<String>();
		int GetCount = 30;
		int indexCount = 0;
		SessionID = LuminController.getInstance().getTidalToken();
		CountryCode = LuminController.getInstance().getTidalCountryCode();

		if((SessionID == null) || (SessionID.isEmpty()))
			return null;

		if((CountryCode == null) || (CountryCode.isEmpty()))
			return null;
		
		String tidalUrl = TIDAL_BASE_URL + getPath;
		
		int symbol_pos = TextUtils.indexOf(tidalUrl, "?");
		if(symbol_pos >= 0)
		{
			tidalUrl += "&";
		}
		else
		{
			tidalUrl += "?";
		}
		
		tidalUrl += String.format("sessionId=%s&countryCode=%s", SessionID, CountryCode );
		String sendUrl = tidalUrl;
		
		do{
			sendUrl = tidalUrl;
			if(indexCount > 0) {
				sendUrl += String.format("&offset=%d", indexCount );
			}
			if(GetCount > 0) {
				sendUrl += String.format("&limit=%d", GetCount );
			}
			BufferedReader br = null;
			String full = "";
			StringBuilder total = new StringBuilder();
	        try {
	
	            URL url = new URL(sendUrl);
	            InputStream is = url.openStream();
	            br = new BufferedReader(new InputStreamReader(is));
	
	            String line;
	            while ((line = br.readLine()) != null) {
	                total.append(line);
	            }
	            full = total.toString();
	
	        } catch (MalformedURLException mfue) {
	            mfue.printStackTrace();
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        } finally {
	            if (br != null) {
	                try {
	                    br.close();
	                } catch (IOException e) {
	                }
	            }
	
	        }
	        
	        // Items are typed from getPath, not ItemId. A failed or empty download leaves full as
	        // "", which processJsonData cannot parse, so it returns null and the loop stops.
	        TidalItemList ListItem = processJsonData(full, getPath);
	        if(ListItem != null) {
	        	for(int i = 0; i < ListItem.Items.size(); i++) {
	        		if(ListItem.getItem(i).Streamable) {
	        			didls.add(ListItem.getItem(i).getSongDIDL());
	        		}
	        	}
	        	// Stops on an empty page or when enough DIDL entries are collected. Example: total
	        	// 12 with 10 streamable leaves 10 below 12, so a second request at offset 12 comes
	        	// back empty and ends the loop.
	        	if(ListItem.Items.size() <= 0 || didls.size() >= ListItem.total)
	        		break;
	        	indexCount += ListItem.Items.size();
	        }
	    	else
	    		break;
		}while(sendUrl != null);
		
		
		
		// The result may be empty when no track was streamable or the first download failed.
		String[] DIDLs = new String[didls.size()];  
		didls.toArray(DIDLs);
		return DIDLs;
	}
	
	
	/**
	 * True for a path under a user's favourites. Example: "users/7/favorites/albums" is true, and
	 * "users/7" is false because it has fewer than three segments.
	 */
	public static boolean isFavoritePath(String Path) {
		String[] pathItem = TextUtils.split(Path, "/");
		ArrayList<String> list = new ArrayList<String>();
		for(String Part:pathItem)
		{
			if(Part != null && Part.length() > 0 )
				list.add(Part);
		}
		pathItem = list.toArray(new String[list.size()]);
		if(pathItem.length > 2 && pathItem[0].startsWith("user") && pathItem[2].startsWith("favorites"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True only for the favourites folder itself. Example: "users/7/favorites/" is true, but
	 * "users/7/favorites/albums" has four segments and is false.
	 */
	public static boolean isFavoriteRoot(String Path) {
		String[] pathItem = TextUtils.split(Path, "/");
		ArrayList<String> list = new ArrayList<String>();
		for(String Part:pathItem)
		{
			if(Part != null && Part.length() > 0 )
				list.add(Part);
		}
		pathItem = list.toArray(new String[list.size()]);
		if(pathItem.length == 3 && pathItem[0].startsWith("user") && pathItem[2].startsWith("favorites"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True for "users/<id>/playlists" and anything below it.
	 */
	public static boolean isUserPlaylistPath(String Path) {
		String[] pathItem = TextUtils.split(Path, "/");
		ArrayList<String> list = new ArrayList<String>();
		for(String Part:pathItem)
		{
			if(Part != null && Part.length() > 0 )
				list.add(Part);
		}
		pathItem = list.toArray(new String[list.size()]);
		if(pathItem.length > 2 && pathItem[0].startsWith("user") && pathItem[2].startsWith("playlists"))
		{
			return true;
		}
		return false;
	}
	/**
	 * Blocking: fetches the playlist and compares its creator id with UserID. getString returns
	 * the creator object's JSON text, which is parsed again here. Any error, an unknown user or a
	 * missing token gives false.
	 */
	public static boolean isPlaylistOwner(String PlaylistId) {
		try
		{
			if(UserID <= 0)
				return false;

			String lSessionID = LuminController.getInstance().getTidalToken();
			String lCountryCode = LuminController.getInstance().getTidalCountryCode();

			if((lSessionID == null) || (lSessionID.isEmpty()))
				return false;

			if((lCountryCode == null) || (lCountryCode.isEmpty()))
				return false;

			String tidalUrl = TIDAL_BASE_URL + TIDAL_PLAYLIST_PATH + PlaylistId;
			tidalUrl += String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
			
			 URL url = new URL(tidalUrl);
		        URLConnection urlConnection= url.openConnection();
		        urlConnection.setConnectTimeout(10000);
		        StringBuilder sb = new StringBuilder();
		        InputStream inStream = urlConnection.getInputStream();
		        try {
		        int total = 0;
		        byte[] buffer = new byte[8192];
		        int bytesRead = -1; 
		        while ((bytesRead = inStream.read(buffer)) != -1) {
		            if (total >= (1048576))  // 1M
		            {
		            	return false;
		            }
		            total += bytesRead;
		            sb.append(new String(buffer, 0, bytesRead));
		        }
		        } finally {
		        	inStream.close();
		        	((HttpURLConnection) urlConnection).disconnect();
		        }
			
			String Json = sb.toString();
			Object json = new JSONTokener(Json).nextValue();
			if (json instanceof JSONObject) {
				JSONObject user = (JSONObject) json;
				if(user.has("creator")) {
					json = new JSONTokener(user.getString("creator")).nextValue();
					if (json instanceof JSONObject && ((JSONObject)json).has("id")) {
						JSONObject creator = (JSONObject) json;
						if(UserID == creator.getInt("id")) {
							return true;
						}
					}
				}
			}
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		} 
		return false;
	}
	/**
	 * Posts a form body to users/<UserID>/favorites/<kind>, such as "trackId=42" for a track, with
	 * the session in the query. Unsupported types send nothing, and errors are only printed.
	 */
	public static void AddFavorite(TidalItem item) {
		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return;

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return;

		String tidalUrl = TIDAL_BASE_URL + TIDAL_USER_PATH;

		tidalUrl += String.format("%d/%s/", UserID, TIDAL_FAVORITE_ITEM);
		String qparams;
		
		if(item.ItemIDType.equals("Album")) {
			tidalUrl += TIDAL_ALBUM_ITEM;
			qparams = String.format("albumId=%s", item.ItemID);
		}
		else if(item.ItemIDType.equals("Artist")) {
			tidalUrl += TIDAL_ARTIST_ITEM;
			qparams = String.format("artistId=%s", item.ItemID);
		}
		else if(item.ItemIDType.equals("Playlist")) {
			tidalUrl += TIDAL_PLAYLIST_ITEM; 
			qparams = String.format("uuid=%s", item.ItemID);
		}
		else if(item.ItemIDType.equals("Track")) {
	        tidalUrl += TIDAL_TRACK_ITEM;
	        qparams = String.format("trackId=%s", item.ItemID);
		}
		else
			return;
		
		String params = String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
		tidalUrl += params;
		try {
			byte[] postDataBytes = qparams.toString().getBytes("UTF-8");
			URL url = new URL(tidalUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			urlConnection.setDoOutput(true);
			urlConnection.getOutputStream().write(postDataBytes);

			// Getting the input stream sends the body and waits for the reply; only the first
			// chunk is read before disconnecting.
			InputStream inStream = urlConnection.getInputStream();
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends DELETE to users/<UserID>/favorites/<kind>/<ItemID>; unsupported types send nothing.
	 */
	public static void RemoveFavorite(TidalItem item) {
		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return;

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return;

		String tidalUrl = TIDAL_BASE_URL + TIDAL_USER_PATH;

		tidalUrl += String.format("%d/%s/", UserID, TIDAL_FAVORITE_ITEM);
		
		if(item.ItemIDType.equals("Album")) {
			tidalUrl += TIDAL_ALBUM_ITEM;
		}
		else if(item.ItemIDType.equals("Artist")) {
			tidalUrl += TIDAL_ARTIST_ITEM;
			 
		}
		else if(item.ItemIDType.equals("Playlist")) {
			tidalUrl += TIDAL_PLAYLIST_ITEM;
		}
		else if(item.ItemIDType.equals("Track")) {
	        tidalUrl += TIDAL_TRACK_ITEM;
		}
		else
			return;
		
		String params = String.format("/%s?sessionId=%s&countryCode=%s", item.ItemID, lSessionID, lCountryCode );
		tidalUrl += params;
		
		try {
			URL url = new URL(tidalUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("DELETE");
			urlConnection.connect();

			InputStream inStream = urlConnection.getInputStream();
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the title and description to users/<UserID>/playlists and returns the new playlist's
	 * uuid. Example: "My Mix" is sent as "title=My+Mix". It returns "" on failure, when the reply
	 * passes 1 MB or when there is no uuid.
	 */
	public static String CreatePlaylist(String Name, String Description) {
		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return "";

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return "";

		String tidalUrl = TIDAL_BASE_URL + TIDAL_USER_PATH;

		tidalUrl += String.format("%d/%s", UserID, TIDAL_PLAYLIST_ITEM);
		
		String qparams = "";
		// Only non-empty fields are sent, and the description is joined with "&" only when a title
		// came first.
		if(Name != null && Name.length() > 0) {
			qparams += String.format("title=%s", encodeFormValue(Name));
		}
		if(Description != null && Description.length() > 0) {
			if(qparams.length() > 0)
				qparams += String.format("&description=%s", encodeFormValue(Description));
			else
				qparams = String.format("description=%s", encodeFormValue(Description));
		}
		String params = String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
		tidalUrl += params;
		HttpURLConnection urlConnection = null;
		try {
			byte[] postDataBytes = qparams.toString().getBytes("UTF-8");
			URL url = new URL(tidalUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			urlConnection.setDoOutput(true);
			urlConnection.getOutputStream().write(postDataBytes);

			StringBuilder sb = new StringBuilder();
			InputStream inStream = urlConnection.getInputStream();
			int total = 0;
			byte[] buffer = new byte[8192];
			int bytesRead = -1; 
			while ((bytesRead = inStream.read(buffer)) != -1) {
				if (total >= (1048576))  // 1M
				{
					return "";
				}
				total += bytesRead;
				sb.append(new String(buffer, 0, bytesRead));
			}
			urlConnection.disconnect();
			String Json = sb.toString();
			Object json = new JSONTokener(Json).nextValue();
			if (json instanceof JSONObject) {
				JSONObject user = (JSONObject) json;
				if(user.has("uuid")) {
					return user.getString("uuid");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects again here so error and early-return paths close the connection too.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return "";
	}
	
	/**
	 * Pages through the user's playlists and returns the uuid of the first exact, case-sensitive
	 * title match, or "" if none. Offset and limit are taken from each reply. Example: 120
	 * playlists give requests at 0, 50 and 100, and the loop stops once the offset reaches 120.
	 */
	public static String GetPlaylistId(String Name) {
		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return "";

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return "";

		String tidalUrl = TIDAL_BASE_URL + TIDAL_USER_PATH;

		tidalUrl += String.format("%d/%s", UserID, TIDAL_PLAYLIST_ITEM);
		
		String params = String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
		tidalUrl += params;
		
		int totalitems = 0;
		int offset = 0;
		int limit = TIDAL_LIMIT_MAX;
		
		// totalitems starts at 0, so this check still lets the first request run.
		while(offset <= totalitems) {
			try {
				String getUrl = tidalUrl;
				if(offset > 0)
					getUrl += String.format("&offset=%d", offset);
				
				getUrl += String.format("&limit=%d", limit);
				
				URL url = new URL(getUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10000);
				StringBuilder sb = new StringBuilder();
				InputStream inStream = urlConnection.getInputStream();
				int total = 0;
				byte[] buffer = new byte[8192];
				int bytesRead = -1; 
				while ((bytesRead = inStream.read(buffer)) != -1) {
					if (total >= (1048576))  // 1M
					{
						return "";
					}
					total += bytesRead;
					sb.append(new String(buffer, 0, bytesRead));
				}
				urlConnection.disconnect();
				String Json = sb.toString();
				Object json = new JSONTokener(Json).nextValue();
				if (json instanceof JSONObject) {
					JSONObject checkObj = (JSONObject) json;
					if (checkObj.has("totalNumberOfItems")) {
						totalitems = checkObj.getInt("totalNumberOfItems");
					}
					if (checkObj.has("offset")) {
						offset = checkObj.getInt("offset");
					}
					if (checkObj.has("limit")) {
						limit = checkObj.getInt("limit");
					}
					JSONArray itemlist = checkObj.getJSONArray("items");
					for (int j = 0; j < itemlist.length(); j++) {
						JSONObject jsonobject = itemlist.getJSONObject(j);
						if(jsonobject.has("title")) {
							String title = jsonobject.getString("title");
							if(title.contentEquals(Name)) {
								if(jsonobject.has("uuid")) {
									return jsonobject.getString("uuid");
								}
							}
						}
					}
					// Advances by the items actually returned, so a short page does not skip
					// entries.
					offset += itemlist.length();
					if(offset >= totalitems)
						break; // not found
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		}
		
		return "";
	}
	
	/**
	 * Returns the playlist's numberOfTracks, or -1 for an empty id, a missing token, an error or a
	 * reply without that key.
	 */
	public static int GetPlaylistTrackCount(String UUID) {
		if(UUID == null || UUID.length() == 0)
			return -1;
		
		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return -1;

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return -1;

		String tidalUrl = TIDAL_BASE_URL;

		tidalUrl += String.format("%s/%s", TIDAL_PLAYLIST_ITEM, UUID);
		
		String params = String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
		tidalUrl += params;
		
		try {
			String getUrl = tidalUrl;
			URL url = new URL(getUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			StringBuilder sb = new StringBuilder();
			InputStream inStream = urlConnection.getInputStream();
			int total = 0;
			byte[] buffer = new byte[8192];
			int bytesRead = -1; 
			while ((bytesRead = inStream.read(buffer)) != -1) {
				if (total >= (1048576))  // 1M
				{
					return -1;
				}
				total += bytesRead;
				sb.append(new String(buffer, 0, bytesRead));
			}
			urlConnection.disconnect();
			String Json = sb.toString();
			Object json = new JSONTokener(Json).nextValue();
			if (json instanceof JSONObject) {
				JSONObject checkObj = (JSONObject) json;
				if (checkObj.has("numberOfTracks")) {
					return checkObj.getInt("numberOfTracks");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	/**
	 * Removes every track in one request by listing each index. Example: a count of 3 sends
	 * "0,1,2".
	 */
	public static void ClearPlaylist(String UUID) {
		if(UUID == null || UUID.length() == 0)
			return;
		
		int count = GetPlaylistTrackCount(UUID);
		if(count > 0) {
			int[] index = new int[count];
			for(int i = 0; i < count; i++)
				index[i] = i;
			RemoveTrack(index, UUID);
		}
	}
	/**
	 * Removes the playlist from favourites first, which only acts when ItemIDType is "Playlist",
	 * then deletes playlists/<ItemID>.
	 */
	public static void RemovePlaylist(TidalItem item) {
		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return;

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return;
		
		RemoveFavorite(item);
		
		String tidalUrl = TIDAL_BASE_URL;

		tidalUrl += String.format("%s/%s", TIDAL_PLAYLIST_ITEM, item.ItemID);
		
		String params = String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
		tidalUrl += params;
		try {
			URL url = new URL(tidalUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("DELETE");
			urlConnection.connect();

			InputStream inStream = urlConnection.getInputStream();
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Form-encodes a value so spaces become "+" and reserved characters are escaped; if UTF-8 is
	 * unsupported the raw value is used.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Posts only the non-empty fields to playlists/<UUID>; errors are printed and not returned.
	 */
	public static void UpdatePlaylist(String UUID, String Name, String Description) {
		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return;

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return;

		String tidalUrl = TIDAL_BASE_URL;

		tidalUrl += String.format("%s/%s", TIDAL_PLAYLIST_ITEM, UUID);
		
		String params = String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
		tidalUrl += params;
		String qparams = "";
		if(Name != null && Name.length() > 0) {
			qparams += String.format("title=%s", encodeFormValue(Name));
		}
		if(Description != null && Description.length() > 0) {
			if(qparams.length() > 0)
				qparams += String.format("&description=%s", encodeFormValue(Description));
			else
				qparams = String.format("description=%s", encodeFormValue(Description));
		}
		HttpURLConnection urlConnection = null;
		try {
			byte[] postDataBytes = qparams.toString().getBytes("UTF-8");
			URL url = new URL(tidalUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			urlConnection.setDoOutput(true);
			urlConnection.getOutputStream().write(postDataBytes);

			InputStream inStream = urlConnection.getInputStream();
			byte[] buffer = new byte[8192];
			inStream.read(buffer);
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}
	/**
	 * Appends the tracks at the end of the playlist.
	 */
	public static void AddTrack(String[] index, String PlaylistId) {
		AddTrack(index, PlaylistId, -1);
	}
	/**
	 * Needs a positive UserID. Reads the playlist's ETag first and posts nothing without one.
	 * Example: ids "11" and "12" at position 0 send "trackIds=11,12&toIndex=0".
	 */
	public static void AddTrack(String[] index, String PlaylistId,  int pos) {
		if(UserID <= 0)
			return;
		if(index.length < 0)
			return;

		String lSessionID = LuminController.getInstance().getTidalToken();
		String lCountryCode = LuminController.getInstance().getTidalCountryCode();

		if((lSessionID == null) || (lSessionID.isEmpty()))
			return;

		if((lCountryCode == null) || (lCountryCode.isEmpty()))
			return;

		String tidalUrl = TIDAL_BASE_URL + TIDAL_PLAYLIST_PATH;


		tidalUrl += PlaylistId + "/";
		tidalUrl += TIDAL_TRACK_ITEM;

		tidalUrl += String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
		try {
			URL url = new URL(tidalUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			
			// Reading a header makes the connection send a plain GET for the track list first.
			String ETag = urlConnection.getHeaderField(TIDAL_HEADER_ETAG);
			if(ETag != null) {
				String qparams = "trackIds=";
				boolean first = true;
				for(String item:index) {
					if(first)
						first = false;
					else
						qparams += ",";

					qparams += item;
				}

				if(pos > -1) {
					qparams += String.format("&toIndex=%d", pos);
				}

				byte[] postDataBytes = qparams.toString().getBytes("UTF-8");
				url = new URL(tidalUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10000);
				// The ETag read above goes back in If-None-Match with the change.
				urlConnection.setRequestProperty("If-None-Match", ETag);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
				urlConnection.setDoOutput(true);
				urlConnection.getOutputStream().write(postDataBytes);

				InputStream inStream = urlConnection.getInputStream();
				byte[] buffer = new byte[8192];
				inStream.read(buffer);
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the ETag like AddTrack, then deletes the listed positions in one request. Example: [0,
	 * 2] gives ".../tracks/0,2?sessionId=...". Any error is printed.
	 */
	public static void RemoveTrack(int[] index, String PlaylistId) {
		try{
			if(UserID <= 0)
				return;

			String lSessionID = LuminController.getInstance().getTidalToken();
			String lCountryCode = LuminController.getInstance().getTidalCountryCode();

			if((lSessionID == null) || (lSessionID.isEmpty()))
				return;

			if((lCountryCode == null) || (lCountryCode.isEmpty()))
				return;

			String tidalUrl = TIDAL_BASE_URL + TIDAL_PLAYLIST_PATH;



			tidalUrl += PlaylistId + "/";
			tidalUrl += TIDAL_TRACK_ITEM;

			tidalUrl += String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );
			URL url = new URL(tidalUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);


			String ETag = urlConnection.getHeaderField(TIDAL_HEADER_ETAG);
			if(ETag != null) {
				tidalUrl = TIDAL_BASE_URL + TIDAL_PLAYLIST_PATH;
				tidalUrl += PlaylistId + "/";
				tidalUrl += TIDAL_TRACK_ITEM;
				tidalUrl += "/";

				boolean first = true;
				for(int item:index) {
					if(first)
						first = false;
					else
						tidalUrl += ",";

					tidalUrl += item;
				}

				tidalUrl += String.format("?sessionId=%s&countryCode=%s", lSessionID, lCountryCode );

				url = new URL(tidalUrl);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(10000);
				httpConnection.setRequestProperty("If-None-Match", ETag);
				httpConnection.setRequestMethod("DELETE");
				httpConnection.connect();
				// Asking for the response code waits for the DELETE to complete without reading
				// the body.
				httpConnection.getResponseCode();
				httpConnection.disconnect();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
