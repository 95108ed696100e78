/*
 * Shows the progress of a server database load and indexing, fed by three LiveData sources in the
 * app settings. Each observer collects the latest state, process count and maximum from
 * AppSettings and hands them to updateProgress, which sets the message, the progress bar and the
 * progress text. resumeViewModel and pauseViewModel add and remove all three observers together,
 * and the observing flag keeps either from running twice. Outside sub-page mode, onResume and
 * onPause drive them; in sub-page mode, only the page callbacks do, and onDestroyView removes them
 * in every mode. The exit button asks the shared view model to leave the loading screen.
 */
package app.browse;

import app.ConfigManager;
import app.browse3.BrowseViewModel3;
import app.device.DeviceState;
import app.model.Listener;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import util.log.Logger2;

public class DbLoadingFragment extends Fragment implements Listener {

    public static final String TAG = "n1.o5";

    public BrowseViewModel3 viewModel;
    public boolean observing;
    public TextView messageText;
    public TextView progressText;
    public ProgressBar progressBar;
    public ImageView exitButton;
    public boolean subPageMode;

    /**
     * Fires on a new state. The process counts come from the AppSettings fields, not from their
     * LiveData. A null state still reaches updateProgress, which then changes nothing.
     */
    public final Observer<AppSettings.ServerDbProgress> dbStateObserver = serverDbProgress -> {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        int currentProcess = appSettings.doubleCheckDBProcess;
        int maxProcess = appSettings.doubleCheckDBMaxProcess;
        updateProgress(serverDbProgress, currentProcess, maxProcess);
    };

    /**
     * Uses the emitted value as the current count, which may be newer than doubleCheckDBProcess,
     * and rereads the latest state. Null values are dropped.
     */
    public final Observer<Integer> processObserver = process -> {
        if (process != null) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            AppSettings.ServerDbProgress serverDbProgress = appSettings.currentServerDBProgressLive.getValue();

            int currentProcess = process;
            int maxProcess = appSettings.doubleCheckDBMaxProcess;
            updateProgress(serverDbProgress, currentProcess, maxProcess);
        }
    };

    /**
     * The emitted float is not passed on; it only triggers a refresh. updateProgress reads the
     * fraction again through viewModel.getIndexingProgress.
     */
    public final Observer<Float> progressObserver = progress -> {
        if (progress != null) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            AppSettings.ServerDbProgress serverDbProgress = appSettings.currentServerDBProgressLive.getValue();

            int currentProcess = appSettings.doubleCheckDBProcess;
            int maxProcess = appSettings.doubleCheckDBMaxProcess;
            updateProgress(serverDbProgress, currentProcess, maxProcess);
        }
    };

    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
            // When the activity is not yet resumed, onResume (or onPageShown in sub-page mode)
            // registers the observers later.
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                resumeViewModel();
            }
        }
    }

    @Override
    public void onPageHidden() {
        // Removes the observers in either mode whenever the pager hides this page.
        pauseViewModel();
    }

    @Override
    public void onPageShown() {
        // getViewLifecycleOwner throws IllegalStateException when the fragment has no view yet.
        // The error is only logged, and registration is left to a later resume or page-shown call.
        try {
            resumeViewModel();
        } catch (IllegalStateException e) {
            Logger2.log(TAG, e.toString());
        }
    }

    private void pauseViewModel() {
        // observing stops observers being removed twice. onPause, onPageHidden and onDestroyView can
        // all reach here.
        if (observing) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            appSettings.currentServerDBProgressLive.removeObserver(dbStateObserver);
            appSettings.doubleCheckDBProcessLive.removeObserver(processObserver);
            appSettings.dbPlistProgress.removeObserver(progressObserver);
            observing = false;
        }
    }

    private void resumeViewModel() {
        if (!observing) {

            // The observers are tied to the view's lifecycle, so LiveData stops delivering once
            // the view is destroyed. While the view is active, each source delivers its current
            // value, which fills the screen at once.
            LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            appSettings.currentServerDBProgressLive.observe(lifecycleOwner, dbStateObserver);
            appSettings.doubleCheckDBProcessLive.observe(lifecycleOwner, processObserver);
            appSettings.dbPlistProgress.observe(lifecycleOwner, progressObserver);

            observing = true;
        }
    }

    private void config(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // In sub-page mode onPause and onResume leave the observers alone, and only onPageShown
            // and onPageHidden control them.
            if (bundle.containsKey("PAGER_SUB_PAGE_MODE")) {
                subPageMode = bundle.getBoolean("PAGER_SUB_PAGE_MODE");
            }
        }

        // The exit click depends on setupViewModel having set viewModel first.
        exitButton.setOnClickListener(v -> viewModel.exitDbLoading());
    }

    private void findView(View rootView) {
        messageText = rootView.findViewById(ViewIds.tv_msg);
        progressText = rootView.findViewById(ViewIds.tv_progress);
        progressBar = rootView.findViewById(ViewIds.pb_progress);
        exitButton = rootView.findViewById(ViewIds.iv_exit);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_db_loading, container, false);

        // findView must run before setupViewModel, because setupViewModel may register observers
        // immediately and their callbacks write to these views.
        findView(rootView);

        setupViewModel();

        config(savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observers at view teardown in every mode and resets observing. Because
        // observing lives on the fragment, not the view, a newly created view would otherwise
        // never register again.
        pauseViewModel();
    }

    public final void updateProgress(AppSettings.ServerDbProgress serverDbProgress, int currentProcess, int maxProcess) {

        // A null progress object leaves every view as it was.
        if (serverDbProgress != null) {
            // Local flags that decide at the end whether the bar and the text are shown. Each
            // branch that fills the bar or text raises its flag, and anything left at STATE_NONE
            // is hidden.
            final int STATE_NONE = 0;
            final int STATE_LOADING = 1;

            int progressState = STATE_NONE;
            int progressTextState = STATE_NONE;

            DeviceState state = serverDbProgress.state;
            if (state != null) {
                switch (state) {
                    case STATE_LOADINGALBUMS: {
                        messageText.setText(getString(StringResources.load_album) + "...");
                        break;
                    }
                    case STATE_LOADING: {
                        // The album count is shown only when total > 0 and 0 <= count <= total.
                        // For example, count 12 and total 40 give the album label with 12 / 40,
                        // and the bar at 12 of 40. Otherwise the bar and text are hidden and only
                        // the loading message shows.
                        if (serverDbProgress.total > 0 && serverDbProgress.count >= 0 && serverDbProgress.count <= serverDbProgress.total) {
                            progressText.setText(getString(StringResources.album) + " " + serverDbProgress.count + " / " + serverDbProgress.total);
                            progressBar.setMax(serverDbProgress.total);
                            progressBar.setProgress(serverDbProgress.count);
                            progressState = STATE_LOADING;
                            progressTextState = STATE_LOADING;
                        }
                        // Passes the string resource id directly, so setText looks up the text
                        // itself.
                        messageText.setText(StringResources.loading);
                        break;
                    }
                    case STATE_LOAD_SERVER: {
                        messageText.setText(getString(StringResources.load_server) + "...");
                        // Makes both the bar and the text visible without setting new values, so
                        // they show whatever the last update left in them.
                        progressState = STATE_LOADING;
                        progressTextState = STATE_LOADING;
                        break;
                    }
                    case STATE_IDLE: {
                        messageText.setText(getString(StringResources.indexing_database) + "...");
                        int current = currentProcess;
                        int max = maxProcess;
                        float progress = viewModel.getIndexingProgress();
                        // A fraction between 0 and 1 wins and is scaled to a 0..100 bar,
                        // truncated: 0.375 gives 37. Otherwise the process count is used if valid,
                        // for example 3 of max 8. If neither fits, the bar is hidden. The progress
                        // text stays hidden in this state.
                        if (progress >= 0 && progress <= 1) {
                            progressBar.setMax(100);
                            progressBar.setProgress((int) (progress * 100));
                            progressState = STATE_LOADING;
                        } else if (current >= 0 && max > 0) {
                            progressBar.setMax(max);
                            progressBar.setProgress(current);
                            progressState = STATE_LOADING;
                        }
                        break;
                    }
                    case STATE_DOWNLOADING: {
                        messageText.setText(getString(StringResources.downloading_database) + "...");
                        break;
                    }
                    case STATE_EXTRACTING: {
                        messageText.setText(getString(StringResources.extracting_database) + "...");
                        break;
                    }
                    case STATE_DELETING: {
                        messageText.setText(getString(StringResources.deleting_database) + "...");
                        break;
                    }
                    case STATE_ANALYZING: {
                        messageText.setText(getString(StringResources.analysing) + "...");
                        break;
                    }
                    // Failure and completion both show the indexing message, with the bar and the
                    // text hidden.
                    case STATE_FAIL:
                    case STATE_COMPLETE: {
                        messageText.setText(getString(StringResources.indexing_database) + "...");
                        break;
                    }
                }
            } else {
                // A missing state is handled the same way as STATE_IDLE.
                messageText.setText(getString(StringResources.indexing_database) + "...");
                int current = currentProcess;
                int max = maxProcess;
                float progress = viewModel.getIndexingProgress();
                if (progress >= 0 && progress <= 1) {
                    progressBar.setMax(100);
                    progressBar.setProgress((int) (progress * 100));
                    progressState = STATE_LOADING;
                } else if (current >= 0 && max > 0) {
                    progressBar.setMax(max);
                    progressBar.setProgress(current);
                    progressState = STATE_LOADING;
                }
            }

            // The message is always made visible. States not named in the switch keep the previous
            // message text.
            messageText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(progressState != STATE_NONE ? View.VISIBLE : View.GONE);
            progressText.setVisibility(progressTextState != STATE_NONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In sub-page mode the pager callbacks own the observers, so pause and resume leave them
        // alone.
        if (!subPageMode) {
            pauseViewModel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!subPageMode) {
            resumeViewModel();
        }
    }
}
