package com.taltedex.droidzou.alarmcolck.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Fades added rows in and removed rows out.
 */
public class AlarmItemAnimator extends RecyclerView.e {

    @Override
    public void a(RecyclerView.w holder) {
        holder.a.setAlpha(0f);
        holder.a.animate().alpha(1f).setDuration(300);
    }

    @Override
    public void b(RecyclerView.w holder) {
        final View row = holder.a;
        // Opaque again at the end, in case the view is reused.
        row.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                row.setAlpha(1f);
            }
        });
    }
}
