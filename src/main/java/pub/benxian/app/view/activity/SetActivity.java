/*
 * Settings screen. It builds a navigation bar and sends eight rows to one click handler. Most rows
 * open a sub-screen; the logout button instead shows a two-button confirm dialog. Confirming sends
 * the logout request. On success it clears stored preferences and restarts at the login screen
 * through ActivityCollector; on failure it toasts the server message; on an invalid token it shows
 * the shared token dialog. The loading indicator shown before the request is stopped in every one
 * of those callbacks.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 功能描述: 设置页面
 */

public class SetActivity extends BaseActivity implements View.OnClickListener,
        BenXianDialogs.TowBtnDialogListener {

    private NavigationWitColorView set_bar;                   //导航栏
    /**
     * Created fresh on each logout tap and cancelled by onClickCancel or onClickSure, which rely
     * on a logout tap having already assigned it.
     */
    private Dialog dialog;                                    //dialog

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
    }

    private void initView() {
        set_bar = (NavigationWitColorView) findViewById(R.id.set_bar);
        set_bar.setTitle("设置");
        // Back closes the screen; the right-side action is left empty.
        set_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        //退出按钮
        findViewById(R.id.set_out_btn).setOnClickListener(this);
        //安全设置
        findViewById(R.id.set_security).setOnClickListener(this);
        //隐私设置
        findViewById(R.id.set_privacy).setOnClickListener(this);
        //服务协议
        findViewById(R.id.set_agreement).setOnClickListener(this);
        //关于
        findViewById(R.id.set_about).setOnClickListener(this);
        //意见反馈
        findViewById(R.id.set_suggest).setOnClickListener(this);
        //绑定账号
        findViewById(R.id.set_account).setOnClickListener(this);
        //联系我们
        findViewById(R.id.set_contact_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Debounce: a click within 500 ms of the last accepted click is dropped, using the
        // inherited lastClickTime. For example, after a tap at 1000 ms, a tap at 1300 ms is
        // ignored and one at 1600 ms is handled.
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 500)
            return;
        lastClickTime = curTime;
        switch (v.getId()) {
            case R.id.set_out_btn:    //退出登陆
                // A new Dialog is built per tap. Because this activity registers itself as the
                // listener, BenXianDialogs reports the user's choice back to onClickCancel or
                // onClickSure.
                dialog = new Dialog(context);
                BenXianDialogs dialogs = new BenXianDialogs();
                dialogs.setTowBtnDialogListener(this);
                dialogs.showTowBtnDialog(activity, dialog, "退出登陆?",null, -1);
                break;
            case R.id.set_security:   //安全设置
                startActivity(new Intent(context, SecurityActivity.class));
                break;
            case R.id.set_privacy:    //隐私设置
                startActivity(new Intent(context, PrivacySetActivity.class));
                break;
            case R.id.set_agreement:  //服务协议
                startActivity(new Intent(context, AgreementActivity.class));
                break;
            case R.id.set_about:      //关于爽见
                // The about page reuses the generic web screen, passing the title and page address
                // as the "title" and "url" extras that TextWebActivity reads.
                startActivity(new Intent(context, TextWebActivity.class).putExtra("title", "关于爽见").putExtra("url", "https://agree.example/%E5%85%B3%E4%BA%8E%E7%88%BD%E8%A7%81.html"));
                break;
            case R.id.set_suggest:    //意见反馈
                startActivity(new Intent(context, SuggestActivity.class));
                break;
            case R.id.set_account:    //绑定账号
                startActivity(new Intent(context, BindAccountActivity.class));
                break;
            case R.id.set_contact_us:  //联系我们
                startActivity(new Intent(context, ContactUsActivity.class));
                break;
        }
    }

    @Override
    public void onClickCancel() {
       // Only reachable after a logout tap, so dialog has been assigned.
       dialog.cancel();
    }

    @Override
    public void onClickSure(String content, int picCoVerResult) {
        // Close the prompt, show the loader, then send the request; the loader is stopped in each
        // callback of out().
        dialog.cancel();
        Loader.showLoading(context,getApplication());
        out();
    }

    //退出登陆
    private void out() {
        // Every path through the listener stops the loader, so the indicator never stays up after
        // a reply.
        RequestCenter.out(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Stored preferences are cleared before navigating, then ActivityCollector starts
                // LoginActivity from this activity.
                BenXianPreferences.removeData();
                ActivityCollector.startCleanActivity(new Intent(activity, LoginActivity.class), activity);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure reason is cast to OkHttpException and its message is shown as a
                // toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }
}
