// Stand-in for the support library's AlertDialog, under the shortened name the app's code calls;
// its builder a_2 hands on to android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;

public class b_2 {

    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }

        /** Sets the title. */
        public a_2 a(CharSequence title) {
            setTitle(title);
            return this;
        }
    }
}
