/*
 * Extends the shared main activity with Lumin themes, a Lumin settings page, a Lumin playlist load
 * dialog and Google Drive sign-in and logout handling. setupViewModel creates the three view
 * models and, when Google service is supported, makes GoogleCloudManager the listener of both
 * playlist view models; config and the other overrides dereference vmLumin, so setupViewModel must
 * run before them. resumeViewModel attaches three observers to singleton event streams and
 * pauseViewModel detaches the same instances. Each observer posts null back to its stream after
 * consuming a value, so re-attaching on the next resume does not replay it.
 */
package com.velvenia.lumincontroller.view;

import app.playlist2.LocalPlaylistViewModel;
import app.playlist2.PlaylistEditViewModel;
import app.model.Theme;
import app.NowPlayingState;
import app.resource.ColorIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import util.log.UiUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.velvenia.lumincontroller.R;
import com.velvenia.lumincontroller.manager.GoogleCloudManager;
import com.velvenia.lumincontroller.manager.LuminPagerController;
import com.velvenia.lumincontroller.view.playlist.LuminPlaylistLoadDialog;
import com.velvenia.lumincontroller.view.setting.LuminSettingFragment;
import com.velvenia.lumincontroller.viewmodel.LuminMainViewModel;
import com.drataro.upnpcontroller.view.MainActivity;
import com.drataro.upnpcontroller.view.playlist.PlaylistEditDialog;
import com.drataro.upnpcontroller.view.setting.SettingFragment2;
import com.drataro.upnpcontroller.widget.NetworkLiveData;

public class LuminActivity extends MainActivity {

    private final static String TAG = LuminActivity.class.getName();
    private NetworkLiveData connectionLiveData;
    private LuminMainViewModel vmLumin;
    private LocalPlaylistViewModel vmLoadPlaylist;
    private PlaylistEditViewModel vmSavePlaylist;
    private Dialog logoutGoogleDriveDialog;

    /**
     * Registered as a field initializer, before the activity starts, as the activity result API
     * requires. A null result or any code other than RESULT_OK is ignored.
     */
    private final ActivityResultLauncher<Intent> googleLoginLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {

                        if (result == null) {
                            return;
                        }

                        if (result.getResultCode() == Activity.RESULT_OK) {

                            Intent data = result.getData();

                            // The sign-in data goes to GoogleCloudManager only when Google service
                            // is supported and the result carries an Intent.
                            if (vmLumin.isSupportGoogleService() && data != null) {
                                GoogleCloudManager.getInstance().handleGoogleSignInResult(data);
                            }
                        }

                    }
            );


    @Override
    public void config(Bundle savedInstanceState) {

        super.config(savedInstanceState);

        // Without Google service support the main view model is never initialized.
        if (!vmLumin.isSupportGoogleService())
            return;

        vmLumin.init();
    }

    @Override
    public int getVeltabexSignUpString() {
        return StringResources.free_trial;
    }


    @Override
    public Integer getTheme (Theme type) {

        // A chained ternary picks a style: Theme.AMBER gives LuminAmberTheme, and any value not
        // listed, including null, falls through to LuminLightTheme.
        return  type == Theme.DARK ? R.style.LuminDarkTheme
                : type == Theme.WHITE ? R.style.LuminWhiteTheme
                : type == Theme.BLACK ? R.style.LuminBlackTheme
                : type == Theme.AMBER ? R.style.LuminAmberTheme
                : R.style.LuminLightTheme;
    }

    @Override
    public void onDestroy() {
        // The pending request is kept, so the recreated activity shows the prompt again.
        if (logoutGoogleDriveDialog != null) {
            // The dismiss listener is cleared first, so this dismiss does not post null to
            // showLogoutGoogleDrivePopUp.
            logoutGoogleDriveDialog.setOnDismissListener(null);
            logoutGoogleDriveDialog.dismiss();
            logoutGoogleDriveDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with showView in onResume, so the main view model sees each foreground period.
        vmLumin.hideView();
    }

    @Override
    public void onResume() {
        super.onResume();

        vmLumin.showView();
    }


    @Override
    public boolean openSettingPageFunc(@NonNull NowPlayingState.SettingsRequest request) {

        // Only the root settings screen is replaced by the Lumin fragment; any other screen goes
        // to the base handler.
        if (request.screen == NowPlayingState.SettingsScreen.SETTING_ROOT) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            LuminSettingFragment settingFrag = new LuminSettingFragment();
            // add, not replace, keeps the current content under the settings fragment, and the
            // back stack entry lets Back remove it.
            transaction.add(ViewIds.fl_setting, settingFrag, SettingFragment2.TAG);
            transaction.addToBackStack(SettingFragment2.TAG);
            transaction.commit();

            return true;
        }

        return super.openSettingPageFunc(request);
    }

    @Override
    public void pauseViewModel() {
        super.pauseViewModel();

        // Removal works because the observers are final fields, the same instances passed to
        // observe in resumeViewModel.
        GoogleCloudManager.getInstance().googleSignInEvent.removeObserver(googleSignInObserver);
        GoogleCloudManager.getInstance().playListSaveUpdatedEvent.removeObserver(playListSaveUpdatedObserver);
        LuminPagerController.getInstance().showLogoutGoogleDrivePopUp.removeObserver(showLogoutGoogleDriveObserver);
    }

    @Override
    public void resumeViewModel() {
        super.resumeViewModel();

        GoogleCloudManager.getInstance().googleSignInEvent.observe(this, googleSignInObserver);
        GoogleCloudManager.getInstance().playListSaveUpdatedEvent.observe(this, playListSaveUpdatedObserver);
        LuminPagerController.getInstance().showLogoutGoogleDrivePopUp.observe(this, showLogoutGoogleDriveObserver);
    }

    @Override
    public void setupViewModel() {

        super.setupViewModel();

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        vmSavePlaylist = viewModelProvider.get(PlaylistEditViewModel.class);
        vmLoadPlaylist = viewModelProvider.get(LocalPlaylistViewModel.class);
        vmLumin = viewModelProvider.get(LuminMainViewModel.class);

        // Without Google service support the playlist view models keep whatever listener the base
        // setup gave them.
        if (vmLumin.isSupportGoogleService()) {

            vmSavePlaylist.setListener(GoogleCloudManager.getInstance());
            vmLoadPlaylist.setListener(GoogleCloudManager.getInstance());
        }
    }

    @Override
    public void showLoadPlaylistPopUp(Boolean forceHide) {

        // Identity comparison with Boolean.TRUE: an autoboxed true matches, while null or FALSE
        // skip the sync.
        if (forceHide == Boolean.TRUE) {

            vmLumin.syncPlaylist();
        }

        // Handled under the base dialog's tag, but the factory builds a LuminPlaylistLoadDialog.
        generalPopUpHanding(forceHide, PlaylistEditDialog.TAG, LuminPlaylistLoadDialog::new);
    }

    @Override
    public void showSavePlaylistPopUp(Boolean forceHide) {
        // Same sync rule as the load popup; showing and hiding is left to the base class.
        if (forceHide == Boolean.TRUE) {

            vmLumin.syncPlaylist();
        }

        super.showSavePlaylistPopUp(forceHide);
    }


    @Override
    public void systemWifiDisable() {
        super.systemWifiDisable();

        // Wi-Fi changes reach GoogleCloudManager only when Google service is supported.
        if (vmLumin.isSupportGoogleService())
            GoogleCloudManager.getInstance().updateWifiEnable(false);
    }

    @Override
    public void systemWifiEnable () {
        super.systemWifiEnable();

        if (vmLumin.isSupportGoogleService())
            GoogleCloudManager.getInstance().updateWifiEnable(true);
    }


    /**
     * A non-null client is consumed by posting null first. postValue delivers later, and the null
     * it brings back is skipped by the null check.
     */
    private final Observer<GoogleSignInClient> googleSignInObserver = client -> {

        if(client != null){

            GoogleCloudManager.getInstance().googleSignInEvent.postValue(null);

            if (vmLumin.isSupportGoogleService())
                googleLoginLauncher.launch(client.getSignInIntent());
        }
    };

    /**
     * Both playlist view models may still be null if this fires before setupViewModel, hence the
     * checks. The event is reset afterwards so it fires once per update.
     */
    private final Observer<Boolean> playListSaveUpdatedObserver = show -> {

        if(show == Boolean.TRUE){

            if (vmLoadPlaylist != null)
                vmLoadPlaylist.refreshIfLoaded();

            if (vmSavePlaylist != null)
                vmSavePlaylist.refreshIfLoaded();

            GoogleCloudManager.getInstance().playListSaveUpdatedEvent.postValue(null);
        }
    };


    /**
     * TRUE shows the logout confirmation. A second TRUE while it is open is ignored. Any other
     * value dismisses the open dialog.
     */
    private final Observer<Boolean> showLogoutGoogleDriveObserver = show -> {

        if(show == Boolean.TRUE) {

            if (logoutGoogleDriveDialog != null){
                return;
            }

            // The dialog theme is resolved from the current activity theme so the dialog matches
            // it.
            int resourceId = UiUtils.getThemeResourceId(this, ColorIds.dialog_theme);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LuminActivity.this, resourceId);
            dialogBuilder.setTitle(StringResources.google_drive_logout_title);
            dialogBuilder.setMessage(StringResources.google_drive_logout_msg);
            // Cancel has no listener, so it only dismisses and runs the dismiss listener below.
            dialogBuilder.setPositiveButton(StringResources.ok, (dialog, id) -> vmLumin.pressConfirmLogoutGoogle());
            dialogBuilder.setNegativeButton(StringResources.cancel, null);

            logoutGoogleDriveDialog = dialogBuilder.create();
            // Every way of closing clears the field and resets the shared flag, so the next TRUE
            // opens a fresh dialog.
            logoutGoogleDriveDialog.setOnDismissListener(dialog -> {
                logoutGoogleDriveDialog = null;
                LuminPagerController.getInstance().showLogoutGoogleDrivePopUp.postValue(null);
            });

            logoutGoogleDriveDialog.show();

        }else if(logoutGoogleDriveDialog != null){

            logoutGoogleDriveDialog.dismiss();
        }
    };
}
