// Stand-in for the support library's GridLayoutManager: tells the RecyclerView stand-in to lay
// its items out in lines of spanCount equal cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    final int span;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        span = spanCount;
    }
}
