/*
 * Shows a popup listing the levels of the current UPnP browse path, and reloads the browse view at
 * the level the user picks. onCreateView fills UpnpListAdapter from the browse data store's
 * UpnpHistory and then the current server's model name. onViewCreated highlights the row for
 * UpnpGetCurrentLevel. A click moves the data store to the tapped row and then loads either the
 * header view or the album view. Dismissing clears the static BrowseViewController.UpnpListPopup
 * reference.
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

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;

import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;

import static streamplayer.controller.MainWindowController.mainWindow;

public class UpnpListDialog extends DialogFragment {

    Dialog ListDialog;

    ListView UpnpList;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // instantiate the dialog content
        ListDialog = new Dialog(getActivity());

        // requestFeature only works before the window gets its content, and the fragment attaches
        // the view from onCreateView later, so the title bar has to be removed here.
        ListDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return ListDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // reset the dialog window attributes
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // A default LayoutParams replaces every attribute the dialog window had, not just selected
        // ones.
        getDialog().getWindow().setAttributes(lp);

        // Layout and view IDs are looked up by name at runtime, and getIdentifier returns 0 when a
        // name is not found.
        final int layoutID = mainWindow.getResources().getIdentifier("upnp_dialog", "layout", mainWindow.getPackageName());
        final View ReturnView = inflater.inflate(layoutID, container, false);
        ReturnView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));

        UpnpList = (ListView) ReturnView.findViewById(mainWindow.getResources().getIdentifier("UpnpDialog_List", "id", mainWindow.getPackageName()));

        final UpnpListAdapter adapter = new UpnpListAdapter(getActivity());
        UpnpList.setAdapter(adapter);
        // LoadData adds the history entries from last to first and then the server's model name.
        // With UpnpHistory holding entries A then B, the rows are B, A, model name, and that row
        // index is what the click handler passes on.
        adapter.LoadData();

        // Single choice mode lets setItemChecked and isItemChecked track one highlighted row,
        // which getView reads to pick the background.
        UpnpList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        UpnpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final DataStorageAndSorting DataStore = mainWindow.browseViewController.dataStore;
                // The tapped row index is passed unchanged, so it must follow the same ordering
                // LoadData used to build the rows.
                DataStore.UpnpJumptoLevel(position);

                // The mode stored for the ID that is current after the jump decides which view to
                // load: only kHeaderView gets the header view, and every other mode goes to the
                // album view.
                final DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(DataStore.UpnpIDMode.getAsString(DataStore.UPnpCurrentID));
                if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
                    mainWindow.browseViewController.loadHeaderView();
                } else {
                    mainWindow.browseViewController.loadAlbumView();
                }

                // Dismissing also runs onDismiss, which clears the popup reference.
                dismiss();
            }
        });

        return ReturnView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //hilight correct item
        UpnpList.setItemChecked(mainWindow.browseViewController.dataStore.UpnpGetCurrentLevel(), true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the static reference to this popup held by BrowseViewController once the dialog
        // closes.
        BrowseViewController.UpnpListPopup = null;
    }

    /**
     * Adapter whose rows are plain strings added through addItem, with each row view cast to a
     * TextView.
     */
    public class UpnpListAdapter extends SectionBaseAdapter {
        public UpnpListAdapter(final Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View RetView, final ViewGroup parent) {
            if (RetView == null) {
                // Recycled views are reused as they are; only a null convertView creates a new one
                // for the row's view type.
                RetView = getViewForType(getItemViewType(position));
            }

            // ratio is the pixel count of one dp on this screen, so at density 2.0 the 40 dp row
            // becomes 80 px.
            final float ratio = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MyActivity.getResources().getDisplayMetrics());

            // change the height of the cell
            final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40.0f * ratio));
            ((TextView) RetView).setLayoutParams(layoutParams);

            ((TextView) RetView).setText(getItem(position));

            ((TextView) RetView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            //if content is hilighted
            if (((ListView) parent).isItemChecked(position)) {
                // The background is chosen on every getView call, so the highlight follows
                // whichever row the ListView currently reports as checked.
                RetView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.SelectedCellColor));
            } else {
                RetView.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
            }
            return RetView;
        }

        /**
         * Without a current server nothing is added and the list stays empty; only index 1 of each
         * history entry becomes row text.
         */
        public void LoadData () {
            final DeviceData Server =LuminController.getInstance().getCurrentServer();
            if (Server != null) {
                final DataStorageAndSorting DataStore = mainWindow.browseViewController.dataStore;
                if (DataStore.UpnpHistory != null) {
                    for (int i = DataStore.UpnpHistory.size() - 1; i >= 0; i--) {
                        addItem(DataStore.UpnpHistory.get(i)[1]);
                    }
                }
                addItem(Server.getModelName());
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    }

}
