/*
 * Relays each text change in the save-mode input field to the fragment's view model as the name
 * filter and keeps the field focused. onTextChanged sets the filter and refocuses at once, and
 * afterTextChanged checks again 100 ms later.
 */
package com.drataro.upnpcontroller.view.playlist;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

public class EditTextWatcher implements TextWatcher {
    public final PlaylistEditFragment fragment;

    public EditTextWatcher(PlaylistEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        PlaylistEditFragment.getPlaylistViewModel(fragment).setNameFilter(s.toString());
        PlaylistEditFragment.getInputField(fragment).requestFocus();
    }

    @Override
    public void afterTextChanged(Editable s) {
        PlaylistEditFragment.getInputField(fragment).postDelayed(() -> {
            Activity activity = fragment.getActivity();
            // Refocus only when the field has lost focus and no other view in the activity holds
            // it, so a view the user tapped keeps its focus.
            if (!PlaylistEditFragment.getInputField(fragment).isFocused() && (activity != null) && (activity.getCurrentFocus() == null)) {
                PlaylistEditFragment.getInputField(fragment).requestFocus();
            }
        }, 100);
    }
}
