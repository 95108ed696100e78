/*
 * Renders one UPnP device row in a device list: friendly name, icon and divider, with the
 * background and text colour showing whether the device is the selected one or a disabled one. The
 * DeviceItemListener supplies both the selected UDN and the disabled list on each bind and
 * receives clicks, so the row reflects the listener's state at bind time. The icon is loaded
 * through ArtworkLoader with the current device-picture version and the version last recorded for
 * that device. The load callback then records the current version in the per-server settings.
 */
package app.ui.holder;

import app.ConfigManager;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.DeviceMatcher;
import app.settings2.AppSettings;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import util.log.ArtworkLoader;
import util.log.UiUtils;

// UPnP device selection

public class DeviceItemViewHolder extends BaseViewHolder {

    /**
     * Queried on every bind; without a listener the row shows no selection and no disabled state,
     * and it takes no clicks.
     */
    public interface DeviceItemListener {
        /**
         * Disabled entries are matched against the device object itself with contains, while
         * selection compares the UDN string with device.id.
         */
        ArrayList getDisabledItems();
        String getSelectedUdn();
        void onItemClick(DeviceMatcher device, int position);
    }

    public final Context context;
    public final View root;
    public final TextView dataText;
    public final ImageView dataIcon;
    public final View divider;
    public DeviceItemListener listener;

    public DeviceItemViewHolder(final Context context, final DeviceItemListener listener, ViewGroup parent, int root_view) {
        super(context, parent, root_view);
        this.context = context;
        this.listener = listener;
        root = rootView.findViewById(ViewIds.cl_root);
        dataText = rootView.findViewById(ViewIds.tv_data);
        dataIcon = rootView.findViewById(ViewIds.iv_data);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object entity, final int position) {
        if (entity instanceof DeviceMatcher) {
            DeviceMatcher deviceMatcher = (DeviceMatcher) entity;

            // A matcher without a device gets an empty row and returns early, since every later
            // step reads device fields.
            if (deviceMatcher.device == null) {
                dataText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                dataIcon.setVisibility(View.GONE);
                rootView.setOnClickListener(null);
                return;
            }

            String selectedUdn = null;
            if (listener != null) {
                selectedUdn = listener.getSelectedUdn();
            }

            if (selectedUdn != null && selectedUdn.equals(deviceMatcher.device.id)) {
                root.setBackgroundColor(UiUtils.getThemeInt(context, ColorIds.settingSelectedCellColor));
            } else {
                root.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.itemCellColorBk));
            }

            // Set content
            ArrayList disabledItems = null;
            if (listener != null) {
                disabledItems = listener.getDisabledItems();
            }
            // Text colour precedence is disabled, then selected, then default. A selected but
            // disabled device therefore keeps the disabled text colour while its background is
            // still highlighted.
            if (disabledItems != null && disabledItems.contains(deviceMatcher.device)) {
                dataText.setTextColor(UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor));
            } else if (selectedUdn != null && selectedUdn.equals(deviceMatcher.device.id)){
                dataText.setTextColor(UiUtils.getThemeColorStateList(context, ColorIds.settingRadioTextFontColor));
            } else {
                dataText.setTextColor(UiUtils.getThemeColorStateList(context, ColorIds.settingCellTextColor));
            }
            dataText.setVisibility(View.VISIBLE);
            dataIcon.setVisibility(View.VISIBLE);

            dataText.setText(deviceMatcher.device.friendlyName);

            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            long versionCode = appSettings.getDevPicVersion();
            String uuid = deviceMatcher.device.id;
            String key = "SERVER_PIC_VER_TAG";
            // Reads the version stored for this device under the tag, or null when none was
            // recorded. The callback below writes the current version as a string.
            String lastVersionCode = appSettings.getServerString(uuid, key, null);
            ArtworkLoader.loadWithCallback(context, dataIcon, deviceMatcher.device.iconUrl, UiUtils.getThemeResourceId(context, ColorIds.device_blank_35x35), String.valueOf(versionCode), lastVersionCode, new Runnable() {
                @Override
                public void run() {
                    appSettings.setServerString(uuid, key, String.valueOf(versionCode));
                }
            });

            if (listener != null) {
                // The click reports the matcher and this bind's position; the inner null check
                // covers the listener field being cleared after binding.
                rootView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(deviceMatcher, position);
                    }
                });
            } else {
                rootView.setOnClickListener(null);
                rootView.setClickable(false);
            }

            int items = 0;
            if (parentAdapter != null) {
                items = parentAdapter.getItemCount();
            }
            // The divider is hidden only on the adapter's last row, for example position 9 of 10
            // items; with no adapter it shows.
            divider.setVisibility((items > 0 && position == (items - 1)) ? View.GONE : View.VISIBLE);

        } else {
            dataText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            dataIcon.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
        }
    }

    public static class DeviceItemViewHolderFactory implements SortableAdapter.ViewHolderFactory {

        public final Context context;
        public final DeviceItemListener listener;

        public DeviceItemViewHolderFactory(Context context, DeviceItemListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public DeviceItemViewHolder createViewHolder(ViewGroup parent) {
            // Holders share the factory's context and listener and inflate
            // view_holder_device_item.
            return new DeviceItemViewHolder(context, listener, parent, LayoutIds.view_holder_device_item);
        }
    }
}
