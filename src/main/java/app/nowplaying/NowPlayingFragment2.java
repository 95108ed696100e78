/*
 * Drives the now-playing screen for the current renderer: track text, cover art with a blurred
 * backdrop, transport buttons, a progress bar, a circular volume dial and a one-line audio-format
 * summary. onCreateView inflates the layout, findView binds the views, setupViewModel fetches the
 * activity-scoped view models, and config wires the listeners. Observers built in the constructor
 * are added by resumeViewModel and removed by pauseViewModel, which the lifecycle and page
 * shown/hidden callbacks call, with the observing flag guarding both. Most playback observers end
 * in updateControls, which picks the visible transport views per source type and then hides the
 * actions the renderer reports it cannot do.
 */
package app.nowplaying;

import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceValueIds;
import app.resource.ViewIds;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse2.InputSource;
import app.browse2.MediaItem;
import app.browse2.QueueItem;
import app.browse2.StreamService;
import app.device.AudioProperties;
import app.device.DeviceDetails;
import app.device.OutputMode;
import app.device.PlaybackState;
import app.device.SourceType;
import app.model.Listener;
import app.model.RepeatMode;
import app.player.PlayerViewModel;
import app.playlist2.PlaylistViewModel;
import app.renderer.RendererController;
import app.settings2.AppSettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.view.FakePageFragment;
import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import com.drataro.upnpcontroller.widget.CircleSeekBar;
import com.drataro.upnpcontroller.widget.LruValueCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;

/**
 * Listens to LiveData through the observer fields and answers FakePageViews with the views to show
 * as a page; its onTouch never consumes an event.
 */
public class NowPlayingFragment2 extends Fragment implements Listener, View.OnTouchListener, FakePageFragment.FakePageViews {
    /**
     * Log tag shared with TextSyncWatcher.
     */
    public static final String TAG = "r1.y4";
    /**
     * Argument key written by newInstance and read by readArguments; the value stored under it is
     * an int mode.
     */
    public static String modeArgKey = "NOW_PLYING_V2_MODE";
    public static int defaultMode = 0;
    /**
     * Only a mode argument equal to embeddedModeValue makes the fragment embedded; any other
     * value, or no arguments at all, leaves embedded false.
     */
    public static int embeddedModeValue = 1;

    // Anchor views
    public View rootView;
    public View mainLayout;
    public View exitView;
    public ImageView exitIcon;

    // Header: device / source
    public TextView deviceText;
    public AutoResizeTextView deviceTextAlt;
    public ImageView deviceIcon;
    public View devicePadding;
    public View deviceClickArea;

    // Album art
    public ImageView albumArt;
    public ImageView blurAlbumArt;
    /**
     * Queue item whose artwork was last loaded; onCoverChanged compares the next item with it to
     * decide whether the images on screen can serve as placeholders.
     */
    public QueueItem coverState;
    /**
     * Snapshots of the current cover and blur views, taken only when the incoming item equals
     * coverState, and wrapped as placeholder drawables for the reload.
     */
    public Bitmap albumBitmap;
    public Bitmap blurBitmap;

    // Track info
    public TextView trackText;
    public TextView trackTextOneLine;
    public View oneLinePadding;
    public TextView albumText;
    public TextView artistText;
    public TextView bitRateText;
    /**
     * Auto-resizing twin of bitRateText; its fitted size and its text are both copied onto
     * bitRateText.
     */
    public AutoResizeTextView bitRateTextAlt;

    // Song / source icon
    public ImageView songIcon;
    public View songIconAlt;

    // Progress
    public SeekBar progressBar;
    public TextView currentTimeText;
    public TextView totalTimeText;

    // Next-track preview
    public TextView nextSongText;
    public TextView nextArtistText;

    // Transport
    public ImageView playIcon;
    public ImageView pauseIcon;
    public View playBg;
    public ImageView nextIcon;
    public ImageView prevIcon;
    public ImageView repeatButton;
    public ImageView shuffleButton;
    public ImageView likeButton;
    public ImageView unlikeButton;

    // Radio / playlist
    public ImageView radioIcon;
    public View radioIconAlt;
    public View playlistButton;

    // Volume
    public CircleSeekBar volumeSeekBar;
    public TextView volumeText;
    public ImageView volumeUpIcon;
    public ImageView muteIcon;
    public ImageView volumeDownIcon;
    public View volumeUpBg;
    public View muteBg;
    public View volumeDownBg;
    public View volumeBg;
    public View volumeGroup;
    public View miniVolumeBg;

    // ViewModel / state
    public PlayerViewModel playerViewModel;
    public PlaylistViewModel modeViewModel;
    /**
     * Last index seen from playlistUpdated; it starts at 0, so an update carrying index 0 before
     * any other index is ignored.
     */
    public int lastPlaylistIndex;

    // Bit rate assembly fields
    public String codecStr = "";
    public String samplingRateStr = "";
    public String bitDepthStr = "";
    public String bitRateStr = "";
    public String audioPropStr = "";

    // Volume drag state
    public boolean volumeDragging;
    /**
     * Volume picked on the dial during a drag; -1 marks a drag in which the dial has not reported
     * a value yet, and ACTION_UP then sends nothing.
     */
    public int pendingVolume;

    // Touch coordinates for long-press
    public int touchX;
    public int touchY;
    /**
     * Name of the last unresolved artwork link loaded; null after a resolved or null link, which
     * makes isSameLink false for the next update.
     */
    public String lastArtLink;
    /**
     * Latest text seen by TextSyncWatcher; its posted runnable reads this field when it runs, so
     * only the newest text of a quick series is applied.
     */
    public String pendingText;
    /**
     * True between resumeViewModel and pauseViewModel; keeps both of them idempotent.
     */
    public boolean observing;

    // Flags
    public boolean blurEnabled;
    /**
     * Set from the arguments in config; shows the exit control and turns off the album-art long
     * press.
     */
    public boolean embedded;

    // Observers
    public final Observer<String> onDeviceChanged;
    public final Observer<String> onTrackChanged;
    public final Observer<StreamService> onNetauxServiceChanged;
    public final Observer<String> onArtistChanged;
    public final Observer<String> onAlbumChanged;
    public final Observer<InputSource> onCoverChanged;
    public final Observer<Integer> onPlaylistUpdated;
    public final Observer<SourceType> onSourceTypeChanged;
    public final Observer<MediaItem> onMediaChanged;
    public final Observer<PlaybackState> onRendererStateChanged;
    public final Observer<Boolean> onMuteChanged;
    public final Observer<OutputMode> onVolumeModeChanged;
    public final Observer<Boolean> onRepeatCapChanged;
    public final Observer<Boolean> onShuffleCapChanged;
    public final Observer<Boolean> onSkipNextCapChanged;
    public final Observer<Boolean> onSkipPrevCapChanged;
    public final Observer<Boolean> onSeekCapChanged;
    public final Observer<Boolean> onPauseCapChanged;
    public final Observer<Integer> onBitRateChanged;
    public final Observer<String> onBitDepthChanged;
    public final Observer<String> onSamplingRateChanged;
    public final Observer<AudioProperties> onAudioPropChanged;
    public final Observer<String> onCodecChanged;
    public final Observer<Long> onPositionChanged;
    public final Observer<Integer> onVolumeChanged;
    public final Observer<Boolean> onVolumeVisibilityChanged;
    public final Observer<Integer> onNextTrackLabelChanged;
    public final Observer<RepeatMode> onRepeatModeChanged;
    public final Observer<Boolean> onShuffleChanged;
    public final Observer<Boolean> onLikeChanged;
    public final Observer<Boolean> onUnlikeChanged;

    // Text watcher
    public final TextWatcher textWatcher;

    /**
     * Builds every observer once, so the same instances can be passed to observe and later to
     * removeObserver. The lambdas read the view fields and playerViewModel at call time, so they
     * may fire only after findView and setupViewModel have run.
     */
    public NowPlayingFragment2() {
        // s is compared with the current device id. The device icon shows only when the ids match
        // and the device has a non-empty icon URL. In every other case the icon and its padding are
        // both hidden, so no gap is left.
        onDeviceChanged = s -> {
            // The title comes from the view model; s serves only as the id compared below.
            deviceText.setText(playerViewModel.getDisplayTitle());
            if (deviceTextAlt != null) {
                deviceTextAlt.setText(playerViewModel.getDisplayTitle());
            }

            DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            AppSettings cfg = ConfigManager.getInstance().getAppConfig();
            Context context = getContext();

            if (context == null || details == null || !TextUtils.equals(details.id, s)
                    || TextUtils.isEmpty(details.iconUrl)) {
                deviceIcon.setVisibility(View.GONE);
                devicePadding.setVisibility(View.GONE);
                return;
            }

            // The configured picture version and a per-renderer tag from settings are passed as
            // strings to the loader together with a theme placeholder.
            long version = cfg.getDevPicVersion();
            String tag = cfg.getRendererString(details.id, "RENDERER_PIC_VER_TAG", null);
            ArtworkLoader.loadWithCallback(context, deviceIcon, details.iconUrl,
                    UiUtils.getThemeResourceId(context, ColorIds.device_blank_35x35),
                    String.valueOf(version), tag, null);
            deviceIcon.setVisibility(View.VISIBLE);
            devicePadding.setVisibility(View.VISIBLE);
        };

        onTrackChanged = s -> {
            trackText.setText(s);
            trackTextOneLine.setText(s);
            // Which view to show depends on the measured size, so the check waits until
            // trackTextOneLine has been measured.
            UiUtils.runWhenMeasured(trackTextOneLine, () -> {
                if (isTextOverOneLine(trackTextOneLine)) {
                    trackText.setVisibility(View.VISIBLE);
                    // The one-line view becomes INVISIBLE rather than GONE, so it keeps its layout
                    // slot and a measured size for the next check.
                    trackTextOneLine.setVisibility(View.INVISIBLE);
                    if (oneLinePadding != null) {
                        oneLinePadding.setVisibility(View.GONE);
                    }
                } else {
                    trackText.setVisibility(View.GONE);
                    trackTextOneLine.setVisibility(View.VISIBLE);
                    if (oneLinePadding != null) {
                        oneLinePadding.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The source logo is refreshed from the current service value, since a title change
            // can arrive without a service change.
            StreamService svc = playerViewModel.statusLive.getValue();
            updateSourceIcon(svc);
        };

        onNetauxServiceChanged = s -> updateSourceIcon(s);

        onArtistChanged = s -> artistText.setText(s);

        onAlbumChanged = s -> albumText.setText(s);

        onCoverChanged = link -> {
            Context ctx = getContext();
            if (ctx == null) {
                return;
            }
            // A repeated unresolved link is skipped so the same picture is not requested twice; a
            // resolved link always counts as new.
            if (!isSameLink(link)) {
                // Item built from the current media; when it equals coverState, the pictures on
                // screen are captured and reused as placeholders while the new image loads.
                QueueItem incoming = new QueueItem(playerViewModel.currentMedia);
                boolean sameItem = QueueItem.isSameItem(coverState, incoming);
                albumBitmap = sameItem ? ArtworkLoader.captureView(albumArt) : null;
                // The blur view is captured only without RenderEffect, where it holds a
                // pre-blurred bitmap; with RenderEffect the blur view shows the plain cover and
                // the album snapshot serves both views.
                blurBitmap = (sameItem && !blurEnabled)
                        ? ArtworkLoader.captureView(blurAlbumArt) : null;
                if (blurEnabled) {
                    if (sameItem) {
                        ArtworkLoader.loadArtworkWithPlaceholder(ctx, blurAlbumArt, null, link,
                                albumBitmap != null
                                        ? new BitmapDrawable(getResources(), albumBitmap) : null,
                                false);
                    } else {
                        ArtworkLoader.loadArtworkShadow(ctx, blurAlbumArt, link,
                                getCoverPlaceholder(ctx), false);
                    }
                } else {
                    // Without RenderEffect the loader blurs the image itself, with the radius read
                    // from the album_blur_radius dimension.
                    ArtworkLoader.loadArtwork(ctx, blurAlbumArt, link,
                            (int) ctx.getResources().getDimension(DimensionIds.album_blur_radius),
                            (sameItem && blurBitmap != null)
                                    ? new BitmapDrawable(getResources(), blurBitmap) : null);
                }
                if (sameItem) {
                    ArtworkLoader.loadArtworkWithPlaceholder(ctx, albumArt, null, link,
                            albumBitmap != null ? new BitmapDrawable(getResources(), albumBitmap) : null,
                            false);
                } else {
                    ArtworkLoader.loadArtworkShadow(ctx, albumArt, link,
                            getCoverPlaceholder(ctx), false);
                }
                // Recorded only after both loads, so the next update compares against what was
                // just requested.
                updateLastLink(link);
                coverState = incoming;
            } else if (playerViewModel.currentMedia == null) {
                ArtworkLoader.loadArtworkShadow(ctx, albumArt, link, getCoverPlaceholder(ctx), false);
            }
        };

        onPlaylistUpdated = idx -> {
            // Null and an unchanged index are ignored, so repeated posts of the same index do not
            // rebuild the controls.
            if (idx != null && idx != lastPlaylistIndex) {
                lastPlaylistIndex = idx;
                AppSettings cfg = ConfigManager.getInstance().getAppConfig();
                // Controls and next-track labels both depend on the queue position, so both are
                // rebuilt.
                updateControls(playerViewModel.sourceType, cfg.rendererCurrentState.getValue(),
                        playerViewModel.currentMedia != null);
                updateTrackLabels();
            }
        };

        // Source, renderer state and media presence are the three inputs of updateControls; each
        // of these observers passes its new value and reads the other two from current state.
        onSourceTypeChanged = src -> {
            AppSettings cfg = ConfigManager.getInstance().getAppConfig();
            updateControls(src, cfg.rendererCurrentState.getValue(), playerViewModel.currentMedia != null);
            updateTrackLabels();
        };

        onMediaChanged = media -> {
            AppSettings cfg = ConfigManager.getInstance().getAppConfig();
            updateControls(playerViewModel.sourceType, cfg.rendererCurrentState.getValue(), media != null);
            updateTrackLabels();
            Context ctx = getContext();
            // With no media the cover falls back to the placeholder and the format line is
            // rebuilt; updateBitRateText hides it while playerViewModel.currentMedia is null.
            if (media == null) {
                ArtworkLoader.loadArtworkShadow(ctx, albumArt, null, getCoverPlaceholder(ctx), false);
                updateBitRateText();
            }
        };

        onRendererStateChanged = state -> {
            updateControls(playerViewModel.sourceType, state, playerViewModel.currentMedia != null);
            updateTrackLabels();
        };

        onMuteChanged = muted -> {
            Context ctx = getContext();
            // Null or a detached fragment leaves the icon unchanged. Muted shows the icon opaque
            // with a red tint; unmuted keeps the same drawable at 40% opacity with a black tint.
            if (muted != null && ctx != null) {
                if (muted) {
                    muteIcon.setImageResource(DrawableIds.now_playing_muted);
                    muteIcon.setAlpha(1.0f);
                    muteIcon.setColorFilter(Color.argb(255, 255, 0, 0));
                    return;
                }
                muteIcon.setImageResource(DrawableIds.now_playing_muted);
                muteIcon.setAlpha(0.4f);
                muteIcon.setColorFilter(Color.argb(255, 0, 0, 0));
            }
        };

        onVolumeModeChanged = mode -> {
            // Any mode other than OFF enables the dial; the arrows are dimmed to half opacity when
            // it is disabled, and hideControls runs on every mode change.
            boolean enabled = mode != OutputMode.OFF;
            volumeSeekBar.setEnabled(enabled);
            volumeUpIcon.setAlpha(enabled ? 1.0f : 0.5f);
            volumeDownIcon.setAlpha(enabled ? 1.0f : 0.5f);
            playerViewModel.hideControls();
        };

        // A capability change can add or remove buttons, so the whole control set is rebuilt from
        // the current source, state and media.
        onRepeatCapChanged = v -> refreshControls();
        onShuffleCapChanged = v -> refreshControls();
        onSkipNextCapChanged = v -> refreshControls();
        onSkipPrevCapChanged = v -> refreshControls();
        // Seek capability affects only the progress bar, so no rebuild is needed.
        onSeekCapChanged = v -> updateSeekCapabilityState();
        onPauseCapChanged = v -> refreshControls();

        onBitRateChanged = v -> {
            // A null value clears the part; getBitRateLabel also drops this part unless sampling
            // rate and bit depth are both known.
            bitRateStr = v != null ? UiUtils.formatBitRate(v) : "";
            updateBitRateText();
        };

        onBitDepthChanged = v -> {
            bitDepthStr = v != null ? v : "";
            updateBitRateText();
        };

        onSamplingRateChanged = v -> {
            samplingRateStr = v != null ? v : "";
            updateBitRateText();
        };

        onAudioPropChanged = v -> {
            audioPropStr = UiUtils.getAudioFormatLabel(getContext(), v);
            updateBitRateText();
        };

        onCodecChanged = v -> {
            codecStr = v != null ? v : "";
            updateBitRateText();
        };

        // Position in milliseconds, applied against playerViewModel.durationMs.
        onPositionChanged = pos -> {
            if (pos == null) {
                return;
            }
            // While the user drags the progress bar isLoading is true, so incoming positions do
            // not move the thumb under the finger.
            if (playerViewModel.isLoading) {
                return;
            }
            AppSettings cfg = ConfigManager.getInstance().getAppConfig();
            long dur = playerViewModel.durationMs;
            progressBar.setMax(1000);
            // Unknown duration: no total, elapsed time only while playing and past 0, and a bar
            // with maximum 0.
            if (dur <= 0) {
                totalTimeText.setText("");
                if (pos == 0 || cfg.rendererCurrentState.getValue() != PlaybackState.LUMIN_PLAYING) {
                    currentTimeText.setText("");
                } else {
                    currentTimeText.setText(UiUtils.formatDuration(pos));
                }
                progressBar.setProgress(0);
                progressBar.setMax(0);
            } else if (dur <= Integer.MAX_VALUE) {
                if (pos >= 0) {
                    totalTimeText.setText(formatRemaining(pos, dur));
                    currentTimeText.setText(UiUtils.formatDuration(pos));
                } else {
                    totalTimeText.setText(formatRemaining(pos, dur));
                    currentTimeText.setText(UiUtils.formatDuration(0L));
                }
                progressBar.setMax((int) dur);
                progressBar.setProgress(pos >= 0 ? pos.intValue() : 0);
            } else if (dur > Integer.MAX_VALUE) {
                if (pos >= 0) {
                    totalTimeText.setText(formatRemaining(pos, dur));
                    currentTimeText.setText(UiUtils.formatDuration(pos));
                } else {
                    totalTimeText.setText(formatRemaining(pos, dur));
                    currentTimeText.setText(UiUtils.formatDuration(0L));
                }
                // Durations beyond int range are shown on a 0..1000 scale
                progressBar.setMax(1000);
                // Example: dur 3000000000 and pos 1500000000 give progress 1500000000000 /
                // 3000000000 = 500 of 1000.
                if (pos >= 0) {
                    progressBar.setProgress((int) (pos * 1000 / dur));
                } else {
                    progressBar.setProgress(0);
                }
            }
            // Reapplied after each update so the bar's enabled state and alpha follow
            // rendererCanSeek.
            updateSeekCapabilityState();
        };

        onVolumeChanged = volume -> {
            if (volume == null) {
                return;
            }
            // A maximum of 0 or less means no usable range: the dial is parked at 0 of 100 and the
            // number is blanked.
            int max = playerViewModel.maxVolume;
            if (max > 0) {
                volumeSeekBar.setCurProcess(volume);
                volumeSeekBar.setMaxProcess(max);
            } else {
                volumeSeekBar.setCurProcess(0);
                volumeSeekBar.setMaxProcess(100);
            }
            if (max > 0) {
                volumeText.setText(Integer.toString(volume));
                return;
            }
            volumeText.setText("");
        };

        // Acts only on an actual change, so a repeated value never re-posts volumeDragging.
        onVolumeVisibilityChanged = v -> {
            int visibility = v ? View.VISIBLE : View.GONE;
            if (volumeGroup.getVisibility() != visibility) {
                volumeGroup.setVisibility(visibility);
                // Hiding the group posts false to the shared volumeDragging flag, so a drag cut
                // short by the hide is not left marked as active.
                if (!v) {
                    NowPlayingState.getInstance().volumeDragging.postValue(false);
                }
            }
        };

        onNextTrackLabelChanged = v -> updateTrackLabels();

        onRepeatModeChanged = mode -> {
            if (getContext() != null) {
                // REPEAT and REPEAT1 are shown at full opacity with their own icons; any other
                // mode, including null, shows the repeat icon dimmed.
                if (mode == RepeatMode.REPEAT) {
                    repeatButton.setAlpha(1.0f);
                    repeatButton.setImageResource(DrawableIds.now_playing_repeat);
                    repeatButton.setColorFilter(Color.parseColor("#C1DD06"));
                } else if (mode == RepeatMode.REPEAT1) {
                    repeatButton.setAlpha(1.0f);
                    repeatButton.setImageResource(DrawableIds.now_playing_repeat_one);
                    repeatButton.setColorFilter(Color.parseColor("#C1DD06"));
                } else {
                    repeatButton.setAlpha(0.4f);
                    repeatButton.setImageResource(DrawableIds.now_playing_repeat);
                    repeatButton.setColorFilter(Color.parseColor("#000000"));
                }
            }
            // The next track shown depends on the repeat mode, so the labels are refreshed.
            updateTrackLabels();
        };

        onShuffleChanged = v -> {
            if (getContext() != null) {
                // Compared with Boolean.TRUE, so null counts as off.
                if (v == Boolean.TRUE) {
                    shuffleButton.setAlpha(1.0f);
                    shuffleButton.setColorFilter(Color.parseColor("#FF8726"));
                } else {
                    shuffleButton.setAlpha(0.4f);
                    shuffleButton.setColorFilter(Color.parseColor("#000000"));
                }
            }
            updateTrackLabels();
        };

        // Driven by pausedLive; true shows the button at full opacity, false at 20%, and null
        // changes nothing.
        onLikeChanged = v -> {
            if (getContext() != null && v != null) {
                if (v) {
                    likeButton.setAlpha(1.0f);
                    return;
                }
                likeButton.setAlpha(0.2f);
            }
        };

        // Same scheme as the like button, driven by mutedLive.
        onUnlikeChanged = v -> {
            if (getContext() != null && v != null) {
                if (v) {
                    unlikeButton.setAlpha(1.0f);
                    return;
                }
                unlikeButton.setAlpha(0.2f);
            }
        };

        textWatcher = new TextSyncWatcher(this);
    }

    /**
     * Called from onCreateView after findView and setupViewModel, so views and view models are set
     * before listeners are attached; readArguments comes first because embedded is used further
     * down.
     */
    private void config(Bundle bundle) {
        readArguments();

        getContext();
        blurEnabled = false;
        // On API 31 and above the blur view gets a GPU blur of radius 100 in both directions, and
        // blurEnabled switches onCoverChanged to unblurred loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            blurAlbumArt.setRenderEffect(
                    RenderEffect.createBlurEffect(100.0f, 100.0f, Shader.TileMode.CLAMP));
            blurEnabled = true;
        }

        // Any touch on the mini volume backdrop hides the controls; returning false lets the touch
        // continue to other handlers.
        miniVolumeBg.setOnTouchListener((v, e) -> {
            playerViewModel.hideControls();
            return false;
        });
        // The empty listener makes the root clickable, so taps on empty space are consumed here.
        rootView.setOnClickListener(v -> { });

        playBg.setOnClickListener(v -> playerViewModel.togglePlayback());
        prevIcon.setOnClickListener(v -> playerViewModel.resetPlayer());
        nextIcon.setOnClickListener(v -> playerViewModel.skipForward());
        repeatButton.setOnClickListener(v -> playerViewModel.cycleRepeat());
        shuffleButton.setOnClickListener(v -> playerViewModel.toggleShuffle());
        // The like button calls playAmazonLike with the negated isPaused value and flips the
        // paused flag only if that call returns true; the unlike button does the same with
        // isMuted.
        likeButton.setOnClickListener(v -> {
            if (playerViewModel.playAmazonLike(!playerViewModel.isPaused())) {
                playerViewModel.togglePaused();
            }
        });
        unlikeButton.setOnClickListener(v -> {
            if (playerViewModel.playAmazonDislike(!playerViewModel.isMuted())) {
                playerViewModel.toggleMuted();
            }
        });

        albumArt.setOnClickListener(v -> playerViewModel.openPlayer(true));
        // Records the touch point in screen coordinates on ACTION_DOWN and returns false so click
        // and long-click still fire.
        albumArt.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                Point loc = UiUtils.getLocationOnScreen(v);
                touchX = loc.x + (int) e.getX();
                touchY = loc.y + (int) e.getY();
            }
            return false;
        });
        // When embedded the long press is not consumed and nothing is published.
        albumArt.setOnLongClickListener(v -> {
            if (!embedded) {
                return playerViewModel.publishSelection(touchX, touchY);
            }
            return false;
        });

        // The playlist button and both next-track labels open the queue.
        playlistButton.setOnClickListener(v -> playerViewModel.showQueue());
        nextSongText.setOnClickListener(v -> playerViewModel.showQueue());
        nextArtistText.setOnClickListener(v -> playerViewModel.showQueue());

        // Mute always toggles after showing the controls; the up and down buttons change the
        // volume only when showControls returns false.
        muteBg.setOnClickListener(v -> {
            playerViewModel.showControls();
            playerViewModel.toggleMute();
        });
        volumeDownBg.setOnClickListener(v -> {
            if (!playerViewModel.showControls()) {
                playerViewModel.volumeDown();
            }
        });
        volumeUpBg.setOnClickListener(v -> {
            if (!playerViewModel.showControls()) {
                playerViewModel.volumeUp();
            }
        });
        // The empty listener makes the volume panel clickable, so taps on it do not fall through.
        volumeBg.setOnClickListener(v -> { });

        // The exit controls appear only in embedded mode, yet both they and the optional device
        // area close the screen when clicked.
        exitView.setVisibility(embedded ? View.VISIBLE : View.GONE);
        exitIcon.setVisibility(embedded ? View.VISIBLE : View.GONE);
        exitView.setOnClickListener(v -> playerViewModel.closeNowPlaying());
        if (deviceClickArea != null) {
            deviceClickArea.setOnClickListener(v -> playerViewModel.closeNowPlaying());
        }

        // Dragging sets isLoading, which pauses position updates and makes each progress change
        // seek at once; releasing clears it and sends the final position. Progress and the current
        // maximum are sent together, so the same call works for the millisecond scale and the
        // 0..1000 scale.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playerViewModel.isLoading) {
                    playerViewModel.seekToFraction(progress, progressBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playerViewModel.isLoading = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerViewModel.isLoading = false;
                playerViewModel.seekToFraction(progressBar.getProgress(), progressBar.getMax());
            }
        });

        // Dial moves are recorded and shown only while a volume range exists; nothing is sent to
        // the renderer until ACTION_UP.
        volumeSeekBar.setOnSeekBarChangeListener((seekBar, progress) -> {
            if (playerViewModel.maxVolume > 0) {
                pendingVolume = progress;
                volumeText.setText(Integer.toString(progress));
            }
        });
        // DOWN starts a drag and resets pendingVolume to -1; CANCEL or OUTSIDE ends it without
        // sending; UP sends pendingVolume if the dial reported a value. Each path returns false so
        // the dial still gets the event, and each end posts false to the shared volumeDragging
        // flag.
        volumeSeekBar.setOnTouchListener((v, e) -> {
            Logger2.debug(TAG, "setOnTouchListener");
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                Logger2.debug(TAG, "setOnTouchListener ACTION_DOWN");
                volumeDragging = true;
                playerViewModel.showControlsNow();
                pendingVolume = -1;
                NowPlayingState.getInstance().volumeDragging.postValue(true);
                return false;
            }
            if (MotionEvent.ACTION_CANCEL == e.getAction()
                    || MotionEvent.ACTION_OUTSIDE == e.getAction()) {
                Logger2.debug(TAG, "setOnTouchListener ACTION_CANCEL");
                playerViewModel.restartHideTimer();
                volumeDragging = false;
                NowPlayingState.getInstance().volumeDragging.postValue(false);
                return false;
            }
            if (MotionEvent.ACTION_UP == e.getAction()) {
                Logger2.debug(TAG, "setOnTouchListener ACTION_UP");
                playerViewModel.restartHideTimer();
                int max = playerViewModel.maxVolume;
                int pending = pendingVolume;
                if (max > 0 && pending != -1) {
                    playerViewModel.volumeChanged(pending, max);
                }
                volumeDragging = false;
                NowPlayingState.getInstance().volumeDragging.postValue(false);
            }
            return false;
        });

        // A size fitted on an earlier view is kept in the activity-scoped view model and reused
        // here. Otherwise the size is copied from the alt view.
        float btSize = playerViewModel.bitRateTextSize;
        if (btSize != 0.0f) {
            bitRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btSize);
        } else {
            float alt = bitRateTextAlt.getTextSize();
            bitRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, alt);
        }
        // The fitted size is kept in the view model, then applied to bitRateText in a posted
        // runnable and cached under the original text and measured width; failures there are
        // logged and dropped.
        bitRateTextAlt.setOnResizeListener((v, oldMax, newMax) -> {
            playerViewModel.bitRateTextSize = newMax;
            bitRateTextAlt.post(() -> {
                try {
                    float res = playerViewModel.bitRateTextSize;
                    bitRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res);
                    LruValueCache.getInstance().putFloat(
                            bitRateTextAlt.getOriginalText().toString(), res,
                            bitRateTextAlt.getMeasuredWidth());
                } catch (Exception e) {
                    Logger2.error(TAG, e.toString());
                }
            });
        });
        bitRateTextAlt.addTextChangedListener(textWatcher);

        // The device title follows the same size scheme, but only when the layout has the
        // alternate device view.
        if (deviceTextAlt != null) {
            float bts = bitRateTextAlt.getTextSize();
            deviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bts);
            float dts = playerViewModel.deviceTextSize;
            if (dts != 0.0f) {
                deviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dts);
            } else {
                float alt = deviceTextAlt.getTextSize();
                deviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, alt);
            }
            deviceTextAlt.setOnResizeListener((v, oldMax, newMax) -> {
                playerViewModel.deviceTextSize = newMax;
                deviceTextAlt.post(() -> {
                    try {
                        float res = playerViewModel.deviceTextSize;
                        deviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res);
                        LruValueCache.getInstance().putFloat(
                                deviceTextAlt.getOriginalText().toString(), res,
                                deviceTextAlt.getMeasuredWidth());
                    } catch (Exception e) {
                        Logger2.error(TAG, e.toString());
                    }
                });
            });
        }

        // Picks the seek thumb once the layout is measured.
        updateSeekThumb();
    }

    /**
     * Guarded by observing, so onResume, onPageShown and setupViewModel can all call it without
     * registering twice. getViewLifecycleOwner throws IllegalStateException when no view exists,
     * which is why onPageShown catches it.
     */
    private void resumeViewModel() {
        if (!observing) {
            // The observers are tied to the view lifecycle, so LiveData also drops them when the
            // view is destroyed and delivers each current value once the view is started.
            LifecycleOwner owner = getViewLifecycleOwner();
            AppSettings cfg = ConfigManager.getInstance().getAppConfig();

            cfg.rendererCurrentBitRate.observe(owner, onBitRateChanged);
            cfg.rendererCurrentBitDepthStr.observe(owner, onBitDepthChanged);
            cfg.rendererCurrentSamplingRateStr.observe(owner, onSamplingRateChanged);
            cfg.rendererCurrentAudioProp.observe(owner, onAudioPropChanged);
            cfg.rendererCurrentCodecStr.observe(owner, onCodecChanged);
            cfg.rendererCurrentState.observe(owner, onRendererStateChanged);
            cfg.rendererMuteState.observe(owner, onMuteChanged);
            cfg.rendererVolumeControlMode.observe(owner, onVolumeModeChanged);
            cfg.playlistUpdated.observe(owner, onPlaylistUpdated);
            cfg.rendererCanRepeat.observe(owner, onRepeatCapChanged);
            cfg.rendererCanShuffle.observe(owner, onShuffleCapChanged);
            cfg.rendererCanSkipNext.observe(owner, onSkipNextCapChanged);
            cfg.rendererCanSkipPrev.observe(owner, onSkipPrevCapChanged);
            cfg.rendererCanSeek.observe(owner, onSeekCapChanged);
            cfg.rendererCanPause.observe(owner, onPauseCapChanged);

            // Player view-model streams: text, artwork, source, media, progress, volume and button
            // states.
            playerViewModel.rendererName.observe(owner, onDeviceChanged);
            playerViewModel.titleLive.observe(owner, onTrackChanged);
            playerViewModel.statusLive.observe(owner, onNetauxServiceChanged);
            playerViewModel.artistLive.observe(owner, onArtistChanged);
            playerViewModel.albumLive.observe(owner, onAlbumChanged);
            playerViewModel.artworkLive.observe(owner, onCoverChanged);
            playerViewModel.sourceLive.observe(owner, onSourceTypeChanged);
            playerViewModel.mediaLive.observe(owner, onMediaChanged);
            playerViewModel.progressLive.observe(owner, onPositionChanged);
            playerViewModel.volumeLive.observe(owner, onVolumeChanged);
            playerViewModel.controlsVisibleLive.observe(owner, onVolumeVisibilityChanged);
            playerViewModel.shuffleLive.observe(owner, onShuffleChanged);
            playerViewModel.repeatLive.observe(owner, onRepeatModeChanged);
            playerViewModel.pausedLive.observe(owner, onLikeChanged);
            playerViewModel.mutedLive.observe(owner, onUnlikeChanged);

            modeViewModel.currentIndexLive.observe(owner, onNextTrackLabelChanged);

            // Set last, after every observer is added.
            observing = true;
        }
    }

    /**
     * Must remove exactly the observers registered in resumeViewModel, so keep the two lists in
     * step. Called from onPause, onDestroyView and onPageHidden.
     */
    private void pauseViewModel() {
        if (observing) {
            AppSettings cfg = ConfigManager.getInstance().getAppConfig();

            cfg.rendererCurrentBitRate.removeObserver(onBitRateChanged);
            cfg.rendererCurrentBitDepthStr.removeObserver(onBitDepthChanged);
            cfg.rendererCurrentSamplingRateStr.removeObserver(onSamplingRateChanged);
            cfg.rendererCurrentAudioProp.removeObserver(onAudioPropChanged);
            cfg.rendererCurrentCodecStr.removeObserver(onCodecChanged);
            cfg.rendererCurrentState.removeObserver(onRendererStateChanged);
            cfg.rendererMuteState.removeObserver(onMuteChanged);
            cfg.rendererVolumeControlMode.removeObserver(onVolumeModeChanged);
            cfg.playlistUpdated.removeObserver(onPlaylistUpdated);
            cfg.rendererCanRepeat.removeObserver(onRepeatCapChanged);
            cfg.rendererCanShuffle.removeObserver(onShuffleCapChanged);
            cfg.rendererCanSkipNext.removeObserver(onSkipNextCapChanged);
            cfg.rendererCanSkipPrev.removeObserver(onSkipPrevCapChanged);
            cfg.rendererCanSeek.removeObserver(onSeekCapChanged);
            cfg.rendererCanPause.removeObserver(onPauseCapChanged);

            playerViewModel.rendererName.removeObserver(onDeviceChanged);
            playerViewModel.titleLive.removeObserver(onTrackChanged);
            playerViewModel.statusLive.removeObserver(onNetauxServiceChanged);
            playerViewModel.artistLive.removeObserver(onArtistChanged);
            playerViewModel.albumLive.removeObserver(onAlbumChanged);
            playerViewModel.artworkLive.removeObserver(onCoverChanged);
            playerViewModel.sourceLive.removeObserver(onSourceTypeChanged);
            playerViewModel.mediaLive.removeObserver(onMediaChanged);
            playerViewModel.progressLive.removeObserver(onPositionChanged);
            playerViewModel.volumeLive.removeObserver(onVolumeChanged);
            playerViewModel.controlsVisibleLive.removeObserver(onVolumeVisibilityChanged);
            playerViewModel.shuffleLive.removeObserver(onShuffleChanged);
            playerViewModel.repeatLive.removeObserver(onRepeatModeChanged);
            playerViewModel.pausedLive.removeObserver(onLikeChanged);
            playerViewModel.mutedLive.removeObserver(onUnlikeChanged);

            modeViewModel.currentIndexLive.removeObserver(onNextTrackLabelChanged);

            observing = false;
        }
    }

    /**
     * Views missing from the inflated layout come back null; deviceTextAlt, deviceClickArea and
     * oneLinePadding are null-checked where they are used.
     */
    private void findView(View v) {
        rootView = v;
        mainLayout = v.findViewById(ViewIds.cl_main);

        exitView = v.findViewById(ViewIds.v_exit);
        exitIcon = v.findViewById(ViewIds.iv_exit);
        deviceText = v.findViewById(ViewIds.tv_device);
        deviceTextAlt = v.findViewById(ViewIds.tv_device_alt);
        deviceIcon = v.findViewById(ViewIds.iv_device);
        devicePadding = v.findViewById(ViewIds.v_device_padding);
        deviceClickArea = v.findViewById(ViewIds.v_device_click);

        albumArt = v.findViewById(ViewIds.iv_album);
        blurAlbumArt = v.findViewById(ViewIds.iv_blur_album);
        trackText = v.findViewById(ViewIds.tv_track);
        trackTextOneLine = v.findViewById(ViewIds.tv_track_1line);
        oneLinePadding = v.findViewById(ViewIds.v_padding_for_one_line);
        albumText = v.findViewById(ViewIds.tv_album);
        artistText = v.findViewById(ViewIds.tv_artist);
        bitRateText = v.findViewById(ViewIds.tv_bit_rate);
        bitRateTextAlt = v.findViewById(ViewIds.tv_bit_rate_alt);
        songIcon = v.findViewById(ViewIds.iv_song_icon);
        songIconAlt = v.findViewById(ViewIds.iv_song_icon_alt);

        progressBar = v.findViewById(ViewIds.sb_data);
        currentTimeText = v.findViewById(ViewIds.tv_current_time);
        totalTimeText = v.findViewById(ViewIds.tv_total_time);

        nextSongText = v.findViewById(ViewIds.tv_song_next);
        nextArtistText = v.findViewById(ViewIds.tv_artist_next);

        playIcon = v.findViewById(ViewIds.v_play_icon);
        pauseIcon = v.findViewById(ViewIds.v_pause_icon);
        playBg = v.findViewById(ViewIds.v_play_bg);
        nextIcon = v.findViewById(ViewIds.v_next_icon);
        prevIcon = v.findViewById(ViewIds.v_prev_icon);
        repeatButton = v.findViewById(ViewIds.iv_repeat);
        shuffleButton = v.findViewById(ViewIds.iv_shuffle);
        likeButton = v.findViewById(ViewIds.iv_like);
        unlikeButton = v.findViewById(ViewIds.iv_unlike);
        radioIcon = v.findViewById(ViewIds.iv_radio);
        radioIconAlt = v.findViewById(ViewIds.iv_radio_alt);
        playlistButton = v.findViewById(ViewIds.iv_playlist);

        volumeSeekBar = v.findViewById(ViewIds.csb_vol);
        volumeText = v.findViewById(ViewIds.tv_vol);
        volumeUpIcon = v.findViewById(ViewIds.iv_vol_up);
        muteIcon = v.findViewById(ViewIds.iv_mute);
        volumeDownIcon = v.findViewById(ViewIds.iv_vol_down);
        volumeUpBg = v.findViewById(ViewIds.v_vol_up);
        muteBg = v.findViewById(ViewIds.v_mute);
        volumeDownBg = v.findViewById(ViewIds.v_vol_down);
        volumeBg = v.findViewById(ViewIds.v_vol_bg);
        volumeGroup = v.findViewById(ViewIds.group_vol);
        miniVolumeBg = v.findViewById(ViewIds.v_vol_mini_pop_bg);
    }

    /**
     * Both view models are scoped to the activity, so their state outlives this fragment's view
     * and is shared with other fragments of the activity. Without an activity it returns with them
     * unset.
     */
    private void setupViewModel() {
        ComponentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewModelProvider vmp = new ViewModelProvider(activity);
        playerViewModel = vmp.get(PlayerViewModel.class);
        modeViewModel = vmp.get(PlaylistViewModel.class);

        // If the activity is already resumed, observers are added now; otherwise onResume adds
        // them.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            resumeViewModel();
        }
    }

    /**
     * Chooses which transport views are shown for a source type, playback state and media
     * presence. Each branch builds a list of views to keep and hands it, with allIcons, to a
     * UiUtils helper. With no media the helper runs again with a null list, and each capability
     * that is explicitly FALSE then makes its button INVISIBLE.
     */
    private void updateControls(SourceType sourceType, PlaybackState state, boolean hasMedia) {
        Context ctx = getContext();

        List<View> allIcons = Arrays.asList(
                playIcon, pauseIcon, playBg, nextIcon, prevIcon,
                repeatButton, shuffleButton, likeButton, unlikeButton,
                currentTimeText, totalTimeText, progressBar
        );

        Logger2.debug(TAG, "updateView:" + sourceType);

        // No source yet: the helper runs with a null list and playback is marked stopped.
        if (sourceType == null) {
            UiUtils.setVisibleInvisibleExceptHidden(allIcons, null);
            playerViewModel.setPlaying(false);
            return;
        }

        switch (sourceType) {

            // Net aux: the icons are reset when media and renderer metadata are both present, then
            // rebuilt only when the renderer reports it can pause; the timing views are added only
            // for a net aux source.
            case SOURCE_TYPE_NETAUX: {
                AppSettings cfg = ConfigManager.getInstance().getAppConfig();
                boolean emptyMeta = TextUtils.isEmpty(cfg.getRendererMetaData());
                if (hasMedia && !emptyMeta) {
                    cfg.rendererMetaData.getValue();
                    UiUtils.setVisibleInvisibleExceptHidden(allIcons, null);
                    playerViewModel.setPlaying(false);
                }
                if (cfg.rendererCanPause.getValue() == Boolean.TRUE) {
                    List<View> shown = new ArrayList<>(Arrays.asList(likeButton, unlikeButton));
                    if (ctx != null) {
                        pauseIcon.setAlpha(1.0f);
                        playIcon.setAlpha(1.0f);
                        playBg.setAlpha(1.0f);
                        if (state == PlaybackState.LUMIN_PLAYING) {
                            shown.add(playIcon);
                        } else {
                            shown.add(pauseIcon);
                        }
                    }
                    if (playerViewModel.isNetAuxSource()) {
                        shown.addAll(Arrays.asList(currentTimeText, totalTimeText, progressBar));
                    }
                    UiUtils.setVisibleInvisibleExcept(allIcons, shown);
                } else {
                    UiUtils.setVisibleInvisibleExceptHidden(allIcons, null);
                    playerViewModel.setPlaying(false);
                }
                setRadioVisible(false);
                break;
            }

            // Amazon builds its list only with a context. When isLiked holds, repeat and shuffle
            // are listed if neither is available, otherwise like and unlike, and the paused and
            // muted flags are re-read from favourite state unless a request was recent.
            case SOURCE_TYPE_AMAZON_MUSIC: {
                if (ctx != null) {
                    List<View> shown = new ArrayList<>();
                    if (playerViewModel.isLiked()) {
                        if (!playerViewModel.canRepeat() && !playerViewModel.canShuffle()) {
                            shown.addAll(Arrays.asList(repeatButton, shuffleButton));
                        } else {
                            shown.addAll(Arrays.asList(likeButton, unlikeButton));
                        }
                        Logger2.debug(TAG, "SOURCE_TYPE_AMAZON_MUSIC");
                        if (playerViewModel.isRecentlyRequested(null)) {
                            Logger2.debug(TAG, "likeInDeBouncing");
                        } else {
                            playerViewModel.setPaused(playerViewModel.isFavoriteMix());
                            playerViewModel.setMuted(playerViewModel.isNotFavorite());
                            Logger2.debug(TAG, "SOURCE_TYPE_AMAZON_MUSIC like:" + playerViewModel.isPaused()
                                    + " unlike:" + playerViewModel.isMuted());
                        }
                    } else {
                        shown.addAll(Arrays.asList(likeButton, unlikeButton));
                    }
                    pauseIcon.setAlpha(1.0f);
                    playIcon.setAlpha(1.0f);
                    playBg.setAlpha(1.0f);
                    if (state == PlaybackState.LUMIN_PLAYING) {
                        shown.add(playIcon);
                    } else {
                        shown.add(pauseIcon);
                    }
                    UiUtils.setVisibleInvisibleExcept(allIcons, shown);
                } else {
                    UiUtils.setVisibleInvisibleExceptHidden(allIcons, null);
                }
                setRadioVisible(false);
                break;
            }

            // Songcast keeps the play background and timing views. The pause icon shows while
            // playing or just after a start, the play icon otherwise.
            case SOURCE_TYPE_SONGCAST: {
                List<View> active = Arrays.asList(playBg, currentTimeText, totalTimeText, progressBar);
                List<View> shown = new ArrayList<>(active);
                if (ctx != null) {
                    pauseIcon.setAlpha(1.0f);
                    playIcon.setAlpha(1.0f);
                    playBg.setAlpha(1.0f);
                    if (state == PlaybackState.LUMIN_PLAYING) {
                        shown.add(pauseIcon);
                    } else if (playerViewModel.isRecentlyStarted()) {
                        shown.add(pauseIcon);
                        // Re-evaluate the controls once the start-up window has passed
                        playIcon.postDelayed(() -> refreshControls(), 1500L);
                    } else {
                        shown.add(playIcon);
                    }
                }
                UiUtils.setVisibleInvisibleExceptHidden(allIcons, shown);
                setRadioVisible(false);
                break;
            }

            // Radio: next and previous appear only with a non-empty queue, the radio badge is
            // shown, and playback is marked stopped.
            case SOURCE_TYPE_RADIO: {
                List<View> active = Arrays.asList(playBg, currentTimeText, totalTimeText, progressBar);
                List<View> shown = new ArrayList<>(active);
                if (!playerViewModel.hasEmptyQueue()) {
                    shown.addAll(Arrays.asList(nextIcon, prevIcon));
                    if (ctx != null) {
                        nextIcon.setAlpha(1.0f);
                        prevIcon.setAlpha(1.0f);
                    }
                }
                playerViewModel.setPlaying(false);
                if (ctx != null) {
                    pauseIcon.setAlpha(1.0f);
                    playIcon.setAlpha(1.0f);
                    playBg.setAlpha(1.0f);
                    if (state == PlaybackState.LUMIN_PLAYING) {
                        shown.add(pauseIcon);
                    } else {
                        shown.add(playIcon);
                    }
                }
                UiUtils.setVisibleInvisibleExceptHidden(allIcons, shown);
                setRadioVisible(true);
                break;
            }

            // Inputs and unsupported or unknown sources get no transport controls and no radio
            // badge.
            case SOURCE_TYPE_INPUT:
            case SOURCE_TYPE_UNSUPPORT:
            case SOURCE_TYPE_UNKNOWN:
                UiUtils.setVisibleInvisibleExceptHidden(allIcons, null);
                setRadioVisible(false);
                playerViewModel.setPlaying(false);
                break;

            // Spotify lists like, unlike and one of play or pause; next and previous are made
            // opaque but are not listed.
            case SOURCE_TYPE_SPOTIFY: {
                List<View> shown = new ArrayList<>(Arrays.asList(likeButton, unlikeButton));
                if (ctx != null) {
                    pauseIcon.setAlpha(1.0f);
                    playIcon.setAlpha(1.0f);
                    playBg.setAlpha(1.0f);
                    if (state == PlaybackState.LUMIN_PLAYING) {
                        nextIcon.setAlpha(1.0f);
                        prevIcon.setAlpha(1.0f);
                        shown.add(playIcon);
                    } else {
                        nextIcon.setAlpha(1.0f);
                        prevIcon.setAlpha(1.0f);
                        shown.add(pauseIcon);
                    }
                }
                UiUtils.setVisibleInvisibleExcept(allIcons, shown);
                setRadioVisible(false);
                break;
            }

            // Other sources: when not playing, an empty playlist from the controller dims every
            // transport icon to half opacity and adds the progress bar; a non-empty one keeps them
            // opaque.
            default: {
                List<View> shown = new ArrayList<>(Arrays.asList(likeButton, unlikeButton));
                if (ctx != null) {
                    Logger2.debug(TAG, "updateView:" + sourceType + " currentState:" + state);
                    if (state == PlaybackState.LUMIN_PLAYING) {
                        nextIcon.setAlpha(1.0f);
                        prevIcon.setAlpha(1.0f);
                        pauseIcon.setAlpha(1.0f);
                        playIcon.setAlpha(1.0f);
                        playBg.setAlpha(1.0f);
                        shown.add(playIcon);
                    } else {
                        int[] nextIds =
                                RendererController.getInstance().getPlaylistIds();
                        if (nextIds != null && nextIds.length > 0) {
                            nextIcon.setAlpha(1.0f);
                            prevIcon.setAlpha(1.0f);
                            pauseIcon.setAlpha(1.0f);
                            playIcon.setAlpha(1.0f);
                            playBg.setAlpha(1.0f);
                            shown.add(pauseIcon);
                        } else {
                            nextIcon.setAlpha(0.5f);
                            prevIcon.setAlpha(0.5f);
                            pauseIcon.setAlpha(0.5f);
                            playIcon.setAlpha(0.5f);
                            playBg.setAlpha(0.5f);
                            shown.add(pauseIcon);
                            shown.add(progressBar);
                        }
                    }
                }
                UiUtils.setVisibleInvisibleExcept(allIcons, shown);
                setRadioVisible(false);
                break;
            }
        }

        if (!hasMedia) {
            UiUtils.setVisibleInvisibleExceptHidden(allIcons, null);
        }

        AppSettings cfg = ConfigManager.getInstance().getAppConfig();
        // Only an explicit FALSE hides a button; a null capability leaves the branch's choice in
        // place.
        if (cfg.rendererCanRepeat.getValue() == Boolean.FALSE) {
            repeatButton.setVisibility(View.INVISIBLE);
        }
        if (cfg.rendererCanShuffle.getValue() == Boolean.FALSE) {
            shuffleButton.setVisibility(View.INVISIBLE);
        }
        if (cfg.rendererCanSkipPrev.getValue() == Boolean.FALSE) {
            prevIcon.setVisibility(View.INVISIBLE);
        }
        if (cfg.rendererCanSkipNext.getValue() == Boolean.FALSE) {
            nextIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the view's paint so its own paint is untouched, sets the size to 70% of the measured
     * height, and compares the text width with the measured view width. Example: a height of 40 px
     * gives 28 px text. Any newline counts as over one line; before measurement the size is 0 and
     * the result is false.
     */
    public final boolean isTextOverOneLine(TextView tv) {
        Paint paint = new Paint(tv.getPaint());
        paint.setTextSize(tv.getMeasuredHeight() * 0.7f);
        Rect bounds = new Rect();
        String text = String.valueOf(tv.getText());
        if (text.contains("\n")) {
            Logger2.debug(TAG, "checkOver1Line force true");
            return true;
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        boolean over = bounds.width() > tv.getMeasuredWidth();
        Logger2.debug(TAG, "checkOver1Line " + (over ? "Y" : "N"));
        return over;
    }

    /**
     * A null service is treated as None, which hides both logo views; any other service shows its
     * white logo.
     */
    private void updateSourceIcon(StreamService svc) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        if (svc == null) {
            svc = StreamService.None;
        }
        if (svc != StreamService.None) {
            songIcon.setImageResource(svc.getWhiteLogo(ctx));
            songIcon.setVisibility(View.VISIBLE);
            songIconAlt.setVisibility(View.VISIBLE);
        } else {
            songIcon.setVisibility(View.GONE);
            songIconAlt.setVisibility(View.GONE);
        }
    }

    /**
     * True only when both links exist, the new one is unresolved and the names match; a resolved
     * link is never the same.
     */
    public final boolean isSameLink(InputSource link) {
        return lastArtLink != null
                && link != null
                && !link.isResolved()
                && TextUtils.equals(lastArtLink, link.getName());
    }

    /**
     * No renderer UUID gives the plain blank; net aux picks by streaming service; radio has its
     * own image; Amazon checks the Amazon playlist and every other source the regular playlist,
     * using the 500x500 blank when that list has entries.
     */
    private int getCoverPlaceholder(Context ctx) {
        AppSettings cfg = ConfigManager.getInstance().getAppConfig();
        SourceType src = playerViewModel.sourceType;
        int resId;
        if (cfg.currentRendererUUID.getValue() == null) {
            resId = UiUtils.getThemeResourceId(ctx, ColorIds.cover_art_now_playing_blank);
        } else if (src == SourceType.SOURCE_TYPE_NETAUX) {
            StreamService svc = playerViewModel.statusLive.getValue();
            if (svc == StreamService.TidalConnect) {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.tidal_connect_vertical_500);
            } else if (svc == StreamService.VeltabexConnect) {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.veltabex_connect_vertical_500);
            } else if (svc == StreamService.Plex) {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.plex_vertical_500);
            } else {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.cover_art_netaux_500x500);
            }
        } else if (src == SourceType.SOURCE_TYPE_RADIO) {
            resId = UiUtils.getThemeResourceId(ctx, ColorIds.cover_art_radio_500x500);
        } else if (src != SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            int[] ids = RendererController.getInstance().getPlaylistIds();
            if (ids != null && ids.length > 0) {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.cover_art_blank_500x500);
            } else {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.cover_art_now_playing_blank);
            }
        } else {
            int[] ids = RendererController.getInstance().getAmazonPlaylistIds();
            if (ids != null && ids.length > 0) {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.cover_art_blank_500x500);
            } else {
                resId = UiUtils.getThemeResourceId(ctx, ColorIds.cover_art_now_playing_blank);
            }
        }
        return resId;
    }

    /**
     * The radio badge and its alternate view are shown or removed together.
     */
    public final void setRadioVisible(boolean visible) {
        radioIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        radioIconAlt.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Next-track labels appear only when isShuffleEnabled is true, and whether the repeat mode is
     * REPEAT is passed to the playlist model for both title and artists; otherwise both labels are
     * cleared.
     */
    public final void updateTrackLabels() {
        if (playerViewModel.isShuffleEnabled()) {
            RepeatMode repeatMode = playerViewModel.repeatLive.getValue();
            nextSongText.setText(
                    modeViewModel.getNextTitle(repeatMode == RepeatMode.REPEAT));
            nextArtistText.setText(
                    modeViewModel.getNextArtists(repeatMode == RepeatMode.REPEAT));
        } else {
            nextSongText.setText("");
            nextArtistText.setText("");
        }
    }

    /**
     * Only unresolved links are remembered; a resolved or null link clears the record so the next
     * link is loaded.
     */
    public final void updateLastLink(InputSource link) {
        if (link != null && !link.isResolved()) {
            Logger2.debug(TAG, "last link:" + lastArtLink);
            Logger2.debug(TAG, "new link :" + link.getName());
            lastArtLink = link.getName();
        } else {
            lastArtLink = null;
        }
    }

    /**
     * Parts are joined with single spaces and trimmed only at the ends, so an empty middle part
     * leaves a double space. Example: codec "FLAC" with all other parts empty gives "FLAC". The
     * alt view is set first, and its watcher also copies the text to bitRateText.
     */
    private void updateBitRateText() {
        String composed = (codecStr + " " + samplingRateStr + " "
                + bitDepthStr + " " + getBitRateLabel() + " " + audioPropStr).trim();
        if (TextUtils.isEmpty(composed) || playerViewModel.currentMedia == null) {
            bitRateText.setVisibility(View.GONE);
        } else {
            bitRateTextAlt.setText(composed);
            bitRateText.setText(composed);
            bitRateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bit rate shows only with both sampling rate and bit depth; a known bit rate with an
     * empty bit depth yields an empty label.
     */
    private String getBitRateLabel() {
        if (TextUtils.isEmpty(samplingRateStr) || TextUtils.isEmpty(bitDepthStr)) {
            return "";
        }
        return bitRateStr;
    }

    /**
     * Remaining time, clamped at zero; a negative position counts the whole duration. Example: pos
     * 60000 and dur 240000 give "-" plus the formatted 180000; pos 250000 gives no sign and zero.
     */
    public final String formatRemaining(long pos, long dur) {
        long r = (pos >= 0) ? Math.max(dur - pos, 0L) : dur;
        String sign = r > 0 ? "-" : "";
        return sign + UiUtils.formatDuration(r);
    }

    /**
     * Without arguments embedded keeps its current value.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            embedded = args.getInt(modeArgKey, defaultMode) == embeddedModeValue;
        }
    }

    /**
     * Rebuilds the controls from current values; used where only a capability changed or a delayed
     * check runs.
     */
    private void refreshControls() {
        updateControls(playerViewModel.sourceType,
                ConfigManager.getInstance().getAppConfig().rendererCurrentState.getValue(),
                playerViewModel.currentMedia != null);
    }

    /**
     * The thumb size follows the now_play_v2_size integer resource, which can differ per resource
     * configuration; values 0 to 3 pick 16, 24, 32 and 48, and any other value falls back to 32.
     * The choice waits until the root view is measured.
     */
    public final void updateSeekThumb() {
        Context ctx = getContext();
        if (progressBar == null || ctx == null) {
            return;
        }
        UiUtils.runWhenMeasured(rootView, () -> {
            int sizeVal = ctx.getResources()
                    .getInteger(ResourceValueIds.now_play_v2_size);
            int thumbRes;
            switch (sizeVal) {
                case 0:
                    thumbRes = DrawableIds.mono_slider_thumb16;
                    break;
                case 1:
                    thumbRes = DrawableIds.mono_slider_thumb24;
                    break;
                case 2:
                    thumbRes = DrawableIds.mono_slider_thumb32;
                    break;
                case 3:
                    thumbRes = DrawableIds.mono_slider_thumb48;
                    break;
                default:
                    thumbRes = DrawableIds.mono_slider_thumb32;
                    break;
            }
            progressBar.setThumb(ContextCompat.getDrawable(ctx, thumbRes));
        });
    }

    /**
     * Null counts as seekable; only an explicit FALSE disables the bar and dims it to 20%.
     */
    private void updateSeekCapabilityState() {
        boolean canSeek = ConfigManager.getInstance()
                .getAppConfig()
                .rendererCanSeek
                .getValue() != Boolean.FALSE;
        progressBar.setEnabled(canSeek);
        progressBar.setAlpha(canSeek ? 1.0f : 0.2f);
    }

    /**
     * Stores the mode in the arguments, so it survives fragment recreation and is read back by
     * readArguments.
     */
    public static NowPlayingFragment2 newInstance(int mode) {
        NowPlayingFragment2 f = new NowPlayingFragment2();
        Bundle args = new Bundle();
        args.putInt(modeArgKey, mode);
        f.setArguments(args);
        return f;
    }

    /**
     * Static accessors let TextSyncWatcher reach the pending text and the bit-rate views;
     * setPendingText returns the text it stored.
     */
    public static String setPendingText(NowPlayingFragment2 fragment, String text) {
        fragment.pendingText = text;
        return text;
    }

    public static String getPendingText(NowPlayingFragment2 fragment) {
        return fragment.pendingText;
    }

    public static TextView getBitRateText(NowPlayingFragment2 fragment) {
        return fragment.bitRateText;
    }

    public static AutoResizeTextView getBitRateTextAlt(NowPlayingFragment2 fragment) {
        return fragment.bitRateTextAlt;
    }

    /**
     * With RenderEffect the content layout and the blur view are handed out separately; otherwise
     * the root is the only view and the secondary is null.
     */
    @Override
    public View getPrimaryView() {
        return blurEnabled ? mainLayout : rootView;
    }

    @Override
    public View getSecondaryView() {
        return blurEnabled ? blurAlbumArt : null;
    }

    /**
     * A hidden page stops observing, so its views are not updated while off screen.
     */
    @Override
    public void onPageHidden() {
        pauseViewModel();
    }

    @Override
    public void onPageShown() {
        try {
            resumeViewModel();
            updateSeekThumb();
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    /**
     * findView must come first since config and the observers touch the view fields;
     * setupViewModel precedes config because the listeners call playerViewModel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                LayoutIds.fragment_now_playing_subpage_v2, container, false);
        findView(root);
        setupViewModel();
        config(savedInstanceState);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Observers go away with the view; clearing the flag here lets a new view register afresh.
        super.onDestroyView();
        pauseViewModel();
    }

    @Override
    public void onPause() {
        // Paired with onResume.
        super.onPause();
        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeViewModel();
    }

    /**
     * Never consumes a touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return false;
    }
}
