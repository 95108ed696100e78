/*
 * Shows the About settings page as a list fragment whose rows come from AppAboutAdapter, and turns
 * row clicks into navigation. The view is inflated in onCreateView, themed in onViewCreated once
 * the list view exists, and filled in onActivityCreated when an activity is available for the
 * adapter. A click on the help row closes the settings popup and opens the about page in a web
 * view. A click on the language row opens LanguageViewController, and any other id pops the
 * parent's child back stack.
 */
package streamplayer.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;

public class AppAboutViewController extends ListFragment {

    private final String TAG = this.getClass().getName();

    /**
     * These must equal AppAboutAdapter's private HELP_CELL and LANG_CELL, since clicks are matched
     * on the row ids that adapter assigns.
     */
    private static final int HELP_CELL = 27002;
    private static final int LANG_CELL = 27003;
    private AppAboutAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new AppAboutAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at run time, and the same "setting_view" layout
        // is used by the other settings pages.
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoadTheme();
    }

    /**
     * The divider is painted in the background color, so the one-pixel gap between rows does not
     * show. It must run after the view exists, because getListView needs it.
     */
    public void LoadTheme() {
        // delete original divider
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
        getListView().setDividerHeight(1);
        // change list view background color
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (HELP_CELL == id) {
            BrowseViewController.settingPopUp.dismiss();
            MainWindowController.mainWindow.startWebView(MainWindowController.mainWindow.getAboutURL());
        }
        else if (LANG_CELL == id) {
            // The language page is added into the parent fragment's "myFragmentHolder" container,
            // and its back stack entry lets a later pop return to this page.
            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()), new LanguageViewController(), "LanguageViewController");
            fragmentTransaction.addToBackStack(MainWindowController.mainWindow.getResourcesString("Language"));
            fragmentTransaction.commit();
        }
        else {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }
}
