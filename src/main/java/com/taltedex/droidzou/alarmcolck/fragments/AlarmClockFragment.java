/*
 * Lists the saved alarms, lets the user create, edit, reorder and swipe-delete them, and shows a
 * live countdown to the alarm being edited. Alarms live as one JSON array in SharedPreferences:
 * loadAlarms fills alarmList from it, saveAlarms writes the whole list back after every change,
 * and AlarmUpdateReceiver reloads it when the app's broadcast arrives. Editing always goes through
 * currentAlarm: a list click or the new-alarm button fills it, bindAlarmToViews shows the edit
 * view, the pickers and dialog callbacks change it, and the save button puts it into alarmList and
 * hands it to the bound AlarmManageService. The receiver, service binding and countdown timer
 * start with the view and are released in onDestroyView.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.RingingActivity;
import com.taltedex.droidzou.alarmcolck.adapter.AlarmAdapter;
import com.taltedex.droidzou.alarmcolck.adapter.AlarmOptionListener;
import com.taltedex.droidzou.alarmcolck.adapter.OnClockTabListener;
import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;
import com.taltedex.droidzou.alarmcolck.service.JobScheduleService;
import com.taltedex.droidzou.alarmcolck.util.ClickStatistics;
import com.taltedex.droidzou.alarmcolck.widget.AlarmItemAnimator;
import com.taltedex.droidzou.alarmcolck.widget.LabelDialog;
import com.taltedex.droidzou.alarmcolck.widget.RemindDialog;
import com.taltedex.droidzou.alarmcolck.widget.RepeatDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every picker, click, text and dialog callback itself, so all of them write into the
 * one shared currentAlarm. The list screen and the edit screen are never shown together: they are
 * swapped by visibility. setEditCallback must be called before the user can open the edit screen,
 * because the open, save and delete paths report to that callback.
 */
public class AlarmClockFragment extends Fragment implements TextWatcher,
		View.OnClickListener,
		NumberPicker.OnValueChangeListener,
		OnClockTabListener,
		AlarmAdapter.AlarmAdapterListener,
		AlarmOptionListener,
		LabelDialog.LabelDialogListener,
		RemindDialog.DelayListener,
		RepeatDialog.RepeatListener {

	/**
	 * Action the update receiver listens for. It is registered together with UPDATE_PERMISSION, so
	 * a sender needs both the action and the permission to reach it.
	 */
	private static final String ACTION = "BroadcastAction";
	/** Only this app (signature permission in the manifest) may send or receive ACTION. */
	public static final String UPDATE_PERMISSION = "com.taltedex.droidzou.alarmcolck.permission.ALARM_UPDATE";

	/**
	 * The countdown fields below stay null until the edit view stub is inflated. The countdown
	 * methods write whole numbers of days, hours and minutes into them as text.
	 */
	private TextView hintText;
	private TextView hintHourText;
	private TextView hintMinuteText;
	/**
	 * Days field. updateDayCountdown fills it for weekday repeats; the interval branch of
	 * updateCountdown fills it for interval repeats.
	 */
	private TextView hintDayText;
	/**
	 * Gives haptic feedback when a list row starts a long-press drag.
	 */
	private Vibrator vibrator;

	/**
	 * Told when the edit screen opens (from bindAlarmToViews) and when it closes (on save or
	 * discard). A host can use this to hide or show its own controls.
	 */
	public interface EditCallback {
		public void onEditStart();
		public void onEditEnd();
	}

	private EditCallback editCallback;
	/**
	 * Container of the list screen. It is made INVISIBLE while the edit screen is up and VISIBLE
	 * again when that screen closes.
	 */
	private View fragmentView;

	/**
	 * Inflated only once. newAlarmInflated records that, so later openings reuse the inflated
	 * views and only refill them.
	 */
	private ViewStub newAlarmStub;
	private View newAlarmScrollView;
	private boolean newAlarmInflated;
	/**
	 * Chooses what save does: true replaces alarmList at editIndex, false appends a new alarm. A
	 * list click sets it; save and discard clear it.
	 */
	private boolean editingExisting;
	private int editIndex;

	private TextView labelText, repetitionText, shakeText, bellText, remindText;

	private NumberPicker hourPicker, minutePicker;

	private ImageView deleteButton;

	/**
	 * Id the next new alarm receives. It is persisted under "alarm_id" and raised by 6 each time a
	 * new alarm is saved.
	 */
	private int alarmId;
	/**
	 * Working copy edited on the edit screen. For an existing alarm it is a field-by-field copy,
	 * so the list entry is not touched until save. loadAlarms and the receiver also reassign it,
	 * leaving it on the last alarm they parsed.
	 */
	private AlarmInfo currentAlarm;
	// Set when the bell row opens RingingActivity: only the return from it takes prefs VOIVE_ZZ.
	private boolean pickingBell;
	/**
	 * Same list object the adapter displays. Every change here must be followed by an adapter
	 * notify call and by saveAlarms.
	 */
	private ArrayList<AlarmInfo> alarmList;

	private SwipeMenuRecyclerView alarmRecyclerView;

	private AlarmAdapter alarmAdapter;

	/**
	 * Read-only mood banner. Its edit counterpart moodEditBoard is swapped in by visibility.
	 */
	private View moodBoard;
	private TextView moodText;
	private ImageView moodEditButton;

	private View moodEditBoard;
	private EditText moodEditText;
	private ImageView moodEditDoneButton;
	private ImageView waveImage;
	private TextView remindHintText;


	/**
	 * Updated on every keystroke by afterTextChanged. It is written to preferences only when the
	 * done button is pressed.
	 */
	private String mood;

	private AlarmUpdateReceiver updateReceiver;
	// Refreshes the edit view's countdown every minute; cancelled with the view.
	private Timer timer;

	/**
	 * Kept from scheduleJob. It is null on API levels below Lollipop.
	 */
	private JobScheduler jobScheduler;

	/**
	 * Reports the alarm page as started or ended to ClickStatistics whenever this tab's visibility
	 * changes.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		if (isVisible) {
			ClickStatistics.onEvent(getContext(), "clock1", "闹钟");
			ClickStatistics.onPageStart(getContext(), "clock1", "闹钟");
		} else {
			ClickStatistics.onPageEnd(getContext(), "clock1", "闹钟");
		}
	}

	/**
	 * Ends the page records for the alarm, stopwatch, timer and world-time pages, so none stays
	 * open once the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		ClickStatistics.onPageEnd(getContext(), "clock1", "闹钟");
		ClickStatistics.onPageEnd(getContext(), "clock20", "秒表");
		ClickStatistics.onPageEnd(getContext(), "clock24", "计时器");
		ClickStatistics.onPageEnd(getContext(), "clock29", "世界时间");
		super.onDestroy();
	}

	/**
	 * Stores the new picker value in currentAlarm first, so that the handler sees the updated time
	 * when it recomputes the countdown. Going through messageHandler moves that recomputation off
	 * this callback into a queued message.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
			case R.id.alarm_clock_select_hour:
				currentAlarm.hour = newVal;
				String currentHour = new SimpleDateFormat("HH").format(new Date());
				Message hourMessage = Message.obtain();
				hourMessage.what = 1;
				// The "picked&current" string travels with the message, but handler cases 1 and 2
				// only call updateCountdown.
				hourMessage.obj = newVal + "&" + currentHour;
				messageHandler.sendMessage(hourMessage);
				break;
			case R.id.alarm_clock_select_minute:
				currentAlarm.minute = newVal;
				String currentMinute = new SimpleDateFormat("mm").format(new Date());
				Message minuteMessage = Message.obtain();
				minuteMessage.what = 2;
				minuteMessage.obj = newVal + "&" + currentMinute;
				messageHandler.sendMessage(minuteMessage);
				break;
		}
	}

	@Override
	public void onAlarmItemClick(int position) {//点击闹钟列表
		ClickStatistics.onEvent(getContext(), "clock3", "新建闹钟+");
		editingExisting = true;
		editIndex = position;
		currentAlarm = new AlarmInfo();
		AlarmInfo info = alarmList.get(position);
		currentAlarm.globalId = info.globalId;
		currentAlarm.year = info.year;
		currentAlarm.month = info.month;
		currentAlarm.day = info.day;
		currentAlarm.bellPath = info.bellPath;
		currentAlarm.label = info.label;
		currentAlarm.hour = info.hour;
		currentAlarm.minute = info.minute;
		currentAlarm.second = info.second;
		currentAlarm.shake = info.shake;
		currentAlarm.remind = info.remind;
		currentAlarm.repetition = info.repetition;
		currentAlarm.open = info.open;
		currentAlarm.position = info.position;
		currentAlarm.alarmBell = info.alarmBell;
		currentAlarm.notRingFlag = info.notRingFlag;
		currentAlarm.futureTimeInterval = info.futureTimeInterval;
		// Clears any interval flag left by an earlier repeat dialog, so this alarm starts out in
		// normal mode.
		futureMode = false;
		// Codes 7, 8 and 9 are interval repeats: hours plus minutes, days and months, as
		// formatRepetition shows. For these, the stored time is the next ring time, so the editor
		// shows the previous one instead.
		if (currentAlarm.repetition != null && (currentAlarm.repetition.equals("7") || currentAlarm.repetition.equals("8") || currentAlarm.repetition.equals("9"))) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.set(Calendar.MILLISECOND, 0);
			currentCalendar.set(Calendar.SECOND, 0);


			// The milliseconds were zeroed above, and set() does not touch them, so the
			// millisecond arithmetic below is exact.
			calendar.set(info.year, info.month, info.day, info.hour, info.minute, info.second);
			Calendar futureCalendar = Calendar.getInstance();
			futureCalendar.set(Calendar.MILLISECOND, 0);
			futureCalendar.set(Calendar.SECOND, 0);
			// Steps back one interval and adds one second. For example, a stored ring at 10:00:00
			// with a 2-hour interval (7200000 ms) is shown as 08:00:01. setTimeInMillis replaces
			// the whole calendar, so only this value counts.
			futureCalendar.setTimeInMillis(calendar.getTimeInMillis() - info.futureTimeInterval + 1000);
			int y = futureCalendar.get(Calendar.YEAR);
			int m = futureCalendar.get(Calendar.MONTH);
			int d = futureCalendar.get(Calendar.DAY_OF_MONTH);
			int h = futureCalendar.get(Calendar.HOUR_OF_DAY);
			int min = futureCalendar.get(Calendar.MINUTE);
			int s = futureCalendar.get(Calendar.SECOND);

			currentAlarm.year = y;
			currentAlarm.month = m;
			currentAlarm.day = d;
			currentAlarm.hour = h;
			currentAlarm.minute = min;
			currentAlarm.second = s;
		}
		bindAlarmToViews();
	}

	@Override
	public void onAlarmSwitchChanged(AlarmInfo info) {
		if (info.open) {
			if (alarmService != null) {
				alarmService.setAlarm(info);
			}
		} else {
			if (alarmService != null) {
				alarmService.cancelAlarm(info);
			}
		}
		saveAlarms();
	}

	/**
	 * First call inflates and fills the edit view through inflateNewAlarmView. Later calls refill
	 * the existing widgets from currentAlarm. Either way, the countdown fields are then recomputed
	 * for the alarm's repeat kind.
	 */
	private void bindAlarmToViews() {//显示闹钟设置界面
		if (!newAlarmInflated) {
			inflateNewAlarmView();
		} else {
			hourPicker.setValue(currentAlarm.hour);
			minutePicker.setValue(currentAlarm.minute);
			labelText.setText(currentAlarm.label);
			// Shows the chosen bell title if there is one. Otherwise it shows the last segment of
			// bellPath; the default path ends in the numeric id of R.raw.dudu, which is shown as
			// "dudu".
			if (currentAlarm.alarmBell != null && !currentAlarm.alarmBell.equals("")) {
				bellText.setText(currentAlarm.alarmBell);
			} else {
				String[] pathParts = currentAlarm.bellPath.split("/");
				String bellName = pathParts[pathParts.length - 1];
				if (bellName.equals(String.valueOf(R.raw.dudu))) {
					bellText.setText("dudu");
				} else {
					bellText.setText(bellName);
				}
			}
			repetitionText.setText(formatRepetition(currentAlarm.repetition));
			if (currentAlarm.shake) {
				shakeText.setText("开");
			} else {
				shakeText.setText("关");
			}
			// Only the seven intervals offered by the remind dialog have a label. Any other value
			// leaves the text from the previous alarm.
			switch (currentAlarm.remind) {
				case 60 * 1000:
					remindText.setText("一分钟");
					break;
				case 2 * 60 * 1000:
					remindText.setText("两分钟");
					break;
				case 5 * 60 * 1000:
					remindText.setText("五分钟");
					break;
				case 10 * 60 * 1000:
					remindText.setText("十分钟");
					break;
				case 30 * 60 * 1000:
					remindText.setText("三十分钟");
					break;
				case 60 * 60 * 1000:
					remindText.setText("一小时");
					break;
				case 120 * 60 * 1000:
					remindText.setText("两小时");
					break;
			}
			// Hides the list and shows the edit screen. On the first call inflateNewAlarmView does
			// the hiding instead.
			fragmentView.setVisibility(View.INVISIBLE);
			newAlarmScrollView.setVisibility(View.VISIBLE);
		}
		// Caught so that an unset callback does not stop the countdown from being filled below.
		try {
			editCallback.onEditStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same computation as updateCountdown. It is repeated here so the fields are right as soon
		// as the screen appears.
		if (currentAlarm.repetition != null) {
			if (currentAlarm.repetition.equals("7") || currentAlarm.repetition.equals("8") || currentAlarm.repetition.equals("9")) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, 0);

				Calendar currentCalendar = Calendar.getInstance();
				currentCalendar.set(Calendar.MILLISECOND, 0);
				currentCalendar.set(Calendar.SECOND, 0);


				calendar.set(currentAlarm.year, currentAlarm.month, currentAlarm.day, currentAlarm.hour, currentAlarm.minute, currentAlarm.second);
				// Next ring = stored time + interval. Here currentAlarm holds the previous ring
				// time set in onAlarmItemClick, so this adds the interval back.
				calendar.setTimeInMillis(calendar.getTimeInMillis() + currentAlarm.futureTimeInterval);

				long minus = calendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
				// A target already passed gets one day added. For example, a target of 10:00 at
				// 11:30 now gives -1.5 h + 24 h = 22 h 30 min, with 0 days.
				if (minus < 0) {//根据剩余时间，更新闹钟的提示文字
					minus = minus + 24 * 60 * 60 * 1000;
					long afterHour = minus / (3600000);
					long afterMinute = (minus - afterHour * 3600000) / 60000;
					hintHourText.setText("" + afterHour);
					hintMinuteText.setText("" + afterMinute);
					hintDayText.setText("0");
				} else {
					long afterDay = minus / (1000 * 3600 * 24);
					long afterHour = (minus - afterDay * (1000 * 3600 * 24)) / (3600000);
					long afterMinute = (minus - afterDay * (1000 * 3600 * 24) - afterHour * 3600000) / 60000;
					hintHourText.setText("" + afterHour);
					hintMinuteText.setText("" + afterMinute);
					hintDayText.setText(afterDay + "");
				}

				String miUpdate = hintMinuteText.getText().toString();
				String hourUpdate = hintHourText.getText().toString();
				String dayUpdate = hintDayText.getText().toString();

				// The fields can only be negative if the target was more than a day in the past,
				// because then adding 24 hours still leaves minus below zero.
				if (!miUpdate.equals("") && Integer.parseInt(miUpdate) < 0 || !hourUpdate.equals("") && Integer.parseInt(hourUpdate) < 0 ||
						!dayUpdate.equals("") && Integer.parseInt(dayUpdate) < 0) {
					Toast.makeText(getActivity(), "你设置的时间小于当前时间，请重新设置", Toast.LENGTH_LONG).show();
				}
			} else {
				updateHourMinuteCountdown();
				updateDayCountdown();
			}
		} else {
			updateHourMinuteCountdown();
			updateDayCountdown();
		}
	}

	/**
	 * Inflates the stub, wires every row of the edit screen to onClick, and fills the widgets from
	 * currentAlarm. It also starts the minute timer that keeps the countdown current.
	 */
	private void inflateNewAlarmView() {//首次打开设置界面时加载布局
		View view = newAlarmStub.inflate();
		fragmentView.setVisibility(View.INVISIBLE);
		newAlarmInflated = true;
		hourPicker = view.findViewById(R.id.alarm_clock_select_hour);
		minutePicker = view.findViewById(R.id.alarm_clock_select_minute);
		// Recolours both pickers. This must run after the pickers are found and before they are
		// drawn.
		tintPickers();
		Button returnButton = view.findViewById(R.id.alarm_clock_return);
		newAlarmScrollView = view.findViewById(R.id.new_alarm_clock_scroll_view);
		returnButton.setOnClickListener(this);
		labelText = view.findViewById(R.id.alarm_clock_label_text);
		view.findViewById(R.id.alarm_clock_label).setOnClickListener(this);
		repetitionText = view.findViewById(R.id.alarm_clock_repetition_text);
		view.findViewById(R.id.alarm_clock_repetition).setOnClickListener(this);
		shakeText = view.findViewById(R.id.alarm_clock_shake_text);
		view.findViewById(R.id.alarm_clock_shake).setOnClickListener(this);
		bellText = view.findViewById(R.id.alarm_clock_bell_text);
		view.findViewById(R.id.alarm_clock_bell).setOnClickListener(this);
		remindText = view.findViewById(R.id.alarm_clock_remind_text);
		view.findViewById(R.id.alarm_clock_remind).setOnClickListener(this);
		deleteButton = view.findViewById(R.id.alarm_clock_delete);
		deleteButton.setOnClickListener(this);
		// Ranges are set before setValue, because NumberPicker clamps a value to its current
		// minimum and maximum.
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		hourPicker.setValue(currentAlarm.hour);
		minutePicker.setValue(currentAlarm.minute);
		hourPicker.setOnValueChangedListener(this);
		minutePicker.setOnValueChangedListener(this);
		// 禁止直接编辑选择器中的数字
		View hourInput = hourPicker.getChildAt(0);
		hourInput.setClickable(false);
		hourInput.setFocusable(false);
		View minuteInput = minutePicker.getChildAt(0);
		minuteInput.setClickable(false);
		minuteInput.setFocusable(false);
		labelText.setText(currentAlarm.label);
		repetitionText.setText(formatRepetition(currentAlarm.repetition));
		if (currentAlarm.alarmBell != null && !currentAlarm.alarmBell.equals("")) {
			bellText.setText(currentAlarm.alarmBell);
		} else {
			String[] pathParts = currentAlarm.bellPath.split("/");
			String bellName = pathParts[pathParts.length - 1];
			if (bellName.equals(String.valueOf(R.raw.dudu))) {
				bellText.setText("dudu");
			} else {
				bellText.setText(bellName);
			}
		}
		if (currentAlarm.shake) {
			shakeText.setText("开");
		} else {
			shakeText.setText("关");
		}
		switch (currentAlarm.remind) {
			case 60 * 1000:
				remindText.setText("一分钟");
				break;
			case 2 * 60 * 1000:
				remindText.setText("两分钟");
				break;
			case 5 * 60 * 1000:
				remindText.setText("五分钟");
				break;
			case 10 * 60 * 1000:
				remindText.setText("十分钟");
				break;
			case 30 * 60 * 1000:
				remindText.setText("三十分钟");
				break;
			case 60 * 60 * 1000:
				remindText.setText("一小时");
				break;
			case 120 * 60 * 1000:
				remindText.setText("两小时");
				break;
		}
		hintText = view.findViewById(R.id.hint_ghz);
		hintHourText = view.findViewById(R.id.hint_hour_ghz);
		hintMinuteText = view.findViewById(R.id.hint_minute_ghz);
		hintDayText = view.findViewById(R.id.hint_day_ghz);
		// 从当前分钟开始，每分钟刷新一次倒计时
		timer = new Timer();
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.MILLISECOND, 0);
		startTime.set(Calendar.SECOND, 0);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				String time = new SimpleDateFormat("HH:mm").format(new Date());
				Message message = Message.obtain();
				message.what = 0;
				message.obj = time;
				messageHandler.sendMessage(message);
			}
		}, startTime.getTime(), 60000L);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. All three message codes end
	 * in updateCountdown, so countdown views are only written there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 处理消息

			super.handleMessage(msg);

			switch (msg.what) {
				case 0://用于倒计时的显示

					final String minutes = (String) msg.obj;
					updateCountdown();

					break;

				case 1://用于选择小时时的倒计时的显示

					final Calendar cone = Calendar.getInstance();
					String dateDisplay = cone.get(Calendar.YEAR) + "年" + cone.get(Calendar.MONTH) + "月" + cone.get(Calendar.DAY_OF_MONTH) + "日"
							+ cone.get(Calendar.HOUR_OF_DAY) + ":" + cone.get(Calendar.MINUTE) + ":" + cone.get(Calendar.SECOND);

					updateCountdown();

					break;

				case 2://用于选择分钟时的倒计时的显示

					updateCountdown();
					break;
			}
		}
	};

	/**
	 * Set from the repeat dialog's checked flag. It is cleared when the repetition row is clicked,
	 * when a list alarm is opened, and by an interval save.
	 */
	private boolean futureMode = false;

	/**
	 * Picks the countdown for the alarm's repeat kind. Interval codes 7, 8 and 9 measure from the
	 * stored date plus futureTimeInterval. Weekday lists and one-shot alarms use the hour/minute
	 * and weekday helpers, which look only at the time of day and the day index.
	 */
	private void updateCountdown() {
		if (currentAlarm.repetition != null) {
			if (currentAlarm.repetition.equals("7") || currentAlarm.repetition.equals("8") || currentAlarm.repetition.equals("9")) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, 0);

				Calendar currentCalendar = Calendar.getInstance();
				currentCalendar.set(Calendar.MILLISECOND, 0);
				currentCalendar.set(Calendar.SECOND, 0);


				calendar.set(currentAlarm.year, currentAlarm.month, currentAlarm.day, currentAlarm.hour, currentAlarm.minute, currentAlarm.second);
				if (futureMode) {
					calendar.setTimeInMillis(calendar.getTimeInMillis() + currentAlarm.futureTimeInterval);
				} else {
					calendar.setTimeInMillis(calendar.getTimeInMillis() + currentAlarm.futureTimeInterval);
				}

				// Both calendars have seconds and milliseconds cleared before set().
				// currentAlarm.second is then applied to the target, so the difference is in whole
				// minutes plus those seconds.
				long minus = calendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
				if (minus < 0) {//根据剩余时间，更新闹钟的提示文字
					minus = minus + 24 * 60 * 60 * 1000;
					long afterHour = minus / (3600000);
					long afterMinute = (minus - afterHour * 3600000) / 60000;
					hintHourText.setText("" + afterHour);
					hintMinuteText.setText("" + afterMinute);
					hintDayText.setText("0");
				} else {
					long afterDay = minus / (1000 * 3600 * 24);
					long afterHour = (minus - afterDay * (1000 * 3600 * 24)) / (3600000);
					long afterMinute = (minus - afterDay * (1000 * 3600 * 24) - afterHour * 3600000) / 60000;
					hintHourText.setText("" + afterHour);
					hintMinuteText.setText("" + afterMinute);
					hintDayText.setText(afterDay + "");
				}

				String miUpdate = hintMinuteText.getText().toString();
				String hourUpdate = hintHourText.getText().toString();
				String dayUpdate = hintDayText.getText().toString();

				if (!miUpdate.equals("") && Integer.parseInt(miUpdate) < 0 || !hourUpdate.equals("") && Integer.parseInt(hourUpdate) < 0 ||
						!dayUpdate.equals("") && Integer.parseInt(dayUpdate) < 0) {
					Toast.makeText(getActivity(), "你设置的时间小于当前时间，请重新设置", Toast.LENGTH_LONG).show();
				}
			} else {
				updateHourMinuteCountdown();
				updateDayCountdown();
			}
		} else {
			updateHourMinuteCountdown();
			updateDayCountdown();
		}
	}

	/**
	 * For a weekday list, computes how many whole days pass before the ring day;
	 * updateHourMinuteCountdown supplies the hours and minutes. Null or empty repetition means
	 * one-shot, which shows 0. Days are indexes 0 for Monday through 6 for Sunday, and the list
	 * must contain only integers with no empty items.
	 */
	private void updateDayCountdown() {//根据每日和一次的不同，进行天数的更新
		int day = getWeekdayIndex();

		if (currentAlarm.repetition == null || currentAlarm.repetition.equals("")) {
			hintDayText.setText("0");
		} else {
			String[] dayTexts = currentAlarm.repetition.split(",");
			Integer[] selectedDays = new Integer[dayTexts.length];
			for (int i = 0; i < dayTexts.length; i++) {
				if (!dayTexts[i].equals("") && dayTexts[i] != null) {
					selectedDays[i] = Integer.parseInt(dayTexts[i]);
				}
			}

			// Splits the selected days into those later this week and those earlier. Today itself
			// goes into neither list.
			List<Integer> futureList = new ArrayList<Integer>();
			List<Integer> historyList = new ArrayList<Integer>();
			for (int i : selectedDays) {
				if (day < i) {
					futureList.add(i);
				} else if (day > i) {
					historyList.add(i);
				}
			}
			int max = Collections.max(Arrays.asList(selectedDays));
			int min = Collections.min(Arrays.asList(selectedDays));

			SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm");
			String timeString = myFmt.format(new Date());

			int currentHour = Integer.parseInt(timeString.substring(0, timeString.indexOf(":")));
			int currentMinute = Integer.parseInt(timeString.substring(timeString.indexOf(":") + 1, timeString.length()));
			int currentMinuteTotal = currentHour * 60 + currentMinute;

			int alarmHourTotal = currentAlarm.hour * 60;
			int alarmMinuteTotal = alarmHourTotal + currentAlarm.minute;


			// A selected today whose time is still to come rings today: 0 days.
			boolean today = Arrays.asList(selectedDays).contains(day) && alarmMinuteTotal - currentMinuteTotal >= 0;
			// Some selected day lies later this week, so futureList is not empty. Example: on
			// Wednesday (2) at 09:00, with "4,0" at 07:00, the time has passed, so 4 - 2 - 1 = 1
			// day. Together with 22 h from the hour countdown, that reaches Friday 07:00.
			if (max > day) {
				Integer afterMinDay = Collections.min(futureList);
				if (today) {
					hintDayText.setText(0 + "");
				} else if (alarmMinuteTotal - currentMinuteTotal > 0) {
					hintDayText.setText((afterMinDay - day) + "");
				} else {
					hintDayText.setText((afterMinDay - day - 1) + "");
				}
			} else if (max == day) {

				// Today is the last selected day. If its time has passed, the next ring is the
				// first selected day of next week: with today 2 and min 0, 0 + 5 - 1 = 4 days plus
				// the hour countdown.
				if ((currentMinuteTotal - alarmMinuteTotal) > 0) {
					hintDayText.setText(min + (7 - day) - 1 + "");
				} else {
					hintDayText.setText(0 + "");
				}
			} else {
				// Every selected day lies earlier in the week, so historyList is not empty. On
				// Saturday (5) at 09:00 with Tuesday (1) at 07:00, the result is 1 + 2 - 1 = 2
				// days plus 22 h, which is Tuesday 07:00.
				Integer afterMinDay = Collections.min(historyList);
				if ((currentMinuteTotal - alarmMinuteTotal) > 0) {
					hintDayText.setText(afterMinDay + (7 - day) - 1 + "");
				} else {
					hintDayText.setText(afterMinDay + (7 - day) + "");
				}
			}

		}

	}

	/**
	 * Turns Calendar's Sunday-first DAY_OF_WEEK into the Monday-first 0..6 indexes used in
	 * repetition strings.
	 */
	private int getWeekdayIndex() {//周一为0，周日为6
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if (Calendar.SUNDAY == day) {
			day = 6;
		} else if (Calendar.MONDAY == day) {
			day = 0;
		} else if (Calendar.TUESDAY == day) {
			day = 1;
		} else if (Calendar.WEDNESDAY == day) {
			day = 2;
		} else if (Calendar.THURSDAY == day) {
			day = 3;
		} else if (Calendar.FRIDAY == day) {
			day = 4;
		} else if (Calendar.SATURDAY == day) {
			day = 5;
		}
		return day;
	}

	/**
	 * Works in minutes since midnight and ignores the date, so the result is always under 24
	 * hours. For example, alarm 07:00 (420) at 09:30 (570) gives 1440 - 150 = 1290 min, which is
	 * 21 h 30 min.
	 */
	private void updateHourMinuteCountdown() {
		SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm");
		String timeString = myFmt.format(new Date());
		int currentHour = Integer.parseInt(timeString.substring(0, timeString.indexOf(":")));
		int currentMinute = Integer.parseInt(timeString.substring(timeString.indexOf(":") + 1, timeString.length()));

		int currentHourMinuteTotal = currentHour * 60;
		int currentMinuteTotal = currentHourMinuteTotal + currentMinute;

		int alarmTotal = currentAlarm.hour * 60 + currentAlarm.minute;

		if (alarmTotal - currentMinuteTotal > 0) {
			int hoursLeft = (alarmTotal - currentMinuteTotal) / 60;
			int minutesLeft = (alarmTotal - currentMinuteTotal) % 60;
			hintHourText.setText("" + hoursLeft);
			hintMinuteText.setText("" + minutesLeft);

		} else if ((alarmTotal - currentMinuteTotal < 0)) {
			int minutesUntilAlarm = 24 * 60 - (currentMinuteTotal - alarmTotal);
			int hoursLeft = (minutesUntilAlarm) / 60;
			int minutesLeft = (1440 - (currentMinuteTotal - alarmTotal)) % 60;
			hintHourText.setText("" + hoursLeft);
			hintMinuteText.setText("" + minutesLeft);
		} else if (alarmTotal - currentMinuteTotal == 0) {
			hintHourText.setText("0");
			hintMinuteText.setText("0");
		}
	}

	@Override
	public void onTabSelected() {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Updates the label row and the working copy. The list entry changes only on save.
	 */
	@Override
	public void onLabelSet(String label) {
		labelText.setText(label);
		currentAlarm.label = label;
		currentAlarm.label = label;
	}

	/**
	 * repeatType other than 0 stores that code as the whole repetition. Otherwise each checked day
	 * is put in front of the string, so Mon, Wed, Fri gives "0", then "2,0", then "4,2,0". This
	 * descending order is what the fixed strings in formatRepetition, such as "4,3,2,1,0", expect.
	 */
	@Override
	public void onWeekdaysSaved(boolean[] daysOfWeek, int repeatType, boolean checked) {
		futureMode = checked;
		currentAlarm.repetition = null;
		if (repeatType != 0) {
			currentAlarm.repetition = repeatType + "";
		} else {
			for (int i = 0; i < daysOfWeek.length; i++) {
				if (daysOfWeek[i]) {
					if (currentAlarm.repetition == null) {
						currentAlarm.repetition = String.valueOf(i);
					} else {
						currentAlarm.repetition = i + "," + currentAlarm.repetition;
					}
				}
			}
		}
		repetitionText.setText(formatRepetition(currentAlarm.repetition));
		updateCountdown();
	}

	/**
	 * repeatText has the form months!days#hours$minutes, for example "0!3#0$0". An empty part
	 * keeps the earlier value of that field. The string must contain all three separators in that
	 * order, or substring throws.
	 */
	@Override
	public void onRepeatTextSaved(String repeatText, long futureTime, boolean checked) {
		String months = repeatText.substring(0, repeatText.indexOf("!"));
		if (!months.equals("")) {
			futureMonths = Integer.parseInt(months);
		}

		String days = repeatText.substring(repeatText.indexOf("!") + 1, repeatText.indexOf("#"));
		if (!days.equals("")) {
			futureDays = Integer.parseInt(days);
		}

		String hours = repeatText.substring(repeatText.indexOf("#") + 1, repeatText.indexOf("$"));
		if (!hours.equals("")) {
			futureHours = Integer.parseInt(hours);
		}

		String minutes = repeatText.substring(repeatText.indexOf("$") + 1, repeatText.length());
		if (!minutes.equals("")) {
			futureMinutes = Integer.parseInt(minutes);
		}
		// Only the interval length changes here. The repetition code itself comes from
		// onWeekdaysSaved.
		currentAlarm.futureTimeInterval = futureTime;
		repetitionText.setText(formatRepetition(currentAlarm.repetition));

		futureMode = checked;

		updateCountdown();
	}

	/**
	 * Uses the working alarm's interval, so an interval label always matches what is being edited.
	 */
	private String formatRepetition(String daysOfWeek) {//根据重复频率，进行模式选择
		return formatRepetition(daysOfWeek, currentAlarm.futureTimeInterval);
	}

	/** The repeat text of an alarm, also shown in its list row. */
	public static String formatRepetition(String daysOfWeek, long futureTimeInterval) {
		String repetition = "";
		if (daysOfWeek != null && !daysOfWeek.equals("")) {
			switch (daysOfWeek) {
				case "4,3,2,1,0":
					repetition = "周一至周五";//周一至周五
					break;
				case "6,5":
					repetition = "周末";//周末
					break;
				case "6,5,4,3,2,1,0":
					repetition = "每天";//每天
					break;
				default:
					int futureHour = 0;
					StringBuilder repetitionBuilder = new StringBuilder();
					repetitionBuilder.append("周");
					String[] days = daysOfWeek.split(",");
					for (int i = days.length - 1; i >= 0; i--) {
						switch (days[i]) {
							case "6":

								repetitionBuilder.append("日 ");
								break;
							case "5":

								repetitionBuilder.append("六 ");
								break;
							case "4":

								repetitionBuilder.append("五 ");
								break;
							case "3":

								repetitionBuilder.append("四 ");
								break;
							case "2":

								repetitionBuilder.append("三 ");
								break;
							case "1":

								repetitionBuilder.append("二 ");
								break;
							case "0":

								repetitionBuilder.append("一 ");
								break;
							case "7"://间隔时间

								futureHour = (int) (futureTimeInterval / (1000 * 60 * 60));
								repetitionBuilder.delete(0, repetitionBuilder.length());
								// Minutes are the remainder after the whole hours. Example:
								// 5400000 - 3600000 = 1800000 ms, which is 30 min.
								repetitionBuilder.append("间隔" + futureHour + "时" + (int) ((futureTimeInterval - 3600000 * futureHour) / 60000L) + "分 ");
								break;
							case "8"://间隔天数

								repetitionBuilder.delete(0, repetitionBuilder.length());
								repetitionBuilder.append("间隔" + futureTimeInterval / (1000 * 60 * 60 * 24) + "天 ");
								break;
							case "9"://间隔月数
								repetitionBuilder.delete(0, repetitionBuilder.length());
								// The 30L forces long arithmetic. 30 days in milliseconds is
								// larger than int can hold.
								repetitionBuilder.append("间隔" + futureTimeInterval / (1000 * 60 * 60 * 24 * 30L) + "月 ");

								break;
						}
					}
					// Removes the final character, which is the space every branch appends after
					// its item.
					repetitionBuilder.delete(repetitionBuilder.length() - 1, repetitionBuilder.length());
					repetition = repetitionBuilder.toString();
			}
		} else {
			repetition = "重复一次";
		}
		return repetition;
	}

	/**
	 * Positions 0..6 match the order of the selection array built in showRemindDialog. The value
	 * is stored in milliseconds.
	 */
	@Override
	public void onDelaySelected(int position) {
		switch (position) {
			case 0:
				currentAlarm.remind = 60 * 1000;
				remindText.setText("一分钟");
				break;
			case 1:
				currentAlarm.remind = 2 * 60 * 1000;
				remindText.setText("两分钟");
				break;
			case 2:
				currentAlarm.remind = 5 * 60 * 1000;
				remindText.setText("五分钟");
				break;
			case 3:
				currentAlarm.remind = 10 * 60 * 1000;
				remindText.setText("十分钟");
				break;
			case 4:
				currentAlarm.remind = 30 * 60 * 1000;
				remindText.setText("三十分钟");
				break;
			case 5:
				currentAlarm.remind = 60 * 60 * 1000;
				remindText.setText("一小时");
				break;
			case 6:
				currentAlarm.remind = 120 * 60 * 1000;
				remindText.setText("两小时");
				break;
		}
	}

	public void setEditCallback(EditCallback callback) {
		editCallback = callback;
	}

	/**
	 * Finds the views and registers the update receiver before loadAlarms runs, because loadAlarms
	 * writes into moodText, waveImage and remindHintText.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_alarm_colck, container, false);
		alarmList = new ArrayList<>();

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		View newAlarmButton = view.findViewById(R.id.new_alarm_clock);
		newAlarmStub = view.findViewById(R.id.view_stub_new_alarm_clock);
		fragmentView = view.findViewById(R.id.alarm_clock_fragment);
		alarmRecyclerView = view.findViewById(R.id.alarm_recycler_view);

		moodBoard = view.findViewById(R.id.clock_mood_board_1);
		moodEditBoard = view.findViewById(R.id.clock_mood_board_2);

		moodText = view.findViewById(R.id.clock_mood_text);
		moodEditButton = view.findViewById(R.id.clock_mood_edit);
		moodEditDoneButton = view.findViewById(R.id.clock_mood_edit_complete);
		moodEditText = view.findViewById(R.id.clock_mood_text_edit);
		waveImage = view.findViewById(R.id.clock_wave);
		remindHintText = view.findViewById(R.id.clock_text_remind);

		newAlarmButton.setOnClickListener(this);
		moodEditText.addTextChangedListener(this);
		moodEditButton.setOnClickListener(this);
		moodEditDoneButton.setOnClickListener(this);

		//注册闹钟更新广播
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION);
			updateReceiver = new AlarmUpdateReceiver();
			// The broadcastPermission argument means only senders holding UPDATE_PERMISSION are
			// delivered to this receiver.
			getActivity().registerReceiver(updateReceiver, intentFilter, UPDATE_PERMISSION, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		alarmRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		loadAlarms();

		return view;
	}

	/**
	 * Rebuilds alarmList from the "dou_dou_alarm" JSON, then sets up the list widget, starts the
	 * service with the list, binds to it, and schedules the periodic job. If one entry fails to
	 * parse, the entries before it stay and the rest are dropped.
	 */
	private void loadAlarms() {

		SharedPreferences settings = getContext().getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", Context.MODE_MULTI_PROCESS);//创建SharedPreferences来读取设置
		String alarmListJson = settings.getString("dou_dou_alarm", null);//找到以保存的闹钟的Json字符串
		alarmId = settings.getInt("alarm_id", 0);//获取下一个闹钟的Id

		mood = settings.getString("clock_mood", "你所浪费的今天，是未来的你回不去的曾经！");//获取当前的心情
		moodText.setText(mood);
		// With no saved array the list stays empty, and the wave image and hint keep the
		// visibility given in the layout.
		if (alarmListJson != null) {//如果闹钟列表不为空

			try {
				JSONArray alarmArray = new JSONArray(alarmListJson);//获取设置好闹钟的列表
				for (int i = 0; i < alarmArray.length(); i++) {
					JSONObject jo = alarmArray.getJSONObject(i);//取出闹钟对象
					currentAlarm = new AlarmInfo();
					currentAlarm.globalId = jo.getInt("globalId");
					currentAlarm.year = jo.getInt("year");
					currentAlarm.month = jo.getInt("month");
					currentAlarm.day = jo.getInt("day");
					currentAlarm.hour = jo.getInt("hour");
					currentAlarm.minute = jo.getInt("minute");
					currentAlarm.second = jo.getInt("second");
					// optString turns a missing key into an empty string rather than throwing, so
					// old entries without label, repetition or alarmBell still load.
					currentAlarm.label = jo.optString("label");
					currentAlarm.repetition = jo.optString("repetition");
					currentAlarm.bellPath = jo.getString("bellPath");
					currentAlarm.shake = jo.getBoolean("shake");
					currentAlarm.remind = jo.getInt("remind");
					currentAlarm.open = jo.getBoolean("open");
					currentAlarm.alarmBell = jo.optString("alarmBell");
					currentAlarm.position = jo.getInt("position");
					currentAlarm.notRingFlag = jo.getBoolean("notRingFlag");
					currentAlarm.futureTimeInterval = jo.getLong("futureTimeInterval");
					alarmList.add(currentAlarm);
				}
			} catch (JSONException je) {
				je.printStackTrace();//记录异常
			}
		}

		if (alarmList != null && alarmList.size() > 0) {//如果闹钟列表不为空
			/***
			 * 有闹钟
			 */
			waveImage.setVisibility(View.GONE);
			remindHintText.setVisibility(View.GONE);
		}

		alarmRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		alarmRecyclerView.setSwipeMenuCreator(swipeMenuCreator);

		alarmRecyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);

		alarmAdapter = new AlarmAdapter(getContext(), alarmList, this);

		alarmRecyclerView.setAdapter(alarmAdapter);

		alarmRecyclerView.setLongPressDragEnabled(true);//设置拖拽

		alarmRecyclerView.setOnItemMoveListener(itemMoveListener);

		alarmRecyclerView.setItemAnimator(new AlarmItemAnimator());

		alarmRecyclerView.setOnItemStateChangedListener(itemStateListener);

		// startService hands over the list. bindService connects asynchronously, and until
		// onServiceConnected runs alarmService is null, so scheduling calls made in that gap are
		// skipped.
		Intent intent = new Intent(getContext(), AlarmManageService.class);//启动闹钟服务
		intent.putParcelableArrayListExtra("alarmArrayList", alarmList);//把闹钟列表传给服务
		getContext().startService(intent);//启动闹钟
		getContext().bindService(new Intent(getContext(), AlarmManageService.class), alarmServiceConnection, Context.BIND_AUTO_CREATE);

		scheduleJob();

	}

	/**
	 * Registers JobScheduleService as a persisted periodic job, every 5 minutes, under a fixed id.
	 * Scheduling again with the same id replaces the existing job instead of adding a second one.
	 * Failures are only logged.
	 */
	private void scheduleJob() {//每五分钟运行一次JobScheduleService
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
			JobInfo.Builder builder = new JobInfo.Builder(1993, new ComponentName(
					getContext().getPackageName(), JobScheduleService.class.getName()));
			builder.setPeriodic(5 * 60 * 1000);
			builder.setPersisted(true);//重启有效
			try {
				jobScheduler.schedule(builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Undoes what onCreateView and inflateNewAlarmView started. The next onCreateView registers
	 * and binds again.
	 */
	@Override
	public void onDestroyView() {
		getContext().unbindService(alarmServiceConnection);
		getActivity().unregisterReceiver(updateReceiver);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Rewrites the whole list as one JSON array in list order, so the drag order persists and
	 * position in the array is the display order. An entry that fails to serialise is skipped.
	 * apply() writes asynchronously.
	 */
	private void saveAlarms() {
		try {
			SharedPreferences settings = getContext().getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			JSONArray alarmArray = new JSONArray();
			for (int i = 0; i < alarmList.size(); i++) {
				AlarmInfo info = alarmList.get(i);
				JSONObject details = new JSONObject();
				try {
					details.put("globalId", info.globalId);
					details.put("year", info.year);
					details.put("month", info.month);
					details.put("day", info.day);
					details.put("hour", info.hour);
					details.put("minute", info.minute);
					details.put("second", info.second);
					details.put("label", info.label);
					details.put("repetition", info.repetition);
					details.put("bellPath", info.bellPath);
					details.put("shake", info.shake);
					details.put("remind", info.remind);
					details.put("open", info.open);
					details.put("alarmBell", info.alarmBell);
					details.put("position", info.position);
					details.put("notRingFlag", info.notRingFlag);
					details.put("futureTimeInterval", info.futureTimeInterval);
					alarmArray.put(details);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
			editor.putString("dou_dou_alarm", alarmArray.toString());
			editor.putInt("alarm_id", alarmId);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int futureMonths;
	private int futureDays;
	private int futureHours;
	private int futureMinutes;

	/**
	 * One try around the whole switch, so an exception in any branch is only logged and leaves the
	 * screen as it was at that point.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.alarm_clock_label:
					showLabelDialog();
					break;
				case R.id.alarm_clock_repetition:
					// Opening the repeat dialog starts from normal mode. The dialog's own
					// callbacks set futureMode again.
					futureMode = false;
					showRepetitionDialog();
					break;
				case R.id.alarm_clock_remind:
					showRemindDialog();
					break;
				case R.id.alarm_clock_shake:
					if (currentAlarm.shake) {
						shakeText.setText("关");
						currentAlarm.shake = false;
					} else {
						shakeText.setText("开");
						currentAlarm.shake = true;
					}
					break;
				// Discard: leaves the edit screen without touching alarmList or the service. The
				// working copy is simply abandoned and the countdown fields are zeroed for the
				// next opening.
				case R.id.alarm_clock_delete:
//				我们检测用户是否是在已有的闹钟上点击进入，设置界面的。
					if (editingExisting) {

						editingExisting = false;
					}
					hintDayText.setText("0");
					hintHourText.setText("0");
					hintMinuteText.setText("0");
					editCallback.onEditEnd();
					newAlarmScrollView.setVisibility(View.INVISIBLE);
					fragmentView.setVisibility(View.VISIBLE);

					break;
				// Save. It normalises the stored date for the repeat kind, then replaces the
				// edited alarm or appends a new one, schedules it, persists the list and returns
				// to the list screen.
				case R.id.alarm_clock_return:

					ClickStatistics.onEvent(getContext(), "clock14", "保存");
					/***
					 * 如果是编辑现存的闹铃，就要更新并重新设置闹铃，
					 * 否则，要添加这个新闹铃。
					 */
					if (editingExisting) {//当闹钟正在被编辑的状态下，点击保存对当前闹钟进行保存

						editingExisting = false;//退出编辑状态

						//如果闹钟没有日期约束，默认当前时间的第二天

						if (currentAlarm.repetition == null || currentAlarm.repetition.equals("")) {

							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.MILLISECOND, 0);
							calendar.set(currentAlarm.year, currentAlarm.month, currentAlarm.day, currentAlarm.hour, currentAlarm.minute, 0);

							if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
								calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000);
								currentAlarm.year = calendar.get(Calendar.YEAR);
								currentAlarm.month = calendar.get(Calendar.MONTH);
								currentAlarm.day = calendar.get(Calendar.DAY_OF_MONTH);
								currentAlarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
								currentAlarm.minute = calendar.get(Calendar.MINUTE);
								currentAlarm.second = calendar.get(Calendar.SECOND);
							}
						} else {
							// Interval alarm: the stored time becomes start + interval. If that is
							// still in the past, only the day field is raised by one.
							if ((currentAlarm.repetition.equals("7") || currentAlarm.repetition.equals("8") || currentAlarm.repetition.equals("9"))) {

								Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.MILLISECOND, 0);

								calendar.set(currentAlarm.year, currentAlarm.month, currentAlarm.day, currentAlarm.hour, currentAlarm.minute, 0);

								if (futureMode) {
									calendar.setTimeInMillis(calendar.getTimeInMillis() + currentAlarm.futureTimeInterval);
									futureMode = false;
								} else {
									calendar.setTimeInMillis(calendar.getTimeInMillis() + currentAlarm.futureTimeInterval);
								}
								Calendar currentCalendar = Calendar.getInstance();
								currentCalendar.set(Calendar.MILLISECOND, 0);

								if (calendar.getTimeInMillis() - currentCalendar.getTimeInMillis() < 0) {
									currentAlarm.day = (calendar.get(Calendar.DAY_OF_MONTH) + 1);
									currentAlarm.year = calendar.get(Calendar.YEAR);
									currentAlarm.month = calendar.get(Calendar.MONTH);
									currentAlarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
									currentAlarm.minute = calendar.get(Calendar.MINUTE);
									currentAlarm.second = calendar.get(Calendar.SECOND);

								} else {
									currentAlarm.day = calendar.get(Calendar.DAY_OF_MONTH);
									currentAlarm.year = calendar.get(Calendar.YEAR);
									currentAlarm.month = calendar.get(Calendar.MONTH);
									currentAlarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
									currentAlarm.minute = calendar.get(Calendar.MINUTE);
									currentAlarm.second = calendar.get(Calendar.SECOND);

								}

								Log.e("TAG22", "onClick: 编辑状态下个时间" +
										currentAlarm.year + "年" + currentAlarm.month + "月" + currentAlarm.day +
										"日" + currentAlarm.hour + "小时" + currentAlarm.minute + "分");
							} else {
								// Weekday repeats take today's date. The service gets the ring
								// time of day from hour and minute.
								Calendar todayCalendar = Calendar.getInstance();
								currentAlarm.year = todayCalendar.get(Calendar.YEAR);
								currentAlarm.month = todayCalendar.get(Calendar.MONTH);
								currentAlarm.day = todayCalendar.get(Calendar.DAY_OF_MONTH);
							}

						}
						// Replaces the original entry with the working copy. Only now does the
						// list see the edits.
						alarmList.set(editIndex, currentAlarm);

						alarmAdapter.notifyDataSetChanged();
						// A switched-off alarm is saved but not rescheduled.
						if (currentAlarm.open) {
							if (alarmService != null) {
								alarmService.setAlarm(currentAlarm);
							}
						}
						saveAlarms();
						editCallback.onEditEnd();
						newAlarmScrollView.setVisibility(View.INVISIBLE);
						fragmentView.setVisibility(View.VISIBLE);

					} else {//闹钟没有在编辑状态，就会添加这个新闹钟


						// The new alarm already took the old alarmId as its globalId when it was
						// created. For example, the first alarm gets 0 and alarmId becomes 6 for
						// the next one.
						alarmId = alarmId + 6;
						//如果闹钟没有日期约束，默认当前时间的第二天

						if (currentAlarm.repetition == null || currentAlarm.repetition.equals("")) {

							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.MILLISECOND, 0);
							calendar.set(currentAlarm.year, currentAlarm.month, currentAlarm.day, currentAlarm.hour, currentAlarm.minute, 0);

							if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
								calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000);

								currentAlarm.year = calendar.get(Calendar.YEAR);
								currentAlarm.month = calendar.get(Calendar.MONTH);
								currentAlarm.day = calendar.get(Calendar.DAY_OF_MONTH);
								currentAlarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
								currentAlarm.minute = calendar.get(Calendar.MINUTE);
								currentAlarm.second = calendar.get(Calendar.SECOND);
							}
						} else {
							if (currentAlarm.repetition.equals("7") || currentAlarm.repetition.equals("8") || currentAlarm.repetition.equals("9")) {
								Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.MILLISECOND, 0);

								Calendar currentCalendar = Calendar.getInstance();
								currentCalendar.set(Calendar.MILLISECOND, 0);

								calendar.set(currentAlarm.year, currentAlarm.month, currentAlarm.day, currentAlarm.hour, currentAlarm.minute, 0);

								// A new interval alarm is only moved if its start time has already
								// passed. It then gets the first time one interval later.
								if (System.currentTimeMillis() > calendar.getTimeInMillis()) {

									calendar.setTimeInMillis(calendar.getTimeInMillis() + currentAlarm.futureTimeInterval);


									currentAlarm.year = calendar.get(Calendar.YEAR);
									currentAlarm.month = calendar.get(Calendar.MONTH);

									if ((calendar.getTimeInMillis() - currentCalendar.getTimeInMillis()) < 0) {
										currentAlarm.day = calendar.get(Calendar.DAY_OF_MONTH) + 1;
									} else {
										currentAlarm.day = calendar.get(Calendar.DAY_OF_MONTH);
									}
									currentAlarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
									currentAlarm.minute = calendar.get(Calendar.MINUTE);
									currentAlarm.second = calendar.get(Calendar.SECOND);

								}
							}

						}

						alarmList.add(currentAlarm);

						// New alarms are scheduled at once, because the defaults set open to true.
						if (alarmService != null) {
							alarmService.setAlarm(currentAlarm);
						}
						alarmAdapter.notifyDataSetChanged();
						editCallback.onEditEnd();
						waveImage.setVisibility(View.GONE);
						remindHintText.setVisibility(View.GONE);
						newAlarmScrollView.setVisibility(View.INVISIBLE);
						fragmentView.setVisibility(View.VISIBLE);

						saveAlarms();
					}


					break;
				// Creates a working copy with defaults: the current time, the dudu bell, the label
				// "闹钟", every day, a 5-minute remind, and switched on. position -1 means no bell
				// has been chosen in the bell screen.
				case R.id.new_alarm_clock://用于配置闹钟属性


					ClickStatistics.onEvent(getContext(), "clock3", "新建闹钟+");//列表添加新的闹钟
					currentAlarm = new AlarmInfo();
					currentAlarm.globalId = alarmId;
					currentAlarm.bellPath = "android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu;
					currentAlarm.label = "闹钟";
					Calendar c = Calendar.getInstance();
					currentAlarm.hour = c.get(Calendar.HOUR_OF_DAY);
					currentAlarm.minute = c.get(Calendar.MINUTE);
					currentAlarm.second = c.get(Calendar.SECOND);
					currentAlarm.year = c.get(Calendar.YEAR);
					currentAlarm.month = c.get(Calendar.MONTH);
					currentAlarm.day = c.get(Calendar.DAY_OF_MONTH);
					currentAlarm.shake = true;
					currentAlarm.remind = (5 * 60 * 1000);
					currentAlarm.repetition = "6,5,4,3,2,1,0";

					currentAlarm.open = true;

					currentAlarm.alarmBell = null;
					currentAlarm.position = -1;
					currentAlarm.notRingFlag = false;
					currentAlarm.futureTimeInterval = 0;
					// Clears interval values left by a previously edited alarm, so the repeat
					// dialog starts at zero.
					repeatMonths = 0;
					repeatDays = 0;
					repeatHours = 0;
					repeatMinutes = 0;

					bindAlarmToViews();
					break;
				// Swaps in the editor, prefills it with the current mood and puts the cursor at
				// the end. The keyboard is forced open because focus alone may not show it.
				case R.id.clock_mood_edit:
					ClickStatistics.onEvent(getContext(), "clock2", "编辑心情");
					moodBoard.setVisibility(View.GONE);
					moodEditBoard.setVisibility(View.VISIBLE);
					moodEditText.setText(mood);
					moodEditText.requestFocus();
					moodEditText.setSelection(mood.length());
					InputMethodManager inputManager =
							(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(moodEditText, InputMethodManager.SHOW_FORCED);
					break;
				// mood already holds the edited text through afterTextChanged. Here it is shown,
				// written to preferences, and the banner is swapped back.
				case R.id.clock_mood_edit_complete:
					InputMethodManager input =
							(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					input.hideSoftInputFromWindow(moodEditText.getWindowToken(), 0);
					moodText.setText(mood);
					SharedPreferences settings = getContext().getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST",
							Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("clock_mood", mood);
					editor.apply();
					moodEditBoard.setVisibility(View.GONE);
					moodBoard.setVisibility(View.VISIBLE);
					break;
				// Opens the bell picker. It passes the current choice only when one exists
				// (position is not -1). The chosen bell comes back through preferences in
				// onResume.
				case R.id.alarm_clock_bell://打开铃声界面
					int index = currentAlarm.position;
					String bellTitle = currentAlarm.alarmBell;
					String bellPath = currentAlarm.bellPath;
					Intent intent = new Intent(getActivity(), RingingActivity.class);
					intent.putExtra("bell", true);
					if (index != -1) {
						intent.putExtra("btnPosition", index);
						intent.putExtra("btnTitle", bellTitle);
						intent.putExtra("btnPath", bellPath);
					}
					// Marks that the next onResume is a return from the bell picker.
					pickingBell = true;
					startActivity(intent);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On return from the bell picker, reads the choice from the "VOIVE_ZZ" preferences. A fileUrl
	 * of "dudu" means the built-in raw bell, whose resource URI is stored as bellPath. Any other
	 * resume leaves the bell unchanged.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (currentAlarm != null && pickingBell) {
			pickingBell = false;
			SharedPreferences mShared = getActivity().getSharedPreferences("VOIVE_ZZ", Context.MODE_PRIVATE);
			String fileUrl = mShared.getString("fileUrl", "dudu");
			String voiceTitle = mShared.getString("title", "dudu");
			int num = mShared.getInt("position", 0);
			if (fileUrl.equals("dudu")) {
				Uri alert = Uri.parse("android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu);

				currentAlarm.bellPath = String.valueOf(alert);
				if (bellText != null) {
					bellText.setText(voiceTitle);
					currentAlarm.alarmBell = voiceTitle;
					currentAlarm.position = num;
				}
			} else {
				currentAlarm.bellPath = fileUrl;
				if (bellText != null) {
					bellText.setText(voiceTitle);
					currentAlarm.alarmBell = voiceTitle;
					currentAlarm.position = num;
				}
			}
		}
	}

	/**
	 * Recolours the wheel text and divider through reflection on NumberPicker's private fields. If
	 * those fields are missing, the exception is caught and the pickers keep their default look.
	 */
	private void tintPickers() {
		try {
			Class<?> np = hourPicker.getClass();
			Field selectionDivider = np.getDeclaredField("mSelectionDivider");
			Field selectorWheelPaint = np.getDeclaredField("mSelectorWheelPaint");

			selectorWheelPaint.setAccessible(true);
			selectionDivider.setAccessible(true);

			((Paint) selectorWheelPaint.get(hourPicker)).setColor(Color.WHITE);//白字
			selectionDivider.set(hourPicker, new ColorDrawable(0xFF2DD8AA));//分割线
			((EditText) hourPicker.getChildAt(0)).setTextColor(Color.WHITE);
			hourPicker.invalidate();

			np = minutePicker.getClass();
			selectionDivider = np.getDeclaredField("mSelectionDivider");
			selectorWheelPaint = np.getDeclaredField("mSelectorWheelPaint");

			selectorWheelPaint.setAccessible(true);
			selectionDivider.setAccessible(true);

			((Paint) selectorWheelPaint.get(minutePicker)).setColor(Color.WHITE);
			selectionDivider.set(minutePicker, new ColorDrawable(0xFF2DD8AA));
			((EditText) minutePicker.getChildAt(0)).setTextColor(Color.WHITE);
			minutePicker.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog reports back through onLabelSet.
	 */
	private void showLabelDialog() {
		LabelDialog dialog = new LabelDialog(getContext(), R.style.labelDialog, this, currentAlarm.label);
		dialog.show();
	}

	/**
	 * Interval values prefilled in the repeat dialog. showRepetitionDialog parses them back out of
	 * the displayed repetition text.
	 */
	private int repeatMonths;
	private int repeatDays;
	private int repeatHours;
	private int repeatMinutes;

	/**
	 * Builds the checked-day array from the repetition list. For interval codes it recovers the
	 * numbers from repetitionText: for example, "间隔1时30分" gives 1 hour and 30 minutes. This
	 * parsing depends on the exact text formatRepetition produces.
	 */
	private void showRepetitionDialog() {
		AlertDialog.Builder repeatDialog = new AlertDialog.Builder(getContext());
		repeatDialog.setTitle("重复");
		boolean[] daysOfWeek = new boolean[7];
		String[] strings = null;
		if (currentAlarm.repetition != null) {
			strings = currentAlarm.repetition.split(",");
		}
		if (strings != null) {
			for (String day : strings) {
				switch (day) {
					case "6":
						daysOfWeek[6] = true;
						break;
					case "5":
						daysOfWeek[5] = true;
						break;
					case "4":
						daysOfWeek[4] = true;
						break;
					case "3":
						daysOfWeek[3] = true;
						break;
					case "2":
						daysOfWeek[2] = true;
						break;
					case "1":
						daysOfWeek[1] = true;
						break;
					case "0":
						daysOfWeek[0] = true;
						break;
				}
			}
		}

		if (currentAlarm.repetition != null) {
			if (currentAlarm.repetition.equals("7")) {
				repeatMonths = 0;
				repeatDays = 0;
				String hour = repetitionText.getText().toString();
				if (hour != null && !hour.equals("")) {
					repeatHours = Integer.parseInt(hour.substring(hour.indexOf("隔")+1, hour.indexOf("时")));
					repeatMinutes = Integer.parseInt(hour.substring(hour.indexOf("时")+1, hour.indexOf("分")));
				}
			} else if (currentAlarm.repetition.equals("8")) {
				repeatMinutes = 0;
				repeatHours = 0;
				repeatMonths = 0;

				String day = repetitionText.getText().toString();
				if (day != null && !day.equals("")) {
					repeatDays = Integer.parseInt(day.substring(day.indexOf("隔") + 1, day.indexOf("天")));
				}
				Log.e("TAG23", "day: " + day + repeatDays);

			} else if (currentAlarm.repetition.equals("9")) {
				repeatHours = 0;
				repeatMinutes = 0;
				repeatDays = 0;
				String month = repetitionText.getText().toString();
				if (month != null && !month.equals("")) {
					repeatMonths = Integer.parseInt(month.substring(month.indexOf("隔") + 1, month.indexOf("月")));
				}
				Log.e("TAG23", "month: " + repeatMonths);

			}
		} else {
			repeatDays = 0;
			repeatMonths = 0;
			repeatHours = 0;
			repeatMinutes = 0;
		}

		RepeatDialog dialog = new RepeatDialog(getContext(), R.style.repetitionDialog, this,
				daysOfWeek, repeatMonths, repeatDays, repeatHours, repeatMinutes);

		// Refreshes the countdown before showing the dialog, so the fields match the current
		// alarm.
		updateCountdown();

		dialog.show();


	}

	/**
	 * Maps remind milliseconds to the dialog's row index. selection starts at 0, so a value not in
	 * the list preselects the first row. The array is handed to the dialog, so it can be read or
	 * changed there.
	 */
	private void showRemindDialog() {
		AlertDialog.Builder remindDialog = new AlertDialog.Builder(getContext());
		remindDialog.setTitle("提醒间隔");
		int selection[] = {0};
		switch (currentAlarm.remind) {
			case 60 * 1000:
				selection[0] = 0;
				break;
			case 2 * 60 * 1000:
				selection[0] = 1;
				break;
			case 5 * 60 * 1000:
				selection[0] = 2;
				break;
			case 10 * 60 * 1000:
				selection[0] = 3;
				break;
			case 30 * 60 * 1000:
				selection[0] = 4;
				break;
			case 60 * 60 * 1000:
				selection[0] = 5;
				break;
			case 120 * 60 * 1000:
				selection[0] = 6;
				break;
		}

		RemindDialog dialog = new RemindDialog(getContext(), R.style.labelDialog, this, selection);
		dialog.show();
	}

	/**
	 * Keeps mood in step with the editor. Nothing is saved until the done button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		mood = s.toString();
	}

	/**
	 * Reloads alarmList from preferences when the update broadcast arrives. The entry whose
	 * globalId matches the broadcast gets notRingFlag cleared. For an interval repeat it also gets
	 * the broadcast's date and time, and the array is written back. A missing extra reads as 0.
	 */
	class AlarmUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int globalId = intent.getIntExtra("globalId", 0);
			int year = intent.getIntExtra("year", 0);
			int month = intent.getIntExtra("month", 0);
			int day = intent.getIntExtra("day", 0);//从广播中接收到基本信息
			int hour = intent.getIntExtra("hour", 0);
			int minute = intent.getIntExtra("minute", 0);
			int second = intent.getIntExtra("second", 0);
			String repetition = intent.getStringExtra("repetition");

			// Cleared first so the list mirrors preferences. If the JSON fails, it keeps only the
			// entries parsed before the failure.
			alarmList.clear();
			//创建SharedPreferences来读取设置
			SharedPreferences settings = getContext().getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", Context.MODE_MULTI_PROCESS);
			//找到以保存的闹钟的Json字符串
			String alarmListJson = settings.getString("dou_dou_alarm", null);
			//获取下一个闹钟的Id
			alarmId = settings.getInt("alarm_id", 0);

			//获取当前的心情
			mood = settings.getString("clock_mood", "你所浪费的今天，是未来的你回不去的曾经！");
			moodText.setText(mood);

			//如果闹钟列表不为空
			if (alarmListJson != null) {

				try {
					//获取设置好闹钟的列表
					JSONArray alarmArray = new JSONArray(alarmListJson);

					for (int i = 0; i < alarmArray.length(); i++) {

						JSONObject jo = alarmArray.getJSONObject(i);//取出闹钟对象,这里已经获取了闹钟信息
						if (jo.getInt("globalId") == globalId) {

							// put changes jo in place, and jo is the array's own element. The
							// array write stores that same object again.
							jo.put("notRingFlag", false);
							alarmArray.put(i, jo);
						}

						if (repetition != null && (repetition.equals("7") || repetition.equals("8") || repetition.equals("9"))) {
							if ((jo.getInt("year") != year || jo.getInt("month") != month || jo.getInt("day") != day
									|| jo.getInt("hour") != hour || jo.getInt("minute") != year || jo.getInt("year") != minute || jo.getInt("second") !=
									second)) {
								if (jo.getInt("globalId") == globalId) {
									jo.put("year", year);
									jo.put("month", month);
									jo.put("day", day);
									jo.put("hour", hour);
									jo.put("minute", minute);
									jo.put("second", second);
									alarmArray.put(i, jo);
								}
							}
						}

						currentAlarm = new AlarmInfo();
						currentAlarm.globalId = jo.getInt("globalId");
						currentAlarm.year = jo.getInt("year");
						currentAlarm.month = jo.getInt("month");
						currentAlarm.day = jo.getInt("day");
						currentAlarm.hour = jo.getInt("hour");
						currentAlarm.minute = jo.getInt("minute");
						currentAlarm.second = jo.getInt("second");
						currentAlarm.label = jo.optString("label");
						currentAlarm.repetition = jo.optString("repetition");
						currentAlarm.bellPath = jo.getString("bellPath");
						currentAlarm.shake = jo.getBoolean("shake");
						currentAlarm.remind = jo.getInt("remind");
						currentAlarm.open = jo.getBoolean("open");
						currentAlarm.alarmBell = jo.optString("alarmBell");
						currentAlarm.position = jo.getInt("position");
						currentAlarm.notRingFlag = jo.getBoolean("notRingFlag");
						currentAlarm.futureTimeInterval = jo.getLong("futureTimeInterval");

						alarmList.add(currentAlarm);

					}
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("dou_dou_alarm", alarmArray.toString());
					editor.apply();

				} catch (JSONException je) {
					je.printStackTrace();//JSON处理异常
				}
			}

			// The adapter holds this same list object, so a full refresh is enough after the
			// clear-and-refill.
			alarmAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * item拖拽监听。
	 */
	private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {

		// Called for each step of a drag. The two neighbouring rows swap in the list, the adapter
		// animates the move, and the new order is saved at every step.
		@Override
		public boolean onItemMove(int srcPosition, int targetPosition) {

			Collections.swap(alarmList, srcPosition, targetPosition);
			alarmAdapter.notifyItemMoved(srcPosition, targetPosition);
			saveAlarms();

			return true;
		}

		// Swipe dismissal is not used. Deletion goes through the swipe menu instead.
		@Override
		public void onItemDismiss(int position) {
		}
	};

	/**
	 * item的Swipe状态改变的监听。
	 */
	private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
		// Greys the row and vibrates for 200 ms when a drag starts. When the drag ends, it
		// restores the row background and posts a full refresh to run after the current layout
		// pass.
		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			if (actionState == ACTION_STATE_DRAG) {//拖拽状态
				vibrator.vibrate(200);
				viewHolder.itemView.setBackgroundColor(Color.GRAY);
			} else if (alarmRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !alarmRecyclerView.isAnimating()) {

				// 恢复背景
				ViewCompat.setBackground(viewHolder.itemView, new ColorDrawable(0x0F375E7B));
				// 让Item执行刷新操作
				alarmRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						alarmAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	};

	/**
	 * 创建菜单。
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		// Gives every row one right-side delete item sized 100 dp by 65 dp, converted to pixels
		// for the current screen density.
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(AlarmClockFragment.this.getContext())
					.setBackgroundColor(0xFFFFE357)
					.setText("删除")
					.setTextColor(Color.BLACK)
					.setWidth(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, AlarmClockFragment.this.getResources().getDisplayMetrics())))
					.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, AlarmClockFragment.this.getResources().getDisplayMetrics())));
			rightMenu.addMenuItem(deleteItem); // 右侧菜单
		}
	};

	/**
	 * RecyclerView的Item的Menu点击监听。
	 */
	private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {

		// The alarm is cancelled before it is removed, while alarmList.get(position) still returns
		// it. The empty-list hint comes back when the last alarm goes, and the shortened list is
		// saved.
		@Override
		public void onItemClick(SwipeMenuBridge menuBridge, int position, int menuPosition, int direction) { // 先关闭菜单
			menuBridge.closeMenu();
			if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {//右侧菜单
				if (alarmService != null) {
					alarmService.cancelAlarm(alarmList.get(position));
				}
				menuBridge.closeMenu(0);
				alarmList.remove(position);
				alarmAdapter.notifyItemRemoved(position);
				if (alarmList == null || alarmList.size() == 0) {
					/***
					 * 没有闹钟
					 */
					waveImage.setVisibility(View.VISIBLE);
					remindHintText.setVisibility(View.VISIBLE);
				}
				saveAlarms();
			}
		}
	};

	/**
	 * Null until onServiceConnected and again after a disconnect. Every caller checks for null and
	 * skips scheduling while it is unset.
	 */
	AlarmManageService alarmService;//闹钟服务

	/**
	 * Takes the service instance from the local binder. This works only because AlarmManageService
	 * returns an AlarmBinder.
	 */
	ServiceConnection alarmServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			alarmService = ((AlarmManageService.AlarmBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			alarmService = null;
		}
	};

}
