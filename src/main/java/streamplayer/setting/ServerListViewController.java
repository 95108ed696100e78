/*
 * Shows ServerListAdapter's server list inside a settings dialog and switches the current server
 * when a row is tapped. The adapter is built once the activity exists. The layout is looked up by
 * the resource name "setting_view" at runtime, and theme colours are applied after the view is
 * created.
 */
package streamplayer.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velrevo.platinum.DeviceData;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class ServerListViewController extends ListFragment {

	private final String TAG = getClass().getName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ServerListAdapter adapter = new ServerListAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LoadTheme();
	}

    /**
     * The divider and the list background both take the setting background colour. Call this only
     * after the list view exists, as onViewCreated does.
     */
    public void LoadTheme()
	{
		getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
		getListView().setDividerHeight(1);
		getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));

	}

    /**
     * Header rows give null from getData and are ignored. For a server row, the server is loaded
     * by its UUID, and the parent fragment, which must be a SettingPopUpDialog because it is cast,
     * is dismissed. The browse view then reapplies its theme.
     */
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
		DeviceData data = adapter.getData(position);
		
		if(data != null)
		{
			String ServerUUID = data.getUUID();
			UPnP_Manager.getInstance().LoadServer(ServerUUID);

			((SettingPopUpDialog)getParentFragment()).dismiss();	

			MainWindowController.mainWindow.browseViewController.LoadTheme();
		}

	}
    

}
