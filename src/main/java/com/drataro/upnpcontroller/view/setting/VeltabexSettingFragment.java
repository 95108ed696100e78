/*
 * Keeps one fixed list of account and connection rows. Their visibility and header text come from
 * suppliers that query the view model. State changes never rebuild the list. A single observer,
 * veltabexObserver, is attached to the app-wide connect-enable LiveData and to the view model's
 * login and connection LiveData, and it only calls notifyDataSetChanged. viewModel.init() runs in
 * config after the rows and the adapter exist.
 */
package com.drataro.upnpcontroller.view.setting;

import app.ConfigManager;
import app.model.ObjectBuilder;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.VeltabexConnectViewModel;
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

/**
 * Settings screen for the Veltabex account. Rows are built once, and their visibility suppliers read
 * login and connection state when checked.
 */
public class VeltabexSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.a2";

    public VeltabexConnectViewModel viewModel;

    // widgets
    public TextView titleView;
    public ImageView backButton;
    public RecyclerView recyclerView;

    public final ArrayList items = new ArrayList<>();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);

        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseViewModel();
    }

    private void findView(View parent) {
        titleView = parent.findViewById(ViewIds.tv_title);
        backButton = parent.findViewById(ViewIds.iv_back);
        recyclerView = parent.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(VeltabexConnectViewModel.class);
    }

    private void config(Bundle savedInstanceState) {
        initViewData();

        updateAdapter();

        titleView.setText(StringResources.veltabex_setting);
        backButton.setOnClickListener((theView) -> {
            viewModel.openVeltabex();
        });

        // init runs only after the rows and adapter are set up; the suppliers query the view model
        // each time they are evaluated, not when they are created.
        viewModel.init();
    }

    private void initViewData() {
        items.clear();

        // Example states: logged in and connected shows the header with the e-mail label, the id
        // row, logout and disable; logged out and connected shows the header with the login label,
        // login and disable; not connected shows only enable among these.
        ObjectBuilder<Boolean> loggedInAndConnected = () -> viewModel.isLoggedIn() && viewModel.isVeltabexConnected();
        ObjectBuilder<Boolean> loggedOutAndConnected = () -> !viewModel.isLoggedIn() && viewModel.isVeltabexConnected();
        ObjectBuilder<Boolean> veltabexConnected = () -> viewModel.isVeltabexConnected();
        ObjectBuilder<Boolean> notConnected = () -> !viewModel.isVeltabexConnected();

        // The header text is a supplier, so it switches between the e-mail label and the login
        // label with isLoggedIn, without a rebuild.
        items.add(new Request(() -> {
            if (viewModel.isLoggedIn()) {
                return getString(StringResources.veltabex_email);
            }

            return getString(StringResources.login);
        }).setVisibleWhen(veltabexConnected));
        // The account's e-mail is read once here. refreshList does not rebuild the list, so a later
        // change is not shown.
        items.add(new MenuItem(viewModel.getDeviceId()).setVisibleWhen(loggedInAndConnected));
        items.add(new Step(15).setEnabledWhen(loggedInAndConnected));
        items.add(new MenuItem(StringResources.login, () -> viewModel.startLogin()).setVisibleWhen(loggedOutAndConnected).setSelected());
        items.add(new MenuItem(StringResources.logout, () -> viewModel.logout()).setVisibleWhen(loggedInAndConnected));

        items.add(new Step(15));
        items.add(new MenuItem(StringResources.enable_veltabex, () -> viewModel.connect()).setVisibleWhen(notConnected));
        items.add(new MenuItem(StringResources.disable_veltabex, () -> viewModel.disconnect()).setVisibleWhen(veltabexConnected));

        // The selector reads getVeltabexConnectEnable on demand, and a change to
        // currentVeltabexConnectEnableLive fires veltabexObserver, which re-binds the row.
        if (viewModel.supportsVeltabexAudio()) {
            items.add(new Step(15));
            items.add(new Request(StringResources.veltabex_connect));
            items.add(new Selector(new int[]{StringResources.off, StringResources.on}, () -> viewModel.getVeltabexConnectEnable(), value -> viewModel.setVeltabexConnectEnable((Boolean) value)));
        }
    }

    /**
     * On the first call it creates the adapter; later calls hand items to the existing
     * SortableAdapter. It does nothing without a context.
     */
    private void updateAdapter() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SortableAdapter) {
            SortableAdapter<Object> adapter1 = (SortableAdapter<Object>) adapter;
            adapter1.setItems(items);
        } else {
            Context context = getContext();
            if (context != null) {
                recyclerView.setAdapter(new MultiTypeAdapter(items, UiUtils.createAdapterFactoryMap(context)));
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    public Observer<Boolean> veltabexObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            // Three LiveData sources share this observer, so any non-null change to login,
            // connection or the connect-enable setting re-binds every row; null is ignored.
            if (aBoolean != null) {
                refreshList();
            }
        }
    };

    /**
     * Re-binds without rebuilding items, which works because state-dependent visibility goes
     * through suppliers; it does nothing before the RecyclerView and its adapter exist.
     */
    private void refreshList() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No null is posted back here, so observing again in resumeViewModel may replay the latest
     * values; each replay only costs one more notifyDataSetChanged.
     */
    private void pauseViewModel() {
        ConfigManager.getInstance().getAppConfig().currentVeltabexConnectEnableLive.removeObserver(veltabexObserver);

        viewModel.loggedInLiveData.removeObserver(veltabexObserver);
        viewModel.connectedLiveData.removeObserver(veltabexObserver);
    }

    private void resumeViewModel() {
        ConfigManager.getInstance().getAppConfig().currentVeltabexConnectEnableLive.observe(this, veltabexObserver);

        viewModel.loggedInLiveData.observe(this, veltabexObserver);
        viewModel.connectedLiveData.observe(this, veltabexObserver);
    }
}
