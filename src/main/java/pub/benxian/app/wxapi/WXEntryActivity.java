/*
 * Receives the WeChat SDK's callback after an authorization request and turns it into an app
 * login. A successful response's one-time code goes to the server through thirdGrant. If the
 * account already has a bound phone, thirdLogin sends device details and loginSuccess writes the
 * token and profile into BenXianPreferences. Otherwise the user is sent to BindingMobileActivity
 * with the userId and authType. A loading indicator is shown before the first request and stopped
 * on each ending branch.
 */
package pub.benxian.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.view.activity.BindingMobileActivity;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.PhoneSystemUtils;
import pub.benxian.core.util.system.ToastUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * 授权登陆
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    private IWXAPI wxAPI;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_call_back);
        // Handing the launching intent to the SDK makes it call back into onReq or onResp on this
        // activity.
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent consistent with the response now being
        // handled when the activity is reused.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any other response type closes the screen at once without a message.
        if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {//微信授权登陆
            // Denial, cancellation and success are handled individually; any other code closes the
            // screen with an error message.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:

                    ToastUtil.showToast(context, "授权被拒绝");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.showToast(context, "取消授权");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The cast relies on login-type responses being SendAuth.Resp. Its code is the
                    // one-time authorization code that the server exchanges.
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    if (resp != null) {
                        String code = resp.code;
                        // The loader started here must be stopped by whichever request callback
                        // finishes the flow.
                        Loader.showLoading(context, getApplication());
                        thirdGrant("weixin", code);
                    } else {
                        ToastUtil.showToast(context, "授权错误");
                        finish();
                    }
                    break;
                default:
                    ToastUtil.showToast(context, "授权错误");
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    private void thirdGrant(final String authType, String code) {
        RequestCenter.thirdGrant(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
                String userId = jsonObject.getString("userId");
                // The server's isBingPhone flag picks the path: true continues to login, false
                // requires phone binding first.
                boolean isBing = jsonObject.getBoolean("isBingPhone");
                if (isBing) {
                    thirdLogin(authType, userId);
                } else {
                    Loader.stopLoading();
                    // The binding screen gets userId and authType so it can finish the same
                    // third-party login after a phone is bound.
                    finish();
                    startActivity(new Intent(context, BindingMobileActivity.class).putExtra("userId", userId).putExtra("authType", authType));
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                ToastUtil.showToast(context, "三方授权失败,请稍后再试");
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                // On an invalid token the loader stops and a dialog is shown, but the activity is
                // not finished.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, authType, code);
    }

    private void thirdLogin(String authType, String userId) {
        // Login carries a device and app description plus the push registration ID, so the server
        // can record this device for the session.
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobileSystem", "android");
        requestParams.put("mobileSystemVersion", PhoneSystemUtils.getSystemVersion());
        // Brand and model are joined by two spaces, so brand "A" and model "B" give "A  B".
        requestParams.put("mobileBrandDevice", PhoneSystemUtils.getDeviceBrand() + "  " + PhoneSystemUtils.getSystemModel());
        requestParams.put("mobileAppVersion", BenXianUitls.getAppVersion(context));
        requestParams.put("regId", JPushInterface.getRegistrationID(getApplication()));
        requestParams.put("authType", authType);
        requestParams.put("userId", userId);
        RequestCenter.thirdLogin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                loginSuccess(responseObj);
            }

            @Override
            public void onFailure(Object responseObj) {
                // The failure object is treated as an OkHttpException so its error message can be
                // shown to the user.
                OkHttpException ex = (OkHttpException) responseObj;
                ToastUtil.showToast(context, ex.getEmsg().toString());
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, requestParams);
    }


    private void loginSuccess(Object responseObj) {
        com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
        Log.e(TAG, "登陆成功");
        String token = jsonObject.getString("token");
        // When the token is empty a toast is shown. Nothing is stored, and the loader stops and
        // the screen closes.
        if (!TextUtils.isEmpty(token)) {
            BenXianPreferences.setToken(token);
            com.alibaba.fastjson.JSONObject userMember = jsonObject.getJSONObject("userMember");
            BenXianPreferences.setUid(userMember.getString("uid"));
            String nickName = userMember.getString("nickname");
            if (!StringUtils.isEmpty(nickName)) {
                BenXianPreferences.setUserName(nickName);
            }
            String headImage = userMember.getString("headImageUrl");
            // An auditStatus of "1" selects the temporary head image; any other status uses
            // headImageUrl. If reading these throws, the handler still stores headImageUrl.
            try {
                String headImageTemp = userMember.getString("headImageUrlTemp");
                String auditStatus = userMember.getString("auditStatus");
                BenXianPreferences.setAuditStatus(auditStatus);
                if ("1".equals(auditStatus)) {
                    if (!StringUtils.isEmpty(headImageTemp)) {
                        BenXianPreferences.setHeadImage(headImageTemp);
                    }
                } else {
                    if (!StringUtils.isEmpty(headImage)) {
                        BenXianPreferences.setHeadImage(headImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!StringUtils.isEmpty(headImage)) {
                    BenXianPreferences.setHeadImage(headImage);
                }
            }
            // Optional fields are written only when non-empty, so any value stored earlier stays
            // in place otherwise.
            String expire = userMember.getString("expire");
            if (!StringUtils.isEmpty(expire)) {
                BenXianPreferences.setExpire(expire);
            }
            String memberName = userMember.getString("memberName");
            if (!StringUtils.isEmpty(memberName)) {
                BenXianPreferences.setMembername(memberName);
            }
            String phone = userMember.getString("mobile");
            if (!StringUtils.isEmpty(phone)) {
                BenXianPreferences.setUserPhone(phone);
            }
            // The loader stops and the screen closes only after every field has been stored.
            Loader.stopLoading();
            finish();
        } else {
            ToastUtil.showToast(context, "登陆返回token = null");
            Loader.stopLoading();
            finish();
        }
    }
}
