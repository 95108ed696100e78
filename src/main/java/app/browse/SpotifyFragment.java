/*
 * Shows a page with two buttons that pass clicks to onMoreClick and onGetClick of the
 * activity-scoped BrowseViewModel3, and tracks in the resumed flag whether the page is active. The
 * flag is set when the view is created while the activity is already resumed, or when the Listener
 * callback onPageShown arrives. onPageHidden and onDestroyView clear it. onCreateView must run
 * findView before config, because config attaches listeners to the buttons that findView looks up.
 */
package app.browse;

import app.browse3.BrowseViewModel3;
import app.model.Listener;
import app.resource.LayoutIds;
import app.resource.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import util.log.Logger2;

public class SpotifyFragment extends Fragment implements Listener {
    public static final String TAG = "n1.h7";
    public BrowseViewModel3 viewModel;

    public TextView moreButton;
    public TextView getButton;

    /**
     * Changed only through resumeViewModel and pauseViewModel, so repeated show or hide calls
     * leave it as it is.
     */
    public boolean resumed;

    private void findView(@NonNull View v) {
        moreButton = v.findViewById(ViewIds.tv_more);
        getButton = v.findViewById(ViewIds.tv_get);
    }

    private void setupViewModel() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
            // If the activity is already resumed when the view is created, the fragment counts as
            // resumed at once instead of waiting for onPageShown.
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                resumeViewModel();
            }
        }
    }

    private void config(Bundle savedInstanceState) {
        // The listeners use viewModel without a null check, so setupViewModel must have found an
        // activity.
        moreButton.setOnClickListener(v -> viewModel.onMoreClick());
        getButton.setOnClickListener(v -> viewModel.onGetClick());
    }

    @Override
    public void onPageHidden() {
        pauseViewModel();
    }

    @Override
    public void onPageShown() {
        // An IllegalStateException is logged as a warning instead of reaching the caller of
        // onPageShown.
        try {
            resumeViewModel();
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    private void pauseViewModel() {
        if (resumed) {
            resumed = false;
        }
    }

    private void resumeViewModel() {
        if (!resumed) {
            resumed = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_spotify, container, false);
        findView(v);
        setupViewModel();
        config(savedInstanceState);
        return v;
    }

    @Override
    public void onDestroyView() {
        // resumed stays false after the view is gone until a new view or onPageShown sets it
        // again.
        super.onDestroyView();
        pauseViewModel();
    }
}
