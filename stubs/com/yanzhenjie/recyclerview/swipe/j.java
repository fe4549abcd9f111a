// Stand-in for a swipe-menu list library's menu creator (shortened name the app calls).
package com.yanzhenjie.recyclerview.swipe;

public interface j {
    /** Called for each row to fill its menus. */
    void a(h leftMenu, h rightMenu, int position);
}
