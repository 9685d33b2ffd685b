/*
 * Shows the details of one finished or stopped date and lets the user act on it. The date id comes
 * from the intent. Every onStart shows the loader and requests the date again, and showSuccessView
 * fills the views from the returned data object. It also picks the status text and colour and
 * decides whether the report and evaluate buttons appear. For status DS09-1 it computes a
 * 30-minute deadline from stopApplyTime and opens a countdown dialog whose buttons answer the stop
 * request with "Y" or "N". The click handler, the dialog request and the deadline calculation all
 * read the shared data field, so they rely on a successful load first.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import pub.benxian.app.widget.CustomDigitalClock;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.date.DateUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class TyrstEndActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tyrstId comes from the intent and is reused as the id for the info request, the report
     * screen and the evaluation screen. status holds the server status code from the last load.
     */
    private String tyrstId, status;
    private CircleImageView end_tryst_head, end_invitee_head;
    private TextView end_state_text, end_tryst_type_text, end_tryst_theme_text, end_tryst_duration_text,
            end_tryst_time_text, end_tryst_address_text, end_tryst_pay_type_text, end_tryst_max_person,
            end_tryst_trystDeposit_text, end_tryst_inviteeDeposit_text, end_tryst_gift_text;
    private NavigationWitColorView end_bar;
    /**
     * Response payload from the last successful getTrystInfo; it is null until the first response
     * arrives.
     */
    private JSONObject data;
    private RelativeLayout end_btn_layout;
    private LinearLayout end_tow_btn_layout;
    private TextView end_show_btn;
    /**
     * Deadline in milliseconds for answering a stop request. creatTime sets it just before the
     * forgive dialog is shown.
     */
    private long endTime;
    private Dialog forgiveDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_end);
        initView();
    }

    private void initView() {
        tyrstId = getIntent().getStringExtra("tyrstId");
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
        end_invitee_head = findViewById(R.id.end_invitee_head);
        end_invitee_head.setOnClickListener(this);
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
        findViewById(R.id.end_refuse_btn).setOnClickListener(this);
        findViewById(R.id.end_sure_btn).setOnClickListener(this);

        end_btn_layout = findViewById(R.id.end_btn_layout);
        end_tow_btn_layout = findViewById(R.id.end_tow_btn_layout);
        end_show_btn = findViewById(R.id.end_show_btn);

        // The two-button row is the one used here; the single end_show_btn is always hidden.
        end_tow_btn_layout.setVisibility(View.VISIBLE);
        end_show_btn.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so returning from the report or evaluation
        // screens reloads the date and redraws its state.
        Loader.showLoading(context, getApplication());
        getTrystInfo();
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 500 ms after the last accepted click are dropped. For example, with
        // lastClickTime at 1000, a click at 1300 is ignored, and a click at 1600 passes and
        // becomes the new reference.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 500) {
            return;
        }
        lastClickTime = currentTime;
        switch (v.getId()) {
            case R.id.end_refuse_btn:
                // The report screen receives the date id under the key "inviteeId".
                startActivity(new Intent(context, ReportActivity.class).putExtra("inviteeId", tyrstId));
                break;
            case R.id.end_sure_btn:
                // On the first comment the rules page opens first with request code 1000.
                // onActivityResult moves on to evaluation only if that page returns 1007.
                if (BenXianPreferences.getFirstComment()) {
                    startActivityForResult(new Intent(context, FirstAgreementActivity.class)
                            .putExtra("title", "评价系统规则")
                            .putExtra("type", "3")
                            .putExtra("url", "https://agree.example/%E8%AF%84%E4%BB%B7%E7%B3%BB%E7%BB%9F%E4%BD%BF%E7%94%A8%E8%A7%84%E5%88%99.html"), DataConstants.REQUEST_CODE);
                } else {
                    startActivity(new Intent(context, EvaluateActivity.class).putExtra("inviteeId", tyrstId));
                }
                break;
            case R.id.end_invitee_head:
                // Reads inviteeUid from the loaded data, so this depends on getTrystInfo having
                // succeeded.
                startActivity(new Intent(context, FriendActivity.class).putExtra("uid", data.getString("inviteeUid")));
                break;
        }
    }

    private void getTrystInfo() {
        RequestCenter.getTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                data = jsonObject.getJSONObject("data");
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                // A failed load closes the screen after the toast, since nothing can be shown
                // without data.
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                // The token dialog is shown instead of finishing, which leaves the screen as it
                // is.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId);
    }

    private void showSuccessView() {
        // Read before the switch below; every view in this method is filled from the same data
        // object.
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
        // Deposits arrive as integers scaled by 100 and are multiplied by 0.01 before formatting;
        // for example, 2550 becomes 25.5 before df.format. The raw integer is kept because the
        // status switch also checks whether either deposit is zero.
        int trystDeposit = data.getInteger("trystDeposit");
        end_tryst_trystDeposit_text.setText(df.format(trystDeposit * 0.01));
        int inviteeDeposit = data.getInteger("inviteeDeposit");
        end_tryst_inviteeDeposit_text.setText(df.format(inviteeDeposit * 0.01));
        // An absent or empty giftDtos value shows the no-gift text. Otherwise only the first
        // gift's name and count are shown, as "name x count".
        if (StringUtils.isEmpty(data.getString("giftDtos")) || data.getJSONArray("giftDtos").isEmpty()) {
            end_tryst_gift_text.setText("没有礼物");
        } else {
            String giftName = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftName");
            String giftNumber = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftNumber");
            end_tryst_gift_text.setText(giftName + " x " + giftNumber);
        }
        // Status codes not listed here leave the state text and button row as the layout defines
        // them.
        switch (status) {
            case "DS071":
                end_state_text.setText("约会成功!");
                end_state_text.setTextColor(Color.parseColor("#1cc125"));
                // The button row (report and evaluate) appears only when both sides paid a
                // deposit; if either deposit is 0 it is hidden.
                if (trystDeposit == 0 || inviteeDeposit == 0) {
                    end_btn_layout.setVisibility(View.GONE);
                } else {
                    end_btn_layout.setVisibility(View.VISIBLE);
                }
                break;
            case "DS08-1":
                end_state_text.setText("约会方申请中止");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS08":
                end_state_text.setText("约会方中止约会");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS09-1":
                end_state_text.setText("被约方申请中止");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                // creatTime must run before showForgiveDialog, because the dialog's clock reads
                // endTime.
                creatTime();
                showForgiveDialog();
                break;
            case "DS09":
                end_state_text.setText("被约方中止约会");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS10":
                end_state_text.setText("超时,系统中止");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS11":
                end_state_text.setText("约会成功!");
                // DS11 uses the same text and button rule as DS071, but with the red colour.
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                if (trystDeposit == 0 || inviteeDeposit == 0) {
                    end_btn_layout.setVisibility(View.GONE);
                } else {
                    end_btn_layout.setVisibility(View.VISIBLE);
                }
                break;
            case "DS12":
                end_state_text.setText("约会方拒绝");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS13":
                end_state_text.setText("被约会方拒绝");
                end_state_text.setTextColor(Color.parseColor("#ff7171"));
                end_btn_layout.setVisibility(View.GONE);
                break;
            case "DS16":
                end_state_text.setText("约会成功!");
                end_state_text.setTextColor(Color.parseColor("#1cc125"));
                // DS16 shows success in green but never shows the button row, whatever the
                // deposits are.
                end_btn_layout.setVisibility(View.GONE);
                break;
        }

        // The loader stops only after all views are filled; by then the forgive dialog may already
        // be showing.
        Loader.stopLoading();
    }

    private void showForgiveDialog() {
        // The dialog ignores back presses and outside touches. It closes only through its close
        // icon, its two answer buttons or the end of the countdown.
        if (forgiveDialog != null && forgiveDialog.isShowing()) {
            forgiveDialog.dismiss();
        }
        final Dialog dialog = new Dialog(context);
        forgiveDialog = dialog;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_forgive, null);
        CustomDigitalClock forgive_time = view.findViewById(R.id.forgive_time);
        forgive_time.setEndTime(endTime);
        forgive_time.setClockListener(new CustomDigitalClock.ClockListener() {
            @Override
            public void remainFiveMinutes() {
            }
            @Override
            public void timeEnd() {
                // When the countdown reaches endTime, the dialog closes without sending an answer
                // and flags a full refresh for other screens.
                dialog.cancel();
                DataConstants.isRefreshAll = true;
            }
        });
        TextView cancel = view.findViewById(R.id.dialog_tbtn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Cancel answers the stop request with "N"; the sure button below sends "Y".
                partyStopInviteeApply("N");
            }
        });
        ImageView forgive_close = view.findViewById(R.id.forgive_close);
        forgive_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only hides the dialog; no answer is sent.
                dialog.cancel();
            }
        });
        TextView sure = view.findViewById(R.id.dialog_tbtn_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                partyStopInviteeApply("Y");
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Called before show and before the content view is set, because window features cannot be
        // requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width is set after show so the attributes apply to the created window; the factor
        // 1.0 makes it the full display width.
        p.width = (int) (display.getWidth() * 1.0);
        dialog.getWindow().setAttributes(p);
        // The content view is attached last, after the window size has been set.
        dialog.getWindow().setContentView(view);
    }

    /**
     * isForgive is sent as given, together with stopId from the loaded data. On success the screen
     * closes, and DataConstants.isRefreshAll tells other screens to reload.
     */
    private void partyStopInviteeApply(final String isForgive) {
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
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, data.getString("stopId"), isForgive);
    }

    private void creatTime() {
        // DateUtil.date2TimeStamp turns stopApplyTime into a numeric string, which is then parsed;
        // a non-numeric result throws NumberFormatException.
        long startTime = Long.parseLong(DateUtil.date2TimeStamp(data.getString("stopApplyTime")));
        // Adds 30 minutes in milliseconds: 1000 × 60 × 30 = 1,800,000, so a stop applied at
        // timestamp T must be answered by T + 1,800,000.
        endTime = startTime + 1000 * 60 * 30;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the rules page started with code 1000; any result other than 1007 leaves
        // the user on this screen.
        if (requestCode == DataConstants.REQUEST_CODE) {
            if (resultCode == 1007) {
                startActivity(new Intent(context, EvaluateActivity.class).putExtra("inviteeId", tyrstId));
            }
        }
    }
}
