/*
 * Shows the renderer list in the settings popup and loads the renderer the user taps.
 * RendererListAdapter builds the rows. A tap resolves its row to a device through getData, closes
 * the parent SettingPopUpDialog and starts loading that device by UUID on a new thread.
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

public class RendererListViewController extends ListFragment {

	private final String TAG = this.getClass().getName();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A new adapter, and with it a new query of the controller's renderer list, is made each
		// time the activity is created.
		RendererListAdapter adapter = new RendererListAdapter(getActivity());

		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layoutID = MainWindowController.mainWindow.getResources().getIdentifier(
				"setting_view", "layout",
				MainWindowController.mainWindow.getPackageName());
	
		return inflater.inflate(layoutID, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LoadTheme();
	}

	public void LoadTheme() {
		getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
		getListView().setDividerHeight(1);
	
		getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position,
			final long id) {
		RendererListAdapter adapter = (RendererListAdapter)getListAdapter();
		final DeviceData data = adapter.getData(position);
		// getData returns null for the header row, so tapping the header does nothing.
		if (null != data)
		{
			((SettingPopUpDialog)getParentFragment()).dismiss();
			// The load runs off the UI thread, after the popup is dismissed. The parent must be a
			// SettingPopUpDialog or the cast above fails.
			new Thread(new Runnable() {
			    public void run() {
			    	UPnP_Manager.getInstance().LoadRenderer(data.getUUID());
			    }
			}).start();
		}
	}

}
