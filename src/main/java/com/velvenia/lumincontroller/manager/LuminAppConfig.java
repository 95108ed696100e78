/*
 * Extends the shared app settings with account, Google Drive sync and playlist timestamp state.
 * The sync flag and the overall last playlist change time are read from storage once and then
 * cached in fields. Writes must therefore go through the setters here to keep cache and storage in
 * step. Per-playlist change times are kept under the PLAYLIST_MODIFY_BACKUP name, keyed by
 * playlist name, and saving one may raise the overall time.
 */
package com.velvenia.lumincontroller.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;

import app.settings2.AppSettings;

public class LuminAppConfig extends AppSettings {
    /**
     * Mirrors googleAccount for observers; setGoogleAccount updates both.
     */
    public MutableLiveData<String> googleAccountLive = new MutableLiveData<>();
    public static final String SYNC_WITH_GOOGLE_DRIVE = "SYNC_WITH_GOOGLE_DRIVE";
    public static final String PLAYLIST_MODIFY_BACKUP = "PLAYLIST_MODIFY_BACKUP";
    public static final String PLAYLIST_LAST_MODIFY_TIME = "PLAYLIST_LAST_MODIFY_TIME";
    public static final String VELTABEX_FREE_TRIAL_WEB = "http://qob.uz/lumin-redeem";
    private String googleAccount;
    private Boolean isSyncGoogleDriveCache;
    /**
     * Null means not yet read from storage; getPlaylistLastModifyTime fills it on first use.
     */
    private Long playlistLastModifyTime = null;
    /**
     * Stays true until MainApplication sets it from its Google Play services check.
     */
    private boolean supportGoogleService = true;

    @Override
    public String getVeltabexSignupLink() {
        return VELTABEX_FREE_TRIAL_WEB;
    }

    @Override
    public boolean getVeltabexSignupLinkOpenByInternal() {
        return true;
    }

    @Override
    public int getDefaultColorTheme() {
        return -1;
    }

    public String getGoogleAccount() {
        return googleAccount;
    }

    @NonNull
    public ArrayList<String> getPlaylistHistoryList() {
        ArrayList<String> result = new ArrayList<>();
        Context context = getContext();
        if (null != context) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MODIFY_BACKUP, Context.MODE_PRIVATE);
                result.addAll((preferences.getAll()).keySet());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public long getPlaylistLastModifyTime() {
        if (playlistLastModifyTime == null) {
            playlistLastModifyTime = getLong(PLAYLIST_LAST_MODIFY_TIME, 0L);
        }
        return playlistLastModifyTime;
    }

    /**
     * Returns the stored time when it is zero or more. Otherwise it uses the playlist file's
     * last-modified time, saves it so later calls find it in storage, and returns it. Returns null
     * when neither exists, for example a name with no stored time and no regular file in the
     * playlist directory.
     */
    public Long getPlaylistModifyTime(String name) {
        long result = getLong(PLAYLIST_MODIFY_BACKUP, name, -1L);
        if (result >= 0) {
            return result;
        } else {
            File file = new File(getPlaylistDir() + "/" + name);
            if (file.exists() && !file.isDirectory()) {
                result = file.lastModified();
                savePlaylistModifyTime(name, result);
                return result;
            }
        }
        return null;
    }

    public boolean isSupportGoogleService() {
        return supportGoogleService;
    }

    public boolean isSyncGoogleDrive() {
        if (isSyncGoogleDriveCache == null) {
            isSyncGoogleDriveCache = getBoolean(SYNC_WITH_GOOGLE_DRIVE, false);
        }
        return isSyncGoogleDriveCache;
    }

    /**
     * Writes the flag only once; this class has no method that clears it.
     */
    public void markSyncGoogleDrive() {
        if (!isSyncGoogleDrive()) {
            setBoolean(SYNC_WITH_GOOGLE_DRIVE, true);
            isSyncGoogleDriveCache = true;
        }
    }

    /**
     * Keeps the overall time at the largest time saved so far. With a last time of 100, saving 80
     * leaves it at 100, while saving 120 raises it to 120.
     */
    public void savePlaylistModifyTime(String name, long modifyTime) {
        this.setLong(PLAYLIST_MODIFY_BACKUP, name, modifyTime);
        if (getPlaylistLastModifyTime() < modifyTime) {
            setPlaylistLastModifyTime(modifyTime);
        }
    }

    public void setGoogleAccount(String googleAccount) {
        this.googleAccount = googleAccount;
        // postValue lets this be called off the main thread; observers receive the value later on
        // the main thread.
        googleAccountLive.postValue(googleAccount);
    }

    public void setPlaylistLastModifyTime(long time) {
        this.playlistLastModifyTime = time;
        setLong(PLAYLIST_LAST_MODIFY_TIME, time);
    }

    public void setSupportGoogleService(boolean supportGoogleService) {
        this.supportGoogleService = supportGoogleService;
    }

}
