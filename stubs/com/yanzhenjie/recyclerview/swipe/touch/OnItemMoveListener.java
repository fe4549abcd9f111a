// Stand-in for a swipe-menu list library's item move listener.
package com.yanzhenjie.recyclerview.swipe.touch;

public interface OnItemMoveListener {
    /** A dragged item moved from one position to the next; true if the move was taken. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** An item was swiped away (not used here). */
    void onItemDismiss(int position);
}
