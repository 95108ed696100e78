package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.widget.BrowseSortBar;
import com.velvenia.LuminController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ConfigManager;
import app.renderer.RendererController;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import app.upnp.viewmodel.UpnpViewModel;
import standin.platinum.ShadowLuminController;
import standin.platinum.ShadowSQLService;

/**
 * Discovery, picking the renderer, picking and unselecting the music library, with the
 * stand-in renderer and media server, run through the base flavour's MainActivity, or through the
 * view models that it starts where the browse screens would show the server's library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DeviceJobsTest {
    static final String RENDERER = "uuid:standin-renderer", SERVER = "uuid:standin-server";

    private static ActivityController<MainActivity> running;

    /** Launches MainActivity as the launcher does, with the sample library on the stand-in server. */
    static ActivityController<MainActivity> launch() {
        newProcess();
        System.setProperty("standin.library", "stubs/platinum-library.tsv");
        // the phone is on Wi-Fi
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        running = Robolectric.buildActivity(MainActivity.class).setup();
        return running;
    }

    /**
     * The start of the device part as MainActivity runs it (config, the Wi-Fi callback, onResume),
     * without the screens.
     */
    static UpnpViewModel start() {
        newProcess();
        System.setProperty("standin.library", "stubs/platinum-library.tsv");
        UpnpViewModel upnp = new UpnpViewModel();
        upnp.init();
        upnp.resumeLoop();
        upnp.showView();
        return upnp;
    }

    /** Lets the main looper and the controller's threads run until done holds (at most 15 s). */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static AppSettings settings() {
        return ConfigManager.getInstance().getAppConfig();
    }

    static String currentRenderer() {
        return LuminController.getInstance().getCurrentRenderer() == null ? null : LuminController.getInstance().getCurrentRenderer().getUUID();
    }

    static String currentServer() {
        return LuminController.getInstance().getCurrentServer() == null ? null : LuminController.getInstance().getCurrentServer().getUUID();
    }

    /** The app is closed, and the next test starts it, and the devices, as a new process would. */
    @After
    public void close() {
        if (running != null) {
            running.pause().stop().destroy();
            running = null;
        }
        newProcess();
    }

    /** Drops the controller of an earlier test (its threads and network) and the devices' state. */
    static void newProcess() {
        try {
            Field instance = RendererController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            RendererController rc = (RendererController) instance.get(null);
            if (rc != null) {
                for (Handler h : new Handler[] {rc.getHandler(), rc.getWorkerHandler(), rc.getServerHandler(), rc.getRendererHandler(),
                        rc.getDbHandler(), rc.getDownloadHandler()}) {
                    h.getLooper().quit();
                }
                ((app.control.PlayerController) rc.getPlayerController()).release();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLuminController.reset();
        ShadowSQLService.reset();
    }

    @Test
    public void discoveryFindsRendererAndServerSelectsTheRememberedOnesAndResumeDiscoversAgain() {
        // both were picked in an earlier run
        settings().setLastUpnpRendererUUID(RENDERER);
        settings().setLastUpnpServerUUID(SERVER);
        MainActivity activity = launch().get();
        await("the remembered renderer and server are selected again",
                () -> RENDERER.equals(settings().getRendererUUID()) && SERVER.equals(currentServer()));

        // the settings' lists show the renderer and the server found
        SettingsPages.open(activity);
        SettingsPages.row(activity, "Select a lumin");
        SettingsPages.find(activity, "Stand-in Renderer");
        SettingsPages.back(activity);
        libraryList(activity);
        SettingsPages.find(activity, "Stand-in Media Store");

        // in the background UPnP pauses; on return the app starts it again and subscribes anew
        running.pause().stop();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        await("UPnP paused", () -> !RendererController.getInstance().isReady());
        running.restart().resume();
        await("UPnP running and the renderer subscribed again",
                () -> RendererController.getInstance().isReady() && RENDERER.equals(settings().subscribedRendererUUID));
        assertEquals(RENDERER, currentRenderer());
    }

    @Test
    public void pickingTheRendererInTheListSelectsIt() {
        // the remembered renderer is gone, so the app waits for the user's choice
        settings().setLastUpnpRendererUUID("uuid:gone");
        MainActivity activity = launch().get();
        await("the renderer is found", () -> !RendererController.getInstance().getRendererList().isEmpty());
        assertNull(currentRenderer());

        SettingsPages.open(activity);
        SettingsPages.row(activity, "Select a lumin");
        SettingsPages.row(activity, "Stand-in Renderer");
        await("the renderer is selected", () -> RENDERER.equals(currentRenderer()));
        assertNull(SettingsPages.page(activity));
        assertEquals(RENDERER, settings().getRendererUUID());
        assertEquals(RENDERER, settings().getLastUpnpRendererUUID());
        await("its volume is shown", () -> Integer.valueOf(20).equals(settings().rendererVolume.getValue()));
    }

    /** The library list, from the settings button and the settings' library row. */
    private static void libraryList(MainActivity activity) {
        SettingsPages.open(activity);
        SettingsPages.row(activity, "Select a music library");
    }

    private static boolean libraryTabs(MainActivity activity) {
        return ((BrowseSortBar) activity.findViewById(ViewIds.bsb_sort)).availableSorts.contains(EBrowseSort.SONG);
    }

    private static void answerUnselect(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        SettingsPages.idle();
    }

    @Test
    public void pickingTheServerSelectsItAndUnselectingDropsIt() {
        MainActivity activity = launch().get();
        await("the server is found", () -> !RendererController.getInstance().getMediaServerList().isEmpty());
        libraryList(activity);
        SettingsPages.row(activity, "Stand-in Media Store");
        await("the server is selected", () -> SERVER.equals(currentServer()));
        assertEquals(SERVER, settings().getServerUUID());
        await("its library downloaded and its tabs shown", () -> settings().serverIsUpnpOnly() == Boolean.FALSE
                && !settings().isServerDBProcessing() && libraryTabs(activity));

        // the selected library again: the "unselect the music library" pop-up; Cancel keeps it
        libraryList(activity);
        SettingsPages.row(activity, "Stand-in Media Store");
        answerUnselect(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SERVER, currentServer());
        assertEquals(SERVER, settings().getServerUUID());

        libraryList(activity);
        SettingsPages.row(activity, "Stand-in Media Store");
        answerUnselect(DialogInterface.BUTTON_POSITIVE);
        await("the server is unselected and its tabs gone", () -> currentServer() == null && !libraryTabs(activity));
        assertTrue(settings().getServerUUID() == null || settings().getServerUUID().isEmpty());

        // the next start does not pick it again
        running.pause().stop();
        RuntimeEnvironment.getApplication().onCreate();
        launch();
        await("the renderer is selected", () -> RENDERER.equals(currentRenderer()));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(currentServer());
    }

    @Test
    public void whenTheRememberedRendererStaysAwayTheFoundOneIsTaken() {
        settings().setLastUpnpRendererUUID("uuid:gone");
        start();
        await("the renderer is found", () -> !RendererController.getInstance().getRendererList().isEmpty());
        // the app gives the remembered renderer 10 s to show up
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(currentRenderer());
        await("the found renderer is selected", () -> RENDERER.equals(currentRenderer()));
        assertEquals(RENDERER, settings().getRendererUUID());
    }

    @Test
    public void whenWifiComesBackTheAppSearchesTheNetworkAgain() {
        MainActivity activity = launch().get();
        await("the renderer is selected", () -> RENDERER.equals(currentRenderer()));
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // a SongCast sender comes on the network while the phone's Wi-Fi is off; the Wi-Fi that comes
        // back is a local one, without internet (so it is never validated)
        System.setProperty("standin.songcast.senders", "Kitchen:uuid:sender-kitchen");
        try {
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onAvailable(cm.getActiveNetwork());
            }
            await("the sender is found", () -> RendererController.getInstance().getSongCastDevices().size() == 1);
        } finally {
            System.clearProperty("standin.songcast.senders");
        }
    }
}
