/*
 * Backs the about and language settings entries, routing navigation through the shared
 * NowPlayingState and reading the about URL and app language from ConfigManager's app config.
 */
package app.settings;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;

public class AboutViewModel extends ViewModel {

    public void openLanguage() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_LANG);
    }

    /**
     * True for a null or empty stored language.
     */
    public boolean hasNoLanguage() {
        return TextUtils.isEmpty(ConfigManager.getInstance().getAppConfig().getAppLang());
    }

    public void openAbout() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_ABOUT);
    }

    public void openAboutUrl() {
        NowPlayingState.getInstance().requestSettingsRoot();
        final String aboutUrl = ConfigManager.getInstance().getAppConfig().getAboutUrl();
        // Only a URL ending in ".pdf" is posted for external opening; any other value, null
        // included, is passed to the error dialog instead.
        if (aboutUrl != null && aboutUrl.endsWith(".pdf")) {
            NowPlayingState.getInstance().openExtFile.postValue(aboutUrl);
        } else {
            NowPlayingState.getInstance().showErrorDialog(aboutUrl);
        }
    }

    public AboutViewModel() {
    }
}
