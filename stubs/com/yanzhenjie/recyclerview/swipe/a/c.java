// Stand-in for a swipe-menu list library's item move listener (shortened name the app calls).
package com.yanzhenjie.recyclerview.swipe.a;

public interface c {
    /** A dragged item moved from one position to the next; true if the move was taken. */
    boolean a(int fromPosition, int toPosition);

    /** An item was swiped away (not used here). */
    void a(int position);
}
