/*
 * Drives LuminActivity against a local DriveServer to check playlist sync with Google Drive.
 * Before each test the server starts and GoogleCloudManager's static instance is cleared, so each
 * test makes its own manager. startWithSavedPlaylist builds the activity, waits for the renderer,
 * reports Wi-Fi and saves "Morning"; it also sets screen, which the @After teardown needs. After
 * sign-in, the tests poll the server through await until uploads, downloads, renames and deletes
 * appear.
 */
package com.velvenia.lumincontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ConfigManager;
import app.playlist2.LocalPlaylistViewModel;
import app.playlist2.PlaylistEditViewModel;
import app.renderer.RendererController;
import app.resource.ViewIds;

import com.drataro.upnpcontroller.view.setting.SettingFragment2;
import com.velvenia.lumincontroller.manager.GoogleCloudManager;
import com.velvenia.lumincontroller.view.LuminActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.google.DriveServer;
import standin.google.GoogleSignInStandIn;

/** The playlists of a signed-in Google account are kept in step with its Drive. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveSyncTest {
    /**
     * A new server per test, because JUnit makes a new instance of the class for each test method.
     */
    private final DriveServer drive = new DriveServer();
    private ActivityController<LuminActivity> screen;

    @Before
    public void startDrive() throws Exception {
        drive.start();
        // each test is a new app process: no Drive manager from an earlier test
        Field instance = GoogleCloudManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting a static field takes a null target; the next getInstance then builds a new
        // manager.
        instance.set(null, null);
    }

    @After
    public void stopDrive() {
        screen.pause().stop().destroy();
        drive.stop();
    }

    @Test
    public void afterSignInPlaylistsGoUpAndComeDownAndRenamesAndDeletesFollow() throws Exception {
        // another device of the same account has left a playlist on Drive
        DriveServer.DriveFile folder = drive.add("appDataFolder", "Lumin-playlist", null);
        // The remote playlist is a String array written with Java serialization inside a GZIP
        // stream. The same bytes are later compared with the downloaded local file.
        ByteArrayOutputStream evening = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(evening))) {
            out.writeObject(new String[]{"e1", "e2"});
        }
        drive.add(folder.id, "Evening", evening.toByteArray());

        LuminActivity activity = startWithSavedPlaylist();
        ViewModelProvider models = new ViewModelProvider(activity);
        // The directory is read only after start, because the application's start installs the
        // settings that name it.
        File dir = new File(ConfigManager.getInstance().getAppConfig().getPlaylistDir());

        activity.findViewById(ViewIds.iv_setting).performClick();
        ShadowLooper.idleMainLooper();
        View settings = activity.getSupportFragmentManager().findFragmentByTag(SettingFragment2.TAG).getView();
        RecyclerView list = settings.findViewById(ViewIds.rv_list);
        View login = null;
        // A RecyclerView binds only rows near the screen, so the loop scrolls one row at a time
        // until the sign-in button is laid out, or the adapter's rows run out.
        for (int row = 0; login == null && row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            ShadowLooper.idleMainLooper();
            login = settings.findViewById(R.id.gsb_login);
        }
        assertTrue(login.isShown());
        java.util.ArrayList<View> title = new java.util.ArrayList<>();
        settings.findViewsWithText(title, "Google Drive", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.stream().anyMatch(v -> "Google Drive".contentEquals(((android.widget.TextView) v).getText()))); // the section's title reads as words
        ((ViewGroup) login).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The sign-in screen is answered by hand: the intent started for a result is taken and
        // given back with RESULT_OK and a signed-in account.
        Intent signInScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signInScreen, Activity.RESULT_OK, GoogleSignInStandIn.signedIn("listener@example.com"));

        // A step of 0 seconds runs only tasks that are already due; the 20 ms real sleeps in await
        // let the background uploads progress.
        await(() -> drive.find(folder.id, "Morning") != null, 0);
        assertArrayEquals(Files.readAllBytes(new File(dir, "Morning").toPath()), drive.find(folder.id, "Morning").content);
        assertArrayEquals(evening.toByteArray(), Files.readAllBytes(new File(dir, "Evening").toPath()));
        // signed in, the sign-in row takes no room between "Google Drive" and the account row
        View row = settings.findViewById(R.id.gsb_login);
        // Climbs from the button to the RecyclerView's direct child, which is the row whose height
        // is measured.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertEquals(0, row.getHeight());

        LocalPlaylistViewModel playlists = models.get(LocalPlaylistViewModel.class);
        assertTrue(playlists.renamePlaylist("Morning", "Dawn"));
        // A renamed playlist leaves its old name on Drive as an empty file, as a deleted one does.
        await(() -> isMarkedDeleted(folder.id, "Morning"), 0);
        assertArrayEquals(Files.readAllBytes(new File(dir, "Dawn").toPath()), drive.find(folder.id, "Dawn").content);

        assertTrue(playlists.deletePlaylist("Evening"));
        await(() -> isMarkedDeleted(folder.id, "Evening"), 0);
    }

    @Test
    public void anUploadRefusedForStorageQuotaIsRetriedTwoMinutesLater() throws Exception {
        // A quota of 0 makes the server refuse the first upload; refused counts the refusals.
        drive.quota = 0;
        startWithSavedPlaylist();
        // Sign-in is handed straight to the manager here, without the settings UI.
        GoogleCloudManager.getInstance().handleGoogleSignInResult(GoogleSignInStandIn.signedIn("listener@example.com"));
        await(() -> drive.refused == 1, 0);
        drive.quota = Long.MAX_VALUE;
        String folderId = drive.find("appDataFolder", "Lumin-playlist").id;
        // Each step advances the main looper by 10 s, so the two-minute retry is due after about
        // 12 steps, well within await's 500.
        await(() -> drive.find(folderId, "Morning") != null, 10);
    }

    /** The app started with Wi-Fi on and one playlist, "Morning", saved while signed out. */
    private LuminActivity startWithSavedPlaylist() {
        // setup() takes the activity through create, start, resume and visible.
        screen = Robolectric.buildActivity(LuminActivity.class).setup();
        LuminActivity activity = screen.get();
        // the stand-in renderer is found and selected; the Google row shows once it is ready
        for (int second = 0; second < 10 && !RendererController.getInstance().isRendererReady(); second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Wi-Fi comes up (sync runs only on Wi-Fi)
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Every network callback registered with the shadow is called by hand, because nothing in
        // the test environment reports a network on its own.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        ViewModelProvider models = new ViewModelProvider(activity);
        // Saves "Morning" with two entries through the same view model the UI uses, so the sync
        // treats it as a local playlist.
        models.get(PlaylistEditViewModel.class).writePlaylistFile(new ArrayList<>(Arrays.asList("m1", "m2")), "Morning");
        return activity;
    }

    /** A playlist deleted on one device stays on Drive as an empty file (replaced by delete, then create). */
    private boolean isMarkedDeleted(String folderId, String name) {
        DriveServer.DriveFile file = drive.find(folderId, name);
        // A missing file does not count as deleted; only a file with zero bytes of content does.
        return file != null && file.content.length == 0;
    }

    /**
     * Makes up to 500 attempts; each one advances the main looper by secondsPerStep and sleeps 20
     * ms of real time for other threads. The final assert fails the test if the condition is still
     * false.
     */
    private static void await(BooleanSupplier done, int secondsPerStep) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(secondsPerStep, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
