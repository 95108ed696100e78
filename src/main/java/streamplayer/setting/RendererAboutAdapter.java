/*
 * Builds the rows of a renderer's about panel from a newline-separated text and attaches a
 * long-press factory reset to one row. The constructor fills the rows once through the
 * SectionBaseAdapter helpers. isEnabled lets only the release-note and factory-reset ids be
 * tapped. getView attaches the touch listener that, after a 15-second hold, asks for confirmation,
 * sends the reset, closes the settings popup and unloads the renderer two seconds later. The press
 * time and the alert flag are adapter fields shared by every listener it creates.
 */
package streamplayer.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvenia.LuminController;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class RendererAboutAdapter extends SectionBaseAdapter {

	/**
	 * These are the row ids that getItemId returns. RendererAboutViewController compares click ids
	 * against the same two values, so both places must change together.
	 */
	private final static int RELEASENOTE_CELL	= 1553;
	private final static int FACTORYRESET_CELL	= 1554;
    private long duration = System.currentTimeMillis();
    /**
     * Hold time before the reset dialog opens: 15 * 1000 = 15,000 ms.
     */
    private long LONG_CLICK_DURATION = 15 * 1000;
    /**
     * Set once the dialog is shown, so later move events of the same press don't open another;
     * each new press clears it.
     */
    private boolean shownAlert = false;

	public RendererAboutAdapter(Activity activity, String About)
	{
		super(activity);

		addSectionItem("", -1);

		// Each line becomes one text-pair row. An empty string still yields one empty row, because
		// split returns a single empty element.
		String[] array = About.split("\n");
		for (String s : array) {
			addTextPairItem(s);
			
			// The release-note row is inserted right after the release-date line, so its position
			// follows the order of the text.
			if (s.startsWith("Release date") && MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN) {
				addTextPairItem("Release note", RELEASENOTE_CELL);
			}
		}

		// only F/F after FW version 12
		if (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN &&
		    LuminController.getInstance().GetMagicAudioVersion() >= 12)
		{
			addSectionItem("", -1);
			addItem(MainWindowController.mainWindow.getResourcesString("FactoryReset"), FACTORYRESET_CELL);
		}


		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only these two ids are tappable; section headers and text rows are disabled.
		// areAllItemsEnabled returning false makes the list ask this method for each row.
		return ((int)getItemId(position) == RELEASENOTE_CELL) || 
			   ((int)getItemId(position) == FACTORYRESET_CELL);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view goes to the superclass too, which sets this position's text on it.
		View v = super.getView(position, convertView,
				parent);
		
		switch ((int)getItemId(position))
		{
		case FACTORYRESET_CELL:
			v.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					
					switch (event.getAction()) {
					// Returning true takes the whole gesture, so the row's own press handling
					// doesn't run; setPressed shows the highlight by hand instead.
					case MotionEvent.ACTION_DOWN: {
						duration = System.currentTimeMillis();
						view.setPressed(true);
						shownAlert = false;
						return true;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						view.setPressed(false);
						return true;
					}
					case MotionEvent.ACTION_MOVE:
					{
						// The hold is checked only on move events. For a press at t=0, a move at
						// 14,000 ms does nothing, and the first move after 15,000 ms opens the
						// dialog.
						if ((shownAlert == false) && 
						    (System.currentTimeMillis() - duration) > LONG_CLICK_DURATION)
						{
							shownAlert = true;

					    	AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);

					    	ClearAlert.setTitle(MainWindowController.mainWindow.getResourcesString("Warning"));
					    	ClearAlert.setMessage(MainWindowController.mainWindow.getResourcesString("ResetInstruction") + "?");
							ClearAlert.setCancelable(true);
							
							ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("No"),
										new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
				    			 
							ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("Yes"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// Sends the reset and closes the popup. The unload is
											// then scheduled on a Handler made on this UI thread
											// and posted through runOnUiThread.
											LuminController.getInstance().MagicAudio_FirmwareFactoryReset(0);
											BrowseViewController.settingPopUp.dismiss();
											
								            // unload the renderer 2 seconds after the reset
								            new android.os.Handler().postDelayed(
								                new Runnable() {
								                    public void run() {
								                    	MainWindowController.mainWindow.runOnUiThread(new Runnable() {
								        		        @Override
								        		        public void run() {
								                            UPnP_Manager.getInstance().unloadRenderer();
								        		        }
								        		    	});        		                        
								                    }
								                }, 
								                2000);										

											dialog.cancel();
										}
									});
				    			 ClearAlert.show();
						}
						return true;
					}
					}
				
					return false;
				}
			});
			break;
		default:
			// The listener must be cleared because convertView may be a recycled factory-reset row
			// that still carries it.
			v.setOnTouchListener(null);
			break;
		}

		return v;
	}
	
}
