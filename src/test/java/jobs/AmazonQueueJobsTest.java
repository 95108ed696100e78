package jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.playlist.PlaylistFragment;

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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.amazon.AmazonSource;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel2;
import app.browse3.BrowseViewModel3;
import app.device.PlaybackState;
import app.renderer.RendererController;
import app.resource.StringResources;
import app.resource.ViewIds;
import standin.web.StreamingServices;

/**
 * Job 16: an Amazon playlist played from the AMAZON browse sort shows on the queue page in Amazon
 * playing mode, and a tap plays one of its tracks; base flavour, stand-in renderer and the loopback
 * Torlenia service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w400dp-h2400dp")
public class AmazonQueueJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StreamingServices web = new StreamingServices();
    private ActivityController<MainActivity> app;

    @Before
    public void start() throws Exception {
        AmazonSource.instance = null;
        web.start(catalogue(ServiceJobsTest.CATALOGUE));
        System.setProperty("standin.renderer.features", "VolumeControl,Amazon,AmazonUI");
        System.setProperty("standin.renderer.sources", "Playlist:Playlist,Amazon Music:AmazonMusic");
        app = DeviceJobsTest.launch();
        DeviceJobsTest.await("the renderer is ready", () -> RendererController.getInstance().isRendererReady());
    }

    /** The services' catalogue file, of that text. */
    private String catalogue(String text) throws Exception {
        File catalogue = tmp.newFile();
        Files.write(catalogue.toPath(), text.getBytes("UTF-8"));
        return catalogue.getPath();
    }

    @After
    public void stop() {
        app.pause().stop().destroy();
        DeviceJobsTest.newProcess();
        web.stop();
        System.clearProperty("standin.renderer.features");
        System.clearProperty("standin.renderer.sources");
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(ViewIds.tv_title);
            titles.add(title == null || !title.isShown() ? null : title.getText().toString());
        }
        return titles;
    }

    private static MediaItem entry(BrowseViewModel3 browse, String title) {
        if (browse.browsePage.getValue() != null) for (MediaItem item : browse.browsePage.getValue().items) if (title.equals(item.title)) return item;
        return null;
    }

    @Test
    public void anAmazonPlaylistShowsOnTheQueuePageAndATapPlaysItsTrack() throws Exception {
        ServiceJobsTest.amazonSignIn(app.get());
        BrowseViewModel3 browse = new ViewModelProvider(app.get()).get(BrowseViewModel3.class);
        browse.displaySort = EBrowseSort.AMAZON;
        browse.browse(EBrowseSort.AMAZON);
        DeviceJobsTest.await("the home page", () -> entry(browse, "Mixes") != null);
        browse.openItem(entry(browse, "Mixes"));
        DeviceJobsTest.await("the mixes", () -> entry(browse, "Harbour Mix") != null);
        // the playlist's menu: play
        BrowseViewModel2 menu = new ViewModelProvider(app.get()).get(BrowseViewModel2.class);
        menu.setCurrentItem(entry(browse, "Harbour Mix"));
        menu.playEntry();

        PlaylistFragment queue = null;
        for (Fragment f : app.get().getSupportFragmentManager().getFragments()) if (f instanceof PlaylistFragment) queue = (PlaylistFragment) f;
        ViewGroup rows = queue.amazonRecyclerView;
        DeviceJobsTest.await("the Amazon list shows", () -> titles(rows).contains("Low Tide") && rows.isShown());
        View playing = queue.amazonPlayingGroup;
        TextView counter = queue.amazonPlayingText;
        DeviceJobsTest.await("its counter shows", () -> playing.isShown() && "1/2".equals(counter.getText().toString()));

        rows.getChildAt(titles(rows).indexOf("Low Tide")).performClick();
        DeviceJobsTest.await("Low Tide plays", () -> "2/2".equals(counter.getText().toString()));
        assertEquals(PlaybackState.LUMIN_PLAYING, DeviceJobsTest.settings().rendererCurrentState.getValue());
    }

    // job 35: a free account is not supported
    @Test
    public void aFreeAccountIsRefusedWithItsPopUp() throws Exception {
        // this device is signed in to a free account
        web.stop();
        web.start(catalogue("{\"amazon\": {\"accounts\": [{\"id\": \"am-2\", \"user\": \"free@example.com\", \"password\": \"pier\","
                + " \"title\": \"Amazon Music Free\", \"devices\": [\"\"]}]}}"));
        MainActivity activity = app.get();
        SettingsPages.open(activity);
        SettingsPages.row(activity, "Player options");
        SettingsPages.row(activity, "Amazon music setting");
        String refused = activity.getString(StringResources.free_account_is_not_supported);
        DeviceJobsTest.await("the pop-up", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && SettingsPages.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused));
        DeviceJobsTest.await("the account is signed out", () -> !AmazonSource.getInstance().isLoggedIn());
    }
}
