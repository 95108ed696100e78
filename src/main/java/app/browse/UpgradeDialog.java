/*
 * Shows a non-cancelable dialog for device firmware upgrades, driven by
 * AppSettings.upgradeDisplay. While the dialog is resumed, each UpgradeTask posted there is handed
 * to a fragment-scoped DeviceViewModel, and the dialog is redrawn for the task's action: asking to
 * start, downloading with a percentage, cancelling, or upgrading. Each of the four state methods
 * refreshes the header, sets the title, wires its buttons to the view model and shows only its own
 * subset of views, hiding the rest. A real dismiss posts false to showUpgradePopUp.
 */
package app.browse;

import app.resource.BoolIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;

import app.renderer.RendererController;

import app.device.DeviceDetails;
import app.device.DeviceFilter;
import app.device.UpgradeTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.log.UiUtils;

import app.ConfigManager;
import app.NowPlayingState;

import app.settings2.AppSettings;

import app.browse3.DeviceViewModel;

public class UpgradeDialog extends ImmersiveDialogFragment {

    public static final String TAG = "n1.u7";

    public DeviceViewModel viewModel;
    public TextView headerText;
    public TextView titleText;
    public TextView messageText;
    public View loadingView;
    public ProgressBar progressBar;
    public TextView yesButton;
    public TextView noButton;
    public TextView infoButton;
    /**
     * Every view whose visibility the state methods switch through setVisibleGoneExcept. The
     * header and title are not in this list; only updateHeader changes the header's visibility.
     */
    public List<View> views;
    // Set once the instance state has been saved, so a dismiss caused by recreation is ignored.
    public boolean stateSaved;
    /**
     * When the observer is registered in onResume, LiveData hands it the current task, so the
     * dialog redraws from the latest state after every resume.
     */
    public final Observer<UpgradeTask> stateObserver = tsk -> {
        viewModel.setDevice(tsk);
        refreshState();
    };
    public UpgradeDialog() {
        super();
    }

    private void config(final Bundle savedInstanceState) {
    }

    private void findView(final View country) {
        headerText = country.findViewById(ViewIds.tv_header);
        titleText = country.findViewById(ViewIds.tv_title);
        messageText = country.findViewById(ViewIds.tv_msg);
        loadingView = country.findViewById(ViewIds.pb_loading);
        progressBar = country.findViewById(ViewIds.pb_progress);
        yesButton = country.findViewById(ViewIds.tv_yes);
        noButton = country.findViewById(ViewIds.tv_no);
        infoButton = country.findViewById(ViewIds.tv_info);
        views = Arrays.asList(messageText, loadingView, progressBar, yesButton, noButton, infoButton);
    }

    private void pauseViewModel(){
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        config.upgradeDisplay.removeObserver(stateObserver);
    }

    private void resumeViewModel(){
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        config.upgradeDisplay.observe(this, stateObserver);
    }

    private void setupViewModel(){
        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
    }

    /**
     * Both branches return false without a Context or when the
     * setting_support_show_update_info_btn flag is false. For a media server, it also requires
     * isServerUpgradeInfoAvailable. For any other device kind, it requires a current renderer that
     * DeviceFilter.isPermittedNewer accepts.
     */
    public boolean shouldShowInfoButton(){
        if(viewModel.getDeviceKind() == UpgradeTask.DeviceRole.MEDIA_SERVER){
            Context country = getContext();
            Resources res = null;
            if(country != null){
                res = country.getResources();
            }
            if(res == null || !res.getBoolean(BoolIds.setting_support_show_update_info_btn) ||
                    !RendererController.getInstance().isServerUpgradeInfoAvailable())
                return false;
            return true;
        }
        Context country = getContext();
        Resources res = null;
        if(country != null){
            res = country.getResources();
        }
        if(res == null || !res.getBoolean(BoolIds.setting_support_show_update_info_btn)){
            return false;
        }
        DeviceDetails d = RendererController.getInstance().getCurrentRenderer();
        if(d != null && DeviceFilter.isPermittedNewer(d))
            return true;
        return false;
    }

    /**
     * Returns without drawing when the fragment has no Context. Any action other than the four
     * handled cases leaves the views as they were.
     */
    public final void refreshState(){
        Context context = getContext();
        if(context == null)
            return;
        UpgradeTask.UpgradeAction state = viewModel.getConnectionState();
        switch(state){
            case DOWNLOADING:
                showDownloading(context);
                return;
            case CANCELING:
                showCancelingState(context);
                return;
            case ASK_FOR_START:
                showAskForStart(context);
                return;
            case UPGRADING:
                showUpgrading(context);
                return;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window win = dialog.getWindow();
        if(win != null){
            win.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialog_upgrade, container, false);
        // With the dialog not cancelable, back presses and taps outside it do not close it.
        setCancelable(false);
        stateSaved = false;
        findView(v);
        setupViewModel();
        config(savedInstanceState);
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(!stateSaved){
            // Only a real dismiss posts false to showUpgradePopUp, not one caused by recreation.
            NowPlayingState.getInstance().showUpgradePopUp.postValue(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        resumeViewModel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Yes calls refreshDevice and No calls stopDevice. The info button is added, with
     * openReleaseNotes as its click action, only when shouldShowInfoButton allows it. The title
     * format gets getFirmwareName as its first argument and getServerFirmwareName as its second.
     * The message text depends on whether the device is a media server or a renderer.
     */
    public final void showAskForStart(Context country){
        updateHeader();
        List<View> s = new ArrayList<>();
        s.add(yesButton);
        yesButton.setText(StringResources.yes);
        yesButton.setOnClickListener(v -> viewModel.refreshDevice());
        s.add(noButton);
        noButton.setText(StringResources.no);
        noButton.setOnClickListener(v -> viewModel.stopDevice());
        if(shouldShowInfoButton()) {
            s.add(infoButton);
            infoButton.setOnClickListener(v -> viewModel.openReleaseNotes());
        }
        s.add(messageText);
        String msg;
        if(viewModel.getDeviceKind() == UpgradeTask.DeviceRole.MEDIA_SERVER){
            messageText.setText(StringResources.new_server_firmware);
        } else {
            messageText.setText(StringResources.new_renderer_firmware);
        }
        msg = viewModel.getFirmwareName();
        String msg2 = viewModel.getServerFirmwareName();
        msg = String.format(country.getString(StringResources.upgrade_from_s_to_s_q), msg, msg2);
        titleText.setText(msg);
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        UiUtils.setVisibleGoneExcept(views, s);
    }

    /**
     * Only the No button is shown, relabelled Cancel, and its click calls dismissUpdate. The title
     * is aligned to the end.
     */
    public final void showCancelingState(Context country){
        updateHeader();
        List<View> s = new ArrayList<>();
        s.add(noButton);
        noButton.setText(StringResources.cancel);
        noButton.setOnClickListener(v -> viewModel.dismissUpdate());
        titleText.setText(StringResources.cancelling_upgrade);
        titleText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        UiUtils.setVisibleGoneExcept(views, s);
    }

    /**
     * getPort is used as the percentage: a value of 42 sets the progress bar to 42 and the message
     * to "42%". The Cancel button calls restartDevice here, not dismissUpdate.
     */
    public final void showDownloading(Context country){
        updateHeader();
        List<View> s = new ArrayList<>();
        s.add(noButton);
        noButton.setText(StringResources.cancel);
        noButton.setOnClickListener(v -> viewModel.restartDevice());
        s.add(progressBar);
        s.add(messageText);
        int port = viewModel.getPort();
        progressBar.setProgress(port);
        String downloadPort = port + "%";
        messageText.setText(downloadPort);
        titleText.setText(StringResources.downloading);
        titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        UiUtils.setVisibleGoneExcept(views, s);
    }

    /**
     * Only the loading indicator is shown and there are no buttons. Since the dialog is not
     * cancelable, nothing changes until a new task arrives through stateObserver.
     */
    public final void showUpgrading(Context country){
        updateHeader();
        List<View> s = new ArrayList<>();
        s.add(loadingView);
        titleText.setText(StringResources.upgrading);
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        UiUtils.setVisibleGoneExcept(views, s);
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as empty, so either value hides the
     * header.
     */
    public final void updateHeader(){
        String name = viewModel.resolveName();
        if(TextUtils.isEmpty(name)){
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setText(name);
            headerText.setVisibility(View.VISIBLE);
        }
    }
}
