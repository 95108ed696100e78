/*
 * Lists music servers on a settings screen and follows configuration changes while the fragment is
 * resumed. onCreateView binds the views, gets a ServerListViewModel and calls refreshServers
 * without installing an adapter. A list from serverListLive becomes a spacer plus those entries
 * and is shown through a MultiTypeAdapter that also has a factory for DeviceMatcher rows. A
 * serverVersion value triggers reloadServers, and a currentServerUUID change only redraws the rows
 * already shown.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.StringResources;
import app.resource.ViewIds;
import app.resource.LayoutIds;
import app.settings.ServerListViewModel;
import app.settings2.AppSettings;
import app.ConfigManager;
import app.settings.model.DeviceMatcher;
import app.settings.model.Step;
import app.ui.holder.DeviceItemViewHolder;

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
import java.util.LinkedHashMap;

import util.log.UiUtils;

public class ServerSettingsFragment extends Fragment
{
    public static final String TAG = ServerSettingsFragment.class.getName();

    private RecyclerView listView;

    /**
     * Null until the first server list is delivered; each delivery assigns a fresh list.
     */
    private ArrayList items;

    private ImageView backButton;

    private TextView titleView;

    private ServerListViewModel viewModel;


    /**
     * Wrapper for observer
     */
    static class ServersObserver implements Observer<ArrayList>
    {
        /**
         * Kept so this static observer can reach the fragment's context, list view, rows and view
         * model.
         */
        private final ServerSettingsFragment fragment;

        ServersObserver(ServerSettingsFragment f)
        {
            super();
            fragment = f;
        }

        @Override
        public void onChanged(ArrayList items)
        {
            Context context = fragment.getContext();
            // A null list or a detached fragment keeps whatever rows are already shown.
            if (items == null || context == null)
                return;

            RecyclerView.Adapter adapter = fragment.listView.getAdapter();

            // Rebuild menu items
            fragment.items = new ArrayList<>();
            // A Step(10) spacer always heads the rows, followed by the delivered servers in their
            // given order.
            fragment.items.add(new Step(10));
            fragment.items.addAll(items);
            // An existing SortableAdapter just takes the new list. Otherwise a DeviceMatcher
            // factory built with the view model is added to the default factory map, and a new
            // adapter with a vertical layout is installed.
            if (adapter instanceof SortableAdapter)
            {
                SortableAdapter sortable = (SortableAdapter) adapter;
                sortable.setItems(fragment.items);
            }
            else
            {
                LinkedHashMap map = UiUtils.createAdapterFactoryMap(context);
                map.put(DeviceMatcher.class, new DeviceItemViewHolder.DeviceItemViewHolderFactory(context, fragment.viewModel));

                fragment.listView.setAdapter(new MultiTypeAdapter(fragment.items,map));
                fragment.listView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    /**
     * Wrapper for observer
     */
    private final Observer<ArrayList> serverObserver = new ServersObserver(this);

    /**
     * Server version observer
     */
    private final Observer<Integer> serverVersionObserver = new Observer<Integer>()
    {
        @Override
        public void onChanged(Integer version)
        {
            // Null is skipped; any other value, including the one redelivered on each resume,
            // calls reloadServers.
            if (version == null)
                return;

            // Refresh
            viewModel.reloadServers();
        }
    };

    /**
     * Server UUID observer
     */
    private final Observer<String> serverUuidObserver = new Observer<String>()
    {
        @Override
        public void onChanged(String uuid)
        {
            // Refresh
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * To configure the fragment
     */
    public void config(@Nullable Bundle savedInstanceState)
    {
        // No rows exist yet; they arrive through serverObserver once it is registered in onResume.
        viewModel.refreshServers();
        titleView.setText(StringResources.music_library);
        backButton.setOnClickListener(v -> viewModel.openServerList());
    }

    /**
     * To find view elements
     *
     * @param view   rootview
     */
    public void findView(View view)
    {
        titleView = view.findViewById(ViewIds.tv_title);
        backButton = view.findViewById(ViewIds.iv_back);
        listView = view.findViewById(ViewIds.rv_list);
    }

    public void setupViewModel()
    {
        viewModel = new ViewModelProvider(this).get(ServerListViewModel.class);
    }

    public void resumeViewModel()
    {
        // These registrations are undone in pauseViewModel, so the observers run only while the
        // fragment is resumed.
        ConfigManager manager = ConfigManager.getInstance();
        AppSettings config = manager.getAppConfig();
        config.serverVersion.observe(this, serverVersionObserver);
        config.currentServerUUID.observe(this, serverUuidObserver);
        viewModel.serverListLive.observe(this, serverObserver);
    }

    public void pauseViewModel()
    {
        ConfigManager manager = ConfigManager.getInstance();
        AppSettings config = manager.getAppConfig();
        config.serverVersion.removeObserver(serverVersionObserver);
        config.currentServerUUID.removeObserver(serverUuidObserver);
        viewModel.serverListLive.removeObserver(serverObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);
        findView(view);
        // The view model must exist before config calls refreshServers on it.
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
