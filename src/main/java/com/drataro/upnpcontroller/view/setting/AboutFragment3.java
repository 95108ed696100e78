/*
 * Builds a fixed About list on the shared settings layout. onCreateView finds the title, back icon
 * and list, gets AboutViewModel, then config fills the rows and binds them to the RecyclerView.
 * The rows show the version from the package manager, a fixed build date formatted in GMT, a help
 * entry and a language entry, and their clicks call the view model. Nothing observes later
 * changes, so every label is worked out once each time the view is created.
 */
package com.drataro.upnpcontroller.view.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.AboutViewModel;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Track2;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import util.log.Logger2;
import util.log.UiUtils;

public class AboutFragment3 extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.r";

    public TextView tvTitle;
    public ImageView ivBack;
    public RecyclerView recyclerView;

    public AboutViewModel viewModel;

    /**
     * Row models in display order. initViewData clears and refills this list, and bindAdapter
     * hands it to the adapter, so initViewData must run first, as config does.
     */
    public final ArrayList items = new ArrayList<>();


    private void config(Bundle savedInstanceState) {
        initViewData();
        bindAdapter();

        tvTitle.setText(StringResources.about);
        ivBack.setOnClickListener((v) -> viewModel.openAbout());
    }

    private void findView(@NonNull View view) {
        tvTitle = view.findViewById(ViewIds.tv_title);
        ivBack = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    /**
     * An existing SortableAdapter is reused by swapping in the items. Otherwise a MultiTypeAdapter
     * with the shared row factories and a LinearLayoutManager is created. With no Context, no
     * adapter is set and the list stays blank.
     */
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

    private void initViewData() {
        // Stays empty if there is no Context or the package lookup throws, so the version row
        // still appears but with no value.
        String versionName = "";

        Context context = getContext();
        if(context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.log(TAG,e.toString());
            }
        }

        // build time of this release
        Date date = new Date(1762403454217L);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formatting in GMT instead of the device's zone means every device shows the same day for
        // the same instant.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = formatter.format(date);

        items.clear();

        items.add(new Request(""));

        items.add(new Track2(StringResources.version, versionName));
        items.add(new Track2(StringResources.date, time));

        items.add(new MenuItem(StringResources.help, () -> viewModel.openAboutUrl()).setSelected());
        // hasNoLanguage() picks the label once, here: auto when it is true, cur_lang otherwise.
        // The row is not refreshed if the language changes while the screen is open.
        items.add(new Track2(StringResources.language, viewModel.hasNoLanguage() ? StringResources.auto : StringResources.cur_lang, () -> viewModel.openLanguage()));
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(AboutViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. findView must set the widgets and setupViewModel must set the view
        // model before config, because config and the row lambdas use both.
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives a
        // recreated view.
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);
        findView(view);
        setupViewModel();
        config(savedInstanceState);
        return view;
    }
}
