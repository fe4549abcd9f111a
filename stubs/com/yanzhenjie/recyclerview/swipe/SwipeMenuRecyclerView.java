// Stand-in for a swipe-menu list library's SwipeMenuRecyclerView: the RecyclerView stand-in plus
// a right menu per row opened by a left swipe, and rows reordered by a long-press drag.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

/**
 * How a test drives it (Robolectric 4.18.1, checked; public framework API only):
 * <pre>
 * // 1. The list is in a visible activity (Robolectric.buildActivity(..).setup(), the fragment
 * //    added, adapter set). Let it lay out:
 * shadowOf(Looper.getMainLooper()).idle();
 * //    If row heights are still 0 (list not on screen), lay it out by hand:
 * //    list.measure(MeasureSpec.makeMeasureSpec(480, EXACTLY), MeasureSpec.makeMeasureSpec(800, EXACTLY));
 * //    list.layout(0, 0, 480, 800);
 * // 2. The row of position p (the item view's parent) and a point on it, in the list's own
 * //    coordinates (rows start at the list's top; the list is not scrolled in a test):
 * View row = (View) list.c(p).a.getParent();
 * float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
 * long t = SystemClock.uptimeMillis();
 * // 3a. Left swipe opens the row's right menu; press its button (found by its title):
 * list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
 * list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
 * list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
 * ArrayList&lt;View&gt; found = new ArrayList&lt;&gt;();
 * list.findViewsWithText(found, "TITLE", View.FIND_VIEWS_WITH_TEXT); // only shown menus count
 * found.get(0).performClick();   // the menu item click listener gets (bridge, p, 0, RIGHT_DIRECTION)
 * // 3b. Long-press drag of row p down by one row (needs setLongPressDragEnabled(true)):
 * list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
 * shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
 * // now the state listener got (holder, ACTION_STATE_DRAG)
 * t = SystemClock.uptimeMillis();
 * list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + row.getHeight(), 0));
 * // the move listener got onItemMove(p, p + 1); each further row height gives one more step; upwards onItemMove(p, p - 1)
 * list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + row.getHeight(), 0));
 * // the state listener got (holder, ACTION_STATE_IDLE); idle() again to run what the listener posts
 * shadowOf(Looper.getMainLooper()).idle();
 * </pre>
 * A plain tap (DOWN then UP at the same point, no idle in between) still reaches the row's views.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int RIGHT_DIRECTION = -1;
    private static final int NONE = 0, SWIPE = 1, DRAG = 2;

    private SwipeMenuCreator creator;
    private SwipeMenuItemClickListener clickListener;
    private boolean dragEnabled;
    private OnItemMoveListener moveListener;
    private OnItemStateChangedListener stateListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longPress = this::startDrag;
    private int mode;
    private w touched;
    private float downX, downY, lastY;
    private int dragPos;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        clickListener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        moveListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        stateListener = listener;
    }

    /** Each row: a frame with the item view and, over its right end, the hidden menu. */
    @Override
    protected View wrap(w holder) {
        FrameLayout row = new FrameLayout(getContext());
        row.addView(holder.a);
        LinearLayout menu = new LinearLayout(getContext());
        menu.setVisibility(GONE);
        row.addView(menu, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.END));
        return row;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                downX = x;
                downY = lastY = y;
                touched = rowAt(x, y);
                if (dragEnabled && touched != null) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    drag(y);
                } else if (mode == NONE && touched != null
                        && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    handler.removeCallbacks(longPress);
                    if (downX - x > Math.abs(y - downY)) {
                        mode = SWIPE;
                        cancelChildren();
                        openMenu(touched);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (mode == DRAG && stateListener != null) stateListener.onSelectedChanged(touched, OnItemStateChangedListener.ACTION_STATE_IDLE);
                break;
        }
        return mode != NONE || super.dispatchTouchEvent(ev);
    }

    private w rowAt(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; c(i) != null; i++) {
            View row = (View) c(i).a.getParent();
            rect.set(0, 0, row.getWidth(), row.getHeight());
            offsetDescendantRectToMyCoords(row, rect);
            if (rect.contains((int) x, (int) y)) return c(i);
        }
        return null;
    }

    private int positionOf(w holder) {
        for (int i = 0; c(i) != null; i++) {
            if (c(i) == holder) return i;
        }
        return -1;
    }

    private void cancelChildren() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void startDrag() {
        if (mode != NONE || touched == null) return;
        mode = DRAG;
        dragPos = positionOf(touched);
        cancelChildren();
        if (stateListener != null) stateListener.onSelectedChanged(touched, OnItemStateChangedListener.ACTION_STATE_DRAG);
    }

    /** Reports one move per whole row height the finger went since the last step. */
    private void drag(float y) {
        int height = ((View) touched.a.getParent()).getHeight();
        if (height <= 0 || moveListener == null) return;
        while (y - lastY >= height && c(dragPos + 1) != null && moveListener.onItemMove(dragPos, dragPos + 1)) {
            dragPos++;
            lastY += height;
        }
        while (lastY - y >= height && dragPos > 0 && moveListener.onItemMove(dragPos, dragPos - 1)) {
            dragPos--;
            lastY -= height;
        }
    }

    /** Shows the row's right menu, building it on first use. */
    private void openMenu(final w holder) {
        ViewGroup menu = (ViewGroup) ((ViewGroup) holder.a.getParent()).getChildAt(1);
        if (menu.getChildCount() == 0 && creator != null) {
            SwipeMenu right = new SwipeMenu();
            creator.onCreateMenu(new SwipeMenu(), right, positionOf(holder));
            final SwipeMenuBridge bridge = new SwipeMenuBridge(menu);
            for (int i = 0; i < right.items.size(); i++) {
                SwipeMenuItem item = right.items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setBackgroundColor(item.background);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(v -> {
                    if (clickListener != null) clickListener.onItemClick(bridge, positionOf(holder), index, RIGHT_DIRECTION);
                });
                menu.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
            }
        }
        menu.setVisibility(VISIBLE);
    }
}
