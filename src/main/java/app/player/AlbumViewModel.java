package app.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.browse2.InputSource;
import app.model.PersistenceMode;
import app.settings2.AppSettings;

/**
 * State of the full-screen album art. Without an album url it follows the live player (active);
 * with one it shows that album's cover from the given server. playingLive shows or hides the
 * track text over the art, and visibilityLive the art itself.
 */
public class AlbumViewModel extends ViewModel {

    public MutableLiveData<Boolean> playingLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> visibilityLive = new MutableLiveData<>();

    public String url;
    public String serverUuid;
    public boolean tryAllHosts;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setUrl(String url) {
        this.url = url;
    }

    public void setServerUuid(String serverUuid) {
        this.serverUuid = serverUuid;
    }

    public void setTryAllHosts(boolean tryAllHosts) {
        this.tryAllHosts = tryAllHosts;
    }

    /**
     * The art starts shown; its text as "Full screen album art metadata display" says: not shown
     * (None), shown (Permanent), or shown for a few seconds (Transient).
     */
    public void init() {
        int mode = ConfigManager.getInstance().getAppConfig().getFullScreenAlbumDisplayMode();
        playingLive.setValue(mode != PersistenceMode.NONE.getCode());
        visibilityLive.setValue(true);
        if (mode == PersistenceMode.TRANSIENT.getCode()) handler.postDelayed(() -> playingLive.setValue(false), 3000);
    }

    public boolean isActive() {
        return TextUtils.isEmpty(url);
    }

    public String getAlbumId() {
        return url;
    }

    public String getServerId() {
        return serverUuid;
    }

    /**
     * Only a cover that may come from any connected server has a source of its own: the url with
     * the server addresses attached, as UiUtils.getSource builds it for server items.
     */
    public InputSource getCoverSource() {
        if (!tryAllHosts || TextUtils.isEmpty(url)) {
            return null;
        }
        InputSource source = new InputSource(url);
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        synchronized (appConfig.connectedServerIPMap) {
            source.setExtras(appConfig.connectedServerIPMap);
        }
        return source;
    }

    /**
     * A tap on the art shows or hides the text over it.
     */
    public void onAlbumClicked() {
        handler.removeCallbacksAndMessages(null);
        playingLive.setValue(playingLive.getValue() != Boolean.TRUE);
    }

    public void onCoverUpdated() {
        visibilityLive.setValue(true);
    }
}
