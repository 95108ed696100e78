/*
 * Shows a single-choice popup that lists the browse history levels. Picking a row moves the shared
 * data store to that level and reloads the browse view as either a header view or an album view.
 * onCreateDialog builds a dialog with no title. onCreateView inflates the layout by resource name,
 * fills the adapter from the store's history and wires up the click handler, and onViewCreated
 * then checks the row for the store's current level. The store and browse controller are reached
 * through the static main window, and dismissing the popup clears the static popup reference on
 * BrowseViewController.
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

public class TidalListDialog extends DialogFragment 
{
    ListView TidalList;
    Dialog ListDialog;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ListDialog = new Dialog(getActivity());
        // requestFeature has to run before the window gets any content, so it is called here on
        // the newly made dialog.
        ListDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return ListDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the dialog window's attributes with a default LayoutParams.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        getDialog().getWindow().setAttributes(lp);
        
        // Layouts and ids are found by name at runtime against the main window's package, and
        // getIdentifier returns 0 when no resource has that name.
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("upnp_dialog", "layout", MainWindowController.mainWindow.getPackageName()); 
        View ReturnView = inflater.inflate(layoutID, container, false);
        ReturnView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
        
        TidalList = (ListView)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("UpnpDialog_List", "id", MainWindowController.mainWindow.getPackageName()));
        TidalListAdapter adapter = new TidalListAdapter(getActivity());
        TidalList.setAdapter(adapter);
        adapter.LoadData();
        // Single choice mode makes setItemChecked in onViewCreated mark one row, and getView reads
        // that checked state to pick the highlight colour.
        TidalList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        TidalList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;
            	
            	// The jump runs first so that TidalCurrentID points at the chosen level before its
            	// mode is read below.
            	DataStore.TidalJumptoLevel(position);
            	
            	boolean HeaderMode = false;
                // The mode comes from TidalIDMode, keyed by the current ID as a string. Only
                // kHeaderView leads to loadHeaderView, and any other mode loads the album view.
                DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(DataStore.TidalIDMode.getAsString(DataStore.TidalCurrentID));
                if(currentMode == DataStorageAndSorting.Mode.kHeaderView)
                {
                	HeaderMode = true;
                }

            	if(HeaderMode == true)
				{
                	MainWindowController.mainWindow.browseViewController.loadHeaderView();
				}
				else
				{
					MainWindowController.mainWindow.browseViewController.loadAlbumView();
				}
            	
            	// Dismissing runs onDismiss, which clears the static popup reference.
            	dismiss();
            }
        });
        return ReturnView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has filled the adapter, so the current level index lines up
        // with rows built from the same history.
        TidalList.setItemChecked(MainWindowController.mainWindow.browseViewController.dataStore.TidalGetCurrentLevel(), true);
    }
    
    public class TidalListAdapter extends SectionBaseAdapter
    {        
        public TidalListAdapter(Activity activity)
        {
            super(activity);
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            View RetView = view;
            if(RetView == null) {
                // A view is created only when none is recycled. A recycled view still gets its
                // size, text and background set again below, because it may carry an earlier row's
                // highlight.
                RetView = getViewForType(getItemViewType(position));
            }

            // scale is pixels per dp. At a density of 2.0 the 40*scale row height comes to 80
            // pixels.
            float scale = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, MyActivity.getResources().getDisplayMetrics());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(40*scale));            
            
            ((TextView)RetView).setLayoutParams(layoutParams);
            ((TextView)RetView).setText(getItem(position));
            ((TextView)RetView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            
            ListView customparent = (ListView)parent;
            // The checked state is read from the parent, which is cast to ListView.
            if (customparent.isItemChecked(position)) {
            	RetView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.SelectedCellColor));
            } else {
            	RetView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
            }
            
            return RetView;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }
        
        public void LoadData()
        {
        	DataStorageAndSorting DataStore = MainWindowController.mainWindow.browseViewController.dataStore;

        	// When there is no history, the list holds only the root row.
        	if(DataStore.TidalHistory != null)
        	{
	        	// The history is walked backwards, so the newest entry becomes row 0. A history of
	        	// [A, B] gives the rows B, A, TIDAL, and element [1] of each entry is the row's
	        	// label.
	        	for(int i = DataStore.TidalHistory.size()-1;i >= 0;i--)
	        	{
	        		addItem(DataStore.TidalHistory.get(i)[1]);
	        	}
        	}
        	
        	// The root label always comes last, after every history row.
        	addItem("TIDAL");
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	BrowseViewController.TidalListPopup = null;
    }
}
