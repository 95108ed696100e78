/*
 * Shows full-screen album art and the current track's text in a fragment. UpdateSongInfo takes the
 * art URL either from a preset URL and type given through setAlbumURL and setAlbumType, or from
 * the current source's media object. It then starts a background thread that loads the bitmap
 * through a disk file named by the MD5 of the URL, and posts the result to the UI thread. The
 * codec, rate, depth, bitrate and property setters store a string and rerun UpdateSongInfo. The
 * text overlay is shown again on each metadata update and fades out five seconds later through a
 * Handler. onViewCreated binds the views that UpdateSongInfo uses, and the shared image fetcher
 * stays paused from onViewCreated until onDestroy.
 */
package streamplayer.nowplaying;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;
import com.velrevo.platinum.MediaObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import util.log.ArtworkLoader;
import util.log.DisplayUtils;
import streamplayer.util.ImageFetcher;

public class AlbumartViewController extends Fragment {
    private LinearLayout InfoLayout;
    private TextView SongTitle;
    private TextView SongArtist;
    private TextView SongAlbum;
    private TextView SongDetails;
    /**
     * These five strings are joined with single spaces into the details line. Each starts empty in
     * onActivityCreated and changes only through its Update setter.
     */
    private String SongCodec;
    private String SongSamplingRate;
    private String SongBitDepth;
    private String SongBitRate;
    private String SongAudioProp;
    /**
     * This host is substituted into the art URL when albumType is 3. The -1 passed with it to
     * replaceHostAndPort is the port argument.
     */
    private static String TuneInHost = "cdn-radiotime-logos.tunein.com";

    /**
     * Created in onViewCreated with size 480 and attached to the shared cache params of the main
     * window.
     */
    private ImageFetcher FullscrnImgFetcher;

    private RecyclingImageView mImageView;
    /**
     * The URL the next load uses. It is set from outside or from the current media object, and may
     * be rewritten by a host change before the load thread reads it.
     */
    private String AlbumartURL = "";
    /**
     * Together with LoadedAlbumartURL, this skips a reload when the same URL, compared ignoring
     * case, is already displayed. Both are set only on the UI thread after a load, and both are
     * cleared by ClearDisplay.
     */
    private Boolean ImageLoaded = false;
    private String LoadedAlbumartURL = "";
    /**
     * When 0, UpdateSongInfo reads the now-playing metadata. A positive value set by setAlbumType
     * selects the preset-URL path and is reset to 0 after one update.
     */
    private int albumType = 0;

    /**
     * An 8 KiB buffer used for both streams in GetBitmapfromURL.
     */
    private final int IO_BUFFER_SIZE = 8 * 1024;
    private final String TAG = getClass().getName();

    private Handler LayoutHandle = new Handler();
    /**
     * Fades InfoLayout to alpha 0 over 200 ms, then hides it. It is posted only by
     * ResetInfoShowtime.
     */
    private Runnable LayoutThread = new Runnable() {
        public void run() {
            InfoLayout.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE after the fade removes the overlay from layout. ResetInfoShowtime
                    // restores both alpha and visibility.
                    InfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resetting the load state here means a recreated fragment downloads and shows the art
        // again instead of trusting stale flags.
        SongCodec = "";
        SongSamplingRate = "";
        SongBitDepth = "";
        SongBitRate = "";
        SongAudioProp = "";
        ImageLoaded = false;
        LoadedAlbumartURL = "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is looked up by name through getIdentifier against the main window's package,
        // rather than through a generated resource constant.
        int layoutID = getResources().getIdentifier("fullscreen_albumview", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Pauses the main list's image fetcher while full screen is shown; onDestroy resumes it.
        MainWindowController.mImageFetcher.setPauseWork(true);

        InfoLayout = (LinearLayout)getView().findViewById(getResources().getIdentifier("fullscreen_content_controls", "id", MainWindowController.mainWindow.getPackageName()));
        mImageView = (RecyclingImageView)getView().findViewById(getResources().getIdentifier("FullscrnAlbum", "id", MainWindowController.mainWindow.getPackageName()));

        SongTitle = (TextView)getView().findViewById(getResources().getIdentifier("FullscrnSongTitle", "id", MainWindowController.mainWindow.getPackageName()));
        SongArtist = (TextView)getView().findViewById(getResources().getIdentifier("FullscrnSongArtist", "id", MainWindowController.mainWindow.getPackageName()));
        SongAlbum = (TextView)getView().findViewById(getResources().getIdentifier("FullscrnSongAlbum", "id", MainWindowController.mainWindow.getPackageName()));
        SongDetails = (TextView)getView().findViewById(getResources().getIdentifier("FullscrnSongDetails", "id", MainWindowController.mainWindow.getPackageName()));

        SongTitle.setTypeface(MainWindowController.luminTypeface);
        SongArtist.setTypeface(MainWindowController.luminTypeface);
        SongAlbum.setTypeface(MainWindowController.luminTypeface);
        SongDetails.setTypeface(MainWindowController.luminTypeface);

        // Phones, where the isTablet resource is false, get smaller text: 20 for the title, 16 for
        // artist and album, 10 for details, in scaled pixels.
        boolean tabletSize = getResources().getBoolean(MainWindowController.mainWindow.getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));

        if (!tabletSize) {
            SongTitle.setTextSize(20);
            SongArtist.setTextSize(16);
            SongAlbum.setTextSize(16);
            SongDetails.setTextSize(10);
        }

        mImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Tapping the art hands control back to the main window's album mode.
                        MainWindowController.mainWindow.ShowAlbumMode();
                    }
                }
        );

        FullscrnImgFetcher = new ImageFetcher(MainWindowController.mainWindow, 480);
        FullscrnImgFetcher.addImageCache(MainWindowController.mainWindow.getSupportFragmentManager(), MainWindowController.cacheParams);


        // Fills the screen once the views are bound; later refreshes come from the public setters.
        UpdateSongInfo();
    }


    /**
     * Does nothing unless the main window is in album art view mode. The load thread is built up
     * front but started only when a URL source is settled; the early returns leave it unstarted.
     */
    public void UpdateSongInfo() {
        // We will only update the image if we are in album art mode
        if (MainWindowController.mainWindow.IsAlbumArtViewMode()) {

            // Load the albumart off thread
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    // The field is read when the thread runs, which is after thread.start, so it
                    // sees any host rewrite made below.
                    final String LoadURL = AlbumartURL;

                    // Example: if the shown URL is the current URL in another case, nothing is
                    // reloaded. A ClearDisplay, which sets ImageLoaded to false, forces a reload.
                    if (!ImageLoaded || LoadedAlbumartURL == null || !LoadedAlbumartURL.equalsIgnoreCase(LoadURL)) {

                        // Disk and network work happen here, off the UI thread.
                        final Bitmap DisplayImg = GetAlbumartInFullScreenMode(LoadURL);

                        // View changes and the loaded-state fields are updated together on the UI
                        // thread.
                        MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                            public void run() {
                                // show icon
                                if (DisplayImg == null) {
                                    mImageView.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_500x500));
                                } else {
                                    mImageView.setImageBitmap(DisplayImg);
                                }

                                ImageLoaded = true;
                                LoadedAlbumartURL = LoadURL;
                            }
                        });
                    }
                }
            });


            if (albumType > 0) {

                // Type 6 keeps the URL as is, and type 3 moves it to TuneInHost. Types 1, 2, 4, 5
                // and 7, and any type of 12 or more, are pointed at the current server. Types 8 to
                // 11 are left unchanged.
                if (6 != albumType) {
                    if (3 == albumType) {
                        // change the host to the TuneIn logo host
                        AlbumartURL = DisplayUtils.replaceHostAndPort(AlbumartURL, TuneInHost, -1);
                    }
                    else if ((albumType <= 7) || (albumType >= 12)) {
                        // change the host/port to the current server
                        AlbumartURL = convertAlbumURL(AlbumartURL);
                    }
                }

                // launch the image thread
                thread.start();

                // hide the song details
                InfoLayout.setVisibility(View.GONE);
                // Consuming the type makes the next update, for example a codec change, fall back
                // to the metadata path. On this preset path the text fields are not touched.
                albumType = 0;
            }
            else {
                MediaObject CurrentObj = null;
                // For source 5, the station list is indexed by a 1-based id, and element 2 of an
                // entry holds DIDL text. Example: id 3 reads RadioList.get(2).get(2) and needs a
                // list of at least 3. An id of 0 or a shorter list returns without any update.
                if (UPnP_Manager.CurrentSource == 5) {
                    int radio = LuminController.getInstance().GetCurrentRadioID();
                    ArrayList<ArrayList<String>> RadioList = MainWindowController.mainWindow.browseViewController.dataStore.GetStationList();

                    if ((radio > 0) && (RadioList != null) && (RadioList.size() >= radio)) {
                        CurrentObj = MediaObject.getMediaObjectFromDIDL(RadioList.get(radio - 1).get(2));

                        if (CurrentObj == null) {
                            return;
                        }
                        AlbumartURL = CurrentObj.getAlbumArt();
                    }
                    else {
                        return;
                    }
                } else if (UPnP_Manager.CurrentSource == 6) {

                    // For source 6, the metadata string shared by NowPlayingViewController is
                    // used; an empty string means nothing is playing yet.
                    if (NowPlayingViewController.MetaDataString.equals("")) {
                        return;
                    }
                    CurrentObj = MediaObject.getMediaObjectFromDIDL(NowPlayingViewController.MetaDataString);
                    if (CurrentObj == null) {
                        return;
                    }
                    AlbumartURL = CurrentObj.getAlbumArt();
                } else if (UPnP_Manager.CurrentSource == 1) {
                    CurrentObj = LuminController.getInstance().getCurrentSong();

                    if (CurrentObj == null) {
                        return;
                    }
                    // For source 1, the URL is replaced only when the song has art that differs
                    // ignoring case. Null art keeps the previous URL, so the old image stays.
                    if ((CurrentObj.getAlbumArt() != null) && (!CurrentObj.getAlbumArt().equalsIgnoreCase(AlbumartURL))) {
                        AlbumartURL = CurrentObj.getAlbumArt();
                    }
                }

                // Any other source leaves CurrentObj null, so nothing is loaded or shown.
                // Otherwise the overlay is made visible and its hide timer is restarted.
                if (CurrentObj != null) {
                    // launch the image thread
                    thread.start();

                    // show the song details
                    ResetInfoShowtime();

                    // update the text
                    SongTitle.setText(CurrentObj.getTitle());

                    // Artists are joined with ", ", falling back to the album artists when the
                    // artist list joins to an empty string.
                    String Artist = TextUtils.join(", ", CurrentObj.getArtist());

                    if (Artist.length() == 0) {
                        Artist = TextUtils.join(", ", CurrentObj.getAlbumArtist());
                    }

                    SongArtist.setText(Artist);
                    SongAlbum.setText(CurrentObj.getAlbum());

                    SongDetails.setText(SongCodec + " " + SongSamplingRate + " " + SongBitDepth + " " + SongBitRate + " " + SongAudioProp);
                }
            }
        }
    }


    /**
     * Each audio setter reruns the full update. The load thread it starts does no work when the
     * URL is unchanged.
     */
    public void UpdateCodec(String codec) {
        SongCodec = codec;
        UpdateSongInfo();
    }

    public void UpdateSampleRate(String rate) {
        SongSamplingRate = rate;
        UpdateSongInfo();
    }

    public void UpdateBitDepth(String depth) {
        SongBitDepth = depth;
        UpdateSongInfo();
    }

    public void UpdateBitRate(String rate) {
        SongBitRate = rate;
        UpdateSongInfo();
    }

    public void UpdateAudioProp(String InfoStr) {
        SongAudioProp = InfoStr;
        UpdateSongInfo();
    }


    /**
     * The text is cleared on the caller's thread, while the image reset is posted to the UI
     * thread. Resetting ImageLoaded makes the next update reload even the same URL.
     */
    public void ClearDisplay() {
        if (MainWindowController.mainWindow.IsAlbumArtViewMode()) {
            SongTitle.setText("");
            SongArtist.setText("");
            SongAlbum.setText("");
            SongDetails.setText("");

            MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                public void run() {
                   // show icon
                   mImageView.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_500x500));
                   ImageLoaded = false;
                   LoadedAlbumartURL = "";
                }
            });
        }
    }


    public void ResetInfoShowtime() {
        InfoLayout.setVisibility(View.VISIBLE);
        InfoLayout.setAlpha(1.0f);

        // Removing the pending fade before posting restarts the five-second timer rather than
        // stacking fades. Example: calls at 0 s and 3 s give a single fade at 8 s.
        LayoutHandle.removeCallbacks(LayoutThread);
        LayoutHandle.postDelayed(LayoutThread, 5000);
    }


    @Override
    public void onDestroy() {
        // Resumes the fetcher paused in onViewCreated and drops the preset URL and type, so
        // nothing carries over to a new instance.
        MainWindowController.mImageFetcher.setPauseWork(false);
        AlbumartURL = "";
        albumType = 0;

        super.onDestroy();
    }


    /**
     * Synchronized on the fragment, so threads from rapid successive updates run one at a time
     * against the same cache file. Returns null for a null or empty URL, which shows the blank
     * cover icon.
     */
    private synchronized Bitmap GetAlbumartInFullScreenMode(String InputURL) {
        Bitmap RetBitmap = null;

        if ((InputURL == null) || (InputURL.isEmpty())) {
            return RetBitmap;
        }


        // The cache path is <disk cache dir>/Image_Cache/<md5 of URL>. The same URL always maps to
        // the same file.
        String CacheFolder = MainWindowController.cacheParams.diskDir.toString() + File.separator;
        CacheFolder = CacheFolder + "Image_Cache" + File.separator;
        String Filename = CacheFolder + ArtworkLoader.md5(InputURL);

        File file = new File(Filename);

        // The directory must exist before GetBitmapfromURL opens a FileOutputStream inside it.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // An existing file is reused without any network access. Otherwise a download is
        // attempted, and a failed download returns null.
        if (file.exists() || (GetBitmapfromURL(InputURL, Filename))) {
            // load it from disk
            RetBitmap = BitmapFactory.decodeFile(Filename);
        } else {
            return RetBitmap;
        }

        // When the cached file cannot be decoded, the code looks for <disk cache
        // dir>/<CurrentServerData>/AlbumArt/<md5 of URL> and decodes that instead if it exists.
        if (RetBitmap == null) {
            // try to get it from the server's album art folder
            String ServerFolder = MainWindowController.cacheParams.diskDir.toString() + File.separator;
            ServerFolder = ServerFolder + UPnP_Manager.CurrentServerData + File.separator + "AlbumArt" + File.separator;
            String ServerLocation = ServerFolder + ArtworkLoader.md5(InputURL);

            file = new File(ServerLocation);


            if (file.exists()) {
                // load it from disk
                RetBitmap = BitmapFactory.decodeFile(ServerLocation);
            }
        }

        return RetBitmap;

    }


    /**
     * Copies the response body byte by byte, through buffered streams, into OutFile. Returns true
     * only when the whole stream was read and the output closed without error. On false, the
     * partial file is deleted so the exists check in GetAlbumartInFullScreenMode never treats it
     * as cached.
     */
    private boolean GetBitmapfromURL(String InputURL, String OutFile) {
        boolean bRet = false;
        if ((InputURL == null) || (InputURL.length() == 0)) {
            return bRet;
        }


        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {

            // The output file is opened before connecting, so a connection failure still leaves an
            // empty file for the finally block to delete.
            OutputStream outputStream = new FileOutputStream(new File(OutFile));
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            final URL url = new URL(InputURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);

            int data;
            while ((data = in.read()) != -1)
            {
                out.write(data);
            }

            bRet = true;

        } catch (final IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
                // Closing flushes the buffer, so a close failure may mean bytes were never
                // written; it therefore counts as a failed download.
                bRet = false;
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {}
            if (!bRet) {
                new File(OutFile).delete();
            }
        }
        return bRet;
    }

    /**
     * Should be set together with setAlbumType before UpdateSongInfo runs. A positive type makes
     * the next update use this URL instead of metadata.
     */
    public void setAlbumURL(String url) {
        AlbumartURL = url;
    }

    public void setAlbumType(int type) {
        albumType = type;
    }


    //converts the URL to the same host as the current server
    private String convertAlbumURL(String url) {
        //if remote mode, replace the host and port
        //else if online, replace only the host
        DeviceData data = LuminController.getInstance().getCurrentServer();
        // In remote mode, host and port come from SharedPreferences named by the current server's
        // UUID, or by CurrentServerData when there is no current server. Missing keys yield "" and
        // 0.
        if (BrowseViewController.remoteMode) {
            String ServerUUID = UPnP_Manager.CurrentServerData;
            if (data != null) {
                ServerUUID = data.getUUID();
            }
            //Load remote details from pref
            SharedPreferences ServererPref = MainWindowController.mainWindow.getSharedPreferences(ServerUUID, Context.MODE_PRIVATE);
            String remoteHost = ServererPref.getString("REMOTE_SETTING_HOST" ,"");
            int remotePort = ServererPref.getInt("REMOTE_SETTING_PORT", 0);
            url = DisplayUtils.replaceHostAndPort(url, remoteHost, remotePort);
        } else {
            //if we were offline, just return the current URL, no modification required
            if (!BrowseViewController.offlineMode && data != null) {
                String serverHost = null;
                try {
                    URL RetURL = new URL(data.getDeviceURL());
                    serverHost = RetURL.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                   // serverHost stays null when the device URL is malformed, and the URL is then
                   // returned unchanged.
                   if (serverHost != null) {
                       url = DisplayUtils.replaceHost(url, serverHost);
                   }
            }
        }
        return url;
    }
}
