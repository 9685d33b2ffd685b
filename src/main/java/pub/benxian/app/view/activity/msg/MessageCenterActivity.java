package pub.benxian.app.view.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class MessageCenterActivity extends BaseActivity {

    private NavigationWitColorView msg_center_bar;
    private LinearLayout msg_center_content_layout;
    private TextView msg_cneter_system_count;
    private TextView msg_cneter_system_context;
    private TextView msg_cneter_system_time;
    private TextView msg_cneter_activity_count;
    private TextView msg_cneter_activity_context;
    private TextView msg_cneter_activity_time;
    /**
     *data {
     *    "data": {
     *    "sysMessage": "string",
     *    "sysMessageCount": 0,
     *    "sysMessageTime": "string",
     *    "activeMessage": "string",
     *    "activeMessageCount": 0,
     *    "activeMessageTime": "string"
     * },
     * }
     */
    private int systemCount = 0;
    private int activityCount = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMsgCount();
    }

    private void initView() {
        msg_center_bar = findViewById(R.id.msg_center_bar);
        msg_center_bar.setTitle("消息中心");
        msg_center_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                if (ActivityCollector.activities.size() == 1) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }else {
                    finish();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
        msg_center_content_layout = findViewById(R.id.msg_center_content_layout);
        msg_cneter_system_count = findViewById(R.id.msg_cneter_system_count);
        msg_cneter_system_context = findViewById(R.id.msg_cneter_system_context);
        msg_cneter_system_time = findViewById(R.id.msg_cneter_system_time);
        findViewById(R.id.msg_cneter_system_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,MessageListActivity.class).putExtra("title","系统通知").putExtra("type","1"));
            }
        });
        msg_cneter_activity_count = findViewById(R.id.msg_cneter_activity_count);
        msg_cneter_activity_context = findViewById(R.id.msg_cneter_activity_context);
        msg_cneter_activity_time = findViewById(R.id.msg_cneter_activity_time);
        findViewById(R.id.msg_cneter_activity_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,MessageListActivity.class).putExtra("title","活动通知").putExtra("type","2"));
            }
        });
    }

    private void getMsgCount() {
        RequestCenter.getMsgCount(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                systemCount = jsonObject.getJSONObject("data").getInteger("sysMessageCount");
                if (systemCount > 0){
                    msg_cneter_system_count.setVisibility(View.VISIBLE);
                    msg_cneter_system_count.setText(""+systemCount);
                }else {
                    msg_cneter_system_count.setVisibility(View.GONE);
                }
                String msgStr = jsonObject.getJSONObject("data").getString("sysMessage");
                String timeStr = jsonObject.getJSONObject("data").getString("sysMessageTime");
                if (StringUtils.isEmpty(msgStr)){
                    msg_cneter_system_context.setText("未收到通知");
                    msg_cneter_system_time.setText("");
                }else {
                    msg_cneter_system_context.setText(msgStr);
                    msg_cneter_system_time.setText(timeStr);
                }
                activityCount = jsonObject.getJSONObject("data").getInteger("activeMessageCount");
                if (activityCount > 0){
                    msg_cneter_activity_count.setVisibility(View.VISIBLE);
                    msg_cneter_activity_count.setText(""+activityCount);
                }else {
                    msg_cneter_activity_count.setVisibility(View.GONE);
                }
                String msgStr2 = jsonObject.getJSONObject("data").getString("activeMessage");
                String timeStr2 = jsonObject.getJSONObject("data").getString("activeMessageTime");
                if (StringUtils.isEmpty(msgStr2)){
                    msg_cneter_activity_context.setText("未收到通知");
                    msg_cneter_activity_time.setText("");
                }else {
                    msg_cneter_activity_context.setText(msgStr2);
                    msg_cneter_activity_time.setText(timeStr2);
                }
                msg_center_content_layout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1003){
            int count = data.getIntExtra("count",0);
            systemCount = systemCount - count;
            if (systemCount > 0){
                msg_cneter_system_count.setVisibility(View.VISIBLE);
                msg_cneter_system_count.setText(""+systemCount);
            }else {
                msg_cneter_system_count.setVisibility(View.GONE);
            }
        }
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1004){
            int count = data.getIntExtra("count",0);
            activityCount = activityCount - count;
            if (activityCount > 0){
                msg_cneter_activity_count.setVisibility(View.VISIBLE);
                msg_cneter_activity_count.setText(""+activityCount);
            }else {
                msg_cneter_activity_count.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ActivityCollector.activities.size() == 1) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
