/*
 * Shows one DeviceEntry as a list row with its name, icon and selection styling, and passes taps
 * to a Listener along with the entry and position. Unlike the device row, it needs a non-null
 * device and a non-empty name, and when the device id matches the selected key it colours the
 * title as well as the background. The icon is loaded through ArtworkLoader, which receives the
 * app-wide device picture version together with a version stored per device in AppSettings. The
 * completion callback stores the current version for that device.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.DeviceEntry;
import app.settings2.AppSettings;
import util.log.ArtworkLoader;
import util.log.UiUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ConfigManager;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class RendererViewHolder extends BaseViewHolder {

    public final Context context;
    public final View container;
    public final TextView titleView;
    public final ImageView iconView;
    public final View dividerView;
    public Listener listener;

    public interface Listener {
        void onItemClick(DeviceEntry entry, int position);

        String getSelectedKey();
    }

    public RendererViewHolder(Context context, Listener listener, ViewGroup parent, int layoutRes) {
        super(context, parent, layoutRes);

        this.context = context;
        this.listener = listener;

        this.container = rootView.findViewById(ViewIds.cl_root);
        this.titleView = rootView.findViewById(ViewIds.tv_data);
        this.iconView = rootView.findViewById(ViewIds.iv_data);
        this.dividerView = rootView.findViewById((ViewIds.v_divider));
    }

    @Override
    public void setItem(Object entry, int position) {
        // An entry without a device, or with an empty name, is drawn as an empty row, so the
        // device fields below are read only when a device is present.
        if (entry instanceof DeviceEntry && ((DeviceEntry) entry).device != null && !TextUtils.isEmpty(((DeviceEntry) entry).name)) {
            DeviceEntry deviceEntry = (DeviceEntry) entry;

            String selectedDeviceId = this.listener != null ? this.listener.getSelectedKey() : null;
            // The match uses the device id, not the entry name, so two entries for the same device
            // would both show as selected.
            if (selectedDeviceId != null && selectedDeviceId.equals(deviceEntry.device.id)) {
                this.container.setBackgroundColor(UiUtils.getThemeInt(this.context, ColorIds.settingSelectedCellColor));
                this.titleView.setTextColor(UiUtils.getThemeColorStateList(this.context, ColorIds.settingRadioTextFontColor));
            } else {
                this.container.setBackgroundResource(UiUtils.getThemeResourceId(this.context, ColorIds.itemCellColorBk));
                this.titleView.setTextColor(UiUtils.getThemeColorStateList(this.context, ColorIds.settingCellTextColor));
            }
            this.titleView.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.VISIBLE);

            this.titleView.setText(((DeviceEntry) entry).name);
            AppSettings setting = ConfigManager.getInstance().getAppConfig();
            // The current version is passed together with the version last stored for this device
            // under the RENDERER_PIC_VER_TAG key, which falls back to null.
            long rendererVer = setting.getDevPicVersion();
            String cachedVersion = setting.getRendererString(((DeviceEntry) entry).device.id, "RENDERER_PIC_VER_TAG", null);

            // When ArtworkLoader runs the callback, it records the current version for this
            // device, so later binds pass two matching versions.
            ArtworkLoader.loadWithCallback(context, iconView, deviceEntry.device.iconUrl, UiUtils.getThemeResourceId(context, ColorIds.device_blank_35x35), String.valueOf(rendererVer), cachedVersion, () -> setting.setRendererString(deviceEntry.device.id, "RENDERER_PIC_VER_TAG", String.valueOf(rendererVer)));

            if (this.listener != null) {
                this.rootView.setOnClickListener((View view) -> {
                            // Checked again at tap time because the listener field can be replaced
                            // after binding.
                            if (this.listener != null) {
                                this.listener.onItemClick((DeviceEntry) entry, position);
                            }
                        }
                );
            } else {
                this.rootView.setOnClickListener(null);
                this.rootView.setClickable(false);
            }

            // The divider is hidden only on the last row. With no parent adapter the count is -1
            // and the divider stays visible.
            int count = this.parentAdapter != null ? this.parentAdapter.getItemCount() : -1;
            this.dividerView.setVisibility(count <= 0 || position != count - 1 ? View.VISIBLE : View.GONE);
        } else {
            // Invalid entries hide the title, icon and divider and drop any tap handler.
            this.titleView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            this.iconView.setVisibility(View.GONE);
            this.rootView.setOnClickListener(null);
        }
    }

    /**
     * Uses the same item layout as DeviceViewHolder, so both row types share view ids.
     */
    public static class Factory implements SortableAdapter.ViewHolderFactory<RendererViewHolder> {
        public final Context context;
        public final RendererViewHolder.Listener listener;

        public Factory(Context context, RendererViewHolder.Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public RendererViewHolder createViewHolder(ViewGroup parent) {
            return new RendererViewHolder(this.context, this.listener, parent, LayoutIds.view_holder_device_item);
        }
    }

}
