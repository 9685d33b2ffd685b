/*
 * Form for setting or resetting the payment password; the boolean isSet extra picks which and only
 * changes the title. The user requests an SMS code for the phone stored in BenXianPreferences.
 * Once the server accepts, a Timer ticks once a second to count down on the send button and
 * re-enables it at zero. Submitting checks the code and both password fields, then sends the code
 * and password. Success shows a toast dialog, and closing it through onClickDiagCancel finishes
 * the screen; invalid-token replies go to the shared token dialog.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.Timer;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

/**
 * 功能描述: 设置支付密码
 */

public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener, ITimerListener, BenXianDialogs.OnBenXianDialogListener {

    private NavigationSysColorView pay_pwd_bar;   //导航栏
    private TextView pwd_send_smscode_tv;         //发送验证码
    private EditText pwd_et1;                     //密码1
    private EditText pwd_et2;                     //密码2
    private EditText pwd_code_et;                 //验证码
    /**
     * Read from the launching intent in initView and used only to choose the title.
     */
    private boolean isSet = false;                //是否已设置过支付密码
    private Dialog dialog;                        //弹窗
    /**
     * Set once in initView with this activity as its listener, so closing the success dialog calls
     * back into onClickDiagCancel.
     */
    private BenXianDialogs dialogs;               //弹窗
    //验证码
    private Timer mTimer = null;
    /**
     * Remaining countdown ticks. It is reset to 300 each time a code is sent and decremented once
     * per second on the UI thread.
     */
    private int mCount = 300;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd);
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
        //跳转参数
        isSet = getIntent().getBooleanExtra("isSet", false);
        //导航栏
        pay_pwd_bar = (NavigationSysColorView) findViewById(R.id.pay_pwd_bar);
        if (isSet) {
            pay_pwd_bar.setTitle("重置支付密码");
        } else {
            pay_pwd_bar.setTitle("设置支付密码");
        }
        pay_pwd_bar.getBackView().setImageResource(R.mipmap.return_fff);
        pay_pwd_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        //验证码
        pwd_code_et = (EditText) findViewById(R.id.pwd_code_et);
        //密码1
        pwd_et1 = (EditText) findViewById(R.id.pwd_et1);
        //密码2
        pwd_et2 = (EditText) findViewById(R.id.pwd_et2);
        //发送验证码
        pwd_send_smscode_tv = (TextView) findViewById(R.id.pwd_send_smscode_tv);
        pwd_send_smscode_tv.setOnClickListener(this);
        //确认按钮
        findViewById(R.id.pwd_btn).setOnClickListener(this);
        //dialog
        dialog = new Dialog(context);
        // One Dialog and one BenXianDialogs are created here and reused for every success prompt.
        dialogs = new BenXianDialogs();
        dialogs.setOnBenXianDialogListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_btn:             //设置支付密码
                checkData();
                break;
            case R.id.pwd_send_smscode_tv: //发送验证码
                // The code is sent to the phone read from BenXianPreferences, not to anything
                // typed on this screen.
                sendSmsCode(BenXianPreferences.getUserPhone());
                break;
        }
    }

    /**
     * Checks in order: code length at least 6, both passwords at least 6 characters, then both
     * equal. The first failure toasts and returns before any request. For example, code "123456"
     * with passwords "111111" and "111112" passes the first two checks and stops on the mismatch.
     */
    private void checkData() {
        //数据校验
        if (pwd_code_et.getText().toString().length() < 6) {
            ToastUtil.showToast(context, "请输入正确的验证码");
            return;
        }
        if (pwd_et1.getText().toString().length() < 6 || pwd_et2.getText().toString().length() < 6) {
            ToastUtil.showToast(context, "支付密码长度为6位");
            return;
        }
        if (!pwd_et1.getText().toString().equals(pwd_et2.getText().toString())) {
            ToastUtil.showToast(context, "密码不一致");
            return;
        }

        Loader.showLoading(context, getApplication());
        // The loader shown here is stopped in each setPayPassword callback.
        setPayPassword();
    }

    /**
     * Sends the entered code and the second password field; after checkData the two password
     * fields are equal, so the second one stands for both.
     */
    private void setPayPassword() {
        //设置支付密码
        RequestCenter.setPayPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_cz);
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                Loader.stopLoading();
                // A failure whose message equals the success text is handled like onSuccess and
                // shows the same dialog.
                if ("设置支付密码成功".equals(e.getEmsg().toString())) {
                    dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_cz);
                } else {
                    ToastUtil.showToast(context, e.getEmsg().toString());
                }
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, pwd_code_et.getText().toString(), pwd_et2.getText().toString() );
    }

    private void sendSmsCode(String curLoginPhone) {
        RequestCenter.sendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context, "验证码已发送");
                // The countdown starts only after the server accepts the send, so a failed request
                // leaves the button enabled for another try.
                initTimer();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, curLoginPhone);
    }

    // 初始化Timer
    private void initTimer() {
        // Resets the count and disables the button before scheduling, so taps on it are not
        // delivered while the countdown runs.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        mCount = 300;
        if (pwd_send_smscode_tv != null){
            pwd_send_smscode_tv.setEnabled(false);
        }
        mTimer = new Timer();
        BaseTimerTask mTimerTask;
        mTimerTask = new BaseTimerTask(this);
        // First tick at delay 0, then one every 1000 ms on the Timer's own thread.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        // Runs on the Timer thread, so the text change and the count decrement are posted to the
        // UI thread.
        if (pwd_send_smscode_tv != null) {
            //需要在UI线程中运行
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count is shown before it is decremented: the first tick shows "300s" and
                    // the 300th shows "1s" and brings mCount to 0. At that point the button is
                    // re-enabled with resend text and the timer is cancelled and cleared.
                    pwd_send_smscode_tv.setText(MessageFormat.format("{0}s", mCount));
                    mCount--;
                    if (mCount <= 0) {
                        pwd_send_smscode_tv.setEnabled(true);
                        pwd_send_smscode_tv.setText("重新发送");

                        //暂停Timer
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClickDiagCancel() {
        // Closing the success dialog also finishes the screen.
        dialog.cancel();
        finish();
    }
}
