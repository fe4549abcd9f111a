// Stand-in for a swipe-menu list library's menu item (shortened name the app calls).
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.ViewGroup;

public class k {
    final Context context;
    int background;
    String title;
    int titleColor = 0xFF000000;
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public k(Context context) {
        this.context = context;
    }

    /** Background colour. */
    public k a(int color) {
        background = color;
        return this;
    }

    public k a(String title) {
        this.title = title;
        return this;
    }

    /** Title colour. */
    public k b(int color) {
        titleColor = color;
        return this;
    }

    /** Width in px. */
    public k c(int width) {
        this.width = width;
        return this;
    }

    /** Height in px. */
    public k d(int height) {
        this.height = height;
        return this;
    }
}
