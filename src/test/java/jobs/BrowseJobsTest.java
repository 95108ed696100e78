package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse.BrowseItemDialog;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.model.FilterMode;
import app.renderer.RendererController;
import app.resource.ViewIds;

/**
 * The browse jobs (jobs.md 17, 23, 25-28), run through the base flavour's MainActivity with the
 * device stand-in, whose media server serves a small library written here and is picked as a user
 * picks it; then the rules of history, filter, find and selection they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w400dp-h2400dp")
public class BrowseJobsTest {
    private static final String LIBRARY = "title\talbum\talbumartist\tartist\tcomposer\tgenre\tdate\tadded\ttrack\tduration\turi\tart\n"
            + "Morning Light\tHarbour Songs\tThe Quay Trio\tThe Quay Trio\tA. Marsh\tJazz\t2004-05-10\t2020-01-15\t1\t245\thttp://localhost/h/1.flac\t\n"
            + "Low Tide\tHarbour Songs\tThe Quay Trio\tThe Quay Trio|Nell Ortiz\tA. Marsh\tJazz\t2004-05-10\t2020-01-15\t2\t312\thttp://localhost/h/2.flac\t\n"
            + "North Road\tPaper Maps\tNell Ortiz\tNell Ortiz\t\tFolk\t2011-09-01\t2021-06-02\t1\t198\thttp://localhost/m/1.flac\t\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File library;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BrowseViewModel3 vm;

    @Before
    public void start() throws Exception {
        library = tmp.newFile("library.tsv");
        Files.write(library.toPath(), LIBRARY.getBytes("UTF-8"));
        System.setProperty("standin.library", library.getPath());
        // a new process: the controller and the event bus of an earlier test and the stand-in renderer start anew
        QueueJobsTest.dropController();
        NowPlayingState.instance = null;
        standin.platinum.ShadowLuminController.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        vm = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        idle();
        RendererController.getInstance().loadServer("uuid:standin-server");
        idle();
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop();
        QueueJobsTest.dropController();
    }

    /** Lets the app's worker threads and the main looper run for about a second. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The texts of the browse list the user sees. */
    private List<String> list() {
        return texts(activity.findViewById(ViewIds.fl_browse));
    }

    private List<String> show(EBrowseSort sort) throws InterruptedException {
        vm.switchSort(sort, true);
        idle();
        return list();
    }

    private MediaItem item(int position) {
        return (MediaItem) vm.browsePage.getValue().items.get(position);
    }

    /** The titles of the renderer's queue, as the app reads it back. */
    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (int id : RendererController.getInstance().getPlaylistIds()) {
            titles.add(RendererController.getInstance().getPlaylistItem(id).name);
        }
        return titles;
    }

    private static void assertInOrder(List<String> shown, String... texts) {
        int last = -1;
        for (String text : texts) {
            int at = shown.indexOf(text);
            assertTrue(text + " in order in " + shown, at > last);
            last = at;
        }
    }

    // job 23: the library, copied from the server when it is picked, in each sort
    @Test
    public void libraryListsSongsAlbumsAndArtistsInEachSort() throws Exception {
        assertInOrder(show(EBrowseSort.SONG), "Low Tide", "Morning Light", "North Road");
        assertInOrder(show(EBrowseSort.ALBUM), "Harbour Songs", "Paper Maps");
        assertInOrder(show(EBrowseSort.ARTIST), "Nell Ortiz", "The Quay Trio");
        assertInOrder(show(EBrowseSort.YEAR), "2011", "2004");
    }

    // job 26: the filter field
    @Test
    public void filterShowsOnlyMatchingSongs() throws Exception {
        show(EBrowseSort.SONG);
        ((EditText) activity.findViewById(ViewIds.et_filter)).setText("tide");
        idle();
        List<String> shown = list();
        assertTrue(shown.toString(), shown.contains("Low Tide"));
        assertFalse(shown.toString(), shown.contains("North Road"));
    }

    // job 26: the filter pop-up, opened from the search icon
    @Test
    public void theSearchIconOpensTheFilterPopUpWhichFilters() throws Exception {
        show(EBrowseSort.SONG);
        activity.findViewById(ViewIds.iv_search_filter).performClick();
        idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        ((EditText) filter.findViewById(ViewIds.et_filter)).setText("tide");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> shown = list();
        assertTrue(shown.toString(), shown.contains("Low Tide"));
        assertFalse(shown.toString(), shown.contains("North Road"));
    }

    // jobs 25 and 28: folders of the UPnP server, opening an album, back and forward
    @Test
    public void folderBrowseOpensAnAlbumAndGoesBackAndForward() throws Exception {
        assertInOrder(show(EBrowseSort.UPNP), "Albums", "Artists");
        vm.playItem(EBrowseSort.UPNP, 0, item(0));
        idle();
        assertInOrder(list(), "Harbour Songs", "Paper Maps");
        vm.playItem(EBrowseSort.UPNP, 0, item(0));
        idle();
        assertInOrder(list(), "Morning Light", "Low Tide");
        vm.onBackButtonClicked();
        idle();
        assertTrue(list().toString(), list().contains("Paper Maps"));
        vm.onUndoBackClicked();
        idle();
        assertTrue(list().toString(), list().contains("Low Tide"));
    }

    // job 28: the folder history is kept across launches
    @Test
    public void openFolderIsShownAgainAfterRelaunch() throws Exception {
        show(EBrowseSort.UPNP);
        vm.playItem(EBrowseSort.UPNP, 0, item(0));
        idle();
        vm.playItem(EBrowseSort.UPNP, 1, item(1));
        idle();
        controller.pause().stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        vm = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        assertTrue(show(EBrowseSort.UPNP).toString(), list().contains("North Road"));
        vm.onBackClicked();
        idle();
        assertTrue(list().toString(), list().contains("Harbour Songs"));
    }

    // jobs 17 and 27: the item menu of a song queues it now, next, later, or in place of the queue
    @Test
    public void itemMenuQueuesTheChosenSong() throws Exception {
        show(EBrowseSort.SONG);
        tapInMenu(0, ViewIds.iv_play_now);
        assertEquals(List.of("Low Tide"), queue());
        tapInMenu(1, ViewIds.iv_play_later);
        tapInMenu(2, ViewIds.iv_play_next);
        assertEquals(List.of("Low Tide", "North Road", "Morning Light"), queue());
        tapInMenu(2, ViewIds.iv_play_replace);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("North Road"), queue());
    }

    private void tapInMenu(int position, int button) throws InterruptedException {
        vm.showItemMenu(EBrowseSort.SONG, position, item(position), 10, 10);
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG);
        menu.getDialog().findViewById(button).performClick();
        idle();
    }

    // job 27: a row of the item menu opens the library at that genre
    @Test
    public void itemMenuGenreRowListsThatGenre() throws Exception {
        show(EBrowseSort.SONG);
        vm.showItemMenu(EBrowseSort.SONG, 2, item(2), 10, 10);
        idle();
        clickText(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG)).getDialog()
                .getWindow().getDecorView(), "Folk");
        idle();
        assertEquals(EBrowseSort.GENRE, vm.displaySort);
        assertTrue(list().toString(), list().contains("Folk"));
        assertFalse(list().toString(), list().contains("Jazz"));
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    // job 17: the multi-select bar
    @Test
    public void selectedAlbumsReplaceTheQueue() throws Exception {
        show(EBrowseSort.ALBUM);
        vm.selectAll();
        idle();
        vm.replacePlaylist();
        idle();
        assertEquals(List.of("Morning Light", "Low Tide", "North Road"), queue());
    }

    // rules of the history: a new step after going back drops the forward steps; at the root the
    // back key is left to the activity
    @Test
    public void newStepAfterBackDropsForwardAndRootLeavesBackKey() throws Exception {
        show(EBrowseSort.UPNP);
        vm.playItem(EBrowseSort.UPNP, 0, item(0));
        idle();
        vm.playItem(EBrowseSort.UPNP, 0, item(0));
        idle();
        vm.onBackButtonClicked();
        idle();
        assertEquals(Boolean.TRUE, vm.showUndoBackButton.getValue());
        vm.playItem(EBrowseSort.UPNP, 1, item(1));
        idle();
        assertEquals(Boolean.FALSE, vm.showUndoBackButton.getValue());
        vm.onUndoBackClicked();
        idle();
        assertTrue(list().toString(), list().contains("North Road"));
        assertTrue(vm.handleBack());
        idle();
        assertTrue(vm.handleBack());
        idle();
        assertInOrder(list(), "Albums", "Artists");
        assertFalse(vm.handleBack());
    }

    // rules of the filter: a text that matches nothing keeps the list and marks the text
    @Test
    public void filterWithoutMatchKeepsListAndMarksText() throws Exception {
        show(EBrowseSort.SONG);
        ((EditText) activity.findViewById(ViewIds.et_filter)).setText("zzz");
        idle();
        assertEquals(Boolean.TRUE, vm.searchError.getValue());
        assertInOrder(list(), "Low Tide", "Morning Light", "North Road");
    }

    // rules of find: case-blind matches, next and previous stop at the ends, no match marks the text
    @Test
    public void findMovesBetweenMatchesAndStopsAtTheEnds() throws Exception {
        ConfigManager.getInstance().getAppConfig().setSearchMode(FilterMode.FIND.code);
        show(EBrowseSort.SONG);
        EditText field = activity.findViewById(ViewIds.et_filter);
        field.setText("O");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(3, vm.browsePage.getValue().items.size());
        assertEquals(Integer.valueOf(0), vm.scrollPosition.getValue());
        vm.findNext();
        vm.findNext();
        vm.findNext();
        idle();
        assertEquals(Integer.valueOf(2), vm.scrollPosition.getValue());
        vm.findPrevious();
        idle();
        assertEquals(Integer.valueOf(1), vm.scrollPosition.getValue());
        assertEquals(Boolean.FALSE, vm.searchError.getValue());
        field.setText("tidal");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Boolean.TRUE, vm.searchError.getValue());
    }

    // rules of the selection: while items are selected a tap toggles a row instead of playing it
    @Test
    public void tapWhileSelectingTogglesTheRow() throws Exception {
        show(EBrowseSort.SONG);
        vm.selectAll();
        idle();
        vm.playItem(EBrowseSort.SONG, 1, item(1));
        idle();
        assertEquals(List.of(), queue());
        vm.playNow();
        idle();
        assertEquals(List.of("Low Tide", "North Road"), queue());
    }
}
