/*
 * Lets the user pick people to invite from a paged friend list fetched through
 * RequestCenter.getTrystFriends, leaving out anyone already in the "persons" JSON passed in by the
 * caller. initView reads the caller's extras, wires the list and adapter, then loads page 1.
 * onRefresh and onLoadMore reset or advance page before calling getTrystFriends again, whose
 * success handler replaces or appends to datas. clickItem toggles each row's "isSelect" flag
 * against maxPerson, and checkData turns the flagged rows into invitee objects returned with
 * result code 1003. A search screen started for request 1000 can also return a selection, which is
 * passed straight back to the caller.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.AddTrystPersonAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.xlistview.XListView;
import pub.benxian.core.util.system.ToastUtil;

public class AddTrystPersonActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,AddTrystPersonAdapter.OnAddTrystPersonAdapterListener {
    private NavigationWitColorView add_person_bar;
    private ImageView add_person_empty;
    /**
     * Invitees the caller already chose, each keyed by "inviteeId"; used both to hide those users
     * from the list and to seed selectNum.
     */
    private JSONArray persons;
    private XListView add_person_list;
    /**
     * Rows shown by the adapter; every row carries an added "isSelect" flag that clickItem toggles
     * and checkData reads.
     */
    private JSONArray datas;
    private AddTrystPersonAdapter adapter;
    /**
     * Page count reported by the server, compared with page to decide whether pull-to-load-more
     * stays enabled.
     */
    private int total;
    private int maxPerson;
    /**
     * Counts earlier picks plus rows ticked here, so the limit covers both; for example maxPerson
     * 3 with one entry in persons leaves room for two more ticks.
     */
    private int selectNum = 0;

    /**
     * 1-based page number sent with each request; page 1 replaces the list, later pages append to
     * it.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tryst_person);
        // The loading overlay is closed in every callback of getTrystFriends, including failure
        // and token expiry.
        Loader.showLoading(context,getApplication());
        initView();
    }

    private void initView() {
        maxPerson = getIntent().getIntExtra("maxPerson",0);
        // A missing extra falls back to an empty array, so the later size() calls and loops always
        // have an array to work on.
        persons = JSONArray.parseArray(getIntent().getStringExtra("persons"));
        if (persons == null) {
            persons = new JSONArray();
        }
        selectNum = persons.size();
        add_person_bar = findViewById(R.id.add_person_bar);
        add_person_bar.setTitle("添加被约方");
        add_person_bar.getRightView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.search_black), null, null, null);
        add_person_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                long currentTimeMillis = System.currentTimeMillis();
                // Ignores taps within 500 ms of the previous accepted tap, using the inherited
                // lastClickTime that onClick also updates.
                if (currentTimeMillis - lastClickTime < 500L) {
                    return;
                }
                lastClickTime = currentTimeMillis;
                // Passes the current picks and limit on to the search screen; its result comes
                // back through onActivityResult with request code 1000.
                startActivityForResult(new Intent(context, SearchActivity.class).putExtra("persons",persons.toString()).putExtra("searchType",DataConstants.SEARCH_OTHER_TYPE).putExtra("maxPerson",maxPerson),DataConstants.REQUEST_CODE);
            }
        });
        add_person_empty = findViewById(R.id.add_person_empty);
        add_person_list = findViewById(R.id.add_person_list);
        // Load-more starts off and is turned on only after a response shows that more pages
        // remain.
        add_person_list.setPullLoadEnable(false);
        add_person_list.setXListViewListener(this);
        add_person_list.setFooterDividersEnabled(false);
        add_person_list.setEmptyView(add_person_empty);
        datas = new JSONArray();
        adapter = new AddTrystPersonAdapter(datas,activity, true);
        adapter.setOnAddTrystPersonAdapterListener(this);
        add_person_list.setAdapter(adapter);

        findViewById(R.id.add_person_btn).setOnClickListener(this);
        //添加被约方
        getTrystFriends();
    }

    private void getTrystFriends() {
        RequestCenter.getTrystFriends(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Expects data.pages and data.records; this page's records are filtered and
                // flagged before they reach the adapter.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                total = jsonObject.getJSONObject("data").getInteger("pages");
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");

                // Collects the matching rows first and removes them afterwards, so the index loop
                // over jsonArray is not disturbed by removals.
                JSONArray rem = new JSONArray();
                for (int i=0;i<persons.size();i++) {
                    String uid = persons.getJSONObject(i).getString("inviteeId");
                    for (int j=0;j<jsonArray.size();j++) {
                        if (uid.equals(jsonArray.getJSONObject(j).getString("uid"))) {
                            rem.add(jsonArray.getJSONObject(j));
                            break;
                        }
                    }
                }
                for (int i=0;i<rem.size();i++) {
                    jsonArray.remove(rem.getJSONObject(i));
                }

                for (int i=0;i<jsonArray.size();i++) {
                    // Every remaining row starts unselected, since earlier picks were already
                    // removed above.
                    jsonArray.getJSONObject(i).put("isSelect",false);
                }

                // A refresh (page 1) discards the old list by pointing datas at the new array, so
                // the adapter is handed the new reference each time.
                if (page == 1) {
                    datas = jsonArray;
                    selectNum = persons.size();
                }else{
                    datas.addAll(jsonArray);
                }
                if (datas == null) {
                    datas = new JSONArray();
                }
                adapter.setDatas(datas);

                add_person_list.stopRefresh();
                add_person_list.stopLoadMore();
                // For example, with 3 pages in total, loading page 2 keeps load-more on, while
                // loading page 3 turns it off.
                if (total > page){
                    add_person_list.setPullLoadEnable(true);
                } else {
                    add_person_list.setPullLoadEnable(false);
                }
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object failureObj) {
                OkHttpException e=(OkHttpException)failureObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
                if (page > 1) {
                    page--;
                }
                add_person_list.stopRefresh();
                add_person_list.stopLoadMore();
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object failureObj) {
                Loader.stopLoading();
                add_person_list.stopRefresh();
                add_person_list.stopLoadMore();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },page+"");
    }

    @Override
    public void onRefresh() {
        page=1;
        getTrystFriends();
    }

    @Override
    public void onLoadMore() {
        page++;
        getTrystFriends();
    }

    @Override
    public void clickItem(int position) {
        Log.e(TAG, "clickItem");
        // Unticking always frees a slot; ticking is refused with a toast once selectNum reaches
        // maxPerson.
        boolean isSelect = datas.getJSONObject(position).getBoolean("isSelect");
        if (isSelect) {
            datas.getJSONObject(position).put("isSelect",false);
            selectNum--;
        }else{
            if (selectNum == maxPerson) {
                ToastUtil.showToast(context,"最多可选择"+maxPerson+"位");
                return;
            }
            String uid = datas.getJSONObject(position).getString("uid");
            // The row is ticked only when the loop reaches the last entry of persons without a
            // match; a match shows a toast and stops the loop, leaving the row unticked. With an
            // empty persons list the row is ticked directly.
            if (persons.size()>0) {
                for (int i=0;i<persons.size();i++) {
                    if (persons.getJSONObject(i).getString("inviteeId").equals(uid)) {
                        ToastUtil.showToast(context,"该用户已选择过");
                        break;
                    }
                    if (i == persons.size() - 1) {
                        selectNum++;
                        datas.getJSONObject(position).put("isSelect",true);
                    }
                }
            }else{
                selectNum++;
                datas.getJSONObject(position).put("isSelect",true);
            }
        }
        // Handing datas back makes the adapter redraw the changed flag.
        adapter.setDatas(datas);
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500L) {
            return ;
        }
        lastClickTime = currentTimeMillis;
        switch (v.getId()) {
            case R.id.add_person_btn:
                checkData();
                break;
        }
    }

    /**
     * Maps each ticked row from the server's field names (uid, nickname, headImageUrl) to the
     * invitee field names the caller expects, then returns them with result code 1003 and closes.
     */
    private void checkData () {
        JSONArray selectArray = new JSONArray();
        for (int i=0;i<datas.size();i++) {
            boolean isSelect = datas.getJSONObject(i).getBoolean("isSelect");
            if (isSelect) {
                JSONObject selectObject = new JSONObject();
                selectObject.put("inviteeId",datas.getJSONObject(i).getString("uid"));
                selectObject.put("inviteeName",datas.getJSONObject(i).getString("nickname"));
                selectObject.put("inviteeHeadImageUrl",datas.getJSONObject(i).getString("headImageUrl"));
                selectObject.put("searchFriendType",datas.getJSONObject(i).getString("searchFriendType"));
                selectObject.put("searchFriendTheme",datas.getJSONObject(i).getString("searchFriendTheme"));
                selectObject.put("introduce",datas.getJSONObject(i).getString("introduce"));
                selectArray.add(selectObject);
            }
        }
        // Reuses the launching intent to carry the result; if nothing is ticked, an empty array is
        // returned.
        Intent intent = getIntent();
        intent.putExtra("selectArray",selectArray.toString());
        setResult(1003,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A selection made on the search screen (result 1003) is passed unchanged to this screen's
        // caller, bypassing this list.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1003) {
            Intent intent = getIntent();
            intent.putExtra("selectArray",data.getStringExtra("selectArray"));
            setResult(1003,intent);
            finish();
        }
    }
}
