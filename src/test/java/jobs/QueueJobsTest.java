/*
 * Covers the queue view and saved playlists against the renderer that ShadowLuminController
 * provides. Each test starts a new MainActivity after dropping the RendererController singleton
 * and resetting that shadow, so no state survives between tests. Tests fill the renderer's queue
 * with DIDL-Lite items from didl, act through taps, synthetic drags or dialogs, then poll with
 * await until rendererQueue, the on-screen rows or the playlist directory match. Saved playlists
 * are read back from disk with playlistTitles, in the same gzip and Java serialization format the
 * load uses. The last tests call LocalPlaylistViewModel directly to check rename collisions and
 * loading rules.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.playlist.PlaylistEditDialog;
import com.drataro.upnpcontroller.view.playlist.PlaylistFragment;
import com.drataro.upnpcontroller.view.playlist.PlaylistSaveDialog;
import com.velvenia.LuminController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;

import app.ConfigManager;
import app.PlaylistActions;
import app.playlist2.LocalPlaylistViewModel;
import app.playlist2.PlaylistEditViewModel;
import app.renderer.RendererController;
import app.resource.StringResources;
import app.resource.ViewIds;

/**
 * The queue and saved playlists, run through the base flavour's MainActivity with
 * the stand-in renderer, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w400dp-h2400dp")
public class QueueJobsTest {
    /**
     * Kept so teardown can pause, stop and destroy the same activity that setup built.
     */
    private ActivityController<MainActivity> app;
    /**
     * The PlaylistFragment attached after setup; rows, drag and the counter checks all go through
     * its recyclerView and view model. It stays null if no such fragment is attached.
     */
    private PlaylistFragment queue;

    /** A DIDL-Lite item as the media server hands it out. */
    static String didl(String title, String album) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + title + "\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + title + "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class><upnp:album>" + album
                + "</upnp:album><res duration=\"0:03:00.000\" protocolInfo=\"http-get:*:*:*\">http://localhost/" + title.replace(' ', '_')
                + ".flac</res></item></DIDL-Lite>";
    }

    @Before
    public void start() throws Exception {
        // Robolectric resets only its own shadows between tests: the controller and the stand-in renderer start anew
        dropController();
        // Runs after the controller is dropped, so the new activity connects to a renderer with an
        // empty queue.
        standin.platinum.ShadowLuminController.reset();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for a current renderer; before that, queue commands would have nowhere to go.
        await("the renderer is selected", () -> LuminController.getInstance().getCurrentRenderer() != null);
        // The last PlaylistFragment found is kept; a failed lookup leaves queue null.
        for (Fragment f : app.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaylistFragment) {
                queue = (PlaylistFragment) f;
            }
        }
    }

    /** The app is closed, and the next test starts it as a new process would. */
    @After
    public void close() throws Exception {
        // The activity is destroyed before the controller is dropped, so no view is still
        // observing threads that are about to quit.
        app.pause().stop().destroy();
        dropController();
    }

    /** Ends the controller's threads and drops it, as the end of the process would. */
    static void dropController() throws Exception {
        // The singleton is held in a private static field named instance, so it is read and
        // cleared by reflection.
        Field instance = RendererController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        RendererController rc = (RendererController) instance.get(null);
        // Null when no controller was ever created, for example if setup failed before launch;
        // then there is nothing to stop.
        if (rc == null) {
            return;
        }
        // Quits the loopers of all six handlers the controller exposes, so their threads end and
        // do not keep working during the next test.
        for (Handler h : new Handler[] {rc.getHandler(), rc.getWorkerHandler(), rc.getServerHandler(), rc.getRendererHandler(),
                rc.getDbHandler(), rc.getDownloadHandler()}) {
            h.getLooper().quit();
        }
        ((app.control.PlayerController) rc.getPlayerController()).release();
        // Clearing the field makes the next getInstance build a new controller with new threads.
        instance.set(null, null);
    }

    /** Lets the main looper and the app's threads run until what holds (at most 15 s). */
    void await(String what, Supplier<Boolean> done) {
        // The limit uses wall-clock time, because the background threads run in real time and not
        // on Robolectric's clock.
        long end = System.currentTimeMillis() + 15000;
        while (!done.get()) {
            if (System.currentTimeMillis() > end) {
                // The failure message includes the renderer's titles and the visible rows, or null
                // before the queue fragment is found, to show where they diverged.
                fail("timed out waiting for " + what + ": renderer " + rendererQueue() + ", rows " + (queue == null ? null : rows()));
            }
            // Each round advances the main looper 100 ms of virtual time, then sleeps 10 ms of
            // real time so the other threads can post results.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs whatever was posted while the condition became true, such as a layout
        // pass, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The queue's rows as the user sees them: album headers as "[album]", then song titles. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of the viewport are missing; this
        // is what the counter test relies on.
        ViewGroup list = queue.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView album = row.findViewById(ViewIds.tv_album_title);
            TextView song = row.findViewById(ViewIds.tv_title);
            // A row counts as a header only while its album title is shown, because an item layout
            // can contain the album view while hiding it.
            if (album != null && album.isShown()) {
                rows.add("[" + album.getText() + "]");
            } else if (song != null) {
                rows.add(song.getText().toString());
            }
        }
        return rows;
    }

    /** The titles in the stand-in renderer's queue. */
    static List<String> rendererQueue() {
        List<String> titles = new ArrayList<>();
        // Maps each id in the controller's current playlist to its item's title, keeping the
        // renderer's order.
        for (int id : LuminController.getInstance().getCurrentPlaylist()) {
            titles.add(LuminController.getInstance().getPlaylistItem(id).getTitle());
        }
        return titles;
    }

    void queueSongs(String... titleAlbum) {
        // Arguments come in title and album pairs; with an odd count, the last single value is
        // ignored by the integer division.
        String[] items = new String[titleAlbum.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = didl(titleAlbum[2 * i], titleAlbum[2 * i + 1]);
        }
        RendererController.getInstance().addToQueue(items);
        // Waits until the first title appears and the view model's raw item count equals the
        // renderer's, so a partial refresh does not count as done.
        await("the queue shows the songs", () -> rows().contains(titleAlbum[0]) && queue.viewModel.rawItems.size() == rendererQueue().size());
    }

    // the queue shows the renderer's items; a tap plays one
    @Test
    public void queueShowsRendererItemsAndTapPlays() {
        // Three songs over two albums give five rows: two album headers and three titles.
        queueSongs("Morning Light", "Harbour Songs", "Low Tide", "Harbour Songs", "North Road", "Paper Maps");
        assertEquals(List.of("[Harbour Songs]", "Morning Light", "Low Tide", "[Paper Maps]", "North Road"), rows());
        // Child 2 is Low Tide, after the Harbour Songs header at 0 and Morning Light at 1.
        queue.recyclerView.getChildAt(2).performClick();
        await("Low Tide plays", () -> LuminController.getInstance().getCurrentSong() != null
                && "Low Tide".equals(LuminController.getInstance().getCurrentSong().getTitle()));
        await("the bar shows it", () -> "Low Tide".equals(((TextView) app.get().findViewById(ViewIds.tv_now_playing_song)).getText().toString()));
        // The counter is 1-based: the second of three items reads "2/3".
        await("the counter shows its place", () -> "2/3".equals(queue.nowPlayingText.getText().toString()));
    }

    /** Drags the row at from by its handle over rows more rows (up when negative), as a finger would. */
    void drag(int from, int rows) {
        // Children are counted as visible rows, album headers included, not as renderer items.
        View row = queue.recyclerView.getChildAt(from);
        // The touch starts near the row's right edge, in the middle of its height, and moves in
        // steps of a quarter row, down for positive rows and up for negative ones.
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f, step = Math.signum(rows) * row.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        // In grouped layouts the drag handle sits inside the v_grouped container, and in other
        // rows directly in the row.
        View handle = (row.findViewById(ViewIds.v_grouped) != null ? row.findViewById(ViewIds.v_grouped) : row).findViewById(ViewIds.iv_drag);
        // The handle also gets its own down event, separate from the list's, at a point inside the
        // handle.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves 4·|rows|+2 quarter steps, which is half a row past the target. For drag(1, 2) that
        // is 10 steps, or 2.5 rows down.
        for (int i = 1; i <= 4 * Math.abs(rows) + 2; i++) {
            touch(t, MotionEvent.ACTION_MOVE, x, y + i * step);
        }
        touch(t, MotionEvent.ACTION_UP, x, y + (4 * Math.abs(rows) + 2) * step);
    }

    void touch(long down, int action, float x, float y) {
        // Every event keeps the original down time, so the list sees a single gesture.
        queue.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        // Idles 20 ms after each event so the drag helper can move rows and scroll between moves.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    // a tap on the counter scrolls the list to the song that plays
    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void counterScrollsToTheSongPlaying() {
        // Sixty entries make thirty title and album pairs, all on one album, so the whole list
        // forms a single group.
        String[] songs = new String[60];
        for (int i = 0; i < 30; i++) {
            songs[2 * i] = "Song " + (i + 1);
            songs[2 * i + 1] = "Long Album";
        }
        queueSongs(songs);
        // playIndex is 0-based, so index 24 is Song 25, which the counter shows as "25/30".
        RendererController.getInstance().playIndex(24);
        await("the counter shows its place", () -> "25/30".equals(queue.nowPlayingText.getText().toString()));
        // On this 640 dp-high screen, Song 25 is not yet laid out; the message lists the rows that
        // are.
        assertFalse(rows().toString(), rows().contains("Song 25"));
        queue.nowPlayingText.performClick();
        // Only rows on screen are read, so Song 25 appearing proves the list scrolled to it.
        await("the song playing is in sight", () -> rows().contains("Song 25"));
    }

    // edit the queue: drag a song to the end, remove one, clear after confirming
    @Test
    public void queueReordersRemovesAndClears() {
        // All three songs are on one album, so the rows are one header followed by the three
        // titles.
        queueSongs("Morning Light", "Harbour Songs", "Low Tide", "Harbour Songs", "Sea Wall", "Harbour Songs");
        app.get().findViewById(ViewIds.iv_edit).performClick();
        // Waits for the handles, because edit mode switches the rows' layout asynchronously.
        await("the drag handles show", () -> queue.recyclerView.getChildAt(1).findViewById(ViewIds.iv_drag).isShown());
        // Drags Morning Light, row 1, down two rows to the end.
        drag(1, 2);
        await("the renderer moved it", () -> rendererQueue().equals(List.of("Low Tide", "Sea Wall", "Morning Light")));
        await("the rows follow", () -> rows().equals(List.of("[Harbour Songs]", "Low Tide", "Sea Wall", "Morning Light")));

        // Child 2 is now Sea Wall, after the header and Low Tide. In this grouped layout its
        // remove button is inside v_grouped.
        queue.recyclerView.getChildAt(2).findViewById(ViewIds.v_grouped).findViewById(ViewIds.iv_remove).performClick();
        await("the renderer removed it", () -> rendererQueue().equals(List.of("Low Tide", "Morning Light")));
        await("the rows follow", () -> rows().equals(List.of("[Harbour Songs]", "Low Tide", "Morning Light")));

        // Tapping edit again opens the menu that contains Clear; the idle lets it lay out before
        // the click.
        app.get().findViewById(ViewIds.iv_edit).performClick();
        ShadowLooper.idleMainLooper();
        app.get().findViewById(ViewIds.iv_clear).performClick();
        ShadowLooper.idleMainLooper();
        // Clear asks for confirmation, and the queue empties only after the positive button is
        // pressed.
        clickLastDialogButton(AlertDialog.BUTTON_POSITIVE);
        await("the renderer's queue is empty", () -> rendererQueue().isEmpty());
        await("no rows", () -> rows().isEmpty());
    }

    /** The open dialog of that tag, its view once shown. */
    View dialog(String tag) {
        // The fragment can exist before its view is created or shown, so the wait needs a shown
        // view, not just the tag.
        await("the dialog " + tag, () -> {
            Fragment f = app.get().getSupportFragmentManager().findFragmentByTag(tag);
            return f instanceof DialogFragment && f.getView() != null && f.getView().isShown();
        });
        return app.get().getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Assumes every child has a TextView with that id; otherwise it throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static List<String> savedPlaylists() {
        // File.list returns null when the directory is missing or cannot be read, which gives an
        // empty list here.
        String[] names = new File(ConfigManager.getInstance().getAppConfig().getPlaylistDir()).list();
        return names == null ? List.of() : List.of(names);
    }

    void clickLastDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Saves the queue as a new playlist of that name in the save dialog. */
    void saveAs(String name) {
        // Entry 0 of the save menu creates a new playlist, and the name field appears after that
        // choice.
        View save = saveDialogChoice(0);
        await("the name field", () -> save.findViewById(ViewIds.et_input) != null && save.findViewById(ViewIds.et_input).isShown());
        ((EditText) save.findViewById(ViewIds.et_input)).setText(name);
        // iv_search acts as the dialog's confirm button.
        save.findViewById(ViewIds.iv_search).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the save dialog and picks that entry of its menu (0: new, 1: overwrite). */
    View saveDialogChoice(int entry) {
        app.get().findViewById(ViewIds.iv_save).performClick();
        // Waits for the save dialog by its LOG_TAG before reaching into its list of menu entries.
        View save = dialog(PlaylistSaveDialog.LOG_TAG);
        ((RecyclerView) save.findViewById(ViewIds.rv_list)).getChildAt(entry).performClick();
        return save;
    }

    /** The titles of a saved playlist, read as the load does; null while it can't be read. */
    List<String> playlistTitles(String name) {
        List<String> titles = new ArrayList<>();
        // A saved playlist is a gzip stream holding one serialized String[] of DIDL-Lite items.
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(
                new File(ConfigManager.getInstance().getAppConfig().getPlaylistDir(), name))))) {
            for (String item : (String[]) in.readObject()) {
                // Each item is parsed with the controller's parseItem, and its name field serves
                // as the title.
                titles.add(RendererController.getInstance().parseItem(item).name);
            }
        } catch (Exception e) {
            // A missing, partly written or foreign file makes any step throw, and null lets
            // callers keep polling until the file is complete.
            return null;
        }
        return titles;
    }

    // the queue is saved as a new local playlist, which the load button then offers
    @Test
    public void queueSavesAsNewPlaylist() {
        queueSongs("Morning Light", "Harbour Songs", "North Road", "Paper Maps");
        saveAs("Sunday");
        // The saved titles keep the queue's order across albums.
        await("the queue is saved", () -> List.of("Morning Light", "North Road").equals(playlistTitles("Sunday")));
        // The directory must hold exactly this one file, so saving added no other files.
        assertEquals(List.of("Sunday"), savedPlaylists());
        await("the dialog closes", () -> app.get().getSupportFragmentManager().findFragmentByTag(PlaylistSaveDialog.LOG_TAG) == null);
        await("the load button shows", () -> app.get().findViewById(ViewIds.group_load).isShown());
    }

    // a saved playlist lists, loads in place of the queue, renames and deletes
    @Test
    public void savedPlaylistLoadsRenamesAndDeletes() {
        // Writes a playlist file directly, so the load dialog has something to list without going
        // through the save flow.
        new PlaylistEditViewModel().writePlaylistFile(new ArrayList<>(Arrays.asList(didl("Sea Wall", "Harbour Songs"), didl("North Road", "Paper Maps"))), "Evening");
        // The queue is not empty, so loading asks for confirmation before replacing it; the
        // positive button below answers it.
        queueSongs("Morning Light", "Harbour Songs");
        app.get().findViewById(ViewIds.iv_load).performClick();
        View load = dialog(PlaylistEditDialog.TAG);
        RecyclerView names = load.findViewById(ViewIds.rv_list);
        await("the playlist is listed", () -> texts(names, ViewIds.tv_data).equals(List.of("Evening")));
        names.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        clickLastDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The loaded playlist replaces the queue instead of being appended, so Morning Light is
        // gone.
        await("the queue is replaced", () -> rendererQueue().equals(List.of("Sea Wall", "North Road")));
        await("and shown", () -> rows().equals(List.of("[Harbour Songs]", "Sea Wall", "[Paper Maps]", "North Road")));

        app.get().findViewById(ViewIds.iv_load).performClick();
        View again = dialog(PlaylistEditDialog.TAG);
        RecyclerView list = again.findViewById(ViewIds.rv_list);
        await("the playlist is listed", () -> list.getChildCount() == 1);
        // The row's edit icon opens the rename view in the dialog's fl_sub container, with the
        // field prefilled with the current name.
        list.getChildAt(0).findViewById(ViewIds.iv_edit).performClick();
        ViewGroup rename = again.findViewById(ViewIds.fl_sub);
        await("the name field", () -> rename.findViewById(ViewIds.et_input) != null && ((EditText) rename.findViewById(ViewIds.et_input)).getText().toString().equals("Evening"));
        ((EditText) rename.findViewById(ViewIds.et_input)).setText("Late");
        rename.findViewById(ViewIds.iv_search).performClick();
        // The file on disk and the listed name must both change, to the same one name.
        await("renamed", () -> savedPlaylists().equals(List.of("Late")) && texts(list, ViewIds.tv_data).equals(List.of("Late")));

        // Deleting asks for confirmation; once the only playlist is gone, the dialog closes and
        // the load button hides.
        list.getChildAt(0).findViewById(ViewIds.iv_del).performClick();
        ShadowLooper.idleMainLooper();
        clickLastDialogButton(AlertDialog.BUTTON_POSITIVE);
        await("deleted", () -> savedPlaylists().isEmpty());
        await("the emptied list closes and the load button hides", () -> app.get().getSupportFragmentManager().findFragmentByTag(PlaylistEditDialog.TAG) == null
                && !app.get().findViewById(ViewIds.group_load).isShown());
    }

    // an album header drags and removes its whole group, a song drags to the front; ungrouped, no headers show
    @Test
    public void albumHeaderMovesAndRemovesItsGroup() {
        // Four songs on two albums give six rows: [Harbour Songs], Morning Light, Low Tide, [Paper
        // Maps], North Road, Anchor.
        queueSongs("Morning Light", "Harbour Songs", "Low Tide", "Harbour Songs", "North Road", "Paper Maps", "Anchor", "Paper Maps");
        app.get().findViewById(ViewIds.iv_edit).performClick();
        await("the drag handles show", () -> queue.recyclerView.getChildAt(0).findViewById(ViewIds.iv_drag).isShown());
        // Dragging header row 0 down five rows moves its whole album to the end, both songs
        // together.
        drag(0, 5);
        await("the album moved to the end", () -> rendererQueue().equals(List.of("North Road", "Anchor", "Morning Light", "Low Tide")));
        await("the rows follow", () -> rows().equals(List.of("[Paper Maps]", "North Road", "Anchor", "[Harbour Songs]", "Morning Light", "Low Tide")));

        // Row 5 is Low Tide; moving it four rows up puts it first, which splits Harbour Songs, so
        // that header then appears twice.
        drag(5, -4);
        await("a song moved to the front", () -> rendererQueue().equals(List.of("Low Tide", "North Road", "Anchor", "Morning Light")));
        await("the rows follow", () -> rows().equals(List.of("[Harbour Songs]", "Low Tide", "[Paper Maps]", "North Road", "Anchor", "[Harbour Songs]", "Morning Light")));

        // Child 2 is the Paper Maps header; its remove button removes both of that album's songs.
        queue.recyclerView.getChildAt(2).findViewById(ViewIds.iv_remove).performClick();
        await("the album is removed", () -> rendererQueue().equals(List.of("Low Tide", "Morning Light")));

        // The setting is changed on the config directly, and the list must regroup without any
        // further action.
        ConfigManager.getInstance().getAppConfig().setGroupByAlbumInPlaylist(false);
        await("no album rows", () -> rows().equals(List.of("Low Tide", "Morning Light")));
    }

    // a playlist is overwritten only when the user agrees, whether its name is typed or picked
    @Test
    public void savingUnderATakenNameAsksBeforeOverwriting() {
        // An existing Sunday playlist holds only Sea Wall, so saving under that name is a
        // collision.
        new PlaylistEditViewModel().writePlaylistFile(new ArrayList<>(List.of(didl("Sea Wall", "Harbour Songs"))), "Sunday");
        queueSongs("Morning Light", "Harbour Songs");
        saveAs("Sunday");
        await("the overwrite question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Until the question is answered, the file still holds its old contents.
        assertEquals(List.of("Sea Wall"), playlistTitles("Sunday"));
        clickLastDialogButton(AlertDialog.BUTTON_POSITIVE);
        await("overwritten", () -> List.of("Morning Light").equals(playlistTitles("Sunday")));

        // The queue now holds Morning Light and Anchor, which is the content the second overwrite
        // must write.
        queueSongs("Anchor", "Paper Maps");
        // Entry 1 of the save menu lists the existing playlists in fl_sub, to pick one to
        // overwrite.
        ViewGroup pick = saveDialogChoice(1).findViewById(ViewIds.fl_sub);
        await("the saved playlists to pick from", () -> pick.findViewById(ViewIds.rv_list) != null
                && ((RecyclerView) pick.findViewById(ViewIds.rv_list)).getChildCount() == 1);
        ((RecyclerView) pick.findViewById(ViewIds.rv_list)).getChildAt(0).performClick();
        await("the overwrite question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        clickLastDialogButton(AlertDialog.BUTTON_POSITIVE);
        await("overwritten", () -> List.of("Morning Light", "Anchor").equals(playlistTitles("Sunday")));
        // Overwriting keeps a single file named Sunday and adds no new one.
        assertEquals(List.of("Sunday"), savedPlaylists());
    }

    // renaming onto a taken name keeps both files and reports the name given
    @Test
    public void renamingOntoATakenNameKeepsBoth() {
        PlaylistEditViewModel writer = new PlaylistEditViewModel();
        writer.writePlaylistFile(new ArrayList<>(List.of(didl("Sea Wall", "Harbour Songs"))), "Evening");
        writer.writePlaylistFile(new ArrayList<>(List.of(didl("Anchor", "Paper Maps"))), "Late");
        List<String> renamed = new ArrayList<>();
        LocalPlaylistViewModel playlists = new LocalPlaylistViewModel();
        // The listener records the rename with the old name and the name actually given.
        playlists.setListener(new PlaylistActions() {
            public void savePlaylist(String name) {}
            public void renamePlaylist(String name, String newName) { renamed.add(name + " -> " + newName); }
            public void removePlaylist(String name) {}
        });
        // The rename reports success even though the target name is taken.
        assertTrue(playlists.renamePlaylist("Evening", "Late"));
        // The new name collides with Late, so the file is saved as Late_1, and Late keeps its own
        // contents.
        assertEquals(Set.of("Late", "Late_1"), Set.copyOf(savedPlaylists()));
        assertEquals(List.of("Anchor"), playlistTitles("Late"));
        assertEquals(List.of("Sea Wall"), playlistTitles("Late_1"));
        assertEquals(List.of("Evening -> Late_1"), renamed);
    }

    /** Waits until the work posted to h so far has run. */
    void drain(Handler h) {
        AtomicBoolean ran = new AtomicBoolean();
        // A Handler runs posts from one thread in order, so once this marker has run, all work
        // posted before it has run too.
        h.post(() -> ran.set(true));
        await("the thread's work", ran::get);
    }

    // an empty queue loads without asking; a file that is no playlist leaves the queue alone
    @Test
    public void loadingAsksOnlyOverAQueueAndSkipsBrokenFiles() throws Exception {
        new PlaylistEditViewModel().writePlaylistFile(new ArrayList<>(List.of(didl("Sea Wall", "Harbour Songs"))), "Evening");
        // A file that is not a gzip-serialized String[] sits in the playlist directory next to a
        // valid one.
        try (FileOutputStream out = new FileOutputStream(new File(ConfigManager.getInstance().getAppConfig().getPlaylistDir(), "Broken"))) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        LocalPlaylistViewModel playlists = new ViewModelProvider(app.get()).get(LocalPlaylistViewModel.class);
        // init fills the view model's playlists list, which here lists both files, Broken
        // included.
        playlists.init();
        await("listed", () -> List.of("Broken", "Evening").equals(playlists.playlists));
        // The queue is empty, so loading proceeds at once and pendingClearName stays null.
        playlists.playWithConfirm("Evening", 1);
        await("loaded at once", () -> rendererQueue().equals(List.of("Sea Wall")));
        assertNull(playlists.pendingClearName.getValue());

        // The queue now holds Sea Wall, so asking to load sets pendingClearName instead of
        // loading.
        playlists.playWithConfirm("Broken", 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Broken", playlists.pendingClearName.getValue());
        // Loads the broken file directly, skipping the confirmation step.
        playlists.playPlaylist("Broken");
        // Drains the view model's handler first, then the renderer's, so any work the first posts
        // to the second has also finished before the assertion.
        drain(playlists.handler);
        drain(RendererController.getInstance().getRendererHandler());
        // The unreadable file leaves the queue unchanged.
        assertEquals(List.of("Sea Wall"), rendererQueue());
    }

    // ---- with "group by album" off, the queue shows songs only and no album row takes space

    @Test
    public void ungroupedQueueShowsSongsOnly() {
        SettingsPages.open(app.get());
        // Turns grouping off through the settings screen, as a user would, rather than through the
        // config.
        SettingsJobsTest.choose(app.get(), StringResources.group_by_album_in_playlist, StringResources.off);
        SettingsPages.back(app.get());
        RendererController.getInstance().addToQueue(new String[] {didl("Morning Light", "Harbour Songs"), didl("Low Tide", "Harbour Songs"), didl("North Road", "Paper Maps")});
        // Albums are mixed on purpose, so headers would show if grouping were still on.
        await("the songs, and album rows without height", () -> ungroupedRows().equals(List.of("Morning Light", "Low Tide", "North Road")));
    }

    /** The song rows' titles; an album row that takes space shows as "[album]". */
    List<String> ungroupedRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < queue.recyclerView.getChildCount(); i++) {
            View row = queue.recyclerView.getChildAt(i);
            // Song rows in the ungrouped layout contain v_ungrouped; any other row is an album
            // row.
            View song = row.findViewById(ViewIds.v_ungrouped);
            if (song != null) {
                rows.add(((TextView) song.findViewById(ViewIds.tv_title)).getText().toString());
            } else if (row.getHeight() > 0) {
                rows.add("[" + ((TextView) row.findViewById(ViewIds.tv_album_title)).getText() + "]");
            }
        }
        return rows;
    }
}
