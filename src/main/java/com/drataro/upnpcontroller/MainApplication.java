/*
 * Sets up application-wide settings once per process. onCreate switches Logger2 off at its default
 * level and resets the ConfigManager singleton with this application as context. It then fills the
 * AppSettings that ConfigManager returns with an app id, two absolute storage directory paths and
 * boolean feature flags read from Android resources.
 */
package com.drataro.upnpcontroller;

import androidx.multidex.MultiDexApplication;

import app.ConfigManager;
import app.resource.BoolIds;
import app.settings2.AppSettings;
import util.FileUtils;
import util.log.Logger2;

public class MainApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Logger2.setEnabled(false);
        Logger2.setLevel(Logger2.getDefaultLevel());

        // The reset runs first so that the settings below are written to the object ConfigManager
        // holds after it has been reset.
        ConfigManager.getInstance().reset(this);
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        appConfig.setAppId("com.drataro.upnpcontroller");
        appConfig.setDiskDir(FileUtils.getDirectory(this, "Database").getAbsolutePath());
        appConfig.setPlaylistDir(FileUtils.getDirectory(this, "PlayListFolder").getAbsolutePath());

        // These flags are read only once, from the resource configuration in effect when the
        // process starts.
        appConfig.setIsTablet(getResources().getBoolean(BoolIds.isTablet));
        appConfig.setIsSystemNight(getResources().getBoolean(BoolIds.is_night));
        appConfig.setSupportBackButtonLayout(getResources().getBoolean(BoolIds.setting_support_back_button_layout));

        appConfig.setSupportFullScreenNowPlaying(getResources().getBoolean(BoolIds.setting_support_full_screen_now_playing));
        appConfig.setSupportPlaylistAutoFreeSpaceSetting(getResources().getBoolean(BoolIds.setting_support_playlist_auto_free_space_setting));
        appConfig.setSupportPlaylistAutoFreeSpaceDefault(getResources().getBoolean(BoolIds.setting_support_playlist_auto_free_space_default));

        appConfig.setSupportPlaylistRemoveDuplicateSetting(getResources().getBoolean(BoolIds.setting_support_playlist_remove_duplicate_setting));
        appConfig.setSupportPlaylistRemoveDuplicateDefault(getResources().getBoolean(BoolIds.setting_support_playlist_remove_duplicate_default));

        appConfig.isSupportHideNavigation = getResources().getBoolean(BoolIds.setting_support_hide_navigation);
    }

}
