/*
 * Lists the devices published by SongCastViewModel.devicesLiveData, preceded by one Step row, in
 * the shared settings layout. Unlike the sibling screens, no rows are built when the view is
 * created. The list appears only when itemsObserver receives a non-null device list while the
 * fragment is resumed. On each emission a new row list is made. It is either handed to an existing
 * SortableAdapter or used to create a MultiTypeAdapter whose factories also render DeviceDetails
 * rows.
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
import app.device.DeviceDetails;
import app.settings.SongCastViewModel;
import app.settings.model.Step;
import app.ui.holder.DeviceViewHolder;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import util.log.UiUtils;

public class SenderSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.ob";

    public TextView tvTitle;
    public ImageView ivBack;
    public RecyclerView recyclerView;

    public SongCastViewModel viewModel;

    /**
     * Not final, because itemsObserver replaces it with a new list on each emission instead of
     * clearing it.
     */
    public ArrayList items = new ArrayList<>();

    public final Observer<ArrayList> itemsObserver = (devices) -> {
        final Context context = getContext();
        // A null list or a missing Context skips the update and leaves the rows that were last
        // shown.
        if(devices != null && context != null) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            items = new ArrayList<>();
            items.add(new Step(10));
            items.addAll(devices);
            if (adapter instanceof SortableAdapter) {
                ((SortableAdapter)adapter).setItems(items);
            } else {
                LinkedHashMap factories = UiUtils.createAdapterFactoryMap(context);
                // Adds a DeviceDetails factory, which takes the view model, on top of the shared
                // factories, so device rows have a holder.
                factories.put(DeviceDetails.class, new DeviceViewHolder.Factory(context, viewModel));
                recyclerView.setAdapter(new MultiTypeAdapter(items, factories));
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    };

    private void config(Bundle savedInstanceState) {
        // init() runs once each time the view is created. The device list itself arrives later
        // through devicesLiveData.
        viewModel.init();

        tvTitle.setText(StringResources.sender);
        ivBack.setOnClickListener((v) -> viewModel.openSongCastSettings());
    }

    private void findView(@NonNull View view) {
        tvTitle = view.findViewById(ViewIds.tv_title);
        ivBack = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void pauseViewModel() {
        viewModel.devicesLiveData.removeObserver(itemsObserver);
    }

    private void resumeViewModel() {
        // Observing from onResume means LiveData delivers the latest device list each time the
        // fragment resumes, and the rows are rebuilt from it.
        viewModel.devicesLiveData.observe(this, itemsObserver);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(SongCastViewModel.class);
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
}
