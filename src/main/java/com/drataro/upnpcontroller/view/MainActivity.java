package com.drataro.upnpcontroller.view;

import app.amazon.AmazonSource;
import app.ConfigManager;
import app.NowPlayingState;
import app.auth.AuthManager;
import app.browse.BrowseFragment;
import app.browse.BrowseItemDialog;
import app.browse.GeneralListDialog;
import app.browse.GeneralListDialog2;
import app.browse.BrivalorListDialog;
import app.browse.MusicSourceDialog;
import app.browse.PlaylistEditDialog;
import app.browse.PlaylistListDialog;
import app.browse.VeltabexListDialog;
import app.browse.TidalListDialog;
import app.browse.UpgradeDialog;
import app.browse.UpnpBrowseDialog;
import app.browse.WebViewDialog;
import app.settings2.AppSettings;
import app.device.DownloadKey;
import app.device.PlaybackState;
import app.device.SourceType;
import app.device.UpgradeTask;
import app.hint.HintDialog;
import app.brivalor.manager.BrivaLorManager;
import app.browse3.BrowseViewModel3;
import app.browse2.LabelInfo;
import app.browse2.LocalItem;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistRequest;
import app.model.Callback2;
import app.model.ChargingState;
import app.model.ErrorMessage;
import app.model.Listener;
import app.model.MediaType;
import app.model.ObjectBuilder;
import app.model.PopupButtonAction;
import app.model.PopupConfig;
import app.model.SearchMode;
import app.model.SystemUiMode;
import app.nowplaying.FullscreenAlbumFragment;
import app.nowplaying.NowPlayingFragment;
import app.nowplaying.NowPlayingFragment2;
import app.nowplaying.NowPlayingSubpage;
import app.player.PlayerViewModel;
import app.playlist2.PlaylistEditViewModel;
import app.playlist2.PlaylistViewModel;
import app.renderer.RendererController;
import app.resource.BoolIds;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.VeltabexLoginViewModel;
import app.settings.TidalAuthViewModel;
import app.upnp.viewmodel.UpnpViewModel;
import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.DisplayUtils;
import util.log.UiUtils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.ActionResponse;
import com.drataro.upnpcontroller.view.playlist.PlaylistFragment;
import com.drataro.upnpcontroller.view.playlist.PlaylistSaveDialog;
import com.drataro.upnpcontroller.view.setting.AboutFragment;
import com.drataro.upnpcontroller.view.setting.AboutFragment2;
import com.drataro.upnpcontroller.view.setting.AboutFragment3;
import com.drataro.upnpcontroller.view.setting.AboutFragment4;
import com.drataro.upnpcontroller.view.setting.AmazonMusicSettingFragment;
import com.drataro.upnpcontroller.view.setting.AudioOutputSettingFragment;
import com.drataro.upnpcontroller.view.setting.InternetRadioSettingFragment;
import com.drataro.upnpcontroller.view.setting.BrivalorSettingFragment;
import com.drataro.upnpcontroller.view.setting.LanguageSettingFragment;
import com.drataro.upnpcontroller.view.setting.LoadingDialogFragment;
import com.drataro.upnpcontroller.view.setting.PlexSettingFragment;
import com.drataro.upnpcontroller.view.setting.VeltabexSettingFragment;
import com.drataro.upnpcontroller.view.setting.RendererSettingsFragment;
import com.drataro.upnpcontroller.view.setting.SenderSettingFragment;
import com.drataro.upnpcontroller.view.setting.ServerSettingFragment;
import com.drataro.upnpcontroller.view.setting.ServerSettingsFragment;
import com.drataro.upnpcontroller.view.setting.SettingFragment;
import com.drataro.upnpcontroller.view.setting.SettingFragment2;
import com.drataro.upnpcontroller.view.setting.SpotifySettingFragment;
import com.drataro.upnpcontroller.view.setting.TidalSettingsFragment;
import com.drataro.upnpcontroller.widget.CachedFragmentPagerAdapter;
import com.drataro.upnpcontroller.widget.LockableViewPager;
import com.drataro.upnpcontroller.widget.NetworkLiveData;
import com.drataro.upnpcontroller.widget.PowerConnectionReceiver;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MainActivity extends SupportOAuthActivity {
    private static final String TAG = "MainActivity";

    static {
        // Runs once when the class is first initialised. If the native library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used at all.
        System.loadLibrary("upnpcontroller");
    }

    /**
     * The window, in milliseconds of SystemClock.elapsedRealtime, during which a second request to
     * open a login UI is dropped. The Veltabex dialog, the Tidal dialog and Tidal OAuth page, and
     * the BrivaLor refresh each keep their own last-open timestamp and compare against this value.
     * Because elapsedRealtime is monotonic, wall-clock changes do not affect the lock.
     */
    private final long LOGIN_LOCK_TIMEOUT_MS = 3000;
    /**
     * Null when the inflated layout has no vp_pager view. config then builds fixed playlist and
     * browse containers instead, and every pager method checks for null first.
     */
    ViewPager vpMainPager;
    /**
     * Package-private because code outside this class, such as the page-change listener built in
     * config, may read it. It is assigned in setupViewModel before config runs, and most observers
     * assume it is non-null.
     */
    UpnpViewModel vmMain;
    private PlayerViewModel vmNowPlaying;
    private PlaylistViewModel vmPlaylist;
    private PlaylistEditViewModel vmSave;
    private BrowseViewModel3 vmBrowse;
    private VeltabexLoginViewModel vmVeltabex;
    private TidalAuthViewModel vmTidal;
    private View vBottomDivider;
    private View vUpperDivider;
    /**
     * The container of the three page-indicator dots. It is made visible only once a renderer is
     * selected, and updatePagerDots marks the dot of the current real page.
     */
    private View clDot;
    private View vRoot;
    /**
     * The fl_overlay container. showOverlayObserver swaps its fragment and toggles it between
     * VISIBLE and INVISIBLE. The pager unlock and the system-bar refresh both depend on its
     * visibility before the change.
     */
    private View vOverlay;
    /**
     * The backdrop behind the settings card. Its visibility is the signal hideSettingPage uses to
     * tell whether the settings panel is open, and a tap on it asks vmMain to dismiss the dialog.
     */
    private View vSettingBk;
    private View vSetting;
    private View vNowPlayingTop;
    private View vNowPlayingBottom;
    private View vNowPlayingBottomExPadding;
    private View vVPBottomPadding;

    /**
     * A reference view that tabletFullScreenObserver hides while the tablet full-screen mode is
     * on. It is null in layouts that lack it.
     */
    private View vScaleRef;
    /**
     * A loading cover shown on tablets just before recreate(). config hides it at the end, so the
     * cover stays up only until the new instance has built its pages.
     */
    private View vRecreateLoading;
    /**
     * The adapter created in config over five fragment builders. Its cached fragments are reused
     * by updateFakePages, the touch forwarding and the onPageShown and onPageHidden calls.
     */
    private CachedFragmentPagerAdapter pagerAdapter;
    /**
     * Cleared on every ACTION_DOWN inside the pager touch listener. While it is true and a page
     * has claimed the gesture, the next move event is delivered to that page as ACTION_OUTSIDE,
     * which releases its hold.
     */
    boolean pagerScrolled;
    /**
     * The first cached fragment whose onTouch returned true for the current ACTION_DOWN. It
     * receives the end of that gesture and is then reset to null, so at most one page owns a
     * gesture.
     */
    private View.OnTouchListener touchingPagerPage;

    /**
     * The battery-change receiver. It is registered in onResume, unregistered and set to null in
     * onPause, so a new receiver is made on every resume.
     */
    private PowerConnectionReceiver powerConnectionReceiver;
    private BroadcastReceiver wifiBroadcastReceiver;

    /**
     * The elapsedRealtime value of the first back press on the exit path. Zero means no exit is
     * pending. A second press within 2000 ms of this value leaves the activity.
     */
    private long pressedExitTime;

    private NetworkLiveData connectionLiveData;
    /**
     * The "bssid,ip" identity of the network that last triggered discovery. It is null after a
     * disconnect, so the next connect always counts as a change.
     */
    private String lastWifiID = null;
    /**
     * Rebuilds the network identity from the Wi-Fi BSSID and the comma-joined local addresses, and
     * forces discovery only when that identity is null or differs from the last one. For example,
     * reconnecting to the same access point with the same addresses yields the same string and
     * skips rediscovery. A disconnect leaves thisWifiID null, so forceDiscover(false) runs and
     * clears lastWifiID. Any exception while reading Wi-Fi info is logged and treated like a
     * disconnect.
     */
    private final Observer<Boolean> connectionObserver = connected -> {
        Logger2.debug(TAG, "connectionObserver:" + connected);
        String thisWifiID = null;
        if (connected == Boolean.TRUE) {
            try {
                final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                String bssid = wifiInfo.getBSSID();
                String ip = getIPAddress();
                thisWifiID = bssid + "," + ip;
            } catch (Exception ex) {
                Logger2.error(TAG, ex.toString());
            }
        }

        Logger2.debug(TAG, "connectionObserver thisWifiID:" + thisWifiID);
        Logger2.debug(TAG, "connectionObserver lastWifiID:" + lastWifiID);

        // The null check comes first, so a disconnect passes the test even when lastWifiID is also
        // null, and discovery is told about it.
        if (thisWifiID == null || !thisWifiID.equals(lastWifiID)) {
            Logger2.debug(TAG, "connectionObserver connectChanged");
            vmMain.forceDiscover(connected == Boolean.TRUE);
            lastWifiID = thisWifiID;
        }
    };
    /**
     * Handles a request to recreate the activity so a new setting takes effect. It posts null
     * first to consume the event, so a later observer does not receive TRUE again and recreate in
     * a loop.
     */
    private final Observer<Boolean> refreshObserver = restart -> {
        if (restart == Boolean.TRUE) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            appSettings.needRefreshToApplySetting.postValue(null);
            // On tablets a loading cover is shown across the recreate. config in the new instance
            // hides it again.
            if (appSettings.isTablet()) {
                vRecreateLoading.setVisibility(View.VISIBLE);
            }
            recreate();
        }
    };
    /**
     * The pager position from the last updateFakePages call. Null means no position has been seen
     * since onResume, which forces both copy pages to be rebound on the next scroll.
     */
    private Float clonePagerPosBk = null;
    /**
     * The last whole-number pager position updateFakePages saw, or -1 after a rebinding. It lets
     * the code rebind the copy pages once the pager moves off page 1 or off the page mirrored at
     * the front.
     */
    private int lastPage = -1;
    private final Observer<String> mediaServerObserver = serverUuid -> vmBrowse.setServerUUID(serverUuid);
    private final Observer<Boolean> currentServerIsOfflineModeObserver = offline -> {
        vmBrowse.onOfflineModeChanged();
    };
    /**
     * Forwards the ready notice to vmBrowse and then posts null. Because the null that follows is
     * ignored here, the event is handled once and is not replayed when observers are attached
     * again.
     */
    private final Observer<AppSettings.NameValue> serverDBReadyObserver = nameValue -> {
        if (nameValue != null) {
            vmBrowse.onServerDBReady(nameValue);
            ConfigManager.getInstance().getAppConfig().serverDBReadyEvent.postValue(null);
        }
    };
    /**
     * This observer and the three after it only trigger updateKeepScreenOn, which reads the
     * current values itself. A null value is skipped, so a reset does not cause a recalculation.
     */
    private final Observer<AppSettings.ServerDbProgress> currentServerDBProgressObserver = progress -> {
        if (progress != null) {
            updateKeepScreenOn();
        }
    };
    private final Observer<Boolean> isChangingObserver = changing -> {
        if (changing != null) {
            updateKeepScreenOn();
        }
    };
    private final Observer<PlaybackState> rendererCurrentStateObserver = state -> {
        if (state != null) {
            updateKeepScreenOn();
        }
    };
    private final Observer<Integer> autoLockScreenObserver = autoLock -> {
        if (autoLock != null) {
            updateKeepScreenOn();
        }
    };
    /**
     * Called whenever the selected renderer changes. A null or empty UUID marks the panel as not
     * started, which locks the pager, hides the dots and returns to the home page.
     * updateMainPanelState has to run before refreshNowPlaying, because refreshNowPlaying reads
     * vmMain.hasStarted to decide whether the now-playing panel is shown at all.
     */
    private final Observer<String> rendererObserver = rendererUuid -> {
        vmNowPlaying.onRendererChanged(rendererUuid);
        vmBrowse.setRendererUUID(rendererUuid);
        updateMainPanelState(!TextUtils.isEmpty(rendererUuid));
        refreshNowPlaying();
        // A playlist still being processed for the previous renderer would leave its loading
        // dialog up, so the processing pop-up is closed on every renderer change.
        NowPlayingState.getInstance().showProcessingPlaylistPopUp.postValue(false);
    };
    /**
     * This observer and the five after it pass each renderer capability flag to vmBrowse. They
     * skip null, so a reset does not turn a source off.
     */
    private final Observer<Boolean> rendererTidalObserver = enabled -> {
        if (enabled != null) {
            vmBrowse.setTidalEnabled(enabled);
        }
    };
    private final Observer<Boolean> rendererVeltabexObserver = enabled -> {
        if (enabled != null) {
            vmBrowse.setVeltabexEnabled(enabled);
        }
    };
    private final Observer<Boolean> rendererBrivaLorObserver = enabled -> {
        if (enabled != null) {
            vmBrowse.setBrivaLorEnabled(enabled);
        }
    };
    private final Observer<Boolean> rendererAmazonObserver = enabled -> {
        if (enabled != null) {
            vmBrowse.setAmazonEnabled(enabled);
        }
    };
    private final Observer<Boolean> rendererSpotifyObserver = enabled -> {
        if (enabled != null) {
            vmBrowse.setSpotifyEnabled(enabled);
        }
    };
    private final Observer<Boolean> rendererRadioObserver = enabled -> {
        if (enabled != null) {
            vmBrowse.setRadioEnabled(enabled);
        }
    };
    /**
     * The raw volume is passed together with rendererMaxVolume, so vmNowPlaying can scale it
     * against the renderer's own range.
     */
    private final Observer<Integer> rendererVolumeObserver = volume -> {
        if (volume != null) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            vmNowPlaying.setVolume(volume, appSettings.rendererMaxVolume);
        }
    };
    /**
     * The current playback position is given together with rendererMaxDuration, so the now-playing
     * view can compute progress.
     */
    private final Observer<Long> rendererCurrentDurationObserver = duration -> {
        if (duration != null) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            vmNowPlaying.onProgressUpdate(duration, appSettings.rendererMaxDuration);
        }
    };
    private final Observer<MediaItem> rendererCurrentMediaObserver = media -> vmNowPlaying.updateMedia(media);
    private final Observer<Integer> rendererCurrentSongIdObserver = songId -> vmNowPlaying.setPlaylistIndex(songId);
    /**
     * The source type goes with currentSourceIndex read at this moment. A change to the index
     * alone does not call this observer.
     */
    private final Observer<SourceType> rendererCurrentSourceObserver = source -> {
        vmNowPlaying.setSource(source, ConfigManager.getInstance().getAppConfig().currentSourceIndex);
    };
    /**
     * Repositions the now-playing panel when the top or bottom setting changes. Before a renderer
     * is selected, atBottom is forced to null, which hides both now-playing containers and both
     * dividers. The expand mode comes from vmMain.idleState.
     */
    private final Observer<Boolean> musicPanelAtBottomObserver = atBottom -> {
        if (atBottom != null) {
            boolean expandMode = vmMain.idleState.getValue() == Boolean.TRUE;
            if (!vmMain.hasStarted) atBottom = null;

            switchNowPlayingFragment(expandMode, atBottom);
            updateDividers(atBottom);
            // updateBottomPadding reads the setting directly instead of this local atBottom, so
            // the padding follows the stored setting even before a renderer is selected.
            updateBottomPadding();
        }
    };
    /**
     * Any non-null change of the hide-system-bar setting re-applies the window's full-screen mode.
     */
    private final Observer<Boolean> hideSystemBarObserver = hide -> {
        if (hide != null) {
            updateSystemWindowFullScreenMode();
        }
    };
    /**
     * A change of the full-screen now-playing setting changes the padding and the fragment mode:
     * switchNowPlayingFragment forces the default mode while full-screen now-playing is on.
     */
    private final Observer<Boolean> showFullScreenNowPlayingObserver = show -> {
        if (show != null) {
            updateBottomPadding();
            refreshNowPlaying();
        }
    };
    private final Observer<ArrayList<DownloadKey>> rendererSourceListObserver = sources -> {
        vmBrowse.setSourceList(sources);
    };
    /**
     * The dialog for the current renderer message. generalOKPopUp stores the dialog here when it
     * is created and clears it on dismiss.
     */
    private Dialog rendererGeneralMsgDialog;
    /**
     * The message is shown only if it is non-null, not yet resolved and resolves to non-empty
     * text; otherwise any open dialog is dismissed. The setter callback marks the message resolved
     * as soon as the dialog is created, so a redelivery after resume does not open it twice.
     * Dismissing the dialog acknowledges the message type to the renderer.
     */
    private final Observer<ErrorMessage> rendererGeneralMsgObserver = msg -> {
        String generalMessage = msg != null ? msg.resolveMessage(this) : null;
        generalOKPopUp((msg != null && !msg.resolved && !TextUtils.isEmpty(generalMessage)), () -> rendererGeneralMsgDialog, d -> {
            rendererGeneralMsgDialog = d;
            if (msg != null) msg.resolved = true;
        }, null, generalMessage, () -> {
            if (msg != null) {
                RendererController.getInstance().ackGeneralMsg(msg.type);
            }
        });
    };
    /**
     * A new Veltabex token version makes vmMain restore the Veltabex login. A null value is
     * skipped.
     */
    private final Observer<Integer> veltabexTokenVerObserver = tokenVersion -> {
        if (tokenVersion != null) {
            vmMain.restoreVeltabexLogin();
        }
    };
    /**
     * Moves a renderer-reported login error into the pop-up LiveData, then posts null to the
     * source so the same message is not moved twice.
     */
    private final Observer<String> veltabexLoginErrorMsgObserver = message -> {
        if (message != null) {
            NowPlayingState.getInstance().showVeltabexLoginErrorPopUp.postValue(message);
            ConfigManager.getInstance().getAppConfig().rendererVeltabexLoginErrorMsg.postValue(null);
        }
    };
    /**
     * A new Tidal token version stops playback through vmMain.
     */
    private final Observer<Integer> tidalTokenVerObserver = tokenVersion -> {
        if (tokenVersion != null) {
            vmMain.stopPlayback();
        }
    };
    private final Observer<String> tidalLoginErrorMsgObserver = message -> {
        if (message != null) {
            NowPlayingState.getInstance().showTidalLoginErrorPopUp.postValue(message);
            ConfigManager.getInstance().getAppConfig().rendererTidalLoginErrorMsg.postValue(null);
        }
    };
    /**
     * The three BrivaLor observers pass the renderer's return state, return token and login link
     * straight to vmMain, null included.
     */
    private final Observer<String> brivaLorRuturnStateObserver = state -> {
        vmMain.sendSecondCommand(state);
    };
    private final Observer<String> brivaLorRuturnTokenObserver = token -> {
        vmMain.sendThirdCommand(token);
    };
    private final Observer<String> brivaLorLoginLinkObserver = link -> {
        vmMain.sendFirstCommand(link);
    };
    /**
     * Shows a renderer Amazon error only if it differs from the last one the user acted on. The
     * link, link index, title and description are compared with the showedErrorPopUp values that
     * the updater in showAmazonErrorPopUpObserver records. For example, the same link, index,
     * title and description as the recorded pop-up is suppressed, while a new title on the same
     * link is shown. The source is cleared either way.
     */
    private final Observer<PopupConfig> amazonErrorMsgObserver = popup -> {
        if (popup != null) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            boolean showErrorPopUp = !TextUtils.equals(appSettings.currentAmzLink, appSettings.showedErrorPopUpAmzLink) ||
                    appSettings.currentAmzLinkIndex != appSettings.showedErrorPopUpAmzIndex ||
                    !TextUtils.equals(popup.firstLabel, appSettings.showedErrorPopUpAmzTitle) ||
                    !TextUtils.equals(popup.secondLabel, appSettings.showedErrorPopUpAmzDesc);
            if (showErrorPopUp) {
                NowPlayingState.getInstance().showAmazonErrorPopUp.postValue(popup);
            }
            ConfigManager.getInstance().getAppConfig().rendererAmazonErrorMsg.postValue(null);
        }
    };
    /**
     * Moves a renderer action pop-up into NowPlayingState without de-duplication, then clears
     * rendererTorleniaActionMsg.
     */
    private final Observer<PopupConfig> amazonActionMsgObserver = popup -> {
        if (popup != null) {
            ConfigManager.getInstance().getAppConfig();
            NowPlayingState.getInstance().showAmazonActionPopUp.postValue(popup);
            ConfigManager.getInstance().getAppConfig().rendererTorleniaActionMsg.postValue(null);
        }
    };
    private final Observer<UpgradeTask> upgradeDisplayObserver = upgrade -> {
        vmMain.onUpgradeTaskChanged(upgrade);
    };
    /**
     * Hides the scale reference view while tablet full-screen is TRUE and shows it for FALSE or
     * null.
     */
    private final Observer<Boolean> tabletFullScreenObserver = fullScreen -> {
        if (vScaleRef != null) {
            vScaleRef.setVisibility(fullScreen == Boolean.TRUE ? View.GONE : View.VISIBLE);
        }
    };
    private final Observer<String> doubleCheckDBDataObserver = uuid -> {
        if (uuid != null) {
            vmBrowse.startDoubleCheck(uuid);
        }
    };
    /**
     * Passes the unselect flag on to NowPlayingState.setEnabled as it stands.
     */
    private final Observer<Boolean> doingServerUnselectObserver = unselecting -> {
        if (unselecting != null) {
            NowPlayingState.getInstance().setEnabled(unselecting);
        }
    };
    /**
     * The dialogs for one-shot events below follow one pattern. TRUE builds an OK dialog if none
     * is open, FALSE or null dismisses it, and the onDismiss runnable posts null to the event so
     * the next TRUE can show it again.
     */
    Dialog playlistFullDialog;
    private final Observer<Boolean> playlistFullEventObserver = show -> {
        generalOKPopUp(show, () -> playlistFullDialog, d -> playlistFullDialog = d, StringResources.error,
                StringResources.playlist_is_full, () -> {
                    ConfigManager.getInstance().getAppConfig().playlistFullEvent.postValue(null);
                });
    };
    private Dialog serverDBBusyEventDialog;
    private final Observer<Boolean> serverDBBusyEventObserver = show -> {
        generalOKPopUp(show, () -> serverDBBusyEventDialog, d -> serverDBBusyEventDialog = d, StringResources.information,
                StringResources.library_is_scanning_new_music_please_wait, () -> {
                    ConfigManager.getInstance().getAppConfig().serverDBBusyEvent.postValue(null);
                });
    };
    private Dialog serverDBScanningDialog;
    private final Observer<Boolean> serverDBScanningEventObserver = show -> {
        generalOKPopUp(show, () -> serverDBScanningDialog, d -> serverDBScanningDialog = d, StringResources.information,
                StringResources.library_is_scanning_new_music_please_wait, () -> {
                    ConfigManager.getInstance().getAppConfig().serverDBScanningEvent.postValue(null);
                });
    };
    private final Observer<String> currentPlexCodeObserver = code -> {
        vmMain.onPlexCodeChanged(code);
    };
    private final Observer<Boolean> currentPlexEnableObserver = enabled -> {
        vmMain.onPlexPinClosed(enabled);
    };
    private Dialog rendererUpdateVolInvalidDialog;
    private final Observer<Boolean> rendererUpdateVolInvalidObserver = show -> {
        generalOKPopUp(show, () -> rendererUpdateVolInvalidDialog, d -> rendererUpdateVolInvalidDialog = d, StringResources.warning,
                StringResources.recheck_volume, () -> {
                    ConfigManager.getInstance().getAppConfig().rendererUpdateVolInvalidEvent.postValue(null);
                });
    };
    /**
     * Puts the fragment for the requested play mode into the overlay. FULL_ALBUM and
     * FULL_ALBUM_ON_NOW_PLAY show a FullscreenAlbumFragment, seeded from the payload when it is a
     * LabelInfo. NOW_PLAY_V2 shows an embedded NowPlayingFragment2. Any other mode, or a null
     * request, puts in an empty DummyFragment and makes the overlay INVISIBLE, so the previous
     * overlay fragment is removed.
     */
    private final Observer<NowPlayingState.PlayRequest> showOverlayObserver = request -> {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // The visibility is read before anything changes. A null request refreshes the system bars
        // only if the overlay was showing, and the default branch uses the same test to decide
        // whether to unlock the pager.
        boolean needUpdateSystemBar = vOverlay.getVisibility() == View.VISIBLE;
        if (request != null && request.mode != null) {
            switch (request.mode) {
                case FULL_ALBUM:
                case FULL_ALBUM_ON_NOW_PLAY:
                    FullscreenAlbumFragment fullscreenAlbumFragment = request.payload instanceof LabelInfo
                            ? FullscreenAlbumFragment.newInstance((LabelInfo) request.payload)
                            : new FullscreenAlbumFragment();

                    supportFragmentManager.beginTransaction().replace(ViewIds.fl_overlay, fullscreenAlbumFragment, FullscreenAlbumFragment.TAG).commit();
                    vOverlay.setVisibility(View.VISIBLE);
                    break;
                case NOW_PLAY_V2:
                    NowPlayingFragment2 nowPlayingFragment = NowPlayingFragment2.newInstance(NowPlayingFragment2.embeddedModeValue);
                    supportFragmentManager.beginTransaction().replace(ViewIds.fl_overlay, nowPlayingFragment, NowPlayingFragment2.TAG).commit();
                    vOverlay.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (vOverlay.getVisibility() == View.VISIBLE) NowPlayingState.getInstance().lockViewPager.postValue(false);
                    supportFragmentManager.beginTransaction().replace(ViewIds.fl_overlay, new DummyFragment(), DummyFragment.FRAGMENT_TAG).commit();
                    vOverlay.setVisibility(View.INVISIBLE);
                    break;
            }
            // Called after the overlay changes because getFullScreenMode reads the current
            // playRequest. The full-album modes hide both the status bar and the navigation bar.
            updateSystemWindowFullScreenMode();
        } else {
            supportFragmentManager.beginTransaction().replace(ViewIds.fl_overlay, new DummyFragment(), DummyFragment.FRAGMENT_TAG).commit();
            vOverlay.setVisibility(View.INVISIBLE);
            if (needUpdateSystemBar) updateSystemWindowFullScreenMode();
        }
    };
    /**
     * Maps each settings screen to a tag. openSettingPageFunc uses the tag both as the fragment
     * tag and as the back-stack entry name, and closeSettingPageObserver searches the back stack
     * by that name. A screen without an entry here can be neither opened nor closed by tag.
     */
    protected final HashMap<NowPlayingState.SettingsScreen, String> settingMap = new HashMap<NowPlayingState.SettingsScreen, String>() {
        {
            put(NowPlayingState.SettingsScreen.SETTING_ROOT, SettingFragment2.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_RENDERER_LIST, RendererSettingsFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_RENDERER_OPTION, SettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_RENDERER_ABOUT, AboutFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_SERVER_LIST, ServerSettingsFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_SERVER_OPTION, ServerSettingFragment.CLASS_NAME);
            put(NowPlayingState.SettingsScreen.SETTING_SERVER_ABOUT, AboutFragment2.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_ABOUT, AboutFragment3.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_LANG, LanguageSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_SONG_CAST, SenderSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_OUTPUT, AudioOutputSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_RADIO, InternetRadioSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_TIDAL, TidalSettingsFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_VELTABEX, VeltabexSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_BRIVALOR, BrivalorSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_AMAZON, AmazonMusicSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_SPOTIFY, SpotifySettingFragment.CLASS_NAME);
            put(NowPlayingState.SettingsScreen.SETTING_PLEX, PlexSettingFragment.TAG);
            put(NowPlayingState.SettingsScreen.SETTING_NON_LUMIN_ABOUT, AboutFragment4.TAG);
        }
    };
    /**
     * Shows the settings backdrop and card only when openSettingPageFunc actually added a
     * fragment. The request is consumed either way, so an unmapped screen is dropped without
     * showing an empty panel.
     */
    private final Observer<NowPlayingState.SettingsRequest> openSettingPageObserver = request -> {
        if (request != null) {
            boolean opened = openSettingPageFunc(request);
            if (opened) {
                if (vSettingBk != null) vSettingBk.setVisibility(View.VISIBLE);
                if (vSetting != null) vSetting.setVisibility(View.VISIBLE);
            }

            NowPlayingState.getInstance().openSettingPage.postValue(null);
        }
    };
    /**
     * Closes a settings screen and everything stacked above it. The loop walks the back stack from
     * the top, counting entries until one is named with the target tag, and then pops that many.
     * For example, with the stack ROOT, RENDERER_LIST, RENDERER_OPTION, closing RENDERER_LIST
     * checks index 2 with pop 1, then matches at index 1 with pop 2 and pops twice, leaving ROOT.
     * If no entry matches, nothing is popped.
     */
    private final Observer<NowPlayingState.SettingsRequest> closeSettingPageObserver = request -> {
        if (request != null) {
            String targetTag = settingMap.get(request.screen);
            if (targetTag != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                int count = supportFragmentManager.getBackStackEntryCount();
                int pop = 1;
                for (int index = count - 1; index >= 0; index--) {
                    FragmentManager.BackStackEntry backStackEntry = supportFragmentManager.getBackStackEntryAt(index);
                    if (targetTag.equals(backStackEntry.getName())) {
                        for (int i = 0; i < pop; i++) {
                            // The immediate pop runs synchronously, so the isSettingShowing check
                            // inside hideSettingPage sees the stack after the pops.
                            supportFragmentManager.popBackStackImmediate();
                        }
                        break;
                    }
                    pop++;
                }
            }
            hideSettingPage();
            NowPlayingState.getInstance().closeSettingPage.postValue(null);
        }
    };
    /**
     * Only for the tablet UI: TRUE sets the settings card to the wide tablet width and FALSE to
     * the normal tablet width, both read from dimension resources.
     */
    private final Observer<Boolean> settingPageWideModeObserver = wide -> {
        if (wide != null && ConfigManager.getInstance().getAppConfig().showTabletUI()) {
            if (vSetting != null) {
                ViewGroup.LayoutParams layoutParams = vSetting.getLayoutParams();

                float width = wide ? getResources().getDimension(DimensionIds.setting_wide_width_tablet) :
                        getResources().getDimension(DimensionIds.setting_width_tablet);
                layoutParams.width = (int) width;
                vSetting.setLayoutParams(layoutParams);
            }
        }
    };
    private final Observer<Boolean> showSavePlaylistPopUpObserver = this::showSavePlaylistPopUp;
    private final Observer<Boolean> showLoadPlaylistPopUpObserver = this::showLoadPlaylistPopUp;
    private Dialog veltabexLoginDialog;
    private long lastVeltabexLoginOpenTimeMs;
    /**
     * TRUE opens the Veltabex login dialog if none is open; a request within 3000 ms of the
     * previous opening is consumed and dropped. For example, an opening at 10000 ms blocks a
     * request at 12000 ms (2000 < 3000) but allows one at 13500 ms. The timestamp is set only when
     * a dialog is really shown. OK sends the typed email and password to vmVeltabex, the neutral
     * button opens sign-up, Cancel refreshes, and FALSE or null dismisses.
     */
    private final Observer<Boolean> showVeltabexLoginPopUpObserver = show -> {
        if (show == Boolean.TRUE) {
            if (veltabexLoginDialog == null) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastVeltabexLoginOpenTimeMs < LOGIN_LOCK_TIMEOUT_MS) {
                    NowPlayingState.getInstance().showVeltabexLoginPopUp.postValue(null);
                    return;
                }

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.veltabex_login);
                builder.setMessage(StringResources.enter_veltabex_login_email_and_password);
                builder.setCancelable(false);

                // Set up the input
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(LayoutIds.dialog_item_login, null, false);
                final EditText etLogin = view.findViewById(ViewIds.et_login);
                final EditText etPassword = view.findViewById(ViewIds.et_password);

                builder.setView(view);
                builder.setPositiveButton(StringResources.ok, (dialogInterface, i) -> vmVeltabex.login(etLogin.getText().toString(), etPassword.getText().toString()));
                // The neutral button label comes from getVeltabexSignUpString, which a subclass
                // can override.
                builder.setNeutralButton(getVeltabexSignUpString(), (dialogInterface, i) -> vmVeltabex.openSignup());
                builder.setNegativeButton(StringResources.cancel, (dialog, which) -> vmVeltabex.refresh());
                veltabexLoginDialog = builder.create();
                veltabexLoginDialog.setOnDismissListener(dialog -> {
                    veltabexLoginDialog = null;
                    NowPlayingState.getInstance().showVeltabexLoginPopUp.postValue(null);
                });

                lastVeltabexLoginOpenTimeMs = now;
                veltabexLoginDialog.show();
            }
        } else if (veltabexLoginDialog != null) {
            veltabexLoginDialog.dismiss();
        }
    };
    private Dialog veltabexLoginErrorDialog;
    /**
     * Shows one Veltabex error dialog at a time. If the message starts with "invalid", ignoring
     * case in the default locale, the only button clears the login. Any other message offers OK,
     * which refreshes, and Clear login, which logs out. Dismissing posts null, so the next error
     * can show.
     */
    private final Observer<String> showVeltabexLoginErrorPopUpObserver = message -> {
        if (message != null) {
            if (veltabexLoginErrorDialog == null) {
                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.veltabex_login_error);
                builder.setMessage(message);
                builder.setCancelable(false);
                if (message.toLowerCase().startsWith("invalid")) {
                    builder.setPositiveButton(StringResources.clear_login, (dialogInterface, i) -> vmVeltabex.logout());
                } else {
                    builder.setPositiveButton(StringResources.ok, (dialogInterface, i) -> vmVeltabex.refresh());
                    builder.setNegativeButton(StringResources.clear_login, (dialogInterface, i) -> vmVeltabex.logout());
                }

                veltabexLoginErrorDialog = builder.create();
                veltabexLoginErrorDialog.setOnDismissListener(dialog -> {
                    veltabexLoginErrorDialog = null;
                    NowPlayingState.getInstance().showVeltabexLoginErrorPopUp.postValue(null);
                });
                veltabexLoginErrorDialog.show();
            }
        } else if (veltabexLoginErrorDialog != null) {
            veltabexLoginErrorDialog.dismiss();
        }
    };
    private Dialog veltabexLoginSuccessDialog;
    /**
     * Shows the server's message followed by a blank line and the localised login-success text. OK
     * only closes the dialog, and the dismiss listener consumes the event.
     */
    private final Observer<String> showVeltabexLoginSuccessPopUpObserver = message -> {
        if (message != null) {
            if (veltabexLoginSuccessDialog == null) {
                int theme = UiUtils.getThemeResourceId(MainActivity.this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, theme);
                builder.setTitle(StringResources.veltabex_login);
                String content = message + "\n\n" + getString(StringResources.login_success);
                builder.setMessage(content);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.ok, (dialogInterface, i) -> {
                });

                veltabexLoginSuccessDialog = builder.create();
                veltabexLoginSuccessDialog.setOnDismissListener(dialog -> {
                    veltabexLoginSuccessDialog = null;
                    NowPlayingState.getInstance().showVeltabexLoginSuccessPopUp.postValue(null);
                });
                veltabexLoginSuccessDialog.show();
            }
        } else if (veltabexLoginSuccessDialog != null) {
            veltabexLoginSuccessDialog.dismiss();
        }
    };
    /**
     * List pop-ups like this one are DialogFragments handled by generalPopUpHanding, keyed by the
     * dialog's TAG, so they survive recreation and are not duplicated. The order-list observer
     * below opens PlaylistListDialog.
     */
    private final Observer<Boolean> showVeltabexHistoryListPopUpObserver = show -> {
        generalPopUpHanding(show, VeltabexListDialog.TAG, VeltabexListDialog::new);
    };
    private final Observer<Boolean> showVeltabexOrderListPopUpObserver = show -> {
        generalPopUpHanding(show, PlaylistListDialog.TAG, PlaylistListDialog::new);
    };
    private Dialog veltabexEmptyListDialog;
    private final Observer<Boolean> showVeltabexEmptyListPopUpObserver = show -> {
        generalOKPopUp(show, () -> veltabexEmptyListDialog, d -> veltabexEmptyListDialog = d,
                StringResources.veltabex_error,
                StringResources.playlist_contains_0_veltabex_tracks,
                () -> NowPlayingState.getInstance().showVeltabexEmptyListPopUp.postValue(null));
    };

    private Dialog apiErrorMessageDialog;
    /**
     * The message itself is the show flag: any non-null string opens an error dialog with that
     * text, and null dismisses it.
     */
    private final Observer<String> showApiErrorObserver = message -> {
        generalOKPopUp(message != null, () -> apiErrorMessageDialog, d -> apiErrorMessageDialog = d, getString(StringResources.error), message, () -> NowPlayingState.getInstance().showApiError.postValue(null));
    };
    private Dialog amazonLoginErrorDialog;
    private final Observer<Boolean> showAmazonLoginErrorPopUpObserver = show -> {
        generalOKPopUp(show, () -> amazonLoginErrorDialog, d -> amazonLoginErrorDialog = d,
                StringResources.amazon_music_login_error,
                null,
                () -> NowPlayingState.getInstance().showAmazonLoginErrorPopUp.postValue(null));
    };
    /**
     * On TRUE, if AmazonSource is neither logged in nor busy, it reloads. If the session is still
     * not logged in when the reload finishes, vmMain checks the Torlenia auth. The event is
     * consumed at once, without waiting for the reload.
     */
    private final Observer<Boolean> showAmazonOAUthLoginObserver = show -> {
        if (show == Boolean.TRUE) {
            boolean notLoggedIn = !AmazonSource.getInstance().isLoggedIn();
            if (notLoggedIn) {
                boolean loggingIn = AmazonSource.getInstance().isBusy();
                if (!loggingIn) {
                    AmazonSource.getInstance().reloadWithCallback(result -> {
                        if (!AmazonSource.getInstance().isLoggedIn()) {
                            vmMain.checkTorleniaAuth();
                        }
                    });
                }
            }

            NowPlayingState.getInstance().showAmazonOAuthLogin.postValue(null);
        }
    };
    private final Observer<Boolean> showAmazonHistoryListPopUpObserver = show -> {
        generalPopUpHanding(show, GeneralListDialog2.TAG, GeneralListDialog2::new);
    };
    /**
     * Every change of the renderer's Amazon UDID, null included, makes vmMain apply the Amazon
     * credentials again.
     */
    private final Observer<String> currentRendererAmazonUDIDObserver = udid -> vmMain.applyAmazonCredentials();
    private Dialog torleniaTooManyRequestDialog;
    /**
     * After the too-many-requests dialog closes, the event is cleared. If Amazon is still not
     * logged in while AMAZON is the selected browse sort, the browse view is asked to refresh that
     * sort.
     */
    private final Observer<Boolean> torleniaTooManyRequestObserver = show -> {
        generalOKPopUp(show, () -> torleniaTooManyRequestDialog, d -> torleniaTooManyRequestDialog = d,
                StringResources.amazon,
                StringResources.amazon_too_many_request,
                () -> {
                    ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(null);
                    if (!AmazonSource.getInstance().isLoggedIn() && vmBrowse.selectedSort.getValue() == EBrowseSort.AMAZON) {
                        NowPlayingState.getInstance().refreshBrowseSort.postValue(EBrowseSort.AMAZON);
                    }
                });
    };
    private Dialog amazonErrorDialog;
    /**
     * Shows an Amazon error pop-up built from the PopupConfig. A pop-up with neither title nor
     * description is consumed without a dialog. Buttons: positive shows firstAction and uses
     * secondDescription and thirdData, negative shows thirdLabel and uses thirdAction and
     * fourthData, neutral shows fourthLabel and uses fourthAction and fifthData. PLAY fetches the
     * URL data first when present and then plays, STOP stops, and any other action records the
     * pop-up as shown and fetches the URL if there is one.
     */
    private final Observer<PopupConfig> showAmazonErrorPopUpObserver = popup -> {
        if (popup != null) {
            if (TextUtils.isEmpty(popup.secondLabel) && TextUtils.isEmpty(popup.firstLabel)) {
                NowPlayingState.getInstance().showAmazonErrorPopUp.postValue(null);
                return;
            }

            if (amazonErrorDialog == null) {
                AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
                String currentAmzLink = appSettings.currentAmzLink;
                int currentAmzLinkIndex = appSettings.currentAmzLinkIndex;
                // The link and index are captured when the dialog is built. The pop-up is recorded
                // as shown only if the link is still the same when a button is pressed, so a link
                // change in between does not suppress the new link's errors.
                Runnable updater = () -> {
                    if (TextUtils.equals(currentAmzLink, appSettings.currentAmzLink)) {
                        appSettings.showedErrorPopUpAmzLink = currentAmzLink;
                        appSettings.showedErrorPopUpAmzIndex = currentAmzLinkIndex;
                        appSettings.showedErrorPopUpAmzTitle = popup.firstLabel;
                        appSettings.showedErrorPopUpAmzDesc = popup.secondLabel;
                    }
                };

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                if (popup.firstLabel != null) {
                    builder.setTitle(popup.firstLabel);
                }
                if (popup.secondLabel != null) {
                    builder.setMessage(stripBracketSuffix(popup.secondLabel));
                }

                String firstAction = popup.firstAction;
                // With no action labels at all, a single OK button is added that only runs the
                // updater. The renderer PLAY and STOP choices skip the updater, so those pop-ups
                // are not recorded.
                if (firstAction != null || popup.thirdLabel != null || popup.fourthLabel != null) {
                    if (firstAction != null) {
                        builder.setPositiveButton(firstAction, (dialogInterface, i) -> {
                            if (popup.secondDescription == PopupButtonAction.POPUP_BUTTON_RENDERER_PLAY) {
                                if (popup.thirdData instanceof String) {
                                    fetchTorleniaAction((String) popup.thirdData, () -> RendererController.getInstance().play());
                                } else {
                                    RendererController.getInstance().play();
                                }
                            } else if (popup.secondDescription == PopupButtonAction.POPUP_BUTTON_RENDERER_STOP) {
                                RendererController.getInstance().stop();
                            } else {
                                updater.run();
                                if (popup.thirdData instanceof String) {
                                    fetchTorleniaAction((String) popup.thirdData, null);
                                }
                            }
                        });
                    }
                    if (popup.thirdLabel != null) {
                        builder.setNegativeButton(popup.thirdLabel, (dialogInterface, i) -> {
                            if (popup.thirdAction == PopupButtonAction.POPUP_BUTTON_RENDERER_PLAY) {
                                if (popup.fourthData instanceof String) {
                                    fetchTorleniaAction((String) popup.fourthData, () -> RendererController.getInstance().play());
                                } else {
                                    RendererController.getInstance().play();
                                }
                            } else if (popup.thirdAction == PopupButtonAction.POPUP_BUTTON_RENDERER_STOP) {
                                RendererController.getInstance().stop();
                            } else {
                                updater.run();
                                if (popup.fourthData instanceof String) {
                                    fetchTorleniaAction((String) popup.fourthData, null);
                                }
                            }
                        });
                    }
                    if (popup.fourthLabel != null) {
                        builder.setNeutralButton(popup.fourthLabel, (dialogInterface, i) -> {
                            if (popup.fourthAction == PopupButtonAction.POPUP_BUTTON_RENDERER_PLAY) {
                                if (popup.fifthData instanceof String) {
                                    fetchTorleniaAction((String) popup.fifthData, () -> RendererController.getInstance().play());
                                } else {
                                    RendererController.getInstance().play();
                                }
                            } else if (popup.fourthAction == PopupButtonAction.POPUP_BUTTON_RENDERER_STOP) {
                                RendererController.getInstance().stop();
                            } else {
                                updater.run();
                                if (popup.fifthData instanceof String) {
                                    fetchTorleniaAction((String) popup.fifthData, null);
                                }
                            }
                        });
                    }
                } else {
                    builder.setNegativeButton(StringResources.ok, (dialog, which) -> updater.run());
                }

                builder.setCancelable(false);
                amazonErrorDialog = builder.create();
                amazonErrorDialog.setOnDismissListener(dialog -> {
                    amazonErrorDialog = null;
                    NowPlayingState.getInstance().showAmazonErrorPopUp.postValue(null);
                });
                amazonErrorDialog.show();
            }
        } else if (amazonErrorDialog != null) {
            amazonErrorDialog.dismiss();
        }
    };

    /**
     * Returns the host addresses of all non-loopback addresses on all interfaces, IPv4 and IPv6,
     * joined by commas in enumeration order. An exception ends the walk and returns what was
     * gathered so far, which may be nothing. The result forms the second half of the network
     * identity in connectionObserver.
     */
    public static String getIPAddress() {
        StringBuilder addresses = new StringBuilder();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        if (hostAddress != null) {
                            hostAddress.indexOf(':');
                        }
                        if (addresses.length() != 0) {
                            addresses.append(",");
                        }
                        addresses.append(hostAddress);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return addresses.toString();
    }

    /**
     * Drops a trailing bracketed part. The string must end with "]" and contain a "[" after its
     * first character; the cut starts at the last "[". For example, "Play failed [E12]" becomes
     * "Play failed " with the space kept, while "[E12]" on its own is returned unchanged because
     * the bracket is at index 0. Null gives null.
     */
    public final String stripBracketSuffix(String str) {
        if (str == null) return null;
        if (str.endsWith("]")) {
            int pos = str.lastIndexOf("[");
            if (pos > 0) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    /**
     * onFinish always runs on the UI thread through vRoot.post. For an empty URL it runs at once.
     * Otherwise it runs after the request's callback, even when the response does not parse or
     * carries no popup. A popup built from the response goes to showAmazonActionPopUp and opens the action
     * dialog.
     */
    public final void fetchTorleniaAction(String url, Runnable onFinish) {
        if (TextUtils.isEmpty(url)) {
            if (onFinish != null) vRoot.post(onFinish);
            return;
        }

        // The callback builds a popup only when the raw response parses into an ActionResponse and
        // its message converts to a PopupConfig. postValue is used so the result can be published
        // from whatever thread runs this callback.
        AmazonSource.getInstance().performAction(url, result -> {
            ActionResponse action = AmazonSource.getInstance().parseActionResponse((String) result);
            PopupConfig popup;
            if (action != null) {
                popup = AmazonSource.getInstance().toDialogMessage(action.getMessage());
            } else {
                popup = null;
            }

            if (popup != null) {
                NowPlayingState.getInstance().showAmazonActionPopUp.postValue(popup);
            }

            if (onFinish != null) vRoot.post(onFinish);
        });
    }

    /**
     * The action dialog currently showing, or null. While it is set, a newer non-null action
     * pop-up is not shown.
     */
    private Dialog amazonActionDialog;
    /**
     * Shows the same kind of dialog as the error pop-up, but each button only fetches its
     * follow-up URL: thirdData for the positive button, fourthData for the negative and fifthData
     * for the neutral. There is no play, stop or de-duplication record. A fetch that returns a
     * further pop-up posts it back to this observer.
     */
    private final Observer<PopupConfig> showAmazonActionPopUpObserver = popup -> {
        if (popup != null) {
            if (TextUtils.isEmpty(popup.secondLabel) && TextUtils.isEmpty(popup.firstLabel)) {
                NowPlayingState.getInstance().showAmazonActionPopUp.postValue(null);
                return;
            }

            if (amazonActionDialog == null) {

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                if (popup.firstLabel != null) {
                    builder.setTitle(popup.firstLabel);
                }
                if (popup.secondLabel != null) {
                    builder.setMessage(stripBracketSuffix(popup.secondLabel));
                }

                String firstAction = popup.firstAction;
                if (firstAction != null || popup.thirdLabel != null || popup.fourthLabel != null) {
                    if (firstAction != null) {
                        builder.setPositiveButton(firstAction, (dialogInterface, i) -> {
                            if (popup.thirdData instanceof String) {
                                fetchTorleniaAction((String) popup.thirdData, null);
                            }
                        });
                    }
                    if (popup.thirdLabel != null) {
                        builder.setNegativeButton(popup.thirdLabel, (dialogInterface, i) -> {
                            if (popup.fourthData instanceof String) {
                                fetchTorleniaAction((String) popup.fourthData, null);
                            }
                        });
                    }
                    if (popup.fourthLabel != null) {
                        builder.setNeutralButton(popup.fourthLabel, (dialogInterface, i) -> {
                            if (popup.fifthData instanceof String) {
                                fetchTorleniaAction((String) popup.fifthData, null);
                            }
                        });
                    }
                } else {
                    // A null listener leaves the button with only the standard dismiss, which
                    // triggers the dismiss listener and consumes the event.
                    builder.setNegativeButton(StringResources.ok, null);
                }

                builder.setCancelable(false);
                amazonActionDialog = builder.create();
                amazonActionDialog.setOnDismissListener(dialog -> {
                    amazonActionDialog = null;
                    NowPlayingState.getInstance().showAmazonActionPopUp.postValue(null);
                });
                amazonActionDialog.show();
            }
        } else if (amazonActionDialog != null) {
            amazonActionDialog.dismiss();
        }
    };
    private Dialog amazonServerErrorDialog;
    /**
     * Shows the generic network-error dialog for Amazon server failures, with no message body.
     */
    private final Observer<Boolean> showAmazonServerErrorPopUpObserver = show -> {
        generalOKPopUp(show, () -> amazonServerErrorDialog, d -> amazonServerErrorDialog = d,
                StringResources.network_error,
                null,
                () -> NowPlayingState.getInstance().showAmazonServerErrorPopUp.postValue(null));
    };
    private Dialog amazonFreeAccountWaringDialog;
    /**
     * vmMain.validateAmazonSession runs for every value, including the null posted on dismiss, and
     * the dismiss runnable calls it again. Closing the warning can therefore check the session
     * twice.
     */
    private final Observer<Boolean> showAmazonFreeAccountWarningPopUpObserver = show -> {
        vmMain.validateAmazonSession();
        generalOKPopUp(show, () -> amazonFreeAccountWaringDialog, d -> amazonFreeAccountWaringDialog = d,
                StringResources.amazon,
                StringResources.free_account_is_not_supported,
                () -> {
                    NowPlayingState.getInstance().showAmazonFreeAccountWarningPopUp.postValue(null);
                    vmMain.validateAmazonSession();
                });
    };
    private Dialog browseListOutdatedDialog;
    private final Observer<Boolean> showBrowseListOutdatedPopUpObserver = show -> {
        generalOKPopUp(show, () -> browseListOutdatedDialog, d -> browseListOutdatedDialog = d,
                StringResources.browse_data_outdated,
                null,
                () -> NowPlayingState.getInstance().showBrowseListOutdatedPopUp.postValue(null));
    };
    private Dialog dataTimeoutDialog;
    private final Observer<Boolean> showTimeoutPopUpObserver = show -> {
        generalOKPopUp(show, () -> dataTimeoutDialog, d -> dataTimeoutDialog = d,
                StringResources.data_timeout,
                null,
                () -> NowPlayingState.getInstance().showTimeoutPopUp.postValue(null));
    };
    /**
     * Shared by the password dialog and the OAuth page, so opening either blocks the other for
     * LOGIN_LOCK_TIMEOUT_MS.
     */
    private long lastTidalLoginOpenTimeMs;
    private Dialog tidalLoginDialog;
    /**
     * Same lock as the Veltabex dialog. lastTidalLoginOpenTimeMs is shared with
     * showTidalOAUthLoginObserver, so the password dialog and the OAuth page lock each other out
     * for 3 s.
     */
    private final Observer<Boolean> showTidalLoginPopUpObserver = show -> {
        if (show == Boolean.TRUE) {
            if (tidalLoginDialog == null) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastTidalLoginOpenTimeMs < LOGIN_LOCK_TIMEOUT_MS) {
                    NowPlayingState.getInstance().showTidalLoginPopUp.postValue(null);
                    return;
                }

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.tidal_login);
                builder.setMessage(StringResources.enter_tidal_login_id_and_password);
                builder.setCancelable(false);

                // Set up the input
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(LayoutIds.dialog_item_login, null, false);
                final EditText etLogin = view.findViewById(ViewIds.et_login);
                final EditText etPassword = view.findViewById(ViewIds.et_password);

                builder.setView(view);
                // The raw text from both fields goes to vmTidal.submitEncryptedCredentials. The
                // neutral button opens the Tidal site and Cancel clears the auth state.
                builder.setPositiveButton(StringResources.ok, (dialogInterface, i) -> vmTidal.submitEncryptedCredentials(etLogin.getText().toString(), etPassword.getText().toString()));
                builder.setNeutralButton(StringResources.sign_up, (dialogInterface, i) -> vmTidal.openTidalSite());
                builder.setNegativeButton(StringResources.cancel, (dialog, which) -> vmTidal.clearState());

                tidalLoginDialog = builder.create();
                tidalLoginDialog.setOnDismissListener(dialog -> {
                    tidalLoginDialog = null;
                    NowPlayingState.getInstance().showTidalLoginPopUp.postValue(null);
                });

                lastTidalLoginOpenTimeMs = now;
                tidalLoginDialog.show();
            }
        } else if (tidalLoginDialog != null) {
            tidalLoginDialog.dismiss();
        }
    };
    private Dialog tidalLoginErrorDialog;
    /**
     * One Tidal error dialog at a time. OK clears the auth state, Clear login logs out of Tidal,
     * and dismissing consumes the message.
     */
    private final Observer<String> showTidalLoginErrorPopUpObserver = message -> {
        if (message != null) {
            if (tidalLoginErrorDialog == null) {
                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.tidal_login_error);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.ok, (dialogInterface, i) -> vmTidal.clearState());
                builder.setNegativeButton(StringResources.clear_login, (dialogInterface, i) -> vmTidal.logoutTidal());
                tidalLoginErrorDialog = builder.create();
                tidalLoginErrorDialog.setOnDismissListener(dialog -> {
                    tidalLoginErrorDialog = null;
                    NowPlayingState.getInstance().showTidalLoginErrorPopUp.postValue(null);
                });
                tidalLoginErrorDialog.show();
            }
        } else if (tidalLoginErrorDialog != null) {
            tidalLoginErrorDialog.dismiss();
        }
    };
    /**
     * On TRUE within the lock window, the request is consumed and the browse view is refreshed
     * instead of opening a second login. Otherwise it records the time, calls openOAuthLoginPage
     * and consumes the request.
     */
    private final Observer<Boolean> showTidalOAUthLoginObserver = show -> {
        if (show == Boolean.TRUE) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastTidalLoginOpenTimeMs < LOGIN_LOCK_TIMEOUT_MS) {
                NowPlayingState.getInstance().showTidalOAuthLogin.postValue(null);
                vmBrowse.refreshBrowse();
                return;
            }
            lastTidalLoginOpenTimeMs = now;
            openOAuthLoginPage();
            NowPlayingState.getInstance().showTidalOAuthLogin.postValue(null);
        }
    };
    private final Observer<Boolean> showTidalHistoryListPopUpObserver = show -> {
        generalPopUpHanding(show, GeneralListDialog.TAG, GeneralListDialog::new);
    };
    private final Observer<Boolean> showTidalOrderListPopUpObserver = show -> {
        generalPopUpHanding(show, TidalListDialog.TAG, TidalListDialog::new);
    };
    private Dialog tidalEmptyListDialog;
    private final Observer<Boolean> showTidalEmptyListPopUpObserver = show -> {
        generalOKPopUp(show, () -> tidalEmptyListDialog, d -> tidalEmptyListDialog = d,
                StringResources.tidal_error,
                StringResources.playlist_contains_0_tidal_tracks,
                () -> NowPlayingState.getInstance().showTidalEmptyListPopUp.postValue(null));
    };
    private long lastBrivaLorLoginOpenTimeMs;
    /**
     * TRUE starts a BRIVALOR refresh, subject to the lock. FALSE refreshes browse. Null is the reset
     * value and does nothing.
     */
    private final Observer<Boolean> showBrivaLorLoginEventObserver = show -> {
        // Inside the lock window it posts FALSE instead of null. That value comes back here and
        // takes the FALSE branch, which refreshes browse and then posts null. A refused login
        // therefore still refreshes the browse list.
        if (show == Boolean.TRUE) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastBrivaLorLoginOpenTimeMs < LOGIN_LOCK_TIMEOUT_MS) {
                NowPlayingState.getInstance().showBrivalorLoginEvent.postValue(false);
                return;
            }
            lastBrivaLorLoginOpenTimeMs = now;

            BrivaLorManager brivalorManager = BrivaLorManager.getInstance();
            // The manager calls back with a state string, which is shown as a toast. A null state
            // is only logged.
            brivalorManager.requestRefresh(state -> {
                String returnState = state;
                if (returnState != null) {
                    NowPlayingState.getInstance().showToast(returnState);
                } else {
                    Logger2.debug(TAG, "BRIVALOR login link missed");
                }
            });

            NowPlayingState.getInstance().showBrivalorLoginEvent.postValue(null);
        } else if (show == Boolean.FALSE) {
            vmBrowse.refreshBrowse();
            NowPlayingState.getInstance().showBrivalorLoginEvent.postValue(null);
        }
    };
    private final Observer<Boolean> showBrivaLorHistoryListPopUpObserver = show -> {
        generalPopUpHanding(show, BrivalorListDialog.TAG, BrivalorListDialog::new);
    };
    private Dialog brivaLorEmptyListDialog;
    private final Observer<Boolean> showBrivaLorEmptyListPopUpObserver = show -> {
        generalOKPopUp(show, () -> brivaLorEmptyListDialog, d -> brivaLorEmptyListDialog = d,
                StringResources.brivalor_error,
                StringResources.playlist_contains_0_brivalor_tracks,
                () -> NowPlayingState.getInstance().showBrivalorEmptyListPopUp.postValue(null));
    };
    /**
     * Any non-null browse request opens the MusicSourceDialog. A null request dismisses it.
     */
    private final Observer<NowPlayingState.BrowseRequest> showPlaylistListPopUpObserver = request -> {
        generalPopUpHanding(request != null, MusicSourceDialog.TAG, MusicSourceDialog::new);
    };
    private final Observer<NowPlayingState.BrowseRequest> showPlaylistAddItemPopUpObserver = request -> {
        generalPopUpHanding(request != null, PlaylistEditDialog.TAG, PlaylistEditDialog::new);
    };
    private final Observer<Boolean> showUpnpHistoryListPopUpObserver = show -> {
        generalPopUpHanding(show, UpnpBrowseDialog.TAG, UpnpBrowseDialog::new);
    };
    /**
     * Shown when the Spotify app is missing. The get button sets the NowPlayingState Spotify mode
     * to GOOGLE_PLAY_SPOTIFY and consumes the event; Cancel only closes.
     */
    private Dialog spotifyNotInstallDialog;
    private final Observer<Boolean> showSpotifyNotInstallObserver = show -> {
        if (show == Boolean.TRUE) {
            if (spotifyNotInstallDialog == null) {

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.spotify);
                String msg = getString(StringResources.spotify_instruction);
                // Set up the message view
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(LayoutIds.dialog_item_open_spotify, null, false);
                TextView tvMessage = view.findViewById(ViewIds.tv_spotify);
                tvMessage.setText(msg);

                builder.setView(view);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.get_spotify, (dialogInterface, i) -> {
                    NowPlayingState.getInstance().setSpotifyMode(NowPlayingState.SpotifyMode.GOOGLE_PLAY_SPOTIFY);
                    NowPlayingState.getInstance().showSpotifyNotInstall.postValue(null);
                });
                builder.setNegativeButton(StringResources.cancel, null);
                spotifyNotInstallDialog = builder.create();
                spotifyNotInstallDialog.setOnDismissListener(dialog -> {
                    spotifyNotInstallDialog = null;
                    NowPlayingState.getInstance().showSpotifyNotInstall.postValue(null);
                });
                spotifyNotInstallDialog.show();
            }
        } else if (spotifyNotInstallDialog != null) {
            spotifyNotInstallDialog.dismiss();
        }
    };
    private Dialog spotifyConfirmDialog;
    /**
     * The open button asks vmMain to open the Spotify pop-up; Cancel only closes. Dismissing
     * consumes showSpotifyConfirm.
     */
    private final Observer<Boolean> showSpotifyConfirmObserver = show -> {
        if (show == Boolean.TRUE) {
            if (spotifyConfirmDialog == null) {

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.spotify);
                String msg = getString(StringResources.spotify_instruction);
                // Set up the message view
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(LayoutIds.dialog_item_open_spotify, null, false);
                TextView tvMessage = view.findViewById(ViewIds.tv_spotify);
                tvMessage.setText(msg);

                builder.setView(view);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.open_spotify, (dialogInterface, i) -> vmMain.openSpotifyPopup());
                builder.setNegativeButton(StringResources.cancel, null);
                spotifyConfirmDialog = builder.create();
                spotifyConfirmDialog.setOnDismissListener(dialog -> {
                    spotifyConfirmDialog = null;
                    NowPlayingState.getInstance().showSpotifyConfirm.postValue(null);
                });
                spotifyConfirmDialog.show();
            }
        } else if (spotifyConfirmDialog != null) {
            spotifyConfirmDialog.dismiss();
        }
    };
    private Dialog plexSignInDialog;
    /**
     * True while the sign-in dialog shows the waiting state with both buttons disabled. It mirrors
     * the last doingPlexSignIn value that was applied, and is reset when a new dialog is built or
     * dismissed.
     */
    private boolean plexSignInDialogDisableMode;
    /**
     * The first non-null message builds the Plex sign-in dialog with the sign-in text, a blank
     * line and the message. It also cancels vmMain's pending hide and clears the busy state. Later
     * messages only update the text and add the waiting line while disable mode is on. Cancel
     * disables Plex, and null dismisses the dialog.
     */
    private final Observer<String> showPlexSignInPopUpObserver = message -> {
        if (message != null) {
            String content = getString(StringResources.plex_sign_in_msg) + "\n\n" + message;
            if (plexSignInDialog == null) {
                plexSignInDialogDisableMode = false;
                vmMain.cancelHide();
                NowPlayingState.getInstance().setBusy(false);

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.plex_sign_in_title);
                builder.setMessage(content);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.plex_sign_in, null);
                builder.setNegativeButton(StringResources.cancel, (dialog, which) -> vmMain.disablePlex());

                plexSignInDialog = builder.create();
                plexSignInDialog.setOnDismissListener(dialog -> {
                    plexSignInDialog = null;
                    plexSignInDialogDisableMode = false;
                    NowPlayingState.getInstance().showSpotifyConfirm.postValue(null);
                });

                // The positive click listener is replaced after show(), because AlertDialog
                // creates its buttons only when shown. The replacement stops the button from
                // closing the dialog by itself, so the dialog closes only when
                // vmMain.checkPlexLink() returns true.
                plexSignInDialog.show();
                ((AlertDialog) plexSignInDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                    boolean connectPlex = vmMain.checkPlexLink();
                    if (connectPlex) {
                        plexSignInDialog.cancel();
                    }
                });
            } else if (plexSignInDialog instanceof AlertDialog) {
                if (plexSignInDialogDisableMode) {
                    String waiting = getString(StringResources.plex_waiting_sign_in);
                    content = content + "\n\n" + waiting;
                }
                ((AlertDialog) plexSignInDialog).setMessage(content);
            }
        } else if (plexSignInDialog != null) {
            plexSignInDialog.dismiss();
        }
    };
    /**
     * The pending ten-second timeout runnable, or null. It is removed and cleared as soon as the
     * loading pop-up is hidden.
     */
    private Runnable plexLoadingTimeout;
    private final Observer<Boolean> showPlexLoadingPopUpObserver = show -> {
        // This loading dialog has its own tag, so it can coexist with the general one. A 10 s
        // timeout posts false to showPlexLoadingPopUp to close it. Only one timeout is pending at a time, and
        // it is cancelled when the dialog is hidden.
        generalPopUpHanding(show, LoadingDialogFragment.TAG + "-Plex", () -> new LoadingDialogFragment(NowPlayingState.getInstance().showPlexLoadingPopUp));

        if (show == Boolean.TRUE && plexLoadingTimeout == null) {
            // For example, TRUE arriving at t schedules a FALSE post for t + 10000 ms. If nothing
            // hides the dialog first, that FALSE comes back through this observer, dismisses the
            // dialog and clears the runnable.
            plexLoadingTimeout = () -> NowPlayingState.getInstance().showPlexLoadingPopUp.postValue(false);
            vRoot.postDelayed(plexLoadingTimeout, 10000);
        } else if (show != Boolean.TRUE && plexLoadingTimeout != null) {
            try {
                vRoot.removeCallbacks(plexLoadingTimeout);
                plexLoadingTimeout = null;
            } catch (Exception ex) {
                Logger2.error(TAG, ex.toString());
            }
        }
    };
    /**
     * Acts only when the sign-in dialog exists, the new flag differs from the current disable
     * mode, and a sign-in message is present. It rebuilds the text, adding the waiting line while
     * signing in, and disables both buttons until the flag turns false.
     */
    private final Observer<Boolean> doingPlexSignInObserver = doing -> {
        if (plexSignInDialog instanceof AlertDialog && plexSignInDialogDisableMode != doing) {
            String message = (String) NowPlayingState.getInstance().showPlexSignInPopUp.getValue();
            if (message != null) {
                final Button positiveBtn = ((AlertDialog) plexSignInDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                final Button negativeBtn = ((AlertDialog) plexSignInDialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                String content = getString(StringResources.plex_sign_in_msg) + "\n" + message;
                if (doing) {
                    String waiting = getString(StringResources.plex_waiting_sign_in);
                    content = content + "\n\n" + waiting;
                }
                ((AlertDialog) plexSignInDialog).setMessage(content);
                positiveBtn.setEnabled(!doing);
                negativeBtn.setEnabled(!doing);
                plexSignInDialogDisableMode = doing;
            }
        }
    };
    /**
     * Opens a BrowseItemDialog for the given config unless one is already shown under its tag. A
     * null config unlocks the pager and dismisses the dialog.
     */
    private final Observer<NowPlayingState.HistoryConfig> showBrowseItemPopUpObserver = historyConfig -> {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(BrowseItemDialog.TAG);

        if (historyConfig != null) {
            if (fragment == null) {
                if (vRoot != null) {
                    // If either position is negative, both are filled from index and count minus
                    // the root view's on-screen x and y. For example, index 300 and count 500 with
                    // the root at (0, 72) give position 300 and lastPosition 428.
                    if (historyConfig.position < 0 || historyConfig.lastPosition < 0) {
                        Point locationOnScreen = UiUtils.getLocationOnScreen(vRoot);
                        historyConfig.position = historyConfig.index - locationOnScreen.x;
                        historyConfig.lastPosition = historyConfig.count - locationOnScreen.y;
                    }

                    BrowseItemDialog dialog = BrowseItemDialog.newInstance(historyConfig);
                    dialog.show(getSupportFragmentManager(), BrowseItemDialog.TAG);
                }
            }
        } else {
            NowPlayingState.getInstance().lockViewPager.postValue(false);
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    };
    /**
     * This observer and the OAuth one below share WebViewDialog.TAG. Only one web dialog exists at
     * a time, and a null from either observer dismisses whichever is open.
     */
    private final Observer<String> showWebPageObserver = url -> {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(WebViewDialog.TAG);

        if (url != null) {
            if (fragment == null) {
                WebViewDialog dialog = WebViewDialog.newInstance(url);
                dialog.show(fm, WebViewDialog.TAG);
            }
        } else if (fragment instanceof WebViewDialog) {
            ((WebViewDialog) fragment).dismiss();
        }
    };
    private final Observer<String> showOAuthWebPageObserver = url -> {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(WebViewDialog.TAG);

        if (url != null) {
            if (fragment == null) {
                // Created by the OAuth factory with true as its second argument.
                // showWebPageObserver uses the plain newInstance instead.
                WebViewDialog dialog = WebViewDialog.newOAuthInstance(url, true);
                dialog.show(fm, WebViewDialog.TAG);
            }
        } else if (fragment instanceof WebViewDialog) {
            ((WebViewDialog) fragment).dismiss();
        }
    };
    private final Observer<String> closeOAuthWebPageEventObserver = url -> {
        // Only URLs containing the BRIVALOR domain notify the renderer that its login page was
        // closed.
        if (url != null && url.contains("brivalor.com")) {
            RendererController.getInstance().getBrivalorAuthState();
        }
    };
    /**
     * An empty URL is consumed without opening anything. Otherwise it first targets the
     * com.android.chrome package with ACTION_MAIN, the URL as data and a new task. If that
     * activity is not found, it falls back to a plain ACTION_VIEW for any handler. An
     * IllegalStateException is logged and skips the fallback. The request is consumed at the end
     * in every non-null case.
     */
    private final Observer<String> showWebPageExternalObserver = url -> {
        if (url != null) {
            if (TextUtils.isEmpty(url)) {
                NowPlayingState.getInstance().showWebPageExternal.postValue(null);
                return;
            }

            boolean openBrowser = true;
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                openBrowser = false;
            } catch (ActivityNotFoundException ex) {
                // Chrome is not available, fall back to any app that can view the URL
            } catch (IllegalStateException ex) {
                openBrowser = false;
                Logger2.error(this.getClass().getSimpleName(), ex.toString());
            }

            if (openBrowser) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Logger2.error(this.getClass().getSimpleName(), ex.toString());
                } catch (IllegalStateException ex) {
                    Logger2.error(this.getClass().getSimpleName(), ex.toString());
                }
            }
            NowPlayingState.getInstance().showWebPageExternal.postValue(null);
        }
    };
    /**
     * Opens the URL with ACTION_VIEW. Any failure, including no handler, is only logged, and the
     * request is consumed.
     */
    private final Observer<String> openExtFileObserver = url -> {
        if (url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception ex) {
                Logger2.debug(TAG, ex.toString());
            }
            NowPlayingState.getInstance().openExtFile.postValue(null);
        }
    };
    /**
     * SPOTIFY and SPOTIFY_OR_POPUP both open the app. When it is not installed, the first goes to
     * the store and the second shows the not-installed dialog. GOOGLE_PLAY_SPOTIFY goes straight
     * to the store, and SPOTIFY_WITH_CONFIRM checks that the package is installed first. The
     * request is consumed afterwards.
     */
    private final Observer<NowPlayingState.SpotifyMode> openExternalAppObserver = mode -> {
        if (mode != null) {
            switch (mode) {
                case SPOTIFY:
                    openSpotify(true);
                    break;
                case SPOTIFY_OR_POPUP:
                    openSpotify(false);
                    break;
                case GOOGLE_PLAY_SPOTIFY:
                    openSpotifyInStore();
                    break;
                case SPOTIFY_WITH_CONFIRM:
                    if (DisplayUtils.isPackageInstalled(this, "com.spotify.music")) {
                        openSpotify(true);
                    } else {
                        NowPlayingState.getInstance().showSpotifyNotInstall.postValue(true);
                    }
                    break;
            }
            NowPlayingState.getInstance().openExternalApp.postValue(null);
        }
    };
    private Dialog addPlaylistDialog;
    /**
     * Builds a yes/cancel confirmation for saving the current playlist to a streaming service. The
     * positive button calls the matching vmSave method with the request's items.
     */
    private final Observer<NowPlayingState.ServiceRequest> showAddPlaylistPopUpObserver = request -> {
        if (request != null) {
            if (addPlaylistDialog == null) {
                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);

                // ADD_VELTABEX creates a new playlist and REPLACE_VELTABEX overwrites one found by
                // timestamp. ADD_TIDAL creates a playlist. Any other action overwrites a Tidal
                // playlist found by source.
                if (request.action == NowPlayingState.ServiceAction.ADD_VELTABEX || request.action == NowPlayingState.ServiceAction.REPLACE_VELTABEX) {
                    if (request.action == NowPlayingState.ServiceAction.ADD_VELTABEX) {
                        builder.setTitle(StringResources.save_veltabex);
                        String messageFormat = getString(StringResources.save_the_current_playlist_to_veltabex_as_s_q);
                        // The name is put into the localised format with String.format, which uses
                        // the default locale.
                        String message = String.format(messageFormat, request.name);
                        builder.setMessage(message);
                        builder.setPositiveButton(StringResources.yes, (dialogInterface, i) -> vmSave.createVeltabexPlaylist(request.name, request.items));
                    } else {
                        builder.setTitle(StringResources.playlist_name_already_exists);
                        builder.setMessage(StringResources.do_you_want_to_overwrite_it_q);
                        builder.setPositiveButton(StringResources.yes, (dialogInterface, i) -> vmSave.addToVeltabexPlaylist(request.timestamp, request.items));
                    }
                } else if (request.action == NowPlayingState.ServiceAction.ADD_TIDAL) {
                    builder.setTitle(StringResources.save_tidal);
                    String messageFormat = getString(StringResources.save_the_current_playlist_to_tidal_as_s_q);
                    String message = String.format(messageFormat, request.name);
                    builder.setMessage(message);
                    builder.setPositiveButton(StringResources.yes, (dialogInterface, i) -> vmSave.createTidalPlaylist(request.name, request.items));
                } else {
                    builder.setTitle(StringResources.playlist_name_already_exists);
                    builder.setMessage(StringResources.do_you_want_to_overwrite_it_q);
                    builder.setPositiveButton(StringResources.yes, (dialogInterface, i) -> vmSave.addToTidalPlaylist(request.source, request.items));
                }

                builder.setNegativeButton(StringResources.cancel, null);
                addPlaylistDialog = builder.create();
                addPlaylistDialog.setOnDismissListener(dialog -> {
                    addPlaylistDialog = null;
                    NowPlayingState.getInstance().showAddPlaylistPopUp.postValue(null);
                });
                addPlaylistDialog.show();
            }
        } else if (addPlaylistDialog != null) {
            addPlaylistDialog.dismiss();
        }
    };
    private Dialog playlistRenameDialog;
    /**
     * Opens a rename dialog pre-filled with the current name, with the cursor at its end. The
     * title and error text depend on whether the item is a LocalItem. Dismissing consumes the
     * request and re-applies the full-screen window mode.
     */
    private final Observer<MediaItem> showMediaRenamePopUpObserver = media -> {
        if (media != null) {
            if (playlistRenameDialog == null) {

                boolean isLocal = media instanceof LocalItem;

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(getString(isLocal ? StringResources.new_input_name : StringResources.new_playlist_name) + ":");
                builder.setCancelable(true);

                // Set up the input
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(LayoutIds.dialog_item_rename, null, false);
                final EditText etInput = view.findViewById(ViewIds.et_input);
                final TextView tvError = view.findViewById(ViewIds.tv_error);

                etInput.setText(media.name);
                if (media.name != null) {
                    etInput.setSelection(media.name.length());
                }
                etInput.addTextChangedListener(new HideOnTextChangeWatcher(this, tvError));

                builder.setView(view);
                builder.setPositiveButton(StringResources.ok, null);
                builder.setNegativeButton(StringResources.cancel, null);
                playlistRenameDialog = builder.create();
                playlistRenameDialog.setOnDismissListener(dialog -> {
                    playlistRenameDialog = null;
                    NowPlayingState.getInstance().showMediaRenamePopUp.postValue(null);
                    updateSystemWindowFullScreenMode();
                });
                playlistRenameDialog.setOnShowListener(dialogInterface -> {
                    // The OK listener is installed in the show listener so it replaces the default
                    // one. A rejected name then keeps the dialog open and shows the error text
                    // under the field.
                    Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(view1 -> {
                        boolean dismiss = true;
                        int resId = isLocal ? StringResources.invalid_input_name : StringResources.invalid_playlist_name;

                        if (media instanceof PlaylistItem) {
                            dismiss = vmBrowse.renamePlaylist((PlaylistItem) media, etInput.getText().toString());
                        } else if (media instanceof PlaylistRequest) {
                            dismiss = vmBrowse.renameRequest((PlaylistRequest) media, etInput.getText().toString());
                        } else if (media instanceof LocalItem) {
                            LocalItem renamed = (LocalItem) media;
                            dismiss = vmBrowse.renameInput(renamed, etInput.getText().toString());

                            try {
                                // Counts bytes in the platform default charset after the rename
                                // has been attempted, and only changes which error text is shown.
                                // For example, 16 three-byte characters make 48 bytes, which is
                                // over 47 and gives the too-long message, while 47 ASCII letters
                                // do not.
                                int length = etInput.getText().toString().getBytes().length;
                                if (length > 47) {
                                    resId = StringResources.input_name_too_long;
                                }
                            } catch (Exception ex) {
                                Logger2.error(TAG, ex.toString());
                            }
                        }

                        if (dismiss) {
                            dialogInterface.dismiss();
                        } else {
                            tvError.setText(resId);
                            tvError.setVisibility(View.VISIBLE);
                        }
                    });
                });
                playlistRenameDialog.show();
            }
        } else if (playlistRenameDialog != null) {
            playlistRenameDialog.dismiss();
        }
    };
    private AlertDialog mediaInfoDialog;
    /**
     * Null while the dialog shows the original text. It holds the decoded string after the decode
     * button is pressed, and the copy button copies it.
     */
    private String mediaInfoDialogDecodedStr;
    private final Observer<MediaItem> showMediaInfoPopUpObserver = media -> {
        if (media != null && media.copyright == null) {
            NowPlayingState.getInstance().showMediaInfoPopUp.postValue(null);
            return;
        }
        if (media != null) {
            Logger2.debug(TAG, "mediaInfo:" + media.copyright);

            // Compared by reference with the browse item pop-up's current screen, so the playlist
            // treatment applies only while that pop-up belongs to this very item.
            NowPlayingState.HistoryConfig value = (NowPlayingState.HistoryConfig) NowPlayingState.getInstance().showBrowseItemPopUp.getValue();
            // Matched by reference against the showBrowseItemPopUp entry. Playlist entries show their text
            // verbatim, and everything else passes through replaceWithServerAddress.
            boolean isPlaylist = value != null && value.screen == media && value.entry == MediaType.PLAYLIST;

            if (mediaInfoDialog == null) {
                mediaInfoDialogDecodedStr = null;

                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.file_info);

                String message = media.copyright;
                // Playlist entries show their text verbatim. Everything else goes through
                // UiUtils.replaceWithServerAddress both here and when copied.
                builder.setMessage(isPlaylist ? message : UiUtils.replaceWithServerAddress(message));
                builder.setCancelable(true);
                builder.setPositiveButton(StringResources.ok, null);

                // The decode button is added only when vmBrowse reports a MinimServer server.
                if (vmBrowse.isMinimServer()) {
                    builder.setNeutralButton(StringResources.minimserver_decode, null);
                }

                builder.setNegativeButton(StringResources.copy, (dialogInterface, i) -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    String targetString = mediaInfoDialogDecodedStr != null ? mediaInfoDialogDecodedStr : media.copyright;
                    ClipData clip = ClipData.newPlainText("label", isPlaylist ? targetString : UiUtils.replaceWithServerAddress(targetString));
                    clipboard.setPrimaryClip(clip);
                });

                mediaInfoDialog = builder.create();
                mediaInfoDialog.setOnDismissListener(dialog -> {
                    mediaInfoDialog = null;
                    NowPlayingState.getInstance().showMediaInfoPopUp.postValue(null);
                });
                mediaInfoDialog.show();

                // The neutral button toggles between the original and the decoded text. Its
                // listener is set after show() so a press does not close the dialog.
                Button neutralButton = mediaInfoDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setOnClickListener(view -> {
                        if (mediaInfoDialog != null) {
                            if (mediaInfoDialogDecodedStr != null) {
                                mediaInfoDialogDecodedStr = null;

                                String targetString = isPlaylist ? media.copyright : UiUtils.replaceWithServerAddress(media.copyright);
                                mediaInfoDialog.setMessage(targetString);
                                Logger2.debug(TAG, "setMessage:" + targetString);

                                neutralButton.setText(StringResources.minimserver_decode);
                            } else {
                                try {
                                    // Splits on "*". A piece that starts with two characters from
                                    // the class is joined back with "%", any other piece with "*",
                                    // and the result is URL-decoded as UTF-8. For example "A*20B"
                                    // becomes "A%20B" and then "A B", while "A*zz" stays "A*zz".
                                    // URLDecoder also turns "+" into a space, and a decode error
                                    // leaves the shown text unchanged.
                                    String[] arr = media.copyright.split("\\*");

                                    StringBuilder newStr = new StringBuilder(arr.length > 0 ? arr[0] : "");
                                    for (int i = 1; i < arr.length; i++) {
                                        if (arr[i].matches("^[0-9,a-fA-F][0-9,a-fA-F].*")) {
                                            newStr.append("%").append(arr[i]);
                                        } else {
                                            newStr.append("*").append(arr[i]);
                                        }
                                    }
                                    mediaInfoDialogDecodedStr = URLDecoder.decode(newStr.toString(), "UTF-8");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return;
                                }

                                String targetString = isPlaylist ? mediaInfoDialogDecodedStr : UiUtils.replaceWithServerAddress(mediaInfoDialogDecodedStr);
                                mediaInfoDialog.setMessage(targetString);
                                Logger2.debug(TAG, "setMessage:" + targetString);

                                neutralButton.setText(StringResources.original);
                            }
                        }
                    });
                }
            }
        } else if (mediaInfoDialog != null) {
            mediaInfoDialog.dismiss();
        }
    };
    private AlertDialog browseSearchDialog;
    /**
     * Builds a search dialog titled Search, Filter or Find according to vmBrowse.searchMode, with
     * the same word as the field's hint. Both search paths pass vmBrowse.displaySort with the
     * typed text, and dismissing consumes the request.
     */
    private final Observer<Boolean> showBrowseSearchPopUpObserver = show -> {
        if (show == Boolean.TRUE) {
            if (browseSearchDialog == null) {
                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                SearchMode searchMode = vmBrowse.searchMode.getValue();
                String title = getString(StringResources.search);
                if (searchMode == SearchMode.Filter) {
                    title = getString(StringResources.filter);
                } else if (searchMode == SearchMode.Find) {
                    title = getString(StringResources.find);
                }
                builder.setTitle(title);
                builder.setCancelable(false);

                // Set up the input
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(LayoutIds.dialog_item_browse_filter, null, false);
                final EditText etFilter = view.findViewById(ViewIds.et_filter);
                etFilter.setHint(title);
                // IME Done with empty text is consumed and keeps the dialog open. Non-empty text
                // searches and closes the dialog through showBrowseSearchPopUp. The OK button searches even
                // with empty text.
                etFilter.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (!TextUtils.isEmpty(etFilter.getText().toString())) {
                            vmBrowse.search(vmBrowse.displaySort, etFilter.getText().toString());
                            NowPlayingState.getInstance().showBrowseSearchPopUp.postValue(null);
                        }
                        return true;
                    }
                    return false;
                });
                builder.setView(view);
                builder.setPositiveButton(StringResources.ok, (dialogInterface, i) -> {
                    vmBrowse.search(vmBrowse.displaySort, etFilter.getText().toString());
                });
                builder.setNegativeButton(StringResources.cancel, null);
                browseSearchDialog = builder.create();
                browseSearchDialog.setOnDismissListener(dialog -> {
                    browseSearchDialog = null;
                    NowPlayingState.getInstance().showBrowseSearchPopUp.postValue(null);
                });
                // Focus and the soft keyboard are requested 100 ms after the dialog is shown,
                // through a delayed post on the field itself.
                browseSearchDialog.setOnShowListener(dialogInterface -> {
                    etFilter.postDelayed(() -> {
                        etFilter.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etFilter, 0);
                    }, 100);
                });
                browseSearchDialog.show();
            }
        } else if (browseSearchDialog != null) {
            browseSearchDialog.dismiss();
        }
    };
    /**
     * Set by registerWifiCallback. unregisterWifiCallback needs both this and networkCallback to
     * be non-null before it unregisters.
     */
    private ConnectivityManager connectMgr;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Each navigation observer here acts on a non-null value and then posts null. This one works
     * even without a pager; the two after it call vmMain only when vpMainPager exists but still
     * consume the request.
     */
    private final Observer<Boolean> gotoDefaultHomeObserver = go -> {
        if (go != null) {
            vmMain.applyRequestedIndex();
            NowPlayingState.getInstance().gotoDefaultHome.postValue(null);
        }
    };
    private final Observer<Boolean> gotoPlaylistObserver = go -> {
        if (go != null) {
            if (vpMainPager != null) {
                vmMain.restoreLastIndex();
            }
            NowPlayingState.getInstance().gotoPlaylist.postValue(null);
        }
    };
    private final Observer<Boolean> gotoNowPlayingSubPageObserver = go -> {
        if (go != null) {
            if (vpMainPager != null) {
                vmMain.restorePendingIndex();
            }
            NowPlayingState.getInstance().gotoNowPlayingSubPage.postValue(null);
        }
    };
    /**
     * Besides showing or hiding the upgrade dialog, it recalculates keep-screen-on, because
     * updateKeepScreenOn reads showUpgradePopUp first.
     */
    private final Observer<Boolean> showUpgradePopUpObserver = show -> {
        generalPopUpHanding(show, UpgradeDialog.TAG, UpgradeDialog::new);
        updateKeepScreenOn();
    };
    private Dialog unloadMediaServerDialog;
    /**
     * OK unloads the current server through vmBrowse; Cancel only closes the dialog.
     */
    private final Observer<Boolean> showUnloadMediaServerPopUpObserver = show -> {
        if (show == Boolean.TRUE) {
            if (unloadMediaServerDialog == null) {
                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.music_library);
                builder.setMessage(StringResources.unselect_the_music_library_q);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.ok, (dialog, which) -> vmBrowse.unloadServer());
                builder.setNegativeButton(StringResources.cancel, null);
                unloadMediaServerDialog = builder.create();
                unloadMediaServerDialog.setOnDismissListener(dialog -> {
                    unloadMediaServerDialog = null;
                    NowPlayingState.getInstance().showUnloadMediaServerPopUp.postValue(null);
                });
                unloadMediaServerDialog.show();
            }
        } else if (unloadMediaServerDialog != null) {
            unloadMediaServerDialog.dismiss();
        }
    };
    private Dialog notFoundDialog;
    private final Observer<Boolean> showNotFoundPopUpObserver = show -> {
        generalOKPopUp(show, () -> notFoundDialog, d -> notFoundDialog = d, StringResources.not_found, null, () -> NowPlayingState.getInstance().showNotFoundPopUp.postValue(null));
    };
    private final Observer<Boolean> showGeneralLoadingPopUpObserver = show -> {
        generalPopUpHanding(show, LoadingDialogFragment.TAG, LoadingDialogFragment::new);
    };
    /**
     * Uses its own tag, so it can be on screen together with the general loading dialog. The
     * LoadingDialogFragment is given the processing LiveData and true.
     */
    private final Observer<Boolean> showProcessingPlaylistPopUpObserver = show -> {
        generalPopUpHanding(show, LoadingDialogFragment.TAG + "ProcessPlaylist", () -> new LoadingDialogFragment(NowPlayingState.getInstance().showProcessingPlaylistPopUp, true));
    };
    private Dialog generalInfoDialog;
    private final Observer<String> showGeneralInfoPopUpObserver = message -> {
        generalOKPopUp(message != null, () -> generalInfoDialog, d -> generalInfoDialog = d, null, message, () -> NowPlayingState.getInstance().showGeneralInfoPopUp.postValue(null));
    };
    /**
     * Hides the soft keyboard on TRUE. The event is consumed only when hideSoftInputFromWindow
     * returns true, which it does when the keyboard was shown. Otherwise TRUE stays in the
     * LiveData and is delivered again when observers are attached on the next resume.
     */
    private final Observer<Boolean> hideKeyBoardObserver = hide -> {
        if (hide != null && hide) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0)) {
                NowPlayingState.getInstance().hideKeyBoard.postValue(null);
            }
        }
    };
    /**
     * The pager is locked while lockViewPager is TRUE or before a renderer is selected (hasStarted
     * false).
     */
    private final Observer<Boolean> lockViewPagerObserver = locked -> {
        if (vpMainPager instanceof LockableViewPager) {
            ((LockableViewPager) vpMainPager).setLocked(locked == Boolean.TRUE || !vmMain.hasStarted);
        }
    };
    private final Observer<Boolean> showAppHintObserver = show -> {
        generalPopUpHanding(show, HintDialog.TAG, HintDialog::new);
    };
    private Dialog disableAppHintDialog;
    /**
     * No turns the start-up hint off through AppSettings.setShowAppHint(false); Yes only closes.
     * Dismissing consumes the request.
     */
    private final Observer<Boolean> showDisableAppHintPopUpObserver = show -> {
        if (show == Boolean.TRUE) {
            if (disableAppHintDialog == null) {
                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(StringResources.start_up_hints);
                builder.setMessage(StringResources.show_start_up_hint_again);
                builder.setCancelable(false);
                builder.setNegativeButton(StringResources.no, (dialog, which) -> ConfigManager.getInstance().getAppConfig().setShowAppHint(false));
                builder.setPositiveButton(StringResources.yes, null);
                disableAppHintDialog = builder.create();
                disableAppHintDialog.setOnDismissListener(dialog -> {
                    disableAppHintDialog = null;
                    NowPlayingState.getInstance().showDisableAppHintPopUp.postValue(null);
                });
                disableAppHintDialog.show();
            }
        } else if (disableAppHintDialog != null) {
            disableAppHintDialog.dismiss();
        }
    };
    /**
     * Switches the now-playing fragment between expand and default modes as vmMain.idleState
     * changes. The panel position follows the same rule as refreshNowPlaying.
     */
    private final Observer<Boolean> expandNowPlayingViewObserver = expand -> {
        if (expand != null) {
            Boolean atBottom = vmMain.hasStarted ? ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom() : null;
            switchNowPlayingFragment(expand, atBottom);
        }
    };
    /**
     * The value is a real page index. It is shifted to the pager index, which skips the leading
     * copy page, and any exception from setCurrentItem is logged. selectedIndexData is then
     * cleared so the same page can be requested again.
     */
    private final Observer<Integer> changePagePosObserver = page -> {
        if (page != null) {
            if (vpMainPager != null) {
                try {
                    int index = toPagerIndex(page);
                    vpMainPager.setCurrentItem(index);
                } catch (Exception ex) {
                    Logger2.error(TAG, ex.toString());
                }
            }
            vmMain.selectedIndexData.postValue(null);
        }
    };

    /**
     * TRUE from the OAuth flow makes vmTidal ensure an account name is present.
     */
    private final Observer<Boolean> tidalOAuthDoingAuthorization = doing -> {
        if (doing == Boolean.TRUE) {
            vmTidal.ensureAccountName();
        }
    };
    /**
     * Hands a non-null auth snapshot to vmTidal, then clears userLiveData so the same snapshot is
     * not handled again on the next resume.
     */
    private final Observer<AuthManager.AuthSnapshot> tidalOAuthAuthorized = snapshot -> {
        if (snapshot != null) {
            vmTidal.onTidalAuthorized(snapshot);
            if (tidalOAuthManager != null) {
                tidalOAuthManager.userLiveData.postValue(null);
            }
        }
    };

    /**
     * Called on resume so the next updateFakePages call rebinds both copy pages from fresh
     * snapshots.
     */
    public final void resetPagerClone() {
        clonePagerPosBk = null;
    }

    /**
     * The pager holds copy, NowPlayingSubpage, playlist, browse, copy. This method draws the first
     * copy page from a snapshot of the page at count - 2 (browse) and the last copy page from a
     * snapshot of page 1 (now playing), so swiping past either end looks continuous. Both are
     * rebound on the first call after a reset, and again when the pager leaves page 1 or page
     * count - 2. Fewer than four pages does nothing, and a missing cached fragment throws a
     * NullPointerException that is caught and logged.
     */
    public final void updateFakePages(float position) {
        try {
            int pageCount = pagerAdapter.getCount();
            if (pageCount >= 4) {
                int firstIndex = 0;
                int fakeLastIndex = pageCount - 2;
                int lastIndex = pageCount - 1;

                View firstPage = pagerAdapter.getCachedFragment(firstIndex).getView();
                View firstFakePage = getFakeView(pagerAdapter.getCachedFragment(firstIndex + 1));
                View firstFakeBg = getFakeBgView(pagerAdapter.getCachedFragment(firstIndex + 1));

                View fakeLastFakeView = getFakeView(pagerAdapter.getCachedFragment(fakeLastIndex));
                View fakeLastFakeBg = getFakeBgView(pagerAdapter.getCachedFragment(fakeLastIndex));

                View lastPageView = pagerAdapter.getCachedFragment(lastIndex).getView();
                if (getBaseContext() != null && firstPage != null && firstFakePage != null && fakeLastFakeView != null && lastPageView != null) {
                    View fakeFirstPage = firstPage.findViewById(ViewIds.iv_fake_page);
                    View fakeFirstBg = firstPage.findViewById(ViewIds.iv_fake_bg_page);

                    View fakeLastLastPage = lastPageView.findViewById(ViewIds.iv_fake_page);
                    View fakeLastLastBg = lastPageView.findViewById(ViewIds.iv_fake_bg_page);

                    // For example, a settled position of 1.0 sets lastPage to 1. The next call at
                    // 1.2 rebinds both copies and resets lastPage to -1. Settling at 2.0 then
                    // records lastPage 2 without rebinding.
                    if (clonePagerPosBk == null) {
                        bindFakePage((ImageView) fakeFirstPage, fakeLastFakeView, (ImageView) fakeFirstBg, fakeLastFakeBg);
                        bindFakePage((ImageView) fakeLastLastPage, firstFakePage, (ImageView) fakeLastLastBg, firstFakeBg);
                    } else if (lastPage == 1 && position != 1f) {
                        bindFakePage((ImageView) fakeLastLastPage, firstFakePage, (ImageView) fakeLastLastBg, firstFakeBg);
                        bindFakePage((ImageView) fakeFirstPage, fakeLastFakeView, (ImageView) fakeFirstBg, fakeLastFakeBg);
                        lastPage = -1;
                    } else if (lastPage == fakeLastIndex && position != fakeLastIndex) {
                        bindFakePage((ImageView) fakeFirstPage, fakeLastFakeView, (ImageView) fakeFirstBg, fakeLastFakeBg);
                        bindFakePage((ImageView) fakeLastLastPage, firstFakePage, (ImageView) fakeLastLastBg, firstFakeBg);
                        lastPage = -1;
                    }
                    clonePagerPosBk = position;

                    // Only whole-number positions, meaning a settled page, are recorded as
                    // lastPage.
                    if (Math.round(position) == position) {
                        lastPage = Math.round(position);
                    }
                }
            }
        } catch (NullPointerException ex) {
            Logger2.debug(TAG, ex.toString());
        }
    }

    /**
     * Draws the source view into the image. The background image is filled from the source
     * background when one exists and hidden when it does not, so a stale background is not left
     * behind.
     */
    public final void bindFakePage(ImageView fakeFirstPage, View firstFakePage, ImageView fakeFirstBg, View firstFakeBg) {
        ArtworkLoader.setBitmapFromView(fakeFirstPage, firstFakePage);
        if (firstFakeBg == null) {
            if (fakeFirstBg != null) {
                fakeFirstBg.setVisibility(View.GONE);
            }
        } else {
            ArtworkLoader.setBitmapFromView(fakeFirstBg, firstFakeBg);
            if (fakeFirstBg != null) {
                fakeFirstBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counts the settings panel as showing while the root settings fragment or the internet radio
     * settings fragment is attached.
     */
    public final boolean isSettingShowing() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment f = supportFragmentManager.findFragmentByTag(SettingFragment2.TAG);
        if (f != null) return true;

        f = supportFragmentManager.findFragmentByTag(InternetRadioSettingFragment.TAG);
        return f != null;
    }

    /**
     * Fragments that implement FakePageViews provide a separate background view for snapshots. Any
     * other fragment has none.
     */
    public final View getFakeBgView(Fragment fragment) {
        if (fragment instanceof FakePageFragment.FakePageViews) {
            return ((FakePageFragment.FakePageViews) fragment).getSecondaryView();
        }
        return null;
    }

    /**
     * Falls back to the fragment's root view. A null fragment throws a NullPointerException, which
     * updateFakePages catches.
     */
    public final View getFakeView(Fragment fragment) {
        if (fragment instanceof FakePageFragment.FakePageViews) {
            return ((FakePageFragment.FakePageViews) fragment).getPrimaryView();
        }
        return fragment.getView();
    }

    /**
     * Hides the settings panel only if it is showing and neither tracked settings fragment
     * remains. It first posts hideKeyBoard so a keyboard opened by a settings field is closed too.
     */
    public final void hideSettingPage() {
        if (vSettingBk != null && vSettingBk.getVisibility() == View.VISIBLE && !isSettingShowing()) {
            NowPlayingState.getInstance().hideKeyBoard.postValue(true);
            if (vSettingBk != null) vSettingBk.setVisibility(View.GONE);
            if (vSetting != null) vSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Treats the device as having a hardware keyboard only when the configuration reports a QWERTY
     * keyboard. A failure reads as no keyboard.
     */
    public final boolean hasHardwareKeyboard() {
        boolean isKeyboard = false;
        try {
            isKeyboard = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isKeyboard;
    }

    /**
     * Opens the Spotify app through the "spotify:" URI and names this package as the referrer. If
     * no app handles it, useStore chooses between the store page and the not-installed dialog.
     */
    public final void openSpotify(boolean useStore) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("spotify:"));
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (useStore) {
                openSpotifyInStore();
            } else {
                NowPlayingState.getInstance().showSpotifyNotInstall.postValue(true);
            }
        }
    }

    public final void openSpotifyInStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.spotify.music")));
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.spotify.music")));
            } catch (ActivityNotFoundException ex2) {
                Logger2.error(TAG, ex2.toString());
            }
        }
    }

    /**
     * The number of real pages, without the two copy pages. The five-fragment pager gives 3, and a
     * missing adapter or two or fewer pages gives 0.
     */
    public final int getRealPageCount() {
        if (pagerAdapter != null) {
            int pageCount = pagerAdapter.getCount();
            if (pageCount > 2) return pageCount - 2;
        }
        return 0;
    }

    /**
     * Shifts a real index past the leading copy page; for example, real 0 becomes pager 1.
     * Negative values, and pagers with two or fewer pages, are left unchanged.
     */
    public final int toPagerIndex(int realPageIndex) {
        int pagerIndex = realPageIndex;
        if (pagerAdapter != null && pagerIndex >= 0 && pagerAdapter.getCount() > 2) {
            pagerIndex++;
        }
        return pagerIndex;
    }

    /**
     * Maps a pager index back to a real index, wrapping the copy pages. With 3 real pages, (p - 1
     * + 3) % 3 sends pager 0 (the front copy) to 2 (browse), pager 1 to 0, pager 3 to 2 and pager
     * 4 (the back copy) to 0 (now playing).
     */
    public final int toRealPageIndex(int pagerIndex) {
        int realPageIndex = pagerIndex;
        if (pagerAdapter != null && realPageIndex >= 0) {
            int pageCount = pagerAdapter.getCount();
            if (pageCount > 2) {
                int realPageCount = pageCount - 2;
                realPageIndex = (realPageIndex - 1 + realPageCount) % realPageCount;
            }
        }
        return realPageIndex;
    }


    /**
     * If the active network is already Wi-Fi, systemWifiEnable runs at once. It then registers a
     * Wi-Fi-only callback that resumes vmMain when Wi-Fi becomes available and stops it when Wi-Fi
     * is lost. The manager and callback are kept so onDestroy can unregister them.
     */
    public final void registerWifiCallback() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNet = cm.getActiveNetwork();
        if (activeNet != null) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNet);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                systemWifiEnable();
            }
        }

        connectMgr = cm;
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Wifi available
                systemWifiEnable();
            }

            @Override
            public void onLost(Network network) {
                // Wifi lost
                systemWifiDisable();
            }
        };

        cm.registerNetworkCallback(request, networkCallback);
    }

    /**
     * Records whether a renderer is selected and applies it to the UI. The dots are shown only
     * once started. The pager stays locked until started or while lockViewPager is TRUE. When not
     * started, the pager jumps without animation to the requested home page, provided that index
     * fits the adapter.
     */
    public final void updateMainPanelState(boolean started) {
        vmMain.hasStarted = started;

        // Update dots can be shown/hide
        if (clDot != null) {
            clDot.setVisibility(started ? View.VISIBLE : View.INVISIBLE);
        }

        // Update pager lock
        Boolean recent = (Boolean) NowPlayingState.getInstance().lockViewPager.getValue();
        if (vpMainPager instanceof LockableViewPager) {
            ((LockableViewPager) vpMainPager).setLocked(recent == Boolean.TRUE || !started);
        }

        if (vpMainPager != null && !started) {
            // Correct to home page
            PagerAdapter adapter = vpMainPager.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                // vmMain supplies a real index, which is shifted by toPagerIndex. For example, a
                // requested index of 1 selects pager page 2.
                int index = vmMain.getRequestedIndex();
                int homeIndex = toPagerIndex(index);
                if (homeIndex >= 0 && homeIndex < adapter.getCount()) {
                    vpMainPager.setCurrentItem(homeIndex, false);
                }
            }
        }
    }

    /**
     * After unregistering, the callback is cleared, so a second call does nothing.
     */
    public final void unregisterWifiCallback() {
        if (connectMgr != null && networkCallback != null) {
            connectMgr.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * Recomputes the dividers from the stored panel position, treating the not-started state as
     * hidden.
     */
    public final void refreshBottomDivider() {
        Boolean atBottom = vmMain.hasStarted ? ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom() : null;
        updateDividers(atBottom);
    }

    /**
     * Both dividers stay hidden on the first page or when the panel is hidden (null). Otherwise
     * the bottom divider shows when the panel is at the bottom and the upper divider when it is at
     * the top. Both dividers are expected to exist when the bottom one does.
     */
    public final void updateDividers(Boolean atBottom) {
        if (vBottomDivider != null) {
            if (!vmMain.isNotFirstIndex() || atBottom == null) {
                vUpperDivider.setVisibility(View.GONE);
                vBottomDivider.setVisibility(View.GONE);
            } else if (atBottom) {
                vUpperDivider.setVisibility(View.GONE);
                vBottomDivider.setVisibility(View.VISIBLE);
            } else {
                vUpperDivider.setVisibility(View.VISIBLE);
                vBottomDivider.setVisibility(View.GONE);
            }
        }
    }

    public final void updatePagerDots(float position) {
        if (clDot != null) {
            try {
                View dot1 = clDot.findViewById(ViewIds.v_dot_0);
                View dot2 = clDot.findViewById(ViewIds.v_dot_1);
                View dot3 = clDot.findViewById(ViewIds.v_dot_2);
                // Rounds the scroll position and maps it to a real page. For example, 3.6 rounds
                // to pager 4, the back copy, which selects the first dot, and 0.4 rounds to pager
                // 0, which selects the third dot.
                int showDot = toRealPageIndex(Math.round(position));
                dot1.setSelected(showDot == 0);
                dot2.setSelected(showDot == 1);
                dot3.setSelected(showDot == 2);
            } catch (NullPointerException ex) {
                Logger2.debug(TAG, ex.toString());
            }
        }
    }

    /**
     * Builds the screen after the views and view models exist. It sets the orientation (free for
     * the tablet UI, sensor portrait otherwise), creates the network LiveData and initialises the
     * three view models. It then sets up either the pager or the fixed containers, refreshes the
     * now-playing panel, padding and dividers, and adds a listener that tracks the root view's
     * geometry.
     */
    public void config(Bundle savedInstanceState) {
        if (ConfigManager.getInstance().getAppConfig().showTabletUI()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        connectionLiveData = new NetworkLiveData(this);
        ConfigManager.getInstance().getAppConfig().supportAppHint = getResources().getBoolean(BoolIds.support_start_up_hint);
        vmMain.init();
        vmBrowse.init();
        vmPlaylist.init();

        int lastPageIndex = -1;
        int fakeLastPageIndex = -1;
        int lastFakePageIndex = -1;
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (vpMainPager != null) {
            ArrayList<ObjectBuilder<Fragment>> fragmentList = new ArrayList<>();
            // The builders go in this order: copy, now-playing subpage, playlist, browse, copy.
            // The indices recorded here are 1 for the now-playing subpage, 2 for the playlist and
            // 5 for the total count.
            fragmentList.add(FakePageFragment::new);
            fakeLastPageIndex = fragmentList.size();
            fragmentList.add(NowPlayingSubpage::new);
            lastPageIndex = fragmentList.size();
            fragmentList.add(this::createPlaylistFragment);
            fragmentList.add(BrowseFragment::new);
            fragmentList.add(FakePageFragment::new);
            lastFakePageIndex = fragmentList.size();

            pagerAdapter = new CachedFragmentPagerAdapter(getSupportFragmentManager(), this, fragmentList);
            int realPageCount = getRealPageCount();
            vpMainPager.setAdapter(pagerAdapter);
            // A limit of 4 keeps all five pages alive, so updateFakePages can always snapshot the
            // real pages at both ends.
            vpMainPager.setOffscreenPageLimit(lastFakePageIndex - 1);
            // The start page is resolved by vmMain from the last real index (2) and the real count
            // (3), then shifted into the pager.
            vpMainPager.setCurrentItem(toPagerIndex(vmMain.resolveIndex(realPageCount - 1, realPageCount)), false);

            // Converted to real indices: playlist pager 2 becomes 1 and is stored as the last
            // index, and now-playing pager 1 becomes 0 and is stored as the pending index. These
            // are used by the gotoPlaylist and gotoNowPlayingSubPage observers.
            lastPageIndex = toRealPageIndex(lastPageIndex);
            fakeLastPageIndex = toRealPageIndex(fakeLastPageIndex);

            vmMain.setLastIndex(lastPageIndex);
            vmMain.setPendingIndex(fakeLastPageIndex);

            vpMainPager.addOnPageChangeListener(new PageChangeListener(this));

            // On ACTION_DOWN, each cached fragment that is an OnTouchListener is offered the event
            // until one claims it. That page gets the final up, cancel or outside event. The
            // listener returns false, so the pager still handles every event itself.
            vpMainPager.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pagerScrolled = false;
                    if (pagerAdapter != null) {
                        pagerAdapter.forEachCachedFragment((pos, f) -> {
                            if (touchingPagerPage == null && f instanceof View.OnTouchListener) {
                                View.OnTouchListener listener = (View.OnTouchListener) f;
                                if (listener.onTouch(v, event)) {
                                    touchingPagerPage = listener;
                                }
                            }
                        });
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction() ||
                        MotionEvent.ACTION_CANCEL == event.getAction() ||
                        MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    if (touchingPagerPage != null) {
                        touchingPagerPage.onTouch(v, event);
                        touchingPagerPage = null;
                    }
                } else if (pagerScrolled && touchingPagerPage != null) {
                    // A copy of the event with ACTION_OUTSIDE tells the claiming page the gesture
                    // became a page swipe. The copy is recycled straight after use.
                    MotionEvent event1 = MotionEvent.obtain(event);
                    event1.setAction(MotionEvent.ACTION_OUTSIDE);
                    touchingPagerPage.onTouch(vpMainPager, event1);
                    event1.recycle();

                    touchingPagerPage = null;
                }
                return false;
            });
        } else {
            // Without a pager, the playlist and browse fragments are looked up by tag first, so
            // those restored after recreation are reused. They are only created and added to the
            // shared transaction when missing. Each is then marked to resume.
            FragmentManager fm = getSupportFragmentManager();
            Fragment queueFragment = fm.findFragmentByTag(PlaylistFragment.TAG);
            if (queueFragment instanceof PlaylistFragment) {
                PlaylistFragment playlistFragment = (PlaylistFragment) queueFragment;
                playlistFragment.markPendingResume();
            } else {
                queueFragment = createPlaylistFragment();
                tx.replace(ViewIds.fl_playlist_view, queueFragment, PlaylistFragment.TAG);
                PlaylistFragment playlistFragment = (PlaylistFragment) queueFragment;
                playlistFragment.markPendingResume();
            }

            Fragment browseFragment = fm.findFragmentByTag(BrowseFragment.TAG);
            if (browseFragment instanceof BrowseFragment) {
                BrowseFragment f2 = (BrowseFragment) browseFragment;
                f2.markReadyToResume();
            } else {
                browseFragment = new BrowseFragment();
                tx.replace(ViewIds.fl_browse_view, browseFragment, BrowseFragment.TAG);
                BrowseFragment f2 = (BrowseFragment) browseFragment;
                f2.markReadyToResume();
            }

            // The settings backdrop and card are shown only if the root settings fragment survived
            // recreation.
            if (vSettingBk != null) {
                vSettingBk.setOnClickListener(v -> {
                    vmMain.dismissDialog();
                });

                Fragment settingsFragment = fm.findFragmentByTag(SettingFragment2.TAG);
                vSettingBk.setVisibility(settingsFragment != null ? View.VISIBLE : View.GONE);
                vSetting.setVisibility(settingsFragment == null ? View.GONE : View.VISIBLE);
            }
        }
        // A single commit covers the fragments added for the fixed layout. In the pager branch the
        // transaction is empty.
        tx.commit();

        refreshNowPlaying();
        updateBottomPadding();
        refreshBottomDivider();
        vRecreateLoading.setVisibility(View.GONE);

        // Records the root's position and size in AppSettings whenever both sides are positive. If
        // hiding the navigation bar is supported and the root kept its left, top and width but
        // grew by more than a tenth of its new height, full-screen mode is applied now and again
        // 200 ms later. For example, 1700 to 2000 grows by 300, more than 200, and re-applies it.
        vRoot.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            int width = right - left;
            int height = bottom - top;
            if (width > 0 && height > 0) {
                ConfigManager.getInstance().getAppConfig().updateRootViewInfo(left, top, width, height);
            }

            if (ConfigManager.getInstance().getAppConfig().isSupportHideNavigation && xPos == left && yPos == top && this.width == width) {
                if (this.height < height && (height - this.height) > height / 10) {
                    vRoot.removeCallbacks(this::updateSystemWindowFullScreenMode);
                    vRoot.postDelayed(this::updateSystemWindowFullScreenMode, 200);
                    updateSystemWindowFullScreenMode();
                }
            }
            xPos = left;
            yPos = top;
            this.width = width;
            this.height = height;
        });
    }

    /**
     * A factory a subclass can override to supply its own now-playing fragment for the given mode.
     */
    public NowPlayingFragment createNowPlayingFragment(int mode) {
        return NowPlayingFragment.newInstance(mode);
    }

    /**
     * A factory used both for the pager page and for the fixed playlist container, so a subclass
     * can override it.
     */
    public PlaylistFragment createPlaylistFragment() {
        return new PlaylistFragment();
    }

    /**
     * The root view's last left, top, width and height, as recorded by the layout listener in
     * config.
     */
    private int xPos = 0;
    private int yPos = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Mirrors whether FLAG_KEEP_SCREEN_ON is set, so the window is changed only when the computed
     * result differs.
     */
    private boolean keepScreenOn;

    /**
     * Keeps the screen on if any of these holds, checked in this order: showUpgradePopUp is TRUE; the
     * auto-lock setting is PLAYING and the renderer is neither stopped nor paused; the setting is
     * CHARGING and the device is charging; or a server DB progress exists that is processing in
     * the background or finished. The window flag is only touched when the result changes.
     */
    public final void updateKeepScreenOn() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        boolean keepOn = false;

        ChargingState chargingState = ChargingState.fromCode(settings.getAutoLockScreen());
        boolean onPlay = NowPlayingState.getInstance().showUpgradePopUp.getValue() == Boolean.TRUE;
        // An open upgrade pop-up keeps the screen on by itself
        keepOn = onPlay;
        if (!keepOn && chargingState != null) {
            switch (chargingState) {
                case PLAYING:
                    PlaybackState currentState = settings.rendererCurrentState.getValue();
                    // A null renderer state is neither stopped nor paused, so an unknown state
                    // keeps the screen on in PLAYING mode.
                    keepOn = (currentState != PlaybackState.LUMIN_STOPPED) && (currentState != PlaybackState.LUMIN_PAUSED);
                    break;
                case CHARGING:
                    boolean charging = settings.isChargingLive.getValue() == Boolean.TRUE;
                    keepOn = charging;
                    break;
            }
        }

        if (!keepOn && settings.currentServerDBProgressLive.getValue() != null) {
            AppSettings.ServerDbProgress progress = settings.currentServerDBProgressLive.getValue();
            if (progress != null) {
                keepOn = progress.backgroundProcessing || progress.finished;
            }
        }

        Window w = getWindow();
        // Because keepScreenOn starts false, a first result of false changes nothing and the flag
        // is only ever set after a true result.
        if (keepOn != keepScreenOn && w != null) {
            if (keepOn) {
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Logger2.debug(TAG, "updateKeepScreen keepOn");
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Logger2.debug(TAG, "updateKeepScreen not keepOn");
            }

            keepScreenOn = keepOn;
        }
    }


    /**
     * Called when Wi-Fi is lost, from the network callback.
     */
    public void systemWifiDisable() {
        vmMain.stopResume();
    }

    /**
     * Called when Wi-Fi becomes available, from registerWifiCallback's initial check or its
     * callback.
     */
    public void systemWifiEnable() {
        vmMain.resumeLoop();
    }

    /**
     * Shows or hides the save dialog by its LOG_TAG, which serves as the fragment tag.
     */
    public void showSavePlaylistPopUp(Boolean show) {
        generalPopUpHanding(show, PlaylistSaveDialog.LOG_TAG, PlaylistSaveDialog::new);
    }

    /**
     * Uses the playlist package's PlaylistEditDialog, written with its full name because the
     * browse package's PlaylistEditDialog is also imported.
     */
    public void showLoadPlaylistPopUp(Boolean show) {
        generalPopUpHanding(show, com.drataro.upnpcontroller.view.playlist.PlaylistEditDialog.TAG, com.drataro.upnpcontroller.view.playlist.PlaylistEditDialog::new);
    }

    /**
     * A first press with Ctrl held posts a timestamp to decreaseColumns for minus, numpad minus or
     * down, and to increaseColumns for equals, numpad plus or up. The timestamp makes every press a
     * distinct value. Repeats are ignored, and the event always reaches super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = event.getKeyCode();
            if (event.getRepeatCount() == 0 && (appConfig.isHardwareCtrlPressing() || (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0)) {
                Logger2.info(TAG, "key pressed" + code);

                if (code == KeyEvent.KEYCODE_MINUS || code == KeyEvent.KEYCODE_NUMPAD_SUBTRACT || code == KeyEvent.KEYCODE_DPAD_DOWN) {
                    NowPlayingState.getInstance().decreaseColumns.postValue(SystemClock.elapsedRealtime());
                }

                if (code == KeyEvent.KEYCODE_EQUALS || code == KeyEvent.KEYCODE_NUMPAD_ADD || code == KeyEvent.KEYCODE_DPAD_UP) {
                    NowPlayingState.getInstance().increaseColumns.postValue(SystemClock.elapsedRealtime());
                }
            }

            // The Ctrl flags are set on key down only when a hardware QWERTY keyboard is present,
            // but cleared on any Ctrl key up. This makes isHardwareCtrlPressing available for
            // presses on such keyboards.
            if (hasHardwareKeyboard()) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
                    appConfig.setHardwareLeftCtrl(true);
                } else if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    appConfig.setHardwareRightCtrl(true);
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
                appConfig.setHardwareLeftCtrl(false);
            } else if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                appConfig.setHardwareRightCtrl(false);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Slides the now-playing panels sideways with the pager, only while full-screen now-playing is
     * on. Pager pages 1 (the now-playing subpage) and 4 (its copy) are the anchors. For example,
     * with a width of 1080: position 0.5 enters and moves the panels to -540, position 1.0 moves
     * them fully aside to +1080, position 1.25 leaves and moves them to 810, and position 2.5 is
     * between anchors and puts them back at 0.
     */
    public final void updateNowPlayingSwipe(final int position, float positionOffset) {
        if (!ConfigManager.getInstance().getAppConfig().getShowFullScreenNowPlaying()) {
            vNowPlayingTop.setTranslationX(0);
            vNowPlayingBottom.setTranslationX(0);
            return;
        }

        float index = position + positionOffset;

        boolean stopMode = false;
        boolean enterMode = false;
        boolean leaveMode = false;
        float percent = 0;
        int pageCount = 2;
        // The stopMode checks for neighbouring anchors only fire for consecutive numbers. With 1
        // and 4 they never do, so only an exact match with an anchor stops the panels.
        int[] pageIndex = {1, 4};

        for (int i = 0; i < pageCount; i++) {
            int pageValue = pageIndex[i];
            if (index < pageValue && index > (pageValue - 1)) {
                if ((i > 0) && pageIndex[i - 1] == pageValue - 1) {
                    stopMode = true;
                    break;
                }

                percent = (pageValue - index);
                enterMode = true;
                break;
            } else if (index > pageValue && index < pageValue + 1) {
                if (i + 1 < pageCount && pageIndex[i + 1] == pageValue + 1) {
                    stopMode = true;
                    break;
                }

                percent = (index - pageValue);
                leaveMode = true;
                break;
            } else if (index == pageValue) {
                stopMode = true;
                break;
            }
        }

        int width = vNowPlayingTop.getMeasuredWidth();
        // If the top panel has not been measured (width 0), the bottom panel's width is used. If
        // neither has a width, the panels stay in place.
        if (width == 0) width = vNowPlayingBottom.getMeasuredWidth();
        if (width > 0) {
            if (stopMode) {
                vNowPlayingTop.setTranslationX(width);
                vNowPlayingBottom.setTranslationX(width);
            } else if (enterMode) {
                vNowPlayingTop.setTranslationX(width * (percent - 1f));
                vNowPlayingBottom.setTranslationX(width * (percent - 1f));
            } else if (leaveMode) {
                vNowPlayingTop.setTranslationX(width * (1f - percent));
                vNowPlayingBottom.setTranslationX(width * (1f - percent));
            } else {
                vNowPlayingTop.setTranslationX(0);
                vNowPlayingBottom.setTranslationX(0);
            }
        } else {
            vNowPlayingTop.setTranslationX(0);
            vNowPlayingBottom.setTranslationX(0);
        }
    }

    /**
     * Rebuilds the now-playing panel from vmMain.idleState and, once started, from the stored
     * panel position; before start the panel is hidden.
     */
    public final void refreshNowPlaying() {
        boolean expand = vmMain.idleState.getValue() == Boolean.TRUE;
        Boolean atBottom = vmMain.hasStarted ? ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom() : null;
        switchNowPlayingFragment(expand, atBottom);
    }

    /**
     * Views missing from the inflated layout come back null. For example, the pager is absent from
     * a layout that uses the fixed containers, so callers check for null.
     */
    public void findView() {
        vpMainPager = findViewById(ViewIds.vp_pager);
        vUpperDivider = findViewById(ViewIds.upper_divider);
        vBottomDivider = findViewById(ViewIds.bottom_divider);
        clDot = findViewById(ViewIds.cl_dots);
        vRoot = findViewById(ViewIds.cl_root);
        vOverlay = findViewById(ViewIds.fl_overlay);
        vNowPlayingTop = findViewById(ViewIds.fl_now_playing_view);
        vNowPlayingBottom = findViewById(ViewIds.fl_now_playing_view_bottom);
        vNowPlayingBottomExPadding = findViewById(ViewIds.v_now_playing_bottom_ex_padding);
        vVPBottomPadding = findViewById(ViewIds.v_now_playing_bottom_padding);

        vScaleRef = findViewById(ViewIds.v_scale_ref);
        vSettingBk = findViewById(ViewIds.v_setting_bk);
        vSetting = findViewById(ViewIds.cv_setting);
        vRecreateLoading = findViewById(ViewIds.fl_recreate);
    }

    /**
     * Decides which container holds the now-playing fragment. With no bottom container the top one
     * is used. Null hides both and replaces nothing. TRUE uses the bottom container and FALSE the
     * top, and the other container gets a DummyFragment so an old now-playing fragment is removed.
     * A new fragment is built on every call, and full-screen now-playing forces the default mode.
     */
    public final void switchNowPlayingFragment(boolean expandMode, final Boolean alignBottom) {
        int containerId1 = -1;
        int containerId2 = -1;
        if (vNowPlayingBottom == null) {
            containerId1 = ViewIds.fl_now_playing_view;
            vNowPlayingTop.setVisibility(View.VISIBLE);
        } else if (alignBottom == null) {
            vNowPlayingBottom.setVisibility(View.GONE);
            vNowPlayingTop.setVisibility(View.GONE);
        } else if (alignBottom) {
            containerId2 = ViewIds.fl_now_playing_view;
            containerId1 = ViewIds.fl_now_playing_view_bottom;
            vNowPlayingBottom.setVisibility(View.VISIBLE);
            vNowPlayingTop.setVisibility(View.GONE);
        } else {
            containerId1 = ViewIds.fl_now_playing_view;
            containerId2 = ViewIds.fl_now_playing_view_bottom;
            vNowPlayingBottom.setVisibility(View.GONE);
            vNowPlayingTop.setVisibility(View.VISIBLE);
        }

        if (ConfigManager.getInstance().getAppConfig().getShowFullScreenNowPlaying()) {
            expandMode = false;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();

        Fragment nowPlayingFragment = createNowPlayingFragment(expandMode ? NowPlayingFragment.EXPAND_MODE : NowPlayingFragment.DEFAULT_MODE);
        if (containerId1 != -1) {
            tx.replace(containerId1, nowPlayingFragment, NowPlayingFragment.TAG);
        }

        if (containerId2 != -1) {
            tx.replace(containerId2, new DummyFragment(), DummyFragment.FRAGMENT_TAG);
        }
        tx.commit();
    }

    /**
     * Back is offered, in order, to vmMain, which may hide the playlist filter, then to the back
     * stack or an open dialog fragment, then to the browse view, then to the Amazon login check.
     * Only when all decline does the double-press exit apply. For example, a press at 50000 ms
     * shows the toast, a second at 51500 ms marks a pending connect and leaves, and one at 52500
     * ms just restarts the 2000 ms window.
     */
    @Override
    public void onBackPressed() {
        boolean handled = vmMain.handleBack(vmPlaylist::hideFilterIfVisible);
        if (!handled) {
            FragmentManager fm = getSupportFragmentManager();
            boolean hasFragment = fm.getBackStackEntryCount() > 0 || UiUtils.hasDialogFragment(this);
            if (hasFragment) {
                pressedExitTime = 0;
                super.onBackPressed();
                hideSettingPage();
            } else if (!vmBrowse.handleBack() && !vmMain.checkAmazonLogin()) {
                Context context = getBaseContext();
                if (context != null) {
                    if ((pressedExitTime + 2000) > SystemClock.elapsedRealtime()) {
                        pressedExitTime = 0;
                        vmMain.markConnectPending();
                        super.onBackPressed();
                    } else {
                        pressedExitTime = SystemClock.elapsedRealtime();
                        try {
                            Toast.makeText(context, context.getText(StringResources.exit_confirm_message), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Logger2.error(TAG, ex.toString());
                        }
                    }
                }
            } else {
                pressedExitTime = 0;
            }
        }
    }

    /**
     * Picks the tablet or phone layout and then runs the setup steps in the order the later ones
     * depend on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ConfigManager.getInstance().getAppConfig().showTabletUI() ? LayoutIds.activity_main_tablet : LayoutIds.activity_main);
        findView();
        setupViewModel();
        config(savedInstanceState);
        registerWifiCallback();
    }

    /**
     * Unregisters the Wi-Fi callback and asks vmMain for the renderer status. If it answers
     * terminate while the view is not visible, the whole task is finished and the process exits.
     * The browse view model is released afterwards.
     */
    @Override
    public void onDestroy() {
        unregisterWifiCallback();
        super.onDestroy();

        if (vmMain != null) {
            vmMain.queryRendererStatus(terminate -> {
                if (terminate) {
                    if (!vmMain.visible) {
                        finishAffinity();
                        System.exit(0);
                    }
                }
            });
        }

        if (vmBrowse != null) {
            vmBrowse.release();
        }

        if (vmPlaylist != null) {
            vmPlaylist.registerSourceListener();
        }
    }

    /**
     * Detaches every observer first, so no event reaches this activity while it is paused. Each
     * cached pager fragment that implements Listener is told it is hidden, and the battery
     * receiver is unregistered, with any failure only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseViewModel();
        vmMain.hideView();

        if (pagerAdapter != null) {
            pagerAdapter.forEachCachedFragment((pos, f) -> {
                if (f instanceof Listener) {
                    Listener l = ((Listener) f);
                    l.onPageHidden();
                }
            });
        }

        if (powerConnectionReceiver != null) {
            try {
                unregisterReceiver(powerConnectionReceiver);
            } catch (Exception ex) {
                Logger2.error(TAG, ex.toString());
            }
            powerConnectionReceiver = null;
        }
    }

    /**
     * Does the reverse of onPause. It re-attaches observers, resets the copy-page snapshots, tells
     * pager fragments they are shown and registers a new battery receiver. ACTION_BATTERY_CHANGED
     * is a sticky broadcast, so the receiver gets the last battery state as soon as it is
     * registered.
     */
    @Override
    public void onResume() {
        Logger2.debug(TAG, "onResume");
        super.onResume();

        vmMain.showView();
        resumeViewModel();

        resetPagerClone();
        if (pagerAdapter != null) {
            pagerAdapter.forEachCachedFragment((pos, f) -> {
                if (f instanceof Listener) {
                    Listener l = ((Listener) f);
                    l.onPageShown();
                }
            });
        }

        // Set up a receiver to track battery changes.
        if (powerConnectionReceiver == null) {
            powerConnectionReceiver = new PowerConnectionReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(powerConnectionReceiver, filter);
        }

        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        if (appSettings.isTablet()) {
            appSettings.setAnalysisScreen("main", MainActivity.class.getSimpleName());
        }
    }

    /**
     * Lets vmMain write its state into the bundle, then clears both Ctrl flags so a Ctrl key held
     * at that moment is not treated as still held.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (vmMain != null) {
            vmMain.onRestore(outState);
        }

        ConfigManager.getInstance().getAppConfig().setHardwareRightCtrl(false);
        ConfigManager.getInstance().getAppConfig().setHardwareLeftCtrl(false);
    }

    /**
     * Adds the fragment for a mapped screen to fl_setting, rather than replacing it, and pushes a
     * back-stack entry named with its tag. Screens therefore stack, and back or
     * closeSettingPageObserver pops them by name. Screens with arguments get request.argument and
     * request.detail, or only the argument. An unmapped screen returns false.
     */
    public boolean openSettingPageFunc(NowPlayingState.SettingsRequest request) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String fragmentTag = settingMap.get(request.screen);
        if (fragmentTag != null) {
            Fragment target = null;
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            switch (request.screen) {
                // Opening the root also posts hideKeyBoard true. hideKeyBoardObserver reacts to
                // that value.
                case SETTING_ROOT:
                    NowPlayingState.getInstance().hideKeyBoard.postValue(true);
                    target = new SettingFragment2();
                    break;
                case SETTING_RENDERER_LIST:
                    target = new RendererSettingsFragment();
                    break;
                case SETTING_RENDERER_OPTION:
                    target = SettingFragment.newInstance(request.argument, request.detail);
                    break;
                case SETTING_RENDERER_ABOUT:
                    target = AboutFragment.newInstance(request.argument, request.detail);
                    break;
                case SETTING_SERVER_LIST:
                    target = new ServerSettingsFragment();
                    break;
                case SETTING_SERVER_OPTION:
                    target = new ServerSettingFragment();
                    break;
                case SETTING_SERVER_ABOUT:
                    target = AboutFragment2.newInstance(request.argument, request.detail);
                    break;
                case SETTING_ABOUT:
                    target = new AboutFragment3();
                    break;
                case SETTING_LANG:
                    target = new LanguageSettingFragment();
                    break;
                case SETTING_SONG_CAST:
                    target = new SenderSettingFragment();
                    break;
                case SETTING_OUTPUT:
                    target = new AudioOutputSettingFragment();
                    break;
                case SETTING_RADIO:
                    target = new InternetRadioSettingFragment();
                    break;
                case SETTING_TIDAL:
                    target = new TidalSettingsFragment();
                    break;
                case SETTING_VELTABEX:
                    target = new VeltabexSettingFragment();
                    break;
                case SETTING_BRIVALOR:
                    target = new BrivalorSettingFragment();
                    break;
                case SETTING_AMAZON:
                    target = new AmazonMusicSettingFragment();
                    break;
                case SETTING_SPOTIFY:
                    target = new SpotifySettingFragment();
                    break;
                case SETTING_PLEX:
                    target = new PlexSettingFragment();
                    break;
                case SETTING_NON_LUMIN_ABOUT:
                    target = AboutFragment4.newInstance(request.argument);
            }

            if (target != null) {
                transaction.add(ViewIds.fl_setting, target, fragmentTag);
                transaction.addToBackStack(fragmentTag);
                transaction.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Must remove exactly the observers resumeViewModel adds, with the same instances.
     * connectionLiveData is created in config, so config must have run before the first pause.
     */
    public void pauseViewModel() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();

        connectionLiveData.removeObserver(connectionObserver);
        appSettings.needRefreshToApplySetting.removeObserver(refreshObserver);

        appSettings.currentServerUUID.removeObserver(mediaServerObserver);
        appSettings.currentServerIsOfflineModeLive.removeObserver(currentServerIsOfflineModeObserver);
        appSettings.serverDBReadyEvent.removeObserver(serverDBReadyObserver);
        appSettings.currentServerDBProgressLive.removeObserver(currentServerDBProgressObserver);

        appSettings.isChargingLive.removeObserver(isChangingObserver);
        appSettings.rendererCurrentState.removeObserver(rendererCurrentStateObserver);
        appSettings.autoLockScreenLive.removeObserver(autoLockScreenObserver);

        appSettings.currentRendererUUID.removeObserver(rendererObserver);
        appSettings.currentRendererTidalSupportAndEnable.removeObserver(rendererTidalObserver);
        appSettings.currentRendererVeltabexSupportAndEnable.removeObserver(rendererVeltabexObserver);
        appSettings.currentRendererBrivaLorSupportAndEnable.removeObserver(rendererBrivaLorObserver);
        appSettings.currentRendererAmazonSupportAndEnable.removeObserver(rendererAmazonObserver);
        appSettings.currentRendererSupportRadio.removeObserver(rendererRadioObserver);
        appSettings.currentRendererSpotiySupportAndEnable.removeObserver(rendererSpotifyObserver);
        appSettings.rendererVolume.removeObserver(rendererVolumeObserver);
        appSettings.rendererCurrentDuration.removeObserver(rendererCurrentDurationObserver);
        appSettings.rendererCurrentMedia.removeObserver(rendererCurrentMediaObserver);
        appSettings.rendererSongId.removeObserver(rendererCurrentSongIdObserver);
        appSettings.currentSource.removeObserver(rendererCurrentSourceObserver);
        appSettings.musicPanelAtBottomLive.removeObserver(musicPanelAtBottomObserver);
        appSettings.hideSystemBarLive.removeObserver(hideSystemBarObserver);
        appSettings.showFullScreenNowPlaying.removeObserver(showFullScreenNowPlayingObserver);
        appSettings.rendererSourceList.removeObserver(rendererSourceListObserver);
        appSettings.rendererGeneralMsg.removeObserver(rendererGeneralMsgObserver);
        appSettings.rendererVeltabexTokenVer.removeObserver(veltabexTokenVerObserver);
        appSettings.rendererVeltabexLoginErrorMsg.removeObserver(veltabexLoginErrorMsgObserver);
        appSettings.rendererTidalTokenVer.removeObserver(tidalTokenVerObserver);
        appSettings.rendererTidalLoginErrorMsg.removeObserver(tidalLoginErrorMsgObserver);
        appSettings.currentRendererBrivaLorReturnState.removeObserver(brivaLorRuturnStateObserver);
        appSettings.currentRendererBrivaLorReturnToken.removeObserver(brivaLorRuturnTokenObserver);
        appSettings.currentRendererBrivaLorLoginLink.removeObserver(brivaLorLoginLinkObserver);
        appSettings.rendererAmazonErrorMsg.removeObserver(amazonErrorMsgObserver);
        appSettings.rendererTorleniaActionMsg.removeObserver(amazonActionMsgObserver);
        appSettings.upgradeDisplay.removeObserver(upgradeDisplayObserver);
        appSettings.tabletFullScreenLive.removeObserver(tabletFullScreenObserver);
        appSettings.doubleCheckDBDataLive.removeObserver(doubleCheckDBDataObserver);
        appSettings.doingServerUnselect.removeObserver(doingServerUnselectObserver);
        appSettings.playlistFullEvent.removeObserver(playlistFullEventObserver);
        appSettings.serverDBBusyEvent.removeObserver(serverDBBusyEventObserver);
        appSettings.serverDBScanningEvent.removeObserver(serverDBScanningEventObserver);
        appSettings.currentPlexCodeLive.removeObserver(currentPlexCodeObserver);
        appSettings.currentPlexEnableLive.removeObserver(currentPlexEnableObserver);
        appSettings.rendererUpdateVolInvalidEvent.removeObserver(rendererUpdateVolInvalidObserver);
        appSettings.currentRendererAmazonUDID.removeObserver(currentRendererAmazonUDIDObserver);
        appSettings.torleniaTooManyRequestEvent.removeObserver(torleniaTooManyRequestObserver);

        NowPlayingState.getInstance().playRequest.removeObserver(showOverlayObserver);
        NowPlayingState.getInstance().openSettingPage.removeObserver(openSettingPageObserver);
        NowPlayingState.getInstance().closeSettingPage.removeObserver(closeSettingPageObserver);
        NowPlayingState.getInstance().settingPageWideMode.removeObserver(settingPageWideModeObserver);
        NowPlayingState.getInstance().showSavePlaylistPopUp.removeObserver(showSavePlaylistPopUpObserver);
        NowPlayingState.getInstance().showLoadPlaylistPopUp.removeObserver(showLoadPlaylistPopUpObserver);
        NowPlayingState.getInstance().showVeltabexLoginPopUp.removeObserver(showVeltabexLoginPopUpObserver);
        NowPlayingState.getInstance().showVeltabexLoginErrorPopUp.removeObserver(showVeltabexLoginErrorPopUpObserver);
        NowPlayingState.getInstance().showVeltabexLoginSuccessPopUp.removeObserver(showVeltabexLoginSuccessPopUpObserver);
        NowPlayingState.getInstance().showVeltabexHistoryListPopUp.removeObserver(showVeltabexHistoryListPopUpObserver);
        NowPlayingState.getInstance().showVeltabexOrderListPopUp.removeObserver(showVeltabexOrderListPopUpObserver);
        NowPlayingState.getInstance().showVeltabexEmptyListPopUp.removeObserver(showVeltabexEmptyListPopUpObserver);
        NowPlayingState.getInstance().showApiError.removeObserver(showApiErrorObserver);
        NowPlayingState.getInstance().showAmazonLoginErrorPopUp.removeObserver(showAmazonLoginErrorPopUpObserver);
        NowPlayingState.getInstance().showAmazonOAuthLogin.removeObserver(showAmazonOAUthLoginObserver);
        NowPlayingState.getInstance().showAmazonHistoryListPopUp.removeObserver(showAmazonHistoryListPopUpObserver);
        NowPlayingState.getInstance().showAmazonErrorPopUp.removeObserver(showAmazonErrorPopUpObserver);
        NowPlayingState.getInstance().showAmazonActionPopUp.removeObserver(showAmazonActionPopUpObserver);
        NowPlayingState.getInstance().showAmazonServerErrorPopUp.removeObserver(showAmazonServerErrorPopUpObserver);
        NowPlayingState.getInstance().showAmazonFreeAccountWarningPopUp.removeObserver(showAmazonFreeAccountWarningPopUpObserver);
        NowPlayingState.getInstance().showBrowseListOutdatedPopUp.removeObserver(showBrowseListOutdatedPopUpObserver);
        NowPlayingState.getInstance().showTimeoutPopUp.removeObserver(showTimeoutPopUpObserver);
        NowPlayingState.getInstance().showTidalLoginPopUp.removeObserver(showTidalLoginPopUpObserver);
        NowPlayingState.getInstance().showTidalLoginErrorPopUp.removeObserver(showTidalLoginErrorPopUpObserver);
        NowPlayingState.getInstance().showTidalOAuthLogin.removeObserver(showTidalOAUthLoginObserver);
        NowPlayingState.getInstance().showTidalHistoryListPopUp.removeObserver(showTidalHistoryListPopUpObserver);
        NowPlayingState.getInstance().showTidalOrderListPopUp.removeObserver(showTidalOrderListPopUpObserver);
        NowPlayingState.getInstance().showTidalEmptyListPopUp.removeObserver(showTidalEmptyListPopUpObserver);
        NowPlayingState.getInstance().showBrivalorLoginEvent.removeObserver(showBrivaLorLoginEventObserver);
        NowPlayingState.getInstance().showBrivalorHistoryListPopUp.removeObserver(showBrivaLorHistoryListPopUpObserver);
        NowPlayingState.getInstance().showBrivalorEmptyListPopUp.removeObserver(showBrivaLorEmptyListPopUpObserver);
        NowPlayingState.getInstance().showPlaylistListPopUp.removeObserver(showPlaylistListPopUpObserver);
        NowPlayingState.getInstance().showPlaylistAddItemPopUp.removeObserver(showPlaylistAddItemPopUpObserver);
        NowPlayingState.getInstance().showUpnpHistoryListPopUp.removeObserver(showUpnpHistoryListPopUpObserver);
        NowPlayingState.getInstance().showSpotifyNotInstall.removeObserver(showSpotifyNotInstallObserver);
        NowPlayingState.getInstance().showSpotifyConfirm.removeObserver(showSpotifyConfirmObserver);
        NowPlayingState.getInstance().showPlexSignInPopUp.removeObserver(showPlexSignInPopUpObserver);
        NowPlayingState.getInstance().showPlexLoadingPopUp.removeObserver(showPlexLoadingPopUpObserver);
        NowPlayingState.getInstance().doingPlexSignIn.removeObserver(doingPlexSignInObserver);
        NowPlayingState.getInstance().showBrowseItemPopUp.removeObserver(showBrowseItemPopUpObserver);
        NowPlayingState.getInstance().showWebPage.removeObserver(showWebPageObserver);
        NowPlayingState.getInstance().showOAuthWebPage.removeObserver(showOAuthWebPageObserver);
        NowPlayingState.getInstance().closeOAuthWebPageEvent.removeObserver(closeOAuthWebPageEventObserver);
        NowPlayingState.getInstance().showWebPageExternal.removeObserver(showWebPageExternalObserver);
        NowPlayingState.getInstance().openExtFile.removeObserver(openExtFileObserver);
        NowPlayingState.getInstance().openExternalApp.removeObserver(openExternalAppObserver);
        NowPlayingState.getInstance().showAddPlaylistPopUp.removeObserver(showAddPlaylistPopUpObserver);
        NowPlayingState.getInstance().showMediaRenamePopUp.removeObserver(showMediaRenamePopUpObserver);
        NowPlayingState.getInstance().showMediaInfoPopUp.removeObserver(showMediaInfoPopUpObserver);
        NowPlayingState.getInstance().showBrowseSearchPopUp.removeObserver(showBrowseSearchPopUpObserver);
        NowPlayingState.getInstance().gotoDefaultHome.removeObserver(gotoDefaultHomeObserver);
        NowPlayingState.getInstance().gotoPlaylist.removeObserver(gotoPlaylistObserver);
        NowPlayingState.getInstance().gotoNowPlayingSubPage.removeObserver(gotoNowPlayingSubPageObserver);
        NowPlayingState.getInstance().showUpgradePopUp.removeObserver(showUpgradePopUpObserver);
        NowPlayingState.getInstance().showUnloadMediaServerPopUp.removeObserver(showUnloadMediaServerPopUpObserver);
        NowPlayingState.getInstance().showNotFoundPopUp.removeObserver(showNotFoundPopUpObserver);
        NowPlayingState.getInstance().showGeneralLoadingPopUp.removeObserver(showGeneralLoadingPopUpObserver);
        NowPlayingState.getInstance().showProcessingPlaylistPopUp.removeObserver(showProcessingPlaylistPopUpObserver);
        NowPlayingState.getInstance().showGeneralInfoPopUp.removeObserver(showGeneralInfoPopUpObserver);
        NowPlayingState.getInstance().hideKeyBoard.removeObserver(hideKeyBoardObserver);
        NowPlayingState.getInstance().lockViewPager.removeObserver(lockViewPagerObserver);
        NowPlayingState.getInstance().showAppHint.removeObserver(showAppHintObserver);
        NowPlayingState.getInstance().showDisableAppHintPopUp.removeObserver(showDisableAppHintPopUpObserver);

        vmMain.idleState.removeObserver(expandNowPlayingViewObserver);
        vmMain.selectedIndexData.removeObserver(changePagePosObserver);

        if (tidalOAuthManager != null) {
            tidalOAuthManager.authFlowLiveData.removeObserver(tidalOAuthDoingAuthorization);
            tidalOAuthManager.userLiveData.removeObserver(tidalOAuthAuthorized);
        }

    }

    /**
     * Observers are bound to this activity's lifecycle, and LiveData delivers its current value to
     * a newly attached observer once it is active. Any event left unconsumed is handled again
     * after each resume, which is why the handlers post null once they finish.
     */
    public void resumeViewModel() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();

        connectionLiveData.observe(this, connectionObserver);
        appSettings.needRefreshToApplySetting.observe(this, refreshObserver);

        appSettings.currentServerUUID.observe(this, mediaServerObserver);
        appSettings.currentServerIsOfflineModeLive.observe(this, currentServerIsOfflineModeObserver);
        appSettings.serverDBReadyEvent.observe(this, serverDBReadyObserver);
        appSettings.currentServerDBProgressLive.observe(this, currentServerDBProgressObserver);

        appSettings.isChargingLive.observe(this, isChangingObserver);
        appSettings.rendererCurrentState.observe(this, rendererCurrentStateObserver);
        appSettings.autoLockScreenLive.observe(this, autoLockScreenObserver);

        appSettings.currentRendererUUID.observe(this, rendererObserver);
        appSettings.currentRendererTidalSupportAndEnable.observe(this, rendererTidalObserver);
        appSettings.currentRendererVeltabexSupportAndEnable.observe(this, rendererVeltabexObserver);
        appSettings.currentRendererBrivaLorSupportAndEnable.observe(this, rendererBrivaLorObserver);
        appSettings.currentRendererAmazonSupportAndEnable.observe(this, rendererAmazonObserver);
        appSettings.currentRendererSupportRadio.observe(this, rendererRadioObserver);
        appSettings.currentRendererSpotiySupportAndEnable.observe(this, rendererSpotifyObserver);
        appSettings.rendererVolume.observe(this, rendererVolumeObserver);
        appSettings.rendererCurrentDuration.observe(this, rendererCurrentDurationObserver);
        appSettings.rendererCurrentMedia.observe(this, rendererCurrentMediaObserver);
        appSettings.rendererSongId.observe(this, rendererCurrentSongIdObserver);
        appSettings.currentSource.observe(this, rendererCurrentSourceObserver);
        appSettings.musicPanelAtBottomLive.observe(this, musicPanelAtBottomObserver);
        appSettings.hideSystemBarLive.observe(this, hideSystemBarObserver);
        appSettings.showFullScreenNowPlaying.observe(this, showFullScreenNowPlayingObserver);
        appSettings.rendererSourceList.observe(this, rendererSourceListObserver);
        appSettings.rendererGeneralMsg.observe(this, rendererGeneralMsgObserver);
        appSettings.rendererVeltabexTokenVer.observe(this, veltabexTokenVerObserver);
        appSettings.rendererVeltabexLoginErrorMsg.observe(this, veltabexLoginErrorMsgObserver);
        appSettings.rendererTidalTokenVer.observe(this, tidalTokenVerObserver);
        appSettings.rendererTidalLoginErrorMsg.observe(this, tidalLoginErrorMsgObserver);
        appSettings.rendererAmazonErrorMsg.observe(this, amazonErrorMsgObserver);
        appSettings.rendererTorleniaActionMsg.observe(this, amazonActionMsgObserver);
        appSettings.currentRendererBrivaLorReturnState.observe(this, brivaLorRuturnStateObserver);
        appSettings.currentRendererBrivaLorReturnToken.observe(this, brivaLorRuturnTokenObserver);
        appSettings.currentRendererBrivaLorLoginLink.observe(this, brivaLorLoginLinkObserver);
        appSettings.upgradeDisplay.observe(this, upgradeDisplayObserver);
        appSettings.tabletFullScreenLive.observe(this, tabletFullScreenObserver);
        appSettings.doubleCheckDBDataLive.observe(this, doubleCheckDBDataObserver);

        appSettings.doingServerUnselect.observe(this, doingServerUnselectObserver);
        appSettings.playlistFullEvent.observe(this, playlistFullEventObserver);
        appSettings.serverDBBusyEvent.observe(this, serverDBBusyEventObserver);
        appSettings.serverDBScanningEvent.observe(this, serverDBScanningEventObserver);
        appSettings.currentPlexCodeLive.observe(this, currentPlexCodeObserver);
        appSettings.currentPlexEnableLive.observe(this, currentPlexEnableObserver);
        appSettings.rendererUpdateVolInvalidEvent.observe(this, rendererUpdateVolInvalidObserver);
        appSettings.currentRendererAmazonUDID.observe(this, currentRendererAmazonUDIDObserver);
        appSettings.torleniaTooManyRequestEvent.observe(this, torleniaTooManyRequestObserver);

        NowPlayingState.getInstance().playRequest.observe(this, showOverlayObserver);
        NowPlayingState.getInstance().openSettingPage.observe(this, openSettingPageObserver);
        NowPlayingState.getInstance().closeSettingPage.observe(this, closeSettingPageObserver);
        NowPlayingState.getInstance().settingPageWideMode.observe(this, settingPageWideModeObserver);
        NowPlayingState.getInstance().showSavePlaylistPopUp.observe(this, showSavePlaylistPopUpObserver);
        NowPlayingState.getInstance().showLoadPlaylistPopUp.observe(this, showLoadPlaylistPopUpObserver);
        NowPlayingState.getInstance().showVeltabexLoginPopUp.observe(this, showVeltabexLoginPopUpObserver);
        NowPlayingState.getInstance().showVeltabexLoginErrorPopUp.observe(this, showVeltabexLoginErrorPopUpObserver);
        NowPlayingState.getInstance().showVeltabexLoginSuccessPopUp.observe(this, showVeltabexLoginSuccessPopUpObserver);
        NowPlayingState.getInstance().showVeltabexHistoryListPopUp.observe(this, showVeltabexHistoryListPopUpObserver);
        NowPlayingState.getInstance().showVeltabexOrderListPopUp.observe(this, showVeltabexOrderListPopUpObserver);
        NowPlayingState.getInstance().showVeltabexEmptyListPopUp.observe(this, showVeltabexEmptyListPopUpObserver);
        NowPlayingState.getInstance().showApiError.observe(this, showApiErrorObserver);
        NowPlayingState.getInstance().showAmazonLoginErrorPopUp.observe(this, showAmazonLoginErrorPopUpObserver);
        NowPlayingState.getInstance().showAmazonOAuthLogin.observe(this, showAmazonOAUthLoginObserver);
        NowPlayingState.getInstance().showAmazonHistoryListPopUp.observe(this, showAmazonHistoryListPopUpObserver);
        NowPlayingState.getInstance().showAmazonErrorPopUp.observe(this, showAmazonErrorPopUpObserver);
        NowPlayingState.getInstance().showAmazonActionPopUp.observe(this, showAmazonActionPopUpObserver);
        NowPlayingState.getInstance().showAmazonServerErrorPopUp.observe(this, showAmazonServerErrorPopUpObserver);
        NowPlayingState.getInstance().showAmazonFreeAccountWarningPopUp.observe(this, showAmazonFreeAccountWarningPopUpObserver);
        NowPlayingState.getInstance().showBrowseListOutdatedPopUp.observe(this, showBrowseListOutdatedPopUpObserver);
        NowPlayingState.getInstance().showTimeoutPopUp.observe(this, showTimeoutPopUpObserver);
        NowPlayingState.getInstance().showTidalLoginPopUp.observe(this, showTidalLoginPopUpObserver);
        NowPlayingState.getInstance().showTidalLoginErrorPopUp.observe(this, showTidalLoginErrorPopUpObserver);
        NowPlayingState.getInstance().showTidalOAuthLogin.observe(this, showTidalOAUthLoginObserver);
        NowPlayingState.getInstance().showTidalHistoryListPopUp.observe(this, showTidalHistoryListPopUpObserver);
        NowPlayingState.getInstance().showTidalOrderListPopUp.observe(this, showTidalOrderListPopUpObserver);
        NowPlayingState.getInstance().showTidalEmptyListPopUp.observe(this, showTidalEmptyListPopUpObserver);
        NowPlayingState.getInstance().showBrivalorLoginEvent.observe(this, showBrivaLorLoginEventObserver);
        NowPlayingState.getInstance().showBrivalorHistoryListPopUp.observe(this, showBrivaLorHistoryListPopUpObserver);
        NowPlayingState.getInstance().showBrivalorEmptyListPopUp.observe(this, showBrivaLorEmptyListPopUpObserver);
        NowPlayingState.getInstance().showPlaylistListPopUp.observe(this, showPlaylistListPopUpObserver);
        NowPlayingState.getInstance().showPlaylistAddItemPopUp.observe(this, showPlaylistAddItemPopUpObserver);
        NowPlayingState.getInstance().showUpnpHistoryListPopUp.observe(this, showUpnpHistoryListPopUpObserver);
        NowPlayingState.getInstance().showSpotifyNotInstall.observe(this, showSpotifyNotInstallObserver);
        NowPlayingState.getInstance().showSpotifyConfirm.observe(this, showSpotifyConfirmObserver);
        NowPlayingState.getInstance().showPlexSignInPopUp.observe(this, showPlexSignInPopUpObserver);
        NowPlayingState.getInstance().showPlexLoadingPopUp.observe(this, showPlexLoadingPopUpObserver);
        NowPlayingState.getInstance().doingPlexSignIn.observe(this, doingPlexSignInObserver);
        NowPlayingState.getInstance().showBrowseItemPopUp.observe(this, showBrowseItemPopUpObserver);
        NowPlayingState.getInstance().showWebPage.observe(this, showWebPageObserver);
        NowPlayingState.getInstance().showOAuthWebPage.observe(this, showOAuthWebPageObserver);
        NowPlayingState.getInstance().closeOAuthWebPageEvent.observe(this, closeOAuthWebPageEventObserver);
        NowPlayingState.getInstance().showWebPageExternal.observe(this, showWebPageExternalObserver);
        NowPlayingState.getInstance().openExtFile.observe(this, openExtFileObserver);
        NowPlayingState.getInstance().openExternalApp.observe(this, openExternalAppObserver);
        NowPlayingState.getInstance().showAddPlaylistPopUp.observe(this, showAddPlaylistPopUpObserver);
        NowPlayingState.getInstance().showMediaRenamePopUp.observe(this, showMediaRenamePopUpObserver);
        NowPlayingState.getInstance().showMediaInfoPopUp.observe(this, showMediaInfoPopUpObserver);
        NowPlayingState.getInstance().showBrowseSearchPopUp.observe(this, showBrowseSearchPopUpObserver);
        NowPlayingState.getInstance().gotoDefaultHome.observe(this, gotoDefaultHomeObserver);
        NowPlayingState.getInstance().gotoPlaylist.observe(this, gotoPlaylistObserver);
        NowPlayingState.getInstance().gotoNowPlayingSubPage.observe(this, gotoNowPlayingSubPageObserver);
        NowPlayingState.getInstance().showUpgradePopUp.observe(this, showUpgradePopUpObserver);
        NowPlayingState.getInstance().showUnloadMediaServerPopUp.observe(this, showUnloadMediaServerPopUpObserver);
        NowPlayingState.getInstance().showNotFoundPopUp.observe(this, showNotFoundPopUpObserver);
        NowPlayingState.getInstance().showGeneralLoadingPopUp.observe(this, showGeneralLoadingPopUpObserver);
        NowPlayingState.getInstance().showProcessingPlaylistPopUp.observe(this, showProcessingPlaylistPopUpObserver);
        NowPlayingState.getInstance().showGeneralInfoPopUp.observe(this, showGeneralInfoPopUpObserver);
        NowPlayingState.getInstance().hideKeyBoard.observe(this, hideKeyBoardObserver);
        NowPlayingState.getInstance().lockViewPager.observe(this, lockViewPagerObserver);
        NowPlayingState.getInstance().showAppHint.observe(this, showAppHintObserver);
        NowPlayingState.getInstance().showDisableAppHintPopUp.observe(this, showDisableAppHintPopUpObserver);

        vmMain.idleState.observe(this, expandNowPlayingViewObserver);
        vmMain.selectedIndexData.observe(this, changePagePosObserver);

        if (tidalOAuthManager != null) {
            tidalOAuthManager.authFlowLiveData.observe(this, tidalOAuthDoingAuthorization);
            tidalOAuthManager.userLiveData.observe(this, tidalOAuthAuthorized);
        }
    }

    /**
     * Scoped to this activity, so the view models survive a configuration-change recreate.
     * Fragments can get the same instances through the activity scope.
     */
    public void setupViewModel() {
        ViewModelProvider vp = new ViewModelProvider(this);
        vmMain = vp.get(UpnpViewModel.class);
        vmNowPlaying = vp.get(PlayerViewModel.class);
        vmPlaylist = vp.get(PlaylistViewModel.class);
        vmSave = vp.get(PlaylistEditViewModel.class);
        vmBrowse = vp.get(BrowseViewModel3.class);
        vmVeltabex = vp.get(VeltabexLoginViewModel.class);
        vmTidal = vp.get(TidalAuthViewModel.class);
    }

    /**
     * The neutral button label of the Veltabex login dialog, kept in a method so a subclass can
     * change it.
     */
    public int getVeltabexSignUpString() {
        return StringResources.sign_up;
    }

    /**
     * At most one padding view shows. With the panel at the bottom, the pager padding shows in the
     * normal mode and the extra now-playing padding in full-screen now-playing mode. With the
     * panel at the top, both are hidden.
     */
    public final void updateBottomPadding() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        boolean atBottom = appSettings.getMusicPanelAtBottom();
        boolean fullScreenMode = appSettings.getShowFullScreenNowPlaying();
        if (vVPBottomPadding != null) {
            vVPBottomPadding.setVisibility(atBottom && !fullScreenMode ? View.VISIBLE : View.GONE);
        }
        if (vNowPlayingBottomExPadding != null) {
            vNowPlayingBottomExPadding.setVisibility(atBottom && fullScreenMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or dismisses a DialogFragment found by tag, so a dialog restored after recreation is
     * reused rather than duplicated. TRUE builds one only when none is attached and the builder
     * returns non-null. FALSE or null dismisses any DialogFragment with that tag.
     */
    public void generalPopUpHanding(Boolean show, String tag, ObjectBuilder<DialogFragment> fragmentBuilder) {
        if (tag == null) {
            tag = "";
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (show == Boolean.TRUE) {
            if (fragment == null && fragmentBuilder != null) {
                DialogFragment dialog = fragmentBuilder.build();
                if (dialog != null) {
                    dialog.show(fm, tag);
                }
            }
        } else if (fragment instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) fragment;
            dialog.dismiss();
        }
    }

    /**
     * Resolves the title and the optional message from string resources. A null message resource
     * leaves the dialog without a message.
     */
    public void generalOKPopUp(Boolean show, @NonNull ObjectBuilder<Dialog> dialogBuilder, @NonNull Callback2<Dialog> callback, int title, Integer message, Runnable onDismiss) {
        generalOKPopUp(show, dialogBuilder, callback, getString(title), message != null ? getString(message) : null, onDismiss);
    }

    /**
     * Uses the localised OK text and a cancelable dialog.
     */
    public void generalOKPopUp(Boolean show, @NonNull ObjectBuilder<Dialog> dialogBuilder, @NonNull Callback2<Dialog> callback, String title, String message, Runnable onDismiss) {
        generalOKPopUp(show, dialogBuilder, callback, title, message, getString(StringResources.ok), true, onDismiss);
    }

    /**
     * dialogBuilder reads the caller's dialog field and callback writes it. The dialog is stored
     * before it is shown, so a repeated TRUE finds it and does nothing. The dismiss listener
     * clears the field before running onDismiss, and onDismiss may post null to re-arm the event.
     * FALSE or null dismisses an existing dialog.
     */
    public void generalOKPopUp(Boolean show, @NonNull ObjectBuilder<Dialog> dialogBuilder, @NonNull Callback2<Dialog> callback, String title, String message, String ok, boolean cancelable, Runnable onDismiss) {
        Dialog dialog = dialogBuilder.build();

        if (show == Boolean.TRUE) {
            if (dialog == null) {
                int theme = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
                AlertDialog.Builder b = new AlertDialog.Builder(this, theme);
                if (title != null) {
                    b.setTitle(title);
                }
                if (message != null) {
                    b.setMessage(message);
                }
                b.setPositiveButton(ok, null);
                b.setCancelable(cancelable);

                dialog = b.create();
                callback.onResult(dialog);
                dialog.setOnDismissListener(d -> {
                    callback.onResult(null);
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                });
                dialog.show();
            }
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The full-album overlay modes hide both the status bar and the navigation bar. Every other
     * state uses the base class's choice.
     */
    @Override
    public SystemUiMode getFullScreenMode() {
        NowPlayingState state = NowPlayingState.getInstance();
        NowPlayingState.PlayRequest request = (NowPlayingState.PlayRequest) state.playRequest.getValue();
        if (request != null) {
            if (request.mode == NowPlayingState.PlayMode.FULL_ALBUM || request.mode == NowPlayingState.PlayMode.FULL_ALBUM_ON_NOW_PLAY) {
                return SystemUiMode.HIDE_STATUS_NAVIGATION_BAR;
            }
        }
        return super.getFullScreenMode();
    }

    @Override
    public boolean handleDeepLink(String data) {
        boolean handle = false;
        if (data != null && data.toLowerCase().startsWith("lumincontroller://amazonlogin")) {
            handle = true;
            AmazonSource as = AmazonSource.getInstance();
            as.reloadWithCallback(result -> {
                if (result && as.isLoggedIn()) {
                    NowPlayingState.getInstance().switchBrowseSort.postValue(EBrowseSort.AMAZON);
                }
            });
        } else {
            handle = super.handleDeepLink(data);
        }
        return handle;
    }
}
