/*
 * Holds process-wide UI and playback state in one lazily created instance and relays events to the
 * UI through MutableLiveData channels. Methods record a flag or the current PlayRequest in a
 * field, then post a value to a channel; because postValue hands the value off asynchronously,
 * observers receive it later on the main thread. The play-mode methods keep at most one active
 * PlayRequest in currentRequest, and togglePlayFullAlbum, togglePlayNow and releasePlayMode read
 * it through isPlayModeActive to move between the three PlayMode values. Nested enums and plain
 * holder classes describe settings screens, service actions, history entries and Spotify handling.
 */
package app;

import androidx.lifecycle.MutableLiveData;

import com.drataro.upnpcontroller.data.EBrowseSort;

import app.browse2.MediaItem;
import app.model.MediaType;

import java.util.ArrayList;

public class NowPlayingState {

    // Static instance for singleton access
    public static NowPlayingState instance;

    // Current play request and busy/loading/enabled flags
    public boolean busy;
    /**
     * setLoading and setEnabled compare the new value with loading and enabled, so each posts only
     * when its flag changes; setBusy overwrites busy and posts on every call.
     */
    public boolean loading;
    public boolean enabled;
    /**
     * Null when no play mode is active; startPlayMode and startPlayModeWithPayload replace it,
     * clearPlayRequest nulls it, and isPlayModeActive reads it.
     */
    public PlayRequest currentRequest;

	// Live data channels
	public MutableLiveData showSavePlaylistPopUp;
	/**
	 * The channels are raw MutableLiveData, so only what callers post fixes the value type. This
	 * class posts Boolean to hideKeyBoard, doingPlexSignIn, settingPageWideMode and
	 * showGeneralLoadingPopUp. It posts SettingsRequest to openSettingPage and closeSettingPage,
	 * PlayRequest or null to playRequest, SpotifyMode to openExternalApp, and String to
	 * showOAuthWebPage, showWebPage and showWebPageExternal.
	 */
	public MutableLiveData showLoadPlaylistPopUp;
	public MutableLiveData showPlaylistListPopUp;
	public MutableLiveData showPlaylistAddItemPopUp;
	public MutableLiveData showVeltabexLoginPopUp;
	public MutableLiveData showVeltabexLoginSuccessPopUp;
	public MutableLiveData showVeltabexLoginErrorPopUp;
	public MutableLiveData showVeltabexHistoryListPopUp;
	public MutableLiveData showVeltabexOrderListPopUp;
	public MutableLiveData showVeltabexEmptyListPopUp;
	public MutableLiveData showApiError;
	public MutableLiveData showAmazonLoginErrorPopUp;
	public MutableLiveData showAmazonOAuthLogin;
	public MutableLiveData showAmazonHistoryListPopUp;
	public MutableLiveData showAmazonErrorPopUp;
	public MutableLiveData showAmazonActionPopUp;
	public MutableLiveData showAmazonServerErrorPopUp;
	public MutableLiveData showAmazonFreeAccountWarningPopUp;
	public MutableLiveData showTidalLoginPopUp;
	public MutableLiveData showTidalLoginErrorPopUp;
	public MutableLiveData showTidalOAuthLogin;
	public MutableLiveData showTidalHistoryListPopUp;
	public MutableLiveData showTidalOrderListPopUp;
	public MutableLiveData showTidalEmptyListPopUp;
	public MutableLiveData showBrivalorLoginEvent;
	public MutableLiveData showBrivalorHistoryListPopUp;
	public MutableLiveData showBrivalorEmptyListPopUp;
	public MutableLiveData showUpnpHistoryListPopUp;
	public MutableLiveData showSpotifyNotInstall;
	public MutableLiveData showSpotifyConfirm;
	public MutableLiveData showPlexSignInPopUp;
	public MutableLiveData showPlexLoadingPopUp;
	public MutableLiveData showMediaRenamePopUp;
	public MutableLiveData showMediaInfoPopUp;
	public MutableLiveData showBrowseSearchPopUp;
	public MutableLiveData gotoDefaultHome;
	public MutableLiveData switchBrowseSort;
	public MutableLiveData refreshBrowseSort;

	public MutableLiveData hideKeyBoard;
	public MutableLiveData gotoPlaylist;
	public MutableLiveData gotoNowPlayingSubPage;
	public MutableLiveData showUpgradePopUp;
	public MutableLiveData showUnloadMediaServerPopUp;
	public MutableLiveData showNotFoundPopUp;
	public MutableLiveData showTimeoutPopUp;
	public MutableLiveData showGeneralLoadingPopUp;
	public MutableLiveData showGeneralInfoPopUp;
	public MutableLiveData showProcessingPlaylistPopUp;
	public MutableLiveData lockViewPager;
	public MutableLiveData volumeDragging;
	public MutableLiveData increaseColumns;
	public MutableLiveData decreaseColumns;
	public MutableLiveData contractBrowse;
	public MutableLiveData refreshBrowseHeader;
	public MutableLiveData showBrowseListOutdatedPopUp;
	/**
	 * Carries the same PlayRequest object that is stored in currentRequest, or null after
	 * clearPlayRequest.
	 */
	public MutableLiveData playRequest;
	public MutableLiveData showAppHint;
	public MutableLiveData showDisableAppHintPopUp;
	public MutableLiveData openSettingPage;
	public MutableLiveData closeSettingPage;
	public MutableLiveData settingPageWideMode;
	public MutableLiveData showWebPage;
	public MutableLiveData showOAuthWebPage;
	public MutableLiveData closeOAuthWebPageEvent;
	public MutableLiveData showWebPageExternal;
	public MutableLiveData openExtFile;

	public MutableLiveData openExternalApp;
	public MutableLiveData showBrowseItemPopUp;

	public MutableLiveData openBrowseItem;
	public MutableLiveData reloadBrowseData;

	public MutableLiveData showAddPlaylistPopUp;
	public MutableLiveData doingPlexSignIn;

    // Singleton accessor
    public static synchronized NowPlayingState getInstance() {
        // The static method is synchronized on the class, so two threads making the first call
        // together still create only one instance.
        if(instance == null)  // Lazy init
            instance = new NowPlayingState();
        return instance;
    }

    // Constructor: Initializes all LiveData objects
    public NowPlayingState() {
        busy = false;
        loading = false;
		enabled = false;
		currentRequest = null;

        // Every channel starts with no value, so an observer attached before the first post
        // receives nothing.
        showSavePlaylistPopUp = new MutableLiveData<>();
        showLoadPlaylistPopUp = new MutableLiveData<>();
        showPlaylistListPopUp = new MutableLiveData<>();
        showPlaylistAddItemPopUp = new MutableLiveData<>();
        showVeltabexLoginPopUp = new MutableLiveData<>();
        showVeltabexLoginSuccessPopUp = new MutableLiveData<>();
        showVeltabexLoginErrorPopUp = new MutableLiveData<>();
        showVeltabexHistoryListPopUp = new MutableLiveData<>();
        showVeltabexOrderListPopUp = new MutableLiveData<>();
        showVeltabexEmptyListPopUp = new MutableLiveData<>();
        showApiError = new MutableLiveData<>();
        showAmazonLoginErrorPopUp = new MutableLiveData<>();
        showAmazonOAuthLogin = new MutableLiveData<>();
        showAmazonHistoryListPopUp = new MutableLiveData<>();
        showAmazonErrorPopUp = new MutableLiveData<>();
        showAmazonActionPopUp = new MutableLiveData<>();
        showAmazonServerErrorPopUp = new MutableLiveData<>();
        showAmazonFreeAccountWarningPopUp = new MutableLiveData<>();
        showTidalLoginPopUp = new MutableLiveData<>();
        showTidalLoginErrorPopUp = new MutableLiveData<>();
        showTidalOAuthLogin = new MutableLiveData<>();
        showTidalHistoryListPopUp = new MutableLiveData<>();
        showTidalOrderListPopUp = new MutableLiveData<>();
        showTidalEmptyListPopUp = new MutableLiveData<>();
        showBrivalorLoginEvent = new MutableLiveData<>();
        showBrivalorHistoryListPopUp = new MutableLiveData<>();
        showBrivalorEmptyListPopUp = new MutableLiveData<>();
        showUpnpHistoryListPopUp = new MutableLiveData<>();
        showSpotifyNotInstall = new MutableLiveData<>();
        showSpotifyConfirm = new MutableLiveData<>();
        showPlexSignInPopUp = new MutableLiveData<>();
        showPlexLoadingPopUp = new MutableLiveData<>();
        showMediaRenamePopUp = new MutableLiveData<>();
        showMediaInfoPopUp = new MutableLiveData<>();
        showBrowseSearchPopUp = new MutableLiveData<>();
        gotoDefaultHome = new MutableLiveData<>();
        switchBrowseSort = new MutableLiveData<>();
        refreshBrowseSort = new MutableLiveData<>();
        // reloadBrowseData is created here, out of its declaration order; each field declared
        // above needs its own line in this constructor or it stays null.
        reloadBrowseData = new MutableLiveData<>();
        hideKeyBoard = new MutableLiveData<>();
        gotoPlaylist = new MutableLiveData<>();
        gotoNowPlayingSubPage = new MutableLiveData<>();
        showUpgradePopUp = new MutableLiveData<>();
        showUnloadMediaServerPopUp = new MutableLiveData<>();
        showNotFoundPopUp = new MutableLiveData<>();
        showTimeoutPopUp = new MutableLiveData<>();
        showGeneralLoadingPopUp = new MutableLiveData<>();
        showGeneralInfoPopUp = new MutableLiveData<>();
        showProcessingPlaylistPopUp = new MutableLiveData<>();
        lockViewPager = new MutableLiveData<>();
        volumeDragging = new MutableLiveData<>();
        increaseColumns = new MutableLiveData<>();
        decreaseColumns = new MutableLiveData<>();
        contractBrowse = new MutableLiveData<>();
        refreshBrowseHeader = new MutableLiveData<>();
        showBrowseListOutdatedPopUp = new MutableLiveData<>();
        playRequest = new MutableLiveData<>();
        showAppHint = new MutableLiveData<>();
        showDisableAppHintPopUp = new MutableLiveData<>();
        openSettingPage = new MutableLiveData<>();
        closeSettingPage = new MutableLiveData<>();
        settingPageWideMode = new MutableLiveData<>();
        showWebPage = new MutableLiveData<>();
        showOAuthWebPage = new MutableLiveData<>();
        closeOAuthWebPageEvent = new MutableLiveData<>();
        showWebPageExternal = new MutableLiveData<>();
        openExtFile = new MutableLiveData<>();
        openExternalApp = new MutableLiveData<>();
        showBrowseItemPopUp = new MutableLiveData<>();
        openBrowseItem = new MutableLiveData<>();
        showAddPlaylistPopUp = new MutableLiveData<>();
        doingPlexSignIn = new MutableLiveData<>();
    }

    //============================================================================================]
    // Data Classes
    //============================================================================================]

    public static class BrowseRequest {
        /**
         * Plain holder with public fields; nothing in this class creates or posts one.
         */
        public MediaItem screen;
        public EBrowseSort sort;
        public Object payload;
    }

    //============================================================================================]
    // Remote Settings
    //============================================================================================]

    public enum SettingsScreen {
        SETTING_ROOT,
        SETTING_RENDERER_LIST,
        SETTING_RENDERER_OPTION,
        SETTING_RENDERER_ABOUT,
        SETTING_SERVER_LIST,
        SETTING_SERVER_OPTION,
        SETTING_SERVER_ABOUT,
        SETTING_ABOUT,
        SETTING_LANG,
        SETTING_SONG_CAST,
        SETTING_OUTPUT,
        SETTING_RADIO,
        SETTING_TIDAL,
        SETTING_VELTABEX,
        SETTING_BRIVALOR,
        SETTING_AMAZON,
        SETTING_SPOTIFY,
        SETTING_PLEX,
        SETTING_NON_LUMIN_ABOUT;
        /**
         * Returns a new array on each call that lists all 19 constants in declaration order; a
         * constant added to the enum appears here only if it is also added to the array.
         */
        public static SettingsScreen[] allValues() {
            return new SettingsScreen[]{
                    SETTING_ROOT, 
                    SETTING_RENDERER_LIST, 
                    SETTING_RENDERER_OPTION, 
                    SETTING_RENDERER_ABOUT, 
                    SETTING_SERVER_LIST, 
                    SETTING_SERVER_OPTION, 
                    SETTING_SERVER_ABOUT,
                    SETTING_ABOUT, 
                    SETTING_LANG, 
                    SETTING_SONG_CAST, 
                    SETTING_OUTPUT, 
                    SETTING_RADIO, 
                    SETTING_TIDAL, 
                    SETTING_VELTABEX, 
                    SETTING_BRIVALOR, 
                    SETTING_AMAZON, 
                    SETTING_SPOTIFY, 
                    SETTING_PLEX,
                    SETTING_NON_LUMIN_ABOUT
            };
        }
    }

    public static class SettingsRequest {
        public NowPlayingState.SettingsScreen screen;
        /**
         * detail and argument stay null unless the caller sets them before posting, as with a
         * request passed to openSettingsRequest.
         */
        public String detail;
        public String argument;

        public SettingsRequest(SettingsScreen type) {
            screen = type;
        }
    }

    /**
     * Posts to closeSettingPage, while openSettingsRootForPlayer posts the same kind of request
     * to openSettingPage; observers of one never see the other.
     */
    public void requestSettingsRoot() {
        hideKeyBoard.postValue(true);
        closeSettingPage.postValue(new SettingsRequest(SettingsScreen.SETTING_ROOT));
    }

    /**
     * Posts a SettingsRequest for the given screen to closeSettingPage; requestSettingsRoot is
     * this call with SETTING_ROOT.
     */
    public void openSettings(SettingsScreen type) {
        hideKeyBoard.postValue(true);
        closeSettingPage.postValue(new SettingsRequest(type));
    }

    //============================================================================================]
    // Play Mode Management
    //============================================================================================]

    public enum PlayMode {
        FULL_ALBUM(1),
        NOW_PLAY_V2(2),
        FULL_ALBUM_ON_NOW_PLAY(3);

        /**
         * The numeric codes 1 to 3 follow declaration order; nothing in this class reads them.
         */
        public int code;

        PlayMode(int c) { code = c; }
        public static PlayMode[] allValues() {
            return new PlayMode[]{FULL_ALBUM, NOW_PLAY_V2, FULL_ALBUM_ON_NOW_PLAY};
        }
    }

    public static class PlayRequest {
        public PlayMode mode;
        /**
         * Null unless it is set through startPlayModeWithPayload.
         */
        public Object payload;

        public PlayRequest(PlayMode m) { mode = m; }
    }

    public void clearPlayRequest() {
        // currentRequest is cleared at once, while observers of playRequest get null only when the
        // posted value is delivered on the main thread.
        currentRequest = null;
        playRequest.postValue(null);
    }

    public final boolean isPlayModeActive(PlayMode m) {
        // False whenever no request is active, whatever m is.
        return (currentRequest != null) && (currentRequest.mode == m);
    }

    public void releasePlayMode(PlayMode m) {
        // Only one request is held, so the inner check passes only when m is
        // FULL_ALBUM_ON_NOW_PLAY. Example: with FULL_ALBUM_ON_NOW_PLAY active,
        // releasePlayMode(FULL_ALBUM_ON_NOW_PLAY) starts NOW_PLAY_V2 and drops the old payload.
        // With NOW_PLAY_V2 active, releasePlayMode(NOW_PLAY_V2) clears the request, and
        // releasePlayMode(FULL_ALBUM) does nothing.
        if (isPlayModeActive(m)) {
            if (isPlayModeActive(PlayMode.FULL_ALBUM_ON_NOW_PLAY))
                startPlayMode(PlayMode.NOW_PLAY_V2);
            else
                clearPlayRequest();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    //============================================================================================]
    // Service Request Management
    //============================================================================================]

    public enum ServiceAction {
        ADD_VELTABEX,
        REPLACE_VELTABEX,
        ADD_TIDAL,
        REPLACE_TIDAL;

        public static ServiceAction[] allValues() {
            // Returns the same four constants in declaration order, in a new array on each call.
            return new ServiceAction[]{ADD_VELTABEX, REPLACE_VELTABEX, ADD_TIDAL, REPLACE_TIDAL};
        }
    }

    public static class ServiceRequest {
        /**
         * Raw list; only the code that fills it fixes the element type.
         */
        public ArrayList items;
        public ServiceAction action;
        public String source;
        public String name;
        public long timestamp;
    }

    //============================================================================================]
    // History Management
    //============================================================================================]

    public static class HistoryConfig {
        public int index;
        public String title;
        public int count;
        public boolean flagged;
        public MediaItem screen;
        public MediaType entry;
        /**
         * Both positions start at -1, while the other fields take the Java defaults of 0, null or
         * false.
         */
        public int position = -1;
        public int lastPosition = -1;
    }

    //============================================================================================]
    // Spotify Integration
    //============================================================================================]

    public enum SpotifyMode {
        SPOTIFY,
        SPOTIFY_OR_POPUP,
        SPOTIFY_WITH_CONFIRM,
        GOOGLE_PLAY_SPOTIFY;

        public static SpotifyMode[] allValues() {
            // Returns the four constants in declaration order, in a new array on each call;
            // setSpotifyMode posts one of them to openExternalApp.
            return new SpotifyMode[]{SPOTIFY, SPOTIFY_OR_POPUP, SPOTIFY_WITH_CONFIRM, GOOGLE_PLAY_SPOTIFY};
        }
    }

    //============================================================================================]
    // UI State Management
    //============================================================================================]

    public void setBusy(boolean b) {
        // The assignment stores b in busy and posts the same value, so observers of
        // doingPlexSignIn get a post on every call, even when busy is unchanged.
        doingPlexSignIn.postValue(busy = b);
    }

    public void setLoading(boolean b) {
        // Posts to settingPageWideMode only on a change: calling setLoading(true) twice in a row
        // posts true once.
        if (b != loading) {
            loading = b;
            settingPageWideMode.postValue(b);
        }
    }

    /**
     * Enabling turns NOW_PLAY_V2 into FULL_ALBUM_ON_NOW_PLAY and leaves an active FULL_ALBUM or
     * FULL_ALBUM_ON_NOW_PLAY as it is. Disabling clears FULL_ALBUM and steps FULL_ALBUM_ON_NOW_PLAY
     * back to NOW_PLAY_V2.
     */
    public void togglePlayFullAlbum(boolean en) {
        // With no request active, enabling starts FULL_ALBUM; disabling while NOW_PLAY_V2 is
        // active, or while no request is active, changes nothing.
        if (en) {
            if (isPlayModeActive(PlayMode.NOW_PLAY_V2))
                startPlayMode(PlayMode.FULL_ALBUM_ON_NOW_PLAY);
            else if (!isPlayModeActive(PlayMode.FULL_ALBUM) && !isPlayModeActive(PlayMode.FULL_ALBUM_ON_NOW_PLAY))
                startPlayMode(PlayMode.FULL_ALBUM);
        } else {
            if (isPlayModeActive(PlayMode.FULL_ALBUM))
                clearPlayRequest();
            else if (isPlayModeActive(PlayMode.FULL_ALBUM_ON_NOW_PLAY))
                startPlayMode(PlayMode.NOW_PLAY_V2);
        }
    }

    public void togglePlayNow(boolean en) {
        if (en) {
            // Enabling replaces any other active mode, including FULL_ALBUM_ON_NOW_PLAY, with a
            // new NOW_PLAY_V2 request that has no payload. An active NOW_PLAY_V2 keeps its request
            // and payload, and nothing is posted.
            if (!isPlayModeActive(PlayMode.NOW_PLAY_V2))
                startPlayMode(PlayMode.NOW_PLAY_V2);
        } else {
            // Disabling acts only on NOW_PLAY_V2; FULL_ALBUM and FULL_ALBUM_ON_NOW_PLAY stay
            // active.
            if (isPlayModeActive(PlayMode.NOW_PLAY_V2))
                clearPlayRequest();
        }
    }

    public void setEnabled(boolean en) {
        // Posts the new value to showGeneralLoadingPopUp only when it differs from enabled.
        if (en != enabled) {
            enabled = en;
            showGeneralLoadingPopUp.postValue(en);
        }
    }

    public void startPlayMode(PlayMode m) {
        // currentRequest is set before the post, so isPlayModeActive reflects the new mode
        // immediately, before observers run. Each call builds a new request, so starting the
        // active mode again still posts and drops any payload.
        PlayRequest request = currentRequest = new PlayRequest(m);
        playRequest.postValue(request);
    }

    public void startPlayModeWithPayload(PlayMode m, Object obj) {
        PlayRequest request = new PlayRequest(m);
        // The payload is attached before the request is stored and posted, so no observer sees the
        // request without it.
        request.payload = obj;
        currentRequest = request;
        playRequest.postValue(request);
    }

    public void setSpotifyMode(NowPlayingState.SpotifyMode mode) {
        openExternalApp.postValue(mode);
    }

    public void showToast(String msg) {
        // Posts msg unchanged to showOAuthWebPage; observers of that channel decide how it is
        // shown.
        showOAuthWebPage.postValue(msg);
    }

    public void openSettingsRootForPlayer() {
        // Every settings opener posts true to hideKeyBoard before it posts its request.
        hideKeyBoard.postValue(true);
        openSettingPage.postValue(new SettingsRequest(SettingsScreen.SETTING_ROOT));
    }

    public void openSettingsScreen(NowPlayingState.SettingsScreen s) {
        hideKeyBoard.postValue(true);
        // Builds a SettingsRequest with only screen set, unlike openSettingsRequest, which posts
        // the caller's request along with its detail and argument.
        openSettingPage.postValue(new SettingsRequest(s));
    }

    public void openSettingsRequest(NowPlayingState.SettingsRequest req) {
        hideKeyBoard.postValue(true);
        // req is posted as given; none of its fields is checked here.
        openSettingPage.postValue(req);
    }

    public void showErrorDialog(String msg) {
        showWebPage.postValue(msg);
    }

    public void showTitle(String title) {
        showWebPageExternal.postValue(title);
    }
}
