/*
 * Tracks when the main view is hidden and shown, and syncs the cloud playlist when the view
 * returns after more than ten seconds away. It also forwards logout and reports Google service
 * support. The cloud manager singleton is fetched lazily and cached.
 */
package com.velvenia.lumincontroller.viewmodel;

import android.os.SystemClock;

import androidx.lifecycle.ViewModel;

import com.velvenia.lumincontroller.manager.GoogleCloudManager;
import com.velvenia.lumincontroller.manager.LuminAppConfig;

import app.ConfigManager;

import app.settings2.AppSettings;

import util.log.Logger2;

public class LuminMainViewModel extends ViewModel {

    public static final String TAG = com.velvenia.lumincontroller.viewmodel.LuminMainViewModel.class.getName();

    /**
     * Ten seconds in milliseconds, compared against elapsedRealtime, which keeps counting during
     * sleep and ignores wall-clock changes.
     */
    private final long FROM_BK_TO_FONT_TIME = 10 * 1000;
    private long hideTimeMs;
    private boolean show;

    private GoogleCloudManager cloudManager;
    private GoogleCloudManager getCloudManager() {
        if(cloudManager == null) {
            cloudManager = GoogleCloudManager.getInstance();
        }
        return cloudManager;
    }

    public LuminMainViewModel() {
    }

    public void syncPlaylist() {
        getCloudManager().syncPlaylist();
    }

    private void resumeFromBackGround() {
        Logger2.log(TAG, "resumeFromBackGround");
        syncPlaylist();
    }

    public void hideView() {
        hideTimeMs = SystemClock.elapsedRealtime();
        show = false;
    }

    public void init() {
        getCloudManager();
    }

    public boolean isSupportGoogleService() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        // Any settings object that is not a LuminAppConfig counts as supporting Google service.
        return !(settings instanceof LuminAppConfig)
                || ((LuminAppConfig) settings).isSupportGoogleService();
    }

    public void pressConfirmLogoutGoogle(){
        getCloudManager().logoutGoogle();
    }

    public void showView() {
        show = true;
        // hideTimeMs stays 0 until hideView first runs, so the first show never syncs. If the view
        // is hidden at 5000 and shown at 16000, the difference of 11000 triggers a sync; shown at
        // 15000, the difference is exactly 10000 and it does not.
        if(hideTimeMs != 0 && SystemClock.elapsedRealtime() - hideTimeMs > FROM_BK_TO_FONT_TIME) {
            resumeFromBackGround();
        }
    }
}
