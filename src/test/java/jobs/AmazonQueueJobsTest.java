package jobs;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
import app.settings.AmazonViewModel;
import standin.web.StreamingServices;

/**
 * Job 16: an Amazon playlist played from the AMAZON browse sort shows on the queue page in Amazon
 * playing mode, and a tap plays one of its tracks; base flavour, stand-in renderer and the loopback
 * Torlenia service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w400dp-h2400dp")
public class AmazonQueueJobsTest {
    private final StreamingServices web = new StreamingServices();
    private ActivityController<MainActivity> app;

    @Before
    public void start() throws Exception {
        AmazonSource.instance = null;
        web.start();
        System.setProperty("standin.renderer.features", "VolumeControl,Amazon,AmazonUI");
        System.setProperty("standin.renderer.sources", "Playlist:Playlist,Amazon Music:AmazonMusic");
        app = DeviceJobsTest.launch();
        DeviceJobsTest.await("the renderer is ready", () -> RendererController.getInstance().isRendererReady());
    }

    @After
    public void stop() {
        app.pause().stop().destroy();
        DeviceJobsTest.newProcess();
        web.stop();
        System.clearProperty("standin.renderer.features");
        System.clearProperty("standin.renderer.sources");
    }

    /** Signs in to Amazon as ServiceJobsTest does; the account's home lists the playlist. */
    private void signIn() {
        String root = StreamingServices.TORLENIA;
        web.put(root, "{\"id\":[\"amazon\",\"directory\",\"root\"],\"actions\":{\"authentication\":{\"actions\":{\"login\":{\"url\":\"" + web.url(root + "/login") + "\"}}}}}");
        web.put(root + "/login", "{\"oauth\":{\"buttons\":[{\"type\":\"oauth\",\"url\":\"" + web.url(root + "/oauth") + "?return=%return%\"}]}}");
        web.put(root + "/oauth", "{\"url\":\"https://www.amazon.example/ap/oa?client=lumin\"}");
        AmazonViewModel amazon = new ViewModelProvider(app.get()).get(AmazonViewModel.class);
        amazon.pressLogin();
        DeviceJobsTest.await("the service session", () -> AmazonSource.getInstance().getAuthToken() != null);
        amazon.pressLogin();
        DeviceJobsTest.await("the sign-in page", () -> oauthQuery() != null);
        web.put(root, "{\"id\":[\"amazon\",\"directory\",\"root\"],\"account\":{\"id\":[\"amazon\",\"account\",\"a1\"],\"title\":\"Amazon Music Unlimited\"},"
                + "\"content\":{\"entries\":[{\"id\":[\"amazon\",\"playlist\",\"p1\"],\"title\":\"Abba Gold\",\"url\":\"" + web.url(root + "/p1") + "\"}]}}");
        web.put(root + "/p1", "{\"id\":[\"amazon\",\"playlist\",\"p1\"],\"title\":\"Abba Gold\",\"content\":{\"entries\":["
                + "{\"id\":[\"amazon\",\"track\",\"t1\"],\"title\":\"Dancing Queen\"},{\"id\":[\"amazon\",\"track\",\"t2\"],\"title\":\"Waterloo\"}]}}");
        app.get().handleDeepLink(Uri.decode(oauthQuery().substring("return=".length())) + "?code=c1");
        DeviceJobsTest.await("the sign-in", () -> AmazonSource.getInstance().isLoggedIn());
    }

    /** The query of the app's request for the sign-in page, which names where the page returns to. */
    private String oauthQuery() {
        for (StreamingServices.Request r : web.requests()) if (r.path.endsWith("/oauth")) return r.query;
        return null;
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(ViewIds.tv_title);
            titles.add(title == null || !title.isShown() ? null : title.getText().toString());
        }
        return titles;
    }

    @Test
    public void anAmazonPlaylistShowsOnTheQueuePageAndATapPlaysItsTrack() {
        signIn();
        BrowseViewModel3 browse = new ViewModelProvider(app.get()).get(BrowseViewModel3.class);
        browse.displaySort = EBrowseSort.AMAZON;
        browse.browse(EBrowseSort.AMAZON);
        DeviceJobsTest.await("the home page", () -> browse.browsePage.getValue() != null && !browse.browsePage.getValue().items.isEmpty());
        // the playlist's menu: play
        BrowseViewModel2 menu = new ViewModelProvider(app.get()).get(BrowseViewModel2.class);
        menu.setCurrentItem((MediaItem) browse.browsePage.getValue().items.get(0));
        menu.playEntry();

        PlaylistFragment queue = null;
        for (Fragment f : app.get().getSupportFragmentManager().getFragments()) if (f instanceof PlaylistFragment) queue = (PlaylistFragment) f;
        ViewGroup rows = queue.amazonRecyclerView;
        DeviceJobsTest.await("the Amazon list shows", () -> titles(rows).contains("Waterloo") && rows.isShown());
        View playing = queue.amazonPlayingGroup;
        TextView counter = queue.amazonPlayingText;
        DeviceJobsTest.await("its counter shows", () -> playing.isShown() && "1/2".equals(counter.getText().toString()));

        rows.getChildAt(titles(rows).indexOf("Waterloo")).performClick();
        DeviceJobsTest.await("Waterloo plays", () -> "2/2".equals(counter.getText().toString()));
        assertEquals(PlaybackState.LUMIN_PLAYING, DeviceJobsTest.settings().rendererCurrentState.getValue());
    }

    // job 35: a free account is not supported
    @Test
    public void aFreeAccountIsRefusedWithItsPopUp() {
        String root = StreamingServices.TORLENIA;
        web.put(root, "{\"id\":[\"amazon\",\"directory\",\"root\"],\"account\":{\"id\":[\"amazon\",\"account\",\"a1\"],\"title\":\"Amazon Music Free\"},"
                + "\"actions\":{\"authentication\":{\"actions\":{\"logout\":{\"url\":\"" + web.url(root + "/logout") + "\"}}}}}");
        web.put(root + "/logout", "{}");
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
