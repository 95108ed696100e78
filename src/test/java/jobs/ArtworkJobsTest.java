package jobs;

import static jobs.DeviceJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.playlist.PlaylistFragment;
import com.sun.net.httpserver.HttpServer;
import com.velvenia.LuminController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import app.browse2.StreamService;
import app.nowplaying.FullscreenAlbumFragment;
import app.renderer.RendererController;
import app.resource.StringResources;
import app.resource.ViewIds;

/**
 * Album art: the art URL of a queued track, served on loopback, shows in the now-playing
 * bar and in the queue's row; art that can't be had leaves the placeholder the code sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w400dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkJobsTest {
    static final int COLOUR = Color.rgb(32, 96, 192);
    private HttpServer server;
    private String base;
    private MainActivity activity;

    /** A media server's art: /art/a1.png is a 24x16 PNG of one colour, anything else is 404. */
    @Before
    public void serve() throws Exception {
        Bitmap art = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        art.eraseColor(COLOUR);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/art/a1.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    png.writeTo(out);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void close() {
        new DeviceJobsTest().close();
        Glide.tearDown();
        server.stop(0);
    }

    /** A track of that album whose art is at art, or that has none when art is null. */
    static String track(int n, String title, String album, String art) {
        String didl = PlaybackJobsTest.track(n, title, "Nell Ortiz", album, 200);
        return art == null ? didl.replace("<upnp:albumArtURI>http://localhost/art/a1.jpg</upnp:albumArtURI>", "")
                : didl.replace("http://localhost/art/a1.jpg", art);
    }

    /** Starts the app, queues the tracks on the stand-in renderer and returns the queue's list once it shows albums. */
    RecyclerView queue(String[] tracks, String... albums) {
        activity = DeviceJobsTest.launch().get();
        await("the renderer is selected", () -> LuminController.getInstance().getCurrentRenderer() != null);
        RendererController.getInstance().addToQueue(tracks);
        RecyclerView rows = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaylistFragment) {
                rows = ((PlaylistFragment) f).recyclerView;
            }
        }
        RecyclerView queue = rows;
        await("the queue's rows", () -> Arrays.stream(albums).allMatch(album -> rowCover(queue, album) != null));
        return queue;
    }

    /** Whether the view shows the served image: its colour, at its shape. */
    static boolean showsServedArt(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == COLOUR && b.getWidth() * 16 == b.getHeight() * 24;
    }

    /** The name of the drawable resource the view shows, or the drawable when it is none. */
    String shown(ImageView view) {
        Drawable d = view.getDrawable();
        int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return id > 0 ? activity.getResources().getResourceEntryName(id) : String.valueOf(d);
    }

    /** The cover of the queue's row for that album. */
    static ImageView rowCover(RecyclerView rows, String album) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(ViewIds.tv_album_title);
            if (t != null && t.isShown() && t.getText().toString().equals(album)) {
                return rows.getChildAt(i).findViewById(ViewIds.iv_cover_art);
            }
        }
        return null;
    }

    @Test
    public void servedArtShowsInNowPlayingBarAndQueueRowsAndMissingArtShowsThePlaceholder() {
        RecyclerView queue = queue(new String[] {track(1, "Morning Light", "Harbour Songs", base + "/art/a1.png"),
                track(2, "North Road", "Paper Maps", base + "/art/none.png"), track(3, "Anchor", "Sea Wall", null)},
                "Harbour Songs", "Paper Maps", "Sea Wall");
        ImageView bar = activity.findViewById(ViewIds.iv_now_playing_cover_art);
        activity.findViewById(ViewIds.v_now_playing_play).performClick();
        await("the art in the now-playing bar", () -> showsServedArt(bar));
        await("the art in the album's row", () -> showsServedArt(rowCover(queue, "Harbour Songs")));
        // 404, and no art at all
        assertEquals("cover_art_blank_with_shadow", shown(rowCover(queue, "Paper Maps")));
        assertEquals("cover_art_blank_with_shadow", shown(rowCover(queue, "Sea Wall")));

        activity.findViewById(ViewIds.v_now_playing_next).performClick();
        await("the next track", () -> "North Road".equals(((TextView) activity.findViewById(ViewIds.tv_now_playing_song)).getText().toString()));
        await("the placeholder in the now-playing bar", () -> "cover_art_blank_with_shadow".equals(shown(bar)));
    }

    // the full-screen art, opened from the cover of the phone's now-playing page, shows its text as the
    // App options say: Transient for a few seconds, None not until the art is tapped
    @Test
    public void fullScreenArtShowsItsTextAsTheAppOptionsSay() {
        queue(new String[] {track(1, "Morning Light", "Harbour Songs", base + "/art/a1.png")}, "Harbour Songs");
        activity.findViewById(ViewIds.v_now_playing_play).performClick();
        await("the song in the bar", () -> "Morning Light".contentEquals(((TextView) activity.findViewById(ViewIds.tv_now_playing_song)).getText()));
        activity.findViewById(ViewIds.iv_now_playing_cover_art).performClick(); // the bar's cover shows the now-playing page
        View cover = activity.findViewById(ViewIds.vp_pager).findViewById(ViewIds.iv_fullscreen_album);
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        await("the now-playing page", () -> { // the screen's frames run the pager's slide
            screen.draw(new Canvas(frame));
            cover.getLocationInWindow(at);
            return at[0] == 0;
        });
        View text = fullScreenArt(cover, StringResources.transient_cap).findViewById(ViewIds.cl_content);
        assertTrue(text.isShown());
        await("the text hidden a few seconds later", () -> !text.isShown());
        activity.onBackPressed();
        SettingsPages.idle();
        View art = fullScreenArt(cover, StringResources.none);
        assertFalse(art.findViewById(ViewIds.cl_content).isShown());
        art.findViewById(ViewIds.iv_fullscreen_album).performClick();
        await("the text shown on a tap", art.findViewById(ViewIds.cl_content)::isShown);
    }

    // with the App options' stream icon on the cover art, a streaming service's track shows the service's icon on
    // the full-screen art
    @Test
    public void fullScreenArtShowsTheStreamingServicesIcon() {
        queue(new String[] {track(1, "Morning Light", "Harbour Songs", base + "/art/a1.png")
                .replace("http://localhost/music/1.flac", "tidal://track/1")}, "Harbour Songs");
        activity.findViewById(ViewIds.v_now_playing_play).performClick();
        await("the song in the bar", () -> "Morning Light".contentEquals(((TextView) activity.findViewById(ViewIds.tv_now_playing_song)).getText()));
        SettingsPages.open(activity);
        SettingsJobsTest.choose(activity, StringResources.stream_icon_location, StringResources.cover_art);
        while (SettingsPages.page(activity) != null) {
            SettingsPages.back(activity);
        }
        activity.findViewById(ViewIds.iv_now_playing_cover_art).performClick(); // the bar's cover shows the now-playing page
        View cover = activity.findViewById(ViewIds.vp_pager).findViewById(ViewIds.iv_fullscreen_album);
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        await("the now-playing page", () -> {
            screen.draw(new Canvas(frame));
            cover.getLocationInWindow(at);
            return at[0] == 0;
        });
        ImageView icon = fullScreenArt(cover, StringResources.permanent).findViewById(ViewIds.iv_cover_mqa);
        await("Tidal's icon on the art", () -> icon.isShown()
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == StreamService.Tidal.getTabIcon(activity));
        activity.onBackPressed(); // closed, so the next start does not open it again
        SettingsPages.idle();
    }

    /** Chooses the option for the full-screen art's text on the App options screen, then a finger taps the cover of the
     * now-playing page; the full-screen art. */
    private View fullScreenArt(View cover, int option) {
        SettingsPages.open(activity);
        SettingsJobsTest.choose(activity, StringResources.full_screen_album_art_metadata_display, option);
        while (SettingsPages.page(activity) != null) {
            SettingsPages.back(activity);
        }
        int[] at = new int[2];
        cover.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + cover.getWidth() / 2f, at[1] + cover.getHeight() / 2f, 0));
        }
        await("the full-screen art", () -> activity.getSupportFragmentManager().findFragmentByTag(FullscreenAlbumFragment.TAG) != null
                && activity.getSupportFragmentManager().findFragmentByTag(FullscreenAlbumFragment.TAG).isResumed());
        return activity.getSupportFragmentManager().findFragmentByTag(FullscreenAlbumFragment.TAG).requireView();
    }

    // art a media server names under a host the phone can't reach is asked of the server's own address
    @Test
    public void artIsFetchedFromTheServersAddress() {
        String art = base.replace("127.0.0.1", "art.invalid") + "/art/a1.png";
        RecyclerView queue = queue(new String[] {track(1, "Morning Light", "Harbour Songs", art)}, "Harbour Songs");
        await("the art in the album's row", () -> showsServedArt(rowCover(queue, "Harbour Songs")));
    }
}
