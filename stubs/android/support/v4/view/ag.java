// Stand-in for the support library's ViewCompat, under the shortened name the app's code calls.
package android.support.v4.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ag {
    public static void a(View view, Drawable background) {
        view.setBackground(background);
    }
}
