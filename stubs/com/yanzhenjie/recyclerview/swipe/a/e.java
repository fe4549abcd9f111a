// Stand-in for a swipe-menu list library's item state listener (shortened name the app calls).
package com.yanzhenjie.recyclerview.swipe.a;

import android.support.v7.widget.RecyclerView;

public interface e {
    /** actionState 2: drag started; 0: idle again. */
    void a(RecyclerView.w holder, int actionState);
}
