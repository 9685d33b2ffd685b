/*
 * Builds the list of dates the current user has sent, using fastjson rows held in a JSONArray.
 * getView fills a recycled row from one JSON object and calls loadInvite, which parses the nested
 * invitee list into a horizontal strip of avatars with an optional "more" entry. Tapping "more"
 * lays a full-screen grid of every invitee over the activity window. Tapping an avatar, in the
 * strip or the grid, goes to jumpMeetingDetail, which picks a screen from the invitee's status
 * code or, for two codes, first fetches data through getCreateTrystInfo while a loading dialog is
 * shown.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.bean.InvitePeopleBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.LiaisonActivity;
import pub.benxian.app.view.activity.TrystClockActivity;
import pub.benxian.app.view.activity.TrystOrderActivity;
import pub.benxian.app.view.activity.TyrstEndActivity;
import pub.benxian.app.view.activity.invitee.InviteeClockActivity;
import pub.benxian.app.view.activity.invitee.InviteeEndActivity;
import pub.benxian.app.view.activity.invitee.InviteeLiaisonActivity;
import pub.benxian.app.widget.recyclerview.HomeDecoration;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * ListView adapter whose rows are the JSON objects in datas; the Activity is needed for inflating,
 * Glide, starting activities and adding the overlay to its window.
 */
public class SendTrystAdapter extends BaseAdapter {
    private Activity activity;//上下文对象
    private JSONArray datas;//数据列表

    public SendTrystAdapter(Activity activity, JSONArray datas) {
        this.activity = activity;
        this.datas = datas;
    }
    /**
     * Replaces the backing array by reference and redraws; the adapter reads rows straight from
     * this array on every getView.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // datas must be non-null, because the count is taken straight from it.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row's JSON object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        //vh:用来存ItemView中的View实例
        ViewHolder vh;
        //view:每个Item所布局
        if (view == null) {
            // Inflated with no parent and cached in the tag, so the findViewById lookups run only
            // once per recycled row view.
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_send_tryst, null);
            vh = new ViewHolder();
            vh.item_meeting_head_img = (CircleImageView) view.findViewById(R.id.item_meeting_head_img);//头像
            vh.item_meeting_name_tv = (TextView) view.findViewById(R.id.item_meeting_name_tv);//名字
            vh.item_meeting_theme_tv = (TextView) view.findViewById(R.id.item_meeting_theme_tv);
            vh.item_meeting_style_tv = (TextView) view.findViewById(R.id.item_meeting_style_tv);
            vh.item_meeting_time_tv = (TextView) view.findViewById(R.id.item_meeting_time_tv);
            vh.item_meeting_limitNumber_tv = (TextView) view.findViewById(R.id.item_meeting_limitNumber_tv);
            vh.item_meeting_trystNumber_tv = (TextView) view.findViewById(R.id.item_meeting_trystNumber_tv);
            vh.item_meeting_inviteeNumber_tv = (TextView) view.findViewById(R.id.item_meeting_inviteeNumber_tv);
            vh.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            vh.rlItem = (LinearLayout) view.findViewById(R.id.rl_item);

            view.setTag(vh);
        } else{
            vh = (ViewHolder) view.getTag();
        }
        // The row object is looked up again for tid and inviteeId; inviteeId is passed on so
        // avatar taps can use it in the request.
        JSONObject jsonObject=datas.getJSONObject(i);
        String tid = datas.getJSONObject(i).getString("tid");
        String inviteeId = datas.getJSONObject(i).getString("inviteeId");
        // Avatar and name come from stored preferences, not from the row, so every row shows the
        // same sender; an empty stored name shows the anonymous label instead.
        Glide.with(activity).load(BenXianPreferences.getHeadImage()).into(vh.item_meeting_head_img);
        if (StringUtils.isEmpty(BenXianPreferences.getUserName())) {
            vh.item_meeting_name_tv.setText("匿名用户");
        } else {
            vh.item_meeting_name_tv.setText(BenXianPreferences.getUserName());
        }
        // Rebuilds a fresh avatar adapter on every bind, so a recycled row never keeps the
        // previous row's invitees.
        loadInvite(vh, jsonObject, inviteeId);
        vh.item_meeting_style_tv.setText("类型：" + jsonObject.getString("type"));
        vh.item_meeting_theme_tv.setText("主题：" + jsonObject.getString("sb"));
        // An empty time shows dashes; otherwise the last three characters are cut off, e.g.
        // "10:30:45" is shown as "10:30".
        String trystTime = jsonObject.getString("trystTime");
        if (StringUtils.isEmpty(trystTime)){
            vh.item_meeting_time_tv.setText("约会时间：" + "------");
        } else {
            vh.item_meeting_time_tv.setText("约会时间：" + trystTime.substring(0, trystTime.length() - 3));
        }
        // These three counts are shown as the raw strings from the row, with no parsing.
        vh.item_meeting_limitNumber_tv.setText("· 约会人数：" + jsonObject.getString("limitNumber"));
        vh.item_meeting_trystNumber_tv.setText("· 邀请人数：" + jsonObject.getString("trystNumber"));
        vh.item_meeting_inviteeNumber_tv.setText("· 应约人数：" + jsonObject.getString("inviteeNumber"));
        return view;
    }

    /**
     * 加载邀请人信息
     *
     * @param vh       vh
     * @param jsonObject jsonObject
     * @param inviteeId inviteeId
     */
    private void loadInvite(ViewHolder vh, JSONObject jsonObject, String inviteeId) {
        // Any exception while parsing or binding lands in the catch below, which hides the strip
        // for this row.
        try {
            final InvitePeopleAdapter inviteAdapter = new InvitePeopleAdapter(R.layout.item_meeting_invite_layout, new ArrayList<>());
            // trystInfoDto is held as a JSON string inside the row, so it is parsed again before
            // its inviteeList can be read as beans.
            JSONObject trystInfoDto=JSONObject.parseObject(jsonObject.getString("trystInfoDto"));
            List<InvitePeopleBean> invitePeopleBean =JSONArray.parseArray(trystInfoDto.getString("inviteeList"), InvitePeopleBean.class);
            List<InvitePeopleBean> invitePeopleBeans = new ArrayList<>();
            // With up to 6 invitees all are shown; with more, only the first 6 are kept and a
            // blank bean is added, e.g. 9 invitees give 7 items, the last being "more".
            if (invitePeopleBean.size() > 6) {//默认显示6个头像：如果小于6个？有多少显示多少
                for (int i = 0; i < invitePeopleBean.size(); i++) {
                    if (i < 6) {
                        invitePeopleBeans.add(invitePeopleBean.get(i));
                    }
                }
                // The blank bean has no data of its own; the item layout's iv_more view is what
                // the click handler below checks for.
                invitePeopleBeans.add(new InvitePeopleBean());//添加一个"更多"按钮实体类：加载更多头像。
            } else {
                invitePeopleBeans.addAll(invitePeopleBean);//显示所有头像
            }
            //RecyclerView初始化：水平滚动
            final LinearLayoutManager manager = new LinearLayoutManager(activity);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            vh.recyclerView.setVisibility(View.VISIBLE);
            vh.recyclerView.setLayoutManager(manager);
            vh.recyclerView.setAdapter(inviteAdapter);
            //绑定数据
            inviteAdapter.bindToRecyclerView(vh.recyclerView);
            inviteAdapter.setNewData(invitePeopleBeans);
            // Clicks are told apart by view id: iv_more opens the full grid, iv_sportrait opens
            // that invitee's date screen, and any other id does nothing.
            inviteAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    switch (view.getId()) {
                        //点击“更多”按钮：显示所有报名约会头像
                        case R.id.iv_more:
                            // A new overlay view is inflated on every "more" tap, so no grid state
                            // carries over between taps.
                            View inflate = LayoutInflater.from(activity).inflate(R.layout.meeting_more_layout, null, false);
                            final RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview);//RecyclerView实例
                            final RelativeLayout llDialog = (RelativeLayout) inflate.findViewById(R.id.ll_dialog);
                            //GridLayoutManager
                            recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
                            //RecyclerAdapter初始化
                            final InvitePeopleAdapter mInviteAdapter = new InvitePeopleAdapter(R.layout.item_meeting_invite_layout, new ArrayList<>(),true);
                            recyclerView.setAdapter(mInviteAdapter);
                            //分割线
                            recyclerView.addItemDecoration(new HomeDecoration(activity, 10, Color.parseColor("#ffffff")));
                            mInviteAdapter.bindToRecyclerView(recyclerView);
                            mInviteAdapter.setNewData(invitePeopleBean);
                            //空白点击取消
                            llDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ViewGroup parent = (ViewGroup) llDialog.getParent();
                                    if (parent != null) {
                                        parent.removeView(llDialog);
                                    }
                                }
                            });
                            // Avatar taps in the grid use the same navigation as taps in the
                            // strip, so both go through jumpMeetingDetail.
                            mInviteAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                                    switch (view.getId()) {
                                        //点击报名列表的头像：跳转对应的约会页面
                                        case R.id.iv_sportrait:
                                            // The bean is read from the grid adapter's own data at
                                            // the tapped index, i.e. from the full list, not the
                                            // capped one.
                                            InvitePeopleBean mInviteBean = (InvitePeopleBean) baseQuickAdapter.getData().get(i);
                                            jumpMeetingDetail(mInviteBean,inviteeId);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            // The overlay is added to the activity window on each "more" tap.
                            // Tapping the blank area removes it from the window again.
                            activity.getWindow().addContentView(llDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            break;
                        //点击报名列表的头像：跳转对应的约会页面
                        case R.id.iv_sportrait:
                            // Reads from the strip's data; only real beans reach this case, as the
                            // placeholder has its click bound to iv_more.
                            InvitePeopleBean mInviteBean = (InvitePeopleBean) baseQuickAdapter.getData().get(i);
                            jumpMeetingDetail(mInviteBean,inviteeId);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // The stack trace is printed and the strip is hidden, so a malformed row still shows
            // its text fields.
            e.printStackTrace();
            vh.recyclerView.setVisibility(View.GONE);
        }
    }
    //邀请人的约会信息页面跳转
    private void jumpMeetingDetail(InvitePeopleBean invitePeopleBean, final String inviteeId) {
        // Dispatches on the invitee's status code; a code not in any case does nothing, with no
        // screen and no message.
        switch (invitePeopleBean.getSt()) {
            // DS01 and DS011 both fetch date data before opening the order screen; the only
            // difference is the isConfirm flag, false here and true for DS011.
            case "DS01":
                //点击按钮：开始请求，并显示加载对话框
                Loader.showLoading(activity, BenXianApplication.getInstance());
                //约会初始化：
                getCreateTrystInfo(false,inviteeId);
                break;
            case "DS011":
                //点击按钮：开始请求，并显示加载对话框
                Loader.showLoading(activity, BenXianApplication.getInstance());
                //约会初始化：
                getCreateTrystInfo(true,inviteeId);
                break;
            // For this group and the two below, the stored user id is compared with the bean's
            // trystId to choose the organizer screen or the invitee screen; each screen gets the
            // bean's id under the extra key "tyrstId".
            case "DS02":
            case "DS021":
            case "DS03":
                if (BenXianPreferences.getUid().equals(invitePeopleBean.getTrystId())) {
                    //联系界面
                    Intent mdIntent = new Intent(activity, LiaisonActivity.class)
                            .putExtra("tyrstId", invitePeopleBean.getId());
                    activity.startActivity(mdIntent);
                } else {
                    //联系界面B
                    Intent mdIntent = new Intent(activity, InviteeLiaisonActivity.class)
                            .putExtra("tyrstId", invitePeopleBean.getId());
                    activity.startActivity(mdIntent);
                }
                break;
            // Same choice between organizer and invitee, here for the clock-in screens.
            case "DS04":
            case "DS05":
            case "DS06":
            case "DS07":
                if (BenXianPreferences.getUid().equals(invitePeopleBean.getTrystId())) {
                    //打卡界面：tryst
                    Intent mdIntent = new Intent(activity, TrystClockActivity.class)
                            .putExtra("tyrstId", invitePeopleBean.getId());
                    activity.startActivity(mdIntent);
                } else {
                    //打卡界面：invitee
                    Intent mdIntent = new Intent(activity, InviteeClockActivity.class)
                            .putExtra("tyrstId", invitePeopleBean.getId());
                    activity.startActivity(mdIntent);
                }
                break;
            // Same choice between organizer and invitee, here for the date-ended screens.
            case "DS071":
            case "DS08":
            case "DS08-1":
            case "DS09":
            case "DS10":
            case "DS09-1":
            case "DS11":
            case "DS12":
            case "DS13":
            case "DS16":
                if (BenXianPreferences.getUid().equals(invitePeopleBean.getTrystId())) {
                    //约会结束界面:tryst
                    Intent mdIntent = new Intent(activity, TyrstEndActivity.class)
                            .putExtra("tyrstId", invitePeopleBean.getId());
                    activity.startActivity(mdIntent);
                } else {
                    //约会结束界面:invitee
                    Intent mdIntent = new Intent(activity, InviteeEndActivity.class)
                            .putExtra("tyrstId", invitePeopleBean.getId());
                    activity.startActivity(mdIntent);
                }
                break;
        }
    }

    /**
     * Requests date data for inviteeId; isConfirm is captured by the callback and passed on to the
     * order screen.
     */
    private void getCreateTrystInfo(final boolean isConfirm,String inviteeId) {
        RequestCenter.getCreateTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed as JSON, and only its "data" object is handed to
                // TrystOrderActivity, as a string extra.
                JSONObject response = JSONObject.parseObject(responseObj.toString());
                //取消加载对话框的显示
                Loader.stopLoading();
                Intent intent = new Intent(activity, TrystOrderActivity.class)
                        .putExtra("data", response.getJSONObject("data").toString())
                        .putExtra("isConfirm",isConfirm);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(Object reasonObj) {
                //取消加载对话框的显示
                Loader.stopLoading();
                // The failure reason is cast to OkHttpException so its message can be shown as a
                // toast.
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(activity, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                //取消加载对话框的显示
                Loader.stopLoading();
                // On an invalid token the loader is closed first, and then the token dialog is
                // shown instead of navigating.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },inviteeId);
    }


    /**
     * Holds the row's view references so they are looked up once per inflated row; rlItem is
     * stored but is not used in this file.
     */
    private class ViewHolder {
        private CircleImageView item_meeting_head_img;//头像
        private TextView item_meeting_name_tv;//名字
        private TextView item_meeting_theme_tv;//主题
        private TextView item_meeting_style_tv;//约会方式
        private TextView item_meeting_time_tv;//约会时间
        private TextView item_meeting_limitNumber_tv;//约会人数
        private TextView item_meeting_trystNumber_tv;//邀请人数
        private TextView item_meeting_inviteeNumber_tv;//应约人数
        private LinearLayout rlItem;
        private RecyclerView recyclerView;

    }
}
