package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.setting.InternetRadioSettingFragment;
import com.drataro.upnpcontroller.widget.BrowseSwitchBar;
import com.drataro.upnpcontroller.widget.BrowseSwitchBar.BrowseType;
import com.velvenia.LuminController;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.NowPlayingState;
import app.browse.BrowseItemDialog;
import app.browse.MusicSourceDialog;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.core.AppConfig;
import app.renderer.RendererController;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.veltabex.mapper.VeltabexBrowser;
import standin.web.StreamingServices;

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
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BrowseViewModel3 vm;
    private StreamingServices web;

    @Before
    public void start() throws Exception {
        launch(LIBRARY);
    }

    /** Starts the app with that library on the stand-in server, and picks the library in the settings. */
    private void launch(String songs) throws Exception {
        File library = tmp.newFile();
        Files.write(library.toPath(), songs.getBytes("UTF-8"));
        System.setProperty("standin.library", library.getPath());
        // a new process: the controller and the event bus of an earlier test and the stand-in renderer start anew
        NowPlayingState.instance = null;
        DeviceJobsTest.newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        vm = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        idle();
        LibraryJobsTest.pickLibrary(activity);
        idle();
    }

    /** The app sent to the background, where it pauses UPnP, then started again as a new process with that library. */
    private void relaunch(String songs) throws Exception {
        controller.pause().stop();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        DeviceJobsTest.await("UPnP paused", () -> !RendererController.getInstance().isReady());
        launch(songs);
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop();
        QueueJobsTest.dropController();
        System.clearProperty("standin.renderer.features");
        System.clearProperty("standin.renderer.radio");
        if (web != null) web.stop();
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

    /** Taps the tab of that sort; returns the list it shows. */
    private List<String> show(EBrowseSort sort) throws InterruptedException {
        LibraryJobsTest.showTab(activity, sort);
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

    // the library, copied from the server when it is picked, in each sort
    @Test
    public void libraryListsSongsAlbumsAndArtistsInEachSort() throws Exception {
        assertInOrder(show(EBrowseSort.SONG), "Low Tide", "Morning Light", "North Road");
        assertInOrder(show(EBrowseSort.ALBUM), "Harbour Songs", "Paper Maps");
        assertInOrder(show(EBrowseSort.ALBUM_ARTIST), "Nell Ortiz", "The Quay Trio");
        assertInOrder(show(EBrowseSort.YEAR), "2011", "2004");
    }

    // the filter field
    @Test
    public void filterShowsOnlyMatchingSongs() throws Exception {
        show(EBrowseSort.SONG);
        ((EditText) activity.findViewById(ViewIds.et_filter)).setText("tide");
        idle();
        List<String> shown = list();
        assertTrue(shown.toString(), shown.contains("Low Tide"));
        assertFalse(shown.toString(), shown.contains("North Road"));
    }

    // the filter field in the year sort, the year typed with a space after it
    @Test
    public void yearFilterWithATrailingSpaceShowsTheYearsAlbums() throws Exception {
        show(EBrowseSort.YEAR);
        ((EditText) activity.findViewById(ViewIds.et_filter)).setText("2004 ");
        idle();
        assertEquals(List.of("2004", "1 Album"), list());
    }

    // the filter pop-up, opened from the search icon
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

    // folders of the UPnP server, opening an album, back and forward
    @Test
    public void folderBrowseOpensAnAlbumAndGoesBackAndForward() throws Exception {
        assertInOrder(show(EBrowseSort.UPNP), "Albums", "Artists");
        press("Albums", 50);
        assertInOrder(list(), "Harbour Songs", "Paper Maps");
        press("Harbour Songs", 50);
        assertInOrder(list(), "Morning Light", "Low Tide");
        tapControl(ViewIds.iv_back_button);
        assertTrue(list().toString(), list().contains("Paper Maps"));
        tapControl(ViewIds.iv_undo_back_button);
        assertTrue(list().toString(), list().contains("Low Tide"));
    }

    /** Taps a control of the browse page that the user sees. */
    private void tapControl(int id) throws InterruptedException {
        View control = activity.findViewById(id);
        assertTrue(control.isShown());
        control.performClick();
        idle();
    }

    // the folder history is kept across launches
    @Test
    public void openFolderIsShownAgainAfterRelaunch() throws Exception {
        show(EBrowseSort.UPNP);
        press("Albums", 50);
        press("Paper Maps", 50);
        controller.pause().stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        vm = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        assertTrue(show(EBrowseSort.UPNP).toString(), list().contains("North Road"));
        tapControl(ViewIds.iv_back);
        assertTrue(list().toString(), list().contains("Harbour Songs"));
    }

    // the item menu of a song queues it now, next, later, or in place of the queue
    @Test
    public void itemMenuQueuesTheChosenSong() throws Exception {
        show(EBrowseSort.SONG);
        tapInMenu("Low Tide", ViewIds.iv_play_now);
        assertEquals(List.of("Low Tide"), queue());
        tapInMenu("Morning Light", ViewIds.iv_play_later);
        tapInMenu("North Road", ViewIds.iv_play_next);
        assertEquals(List.of("Low Tide", "North Road", "Morning Light"), queue());
        tapInMenu("North Road", ViewIds.iv_play_replace);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("North Road"), queue());
    }

    /** On the App options screen, chooses the option under the row with that title. */
    private void option(int title, int option) {
        SettingsPages.open(activity);
        SettingsJobsTest.choose(activity, title, option);
        while (SettingsPages.page(activity) != null) SettingsPages.back(activity);
    }

    private static String playing() {
        return LuminController.getInstance().getCurrentSong().getTitle();
    }

    // with "Remove duplicate entries" off, an album added twice from its item menu is queued twice
    @Test
    public void withoutRemovingDuplicatesAnAlbumAddedTwiceIsQueuedTwice() throws Exception {
        option(StringResources.remove_duplicate_entries_in_playlist, StringResources.off);
        show(EBrowseSort.ALBUM);
        tapInMenu("Harbour Songs", ViewIds.iv_play_later);
        tapInMenu("Harbour Songs", ViewIds.iv_play_later);
        assertEquals(List.of("Morning Light", "Low Tide", "Morning Light", "Low Tide"), queue());
    }

    // with "Remove oldest entries if full" on, an album added to the full queue takes the oldest entries' place
    @Test
    public void anAlbumAddedToAFullQueueTakesTheOldestEntriesPlace() throws Exception {
        option(StringResources.remove_oldest_entries_in_playlist_if_full, StringResources.on);
        String[] full = new String[1000];
        for (int i = 0; i < full.length; i++) full[i] = QueueJobsTest.didl("Song " + i, "Old Songs");
        RendererController.getInstance().addToQueue(full);
        DeviceJobsTest.await("the full queue", () -> RendererController.getInstance().getPlaylistIds().length == 1000);
        int last = RendererController.getInstance().getPlaylistIds()[999];
        show(EBrowseSort.ALBUM);
        tapInMenu("Harbour Songs", ViewIds.iv_play_later);
        // (the ids alone are polled: reading back all 1000 titles each time holds up the renderer's own reads)
        DeviceJobsTest.await("the album at the end", () -> {
            int[] ids = RendererController.getInstance().getPlaylistIds();
            return ids.length == 1000 && ids[999] != last;
        });
        assertEquals(List.of("Song 2", "Song 3"), queue().subList(0, 2));
        assertEquals(List.of("Song 999", "Morning Light", "Low Tide"), queue().subList(997, 1000));
    }

    // with "Play later", a tapped song is added at the end with its album; the song playing plays on
    @Test
    public void withPlayLaterATappedSongIsAddedAtTheEnd() throws Exception {
        show(EBrowseSort.SONG);
        tapInMenu("North Road", ViewIds.iv_play_now);
        settings("Play later");
        press("Low Tide", 50);
        DeviceJobsTest.await("the album added", () -> queue().size() == 3);
        assertEquals(List.of("North Road", "Morning Light", "Low Tide"), queue());
        assertEquals("North Road", playing());
    }

    // with "Add album to playlist" on Auto, a song tapped in the album tab's song list plays with its
    // album, from that song; tapped in the SONG tab it goes alone (its earlier entry removed as a duplicate)
    @Test
    public void withAutoATappedSongTakesItsAlbumAlongOnlyInTheAlbumTab() throws Exception {
        option(StringResources.add_album_to_playlist, StringResources.auto);
        show(EBrowseSort.ALBUM);
        tapControl(ViewIds.iv_widget_song);
        press("Low Tide", 50);
        DeviceJobsTest.await("the album played from that song", () -> queue().size() == 2 && "Low Tide".equals(playing()));
        assertEquals(List.of("Morning Light", "Low Tide"), queue());
        show(EBrowseSort.SONG);
        press("Morning Light", 50);
        DeviceJobsTest.await("the song played", () -> "Morning Light".equals(playing()));
        assertEquals(List.of("Low Tide", "Morning Light"), queue());
    }

    // "Group album by" offers one artist tab, the album artists' or the song artists'; changed while
    // that tab shows, the other shows
    @Test
    public void groupAlbumByOffersOneArtistTab() throws Exception {
        show(EBrowseSort.ALBUM_ARTIST);
        com.drataro.upnpcontroller.widget.BrowseSortBar bar = activity.findViewById(ViewIds.bsb_sort);
        assertFalse(bar.availableSorts.contains(EBrowseSort.ARTIST));
        option(StringResources.group_album_by, StringResources.song_artist);
        DeviceJobsTest.await("the song artists' tab", () -> texts(activity.findViewById(ViewIds.tv_title)).get(0)
                .startsWith(activity.getString(StringResources.song_artist)));
        assertTrue(bar.availableSorts.contains(EBrowseSort.ARTIST));
        assertFalse(bar.availableSorts.contains(EBrowseSort.ALBUM_ARTIST));
    }

    /** Opens the item menu of the song with a long press on its row, and taps the button. */
    private void tapInMenu(String song, int button) throws InterruptedException {
        press(song, 1200);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG);
        menu.getDialog().findViewById(button).performClick();
        idle();
    }

    // a row of the item menu opens the library at that genre
    @Test
    public void itemMenuGenreRowListsThatGenre() throws Exception {
        show(EBrowseSort.SONG);
        menuRow("North Road", "Folk");
        assertEquals(EBrowseSort.GENRE, vm.displaySort);
        assertTrue(list().toString(), list().contains("Folk"));
        assertFalse(list().toString(), list().contains("Jazz"));
    }

    // the item menu's File info shows the song's own address
    @Test
    public void itemMenuFileInfoShowsTheSongsAddress() throws Exception {
        show(EBrowseSort.SONG);
        menuRow("Low Tide", "File info");
        assertEquals("http://localhost/h/2.flac", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Holds the song's row, then taps the item menu's row. */
    private void menuRow(String song, String row) throws Exception {
        press(song, 1200);
        clickText(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG)).getDialog()
                .getWindow().getDecorView(), row);
        idle();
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

    // ---- grid taps, selection, find and the settings link, pressed on the screen

    /** The cell or row of the browse list that shows the text, once shown. */
    private View cell(String text) {
        DeviceJobsTest.await(text + " in the list", () -> list().contains(text));
        return cellIn(activity.findViewById(ViewIds.fl_browse), text);
    }

    private static View cellIn(View view, String text) {
        if (view.getParent() instanceof RecyclerView && texts(view).contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cellIn(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger on the cell showing the text: down, held that long, up, then the wait that tells a tap from a double tap. */
    private void press(String text, long hold) throws InterruptedException {
        int[] at = new int[2];
        cell(text).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        idle();
    }

    /** The item menu's texts, then the menu closed with the back key. */
    private List<String> menuTexts() {
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG);
        List<String> shown = texts(menu.requireDialog().getWindow().getDecorView());
        menu.requireDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        return shown;
    }

    /** Taps the settings button, the rows named, and the back arrow until the settings close. */
    private void settings(String... rows) {
        SettingsPages.open(activity);
        for (String row : rows) SettingsPages.row(activity, row);
        while (SettingsPages.page(activity) != null) SettingsPages.back(activity);
    }

    // a tap on an album of the grid opens its songs, a long press its menu
    @Test
    public void aTapOnAnAlbumCellOpensItsSongsAndALongPressItsMenu() throws Exception {
        assertInOrder(show(EBrowseSort.ALBUM), "Harbour Songs", "Paper Maps");
        press("Harbour Songs", 1200);
        assertTrue(menuTexts().contains("Jazz"));
        press("Paper Maps", 50);
        assertInOrder(list(), "Paper Maps", "North Road");
        assertEquals(BrowseType.SONG, ((BrowseSwitchBar) activity.findViewById(ViewIds.bsb_switch)).getSelected());
        assertEquals(List.of(), queue());
    }

    // on a service's root grid, a tap opens the section and a long press shows its menu
    @Test
    public void aTapOnAServiceRootCellOpensItAndALongPressShowsItsMenu() throws Exception {
        signedInToVeltabex();
        show(EBrowseSort.VELTABEX);
        press("Veltabex playlists", 1200);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG) != null);
        menuTexts();
        press("Veltabex playlists", 50);
        assertInOrder(list(), "Chill");
    }

    // a Veltabex track goes to one of the account's playlists, picked from the item menu's list of them
    @Test
    public void aVeltabexTrackIsAddedToThePlaylistPicked() throws Exception {
        signedInToVeltabex();
        show(EBrowseSort.VELTABEX);
        EditText field = activity.findViewById(ViewIds.et_filter);
        field.setText("harbour");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        press("Harbour Songs", 50);
        press("Morning Light", 1200);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG);
        assertTrue(clickText(menu.requireDialog().getWindow().getDecorView(), "Add to veltabex playlist"));
        idle();
        DeviceJobsTest.await("the account's playlists", () -> clickText(((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MusicSourceDialog.TAG)).requireDialog().getWindow().getDecorView(), "Weekend"));
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG));

        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 5 && !list().contains("Favorites"); i++) {
            activity.findViewById(ViewIds.iv_back).performClick();
            idle();
        }
        press("Favorites", 50);
        press("My playlists", 50);
        press("Weekend", 50);
        assertInOrder(list(), "North Road", "Morning Light");
    }

    // with tap to select, a Veltabex track double tapped, its second press held, is queued and opens no menu
    @Test
    public void aTrackDoubleTappedAndHeldIsQueuedWithoutItsMenu() throws Exception {
        signedInToVeltabex();
        settings("Double tap");
        show(EBrowseSort.VELTABEX);
        EditText field = activity.findViewById(ViewIds.et_filter);
        field.setText("harbour");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        press("Harbour Songs", 50);
        int[] at = new int[2];
        cell("Morning Light").getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        press("Morning Light", 1200);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG));
        assertEquals(List.of("Morning Light"), queue());
    }

    /**
     * The app started again with a renderer that offers Veltabex and the streaming services' replacement; Veltabex is
     * enabled on the player's settings page and the renderer signed in from its Login row.
     */
    private void signedInToVeltabex() throws Exception {
        AppConfig.instance = null;
        VeltabexBrowser.instance = null;
        File catalogue = tmp.newFile();
        Files.write(catalogue.toPath(), ServiceJobsTest.CATALOGUE.getBytes("UTF-8"));
        web = new StreamingServices().start(catalogue.getPath());
        System.setProperty("standin.renderer.features", "VolumeControl,Veltabex");
        // the phone is on Wi-Fi
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        relaunch(LIBRARY);
        DeviceJobsTest.await("the renderer", () -> RendererController.getInstance().isRendererReady());
        for (String row : new String[] {"Enable veltabex", "Login"}) { // (enabling closes the settings)
            SettingsPages.open(activity);
            SettingsPages.row(activity, "Player options");
            SettingsPages.row(activity, "Veltabex setting");
            SettingsPages.find(activity, row);
            RecyclerView rows = SettingsPages.page(activity).requireView().findViewById(ViewIds.rv_list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).hasOnClickListeners() && texts(rows.getChildAt(i)).contains(row)) rows.getChildAt(i).performClick();
            }
            idle();
        }
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(ViewIds.et_login)).setText(ServiceJobsTest.USER);
        ((EditText) login.findViewById(ViewIds.et_password)).setText("quayside");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceJobsTest.await("the Veltabex sign-in", VeltabexBrowser::hasUserToken);
        while (SettingsPages.page(activity) != null) SettingsPages.back(activity);
    }

    // a selection begun with taps (tap to select, double tap to play) is queued from the bar
    @Test
    public void aSelectionBegunByTapsIsQueuedFromTheBar() throws Exception {
        settings("Double tap");
        show(EBrowseSort.SONG);
        View bar = activity.findViewById(ViewIds.l_multi_select);
        assertFalse(bar.isShown());
        press("Morning Light", 50);
        press("North Road", 50);
        press("Morning Light", 50); // chosen again: left out
        press("Low Tide", 50);
        assertTrue(bar.isShown());
        assertTrue(texts(activity.findViewById(ViewIds.tv_title)).toString(), texts(activity.findViewById(ViewIds.tv_title)).get(0).endsWith("Selected: 2"));
        activity.findViewById(ViewIds.iv_multi_sel_play_now).performClick();
        idle();
        assertEquals(List.of("North Road", "Low Tide"), queue());
        assertFalse(bar.isShown());

        press("Morning Light", 50);
        activity.findViewById(ViewIds.iv_multi_sel_play_later).performClick();
        idle();
        assertEquals(List.of("North Road", "Low Tide", "Morning Light"), queue());
        press("Morning Light", 50);
        activity.findViewById(ViewIds.iv_multi_sel_play_next).performClick();
        idle();
        assertEquals(List.of("North Road", "Morning Light", "Low Tide"), queue()); // moved after the song playing

        press("Low Tide", 50);
        activity.findViewById(ViewIds.iv_multi_sel_cancel).performClick();
        idle();
        assertFalse(bar.isShown());
    }

    // with tap to select, Select all in the SONG tab marks and counts each song of the list, those below the
    // screen too, and Replace queues them; its random queue takes them in random order
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void selectAllInTheSongTabMarksAndCountsEachSong() throws Exception {
        relaunch(sea());
        settings("Double tap");
        show(EBrowseSort.SONG);
        press("Anchor 12", 50);
        activity.findViewById(ViewIds.iv_multi_sel_select_all).performClick();
        idle();
        String title = texts(activity.findViewById(ViewIds.tv_title)).get(0);
        assertTrue(title, title.endsWith("Selected: 60"));
        assertTrue(marked("Anchor 10") && marked("Anchor 12"));
        ((RecyclerView) cell("Anchor 10").getParent()).scrollToPosition(59);
        idle();
        assertTrue(marked("Cove 69"));
        replace();
        assertEquals(60, queue().size());
        assertEquals("Cove 69", queue().get(59));
        tapControl(ViewIds.iv_random_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> first = queue().subList(0, 20), sorted = new ArrayList<>(first);
        sorted.sort(null);
        assertEquals(60, queue().size());
        assertFalse("a letter group's songs in order: " + first, first.equals(sorted));
    }

    /** Replace in the multi-select bar, confirmed. */
    private void replace() throws InterruptedException {
        activity.findViewById(ViewIds.iv_multi_sel_replace).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The library's header, then sixty songs of one album: Anchor 10-29, Bell 30-49, Cove 50-69; then songs of these titles. */
    private static String sea(String... titles) {
        StringBuilder songs = new StringBuilder(LIBRARY.substring(0, LIBRARY.indexOf('\n') + 1));
        for (int i = 10; i < 70; i++) {
            songs.append(i < 30 ? "Anchor " : i < 50 ? "Bell " : "Cove ").append(i).append("\tSea\tAnn\tAnn\t\tJazz\t2001-01-01\t2020-01-01\t1\t200\thttp://localhost/s/").append(i).append(".flac\t\n");
        }
        for (String title : titles) {
            songs.append(title).append("\tSea\tAnn\tAnn\t\tJazz\t2001-01-01\t2020-01-01\t1\t200\thttp://localhost/s/").append(title.charAt(0)).append(".flac\t\n");
        }
        return songs.toString();
    }

    // with tap to select, a tap on an album of the album tab's song list marks that album, also after a tap on a
    // song of another album and after Select all; a song tapped under a marked album is queued once
    @Test
    public void aTappedAlbumIsTheOneMarked() throws Exception {
        settings("Double tap");
        show(EBrowseSort.ALBUM);
        activity.findViewById(ViewIds.iv_widget_song).performClick(); // its albums with their songs
        idle();
        press("Paper Maps", 50);
        assertTrue(marked("Paper Maps") && !marked("Harbour Songs"));
        press("Morning Light", 50); // a song of the other album, the row below its header
        assertTrue(marked("Morning Light") && marked("Paper Maps"));
        activity.findViewById(ViewIds.iv_multi_sel_select_all).performClick();
        idle();
        press("Paper Maps", 50);
        assertTrue(!marked("Paper Maps") && marked("Harbour Songs"));
        press("Low Tide", 50);
        replace();
        assertEquals(List.of("Morning Light", "Low Tide"), queue());
    }

    private boolean marked(String album) {
        View row = cell(album).findViewById(ViewIds.cl_root);
        return ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor()
                == util.log.UiUtils.getThemeInt(activity, app.resource.ColorIds.selectedCellColor);
    }

    // find, next and previous visit each song whose title holds the text, in order, and stop at the ends
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void findNextAndPreviousVisitEveryMatchInOrder() throws Exception {
        String[] titles = {"Amber Light", "Blue Light", "Crest Light"};
        relaunch(sea(titles));
        settings("Find");
        show(EBrowseSort.SONG);
        EditText field = activity.findViewById(ViewIds.et_filter);
        field.setText("LIGHT");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(activity.findViewById(ViewIds.iv_search_next).isShown());
        assertShownAlone(titles, 0);
        for (int at : new int[] {1, 2, 2}) {
            activity.findViewById(ViewIds.iv_search_next).performClick();
            idle();
            assertShownAlone(titles, at);
        }
        for (int at : new int[] {1, 0, 0}) {
            activity.findViewById(ViewIds.iv_search_prev).performClick();
            idle();
            assertShownAlone(titles, at);
        }
        field.setText("tidal");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Boolean.TRUE, vm.searchError.getValue());
    }

    private void assertShownAlone(String[] titles, int at) {
        for (int i = 0; i < titles.length; i++) assertEquals(list().toString(), i == at, list().contains(titles[i]));
    }

    // an empty radio list offers the settings, which open at the radio page
    @Test
    public void theEmptyRadioListsSettingsLinkOpensTheRadioPage() throws Exception {
        File radio = tmp.newFile();
        Files.write(radio.toPath(), "title\turi\tart\n".getBytes("UTF-8"));
        System.setProperty("standin.renderer.radio", radio.getPath());
        System.setProperty("standin.renderer.features", "VolumeControl,Radio");
        relaunch(LIBRARY);
        show(EBrowseSort.RADIO);
        View link = activity.findViewById(ViewIds.tv_setting);
        assertTrue(link.isShown());
        link.performClick();
        idle();
        assertTrue(SettingsPages.page(activity) instanceof InternetRadioSettingFragment);
    }
}
