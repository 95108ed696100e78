package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.SupportOAuthActivity;
import com.drataro.upnpcontroller.view.playlist.PlaylistSaveDialog;
import com.velvenia.LuminController;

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

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.NowPlayingState;
import app.amazon.AmazonSource;
import app.api.SessionManager;
import app.auth.AuthManager;
import app.brivalor.manager.BrivaLorManager;
import app.browse.BrowseItemDialog;
import app.browse.MusicSourceDialog;
import app.browse.PlaylistEditDialog;
import app.browse.WebViewDialog;
import app.browse2.BrowsePage;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.core.AppConfig;
import app.playback.TidalHifiService;
import app.playback.TidalOAuthSource;
import app.renderer.RendererController;
import app.resource.ViewIds;
import app.veltabex.mapper.VeltabexBrowser;
import brivalor.auth.BrivalorTerritory;
import standin.web.StreamingServices;

/**
 * The streaming services, run through the base flavour's MainActivity
 * with the stand-in renderer and the loopback replacement of the services' web APIs, serving the
 * catalogue written here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w400dp-h2400dp")
public class ServiceJobsTest {
    static final String USER = "listener@example.com";
    /** The services' catalogue: each one's accounts, music, playlists and browse sections. */
    static final String CATALOGUE = "{"
            + "\"tidal\": {\"accounts\": [{\"id\": 7, \"user\": \"" + USER + "\", \"password\": \"harbour\", \"country\": \"NO\"}],"
            + "  \"artists\": [{\"id\": 1, \"name\": \"The Quay Trio\"}, {\"id\": 2, \"name\": \"Nell Ortiz\"}],"
            + "  \"albums\": [{\"id\": 10, \"title\": \"Harbour Songs\", \"artist\": 1}, {\"id\": 11, \"title\": \"Paper Maps\", \"artist\": 2}],"
            + "  \"tracks\": [{\"id\": 100, \"title\": \"Morning Light\", \"artist\": 1, \"album\": 10, \"duration\": 245},"
            + "    {\"id\": 101, \"title\": \"Low Tide\", \"artist\": 1, \"album\": 10, \"duration\": 312},"
            + "    {\"id\": 110, \"title\": \"North Road\", \"artist\": 2, \"album\": 11, \"duration\": 198}],"
            + "  \"playlists\": [{\"id\": \"pl-evening\", \"title\": \"Evening Harbour\", \"tracks\": [100, 101]},"
            + "    {\"id\": \"pl-road\", \"title\": \"Road Trip\", \"owner\": 7, \"tracks\": [110]}],"
            + "  \"sections\": [{\"id\": \"genres\", \"title\": \"Genres\", \"sections\": [{\"id\": \"jazz\", \"title\": \"Jazz\", \"playlists\": [\"pl-evening\"]},"
            + "    {\"id\": \"folk\", \"title\": \"Folk\", \"albums\": [11]}]}]},"
            + "\"veltabex\": {\"accounts\": [{\"id\": 42, \"user\": \"" + USER + "\", \"password\": \"quayside\"}],"
            + "  \"artists\": [{\"id\": 21, \"name\": \"The Quay Trio\"}, {\"id\": 22, \"name\": \"Nell Ortiz\"}],"
            + "  \"albums\": [{\"id\": \"va-1\", \"title\": \"Harbour Songs\", \"artist\": 21}, {\"id\": \"va-2\", \"title\": \"Paper Maps\", \"artist\": 22}],"
            + "  \"tracks\": [{\"id\": 2001, \"title\": \"Morning Light\", \"artist\": 21, \"album\": \"va-1\", \"duration\": 245},"
            + "    {\"id\": 2002, \"title\": \"Low Tide\", \"artist\": 21, \"album\": \"va-1\", \"duration\": 312},"
            + "    {\"id\": 2003, \"title\": \"North Road\", \"artist\": 22, \"album\": \"va-2\", \"duration\": 198}],"
            + "  \"playlists\": [{\"id\": 501, \"title\": \"Quiet Harbour\", \"tracks\": [2001, 2002]},"
            + "    {\"id\": 502, \"title\": \"Weekend\", \"owner\": 42, \"tracks\": [2003]}],"
            + "  \"genres\": {\"sections\": [{\"id\": 112, \"title\": \"Jazz\", \"albums\": [\"va-1\"], \"playlists\": [501]}]},"
            + "  \"tags\": {\"sections\": [{\"id\": \"chill\", \"title\": \"Chill\", \"playlists\": [501]}]},"
            + "  \"sections\": [{\"id\": \"editor-picks\", \"playlists\": [501]}]},"
            + "\"brivalor\": {\"accounts\": [{\"id\": \"u-ann\", \"user\": \"" + USER + "\", \"password\": \"lighthouse\", \"name\": \"Ann\", \"territory\": \"SG\"},"
            + "    {\"id\": \"u-tw\", \"user\": \"tw@example.com\", \"password\": \"lighthouse\", \"name\": \"Lin\", \"url\": \"https://www.brivalor.com/tw/u-tw\"}],"
            + "  \"artists\": [{\"id\": \"bar-2\", \"name\": \"Nell Ortiz\"}],"
            + "  \"albums\": [{\"id\": \"ba-2\", \"title\": \"Paper Maps\", \"artist\": \"bar-2\"}],"
            + "  \"tracks\": [{\"id\": \"bt-2\", \"title\": \"Anchor\", \"artist\": \"bar-2\", \"album\": \"ba-2\", \"duration\": 201},"
            + "    {\"id\": \"bt-3\", \"title\": \"North Road\", \"artist\": \"bar-2\", \"album\": \"ba-2\", \"duration\": 198}],"
            + "  \"playlists\": [{\"id\": \"bp-top\", \"title\": \"Top 10\", \"tracks\": [\"bt-3\", \"bt-2\"]}],"
            + "  \"sections\": [{\"id\": \"charts\", \"playlists\": [\"bp-top\"]}]},"
            + "\"amazon\": {\"accounts\": [{\"id\": \"am-1\", \"user\": \"" + USER + "\", \"password\": \"pier\", \"title\": \"Amazon Music Unlimited\"}],"
            + "  \"artists\": [{\"id\": \"aar-1\", \"name\": \"The Quay Trio\"}],"
            + "  \"tracks\": [{\"id\": \"at-1\", \"title\": \"Morning Light\", \"artist\": \"aar-1\", \"duration\": 245},"
            + "    {\"id\": \"at-2\", \"title\": \"Low Tide\", \"artist\": \"aar-1\", \"duration\": 312}],"
            + "  \"playlists\": [{\"id\": \"ap-1\", \"title\": \"Harbour Mix\", \"tracks\": [\"at-1\", \"at-2\"]}],"
            + "  \"sections\": [{\"id\": \"new\", \"title\": \"New Releases\", \"tracks\": [\"at-1\"]}, {\"id\": \"mixes\", \"title\": \"Mixes\", \"playlists\": [\"ap-1\"]}]}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StreamingServices web = new StreamingServices();
    private ActivityController<MainActivity> screen;

    @Before
    public void start() throws Exception {
        // each test is a new app process: no service sessions from an earlier test
        BrivaLorManager.instance = null;
        AppConfig.instance = null;
        AmazonSource.instance = null;
        VeltabexBrowser.instance = null;
        TidalHifiService.instance = null;
        TidalOAuthSource.instance = null;
        SessionManager.instance = null;
        NowPlayingState.instance = null;
        DeviceJobsTest.newProcess();
        File catalogue = tmp.newFile("catalogue.json");
        Files.write(catalogue.toPath(), CATALOGUE.getBytes("UTF-8"));
        web.start(catalogue.getPath());
        System.setProperty("standin.renderer.features", "VolumeControl,Tidal,Veltabex,BrivaLor,BrivaLorUI,Amazon,AmazonUI");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        app.ConfigManager.getInstance().getAppConfig().setShowAppHint(false); // the listener has turned the start-up hints off
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> RendererController.getInstance().isRendererReady());
    }

    @After
    public void stop() {
        screen.pause().stop().destroy();
        DeviceJobsTest.newProcess();
        web.stop();
        System.clearProperty("standin.renderer.features");
    }

    private <T extends ViewModel> T model(Class<T> type) {
        return new ViewModelProvider(screen.get()).get(type);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    // ---- the sign-ins, as the listener makes them on the services' settings pages

    /** From the settings button (or back to the settings' first page), Player options, then each row named in turn. */
    private void settings(String... rows) throws InterruptedException {
        for (int i = 0; i < 4 && SettingsPages.page(screen.get()) != null && !page().contains("Player options\n"); i++) {
            SettingsPages.back(screen.get());
        }
        if (SettingsPages.page(screen.get()) == null) {
            SettingsPages.open(screen.get());
        }
        SettingsPages.row(screen.get(), "Player options");
        for (String row : rows) {
            press(row);
        }
    }

    /** Taps the settings page's row that shows text (not a section header of the same text). */
    private void press(String text) throws InterruptedException {
        RecyclerView list = SettingsPages.page(screen.get()).requireView().findViewById(ViewIds.rv_list);
        SettingsPages.find(screen.get(), text);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).hasOnClickListeners() && SettingsPages.find(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail(text + " in " + SettingsPages.texts(list));
    }

    /** The texts the settings page shows now. */
    private String page() {
        return SettingsPages.texts(SettingsPages.page(screen.get()).requireView());
    }

    /** The login dialog open now, filled in with the user's name and password and confirmed. */
    private void logIn(String user, String password) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(ViewIds.et_login)).setText(user);
        ((EditText) login.findViewById(ViewIds.et_password)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The Tidal login row's dialog, given the listener's name and password (the pop-ups open at most once in 3 s). */
    private void tidalPassword(String password) throws InterruptedException {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settings("Tidal setting", "Tidal login");
        logIn(USER, password);
    }

    /** Enables Tidal and signs the renderer in with the listener's password. */
    private void tidalSession() throws InterruptedException {
        settings("Tidal setting", "Enable tidal");
        tidalPassword("harbour");
        await(() -> RendererController.getInstance().getTidalToken() != null);
    }

    /** Enables Veltabex and signs the renderer in from its Login row. */
    private void veltabexSession() throws InterruptedException {
        settings("Veltabex setting", "Enable veltabex");
        settings("Veltabex setting", "Login");
        logIn(USER, "quayside");
        await(() -> VeltabexBrowser.hasUserToken());
    }

    /** The sign-in page open in the app's web view: the address it shows. */
    private WebView webPage() throws InterruptedException {
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG) instanceof WebViewDialog);
        WebView page = ((WebViewDialog) screen.get().getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG)).webView;
        await(() -> page != null && shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }

    /** The listener signs in on the web page shown: the page loads, its form is sent, and the web view follows where it returns. */
    static void signInOnPage(WebView page, String user, String password) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, url);
        String back = signInPage(url, user, password);
        boolean handled = client.shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(back); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        assertTrue(back, handled);
        idle();
    }

    /** Shows sort's root and opens the item named name in it; returns the page once the named item shows. */
    private BrowseViewModel3 open(EBrowseSort sort, String name, String expected) throws InterruptedException {
        BrowseViewModel3 browse = model(BrowseViewModel3.class);
        browse.displaySort = sort;
        browse.browse(sort);
        await(() -> names(browse).contains(name));
        idle(); // a root page the sign-in asked for lands before the item is opened
        await(() -> names(browse).contains(name));
        browse.openItem(item(browse, name));
        await(() -> names(browse).contains(expected));
        return browse;
    }

    private static MediaItem item(BrowseViewModel3 browse, String name) {
        for (MediaItem item : browse.browsePage.getValue().items) if (name.equals(item.name) || name.equals(item.title)) return item;
        return null;
    }

    private static List<String> names(BrowseViewModel3 browse) {
        List<String> names = new ArrayList<>();
        BrowsePage page = browse.browsePage.getValue();
        if (page != null) synchronized (page.items) { for (MediaItem item : page.items) names.add(item.extras != null ? String.valueOf(item.extras.get("en")) : item.name != null ? item.name : item.title); }
        return names;
    }

    /** The message of the dialog shown last, once shown. */
    private static String shownMessage() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    // on the Tidal settings page, enabled, the Tidal login row's dialog signs the renderer in with the listener's
    // password: an empty one is not sent, a wrong one shows the login error; signed in, the page shows the account and
    // Logout and the Tidal tab the account's music; Logout signs out
    @Test
    public void tidalSignsInWithAPasswordFromItsSettingsPageAndLogsOut() throws Exception {
        settings("Tidal setting", "Enable tidal");
        tidalPassword("");
        assertFalse("an empty password is not sent", ShadowDialog.getLatestDialog().isShowing());
        tidalPassword("anchor");
        assertEquals("Wrong name or password", shownMessage());
        yes();
        assertNull(RendererController.getInstance().getTidalToken());

        tidalPassword("harbour");
        settings("Tidal setting");
        assertTrue(page(), page().contains("Tidal username\n" + USER + "\n") && page().contains("Logout"));
        tab(EBrowseSort.TIDAL);
        open("My Music", "Playlists");

        settings("Tidal setting", "Logout");
        settings("Tidal setting");
        assertTrue(page(), page().contains("Tidal login") && !page().contains("Logout"));
    }

    // Tidal by OAuth: the Login row opens the service's sign-in page in the app; the page returns to the app, whose token
    // exchange signs the renderer in; Logout signs out
    @Test
    public void tidalSignsInByOAuthFromItsSettingsPageAndLogsOut() throws Exception {
        settings("Tidal setting", "Enable tidal");
        settings("Tidal setting", "Login");
        signInOnPage(webPage(), USER, "harbour");
        await(() -> LuminController.getInstance().isUsingTidalOAuth() && RendererController.getInstance().getTidalToken() != null);
        settings("Tidal setting");
        assertTrue(page(), page().contains(USER) && page().contains("Logout"));
        tab(EBrowseSort.TIDAL);
        open("My Music", "Playlists");

        settings("Tidal setting", "Logout");
        settings("Tidal setting");
        assertTrue(page(), page().contains("Tidal login") && !page().contains("Logout"));
    }

    // on the Veltabex settings page, enabled, Login's dialog signs the renderer in; the page then shows the account's
    // e-mail and Logout, and the Veltabex tab lists the service; Logout signs out
    @Test
    public void veltabexSignsInFromItsSettingsPageShowsTheEmailAndLogsOut() throws Exception {
        veltabexSession();
        settings("Veltabex setting");
        assertTrue(page(), page().contains("Veltabex email\n" + USER + "\n") && page().contains("Logout"));
        tab(EBrowseSort.VELTABEX);
        await(() -> row(screen.get().findViewById(ViewIds.fl_browse), "Veltabex playlists") != null);

        settings("Veltabex setting", "Logout");
        settings("Veltabex setting");
        assertTrue(page(), !page().contains(USER) && !page().contains("Logout"));
    }

    /** Brivalor enabled on its settings page, its Login opens the device's sign-in page, where the user signs in. */
    private void brivalorSignIn(String user) throws Exception {
        settings("Brivalor setting", "Enable brivalor");
        settings("Brivalor setting", "Login");
        signInOnPage(webPage(), user, "lighthouse");
        await(() -> BrivaLorManager.getInstance().isServiceReady());
    }

    // the device's sign-in page opens from Brivalor's Login row and its return signs the renderer in: the page shows
    // the account and Logout, and the Brivalor tab its charts; Logout signs out
    @Test
    public void brivalorSignsInOnTheDevicePageFromItsSettingsPageAndLogsOut() throws Exception {
        brivalorSignIn(USER);
        settings("Brivalor setting");
        assertTrue(page(), page().contains("Brivalor username\nAnn\n") && page().contains("Logout"));
        tab(EBrowseSort.BRIVALOR);
        await(() -> row(screen.get().findViewById(ViewIds.fl_browse), "Chart") != null);

        settings("Brivalor setting", "Logout");
        settings("Brivalor setting");
        assertTrue(page(), !page().contains("Ann") && !page().contains("Logout"));
    }

    /** A service's sign-in page, sent the user's name and password as its form does: the address it returns to. */
    private static String signInPage(String page, String user, String password) throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL(page + (page.contains("?") ? "&" : "?") + "user=" + Uri.encode(user)
                + "&password=" + Uri.encode(password)).openConnection();
        form.setInstanceFollowRedirects(false);
        assertEquals(302, form.getResponseCode());
        return form.getHeaderField("Location");
    }

    // ---- rules the service jobs rest on

    @Test
    public void anExpiredTidalTokenIsRenewedByTheRendererAndTheRequestRepeated() throws Exception {
        settings("Tidal setting", "Enable tidal");
        // the account's tokens from the service's sign-in page and token endpoint
        String code = Uri.parse(signInPage(web.url(StreamingServices.TIDAL_OAUTH + "authorize?redirect_uri=app://back"), USER, "harbour"))
                .getQueryParameter("code");
        HttpURLConnection exchange = (HttpURLConnection) new URL(web.url(StreamingServices.TIDAL_OAUTH + "token")).openConnection();
        exchange.setDoOutput(true);
        exchange.getOutputStream().write(("grant_type=authorization_code&code=" + code).getBytes("UTF-8"));
        String refresh = com.google.gson.JsonParser.parseString(new String(exchange.getInputStream().readAllBytes(), "UTF-8"))
                .getAsJsonObject().get("refresh_token").getAsString();
        // the sign-in returns with an access token the service no longer takes: the renderer renews it with the refresh token
        Field manager = SupportOAuthActivity.class.getDeclaredField("tidalOAuthManager");
        manager.setAccessible(true);
        AuthManager oauth = (AuthManager) manager.get(screen.get());
        oauth.userLiveData.postValue(oauth.new AuthSnapshot("expired", refresh, "client", USER, System.currentTimeMillis() + 3_600_000L));

        await(() -> TidalOAuthSource.getInstance().getIndex() == 7);
        assertNotEquals("expired", RendererController.getInstance().getTidalToken());
        open(EBrowseSort.TIDAL, "Genres", "Jazz");
    }

    @Test
    public void theBrivalorTerritoryComesFromTheProfileUrlWhenTheProfileNamesNone() throws Exception {
        brivalorSignIn("tw@example.com");
        assertEquals(BrivalorTerritory.BRIVALOR_USER_INFO_TERRITORY_TW, AppConfig.getInstance().getRegion());
    }

    @Test
    public void anAdditionTheServiceRefusesShowsTheServicesMessage() throws Exception {
        veltabexSession();
        NowPlayingState.BrowseRequest source = new NowPlayingState.BrowseRequest();
        // a track the service doesn't have
        source.screen = app.veltabex.mapper.VeltabexMapper.trackToItem(new com.google.gson.Gson().fromJson("{\"id\":9,\"title\":\"Fernando\"}",
                com.drataro.upnpcontroller.manager.veltabex.models.Track.class));
        source.sort = EBrowseSort.VELTABEX;
        // PlaylistEditDialog: the user's playlists load, then the name typed is matched
        app.browse3.BrowseViewModel4 picker = model(app.browse3.BrowseViewModel4.class);
        picker.load(source);
        await(() -> picker.isBusy.getValue() == Boolean.TRUE);
        picker.load(source);
        picker.playByName("Weekend");
        await(() -> "No result matching given argument".equals(NowPlayingState.getInstance().showApiError.getValue()));
    }

    @Test
    public void theRenderersTidalSessionBringsTheUsersOwnMusic() throws Exception {
        tidalSession();
        BrowseViewModel3 browse = model(BrowseViewModel3.class);
        browse.displaySort = EBrowseSort.TIDAL;
        await(() -> TidalHifiService.getInstance().getIndex() == 7);
        browse.browse(EBrowseSort.TIDAL);
        await(() -> names(browse).contains("My Music"));
    }

    // ---- the service jobs through the screen: tabs, search, playlists

    /** The texts the browse list shows, in order. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        collect(screen.get().findViewById(ViewIds.fl_browse), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The row of a list that shows that text. */
    private static View row(View list, String text) {
        View row = SettingsPages.find(list, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** The user taps a view with a finger. */
    private static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Taps the service's tab in the sort bar and shows its list view. */
    private void tab(EBrowseSort sort) throws InterruptedException {
        BrowseViewModel3 browse = model(BrowseViewModel3.class);
        await(() -> browse.availableSorts.getValue() != null && browse.availableSorts.getValue().contains(sort));
        RecyclerView bar = screen.get().findViewById(ViewIds.rv_sort);
        int at = browse.availableSorts.getValue().indexOf(sort);
        bar.scrollToPosition(at);
        await(() -> bar.findViewHolderForAdapterPosition(at) != null);
        bar.findViewHolderForAdapterPosition(at).itemView.performClick();
        View list = screen.get().findViewById(ViewIds.iv_widget_header);
        await(list::isShown);
        list.performClick();
        idle();
    }

    /** Taps the row named name and waits for what it opens to show expected. */
    private void open(String name, String expected) throws InterruptedException {
        await(() -> row(screen.get().findViewById(ViewIds.fl_browse), name) != null);
        tap(row(screen.get().findViewById(ViewIds.fl_browse), name));
        await(() -> shown().contains(expected));
    }

    /** Presses the back key until the list shows expected. */
    private void backTo(String expected) throws InterruptedException {
        for (int i = 0; i < 8 && !shown().contains(expected); i++) {
            screen.get().findViewById(ViewIds.iv_back).performClick();
            idle();
        }
        assertTrue(shown().toString(), shown().contains(expected));
    }

    /** Types text in the filter field and presses the keyboard's search key. */
    private void search(String text) throws InterruptedException {
        EditText field = screen.get().findViewById(ViewIds.et_filter);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The open dialog of that tag, its view once shown. */
    private View dialog(String tag) throws InterruptedException {
        await(() -> {
            Fragment f = screen.get().getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.getView().isShown();
        });
        return screen.get().getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Clicks the row of a dialog's list that shows text. */
    private void click(View dialog, String text) throws InterruptedException {
        await(() -> row(dialog, text) != null);
        row(dialog, text).performClick();
        idle();
    }

    /** Long-presses the row named name and picks the item menu's entry named choice. */
    private void menu(String name, String choice) throws InterruptedException {
        row(screen.get().findViewById(ViewIds.fl_browse), name).performLongClick();
        click(dialog(BrowseItemDialog.TAG), choice);
    }

    /** Closes the item menu, if still open, with the back key. */
    private void closeMenu() throws InterruptedException {
        Fragment menu = screen.get().getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG);
        if (menu != null) {
            ((androidx.fragment.app.DialogFragment) menu).requireDialog().onBackPressed();
            await(() -> screen.get().getSupportFragmentManager().findFragmentByTag(BrowseItemDialog.TAG) == null);
        }
    }

    private void yes() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The titles of the renderer's queue. */
    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        int[] ids = RendererController.getInstance().getPlaylistIds();
        if (ids != null) for (int id : ids) titles.add(RendererController.getInstance().getPlaylistItem(id).name);
        return titles;
    }

    /** Long-presses the row and plays it now from the item menu; the queue then holds its tracks. */
    private void playNow(String name, String... tracks) throws InterruptedException {
        row(screen.get().findViewById(ViewIds.fl_browse), name).performLongClick();
        dialog(BrowseItemDialog.TAG).findViewById(ViewIds.iv_play_now).performClick();
        await(() -> queue().equals(List.of(tracks)));
    }

    /** Saves the queue from the queue page's save button, in the save dialog's mode named mode; returns the dialog's page. */
    private View saveDialog(String mode) throws InterruptedException {
        screen.get().findViewById(ViewIds.iv_save).performClick();
        View save = dialog(PlaylistSaveDialog.LOG_TAG);
        click(save, mode);
        await(() -> save.findViewById(ViewIds.et_input) != null && save.findViewById(ViewIds.et_input).isShown());
        return save;
    }

    private void saveAsNew(String mode, String name) throws InterruptedException {
        View save = saveDialog(mode);
        ((EditText) save.findViewById(ViewIds.et_input)).setText(name);
        save.findViewById(ViewIds.iv_search).performClick();
    }

    // the Tidal tab lists the catalogue's sections, playlists and tracks; a search lists only what matches
    @Test
    public void tidalListsAndSearchShowTheServiceData() throws Exception {
        tidalSession();
        tab(EBrowseSort.TIDAL);
        open("Genres", "Jazz");
        open("Jazz", "Playlists");
        open("Playlists", "Evening Harbour");
        open("Evening Harbour", "Low Tide");
        assertTrue(shown().containsAll(List.of("Morning Light", "Low Tide", "The Quay Trio")));

        search("road");
        open("Tracks", "North Road");
        assertFalse(shown().toString(), shown().contains("Low Tide"));
        search("zzz");
        tap(row(screen.get().findViewById(ViewIds.fl_browse), "Tracks"));
        await(() -> !shown().contains("Tracks"));
        idle();
        assertEquals(List.of(), shown());
    }

    // the Veltabex tab lists the catalogue's featured playlists and their tracks; a search lists only what matches
    @Test
    public void veltabexListsAndSearchShowTheServiceData() throws Exception {
        veltabexSession();
        tab(EBrowseSort.VELTABEX);
        open("Veltabex playlists", "Chill");
        open("Chill", "Jazz");
        open("Jazz", "Quiet Harbour");
        open("Quiet Harbour", "Low Tide");
        assertTrue(shown().contains("Morning Light"));

        search("north");
        open("Tracks", "North Road");
        assertFalse(shown().toString(), shown().contains("Low Tide"));
    }

    // signed in through the device page, the Brivalor tab lists the charts and their tracks; a search lists only what matches
    @Test
    public void brivalorDeviceSignInThenListsAndSearchShowTheServiceData() throws Exception {
        brivalorSignIn(USER);
        tab(EBrowseSort.BRIVALOR);
        open("Chart", "Top 10");
        open("Top 10", "Anchor");
        assertTrue(shown().containsAll(List.of("North Road", "3:21")));

        search("anchor");
        await(() -> row(screen.get().findViewById(ViewIds.fl_browse), "anchor - Track") != null);
        open("anchor - Track", "Anchor");
        assertFalse(shown().toString(), shown().contains("North Road"));
    }

    // a browsed track goes to an existing and to a new Tidal playlist, and shows there when each is opened again
    @Test
    public void aBrowsedTrackIsAddedToTidalPlaylists() throws Exception {
        tidalSession();
        tab(EBrowseSort.TIDAL);
        open("Genres", "Jazz");
        open("Jazz", "Playlists");
        open("Playlists", "Evening Harbour");
        open("Evening Harbour", "Morning Light");
        menu("Morning Light", "Add to tidal playlist");
        click(dialog(MusicSourceDialog.TAG), "Road Trip");
        closeMenu();
        menu("Low Tide", "Add to tidal playlist");
        click(dialog(MusicSourceDialog.TAG), "Create new");
        View name = dialog(PlaylistEditDialog.TAG);
        await(() -> row(name, "Road Trip") != null); // the account's playlists, to pick from or to name anew
        ((EditText) name.findViewById(ViewIds.et_input)).setText("Sunday");
        name.findViewById(ViewIds.iv_search).performClick();
        idle();
        closeMenu();

        backTo("My Music");
        open("My Music", "Playlists");
        open("Playlists", "Sunday");
        open("Road Trip", "Morning Light");
        assertTrue(shown().contains("North Road"));
        backTo("Sunday");
        open("Sunday", "Low Tide");
        assertFalse(shown().contains("Morning Light"));
    }

    // the queue is saved as a new Tidal playlist, then over an existing one, picked from the account's playlists
    @Test
    public void theQueueIsSavedAsATidalPlaylist() throws Exception {
        tidalSession();
        tab(EBrowseSort.TIDAL);
        open("Genres", "Jazz");
        open("Jazz", "Playlists");
        open("Playlists", "Evening Harbour");
        playNow("Evening Harbour", "Morning Light", "Low Tide");

        saveAsNew("Save tidal item to tidal playlist", "Sunday");
        yes();
        View save = saveDialog("Save tidal item to tidal playlist");
        click(save, "Road Trip");
        yes();

        backTo("My Music");
        open("My Music", "Playlists");
        open("Playlists", "Sunday");
        open("Sunday", "Low Tide");
        assertTrue(shown().contains("Morning Light"));
        backTo("Road Trip");
        open("Road Trip", "Low Tide");
        assertFalse(shown().contains("North Road"));
    }

    // the queue is saved as a Veltabex playlist
    @Test
    public void theQueueIsSavedAsAVeltabexPlaylist() throws Exception {
        veltabexSession();
        tab(EBrowseSort.VELTABEX);
        search("harbour");
        open("Albums", "Harbour Songs");
        playNow("Harbour Songs", "Morning Light", "Low Tide");

        saveAsNew("Save veltabex item to veltabex playlist", "Sunday");
        yes();
        View save = saveDialog("Save veltabex item to veltabex playlist");
        click(save, "Weekend");
        yes();

        search("");
        backTo("Favorites");
        open("Favorites", "My playlists");
        open("My playlists", "Sunday");
        open("Sunday", "Low Tide");
        assertTrue(shown().contains("Morning Light"));
        backTo("Weekend");
        open("Weekend", "Low Tide");
        assertFalse(shown().contains("North Road"));
    }

    // the queue saved on Brivalor: a new playlist of the queue's tracks
    @Test
    public void theQueueIsSavedAsABrivalorPlaylist() throws Exception {
        brivalorSignIn(USER);
        tab(EBrowseSort.BRIVALOR);
        open("Chart", "Top 10");
        playNow("Top 10", "North Road", "Anchor");

        saveAsNew("Save brivalor item to brivalor playlist", "Sunday");
        idle();
        backTo("My Music");
        open("My Music", "My Playlists");
        open("My Playlists", "Sunday");
        open("Sunday", "Anchor");
        assertTrue(shown().contains("North Road"));
    }
}
