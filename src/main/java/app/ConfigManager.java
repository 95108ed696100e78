/*
 * Keeps one shared pair of AppSettings and FolderHistoryStore objects for the app. getInstance
 * creates the manager lazily, reset and resetWithConfig replace both objects and call init on each
 * with the given Context, and the getters build a default object with a warning whenever a field
 * is still null.
 */
package app;

import android.content.Context;

import util.log.Logger2;

import app.settings2.AppSettings;
import app.settings2.FolderHistoryStore;

public class ConfigManager {
    public static final String TAG = "p0.a";

    public static ConfigManager instance;

    public AppSettings appConfig;
    public FolderHistoryStore historyConfig;

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    //============================================================================================]
    // Constructors
    //============================================================================================]

    public ConfigManager() {}

    //============================================================================================]
    // Accessors
    //============================================================================================]

    public AppSettings getAppConfig() {
        // A default built here is only constructed and never passed through init; init runs only
        // inside reset and resetWithConfig.
        if(appConfig == null) {
            Logger2.warn(TAG, "!!!!! App Config may be Invalid !!!!!");
            appConfig = new AppSettings();
        }
        return appConfig;
    }

    public FolderHistoryStore getHistoryConfig() {
        if(historyConfig == null) {
            Logger2.warn(TAG, "!!!!! History Config may be Invalid !!!!!");

            historyConfig = new FolderHistoryStore();
        }
        return historyConfig;
    }

    //============================================================================================]
    // Methods
    //============================================================================================]

    public void reset(Context activity) {
        appConfig = new AppSettings();
        historyConfig = new FolderHistoryStore();
        // Both fields are non-null here, so neither getter logs a warning.
        getAppConfig().init(activity);
        getHistoryConfig().init(activity);
    }

    public void resetWithConfig(Context activity,
            AppSettings aSettings) {
        // If aSettings is null, getAppConfig below logs a warning and substitutes a new
        // AppSettings, and init runs on that substitute.
        appConfig = aSettings;
        historyConfig = new FolderHistoryStore();
        getAppConfig().init(activity);
        getHistoryConfig().init(activity);
    }
}
