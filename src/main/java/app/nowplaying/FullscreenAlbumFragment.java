/*
 * Shows album art full-screen with the playing title, artist, album, a streaming-source icon and a
 * line of audio details. onCreateView binds the views and takes the activity-scoped
 * PlayerViewModel and this fragment's AlbumViewModel. Then config reads the arguments written by
 * newInstance; when the album model is active it squares a reference view on layout passes, and
 * otherwise it loads one fixed cover. onResume subscribes observers, including player and settings
 * ones only when active, and onPause removes them. The playing observer shows the content at once
 * or fades it out, tagging each fade with animationCounter so FadeOutAnimation and
 * HideOnEndListener ignore stale ones.
 */
package app.nowplaying;

import app.ConfigManager;
import app.browse2.InputSource;
import app.browse2.LabelInfo;
import app.browse2.StreamService;
import app.device.AudioProperties;
import app.device.SourceType;
import app.model.ArtworkMode;
import app.player.AlbumViewModel;
import app.player.PlayerViewModel;
import app.renderer.RendererController;
import app.resource.ColorIds;
import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.widget.ScalingImageView;

public class FullscreenAlbumFragment extends Fragment {
    public static final String TAG = "r1.r";

    public ImageView albumArtView;
    public View albumArtRefView;
    public TextView titleText;
    public TextView artistText;
    public TextView albumText;
    public TextView detailText;
    public View contentView;
    public View contentBackground;
    public ImageView mqaIcon;

    /**
     * True only from resumeViewModel to pauseViewModel, and only when the album model is active;
     * updateSourceIcon leaves the icon untouched while it is false.
     */
    public boolean observing;
    /**
     * Latest values from the settings observers, each kept non-null (empty when unknown) so
     * updateDetailText can join them and never show null.
     */
    public String codecText = "";
    public String samplingRateText = "";
    public String bitDepthText = "";
    public String bitRateText = "";
    public String audioPropText = "";
    /**
     * Null until the first playing value arrives, so that first value is always applied, and a
     * first false hides the content at once instead of fading.
     */
    public Boolean lastControlsVisible;
    public boolean sourceIconVisible;

    public AlbumViewModel albumViewModel;
    public PlayerViewModel playerViewModel;

    public boolean touching;
    /**
     * Raised before each show or fade-out. A fade and its end listener keep the value from their
     * start and act only while it still matches; since it starts at 0 and is raised before use,
     * their ids are at least 1.
     */
    public int animationCounter = 0;
    /**
     * Set at the end of config; updateDetailText treats the first 1000 ms after it as startup and
     * shows text without delay.
     */
    public long startTime;

    /**
     * Copies the three values put in by newInstance into the album model; with no arguments the
     * model keeps its own values. It uses albumViewModel, so it must run after setupViewModel.
     */
    private void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            albumViewModel.setUrl(args.getString("URL_KEY"));
            albumViewModel.setServerUuid(args.getString("SERVER_UUID_KEY"));
            albumViewModel.setTryAllHosts(args.getBoolean("TRY_ALL_HOST_KEY"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_fullscreen_album, container, false);

        findView(v);

        // setupViewModel must come before config, whose readArguments and init calls use
        // albumViewModel, and findView before both, since config touches the views.
        setupViewModel();
        config(savedInstanceState);

        return v;
    }

    @Override
    public void onDestroyView() {
        // The layout listener is added only in config's active branch, so removal is tried under
        // the same check; a failure is logged instead of thrown.
        if (albumViewModel.isActive()) {
            try {
                albumArtView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } catch (Exception e) {
                Logger2.log(TAG, e.toString());
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseViewModel();
    }

    private void findView(@NonNull View v) {
        albumArtView = v.findViewById(ViewIds.iv_fullscreen_album);
        albumArtRefView = v.findViewById(ViewIds.v_fullscreen_album_ref);

        titleText = v.findViewById(ViewIds.tv_song_title);
        artistText = v.findViewById(ViewIds.tv_song_artist);
        albumText = v.findViewById(ViewIds.tv_song_album);
        detailText = v.findViewById(ViewIds.tv_song_detail);
        contentView = v.findViewById(ViewIds.cl_content);
        contentBackground = v.findViewById(ViewIds.v_content_bg);
        mqaIcon = v.findViewById(ViewIds.iv_cover_mqa);
    }

    /**
     * LabelInfo's label becomes the URL, value the server UUID and enabled the try-all-hosts flag;
     * a null info gives an empty bundle, which readArguments reads as null strings and false.
     */
    public static FullscreenAlbumFragment newInstance(LabelInfo info) {
        FullscreenAlbumFragment fragment = new FullscreenAlbumFragment();
        Bundle args = new Bundle();

        if (info != null) {
            args.putString("URL_KEY", info.label);
            args.putString("SERVER_UUID_KEY", info.value);
            args.putBoolean("TRY_ALL_HOST_KEY", info.enabled);
        }

        fragment.setArguments(args);

        return fragment;
    }

    private void setupViewModel() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Activity scope shares the player model with the activity's other fragments, while
            // the album model below is scoped to this fragment.
            playerViewModel = new ViewModelProvider(activity).get(PlayerViewModel.class);
        }

        albumViewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
    }

    /**
     * Static getters used by FadeOutAnimation and HideOnEndListener to reach the counter and views
     * of a given fragment.
     */
    public static ImageView getAlbumArtView(FullscreenAlbumFragment fragment) {
        return fragment.albumArtView;
    }

    public static View getAlbumArtRefView(FullscreenAlbumFragment fragment) {
        return fragment.albumArtRefView;
    }

    public static int getAnimationCounter(FullscreenAlbumFragment fragment) {
        return fragment.animationCounter;
    }

    public static View getContentBackground(FullscreenAlbumFragment fragment) {
        return fragment.contentBackground;
    }

    public static View getContentView(FullscreenAlbumFragment fragment) {
        return fragment.contentView;
    }

    private void config(@Nullable Bundle savedInstanceState) {
        readArguments();

        albumViewModel.init();
        sourceIconVisible = false;
        mqaIcon.setVisibility(View.GONE);

        // Active means this screen follows the player: keep the reference view square and pass
        // album-art touches to onAlbumTouchStart and onAlbumTouchEnd.
        if (albumViewModel.isActive()) {
            albumArtView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            if (albumArtView instanceof ScalingImageView) {
                ((ScalingImageView) albumArtView).setOnTouchStartListener(this::onAlbumTouchStart);
                ((ScalingImageView) albumArtView).setOnTouchEndListener(this::onAlbumTouchEnd);
            }
        }

        albumArtView.setOnClickListener(v -> albumViewModel.onAlbumClicked());

        Context context = getContext();

        // Inactive means a fixed cover. A cover source wins; otherwise an empty server id makes
        // the album id a local URL for Glide, and any other server id fetches the art from that
        // server. All three use the theme's blank cover as placeholder.
        if (!albumViewModel.isActive() && context != null) {
            int blankResId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_500x500);
            String server = albumViewModel.getServerId();
            InputSource coverSource = albumViewModel.getCoverSource();

            if (coverSource != null) {
                ArtworkLoader.loadArtworkShadow(context, albumArtView, coverSource, blankResId, false);
            } else if (TextUtils.isEmpty(server)) {
                // browse local cover art
                String localCoverUrl = albumViewModel.getAlbumId();

                Glide.with(context)
                        .load(localCoverUrl).placeholder(blankResId)
                        .into(albumArtView);
            } else {
                ArtworkLoader.loadAlbumArt(context, albumArtView, server, albumViewModel.getAlbumId()
                        , blankResId, blankResId);
            }
        }

        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Makes albumArtRefView a square whose side is the smaller measured side of albumArtView, e.g.
     * 1080 wide by 1600 high gives 1080 by 1080. It returns before measurement and once the square
     * is set, since setLayoutParams requests another layout and this callback again.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int height = albumArtView.getMeasuredHeight();
                        int width = albumArtView.getMeasuredWidth();

                        if (height == 0 || width == 0) {
                            return;
                        }

                        int size = Math.min(height, width);

                        if (albumArtRefView.getMeasuredWidth() == size
                                && albumArtRefView.getMeasuredHeight() == size) {
                            return;
                        }

                        ViewGroup.LayoutParams lp = albumArtRefView.getLayoutParams();

                        lp.width = size;
                        lp.height = size;
                        albumArtRefView.setLayoutParams(lp);
                    } catch (Exception e) {
                        Logger2.log(TAG, e.toString());
                    }
                }
            };

    /**
     * A title change also refreshes the source icon from the current status value, not only when
     * the status itself changes.
     */
    public final Observer<String> titleObserver = title -> {
        setTextOrHide(titleText, title);
        updateSourceIcon(playerViewModel.statusLive.getValue());
    };

    public final Observer<String> artistObserver = artist -> setTextOrHide(artistText, artist);

    public final Observer<String> albumObserver = album -> setTextOrHide(albumText, album);

    /**
     * Rechecks the icon when the icon-location setting changes; a null setting value is ignored.
     */
    public final Observer<Integer> iconLocationObserver = iconLocation -> {
        if (iconLocation == null) {
            return;
        }

        updateSourceIcon(playerViewModel.statusLive.getValue());
    };

    public final Observer<StreamService> sourceObserver = service -> updateSourceIcon(service);

    /**
     * Loads the new artwork over a placeholder chosen by getCoverArtPlaceholder, then tells the
     * album model the cover changed, even when no context was there to load it.
     */
    public final Observer<InputSource> coverObserver = artwork -> {
        Context context = getContext();

        if (context != null) {
            ArtworkLoader.loadArtworkShadow(context, albumArtView, artwork,
                    getCoverArtPlaceholder(context), false);
        }

        albumViewModel.onCoverUpdated();
    };

    /**
     * Checks in order. No current renderer gives the now-playing blank. NETAUX gives the
     * TidalConnect, VeltabexConnect or Plex logo drawable, else the generic NETAUX blank, and
     * radio gives the radio blank. Otherwise a non-empty renderer playlist gives the blank cover,
     * and a null or empty one the now-playing blank.
     */
    public final int getCoverArtPlaceholder(Context context) {
        ConfigManager cm = ConfigManager.getInstance();
        AppSettings settings = cm.getAppConfig();
        SourceType sourceType = playerViewModel.sourceType;

        if (settings.currentRendererUUID.getValue() == null) {
            return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
        } else if (sourceType == SourceType.SOURCE_TYPE_NETAUX) {
            StreamService service = playerViewModel.statusLive.getValue();

            if (service == StreamService.TidalConnect) {
                return DrawableIds.dark_tidal_connect_vertical_500;
            } else if (service == StreamService.VeltabexConnect) {
                return DrawableIds.veltabex_connect_white500;
            } else if (service == StreamService.Plex) {
                return DrawableIds.dark_plex_big_logo_500;
            }

            return UiUtils.getThemeResourceId(context, ColorIds.cover_art_netaux_500x500);
        } else if (sourceType == SourceType.SOURCE_TYPE_RADIO) {
            return UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_500x500);
        }

        RendererController rendererController = RendererController.getInstance();
        int[] mediaIds = rendererController.getPlaylistIds();

        if (mediaIds != null && mediaIds.length > 0) {
            return UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_500x500);
        }

        return UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
    }

    public final Observer<Integer> bitRateObserver = b -> {
        String text = b != null ? UiUtils.formatBitRate(b) : "";
        bitRateText = text;
        updateDetailText();
    };

    public final Observer<String> bitDepthObserver = b -> {
        String text = b != null ? b : "";
        bitDepthText = text;
        updateDetailText();
    };

    public final Observer<String> samplingRateObserver = s -> {
        String text = s != null ? s : "";
        samplingRateText = text;
        updateDetailText();
    };

    public final Observer<AudioProperties> audioPropObserver = p -> {
        String text = UiUtils.getAudioFormatLabel(getContext(), p);
        audioPropText = text;
        updateDetailText();
    };

    public final Observer<String> codecObserver = c -> {
        String text = c != null ? c : "";
        codecText = text;
        updateDetailText();
    };

    /**
     * INVISIBLE rather than GONE keeps the art laid out, so its measured size, and the square the
     * layout listener derives from it, stays in place.
     */
    public final Observer<Boolean> visibilityObserver = visible -> {
        albumArtView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    };

    /**
     * Acts only when the value differs from the last one. Showing raises the counter, disarming
     * any running fade, and resets both views to full alpha and visible. Hiding after a shown
     * state starts a 200 ms fade; e.g. counter 3 becomes 4, and if true arrives 100 ms later it
     * becomes 5, so that fade stops touching the background and its end listener hides nothing.
     */
    public final Observer<Boolean> playingObserver = visible -> {
        if (visible == null) {
            return;
        }

        if (lastControlsVisible == null || lastControlsVisible != visible) {
            Animation animation = null;

            if (visible) {
                animationCounter += 1;
                contentView.clearAnimation();
                contentView.setAlpha(1);
                contentView.setVisibility(View.VISIBLE);
                contentBackground.setAlpha(1);
                contentBackground.setVisibility(View.VISIBLE);
            } else {
                if (lastControlsVisible == Boolean.TRUE) {
                    animationCounter += 1;
                    animation = new FadeOutAnimation(this, 1.0f,
                            0.0f, animationCounter);
                    animation.setDuration(200);
                    animation.setAnimationListener(
                            new HideOnEndListener(this, animationCounter));
                    contentView.startAnimation(animation);
                } else {
                    // Hiding with no shown state before, such as a first value of false, skips the
                    // fade and hides both views at once.
                    contentView.setVisibility(View.GONE);
                    contentBackground.setVisibility(View.GONE);
                }
            }
        }

        lastControlsVisible = visible;
    };

    /**
     * Null or empty text hides the view without clearing it; other text is set and shown.
     */
    public final void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public final Runnable touchRunnable = () -> {};

    public final void onAlbumTouchStart() {
        touching = true;
        touchRunnable.run();
    }

    public final void onAlbumTouchEnd() {
        touching = false;

        try {
            albumArtView.removeCallbacks(touchRunnable);
            touchRunnable.run();
        } catch (Exception e) {
            Logger2.log(TAG, e.toString());
        }
    }

    /**
     * The bit rate joins the detail line only when sampling rate and bit depth are both known;
     * with either empty it returns empty.
     */
    public final String getBitRateText() {
        if (TextUtils.isEmpty(samplingRateText) || TextUtils.isEmpty(bitDepthText)) {
            return "";
        }

        return bitRateText;
    }

    /**
     * Does nothing unless observing, and a null service counts as None. The icon shows only when
     * the location setting equals the ALBUM_ART code, the service is not None and a context
     * exists. Amazon uses its own inverted cover icon, other services their tab icon.
     */
    public final void updateSourceIcon(StreamService service) {
        if (!observing) {
            return;
        }

        Context context = getContext();
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        int steamIconLocation = config.getSteamIconLocation();

        if (service == null) {
            service = StreamService.None;
        }

        if (steamIconLocation != ArtworkMode.ALBUM_ART.getCode() || service == StreamService.None
                || context == null) {
            sourceIconVisible = false;
            mqaIcon.setVisibility(View.GONE);
        } else {
            if (service == StreamService.Amazon) {
                mqaIcon.setImageResource(DrawableIds.tab_icon_amazon_cover_invert);
            } else {
                mqaIcon.setImageResource(service.getTabIcon(context));
            }

            sourceIconVisible = true;
            mqaIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads lastDetailText when it runs, not when posted, so a delayed run shows the newest text.
     */
    public final Runnable showDetailRunnable = () -> setTextOrHide(detailText, this.lastDetailText);

    public String lastDetailText = null;

    /**
     * Joins codec, sampling rate, bit depth, gated bit rate and audio label with spaces and trims
     * the ends, so e.g. only a codec gives just that codec.
     */
    public final void updateDetailText() {
        String text = (codecText + " " + samplingRateText + " " + bitDepthText + " "
                + getBitRateText() + " " + audioPropText).trim();

        // Within 1000 ms of config the text is applied at once even when unchanged; after that
        // only a change goes further.
        boolean onBegin = SystemClock.elapsedRealtime() - startTime < 1000;

        if (onBegin || !TextUtils.equals(lastDetailText, text)) {
            lastDetailText = text;

            try {
                // Drops any pending delayed show so an older text cannot appear after this one.
                detailText.removeCallbacks(showDetailRunnable);
            } catch (Exception e) {
                Logger2.log(TAG, e.toString());
            }

            // Empty text hides at once. A non-empty change waits 1500 ms, and each new change in
            // that time restarts the wait, so only the last of a burst is shown.
            if (onBegin || text.isEmpty()) {
                // first time or empty
                setTextOrHide(detailText, lastDetailText);
            } else {
                // delay to prevent too-frequent text changes
                detailText.postDelayed(showDetailRunnable, 1500);
            }
        }
    }

    /**
     * The player and settings observers follow the album model's active state read here; playing
     * and visibility are always observed.
     */
    private void resumeViewModel() {
        observing = albumViewModel.isActive();

        if (observing) {
            playerViewModel.titleLive.observe(this, titleObserver);
            playerViewModel.statusLive.observe(this, sourceObserver);
            playerViewModel.artistLive.observe(this, artistObserver);
            playerViewModel.albumLive.observe(this, albumObserver);
            playerViewModel.artworkLive.observe(this, coverObserver);

            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            settings.rendererCurrentBitRate.observe(this, bitRateObserver);
            settings.rendererCurrentBitDepthStr.observe(this, bitDepthObserver);
            settings.rendererCurrentSamplingRateStr.observe(this, samplingRateObserver);
            settings.rendererCurrentAudioProp.observe(this, audioPropObserver);
            settings.rendererCurrentCodecStr.observe(this, codecObserver);
            settings.steamIconLocationLive.observe(this, iconLocationObserver);
        }

        albumViewModel.playingLive.observe(this, playingObserver);
        albumViewModel.visibilityLive.observe(this, visibilityObserver);
    }

    /**
     * Removes what resumeViewModel added and clears observing so the icon stops updating until the
     * next resume.
     */
    private void pauseViewModel() {
        if (observing) {
            playerViewModel.titleLive.removeObserver(titleObserver);
            playerViewModel.statusLive.removeObserver(sourceObserver);
            playerViewModel.artistLive.removeObserver(artistObserver);
            playerViewModel.albumLive.removeObserver(albumObserver);
            playerViewModel.artworkLive.removeObserver(coverObserver);

            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            settings.rendererCurrentBitRate.removeObserver(bitRateObserver);
            settings.rendererCurrentBitDepthStr.removeObserver(bitDepthObserver);
            settings.rendererCurrentSamplingRateStr.removeObserver(samplingRateObserver);
            settings.rendererCurrentAudioProp.removeObserver(audioPropObserver);
            settings.rendererCurrentCodecStr.removeObserver(codecObserver);
            settings.steamIconLocationLive.removeObserver(iconLocationObserver);

            observing = false;
        }

        albumViewModel.playingLive.removeObserver(playingObserver);
        albumViewModel.visibilityLive.removeObserver(visibilityObserver);
    }
}
