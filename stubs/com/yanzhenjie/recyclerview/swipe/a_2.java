// Stand-in for a swipe-menu list library's menu bridge (shortened name the app calls): closes
// the open menu.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public class a_2 {
    private final View menu;

    a_2(View menu) {
        this.menu = menu;
    }

    /** Closes the menu. */
    public void a() {
        menu.setVisibility(View.GONE);
    }

    /** Closes the menu (no animation here, whatever the duration). */
    public void a(int durationMs) {
        a();
    }
}
