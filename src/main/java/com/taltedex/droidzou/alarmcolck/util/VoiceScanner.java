/*
 * Queries MediaStore's external audio table, sorted by title, and turns each row into a VoiceItem
 * whose path is the file path or, when that column is missing or empty, a content uri built from
 * the row id. A failure part-way keeps the items already gathered, and the cursor is closed on
 * every path.
 */
package com.taltedex.droidzou.alarmcolck.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.taltedex.droidzou.alarmcolck.bean.VoiceItem;

import java.util.ArrayList;

/**
 * Lists the audio files of MediaStore.
 */
public class VoiceScanner {

    /**
     * Returns every audio item (title, file path or else content uri); an empty list when there
     * is none or the storage permission is missing.
     */
    public static ArrayList<VoiceItem> scan(Context context) {
        ArrayList<VoiceItem> items = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.TITLE);
            if (cursor != null) {
                int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                while (cursor.moveToNext()) {
                    VoiceItem item = new VoiceItem();
                    // A missing title column gives an empty title; a null title becomes the text
                    // "null" through String.valueOf.
                    item.title = titleColumn < 0 ? "" : String.valueOf(cursor.getString(titleColumn));
                    String data = dataColumn < 0 ? null : cursor.getString(dataColumn);
                    if (data == null || data.isEmpty()) {
                        // Example: row id 42 gives EXTERNAL_CONTENT_URI with /42 appended.
                        data = ContentUris.withAppendedId(uri, cursor.getLong(idColumn)).toString();
                    }
                    item.path = data;
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // No permission or no provider: no local audio.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
