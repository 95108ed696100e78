/*
 * Shows and edits the settings of one renderer as a RecyclerView list of row model objects, backed
 * by RendererViewModel and the app-wide LiveData settings in AppSettings. initViewData fills the
 * items list with either the full set of rows or a short basic set, depending on
 * viewModel.isReady(). setupAdapter then binds that list to the view. Later LiveData changes
 * either redraw the existing rows through refreshList or rebuild parts of the list. Observers are
 * attached in onResume and removed in onPause. The view model is activated and deactivated by the
 * back-stack listener and by the view lifecycle.
 */
package com.drataro.upnpcontroller.view.setting;

import app.ConfigManager;
import app.renderer.RendererController;
import app.device.BitDepthMode;
import app.device.DeviceDetails;
import app.device.DeviceFilter;
import app.device.DsdMode;
import app.device.SampleRate;
import app.device.OutputMode;
import app.settings.model.Caption;
import app.settings.model.ItemGroup;
import app.settings.model.MenuItem;
import app.settings.model.ProgressBar2;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;
import app.settings.model.TopProgressBar;
import app.settings.model.ValueField;
import app.model.AudioOutput;
import app.model.Callback2;
import app.model.ClockSource;
import app.model.MqaMode;
import app.model.ObjectBuilder;
import app.model.StreamMode;
import app.resource.BoolIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import app.settings.RendererViewModel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.List;

import util.log.Logger2;
import util.log.UiUtils;

/**
 * The screen is tied to one renderer id, passed in its arguments. Its mutable state is touched
 * from LiveData observers, lifecycle callbacks and View.postDelayed callbacks, and all of these
 * run on the main thread.
 */
public class SettingFragment extends Fragment {

    /**
     * Serves two purposes: it is the back-stack entry name that backStackListener compares
     * against, and it is the tag passed to Logger2. The listener treats this screen as on top only
     * when the topmost entry was pushed under exactly this string.
     */
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.e7";

    /**
     * Holds the volume warning dialog that is currently showing, or null. Only
     * VolumeWarningObserver writes it: it creates the dialog when the field is null and clears the
     * field again in the dismiss listener, so at most one warning exists at a time.
     */
    public Dialog warningDialog;
    /**
     * Set in setupViewModel before config runs. Every observer, row lambda and lifecycle callback
     * below dereferences it without a null check, so it must be assigned before any of them can
     * run.
     */
    public RendererViewModel viewModel;
    public View rootView;
    public TextView titleView;
    public ImageView backButton;
    public RecyclerView listView;
    /**
     * True from onSaveInstanceState until the next onCreateView or onResume. onDestroyView passes
     * the current value to viewModel.onVolumeControlChanged.
     */
    public boolean stateSaved;
    /**
     * Turned off while a slider row is being touched: the rows' setSpec callbacks go through
     * setRefreshEnabled. While this is false, refreshList does not redraw and sets refreshPending
     * instead.
     */
    public boolean canRefresh = true;
    /**
     * Records that a redraw was skipped because canRefresh was false. A completed refreshList or
     * setupAdapter clears it. setRefreshEnabled checks it to decide whether to schedule a deferred
     * redraw.
     */
    public boolean refreshPending = false;
    /**
     * Row models in display order, handed to the list adapter. A hidden row is stored as a null
     * placeholder so that slot positions stay fixed; items.get(nameItemIndex) and items.set(2, …)
     * depend on that. Both build methods clear and refill this same list rather than replacing it.
     */
    public final ArrayList<Object> items = new ArrayList<>();

    /**
     * The re-sampling on/off Selector from the last full build, or null when the build skipped
     * re-sampling. removeItemsAfterResampling searches for this marker, and addResamplingItems
     * skips the entrance rows while it is set.
     */
    public Object resamplingItem;
    /**
     * The footer row at the end of items. addResamplingItems takes it out before appending detail
     * rows and puts it back afterwards so that it stays last. removeItemsAfterResampling leaves it
     * in place.
     */
    public Object spacerItem;
    /**
     * The renamable name row from the last full build; its formatter forwards the edited title to
     * viewModel.renameRenderer. It stays null until buildSettingsItems has run.
     */
    public Caption nameItem;

    /**
     * Keeps the view model active only while the topmost back-stack entry is named TAG. An empty
     * back stack, or any other entry on top, deactivates it. The listener is added in config and
     * removed in onDestroyView, and it does nothing once the fragment has no activity.
     */
    public final FragmentManager.OnBackStackChangedListener backStackListener =
            () -> {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    final FragmentManager manager = activity.getSupportFragmentManager();
                    int backEntryCount = manager.getBackStackEntryCount();
                    // The count check keeps getBackStackEntryAt from being called with -1. For
                    // example, with three entries it reads index 2, the most recent one.
                    boolean topEntry = backEntryCount > 0 && TAG.equals(manager.getBackStackEntryAt(backEntryCount - 1).getName());
                    if (topEntry) {
                        viewModel.activate();
                    } else {
                        viewModel.deactivate();
                    }
                }
            };

    //列表中「關於」項目的位置
    public final int headerIndex = 2;

    //代表播放器名稱的項目
    public final int nameItemIndex = 3 + 1;

    /**
     * 建立並返回一個新的 {@link SettingFragment} 實例，這個方法應該用來取代直接使用建構子，能確保傳遞函式於 Fragment 重建時也能被正確取得。
     * Create and return a new {@link SettingFragment} instance.
     * This method should be used instead of the constructor to
     * ensure arguments are retained when the fragment is re-created.
     *
     * @param rendererUUID 播放器識別用，用來區分不同播放器的唯一識別碼 / The unique identifier for the renderer instance<br>
     * @param cachedName   快取的播放器名稱 / Cached renderer name for quick display<br>
     * @return 一個新的 {@link SettingFragment} 實例 / A new {@link SettingFragment} instance<br>
     */
    public static SettingFragment newInstance(final String rendererUUID,
                                              final String cachedName) {
        // The two keys must match readArguments. ID_KEY carries the renderer id and ABOUT_KEY the
        // cached name, and config later applies both to the view model.
        final SettingFragment fragment = new SettingFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("ID_KEY", rendererUUID);
        arguments.putString("ABOUT_KEY", cachedName);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Points the view model at whichever renderer the app config marks as current. Because
     * LiveData hands the current value to a newly attached observer, this also runs on every
     * onResume, and a null id is passed on as it is.
     */
    public final Observer<String> uuidObserver = new Observer<String>() {
        @Override
        public void onChanged(String deviceUUID) {
            viewModel.setRendererId(deviceUUID);
        }
    };

    /**
     * Redraws the rows when the volume control mode changes. The LEEDH and max volume rows check
     * getVolumeControlMode through lambdas when they are redrawn. A null value is ignored.
     */
    public final Observer<OutputMode> volumeControlModeObserver = volumeControlMode -> {
        if (volumeControlMode != null) {
            refreshList();
        }
    };

    /**
     * Attached only to rendererResamplingEnable. Unlike the other setting observers it changes
     * which rows exist, because the detail rows below the on/off selector are present only while
     * re-sampling is on.
     */
    public final Observer<Boolean> resamplingEnableObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean enable) {
            if (enable != null
                    && listView != null
                    && listView.getAdapter() != null
                    && null != resamplingItem
                    && items.contains(resamplingItem)
                    && hasSamplingSupport()
                    && viewModel.hasSleepSupport()) {
                // This runs only once the list has an adapter and holds the resampling selector;
                // otherwise the full build adds these rows itself. Removing the old rows first
                // and then re-adding keeps the on/off selector in place and swaps only the rows
                // below it. The delivered value itself is not used: addResamplingItems reads
                // getResamplingEnable() instead.
                removeItemsAfterResampling();
                addResamplingItems();
                refreshList();
            }
        }
    };

    /**
     * One instance serves every integer setting attached in resumeViewModel. A null value is
     * skipped; any other value redraws all rows, since the observer does not know which row
     * belongs to the changed setting.
     */
    public final Observer<Integer> intSettingObserver = value -> {
        if (value != null) {
            refreshList();
        }
    };

    /**
     * The boolean counterpart of intSettingObserver. It also receives the renderer capability
     * flags, but it only redraws the existing rows; rows are added or removed only by a rebuild
     * such as the one in titleObserver.
     */
    public final Observer<Boolean> boolSettingObserver = value -> {
        if (value != null) {
            refreshList();
        }
    };

    /**
     * The same redraw-only handling for the two clock-source string settings.
     */
    public final Observer<String> stringSettingObserver = value -> {
        if (value != null) {
            refreshList();
        }
    };

    /**
     * Runs when the view model reports a renderer id change. It rebuilds items from scratch (full
     * or basic, depending on readiness), binds them to the adapter, and only then sets the title.
     * Unlike the other observers it does not skip a null value.
     */
    public Observer<String> titleObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            initViewData();
            setupAdapter();
            titleView.setText(viewModel.getRendererName());
        }
    };

    /**
     * Handles nameChanged events. After rebuilding the About row it posts null back to the source.
     * When the observer is attached again on the next onResume, LiveData replays that null and the
     * null check ignores it, so the same change is not handled twice.
     */
    public Observer<Boolean> aboutObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean changed) {
            if (changed != null) {
                refreshAboutEntry();
                viewModel.nameChanged.postValue(null);
            }
        }
    };

    /**
     * Handles nameEdited events. It always updates the title bar. When slot 4 holds a Caption
     * whose title differs, it writes the new name into that Caption and rebinds; an equal title
     * skips the rebind. Posting null afterwards consumes the event, as in aboutObserver.
     */
    public Observer<Boolean> nameChangeObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean changed) {
            if (changed != null) {
                final String curName = viewModel.getRendererName();
                titleView.setText(curName);
                if (items.size() > nameItemIndex) {
                    final Object nameItem = items.get(nameItemIndex);
                    // A null name leaves the Caption untouched, although the title view above has
                    // already been given that null.
                    if (nameItem instanceof Caption && null != curName) {
                        final Caption caption = (Caption) nameItem;
                        // 名稱不同時才刷新列表名稱
                        if (!curName.equals(caption.getTitle())) {
                            caption.setTitle(curName);
                            setupAdapter();
                        }
                    }
                }
                viewModel.nameEdited.postValue(null);
            }
        }
    };

    /**
     * Handles editDone events: moves focus to the root view and consumes the event by posting
     * null. The Boolean is checked only for null; its value is not used.
     */
    public Observer<Boolean> focusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean pause) {
            if (pause != null) {
                rootView.requestFocus();
                viewModel.editDone.postValue(null);
            }
        }
    };

    /**
     * Handles balanceChanged events with a redraw that is subject to canRefresh, then consumes the
     * event by posting null.
     */
    public Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean change) {
            if (change != null) {
                refreshList();
                viewModel.balanceChanged.postValue(null);
            }
        }
    };

    /**
     * Receives volumeReset values. TRUE opens the warning dialog if none is showing, and any other
     * non-TRUE value dismisses an open one. The dialog's dismiss listener clears warningDialog and
     * posts null to volumeReset.
     */
    public Observer<Boolean> warningObserver = new VolumeWarningObserver(this);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);

        //顯示這個頁面時便不再需要保存狀態了
        //show this fragment anytime means state saved already invalid.
        stateSaved = false;

        // The order of these calls matters. findView must come first because config wires
        // backButton, and setupViewModel must come before config because readArguments writes into
        // the view model.
        findView(view);

        setupViewModel();

        // savedInstanceState is passed on but not read; the renderer id comes from the fragment
        // arguments.
        config(savedInstanceState);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listener added in config, so that back-stack changes after the view is gone
        // cannot activate the view model again.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final FragmentManager manager = activity.getSupportFragmentManager();
            manager.removeOnBackStackChangedListener(backStackListener);
        }

        //視圖消滅時，不再需要接收訂閱
        //view destroyed, need to deactivate.
        viewModel.deactivate();

        // The flag is true here when the view is being torn down after onSaveInstanceState, and
        // false otherwise.
        viewModel.onVolumeControlChanged(stateSaved);

        // nameItem is set only by a full build, so it is still null when only the basic rows were
        // ever shown.
        if (null != nameItem) {
            nameItem.parentDetached = true;
        }
    }

    /**
     * 頁面恢復時重新訂閱設定資料。<br>
     * Called when the fragment resumes; observes the settings data again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground makes an earlier save stale, so the flag is cleared before
        // the observers are attached again.
        stateSaved = false;
        // Observers are attached only between onResume and onPause. Each LiveData replays its
        // current value on attachment, so the list redraws on every resume, and events that were
        // already consumed arrive as null.
        resumeViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches everything attached in onResume, so no redraw or rebuild runs while the
        // fragment is paused.
        pauseViewModel();
    }

    /**
     * Called to save UI state information to the provided `outState` {@link Bundle}. This is called
     * before the fragment is stopped and may be called before the fragment is destroyed.
     *
     * @param outState The {@link Bundle} in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onDestroyView reads this flag; onCreateView and onResume clear it again.
        stateSaved = true;
    }

    private void findView(@NonNull final View view) {
        // These views must exist in the fragment_setting layout. rootView, titleView and
        // backButton are later used without null checks, while listView is checked in refreshList.
        rootView = view.findViewById(ViewIds.cl_root);
        titleView = view.findViewById(ViewIds.tv_title);
        backButton = view.findViewById(ViewIds.iv_back);
        listView = view.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        // ViewModelProvider scopes the view model to this fragment, so the same instance is
        // returned when the view is recreated, for example after a configuration change.
        viewModel = new ViewModelProvider(this).get(RendererViewModel.class);
    }

    private void resumeViewModel() {
        // Every observe call here needs a matching removeObserver with the same observer instance
        // in pauseViewModel; adding a source here without removing it there keeps it attached
        // while paused. Several observers serve many sources at once.
        final AppSettings config = ConfigManager.getInstance().getAppConfig();

        config.currentRendererUUID.observe(this, uuidObserver);
        config.rendererVolumeControlMode.observe(this, volumeControlModeObserver);
        config.rendererFPBrightnessLive.observe(this, intSettingObserver);
        config.rendererFPModeLive.observe(this, intSettingObserver);
        config.rendererSleepLive.observe(this, intSettingObserver);
        config.rendererNetworkLEDEnableLive.observe(this, boolSettingObserver);
        config.rendererLeedhVolLive.observe(this, boolSettingObserver);
        config.rendererMaxVolLive.observe(this, intSettingObserver);
        config.rendererAnalogBalanceLive.observe(this, intSettingObserver);
        config.rendererAnalogAudioLevelLive.observe(this, intSettingObserver);
        config.rendererNetworkLEDEnableLive.observe(this, boolSettingObserver);
        config.rendererDeemphasis.observe(this, boolSettingObserver);
        config.rendererDigitalOutLive.observe(this, intSettingObserver);
        config.rendererMQAMode.observe(this, intSettingObserver);
        config.rendererMagicPlayEnableLive.observe(this, boolSettingObserver);
        config.rendererRoonEnableLive.observe(this, boolSettingObserver);
        config.rendererSpotifyEnableLive.observe(this, boolSettingObserver);
        config.rendererSongCastEnableLive.observe(this, boolSettingObserver);
        config.rendererPlaybackClkSource.observe(this, stringSettingObserver);
        config.rendererOutputClkSource.observe(this, stringSettingObserver);
        config.rendererUSFilterDSDLive.observe(this, boolSettingObserver);
        // This is the only config source with its own observer, because switching re-sampling on
        // or off changes which rows exist.
        config.rendererResamplingEnable.observe(this, resamplingEnableObserver);
        config.rendererResamplingDSD2PCMLive.observe(this, intSettingObserver);
        config.rendererResamplingDSDFreqLive.observe(this, intSettingObserver);
        config.rendererResamplingDataUpdate.observe(this, intSettingObserver);
        config.rendererResamplingBitDepthLive.observe(this, intSettingObserver);
        config.currentRendererSupportTidal.observe(this, boolSettingObserver);
        config.currentRendererSupportVeltabex.observe(this, boolSettingObserver);
        config.currentRendererSupportBrivaLor.observe(this, boolSettingObserver);
        config.currentRendererSupportBrivaLorUI.observe(this, boolSettingObserver);
        config.currentRendererSupportAmazon.observe(this, boolSettingObserver);
        config.currentRendererSupportAmazonUI.observe(this, boolSettingObserver);
        config.currentRendererSupportRadio.observe(this, boolSettingObserver);
        config.currentRendererSupportSpotiy.observe(this, boolSettingObserver);
        config.currentRendererSupportPlex.observe(this, boolSettingObserver);

        // View model events. idChanged triggers a full rebuild, and the others trigger targeted
        // updates. Each handler posts null back to its source once it has handled a non-null
        // value. The volume warning is the exception: it posts null only when the dialog is
        // dismissed.
        viewModel.idChanged.observe(this, titleObserver);
        viewModel.nameChanged.observe(this, aboutObserver);
        viewModel.nameEdited.observe(this, nameChangeObserver);
        viewModel.editDone.observe(this, focusObserver);
        viewModel.balanceChanged.observe(this, refreshObserver);
        viewModel.volumeReset.observe(this, warningObserver);
    }

    private void pauseViewModel() {
        // This must mirror resumeViewModel source by source and observer by observer.
        final AppSettings config = ConfigManager.getInstance().getAppConfig();
        config.currentRendererUUID.removeObserver(uuidObserver);
        config.rendererVolumeControlMode.removeObserver(volumeControlModeObserver);
        config.rendererFPBrightnessLive.removeObserver(intSettingObserver);
        config.rendererFPModeLive.removeObserver(intSettingObserver);
        config.rendererSleepLive.removeObserver(intSettingObserver);
        config.rendererNetworkLEDEnableLive.removeObserver(boolSettingObserver);
        config.rendererLeedhVolLive.removeObserver(boolSettingObserver);
        config.rendererMaxVolLive.removeObserver(intSettingObserver);
        config.rendererAnalogBalanceLive.removeObserver(intSettingObserver);
        config.rendererAnalogAudioLevelLive.removeObserver(intSettingObserver);
        config.rendererNetworkLEDEnableLive.removeObserver(boolSettingObserver);
        config.rendererDeemphasis.removeObserver(boolSettingObserver);
        config.rendererDigitalOutLive.removeObserver(intSettingObserver);
        config.rendererMQAMode.removeObserver(intSettingObserver);
        config.rendererMagicPlayEnableLive.removeObserver(boolSettingObserver);
        config.rendererRoonEnableLive.removeObserver(boolSettingObserver);
        config.rendererSpotifyEnableLive.removeObserver(boolSettingObserver);
        config.rendererSongCastEnableLive.removeObserver(boolSettingObserver);
        config.rendererPlaybackClkSource.removeObserver(stringSettingObserver);
        config.rendererOutputClkSource.removeObserver(stringSettingObserver);
        config.rendererUSFilterDSDLive.removeObserver(boolSettingObserver);
        config.rendererResamplingEnable.removeObserver(resamplingEnableObserver);
        config.rendererResamplingDSD2PCMLive.removeObserver(intSettingObserver);
        config.rendererResamplingDSDFreqLive.removeObserver(intSettingObserver);
        config.rendererResamplingDataUpdate.removeObserver(intSettingObserver);
        config.rendererResamplingBitDepthLive.removeObserver(intSettingObserver);
        config.currentRendererSupportTidal.removeObserver(boolSettingObserver);
        config.currentRendererSupportVeltabex.removeObserver(boolSettingObserver);
        config.currentRendererSupportBrivaLor.removeObserver(boolSettingObserver);
        config.currentRendererSupportBrivaLorUI.removeObserver(boolSettingObserver);
        config.currentRendererSupportAmazon.removeObserver(boolSettingObserver);
        config.currentRendererSupportAmazonUI.removeObserver(boolSettingObserver);
        config.currentRendererSupportRadio.removeObserver(boolSettingObserver);
        config.currentRendererSupportSpotiy.removeObserver(boolSettingObserver);
        config.currentRendererSupportPlex.removeObserver(boolSettingObserver);

        viewModel.idChanged.removeObserver(titleObserver);
        viewModel.nameChanged.removeObserver(aboutObserver);
        viewModel.nameEdited.removeObserver(nameChangeObserver);
        viewModel.editDone.removeObserver(focusObserver);
        viewModel.balanceChanged.removeObserver(refreshObserver);
        viewModel.volumeReset.removeObserver(warningObserver);
    }

    /**
     * Enumeration of formatted label keys used for display strings
     */
    public enum FormatLabelKey {
        /**
         * Keys for the labels built by getFormatLabel. Each constant selects one fixed number
         * together with a localized resource string; for example, STR_352K8 yields 352.8 joined
         * with the k_hz text.
         */
        STR_DSD512,
        STR_DSD256,
        STR_DSD128,
        STR_DSD64,
        STR_DOP64,
        STR_384K,
        STR_352K8,
        STR_192K,
        STR_176K4,
        STR_96K,
        STR_88K2,
        STR_48K,
        STR_44K1,
        STR_NATIVE
    }

    /**
     * <p>
     * Retrieves the formatted label for the given {@link FormatLabelKey}.
     * <p>
     * 根據給定的 {@link FormatLabelKey} 取得對應的格式化標籤。<br>
     * 此方法會將抽象的格式鍵轉換為實際顯示用的字串資源。<br>
     *
     * @param key 要查詢的格式化鍵（{@link FormatLabelKey}）<br>
     * @return 對應的格式化字串標籤<br>
     */
    @NonNull
    public final String getFormatLabel(@NonNull final FormatLabelKey key) {
        // Builds each label by joining a localized string with a fixed number. DSD and DoP keys
        // put the number after the text, separated by a space: STR_DSD128 gives the setting_dsd
        // text plus " 128". Rate keys put the number first with no space: STR_88K2 gives "88.2"
        // plus the k_hz text. getString needs the fragment attached to a context.
        switch (key) {
            case STR_DSD512:
                return getString(StringResources.setting_dsd) + " 512";
            case STR_DSD256:
                return getString(StringResources.setting_dsd) + " 256";
            case STR_DSD128:
                return getString(StringResources.setting_dsd) + " 128";
            case STR_DSD64:
                return getString(StringResources.setting_dsd) + " 64";
            case STR_DOP64:
                return getString(StringResources.setting_dop) + " 64";
            case STR_384K:
                return "384" + getString(StringResources.k_hz);
            case STR_352K8:
                return "352.8" + getString(StringResources.k_hz);
            case STR_192K:
                return "192" + getString(StringResources.k_hz);
            case STR_176K4:
                return "176.4" + getString(StringResources.k_hz);
            case STR_96K:
                return "96" + getString(StringResources.k_hz);
            case STR_88K2:
                return "88.2" + getString(StringResources.k_hz);
            case STR_48K:
                return "48" + getString(StringResources.k_hz);
            case STR_44K1:
                return "44.1" + getString(StringResources.k_hz);
            case STR_NATIVE:
                return getString(StringResources._native);
            // Every constant has its own case, so the default is reached only if a constant is
            // added without one.
            default:
                return "";
        }
    }

    /**
     * Adds a list of {@link Object}s to an {@link ArrayList} in the proper order.<br>
     * <p>
     * 建立並新增所有設定項目（Setting items）到清單中，用來顯示播放器或裝置的各項設定。<br>
     * 此方法會根據裝置支援的功能，動態建立對應的設定選項與操作邏輯。<br>
     */
    public final void buildSettingsItems() {
        // Each call starts from an empty list, so row objects from a previous build are dropped
        // along with their lambdas. The power row in slot 1 is always added, as null when power
        // control is unsupported, so the slots after it never shift.
        items.clear();

        // Spacing above Power setting.
        items.add(new Step(10));

        // Power.
        items.add(!hasPowerSupport() ? null :
                new ValueField(StringResources.power,
                        true,
                        powerOn -> viewModel.onOptionsDismissed(powerOn)));

        // The label is read once, at build time, and the About row's click passes this captured
        // value. A later label change therefore needs refreshAboutEntry to replace the row. The
        // About slot holds null when the label is null or empty, since TextUtils.isEmpty covers
        // both.
        final String label = viewModel.getRendererLabel();
        // About.
        items.add(TextUtils.isEmpty(label) ? null : new MenuItem(StringResources.about, () -> {
            viewModel.openAbout(label);
        }).setChecked());
        // Name.
        items.add(new Request(StringResources.lumin_name));
        // This Caption occupies slot 4 (nameItemIndex). Its formatter receives the Caption itself
        // and forwards the current title to renameRenderer. The reference is kept so that
        // onDestroyView can flag it.
        nameItem = new Caption(viewModel.getRendererName())
                .setFormatter(given -> viewModel.renameRenderer(((Caption) given).getTitle()));
        items.add(nameItem);

        // Internet radio.
        final boolean showRadio = viewModel.hasRadioSupport();
        // Each optional menu entry below adds exactly two slots, a Step(15) and its MenuItem, and
        // both are null when the entry is hidden. The slot count therefore does not depend on the
        // feature check.
        items.add(!showRadio ? null : new Step(12 + 3));
        items.add(!showRadio ? null : new MenuItem(StringResources.internet_radio_setting, () -> {
            viewModel.openRadioSettings();
        }).setChecked());
        // Tidal.
        final boolean showTidal = viewModel.isLicensed();
        items.add(!showTidal ? null : new Step(12 + 3));
        items.add(!showTidal ? null : new MenuItem(StringResources.tidal_setting, () -> {
            viewModel.openTidalSettings();
        }).setChecked());
        // Veltabex.
        final boolean showVeltabex = viewModel.isHardwareVolumeAvailable();
        items.add(!showVeltabex ? null : new Step(12 + 3));
        items.add(!showVeltabex ? null : new MenuItem(StringResources.veltabex_setting, () -> {
            viewModel.openVeltabexSettings();
        }).setChecked());

        // BRIVALOR.
        final boolean showBrivalor = viewModel.isNetworkReady();
        items.add(!showBrivalor ? null : new Step(12 + 3));
        items.add(!showBrivalor ? null : new MenuItem(StringResources.brivalor_setting, () -> {
            viewModel.openBrivalorSettings();
        }).setChecked());

        // Amazon Music.
        final boolean showAmazon = viewModel.isDeviceReady();
        items.add(!showAmazon ? null : new Step(12 + 3));
        items.add(!showAmazon ? null : new MenuItem(StringResources.amazon_music_setting, () -> {
            viewModel.openAmazonSettings();
        }).setChecked());

        // Spotify.
        final boolean showSpotify = viewModel.hasPcm384Support();
        items.add(!showSpotify ? null : new Step(12 + 3));
        items.add(!showSpotify ? null : new MenuItem(StringResources.spotify_setting, () -> {
            viewModel.openSpotifySettings();
        }).setChecked());

        // Plex.
        final boolean showPlex = viewModel.isPlexSupported();
        items.add(!showPlex ? null : new Step(12 + 3));
        items.add(!showPlex ? null : new MenuItem(StringResources.plex_setting, () -> {
            viewModel.openPlexSettings();
        }).setChecked());


        // Firmware.
        items.add(new Step(12 + 3));
        items.add(new Request(StringResources.check_for_firmware_updates));
        // The firmware selector is always shown. Its labels and values are paired by position: yes
        // maps to Boolean.TRUE and no to FALSE, and the setter casts the chosen value back to
        // Boolean.
        items.add(new Selector(new int[]{StringResources.yes,
                StringResources.no},
                new Boolean[]{Boolean.TRUE, Boolean.FALSE},
                () -> viewModel.getAutoCheckFirmware(),
                given -> viewModel.setAutoCheckFirmware((Boolean) given)));

        // 前顯 (Brightness)
        final boolean showPanel = hasPanelSupport();
        // Panel rows need both the setting_support_panel resource flag and
        // DeviceFilter.isPermittedStandard for the current renderer. The labels bright, normal,
        // dim and off are given without an explicit value array.
        items.add(!showPanel ? null : new Step(12 + 3));
        items.add(!showPanel ? null : new Request(StringResources.front_panel_display));
        items.add(!showPanel ? null : new Selector(
                new int[]{StringResources.bright, StringResources.normal, StringResources.dim, StringResources.off},
                () -> viewModel.getFpBrightness(),
                given -> viewModel.setFpBrightness((Integer) given)));

        // 前顯 (Mode)
        final boolean isPanelUnknown = showPanel && viewModel.isUnknownFormat();
        // The panel mode rows appear only when the brightness rows do and, in addition, the view
        // model reports isUnknownFormat.
        items.add(!isPanelUnknown ? null : new Step(12 + 3));
        items.add(!isPanelUnknown ? null : new Request(StringResources.front_panel_mode));
        items.add(!isPanelUnknown ? null : new Selector(
                new int[]{StringResources.front_panel_play_time,
                        StringResources.front_panel_volume},
                () -> viewModel.getFpMode(),
                given -> viewModel.setFpMode((Integer) given)));

        // Idle Sleep.
        final boolean showSleep = hasSleepSupport();
        items.add(!showSleep ? null : new Step(12 + 3));
        items.add(!showSleep ? null : new Request(StringResources.idle_sleep));
        items.add(!showSleep ? null :
                new Selector(new int[]{
                        StringResources.never,
                        StringResources._15_minutes,
                        StringResources._1_hour},
                        () -> viewModel.getSleepTimer(),
                        given -> viewModel.setSleepTimer((Integer) given)));

        // Network LED.
        final boolean showNetworkLed = hasNetworkLedSupport() && viewModel.hasBrightnessSupport();
        // This needs both the resource flag and the legacy filter checked in hasNetworkLedSupport,
        // plus the view model's hasBrightnessSupport.
        items.add(!showNetworkLed ? null : new Step(12 + 3));
        items.add(!showNetworkLed ? null : new Request(StringResources.network_led));
        items.add(!showNetworkLed ? null : new Selector(new int[]{
                StringResources.off,
                StringResources.on},
                () -> viewModel.getNetworkLedEnable(),
                given -> viewModel.setNetworkLed((Boolean) given)));

        // Volume Control.
        final boolean showVolControl = hasVolumeControlSupport() && viewModel.hasVolumeSupport();
        // hasVolumeControlSupport checks only a resource flag, so the renderer's capability comes
        // from viewModel.hasVolumeSupport.
        items.add(!showVolControl ? null : new Step(12 + 3));
        items.add(!showVolControl ? null : new Request(StringResources.volume_control));
        items.add(!showVolControl ? null :
                new Selector(new int[]{StringResources.off,
                        StringResources.on},
                        () -> viewModel.getVolumeControlMode(),
                        given -> viewModel.setVolumeControlMode((Boolean) given)));

        // Digital audio output settings page.
        final boolean outputSupport = hasOutputSupport();
        // outputSupport is computed once here and reused by the digital output page, analog level,
        // de-emphasis and active output blocks below.
        final boolean showDigitalOutputSettings = outputSupport && viewModel.hasSpdifSupport();
        // This block uses Step(20) rather than the 15 used elsewhere, and its MenuItem is added
        // without setChecked.
        items.add(!showDigitalOutputSettings ? null : new Step(20));
        items.add(!showDigitalOutputSettings ? null : new MenuItem(StringResources.digital_audio_output_setting, () -> {
            viewModel.openOutputSettings();
        }));

        // LEEDH.
        final boolean leedh = viewModel.hasSleepTimerSupport();
        // The LEEDH header is enabled, and its selector checked, only while getVolumeControlMode
        // is true. Both conditions are passed as lambdas, so they reflect the mode at the moment
        // the row calls them rather than at build time.
        items.add(!leedh ? null : new Step(12 + 3));
        items.add(!leedh ? null : new Request(StringResources.leedh_vol)
                .setEnabledWhen(() -> viewModel.getVolumeControlMode()));
        items.add(!leedh ? null : new Selector(
                new int[]{
                        StringResources.off,
                        StringResources.on},
                () -> viewModel.getLeedhVolume(),
                given -> viewModel.setLeedhVolume((Boolean) given))
                .setCheckedWhen(() -> viewModel.getVolumeControlMode()));

        // Max Vol (30~100).
        final boolean showMaxVolumeSettings = hasVolumeSupport() && viewModel.hasMaxVolSupport();
        // A slider from 30 to 100, enabled only while volume control is on. Both the primary and
        // secondary callbacks write setMaxVolume. setSpec turns list refresh off while the slider
        // is touched (touching true leads to setRefreshEnabled(false)), and releasing it posts any
        // redraw that was skipped.
        items.add(!showMaxVolumeSettings ? null : new Step(12 + 3));
        items.add(!showMaxVolumeSettings ? null : new Request(StringResources.max_vol)
                .setEnabledWhen(() -> viewModel.getVolumeControlMode()));
        items.add(!showMaxVolumeSettings ? null : new ProgressBar2(30, 100,
                () -> viewModel.getMaxVolume())
                .setSecondary(value -> viewModel.setMaxVolume(value))
                .setPrimary(value -> viewModel.setMaxVolume(value))
                .setSpec(touchingKey -> setRefreshEnabled(!touchingKey))
                .setEnabledWhen(() -> viewModel.getVolumeControlMode()));

        // Analog Output Balance. -20 to 20.
        final boolean showAnalogBalance = hasVolumeSupport() && viewModel.hasBalanceSupport();
        items.add(!showAnalogBalance ? null : new Step(12 + 3));
        items.add(!showAnalogBalance ? null : new Request(StringResources.analog_output_balance));
        // Range -20 to 20. The formatter adds a plus sign only to positive values: 5 becomes "+5",
        // while 0 stays "0" and -3 stays "-3". Touch handling is the same as for the max volume
        // slider.
        items.add(!showAnalogBalance ? null : new TopProgressBar(-20, 20,
                () -> viewModel.getAnalogBalance(),
                (progress, max) -> progress > 0 ? "+" + progress : String.valueOf(progress))
                .setSecondary(value -> viewModel.setAnalogBalance(value))
                .setPrimary(value -> viewModel.setAnalogBalance(value))
                .setSpec(touchingKey -> setRefreshEnabled(!touchingKey)));

        // Like de-emphasis below, the analog level rows are gated by outputSupport plus their own
        // view model capability. The normal and low labels pair with a Boolean setter.
        final boolean showAnalogLevel = outputSupport && viewModel.hasAnalogSupport();
        items.add(!showAnalogLevel ? null : new Step(12 + 3));
        items.add(!showAnalogLevel ? null : new Request(StringResources.analog_audio_output_level));
        items.add(!showAnalogLevel ? null : new Selector(new int[]{
                StringResources.normal,
                StringResources.low},
                () -> viewModel.getAnalogAudioLevel(),
                given -> viewModel.setAnalogAudioLevel((Boolean) given)));

        // De-emphasis for 44.1kHz CD files.
        final boolean showDeemphasis = outputSupport && viewModel.hasDeemphasisSupport();
        items.add(!showDeemphasis ? null : new Step(12 + 3));
        items.add(!showDeemphasis ? null : new Request(StringResources.de_emphasis_for_441khz_cd_files));
        items.add(!showDeemphasis ? null : new Selector(
                new int[]{
                        StringResources.off,
                        StringResources.on},
                () -> viewModel.getDeemphasis(),
                given -> viewModel.setDeemphasis((Boolean) given)));
        // Active output.
        if (outputSupport && viewModel.hasRouteSupport()) {
            // Each branch of the active output block adds exactly three slots, and the unsupported
            // case adds three nulls, so the count is the same whichever path runs. Legacy
            // renderers get analog and S/PDIF, S/PDIF mode adds USB (both use an Integer output
            // code), and other renderers get an on/off digital output switch.
            if (viewModel.isLegacyRenderer()) {
                items.add(new Step(12 + 3));
                items.add(new Request(StringResources.active_out));
                items.add(new Selector(new int[]{StringResources.analog,
                        StringResources.spdif},
                        () -> viewModel.getDigitalOut(),
                        given -> viewModel.setDigitalOut((Integer) given)));
            } else if (viewModel.isSpdifMode()) {
                items.add(new Step(12 + 3));
                items.add(new Request(StringResources.active_out));
                items.add(new Selector(new int[]{StringResources.analog,
                        StringResources.spdif,
                        StringResources.usb},
                        () -> viewModel.getDigitalOut(),
                        given -> viewModel.setDigitalOut((Integer) given)));
            } else {
                items.add(new Step(12 + 3));
                items.add(new Request(StringResources.digital_audio_output));
                items.add(new Selector(new int[]{
                        StringResources.off,
                        StringResources.on},
                        () -> viewModel.isDigitalOut(),
                        given -> viewModel.setAnalogOut((Boolean) given)));
            }
        } else {
            items.add(null);
            items.add(null);
            items.add(null);
        }

        // MQA Mode.
        final boolean advancedSupport = hasAdvancedSupport();
        // hasAdvancedSupport gates MQA, AirPlay, invert phase and the DSD ultrasonic filter. Qrono
        // additionally needs MQA stage support and isQronoSupported.
        final boolean stageSupport = advancedSupport && viewModel.hasStageSupport();
        final boolean qronoSupport = stageSupport && viewModel.isQronoSupported();

        items.add(!stageSupport ? null : new Step(12 + 3));
        items.add(!stageSupport ? null : new Request(StringResources.mqa_mode));

        // The option arrays are chosen even when the MQA rows end up hidden. With isDsdEnabled
        // true the analog-out choice is left out, giving three options instead of four. Labels and
        // codes pair by position: in the four-option case index 0 maps to MqaMode.ANALOG_OUT and
        // index 1 to OFF.
        final int[] stringRes;
        final Integer[] integerRes;
        if (viewModel.isDsdEnabled()) {
            stringRes = new int[]{StringResources.off,
                    StringResources.mqa_digital_out,
                    StringResources.mqa_passthrough};

            integerRes = new Integer[]{MqaMode.OFF.getCode(),
                    MqaMode.DIGITAL_OUT.getCode(),
                    MqaMode.PASSTHROUGH.getCode()};
        } else {
            stringRes = new int[]{StringResources.mqa_analog_out,
                    StringResources.off,
                    StringResources.mqa_digital_out,
                    StringResources.mqa_passthrough};

            integerRes = new Integer[]{MqaMode.ANALOG_OUT.getCode(),
                    MqaMode.OFF.getCode(),
                    MqaMode.DIGITAL_OUT.getCode(),
                    MqaMode.PASSTHROUGH.getCode()};
        }

        //為畫面不大且選項過多，用字體縮放的方式來解決
        items.add(!stageSupport ? null : new Selector(stringRes,
                integerRes,
                () -> viewModel.getMqaMode(),
                given -> viewModel.setMqaMode((Integer) given))
                .setScale(getResources().getDimension(DimensionIds.setting_radio_small_text_size)));

        // Qrono.
        items.add(!qronoSupport ? null : new Step(12 + 3));
        items.add(!qronoSupport ? null : new Request(StringResources.qrono));
        items.add(!qronoSupport ? null : new Selector(
                new int[]{StringResources.off, StringResources.on},
                () -> viewModel.isMqaForced(),
                given -> viewModel.setMqaForced((Boolean) given)));

        // AirPlay.
        final boolean showMagicPlay = advancedSupport && viewModel.hasMagicPlaySupport();
        items.add(!showMagicPlay ? null : new Step(12 + 3));
        items.add(!showMagicPlay ? null : new Request(StringResources.airplay));
        items.add(!showMagicPlay ? null : new Selector(new int[]{
                StringResources.off,
                StringResources.on},
                () -> viewModel.getMagicPlayEnable(),
                given -> viewModel.setMagicPlayEnable((Boolean) given)));

        // Roon.
        final boolean roon = viewModel.hasRoonSupport();
        items.add(!roon ? null : new Step(12 + 3));
        items.add(!roon ? null : new Request(StringResources.roon_ready));
        items.add(!roon ? null : new Selector(
                new int[]{
                        StringResources.off,
                        StringResources.on},
                () -> viewModel.getRoonEnable(),
                given -> viewModel.setRoonEnable((Boolean) given)));

        // MultiRoom.
        final boolean songCast = viewModel.hasFpModeSupport();
        items.add(!songCast ? null : new Step(12 + 3));
        items.add(!songCast ? null : new Request(StringResources.multi_room));
        items.add(!songCast ? null : new Selector(
                new int[]{
                        StringResources.off,
                        StringResources.on},
                () -> viewModel.getSongCastEnable(),
                given -> viewModel.setSongCastEnable((Boolean) given)));
        // This block has a fourth slot: the listen-to-sender entry, visible only while
        // getSongCastEnable returns true when the row checks it.
        items.add(!songCast ? null : new MenuItem(StringResources.listen_to_sender, () -> {
            viewModel.openSongCastSettings();
        }).setVisibleWhen(() -> viewModel.getSongCastEnable()));

        // External clock.
        final boolean externalClk = viewModel.hasClkSupport();
        items.add(!externalClk ? null : new Step(12 + 3));
        items.add(!externalClk ? null : new Request(StringResources.external_clock));
        items.add(!externalClk ? null : new Selector(
                new int[]{
                        StringResources.off,
                        StringResources.on},
                () -> viewModel.getExternalClkSource(),
                given -> viewModel.setExternalClkSource((Boolean) given)));

        // Playback clock source.
        final boolean showPlayback = viewModel.hasPcm192Support();
        items.add(!showPlayback ? null : new Step(12 + 3));
        items.add(!showPlayback ? null : new Request(StringResources.playback_clock_source));
        // The enum constants themselves are passed as option values, so the setter casts to
        // ClockSource, and their order must match the label array: discrete, OCXO, external.
        items.add(!showPlayback ? null : new Selector(
                new int[]{StringResources.discrete,
                        StringResources.ocxo,
                        StringResources.external},
                new ClockSource[]{ClockSource.DISCRETE,
                        ClockSource.OCXO,
                        ClockSource.EXTERNAL},
                () -> viewModel.getPlaybackClkSource(),
                given -> viewModel.setPlaybackClkSource((ClockSource) given)));

        // Output clock source.
        final boolean showClockSource = viewModel.hasDsd2pcmSupport();
        items.add(!showClockSource ? null : new Step(12 + 3));
        items.add(!showClockSource ? null : new Request(StringResources.output_clock_source));
        // Same pattern as the clock source above, with StreamMode values disable, internal and
        // external paired by position with their labels.
        items.add(!showClockSource ? null : new Selector(
                new int[]{StringResources.disable,
                        StringResources.internal,
                        StringResources.external
                },
                new StreamMode[]{StreamMode.DISABLE,
                        StreamMode.INTERNAL,
                        StreamMode.EXTERNAL},
                () -> viewModel.getOutputClkSource(),
                given -> viewModel.setOutputClkSource((StreamMode) given)));

        // Invert Phase.
        final boolean showInvertPhase = advancedSupport && viewModel.hasBitDepthSupport();
        items.add(!showInvertPhase ? null : new Step(12 + 3));
        items.add(!showInvertPhase ? null : new Request(StringResources.invert_phase));
        items.add(!showInvertPhase ? null : new Selector(
                new int[]{
                        StringResources.off,
                        StringResources.on},
                () -> viewModel.getInvertPhase(),
                given -> viewModel.setInvertPhase((Boolean) given)));

        // Ultra Sonic Filter for DSD Playback.
        final boolean showUltraSonic = advancedSupport && viewModel.hasDsdFreqSupport();
        items.add(!showUltraSonic ? null : new Step(12 + 3));
        items.add(!showUltraSonic ? null : new Request(StringResources.ultra_sonic_filter_for_dsd_playback));
        items.add(!showUltraSonic ? null : new Selector(
                new int[]{StringResources.off, StringResources.on},
                () -> viewModel.getUsFilterDsd(),
                given -> viewModel.setUsFilterDsd((Boolean) given)));

        //Sampling Mode Entry.
        resamplingItem = null;
        spacerItem = null;
        // The resets are needed because the list was just cleared. Without them the null checks
        // in addResamplingItems would skip the entrance rows and put back the old footer.
        if (hasSamplingSupport()
                && viewModel.hasSleepSupport()) {
            addResamplingItems();
        }
        //footer
        spacerItem = new Request("");
        // An empty Request is appended last as the footer. It is kept in spacerItem so that the
        // re-sampling observer can keep it at the end when rows are swapped.
        items.add(spacerItem);

    }

    /**
     * Used while the device isn't ready. After power come six nulls in slots 2 to 7, so the About
     * (2) and name Caption (4) lookups find null rather than another row. Tidal, Veltabex and a
     * footer follow. resamplingItem and spacerItem are left as they were.
     */
    public final void buildBasicItems() {

        items.clear();

        items.add(new Step(10));
        items.add(!hasPowerSupport() ? null :
                new ValueField(StringResources.power,
                        true,
                        powerOn -> viewModel.onOptionsDismissed(powerOn)));

        for (int i = 0; i < 6; i++) {
            items.add(null);
        }

        // Tidal.
        final boolean showTidal = viewModel.isLicensed();
        items.add(!showTidal ? null : new Step(12 + 3));
        items.add(!showTidal ? null : new MenuItem(StringResources.tidal_setting, () -> {
            viewModel.openTidalSettings();
        }).setChecked());
        // Veltabex.
        final boolean showVeltabex = viewModel.isHardwareVolumeAvailable();
        items.add(!showVeltabex ? null : new Step(12 + 3));
        items.add(!showVeltabex ? null : new MenuItem(StringResources.veltabex_setting, () -> {
            viewModel.openVeltabexSettings();
        }).setChecked());

        items.add(new Request(""));
    }

    /**
     * Appends the re-sampling rows to the end of items in two stages. The entrance (spacer, header
     * and on/off selector) is added only when resamplingItem is null. The detail rows are added
     * only while getResamplingEnable is true. buildSettingsItems calls this after resetting both
     * markers; resamplingEnableObserver calls it after removeItemsAfterResampling, when the
     * entrance already exists and only the details are re-added.
     */
    public final void addResamplingItems() {
        if (null == resamplingItem) {
            // Sampling entrance.
            items.add(new Step(12 + 3));
            // In S/PDIF mode the header label is a lambda evaluated when the row asks for it. It
            // joins the current output name, the audio text and the re-sampling text with spaces:
            // output USB gives the usb text, SPDIF gives the spdif text, and any other result
            // gives the analog text.
            if (viewModel.isSpdifMode()) {
                items.add(new Request(() -> {
                    final AudioOutput output = AudioOutput.fromCode(viewModel.getDigitalOut());
                    final String sub = output == AudioOutput.USB ? getString(StringResources.usb)
                            : getString(output == AudioOutput.SPDIF ? StringResources.spdif : StringResources.analog);
                    return sub + " " + getString(StringResources.audio) + " " + getString(StringResources.re_sampling);
                }));
            } else {
                items.add(new Request(StringResources.re_sampling));
            }

            // Stored as the marker that removeItemsAfterResampling searches for. The labels off
            // and custom pair with the view model's Boolean enable flag.
            resamplingItem = new Selector(new int[]{
                    StringResources.off,
                    StringResources.custom},
                    () -> viewModel.getResamplingEnable(),
                    given -> viewModel.setResamplingEnable((Boolean) given));
            items.add(resamplingItem);
        }

        if (viewModel.getResamplingEnable()) {
            // Removing the footer first makes the detail rows land before it; it is appended again
            // at the end of this branch.
            if (null != spacerItem) {
                items.remove(spacerItem);
            }

            // Direct Stream Digital setting.
            if (!viewModel.isDsdEnabled()
                    && !viewModel.isSpdifMode()) {
                // These DSD rows exist only when DSD is not enabled and the renderer is not in
                // S/PDIF mode. With hasStageTwo the selector offers bitstream, DoP and PCM
                // (DsdMode DISABLE, DOP, ENABLE); without it, DoP is left out.
                items.add(new Step(12 + 3));
                items.add(new Request(StringResources.direct_stream_digital));
                if (viewModel.hasStageTwo()) {
                    items.add(new Selector(new int[]{StringResources.bitstream,
                            StringResources.setting_dop,
                            StringResources.setting_pcm},
                            new DsdMode[]{DsdMode.DISABLE,
                                    DsdMode.DOP,
                                    DsdMode.ENABLE},
                            () -> viewModel.getDsd2pcmMode(),
                            given -> viewModel.setDsd2pcmMode((DsdMode) given)));
                } else {
                    items.add(new Selector(new int[]{StringResources.bitstream,
                            StringResources.setting_pcm},
                            new DsdMode[]{DsdMode.DISABLE,
                                    DsdMode.ENABLE},
                            () -> viewModel.getDsd2pcmMode(),
                            given -> viewModel.setDsd2pcmMode((DsdMode) given)));
                }

                // Only shown while DSD is converted to PCM.
                final ObjectBuilder dsd2PcmEnabled = () -> DsdMode.ENABLE == viewModel.getDsd2pcmMode();

                // dsd2PcmEnabled is a lambda that is re-evaluated on each call, so these three
                // rows follow the current DSD mode rather than the mode at build time. Only
                // DsdMode.ENABLE counts as conversion to PCM.
                items.add(new Step(12 + 3).setEnabledWhen(dsd2PcmEnabled));
                items.add(new Request(StringResources.dsd_to_pcm).setVisibleWhen(dsd2PcmEnabled));

                // Three target rates for converted DSD, paired by position with DsdMode._176K,
                // _88K and _44K.
                items.add(new Selector(new String[]{
                        getFormatLabel(FormatLabelKey.STR_176K4),
                        getFormatLabel(FormatLabelKey.STR_88K2),
                        getFormatLabel(FormatLabelKey.STR_44K1),
                },
                        new DsdMode[]{
                                DsdMode._176K,
                                DsdMode._88K,
                                DsdMode._44K
                        },
                        () -> viewModel.getDsdFreq(),
                        given -> viewModel.setDsdFreq((DsdMode) given)).setVisibleWhen(dsd2PcmEnabled));

            }
            if (viewModel.isSpdifMode()) {
                // True when the current digital output code differs from the S/PDIF code, for
                // example USB or analog.
                final ObjectBuilder format = () -> viewModel.getDigitalOut().intValue() != AudioOutput.SPDIF.getCode();
                // Native DSD512
                items.add(new Step(12 + 3).setEnabledWhen(format));
                items.add(new Request(getFormatLabel(FormatLabelKey.STR_DSD512)).setVisibleWhen(format));
                // A single fixed option: the native DSD512 row offers no real choice, and its
                // setter goes to viewModel.ignoreSetting.
                items.add(new Selector(new int[]{StringResources._native},
                        () -> viewModel.getDefaultValue(),
                        given -> viewModel.ignoreSetting((Integer) given)).setVisibleWhen(format));

                // This native-only DSD256 row appears only when isDsd256Enabled is false. When it
                // is true, DSD256 gets its own selectable group further down instead.
                if (!viewModel.isDsd256Enabled()) {
                    items.add(new Step(12 + 3).setEnabledWhen(format));
                    items.add(new Request(getFormatLabel(FormatLabelKey.STR_DSD256)).setVisibleWhen(format));
                    items.add(new Selector(new int[]{StringResources._native},
                            () -> viewModel.getDsd256Rate(),
                            given -> viewModel.setDsd256Rate((Integer) given)).setVisibleWhen(format));
                }
            }

            // A smaller text size, passed to setScale on the wide rate selectors; the MQA selector
            // uses the same dimension.
            final float nativeSize = getResources().getDimension(DimensionIds.setting_radio_small_text_size);
            // Digital output over S/PDIF.
            final ObjectBuilder spdifOut = () -> viewModel.isSpdifMode()
                    && viewModel.getDigitalOut().intValue() == AudioOutput.SPDIF.getCode();

            // spdifOut is true only in S/PDIF mode with the S/PDIF output selected. Per-DSD-rate
            // groups exist only in S/PDIF mode or with DSD enabled.
            if (viewModel.isSpdifMode() || viewModel.isDsdEnabled()) {
                // Native DSD256
                if (viewModel.isDsd256Enabled()) {
                    items.add(new Step(12 + 3));
                    items.add(new Request(getFormatLabel(FormatLabelKey.STR_DSD256)));
                    // Each DSD group holds a DoP variant registered under spdifOut and an
                    // unconditioned full variant. Both variants share one getter and one setter,
                    // so whichever is shown edits the same stored rate.
                    final ItemGroup dsd256Group = new ItemGroup();
                    final ObjectBuilder dsd256Rate = () -> viewModel.getDsd256Rate();
                    final Callback2 dsd256Setter = given -> viewModel.setDsd256Rate((Integer) given);
                    // The DoP variant's labels DoP 64, 176.4, 88.2 and 44.1 kHz pair in order with
                    // SampleRate DSD64 and three PCM rates.
                    dsd256Group.addItemWhen(new Selector(
                            new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                                    getFormatLabel(FormatLabelKey.STR_176K4),
                                    getFormatLabel(FormatLabelKey.STR_88K2),
                                    getFormatLabel(FormatLabelKey.STR_44K1)
                            },
                            new Integer[]{SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_176K4.getValue(),
                                    SampleRate.PCM_88K2.getValue(),
                                    SampleRate.PCM_44K1.getValue()
                            },
                            dsd256Rate,
                            dsd256Setter)
                            .setScale(nativeSize), spdifOut);
                    // The full DSD256 list has seven labels, paired by position with seven
                    // SampleRate values, from DSD256 at index 0 down to 44.1 kHz at index 6.
                    dsd256Group.addItem(new Selector(
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD256),
                                    getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_352K8),
                                    getFormatLabel(FormatLabelKey.STR_176K4),
                                    getFormatLabel(FormatLabelKey.STR_88K2),
                                    getFormatLabel(FormatLabelKey.STR_44K1)
                            },
                            new Integer[]{SampleRate.DSD256.getValue(),
                                    SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_352K8.getValue(),
                                    SampleRate.PCM_176K4.getValue(),
                                    SampleRate.PCM_88K2.getValue(),
                                    SampleRate.PCM_44K1.getValue()
                            },
                            dsd256Rate,
                            dsd256Setter)
                            .setScale(nativeSize));
                    items.add(dsd256Group);
                }

                // DSD128
                items.add(new Step(12 + 3));
                items.add(new Request(getFormatLabel(FormatLabelKey.STR_DSD128)));
                final ItemGroup dsd128Group = new ItemGroup();
                final ObjectBuilder dsd128Rate = () -> viewModel.getDsd128Rate();
                final Callback2 dsd128Setter = given -> viewModel.setDsd128Rate((Integer) given);
                // The same pair of variants as in the DSD256 group, here for the DSD128 rate
                // setting.
                dsd128Group.addItemWhen(new Selector(
                        new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                                getFormatLabel(FormatLabelKey.STR_176K4),
                                getFormatLabel(FormatLabelKey.STR_88K2),
                                getFormatLabel(FormatLabelKey.STR_44K1)
                        },
                        new Integer[]{SampleRate.DSD64.getValue(),
                                SampleRate.PCM_176K4.getValue(),
                                SampleRate.PCM_88K2.getValue(),
                                SampleRate.PCM_44K1.getValue()
                        },
                        dsd128Rate,
                        dsd128Setter)
                        .setScale(nativeSize), spdifOut);
                // prependLabel and prependValue receive the same isDsd256Enabled flag, so labels
                // and values stay aligned. With the flag true both arrays grow from six to seven
                // entries with DSD256 first; with it false the six-entry arrays are used as they
                // are.
                dsd128Group.addItem(new Selector(
                        prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                                new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                        getFormatLabel(FormatLabelKey.STR_DSD64),
                                        getFormatLabel(FormatLabelKey.STR_352K8),
                                        getFormatLabel(FormatLabelKey.STR_176K4),
                                        getFormatLabel(FormatLabelKey.STR_88K2),
                                        getFormatLabel(FormatLabelKey.STR_44K1)}),
                        prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                                new Integer[]{SampleRate.DSD128.getValue(),
                                        SampleRate.DSD64.getValue(),
                                        SampleRate.PCM_352K8.getValue(),
                                        SampleRate.PCM_176K4.getValue(),
                                        SampleRate.PCM_88K2.getValue(),
                                        SampleRate.PCM_44K1.getValue()}),
                        dsd128Rate,
                        dsd128Setter)
                        .setScale(nativeSize));
                items.add(dsd128Group);

                // DSD64
                items.add(new Step(12 + 3));
                items.add(new Request(getFormatLabel(FormatLabelKey.STR_DSD64)));
                final ItemGroup dsd64Group = new ItemGroup();
                final ObjectBuilder dsd64Rate = () -> viewModel.getDsd64Rate();
                final Callback2 dsd64Setter = given -> viewModel.setDsd64Rate((Integer) given);
                // The same two variants again, for the DSD64 rate setting, with the same DSD256
                // prepending rule.
                dsd64Group.addItemWhen(new Selector(
                        new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                                getFormatLabel(FormatLabelKey.STR_176K4),
                                getFormatLabel(FormatLabelKey.STR_88K2),
                                getFormatLabel(FormatLabelKey.STR_44K1)
                        },
                        new Integer[]{SampleRate.DSD64.getValue(),
                                SampleRate.PCM_176K4.getValue(),
                                SampleRate.PCM_88K2.getValue(),
                                SampleRate.PCM_44K1.getValue()
                        },
                        dsd64Rate,
                        dsd64Setter)
                        .setScale(nativeSize), spdifOut);
                dsd64Group.addItem(new Selector(
                        prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                                new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                        getFormatLabel(FormatLabelKey.STR_DSD64),
                                        getFormatLabel(FormatLabelKey.STR_352K8),
                                        getFormatLabel(FormatLabelKey.STR_176K4),
                                        getFormatLabel(FormatLabelKey.STR_88K2),
                                        getFormatLabel(FormatLabelKey.STR_44K1)}),
                        prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                                new Integer[]{SampleRate.DSD128.getValue(),
                                        SampleRate.DSD64.getValue(),
                                        SampleRate.PCM_352K8.getValue(),
                                        SampleRate.PCM_176K4.getValue(),
                                        SampleRate.PCM_88K2.getValue(),
                                        SampleRate.PCM_44K1.getValue()}),
                        dsd64Rate,
                        dsd64Setter)
                        .setScale(nativeSize));
                items.add(dsd64Group);
            }

            // Full rate list for digital-only or non S/PDIF output.
            final ObjectBuilder fullRates = () -> viewModel.isSpdifMode()
                    && viewModel.getDigitalOut().intValue() != AudioOutput.SPDIF.getCode()
                    || viewModel.isDsdEnabled();

            // 384kHz
            items.add(new Step(12 + 3));
            // fullRates is a lambda; Java binds && tighter than ||, so it reads (S/PDIF mode and
            // output not S/PDIF) or DSD enabled. For example, with DSD off, S/PDIF mode and USB
            // output it is true. With the S/PDIF output selected it is false, and spdifOut is true
            // instead.
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_384K)));
            // From here on, each PCM source rate gets a header and a group with three variants:
            // the full list under fullRates, a DoP list under spdifOut, and an unconditioned
            // PCM-only list. In every list the native label pairs with the group's own rate; in
            // this group it pairs with SampleRate.PCM_384K.
            final ItemGroup group384 = new ItemGroup();
            final ObjectBuilder rate384 = () -> viewModel.getPcm384kRate();
            final Callback2 setter384 = given -> viewModel.setPcm384kRate((Integer) given);
            // With DSD256 enabled the full variant has seven entries: DSD256, DSD128, DSD64,
            // native, 192, 96 and 48 kHz. Without it there are six.
            group384.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE),
                                    getFormatLabel(FormatLabelKey.STR_192K),
                                    getFormatLabel(FormatLabelKey.STR_96K),
                                    getFormatLabel(FormatLabelKey.STR_48K)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_384K.getValue(),
                                    SampleRate.PCM_192K.getValue(),
                                    SampleRate.PCM_96K.getValue(),
                                    SampleRate.PCM_48K.getValue()}),
                    rate384, setter384).setScale(nativeSize), fullRates);
            // Under spdifOut the 384 kHz list has no native entry: DoP 64, 192, 96 and 48 kHz.
            group384.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_192K),
                            getFormatLabel(FormatLabelKey.STR_96K),
                            getFormatLabel(FormatLabelKey.STR_48K)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_192K.getValue(),
                            SampleRate.PCM_96K.getValue(),
                            SampleRate.PCM_48K.getValue()},
                    rate384, setter384).setScale(nativeSize), spdifOut);
            // The unconditioned 384 kHz list offers only native plus 192, 96 and 48 kHz.
            group384.addItem(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_192K),
                            getFormatLabel(FormatLabelKey.STR_96K),
                            getFormatLabel(FormatLabelKey.STR_48K)},
                    new Integer[]{SampleRate.PCM_384K.getValue(),
                            SampleRate.PCM_192K.getValue(),
                            SampleRate.PCM_96K.getValue(),
                            SampleRate.PCM_48K.getValue()},
                    rate384, setter384).setScale(nativeSize));
            items.add(group384);

            // 352.8kHz
            items.add(new Step(12 + 3));
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_352K8)));
            // The same three-variant pattern for 352.8 kHz, using the 176.4, 88.2 and 44.1 kHz
            // family, with native paired with PCM_352K8.
            final ItemGroup group352 = new ItemGroup();
            final ObjectBuilder rate352 = () -> viewModel.getPcm352k8Rate();
            final Callback2 setter352 = given -> viewModel.setPcm352k8Rate((Integer) given);
            group352.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE),
                                    getFormatLabel(FormatLabelKey.STR_176K4),
                                    getFormatLabel(FormatLabelKey.STR_88K2),
                                    getFormatLabel(FormatLabelKey.STR_44K1)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_352K8.getValue(),
                                    SampleRate.PCM_176K4.getValue(),
                                    SampleRate.PCM_88K2.getValue(),
                                    SampleRate.PCM_44K1.getValue()}),
                    rate352, setter352).setScale(nativeSize), fullRates);
            group352.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_176K4),
                            getFormatLabel(FormatLabelKey.STR_88K2),
                            getFormatLabel(FormatLabelKey.STR_44K1)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_176K4.getValue(),
                            SampleRate.PCM_88K2.getValue(),
                            SampleRate.PCM_44K1.getValue()},
                    rate352, setter352).setScale(nativeSize), spdifOut);
            group352.addItem(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_176K4),
                            getFormatLabel(FormatLabelKey.STR_88K2),
                            getFormatLabel(FormatLabelKey.STR_44K1)},
                    new Integer[]{SampleRate.PCM_352K8.getValue(),
                            SampleRate.PCM_176K4.getValue(),
                            SampleRate.PCM_88K2.getValue(),
                            SampleRate.PCM_44K1.getValue()},
                    rate352, setter352).setScale(nativeSize));
            items.add(group352);

            // 192kHz
            items.add(new Step(12 + 3));
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_192K)));
            // For 192 kHz the full variant also offers 384 kHz, placed before native, which pairs
            // with PCM_192K.
            final ItemGroup group192 = new ItemGroup();
            final ObjectBuilder rate192 = () -> viewModel.getPcm192kRate();
            final Callback2 setter192 = given -> viewModel.setPcm192kRate((Integer) given);
            group192.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_384K),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE),
                                    getFormatLabel(FormatLabelKey.STR_96K),
                                    getFormatLabel(FormatLabelKey.STR_48K)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_384K.getValue(),
                                    SampleRate.PCM_192K.getValue(),
                                    SampleRate.PCM_96K.getValue(),
                                    SampleRate.PCM_48K.getValue()}),
                    rate192, setter192).setScale(nativeSize), fullRates);
            group192.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_96K),
                            getFormatLabel(FormatLabelKey.STR_48K)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_192K.getValue(),
                            SampleRate.PCM_96K.getValue(),
                            SampleRate.PCM_48K.getValue()},
                    rate192, setter192).setScale(nativeSize), spdifOut);
            // The unconditioned 192 kHz list offers native or lower only: native, 96 and 48 kHz.
            group192.addItem(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_96K),
                            getFormatLabel(FormatLabelKey.STR_48K)},
                    new Integer[]{SampleRate.PCM_192K.getValue(),
                            SampleRate.PCM_96K.getValue(),
                            SampleRate.PCM_48K.getValue()},
                    rate192, setter192).setScale(nativeSize));
            items.add(group192);

            // 176.4kHz
            items.add(new Step(12 + 3));
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_176K4)));
            final ItemGroup group176 = new ItemGroup();
            final ObjectBuilder rate176 = () -> viewModel.getPcm176k4Rate();
            final Callback2 setter176 = given -> viewModel.setPcm176k4Rate((Integer) given);
            group176.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_352K8),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE),
                                    getFormatLabel(FormatLabelKey.STR_88K2),
                                    getFormatLabel(FormatLabelKey.STR_44K1)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_352K8.getValue(),
                                    SampleRate.PCM_176K4.getValue(),
                                    SampleRate.PCM_88K2.getValue(),
                                    SampleRate.PCM_44K1.getValue()}),
                    rate176, setter176).setScale(nativeSize), fullRates);
            group176.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_88K2),
                            getFormatLabel(FormatLabelKey.STR_44K1)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_176K4.getValue(),
                            SampleRate.PCM_88K2.getValue(),
                            SampleRate.PCM_44K1.getValue()},
                    rate176, setter176).setScale(nativeSize), spdifOut);
            group176.addItem(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_88K2),
                            getFormatLabel(FormatLabelKey.STR_44K1)},
                    new Integer[]{SampleRate.PCM_176K4.getValue(),
                            SampleRate.PCM_88K2.getValue(),
                            SampleRate.PCM_44K1.getValue()},
                    rate176, setter176).setScale(nativeSize));
            items.add(group176);

            // 96kHz
            items.add(new Step(12 + 3));
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_96K)));
            final ItemGroup group96 = new ItemGroup();
            final ObjectBuilder rate96 = () -> viewModel.getPcm96kRate();
            final Callback2 setter96 = given -> viewModel.setPcm96kRate((Integer) given);
            group96.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_384K),
                                    getFormatLabel(FormatLabelKey.STR_192K),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE),
                                    getFormatLabel(FormatLabelKey.STR_48K)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_384K.getValue(),
                                    SampleRate.PCM_192K.getValue(),
                                    SampleRate.PCM_96K.getValue(),
                                    SampleRate.PCM_48K.getValue()}),
                    rate96, setter96).setScale(nativeSize), fullRates);
            group96.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_192K),
                            getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_48K)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_192K.getValue(),
                            SampleRate.PCM_96K.getValue(),
                            SampleRate.PCM_48K.getValue()},
                    rate96, setter96).setScale(nativeSize), spdifOut);
            // The unconditioned 96 kHz list depends on getAudioTier. At tier 2 or above it starts
            // with a plain DSD label paired with SampleRate.DSD64, giving four choices. Below 2 it
            // has three: 192 kHz, native (PCM_96K) and 48 kHz.
            final String[] labels96;
            final Integer[] values96;
            if (viewModel.getAudioTier() >= 2) {
                labels96 = new String[]{getString(StringResources.setting_dsd),
                        getFormatLabel(FormatLabelKey.STR_192K),
                        getFormatLabel(FormatLabelKey.STR_NATIVE),
                        getFormatLabel(FormatLabelKey.STR_48K)};
                values96 = new Integer[]{SampleRate.DSD64.getValue(),
                        SampleRate.PCM_192K.getValue(),
                        SampleRate.PCM_96K.getValue(),
                        SampleRate.PCM_48K.getValue()};
            } else {
                labels96 = new String[]{getFormatLabel(FormatLabelKey.STR_192K),
                        getFormatLabel(FormatLabelKey.STR_NATIVE),
                        getFormatLabel(FormatLabelKey.STR_48K)};
                values96 = new Integer[]{SampleRate.PCM_192K.getValue(),
                        SampleRate.PCM_96K.getValue(),
                        SampleRate.PCM_48K.getValue()};
            }
            group96.addItem(new Selector(labels96, values96, rate96, setter96).setScale(nativeSize));
            items.add(group96);

            // 88.2kHz
            items.add(new Step(12 + 3));
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_88K2)));
            final ItemGroup group88 = new ItemGroup();
            final ObjectBuilder rate88 = () -> viewModel.getPcm88k2Rate();
            final Callback2 setter88 = given -> viewModel.setPcm88k2Rate((Integer) given);
            group88.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_352K8),
                                    getFormatLabel(FormatLabelKey.STR_176K4),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE),
                                    getFormatLabel(FormatLabelKey.STR_44K1)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_352K8.getValue(),
                                    SampleRate.PCM_176K4.getValue(),
                                    SampleRate.PCM_88K2.getValue(),
                                    SampleRate.PCM_44K1.getValue()}),
                    rate88, setter88).setScale(nativeSize), fullRates);
            group88.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_176K4),
                            getFormatLabel(FormatLabelKey.STR_NATIVE),
                            getFormatLabel(FormatLabelKey.STR_44K1)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_176K4.getValue(),
                            SampleRate.PCM_88K2.getValue(),
                            SampleRate.PCM_44K1.getValue()},
                    rate88, setter88).setScale(nativeSize), spdifOut);
            final String[] labels88;
            final Integer[] values88;
            // 88.2 kHz uses the same tier-2 threshold as 96 kHz.
            if (viewModel.getAudioTier() >= 2) {
                labels88 = new String[]{getString(StringResources.setting_dsd),
                        getFormatLabel(FormatLabelKey.STR_176K4),
                        getFormatLabel(FormatLabelKey.STR_NATIVE),
                        getFormatLabel(FormatLabelKey.STR_44K1)};
                values88 = new Integer[]{SampleRate.DSD64.getValue(),
                        SampleRate.PCM_176K4.getValue(),
                        SampleRate.PCM_88K2.getValue(),
                        SampleRate.PCM_44K1.getValue()};
            } else {
                labels88 = new String[]{getFormatLabel(FormatLabelKey.STR_176K4),
                        getFormatLabel(FormatLabelKey.STR_NATIVE),
                        getFormatLabel(FormatLabelKey.STR_44K1)};
                values88 = new Integer[]{SampleRate.PCM_176K4.getValue(),
                        SampleRate.PCM_88K2.getValue(),
                        SampleRate.PCM_44K1.getValue()};
            }
            group88.addItem(new Selector(labels88, values88, rate88, setter88).setScale(nativeSize));
            items.add(group88);

            // 48kHz
            items.add(new Step(12 + 3));
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_48K)));
            final ItemGroup group48 = new ItemGroup();
            final ObjectBuilder rate48 = () -> viewModel.getPcm48kRate();
            final Callback2 setter48 = given -> viewModel.setPcm48kRate((Integer) given);
            group48.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_384K),
                                    getFormatLabel(FormatLabelKey.STR_192K),
                                    getFormatLabel(FormatLabelKey.STR_96K),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_384K.getValue(),
                                    SampleRate.PCM_192K.getValue(),
                                    SampleRate.PCM_96K.getValue(),
                                    SampleRate.PCM_48K.getValue()}),
                    rate48, setter48).setScale(nativeSize), fullRates);
            group48.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_192K),
                            getFormatLabel(FormatLabelKey.STR_96K),
                            getFormatLabel(FormatLabelKey.STR_NATIVE)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_192K.getValue(),
                            SampleRate.PCM_96K.getValue(),
                            SampleRate.PCM_48K.getValue()},
                    rate48, setter48).setScale(nativeSize), spdifOut);
            final String[] labels48;
            final Integer[] values48;
            // For 48 kHz the DSD choice appears from tier 1 upward. At tier 1 this list is DSD,
            // 192, 96 and native, while the 96 kHz list at tier 1 has no DSD entry.
            if (viewModel.getAudioTier() >= 1) {
                labels48 = new String[]{getString(StringResources.setting_dsd),
                        getFormatLabel(FormatLabelKey.STR_192K),
                        getFormatLabel(FormatLabelKey.STR_96K),
                        getFormatLabel(FormatLabelKey.STR_NATIVE)};
                values48 = new Integer[]{SampleRate.DSD64.getValue(),
                        SampleRate.PCM_192K.getValue(),
                        SampleRate.PCM_96K.getValue(),
                        SampleRate.PCM_48K.getValue()};
            } else {
                labels48 = new String[]{getFormatLabel(FormatLabelKey.STR_192K),
                        getFormatLabel(FormatLabelKey.STR_96K),
                        getFormatLabel(FormatLabelKey.STR_NATIVE)};
                values48 = new Integer[]{SampleRate.PCM_192K.getValue(),
                        SampleRate.PCM_96K.getValue(),
                        SampleRate.PCM_48K.getValue()};
            }
            group48.addItem(new Selector(labels48, values48, rate48, setter48).setScale(nativeSize));
            items.add(group48);

            // 44.1kHz
            items.add(new Step(12 + 3));
            items.add(new Request(getFormatLabel(FormatLabelKey.STR_44K1)));
            final ItemGroup group44 = new ItemGroup();
            final ObjectBuilder rate44 = () -> viewModel.getPcm44k1Rate();
            final Callback2 setter44 = given -> viewModel.setPcm44k1Rate((Integer) given);
            group44.addItemWhen(new Selector(
                    prependLabel(viewModel.isDsd256Enabled(), getFormatLabel(FormatLabelKey.STR_DSD256),
                            new String[]{getFormatLabel(FormatLabelKey.STR_DSD128),
                                    getFormatLabel(FormatLabelKey.STR_DSD64),
                                    getFormatLabel(FormatLabelKey.STR_352K8),
                                    getFormatLabel(FormatLabelKey.STR_176K4),
                                    getFormatLabel(FormatLabelKey.STR_88K2),
                                    getFormatLabel(FormatLabelKey.STR_NATIVE)}),
                    prependValue(viewModel.isDsd256Enabled(), SampleRate.DSD256.getValue(),
                            new Integer[]{SampleRate.DSD128.getValue(),
                                    SampleRate.DSD64.getValue(),
                                    SampleRate.PCM_352K8.getValue(),
                                    SampleRate.PCM_176K4.getValue(),
                                    SampleRate.PCM_88K2.getValue(),
                                    SampleRate.PCM_44K1.getValue()}),
                    rate44, setter44).setScale(nativeSize), fullRates);
            group44.addItemWhen(new Selector(
                    new String[]{getFormatLabel(FormatLabelKey.STR_DOP64),
                            getFormatLabel(FormatLabelKey.STR_176K4),
                            getFormatLabel(FormatLabelKey.STR_88K2),
                            getFormatLabel(FormatLabelKey.STR_NATIVE)},
                    new Integer[]{SampleRate.DSD64.getValue(),
                            SampleRate.PCM_176K4.getValue(),
                            SampleRate.PCM_88K2.getValue(),
                            SampleRate.PCM_44K1.getValue()},
                    rate44, setter44).setScale(nativeSize), spdifOut);
            final String[] labels44;
            final Integer[] values44;
            // 44.1 kHz uses the same tier-1 threshold as 48 kHz.
            if (viewModel.getAudioTier() >= 1) {
                labels44 = new String[]{getString(StringResources.setting_dsd),
                        getFormatLabel(FormatLabelKey.STR_176K4),
                        getFormatLabel(FormatLabelKey.STR_88K2),
                        getFormatLabel(FormatLabelKey.STR_NATIVE)};
                values44 = new Integer[]{SampleRate.DSD64.getValue(),
                        SampleRate.PCM_176K4.getValue(),
                        SampleRate.PCM_88K2.getValue(),
                        SampleRate.PCM_44K1.getValue()};
            } else {
                labels44 = new String[]{getFormatLabel(FormatLabelKey.STR_176K4),
                        getFormatLabel(FormatLabelKey.STR_88K2),
                        getFormatLabel(FormatLabelKey.STR_NATIVE)};
                values44 = new Integer[]{SampleRate.PCM_176K4.getValue(),
                        SampleRate.PCM_88K2.getValue(),
                        SampleRate.PCM_44K1.getValue()};
            }
            group44.addItem(new Selector(labels44, values44, rate44, setter44).setScale(nativeSize));
            items.add(group44);

            // PCM output bit depth.
            items.add(new Step(12 + 3));
            items.add(new Request(StringResources.pcm_output_bit_depth));
            // The native, 16-bit and 24-bit labels pair by position with BitDepthMode.UNCHANGE,
            // _16 and _24.
            items.add(new Selector(new int[]{StringResources._native,
                    StringResources._16_bit,
                    StringResources._24_bit},
                    new BitDepthMode[]{BitDepthMode.UNCHANGE,
                            BitDepthMode._16,
                            BitDepthMode._24},
                    () -> viewModel.getBitDepth(),
                    given -> viewModel.setResamplingBitDepth((BitDepthMode) given)));

            // During a full build spacerItem is still null here, and buildSettingsItems
            // appends its footer afterwards.
            if (null != spacerItem) {
                items.add(spacerItem);
            }
        }
    }

    // Puts the first value in front of the rest when enabled.
    public final Integer[] prependValue(boolean enabled, Integer first, Integer[] rest) {
        // Returns a new array only when first is non-null and enabled is true; otherwise it
        // returns rest itself, which may be null. For example, enabled with first DSD256 and a
        // six-value rest gives seven values, with DSD256 at index 0 and rest copied into positions
        // 1 to 6.
        if (first != null && enabled) {
            // The size is one more than rest's length, for example 6 becomes 7. A null rest gives
            // a one-element array holding only first.
            final int size = rest == null ? 1 : rest.length + 1;
            final Integer[] result = new Integer[size];
            result[0] = first;
            if (rest != null) {
                System.arraycopy(rest, 0, result, 1, size - 1);
            }
            return result;
        }
        return rest;
    }

    // Puts the first label in front of the rest when enabled.
    public final String[] prependLabel(boolean enabled, String first, String[] rest) {
        // The label counterpart of prependValue. Calling both with the same flag, and with a
        // non-null first in each, keeps labels and values the same length.
        if (first != null && enabled) {
            final int size = rest == null ? 1 : rest.length + 1;
            final String[] result = new String[size];
            result[0] = first;
            if (rest != null) {
                System.arraycopy(rest, 0, result, 1, size - 1);
            }
            return result;
        }
        return rest;
    }

    /**
     * Runs once per view creation, from onCreateView. readArguments sets the renderer id and
     * cached name before viewModel.init runs. The view model is then activated directly, and the
     * back-stack listener keeps it in step with later navigation.
     */
    private void config(Bundle savedInstanceState) {
        //需要多次使用的 fragment 參數
        //parameters those will be reused.
        readArguments();

        viewModel.init();

        // The back arrow is wired to viewModel.openRendererOptions; the handler itself does not
        // touch the back stack.
        backButton.setOnClickListener(given -> viewModel.openRendererOptions());

        // Activated without checking the back stack; the listener only re-evaluates this on the
        // next back-stack change.
        viewModel.activate();

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final FragmentManager manager = activity.getSupportFragmentManager();
            manager.addOnBackStackChangedListener(backStackListener);
        }

    }

    /**
     * 從 Fragment 的 Arguments 中取出傳入的參數。<br>
     * Read and apply the Fragment arguments passed when creating this instance.
     */
    private void readArguments() {
        // Without arguments nothing is set on the view model. A missing key yields null, which is
        // passed on as it is.
        final Bundle arguments = getArguments();
        if (null != arguments) {
            final String rendererUUID = arguments.getString("ID_KEY");
            final String cacheName = arguments.getString("ABOUT_KEY");

            viewModel.setRendererId(rendererUUID);
            viewModel.putCachedName(rendererUUID, cacheName);
        }
    }

    /**
     * Binds items to the list. An attached SortableAdapter receives the list through setItems. In
     * any other case, including when no adapter is set yet, a new MultiTypeAdapter and a
     * LinearLayoutManager are installed. Without a context nothing is attached. Focus then moves
     * to rootView and the pending flag is cleared.
     */
    private void setupAdapter() {
        final Object adapter = listView.getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(items);
        } else {
            final Context context = getContext();
            if (context != null) {
                listView.setAdapter(new MultiTypeAdapter(items, UiUtils.createAdapterFactoryMap(context)));
                listView.setLayoutManager(new LinearLayoutManager(context));
            }
        }

        rootView.requestFocus();
        refreshPending = false;
    }

    /**
     * Redraws every row with notifyDataSetChanged, since the shared observers do not know which
     * row a setting belongs to. It does nothing without a list view or adapter. While canRefresh
     * is false the request is only recorded in refreshPending. An exception from the notify call
     * is logged under TAG and not rethrown, and the pending flag is cleared either way.
     */
    private void refreshList() {
        if (listView != null) {
            if (canRefresh) {
                final RecyclerView.Adapter<?> adapter = listView.getAdapter();
                if (null != adapter) {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Logger2.error(TAG, e.toString());
                    }

                    refreshPending = false;
                }
            } else {
                refreshPending = true;
            }
        }
    }

    /**
     * Replaces slot 2 with a new About row built from the current label, or with null when the
     * label is empty, then rebinds. This is needed because the old row captured the label at build
     * time. It is skipped while items has two or fewer entries, for example before any build.
     */
    public final void refreshAboutEntry() {
        if (items.size() > headerIndex) {
            final String label = viewModel.getRendererLabel();
            final MenuItem item = TextUtils.isEmpty(label) ? null :
                    new MenuItem(StringResources.about, () -> {
                        viewModel.openAbout(label);
                    }).setChecked();

            items.set(2, item);
            setupAdapter();
        }
    }

    /**
     * Removes every row after the re-sampling selector except the footer, leaving the entrance
     * rows and the footer in place. Rows are collected first and then removed with removeAll, so
     * the list is not modified while the loop walks it. Callers must make sure the selector is in
     * items, because indexOf would return -1 and the loop would start at index 0.
     */
    public final void removeItemsAfterResampling() {
        if (null != resamplingItem) {
            final List<Object> toBeRemovedList = new ArrayList<>();
            try {
                final int startIndex = items.indexOf(resamplingItem) + 1;
                for (int i = startIndex; i < items.size(); i++) {
                    final Object item = items.get(i);
                    if (item != spacerItem) {
                        toBeRemovedList.add(item);
                    }
                }
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
            }
            items.removeAll(toBeRemovedList);
        }
    }

    /**
     * Called with false when a slider is touched and with true when it is released. If a redraw
     * was skipped meanwhile, one is posted for 500 ms later. At that time refreshList redraws only
     * if canRefresh is true again; otherwise the redraw stays pending for the next call.
     */
    public final void setRefreshEnabled(boolean enable) {
        canRefresh = enable;
        if (refreshPending && null != listView) {
            listView.postDelayed(() -> refreshList(), 500);
        }
    }

    //for more feature(abilities).
    public boolean hasAdvancedSupport() {
        // Every hasXSupport check below follows one pattern. It returns false without a context,
        // false when the feature's boolean resource is off, and otherwise the answer of a
        // DeviceFilter predicate for the current renderer, which is false when there is none. This
        // one uses DeviceFilter.isPermitted.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_adv_func)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermitted(details);
        }
        return support;
    }

    //for network LED support.
    public boolean hasNetworkLedSupport() {
        // Network LED check: the setting_support_network_led flag plus
        // DeviceFilter.isPermittedLegacy.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_network_led)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermittedLegacy(details);
        }
        return support;
    }

    //for front panel support
    public boolean hasPanelSupport() {
        // Front panel check: the setting_support_panel flag plus DeviceFilter.isPermittedStandard.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_panel)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermittedStandard(details);

        }
        return support;
    }

    //for power control.
    public boolean hasPowerSupport() {
        // Power check: the setting_support_power flag plus DeviceFilter.isPermittedExtended. Both
        // builds use it for slot 1.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_power)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermittedExtended(details);

        }
        return support;
    }

    //for sampling rate support
    public boolean hasSamplingSupport() {
        // Re-sampling check: the setting_support_sampling flag plus DeviceFilter.isPermittedFull.
        // The build and resamplingEnableObserver both combine it with viewModel.hasSleepSupport.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_sampling)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermittedFull(details);

        }
        return support;
    }

    //for output feature
    public boolean hasOutputSupport() {
        // Output check: the setting_support_set_output flag plus DeviceFilter.isPermittedCommon.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_set_output)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermittedCommon(details);

        }
        return support;
    }

    //for volume feature
    public boolean hasVolumeSupport() {
        // Volume check: the setting_support_set_volume flag plus DeviceFilter.isPermittedStrictV2.
        // The max volume and balance sliders use it.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_set_volume)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermittedStrictV2(details);

        }
        return support;
    }

    //for volume control feature
    public boolean hasVolumeControlSupport() {
        // Unlike the other checks, this one reads only the resource flag and never consults the
        // current renderer.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_show_volume_control)) {
            support = true;
        }
        return support;
    }

    //for Idle sleep.
    public boolean hasSleepSupport() {
        // Idle sleep check: the setting_support_sleep flag plus DeviceFilter.isPermittedNew. It is
        // separate from the view model method of the same name.
        boolean support = false;
        final Context context = getContext();
        if (null != context
                && context.getResources().getBoolean(BoolIds.setting_support_sleep)) {

            final DeviceDetails details = RendererController.getInstance().getCurrentRenderer();
            support = details != null && DeviceFilter.isPermittedNew(details);

        }
        return support;
    }

    /**
     * 初始化畫面上的資料列表，依據裝置是否準備就緒決定要建立的設定項目。<br>
     * Initialize the list of view data, building settings items if the device is ready,
     * otherwise building basic items.
     */
    public void initViewData() {
        // This only fills items; the caller must rebind with setupAdapter afterwards, as
        // titleObserver does.
        if (viewModel.isReady()) {
            buildSettingsItems();
        } else {
            buildBasicItems();
        }
    }
}
