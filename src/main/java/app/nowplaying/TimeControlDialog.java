/*
 * Shows a seek panel with a progress bar and restart, previous and forward buttons that act on the
 * activity-scoped PlayerViewModel. onCreateView finds the views, gets the view model and sets up
 * listeners in config; onResume attaches observers for the playback position and the renderer's
 * seek support, and onPause removes them. While the user drags the bar, viewModel.isLoading is
 * true, which makes position updates skip the bar and makes each change seek immediately.
 * Dismissing calls setPlaying(false) unless onSaveInstanceState has run since the last onResume.
 * On API 25 and higher the window fills the screen and the panel is placed inside it; below that
 * the window itself is sized and placed.
 */
package app.nowplaying;

import app.ConfigManager;
import app.player.PlayerViewModel;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.widget.ExtendPressView;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;

/**
 * 時間控制對話框 - 用於調整播放進度
 * 支持時間條拖動和快進/快退功能
 */
public class TimeControlDialog extends ImmersiveDialogFragment {
    public static final String TAG = "r1.h5";

    // UI 元件
    public View rootView;
    public View timeBarContainer;
    public SeekBar timeBar;
    public ImageView resetButton;
    public ImageView backwardButton;
    public ImageView forwardButton;
    public ExtendPressView resetExtendPress;
    public ExtendPressView backwardExtendPress;
    public ExtendPressView forwardExtendPress;
    public View triangleTop;
    public View triangleBottom;
    public View triangleTablet;

    // 狀態
    public PlayerViewModel viewModel;
    /**
     * Set by onSaveInstanceState and cleared in onCreateView and onResume; while it is set,
     * onDismiss leaves the view model's playing flag alone.
     */
    public boolean stateSaved;

    // 觀察者：監聽播放可否拖動
    public final Observer<Boolean> canSeekObserver = canSeek -> updateControls();

    // 觀察者：監聽播放位置
    public final Observer<Long> positionObserver = position -> {
        // A null position is ignored and leaves the bar and controls unchanged.
        if (position == null) return;

        // While the user drags, incoming positions are ignored so the bar does not jump under the
        // finger.
        if (viewModel.isLoading) return;

        // 更新進度條
        if (viewModel.durationMs <= 0) {
            // An unknown or zero duration gives an empty bar with max 0.
            timeBar.setProgress(0);
            timeBar.setMax(0);
        } else if (viewModel.durationMs > Integer.MAX_VALUE) {
            // 處理超大值
            timeBar.setMax(1000);
            // Durations too large for an int are scaled to 0..1000: duration 3,000,000,000 ms at
            // position 1,500,000,000 gives progress 500.
            if (position >= 0L) {
                int progress = (int) ((position * 1000L) / viewModel.durationMs);
                timeBar.setProgress(progress);
            } else {
                timeBar.setProgress(0);
            }
        } else {
            // Otherwise progress is in milliseconds: position 60,000 of 240,000 sets progress
            // 60,000 with max 240,000, and a negative position shows 0.
            timeBar.setMax((int) viewModel.durationMs);
            timeBar.setProgress(position >= 0L ? position.intValue() : 0);
        }

        updateControls();
    };

    /**
     * 設置UI配置
     */
    private void config(Bundle savedInstanceState){
        // Marks the dialog as open in the view model; onDismiss and a tap on the root set playing
        // back to false.
        viewModel.isLoading = false;
        viewModel.setPlaying(true);

        // 重置/上一首/下一首按鈕
        resetButton.setOnClickListener(view -> viewModel.restartTrack());
        backwardButton.setOnClickListener(view -> viewModel.skipPrevious());
        forwardButton.setOnClickListener(view -> viewModel.seekForward());

        // 長按增強功能
        if (resetExtendPress != null) resetExtendPress.setExtendView(resetButton);
        if (backwardExtendPress != null) backwardExtendPress.setExtendView(backwardButton);
        if (forwardExtendPress != null) forwardExtendPress.setExtendView(forwardButton);

        // 時間條拖動監聽
        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks on each change only during a drag; setProgress calls from positionObserver
                // happen only while isLoading is false, so they never trigger a seek.
                if (viewModel.isLoading) {
                    viewModel.seekToFraction(progress, timeBar.getMax());
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops positionObserver from overwriting the bar while the finger moves it.
                viewModel.isLoading = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before the final seek so the next position update redraws the bar; the
                // seek uses the bar's max, which is 1000 for very long tracks.
                viewModel.isLoading = false;
                viewModel.seekToFraction(timeBar.getProgress(), timeBar.getMax());
            }
        });

        // API 25+ 的佈局配置
        if(Build.VERSION.SDK_INT >= 25) {
            // On these versions the root fills the screen, so a tap outside the panel reaches this
            // listener and ends the playing state.
            rootView.setOnClickListener(view -> viewModel.setPlaying(false));
            // An empty listener makes the panel clickable, so taps inside it are consumed and do
            // not reach the root listener.
            timeBarContainer.setOnClickListener(view -> {
                // 攔截點擊事件
            });

            Context context = getContext();
            if(context != null){
                AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
                boolean isTabletUI = appConfig.showTabletUI();
                // Tablets use a fixed dialog width; phones stretch the panel across the screen.
                int timeBarWith = isTabletUI ? (int) (context.getResources().getDimension(DimensionIds.tablet_bar_dialog_width)) : FrameLayout.LayoutParams.MATCH_PARENT;

                // On tablets the panel always counts as top-aligned, whatever the setting.
                boolean musicPanelAtBottom = appConfig.getMusicPanelAtBottom() && !isTabletUI;

                // 配置三角形指示
                if(triangleTop != null){
                    // Exactly one triangle is shown: top for a phone with the panel on top, bottom
                    // for a phone with the panel at the bottom, and the tablet one on tablets.
                    triangleTop.setVisibility(!isTabletUI && !musicPanelAtBottom ? View.VISIBLE : View.GONE);
                }
                if(triangleBottom != null){
                    triangleBottom.setVisibility(!isTabletUI && musicPanelAtBottom ? View.VISIBLE : View.GONE);
                }
                if(triangleTablet != null){
                    triangleTablet.setVisibility(isTabletUI ? View.VISIBLE : View.GONE);
                }

                // 配置控制面板的佈局參數
                ViewGroup.LayoutParams layoutParams = timeBarContainer.getLayoutParams();
                // Gravity and margins apply only when the container sits in a FrameLayout;
                // otherwise its layout stays as inflated.
                if(layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams tmp = (FrameLayout.LayoutParams) layoutParams;
                    tmp.gravity = (musicPanelAtBottom ? Gravity.BOTTOM : Gravity.TOP) | Gravity.RIGHT;
                    tmp.bottomMargin = tmp.topMargin = (int) getResources().getDimension(isTabletUI ? DimensionIds.dialog_popup_padding_top_table : DimensionIds.dialog_popup_padding_top);
                    layoutParams.width = timeBarWith;
                    timeBarContainer.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * 查找UI元件
     */
    private void findView(View rootView){
        // Holds the fl_root child, not the inflated view itself; config attaches the outside-tap
        // listener to it.
        this.rootView = rootView.findViewById(ViewIds.fl_root);
        this.timeBarContainer = rootView.findViewById(ViewIds.cl_time_bar);
        this.timeBar = rootView.findViewById(ViewIds.sb_time_bar);
        this.resetButton = rootView.findViewById(ViewIds.iv_reset);
        this.backwardButton = rootView.findViewById(ViewIds.iv_backward);
        this.forwardButton = rootView.findViewById(ViewIds.iv_forward);
        this.resetExtendPress = rootView.findViewById(ViewIds.v_reset_extend_press);
        this.backwardExtendPress = rootView.findViewById(ViewIds.v_backward_extend_press);
        this.forwardExtendPress = rootView.findViewById(ViewIds.v_forward_extend_press);
        this.triangleTop = rootView.findViewById(ViewIds.v_triangle);
        this.triangleBottom = rootView.findViewById(ViewIds.v_triangle_bottom);
        this.triangleTablet = rootView.findViewById(ViewIds.v_triangle_tablet);
    }

    /**
     * 暫停 ViewModel 的觀察者
     */
    private void pauseViewModel() {
        // Observers are bound to the fragment lifecycle, not the view lifecycle, and are removed
        // explicitly on every pause.
        ConfigManager.getInstance().getAppConfig().rendererCanSeek.removeObserver(canSeekObserver);
        viewModel.progressLive.removeObserver(positionObserver);
    }

    /**
     * 恢復 ViewModel 的觀察者
     */
    private void resumeViewModel() {
        ConfigManager.getInstance().getAppConfig().rendererCanSeek.observe(this, canSeekObserver);
        viewModel.progressLive.observe(this, positionObserver);
    }

    /**
     * 設置 ViewModel
     */
    private void setupViewModel(){
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Uses the same activity scope as NowPlayingSubpage, so both share one view model and
            // its isLoading and playing state.
            this.viewModel = new ViewModelProvider(activity).get(PlayerViewModel.class);
        }
    }

    /**
     * 創建對話框
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null){
            // The title feature must be requested before any content is set, which onCreateDialog
            // precedes.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * 創建 Fragment 佈局
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_time_control, container ,false);
        // Each new view starts as not saved, so a later dismissal resets the playing state.
        stateSaved = false;
        findView(view);
        setupViewModel();
        // Runs after setupViewModel because config dereferences viewModel right away.
        config(savedInstanceState);
        return view;
    }

    /**
     * 對話框被關閉時
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped after onSaveInstanceState, so a dismissal that follows a state save keeps the
        // playing state.
        if(!stateSaved){
            viewModel.setPlaying(false);
        }
    }

    /**
     * 暫停
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with resumeViewModel in onResume, so observers are attached only while the dialog
        // is resumed.
        pauseViewModel();
    }

    /**
     * 恢復
     */
    @Override
    public void onResume() {
        super.onResume();
        // Returning to the foreground clears the saved flag, so a user dismissal after that resets
        // the playing state again.
        stateSaved = false;
        resumeViewModel();
    }

    /**
     * 保存狀態
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * 開始
     */
    @Override
    public void onStart() {
        super.onStart();

        Context context = getContext();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null && context != null) {
                // Picks between the full-screen window of config's API 25 branch and the sized,
                // positioned window used below API 25.
                if (Build.VERSION.SDK_INT >= 25) {
                    // API 25+ 使用全屏佈局
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(null);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    // API 25 以下的配置
                    AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
                    boolean isTabletUI = appConfig.showTabletUI();
                    int timeBarWith = isTabletUI ? (int) (context.getResources().getDimension(DimensionIds.tablet_bar_dialog_width)) : FrameLayout.LayoutParams.MATCH_PARENT;
                    window.setLayout(timeBarWith, WindowManager.LayoutParams.WRAP_CONTENT);
                    boolean musicPanelAtBottom = appConfig.getMusicPanelAtBottom();
                    // The tablet check is applied here, matching the API 25 branch where tablets
                    // always use the top position.
                    window.setGravity((musicPanelAtBottom && !isTabletUI ? Gravity.BOTTOM : Gravity.TOP) | Gravity.RIGHT);

                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // Offsets shift the window away from the right edge and from the top or bottom
                    // edge chosen by the gravity above.
                    attributes.x = (int) (getResources().getDimension(DimensionIds.dialog_popup_padding_right));
                    attributes.y = (int) (getResources().getDimension(isTabletUI ? DimensionIds.dialog_popup_padding_top_table : DimensionIds.dialog_popup_padding_top));
                    window.setAttributes(attributes);
                    window.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * 更新控制面板的啟用狀態和透明度
     * 根據播放狀態決定是否啟用按鈕
     */
    public final void updateControls() {
        Long position = viewModel.progressLive.getValue();
        // Treated as playing only when a position is known and the duration is positive; otherwise
        // previous and forward stay disabled.
        boolean playing = position != null && viewModel.durationMs > 0;

        // Only an explicit FALSE disables seeking; an unset value counts as seekable.
        boolean canSeek = ConfigManager.getInstance().getAppConfig().rendererCanSeek.getValue() != Boolean.FALSE;

        backwardButton.setEnabled(playing && canSeek);
        backwardExtendPress.setEnabled(playing && canSeek);
        forwardButton.setEnabled(playing && canSeek);
        forwardExtendPress.setEnabled(playing && canSeek);
        // Restart and the bar depend only on seek support, so they stay enabled even when no
        // position or duration is known.
        resetButton.setEnabled(canSeek);
        resetExtendPress.setEnabled(canSeek);
        timeBar.setEnabled(canSeek);
        // The bar is dimmed to 20% opacity when seeking is not supported.
        timeBar.setAlpha(canSeek ? 1f : 0.2f);
    }

}
