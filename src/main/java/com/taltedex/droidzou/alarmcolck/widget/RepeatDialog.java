/*
 * Full-screen dialog for choosing how an alarm repeats: by checked weekdays, by a minute and hour
 * interval, or by a day or month interval. Listeners on four seek bars and seven checkboxes keep
 * these choices apart. Minute and hour may be set together, day and month each zero the other
 * bars, a nonzero bar move unchecks the weekdays, and any weekday toggle zeroes all bars. Text
 * views beside the bars mirror their values, and save reads those texts back. On save the dialog
 * derives a repeat type and an offset from now in milliseconds, then passes them to RepeatListener
 * together with the weekday array it shares with the caller.
 */
package com.taltedex.droidzou.alarmcolck.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.util.ClickStatistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * 重复闹钟设置对话框
 */
public class RepeatDialog extends Dialog implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RepeatListener listener;
    private Context context;

    /**
     * Caller's array of seven flags, one per checkbox f0 to f6. Toggles write into it directly, so
     * the caller's array changes even if the user returns without saving.
     */
    private boolean[] weekChecked;

    /**
     * Initial bar values from the caller; initView reads them to seed one group of bars and
     * afterwards the bars and texts hold the state.
     */
    private int monthProgress;
    private int dayProgress;
    private int hourProgress;
    private int minuteProgress;

    /**
     * These texts are what save parses and tests against "0", so each bar listener must keep its
     * text in step with the bar.
     */
    private TextView minuteText;
    private TextView hourText;
    private TextView dayText;
    private TextView monthText;
    /**
     * Set on save: 7 for a minute or hour interval, 8 for days, 9 for months, and 0 when every
     * interval text reads "0".
     */
    private int repeatType;
    /**
     * Set true inside every seek bar listener and passed to both listener callbacks.
     */
    private boolean seekBarChanged;

    private DiscreteSeekBar minuteSeekBar;
    private DiscreteSeekBar hourSeekBar;
    private DiscreteSeekBar daySeekBar;
    private DiscreteSeekBar monthSeekBar;

    public RepeatDialog(Context context, int theme,RepeatListener listener,
                        boolean[] weekChecked,
                        int monthProgress,
                        int dayProgress,
                        int hourProgress,
                        int minuteProgress) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.weekChecked = weekChecked;
        this.monthProgress = monthProgress;
        this.dayProgress = dayProgress;
        this.hourProgress = hourProgress;
        this.minuteProgress = minuteProgress;
        // Starts false; only the seek bar listeners set it.
        seekBarChanged=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initView();
    }

    //  界面初始化
    private void initView() {

        // 设置布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_repetion,null);
        setContentView(view);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Window is sized to the full display width and height.
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
            int width = dMetrics.widthPixels;
            int height = dMetrics.heightPixels;
            params.width = width;
            params.height = height;
            dialogWindow.setAttributes(params);
        }

        // 允许取消
        this.setCancelable(true);

        // 初始化元素
        final CheckBox f0_c = view.findViewById(R.id.f0_c);
        final CheckBox f1_c = view.findViewById(R.id.f1_c);
        final CheckBox f2_c = view.findViewById(R.id.f2_c);
        final CheckBox f3_c = view.findViewById(R.id.f3_c);
        final CheckBox f4_c = view.findViewById(R.id.f4_c);
        final CheckBox f5_c = view.findViewById(R.id.f5_c);
        final CheckBox f6_c = view.findViewById(R.id.f6_c);

        view.findViewById(R.id.repetition_save).setOnClickListener(this);
        view.findViewById(R.id.repetition_return).setOnClickListener(this);

        minuteText = view.findViewById(R.id.next_minute_ghz);
        hourText = view.findViewById(R.id.next_hour_ghz);
        dayText = view.findViewById(R.id.next_day_ghz);
        monthText = view.findViewById(R.id.next_month_ghz);

        minuteSeekBar = view.
                findViewById(R.id.seekbar_minute_ghz);
        hourSeekBar = view.
                findViewById(R.id.seekbar_hour_ghz);
        daySeekBar = view.
                findViewById(R.id.seekbar_day_ghz);
        monthSeekBar = view.
                findViewById(R.id.seekbar_month_ghz);

        // Seeds the bars by priority. A nonzero minute or hour sets both minute and hour;
        // otherwise a nonzero day; otherwise a nonzero month. For example day 3 with month 2 shows
        // only day 3. This runs before any bar listener is attached, so seeding zeroes no other
        // bar and leaves seekBarChanged false.
        if (minuteProgress == 0 && hourProgress == 0) {
            if (dayProgress != 0) {
                daySeekBar.setProgress(dayProgress);
                dayText.setText(dayProgress + "");
            } else {
                if (monthProgress != 0) {
                    monthSeekBar.setProgress(monthProgress);
                    monthText.setText(monthProgress + "");
                }
            }
        } else {
            minuteSeekBar.setProgress(minuteProgress);
            minuteText.setText(minuteProgress + "");
            hourSeekBar.setProgress(hourProgress);
            hourText.setText(hourProgress + "");
        }

        minuteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Minute and hour may be combined, but they exclude day, month and weekdays.
                // Moving either one zeroes day and month and unchecks the weekdays. A move to 0 is
                // a reset (as a checked weekday does) and leaves the weekdays as they are.
                daySeekBar.setProgress(0);
                monthSeekBar.setProgress(0);
                seekBarChanged=true;
                if (value != 0) {
                    clearWeekChecks(f0_c, f1_c, f2_c, f3_c, f4_c, f5_c, f6_c);
                }
                minuteText.setText(value + "");
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                ClickStatistics.onEvent(getContext(),"clock6","间隔分");
            }
        });

        hourSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Same rules as the minute bar: day and month go to zero, the minute bar is kept,
                // and a nonzero value unchecks the weekdays.
                daySeekBar.setProgress(0);
                monthSeekBar.setProgress(0);
                seekBarChanged=true;
                if (value != 0) {
                    clearWeekChecks(f0_c, f1_c, f2_c, f3_c, f4_c, f5_c, f6_c);
                }
                hourText.setText(value + "");
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                ClickStatistics.onEvent(getContext(),"clock7","间隔时");
            }
        });

        daySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // A day interval excludes every other bar, so month, hour and minute go to zero; a
                // nonzero value also unchecks the weekdays.
                monthSeekBar.setProgress(0);
                hourSeekBar.setProgress(0);
                minuteSeekBar.setProgress(0);
                seekBarChanged=true;
                if (value != 0) {
                    clearWeekChecks(f0_c, f1_c, f2_c, f3_c, f4_c, f5_c, f6_c);
                }
                dayText.setText(value + "");
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                ClickStatistics.onEvent(getContext(),"clock8","间隔天");
            }
        });

        monthSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // A month interval excludes every other bar, so day, hour and minute go to zero; a
                // nonzero value also unchecks the weekdays.
                daySeekBar.setProgress(0);
                hourSeekBar.setProgress(0);
                minuteSeekBar.setProgress(0);
                seekBarChanged=true;
                if (value != 0) {
                    clearWeekChecks(f0_c, f1_c, f2_c, f3_c, f4_c, f5_c, f6_c);
                }
                monthText.setText(value + "");
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                ClickStatistics.onEvent(getContext(),"clock9","间隔月");
            }
        });

        // 设置选中
        if (weekChecked[0]) {
            f0_c.setChecked(true);
        }
        if (weekChecked[1]) {
            f1_c.setChecked(true);
        }
        if (weekChecked[2]) {
            f2_c.setChecked(true);
        }
        if (weekChecked[3]) {
            f3_c.setChecked(true);
        }
        if (weekChecked[4]) {
            f4_c.setChecked(true);
        }
        if (weekChecked[5]) {
            f5_c.setChecked(true);
        }
        if (weekChecked[6]) {
            f6_c.setChecked(true);
        }

        f0_c.setOnCheckedChangeListener(this);
        f1_c.setOnCheckedChangeListener(this);
        f2_c.setOnCheckedChangeListener(this);
        f3_c.setOnCheckedChangeListener(this);
        f4_c.setOnCheckedChangeListener(this);
        f5_c.setOnCheckedChangeListener(this);
        f6_c.setOnCheckedChangeListener(this);

    }

    /**
     * Unchecks all seven boxes. Each box that was checked fires onCheckedChanged, so weekChecked
     * follows.
     */
    private void clearWeekChecks(CheckBox f0_c, CheckBox f1_c, CheckBox f2_c, CheckBox f3_c, CheckBox f4_c, CheckBox f5_c, CheckBox f6_c) {
        f0_c.setChecked(false);
        f1_c.setChecked(false);
        f2_c.setChecked(false);
        f3_c.setChecked(false);
        f4_c.setChecked(false);
        f5_c.setChecked(false);
        f6_c.setChecked(false);
    }

    // 重复值选中
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // A weekday choice excludes every interval, so all four bars go to zero first, whether the
        // box was checked or unchecked.
        resetSeekBars();

        // Maps the checkbox id to its slot 0 to 6 in the shared array; an unlisted id changes
        // nothing.
        switch (compoundButton.getId()) {
            case R.id.f0_c:
                weekChecked[0] = isChecked;
                break;
            case R.id.f1_c:
                weekChecked[1] = isChecked;
                break;
            case R.id.f2_c:
                weekChecked[2] = isChecked;
                break;
            case R.id.f3_c:
                weekChecked[3] = isChecked;
                break;
            case R.id.f4_c:
                weekChecked[4] = isChecked;
                break;
            case R.id.f5_c:
                weekChecked[5] = isChecked;
                break;
            case R.id.f6_c:
                weekChecked[6] = isChecked;
                break;
        }
    }

    private void resetSeekBars() {
        minuteSeekBar.setProgress(0);
        hourSeekBar.setProgress(0);
        daySeekBar.setProgress(0);
        monthSeekBar.setProgress(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.repetition_save:

                // 讲判断后的结果重新覆值
                if (!minuteText.getText().toString().equals("0")) {
                    repeatType = 7;
                } else if (!hourText.getText().toString().equals("0")) {
                    repeatType = 7;
                } else if (!dayText.getText().toString().equals("0")) {
                    repeatType = 8;
                } else if (!monthText.getText().toString().equals("0")) {
                    repeatType = 9;
                } else {
                    repeatType = 0;
                }
                {

                    // All four texts are parsed with Integer.parseInt below, so each must hold a
                    // plain integer.
                    String months = monthText.getText().toString();

                    String days = dayText.getText().toString();

                    String hours = hourText.getText().toString();

                    String minutes = minuteText.getText().toString();

                    // Adds months, days, hours and minutes to the current time in that order; for
                    // example 1 day and 2 hours from 08:00 gives 10:00 on the next day.
                    Calendar c = Calendar.getInstance();

                    c.add(Calendar.MONTH,Integer.parseInt(months));

                    c.add(Calendar.DATE,Integer.parseInt(days));

                    c.add(Calendar.HOUR_OF_DAY,Integer.parseInt(hours));

                    c.add(Calendar.MINUTE,Integer.parseInt(minutes));

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd EE HH:mm");

                    Calendar b = Calendar.getInstance();

                    // Offset from a second reading of now, plus 10 ms. For example a 30-minute
                    // interval gives about 1,800,010 ms, and all zeros give about 10 ms.
                    long time = (c.getTimeInMillis())-(b.getTimeInMillis())+10;

                    // Weekdays and type are reported first. The interval text follows, encoded as
                    // months!days#hours$minutes, so 2 h 30 min becomes "0!0#2$30".
                    listener.onWeekdaysSaved(weekChecked,repeatType,seekBarChanged);
                    listener.onRepeatTextSaved(months+"!"+days+"#"+hours+"$"+minutes,time,seekBarChanged);
                    Log.e("TAG23","传出去的seekBarFlag "+seekBarChanged);
                    
                    // Dismissed only after both callbacks have run.
                    dismiss();

                }

                break;
            case R.id.repetition_return:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Both callbacks fire on save only, in the order declared, with the same seekBarFlag.
     */
    public interface RepeatListener {
        void onWeekdaysSaved(boolean[] weeks, int repeatType,boolean seekBarFlag);

        void onRepeatTextSaved(String repeatText,long time,boolean seekBarFlag);
    }

}
