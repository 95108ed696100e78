/*
 * Binds one DeviceDetails entry into a list row. The row shows the device's friendly name and
 * icon, tints itself when the device id matches the key the listener reports as selected, and
 * passes taps back to that listener with the row position. A SortableAdapter builds rows through
 * the nested Factory, which gives every holder the same context and listener, and then calls
 * setItem for each position. The divider check reads that adapter's item count, so it reflects the
 * list size at bind time.
 */
package app.ui.holder;

import app.device.DeviceDetails;
import com.bumptech.glide.signature.ObjectKey;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.UiUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import app.ConfigManager;

public class DeviceViewHolder extends BaseViewHolder {

    public final Context context;
    public final View container;
    public final TextView titleView;
    public final ImageView iconView;
    public final View dividerView;
    public Listener listener;

    /**
     * Supplies the key that setItem compares with device.id and receives taps. getSelectedKey is
     * read only during setItem, so a changed selection shows up only when the row is bound again.
     */
    public interface Listener {
        void onItemClick(DeviceDetails device, int position);

        String getSelectedKey();
    }

    public DeviceViewHolder(Context context, Listener listener, ViewGroup parent, int layoutRes) {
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
        if (entry instanceof DeviceDetails) {
            DeviceDetails device = (DeviceDetails) entry;

            // A null listener or a null key leaves every row in the unselected style.
            String selectedDeviceId = this.listener != null ? this.listener.getSelectedKey() : null;
            if (selectedDeviceId != null && selectedDeviceId.equals(device.id)) {
                container.setBackgroundColor(UiUtils.getThemeInt(this.context, ColorIds.settingSelectedCellColor));
            } else {
                this.container.setBackgroundResource(UiUtils.getThemeResourceId(this.context, ColorIds.itemCellColorBk));
            }
            this.titleView.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.VISIBLE);

            this.titleView.setText(device.friendlyName);
            AppSettings setting = ConfigManager.getInstance().getAppConfig();
            // Glide keys its cache on the signature as well as the URL, so raising the app's
            // device picture version makes cached icons stop matching and they are fetched again.
            // The themed placeholder shows until the load finishes.
            Glide.with(this.context)
                    .load(device.iconUrl)
                    .placeholder(UiUtils.getThemeResourceId(this.context, ColorIds.device_blank_35x35))
                    .signature(new ObjectKey(String.valueOf(setting.getDevPicVersion())))
                    .into(this.iconView);


            if (this.listener != null) {
                this.rootView.setOnClickListener((View view) -> {
                            // The listener field is public and can be replaced, so it is checked
                            // again when the tap arrives.
                            if (this.listener != null) {
                                this.listener.onItemClick(device, position);
                            }
                        }
                );
            } else {
                this.rootView.setOnClickListener(null);
                this.rootView.setClickable(false);
            }

            // With no parent adapter the count is -1 and the divider stays visible. Otherwise only
            // the last row hides it: with 5 items, position 4 gets GONE and positions 0 to 3 keep
            // it.
            int count = this.parentAdapter != null ? this.parentAdapter.getItemCount() : -1;
            this.dividerView.setVisibility(count <= 0 || position != count - 1 ? View.VISIBLE : View.GONE);
        } else {
            // Anything other than DeviceDetails gives an empty row with no tap handler.
            this.titleView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            this.iconView.setVisibility(View.GONE);
            this.rootView.setOnClickListener(null);
        }
    }

    /**
     * Creates holders with the device item layout; every row it builds shares one context and one
     * listener.
     */
    public static class Factory implements SortableAdapter.ViewHolderFactory<DeviceViewHolder> {
        public final Context context;
        public final DeviceViewHolder.Listener listener;

        public Factory(Context context, DeviceViewHolder.Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public DeviceViewHolder createViewHolder(ViewGroup parent) {
            return new DeviceViewHolder(this.context, this.listener, parent, LayoutIds.view_holder_device_item);
        }
    }

}
