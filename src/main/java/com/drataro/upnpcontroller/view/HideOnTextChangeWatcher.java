/*
 * TextWatcher that sets one given view to GONE on every text change. Nothing in this class makes
 * the view visible again, and the before and after callbacks do nothing.
 */
package com.drataro.upnpcontroller.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class HideOnTextChangeWatcher implements TextWatcher {
    public final MainActivity activity;
    public final TextView view;
    public HideOnTextChangeWatcher(MainActivity mainActivity, TextView view) {
        activity = mainActivity;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
