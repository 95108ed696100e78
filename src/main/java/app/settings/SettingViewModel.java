/*
 * Exposes the stored app settings to the settings screens as boxed getters and setters that read
 * and write the shared AppSettings from ConfigManager. It also forwards screen changes to
 * NowPlayingState. Setters drop a null argument, so a binding that yields null leaves the stored
 * value as it was. Some setters do more than store a value: tablet UI sends settings back to root,
 * track grouping posts contractBrowse when the mode changes, and switching off full-screen now
 * playing releases NOW_PLAY_V2. loadRendererSelection sets selectedRendererUuid and starts a name
 * lookup that fills rendererNames; openRendererOption reads both, so it depends on a prior load.
 */
package app.settings;

import android.os.SystemClock;

import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.NowPlayingState.PlayMode;
import app.NowPlayingState.SettingsRequest;
import app.NowPlayingState.SettingsScreen;
import app.device.DeviceDetails;
import app.model.TimedValue;
import app.renderer.RendererController;
import app.settings.model.DeviceEntry;
import app.settings.model.DeviceMatcher;
import app.settings2.AppSettings;

import java.util.HashMap;

public class SettingViewModel extends ViewModel {
    /**
     * Passes the config value straight through with no default, so whatever AppSettings returns,
     * including null, reaches the caller.
     */
    public Integer getPlayWithAlbum2() {
        return ConfigManager.getInstance().getAppConfig().getPlayWithAlbum();
    }

    public Boolean getRemoveItemWhenPlaylistFull2() {
        return ConfigManager.getInstance().getAppConfig().getRemoveItemWhenPlaylistFull();
    }

    /**
     * The null guard keeps a boxed null from being unboxed into the setter, and the stored flag
     * keeps its previous value. Each setter in this class follows this pattern.
     */
    public void setRemoveItemWhenPlaylistFull2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setRemoveItemWhenPlaylistFull(b);
        }
    }

    public Boolean getPlaylistConfirmClear2() {
        return ConfigManager.getInstance().getAppConfig().getPlaylistConfirmClear();
    }

    public void setPlaylistConfirmClear2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setPlaylistConfirmClear(b);
        }
    }

    public Boolean getRemoveSameItemWhenPlaylistAdd2() {
        return ConfigManager.getInstance().getAppConfig().getRemoveSameItemWhenPlaylistAdd();
    }

    public void setRemoveSameItemWhenPlaylistAdd2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setRemoveSameItemWhenPlaylistAdd(b);
        }
    }

    public Integer getSearchMode2() {
        return ConfigManager.getInstance().getAppConfig().getSearchMode();
    }

    public void setSearchMode2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setSearchMode(i);
        }
    }

    public Boolean getTabletUI2() {
        return ConfigManager.getInstance().getAppConfig().getTabletUI();
    }

    public void setTabletUI2(Boolean b) {
        if (b != null) {
            // The settings stack is sent back to its root before the layout flag is written, and
            // only for a non-null value.
            NowPlayingState.getInstance().requestSettingsRoot();
            ConfigManager.getInstance().getAppConfig().setTabletUI(b);
        }
    }

    public Boolean getTrackGroupingMode() {
        return ConfigManager.getInstance().getAppConfig().getTrackGroupingMode();
    }

    public void setTrackGroupingMode(Boolean b) {
        if (b != null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            // The previous mode is read before the write so the comparison below can see whether
            // it changed.
            boolean oldMode = config.getTrackGroupingMode();
            config.setTrackGroupingMode(b);

            // contractBrowse is posted only on an actual change. Writing the same mode again stores
            // it but triggers nothing.
            if (oldMode != b) {
                NowPlayingState.getInstance().contractBrowse.postValue(true);
            }
        }
    }

    public void openAbout() {
        NowPlayingState.getInstance().openSettingsScreen(SettingsScreen.SETTING_ABOUT);
    }

    public void openRendererList() {
        NowPlayingState.getInstance().openSettingsScreen(SettingsScreen.SETTING_RENDERER_LIST);
    }

    public void openServerList() {
        NowPlayingState.getInstance().openSettingsScreen(SettingsScreen.SETTING_SERVER_LIST);
    }

    /**
     * Carries the selected renderer's id as the screen argument and its remembered name as the
     * detail. If no renderer is selected, or its name reply has not arrived, HashMap returns null
     * for the lookup and detail stays null.
     */
    public void openRendererOption() {
        SettingsRequest request = new SettingsRequest(SettingsScreen.SETTING_RENDERER_OPTION);
        request.argument = selectedRendererUuid;
        request.detail = rendererNames.get(selectedRendererUuid);
        NowPlayingState.getInstance().openSettingsRequest(request);
    }

    public void openServerOption() {
        NowPlayingState.getInstance().openSettingsScreen(SettingsScreen.SETTING_SERVER_OPTION);
    }

    public void navigateBack() {
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    /**
     * Asks the controller to refresh renderer state and the renderer list, then stamps
     * devPicVersion with time since boot. elapsedRealtime does not decrease, so each init stores a
     * value at least as large as the one before.
     */
    public void init() {
        RendererController.getInstance().refreshRendererState();
        RendererController.getInstance().refreshRendererList();

        ConfigManager.getInstance().getAppConfig().setDevPicVersion(SystemClock.elapsedRealtime());
    }

    public Boolean getPlayNow2() {
        return ConfigManager.getInstance().getAppConfig().getPlayNow();
    }

    public void setPlayNow2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setPlayNow(b);
        }
    }

    /**
     * Unlike its neighbours this getter returns a primitive, so the config value is unboxed here.
     */
    public int getArtistSecondarySort2() {
        return ConfigManager.getInstance().getAppConfig().getArtistSecondarySort();
    }

    public void setArtistSecondarySort2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setArtistSecondarySort(i);
        }
    }

    public void setPlayWithAlbum2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setPlayWithAlbum(i);
        }
    }

    public Integer getArtworkAlignment2() {
        return ConfigManager.getInstance().getAppConfig().getArtworkAlignment();
    }

    public void setArtworkAlignment2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setArtworkAlignment(i);
        }
    }

    public Integer getAutoLockScreen2() {
        return ConfigManager.getInstance().getAppConfig().getAutoLockScreen();
    }

    public void setAutoLockScreen2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setAutoLockScreen(i);
        }
    }

    public Integer getColorTheme2() {
        return ConfigManager.getInstance().getAppConfig().getColorTheme();
    }

    public void setColorTheme2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setColorTheme(i);
        }
    }

    public Boolean getComposerTab2() {
        return ConfigManager.getInstance().getAppConfig().getComposerTab();
    }

    public void setComposerTab2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setComposerTab(b);
        }
    }

    public Boolean getDirectPlay2() {
        return ConfigManager.getInstance().getAppConfig().getDirectPlay();
    }

    public void setDirectPlay2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setDirectPlay(b);
        }
    }

    public Boolean getDoubleTapPlaylist2() {
        return ConfigManager.getInstance().getAppConfig().getDoubleTapPlaylist();
    }

    public void setDoubleTapPlaylist2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setDoubleTapPlaylist(b);
        }
    }

    public Boolean getFollowNowPlaying2() {
        return ConfigManager.getInstance().getAppConfig().getFollowNowPlaying();
    }

    public void setFollowNowPlaying2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setFollowNowPlaying(b);
        }
    }

    public Boolean getHideSystemBar2() {
        return ConfigManager.getInstance().getAppConfig().getHideSystemBar();
    }

    public void setHideSystemBar2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setHideSystemBar(b);
        }
    }

    public Integer getSteamIconLocation2() {
        return ConfigManager.getInstance().getAppConfig().getSteamIconLocation();
    }

    public void setSteamIconLocation2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setSteamIconLocation(i);
        }
    }

    public Boolean getShowAppHint2() {
        return ConfigManager.getInstance().getAppConfig().getShowAppHint();
    }

    public void setShowAppHint2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setShowAppHint(b);
        }
    }

    public Boolean getArtworkShadow2() {
        return ConfigManager.getInstance().getAppConfig().getArtworkShadow();
    }

    public void setArtworkShadow2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setArtworkShadow(b);
        }
    }

    public Boolean getShowBackButtonLayout2() {
        return ConfigManager.getInstance().getAppConfig().getShowBackButtonLayout();
    }

    public void setShowBackButtonLayout2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setShowBackButtonLayout(b);
        }
    }

    public Boolean getShowFullScreenNowPlaying2() {
        return ConfigManager.getInstance().getAppConfig().getShowFullScreenNowPlaying();
    }

    public void setShowFullScreenNowPlaying2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setShowFullScreenNowPlaying(b);

            // Only switching the option off releases the NOW_PLAY_V2 play mode; switching it on
            // just stores the flag.
            if (!b) {
                NowPlayingState.getInstance().releasePlayMode(PlayMode.NOW_PLAY_V2);
            }
        }
    }

    public Integer getFullScreenAlbumDisplayMode2() {
        return ConfigManager.getInstance().getAppConfig().getFullScreenAlbumDisplayMode();
    }

    /**
     * Like the other integer setters, stores the number as given with no range check here.
     */
    public void setFullScreenAlbumDisplayMode2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setFullScreenAlbumDisplayMode(i);
        }
    }

    public Integer getIndexBar2() {
        return ConfigManager.getInstance().getAppConfig().getIndexBar();
    }

    public void setIndexBar2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setIndexBar(i);
        }
    }

    public Integer getGroupAlbumByArtistType2() {
        return ConfigManager.getInstance().getAppConfig().getGroupAlbumByArtistType();
    }

    public void setGroupAlbumByArtistType2(Integer i) {
        if (i != null) {
            ConfigManager.getInstance().getAppConfig().setGroupAlbumByArtistType(i);
        }
    }

    public Boolean getPlaylistShowTrackNum2() {
        return ConfigManager.getInstance().getAppConfig().getPlaylistShowTrackNum();
    }

    public void setPlaylistShowTrackNum2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setPlaylistShowTrackNum(b);
        }
    }

    public Boolean getGroupByAlbumInPlaylist2() {
        return ConfigManager.getInstance().getAppConfig().getGroupByAlbumInPlaylist();
    }

    public void setGroupByAlbumInPlaylist2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setGroupByAlbumInPlaylist(b);
        }
    }

    public Boolean getMusicPanelAtBottom2() {
        return ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom();
    }

    public void setMusicPanelAtBottom2(Boolean b) {
        if (b != null) {
            ConfigManager.getInstance().getAppConfig().setMusicPanelAtBottom(b);
        }
    }

    /**
     * Builds the entry shown for the current renderer and sets selectedRendererUuid as a side
     * effect. If the last UPnP renderer is in standby, the selection is cleared and the entry
     * comes back with neither device nor name set.
     */
    public DeviceEntry loadRendererSelection() {
        DeviceEntry entry = new DeviceEntry();

        AppSettings config = ConfigManager.getInstance().getAppConfig();

        if (config.isLastUpnpRendererStandby()) {
            selectedRendererUuid = null;
        } else {
            RendererController control = RendererController.getInstance();
            entry.device = control.getCurrentRenderer();
            entry.name = control.getRendererName();

            if (entry.device != null && entry.device.id != null) {
                // The id is held in a local so the asynchronous callback below compares against
                // the renderer chosen here, not against whatever the field later holds.
                String udn = entry.device.id;
                // remember the name reported for the renderer that is still selected
                control.requestRendererLabel(0, name -> {
                    // The reply is kept only if, when it arrives, the same renderer is still
                    // selected (compared ignoring case). A reply for a renderer the user has since
                    // left is dropped.
                    if (selectedRendererUuid != null && selectedRendererUuid.equalsIgnoreCase(udn)) {
                        rendererNames.put(udn, (String) name);
                    }
                });

                selectedRendererUuid = udn;

                // An override name applies only when its key matches this renderer's id. It
                // replaces the name on the returned entry but not the one stored in rendererNames.
                TimedValue nameOverride = config.rendererOverrideName.getValue();
                if (nameOverride != null && nameOverride.matchesKey(udn)) {
                    entry.name = nameOverride.value;
                }
            } else {
                // With no device or no id there is nothing to key a selection on. The entry still
                // keeps whatever device and name the controller returned.
                selectedRendererUuid = null;
            }
        }

        return entry;
    }
    /**
     * Builds the server entry from the stored device of the library picked (the server browsed
     * may be the USB tab's). In offline mode a USB server yields an entry with no device.
     */
    public DeviceMatcher loadServerSelection() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        DeviceMatcher entry = new DeviceMatcher();

        // Both branches load the same stored server; offline mode differs only in that a USB
        // server is then reported with no device.
        if (config.serverIsOfflineMode()) {
            entry.device = config.loadServerDevice(config.getServerUUID());
            if (entry.isUsbServer()) {
                entry.device = null;
            }
        } else {
            entry.device = config.loadServerDevice(config.getServerUUID());
        }

        if (entry.device != null) {
            TimedValue nameOverride = config.serverOverrideName.getValue();
            // The override is applied only when its key matches this server's id. The entry then
            // holds the copy with the overridden friendlyName.
            if (nameOverride != null && nameOverride.matchesKey(entry.device.id)) {
                DeviceDetails temp = entry.device.copy();
                temp.friendlyName = nameOverride.value;
                entry.device = temp;
            }


            // Loading the selection also pushes the front-panel brightness and network LED
            // settings to the server. Each is pushed only when its own option is enabled and the
            // server passes isLuminL2Server.
            if (RendererController.getInstance().isServerFpBrightnessEnabled() &&
                    entry.isLuminL2Server()) {
                RendererController.getInstance().setServerFpBrightness();
            }

            if (RendererController.getInstance().isServerNetworkLedEnabled() &&
                    entry.isLuminL2Server()) {
                RendererController.getInstance().setServerNetworkLed();
            }
        }

        return entry;
    }

    /**
     * Renderer names keyed by device id, filled by the callback in loadRendererSelection. Entries
     * are never removed here.
     */
    public final HashMap<String, String> rendererNames = new HashMap<>();
    /**
     * Id of the renderer chosen by the last loadRendererSelection. It is null when that renderer
     * was in standby or had no device or id.
     */
    public String selectedRendererUuid;
}
