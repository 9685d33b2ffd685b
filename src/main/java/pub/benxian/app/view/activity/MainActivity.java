/*
 * Launch screen that registers for location fixes, fetches the shared dictionary data and checks
 * location permissions when it is created. Only after the permissions are granted does it start
 * locating and ask the server for the latest version. An outdated install gets an update dialog
 * that cannot be dismissed; it either opens the download link in another app or downloads in-app,
 * first sending the user to the unknown-sources setting on Android 8.0+ when install permission is
 * missing. An up-to-date install gets a one-second countdown that replaces this screen with login
 * or home, depending on whether a token is stored, as tapping the label also does.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import java.text.MessageFormat;
import java.util.Timer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.update.UpdateManager;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.dialog.DialogBuilder;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

@RuntimePermissions
public class MainActivity extends BaseActivity implements ITimerListener, LocManager.OnLocationListener {

    /**
     * Repeating timer behind the skip countdown; it is null whenever no countdown runs, which
     * onTimer and onDestroy check before cancelling it.
     */
    private Timer mTimer = null;
    /**
     * Seconds shown on the label; onTimer displays the value and then decrements it, so the label
     * reads 3, 2, 1, 0 and the fourth tick, about three seconds in, navigates away.
     */
    private int mCount = 3;
    private TextView tv_launcher_timer;
    private LocManager mLocManager;
    private Dialog updateDialog;
    private UpdateManager updateManager;
    /**
     * The download link and change notes from the update response are stored just before
     * showUpdateInfoDialog, which reads both.
     */
    private String apkUrl;
    private String content;
    /**
     * Whether this app may request package installs; it is only queried on Android 8.0+ and
     * otherwise stays false, and the download button handles that case by starting the in-app
     * download directly.
     */
    private boolean haveInstallPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The listener is registered here, before needPermission calls startLocation, so fixes
        // have a receiver by the time locating starts.
        initLocation();
        // Runs alongside the rest of start-up; its result only feeds DataConstants, and a failure
        // is ignored.
        dicts();
        initView();
    }

    private void initLocation() {
        mLocManager = LocManager.getInstance(this);
        mLocManager.setOnLocationListener(this);
    }

    private void initView() {
        tv_launcher_timer = findViewById(R.id.tv_launcher_timer);
        // Alpha 122 on the 0–255 scale makes the label's background partly transparent.
        tv_launcher_timer.getBackground().setAlpha(122);
        tv_launcher_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label skips the countdown; with no stored token it opens login,
                // otherwise home, the same choice onTimer makes when the count runs out.
                if (TextUtils.isEmpty(BenXianPreferences.getToken())) {
                    ActivityCollector.startCleanActivity(new Intent(activity, LoginActivity.class), activity);
                } else {
                    ActivityCollector.startCleanActivity(new Intent(activity, HomeActivity.class), activity);
                }
            }
        });

        // Install-referral data is read only while the first-start flag is set, and the flag is
        // cleared only when non-empty bound data arrives, so an empty result repeats the lookup on
        // the next launch.
        if (BenXianPreferences.getFirstStart()) {
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    //获取渠道数据
                    appData.getChannel();
                    //获取自定义数据
                    String bindData = appData.getData();
                    if (!StringUtils.isEmpty(bindData)) {
                        BenXianPreferences.setFirstStart(false);
                        // The bound data is parsed as a JSON object whose referrer id and type are
                        // stored in preferences; a missing key stores null.
                        JSONObject jsonObject = JSONObject.parseObject(bindData);
                        String uid = jsonObject.getString("refereeUid");
                        String type = jsonObject.getString("type");
                        LogUtils.e("refereeUid--->" + uid + ",type--->" + type);
                        BenXianPreferences.setRecommend(uid);
                        BenXianPreferences.setType(type);
                    }
                }
            });
        }

        // The permission check runs last; needPermission, reached only once location is granted,
        // is what starts locating and the update check, so a denial stops the whole start-up flow.
        MainActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    private void dicts() {
        RequestCenter.dicts(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response must be JSON; a non-empty data field replaces DataConstants,
                // otherwise nothing changes.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                    DataConstants.setData(jsonObject.getJSONObject("data"));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {

            }

            @Override
            public void onTokenInvald(Object responseObj) {

            }
        }, "all");
    }

    private void appUpdate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Install permission is read before the request, so the download button already knows
            // whether to detour to the settings screen.
            haveInstallPermission = getPackageManager().canRequestPackageInstalls();
        }
        RequestCenter.appUpdate(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                int localVersion = BenXianUitls.getAppVersionCode(MainActivity.this);
                // versionCode arrives as a string and is parsed with Integer.parseInt, which
                // throws NumberFormatException on a missing or non-numeric value. For example,
                // local 5 and server 6 shows the dialog, while local 6 and server 6 starts the
                // countdown.
                int serverVersio = Integer.parseInt(jsonObject.getString("versionCode"));
                if (localVersion < serverVersio) {
                    apkUrl = jsonObject.getString("downloadUrl");
                    content = jsonObject.getString("modifyContent");
                    showUpdateInfoDialog();
                } else {
                    initTimer();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure only a toast is shown; neither the dialog nor the countdown starts.
                ToastUtil.showToast(context, "出错了");
            }

            @Override
            public void onTokenInvald(Object responseObj) {

            }
        });
    }

    private void showUpdateInfoDialog() {
        updateDialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_info, null);
        ((TextView) view.findViewById(R.id.dialog_update_info_content)).setText(content.replace(";", "\n"));
        view.findViewById(R.id.dialog_update_info_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button hands the download link to any app that can view it and closes
                // the dialog.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(apkUrl);
                intent.setData(uri);
                startActivity(intent);
                updateDialog.cancel();
            }
        });
        view.findViewById(R.id.dialog_update_info_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(apkUrl)) {
                    ToastUtil.showToast(activity, "下载地址为空");
                    return;
                } else {
                    // Without install permission on 8.0+, the user is sent to this app's
                    // unknown-sources setting, and the download continues in onActivityResult
                    // under request code 1012. Below 8.0 the flag is never set, so the in-app
                    // download starts at once.
                    if (!haveInstallPermission) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            Uri packageURI = Uri.parse("package:pub.benxian.app");
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            startActivityForResult(intent, 1012);
                        } else {
                            updateManager = new UpdateManager(activity, apkUrl);
                            updateManager.showDownloadProgres();
                        }
                    } else {
                        updateManager = new UpdateManager(activity, apkUrl);
                        updateManager.showDownloadProgres();
                    }
                    updateDialog.cancel();
                }
            }
        });

        // A transparent window background removes the dialog's white corners. Back presses and
        // outside touches are disabled, so one of the two buttons must be used.
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//去掉白角
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        // After show(), the window is stretched to the full display width and the inflated view is
        // set as its content.
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = updateDialog.getWindow().getAttributes();

        lp.width = (int) (display.getWidth() * 1.0); // 设置宽度
        updateDialog.getWindow().setAttributes(lp);
        updateDialog.getWindow().setContentView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1012 is the request code used for both trips to the unknown-sources setting; the
        // permission is read again because the user may or may not have enabled it there.
        if (requestCode == 1012) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            }
            // If permission is still missing, a non-cancelable prompt offers another trip to the
            // setting, which returns here again, or closes the screen. With permission granted,
            // the in-app download starts with the stored apkUrl.
            if (!haveInstallPermission) {
                new DialogBuilder(activity)
                        .title("提示")
                        .message("请打开安装未知来源应用的权限")
                        .sureText("打开")
                        .cancelText("取消")
                        .setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri packageURI = Uri.parse("package:pub.benxian.app");
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, 1012);
                            }
                        })
                        .setCancelOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .build()
                        .show();
            } else {
                updateManager = new UpdateManager(activity, apkUrl);
                updateManager.showDownloadProgres();
            }
        }
    }

    @Override
    public void onTimer() {
        // Called from the timer's thread every second; the work is posted to the UI thread because
        // it changes the label and starts activities.
        if (tv_launcher_timer != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_launcher_timer.setText(MessageFormat.format("{0}s跳过", mCount));
                    mCount--;
                    // Once the count drops below zero, the timer is cancelled and cleared before
                    // navigating, so it stops ticking.
                    if (mCount < 0) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (TextUtils.isEmpty(BenXianPreferences.getToken())) {
                            ActivityCollector.startCleanActivity(new Intent(activity, LoginActivity.class), activity);
                        } else {
                            ActivityCollector.startCleanActivity(new Intent(activity, HomeActivity.class), activity);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick fires after the screen is gone, and calls unReceiver on
        // the update manager if a download was started.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (updateManager != null) {
            updateManager.unReceiver();
        }
    }

    private void initTimer() {
        // The label is made visible only when the countdown actually starts; the first tick runs
        // immediately, then every 1000 ms.
        tv_launcher_timer.setVisibility(View.VISIBLE);
        mTimer = new Timer();
        BaseTimerTask task = new BaseTimerTask(this);
        mTimer.schedule(task, 0, 1000);
    }

    @NeedsPermission({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    void needPermission() {
        // Reached only with location granted, either directly or from the permission result; the
        // update check is chained here, so the countdown never starts without the permissions.
        mLocManager.startLocation();
        appUpdate();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the dispatcher, which chooses between needPermission,
        // againPermission and deniedPermission.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(context, request);
    }

    @OnPermissionDenied({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    void deniedPermission() {
        // A plain denial closes the launch screen.
        finish();
    }

    @OnNeverAskAgain({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    void againPermission() {
        BenXianDialogs.showAgainPermission(activity, false);
    }

    @Override
    public void onLocationSeccuss(AMapLocation amapLocation) {
        // Coordinates are stored as strings. The POI name is kept only when non-empty, so an
        // earlier one survives a fix without it.
        BenXianPreferences.setLatitude(amapLocation.getLatitude() + "");
        BenXianPreferences.setLongitude(amapLocation.getLongitude() + "");
        BenXianPreferences.setAddress(amapLocation.getAddress());
        if (!TextUtils.isEmpty(amapLocation.getPoiName())) {
            BenXianPreferences.setPoiName(amapLocation.getPoiName());
        }

    }

    @Override
    public void onLocationError(int errorCode) {

    }

}
