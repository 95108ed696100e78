/*
 * Builds the rows of the account settings list from controller state and decides which rows
 * respond to taps. The constructor reads the stored user name and the enabled flag once, so the
 * labels reflect state only as of when the adapter is created. TidalSettingViewController
 * dispatches clicks on the item ids returned here, and getView wires a keyboard action on the
 * user-name row.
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

public class TidalSettingAdapter extends SectionBaseAdapter {
    /**
     * Item ids returned by getItemId and matched in the view controller's click handler; section
     * headers are added with -1 instead.
     */
    public static final int Tidal_Username = 1;
    public static final int Tidal_Login = 2;
    public static final int Tidal_Logout = 3;
    public static final int Tidal_Disable = 4;

    public TidalSettingAdapter(Activity activity)
    {
        super(activity);
        String UserName = LuminController.getInstance().getTidalUserName();
        // A null or empty user name counts as logged out, giving a header and the login row;
        // otherwise the name row and a logout row follow.
        if(UserName==null || UserName.length()==0){
            addSectionItem("TIDAL "+ MainWindowController.mainWindow.getResourcesString("Login"), -1);
            addItem("TIDAL " + MainWindowController.mainWindow.getResourcesString("Login"), Tidal_Login);
        }
        else
        {
            addSectionItem("TIDAL "+ MainWindowController.mainWindow.getResourcesString("UserName"), -1);
            addItem(UserName, Tidal_Username);
            addSectionItem("", -1);
            addItem(MainWindowController.mainWindow.getResourcesString("Logout"), Tidal_Logout);
        }
        addSectionItem("",-1);
        // Both labels share the Tidal_Disable id, so the click handler reads the current enabled
        // flag rather than the label to pick a direction.
        if(LuminController.getInstance().isTidalEnabled()){
            addItem(MainWindowController.mainWindow.getResourcesString("DisableTIDAL"), Tidal_Disable);
        }
        else{
            addItem(MainWindowController.mainWindow.getResourcesString("EnableTIDAL"), Tidal_Disable);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the user-name row is display-only; every other id, headers (-1) included, reports
        // enabled, which is why areAllItemsEnabled returns false.
        int id = (int) getItemId(position);
        if(id== Tidal_Username)
            return false;
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int categoryTag = (int) this.getItemViewType(position);
        int id = (int) getItemId(position);
        switch (categoryTag) {
            case 7: {
                // Only the user-name row of view type 7 is wired, and the casts below need that
                // row's view to be an EditText. The listener is set on every bind, replacing any
                // earlier one on a reused view.
                if (id != Tidal_Username)
                    break;
                view.setId(id);
                ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT);
                ((EditText) view).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Done or Next from the keyboard requests a token, and returning true
                        // consumes the action.
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                            MainWindowController.mTidalManager.GetTidalToken();
                            handled = true;
                        }
                        return handled;
                    }
                });
                break;
            }
            default:
                break;
        }
        return view;
    }
}
