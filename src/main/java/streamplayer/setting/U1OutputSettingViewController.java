/*
 * Hosts the output enable list as a child page and returns to the previous page on any row click.
 * The adapter sends radio changes to the controller itself, so this controller only inflates the
 * shared setting_view layout, applies theme colours once the list view exists, and pops the parent
 * fragment's child back stack.
 */
package streamplayer.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;

/**
 * Display output enable setting page
 */

public class U1OutputSettingViewController extends ListFragment {

    // TAG for logging
    private final String TAG = getClass().getName();
    private U1OutputSettingAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter=new U1OutputSettingAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID;
        View out;
        //get layout id
        layoutID = MainWindowController.mainWindow.getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        out=inflater.inflate(layoutID, container, false);
        return out;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoadTheme();
    }

    public void LoadTheme(){
        // Same colour for divider and background as the other setting pages, with a one-pixel
        // divider.
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
        getListView().setDividerHeight(1);
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //Close output page
        Fragment parentFragment= getParentFragment();
        // Needs a parent fragment that placed this page on its child back stack; popping undoes
        // that transaction and shows the page beneath.
        parentFragment.getChildFragmentManager().popBackStack();
    }
}
