/*
 * Backs a ListView of local audio files the same way RingtoneAdapter backs system ringtones. The
 * checked rows live in selectedMap, keyed by position, and every row is drawn by
 * RingtoneAdapter.bindRow.
 */
package com.taltedex.droidzou.alarmcolck.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltedex.droidzou.alarmcolck.bean.VoiceItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local audio list: title and check mark per row.
 */
public class VoiceListAdapter extends BaseAdapter {

    private final Context context;
    private final List<VoiceItem> items;
    /**
     * Public so callers can update it; positions with no entry show as unchecked.
     */
    public Map<Integer, Boolean> selectedMap = new HashMap<>();

    public VoiceListAdapter(Context context, List<VoiceItem> items, int checkedPosition) {
        this.context = context;
        this.items = items;
        // A negative value means nothing is preselected.
        if (checkedPosition >= 0) {
            selectedMap.put(checkedPosition, true);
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
        // Only the title is shown; the item's path is not used when drawing.
        return RingtoneAdapter.bindRow(context, convertView, parent, items.get(position).title, selectedMap.get(position));
    }

    /**
     * Adds nothing: it finds the check control exactly as RingtoneAdapter.ViewHolder does.
     */
    public static class ViewHolder extends RingtoneAdapter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
