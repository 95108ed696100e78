/*
 * Shows a renderer's about text as a list inside the settings popup and handles taps on its rows.
 * The text travels through the fragment arguments, is read back in onActivityCreated and handed to
 * RendererAboutAdapter, whose row ids pick the click branch. The release-note row closes the popup
 * and opens a web view keyed by the current firmware name.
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

import streamplayer.browse.BrowseViewController;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class RendererAboutViewController extends ListFragment {

	private final String TAG = this.getClass().getName();

	private RendererAboutAdapter adapter;

	private String AboutString;

	/**
	 * Must equal the adapter's private constants of the same names, because the click id comes
	 * from that adapter's getItemId.
	 */
	private static final int RELEASENOTE_CELL = 1553;
	private static final int FACTORYRESET_CELL = 1554;

	public RendererAboutViewController() {
	}

	public RendererAboutViewController(String AboutString) {
		// Kept in the arguments, which the system gives back to the instance it makes with the
		// empty constructor when the activity is recreated.
		Bundle args = new Bundle();
		args.putString("AboutString", AboutString);
		setArguments(args);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads back the value the string constructor stored; the key must match the one used
		// there.
		AboutString = getArguments().getString("AboutString");
		
		adapter = new RendererAboutAdapter(getActivity(), AboutString);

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
		// The divider uses the background color, so the 1-pixel line between rows blends into it.
		getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
		getListView().setDividerHeight(1);
	
		getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (id == RELEASENOTE_CELL)
		{
			BrowseViewController.settingPopUp.dismiss();

			// Joins the page address and the firmware name in the form address#name, so the name
			// becomes the page fragment.
			MainWindowController.mainWindow.startWebView(String.format("%s#%s", 
					"http://www.audio-vendor.example/firmware-notes.html",
					UPnP_Manager.GetFirmwareName(false)));
		}
		else if (id == FACTORYRESET_CELL)
		{
			// factory reset is triggered by a long press in the adapter
		}
		else
		{
		    // Any other row pops this screen off the parent's child back stack, returning to the
		    // screen pushed before it.
		    getParentFragment().getChildFragmentManager().popBackStack();
		}
	}
}
