/*
 * Binds a GLoginData to a settings list row that holds a login button and a divider. The nested
 * Builder is the factory the sortable adapter calls to inflate that row from its layout. Binding
 * either shows the row and wires the button to the data's runnable, or hides both views.
 */
package com.velvenia.lumincontroller.view.setting.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.resource.ViewIds;
import com.velvenia.lumincontroller.R;
import com.velvenia.lumincontroller.view.setting.data.GLoginData;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class GLoginViewHolder extends BaseViewHolder {

    private View vButton;
    private View vDivider;
    private Context ctx;

    public GLoginViewHolder(Context context, ViewGroup parent, int viewResID) {
        super(context, parent, viewResID);
        ctx = context;
        // Both views are looked up once here in the rootView that the superclass constructor
        // prepares; setItem relies on both ids existing in the layout.
        vButton = rootView.findViewById(R.id.gsb_login);
        vDivider = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object itemObject, int position) {
        // The adapter passes untyped items, so the cast throws ClassCastException for anything
        // other than a GLoginData; a null item passes the cast and hides the row.
        setItem((GLoginData) itemObject, position);
    }

    /**
     * A null item or a failed show check hides the button and the divider, so the row takes no room.
     * A null runnable leaves it visible but with no click action.
     */
    public void setItem(GLoginData data, int position) {
        if (data != null && data.isShow()) {
            Runnable runnable = data.getPressLoginRunnable();
            if (runnable == null) {
                // Clearing the listener stops a holder that is bound again with new data from
                // still running an earlier item's action.
                vButton.setOnClickListener(null);
            } else {
                vButton.setOnClickListener(v -> runnable.run());
            }
            vButton.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
        } else {
            vButton.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        }
    }

    public static class Builder implements SortableAdapter.ViewHolderFactory {

        private final Context ctx;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public GLoginViewHolder createViewHolder(ViewGroup parent) {
            // Each call inflates a fresh holder, using the context captured when the Builder was
            // made.
            return new GLoginViewHolder(ctx, parent, R.layout.view_holder_g_login_item);
        }
    }
}
