/*
 * Callbacks for moving items between positions and dismissing one by position.
 */
package app.util2;

public interface ItemTouchCallback {
    boolean onItemMove(int fromPosition, int toPosition);
    boolean canMoveItem(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
