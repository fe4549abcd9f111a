/*
 * Walks the main activity through its four tabs in order, using the parallel arrays tabs and names
 * so that index i pairs a tab view id with the name printed and used for its file. Each pass
 * clicks the tab, drains the main looper, dumps the visible texts with printTexts, then draws the
 * decor view into an ARGB bitmap and compresses it to PNG. NATIVE graphics mode is what lets the
 * Canvas drawing produce real pixels. The alarm service binding has to be registered before the
 * activity is built, because building it binds that service.
 */
package com.taltedex.droidzou.alarmcolck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would and shows each tab: prints the texts on screen and writes a
 * screenshot per tab to target/screenshots. Run by name: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device binds the alarm service for the alarm tab.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmManageService.class),
                Robolectric.buildService(AlarmManageService.class).create().get().onBind(null));
        // setup() drives the activity through create, start, resume and visible, so the tab views
        // exist and can be clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tab_alarm, R.id.tab_timer, R.id.tab_world, R.id.tab_settings};
        String[] names = {"alarm", "timer", "world", "settings"};
        File dir = new File("target/screenshots");
        // mkdirs returns false when the folder already exists, which is fine because only its
        // existence matters here.
        dir.mkdirs();
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Drains the tasks the tab click posted to the main looper, so the new fragment is
            // shown and laid out before texts are read or pixels drawn.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            System.out.println("=== " + names[i] + " tab: visible texts ===");
            printTexts(decor);
            // The bitmap takes the decor view's laid-out size, so this depends on the idle above
            // having finished layout.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File(dir, names[i] + ".png");
            // try-with-resources closes the stream even if compress throws, so no file handle
            // stays open into the next tab.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }

    /**
     * Depth-first walk: a view that is not shown is skipped together with its whole subtree, since
     * isShown is false whenever the view or any ancestor is not visible. Empty texts are not
     * printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
