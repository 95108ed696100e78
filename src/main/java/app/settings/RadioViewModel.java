/*
 * Backs the internet radio settings, keeping the user's name in cachedName and pushing it to
 * RendererController. saveName trims and sends the name, then signals changedLiveData,
 * nameLiveData and a keyboard hide; the radio enabled flag is stored per renderer UUID in the app
 * config.
 */
package app.settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.renderer.RendererController;
import app.settings2.AppSettings;

public class RadioViewModel extends ViewModel {

    public MutableLiveData nameLiveData = new MutableLiveData();
    public MutableLiveData changedLiveData = new MutableLiveData();
    public String cachedName;

    public void saveName(String name) {
        String value = name;
        if (value == null) {
            value = "";
        }
        String previousName = cachedName;
        String trimmed = value.trim();
        // An empty trimmed name is always sent, even if already cached; a non-empty one only when
        // it differs. cachedName stays null until getName or saveName sets it, so the first save
        // of a name always sends.
        if (trimmed.isEmpty() || !trimmed.equals(cachedName)) {
            cachedName = trimmed;
            final RendererController instance = RendererController.getInstance();
            instance.setTuneInDetails(cachedName);
            instance.updateInternetRadioList();
        }
        // Compares the raw input, not the trimmed one. With cached "Den" and input " Den ", the
        // name is not sent again but a change is still posted. Null input always posts.
        if (name == null || !name.equals(previousName)) {
            changedLiveData.postValue(Boolean.TRUE);
        }
        // Posts TRUE, not the name, on every save.
        nameLiveData.postValue(Boolean.TRUE);
        NowPlayingState.getInstance().hideKeyBoard.postValue(Boolean.TRUE);
    }

    public Boolean isRadioEnabled() {
        final AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        return appConfig.getRendererDefaultRadioEnable(appConfig.getRendererUUID());
    }

    public String getName() {
        if (cachedName == null) {
            // Loaded lazily from the controller on first read.
            cachedName = RendererController.getInstance().getTuneInLoginName();
        }
        return cachedName;
    }

    public boolean supportsMagic() {
        // Example: version 15 returns false without asking the controller; 16 defers to its
        // supportsMagic.
        if (ConfigManager.getInstance().getAppConfig().getRendererMagicAudioVersion() > 15) {
            return RendererController.getInstance().supportsMagic();
        }
        return false;
    }

    public void openRadio() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_RADIO);
    }

    public void clearName() {
        RendererController instance = RendererController.getInstance();
        instance.setTuneInDetails("");
        instance.updateInternetRadioList();
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void resetRenderer() {
        RendererController.getInstance().updateInternetRadioList();
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void setRadioEnabled(Boolean enabled) {
        // A null argument leaves both the stored setting and the controller unchanged.
        if (enabled != null) {
            final AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            // Stored under the current renderer's UUID before the controller is told.
            appConfig.setRendererDefaultRadioEnable(appConfig.getRendererUUID(), enabled);
            RendererController.getInstance().setDefaultRadioEnabled(enabled);
        }
    }

    public RadioViewModel() {
    }
}
