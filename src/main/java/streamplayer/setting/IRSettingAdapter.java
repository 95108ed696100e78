/*
 * Builds the internet radio settings list: a sign-in header, an editable row holding the TuneIn
 * user name, a blank section and an update-radio row. getView turns the edit row into a
 * single-line text field. Its Done or Next action commits a changed, non-empty name into the
 * adapter's Login field and row data, passes it to LuminController and asks for the radio list
 * again.
 */
package streamplayer.setting;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velvenia.LuminController;

import streamplayer.common.SectionBaseAdapter;
import streamplayer.controller.MainWindowController;

public class IRSettingAdapter extends SectionBaseAdapter {

	public static final int TuneIN_Username = 1;
    public static final int UpdateRadioChannel = 2;

	/**
	 * The last accepted name. The editor listener compares input against it and writes it back, so
	 * it carries over between getView calls.
	 */
	private String Login;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activity
     * @param LoginName
     *            Login Name
	 */
	public IRSettingAdapter(Activity activity, String LoginName) {
		super(activity);

		Login  = LoginName;
		
        addSectionItem(MainWindowController.mainWindow.getResourcesString("RadioSingIn"), -1);
        addEditItem(LoginName, TuneIN_Username);
        addSectionItem("", -1);
        addItem(MainWindowController.mainWindow.getResourcesString("UpdateRadio"), UpdateRadioChannel);

		notifyDataSetChanged();
	}

	/**
	 * Override getView function to modify the layout
	 * 
	 * @param position
	 *            position of the item in the row
	 * @param view
	 *            present view
	 * @param parent
	 *            parent node view
	 * 
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		/**
		 * Grab the returned view from SectionBaseAdapter
		 */
		View SBAView = super.getView(position, view, parent);

        int      rowType = getItemViewType(position);
		int      id      = (int) getItemId(position);

		switch (rowType) {
			// Row type 7 is the edit row. The cast below relies on the base adapter returning an
			// EditText for it.
			case 7:
				// edit row holding the TuneIn user name
				if (id != TuneIN_Username) {
					break;
				}
				SBAView.setId(id);
                ((EditText)SBAView).setInputType(InputType.TYPE_CLASS_TEXT);
                ((EditText)SBAView).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) SBAView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                	@Override
                	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    	boolean handled = false;
                    	// Example: with Login "alice", input "  bob " is trimmed to "bob", stored
                    	// and sent on. Input "   " trims to empty, so Login stays "alice" and the
                    	// field is reset to it.
                    	if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        	String NewName = v.getText().toString().trim();
							if ( !NewName.equals(Login) && !NewName.isEmpty()){
								Login = NewName;
								// Finds the row whose id is 1, the TuneIN_Username value, and
								// replaces its text so a reused or rebuilt row shows the new name.
								int Pos = mId.indexOf(1);
								mData.set(Pos,Login);
                                LuminController.getInstance().SetTuneInDetailsActions(Login);
                                LuminController.getInstance().getCurrentRadioList();		  //update radio list
							} 
							// Runs for accepted and rejected input alike, so the field always ends
							// up showing the stored name.
							v.setText(Login);		    
                        	MainWindowController.mainWindow.KeyboardHide(v);
                        	v.clearFocus();  
                        	handled = true;
                    	}
                    	return handled;
                	}
                });

				break;

			default:
				break;
		}
		return SBAView;
	}
}
