/*
 * Feedback form. Tapping one of four category rows records a code in selectCode and repaints the
 * row icons so only that row is marked. Submitting checks that a category is chosen and, for the
 * other category, that text was typed. It then maps the code to a request type and content and
 * sends them. The first three categories send fixed descriptive text; only the other category
 * sends the user's text. Success shows a toast dialog, and closing it through onClickDiagCancel
 * finishes the screen.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 功能描述: 意见反馈
 */

public class SuggestActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {

    private NavigationWitColorView suggest_bar;
    private ImageView suggest_function_img;
    private ImageView suggest_pay_img;
    private ImageView suggest_product_img;
    private ImageView suggest_other_img;
    private EditText suggest_other_et;
    private Dialog dialog;                              //弹窗
    private BenXianDialogs dialogs;                     //弹窗

    /**
     * Internal category codes, compared in suggest() and mapped there to the type strings; the
     * codes themselves are not sent.
     */
    private final String FUNCTION_CODE = "1";
    private final String PAY_CODE = "2";
    private final String PRODUCT_CODE = "3";
    private final String OTHER_CODE = "4";
    /**
     * Unset until a row is tapped; checkData refuses to submit in that state.
     */
    private String selectCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initView();
    }

    private void initView() {
        suggest_bar = (NavigationWitColorView) findViewById(R.id.suggest_bar);
        suggest_bar.setTitle("意见反馈");
        suggest_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        //功能异常
        findViewById(R.id.suggest_function_layout).setOnClickListener(this);
        suggest_function_img = (ImageView) findViewById(R.id.suggest_function_img);
        //支付异常
        findViewById(R.id.suggest_pay_layout).setOnClickListener(this);
        suggest_pay_img = (ImageView) findViewById(R.id.suggest_pay_img);
        //产品建议
        findViewById(R.id.suggest_product_layout).setOnClickListener(this);
        suggest_product_img = (ImageView) findViewById(R.id.suggest_product_img);
        //其他
        findViewById(R.id.suggest_other_layout).setOnClickListener(this);
        suggest_other_img = (ImageView) findViewById(R.id.suggest_other_img);
        //其他输入框
        suggest_other_et = (EditText) findViewById(R.id.suggest_other_et);
        // Typed feedback passes through inputFilter before it reaches the field.
        suggest_other_et.setFilters(new InputFilter[]{inputFilter});
        //提交按钮
        findViewById(R.id.suggest_btn).setOnClickListener(this);
        //dialog
        dialog = new Dialog(context);
        dialogs = new BenXianDialogs();
        dialogs.setOnBenXianDialogListener(this);
    }

    @Override
    public void onClick(View v) {
        // The 500 ms debounce uses the inherited lastClickTime. It also covers the submit button,
        // so a quick double tap sends only one request.
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 500)
            return;
        lastClickTime = curTime;
        switch (v.getId()) {
            case R.id.suggest_function_layout:    //功能异常
                // Each category case sets the code and repaints all four icons: selected for the
                // tapped row, unselected for the rest. This keeps exactly one row marked.
                selectCode = FUNCTION_CODE;
                suggest_function_img.setImageResource(R.mipmap.coupon_select);
                suggest_pay_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_product_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_other_img.setImageResource(R.mipmap.coupon_no_select);
                break;
            case R.id.suggest_pay_layout:         //支付异常
                selectCode = PAY_CODE;
                suggest_function_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_pay_img.setImageResource(R.mipmap.coupon_select);
                suggest_product_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_other_img.setImageResource(R.mipmap.coupon_no_select);
                break;
            case R.id.suggest_product_layout:    //产品建议
                selectCode = PRODUCT_CODE;
                suggest_function_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_pay_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_product_img.setImageResource(R.mipmap.coupon_select);
                suggest_other_img.setImageResource(R.mipmap.coupon_no_select);
                break;
            case R.id.suggest_other_layout:      //其他
                selectCode = OTHER_CODE;
                suggest_function_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_pay_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_product_img.setImageResource(R.mipmap.coupon_no_select);
                suggest_other_img.setImageResource(R.mipmap.coupon_select);
                break;
            case R.id.suggest_btn:                //提交按钮
                checkData();
                break;
        }
    }

    private void checkData() {
        //数据校验
        if (StringUtils.isEmpty(selectCode)) {
            ToastUtil.showToast(context, "请选择");
            return;
        }
        // Text is required only for the other category; for the other three the box content is
        // ignored.
        if (selectCode.equals(OTHER_CODE) && StringUtils.isEmpty(suggest_other_et.getText().toString())) {
            ToastUtil.showToast(context, "请输入");
            return;
        }
        Loader.showLoading(context,getApplication());
        suggest();
    }

    private void suggest() {
        String type = "";
        String content = "";
        // These are separate ifs rather than else-if. Since selectCode holds one of the four codes
        // by this point, exactly one branch runs. For example, tapping the pay row stores "2",
        // giving type "pay" with its fixed description as content.
        if (selectCode.equals(FUNCTION_CODE)) {
            type = "function";
            content = "功能异常：功能故障、响应慢等";
        }
        if (selectCode.equals(PAY_CODE)) {
            type = "pay";
            content = "支付异常：无法支付、支付慢等";
        }
        if (selectCode.equals(PRODUCT_CODE)) {
            type = "product";
            content = "产品建议：功能故障或不可用";
        }
        if (selectCode.equals(OTHER_CODE)) {
            type = "other";
            // The only branch that sends what the user typed.
            content = suggest_other_et.getText().toString();
        }
        //意见反馈
        RequestCenter.suggest(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_fk);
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
        }, type, content);
    }

    @Override
    public void onClickDiagCancel() {
        // Dismissing the success dialog also ends the screen.
        dialog.cancel();
        finish();
    }
}
