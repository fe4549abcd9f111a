// Stand-in for a swipe-menu list library's SwipeMenuRecyclerView: a RecyclerView whose rows each
// get a right menu, opened by a left swipe, and whose rows are reordered by a long-press drag
// (the support library's ItemTouchHelper).
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
 * Each row is a frame holding the adapter's item view and, over its right end, the hidden menu;
 * findViewHolderForAdapterPosition gives the frame's holder. A left swipe on a row opens its
 * menu, a long press starts a drag that reports one move per row passed.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator creator;
    private SwipeMenuItemClickListener clickListener;
    private boolean dragEnabled;
    private OnItemMoveListener moveListener;
    private OnItemStateChangedListener stateListener;
    private boolean swiping;
    private RowHolder touched;
    private float downX, downY;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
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

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = x;
                downY = y;
                View child = findChildViewUnder(x, y);
                touched = child == null ? null : (RowHolder) getChildViewHolder(child);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, the menu opens and stays open after the finger lifts,
                // while the library's row follows the finger and then snaps open or shut.
                if (!swiping && touched != null && downX - x > Math.abs(y - downY)
                        && downX - x > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    swiping = true;
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    openMenu(touched);
                }
                break;
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    /** Shows the row's right menu, building it on first use. */
    private void openMenu(final RowHolder row) {
        if (row.menu.getChildCount() == 0 && creator != null) {
            SwipeMenu right = new SwipeMenu();
            // The left menu is filled and then dropped, so a right swipe never shows one here,
            // unlike the library, which opens a left menu on a right swipe.
            creator.onCreateMenu(new SwipeMenu(), right, row.getAdapterPosition());
            final SwipeMenuBridge bridge = new SwipeMenuBridge(row.menu);
            for (int i = 0; i < right.items.size(); i++) {
                SwipeMenuItem item = right.items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setBackgroundColor(item.background);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onItemClick(bridge, row.getAdapterPosition(), index, RIGHT_DIRECTION);
                    }
                });
                row.menu.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
            }
        }
        // The menu appears over the row's right end at once, with no sliding of the row content as
        // in the library; it hides again only through the bridge or a rebind, not by touching
        // another row.
        row.menu.setVisibility(VISIBLE);
    }

    private static class RowHolder extends ViewHolder {
        final ViewHolder item;
        final LinearLayout menu;

        RowHolder(FrameLayout row, ViewHolder item, LinearLayout menu) {
            super(row);
            this.item = item;
            this.menu = menu;
        }
    }

    /** Puts each of the adapter's item views into a row frame, and passes its changes on. */
    private class RowAdapter extends Adapter<RowHolder> {
        private final Adapter<ViewHolder> items;

        RowAdapter(Adapter<ViewHolder> items) {
            this.items = items;
            items.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyItemMoved(from, to);
                }
            });
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder item = items.onCreateViewHolder(parent, viewType);
            FrameLayout row = new FrameLayout(getContext());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.addView(item.itemView);
            LinearLayout menu = new LinearLayout(getContext());
            menu.setVisibility(GONE);
            row.addView(menu, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, Gravity.END));
            return new RowHolder(row, item, menu);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            holder.menu.setVisibility(GONE);
            items.onBindViewHolder(holder.item, position);
        }

        @Override
        public int getItemCount() {
            return items.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return items.getItemViewType(position);
        }
    }

    /** Long-press drag up and down; the state listener gets the adapter's own holder. */
    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
            // Only up and down, whatever the layout manager, and no swipe flags, so onSwiped and
            // onItemDismiss never run; the library also drags sideways in grids and has a
            // swipe-to-dismiss mode.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return dragEnabled;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder holder, ViewHolder target) {
            return moveListener != null
                    && moveListener.onItemMove(holder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && stateListener != null) {
                stateListener.onSelectedChanged(((RowHolder) holder).item, OnItemStateChangedListener.ACTION_STATE_DRAG);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (stateListener != null) {
                stateListener.onSelectedChanged(((RowHolder) holder).item, OnItemStateChangedListener.ACTION_STATE_IDLE);
            }
        }
    }
}
