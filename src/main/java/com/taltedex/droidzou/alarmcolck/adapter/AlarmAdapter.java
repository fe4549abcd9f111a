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

import java.util.List;
import java.util.Locale;

/**
 * The alarm list: time, label, repeat text and an on/off switch per row.
 */
public class AlarmAdapter extends RecyclerView.a<AlarmAdapter.AlarmHolder> {

    public interface AlarmAdapterListener {
        void onAlarmItemClick(int position);
    }

    private final Context context;
    private final List<AlarmInfo> alarms;
    private final AlarmAdapterListener itemListener;
    private final AlarmOptionListener optionListener;

    public <L extends AlarmAdapterListener & AlarmOptionListener> AlarmAdapter(Context context, List<AlarmInfo> alarms, L listener) {
        this.context = context;
        this.alarms = alarms;
        this.itemListener = listener;
        this.optionListener = listener;
    }

    @Override
    public AlarmHolder a(ViewGroup parent, int viewType) {
        return new AlarmHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void a(AlarmHolder holder, int position) {
        final AlarmInfo info = alarms.get(position);
        holder.time.setText(String.format(Locale.US, "%02d:%02d", info.hour, info.minute));
        holder.label.setText(info.label);
        holder.repeat.setText(repeatText(info));
        holder.onOff.setOnCheckedChangeListener(null);
        holder.onOff.setChecked(info.open);
        holder.onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                info.open = isChecked;
                optionListener.onAlarmSwitchChanged(info);
            }
        });
        holder.a.setOnClickListener(new View.OnClickListener() {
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
    public int a() {
        return alarms.size();
    }

    /** Same wording as the edit view's repeat text. */
    static String repeatText(AlarmInfo info) {
        String r = info.repetition;
        if (r == null || r.equals("")) {
            return "重复一次";
        }
        long interval = info.futureTimeInterval;
        switch (r) {
            case "4,3,2,1,0":
                return "周一至周五";
            case "6,5":
                return "周末";
            case "6,5,4,3,2,1,0":
                return "每天";
            case "7":
                return "间隔" + interval / 3600000 + "时" + interval % 3600000 / 60000 + "分";
            case "8":
                return "间隔" + interval / 86400000L + "天";
            case "9":
                return "间隔" + interval / (86400000L * 30) + "月";
        }
        StringBuilder text = new StringBuilder("周");
        String[] days = r.split(",");
        for (int i = days.length - 1; i >= 0; i--) {
            int day = "0123456".indexOf(days[i]);
            if (day >= 0 && days[i].length() == 1) {
                text.append("一二三四五六日".charAt(day)).append(' ');
            }
        }
        return text.toString().trim();
    }

    public static class AlarmHolder extends RecyclerView.w {
        final TextView time, label, repeat;
        final CompoundButton onOff;

        AlarmHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.alarm_item_time);
            label = (TextView) itemView.findViewById(R.id.alarm_item_label);
            repeat = (TextView) itemView.findViewById(R.id.alarm_item_repeat);
            onOff = (CompoundButton) itemView.findViewById(R.id.alarm_item_switch);
        }
    }
}
