/*
 * The comment messages on my posts, newest first, a page at a time as the list reaches its end.
 * Once the first page has shown, the messages are marked read.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MovementMessageAdapter;
import pub.benxian.app.bean.MovementMessageBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

public class MovementMessageActivity extends BaseActivity {

    /**
     * Built with an empty list and filled by getMessageList, which replaces the list for page 1
     * and appends for later pages.
     */
    private MovementMessageAdapter mAdapter;
    /**
     * The 1-based page last requested, sent as text with the request. It moves forward before a
     * request and back after a failed one.
     */
    private int page = 1;
    /**
     * Total pages from the last response. It starts at 1, so onBottom loads nothing until the
     * first reply says there is more.
     */
    private int pages = 1;
    /**
     * True while a request is in flight, so repeated bottom events don't send the same page twice.
     */
    private boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_message);
        NavigationWitColorView movement_message_bar = findViewById(R.id.movement_message_bar);
        movement_message_bar.setTitle("评论消息");
        movement_message_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        RecyclerView movement_message_rv = findViewById(R.id.movement_message_rv);
        movement_message_rv.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MovementMessageAdapter(R.layout.item_movement_message, new ArrayList<MovementMessageBean>());
        mAdapter.bindToRecyclerView(movement_message_rv);
        movement_message_rv.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Example: with pages 3 and page 1, reaching the bottom requests page 2. If that
                // request fails, page drops back to 1, so the next bottom event asks for 2 again.
                if (!loading && page < pages) {
                    page++;
                    getMessageList();
                }
            }
        });
        // The loader is only shown for the first page, though every callback stops it.
        Loader.showLoading(context, getApplication());
        getMessageList();
    }

    private void getMessageList() {
        loading = true;
        RequestCenter.getMessageList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                loading = false;
                JSONObject data = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
                // Refreshed on every reply, so a change in the server's total takes effect at the
                // next bottom event.
                pages = data.getIntValue("pages");
                List<MovementMessageBean> records = JSONArray.parseArray(data.getString("records"), MovementMessageBean.class);
                // Marking as read happens only after the first page has been put in the list, not
                // after later pages.
                if (page == 1) {
                    mAdapter.setNewData(records);
                    changeMessageStatus();
                } else {
                    mAdapter.addData(records);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                loading = false;
                if (page > 1) {
                    page--;
                }
                // The failure object is read as an OkHttpException for its message.
                ToastUtil.showToast(context, ((OkHttpException) reasonObj).getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                loading = false;
                if (page > 1) {
                    page--;
                }
                // An expired token shows the shared re-login dialog instead of a toast.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, String.valueOf(page));
    }

    private void changeMessageStatus() {
        // The outcome of marking as read is ignored: all three callbacks are empty, so a failure
        // changes nothing on screen.
        RequestCenter.ChangeMessageStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
            }

            @Override
            public void onFailure(Object reasonObj) {
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
            }
        });
    }
}
