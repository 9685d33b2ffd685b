package pub.benxian.app.view.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MsgAdapter;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.xlistview.XListView;
import pub.benxian.core.util.system.ToastUtil;

public class MessageListActivity extends BaseActivity implements XListView.IXListViewListener {

    private NavigationWitColorView msg_list_bar;
    private ImageView msg_list_no_layout;
    private XListView msg_list_list;
    private String title;
    private String type;

    private MsgAdapter adapter;
    private JSONArray datas;
    private int page = 1;
    private int total;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        initView();
        getMsgList();
    }


    private void initView() {
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        msg_list_bar = findViewById(R.id.msg_list_bar);
        msg_list_bar.setTitle(title);
        msg_list_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        msg_list_no_layout = findViewById(R.id.msg_list_no_layout);

        datas = new JSONArray();
        adapter = new MsgAdapter(context, datas);
        msg_list_list = findViewById(R.id.msg_list_list);
        msg_list_list.setPullLoadEnable(false);
        msg_list_list.setXListViewListener(this);
        msg_list_list.setFooterDividersEnabled(false);
        msg_list_list.setAdapter(adapter);
        msg_list_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position includes the list header, hence the offset
                startActivity(new Intent(context,MessageDetailsActivity.class).putExtra("data",datas.getJSONObject(position - 1).toString()));
                datas.getJSONObject(position - 1).put("read",1);
                adapter.setDatas(datas);
            }
        });
    }


    private void getMsgList() {
        RequestCenter.getMsgList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                total = jsonObject.getJSONObject("data").getInteger("total");
                if (page == 1){
                    datas = jsonObject.getJSONObject("data").getJSONArray("records");
                }else {
                    datas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }
                if (total > datas.size()){
                    msg_list_list.setPullLoadEnable(true);
                }else {
                    msg_list_list.setPullLoadEnable(false);
                }
                msg_list_list.stopRefresh();
                msg_list_list.stopLoadMore();
                adapter.setDatas(datas);
                if (datas.size() > 0){
                    msg_list_list.setVisibility(View.VISIBLE);
                    msg_list_no_layout.setVisibility(View.GONE);
                }else {
                    msg_list_list.setVisibility(View.GONE);
                    msg_list_no_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                if (page > 1){
                    page--;
                }
                msg_list_list.stopRefresh();
                msg_list_list.stopLoadMore();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                msg_list_list.stopRefresh();
                msg_list_list.stopLoadMore();
            }
        },page+"",type);
    }

    @Override
    public void onRefresh() {
        page = 1;
        getMsgList();
    }

    @Override
    public void onLoadMore() {
        page++;
        getMsgList();
    }
}
