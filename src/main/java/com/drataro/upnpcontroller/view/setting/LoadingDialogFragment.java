/*
 * Shows a loading popup and, when it is dismissed, posts null to a LiveData so its observers learn
 * the popup is gone. The target is the LiveData passed to the constructor if it is still
 * reachable, otherwise the shared showGeneralLoadingPopUp in NowPlayingState. A stateSaved flag,
 * set when state is saved and cleared on resume and on view creation, suppresses that post when
 * dismissal comes after the state was saved.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.LayoutIds;

import app.NowPlayingState;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;

import java.lang.ref.WeakReference;

public class LoadingDialogFragment extends ImmersiveDialogFragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.s";
    /**
     * Held weakly so the dialog does not keep the LiveData alive; once it is collected, dismissal
     * falls back to the shared LiveData.
     */
    public WeakReference<MutableLiveData> dataRef;
    public boolean cancelable = false;
    public boolean stateSaved;

    /**
     * Used when the system recreates the fragment. The LiveData and the cancelable flag are then
     * lost, so dismissal posts to the shared LiveData and the dialog is not cancelable.
     */
    public LoadingDialogFragment() {
    }

    public LoadingDialogFragment(MutableLiveData data) {
        this.dataRef = new WeakReference<>(data);
    }

    public LoadingDialogFragment(MutableLiveData data, boolean cancelable) {
        this.dataRef = new WeakReference<>(data);
        this.cancelable = cancelable;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(1);
        }
        return dialog;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.stateSaved = false;
        View dialogView = inflater.inflate(LayoutIds.dialog_general_loading, container, false);
        setCancelable(this.cancelable);
        return dialogView;
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!this.stateSaved) {
            MutableLiveData data = this.dataRef != null ? this.dataRef.get() : null;
            if (data != null) {
                data.postValue(null);
                // Cleared after the first post, so a later dismissal goes to the shared LiveData
                // instead.
                this.dataRef = null;
                return;
            }
            NowPlayingState.getInstance().showGeneralLoadingPopUp.postValue(null);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        this.stateSaved = false;
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.stateSaved = true;
    }
}
