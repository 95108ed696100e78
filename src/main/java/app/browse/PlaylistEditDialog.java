/*
 * Shows a dialog that lists string keys from a fragment-scoped BrowseViewModel4 and sends typed
 * text to playByName. onCreateView finds the views, creates the view model and runs config, which
 * loads the request stored in showPlaylistAddItemPopUp and builds the first list. While the dialog
 * is resumed, two observers are registered: isBusy triggers a list refresh, and the app's root
 * view bounds decide whether the window has to stretch to full height. A layout listener on the
 * root re-lays out the main panel when the height grows. The stateSaved flag keeps a dismiss
 * during recreation from clearing the popup request.
 */
package app.browse;

import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.Logger2;
import util.log.UiUtils;
import util.log.WindowUtil;

import app.ConfigManager;
import app.NowPlayingState;

import app.playlist.StringViewHolder;

import app.settings2.AppSettings;

import app.browse3.BrowseViewModel4;

public class PlaylistEditDialog extends ImmersiveDialogFragment{
    public static final String TAG = "n1.u6";
    public BrowseViewModel4 viewModel;
    public View rootLayout;
    public View mainLayout;
    public TextView titleText;
    public ImageView backButton;
    public ImageView searchButton;
    public EditText inputText;
    public View divider;
    public RecyclerView listView;
    /**
     * Elapsed realtime of the previous layout change of rootLayout, in milliseconds. It stays 0
     * until the first change and is used by setupLayoutListener to detect repeated layouts at the
     * same height.
     */
    public long lastLayoutTime;
    // Set once the instance state has been saved, so a dismiss caused by recreation is ignored.
    public boolean stateSaved = false;
    public final ArrayList itemList = new ArrayList();
    /**
     * Reacts only when isBusy holds Boolean.TRUE. An adapter that is already a SortableAdapter
     * gets the new items, so scroll state survives. Otherwise a new adapter and layout manager are
     * installed. A null or empty key list hides the list.
     */
    public final Observer<Boolean> playlistObserver = b -> {
        if(b == Boolean.TRUE){
            Context context = getContext();
            if(context != null) {
                ArrayList items = viewModel.getItemKeys();
                if(items != null && !items.isEmpty()){
                    RecyclerView.Adapter adapter = listView.getAdapter();
                    if(adapter instanceof SortableAdapter){
                        ((SortableAdapter)adapter).setItems(items);
                    } else {
                        listView.setAdapter(new SortableAdapter<String>(items, new StringViewHolder.StringViewHolderFactory(context, viewModel)));
                        listView.setLayoutManager(new LinearLayoutManager(context));
                    }
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
            // Posting null consumes the TRUE signal. Because LiveData redelivers its latest value
            // to an observer registered again in onResume, leaving TRUE in place would rebuild the
            // list on every resume.
            viewModel.isBusy.postValue(null);
        }
    };

    // Set once the dialog had to be stretched to the full height of the root view.
    public boolean expanded = false;
    /**
     * Compares the dialog's measured size with the root view bounds from AppSettings. If the
     * dialog is taller than the root's bottom, for example measured 900 against bottom 800, the
     * window is set to full height and expanded is set. Otherwise the window goes back to wrap
     * content, but only if it was expanded earlier. Nothing happens until rootLayout has a
     * non-zero measured size or while the dialog has no window.
     */
    public final Observer<AppSettings.RootViewInfo> rootInfoObserver = b -> {
        if(b != null){
            int h1 = rootLayout.getMeasuredHeight();
            int w1 = rootLayout.getMeasuredWidth();
            int h2 = b.bottom;
            int w2 = b.right;
            Logger2.debug(TAG, "root:" + w2 + "x" + h2 + " this:" + w1 + "x" + h1);
            if(h1 > 0 && w1 > 0) {
                Dialog dlg = getDialog();
                if(dlg == null)
                    return;
                Window win = dlg.getWindow();
                if(win == null)
                    return;
                if(h1 > h2){
                    expanded = true;
                    win.setLayout(getInitDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    if(expanded)
                        win.setLayout(getInitDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    };



    /**
     * Resets the selection and loads the current popup request before the key list is read here.
     * Keys that are not yet available at this point can still arrive later through
     * playlistObserver when isBusy turns TRUE.
     */
    private void config(final Bundle savedInstanceState) {
        viewModel.resetSelection();
        viewModel.load((NowPlayingState.BrowseRequest) NowPlayingState.getInstance().showPlaylistAddItemPopUp.getValue());
        setupLayoutListener();
        // An empty listener makes the root view clickable, so it consumes taps that land on it
        // instead of passing them on.
        rootLayout.setOnClickListener(v -> {

        });
        // The back button calls the same hideLoading as onBackPressed.
        backButton.setOnClickListener(v -> viewModel.hideLoading());
        Context context = getContext();
        if(context != null) {
            searchButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.add_circle_outline));
        }
        // Only the TIDAL and VELTABEX sorts have a title; any other sort leaves it blank.
        if(viewModel.getSort() == EBrowseSort.TIDAL) {
            titleText.setText(StringResources.add_to_tidal_playlist);
        } else if(viewModel.getSort() == EBrowseSort.VELTABEX) {
            titleText.setText(StringResources.add_to_veltabex_playlist);
        } else {
            titleText.setText("");
        }
        divider.setVisibility(View.GONE);
        if(context != null){
            ArrayList<String> items = viewModel.getItemKeys();
            if(items != null && !items.isEmpty()){
                listView.setAdapter(new SortableAdapter<>(items, new StringViewHolder.StringViewHolderFactory(context, viewModel)));
                listView.setLayoutManager(new LinearLayoutManager(context));
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
        }
        // Focus goes to the input field. Both NEXT and DONE submit and consume the action; any
        // other action returns false so the default handling runs.
        inputText.requestFocus();
        inputText.setOnEditorActionListener((v, o, e) -> {
            if(o != EditorInfo.IME_ACTION_NEXT && o != EditorInfo.IME_ACTION_DONE)
                return false;
            submitSearch();
            return true;
        });
        searchButton.setOnClickListener(v -> submitSearch());
    }

    /**
     * Called from onPause to undo resumeViewModel, so neither observer receives updates while the
     * dialog is not resumed.
     */
    private void pauseViewModel(){
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        config.rootViewInfo.removeObserver(rootInfoObserver);
        viewModel.isBusy.removeObserver(playlistObserver);
    }

    /**
     * Called from onResume with the fragment as lifecycle owner. Each observer gets the current
     * value right away if one is set.
     */
    private void resumeViewModel(){
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        config.rootViewInfo.observe(this, rootInfoObserver);
        viewModel.isBusy.observe(this, playlistObserver);
    }

    /**
     * Scoped to this fragment, so the view model survives recreation of this dialog but is not
     * shared with other fragments.
     */
    private void setupViewModel(){
        viewModel = new ViewModelProvider(this).get(BrowseViewModel4.class);
    }

    public void findView(final View country){
        rootLayout = country.findViewById(ViewIds.fl_root);
        mainLayout = country.findViewById(ViewIds.cl_main);
        titleText = country.findViewById(ViewIds.tv_title);
        backButton = country.findViewById(ViewIds.iv_back);
        searchButton = country.findViewById(ViewIds.iv_search);
        inputText = country.findViewById(ViewIds.et_input);
        divider = country.findViewById(ViewIds.v_divider);
        listView = country.findViewById(ViewIds.rv_list);
    }

    /**
     * Returns MATCH_PARENT on phones. In the tablet UI, when a Context is available, it returns
     * the tablet_playlist_dialog_width dimension truncated to whole pixels. onStart and
     * rootInfoObserver both use it, so changing the height keeps the same width.
     */
    public int getInitDialogWidth(){
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        Context country = getContext();
        if(config.showTabletUI() && country != null) {
            Resources res = country.getResources();
            width = (int)res.getDimension(DimensionIds.tablet_playlist_dialog_width);
        }
        return width;
    }

    /**
     * needRefresh is true when the height grows, or when the height is unchanged and more than
     * 1000 ms have passed since the previous change, but not if that was the first change. For
     * example, 600 to 800 triggers, 800 to 800 after 1.5 s triggers, and 800 to 600 does not. A
     * first layout from height 0 never toggles. The timestamp is updated on every change.
     */
    public final void setupLayoutListener(){
        rootLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            long time = SystemClock.elapsedRealtime();
            boolean needRefresh = ((bottom - top) == oldBottom - oldTop && time - lastLayoutTime > 1000 && lastLayoutTime != 0) ||
                    (bottom - top) > oldBottom - oldTop;
            // Toggling the visibility forces the main layout to be laid out again.
            if(needRefresh && oldBottom - oldTop != 0 && mainLayout.getVisibility() == View.VISIBLE){
                mainLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
            lastLayoutTime = time;
        });
    }

    /**
     * Back presses reach this method through createDialogWithBackFunc. When the view model exists,
     * it calls hideLoading and returns true; it returns false before setupViewModel has run.
     */
    public boolean onBackPressed(){
        if(viewModel != null){
            viewModel.hideLoading();
            return true;
        }
        return false;
    }

    /**
     * The title feature must be requested before any content is added, so it is done while the
     * dialog is being created, followed by WindowUtil.configureWindow.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialogWithBackFunc(this::onBackPressed);
        Window win = dialog.getWindow();
        if(win != null){
            win.requestFeature(Window.FEATURE_NO_TITLE);
            WindowUtil.configureWindow(win);
        }
        return dialog;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds.dialog_playlist_edit, container, false);
        stateSaved = false;
        findView(v);
        setupViewModel();
        config(savedInstanceState);
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a real dismiss clears showPlaylistAddItemPopUp and restores pan mode for the soft keyboard. A
        // dismiss during recreation keeps both.
        if(!stateSaved){
            NowPlayingState.getInstance().showPlaylistAddItemPopUp.postValue(null);
            Dialog dialog2 = getDialog();
            if(dialog2 != null) {
                Window w = dialog2.getWindow();
                if(w != null){
                    w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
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
        stateSaved = false;
        resumeViewModel();
    }


    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * On every start, the width is reset and the height set to wrap content. The window is
     * anchored to the left edge: at the top when the music panel is at the bottom and the tablet
     * UI is off, and at the bottom in every other case.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window win = dialog.getWindow();
            if (win != null) {
                win.setLayout(getInitDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
                AppSettings config = ConfigManager.getInstance().getAppConfig();
                boolean showTablet = config.showTabletUI();
                boolean musicAtBottom = config.getMusicPanelAtBottom() && !showTablet;
                win.setGravity((musicAtBottom?Gravity.TOP:Gravity.BOTTOM) | Gravity.LEFT);
            }
        }
    }

    /**
     * Passes the typed text, or null if getText returns null, to playByName. Empty text is passed
     * on as an empty string, not filtered out.
     */
    public final void submitSearch(){
        String msg = null;
        CharSequence te = inputText.getText();
        if(te != null){
            msg = te.toString();
        }
        viewModel.playByName(msg);
    }
}
