/*
 * Runs MainActivity in the base flavour against a local StreamingServices server and drives Amazon
 * music through the UI. On the settings pages, Amazon is enabled and signed in through a
 * WebViewDialog. Synthetic finger events open sections and playlists on the AMAZON browse tab, and
 * a playlist's item menu starts playback. Like and dislike are checked both in the service's JSON
 * and in the now-playing icons. The AmazonSource singleton is cleared before each test and
 * DeviceJobsTest.newProcess runs after it, so no sign-in carries from one test to the next.
 */
package jobs;

import static jobs.DeviceJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.playlist.PlaylistFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.amazon.AmazonSource;
import app.browse.BrowseItemDialog;
import app.browse.WebViewDialog;
import app.device.PlaybackState;
import app.device.SourceType;
import app.renderer.RendererController;
import app.resource.ColorIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import standin.web.StreamingServices;
import util.log.UiUtils;

/**
 * Amazon through the Torlenia broker, from the program's start on the stand-in renderer and the
 * streaming services' replacement (base flavour): sign-in and the AMAZON tab, free accounts
 * refused, an Amazon playlist on the queue page, and like and dislike.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w400dp-h2400dp")
public class AmazonQueueJobsTest {
    /**
     * Holds the catalogue files given to the server; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StreamingServices web = new StreamingServices();
    private ActivityController<MainActivity> app;

    @Before
    public void start() throws Exception {
        // A static singleton: clearing it makes the next getInstance build a new AmazonSource for
        // this test.
        AmazonSource.instance = null;
        web.start(catalogue(ServiceJobsTest.CATALOGUE));
        // Both properties are set before DeviceJobsTest.launch and cleared in stop, so the
        // renderer of this test's launch is expected to report Amazon features and an Amazon Music
        // source beside Playlist.
        System.setProperty("standin.renderer.features", "VolumeControl,Amazon,AmazonUI");
        System.setProperty("standin.renderer.sources", "Playlist:Playlist,Amazon Music:AmazonMusic");
        app = DeviceJobsTest.launch();
        // Browsing and playback below need a ready renderer.
        await("the renderer is ready", () -> RendererController.getInstance().isRendererReady());
    }

    /** The services' catalogue file, of that text. */
    private String catalogue(String text) throws Exception {
        File catalogue = tmp.newFile();
        // The catalogue is written as UTF-8 bytes, and the server is given the file's path.
        Files.write(catalogue.toPath(), text.getBytes("UTF-8"));
        return catalogue.getPath();
    }

    @After
    public void stop() {
        app.pause().stop().destroy();
        // The activity is destroyed first; newProcess then resets state across the whole process
        // before the server and properties go, so later test classes start clean.
        DeviceJobsTest.newProcess();
        web.stop();
        System.clearProperty("standin.renderer.features");
        System.clearProperty("standin.renderer.sources");
    }

    /** Opens the Amazon settings page from the settings button. */
    private static void amazonPage(MainActivity activity) {
        SettingsPages.open(activity);
        // Two rows are tapped in order: "Player options", then "Amazon music setting" on the page
        // it opens.
        SettingsPages.row(activity, "Player options");
        SettingsPages.row(activity, "Amazon music setting");
    }

    /** Taps the row of the settings page that reads text and takes taps (the page's header may read the same). */
    private static void tapRow(MainActivity activity, String text) {
        // Only rows the RecyclerView has bound are searched, so the row must already be on the
        // page shown.
        RecyclerView rows = SettingsPages.page(activity).requireView().findViewById(ViewIds.rv_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The row's text must be exactly text followed by a newline, and the row must take
            // taps. A header with the same words, or a row with more text, is not matched.
            if (row.hasOnClickListeners() && SettingsPages.texts(row).equals(text + "\n")) {
                row.performClick();
                SettingsPages.idle();
                return;
            }
        }
        // On a miss, the message lists the text of every row to show what the page held.
        fail(text + " in " + SettingsPages.texts(rows));
    }

    /**
     * Signs in as the listener does: enables Amazon on its settings page, presses Login, and signs
     * in on the service's page shown, which returns to the app; then closes the settings.
     */
    static void signIn(MainActivity activity) throws Exception {
        amazonPage(activity);
        // The tap is not enough on its own; the test waits until the renderer settings report
        // Amazon enabled before logging in.
        tapRow(activity, "Enable amazon music");
        await("Amazon enabled", () -> DeviceJobsTest.settings().isRendererAmazonEnable());
        logIn(activity, ServiceJobsTest.USER);
        await("signed in", () -> AmazonSource.getInstance().isLoggedIn());
        SettingsPages.idle();
        // Backs out of every settings page, so callers find the browse screen on top.
        while (SettingsPages.page(activity) != null) {
            SettingsPages.back(activity);
        }
    }

    /** Presses Login on the Amazon page and signs in as user on the service's page, which returns to the app. */
    private static void logIn(MainActivity activity, String user) throws Exception {
        amazonPage(activity);
        // Login is tapped only once the service has issued an auth token.
        await("the service's sign-in state", () -> AmazonSource.getInstance().getAuthToken() != null);
        tapRow(activity, "Login");
        await("the sign-in page", () -> activity.getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG) != null);
        WebViewDialog page = (WebViewDialog) activity.getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG);
        // The page's webView field is set only once the dialog's view exists; the form is filled
        // only after a URL has loaded.
        await("the page loads", () -> page.webView != null && shadowOf(page.webView).getLastLoadedUrl() != null);
        // "pier" is the password the catalogue's accounts carry, as the free account's entry in
        // this class shows.
        ServiceJobsTest.signInOnPage(page.webView, user, "pier");
    }

    /** A finger on the tile of the browse list that shows text: down, held for hold ms, and up. */
    private static void touch(MainActivity activity, String text, long hold) {
        await(text + " in the list", () -> LibraryJobsTest.texts(activity.findViewById(ViewIds.fl_browse)).contains(text));
        // The search climbs from the tile to its enclosing RecyclerView, which receives the touch
        // events.
        View tile = SettingsPages.find(activity.findViewById(ViewIds.fl_browse), text), list = tile;
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2], origin = new int[2];
        tile.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        // The centre of the tile, in the list's own coordinates. For example, a tile at screen
        // (120, 900) in a list at (0, 300), 100 by 80 in size, gives x = 170 and y = 640.
        float x = at[0] - origin[0] + tile.getWidth() / 2f, y = at[1] - origin[1] + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share the down time now; the up is stamped hold ms later.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper advances by hold between down and up, so a hold past the long-press timeout
        // fires it; 50 ms acts as a tap and 1200 ms as a long press.
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms after the up lets the click or menu that follows the touch run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    // the AMAZON tab shows the service's names
    @Test
    public void afterSigningInOnTheAmazonPageItsTabShowsTheServicesNames() throws Exception {
        MainActivity activity = app.get();
        signIn(activity);
        LibraryJobsTest.showTab(activity, EBrowseSort.AMAZON);
        await("the service's sections", () -> LibraryJobsTest.texts(activity.findViewById(ViewIds.fl_browse)).containsAll(List.of("New Releases", "Mixes")));
        // A tap on the Mixes section opens it; its playlist is looked for next.
        touch(activity, "Mixes", 50);
        await("its playlist", () -> LibraryJobsTest.texts(activity.findViewById(ViewIds.fl_browse)).contains("Harbour Mix"));
        amazonPage(activity);
        String page = SettingsPages.texts(SettingsPages.page(activity).requireView());
        // The user, the subscription title and Logout must appear on consecutive lines of the
        // page's text.
        assertTrue(page, page.contains(ServiceJobsTest.USER + "\nAmazon music unlimited\nLogout"));
        // signed out and in again, the tab shown loads the account's sections again
        tapRow(activity, "Logout");
        await("signed out", () -> !AmazonSource.getInstance().isLoggedIn());
        while (SettingsPages.page(activity) != null) {
            SettingsPages.back(activity);
        }
        logIn(activity, ServiceJobsTest.USER);
        await("the sections again", () -> LibraryJobsTest.texts(activity.findViewById(ViewIds.fl_browse)).containsAll(List.of("New Releases", "Mixes")));
    }

    // a free account is not supported
    @Test
    public void aFreeAccountIsRefusedWithItsPopUp() throws Exception {
        web.stop();
        web.start(catalogue("{\"amazon\": {\"accounts\": [{\"id\": \"am-2\", \"user\": \"free@example.com\", \"password\": \"pier\","
                + " \"title\": \"Amazon Music Free\"}]}}"));
        MainActivity activity = app.get();
        amazonPage(activity);
        tapRow(activity, "Enable amazon music");
        await("Amazon enabled", () -> DeviceJobsTest.settings().isRendererAmazonEnable());
        logIn(activity, "free@example.com");
        String refused = activity.getString(StringResources.free_account_is_not_supported);
        // Waits for the latest dialog to be showing and to hold the refusal message from the
        // string resources.
        await("the pop-up", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && SettingsPages.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused));
        // After the refusal, the app must leave the free account signed out.
        await("the account is signed out", () -> !AmazonSource.getInstance().isLoggedIn());
    }

    /** Signs in, and plays the playlist Harbour Mix from its item menu in the AMAZON tab's Mixes. */
    private MainActivity playHarbourMix() throws Exception {
        MainActivity activity = app.get();
        signIn(activity);
        LibraryJobsTest.showTab(activity, EBrowseSort.AMAZON);
        touch(activity, "Mixes", 50);
        // The long press opens the playlist's item menu, a BrowseItemDialog found by tag.
        touch(activity, "Harbour Mix", 1200);
        // The fragment and its Dialog must both exist before the play button is looked up in the
        // dialog.
        await("the playlist's menu", () -> activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG)).getDialog() != null);
        View play = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG)).getDialog()
                .findViewById(ViewIds.iv_play);
        await("its play button", play::isShown);
        play.performClick();
        // Playback counts only once the renderer reports Amazon as the current source and a
        // playing state.
        await("the renderer plays the playlist as Amazon", () -> DeviceJobsTest.settings().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC
                && DeviceJobsTest.settings().rendererCurrentState.getValue() == PlaybackState.LUMIN_PLAYING);
        return activity;
    }

    private static PlaylistFragment queuePage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaylistFragment) {
                return (PlaylistFragment) f;
            }
        }
        // The first PlaylistFragment among the activity's fragments; if there is none, the test
        // fails.
        throw new AssertionError("no queue page");
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(ViewIds.tv_title);
            // One entry per bound child, with null where the title is missing or hidden, so an
            // index in this list is a child index of the list view.
            titles.add(title == null || !title.isShown() ? null : title.getText().toString());
        }
        return titles;
    }

    // the renderer's Amazon list on the queue page
    @Test
    public void anAmazonPlaylistPlayedFromItsMenuShowsOnTheQueuePageAndATapPlaysItsTrack() throws Exception {
        MainActivity activity = playHarbourMix();
        PlaylistFragment queue = queuePage(activity);
        ViewGroup rows = queue.amazonRecyclerView;
        await("the Amazon list shows", () -> rows.isShown() && titles(rows).contains("Morning Light") && titles(rows).contains("Low Tide"));
        TextView counter = queue.amazonPlayingText;
        // "1/2": the first of the playlist's two tracks is playing.
        await("its counter shows", () -> queue.amazonPlayingGroup.isShown() && "1/2".equals(counter.getText().toString()));

        // The index of "Low Tide" in titles is also its child index, because titles keeps one
        // entry per child.
        rows.getChildAt(titles(rows).indexOf("Low Tide")).performClick();
        // The counter moving to "2/2" shows the tap played the second track.
        await("Low Tide plays", () -> "2/2".equals(counter.getText().toString()));
        assertEquals(PlaybackState.LUMIN_PLAYING, DeviceJobsTest.settings().rendererCurrentState.getValue());
    }

    /** The like status the service now gives the track (null: neither). */
    private Boolean liked(String track) {
        // Reads the service's JSON record for the track and takes actions.like.status: true is
        // liked, false is disliked, and absent or JSON null is neither.
        try (InputStream in = new URL(web.url(StreamingServices.TORLENIA + "/track/" + track)).openStream()) {
            JsonElement status = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("actions").getAsJsonObject("like").get("status");
            return status == null || status.isJsonNull() ? null : status.getAsBoolean();
        } catch (IOException e) {
            // Wrapped unchecked so that liked can run inside await's BooleanSupplier lambdas,
            // which can't throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    private static boolean shows(ImageView button, int icon) {
        // Compares the resource the drawable was created from with the id the theme resolves for
        // the icon, so a themed icon still matches.
        return button.isShown() && shadowOf(button.getDrawable()).getCreatedFromResId() == UiUtils.getThemeResourceId(button.getContext(), icon);
    }

    // like and dislike on the playing Amazon track
    @Test
    public void likeAndDislikeOnThePlayingAmazonTrackReachTheServiceAndShow() throws Exception {
        MainActivity activity = playHarbourMix();
        ImageView like = activity.findViewById(ViewIds.v_now_playing_like), dislike = activity.findViewById(ViewIds.v_now_playing_unlike);
        await("like and dislike show", () -> like.isShown() && dislike.isShown());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // presses closer than 4 s are ignored

        like.performClick();
        // at-1 is the track queried on the service after the press on like.
        await("the service has the like", () -> Boolean.TRUE.equals(liked("at-1")));
        await("it shows", () -> shows(like, ColorIds.controls_icon_like_on) && shows(dislike, ColorIds.controls_icon_unlike_off));

        // A second 4 s gap, so the dislike press is not ignored as too close to the like.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        dislike.performClick();
        // On the same status field, false means the dislike reached the service.
        await("the service has the dislike", () -> Boolean.FALSE.equals(liked("at-1")));
        await("it shows", () -> shows(dislike, ColorIds.controls_icon_unlike_on) && shows(like, ColorIds.controls_icon_like_off));
    }
}
