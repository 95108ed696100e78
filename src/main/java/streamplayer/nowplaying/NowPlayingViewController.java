package streamplayer.nowplaying;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;
import com.velrevo.platinum.RadioChannel;
import com.velrevo.platinum.SourceRef;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.SyncRunnable;
import streamplayer.common.SyncRunnableListener;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.setting.RendererOptionAdapter;
import streamplayer.setting.SettingListAdapter;
import util.log.ArtworkLoader;
import streamplayer.util.ImageFetcher;
import streamplayer.util.ImageWorker;

public class NowPlayingViewController extends Fragment {

    /**
     * These flags are static, so every instance of the fragment shares them and they survive view
     * recreation. bVolEnable is true only while the last UpdateVolume call saw a nonzero total,
     * and showVolumePopover refuses to open otherwise.
     */
    private static boolean bVolEnable = false;
    /**
     * Set by updateCurrentCodecName when the codec is DSD, and cleared for any other codec or an
     * empty one; the sample-rate, bit-depth and audio-property paths all branch on it.
     */
    private static boolean bDSDmode = false;
    /**
     * True after an MP3 or AAC codec report. It makes the legacy sample-rate, bit-depth and
     * de-emphasis paths skip every resampling lookup, so the source values are shown as received.
     */
    private static boolean bNoResample = false;
    /**
     * Set in updateCurrentSampleRate when a PCM rate maps to an output of 2822400 or 5644800 Hz;
     * UpdateAudioProp reads it to label a conversion to DSD or DoP.
     */
    private static boolean bResampleDSD = false;
    private static boolean bShuffleOn = false;
    private static boolean bRepeatOn = false;
    private static boolean bMuteOn = false;
    /**
     * True once an album-art URL has been handed to the image fetcher; while it is false,
     * LoadTheme puts the source placeholder back on the cover.
     */
    private static boolean bCurrentArtLoaded = false;
    /**
     * Marks that the shown song came from MetaDataString rather than from the controller's current
     * song, so UpdateCurrentSong keeps using the DIDL text when the current song is null.
     */
    private static boolean bUseMetaData = false;

    //MetaData
    public static String MetaDataString = "";
    /**
     * Radio side text. When it parses as XML, the dc:title inside an item becomes the artist line;
     * if parsing fails, the raw text is shown there. It is emptied whenever MetaDataString
     * changes.
     */
    private static String MetaTextString = "";

    // Metrics
    private static int bitRateValue = 0;
    /**
     * Source values as last reported: -1 after an empty update, 0 after an explicit zero, positive
     * otherwise. The caches let repeated reports of the same value skip the redraw, and
     * ModeChangeUpdate zeroes them to force one.
     */
    private static int bitDepthValue = 0;
    private static int sampleRateValue = 0;
    /**
     * Last numeric rate passed to updateCurrentSampleRate, kept apart from sampleRateValue because
     * updateSampleRate may overwrite that with a provenance or MQA rate; it restores the plain
     * source rate when the renderer reports no authenticity.
     */
    private static int nonMQASampleRateValue = 0;
    private static long currentTime = 0;
    private static long currentTotalTime = 0;
    /**
     * Sweep in degrees (0 to 360) last drawn on the time circle; LoadTheme redraws from it, just
     * as currentVolDegree redraws the volume circle.
     */
    private static double currentTimeDegree = 0;
    private static long currentVol = 0;
    private static long currentMaxVol = 0;
    private static double currentVolDegree = 0;

    /**
     * Static handles to the open popovers, or null when none is open; time, volume and mute
     * updates are forwarded to them only when they are non-null.
     */
    public static TimeControlViewController timePopUp = null;
    public static VolumeControlViewController volPopUp = null;

    //Views
    private int CoverArtBgResID;
    private RecyclingImageView coverart_icon;
    private Button playbutton;
    private Button prevbutton;
    private Button nextbutton;
    private Button shufflebutton;
    private Button repeatbutton;
    private ImageView timecircle;
    private ImageView volcircle;
    private ImageView volicon;
    private ImageView radiomode;
    private TextView codectext;
    private TextView bitdepthtext;
    private TextView bitratetext;
    private TextView sampleratetext;
    private TextView demeinvphtext;
    private AutoResizeTextView songtext;
    private AutoResizeTextView artisttext;
    private AutoResizeTextView albumtext;
    private TextView currenttimetext;
    private TextView totaltimetext;
    private TextView currentvoltext;
    private TextView totalvoltext;
    /**
     * Divider images between the controls; which ones show depends on the source, the page (expand
     * or compact) and UIVertical.
     */
    private ImageView hori;
    private ImageView vert1;
    private ImageView vert2;
    private ImageView vert3;

    /**
     * True only on tablets placed vertically by SwapViewOrientation with the LUMIN target;
     * UpdateAppearance then shows vert3 instead of hori.
     */
    private boolean UIVertical;

    //NowPlaying
    private String NowPlayingImageUrl;

    /**
     * Text last sent to each label; UpdateSong, UpdateArtist and UpdateAlbum compare against these
     * and post nothing when the text is the same.
     */
    private String albumString = "";
    private String artistString = "";
    private String titleString = "";

    /**
     * Kept by UpdateMQAIcon so that LoadTheme can redraw the source badge with the new theme's
     * icons.
     */
    private String songURI = "";
    private String songRes = "";

    /**
     * StrCodec and StrSampleRate hold the label text last shown. nonMQACodecString holds a codec
     * withheld while the renderer reports MQA authenticity, to be shown once that setting clears.
     */
    private String StrCodec = "";
    private String StrSampleRate = "";
    private String nonMQACodecString = "";

    /**
     * Handler on the background thread; the runnables posted here never touch views themselves but
     * re-post their work to the UI thread.
     */
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;

    /**
     * Quits any earlier thread first, so a second call (for example after the view is recreated)
     * does not leave an old looper running with callbacks that this fragment can no longer remove.
     */
    public void startHandlerThread() {
        if (mHandlerThread != null)
            mHandlerThread.quit();
        mHandlerThread = new HandlerThread("timeUpdateHandler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Posted 10 s after the time popover opens. It runs on the handler thread, so it checks that
     * the fragment is still attached before posting the dismissal; without the check getActivity()
     * could be null here.
     */
    private Runnable closeTime = new Runnable() {
        @Override
        public void run() {
            if (getActivity()==null||!isAdded())
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    dismissTrackPopover();
                }
            });
        }
    };

    /**
     * Volume counterpart of closeTime: posted 10 s after the volume popover opens, and reset by
     * resetVolumePopover while the user keeps interacting.
     */
    private Runnable closeVolume = new Runnable() {
        @Override
        public void run() {
            if (getActivity()==null||!isAdded())
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    dismissVolumePopover();
                }
            });
        }
    };

    /**
     * Resets elapsed time to 0 while keeping the known total, both in the panel and in an open
     * time popover; SetClearTrackTime schedules it.
     */
    private Runnable ClearTrackTime = new Runnable() {
        public void run() {
            if (getActivity()==null||!isAdded())
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateCurrentTime(0, currentTotalTime);
                    if (timePopUp != null) {
                        timePopUp.UpdatePlayTime(0, currentTotalTime);
                    }
                }
            });
        }
    };

    /**
     * Forwards the static current and total times to the time popover; UpdateCurrentTime re-posts
     * it after every change, cancelling any copy still pending.
     */
    private Runnable UpdateTrackTime = new Runnable() {
        @Override
        public void run() {
            if (getActivity()==null||!isAdded())
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timePopUp != null) {
                        timePopUp.UpdatePlayTime(currentTime, currentTotalTime);
                    }
                }
            });
        }
    };

    private final String TAG = this.getClass().getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resources are looked up by name through getIdentifier in the main window's package.
        // getIdentifier returns 0 for an unknown name, so a renamed layout, id or bool shows up
        // only at run time, when inflate or a later view call fails.
        boolean tabletSize = getResources().getBoolean(getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));

        int layoutID;
        if (tabletSize) {
            layoutID = getResources().getIdentifier("now_playing_control_view", "layout", MainWindowController.mainWindow.getPackageName());
        }else {
            layoutID = getResources().getIdentifier("now_playing_control_view_phone", "layout", MainWindowController.mainWindow.getPackageName());
        }

        View ContentView = inflater.inflate(layoutID, container, false);

        playbutton = (Button) ContentView.findViewById(getResources().getIdentifier("now_playing_play_button", "id", MainWindowController.mainWindow.getPackageName()));
        prevbutton = (Button) ContentView.findViewById(getResources().getIdentifier("now_playing_prev_button", "id", MainWindowController.mainWindow.getPackageName()));
        nextbutton = (Button) ContentView.findViewById(getResources().getIdentifier("now_playing_next_button", "id", MainWindowController.mainWindow.getPackageName()));
        repeatbutton = (Button) ContentView.findViewById(getResources().getIdentifier("now_playing_repeat_button", "id", MainWindowController.mainWindow.getPackageName()));
        shufflebutton = (Button) ContentView.findViewById(getResources().getIdentifier("now_playing_shuffle_button", "id", MainWindowController.mainWindow.getPackageName()));
        timecircle = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_time_circle", "id", MainWindowController.mainWindow.getPackageName()));
        volcircle = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_vol_circle", "id", MainWindowController.mainWindow.getPackageName()));
        volicon = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_vol_icon", "id", MainWindowController.mainWindow.getPackageName()));
        radiomode = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_radio_mode", "id", MainWindowController.mainWindow.getPackageName()));

        codectext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_codec_text", "id", MainWindowController.mainWindow.getPackageName()));
        bitdepthtext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_bit_depth_text", "id", MainWindowController.mainWindow.getPackageName()));
        bitratetext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_bit_rate_text", "id", MainWindowController.mainWindow.getPackageName()));
        sampleratetext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_sample_rate_text", "id", MainWindowController.mainWindow.getPackageName()));
        demeinvphtext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_de_em_inv_ph_text", "id", MainWindowController.mainWindow.getPackageName()));

        songtext = (AutoResizeTextView) ContentView.findViewById(getResources().getIdentifier("now_playing_song_text", "id", MainWindowController.mainWindow.getPackageName()));
        artisttext = (AutoResizeTextView) ContentView.findViewById(getResources().getIdentifier("now_playing_artist_text", "id", MainWindowController.mainWindow.getPackageName()));
        albumtext = (AutoResizeTextView) ContentView.findViewById(getResources().getIdentifier("now_playing_album_text", "id", MainWindowController.mainWindow.getPackageName()));

        // Tablets allow each label to shrink two units less than phones before the auto-resizing
        // text stops shrinking.
        if (tabletSize) {
            songtext.setMinTextSize(13);
            artisttext.setMinTextSize(15);
            albumtext.setMinTextSize(15);
        } else {
            songtext.setMinTextSize(11);
            artisttext.setMinTextSize(13);
            albumtext.setMinTextSize(13);
        }

        currenttimetext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_current_time", "id", MainWindowController.mainWindow.getPackageName()));
        totaltimetext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_total_time", "id", MainWindowController.mainWindow.getPackageName()));
        currentvoltext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_current_vol", "id", MainWindowController.mainWindow.getPackageName()));
        totalvoltext = (TextView) ContentView.findViewById(getResources().getIdentifier("now_playing_total_vol", "id", MainWindowController.mainWindow.getPackageName()));

        hori = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_hori_div", "id", MainWindowController.mainWindow.getPackageName()));
        vert1 = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_vert_div_1", "id", MainWindowController.mainWindow.getPackageName()));
        vert2 = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_vert_div_2", "id", MainWindowController.mainWindow.getPackageName()));
        vert3 = (ImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_vert_div_3", "id", MainWindowController.mainWindow.getPackageName()));
        // Initial divider state; UpdateAppearance and SwapViewOrientation later swap hori and
        // vert3 according to the source and orientation.
        hori.setVisibility(View.VISIBLE);
        vert3.setVisibility(View.GONE);

        coverart_icon = (RecyclingImageView) ContentView.findViewById(getResources().getIdentifier("now_playing_coverart_icon", "id", MainWindowController.mainWindow.getPackageName()));

        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 is handled as playing: the button then shows the pause icon (see
                // UpdatePlayButton), and a click sends Pause; any other state sends Play. Each
                // controller call runs on its own new thread, so the click handler returns at
                // once.
                if (UPnP_Manager.CurrentState == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuminController.getInstance().Pause();
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuminController.getInstance().Play();
                        }
                    }).start();
                }
            }
        });

        prevbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 1 this button sends Stop instead of Previous; in every other state it
                // steps back.
                if (UPnP_Manager.CurrentState == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuminController.getInstance().Stop();
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuminController.getInstance().Previous();
                        }
                    }).start();
                }
            }
        });

        nextbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuminController.getInstance().Next();
                    }
                }).start();
            }
        });

        repeatbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mode is read on the UI thread before the thread starts, and the
                // opposite is sent: any nonzero mode becomes 0 and 0 becomes 1. The icon changes
                // only when updateRepeatButton is later called with the new state.
                final boolean repeat = LuminController.getInstance().getRepeat() != 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuminController.getInstance().setRepeat(repeat ? 0 : 1);
                    }
                }).start();
            }
        });

        shufflebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as repeat: the current shuffle flag is read first, and its negation
                // is sent on a worker thread.
                final boolean shuffle = LuminController.getInstance().getShuffle();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuminController.getInstance().setShuffle(!shuffle);
                    }
                }).start();
            }
        });

        timecircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrackPopover();
            }
        });

        volcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumePopover();
            }
        });

        coverart_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album mode opens only when UpdateCurrentSongWith has set a parsed art URL; with
                // a placeholder cover the tap does nothing.
                if (NowPlayingImageUrl != null && !NowPlayingImageUrl.isEmpty()) {
                    MainWindowController.mainWindow.ShowAlbumMode();
                }
            }
        });

        return ContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handler thread must exist before anything posts to mHandler; UpdateCurrentTime,
        // SetClearTrackTime, the popover methods and onPause all dereference it, so calling them
        // before this point throws a NullPointerException.
        startHandlerThread();

        codectext.setTypeface(MainWindowController.luminTypeface);
        bitdepthtext.setTypeface(MainWindowController.luminTypeface);
        bitratetext.setTypeface(MainWindowController.luminTypeface);
        sampleratetext.setTypeface(MainWindowController.luminTypeface);
        demeinvphtext.setTypeface(MainWindowController.luminTypeface);

        songtext.setTypeface(MainWindowController.luminTypeface);
        artisttext.setTypeface(MainWindowController.luminTypeface);
        albumtext.setTypeface(MainWindowController.luminTypeface);

        currenttimetext.setTypeface(MainWindowController.luminTypeface);
        totaltimetext.setTypeface(MainWindowController.luminTypeface);
        currentvoltext.setTypeface(MainWindowController.luminTypeface);
        totalvoltext.setTypeface(MainWindowController.luminTypeface);

        // The numeric volume is hidden until the volume popover opens; showVolumePopover shows it,
        // and dismissVolumePopover hides it again.
        currentvoltext.setVisibility(View.INVISIBLE);
        totalvoltext.setVisibility(View.INVISIBLE);

        // Portrait versus landscape is judged from the raw display size in pixels: taller than
        // wide selects the vertical arrangement, which SwapViewOrientation applies only on
        // tablets.
        DisplayMetrics Dummy = MainWindowController.mainWindow.getResources().getDisplayMetrics();
        if (Dummy.heightPixels > Dummy.widthPixels) {
            SwapViewOrientation(true);
        } else {
            SwapViewOrientation(false);
        }
        // LoadTheme runs last because it needs every view found above and reads UIVertical, which
        // SwapViewOrientation has just set.
        LoadTheme();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending jobs are dropped so none fires while the fragment is paused; a popover that was
        // open stays open until something dismisses it.
        mHandler.removeCallbacks(UpdateTrackTime);
        mHandler.removeCallbacks(closeVolume);
        mHandler.removeCallbacks(closeTime);
        mHandler.removeCallbacks(ClearTrackTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates which controls are visible, because the renderer or source may have changed
        // while the fragment was paused.
        UpdateAppearance();
    }

    /**
     * Reapplies every theme-dependent background, icon, text colour and shadow, then replays the
     * cached static state (play, mute, shuffle and repeat flags, both arc angles, the source
     * badge), so a new theme or a recreated view shows the same playback state. It touches views
     * directly, so it must run on the UI thread after the view exists.
     */
    public void LoadTheme() {

        getView().findViewById(getResources().getIdentifier("now_playing_main_frame", "id", MainWindowController.mainWindow.getPackageName()))
                .setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.bg_3d_now_playing));

        getView().findViewById(getResources().getIdentifier("NowPlayingBorder", "id", MainWindowController.mainWindow.getPackageName()))
                .setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.BrowseTopBorderColor));

        // Only a placeholder cover is replaced; loaded art stays. Setting CoverArtBgResID to -1
        // makes getSourceDrawableBG pick the placeholder for the current source under the new
        // theme.
        if (!bCurrentArtLoaded) {
            CoverArtBgResID = -1;
            coverart_icon.setImageResource(getSourceDrawableBG());
        }
        songtext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowSongLabelFontColor)));
        artisttext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowArtistLabelFontColor)));
        albumtext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowAlbumLabelFontColor)));

        // The theme supplies an offset pair; when it returns null or fewer than two values, the
        // shadow is removed with a zero-radius, transparent layer. The blur radius is fixed at 1.
        int[] Shadow = ThemeManager.GetShadowOffsetForTheme(ThemeManager.Color.MainWindowSongLabelFontShadowColor);
        if (Shadow != null && Shadow.length > 1)
            songtext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowSongLabelFontShadowColor)));
        else
            songtext.setShadowLayer(0, 0, 0, 0);

        Shadow = ThemeManager.GetShadowOffsetForTheme(ThemeManager.Color.MainWindowArtistLabelFontShadowColor);
        if (Shadow != null && Shadow.length > 1)
            artisttext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowArtistLabelFontShadowColor)));
        else
            artisttext.setShadowLayer(0, 0, 0, 0);

        Shadow = ThemeManager.GetShadowOffsetForTheme(ThemeManager.Color.MainWindowAlbumLabelFontShadowColor);
        if (Shadow != null && Shadow.length > 1)
            albumtext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowAlbumLabelFontShadowColor)));
        else
            albumtext.setShadowLayer(0, 0, 0, 0);

        codectext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontColor)));
        bitdepthtext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontColor)));
        bitratetext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontColor)));
        sampleratetext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontColor)));
        demeinvphtext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontColor)));

        Shadow = ThemeManager.GetShadowOffsetForTheme(ThemeManager.Color.MainWindowCodecLabelFontShadowColor);
        if (Shadow != null && Shadow.length > 1) {
            codectext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontShadowColor)));
            bitdepthtext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontShadowColor)));
            bitratetext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontShadowColor)));
            sampleratetext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontShadowColor)));
            demeinvphtext.setShadowLayer(1f, Shadow[0], Shadow[1], ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowCodecLabelFontShadowColor)));
        } else {
            codectext.setShadowLayer(0, 0, 0, 0);
            bitdepthtext.setShadowLayer(0, 0, 0, 0);
            bitratetext.setShadowLayer(0, 0, 0, 0);
            sampleratetext.setShadowLayer(0, 0, 0, 0);
            demeinvphtext.setShadowLayer(0, 0, 0, 0);
        }

        hori.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_divider_horiz));
        vert1.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_divider_vert));
        vert2.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_divider_vert));
        vert3.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_divider_vert));

        currenttimetext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontColor)));
        totaltimetext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontColor)));
        currentvoltext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontColor)));
        totalvoltext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontColor)));

        radiomode.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_radio));

        // Setting 4008 is read from the DeviceSettingTag preferences with 0 as the default. When
        // it equals 1, or the source is 5, the cover gets no drop-shadow frame; otherwise the
        // dropshadow drawable becomes the background and padding leaves room for it: 2 px top and
        // left, 5 dp bottom and right, for example 10 px at density 2.
        SharedPreferences settings = getActivity().getSharedPreferences("DeviceSettingTag", 0);
        int streamIcon = settings.getInt(SettingListAdapter.getKeyForSetting(4008), 0);
        if (streamIcon == 1 || UPnP_Manager.CurrentSource == 5) {
            coverart_icon.setBackgroundResource(0);
            coverart_icon.setPadding(0, 0, 0, 0);
        } else {
            float scale = getResources().getDisplayMetrics().density;
            int padding_bottom_right_px = (int) (5 * scale);
            coverart_icon.setBackgroundResource(getResources().getIdentifier("dropshadow", "drawable", MainWindowController.mainWindow.getPackageName()));
            coverart_icon.setPadding(2, 2, padding_bottom_right_px, padding_bottom_right_px);
        }
        // Replays the cached state so the freshly themed views match playback; each of these
        // methods reads static values rather than asking the controller again.
        UpdateAppearance();
        UpdatePlayButton();
        updateMuteButton(bMuteOn);
        updateShuffleButton(bShuffleOn);
        updateRepeatButton(bRepeatOn);
        setVol(currentVolDegree);
        setPos(currentTimeDegree);
        UpdateMQAIcon(songURI, songRes);
    }

    /**
     * Each label is cleared through its own update method, so the cached numbers also drop to -1
     * and later reports of the old values repaint instead of being skipped as duplicates.
     */
    public void resetCodecInfo() {
        updateCurrentCodecName("");
        updateCurrentSampleRate("");
        updateCurrentBitDepth("");
        UpdateBitRate("");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                demeinvphtext.setText("");
            }
        });
    }

    /**
     * Empties every label, the time and the badge, tells the album-art and full-screen views to
     * clear too, and puts the source placeholder back on the cover. Because the cached strings
     * become empty, the next song update always repaints.
     */
    public void ClearDisplay() {
        UpdateSong("");
        UpdateArtist("");
        UpdateAlbum("");
        resetCodecInfo();
        UpdateCurrentTime(0, 0);
        UpdateMQAIcon("", "");

        if (MainWindowController.mainWindow.albumartViewController != null)
            MainWindowController.mainWindow.albumartViewController.ClearDisplay();

        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
            MainWindowController.mainWindow.nowPlayingFullViewController.ClearDisplay();

        // Cover changes run on the UI thread; CoverArtBgResID is reset so the placeholder is
        // chosen for the current source rather than for the one cached earlier.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoverArtBgResID = -1;
                if (coverart_icon != null) {
                    ImageWorker.cancelWork(coverart_icon);
                    coverart_icon.setImageResource(getSourceDrawableBG());
                }
            }
        });
        // Set at once rather than inside the runnable, so a LoadTheme that runs before the
        // runnable already treats the cover as a placeholder.
        bCurrentArtLoaded = false;
    }

    /**
     * Lays out one row of three equal columns for previous, play and next. The view width is
     * converted to dp, 177 dp is set aside, and the rest is split by three; for example 1080 px at
     * density 3 is 360 dp, giving columns of 61 dp, prev at 24 dp, play at 77 dp, next at 131 dp,
     * and dividers at 66 dp and 117 dp. It reads getView().getWidth(), so it needs a measured
     * view.
     */
    public void switchToExpand() {
        float scale = getResources().getDisplayMetrics().density;
        // Integer truncation happens here and in every margin below: (61 - 32) / 2 gives 14, not
        // 14.5.
        int width = (int) (((float) getView().getWidth() / scale - 177.0f) / 3.0f);

        coverart_icon.setVisibility(View.GONE);
        songtext.setVisibility(View.GONE);
        artisttext.setVisibility(View.GONE);
        albumtext.setVisibility(View.GONE);
        prevbutton.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams Dummylayout = (FrameLayout.LayoutParams) prevbutton.getLayoutParams();
        Dummylayout.topMargin = (int) MainWindowController.DimensionConvert(18, "DP");
        Dummylayout.leftMargin = (int) MainWindowController.DimensionConvert(((width - 32) / 2) + 10, "DP");
        prevbutton.setLayoutParams(Dummylayout);

        FrameLayout.LayoutParams Dummylayout1 = (FrameLayout.LayoutParams) playbutton.getLayoutParams();
        Dummylayout1.topMargin = (int) MainWindowController.DimensionConvert(18, "DP");
        Dummylayout1.leftMargin = (int) MainWindowController.DimensionConvert((width + 7) + ((width - 10 - 32) / 2), "DP");
        playbutton.setLayoutParams(Dummylayout1);

        FrameLayout.LayoutParams Dummylayout2 = (FrameLayout.LayoutParams) nextbutton.getLayoutParams();
        Dummylayout2.topMargin = (int) MainWindowController.DimensionConvert(18, "DP");
        Dummylayout2.leftMargin = (int) MainWindowController.DimensionConvert((width * 2) + ((width - 10 - 32) / 2), "DP");
        nextbutton.setLayoutParams(Dummylayout2);

        hori.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams Dummylayout3 = (FrameLayout.LayoutParams) hori.getLayoutParams();
        Dummylayout3.topMargin = (int) MainWindowController.DimensionConvert(34, "DP");
        Dummylayout3.rightMargin = (int) MainWindowController.DimensionConvert(142, "DP");
        hori.setLayoutParams(Dummylayout3);

        FrameLayout.LayoutParams Dummylayout4 = (FrameLayout.LayoutParams) shufflebutton.getLayoutParams();
        Dummylayout4.topMargin = (int) MainWindowController.DimensionConvert(5, "DP");
        Dummylayout4.rightMargin = (int) MainWindowController.DimensionConvert(142, "DP");
        shufflebutton.setLayoutParams(Dummylayout4);

        FrameLayout.LayoutParams Dummylayout5 = (FrameLayout.LayoutParams) repeatbutton.getLayoutParams();
        Dummylayout5.topMargin = (int) MainWindowController.DimensionConvert(36, "DP");
        Dummylayout5.rightMargin = (int) MainWindowController.DimensionConvert(142, "DP");
        repeatbutton.setLayoutParams(Dummylayout5);
        vert1.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams Dummylayout6 = (FrameLayout.LayoutParams) vert1.getLayoutParams();
        Dummylayout6.topMargin = (int) MainWindowController.DimensionConvert(20, "DP");
        Dummylayout6.leftMargin = (int) MainWindowController.DimensionConvert(width + 5, "DP");
        vert1.setLayoutParams(Dummylayout6);

        vert2.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams Dummylayout7 = (FrameLayout.LayoutParams) vert2.getLayoutParams();
        Dummylayout7.topMargin = (int) MainWindowController.DimensionConvert(20, "DP");
        Dummylayout7.leftMargin = (int) MainWindowController.DimensionConvert((width * 2) - 5, "DP");
        vert2.setLayoutParams(Dummylayout7);
    }

    /**
     * Compact layout for phone pages other than 0: cover, song and artist show, while previous,
     * album, hori and vert2 hide, and the remaining controls move to fixed dp offsets beside the
     * cover.
     */
    public void switchToCompact() {
        coverart_icon.setVisibility(View.VISIBLE);
        songtext.setVisibility(View.VISIBLE);
        artisttext.setVisibility(View.VISIBLE);
        albumtext.setVisibility(View.GONE);
        hori.setVisibility(View.GONE);
        vert2.setVisibility(View.GONE);
        prevbutton.setVisibility(View.GONE);

        FrameLayout.LayoutParams Dummylayout1 = (FrameLayout.LayoutParams) playbutton.getLayoutParams();
        Dummylayout1.topMargin = (int) MainWindowController.DimensionConvert(36, "DP");
        Dummylayout1.leftMargin = (int) MainWindowController.DimensionConvert(68, "DP");
        playbutton.setLayoutParams(Dummylayout1);

        FrameLayout.LayoutParams Dummylayout2 = (FrameLayout.LayoutParams) nextbutton.getLayoutParams();
        Dummylayout2.topMargin = (int) MainWindowController.DimensionConvert(36, "DP");
        Dummylayout2.leftMargin = (int) MainWindowController.DimensionConvert(110, "DP");
        nextbutton.setLayoutParams(Dummylayout2);

        FrameLayout.LayoutParams Dummylayout3 = (FrameLayout.LayoutParams) repeatbutton.getLayoutParams();
        Dummylayout3.topMargin = (int) MainWindowController.DimensionConvert(37, "DP");
        Dummylayout3.rightMargin = (int) MainWindowController.DimensionConvert(141, "DP");
        repeatbutton.setLayoutParams(Dummylayout3);

        FrameLayout.LayoutParams Dummylayout4 = (FrameLayout.LayoutParams) shufflebutton.getLayoutParams();
        Dummylayout4.topMargin = (int) MainWindowController.DimensionConvert(37, "DP");
        Dummylayout4.rightMargin = (int) MainWindowController.DimensionConvert(176, "DP");
        shufflebutton.setLayoutParams(Dummylayout4);

        FrameLayout.LayoutParams Dummylayout5 = (FrameLayout.LayoutParams) vert1.getLayoutParams();
        Dummylayout5.topMargin = (int) MainWindowController.DimensionConvert(39, "DP");
        Dummylayout5.leftMargin = (int) MainWindowController.DimensionConvert(102, "DP");
        vert1.setLayoutParams(Dummylayout5);
    }

    /**
     * A negative delay only cancels a pending clear, 0 clears on the next handler turn, and a
     * positive delay clears after that many milliseconds. Any earlier request is always removed
     * first, so at most one clear is pending.
     */
    public void SetClearTrackTime(int millSecDelay) {
        mHandler.removeCallbacks(ClearTrackTime);
        if (millSecDelay >= 0) {
            if (millSecDelay == 0) {
                mHandler.post(ClearTrackTime);
            } else {
                mHandler.postDelayed(ClearTrackTime, millSecDelay);
            }
        }
    }

    /**
     * Picks the play or pause icon from the global state and greys the elapsed time in states 1
     * and 2. It touches views directly, so callers must be on the UI thread.
     */
    public void UpdatePlayButton() {
        if (getActivity() == null || !isAdded())
            return;

        // The time colour is reset first, so only states 1 and 2 outside source 5 leave it in the
        // disabled colour.
        currenttimetext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontColor)));
        if (UPnP_Manager.CurrentSource == 5) {
            if (UPnP_Manager.CurrentState == 0) {
                playbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_pause));
            } else {
                playbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_play));
            }
        } else {
            if (UPnP_Manager.CurrentState == 0) {
                playbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_pause));
            } else {
                if (UPnP_Manager.CurrentState == 2 || UPnP_Manager.CurrentState == 1) {
                    currenttimetext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontDisableColor)));
                }
                if (MainWindowController.mainWindow.queueViewController != null && MainWindowController.mainWindow.queueViewController.getListAdapter() != null && MainWindowController.mainWindow.queueViewController.getListAdapter().getCount() > 0) {
                    playbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_play));
                } else {
                    playbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_play));
                }
            }
        }
    }

    /**
     * Shows the control strip only when the controller has a renderer selected, then chooses
     * visible controls by source: source 3 hides all transport and time controls, source 5 shows a
     * reduced radio set, and any other source shows the full set. Finally, on phones, page 0
     * selects the expanded layout and any other page the compact one.
     */
    public void UpdateAppearance() {
        if (getActivity() == null || !isAdded())
            return;

        View controlView = getActivity().findViewById(getResources().getIdentifier("now_playing_renderer_control", "id", MainWindowController.mainWindow.getPackageName()));
        if (LuminController.getInstance().HasSelectedRenderer()) {
            controlView.setVisibility(View.VISIBLE);
            // Source 3 offers no transport or time control at all, so everything is hidden and an
            // open time popover is closed.
            if (UPnP_Manager.CurrentSource == 3) {
                playbutton.setVisibility(View.INVISIBLE);
                nextbutton.setVisibility(View.INVISIBLE);
                prevbutton.setVisibility(View.INVISIBLE);
                vert1.setVisibility(View.INVISIBLE);
                vert2.setVisibility(View.INVISIBLE);
                vert3.setVisibility(View.INVISIBLE);
                hori.setVisibility(View.INVISIBLE);
                shufflebutton.setVisibility(View.INVISIBLE);
                repeatbutton.setVisibility(View.INVISIBLE);
                radiomode.setVisibility(View.INVISIBLE);
                currenttimetext.setVisibility(View.INVISIBLE);
                totaltimetext.setVisibility(View.INVISIBLE);
                timecircle.setVisibility(View.INVISIBLE);
                if (timePopUp != null)
                    dismissTrackPopover();
            } else if (UPnP_Manager.CurrentSource == 5) {
                playbutton.setVisibility(View.VISIBLE);
                int channelCount = 0;
                int[] List = LuminController.getInstance().getCurrentRadioList();
                if (List != null)
                    channelCount = List.length;
                if(channelCount > 1)
                {
                    nextbutton.setVisibility(View.VISIBLE);
                    prevbutton.setVisibility(View.VISIBLE);
                    vert1.setVisibility(View.VISIBLE);
                    vert2.setVisibility(View.VISIBLE);
                    nextbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_next));
                    prevbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_prev));
                }
                else
                {
                    nextbutton.setVisibility(View.INVISIBLE);
                    prevbutton.setVisibility(View.INVISIBLE);
                    vert1.setVisibility(View.INVISIBLE);
                    vert2.setVisibility(View.INVISIBLE);
                }
                vert3.setVisibility(View.INVISIBLE);
                hori.setVisibility(View.INVISIBLE);
                shufflebutton.setVisibility(View.INVISIBLE);
                repeatbutton.setVisibility(View.INVISIBLE);
                radiomode.setVisibility(View.VISIBLE);
                currenttimetext.setVisibility(View.VISIBLE);
                if (0 < currentTotalTime) {
                    totaltimetext.setVisibility(View.VISIBLE);
                }
                timecircle.setVisibility(View.VISIBLE);
                if (timePopUp != null)
                    dismissTrackPopover();
            } else {
                playbutton.setVisibility(View.VISIBLE);
                nextbutton.setVisibility(View.VISIBLE);
                prevbutton.setVisibility(View.VISIBLE);
                vert1.setVisibility(View.VISIBLE);
                vert2.setVisibility(View.VISIBLE);
                // Vertical tablets use vert3 and horizontal ones hori as the divider above shuffle
                // and repeat.
                if (UIVertical) {
                    vert3.setVisibility(View.VISIBLE);
                } else {
                    hori.setVisibility(View.VISIBLE);
                }
                shufflebutton.setVisibility(View.VISIBLE);
                repeatbutton.setVisibility(View.VISIBLE);
                radiomode.setVisibility(View.INVISIBLE);
                currenttimetext.setVisibility(View.VISIBLE);
                totaltimetext.setVisibility(View.VISIBLE);
                timecircle.setVisibility(View.VISIBLE);

                // In state 0 the skip icons are always enabled. Otherwise an empty queue switches
                // the skip and play icons to their disabled versions and closes the time popover.
                if (UPnP_Manager.CurrentState == 0) {
                    nextbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_next));
                    prevbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_prev));
                } else if (UPnP_Manager.CurrentSource != 5) {
                    if (MainWindowController.mainWindow.queueViewController.getListAdapter().getCount() > 0) {
                        nextbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_next));
                        prevbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_prev));
                    } else {
                        dismissTrackPopover();
                        nextbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_next_disabled));
                        prevbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_skip_prev_disabled));
                        playbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_play_disabled));
                    }
                }
            }
            // A negative page leaves the layout unchanged; the caller's meaning of negative is not
            // used here.
            int page = MainWindowController.mainWindow.getCurrentPhonePage();
            if (page >= 0) {
                if (page == 0) {
                    switchToExpand();
                } else {
                    switchToCompact();
                }
            }
        } else {
            controlView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The comparison ignores case, so a change in letter case only is not treated as new metadata.
     * A new value also drops the side text and the metadata-preference flag before the song is
     * redrawn.
     */
    public void UpdateCurrentMetaData(String Value) {
        if (!MetaDataString.equalsIgnoreCase(Value)) {
            MetaDataString = Value;
            bUseMetaData = false;
            MetaTextString ="";
            UpdateCurrentSong();
        }
    }

    /**
     * Side text is always stored and redrawn, even when unchanged; it is parsed in the radio
     * branch of UpdateCurrentSong.
     */
    public void UpdateCurrentMetaText(String Value) {
        MetaTextString = Value;
        UpdateCurrentSong();
    }

    /**
     * Rebuilds title, artist, album, art and badge for the current source. The source type of the
     * controller's current source reference is mapped to a number first, so the branches below see
     * a current value; each branch then chooses where the song data comes from, and clears the
     * display when there is none.
     */
    public void UpdateCurrentSong() {
        if (getActivity() == null || !isAdded())
            return;

        if (LuminController.getInstance().GetCurrentSourceRef() != null) {
            String srcType = LuminController.getInstance().GetCurrentSourceRef().SourceType;

            if (srcType == null) {
                return;
            }

            // Each type string is paired with the source number the rest of this class tests:
            // Playlist 1, UpnpAv 2, NetAux 3, Queue 4, Radio 5, Spotify 6. When the stored number
            // disagrees, the manager is told to switch; an unknown type string causes no switch.
            if ((srcType.equals("Playlist") && 1 != UPnP_Manager.CurrentSource)||
                    (srcType.equals("UpnpAv") && 2 != UPnP_Manager.CurrentSource) ||
                    (srcType.equals("NetAux") && 3 != UPnP_Manager.CurrentSource) ||
                    (srcType.equals("Queue") && 4 != UPnP_Manager.CurrentSource) ||
                    (srcType.equals("Spotify") && 6 != UPnP_Manager.CurrentSource) ||
                    (srcType.equals("Radio") && 5 != UPnP_Manager.CurrentSource)) {
                UPnP_Manager.getInstance().CurrentSelectedSource(srcType);
            }
        }

        // Source 0 leaves the display untouched.
        if (UPnP_Manager.CurrentSource == 0)
            return;

        // Source 3 has no track data: the display is cleared and the source name is shown as the
        // song title.
        if (UPnP_Manager.CurrentSource == 3) {
            ClearDisplay();

            SourceRef currentSource = LuminController.getInstance().GetCurrentSourceRef();
            if (currentSource != null) {
                UpdateSong(currentSource.getSourceName());
            }

        } else if (UPnP_Manager.CurrentSource == 5) {
            // Without pushed metadata, the radio channel's own DIDL is used; a channel id of -1 or
            // lower means no station, so the display is cleared and the side text is ignored.
            if (MetaDataString.equals("")) {
                int ChannelID = LuminController.getInstance().GetCurrentRadioID();
                if (ChannelID > -1) {
                    RadioChannel channel = LuminController.getInstance().GetRadioChannel(ChannelID);
                    if (channel != null)
                        UpdateCurrentSongWith(MediaObject.getMediaObjectFromDIDL(channel.MetaData));
                } else {
                    ClearDisplay();
                    return;
                }
            } else {
                MediaObject item = MediaObject.getMediaObjectFromDIDL(MetaDataString);
                if (item != null)
                    UpdateCurrentSongWith(item);
            }
            // Any non-empty side text is applied after the channel data, so it replaces the artist
            // line set from the DIDL.
            if(MetaTextString.length() > 0) {
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    InputStream stream = new ByteArrayInputStream(MetaTextString.getBytes(Charset.forName("UTF-8")));
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(stream, null);

                    int eventType = parser.getEventType();
                    boolean insideItem = false;
                    // Only a dc:title met after an item start tag and before any end tag counts:
                    // every END_TAG resets insideItem, and nextText leaves the parser on the
                    // title's own end tag, which next() then skips. For example,
                    // <item><dc:title>X</dc:title></item> shows X as the artist, but an element
                    // closed before dc:title inside the item hides it.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String name = parser.getName();
                                if (name.equals("item")) {
                                    insideItem = true;
                                } else if (insideItem && name.equals("dc:title")) {
                                    String artist = parser.nextText();
                                    UpdateArtist(artist);
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                insideItem = false;
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    UpdateArtist(MetaTextString);
                } catch (IOException e) {
                    UpdateArtist(MetaTextString);
                }
            }
        } else if (UPnP_Manager.CurrentSource == 6) {
            if (MetaDataString.equals("")) {
                ClearDisplay();
                return;
            } else {
                MediaObject item = MediaObject.getMediaObjectFromDIDL(MetaDataString);
                if (item != null) {
                    bUseMetaData = true;
                    UpdateCurrentSongWith(item);
                } else {
                    MetaDataString = "";
                    ClearDisplay();
                    return;
                }
            }
        } else {
            // Other sources use the controller's current song; index -1 means nothing is selected.
            // When the song object is null, DIDL metadata is the fallback, and an unparsable DIDL
            // resets both metadata fields and clears the display.
            int songIndx = LuminController.getInstance().getCurrentSongIndex();

            if (songIndx == -1) {
                ClearDisplay();
                return;
            }

            MediaObject item = LuminController.getInstance().getCurrentSong();

            if (item == null) {
                if (bUseMetaData || !MetaDataString.equals("")) {
                    MediaObject Dummy2 = MediaObject.getMediaObjectFromDIDL(MetaDataString);
                    if (Dummy2 != null) {
                        UpdateCurrentSongWith(Dummy2);
                        bUseMetaData = true;
                    } else {
                        MetaDataString = "";
                        bUseMetaData = false;
                        ClearDisplay();
                        return;
                    }
                } else {
                    ClearDisplay();
                    return;
                }
            } else {
                UpdateCurrentSongWith(item);
            }

            // Lets the queue list highlight the new current song; it runs on the UI thread because
            // it changes that list's views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainWindowController.mainWindow.queueViewController.updateCurrentSong();
                }
            });
        }
    }

    /**
     * Fills every song field from one media object. Art loads asynchronously on the UI thread,
     * while the badge and the text fields go through their own update methods; a null item blanks
     * the text and the badge but leaves the cover.
     */
    public void UpdateCurrentSongWith(final MediaObject item) {
        if (item != null) {
            String Title = item.getTitle();
            String AlbumName = item.getAlbum();
            NowPlayingImageUrl = null;
            if (item.getAlbumArt() != null && item.getAlbumArt() != "") {
                final String AlbumArtStr = item.getAlbumArt();
                if (AlbumArtStr != null && !AlbumArtStr.isEmpty()) {
                    // Art lookup runs on the UI thread because it ends by binding the image to
                    // coverart_icon; the disk reads below also run there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            URL ImageURL;

                            // Get Cache Folder
                            String CacheFolder = MainWindowController.cacheParams.diskDir.toString() + File.separator;
                            CacheFolder += "Image_Cache" + File.separator;
                            String Filename = CacheFolder + ArtworkLoader.md5(AlbumArtStr);

                            Bitmap RetBitmap = null;

                            File file = new File(Filename);
                            if (file.exists()) {
                                RetBitmap = BitmapFactory.decodeFile(Filename);
                            }

                            // Second chance: the per-server AlbumArt folder under the same cache
                            // root, named by the same md5 and keyed by the current server data.
                            if (RetBitmap == null) {
                                // Get Server Folder
                                String ServerFolder = MainWindowController.cacheParams.diskDir.toString() + File.separator;
                                ServerFolder += UPnP_Manager.CurrentServerData + File.separator + "AlbumArt" + File.separator;
                                String ServerLocation = ServerFolder + ArtworkLoader.md5(AlbumArtStr);

                                File serfile = new File(ServerLocation);
                                if (serfile.exists()) {
                                    RetBitmap = BitmapFactory.decodeFile(ServerLocation);
                                }
                            }

                            // A cached bitmap, if found, becomes the loading image, so the cover
                            // shows something at once while the fetcher loads the URL; otherwise
                            // the source placeholder fills that role. A malformed URL skips the
                            // fetch, leaving NowPlayingImageUrl null and bCurrentArtLoaded
                            // unchanged.
                            try {
                                ImageURL = new URL(AlbumArtStr);
                                ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;

                                if (RetBitmap != null) {
                                    mImageFetcher.setLoadingImage(RetBitmap);
                                } else {
                                    mImageFetcher.setLoadingImage(getSourceIDBG());
                                }

                                // The cover is forced to 150 dp square before loading, for example
                                // 450 px at density 3, matching the 150x150 placeholder art.
                                coverart_icon.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, MainWindowController.mainWindow.getResources().getDisplayMetrics());
                                coverart_icon.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, MainWindowController.mainWindow.getResources().getDisplayMetrics());
                                mImageFetcher.loadImage(ImageURL, coverart_icon, 4);
                                NowPlayingImageUrl = AlbumArtStr;
                                bCurrentArtLoaded = true;

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageWorker.cancelWork(coverart_icon);
                        coverart_icon.setImageResource(getSourceDrawableBG());
                    }
                });
            }
            // The badge is chosen from the item's URI and resolution strings; UpdateMQAIcon also
            // records them for LoadTheme.
            String URI = item.getItemURI();
            String resolution = item.getResolution();
            UpdateMQAIcon(URI, resolution);
            UpdateSong(Title);
            UpdateAlbum(AlbumName);
            // Artists are joined with ", ", for example ["A", "B"] gives "A, B". Only when no
            // artist is listed are the album artists used, and if both lists are empty the artist
            // line becomes "".
            StringBuilder sb = new StringBuilder();
            for (String n : item.getArtist()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(n);
            }
            if (sb.length() == 0) {
                for (String n : item.getAlbumArtist()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(n);
                }
            }
            UpdateArtist(sb.toString());
        } else {
            UpdateMQAIcon("", "");
            UpdateSong("");
            UpdateAlbum("");
            UpdateArtist("");
        }
    }

    /**
     * Shows a source badge for the song, either in a separate icon view or inline before the song
     * text, chosen by setting 4017. It acts only for the LUMIN target and only when the layout has
     * a cell_mqa_icon view; otherwise it returns before recording anything.
     */
    public void UpdateMQAIcon(final String URI, final String resolution) {
        if (MainWindowController.mainWindow.getAppTarget() != MainWindowController.AppTarget.LUMIN)
            return;

        final SharedPreferences settings = getActivity().getSharedPreferences("DeviceSettingTag", 0);
        final ImageView MQAIcon = (ImageView) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("cell_mqa_icon", "id", MainWindowController.mainWindow.getPackageName()));

        if (MQAIcon == null)
            return;

        // Recorded before any early return below, so LoadTheme replays the last URI even when no
        // badge ended up visible.
        songURI = URI;
        songRes = resolution;

        // An empty URI, as sent by ClearDisplay, removes both badge forms; the song text is
        // resized again because removing the inline drawable frees width.
        if (URI.length() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MQAIcon.setVisibility(View.INVISIBLE);
                    songtext.setCompoundDrawables(null, null, null, null);
                    songtext.resizeToView();
                }
            });
            return;
        }

        // Setting 4017 equal to 2 suppresses the badge entirely; 1 uses the separate icon view,
        // and any other value (default 0) draws the icon inline.
        final int streamIcon = settings.getInt(SettingListAdapter.getKeyForSetting(4017), 0);
        if (streamIcon == 2) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MQAIcon.setVisibility(View.INVISIBLE);
                    songtext.setCompoundDrawables(null, null, null, null);
                    songtext.resizeToView();
                }
            });
            return;
        }

        // Three URI prefixes select a badge. The first two show a high-resolution icon when the
        // resolution equals MQA_HI_RES or VELTABEX_HI_RES (ignoring case) and the service tab icon
        // otherwise; the third always shows its tab icon. Any other URI leaves resId at 0, and no
        // badge is shown.
        int resId = 0;
        if (URI.startsWith("tidal://")) {
            if (resolution.equalsIgnoreCase("MQA_HI_RES")) {
                resId = ThemeManager.GetIconForTheme(ThemeManager.Icon.MQAIcon);
            } else {
                resId = ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_tidal);
            }
        } else if (URI.startsWith("veltabex://")) {
            if (resolution.equalsIgnoreCase("VELTABEX_HI_RES")) {
                resId = ThemeManager.GetIconForTheme(ThemeManager.Icon.HiResIcon);
            } else {
                resId = ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_veltabex);
            }
        } else if (URI.startsWith("spotify://")) {
            resId = ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_spotify);
        }
        if (resId != 0) {
            final int imageId = resId;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(streamIcon == 1) {
                        MQAIcon.setVisibility(View.VISIBLE);
                        MQAIcon.setImageResource(imageId);
                        songtext.setCompoundDrawables(null, null, null, null);
                        songtext.resizeToView();
                    } else {
                        MQAIcon.setVisibility(View.INVISIBLE);
                        Drawable icon = ContextCompat.getDrawable(getActivity(), imageId);
                        float density = MainWindowController.mainWindow.getResources().getDisplayMetrics().density;
                        // The inline icon is sized to 20 dp square, for example 60 px at density
                        // 3, with 2 px padding before the text.
                        icon.setBounds(0, 0, (int) (20 * density), (int) (20 * density));
                        songtext.setCompoundDrawables(icon, null, null, null);
                        songtext.setCompoundDrawablePadding(2);
                        songtext.resizeToView();
                    }
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MQAIcon.setVisibility(View.INVISIBLE);
                    songtext.setCompoundDrawables(null, null, null, null);
                    songtext.resizeToView();
                }
            });
        }
    }

    /**
     * Runs a full refresh in a fixed order on the UI thread: ClearDisplay first empties the cached
     * strings, so UpdateCurrentSong repaints even values that did not change; the play button and
     * visibility are settled before the song is drawn.
     */
    public void ReloadNowPlayingInfo() {
        if (getActivity() == null || !isAdded())
            return;

        SyncRunnable actionRunnable = new SyncRunnable(getActivity(), new SyncRunnableListener() {
            @Override
            public void onRunOnUIThread() {
                ClearDisplay();
                UpdatePlayButton();
                UpdateAppearance();
                UpdateCurrentSong();
            }
        });
        actionRunnable.startOnUiAndWait();
    }

    /**
     * Forces the bit-depth and sample-rate labels to be recomputed after a mode change: each cache
     * is zeroed and the old value is fed back in, so the "value differs from cache" test passes
     * and the current renderer settings are applied to the same source value. Values of 0 or -1
     * are left alone.
     */
    public void ModeChangeUpdate() {
        int oldbitDepthValue;
        if (bitDepthValue > 0) {
            oldbitDepthValue = bitDepthValue;
            bitDepthValue = 0;
            updateCurrentBitDepth(String.valueOf(oldbitDepthValue));
        }
        if (sampleRateValue > 0) {
            int oldsampleRateValue = sampleRateValue;
            sampleRateValue = 0;
            updateCurrentSampleRate(String.valueOf(oldsampleRateValue));
        }
    }

    /**
     * Reapplies the DSD label, for example after resampling settings change; when bDSDmode is
     * false nothing is redrawn.
     */
    public void DSDModeChanged() {
        if (bDSDmode)
            updateCurrentCodecName("DSD");
    }

    /**
     * Stores the new level and maximum, updates the numeric labels and redraws the volume arc in
     * proportion. For example, level 30 with total 100 shows "30" and "/100" with a 108-degree
     * arc; a total of 0 disables the display, which also keeps showVolumePopover from opening.
     */
    public void UpdateVolume(int level, int total) {
        if (getActivity() == null || !isAdded())
            return;

        currentVol = level;
        currentMaxVol = total;

        if (total == 0.0) {
            // disable vol display
            bVolEnable = false;
            UpdateCurrentVol("");
            UpdateTotalVol("");
            setVol(0);
        } else {
            // enable vol display
            bVolEnable = true;
            UpdateTotalVol("/" + String.format("%d", total));
            UpdateCurrentVol(String.format("%d", level));

            setVol(((double) level / (double) total) * 360.0);
        }
        if (volPopUp != null) {
            volPopUp.SetVolScrn(level, total);
        }
        // Reapplies the mute icon and text colour, since the numeric text just redrawn takes its
        // colour from the mute state.
        updateMuteButton(bMuteOn);
    }

    /**
     * Updates elapsed and total time labels and the time arc, then refreshes an open time popover.
     * A pending ClearTrackTime is cancelled first, so a delayed clear never overwrites a fresh
     * time. For example, time 90 with total 240 shows "1:30" and "/ 4:00" with a 135-degree arc.
     */
    public void UpdateCurrentTime(long time, long total) {
        if (getActivity() == null)
            return;

        SetClearTrackTime(-1);
        mHandler.removeCallbacks(UpdateTrackTime);

        currentTime = time;
        currentTotalTime = total;

        // With no total, the elapsed time shows alone only when it is nonzero and the state is 0;
        // otherwise both labels are blanked. The arc is always reset to empty.
        if (total == 0.0) {
            // No total time: show only the elapsed time while playing
            if (time != 0 && UPnP_Manager.CurrentState == 0) {
                UpdateTotalTime("");
                UpdateCurrentTime(formatTimeValue(time));
            } else {
                // disable Time display
                UpdateTotalTime("");
                UpdateCurrentTime("");
            }
            setPos(0);
        } else {
            // enable Time display
            UpdateTotalTime("/ " + formatTimeValue(total));
            // A negative elapsed time is shown as 0:00 with an empty arc rather than passed to the
            // formatter, which would print "---".
            if (time >= 0.0) {
                UpdateCurrentTime(formatTimeValue(time));
                setPos(((double) time / (double) total) * 360.0);
            } else {
                UpdateCurrentTime(formatTimeValue(0));
                setPos(0);
            }
        }

        // Posted rather than called, so the popover refresh happens on the handler thread and then
        // hops to the UI thread, after this method's own label posts.
        mHandler.post(UpdateTrackTime);
    }

    /**
     * Draws a seek preview on the time circle: one arc sweeping originalTime degrees from the top
     * and a second continuing from there to newTime degrees. Both take the same time_circle_color
     * resource, so the two arcs look like one.
     */
    public void PresetTime(double originalTime, double newTime) {

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MainWindowController.mainWindow.getResources().getDisplayMetrics());
        int width = timecircle.getWidth();
        int height = timecircle.getHeight();

        Bitmap tempBitmap;
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_circle_display));

        // Before layout the view reports size 0, so the resource bitmap is used unscaled and the
        // oval below ends up with negative extents.
        if (height > 0 && width > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(myBitmap, width, height, true);
            if (scaled != null)
                myBitmap = scaled;
        }

        RectF oval = new RectF();
        // The oval is inset 4 dp on each side so that the 2 dp stroke lies inside the bitmap.
        oval.set(4.0f * px, 4.0f * px, width - 4.0f * px, height - 4.0f * px);

        tempBitmap = imageByDrawing2CircleOnImage(myBitmap, ContextCompat.getColor(getContext(), getResources().getIdentifier("time_circle_color", "color", MainWindowController.mainWindow.getPackageName())), (float) originalTime, oval, 2, ContextCompat.getColor(getContext(), getResources().getIdentifier("time_circle_color", "color", MainWindowController.mainWindow.getPackageName())), (float) newTime);

        final Bitmap finalTempBitmap = tempBitmap;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timecircle.setImageDrawable(new BitmapDrawable(getResources(), finalTempBitmap));
            }
        });
    }

    /**
     * Previews a seek target in the time labels, drawing the elapsed time in the arc colour;
     * UpdatePlayButton later restores the theme colour. A total of 0 shows "0:00" and "/0:00".
     */
    public void PresetTimeText(long newtime, long total) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currenttimetext.setTextColor(ContextCompat.getColor(getContext(), getResources().getIdentifier("time_circle_color", "color", MainWindowController.mainWindow.getPackageName())));
            }
        });

        if (total == 0.0) {
            UpdateTotalTime("/0:00");
            UpdateCurrentTime("0:00");
        } else {
            UpdateTotalTime("/" + formatTimeValue(total));
            UpdateCurrentTime(formatTimeValue(newtime));
        }
    }

    /**
     * Each label setter compares with the text currently shown and posts only a change. The
     * comparison reads the TextView off the UI thread, so two quick calls with the same new text
     * may both post it.
     */
    public void UpdateCurrentVol(final String current) {
        if (getActivity() == null || !isAdded() || currentvoltext.getText().toString().equals(current))
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentvoltext.setText(current);
            }
        });
    }

    public void UpdateTotalVol(final String total) {
        if (getActivity() == null || !isAdded() || totalvoltext.getText().toString().equals(total))
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalvoltext.setText(total);
            }
        });
    }

    public void UpdateCurrentTime(final String current) {
        if (getActivity() == null || !isAdded() || currenttimetext.getText().toString().equals(current))
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currenttimetext.setText(current);
            }
        });

    }

    public void UpdateTotalTime(final String total) {
        if (getActivity() == null || !isAdded() || totaltimetext.getText().toString().equals(total))
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totaltimetext.setText(total);
            }
        });
    }

    /**
     * Records the flag before posting, so LoadTheme replays the latest state even if the post
     * never runs. The runnable checks attachment again because the fragment can detach between the
     * post and the run.
     */
    public void updateRepeatButton(final boolean state) {
        if (getActivity() == null || !isAdded())
            return;

        bRepeatOn = state;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded())
                    return;

                if (state) {
                    repeatbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_repeat_on));
                } else {
                    repeatbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_repeat_off));
                }
            }
        });
    }

    public void updateShuffleButton(final boolean state) {
        if (getActivity() == null || !isAdded())
            return;

        bShuffleOn = state;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded())
                    return;

                if (state) {
                    shufflebutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_shuffle_on));
                } else {
                    shufflebutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_shuffle_off));
                }
            }
        });
    }

    /**
     * The runnable reads the static flag rather than the parameter, so when several calls queue
     * up, all of them draw the state of the last one. An open volume popover gets its mute button
     * icon swapped as well.
     */
    public void updateMuteButton(final boolean state) {
        if (getActivity() == null || !isAdded())
            return;

        bMuteOn = state;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (getActivity() == null || !isAdded())
                    return;

                if (bMuteOn) {
                    volicon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_volume_muted));
                    currentvoltext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontDisableColor)));
                } else {
                    volicon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_icon_volume));
                    currentvoltext.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.NowPlayingTextFontColor)));
                }

                if (volPopUp != null) {
                    if (bMuteOn) {
                        ImageButton VolMuteButton = (ImageButton) volPopUp.getView().findViewById(getResources().getIdentifier("vol_bar_mute_button", "id", MainWindowController.mainWindow.getPackageName()));
                        VolMuteButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_mute_cancel));
                    } else {
                        ImageButton VolMuteButton = (ImageButton) volPopUp.getView().findViewById(getResources().getIdentifier("vol_bar_mute_button", "id", MainWindowController.mainWindow.getPackageName()));
                        VolMuteButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_mute));
                    }
                }
            }
        });
    }

    /**
     * Title, artist and album setters skip text equal to the cached string. The runnable reads the
     * field, not the parameter, so if two calls queue up before the UI thread runs, both draw the
     * later text.
     */
    public void UpdateSong(final String title) {
        if (getActivity() == null || !isAdded())
            return;

        if (titleString.equals(title))
            return;

        titleString = title;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                songtext.setText(titleString);
                songtext.resizeToView();
            }
        });
    }

    public void UpdateArtist(final String artist) {
        if (getActivity() == null || !isAdded())
            return;

        if (artistString.equals(artist))
            return;

        artistString = artist;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                artisttext.setText(artistString);
                artisttext.resizeToView();
            }
        });
    }

    public void UpdateAlbum(final String album) {
        if (getActivity() == null || !isAdded())
            return;

        if (albumString.equals(album))
            return;

        albumString = album;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                albumtext.setText(albumString);
                albumtext.resizeToView();
            }
        });
    }

    /**
     * Turns a renderer codec name into the codec label, keeping bDSDmode and bNoResample in step
     * for the rate and depth paths. Empty or null input clears the label and DSD mode. On
     * renderers above version 8 that report MQA authenticity, any codec not starting with "MQA" is
     * stored in nonMQACodecString instead of being shown.
     */
    public void updateCurrentCodecName(final String codec) {
        if (getActivity() == null || !isAdded())
            return;

        if (codec == null || codec.length() == 0) {
            if (!StrCodec.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StrCodec = "";
                        nonMQACodecString = "";
                        codectext.setText(StrCodec);
                        MainWindowController.mainWindow.albumartViewController.UpdateCodec(StrCodec);
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateCodec(StrCodec);
                    }
                });
            }
            bDSDmode = false;
            return;
        }

        SharedPreferences settings = getActivity().getSharedPreferences(UPnP_Manager.RendererData, 0);

        String DisplayString;

        // Authenticity counts as present for any stored value other than "" or "false", ignoring
        // case; the withheld codec is shown later by updateAudioForMQA or UpdateAudioProp once
        // authenticity clears.
        int magicAudio = LuminController.getInstance().GetMagicAudioVersion();
        if (magicAudio > 8) {
            String mqa_auth = settings.getString("AUDIO_PROPERTY_MQA_AUTHENTICITY", "");
            if (!mqa_auth.equalsIgnoreCase("") && !mqa_auth.equalsIgnoreCase("false")) {
                if (!codec.startsWith("MQA")) {
                    nonMQACodecString = codec;
                    return;
                }
            }
        }
        nonMQACodecString = "";

        // Two codec names get longer display names; every other name is shown as received.
        if (codec.equalsIgnoreCase("ALAC")) {
            DisplayString = "Apple Lossless";
        } else if (codec.equalsIgnoreCase("WAV")) {
            DisplayString = "Wave";
        } else {
            DisplayString = codec;
        }

        // Reset here so that only an MP3 or AAC report, handled below, leaves resampling lookups
        // switched off.
        bNoResample = false;

        if (codec.equalsIgnoreCase("DSD")) {
            if (!bDSDmode) {
                bDSDmode = true;
            }
            // Legacy renderers: the DSD label changes only when resampling is enabled
            // (RENDERER_RESAMPLING_ENABLE equal to 1).
            if (magicAudio < 9) {
                int enable = settings.getInt("RENDERER_RESAMPLING_ENABLE", -1);
                if (enable == 1) {
                    int DSDResample;
                    if (UPnP_Manager.IsLumin_U) {
                        DSDResample = -1;
                        if (sampleRateValue == 5644800) {
                            // DSD128
                            DSDResample = settings.getInt("RENDERER_RESAMPLING_RATE_DSD128", -1);
                        } else if (sampleRateValue == 2822400) {
                            // DSD64
                            DSDResample = settings.getInt("RENDERER_RESAMPLING_RATE_DSD64", -1);
                        }
                        // The switch has only a default branch, so on this path the label is "DSD"
                        // whatever rate setting was read.
                        switch (DSDResample) {
                            default:
                                DisplayString = "DSD";
                                break;
                        }
                    } else {
                        // Other renderers describe the conversion only for rates below 5644800: a
                        // DSDTOPCM setting of 2 labels "DSD (PCM)" and 3 labels "DSD (DoP)"; any
                        // other value keeps "DSD".
                        if (sampleRateValue < 5644800) {
                            int DSD2PCM = settings.getInt("RENDERER_RESAMPLING_DSDTOPCM", -1);
                            if (DSD2PCM > -1) {
                                if (DSD2PCM == 2) {
                                    DisplayString = "DSD (PCM)";
                                } else if (DSD2PCM == 3) {
                                    DisplayString = "DSD (DoP)";
                                }
                            }
                        }
                    }
                }
            } else {
                // Newer renderers report the conversion as text: "DSD to PCM" and "DSD to DoP"
                // (compared ignoring case) change the label, and anything else keeps "DSD".
                String mqa_conv = settings.getString("AUDIO_PROPERTY_FORMAT_CONVERSION", "");
                if (mqa_conv.equalsIgnoreCase("DSD to PCM")) {
                    DisplayString = "DSD (PCM)";
                } else if (mqa_conv.equalsIgnoreCase("DSD to DoP")) {
                    DisplayString = "DSD (Dop)";
                }
            }
        } else {
            // MP3 and AAC mark the stream as not resampled; any non-DSD codec also leaves DSD
            // mode.
            if (codec.equalsIgnoreCase("MP3") || codec.equalsIgnoreCase("AAC"))
                bNoResample = true;

            if (bDSDmode) {
                bDSDmode = false;
            }
        }

        // The label and the two mirrored views are updated only when the display text changes;
        // StrCodec is assigned before the post so later comparisons see the new text at once.
        if (!StrCodec.equals(DisplayString)) {
            StrCodec = DisplayString;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codectext.setText(StrCodec);
                    MainWindowController.mainWindow.albumartViewController.UpdateCodec(StrCodec);
                    if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                        MainWindowController.mainWindow.nowPlayingFullViewController.UpdateCodec(StrCodec);
                }
            });
        }
    }

    /**
     * Newer-renderer sample-rate path, used when GetMagicAudioVersion exceeds 8; it returns false
     * and changes nothing otherwise, so the caller falls back to the legacy calculation. With
     * authenticity reported, the source rate comes from AUDIO_PROPERTY_MQA_PROVENANCE (or
     * AUDIO_PROPERTY_MQA_SAMPLE_RATE when that is empty); without it, the source rate stays the
     * plain one and AUDIO_PROPERTY_OUTPUT_SAMPLE_RATE is the output.
     */
    public boolean updateSampleRate() {
        int magicAudio = LuminController.getInstance().GetMagicAudioVersion();
        if (magicAudio > 8) {
            SharedPreferences settings = getActivity().getSharedPreferences(UPnP_Manager.RendererData, 0);
            final String mqa_prov = settings.getString("AUDIO_PROPERTY_MQA_PROVENANCE", "");
            String mqa_auth = settings.getString("AUDIO_PROPERTY_MQA_AUTHENTICITY", "");
            int mqa_sam_rate = settings.getInt("AUDIO_PROPERTY_MQA_SAMPLE_RATE", -1);
            int sam_rate = settings.getInt("AUDIO_PROPERTY_OUTPUT_SAMPLE_RATE", -1);

            int resampleValue;
            // Under authenticity the source and output rates are the same value, so
            // updateOutputSampleRate shows a single rate.
            if (!mqa_auth.equalsIgnoreCase("") && !mqa_auth.equalsIgnoreCase("false")) {
                if (mqa_prov.length() > 0) {
                    try {
                        resampleValue = Integer.parseInt(mqa_prov);
                        sampleRateValue = resampleValue;
                    } catch (NumberFormatException nfe) {
                        SyncRunnable runInMain = new SyncRunnable(getActivity(), new SyncRunnableListener() {
                            @Override
                            public void onRunOnUIThread() {
                                StrSampleRate = mqa_prov;
                                sampleratetext.setText(StrSampleRate);
                                MainWindowController.mainWindow.albumartViewController.UpdateSampleRate(StrSampleRate);
                                if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                                    MainWindowController.mainWindow.nowPlayingFullViewController.UpdateSampleRate(StrSampleRate);
                            }
                        });
                        runInMain.startOnUiAndWait();
                        UpdateAudioProp();
                        return true;
                    }
                } else {
                    resampleValue = mqa_sam_rate;
                    sampleRateValue = resampleValue;
                }
            } else {
                resampleValue = sam_rate;
                if (sampleRateValue <= 0) {
                    if (nonMQASampleRateValue > 0) {
                        sampleRateValue = nonMQASampleRateValue;
                    } else {
                        sampleRateValue = resampleValue;
                    }
                } else {
                    if (nonMQASampleRateValue > 0) {
                        if (nonMQASampleRateValue != sampleRateValue) {
                            sampleRateValue = nonMQASampleRateValue;
                        }
                    } else {
                        sampleRateValue = resampleValue;
                    }
                }
            }
            updateOutputSampleRate(resampleValue);
            return true;
        }
        return false;
    }

    /**
     * Formats the source rate, followed by the output rate in parentheses when they differ; a
     * value below 1 means "same as source". For example, source 44100 with output 96000 shows
     * "44.1kHz (96kHz)", and equal rates show "44.1 kHz" using the spaced four-digit format. A
     * source rate below 1 blanks the label. The property line is always refreshed afterwards.
     */
    public void updateOutputSampleRate(int value) {
        String out = "";

        if (sampleRateValue < 1) {
            out = "";
        } else {
            int resampleValue = value;
            if (resampleValue < 1) {
                resampleValue = sampleRateValue;
            }
            if (resampleValue == sampleRateValue) {
                out = formatSampleRate(sampleRateValue);
            } else {
                // Digit limits trim the decimal text: rates above 1 MHz keep two significant
                // characters plus the point, as in 2822400 shown as "2.8MHz". The output part also
                // gets the shorter limit below 100 kHz, or when a 44.1 or 88.2 kHz source is
                // converted above 1 MHz.
                int digit = 3;
                int secDigit = 3;
                if (sampleRateValue > 1000000)
                    digit = 2;

                if (resampleValue < 100000 || (sampleRateValue == 44100 && resampleValue > 1000000) || (sampleRateValue == 88200 && resampleValue > 1000000))
                    secDigit = 2;

                if (value < 90000 && resampleValue > 100000)
                    out = formatSampleRate(sampleRateValue, digit, false) + "(" + formatSampleRate(resampleValue, secDigit, false) + ")";
                else
                    out = formatSampleRate(sampleRateValue, digit, false) + " (" + formatSampleRate(resampleValue, secDigit, false) + ")";
            }
        }
        final String finalOut = out;

        SyncRunnable runInMain = new SyncRunnable(getActivity(), new SyncRunnableListener() {
            @Override
            public void onRunOnUIThread() {
                StrSampleRate = finalOut;
                sampleratetext.setText(finalOut);
                MainWindowController.mainWindow.albumartViewController.UpdateSampleRate(StrSampleRate);
                if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                    MainWindowController.mainWindow.nowPlayingFullViewController.UpdateSampleRate(StrSampleRate);
            }
        });
        runInMain.startOnUiAndWait();
        UpdateAudioProp();
    }

    /**
     * Accepts the source rate as a decimal string, which must parse with Integer.parseInt (other
     * text throws NumberFormatException). Empty or null clears the label and sets both caches to
     * -1, while the exact string "0" sets them to 0. Otherwise the newer-renderer path is tried
     * first, and only if it declines is the output rate derived from resampling settings.
     */
    public void updateCurrentSampleRate(final String rate) {
        if (getActivity() == null || !isAdded())
            return;

        if (rate == null || rate.length() == 0) {
            sampleRateValue = -1;
            nonMQASampleRateValue = -1;
            if (!StrSampleRate.isEmpty()) {
                SyncRunnable runInMain = new SyncRunnable(getActivity(), new SyncRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        StrSampleRate = "";
                        sampleratetext.setText(StrSampleRate);
                        MainWindowController.mainWindow.albumartViewController.UpdateSampleRate(StrSampleRate);
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateSampleRate(StrSampleRate);
                    }
                });
                runInMain.startOnUiAndWait();
            }
            UpdateAudioProp();
            return;
        }

        int value = Integer.parseInt(rate);

        // Stored before updateSampleRate runs, because that path prefers this plain source rate
        // whenever authenticity is absent.
        nonMQASampleRateValue = value;

        if (value == 0 && rate.equalsIgnoreCase("0")) {
            sampleRateValue = 0;
            nonMQASampleRateValue = 0;
            if (!StrSampleRate.isEmpty()) {
                SyncRunnable runInMain = new SyncRunnable(getActivity(), new SyncRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        StrSampleRate = "";
                        sampleratetext.setText(StrSampleRate);
                        MainWindowController.mainWindow.albumartViewController.UpdateSampleRate(StrSampleRate);
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateSampleRate(StrSampleRate);
                    }
                });
                runInMain.startOnUiAndWait();
            }
            UpdateAudioProp();
            return;
        }

        if (updateSampleRate()) {
            return;
        }

        // Cleared on every legacy evaluation, so only a mapping made below can mark the output as
        // DSD.
        bResampleDSD = false;

        // An unchanged rate only refreshes the property line; the resampling lookups run only for
        // a new rate.
        if (value != sampleRateValue) {
            sampleRateValue = value;
            int resampleValue = value;

            if (!bNoResample) {
                SharedPreferences settings = getActivity().getSharedPreferences(UPnP_Manager.RendererData, 0);
                int enable = settings.getInt("RENDERER_RESAMPLING_ENABLE", -1);
                if (enable == 1) {
                    int newFreq;
                    if (bDSDmode) {
                        // On IsLumin_U the DSD64 and DSD128 rates each have their own setting; a
                        // stored index from 0 to 9 selects
                        // RendererOptionAdapter.ReampleRateTable[index], and any other value
                        // (including the -1 default) keeps the source rate.
                        if (UPnP_Manager.IsLumin_U) {
                            newFreq = -1;
                            if (value == 5644800) {
                                // DSD128
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_DSD128", -1);
                            } else if (value == 2822400) {
                                // DSD64
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_DSD64", -1);
                            }
                            if (newFreq > -1 && newFreq < 10) {
                                resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                            }
                        } else {
                            // Other renderers convert only rates below 5644800, and only when
                            // DSDTOPCM is 2: a DSD_SAMPLING_FREQ of 48, 32 or 16 maps to 44100,
                            // 88200 or 176400 Hz, and other values keep the source rate.
                            if (value < 5644800) {
                                int DSD2PCM = settings.getInt("RENDERER_RESAMPLING_DSDTOPCM", -1);
                                if (DSD2PCM == 2) {
                                    // PCM
                                    int PCMResample = settings.getInt("RENDERER_RESAMPLING_DSD_SAMPLING_FREQ", -1);
                                    switch (PCMResample) {
                                        case 48:
                                            resampleValue = 44100;
                                            break;
                                        case 32:
                                            resampleValue = 88200;
                                            break;
                                        case 16:
                                            resampleValue = 176400;
                                            break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Each standard PCM rate has its own setting key; a stored index from 0 to
                        // 9 picks the output from ReampleRateTable, while a missing setting or a
                        // rate outside the listed eight leaves the output equal to the source.
                        switch (value) {
                            case 44100:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_44K1", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                            case 48000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_48K", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                            case 88200:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_88K2", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                            case 96000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_96K", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                            case 176400:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_176K4", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                            case 192000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_192K", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                            case 352800:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_352K8", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                            case 384000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_384K", -1);
                                if (newFreq > -1 && newFreq < 10)
                                    resampleValue = RendererOptionAdapter.ReampleRateTable[newFreq];
                                break;
                        }
                        // An output of 2822400 or 5644800 Hz marks a PCM-to-DSD conversion for
                        // UpdateAudioProp.
                        if (resampleValue == 2822400 || resampleValue == 5644800)
                            bResampleDSD = true;
                    }
                }
            }

            updateOutputSampleRate(resampleValue);

        } else {
            UpdateAudioProp();
        }
    }

    /**
     * Shows the source bit depth, with the output depth in parentheses when they differ; a value
     * below 1 means "same as source". For example, source 16 with output 24 shows "16 bit (24
     * bit)". A source depth below 1 blanks the label, posting only when it still has text.
     */
    public void UpdateOutputBitDepth(int value) {
        if (bitDepthValue < 1) {
            if (!bitdepthtext.getText().toString().equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitdepthtext.setText("");
                        MainWindowController.mainWindow.albumartViewController.UpdateBitDepth(bitdepthtext.getText().toString());
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateBitDepth("");
                    }
                });
            }
        } else {
            int resampleValue = value;
            if (resampleValue < 1)
                resampleValue = bitDepthValue;
            if (resampleValue == bitDepthValue) {
                final String Out = formatBitDepth(value);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitdepthtext.setText(Out);
                        MainWindowController.mainWindow.albumartViewController.UpdateBitDepth(Out);
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateBitDepth(Out);
                    }
                });
            } else {
                final String Out = formatBitDepth(bitDepthValue) + " (" + formatBitDepth(resampleValue) + ")";
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitdepthtext.setText(Out);
                        MainWindowController.mainWindow.albumartViewController.UpdateBitDepth(Out);
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateBitDepth(Out);
                    }
                });
            }
        }
    }

    /**
     * Newer-renderer bit-depth path: above version 8 a positive AUDIO_PROPERTY_OUTPUT_BIT_DEPTH is
     * shown as the output depth and true is returned; otherwise false makes the caller use the
     * legacy settings.
     */
    public boolean UpdateBitDepth() {
        int magicAudio = LuminController.getInstance().GetMagicAudioVersion();
        if (magicAudio > 8) {
            SharedPreferences settings = getActivity().getSharedPreferences(UPnP_Manager.RendererData, 0);
            int bit_dep = settings.getInt("AUDIO_PROPERTY_OUTPUT_BIT_DEPTH", -1);
            if (bit_dep > 0) {
                UpdateOutputBitDepth(bit_dep);
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the source depth as a decimal string that Integer.parseInt must accept. Empty or
     * null sets the cache to -1, "0" sets it to 0, and both blank the label. A new positive depth
     * is cached before the output is derived, first from renderer properties and then from
     * resampling settings.
     */
    public void updateCurrentBitDepth(final String depth) {
        if (getActivity() == null || !isAdded())
            return;

        if (depth == null || depth.length() == 0) {
            bitDepthValue = -1;
            if (!bitdepthtext.getText().toString().equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitdepthtext.setText("");
                        MainWindowController.mainWindow.albumartViewController.UpdateBitDepth(bitdepthtext.getText().toString());
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateBitDepth(bitdepthtext.getText().toString());
                    }
                });
            }
            return;
        }

        int newFreq;

        int value = Integer.parseInt(depth);
        if (value == 0) {
            bitDepthValue = 0;
            if (!bitdepthtext.getText().toString().equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitdepthtext.setText("");
                        MainWindowController.mainWindow.albumartViewController.UpdateBitDepth(bitdepthtext.getText().toString());
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateBitDepth(bitdepthtext.getText().toString());
                    }
                });
            }
            return;
        }
        // The cache is written before UpdateBitDepth so that UpdateOutputBitDepth compares the
        // output against the new source depth.
        if (value != bitDepthValue) {
            bitDepthValue = value;

            if (UpdateBitDepth()) {
                return;
            }

            int resampleValue = value;

            if (!bNoResample) {
                SharedPreferences settings = getActivity().getSharedPreferences(UPnP_Manager.RendererData, 0);
                int enable = settings.getInt("RENDERER_RESAMPLING_ENABLE", -1);

                if (enable == 1) {
                    int bitdepth = settings.getInt("RENDERER_RESAMPLING_BIT_DEPTH", -1);
                    // For DSD, DSDTOPCM 2 on DSD64 rates converts to 16 or 24 bits according to
                    // RENDERER_RESAMPLING_BIT_DEPTH. Then, when the DSD64 or DSD128 rate setting
                    // is anything other than 0, 1 or -1, bit-depth setting 0 gives 16 and 1 or 2
                    // give 24, overriding the first choice.
                    if (bDSDmode) {
                        int DSD2PCM = settings.getInt("RENDERER_RESAMPLING_DSDTOPCM", -1);

                        if (DSD2PCM > -1) {
                            if (DSD2PCM == 2) {
                                // to PCM
                                if (sampleRateValue < 5644800) {
                                    // DSD 64
                                    if (bitdepth == 2)
                                        resampleValue = 24;
                                    else if (bitdepth == 0)
                                        resampleValue = 16;
                                    else if (bitdepth == 1)
                                        resampleValue = 24;
                                }
                            }
                        }

                        if (sampleRateValue < 5644800) {
                            // DSD 64
                            newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_DSD64", -1);
                        } else {
                            // DSD 128
                            newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_DSD128", -1);
                        }

                        if (newFreq != 0 && newFreq != 1 && newFreq != -1) {
                            switch (bitdepth) {
                                case 0:
                                    resampleValue = 16;
                                    break;
                                case 1:
                                case 2:
                                    resampleValue = 24;
                                    break;
                            }
                        }
                    } else { //!bDSDmode
                        // PCM path: the rate setting for the current source rate decides. Settings
                        // 0 and 1 set the output to 1 bit; with any other setting, a 32-bit source
                        // at 352.8 or 384 kHz drops to 24 unless the bit-depth setting is 1 or 2.
                        newFreq = -1;

                        switch (sampleRateValue) {
                            case 44100:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_44K1", -1);
                                break;
                            case 48000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_48K", -1);
                                break;
                            case 88200:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_88K2", -1);
                                break;
                            case 96000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_96K", -1);
                                break;
                            case 176400:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_176K4", -1);
                                break;
                            case 192000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_192K", -1);
                                break;
                            case 352800:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_352K8", -1);
                                break;
                            case 384000:
                                newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_384K", -1);
                                break;
                            default:
                                break;
                        }

                        if (newFreq != 0 && newFreq != 1) {
                            if (sampleRateValue == 352800 || sampleRateValue == 384000) {
                                if (value == 32) {
                                    switch (bitdepth) {
                                        case 1:
                                        case 2:
                                            break;
                                        default:
                                            resampleValue = 24;
                                            break;
                                    }
                                }
                            }

                        } else {
                            resampleValue = 1;
                        }

                        // When nothing above changed the depth, bit-depth setting 0 forces 16 and
                        // 1 forces 24. For example, 16-bit at 44.1 kHz with RATE_44K1 5 and
                        // bit-depth 1 shows "16 bit (24 bit)".
                        if (resampleValue == value) {
                            switch (bitdepth) {
                                case 0:
                                    resampleValue = 16;
                                    break;
                                case 1:
                                    resampleValue = 24;
                                    break;
                            }
                        }
                    }
                }
            }
            UpdateOutputBitDepth(resampleValue);
        }
    }

    /**
     * Shows the bit rate parsed from a decimal string (Integer.parseInt must accept it), posting
     * only when the number changes. Empty or null sets the cache to -1 and blanks the label; for
     * example "320000" shows "320.0 kbps".
     */
    public void UpdateBitRate(final String rate) {
        if (getActivity() == null || !isAdded())
            return;

        if (rate == null || rate.length() == 0) {
            bitRateValue = -1;
            if (!bitratetext.getText().toString().equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitratetext.setText("");
                        MainWindowController.mainWindow.albumartViewController.UpdateBitRate(bitratetext.getText().toString());
                        if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                            MainWindowController.mainWindow.nowPlayingFullViewController.UpdateBitRate(bitratetext.getText().toString());
                    }
                });
            }
            return;
        }

        int value = Integer.parseInt(rate);

        if (value != bitRateValue) {
            bitRateValue = value;
            final String formatedString = formatBitRate(value);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bitratetext.setText(formatedString);
                    MainWindowController.mainWindow.albumartViewController.UpdateBitRate(formatedString);
                    if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                        MainWindowController.mainWindow.nowPlayingFullViewController.UpdateBitRate(formatedString);
                }
            });
        }

    }

    /**
     * Refreshes after the renderer's MQA properties change: the property line first, then any
     * codec withheld during authenticity once that has cleared, and finally the sample rate
     * recomputed from the renderer properties.
     */
    public void updateAudioForMQA() {
        UpdateAudioProp();

        SharedPreferences settings = getActivity().getSharedPreferences(UPnP_Manager.RendererData, 0);
        String mqa_auth = settings.getString("AUDIO_PROPERTY_MQA_AUTHENTICITY", "");
        if (mqa_auth.equalsIgnoreCase("") || mqa_auth.equalsIgnoreCase("false")) {
            if (nonMQACodecString.length() > 0) {
                updateCurrentCodecName(nonMQACodecString);
            }
        }

        updateSampleRate();
    }

    /**
     * Builds the one-line note under the codec info (de-emphasis, invert phase, DSD or DoP
     * conversion) and moves the codec block up to 100 dp from the top when a note is present, or
     * 105 dp otherwise. A source rate below 1 blanks the note and leaves the layout alone.
     */
    public void UpdateAudioProp() {
        if (getActivity() == null || !isAdded())
            return;

        if (sampleRateValue < 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demeinvphtext.setText("");
                    MainWindowController.mainWindow.albumartViewController.UpdateAudioProp(demeinvphtext.getText().toString());
                    if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                        MainWindowController.mainWindow.nowPlayingFullViewController.UpdateAudioProp("");
                }
            });
        } else {

            // The current layout parameters are copied so that only the margins change; the left
            // margin stays 175 dp in every case.
            final ViewGroup codecView = (ViewGroup) getView().findViewById(getResources().getIdentifier("now_playing_codec_info", "id", MainWindowController.mainWindow.getPackageName()));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(codecView.getLayoutParams());
            float pixeldensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MainWindowController.mainWindow.getResources().getDisplayMetrics());
            lp.setMargins((int) (175 * pixeldensity), (int) (105 * pixeldensity), 0, 0);

            SharedPreferences settings = getActivity().getSharedPreferences(UPnP_Manager.RendererData, 0);

            final String propText;
            boolean deem = false;
            boolean invph = false;
            boolean fromDSD = false;
            boolean fromPCM = false;
            boolean isDSD = false;
            boolean isDoP = false;

            int magicAudio = LuminController.getInstance().GetMagicAudioVersion();
            // Newer renderers report each flag as a string, and only "true" (any case) turns
            // de-emphasis or invert phase on. An empty conversion string also releases a codec
            // withheld during authenticity, once authenticity has cleared.
            if (magicAudio > 8) {
                String format_conv = settings.getString("AUDIO_PROPERTY_FORMAT_CONVERSION", "");
                String mqa_auth = settings.getString("AUDIO_PROPERTY_MQA_AUTHENTICITY", "");
                String de_em = settings.getString("AUDIO_PROPERTY_OUTPUT_DE_EMPHASIS", "");
                String inv_ph = settings.getString("AUDIO_PROPERTY_OUTPUT_INVERT_PHASE", "");

                if (de_em.length() > 0) {
                    if (de_em.equalsIgnoreCase("true")) {
                        deem = true;
                    }
                }

                if (inv_ph.length() > 0) {
                    if (inv_ph.equalsIgnoreCase("true")) {
                        invph = true;
                    }
                }

                if (format_conv.length() == 0) {
                    if (mqa_auth.length() == 0 || mqa_auth.equalsIgnoreCase("false")) {
                        if (nonMQACodecString.length() > 0) {
                            updateCurrentCodecName(nonMQACodecString);
                        }
                    }
                } else {
                    // The four conversion strings set the source side (fromDSD or fromPCM) and the
                    // target (isDoP or isDSD); any other text leaves all four false.
                    if (format_conv.equalsIgnoreCase("DSD to PCM")) {
                        fromDSD = true;
                    } else if (format_conv.equalsIgnoreCase("DSD to DoP")) {
                        fromDSD = true;
                        isDoP = true;
                    } else if (format_conv.equalsIgnoreCase("PCM to DSD")) {
                        fromPCM = true;
                        isDSD = true;
                    } else if (format_conv.equalsIgnoreCase("PCM to DoP")) {
                        fromPCM = true;
                        isDoP = true;
                    }
                    // When the shown codec already describes the DSD source, the codec is
                    // re-applied and de-emphasis and DoP are cleared, so the note shows at most
                    // the invert-phase text.
                    if (fromDSD && StrCodec.startsWith("DSD")) {
                        updateCurrentCodecName(StrCodec);
                        deem = false;
                        isDoP = false;
                    }
                }
            } else {
                // Legacy renderers store integer switches; 1 enables each one.
                int de_em_enable = settings.getInt("AUDIO_PROPERTY_DEEMPHASIS", -1);
                int inv_ph_enable = settings.getInt("AUDIO_PROPERTY_INVERT_PHASE", -1);

                if (de_em_enable == 1) {
                    // De-emphasis only shows for resampled 44.1 kHz PCM (not MP3, AAC or DSD)

                    if (!bNoResample) {
                        int enable = settings.getInt("RENDERER_RESAMPLING_ENABLE", -1);
                        if (enable == 1) {
                            int newFreq;
                            if (!bDSDmode) {
                                if (sampleRateValue == 44100) {
                                    newFreq = settings.getInt("RENDERER_RESAMPLING_RATE_44K1", -1);
                                    // Besides the conditions in the comment above, the 44.1 kHz
                                    // rate setting must equal 5 for the de-emphasis note to
                                    // appear.
                                    if (newFreq == 5) {
                                        deem = true;
                                    }
                                }
                            }
                        }
                    }
                }

                if (inv_ph_enable == 1) {
                    // Phase Invert: ON (always affects output)
                    invph = true;
                }

                // A PCM-to-DSD output found in updateCurrentSampleRate is labelled as DoP when
                // DSDTOPCM is 3 and as a plain DSD conversion for any other value, including the
                // -1 default.
                if (bResampleDSD) {
                    int newFreq = settings.getInt("RENDERER_RESAMPLING_DSDTOPCM", -1);
                    if (newFreq > -1) {
                        if (newFreq == 3) {
                            fromDSD = true;
                            isDoP = true;
                        } else {
                            fromPCM = true;
                            isDSD = true;
                        }
                    } else {
                        fromPCM = true;
                        isDSD = true;
                    }
                }
            }

            // Priority runs invert phase with de-emphasis, then invert phase alone (qualified by
            // DoP or DSD), then de-emphasis, then DSD source, then PCM source. For example, invert
            // phase with a DoP conversion shows "DoP & Inv-Ph", and a DSD source converted without
            // DoP shows nothing and keeps the 105 dp margin.
            if (invph && deem) {
                propText = "De-Emp&Inv-Ph";
                lp.setMargins((int) (175 * pixeldensity), (int) (100 * pixeldensity), 0, 0);
            } else if (invph) {
                if (isDoP) {
                    propText = "DoP & Inv-Ph";
                } else if (isDSD) {
                    propText = "DSD & Inv-Ph";
                } else {
                    propText = MainWindowController.mainWindow.getResourcesString("InvertPhase");
                }
                lp.setMargins((int) (175 * pixeldensity), (int) (100 * pixeldensity), 0, 0);
            } else if (deem) {
                propText = MainWindowController.mainWindow.getResourcesString("DeEmphasis");
                lp.setMargins((int) (175 * pixeldensity), (int) (100 * pixeldensity), 0, 0);
            } else if (fromDSD) {
                if (isDoP) {
                    propText = "DSD (DoP)";
                    lp.setMargins((int) (175 * pixeldensity), (int) (100 * pixeldensity), 0, 0);
                } else {
                    propText = "";
                }
            } else if (fromPCM) {
                if (isDoP) {
                    propText = "DSD (DoP)";
                } else if (isDSD) {
                    propText = MainWindowController.mainWindow.getResourcesString("PCMtoDSD");
                } else {
                    propText = "";
                }
                lp.setMargins((int) (175 * pixeldensity), (int) (100 * pixeldensity), 0, 0);
            } else {
                propText = "";
                lp.setMargins((int) (175 * pixeldensity), (int) (105 * pixeldensity), 0, 0);
            }

            // The copied parameters are converted to FrameLayout.LayoutParams before being applied
            // to codecView on the UI thread, together with the text and the mirrored views.
            final FrameLayout.LayoutParams finalParams = new FrameLayout.LayoutParams(lp);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demeinvphtext.setText(propText);
                    codecView.setLayoutParams(finalParams);
                    if (MainWindowController.mainWindow.albumartViewController != null)
                        MainWindowController.mainWindow.albumartViewController.UpdateAudioProp(propText);
                    if (MainWindowController.mainWindow.nowPlayingFullViewController != null)
                        MainWindowController.mainWindow.nowPlayingFullViewController.UpdateAudioProp(propText);
                }
            });
        }
    }

    /**
     * Redraws the volume ring with a clockwise arc of the given degrees starting at 12 o'clock, on
     * a fresh copy of the theme's circle bitmap. The angle is cached first, so LoadTheme can
     * repeat the drawing; decoding and drawing happen on the calling thread, and only the image
     * swap is posted.
     */
    public void setVol(double degree) {
        if (getActivity() == null || !isAdded())
            return;

        currentVolDegree = degree;

        Bitmap tempBitmap;
        Bitmap myBitmap;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MainWindowController.mainWindow.getResources().getDisplayMetrics());
        myBitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_circle_display));
        int width = volcircle.getWidth();
        int height = volcircle.getHeight();

        if (height > 0 && width > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(myBitmap, width, height, true);
            if (scaled != null)
                myBitmap = scaled;
        }

        RectF oval = new RectF();
        oval.set(4.0f * px, 4.0f * px, width - 4.0f * px, height - 4.0f * px);

        tempBitmap = imageByDrawingCircleOnImage(myBitmap, ContextCompat.getColor(getContext(), getResources().getIdentifier("vol_circle_color", "color", MainWindowController.mainWindow.getPackageName())), (float) degree, oval, 2);

        final Bitmap finalTempBitmap = tempBitmap;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                volcircle.setImageDrawable(new BitmapDrawable(getResources(), finalTempBitmap));
            }
        });
    }

    /**
     * Time-ring counterpart of setVol, drawn in time_circle_color. It also guards attachment
     * inside the posted runnable, because the view may be gone by then.
     */
    public void setPos(double degree) {
        if (getActivity() == null || !isAdded())
            return;

        // Written as a negation so that NaN, as well as zero and negative angles, becomes 0.
        if (!(degree > 0))
            degree = 0;

        currentTimeDegree = degree;

        Bitmap tempBitmap;
        Bitmap myBitmap;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MainWindowController.mainWindow.getResources().getDisplayMetrics());
        int width = timecircle.getWidth();
        int height = timecircle.getHeight();
        myBitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_circle_display));

        if (height > 0 && width > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(myBitmap, width, height, true);
            if (scaled != null)
                myBitmap = scaled;
        }

        RectF oval = new RectF();
        oval.set(4.0f * px, 4.0f * px, width - 4.0f * px, height - 4.0f * px);

        tempBitmap = imageByDrawingCircleOnImage(myBitmap, ContextCompat.getColor(getContext(), getResources().getIdentifier("time_circle_color", "color", MainWindowController.mainWindow.getPackageName())), (float) degree, oval, 2);

        final Bitmap finalTempBitmap = tempBitmap;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded())
                    return;

                timecircle.setImageDrawable(new BitmapDrawable(getResources(), finalTempBitmap));
            }
        });
    }

    /**
     * Opens the time popover unless the source is 5 or one is already open, then schedules
     * closeTime for 10 s later; resetTrackPopover restarts that timer while the user interacts.
     */
    public void showTrackPopover() {
        if (getActivity() == null || !isAdded())
            return;

        if (UPnP_Manager.CurrentSource == 5)
            return;

        if (timePopUp == null) {
            mHandler.removeCallbacks(closeTime);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            timePopUp = new TimeControlViewController();
            timePopUp.show(fragmentManager, "TimePopUp");
            fragmentTransaction.commit();
            mHandler.postDelayed(closeTime, 10000);
        }
    }

    /**
     * SeekEnd is called before dismiss so the popover can finish any seek in progress. The static
     * handle is not cleared here, so showTrackPopover opens again only after timePopUp is set back
     * to null.
     */
    private void dismissTrackPopover() {
        mHandler.removeCallbacks(closeTime);

        if (timePopUp != null) {
            timePopUp.SeekEnd();
            timePopUp.dismiss();
        }
    }

    /**
     * Restarts the 10 s auto-close only while a popover is open, so it cannot schedule a close for
     * a popover that does not exist.
     */
    public void resetTrackPopover() {
        if (timePopUp != null) {
            mHandler.removeCallbacks(closeTime);
            mHandler.postDelayed(closeTime, 10000);
        }
    }

    /**
     * Opens only while a volume scale is known (bVolEnable), swapping the speaker icon for the
     * numeric level while open. A second call while it is open only reasserts the visibility,
     * without restarting the timer.
     */
    public void showVolumePopover() {
        if (bVolEnable) {
            if (volPopUp == null) {
                mHandler.removeCallbacks(closeVolume);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                volPopUp = new VolumeControlViewController();
                volPopUp.show(fragmentManager, "VolPopUp");
                fragmentTransaction.commit();
                mHandler.postDelayed(closeVolume, 10000);
            }
            currentvoltext.setVisibility(View.VISIBLE);
            totalvoltext.setVisibility(View.VISIBLE);
            volicon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * VolChangeEnd runs before dismiss, and the numeric level is always hidden and the icon
     * restored, even when no popover was open.
     */
    private void dismissVolumePopover() {
        mHandler.removeCallbacks(closeVolume);

        if (volPopUp != null) {
            volPopUp.VolChangeEnd();
            volPopUp.dismiss();
        }

        currentvoltext.setVisibility(View.INVISIBLE);
        totalvoltext.setVisibility(View.INVISIBLE);
        volicon.setVisibility(View.VISIBLE);
    }

    public void resetVolumePopover() {
        if (volPopUp != null) {
            mHandler.removeCallbacks(closeVolume);
            mHandler.postDelayed(closeVolume, 10000);
        }
    }

    /**
     * Closes both popovers and cancels their timers; each dismissal is skipped when its popover is
     * null.
     */
    public void closeAllPopover() {
        dismissTrackPopover();
        dismissVolumePopover();
    }

    /**
     * Static accessors let other views read the last values pushed into this panel without holding
     * an instance.
     */
    public static boolean isbMuteOn() {
        return bMuteOn;
    }

    public static long getCurrentTime() {
        return currentTime;
    }

    public static long getCurrentTotalTime() {
        return currentTotalTime;
    }

    public static long getCurrentVol() {
        return currentVol;
    }

    public static long getCurrentMaxVol() {
        return currentMaxVol;
    }

    /**
     * Returns a new ARGB bitmap the size of image, with image drawn at the origin and an unfilled
     * arc on top: it starts at -90 degrees (12 o'clock) and sweeps degree clockwise, so 90 draws a
     * quarter ring. The stroke width is given in dp and converted with the main window's density.
     */
    public static Bitmap imageByDrawingCircleOnImage(Bitmap image, int color, float degree, RectF oval, float strokeWidth) {

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MainWindowController.mainWindow.getResources().getDisplayMetrics());

        // Create paint brush for drawing
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setStrokeWidth(strokeWidth * px);

        // Get the image's size and then create a canvas to write it
        Bitmap tempBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        // Copy the source image onto the canvas
        tempCanvas.drawBitmap(image, 0, 0, null);

        // draw the arc onto the image
        tempCanvas.drawArc(oval, -90, degree, false, p);

        return tempBitmap;
    }

    /**
     * Like imageByDrawingCircleOnImage, but with a second arc in color2 continuing from the end of
     * the first to degree2. When degree2 is below degree the second sweep is negative and runs
     * back counter-clockwise over the first.
     */
    public static Bitmap imageByDrawing2CircleOnImage(Bitmap image, int color, float degree, RectF oval, float strokeWidth, int color2, float degree2) {

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MainWindowController.mainWindow.getResources().getDisplayMetrics());

        // Create paint brush for drawing
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setStrokeWidth(strokeWidth * px);

        // Get the image's size and then create a canvas to write it
        Bitmap tempBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        // Copy the source image onto the canvas
        tempCanvas.drawBitmap(image, 0, 0, null);

        // draw both arcs onto the image
        tempCanvas.drawArc(oval, -90, degree, false, p);
        p.setColor(color2);
        tempCanvas.drawArc(oval, -90 + degree, degree2 - degree, false, p);

        return tempBitmap;
    }

    /**
     * Scales the rate by 1000 at most twice, keeping one of Hz, kHz or MHz. Whole results print as
     * integers; others print Double.toString cut to maxwidth + 1 characters. For example, 44100
     * gives "44.1 kHz" at width 4 with a space, 48000 gives "48 kHz", and 5644800 at width 2
     * without a space gives "5.6MHz". Zero or negative values give "".
     */
    public static String formatSampleRate(long value, int maxwidth, boolean withSpace) {
        String nssSize = "";

        if (value <= 0) {
            return nssSize;
        }

        double tmp = value;
        int count = 0;
        // The test is strictly greater, so exactly 1000 stays "1000 Hz" rather than becoming "1
        // kHz".
        while (tmp > 1000d && count < 2) {
            tmp /= 1000d;
            ++count;
        }

        String Space = withSpace ? " " : "";

        if (tmp == (long) tmp) {
            nssSize = String.format(Locale.US, "%d%s", (long) tmp, Space);
        } else {
            // Builds a format such as "%.5s " at run time, so the maximum width can vary; the
            // inner call doubles % to keep a literal percent sign.
            final String Dummy = "%%.%ds%s";

            nssSize = String.format(String.format(Locale.US, Dummy, maxwidth + 1, Space), tmp);
        }

        switch (count) {
            case 0:
                nssSize = nssSize + "Hz";
                break;
            case 1:
                nssSize = nssSize + "kHz";
                break;
            case 2:
                nssSize = nssSize + "MHz";
                break;
        }
        return nssSize;
    }

    /**
     * Default form: up to five characters of the scaled number followed by a space, as shown in
     * the main panel.
     */
    public static String formatSampleRate(long value) {
        return formatSampleRate(value, 4, true);
    }

    /**
     * Scales like formatSampleRate but prints four significant digits with %g; for example 320000
     * gives "320.0 kbps" and 1411200 gives "1.411 Mbps". Zero or negative values give "".
     */
    public static String formatBitRate(long value) {
        String nssSize = "";

        if (value <= 0) {
            return nssSize;
        }

        double tmp = value;
        int count = 0;
        while (tmp > 1000d && count < 2) {
            tmp /= 1000d;
            ++count;
        }

        nssSize = String.format(Locale.US, "%.4g", tmp);
        switch (count) {
            case 0:
                nssSize = nssSize + " bps";
                break;
            case 1:
                nssSize = nssSize + " kbps";
                break;
            case 2:
                nssSize = nssSize + " Mbps";
                break;
        }
        return nssSize;
    }

    /**
     * Zero gives ""; any other value, negative included, prints with a " bit" suffix.
     */
    public static String formatBitDepth(long value) {
        if (value == 0)
            return "";
        return String.format(Locale.US, "%d bit", value);
    }

    /**
     * Treats value as whole seconds and prints minutes:seconds, for example 125 gives "2:05".
     * Values of 60000 or more are clamped to 59999, which gives "999:59", and negatives print
     * "---".
     */
    public static String formatTimeValue(long value) {

        String s;

        if (value >= 60000) {
            value = 59999;
        }

        if (value < 0) {
            s = "---";
        } else {
            long min = value / 60;
            long sec = value % 60;
            s = String.format(Locale.US, "%d:%02d", min, sec);
        }
        return s;
    }

    /**
     * Returns the cached placeholder id, computing it only when the cache holds -1; ClearDisplay
     * and LoadTheme reset the cache so a source or theme change picks a new image.
     */
    public int getSourceDrawableBG() {
        if (CoverArtBgResID == -1) {
            CoverArtBgResID = getSourceIDBG();
        }

        return CoverArtBgResID;
    }

    /**
     * Source 3 and source 5 each have their own artwork. Any other source shows the 150x150 blank
     * art when a renderer is selected and the queue holds items, and the larger now-playing blank
     * otherwise.
     */
    public int getSourceIDBG() {
        int RetSrcId;

        switch (UPnP_Manager.CurrentSource) {
            case 3:
                RetSrcId = ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_netaux_150x150);
                break;
            case 5:
                RetSrcId = ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_radio_150x150);
                break;
            default:
                if (LuminController.getInstance().HasSelectedRenderer() && MainWindowController.mainWindow.queueViewController != null && MainWindowController.mainWindow.queueViewController.getListAdapter().getCount() > 0) {
                    RetSrcId = ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_150x150);
                } else {
                    RetSrcId = ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_now_playing_blank);
                }
                break;
        }
        return RetSrcId;
    }

    /**
     * Moves the song info and transport controls between the vertical and horizontal tablet
     * arrangements using fixed dp margins; phones ignore the call, and targets other than LUMIN
     * always get the horizontal arrangement.
     */
    public void SwapViewOrientation(boolean IsVertical) {

        boolean tabletSize = getResources().getBoolean(getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));
        if (tabletSize) {
            UIVertical = IsVertical;

            if (MainWindowController.mainWindow.getAppTarget() != MainWindowController.AppTarget.LUMIN) {
                UIVertical = false;
            }

            View SongInfoView = getActivity().findViewById(getResources().getIdentifier("now_playing_song_info", "id", MainWindowController.mainWindow.getPackageName()));
            FrameLayout.LayoutParams Dummylayout = (FrameLayout.LayoutParams) SongInfoView.getLayoutParams();

            // Switch UI orientation
            if (UIVertical) {
                // The song info block leaves 330 dp on the right in the vertical arrangement and
                // 386 dp in the horizontal one, giving room for the controls placed below.
                Dummylayout.rightMargin = (int) MainWindowController.DimensionConvert(330, "DP");
            } else {
                Dummylayout.rightMargin = (int) MainWindowController.DimensionConvert(386, "DP");
            }

            SongInfoView.setLayoutParams(Dummylayout);
            if (UIVertical) {
                FrameLayout.LayoutParams Dummylayout1 = (FrameLayout.LayoutParams) playbutton.getLayoutParams();
                Dummylayout1.topMargin = (int) MainWindowController.DimensionConvert(15, "DP");
                Dummylayout1.rightMargin = (int) MainWindowController.DimensionConvert(240, "DP");
                playbutton.setLayoutParams(Dummylayout1);

                FrameLayout.LayoutParams Dummylayout2 = (FrameLayout.LayoutParams) prevbutton.getLayoutParams();
                Dummylayout2.topMargin = (int) MainWindowController.DimensionConvert(18, "DP");
                Dummylayout2.rightMargin = (int) MainWindowController.DimensionConvert(295, "DP");
                prevbutton.setLayoutParams(Dummylayout2);

                FrameLayout.LayoutParams Dummylayout3 = (FrameLayout.LayoutParams) nextbutton.getLayoutParams();
                Dummylayout3.topMargin = (int) MainWindowController.DimensionConvert(18, "DP");
                Dummylayout3.rightMargin = (int) MainWindowController.DimensionConvert(191, "DP");
                nextbutton.setLayoutParams(Dummylayout3);

                FrameLayout.LayoutParams Dummylayout4 = (FrameLayout.LayoutParams) repeatbutton.getLayoutParams();
                Dummylayout4.topMargin = (int) MainWindowController.DimensionConvert(60, "DP");
                Dummylayout4.rightMargin = (int) MainWindowController.DimensionConvert(268, "DP");
                repeatbutton.setLayoutParams(Dummylayout4);

                FrameLayout.LayoutParams Dummylayout5 = (FrameLayout.LayoutParams) shufflebutton.getLayoutParams();
                Dummylayout5.topMargin = (int) MainWindowController.DimensionConvert(60, "DP");
                Dummylayout5.rightMargin = (int) MainWindowController.DimensionConvert(218, "DP");
                shufflebutton.setLayoutParams(Dummylayout5);

                FrameLayout.LayoutParams Dummylayout6 = (FrameLayout.LayoutParams) vert1.getLayoutParams();
                Dummylayout6.topMargin = (int) MainWindowController.DimensionConvert(16, "DP");
                Dummylayout6.rightMargin = (int) MainWindowController.DimensionConvert(286, "DP");
                vert1.setLayoutParams(Dummylayout6);

                FrameLayout.LayoutParams Dummylayout7 = (FrameLayout.LayoutParams) vert2.getLayoutParams();
                Dummylayout7.topMargin = (int) MainWindowController.DimensionConvert(16, "DP");
                Dummylayout7.rightMargin = (int) MainWindowController.DimensionConvert(230, "DP");
                vert2.setLayoutParams(Dummylayout7);
            } else {
                FrameLayout.LayoutParams Dummylayout1 = (FrameLayout.LayoutParams) playbutton.getLayoutParams();
                Dummylayout1.topMargin = (int) MainWindowController.DimensionConvert(31, "DP");
                Dummylayout1.rightMargin = (int) MainWindowController.DimensionConvert(284, "DP");
                playbutton.setLayoutParams(Dummylayout1);

                FrameLayout.LayoutParams Dummylayout2 = (FrameLayout.LayoutParams) prevbutton.getLayoutParams();
                Dummylayout2.topMargin = (int) MainWindowController.DimensionConvert(34, "DP");
                Dummylayout2.rightMargin = (int) MainWindowController.DimensionConvert(339, "DP");
                prevbutton.setLayoutParams(Dummylayout2);

                FrameLayout.LayoutParams Dummylayout3 = (FrameLayout.LayoutParams) nextbutton.getLayoutParams();
                Dummylayout3.topMargin = (int) MainWindowController.DimensionConvert(34, "DP");
                Dummylayout3.rightMargin = (int) MainWindowController.DimensionConvert(235, "DP");
                nextbutton.setLayoutParams(Dummylayout3);

                FrameLayout.LayoutParams Dummylayout4 = (FrameLayout.LayoutParams) repeatbutton.getLayoutParams();
                Dummylayout4.topMargin = (int) MainWindowController.DimensionConvert(52, "DP");
                Dummylayout4.rightMargin = (int) MainWindowController.DimensionConvert(190, "DP");
                repeatbutton.setLayoutParams(Dummylayout4);

                FrameLayout.LayoutParams Dummylayout5 = (FrameLayout.LayoutParams) shufflebutton.getLayoutParams();
                Dummylayout5.topMargin = (int) MainWindowController.DimensionConvert(16, "DP");
                Dummylayout5.rightMargin = (int) MainWindowController.DimensionConvert(190, "DP");
                shufflebutton.setLayoutParams(Dummylayout5);

                FrameLayout.LayoutParams Dummylayout6 = (FrameLayout.LayoutParams) vert1.getLayoutParams();
                Dummylayout6.topMargin = (int) MainWindowController.DimensionConvert(32, "DP");
                Dummylayout6.rightMargin = (int) MainWindowController.DimensionConvert(330, "DP");
                vert1.setLayoutParams(Dummylayout6);

                FrameLayout.LayoutParams Dummylayout7 = (FrameLayout.LayoutParams) vert2.getLayoutParams();
                Dummylayout7.topMargin = (int) MainWindowController.DimensionConvert(32, "DP");
                Dummylayout7.rightMargin = (int) MainWindowController.DimensionConvert(274, "DP");
                vert2.setLayoutParams(Dummylayout7);
            }
            // Dividers are switched only while shuffle is visible, that is in the full transport
            // layout, so the hidden states set by UpdateAppearance for sources 3 and 5 are not
            // undone.
            if (shufflebutton.getVisibility() == View.VISIBLE)
                if (UIVertical) {
                    hori.setVisibility(View.INVISIBLE);
                    vert3.setVisibility(View.VISIBLE);
                } else {
                    hori.setVisibility(View.VISIBLE);
                    vert3.setVisibility(View.INVISIBLE);
                }
        }
    }
}
