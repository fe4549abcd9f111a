/*
 * Handles a launch broadcast on a worker thread. If no AlarmManageService is found among the
 * running services, it reads the saved alarm list from shared preferences and starts
 * AlarmManageService with that list as a parcelable extra. It then starts the timer detection
 * service by class name in every case.
 */
package com.taltedex.droidzou.alarmcolck.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动广播接收器：恢复闹钟服务并启动计时检测服务
 */
public class LaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Keeps the service query and the JSON parsing off the main thread that onReceive runs on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isServiceRunning(context)) {
                    restoreAlarms(context);
                }

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        context.getPackageName(),
                        "com.taltedex.droidzou.alarmcolck.service.TimerDetectionService"));
                context.startService(intent);
            }
        }).start();
    }

    private boolean isServiceRunning(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // On newer Android versions this call lists only the app's own services, which is enough
        // here because the service being checked is the app's own.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);

        if (runningServiceInfos != null && runningServiceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo service : runningServiceInfos) {
                if ("com.taltedex.droidzou.alarmcolck.service.AlarmManageService".equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 还原闹钟数据集合
     *
     * @param context 上下文对象
     */
    private void restoreAlarms(Context context) {
        // The file name and key must match where the alarm list is saved, or the service starts
        // with an empty list.
        SharedPreferences preferences = context.getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", Context.MODE_PRIVATE);
        String jsonStr = preferences.getString("dou_dou_alarm", null);
        ArrayList<AlarmInfo> alarmArrayList = new ArrayList<>();
        if (jsonStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlarmInfo alarmInfo = new AlarmInfo();
                    alarmInfo.globalId = jsonObject.getInt("globalId");
                    alarmInfo.year = jsonObject.getInt("year");
                    alarmInfo.month = jsonObject.getInt("month");
                    alarmInfo.day = jsonObject.getInt("day");
                    alarmInfo.hour = jsonObject.getInt("hour");
                    alarmInfo.minute = jsonObject.getInt("minute");
                    alarmInfo.second = jsonObject.getInt("second");
                    alarmInfo.label = jsonObject.getString("label");
                    alarmInfo.repetition = jsonObject.getString("repetition");
                    alarmInfo.bellPath = jsonObject.getString("bellPath");
                    alarmInfo.shake = jsonObject.getBoolean("shake");
                    alarmInfo.remind = jsonObject.getInt("remind");
                    alarmInfo.open = jsonObject.getBoolean("open");
                    // Only alarmBell is optional and becomes an empty string when absent; every
                    // other key is required and throws if missing.
                    alarmInfo.alarmBell = jsonObject.optString("alarmBell");
                    alarmInfo.position = jsonObject.getInt("position");
                    alarmInfo.notRingFlag = jsonObject.getBoolean("notRingFlag");
                    alarmInfo.futureTimeInterval = jsonObject.getLong("futureTimeInterval");
                    alarmArrayList.add(alarmInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent alarmServiceIntent = new Intent(context, AlarmManageService.class);
        // putParcelableArrayListExtra requires AlarmInfo to be Parcelable, and the service reads
        // the list back under this same key.
        alarmServiceIntent.putParcelableArrayListExtra("alarmArrayList", alarmArrayList);
        context.startService(alarmServiceIntent);
    }

}
