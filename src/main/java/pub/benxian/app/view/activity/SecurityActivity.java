/*
 * Shows the account security screen and asks the server whether a payment password is already set.
 * The boolean in the response's "data" picks the label, either reset or set, and is kept in
 * isSetPayPwd. Tapping the row opens SetPayPwdActivity with that flag as the "isSet" extra, so the
 * next screen knows which mode to use.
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
import pub.benxian.core.util.system.ToastUtil;

/**
 * 账号安全
 */

public class SecurityActivity extends BaseActivity {

    private NavigationWitColorView security_bar;
    private TextView security_pwd;
    /**
     * Stays false until the response arrives; a tap made earlier, or after a failed request, opens
     * the next screen as if no password were set.
     */
    private boolean isSetPayPwd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getIsSetPayPwd();
    }

    /**
     * st 初始化UI
     */
    private void initView() {
        security_bar = (NavigationWitColorView) findViewById(R.id.security_bar);
        security_bar.setTitle("账号安全");
        security_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        security_pwd = (TextView) findViewById(R.id.security_pwd);
        security_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the flag as it stands at tap time, so this screen must receive the server
                // answer first for the extra to be right.
                startActivity(new Intent(context,SetPayPwdActivity.class).putExtra("isSet",isSetPayPwd));
            }
        });
    }

    private void getIsSetPayPwd(){
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A true "data" turns the label into reset, and false into set.
                if (jsonObject.getBoolean("data")){
                    security_pwd.setText("重置支付密码");
                }else {
                    security_pwd.setText("设置支付密码");
                }
                // The flag is stored after the label changes, so the label and the extra always
                // come from the same response.
                isSetPayPwd = jsonObject.getBoolean("data");
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the label stays as laid out, the flag stays false, and a toast shows
                // the exception message.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object msgObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }
}
