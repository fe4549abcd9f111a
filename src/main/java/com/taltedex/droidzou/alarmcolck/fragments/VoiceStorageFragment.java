/*
 * Lists the audio files found on the device and plays the one the user taps as a preview. Saving
 * writes the choice to one of two preference files and then closes the activity. The activity
 * intent's bell extra chooses the file and where the starting selection comes from: intent extras
 * when it is set, the stored values otherwise. initViews does its work only when the view exists
 * and isVisible is set. A single MediaPlayer field is replaced on every pick, stopped when the
 * fragment is hidden, and released when it is destroyed.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.adapter.VoiceListAdapter;
import com.taltedex.droidzou.alarmcolck.bean.VoiceItem;
import com.taltedex.droidzou.alarmcolck.util.VoiceScanner;

public class VoiceStorageFragment extends BaseFragment {

    private ArrayList<VoiceItem> voiceItems;

    private View rootView;

    private VoiceListAdapter voiceAdapter;
    private ListView voiceListView;
    private Button saveButton;

    private SharedPreferences voicePrefs;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences bellPrefs;
    private int savedPosition;
    private String savedTitle;
    private String savedUrl;
    private boolean openedFromBell;

    /**
     * Creating the player up front means the first playUri and onDestroy always find one to
     * release.
     */
    MediaPlayer player = new MediaPlayer();
    private boolean viewCreated;
    /**
     * Tells the save listener whether to write the tapped choice or to write back the starting
     * values. It is reset after each save.
     */
    private boolean userPicked = false;
    private String selectedUrl;
    private String selectedTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_voice_storage_card_ghz, container, false);
        // This must be set before initViews, which does nothing until both this and isVisible are
        // true.
        viewCreated = true;
        initViews();
        return rootView;
    }

    @Override
    protected void initViews() {

        if (viewCreated && isVisible) {
            // 准备好SharedPreferences用来读取保存在本地的相关数据
            Intent intent = getActivity().getIntent();
            openedFromBell = intent.getBooleanExtra("bell", false);
            if (openedFromBell) {
                bellPrefs = getActivity().getSharedPreferences(
                        "VOIVE_ZZ", Context.MODE_PRIVATE);
                int vPosition = intent.getIntExtra("btnPosition", 0);
                String vTitle = intent.getStringExtra("btnTitle");
                String vUrl = intent.getStringExtra("btnPath");
                savedPosition = vPosition;
                // Missing extras fall back to "dudu", the same default used for the
                // stored-preference reads below.
                savedTitle = vTitle == null ? "dudu" : vTitle;
                savedUrl = vUrl == null ? "dudu" : vUrl;
            } else {
                voicePrefs = getActivity().getSharedPreferences(
                        "VOIVE_GHZ", Context.MODE_PRIVATE);
                savedPosition = voicePrefs.getInt("position", 0);
                savedTitle = voicePrefs.getString("title", "dudu");
                savedUrl = voicePrefs.getString("fileUrl", "dudu");
            }

            // 读取手机或SD卡中所有的音频列表
            voiceItems = VoiceScanner.scan(getContext());
            saveButton = rootView
                    .findViewById(R.id.fragment_voice_sdCard_btnSave_ghz);
            voiceListView = rootView
                    .findViewById(R.id.fragment_voice_sdCard_listView_ghz);

            //判断声音文件是否存在
            boolean copyExits = false;
            // This is a substring match on titles, and the loop does not stop at the first hit. If
            // any title contains savedTitle, savedPosition is passed on for preselection.
            // Otherwise -1 is passed, so no row starts marked.
            for (VoiceItem vitem : voiceItems) {
                if (vitem.title.contains(savedTitle)) {
                    copyExits = true;
                }
            }
            if(copyExits) {
                voiceAdapter = new VoiceListAdapter(getContext(), voiceItems,
                        savedPosition);
            }else{
                voiceAdapter = new VoiceListAdapter(getContext(), voiceItems, -1);
            }

            voiceListView.setAdapter(voiceAdapter);
            // Single choice mode is what lets the save listener read the tapped row with
            // getCheckedItemPosition.
            voiceListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            voiceListView.setOnItemClickListener(itemClickListener);
            // 保存
            saveButton.setOnClickListener(saveClickListener);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            userPicked = true;
            VoiceListAdapter.ViewHolder viewHolder = new VoiceListAdapter.ViewHolder(parent);
            viewHolder.checkView.setClickable(false);
            // Clearing the map before adding the new entry keeps exactly one row marked in the
            // adapter.
            voiceAdapter.selectedMap.clear();
            voiceAdapter.selectedMap.put(position, true);
            voiceAdapter.notifyDataSetChanged();
            VoiceItem vitem = voiceItems.get(position);
            String path = vitem.path;
            selectedUrl = path;
            selectedTitle = vitem.title;
            // Every tap previews the file at once, and the previous preview is stopped inside
            // playUri.
            playUri(Uri.parse(path));
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 选择相应的铃声进行保存
                case R.id.fragment_voice_sdCard_btnSave_ghz:
                    // Both preference files use the same three keys: position, fileUrl and title.
                    // apply writes them in the background.
                    if (openedFromBell) {
                        prefsEditor = bellPrefs.edit();
                        if (userPicked) {
                            // This is the row checked by the last tap, which is the same row that
                            // set selectedUrl and selectedTitle.
                            int position = voiceListView.getCheckedItemPosition();
                            prefsEditor.putInt("position", position);
                            prefsEditor.putString("fileUrl", selectedUrl);
                            prefsEditor.putString("title", selectedTitle);
                            prefsEditor.apply();

                        } else {
                            // With no tap, the starting values are written back. In bell mode that
                            // copies the intent extras into VOIVE_ZZ.
                            prefsEditor.putInt("position", savedPosition);
                            prefsEditor.putString("fileUrl", savedUrl);
                            prefsEditor.putString("title", savedTitle);
                            prefsEditor.apply();

                        }
                    } else {
                        prefsEditor = voicePrefs.edit();
                        if (userPicked) {
                            int position = voiceListView.getCheckedItemPosition();
                            prefsEditor.putInt("position", position);
                            prefsEditor.putString("fileUrl", selectedUrl);
                            prefsEditor.putString("title", selectedTitle);
                            prefsEditor.apply();

                        } else {
                            prefsEditor.putInt("position", savedPosition);
                            prefsEditor.putString("fileUrl", savedUrl);
                            prefsEditor.putString("title", savedTitle);
                            prefsEditor.apply();
                        }
                    }
                    // userPicked is reset before the activity finishes, so a fragment that is
                    // reused starts with no pending pick.
                    userPicked = false;
                    // 保存好数据后关闭当前Activity
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The old player is stopped and released before a new one is created, so only one preview
     * plays at a time.
     */
    private void playUri(Uri u) {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
            // create returns null if the media cannot be prepared. Nothing plays then, and the
            // next call skips the release because player is null.
            player = MediaPlayer.create(getActivity(), u);
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                // Setting the field to null keeps stopPlayer and playUri from touching a released
                // player.
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean show) {
        super.setUserVisibleHint(show);
        // Playback is stopped whenever the fragment is marked not visible to the user.
        if (!show) {

            stopPlayer();
        }
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                // Calling stop from a state that does not allow it throws IllegalStateException.
                // The player is then released instead, but the field keeps its reference.
                player.stop();
            } catch (IllegalStateException e) {
                try {
                    player.release();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
