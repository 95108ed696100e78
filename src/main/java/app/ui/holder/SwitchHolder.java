/*
 * Binds a toggle row to a ValueField item, showing its value text or label and a switch that
 * reflects isEnabled. Flipping the switch calls the item's getSpec callback with the new state,
 * then stores it with setEnabled. Any other item hides the row's views and leaves the row without
 * a click listener and not clickable.
 */
package app.ui.holder;

import app.model.BooleanCallback;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.ValueField;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class SwitchHolder extends BaseViewHolder {
    public final Context context;
    public final TextView titleText;
    public final SwitchCompat toggle;
    public final View divider;
    public int position;
    public int bindToken;

    public SwitchHolder(Context context, ViewGroup group, int layoutResId) {
        super(context, group, layoutResId);
        this.context = context;
        titleText = rootView.findViewById(ViewIds.tv_data);
        toggle = rootView.findViewById(ViewIds.sc_data);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object object, int position) {
        this.position = position;
        // Marks a new binding; the checked-change listener below checks the position only.
        ++bindToken;
        if (!(object instanceof ValueField)) {
            titleText.setVisibility(View.GONE);
            toggle.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setClickable(false);
            return;
        }

        ValueField field = (ValueField) object;
        if (field.hasValue()) {
            titleText.setText(field.getValue());
        } else {
            titleText.setText(field.getLabel());
        }
        titleText.setVisibility(View.VISIBLE);
        toggle.setVisibility(View.VISIBLE);
        boolean enabled = field.isEnabled();
        // Detaching the listener before setChecked keeps the programmatic change from reaching the
        // previous binding's listener and its item.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(enabled);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only while bound to the same position and when the new state differs from
                // the item's, so an event repeating the stored state calls nothing.
                if (position == getPosition(SwitchHolder.this) && field.isEnabled() != isChecked) {
                    BooleanCallback callback = field.getSpec();
                    if (callback != null) {
                        callback.onResult(isChecked);
                    }
                    // The callback runs before the item is updated, so during it isEnabled still
                    // returns the old state.
                    field.setEnabled(isChecked);
                }
            }
        });
        // Divider hidden only for the last row; with no parent adapter count is -1 and it shows.
        int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
        divider.setVisibility(count > 0 && position == count - 1 ? View.GONE : View.VISIBLE);
    }

    public static int getPosition(SwitchHolder holder) {
        return holder.position;
    }

    /**
     * Creates SwitchHolders with the switch layout.
     */
    public static class SwitchHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;

        public SwitchHolderFactory(Context context) {
            this.context = context;
        }

        @Override
        public SwitchHolder createViewHolder(ViewGroup group) {
            return new SwitchHolder(context, group, LayoutIds.view_holder_switch);
        }
    }
}
