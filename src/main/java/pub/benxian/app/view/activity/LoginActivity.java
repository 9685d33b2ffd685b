/*
 * Handles sign-in on a screen that offers SMS-code login, Alipay authorization and a WeChat
 * authorization request, and jumps straight to HomeActivity whenever a token is already stored.
 * Each network step goes through RequestCenter with a DisposeDataListener whose callbacks stop the
 * loading dialog that the caller showed. Alipay runs as a chain: getThirdCode, then doAliAuth,
 * then thirdGrant, then either thirdLogin or BindingMobileActivity. Both thirdLogin and
 * loginMobile end in loginSuccess, which saves the token and profile to BenXianPreferences. A
 * successful SMS send starts a Timer whose ticks run onTimer and count down on the send button.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.MessageFormat;
import java.util.Timer;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.auth.ali.AliAuth;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.PhoneSystemUtils;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

/**
 * Implements ITimerListener so the BaseTimerTask built in initTimer can call back onTimer on each
 * tick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ITimerListener {
    private EditText login_phone_et;//手机号码
    private TextView login_phone_error_tv;//手机号码错误提示

    private TextView login_send_smscode_tv;//发送验证码
    private EditText login_code_et;//验证码
    private TextView login_sms_error_tv;//验证码错误提示

    /**
     * Created by initTimer, and cancelled and cleared by onTimer once the countdown ends.
     */
    private Timer mTimer = null; //定时器
    /**
     * Seconds still shown on the send button; initTimer resets it and the UI-thread runnable in
     * onTimer decrements it.
     */
    private int mCount = 300; //重新发送倒计时(秒)

    private IWXAPI mWXApi;
    String wx_appid = "YOUR_WX_APP_ID";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Created and registered once per onCreate; onClick uses it to send the auth request and
        // check uses it to test the installed client.
        mWXApi = WXAPIFactory.createWXAPI(this, wx_appid, false);
        mWXApi.registerApp(wx_appid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so any non-empty stored token sends the user to
        // HomeActivity. startCleanActivity is given this activity as well.
        if (!StringUtils.isEmpty(BenXianPreferences.getToken())) {//已经登陆
            ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), activity);
        }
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
        findViewById(R.id.login_aliauth_tv).setOnClickListener(this);
        findViewById(R.id.login_wxauth_tv).setOnClickListener(this);
        login_phone_et = (EditText) findViewById(R.id.login_phone_et);
        login_phone_error_tv = (TextView) findViewById(R.id.login_phone_error_tv);
        login_send_smscode_tv = (TextView) findViewById(R.id.login_send_smscode_tv);
        login_send_smscode_tv.setOnClickListener(this);
        login_code_et = (EditText) findViewById(R.id.login_code_et);
        login_sms_error_tv = (TextView) findViewById(R.id.login_sms_error_tv);
        findViewById(R.id.login_appeal_tv).setOnClickListener(this);
        findViewById(R.id.login_thaw_tv).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_agreement_tv).setOnClickListener(this);
        findViewById(R.id.login_clause_tv).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ignores clicks less than 500 ms after the last accepted one. lastClickTime moves only
        // when a click is accepted, so clicks at 1000, 1400 and 1800 ms run the first and third
        // and drop the second.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = currentTimeMillis;
        }
        switch (v.getId()) {
            case R.id.login_send_smscode_tv://发送验证码
                // The number is checked before the loader is shown, so a bad number only reveals
                // the error text. The sendSmsCode callbacks stop the loader.
                if (BenXianUitls.isMobile(login_phone_et.getText().toString())) {
                    login_phone_error_tv.setVisibility(View.INVISIBLE);
                    Loader.showLoading(context, getApplication());//显示加载框
                    sendSmsCode(login_phone_et.getText().toString());
                } else {
                    login_phone_error_tv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.login_aliauth_tv:// 支付宝授权
                // No input is checked here; getThirdCode's callbacks stop this loader.
                Loader.showLoading(context, getApplication());//显示加载框
                getThirdCode("alipay");
                break;
            case R.id.login_wxauth_tv:// 微信授权
                // No loader is shown on this path, so the early return leaves nothing to stop.
                if (!check()) {
                    ToastUtil.showToast(context, "您还未安装微信客户端");
                    return;
                }
                // send oauth request
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test_neng";
                mWXApi.sendReq(req);
                break;
            case R.id.login_appeal_tv://客服申诉
                startActivity(new Intent(context, AppealActivity.class));
                break;
            case R.id.login_thaw_tv://账号解冻
                startActivity(new Intent(context, ThawActivity.class));
                break;
            case R.id.login_btn://登陆
                // Validation order matters: a bad phone number returns before the code is looked
                // at, and each failure shows only its own error view.
                if (!BenXianUitls.isMobile(login_phone_et.getText().toString())) {
                    login_phone_error_tv.setVisibility(View.VISIBLE);
                    return;
                }
                login_phone_error_tv.setVisibility(View.INVISIBLE);
                // Only the length is checked, so any text of six or more characters gets through
                // to loginMobile.
                if (login_code_et.getText().length() < 6) {
                    login_sms_error_tv.setVisibility(View.VISIBLE);
                    return;
                }
                login_sms_error_tv.setVisibility(View.INVISIBLE);
                Loader.showLoading(context, getApplication());//显示加载框
                loginMobile();
                break;
            case R.id.login_agreement_tv://用户协议
                // TextWebActivity receives the page title and address as the "title" and "url"
                // extras.
                startActivity(new Intent(context, TextWebActivity.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "https://agree.example/用户协议.html")
                );
                break;
            case R.id.login_clause_tv://服务条款
                startActivity(new Intent(context, TextWebActivity.class)
                        .putExtra("title", "服务条款")
                        .putExtra("url", "https://agree.example/会员服务条款.html")
                );
                break;
        }
    }

    private boolean check() {
        // Both conditions must hold: the client is installed and reports a supported API level of
        // at least this constant.
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * 获取三方授权信息
     */
    private void getThirdCode(final String authType) {
        // Requests authorization info for authType and reads the string under "data". The loader
        // stops before branching. Only "alipay" continues the chain; any other type with non-empty
        // info ends here silently.
        RequestCenter.getThirdCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                String authInfo = JSONObject.parseObject(obj.toString()).getString("data");
                Loader.stopLoading();
                if (TextUtils.isEmpty(authInfo)) {
                    ToastUtil.showToast(context, "授权信息未空");
                } else if (authType.equals("alipay")) {
                    doAliAuth(authInfo);
                }
            }

            @Override
            public void onFailure(Object obj) {
                ToastUtil.showToast(context, "三方授权失败，请稍后再试");
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, authType);
    }

    /**
     * 支付宝授权
     *
     * @param authInfo
     */
    private void doAliAuth(String authInfo) {
        // The loader was already stopped in getThirdCode while the Alipay flow runs. Only success
        // shows it again for thirdGrant, so error and cancel just toast.
        new AliAuth(context, authInfo, new AliAuth.AliAuthResultCallBack() {
            @Override
            public void onSuccess(String authcode) {
                Loader.showLoading(context, getApplication());//显示加载框
                thirdGrant("alipay", authcode);
            }

            @Override
            public void onError(int code) {
                ToastUtil.showToast(context, "授权过程出错，请稍再试 code:" + code);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "取消授权");
            }
        }).doAuth();
    }


    /**
     * 获取授权过的用户信息的接口
     *
     * @param authCode
     */
    private void thirdGrant(final String authType, String authCode) {
        // The "data" object must carry userId and isBingPhone. When the phone is bound, the loader
        // stays up and thirdLogin's callbacks or loginSuccess stop it. When it is not bound, the
        // loader stops here and binding continues in BindingMobileActivity with userId and
        // authType.
        RequestCenter.thirdGrant(new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject dataJson = JSONObject.parseObject(obj.toString()).getJSONObject("data");
                String userId = dataJson.getString("userId");

                boolean isBingPhone = dataJson.getBoolean("isBingPhone");
                if (isBingPhone) {
                    Log.e(TAG, "已绑定手机号");
                    thirdLogin(authType, userId);
                } else {
                    Loader.stopLoading();
                    startActivity(new Intent(context, BindingMobileActivity.class)
                            .putExtra("userId", userId)
                            .putExtra("authType", authType)
                    );
                }
            }

            @Override
            public void onFailure(Object obj) {
                ToastUtil.showToast(context, "三方授权失败,请稍后再试");
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, authType, authCode);
    }

    /**
     * 第三方登陆
     */
    private void thirdLogin(final String authType, String userId) {
        // Sends the same device fields as loginMobile, with authType and userId in place of mobile
        // and code.
        RequestParams params = new RequestParams();
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtils.getSystemVersion());
        // Brand and model are joined by two spaces, so brand "X" and model "Y" give "X  Y".
        params.put("mobileBrandDevice", PhoneSystemUtils.getDeviceBrand() + "  " + PhoneSystemUtils.getSystemModel());
        params.put("mobileAppVersion", BenXianUitls.getAppVersion(context));
        // Sends the JPush registration ID with the login, the same as in loginMobile.
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));

        params.put("authType", authType);
        params.put("userId", userId);

        RequestCenter.thirdLogin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                loginSuccess(obj);
            }

            @Override
            public void onFailure(Object obj) {
                // The failure object is cast to OkHttpException and its message is shown.
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);
    }

    /**
     * 发送验证码
     *
     * @param mobilePhone
     */
    private void sendSmsCode(String mobilePhone) {
        // On success the countdown starts before the loader stops. On failure the send button
        // stays enabled because initTimer never runs.
        RequestCenter.sendSmsCode(new DisposeDataListener() {

            @Override
            public void onSuccess(Object obj) {
                Log.e("debug", "onSuccess-->");
                ToastUtil.showToast(context, "验证码已发送");
                initTimer();//定时器
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object obj) {
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Log.e("debug", "onFailure-->" + exception.getEmsg().toString());

                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }

        }, mobilePhone);
    }


    /**
     * 使用验证码登陆
     */
    private void loginMobile() {
        RequestParams params = new RequestParams();
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtils.getSystemVersion());
        params.put("mobileBrandDevice", PhoneSystemUtils.getDeviceBrand() + "  " + PhoneSystemUtils.getSystemModel());
        params.put("mobileAppVersion", BenXianUitls.getAppVersion(context));
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));

        // The phone number and code are read again when the request is built. onClick validated
        // them just before calling this.
        params.put("mobile", login_phone_et.getText().toString());
        params.put("code", login_code_et.getText().toString());

        RequestCenter.loginMobile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                loginSuccess(obj);
            }

            @Override
            public void onFailure(Object obj) {
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);
    }

    /**
     * 登陆成功
     *
     * @param obj
     */
    private void loginSuccess(Object obj) {
        // Only a non-empty token counts as success. Without one, nothing is stored and the user
        // stays on this screen.
        JSONObject dataJson = JSONObject.parseObject(obj.toString()).getJSONObject("data");
        String token = dataJson.getString("token");

        if (!TextUtils.isEmpty(token)) {//登陆成功,保存数据,进入下一页
            BenXianPreferences.setToken(token);

            // "userMember" is read from the same data object. Optional fields below overwrite
            // stored values only when non-empty, so an empty nickname keeps the previously saved
            // one.
            JSONObject userMemberJson = dataJson.getJSONObject("userMember");
            BenXianPreferences.setUid(userMemberJson.getString("uid"));//uid
            String nickname = userMemberJson.getString("nickname");
            if (!StringUtils.isEmpty(nickname)) {
                BenXianPreferences.setUserName(nickname);//昵称
            }

            String headImageUrl = userMemberJson.getString("headImageUrl");

            // The audit status is saved whatever its value. When it is "1" the temporary head
            // image is used, and otherwise the regular one.
            try {
                String headImageUrlTemp = userMemberJson.getString("headImageUrlTemp");
                String auditStatus = userMemberJson.getString("auditStatus");
                BenXianPreferences.setAuditStatus(auditStatus);//审核状态
                if ("1".equals(auditStatus)) {//审核中
                    if (!StringUtils.isEmpty(headImageUrlTemp)) {
                        BenXianPreferences.setHeadImage(headImageUrlTemp);//头像
                    }
                } else {
                    if (!StringUtils.isEmpty(headImageUrl)) {
                        BenXianPreferences.setHeadImage(headImageUrl);//头像
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!StringUtils.isEmpty(headImageUrl)) {
                    BenXianPreferences.setHeadImage(headImageUrl);//头像
                }
            }

            String expire = userMemberJson.getString("expire");
            if (!StringUtils.isEmpty(expire)) {
                BenXianPreferences.setExpire(expire);
            }

            String memberName = userMemberJson.getString("memberName");
            if (!StringUtils.isEmpty(memberName)) {
                BenXianPreferences.setMembername(memberName);//会员名称
            }
            String mobile = userMemberJson.getString("mobile");
            if (!StringUtils.isEmpty(mobile)) {
                BenXianPreferences.setUserPhone(mobile);//用户手机号码
            }

            // Stops the loader shown by onClick or doAliAuth, then clears the screen stack into
            // HomeActivity the same way onStart does.
            Loader.stopLoading();
            ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), activity);
        } else {
            Loader.stopLoading();
            // The server answered but gave no token. The toast shows a fixed message instead of
            // server text.
            ToastUtil.showToast(context, "登陆返回token = null");
        }
    }

    /**
     * 定时发送短信验证码
     */
    private void initTimer() {
        // The count resets to 300 and the button is disabled until onTimer enables it again.
        mTimer = null;
        mCount = 300;
        if (login_send_smscode_tv != null) {
            login_send_smscode_tv.setEnabled(false);
        }
        mTimer = new Timer();
        BaseTimerTask baseTimerTask = new BaseTimerTask(this);
        // Zero delay and a 1000 ms period, so the first tick runs right away and each one after
        // follows a second later.
        mTimer.schedule(baseTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        if (login_send_smscode_tv != null) {
            // Ticks arrive on the Timer's thread. The text, the count and the button state are all
            // changed inside this runnable on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value is shown before it is decremented. Ticks show "300s" down to "1s";
                    // on the tick that shows "1s" the count reaches 0, the button is enabled with
                    // "重新发送", and the timer is cancelled after 300 ticks.
                    login_send_smscode_tv.setText(MessageFormat.format("{0}s", mCount));
                    mCount--;

                    if (mCount <= 0) {
                        login_send_smscode_tv.setEnabled(true);
                        login_send_smscode_tv.setText("重新发送");
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });
        }
    }

}
