/*
 * Builds the TIDAL settings menu once and keeps it current by redrawing rather than rebuilding.
 * onCreateView binds the views, gets the TidalViewModel, fills the rows, installs the adapter and
 * then calls init on the view model. Row visibility is given as lambdas over the view model's
 * logged-in and connected state. When any of three observed LiveData values changes, refreshList
 * therefore only tells the adapter to redraw. The connect toggle rows are added only if the view
 * model reports audio support when the rows are built.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.StringResources;
import app.resource.ViewIds;
import app.resource.LayoutIds;
import app.settings.TidalViewModel;
import app.settings2.AppSettings;
import app.ConfigManager;
import app.model.ObjectBuilder;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.SortableAdapter;
import com.drataro.upnpcontroller.widget.MultiTypeAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

public class TidalSettingsFragment extends Fragment
{
    public static final String TAG = TidalSettingsFragment.class.getName();
    private ImageView backButton;
    /**
     * Filled once by initViewData; later state changes are shown by redrawing, not by refilling
     * this list.
     */
    private final ArrayList items = new ArrayList<>();
    private RecyclerView listView;
    private TextView titleView;
    private TidalViewModel viewModel;
    /**
     * Shared by three LiveData sources in resumeViewModel; any non-null value from any of them
     * triggers the same redraw.
     */
    private final Observer<Boolean> tidalObserver = state ->
    {
        if (state != null)
        {
            refreshList();
        }
    };

    /**
     * initialize the variable and configure the view
     */
    private void config(@Nullable Bundle savedInstanceState)
    {
        // initialize view data
        initViewData();
        // update menu list adapter
        updateAdapter();
        titleView.setText(StringResources.tidal_setting);
        backButton.setOnClickListener(v -> viewModel.openTidal());
        viewModel.init();
    }


    /**
     * To find view elements
     *
     * @param view   rootview
     */
    private void findView(View view)
    {
        titleView = view.findViewById(ViewIds.tv_title);
        backButton = view.findViewById(ViewIds.iv_back);
        listView = view.findViewById(ViewIds.rv_list);
    }

    /**
     * To initialize menu item list data
     */
    private void initViewData()
    {
        items.clear();

        // These conditions are lambdas, so each reads the view model's state when invoked rather
        // than when the list is built. s1 is logged in and connected, s2 is connected but not
        // logged in, s3 is connected, and s4 is not connected. For example, connected but logged
        // out makes s2 and s3 true: the header shows the login text, both login items and Disable
        // appear, and the device name and Logout are hidden.
        ObjectBuilder<Boolean> s1 = () -> viewModel.isLoggedIn() && viewModel.isTidalConnected();
        ObjectBuilder<Boolean> s2 = () -> !viewModel.isLoggedIn() && viewModel.isTidalConnected();
        ObjectBuilder<Boolean> s3 = () -> viewModel.isTidalConnected();
        ObjectBuilder<Boolean> s4 = () -> !viewModel.isTidalConnected();

        // The header text is also computed on demand: the username label when logged in, otherwise
        // the login label.
        items.add(new Request(() ->
        {
            String val;
            if (viewModel.isLoggedIn())
            {
                val = getString(StringResources.tidal_username);
            }
            else
            {
                val = getString(StringResources.login);
            }
            return val;
        }).setVisibleWhen(s3));
        // Unlike the conditions, the device name is read once here, so it changes only when the
        // list is rebuilt.
        items.add(new MenuItem(viewModel.getDeviceName()).setVisibleWhen(s1));
        items.add(new Step(15).setEnabledWhen(s1));
        items.add(new MenuItem(StringResources.login, () -> viewModel.startLogin()).setVisibleWhen(s2).setSelected());
        items.add(new MenuItem(StringResources.tidal_login, () -> viewModel.startPasswordLogin()).setVisibleWhen(s2));
        items.add(new MenuItem(StringResources.logout, () -> viewModel.logout()).setVisibleWhen(s1));

        items.add(new Step(15));
        items.add(new MenuItem(StringResources.enable_tidal, () -> viewModel.connect()).setVisibleWhen(s4));
        items.add(new MenuItem(StringResources.disable_tidal, () -> viewModel.disconnect()).setVisibleWhen(s3));

        // Checked only while building, so support that appears later adds these rows only after
        // the view is recreated.
        if (viewModel.supportsTidalAudio())
        {
            items.add(new Step(15));
            items.add(new Request(StringResources.tidal_connect));
            // The two labels are Off and On; the setter casts the chosen value to Boolean before
            // passing it to the view model.
            items.add(new Selector(new int[]{StringResources.off, StringResources.on},
                    () -> viewModel.getTidalConnectEnable(),
                    value -> viewModel.setTidalConnectEnable((Boolean) value)
            ));
        }
    }

    /**
     * To refresh local menu data list and update adapter
     */
    private void refreshList()
    {
        // listView is null before onCreateView runs; only an existing adapter is notified, and the
        // rows are never rebuilt here.
        if (listView != null)
        {
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * To update some data for MultiTypeAdapter
     */
    private void updateAdapter()
    {
        // An existing SortableAdapter only receives the rows. Otherwise, when a context exists, a
        // MultiTypeAdapter with the default factories and a vertical layout is installed.
        RecyclerView.Adapter adapter = listView.getAdapter();
        if (adapter instanceof SortableAdapter)
        {
            SortableAdapter sortable = (SortableAdapter) adapter;
            sortable.setItems(items);
        }
        else
        {
            Context context = getContext();
            if (context != null)
            {
                adapter = new MultiTypeAdapter(items, UiUtils.createAdapterFactoryMap(context));
                listView.setAdapter(adapter);
                listView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }
    /**
     * To create ViewModel instance
     */
    private void setupViewModel()
    {
        viewModel = new ViewModelProvider(this).get(TidalViewModel.class);
    }

    /**
     * To add observer
     */
    private void resumeViewModel()
    {
        ConfigManager manager = ConfigManager.getInstance();
        AppSettings config = manager.getAppConfig();
        // All three sources feed tidalObserver, and each is removed in pauseViewModel, so redraws
        // happen only while the fragment is resumed.
        config.currentTidalConnectEnableLive.observe(this, tidalObserver);
        viewModel.loggedInLiveData.observe(this, tidalObserver);
        viewModel.connectedLiveData.observe(this, tidalObserver);
    }

    /**
     * To remove observer
     */
    private void pauseViewModel()
    {
        ConfigManager manager = ConfigManager.getInstance();
        AppSettings config = manager.getAppConfig();
        config.currentTidalConnectEnableLive.removeObserver(tidalObserver);
        viewModel.loggedInLiveData.removeObserver(tidalObserver);
        viewModel.connectedLiveData.removeObserver(tidalObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);
        findView(view);
        // The view model must exist before config builds the rows, because the rows' lambdas and
        // labels call it.
        setupViewModel();
        config(savedInstanceState);
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseViewModel();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumeViewModel();
    }
}
