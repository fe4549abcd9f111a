/*
 * Runs a countdown timer screen: a chosen hours-minutes-seconds value becomes totalSeconds, a
 * background Timer posts the elapsed time every 200 ms to the handler, and the handler redraws the
 * digits and the clock dial until the remaining time drops below zero. The time comes either from
 * the setting popup's sure button or from a "MemoryRecycleViewAdaptere" broadcast, and both paths
 * write the display text and then call computeTotalSeconds and updateClockView. When time runs
 * out, the screen is woken and unlocked. The fragment then opens WakeUpTimerActivity if the app is
 * not in the foreground, or else rings here with a popup, optional vibration and a looping sound
 * that fades in. While the page is visible and no time is set, a second Timer sweeps the dial's
 * progress down to zero.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.MemoryActivity_GHZ;
import com.taltedex.droidzou.alarmcolck.activity.RingingActivity;
import com.taltedex.droidzou.alarmcolck.activity.WakeUpTimerActivity;
import com.taltedex.droidzou.alarmcolck.util.ClickUtil;
import com.taltedex.droidzou.alarmcolck.util.ClickStatistics;
import com.taltedex.droidzou.alarmcolck.util.ReceiverManager;
import com.taltedex.droidzou.alarmcolck.widget.ClockView_GHZ;
import com.taltedex.droidzou.alarmcolck.widget.TimerSettingTimeView;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器界面
 * 未开始or结束时的界面  点 时间按钮 弹出来设置时间Popupwindow
 *                       点 背景图片   弹出来设置时间Popupwindow
 *                       点 开始按钮   按钮显示隐藏/ 时间开始流逝
 *                       点 暂停按钮   按钮显示隐藏/ 时间暂停流逝
 *                       点 结束按钮   按钮显示隐藏/ 时间清零  回到 未开始or结束时的界面
 *
 */
public class TimerFragment extends Fragment implements View.OnClickListener {
    //初始化组件
    //***********************************************************
    private TextView hourText;            //时间**：**：**
    private TextView minuteText;
    private TextView secondText;
    private TextView memoText;            //便签内容
    private Button timeButton;            //时间按钮
    private Button memoryButton;          //便签按钮
    private Button vibrationButton;       //震动按钮
    private Button voiceButton;           //声音按钮
    private ImageView clockFaceImage;     //时钟面板
    private Button startButton;
    private LinearLayout controlLayout;
    private Button pauseButton;
    private Button stopButton;
    ClockView_GHZ clockView;       //自定义时钟View


    SharedPreferences voicePrefs;
    /**
     * Created anew on each ring in startRinging; released either in its catch block or by the
     * iKnow button.
     */
    MediaPlayer mediaPlayer;               //声音
    private PopupWindow settingPopup;       //时间设置Popup
    private PopupWindow iKnowPopup;         //闹钟提示响铃Popup
    Button cancelButton;
    Button sureButton;
    private Button iKnowButton;
    private Vibrator vibrator;             //震动

    /**
     * Last values reported by the three views of the setting popup; the sure button copies them
     * into the display texts, which computeTotalSeconds then parses.
     */
    String hourTime;                       //时分秒
    String minuteTime;
    String secondTime;
    /**
     * Length of the current run in ms; a pause sets it to the remaining time, so each resume
     * counts down from where it stopped.
     */
    private long totalMillis;             //毫秒
    /**
     * totalMillis minus the elapsed time, recomputed by the handler on each tick; it turns
     * negative once the time is up.
     */
    private long remainingMillis;          //剩余毫秒
    private long elapsedMillis;            //耗尽毫秒
    /**
     * Wall-clock time of the latest start or resume; elapsed time is measured from here.
     */
    private long startTime;
    /**
     * The set length in seconds; 0 means idle, which is what lets the idle sweep post its messages
     * and what the start button checks before running.
     */
    private long totalSeconds;            //秒
    private int elapsedSeconds;
    /**
     * True while countdownTimer is scheduled; resuming after a pause starts a new Timer only when
     * this is false.
     */
    private boolean timerRunning;           //计时器运行
    /**
     * Stops a second setting popup from opening over the first; cancel, sure and the dismiss
     * listener clear it.
     */
    private boolean settingShowing;        //显示设置Popup
    private boolean vibrateEnabled = false;//震动

    /**
     * A fresh Timer is made at each start or resume, as a cancelled Timer can't be rescheduled.
     */
    private Timer countdownTimer;          //计时器1
    /**
     * Drives the idle sweep; it is replaced on every visibility change and cancelled by any
     * countdown update.
     */
    private Timer tickTimer;               //计时器2

    private TimerReceiver timerReceiver;
    /**
     * Created once in unlockScreen and reused, so onDestroy and the iKnow button re-enable the
     * same lock.
     */
    private KeyguardManager.KeyguardLock keyguardLock; //解锁后要恢复的键盘锁



    ///////////////////////////////////////////////////////////
    private int hourSeconds;
    private int minuteSeconds;
    private int secondSeconds;

    /**
     * Toggled by the pause button; the stop button clears it and puts the label back.
     */
    private boolean paused = false;
         //暂停 默认为false
     private boolean canPlay = true;        //是否可以播放

        /**
     * 更新倒计时文字和扫描角度
     *
     * @param remainingTimeInSecond
     */
    //******************************************************************
    private void updateTimeDisplay(long remainingTimeInSecond) {
        // The argument is in seconds. formatTime returns six fixed digits followed by tagged
        // parts, e.g. 3725 gives "010205&1!2@5". The first six characters fill the three text
        // views, which holds while hours stay below 100.
        String format = formatTime((int) remainingTimeInSecond);
        hourText.setText(format.substring(0, 2));
        minuteText.setText(format.substring(2, 4));
        secondText.setText(format.substring(4, 6));
        //提取 时分秒
        float hour = Float.parseFloat(format.substring(format.indexOf("&") +
                1, format.lastIndexOf("!")));
        float minute = Float.parseFloat(format.substring(format.indexOf("!") +
                1, format.lastIndexOf("@")));
        int second = Integer.parseInt(format.substring(format.indexOf("@") +
                1, format.length()));
        //设置 分秒的扫描角度
        clockView.setProgress(second);
        // minute is a float but second is an int, so second/10 is integer division: for 1 h 2 min
        // 5 s the max angle is 6*2+0 = 12 and the min angle is 1*15+2/8 = 15.25.
        clockView.setMaxCircleAngle(6 * minute+second/10);
        clockView.setMinCircleAngle(hour * 15+minute/8);

        elapsedSeconds = (int) (remainingTimeInSecond / 1000);
    }


    /**
     * 启动倒计时定时器，每200毫秒发送一次从起始时间到当前时间的差值
     */

    private void startCountdown() {
        // Sets the running flag before scheduling, so the pause button can tell a live run from a
        // paused one.
        timerRunning = true;
        countdownTimer = new Timer();
        // Elapsed time counts from here; after a pause totalMillis already holds only the
        // remainder, so the run continues from it.
        startTime = System.currentTimeMillis();
        //**********************计时器到0 的倒计时***************************
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so no views are touched here; the elapsed ms go
                // to the handler as a Long in obj with what 0.
                elapsedMillis = System.currentTimeMillis() - startTime;
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = elapsedMillis;
                msg.setTarget(handler);
                msg.sendToTarget();
            }
        }, 0, 200);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Re-enables the keyguard that unlockScreen disabled, so closing the screen doesn't leave
        // the keyguard off.
        if (keyguardLock != null) keyguardLock.reenableKeyguard();
        super.onDestroy();
    }


    //////////////////////////////////////////////////////////
     int remainingTicks = 60;//初始化 滴答

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change cancels the previous sweep timer and builds a new one, since a
        // cancelled Timer can't take new tasks.
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        tickTimer = new Timer();
        //在 视图可见的时候，计时器滴答起效秒针
        if (getUserVisibleHint()) {
            ClickStatistics.onEvent(getContext(), "clock24", "计时器");
            ClickStatistics.onPageStart(getContext(), "clock24", "计时器");

            // Every 10 ms (10000/1000) the count drops by one, but messages are sent only while
            // totalSeconds is 0, so the sweep shows only when no time is set. Starting from 60,
            // the handler sees 59 down to 0 and then -1, about 0.6 s in all.
            tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int ticks = --remainingTicks;
                    if (totalSeconds == 0) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg2 = ticks;
                        msg.setTarget(handler);
                        msg.sendToTarget();
                    }
                }
            }, 0, 10000 / 1000);
        } else {
            // Resetting the count to 60 lets the sweep play again the next time the page becomes
            // visible.
            ClickStatistics.onPageEnd(getContext(), "clock24", "计时器");
            tickTimer.cancel();
            remainingTicks = 60;
        }
    }


    ///////////////////////////////////////////////////////////

    /**
     * 启动铃声
     */
    private void startRinging() {
        // Stops the countdown, then sends a what-0 message whose obj equals totalMillis (now the
        // negative remainder). The handler computes remainingMillis = 0 from it and redraws 00 00
        // 00 instead of ringing a second time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        totalMillis = remainingMillis;
        totalSeconds = 0;
        Message msg = Message.obtain();
        msg.obj = totalMillis;
        msg.setTarget(handler);
        msg.sendToTarget();

        // The ring source is read from preferences at each ring; "dudu" is both the default and
        // the marker for the bundled raw sound, and any other stored value is parsed as a URI.
        voicePrefs = getActivity().getSharedPreferences("VOIVE_GHZ", Context.MODE_PRIVATE);
        final String fileUrl = voicePrefs.getString("fileUrl", "dudu");

        showIKnowPopup();
        if (vibrateEnabled) {
            // Timings in ms: wait 1 s, buzz 1 s, pause 1 s, buzz 2 s. Repeat index 0 loops the
            // pattern until vibrator.cancel() in the iKnow handler.
            vibrator.vibrate(new long[]{1000, 1000, 1000, 2000}, 0);

        }


        //**********************************添加系统闹铃来源，响铃***************************
        canPlay = true;
        // canPlay stays true only if setup didn't throw; the iKnow button stops and releases the
        // player only then, because the catch block has already released it.
        try {
            mediaPlayer = new MediaPlayer();

            // Both branches set the alarm stream and looping before prepare(), because these
            // settings must come before the player is prepared.
            if (fileUrl.equals("dudu")) {
                // 1. 语音资源URL路径
                Uri path = Uri.parse("android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu);
                // 2. 设置 声音资源
                mediaPlayer.setDataSource(getActivity(), path);
                //设置流类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                //设置是否要循环播放(true/一直循环)
                mediaPlayer.setLooping(true);

                // 3. 准备播放
                mediaPlayer.prepare();
                // 4.自定义函数：控制音量渐强 & 开始播放

                fadeInVolume();

            } else {
                // A stored URI string is used as given; if it can't be opened, the IOException
                // below marks the ring as unplayable and only the popup and vibration remain.
                mediaPlayer.setDataSource(getActivity(), Uri.parse(fileUrl));
                //设置流类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                //设置是否要循环播放
                mediaPlayer.setLooping(true);
                // 3. 准备播放
                mediaPlayer.prepare();
                // 4.自定义函数：控制音量渐强 & 开始播放

                fadeInVolume();

            }
        } catch (IOException e) {
            e.printStackTrace();
            //有异常就不能播放
            canPlay = false;
            mediaPlayer.release();
        }

    }

    /**===================================================================================================*/
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Timer threads reach the views only through this handler, bound to the looper of the
            // thread that built the fragment: what 1 carries the sweep count in arg2, and what 0
            // carries elapsed ms in obj.
            switch (msg.what) {

                //***************************空闲时秒针滴答，到0后停止***********************************
                case 1:
                    int arg2 = msg.arg2;
                    // A count below zero ends the sweep: the timer is cancelled and the dial
                    // cleared. Otherwise only the progress moves, with both angles held at 0.
                    if (arg2 < 0) {
                        tickTimer.cancel();
                        clockView.setProgress(0);
                        clockView.setMaxCircleAngle(0);
                        clockView.setMinCircleAngle(0);
                        remainingTicks = 0;
                    } else {
                        clockView.setProgress(arg2);
                        clockView.setMaxCircleAngle(0);
                        clockView.setMinCircleAngle(0);
                    }
                    break;


                //********************************倒计时：计算剩余时间，结束时恢复按钮并响铃****************************
                case 0:
                    // Any countdown update stops the idle sweep, so the two never draw on the dial
                    // at once.
                    if (tickTimer != null) tickTimer.cancel();
                    long elapsed = (Long) msg.obj;
                    // E.g. totalMillis 60000 and elapsed 15200 leave 44800, shown as 44 s; the
                    // first negative value means the time is up.
                    remainingMillis = totalMillis - elapsed;
                    if (remainingMillis < 0) {


                        if (tickTimer != null) {

                            countdownTimer.cancel();
                        }

                        // Wakes and unlocks the screen before choosing where to ring, then shows
                        // the start button again and re-enables the time, memo and clock-face
                        // controls.
                        unlockScreen(getActivity());
                        controlLayout.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                        memoryButton.setEnabled(true);
                        timeButton.setEnabled(true);
                        clockFaceImage.setEnabled(true);
                        // 不在前台时跳出提示界面，否则在本界面响铃
                        if (isAppInBackground(getActivity())) {
                            // This branch zeroes totalSeconds itself, because startRinging, which
                            // does so on the other branch, is not called here.
                            totalSeconds = 0;
                            Intent intent = new Intent(getActivity(), WakeUpTimerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("vibratorFlage", vibrateEnabled);
                            getActivity().startActivity(intent);
                        } else {

                            startRinging();
                        }


                    } else {
                        //显示剩余时间
                        updateTimeDisplay(remainingMillis / 1000);
                    }

                    break;
            }
        }
    };

    /**
     * 应用进程不在前台时返回true
     *
     * @param context
     * @return
     */

    public static boolean isAppInBackground(Context context) {
        // Matches the process by package name; when no listed process has that name the result is
        // false, so the ring then happens on this screen.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
            if (app.processName.equals(context.getPackageName())) {
                return app.importance != ActivityManager.
                        RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


    /**
     * 计时器铃声渐强
     * 创建并启动一个8秒钟的计时器，每隔800毫秒调整一次音量，以此来逐渐增加音量
     */
    private void fadeInVolume() {
        // onTick gets the time left: about 8000 ms on the first tick gives volume 0, 4000 gives
        // 0.5, and onFinish sets full volume. The catch also covers ticks that come after the
        // iKnow button has released the player.
        new CountDownTimer(8000, 800) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 逐渐增加音量：1减去剩余时间占总时间的比例，得到音量大小
                float volume = 1 - (millisUntilFinished * 1.f / 8000);
                try {
                    //设置音量大小,
                    mediaPlayer.setVolume(volume, volume);
                    //开始呼吸播放
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    //设置音量大小,
                    mediaPlayer.setVolume(1, 1);
                    //开始呼吸播放
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * 解锁屏幕
     *
     * @param context
     */
    public void unlockScreen(Context context) {
        // 得到键盘锁管理器对象
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Made once and kept in a field so that onDestroy and the iKnow button can re-enable this
        // same lock.
        if (keyguardLock == null) keyguardLock = km.newKeyguardLock("unLock");
        keyguardLock.disableKeyguard(); // 解锁
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; releasing it at once
        // means it only wakes the screen and doesn't keep it on.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
        wl.release();
    }


    /**
     * 初始化组件和事件
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container without attaching, as onCreateView must return the view
        // rather than add it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_timer, container, false);
        //添加组件
        timeButton = view.findViewById(R.id.timer_time_but_ghz);           //时间按钮
        hourText = view.findViewById(R.id.timer_blank_clock_time1_ghz);  //时间显示
        minuteText = view.findViewById(R.id.timer_blank_clock_time2_ghz);
        secondText = view.findViewById(R.id.timer_blank_clock_time3_ghz);
        memoryButton = view.findViewById(R.id.timer_memory_btn_ghz);       //便签按钮
        voiceButton = view.findViewById(R.id.timer_voice_but_ghz);         //铃声按钮
        clockView = view.findViewById(R.id.clockView_ghz);            //时钟
        startButton = view.findViewById(R.id.timer_start_ghz);
        controlLayout = view.findViewById(R.id.timer_linearLayout_visibility);
        pauseButton = view.findViewById(R.id.timer_pause_ghz);
        stopButton = view.findViewById(R.id.timer_stop_ghz);
        vibrationButton = view.findViewById(R.id.timer_vibration_btn_ghz);//震动按钮
        memoText = view.findViewById(R.id.timer_memo_text_ghz);           //便签内容
        clockFaceImage = view.findViewById(R.id.timer_blank_clock_ghz); //时钟界面
        //各种点击事件
        timeButton.setOnClickListener(this);
        memoryButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        vibrationButton.setOnClickListener(this);
        clockFaceImage.setOnClickListener(this);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // 注册广播接收者
        try {
            // Listens for "MemoryRecycleViewAdaptere" broadcasts, handled by TimerReceiver;
            // registration goes through ReceiverManager and is undone in onDestroyView.
            IntentFilter filter = new IntentFilter();
            filter.addAction("MemoryRecycleViewAdaptere");

            timerReceiver = new TimerFragment.TimerReceiver();
            ReceiverManager.getInstance().registerReceiver(this.getActivity(), timerReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * 广播接收器实现
     * 接收便签的时间和名称
     */
    //******************************************************************************************************************************************************************
    class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // The note must be at least eight characters in the form "HH:MM:SS"; the fixed
            // substrings below throw on a shorter string.
            String note = intent.getStringExtra("textTimes");
            String memoryName = intent.getStringExtra("memoryName");
            // 2.根据内容更新界面
            updateFromIntent(note, memoryName);

        }

        //**************************************************************************************************************************************************************
        private void updateFromIntent(String note, String memoryName) {
            //拆分note字符串
            String hour = note.substring(0, 2);
            String minute = note.substring(3, 5);
            String second = note.substring(6, 8);
            //设置便签和时间显示 拆分
            if (!(memoryName == null || memoryName.equals(""))) {
                memoryButton.setText(memoryName);
            } else {
                memoryButton.setText("便签");
            }
            hourText.setText(hour);
            minuteText.setText(minute);
            secondText.setText(second);
            // As with the sure button, the display text is set first and then parsed, so
            // totalSeconds and the dial always follow what is shown.
            computeTotalSeconds();
            //设置时钟view的分秒
            updateClockView();

        }
    }

    // 注销监听
    @Override
    public void onDestroyView() {
        // 注销监听
        ReceiverManager.getInstance().unregisterReceiver(this.getActivity(), timerReceiver);
        // Cancels both timers so no task posts to the handler after the views are gone.
        if (countdownTimer != null) countdownTimer.cancel();
        if (tickTimer != null) tickTimer.cancel();
        super.onDestroyView();
    }


    /**
     * 格式化时间
     *
     * @param remainingTimeInSeconds
     * @return
     */
    //**************************************************
    public String formatTime(int remainingTimeInSeconds) {
        // Splits seconds into h, m and s and returns zero-padded HHMMSS followed by "&h!m@s" with
        // the unpadded values, e.g. 7384 gives "020304&2!3@4". Callers read the digits by position
        // and the parts by the tag characters.
        int remainingMinutes = 0;
        int remainingHours = 0;
        if (remainingTimeInSeconds >= 60) {
            remainingMinutes = remainingTimeInSeconds / 60;
            remainingTimeInSeconds %= 60;
        }
        if (remainingMinutes >= 60) {
            remainingHours = remainingMinutes / 60;
            remainingMinutes %= 60;
        }
        // Values of ten or more are appended as they are, so 100 hours or more would give three
        // hour digits and shift the positions.
        String hRemains = (remainingHours >= 10 ? remainingHours : "0" + remainingHours) + "";
        String mRemains = (remainingMinutes >= 10 ? remainingMinutes : "0" + remainingMinutes) + "";
        String sRemains = (remainingTimeInSeconds >= 10 ? remainingTimeInSeconds : "0" + remainingTimeInSeconds) + "";
        String displayTime = hRemains + mRemains + sRemains;
        String tag = "&" + remainingHours + "!" + remainingMinutes + "@" + remainingTimeInSeconds;
        return displayTime + tag;
    }

    //************************************************************************************************************************
    @Override
    public void onClick(View v) {

        // One listener serves the fragment's buttons and those in both popups, which are wired to
        // it when each popup is shown.
        switch (v.getId()) {
//*********************************************时间——设置时间界面************************************************************
            case R.id.timer_time_but_ghz:              //点时间按钮 弹出设置时间窗口
            case R.id.timer_blank_clock_ghz:              //点背景图按钮 弹出设置时间窗口
                // Picking a new time drops any memo label shown before.
                memoryButton.setText("便签");
                // The flag stops a second popup opening over the first; closing the popup clears
                // it.
                if (!settingShowing)
                    showSettingPopup();
                break;


            //*********************************************铃声popup************************************************************
            //添加震动，声音
            case R.id.timer_voice_but_ghz:       //点击 铃声按钮 弹出ringactivity选择页面
                ClickStatistics.onEvent(this.getContext(), "clock26", "声音");
                startActivity(new Intent(getActivity(), RingingActivity.class));
                break;

            //*********************************************震动********************************************************************
            case R.id.timer_vibration_btn_ghz:
                ClickStatistics.onEvent(this.getContext(), "clock27", "震动");
                // The flag is only read when the timer rings, so toggling it mid-run applies to
                // that ring.
                if (!vibrateEnabled) {
                    vibrateEnabled = true;
                    vibrationButton.setText("震动开");
                    vibrationButton.setBackgroundResource(R.color.timerbtnpress);
                } else {
                    vibrateEnabled = false;
                    vibrationButton.setText("震动关");
                    vibrationButton.setBackgroundResource(R.color.timerbtnnomal);
                }
                break;

            //*********************************************便签************************************************************
            case R.id.timer_memory_btn_ghz:                  //点便签按钮，进入便签记录界面
                startActivity(new Intent(getActivity(), MemoryActivity_GHZ.class));
                break;
            //*********************************************开始************************************************************
            case R.id.timer_start_ghz:
                // Skipped when ClickUtil.isFastDoubleClick() returns true; a run starts only when
                // a time above zero is set.
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                if (totalSeconds > 0) {
                    startTime = 0;
                    // E.g. 90 seconds becomes 90000 ms as the run length.
                    totalMillis = totalSeconds * 1000;
                    startCountdown();

                    controlLayout.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.INVISIBLE);

                    // Time, memo and clock-face controls stay disabled while a run is active, so
                    // no new time is set mid-run.
                    memoryButton.setEnabled(false);
                    timeButton.setEnabled(false);
                    clockFaceImage.setEnabled(false);
                }

                break;

            //*********************************************暂停************************************************************
            case R.id.timer_pause_ghz:
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                // E.g. pausing a 60000 ms run after 15000 ms makes 45000 the new total; resuming
                // restarts startTime at now and counts that down.
                if (!paused) {
                    paused = true;
                    totalMillis = remainingMillis;

                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    pauseButton.setText("继续");
                    timerRunning = false;
                } else {

                    pauseButton.setText("暂停");
                    // The timerRunning check keeps a second Timer from being scheduled on top of a
                    // live one.
                    if (!timerRunning) {
                        startCountdown();
                    }

                    paused = false;
                }
                break;

            //*********************************************结束************************************************************
            case R.id.timer_stop_ghz:
                // Same step as in startRinging: obj equals totalMillis, so the handler computes 0
                // and redraws 00 00 00; setting totalSeconds to 0 lets the idle sweep post again.
                totalMillis = remainingMillis;
                totalSeconds = 0;
                Message msg = Message.obtain();
                msg.obj = totalMillis;
                msg.setTarget(handler);
                msg.sendToTarget();
                countdownTimer.cancel();
                paused = false;
                pauseButton.setText("暂停");
                memoryButton.setEnabled(true);
                timeButton.setEnabled(true);
                clockFaceImage.setEnabled(true);
                controlLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                break;

            case R.id.timer_Iknow_ghz:                  //点击 iknow 取消震动和铃声
                totalMillis = remainingMillis;
                totalSeconds = 0;
                // The player is stopped and released only if setup succeeded, since a failed setup
                // already released it.
                if (canPlay) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                vibrator.cancel();
                // keyguardLock is set here, because this popup only appears in startRinging, which
                // the handler calls after unlockScreen.
                keyguardLock.reenableKeyguard();
                iKnowPopup.dismiss();
                break;


            //******************************************时间设置popupwindow的取消按钮，不改变widget****************************************************
            case R.id.timer_Fragment_visibility_btn_cancel_ghz:            //设置时间popup的取消按钮
                // Closes the popup without touching the display or totalSeconds.
                settingShowing = false;
                settingPopup.dismiss();
                break;

            //******************************************时间设置popupwindow的确定按钮，按照之前的popupwindow梳子设置控件****************************************************
            case R.id.timer_Fragment_visibility_btn_sure_ghz:                 //设置时间popup的确定按钮
                ClickStatistics.onEvent(this.getContext(), "clock25", "时间");
                settingShowing = false;
                // Copies the popup values into the display, which computeTotalSeconds then parses
                // into totalSeconds.
                hourText.setText(hourTime);
                minuteText.setText(minuteTime);
                secondText.setText(secondTime);
                memoText.setText("");
                computeTotalSeconds();//计算秒 ，并赋值给 totalsecond 秒，
                updateClockView();

                settingPopup.dismiss();
                break;
        }
    }


    /**
     * 计算totalsecond秒，以便进行倒计时到0
     */
    //********************************************************
    private void computeTotalSeconds() {


        // Each display text must start with two digit characters, and both branches give the same
        // value for them, e.g. "01", "30" and "05" give 3600 + 1800 + 5 = 5405.
        String hourTime = hourText.getText().toString();
        String minuteTime = minuteText.getText().toString();
        String secondTime = secondText.getText().toString();

        String hourTime1 = String.valueOf(hourTime.charAt(0));
        String hourTime2 = String.valueOf(hourTime.charAt(1));
        int hourTens = Integer.parseInt(hourTime1);
        int hourUnits = Integer.parseInt(hourTime2);

        if (hourTens > 0) {
            hourSeconds = Integer.parseInt(hourTime) * 3600;
        } else {
            hourSeconds = hourUnits * 3600;
        }

        String minuteTime1 = String.valueOf(minuteTime.charAt(0));
        String minuteTime2 = String.valueOf(minuteTime.charAt(1));
        int minuteTens = Integer.parseInt(minuteTime1);
        int minuteUnits = Integer.parseInt(minuteTime2);

        if (minuteTens > 0) {
            minuteSeconds = Integer.parseInt(minuteTime) * 60;
        } else {
            minuteSeconds = minuteUnits * 60;
        }

        String secondTime1 = String.valueOf(secondTime.charAt(0));
        String secondTime2 = String.valueOf(secondTime.charAt(1));

        int secondTens = Integer.parseInt(secondTime1);
        int secondUnits = Integer.parseInt(secondTime2);

        if (secondTens > 0) {
            secondSeconds = Integer.parseInt(secondTime);
        } else {
            secondSeconds = secondUnits;
        }

        // The sum is what the start button checks against zero and turns into totalMillis.
        totalSeconds = hourSeconds + minuteSeconds + secondSeconds;
    }


    /**
     * 根据倒计时总秒，更新 View 的分秒扫描角度
     */


    //***************************************************************************
    private void updateClockView() {

        // Same dial math as updateTimeDisplay, but taken from the set totalSeconds, so the dial
        // shows the chosen length before a start.
        String s = formatTime((int) totalSeconds);
        float hour = Float.parseFloat(s.substring(s.indexOf("&") + 1, s.lastIndexOf("!")));
        float minute = Float.parseFloat(s.substring(s.indexOf("!") + 1, s.lastIndexOf("@")));
        int second = Integer.parseInt(s.substring(s.indexOf("@") + 1, s.length()));
        //设置 分秒的扫描角度
        clockView.setProgress(second);
        clockView.setMaxCircleAngle(6 * minute+second/10);
        clockView.setMinCircleAngle(hour * 15+minute/8);
    }


    /**
     * 显示iKnowPopup
     */
    //****************************************************
    private void showIKnowPopup() {
        // Full-screen, touchable but not focusable; its button is routed to onClick, where the
        // sound, vibration and keyguard are dealt with.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.timer_popupwindow_iknow_time_ghz, null);
        iKnowPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        iKnowPopup.setFocusable(false);
        iKnowPopup.setTouchable(true);
        iKnowPopup.setBackgroundDrawable(new BitmapDrawable());
        iKnowPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        iKnowPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        iKnowPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

        iKnowButton = view.findViewById(R.id.timer_Iknow_ghz);
        iKnowButton.setOnClickListener(this);
        iKnowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * 显示设置时间的popup界面
     */
    //**********************************************************************************************************************
    private void showSettingPopup() {
        // The flag is raised before building the popup; the dismiss listener below lowers it
        // however the popup closes.
        settingShowing = true;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.timer_popupwindow_setting_time_ghz, null);
        settingPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        settingPopup.setFocusable(true);
        settingPopup.setBackgroundDrawable(new BitmapDrawable());
        settingPopup.setTouchable(true);
        settingPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        settingPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        settingPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

        final TimerSettingTimeView settingView1 = view.findViewById(R.id.myTimerSettingTimeView);
        final TimerSettingTimeView settingView2 = view.findViewById(R.id.myTimerSettingTimeView2);
        final TimerSettingTimeView settingView3 = view.findViewById(R.id.myTimerSettingTimeView3);
        settingView1.setChangeListener(new TimerSettingTimeView.TimeChangeListener() {

            @Override
            public void onTimeSelected(int currentTime, int status) {
            }

            @Override
            public void onTimeChanged(int currentTime, int status) {
            }
        });
        settingView1.setMax(60);
        // Hours are taken from the first view's onTextAdded callback as given.
        settingView1.setTimeCallBack(new com.taltedex.droidzou.alarmcolck.widget.TextListener() {
            @Override
            public void onTextAdded(String text) {
                hourTime = text;
            }

            @Override
            public void onTextRemoved(String text) {
            }

            @Override
            public void onTextReset(String text) {
            }
        });
        settingView2.setTimeCallBack(new com.taltedex.droidzou.alarmcolck.widget.TextListener() {
            @Override
            public void onTextAdded(String text) {

            }

            @Override
            public void onTextRemoved(String text) {
                // Minutes come from the second view's onTextRemoved callback, with colons
                // stripped.
                minuteTime = text.replaceAll(":", "");
            }

            @Override
            public void onTextReset(String text) {

            }
        });
        settingView3.setTimeCallBack(new com.taltedex.droidzou.alarmcolck.widget.TextListener() {
            @Override
            public void onTextAdded(String text) {

            }

            @Override
            public void onTextRemoved(String text) {

            }

            @Override
            public void onTextReset(String text) {
                // Seconds come from the third view's onTextReset callback, with colons stripped.
                secondTime = text.replaceAll(":", "");
            }
        });

        cancelButton = view.findViewById(R.id.timer_Fragment_visibility_btn_cancel_ghz);
        sureButton = view.findViewById(R.id.timer_Fragment_visibility_btn_sure_ghz);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Lowers the flag however the popup closes, so the time button and clock face can
                // open it again.
                settingShowing = false;
            }
        });

    }
}
