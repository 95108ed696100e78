/*
 * Builds a settings screen of digital audio output options for the current renderer, backed by a
 * fragment-scoped RendererOutputViewModel. onCreateView finds the views and obtains the view
 * model, then config initialises it, fills settingItems with header (Request) and choice
 * (Selector) pairs according to what the view model reports as supported, and hands that list to
 * the RecyclerView adapter. Each Selector reads and writes its value through lambdas that call the
 * view model. While the fragment is resumed, observers on AppSettings live values and on the view
 * model's rendererChangedLive forward renderer UUID changes and redraw the list; onPause removes
 * the same observer instances.
 */
package com.drataro.upnpcontroller.view.setting;

import app.ConfigManager;
import app.model.ObjectBuilder;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.RendererOutputViewModel;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings2.AppSettings;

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

public class AudioOutputSettingFragment extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.zc";

    /**
     * Item list shown by the RecyclerView; initViewData refills it in place and updateAdapter
     * passes this same list to the adapter, while refreshList only notifies the adapter without
     * rebuilding it.
     */
    public final ArrayList settingItems;

    public TextView titleView;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public RendererOutputViewModel viewModel;
    /**
     * The three observers are created once in the constructor so pauseViewModel can remove exactly
     * the instances resumeViewModel registered.
     */
    public Observer rendererUuidObserver;
    public Observer outputEnableObserver;
    public Observer outputModeObserver;


    /**
     * init runs before initViewData, which queries the view model's support checks; findView must
     * already have run because this uses titleView and recyclerView.
     */
    private void config(Bundle bundle) {
        this.viewModel.init();
        this.initViewData();
        this.updateAdapter();
        this.titleView.setText(StringResources.digital_audio_output_setting);
        // The back icon asks the view model to open the output settings rather than popping this
        // fragment itself.
        this.backButton.setOnClickListener(view -> {
            this.viewModel.openOutputSettings();
        });
    }

    private void findView(View view) {
        this.titleView = (TextView) view.findViewById(ViewIds.tv_title);
        this.backButton = (ImageView) view.findViewById(ViewIds.iv_back);
        this.recyclerView = (RecyclerView) view.findViewById(ViewIds.rv_list);
    }

    /**
     * Produces Request/Selector pairs in three blocks: the USB/SPDIF mode choice when audio
     * version 2.1 is supported, four output on/off toggles when a USB device is supported, and a
     * single "auto" USB audio output choice when 2.1 is not supported. For example, with both
     * supported the list has 2 + 8 = 10 items; with neither it has 2.
     */
    private void initViewData() {
        final boolean supportsV21 = this.viewModel.supportsAudioVersion21();

        // Clearing first lets this run again without duplicating items.
        this.settingItems.clear();

        if (supportsV21) {
            this.settingItems.add(
                    new Request(StringResources.usb__or__spdif_mode)
            );
            // Labels pair with the value array by position, so USB selects TRUE and S/PDIF selects
            // FALSE for setUsbSpdifMode.
            this.settingItems.add(new Selector(
                    new int[]{StringResources.usb, StringResources.spdif},
                    new Boolean[]{Boolean.TRUE, Boolean.FALSE},

                    () -> this.viewModel.isUsbSpdifMode(),
                    value -> this.viewModel.setUsbSpdifMode((Boolean) value)
            ));
        }

        final boolean supportsUsb = this.viewModel.isSupportedUsbDevice();

        if (supportsUsb) {
            final AudioOutputSettingFragment finalThis = this;
            // The output items stay enabled unless the USB mode is selected
            final ObjectBuilder enabledCondition = () -> {
                if (supportsV21) {
                    return finalThis.viewModel.isUsbSpdifMode() != Boolean.TRUE;
                }
                return true;
            };

            this.settingItems.add(
                    new Request(StringResources.coaxial_bnc_output)
                            .setEnabledWhen(enabledCondition)
            );
            // Unlike the mode selector, no value array is given; the setter casts the chosen value
            // to Boolean, and the same condition drives both the header's enabled state and
            // setCheckedWhen.
            this.settingItems.add(
                    new Selector(
                            new int[]{StringResources.off, StringResources.on},

                            () -> this.viewModel.isBncOutputEnabled(),
                            value -> this.viewModel.setBncEnabled((Boolean) value)
                    ).setCheckedWhen(enabledCondition)
            );

            this.settingItems.add(
                    new Request(StringResources.coaxial_rca_output)
                            .setEnabledWhen(enabledCondition)
            );
            this.settingItems.add(
                    new Selector(
                            new int[]{StringResources.off, StringResources.on},

                            () -> this.viewModel.isCoaxialOutputEnabled(),
                            value -> this.viewModel.setCoaxialEnabled((Boolean) value)
                    ).setCheckedWhen(enabledCondition)
            );

            this.settingItems.add(
                    new Request(StringResources.aes_output)
                            .setEnabledWhen(enabledCondition)
            );
            this.settingItems.add(
                    new Selector(
                            new int[]{StringResources.off, StringResources.on},

                            () -> this.viewModel.isAesOutputEnabled(),
                            value -> this.viewModel.setAesEnabled((Boolean) value)
                    ).setCheckedWhen(enabledCondition)
            );


            this.settingItems.add(
                    new Request(StringResources.optical_output)
                            .setEnabledWhen(enabledCondition)
            );
            this.settingItems.add(
                    new Selector(
                            new int[]{StringResources.off, StringResources.on},

                            () -> this.viewModel.isOpticalOutputEnabled(),
                            value -> this.viewModel.setOpticalEnabled((Boolean) value)
                    ).setCheckedWhen(enabledCondition)
            );
        }

        // This fallback uses an Integer output index instead of a Boolean, with "auto" as its only
        // label.
        if (!supportsV21) {
            this.settingItems.add(
                    new Request(StringResources.usb_audio_output)
            );
            this.settingItems.add(
                    new Selector(
                            new int[]{StringResources.auto,},
                            () -> this.viewModel.getDefaultOutputIndex(),
                            value -> this.viewModel.setDefaultOutputIndex((Integer) value)
                    )
            );
        }
    }

    /**
     * Must mirror resumeViewModel; the single outputEnableObserver is registered on five live
     * values, so it is removed from each of them.
     */
    private void pauseViewModel() {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        appConfig.currentRendererUUID.removeObserver(this.rendererUuidObserver);

        appConfig.rendererOutputEnableAes.removeObserver(this.outputEnableObserver);
        appConfig.rendererOutputEnableCoaxial.removeObserver(this.outputEnableObserver);
        appConfig.rendererOutputEnableBnc.removeObserver(this.outputEnableObserver);
        appConfig.rendererOutputEnableOptical.removeObserver(this.outputEnableObserver);
        appConfig.rendererUSBSPDIFModeLive.removeObserver(this.outputEnableObserver);

        this.viewModel.rendererChangedLive.removeObserver(this.outputModeObserver);
    }

    /**
     * Tolerates a missing RecyclerView or adapter, for example when updateAdapter attached none
     * because getContext returned null.
     */
    private void refreshList() {
        if (this.recyclerView != null) {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The fragment is the lifecycle owner, and onPause removes these observers again.
     */
    private void resumeViewModel() {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        appConfig.currentRendererUUID.observe(this, this.rendererUuidObserver);

        appConfig.rendererOutputEnableAes.observe(this, this.outputEnableObserver);
        appConfig.rendererOutputEnableCoaxial.observe(this, this.outputEnableObserver);
        appConfig.rendererOutputEnableBnc.observe(this, this.outputEnableObserver);
        appConfig.rendererOutputEnableOptical.observe(this, this.outputEnableObserver);
        appConfig.rendererUSBSPDIFModeLive.observe(this, this.outputEnableObserver);

        this.viewModel.rendererChangedLive.observe(this, this.outputModeObserver);
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so a recreated view gets the
     * same instance while the fragment lives.
     */
    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(RendererOutputViewModel.class);
    }

    /**
     * Reuses an existing SortableAdapter by handing it the items; otherwise it creates a
     * MultiTypeAdapter with a linear layout, and attaches nothing when there is no context yet.
     */
    private void updateAdapter() {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

        if (adapter instanceof SortableAdapter) {
            SortableAdapter sortableAdapter = (SortableAdapter) adapter;
            sortableAdapter.setItems(this.settingItems);
            return;
        }

        Context context = this.getContext();
        if (context != null) {
            this.recyclerView.setAdapter(
                    new MultiTypeAdapter(
                            this.settingItems,
                            UiUtils.createAdapterFactoryMap(context)
                    )
            );
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public AudioOutputSettingFragment() {
        ArrayList arrayList = new ArrayList();
        this.settingItems = arrayList;

        this.rendererUuidObserver = new Observer() {
            public void onUuidChanged(String rendererUuid) {
                // Forwards each renderer UUID change to the view model.
                AudioOutputSettingFragment.this.viewModel.setRendererUuid(rendererUuid);
            }

            @Override
            public void onChanged(Object object) {
                this.onUuidChanged((String) object);
            }
        };

        this.outputEnableObserver = new Observer() {
            public void onOutputEnableChanged(Boolean enabled) {
                // A null value is ignored and triggers no redraw.
                if (enabled != null) {
                    AudioOutputSettingFragment.this.refreshList();
                }
            }

            @Override
            public void onChanged(Object object) {
                this.onOutputEnableChanged((Boolean) object);
            }
        };

        this.outputModeObserver = new Observer() {
            public void onOutputModeChanged(Boolean modeUsbSpdif) {
                if (modeUsbSpdif != null) {
                    AudioOutputSettingFragment.this.refreshList();
                    // Resets rendererChangedLive to null after redrawing; when that null is
                    // delivered back to this observer, the null check stops it, so the reset does
                    // not loop.
                    AudioOutputSettingFragment.this.viewModel.rendererChangedLive.postValue(null);
                }
            }

            @Override
            public void onChanged(Object object) {
                this.onOutputModeChanged((Boolean) object);
            }
        };
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = layoutInflater.inflate(LayoutIds.fragment_setting, viewGroup, false);
        this.findView(view);
        this.setupViewModel();
        this.config(bundle);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the observation started in onResume.
        this.pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers observers each time the fragment resumes, pairing with the removal in onPause.
        this.resumeViewModel();
    }
}
