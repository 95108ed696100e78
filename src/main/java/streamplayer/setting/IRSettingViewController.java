/*
 * Hosts the internet radio settings page. It inflates the shared settings layout, themes the list,
 * and in onActivityCreated builds an IRSettingAdapter from the TuneIn login kept in its arguments.
 * An update-radio click closes the parent SettingPopUpDialog and asks LuminController to refresh
 * the channel list. Any other clicked id pops the parent's child back stack.
 */
package streamplayer.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvenia.LuminController;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;

public class IRSettingViewController extends ListFragment {

    private final String TAG = this.getClass().getName();

    private IRSettingAdapter settingAdapter;
    private String LoginName;

    /**
     * The framework needs this to recreate the fragment. The login then comes only from the saved
     * arguments.
     */
    public IRSettingViewController() {
    }

    public IRSettingViewController(String TuneInLogin) {
        // Only read when the adapter is built in onActivityCreated. Kept in the arguments, which the
        // system gives back to the instance it makes with the empty constructor when the activity
        // is recreated.
        Bundle args = new Bundle();
        args.putString("TuneInLogin", TuneInLogin);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here rather than in the constructor, so a recreated instance gets the same value.
        LoginName = getArguments().getString("TuneInLogin");

        settingAdapter = new IRSettingAdapter(getActivity(),LoginName);
        setListAdapter(settingAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoadTheme();
    }

    /**
     * The divider uses the background color, leaving a one-pixel gap that does not show. It needs
     * the created view, hence the call from onViewCreated.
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
        if (id == IRSettingAdapter.UpdateRadioChannel) {
            ((SettingPopUpDialog)getParentFragment()).dismiss();
            LuminController.getInstance().UpdateInternetRadioChannelList();
        }
        else {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }
}
