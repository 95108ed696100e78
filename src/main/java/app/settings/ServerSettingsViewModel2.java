/*
 * Backs the settings page of one media server, holding its UUID, its newline-separated addresses
 * and its version string as the screen sets them. The instance initializer creates the LiveData
 * fields and a main-looper handler. isServerVersionSupported accepts versions whose major part is
 * 4 or more. publishCurrentServer posts true only when serverUuid matches the stored current
 * server UUID, ignoring case. restartServer posts a factory reset to the server handler, stops the
 * server, returns to the settings root and clears the server selection two seconds later on the
 * main thread.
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

public class ServerSettingsViewModel2 extends ViewModel {
    public String serverAddresses;
    public String serverUuid;
    public String serverVersion;
    public MutableLiveData currentServerLive;
    public final Handler mainHandler;
    public MutableLiveData serverAddressesLive;

    {
        serverVersion = null;
        currentServerLive = new MutableLiveData<>();
        mainHandler = new Handler(Looper.getMainLooper());
        serverAddressesLive = new MutableLiveData<>();
    }

    public ArrayList getServerAddresses() {
        // Null or empty text gives null, and any other text gives one entry per line.
        if (TextUtils.isEmpty(serverAddresses)) return null;
        String[] addresses =  serverAddresses.split("\n");
        ArrayList list = new ArrayList(Arrays.asList(addresses));
        return list;
    }

    public boolean isServerVersionSupported() {
        if (serverVersion == null) return false;

        // the major version is the part before the first dot
        int firstDecimalPoint = serverVersion.indexOf('.');
        // A version with no dot, or one that starts with a dot, is unsupported, so "4" and ".4"
        // both give false.
        if (firstDecimalPoint <= 0) return false;

        // For "4.2.1" this takes "4" and the method returns true; "3.9" gives false.
        String majorVer = serverVersion.substring(0, firstDecimalPoint);
        try {
            int major = Integer.parseInt(majorVer);
            return (major >= 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void publishCurrentServer() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        String udn = settings.currentServerUUID.getValue();
        if (udn != null && udn.equalsIgnoreCase(serverUuid)) {
            currentServerLive.postValue(true);
        }
    }

    public void openServerAbout() {
        NowPlayingState state = NowPlayingState.getInstance();
        state.openSettings(NowPlayingState.SettingsScreen.SETTING_SERVER_ABOUT);
    }

    public void openServerReleaseNotes() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        NowPlayingState state = NowPlayingState.getInstance();
        state.requestSettingsRoot();
        // The fragment is the server loader's version name, so the result has the form
        // base#version.
        String rNotesUrl = String.format("%s#%s", settings.getServerReleaseNoteUrl(),
                RendererController.getInstance().getServerDbLoader().getVersionName());
        NowPlayingState.getInstance().showErrorDialog(rNotesUrl);
    }

    public void restartServer() {
        RendererController controller = RendererController.getInstance();
        // The reset is queued on the server handler with argument 0, and stopServer is called
        // right after posting it.
        controller.getServerHandler().post(() -> controller.getPlayerController().serverFactoryReset(0));
        controller.stopServer();

        NowPlayingState state = NowPlayingState.getInstance();
        state.requestSettingsRoot();

        // give the server time to go down before the selection is cleared
        mainHandler.postDelayed(()->{
            RendererController.getInstance().clearServerSelection();
        }, 2000);
    }

    public void setServerAddresses(String serverAddresses) {
        this.serverAddresses = serverAddresses;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setServerUuid(String serverUuid) {
        this.serverUuid = serverUuid;
    }
}
