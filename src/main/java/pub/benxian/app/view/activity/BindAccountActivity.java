/*
 * Shows the user's bound WeChat and Alipay withdrawal accounts and opens BindAActivity to bind
 * either one. Each bind button launches BindAActivity with the title, authType and hintText extras
 * that screen reads. onStart shows the loader and fetches the accounts again each time the screen
 * becomes visible. Because of that, the labels update after the user returns from a bind.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 绑定提现账户
 */
public class BindAccountActivity extends BaseActivity {

    private NavigationWitColorView bind_account_bar;
    /**
     * The two _text views display the bound account for each kind; the two _btn views open the
     * matching bind screen.
     */
    private TextView bind_account_wx_text, bind_account_wx_btn, bind_account_zfb_text, bind_account_zfb_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        initView();
    }

    private void initView() {
        bind_account_bar = findViewById(R.id.bind_account_bar);
        bind_account_bar.setTitle("提现账号");
        bind_account_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bind_account_wx_text = findViewById(R.id.bind_account_wx_text);
        bind_account_wx_btn = findViewById(R.id.bind_account_wx_btn);
        bind_account_wx_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys must match the ones BindAActivity reads ("title", "authType",
                // "hintText"); "weixin" selects the WeChat icon and request type there.
                startActivity(new Intent(context, BindAActivity.class).
                        putExtra("title", "绑定微信账号").
                        putExtra("authType", "weixin").
                        putExtra("hintText", "请输入提现微信账户"));
            }
        });

        bind_account_zfb_text = findViewById(R.id.bind_account_zfb_text);
        bind_account_zfb_btn = findViewById(R.id.bind_account_zfb_btn);
        bind_account_zfb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "alipay" selects the Alipay icon and request type in BindAActivity.
                startActivity(new Intent(context, BindAActivity.class).
                        putExtra("title", "绑定支付宝账号").
                        putExtra("authType", "alipay").
                        putExtra("hintText", "请输入提现支付宝账号"));
            }
        });
    }


    /**
     * The fetch runs here rather than in onCreate, so it repeats every time the screen is shown
     * again, including after BindAActivity finishes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Loader.showLoading(context, getApplication());
        getAccount();
    }

    /**
     * 获取绑定账号
     */
    private void getAccount() {
        RequestCenter.getAccount(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response body is parsed as JSON, and the loader is stopped before any field
                // is read.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // The labels are updated only when "data" is present and non-empty. Inside it, the
                // "weixin" and "alipay" keys are checked separately: a non-empty value replaces
                // that label's text and darkens its colour. A missing key keeps the layout's
                // default text and colour.
                if (!StringUtils.isEmpty(object.getString("data"))) {
                    JSONObject data = object.getJSONObject("data");
                    // 微信
                    if (!StringUtils.isEmpty(data.getString("weixin"))) {
                        bind_account_wx_text.setText(data.getString("weixin"));
                        bind_account_wx_text.setTextColor(getResources().getColor(R.color.color_202020));
                    }
                    // 支付宝
                    if (!StringUtils.isEmpty(data.getString("alipay"))) {
                        bind_account_zfb_text.setText(data.getString("alipay"));
                        bind_account_zfb_text.setTextColor(getResources().getColor(R.color.color_202020));
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Failure reasons are treated as OkHttpException, and their message is shown as a
                // toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }
}
