/*
 * Lets a RecyclerView reorder items by vertical drag, forwarding each move to an ItemMoveAdapter
 * and running a listener once when a drag ends. Swiping is turned off.
 */
package app.drag;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public Runnable dragEndListener;

    public DragSwipeCallback(Runnable dragEndListener) {
        // Drags go up and down only, and passing 0 swipe directions means no swipe is ever
        // started.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.dragEndListener = dragEndListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press drag turned off, a drag has to be started by calling startDrag on the
        // ItemTouchHelper.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Returning false for any other adapter tells ItemTouchHelper that the move did not
        // happen.
        if (adapter instanceof ItemMoveAdapter) {
            ((ItemMoveAdapter)adapter).moveItem(fromPosition, toPosition);
            return true;
        }
        else {
            return false;
        }
    }

    public boolean dragging;

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // the listener runs once when a drag ends
        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_DRAG:
                dragging = true;
                break;
            case ItemTouchHelper.ACTION_STATE_IDLE:
                // Only a change to idle that follows a drag fires the listener; an idle state not
                // preceded by a drag does not.
                if (dragging) {
                    if (dragEndListener != null) {
                        dragEndListener.run();
                    }
                }
                dragging = false;
                break;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
