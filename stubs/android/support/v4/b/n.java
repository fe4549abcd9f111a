// Stand-in for the support library's FragmentManager, under the shortened name the app's code
// calls; hands on to android.app.FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;

public class n {
    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public w a() {
        return new w(manager.beginTransaction());
    }

    /** The fragment added (or restored) under this tag, or null. */
    public k a(String tag) {
        return (k) manager.findFragmentByTag(tag);
    }
}
