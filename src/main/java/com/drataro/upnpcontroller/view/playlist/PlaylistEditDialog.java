/*
 * Shows the playlist list as a dialog fragment. onCreateView binds the views, takes
 * LocalPlaylistViewModel from the activity's ViewModelProvider so it outlives the dialog, and
 * wires the back, search and filter controls. Observers on the view model's LiveData are added in
 * onResume and removed in onPause; they refresh the list adapter, color the filter field, swap the
 * list panel for an edit fragment, and open delete or load confirmations. Each confirmation posts
 * null back to the value that opened it when dismissed, clearing the pending request.
 * NowPlayingState's showLoadPlaylistPopUp is raised at creation and lowered on dismiss.
 */
package com.drataro.upnpcontroller.view.playlist;

import app.ConfigManager;
import app.NowPlayingState;
import app.playlist.PlaylistItemViewHolder;
import app.playlist2.LocalPlaylistViewModel;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import com.drataro.upnpcontroller.view.DummyFragment;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import util.log.Logger2;
import util.log.UiUtils;
import util.log.WindowUtil;

public class PlaylistEditDialog extends ImmersiveDialogFragment {

    public static final String TAG = "com.drataro.upnpcontroller.view.playlist.t1";

    //UI
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivSearch;
    /**
     * Package-private because SearchTextWatcher reads it and moves focus to it directly.
     */
    EditText etInput;
    private RecyclerView rvList;
    private View vRoot;
    private View vSubView;
    private View vMainView;



    //dialog refs
    private Dialog confirmLoadDialog;
    protected Dialog deleteConfirmDialog;

    //flags
    private boolean afterOnSaveInstance;

    //logic fields
    protected LocalPlaylistViewModel vmLoad;
    /**
     * Elapsed realtime of the previous layout change; it is 0 until the first change, which keeps
     * the first same-height layout from counting as a repeat.
     */
    private long lastLayoutChangeTime;
    /**
     * Set once rootViewInfoObserver stretches the window to full height and never cleared, so
     * every later value that fits switches the height back to wrap_content.
     */
    private boolean specialHandle =false;


    /**
     * Must run after findView and setupViewModel, since it dereferences the bound views and
     * vmLoad.
     */
    private void config(Bundle savedInstanceState) {

        // onDismiss posts false again, unless the dismissal comes after onSaveInstanceState.
        NowPlayingState.getInstance().showLoadPlaylistPopUp.postValue(true);

        vmLoad.init();

        setupLayoutListener();

        //register events
        ivBack.setOnClickListener(view -> {
            vmLoad.cancelPending();
        });
        ivSearch.setOnClickListener(view -> {
            vmLoad.dismissDialog();

        });
        etInput.addTextChangedListener(new SearchTextWatcher(this));

        etInput.requestFocus();
        // The keyboard is requested 100 ms after focus rather than at once, giving the field time
        // to take focus; with no context it is skipped, and any exception is only logged.
        etInput.postDelayed(() -> {
            try{
                Context context = getContext();
                if(context != null){
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }catch(Exception ex){
                Logger2.error(TAG,ex.toString());
            }

        }, 100);


    }

    /**
     * Undoes resumeViewModel one for one; the observers are fields, so the instances removed here
     * are the ones registered there.
     */
    private void pauseViewModel() {
        vmLoad.playlistsData.removeObserver(dataListObserver);
        vmLoad.loadingState.removeObserver(filterErrorObserver);
        vmLoad.pendingIndex.removeObserver(editModeObserver);
        vmLoad.pendingEditIndex.removeObserver(showDeleteConfirmPopUpObserver);
        vmLoad.pendingClearName.removeObserver(showConfirmLoadPopUpObserver);
        NowPlayingState.getInstance().hideKeyBoard.removeObserver(hideKeyBoardObserver);
        ConfigManager.getInstance().getAppConfig().rootViewInfo.removeObserver(rootViewInfoObserver);
    }

    /**
     * Called from onResume with this fragment as owner. LiveData hands each observer its current
     * value on registration, so list, panel and popup state is reapplied after every pause.
     */
    private void resumeViewModel() {
        vmLoad.playlistsData.observe(this, dataListObserver);
        vmLoad.loadingState.observe(this, filterErrorObserver);
        vmLoad.pendingIndex.observe(this, editModeObserver);
        vmLoad.pendingEditIndex.observe(this, showDeleteConfirmPopUpObserver);
        vmLoad.pendingClearName.observe(this, showConfirmLoadPopUpObserver);
        NowPlayingState.getInstance().hideKeyBoard.observe(this, hideKeyBoardObserver);
        ConfigManager.getInstance().getAppConfig().rootViewInfo.observe(this, rootViewInfoObserver);
    }

    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so the same instance survives this dialog being recreated;
            // with no activity vmLoad stays null.
            vmLoad = new ViewModelProvider(activity).get(LocalPlaylistViewModel.class);
        }
    }

    private void setupLayoutListener() {
        // Example: the root grows from 600 to 900 px, so the visible panel is toggled; a
        // same-height layout 1500 ms after the previous one also toggles, while one within 1000
        // ms, or the first one (lastLayoutChangeTime 0), does not.
        vRoot.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            //when the root grows, or is laid out again at the same height after a pause, toggle the visible view off and on
            long current = SystemClock.elapsedRealtime();
            int height = bottom - top;
            int oldHeight = oldBottom - oldTop;
            boolean doubleClick = false;
            if (height == oldHeight) {
                long last = lastLayoutChangeTime;
                if (current - last > 1000 && 0 != last) {
                    doubleClick = true;
                }
            }
            if (height > oldHeight || doubleClick) {
                // oldHeight 0 means the first layout, where there is nothing to refresh.
                if (oldHeight != 0) {
                    if (vMainView.getVisibility() == View.VISIBLE) {
                        // Setting GONE and then VISIBLE in the same pass makes the panel request a
                        // new layout without being drawn hidden. Only one panel is toggled, and
                        // the list panel is checked first.
                        vMainView.setVisibility(View.GONE);
                        vMainView.setVisibility(View.VISIBLE);
                    } else if (vSubView.getVisibility() == View.VISIBLE) {
                        vSubView.setVisibility(View.GONE);
                        vSubView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Updated on every change, so the 1000 ms gap is measured from the latest layout, not
            // from the latest toggle.
            lastLayoutChangeTime = current;
        });
    }

    /**
     * vRoot is the inflated layout's root; the layout listener and the size check both read it.
     */
    public void findView(View v) {
        tvTitle = v.findViewById(ViewIds.tv_title);
        ivBack = v.findViewById(ViewIds.iv_back);
        ivSearch = v.findViewById(ViewIds.iv_search);
        etInput = v.findViewById(ViewIds.et_input);
        rvList = v.findViewById(ViewIds.rv_list);
        vSubView = v.findViewById(ViewIds.fl_sub);
        vMainView = v.findViewById(ViewIds.cl_main);
        vRoot = v;
    }

    /**
     * Returns -1, which is ViewGroup.LayoutParams.MATCH_PARENT, unless the tablet UI is on and a
     * context exists. In that case it returns the tablet dimension, truncated from float to whole
     * pixels.
     */
    public int getInitDialogWidth() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        int ret = -1;
        Context context = getContext();
        if(config.showTabletUI() && context != null){
            Resources res = context.getResources();
            ret = (int) res.getDimension(DimensionIds.tablet_playlist_dialog_width);
        }
        return ret;
    }

    /**
     * Back cancels the pending view-model action and consumes the event; while vmLoad is null it
     * returns false and leaves the event unconsumed.
     */
    public boolean onBackPressed() {
        if (vmLoad != null) {
            vmLoad.cancelPending();
            return true;
        }
        return false;
    }

    //override for configuration
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog ret = super.createDialogWithBackFunc(this::onBackPressed);
        Window window = ret.getWindow();
        if (window != null) {
            // requestFeature has to be called before the window's content is set, which is why it
            // runs while the dialog is being created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowUtil.configureWindow(window);
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View ret = inflater.inflate(LayoutIds.dialog_playlist_edit, container, false);
        // Cleared here and in onResume; only onSaveInstanceState sets it.
        afterOnSaveInstance = false;

        // Order matters: config needs the views from findView and vmLoad from setupViewModel.
        findView(ret);

        setupViewModel();
        config(savedInstanceState);

        return ret;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        //skip when the dismiss comes after the state was saved
        if (!afterOnSaveInstance) {
            // Skipped when the dismissal follows onSaveInstanceState, so the shared flag stays
            // raised when the fragment is torn down after saving state. Otherwise the window's
            // soft input mode is also set back to adjust-pan.
            NowPlayingState.getInstance().showLoadPlaylistPopUp.postValue(false);
            Dialog dialog1 = getDialog();
            if(dialog1 != null){
                Window window = dialog1.getWindow();
                if(window != null){
                    window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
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
        // A resumed fragment can again report a normal dismissal.
        afterOnSaveInstance = false;
        resumeViewModel();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        afterOnSaveInstance = true;
    }

    //sizes the display
    @SuppressLint("RtlHardcoded")
    @Override
    public void onStart() {
        // Width comes from getInitDialogWidth and height wraps the content; rootViewInfoObserver
        // may later change the height.
        super.onStart();


        Dialog dialog1 = getDialog();
        if(dialog1 != null){
            Window window = dialog1.getWindow();
            if(window != null){
                int first = getInitDialogWidth();
                int second = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setLayout(first,second);

                //position on the viewport
                int displayGravity;
                AppSettings config = ConfigManager.getInstance().getAppConfig();
                boolean tabletUi = config.showTabletUI();
                // Example: on a phone with the music panel at the bottom, the dialog sits at
                // TOP|LEFT. On a tablet, or with the panel elsewhere, it sits at BOTTOM|LEFT.
                boolean currentDisplayVerticalOnPhone = config.getMusicPanelAtBottom() && !tabletUi;
                if(currentDisplayVerticalOnPhone){
                    displayGravity = Gravity.TOP;
                }else{
                    displayGravity = Gravity.BOTTOM;
                }
                int hGravity = Gravity.LEFT;
                displayGravity |= hGravity;
                window.setGravity(displayGravity);


            }
        }

    }

    //it knows when data was changed in the viewmodel
    private final Observer<ArrayList<String>> dataListObserver = dataList -> {



        // A null list is shown as empty rather than leaving the old items.
        if(dataList == null) dataList = new ArrayList<>();

        Context context = getContext();

        RecyclerView.Adapter genericAdapter = rvList.getAdapter();

        // The adapter is built once and afterwards only fed new items. If there is no context on
        // the first value, nothing is attached and the list stays blank until a later value
        // arrives.
        if(genericAdapter instanceof SortableAdapter){
            SortableAdapter adapter =(SortableAdapter) genericAdapter;
            adapter.setItems(dataList);
        }else{
            if(context != null){
                SortableAdapter adapter = new SortableAdapter(dataList,  new PlaylistItemViewHolder.PlaylistItemViewHolderFactory(context,vmLoad));
                rvList.setAdapter(adapter);
                rvList.setLayoutManager(new LinearLayoutManager(context));
            }
        }


    };

    //colors the search field and gives it focus
    private final Observer<Boolean> filterErrorObserver = hasError -> {
        Context context = getContext();

        //show an error if filter is working but finds no results
        if(hasError == Boolean.TRUE){
            //goes red
            etInput.setTextColor(Color.RED);
        }else{
            if(context != null){
                // A false or null value restores the theme's edit-text color, or gray when there
                // is no context.
                int i = UiUtils.getThemeInt(context, ColorIds.generalEdittextTextColor);
                etInput.setTextColor(i);
            }else{
                etInput.setTextColor(Color.GRAY);
            }
        }
        etInput.requestFocus();

        //refocus later if nothing else holds the focus
        etInput.postDelayed(() -> {
            // Runs 1000 ms later and takes focus back only when neither the field nor any other
            // view in the activity holds it.
            Activity activity = getActivity();
            if(!etInput.isFocused() && activity != null && activity.getCurrentFocus() == null){
                etInput.requestFocus();
            }

        }, 1000);
    };

    //swaps between the list and the edit fragment
    private final Observer<Integer> editModeObserver = pendingEditIndex -> {

        // Both branches check the panel's visibility first, so repeated values of the same kind do
        // not rebuild the fragment; the index itself is never passed to the fragment.
        if(pendingEditIndex == null){
            if(vSubView.getVisibility() == View.VISIBLE){

                //dump it
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Replacing the edit fragment with DummyFragment drops it from the child fragment
                // manager instead of only hiding it.
                ft.replace(ViewIds.fl_sub, new DummyFragment());
                // commit() is asynchronous and fails after the state is saved; observers are
                // removed in onPause, so this only runs while resumed.
                ft.commit();

                vSubView.setVisibility(View.GONE);
                vMainView.setVisibility(View.VISIBLE);
            }

        }else{
            //SHOW
            if(vSubView.getVisibility() != View.VISIBLE){

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                PlaylistEditFragment fragment = PlaylistEditFragment.newInstance(true);
                ft.replace(ViewIds.fl_sub, fragment);
                ft.commit();

                vSubView.setVisibility(View.VISIBLE);
                vMainView.setVisibility(View.GONE);
            }

        }
    };

    //shows the delete confirm question if data isn't null
    private final Observer<Integer> showDeleteConfirmPopUpObserver = this::showDeleteConfirmPopUp;
    /**
     * Receives pendingEditIndex: a non-null index opens at most one confirmation, and null closes
     * any open one.
     */
    public void showDeleteConfirmPopUp(Integer index){
        if(index != null){
            Context context = getContext();

            // The null check keeps a repeated index from stacking a second dialog. With no context
            // the request is skipped and stays pending.
            if (deleteConfirmDialog == null && context != null) {
                int theme = UiUtils.getThemeResourceId(context,ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context,theme);
                String name = vmLoad.getPlaylistName(index);
                String text = String.format(getString(StringResources.are_you_sure_you_want_to_permenantly_delete_s_q),name);
                builder.setMessage(text);
                builder.setPositiveButton(StringResources.yes, (dialog, which) -> {
                    // Deleting is left to vmLoad; the dialog then dismisses itself, so the dismiss
                    // listener below also runs.
                    vmLoad.requestDelete(index);
                });
                builder.setNegativeButton(StringResources.cancel, null);
                deleteConfirmDialog = builder.create();
                // Runs after yes, cancel or back alike. It drops the reference and posts null,
                // which comes back to this method through the observer, finds no dialog to close
                // and ends there.
                deleteConfirmDialog.setOnDismissListener(dialog -> {
                    deleteConfirmDialog = null;
                    vmLoad.pendingEditIndex.postValue(null);
                });
                deleteConfirmDialog.show();
            }
        }else{
            if(deleteConfirmDialog != null){
                deleteConfirmDialog.dismiss();
            }
        }
    }

    //asks before replacing the current playlist with the chosen one
    private final Observer<String> showConfirmLoadPopUpObserver = new Observer<String>() {
        @Override
        public void onChanged(String name) {
            // Same pattern as the delete confirmation, driven by pendingClearName;
            // ConfirmLoadClickListener keeps the name, so the confirmed playlist is the one
            // played.
            if(name != null){
                Context context = getContext();

                if (confirmLoadDialog == null && context != null) {
                    int theme = UiUtils.getThemeResourceId(context,ColorIds.dialog_theme);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,theme);

                    String text = String.format(getString(StringResources.are_you_sure_you_want_to_replace_the_current_playlist_with_s_q),name);
                    builder.setMessage(text);
                    builder.setCancelable(true);

                    builder.setPositiveButton(StringResources.ok, new ConfirmLoadClickListener(PlaylistEditDialog.this,name));
                    builder.setNegativeButton(StringResources.cancel, null);
                    confirmLoadDialog = builder.create();
                    // Clearing pendingClearName on every dismissal, including cancel and back,
                    // lets the same name be asked about again later.
                    confirmLoadDialog.setOnDismissListener(dialog -> {
                        confirmLoadDialog = null;
                        vmLoad.pendingClearName.postValue(null);
                    });
                    confirmLoadDialog.show();
                }
            }else{
                if(confirmLoadDialog != null){
                    confirmLoadDialog.dismiss();
                }
            }
        }
    };



    //check we're not too big
    private final Observer<AppSettings.RootViewInfo> rootViewInfoObserver = new Observer<AppSettings.RootViewInfo>() {
        @Override
        public void onChanged(AppSettings.RootViewInfo rootViewInfo) {
            if(rootViewInfo != null){
                int dialogHeight = vRoot.getMeasuredHeight();
                int dialogWidth = vRoot.getMeasuredWidth();

                String line = "root:" + rootViewInfo.right + "x" + rootViewInfo.bottom + " this:" + dialogWidth + "x" + dialogHeight;
                Logger2.debug(PlaylistEditDialog.TAG, line);


                //goes full height when taller than the root
                if(dialogHeight > 0 && dialogWidth > 0){
                    Dialog dialog = getDialog();
                    if(dialog != null){
                        Window window = dialog.getWindow();
                        if(window != null){
                            if(dialogHeight > rootViewInfo.bottom){
                                specialHandle = true;
                                window.setLayout(getInitDialogWidth(),-1); // heights
                            }else if(specialHandle){
                                window.setLayout(getInitDialogWidth(),-2); // heights
                            }
                        }
                    }
                }
            }
        }
    };

    //hides the keyboard on request
    private final Observer<Boolean> hideKeyBoardObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean value) {
            // Null means no request, and false is ignored; only true hides the keyboard.
            if (value != null) {
                Activity activity = getActivity();
                if (value && activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The request is reset only when a keyboard was actually hidden; otherwise
                    // true stays posted and is delivered again when the observer is re-registered
                    // on resume.
                    if(imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0)) {
                        NowPlayingState.getInstance().hideKeyBoard.postValue(null);
                    }
                }
            }
        }
    };








}
