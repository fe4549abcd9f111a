/*
 * Lists city names taken from the platform time zone ids and filters them as the user types.
 * filter rebuilds zoneIds and cityNames together, so the same index names one zone in both lists.
 * A tap returns that pair as the "address" and "timezone" extras with RESULT_OK and closes.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dfdshug.sdghu.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Search a city among the Area/City time zones; the pick is returned as "address" and "timezone".
 */
public class UniversalSearchActivity extends Activity {

    /**
     * Parallel to cityNames, which the ArrayAdapter shows directly, so both lists must be cleared
     * and filled together.
     */
    private final ArrayList<String> zoneIds = new ArrayList<>();
    private final ArrayList<String> cityNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_search);

        adapter = new ArrayAdapter<>(this, R.layout.item_city_search, cityNames);
        ListView listView = findViewById(R.id.universal_search_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("address", cityNames.get(position));
                data.putExtra("timezone", zoneIds.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        EditText searchEdit = findViewById(R.id.universal_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // An empty query matches every city, so the list starts full.
        filter("");
    }

    /** Lists the zones whose city part contains the query, ignoring case. */
    private void filter(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        zoneIds.clear();
        cityNames.clear();
        for (String id : TimeZone.getAvailableIDs()) {
            // Only ids that start with one of these region names and a slash pass; for example,
            // UTC and Etc/GMT+1 are left out.
            if (!id.matches("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.+")) {
                continue;
            }
            // Takes the part after the last slash with underscores turned to spaces:
            // America/Argentina/Buenos_Aires gives Buenos Aires.
            String city = id.substring(id.lastIndexOf('/') + 1).replace('_', ' ');
            // Both sides are lowercased with Locale.ROOT, so "LON" finds London.
            if (city.toLowerCase(Locale.ROOT).contains(q)) {
                zoneIds.add(id);
                cityNames.add(city);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
