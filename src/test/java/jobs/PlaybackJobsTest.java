/*
 * Drives playback, seek, volume, mute and the now-playing bar of MainActivity in Robolectric, with
 * the renderer that the standin.renderer.* system properties describe. Setup launches the app
 * through DeviceJobsTest and waits until the player view model reports volume 20, which marks the
 * renderer as selected. It then queues three DIDL-Lite tracks built by track. Each test presses
 * views by ViewIds and polls with the shared await until the renderer-side controller, the
 * settings LiveData or the bar's TextViews show the expected result. Teardown closes through
 * DeviceJobsTest and clears the properties so the next test class starts without them.
 */
package jobs;

import static jobs.DeviceJobsTest.await;
import static jobs.DeviceJobsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.MainActivity;
import com.velvenia.LuminController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.device.PlaybackState;
import app.device.SourceType;
import app.player.PlayerViewModel;
import app.renderer.RendererController;
import app.resource.ViewIds;

/**
 * Playback control, seek, volume and mute, and what the now-playing bar shows, run
 * through the base flavour's MainActivity with a queue of three tracks on the stand-in renderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PlaybackJobsTest {
    /**
     * Set in setup for each test; every helper looks its views up in this activity.
     */
    private MainActivity activity;
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance the now-playing
     * bar observes, and its LiveData can be polled directly.
     */
    private PlayerViewModel player;

    /** A track as a media server describes it in DIDL-Lite: a FLAC file of 96 kHz and 24 bits. */
    static String track(int n, String title, String artist, String album, int seconds) {
        // The duration is built as minutes and zero-padded seconds: 245 gives "0:04:05.000", 312
        // gives "0:05:12.000" and 198 gives "0:03:18.000". The track number n sets the item id,
        // the track-number tag and the resource file name, so each queued item is distinct.
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"t" + n + "\" parentID=\"a1\" restricted=\"1\">"
                + "<dc:title>" + title + "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<upnp:album>" + album + "</upnp:album><upnp:artist>" + artist + "</upnp:artist>"
                + "<upnp:albumArtURI>http://localhost/art/a1.jpg</upnp:albumArtURI><upnp:originalTrackNumber>" + n + "</upnp:originalTrackNumber>"
                + "<res duration=\"0:0" + seconds / 60 + ":" + String.format("%02d", seconds % 60) + ".000\" protocolInfo=\"http-get:*:audio/flac:*\""
                + " sampleFrequency=\"96000\" bitsPerSample=\"24\">http://localhost/music/" + n + ".flac</res></item></DIDL-Lite>";
    }

    /** The app starts, selects the stand-in renderer (with its radio presets), and three tracks are queued. */
    @Before
    public void queue() {
        // These properties must be set before launch so the renderer is created with volume
        // control and the radio feature.
        System.setProperty("standin.renderer.features", "VolumeControl,Radio");
        // Each entry is name:type. The order fixes the source indices used by the INPUT test:
        // Playlist 0, Tuner 1, Optical 1 at 2 and Coax In at 3.
        System.setProperty("standin.renderer.sources", "Playlist:Playlist,Tuner:Radio,Optical 1:Digital,Coax In:Digital");
        activity = DeviceJobsTest.launch().get();
        player = new ViewModelProvider(activity).get(PlayerViewModel.class);
        // The renderer reports volume 20 once it is selected, so a value of 20 shows that playback
        // commands now have a target.
        await("the renderer is selected", () -> Integer.valueOf(20).equals(player.volumeLive.getValue()));
        // The three tracks last 4:05, 5:12 and 3:18. Later assertions on the total time and on
        // halfway seeks rely on these lengths.
        RendererController.getInstance().addToQueue(new String[] {track(1, "Morning Light", "The Quay Trio", "Harbour Songs", 245),
                track(2, "Low Tide", "Nell Ortiz", "Harbour Songs", 312), track(3, "North Road", "Nell Ortiz", "Harbour Songs", 198)});
        // Adding to the queue is asynchronous, so setup waits until the controller's playlist
        // holds all three ids before any test presses play.
        await("the queue", () -> LuminController.getInstance().getCurrentPlaylist().length == 3);
    }

    @After
    public void close() {
        // A fresh DeviceJobsTest is made only to reuse its teardown, which does not depend on that
        // instance's own setup.
        new DeviceJobsTest().close();
        // Cleared after teardown so a test class that runs later does not get a radio-capable
        // renderer it did not ask for.
        System.clearProperty("standin.renderer.features");
        System.clearProperty("standin.renderer.sources");
    }

    private void click(int id) {
        // performClick runs the view's click listener directly, without touch events.
        activity.findViewById(id).performClick();
    }

    /** Taps that progress bar of the now-playing bar; returns the dialog it opens. */
    private Dialog dialog(int bar) {
        // The latest dialog is captured before the tap, so a dialog left over from an earlier step
        // cannot satisfy the wait below.
        Dialog before = ShadowDialog.getLatestDialog();
        click(bar);
        // The dialog must be both new and showing; creation alone is not enough, because its views
        // are read right after.
        await("the dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        // The cast assumes the id belongs to a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void awaitState(PlaybackState state) {
        // Compared by identity, which is valid for enum constants; the state comes from the
        // settings LiveData, which the renderer's events update.
        await(state.name(), () -> settings().rendererCurrentState.getValue() == state);
    }

    @Test
    public void playPauseNextPreviousShuffleAndRepeatReachTheRenderer() {
        // The first tap starts the queue at its first track, and the second tap pauses it. The
        // tests rely on the same button toggling play and pause.
        click(ViewIds.v_now_playing_play);
        awaitState(PlaybackState.LUMIN_PLAYING);
        await("the first track", () -> text(ViewIds.tv_now_playing_song).equals("Morning Light"));
        click(ViewIds.v_now_playing_play);
        awaitState(PlaybackState.LUMIN_PAUSED);

        // Next and previous are checked by the song title in the bar, which changes only after the
        // renderer reports the new track.
        click(ViewIds.v_now_playing_next);
        await("the second track", () -> text(ViewIds.tv_now_playing_song).equals("Low Tide"));
        click(ViewIds.v_now_playing_prev);
        await("the first track again", () -> text(ViewIds.tv_now_playing_song).equals("Morning Light"));

        click(ViewIds.v_now_playing_shuffle);
        // Both the controller and the view model must agree, which shows the change reached the
        // renderer and came back to the UI.
        await("shuffle on", () -> LuminController.getInstance().getShuffle() && player.shuffleLive.getValue() == Boolean.TRUE);
        click(ViewIds.v_now_playing_repeat);
        // Starting from off, one tap gives repeat mode 2 and the next returns to 0. The assertions
        // fix this two-step cycle.
        await("repeat all", () -> LuminController.getInstance().getRepeat() == 2);
        click(ViewIds.v_now_playing_repeat);
        await("repeat off", () -> LuminController.getInstance().getRepeat() == 0);
    }

    @Test
    public void seekingMovesThePlayPosition() {
        click(ViewIds.v_now_playing_play);
        // The seek maths below needs a known duration, so the test waits for the view model to
        // hold the first track's 245 before opening the dialog.
        await("the track's length", () -> player.durationMs == 245);
        // a tap on the time bar opens the time dialog; a finger on its slider, half way
        SeekBar slider = dialog(ViewIds.pb_now_playing_time).findViewById(ViewIds.sb_time_bar);
        long now = SystemClock.uptimeMillis();
        // This is the middle of the slider's track, inside its padding. For example, width 200
        // with 10 px of padding on each side gives 10 + 180 / 2 = 100.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 2f;
        // The down and up events share the same point and down time, which makes a single tap at
        // the middle rather than a drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        // Advances the main looper's clock by four seconds, so any delayed seek dispatch and the
        // next position poll can run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Half of 245 s is about 122 s, or 2:02, so the renderer's position must start with "2:0".
        // The prefix allows for playback continuing a little after the seek.
        await("the position from the renderer", () -> text(ViewIds.tv_now_playing_current_time).startsWith("2:0"));
        // The total time shows 245 s as "/ 4:05", including the slash prefix.
        assertEquals("/ 4:05", text(ViewIds.tv_now_playing_total_time));
    }

    @Test
    public void volumeAndMuteReachTheRendererAndShow() {
        // Setup left the volume at 20, so a single tap on volume up must give 21.
        Dialog volume = dialog(ViewIds.pb_now_playing_vol);
        volume.findViewById(ViewIds.iv_vol_up).performClick();
        await("volume 21", () -> text(ViewIds.tv_now_playing_current_vol).equals("21"));
        volume.findViewById(ViewIds.iv_mute).performClick();
        // Mute is read from the settings LiveData fed by the renderer, not from the dialog's icon.
        await("muted", () -> settings().rendererMuteState.getValue() == Boolean.TRUE);
        volume.findViewById(ViewIds.fl_root).performClick(); // a tap beside the volume bar closes the dialog
        await("the dialog closes", () -> !volume.isShowing());
        // While muted, the bar shows its volume icon and hides the number. Both checks run only
        // after the dialog has closed.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.iv_now_playing_vol).getVisibility());
        assertTrue(activity.findViewById(ViewIds.tv_now_playing_current_vol).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theTrackItsArtworkAndAudioFormatShowInTheNowPlayingBar() {
        click(ViewIds.v_now_playing_play);
        // Waits for the title because metadata reaches the bar only after the renderer reports the
        // playing item.
        await("the track", () -> text(ViewIds.tv_now_playing_song).equals("Morning Light"));
        assertEquals("The Quay Trio", text(ViewIds.tv_now_playing_artist));
        assertEquals("Harbour Songs", text(ViewIds.tv_now_playing_album));
        // Artwork is compared through getName on the LiveData value, which here must equal the
        // albumArtURI from track.
        assertEquals("http://localhost/art/a1.jpg", player.artworkLive.getValue().getName());
        // The format comes from the res element's protocolInfo (audio/flac), sampleFrequency and
        // bitsPerSample attributes, which are shown as "FLAC", "96000" and "24".
        await("the audio format", () -> text(ViewIds.tv_now_playing_codec).equals("FLAC"));
        assertEquals("96000", text(ViewIds.tv_now_playing_sample_rate));
        assertEquals("24", text(ViewIds.tv_now_playing_bit_depth));
    }

    // ---- pressed from the start: a library track's format, as the stand-in server gives it

    @Test
    public void aLibraryTrackPlayedFromTheBrowseListShowsItsFormat() {
        // Switches browsing to the library; the SONG tab is usable only after the server's
        // capabilities are known.
        LibraryJobsTest.pickLibrary(activity);
        app.browse3.BrowseViewModel3 browse = new androidx.lifecycle.ViewModelProvider(activity).get(app.browse3.BrowseViewModel3.class);
        // The library must be known as not UPnP-only, and resolveSort must keep SONG unchanged,
        // before the SONG tab can be shown.
        await("the library loaded", () -> settings().serverIsUpnpOnly() == Boolean.FALSE
                && browse.resolveSort(com.drataro.upnpcontroller.data.EBrowseSort.SONG) == com.drataro.upnpcontroller.data.EBrowseSort.SONG);
        LibraryJobsTest.showTab(activity, com.drataro.upnpcontroller.data.EBrowseSort.SONG);
        // A long click on the row opens the item menu dialog fragment, found below by its tag.
        LibraryJobsTest.browseRow(activity, "Low Tide").performLongClick();
        await("the track's menu", () -> activity.getSupportFragmentManager().findFragmentByTag(app.browse.BrowseItemDialog.TAG) != null);
        // Play now is pressed on the menu fragment's own view, because the dialog's views are not
        // in the activity's hierarchy.
        activity.getSupportFragmentManager().findFragmentByTag(app.browse.BrowseItemDialog.TAG).requireView().findViewById(ViewIds.iv_play_now).performClick();
        // Rate 88200 differs from the queued tracks' 96000, so a match shows the bar took its
        // format from the library item, not from the queue.
        await("the track plays", () -> text(ViewIds.tv_now_playing_song).equals("Low Tide") && text(ViewIds.tv_now_playing_sample_rate).equals("88200"));
        assertEquals("FLAC", text(ViewIds.tv_now_playing_codec));
        assertEquals("24", text(ViewIds.tv_now_playing_bit_depth));
    }

    // ---- the full now-playing overlay (tablet) shows its volume dial from a volume button

    @Test
    @Config(qualifiers = "w960dp-h600dp-land")
    public void overlayVolumeButtonShowsTheDialThenStepsTheVolume() {
        // The overlay is opened only while playing, so the test first waits for the playing state.
        click(ViewIds.v_now_playing_play);
        awaitState(PlaybackState.LUMIN_PLAYING);
        // On this landscape tablet layout, tapping the cover art opens NowPlayingFragment2, which
        // is checked by its tag.
        click(ViewIds.iv_now_playing_cover_art);
        await("the overlay", () -> activity.getSupportFragmentManager().findFragmentByTag(app.nowplaying.NowPlayingFragment2.TAG) != null);
        View overlay = activity.getSupportFragmentManager().findFragmentByTag(app.nowplaying.NowPlayingFragment2.TAG).requireView();
        View volumeUp = overlay.findViewById(ViewIds.v_vol_up);
        // Before any press, the volume button is visible and the volume group is hidden.
        assertTrue(volumeUp.isShown() && !overlay.findViewById(ViewIds.group_vol).isShown());

        // The first press only reveals the dial; the volume stays 20, which the later wait for 21
        // confirms.
        volumeUp.performClick(); // the first press shows the dial
        await("the dial", () -> overlay.findViewById(ViewIds.csb_vol).isShown());
        volumeUp.performClick();
        // Checks both the renderer's reported volume and the dial's label, so the step is seen end
        // to end.
        await("volume 21 on the renderer and the dial", () -> Integer.valueOf(21).equals(settings().rendererVolume.getValue())
                && "21".equals(((TextView) overlay.findViewById(ViewIds.tv_vol)).getText().toString()));
        overlay.findViewById(ViewIds.v_exit).performClick();
        // The fragment is gone from the manager after exit, so a null lookup by tag means it
        // closed.
        await("the overlay closes", () -> activity.getSupportFragmentManager().findFragmentByTag(app.nowplaying.NowPlayingFragment2.TAG) == null);
    }

    /** The queue view's row of that track. */
    private View queueRow(String title) {
        // Searches every fragment for the queue's PlaylistFragment; the first one found is used.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.drataro.upnpcontroller.view.playlist.PlaylistFragment) {
                // SettingsPages.find gives a view carrying the title, which may be nested deep
                // inside the row.
                View row = SettingsPages.find(((com.drataro.upnpcontroller.view.playlist.PlaylistFragment) f).recyclerView, title);
                // Climbs parents until reaching the RecyclerView's direct child, so clicks and
                // findViewById act on the whole row. If no view with the title is found, this
                // throws a NullPointerException.
                while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        // Reached only when no PlaylistFragment is attached, for example if the queue view is not
        // part of the current layout.
        throw new AssertionError("no queue view");
    }

    // ---- a station tapped in the RADIO tab shows in the bar and plays again after a
    // pause (with a queue, named again once the renderer is back from a factory reset, and whose edits in the queue view leave it
    // playing and named, then without), then another, then an album played after them

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void stationsTappedInTheRadioTabShowInTheBarThenAnAlbumPlayedAfterThem() {
        // Tapping a queue row plays it; Low Tide is the second of the three tracks, so the bar can
        // later be checked against a queue track.
        queueRow("Low Tide").performClick(); // first with a queue, the second of its three tracks played
        await("the queue's track", () -> text(ViewIds.tv_now_playing_song).equals("Low Tide"));
        // Both stations go through the same tap, pause and resume cycle. Only Harbour FM also goes
        // through the reset and queue edits inside the loop.
        for (String station : new String[] {"Harbour FM", "Night Jazz"}) {
            LibraryJobsTest.showTab(activity, EBrowseSort.RADIO);
            LibraryJobsTest.tap(LibraryJobsTest.browseRow(activity, station));
            await(station + " in the bar", () -> text(ViewIds.tv_now_playing_song).equals(station));
            awaitState(PlaybackState.LUMIN_PLAYING);
            click(ViewIds.v_now_playing_play);
            awaitState(PlaybackState.LUMIN_PAUSED);
            click(ViewIds.v_now_playing_play);
            awaitState(PlaybackState.LUMIN_PLAYING);
            // After resuming, the current source must still be radio, so pausing must not fall
            // back to the queue.
            assertEquals(SourceType.SOURCE_TYPE_RADIO, settings().getCurrentSource());
            assertEquals(station, text(ViewIds.tv_now_playing_song));
            if (station.equals("Harbour FM")) { // the renderer reset and back, then the queue's current track removed, its last, all
                SettingsPages.open(activity);
                SettingsPages.row(activity, "Player options");
                SettingsPages.row(activity, "About");
                // The current renderer object is kept to detect the new one that appears after the
                // factory reset.
                Object before = LuminController.getInstance().getCurrentRenderer();
                SettingsJobsTest.holdAndSayYes(activity, app.resource.StringResources.press_and_hold_to_factory_reset);
                // The wait needs a renderer object other than the one before, not just a non-null
                // one, because the old object may still be set while the reset is underway.
                await("the renderer back", () -> LuminController.getInstance().getCurrentRenderer() != null
                        && LuminController.getInstance().getCurrentRenderer() != before);
                // Lets two seconds of posted work run, so that any late queue update after
                // reconnecting would have reached the bar before the check.
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                assertEquals(station, text(ViewIds.tv_now_playing_song)); // the station it plays, not the queue's track
                click(ViewIds.iv_edit);
                int tracks = 3;
                // The tracks counter starts at 3 and is decremented before use: Low Tide leaves 2,
                // North Road leaves 1, and null means Clear, which leaves 0. After each step the
                // station must still be named and playing.
                for (String track : new String[] {"Low Tide", "North Road", null}) { // null: Clear
                    // The count is copied into a local variable so the lambda below can capture it
                    // as effectively final.
                    int left = track == null ? 0 : --tracks;
                    if (track != null) {
                        queueRow(track).findViewById(ViewIds.v_grouped).findViewById(ViewIds.iv_remove).performClick();
                    } else {
                        // Clear sits in the edit mode's menu, so edit is tapped again before
                        // clear, and the confirmation dialog is then accepted.
                        click(ViewIds.iv_edit);
                        click(ViewIds.iv_clear);
                        // Idles the looper so the confirmation AlertDialog is created and shown
                        // before its button is read.
                        ShadowLooper.idleMainLooper();
                        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
                    }
                    await(left + " tracks left", () -> LuminController.getInstance().getCurrentPlaylist().length == left);
                    // Runs two seconds of posted work so a late metadata update would overwrite
                    // the bar before the assertions.
                    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                    assertEquals(station, text(ViewIds.tv_now_playing_song));
                    assertEquals(PlaybackState.LUMIN_PLAYING, settings().rendererCurrentState.getValue());
                }
            }
        }
        // Leaves radio for the library; the album played next must replace the station in the bar.
        LibraryJobsTest.pickLibrary(activity);
        LibraryJobsTest.showTab(activity, EBrowseSort.ALBUM);
        // a finger held on the album opens its menu
        await("the album", () -> LibraryJobsTest.texts(activity.findViewById(ViewIds.fl_browse)).contains("Paper Maps"));
        int[] at = new int[2];
        // The row's window coordinates are used because the events are dispatched to the activity,
        // not to the row.
        SettingsPages.find(activity.findViewById(ViewIds.fl_browse), "Paper Maps").getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // Advances the looper 1200 ms between down and up, longer than the platform's long-press
        // timeout, so the press registers as a long press.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        await("the album's menu", () -> activity.getSupportFragmentManager().findFragmentByTag(app.browse.BrowseItemDialog.TAG) != null);
        activity.getSupportFragmentManager().findFragmentByTag(app.browse.BrowseItemDialog.TAG).requireView().findViewById(ViewIds.iv_play_now).performClick();
        // The album Paper Maps starts with North Road, so that title in the bar shows the album
        // started playing.
        await("its track", () -> text(ViewIds.tv_now_playing_song).equals("North Road"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After three seconds of looper time the position must read 0:02 to 0:09, which shows the
        // renderer plays the album and counts time.
        await("the renderer plays on", () -> text(ViewIds.tv_now_playing_current_time).matches("0:0[2-9]"));
        // The total 3:18 equals 198 s, the length of North Road.
        assertEquals("/ 3:18", text(ViewIds.tv_now_playing_total_time)); // from the playlist, no longer the station
    }

    // ---- an input chosen in the INPUT tab after a queue track shows none of that track in the bar, and
    // the playlist chosen again shows it with its format

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void anInputChosenAfterAQueueTrackShowsNoneOfTheTrack() {
        // Plays a queue track first, so that its title, format and artwork are in the bar before
        // an input is chosen.
        click(ViewIds.v_now_playing_play);
        await("the track and its format", () -> text(ViewIds.tv_now_playing_song).equals("Morning Light") && text(ViewIds.tv_now_playing_codec).equals("FLAC"));
        app.browse3.BrowseViewModel3 browse = new ViewModelProvider(activity).get(app.browse3.BrowseViewModel3.class);
        // The INPUT tab appears only once the renderer's sources are loaded into the browse view
        // model's available sorts.
        await("the INPUT tab", () -> browse.availableSorts.getValue() != null && browse.availableSorts.getValue().contains(EBrowseSort.INPUT));
        click(ViewIds.iv_input); // the inputs' tab, beside the sort bar
        String[] sources = {"Playlist", "Tuner", "Optical 1", "Coax In"};
        // Starts at index 2, so only the two digital inputs, Optical 1 and Coax In, are tried; the
        // tuner at index 1 is skipped.
        for (int i = 2; i < sources.length; i++) {
            // A per-iteration copy of i that the lambdas below can capture.
            int input = i;
            LibraryJobsTest.tap(LibraryJobsTest.browseRow(activity, sources[input]));
            // Waits until the controller reports this source index, matching the order given in
            // the sources property.
            await(sources[input] + " chosen", () -> LuminController.getInstance().GetCurrentSourceIndex() == input);
            // With an input as the source, the title, artist, album, codec and rate texts must all
            // be empty, so their concatenation is empty, and there must be no artwork.
            await("no queue track in the bar", () -> settings().getCurrentSource() == SourceType.SOURCE_TYPE_INPUT
                    && (text(ViewIds.tv_now_playing_song) + text(ViewIds.tv_now_playing_artist) + text(ViewIds.tv_now_playing_album)
                    + text(ViewIds.tv_now_playing_codec) + text(ViewIds.tv_now_playing_sample_rate)).isEmpty()
                    && player.artworkLive.getValue() == null);
        }
        // Index 0 is the playlist source; picking it again must bring back the queue's current
        // track and its format.
        LibraryJobsTest.tap(LibraryJobsTest.browseRow(activity, "Playlist")); // the queue again: its track with its format
        await("the queue's track and format again", () -> settings().getCurrentSource() == SourceType.SOURCE_TYPE_PLAYLIST
                && text(ViewIds.tv_now_playing_song).equals("Morning Light") && text(ViewIds.tv_now_playing_codec).equals("FLAC"));
    }
}
