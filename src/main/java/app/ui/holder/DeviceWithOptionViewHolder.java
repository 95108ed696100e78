/*
 * Binds a DeviceEntry to a settings row that shows the chosen renderer's name and icon with an
 * options entry, or only a prompt when no named device is set. The factory builds holders that
 * share one context and presenter. setItem toggles visibility, loads the icon with a version tag
 * kept in app settings, caps the name width after layout and sends clicks to the presenter. Any
 * item that is not a DeviceEntry hides the whole row and clears both click listeners.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import app.settings.SettingViewModel;

import app.settings.model.DeviceEntry;

import app.ConfigManager;

import app.settings2.AppSettings;

import util.log.ArtworkLoader;
import util.log.UiUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class DeviceWithOptionViewHolder extends BaseViewHolder {

    public final TextView deviceName;
    public final ImageView deviceIcon;
    public final View backgroundView;
    public final View dataGroup;
    public final TextView dataText;
    public final View divider;
    public final View optionView;
    public final View bottomDivider;
    public final View heightRef;

    public final Context context;

    /**
     * Not final, and the click handlers read it at tap time, so each tap uses the current
     * presenter and does nothing while it is null.
     */
    public SettingViewModel presenter;

    public DeviceWithOptionViewHolder(Context context, SettingViewModel presenter,
                                      ViewGroup parent, int layoutResId) {
        super(context, parent, layoutResId);
        this.context = context;
        this.presenter = presenter;

        // Views are looked up once and reused on every rebind, so setItem must set each view's
        // visibility in every branch.
        backgroundView = rootView.findViewById(ViewIds.v_data_bk);
        dataGroup = rootView.findViewById(ViewIds.group_data);
        dataText = rootView.findViewById(ViewIds.tv_data);
        divider = rootView.findViewById(ViewIds.v_divider);
        optionView = rootView.findViewById(ViewIds.tv_option);
        bottomDivider = rootView.findViewById(ViewIds.v_divider2);
        heightRef = rootView.findViewById(ViewIds.v_height_ref);

        deviceName = rootView.findViewById(ViewIds.tv_device);
        deviceIcon = rootView.findViewById(ViewIds.iv_device);
    }

    // Returns the view itself if it is a TextView, else the first TextView child of the option view group.
    public final TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }

        if (optionView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof TextView) {
                    return (TextView) childView;
                }
            }
        }
        // Null when no TextView is found, so callers must check the result, as setItem does before
        // setting the option text.
        return null;
    }

    @Override
    public void setItem(Object item, int position) {
        if (item instanceof DeviceEntry) {
            DeviceEntry deviceEntry = (DeviceEntry) item;
            // The prompt text is set for every DeviceEntry, and in the compact branch it is the
            // only text left visible.
            dataText.setText(StringResources.select_a_lumin);
            // The full layout needs both a device and a non-empty name, so a device with an empty
            // name gets the compact layout.
            if (deviceEntry.device != null && !TextUtils.isEmpty(deviceEntry.name)) {
                dataGroup.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                optionView.setVisibility(View.VISIBLE);
                heightRef.setVisibility(View.VISIBLE);
                deviceName.setVisibility(View.VISIBLE);
                deviceIcon.setVisibility(View.VISIBLE);

                TextView textView = findTextView(optionView);
                if (textView != null) {
                    textView.setText(StringResources.player_options);
                }
                deviceName.setText(deviceEntry.name);

                AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
                // Read once, so the loader and the callback that stores the version both get the
                // same value.
                final long picVersion = appSettings.getDevPicVersion();
                // The version last stored for this renderer, or null when none was stored. It is
                // passed to the loader beside the current version.
                String iconVersion = appSettings.getRendererString(deviceEntry.device.id,
                        "RENDERER_PIC_VER_TAG", null);
                ArtworkLoader.loadWithCallback(context, deviceIcon, deviceEntry.device.iconUrl,
                        UiUtils.getThemeResourceId(context, ColorIds.device_blank_35x35),
                        String.valueOf(picVersion), iconVersion, () -> {
                            // Records the current picture version under this renderer's id when
                            // the loader invokes the callback.
                            appSettings.setRendererString(deviceEntry.device.id,
                                    "RENDERER_PIC_VER_TAG",
                                    String.valueOf(picVersion));
                        });
                optionView.setOnClickListener(view ->{
                    if (presenter != null) {
                        presenter.openRendererOption();
                    }
                });
            } else {
                dataGroup.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                optionView.setVisibility(View.GONE);
                // Clearing the listener stops a recycled holder from opening renderer options for
                // a row that has none.
                optionView.setOnClickListener(null);
                heightRef.setVisibility(View.GONE);
                deviceName.setVisibility(View.GONE);
                deviceIcon.setVisibility(View.GONE);
            }

            // Limit the device name so it fits beside the icon and margins.
            UiUtils.runWhenMeasured(rootView, () -> {
                // Width is zero before layout, and then no cap is set. Example: a 1080 px row, a
                // 105 px icon and a 30 px margin give 1080 - 105 - 90 = 885 px. The margin is
                // truncated to int before it is tripled, so 30.6 counts as 30.
                int width = rootView.getMeasuredWidth();
                if (width > 0) {
                    int maxWidth = width - deviceIcon.getMeasuredWidth()
                            - (int) (context.getResources().getDimension(DimensionIds.setting_device_margin)) * 3;
                    deviceName.setMaxWidth(maxWidth);
                }
            });

            // Set in both device branches, so tapping the row opens the renderer list even when no
            // device is chosen.
            backgroundView.setOnClickListener(view -> {
                if (presenter != null) {
                    presenter.openRendererList();
                }
            });

            // The last item of the list has no bottom divider.
            int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
            // Without an adapter the count is -1 and the divider stays visible. With 5 items, only
            // position 4 hides it.
            if (count > 0 && position == (count - 1)) {
                bottomDivider.setVisibility(View.GONE);
            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // Hides every view and drops both listeners, so a recycled holder shows nothing and
            // ignores taps.
            dataGroup.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            optionView.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            backgroundView.setOnClickListener(null);
            optionView.setOnClickListener(null);
            heightRef.setVisibility(View.GONE);
            deviceName.setVisibility(View.GONE);
            deviceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the sortable adapter create rows of this type. Each row inflates the device-with-option
     * layout and shares the factory's context and presenter.
     */
    public static class DeviceViewHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;
        public final SettingViewModel presenter;

        public DeviceViewHolderFactory(Context context, SettingViewModel presenter) {
            this.context = context;
            this.presenter = presenter;
        }

        @Override
        public DeviceWithOptionViewHolder createViewHolder(ViewGroup parent) {
            return new DeviceWithOptionViewHolder(context, presenter, parent,
                    LayoutIds.view_holder_device_with_option);
        }
    }
}
