/*
 * Shows a settings screen of device information: a header row, then one row per string from the
 * view model, each split into a label/value row or kept as a plain row. onCreateView finds the
 * views, obtains the view model, then configures the screen. Configuring stores the server id from
 * the arguments on the view model, rebuilds the rows and binds them to the list. The back button
 * hands control to the view model's showAbout.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import app.settings.NonLuminAboutViewModel;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Track2;

public class AboutFragment4 extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.u0";
    public NonLuminAboutViewModel viewModel;
    public ImageView backButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    /**
     * Rows handed to the list adapter; each configure rebuilds them from scratch, starting with an
     * empty Request header row.
     */
    public final ArrayList items = new ArrayList();

    private void config(Bundle savedInstanceState) {
        // The server id is stored on the view model before initViewData reads the device info
        // list.
        applyArguments();
        initViewData();
        bindAdapter();
        this.titleView.setText(StringResources.about);
        this.backButton.setOnClickListener(v -> AboutFragment4.this.viewModel.showAbout());
    }

    /**
     * Passes the id through the fragment arguments, which Android keeps when it recreates the
     * fragment, rather than through a constructor parameter; applyArguments reads it back under
     * the same key.
     */
    public static AboutFragment4 newInstance(String id) {
        AboutFragment4 f = new AboutFragment4();
        Bundle args = new Bundle();
        args.putString("ID_KEY", id);
        f.setArguments(args);
        return f;
    }

    private void findView(View v) {
        this.titleView = (TextView) v.findViewById(ViewIds.tv_title);
        this.backButton = (ImageView) v.findViewById(ViewIds.iv_back);
        this.recyclerView = (RecyclerView) v.findViewById(ViewIds.rv_list);
    }

    private void applyArguments() {
        BaseBundle args = getArguments();
        if (args != null) {
            String id = args.getString("ID_KEY");
            this.viewModel.setServerUuid(id);
        }
    }

    private void bindAdapter() {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        // An adapter already present keeps its instance and only receives the new rows. Otherwise
        // a fresh multi-type adapter and a vertical layout manager are installed, and while
        // detached (null context) nothing is bound.
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(this.items);
            return;
        }
        Context context = getContext();
        if (context != null) {
            this.recyclerView.setAdapter(new MultiTypeAdapter(this.items, UiUtils.createAdapterFactoryMap(context)));
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    private void initViewData() {
        this.items.clear();
        this.items.add(new Request(""));
        ArrayList list = this.viewModel.getDeviceInfoList();
        if (list != null) {
            for (Object o : list) {
                String item = (String) o;
                // A tab separates the label from its value
                int index = item.indexOf("\t");
                // For example "Model\tX100" becomes a Track2 with label "Model" and value "X100".
                // Only the first tab splits, so "a\tb\tc" gives value "b\tc", and a line with no
                // tab becomes a MenuItem.
                if (index >= 0) {
                    this.items.add(new Track2(item.substring(0, index), item.substring(index + 1)));
                } else {
                    this.items.add(new MenuItem(item));
                }
            }
        }
    }

    private void setupViewModel() {
        this.viewModel = (NonLuminAboutViewModel) new ViewModelProvider(this).get(NonLuminAboutViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_setting, container, false);
        findView(v);
        // Must run after findView and before config, which uses both the views and the view model.
        setupViewModel();
        config(savedInstanceState);
        return v;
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

    private void pauseViewModel() {
    }

    private void resumeViewModel() {
    }
}
