package streamplayer.setting;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import streamplayer.common.SectionBaseAdapter;
import streamplayer.controller.MainWindowController;

/**
 * Adapter for the About list: version, build date, a help link and a language row. Only the help
 * and language rows take clicks.
 */
public class AppAboutAdapter extends SectionBaseAdapter {

    /**
     * Row ids. HELP_CELL and LANG_CELL must keep the same values as the copies in
     * AppAboutViewController, which matches click ids against its own constants.
     */
    private static final int VERSION_CELL = 27000;
    private static final int DATE_CELL    = 27001;
    private static final int HELP_CELL    = 27002;
    private static final int LANG_CELL    = 27003;

    /**
     * These are static, so every instance shows the values from the most recent constructor run.
     * The constructor fills them before adding rows, and getView reads them.
     */
    private static String VersionString      = "";
    private static String DateString      = "";

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activity
	 */
    public AppAboutAdapter(Activity activity) {
        super(activity);

        addSectionItem("", -1);

        // A throw anywhere here skips the rest of the block. If the version lookup fails, neither
        // the Version nor the Date row is added. If the APK read fails, only the Date row is
        // missing. Help and Language are added either way.
        try {
            VersionString = MyActivity.getPackageManager().getPackageInfo(MyActivity.getPackageName(), 0).versionName;
            addTextPairItem(MainWindowController.mainWindow.getResourcesString("Version"), VERSION_CELL);

            // build date is taken from the timestamp of classes.dex inside the installed APK
            ApplicationInfo ai = MyActivity.getPackageManager().getApplicationInfo(MyActivity.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            // Modification time in milliseconds since the epoch. It is formatted in the default
            // time zone, and Locale.US keeps the digits ASCII, for example "2019-03-05".
            long time = ze.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateString = formatter.format(new Date(time));
            zf.close();
            addTextPairItem(MainWindowController.mainWindow.getResourcesString("Date"), DATE_CELL);

        } catch (Exception e) {
            e.printStackTrace();
        }

        addTextPairItem(MainWindowController.mainWindow.getResourcesString("Help"), HELP_CELL);
        addTextPairItem(MainWindowController.mainWindow.getResourcesString("Language"), LANG_CELL);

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
        // areAllItemsEnabled returns false so the list asks this per row. Version, date and
        // section rows report disabled.
        return ((int)getItemId(position) == HELP_CELL) || ((int)getItemId(position) == LANG_CELL);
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

        int rowType = getItemViewType(position);
        switch (rowType) {
            case 5:
                // text plus field row: title view 500001, field view 500002
                TextView TitleTextView = (TextView) SBAView.findViewById(500001);
                TitleTextView.setText(getItem(position));

                // Every branch sets the field text, with Help set to empty, so a recycled row
                // never shows the previous row's value.
                int id = (int) getItemId(position);

                TextView FieldTextView = (TextView) SBAView.findViewById(500002);
                if (id == VERSION_CELL) {
                    FieldTextView.setText(VersionString);
                }
                else if (id == DATE_CELL) {
                    FieldTextView.setText(DateString);
                }
                else if (id == HELP_CELL) {
                    FieldTextView.setText("");
                }
                else if (id == LANG_CELL) {
                    // The current language name is read again on each bind.
                    FieldTextView.setText(MainWindowController.mainWindow.getResourcesString("CurLang"));
                }
                break;

            default:
                break;
        }
        return SBAView;
    }
}
