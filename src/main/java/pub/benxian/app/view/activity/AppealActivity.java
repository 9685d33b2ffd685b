/*
 * Account appeal screen: the user enters the old and new phone numbers, an SMS code sent to the
 * new number, a name, an ID card number and one photo, and the form goes out as a multipart
 * request. The send-code button first checks the new number; after a successful send, a 300-second
 * countdown driven by a Timer keeps it disabled until a resend is allowed. The photo passes
 * through the generated AppealActivityPermissionsDispatcher, then Matisse picking and Tiny
 * compression, and the compressed path lands in imagePath, which the submit check requires. A
 * successful appeal shows a dialog whose cancel callback closes the screen.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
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

/**
 * 账号申诉界面
 */
@RuntimePermissions
public class AppealActivity extends BaseActivity implements View.OnClickListener,ITimerListener,BenXianDialogs.OnBenXianDialogListener {

    /**
     * Request code given to Matisse.forResult and matched in onActivityResult to recognise the
     * picker's result.
     */
    private  static final  int REQUEST_CODE=10000;
    private NavigationSysColorView appeal_bar;
    private EditText appeal_old_phone_et;
    private EditText appeal_phone_et;
    private TextView appeal_send_smscode_tv;
    private EditText appeal_code_et;
    private EditText appeal_name;
    private EditText appeal_id_card;
    private TextView appeal_image_statu;
    private TextView appeal_statu;
    private Dialog dialog;
    private Timer mTimer = null;
    /**
     * Seconds left on the resend countdown; reset to 300 each time a code is sent.
     */
    private int mCount = 300;
    /**
     * Path of the compressed photo, set only after Tiny succeeds; it stays null until then, and
     * submission is refused while it is empty.
     */
    private String imagePath;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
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
        appeal_bar= (NavigationSysColorView) findViewById(R.id.appeal_bar);
        appeal_bar.setTitle("账号申诉");
        appeal_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        appeal_old_phone_et=(EditText)findViewById(R.id.appeal_old_phone_et);
        appeal_phone_et=(EditText)findViewById(R.id.appeal_phone_et);
        appeal_send_smscode_tv=(TextView) findViewById(R.id.appeal_send_smscode_tv);
        appeal_send_smscode_tv.setOnClickListener(this);
        appeal_code_et=(EditText) findViewById(R.id.appeal_code_et);
        appeal_name=(EditText) findViewById(R.id.appeal_name);
        appeal_name.setFilters(new InputFilter[]{inputFilter});
        appeal_id_card=(EditText) findViewById(R.id.appeal_id_card);
        findViewById(R.id.appeal_image_loyout).setOnClickListener(this);
        appeal_image_statu=(TextView) findViewById(R.id.appeal_image_statu);
        appeal_statu=(TextView) findViewById(R.id.appeal_statu);
        findViewById(R.id.appeal_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 500 ms after the previous accepted click are dropped, so a double tap
        // cannot send two codes or two appeals; lastClickTime is updated only for accepted clicks.
        long time = System.currentTimeMillis();
        if (time-lastClickTime<500){
            return;
        }
        lastClickTime=time;
        switch (v.getId()){
            case R.id.appeal_btn:
                cheakData();
                break;
            case R.id.appeal_image_loyout:
                // Goes through the generated dispatcher so neesPermission runs only once camera
                // and storage access are granted.
                AppealActivityPermissionsDispatcher.neesPermissionWithPermissionCheck(this);
                break;
            case R.id.appeal_send_smscode_tv:
                if (!BenXianUitls.isMobile(appeal_phone_et.getText().toString())){
                    ToastUtil.showToast(context,"新手机号错误");
                    return;
                }
                // Loading is shown before the request and stopped in each of sendSmsCode's
                // callbacks.
                Loader.showLoading(context,getApplication());
                sendSmsCode(appeal_phone_et.getText().toString());
                break;
        }
    }

    /**
     * 检查用户填写的数据
     */
    private void cheakData() {
        // Checks run in form order and stop at the first failure with its own toast, so only one
        // message shows per tap; the request starts only when every check passes.
        if (!BenXianUitls.isMobile(appeal_old_phone_et.getText().toString())){
            ToastUtil.showToast(context,"旧手机号错误");
            return;
        }
        if (!BenXianUitls.isMobile(appeal_phone_et.getText().toString())){
            ToastUtil.showToast(context,"新手机号错误");
            return;
        }
        // Only the length is checked: at least 6 characters of any kind.
        if (appeal_code_et.getText().length() < 6){
            ToastUtil.showToast(context,"验证码至少6位");
            return;
        }
        if (TextUtils.isEmpty(appeal_name.getText().toString())){
            ToastUtil.showToast(context,"姓名不能为空");
            return ;
        }
        if (TextUtils.isEmpty(appeal_id_card.getText().toString())){
            ToastUtil.showToast(context,"身份证号不能为空");
            return;
        }
        // ID numbers must be exactly 15 or 18 characters long; for example, 16 fails here.
        if (appeal_id_card.getText().toString().length()!=15&&appeal_id_card.getText().toString().length()!=18){
            ToastUtil.showToast(context,"身份证号位数错误");
            return;
        }
        if (TextUtils.isEmpty(imagePath)){
            ToastUtil.showToast(context,"请选择图片");
            return;
        }
        Loader.showLoading(context,getApplication());
        complain();
    }

    /**
     * 申诉
     */

    private void complain() {
        // Sends the five text fields plus the compressed photo, uploaded as the part named
        // idcardHoldFile; imagePath must be set, which cheakData ensures before calling.
        RequestParams params=new RequestParams();
        params.put("oldMobile",appeal_old_phone_et.getText().toString());
        params.put("newMobile",appeal_phone_et.getText().toString());
        params.put("code",appeal_code_et.getText().toString());
        params.put("username",appeal_name.getText().toString());
        params.put("regIdcard",appeal_id_card.getText().toString());
        RequestCenter.complain(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // A new Dialog is made on each success and kept in the field so onClickDiagCancel
                // can close it.
                dialog = new Dialog(context);
                BenXianDialogs benXianDialogs=new BenXianDialogs();
                benXianDialogs.setOnBenXianDialogListener(AppealActivity.this);
                benXianDialogs.showToastDialog(activity, dialog,R.mipmap.dialog_ss);
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException= (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },params,new File(imagePath),"idcardHoldFile");
    }

    /**
     * Called back by BenXianDialogs when the success dialog reports cancel; it closes the dialog
     * and then the screen, since the appeal has been sent.
     */
    @Override
    public void onClickDiagCancel() {
        if (dialog!=null){
            dialog.cancel();
        }
        finish();
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        // Disables the send button and schedules BaseTimerTask to call onTimer at once and then
        // every 1000 ms on the Timer's own thread.
        mTimer = null;
        mCount = 300;
        if (appeal_send_smscode_tv!=null) {
            appeal_send_smscode_tv.setEnabled(false);
        }
        mTimer = new Timer();
        BaseTimerTask task = new BaseTimerTask(this);
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * 计时器回调
     */
    @Override
    public void onTimer() {
        // onTimer runs on the Timer thread, so the view work is posted to the UI thread. The label
        // shows the count before decrementing: 300s first, then 299s, down to 1s. That last tick
        // takes mCount to 0, re-enables the button, shows the resend text and cancels the timer,
        // about 300 seconds after sending.
        if (appeal_send_smscode_tv != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appeal_send_smscode_tv.setText(MessageFormat.format("{0}s", mCount));
                    mCount--;
                    if (mCount <= 0) {//时间到停止计时器
                        appeal_send_smscode_tv.setEnabled(true);
                        appeal_send_smscode_tv.setText("重新发送");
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
     * 发送验证码请求
     */
    private void sendSmsCode(String mobile) {
        // The countdown starts only on success, so a failed send leaves the button enabled for an
        // immediate retry.
        RequestCenter.sendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context,"验证码已发送");
                initTimer();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException= (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
                Loader.stopLoading();

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },mobile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result with RESULT_OK is handled; a cancelled pick leaves any earlier
        // imagePath in place.
        if (requestCode==REQUEST_CODE&&resultCode==RESULT_OK){
            List<Uri> uris = Matisse.obtainResult(data);
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // Only the first selected image is used, matching maxSelectable(1). Its content Uri is
            // turned into a file path before Tiny compresses it with default options, and the
            // callback either records the output path or shows an error.
            Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context,uris.get(0))).asFile().withOptions(options).compress(new FileCallback() {
                @Override
                public void callback(boolean isSuccess, String outfile, Throwable t) {
                    if (isSuccess){
                        appeal_image_statu.setText("已选择图片");
                        imagePath=outfile;
                    }else {
                        ToastUtil.showToast(context,"选择的图片有错");
                    }
                }
            });
        }
    }


    /**
     * Runs once the three permissions are granted. It opens Matisse for a single JPEG or PNG
     * image, with camera capture enabled and the given provider authority for the photo file, and
     * returns through onActivityResult under REQUEST_CODE.
     */
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void neesPermission() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG,MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's answer to the dispatcher, which calls neesPermission,
        // deniedPermission or againPermission.
        AppealActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }



    /**
     * Shown when a rationale is due; the dialog receives the request so it can proceed with the
     * system prompt or cancel it.
     */
    @OnShowRationale({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(context,request);
    }
    @OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context,"你已禁止应用程序使用权限");
    }
    /**
     * Called when the user has chosen not to be asked again, so the app can no longer bring up the
     * system prompt itself.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        BenXianDialogs.showAgainPermission(activity,false);
    }

}
