/*
 * Renders the settings row that shows the chosen music-library server: a fixed title, the server's
 * name and icon, an optional library-options link and a divider. State read from the app settings
 * decides the layout. While the server database is processing, or being double-checked for this
 * device, the options link is hidden, the row is not clickable and the name is greyed; the current
 * non-USB server in offline mode is greyed too. Clicks go to the SettingViewModel presenter, which
 * opens either the server list or the server options. After layout, the device name's maximum
 * width is fitted to the measured row.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings.model.DeviceMatcher;
import app.settings2.AppSettings;
import app.ConfigManager;
import app.settings.SettingViewModel;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import util.log.ArtworkLoader;
import util.log.UiUtils;

// Device Selection with Option

public class DeviceOptionViewHolder extends BaseViewHolder {

    public final Context context;
    /**
     * Can be null; every click handler checks it before calling.
     */
    public SettingViewModel presenter;
    public final View dataBackground;
    public final View dataGroup;
    public final TextView title;
    public final View divider;
    public final View optionText;
    public final View divider2;
    public final View heightRef;
    public final TextView deviceName;
    public final ImageView deviceIcon;

    public DeviceOptionViewHolder(final Context context, SettingViewModel settingViewModel, ViewGroup parent, int root_view) {
        super(context, parent, root_view);
        this.context = context;
        this.presenter = settingViewModel;
        dataBackground = rootView.findViewById(ViewIds.v_data_bk);
        dataGroup = rootView.findViewById(ViewIds.group_data);
        title = rootView.findViewById(ViewIds.tv_data);
        divider = rootView.findViewById(ViewIds.v_divider);
        optionText = rootView.findViewById(ViewIds.tv_option);
        divider2 = rootView.findViewById(ViewIds.v_divider2);
        heightRef = rootView.findViewById(ViewIds.v_height_ref);
        deviceName = rootView.findViewById(ViewIds.tv_device);
        deviceIcon = rootView.findViewById(ViewIds.iv_device);
    }

    /**
     * Returns the view itself if it is a TextView, otherwise its first direct TextView child, or
     * null. It is only called with optionText, so the ViewGroup test and the cast refer to the
     * same view.
     */
    private TextView findTextView(View textView) {
        if (textView instanceof TextView) {
            return (TextView) textView;

        } else if (optionText instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) textView;
            int children = viewGroup.getChildCount();
            for (int i = 0; i < children; i++) {
                View view = viewGroup.getChildAt(i);
                if (view  instanceof TextView) { return (TextView) view; }
            }
        }
        return null;
    }

    @Override
    public void setItem(Object entity, final int position) {
        if (entity instanceof DeviceMatcher) {
            DeviceMatcher deviceMatcher = (DeviceMatcher) entity;

            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();

            // Stays false unless the device is the current server and not a USB server.
            boolean offlineMode = false;
            boolean processing = appSettings.isServerDBProcessing();
            title.setText(StringResources.select_a_music_library);
            // With no device or an empty friendly name only the title shows. processing is forced
            // false so the row stays tappable and opens the server list.
            if (deviceMatcher.device == null || TextUtils.isEmpty(deviceMatcher.device.friendlyName)) {
                dataGroup.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                optionText.setVisibility(View.GONE);
                optionText.setOnClickListener(null);
                heightRef.setVisibility(View.GONE);
                deviceName.setVisibility(View.GONE);
                deviceIcon.setVisibility(View.GONE);
                processing = false;

            } else {
                // Offline mode is read only for the configured current server, so other devices
                // and USB servers never show as offline.
                if (!deviceMatcher.isUsbServer() && TextUtils.equals(deviceMatcher.device.id, appSettings.getServerUUID())) {
                    offlineMode = appSettings.serverIsOfflineMode();
                }
                // Non-short-circuit OR, so the double-check state is always queried; once
                // processing is true from the global flag it stays true.
                processing = processing | appSettings.isDoubleCheckingDB(deviceMatcher.device.id);
                dataGroup.setVisibility(View.VISIBLE);
                deviceName.setText(deviceMatcher.device.friendlyName);
                heightRef.setVisibility(View.VISIBLE);
                deviceName.setVisibility(View.VISIBLE);
                deviceIcon.setVisibility(View.VISIBLE);
                // While processing, the options link is removed, so the server options cannot be
                // opened from this row.
                if (processing) {
                    divider.setVisibility(View.GONE);
                    optionText.setVisibility(View.GONE);
                    optionText.setOnClickListener(null);
                } else {
                    divider.setVisibility(View.VISIBLE);
                    optionText.setVisibility(View.VISIBLE);
                    // The label may sit in the view itself or in a child. If no TextView is found,
                    // the link still shows and stays clickable without its text being set.
                    final TextView textView = findTextView(optionText);
                    if (textView != null) { textView.setText(StringResources.library_options); }
                    optionText.setOnClickListener((v) -> {
                        if (presenter != null) {
                            presenter.openServerOption();
                        }
                    });
                }
                long upToDateVersionCode = appSettings.getDevPicVersion();
                String deviceId = deviceMatcher.device.id;
                String versionTag = "SERVER_PIC_VER_TAG";
                String lastImageVersionCode = appSettings.getServerString(deviceId, versionTag, null);
                // Same version scheme as the device list: passes the current picture version and
                // the one last stored for this server, and the callback records the current
                // version after loading.
                ArtworkLoader.loadWithCallback(context, deviceIcon, deviceMatcher.device.iconUrl, UiUtils.getThemeResourceId(context, ColorIds.device_blank_35x35), String.valueOf(upToDateVersionCode), lastImageVersionCode, () -> appSettings.setServerString(deviceId, versionTag, String.valueOf(upToDateVersionCode)));
            }

            // The background handler follows the final processing value, so an empty device row
            // always gets the server-list click.
            if (processing) {
                dataBackground.setOnClickListener(null);
                dataBackground.setClickable(false);
            } else {
                dataBackground.setOnClickListener((v) -> {
                    if (presenter != null) { presenter.openServerList(); }
                });
            }

            // The name is greyed when processing or offline; otherwise it uses the normal device
            // text colour.
            if (processing || offlineMode) {
                deviceName.setTextColor(UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor));
            } else {
                deviceName.setTextColor(UiUtils.getThemeColorStateList(context, ColorIds.settingDeviceTextColor));
            }

            // Runs after measurement, since widths are 0 before layout. For example, a 1080 px
            // row, a 105 px icon and a 48 px margin give 1080 - 105 - 96 - 48 = 831 px; a zero
            // width leaves the previous limit.
            UiUtils.runWhenMeasured(rootView, () -> {
                int width = rootView.getMeasuredWidth();
                if (width > 0) {
                    width -= deviceIcon.getMeasuredWidth();
                    int margin = (int) context.getResources().getDimension(DimensionIds.setting_device_margin);
                    width -= margin << 1;  // *2
                    width -= margin;       // three margins in total
                    deviceName.setMaxWidth(width);
                }
            });

            int items = 0;
            if (parentAdapter != null) {
                items = parentAdapter.getItemCount();
            }
            // The bottom divider is hidden only on the adapter's last row; with no adapter it
            // shows.
            divider2.setVisibility((items > 0 && position == (items - 1)) ? View.GONE : View.VISIBLE);

        } else {
            dataGroup.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            optionText.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            dataBackground.setOnClickListener(null);
            optionText.setOnClickListener(null);
            heightRef.setVisibility(View.GONE);
            deviceName.setVisibility(View.GONE);
            deviceIcon.setVisibility(View.GONE);
        }
    }

    public static class DeviceOptionViewHolderFactory implements SortableAdapter.ViewHolderFactory {

        public final Context context;
        public final SettingViewModel presenter;

        public DeviceOptionViewHolderFactory(Context context, SettingViewModel settingViewModel) {
            this.context = context;
            this.presenter = settingViewModel;
        }

        @Override
        public DeviceOptionViewHolder createViewHolder(ViewGroup parent) {
            // Holders inflate view_holder_device_with_option and share the factory's context and
            // presenter.
            return new DeviceOptionViewHolder(context, presenter, parent, LayoutIds.view_holder_device_with_option);
        }
    }
}
