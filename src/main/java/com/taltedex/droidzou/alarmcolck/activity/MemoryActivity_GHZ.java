/*
 * Keeps named countdown lengths in the private "MEMORY_GHZ" preferences as a JSON array of name
 * and time pairs. onCreate loads the array into memos, which backs a SimpleAdapter through its
 * "name" and "time" keys. Adding a memo appends a row, refreshes the list and rewrites the whole
 * stored array from memos. Tapping a row broadcasts "MemoryRecycleViewAdaptere" with its time as
 * textTimes and its name as memoryName, then closes.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dfdshug.sdghu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Timer memos: named countdown lengths. A pick is broadcast to the timer tab.
 */
public class MemoryActivity_GHZ extends Activity {
    private static final String PREFS = "MEMORY_GHZ";
    private static final String KEY = "memory_list";

    /**
     * Rows are maps keyed "name" and "time", matching both the stored JSON fields and the
     * adapter's from keys.
     */
    private final List<Map<String, String>> memos = new ArrayList<>();
    private SimpleAdapter adapter;
    private EditText nameEdit, hourEdit, minuteEdit, secondEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_ghz);
        nameEdit = findViewById(R.id.memory_name_ghz);
        hourEdit = findViewById(R.id.memory_hour_ghz);
        minuteEdit = findViewById(R.id.memory_minute_ghz);
        secondEdit = findViewById(R.id.memory_second_ghz);

        try {
            // A missing key reads as an empty array; a malformed entry stops the load there, and
            // the rows read before it are kept.
            JSONArray array = new JSONArray(getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                addRow(o.getString("name"), o.getString("time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView listView = findViewById(R.id.memory_list_ghz);
        adapter = new SimpleAdapter(this, memos, R.layout.item_memory_ghz,
                new String[]{"name", "time"}, new int[]{R.id.memory_item_name_ghz, R.id.memory_item_time_ghz});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("MemoryRecycleViewAdaptere");
                // position indexes memos directly, since the adapter shows that list in order.
                intent.putExtra("textTimes", memos.get(position).get("time"));
                intent.putExtra("memoryName", memos.get(position).get("name"));
                sendBroadcast(intent);
                finish();
            }
        });

        findViewById(R.id.memory_add_ghz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMemo();
            }
        });
    }

    private void addRow(String name, String time) {
        Map<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("time", time);
        memos.add(row);
    }

    private void addMemo() {
        String name = nameEdit.getText().toString().trim();
        // A name that is empty after trimming only shows a toast, and nothing is added.
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入便签名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // hours 0..60 as the timer wheel allows, minutes and seconds 0..59
        String time = String.format("%02d:%02d:%02d", number(hourEdit, 60),
                number(minuteEdit, 59), number(secondEdit, 59));
        // For example, the entries 75, blank and 7 become "60:00:07" before the row is added.
        addRow(name, time);
        adapter.notifyDataSetChanged();
        nameEdit.setText("");

        // The stored array is rebuilt from every row, so it always mirrors memos, including the
        // new one.
        JSONArray array = new JSONArray();
        try {
            for (Map<String, String> row : memos) {
                array.put(new JSONObject().put("name", row.get("name")).put("time", row.get("time")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY, array.toString()).apply();
    }

    /**
     * Parses the trimmed text and caps it at max; text that is not an integer, including a blank
     * field, gives 0.
     */
    private static int number(EditText edit, int max) {
        try {
            return Math.min(Integer.parseInt(edit.getText().toString().trim()), max);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
