// Stand-in for the support library's RecyclerView, under the shortened names the app's code
// calls: a plain scrolling list that makes one holder per item (the lists here are short), laid
// out in a column, a row or a grid as the layout manager says.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    /** ViewHolder. */
    public static abstract class w {
        public final View a;
        int type;
        View row;

        public w(View itemView) {
            a = itemView;
        }
    }

    /** Adapter. */
    public static abstract class a<VH extends w> {
        RecyclerView list;

        public abstract VH a(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        public abstract int a();

        public int b(int position) {
            return 0;
        }

        /** Data set changed. */
        public final void c() {
            if (list != null) list.refresh();
        }

        /** Data set changed. */
        public final void d() {
            c();
        }

        /** Item moved. */
        public final void a(int from, int to) {
            if (list != null) list.moved(from, to);
        }

        /** Item removed. */
        public final void d(int position) {
            if (list != null) list.removed(position);
        }

        /** Item changed. */
        @SuppressWarnings("unchecked")
        public final void e(int position) {
            w holder = list == null ? null : list.c(position);
            if (holder != null) a((VH) holder, position);
        }
    }

    /** LayoutManager. */
    public static abstract class h {
        RecyclerView list;
    }

    /** ItemAnimator. */
    public static class e {
        /** A row was added. */
        public void a(w holder) {
        }

        /** A row is about to be removed. */
        public void b(w holder) {
        }
    }

    private final List<w> holders = new ArrayList<>();
    private h layout;
    private a adapter;
    private e animator = new e();
    private LinearLayout box;

    public RecyclerView(Context context) {
        super(context);
        setLayoutManager(null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(null);
    }

    public void setLayoutManager(h manager) {
        layout = manager;
        if (manager != null) manager.list = this;
        boolean across = manager instanceof LinearLayoutManager
                && !(manager instanceof GridLayoutManager)
                && ((LinearLayoutManager) manager).orientation == LinearLayoutManager.HORIZONTAL;
        FrameLayout scroller = across ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        box = new LinearLayout(getContext());
        box.setOrientation(across ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(box);
        removeAllViews();
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        arrange();
    }

    public void setAdapter(a adapter) {
        if (this.adapter != null) this.adapter.list = null;
        this.adapter = adapter;
        holders.clear();
        if (adapter != null) adapter.list = this;
        build(false);
    }

    public void setHasFixedSize(boolean fixed) {
    }

    public void setItemAnimator(e animator) {
        this.animator = animator != null ? animator : new e();
    }

    /** The bound holder at that adapter position, or null. */
    public w c(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Whether an item animation runs (never here). */
    public boolean n() {
        return false;
    }

    public int getScrollState() {
        return 0;
    }

    /** The view that holds a holder's item view in the list; subclasses may wrap it. */
    protected View wrap(w holder) {
        return holder.a;
    }

    void refresh() {
        build(true);
    }

    @SuppressWarnings("unchecked")
    private void build(boolean animate) {
        int count = adapter == null ? 0 : adapter.a();
        while (holders.size() > count) holders.remove(holders.size() - 1);
        for (int i = 0; i < count; i++) {
            int type = adapter.b(i);
            boolean fresh = i >= holders.size() || holders.get(i).type != type;
            w holder = fresh ? adapter.a(box, type) : holders.get(i);
            if (fresh) {
                holder.type = type;
                holder.row = wrap(holder);
                if (i < holders.size()) holders.set(i, holder); else holders.add(holder);
            }
            adapter.a(holder, i);
            if (fresh && animate) animator.a(holder);
        }
        arrange();
    }

    void moved(int from, int to) {
        holders.add(to, holders.remove(from));
        arrange();
    }

    void removed(int position) {
        w holder = c(position);
        if (holder == null) return;
        animator.b(holder);
        holders.remove(position);
        arrange();
    }

    /** Puts the rows into the box in adapter order. */
    private void arrange() {
        if (box == null) return;
        box.removeAllViews();
        int span = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).span : 0;
        LinearLayout cells = null;
        for (int i = 0; i < holders.size(); i++) {
            View row = holders.get(i).row;
            if (row.getParent() != null) ((ViewGroup) row.getParent()).removeView(row);
            if (span <= 0) {
                box.addView(row);
                continue;
            }
            if (i % span == 0) {
                cells = new LinearLayout(getContext());
                box.addView(cells, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            cells.addView(row, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (i == holders.size() - 1) {
                for (int j = i % span + 1; j < span; j++) {
                    cells.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 0, 1));
                }
            }
        }
    }
}
