/*
 * Sets up process-wide state when the application starts: logging, the shared settings object and
 * analytics. onCreate resets the ConfigManager with a new LuminAppConfig and reads the settings
 * back. It then fills in the app id, the storage directories and flags taken from boolean
 * resources. The Google service flag is set only when the settings object is a LuminAppConfig, and
 * Firebase Analytics is attached last.
 */
package com.velvenia.lumincontroller;

import app.ConfigManager;
import app.resource.BoolIds;
import app.settings2.AppSettings;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvenia.lumincontroller.manager.LuminAppConfig;

import util.FileUtils;
import util.log.Logger2;

public class MainApplication extends MultiDexApplication {
    /**
     * Returns true only when Google Play services reports SUCCESS for this context; any other
     * status, or an exception during the check, gives false.
     */
    private boolean  googlePlayServiceEnabled() {
        boolean support = false;
        try {
            GoogleApiAvailability availabilityCheck = GoogleApiAvailability.getInstance();
            int check = availabilityCheck.isGooglePlayServicesAvailable(getBaseContext());
            if (check == ConnectionResult.SUCCESS) {
                support = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return support;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //log
        Logger2.setLogEnabled(BuildConfig.DEBUG);
        Logger2.setLogLevel(Logger2.getDefaultLogLevel());

        ConfigManager manager = ConfigManager.getInstance();
        // The settings are read only after this reset, so every value set below goes to the object
        // the manager holds after it.
        manager.resetWithConfig(this, new LuminAppConfig());

        AppSettings appSettings = manager.getAppConfig();
        String applicationId = this.getPackageName();
        // Falls back to a fixed id if the package name is null, so setAppId never receives null.
        if (applicationId == null) applicationId = "androidx.multidex";
        appSettings.setAppId(applicationId);
        //Setting Config
        appSettings.setDiskDir(FileUtils.getDirectory(MainApplication.this, "Database").getAbsolutePath());
        // Both directories come from FileUtils.getDirectory for this context, one named "Database"
        // and one named "PlayListFolder", and are stored as absolute paths.
        appSettings.setPlaylistDir(FileUtils.getDirectory(MainApplication.this, "PlayListFolder").getAbsolutePath());
        appSettings.setIsTablet(getResources().getBoolean(BoolIds.isTablet));
        appSettings.setIsSystemNight(getResources().getBoolean(BoolIds.is_night));

        appSettings.setSupportBackButtonLayout(getResources().getBoolean(BoolIds.setting_support_back_button_layout));
        appSettings.setSupportFullScreenNowPlaying(getResources().getBoolean(BoolIds.setting_support_full_screen_now_playing));

        appSettings.setSupportPlaylistAutoFreeSpaceSetting(getResources().getBoolean(BoolIds.setting_support_playlist_auto_free_space_setting));
        appSettings.setSupportPlaylistAutoFreeSpaceDefault(getResources().getBoolean(BoolIds.setting_support_playlist_auto_free_space_default));
        appSettings.setSupportPlaylistRemoveDuplicateSetting(getResources().getBoolean(BoolIds.setting_support_playlist_remove_duplicate_setting));
        appSettings.setSupportPlaylistRemoveDuplicateDefault(getResources().getBoolean(BoolIds.setting_support_playlist_remove_duplicate_default));
        appSettings.isSupportHideNavigation = getResources().getBoolean(BoolIds.setting_support_hide_navigation);
        // The Play services check runs only when the settings object is this app's own subclass;
        // otherwise the flag is left unset.
        if (appSettings instanceof LuminAppConfig) {
            ((LuminAppConfig) appSettings).setSupportGoogleService(googlePlayServiceEnabled());
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appSettings.setAnalysis(mFirebaseAnalytics);
    }
}
