// Stand-in for the support library's FragmentTransaction, under the shortened name the app's
// code calls; hands on to android.app.FragmentTransaction.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class w {
    private final FragmentTransaction transaction;

    public w(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public w a(int containerId, k fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public w a(int containerId, k fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public w b(k fragment) {
        transaction.hide(fragment);
        return this;
    }

    public w c(k fragment) {
        transaction.show(fragment);
        return this;
    }

    /** Commits; the manager runs it on the main looper. */
    public w b() {
        transaction.commit();
        return this;
    }
}
