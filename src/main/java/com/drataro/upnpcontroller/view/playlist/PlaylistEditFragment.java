/*
 * Hosts the name-entry page used both to rename a local playlist and to save a playlist; a boolean
 * argument read in onCreateView picks which. In rename mode it prefills the selected name from the
 * local playlist view model and submits through applyRename. In save mode it installs
 * EditTextWatcher to filter suggestions. Between onResume and onPause it observes the edit view
 * model's playlist list, loading state and suggested name, plus the global hide-keyboard flag, and
 * submit routes by the current mode. setupViewModel obtains only the view model that matches the
 * mode, so each path uses only its own. updateUi redraws the header and, in two modes, also starts
 * a list refresh.
 */
package com.drataro.upnpcontroller.view.playlist;

import app.NowPlayingState;
import app.playlist.StringViewHolder;
import app.playlist2.LocalPlaylistViewModel;
import app.playlist2.PlaylistEditViewModel;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import com.drataro.upnpcontroller.widget.SortableAdapter;

import util.log.Logger2;
import util.log.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlaylistEditFragment extends Fragment {
    public final static String LOG_TAG = "com.drataro.upnpcontroller.view.playlist.m";

    /**
     * Set only in save mode. It is activity-scoped, so it is the same instance PlaylistSaveDialog
     * uses.
     */
    public PlaylistEditViewModel playlistViewModel;
    /**
     * Set only in rename mode; it supplies pendingIndex, playlistsData and applyRename.
     */
    public LocalPlaylistViewModel editViewModel;
    public View rootView, contentLayout;

    public TextView titleView;
    public ImageView backButton, actionButton;
    public EditText inputField;
    public View dividerView;
    public RecyclerView suggestionList;
    /**
     * True selects rename mode. It stays false when there are no arguments, as with the plain
     * constructor PlaylistSaveDialog uses for its sub-page.
     */
    public boolean editMode;

    /**
     * Argument key written by newInstance and read by readArguments.
     */
    private static final String PROP_EDIT_LOAD_DATA_MODE = "EDIT_LOAD_DATA__MODE";

    private void findView(View view) {
        rootView = view.findViewById(ViewIds.fl_root);
        contentLayout = view.findViewById(ViewIds.cl_main);
        titleView = view.findViewById(ViewIds.tv_title);
        backButton = view.findViewById(ViewIds.iv_back);
        actionButton = view.findViewById(ViewIds.iv_search);
        inputField = view.findViewById(ViewIds.et_input);
        dividerView = view.findViewById(ViewIds.v_divider);
        suggestionList = view.findViewById(ViewIds.rv_list);
    }

    /**
     * Static accessors used by EditTextWatcher, which holds only a reference to this fragment.
     */
    public static EditText getInputField(PlaylistEditFragment fragment) {
        return fragment.inputField;
    }

    public static PlaylistEditViewModel getPlaylistViewModel(PlaylistEditFragment fragment) {
        return fragment.playlistViewModel;
    }

    private void readArguments() {
        Bundle b = getArguments();
        if (b != null) {
            editMode = b.getBoolean(PROP_EDIT_LOAD_DATA_MODE, false);
        }
    }

    /**
     * Must run after findView and setupViewModel, because it dereferences the bound views and the
     * mode's view model.
     */
    private void config(Bundle savedInstanceState) {
        updateUi();
        setupLayoutListener();

        // The empty listener makes the root clickable, so taps on blank areas are consumed here
        // instead of reaching views underneath.
        rootView.setOnClickListener(v -> {});
        // In save mode the back arrow calls clearModeDelayed, and in rename mode it calls
        // dismissDialog. The null checks cover the view model that the current mode never
        // obtained.
        backButton.setOnClickListener(v -> {
            if (playlistViewModel !=null) {
                playlistViewModel.clearModeDelayed();
            }
            if (editViewModel != null) {
                editViewModel.dismissDialog();
            }
        });

        final String initValue;
        if (editMode){
            // Working on edit playlist state

            Integer index = editViewModel.pendingIndex.getValue();
            ArrayList<String> allNames = editViewModel.playlistsData.getValue();
            // Prefill only when pendingIndex points inside playlistsData. For example, index 2
            // with three names gives the third name. Index 3, a negative index or a null list
            // instead posts null to pendingIndex and leaves the field empty.
            if ((allNames != null) && (index != null) && (index >=0) && (index<allNames.size())) {
                initValue = allNames.get(index);
            }else{
                editViewModel.pendingIndex.postValue(null);
                initValue = null;
            }
        }else{
            // Working on save playlist state
            inputField.addTextChangedListener(new EditTextWatcher(this));

            initValue = null;
        }
        // TextUtils.isEmpty treats null and an empty name alike, so both cases just take focus. A
        // prefilled name gets the caret placed after its last character.
        if (!TextUtils.isEmpty(initValue)){
            inputField.setText(initValue);
            inputField.requestFocus();
            inputField.setSelection(initValue.length());
        }else {
            inputField.requestFocus();
        }
        // The keyboard is requested 100 ms later, after the field has had its focus request
        // processed. Any exception from the input service is logged instead of propagating.
        inputField.postDelayed(() -> {
            try {
                Context context = getContext();
                if (context != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
                }
            }catch (Exception e){
                Logger2.error(LOG_TAG, e.toString());
            }
        }, 100);

        // Done or Next on the keyboard submits like the action button. Returning true consumes the
        // action, and any other action is left to default handling.
        inputField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                submit();
                return true;
            }
            return false;
        });

        actionButton.setOnClickListener(v -> {
          submit();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialog_playlist_edit, container, false);
        // Order matters: the mode must be known before setupViewModel picks a view model, and the
        // views must be bound before config uses them.
        readArguments();
        findView(v);
        setupViewModel();
        config(savedInstanceState);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the save-mode observers; resume attaches them again.
        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches observers and redraws. Because config also calls updateUi, the first showing
        // runs it twice, and in NewPlaylist or OverwritePlaylist mode each run starts a refresh.
        resumeViewModel();
        updateUi();
    }

    /**
     * A null list becomes an empty one. The first delivery that has a context installs a
     * SortableAdapter and layout manager, and later deliveries only swap the items of that
     * adapter.
     */
    public final Observer<ArrayList> playlistObserver = playlistArray -> {
        if (playlistArray==null) playlistArray=new ArrayList();

        Context context = getContext();
        RecyclerView.Adapter adapter = suggestionList.getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(playlistArray);
        } else {
            if (context != null) {
                suggestionList.setAdapter(new SortableAdapter(playlistArray, new StringViewHolder.StringViewHolderFactory(context, playlistViewModel)));
                suggestionList.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    };

    public final Observer<Boolean> colorObserver = invalid -> {
        Context context = getContext();
        // Only the Boolean.TRUE constant turns the text red. FALSE or null uses the theme's
        // edit-text color, or gray when there is no context.
        int textColor = (invalid==Boolean.TRUE) ? Color.RED : (( context != null ) ? UiUtils.getThemeInt(context, ColorIds.generalEdittextTextColor) : Color.GRAY);
        inputField.setTextColor(textColor);

        inputField.requestFocus();
        // A second check after 1000 ms (100 + 900) refocuses the field only if focus was lost and
        // no other view in the activity took it.
        inputField.postDelayed(() -> {
            Activity activity = getActivity();
            if (!inputField.isFocused() && (activity != null) && (activity.getCurrentFocus() == null)) {
                inputField.requestFocus();
            }
        }, 100+900);
    };

    /**
     * A non-null suggested name replaces the field text with the caret at its end, and in save
     * mode that setText also feeds the filter through EditTextWatcher. Resetting newPlaylistName
     * to null stops the same name from being reapplied when observers reattach, and the null it
     * posts arrives back here and is ignored.
     */
    public final Observer<String> nameObserver = name -> {
        if (name != null){
            inputField.setText(name);
            inputField.requestFocus();
            inputField.setSelection(name.length());

            playlistViewModel.newPlaylistName.postValue(null);
        }else{
            // Ignore
        }
    };

    public final Observer<Boolean> hideKeyboardObserver = hide -> {
        if (hide != null){
            Activity activity = getActivity();
            // Acts only on true with an attached activity; false and null leave the keyboard
            // alone.
            if (hide && (activity != null)) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // hideKeyBoard is cleared only when the hide request returns true.
                if (inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0)) {
                    NowPlayingState.getInstance().hideKeyBoard.postValue(null);
                }
            }
        }else{
            // Ignore
        }
    };

    /**
     * elapsedRealtime, in milliseconds, of the previous root layout change; 0 until the first
     * change.
     */
    public long lastLayoutTime;

    private void setupLayoutListener(){
        // Toggle the content visibility to force a relayout when the root grows or settles at the same height
        rootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            long timeNow = SystemClock.elapsedRealtime();
            // resize means the height is unchanged, over 1 s has passed since the previous
            // callback, and a callback has happened before. For example, 800→800 after 1500 ms
            // qualifies, but 800→800 after 300 ms does not. Growth always qualifies, shrinking
            // never does, and a zero old height (the first layout) skips the toggle.
            boolean resize = (bottom-top == oldBottom-oldTop) && (timeNow-lastLayoutTime>1000) && (lastLayoutTime!=0);
            if (((bottom-top) > (oldBottom-oldTop) || (resize)) && (oldBottom-oldTop != 0)) {
                // The toggle requests a new layout of the content, and it runs only while the
                // content is shown, so a hidden layout stays hidden.
                if (contentLayout.getVisibility()==View.VISIBLE) {
                    contentLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
            // Updated on every callback, so the 1 s gap measures time since the last layout change
            // of any kind.
            lastLayoutTime = timeNow;
        });
    }

    private void pauseViewModel() {
        // Rename mode observes nothing, since it has no playlistViewModel.
        if (!editMode) {
            playlistViewModel.playlistsData.removeObserver(playlistObserver);
            playlistViewModel.loadingState.removeObserver(colorObserver);
            playlistViewModel.newPlaylistName.removeObserver(nameObserver);
            NowPlayingState.getInstance().hideKeyBoard.removeObserver(hideKeyboardObserver);
        }
    }

    private void resumeViewModel() {
        // Observers are tied to this fragment's lifecycle and added again on each resume, paired
        // with the removals in pauseViewModel.
        if (!editMode) {
            playlistViewModel.playlistsData.observe(this, playlistObserver);
            playlistViewModel.loadingState.observe(this, colorObserver);
            playlistViewModel.newPlaylistName.observe(this, nameObserver);
            NowPlayingState.getInstance().hideKeyBoard.observe(this, hideKeyboardObserver);
        }
    }

    private void setupViewModel() {
        // Both view models are scoped to the activity. Without an attached activity, neither field
        // is set.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (editMode){
                editViewModel = new ViewModelProvider(activity).get(LocalPlaylistViewModel.class);
            }else{
                playlistViewModel = new ViewModelProvider(activity).get(PlaylistEditViewModel.class);
            }
        }
    }

    private void submit() {
        // Rename mode passes the typed text to applyRename.
        if (editMode) {
            CharSequence name = inputField.getText();
            editViewModel.applyRename(name != null ? name.toString() : null);
        }else {
            // Save mode dispatches on modeState. NewPlaylist goes through checkDuplicateName
            // first, and each service mode calls its own save method. OverwritePlaylist and a null
            // mode do nothing here.
            PlaylistEditViewModel.PlaylistMode currentMode = playlistViewModel.modeState.getValue();
            if (currentMode != null) {
                CharSequence title = inputField.getText();
                String name = (title != null) ? title.toString() : null;

                switch (currentMode) {
                    case NewPlaylist:
                        playlistViewModel.checkDuplicateName(name);
                        break;
                    case TidalPlaylist:
                        playlistViewModel.saveToTidal(name);
                        break;
                    case VeltabexPlaylist:
                        playlistViewModel.saveToVeltabex(name);
                        break;
                    case BrivaLorPlaylist:
                        playlistViewModel.saveToBrivalor(name);
                        break;
                    case OverwritePlaylist:
                        break;
                }
            }
        }
    }

    /**
     * Besides the visuals, this sets filterEnabled and refreshes the list in NewPlaylist and
     * OverwritePlaylist modes. A null mode blanks the title and hides the list.
     */
    public final void updateUi() {
        Context context = getContext();
        // Without a context nothing changes, including the list refreshes.
        if (context != null) {
            if (editMode) {
                // Rename mode shows the edit icon and rename title and hides the divider and
                // suggestion list.
                actionButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_edit));
                titleView.setText(StringResources.rename_playlist);
                dividerView.setVisibility(View.GONE);
                suggestionList.setVisibility(View.GONE);
            } else {
                PlaylistEditViewModel.PlaylistMode currentMode = playlistViewModel.modeState.getValue();
                if (currentMode != null) {
                    switch (currentMode) {
                        case NewPlaylist:
                            actionButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_save));
                            titleView.setText(StringResources.create_new_playlist);
                            dividerView.setVisibility(View.VISIBLE);
                            suggestionList.setVisibility(View.VISIBLE);
                            playlistViewModel.filterEnabled = false;
                            playlistViewModel.refreshAsync();
                            break;
                        // The three service modes only set the icon, title and list visibility and
                        // start no refresh. BrivaLorPlaylist is the only one that hides the list.
                        case TidalPlaylist:
                            actionButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_save));
                            titleView.setText(StringResources.save_tidal_item_to_tidal_playlist);
                            dividerView.setVisibility(View.VISIBLE);
                            suggestionList.setVisibility(View.VISIBLE);
                            break;
                        case VeltabexPlaylist:
                            actionButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_save));
                            titleView.setText(StringResources.save_veltabex_item_to_veltabex_playlist);
                            dividerView.setVisibility(View.VISIBLE);
                            suggestionList.setVisibility(View.VISIBLE);
                            break;
                        case BrivaLorPlaylist:
                            actionButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_save));
                            titleView.setText(StringResources.save_brivalor_item_to_brivalor_playlist);
                            dividerView.setVisibility(View.GONE);
                            suggestionList.setVisibility(View.GONE);
                            break;
                        case OverwritePlaylist:
                            // Overwrite mode uses the reversed search icon instead of the save
                            // icon.
                            actionButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_search_rev));
                            titleView.setText(StringResources.overwrite_existing_playlist);
                            dividerView.setVisibility(View.VISIBLE);
                            suggestionList.setVisibility(View.VISIBLE);
                            playlistViewModel.filterEnabled = true;
                            playlistViewModel.refreshAsync();
                            break;
                    }
                } else {
                    titleView.setText("");
                    dividerView.setVisibility(View.GONE);
                    suggestionList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores editMode as the argument readArguments reads, so the mode is kept when the fragment
     * is recreated from its arguments.
     */
    public static PlaylistEditFragment newInstance(boolean editMode) {
        PlaylistEditFragment fragment = new PlaylistEditFragment();

        Bundle b = new Bundle();
        b.putBoolean(PROP_EDIT_LOAD_DATA_MODE, editMode);
        fragment.setArguments(b);
        return fragment;
    }
}
