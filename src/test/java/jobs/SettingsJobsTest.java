/*
 * Robolectric tests that drive the settings screens of MainActivity and check what reaches the
 * device shadows, the JobScheduler, the window flags and the stored settings. Each test sets any
 * device-shaping system properties before start(), launches the activity and waits for a renderer.
 * It then opens pages through SettingsPages, reads their text with texts(), and works the controls
 * that the RecyclerView shows under each title row through below(), choose(), chosen() and type().
 * Device-side state is read by reflection from static fields of ShadowLuminController, and await()
 * pumps the main looper until a condition holds. restart() re-runs the application's onCreate so a
 * test can check that a value was stored and not only held in memory.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.service.RendererJobService;
import com.drataro.upnpcontroller.view.MainActivity;
import com.velvenia.LuminController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse.UpgradeDialog;
import app.browse.WebViewDialog;
import app.device.DigitalInput;
import app.hint.HintDialog;
import app.renderer.RendererController;
import app.settings.LanguageViewModel;
import app.settings2.AppSettings;
import app.viewmodel.HintViewModel;
import n0.FirmwareUpdateType;
import standin.platinum.ShadowLuminController;

/**
 * Device about pages, firmware check, keep screen on,
 * renderer and server options, app options, language, about, start-up hints and exit, run in the
 * base flavour against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SettingsJobsTest {
    /**
     * Set by start() and read through controller.get() wherever the activity may have been
     * recreated (language or theme changes), because the first MainActivity instance is then
     * stale.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the main screen (as DeviceJobsTest does) and waits until the stand-in renderer is selected. */
    private MainActivity start() {
        // Launching is shared with DeviceJobsTest, so both suites bring the activity up the same
        // way.
        controller = DeviceJobsTest.launch();
        // Settings rows such as Player options depend on a current renderer, so no test may open a
        // page before this wait succeeds.
        await(() -> RendererController.getInstance().getCurrentRenderer() != null);
        return controller.get();
    }

    /** Each test starts as a new process would, without the singletons of the one before. */
    @Before
    public void newProcess() {
        // Cleared before the launch in start(), so the activity cannot pick up the now-playing
        // object left behind by the previous test through this static field.
        NowPlayingState.instance = null;
    }

    /**
     * Removes the properties that tests set before start(), so a later test in the same JVM does
     * not inherit an offered firmware or a feature list; forgetTheDevicesGiven clears the
     * remaining ones.
     */
    @After
    public void stop() {
        System.clearProperty("standin.renderer.firmwareNew");
        System.clearProperty("standin.server.firmwareNew");
        System.clearProperty("standin.renderer.features");
        // A fresh DeviceJobsTest is created only so that its close() teardown can run for this
        // suite as well.
        new DeviceJobsTest().close();
    }

    /**
     * Read after restart() or after an await, so each call fetches whatever config ConfigManager
     * holds at that moment instead of caching one object.
     */
    private static AppSettings settings() {
        return ConfigManager.getInstance().getAppConfig();
    }

    /** Runs the main looper (and lets the device threads answer) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Checks the condition before each round, so it returns at once when the condition already
        // holds. Otherwise it runs at most 200 rounds, each advancing the main looper by 50 ms and
        // sleeping 10 ms of real time so the device threads can answer. That is up to 10 s of
        // looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is evaluated once more after the loop, so a timeout fails with this
        // message instead of returning silently.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * A fixed wait for when no condition can be named, such as a dialog or page appearing. Twenty
     * rounds of 50 ms advance the looper by 1 s and sleep at least 100 ms of real time.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A value the stand-in devices hold now (a field of the stand-in). */
    private static Object standIn(String field) {
        // The field is looked up by name on the shadow class and read with a null target, so it
        // must be static. A misspelt name fails the test through the AssertionError below.
        try {
            Field value = ShadowLuminController.class.getDeclaredField(field);
            value.setAccessible(true);
            // Returns the live object rather than a copy of its value, which lets the
            // factory-reset test compare identities to see that a device object was replaced.
            return value.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in renderer's or server's option as it holds it now. */
    private static Object device(String option) {
        // Gives null when the option key is absent, and the factory-reset test relies on this to
        // show that an option was wiped.
        return ((Map<?, ?>) standIn("options")).get(option);
    }

    /**
     * Walks the tree depth-first and appends every TextView's text plus a newline, ignoring
     * visibility. EditText and Button are TextViews, so typed values and button labels are
     * included too. Assertions such as "Name\nDen\n" therefore depend on a label and its value
     * being adjacent in child order.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Taps the settings button, then the rows named, and gives the texts of the page they open. */
    private String page(String... rows) {
        // Always starts from the settings root, so the rows are tapped in order from there. For
        // example, page("Player options", "About") opens the root, then the player options, then
        // its About page. With no rows it returns the root page's text.
        SettingsPages.open(controller.get());
        for (String row : rows) {
            SettingsPages.row(controller.get(), row);
        }
        // Only the page on top, as reported by SettingsPages.page, is read, so text from pages
        // underneath does not leak into the result.
        return texts(SettingsPages.page(controller.get()).requireView());
    }

    /** Starts the app's settings again, as a new process would (MainApplication.onCreate). */
    private static void restart() {
        // The same Application object runs onCreate again and the test thread keeps going.
        // Anything asserted afterwards must have been restored by that onCreate from what the app
        // saved.
        RuntimeEnvironment.getApplication().onCreate();
    }

    // ---- about a server, server options

    @Test
    public void serverAboutShowsTheStandInsModelAndItsNameCanBeChanged() {
        // Picking the library makes the server current, which the Library options rows need.
        MainActivity activity = start();
        LibraryJobsTest.pickLibrary(activity);
        assertTrue(page("Library options", "About").contains("Orbit O1 Media Store"));

        page("Library options");
        // The name goes through the field under the name row and the keyboard's Done action, the
        // same way a user commits it.
        type(activity, app.resource.StringResources.lumin_name, "Den Store");
        await(() -> "Den Store".equals(LuminController.getInstance().getCurrentServer().getFriendlyName()));
        // Reopening rebuilds the page, so the field's value now comes from the app's state and not
        // from the text just typed.
        page("Library options"); // opened again
        assertEquals("Den Store", field(activity, app.resource.StringResources.lumin_name).getText().toString());
        String about = page("Library options", "About"); // the About page shows the new name
        assertTrue(about, about.contains("Name\nDen Store\n"));
        // Eleven seconds of looper time passes the 10 s window. After that, the root's library row
        // can only show the new name if the server itself reports it.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // past the 10 s the app holds the name typed: the library row reads the device
        String root = page();
        assertTrue(root, root.contains("Den Store"));
    }

    // ---- firmware check

    @Test
    public void dailyFirmwareCheckOffersTheRenderersNewVersionToAcceptOrCancel() throws Exception {
        // Set before start(), so the shadow renderer already offers this firmware description when
        // the job asks it.
        System.setProperty("standin.renderer.firmwareNew", "{\"id\":7,\"date\":20260101,\"name\":\"7.1.0\"}");
        MainActivity activity = start();
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        page("Player options");
        // Choosing No first and checking that no job is pending shows that Yes, on the next line,
        // is what schedules the job. It also shows that No cancels a job left from launch.
        choose(activity, app.resource.StringResources.check_for_firmware_updates, app.resource.StringResources.no);
        assertNull(scheduler.getPendingJob(FirmwareUpdateType.CHECK_RENDERER_FW_UPDATE.code));
        choose(activity, app.resource.StringResources.check_for_firmware_updates, app.resource.StringResources.yes);
        // The job id is the check type's code, so this looks up exactly the renderer check and not
        // the server one.
        JobInfo job = scheduler.getPendingJob(FirmwareUpdateType.CHECK_RENDERER_FW_UPDATE.code);
        assertNotNull(job);

        // The scheduler is not run. The service's onStartJob is called directly with parameters
        // built from the pending job, as the system would pass them.
        Robolectric.setupService(RendererJobService.class).onStartJob(parameters(job));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG) != null);
        // The dialog fragment can exist before its view is filled in, so idling lets its content
        // bind before it is read.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG);
        assertTrue(texts(dialog.requireView()).contains("7.1.0"));
        assertTrue(texts(dialog.requireView()).contains("Stand-in Renderer\n")); // the header names the device
        assertTrue(keptOn(activity)); // the screen stays on while the upgrade dialog is open

        // Accepting moves the dialog to its downloading state, which the await below looks for by
        // the localized "downloading" text.
        dialog.requireView().findViewById(app.resource.ViewIds.tv_yes).performClick();
        String downloading = activity.getString(app.resource.StringResources.downloading);
        await(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG);
            return shown != null && shown.getView() != null && texts(shown.getView()).contains(downloading);
        });

        // cancelling the download does not start it again
        activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG).requireView().findViewById(app.resource.ViewIds.tv_no).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG));
    }

    @Test
    public void switchingTheFirmwareCheckOffCancelsTheDailyCheckAndIsKept() {
        // The check is switched on first so that switching it off has a pending job to cancel.
        MainActivity activity = start();
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        page("Player options");
        choose(activity, app.resource.StringResources.check_for_firmware_updates, app.resource.StringResources.yes);
        assertNotNull(scheduler.getPendingJob(FirmwareUpdateType.CHECK_RENDERER_FW_UPDATE.code));
        choose(activity, app.resource.StringResources.check_for_firmware_updates, app.resource.StringResources.no);
        assertNull(scheduler.getPendingJob(FirmwareUpdateType.CHECK_RENDERER_FW_UPDATE.code));
        // After the settings are reloaded, the selector must still mark No, which shows the choice
        // was stored.
        restart();
        page("Player options");
        assertEquals(activity.getString(app.resource.StringResources.no), chosen(activity, app.resource.StringResources.check_for_firmware_updates));
    }

    /** What the system hands the job service when the scheduled job runs. */
    private static JobParameters parameters(JobInfo job) throws ReflectiveOperationException {
        // Starts from the first declared constructor and keeps any constructor with strictly more
        // parameters. On a tie the earlier one wins, so the result is the widest signature the
        // platform class declares.
        java.lang.reflect.Constructor<?> widest = JobParameters.class.getDeclaredConstructors()[0];
        for (java.lang.reflect.Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            widest = c.getParameterCount() > widest.getParameterCount() ? c : widest;
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each PersistableBundle parameter gets the job's extras and each int gets the job id.
            // Every boolean is false and every other reference type is null, so only the id and
            // extras carry real data into onStartJob.
            values[i] = types[i] == PersistableBundle.class ? job.getExtras()
                    : types[i] == int.class ? job.getId() : types[i] == boolean.class ? false : null;
        }
        // The widest constructor is not public, so access must be opened before newInstance.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(values);
    }

    // ---- keep the screen on

    @Test
    public void screenStaysOnWhileChargingOrPlayingWhenSoChosen() {
        MainActivity activity = start();
        // With no rows, page() leaves the app's own options open, where the auto-lock selector
        // lives.
        page(); // the app's options
        // With the Charging option chosen, the app is expected to follow the sticky battery
        // broadcast. The two awaits check that charging sets the flag and discharging clears it.
        choose(activity, app.resource.StringResources.disable_auto_lock, app.resource.StringResources.charging);
        // A sticky broadcast is used because it is also delivered to a receiver registered later,
        // so the order of registration and sending does not matter.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        await(() -> keptOn(activity));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        await(() -> !keptOn(activity));

        // Switching to the Playing option makes playback state, not battery state, decide the
        // flag.
        choose(activity, app.resource.StringResources.disable_auto_lock, app.resource.StringResources.playing);
        RendererController.getInstance().addToQueue(new String[] {PlaybackJobsTest.track(1, "Morning Light", "The Quay Trio", "Harbour Songs", 245)});
        // The play button can only start something once the renderer's playlist holds the queued
        // track.
        await(() -> LuminController.getInstance().getCurrentPlaylist().length == 1);
        activity.findViewById(app.resource.ViewIds.v_now_playing_play).performClick();
        await(() -> keptOn(activity));
        // The second tap on the same button pauses, and the flag must clear again.
        activity.findViewById(app.resource.ViewIds.v_now_playing_play).performClick();
        await(() -> !keptOn(activity));
    }

    private static boolean keptOn(MainActivity activity) {
        // Masks one bit of the window's layout flags, so any other flags set on the window do not
        // affect the result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    // ---- services and outputs on the renderer

    @Test
    public void radioSpotifyPlexAndOutputSwitchesReachTheRenderer() {
        // The feature list decides which renderer sub-pages exist. Radio, the two
        // streaming-service pages and the audio output rows need their entries here.
        System.setProperty("standin.renderer.features", "VolumeControl,Amp,MagicAudio,Radio,Plex,Spotify,X1");
        MainActivity activity = start();
        page("Player options", activity.getString(app.resource.StringResources.internet_radio_setting));
        choose(activity, app.resource.StringResources.default_radio_stations, app.resource.StringResources.on);
        page("Player options", activity.getString(app.resource.StringResources.spotify_setting));
        choose(activity, app.resource.StringResources.spotify_connect, app.resource.StringResources.on);
        page("Player options", activity.getString(app.resource.StringResources.digital_audio_output_setting));
        // the first visit shows the output as the renderer has it: on
        await(() -> activity.getString(app.resource.StringResources.on).equals(chosen(activity, app.resource.StringResources.coaxial_rca_output)));
        choose(activity, app.resource.StringResources.coaxial_rca_output, app.resource.StringResources.off);
        // Opening the sign-in row is what sends that service's setting to the renderer, and the
        // await below checks it through the "Plex" option key.
        page("Player options", activity.getString(app.resource.StringResources.plex_setting), activity.getString(app.resource.StringResources.plex_sign_in));
        // All four values are read from the shadow's options map. The output key is "OutputEnable"
        // followed by the coaxial input's value, so it names that single output.
        await(() -> Boolean.TRUE.equals(device("DefaultRadio")) && Boolean.TRUE.equals(device("Spotify")) && Boolean.TRUE.equals(device("Plex"))
                && Boolean.FALSE.equals(device("OutputEnable" + DigitalInput.COAXIAL.getValue())));
    }

    // ---- the rows the renderer options offer follow what the renderer supports

    @Test
    public void rendererOptionsOfferRadioSettingsForARadioRenderer() {
        System.setProperty("standin.renderer.features", "VolumeControl,Radio");
        start();
        // The Player options rows are built from this flag, so the page is opened only once the
        // app has learned that the renderer supports radio.
        await(() -> settings().currentRendererSupportRadio.getValue() == Boolean.TRUE);
        page("Player options");
        // Finding the radio row on the freshly opened page is the whole check.
        SettingsPages.find(controller.get(), controller.get().getString(app.resource.StringResources.internet_radio_setting));
    }

    // ---- renderer options

    @Test
    public void maxVolumeAndNameReachTheRenderer() {
        System.setProperty("standin.renderer.features", "VolumeControl,MQA");
        MainActivity activity = start();
        page("Player options");
        // a tap on the max volume bar, three sevenths along its 30 to 100
        android.widget.SeekBar bar = below(activity, app.resource.StringResources.max_vol).findViewById(app.resource.ViewIds.sb_data);
        // The touch lands three sevenths along the track between the paddings. The bar spans 30 to
        // 100, a range of 70, so 3/7 of 70 is 30 and the value becomes 30 + 30 = 60, the figure
        // the await expects.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / 7f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same point make a tap. The zero times only matter to the bar's
            // own touch handling.
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        await(() -> Integer.valueOf(60).equals(standIn("maxVolume")));
        type(activity, app.resource.StringResources.lumin_name, "Den");
        await(() -> "Den".equals(standIn("room")));

        page("Player options"); // opened again
        assertEquals("Den", field(activity, app.resource.StringResources.lumin_name).getText().toString());
        // The bar's progress counts up from the 30 minimum, so a maximum volume of 60 shows as
        // progress 60 - 30 = 30.
        assertEquals(60 - 30, ((android.widget.SeekBar) below(activity, app.resource.StringResources.max_vol).findViewById(app.resource.ViewIds.sb_data)).getProgress());
    }

    // ---- app options

    @Test
    public void appOptionsPersistAcrossARestartOfTheSettings() {
        MainActivity activity = start();
        page(); // the app's options
        int[] options = {app.resource.StringResources.tap_on_song_list, app.resource.StringResources.add_album_to_playlist,
                app.resource.StringResources.tap_to_play_in_playlist, app.resource.StringResources.confirm_when_clear_playlist,
                app.resource.StringResources.follow_now_playing, app.resource.StringResources.disable_auto_lock,
                app.resource.StringResources.artwork_description_alignment, app.resource.StringResources.group_by_album_in_playlist,
                app.resource.StringResources.playlist_numbering, app.resource.StringResources.group_album_by,
                app.resource.StringResources.group_by_musical_work, app.resource.StringResources.artist_or_composer_sorted_by,
                app.resource.StringResources.composer_tab, app.resource.StringResources.full_screen_album_art_metadata_display,
                app.resource.StringResources.a_z_index_bar, app.resource.StringResources.search_mode};
        // Remembers, for each option title, the label that was tapped, so the values can be
        // compared after the restart.
        Map<Integer, String> picked = new java.util.HashMap<>();
        for (int option : options) {
            String now = chosen(activity, option);
            ViewGroup labels = below(activity, option).findViewById(app.resource.ViewIds.rv_sub_data);
            // Walks the selector's labels in order and taps the first one that is not the current
            // choice, so every option really changes. The loop ends as soon as that option has an
            // entry in the map.
            for (int i = 0; !picked.containsKey(option); i++) {
                String label = ((TextView) labels.getChildAt(i).findViewById(app.resource.ViewIds.tv_data)).getText().toString();
                if (!label.equals(now)) { // another option than the one chosen now
                    picked.put(option, label);
                    // The tap is limited to this selector's labels, because words like On or Off
                    // appear in many selectors on the page.
                    clickText(labels, label);
                    SettingsPages.idle();
                }
            }
        }
        restart();
        page();
        for (int option : options) {
            // The option's own title is the failure message, so a failing option is named in the
            // report.
            assertEquals(activity.getString(option), picked.get(option), chosen(activity, option));
        }
    }

    // ---- language

    @Test
    public void chosenLanguageAppliesToTheScreenAndPersists() {
        start();
        page("About", "Language");
        // Picking a language recreates the activity, and pickLanguage waits for that. The next
        // page() therefore reads the new activity in the chosen language.
        pickLanguage("日本語");
        assertTrue(page("このアプリについて").contains("言語")); // About, Language
        restart();
        // A new view model reads the language from storage after restart(), so "ja" shows that the
        // choice was saved under that code.
        assertEquals("ja", new LanguageViewModel().getLanguage());
    }

    // ---- about the app

    @Test
    public void aboutShowsTheAppVersionAndItsHelpOpensTheHelpPage() {
        MainActivity activity = start();
        // The version text must appear somewhere on the About page, anywhere in its text.
        assertTrue(page("About").contains("9.1.3"));
        // The About page is the fragment in the settings container, and the help row is looked up
        // inside its view only.
        Fragment about = activity.getSupportFragmentManager().findFragmentById(app.resource.ViewIds.fl_setting);
        clickText(about.requireView(), activity.getString(app.resource.StringResources.help));
        idle();
        Fragment help = activity.getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG);
        assertNotNull(help);
        // The help dialog must receive exactly the about URL held in the settings, under the
        // argument key the dialog reads.
        assertEquals(settings().getAboutUrl(), help.requireArguments().getString("WEB_VIEW_URL_KEY"));
    }

    /** Clicks the row that shows this text. */
    private static void clickText(View root, String text) {
        // Finds the first TextView whose text equals the given text, then climbs to the nearest
        // ancestor that has a click listener. A tap on a row's label thus reaches the row that
        // handles it.
        View view = find(root, text);
        assertNotNull(text, view);
        // The climb stops at the top of the view tree when no ancestor listens, and that topmost
        // view is then clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled or spanned text
        // still matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order and returns the first match, so an earlier view
        // with the same text wins. It returns null when no view shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- start-up hints

    @Test
    public void hintsPageThroughAndCanBeTurnedOff() {
        MainActivity activity = start();
        // The start-up hint dialog appears after launch, so idling gives it time to be added
        // before it is looked up.
        idle();
        DialogFragment hints = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(HintDialog.TAG);
        assertNotNull(hints);
        // The page index is read from the activity-scoped view model, which is the state the
        // dialog's pages step through.
        HintViewModel pages = new ViewModelProvider(activity).get(HintViewModel.class);
        click(hints, app.resource.ViewIds.tv_next);
        // Back on the dialog's second page must step back to page 0 and leave the dialog open, as
        // the next two assertions check.
        hints.requireDialog().onBackPressed(); // back on a later page goes to the page before
        idle();
        assertEquals(0, (int) pages.currentPage.getValue());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HintDialog.TAG));
        // From page 0, each Next tap must raise the index by one until the last page, PAGE_COUNT -
        // 1.
        for (int page = 1; page < HintViewModel.PAGE_COUNT; page++) {
            click(hints, app.resource.ViewIds.tv_next);
            assertEquals(page, (int) pages.currentPage.getValue());
        }
        click(hints, app.resource.ViewIds.tv_close);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(HintDialog.TAG));
        // Closing the hints opens a follow-up alert. Its negative button is taken as the choice
        // not to show the hints again, which the check after restart() confirms.
        androidx.appcompat.app.AlertDialog again = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        again.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        restart();
        assertFalse(settings().getShowAppHint());
    }

    /** Clicks the view with that id on the page the dialog shows now. */
    private static void click(DialogFragment dialog, int id) {
        // The dialog shows each hint page as a child fragment in its content frame, so the view id
        // is looked up in the page shown now, and idling lets the next page replace it.
        Fragment page = dialog.getChildFragmentManager().findFragmentById(app.resource.ViewIds.fl_content);
        page.requireView().findViewById(id).performClick();
        idle();
    }

    // ---- exit

    @Test
    public void backClosesAnOpenPageThenTwoPressesWithinTwoSecondsExit() {
        // Turning the hints off before launch keeps their dialog from taking the back presses.
        settings().setShowAppHint(false);
        MainActivity activity = start();
        // Three looper seconds pass first, so the two-second exit window starts only with the back
        // presses below.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // a device is up for longer than the two seconds
        page("About");
        activity.onBackPressed(); // closes the open settings pages first
        idle();
        // The second press closes the settings root, so the settings container is empty
        // afterwards.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(app.resource.ViewIds.fl_setting));
        // The first press with nothing open only shows the exit toast and leaves the activity
        // running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(app.resource.StringResources.exit_confirm_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No looper time passes between the two presses, so this one falls inside the two-second
        // window and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // ---- pressed from the start: what the stand-in renderer reports of itself

    @Test
    public void rendererAboutShowsItsFirmwareAndReleaseDate() {
        MainActivity activity = start();
        String about = page("Player options", "About");
        // The labels and values must be adjacent in this exact order, ending with the release-note
        // row's label.
        assertTrue(about, about.contains("Firmware\n6.2.0\nRelease date\n2025-03-01\n" + activity.getString(app.resource.StringResources.setting_release_note)));
    }

    @Test
    public void acceptedFirmwareCountsItsDownloadUntilTheRendererIsBackWithIt() throws Exception {
        MainActivity activity = start();
        // Renaming first shows that the name survives the upgrade, because the renderer comes back
        // still reporting it.
        page("Player options"); // renamed, then updated, it comes back under its new name
        type(activity, app.resource.StringResources.lumin_name, "Den");
        await(() -> "Den".equals(standIn("room")));
        dailyCheckFinds(activity, "renderer", "{\"id\":7,\"date\":20260101,\"name\":\"7.1.0\"}", FirmwareUpdateType.CHECK_RENDERER_FW_UPDATE);
        upgrade(activity, "6.2.0", "7.1.0");
        String about = page("Player options", "About");
        assertTrue(about, about.contains("Name\nDen\nFirmware\n7.1.0\n"));
        // the release notes opened from there are the new version's: the app took the version the renderer reported
        clickText(SettingsPages.page(activity).requireView(), activity.getString(app.resource.StringResources.setting_release_note));
        idle();
        Fragment notes = activity.getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG);
        // The release-note URL ends with the version's fragment, which shows the app took the
        // version the renderer reported after the upgrade.
        assertTrue(notes.requireArguments().getString("WEB_VIEW_URL_KEY").endsWith("#7.1.0"));
        // The renderer list must show the kept name as a whole line of text.
        assertTrue(page("Select a lumin").contains("\nDen\n"));
    }

    @Test
    public void acceptedServerFirmwareCountsItsDownloadUntilTheServerIsBackWithIt() throws Exception {
        MainActivity activity = start();
        // The server path mirrors the renderer test above but goes through the library pages and
        // the server check.
        LibraryJobsTest.pickLibrary(activity);
        page("Library options");
        type(activity, app.resource.StringResources.lumin_name, "Den Store");
        await(() -> "Den Store".equals(LuminController.getInstance().getCurrentServer().getFriendlyName()));
        dailyCheckFinds(activity, "server", "{\"id\":4,\"date\":20260201,\"name\":\"4.0.0\"}", FirmwareUpdateType.CHECK_SERVER_FW_UPDATE);
        upgrade(activity, "3.1.0", "4.0.0");
        String about = page("Library options", "About");
        assertTrue(about, about.contains("Name\nDen Store\nFirmware\n4.0.0\n"));
        // The library list must show the kept server name as a whole line.
        assertTrue(page("Select a music library").contains("\nDen Store\n"));
    }

    // ---- a factory reset, held and said Yes to, resets the device and restarts it

    @Test
    public void heldFactoryResetsResetTheRendererAndTheServerWhichComeBack() {
        MainActivity activity = start();
        page("Player options");
        type(activity, app.resource.StringResources.lumin_name, "Den");
        // The rename is confirmed on the device first, so the name check after the reset has
        // something to undo.
        await(() -> "Den".equals(standIn("room")));
        page("Player options", "About");
        // The DNS option is switched on so the reset can be seen to remove it from the shadow's
        // options.
        choose(activity, app.resource.StringResources.use_google_dns, app.resource.StringResources.on);
        await(() -> Boolean.TRUE.equals(device("PublicDNS")));
        // The current device object is kept so the await below can detect, by identity, that the
        // reset replaced it.
        Object renderer = standIn("foundRenderer");
        holdAndSayYes(activity, app.resource.StringResources.press_and_hold_to_factory_reset);
        await(() -> standIn("foundRenderer") != renderer && RendererController.getInstance().getCurrentRenderer() != null);
        // A null value means the key was removed from the options map, not merely set to false.
        assertNull(device("PublicDNS"));
        // After the reset the renderer reports its default name again, not the one it was renamed
        // to.
        assertEquals("Stand-in Renderer", LuminController.getInstance().getCurrentRenderer().getFriendlyName()); // its own name again

        LibraryJobsTest.pickLibrary(activity);
        page("Library options");
        type(activity, app.resource.StringResources.lumin_name, "Den Store");
        await(() -> "Den Store".equals(LuminController.getInstance().getCurrentServer().getFriendlyName()));
        Object server = standIn("foundServer");
        page("Library options", "About");
        holdAndSayYes(activity, app.resource.StringResources.press_and_hold_to_reset_database);
        // The server reset is detected the same way, by a new found-server object and a current
        // server being selected again.
        await(() -> standIn("foundServer") != server && LuminController.getInstance().getCurrentServer() != null);
        assertEquals("Stand-in Media Store", LuminController.getInstance().getCurrentServer().getFriendlyName());
    }

    /** On the device's open options page, the daily check switched on finds the version now offered when it runs. */
    private static void dailyCheckFinds(MainActivity activity, String kind, String version, FirmwareUpdateType type) throws Exception {
        // Yes schedules the check. The firmware is offered only after that and before the job
        // runs, so the offer is seen on this run alone. An options page with the firmware-check
        // row must already be open.
        choose(activity, app.resource.StringResources.check_for_firmware_updates, app.resource.StringResources.yes);
        System.setProperty("standin." + kind + ".firmwareNew", version);
        // Looks up the pending job by the check type's code and runs it through the same parameter
        // building as the daily-check test.
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(type.code);
        Robolectric.setupService(RendererJobService.class).onStartJob(parameters(job));
    }

    /** Holds a finger on the open page's row for 3.5 s, then taps Yes in the warning it opens. */
    static void holdAndSayYes(MainActivity activity, int row) {
        // The hold must go to the whole list item, so the climb stops at the view whose parent is
        // the RecyclerView.
        View cell = SettingsPages.find(activity, activity.getString(row));
        while (!(cell.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            cell = (View) cell.getParent();
        }
        // Both events use the uptime read before the looper is advanced. The UP event's time of
        // now + 3500 tells the view that the finger was held for 3.5 s.
        long now = android.os.SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the looper by 3.5 s lets the long-press timers fire while the finger is down.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 3500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling lets the warning alert appear before its positive button is pressed.
        idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Says Yes to the upgrade dialog's offer, watches it count the download up to the upgrade, and
     * waits while the device installs it and restarts, until the dialog closes.
     */
    private static void upgrade(MainActivity activity, String from, String to) {
        // Waits for the upgrade dialog to name the offered version, because the dialog can appear
        // before the offer is filled in.
        await(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG);
            return shown != null && shown.getView() != null && texts(shown.getView()).contains(to);
        });
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG)).requireView();
        assertTrue(texts(dialog), texts(dialog).contains(from) && texts(dialog).contains(to));
        dialog.findViewById(app.resource.ViewIds.tv_yes).performClick();
        // A sorted set gathers the distinct percentages seen while the download runs. Repeated
        // readings of the same value count once.
        java.util.Set<String> counted = new java.util.TreeSet<>();
        String upgrading = activity.getString(app.resource.StringResources.upgrading);
        await(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG);
            String now = shown == null || shown.getView() == null ? "" : texts(shown.getView());
            // Only the first percentage in the dialog's text is taken on each poll.
            java.util.regex.Matcher percent = java.util.regex.Pattern.compile("\\d+%").matcher(now);
            if (percent.find()) {
                counted.add(percent.group());
            }
            return now.contains(upgrading);
        });
        // More than three distinct values, for example 10%, 40%, 70% and 90%, show that the dialog
        // counted the download in steps rather than jumping to the end.
        assertTrue(counted.toString(), counted.size() > 3);
        await(() -> {
            // Each poll also advances the looper by 5 s, so the install and restart timing can run
            // its course within the await's 200 rounds.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return activity.getSupportFragmentManager().findFragmentByTag(UpgradeDialog.TAG) == null;
        });
    }

    @Test
    public void plexSignInShowsThePinTheRendererGot() {
        System.setProperty("standin.renderer.features", "VolumeControl,Plex");
        MainActivity activity = start();
        page("Player options", "Plex setting", "Plex sign in");
        // Waits for a dialog that is showing and contains the code the controller cached, so the
        // pin on screen is the one the renderer returned.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(LuminController.getInstance().getPlexCodeCache()));
        String pin = LuminController.getInstance().getPlexCodeCache();
        // The pin read from the controller must be exactly four characters.
        assertEquals(4, pin.length());
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(app.resource.StringResources.plex_sign_in_msg)));
    }

    @Test
    public void renamedRendererReportsItsNewName() {
        MainActivity activity = start();
        page("Player options");
        // findViewById returns the first match in the page, which on Player options is the name
        // field.
        android.widget.EditText name = SettingsPages.page(activity).requireView().findViewById(app.resource.ViewIds.et_data);
        name.requestFocus();
        name.setText("Den");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> "Den".equals(LuminController.getInstance().getCurrentRenderer().getFriendlyName()));
        // the settings closed and opened again ask the renderer about itself
        while (SettingsPages.page(activity) != null) {
            SettingsPages.back(activity);
        }
        page("Player options");
        SettingsPages.row(activity, "About");
        String about = texts(SettingsPages.page(activity).requireView());
        assertTrue(about, about.contains("Name\nDen\n"));
    }

    @Test
    public void rendererOptionsShowVolumeOutputAndMultiRoomRows() {
        // The feature list selects which rows appear. Rows for features left out must take no
        // room.
        System.setProperty("standin.renderer.features", "VolumeControl,Amp,MagicAudio,LEDControl,MQA");
        MainActivity activity = start();
        page("Player options");
        // a row the renderer does not offer takes no room
        ViewGroup rows = SettingsPages.page(activity).requireView().findViewById(app.resource.ViewIds.rv_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(texts(rows), rows.getChildAt(i).getHeight() == 0 || showsSomething(rows.getChildAt(i)));
        }
        // in the order they show
        for (int row : new int[] {app.resource.StringResources.volume_control, app.resource.StringResources.digital_audio_output_setting,
                app.resource.StringResources.max_vol, app.resource.StringResources.analog_audio_output_level,
                app.resource.StringResources.de_emphasis_for_441khz_cd_files, app.resource.StringResources.multi_room}) {
            SettingsPages.find(activity, activity.getString(row));
        }
        // the max volume shown is the one the renderer reports
        SettingsPages.find(activity, activity.getString(app.resource.StringResources.max_vol));
        // The max-volume title followed by 100 shows that the value displayed is the one the
        // renderer reports.
        assertTrue(SettingsPages.texts(SettingsPages.page(activity).requireView()).contains(activity.getString(app.resource.StringResources.max_vol) + "\n100\n"));
        SettingsPages.back(activity);
        // After going back to the root, the digital output sub-page is opened to find the coaxial
        // output row that these features provide.
        SettingsPages.row(activity, "Player options");
        SettingsPages.row(activity, activity.getString(app.resource.StringResources.digital_audio_output_setting));
        SettingsPages.find(activity, activity.getString(app.resource.StringResources.coaxial_bnc_output));
    }

    private static boolean showsSomething(View view) {
        // Returns true as soon as any descendant does. The visibility check applies only to leaf
        // views, so an empty ViewGroup counts as showing nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return !(view instanceof ViewGroup) && view.getVisibility() == View.VISIBLE;
    }

    // ---- the settings root: the settings button opens it, each row opens its page and the back arrows close them

    @Test
    public void theSettingsButtonOpensTheRootWhoseRowsOpenTheirPagesAndTheBackArrowsCloseThem() {
        MainActivity activity = start();
        // Loading the server makes the two library rows lead to their pages, and the await waits
        // until it is current.
        RendererController.getInstance().loadServer("uuid:standin-server");
        await(() -> RendererController.getInstance().getCurrentServer() != null);
        // The settings button must open the root fragment type.
        assertTrue(SettingsPages.open(activity) instanceof com.drataro.upnpcontroller.view.setting.SettingFragment2);
        // Each pair is a row title and the fragment class its tap must open. The loop taps each
        // row, checks the class, then goes back and checks that the root is on top again.
        Object[][] rows = {{"Select a lumin", com.drataro.upnpcontroller.view.setting.RendererSettingsFragment.class},
                {"Player options", com.drataro.upnpcontroller.view.setting.SettingFragment.class},
                {"Select a music library", com.drataro.upnpcontroller.view.setting.ServerSettingsFragment.class},
                {"Library options", com.drataro.upnpcontroller.view.setting.ServerSettingFragment.class},
                {"About", com.drataro.upnpcontroller.view.setting.AboutFragment3.class}};
        for (Object[] row : rows) {
            SettingsPages.row(activity, (String) row[0]);
            assertEquals((String) row[0], row[1], SettingsPages.page(activity).getClass());
            SettingsPages.back(activity);
            assertEquals((String) row[0], com.drataro.upnpcontroller.view.setting.SettingFragment2.class, SettingsPages.page(activity).getClass());
        }
        // The last back arrow closes the root too, leaving no settings page.
        SettingsPages.back(activity);
        assertNull(SettingsPages.page(activity));
    }

    // ---- each offered language shows the screen in it

    @Test
    public void pickingGermanShowsTheSettingsInGermanAndAutoShowsEnglishAgain() {
        start();
        page("About", "Language");
        pickLanguage("Deutsch");
        // After switching to German, the root's about row reads "Info" and its page must show the
        // language row's German title.
        assertTrue(page("Info").contains("Sprache"));
        SettingsPages.row(controller.get(), "Sprache");
        // Opening that row on the recreated activity must show German too.
        assertTrue(texts(SettingsPages.page(controller.get()).requireView()).contains("Sprache")); // the page keeps the language
        // Auto returns to the device language, which here gives the English titles again.
        pickLanguage("Auto");
        assertTrue(page("About").contains("Language"));
    }

    /** Taps the language's row on the language page and waits until the screen is made again. */
    private void pickLanguage(String language) {
        // The activity is recreated when a language is picked. The old instance is kept so the
        // await can tell when the controller holds the new one.
        MainActivity before = controller.get();
        SettingsPages.row(before, language);
        await(() -> controller.get() != before);
        // Extra idling lets the new activity finish restoring its settings pages before the caller
        // reads them.
        idle();
    }

    // ---- every selector shows its chosen option in a colour that shows, in a light and a dark theme

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void everySelectorShowsItsChosenOption() {
        MainActivity light = start();
        page(); // the app's options
        assertChosenOptionsShow(SettingsPages.page(light).requireView());
        // Picking the dark theme recreates the activity, so every later step goes through
        // controller.get().
        choose(light, app.resource.StringResources.theme, app.resource.StringResources.dark);
        await(() -> controller.get() != light);
        page();
        assertChosenOptionsShow(SettingsPages.page(controller.get()).requireView());
        // The player options page is checked under the dark theme as well, alongside the app's
        // options.
        SettingsPages.row(controller.get(), "Player options");
        assertChosenOptionsShow(SettingsPages.page(controller.get()).requireView());
    }

    /** In each selector on the page one option is marked, and its label's colour is opaque and differs from the mark's. */
    private static void assertChosenOptionsShow(View view) {
        // Fails when the page holds no visible selector, so a page that hides its selectors cannot
        // pass unchecked.
        assertTrue("no selector", chosenOptions(view) > 0);
    }

    private static int chosenOptions(View view) {
        // A selector is a shown option list. Once found, its count is returned without walking
        // further into it.
        if (view.getId() == app.resource.ViewIds.rv_sub_data && view.isShown()) {
            int marked = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView label = ((ViewGroup) view).getChildAt(i).findViewById(app.resource.ViewIds.tv_data);
                // Only a ColorDrawable background can mark an option. Any other background counts
                // as unmarked, with colour 0.
                int mark = label.getBackground() instanceof android.graphics.drawable.ColorDrawable
                        ? ((android.graphics.drawable.ColorDrawable) label.getBackground()).getColor() : 0;
                if (android.graphics.Color.alpha(mark) > 0) {
                    marked++;
                    // The marked label's text must be fully opaque and a different colour from its
                    // mark, so the chosen option stays readable. The label's text names the
                    // failing option.
                    assertEquals(label.getText().toString(), 255, android.graphics.Color.alpha(label.getCurrentTextColor()));
                    assertTrue(label.getText().toString(), label.getCurrentTextColor() != mark);
                }
            }
            // Exactly one option per selector may be marked.
            assertEquals(1, marked);
            return 1;
        }
        int selectors = 0;
        // Adds up the selectors found under each child, so the total is the number of shown
        // selectors on the page.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            selectors += chosenOptions(((ViewGroup) view).getChildAt(i));
        }
        return selectors;
    }

    /** On the open settings page, taps the option in the selector under the row with this title. */
    static void choose(androidx.fragment.app.FragmentActivity activity, int title, int option) {
        // The tap is limited to the control under the title, because labels like On and Off repeat
        // across selectors.
        clickText(below(activity, title), activity.getString(option));
        SettingsPages.idle();
    }

    /** On the open settings page, the control (selector, bar or text field) under the row with this title. */
    private static View below(androidx.fragment.app.FragmentActivity activity, int title) {
        View row = SettingsPages.find(activity, activity.getString(title));
        // Climbs from the title's TextView to the list item that holds it, whose parent is the
        // RecyclerView.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) row.getParent();
        // The control is the adapter item right after the title's item. For example, a title at
        // position 4 has its control at position 5.
        int control = list.getChildAdapterPosition(row) + 1;
        // Scrolling and idling make the RecyclerView bind the control's item, because it only
        // holds views for laid-out positions.
        list.scrollToPosition(control);
        SettingsPages.idle();
        return list.findViewHolderForAdapterPosition(control).itemView;
    }

    /** The option the selector under the row with this title marks as chosen. */
    private static String chosen(androidx.fragment.app.FragmentActivity activity, int title) {
        // The first label with a ColorDrawable background of non-zero alpha is taken as the chosen
        // option, the same test that chosenOptions applies. It returns null when no label is
        // marked.
        ViewGroup options = below(activity, title).findViewById(app.resource.ViewIds.rv_sub_data);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView label = options.getChildAt(i).findViewById(app.resource.ViewIds.tv_data);
            if (label.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) label.getBackground()).getColor()) > 0) {
                return label.getText().toString();
            }
        }
        return null;
    }

    private static EditText field(androidx.fragment.app.FragmentActivity activity, int title) {
        // The text field is looked up inside the control below the title, not anywhere on the
        // page.
        return below(activity, title).findViewById(app.resource.ViewIds.et_data);
    }

    /** Types the text into the field under the row with this title and presses the keyboard's Done. */
    private static void type(androidx.fragment.app.FragmentActivity activity, int title, String text) {
        EditText field = field(activity, title);
        // Focus, new text, then the Done action, in that order, as a user would commit it. The app
        // is expected to act on the editor action rather than on each change.
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SettingsPages.idle();
    }

    // ---- internet radio and the library options reach the device's own calls

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @After
    public void forgetTheDevicesGiven() {
        // These properties are set by the radio and library tests before start(). Clearing them
        // keeps a later test from seeing that server model, feature set or station list.
        for (String p : new String[] {"standin.server.model", "standin.server.manufacturer", "standin.server.features", "standin.renderer.radio"}) {
            System.clearProperty(p);
        }
    }

    /** On the open settings, taps the rows named, then closes the settings left open. */
    private static void rows(MainActivity activity, String... rows) {
        // Taps the rows in order on the settings already open, then backs out of every page. The
        // browse screen is visible afterwards, and with no rows it only closes the settings.
        for (String row : rows) {
            SettingsPages.row(activity, row);
        }
        while (SettingsPages.page(activity) != null) {
            SettingsPages.back(activity);
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void internetRadioSignsInUpdatesTheChannelsAndATapSwitchesTheRenderersChannel() throws Exception {
        Path radio = files.newFile().toPath();
        // The station list is tab-separated, with a title, uri and art header followed by one
        // station whose art column is empty.
        Files.write(radio, "title\turi\tart\nHarbour FM\thttp://localhost/radio/harbour.mp3\t\n".getBytes(StandardCharsets.UTF_8));
        // The renderer reads its stations from this file's path, so a later append and the update
        // row can add a station.
        System.setProperty("standin.renderer.radio", radio.toString());
        System.setProperty("standin.renderer.features", "VolumeControl,Radio,MagicAudio");
        MainActivity activity = start();
        // The renderer name is kept so the end of the test can show that signing out leaves it
        // unchanged.
        String name = RendererController.getInstance().getRendererName();

        // a tap on a station of the RADIO tab switches the renderer to it
        LibraryJobsTest.showTab(activity, EBrowseSort.RADIO);
        LibraryJobsTest.tap(LibraryJobsTest.browseRow(activity, "Harbour FM"));
        // Tapping the only station makes the renderer play channel 1.
        await(() -> Integer.valueOf(1).equals(standIn("radioId")));

        // the TuneIn name reaches the renderer's radio, not its name
        SettingsPages.open(activity);
        SettingsPages.row(activity, "Player options");
        SettingsPages.row(activity, activity.getString(app.resource.StringResources.internet_radio_setting));
        // The first text field on the radio sub-page is the account field.
        EditText account = SettingsPages.page(activity).requireView().findViewById(app.resource.ViewIds.et_data);
        account.setText("den-radio");
        account.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "den-radio".equals(standIn("tuneIn")));
        // After signing in, the page rebuilds with the rows of a signed-in account, such as the
        // update and logout rows used below.
        idle(); // the page shows the rows of a signed-in account

        // "Update radio channels" has the renderer read its stations again
        Files.write(radio, "Night Jazz\thttp://localhost/radio/night.flac\t\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        rows(activity, activity.getString(app.resource.StringResources.update_radio_channels));
        // Night Jazz can only show on the browse screen if the update made the renderer read the
        // file again.
        LibraryJobsTest.browseRow(activity, "Night Jazz");

        // logout signs the renderer out of TuneIn and leaves its name alone
        SettingsPages.open(activity);
        rows(activity, "Player options", activity.getString(app.resource.StringResources.internet_radio_setting),
                activity.getString(app.resource.StringResources.logout));
        // Signing out leaves an empty account string on the device, not null.
        await(() -> "".equals(standIn("tuneIn")));
        assertEquals(name, RendererController.getInstance().getRendererName());
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void libraryOptionsSetTheServersNetworkLedAndFrontPanelAndRescanIt() throws Exception {
        // The server's model, maker and features are set before start(). The front-panel and
        // network-LED rows only appear for a server that reports these features.
        System.setProperty("standin.server.model", "LUMIN L2 Music Server");
        System.setProperty("standin.server.manufacturer", "Pixel Magic Systems Ltd.");
        System.setProperty("standin.server.features", "LuminServer,FPBrightness,NetworkLED");
        MainActivity activity = start();
        Path library = files.newFile().toPath();
        // The library file is copied into a temporary file first, so the append below changes only
        // the copy.
        Files.copy(Paths.get("stubs/platinum-library.tsv"), library, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("standin.library", library.toString());
        LibraryJobsTest.pickLibrary(activity);
        // The options are used only once the server is known to be more than plain UPnP and has
        // finished processing its database.
        await(() -> settings().serverIsUpnpOnly() == Boolean.FALSE && !settings().isServerDBProcessing());

        SettingsPages.open(activity);
        SettingsPages.row(activity, "Library options");
        choose(activity, app.resource.StringResources.network_led, app.resource.StringResources.on);
        choose(activity, app.resource.StringResources.front_panel_display, app.resource.StringResources.dim);
        // Dim must reach the server as brightness 2, and the LED option as true.
        await(() -> Boolean.TRUE.equals(device("ServerNetworkLED")) && Integer.valueOf(2).equals(device("ServerFPBrightness")));

        // a rescan has the server read its library again, and the app takes the new song (its album shows in the Album tab)
        Files.write(library, "Slack Water\tAnchor Bay\tThe Quay Trio\tThe Quay Trio\t\tJazz\t2004-05-10\t2020-01-15\t1\t200\thttp://localhost/a/1.flac\t\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Moves the file's modification time 5 s later, so it differs from the time before the
        // append.
        library.toFile().setLastModified(library.toFile().lastModified() + 5000);
        rows(activity, activity.getString(app.resource.StringResources.lumin_library_rescan));
        // The new album can only show on the browse screen after the server has rescanned and the
        // app has reloaded.
        await(() -> texts(activity.findViewById(app.resource.ViewIds.fl_browse)).contains("Anchor Bay"));
        // The rescan must leave the front-panel brightness as it was set.
        assertEquals(Integer.valueOf(2), device("ServerFPBrightness"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void remoteAccessKeepsTheRemotePortGiven() {
        MainActivity activity = start();
        LibraryJobsTest.pickLibrary(activity);
        SettingsPages.open(activity);
        SettingsPages.row(activity, "Library options");
        View remote = SettingsPages.find(activity, activity.getString(app.resource.StringResources.remote_access));
        // The remote-access switch sits in the title row itself, so the climb reaches that row's
        // list item rather than the control below it.
        while (!(remote.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            remote = (View) remote.getParent();
        }
        remote.findViewById(app.resource.ViewIds.sc_data).performClick();
        SettingsPages.idle();
        // Enabling remote access adds the port row, so the port is typed only after the switch's
        // change has been laid out.
        type(activity, app.resource.StringResources.remote_port, "50000");

        // With no rows, this only closes every settings page, so reopening rebuilds the options
        // from the app's state.
        rows(activity); // the options closed and opened again show the port
        SettingsPages.open(activity);
        SettingsPages.row(activity, "Library options");
        assertEquals("50000", field(activity, app.resource.StringResources.remote_port).getText().toString());
    }
}
