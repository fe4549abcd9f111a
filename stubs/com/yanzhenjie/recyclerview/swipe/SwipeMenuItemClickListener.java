// Stand-in for a swipe-menu list library's menu item click listener.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    /** direction SwipeMenuRecyclerView.RIGHT_DIRECTION: right menu, LEFT_DIRECTION: left menu. */
    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction);
}
