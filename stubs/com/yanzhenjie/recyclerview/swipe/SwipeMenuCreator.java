// Stand-in for a swipe-menu list library's menu creator.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    /** Called for each row to fill its menus. */
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position);
}
