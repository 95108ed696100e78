/*
 * Shows the Veltabex settings page and carries out its row actions: logging out, opening the login
 * dialog, and turning the service on or off. Each action first dismisses the parent
 * SettingPopUpDialog. Logging out clears the "veltabex.com" credential and disabling turns it off.
 * In both cases, when the browser is sorted by Veltabex and a UPnP server name is known, the
 * browser switches to album sorting and album view. Disabling also drops a stored update time from
 * the "DeviceSettingTag" preferences.
 */
package streamplayer.setting;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvenia.LuminController;

import streamplayer.browse.DataStorageAndSorting;
import streamplayer.browse.VeltabexLoginDialog;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

/**
 * Veltabex settings page. Click handlers cast the parent to SettingPopUpDialog, so it must be hosted
 * there.
 */
public class VeltabexSettingViewController extends ListFragment {

    private final String TAG = this.getClass().getName();

    /**
     * Built in onActivityCreated, it reads the login and enabled state only then, so its rows stay
     * as they were while this page is shown.
     */
    private VeltabexSettingAdapter qobuzsettingAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        qobuzsettingAdapter = new VeltabexSettingAdapter(getActivity());
        setListAdapter(qobuzsettingAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same "setting_view" layout as the other settings pages, looked up by name at
        // run time.
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoadTheme();
    }

    /**
     * The divider takes the background color, so the one-pixel gap between rows does not show. It
     * is called from onViewCreated because getListView needs the created view.
     */
    public void LoadTheme() {
        // delete original divider
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
        getListView().setDividerHeight(1);
        // change list view background color
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (id == VeltabexSettingAdapter.Veltabex_Logout) {
            SettingPopUpDialog Parent = (SettingPopUpDialog)getParentFragment();
            // The popup closes first, then credentials for "veltabex.com" are cleared. The same
            // service key is used by the enable and disable calls.
            Parent.dismiss();
            LuminController.getInstance().credentialClearAction("veltabex.com");
            // Example: if the browser is on kSortVeltabex and getLastServer returns a non-empty
            // name, it moves to kSortByAlbum and loads "ALBUM_VIEW_MODE". With a null or empty
            // name it stays on the Veltabex sort.
            DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
            DataStorageAndSorting.SortBy CurrentSort = DataStore.getCurrentSorting();
            // If the browser is showing Veltabex, it falls back to album view, but only when a UPnP
            // server name is known. Otherwise the view is left as is.
            if (CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex)
            {
                if (UPnP_Manager.getLastServer() != null && UPnP_Manager.getLastServer().length()!=0) {
                    MainWindowController.mainWindow.browseViewController.setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
                    MainWindowController.mainWindow.browseViewController.loadViewMode("ALBUM_VIEW_MODE");
                }
            }
        }
        else if (id == VeltabexSettingAdapter.Veltabex_Login) {
            SettingPopUpDialog Parent = (SettingPopUpDialog)getParentFragment();
            Parent.dismiss();

            // The login dialog is shown through the main window's android.app fragment manager
            // rather than the parent's child manager, so it does not depend on the popup that was
            // just dismissed.
            VeltabexLoginDialog login = new VeltabexLoginDialog();
            FragmentManager fragmentManager = MainWindowController.mainWindow.getFragmentManager();
            login.show(fragmentManager, "VeltabexLogin");
        }
        else if (id == VeltabexSettingAdapter.Veltabex_Disable) {
            SettingPopUpDialog Parent = (SettingPopUpDialog)getParentFragment();
            Parent.dismiss();
            // The Veltabex_Disable row toggles: the current state decides whether this disables or
            // enables.
            if (LuminController.getInstance().isVeltabexEnabled()) {
                LuminController.getInstance().credentialSetEnabledAction("veltabex.com", false);
                DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
                DataStorageAndSorting.SortBy CurrentSort = DataStore.getCurrentSorting();
                if (CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex) {
                    if (UPnP_Manager.getLastServer() != null && UPnP_Manager.getLastServer().length() != 0) {
                        MainWindowController.mainWindow.browseViewController.setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
                        MainWindowController.mainWindow.browseViewController.loadViewMode("ALBUM_VIEW_MODE");
                    }
                }
                // Mode 0 is Context.MODE_PRIVATE, and commit writes the removal synchronously.
                SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
                SharedPreferences.Editor editor = settings.edit();
                // Clears the stored Veltabex update time once the service is disabled.
                editor.remove("VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME");
                editor.commit();
            }
            else {
                // Enabling only turns the credential on. The browser's sort and view are left
                // unchanged.
                LuminController.getInstance().credentialSetEnabledAction("veltabex.com", true);
            }
        }
    }
}
