/*
 * Adapter contract used by DragSwipeCallback: moveItem receives the from and to adapter positions.
 */
package app.drag;

public interface ItemMoveAdapter {
    void moveItem(int from, int to);
    int getItemCount2();
    int getSize();
    void notifyDataChanged();
}
