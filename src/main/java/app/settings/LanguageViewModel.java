/*
 * Reads and writes the app language in ConfigManager's app config and opens the language settings
 * screen.
 */
package app.settings;

import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.settings2.AppSettings;

public class LanguageViewModel extends ViewModel {

    public String getLanguage() {
        final AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        String appLang = appConfig.getAppLang();
        if (appLang == null) {
            // Never returns null: a missing language becomes an empty string.
            appLang = "";
        }
        return appLang;
    }

    public void setLanguage(String language) {
        final AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        // The settings root is requested before the new language is stored.
        NowPlayingState.getInstance().requestSettingsRoot();
        appConfig.setAppLang(language);
    }

    public void openLanguage() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_LANG);
    }

    public LanguageViewModel() {
    }
}
