/*
 * Pop-up dialog over the Veltabex history levels. onCreateDialog supplies a title-less Dialog,
 * onCreateView fills the list through VeltabexListAdapter.LoadData, and onViewCreated checks the
 * row whose index equals the current level. Tapping a row passes its position to
 * VeltabexJumptoLevel, reloads the header or album view according to the mode stored for the new
 * current ID, and closes the dialog.
 */
package streamplayer.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;

/**
 * Shows the Veltabex browse history so the user can jump straight to any level.
 */
public class VeltabexListDialog extends DialogFragment {

	Dialog ListDialog;
	ListView VeltabexList;
	
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
    	ListDialog = new Dialog(getActivity());
    	// The no-title feature must be requested before the dialog gets any content, which is why
    	// it is set here rather than in onCreateView.
    	ListDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	
		return ListDialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
   	 	getDialog().getWindow().setAttributes(lp);
		
    	// Inflate the layout
		int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("upnp_dialog", "layout", MainWindowController.mainWindow.getPackageName());
		View ReturnView = inflater.inflate(layoutID, container, false);
		ReturnView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
		
		VeltabexList = (ListView) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("UpnpDialog_List", "id", MainWindowController.mainWindow.getPackageName()));
		VeltabexListAdapter adapter = new VeltabexListAdapter(getActivity());
		VeltabexList.setAdapter(adapter);
    	adapter.LoadData();
    	
    	// Initialize the list
		VeltabexList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		VeltabexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
				
				// Jump to the selected level
				DataStore.VeltabexJumptoLevel(position);
				// The mode stored for the new current ID picks the screen: kHeaderView reloads the
				// header view, and any other mode loads the album view.
				DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(DataStore.VeltabexIDMode.getAsString(DataStore.VeltabexCurrentID));
				if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
					MainWindowController.mainWindow.browseViewController.loadHeaderView();
				}
				else {
					MainWindowController.mainWindow.browseViewController.loadAlbumView();
				}	
				VeltabexListDialog.this.dismiss();
			}
		});
		
    	return ReturnView;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Highlight the current level
		VeltabexList.setItemChecked(MainWindowController.mainWindow.browseViewController.dataStore.VeltabexGetCurrentLevel(), true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	   	
		// When we dismiss the list, clear out the static reference
		BrowseViewController.TidalListPopup = null;
	}
	
	public class VeltabexListAdapter extends SectionBaseAdapter {
		public VeltabexListAdapter (Activity activity) {
			super(activity);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View RetView = view;
			if (RetView == null){
				// A view is built only when none is recycled; the size, text and background below
				// are reset on every call, so a reused row never keeps an old state.
				RetView = getViewForType(getItemViewType(position));
			}
			
			// ratio is the number of pixels per density-independent pixel, so each row is 40dp
			// high; at a density of 2.0 that is 80 pixels.
			float ratio = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MyActivity.getResources().getDisplayMetrics());
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (40*ratio));

		    ((TextView)RetView).setLayoutParams(layoutParams);
			((TextView)RetView).setText(getItem(position));
			((TextView)RetView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			// The background follows the list's checked state, so the highlighted row changes
			// colour when the list redraws.
			if (((ListView)parent).isItemChecked(position)) {
				RetView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.SelectedCellColor));				
			}
			else {
				RetView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
			}
			
			return RetView;
		}
		
	   	public void LoadData() {
	   		DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
	   		
	   		if (DataStore.VeltabexHistory != null) {
		   		// Add current items in the Veltabex history to the list
		    	for (int i = DataStore.VeltabexHistory.size() - 1; i >= 0; i--) {
		    		addItem(DataStore.VeltabexHistory.get(i)[1]);
		    	}
	   		}
	    	
	    	// add root level
	    	addItem("Veltabex");
	   	}
		
	   	@Override
	   	public int getCount() {
	   		// The count is the size of the base adapter's mData list.
	   		return mData.size();
	   	}
	}
}
