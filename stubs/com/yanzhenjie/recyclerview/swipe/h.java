// Stand-in for a swipe-menu list library's menu (shortened name the app calls): a list of items.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class h {
    final List<k> items = new ArrayList<>();

    /** Adds an item. */
    public void a(k item) {
        items.add(item);
    }
}
