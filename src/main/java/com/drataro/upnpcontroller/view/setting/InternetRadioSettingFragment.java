/*
 * Shows the internet radio account screen. It holds an editable caption with the saved account
 * name, update and logout rows that show only while that name is non-empty, and, when
 * supportsMagic holds, an on/off selector for default stations. The list is built once per view in
 * config. After that, changedLiveData copies a new name into the caption and sets the adapter
 * again, while nameLiveData only moves focus to the root view. Both observers are active between
 * onResume and onPause, and each posts null after handling, so a replay on the next resume is
 * ignored.
 */
package com.drataro.upnpcontroller.view.setting;

import app.model.ObjectBuilder;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.RadioViewModel;
import app.settings.model.Caption;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

public class InternetRadioSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.a0";

    public RadioViewModel viewModel;
    public final ArrayList items = new ArrayList<>();
    /**
     * Position of accountItem in items: the Request header is added first and the caption second,
     * which is the index refreshObserver reads.
     */
    public final int accountItemIndex = 1;

    /**
     * Kept so onDestroyView can flag the caption; each initViewData replaces it with a new
     * Caption, and until then it stays in items after the view is gone.
     */
    public Caption accountItem;

    // widgets
    public View rootView;
    public TextView titleView;
    public ImageView backButton;
    public RecyclerView recyclerView;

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
    public void onDestroyView() {
        super.onDestroyView();

        // mark the account item as released
        if (accountItem != null) {
            accountItem.parentDetached = true;
        }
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
        rootView = parent.findViewById(ViewIds.cl_root);

        titleView = parent.findViewById(ViewIds.tv_title);
        backButton = parent.findViewById(ViewIds.iv_back);
        recyclerView = parent.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(RadioViewModel.class);
    }

    private void config(Bundle savedInstanceState) {
        initViewData();
        updateAdapter();

        titleView.setText(StringResources.internet_radio_setting);
        backButton.setOnClickListener((theView) -> {
            viewModel.openRadio();
        });
    }

    private void initViewData() {
        items.clear();

        items.add(new Request(StringResources.tunein_radio_sign_in));
        accountItem = new Caption(viewModel.getName())
                .setFormatter(item -> viewModel.saveName(((Caption) item).getTitle()));
        items.add(accountItem);
        // This is evaluated at each check rather than once, so the spacer, update and logout rows
        // follow the name after saveName or clearName without a rebuild.
        ObjectBuilder<Boolean> userExists = () -> !TextUtils.isEmpty(viewModel.getName());
        items.add(new Step(15).setEnabledWhen(userExists));
        items.add(new MenuItem(StringResources.update_radio_channels, () -> viewModel.resetRenderer()).setVisibleWhen(userExists));
        items.add(new Step(15).setEnabledWhen(userExists));
        items.add(new MenuItem(StringResources.logout, () -> viewModel.clearName()).setVisibleWhen(userExists));
        if (viewModel.supportsMagic()) {
            items.add(new Step(15));
            items.add(new Request(StringResources.default_radio_stations));
            items.add(new Selector(new int[]{StringResources.off, StringResources.on}, () -> viewModel.isRadioEnabled(), value -> viewModel.setRadioEnabled((Boolean) value)));
        }
    }

    /**
     * Reuses an existing SortableAdapter or attaches a new one. Here it is also the refresh path,
     * called again by refreshObserver.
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

    // UI events
    public Observer<Boolean> focusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean focused) {
            if (focused != null) {
                // Requesting focus on the root view takes focus away from whichever row holds it.
                rootView.requestFocus();
                viewModel.nameLiveData.postValue(null);
            }
        }
    };

    public Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean refresh) {
            if (refresh != null) {
                // The size guard and the instanceof check protect the read at index 1; setTitle
                // runs only when the view model's name is non-null and differs, so a null name
                // keeps the title already shown.
                if (items.size() > 1) {
                    Object item = items.get(1);
                    if (item instanceof Caption) {
                        String newName = viewModel.getName();
                        if (newName != null && !newName.equals(((Caption) item).getTitle())) {
                            ((Caption) item).setTitle(viewModel.getName());
                        }
                    }
                    updateAdapter();
                }
                // Reset to null after handling; the null check above turns that post into a no-op.
                viewModel.changedLiveData.postValue(null);
            }
        }
    };

    private void pauseViewModel() {
        viewModel.nameLiveData.removeObserver(focusObserver);
        viewModel.changedLiveData.removeObserver(refreshObserver);
    }

    private void resumeViewModel() {
        viewModel.nameLiveData.observe(this, focusObserver);
        viewModel.changedLiveData.observe(this, refreshObserver);
    }

}
