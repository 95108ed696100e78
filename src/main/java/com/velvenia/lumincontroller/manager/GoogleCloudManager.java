/*
 * Keeps playlist files in a local directory in step with a playlist folder in the Drive app-data
 * space of the signed-in Google account. Signing in builds a Drive client. Wifi coming on, sign-in
 * and syncPlaylist then start syncCloud, which runs on one background HandlerThread. It downloads
 * cloud files that are newer than the local copies, uploads local files, and marks deleted
 * playlists by replacing their cloud files with empty ones. Single save, rename and remove calls
 * post their own uploads to the same thread, and they put the names on a skip list so a full sync
 * in progress leaves them alone. Drive state is guarded by locking on driveHandler, and quota
 * errors schedule a retry two minutes later.
 */
package com.velvenia.lumincontroller.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.velvenia.lumincontroller.R;
import com.velvenia.lumincontroller.data.CloudExtraData;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.ConfigManager;
import app.PlaylistActions;
import app.settings2.AppSettings;
import util.log.DisplayUtils;
import util.log.Logger2;

/**
 * Receives the local playlist edits through the PlaylistActions callbacks and pushes each one to
 * Drive, on top of the periodic full sync.
 */
public class GoogleCloudManager implements PlaylistActions{
    private final static String TAG = GoogleCloudManager.class.getName();
    /**
     * Created lazily by getInstance; creating it also starts the background thread.
     */
    private static GoogleCloudManager instance = null;
    /**
     * Every Drive network call is posted to this handler, so the calls run one after another off
     * the main thread. The same object is also the lock that guards googleDrive, wifiEnable and
     * the sync bookkeeping.
     */
    private final Handler driveHandler;
    /**
     * Carries a GoogleSignInClient to the UI, which launches the sign-in flow; the result comes
     * back through handleGoogleSignInResult.
     */
    public MutableLiveData<GoogleSignInClient> googleSignInEvent = new MutableLiveData<>();
    /**
     * Posted true after a sync that replaced or deleted at least one local playlist.
     */
    public MutableLiveData<Boolean> playListSaveUpdatedEvent = new MutableLiveData<>();
    private GoogleSignInAccount googleSignInAccount;
    private boolean processingLogout;
    private LuminAppConfig appConfig;
    /**
     * Null while signed out and rebuilt on each sign-in; each Drive helper checks it before making
     * a request.
     */
    private Drive googleDrive;
    /**
     * No network work is started while this is false; it changes only through updateWifiEnable.
     */
    private boolean wifiEnable;
    /**
     * Guards syncCloud against re-entry. Each return path of the posted sync task clears it, and
     * so does syncProcessingValid, which makes a running sync stop at its next check.
     */
    private boolean doingSyncCloud;
    /**
     * Kept as one field so that removeCallbacks in stopSyncCloudSchedule can cancel the same
     * pending instance.
     */
    private final Runnable reSyncCloud = () -> {
        Logger2.debug(TAG, "re-sync");
        syncCloud();
    };
    /**
     * Set when any Drive call fails with a 403 or 429 response, and reset at the start of each
     * syncCloud; it decides whether a delayed retry is scheduled.
     */
    private boolean occurQuotaIssue;
    /**
     * Set by any failed Drive call. While it is set, the folder time is not saved at the end of
     * the sync, so the next sync cannot take the no-change shortcut.
     */
    private boolean occurIssue;
    /**
     * Names of playlists that were just saved, renamed or removed locally; the full sync leaves
     * these names alone. It is filled on the caller's thread and read on the sync thread, so every
     * access locks on the list itself.
     */
    private final ArrayList<String> skipSyncList = new ArrayList<>();
    /**
     * 1000 * 60 * 2 = 120000 ms, two minutes before a quota retry.
     */
    private final long QUOTA_TIME_OUT_MS = 1000 * 60 * 2;
    private final String CHANGE_FOLDER_TIME_KEY = "CHANGE_FOLDER_TIME_KEY";
    private final String CHANGE_FOLDER_ACCOUNT_KEY = "CHANGE_FOLDER_ACCOUNT_KEY";
    private final String LAST_SYNC_ACC_KEY ="LAST_SYNC_ACC_KEY";
    /**
     * Account for which changeFolderTime was recorded; it is compared on sign-in to detect a
     * different account.
     */
    private String changeFolderAcc;
    /**
     * Cache of the stored last-synced account; it holds "" rather than null once loaded.
     */
    private String lastSyncAccountCache;
    private final String DATA_SYNC_KEY ="DATA_SYNC_KEY";
    /**
     * Boxed so that null means not yet read from config.
     */
    private Boolean isDataSync;
    /**
     * Drive modifiedTime of the playlist folder seen at the last sync that had no errors; 0 means
     * none was recorded.
     */
    private long changeFolderTime;
    private final static String CLOUD_FOLDER_NAME = "Lumin-playlist";
    /**
     * Drive alias used as the parent of the playlist folder.
     */
    private static final String GOOGLE_FOLDER_ROOT = "appDataFolder";
    /**
     * Space passed to every list query, so that only app-data files are searched.
     */
    private static final String GOOGLE_FOLDER_SPACE = "appDataFolder";
    private static final boolean USING_APP_FOLDER = true;

    /**
     * The HandlerThread must be started before its looper is read. init may restore a signed-in
     * account, but wifiEnable is still false at this point, so no sync starts during construction.
     */
    public GoogleCloudManager() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        driveHandler = new Handler(handlerThread.getLooper());
        init();
    }

    public static GoogleCloudManager getInstance() {
        if (instance == null) {
            instance = new GoogleCloudManager();
        }
        return instance;
    }

    /**
     * Restores the previous session without user interaction, and does nothing when the config has
     * no context.
     */
    private void init() {
        Context context = getAppConfig().getContext();
        if (context != null) {
            loadChangeFolderTime();
            GoogleSignInAccount lastSigni = GoogleSignIn.getLastSignedInAccount(context);
            if (lastSigni != null) {
                setGoogleSignInAccount(lastSigni);
            }
        }
    }

    /**
     * Defaults 0 and null mean that no folder time is recorded.
     */
    private void loadChangeFolderTime() {
        changeFolderTime = getAppConfig().getLong(CHANGE_FOLDER_TIME_KEY, 0);
        changeFolderAcc = getAppConfig().getString(CHANGE_FOLDER_ACCOUNT_KEY, null);
    }

    /**
     * Updates the fields and the persisted config together; calling it with (null, 0) clears both.
     */
    private void saveChangeFolderTime(String account, long time) {
        this.changeFolderTime = time;
        this.changeFolderAcc = account;
        getAppConfig().setLong(CHANGE_FOLDER_TIME_KEY, time);
        getAppConfig().setString(CHANGE_FOLDER_ACCOUNT_KEY, account);
    }

    /**
     * Sets the description of a Drive file or folder. A null desc becomes "", which clears the
     * description, and an empty id is ignored. Errors are recorded in the issue flags instead of
     * being thrown.
     */
    private void updateDesc(String fileId, String desc) {
        if (!TextUtils.isEmpty(fileId)) {
            File fileMetadata = new File();
            fileMetadata.setDescription(desc == null ? "" : desc);
            try {
                googleDrive.files().update(fileId, fileMetadata).execute();
            } catch (Exception e) {
                occurQuotaIssue |= isAPIQuotaFull(e);
                occurIssue = true;
                Logger2.error(TAG, toString());
            }
        }
    }

    // Escapes a value for use inside a quoted Drive query string
    private static String escapeQueryValue(String value) {
        // Backslashes are doubled before quotes are escaped; doing it the other way round would
        // also double the backslash just added before each quote. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Overload for a single upload: it looks the file up in Drive, with checkExist true and no
     * description.
     */
    private String uploadFile(String filepath, String folderId, String fileName) {
        return uploadFile(filepath, folderId, fileName, null, null, true);
    }

    private String uploadFile(String filepath, String folderId, String fileName, String desc) {
        return uploadFile(filepath, folderId, fileName, null, desc, true);
    }

    private String uploadFile(String filepath, String gFolderId, String filename, File gFile, boolean checkExist) {
        return uploadFile(filepath, gFolderId, filename, gFile, null, checkExist);
    }

    /**
     * Returns the id of a newly created cloud file, or null when nothing was uploaded or the
     * upload failed. A cloud file that is up to date also gives null. The existing cloud entry
     * comes from gFile when its name matches, otherwise from a query. An upload happens when no
     * cloud file exists, when the local time is newer, or, with checkExist false, when the cloud
     * file is an empty deletion marker. Example: local time 2000 and cloud time 1500 lead to a
     * delete and a new create.
     */
    private String uploadFile(String filepath, String gFolderId, String filename, File gFile, String desc, boolean checkExist) {
        String fileId = null;
        try {
            // If any input is missing or there is no client, nothing is sent and null is returned.
            if (googleDrive != null && !TextUtils.isEmpty(filepath) && !TextUtils.isEmpty(gFolderId) && !TextUtils.isEmpty(filename)) {
                long modifyTime = 0;
                    FileList result;
                    // Reuses the entry from the sync listing, which saves one query per file; the
                    // name must match exactly.
                    if (gFile != null && gFile.getName() != null && gFile.getName().equals(filename)) {
                        fileId = gFile.getId();
                        if (gFile.getModifiedTime() != null) {
                            modifyTime = gFile.getModifiedTime().getValue();
                        }
                    } else {
                        // Only the first match is used, so a page size of 1 is enough.
                        result = googleDrive.files().list()
                                .setQ("mimeType != 'application/vnd.google-apps.folder' and name = '" + escapeQueryValue(filename) + "' and '" + gFolderId + "' in parents")
                                .setPageSize(1)
                                .setSpaces(GOOGLE_FOLDER_SPACE)
                                .setFields("files(id, name, size, modifiedTime)")
                                .execute();
                        List<File> files = result.getFiles();
                        if (files.size() > 0) {
                            File actFile = files.get(0);
                            fileId = actFile.getId();
                            gFile = actFile;
                            if (gFile.getModifiedTime() != null) {
                                modifyTime = gFile.getModifiedTime().getValue();
                            }
                            Logger2.debug(TAG, "found file id:" + fileId + " of file:" + filename);
                        }
                    }

                // Null when no local time is recorded; a cloud file that already exists is then
                // never replaced by the time check.
                Long localModifyTime = getAppConfig().getPlaylistModifyTime(filename);
                boolean needBackup = false;
                String backupDesc = desc;
                if (fileId != null) {
                    if (localModifyTime != null && localModifyTime > modifyTime) {
                        needBackup = true;
                    }

                    // During a sync for an account that differs from the last synced one,
                    // checkExist is false. A non-empty local file then overwrites a zero-byte
                    // cloud marker instead of being deleted by it.
                    if (!checkExist && !needBackup && gFile.getSize() != null && gFile.getSize() == 0) {
                        // Records the marker's time as undo-delete data, which
                        // getModifyTimeForCloudDownload and generateEmptyFile later compare
                        // against.
                        if (desc == null) {
                            CloudExtraData extraData = new CloudExtraData();
                            extraData.setUndoDelData(modifyTime);
                            backupDesc = extraData.toJson();
                        } else {
                            backupDesc = desc;
                        }
                        needBackup = true;
                    }
                    // The file is recreated, so an existing description is carried over when none
                    // is given. Only a gFile from the sync listing has one, because the query
                    // above does not request description.
                    if (backupDesc == null && gFile.getDescription() != null) {
                        backupDesc = gFile.getDescription();
                    }
                }
                // Content is replaced by deleting the file and creating it again, so the cloud
                // file id changes on every upload.
                if (fileId == null || needBackup) {
                    java.io.File playlistFile = new java.io.File(filepath + "/" + filename);
                    // Only a regular local file is uploaded; otherwise null is returned before the
                    // cloud is touched.
                    if (!(playlistFile.exists() && !playlistFile.isDirectory())) {
                        Logger2.error(TAG, "cannot upload dir:" + filename);
                        return null;
                    }
                    if (fileId != null) {
                        googleDrive.files().delete(fileId).execute();
                    }
                    File fileMetadata;
                    String folderId;
                    fileMetadata = new File();
                    fileMetadata.setName(filename);
                    fileMetadata.setParents(Collections.singletonList(gFolderId));
                    // Despite its name, folderId here is the list of response fields; description
                    // is added when one is set.
                    folderId = "id, parents";
                    if (backupDesc != null) {
                        fileMetadata.setDescription(backupDesc);
                        folderId += ", " + "description";
                    }
                    // Stamps Drive's modifiedTime with the local time, so the next comparison
                    // finds the two times equal and does not transfer the file back. Example:
                    // local 2000 gives cloud 2000, and 2000 < 2000 is false.
                    if (localModifyTime != null) {
                        fileMetadata.setModifiedTime(new DateTime(localModifyTime));
                    }
                    FileContent mediaContent = new FileContent("application/octet-stream", playlistFile);
                    File file = googleDrive.files().create(fileMetadata, mediaContent)
                            .setFields(folderId)
                            .execute();
                    fileId = file.getId();
                    Logger2.debug(TAG, "create file id:" + fileId + " of file:" + filename);
                    return fileId;
                }

            }
        } catch (Exception e) {
            // Every failure lands here, is recorded in the flags and gives null.
            occurQuotaIssue |= isAPIQuotaFull(e);
            occurIssue = true;
            Logger2.error(TAG, toString());
        }
        return null;
    }

    private String findFolderId(String folderName) {
        return findFolderId(folderName, null);
    }

    /**
     * Finds the named folder under the app-data root, or creates it. It returns null for an empty
     * name, when there is no client or wifi, or when the lookup fails; lookup failures do not set
     * occurIssue. When a folder is found, its modified time is written to the first element of
     * outModifiedTime.
     */
    private String findFolderId(String folderName, long[] outModifiedTime) {
        if (TextUtils.isEmpty(folderName)) {
            return null;
        }
        String folderId = null;
        try {
            // The lock is held only for the request, so signing out cannot swap the client in the
            // middle of a call. The sync thread already holds this lock in some callers, and Java
            // monitors are reentrant.
            synchronized (driveHandler) {
                if (googleDrive == null || !wifiEnable) {
                    return null;
                }
                FileList result = googleDrive.files().list()
                        .setQ("mimeType = 'application/vnd.google-apps.folder' and name = '" + folderName + "' and '" + GOOGLE_FOLDER_ROOT + "' in parents")
                        .setPageSize(1)
                        .setSpaces(GOOGLE_FOLDER_SPACE)
                        .setFields("files(id, name, modifiedTime)")
                        .execute();
                List<File> files = result.getFiles();
                if (files.size() > 0) {
                    folderId = files.get(0).getId();
                    DateTime modifiedTime = files.get(0).getModifiedTime();
                    Logger2.debug(TAG, "found folder id:" + folderId);
                    Logger2.debug(TAG, "found folder modifiedTime:" + files.get(0).getModifiedTime());
                    if (modifiedTime != null) {
                        DisplayUtils.setFirstLong(outModifiedTime, modifiedTime.getValue());
                    }
                }
            }
        } catch (Exception e) {
            occurQuotaIssue |= isAPIQuotaFull(e);
            Logger2.error(TAG, toString());
            return null;
        }
        // A folder created here reports no modified time, so the caller's array stays 0 and the
        // no-change shortcut in syncCloud is skipped.
        if (folderId == null) {
            try {
                File fileMetadata = new File();
                fileMetadata.setName(folderName);
                fileMetadata.setMimeType("application/vnd.google-apps.folder");
                fileMetadata.setParents(Collections.singletonList(GOOGLE_FOLDER_ROOT));

                // Drive and wifi are checked again because they may have changed since the lookup
                // released the lock.
                synchronized (driveHandler) {
                    if (googleDrive == null || !wifiEnable) {
                        return null;
                    }
                    File file = googleDrive.files().create(fileMetadata)
                            .setFields("id, parents")
                            .execute();
                    folderId = file.getId();
                }
                Logger2.debug(TAG, "create folder id:" + folderId);
            } catch (Exception e) {
                occurQuotaIssue |= isAPIQuotaFull(e);
                Logger2.error(TAG, toString());
            }
        }

        return folderId;
    }

    /**
     * Replaces the local file with the cloud content and returns true only after the download
     * finishes. The target directory must already exist. An existing file is deleted first, and if
     * the delete fails, false is returned without downloading.
     */
    private boolean downloadFile(String fileId, String filepath, String filename) {
        boolean success = false;
        try {
            if (googleDrive != null && !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(filepath) && !TextUtils.isEmpty(filename)) {
                java.io.File dDir = new java.io.File(filepath);
                if (!dDir.isDirectory()) {
                    return false;
                }
                java.io.File finFile = new java.io.File(filepath + "/" + filename);
                if (finFile.exists()) {
                    boolean delete = finFile.delete();
                    if (delete) {
                        finFile = new java.io.File(filepath + "/" + filename);
                    } else {
                        return false;
                    }
                }
                // The stream is closed in finally, so it is released even when the download
                // throws.
                OutputStream fos = new FileOutputStream(finFile);
                try {
                    googleDrive.files().get(fileId).executeMediaAndDownloadTo(fos);
                } finally {
                    fos.close();
                }
                success = true;
                Logger2.debug(TAG, "Download file:" + filename + " from id:" + fileId);
            }
        } catch (Exception e) {
            occurQuotaIssue |= isAPIQuotaFull(e);
            occurIssue = true;
            Logger2.error(TAG, toString());
        }
        return success;
    }

    /**
     * Overload for removePlaylist: it looks the file up and replaces it even if it is non-empty.
     */
    private boolean generateEmptyFile(String gFolderId, String filename) {
        return generateEmptyFile(gFolderId, filename, null, true);
    }

    /**
     * Marks a playlist as deleted in the cloud by replacing its file with a zero-byte file of the
     * same name, which is then created. If no cloud file existed, the marker is created anyway. An
     * existing cloud file is replaced only when the local deletion time is newer and is not
     * covered by an undo-delete time. Returns true only when a marker was created.
     */
    private boolean generateEmptyFile(String gFolderId, String filename, File gFile, boolean deleteExist) {
        boolean success = false;
        try {
            if (googleDrive != null && !TextUtils.isEmpty(gFolderId) && !TextUtils.isEmpty(filename)) {
                String fileId = null;
                long modifiedTime = 0L;
                    FileList result;
                    if (gFile != null && gFile.getName() != null && gFile.getName().equals(filename)) {
                        fileId = gFile.getId();
                        if (gFile.getModifiedTime() != null) {
                            modifiedTime = gFile.getModifiedTime().getValue();
                        }
                        // With deleteExist false, which the sync uses for a different account, a
                        // non-empty cloud file wins and the deletion is not sent up.
                        if (!deleteExist && gFile.getSize() != null && gFile.getSize() > 0) {
                            return false;
                        }
                    } else {
                        result = googleDrive.files().list()
                                .setQ("mimeType != 'application/vnd.google-apps.folder' and name = '" + escapeQueryValue(filename) + "' and '" + gFolderId + "' in parents")
                                .setPageSize(1)
                                .setSpaces(GOOGLE_FOLDER_SPACE)
                                .setFields("files(id, name, size, modifiedTime, description)")
                                .execute();
                        List<File> files = result.getFiles();
                        if (files.size() > 0) {
                            gFile = files.get(0);
                            fileId = gFile.getId();
                            if (gFile.getModifiedTime() != null) {
                                modifiedTime = gFile.getModifiedTime().getValue();
                            }
                            Logger2.debug(TAG, "found file id:" + fileId + " of file:" + filename);
                            if (!deleteExist && gFile.getSize() != null && gFile.getSize() > 0) {
                                return false;
                            }
                        }
                    }

                // For a removed playlist this is the deletion time saved by removePlaylist.
                Long localModifyTime = getAppConfig().getPlaylistModifyTime(filename);
                boolean needBackup = false;
                if (fileId != null) {
                    if (localModifyTime != null && localModifyTime > modifiedTime) {
                        needBackup = true;
                    }
                    if (needBackup) {
                        String desc = gFile.getDescription();
                        if (desc != null && gFile.getSize() != null && gFile.getSize() > 0) {
                            Logger2.debug(TAG, "Desc - " + gFile.getName() + " : " + desc);
                            CloudExtraData extraData = CloudExtraData.fromJson(desc);
                            // Example: cloud time 1200, undoDeleteTime 1500 and local deletion at
                            // 1400. Since 1400 > 1200 a backup is wanted, but 1400 <= 1500 means
                            // the restore came later, so the cloud content is kept.
                            if (extraData != null && extraData.undoDeleteTime != null && localModifyTime <= extraData.undoDeleteTime) {
                                needBackup = false;
                            }
                        }
                    }
                }
                // A cloud file that exists and is not older stays as it is.
                if (fileId != null && !needBackup) {
                    Logger2.debug(TAG, "skip delete");
                    return false;
                }

                if (fileId != null) {
                    googleDrive.files().delete(fileId).execute();
                }

                File fileMetadata = new File();
                fileMetadata.setName(filename);
                fileMetadata.setParents(Collections.singletonList(gFolderId));
                // Stamps the marker with the deletion time so the time comparisons on later syncs
                // stay consistent.
                if (localModifyTime != null) {
                    fileMetadata.setModifiedTime(new DateTime(localModifyTime));
                }
                // Creating without media content makes the zero-byte file that the sync reads as
                // deleted.
                File file = googleDrive.files().create(fileMetadata)
                        .setFields("id, parents")
                        .execute();
                String newFileId = file.getId();
                Logger2.debug(TAG, "create file id:" + newFileId + " of file:" + filename);
                success = true;
            }
        } catch (Exception e) {
            occurQuotaIssue |= isAPIQuotaFull(e);
            occurIssue = true;
            Logger2.error(TAG, toString());
        }
        return success;
    }

    /**
     * On success the account goes to setGoogleSignInAccount; a failure is only logged.
     */
    public void handleGoogleSignInResult(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(this::setGoogleSignInAccount)
                .addOnFailureListener(exception -> Logger2.warn(TAG, "Unable to sign in.", exception));
    }

    /**
     * Treats HTTP 403 and 429 responses as quota or rate-limit errors; any other exception gives
     * false.
     */
    private boolean isAPIQuotaFull(Exception e) {
        if (e instanceof HttpResponseException) {
            int statusCode = ((HttpResponseException) e).getStatusCode();
            if (statusCode == 403 || statusCode == 429) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-null account stores its email and resets the data-sync flag, so the next sync counts
     * as the first after login. It then builds a Drive client with the file and app-data scopes
     * and starts a sync if wifi is on. A null account signs out, but only if someone is currently
     * signed in.
     */
    private void setGoogleSignInAccount(GoogleSignInAccount googleAccount) {
        if (googleAccount != null) {
            googleSignInAccount = googleAccount;
            Logger2.debug(TAG, "Signed in as " + googleAccount.getEmail());
            getAppConfig().setGoogleAccount(googleAccount.getEmail());
            synchronized (driveHandler) {
                setDataSyncAfterLogin(false);
                // The stored folder time belongs to the folder of another account, so it is
                // cleared to force a full sync.
                if (googleAccount.getEmail() != null && !googleAccount.getEmail().equals(changeFolderAcc)) {
                    saveChangeFolderTime(null, 0);
                }
            }
            Context context = getAppConfig().getContext();
            if (context != null) {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                context, Arrays.asList(DriveScopes.DRIVE_FILE, DriveScopes.DRIVE_APPDATA));
                credential.setSelectedAccount(googleAccount.getAccount());
                synchronized (driveHandler) {
                    googleDrive = new com.google.api.services.drive.Drive.Builder(
                            new NetHttpTransport(),
                            new GsonFactory(),
                            credential)
                            .setRootUrl(System.getProperty("google.drive.url", Drive.DEFAULT_ROOT_URL))
                            .setApplicationName(context.getString(R.string.app_name))
                            .build();
                }
                if (wifiEnable) {
                    syncCloud();
                }
            }
        } else if (googleSignInAccount != null) {
            // Sign-out cancels any pending retry first, then clears the account, the client and
            // the sync bookkeeping under the lock.
            stopSyncCloudSchedule();
            synchronized (driveHandler) {
                googleSignInAccount = null;
                getAppConfig().setGoogleAccount(null);
                googleDrive = null;
                setLastSyncAccount(null);
                setDataSyncAfterLogin(false);
            }
        }
    }

    /**
     * Read from config once and then cached; false when it was never stored.
     */
    private boolean isDataSyncAfterLogin() {
        if (isDataSync != null) {
            return isDataSync;
        }
        isDataSync = getAppConfig().getBoolean(DATA_SYNC_KEY, false);
        return isDataSync;
    }

    /**
     * Writes config only when the value changes.
     */
    private void setDataSyncAfterLogin(boolean sync) {
        if (isDataSyncAfterLogin() != sync) {
            isDataSync = sync;
            getAppConfig().setBoolean(DATA_SYNC_KEY, sync);
        }
    }

    /**
     * Never returns null: "" means no account, so TextUtils.equals with a real account gives
     * false.
     */
    @NonNull
    private String getLastSyncAccount() {
        if (lastSyncAccountCache != null) {
            return lastSyncAccountCache;
        } else {
            lastSyncAccountCache = getAppConfig().getString(LAST_SYNC_ACC_KEY, null);
            if (lastSyncAccountCache == null) {
                lastSyncAccountCache = "";
            }
            return lastSyncAccountCache;
        }
    }

    /**
     * Null is stored as "", which keeps it consistent with getLastSyncAccount.
     */
    private void setLastSyncAccount(String lastSyncAccount) {
        if (lastSyncAccount == null) {
            lastSyncAccount = "";
        }
        if (!getLastSyncAccount().equals(lastSyncAccount)) {
            getAppConfig().setString(LAST_SYNC_ACC_KEY, lastSyncAccount);
            lastSyncAccountCache = lastSyncAccount;
        }
    }

    /**
     * Cached after the first call. If the config manager's settings are not a LuminAppConfig, a
     * new LuminAppConfig is used in their place.
     */
    @NonNull
    private LuminAppConfig getAppConfig() {
        if (appConfig == null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            if (config instanceof LuminAppConfig) {
                appConfig = (LuminAppConfig) config;
            } else {
                Logger2.error(TAG, "Get Config Fail!");
                appConfig = new LuminAppConfig();
            }
        }
        return appConfig;
    }

    public boolean isProcessingLogout() {
        return processingLogout;
    }

    /**
     * Posts a sign-in client only when there is a context, nobody is signed in and no logout is
     * running. The requested scopes match those of the Drive credential built in
     * setGoogleSignInAccount.
     */
    public void loginGoogle() {
        Context context = getAppConfig().getContext();
        if (context != null && getGoogleSignInAccount() == null && !processingLogout) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail();

            builder.requestScopes(new Scope(DriveScopes.DRIVE_FILE), new Scope(DriveScopes.DRIVE_APPDATA));

            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, builder.build());
            googleSignInEvent.postValue(googleSignInClient);
        }
    }

    /**
     * Sign-out runs on the Drive thread under the lock, so it waits for any Drive call in
     * progress. processingLogout stays true until signOut completes, which blocks a second logout
     * or a login in the meantime.
     */
    public void logoutGoogle() {
        if (!processingLogout && getGoogleSignInAccount() != null) {
            processingLogout = true;
            driveHandler.post(() -> {
                synchronized (driveHandler) {
                    Context context = getAppConfig().getContext();
                    if (context != null && getGoogleSignInAccount() != null) {
                        GoogleSignInClient client = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN);
                        client.signOut().addOnCompleteListener(task -> {
                            setGoogleSignInAccount(null);
                            processingLogout = false;
                        });
                    } else {
                        processingLogout = false;
                    }
                }
            });
        }
    }

    private GoogleSignInAccount getGoogleSignInAccount() {
        return googleSignInAccount;
    }

    /**
     * Acts only when the state changes. Turning wifi on with a client starts a sync, and turning
     * it off makes a running sync stop at its next syncProcessingValid check.
     */
    public void updateWifiEnable(boolean enable) {
        if (wifiEnable != enable) {
            wifiEnable = enable;
            if (enable && googleDrive != null) {
                syncCloud();
            }
        }
    }

    /**
     * Full two-way sync. It finds the folder, lists every cloud file, applies newer cloud files to
     * the local directory, uploads local files, and marks playlists that are gone locally as empty
     * cloud files. The re-entry flag is set on the caller's thread, and the work itself runs on
     * the Drive thread.
     */
    private void syncCloud() {
        if(doingSyncCloud) return;
        doingSyncCloud = true;
        // The flags are reset for each run, so the outcome at the end reflects this run only.
        occurQuotaIssue = false;
        occurIssue = false;
        // A sync is starting now, so any pending quota retry is no longer needed.
        stopSyncCloudSchedule();

        driveHandler.post(() -> {
            // Edits posted before this task have already run on the same thread. Names added while
            // this task runs stay skipped until it ends, and their own posted tasks run
            // afterwards.
            synchronized (skipSyncList) {
                skipSyncList.clear();
            }
            String lastGAccount = null;
            boolean downloaded = false;
            boolean isDataUploaded = false;
            boolean dataDeleted = false;
            // One-element out array for the folder's modified time; 0 means unknown.
            long[] outModifiedTime = new long[1];
            try {
                if (googleDrive != null && wifiEnable) {
                    getAppConfig().markSyncGoogleDrive();
                    String gAccount = getAppConfig().getGoogleAccount();
                    lastGAccount = gAccount;
                    // True when the account matches the last synced one. Then cloud times are
                    // trusted for every file and empty cloud files delete local copies. Otherwise
                    // the local and cloud files are merged without any deletions.
                    boolean simpleSync = TextUtils.equals(getLastSyncAccount(), gAccount);
                    String folderId = findFolderId(CLOUD_FOLDER_NAME, outModifiedTime);
                    // If the folder cannot be found or created, a retry is scheduled only for a
                    // quota error and only if no sync has completed since login.
                    if(folderId == null){
                        synchronized (driveHandler) {
                            if (occurQuotaIssue && !isDataSyncAfterLogin()) {
                                startSyncCloudSchedule();
                            }
                        }
                        doingSyncCloud = false;
                        return;
                    }
                    // Example: the saved folder time is 5000, the current folder time is 5000 and
                    // the last local change was at 4000. Since 4000 < 5000 nothing changed on
                    // either side, and the sync ends as done. A last local change of 0 or at least
                    // 5000 continues with the full sync.
                    if (outModifiedTime[0] != 0 && changeFolderTime == outModifiedTime[0]) {
                        Logger2.debug(TAG, "Web no changed case");
                        long appModifyTime = appConfig.getPlaylistLastModifyTime();
                        if(appModifyTime!= 0 && appModifyTime < outModifiedTime[0]){
                            Logger2.debug(TAG, "Local no changed case");
                            doingSyncCloud = false;
                            setLastSyncAccount(gAccount);
                            setDataSyncAfterLogin(true);
                            return;
                        }
                    }
                    String playlistDir = appConfig.getPlaylistDir();
                    // An empty playlist path ends the sync without doing anything.
                    if(playlistDir.isEmpty()){
                        doingSyncCloud = false;
                        return;
                    }
                    java.io.File playDir = new java.io.File(playlistDir);
                    // Creates the directory if it is missing and gives up if it cannot be created.
                    if(!playDir.exists() && !playDir.mkdir()){
                        doingSyncCloud = false;
                        return;
                    }
                    if( !playDir.isDirectory()){
                        doingSyncCloud = false;
                        return;
                    }
                    // download all playlists on cloud
                    String next = null;
                    ArrayList<String> cloudPlaylists = new ArrayList<>();
                    HashMap<String, File> gFileMaps = new HashMap<>();
                    ArrayList<File> syncFileList = new ArrayList<>();
                    // Pages through the folder; a null token asks for the first page and a null
                    // next token ends the loop.
                    do {
                        FileList result;

                        synchronized (driveHandler) {
                            // Returning here also skips the final bookkeeping, and
                            // syncProcessingValid has already cleared doingSyncCloud.
                            if (!syncProcessingValid()) {
                                return;
                            }
                            result = googleDrive.files().list()
                                    .setQ("mimeType != 'application/vnd.google-apps.folder' and '" + folderId + "' in parents")
                                    .setSpaces(GOOGLE_FOLDER_SPACE)
                                    .setFields("nextPageToken, files(id, name, size, modifiedTime, description)")
                                    .setPageToken(next)
                                    .execute();
                        }
                        List<File> files = result.getFiles();
                        for (File file : files) {
                            if (!TextUtils.isEmpty(file.getName())) {
                                Logger2.debug(TAG, "found cloud file:" + file.getName());
                                // Each cloud file goes either to syncFileList, to be applied
                                // locally, or to gFileMaps, which holds cloud state for the upload
                                // and delete passes below.
                                boolean fileExists = isFileExists( file.getName());
                                // For a different account with no local file, the local time is
                                // treated as missing, so the cloud file is taken.
                                Long localModifyTime = simpleSync || fileExists ? getAppConfig().getPlaylistModifyTime(file.getName()) : null;
                                // Taken when there is no local time, or when the cloud time is
                                // newer than the local one. For a file missing locally, the cloud
                                // time is lifted past any undo-delete time first.
                                if( localModifyTime == null || (file.getModifiedTime() != null && localModifyTime < getModifyTimeForCloudDownload(file, fileExists)) ) {
                                    // For a different account, empty markers are not applied; they
                                    // only inform the later passes.
                                    if( simpleSync || (file.getSize() != null && file.getSize() > 0) ) {
                                        syncFileList.add(file);
                                    }else{
                                        gFileMaps.put(file.getName(), file);
                                    }
                                }else{
                                    gFileMaps.put(file.getName(), file);
                                }
                            }
                        }
                        next = result.getNextPageToken();
                    } while (next != null);
                    // Apply phase: downloads or local deletes, each under the lock so sign-out
                    // cannot run halfway through.
                    for (File file : syncFileList) {
                        synchronized (driveHandler) {
                            if (!syncProcessingValid()) {
                                return;
                            }
                            String fileName = file.getName();
                            Logger2.debug(TAG, "processing cloud file:" + fileName);
                            if( !TextUtils.isEmpty(fileName) && !skipFile(fileName)){
                                boolean needDownload = false;
                                long gfileSize = file.getSize();
                                // A zero-byte cloud file means the playlist was deleted. Only a
                                // same-account sync deletes the local copy, and a successful
                                // delete counts as a download so the time is saved.
                                if( gfileSize <= 0){
                                    if(simpleSync && deleteFile(playlistDir, fileName)){
                                        needDownload = true;
                                    }
                                }else{
                                    needDownload = downloadFile(file.getId(), playlistDir, fileName);
                                }
                                downloaded |= needDownload;
                                // Records the cloud time as the local time, so the next sync finds
                                // them equal.
                                if( needDownload && file.getModifiedTime() != null ){
                                    getAppConfig().savePlaylistModifyTime(fileName, file.getModifiedTime().getValue());
                                    String desc = file.getDescription();
                                    // The description of a renamed file holds the original name
                                    // and the rename time. The old local file is deleted if its
                                    // local time is older than the rename, and the rename time is
                                    // then recorded for the old name.
                                    if (simpleSync && desc != null) {
                                        Logger2.debug(TAG, "Desc - " + fileName + " : " + desc);
                                        CloudExtraData extraData = CloudExtraData.fromJson(desc);
                                        if (extraData != null && extraData.originalName != null && extraData.updateTime != null) {
                                            Long origLocalModifyTime = getAppConfig().getPlaylistModifyTime(extraData.originalName);
                                            if (origLocalModifyTime != null && origLocalModifyTime < extraData.updateTime) {
                                                Logger2.debug(TAG, "Delete file:" + extraData.originalName + " by rename:" + fileName);
                                                boolean deleteFile = deleteFile(playlistDir, extraData.originalName);
                                                if( deleteFile){
                                                    getAppConfig().savePlaylistModifyTime(extraData.originalName, extraData.updateTime);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Names listed here are left out of the upload and delete passes,
                                // even if applying the file failed.
                                cloudPlaylists.add(fileName);
                            }
                        }
                    }

                    // upload local playlists and mark the removed ones on cloud
                    java.io.File playDiri = new java.io.File(playlistDir);
                    if( playDiri.isDirectory()){
                        String[] localFiles = playDiri.list();
                        if(localFiles != null){
                            // Tells the config whether any playlist file exists locally.
                            appConfig.setPlaylistSavePresent(localFiles.length > 0);
                        }
                    }
                    if(downloaded){
                        playListSaveUpdatedEvent.postValue(true);
                    }
                    // Names known from earlier runs; every name still on disk is removed from this
                    // list below, so the names left over count as deleted locally.
                    ArrayList<String> historyList = getAppConfig().getPlaylistHistoryList();
                    String[] localFiles = playDiri.list();
                    if(localFiles != null && localFiles.length > 0){
                        for(String playlistFile:localFiles){
                            synchronized (driveHandler) {
                                if (!syncProcessingValid()) {
                                    return;
                                }
                                Logger2.debug(TAG, "processing local file:" + playlistFile);
                                if( !skipFile(playlistFile)){
                                    if(!cloudPlaylists.contains(playlistFile)){
                                        File file = gFileMaps.get(playlistFile);
                                        // Uploads local files that were not just taken from the
                                        // cloud. The cloud entry and simpleSync are passed on as
                                        // gFile and checkExist.
                                        boolean success = uploadFile(playlistDir, folderId, playlistFile, file, simpleSync) != null;
                                        isDataUploaded = isDataUploaded | success;
                                    }
                                }
                                historyList.remove(playlistFile);
                            }
                        }
                    }
                    // The remaining history names have no local file, so they are marked deleted
                    // in the cloud unless the cloud version was just applied.
                    for(String historyItem:historyList){
                        synchronized (driveHandler){
                            if (!syncProcessingValid()) {
                                return;
                            }
                            Logger2.debug(TAG, "processing deleted file:" + historyItem);
                            if( !skipFile(historyItem) && !cloudPlaylists.contains(historyItem) ){
                                File file = gFileMaps.get(historyItem);
                                boolean success = generateEmptyFile(folderId, historyItem, file, simpleSync);
                                dataDeleted |= success;
                            }
                        }
                    }
                    // Stamps the folder description with the current time when anything was
                    // uploaded or marked deleted.
                    if(isDataUploaded || dataDeleted){
                        updateDesc(folderId, Long.toString(System.currentTimeMillis()));
                    }
                }
            } catch (Exception e) {
                // Any failure in the run is recorded in the flags, and the bookkeeping below still
                // runs.
                occurQuotaIssue |= isAPIQuotaFull(e);
                occurIssue = true;
                Logger2.error(TAG, toString());
            }
            synchronized (driveHandler){
                // The folder time is saved only after a run without errors, with a known time, and
                // when the account did not change during the run.
                if(!occurIssue && outModifiedTime[0] != 0 && lastGAccount != null &&
                        lastGAccount.equals(getAppConfig().getGoogleAccount())){
                    saveChangeFolderTime(lastGAccount, outModifiedTime[0]);
                }
                // The account is recorded even after errors, which decides simpleSync on the next
                // run.
                setLastSyncAccount(lastGAccount);
                // A quota error schedules a retry in two minutes unless a sync already completed
                // since login; any other outcome marks the data as synced.
                if(occurQuotaIssue){
                    if(!isDataSyncAfterLogin()){
                        startSyncCloudSchedule();
                    }
                }else{
                    setDataSyncAfterLogin(true);
                }
            }
            doingSyncCloud = false;
        });
    }

    /**
     * Threshold that the local time must be below for the cloud file to be downloaded.
     * modifyTimeCheck is whether the local file exists. Example for a missing file: cloud 1200 and
     * undoDeleteTime 1500 give 1501. A local deletion at 1400 is below that, so the file is
     * restored; a deletion at 1600 is not, so it stays deleted.
     */
    private long getModifyTimeForCloudDownload(@NonNull File gFile, boolean modifyTimeCheck) {
        long downloadTime = gFile.getModifiedTime() == null ? 0 : gFile.getModifiedTime().getValue();
        if(!modifyTimeCheck){
            CloudExtraData extraData = CloudExtraData.fromJson(gFile.getDescription());
            if(extraData != null && extraData.undoDeleteTime != null && extraData.undoDeleteTime >= downloadTime){
                downloadTime = extraData.undoDeleteTime + 1;
            }
        }

        return downloadTime;
    }

    /**
     * Checks the current playlist directory from config, not a path passed in, and a directory
     * does not count.
     */
    private boolean isFileExists(String filename) {
        java.io.File fi = new java.io.File(getAppConfig().getPlaylistDir() + "/" + filename);
        return fi.exists() && !fi.isDirectory();
    }

    /**
     * Returns the result of File.delete, which is false when the file does not exist.
     */
    private boolean deleteFile(String filepath, String filename) {
        boolean success = false;
        java.io.File fi = new java.io.File(filepath + "/" + filename);
        try {
            success = fi.delete();
            Logger2.debug(TAG, "Delete file:" + filename);
        } catch (Exception e) {
            occurQuotaIssue |= isAPIQuotaFull(e);
            occurIssue = true;
            Logger2.error(TAG, toString());
        }
        return success;
    }

    /**
     * Besides checking, it clears the re-entry flag when the client or wifi is gone, so a false
     * result also lets a later sync start.
     */
    private boolean syncProcessingValid() {
        if(googleDrive == null || !wifiEnable){
            doingSyncCloud = false;
        }
        return doingSyncCloud;
    }

    /**
     * Removes only pending reSyncCloud posts; other queued tasks stay.
     */
    private void stopSyncCloudSchedule() {
        try {
            driveHandler.removeCallbacks(reSyncCloud);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }

    /**
     * At most one retry is ever pending, and none is scheduled without a client and wifi.
     */
    private void startSyncCloudSchedule() {
        stopSyncCloudSchedule();
        if (googleDrive != null && wifiEnable) {
            Logger2.debug(TAG, "Schedule Sync Cloud");
            driveHandler.postDelayed(reSyncCloud, QUOTA_TIME_OUT_MS);
        }
    }

    private boolean skipFile(String filename) {
        synchronized (skipSyncList){
            return skipSyncList.contains(filename);
        }
    }

    /**
     * Gives both names the same local time and puts them on the skip list. In the background it
     * then uploads the new file with rename data, writes an empty marker for the old name, sets
     * the new file's description to "" and stamps the folder.
     */
    @Override
    public void renamePlaylist(String prevFilename, String newFilename) {
        if(TextUtils.isEmpty(prevFilename) || TextUtils.isEmpty(newFilename)){
            return;
        }
        // The new timestamp is newer than any older cloud copy, so neither the upload nor the
        // marker is skipped by the time checks.
        long modifyTime = System.currentTimeMillis();
        getAppConfig().savePlaylistModifyTime(prevFilename, modifyTime);
        getAppConfig().savePlaylistModifyTime(newFilename, modifyTime);
        synchronized (skipSyncList){
            skipSyncList.add(prevFilename);
            skipSyncList.add(newFilename);
        }
        driveHandler.post(() -> {
            String folderId = findFolderId(CLOUD_FOLDER_NAME);
            if (folderId != null) {
                synchronized (driveHandler){
                    // Drive and wifi are checked again under the lock because the folder lookup
                    // released it.
                    if(googleDrive == null || !wifiEnable){
                        return;
                    }
                    CloudExtraData cloudExtraData = new CloudExtraData().setRenameData(prevFilename, modifyTime);
                    // Uses the overload with checkExist true; fileId is null when nothing was
                    // created, and updateDesc then does nothing.
                    String fileId = uploadFile(getAppConfig().getPlaylistDir(), folderId, newFilename, cloudExtraData.toJson());
                    generateEmptyFile(folderId, prevFilename);
                    updateDesc(fileId, null);
                    updateDesc(folderId, Long.toString(modifyTime));
                }
            }
        });
    }

    /**
     * Records the save time, puts the name on the skip list so a running full sync ignores it, and
     * uploads the file in the background.
     */
    @Override
    public void savePlaylist(String filename) {
        if(TextUtils.isEmpty(filename)){
            return;
        }
        long modifyTime = System.currentTimeMillis();
        getAppConfig().savePlaylistModifyTime(filename, modifyTime);
        synchronized (skipSyncList){
            skipSyncList.add(filename);
        }
        driveHandler.post(() -> {
            String folderId = findFolderId(CLOUD_FOLDER_NAME);
            if (folderId != null) {
                synchronized (driveHandler){
                    if(googleDrive == null || !wifiEnable){
                        return;
                    }
                    uploadFile(getAppConfig().getPlaylistDir(), folderId, filename);
                    updateDesc(folderId, Long.toString(modifyTime));
                }
            }
        });
    }

    /**
     * Records the deletion time so that generateEmptyFile finds the local time newer than the
     * cloud copy and writes the empty marker.
     */
    @Override
    public void removePlaylist(String filename) {
        if(TextUtils.isEmpty(filename)){
            return;
        }
        long modifyTime = System.currentTimeMillis();
        getAppConfig().savePlaylistModifyTime(filename, modifyTime);
        synchronized (skipSyncList){
            skipSyncList.add(filename);
        }
        driveHandler.post(() -> {
            String folderId = findFolderId(CLOUD_FOLDER_NAME);
            if (folderId != null) {
                synchronized (driveHandler){
                    if(googleDrive == null || !wifiEnable){
                        return;
                    }
                    generateEmptyFile(folderId, filename);
                    updateDesc(folderId, Long.toString(modifyTime));
                }
            }
        });
    }

    /**
     * Public trigger that does nothing without a client or wifi; syncCloud also ignores a call
     * while a sync is running.
     */
    public void syncPlaylist(){
        if(googleDrive != null && wifiEnable){
            syncCloud();
        }
    }
}
