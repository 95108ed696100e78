/*
 * Fills a two-text row from a Track2. The title shows the number if there is one and the name
 * otherwise; the data text shows the index if there is one and the title otherwise. A row whose
 * track supplies an action becomes tappable and shows its icon. Any other entry hides every view.
 */
package app.ui.holder;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.Track2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class TextPairViewHolder extends BaseViewHolder {
    public final Context context;
    public final TextView titleView;
    public final TextView dataView;
    public final ImageView iconView;
    public final View dividerView;

    public TextPairViewHolder(Context context, ViewGroup parent, int layoutRes) {
        super(context, parent, layoutRes);

        this.context = context;
        this.titleView = rootView.findViewById(ViewIds.tv_title);
        this.dataView = rootView.findViewById(ViewIds.tv_data);
        this.iconView = rootView.findViewById(ViewIds.iv_next_icon);
        this.dividerView = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object item, int position) {
        if (item instanceof Track2) {
            Track2 track = (Track2) item;
            if (track.hasNumber()) {
                this.titleView.setText(track.getNumber());
            } else {
                this.titleView.setText(track.getName());
            }

            if (track.hasIndex())
                this.dataView.setText(track.getIndex());
            else
                this.dataView.setText(track.getTitle());

            Runnable action = track.getAction();
            // The icon appears only on rows that do something when tapped. Without an action, any
            // listener from an earlier bind is dropped and the row is made non-clickable.
            if (action != null) {
                this.rootView.setOnClickListener((v) -> action.run());
                this.iconView.setVisibility(View.VISIBLE);
            } else {
                this.rootView.setOnClickListener(null);
                this.rootView.setClickable(false);
                this.iconView.setVisibility(View.GONE);
            }

            this.dataView.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.VISIBLE);
            // The divider is hidden only on the last row, such as position 2 of 3. It is kept when
            // there is no parent adapter (count -1).
            int count = this.parentAdapter != null? this.parentAdapter.getItemCount() : -1;
            this.dividerView.setVisibility(count <= 0 || position != count-1 ? View.VISIBLE : View.GONE);

        }
        else {
            // An entry that is not a Track2 gives a blank, non-clickable row.
            this.dataView.setVisibility(View.GONE);
            this.titleView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            this.iconView.setVisibility(View.GONE);
            this.rootView.setOnClickListener(null);
            this.rootView.setClickable(false);
        }
    }

    /**
     * Creates rows with the text pair layout.
     */
    public static class Factory implements SortableAdapter.ViewHolderFactory<TextPairViewHolder> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public TextPairViewHolder createViewHolder(ViewGroup parent) {
            return new TextPairViewHolder(this.context, parent, LayoutIds.view_holder_text_pair);
        }
    }


}
