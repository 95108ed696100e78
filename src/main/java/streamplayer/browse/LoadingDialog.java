/*
 * Modal progress dialog built from a layout whose views are looked up by name at runtime.
 * onCreateView inflates it showing only the title, and the setters then change the texts, switch
 * to a horizontal bar with a message, and move the bar. Each setter does nothing until
 * onCreateView has created its views. The screen is held on while the dialog exists and released
 * through the main window when it is destroyed.
 */
package streamplayer.browse;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import streamplayer.controller.MainWindowController;

public class LoadingDialog extends DialogFragment {

	/**
	 * These are the values setProgressStyle accepts; any value other than STYLE_HORIZONTAL gives
	 * the title-only look.
	 */
	final int STYLE_SPINNER = 0;
	final int STYLE_HORIZONTAL = 1;
	
	TextView LoadingTitle;
	TextView LoadingContent;
	ProgressBar LoadingProgressBar;
	
	public LoadingDialog() {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// This flag is undone through ResetScreenON in onDestroy.
    	getDialog().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    	
    	// Init the layout
		int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("loading_dialog", "layout", 
						MainWindowController.mainWindow.getPackageName());
		View ReturnView = inflater.inflate(layoutID, container, false);
		
		// Set the text and the icons
		LoadingTitle = (TextView) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("LoadingMain", "id", 
						MainWindowController.mainWindow.getPackageName()));
		LoadingContent = (TextView) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("LoadingSub", "id", 
						MainWindowController.mainWindow.getPackageName()));
		LoadingTitle.setTypeface(MainWindowController.luminTypeface);
		LoadingContent.setTypeface(MainWindowController.luminTypeface);
		
		LoadingProgressBar = (ProgressBar) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("LoadingBar", "id", 
						MainWindowController.mainWindow.getPackageName()));
		
		LoadingTitle.setText(MainWindowController.mainWindow.getResourcesString("LoadServer") + "...");
		LoadingContent.setText("");
		// The message and the bar start hidden, so the dialog shows only the title until
		// setProgressStyle(STYLE_HORIZONTAL) is called.
		LoadingContent.setVisibility(View.GONE);
		LoadingProgressBar.setVisibility(View.GONE);
		
		return ReturnView;
    }

    public void setProgressStyle(int NewStyle) {
    	if (LoadingContent != null && LoadingProgressBar != null) {
	    	if (NewStyle == STYLE_HORIZONTAL) {
	    		LoadingContent.setVisibility(View.VISIBLE);
	    		LoadingProgressBar.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		LoadingContent.setVisibility(View.GONE);
	    		LoadingProgressBar.setVisibility(View.GONE);
	    	}
    	}
    }
    
    public void setMessage(String NewMsg) {
    	if (LoadingContent != null)
    		LoadingContent.setText(NewMsg);
    }
    
    public void setTitle(String NewMsg) {
    	if (LoadingTitle != null)
    		LoadingTitle.setText(NewMsg);
    }
    
    public void setMax(int Count) {
    	// Skips setMax when the maximum is unchanged, so repeated calls with the same count leave
    	// the bar untouched.
    	if (LoadingProgressBar != null && LoadingProgressBar.getMax() != Count)
    		LoadingProgressBar.setMax(Count);
    }
    
    public void setProgress(int Progress) {
    	if (LoadingProgressBar != null) 
    		LoadingProgressBar.setProgress(Progress);
    }
    
    @Override
    public void onDestroy() {
    	MainWindowController.mainWindow.ResetScreenON();
		super.onDestroy();
    }
    
    @Override
    public void dismiss() {
    	// Dismisses only while the fragment is attached to an activity and added, so a late call
    	// after the dialog has gone does nothing.
    	if (getActivity() != null) {
    		if (isAdded()) {
    			super.dismiss();
    		}
    	}
    }
}
