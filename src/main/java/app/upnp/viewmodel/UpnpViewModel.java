/*
 * Tracks the screen's UPnP connection state and decides when renderer and server subscriptions,
 * device discovery and UPnP pausing happen, driven by the resumed and visible flags. showView,
 * resumeLoop and forceDiscover start subscribe-and-discover work. hideView schedules
 * unsubscribeRunnable and standbyRunnable ten seconds later; these drop subscriptions and then
 * call pauseUpnpIfIdle, which reposts itself every second while AppSettings still records a
 * subscription. All delayed work shares one main-looper Handler, created lazily by
 * startDiscoverLoop or hideView. Index fields let back navigation return to a requested page, and
 * the remaining methods forward login and popup events to NowPlayingState and singleton
 * controllers.
 */
package app.upnp.viewmodel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.amazon.AmazonSource;
import app.device.DeviceDetails;
import app.device.SourceType;
import app.device.UpgradeTask;
import app.brivalor.manager.BrivaLorManager;
import app.model.BooleanCallback;
import app.model.ObjectBuilder;
import app.model.PlexAuthStatus;
import app.playback.DataLoader;
import app.veltabex.mapper.VeltabexBrowser;
import app.renderer.RendererController;
import app.settings2.AppSettings;

import torlenia.TorleniaBrowser;

import com.drataro.upnpcontroller.data.EBrowseSort;

import util.log.Logger2;

public class UpnpViewModel extends ViewModel {
	public static final String TAG = "j";
	
	// Data holders
	public MutableLiveData<Boolean> idleState = new MutableLiveData<>(false);
	/**
	 * Index the UI should switch to; applyRequestedIndex, restoreLastIndex and restorePendingIndex
	 * post to it.
	 */
	public MutableLiveData<Integer> selectedIndexData = new MutableLiveData<>();
	public MutableLiveData<Integer> statusData = new MutableLiveData<>();
	
	// Controllers
	public RendererController service;
	public VeltabexBrowser deviceManager;
	
	// Handler and state flags
	public Handler handler;
	/**
	 * Both resumed and visible must be true for discoverRunnable and startDiscoverLoop to act;
	 * forceResubscribe makes the next discover pass subscribe regardless of stored UUIDs;
	 * connectPending selects which status query queryRendererStatus uses.
	 */
	public boolean resumed, visible, forceResubscribe, connectPending, hasStarted;
	
	// Indexes
	public Integer currentIndex, requestedIndex;
	/**
	 * -1 means nothing stored; the restore methods ignore any negative value.
	 */
	public int pendingIndex = -1;
	public int lastIndex = -1;
	
	/**
	 * Consumes back in priority order: a pending play request is released first, then the
	 * builder's result is checked, then a jump to the requested index is tried. The builder only
	 * counts if build() returns the cached Boolean.TRUE instance; null or false falls through.
	 * Returns true when back was handled.
	 */
	public boolean handleBack(ObjectBuilder builder) {
		NowPlayingState.PlayRequest request = (NowPlayingState.PlayRequest) NowPlayingState.getInstance().playRequest.getValue();
		if (request != null) {
			NowPlayingState.getInstance().releasePlayMode(request.mode);
			return true;
		}
		
		if (builder != null && builder.build() == Boolean.TRUE) {
			return true;
		}
		
		return applyRequestedIndex();
	}
	
	/**
	 * A null task clears the popup. Resetting active means later calls with the same task object
	 * do not post the popup again.
	 */
	public void onUpgradeTaskChanged(UpgradeTask task) {
		if (task == null) {
			NowPlayingState.getInstance().showUpgradePopUp.postValue(null);
			return;
		}
		
		// Notify only once per task
		if (task.active) {
			NowPlayingState.getInstance().showUpgradePopUp.postValue(true);
			task.active = false;
		}
	}
	
	/**
	 * After login, if no token exists yet and the stored last-login pair names the current
	 * renderer UUID and the current user id, the success popup is posted and the pair is cleared
	 * so it shows only once.
	 */
	public void restoreVeltabexLogin() {
		deviceManager.login();
		if (TextUtils.isEmpty(service.getVeltabexToken())) {
			AppSettings settings = ConfigManager.getInstance().getAppConfig();
			if (settings.lastVeltabexLoginInfo != null && TextUtils.equals(settings.lastVeltabexLoginInfo.first, settings.getRendererUUID())) {
				String currentLogin = RendererController.getInstance().getVeltabexUserId();
				if (TextUtils.equals(settings.lastVeltabexLoginInfo.second, currentLogin)) {
					NowPlayingState.getInstance().showVeltabexLoginSuccessPopUp.postValue(currentLogin);
					settings.lastVeltabexLoginInfo = null;
				}
			}
		}
	}
	
	/**
	 * connectPending is consumed by one call: the first query after markConnectPending uses the
	 * after-connect variant, and later ones use the plain query.
	 */
	public void queryRendererStatus(BooleanCallback callback) {
		if (connectPending) {
			service.queryRendererStatusAfterConnect(callback);
			connectPending = false;
		} else {
			service.queryRendererStatus(callback);
		}
	}
	
	// Cleanup Handler
	public final Runnable hideRunnable = () -> {
		// Posted ten seconds after showView when the busy flag is set; drops any other pending
		// copy and clears busy.
		cancelHide();
		NowPlayingState.getInstance().setBusy(false);
	};
	
	// Main discover loop
	public final Runnable discoverRunnable = () -> {
		// Does nothing if paused or hidden at run time. It runs once per startDiscoverLoop and
		// never reposts itself.
		if (!resumed || !visible) {
			return;
		}
		
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		
		// ===== Renderer =====
		String rendererUuid = settings.getRendererUUID();
		
		// Subscribes the renderer when forced, or when a renderer UUID is stored but nothing is
		// subscribed. Example: rendererUuid "abc" with subscribedRendererUUID null resets state
		// and events, then subscribes. When forced, it subscribes even with an empty UUID.
		if (forceResubscribe ||
				(!TextUtils.isEmpty(rendererUuid) &&
				        TextUtils.isEmpty(settings.subscribedRendererUUID))) {
			
			Logger2.debug(TAG, "subscribeLinnService when wifi check");
			RendererController.getInstance().resetLinnState();
			RendererController.getInstance().resetLinnEvents();
			RendererController.getInstance().subscribeLinnService(rendererUuid);
			
		} else {
			Logger2.debug(TAG, "uuid:" + rendererUuid +
					" subscribedRendererUUID:" + settings.subscribedRendererUUID);
		}
		
		// ===== Server =====
		String serverUuid = settings.getServerUUID();
		
		// Same rule for the server: subscribe when forced or when a server UUID is stored but not
		// subscribed.
		if (forceResubscribe ||
				(!TextUtils.isEmpty(serverUuid) &&
				        TextUtils.isEmpty(settings.subscribedServerUUID))) {
			
			Logger2.debug(TAG, "subscribeLuminServerService when wifi enable");
			RendererController.getInstance().subscribeLuminServerService(serverUuid);
			
		} else {
			Logger2.debug(TAG, "uuid:" + serverUuid +
					" subscribedServerUUID:" + settings.subscribedServerUUID);
		}
		
		// ===== Discover =====
		Logger2.debug(TAG, "doDiscover when wifi check");
		RendererController.getInstance().doDiscover();
		
		// Cleared only after both checks, so one forceDiscover yields exactly one forced pass.
		forceResubscribe = false;
	};
	
	public void markConnectPending() {
		this.connectPending = true;
	}
	/**
	 * Handles only the renderer; standbyRunnable unsubscribes the server.
	 */
	public final Runnable unsubscribeRunnable = () -> {
		AppSettings settings = ConfigManager.getInstance().getAppConfig();

		if (!TextUtils.isEmpty(settings.getRendererUUID()) &&
				!TextUtils.isEmpty(settings.subscribedRendererUUID)) {
			RendererController.getInstance().unsubscribeLinnService();
			Logger2.debug(TAG, "unsubscribeLinnService after standby");
		}

		pauseUpnpIfIdle();
	};
	
	public final void pauseUpnpIfIdle() {
		// Returns at once while visible, so the repost chain below ends as soon as showView sets
		// visible.
		if (visible) {
			return;
		}
		
		// While the renderer or the server is still subscribed, check again
		// later instead of pausing UPnP
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		String rendererUUID = settings.getRendererUUID();
		String serverUUID = settings.getServerUUID();
		
		if ((!TextUtils.isEmpty(rendererUUID) &&
				!TextUtils.isEmpty(settings.subscribedRendererUUID)) ||
				(!TextUtils.isEmpty(serverUUID) &&
						!TextUtils.isEmpty(settings.subscribedServerUUID))) {
			// Removing before posting keeps at most one pending pauseRunnable, polling every 1000
			// ms until neither renderer nor server is both stored and subscribed. With no handler
			// it returns without pausing.
			if (handler != null) {
				safeRemoveCallbacks(handler, pauseRunnable);
				handler.postDelayed(pauseRunnable, 1000);
			}
			return;
		}
		
		// Reached only while hidden and with no recorded subscription for a stored renderer or
		// server UUID.
		RendererController.getInstance().pauseUpnp();
		Logger2.debug(TAG, "Pause UPNP");
	}
	
	public final Runnable pauseRunnable = () -> {
		pauseUpnpIfIdle();
	};
	
	public final Runnable standbyRunnable = () -> {
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		
		// While the server database is processing and the view is hidden, the check is retried
		// every 10 s. Once visible, it stops without reposting.
		if (settings.isServerDBProcessing() || visible) {
			if (!visible) {
				postStandbyCheck(10000);
			}
			return;
		}
		
		if (!TextUtils.isEmpty(settings.getServerUUID()) &&
				!TextUtils.isEmpty(settings.subscribedServerUUID)) {
			RendererController.getInstance().unsubscribeLuminServerService();
			Logger2.debug(TAG, "unsubscribeLuminServerService after standby");
		}
		
		pauseUpnpIfIdle();
	};
	
	/**
	 * Requires handler to exist already; hideView creates it before posting standbyRunnable.
	 */
	public final void postStandbyCheck(long delay) {
		handler.postDelayed(standbyRunnable, delay);
	}
	
	public int getRequestedIndex() {
		return requestedIndex != null ? requestedIndex : -1;
	}
	
	/**
	 * Stores the request, then prefers the current index if it lies in [0, listSize). Example:
	 * current 2, size 5, request 0 returns 2; current 7, size 5 returns the request 0.
	 */
	public int resolveIndex(int requestedIndex, int listSize) {
		this.requestedIndex = requestedIndex;
		
		if (currentIndex != null &&
				currentIndex >= 0 &&
				currentIndex < listSize) {
			return currentIndex;
		}
		
		return requestedIndex;
	}
	
	/**
	 * Switches only when both indexes are known and differ. Example: current 3, requested 0 posts
	 * 0 and returns true; current 0 returns false.
	 */
	public boolean applyRequestedIndex() {
		if (currentIndex != null &&
				requestedIndex != null &&
				!currentIndex.equals(requestedIndex)) {
			selectedIndexData.postValue(requestedIndex);
			return true;
		}
		return false;
	}
	
	/**
	 * The controller is initialized before its current renderer is read. If it has none, the
	 * stored renderer UUID is cleared, so discoverRunnable's unforced renderer branch no longer
	 * tries to subscribe to it.
	 */
	public void init() {
		connectPending = false;
		service = RendererController.getInstance();
		service.initialize();
		
		// No renderer device known: forget the stored renderer UUID
		if (service.getCurrentRenderer() == null) {
			ConfigManager.getInstance().getAppConfig().setRendererUUID(null);
		}
		
		deviceManager = VeltabexBrowser.getInstance();
		deviceManager.refreshMisc();
		
		DataLoader.notifyDataReady();
		
		AmazonSource torleniaBrowser = AmazonSource.getInstance();
		torleniaBrowser.setUserAgent(ConfigManager.getInstance().getAppConfig().getContext());
	}
	
	public void onRestore(Bundle bundle) {}
	
	public void setLastIndex(int index) {
		this.lastIndex = index;
	}
	
	public void restoreLastIndex() {
		if (lastIndex >= 0) {
			selectedIndexData.postValue(lastIndex);
		}
	}
	
	public void onIndexChanged(int index) {
		this.currentIndex = index;
		
		// idleState starts as false. A null value counts as idle, because null is not
		// Boolean.FALSE. Example: the first call with index 0 sees false, so it posts true.
		boolean newIdle = (index == 0);
		boolean current = idleState.getValue() != Boolean.FALSE;
		
		if (newIdle != current) {
			idleState.postValue(newIdle);
		}
	}
	
	public void setPendingIndex(int index) {
		this.pendingIndex = index;
	}
	
	public void restorePendingIndex() {
		if (pendingIndex >= 0) {
			selectedIndexData.postValue(pendingIndex);
		}
	}
	
	/**
	 * A null current index counts as not first.
	 */
	public boolean isNotFirstIndex() {
		return currentIndex == null || currentIndex != 0;
	}
	
	/**
	 * The handler is created even when the method then returns early. Removing any pending
	 * discoverRunnable first means repeated calls leave one pass due one second later.
	 */
	public final void startDiscoverLoop() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		
		if (!resumed || !visible) {
			return;
		}
		
		stopDiscoverLoop();
		handler.postDelayed(discoverRunnable, 1000);
	}
	
	/**
	 * Any exception from removeCallbacks is logged rather than thrown.
	 */
	public void cancelHide() {
		if (handler != null) {
			try {
				handler.removeCallbacks(hideRunnable);
			} catch (Exception ex) {
				Logger2.error(TAG, ex.toString());
			}
		}
	}
	
	public final void stopDiscoverLoop() {
		try {
			handler.removeCallbacks(discoverRunnable);
		} catch (Exception ex) {
			Logger2.error(TAG, ex.toString());
		}
	}
	
	public void stopPlayback() {
		DataLoader.getActiveInstance().onRetry();
	}
	
	/**
	 * Clearing resumed makes an already running discover pass return early; the pending one is
	 * removed.
	 */
	public void stopResume() {
		resumed = false;
		stopDiscoverLoop();
	}
	
	/**
	 * Acts only on the transition to resumed, and starts discovery only if the view is also
	 * visible.
	 */
	public void resumeLoop() {
		if (!resumed) {
			resumed = true;
			if (visible) {
				startDiscoverLoop();
			}
		}
	}
	
	/**
	 * Cancels earlier pause, unsubscribe and standby posts, then schedules unsubscribe and standby
	 * ten seconds out. Those runnables read visible when they run, so a showView in between stops
	 * them.
	 */
	public void hideView() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		} else {
			safeRemoveCallbacks(handler, pauseRunnable);
			safeRemoveCallbacks(handler, unsubscribeRunnable);
			safeRemoveCallbacks(handler, standbyRunnable);
		}
		
		handler.postDelayed(unsubscribeRunnable, 10000);
		handler.postDelayed(standbyRunnable, 10000);
		
		visible = false;
	}
	
	/**
	 * Removing the pending hide tasks first means returning within ten seconds keeps existing
	 * subscriptions.
	 */
	public void showView() {
		if (handler != null) {
			safeRemoveCallbacks(handler, pauseRunnable);
			safeRemoveCallbacks(handler, unsubscribeRunnable);
			safeRemoveCallbacks(handler, standbyRunnable);
		}
		
		if (!visible) {
			visible = true;
			
			// Resubscribe and discover on the main thread once the controller calls back
			if (handler != null) {
				// Once the controller is ready, the work is posted to the main thread, and resumed
				// and visible are checked again at that point.
				RendererController.getInstance().runWhenReady(() -> {
					handler.post(() -> {
						// ===== Renderer =====
						boolean needRendererDiscover = false;
						
						UpnpViewModel _this = UpnpViewModel.this;
						if (_this.resumed && _this.visible) {
							
							AppSettings settings = ConfigManager.getInstance().getAppConfig();
							String rendererUuid = settings.getRendererUUID();
							
							if (!TextUtils.isEmpty(rendererUuid) &&
									TextUtils.isEmpty(settings.subscribedRendererUUID)) {
								
								Logger2.debug(TAG, "subscribeLinnService when resume");
								RendererController.getInstance().resetLinnState();
								RendererController.getInstance().resetLinnEvents();
								RendererController.getInstance().subscribeLinnService(rendererUuid);
								
							} else {
								Logger2.debug(TAG, "uuid:" + rendererUuid +
										" subscribedRendererUUID:" + settings.subscribedRendererUUID);
							}
							
							// Discovery is requested only if the known renderer or server is
							// missing or its id differs from the stored UUID, unlike
							// discoverRunnable, which always discovers.
							DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
							if (details == null || !TextUtils.equals(details.id, rendererUuid)) {
								needRendererDiscover = true;
							}
							
							// ===== Server =====
							String serverUuid = settings.getServerUUID();
							
							if (!TextUtils.isEmpty(serverUuid) &&
									TextUtils.isEmpty(settings.subscribedServerUUID)) {
								
								Logger2.debug(TAG, "subscribeLuminServerService when resume");
								RendererController.getInstance().subscribeLuminServerService(serverUuid);
								
							} else {
								Logger2.debug(TAG, "uuid:" + serverUuid +
										" subscribedServerUUID:" + settings.subscribedServerUUID);
							}
							
							DeviceDetails serverDetails = RendererController.getInstance().getCurrentServer();
							if (serverDetails == null || !TextUtils.equals(serverDetails.id, serverUuid)) {
								needRendererDiscover = true;
							}
						}
						
						// ===== Discover =====
						if (needRendererDiscover) {
							Logger2.debug(TAG, "doDiscover when resume");
							RendererController.getInstance().doDiscover();
						}
					});
				});
				
				// hideRunnable clears the busy flag if it is still set ten seconds later.
				if (NowPlayingState.getInstance().isBusy()) {
					handler.postDelayed(hideRunnable, 10000);
				}
			}
			
			AppSettings settings = ConfigManager.getInstance().getAppConfig();
			// The flag is set before the hint check, so the hint is considered only on the first
			// showView, even when the hint is unsupported.
			if (!settings.nonFirstTimeRun) {
				settings.nonFirstTimeRun = true;
				
				if (settings.getShowAppHint() &&
						settings.supportAppHint) {
					NowPlayingState.getInstance().showAppHint.postValue(true);
				}
			}
		}
	}
	
	public void applyAmazonCredentials() {
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		TorleniaBrowser torleniaBrowser = AmazonSource.getInstance();
		// Token and UDID are both looked up by the browser's current server URL.
		torleniaBrowser.setHomeUrl(settings.getRendererAmazonToken(torleniaBrowser.getServerUrl()));
		torleniaBrowser.changeBaseUrl(settings.getRendererAmazonUDID(torleniaBrowser.getServerUrl()));
	}
	
	/**
	 * Runs only when logged in with a non-null auth secret; a non-null result resets the browser,
	 * clears stored and controller content, and leaves the source if it is the current one.
	 */
	public void validateAmazonSession() {
		AmazonSource torleniaBrowser = AmazonSource.getInstance();
		if (torleniaBrowser.isLoggedIn()) {
			String token = torleniaBrowser.getAuthSecret();
			if (token != null) {
				torleniaBrowser.performAction(token, result -> {
					if (result == null) {
						return;
					}
					
					AppSettings settings = ConfigManager.getInstance().getAppConfig();
					torleniaBrowser.reset();
					settings.clearAmazonDataByLogout();
					RendererController.getInstance().clearAmazonContent();
					if (settings.getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
						RendererController.getInstance().leaveAmazonSource();
					}
				});
			}
		}
	}
	
	/**
	 * While the server database is processing, this redirects to the default home with the UPNP
	 * browse sort and returns true; otherwise it returns false.
	 */
	public boolean checkAmazonLogin() {
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		if (settings.isServerDBProcessing()) {
			NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
			NowPlayingState.getInstance().switchBrowseSort.postValue(EBrowseSort.UPNP);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false on every path. Its effect is to set busy and show the stored code when that
	 * code parses as a four-character code for the current renderer.
	 */
	public boolean checkPlexLink() {
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		if (settings.getRendererPlexEnable(settings.getRendererUUID())) {
			String rendererUUID = settings.getRendererUUID();
			String code = settings.getRendererPlexCode(rendererUUID);
			if ((PlexAuthStatus.fromLabel(code) == PlexAuthStatus.PLEX_4CHAR_CODE) &&
					settings.getRendererPlexEnable(rendererUUID)) {
				NowPlayingState.getInstance().setBusy(true);
				NowPlayingState.getInstance().showTitle("https://www.plex.tv/link/?pin=" + code);
			}
		}
		return false;
	}
	
	public void openSpotifyPopup() {
		NowPlayingState.getInstance().setSpotifyMode(NowPlayingState.SpotifyMode.SPOTIFY_OR_POPUP);
	}
	
	public void dismissDialog() {
		NowPlayingState.getInstance().requestSettingsRoot();
	}
	
	/**
	 * Null codes are ignored. A four-character code swaps the loading popup for the sign-in popup
	 * only if the feature is enabled for the current renderer; success closes the sign-in popup;
	 * other statuses do nothing.
	 */
	public void onPlexCodeChanged(String code) {
		if (code != null) {
			Logger2.debug(TAG, "plexCodeChanged:" + code);
			PlexAuthStatus status = PlexAuthStatus.fromLabel(code);
			if (status == PlexAuthStatus.PLEX_4CHAR_CODE) {
				AppSettings settings = ConfigManager.getInstance().getAppConfig();
				if (settings.getRendererPlexEnable(settings.getRendererUUID())) {
					NowPlayingState.getInstance().showPlexLoadingPopUp.postValue(false);
					NowPlayingState.getInstance().showPlexSignInPopUp.postValue(code);
				}
			} else if (status == PlexAuthStatus.PLEX_SUCCESS) {
				NowPlayingState.getInstance().showPlexSignInPopUp.postValue(null);
			}
		}
	}
	
	/**
	 * Only the Boolean.FALSE instance closes the popup; null leaves it open.
	 */
	public void onPlexPinClosed(Boolean showDialog) {
		if (showDialog == Boolean.FALSE) {
			NowPlayingState.getInstance().showPlexSignInPopUp.postValue(null);
		}
	}
	
	public void sendFirstCommand(String data) {
		BrivaLorManager.getInstance().handleUrl(data);
	}
	
	public void sendSecondCommand(String data) {
		BrivaLorManager.getInstance().updateLoginState(data);
	}
	
	public void sendThirdCommand(String data) {
		BrivaLorManager.getInstance().handleAccessToken(data);
	}
	
	/**
	 * Turns the feature off for the current renderer, both in settings and in the controller, and
	 * undoes the busy state and hide timer that checkPlexLink and showView may have set.
	 */
	public void disablePlex() {
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		settings.setRendererPlexEnable(settings.getRendererUUID(), false);
		RendererController.getInstance().setPlexEnabled(false);
		cancelHide();
		NowPlayingState.getInstance().setBusy(false);
	}
	
	/**
	 * The response is cast to String and shown as an error.
	 */
	public void checkTorleniaAuth() {
		TorleniaBrowser torleniaBrowser = AmazonSource.getInstance();
		String token = torleniaBrowser.getAuthToken();
		if (token != null) {
			torleniaBrowser.loadLoginModel(token, response -> {
				String message = (String) response;
				NowPlayingState.getInstance().showErrorDialog(message);
			});
		}
	}
	
	/**
	 * Ignored while hidden. Sets forceResubscribe before starting the loop, so the next pass
	 * subscribes both renderer and server.
	 */
	public void forceDiscover(boolean isLongPress) {
		if (visible) {
			RendererController.getInstance().resetDiscovery();
			forceResubscribe = true;
			startDiscoverLoop();
		}
	}
	
	/**
	 * Exceptions from removeCallbacks are logged at debug level instead of propagating.
	 */
	public final void safeRemoveCallbacks(Handler handler, Runnable runnable) {
		try {
			handler.removeCallbacks(runnable);
		} catch (Exception ex) {
			Logger2.debug(TAG, ex.toString());
		}
	}
}
