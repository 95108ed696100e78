/*
 * Holds one lazily created instance with a LiveData flag that screens can set or observe to show
 * the Google Drive logout popup.
 */
package com.velvenia.lumincontroller.manager;

import androidx.lifecycle.MutableLiveData;

public class LuminPagerController {
    public static final String TAG = "com.velvenia.lumincontroller.manager.LuminPagerController";
    private static LuminPagerController instance;

    public static LuminPagerController getInstance() {
        if (instance == null) {
            instance = new LuminPagerController();
        }
        return instance;
    }

    public MutableLiveData<Boolean> showLogoutGoogleDrivePopUp = new MutableLiveData<>();

}
