/*
 * Lets the user bind a withdrawal account after proving ownership with an SMS code. The account
 * kind ("alipay" or "weixin"), the screen title and the hint text all come from the launching
 * intent. initView wires the views. The send button calls sendSmsCode, which starts a 300-second
 * countdown once the server accepts the request. The bind button runs checkData, which posts the
 * code, account and authType; a success shows a dialog whose cancel callback closes both the
 * dialog and the screen.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

/**
 * 绑定微信 支付宝
 */
public class BindAActivity extends BaseActivity implements ITimerListener, BenXianDialogs.OnBenXianDialogListener {

    // title 微信, 支付宝; hintText :账号文字

    private String title;
    /**
     * Placeholder shown in the account field; BindAccountActivity passes text matching the chosen
     * account kind.
     */
    private String hintText;
    private NavigationSysColorView bind_bar;
    private TextView bind_send_smscode_tv;
    /**
     * Either "weixin" or "alipay" when opened from BindAccountActivity; it picks the icon and is
     * sent as the "authType" request parameter.
     */
    private String authType;
    private EditText bind_code_et;
    private EditText bind_account;
    private ImageView bind_icon;
    private BenXianDialogs dialogs;
    private Dialog dialog;

    //定义Timer对像
    private Timer mTimer = null;
    /**
     * Seconds left before the code can be requested again; initTimer resets it to 300 and each
     * onTimer tick lowers it by one.
     */
    private int mCount = 300; // 验证码计时器

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initView();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        authType = getIntent().getStringExtra("authType");
        hintText = getIntent().getStringExtra("hintText");

        dialog = new Dialog(context);
        dialogs = new BenXianDialogs();
        dialogs.setOnBenXianDialogListener(this);

        bind_bar = findViewById(R.id.bind_bar);
        bind_bar.getBackView().setImageResource(R.mipmap.return_fff);
        bind_bar.setTitle(title);
        bind_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bind_code_et = findViewById(R.id.bind_code_et);
        bind_account = findViewById(R.id.bind_account);
        bind_account.setFilters(new InputFilter[]{inputFilter});
        bind_account.setHint(hintText);
        bind_send_smscode_tv = findViewById(R.id.bind_send_smscode_tv);
        bind_send_smscode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code always goes to the phone number saved in preferences, not to a number
                // typed on this screen, so the user has no field to enter one.
                sendSmsCode(BenXianPreferences.getUserPhone());
            }
        });

        bind_icon = findViewById(R.id.bind_icon);
        // Only "alipay" and "weixin" change the icon; any other value leaves the layout's default
        // image in place.
        switch (authType) {
            case "alipay": // 支付宝
                bind_icon.setImageResource(R.mipmap.aliauth);
                break;
            case "weixin": // 微信
                bind_icon.setImageResource(R.mipmap.wxauth);
                break;
        }

        findViewById(R.id.bind_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });
    }

    /**
     * Checks both fields before any request is made: an empty account or a code shorter than six
     * characters stops with a toast. Only a lower bound is applied, so "12345" is rejected while
     * "1234567" is accepted.
     */
    private void checkData() {
        String account = bind_account.getText().toString();// 提现账户
        if (StringUtils.isEmpty(account)) {
            ToastUtil.showToast(context, "请输入提现账号");
            return;
        }
        String code = bind_code_et.getText().toString();//验证码
        if (StringUtils.isEmpty(code) || code.length() < 6) {
            ToastUtil.showToast(context, "请输入正确的验证码");
            return;
        }

        // The loader shown here is stopped in each of the three callbacks below, so it is cleared
        // whatever the outcome.
        Loader.showLoading(context, getApplication());
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("account", account);
        params.put("authType", authType);
        RequestCenter.bindAccount(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The success dialog uses this activity as its listener; dismissing it reaches
                // onClickDiagCancel, which also finishes the screen.
                dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_bind);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Failure reasons from this request are treated as OkHttpException, and its error
                // message is shown as a toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);

    }

    /**
     * 发送验证码
     *
     * @param mobile
     */
    private void sendSmsCode(String mobile) {
        RequestCenter.sendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context, "验证码已发送");
                // The countdown starts only after the server confirms sending, so after a failed
                // request the button stays enabled for another try.
                initTimer();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, mobile);
    }

    /**
     * 验证码计时
     */
    private void initTimer() {
        // Disables the button first so it cannot be tapped during the countdown; with a delay of 0
        // the first tick fires at once, then one tick every 1000 ms.
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = null;
        mCount = 300;
        if (null != bind_send_smscode_tv) {
            bind_send_smscode_tv.setEnabled(false);
        }
        mTimer = new Timer();
        BaseTimerTask mTimerTask = new BaseTimerTask(this);
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        if (null != bind_send_smscode_tv) {
            // Timer runs its task on its own background thread, so the text and enabled state are
            // changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the value first, then decrements it: the first tick shows "300s" and
                    // leaves 299, and the tick that shows "1s" brings it to 0. That tick
                    // re-enables the button, sets the resend text and cancels the timer, so the
                    // countdown takes 300 ticks in all.
                    bind_send_smscode_tv.setText(MessageFormat
                            .format("{0}s", mCount));
                    mCount -= 1;
                    if (mCount <= 0) {
                        //重新启用按钮
                        bind_send_smscode_tv.setEnabled(true);
                        bind_send_smscode_tv.setText("重新发送");
                        if (null != mTimer) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClickDiagCancel() {
        // Closes the success dialog and then this screen, returning to the screen that opened it.
        dialog.cancel();
        finish();
    }
}
