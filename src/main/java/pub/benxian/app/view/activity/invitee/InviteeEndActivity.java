/*
 * Shows the invitee's view of one date that has already ended. onCreate shows a loader, and
 * initView binds the views and requests the details for the id passed in the Intent. The
 * response's data object is kept in a field, and showSuccessView fills the rows from it and
 * chooses a status label. For status "DS08-1" it also computes a 30-minute deadline and opens a
 * countdown dialog whose buttons answer the stop request through partyStopInviteeApply. The
 * comment button calls getComment, which opens either a shared "no comment" dialog (closed later
 * through onClickDiagCancel) or showCommentDialog.
 */
package pub.benxian.app.view.activity.invitee;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.widget.CustomDigitalClock;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.date.DateUtil;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 被约主页 - 已结束约会
 */
public class InviteeEndActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {
    /**
     * Replaced with a new Dialog on each "no comment" result in getComment and cancelled by
     * onClickDiagCancel. It stays null until the first such result.
     */
    private Dialog noDialog;
    private NavigationWitColorView end_bar;
    private TextView end_state_text, end_tryst_type_text, end_tryst_theme_text, end_tryst_duration_text, end_tryst_time_text, end_tryst_address_text, end_tryst_pay_type_text, end_tryst_max_person, end_tryst_trystDeposit_text, end_tryst_inviteeDeposit_text, end_tryst_gift_text;

    private CircleImageView end_tryst_head, end_invitee_head;
    /**
     * The "data" object from the getTrystInfo response. It is null until that request succeeds,
     * and the head click, creatTime and partyStopInviteeApply all read it.
     */
    private JSONObject data;
    /**
     * tyrstId comes from the Intent extra "tyrstId" and is sent unchanged to both getTrystInfo and
     * getComment. status is copied from data in showSuccessView.
     */
    private String tyrstId, status;
    private RelativeLayout end_tryst_trystDeposit_layout, end_tryst_inviteeDeposit_layout, end_tryst_gift_layout, end_btn_layout;

    /**
     * Absolute deadline in milliseconds for the stop-request countdown. Only creatTime sets it,
     * and that happens only for status "DS08-1".
     */
    private long endTime;

    private TextView end_show_btn;//显示评论按钮
    private LinearLayout end_tow_btn_layout;

    /**
     * Registered with this activity as its listener, so the dialogs it shows call back into
     * onClickDiagCancel.
     */
    private BenXianDialogs dialogs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_end);

        // The loader stays up across the asynchronous request. It is stopped at the end of
        // showSuccessView or in the getTrystInfo failure and token callbacks.
        Loader.showLoading(context, getApplication());

        initView();
    }

    private void initView() {
        tyrstId = getIntent().getStringExtra("tyrstId");

        dialogs = new BenXianDialogs();
        dialogs.setOnBenXianDialogListener(this);

        end_bar = findViewById(R.id.end_bar);
        end_bar.setTitle("约会详情");
        end_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        end_tryst_head = findViewById(R.id.end_tryst_head);
        end_tryst_head.setOnClickListener(this);
        end_invitee_head = findViewById(R.id.end_invitee_head);

        end_state_text = findViewById(R.id.end_state_text);
        end_tryst_type_text = findViewById(R.id.end_tryst_type_text);
        end_tryst_theme_text = findViewById(R.id.end_tryst_theme_text);
        end_tryst_duration_text = findViewById(R.id.end_tryst_duration_text);
        end_tryst_time_text = findViewById(R.id.end_tryst_time_text);
        end_tryst_address_text = findViewById(R.id.end_tryst_address_text);
        end_tryst_pay_type_text = findViewById(R.id.end_tryst_pay_type_text);
        end_tryst_max_person = findViewById(R.id.end_tryst_max_person);

        end_tryst_trystDeposit_text = findViewById(R.id.end_tryst_trystDeposit_text);
        end_tryst_inviteeDeposit_text = findViewById(R.id.end_tryst_inviteeDeposit_text);
        end_tryst_gift_text = findViewById(R.id.end_tryst_gift_text);

        end_tryst_trystDeposit_layout = findViewById(R.id.end_tryst_trystDeposit_layout);//发起约会支付的保证金
        end_tryst_inviteeDeposit_layout = findViewById(R.id.end_tryst_inviteeDeposit_layout);//被约方保证金
        end_tryst_gift_layout = findViewById(R.id.end_tryst_gift_layout);//赠送礼物

        findViewById(R.id.end_refuse_btn).setOnClickListener(this);
        findViewById(R.id.end_sure_btn).setOnClickListener(this);

        end_btn_layout = findViewById(R.id.end_btn_layout);

        end_tow_btn_layout = findViewById(R.id.end_tow_btn_layout);
        end_show_btn = findViewById(R.id.end_show_btn);

        // The two-button row is always hidden on this screen, so the comment button is the only
        // action offered at the bottom.
        end_tow_btn_layout.setVisibility(View.GONE);
        end_show_btn.setVisibility(View.VISIBLE);

        end_show_btn.setOnClickListener(this);


        // The request is asynchronous, so every details view stays empty until showSuccessView
        // runs on success.
        getTrystInfo();
    }


    @Override
    public void onClick(View v) {
        // Taps that come within 500 ms of the last accepted tap are dropped. For example, an
        // accepted tap at 1000 ms followed by a tap at 1300 ms gives 300 < 500, so the second tap
        // is ignored.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return;
        }
        lastClickTime = time;

        switch (v.getId()) {
            case R.id.end_show_btn://显示评论

                // Each getComment callback stops this loader, whatever the outcome.
                Loader.showLoading(context, getApplication());

                getComment();//获取评论

                break;

            case R.id.end_tryst_head:

                // Opens the initiator's profile, passing the "trystUid" taken from the loaded
                // details.
                startActivity(new Intent(context, FriendActivity.class).putExtra("uid", data.getString("trystUid")));
                break;
        }
    }


    /**
     * 获取约会详情
     */
    private void getTrystInfo() {
        RequestCenter.getTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response object is parsed from its string form, and only its "data" object
                // is kept for later use.
                JSONObject response = JSONObject.parseObject(responseObj.toString());
                data = response.getJSONObject("data");
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed load closes the screen after the toast, because there is nothing to
                // display.
                Loader.stopLoading();
                OkHttpException fail = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, fail.getEmsg().toString());
                finish();
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                // When the token is invalid, the screen stays open behind the dialog.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId);
    }



    /**
     * 显示约会详情数据，并根据情况显示按钮
     */
    private void showSuccessView() {
        status = data.getString("status");
        Glide.with(context).load(data.getString("trystUrl")).into(end_tryst_head);
        Glide.with(context).load(data.getString("inviteeUrl")).into(end_invitee_head);

        end_tryst_type_text.setText(data.getString("type"));
        end_tryst_theme_text.setText(data.getString("subject"));
        end_tryst_duration_text.setText(data.getString("duration"));
        end_tryst_time_text.setText(data.getString("trystTime"));
        end_tryst_address_text.setText(data.getString("address"));
        end_tryst_pay_type_text.setText(data.getString("payType"));
        end_tryst_max_person.setText(data.getString("limitNumber"));


        // Deposits arrive as integers in hundredths and are shown multiplied by 0.01 through df.
        // For example, 1500 becomes 15.0 before formatting. A value of 0 hides the whole row.
        int trystDeposit = data.getInteger("trystDeposit");
        if (trystDeposit == 0) {
            end_tryst_trystDeposit_layout.setVisibility(View.GONE);
        } else {
            end_tryst_trystDeposit_layout.setVisibility(View.VISIBLE);
            end_tryst_trystDeposit_text.setText(df.format(((double) trystDeposit) * 0.01));
        }

        int inviteeDeposit = data.getInteger("inviteeDeposit");
        if (inviteeDeposit == 0) {
            end_tryst_inviteeDeposit_layout.setVisibility(View.GONE);
        } else {
            end_tryst_inviteeDeposit_layout.setVisibility(View.VISIBLE);
            end_tryst_inviteeDeposit_text.setText(df.format(((double) inviteeDeposit) * 0.01));
        }

        // A missing or empty "giftDtos" hides the gift row. Otherwise only the first element is
        // shown, as "giftName x giftNumber"; for example, name "Rose" and number "3" give "Rose x
        // 3".
        if (StringUtils.isEmpty(data.getString("giftDtos")) || data.getJSONArray("giftDtos").isEmpty()) {
            end_tryst_gift_text.setText("没有礼物");
            end_tryst_gift_layout.setVisibility(View.GONE);
        } else {
            end_tryst_gift_layout.setVisibility(View.VISIBLE);
            String giftName = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftName");
            String giftNumber = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftNumber");
            end_tryst_gift_text.setText(giftName + " x " + giftNumber);
        }


        // Each status code sets the label text and colour. A code not listed here leaves the label
        // and the button row as the layout defines them.
        switch (status) {

            case "DS071":
                end_state_text.setText("约会成功!");
                end_state_text.setTextColor(Color.parseColor("#1cc125"));

                // For a successful date, the button row appears only when both deposits are
                // non-zero. If either is 0, it is hidden.
                if (trystDeposit != 0 && inviteeDeposit != 0) {//双方都有费用
                    end_btn_layout.setVisibility(View.VISIBLE);
                } else {//费用为空
                    end_btn_layout.setVisibility(View.GONE);
                }
                break;
            case "DS08-1"://发起方申请终止
                end_state_text.setText("约会方申请中止");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);

                // creatTime must run first, because showForgiveDialog hands endTime to the clock.
                creatTime();
                showForgiveDialog();
                break;
            case "DS08"://发起方中止
                end_state_text.setText("约会方中止约会");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS09-1"://被约方申请中止
                end_state_text.setText("被约方申请中止");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS09"://被约方中止
                end_state_text.setText("被约方中止约会");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS10"://超时,系统终止
                end_state_text.setText("超时,系统中止");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS11":
                end_state_text.setText("约会成功!");
                // Unlike "DS071" and "DS16", this success state uses the red colour.
                end_state_text.setTextColor(Color.parseColor("#ff7171"));

                if (trystDeposit != 0 && inviteeDeposit != 0) {//双方都有费用
                    end_btn_layout.setVisibility(View.VISIBLE);
                } else {//费用为空
                    end_btn_layout.setVisibility(View.GONE);
                }

                break;
            case "DS12"://发起方拒绝
                end_state_text.setText("约会方拒绝");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS13"://被约方拒绝
                end_state_text.setText("被约会方拒绝");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS16":
                end_state_text.setText("约会成功!");
                end_state_text.setTextColor(Color.parseColor("#1cc125"));

                if (trystDeposit != 0 && inviteeDeposit != 0) {//双方都有费用
                    end_btn_layout.setVisibility(View.VISIBLE);
                } else {//费用为空
                    end_btn_layout.setVisibility(View.GONE);
                }
                break;
        }

        // Runs only after every view has been filled, so the loader covers the whole render.
        Loader.stopLoading();
    }


    /**
     * 被约方 结束中止 页面
     */
    private void showForgiveDialog() {
        // A fresh dialog is built each time, and its listeners capture this local reference.
        final Dialog dialog = new Dialog(context);
        View dig_view = LayoutInflater.from(activity).inflate(R.layout.dialog_forgive, null);

        CustomDigitalClock clock = dig_view.findViewById(R.id.forgive_time);
        // The clock counts down to endTime. When it reaches zero, the dialog is cancelled without
        // sending an answer and the global refresh flag is set.
        clock.setEndTime(endTime);
        clock.setClockListener(new CustomDigitalClock.ClockListener() {
            @Override
            public void remainFiveMinutes() {
            }

            @Override
            public void timeEnd() {
                dialog.cancel();
                DataConstants.isRefreshAll = true;
            }
        });


        // The cancel button sends "N", the sure button sends "Y", and the close icon only
        // dismisses the dialog without replying.
        dig_view.findViewById(R.id.dialog_tbtn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                partyStopInviteeApply("N");
            }
        });
        dig_view.findViewById(R.id.forgive_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dig_view.findViewById(R.id.dialog_tbtn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                partyStopInviteeApply("Y");
            }
        });

        // A transparent background and no title. With cancelling disabled for both back and
        // outside touches, only the three buttons or the timer can close the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);//点击其他地方不消失
        // The width is set after show(), to the full display width (factor 1). The custom content
        // view is attached only after that.
        dialog.show();

        //获得窗口句柄
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获得属性
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        //设置属性
        lp.width = (int) (1 * display.getWidth()); // 宽度为屏幕宽度
        dialog.getWindow().setAttributes(lp);

        //加载自定义布局
        dialog.getWindow().setContentView(dig_view);
    }

    /**
     * 约会中止确认
     */
    private void partyStopInviteeApply(String type) {
        // Both values are logged at error level before the request is sent.
        Log.e(TAG, "stopId " + data.getString("stopId"));
        Log.e(TAG, "type " + type);

        // On success, sets the refresh flag and closes the screen. On failure, a toast is shown
        // and the screen stays open, but the dialog is already gone.
        RequestCenter.partyStopInviteeApply(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "操作成功");
                DataConstants.isRefreshAll = true;
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException fail = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, fail.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, data.getString("stopId"), type);
    }


    /**
     * Converts "stopApplyTime" through DateUtil.date2TimeStamp into a millisecond string, then
     * adds 30 minutes (1,800,000 ms). For example, a stamp of 1,000,000 gives an endTime of
     * 2,800,000.
     */
    private void creatTime() {
        String cutDate = data.getString("stopApplyTime");
        long ss = Long.parseLong(DateUtil.date2TimeStamp(cutDate));//毫秒

        endTime = ss + 30 * 60 * 1000;
    }


    private void getComment() {
        RequestCenter.getComment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A missing or empty "data", or an empty "typeCode", both lead to the same
                // image-only "no comment" dialog.
                JSONObject json = JSONObject.parseObject(responseObj.toString());

                Loader.stopLoading();
                if (StringUtils.isEmpty(json.getString("data"))) {
                    // Assigning a new Dialog to the field means onClickDiagCancel always cancels
                    // the most recent one.
                    noDialog = new Dialog(context);
                    dialogs.showToastDialog(activity, noDialog, R.mipmap.dialog_no_comment);
                } else {
                    // This local object shadows the activity's data field and holds only the
                    // comment.
                    JSONObject data = json.getJSONObject("data");

                    if (StringUtils.isEmpty(data.getString("typeCode"))) {
                        noDialog = new Dialog(context);
                        dialogs.showToastDialog(activity, noDialog, R.mipmap.dialog_no_comment);
                    } else {
                        showCommentDialog(data);
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException fail = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, fail.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId);
    }

    /**
     * 评论
     */
    private void showCommentDialog(final JSONObject data) {
        final Dialog dialog = new Dialog(context);
        View dig_view = LayoutInflater.from(activity).inflate(R.layout.dialog_comment, null);
        ImageView img = dig_view.findViewById(R.id.dialog_comment_img);

        // "Y", "M" and "N" each select a different rating image. Any other code leaves the
        // layout's default image.
        switch (data.getString("typeCode")) {
            case "Y":
                img.setImageResource(R.mipmap.good_comment);
                break;
            case "M":
                img.setImageResource(R.mipmap.in_comment);
                break;
            case "N":
                img.setImageResource(R.mipmap.low_comment);
                break;
        }
        ((TextView) dig_view.findViewById(R.id.dialog_comment_text)).setText(data.getString("typeName"));
        ((TextView) dig_view.findViewById(R.id.dialog_comment_desc)).setText(data.getString("value"));

        // The sure button is the only way to close this dialog, because back and outside touches
        // are disabled below.
        dig_view.findViewById(R.id.dialog_comment_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);//点击其他地方不消失
        // As with the stop dialog, the full-width size and the content view are applied after
        // show().
        dialog.show();

        //获得窗口句柄
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获得属性
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        //设置属性
        lp.width = (int) (1 * display.getWidth()); // 宽度为屏幕宽度
        dialog.getWindow().setAttributes(lp);

        //加载自定义布局
        dialog.getWindow().setContentView(dig_view);
    }

    @Override
    public void onClickDiagCancel() {
        // Called from BenXianDialogs for the dialog built in getComment. It relies on noDialog
        // having been set by a "no comment" result.
        noDialog.cancel();
    }
}
