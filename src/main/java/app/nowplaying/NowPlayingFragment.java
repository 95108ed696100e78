/*
 * Android fragment that shows the now-playing screen for the current renderer: cover art, title,
 * artist and album, transport buttons, repeat and shuffle, like and unlike buttons, a time bar, a
 * volume bar and audio format details. onCreateView picks one of three layouts, binds views in
 * findView, fetches the activity-scoped PlayerViewModel and wires click handlers in config. That
 * order matters because config draws the cover art from the view model at once. From onResume to
 * onPause, observers follow LiveData on the shared AppSettings and on the view model, and many of
 * them funnel into updateControls, updateVolumeUi, updateSongInfo or the cover loader. User
 * actions go back to the view model through its methods.
 */
package app.nowplaying;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.widget.ExtendPressView;

import app.amazon.AmazonSource;
import app.browse2.InputSource;
import app.browse2.MediaItem;
import app.browse2.StreamService;
import app.ConfigManager;
import app.device.AudioProperties;
import app.device.PlaybackState;
import app.device.SourceType;
import app.model.ArtworkMode;
import app.model.RepeatMode;
import app.player.PlayerViewModel;
import app.renderer.RendererController;
import app.resource.BoolIds;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ThemeColors;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NowPlayingFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the page mode; isExpandMode reads it back with
     * DEFAULT_MODE as the fallback.
     */
    public static String PAGE_MODE_ARG = "NOW_PLYING_PAGE_MODE";
    /**
     * Page mode that asks for the expanded layout; it only takes effect when the
     * now_play_support_expend resource boolean is also true.
     */
    public static int EXPAND_MODE = 1;
    /**
     * Page mode used when no argument was given; any stored value other than EXPAND_MODE behaves
     * the same way.
     */
    public static int DEFAULT_MODE = 0;
    /**
     * Log tag passed to Logger2 by the duration observer and by updateControls.
     */
    public static final String TAG = "r1.x1";
    /**
     * Activity-scoped view model, the same instance any other fragment of this activity gets from
     * ViewModelProvider; assigned in setupViewModel and used by nearly every listener and observer
     * below.
     */
    public PlayerViewModel viewModel;
    public View controllerLayout;
    public TextView bitRateText;
    /**
     * Sequence number bumped on every rendererAmazonPlayMode change, so a delayed button update
     * can tell whether a newer change arrived in the meantime.
     */
    public int observerCounter;
    public View barLayout;
    public ImageView shuffleButton;
    public View shufflePressArea;
    public ImageView unlikeButton2;
    public ImageView horiDivider;
    public ImageView vertDivider1;
    public ImageView vertDivider2;
    public ImageView vertDivider3;
    public ImageView likeButton2;
    /**
     * Reference view grouped with likeButton2 and unlikeButton2 in the list that updateControls
     * passes to setVisibleGoneExcept as its last step.
     */
    public View likeRefView;

    public NowPlayingFragment() {}

    /**
     * Stores the mode in the arguments bundle rather than a constructor parameter, because the
     * framework restores arguments when it recreates the fragment. Pass EXPAND_MODE or
     * DEFAULT_MODE; any other value behaves like DEFAULT_MODE.
     */
    public static NowPlayingFragment newInstance(int param1) {
        NowPlayingFragment fragment = new NowPlayingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_MODE_ARG, param1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reports expanded mode only when the stored argument equals EXPAND_MODE and the resource
     * boolean also allows it. With no arguments the mode falls back to DEFAULT_MODE, so the result
     * is false; with EXPAND_MODE stored but the resource false, the result is false as well.
     * onCreateView consults it only when the tablet UI is off.
     */
    public final boolean isExpandMode() {
        Bundle bundle = getArguments();
        int param = DEFAULT_MODE;
        if (bundle != null) {
            param = bundle.getInt(PAGE_MODE_ARG,DEFAULT_MODE);
        }
        boolean modeStatus = (param == EXPAND_MODE);
        boolean supportedExpend = NowPlayingFragment.this.getResources().getBoolean(BoolIds.now_play_support_expend);
        return modeStatus && supportedExpend;
    }

    /**
     * Optional press wrappers around the transport buttons; findViewById leaves them null when the
     * inflated layout lacks them, so config and the capability checks in updateControls test them
     * for null before use.
     */
    public ExtendPressView playExtendPress;
    public ExtendPressView prevExtendPress;
    public ExtendPressView nextExtendPress;

    /**
     * Attaches every click, touch and long-press handler, then draws the initial cover art. The
     * handlers only forward to the view model. updateCoverArt at the end reads the view model
     * immediately, so setupViewModel has to run before this method.
     */
    private void config(Bundle bundle) {

        playButton.setOnClickListener(v -> NowPlayingFragment.this.viewModel.togglePlayback());
        if (playExtendPress != null) { playExtendPress.setExtendView(playButton);
        }
        prevButton.setOnClickListener(v -> NowPlayingFragment.this.viewModel.resetPlayer());
        if (prevExtendPress != null) { prevExtendPress.setExtendView(prevButton); }
        nextButton.setOnClickListener(v -> NowPlayingFragment.this.viewModel.skipForward());
        if (nextExtendPress != null) { nextExtendPress.setExtendView(nextButton); }

        // Repeat can be cycled from the button or from up to two optional press areas, all making
        // the same cycleRepeat call; shuffle below follows the same pattern with one press area.
        repeatButton.setOnClickListener(v -> NowPlayingFragment.this.viewModel.cycleRepeat());
        if (repeatPressArea != null) { repeatPressArea.setOnClickListener(v -> NowPlayingFragment.this.viewModel.cycleRepeat()); }
        if (repeatPressArea2 != null) { repeatPressArea2.setOnClickListener(v -> NowPlayingFragment.this.viewModel.cycleRepeat()); }

        shuffleButton.setOnClickListener(v -> NowPlayingFragment.this.viewModel.toggleShuffle());

        if (shufflePressArea != null) { shufflePressArea.setOnClickListener(v -> NowPlayingFragment.this.viewModel.toggleShuffle()); }

        // Passes the negation of isPaused to playAmazonLike and flips the paused flag locally only
        // when that call returns true, so a refused request leaves the flag as it was.
        // likeObserver redraws both like icons from pausedLive.
        likeButton.setOnClickListener(v -> {
            if (NowPlayingFragment.this.viewModel.playAmazonLike(!NowPlayingFragment.this.viewModel.isPaused())) {
                NowPlayingFragment.this.viewModel.togglePaused();
            }
        });
        // Same handler as likeButton, so both like controls act alike in whichever layout holds
        // them.
        likeButton2.setOnClickListener(v -> {
            if (NowPlayingFragment.this.viewModel.playAmazonLike(!NowPlayingFragment.this.viewModel.isPaused())) {
                NowPlayingFragment.this.viewModel.togglePaused();
            }
        });

        // Mirrors the like handler, using the muted flag and playAmazonDislike; unlikeObserver
        // redraws both unlike icons from mutedLive.
        unlikeButton.setOnClickListener(v -> {
            if (NowPlayingFragment.this.viewModel.playAmazonDislike(!NowPlayingFragment.this.viewModel.isMuted())) {
                NowPlayingFragment.this.viewModel.toggleMuted();
            }
        });
        unlikeButton2.setOnClickListener(v -> {
            if (NowPlayingFragment.this.viewModel.playAmazonDislike(!NowPlayingFragment.this.viewModel.isMuted())) {
                NowPlayingFragment.this.viewModel.toggleMuted();
            }
        });

        coverArt.setOnClickListener(v -> NowPlayingFragment.this.viewModel.openNowPlaying());

        // remember the screen position of the touch for the long-press handler
        coverArt.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN updates touchX and touchY. It adds the view's screen origin to the
            // event's view-local coordinates; for example, a view at (40, 300) touched at (25, 60)
            // stores (65, 360). Returning false leaves the event unconsumed, so the click and
            // long-click listeners still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Point pos = UiUtils.getLocationOnScreen(v);
                touchX = pos.x + (int) event.getX();
                touchY = pos.y + (int) event.getY();
            }
            return false;
        });

        // A tap on the info area calls openNowPlayingFull, while a tap on the cover art calls
        // openNowPlaying.
        infoBackground.setOnClickListener(v -> NowPlayingFragment.this.viewModel.openNowPlayingFull());

        // Same coordinate capture as for the cover art, so whichever of the two views is
        // long-pressed, touchX and touchY hold the point where that press began.
        infoBackground.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Point pos = UiUtils.getLocationOnScreen(v);
                touchX = pos.x + (int) event.getX();
                touchY = pos.y + (int) event.getY();
            }
            return false;
        });

        // A long press reports the screen point recorded on ACTION_DOWN, which always arrives
        // before the long-press timeout. The boolean from publishSelection is returned as the
        // listener result and so decides whether the long press counts as consumed.
        coverArt.setOnLongClickListener(v -> NowPlayingFragment.this.viewModel.publishSelection(touchX,touchY));
        infoBackground.setOnLongClickListener(v -> NowPlayingFragment.this.viewModel.publishSelection(touchX,touchY));

        // Tapping the time bar calls seekFromUi and tapping the volume bar calls
        // showControlsLocked; neither passes the tap position.
        timeProgress.setOnClickListener(v -> NowPlayingFragment.this.viewModel.seekFromUi());
        volumeProgress.setOnClickListener(v -> NowPlayingFragment.this.viewModel.showControlsLocked());

        updateCoverArt();
    }

    /**
     * Looks up every view the fragment drives. Ids missing from the inflated layout come back as
     * null, which is why the extend-press views and press areas are null-checked elsewhere. Views
     * used without checks, such as playButton or bitRateText, must exist in all three layouts.
     */
    private void findView(View rootView) {
        playButton = rootView.findViewById(ViewIds.v_now_playing_play);
        prevButton = rootView.findViewById(ViewIds.v_now_playing_prev);
        nextButton = rootView.findViewById(ViewIds.v_now_playing_next);
        playExtendPress = rootView.findViewById(ViewIds.v_now_playing_play_extend_press);
        prevExtendPress = rootView.findViewById(ViewIds.v_now_playing_prev_extend_press);
        nextExtendPress = rootView.findViewById(ViewIds.v_now_playing_next_extend_press);
        repeatButton = rootView.findViewById(ViewIds.v_now_playing_repeat);
        repeatPressArea = rootView.findViewById(ViewIds.v_now_playing_repeat_press_area);
        repeatPressArea2 = rootView.findViewById(ViewIds.v_now_playing_repeat_press_area2);
        shuffleButton = rootView.findViewById(ViewIds.v_now_playing_shuffle);
        shufflePressArea = rootView.findViewById(ViewIds.v_now_playing_shuffle_press_area);
        likeButton = rootView.findViewById(ViewIds.v_now_playing_like);
        unlikeButton = rootView.findViewById(ViewIds.v_now_playing_unlike);
        likeButton2 = rootView.findViewById(ViewIds.v_now_playing_like2);
        unlikeButton2 = rootView.findViewById(ViewIds.v_now_playing_unlike2);
        likeRefView = rootView.findViewById(ViewIds.v_like2_ref);
        timeProgress = rootView.findViewById(ViewIds.pb_now_playing_time);
        currentTimeText = rootView.findViewById(ViewIds.tv_now_playing_current_time);
        totalTimeText = rootView.findViewById(ViewIds.tv_now_playing_total_time);
        volumeProgress = rootView.findViewById(ViewIds.pb_now_playing_vol);
        currentVolText = rootView.findViewById(ViewIds.tv_now_playing_current_vol);
        totalVolText = rootView.findViewById(ViewIds.tv_now_playing_total_vol);
        volumeIcon = rootView.findViewById(ViewIds.iv_now_playing_vol);
        radioModeIcon = rootView.findViewById(ViewIds.iv_now_playing_radio_mode);
        amazonMixIcon = rootView.findViewById(ViewIds.iv_now_playing_amazon_mix);
        songIcon = rootView.findViewById(ViewIds.iv_now_playing_song_icon);
        songText = rootView.findViewById(ViewIds.tv_now_playing_song);
        artistText = rootView.findViewById(ViewIds.tv_now_playing_artist);
        albumText = rootView.findViewById(ViewIds.tv_now_playing_album);
        coverArt = rootView.findViewById(ViewIds.iv_now_playing_cover_art);
        mqaIcon = rootView.findViewById(ViewIds.iv_cover_mqa);
        this.controllerLayout = rootView.findViewById(ViewIds.cl_now_playing_controller);
        barLayout = rootView.findViewById(ViewIds.cl_now_playing_bar);

        horiDivider = rootView.findViewById(ViewIds.now_playing_hori_div);
        vertDivider1 = rootView.findViewById(ViewIds.now_playing_vert_div_1);
        vertDivider2 = rootView.findViewById(ViewIds.now_playing_vert_div_2);
        vertDivider3 = rootView.findViewById(ViewIds.now_playing_vert_div_3);

        codecText = rootView.findViewById(ViewIds.tv_now_playing_codec);
        sampleRateText = rootView.findViewById(ViewIds.tv_now_playing_sample_rate);
        bitDepthText = rootView.findViewById(ViewIds.tv_now_playing_bit_depth);
        bitRateText = rootView.findViewById(ViewIds.tv_now_playing_bit_rate);
        deEmphasisText = rootView.findViewById(ViewIds.tv_now_playing_de_em_inv_ph);
        infoBackground = rootView.findViewById(ViewIds.v_info_bk);
    }

    /**
     * Chooses the placeholder image handed to the artwork loader, resolving each candidate through
     * UiUtils.getThemeResourceId with the context. Cases are tried in order: no current renderer,
     * SOURCE_TYPE_NETAUX, radio, SOURCE_TYPE_AMAZON_MUSIC, then every other source. Within most
     * cases, shadow off picks the flat variant, shadow on with the tablet UI picks the 150 shadow
     * variant, and shadow on without it picks the plain shadow variant. For example, radio with
     * the shadow on and the tablet UI off gives cover_art_radio_with_shadow.
     */
    private int getCoverArtId(Context context) {

        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        boolean modeTablet = appConfig.showTabletUI();
        boolean artworkShadow = appConfig.showArtworkShadow();
        SourceType source = this.viewModel.sourceType;

        // A null renderer UUID wins over the source type, so with no renderer selected the
        // now-playing placeholder shows whatever sourceType holds.
        if (appConfig.currentRendererUUID.getValue() == null) {
            if (!artworkShadow) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
            } else if (modeTablet) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_150_with_shadow);
            } else {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_with_shadow);
            }
        } else if (source == SourceType.SOURCE_TYPE_NETAUX) {
            // The service comes from statusLive, the same value updateSongInfo uses for its logo.
            // TidalConnect, VeltabexConnect and Plex each get their own vertical image with no
            // shadow variants; any other value, including null, falls back to the netaux art.
            StreamService status = this.viewModel.statusLive.getValue();
            if (status  == StreamService.TidalConnect) {
                return UiUtils.getThemeResourceId(context, ColorIds.tidal_connect_vertical);
            } else if (status  == StreamService.VeltabexConnect) {
                return UiUtils.getThemeResourceId(context, ColorIds.veltabex_connect_vertical);
            } else if (status  == StreamService.Plex) {
                return UiUtils.getThemeResourceId(context, ColorIds.plex_vertical);
            } else {
                if (!artworkShadow) {
                    return UiUtils.getThemeResourceId(context, ColorIds.cover_art_netaux_150x150);
                } else if (modeTablet) {
                    return UiUtils.getThemeResourceId(context, ColorIds.cover_art_netaux_150_with_shadow);
                } else {
                    return UiUtils.getThemeResourceId(context, ColorIds.cover_art_netaux_with_shadow);
                }
            }
        } else if (source == SourceType.SOURCE_TYPE_RADIO) {
            if (!artworkShadow) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_150x150);
            } else if (modeTablet) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_150_with_shadow);
            } else {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_with_shadow);
            }
        } else if (source == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            // Here and in the fallback below, a non-empty playlist id array selects the blank
            // frame, while a null or empty array selects the now-playing placeholder.
            int[] amazonPlayIds = RendererController.getInstance().getAmazonPlaylistIds();
            if (amazonPlayIds != null && amazonPlayIds.length > 0) {
                if (!artworkShadow) {
                    return UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150);
                } else if (modeTablet) {
                    return UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150_with_shadow);
                } else {
                    return UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow);
                }
            } else if (!artworkShadow) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
            } else if (modeTablet) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_150_with_shadow);
            } else {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_with_shadow);
            }
        }
        // Sources with no case above land here, including the songcast, spotify and unknown types;
        // the renderer-wide playlist decides between the blank frame and the placeholder.
        int[] playIds = RendererController.getInstance().getPlaylistIds();
        if (playIds != null && playIds.length > 0) {
            if (!artworkShadow) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150);
            } else if (modeTablet) {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150_with_shadow);
            } else {
                return UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow);
            }
        } else if (!artworkShadow) {
            return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
        } else if (modeTablet) {
            return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_150_with_shadow);
        } else {
            return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_with_shadow);
        }
    }

    /**
     * Reloads the cover from the view model's current artworkLive value with the matching
     * placeholder. Nothing happens while the fragment has no context. It runs from config and on
     * every non-null shadow setting change; coverArtObserver does the same with the value it
     * receives.
     */
    public final void updateCoverArt() {

        InputSource source = this.viewModel.artworkLive.getValue();
        Context context = getContext();
        if (context != null) {
            ArtworkLoader.loadArtworkDefault(context, coverArt, source, getCoverArtId(context));
        }
    }

    /**
     * Shows the volume as current over total; for example, 35 and 100 give "35" and "/100". A
     * total of zero or less clears both texts.
     */
    public void updateVolumeText(int current, int total) {
        if (total > 0) {
            currentVolText.setText(Integer.toString(current));
            totalVolText.setText("/"+total);
        } else {
            currentVolText.setText("");
            totalVolText.setText("");
        }
    }
    /**
     * A null value skips the bar and text but still refreshes the volume row's visibility. With a
     * positive maximum, the bar shows the raw level against it; for example, 30 with max 80 fills
     * 30 of 80. With no maximum, the bar is reset to 0 of 100 and updateVolumeText clears the
     * texts.
     */
    public final void updateVolume(Integer value) {

        if (value != null) {
            int max = this.viewModel.maxVolume;
            if (max > 0) {
                volumeProgress.setProgress(value);
                volumeProgress.setMax(max);
            } else {
                volumeProgress.setProgress(0);
                volumeProgress.setMax(100);
            }
            updateVolumeText(value,max);
        }
        updateVolumeUi();

    }

    /**
     * Picks the layout by priority: the tablet layout when the tablet UI setting is on, otherwise
     * the expand layout when isExpandMode holds, otherwise the default. findView, setupViewModel
     * and config then run in that order, because config needs both the bound views and the view
     * model. Observers are attached in onResume, not here.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {

        boolean modeTablet = ConfigManager.getInstance().getAppConfig().showTabletUI();
        boolean modeExpand = isExpandMode();

        View result = inflater.inflate(
                modeTablet ? LayoutIds.fragment_now_playing_tablet :
                        modeExpand ?  LayoutIds.fragment_now_playing_expand :
                        LayoutIds.fragment_now_playing, container, false);
        findView(result);
        setupViewModel();
        config(state);
        return result;
    }

    /**
     * Detaches every observer when the fragment leaves the resumed state, so nothing redraws the
     * screen while it is paused.
     */
    @Override public void onPause() {
        super.onPause();;
        pauseViewModel();
    }

    /**
     * Reattaches the observers. Because the fragment is their lifecycle owner and is resumed, each
     * LiveData that holds a value delivers it at once, which repaints the screen from current
     * state.
     */
    @Override public void onResume() {
        super.onResume();;
        resumeViewModel();
    }

    /**
     * Shows or dismisses the VolumeDialog in the child fragment manager. The tag lookup keeps at
     * most one copy: showing is skipped when the tag is already registered, and dismissing only
     * acts when the tagged fragment is a VolumeDialog.
     */
    public void updateDialog(boolean visible) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (visible) {
            if (fragmentManager.findFragmentByTag(VolumeDialog.TAG) == null) {
                new VolumeDialog().show(fragmentManager,VolumeDialog.TAG);
            }
        } else {
            Fragment dialog = fragmentManager.findFragmentByTag(VolumeDialog.TAG);
            if (dialog instanceof VolumeDialog) { ((VolumeDialog)dialog).dismiss(); }
        }
    }

    /**
     * This list and the one in resumeViewModel pair each LiveData with the same observer field;
     * keep the two in step when adding or removing an observer.
     */
    public void pauseViewModel() {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        appConfig.rendererCurrentState.removeObserver(currentStateObserver);
        appConfig.rendererMuteState.removeObserver(muteObserver);
        appConfig.rendererRepeatState.removeObserver(repeatStateObserver);
        appConfig.rendererShuffleState.removeObserver(shuffleStateObserver);
        appConfig.rendererAmazonPlayMode.removeObserver(amazonPlayModeObserver);
        appConfig.artworkShadowLive.removeObserver(artworkShadowObserver);
        appConfig.steamIconLocationLive.removeObserver(steamIconObserver);
        appConfig.playlistUpdated.removeObserver(playlistObserver);
        appConfig.rendererCurrentBitRate.removeObserver(bitRateObserver);
        appConfig.rendererCurrentBitDepthStr.removeObserver(bitDepthObserver);
        appConfig.rendererCurrentSamplingRateStr.removeObserver(samplingRateObserver);
        appConfig.rendererCurrentAudioProp.removeObserver(audioPropObserver);
        appConfig.rendererCurrentCodecStr.removeObserver(codecObserver);
        appConfig.rendererCanRepeat.removeObserver(canRepeatObserver);
        appConfig.rendererCanShuffle.removeObserver(canShuffleObserver);
        appConfig.rendererCanSkipNext.removeObserver(canSkipNextObserver);
        appConfig.rendererCanSkipPrev.removeObserver(canSkipPrevObserver);
        appConfig.rendererCanSeek.removeObserver(canSeekObserver);
        appConfig.rendererCanPause.removeObserver(canPauseObserver);

        this.viewModel.rendererName.removeObserver(titleObserver);
        this.viewModel.sourceLive.removeObserver(rendererStateObserver);
        this.viewModel.mediaLive.removeObserver(connectionObserver);
        this.viewModel.getPlaying().removeObserver(mixDialogObserver);
        this.viewModel.getLocked().removeObserver(dialogObserver);
        this.viewModel.volumeLive.removeObserver(volumeLevelObserver);
        this.viewModel.progressLive.removeObserver(durationObserver);
        this.viewModel.titleLive.removeObserver(songTitleObserver);
        this.viewModel.statusLive.removeObserver(songTitleLocationObserver);
        this.viewModel.artistLive.removeObserver(artistObserver);
        this.viewModel.albumLive.removeObserver(albumObserver);
        this.viewModel.artworkLive.removeObserver(coverArtObserver);
        this.viewModel.shuffleLive.removeObserver(shuffleModeObserver);
        this.viewModel.repeatLive.removeObserver(repeatModeObserver);
        this.viewModel.pausedLive.removeObserver(likeObserver);
        this.viewModel.mutedLive.removeObserver(unlikeObserver);
    }

    /**
     * While the renderer name is null or empty, this hides the controller, the bar and the mix
     * icon; otherwise it shows the controller and bar. The mix icon is not made visible again
     * here.
     */
    public final Observer<String> titleObserver = rendererTitle -> {
        if (TextUtils.isEmpty(rendererTitle)) {
            NowPlayingFragment.this.controllerLayout.setVisibility(View.INVISIBLE);
            NowPlayingFragment.this.amazonMixIcon.setVisibility(View.GONE);
            NowPlayingFragment.this.barLayout.setVisibility(View.INVISIBLE);
        } else {
            NowPlayingFragment.this.controllerLayout.setVisibility(View.VISIBLE);
            NowPlayingFragment.this.barLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Follows getLocked(): opens or closes the volume dialog, then recomputes the volume row,
     * where a locked state keeps only the icon in its visible list.
     */
    public final Observer<Boolean> dialogObserver = visible -> {
        NowPlayingFragment.this.updateDialog(visible);
        NowPlayingFragment.this.updateVolumeUi();
    };

    /**
     * Follows getPlaying(): only an exact Boolean.TRUE opens the TimeControlDialog, while false
     * and null both close it. The close path accepts any DialogFragment under that tag.
     */
    public final Observer<Boolean> mixDialogObserver = visible -> {
        FragmentManager fragmentManager = NowPlayingFragment.this.getChildFragmentManager();

        if (visible == Boolean.TRUE) {
            if (fragmentManager.findFragmentByTag(TimeControlDialog.TAG) == null) {
                new TimeControlDialog().show(fragmentManager, TimeControlDialog.TAG);
            }
        } else {
            Fragment dialog = fragmentManager.findFragmentByTag(TimeControlDialog.TAG);
            if (dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismiss();
            }
        }
    };

    /**
     * Screen position where the last press on the cover art or info area began; the touch
     * listeners write it and the long-press listeners read it.
     */
    public int touchX;

    public int touchY;

    /**
     * This and the next observers redraw through updateControls. Each passes the value it received
     * and takes the other arguments from current state: rendererCurrentState for playback, and
     * whether currentMedia is set for the connection flag.
     */
    public final Observer<SourceType> rendererStateObserver = rendererState -> {
        NowPlayingFragment.this.updateControls(rendererState, ConfigManager.getInstance().getAppConfig().rendererCurrentState.getValue(), NowPlayingFragment.this.viewModel.currentMedia != null);
    };

    /**
     * The controller shows only when both a media item and a renderer name are present. The item's
     * presence is passed as the connection flag, which decides whether the format texts appear.
     */
    public final Observer<MediaItem> connectionObserver = rendererConnection -> {
        NowPlayingFragment.this.controllerLayout.setVisibility(rendererConnection == null || TextUtils.isEmpty(NowPlayingFragment.this.viewModel.rendererName.getValue()) ? View.INVISIBLE : View.VISIBLE);

        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        NowPlayingFragment.this.updateControls(NowPlayingFragment.this.viewModel.sourceType, appConfig.rendererCurrentState.getValue(), rendererConnection != null);
    };

    public final Observer<PlaybackState> currentStateObserver = observerState -> {
        NowPlayingFragment.this.updateControls(NowPlayingFragment.this.viewModel.sourceType, observerState, NowPlayingFragment.this.viewModel.currentMedia != null);
    };

    /**
     * Swaps the volume icon between muted and normal when the state is known and a context exists.
     * It then recomputes the volume row, which happens even for a null state.
     */
    public final Observer<Boolean> muteObserver = observerMute -> {
        Context context = NowPlayingFragment.this.getContext();
        if (observerMute != null && context != null) {
            if (observerMute) {
                NowPlayingFragment.this.volumeIcon.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_volume_muted));
            } else {
                NowPlayingFragment.this.volumeIcon.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_volume));
            }
        }

        NowPlayingFragment.this.updateVolumeUi();
    };

    /**
     * Renderer repeat and shuffle changes only ask the view model to refresh; the button icons are
     * drawn by repeatModeObserver and shuffleModeObserver.
     */
    public final Observer<RepeatMode> repeatStateObserver = observerRepeat -> NowPlayingFragment.this.viewModel.refreshRepeat();

    public final Observer<Boolean> shuffleStateObserver = observerShuffle -> NowPlayingFragment.this.viewModel.refreshShuffle();

    /**
     * After the refresh call, the button visibility is updated 600 ms later, and only while the
     * source is SOURCE_TYPE_AMAZON_MUSIC.
     */
    public final Observer<Integer> amazonPlayModeObserver = observerPlayMode -> {
        NowPlayingFragment.this.viewModel.refreshShuffleRepeat();
        // only the latest play-mode change updates the buttons after the delay
        final int checkCounter = ++NowPlayingFragment.this.observerCounter;
        NowPlayingFragment.this.repeatButton.postDelayed(() -> {
            if (checkCounter == NowPlayingFragment.this.observerCounter) {
                if (NowPlayingFragment.this.viewModel.sourceType == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
                    NowPlayingFragment.this.repeatButton.setVisibility(NowPlayingFragment.this.viewModel.canRepeat() ? View.VISIBLE : View.INVISIBLE);
                    NowPlayingFragment.this.shuffleButton.setVisibility(NowPlayingFragment.this.viewModel.canShuffle() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        },600);
    };

    /**
     * REPEAT shows repeat-on and REPEAT1 shows repeat-one; any other value, including null, shows
     * repeat-off.
     */
    public final Observer<RepeatMode> repeatModeObserver = observerRepeatMode -> {
        Context context = NowPlayingFragment.this.getContext();
        if (context != null) {
            if (observerRepeatMode == RepeatMode.REPEAT) {
                NowPlayingFragment.this.repeatButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_repeat_on));
            } else if (observerRepeatMode == RepeatMode.REPEAT1) {
                NowPlayingFragment.this.repeatButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_repeat_one));
            } else {
                NowPlayingFragment.this.repeatButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_repeat_off));
            }
        }
    };

    /**
     * Only an exact Boolean.TRUE shows shuffle-on; false and null both show shuffle-off.
     */
    public final Observer<Boolean> shuffleModeObserver = observerShuffleMode -> {
        Context context = NowPlayingFragment.this.getContext();
        if (context != null) {
            if (observerShuffleMode == Boolean.TRUE) {
                NowPlayingFragment.this.shuffleButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_shuffle_on));
            } else {
                NowPlayingFragment.this.shuffleButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_shuffle_off));
            }
        }
    };

    /**
     * Both like buttons always get the same icon; a null value or a missing context leaves them
     * unchanged.
     */
    public final Observer<Boolean> likeObserver = observerLike -> {
        Context context = NowPlayingFragment.this.getContext();
        if (context != null && observerLike != null) {
            NowPlayingFragment.this.likeButton.setImageResource(UiUtils.getThemeResourceId(context, observerLike ? ColorIds.controls_icon_like_on : ColorIds.controls_icon_like_off));
            NowPlayingFragment.this.likeButton2.setImageResource(UiUtils.getThemeResourceId(context, observerLike ? ColorIds.controls_icon_like_on : ColorIds.controls_icon_like_off));
        }
    };

    /**
     * Same rule as the like icons, applied to both unlike buttons from mutedLive.
     */
    public final Observer<Boolean> unlikeObserver = observerUnlike -> {
        Context context = NowPlayingFragment.this.getContext();
        if (context != null && observerUnlike != null) {
            NowPlayingFragment.this.unlikeButton.setImageResource(UiUtils.getThemeResourceId(context, observerUnlike ? ColorIds.controls_icon_unlike_on : ColorIds.controls_icon_unlike_off));
            NowPlayingFragment.this.unlikeButton2.setImageResource(UiUtils.getThemeResourceId(context, observerUnlike ? ColorIds.controls_icon_unlike_on : ColorIds.controls_icon_unlike_off));
        }
    };

    /**
     * Shadow changes reload the cover because getCoverArtId picks different placeholders with the
     * shadow on or off.
     */
    public final Observer<Boolean> artworkShadowObserver = observeArtworkShadow -> {
        if (observeArtworkShadow != null) {
            updateCoverArt();
        }
    };

    /**
     * The location setting decides where updateSongInfo puts the service logo, so a change reruns
     * it with the current title and service.
     */
    public final Observer<Integer> steamIconObserver = observerSteamIcon -> {
        if (observerSteamIcon != null) {
            StreamService location = NowPlayingFragment.this.viewModel.statusLive.getValue();
            NowPlayingFragment.this.updateSongInfo(NowPlayingFragment.this.viewModel.titleLive.getValue(),location);
        }
    };

    /**
     * Redraws the controls only when the value differs from the last one seen. lastPlaylistSize
     * starts at 0, so a first value of 0 is skipped; a change from 5 to 7 redraws once and stores
     * 7. The default source branch in updateControls reads the playlist to choose between enabled
     * and disabled transport icons.
     */
    public final Observer<Integer> playlistObserver = playlistUpdated -> {
        if (playlistUpdated != null && playlistUpdated != NowPlayingFragment.this.lastPlaylistSize) {
            NowPlayingFragment.this.lastPlaylistSize = playlistUpdated;
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            NowPlayingFragment.this.updateControls(NowPlayingFragment.this.viewModel.sourceType, appConfig.rendererCurrentState.getValue(), NowPlayingFragment.this.viewModel.currentMedia != null);
        }
    };

    /**
     * The bit depth and sample rate observers set their own text and then recompute the bit rate,
     * because updateBitRate reads all three values and they can arrive in any order.
     */
    public final Observer<Integer> bitRateObserver = rate -> {
        NowPlayingFragment.this.updateBitRate();
    };

    public final Observer<String> bitDepthObserver = s -> {
        NowPlayingFragment.this.bitDepthText.setText(s);
        NowPlayingFragment.this.updateBitRate();
    };

    public final Observer<String> samplingRateObserver = s -> {
        NowPlayingFragment.this.sampleRateText.setText(s);
        NowPlayingFragment.this.updateBitRate();
    };
    /**
     * Converts the audio properties to a label with UiUtils.getAudioFormatLabel and shows it in
     * deEmphasisText.
     */
    public final Observer<AudioProperties> audioPropObserver = audioProp -> {
        Context context = NowPlayingFragment.this.getContext();
        String value = UiUtils.getAudioFormatLabel(context, audioProp);
        NowPlayingFragment.this.deEmphasisText.setText(value);
    };

    public final Observer<String> codecObserver = s ->
            NowPlayingFragment.this.codecText.setText(s)
            ;

    /**
     * Shows the bit rate only when both the sample rate and bit depth strings are non-empty. All
     * three values are read from AppSettings rather than from whichever observer triggered the
     * call. A null rate clears the text as well.
     */
    public final void updateBitRate() {

        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        String sampleRate = appConfig.rendererCurrentSamplingRateStr.getValue();
        if (TextUtils.isEmpty(sampleRate) || TextUtils.isEmpty(appConfig.rendererCurrentBitDepthStr.getValue())) {

            NowPlayingFragment.this.bitRateText.setText("");
        } else {
            Integer bitRateValue = appConfig.rendererCurrentBitRate.getValue();
            String bitRate = (bitRateValue != null) ? UiUtils.formatBitRate(bitRateValue) : "";
            NowPlayingFragment.this.bitRateText.setText(bitRate);
        }
    }

    /**
     * These capability changes trigger a full updateView; its final checks consult the view
     * model's canRepeat, canShuffle, canSkipPrevious and canSkipNext to hide controls.
     */
    public final Observer<Boolean> canRepeatObserver = changedRepeat -> {
        NowPlayingFragment.this.updateView();
    };

    public final Observer<Boolean> canShuffleObserver = changedShuffle -> {
        NowPlayingFragment.this.updateView();
    };

    public final Observer<Boolean> canSkipNextObserver = changedSkipNext -> {
        NowPlayingFragment.this.updateView();
    };

    public final Observer<Boolean> canSkipPrevObserver = changedSkipPrev -> {
        NowPlayingFragment.this.updateView();
    };

    /**
     * The seek capability is forwarded to the view model's onMuteChanged rather than redrawing
     * here.
     */
    public final Observer<Boolean> canSeekObserver = changedSeek -> NowPlayingFragment.this.viewModel.onMuteChanged(changedSeek);

    public final Observer<Boolean> canPauseObserver = changedPause -> NowPlayingFragment.this.updateView();

    /**
     * Volume level changes go to updateVolume, which sets the bar and texts and then the volume
     * row's visibility.
     */
    public final Observer<Integer> volumeLevelObserver = observerVolume -> {
        NowPlayingFragment.this.updateVolume(observerVolume);
    };

    /**
     * Draws elapsed time, total time and the bar. The bar max is fixed at 1000, so progress is per
     * mille: 90000 ms of 240000 ms gives 90000 × 1000 / 240000 = 375. The product is computed in
     * long, so it does not overflow for long tracks. A duration of 0 clears the total and zeroes
     * the bar, and elapsed time shows only while playing with non-zero progress.
     */
    public final Observer<Long> durationObserver = progressMs -> {
        if (progressMs != null) {
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            long duration = NowPlayingFragment.this.viewModel.durationMs;
            Logger2.debug(TAG,"rendererDurationObserver:"+progressMs +"/"+duration);
            NowPlayingFragment.this.timeProgress.setMax(1000);
            if (duration == 0L) {
                NowPlayingFragment.this.totalTimeText.setText("");

                if (progressMs == 0) {
                    NowPlayingFragment.this.currentTimeText.setText("");
                } else if (appConfig.rendererCurrentState.getValue() != PlaybackState.LUMIN_PLAYING) {
                    NowPlayingFragment.this.currentTimeText.setText("");
                } else {
                    NowPlayingFragment.this.currentTimeText.setText(UiUtils.formatDuration(progressMs));
                }
                NowPlayingFragment.this.timeProgress.setProgress(0);
            } else {

                NowPlayingFragment.this.totalTimeText.setText("/ "+UiUtils.formatDuration(duration));

                // Negative progress with a known length shows the formatted zero and an empty bar
                // instead of a negative time.
                if (progressMs < 0L) {
                    NowPlayingFragment.this.currentTimeText.setText(UiUtils.formatDuration(0L));
                    NowPlayingFragment.this.timeProgress.setProgress(0);
                } else {
                    NowPlayingFragment.this.currentTimeText.setText(UiUtils.formatDuration(progressMs));
                    NowPlayingFragment.this.timeProgress.setProgress((int)((progressMs * 1000L) / duration));
                }

                // While the bar is hidden and a length is known, each tick schedules an updateView
                // 500 ms later.
                if (NowPlayingFragment.this.timeProgress.getVisibility() != View.VISIBLE) {
                    NowPlayingFragment.this.timeProgress.postDelayed(() -> NowPlayingFragment.this.updateView(), 500L);
                }
            }
            // The elapsed time color is refreshed on every tick, so a pending seek keeps the seek
            // color until seekPending clears.
            NowPlayingFragment.this.updateTimeColor(NowPlayingFragment.this.viewModel.seekPending, appConfig.rendererCurrentState.getValue());
        }
    };

    /**
     * Title and stream service both feed updateSongInfo, so each observer reads the other value
     * from the view model.
     */
    public final Observer<String> songTitleObserver = observerSong -> {
        StreamService location = NowPlayingFragment.this.viewModel.statusLive.getValue();
        NowPlayingFragment.this.updateSongInfo(observerSong, location);
    };

    public final Observer<StreamService> songTitleLocationObserver = observerLocation -> NowPlayingFragment.this.updateSongInfo(NowPlayingFragment.this.viewModel.titleLive.getValue(),observerLocation);

    public final Observer<String> artistObserver = observerArtist -> NowPlayingFragment.this.artistText.setText(observerArtist);

    public final Observer<String> albumObserver = observerAlbum -> NowPlayingFragment.this.albumText.setText(observerAlbum);

    /**
     * Same as updateCoverArt, but uses the delivered value instead of reading artworkLive.
     */
    public final Observer<InputSource> coverArtObserver = observerCover -> {
        Context context = NowPlayingFragment.this.getContext();
        if (context != null) {
            ArtworkLoader.loadArtworkDefault(context, NowPlayingFragment.this.coverArt, observerCover, getCoverArtId(context));
        }
    };

    /**
     * A pending seek takes priority over playback state. Otherwise, stopped or paused dims the
     * elapsed time, and any other state, including null, uses the normal color.
     */
    public final void updateTimeColor(boolean pending, PlaybackState state) {

        Context context = getContext();
        if (context != null) {
            if (pending) {
                currentTimeText.setTextColor(ContextCompat.getColor(context, ThemeColors.time_circle_color));
            } else if (state == PlaybackState.LUMIN_STOPPED || state == PlaybackState.LUMIN_PAUSED) {
                currentTimeText.setTextColor(UiUtils.getThemeInt(context, ColorIds.nowPlayingTextFontDisableColor));
            } else {
                currentTimeText.setTextColor(UiUtils.getThemeInt(context, ColorIds.nowPlayingTextFontColor));
            }
        }
    }

    /**
     * LiveData delivers its latest value to each observer once active, so this call alone repaints
     * every part of the screen; it must stay paired with pauseViewModel.
     */
    public void resumeViewModel() {

        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        appConfig.rendererCurrentState.observe(this, this.currentStateObserver);
        appConfig.rendererMuteState.observe(this, this.muteObserver);
        appConfig.rendererRepeatState.observe(this, this.repeatStateObserver);
        appConfig.rendererShuffleState.observe(this, this.shuffleStateObserver);
        appConfig.rendererAmazonPlayMode.observe(this, this.amazonPlayModeObserver);
        appConfig.artworkShadowLive.observe(this, this.artworkShadowObserver);
        appConfig.steamIconLocationLive.observe(this, this.steamIconObserver);
        appConfig.playlistUpdated.observe(this,this.playlistObserver);
        appConfig.rendererCurrentBitRate.observe(this,this.bitRateObserver);
        appConfig.rendererCurrentBitDepthStr.observe(this,this.bitDepthObserver);
        appConfig.rendererCurrentSamplingRateStr.observe(this,this.samplingRateObserver);
        appConfig.rendererCurrentAudioProp.observe(this,this.audioPropObserver);
        appConfig.rendererCurrentCodecStr.observe(this,this.codecObserver);
        appConfig.rendererCanRepeat.observe(this,this.canRepeatObserver);
        appConfig.rendererCanShuffle.observe(this,this.canShuffleObserver);
        appConfig.rendererCanSkipNext.observe(this,this.canSkipNextObserver);
        appConfig.rendererCanSkipPrev.observe(this,this.canSkipPrevObserver);
        appConfig.rendererCanSeek.observe(this,this.canSeekObserver);
        appConfig.rendererCanPause.observe(this,this.canPauseObserver);

        this.viewModel.rendererName.observe(this, this.titleObserver);
        this.viewModel.sourceLive.observe(this, this.rendererStateObserver);
        this.viewModel.mediaLive.observe(this, this.connectionObserver);
        this.viewModel.getPlaying().observe(this, this.mixDialogObserver);
        this.viewModel.getLocked().observe(this, this.dialogObserver);
        this.viewModel.volumeLive.observe(this, this.volumeLevelObserver);
        this.viewModel.progressLive.observe(this, this.durationObserver);
        this.viewModel.titleLive.observe(this, this.songTitleObserver);
        this.viewModel.statusLive.observe(this, this.songTitleLocationObserver);
        this.viewModel.artistLive.observe(this, this.artistObserver);
        this.viewModel.albumLive.observe(this, this.albumObserver);
        this.viewModel.artworkLive.observe(this, this.coverArtObserver);
        this.viewModel.shuffleLive.observe(this, this.shuffleModeObserver);
        this.viewModel.repeatLive.observe(this, this.repeatModeObserver);
        this.viewModel.pausedLive.observe(this, this.likeObserver);
        this.viewModel.mutedLive.observe(this, this.unlikeObserver);
    }

    /**
     * Sets the title, with null becoming empty, and places the service logo according to the steam
     * icon location setting. TITLE shows the logo in songIcon next to the title, and ALBUM_ART
     * shows the tab icon in mqaIcon over the cover; any other code hides both. A null service
     * counts as StreamService.None, which also hides both. songIcon becomes GONE and frees its
     * layout space, while mqaIcon only turns INVISIBLE.
     */
    public final void updateSongInfo(String title, StreamService streamService) {

        Context context = getContext();
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        int location = appConfig.getSteamIconLocation();

        if (streamService == null) {
            streamService = StreamService.None;
        }

        if ((title == null)) {
            title = "";
        }

        songText.setText(title);

        if ((location == ArtworkMode.TITLE.getCode()) && (streamService != StreamService.None) && (context != null)) {
            songIcon.setImageResource(streamService.getLogo(context));
            songIcon.setVisibility(View.VISIBLE);
        } else {
            songIcon.setVisibility(View.GONE);
        }

        if ((location == ArtworkMode.ALBUM_ART.getCode()) && (streamService != StreamService.None) && (context != null)) {
            mqaIcon.setImageResource(streamService.getTabIcon(context));
            mqaIcon.setVisibility(View.VISIBLE);
        } else {
            mqaIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Central redraw of the transport area from the source type, the playback state and whether
     * media is present. It gathers every control into one list and lets the source branch choose
     * the view list and icons. It then applies capability checks, sets the elapsed time color,
     * shows format texts only with media present, and finally handles the second like group. A
     * null source hides all controls and returns early, skipping those final steps.
     */
    public final void updateControls(SourceType rendererState, PlaybackState currentState, boolean hasConnection) {

        Context context = getContext();
        ImageView play = this.playButton;
        ImageView next = this.nextButton;
        ImageView prev = this.prevButton;

        final ImageView horiDivider = this.horiDivider;

        final ImageView vertDivider1 = this.vertDivider1;

        final ImageView vertDivider2 = this.vertDivider2;

        final ImageView vertDivider3 = this.vertDivider3;

        ExtendPressView playExtendPress = this.playExtendPress;
        ExtendPressView nextExtendPress = this.nextExtendPress;
        ExtendPressView prevExtendPress = this.prevExtendPress;

        ImageView repeat = this.repeatButton;
        View repeatPressArea = this.repeatPressArea;
        View repeatPressArea2 = this.repeatPressArea2;

        ImageView shuffle = this.shuffleButton;
        View shufflePressArea = this.shufflePressArea;

        ImageView radioMode = this.radioModeIcon;

        ImageView like = this.likeButton;
        ImageView unlike = this.unlikeButton;

        View likeRefView = this.likeRefView;

        TextView currentTime = this.currentTimeText;
        TextView totalTime = this.totalTimeText;
        ProgressBar timeProgress = this.timeProgress;

        // Arrays.asList accepts null entries, so views missing from the current layout sit in
        // these lists as null when they reach the UiUtils helpers.
        List<View> allControlView = Arrays.asList(play, next, prev, horiDivider, playExtendPress, nextExtendPress, prevExtendPress, vertDivider1, vertDivider2, vertDivider3,
                                                    repeat, repeatPressArea, repeatPressArea2, shuffle, shufflePressArea, radioMode,
                                                    like, unlike, currentTime, totalTime, timeProgress);

        // The second like and unlike buttons stay outside allControlView, so the source branches
        // never touch them; only the last call in this method sets them.
        List<View> likeControlView = Arrays.asList(NowPlayingFragment.this.likeButton2, NowPlayingFragment.this.unlikeButton2, likeRefView);

        if (rendererState == null) {

            UiUtils.setVisibleInvisibleExceptHidden(allControlView,null);
            this.viewModel.setPlaying(false);
            return;

        } else {

            this.amazonMixIcon.setVisibility(View.GONE);

            switch (rendererState) {
                case SOURCE_TYPE_AMAZON_MUSIC: {
                    // When isLiked holds, the view list passed depends on whether repeat or
                    // shuffle is allowed: with neither allowed, it names radioMode, repeat and
                    // shuffle, otherwise radioMode, like and unlike. When isLiked does not hold,
                    // the latter list is used.
                    String TAG = "r1.x1";
                    if (this.viewModel.isLiked()) {
                        if (!this.viewModel.canRepeat() && !this.viewModel.canShuffle()) {
                            List<View> visibles = Arrays.asList(radioMode,repeat,shuffle);
                            UiUtils.setVisibleInvisibleExcept(allControlView,visibles);
                        } else {
                            List<View> visibles = Arrays.asList(radioMode,like,unlike);
                            UiUtils.setVisibleInvisibleExcept(allControlView,visibles);
                        }

                        Logger2.debug(TAG, "SOURCE_TYPE_AMAZON_MUSIC");
                        // The paused and muted flags are reloaded from isFavoriteMix and
                        // isNotFavorite only when no request is recent, so a redraw during that
                        // window keeps the flags the user just toggled.
                        if (!NowPlayingFragment.this.viewModel.isRecentlyRequested(null)) {

                            NowPlayingFragment.this.viewModel.setPaused(NowPlayingFragment.this.viewModel.isFavoriteMix());
                            NowPlayingFragment.this.viewModel.setMuted(NowPlayingFragment.this.viewModel.isNotFavorite());
                            Logger2.debug(TAG, "SOURCE_TYPE_AMAZON_MUSIC like:" + NowPlayingFragment.this.viewModel.isPaused() + " unlike:" + NowPlayingFragment.this.viewModel.isMuted());
                        } else {
                            Logger2.debug(TAG, "likeInDeBouncing");
                        }
                    } else {
                        List<View> visibles = Arrays.asList(radioMode,like,unlike);
                        UiUtils.setVisibleInvisibleExcept(allControlView,visibles);
                    }

                    if (context != null) {
                        if (currentState == PlaybackState.LUMIN_PLAYING) {
                            play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_pause));
                        } else {
                            play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_play));
                        }
                    }

                    // When the source reports it is not logged in, the three time views are hidden
                    // and a queue refresh is requested.
                    boolean init = AmazonSource.getInstance().isLoggedIn();
                    if (!init) {
                        NowPlayingFragment.this.timeProgress.setVisibility(View.INVISIBLE);
                        NowPlayingFragment.this.currentTimeText.setVisibility(View.INVISIBLE);
                        NowPlayingFragment.this.totalTimeText.setVisibility(View.INVISIBLE);

                        NowPlayingFragment.this.viewModel.refreshQueue();
                    }
                    break;
                }
                // Radio always lists play, its press view, the mode icon and the time views. The
                // skip buttons and two dividers are added, with their enabled skip icons, only
                // when the queue is not empty.
                case SOURCE_TYPE_RADIO: {
                    List<View> visibles = Arrays.asList(play, playExtendPress, radioMode, currentTime, totalTime, timeProgress);
                    ArrayList<View> visibles2 = new ArrayList<View>(visibles);
                    if (!this.viewModel.hasEmptyQueue()) {
                        List<View> visibles3 = Arrays.asList(next, nextExtendPress, prev, prevExtendPress,vertDivider1, vertDivider2);
                        visibles2.addAll(visibles3);

                        if (context != null) {
                            this.nextButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_next));
                            this.prevButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_prev));
                        }
                    }
                    this.viewModel.setPlaying(false);
                    UiUtils.setVisibleInvisibleExceptHidden(allControlView,visibles2);

                    if (context != null) {
                        if (currentState == PlaybackState.LUMIN_PLAYING) {
                            play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_pause));
                        } else {
                            play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_play));
                        }
                    }
                    break;
                }
                case SOURCE_TYPE_NETAUX: {
                    // With media present and renderer metadata non-empty, all controls are hidden
                    // first. rendererCanPause then decides: exactly TRUE passes the radioMode,
                    // like and unlike list and sets the play icon by state, while anything else
                    // hides all controls again.
                    String metaData = ConfigManager.getInstance().getAppConfig().getRendererMetaData();
                    boolean metaExist = !TextUtils.isEmpty(metaData);
                    if (hasConnection && metaExist) {
                        ConfigManager.getInstance().getAppConfig().rendererMetaData.getValue();
                        UiUtils.setVisibleInvisibleExceptHidden(allControlView,null);
                        this.viewModel.setPlaying(false);
                    }

                    if (ConfigManager.getInstance().getAppConfig().rendererCanPause.getValue() == Boolean.TRUE) {
                        List<View> visibles = Arrays.asList(radioMode,like,unlike);
                        UiUtils.setVisibleInvisibleExcept(allControlView,visibles);

                        if (context != null) {
                            if (currentState == PlaybackState.LUMIN_PLAYING) {
                                play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_pause));
                            } else {
                                play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_play));
                            }
                        }
                    } else {
                        UiUtils.setVisibleInvisibleExceptHidden(allControlView,null);
                        this.viewModel.setPlaying(false);
                    }
                    break;
                }
                // Songcast lists only play, its press view and the time views.
                case SOURCE_TYPE_SONGCAST: {
                    List<View> visibles = Arrays.asList(play,playExtendPress,currentTime,totalTime,timeProgress);
                    UiUtils.setVisibleInvisibleExceptHidden(allControlView,visibles);

                    if (context != null) {
                        if (currentState == PlaybackState.LUMIN_PLAYING) {
                            play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_pause));
                        } else {
                            // While isRecentlyStarted holds and playback is not yet reported, the
                            // pause icon shows and updateView reruns after 1500 ms. Each rerun can
                            // schedule another until the window ends or playing is reported.
                            if (this.viewModel.isRecentlyStarted()) {
                                // show pause for a moment, then re-check the state
                                play.setImageResource(UiUtils.getThemeResourceId(context,ColorIds.controls_icon_pause));
                                NowPlayingFragment self = this;
                                play.postDelayed(() -> self.updateView(), 1500L);
                            } else {
                                play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_play));
                            }
                        }
                    }
                    break;
                }
                // Spotify always sets the enabled skip icons and switches play between its pause
                // and play icons by state.
                case SOURCE_TYPE_SPOTIFY: {
                    List<View> visibles = Arrays.asList(radioMode,like,unlike);
                    UiUtils.setVisibleInvisibleExcept(allControlView,visibles);

                    if (context != null) {
                        if (currentState == PlaybackState.LUMIN_PLAYING) {

                            this.nextButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_next));
                            this.prevButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_prev));
                            play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_pause));
                        } else {

                            this.nextButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_next));
                            this.prevButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_prev));
                            play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_play));
                        }
                    }
                    break;
                }
                // Unknown, unsupported and input sources hide the whole transport row.
                case SOURCE_TYPE_UNKNOWN:
                case SOURCE_TYPE_UNSUPPORT:
                case SOURCE_TYPE_INPUT:
                    UiUtils.setVisibleInvisibleExceptHidden(allControlView,null);
                    this.viewModel.setPlaying(false);
                    break;
                // Any other source shows the enabled icons while playing. Otherwise, a null or
                // empty renderer playlist switches play, next and prev to their disabled variants;
                // for example, a stopped renderer with an empty queue shows all three disabled.
                default: {
                        List<View> visibles = Arrays.asList(radioMode,like,unlike);
                        UiUtils.setVisibleInvisibleExcept(allControlView,visibles);

                        if (context != null) {
                            Logger2.debug(TAG,"updateView:" + rendererState + " currentState:" + currentState);
                            if (currentState == PlaybackState.LUMIN_PLAYING) {
                                this.nextButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_next));
                                this.prevButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_prev));
                                play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_pause));
                            } else {
                                int[] playIds = RendererController.getInstance().getPlaylistIds();
                                if (playIds != null && playIds.length > 0) {
                                    this.nextButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_next));
                                    this.prevButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_prev));
                                    play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_play));
                                } else {
                                    this.nextButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_next_disabled));
                                    this.prevButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_skip_prev_disabled));
                                    play.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.controls_icon_play_disabled));
                                }
                            }
                        }
                    break;
                }
            }
        }

        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        // These checks run after the branch, so a missing capability hides the control and its
        // press views even when the branch listed them; they never make anything visible.
        if (!this.viewModel.canRepeat()) {
            repeat.setVisibility(View.INVISIBLE);
            if (repeatPressArea != null) {
                repeatPressArea.setVisibility(View.INVISIBLE);
            }
            if (repeatPressArea2 != null) {
                repeatPressArea2.setVisibility(View.INVISIBLE);
            }
        }
        if (!this.viewModel.canShuffle()) {
            shuffle.setVisibility(View.INVISIBLE);
            if (shufflePressArea != null) {
                shufflePressArea.setVisibility(View.INVISIBLE);
            }
        }
        if (!this.viewModel.canSkipPrevious()) {
            prev.setVisibility(View.INVISIBLE);
            if (prevExtendPress != null) {
                prevExtendPress.setVisibility(View.INVISIBLE);
            }
        }
        if (!this.viewModel.canSkipNext()) {
            next.setVisibility(View.INVISIBLE);
            if (nextExtendPress != null) {
                nextExtendPress.setVisibility(View.INVISIBLE);
            }
        }
        updateTimeColor(this.viewModel.seekPending, currentState);
        // The five format texts follow the connection flag alone, whatever the source.
        this.codecText.setVisibility((hasConnection) ? View.VISIBLE : View.INVISIBLE);
        this.sampleRateText.setVisibility((hasConnection) ? View.VISIBLE : View.INVISIBLE);
        this.bitDepthText.setVisibility((hasConnection) ? View.VISIBLE : View.INVISIBLE);
        this.bitRateText.setVisibility((hasConnection) ? View.VISIBLE : View.INVISIBLE);
        this.deEmphasisText.setVisibility((hasConnection) ? View.VISIBLE : View.INVISIBLE);

        // The second like group gets the same call on every redraw, whatever the source.
        UiUtils.setVisibleGoneExcept(likeControlView,null);
    }

    /**
     * Redraws from current state. The delayed runnables and capability observers use it because
     * they carry no state of their own.
     */
    public final void updateView() {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        this.updateControls(this.viewModel.sourceType, appConfig.rendererCurrentState.getValue(), (this.viewModel.currentMedia != null));
    }

    /**
     * Decides which parts of the volume row to keep, by precedence: locked, then muted, then
     * volume at or above the maximum (for example 80 of 80), then the normal case. Only the normal
     * case also lists totalVolText; currentVolText is never in the kept list. The text color is
     * refreshed at the end.
     */
    public final void updateVolumeUi() {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();

        List<View> allControlView = Arrays.asList(this.currentVolText, NowPlayingFragment.this.totalVolText, volumeIcon);

        Boolean locked = this.viewModel.getLocked().getValue();
        Integer volume = this.viewModel.volumeLive.getValue();
        int maxVolume = this.viewModel.maxVolume;
        boolean hasMaxVolume = (volume != null && maxVolume > 0 && volume >= maxVolume);
        boolean mute = (appConfig.rendererMuteState.getValue() == Boolean.TRUE);

        if (locked == Boolean.TRUE) {
            List<View> visibles = Arrays.asList(volumeIcon);
            UiUtils.setVisibleInvisibleExcept(allControlView,visibles);
        } else if (mute) {
            List<View> visibles = Arrays.asList(volumeIcon);
            UiUtils.setVisibleInvisibleExceptHidden(allControlView,visibles);
        } else if (hasMaxVolume) {
            List<View> visibles = Arrays.asList(volumeIcon);
            UiUtils.setVisibleInvisibleExceptHidden(allControlView,visibles);
        } else {
            List<View> visibles = Arrays.asList(volumeIcon,totalVolText);
            UiUtils.setVisibleInvisibleExcept(allControlView,visibles);
        }
        updateVolumeColor(this.viewModel.volumeChanged, mute);
    }

    /**
     * Muted dims the current volume text; otherwise it gets the normal now-playing text color.
     * Nothing happens without a context.
     */
    public final void updateVolumeColor(boolean volumeChanged, boolean muted) {

        Context context = getContext();
        if (context != null) {
            if (muted) {
                this.currentVolText.setTextColor(UiUtils.getThemeInt(context, ColorIds.nowPlayingTextFontDisableColor));
            } else {

                this.currentVolText.setTextColor(UiUtils.getThemeInt(context, ColorIds.nowPlayingTextFontColor));
            }
        }
    }

    /**
     * Fetches PlayerViewModel scoped to the host activity, so the instance outlives this
     * fragment's view and is shared with other fragments of the activity. Without an activity the
     * field keeps its previous value.
     */
    public void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.viewModel = new ViewModelProvider(activity).get(PlayerViewModel.class);
        }
    }

    public ImageView playButton;
    public ImageView prevButton;
    public ImageView nextButton;


    public ImageView repeatButton;
    public View repeatPressArea;
    public View repeatPressArea2;

    public ImageView likeButton;
    public ImageView unlikeButton;

    public ProgressBar timeProgress;
    public TextView currentTimeText;
    public TextView totalTimeText;

    public ProgressBar volumeProgress;
    public TextView currentVolText;
    public TextView totalVolText;

    public ImageView volumeIcon;
    public ImageView radioModeIcon;

    public ImageView amazonMixIcon;

    public ImageView songIcon;
    public TextView songText;
    public TextView artistText;
    public TextView albumText;

    public ImageView coverArt;
    /**
     * Holds the stream service tab icon drawn over the cover when the location setting is
     * ALBUM_ART.
     */
    public ImageView mqaIcon;

    public TextView codecText;
    public TextView sampleRateText;
    public TextView bitDepthText;

    public TextView deEmphasisText;
    public View infoBackground;
    /**
     * Last playlist value seen by playlistObserver; it starts at 0 and only changes when a
     * different non-null value arrives.
     */
    public int lastPlaylistSize;
}
