/*
 * Keeps the list of saved local playlists for a picker screen and runs all file work on one
 * private background HandlerThread. init must run before any *Async method, because those post to
 * handler without checking it. refresh scans the playlist directory, then filters and sorts the
 * names, stores them in playlists and publishes them through playlistsData. Delete, rename and
 * load run as tasks on the same thread, and delete and rename rescan only when they succeed. UI
 * steps such as rename, edit and clear confirmation are signalled through the pending* LiveData
 * fields and NowPlayingState flags rather than direct calls.
 */
package app.playlist2;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.PlaylistActions;
import app.renderer.RendererController;
import app.settings2.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import util.log.Logger2;

public class LocalPlaylistViewModel extends ViewModel {

    /**
     * Serves both as the worker thread's name and as the log tag.
     */
    public static String TAG = "z1.e";

    public MutableLiveData<ArrayList<String>> playlistsData = new MutableLiveData<>();
    /**
     * Position of the playlist whose rename step is open; null means no rename step is open, and
     * cancelPending and applyRename branch on that.
     */
    public MutableLiveData<Integer> pendingIndex = new MutableLiveData<>();
    public MutableLiveData<Integer> pendingEditIndex = new MutableLiveData<>();
    /**
     * Name of a playlist waiting for the user to confirm that the current queue may be cleared
     * before loading it.
     */
    public MutableLiveData<String> pendingClearName = new MutableLiveData<>();

    /**
     * Last scan result, written by refresh on the worker thread and read by position on callers'
     * threads. It stays null until the first scan finishes, which refreshIfLoaded uses as its
     * loaded test.
     */
    public ArrayList<String> playlists;
    public String filter;
    /**
     * True when the last scan fell back to listing every playlist because the filter matched
     * nothing; mirrored into loadingState.
     */
    public boolean showingAll;
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public Handler handler;

    /**
     * Told about successful deletes and renames, with the final file name in the rename case.
     */
    public PlaylistActions listener;

    /**
     * The thread is created only on the first call, so repeated calls reuse it; filter is reset to
     * null, meaning no filtering, before the rescan.
     */
    public void init() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        filter = null;
        refreshAsync();
    }

    @Override
    protected void onCleared() {
        if (handler != null) {
            // quitSafely lets tasks already due on the worker run before its looper stops.
            handler.getLooper().quitSafely();
        }
    }

    /**
     * Posts only on a real change, so observers see each transition once; postValue makes this
     * callable from the worker thread.
     */
    public final void updateLoadingState(boolean value) {
        if (showingAll != value) {
            showingAll = value;
            loadingState.postValue(value);
        }
    }

    /**
     * A null filter becomes "". An empty filter clears the fallback flag at once instead of
     * waiting for the rescan, and every call rescans.
     */
    public void setFilter(String value) {
        if (value == null) {
            value = "";
        }
        filter = value;
        if (filter.isEmpty()) {
            updateLoadingState(false);
        }
        refreshAsync();
    }

    public void setListener(PlaylistActions value) {
        listener = value;
    }

    public void refreshIfLoaded() {
        ArrayList<String> current = playlists;
        if (current != null) {
            refreshAsync();
        }
    }

    /**
     * With a rename pending, this closes only that step. Otherwise it posts false to showLoadPlaylistPopUp.
     */
    public void cancelPending() {
        // getValue returns the last dispatched value, so a position posted but not yet delivered
        // counts as no rename step.
        Integer pos = pendingIndex.getValue();
        if (pos != null) {
            NowPlayingState.getInstance().hideKeyBoard.postValue(true);
            pendingIndex.postValue(null);
        } else {
            NowPlayingState.getInstance().showLoadPlaylistPopUp.postValue(false);
        }
    }

    public void requestRename(String name, int position) {
        pendingIndex.postValue(position);
    }

    public void requestEdit(String name, int position) {
        pendingEditIndex.postValue(position);
    }

    /**
     * Out-of-range positions, and any call before the first scan, are ignored; the name is
     * resolved now, so later list changes can't change which file is deleted.
     */
    public void requestDelete(int position) {
        ArrayList<String> current = playlists;
        if (current != null && position >= 0 && position < current.size()) {
            String name = current.get(position);
            deletePlaylistAsync(name);
        }
    }

    /**
     * Unknown positions give "" rather than null, e.g. position 5 on a three-item list.
     */
    public String getPlaylistName(int position) {
        String name = null;
        ArrayList<String> current = playlists;
        if (current != null && position >= 0 && position < current.size()) {
            name = current.get(position);
        }
        return name != null ? name : "";
    }

    /**
     * With no open rename step or no scan yet, nothing happens, not even closing the keyboard. An
     * empty or unchanged name just closes the step. Otherwise the new name is shown at once, and
     * the rescan after the disk rename replaces it with the real file name, which may carry a
     * suffix.
     */
    public void applyRename(String rawName) {
        Integer pos = pendingIndex.getValue();
        ArrayList<String> current = playlists;
        if (pos == null || current == null) {
            return;
        }
        if (!TextUtils.isEmpty(rawName) && pos >= 0 && pos < current.size()) {
            String oldName = current.get(pos);
            if (!TextUtils.equals(oldName, rawName)) {
                // current is the same list object as playlists, so this edits the published list
                // in place.
                current.set(pos, rawName);
                playlistsData.postValue(playlists);
                renamePlaylistAsync(oldName, rawName);
            }
        }
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        pendingIndex.postValue(null);
    }

    public void dismissDialog() {
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        pendingIndex.postValue(null);
    }

    public void playPlaylist(String name) {
        loadAsync(name);
        NowPlayingState.getInstance().showLoadPlaylistPopUp.postValue(false);
    }

    /**
     * The played name is the one at position in playlists; name is only checked for emptiness.
     * Unless playlists is null, the rename step is closed and the keyboard hidden afterwards, even
     * for invalid input.
     */
    public void playWithConfirm(String name, int position) {
        ArrayList<String> current = playlists;
        if (current == null) {
            return;
        }
        if (!TextUtils.isEmpty(name) && position >= 0 && position < current.size()) {
            String resolved = current.get(position);
            if (ConfigManager.getInstance().getAppConfig().getPlaylistConfirmClear()) {
                boolean replacing = ConfigManager.getInstance().getAppConfig().isPlaylistReplacing();
                int[] selection = RendererController.getInstance().getPlaylistIds();
                // E.g. replacing false with getPlaylistIds returning {0, 3} gives true and asks
                // for confirmation; a null or empty selection gives false and loads at once.
                boolean clearNow = replacing || (selection != null && selection.length > 0);
                if (clearNow) {
                    pendingClearName.postValue(resolved);
                } else {
                    playPlaylist(resolved);
                }
            } else {
                playPlaylist(resolved);
            }
        }
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        pendingIndex.postValue(null);
    }

    public final void refreshAsync() {
        handler.post(new Runnable() {
            @Override public void run() {
                refresh();
            }
        });
    }

    /**
     * Synchronized on this view model, so two refresh calls never run at the same time.
     */
    public final synchronized void refresh() {
        try {
            String path;
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            boolean relaxed = false;
            // An empty directory setting skips the scan completely, leaving the previous list and
            // flags as they were.
            if (!(path = appConfig.getPlaylistDir()).isEmpty()) {
                File dir = new File(path);
                // A missing directory is created; if that fails the previous list is kept.
                if (!(dir.exists() || dir.mkdirs())) {
                    return;
                }
                // File.list returns null when the path is not a readable directory, which leads to
                // the else branch.
                String[] names = dir.list();
                ArrayList<String> items = new ArrayList<>();
                String search = filter;
                if (names != null) {
                    // The save-present flag reflects whether any entry exists, regardless of the
                    // filter.
                    appConfig.setPlaylistSavePresent(names.length > 0);
                    String[] sorted = names.clone();
                    // String order is case-sensitive, so "Zed" sorts before "abc".
                    Arrays.sort(sorted);
                    for (String name : sorted) {
                        // A case-sensitive substring match: filter "jazz" keeps "my jazz" but not
                        // "Jazz".
                        if (!TextUtils.isEmpty(name) &&
                                (TextUtils.isEmpty(search) || name.contains(search))) {
                            items.add(name);
                        }
                    }
                    // nothing matches the filter: fall back to listing every playlist
                    if (items.isEmpty() && !TextUtils.isEmpty(search)) {
                        for (String name : sorted) {
                            if (!TextUtils.isEmpty(name)) {
                                items.add(name);
                            }
                        }
                        // Only a fallback that actually found names marks the list as showing all.
                        relaxed = !items.isEmpty();
                    }
                } else {
                    appConfig.setPlaylistSavePresent(false);
                }
                updateLoadingState(relaxed);
                playlists = items;
                playlistsData.postValue(items);
                // An empty result also posts false to showLoadPlaylistPopUp.
                if (items.size() == 0) {
                    NowPlayingState.getInstance().showLoadPlaylistPopUp.postValue(false);
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and playlists and the flags keep their previous values.
            Logger2.error(TAG, e.toString());
        }
    }

    public void requestRefreshIfDirty() {

    }

    public final void deletePlaylistAsync(final String name) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (deletePlaylist(name)) {
                    refresh();
                }
            }
        });
    }

    public final void renamePlaylistAsync(final String oldName, final String newName) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (renamePlaylist(oldName, newName)) {
                    refresh();
                }
            }
        });
    }

    /**
     * Runs on the calling thread. It returns false for an empty directory setting, an empty name,
     * or a missing directory or file, and tells the listener only after the file is really gone.
     */
    public final boolean deletePlaylist(String name) {
        boolean deleted = false;
        String path = ConfigManager.getInstance().getAppConfig().getPlaylistDir();
        if (path.isEmpty() || TextUtils.isEmpty(name)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            return false;
        }
        deleted = file.delete();
        if (deleted && listener != null) {
            listener.removePlaylist(name);
        }
        return deleted;
    }

    /**
     * Runs on the calling thread. A missing old file makes renameTo return false, so neither the
     * listener nor the rescan is triggered.
     */
    public final boolean renamePlaylist(String oldName, String newName) {
        String path = ConfigManager.getInstance().getAppConfig().getPlaylistDir();
        if (path.isEmpty() || TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        File oldFile = new File(dir, oldName);
        File targetFile = new File(dir, newName);
        int index = 0;
        // append a numeric suffix until the target name is free
        while (targetFile.exists()) {
            index++;
            // The suffix is always added to the base name: with "Mix" and "Mix_1" taken, the
            // target becomes "Mix_2", never "Mix_1_1".
            targetFile = new File(dir, newName + "_" + index);
        }
        boolean renamed = oldFile.renameTo(targetFile);
        if (renamed && listener != null) {
            // The listener gets the name actually used, which may include the suffix.
            listener.renamePlaylist(oldName, targetFile.getName());
        }
        return renamed;
    }

    public final void loadAsync(final String name) {
        handler.post(new Runnable() {
            @Override public void run() {
                loadPlaylist(name);
            }
        });
    }

    /**
     * Reads a gzip-compressed, Java-serialized String[], the format
     * PlaylistEditViewModel.writePlaylistFile writes. The processing popup is posted only after
     * the array was read, and then the queue is cleared and replaced. A missing file returns
     * silently; format or cast errors are logged.
     */
    public final void loadPlaylist(String name) {
        try {
            String path = ConfigManager.getInstance().getAppConfig().getPlaylistDir();
            if (path.isEmpty()) {
                return;
            }
            File dir = new File(path);
            if (!dir.exists()) {
                return;
            }
            File file = new File(dir, name);
            if (!file.exists()) {
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            try {
                ObjectInputStream ois =
                        new ObjectInputStream(new GZIPInputStream(fis));
                String[] songs = (String[]) ois.readObject();
                NowPlayingState.getInstance().showProcessingPlaylistPopUp.postValue(true);
                RendererController.getInstance().clearPlaylist();
                RendererController.getInstance().replacePlaylist(songs, -1, false);
                ois.close();
            } finally {
                // Closing fis here also covers a failure while building the streams, before ois
                // exists.
                fis.close();
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }
}
