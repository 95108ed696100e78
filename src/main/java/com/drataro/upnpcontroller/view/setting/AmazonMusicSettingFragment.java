/*
 * Shows the settings rows for AmazonViewModel: a header whose text depends on isEnabled(), the
 * device name, a subscription label, login/logout rows and enable/disable rows. initViewData
 * builds the rows once, giving their labels and visibility as lambdas over the view model rather
 * than fixed values. While the fragment is resumed, one observer watches enabledLiveData and
 * loginResult and calls refreshList, which updates the device-name label and rebinds every row.
 * viewModel.init() runs each time the view is created, and release() runs each time it is
 * destroyed.
 */
package com.drataro.upnpcontroller.view.setting;

import android.content.Context;
import android.os.Bundle;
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

import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.model.SubscriptionType;
import app.settings.AmazonViewModel;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Step;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

public class AmazonMusicSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.n";

    public TextView tvTitle;
    public ImageView ivBack;
    public RecyclerView recyclerView;

    public AmazonViewModel viewModel;

    public final ArrayList items = new ArrayList<>();

    public MenuItem statusItem;

    /**
     * Shared by both LiveData sources. Null emissions are ignored, and any non-null value, true or
     * false, triggers a refresh.
     */
    public Observer<Boolean> viewModelObserver = (Boolean any) -> {
        if(any != null) {
            refreshFromObserver(this);
        }
    };

    private void config(Bundle savedInstanceState) {
        viewModel.init();

        initViewData();
        bindAdapter();

        tvTitle.setText(StringResources.amazon_music_setting);
        ivBack.setOnClickListener((v) -> viewModel.openAmazonSettings());
    }

    private void findView(@NonNull View view) {
        tvTitle = view.findViewById(ViewIds.tv_title);
        ivBack = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void initViewData() {
        items.clear();

        items.add(new Request(() -> {
            if(viewModel.isEnabled()) {
                return getString(StringResources.amazon_music_username);
            } else {
                return getString(StringResources.login);
            }
        }));
        // Kept as a field because its label is a fixed string taken here. refreshList rereads
        // getDeviceName() to update it.
        statusItem = new MenuItem(viewModel.getDeviceName()).setVisibleWhen(() -> viewModel.isEnabled() && viewModel.isAmazonEnabled());
        items.add(statusItem);

        items.add(new Request(() -> {
            // The type is compared by identity, so null or any other value falls through to the
            // generic amazon label. For example, UNLIMITED gives amazon_music_unlimited.
            SubscriptionType type = viewModel.getPlayer();
            if(type == SubscriptionType.FREE) {
                return getString(StringResources.amazon_music_free);
            } else if(type == SubscriptionType.AMAZON_PRIME) {
                return getString(StringResources.amazon_music_prime);
            } else if(type == SubscriptionType.UNLIMITED) {
                return getString(StringResources.amazon_music_unlimited);
            } else if(type == SubscriptionType.STANDARD) {
                return getString(StringResources.amazon_music_standard);
            }
            return getString(StringResources.amazon);
        }).setVisibleWhen(() -> viewModel.isEnabled()));

        items.add(new Step(15).setEnabledWhen(() -> viewModel.isEnabled() && viewModel.isAmazonEnabled()));

        // Login and logout use opposite canSwitch() tests under the same isAmazonEnabled()
        // condition. While enabled exactly one of the two shows, and while disabled neither does.
        items.add(new MenuItem(StringResources.login, () -> viewModel.pressLogin()).setVisibleWhen(() -> viewModel.canSwitch() && viewModel.isAmazonEnabled()).setSelected());
        items.add(new MenuItem(StringResources.logout, () -> viewModel.enable()).setVisibleWhen(() -> !viewModel.canSwitch() && viewModel.isAmazonEnabled()));

        items.add(new Step(15).setEnabledWhen(() -> viewModel.isAmazonEnabled()));
        // The disable and enable rows are complementary on isAmazonEnabled(), so exactly one of
        // them is visible at any time.
        items.add(new MenuItem(StringResources.disable_amazon_music, () -> viewModel.disableAmazon()).setVisibleWhen(() -> viewModel.isAmazonEnabled()));
        items.add(new MenuItem(StringResources.enable_amazon_music, () -> viewModel.enableAmazon()).setVisibleWhen(() -> !viewModel.isAmazonEnabled()));
    }

    private void pauseViewModel() {
        viewModel.enabledLiveData.removeObserver(viewModelObserver);
        viewModel.loginResult.removeObserver(viewModelObserver);
    }

    public static void refreshFromObserver(AmazonMusicSettingFragment fragment) {
        fragment.refreshList();
    }

    /**
     * notifyDataSetChanged rebinds every row instead of diffing. That is needed because one
     * LiveData update can change the visibility of any row.
     */
    private void refreshList() {
        if(statusItem != null) {
            statusItem.setLabel(viewModel.getDeviceName());
        }
        if(recyclerView != null) {
            final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void resumeViewModel() {
        // Registering in onResume and removing in onPause limits updates to while the fragment is
        // resumed. LiveData delivers its latest value to a newly active observer, so each resume
        // also refreshes the list once if a non-null value has been set.
        viewModel.enabledLiveData.observe(this, viewModelObserver);
        viewModel.loginResult.observe(this, viewModelObserver);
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
        viewModel = new ViewModelProvider(this).get(AmazonViewModel.class);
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
        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with viewModel.init() in config. The view model outlives the view, so each created
        // view gets one init and one release.
        if(viewModel != null) {
            viewModel.release();
        }
    }
}
