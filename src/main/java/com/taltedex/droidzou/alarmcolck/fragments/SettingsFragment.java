/*
 * Shows the settings screen: rows that open feedback, permission settings, lock-screen themes, a
 * store rating page and an update check, plus a one-time guide image and a grid of recommended
 * apps. onCreateView inflates the layout, then initViews wires the clicks and the adapter, then
 * registerReceivers reads the package version and registers two receivers, which onDestroyView
 * unregisters. The update check sends its request on a worker thread and reports the outcome
 * through updateHandler. That handler was built on the thread that constructed the fragment, so
 * the toasts and the download broadcast run there. recommendList is shared by parseRecommend, the
 * package receiver and the adapter, and each of them reorders or redraws it in place.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.FeedBackActivity;
import com.taltedex.droidzou.alarmcolck.activity.LockThemeActivity;
import com.taltedex.droidzou.alarmcolck.activity.SettingsActivity;
import com.taltedex.droidzou.alarmcolck.adapter.RecommendAdapter;
import com.taltedex.droidzou.alarmcolck.entity.RecommendApp;
import com.taltedex.droidzou.alarmcolck.config.GuideHelper;
import com.taltedex.droidzou.alarmcolck.util.ClickStatistics;
import com.taltedex.droidzou.alarmcolck.util.HttpClient;
import com.taltedex.droidzou.alarmcolck.util.NetworkUtil;
import com.taltedex.droidzou.alarmcolck.util.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every clickable row and the guide image use this one listener, so onClick tells them apart by
 * view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    View rootView;
    RelativeLayout updateLayout;
    ImageView guideImage;
    TextView versionText;

    private LinearLayout goodReputationLayout;
    private LinearLayout settingLayout;
    private LinearLayout lockScreenLayout;

    private LinearLayout recommendLayout;
    RecyclerView recyclerView;
    private String downloadUrl;
    /**
     * The adapter gets this same list object, so any change to it shows on screen only after a
     * notify call on recommendAdapter.
     */
    List<RecommendApp> recommendList = new ArrayList<>();
    RecommendAdapter recommendAdapter;

    String packageName;
    private PackageInfo packageInfo;

    /**
     * The first tap on the guide image swaps its picture and raises this to 1. Any later tap hides
     * the image.
     */
    int guideClicks = 0; // 点击图片次数
    GuideHelper guideHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_settings, container, false);
        guideHelper = new GuideHelper(getActivity());
        // initViews must run before registerReceivers, because registerReceivers writes the
        // version into versionText and initViews is what looks that view up.
        initViews();
        registerReceivers();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        settingLayout = rootView.findViewById(R.id.go_setting);
        goodReputationLayout = rootView.findViewById(R.id.good_reputation);
        lockScreenLayout = rootView.findViewById(R.id.lock_screen);
        versionText = rootView.findViewById(R.id.versions);
        recommendLayout = rootView.findViewById(R.id.rem_layout);
        updateLayout =rootView.findViewById(R.id.setting_update);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        goodReputationLayout.setOnClickListener(this);
        lockScreenLayout.setOnClickListener(this);


        recommendAdapter = new RecommendAdapter(getActivity(), recommendList);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The recommended apps are laid out in a grid five columns wide.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recommendAdapter);

        // 用户指引图片
        guideImage = rootView.findViewById(R.id.guide_bg);
        guideImage.setOnClickListener(this);
        // The flag is cleared as soon as the guide is shown. The guide therefore appears on one
        // view creation only, even if the user never taps it.
        if (guideHelper.isShowGuide()) {
            guideImage.setVisibility(View.VISIBLE);
            guideHelper.setShowGuide(false);
            guideImage.setBackgroundResource(R.mipmap.hint3_ghz1);
        } else {
            guideImage.setVisibility(View.GONE);
        }
    }

    // 注册广播接收对应的信息
    private void registerReceivers() {
        // 获取包相关的信息
        PackageManager manager = getActivity().getPackageManager();
        try {
            // Flag 0 asks for no optional package details. Only packageName and versionName are
            // read below.
            packageInfo = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        packageName = packageInfo.packageName;
        String versionName = packageInfo.versionName;
        // For example, a versionName of 1.2 is shown as V1.2.
        versionText.setText("V" + versionName);

        // 注册下载的消息
        IntentFilter intentFilter = new IntentFilter();
        // downloadReceiver tells these three custom actions apart by comparing the action string.
        intentFilter.addAction("DOU_DOU_BIRD_DOWNLOADING_DYNAMIC");
        intentFilter.addAction("DOU_DOU_BIRD_DOWNLOADED_FAIL");
        intentFilter.addAction("DouDouDownloadComplete.com.taltedex.alarmcolck");
        getContext().registerReceiver(downloadReceiver, intentFilter);

        // 注册安装软件的广播
        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intent_filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: URI. Without this data scheme the
        // filter would not match them.
        intent_filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, intent_filter);
    }

    // 取消掉相应的注册广播
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration made in onCreateView. Each view creation
        // therefore registers once and each view destruction unregisters once.
        if (downloadReceiver != null) {
            getContext().unregisterReceiver(downloadReceiver);
        }
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback:
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                // Calling this right after startActivity applies the custom enter and return
                // animations to that transition.
                getActivity().overridePendingTransition(
                        R.anim.enter_activity,
                        R.anim.return_activity);
                break;
            case R.id.go_setting:
                ClickStatistics.onEvent(getActivity(), "clock18", "权限设置");
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.lock_screen:
                startActivity(new Intent(getActivity(), LockThemeActivity.class));
                break;
            case R.id.good_reputation:
                ClickStatistics.onEvent(getActivity(), "clock19", "给个好评");
                // Build.MANUFACTURER must equal this exact lowercase string. When it does, a
                // separate store page is opened and the generic market link is skipped.
                if (Build.MANUFACTURER.equals("samsung")) {
                    openSamsungStore();
                    return;
                }

                // The market: URI opens whichever installed store app handles it. If no app
                // handles it, the exception below is only logged and the user gets no message.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK makes the store open in a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.setting_update:
                // The statistics event is recorded before the network check, so it is counted even
                // when checkUpdate returns early.
                StatService.onEvent(getContext(), "检查更新", "检查更新");
                checkUpdate();

                break;
            case R.id.guide_bg:
                // Example: the first tap finds 0, shows the second picture and sets the count to
                // 1. The second tap finds 1 and hides the image.
                if (guideClicks == 0) {
                    guideImage.setBackgroundResource(R.mipmap.hint_theme);
                    guideClicks++;
                } else {
                    guideImage.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    protected void checkUpdate() {

        // With no network, a toast is shown and no thread or request is started.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request runs off the main thread because Android does not allow network access on
        // it. Results come back only as messages to updateHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("aidx", "10");
                    map.put("apkname", getContext().getPackageName());
                    // The current version code is sent as a decimal string, for example 12 becomes
                    // "12".
                    map.put("currentversion", PackageUtil.getVersionCode(getActivity()) + "");
                    String result = HttpClient.request("https://update.example:8080/app/AppUpdate", map);
                    // A null or empty response sends no message, so no toast appears.
                    if (result != null && !result.equals("")) {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt returns 0 when isUpdate is missing. Only the value 1 leads to a
                        // download, and every other value leads to the no-update toast.
                        if (jsonObject.optInt("isUpdate") == 1) {
                            // downloadUrl is written before the message is sent, so downloadUpdate
                            // reads this value when it handles the update message.
                            downloadUrl = String.valueOf(jsonObject.opt("apkUrl"));
                            updateHandler.sendEmptyMessage(update);
                        } else {
                            updateHandler.sendEmptyMessage(no_update);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the request or the JSON parsing ends as the update_failed
                    // toast.
                    updateHandler.sendEmptyMessage(error);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * These are the what codes for updateHandler. They only need to differ from each other.
     */
    private final int update = 0x37;
    private final int no_update = 0x32;
    private final int error = 0x2d;

    private Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case update:
                    downloadUpdate();
                    break;
                case no_update:
                    Toast.makeText(getContext(), R.string.no_update, Toast.LENGTH_SHORT).show();
                    break;
                case error:
                    Toast.makeText(getContext(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning true marks every message as handled, including codes that match no case.
            return true;
        }
    });

    /**
     * The download is not done here. It is handed off by a broadcast that carries the URL and new
     * set to yes. An empty or null downloadUrl shows update_error instead.
     */
    protected void downloadUpdate() {

        // 通知下载
        if (!TextUtils.isEmpty(downloadUrl)) {
            Intent downLoadIntent = new Intent("DouDouDownloadUrl.com.taltedex.alarmcolck");
            downLoadIntent.putExtra("downloadUrl", downloadUrl);
            downLoadIntent.putExtra("new", "yes");
            getContext().sendBroadcast(downLoadIntent);
            Toast.makeText(getContext(), R.string.download_wait, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.update_error, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 前往三星应用商店给个好评
     */
    public void openSamsungStore() {
        // This builds a web URI from the app's own package name, so any app that handles that web
        // link can open it. A failure to open it is only logged.
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + getActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 接收下载广播
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // result is read as a percentage and turned into a fraction: 45 becomes 0.45. A
            // missing position defaults to 10 and a missing result to 0.
            if ("DOU_DOU_BIRD_DOWNLOADING_DYNAMIC".equals(intent.getAction())) {
                int position = intent.getIntExtra("position", 10);
                int result = intent.getIntExtra("result", 0);
                if (recommendAdapter != null) {
                    updateDownloadProgress(position, ((float) result) / 100);
                }
            } else if ("DOU_DOU_BIRD_DOWNLOADED_FAIL".equals(intent.getAction())) {
                int position = intent.getIntExtra("position", 0);
                if (recommendAdapter != null) {
                    // Rebinding the item lets the adapter redraw it after the failure. The toast
                    // is shown whether or not the adapter exists.
                    recommendAdapter.notifyItemChanged(position);
                }
                Toast.makeText(context, getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
            } else if ("DouDouDownloadComplete.com.taltedex.alarmcolck".equals(intent.getAction())) {
                // The completed item is redrawn so it reflects its new state.
                int position = intent.getIntExtra("position", 0);
                if (recommendAdapter != null) {
                    recommendAdapter.notifyItemChanged(position);
                }
            }
        }

    };

    // 广播接收软件安装信息
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (recommendList != null) {
                    // The data URI has the form package:name, and the scheme-specific part is the
                    // bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    for (int i = 0; i < recommendList.size(); i++) {
                        RecommendApp app = recommendList.get(i);
                        // Only the first entry with a matching name is changed. A package not in
                        // the list leaves every flag as it was, but the list is still sorted and
                        // redrawn.
                        if (app.packageName.equals(packageName)) {
                            app.installed = true;
                            break;
                        }
                    }
                    // The list is sorted again and every row redrawn, because one changed flag can
                    // move entries, and notifying a single item would not show that move.
                    Collections.sort(recommendList);
                    if (recommendAdapter != null) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (recommendList != null) {
                    // This is the same match as the install branch, but it clears the installed
                    // flag.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    for (int i = 0; i < recommendList.size(); i++) {
                        RecommendApp app = recommendList.get(i);
                        if (app.packageName.equals(packageName)) {
                            app.installed = false;
                            break;
                        }
                    }
                    Collections.sort(recommendList);
                    if (recommendAdapter != null) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    // 更新下载进度
    private void updateDownloadProgress(int position, float progress) {

        // This returns null when the row is not currently laid out, for example when it is
        // scrolled out of view. That progress update is then dropped.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }

        // The progress view is shown before it is set, so the first progress broadcast makes the
        // bar visible.
        if (holder instanceof RecommendAdapter.RecommendViewHolder) {
            RecommendAdapter.RecommendViewHolder viewHolder = (RecommendAdapter.RecommendViewHolder) holder;
            viewHolder.progressView.setVisibility(View.VISIBLE);
            viewHolder.progressView.setProgress(progress);
        }
    }


    /**
     * Only a response with is_recommend equal to 1 rebuilds the list. Any other value, or a
     * missing key, leaves the list and the layout unchanged.
     */
    public void parseRecommend(String result) {

        try {
            // A null or empty result hides the recommendation area directly.
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("is_recommend")) {
                    if (jsonObject.optInt("is_recommend") == 1) {
                        // Clearing before refilling keeps repeated calls from duplicating entries.
                        recommendList.clear();
                        JSONArray recomArr = jsonObject.optJSONArray("recomVos");
                        if (recomArr != null) {
                            for (int i = 0; i < recomArr.length(); i++) {
                                JSONObject jb = (JSONObject) recomArr.get(i);
                                RecommendApp app = new RecommendApp();
                                app.imgUrl = String.valueOf(jb.get("imgUrl"));
                                app.title = String.valueOf(jb.get("title"));
                                app.apkUrl = String.valueOf(jb.get("apkUrl"));
                                app.packageName = String.valueOf(jb.get("apkname"));
                                // Apps that are already installed are never added, so right after
                                // parsing the list holds only apps that are not installed. Setting
                                // installed to true in the else branch affects an object that is
                                // then dropped.
                                if (!PackageUtil.isInstalled(getActivity(), String.valueOf(jb.get("apkname")))) {
                                    app.installed = false;
                                    recommendList.add(app);
                                } else {
                                    app.installed = true;
                                }
                            }
                            Collections.sort(recommendList);
                            // The views are touched only through runOnUiThread, so this method can
                            // be called from a worker thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // An empty list hides the section, and a non-empty one shows
                                    // it and redraws the grid.
                                    if (recommendList != null && recommendList.size() > 0) {
                                        if (recommendLayout != null) {
                                            recommendLayout.setVisibility(View.VISIBLE);
                                        }
                                        if (recommendAdapter != null) {
                                            recommendAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (recommendLayout != null) {
                                            recommendLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                if (recommendLayout != null) {
                    recommendLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
