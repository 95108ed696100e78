/*
 * Builds and keeps current a list of rows: a header, a device-name row, login/logout rows and
 * enable/disable rows, with visibility decided by lambdas over BrivalorViewModel. While the
 * fragment is resumed, three LiveData sources drive refreshes. enabledLiveData and the app
 * config's currentRendererBrivaLorEnable go through statusObserver, and nameLiveData goes through
 * nameObserver, which also updates the device-name label. onResume calls viewModel.attach() before
 * observing, and onPause calls detach() before removing the observers, so each attach is matched
 * by a detach.
 */
package com.drataro.upnpcontroller.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ConfigManager;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.BrivalorViewModel;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Step;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

/**
 * BRIVALOR settings screen. Rows switch between logged-in and logged-out forms based on refresh() and
 * isBrivalorEnabled(), both read on every rebind.
 */
public class BrivalorSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.o0";

    public TextView tvTitle;
    public ImageView ivBack;
    public RecyclerView recyclerView;

    public BrivalorViewModel viewModel;

    public final ArrayList items = new ArrayList<>();

    /**
     * The device-name row, held so that nameObserver can change its label in place.
     */
    public MenuItem brivalorItem;

    /**
     * Shared by enabledLiveData and currentRendererBrivaLorEnable. Null values are skipped.
     */
    public final Observer<Boolean> statusObserver = (status) -> {
        if(status != null) {
            refreshList();
        }
    };

    /**
     * TextUtils.equals is null-safe, so a null name replaces a non-null label. When the name
     * matches the current label, for example both "Living room", nothing changes and no rebind
     * happens.
     */
    public final Observer<String> nameObserver = (name) -> {
        if(brivalorItem != null && !TextUtils.equals(brivalorItem.getLabel(), name)) {
            brivalorItem.setLabel(name);
            refreshList();
        }
    };

    private void config(Bundle savedInstanceState) {
        initViewData();
        bindAdapter();

        tvTitle.setText(StringResources.brivalor_setting);
        ivBack.setOnClickListener((v) -> viewModel.openBrivalorSettings());
    }

    private void findView(@NonNull View view) {
        tvTitle = view.findViewById(ViewIds.tv_title);
        ivBack = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void initViewData() {
        items.clear();

        // The header shows only while BRIVALOR is enabled. Its text depends on refresh().
        items.add(new Request(() -> {
            // refresh() is called again each time this text is read, and also by several
            // predicates below. The header text, the device row and the login/logout rows all
            // follow its current result.
            if(viewModel.refresh()) {
                return getString(StringResources.brivalor_username);
            } else {
                return getString(StringResources.login);
            }
        }).setVisibleWhen(() -> viewModel.isBrivalorEnabled()));
        // The label is taken once from getDeviceName(). Later names arrive only through
        // nameObserver.
        brivalorItem = new MenuItem(viewModel.getDeviceName()).setVisibleWhen(() -> viewModel.refresh() && viewModel.isBrivalorEnabled());
        items.add(brivalorItem);

        items.add(new Step(15).setEnabledWhen(() -> viewModel.refresh() && viewModel.isBrivalorEnabled()));

        // Login shows when refresh() is false and logout when it is true, both only while enabled,
        // so at most one of the two is visible.
        items.add(new MenuItem(StringResources.login, () -> viewModel.activate()).setVisibleWhen(() -> !viewModel.refresh() && viewModel.isBrivalorEnabled()).setSelected());
        items.add(new MenuItem(StringResources.logout, () -> viewModel.deactivate()).setVisibleWhen(() -> viewModel.refresh() && viewModel.isBrivalorEnabled()));

        // This Step has no enabled condition, unlike the one above.
        items.add(new Step(15));
        // The enable and disable rows use opposite isBrivalorEnabled() tests, so exactly one of
        // them is visible.
        items.add(new MenuItem(StringResources.enable_brivalor, () -> viewModel.enableBrivalor()).setVisibleWhen(() -> !viewModel.isBrivalorEnabled()));
        items.add(new MenuItem(StringResources.disable_brivalor, () -> viewModel.disableBrivalor()).setVisibleWhen(() -> viewModel.isBrivalorEnabled()));
    }

    private void pauseViewModel() {
        viewModel.enabledLiveData.removeObserver(statusObserver);
        viewModel.nameLiveData.removeObserver(nameObserver);

        // The app-config source must be removed here too, because resumeViewModel registers it
        // alongside the two view-model sources.
        ConfigManager.getInstance().getAppConfig().currentRendererBrivaLorEnable.removeObserver(statusObserver);
    }

    private void refreshList() {
        if(recyclerView != null) {
            final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void resumeViewModel() {
        viewModel.enabledLiveData.observe(this, statusObserver);
        viewModel.nameLiveData.observe(this, nameObserver);

        // The app-wide renderer flag shares statusObserver, so a change there rebinds the list
        // just as a change in enabledLiveData does. LiveData also replays the latest values on
        // each resume.
        ConfigManager.getInstance().getAppConfig().currentRendererBrivaLorEnable.observe(this, statusObserver);
    }

    private void bindAdapter() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter)adapter).setItems(items);
        } else {
            Context context = getContext();
            if(context != null) {
                recyclerView.setAdapter(new MultiTypeAdapter(items, UiUtils.createAdapterFactoryMap(context)));
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(BrivalorViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);
        findView(view);
        setupViewModel();
        config(savedInstanceState);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.detach();

        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.attach();

        resumeViewModel();
    }
}
