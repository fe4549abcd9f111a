/*
 * Backs a ListView of system ringtones, each row a title with a check control. The checked rows
 * live in checkedStates, keyed by position. getView passes the row's title and entry to the static
 * bindRow, which VoiceListAdapter also uses, and ViewHolder locates the check control inside a
 * view.
 */
package com.taltedex.droidzou.alarmcolck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.bean.RingtoneItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system ringtone list: title and check mark per row.
 */
public class RingtoneAdapter extends BaseAdapter {

    private final List<RingtoneItem> items;
    private final Context context;
    /**
     * Public so callers can change which rows are checked; a position with no key reads as
     * unchecked.
     */
    public Map<Integer, Boolean> checkedStates = new HashMap<>();

    public RingtoneAdapter(List<RingtoneItem> items, Context context, int checkedPosition) {
        this.items = items;
        this.context = context;
        // A negative position means no row starts checked.
        if (checkedPosition >= 0) {
            checkedStates.put(checkedPosition, true);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(context, convertView, parent, items.get(position).title, checkedStates.get(position));
    }

    /** Fills a sound row (shared with VoiceListAdapter). */
    static View bindRow(Context context, View row, ViewGroup parent, String title, Boolean checked) {
        // Reuses the recycled row when one is given and inflates item_sound only when there is
        // none.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_sound, parent, false);
        }
        ((TextView) row.findViewById(R.id.sound_item_title)).setText(title);
        // Boolean.TRUE.equals treats a null map entry as false; the holder is built anew on every
        // bind rather than kept with the row.
        new ViewHolder(row).checkView.setChecked(Boolean.TRUE.equals(checked));
        return row;
    }

    public static class ViewHolder {
        public CompoundButton checkView;

        /** Takes a row, or a list holding rows (then its first row's check mark). */
        public ViewHolder(View view) {
            checkView = view.findViewById(R.id.sound_item_check);
            if (checkView == null) {
                // A list not laid out yet has no rows.
                checkView = new RadioButton(view.getContext());
            }
        }
    }
}
