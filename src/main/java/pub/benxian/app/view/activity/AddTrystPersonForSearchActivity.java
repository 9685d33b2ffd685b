/*
 * Shows search results for choosing invitees. The search conditions arrive as a JSON "jsonData"
 * extra, are turned into a SearchConditionModel, and are sent page by page through
 * RequestCenter.homeSearch together with the stored location. The success handler drops users
 * already listed in the "persons" extra, flags each row unselected, and replaces or appends to
 * datas depending on page. clickItem toggles selections against maxPerson, counting earlier picks
 * too. checkData returns the ticked rows as invitee objects under result code 1003, the same shape
 * AddTrystPersonActivity passes on to its own caller.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.AddTrystPersonAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.SearchConditionModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.xlistview.XListView;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

public class AddTrystPersonForSearchActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,AddTrystPersonAdapter.OnAddTrystPersonAdapterListener {
    private NavigationWitColorView add_person_search_bar;
    private ImageView add_person_search_empty;
    /**
     * Earlier picks keyed by "inviteeId"; hides those users from the results and seeds selectNum.
     */
    private JSONArray persons;
    private XListView add_person_search_list;
    private JSONArray datas;
    private AddTrystPersonAdapter adapter;
    private int total;
    /**
     * Search conditions reused for every page; getList overwrites location and page on this object
     * before each request.
     */
    private SearchConditionModel model;
    private int maxPerson;
    /**
     * Starts at the number of earlier picks, so with maxPerson 2 and one earlier pick only one
     * more row can be ticked.
     */
    private int selectNum = 0;

    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tryst_person_search);
        Loader.showLoading(context,getApplication());
        initView();
    }

    private void initView() {
        maxPerson = getIntent().getIntExtra("maxPerson",0);
        persons = JSONArray.parseArray(getIntent().getStringExtra("persons"));
        if (persons == null) {
            persons = new JSONArray();
        }
        selectNum = persons.size();
        String jsonStr = getIntent().getStringExtra("jsonData");
        // The conditions object is rebuilt from the caller's JSON; secretRefuseAbout is then
        // forced to "on" for every search made here.
        model = JSON.toJavaObject(JSONObject.parseObject(jsonStr),SearchConditionModel.class);
        model.setSecretRefuseAbout("on");
        add_person_search_bar = findViewById(R.id.add_person_search_bar);
        add_person_search_bar.setTitle("搜索结果");
        add_person_search_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        add_person_search_empty = findViewById(R.id.add_person_search_empty);
        add_person_search_list = findViewById(R.id.add_person_search_list);
        add_person_search_list.setPullLoadEnable(false);
        add_person_search_list.setXListViewListener(this);
        add_person_search_list.setFooterDividersEnabled(false);
        add_person_search_list.setEmptyView(add_person_search_empty);
        datas = new JSONArray();
        adapter = new AddTrystPersonAdapter(datas,activity, true);
        adapter.setOnAddTrystPersonAdapterListener(this);
        add_person_search_list.setAdapter(adapter);
        // Unlike the friend list, load-more is switched on at once and is never switched off by a
        // response.
        add_person_search_list.setPullLoadEnable(true);

        findViewById(R.id.add_person_search_btn).setOnClickListener(this);
        //添加被约方
        getList();
    }


    public void getList() {
        // Location is read from preferences on each call, so a refresh or the next page uses the
        // latest stored coordinates.
        model.setLongitude(BenXianPreferences.getLongitude());
        model.setLatitude(BenXianPreferences.getLatitude());
        model.setPage(page);
        // This local string shadows the datas field, which is why the callback refers to the field
        // through the outer-class reference.
        String datas = JSON.toJSONString(model);
        RequestCenter.homeSearch(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                total = jsonObject.getJSONObject("data").getInteger("pages");
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");

                // Matches are gathered first and removed afterwards, keeping the index loop over
                // jsonArray intact.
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
                    jsonArray.getJSONObject(i).put("isSelect",false);
                }

                // Page 1 (the first load or a refresh) replaces the list; higher pages append to
                // it.
                if (page == 1) {
                    AddTrystPersonForSearchActivity.this.datas = jsonArray;
                    selectNum = persons.size();
                }else{
                    AddTrystPersonForSearchActivity.this.datas.addAll(jsonArray);
                }
                if (AddTrystPersonForSearchActivity.this.datas == null) {
                    AddTrystPersonForSearchActivity.this.datas = new JSONArray();
                }
                adapter.setDatas(AddTrystPersonForSearchActivity.this.datas);

                add_person_search_list.stopRefresh();
                add_person_search_list.stopLoadMore();

                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object failureObj) {
                OkHttpException e=(OkHttpException)failureObj;
                // Error code 4000 gets a fixed message about needing a paid membership; other
                // errors show the server's own message.
                if (e.getEcode() == 4000) {
                    ToastUtil.showToast(context,"付费会员才能搜索");
                }else {
                    ToastUtil.showToast(context,e.getEmsg().toString());
                }
                if (page > 1) {
                    page--;
                }
                add_person_search_list.stopRefresh();
                add_person_search_list.stopLoadMore();
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object failureObj) {
                Loader.stopLoading();
                add_person_search_list.stopRefresh();
                add_person_search_list.stopLoadMore();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },datas);
    }


    @Override
    public void onRefresh() {
        page=1;
        getList();
    }

    @Override
    public void onLoadMore() {
        page++;
        getList();
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500L) {
            return ;
        }
        lastClickTime = currentTimeMillis;
        switch (v.getId()) {
            case R.id.add_person_search_btn:
                checkData();
                break;
        }
    }

    @Override
    public void clickItem(int position) {
        // Unticking frees a slot; ticking stops with a toast once selectNum equals maxPerson.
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
            // The row is ticked only when the loop reaches the last earlier pick without matching
            // its uid; a match shows a toast and leaves the row unticked.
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
        adapter.setDatas(datas);
    }

    /**
     * Copies each ticked row's uid, nickname and headImageUrl into inviteeId, inviteeName and
     * inviteeHeadImageUrl, keeps the other three fields under their own names, and returns them
     * with result 1003.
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
        Intent intent = getIntent();
        intent.putExtra("selectArray",selectArray.toString());
        setResult(1003,intent);
        finish();
    }

}
