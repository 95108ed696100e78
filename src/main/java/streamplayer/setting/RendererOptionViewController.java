/*
 * Runs the renderer options screen inside the settings popup: a list whose rows push detail
 * screens and whose adapter calls back to update the popup. onActivityCreated installs
 * RendererOptionAdapter, registers this fragment as its callback and passes in the current product
 * room. onViewCreated themes the list, may widen the popup from stored settings and requests the
 * about text on a background thread. Taps push a child fragment into the parent's holder, and
 * onStop reloads resampling info. The parent fragment is cast to SettingPopUpDialog in several
 * places, so it must be one.
 */
package streamplayer.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvenia.LuminController;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class RendererOptionViewController extends ListFragment implements RendererOptionAdapter.RendererOptionInterface {

	private final String TAG = this.getClass().getName();
	private RendererOptionAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new RendererOptionAdapter(getActivity());
		setListAdapter(adapter);
		// The callback is registered before the product room is passed, so any callback the
		// adapter makes from setProductRm reaches this fragment.
		adapter.setCallback(this);
		adapter.setProductRm(LuminController.getInstance().getCurrentProductRoom());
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

		// The about text is requested on a separate thread so the UI thread isn't held. The About
		// row later reads it through adapter.getAboutString().
		new Thread(new Runnable() {
		    public void run() {
				LuminController.getInstance().getAboutString(0);
		    }
		}).start();
	}

	public void LoadTheme() {
		getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
		getListView().setDividerHeight(1);

		getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));

		final SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE);
		// When the keys are missing, digital out defaults to 1 and resampling to 0.
		int digiout = settings.getInt("RENDERER_SETTING_DIGITAL_OUT", 1);

		// The popup widens only when one of these model checks passes and the stored resampling
		// flag is above zero. For example, the second model with digital out 1 keeps its size.
		if (LuminController.getInstance().IsLuminDAC() ||
			(LuminController.getInstance().IsLuminX1() && digiout != 1))
		{
			int enable = settings.getInt("RENDERER_RESAMPLING_ENABLE", 0);

			ResizeDialog(enable > 0);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// about
		if (id == 6001)
		{
			RendererOptionAdapter adapter = (RendererOptionAdapter)getListAdapter();

			String about = adapter.getAboutString();
				
			// Each branch adds a screen on top of this one instead of replacing it, and records a
			// back-stack entry so a later popBackStack returns here.
			FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(
					MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()), 
					new RendererAboutViewController(about),
					"RendererAboutViewController");
		    fragmentTransaction.addToBackStack(MainWindowController.mainWindow.getResourcesString("About"));
			fragmentTransaction.commit();
		}
		// internet radio
		else if (id == 6003)
		{
			String TuneIn = LuminController.getInstance().GetTuneInLoginName();

			FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(
					MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()), 
					new IRSettingViewController(TuneIn),
					"IRSettingViewController");
		    fragmentTransaction.addToBackStack(MainWindowController.mainWindow.getResourcesString("InternetRadio") + " " + MainWindowController.mainWindow.getResourcesString("Setting"));
			fragmentTransaction.commit();
		}
		// Tidal
		else if (id == 6025)
		{
			FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(
					MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()), 
					new TidalSettingViewController(),
					"TidalSettingViewController");
		    fragmentTransaction.addToBackStack("Tidal" + " " + MainWindowController.mainWindow.getResourcesString("Setting"));
			fragmentTransaction.commit();
		}
		// Veltabex
		else if (id == 6026)
		{
			FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(
					MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()), 
					new VeltabexSettingViewController(),
					"VeltabexSettingViewController");
		    fragmentTransaction.addToBackStack("Veltabex" + " " + MainWindowController.mainWindow.getResourcesString("Setting"));
			fragmentTransaction.commit();
		}
		// Spotify
		else if (id == 6034)
		{
			FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(
					MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()), 
					new SpotifyViewController(),
					"SpotifyViewController");
		    fragmentTransaction.addToBackStack("Spotify");
			fragmentTransaction.commit();
		}
		// U1 output setting
		else if (id == 6028)
		{
		    FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
		    fragmentTransaction.add(
		    MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()),
		    new U1OutputSettingViewController(),
		    "U1OutputSettingViewController");
		    fragmentTransaction.addToBackStack(MainWindowController.mainWindow.getResourcesString("OutEn_Setting"));
		    fragmentTransaction.commit();
		}
		else
		{
		    // Rows with no detail screen pop the parent's child back stack, leaving this screen.
		    getParentFragment().getChildFragmentManager().popBackStack();
		}
	}

	/**
	 * These interface callbacks from RendererOptionAdapter are forwarded to the parent popup.
	 */
	@Override
	public void SetProductRoom(String ProductRoomName) {
		((SettingPopUpDialog)getParentFragment()).UpdateTitle(ProductRoomName);
	}

	@Override
	public void ResizeDialog(boolean IsWide) {
		((SettingPopUpDialog)getParentFragment()).ResizeDialog(IsWide);
	}

	@Override
	public void scrollToPos(final int pos, int delayMillsec) {
		// Posted on the list view, so the scroll runs on the UI thread after delayMillsec
		// milliseconds.
		getListView().postDelayed(new Runnable() { 
	        @Override
	        public void run() {
	            getListView().smoothScrollToPosition(pos);
	        }
		},delayMillsec);

	}

	@Override
	public void onStop() {
		// Reloads resampling info each time this screen stops, before the base class finishes
		// stopping.
		UPnP_Manager.getInstance().loadResamplingInfo();
		super.onStop();
	}
}
