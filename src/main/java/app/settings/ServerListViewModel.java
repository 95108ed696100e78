/*
 * Builds the media server list for settings from discovered servers plus saved ones. loadServers
 * starts from the controller's discovered list and appends each saved server whose id matches none
 * of them, skipping USB servers. The appended servers are also kept in unlistedServers, which
 * getDisabledItems hands to the row holder. Each server is then wrapped in a DeviceMatcher, using
 * a copy with the override name when one is keyed to its id, and the wrapped list is posted to
 * serverListLive. onItemClick loads the tapped server, or asks to unload the selected one, and
 * then returns to the settings root.
 */
package app.settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.device.DeviceDetails;
import app.model.TimedValue;
import app.renderer.RendererController;
import app.settings.model.DeviceMatcher;
import app.settings2.AppSettings;
import app.ui.holder.DeviceItemViewHolder;
import util.log.DisplayUtils;

import java.util.ArrayList;

public class ServerListViewModel extends ViewModel implements DeviceItemViewHolder.DeviceItemListener {
    /**
     * Holds DeviceDetails, and both lists are rebuilt from scratch on each load.
     */
    public ArrayList servers;
    public ArrayList unlistedServers;
    public final MutableLiveData serverListLive = new MutableLiveData<>();

    private void loadServers() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        servers = new ArrayList<>();
        unlistedServers = new ArrayList<>();
        ArrayList dList = new ArrayList();
        ArrayList serverList = RendererController.getInstance().getMediaServerList();
        // An empty discovered list adds nothing here, leaving only saved servers.
        if (!serverList.isEmpty()) {
            servers.addAll(serverList);
        }
        // saved servers that were not discovered are added as unlisted, USB servers excepted
        ArrayList<DeviceDetails> mServerList = settings.loadAllSavedServerDevice();
        for (DeviceDetails saved: mServerList) {
            boolean found = false;
            for (Object obj: servers) {
                DeviceDetails cachedServer = (DeviceDetails) obj;
                // A saved server counts as discovered when DisplayUtils.equalsIgnoreCaseNullable matches its
                // id with a discovered one.
                found = DisplayUtils.equalsIgnoreCaseNullable(cachedServer.id, saved.id);
                if (found) break;
            }
            if (!found) {
                // A saved USB server that was not discovered is skipped entirely, neither shown
                // nor listed as disabled.
                boolean isUsb = (new DeviceMatcher(saved)).isUsbServer();
                if (isUsb) {
                    continue;
                }
                // Added after all discovered servers, so unlisted ones come last, in saved order.
                servers.add(saved);
                unlistedServers.add(saved);
            }
        }

        // Only the wrapped list dList is posted, while servers keeps the plain DeviceDetails.
        for (Object obj: servers) {
            DeviceDetails dd = (DeviceDetails) obj;
            DeviceMatcher deviceMatcher = new DeviceMatcher();
            deviceMatcher.device = dd;

            // The override name goes into the friendlyName field of dd.copy(), so dd itself is left
            // unchanged.
            TimedValue serverName = settings.serverOverrideName.getValue();
            if ((serverName != null) && (dd != null) && (serverName.matchesKey(dd.id))) {
                DeviceDetails ndd = dd.copy();
                ndd.friendlyName = serverName.value;
                deviceMatcher.device = ndd;
            }
            dList.add(deviceMatcher);
        }
        serverListLive.postValue(dList);
    }

    @Override
    public String getSelectedUdn() {
        return ConfigManager.getInstance().getAppConfig().getServerUUID();
    }

    @Override
    public ArrayList getDisabledItems() {
        return unlistedServers;
    }

    @Override
    public void onItemClick(DeviceMatcher entry, int pos) {
        // Navigation to the settings root happens even when the entry has no id, unlike in the
        // renderer list. Tapping the selected library asks whether to unselect it.
        if (entry != null && entry.device != null && entry.device.id != null) {
            RendererController controller = RendererController.getInstance();
            // The id is compared case-sensitively with the stored server UUID, and tapping the
            // selected server raises the unload prompt instead of loading it again.
            if (entry.device.id.equals(getSelectedUdn())) NowPlayingState.getInstance().showUnloadMediaServerPopUp.postValue(true);
            else controller.loadServer(entry.device.id);
        }

        NowPlayingState state = NowPlayingState.getInstance();
        state.requestSettingsRoot();
    }

    public void refreshServers() {
        loadServers();
    }

    public void openServerList() {
        NowPlayingState state = NowPlayingState.getInstance();
        state.openSettings(NowPlayingState.SettingsScreen.SETTING_SERVER_LIST);
    }

    public void reloadServers() {
        loadServers();
    }
}
