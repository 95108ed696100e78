/*
 * Watches the dialog's search field. On each edit it passes the whole current text to
 * vmLoad.setFilter and keeps focus on the field, retrying after 100 ms if nothing in the activity
 * holds focus.
 */
package com.drataro.upnpcontroller.view.playlist;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

public class SearchTextWatcher implements TextWatcher {
    private final PlaylistEditDialog owner;

    public SearchTextWatcher(PlaylistEditDialog owner){
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // Reads the owner's package-private vmLoad and etInput, which are set before config
        // attaches this watcher.
        owner.vmLoad.setFilter(text);
        owner.etInput.requestFocus();

    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.etInput.postDelayed(() -> {
            Activity activity = owner.getActivity();
            if(!owner.etInput.isFocused() && activity != null && activity.getCurrentFocus() == null){
                owner.etInput.requestFocus();
            }

        }, 100);
    }
}
