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

/**
 * Veltabex settings. Which rows appear depends on the login state when the adapter is constructed.
 */
public class VeltabexSettingAdapter extends SectionBaseAdapter {

    /**
     * Ids matched in VeltabexSettingViewController. Veltabex_Disable serves both the enable and the
     * disable row, and the click handler checks the current state.
     */
    public static final int Veltabex_Username = 1;
    public static final int Veltabex_Login    = 2;
    public static final int Veltabex_Logout   = 3;
    public static final int Veltabex_Disable  = 4;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activity
	 */
    public VeltabexSettingAdapter(Activity activity) {
        super(activity);

        String UserName = LuminController.getInstance().getVeltabexUserName();
        // A null or empty user name means logged out: only a login row is shown. Otherwise the
        // name row and a logout row are shown.
        if (UserName == null || UserName.length() == 0)
        {
            addSectionItem("Veltabex " + MainWindowController.mainWindow.getResourcesString("Login"), -1);
            addItem("Veltabex " + MainWindowController.mainWindow.getResourcesString("Login"), Veltabex_Login);
        }
        else
        {
            addSectionItem("Veltabex " + MainWindowController.mainWindow.getResourcesString("UserName"), -1);
            addItem(UserName, Veltabex_Username);
            addSectionItem("", -1);
            addItem(MainWindowController.mainWindow.getResourcesString("Logout"), Veltabex_Logout);
        }
        addSectionItem("", -1);
        // Only the label changes with the enabled state. The id stays Veltabex_Disable.
        if (LuminController.getInstance().isVeltabexEnabled()) {
            addItem(MainWindowController.mainWindow.getResourcesString("DisableVeltabex"), Veltabex_Disable);
        }
        else {
            addItem(MainWindowController.mainWindow.getResourcesString("EnableVeltabex"), Veltabex_Disable);
        }
		notifyDataSetChanged();
	}

    /**
     * Disable all the default items, so we can set it enable individually than
     * use onClick
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Enable some items that user can click link
     */
    @Override
    public boolean isEnabled(int position) {
        // The user name row is display only. Every other id reports enabled.
        boolean result = ((int)getItemId(position) != Veltabex_Username);
        return result;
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

        int   rowType = getItemViewType(position);
		int   id      = (int) getItemId(position);

		switch (rowType) {
			case 7:
				// edit row holding the Veltabex user name
				if (id != Veltabex_Username) {
					break;
				}
				SBAView.setId(id);
                ((EditText)SBAView).setInputType(InputType.TYPE_CLASS_TEXT);
                ((EditText)SBAView).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) SBAView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                	@Override
                	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    	boolean handled = false;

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
