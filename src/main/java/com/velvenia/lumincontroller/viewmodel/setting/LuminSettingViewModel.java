/*
 * Answers the settings screen's questions about Google sign-in from the current app config, and
 * forwards login and logout presses to the cloud manager singleton. A user counts as signed in
 * when the config is a LuminAppConfig with a non-empty account name, and the three show methods
 * build on that check.
 */
package com.velvenia.lumincontroller.viewmodel.setting;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.velvenia.lumincontroller.manager.GoogleCloudManager;
import com.velvenia.lumincontroller.manager.LuminAppConfig;
import com.velvenia.lumincontroller.manager.LuminPagerController;

import app.ConfigManager;

import app.renderer.RendererController;

import app.settings2.AppSettings;

public class LuminSettingViewModel extends ViewModel {

    public LuminSettingViewModel() {
    }

    @NonNull
    public String getGoogleAccountName() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        String accountName = settings instanceof LuminAppConfig ? ((LuminAppConfig) settings).getGoogleAccount() : null;
        // Never returns null: a config of another type, or a missing account, gives an empty
        // string.
        return accountName == null ? "" : accountName;
    }

    public boolean isGoogleLogin() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return !TextUtils.isEmpty(settings instanceof LuminAppConfig ? ((LuminAppConfig) settings).getGoogleAccount() : null);
    }

    public boolean isSupportGoogleService() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return !(settings instanceof LuminAppConfig)
                || ((LuminAppConfig) settings).isSupportGoogleService();
    }

    public void pressConfirmLogoutGoogle(){
        GoogleCloudManager.getInstance().logoutGoogle();
    }

    public void pressLoginGoogle(){
        GoogleCloudManager.getInstance().loginGoogle();
    }

    public void pressLogoutGoogle() {
        // Logout is offered only while signed in and with no logout already in progress. This only
        // raises the pager controller's popup flag; pressConfirmLogoutGoogle performs the logout
        // itself.
        boolean canLogout = !GoogleCloudManager.getInstance().isProcessingLogout() && isGoogleLogin();
        if (canLogout) {
            LuminPagerController.getInstance().showLogoutGoogleDrivePopUp.postValue(true);
        }
    }

    public boolean showGoogleLoginBtn() {
        // The login button needs the user to be signed out and a current renderer that reports
        // ready; when signed in, the button is hidden and the account info shows instead.
        if (!isGoogleLogin()) {
            RendererController controller = RendererController.getInstance();
            return controller.getCurrentRenderer() != null
                    && controller.isRendererReady();
        }
        return false;
    }

    public boolean showGoogleLoginInfo() {
        return isGoogleLogin();
    }

    public boolean showGoogleLoginSetting() {
        // True when either the account info or the login button would show, so the whole section
        // hides only when both are off.
        return showGoogleLoginInfo() || showGoogleLoginBtn();
    }
}
