/*
 * Builds the settings screen as one flat list of row models in dataList and shows it in a
 * RecyclerView whose adapter picks a view holder by each row's class. onCreateView finds the
 * views, obtains the SettingViewModel, and then config fills the list and attaches the adapter.
 * Each Selector row reads and writes its setting through getter and setter lambdas on the view
 * model. While the fragment is resumed, observers on AppSettings LiveData values either replace
 * the renderer or server row at fixed positions or redraw the whole list, and onPause detaches
 * them again.
 */
package com.drataro.upnpcontroller.view.setting;

import app.model.TimedValue;
import app.model.ArtistType;

import app.resource.BoolIds;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import app.ConfigManager;

import app.settings.SettingViewModel;

import app.settings.model.DeviceEntry;
import app.settings.model.DeviceMatcher;
import app.settings.model.MenuItem;
import app.settings.model.Range;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;

import app.settings2.AppSettings;

import app.ui.holder.DeviceOptionViewHolder;
import app.ui.holder.DeviceWithOptionViewHolder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import util.log.UiUtils;

public class SettingFragment2 extends Fragment {
    public static final String TAG = "com.drataro.upnpcontroller.view.setting.mb";

    /**
     * Scoped to this fragment by setupViewModel. It must be assigned before config, initViewData
     * or getListMap run, because all three dereference it and the device view holder factories
     * receive it.
     */
    protected SettingViewModel vmSetting;
    private ImageView ivBack;
    private RecyclerView rvList;
    /**
     * Mixed row list in which each element's class decides how it is drawn. initViewData rebuilds
     * it in place, and updateAdapter passes this same object to the adapter, so setRendererItem
     * and setServerItem edit the rows the adapter was given.
     */
    protected final ArrayList<Object> dataList = new ArrayList<>();

    // positions of the renderer and server rows in dataList
    final int rendererPos = 1;
    /**
     * serverPos evaluates to 4, matching the order in initViewData: header 0, renderer 1, Step 2,
     * header 3, server 4. Adding or removing a row before the server entry means changing these
     * offsets, or dataList.set() will overwrite the wrong row.
     */
    final int serverPos = 1 + rendererPos + 2;
    /**
     * The observers are held in fields rather than passed as inline lambdas, so pauseViewModel can
     * hand the same instances to removeObserver. A change of the selected renderer reloads its
     * entry from the view model, puts it at index 1 and updates the adapter.
     */
    private final Observer<String> currentRendererUUIDObserver = s -> {
        setRendererItem(vmSetting.loadRendererSelection());
        updateAdapter();
    };
    /**
     * The new value is not read; any renamed renderer triggers the same reload of row 1 as a
     * change of selection.
     */
    private final Observer<TimedValue> rendererOverrideNameObserver = s -> {
        setRendererItem(vmSetting.loadRendererSelection());
        updateAdapter();
    };
    /**
     * A change of the selected server reloads its DeviceMatcher into row 4, the same way the
     * renderer observers handle row 1.
     */
    private final Observer<String> currentServerUUIDObserver = s -> {
        setServerItem(vmSetting.loadServerSelection());
        updateAdapter();
    };
    private final Observer<TimedValue> serverOverrideNameObserver = s -> {
        setServerItem(vmSetting.loadServerSelection());
        updateAdapter();
    };
    /**
     * Null values are ignored, so only a real true or false reloads the server row.
     */
    private final Observer<Boolean> currentServerIsOfflineModeObserver = s -> {
        if (s != null) {
            setServerItem(vmSetting.loadServerSelection());
            updateAdapter();
        }
    };
    /**
     * Shared by three Boolean LiveData sources. It does not rebuild dataList; it only asks the
     * adapter to rebind the rows it already has. Null values are skipped.
     */
    private final Observer<Boolean> booleanDataUpdated = s -> {
        if (s != null) {
            refreshList();
        }
    };

    public SettingFragment2() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);
        // The order matters: config needs ivBack and rvList from findView and vmSetting from
        // setupViewModel.
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    public void config(Bundle savedInstanceState) {
        // init runs before the list is built, because initViewData loads the renderer, server and
        // option rows from the view model.
        vmSetting.init();

        initViewData();

        // This attaches the adapter the first time, since rvList has none yet after inflation.
        updateAdapter();

        ivBack.setOnClickListener(v -> vmSetting.navigateBack());

    }

    /**
     * If the RecyclerView already holds a SortableAdapter, it gets dataList through setItems.
     * Otherwise a new MultiTypeAdapter is built from dataList and the class-to-factory map,
     * together with a LinearLayoutManager, which is vertical by default. With no context, nothing
     * is attached and the call does nothing.
     */
    private void updateAdapter () {
        RecyclerView.Adapter adapter = rvList.getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(dataList);
        }
        else {
            Context context = getContext();
            if (context != null) {
                LinkedHashMap mapFactory = getListMap(context);
                rvList.setAdapter(new MultiTypeAdapter(dataList, mapFactory));
                rvList.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    public void findView(View view) {
        ivBack = view.findViewById(ViewIds.iv_back);
        rvList = view.findViewById(ViewIds.rv_list);
    }

    /**
     * Starts from the factory map UiUtils builds for the context and adds the two device row
     * classes. DeviceEntry rows, the renderer, use DeviceWithOptionViewHolder; DeviceMatcher rows,
     * the server, use DeviceOptionViewHolder. Both factories get vmSetting, so setupViewModel must
     * run first.
     */
    public LinkedHashMap getListMap(Context context) {
        LinkedHashMap mapFactory = UiUtils.createAdapterFactoryMap(context);
        mapFactory.put(DeviceEntry.class, new DeviceWithOptionViewHolder.DeviceViewHolderFactory(context, vmSetting));
        mapFactory.put(DeviceMatcher.class, new DeviceOptionViewHolder.DeviceOptionViewHolderFactory(context, vmSetting));

        return mapFactory;
    }
    /**
     * Clears and rebuilds every row. The layout is two device sections, each a header, its device
     * and a Step, followed by the option sections. Each option is a Request label followed by its
     * Selector, with Step rows between options. Rows gated by AppSettings flags or resources
     * appear only when enabled, so the positions after serverPos differ between configurations.
     */
    public void initViewData() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        dataList.clear();
        // The header colours stay null when the fragment has no context. The Range header rows are
        // still added, just with null colours.
        Integer bkSettingSectionHeader = null;
        Integer fontSettingSectionHeader = null;

        Context context = getContext();
        if (context != null) {
            bkSettingSectionHeader = UiUtils.getThemeResourceId(context, ColorIds.settingDeviceHeaderBkColor);
            fontSettingSectionHeader = UiUtils.getThemeResourceId(context, ColorIds.settingDeviceHeaderFontColor);
        }

        // Only the two device section headers get theme colour resources: the background goes to
        // setStart and the font colour to setEnd. The app_options, operation and appearance
        // headers are built with the label alone.
        dataList.add(new Range(StringResources.lumin).setStart(bkSettingSectionHeader).setEnd(fontSettingSectionHeader));
        Object renderer = vmSetting.loadRendererSelection();
        dataList.add(renderer);

        dataList.add(new Step(45));
        dataList.add(new Range(StringResources.music_library).setStart(bkSettingSectionHeader).setEnd(fontSettingSectionHeader));
        Object server = vmSetting.loadServerSelection();
        dataList.add(server);

        dataList.add(new Step(45));

        dataList.add(new Range( StringResources.app_options));
        dataList.add(new Range(StringResources.operation));
        dataList.add(new Request(StringResources.tap_on_song_list));

        // An explicit value array pairs each label with the value at the same index: single_tap
        // stores true and double_tap stores false.
        dataList.add(new Selector(
                        new int[]{StringResources.single_tap, StringResources.double_tap},
                        new Boolean[]{true, false},
                        () -> vmSetting.getDirectPlay2(),
                        value -> vmSetting.setDirectPlay2((Boolean) value)
                )
        );
        // Same pairing by index: play_now stores true and play_later stores false.
        dataList.add(new Selector(
                        new int[]{StringResources.play_now, StringResources.play_later},
                        new Boolean[]{true, false},
                        () -> vmSetting.getPlayNow2(),
                        value -> vmSetting.setPlayNow2((Boolean) value)
                )
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.add_album_to_playlist));
        // No value array is given here. The setter casts to Integer, so this Selector must deliver
        // Integer values; a Boolean would throw ClassCastException.
        dataList.add(new Selector(
                        new int[]{StringResources.full, StringResources.auto, StringResources.off},
                        () -> vmSetting.getPlayWithAlbum2(),
                        value -> vmSetting.setPlayWithAlbum2((Integer) value)
                )
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.tap_to_play_in_playlist));
        dataList.add(new Selector(
                        new int[]{StringResources.single_tap, StringResources.double_tap},
                        () -> vmSetting.getDoubleTapPlaylist2(),
                        value -> vmSetting.setDoubleTapPlaylist2((Boolean) value)
                )
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.confirm_when_clear_playlist));
        dataList.add(new Selector(
                        new int[]{StringResources.off, StringResources.on},
                        () -> vmSetting.getPlaylistConfirmClear2(),
                        value -> vmSetting.setPlaylistConfirmClear2((Boolean) value)
                )
        );

        // Optional blocks in this section start with their own Step, so options stay separated by
        // exactly one Step whether or not a block is present.
        if (appSettings.getSupportPlaylistAutoFreeSpaceSetting()) {
            dataList.add(new Step(15));

            dataList.add(new Request(StringResources.remove_oldest_entries_in_playlist_if_full));
            dataList.add(new Selector(
                            new int[]{StringResources.off, StringResources.on},
                            () -> vmSetting.getRemoveItemWhenPlaylistFull2(),
                            value -> vmSetting.setRemoveItemWhenPlaylistFull2((Boolean) value)
                    )
            );
        }
        if (appSettings.getSupportPlaylistRemoveDuplicateSetting()) {
            dataList.add(new Step(15));

            dataList.add(new Request(StringResources.remove_duplicate_entries_in_playlist));
            dataList.add(new Selector(
                            new int[]{StringResources.off, StringResources.on},
                            () -> vmSetting.getRemoveSameItemWhenPlaylistAdd2(),
                            value -> vmSetting.setRemoveSameItemWhenPlaylistAdd2((Boolean) value)
                    )
            );

        }
        // Added unconditionally, so it separates follow_now_playing from whichever option came
        // before it.
        dataList.add(new Step(15));
        dataList.add(new Request(StringResources.follow_now_playing));
        dataList.add(new Selector(
                        new int[]{StringResources.off, StringResources.on},
                        () -> vmSetting.getFollowNowPlaying2(),
                        value -> vmSetting.setFollowNowPlaying2((Boolean) value)
                )
        );
        dataList.add(new Step(15));
        dataList.add(new Request(StringResources.disable_auto_lock));
        dataList.add(new Selector(
                        new int[]{StringResources.off, StringResources.playing, StringResources.charging},
                        () -> vmSetting.getAutoLockScreen2(),
                        value -> vmSetting.setAutoLockScreen2((Integer) value)
                )
        );

        dataList.add(new Step(15));
        dataList.add(new Range(StringResources.appearance));
        // The theme option depends on a boolean resource, which is read only when a context
        // exists.
        if (context != null && context.getResources().getBoolean(BoolIds.setting_support_select_theme)) {
            dataList.add(new Request(StringResources.theme));
            dataList.add(new Selector(
                            new int[]{StringResources.light, StringResources.dark, StringResources.white, StringResources.black},
                            () -> vmSetting.getColorTheme2(),
                            value -> vmSetting.setColorTheme2((Integer) value)
                    )
            );
        }
        // This Step is added even when the theme option is absent; in that case it follows the
        // appearance header directly.
        dataList.add(new Step(15));
        // From here to the full-screen option, each optional block ends with its own Step, so the
        // artwork alignment row that follows is separated once, whichever blocks appear.
        if (appSettings.isSupportHideNavigation) {
            dataList.add(new Request(StringResources.system_navigation_bar));
            dataList.add(new Selector(
                            new int[]{StringResources.hide, StringResources.show},
                            new Boolean[]{true, false},
                            () -> vmSetting.getHideSystemBar2(),
                            value -> vmSetting.setHideSystemBar2((Boolean) value)
                    )
            );
            dataList.add(new Step(15));
        }

        // The music panel position is offered only when the tablet layout is not in use.
        if (!appSettings.showTabletUI()) {
            dataList.add(new Request(StringResources.music_panel));
            dataList.add(new Selector(
                            new int[]{StringResources.top, StringResources.bottom},
                            () -> vmSetting.getMusicPanelAtBottom2(),
                            value -> vmSetting.setMusicPanelAtBottom2((Boolean) value)
                    )
            );
            dataList.add(new Step(15));
        }
        // The option needs both the setting flag and support for full-screen now playing.
        if (appSettings.isSupportFullScreenNowPlayingSetting && appSettings.getSupportFullScreenNowPlaying()) {
            dataList.add(new Request(StringResources.full_screen_now_playing));
            dataList.add(new Selector(
                            new int[]{StringResources.off, StringResources.on},
                            () -> vmSetting.getShowFullScreenNowPlaying2(),
                            value -> vmSetting.setShowFullScreenNowPlaying2((Boolean) value)
                    )
            );
            dataList.add(new Step(15));
        }

        dataList.add(new Request(StringResources.artwork_description_alignment));
        dataList.add(new Selector(
                        new int[]{StringResources.center, StringResources.edge},
                        () -> vmSetting.getArtworkAlignment2(),
                        value -> vmSetting.setArtworkAlignment2((Integer) value)
                )
        );

        // The shadow and icon-location blocks below are decided by static AppSettings constants,
        // not by the per-instance settings checked above.
        if (AppSettings.SUPPORT_ARTWORK_SHADOW) {
            dataList.add(new Step(15));

            dataList.add(new Request(StringResources.artwork_shadow));
            dataList.add(new Selector(
                            new int[]{StringResources.off, StringResources.on},
                            () -> vmSetting.getArtworkShadow2(),
                            value -> vmSetting.setArtworkShadow2((Boolean) value)
                    )
            );
        }

        if (!AppSettings.FIX_ICON_LOCATION_IN_ALBUM) {
            dataList.add(new Step(15));

            dataList.add(new Request(StringResources.stream_icon_location));
            dataList.add(new Selector(
                            new int[]{StringResources.title_label, StringResources.cover_art, StringResources.off},
                            () -> vmSetting.getSteamIconLocation2(),
                            value -> vmSetting.setSteamIconLocation2((Integer) value)
                    )
            );
        }

        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.group_by_album_in_playlist));
        dataList.add(new Selector(
                        new int[]{StringResources.off, StringResources.on},
                        () -> vmSetting.getGroupByAlbumInPlaylist2(),
                        value -> vmSetting.setGroupByAlbumInPlaylist2((Boolean) value)
                )
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.playlist_numbering));
        dataList.add(new Selector(
                        new int[]{StringResources.playlist_index, StringResources.track_number},
                        () -> vmSetting.getPlaylistShowTrackNum2(),
                        value -> vmSetting.setPlaylistShowTrackNum2((Boolean) value)
                ).setScale(getResources().getDimension(DimensionIds.setting_radio_small_text_size))
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.group_album_by));
        dataList.add(new Selector(
                        new int[]{StringResources.album_artist, StringResources.song_artist},
                        new Integer[]{ArtistType.ALBUM_ARTIST.getCode(), ArtistType.SONG_ARTIST.getCode()},
                        () -> vmSetting.getGroupAlbumByArtistType2(),
                        value -> vmSetting.setGroupAlbumByArtistType2((Integer) value)
                )
        );

        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.group_by_musical_work));
        dataList.add(new Selector(
                        new int[]{StringResources.off, StringResources.on},
                        () -> vmSetting.getTrackGroupingMode(),
                        value -> vmSetting.setTrackGroupingMode((Boolean) value)
                )
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.artist_or_composer_sorted_by));
        dataList.add(new Selector(
                        new int[]{StringResources.album_name, StringResources.album_year},
                        () -> vmSetting.getArtistSecondarySort2(),
                        value -> vmSetting.setArtistSecondarySort2((Integer) value)
                )
        );

        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.composer_tab));
        dataList.add(new Selector(
                        new int[]{StringResources.off, StringResources.on},
                        () -> vmSetting.getComposerTab2(),
                        value -> vmSetting.setComposerTab2((Boolean) value)
                )
        );

        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.full_screen_album_art_metadata_display));
        dataList.add(new Selector(
                        new int[]{StringResources.none, StringResources.transient_cap, StringResources.permanent},
                        () -> vmSetting.getFullScreenAlbumDisplayMode2(),
                        value -> vmSetting.setFullScreenAlbumDisplayMode2((Integer) value)
                )
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.a_z_index_bar));
        dataList.add(new Selector(
                        new int[]{StringResources.on, StringResources.off, StringResources.auto},
                        () -> vmSetting.getIndexBar2(),
                        value -> vmSetting.setIndexBar2((Integer) value)
                )
        );
        dataList.add(new Step(15));

        dataList.add(new Request(StringResources.search_mode));
        dataList.add(new Selector(
                        new int[]{StringResources.filter, StringResources.find},
                        () -> vmSetting.getSearchMode2(),
                        value -> vmSetting.setSearchMode2((Integer) value)
                )
        );
        // The back and forward navigation option is offered only when the layout supports it; like
        // the other optional blocks here, it leads with its own Step.
        if (appSettings.isSupportBackButtonLayout) {
            dataList.add(new Step(15));
            dataList.add(new Request(StringResources.backward_and_forward_navigation));
            dataList.add(new Selector(
                            new int[]{StringResources.off, StringResources.on},
                            () -> vmSetting.getShowBackButtonLayout2(),
                            value -> vmSetting.setShowBackButtonLayout2((Boolean) value)
                    )
            );

        }
        if (appSettings.supportAppHint) {
            dataList.add(new Step(15));
            dataList.add(new Request(StringResources.start_up_hints));
            dataList.add(new Selector(
                            new int[]{StringResources.off, StringResources.on},
                            () -> vmSetting.getShowAppHint2(),
                            value -> vmSetting.setShowAppHint2((Boolean) value)
                    )
            );
        }

        // This Step closes the option list before the tablet option and the about section.
        dataList.add(new Step(15));

        // Shown only on tablets, and only when the static FIX_PHONE_UI constant is false.
        if (appSettings.isTablet() && !AppSettings.FIX_PHONE_UI) {
            dataList.add(new Request(StringResources.tablet_user_interface));
            dataList.add(new Selector(
                            new int[]{StringResources.off, StringResources.on},
                            () -> vmSetting.getTabletUI2(),
                            value -> vmSetting.setTabletUI2((Boolean) value)
                    )
            );
            dataList.add(new Step(15));
        }

        if (context != null) {

            // The title row text is the s_app format string with the app name substituted into it.
            // It is skipped when there is no context.
            dataList.add(new Request(String.format(context.getString(StringResources.s_app), context.getString(StringResources.app_name))));
        }
        // The About row carries a callback that calls vmSetting.openAbout().
        dataList.add(new MenuItem(StringResources.about, () -> vmSetting.openAbout()).setChecked());
        // An empty Request row ends the list.
        dataList.add(new Request(""));
    }

    /**
     * Mirrors resumeViewModel. booleanDataUpdated is removed from each of its three sources
     * separately, because removing it from one LiveData leaves it attached to the others.
     */
    public void pauseViewModel() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        appSettings.currentRendererUUID.removeObserver(currentRendererUUIDObserver);
        appSettings.rendererOverrideName.removeObserver(rendererOverrideNameObserver);
        appSettings.currentServerUUID.removeObserver(currentServerUUIDObserver);
        appSettings.serverOverrideName.removeObserver(serverOverrideNameObserver);
        appSettings.currentServerDBIsProcessingLive.removeObserver(booleanDataUpdated);
        appSettings.currentServerIsOfflineModeLive.removeObserver(currentServerIsOfflineModeObserver);
        appSettings.removeSameItemWhenPlaylistAddLive.removeObserver(booleanDataUpdated);
        appSettings.removeItemWhenPlaylistFullLive.removeObserver(booleanDataUpdated);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Observers are detached first, so no row reloads arrive while paused. reportLastPage then
        // runs on every pause.
        pauseViewModel();

        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        appSettings.reportLastPage();
    }

    /**
     * If the list has not been built yet (size 1 or less), it is rebuilt first so that index 1
     * exists. The rebuild already loads a renderer entry, which set() then replaces with
     * deviceEntry. Only dataList changes here; the observers call updateAdapter afterwards to show
     * it.
     */
    public final void setRendererItem(DeviceEntry deviceEntry) {
        if (dataList.size() <= rendererPos ) {
            initViewData();
        }
        dataList.set(rendererPos, deviceEntry);
    }

    /**
     * Same pattern as setRendererItem, but with the threshold at serverPos: a list of 4 or fewer
     * rows is rebuilt before row 4 is replaced with the DeviceMatcher.
     */
    public final void setServerItem(DeviceMatcher item) {
        if (dataList.size() <= serverPos ) {
            initViewData();
        }
        dataList.set(serverPos, item);
    }

    /**
     * Does nothing before findView has set rvList or before an adapter exists. Otherwise all rows
     * are rebound from the current dataList without rebuilding it.
     */
    public void refreshList() {
        if (rvList != null) {
            RecyclerView.Adapter adapter = rvList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * The fragment is passed as lifecycle owner, so updates arrive only while it is started.
     * LiveData gives a newly added, active observer the latest value, so each resume reloads the
     * device rows and redraws the list.
     */
    public void resumeViewModel() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        appSettings.currentRendererUUID.observe(this, currentRendererUUIDObserver);
        appSettings.rendererOverrideName.observe(this, rendererOverrideNameObserver);
        appSettings.currentServerUUID.observe(this, currentServerUUIDObserver);
        appSettings.serverOverrideName.observe(this, serverOverrideNameObserver);
        appSettings.currentServerDBIsProcessingLive.observe(this, booleanDataUpdated);
        appSettings.currentServerIsOfflineModeLive.observe(this, currentServerIsOfflineModeObserver);
        appSettings.removeSameItemWhenPlaylistAddLive.observe(this, booleanDataUpdated);
        appSettings.removeItemWhenPlaylistFullLive.observe(this, booleanDataUpdated);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeViewModel();

        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        // Reports the screen under the name "setting" together with the class's simple name,
        // SettingFragment2.
        appSettings.setAnalysisScreen("setting", SettingFragment2.class.getSimpleName());
    }

    public void setupViewModel() {
        // ViewModelProvider(this) scopes the view model to this fragment's store, so repeated
        // calls return the same instance while that store lives.
        vmSetting = new ViewModelProvider(this).get(SettingViewModel.class);
    }
}
