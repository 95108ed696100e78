/*
 * Keeps dialogs in the hosting activity's full-screen system-UI mode. configureDialogWindow,
 * applied by onCreateDialog and createDialogWithBackFunc, keeps the window unfocusable until it is
 * shown. On show it copies the owner activity's system UI visibility into the dialog, restores
 * focusability and asks a BaseActivity host to reapply full-screen mode with the insets controller
 * kept in the shared field. onDismiss and the dismiss listener reapply the activity's full-screen
 * mode when the dialog closes.
 */
package com.drataro.upnpcontroller.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drataro.upnpcontroller.view.BaseActivity;

import app.model.ObjectBuilder;

public class ImmersiveDialogFragment extends DialogFragment {

    /**
     * Set by configureDialogWindow from the most recently configured dialog window, and passed
     * unchanged to the BaseActivity host.
     */
    WindowInsetsControllerCompat windowInsetsController ;

    // creates an immersive dialog whose back press can be consumed by backPressHandler.
    public Dialog createDialogWithBackFunc(ObjectBuilder backPressHandler) {
        // The back press is consumed only when the handler's build() returns Boolean.TRUE; a null
        // handler or any other result falls through to normal back handling.
        Dialog dialog = new Dialog(requireContext(), getTheme()) {

            @Override
            public void onBackPressed() {
                if (backPressHandler == null || backPressHandler.build() != Boolean.TRUE) {
                    super.onBackPressed();
                }
            }
        };
        configureDialogWindow(dialog);
        return dialog;
    }

    public final void configureDialogWindow(Dialog dialog) {
        try {
            if (dialog != null && dialog.getWindow() != null) {
                windowInsetsController = WindowCompat.getInsetsController(dialog.getWindow(), dialog.getWindow().getDecorView());

                // Bars hidden by immersive mode reappear temporarily when the user swipes from a
                // screen edge.
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            }
            // The flag is set before showing and cleared in the show listener below, so the window
            // takes focus only after its decor view carries the activity's system UI flags.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setOnShowListener(dialogInterface -> {
                // Copies the owner activity's current system UI visibility flags so the dialog
                // window hides the same bars.
                int v = dialog.getOwnerActivity().getWindow().getDecorView().getSystemUiVisibility();
                dialog.getWindow().getDecorView().setSystemUiVisibility(v);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).updateSystemWindowFullScreenMode(windowInsetsController);
                }
            });

            // DialogFragment sets its own dismiss listener over this one, so onDismiss below
            // reapplies full-screen mode the same way.
            dialog.setOnDismissListener(dialogInterface -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity  = (BaseActivity) activity ;
                    baseActivity.updateSystemWindowFullScreenMode(windowInsetsController);
                    baseActivity.updateSystemWindowFullScreenMode();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The base dialog is created first, and configureDialogWindow then layers the full-screen
        // setup on it.
        Dialog rtn = super.onCreateDialog(savedInstanceState);

        // applying the feature of immersive mode of DialogFragment.
        configureDialogWindow(rtn);

        return rtn;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Reapplies full-screen mode on the activity before the base class completes the
        // dismissal.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity  = (BaseActivity) activity ;
            baseActivity.updateSystemWindowFullScreenMode(windowInsetsController);
            baseActivity.updateSystemWindowFullScreenMode();
        }
        super.onDismiss(dialog);
    }


}
