/*
 * Shows the app-language picker: a header row, an automatic entry that follows the device
 * language, then one selectable row per language name paired with a language code. The row
 * matching the view model's current language is marked selected, and tapping a row passes its code
 * to the view model, with the empty string meaning automatic. onCreateView finds the views,
 * obtains the view model, then builds the rows and binds them to the list. The back button calls
 * the view model's openLanguage.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.LanguageIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import app.settings.LanguageViewModel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.Locale;

import app.settings.model.MenuItem;
import app.settings.model.Request;

import util.log.LanguageUtils;
import util.log.UiUtils;

public class LanguageSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.s0";
    public LanguageViewModel viewModel;
    public ImageView backButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public final ArrayList items = new ArrayList();

    private void config(Bundle savedInstanceState) {
        initViewData();
        bindAdapter();
        this.titleView.setText(StringResources.language);
        this.backButton.setOnClickListener(v -> LanguageSettingFragment.this.viewModel.openLanguage());
    }

    private void findView(View v) {
        this.titleView = (TextView) v.findViewById(ViewIds.tv_title);
        this.backButton = (ImageView) v.findViewById(ViewIds.iv_back);
        this.recyclerView = (RecyclerView) v.findViewById(ViewIds.rv_list);
    }

    private void bindAdapter() {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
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
        String currentLanguage = this.viewModel.getLanguage();
        // Display names come from a resource array and codes from LanguageUtils; the two are
        // paired by position, so their orders must match.
        String[] entries = getResources().getStringArray(LanguageIds.languages);
        String[] values = LanguageUtils.getLanguageCodes();
        if (entries != null) {
            // The automatic row is selected when the stored language is null or empty, and
            // choosing it stores the empty string.
            this.items.add(new MenuItem(getAutoLanguageLabel(), TextUtils.isEmpty(currentLanguage), () -> LanguageSettingFragment.this.viewModel.setLanguage("")));
            // Stops at the shorter array: with five names and four codes, only the first four
            // names get rows.
            for (int i = 0; i < entries.length && i < values.length; i++) {
                String lang = values[i];
                // lang is a fresh local on each pass, so each row's action keeps its own code
                // rather than the last one.
                this.items.add(new MenuItem(entries[i], currentLanguage.equals(lang), () -> LanguageSettingFragment.this.viewModel.setLanguage(lang)));
            }
        }
    }

    private void setupViewModel() {
        this.viewModel = (LanguageViewModel) new ViewModelProvider(this).get(LanguageViewModel.class);
    }

    public final String getAutoLanguageLabel() {
        Context context = getContext();
        FragmentActivity activity = getActivity();
        // While the fragment is detached there is nowhere to resolve the string, so the label is
        // empty.
        if (context == null || activity == null) {
            return "";
        }
        // Reads the device's locale from the system resources, not the app's, so the label shows
        // in the device language even when another app language is set; API 24 and up take the
        // first entry of the locale list.
        Locale locale = Build.VERSION.SDK_INT >= 24 ? Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;
        // A copy, looked up in a context of its own: changing the screen's configuration or its
        // asset manager would turn the app language back to the device's.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        return activity.createConfigurationContext(configuration).getString(StringResources.auto);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_setting, container, false);
        findView(v);
        setupViewModel();
        config(savedInstanceState);
        return v;
    }
}
