/*
 * Finishes a third-party login by binding a phone number to the third-party user given by the
 * "userId" and "authType" extras. The user requests an SMS code for the typed number and then
 * submits the number and code. bindingMobile posts them, and on success thirdLogin signs in with
 * device details and the push registration ID. loginSuccess then stores the token and profile in
 * preferences and moves to HomeActivity. One loader covers the whole bind-then-login chain and is
 * stopped by whichever step ends it.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.Timer;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.dialog.DialogBuilder;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.PhoneSystemUtils;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

public class BindingMobileActivity extends BaseActivity implements ITimerListener, View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {

    private NavigationSysColorView binding_mobile_bar;
    private EditText binding_mobile_phone_et, binding_mobile_code_et;
    private TextView binding_mobile_send_smscode_tv;
    //定义Timer对像
    private Timer mTimer = null;
    /**
     * Seconds left before another code can be requested; initTimer resets it to 300 and onTimer
     * counts it down.
     */
    private int mCount = 300;
    /**
     * Both userId and authType come from the launching intent and are sent unchanged in the bind
     * request and in the login request.
     */
    private String userId;
    private String authType;
    private Intent intent;
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile);
        initView();
    }

    private void initView() {
        intent = getIntent();
        userId = intent.getStringExtra("userId");
        authType = intent.getStringExtra("authType");

        binding_mobile_bar = findViewById(R.id.binding_mobile_bar);
        binding_mobile_bar.setTitle("绑定手机号");
        binding_mobile_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Leaving asks for confirmation first: only the "退出" button finishes the screen,
                // the cancel button does nothing, and the dialog cannot be dismissed any other
                // way.
                new DialogBuilder(activity)
                        .title("提示").message("手机号绑定尚未完成是否退出?").sureText("退出").setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).cancelText("取消").setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setCancelable(false).build().show();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.binding_mobile_btn).setOnClickListener(this);
        binding_mobile_phone_et = findViewById(R.id.binding_mobile_phone_et);
        binding_mobile_code_et = findViewById(R.id.binding_mobile_code_et);
        binding_mobile_send_smscode_tv = findViewById(R.id.binding_mobile_send_smscode_tv);
        binding_mobile_send_smscode_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on either view within 500 ms of the last accepted tap are ignored; lastClickTime
        // moves only on accepted taps. For example, taps at 1000, 1300 and 1600 ms: 1300 is
        // dropped (300 ms), and 1600 is accepted (600 ms after 1000).
        long now = System.currentTimeMillis();
        // 防止重复点击
        if (now - lastClickTime < 500L) {
            return;
        }
        lastClickTime = now;
        switch (v.getId()) {
            case R.id.binding_mobile_btn:
                // Submitting needs an 11-character number and a 6-character code. The loader shown
                // here stays up through bindingMobile and thirdLogin until a callback stops it.
                if (!checkMobile()) {
                    ToastUtil.showToast(context, "请输入正确的手机号");
                    return;
                }
                if (!checkCode()) {
                    ToastUtil.showToast(context, "验证码长度为6位");
                    return;
                }
                Loader.showLoading(context, getApplication());
                bindingMobile();
                break;
            case R.id.binding_mobile_send_smscode_tv:
                // Requesting a code needs only a valid-length number; the code is sent to the
                // number currently typed.
                if (!checkMobile()) {
                    ToastUtil.showToast(context, "请输入正确的手机号");
                    return;
                }
                Loader.showLoading(context, getApplication());
                sendSmsCode(binding_mobile_phone_et.getText().toString());
                break;
        }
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
                // The countdown starts only after the server confirms sending, so after a failure
                // the button stays usable.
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
        // Disables the button before scheduling; with delay 0 the first tick runs immediately,
        // then one tick every 1000 ms.
        mTimer = null;
        mCount = 300;
        if (null != binding_mobile_send_smscode_tv) {
            binding_mobile_send_smscode_tv.setEnabled(false);
        }
        mTimer = new Timer();
        BaseTimerTask mTimerTask = new BaseTimerTask(this);
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        if (null != binding_mobile_send_smscode_tv) {
            // Timer ticks arrive on a background thread, so view changes are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the value and then decrements it: "300s" first, leaving 299. The tick
                    // that shows "1s" reaches 0, re-enables the button with the resend text, and
                    // cancels the timer.
                    binding_mobile_send_smscode_tv.setText(MessageFormat
                            .format("{0}s", mCount));
                    mCount -= 1;
                    if (mCount <= 0) {
                        //重新启用按钮
                        binding_mobile_send_smscode_tv.setEnabled(true);
                        binding_mobile_send_smscode_tv.setText("重新发送");
                        if (null != mTimer) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the number and code at call time, not when they were checked. On success the loader is
     * left running, because thirdLogin continues the chain.
     */
    private void bindingMobile() {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("authType", authType);
        params.put("mobile", binding_mobile_phone_et.getText().toString());
        params.put("code", binding_mobile_code_et.getText().toString());
        RequestCenter.bindingMobile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Binding alone does not sign the user in; a second request logs in with the same
                // userId and authType.
                thirdLogin();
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
        }, params);
    }

    /**
     * Sends device details with the login: the system version, brand and model joined by two
     * spaces, the app version, and the JPush registration ID used as "regId".
     */
    private void thirdLogin() {
        RequestParams params = new RequestParams();
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtils.getSystemVersion());
        params.put("mobileBrandDevice", PhoneSystemUtils.getDeviceBrand() + "  " + PhoneSystemUtils.getSystemModel());
        params.put("mobileAppVersion", BenXianUitls.getAppVersion(context));
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));
        params.put("authType", authType);
        params.put("userId", userId);
        RequestCenter.thirdLogin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                loginSuccess(responseObj);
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
        }, params);
    }

    private void loginSuccess(Object responseObj) {
        // The response must contain a "data" object with a non-empty "token"; an empty token shows
        // a toast and stores nothing.
        final JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
        JSONObject data = jsonObject.getJSONObject("data");
        String token = data.getString("token");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast(context, "登陆返回token = null");
            Loader.stopLoading();
            return;
        }
        BenXianPreferences.setToken(token);//存储到preferences
        // HomeActivity is started before the profile fields below are saved, but the rest of this
        // method still runs and writes them to preferences.
        ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), activity);

        JSONObject userMember = data.getJSONObject("userMember");
        // The uid is stored without an emptiness check, unlike the optional fields that follow.
        BenXianPreferences.setUid(userMember.getString("uid"));
        String nickname = userMember.getString("nickname");
        if (!StringUtils.isEmpty(nickname)) BenXianPreferences.setUserName(nickname);
        String headImageUrl = userMember.getString("headImageUrl");
        // The head image depends on auditStatus: "1" stores headImageUrlTemp, and any other value
        // stores headImageUrl. For example, status "1" with temp "a" and url "b" stores "a". If
        // anything in the block throws, the code falls back to headImageUrl.
        try {
            String headImageUrlTemp = userMember.getString("headImageUrlTemp");
            String auditStatus = userMember.getString("auditStatus");
            BenXianPreferences.setAuditStatus(auditStatus);
            if ("1".equals(auditStatus)) {
                if (!StringUtils.isEmpty(headImageUrlTemp)) BenXianPreferences.setHeadImage(headImageUrlTemp);
            } else {
                if (!StringUtils.isEmpty(headImageUrl)) BenXianPreferences.setHeadImage(headImageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(headImageUrl)) BenXianPreferences.setHeadImage(headImageUrl);
        }
        // Each optional field is written only when non-empty, so a previously stored value is kept
        // when the server omits it.
        String expire = userMember.getString("expire");
        if (!StringUtils.isEmpty(expire)) BenXianPreferences.setExpire(expire);
        String memberName = userMember.getString("memberName");
        if (!StringUtils.isEmpty(memberName)) BenXianPreferences.setMembername(memberName);
        String mobile = userMember.getString("mobile");
        if (!StringUtils.isEmpty(mobile)) BenXianPreferences.setUserPhone(mobile);
        // The loader is stopped only once the profile has been stored.
        Loader.stopLoading();
    }

    /**
     * Checks only that exactly 11 characters were entered, not that they are digits; a
     * 10-character entry fails.
     */
    private boolean checkMobile() {
        return binding_mobile_phone_et.getText().length() == 11 ? true : false;
    }

    private boolean checkCode() {
        // Exactly six characters are required, so five or seven both fail.
        return binding_mobile_code_et.getText().length() == 6 ? true : false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any further ticks after the screen is destroyed.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClickDiagCancel() {
        // Cancels the dialog only when one is set, then leaves the screen open.
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
