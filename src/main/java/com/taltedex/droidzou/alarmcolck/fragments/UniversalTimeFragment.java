/*
 * Keeps a user-chosen list of world cities on screen, each with its time zone and a text
 * describing how far its clock is from local time. The list is read from shared preferences in
 * onCreate, shown through a swipe-and-drag RecyclerView whose adapter shares the same ArrayList,
 * and written back after every add, delete and move and when the view is destroyed. A city arrives
 * through onCityAdded after the search screen returns. A broadcast receiver redraws every row when
 * the time ticks or the clock or time zone changes, and the map and its hint show only while the
 * list is empty.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.MainActivity;
import com.taltedex.droidzou.alarmcolck.activity.UniversalSearchActivity;
import com.taltedex.droidzou.alarmcolck.adapter.CityTimeAdapter;
import com.taltedex.droidzou.alarmcolck.model.CityTimeItem;
import com.taltedex.droidzou.alarmcolck.util.ClickStatistics;
import com.taltedex.droidzou.alarmcolck.widget.AlarmItemAnimator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 世界时间 Fragment
 */
public class UniversalTimeFragment extends Fragment implements View.OnClickListener, MainActivity.IntentListener {

    /**
     * Reacts to the minute tick and to clock or time-zone changes by redrawing every row, so the
     * shown times stay current without a timer of its own.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Handed to the adapter as is, so every change made here must be followed by a notify call on
     * the adapter.
     */
    private ArrayList<CityTimeItem> cityTimes;

    private CityTimeAdapter adapter;

    /**
     * Both views are hidden while at least one city is listed and shown again when the last one is
     * deleted.
     */
    private View map;
    private View mapHint;

    /**
     * Starts the page timing when the tab becomes visible and ends it when the tab is hidden, so
     * each start is matched by an end.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            ClickStatistics.onEvent(getContext(), "clock29", "世界时间");
            ClickStatistics.onPageStart(getContext(), "clock29", "世界时间");
        } else {
            ClickStatistics.onPageEnd(getContext(), "clock29", "世界时间");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered here and unregistered in onDestroyView(). Keep the two paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getContext().registerReceiver(timeChangeReceiver, intentFilter);

        cityTimes = new ArrayList<>();
        // The same file name and key are written by saveCityTimes; changing one side alone loses
        // the saved list.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("DOU_DOU_KEY_UNIVERSAL_DISPLAY", Context.MODE_PRIVATE);
        String cityTimeStr = sharedPreferences.getString("dou_dou_universal_time", null);
        if (cityTimeStr != null) {
            try {
                JSONArray cityTimeArray = new JSONArray(cityTimeStr);
                for (int i = 0; i < cityTimeArray.length(); i++) {
                    CityTimeItem cityTimeItem = new CityTimeItem();
                    JSONObject cityTimeJson = cityTimeArray.getJSONObject(i);
                    cityTimeItem.address = cityTimeJson.getString("address");
                    cityTimeItem.timeZone = cityTimeJson.getString("timezone");
                    // The restored item gets a Calendar in the default time zone, and the stored
                    // differTime text is reused rather than worked out again.
                    cityTimeItem.calendar = Calendar.getInstance();
                    cityTimeItem.differTime = cityTimeJson.getString("differTime");
                    cityTimes.add(cityTimeItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(timeChangeReceiver);
        // Stores the list once more as the view goes away, after the receiver has been removed.
        saveCityTimes();
    }

    /**
     * Writes address, timezone and differTime for each city as one JSON array, replacing the whole
     * saved value; the Calendar is not stored, and an empty list is saved as an empty array.
     */
    private void saveCityTimes() {
        JSONArray cityTimeArray = new JSONArray();
        if (cityTimes != null) {
            for (CityTimeItem cityTimeItem : cityTimes) {
                JSONObject cityTimeJson = new JSONObject();
                try {
                    cityTimeJson.put("address", cityTimeItem.address);
                    cityTimeJson.put("timezone", cityTimeItem.timeZone);
                    cityTimeJson.put("differTime", cityTimeItem.differTime);
                    cityTimeArray.put(cityTimeJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("DOU_DOU_KEY_UNIVERSAL_DISPLAY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dou_dou_universal_time", cityTimeArray.toString());
        editor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_universal, container, false);

        ImageButton universalAdd = view.findViewById(R.id.universal_add);
        universalAdd.setOnClickListener(this);

        map = view.findViewById(R.id.universal_map);
        mapHint = view.findViewById(R.id.universal_map_text);

        // The list was filled in onCreate, so on a fresh view the map is hidden at once if any
        // city was restored.
        if (cityTimes.size() > 0) {
            map.setVisibility(View.GONE);
            mapHint.setVisibility(View.GONE);
        }

        SwipeMenuRecyclerView recyclerView = view.findViewById(R.id.universal_display);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        adapter = new CityTimeAdapter(getContext(), cityTimes);
        recyclerView.setAdapter(adapter);

        // 设置是否可以拖拽。
        recyclerView.setLongPressDragEnabled(true);

        // 设置拖拽监听。
        recyclerView.setOnItemMoveListener(itemMoveListener);

        // 动画效果
        recyclerView.setItemAnimator(new AlarmItemAnimator());

        // 设置Item拖拽状态监听。
        recyclerView.setOnItemStateChangedListener(itemStateListener);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.universal_add:
                // Because the activity starts the search screen, the result with code 9901 goes to
                // the activity, not to this fragment.
                getActivity().startActivityForResult(new Intent(getContext(), UniversalSearchActivity.class), 9901);
                break;
        }
    }

    @Override
    public void onCityAdded(Intent data) {
        String address = data.getStringExtra("address");
        String timeZone = data.getStringExtra("timezone");
        CityTimeItem cityTimeItem = new CityTimeItem();
        // Keeps only the text before the first full-width comma, so "A，B" becomes "A"; an address
        // with no such comma is kept whole.
        cityTimeItem.address = address.split("，")[0];
        cityTimeItem.timeZone = timeZone;
        // The city's calendar and the local one hold the same instant, so their wall-clock fields
        // differ only by the zone offset.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        Calendar localCalendar = Calendar.getInstance();
        cityTimeItem.calendar = calendar;
        // Builds unpadded "year-month-day hour:minute:second" text for each calendar; the month is
        // stored from 0, hence the +1.
        String cityTime = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        String localTime = localCalendar.get(Calendar.YEAR) + "-" + (localCalendar.get(Calendar.MONTH) + 1) + "-" + localCalendar.get(Calendar.DAY_OF_MONTH) + " " + localCalendar.get(Calendar.HOUR_OF_DAY) + ":" + localCalendar.get(Calendar.MINUTE) + ":" + localCalendar.get(Calendar.SECOND);
        // The two calendars are read one after the other, so if a second boundary falls between
        // the reads the result can be off by one second.
        cityTimeItem.differTime = describeTimeDifference(cityTime, localTime);
        cityTimes.add(cityTimeItem);
        adapter.notifyDataSetChanged();
        if (cityTimes != null && cityTimes.size() > 0) {
            map.setVisibility(View.GONE);
            mapHint.setVisibility(View.GONE);
        }
        saveCityTimes();
    }

    /**
     * Parses both strings with one formatter in the same zone, so their millisecond gap equals the
     * zone offset. The sign picks faster or slower; the size is shown in seconds below 60 seconds,
     * in minutes below 60 minutes, and in hours otherwise, always with two decimals. For example,
     * 3,600,000 ms becomes 3600 seconds, then 60 minutes, then 1 hour, giving "1.00" hours; a
     * 1800-second gap gives "30.00" minutes.
     */
    private String describeTimeDifference(String timeInTimeZone, String timeNow) {

        String describeResult;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        try {
            Date date1 = simpleDateFormat.parse(timeInTimeZone);
            Date date2 = simpleDateFormat.parse(timeNow);
            long millisecondToLong = (date1.getTime() - date2.getTime());
            if (millisecondToLong > 0) {
                // The value starts in seconds and is divided by 60 at each step down to minutes
                // and then hours.
                double minute = millisecondToLong / 1000.0;
                if (minute < 60) {
                    describeResult = "比当前快" + new DecimalFormat("#.00").format(minute) + "秒";
                } else {
                    minute /= 60.0;
                    if (minute < 60) {
                        describeResult = "比当前快" + new DecimalFormat("#.00").format(minute) + "分钟";
                    } else {
                        minute /= 60.0;
                        describeResult = "比当前快" + new DecimalFormat("#.00").format(minute) + "小时";
                    }
                }
            } else if (millisecondToLong < 0) {
                double minute = -millisecondToLong / 1000.0;
                if (minute < 60) {
                    describeResult = "比当前慢" + new DecimalFormat("#.00").format(minute) + "秒";
                } else {
                    minute /= 60.0;
                    if (minute < 60) {
                        describeResult = "比当前慢" + new DecimalFormat("#.00").format(minute) + "分钟";
                    } else {
                        minute /= 60.0;
                        describeResult = "比当前慢" + new DecimalFormat("#.00").format(minute) + "小时";
                    }

                }
            } else {
                // A zero gap means the city shares the local offset at this moment.
                describeResult = "与本地时间相同";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Reached if either string cannot be parsed, in which case a fixed message is stored
            // instead of a gap.
            describeResult = "系统无法计算";
        }

        return describeResult;

    }

    /**
     * Item状态改变监听。
     */
    private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        // Turns the dragged row gray, and on release gives it the normal translucent background
        // and redraws all rows so none keeps the drag colour.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int state) {
            // 2：拖拽中；0：空闲
            if (state == ACTION_STATE_DRAG) {
                viewHolder.itemView.setBackgroundColor(Color.GRAY);
            } else if (state == ACTION_STATE_IDLE) {
                ViewCompat.setBackground(viewHolder.itemView, new ColorDrawable(0x0F375E7B));
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 菜单创建器。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // One delete button, 100 dp wide and one pixel less than 65 dp tall, on the right side
            // of each row.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext()).setBackgroundColor(0xFFFFE357).setText("删除").setTextColor(Color.BLACK).setWidth(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()))).setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics())) - 1);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * 侧拉菜单响应Item点击
     */
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction) {
            // 先关闭菜单
            menuBridge.closeMenu();

            // Only the right-hand menu deletes; it removes the city at the adapter position, shows
            // the map again if the list is now empty, and saves.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                menuBridge.closeMenu(0);
                cityTimes.remove(adapterPosition);
                adapter.notifyItemRemoved(adapterPosition);
                if (cityTimes == null || cityTimes.size() == 0) {
                    map.setVisibility(View.VISIBLE);
                    mapHint.setVisibility(View.VISIBLE);
                }
                saveCityTimes();
            }


        }
    };

    /**
     * 拖拽移动监听
     */
    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // A drag reports each step to the next row, so swapping neighbours moves the city one
            // place at a time, and the order is saved on every step.
            Collections.swap(cityTimes, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            saveCityTimes();
            // Returning true lets the view carry out the move.
            return true;
        }

        // Swipe-to-dismiss is not used; rows are removed only through the menu.
        @Override
        public void onItemDismiss(int position) {
        }
    };


}
