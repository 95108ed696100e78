/*
 * A volume popup with mute, step buttons and a seek bar that act through the activity-scoped
 * PlayerViewModel. Observers added in onResume and removed in onPause keep the mute icon, enabled
 * state and progress current. Building the view locks the player model, and a user dismissal
 * unlocks it. From N_MR1 (API 25) the window fills the screen undimmed and config places the bar
 * inside it, with a tap outside unlocking; earlier versions size and anchor the window in onStart.
 * The tracking flag mutes the buttons and model-driven progress while the user drags.
 */
package app.nowplaying;

import app.ConfigManager;
import app.device.OutputMode;
import app.player.PlayerViewModel;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.UiUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

public class VolumeDialog extends ImmersiveDialogFragment {
    public static final String TAG = "r1.q5";

    public PlayerViewModel playerViewModel;

    /**
     * True from onSaveInstanceState until the next onResume or onCreateView; lets onDismiss tell a
     * system teardown from a user dismissal.
     */
    public boolean stateSaved;
    /**
     * True while the user drags the seek bar; gates volume sends, button clicks and progress
     * updates from the model.
     */
    public boolean tracking;
    public View rootView;
    public View volumeBar;
    public SeekBar volumeSeekBar;
    public ImageView muteButton;
    public ImageView volumeDownButton;
    public ImageView volumeUpButton;
    public ExtendPressView muteExtendPress;
    public ExtendPressView volumeDownExtendPress;
    public ExtendPressView volumeUpExtendPress;
    public View triangle;
    public View triangleBottom;
    public View triangleTablet;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);

        if (result.getWindow() != null) {
            // Removes the title bar; requestFeature must run before the dialog's content is set,
            // which is why it happens here.
            result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialog_volume_control, container, false);
        stateSaved = false;

        findView(v);

        // setupViewModel comes first because config locks the player model through
        // playerViewModel.
        setupViewModel();
        config(savedInstanceState);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!stateSaved) {
            // if dismissed by user
            playerViewModel.setLocked(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Context context = getContext();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();

            if (dialogWindow == null || context == null) {
                return;
            }

            // From API 25 the transparent window covers the whole screen without dimming and
            // config positions the bar. Below it the window itself is sized: -1 equals
            // MATCH_PARENT, replaced by a fixed width on tablets. It is anchored right and to the
            // bottom only on phones with the music panel at the bottom, else the top, and offset
            // by the popup paddings; with BOTTOM gravity y counts from the bottom edge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                dialogWindow.setBackgroundDrawable(null);
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                AppSettings settings = ConfigManager.getInstance().getAppConfig();
                boolean tabletUI = settings.showTabletUI();
                int width = -1;

                if (tabletUI) {
                    Resources res = context.getResources();
                    width = (int) res.getDimension(DimensionIds.tablet_bar_dialog_width);
                }

                dialogWindow.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                boolean musicPanelAtBottom = settings.getMusicPanelAtBottom();
                boolean atBottom = musicPanelAtBottom && !tabletUI;
                dialogWindow.setGravity(Gravity.RIGHT | (atBottom ? Gravity.BOTTOM : Gravity.TOP));

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                lp.x = (int) getResources().getDimension(DimensionIds.dialog_popup_padding_right);
                lp.y = (int) getResources().getDimension(tabletUI ?
                        DimensionIds.dialog_popup_padding_top_table : DimensionIds.dialog_popup_padding_top);

                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawable(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset because the dialog is live again after any earlier save.
        stateSaved = false;
        resumeViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseViewModel();
    }

    private void findView(@NonNull View v) {
        rootView = v.findViewById(ViewIds.fl_root);
        volumeBar = v.findViewById(ViewIds.cl_vol_bar);

        volumeSeekBar = v.findViewById(ViewIds.sb_vol_bar);
        muteButton = v.findViewById(ViewIds.iv_mute);
        volumeDownButton = v.findViewById(ViewIds.iv_vol_down);
        volumeUpButton = v.findViewById(ViewIds.iv_vol_up);
        muteExtendPress = v.findViewById(ViewIds.v_mute_extend_press);
        volumeDownExtendPress = v.findViewById(ViewIds.v_vol_down_extend_press);
        volumeUpExtendPress = v.findViewById(ViewIds.v_vol_up_extend_press);
        triangle = v.findViewById(ViewIds.v_triangle);
        triangleBottom = v.findViewById(ViewIds.v_triangle_bottom);
        triangleTablet = v.findViewById(ViewIds.v_triangle_tablet);
    }

    public static SeekBar getVolumeSeekBar(VolumeDialog dialog) {
        return dialog.volumeSeekBar;
    }

    public void setupViewModel() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            playerViewModel = new ViewModelProvider(activity).get(PlayerViewModel.class);
        }
    }

    /**
     * Ignores null values and a detached fragment; otherwise swaps the mute icon for the themed
     * muted or unmuted resource.
     */
    public final Observer<Boolean> muteObserver = muted -> {
        Context context = getContext();

        if (muted == null || context == null) {
            return;
        }

        if (muted) {
            muteButton.setImageResource(
                    UiUtils.getThemeResourceId(context, ColorIds.button_icon_mute_cancel));
        } else {
            muteButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_mute));
        }
    };

    /**
     * Only OFF disables the seek bar, at half alpha, and both step controls with their press
     * areas; a null mode counts as enabled, and mute stays usable in every mode.
     */
    public final Observer<OutputMode> volumeModeObserver = controlMode -> {
        boolean enabled = controlMode != OutputMode.OFF;
        volumeSeekBar.setEnabled(enabled);
        volumeSeekBar.setAlpha(enabled ? 1.0f : 0.5f);
        volumeUpButton.setEnabled(enabled);
        volumeUpExtendPress.setEnabled(enabled);
        volumeDownButton.setEnabled(enabled);
        volumeDownExtendPress.setEnabled(enabled);
    };

    /**
     * The observed value becomes the progress, while the maximum comes from
     * playerViewModel.maxVolume; e.g. maxVolume 100 and value 35 give max 100, progress 35. setMax
     * runs first because SeekBar clamps progress to the current max, so with an old max of 0 the
     * 35 would be lost. A maxVolume of 0 or less zeroes both.
     */
    public final Observer<Integer> maxVolumeObserver = volumeMax -> {
        if (volumeMax == null) {
            return;
        }

        if (tracking) {
            // do not update seekbar progress while the user is tracking the seekbar
            return;
        }

        if (playerViewModel.maxVolume > 0) {
            volumeSeekBar.setMax(playerViewModel.maxVolume);
            volumeSeekBar.setProgress(volumeMax);
        } else {
            volumeSeekBar.setProgress(0);
            volumeSeekBar.setMax(0);
        }
    };

    private void config(Bundle savedInstanceState) {
        playerViewModel.setLocked(true);

        muteButton.setOnClickListener(v -> onMuteClicked());
        volumeDownButton.setOnClickListener(v -> onVolumeDownClicked());
        volumeUpButton.setOnClickListener(v -> onVolumeUpClicked());

        // Each press-area view may be absent from the layout; when present it is linked to its
        // button through setExtendView.
        if (muteExtendPress != null) {
            muteExtendPress.setExtendView(muteButton);
        }

        if (volumeDownExtendPress != null) {
            volumeDownExtendPress.setExtendView(volumeDownButton);
        }

        if (volumeUpExtendPress != null) {
            volumeUpExtendPress.setExtendView(volumeUpButton);
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged also fires for the observer's setProgress calls; sending only
                // while tracking keeps those from echoing back to the player model.
                if (tracking) {
                    playerViewModel.volumeChanged(progress, volumeSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }
        });

        // Below API 25 onStart already placed the window, so the full-screen touch handling and
        // bar placement below are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        if (rootView != null) {
            // A tap on the transparent root outside the bar unlocks the player model; the bar's
            // empty click listener consumes its own taps so they never reach the root.
            rootView.setOnClickListener(v -> playerViewModel.setLocked(false));
        }

        if (volumeBar != null) {
            volumeBar.setOnClickListener(v -> {
            });
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        boolean tabletUI = settings.showTabletUI();
        int width = -1;

        if (tabletUI) {
            Resources res = context.getResources();
            width = (int) res.getDimension(DimensionIds.tablet_bar_dialog_width);
        }

        boolean musicPanelAtBottom = settings.getMusicPanelAtBottom();
        boolean atBottom = musicPanelAtBottom && !tabletUI;

        // Exactly one pointer triangle shows: the tablet one on tablets, otherwise the top or
        // bottom one matching the bar's edge.
        if (triangle != null) {
            triangle.setVisibility(tabletUI || atBottom ? View.GONE : View.VISIBLE);
        }

        if (triangleBottom != null) {
            triangleBottom.setVisibility(tabletUI || !atBottom ? View.GONE : View.VISIBLE);
        }

        if (triangleTablet != null) {
            triangleTablet.setVisibility(tabletUI ? View.VISIBLE : View.GONE);
        }

        // Only FrameLayout params get placed: gravity right plus top or bottom, and the same popup
        // padding as top and bottom margin so the gap matches whichever edge is used. Width is -1
        // (MATCH_PARENT) or the tablet width; rawParams and lp are the same object.
        ViewGroup.LayoutParams rawParams = volumeBar.getLayoutParams();

        if (rawParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rawParams;

            lp.gravity = Gravity.RIGHT | (atBottom ? Gravity.BOTTOM : Gravity.TOP);

            int paddingTop = (int) getResources().getDimension(tabletUI ?
                    DimensionIds.dialog_popup_padding_top_table :
                    DimensionIds.dialog_popup_padding_top);

            lp.topMargin = paddingTop;
            lp.bottomMargin = paddingTop;
            rawParams.width = width;

            volumeBar.setLayoutParams(lp);
        }
    }

    /**
     * Step and mute clicks are ignored while the user is dragging the seek bar.
     */
    public void onVolumeDownClicked() {
        if (tracking) {
            return;
        }

        playerViewModel.volumeDown();
    }

    public void onVolumeUpClicked() {
        if (tracking) {
            return;
        }

        playerViewModel.volumeUp();
    }

    public void onMuteClicked() {
        if (tracking) {
            return;
        }

        playerViewModel.toggleMute();
    }

    /**
     * Removes the three observers added in resumeViewModel, so they run only while the dialog is
     * resumed.
     */
    private void pauseViewModel() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();

        settings.rendererMuteState.removeObserver(muteObserver);
        settings.rendererVolumeControlMode.removeObserver(volumeModeObserver);
        playerViewModel.volumeLive.removeObserver(maxVolumeObserver);
    }

    private void resumeViewModel() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();

        settings.rendererMuteState.observe(this, muteObserver);
        settings.rendererVolumeControlMode.observe(this, volumeModeObserver);
        playerViewModel.volumeLive.observe(this, maxVolumeObserver);
    }
}
