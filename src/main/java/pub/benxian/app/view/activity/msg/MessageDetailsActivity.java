package pub.benxian.app.view.activity.msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.listener.DisposeDataListener;

public class MessageDetailsActivity extends BaseActivity {

    private NavigationWitColorView msg_details_bar;
    private TextView msg_details_title;
    private TextView msg_details_time;
    private TextView msg_details_context;

    /**
     *
     * data {
     *   "id": "string",
     *   "title": "string",
     *   "content": "string",
     *   "sendTime": "string",
     *   "read": "string"
     * }
     */
    private JSONObject data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_details);
        initView();
    }


    private void initView() {
        data = JSONObject.parseObject(getIntent().getStringExtra("data"));
        msg_details_bar = findViewById(R.id.msg_details_bar);
        msg_details_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        msg_details_title = findViewById(R.id.msg_details_title);
        msg_details_title.setText(data.getString("title"));
        msg_details_time = findViewById(R.id.msg_details_time);
        msg_details_time.setText(data.getString("sendTime"));
        msg_details_context = findViewById(R.id.msg_details_context);
        msg_details_context.setText(data.getString("content").replace("\\n","\n"));
        if (data.getString("read").equals("0")){
            readMsg();
        }
    }

    private void readMsg() {
        RequestCenter.readMsg(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

            }

            @Override
            public void onFailure(Object reasonObj) {

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
            }
        },data.getString("id"));
    }
}
