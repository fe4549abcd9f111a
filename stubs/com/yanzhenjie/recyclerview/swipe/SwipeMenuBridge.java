// Stand-in for a swipe-menu list library's menu bridge: closes the open menu.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public class SwipeMenuBridge {
    private final View menu;

    SwipeMenuBridge(View menu) {
        this.menu = menu;
    }

    public void closeMenu() {
        // Hides the menu at once; the library's bridge animates the row closed.
        menu.setVisibility(View.GONE);
    }

    /** Closes the menu (no animation here, whatever the duration). */
    public void closeMenu(int durationMs) {
        closeMenu();
    }
}
