// Stand-in for the support library's LinearLayoutManager: tells the RecyclerView stand-in to
// lay its rows out in a column or a row.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.h {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    /** Sets the orientation. */
    public void b(int orientation) {
        this.orientation = orientation;
        if (list != null) list.setLayoutManager(this);
    }
}
