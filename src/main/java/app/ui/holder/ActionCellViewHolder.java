/*
 * Binds a menu-row model into a settings list cell with a title, an arrow icon and a divider, and
 * gives the row one of three behaviours: a plain click that runs the item's callback, a
 * hold-to-run gesture that runs the item's action once the finger has stayed down for holdDelayMs,
 * or no interaction. setItem picks the behaviour and, for hold rows, wraps the action in a guarded
 * runnable stored in delayedAction. touchListener schedules and cancels that runnable on a
 * main-thread Handler that is created on first press. position, bindCount and fired are shared
 * between binding and the scheduled runnable, so a hold that outlives a rebind, or a second run,
 * does nothing.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.MenuItem;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import util.log.Logger2;
import util.log.UiUtils;

/**
 * Single-action cell controller for {@link MenuItem} rows.
 *
 * The view model can represent either an immediate callback row or a delayed action row. The latter
 * fires once the row has been held for the hold delay, unless the touch is released or cancelled first.
 */
public class ActionCellViewHolder extends BaseViewHolder {
    public static final String TAG = "u1.c";

    public final Context context;
    public final TextView title;
    public final ImageView arrow;
    public final View divider;
    public Handler handler;
    /**
     * Hold time in milliseconds; ACTION_DOWN posts delayedAction with this delay, so releasing
     * within 3000 ms cancels it.
     */
    public final long holdDelayMs = 3000L;
    /**
     * Holds the guarded wrapper built in setItem, not the item's raw action. removeCallbacks
     * matches by this reference, so any queued wrapper must be cancelled before the field is
     * replaced.
     */
    public Runnable delayedAction;
    /**
     * Set once the wrapped action runs and reset on each ACTION_DOWN, so one press runs the action
     * at most once.
     */
    public boolean fired;
    public int position;
    /**
     * Incremented on every bind; a scheduled runnable compares it to the value captured at its own
     * bind and does nothing if the holder has been rebound since.
     */
    public int bindCount;

    public ActionCellViewHolder(Context context, ViewGroup parent, int root_view) {
        super(context, parent, root_view);
        this.context = context;
        title = rootView.findViewById(ViewIds.tv_data);
        arrow = rootView.findViewById(ViewIds.iv_next_icon);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    /**
     * Binds the item's text into the cell and wires the appropriate click or
     * touch behavior for immediate execution versus delayed execution.
     */
    @Override
    public void setItem(Object entity, final int pos) {
        this.position = pos;
        // Captures this bind's version. For example, a third bind gives boundVersion 3; a later
        // bind makes bindCount 4, and this bind's pending runnable then does nothing.
        final int boundVersion = ++bindCount;
        MenuItem firmwareResponse = null;
        if (entity instanceof MenuItem) {
            firmwareResponse = (MenuItem) entity;
        }
        if (firmwareResponse != null && firmwareResponse.isVisible()) {
            if (firmwareResponse.hasIndex()) {
                title.setText(firmwareResponse.getIndex());
            } else {
                title.setText(firmwareResponse.getLabel());
            }

            // Colouring precedence is expanded, then checked, then plain. The arrow is tinted with
            // the text colour list's default colour so both match.
            if (firmwareResponse.isExpanded()) {
                title.setBackgroundColor(UiUtils.getThemeInt(context, ColorIds.settingSelectedCellColor));
                ColorStateList colorStateList = UiUtils.getThemeColorStateList(context, ColorIds.settingRadioTextFontColor);
                title.setTextColor(colorStateList);

                arrow.setBackgroundColor(UiUtils.getThemeInt(context, ColorIds.settingSelectedCellColor));
                arrow.setColorFilter(colorStateList.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);

            } else if (firmwareResponse.isChecked()) {
                title.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.itemClickableCellColorBk));
                ColorStateList colorStateList = UiUtils.getThemeColorStateList(context, ColorIds.settingClickableCellTextColor);
                title.setTextColor(colorStateList);

                arrow.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.itemClickableCellColorBk));
                arrow.setColorFilter(colorStateList.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);

            } else {
                title.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.itemCellColorBk));
                ColorStateList colorStateList = UiUtils.getThemeColorStateList(context, ColorIds.settingCellTextColor);
                title.setTextColor(colorStateList);

                arrow.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.itemCellColorBk));
                arrow.setColorFilter(colorStateList.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
            }

            // The arrow shows only for checked or selected items, whichever colour branch was
            // chosen above.
            arrow.setVisibility((firmwareResponse.isChecked() || firmwareResponse.isSelected()) ? View.VISIBLE : View.GONE);
            title.setVisibility(View.VISIBLE);

            Runnable runnable = firmwareResponse.getCallback();
            Runnable delayedAction = firmwareResponse.getAction();
            // A callback takes priority over an action. Clearing the touch listener stops a hold
            // listener left from an earlier bind of this recycled holder.
            if (runnable != null) {
                rootView.setOnTouchListener(null);
                rootView.setOnClickListener(v -> runnable.run());
            } else if (delayedAction != null) {
                // Removes any runnable still queued from the previous bind before the field is
                // overwritten; after that the old reference could no longer be cancelled.
                cancelDelayed();
                this.delayedAction = () -> {
                    if (!fired && position == pos && bindCount == boundVersion) {
                        // This is the local action taken from the item, which shadows the field
                        // inside the lambda, so the wrapper does not call itself.
                        delayedAction.run();
                        fired = true;
                    }
                };

                rootView.setOnClickListener(null);
                rootView.setClickable(true);
                rootView.setOnTouchListener(touchListener);
            } else {
                rootView.setOnClickListener(null);
                rootView.setClickable(false);
            }
            int items = 0;
            if (parentAdapter != null) {
                items = parentAdapter.getItemCount();
            }
            // Hides the divider on the last row only: with 5 items, pos 4 hides it and pos 0 to 3
            // show it. Without an adapter, items stays 0 and the divider shows.
            divider.setVisibility((items > 0 && pos == (items - 1)) ? View.GONE : View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnTouchListener(null);
            rootView.setClickable(false);
        }
    }

    /**
     * Hold-to-run touch handling: {@code ACTION_DOWN} schedules the delayed action,
     * {@code ACTION_UP}, {@code ACTION_CANCEL} and {@code ACTION_OUTSIDE} cancel it.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The Handler is created on the first press, on the main looper; until then
                    // cancelDelayed has nothing to remove.
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper()); }
                    // Drops any earlier pending run, so repeated presses restart the 3000 ms
                    // countdown instead of queuing several runs.
                    cancelDelayed();
                    handler.postDelayed(delayedAction, holdDelayMs);
                    v.setPressed(true);
                    fired = false;
                    // Returning true consumes ACTION_DOWN, so the rest of the gesture, including
                    // the release, reaches this listener.
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    cancelDelayed();
                    v.setPressed(false);
                    return true;
            }
            return false;
        }
    };

    /**
     * Can be called before any press or bind: it removes only when both the handler and the
     * wrapper exist, and any exception is logged rather than thrown.
     */
    public final void cancelDelayed() {
        try {
            if (delayedAction != null && handler != null) {
                handler.removeCallbacks(delayedAction); }
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }

    public static class ActionCellViewHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;
        public ActionCellViewHolderFactory(Context context) {
            this.context = context;
        }

        @Override
        public ActionCellViewHolder createViewHolder(ViewGroup parent) {
            // Each holder created here inflates view_holder_content with the factory's context.
            return new ActionCellViewHolder(context, parent, LayoutIds.view_holder_content);
        }
    }

}
