/*
 * Builds tab-separated label/value rows for the about screen of the server named by serverUuid,
 * and opens that screen. The saved server device is read first. The controller's current server is
 * used only when nothing is saved and its id matches, so setServerUuid must run before
 * getDeviceInfoList.
 */
package app.settings;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.device.DeviceDetails;
import app.renderer.RendererController;
import util.log.DisplayUtils;

import java.util.ArrayList;

public class NonLuminAboutViewModel extends ViewModel {
    public String serverUuid;

    public void setServerUuid(String serverUuid) {
        this.serverUuid = serverUuid;
    }

    public ArrayList getDeviceInfoList() {
        DeviceDetails details = ConfigManager.getInstance().getAppConfig().loadServerDevice(serverUuid);
        if (details == null) {
            details = RendererController.getInstance().getCurrentServer();
            // Returns null rather than an empty list when neither source describes this uuid.
            if (details == null || !TextUtils.equals(details.id, serverUuid)) {
                return null;
            }
        }
        ArrayList list = new ArrayList();
        list.add("Model\t" + details.model);
        list.add("Manufacturer\t" + details.manufacturer);
        String host = DisplayUtils.extractIpHost(details.address);
        // The IP row is left out when no host can be taken from the address.
        if (!TextUtils.isEmpty(host)) {
            list.add("IP Address" + "\t" + host);
        }
        return list;
    }

    public void showAbout() {
        NowPlayingState.getInstance()
                .openSettings(NowPlayingState.SettingsScreen.SETTING_NON_LUMIN_ABOUT);
    }
}
