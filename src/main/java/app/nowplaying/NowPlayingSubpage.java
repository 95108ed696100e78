/*
 * Shows the current track's artwork, title, artist, album and a one-line audio detail string, all
 * filled by observers on a shared PlayerViewModel and on app-settings LiveData. onCreateView finds
 * the views, gets the activity-scoped view model, attaches observers at once only if the activity
 * is already resumed, and then applies the panel position. onPageShown and onPageHidden attach and
 * detach all twelve observers, and the observing flag keeps either step from running twice.
 * Touches on the artwork go through onTouch and a delayed runnable: a short press opens the
 * player, while a held press publishes a selection at the last touch point and locks the view
 * pager until the press ends.
 */
package app.nowplaying;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse2.InputSource;
import app.browse2.MediaItem;
import app.browse2.StreamService;
import app.device.AudioProperties;
import app.device.SourceType;
import app.model.Listener;
import app.player.PlayerViewModel;
import app.renderer.RendererController;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

/**
 * 正在播放頁面 - 顯示專輯封面和歌曲信息
 * 支持點擊和長按等交互操作
 */
public class NowPlayingSubpage extends Fragment implements Listener, View.OnTouchListener {
    /**
     * Log tag passed to Logger2 by onPageShown and removeLongPressCallback.
     */
    public static final String TAG = "r1.n2";

    // UI 元件
    public View rootView;
    public ImageView albumArt;
    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public TextView detailView;
    public View topShadow;
    public View bottomShadow;
    public View paddingTop;
    public View paddingBottom;

    // 音頻技術信息
    public String codec = "";
    /**
     * Together with codec, these cache the latest renderer values for updateDetailText; the codec,
     * sampling-rate and bit-depth observers turn a null update into an empty string, so the join
     * never sees null from them.
     */
    public String samplingRate = "";
    public String bitDepth = "";
    public String bitRate = "";
    public String audioProperties = "";

    // 交互狀態
    public PlayerViewModel viewModel;
    /**
     * Set only when longPressRunnable got true from publishSelection for the current press; while
     * it is set, ACTION_UP skips the tap and instead posts false to lockViewPager.
     */
    public boolean longPressTriggered;
    /**
     * Whether the twelve observers are currently attached; resumeViewModel and pauseViewModel
     * check it so an observer is never registered twice and removal runs only once per attach.
     */
    public boolean observing;
    /**
     * elapsedRealtime of the current ACTION_DOWN, or 0 when no press is active; longPressRunnable
     * does nothing while it is 0.
     */
    public long pressStartTime;
    /**
     * Screen coordinates of the latest touch inside the artwork, handed to publishSelection when
     * the long press fires.
     */
    public int pressX, pressY;

    /**
     * 設置UI配置
     */
    private void config(Bundle savedInstanceState) {
        // Applies the panel position once at creation; later changes arrive through
        // panelPositionObserver.
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        boolean musicPanelAtBottom = appConfig.getMusicPanelAtBottom();
        hideShadows(musicPanelAtBottom);
        // Reads viewModel.rendererName, so it relies on setupViewModel having run first, which
        // onCreateView ensures.
        updatePadding();
    }

    /**
     * 查找UI元件
     */
    private void findView(View rootView) {
        this.rootView = rootView;
        // Views are looked up once here; observers, onTouch and the padding helpers all use these
        // fields afterwards.
        albumArt = rootView.findViewById(ViewIds.iv_fullscreen_album);
        titleView = rootView.findViewById(ViewIds.tv_song_title);
        artistView = rootView.findViewById(ViewIds.tv_song_artist);
        albumView = rootView.findViewById(ViewIds.tv_song_album);
        detailView = rootView.findViewById(ViewIds.tv_song_detail);
        topShadow = rootView.findViewById(ViewIds.group_top_shadow);
        bottomShadow = rootView.findViewById(ViewIds.group_bottom_shadow);
        paddingTop = rootView.findViewById(ViewIds.v_now_playing_padding_top);
        paddingBottom = rootView.findViewById(ViewIds.v_now_playing_padding_bottom);
    }

    /**
     * 暫停 ViewModel 與設定中所有 LiveData 的觀察者
     */
    private void pauseViewModel() {
        // Removing first and then clearing the flag lets a later resumeViewModel attach everything
        // again, for example after the view is recreated.
        if (observing) {
            AppSettings appSetting = ConfigManager.getInstance().getAppConfig();
            appSetting.musicPanelAtBottomLive.removeObserver(panelPositionObserver);
            appSetting.rendererCurrentBitRate.removeObserver(bitRateObserver);
            appSetting.rendererCurrentBitDepthStr.removeObserver(bitDepthObserver);
            appSetting.rendererCurrentSamplingRateStr.removeObserver(sampleRateObserver);
            appSetting.rendererCurrentAudioProp.removeObserver(audioPropObserver);
            appSetting.rendererCurrentCodecStr.removeObserver(codecObserver);

            viewModel.titleLive.removeObserver(titleObserver);
            viewModel.artistLive.removeObserver(artistObserver);
            viewModel.albumLive.removeObserver(albumObserver);
            viewModel.artworkLive.removeObserver(coverArtObserver);
            viewModel.mediaLive.removeObserver(detailVisibilityObserver);
            viewModel.rendererName.removeObserver(paddingObserver);

            observing = false;
        }
    }

    /**
     * 恢復 ViewModel 與設定中所有 LiveData 的觀察者
     */
    private void resumeViewModel() {
        if (!observing) {
            // Bound to the view lifecycle, so LiveData also drops these observers when the view is
            // destroyed; getViewLifecycleOwner throws IllegalStateException when there is no view,
            // which onPageShown catches.
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            AppSettings appSetting = ConfigManager.getInstance().getAppConfig();

            appSetting.musicPanelAtBottomLive.observe(viewLifecycleOwner, panelPositionObserver);
            appSetting.rendererCurrentBitRate.observe(viewLifecycleOwner, bitRateObserver);
            appSetting.rendererCurrentBitDepthStr.observe(viewLifecycleOwner, bitDepthObserver);
            appSetting.rendererCurrentSamplingRateStr.observe(viewLifecycleOwner, sampleRateObserver);
            appSetting.rendererCurrentAudioProp.observe(viewLifecycleOwner, audioPropObserver);
            appSetting.rendererCurrentCodecStr.observe(viewLifecycleOwner, codecObserver);

            viewModel.titleLive.observe(viewLifecycleOwner, titleObserver);
            viewModel.artistLive.observe(viewLifecycleOwner, artistObserver);
            viewModel.albumLive.observe(viewLifecycleOwner, albumObserver);
            viewModel.artworkLive.observe(viewLifecycleOwner, coverArtObserver);
            viewModel.mediaLive.observe(viewLifecycleOwner, detailVisibilityObserver);
            viewModel.rendererName.observe(viewLifecycleOwner, paddingObserver);

            // Because LiveData delivers the current value to a newly added observer once it is
            // active, every field and view is refreshed right after this attach.
            observing = true;
        }
    }

    /**
     * 只有當採樣率與位深度皆可用時，才回傳碼率資訊
     * @return 碼率字串，若資訊不足則回傳空字串
     */
    private String getQualityText() {
        // Example: samplingRate set but bitDepth empty gives "", so the bit rate is left out of
        // the detail line even when it is known.
        boolean hasTechInfo = !TextUtils.isEmpty(samplingRate) && !TextUtils.isEmpty(bitDepth);
        return hasTechInfo ? bitRate : "";
    }

    /**
     * 設置 ViewModel 並開始觀察數據變化
     */
    private void setupViewModel() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so this page and TimeControlDialog get the same
            // PlayerViewModel instance.
            viewModel = new ViewModelProvider(activity).get(PlayerViewModel.class);
            // If the activity is not yet resumed, observing stays false and nothing is shown until
            // resumeViewModel runs from onPageShown.
            if(activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                resumeViewModel();
            }
        }
    }

    /**
     * 根據當前音源類型返回對應的預設封面資源
     * 為不同來源（串流服務、廣播等）提供適當的預設圖片
     * @param context 用於解析資源的上下文
     * @return 預設封面圖片的資源ID
     */
    private int getDefaultArtResId(final Context context) {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        SourceType sourceType = viewModel.sourceType;
        int resId;

        // Having no renderer selected takes precedence over the source type: the blank now-playing
        // art is used whatever sourceType holds.
        if(appConfig.currentRendererUUID.getValue() == null){
            // 未選擇渲染器時的預設封面
            resId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
        }
        else if (sourceType == SourceType.SOURCE_TYPE_NETAUX) {
            // 網路串流音源，根據不同的串流服務返回對應圖片
            StreamService streamService = viewModel.statusLive.getValue();
            // An unlisted or null stream service falls through to the generic network-aux cover.
            if (streamService == StreamService.TidalConnect) {
                resId = UiUtils.getThemeResourceId(context, ColorIds.tidal_connect_vertical_500);
            } else if(streamService == StreamService.VeltabexConnect){
                resId = UiUtils.getThemeResourceId(context, ColorIds.veltabex_connect_vertical_500);
            } else if(streamService ==  StreamService.Plex){
                resId = UiUtils.getThemeResourceId(context, ColorIds.plex_vertical_500);
            } else {
                resId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_netaux_500x500);
            }
        } else if (sourceType == SourceType.SOURCE_TYPE_RADIO) {
            // 網路廣播電台預設封面
            resId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_500x500);
        } else if(sourceType == SourceType.SOURCE_TYPE_AMAZON_MUSIC){
            // Amazon Music 來源
            int[] ids = RendererController.getInstance().getAmazonPlaylistIds();
            // A playlist with at least one id shows the blank 500x500 cover; a null or empty
            // playlist shows the now-playing blank art instead.
            if(ids != null && ids.length > 0) {
                resId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_500x500);
            } else {
                resId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
            }
        } else {
            // 其他音源
            int[] ids = RendererController.getInstance().getPlaylistIds();
            // Same choice as for Amazon Music, but based on the renderer's regular playlist ids.
            if(ids != null && ids.length > 0){
                resId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_500x500);
            } else {
                resId = UiUtils.getThemeResourceId(context, ColorIds.cover_art_now_playing_blank);
            }
        }

        return resId;
    }

    /**
     * 接收 LiveData<String> 的值
     * 根據字串是否為空來決定顯示或隱藏對應的 TextView
     * */
    public final Observer<String> titleObserver = title -> setTextOrHide(titleView, title);
    public final Observer<String> artistObserver = artist -> setTextOrHide(artistView, artist);
    public final Observer<String> albumObserver = album -> setTextOrHide(albumView, album);

    /**
     * 封面變更時重新載入，並提供預設封面
     */
    public final Observer<InputSource> coverArtObserver = inputSource -> {
        // getContext is null once the fragment is detached, and then the update is dropped; the
        // default art id is worked out again on each change so it follows the current source and
        // stream service.
        Context context = getContext();
        if(context != null){
            ArtworkLoader.loadArtworkShadow(context, albumArt, inputSource, getDefaultArtResId(context), false);
        }
    };

    /** 當媒體資訊可用時顯示 detailView；否則設為不可見 */
    public final Observer<MediaItem> detailVisibilityObserver = mediaItem ->
            detailView.setVisibility(mediaItem != null ? View.VISIBLE : View.INVISIBLE);

    /**
     * 監聽渲染器名稱變更並更新內襯
     */
    public final Observer<String> paddingObserver = name -> updatePadding();

    /**
     * Passes null, hiding both padding views, while no renderer name is set; otherwise it uses the
     * stored panel position, so an empty name gives GONE for top and bottom.
     */
    private void updatePadding() {
        Boolean panelPosition = TextUtils.isEmpty(viewModel.rendererName.getValue()) ?
                null : ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom();
        setPaddingVisibility(panelPosition);
    }

    /**
     * 音樂面板位置變更時，更新陰影與內襯
     */
    public final Observer<Boolean> panelPositionObserver = musicPanelAtBottom -> {
        // A null update is ignored, leaving shadows and padding as they were.
        if(musicPanelAtBottom != null) {
            hideShadows(musicPanelAtBottom);
            // Same rule as updatePadding, but it uses the newly delivered position instead of
            // reading the config again.
            setPaddingVisibility(TextUtils.isEmpty(viewModel.rendererName.getValue()) ?
                    null : musicPanelAtBottom);
        }
    };

    public final Observer<Integer> bitRateObserver = bitRate -> {
        // A null bit rate clears the cached text; any other value is formatted by UiUtils before
        // the detail line is rebuilt.
        this.bitRate = bitRate != null ? UiUtils.formatBitRate(bitRate) : "";
        updateDetailText();
    };
    public final Observer<String> bitDepthObserver = bitDepth -> {
        this.bitDepth = bitDepth != null ? bitDepth : "";
        updateDetailText();
    };
    public final Observer<String> sampleRateObserver = samplingRate -> {
        this.samplingRate = samplingRate != null ? samplingRate : "";
        updateDetailText();
    };
    public final Observer<AudioProperties> audioPropObserver = audioProperties -> {
        // Unlike the other observers, the value is passed to getAudioFormatLabel together with the
        // current context rather than being mapped from null to empty here.
        this.audioProperties = UiUtils.getAudioFormatLabel(getContext(), audioProperties);
        updateDetailText();
    };
    public final Observer<String> codecObserver = codec -> {
        this.codec = codec != null ? codec : "";
        updateDetailText();
    };

    /**
     * 面板位於底部時顯示下方內襯；位於頂部時顯示上方內襯；為 null 時兩者皆隱藏
     */
    private void setPaddingVisibility(Boolean musicPanelAtBottom) {
        // Does nothing until findView has found both padding views.
        if (paddingTop != null && paddingBottom != null) {
            if (musicPanelAtBottom == null) {
                paddingTop.setVisibility(View.GONE);
                paddingBottom.setVisibility(View.GONE);
            } else if (musicPanelAtBottom) {
                paddingTop.setVisibility(View.GONE);
                paddingBottom.setVisibility(View.VISIBLE);
            } else {
                paddingTop.setVisibility(View.VISIBLE);
                paddingBottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageHidden() {
        // Observers are detached while the page is not visible, so hidden pages do not update
        // their views.
        pauseViewModel();
    }

    @Override
    public void onPageShown() {
        // Logs instead of crashing when this is called with no view, where getViewLifecycleOwner
        // throws.
        try{
            resumeViewModel();
        }catch (IllegalStateException e){
            Logger2.warn(TAG,e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_now_playing_subpage, container, false);
        findView(view);
        // setupViewModel must come before config, because config reaches updatePadding, which
        // reads the view model.
        setupViewModel();
        config(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets observing, so if a new view is created later, its observers can be attached
        // again.
        pauseViewModel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Converts the event from v's local coordinates to screen coordinates, so it can be
        // compared with the artwork's on-screen bounds whichever view the listener is on.
        Point p = UiUtils.getLocationOnScreen(v);
        int x = p.x + (int) event.getX();
        int y = p.y + (int) event.getY();

        if (albumArt == null) return false;

        int albumArtWidth = albumArt.getMeasuredWidth();
        int albumArtHeight = albumArt.getMeasuredHeight();
        // The artwork has not been measured yet, so the touch is not consumed.
        if (albumArtWidth == 0 || albumArtHeight == 0) return false;

        Point albumArtLocation = UiUtils.getLocationOnScreen(albumArt);
        // Bounds include the edges: artwork at x 100 with width 300 accepts x from 100 to 400.
        if (x < albumArtLocation.x || x > (albumArtLocation.x + albumArtWidth) ||
                y < albumArtLocation.y || y > (albumArtLocation.y + albumArtHeight)) {
            // Only UP or CANCEL outside the artwork end the press; a move outside returns false
            // without removing the pending long-press callback.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 在封面外放開或取消，結束目前的按壓
                if (longPressTriggered) {
                    NowPlayingState.getInstance().lockViewPager.postValue(false);
                    longPressTriggered = false;
                }
                pressStartTime = 0L;
                removeLongPressCallback();
            }
            return false;
        }

        // Clearing pressStartTime makes a long-press callback that still runs do nothing.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // 放開觸點
            pressStartTime = 0L;
            removeLongPressCallback();

            if (!longPressTriggered) {
                // 未觸發長按，視為點擊
                try {
                    // A failed sound effect is swallowed so the tap still opens the full-screen
                    // art.
                    albumArt.playSoundEffect(SoundEffectConstants.CLICK);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached only when the press ended inside the artwork and no long press was
                // published.
                viewModel.openPlayer(true);
            } else {
                // 已觸發長按，放開觸點時通知結束
                NowPlayingState.getInstance().lockViewPager.postValue(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 觸碰螢幕
            longPressTriggered = false;
            pressStartTime = SystemClock.elapsedRealtime();

            // Any earlier pending callback is removed first, so at most one long-press timer is
            // queued.
            removeLongPressCallback();
            // Fires after the system long-press timeout unless UP, CANCEL or another action inside
            // the artwork removes it first.
            albumArt.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        } else {
            // 取消點擊
            if (longPressTriggered) {
                // Every other action inside the artwork, including ACTION_MOVE, ends the press and
                // releases a pager lock taken by the long press.
                NowPlayingState.getInstance().lockViewPager.postValue(false);
                longPressTriggered = false;
            }

            pressStartTime = 0L;
            removeLongPressCallback();
        }

        // 記錄最近一次觸點的 x 與 y 軸位置，供長按回調使用
        pressX = x;
        pressY = y;
        // Consumes every event inside the artwork, so later events of the gesture keep arriving
        // here.
        return true;
    }

    /**
     * 長按回調
     */
    public final Runnable longPressRunnable = () -> {
        // Runs only for a press that is still active and has not already fired.
        if (0L != pressStartTime && !longPressTriggered) {
            // publishSelection decides whether the long press takes effect; a false result leaves
            // the press to be handled as an ordinary tap on release.
            longPressTriggered = viewModel.publishSelection(pressX, pressY);

            if (longPressTriggered) {
                // 觸發長按
                NowPlayingState.getInstance().lockViewPager.postValue(true);
                try {
                    albumArt.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 移除長按回調
     */
    public final void removeLongPressCallback() {
        // Safe to call before findView has run or on every touch, since a missing callback is
        // simply not removed.
        if (albumArt != null) {
            try {
                albumArt.removeCallbacks(longPressRunnable);
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
            }
        }
    }

    /**
     * 隱藏上下陰影
     */
    public void hideShadows(boolean musicPanelAtBottom) {
        // Both shadow groups become INVISIBLE, keeping their layout space, whatever value
        // musicPanelAtBottom has.
        topShadow.setVisibility(View.INVISIBLE);
        bottomShadow.setVisibility(View.INVISIBLE);
    }

    private void updateDetailText() {
        // Parts are joined with single spaces and only the ends are trimmed: codec "FLAC" with
        // everything else empty gives "FLAC", while an empty middle part leaves two spaces inside.
        String detail = codec + " " + samplingRate + " " + bitDepth + " " + getQualityText() + " " + audioProperties;
        detailView.setText(detail.trim());
    }

    private void setTextOrHide(TextView view, String text) {
        // Null or empty text hides the view with GONE, so the remaining lines close up.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
