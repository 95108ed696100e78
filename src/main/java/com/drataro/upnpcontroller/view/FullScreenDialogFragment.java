/*
 * Base for full-screen dialog fragments. It routes back presses to onBackPressed, requests no
 * title bar, sets the window width on start and clears the window background unless a subclass
 * keeps it. It also calls onDelayedStart one second after each start.
 */
package com.drataro.upnpcontroller.view;

import app.resource.ViewIds;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;

import util.log.DisplayUtils;

public abstract class FullScreenDialogFragment extends ImmersiveDialogFragment {

    /**
     * Created lazily on the main looper by getHandler, so the delayed start always runs on the UI
     * thread.
     */
    public Handler handler;

    /**
     * One fixed Runnable instance, so the removeCallbacks in onStop matches the one posted in
     * onStart; a new method reference at each call would not match.
     */
    private final Runnable delayedStart = this::onDelayedStart;

    /**
     * Raises the size-reference view's height to the longer screen side so it fills either
     * orientation, for example 2400 on a 1080x2400 screen. It only grows the height, never shrinks
     * it.
     */
    public void findView(View rt) {
        final View ref = rt.findViewById(ViewIds.v_size_ref);
        FragmentActivity activity = this.getActivity();
        if (activity != null && ref != null) {
            final Point size = DisplayUtils.getScreenSize(activity);
            if (size != null) {
                final ViewGroup.LayoutParams rlp = ref.getLayoutParams();
                final int newh = Math.max(size.y, size.x);
                if (newh > rlp.height) {
                    rlp.height = newh;
                    ref.setLayoutParams(rlp);
                }
            }
        }
    }

    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public boolean isBackgroundKept() {
        return false;
    }

    public void onDelayedStart() {
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before content is added to the window, which is why it is done
        // right after the dialog is created.
        Dialog dialog = createDialogWithBackFunc(this::onBackPressed);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                final int width = getInitDialogWidth();
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Posted again on every onStart, so onDelayedStart runs once for each start, one
                // second later, unless the dialog is stopped first.
                this.getHandler().postDelayed(delayedStart, 1000);
                if (!isBackgroundKept()) {
                    window.setBackgroundDrawable(null);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Drops a pending delayed start, so onDelayedStart never runs after the dialog has
        // stopped.
        this.getHandler().removeCallbacks(delayedStart);
        super.onStop();
    }

    public boolean onBackPressed() {
        return false;
    }

    public int getInitDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
