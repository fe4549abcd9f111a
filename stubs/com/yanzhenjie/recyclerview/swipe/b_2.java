// Stand-in for a swipe-menu list library's menu item click listener (shortened name the app calls).
package com.yanzhenjie.recyclerview.swipe;

public interface b_2 {
    /** direction -1: right menu, 1: left menu. */
    void a(a_2 menuBridge, int adapterPosition, int menuPosition, int direction);
}
