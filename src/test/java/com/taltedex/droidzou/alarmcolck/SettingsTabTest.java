/*
 * Drives the settings tab of MainActivity and the screens it opens: update check and download, the
 * download receiver, feedback, permission screens, lock theme, rating, first-visit guide and
 * recommended apps. Downloads run on other threads against a local UpdateServer, so tests poll
 * with short sleeps while idling the main looper, for up to 8 s each, to collect toasts,
 * broadcasts and started activities. open() builds a fresh activity for each use and returns the
 * fragment tagged "settings". Robolectric records every broadcast sent, and the helpers sent and
 * waitFor read that record in send order.
 */
package com.taltedex.droidzou.alarmcolck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.FeedBackActivity;
import com.taltedex.droidzou.alarmcolck.activity.LockThemeActivity;
import com.taltedex.droidzou.alarmcolck.activity.SettingsActivity;
import com.taltedex.droidzou.alarmcolck.adapter.RecommendAdapter;
import com.taltedex.droidzou.alarmcolck.fragments.SettingsFragment;
import com.taltedex.droidzou.alarmcolck.receiver.DownloadReceiver;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Application id of the app under test; it appears in the update URL, store links and the
     * package settings URI.
     */
    private static final String PKG = "com.taltedex.droidzou.alarmcolck";
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static map, but each test here has a files dir of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        // Null check covers tests that never start a server and the one that stops it and clears
        // the field.
        if (server != null) {
            server.stop();
        }
    }

    private SettingsFragment open() {
        // the host's part: the alarm tab binds AlarmManageService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmManageService.class),
                Robolectric.buildService(AlarmManageService.class).create().get().onBind(null));
        // A fresh activity on every call, so a second open() shows what survives beyond one
        // activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_settings).performClick();
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings");
    }

    /**
     * Looks views up in the fragment's own view tree, not the whole window.
     */
    private static View view(SettingsFragment f, int id) {
        return f.getView().findViewById(id);
    }

    private void startServer(int versionCode, byte[] apk) throws Exception {
        // Local server on port 8080 that serves the given version code and apk bytes.
        server = new UpdateServer(8080, versionCode, apk);
        server.start();
    }

    private static void idle() {
        // Runs what is queued on the main looper: broadcasts sent with sendBroadcast and work
        // posted from download threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clickForToast(View v) throws Exception {
        int before = ShadowToast.shownToastCount();
        v.performClick();
        // Waits up to 400 rounds of 20 ms (8 s) for the toast count to rise, idling each round so
        // toasts posted from other threads get shown.
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == before; i++) {
            Thread.sleep(20);
            idle();
        }
        // On timeout this returns the latest earlier toast, or null, so the caller's equality
        // check fails.
        return ShadowToast.getTextOfLatestToast();
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * Returns the first matching broadcast, idling first in each round so broadcasts queued by
     * other threads are recorded.
     */
    private Intent waitFor(String action) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            List<Intent> found = sent(action);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(20);
        }
        fail("no broadcast " + action);
        // Unreachable because fail throws; it is there only so the method compiles.
        return null;
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The installer's start that a finished download makes (on the download's thread). */
    private Intent waitForInstall() throws Exception {
        // peek does not consume the intent, so the loop only waits; nextActivity then takes it off
        // the queue.
        for (int i = 0; i < 400 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Masking checks that both flags are set while ignoring any others.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        assertEquals(flags, install.getFlags() & flags);
        // A content URI, so the installer reads the file through a provider rather than a file
        // path.
        assertEquals("content", install.getData().getScheme());
        return install;
    }

    /** The recommend answer as parseRecommend takes it: one app "app.<name>" per name, in this order. */
    private static void recommend(SettingsFragment f, String... names) {
        // Each app becomes an object with image URL, title, apk URL on the test server and package
        // "app.<name>".
        StringBuilder json = new StringBuilder("{\"is_recommend\":1,\"recomVos\":[");
        for (String n : names) {
            json.append("{\"imgUrl\":\"http://img.example/").append(n).append(".png\",\"title\":\"").append(n)
                    .append("\",\"apkUrl\":\"https://update.example:8080/app/").append(n)
                    .append(".apk\",\"apkname\":\"app.").append(n).append("\"},");
        }
        // Drops the trailing comma; for names b and c the text ends "...{b},{c}," and becomes
        // "...{b},{c}" before "]}" is added.
        json.setLength(json.length() - 1);
        // Feeds the answer straight to the fragment, then idles so the grid lays out its tiles.
        f.parseRecommend(json.append("]}").toString());
        idle();
    }

    @Test
    public void versionTextShowsManifestVersionName() {
        assertEquals("V1.0", ((TextView) view(open(), R.id.versions)).getText().toString());
    }

    @Test
    public void newerVersionOnServerIsDownloadedAndOfferedForInstall() throws Exception {
        byte[] apk = new byte[30000];
        // A fixed seed gives the same bytes on every run, so the byte-for-byte compare below is
        // repeatable.
        new Random(7).nextBytes(apk);
        // The server offers version code 2, which the app takes as newer.
        startServer(2, apk);
        SettingsFragment f = open();
        recommend(f, "b", "c");
        // Two tiles are loaded first so the test can check that the update does not show progress
        // on them.
        assertEquals(app.getString(R.string.download_wait), clickForToast(view(f, R.id.setting_update)));
        // The update is requested through a download broadcast that names the app's own apk on the
        // server.
        Intent ask = sent("DouDouDownloadUrl.com.taltedex.alarmcolck").get(0);
        assertEquals("https://update.example:8080/app/" + PKG + ".apk", ask.getStringExtra("downloadUrl"));
        // the manifest receiver fetched it; the update is no tile, so no broadcast names one
        assertFalse(waitFor("DouDouDownloadComplete.com.taltedex.alarmcolck").hasExtra("position"));
        // The installer intent's URI is the handle for reading the downloaded file back.
        Uri uri = waitForInstall().getData();
        // Progress broadcasts for the update carry no position either.
        for (Intent p : sent("DOU_DOU_BIRD_DOWNLOADING_DYNAMIC")) {
            assertFalse(p.hasExtra("position"));
        }
        RecyclerView grid = (RecyclerView) view(f, R.id.recycler_view);
        // Neither tile may show a progress bar for a download that is not theirs.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, ((RecommendAdapter.RecommendViewHolder) grid.findViewHolderForAdapterPosition(i)).progressView.getVisibility());
        }
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reads through the content resolver, so the FileProvider URI must resolve to the full
            // downloaded file.
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void sameVersionServerDownAndNoNetworkEachToast() throws Exception {
        SettingsFragment f = open();
        View update = view(f, R.id.setting_update);
        // Version code 1 is not newer, so the check ends in no_update and no download.
        startServer(1, null);
        assertEquals(app.getString(R.string.no_update), clickForToast(update));
        // Stopping the server makes the next check fail to connect, which must give update_failed.
        server.stop();
        server = null;
        assertEquals(app.getString(R.string.update_failed), clickForToast(update));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the check stops before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("请检查网络状态", clickForToast(update));
        // None of the three outcomes may ask for a download.
        assertTrue(sent("DouDouDownloadUrl.com.taltedex.alarmcolck").isEmpty());
    }

    @Test
    public void downloadReceiverFetchesIntoFilesWithProgress() throws Exception {
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) {
            // The cast wraps, so bytes run 0, 1, ..., 127, -128, ... and repeat every 256, which
            // makes a misplaced chunk show up.
            apk[i] = (byte) i;
        }
        startServer(2, apk);
        Intent ask = new Intent("DouDouDownloadUrl.com.taltedex.alarmcolck")
                .putExtra("downloadUrl", "https://update.example:8080/app/x.apk").putExtra("position", 3);
        // onReceive is called directly, so no manifest registration is involved in this test.
        new DownloadReceiver().onReceive(app, ask);
        Intent done = waitFor("DouDouDownloadComplete.com.taltedex.alarmcolck");
        assertEquals(3, done.getIntExtra("position", -1));
        // The file is saved in the files directory under the URL's last path segment.
        File file = new File(app.getFilesDir(), "x.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        int last = -1;
        // Every progress broadcast carries the request's position, and the results never decrease
        // and end at 100.
        for (Intent p : sent("DOU_DOU_BIRD_DOWNLOADING_DYNAMIC")) {
            assertEquals(3, p.getIntExtra("position", -1));
            assertTrue(p.getIntExtra("result", -1) >= last);
            last = p.getIntExtra("result", -1);
        }
        assertEquals(100, last);
    }

    @Test
    public void missingFileBroadcastsFailAndLeavesNoFile() throws Exception {
        // The server here has no file at the requested path, so the download must fail.
        startServer(2, null);
        Intent ask = new Intent("DouDouDownloadUrl.com.taltedex.alarmcolck")
                .putExtra("downloadUrl", "https://update.example:8080/app/none.txt").putExtra("position", 2);
        new DownloadReceiver().onReceive(app, ask);
        // The failure broadcast carries the request's position, and neither a partial file nor a
        // completion broadcast may remain.
        assertEquals(2, waitFor("DOU_DOU_BIRD_DOWNLOADED_FAIL").getIntExtra("position", -1));
        assertFalse(new File(app.getFilesDir(), "none.txt").exists());
        assertTrue(sent("DouDouDownloadComplete.com.taltedex.alarmcolck").isEmpty());
    }

    @Test
    public void anApkOverPlainHttpIsRefused() throws Exception {
        // A plain HTTP server on port 8081 that answers every path with status 200 and the single
        // byte 1.
        HttpServer plain = HttpServer.create(new InetSocketAddress(8081), 0);
        plain.createContext("/", ex -> { ex.sendResponseHeaders(200, 1); ex.getResponseBody().write(1); ex.close(); });
        plain.start();
        try {
            // The intent has no action and no position; the receiver still has to report failure.
            new DownloadReceiver().onReceive(app, new Intent().putExtra("downloadUrl", "http://update.example:8081/y.apk"));
            waitFor("DOU_DOU_BIRD_DOWNLOADED_FAIL");
        } finally {
            // stop(0) shuts down at once, and finally makes sure the port is freed even if waitFor
            // fails.
            plain.stop(0);
        }
        assertFalse(new File(app.getFilesDir(), "y.apk").exists());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsText() {
        view(open(), R.id.feedback).performClick();
        Intent start = nextActivity();
        assertEquals(FeedBackActivity.class.getName(), start.getComponent().getClassName());
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, start).setup().get();
        EditText text = feedback.findViewById(R.id.feedback_text);
        // Spaces alone count as empty: a toast, no started activity and the screen stays open.
        text.setText("   ");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
        assertFalse(feedback.isFinishing());
        text.setText("alarm too quiet");
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent chooser = nextActivity();
        // The send intent is wrapped in a chooser, under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("alarm too quiet", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void permissionSettingsOpensSystemScreens() {
        view(open(), R.id.go_setting).performClick();
        Intent start = nextActivity();
        assertEquals(SettingsActivity.class.getName(), start.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, start).setup().get();
        settings.findViewById(R.id.app_details).performClick();
        Intent details = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is aimed at this app through a "package:" URI.
        assertEquals(Uri.parse("package:" + PKG), details.getData());
        settings.findViewById(R.id.notification_access).performClick();
        // Notification access is opened through its settings action string.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextActivity().getAction());
    }

    @Test
    public void lockScreenOpensLockTheme() {
        view(open(), R.id.lock_screen).performClick();
        assertEquals(LockThemeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void ratingOpensMarketOrSamsungStore() {
        SettingsFragment f = open();
        view(f, R.id.good_reputation).performClick();
        // By default the rating link is a market URI for this app.
        assertEquals(Uri.parse("market://details?id=" + PKG), nextActivity().getData());
        // Switching the manufacturer switches the link to a store web page.
        ShadowBuild.setManufacturer("samsung");
        view(f, R.id.good_reputation).performClick();
        assertEquals("http://www.samsungapps.com/appquery/appDetail.as?appId=" + PKG,
                nextActivity().getData().toString());
        // no store on the device: nothing opens, and the tab goes on
        ShadowBuild.setManufacturer("other");
        // checkActivities(true) makes startActivity throw when no activity matches; the click must
        // not crash and must not record a start.
        shadowOf(app).checkActivities(true);
        view(f, R.id.good_reputation).performClick();
        assertNull(nextActivity());
    }

    @Test
    public void guideShowsOnFirstVisitOnly() {
        View guide = view(open(), R.id.guide_bg);
        // The first visit shows the guide with its first hint; each click moves to the next hint,
        // and the second click hides it.
        assertTrue(guide.isShown());
        assertEquals(R.mipmap.hint3_ghz1, shadowOf(guide.getBackground()).getCreatedFromResId());
        guide.performClick();
        assertEquals(R.mipmap.hint_theme, shadowOf(guide.getBackground()).getCreatedFromResId());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Opening the tab again in a new activity keeps the guide hidden, so the first visit is
        // remembered beyond the activity.
        assertEquals(View.GONE, view(open(), R.id.guide_bg).getVisibility());
    }

    @Test
    public void recommendShowsNotInstalledAppsSortedAndFollowsPackages() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "app.a";
        // Marks "app.a" as installed before the recommendations arrive.
        shadowOf(app.getPackageManager()).installPackage(installed);
        SettingsFragment f = open();
        // a is installed and is not shown; b and c fill the only two tiles and are ordered by
        // title, so position 2 is empty.
        recommend(f, "a", "c", "b");
        assertTrue(view(f, R.id.rem_layout).isShown());
        RecyclerView grid = (RecyclerView) view(f, R.id.recycler_view);
        assertEquals("c", ((RecommendAdapter.RecommendViewHolder) grid.findViewHolderForAdapterPosition(1)).titleView.getText().toString());
        assertNull(grid.findViewHolderForAdapterPosition(2));
        RecommendAdapter.RecommendViewHolder row = (RecommendAdapter.RecommendViewHolder) grid.findViewHolderForAdapterPosition(0);
        assertEquals("b", row.titleView.getText().toString());
        assertEquals(View.GONE, row.progressView.getVisibility());

        // A progress broadcast for position 0 with result 40 must show that tile's bar at 0.4.
        app.sendBroadcast(new Intent("DOU_DOU_BIRD_DOWNLOADING_DYNAMIC").putExtra("position", 0).putExtra("result", 40));
        idle();
        assertTrue(row.progressView.isShown());
        assertEquals(0.4f, row.progressView.getProgress(), 0.001f);

        startServer(2, null);
        // Clicking the tile asks for its own apk and passes its position along.
        row.itemView.performClick();
        Intent ask = sent("DouDouDownloadUrl.com.taltedex.alarmcolck").get(0);
        assertEquals("https://update.example:8080/app/b.apk", ask.getStringExtra("downloadUrl"));
        assertEquals(0, ask.getIntExtra("position", -1));
        waitFor("DouDouDownloadComplete.com.taltedex.alarmcolck");
        assertEquals("b.apk", waitForInstall().getData().getLastPathSegment());

        // installed now: it moves behind "c" and no longer asks for a download
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:app.b")));
        idle();
        assertEquals("c", ((RecommendAdapter.RecommendViewHolder) grid.findViewHolderForAdapterPosition(0)).titleView.getText().toString());
        row = (RecommendAdapter.RecommendViewHolder) grid.findViewHolderForAdapterPosition(1);
        assertEquals("b", row.titleView.getText().toString());
        assertEquals(app.getString(R.string.recommend_installed), row.stateView.getText().toString());
        // Clearing the record first means any new download request would be the only entry.
        shadowOf(app).clearBroadcastIntents();
        row.itemView.performClick();
        // An installed tile must not ask for a download.
        assertTrue(sent("DouDouDownloadUrl.com.taltedex.alarmcolck").isEmpty());
    }
}
