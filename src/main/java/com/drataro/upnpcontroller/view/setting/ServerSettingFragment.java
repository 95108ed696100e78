/*
 * Builds and shows the settings list for the currently selected server in a RecyclerView, and
 * keeps it in step with LiveData from the app settings and the fragment's view model. onCreateView
 * binds the views, obtains the view model and calls its init, but the rows are only built when
 * serverUuidChanged fires: that observer rebuilds items through initViewData, passes them to the
 * adapter and sets the title. Observers are attached in onResume and detached in onPause. Most
 * value changes only trigger notifyDataSetChanged, while the name, the port and three confirmation
 * dialogs have their own observers that share this fragment's public fields.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.model.ObjectBuilder;
import app.ConfigManager;
import app.settings.model.Caption;
import app.settings.model.MenuItem;
import app.settings.model.Range;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;
import app.settings.model.ValueField;
import app.settings2.AppSettings;
import app.settings.ServerSettingsViewModel;

import android.app.Dialog;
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

public class ServerSettingFragment extends Fragment {
    public final static String CLASS_NAME = "com.drataro.upnpcontroller.view.setting.w8";
    public View rootView;
    public TextView titleView;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public ServerSettingsViewModel viewModel;
    /**
     * Row models in display order; initViewData rebuilds this list in place and updateAdapter
     * passes it to the adapter.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public Caption luminNameItem;
    public Caption remoteHostItem;
    public Caption remotePortItem;
    /**
     * Positions of the name caption and the remote port caption in items, or -1 when initViewData
     * did not add them. Index 0 always holds the leading Step, so the > 0 guards reject -1 and
     * never skip a real caption.
     */
    public int luminNameIndex = -1;
    public int remotePortIndex = -1;
    /**
     * Open confirmation dialogs, set and cleared by the three dialog observers; null means that
     * dialog is not showing.
     */
    public Dialog invalidPortDialog;
    public Dialog reloadLibraryDialog;
    public Dialog removeLibraryDialog;

    /**
     * Passes each app-wide current server UUID on to the view model.
     */
    public Observer<? super String> serverUuidObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            viewModel.setServerUuid(s);
        }
    };

    /**
     * Rebuilds the whole list and the title whenever the view model reports a server change; the
     * title is read from getServerName rather than from the argument.
     */
    public Observer<? super String> serverNameObserver = new Observer<String>() {
        @Override
        public void onChanged(String name) {
            initViewData();
            updateAdapter();
            titleView.setText(viewModel.getServerName());
        }
    };

    /**
     * A non-null value moves focus to the root layout, then null is posted so the same event is
     * not delivered again when the observer re-attaches after a pause.
     */
    public Observer<? super Boolean> focusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean expand) {
            if (expand != null) {
                rootView.requestFocus();
                viewModel.settingsUpdated.postValue(null);
            }
        }
    };

    /**
     * The three refresh observers differ only in value type; each ignores null and otherwise
     * redraws the existing rows without rebuilding items.
     */
    public final Observer<? super String> stringRefreshObserver = new Observer<String>() {
        @Override
        public void onChanged(String index) {
            if (index != null) refreshList();
        }
    };

    public final Observer<? super Boolean> boolRefreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean index) {
            if (index != null) refreshList();
        }
    };

    public final Observer<? super Integer> intRefreshObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer index) {
            if (index != null) refreshList();
        }
    };

    /**
     * Handles a changed override name by updating the title, and updates the name caption only
     * when its text differs, so an identical name causes no adapter update. The event is then
     * consumed by posting null.
     */
    public Observer<? super Boolean> luminNameObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean invalid) {
            if (invalid != null) {
                final String serverName = viewModel.getServerName();
                titleView.setText(serverName);
                final ArrayList<Object> items = ServerSettingFragment.this.items;
                // Rejects an index of -1 or one that a shorter rebuilt list has left out of range.
                if (items.size() > luminNameIndex && luminNameIndex > 0) {
                    final Object item = items.get(luminNameIndex);
                    if (item instanceof Caption && serverName != null && !serverName.equals(((Caption) item).getTitle())) {
                        ((Caption) item).setTitle(serverName);
                        updateAdapter();
                    }
                }
                viewModel.overrideNameChanged.postValue(null);
            }
        }
    };

    public Observer<? super Boolean> invalidPortObserver = new InvalidPortObserver(this);

    public Observer<? super Boolean> reloadLibraryObserver = new ReloadLibraryObserver(this);

    public Observer<? super Boolean> removeLibraryObserver = new RemoveLibraryObserver(this);

    private void findView(final View view) {
        rootView = view.findViewById(ViewIds.cl_root);
        titleView = view.findViewById(ViewIds.tv_title);
        backButton = view.findViewById(ViewIds.iv_back);
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        // Scoped to this fragment, so the same view model instance is returned when the view is
        // recreated.
        viewModel = new ViewModelProvider(this).get(ServerSettingsViewModel.class);
    }

    private void config(Bundle savedInstanceState) {
        viewModel.init();
        backButton.setOnClickListener(v -> viewModel.showServerOption());
    }

    private void initViewData() {
        // Clearing the list and resetting both indices first means a rebuild for a different
        // server cannot leave an index pointing at an unrelated row.
        items.clear();
        luminNameIndex = -1;
        remotePortIndex = -1;
        // Rows are appended top to bottom, so the order here is the order on screen. Visibility
        // and enabled conditions are passed as method references, not as current values.
        items.add(new Step(10));
        if (viewModel.isMinimServer()) {
            items.add(new MenuItem(StringResources.minimserver_rescan, viewModel::resetServerIfMinim).setVisibleWhen(viewModel::isOnlineMode));
            items.add(new Step(15).setEnabledWhen(viewModel::isOnlineMode));
        }
        items.add(new MenuItem(StringResources.reload_music_library, viewModel::notifyRescanEvent).setVisibleWhen(viewModel::isServerOnline));
        // For a USB server the list ends with a plain About row; every other server continues with
        // the library, device and remote-access sections.
        if (viewModel.isUsbServer()) {
            items.add(new Step(15));
            items.add(new MenuItem(StringResources.about, viewModel::showNonLuminAbout).setChecked());
        } else {
            items.add(new MenuItem(StringResources.update_music_library, viewModel::clearServerIndex).setVisibleWhen(viewModel::isOnlineFlag));
            items.add(new MenuItem(StringResources.remove_music_library, viewModel::notifyFirmwareCheckEvent).setVisibleWhen(viewModel::isOfflineWithoutRemote));
            if (viewModel.hasServerAddress()) {
                items.add(new Step(15));
                items.add(new ValueField(StringResources.upnp_search, viewModel::isSearchEnabled, viewModel::setSearchOnOff));
            }
            // Device-specific rows appear only while connected; otherwise a plain About row takes
            // their place.
            if (viewModel.isConnected()) {
                final ObjectBuilder<Boolean> activeVerifier = viewModel::hasStatusText;
                items.add(new Step(15).setEnabledWhen(activeVerifier));
                items.add(new MenuItem(StringResources.about, viewModel::showAbout).setVisibleWhen(activeVerifier).setChecked());
                items.add(new Request(StringResources.lumin_name));
                // The index is taken before the add, so it equals the caption's position: with
                // seven rows already present, the caption lands at index 7.
                luminNameIndex = items.size();
                // The formatter callback hands the caption's current title to setOverrideName.
                items.add(luminNameItem = new Caption(viewModel.getServerName()).setFormatter(obj -> viewModel.setOverrideName(((Caption) obj).getTitle())));
                items.add(new Request(StringResources.check_for_firmware_updates));
                // Labels and values are paired by position: yes maps to true and no maps to false.
                items.add(new Selector(new int[]{StringResources.yes, StringResources.no}, new Boolean[]{true, false}, viewModel::isAutoCheckFirmware, obj -> viewModel.setAutoCheckFirmware((Boolean) obj)));
                if (viewModel.isUpdateSupported()) {
                    items.add(new Request(StringResources.front_panel_display));
                    // This selector gets labels only, with an Integer getter and setter, unlike
                    // the yes/no selector above, which takes explicit Boolean values.
                    items.add(new Selector(new int[]{StringResources.bright, StringResources.normal, StringResources.dim, StringResources.off}, viewModel::getFpBrightness, obj -> viewModel.setFpBrightness((Integer) obj)));
                }
                if (viewModel.isRescanSupported()) {
                    items.add(new Request(StringResources.network_led));
                    items.add(new Selector(new int[]{StringResources.off, StringResources.on}, viewModel::getNetworkLedEnabled, obj -> viewModel.setNetworkLedEnabled((Boolean) obj)));
                }
                if (viewModel.isSmbLoginAllowed()) {
                    items.add(new Step(15));
                    items.add(new ValueField(StringResources.smb_require_login, viewModel::isSmbLoginRequested, obj -> viewModel.setSmbRequestLogin(obj)));
                    final Context context = getContext();
                    if (context != null) {
                        // A fixed name is formatted into both the login label and the password
                        // label.
                        final String serverName = "lumin";
                        final String login = String.format(context.getString(StringResources.login_s), serverName);
                        // Both credential rows are visible only while login is requested.
                        items.add(new Request(login).setVisibleWhen(viewModel::isSmbLoginRequested).setTimeoutSeconds(25).setRetryCount(0));
                        final String password = String.format(context.getString(StringResources.password_s), serverName);
                        items.add(new Request(password).setVisibleWhen(viewModel::isSmbLoginRequested).setTimeoutSeconds(25).setRetryCount(0));
                    }
                }
                if (viewModel.isServerSettingsEnabled()) {
                    items.add(new Step(15));
                    items.add(new MenuItem(StringResources.lumin_library_rescan, viewModel::resetDevice));
                }
            } else {
                items.add(new Step(15));
                items.add(new MenuItem(StringResources.about, viewModel::showNonLuminAbout).setChecked());
            }
            items.add(new Step(15));
            // One predicate drives the remote-access switch and gates every host and port row
            // after it, so those rows follow the switch together.
            final ObjectBuilder<Boolean> activeVerifier = viewModel::isRemoteModeEnabled;
            items.add(new ValueField(StringResources.remote_access, activeVerifier, obj -> viewModel.setRemoteMode(obj)));
            items.add(new Range(StringResources.remote_host).setEnabledWhen(activeVerifier));
            items.add(remoteHostItem = new Caption(viewModel.getRemoteHost()).setFormatter(obj -> viewModel.setRemoteHost(((Caption) obj).getTitle())).setActiveWhen(activeVerifier));
            items.add(new Range(StringResources.remote_port).setEnabledWhen(activeVerifier));
            // The index is taken before the add, so it points at the port caption that
            // updatePortItem later restores.
            remotePortIndex = items.size();
            items.add(remotePortItem = new Caption(viewModel.getPort2()).setFormatter(obj -> viewModel.setRemotePort(((Caption) obj).getTitle())).setNumeric().setActiveWhen(activeVerifier));
        }
    }

    private void updateAdapter() {
        // An existing SortableAdapter only receives the new items. Otherwise a MultiTypeAdapter
        // and a vertical LinearLayoutManager are installed, and with no context nothing is
        // attached and the list stays empty.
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
        // Does nothing before the views are bound, or before the first list build has installed an
        // adapter.
        if (recyclerView != null) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Observers are tied to this fragment as lifecycle owner, and the same boolRefreshObserver
     * serves four separate LiveData values.
     */
    private void resumeViewModel() {
        final AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        appSettings.currentServerUUID.observe(this, serverUuidObserver);
        appSettings.serverIsEnableRemoteModeLive.observe(this, boolRefreshObserver);
        appSettings.serverSearchOnOffLive.observe(this, boolRefreshObserver);
        appSettings.serverFPBrightnessLive.observe(this, intRefreshObserver);
        appSettings.serverNetworkLEDLive.observe(this, boolRefreshObserver);
        appSettings.serverSMBRequestLoginLive.observe(this, boolRefreshObserver);
        viewModel.serverUuidChanged.observe(this, serverNameObserver);
        viewModel.settingsUpdated.observe(this, focusObserver);
        viewModel.statusTextChanged.observe(this, stringRefreshObserver);
        viewModel.overrideNameChanged.observe(this, luminNameObserver);
        viewModel.invalidPortEvent.observe(this, invalidPortObserver);
        viewModel.rescanEvent.observe(this, reloadLibraryObserver);
        viewModel.firmwareCheckEvent.observe(this, removeLibraryObserver);
    }

    /**
     * Mirrors resumeViewModel entry for entry; any observer added there needs a matching removal
     * here, or it stays registered after onPause.
     */
    private void pauseViewModel() {
        final AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        appSettings.currentServerUUID.removeObserver(serverUuidObserver);
        appSettings.serverIsEnableRemoteModeLive.removeObserver(boolRefreshObserver);
        appSettings.serverSearchOnOffLive.removeObserver(boolRefreshObserver);
        appSettings.serverFPBrightnessLive.removeObserver(intRefreshObserver);
        appSettings.serverNetworkLEDLive.removeObserver(boolRefreshObserver);
        appSettings.serverSMBRequestLoginLive.removeObserver(boolRefreshObserver);
        viewModel.serverUuidChanged.removeObserver(serverNameObserver);
        viewModel.settingsUpdated.removeObserver(focusObserver);
        viewModel.statusTextChanged.removeObserver(stringRefreshObserver);
        viewModel.overrideNameChanged.removeObserver(luminNameObserver);
        viewModel.invalidPortEvent.removeObserver(invalidPortObserver);
        viewModel.rescanEvent.removeObserver(reloadLibraryObserver);
        viewModel.firmwareCheckEvent.removeObserver(removeLibraryObserver);
    }

    /**
     * Resets the port caption to the view model's port when the two differ; the invalid-port
     * dialog calls this when it closes. Nothing happens when the port row is absent, the port is
     * null, or the port is already shown.
     */
    public final void updatePortItem() {
        final ArrayList<Object> items = this.items;
        if (items.size() > remotePortIndex && remotePortIndex > 0) {
            final String port = viewModel.getPort2();
            final Object item = items.get(remotePortIndex);
            if (item instanceof Caption && port != null && !port.equals(((Caption) item).getTitle())) {
                ((Caption) item).setTitle(port);
                updateAdapter();
            }
        }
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
    public void onDestroyView() {
        super.onDestroyView();
        // The row models stay in items after the view is destroyed, so each retained caption is
        // flagged as detached.
        if (luminNameItem != null) luminNameItem.parentDetached = true;
        if (remoteHostItem != null) remoteHostItem.parentDetached = true;
        if (remotePortItem != null) remotePortItem.parentDetached = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscriptions exist only between onResume and onPause. LiveData delivers the latest
        // value on re-subscription, which is why handled events are reset to null.
        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeViewModel();
    }
}
