/*
 * Detects whether the renderer a caller was set up for is still the current one. The UUID comes
 * from the constructor, or from the app config when the constructor value is null or empty.
 * isRendererChanged checks it against a given device UUID first and then against the config, and
 * runs onChanged whenever it returns true.
 */
package app.renderer;

import android.text.TextUtils;

import app.ConfigManager;

public class RendererTracker {
    public String rendererUuid;
    public Runnable onChanged;

    public RendererTracker() {
        this(null);
    }

    public RendererTracker(String rendererUuid) {
        if (TextUtils.isEmpty(rendererUuid)) {
            this.rendererUuid = ConfigManager.getInstance().getAppConfig().getRendererUUID();
        } else {
            this.rendererUuid = rendererUuid;
        }
    }

    /**
     * A non-empty argument that differs returns true without reading the config. For example, with
     * a tracker "a", an argument "" and a config "b", the call falls through and returns true.
     * rendererUuid is never updated, so later calls keep reporting the change.
     */
    public boolean isRendererChanged(String deviceRendererUuid) {
        if (!TextUtils.isEmpty(deviceRendererUuid) && !TextUtils.equals(rendererUuid, deviceRendererUuid)) {
            if(onChanged != null){
                onChanged.run();
            }
            return true;
        }
        String current = ConfigManager.getInstance().getAppConfig().getRendererUUID();
        boolean changed = !TextUtils.equals(rendererUuid,current);
        if(changed && onChanged != null){
            onChanged.run();
        }
        return changed;
    }

    public void setOnChanged(Runnable r){
        this.onChanged = r;
    }
}
