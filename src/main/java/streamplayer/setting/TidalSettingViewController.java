/*
 * Shows the account setting rows inside a SettingPopUpDialog and carries out the chosen action.
 * onCreateView inflates the shared setting_view layout, onActivityCreated then builds
 * TidalSettingAdapter from current controller state, and onViewCreated applies theme colours. Each
 * handled click first dismisses the parent dialog, so the list is never refreshed in place; new
 * labels appear when the adapter is next built. Logout and disable also switch the browse view
 * from the Tidal sort to album sort when a last server is known.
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
import streamplayer.browse.TidalLoginDialog;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

/**
 * Display TIDAL setting page
 */

public class TidalSettingViewController extends ListFragment {

    // TAG for logging
    private final String TAG = getClass().getName();
    private TidalSettingAdapter settingAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingAdapter = new TidalSettingAdapter(getActivity());
        setListAdapter(settingAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID;
        View out;
        //get layout id
        layoutID = getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        out=inflater.inflate(layoutID, container, false);
        return out;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, where ListFragment binds its list view, so getListView
        // succeeds here.
        LoadTheme();
    }

    public void LoadTheme(){
        // Divider and background use the same colour, so the one-pixel divider shows as a gap
        // between rows rather than a contrasting line.
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
        getListView().setDividerHeight(1);
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Ids come from TidalSettingAdapter; headers (-1) and the user-name row match no branch
        // and are ignored. Each branch casts the parent fragment, so this list must be hosted by
        // SettingPopUpDialog.
        if(id== TidalSettingAdapter.Tidal_Logout){
            ((SettingPopUpDialog)getParentFragment()).dismiss();
            LuminController.getInstance().credentialClearAction("tidalhifi.com");
            DataStorageAndSorting DataStore= MainWindowController.mainWindow.browseViewController.dataStore;
            DataStorageAndSorting.SortBy CurrentSort=DataStore.getCurrentSorting();
            if(CurrentSort==DataStorageAndSorting.SortBy.kSortTidal) {
                // With no known last server, the Tidal sort is left in place rather than switching
                // to album view.
                if(UPnP_Manager.getLastServer()==null || UPnP_Manager.getLastServer().length()==0)
                    return;
                MainWindowController.mainWindow.browseViewController.setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
                MainWindowController.mainWindow.browseViewController.loadViewMode("ALBUM_VIEW_MODE");
            }
        }
        else if(id== TidalSettingAdapter.Tidal_Login)
        {
            ((SettingPopUpDialog)getParentFragment()).dismiss();
            TidalLoginDialog newFragment = new TidalLoginDialog();
            FragmentManager fragmentM = MainWindowController.mainWindow.getFragmentManager();
            newFragment.show(fragmentM,"TIDALLogin");
        }
        else if(id== TidalSettingAdapter.Tidal_Disable)
        {
            ((SettingPopUpDialog)getParentFragment()).dismiss();
            if(LuminController.getInstance().isTidalEnabled()) {
                LuminController.getInstance().credentialSetEnabledAction("tidalhifi.com", false);
                DataStorageAndSorting DataStore= MainWindowController.mainWindow.browseViewController.dataStore;
                DataStorageAndSorting.SortBy CurrentSort=DataStore.getCurrentSorting();
                if (CurrentSort==DataStorageAndSorting.SortBy.kSortTidal) {
                    if (UPnP_Manager.getLastServer() != null && UPnP_Manager.getLastServer().length() != 0) {
                        // Album view is loaded only when a last server is known.
                        MainWindowController.mainWindow.browseViewController.setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
                        MainWindowController.mainWindow.browseViewController.loadViewMode("ALBUM_VIEW_MODE");
                    }
                }
                // Drops the stored TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME entry from the device
                // settings; commit writes it synchronously before returning.
                SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME");
                editor.commit();
            }
            else
            {
                // Re-enabling only flips the credential flag; the browse sort and stored update
                // time stay as they are.
                LuminController.getInstance().credentialSetEnabledAction("tidalhifi.com",true);
            }
        }
    }
}
