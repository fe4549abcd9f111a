/*
 * Receives a download request and fetches the file on a new thread, reporting back by broadcasts.
 * onReceive copies the optional position into a Bundle, and fetch and progress attach that Bundle
 * to every broadcast they send. fetch streams the body to a file under getFilesDir and sends a
 * progress broadcast each time the whole percent changes. onReceive then broadcasts completion
 * with the file path and opens the file for installing. Any exception deletes the partial file and
 * broadcasts failure.
 */
package com.taltedex.droidzou.alarmcolck.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads "downloadUrl" (https only) into the app's files dir on a background thread and reports
 * progress / completion / failure (with the request's "position", if it has one) by broadcast;
 * a finished download is handed to the system's installer.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The background thread keeps using this context after onReceive returns, so the
        // application context is taken instead of the receiver's.
        final Context app = context.getApplicationContext();
        final String url = intent.getStringExtra("downloadUrl");
        // A request without "position" (the app's own update) gets broadcasts without one.
        final Bundle positionExtra = new Bundle();
        if (intent.hasExtra("position")) {
            positionExtra.putInt("position", intent.getIntExtra("position", 0));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    String name = Uri.parse(url).getLastPathSegment();
                    // The file is named after the url's last path segment, so a url ending in
                    // /x/app.apk writes app.apk; a url with no segment writes download.apk.
                    file = new File(app.getFilesDir(), name == null ? "download.apk" : name);
                    fetch(app, url, file, positionExtra);
                    Intent done = new Intent("DouDouDownloadComplete.com.taltedex.alarmcolck");
                    done.putExtras(positionExtra);
                    done.putExtra("path", file.getAbsolutePath());
                    app.sendBroadcast(done);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // getUriForFile needs a FileProvider declared with authority packageName plus
                    // .files that covers the files dir; without one it throws, and the catch below
                    // runs.
                    install.setDataAndType(FileProvider.getUriForFile(app, app.getPackageName() + ".files", file),
                            "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    app.startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (file != null) {
                        file.delete();
                    }
                    Intent fail = new Intent("DOU_DOU_BIRD_DOWNLOADED_FAIL");
                    fail.putExtras(positionExtra);
                    app.sendBroadcast(fail);
                }
            }
        }).start();
    }

    /**
     * Throws on a non-https url or a non-2xx status before it opens the output file.
     */
    private static void fetch(Context app, String url, File file, Bundle positionExtra) throws IOException {
        // An apk is fetched over https alone, so nobody on the way can swap it.
        URL source = new URL(url);
        if (!"https".equals(source.getProtocol())) {
            throw new IOException("not https: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) source.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            // getContentLength returns -1 when the length is unknown, and then every progress
            // value is 0.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Whole percent: 2,500,000 of 10,000,000 bytes gives 25; done times 100 is
                    // computed as a long, so large files do not overflow.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only changes are broadcast, at most one broadcast per whole percent.
                    if (percent != last) {
                        last = percent;
                        progress(app, positionExtra, percent);
                    }
                }
                // Guarantees a final 100 even when the length was unknown and every earlier value
                // was 0.
                if (last != 100) {
                    progress(app, positionExtra, 100);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void progress(Context app, Bundle positionExtra, int percent) {
        Intent intent = new Intent("DOU_DOU_BIRD_DOWNLOADING_DYNAMIC");
        intent.putExtras(positionExtra);
        intent.putExtra("result", percent);
        app.sendBroadcast(intent);
    }
}
