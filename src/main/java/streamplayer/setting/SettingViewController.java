/*
 * Root page of the settings dialog: a list fragment whose rows come from SettingListAdapter.
 * Tapping a row pushes the matching detail page onto the parent SettingPopUpDialog's child back
 * stack. The back-stack entry name chosen here is what the dialog's listener later shows as the
 * title. LoadTheme recolors the list, keeps its scroll position and asks the parent for the narrow
 * width. ReloadData refreshes the adapter's data and then rethemes.
 */
package streamplayer.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class SettingViewController extends ListFragment {
    private final String TAG = this.getClass().getName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after the view exists, and is built from the activity
        // context.
        SettingListAdapter adapter = new SettingListAdapter(getActivity());
        setListAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainWindowController mainW = MainWindowController.mainWindow;
        int layoutID = mainW.getResources().getIdentifier("setting_view", "layout", mainW.getPackageName());
        return inflater.inflate(layoutID , container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoadTheme();
    }

    /**
     * Recolors the list and its one-pixel dividers with the theme background, then reapplies the
     * adapter. It finishes by asking the parent dialog for the narrow width, because the root page
     * is never shown wide.
     */
    public void LoadTheme() {

        // Guards calls that come from the parent's delayed reload or theme change after this page
        // has been detached.
        if(getActivity() == null || !isAdded() ) {
            return;
        }
        
        SettingListAdapter adapter = (SettingListAdapter) this.getListAdapter();

        // Saving the list state and restoring it after setListAdapter keeps the scroll position
        // that resetting the adapter would otherwise lose.
        Parcelable state = getListView().onSaveInstanceState();
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
        getListView().setDividerHeight(1);
        getListView().setBackgroundColor (ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
        setListAdapter(adapter);

        getListView().onRestoreInstanceState(state);
        ((SettingPopUpDialog)getParentFragment()).ResizeDialog(false);

    }

    /**
     * Called from the parent's UpdateTitle one second after a title change. It refreshes the
     * adapter's rows, then LoadTheme reapplies the adapter so the list redraws.
     */
    public void ReloadData(){
        SettingListAdapter adapter = (SettingListAdapter) getListAdapter();
        adapter.ReloadData();
        this.LoadTheme();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        MainWindowController mainW = MainWindowController.mainWindow;
        // Item ids: 3000 renderer list, 3001 renderer options, 3002 server list, 3003 server options, 3004 about.
        if(id == 3000L) {
            // Detail pages are added, not replaced, in the parent's container, so the root list
            // stays underneath and reappears when the page is popped.
            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(mainW.getResources().getIdentifier("myFragmentHolder", "id", mainW.getPackageName()), new RendererListViewController(), "RendererListViewController");
            // The back-stack name becomes the page title, and it depends on the app target.
            if(mainW.getAppTarget() == MainWindowController.AppTarget.LUMIN) {
                fragmentTransaction.addToBackStack("LUMIN");
            } else {
                fragmentTransaction.addToBackStack("Music Player");
            }
            fragmentTransaction.commit();
        } else if (id == 3001L) {

            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(mainW.getResources().getIdentifier("myFragmentHolder", "id", mainW.getPackageName()), new RendererOptionViewController(), "RendererOptionViewController");

            // The renderer options page is titled with the current product room. The parent's
            // listener widens the dialog for this tag when it sits at depth 2.
            fragmentTransaction.addToBackStack(LuminController.getInstance().getCurrentProductRoom());
            fragmentTransaction.commit();

        } else if (id == 3002L) {

            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            fragmentTransaction.add( mainW.getResources().getIdentifier("myFragmentHolder", "id", mainW.getPackageName()), new ServerListViewController(), "ServerListViewController");
            fragmentTransaction.addToBackStack(mainW.getResourcesString("MusicLib"));
            fragmentTransaction.commit();

        } else if (id == 3003L) {

            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(mainW.getResources().getIdentifier("myFragmentHolder", "id", mainW.getPackageName()), new ServerOptionViewController(), "ServerOptionViewController");

            // In offline mode with no current server, the server saved under
            // UPnP_Manager.CurrentServerData is loaded so that its friendly name can title the
            // page.
            DeviceData Dummy =  LuminController.getInstance().getCurrentServer();
            if(Dummy == null && BrowseViewController.offlineMode) {
                Dummy =  UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);
            }
            fragmentTransaction.addToBackStack(Dummy.getFriendlyName());
            fragmentTransaction.commit();

        } else if (id == 3004L) {

            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            fragmentTransaction.add( mainW.getResources().getIdentifier("myFragmentHolder", "id", mainW.getPackageName()), new AppAboutViewController(), "AppAboutViewController");
            fragmentTransaction.addToBackStack(mainW.getResourcesString("About"));
            fragmentTransaction.commit();

        }
    }
}
