/*
 * Lets the user withdraw balance to a bound AliPay or WxPay account. Balance and remaining monthly
 * withdrawals come from Intent extras, and every onStart reloads the bound accounts into two
 * read-only fields, showing placeholder text when none is bound. onTextChanged keeps the amount to
 * at most two decimals with no stray leading zero, and afterTextChanged previews the amount after
 * a 1% deduction. Submitting runs checkData, then getIsSetPayPwd, which either opens the bottom
 * password dialog or prompts to set a password; confirming six digits posts the withdrawal through
 * extract. One click handler, throttled to 500 ms, serves both the screen and the password dialog.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.password.PayPsdInputView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.dialog.DialogBuilder;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class ExtractActivity extends BaseActivity implements TextWatcher, View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {

    private NavigationWitColorView extract_bar;
    private EditText extract_et;
    private TextView extract_count;
    /**
     * Withdrawable balance from the "balance" extra, 0 if absent; checkData rejects any amount
     * above it.
     */
    private double balance;
    private TextView extract_arrival_account_tv;
    /**
     * Stays null until a method row is tapped, then "AliPay" or "WxPay"; checkData refuses to
     * continue while it is empty.
     */
    private String payWay;
    private EditText extract_ali_account_et, extract_wx_account_et;
    private ImageView extract_ali_img, extract_wechat_img;
    /**
     * price is the amount in hundredths, rounded; discountCash is 1% of that, truncated. For 12.34
     * price is 1234 and discountCash is (int) 12.34 = 12.
     */
    private int price, discountCash;
    /**
     * Copied in checkData from whichever account field matches payWay, then sent with the
     * withdrawal.
     */
    private String userAccount;
    private PayPsdInputView pop_pwd_psd;
    private Dialog pwdDialog, accountDialog;
    private BenXianDialogs dialogs;
    private Dialog dialog;
    /**
     * Remaining withdrawals this month from the "count" extra; -1 hides the label entirely.
     */
    private int count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading accounts in onStart rather than onCreate means returning from
        // BindAccountActivity shows a newly bound account.
        Loader.showLoading(context, getApplication());
        getAccount();
    }

    private void initView() {
        balance = getIntent().getDoubleExtra("balance", 0);
        count = getIntent().getIntExtra("count", 0);
        extract_bar = findViewById(R.id.extract_bar);
        extract_bar.setTitle("余额提现");
        extract_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        extract_et = findViewById(R.id.extract_et);
        extract_et.addTextChangedListener(this);
        // The hint shows the balance through df, the same formatter used for the arrival preview.
        extract_et.setHint("输入提现金额,可提现 " + df.format(balance));
        extract_et.setFilters(new InputFilter[]{
                inputFilter
        });
        extract_count = findViewById(R.id.extract_count);
        // -1 marks no count to show; any other value, including the default 0, is displayed.
        if (count == -1) {
            extract_count.setVisibility(View.GONE);
        } else {
            extract_count.setVisibility(View.VISIBLE);
            extract_count.setText("本月剩余:" + count + "次");
        }
        extract_arrival_account_tv = findViewById(R.id.extract_arrival_account_tv);
        extract_ali_account_et = findViewById(R.id.extract_ali_account_et);
        extract_ali_account_et.setFilters(new InputFilter[]{
                inputFilter
        });
        extract_wx_account_et = findViewById(R.id.extract_wx_account_et);
        extract_wx_account_et.setFilters(new InputFilter[]{
                inputFilter
        });

        extract_ali_img = findViewById(R.id.extract_ali_img);
        extract_wechat_img = findViewById(R.id.extract_wechat_img);
        findViewById(R.id.extract_ali_layout).setOnClickListener(this);
        findViewById(R.id.extract_wechat_layout).setOnClickListener(this);
        findViewById(R.id.extract_btn).setOnClickListener(this);
        dialog = new Dialog(context);
        dialogs = new BenXianDialogs();
        dialogs.setOnBenXianDialogListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped; lastClickTime moves only when
        // a click is accepted.
        long noew = System.currentTimeMillis();
        if (noew - lastClickTime < 500) {
            return;
        }
        lastClickTime = noew;
        switch (v.getId()) {
            case R.id.extract_ali_layout:
                payWay = "AliPay";
                extract_ali_img.setImageResource(R.mipmap.coupon_select);
                extract_wechat_img.setImageResource(R.mipmap.coupon_no_select);
                break;
            case R.id.extract_wechat_layout:
                payWay = "WxPay";
                extract_wechat_img.setImageResource(R.mipmap.coupon_select);
                extract_ali_img.setImageResource(R.mipmap.coupon_no_select);
                break;
            case R.id.extract_btn:
                checkData();
                break;
            // These ids live in the password dialog's view, which registers this activity as their
            // listener in showPwdPopWindow.
            case R.id.pop_pwd_close:
                pwdDialog.cancel();
                break;
            case R.id.pop_pwd_btn:
                // Entries shorter than six characters are rejected before any loader or request
                // starts.
                if (pop_pwd_psd.getText().length() < 6) {
                    ToastUtil.showToast(context, "密码长度为6位");
                    return;
                }
                Loader.showLoading(context, getApplication());
                hintKeyBoard();
                // The entered password is hashed with MD5 twice, the hash of its hex hash, and
                // only that digest is sent.
                extract(BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString())));
                break;
            case R.id.pop_pwd_forget:
                Intent intent = new Intent(context, SetPayPwdActivity.class);
                intent.putExtra("isSet", true);
                startActivity(intent);
                break;
        }
    }

    private void getAccount() {
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A missing or empty "data" value puts placeholder text in both account fields.
                if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                    jsonObject = jsonObject.getJSONObject("data");
                    if (!StringUtils.isEmpty(jsonObject.getString("weixin"))) {
                        extract_wx_account_et.setText(jsonObject.getString("weixin"));
                        extract_wx_account_et.setTextColor(Color.parseColor("#00D600"));
                    } else {
                        extract_wx_account_et.setText("还未绑定微信账号");
                        extract_wx_account_et.setTextColor(Color.parseColor("#C8C8C8"));
                    }
                    if (!StringUtils.isEmpty(jsonObject.getString("alipay"))) {
                        extract_ali_account_et.setText(jsonObject.getString("alipay"));
                        extract_ali_account_et.setTextColor(Color.parseColor("#00D600"));
                    } else {
                        extract_ali_account_et.setText("还未绑定支付宝账号");
                        extract_ali_account_et.setTextColor(Color.parseColor("#C8C8C8"));
                    }
                } else {
                    extract_wx_account_et.setText("还未绑定微信账号");
                    extract_wx_account_et.setTextColor(Color.parseColor("#C8C8C8"));
                    extract_ali_account_et.setText("还未绑定支付宝账号");
                    extract_ali_account_et.setTextColor(Color.parseColor("#C8C8C8"));

                }
                // The fields become display-only; checkData tells an unbound account apart by
                // comparing their text with the placeholder strings set above.
                extract_wx_account_et.setFocusable(false);
                extract_wx_account_et.setFocusableInTouchMode(false);
                extract_ali_account_et.setFocusable(false);
                extract_ali_account_et.setFocusableInTouchMode(false);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }

        };
        RequestCenter.getAccount(listener);
    }

    private void showAccountDialog() {
        // A new dialog each time; it cannot be dismissed by back or outside touch, so the user
        // must choose one of its two buttons.
        accountDialog = new Dialog(context);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_no_account, null);
        TextView no = view.findViewById(R.id.dialog_no_account_cancel);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDialog.cancel();
            }
        });
        TextView yes = view.findViewById(R.id.dialo_no_account_sure);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDialog.cancel();
                // After binding, the return triggers onStart, which reloads the accounts.
                startActivity(new Intent(context, BindAccountActivity.class));
            }
        });
        accountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accountDialog.setCancelable(false);
        accountDialog.setCanceledOnTouchOutside(false);
        accountDialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = accountDialog.getWindow().getAttributes();
        // Width is the full display width (factor 1).
        params.width = (int) (display.getWidth() * 1);
        accountDialog.getWindow().setAttributes(params);
        accountDialog.getWindow().setContentView(view);
    }

    private void checkData() {
        // Checks run in order: amount present, method chosen, amount within balance, account
        // bound; the first failure shows a toast or the bind dialog and stops.
        if (StringUtils.isEmpty(extract_et.getText().toString())) {
            ToastUtil.showToast(context, "输入提现金额");
            return;
        }
        if (StringUtils.isEmpty(payWay)) {
            ToastUtil.showToast(context, "选择提现方式");
            return;
        }
        // The text is shaped by onTextChanged, so it holds at most two decimals.
        double cash = Double.parseDouble(extract_et.getText().toString());
        if (cash > balance) {
            ToastUtil.showToast(context, "余额不足");
            return;
        }
        if (payWay.equals("AliPay")) {
            String account = extract_ali_account_et.getText().toString();
            if (StringUtils.isEmpty(account) || account.equals("还未绑定支付宝账号")) {
                showAccountDialog();
                return;
            }
            userAccount = account;
        } else {
            String account = extract_wx_account_et.getText().toString();
            if (StringUtils.isEmpty(account) || account.equals("还未绑定微信账号")) {
                showAccountDialog();
                return;
            }
            userAccount = account;
        }
        Loader.showLoading(context, getApplication());
        // Rounding guards against binary error: 0.29 * 100 is 28.999999999999996, which rounds to
        // 29 where a plain cast would give 28.
        price = (int) Math.round(cash * 100);
        // Truncation to int means small amounts carry no deduction: price 99 gives (int) 0.99 = 0.
        discountCash = (int) (price * 0.01);
        getIsSetPayPwd();
    }

    private void getIsSetPayPwd() {
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A true "data" value means a password is set; a fresh dialog is created before
                // showPwdPopWindow fills it in.
                if (jsonObject.getBoolean("data")) {
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                } else {
                    new DialogBuilder(activity)
                            .title("提示")
                            .message("支付需要使用余额,请先设置支付密码")
                            .sureText("去设置")
                            .cancelText("取消")
                            .setSureOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // isSet false here, while the forget link in onClick passes
                                    // true.
                                    startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", false));
                                }
                            })
                            .setCancelOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setCancelable(false)
                            .build()
                            .show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }

        });
    }

    private void showPwdPopWindow() {
        //创建View
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_pwd, null);
        ImageView close = view.findViewById(R.id.pop_pwd_close);
        close.setOnClickListener(this);
        pop_pwd_psd = view.findViewById(R.id.pop_pwd_psd);
        TextView btn = view.findViewById(R.id.pop_pwd_btn);
        btn.setOnClickListener(this);
        View forget = view.findViewById(R.id.pop_pwd_forget);
        forget.setOnClickListener(this);
        // Same order as the other dialogs: window setup before show, width after show, content
        // view last.
        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);
        // Anchored to the bottom of the screen and unclosable except through its close button or a
        // successful withdrawal.
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);
        pwdDialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = pwdDialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 1);
        pwdDialog.getWindow().setAttributes(params);
        pwdDialog.getWindow().setContentView(view);

    }

    private void extract(String pwd) {
        RequestParams params = new RequestParams();
        // All amounts go as strings in hundredths; "0.01" matches the multiplier used for
        // discountCash, and arrivalCash is price minus discountCash, e.g. 1234 - 12 = 1222.
        params.put("cash", price + "");
        params.put("discount", "0.01");
        params.put("discountCash", discountCash + "");
        params.put("arrivalCash", (price - discountCash) + "");
        params.put("payWay", payWay);
        params.put("userAccount", userAccount);
        params.put("password", pwd);
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The password dialog is dismissed before the success dialog opens; on failure it
                // stays open for another try.
                pwdDialog.dismiss();
                dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_tx);
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }

        };
        RequestCenter.extract(listener, params);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only logs; all shaping happens in the two callbacks below.
        Log.e(TAG, "beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cuts digits past two decimals: for "1.234" the dot is at 1 and 5 - 1 - 1 = 3 > 2, so the
        // text becomes "1.23" and the cursor moves to the end.
        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                extract_et.setText(s);
                extract_et.setSelection(s.length());
            }
        }
        // A lone "." becomes "0." with the cursor after it, at index 2.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            extract_et.setText(s);
            extract_et.setSelection(2);
        }
        // A leading zero not followed by a dot collapses the field to "0", so "05" becomes "0";
        // the return skips further checks on the stale s.
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                extract_et.setText(s.subSequence(0, 1));
                extract_et.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().length() > 0) {
            // Preview in double on the field's text: 12.34 - 0.1234 = 12.2166, then shown through
            // df; an empty field shows the fixed zero text.
            double cash = Double.parseDouble(extract_et.getText().toString());
            cash = cash - cash * 0.01;
            extract_arrival_account_tv.setText("实际到账: " + df.format(cash));
        } else {
            extract_arrival_account_tv.setText("实际到账: 0.00");
        }
    }

    @Override
    public void onClickDiagCancel() {
        dialog.cancel();
        finish();
    }
}
