/*
 * Shows the about list for one renderer. Arguments from newInstance give the view model an id and
 * an info string. initViewData then turns the view model's address list into rows, and
 * updateAdapter hands that items list to the RecyclerView. Rows for public DNS and factory reset
 * appear only when the view model and the current renderer allow them. Three LiveData observers
 * are attached in onResume and removed in onPause. After a rebuild the address observer posts
 * null, and the reset dialog's dismiss listener does the same for currentRendererLive, so a replay
 * on the next resume is ignored.
 */
package com.drataro.upnpcontroller.view.setting;

import app.ConfigManager;
import app.renderer.RendererController;
import app.device.DeviceDetails;
import app.device.DeviceFilter;
import app.resource.BoolIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.RendererSettingsViewModel;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;
import app.settings.model.Track2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

public class AboutFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.h2";

    public RendererSettingsViewModel viewModel;
    /**
     * Holds row models of mixed types (Request, Track2, MenuItem, Step, Selector); every
     * updateAdapter call hands this same list object to the adapter.
     */
    public final ArrayList items = new ArrayList<>();

    public TextView titleView;
    public ImageView backButton;
    public RecyclerView recyclerView;
    /**
     * FactoryResetObserver sets and clears this, and onDestroyView clears it too; a non-null value
     * means a reset dialog is open, which stops a second TRUE from opening another one.
     */
    public AlertDialog resetDialog;

    // 创建一个工厂方法，可以通过传参创建 AboutFragment
    public static AboutFragment newInstance(String rendererId, String rendererInfo) {
        AboutFragment fragment = new AboutFragment();

        // 使用 Bundle 将参数传递给 Fragment
        Bundle arguments = new Bundle();
        String ID_KEY = "ID_KEY";
        arguments.putString(ID_KEY, rendererId);
        String ABOUT_KEY = "ABOUT_KEY";
        arguments.putString(ABOUT_KEY, rendererInfo);
        fragment.setArguments(arguments);

        return fragment; // 返回带有参数的 Fragment
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);

        // The order matters: findView and setupViewModel must run before config, because config
        // writes to titleView and recyclerView and passes the arguments into viewModel.
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    /**
     * Without arguments (a fragment not made through newInstance) no renderer id or info is passed
     * to the view model.
     */
    public void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String rendererId = bundle.getString("ID_KEY");
            String rendererInfo = bundle.getString("ABOUT_KEY");// 获取字符串数据
            viewModel.setRendererUuid(rendererId);
            viewModel.setRendererAddresses(rendererInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observers are active only between onResume and onPause; LiveData hands its latest value
        // to an observer when it is added again, which is why handled values are reset to null.
        resumeViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseViewModel();
    }

    @Override
    public void onDestroyView() {
        if (resetDialog != null) {
            // Closed without its dismiss listener, so currentRendererLive keeps its true and the
            // dialog opens again when the new view resumes.
            resetDialog.setOnDismissListener(null);
            resetDialog.dismiss();
            resetDialog = null;
        }
        super.onDestroyView();
    }


    public void findView(View parent) {
        titleView = parent.findViewById(ViewIds.tv_title);
        backButton = parent.findViewById(ViewIds.iv_back);
        recyclerView = parent.findViewById(ViewIds.rv_list);
    }

    public void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(RendererSettingsViewModel.class);
    }

    public void config(Bundle savedInstanceState) {
        readArguments();
        initViewData();

        updateAdapter();

        titleView.setText(StringResources.about);
        backButton.setOnClickListener((theView) -> {
            viewModel.openRendererAbout();
        });
    }

    public void initViewData() {
        // init runs before the addresses are read, both on the first build and on every rebuild
        // triggered by dataObserver.
        viewModel.init();
        items.clear();

        items.add(new Request(""));
        ArrayList addresses = viewModel.getRendererAddresses();
        if (addresses != null) {
            // Each entry is split at its first tab into a label and a value, e.g. "Model<tab>X100"
            // gives Track2("Model", "X100"); any later tab stays in the value, and an entry with
            // no tab becomes a plain MenuItem.
            for (Object item : addresses) {
                String str = (String) item;
                int pos = str.indexOf("\t");
                if (pos >= 0) {
                    String name = str.substring(0, pos);
                    String text = str.substring(pos + 1);
                    items.add(new Track2(name, text));
                    // The release-note link goes right after a row whose label is exactly "Release
                    // date", so a label spelled differently drops the link; the support check is
                    // repeated for each such row.
                    if (name.equals("Release date") && isReleaseNoteSupported()) {
                        items.add(new MenuItem(StringResources.setting_release_note, () -> viewModel.openReleaseNotes())
                                .setSelected());
                    }
                } else {
                    items.add(new MenuItem(str));
                }
            }
        }

        // The selector reads and writes through view model callbacks instead of holding a value,
        // so dnsObserver only has to re-bind the rows to show a change.
        if (viewModel.supportsMagicAudio18()) {
            items.add(new Step(15));
            items.add(new Request(StringResources.use_google_dns));
            items.add(new Selector(new int[]{StringResources.off, StringResources.on}, () -> viewModel.isRendererPublicDns(), value -> viewModel.setRendererPublicDns((Boolean) value)));
        }

        // The reset row needs both the app-level check and supportsMagicAudio12; its action calls
        // publishCurrentRenderer, and the confirmation dialog is shown separately by resetObserver
        // when currentRendererLive becomes TRUE.
        if (isFactoryResetSupported()) {
            if (viewModel.supportsMagicAudio12()) {
                items.add(new Step(15));
                items.add(new MenuItem(StringResources.press_and_hold_to_factory_reset).setAction(() -> viewModel.publishCurrentRenderer()));
            }
        }
    }

    /**
     * Returns true only if the fragment has a context, the boolean resource is on, a renderer is
     * current, and DeviceFilter.isPermittedBasic accepts that renderer.
     */
    public boolean isFactoryResetSupported() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        if (!context.getResources().getBoolean(BoolIds.setting_support_factory_reset)) {
            return false;
        }

        DeviceDetails deviceDetails = RendererController.getInstance().getCurrentRenderer();
        if (deviceDetails == null) {
            return false;
        }

        if (!DeviceFilter.isPermittedBasic(deviceDetails)) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same chain as isFactoryResetSupported, but with its own resource flag and
     * DeviceFilter.isPermittedStrictV3.
     */
    public boolean isReleaseNoteSupported() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        if (!context.getResources().getBoolean(BoolIds.setting_support_show_release_note)) {
            return false;
        }

        DeviceDetails deviceDetails = RendererController.getInstance().getCurrentRenderer();
        if (deviceDetails == null) {
            return false;
        }

        if (!DeviceFilter.isPermittedStrictV3(deviceDetails)) {
            return false;
        }

        return true;
    }

    /**
     * Reuses an existing SortableAdapter by giving it the items list again; otherwise it attaches
     * a new MultiTypeAdapter and layout manager. Without a context nothing is attached, so no rows
     * show until a later call succeeds.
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

    public final Observer<Boolean> dataObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isHeader) {
            // Null is the value posted below, so skipping it keeps that post from starting a
            // second rebuild; any non-null value, true or false, rebuilds the list.
            if (isHeader != null) {
                initViewData();
                updateAdapter();
                viewModel.addressesLiveData.postValue(null);
            }
        }
    };

    /**
     * Only re-binds the rows already in items and does not rerun initViewData, so rows that
     * initViewData includes or leaves out stay as they are.
     */
    private void refreshList() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens or closes the factory-reset dialog as currentRendererLive changes.
     */
    public final Observer<Boolean> resetObserver = new FactoryResetObserver(this);

    public final Observer<Boolean> dnsObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean show) {
            if (show != null) {
                refreshList();
            }
        }
    };

    /**
     * Must remove exactly the observers that resumeViewModel adds; currentPublicDNSLive belongs to
     * the app-wide config, so an observer left on it would stay until this fragment's lifecycle
     * ends.
     */
    public void pauseViewModel() {
        viewModel.addressesLiveData.removeObserver(dataObserver);
        viewModel.currentRendererLive.removeObserver(resetObserver);
        ConfigManager.getInstance().getAppConfig().currentPublicDNSLive.removeObserver(dnsObserver);
    }

    public void resumeViewModel() {
        viewModel.addressesLiveData.observe(this, dataObserver);
        viewModel.currentRendererLive.observe(this, resetObserver);
        ConfigManager.getInstance().getAppConfig().currentPublicDNSLive.observe(this, dnsObserver);
    }
}
