/*
 * Shows the renderer's Spotify options as a settings list: a Spotify Connect on/off selector and
 * an audio normalization on/off selector, each preceded by a spacer and a heading. The list is
 * built once per view creation from the view model's availability checks, and afterwards it is
 * only redrawn when the app settings' Spotify enable or normalization values change. Those two
 * observers are attached between onResume and onPause, and each resume also tells the view model
 * whether the Spotify app is installed.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.ConfigManager;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;
import app.settings2.AppSettings;
import app.settings.SpotifyViewModel;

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

import util.log.DisplayUtils;
import util.log.UiUtils;

public class SpotifySettingFragment extends Fragment {
    public final static String CLASS_NAME = "com.drataro.upnpcontroller.view.setting.wb";
    public TextView titleView;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public SpotifyViewModel viewModel;
    public final ArrayList<Object> items = new ArrayList<>();

    /**
     * Both observers redraw on any value, null included, and never rebuild items, so availability
     * changes after creation do not add or remove rows.
     */
    public final Observer<? super Boolean> spotifyEnableObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean event) {
            refreshList();
        }
    };

    public final Observer<? super Boolean> spotifyNormalizationObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean event) {
            refreshList();
        }
    };

    private void findView(final View view) {
        titleView = view.findViewById(ViewIds.tv_title);
        backButton = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(SpotifyViewModel.class);
    }

    private void config(Bundle savedInstanceState) {
        initViewData();
        updateAdapter();
        titleView.setText(StringResources.spotify_setting);
        // The back button delegates to the view model's openSpotify.
        backButton.setOnClickListener(v -> viewModel.openSpotify());
    }

    private void initViewData() {
        items.clear();
        final boolean isSpotify = viewModel.isSpotifyAvailable();
        // Every slot is filled, with null where a feature is missing, so items always holds six
        // entries at fixed positions. For example, no Spotify but normalization support gives
        // null, null, null, Step, Request, Selector.
        items.add(isSpotify ? new Step(15) : null);
        items.add(isSpotify ? new Request(StringResources.spotify_connect) : null);
        items.add(isSpotify ? new Selector(new int[]{StringResources.off, StringResources.on}, viewModel::getSpotifyEnable, obj -> viewModel.setSpotifyEnable((Boolean) obj)) : null);
        // The normalization rows depend on supportsSpotify, independently of isSpotifyAvailable.
        final boolean isNormalization = viewModel.supportsSpotify();
        items.add(isNormalization ? new Step(15) : null);
        items.add(isNormalization ? new Request(StringResources.audio_normalization) : null);
        items.add(isNormalization ? new Selector(new int[]{StringResources.off, StringResources.on}, viewModel::getSpotifyNormalization, obj -> viewModel.setSpotifyNormalization((Boolean) obj)) : null);
    }

    private void updateAdapter() {
        // Follows the same rule as the server list: reuse a SortableAdapter, otherwise install a
        // new MultiTypeAdapter with a vertical layout, or attach nothing when there is no context.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(items);
        } else {
            final Context context = getContext();
            if (context != null) {
                recyclerView.setAdapter(new MultiTypeAdapter(items, UiUtils.createAdapterFactoryMap(context)));
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    private void refreshList() {
        // Does nothing before the views are bound or before an adapter exists.
        if (recyclerView != null) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    private void resumeViewModel() {
        final AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        appSettings.rendererSpotifyEnableLive.observe(this, spotifyEnableObserver);
        appSettings.rendererSpotifyNormalizationLive.observe(this, spotifyNormalizationObserver);
    }

    private void pauseViewModel() {
        final AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        appSettings.rendererSpotifyEnableLive.removeObserver(spotifyEnableObserver);
        appSettings.rendererSpotifyNormalizationLive.removeObserver(spotifyNormalizationObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_setting, container, false);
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
        final Context context = getContext();
        // Checked on every resume, so installing or removing the Spotify app while this screen is
        // paused is noticed on return.
        if (context != null) viewModel.selectRenderer(DisplayUtils.isPackageInstalled(context, "com.spotify.music"));
    }
}
