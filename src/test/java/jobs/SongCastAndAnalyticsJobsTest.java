/*
 * Robolectric tests that drive MainActivity and LuminActivity through their real views. Each test
 * first sets system properties for the renderer's features, SongCast senders and sources. launch()
 * then resets the process, marks the network as Wi-Fi and waits until the renderer is selected.
 * The sender tests reach the sender page through SettingsPages and SettingsJobsTest.choose, tap a
 * sender, then poll with DeviceJobsTest.await until the controller, the renderer settings and the
 * now-playing bar agree. The analytics test reads the event lists that FirebaseAnalytics keeps in
 * memory, and close() tears everything down after each test.
 */
package jobs;

import static jobs.DeviceJobsTest.await;
import static jobs.DeviceJobsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.setting.SenderSettingFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvenia.LuminController;
import com.velvenia.lumincontroller.view.LuminActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.device.PlaybackState;
import app.device.SourceType;
import app.renderer.RendererController;
import app.resource.ColorIds;
import app.resource.ViewIds;
import util.log.UiUtils;

/**
 * Listening to a SongCast sender from the sender page, and the Lumin flavour's
 * usage analytics, with the stand-in renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class SongCastAndAnalyticsJobsTest {
    /**
     * Set by launch() and dereferenced by close(), so each test has to call launch() before it
     * ends.
     */
    private ActivityController<? extends MainActivity> running;

    /** The app starts from its activity on Wi-Fi and selects the stand-in renderer. */
    private MainActivity launch(Class<? extends MainActivity> activity) {
        // Clears process state left by an earlier test before the new activity is built.
        DeviceJobsTest.newProcess();
        System.setProperty("standin.library", "stubs/platinum-library.tsv");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks the active network as Wi-Fi through Robolectric's shadows; this has to happen
        // before setup() below, which creates, starts and resumes the activity.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        running = Robolectric.buildActivity(activity).setup();
        // Polls until DeviceJobsTest reports RENDERER as the current renderer; the activity is
        // returned only after that.
        await("the renderer is selected", () -> DeviceJobsTest.RENDERER.equals(DeviceJobsTest.currentRenderer()));
        return running.get();
    }

    @After
    public void close() {
        // Tears the activity down in lifecycle order, resets the process and clears the three
        // properties the SongCast tests set, so a later test does not see this one's senders,
        // sources or features.
        running.pause().stop().destroy();
        DeviceJobsTest.newProcess();
        System.clearProperty("standin.songcast.senders");
        System.clearProperty("standin.renderer.sources");
        System.clearProperty("standin.renderer.features");
    }

    /** Opens the sender page from the settings button, the player's options and its "Listen to sender" row; its list once shown. */
    private RecyclerView senderPage() {
        // Each call starts again from the settings button; the first test relies on this when it
        // calls it a second time after picking a sender.
        SettingsPages.open(running.get());
        SettingsPages.row(running.get(), "Player options");
        // Multi room is switched on in the player options before the Listen to sender row is
        // tapped.
        SettingsJobsTest.choose(running.get(), app.resource.StringResources.multi_room, app.resource.StringResources.on);
        SettingsPages.row(running.get(), "Listen to sender");
        // Keeps polling until the fragment is attached, has a view and its list has laid out
        // exactly three rows.
        await("the sender page", () -> {
            Fragment page = running.get().getSupportFragmentManager().findFragmentByTag(SenderSettingFragment.TAG);
            return page != null && page.getView() != null && ((RecyclerView) page.getView().findViewById(ViewIds.rv_list)).getChildCount() == 3;
        });
        // The list is looked up again by tag because the lambda above can only return a boolean.
        return running.get().getSupportFragmentManager().findFragmentByTag(SenderSettingFragment.TAG).getView().findViewById(ViewIds.rv_list);
    }

    /**
     * Only the rows the RecyclerView has laid out as children are searched, matching the tv_data
     * text exactly; a row scrolled off screen is not found and ends in an AssertionError naming
     * it.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(ViewIds.tv_data);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the colour of the row's cl_root background; a background that is not a ColorDrawable
     * throws ClassCastException.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(ViewIds.cl_root).getBackground()).getColor();
    }

    @Test
    @Config(application = com.drataro.upnpcontroller.MainApplication.class)
    public void pickingASenderMakesTheRendererListenToItAndThePageShowsIt() {
        System.setProperty("standin.renderer.features", "VolumeControl,MagicAudio");
        // Each comma-separated sender is a name, a colon, then its id: "Study:uuid:sender-study"
        // gives the name Study and the id uuid:sender-study, which is the tail of the URI awaited
        // below.
        System.setProperty("standin.songcast.senders", "Kitchen:uuid:sender-kitchen,Study:uuid:sender-study");
        System.setProperty("standin.renderer.sources", "Playlist:Playlist,Songcast:Receiver");
        MainActivity activity = launch(MainActivity.class);

        row(senderPage(), "Study").performClick();
        // The wait ends only when both the controller's SongCast sender and the current source
        // have changed.
        await("the renderer listens to the study", () -> "ohz://239.255.255.250:51972/uuid:sender-study".equals(LuminController.getInstance().getSongcastSender())
                && settings().getCurrentSource() == SourceType.SOURCE_TYPE_SONGCAST);
        await("the study in the now-playing bar", () -> "Study".equals(((TextView) activity.findViewById(ViewIds.tv_now_playing_song)).getText().toString()));

        // The page is opened again after the pick; the chosen row must carry the theme's
        // selected-cell colour and the other row must not.
        RecyclerView page = senderPage();
        int selected = UiUtils.getThemeInt(activity, ColorIds.settingSelectedCellColor);
        assertEquals(selected, background(row(page, "Study")));
        assertNotEquals(selected, background(row(page, "Kitchen")));
    }

    @Test
    @Config(application = com.velvenia.lumincontroller.MainApplication.class)
    public void theLuminFlavourReportsTheRendererAndTheScreensShown() {
        // getInstance hands out one object for the whole JVM, so events from earlier tests are
        // cleared before launching; events and params are parallel lists, with each bundle at the
        // same index as its event name.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        analytics.events.clear();
        analytics.params.clear();
        launch(LuminActivity.class);
        await("the renderer's events", () -> analytics.events.contains("renderer_add") && analytics.events.contains("renderer_current"));
        Bundle added = last(analytics, "renderer_add"), current = last(analytics, "renderer_current");
        // Model and manufacturer are joined with a space, so one comparison checks both fields of
        // the added renderer and again of the current one.
        assertEquals("X2 Wingtip Toys Co.", added.getString("renderer_model") + " " + added.getString("renderer_manufacturer"));
        assertEquals("X2 Wingtip Toys Co.", current.getString("renderer_model") + " " + current.getString("renderer_manufacturer"));
        // Any logged bundle from the browse page counts, wherever it sits in the list.
        assertTrue(analytics.params.stream().anyMatch(b -> "BrowseFragment".equals(b.getString("screen_class"))));

        SettingsPages.open(running.get());
        // Polls the newest bundle's screen_name, so the wait ends only once the settings screen is
        // the last thing logged.
        await("the settings page", () -> "setting".equals(analytics.params.get(analytics.params.size() - 1).getString("screen_name")));
        Bundle screen = last(analytics, "screen_view");
        assertEquals("SettingFragment2 X2", screen.getString("screen_class") + " " + screen.getString("renderer_model"));
    }

    private static Bundle last(FirebaseAnalytics analytics, String event) {
        // lastIndexOf picks the most recent event of that name; params holds the bundle logged
        // with it at the same index, since logEvent appends to both lists together.
        int i = analytics.events.lastIndexOf(event);
        assertTrue("no event " + event + " in " + analytics.events, i >= 0);
        return analytics.params.get(i);
    }

    // ---- SongCast pressed from the start: the renderer's Multi room row, then its sender row; after a queue track the
    // bar shows the sender playing, with no length left from the track

    @Test
    @Config(application = com.drataro.upnpcontroller.MainApplication.class)
    public void multiRoomOnOffersTheSendersAndTheRendererListensToTheOnePicked() {
        System.setProperty("standin.renderer.features", "VolumeControl,MagicAudio");
        System.setProperty("standin.songcast.senders", "Kitchen:uuid:sender-kitchen");
        System.setProperty("standin.renderer.sources", "Playlist:Playlist,Songcast:Receiver");
        MainActivity activity = launch(MainActivity.class);
        // One queued track of 201 seconds, which the bar shows below as "/ 3:21" (3 × 60 + 21).
        RendererController.getInstance().addToQueue(new String[] {PlaybackJobsTest.track(1, "Granite Steps", "Ada Finch", "Quarry Hymns", 201)});
        await("the queue", () -> LuminController.getInstance().getCurrentPlaylist().length == 1);
        activity.findViewById(ViewIds.v_now_playing_play).performClick();
        // Waiting for the length first shows the bar had a track duration, so the empty length
        // checked later shows the sender replaced it.
        await("the track's length", () -> "/ 3:21".equals(text(activity, ViewIds.tv_now_playing_total_time)));
        SettingsPages.open(activity);
        SettingsPages.row(activity, "Player options");
        SettingsJobsTest.choose(activity, app.resource.StringResources.multi_room, app.resource.StringResources.on);
        SettingsPages.row(activity, "Listen to sender");
        // SettingsPages.row scrolls to the sender's row by its text and taps it, unlike the first
        // test, which taps an already laid-out row.
        SettingsPages.row(activity, "Kitchen");
        await("the renderer listens to the kitchen", () -> "ohz://239.255.255.250:51972/uuid:sender-kitchen".equals(LuminController.getInstance().getSongcastSender())
                && settings().getCurrentSource() == SourceType.SOURCE_TYPE_SONGCAST);
        ImageView play = activity.findViewById(ViewIds.v_now_playing_play);
        // All four checks must hold at once: the sender's name as the title, the playing state, no
        // total time left from the track, and a play button drawn from the theme's pause icon as
        // recorded by Robolectric.
        await("the kitchen plays in the bar, with no track's length", () -> "Kitchen".equals(text(activity, ViewIds.tv_now_playing_song))
                && settings().rendererCurrentState.getValue() == PlaybackState.LUMIN_PLAYING && text(activity, ViewIds.tv_now_playing_total_time).isEmpty()
                && shadowOf(play.getDrawable()).getCreatedFromResId() == UiUtils.getThemeResourceId(activity, ColorIds.controls_icon_pause));
    }

    /**
     * Casts without checking, so an id whose view is not a TextView throws ClassCastException.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
