/*
 * Lets a user ask for a frozen account to be thawed. They enter a phone number, request an SMS
 * code, pick one proof image and submit all three. The send-code button starts a 300-second
 * countdown on a Timer, and the button stays disabled until it ends. The image tile goes through
 * the permission dispatcher to open the Matisse picker, and the chosen picture is compressed with
 * Tiny before its path is stored in imagePath. Submission is checked first, then the number, code
 * and file are uploaded, and on success a dialog is shown whose callback closes the activity.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

@RuntimePermissions
public class ThawActivity extends BaseActivity implements View.OnClickListener, ITimerListener, BenXianDialogs.OnBenXianDialogListener {

    /**
     * Request code passed to the picker's forResult and checked in onActivityResult, so only that
     * picker's results are handled.
     */
    private static final int REQUEST_CODE = 10000;
    // 导航上状态View
    private NavigationSysColorView thaw_bar;
    private EditText thaw_phone_et;
    private EditText thaw_code_et;
    private TextView thaw_send_smscode_tv;
    private TextView thaw_image_statu;

    /**
     * Path of the compressed proof image. It stays null until a compression succeeds, and
     * cheakData will not submit while it is empty.
     */
    private String imagePath;
    /**
     * Kept so onClickDiagCancel can cancel the success dialog before finishing.
     */
    private Dialog dialog;

    // 倒计时
    private Timer mTimer = null;
    /**
     * Seconds left in the resend countdown. initTimer resets it to 300 and onTimer lowers it once
     * per tick.
     */
    private int mCount = 60 * 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thaw);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        thaw_bar = (NavigationSysColorView) findViewById(R.id.thaw_bar);
        thaw_bar.setTitle("账号解冻");
        // Back closes the activity; the right-side action does nothing.
        thaw_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                ThawActivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        thaw_phone_et = (EditText) findViewById(R.id.thaw_phone_et);
        thaw_code_et = (EditText) findViewById(R.id.thaw_code_et);
        thaw_send_smscode_tv = (TextView) findViewById(R.id.thaw_send_smscode_tv);
        thaw_send_smscode_tv.setOnClickListener(this);

        findViewById(R.id.thaw_image_loyout).setOnClickListener(this);
        thaw_image_statu = (TextView) findViewById(R.id.thaw_image_statu);
        findViewById(R.id.thaw_btn).setOnClickListener(this);

    }

    /**
     * 按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // A click within 500 ms of the last accepted one is ignored, so a fast double tap cannot
        // send two code requests or two thaw requests.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500)
            return;
        lastClickTime = time;

        switch (v.getId()) {
            case R.id.thaw_btn:
                cheakData();
                break;
            case R.id.thaw_image_loyout:
                // 如果需要申请权限
                ThawActivityPermissionsDispatcher.neesPermissionWithPermissionCheck(this);
                break;
            case R.id.thaw_send_smscode_tv:
                // 发送验证码

                if (BenXianUitls.isMobile(thaw_phone_et.getText().toString())) {
                    // The loading indicator is shown only after the number passes the check, and
                    // every callback in sendSmsCode stops it.
                    Loader.showLoading(context, getApplication());
                    sendSmsCode(thaw_phone_et.getText().toString());
                } else {
                    ToastUtil.showToast(context, "新手机号错误");
                }
                break;
        }


    }

    /**
     * 检查数据是否正确
     */
    private void cheakData() {
        // The checks run in order and stop at the first failure, so only one toast appears: phone
        // format first, then a code of at least six characters, then a chosen image.
        if (!BenXianUitls.isMobile(thaw_phone_et.getText().toString())) {
            ToastUtil.showToast(context, "手机号错误");
            return;
        } else if (thaw_code_et.getText().length() < 6) {
            ToastUtil.showToast(context, "验证码至少6位");
            return;
        } else if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.showToast(context, "请选择证明材料");
            return;
        }
        // Every callback in thaw stops this loading indicator.
        Loader.showLoading(context, getApplication());
        thaw();

    }

    /**
     * 解冻账号
     */
    private void thaw() {
        // Only the phone number and code go into the form parameters; the image is sent as a file
        // under the field name evidenceFile.
        RequestParams params = new RequestParams();
        params.put("mobile", thaw_phone_et.getText().toString());
        params.put("code", thaw_code_et.getText().toString());
        RequestCenter.thaw(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The dialog is stored in the field because BenXianDialogs calls back
                // onClickDiagCancel on this activity, which dismisses it and finishes.
                dialog = new Dialog(context);
                BenXianDialogs dialogs = new BenXianDialogs();
                dialogs.setOnBenXianDialogListener(ThawActivity.this);
                dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_jd);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure reason is cast to OkHttpException without a check, and its message
                // is shown as the toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params, new File(imagePath), "evidenceFile");
    }

    /**
     * 初始化倒计时
     */
    private void initTimer() {
        // Resetting the count makes each successful send start a fresh 300-second countdown.
        mTimer = null;
        mCount = 60 * 5;
        if (thaw_send_smscode_tv != null) {
            // The button is disabled at once so no new code can be requested until onTimer enables
            // it again.
            thaw_send_smscode_tv.setEnabled(false);//发送验证码按钮不可点击

        }
        mTimer = new Timer();
        BaseTimerTask mTimerTask = new BaseTimerTask(this);
        // The task ticks at once and then every second, and each tick calls onTimer through
        // BaseTimerTask.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        if (thaw_send_smscode_tv != null) {
            // onTimer is called on the Timer's background thread, so the view update and the
            // change to mCount are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The value is shown before it is lowered. The first tick shows "300s". After
                    // the tick that shows "1s" the count reaches 0, the button is enabled with a
                    // resend label and the timer is cancelled, so 300 ticks appear in all.
                    thaw_send_smscode_tv.setText(MessageFormat.format("{0}s", mCount));
                    mCount--;
                    if (mCount <= 0) {
                        thaw_send_smscode_tv.setEnabled(true);
                        thaw_send_smscode_tv.setText("重新发送");
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });

        }
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode(String mobile) {
        RequestCenter.sendSmsCode(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context, "验证码已发送");
                // The countdown starts only after the server accepts the send; on failure the
                // button stays enabled.
                initTimer();// 开启计时器
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);

            }
        }, mobile);
    }

    /**
     * 调用相册回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The picker allows at most one item, so only the first URI is used.
            List<Uri> uris = Matisse.obtainResult(data);

            // 压缩所选图片
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // The URI is turned into a file path and compressed asynchronously. imagePath changes
            // only when the callback reports success, so a failed compression keeps any earlier
            // choice.
            Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(0))).asFile().withOptions(options).compress(new FileCallback() {
                @Override
                public void callback(boolean isSuccess, String outfile, Throwable t) {
                    //return的结果就是压缩后的图片路径
                    if (isSuccess) {
                        thaw_image_statu.setText("已选择图片");
                        imagePath = outfile;
                    } else {
                        ToastUtil.showToast(context, "选择的图片有错");
                    }

                }
            });
        }
    }

    /**
     * 申请权限并打开相机
     */
    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void neesPermission() {
        // Runs only once all three permissions are held, either straight from the dispatcher or
        // after the grant result. The picker's camera item saves photos through the given
        // file-provider authority.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))//只显示JPEG和PNG图片
                .countable(true)//true:选中后显示数字;false:选中后显示对号
                .maxSelectable(1)//可选的最大数
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//不限制屏幕方向
                .thumbnailScale(0.85f)//缩放比例
                .capture(true)//设置显示头部相机的item
                .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))//拍照文件使用的authority
                .imageEngine(new PicassoEngine())// 选择第三方图片加载器
                .theme(R.style.Matisse_Dracula)//选择主题
                .forResult(REQUEST_CODE);//回调
    }

    // NOTE: delegate the permission handling to generated method
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result goes to the dispatcher, which matches its own request code and then opens the
        // picker or calls deniedPermission or againPermission.
        ThawActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 弹出申请权限的提示
     */
    @OnShowRationale({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        // The dialog gets the pending request: its proceed asks for the permissions again, and its
        // cancel ends in deniedPermission.
        BenXianDialogs.showWhyPermission(context, request);
    }

    /**
     * 申请权限被拒绝
     */
    @OnPermissionDenied({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序使用权限");
    }

    /**
     * 申请权限被再次拒绝
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Reached when a request is refused and the system would no longer show a rationale.
        BenXianDialogs.showAgainPermission(activity, false);
    }

    /**
     * 解冻Dialog OK button
     */
    @Override
    public void onClickDiagCancel() {
        // dialog is null if no thaw has succeeded yet; the activity finishes in either case.
        if (dialog != null)
            dialog.cancel();
        finish();
    }
}
