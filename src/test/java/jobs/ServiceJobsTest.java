package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.Base64;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.MainApplication;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.Entry;
import com.drataro.upnpcontroller.manager.veltabex.models.Track;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.SupportOAuthActivity;
import com.google.gson.Gson;
import com.velvenia.LuminController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import app.NowPlayingState;
import app.amazon.AmazonSource;
import app.api.SessionManager;
import app.auth.AuthManager;
import app.brivalor.manager.BrivaLorManager;
import app.browse2.BrowsePage;
import app.browse2.MediaItem;
import app.browse2.TorleniaEntry;
import app.browse3.BrowseViewModel2;
import app.browse3.BrowseViewModel3;
import app.browse3.BrowseViewModel4;
import app.core.AppConfig;
import app.model.SubscriptionType;
import app.playback.TidalHifiService;
import app.playback.TidalOAuthSource;
import app.player.PlayerViewModel;
import app.playlist2.PlaylistEditViewModel;
import app.renderer.RendererController;
import app.settings.AmazonViewModel;
import app.settings.BrivalorViewModel;
import app.settings.TidalAuthViewModel;
import app.settings.VeltabexLoginViewModel;
import app.veltabex.mapper.VeltabexBrowser;
import app.veltabex.mapper.VeltabexMapper;
import brivalor.auth.BrivalorTerritory;
import standin.platinum.ShadowLuminController;
import standin.web.StreamingServices;
import streamplayer.controller.UPnP_Manager;
import app.playback.TidalMapper;
import torlenia.TorleniaMapper;

/**
 * Jobs 11, 21, 22 and 30-35: the streaming services, run through the base flavour's MainActivity
 * and its view models, with the stand-in renderer and the loopback replacement of the services'
 * web APIs answering from the data each test gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = ServiceJobsTest.Renderer.class)
public class ServiceJobsTest {
    /** The renderer stand-in with the service sign-ins it keeps for the app: credentials and the sessions' tokens. */
    @Implements(className = "com.velvenia.LuminController", isInAndroidSdk = false)
    public static class Renderer extends ShadowLuminController {
        static KeyPair key;
        static final Map<String, String> session = new HashMap<>();

        @Implementation protected static byte[] _credentialGetPublicKey() {
            byte[] spki = key.getPublic().getEncoded();
            return Arrays.copyOfRange(spki, 24, spki.length);
        }

        @Implementation protected static void _credentialSetAction(String service, String user, String password) throws Exception {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key.getPrivate());
            session.put(service, user + ":" + new String(rsa.doFinal(Base64.decode(password, Base64.DEFAULT)), "UTF-8"));
        }

        @Implementation protected static void _credentialServiceRelogin(String service, String code) { session.put("relogin", service + ":" + code); }

        @Implementation protected static String _getVeltabexToken() { return session.get("veltabex.token"); }
        @Implementation protected static String _getVeltabexAppID() { return session.get("veltabex.app"); }
        @Implementation protected static String _getVeltabexUserName() { return session.get("veltabex.user"); }
        @Implementation protected static String _getTidalCountryCode() { return session.get("tidal.country"); }
        @Implementation protected static String _getTidalToken() { return session.get("tidal.token"); }
        @Implementation protected static boolean _isUsingTidalOAuth() { return session.containsKey("tidal.oauth"); }

        @Implementation protected static void _setTidalToken(String token) {
            session.put("tidal.token", token);
            UPnP_Manager.getInstance().TidalTokenUpdatedCallback();
        }

        @Implementation
        protected static void _setOauth(String clientId, String clientSecret, String accessCode, String accessToken, String refreshToken,
                int expiresIn, String redirectURL) {
            session.put("tidal.oauth", refreshToken);
            _setTidalToken(accessToken);
        }

        // the device code sign-in: the renderer reports its page, and once approved its state and token
        @Implementation protected static void _getBrivaLorAuthCode() { UPnP_Manager.getInstance().CurrentBrivaLorAuthCode(session.get("brivalor.code")); }

        @Implementation protected static void _getBrivaLorAuthState() {
            UPnP_Manager.getInstance().CurrentBrivaLorAuthState(session.get("brivalor.state"));
            _getBrivaLorAuthCode();
        }
    }

    private static final String JAZZ = "[{\"name\":\"Jazz\",\"path\":\"jazz\",\"hasPlaylists\":true,\"hasArtists\":false,\"hasAlbums\":false,\"hasTracks\":false}]";

    private final StreamingServices web = new StreamingServices();
    private ActivityController<MainActivity> screen;

    @Before
    public void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Renderer.key = generator.generateKeyPair();
        Renderer.session.clear();
        // each test is a new app process: no service sessions from an earlier test
        BrivaLorManager.instance = null;
        AppConfig.instance = null;
        AmazonSource.instance = null;
        VeltabexBrowser.instance = null;
        TidalHifiService.instance = null;
        TidalOAuthSource.instance = null;
        SessionManager.instance = null;
        web.start();
        System.setProperty("standin.renderer.features", "VolumeControl,Tidal,Veltabex,BrivaLor,BrivaLorUI,Amazon,AmazonUI");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> RendererController.getInstance().isRendererReady());
    }

    @After
    public void stop() {
        screen.pause().stop().destroy();
        web.stop();
        System.clearProperty("standin.renderer.features");
    }

    private <T extends ViewModel> T model(Class<T> type) {
        return new ViewModelProvider(screen.get()).get(type);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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

    /** The renderer has signed in to Tidal with a password: it holds the session and the account's country. */
    private void tidalSession() {
        LuminController.getInstance().setTidalToken("s1");
        Renderer.session.put("tidal.country", "NO");
    }

    private void veltabexSession() {
        Renderer.session.put("veltabex.token", "vt");
        Renderer.session.put("veltabex.app", "va");
        Renderer.session.put("veltabex.user", "42");
    }

    /** Shows sort's root and opens the item named name in it; returns the page once the named item shows. */
    private BrowseViewModel3 open(EBrowseSort sort, String name, String expected) throws InterruptedException {
        BrowseViewModel3 browse = model(BrowseViewModel3.class);
        browse.displaySort = sort;
        browse.browse(sort);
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

    private StreamingServices.Request request(String path) {
        for (StreamingServices.Request r : web.requests()) if (r.path.endsWith(path)) return r;
        return null;
    }

    private StreamingServices.Request request(String method, String path) {
        for (StreamingServices.Request r : web.requests()) if (r.method.equals(method) && r.path.endsWith(path)) return r;
        return null;
    }

    private StreamingServices.Request lastRequest(String path) {
        StreamingServices.Request last = null;
        for (StreamingServices.Request r : web.requests()) if (r.path.endsWith(path)) last = r;
        return last;
    }

    @Test
    public void tidalSignInWithPasswordOrOAuthReachesTheRenderer() throws Exception {
        model(TidalAuthViewModel.class).submitEncryptedCredentials("bob", "pass word");
        await(() -> "bob:pass word".equals(Renderer.session.get("tidalhifi.com")));

        tidalOAuthSignIn();
        assertEquals("at", RendererController.getInstance().getTidalToken());
        assertEquals("rt", Renderer.session.get("tidal.oauth"));
    }

    /** The OAuth sign-in page has returned: AuthManager reports the account, as after a token exchange. */
    private void tidalOAuthSignIn() throws Exception {
        Field manager = SupportOAuthActivity.class.getDeclaredField("tidalOAuthManager");
        manager.setAccessible(true);
        AuthManager oauth = (AuthManager) manager.get(screen.get());
        oauth.userLiveData.postValue(oauth.new AuthSnapshot("at", "rt", "client", "bob", System.currentTimeMillis() + 3_600_000L));
        await(() -> "at".equals(RendererController.getInstance().getTidalToken()));
    }

    @Test
    public void tidalListsAndSearchShowTheServiceData() throws Exception {
        tidalSession();
        web.put(StreamingServices.TIDAL_V1 + "genres", JAZZ);
        web.put(StreamingServices.TIDAL_V1 + "search/tracks", "{\"items\":[{\"id\":5,\"title\":\"Waterloo\"}],\"totalNumberOfItems\":1,\"offset\":0,\"limit\":30}");
        BrowseViewModel3 browse = open(EBrowseSort.TIDAL, "Genres", "Jazz");
        assertEquals("sessionId=s1&countryCode=NO", request("/genres").query);

        browse.search(EBrowseSort.TIDAL, "abba");
        await(() -> names(browse).size() == 4);
        browse.openItem(browse.browsePage.getValue().items.get(3));
        await(() -> names(browse).contains("Waterloo"));
        assertTrue(request("/search/tracks").query.startsWith("query=abba&"));
    }

    @Test
    public void veltabexSignInReachesTheRenderer() throws Exception {
        model(VeltabexLoginViewModel.class).login("ann", "secret");
        await(() -> "ann:secret".equals(Renderer.session.get("veltabex.com")));
    }

    @Test
    public void veltabexListsAndSearchShowTheServiceData() throws Exception {
        veltabexSession();
        web.put(StreamingServices.VELTABEX + "playlist/getTags", "{\"tags\":[{\"featured_tag_id\":\"3\",\"name_json\":\"{\\\"en\\\":\\\"Chill\\\"}\",\"slug\":\"chill\"}]}");
        web.put(StreamingServices.VELTABEX + "track/search", "{\"tracks\":{\"items\":[{\"id\":9,\"title\":\"Fernando\"}],\"offset\":0,\"limit\":30,\"total\":1}}");
        BrowseViewModel3 browse = open(EBrowseSort.VELTABEX, "Veltabex Playlist", "Chill");
        assertEquals("va", request("playlist/getTags").headers.get("X-app-id").get(0));

        browse.search(EBrowseSort.VELTABEX, "abba");
        await(() -> names(browse).size() == 4);
        browse.openItem(browse.browsePage.getValue().items.get(3));
        await(() -> names(browse).contains("Fernando"));
        assertTrue(request("track/search").query.startsWith("query=abba&"));
    }

    /** Brivalor's device sign-in as the renderer runs it: its page first, then, once approved, its state and token. */
    private void brivalorSignIn() throws Exception {
        brivalorSignIn("{\"id\":\"u1\",\"name\":\"Ann\",\"territory\":\"JP\"}");
    }

    private void brivalorSignIn(String profile) throws Exception {
        Renderer.session.put("brivalor.code", "https://account.brivalor.example/device?code=ABCD");
        model(BrivalorViewModel.class).enableBrivalor();
        await(() -> "https://account.brivalor.example/device?code=ABCD".equals(BrivaLorManager.getInstance().currentUrl));
        idle(); // the app's delayed state query after enabling
        // the listener approves the device on the service's page, which returns to the app
        Renderer.session.put("brivalor.state", "access_token_retrieved");
        Renderer.session.put("brivalor.code", "bt");
        web.put(StreamingServices.BRIVALOR + "me", profile);
        screen.get().handleDeepLink("https://account.brivalor.com/oauth2/device/done");
        await(() -> BrivaLorManager.getInstance().isServiceReady());
    }

    @Test
    public void brivalorDeviceSignInThenListsAndSearchShowTheServiceData() throws Exception {
        brivalorSignIn();
        web.put(StreamingServices.BRIVALOR + "charts", "{\"data\":[{\"id\":\"p1\",\"title\":\"Top 100\"}],\"paging\":{\"offset\":0}}");
        web.put(StreamingServices.BRIVALOR + "search", "{\"tracks\":{\"data\":[{\"id\":\"t1\",\"name\":\"Chiquitita\"}]},\"summary\":{\"total\":1},\"paging\":{\"offset\":0}}");
        BrowseViewModel3 browse = open(EBrowseSort.BRIVALOR, "ランキング", "Top 100");
        assertEquals("Bearer bt", request("/charts").headers.get("Authorization").get(0));
        assertEquals("territory=JP", request("/charts").query);

        browse.search(EBrowseSort.BRIVALOR, "abba");
        await(() -> names(browse).size() == 4);
        browse.openItem(browse.browsePage.getValue().items.get(3));
        await(() -> names(browse).contains("Chiquitita"));
        assertTrue(request("/search").query.startsWith("q=abba&type=track"));
    }

    @Test
    public void amazonSignInThenListsShowTheServiceData() throws Exception {
        String root = StreamingServices.TORLENIA;
        web.put(root, "{\"id\":[\"amazon\",\"directory\",\"root\"],\"actions\":{\"authentication\":{\"actions\":{\"login\":{\"url\":\"" + web.url(root + "/login") + "\"}}}}}");
        web.put(root + "/login", "{\"oauth\":{\"buttons\":[{\"type\":\"oauth\",\"url\":\"" + web.url(root + "/oauth") + "?return=%return%\"}]}}");
        web.put(root + "/oauth", "{\"url\":\"https://www.amazon.example/ap/oa?client=lumin\"}");
        AmazonViewModel amazon = model(AmazonViewModel.class);
        amazon.pressLogin();
        await(() -> AmazonSource.getInstance().getAuthToken() != null);
        amazon.pressLogin();
        await(() -> "https://www.amazon.example/ap/oa?client=lumin".equals(NowPlayingState.getInstance().dialogText.getValue()));

        // the sign-in page (in the app's web view) returns to the address the app gave it
        web.put(root, "{\"id\":[\"amazon\",\"directory\",\"root\"],\"account\":{\"id\":[\"amazon\",\"account\",\"a1\"],\"title\":\"Amazon Music Unlimited\"},"
                + "\"content\":{\"entries\":[{\"id\":[\"amazon\",\"directory\",\"new\"],\"title\":\"New Releases\",\"url\":\"" + web.url(root + "/new") + "\"}]}}");
        web.put(root + "/new", "{\"id\":[\"amazon\",\"directory\",\"new\"],\"title\":\"New Releases\",\"content\":{\"entries\":[{\"id\":[\"amazon\",\"track\",\"t1\"],\"title\":\"Dancing Queen\",\"url\":\"" + web.url(root + "/t1") + "\"}]}}");
        String back = Uri.decode(request("/oauth").query.substring("return=".length()));
        assertTrue(screen.get().handleDeepLink(back + "?code=c1"));
        await(() -> AmazonSource.getInstance().isLoggedIn());
        assertEquals(SubscriptionType.UNLIMITED, AmazonSource.getInstance().getSubscriptionType());
        open(EBrowseSort.AMAZON, "New Releases", "Dancing Queen");
        assertTrue(request("/new").headers.get("User-agent").get(0).startsWith("Torlenia("));
        assertNotNull(request("/new").headers.get("Authorization"));
    }

    @Test
    public void aBrowsedTrackIsAddedToAServicePlaylist() throws Exception {
        veltabexSession();
        MediaItem track = VeltabexMapper.trackToItem(new Gson().fromJson("{\"id\":9,\"title\":\"Fernando\"}", Track.class));
        // MusicSourceDialog: the user picks the existing playlist 77 for the track
        model(BrowseViewModel3.class).addToPlaylist(track, 77L);
        await(() -> request("playlist/addTracks") != null);
        assertEquals("playlist_id=77&track_ids=9", request("playlist/addTracks").query);
        assertNull(request("playlist/deleteTracks"));

        // and a Tidal track to the Tidal playlist "pl-1", which is changed only at its current version
        tidalSession();
        web.put(StreamingServices.TIDAL_V1 + "playlists/pl-1/tracks", "{\"items\":[],\"totalNumberOfItems\":0,\"offset\":0,\"limit\":1}");
        MediaItem tidalTrack = TidalMapper.trackToItem(new Gson().fromJson("{\"id\":5,\"title\":\"Waterloo\"}",
                com.drataro.upnpcontroller.manager.tidal.v1.models.Track.class));
        model(BrowseViewModel3.class).addToPlaylist(tidalTrack, "pl-1");
        await(() -> request("POST", "playlists/pl-1/tracks") != null);
        assertEquals("trackIds=5", request("POST", "playlists/pl-1/tracks").body);
        assertNotNull(request("POST", "playlists/pl-1/tracks").headers.get("If-none-match"));
    }

    @Test
    public void theQueueIsSavedAsAServicePlaylist() throws Exception {
        brivalorSignIn();
        web.put(StreamingServices.BRIVALOR + "charts", "{\"data\":[{\"id\":\"p1\",\"title\":\"Top 100\"}],\"paging\":{\"offset\":0}}");
        web.put(StreamingServices.BRIVALOR + "shared-playlists/p1/tracks", "{\"data\":[{\"id\":\"t1\",\"name\":\"Chiquitita\"}],\"summary\":{\"total\":1},\"paging\":{\"offset\":0}}");
        web.put("POST " + StreamingServices.BRIVALOR + "me/playlists", "{\"id\":\"pl9\"}");
        BrowseViewModel3 browse = open(EBrowseSort.BRIVALOR, "ランキング", "Top 100");
        // the item menu's "play now"
        BrowseViewModel2 menu = model(BrowseViewModel2.class);
        menu.setCurrentItem(item(browse, "Top 100"));
        menu.playNow();
        await(() -> RendererController.getInstance().getPlaylistIds().length == 1);

        model(PlaylistEditViewModel.class).saveToBrivalor("Mix");
        await(() -> request("me/playlists/pl9/tracks") != null);
        assertEquals("{\"title\":\"Mix\"}", request("me/playlists").body);
        assertEquals("{\"track_ids\":[\"t1\"]}", request("me/playlists/pl9/tracks").body);
    }

    @Test
    public void theCurrentAmazonTrackIsLikedAndDisliked() throws Exception {
        String track = "{\"id\":[\"amazon\",\"track\",\"t1\"],\"title\":\"Dancing Queen\",\"actions\":{\"like\":{\"status\":%s,\"actions\":{"
                + "\"positive\":{\"url\":\"" + web.url(StreamingServices.TORLENIA + "/like") + "\"},"
                + "\"negative\":{\"url\":\"" + web.url(StreamingServices.TORLENIA + "/dislike") + "\"},"
                + "\"neutral\":{\"url\":\"" + web.url(StreamingServices.TORLENIA + "/neutral") + "\"}}}}}";
        web.put(StreamingServices.TORLENIA + "/like", "{\"content\":" + String.format(track, "true") + "}");
        // the renderer plays the Amazon track
        PlayerViewModel player = model(PlayerViewModel.class);
        RendererController.getInstance().updateMediaByLikeType(TorleniaMapper.toMediaItem(new Gson().fromJson(String.format(track, "null"), Entry.class)));
        await(() -> player.currentMedia instanceof TorleniaEntry);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // presses closer than 4 s are ignored

        assertTrue(player.playAmazonLike(true));
        await(() -> ((TorleniaEntry) player.currentMedia).liked == Boolean.TRUE);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(player.playAmazonDislike(true));
        await(() -> request("/dislike") != null);
        assertNull(request("/neutral"));
    }

    // ---- rules the service jobs rest on

    @Test
    public void anExpiredTidalTokenIsRenewedByTheRendererAndTheRequestRepeated() throws Exception {
        web.put(StreamingServices.TIDAL + "sessions", "{\"userId\":7,\"countryCode\":\"NO\"}");
        web.put(StreamingServices.TIDAL + "genres", 401, "{\"status\":401,\"subStatus\":11003,\"userMessage\":\"expired\"}");
        tidalOAuthSignIn();
        BrowseViewModel3 browse = model(BrowseViewModel3.class);
        browse.displaySort = EBrowseSort.TIDAL;
        browse.browse(EBrowseSort.TIDAL);
        await(() -> names(browse).contains("Genres"));
        browse.openItem(item(browse, "Genres"));
        await(() -> Renderer.session.containsKey("relogin"));
        assertEquals("tidal.oauth2:at", Renderer.session.get("relogin"));

        // the renderer signs in again and reports its new token
        web.put(StreamingServices.TIDAL + "genres", JAZZ);
        LuminController.getInstance().setTidalToken("at2");
        await(() -> names(browse).contains("Jazz"));
        assertEquals("Bearer at2", lastRequest("/genres").headers.get("Authorization").get(0));
    }

    @Test
    public void theBrivalorTerritoryComesFromTheProfileUrlWhenTheProfileNamesNone() throws Exception {
        brivalorSignIn("{\"id\":\"u1\",\"name\":\"Ann\",\"url\":\"https://www.brivalor.com/tw/u1\"}");
        assertEquals(BrivalorTerritory.BRIVALOR_USER_INFO_TERRITORY_TW, AppConfig.getInstance().getRegion());
    }

    @Test
    public void anAdditionTheServiceRefusesShowsTheServicesMessage() throws Exception {
        veltabexSession();
        web.put(StreamingServices.VELTABEX + "playlist/getUserPlaylists", "{\"playlists\":{\"items\":[{\"id\":77,\"name\":\"Road trip\"}],\"offset\":0,\"limit\":500,\"total\":1}}");
        web.put("POST " + StreamingServices.VELTABEX + "playlist/addTracks", 400, "{\"code\":400,\"message\":\"Playlist is full\"}");
        NowPlayingState.BrowseRequest source = new NowPlayingState.BrowseRequest();
        source.screen = VeltabexMapper.trackToItem(new Gson().fromJson("{\"id\":9,\"title\":\"Fernando\"}", Track.class));
        source.sort = EBrowseSort.VELTABEX;
        // PlaylistEditDialog: the user's playlists load, then the name typed is matched
        BrowseViewModel4 picker = model(BrowseViewModel4.class);
        picker.load(source);
        await(() -> picker.isBusy.getValue() == Boolean.TRUE);
        picker.load(source);
        picker.playByName("Road trip");
        await(() -> "Playlist is full".equals(NowPlayingState.getInstance().rendererList.getValue()));
        assertEquals("playlist_id=77&track_ids=9", request("playlist/addTracks").query);
    }

    @Test
    public void theRenderersTidalSessionBringsTheUsersOwnMusic() throws Exception {
        web.put(StreamingServices.TIDAL_V1 + "sessions/s1", "{\"userId\":7,\"countryCode\":\"NO\"}");
        tidalSession();
        BrowseViewModel3 browse = model(BrowseViewModel3.class);
        browse.displaySort = EBrowseSort.TIDAL;
        await(() -> request("sessions/s1") != null);
        browse.browse(EBrowseSort.TIDAL);
        await(() -> names(browse).contains("My Music"));
    }
}
