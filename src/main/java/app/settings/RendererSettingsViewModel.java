/*
 * Backs the settings page of one renderer, identified by rendererUuid and carrying its
 * newline-separated address text. The feature checks and publishCurrentRenderer pass only when
 * that UUID matches the stored current renderer UUID, ignoring case, so setRendererUuid has to run
 * before them and before init. The feature checks also need the stored audio version to reach
 * their threshold, and init loads renderer settings from the controller only at version 18 or
 * later. restartRenderer posts a factory reset to the renderer handler, stops the renderer,
 * returns to the settings root and clears renderer state two seconds later on the main thread.
 */
package app.settings;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.renderer.RendererController;
import app.settings2.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;

public class RendererSettingsViewModel extends ViewModel {
    /**
     * Bound to the main looper, so the delayed clear in restartRenderer runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String rendererAddresses;
    public String rendererUuid;
    public MutableLiveData addressesLiveData = new MutableLiveData<>();
    public MutableLiveData currentRendererLive = new MutableLiveData<>();

    public void init() {
        if (supportsMagicAudio18()) {
            RendererController controller = RendererController.getInstance();
            controller.loadRendererSettings();
        }
    }

    public ArrayList getRendererAddresses() {
        // Null or empty text gives null rather than an empty list, so callers must handle null.
        if (TextUtils.isEmpty(rendererAddresses)) return null;
        // Each line becomes one entry, so "a\nb" gives [a, b]; a trailing newline adds no empty
        // entry because String.split drops trailing empty strings.
        String[] addresses =  rendererAddresses.split("\n");
        ArrayList list = new ArrayList(Arrays.asList(addresses));
        return list;
    }

    public Boolean isRendererPublicDns() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return settings.getRendererPublicDNS(rendererUuid);
    }

    public boolean supportsMagicAudio12() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        String udn = settings.currentRendererUUID.getValue();
        // A renderer other than the current one never qualifies, whatever the stored version.
        boolean isCurrentR = (udn != null && udn.equalsIgnoreCase(rendererUuid));
        return (
                isCurrentR &&
                settings.getRendererMagicAudioVersion() >= 12
        );
    }

    public boolean supportsMagicAudio18() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        String udn = settings.currentRendererUUID.getValue();
        boolean isCurrentR = udn != null && udn.equalsIgnoreCase(rendererUuid);
        return (
                isCurrentR &&
                settings.getRendererMagicAudioVersion() >= 18
        );
    }

    public void publishCurrentRenderer() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        String udn = settings.currentRendererUUID.getValue();
        // Posts true only for the current renderer; no false is ever posted.
        if (udn != null && udn.equalsIgnoreCase(rendererUuid)) {
            currentRendererLive.postValue(true);
        }
    }

    public void openRendererAbout() {
        NowPlayingState state = NowPlayingState.getInstance();
        state.openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_ABOUT);
    }

    public void openReleaseNotes() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        NowPlayingState state = NowPlayingState.getInstance();
        state.requestSettingsRoot();
        // The controller's version name becomes the fragment, so a base "X" and version "2.1" give
        // "X#2.1", and the result goes to showErrorDialog.
        String rNotesUrl = String.format("%s#%s", settings.getReleaseNoteUrl(),
                RendererController.getInstance().getRendererDbLoader().getVersionName());
        NowPlayingState.getInstance().showErrorDialog(rNotesUrl);
    }

    public void restartRenderer() {
        RendererController controller = RendererController.getInstance();
        // The reset is queued on the renderer's handler with argument 0 and runs there later;
        // stopRenderer is called right after posting, without waiting for it.
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioFactoryReset(0));
        controller.stopRenderer();

        NowPlayingState state = NowPlayingState.getInstance();
        state.requestSettingsRoot();

        // give the renderer time to go down before its state is cleared
        mainHandler.postDelayed(()->{
            RendererController.getInstance().clearRendererState();
        }, 2000);
    }

    public void setRendererAddresses(String rendererAddresses) {
        this.rendererAddresses = rendererAddresses;
    }

    public void setRendererUuid(String rendererUuid) {
        this.rendererUuid = rendererUuid;
    }

    public void setRendererPublicDns(Boolean publicDns) {
        if (publicDns == null) return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        String udn = settings.getRendererUUID();
        // Unlike the checks above, this compares against getRendererUUID() and is case-sensitive,
        // and a mismatch drops the change without storing or sending it.
        if (TextUtils.equals(udn, rendererUuid)) {
            settings.setRendererPublicDNS(rendererUuid, publicDns);
            RendererController.getInstance().setRendererFlag(publicDns);
        }
    }
}
