/*
 * Builds the renderer list shown in settings and reports which entry is selected. loadRenderers
 * reads the controller's discovered renderers, drops null entries and those without a name, and
 * applies a stored name override. It then replaces the renderers field and posts that same list to
 * renderersLive; refreshRenderers and reloadRenderers both just run it. onItemClick returns
 * settings to its root and asks the controller to load the tapped renderer, while getSelectedKey
 * gives the row holder the stored current renderer UUID to compare rows with.
 */
package app.settings;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.device.DeviceDetails;
import app.model.TimedValue;
import app.renderer.RendererController;
import app.settings.model.DeviceEntry;
import app.settings2.AppSettings;
import app.ui.holder.RendererViewHolder;

import java.util.ArrayList;

public class RendererListViewModel extends ViewModel implements RendererViewHolder.Listener {
    /**
     * Holds DeviceEntry objects and is replaced, not appended to, on each load.
     */
    public ArrayList renderers;
    public MutableLiveData renderersLive = new MutableLiveData<>();

    @Override
    public String getSelectedKey() {
        return ConfigManager.getInstance().getAppConfig().currentRendererUUID.getValue();
    }

    @Override
    public void onItemClick(DeviceEntry entry, int pos) {
        // Tapping a row whose device or id is missing does nothing, not even navigation.
        if (entry == null || entry.device == null || entry.device.id == null) return;
        NowPlayingState state = NowPlayingState.getInstance();
        state.requestSettingsRoot();
        RendererController controller = RendererController.getInstance();
        String rendererUuid = entry.device.id;
        controller.loadRenderer(rendererUuid);
    }

    public void refreshRenderers() {
        loadRenderers();
    }

    public final void loadRenderers() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        // A null list still produces an empty output, which is posted like any other result.
        ArrayList rendererList = RendererController.getInstance().getRendererList();
        ArrayList output = new ArrayList();
        if (rendererList != null) {
            for (Object obj: rendererList) {
                DeviceDetails dd = (DeviceDetails) obj;
                if (dd == null) continue;
                String name = RendererController.getInstance().getRendererName(dd.id);
                // A renderer whose controller name is null or empty is dropped, so the override
                // below cannot bring it back.
                if (TextUtils.isEmpty(name)) continue;

                DeviceEntry entry = new DeviceEntry();
                entry.device = dd;
                entry.name = name;

                // a user-set name overrides the discovered one
                TimedValue rendererName = settings.rendererOverrideName.getValue();
                if ((rendererName != null) && (rendererName.matchesKey(dd.id))) {
                    entry.name = rendererName.value;
                }
                output.add(entry);
            }
        }
        renderers = output;
        // postValue hands the list to observers on the main thread, so this method may run off it;
        // observers receive the same list object as the field.
        renderersLive.postValue(renderers);
    }

    public void openRendererList() {
        NowPlayingState state = NowPlayingState.getInstance();
        state.openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_LIST);
    }

    public void reloadRenderers() {
        loadRenderers();
    }
}
