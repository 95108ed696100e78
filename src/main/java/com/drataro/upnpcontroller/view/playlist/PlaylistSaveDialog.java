/*
 * Shows the save-playlist menu in a dialog and swaps in PlaylistEditFragment as a sub-page once a
 * save mode is chosen. Menu items call select methods on the activity-scoped
 * PlaylistEditViewModel. Changes to its modeState drive subPageObserver, which replaces the child
 * fragment and toggles the menu and sub-page containers. The view model's nameInput and
 * duplicateName drive two confirmation prompts whose positive buttons create the playlist, and
 * dismissing a prompt posts null back to its source. Observers attach in onResume and detach in
 * onPause, while savingState tells a dismissal caused by recreation apart from a real close.
 */
package com.drataro.upnpcontroller.view.playlist;

import app.ConfigManager;
import app.NowPlayingState;
import app.playlist2.PlaylistEditViewModel;
import app.playlist2.PlaylistViewModel;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import app.settings.model.MenuItem;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.view.DummyFragment;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.Logger2;
import util.log.UiUtils;
import util.log.WindowUtil;

public class PlaylistSaveDialog extends ImmersiveDialogFragment {
    public final static String LOG_TAG = "com.drataro.upnpcontroller.view.playlist.j2";

    /**
     * Activity-scoped, so PlaylistEditFragment sees the same instance.
     */
    public PlaylistEditViewModel playlistViewModel;
    /**
     * Reports which kinds of service items exist; buildMenu uses it to gate the service entries.
     */
    public PlaylistViewModel serviceViewModel;
    public View rootView;

    public RecyclerView recyclerView;
    public View mainLayout, subContainer;
    public ImageView backButton;
    /**
     * Final, so buildMenu refills one list object and updateList always hands out that same
     * instance.
     */
    public final ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Each is non-null only while its prompt is showing, which stops a repeated value from opening
     * a second copy.
     */
    public Dialog overwriteDialog, nameConflictDialog;
    /**
     * Set once the dialog was stretched to full height; only after that can a later fit switch it
     * back to wrap content.
     */
    public boolean tallDialog=false;
    /**
     * True from onSaveInstanceState until the next onCreateView or onResume.
     */
    public boolean savingState;

    public void findView(View view) {
        rootView = view.findViewById(ViewIds.fl_root);

        backButton = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
        subContainer = view.findViewById(ViewIds.fl_sub);
        mainLayout = view.findViewById(ViewIds.cl_main);
    }

    private void config(Bundle savedInstanceState) {
        // Starts the file worker and rescans the saved playlists, as the load dialog does.
        playlistViewModel.init();
        // The back arrow and the back key (through onBackPressed) both call dismissDialog.
        backButton.setOnClickListener(v -> playlistViewModel.dismissDialog());

        buildMenu();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses go to onBackPressed. The title feature is requested here because a window
        // feature must be requested before content is set.
        Dialog dialog = createDialogWithBackFunc(this::onBackPressed);
        Window win = dialog.getWindow();
        if (win != null) {
            win.requestFeature(Window.FEATURE_NO_TITLE);
            WindowUtil.configureWindow(win);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialog_playlist_save, container, false);
        // A freshly created view starts as not saving, even after a recreation.
        savingState=false;

        findView(v);
        setupViewModel();
        config(savedInstanceState);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A dismissal that follows a saved state is treated as recreation, not a real close. In
        // that case showSavePlaylistPopUp and the soft-input mode are left alone.
        savingState = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        savingState=false;
        resumeViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseViewModel();
        // Open prompts are closed without clearing their stored names, so resume shows them again.
        if (overwriteDialog != null) {
            // Clearing the listener first stops this dismissal from posting null to the prompt's
            // source.
            overwriteDialog.setOnDismissListener(null);
            overwriteDialog.dismiss();
            overwriteDialog = null;
        }
        if (nameConflictDialog != null) {
            nameConflictDialog.setOnDismissListener(null);
            nameConflictDialog.dismiss();
            nameConflictDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            Window win = d.getWindow();
            if (win != null) {
                // Width is the tablet dimension or full width, and height wraps until
                // rootViewObserver decides otherwise.
                win.setLayout(getInitDialogWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);

                AppSettings config = ConfigManager.getInstance().getAppConfig();
                boolean isTab = config.showTabletUI();
                final int gravity;
                // A phone with the music panel at the bottom gets the dialog at the top. Every
                // other case, including any tablet UI, gets it at the bottom, always left-aligned.
                if (config.getMusicPanelAtBottom() && !isTab){
                    gravity = Gravity.TOP;
                }else{
                    gravity = Gravity.BOTTOM;
                }
                win.setGravity(Gravity.LEFT | gravity);
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!savingState) {
            NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);

            Dialog d = getDialog();
            if (d != null) {
                Window win = d.getWindow();
                // On a real close, the window's soft-input mode is set back to pan.
                if (win != null) win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            playlistViewModel = new ViewModelProvider(activity).get(PlaylistEditViewModel.class);
            // Clearing modeState on setup makes each new dialog open on the menu rather than on a
            // sub-page left from an earlier save.
            playlistViewModel.modeState.postValue(null);
            serviceViewModel = new ViewModelProvider(activity).get(PlaylistViewModel.class);
        }
    }

    /**
     * Compares this dialog's measured height with the bottom edge reported for the app root,
     * skipping any unmeasured (zero-sized) view. For example, a 1400 px dialog under a root ending
     * at 1200 switches to MATCH_PARENT and sets tallDialog. A later fit goes back to WRAP_CONTENT
     * only after that has happened.
     */
    public final Observer<AppSettings.RootViewInfo> rootViewObserver = rootViewInfo -> {
        if (rootViewInfo != null){
            int h=rootView.getMeasuredHeight();
            int w=rootView.getMeasuredWidth();
            Logger2.debug(LOG_TAG, "root:"+rootViewInfo.right+"x"+rootViewInfo.bottom+" this:"+w+"x"+h);
            if (h>0 && w>0) {
                Dialog d = getDialog();
                if (d != null) {
                    Window win = d.getWindow();
                    if (win != null) {
                        if (h > rootViewInfo.bottom) {
                            tallDialog=true;
                            win.setLayout(getInitDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                        } else if (tallDialog) {
                            win.setLayout(getInitDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
            }
        }
    };

    /**
     * Rebuilds the list from menuItems whenever the save-present flag changes, so the overwrite
     * entry's visibility condition is applied again.
     */
    public final Observer<Boolean> savePresentObserver = playlistSavePresent -> updateList();

    public final void updateList() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // An existing SortableAdapter just receives the items. Otherwise a MultiTypeAdapter and
        // layout manager are installed, but only when a context exists.
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(menuItems);
        } else {
            Context context = getContext();
            if (context != null) {
                recyclerView.setAdapter(new MultiTypeAdapter(menuItems, UiUtils.createAdapterFactoryMap(context)));
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    public void buildMenu() {
        // Clearing first means repeated calls never duplicate entries.
        menuItems.clear();
        menuItems.add(new MenuItem(StringResources.create_new , () -> playlistViewModel.selectNewPlaylist() ).setSelected());
        // Create-new and overwrite-existing are added on every build, and the overwrite entry gets
        // a visibility condition on getPlaylistSavePresent. Each service entry needs both the
        // service to be available and matching items in serviceViewModel.
        menuItems.add(new MenuItem(StringResources.overwrite_existing , () -> playlistViewModel.selectOverwrite() ).setSelected().setVisibleWhen(() -> ConfigManager.getInstance().getAppConfig().getPlaylistSavePresent()));
        if (playlistViewModel.isTidalAvailable() && serviceViewModel.hasBannerItems()) {
            menuItems.add(new MenuItem(StringResources.save_tidal_item_to_tidal_playlist, () -> playlistViewModel.selectTidalMode()).setSelected());
        }
        if (playlistViewModel.isVeltabexAvailable() && serviceViewModel.hasSourceItems()) {
            menuItems.add(new MenuItem(StringResources.save_veltabex_item_to_veltabex_playlist , () -> playlistViewModel.selectVeltabexMode()).setSelected());
        }
        if (playlistViewModel.isBrivaLorAvailable() && serviceViewModel.hasInterestItems()) {
            menuItems.add(new MenuItem(StringResources.save_brivalor_item_to_brivalor_playlist , () -> playlistViewModel.selectBrivaLorMode()).setSelected());
        }

        updateList();
    }

    /**
     * Any non-null mode shows the edit sub-page, created without arguments so it runs in save
     * mode. A change between two non-null modes leaves the existing fragment in place. Null puts
     * back DummyFragment and the menu. The visibility checks stop a repeated value from replacing
     * the fragment again.
     */
    public final Observer<PlaylistEditViewModel.PlaylistMode> subPageObserver = playlistMode -> {
        if (playlistMode != null) {
            if (subContainer.getVisibility() != View.VISIBLE) {
                getChildFragmentManager().beginTransaction().replace(ViewIds.fl_sub, new PlaylistEditFragment()).commit();
                subContainer.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            }
        }else{
            if (subContainer.getVisibility() == View.VISIBLE) {
                getChildFragmentManager().beginTransaction().replace(ViewIds.fl_sub, new DummyFragment()).commit();
                subContainer.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * A non-null nameInput opens a prompt naming the playlist, and OK creates it through
     * OverwriteClickListener. Any dismissal, OK included, clears overwriteDialog and posts null to
     * nameInput. When that null arrives, the field is already null, so nothing more happens.
     */
    public final Observer<String> overwriteObserver = name -> {
        if (name != null) {
            Context context = getContext();
            if (overwriteDialog == null && context != null) {
                int themeId = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
                builder.setMessage(String.format(this.getString(StringResources.are_you_sure_you_want_to_overwrite_s_q) , name));
                builder.setCancelable(true);
                builder.setPositiveButton(StringResources.ok, new OverwriteClickListener(this, name));
                builder.setNegativeButton(StringResources.cancel, null);
                overwriteDialog = builder.create();
                overwriteDialog.setOnDismissListener(dialog -> {
                    overwriteDialog = null;
                    playlistViewModel.nameInput.postValue(null);
                });
                overwriteDialog.show();
            }
        }else{
            if (overwriteDialog!=null){
                overwriteDialog.dismiss();
            }
        }
    };

    /**
     * Same pattern for duplicateName: Yes creates the playlist through NameConflictClickListener,
     * and dismissal posts null back to duplicateName.
     */
    public final Observer<String> nameConflictObserver = name -> {
        if (name != null) {
            Context context = getContext();
            if (nameConflictDialog == null && context != null) {
                int themeId = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
                builder.setTitle(StringResources.playlist_name_already_exists);
                builder.setMessage(StringResources.do_you_want_to_overwrite_it_q);
                builder.setCancelable(true);
                builder.setPositiveButton(StringResources.yes, new NameConflictClickListener(this, name));
                builder.setNegativeButton(StringResources.cancel, null);
                nameConflictDialog = builder.create();
                nameConflictDialog.setOnDismissListener(dialog -> {
                    nameConflictDialog = null;
                    playlistViewModel.duplicateName.postValue(null);
                });
                nameConflictDialog.show();
            }
        }else{
            if (nameConflictDialog!=null){
                nameConflictDialog.dismiss();
            }
        }
    };

    private void resumeViewModel() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        // All five observers are tied to this dialog's lifecycle, and pauseViewModel removes the
        // same five.
        config.rootViewInfo.observe(PlaylistSaveDialog.this, rootViewObserver);
        config.playlistSavePresentLive.observe(PlaylistSaveDialog.this, savePresentObserver);
        playlistViewModel.modeState.observe(PlaylistSaveDialog.this, subPageObserver);
        playlistViewModel.nameInput.observe(PlaylistSaveDialog.this, overwriteObserver);
        playlistViewModel.duplicateName.observe(PlaylistSaveDialog.this, nameConflictObserver);
    }

    private void pauseViewModel() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        config.rootViewInfo.removeObserver(rootViewObserver);
        config.playlistSavePresentLive.removeObserver(savePresentObserver);
        playlistViewModel.modeState.removeObserver(subPageObserver);
        playlistViewModel.nameInput.removeObserver(overwriteObserver);
        playlistViewModel.duplicateName.removeObserver(nameConflictObserver);
    }

    /**
     * Static accessor used by the two prompt click listeners.
     */
    public static PlaylistEditViewModel getViewModel(PlaylistSaveDialog dialog) {
        return dialog.playlistViewModel;
    }

    /**
     * Returns true once dismissDialog has been called. It returns false only while setupViewModel
     * has not yet set the view model.
     */
    public boolean onBackPressed() {
        if (playlistViewModel != null) {
            playlistViewModel.dismissDialog();
            return true;
        }
        return false;
    }

    public int getInitDialogWidth() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        Context context = getContext();
        if (config.showTabletUI() && context != null) {
            // Tablet UI with a context uses the fixed dimension, with getDimension's float
            // truncated to int; every other case uses MATCH_PARENT.
            return (int) context.getResources().getDimension(DimensionIds.tablet_playlist_dialog_width);
        } else {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
