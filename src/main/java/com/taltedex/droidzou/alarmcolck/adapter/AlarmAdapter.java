/*
 * Binds a list of AlarmInfo to RecyclerView rows that show time, label, repeat text and an on/off
 * switch. The list is kept by reference, so the owner's changes show after a notify. Toggling a
 * switch writes info.open and reports through AlarmOptionListener, and tapping a row reports its
 * index through AlarmAdapterListener.
 */
package com.taltedex.droidzou.alarmcolck.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;
import com.taltedex.droidzou.alarmcolck.fragments.AlarmClockFragment;

import java.util.List;
import java.util.Locale;

/**
 * The alarm list: time, label, repeat text and an on/off switch per row.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmHolder> {

    public interface AlarmAdapterListener {
        void onAlarmItemClick(int position);
    }

    private final Context context;
    private final List<AlarmInfo> alarms;
    private final AlarmAdapterListener itemListener;
    private final AlarmOptionListener optionListener;

    /**
     * One listener object must implement both interfaces; it is stored in two fields, one typed by
     * each.
     */
    public <L extends AlarmAdapterListener & AlarmOptionListener> AlarmAdapter(Context context, List<AlarmInfo> alarms, L listener) {
        this.context = context;
        this.alarms = alarms;
        this.itemListener = listener;
        this.optionListener = listener;
    }

    @Override
    public AlarmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(AlarmHolder holder, int position) {
        final AlarmInfo info = alarms.get(position);
        // Hours and minutes are zero-padded, so 7 and 5 show as 07:05.
        holder.time.setText(String.format(Locale.US, "%02d:%02d", info.hour, info.minute));
        holder.label.setText(info.label);
        holder.repeat.setText(AlarmClockFragment.formatRepetition(info.repetition, info.futureTimeInterval));
        // The old listener is removed first because a recycled holder still carries one bound to a
        // previous alarm, and setChecked would fire it.
        holder.onOff.setOnCheckedChangeListener(null);
        holder.onOff.setChecked(info.open);
        holder.onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // info is the AlarmInfo captured at bind time, so the change reaches the row's own
                // object even after the list is reordered.
                info.open = isChecked;
                optionListener.onAlarmSwitchChanged(info);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current place: rows move by drag without a rebind.
                int index = alarms.indexOf(info);
                if (index >= 0) {
                    itemListener.onAlarmItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    /**
     * Holds the row's views, found once for each inflated row.
     */
    public static class AlarmHolder extends RecyclerView.ViewHolder {
        final TextView time, label, repeat;
        final CompoundButton onOff;

        AlarmHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.alarm_item_time);
            label = itemView.findViewById(R.id.alarm_item_label);
            repeat = itemView.findViewById(R.id.alarm_item_repeat);
            onOff = itemView.findViewById(R.id.alarm_item_switch);
        }
    }
}
