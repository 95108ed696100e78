/*
 * Shows a positioned popup for one browsed item (a local library song or album, a UPnP song,
 * album, container or playlist, a radio station, or a Tidal or Veltabex item), with its details,
 * its cover art and four queueing buttons. The caller picks the item through one of the
 * SetItemInfo or SetAlbumItemInfo overloads before showing the dialog, because the stored InfoType
 * decides what LoadInfo shows and what AddSongsToQueue sends. onCreateView inflates and wires the
 * view, and onViewCreated starts a private handler thread, applies the theme and loads the item
 * details. A button tap posts AddSongsToQueue to that thread, which builds DIDL strings and then
 * posts the actual LuminController call to the browse controller's playback handler. The list
 * adapter calls back into the dialog for web links and search filters, and dismissal clears the
 * popup references held by several view controllers.
 */
package streamplayer.browse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import streamplayer.common.RecyclingImageView;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.ImageFetcher;

/**
 * Implements the adapter callback so that rows in the info list can open a web page or start a
 * filtered search through this dialog.
 */
public class BrowseItemDialog  extends DialogFragment implements BrowseItemAdapter.BrowseItemInterface{

	private ImageButton ButtonPlayNow = null;
	private ImageButton ButtonPlayNext = null;
	private ImageButton ButtonPlayLater = null;
	private ImageButton ButtonPlayReplace = null;
	private ListView ItemInfoview;

	private MediaObject obj;
	/**
	 * Only one of obj, tidal_obj and veltabex_obj is read for a given InfoType; the setters leave
	 * the others untouched.
	 */
	private TidalAccessManager.TidalItem tidal_obj;
	private VeltabexAccessManager.VeltabexItem veltabex_obj;

	/**
	 * Database ID for ITEMTYPE_SONG and ITEMTYPE_ALBUM, but for ITEMTYPE_RADIO it is a decimal row
	 * index into the station list.
	 */
	private String ItemID = null;
	/**
	 * Pipe-separated child song IDs of a local album, used for queueing every track and for the
	 * optional song artist line.
	 */
	private String ItemChildID = null;
	/**
	 * Prebuilt DIDLs for UPnP albums and containers; unlike the other branches of AddSongsToQueue,
	 * they are queued without passing through checkAndFixIP.
	 */
	private ArrayList<String> didls;
	/**
	 * Row position passed through to LoadTidalData only.
	 */
	private int Position;

	/**
	 * Read only in the ITEMTYPE_ALBUM branch of LoadInfo.
	 */
	private boolean RequestSongArtist = false;

	/**
	 * Stays 0 unless a setter runs; 0 matches no constant, so LoadInfo shows nothing and
	 * AddSongsToQueue queues nothing.
	 */
	private int InfoType = 0;

	/**
	 * Constant initializers make these constant variables, so the switch in LoadInfo can use them
	 * as case labels even though they are instance fields.
	 */
	public final int ITEMTYPE_SONG = 1;
	public final int ITEMTYPE_ALBUM = 2;
	public final int ITEMTYPE_RADIO = 3;
	public final int ITEMTYPE_UPNP_SONG = 4;
	public final int ITEMTYPE_UPNP_ALBUM = 5;
	public final int ITEMTYPE_PLAYLIST = 6;
	public final int ITEMTYPE_UPNP_CONTAINER = 7;
    public final int ITEMTYPE_TIDAL_SONG = 8;
    public final int ITEMTYPE_TIDAL_CONTAINER = 9;
    public final int ITEMTYPE_VELTABEX_SONG = 10;
    public final int ITEMTYPE_VELTABEX_CONTAINER = 11;

	private RecyclingImageView BrowseItemCoverArt = null;
	/**
	 * Cover URL found by LoadInfo; the cover tap only acts when it is non-empty.
	 */
	private String albumArt;

	/**
	 * Window offset in pixels from the top-left corner; the no-argument constructor leaves both at
	 * 0.
	 */
	private float x, y;

	private final String TAG = this.getClass().getName();

	Dialog customDialog;

	/**
	 * Created in onViewCreated, so the button listeners rely on that callback having run before
	 * the first tap.
	 */
	private Handler mHandler = null;
	private HandlerThread mHandlerThread = null;

    public BrowseItemDialog(float ax, float ay) {
		x=ax; y=ay;
	}

	public BrowseItemDialog() {
	}

	/**
	 * Start the playback handler to handle all player actions
	 */
	public void startHandlerThread()
	{
		// The thread must be started before getLooper, which waits for the looper to exist.
		mHandlerThread = new HandlerThread("playbackHandler");
		mHandlerThread.start();

		mHandler = new Handler(mHandlerThread.getLooper());
	}

	/**
	 * Window features must be requested before content is added, so this is done when the dialog
	 * is created rather than in onCreateView.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
        customDialog = new Dialog(getActivity());

        // hide the dialog title
		customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return customDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A fresh LayoutParams replaces the window attributes; with START|TOP gravity, x and y
		// become offsets from the top-left, e.g. x=120.6 rounds to 121 px.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.START | Gravity.TOP;
		// set position
		lp.x=Math.round(x);
		lp.y=Math.round(y);
		getDialog().getWindow().setAttributes(lp);

		// Set after setAttributes so that the wrap-content size is not overwritten by the fresh
		// params.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// Layouts and view IDs are resolved by name at runtime through the main window's resources
		// rather than through R constants.
		int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("browseitem_dialog", "layout", MainWindowController.mainWindow.getPackageName());
		View ReturnView = inflater.inflate(layoutID, container, false);

		ReturnView.setBackgroundResource( ThemeManager.GetColorForTheme( ThemeManager.Color.ItemCellColor ) );

		BrowseItemCoverArt = (RecyclingImageView)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("cell_BrowsePopup_cover_art", "id", MainWindowController.mainWindow.getPackageName()));

		ButtonPlayNow = (ImageButton)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("PlayNow_button", "id", MainWindowController.mainWindow.getPackageName()));
		ButtonPlayNext = (ImageButton)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("PlayNext_button", "id", MainWindowController.mainWindow.getPackageName()));
		ButtonPlayLater = (ImageButton)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("PlayLater_button", "id", MainWindowController.mainWindow.getPackageName()));
		ButtonPlayReplace = (ImageButton)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("PlayReplace_button", "id", MainWindowController.mainWindow.getPackageName()));

		// Dismisses first, then opens album mode with the cover URL and the item type.
		BrowseItemCoverArt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if((albumArt != null) && (!albumArt.isEmpty()))
				{
					dismiss();
					MainWindowController.mainWindow.ShowAlbumMode(albumArt, InfoType);
				}
			}
		});

		// Queueing runs on the dialog's handler thread, so database lookups and DIDL building stay
		// off the UI thread; the dialog is dismissed right after the post.
		ButtonPlayNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				mHandler.post(new Runnable() {
					public void run() {
						AddSongsToQueue(AddSongType.AddSongPlayNow);
					}
				});
				dismiss();
			}
		});

		ButtonPlayNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				mHandler.post(new Runnable() {
					public void run() {
						AddSongsToQueue(AddSongType.AddSongPlayNext);
					}
				});
				dismiss();
			}
		});

		ButtonPlayLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				mHandler.post(new Runnable() {
					public void run() {
						AddSongsToQueue(AddSongType.AddSongPlayLater);
					}
				});
				dismiss();
			}
		});

		ButtonPlayReplace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				mHandler.post(new Runnable() {
					public void run() {
						AddSongsToQueue(AddSongType.AddSongPlayReplace);
					}
				});
				dismiss();
			}
		});

		// Same view that LoadTheme recolors by ID.
		ItemInfoview = (ListView)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder2", "id", MainWindowController.mainWindow.getPackageName()));
		BrowseItemAdapter adapter = new BrowseItemAdapter(getActivity());
		ItemInfoview.setAdapter(adapter);

		// Lets the adapter's rows reach OpenBrowserSearch and SetSearchFilter.
		adapter.setCallback(this);

		return ReturnView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters: the handler must exist before any tap, and LoadInfo must follow
		// onCreateView because the radio branch replaces the PlayNow listener set there.
		startHandlerThread();

		LoadTheme();
		LoadInfo();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Quit after jobs already posted by the buttons have run.
		final HandlerThread thread = mHandlerThread;
		// The thread is captured in a final local so that the queued runnable quits the thread
		// this view started.
		if (mHandler != null && thread != null) {
			mHandler.post(new Runnable() {
				public void run() {
					thread.quit();
				}
			});
		}
	}

	/**
	 * Does nothing until the fragment has a view, because every step looks up views or buttons.
	 */
	public void LoadTheme()
	{
		if (getView() != null)
        {
			View settingview = getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder2", "id", MainWindowController.mainWindow.getPackageName()));
			settingview.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));

			int themeColor = ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor));


			// Tints the back icon: each pixel keeps its own alpha but takes the theme's RGB, e.g.
			// alpha 128 with theme 0xFF336699 gives 0x80336699.
			Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.GetIconForTheme(ThemeManager.Icon.nav_icon_back));
			Bitmap output = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());
			int height = myBitmap.getHeight();
			int width = myBitmap.getWidth();

			for(int y = 0; y < height; y++){
				for(int x= 0; x < width; x++){
					int pixelColor = myBitmap.getPixel(x, y);
					int A = Color.alpha(pixelColor);
					int R = Color.red(themeColor);
					int G = Color.green(themeColor);
					int B = Color.blue(themeColor);
					output.setPixel(x, y, Color.argb(A, R, G, B));
				}
			}

			// 3 equals ITEMTYPE_RADIO, which gets the plain play icon instead of the play-now
			// icon.
			if(InfoType == 3)
			{
				ButtonPlayNow.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
				ButtonPlayNow.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play));
			} else {
				ButtonPlayNow.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
				ButtonPlayNow.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_now));
			}

			ButtonPlayNext.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
			ButtonPlayNext.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_next));

			ButtonPlayLater.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
			ButtonPlayLater.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_later));

			ButtonPlayReplace.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
			ButtonPlayReplace.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_replace));
		}
	}

	/**
	 * Fills the adapter according to InfoType, collects a cover URL, then hands that URL to the
	 * shared image fetcher.
	 */
	public void LoadInfo()
	{
		// decide what to do based on type
		String AlbumArtStr = null;
		// Cover art type passed to loadImage: 3 by default, 2 for radio, and 4 for Tidal and
		// Veltabex.
		int AlbumartType = 3;
		switch (InfoType)
		{
			case ITEMTYPE_UPNP_SONG:
			case ITEMTYPE_PLAYLIST:
				((BrowseItemAdapter)ItemInfoview.getAdapter()).LoadSongData(obj);
				AlbumArtStr = obj.getAlbumArt();
				break;
			case ITEMTYPE_SONG:
				((BrowseItemAdapter)ItemInfoview.getAdapter()).LoadSongData(ItemID);

				// A missing database record leaves the cover empty instead of failing.
				MediaObject Song = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(ItemID);
				AlbumArtStr = (Song != null) ? Song.getAlbumArt() : null;
				break;
			case ITEMTYPE_ALBUM:

				if(RequestSongArtist)
				{
					// The -1 limit keeps trailing empty fields, e.g. "12|34|" gives "12", "34",
					// "". Only the first child's artist is shown, and only when that ID is
					// non-empty.
					String[] Children = ItemChildID.split("\\|",-1);
					if((Children.length != 0) && (!(Children[0] == null)) && (!Children[0].isEmpty()))
					{
						((BrowseItemAdapter)ItemInfoview.getAdapter()).SetSongArtist(Children[0], true);
					}
				}
				((BrowseItemAdapter)ItemInfoview.getAdapter()).LoadAlbumData(ItemID);

				MediaObject Album = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(ItemID);
				AlbumArtStr = (Album != null) ? Album.getAlbumArt() : null;
				break;
			case ITEMTYPE_UPNP_ALBUM:
				((BrowseItemAdapter)ItemInfoview.getAdapter()).LoadAlbumData(obj, false);
				AlbumArtStr = obj.getAlbumArt();
				break;
			case ITEMTYPE_UPNP_CONTAINER:
				((BrowseItemAdapter)ItemInfoview.getAdapter()).LoadAlbumData(obj, true);
				break;
			case ITEMTYPE_RADIO:
				AlbumartType = 2;
				// Each station row is a list of strings; this code reads the DIDL from index 2
				// and, in the click handler, the station ID from index 0, e.g. ItemID "3" selects
				// the fourth row.
				ArrayList<ArrayList<String>> RadioList = MainWindowController.mainWindow.browseViewController.dataStore.GetStationList();

				int RadioID = Integer.parseInt(ItemID);
				MediaObject Radio = MediaObject.getMediaObjectFromDIDL(RadioList.get(RadioID).get(2));

				AlbumArtStr = Radio.getAlbumArt();
				((BrowseItemAdapter)ItemInfoview.getAdapter()).LoadRadioData(Radio.getTitle());

				// A station can only be played at once, so the three queueing buttons are hidden.
				if(ButtonPlayNext != null) ButtonPlayNext.setVisibility(View.GONE);
				if(ButtonPlayLater != null)	ButtonPlayLater.setVisibility(View.GONE);
				if(ButtonPlayReplace != null) ButtonPlayReplace.setVisibility(View.GONE);

				if(ButtonPlayNow != null)
				{
					ButtonPlayNow.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
					ButtonPlayNow.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play));

					// Replaces the listener from onCreateView, since AddSongsToQueue has no radio
					// branch; the channel switch runs directly in the click handler.
					ButtonPlayNow.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view)
						{
							ArrayList<ArrayList<String>> RadioList = MainWindowController.mainWindow.browseViewController.dataStore.GetStationList();

							int RadioID = Integer.parseInt(ItemID);
							String StationID = RadioList.get(RadioID).get(0);

							LuminController.getInstance().SwitchRadioChannel(Integer.parseInt(StationID));
							dismiss();
						}
					});
				}
				break;
			case ITEMTYPE_TIDAL_SONG:
                ((BrowseItemAdapter) ItemInfoview.getAdapter()).LoadTidalData(tidal_obj , true, Position);
                AlbumArtStr = TidalAccessManager.ParseImageURL(tidal_obj.ImageID, tidal_obj.ItemIDType, 3);
                AlbumartType = 4;
                break;
            case ITEMTYPE_TIDAL_CONTAINER:
                ((BrowseItemAdapter) ItemInfoview.getAdapter()).LoadTidalData(tidal_obj , false, Position);
                AlbumArtStr = TidalAccessManager.ParseImageURL(tidal_obj.ImageID,tidal_obj.ItemIDType, 3);
                AlbumartType = 4;
                break;
            case ITEMTYPE_VELTABEX_SONG:
            ((BrowseItemAdapter) ItemInfoview.getAdapter()).LoadVeltabexData(veltabex_obj , true);
            AlbumArtStr = veltabex_obj.ImageURL;
            AlbumartType = 4;
            break;
        case ITEMTYPE_VELTABEX_CONTAINER:
            ((BrowseItemAdapter) ItemInfoview.getAdapter()).LoadVeltabexData(veltabex_obj , false);
            AlbumArtStr = veltabex_obj.ImageURL;
            AlbumartType  = 4;
            break;
		default:
			break;
		}
		// Stored even when null, so the cover tap check sees the current item.
		albumArt = AlbumArtStr;
		if(!(AlbumArtStr == null) && !AlbumArtStr.isEmpty())
		{
			try {
				// A malformed URL is only logged, and the cover is left as the layout shows it.
				URL ImageURL = new URL(AlbumArtStr);

				ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
				// The placeholder is set on the shared fetcher and stays in place while the image
				// loads.
				mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_40x40));

				mImageFetcher.loadImage(ImageURL, BrowseItemCoverArt, AlbumartType);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used for ITEMTYPE_SONG and ITEMTYPE_RADIO; like every setter here, it must run before the
	 * view is created, because LoadInfo reads the fields only once, in onViewCreated.
	 */
	public void SetItemInfo(String ID, int Type)
	{
		ItemID = ID;
		InfoType = Type;
	}

	public void SetItemInfo(MediaObject object, int Type)
	{
		obj = object;
		InfoType = Type;
	}

	public void SetItemInfo(TidalAccessManager.TidalItem object, int Type, int pos)
    {
        tidal_obj = object;
        InfoType = Type;
        Position = pos;
    }

    public void SetItemInfo(VeltabexAccessManager.VeltabexItem object, int Type)
    {
        veltabex_obj = object;
        InfoType = Type;
    }

	/**
	 * Always sets ITEMTYPE_ALBUM, the only type that reads ItemChildID.
	 */
	public void SetAlbumItemInfo(String AlbumID, String ChildID)
	{
		InfoType = ITEMTYPE_ALBUM;
		ItemID = AlbumID;
		ItemChildID = ChildID;
	}

	/**
	 * Defaults to ITEMTYPE_UPNP_ALBUM; the three-argument form also allows
	 * ITEMTYPE_UPNP_CONTAINER.
	 */
	public void SetAlbumItemInfo(MediaObject object, ArrayList<String> list)
	{
		SetAlbumItemInfo(object, list, ITEMTYPE_UPNP_ALBUM);
	}

	public void SetAlbumItemInfo(MediaObject object, ArrayList<String> list, int infoTYPE)
	{
		InfoType = infoTYPE;
		obj = object;
		didls = list;
	}

	/**
	 * Has an effect only for local albums set through SetAlbumItemInfo(String, String).
	 */
	public void SetRequestSongArtistDisplay()
	{
		RequestSongArtist = true;
	}

	/**
	 * Clears the popup reference in each of the four controllers so that each sees this popup as
	 * closed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
		AllSongViewController.BrowseItemPopUp = null;
		AlbumViewController.BrowseItemPopUp = null;
		HeaderViewController.BrowseItemPopUp = null;
		MainWindowController.mainWindow.queueViewController.BrowseItemPopUp = null;
	}

    /**
     * The dialog is dismissed before the web view is started.
     */
    @Override
    public void OpenBrowserSearch(String URLforOpen) {
        dismiss();
        MainWindowController.mainWindow.startWebView(URLforOpen);
    }

    /**
     * Maps the adapter's filter type to a sort order and view mode, then applies ItemStr as the
     * search text.
     */
    @Override
	public void SetSearchFilter(String ItemStr, int Type)
	{
		DataStorageAndSorting.SortBy sort;
		String LoadMode;

		// 0–6 are local library views. 1000–1002 search Tidal and 2000–2002 search Veltabex. The
		// search cases close the popup through browseViewController and return without the server
		// check below.
		switch (Type)
		{
			case 0:
				sort = DataStorageAndSorting.SortBy.kSortByAlbum;
				LoadMode = "ALBUM_VIEW_MODE";
				break;
			case 4:
				sort = DataStorageAndSorting.SortBy.kSortByGenre;
				LoadMode = "GENRE_VIEW_MODE";
				break;
			case 1:
				sort = DataStorageAndSorting.SortBy.kSortByName;
				LoadMode = "NAME_VIEW_MODE";
				break;
			case 2:
				// Setting 4011 chooses the artist grouping: 0 sorts by album artist, and any other
				// value sorts by track artist.
				SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
				int Artist = settings.getInt(SettingListAdapter.getKeyForSetting(4011), 0);

				if(Artist == 0)
					sort = DataStorageAndSorting.SortBy.kSortByAlbumArtist;
				else
					sort = DataStorageAndSorting.SortBy.kSortByArtist;

				LoadMode = "ARTIST_VIEW_MODE";
				break;
			case 3:
				sort = DataStorageAndSorting.SortBy.kSortByComposer;
				LoadMode = "COMPOSER_VIEW_MODE";
				break;
			case 5:
				sort = DataStorageAndSorting.SortBy.kSortByYear;
				LoadMode = "YEAR_VIEW_MODE";
				break;
			case 6:
				sort = DataStorageAndSorting.SortBy.kSortByLastMod;
				LoadMode = "LAST_MOD_VIEW_MODE";
				break;
            case 1000:
                MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                MainWindowController.mTidalManager.searchForString(ItemStr, TidalAccessManager.Tidal_Type.kTidalAlbum);
                return;
            case 1001:
                MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                MainWindowController.mTidalManager.searchForString(ItemStr, TidalAccessManager.Tidal_Type.kTidalTrack);
                return;
            case 1002:
                MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                MainWindowController.mTidalManager.searchForString(ItemStr, TidalAccessManager.Tidal_Type.kTidalArtist);
                return;
            case 2000:
                MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                MainWindowController.mVeltabexManager.searchForString(ItemStr, VeltabexAccessManager.Veltabex_Type.kVeltabexAlbum);
                return;
            case 2001:
                MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                MainWindowController.mVeltabexManager.searchForString(ItemStr, VeltabexAccessManager.Veltabex_Type.kVeltabexTrack);
                return;
            case 2002:
                MainWindowController.mainWindow.browseViewController.dismissPopUp("BrowseItemPopUp");
                MainWindowController.mVeltabexManager.searchForString(ItemStr, VeltabexAccessManager.Veltabex_Type.kVeltabexArtist);
                return;
			default:
				sort = DataStorageAndSorting.SortBy.kUnsorted;
				LoadMode = "";
				break;
		}

		// Dismisses before switching views. The filter is applied only when a last server is
		// recorded, and the calling thread blocks for 200 ms between loading the view mode and
		// setting the search.
		dismiss();
		try {
			if(UPnP_Manager.getLastServer() != null && !(UPnP_Manager.getLastServer().length() == 0))
			{
				MainWindowController.mainWindow.browseViewController.setSortBy(sort);
				MainWindowController.mainWindow.browseViewController.loadViewMode(LoadMode);
				Thread.sleep(200);
				MainWindowController.mainWindow.browseViewController.SetSearch(ItemStr);
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the DIDL list for the current item type and hands it to the player. Album children
	 * missing from the database are skipped. Tidal and Veltabex songs that are not streamable leave
	 * DIDLs null, and radio has no branch, so in those cases nothing is queued.
	 */
	public void AddSongsToQueue(AddSongType AddType)
	{
		// Stays null for types that fall through every branch, and null means nothing is posted.
		String[] DIDLs = null;
		if(InfoType == ITEMTYPE_ALBUM)
		{
			// Each child is looked up in the database and missing ones are dropped, e.g. "a|b|c"
			// with b absent yields two DIDLs.
			String[] Children = ItemChildID.split("\\|",-1);
			ArrayList<String> SongsToAdd = new ArrayList<>();

			for(String Child : Children)
			{
				MediaObject Song = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(Child);
				if(Song != null)
					SongsToAdd.add(UPnP_Manager.checkAndFixIP(Song.getDIDL()));
			}
			// An album whose children are all missing gives a zero-length array, which is non-null
			// and is still posted.
			DIDLs = new String[SongsToAdd.size()];
			SongsToAdd.toArray(DIDLs);
		}

		if(InfoType == ITEMTYPE_SONG)
		{
			MediaObject Song = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(ItemID);
			if(Song != null)
				DIDLs = new String[]{UPnP_Manager.checkAndFixIP(Song.getDIDL())};
		}

		if(InfoType == ITEMTYPE_UPNP_SONG)
		{
			// UPnP and database DIDLs pass through checkAndFixIP, while Tidal and Veltabex DIDLs
			// are used as the managers return them.
			DIDLs = new String[]{UPnP_Manager.checkAndFixIP(obj.getDIDL())};
		}

		if(InfoType == ITEMTYPE_UPNP_ALBUM)
		{
			DIDLs = new String[didls.size()];
			didls.toArray(DIDLs);
		}

		if(InfoType == ITEMTYPE_UPNP_CONTAINER)
		{
			DIDLs = new String[didls.size()];
			didls.toArray(DIDLs);
		}

		if(InfoType == ITEMTYPE_PLAYLIST)
		{
			DIDLs = new String[]{UPnP_Manager.checkAndFixIP(obj.getDIDL())};
		}

        // A non-streamable track leaves DIDLs unset, so the tap queues nothing.
        if((InfoType == ITEMTYPE_TIDAL_SONG) && (tidal_obj.Streamable))
        {
            DIDLs = new String[]{tidal_obj.getSongDIDL()};
        }

        if(InfoType == ITEMTYPE_TIDAL_CONTAINER)
        {
            // Child DIDLs come from the Tidal manager, keyed by the container's path.
            DIDLs = TidalAccessManager.getInstance().initChildernDIDLsFor(tidal_obj.ItemPath);
        }

        if((InfoType == ITEMTYPE_VELTABEX_SONG) && (veltabex_obj.streamable))
        {
            DIDLs = new String[]{veltabex_obj.getSongDIDL()};
        }

        if(InfoType == ITEMTYPE_VELTABEX_CONTAINER)
        {
            DIDLs = VeltabexAccessManager.getInstance().initChildernDIDLsFor(veltabex_obj.ItemPath);
        }

		if(DIDLs != null)
		{
			// The copy is final so that the runnable, which runs later on another thread, can
			// capture it.
			final String outDIDLs[] = DIDLs.clone();
			// Each action is posted again, to the browse controller's playback handler, so the
			// LuminController calls run there rather than on the dialog's thread.
			switch (AddType) {
				case AddSongPlayNow:
					MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(
							new Runnable() {
								public void run() {
									LuminController.getInstance().PlayNow(outDIDLs);
								}
							}
					);

					break;
				case AddSongPlayNext:
					MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(
							new Runnable() {
								public void run() {
									LuminController.getInstance().PlayNext(outDIDLs);
								}
							}
					);

					break;
				case AddSongPlayLater:
					MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(
							new Runnable() {
								public void run() {
									LuminController.getInstance().PlayLater(outDIDLs);
								}
							}
					);

					break;
				case AddSongPlayReplace:
					MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(
							new Runnable() {
								public void run() {
									LuminController.getInstance().ReplaceAndPlay(outDIDLs);
								}
							}
					);

					break;
				default:
					break;
			}
		}
	}

    /**
     * Each value selects one LuminController call: PlayNow, PlayNext, PlayLater or ReplaceAndPlay.
     */
    public enum AddSongType{
		AddSongPlayNow,
		AddSongPlayNext,
		AddSongPlayLater,
		AddSongPlayReplace
	}

}
