/*
 * Runs the app's main screen. It builds the queue, browse and now-playing fragments into either a
 * tablet layout or a phone ViewPager layout, starts the UPnP network stack on a background thread,
 * and ties both to the activity lifecycle. Full-screen browse and album-art modes hide the normal
 * panes and move fragments between containers, and tag lookups tell which mode is active. The upnp
 * field and the NetworkStop flag are shared with background runnables: onCreate publishes the
 * stack, onStop tears it down and sets NetworkStop, and the next onStart restarts it before
 * discovery. Static fields expose the activity, typefaces and image fetcher to other classes.
 */
package streamplayer.controller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.velvenia.LuminController;
import com.velvenia.SQLService;
import com.velrevo.platinum.UPnP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import streamplayer.browse.BrowseViewController;
import streamplayer.browse.LoadingDialog;
import streamplayer.browse.VeltabexAccessManager;
import streamplayer.browse.ServerDBHelper;
import streamplayer.browse.TidalAccessManager;
import streamplayer.browse.UpgradeDialog;
import streamplayer.browse.WebViewController;
import streamplayer.nowplaying.AlbumartViewController;
import streamplayer.nowplaying.NowPlayingPhoneViewController;
import streamplayer.nowplaying.NowPlayingViewController;
import streamplayer.playlist.QueueViewController;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.ImageCache;
import util.log.DisplayUtils;
import streamplayer.util.ImageFetcher;
import com.drataro.upnpcontroller.widget.PowerConnectionReceiver;
import streamplayer.util.SystemUiHider;
import streamplayer.util.Utils;

public class MainWindowController extends FragmentActivity
{
	private final String TAG = getClass().getName();
	public final static int FASTSCROLLTIMEOUT = 5000;
	private final static boolean AUTO_HIDE = true;
	private static final boolean TOGGLE_ON_CLICK = true;
	private final static int AUTO_HIDE_DELAY_MILLIS = 3000; 
	private final static String QueueViewTag = "QUEUE_VIEW_TAG";
	private final static String BrowseViewTag = "BROWSE_VIEW_TAG";
	private final static String WebViewTag = "WEB_VIEW_TAG";
	private final static String NowPlayingViewTag = "NOWPLAYING_TAG";
	private final static String NowPlayingViewFullTag = "NOWPLAYING_FULL_TAG";
	private final static String FullScreenAlbumartTag = "ALBUMART_VIEW_TAG";
	private final static String FullScreenBrowseTag = "FULL_BROWSE_VIEW_TAG";
	/**
	 * Fixed at compile time; getAppTarget only ever returns this value.
	 */
	private final static AppTarget apptarget = AppTarget.LUMIN;
	
	private LuminController controller = null;
	/**
	 * Set in onCreate and read by static helpers such as DimensionConvert and by startWebView and
	 * LoadTheme, so those must not run before onCreate.
	 */
	public static MainWindowController mainWindow = null;

	public static final String	Lang					= "LANGUAGE_TAG";
	public static final String	Phone_Pos					= "PHONE_PAGE_NUMBER_TAG";
	public static  final String DeviceSetting 		= "DeviceSettingTag";	
	static public LoadingDialog mLoadDialog = null;
	static public UpgradeDialog mUpgradeDialog = null;
	/**
	 * Recomputed at the end of each onCreate: true when the shorter screen side, in pixels, is
	 * under 600.
	 */
	public static	boolean 			SmallScreen		= false;
	
	public BrowseViewController browseViewController = null;
	public QueueViewController queueViewController = null;
	public NowPlayingViewController nowPlayingViewController = null;
	public AlbumartViewController albumartViewController = null;
	public NowPlayingPhoneViewController nowPlayingFullViewController = null;
	private WebViewController webViewController = null;
	private ViewPager phoneViewPager = null;
	
	public static Typeface luminTypeface;
	public static Typeface luminBoldTypeface;
	
	/**
	 * Static so the memory-cache settings and the fetcher outlive one activity instance. onDestroy
	 * nulls only the fetcher, and onStart rebuilds whichever of the two is null.
	 */
	public static ImageCache.ImageCacheParams cacheParams;
	public static ImageFetcher mImageFetcher;
	
	public static TidalAccessManager mTidalManager = null;
	public static VeltabexAccessManager mVeltabexManager = null;

	public enum AppTarget
	{
		LUMIN,
		Esoteric,
		Teac
	}
	
	public AppTarget getAppTarget()
	{
		return apptarget;
	}
	
	public String getAppName()
	{
		return "Streamer";
	}
	
	private final static String AboutURL = "http://www.streamer.example/support-app.html";
	
	public String getAboutURL()
	{
		return AboutURL;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Volatile because the UPnP creation thread clears it while onStart reads it on the UI thread.
	 * It starts true, is cleared once the stack has started, and onStop sets it again.
	 */
	private volatile boolean NetworkStop = true;
	/**
	 * True until the first onResume and again after every onPause; onConfigurationChanged does
	 * nothing while it is true.
	 */
	private boolean ProgramPause = true;
	
	public boolean IsPaused()
	{
		return ProgramPause;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// onCreate normally builds these first; the null checks cover a restart after onDestroy
		// has cleared the fetcher.
		if (cacheParams == null)
		{
			cacheParams = new ImageCache.ImageCacheParams(this, null);
			cacheParams.setMemCacheSizePercent(0.5f); // Set memory cache to
			// 50% of app
			// memory
		}

		if (mImageFetcher == null)
		{
			mImageFetcher = new ImageFetcher(this, 480);
			mImageFetcher
				.addImageCache(getSupportFragmentManager(), cacheParams);
		}
		
		// The network is down either because the stack was torn down in onStop or because the
		// creation thread from onCreate has not finished yet. In that case the restart runs off
		// the UI thread with fixed pauses: refresh devices, wait 500 ms, restart the stack, wait
		// 1500 ms, resubscribe, then discover.
		if(NetworkStop)
		{
			AsyncTask.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						controller.RefreshDevice();
						Thread.sleep(500);
						// Copied into a local because the volatile field may change between the
						// test and the call; if the stack does not exist yet, the restart is
						// skipped and only subscription and discovery run.
						UPnP started = upnp;
						if (started != null)
						{
							started.startNetwork();
						}
						Thread.sleep(1500);
						controller.SubscribeLinnService();
						
						controller.doDiscovery();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			});
		}else
		{
			// The stack is already running, so only a new discovery pass is needed.
			controller.doDiscovery();
		}
		
		mTidalManager = TidalAccessManager.getInstance();
		mVeltabexManager = VeltabexAccessManager.getInstance();
		
		// Registered only when none is held, so a second onStart before onStop never registers
		// twice. The battery-changed broadcast is sticky, so the receiver gets the current state
		// right away.
		if(powerConnectionReceiver == null)
		{
			powerConnectionReceiver = new PowerConnectionReceiver();
			registerReceiver(powerConnectionReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));			
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		SQLService.getInstance().Stop();
		mImageFetcher.clearCache();
		unregisterReceiver(powerConnectionReceiver);
		powerConnectionReceiver = null;
				// Teardown runs off the UI thread so onStop does not block the UI. NetworkStop is
				// set here, so the next onStart knows it must restart the network; teardown shares
				// the serial executor with that restart, so it finishes first.
				NetworkStop = true;
				DelayRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						// Read once into a local because onDestroy may null the field while this
						// runnable waits on the executor.
						LuminController ctrl = controller;
						if (ctrl != null)
						{
							ctrl.UnsubscribeLinnService();
						}
						// Locks on the activity, the same monitor onDestroy holds while stopping
						// and nulling upnp, so stopNetwork never runs on a stack that is being
						// destroyed at the same time.
						synchronized (MainWindowController.this)
						{
							if (upnp != null)
							{
								upnp.stopNetwork();
							}
						}
					}
				};
				AsyncTask.execute(DelayRunnable);
	}

	public void onResume()
	{
		// Done before super.onResume so that image loads started while resuming are not cut short
		// by the flag set in onPause.
		mImageFetcher.setExitTasksEarly(false);
		super.onResume();
		ProgramPause = false;
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void onPause()
	{
		super.onPause();
		// Releases any paused work, then tells running tasks to quit early and writes the cache
		// out, so image loading stops while the activity is hidden.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		// Static flag on the manager class, set so cover downloads stop while the activity is
		// paused.
		UPnP_Manager.StopDownloadCover = true;
		ProgramPause = true;
	}

	/**
	 * Volatile because it is published by the creation thread in onCreate and read by the onStart
	 * and onStop runnables; onDestroy nulls it under the activity lock.
	 */
	private volatile UPnP upnp;

	@Override
	public void onDestroy()
	{
		// Shuts down cached images and the visibility callback first, then stops the controller
		// network. The stack is then stopped under the lock shared with the onStop teardown, and
		// finally the static caches and fragment references are cleared.
		mImageFetcher.closeCache();
		mSystemUiHider.setOnVisibilityChangeListener(null);
		super.onDestroy();
		controller.stopNetwork();
		controller = null;
		synchronized (this)
		{
			upnp.stop();
			upnp = null;
		}
		LuminController.Reset();
		ServerDBHelper.ClearAllData();
		UPnP_Manager.ClearAllData();

		queueViewController = null;
		browseViewController = null;
		nowPlayingViewController = null;
		albumartViewController = null;
		nowPlayingFullViewController = null;
		mImageFetcher = null;
	}

	/**
	 * Holds only while the browse fragment is attached under the full-screen tag, which only
	 * ResizeBrowseView's second branch uses.
	 */
	public boolean IsFullBrowseMode()
	{
		return getSupportFragmentManager()
			.findFragmentByTag(FullScreenBrowseTag) != null;
	}

	/**
	 * Toggles the mode: passing the current state means a full-screen browse gets restored and a
	 * normal one gets enlarged.
	 */
	public void MaxBrowseClick()
	{
		ResizeBrowseView(IsFullBrowseMode());
	}

	/**
	 * true restores the normal layout, putting the browse fragment back in browseViewWindow under
	 * the normal tag and showing the panes; false hides the panes and moves the fragment into
	 * Browse_content under the full-screen tag. Every view id must exist in the layout, since
	 * getIdentifier returns 0 for a missing name and findViewById then returns null.
	 */
	protected void ResizeBrowseView(boolean FullScrnEnable)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (FullScrnEnable)
		{
			findViewById(
				getResources()
					.getIdentifier("nowPlayingViewWindow",
						"id", getPackageName()))
				.setVisibility(View.VISIBLE);
			findViewById(
				getResources()
					.getIdentifier("queueViewWindow", "id",
						getPackageName()))
				.setVisibility(View.VISIBLE);
			findViewById(
				getResources()
					.getIdentifier("browseViewWindow", "id",
						getPackageName()))
				.setVisibility(View.VISIBLE);
			
			boolean tabletSize = getResources().getBoolean(
				getResources()
					.getIdentifier("isTablet", "bool",
						getPackageName()));
			
			if(tabletSize == false)
			{
				findViewById(
					getResources()
						.getIdentifier("nowPlayingViewFullWindow", "id",
							getPackageName()))
					.setVisibility(View.VISIBLE);
				findViewById(
					getResources()
						.getIdentifier("pager", "id",
							getPackageName()))
					.setVisibility(View.VISIBLE);
				findViewById(
					getResources()
						.getIdentifier("dots", "id",
							getPackageName()))
					.setVisibility(View.VISIBLE);
			}

			// The same fragment instance is removed and re-added, so the removal has to be
			// executed first; adding a fragment that is still attached throws
			// IllegalStateException.
			fragmentManager.beginTransaction()
				.remove(browseViewController).commit();
			fragmentManager.executePendingTransactions();
			fragmentManager
				.beginTransaction()
				.add(getResources()
						.getIdentifier("browseViewWindow",
							"id", getPackageName()),
					browseViewController,
					BrowseViewTag).commit();
		}
		else
		{
			// Only the three shared panes are hidden here; the phone-only views keep their current
			// visibility.
			findViewById(
				getResources()
					.getIdentifier("nowPlayingViewWindow",
						"id", getPackageName()))
				.setVisibility(View.GONE);
			findViewById(
				getResources()
					.getIdentifier("queueViewWindow", "id",
						getPackageName()))
				.setVisibility(View.GONE);
			findViewById(
				getResources()
					.getIdentifier("browseViewWindow", "id",
						getPackageName()))
				.setVisibility(View.GONE);

			fragmentManager.beginTransaction()
				.remove(browseViewController).commit();
			fragmentManager.executePendingTransactions();
			fragmentManager
				.beginTransaction()
				.add(getResources()
						.getIdentifier("Browse_content",
							"id", getPackageName()),
					browseViewController,
					FullScreenBrowseTag).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate inflates any views, or it would not apply to
		// them.
		if (Utils.hasLolliPop())
		{
			setTheme(getResources()
				.getIdentifier("FullscreenTheme",
					"style", getPackageName()));
		}
		else
		{
			setTheme(getResources()
				.getIdentifier("Theme.AppCompat", "style",
					getPackageName()));
		}
		super.onCreate(savedInstanceState);
		// Applies any saved language before layouts are inflated, so resource strings come out in
		// that language.
		setLocale(getBaseContext()
			.getResources()
			.getConfiguration());

		mainWindow = this;

		luminTypeface = Typeface.createFromAsset(getAssets(),
			"HelvCondensed_Regular.ttf");
		
		luminBoldTypeface = Typeface.createFromAsset(getAssets(),
			"Helvetica_CondensedBold.ttf");

		controller = LuminController.getInstance();
		// Only debuggable builds log the CPU architecture and which native platinum libraries are
		// mapped into the process.
		boolean isDebuggable =
			(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		
		if (isDebuggable)
		{
			Log.v(TAG, "!!!!!!!!!!!!!!!!Debug mode ON");
			
			String arch = System.getProperty("os.arch");
			Log.v(TAG, "ARCH " + arch);
			
			try
			{
				Set<String> libs = new HashSet<String>();
				// Each line of the process memory map describes one mapped region and ends with
				// its file path. A library is mapped in several regions, so the Set keeps each
				// path once.
				String mapsFile = "/proc/" + android.os.Process.myPid() + "/maps";
				BufferedReader reader = new BufferedReader(new FileReader(mapsFile));
				String line;
				
				while ((line = reader.readLine()) != null){
					if (line.endsWith(".so")){
						if (line.contains("libplatinum"))
						{
							// The path is the text after the last space; for example, a line
							// ending in " /data/app/x/lib/libplatinum.so" yields
							// "/data/app/x/lib/libplatinum.so".
							int n = line.lastIndexOf(" ");
							libs.add(line.substring(n + 1));
						}
					}
				}
				
				for(String s : libs)
				{
					Log.v("Ldd", s);
				}
				
				if (reader != null){
					reader.close();
				}
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
		}
		
		

		boolean tabletSize = getResources().getBoolean(
			getResources()
				.getIdentifier("isTablet", "bool",
					getPackageName()));
		// The isTablet resource chooses the layout. Phones are locked to portrait and get a
		// three-page pager, though the screen-size check at the end of onCreate may still switch
		// to landscape.
		if (tabletSize)
		{
			int layoutID = getResources()
				.getIdentifier("activity_main_window", "layout", getPackageName());
			setContentView(layoutID);
		}
		else
		{
			setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			int layoutID = getResources()
				.getIdentifier("activity_main_window_phone", "layout", getPackageName());
			setContentView(layoutID);
		
			// The adapter keeps this same list object, so the pages added below reach it, and
			// notifyDataSetChanged then makes the pager read the count of three.
			List<View> pages = new ArrayList<View>();
			WizardPagerAdapter adapter = new WizardPagerAdapter(pages);
			phoneViewPager = (ViewPager)findViewById(
					getResources()
					.getIdentifier("pager", "id", getPackageName())
				);
			phoneViewPager.setAdapter(adapter);
			// Drag events reach the queue view only while page 1 is shown; on any other page the
			// listener returns false and the drag is not handled.
			phoneViewPager.setOnDragListener(new View.OnDragListener(){

				@Override
				public boolean onDrag(View v, DragEvent event)
				{
					boolean retVal = true;
					
					switch (phoneViewPager.getCurrentItem())
					{
					case 1:
						queueViewController.getView().dispatchDragEvent(event);
						break;
						default:
							retVal = false;
						break;
					}
					
					return retVal;
				}
				
			});
			// Keeps every page's view alive when it is off screen, so the fragments on hidden
			// pages are not torn down.
			phoneViewPager.setOffscreenPageLimit(3);
			phoneViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			    @Override
			    public void onPageSelected(int position) {
			    	// The selected page is saved under Phone_Pos in the settings file, committed
			    	// synchronously, before the now-playing view is resized.
			    	SharedPreferences settings = getSharedPreferences(
							DeviceSetting, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(Phone_Pos, position);
					editor.commit();
					if (nowPlayingViewController != null)
			    	{
				    	// Page 0 shows the now-playing view expanded; pages 1 and 2 show it
				    	// compact.
				    	if (position == 0)
				    	{
				    		nowPlayingViewController.switchToExpand();
				    	}
				    	else
				    	{
				    		nowPlayingViewController.switchToCompact();
				    	}
			    	}
					PhoneModePageChanged();
			    }

			    @Override
			    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			    @Override
			    public void onPageScrollStateChanged(int state) { }
			});
			
			View page_zero = findViewById(
					getResources()
						.getIdentifier("page_zero", "id", getPackageName())
				);
			pages.add(page_zero);
			
			View page_one = findViewById(
					getResources()
						.getIdentifier("page_one", "id", getPackageName())
				);
			pages.add(page_one);
			
			View page_two = findViewById(
					getResources()
						.getIdentifier("page_two", "id", getPackageName())
				);
			pages.add(page_two);
	
			adapter.notifyDataSetChanged();
			
			
			// Both dot indicators follow the pager; LoadTheme shows one of them and hides the
			// other.
			TabLayout light_dots = (TabLayout)findViewById(
					getResources()
					.getIdentifier("light_dots", "id", getPackageName())
				);
			light_dots.setupWithViewPager(phoneViewPager);
			
			TabLayout dark_dots = (TabLayout)findViewById(
					getResources()
						.getIdentifier("dark_dots", "id", getPackageName())
				);
			dark_dots.setupWithViewPager(phoneViewPager);
		}

		// Set up an instance of SystemUiHider to control the
		// system UI for this activity.

		final View controlsView =
				findViewById(getResources()
					.getIdentifier("fullscreen_content_controls",
						"id", getPackageName()));

		final View contentView =
				findViewById(getResources()
					.getIdentifier("fullscreen_content",
						"id", getPackageName()));

		// All pane fragments are added in one transaction, so they attach together. The album-art
		// fragment is created here but only attached later by ShowAlbumMode.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		queueViewController = new QueueViewController();
		browseViewController = new BrowseViewController();
		nowPlayingViewController = new NowPlayingViewController();
		if(tabletSize == false)
		{
			nowPlayingFullViewController = new NowPlayingPhoneViewController();
		}
		albumartViewController = new AlbumartViewController();

		fragmentTransaction.add(
					getResources()
						.getIdentifier("queueViewWindow", "id", getPackageName()),
					queueViewController,
					QueueViewTag
				);
		fragmentTransaction.add(
					getResources()
						.getIdentifier("browseViewWindow", "id", getPackageName()),
					browseViewController,
					BrowseViewTag
				);
		fragmentTransaction.add(
					getResources()
						.getIdentifier("nowPlayingViewWindow", "id", getPackageName()),
					nowPlayingViewController,
					NowPlayingViewTag
				);
		
		// The full now-playing fragment and its container exist only in the phone layout, so they
		// are added only there.
		if(tabletSize == false)
		{
			fragmentTransaction.add(
					getResources()
						.getIdentifier("nowPlayingViewFullWindow", "id", getPackageName()),
					nowPlayingFullViewController,
					NowPlayingViewFullTag
				);
		}
		
		fragmentTransaction.commit();
		// Set up the user interaction to manually show or
		// hide the system UI.
		mSystemUiHider = SystemUiHider.getInstance(MainWindowController.this, contentView,
			8);
		// A visibility listener animates the bottom controls, and a click on the content toggles
		// the system UI.
		mSystemUiHider.setup();
		mSystemUiHider
			.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
				// Cached values.
				int mControlsHeight;
				int mShortAnimTime;

				@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
				@Override
				public void onVisibilityChange(
					boolean visible)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
					{
						// If the ViewPropertyAnimator API is
						// available
						// (Honeycomb MR2 and later), use it to
						// animate the
						// in-layout UI controls at the bottom
						// of the
						// screen.
						if (mControlsHeight == 0)
						{
							// Cached the first time each value is nonzero. If the controls have
							// not been laid out yet, their height is still 0 and is read again on
							// the next change.
							mControlsHeight =
								controlsView.getHeight();
						}
						if (mShortAnimTime == 0)
						{
							mShortAnimTime =
								getResources().getInteger(
									android.R.integer.config_shortAnimTime);
						}
						// Visible slides the controls back to their place; hidden pushes them down
						// by their own height, for example 120 px when they are 120 px tall.
						controlsView.animate()
							.translationY(
								visible ? 0
									:
									mControlsHeight)
							.setDuration(
								mShortAnimTime);
					}
					else
					{
						// If the ViewPropertyAnimator APIs
						// aren't
						// available, simply show or hide the
						// in-layout UI controls.
						controlsView.setVisibility(visible ? View.VISIBLE
							: View.GONE);
					}

					// Each time the UI becomes visible, a hide is scheduled AUTO_HIDE_DELAY_MILLIS
					// later.
					if (visible && AUTO_HIDE)
					{
						// Schedule a hide().
						delayedHide(AUTO_HIDE_DELAY_MILLIS);
					}
				}
			});

		if (contentView != null)
		{
			// Set up the user interaction to manually
			// show or hide the system UI.
			contentView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						if (TOGGLE_ON_CLICK)
						{
							mSystemUiHider.toggle();
						}
						else
						{
							mSystemUiHider.show();
						}
					}
				});
		}

		// Always rebuilt here, replacing any cache settings and fetcher left by an earlier
		// instance in the static fields.
		cacheParams = new ImageCache.ImageCacheParams(this, null);
		cacheParams.setMemCacheSizePercent(0.5f); // Set memory cache to
		// 50% of app
		// memory

		mImageFetcher = new ImageFetcher(this, 480);
		mImageFetcher.addImageCache(getSupportFragmentManager(),
			cacheParams);
		
		File dir = DisplayUtils.getStorageFile(this, "Database");

		
		// When no storage directory is available, neither the SQL database path nor the image
		// cache directory is set.
		if (dir != null)
		{
			SQLService.getInstance()
				.InitSQLDBPath(dir.toString());
			ImageCache.DirString = dir.toString();
		}
		
		
		// Created on its own thread so starting the stack does not block onCreate.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				UPnP created = new UPnP();
				created.addCtrlPoint(controller.getController());
				created.start();
				// Published only after start() returns, so other threads never see a stack that
				// has not started. NetworkStop is cleared after that, so onStart skips the restart
				// only once the stack exists.
				upnp = created;
				NetworkStop = false;
			}
		}).start();

		// getSize gives the size in pixels, and the shorter side decides. For 480x800 the width,
		// 480, is under 600, so the screen counts as small and sensor landscape is requested. For
		// 1080x1920 the width is 1080, so nothing changes.
		Display display =
			getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		SmallScreen = false;
		if (width > height)
		{
			if (height < 600)
			{
				setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				SmallScreen = true;
			}
		}
		else
		{
			if (width < 600)
			{
				setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				SmallScreen = true;
			}
		}
	}

	/**
	 * Has no body; onPageSelected calls it after saving the page and resizing the now-playing
	 * view.
	 */
	public void PhoneModePageChanged()
	{
	}

	/**
	 * Any touch pushes the auto-hide back by the full delay. A press also triggers a click, and
	 * false is returned so the view's own touch handling still runs.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			delayedHide(AUTO_HIDE_DELAY_MILLIS);
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				view.performClick();
			}
			return false;
		}
	};

	/**
	 * A Handler created with no arguments binds to the looper of the thread that constructs the
	 * activity, so the hide runs on that thread.
	 */
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run()
		{
			mSystemUiHider.hide();
		}
	};
	Handler DelayThread;
	Runnable DelayRunnable;
	private SystemUiHider mSystemUiHider;

	/**
	 * Removing the pending hide first keeps at most one scheduled. Calls at t=0 and t=2000 with
	 * 3000 ms therefore hide at t=5000, not t=3000.
	 */
	private void delayedHide(int delayMillis)
	{
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes first to an open web view's history and then to the browse controller, which
		// is asked only if the web view did not handle it. If neither consumes the key, the
		// default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&&
				((
						(webViewController != null) && webViewController.goBack()
				) || browseViewController.OnKeyDown(keyCode)))
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The soft keyboard is hidden through the given view's window token; HIDE_NOT_ALWAYS leaves it
	 * up if the user opened it explicitly.
	 */
	public void KeyboardHide(View v)
	{
		InputMethodManager imm = (InputMethodManager)
			getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public boolean IsAlbumArtViewMode()
	{
		return getSupportFragmentManager()
			.findFragmentByTag(FullScreenAlbumartTag) != null;
	}
	
	/**
	 * When album art is showing this closes it. Otherwise it opens the view with an empty URL and
	 * type -1.
	 */
	public void ShowAlbumMode()
	{
		ShowAlbumMode("", -1);
	}
	
	public void ShowAlbumMode(String albumArt, int AlbumType)
	{
		// Closing: the ResizeBrowseView call puts back the layout that matches the current browse
		// mode, since a normal browse gets true (panes shown) and a full one gets false.
		// Browse_content is then shown and the album-art fragment removed.
		if (IsAlbumArtViewMode())
		{
			ResizeBrowseView(!IsFullBrowseMode());
			findViewById(getResources()
					.getIdentifier("Browse_content", "id", getPackageName()))
					.setVisibility(View.VISIBLE);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().remove(albumartViewController)
				.commit();
			// Run at once so IsAlbumArtViewMode reports false as soon as this method returns.
			fragmentManager.executePendingTransactions();
		}
		else
		{
			// URL and type are passed in before the fragment is attached. Then every pane and
			// Browse_content, plus the phone-only views, are hidden so only the album art fills
			// the screen.
			albumartViewController.setAlbumURL(albumArt);
			albumartViewController.setAlbumType(AlbumType);
			findViewById(getResources()
					.getIdentifier("nowPlayingViewWindow", "id", getPackageName()))
					.setVisibility(View.GONE);
			findViewById(getResources()
					.getIdentifier("queueViewWindow", "id", getPackageName()))
					.setVisibility(View.GONE);
			findViewById(getResources()
					.getIdentifier("browseViewWindow", "id", getPackageName()))
					.setVisibility(View.GONE);
			findViewById(getResources()
					.getIdentifier("Browse_content", "id", getPackageName()))
					.setVisibility(View.GONE);
			
			boolean tabletSize = getResources().getBoolean(
					getResources()
							.getIdentifier("isTablet", "bool",
									getPackageName()));
			
			if(tabletSize == false)
			{
				findViewById(
					getResources()
						.getIdentifier("nowPlayingViewFullWindow", "id",
								getPackageName())
						)
					.setVisibility(View.GONE);
				
				findViewById(
					getResources()
						.getIdentifier("pager", "id",
								getPackageName())
						)
					.setVisibility(View.GONE);
				findViewById(
					getResources()
						.getIdentifier("dots", "id",
							getPackageName()))
						.setVisibility(View.GONE);
			}

			
	
			FragmentManager fragmentManager = getSupportFragmentManager();
			
			fragmentManager.beginTransaction()
					.add(getResources()
					.getIdentifier("fullscreen_content",
					"id", getPackageName()),
						albumartViewController,
						FullScreenAlbumartTag)
						.commit();
			// Run at once so the fragment is attached and findable by its tag when this method
			// returns.
			fragmentManager.executePendingTransactions();
		}
	}
	
	/**
	 * A hidden browseViewWindow means a full-screen view covers the panes, so only then are the
	 * album-art and phone full now-playing views refreshed.
	 */
	public void UpdateAlbumInfo()
	{
		if (findViewById(
				getResources().
					getIdentifier("browseViewWindow", "id", getPackageName())
				).getVisibility() == View.GONE)
		{
			if (albumartViewController != null)
			{
				albumartViewController.UpdateSongInfo();
			}
			if(nowPlayingFullViewController != null)
			{
				nowPlayingFullViewController.UpdateSongInfo();
			}
		}
	}
	
	/**
	 * Uses the language saved under Lang, or the system default when none is saved. The locale
	 * becomes the JVM default and is applied to the base context's resources.
	 */
	public void setLocale(Configuration config)
	{
		Configuration NewConfig = new Configuration(config);
		SharedPreferences settings = getSharedPreferences(DeviceSetting, 0);
		String Language = settings.getString(Lang, null);
		Locale MyLocale;
		if (Language == null)
		{
			MyLocale = Locale.getDefault();
		}
		else
		{
			MyLocale = new Locale(Language);
			// new Locale("zh_TW") would take the whole string as a language code, so the two
			// Chinese codes are mapped to the built-in locales that carry the region.
			if (Language.equals("zh_TW"))
			{
				MyLocale = Locale.TRADITIONAL_CHINESE;
			}

			if (Language.equals("zh_CN"))
			{
				MyLocale = Locale.SIMPLIFIED_CHINESE;
			}
		}
		Locale.setDefault(MyLocale);
		NewConfig.locale = MyLocale;
		getBaseContext().getResources()
			.updateConfiguration(
				NewConfig,
				getBaseContext().getResources()
					.getDisplayMetrics());
	}

	/**
	 * While the activity is paused nothing is done. Otherwise the saved locale is applied again,
	 * since a configuration change carries its own locale, and the browse popup is closed.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (!ProgramPause)
		{
			setLocale(newConfig);
			browseViewController.dismissPopUp("BrowseItemPopUp");
			DisplayMetrics Dummy = getResources()
				.getDisplayMetrics();
			// The orientation comes from the current metrics: taller than wide passes true, so
			// 1080x1920 gives true and 1920x1080 gives false.
			if (Dummy.heightPixels > Dummy.widthPixels)
			{
				nowPlayingViewController.SwapViewOrientation(true);
			}
			else
			{
				nowPlayingViewController.SwapViewOrientation(false);
			}
		}
	}

	/**
	 * Shown as a dialog on the browse fragment's manager, reached through the static mainWindow.
	 * The URL is set after show, and a null URL leaves the controller's default page.
	 */
	public void startWebView(String url)
	{
		FragmentManager fragmentManager = mainWindow
			.browseViewController
			.getFragmentManager();
		webViewController = new WebViewController();
		webViewController.show(fragmentManager, WebViewTag);
		
		if(url != null)
		{
			webViewController.setUrl(url);
		}
	}

	/**
	 * Must follow startWebView, because the field is null otherwise. Clearing it stops onKeyDown
	 * from routing Back to a dismissed dialog.
	 */
	public void endWebView()
	{
		webViewController.dismiss();
		webViewController = null;
	}
	
	/**
	 * Non-null only between onStart and onStop, so IsDeviceCharging reports false while the
	 * activity is stopped.
	 */
	private PowerConnectionReceiver powerConnectionReceiver = null;
	
	public boolean IsDeviceCharging()
	{
		if(powerConnectionReceiver == null)
		{
			return false;
		}
		else
		{
			return powerConnectionReceiver.charging;
		}
		
	}
	
	/**
	 * The choice is remembered so ResetScreenON can apply it to the window again later.
	 */
	private boolean ScreenONEnable = false;
	public void SetAlwaysON(boolean Enable)
	{
		ScreenONEnable = Enable;
		ResetScreenON();
	}
	
	public void ResetScreenON()
	{
		if(ScreenONEnable)
		{
			this.getWindow()
                .addFlags(
                		android.view.WindowManager
                		.LayoutParams.FLAG_KEEP_SCREEN_ON
                    );
		}
		else
		{
			this.getWindow()
            	.clearFlags(
            		android.view.WindowManager
                    .LayoutParams.FLAG_KEEP_SCREEN_ON
            	);
		}
	}
	
	/**
	 * The unit defaults to dip, and only "PX" and "SP", in any case, change it; "DP" or any other
	 * string also means dip. For example, 16 at density 2.0 gives 32.0 pixels.
	 */
	public static float DimensionConvert(int InValue, String Format)
	{
		int Unit = TypedValue.COMPLEX_UNIT_DIP;
		
		if(Format.equalsIgnoreCase("PX"))
		{
			Unit = TypedValue.COMPLEX_UNIT_PX;
		}
		
		if(Format.equalsIgnoreCase("SP"))
		{
			Unit = TypedValue.COMPLEX_UNIT_SP;
		}
		
		return TypedValue.applyDimension(
				Unit, 
        		InValue, 
        		mainWindow.getResources()
        				  .getDisplayMetrics()
        		);
	}
	/**
	 * Looks the string up by resource name; getIdentifier returns 0 for an unknown name, and that
	 * case gives an empty string.
	 */
	public String getResourcesString(String Name)
	{
		int Id = getResources()
				.getIdentifier(Name, "string",
						getPackageName());
		
		if(Id != 0)
		{
			return getResources().getString(Id);
		}
		else
		{
			return "";
		}
		
	}
	
	/**
	 * The saved language is applied again before each pane reloads its theme. On phones, setting
	 * 4006 then chooses the dot indicator: the value 0, which is also the default when unset,
	 * shows the light dots, and any other value shows the dark dots.
	 */
	public void LoadTheme()
	{
		this.setLocale(getBaseContext()
				.getResources()
				.getConfiguration());
		nowPlayingViewController.LoadTheme();
		queueViewController.LoadTheme();
		browseViewController.LoadTheme();
		
		if(nowPlayingFullViewController != null)
		{
			nowPlayingFullViewController.LoadTheme();
		}
		
		boolean tabletSize = getResources().getBoolean(
				getResources()
						.getIdentifier("isTablet", "bool",
								getPackageName()));
		if(tabletSize == false)
		{	
			SharedPreferences settings = mainWindow.getSharedPreferences(DeviceSetting, 0);
			int Value = settings.getInt(
					SettingListAdapter
						.getKeyForSetting(4006),
										0);

			if(Value == 0)
			{
				TabLayout light_dots = (TabLayout)findViewById(
						getResources()
							.getIdentifier("light_dots", "id", getPackageName())
					);
				light_dots.setVisibility(View.VISIBLE);
				
				TabLayout dark_dots = (TabLayout)findViewById(
						getResources()
							.getIdentifier("dark_dots", "id", getPackageName())
					);
				dark_dots.setVisibility(View.GONE);
			}
			else
			{
				TabLayout light_dots = (TabLayout)findViewById(
						getResources()
							.getIdentifier("light_dots", "id", getPackageName())
					);
				light_dots.setVisibility(View.GONE);
				
				TabLayout dark_dots = (TabLayout)findViewById(
						getResources()
							.getIdentifier("dark_dots", "id", getPackageName())
					);
				dark_dots.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns the current pager page, 0 to 2, on phones and -1 on tablets, which have no pager.
	 */
	public int getCurrentPhonePage()
	{
		boolean tabletSize = getResources().getBoolean(
				getResources()
						.getIdentifier("isTablet", "bool",
								getPackageName()));
		if(tabletSize == false)
		{
			return phoneViewPager.getCurrentItem();
		}
		
		return -1;
	}
	
	/**
	 * Serves the three views found in the phone layout as pager pages. Each view is its own key
	 * object, and the list is shared with onCreate, which fills it after construction.
	 */
	class WizardPagerAdapter extends PagerAdapter
	{
		List<View> pages = null;
		
		public WizardPagerAdapter(List<View> pages)
		{
			this.pages = pages;
		}
		
		/**
		 * The existing view is attached to the pager at index 0 and returned as the page's key; no
		 * view is inflated here.
		 */
		@Override 
	    public Object instantiateItem(View collection, int position) 
	    { 
	      
	        View v = pages.get(position); 
	        ((ViewPager) collection).addView(v, 0); 

	        return v; 
	    }
		
		@Override 
	    public int getCount() 
	    { 
	        return pages.size(); 
	    }
		
		@Override 
	    public void finishUpdate(View container) {} 

	    @Override 
	    public void startUpdate(View container) {} 

	    /**
	     * Views are compared by identity because instantiateItem returns the view itself as the
	     * key.
	     */
	    @Override 
	    public boolean isViewFromObject(View view, Object object) 
	    { 
	        return view == object; 
	    } 
		
	    /**
	     * Only detaches the view from the pager; it stays in the list, so instantiateItem can
	     * attach it again.
	     */
	    @Override 
	    public void destroyItem(View container, int position, Object object) 
	    { 
	        ((ViewPager) container).removeView((View) object); 
	    } 
	}
	
}
