/*
 * Detects whether the server a caller was set up for is still the current one. The UUID comes from
 * the constructor, or from the app config when the constructor value is null or empty.
 * isServerChanged checks a given device UUID first, then the config, and runs onChanged whenever
 * it returns true.
 */
package app.renderer;

import android.text.TextUtils;

import app.ConfigManager;

public class ServerTracker {
    public String serverUuid;
    public Runnable onChanged;

    public ServerTracker(String serverUuid) {
        if (TextUtils.isEmpty(serverUuid)) {
            this.serverUuid = ConfigManager.getInstance().getAppConfig().getServerUUID();
        } else {
            this.serverUuid = serverUuid;
        }
    }

    public boolean isServerChanged(String deviceServerUuid) {
        // A non-empty, different argument returns true without reading the config. Otherwise the
        // stored UUID is compared with the config, and since serverUuid is never updated, a change
        // keeps being reported.
        if (!TextUtils.isEmpty(deviceServerUuid) && !TextUtils.equals(serverUuid, deviceServerUuid)) {
            if(onChanged != null){
                onChanged.run();
            }
            return true;
        }
        String current = ConfigManager.getInstance().getAppConfig().getServerUUID();
        boolean changed = !TextUtils.equals(serverUuid,current);
        if(changed && onChanged != null){
            onChanged.run();
        }
        return changed;
    }

    public void setOnChanged(Runnable r){
        this.onChanged = r;
    }
}
