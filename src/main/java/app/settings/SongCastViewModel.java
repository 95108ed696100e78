package app.settings;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.NowPlayingState.SettingsScreen;
import app.browse2.MediaItem;
import app.device.DeviceDetails;
import app.device.SourceType;
import app.renderer.RendererController;
import app.settings2.AppSettings;
import app.ui.holder.DeviceViewHolder;

import java.util.ArrayList;

public class SongCastViewModel extends ViewModel implements DeviceViewHolder.Listener {
    @Override
    public void onItemClick(DeviceDetails device, int position) {
        // A missing device, key or media item ends the tap silently, with no switch and no
        // navigation.
        if (device == null || TextUtils.isEmpty(device.id)) {
            return;
        }

        RendererController control = RendererController.getInstance();
        String key = control.resolveSongCastKey(device.id);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        MediaItem mediaItem = control.findMediaItem(key);
        if (mediaItem == null) {
            return;
        }

        String castKey = control.getCurrentSongCastKey();
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (castKey == null || config.getCurrentSource() != SourceType.SOURCE_TYPE_SONGCAST ||
                !castKey.equalsIgnoreCase(mediaItem.copyright)) {
            control.selectSongCast(mediaItem.copyright, key);
        }

        NowPlayingState.getInstance().requestSettingsRoot();
    }

    @Override
    public String getSelectedKey() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        SourceType source = config.getCurrentSource();
        // Outside the song-cast source no device is marked as selected.
        if (source != SourceType.SOURCE_TYPE_SONGCAST) {
            return null;
        }

        MediaItem mediaItem;
        if (devices != null) {
            RendererController control = RendererController.getInstance();
            String key = control.getCurrentSongCastKey();
            String id;
            for (DeviceDetails device : devices) {
                if (device != null) {
                    id = device.id;
                    mediaItem = control.findMediaItem(control.resolveSongCastKey(id));
                    // Returns the first device in list order whose item matches the current key.
                    if (mediaItem != null && key != null && key.equalsIgnoreCase(mediaItem.copyright)) {
                        return id;
                    }
                }
            }
        }

        return null;
    }

    public void openSongCastSettings() {
        NowPlayingState.getInstance().openSettings(SettingsScreen.SETTING_SONG_CAST);
    }

    public void init() {
        // load cast list
        devices = RendererController.getInstance().getSongCastDevices();
        devicesLiveData.postValue(devices);
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public MutableLiveData<ArrayList<DeviceDetails>> devicesLiveData = new MutableLiveData<>();
    /**
     * Null until init runs; getSelectedKey then returns null.
     */
    public ArrayList<DeviceDetails> devices;
}
