/*
 * Fragment that shows the current track's title, artist, album, an audio-format line and
 * full-screen album art. UpdateSongInfo either takes an album-art URL given by setAlbumURL and
 * setAlbumType, or reads the current item from the radio station list, the stream metadata or the
 * queue. It then starts a worker thread that finds the art in the disk cache or downloads it, and
 * posts the bitmap back to the UI thread. AlbumartURL, LoadedAlbumartURL and ImageLoaded are
 * shared between the UI thread and that worker. The format setters store one piece each and re-run
 * UpdateSongInfo. Views are bound in onViewCreated, so the update and theme methods need the view
 * to exist first.
 */
package streamplayer.nowplaying;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.ThemeManager;
import streamplayer.common.ThemeManager.Color;
import streamplayer.common.ThemeManager.Icon;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import util.log.ArtworkLoader;
import util.log.DisplayUtils;
import streamplayer.util.ImageFetcher;

public class NowPlayingPhoneViewController extends Fragment {
    /**
     * Buffer size in bytes for both the download input stream and the cache-file output stream, 8
     * KiB.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    
    private TextView SongTitle = null;
    private TextView SongArtist = null;
    private TextView SongAlbum = null;
    private RecyclingImageView mImageView;

    private TextView SongDetails = null;
    private LinearLayout InfoLayout;

    /**
     * URL the next art load will fetch; LoadedAlbumartURL is the one last put on screen, and the
     * worker compares the two ignoring case to skip a reload.
     */
    private String AlbumartURL = "";
    private String LoadedAlbumartURL;

    /**
     * When positive, the next UpdateSongInfo uses AlbumartURL as given instead of reading a
     * source: 3 swaps in TuneInHost, 6 keeps the URL unchanged, any other positive value goes
     * through convertAlbumURL. It is reset to 0 after that one use.
     */
    private int albumType = 0;

    private ImageFetcher FullscrnImgFetcher;

    /**
     * The five format pieces are joined with single spaces into SongDetails, so empty pieces still
     * leave spaces, e.g. codec "FLAC" and the rest empty gives "FLAC" followed by four spaces.
     */
    private String SongCodec;
    private String SongSamplingRate;
    private String SongBitDepth;
    private String SongBitRate;
    private String SongAudioProp;

    private final String TAG = getClass().getName(); 

    /**
     * False forces the next worker run to load the art even when the URL matches the loaded one.
     */
    private Boolean ImageLoaded = false;
    
    /**
     * Host put into TuneIn artwork URLs when albumType is 3; the port argument passed with it is
     * -1.
     */
    private static String TuneInHost = "cdn-radiotime-logos.tunein.com";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the format pieces and the loaded-art markers so the next UpdateSongInfo reloads
        // the art.
        SongCodec = "";
        SongSamplingRate = "";
        SongBitDepth = "";
        SongBitRate = "";
        SongAudioProp = "";
        ImageLoaded = false;
        LoadedAlbumartURL = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name in the main window's package rather than through a
        // generated R constant.
        final int layoutId = getResources().getIdentifier("nowplaying_phone_view", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public  void onViewCreated(View view, Bundle savedInstanceState) {
        // Pauses the shared image fetcher while this view is up; onDestroy resumes it, so the two
        // calls must stay paired.
        MainWindowController.mImageFetcher.setPauseWork(true);
        
        InfoLayout = (LinearLayout) getView().findViewById(getResources().getIdentifier("nppfullscreen_content_controls", "id", MainWindowController.mainWindow.getPackageName()));

        mImageView = (RecyclingImageView) getView().findViewById(getResources().getIdentifier("nppFullscrnAlbum", "id", MainWindowController.mainWindow.getPackageName()));

        SongTitle = (TextView)getView().findViewById(getResources().getIdentifier("nppFullscrnSongTitle", "id", MainWindowController.mainWindow.getPackageName()));
        SongArtist = (TextView)getView().findViewById(getResources().getIdentifier("nppFullscrnSongArtist", "id", MainWindowController.mainWindow.getPackageName()));
        SongAlbum = (TextView)getView().findViewById(getResources().getIdentifier("nppFullscrnSongAlbum", "id", MainWindowController.mainWindow.getPackageName()));

        SongDetails = (TextView)getView().findViewById(getResources().getIdentifier("nppFullscrnSongDetails", "id", MainWindowController.mainWindow.getPackageName()));

        SongTitle.setTypeface(MainWindowController.luminTypeface);
        SongArtist.setTypeface(MainWindowController.luminTypeface);
        SongAlbum.setTypeface(MainWindowController.luminTypeface);
        SongDetails.setTypeface(MainWindowController.luminTypeface);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album mode opens only when a renderer is selected, the current song id is zero
                // or more, and LoadedAlbumartURL is not null.
                if(LuminController.getInstance().HasSelectedRenderer() && LuminController.getInstance().getCurrentSongId() >= 0 && LoadedAlbumartURL != null)
                {
                	MainWindowController.mainWindow.ShowAlbumMode();
                }
            }
        });

        // A separate fetcher with size 480 that shares the main window's cache parameters.
        FullscrnImgFetcher = new ImageFetcher(MainWindowController.mainWindow, 480);
        FullscrnImgFetcher.addImageCache(MainWindowController.mainWindow.getSupportFragmentManager(), MainWindowController.cacheParams);

        // Runs after every view field is bound, since UpdateSongInfo writes to them and the worker
        // later sets the image.
        UpdateSongInfo();
        
        LoadTheme();
    }
    
    public void LoadTheme() {
    	// Applies the current theme's backgrounds, text colours and shadows; it can be called
    	// again after a theme change but needs getView() to be non-null.
    	getView().findViewById(getResources().getIdentifier("npp_view_top_shadow", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundResource(ThemeManager.GetIconForTheme(Icon.bg_3d_playlist_shadow));
        getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("npp_view_top_view", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.QueueTopBorderColor)));
        
        mImageView.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.SettingCellColor)));
        
        SongTitle.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.SettingCellColor)));
        SongArtist.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.SettingCellColor)));
        SongAlbum.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.SettingCellColor)));
        SongDetails.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.SettingCellColor)));
        
        SongTitle.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowSongLabelFontColor)));
        SongArtist.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowArtistLabelFontColor)));
        SongAlbum.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowAlbumLabelFontColor)));
        SongDetails.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowCodecLabelFontColor)));
        
        int[] shadow = ThemeManager.GetShadowOffsetForTheme(Color.MainWindowSongLabelFontShadowColor);
        // A shadow needs at least two offsets (x then y); otherwise the shadow is cleared with
        // radius 0 and colour 0.
        if (shadow != null && shadow.length > 1) {
            SongTitle.setShadowLayer(1.0f, shadow[0], shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowSongLabelFontShadowColor)));
        } else {
            SongTitle.setShadowLayer(0, 0, 0, 0);
        }
        
        shadow = ThemeManager.GetShadowOffsetForTheme(Color.MainWindowArtistLabelFontShadowColor);
        if (shadow != null && shadow.length > 1) {
            SongArtist.setShadowLayer(1.0f, shadow[0], shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowArtistLabelFontShadowColor)));
        } else {
            SongArtist.setShadowLayer(0, 0, 0, 0);
        }
        
        shadow = ThemeManager.GetShadowOffsetForTheme(Color.MainWindowAlbumLabelFontShadowColor);
        if (shadow != null && shadow.length > 1) {
            SongAlbum.setShadowLayer(1.0f, shadow[0], shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowAlbumLabelFontShadowColor)));
        } else {
            SongAlbum.setShadowLayer(0, 0, 0, 0);
        }
        
        shadow = ThemeManager.GetShadowOffsetForTheme(Color.MainWindowCodecLabelFontShadowColor);
        if (shadow != null && shadow.length > 1) {
            SongDetails.setShadowLayer(1.0f, shadow[0], shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(Color.MainWindowCodecLabelFontShadowColor)));
        } else {
            SongDetails.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * Touches the text views directly, so callers must be on the UI thread; only the art load runs
     * on the worker thread built here.
     */
    public void UpdateSongInfo() {
    	// Loads the album art in the background unless it is already shown
        final Thread LoadImageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the URL when the thread runs, so it sees any rewrite done below before
                // start(), and keeps the same value for the check, the load and the final
                // LoadedAlbumartURL.
                final String LoadURL = AlbumartURL;
                if (ImageLoaded == false || LoadedAlbumartURL == null || (LoadedAlbumartURL.equalsIgnoreCase(LoadURL) == false)) {
                    final Bitmap DisplayImg;
                    // The lock is on the class, so art loads from every instance run one at a time
                    // and never download into the same md5-named cache file at once.
                    synchronized (NowPlayingPhoneViewController.class) {
                        DisplayImg = GetAlbumartInFullScreenMode(LoadURL);
                    }
                    MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap (empty URL, failed download, undecodable file) shows
                            // the theme's blank cover; either way the URL counts as loaded and is
                            // not retried until ImageLoaded is cleared or the URL changes.
                            if (DisplayImg == null) {
                                mImageView.setImageResource(ThemeManager.GetIconForTheme(Icon.cover_art_blank_500x500));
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
        // Explicit-art mode: the URL came from setAlbumURL, so no source is read and the text
        // fields are left as they are.
        if (albumType > 0) {
        	if (albumType != 6) {
        		if (albumType == 3) {
        			// TuneIn artwork
        			AlbumartURL = DisplayUtils.replaceHostAndPort(AlbumartURL, TuneInHost, -1);
        		} else {
        			AlbumartURL = convertAlbumURL(AlbumartURL);
        		}
        	}
            // Started only after the rewrite above, because the worker reads AlbumartURL when it
            // runs.
            LoadImageThread.start();

            // Hides the info controls in this mode; albumType returns to 0 so the next call reads
            // a source again.
            InfoLayout.setVisibility(View.GONE);
            albumType = 0;
        }
        else {
            MediaObject CurrentObj = null;

            // Source 5 is a radio station, 6 stream metadata and 1 the queue; any other value
            // leaves CurrentObj null and nothing on screen changes.
            if (UPnP_Manager.CurrentSource == 5) {
                // radio station
                int radio = LuminController.getInstance().GetCurrentRadioID();

                ArrayList<ArrayList<String>> RadioList = MainWindowController.mainWindow.browseViewController.dataStore.GetStationList();
                // The radio id counts from 1: id 3 needs at least three stations and reads entry
                // index 2, whose third column holds the DIDL text. An id of 0 or one past the list
                // returns without any change.
                if (radio > 0 && RadioList != null && RadioList.size() >= radio) {
                    MediaObject stationObj = MediaObject.getMediaObjectFromDIDL(RadioList.get(radio - 1).get(2));
                    if (stationObj != null) {
                        CurrentObj = stationObj;
                        AlbumartURL = CurrentObj.getAlbumArt();
                    }
                } else {
                    return;
                }
            } else if (UPnP_Manager.CurrentSource == 6) {
                // stream metadata
                if (NowPlayingViewController.MetaDataString.equals("")) {
                    return;
                }
                CurrentObj = MediaObject.getMediaObjectFromDIDL(NowPlayingViewController.MetaDataString);
                if (CurrentObj != null) {
                    AlbumartURL = CurrentObj.getAlbumArt();
                }
            } else if (UPnP_Manager.CurrentSource == 1) {
                // current song of the queue
                CurrentObj = LuminController.getInstance().getCurrentSong();
                if (CurrentObj != null && CurrentObj.getAlbumArt() != null) {
                    // If the song has no art URL, the previous AlbumartURL is kept, so the old art
                    // stays on screen.
                    if (CurrentObj.getAlbumArt().equalsIgnoreCase(AlbumartURL) == false) {
                        AlbumartURL = CurrentObj.getAlbumArt();
                    }
                }
            }

            // Text and art update only when a media object was found; the worker is started every
            // time but exits at once if the URL is already shown.
            if (CurrentObj != null) {
                LoadImageThread.start();

                SongTitle.setText(CurrentObj.getTitle());
                // Multiple artists are shown comma-separated, e.g. two artists A and B become "A,
                // B".
                String Artist = TextUtils.join(", ", CurrentObj.getArtist());
                SongArtist.setText(Artist);
                SongAlbum.setText(CurrentObj.getAlbum());

                SongDetails.setText(SongCodec + " " + SongSamplingRate + " " + SongBitDepth + " " + SongBitRate + " " + SongAudioProp);

            }
        }
    }

    /**
     * Each format setter re-runs the whole UpdateSongInfo, which also refreshes the text and
     * starts a worker that returns early when the art is unchanged.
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
     * Does nothing when the view is gone; otherwise the reset is posted to the UI thread, so it
     * may be called from any thread, and clearing ImageLoaded forces the next update to reload the
     * art.
     */
    public void ClearDisplay() {
        if (getView() != null) {
            MainWindowController.mainWindow.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SongTitle.setText("");
                    SongArtist.setText("");
                    SongAlbum.setText("");
                    SongDetails.setText("");
                    mImageView.setImageResource(ThemeManager.GetIconForTheme(Icon.cover_art_blank_500x500));
                    ImageLoaded = false;
                    LoadedAlbumartURL = "";
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Resumes the shared fetcher paused in onViewCreated and drops any pending explicit art
        // request.
        MainWindowController.mImageFetcher.setPauseWork(false);
        AlbumartURL = "";
        albumType = 0;
        super.onDestroy();
    }

    /**
     * Looks for the art at <disk cache>/Image_Cache/<md5 of URL>, downloading it there first when
     * the file is missing. If that file cannot be decoded, it tries <disk cache>/<current
     * server>/AlbumArt/<md5>. It returns null for a null or empty URL or when neither file
     * decodes, and it runs on the worker thread under the class lock.
     */
    private Bitmap GetAlbumartInFullScreenMode(String InputURL) {
        if (InputURL == null || InputURL.isEmpty()) {
            return null;
        }

        String CacheFolder = MainWindowController.cacheParams.diskDir.toString() + File.separator;
        CacheFolder = CacheFolder + "Image_Cache" + File.separator;
        String filename = CacheFolder + ArtworkLoader.md5(InputURL);
        InputStream inputStream = null;
        Bitmap RetBitmap = null;
        boolean opend = false;

        try {
            File file = new File(filename);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                if (GetBitmapfromURL(InputURL, filename) == false) {
                    // Removes the partly written file so a later call downloads again instead of
                    // decoding a truncated copy.
                    file.delete();
                    return null;
                }
            }
            
            RetBitmap = BitmapFactory.decodeFile(filename);

        } finally {
            if (opend)
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
        }

        // fall back to the art stored for the current server
        if (RetBitmap == null) {
            // Second lookup: art stored under the current server's folder, keyed by the same md5
            // of the URL.
            String ServerFolder = MainWindowController.cacheParams.diskDir.toString() + File.separator;
            ServerFolder = ServerFolder + UPnP_Manager.CurrentServerData + File.separator + "AlbumArt" + File.separator;
            String ServerLocation = ServerFolder + ArtworkLoader.md5(InputURL);
            File file = new File(ServerLocation);
            if (file.exists()) {
                RetBitmap = BitmapFactory.decodeFile(ServerLocation);
            }
        }

        return RetBitmap;
    }

    /**
     * Streams the response body into OutFile and returns true only if every byte was copied and
     * the output closed cleanly. A null or empty URL, an I/O error or an illegal argument gives
     * false; the file is created before connecting, so the caller deletes it on failure.
     */
    private boolean GetBitmapfromURL(String InputURL, String OutFile) {
        if (InputURL == null || InputURL.length() == 0) {
            return false;
        }

        boolean bRet = false;
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            OutputStream outputStream = new FileOutputStream(new File(OutFile));
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            final URL url = new URL(InputURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);

            int InputData;
            // Reads one byte at a time; the buffered streams turn this into 8 KiB block reads and
            // writes.
            while ((InputData = in.read()) != -1) {
                out.write(InputData);
            }

            bRet = true;
        } catch (final IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
                // A failed close can mean the buffered bytes never reached the file, so the
                // download counts as failed.
                bRet = false;
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }

        return bRet;
    }

    public void setAlbumURL(String url) {
        this.AlbumartURL = url;
    }

    /**
     * The type is read and reset by the next UpdateSongInfo, so set the URL and the type before
     * calling it.
     */
    public void setAlbumType(int type) {
        this.albumType = type;
    }
    
    /**
     * In remote mode, host and port come from the preferences file named by the current server's
     * UUID, or by CurrentServerData when there is no current server; the defaults are "" and 0.
     * Otherwise, when online with a current server, only the host is replaced with the host of the
     * server's device URL. Offline, with no server, or with a malformed device URL, the URL is
     * returned unchanged.
     */
    private String convertAlbumURL(String url) {
    	DeviceData data = LuminController.getInstance().getCurrentServer();
        if(BrowseViewController.remoteMode)
        {
        	String ServerUUID;
        	if(data == null)
        		ServerUUID  = UPnP_Manager.CurrentServerData;
        	else
        		ServerUUID = data.getUUID();
        	
        	SharedPreferences ServerPref = MainWindowController.mainWindow.getSharedPreferences(ServerUUID, Context.MODE_PRIVATE);
            String remoteHost = ServerPref.getString("REMOTE_SETTING_HOST", "");
            int remotePort = ServerPref.getInt("REMOTE_SETTING_PORT", 0);
            url = DisplayUtils.replaceHostAndPort(url, remoteHost, remotePort);
        }
        else
        {
            if(BrowseViewController.offlineMode == false && data != null)
            {
                String serverHost = null;
				try {
					URL RetURL = new URL(data.getDeviceURL());
					serverHost = RetURL.getHost();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
                
                if(serverHost != null)
                	url = DisplayUtils.replaceHost(url, serverHost);
            }
        }
        
        return url;
    }
}
