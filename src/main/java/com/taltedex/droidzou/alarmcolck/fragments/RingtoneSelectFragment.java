/*
 * Shows a pick list of alarm tones, with a built-in tone first and then the device's system
 * ringtones, plays a preview when a row is tapped, and saves the chosen title, URI string and row
 * index to shared preferences. An intent extra named "bell" picks the mode. Bell mode reads its
 * starting values from the host intent and saves to one preferences file; otherwise the values are
 * read from and saved to a second file, under the same three keys. The click listener updates the
 * fields that the save listener writes out, and `userSelected` tells the save listener whether a
 * tap happened. Preview playback goes through one shared MediaPlayer, which is released when the
 * fragment is hidden or destroyed.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.adapter.RingtoneAdapter;
import com.taltedex.droidzou.alarmcolck.bean.RingtoneItem;

import java.util.ArrayList;
import java.util.List;

public class RingtoneSelectFragment extends BaseFragment {
    /**
     * Created with the fragment, replaced on each preview by playRingtone, and set to null by
     * releasePlayer or onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean viewReady;// View加载   true：已加载  false：未加载
    private View rootView;
    private ListView listView;
    /**
     * Row index the list starts with, taken from the intent or saved preferences; it is written
     * back unchanged when the user saves without tapping a row.
     */
    private int position;
    private String fileUrl;
    private String title;
    private Button saveButton;
    private SharedPreferences defaultPrefs;
    private SharedPreferences.Editor prefsEditor;
    private RingtoneAdapter adapter;
    private List<RingtoneItem> ringtones;
    private RingtoneManager ringtoneManager;
    private boolean bellMode;
    private SharedPreferences bellPrefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_voice_system_ghz, container, false);
        viewReady = true;
        initViews();
        return rootView;
    }

    @Override
    protected void initViews() {
        // Runs only once the view is inflated and the fragment is visible; onCreateView() sets viewReady
        // before calling this, so that order matters.
        if (!viewReady || !isVisible) {
            return;
        }

        Intent intent = getActivity().getIntent();

        // The extra defaults to false, so an intent without it uses the "VOIVE_GHZ" preferences
        // path.
        bellMode = intent.getBooleanExtra("bell", false);

        if (bellMode) {
            bellPrefs = getActivity().getSharedPreferences("VOIVE_ZZ", Context.MODE_PRIVATE);
            int btn = intent.getIntExtra("btnPosition", 0);
            String t = intent.getStringExtra("btnTitle");
            String p = intent.getStringExtra("btnPath");
            this.position = btn;
            // Missing intent extras fall back to "dudu", the same default the preferences path
            // uses.
            if (t == null) {
                this.title = "dudu";
            } else {
                this.title = t;
            }
            if (p == null) {
                this.fileUrl = "dudu";
            } else {
                this.fileUrl = p;
            }
        } else {
            defaultPrefs = getActivity().getSharedPreferences("VOIVE_GHZ", Context.MODE_PRIVATE);
            this.fileUrl = defaultPrefs.getString("fileUrl", "dudu");// 声音本地路径
            this.position = defaultPrefs.getInt("position", 0);// 声音展示的选中条目的位置
            this.title = defaultPrefs.getString("title", "dudu");// 声音的标题
        }

        // List row 0 is the built-in tone, so list row i for i > 0 is ringtone cursor row i - 1;
        // the click listener relies on this offset.
        ringtones = new ArrayList<>();
        listView = rootView.findViewById(R.id.fragment_voice_system_listView_ghz);
        saveButton = rootView.findViewById(R.id.fragment_voice_system_btnSave_ghz);

        // 第一项为内置铃声
        RingtoneItem ringtoneItem = new RingtoneItem();
        ringtoneItem.title = "dudu";
        ringtones.add(ringtoneItem);

        ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor.moveToFirst()) {
            do {
                RingtoneItem ringtone = new RingtoneItem();
                ringtone.title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                ringtones.add(ringtone);
            } while (cursor.moveToNext());
        }

        // Substring match: the saved index is used only if some row title contains the saved
        // title. With the default title "dudu", row 0 always matches. Otherwise -1 is passed to
        // the adapter instead of the saved index.
        boolean contains = false;
        for (RingtoneItem ringtone : ringtones) {
            if (ringtone.title.contains(title)) {
                contains = true;
            }
        }

        if (contains) {
            adapter = new RingtoneAdapter(ringtones, getContext(), position);
        } else {
            adapter = new RingtoneAdapter(ringtones, getContext(), -1);
        }

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);

        saveButton.setOnClickListener(saveClickListener);

    }

    /**
     * Set by a row tap and cleared after saving; it picks between the tapped selection and the
     * values loaded in initViews.
     */
    private boolean userSelected = false;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            userSelected = true;
            RingtoneAdapter.ViewHolder vh = new RingtoneAdapter.ViewHolder(parent);
            vh.checkView.setClickable(false);

            // The adapter keeps its own map of checked rows; clearing it before adding the tapped
            // row leaves exactly one entry, and notifyDataSetChanged redraws the rows.
            adapter.checkedStates.clear();
            adapter.checkedStates.put(position, true);
            adapter.notifyDataSetChanged();
            if (position != 0) {
                ringtoneManager = new RingtoneManager(getActivity());
                ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
                ringtoneManager.getCursor();
                // Shifts past the built-in row: tapping list row 3 fetches the URI of ringtone
                // cursor row 2.
                Uri uri = ringtoneManager.getRingtoneUri(position - 1);
                playRingtone(uri);
                // The URI is stored as its string form; this is the value later saved under
                // "fileUrl".
                fileUrl = String.valueOf(uri);
                RingtoneItem ringtoneItem = ringtones.get(position);
                title = ringtoneItem.title;
            } else {
                // The built-in tone is addressed as an android.resource URI built from the raw
                // resource id, so it can be played like the system ringtones.
                Uri uri = Uri.parse("android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu);
                title = "dudu";
                fileUrl = String.valueOf(uri);
                playRingtone(uri);
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the save button's id is handled; clicks from any other view do nothing.
            switch (view.getId()) {
                case R.id.fragment_voice_system_btnSave_ghz:
                    if (bellMode) {
                        prefsEditor = bellPrefs.edit();
                        if (userSelected) {
                            // A null title stores the "dudu" fallbacks and leaves any saved
                            // position as it was.
                            if (title == null) {
                                prefsEditor.putString("title", "dudu");
                                prefsEditor.putString("fileUrl", "dudu");
                                prefsEditor.apply();
                            } else {
                                // Uses the index ListView records for the tapped row in
                                // single-choice mode, not the adapter's own map.
                                prefsEditor.putInt("position", listView.getCheckedItemPosition());
                                prefsEditor.putString("fileUrl", fileUrl);
                                prefsEditor.putString("title", title);
                                prefsEditor.apply();
                            }
                        } else {
                            // No tap since loading, so the values read in initViews are written
                            // back as they were.
                            prefsEditor.putInt("position", position);
                            prefsEditor.putString("fileUrl", fileUrl);
                            prefsEditor.putString("title", title);
                            prefsEditor.apply();
                        }

                    } else {
                        prefsEditor = defaultPrefs.edit();
                        if (userSelected) {
                            if (title == null) {
                                prefsEditor.putString("title", "dudu");
                                prefsEditor.putString("fileUrl", "dudu");
                                prefsEditor.apply();
                            } else {
                                prefsEditor.putInt("position", listView.getCheckedItemPosition());
                                prefsEditor.putString("fileUrl", fileUrl);
                                prefsEditor.putString("title", title);
                                prefsEditor.apply();
                            }
                        } else {
                            prefsEditor.putInt("position", position);
                            prefsEditor.putString("fileUrl", fileUrl);
                            prefsEditor.putString("title", title);
                            prefsEditor.apply();
                        }
                    }
                    // Cleared before the host activity finishes, so the flag does not carry over.
                    userSelected = false;
                    getActivity().finish();
                    break;
            }
        }
    };

    private void playRingtone(Uri uri) {
        // Stops and releases the current preview before a new player replaces the reference.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // MediaPlayer.create returns a player that is already prepared for the URI, so start can
        // be called right after.
        mediaPlayer = MediaPlayer.create(getActivity(), uri);
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        // Stops first only if playback is running, then releases; clearing the field keeps later
        // null checks from touching a released player.
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called as the fragment is shown or hidden, for example in a pager; hiding it ends any
        // preview that is playing.
        if (!isVisibleToUser) {
            releasePlayer();
        }
    }

    /**
     * Once the field is null, the next preview in playRingtone skips the release step and just
     * creates a new player.
     */
    private void releasePlayer() {
        if (null != mediaPlayer) {
            // Stopped, then released; if stop throws IllegalStateException, release is tried
            // alone. The reference is cleared either way.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                try {
                    mediaPlayer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            mediaPlayer = null;
        }
    }

}
