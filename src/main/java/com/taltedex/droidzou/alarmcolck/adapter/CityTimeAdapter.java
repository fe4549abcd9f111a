/*
 * Binds a list of CityTimeItem entries to RecyclerView rows that show the city, its current clock
 * time and a precomputed difference text. onCreateViewHolder inflates item_city_time, and
 * CityHolder looks up its three text views once per row. onBindViewHolder then fills those views
 * from the item at the given position. The clock is formatted only when a row is bound, so a shown
 * time stays as it is until that row is bound again.
 */
package com.taltedex.droidzou.alarmcolck.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.model.CityTimeItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * World-time rows: city, its current time (computed at bind time) and the stored difference text.
 */
public class CityTimeAdapter extends RecyclerView.Adapter<CityTimeAdapter.CityHolder> {

    private final Context context;
    private final List<CityTimeItem> cityTimes;

    public CityTimeAdapter(Context context, List<CityTimeItem> cityTimes) {
        this.context = context;
        this.cityTimes = cityTimes;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(LayoutInflater.from(context).inflate(R.layout.item_city_time, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        CityTimeItem item = cityTimes.get(position);
        // A SimpleDateFormat holds its own zone, so each row gets a new formatter set to that
        // row's zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an unknown
        // timeZone string shows GMT time.
        format.setTimeZone(TimeZone.getTimeZone(item.timeZone));
        holder.address.setText(item.address);
        holder.time.setText(format.format(new Date()));
        holder.differ.setText(item.differTime);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return cityTimes == null ? 0 : cityTimes.size();
    }

    static class CityHolder extends RecyclerView.ViewHolder {
        final TextView address;
        final TextView time;
        final TextView differ;

        CityHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.city_address);
            time = itemView.findViewById(R.id.city_time);
            differ = itemView.findViewById(R.id.city_differ);
        }
    }
}
