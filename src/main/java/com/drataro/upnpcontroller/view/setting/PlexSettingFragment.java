/*
 * Builds the settings rows driven by PlexSettingsViewModel: sign-in, linked-account, waiting and
 * sign-out rows. Their visibility follows isPlexDisabled(), isPlexLinked(), isPlexPending() and
 * isPlexEnabled(). While resumed, the fragment observes several app-config LiveData fields plus
 * the view model's plexStatusEvent. Changes are merged through scheduleRefresh into one delayed
 * rebind of the list. The username and email labels are reread from the view model when their
 * LiveData fires, and signOutObserver shows and dismisses the sign-out confirmation dialog.
 */
package com.drataro.upnpcontroller.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ConfigManager;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.PlexSettingsViewModel;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Step;
import app.settings2.AppSettings;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

public class PlexSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.n1";

    public TextView tvTitle;
    public ImageView ivBack;
    public RecyclerView recyclerView;

    public PlexSettingsViewModel plexSettingsViewModel;

    public final ArrayList items = new ArrayList<>();

    /**
     * The open sign-out dialog, or null. It also acts as the guard that stops a second dialog
     * being created while one is showing.
     */
    public Dialog builder;

    public MenuItem usernameItem;
    public MenuItem friendlyNameItem;
    public MenuItem emailItem;

    // 批量刷新：合并多次配置变更回调到一次 notifyDataSetChanged
    public boolean refreshPending = false;
    /**
     * The flag is cleared before refreshList, so a change that arrives during or after the rebind
     * schedules a new one instead of being dropped.
     */
    public final Runnable refreshRunnable = () -> {
        refreshPending = false;
        refreshList();
    };

    /**
     * Only the first call in a window posts. For example, if the username, email and enable
     * callbacks all fire together, one runnable is posted and the list is rebound once, 200 ms
     * later. It uses recyclerView without a null check, so it may be called only after findView.
     * That holds because the observers are registered in onResume.
     */
    public final void scheduleRefresh() {
        if (!refreshPending) {
            refreshPending = true;
            recyclerView.postDelayed(refreshRunnable, 200);
        }
    }

    public final Observer<String> plexCodeObserver = code -> {
        if (code != null) {
            scheduleRefresh();
        }
    };

    /**
     * The emitted value is ignored. The label is reread from the view model, so the row shows
     * whatever getPlexUsername() returns at that moment.
     */
    public final Observer<String> usernameObserver = name -> {
        if (usernameItem != null) {
            usernameItem.setLabel(plexSettingsViewModel.getPlexUsername());
            scheduleRefresh();
        }
    };
    public final Observer<String> friendlyNameObserver = name -> {
        if (friendlyNameItem != null) {
            friendlyNameItem.setLabel(plexSettingsViewModel.getPlexFriendlyName());
            scheduleRefresh();
        }
    };
    public final Observer<String> emailObserver = name -> {
        if (emailItem != null) {
            emailItem.setLabel(plexSettingsViewModel.getPlexEmail());
            scheduleRefresh();
        }
    };

    /**
     * Shared by currentPlexEnableLive and currentRendererSupportPlex, because a change in either
     * flag can switch which rows are visible.
     */
    public final Observer<Boolean> enableObserver = enable -> {
        if (enable != null) {
            scheduleRefresh();
        }
    };

    /**
     * Unlike plexCodeObserver, this passes every code to the view model, including null.
     */
    public final Observer<String> observer = (code) -> plexSettingsViewModel.onPlexCodeReceived(code);
    public final Observer<Boolean> signOutObserver = (display) -> {
        // TRUE opens the dialog if a Context exists and none is open. Any other value, false or
        // null, closes an open dialog.
        if (display == Boolean.TRUE) {
            Context context = getContext();
            if (builder == null && context != null) {
                int id = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder tempBuilder = new AlertDialog.Builder(context, id);
                tempBuilder.setMessage(StringResources.plex_confirm_sign_out);
                // Not cancelable, so the back key or a tap outside does not close it. Only the
                // buttons, or a later non-TRUE event, close it.
                tempBuilder.setCancelable(false);
                // In this class, disablePlex() is called only from this button. The sign-out row
                // itself calls notifyPlexEvent().
                tempBuilder.setPositiveButton(StringResources.ok, (dialog, which) -> plexSettingsViewModel.disablePlex());
                tempBuilder.setNegativeButton(StringResources.cancel, null);
                builder = tempBuilder.create();
                // Every dismissal, including by OK or Cancel, clears the guard and resets
                // plexStatusEvent to null. Without the reset, LiveData would deliver TRUE again on
                // the next resume and reopen the dialog.
                builder.setOnDismissListener(dialog -> {
                    builder = null;
                    plexSettingsViewModel.plexStatusEvent.postValue(null);
                });
                builder.show();
            }
        } else if (builder != null) {
            builder.dismiss();
        }
    };

    private void config(Bundle savedInstanceState) {
        initViewData();
        bindAdapter();

        tvTitle.setText(StringResources.plex_setting);
        ivBack.setOnClickListener((v) -> plexSettingsViewModel.showPlexSettings());
    }

    private void findView(@NonNull View view) {
        tvTitle = view.findViewById(ViewIds.tv_title);
        ivBack = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void initViewData() {
        items.clear();

        // This Step's enabled state follows isPlexDisabled(), the same condition as the sign-in
        // row below.
        items.add(new Step(15).setEnabledWhen(() -> plexSettingsViewModel.isPlexDisabled()));

        // Sign in button (visible when plex is disabled)
        items.add(new MenuItem(StringResources.plex_sign_in, () -> plexSettingsViewModel.enablePlex()).setVisibleWhen(() -> plexSettingsViewModel.isPlexDisabled()).setSelected());

        // Linked account info (visible when plex is linked)
        items.add(new Request(StringResources.plex_username).setVisibleWhen(() -> plexSettingsViewModel.isPlexLinked()));
        // The labels of these rows start from the view model's current values, and the username
        // and email observers replace them later.
        usernameItem = new MenuItem(plexSettingsViewModel.getPlexUsername()).setVisibleWhen(() -> plexSettingsViewModel.isPlexLinked());
        items.add(usernameItem);
        items.add(new Request(StringResources.plex_email).setVisibleWhen(() -> plexSettingsViewModel.isPlexLinked()));
        emailItem = new MenuItem(plexSettingsViewModel.getPlexEmail()).setVisibleWhen(() -> plexSettingsViewModel.isPlexLinked());
        items.add(emailItem);

        // Waiting for code (visible when pending)
        items.add(new Request(StringResources.plex_waiting).setVisibleWhen(() -> plexSettingsViewModel.isPlexPending()));
        // Enabled except while isPlexPending() is true, when the waiting row shows instead.
        items.add(new Step(15).setEnabledWhen(() -> !plexSettingsViewModel.isPlexPending()));

        // Sign out button (visible when plex is enabled)
        items.add(new MenuItem(StringResources.plex_sign_out, () -> plexSettingsViewModel.notifyPlexEvent()).setVisibleWhen(() -> plexSettingsViewModel.isPlexEnabled()).setSelected());
    }

    /**
     * Each observer is a final field, so removeObserver gets the same instances that
     * resumeViewModel registered, and every registration is undone.
     */
    private void pauseViewModel() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        settings.currentPlexCodeLive.removeObserver(plexCodeObserver);
        settings.currentPlexUsernameLive.removeObserver(usernameObserver);
        settings.currentPlexFriendlyNameLive.removeObserver(friendlyNameObserver);
        settings.currentPlexEmailLive.removeObserver(emailObserver);
        settings.currentPlexEnableLive.removeObserver(enableObserver);
        settings.currentRendererSupportPlex.removeObserver(enableObserver);
        settings.currentPlexCodeLive.removeObserver(observer);
        plexSettingsViewModel.plexStatusEvent.removeObserver(signOutObserver);
    }

    /**
     * The null checks matter because refreshList also runs from the delayed runnable: nothing is
     * rebound if the list or its adapter is missing.
     */
    private void refreshList() {
        if (recyclerView != null) {
            final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void resumeViewModel() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        settings.currentPlexCodeLive.observe(this, plexCodeObserver);
        settings.currentPlexUsernameLive.observe(this, usernameObserver);
        settings.currentPlexFriendlyNameLive.observe(this, friendlyNameObserver);
        settings.currentPlexEmailLive.observe(this, emailObserver);
        settings.currentPlexEnableLive.observe(this, enableObserver);
        settings.currentRendererSupportPlex.observe(this, enableObserver);
        // currentPlexCodeLive gets two observers: plexCodeObserver refreshes the rows, and
        // observer passes the code on to the view model.
        settings.currentPlexCodeLive.observe(this, observer);
        plexSettingsViewModel.plexStatusEvent.observe(this, signOutObserver);
    }

    private void setupViewModel() {
        plexSettingsViewModel = new ViewModelProvider(this).get(PlexSettingsViewModel.class);
    }

    private void bindAdapter() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(items);
        } else {
            Context context = getContext();
            if (context != null) {
                recyclerView.setAdapter(new MultiTypeAdapter(items, UiUtils.createAdapterFactoryMap(context)));
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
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
