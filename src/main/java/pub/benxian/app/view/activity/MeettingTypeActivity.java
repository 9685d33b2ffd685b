/*
 * Lets the user pick one meeting type from a grid and posts the choice through RxBus. On start-up
 * the types are loaded from the server, and only on success does intDatas build the grid items
 * from local string arrays. The first item starts selected, and types whose server name matches at
 * the same index are enabled. Tapping an item moves the single selection, enables confirm
 * according to that match and copies the server type at the same position into mTypeBean, which
 * confirm posts before finishing.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MeetingTypeAdapter;
import pub.benxian.app.bean.MeetingBean;
import pub.benxian.app.bean.MeetingTypeBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

public class MeettingTypeActivity extends BaseActivity implements View.OnClickListener {
    private NavigationWitColorView mTitleView;
    private GridView mGridView;
    private Button mSureBtn;
    private Button mCancelBtn;

    private MeetingTypeAdapter mAdapter;
    private TextView mTvTitle;
    private TextView mTvDes1;
    private TextView mTvDes2;
    /**
     * Parallel resource arrays indexed by grid position; each must be at least as long as mTitles,
     * since intDatas and the click handler index them by the same position.
     */
    private String[] mTitles;
    private String[] mDescrib1;
    private String[] mDescrib2;
    private String[] mLevels;

    private List<MeetingBean> mList = new ArrayList<>();

    /**
     * The type posted on confirm; it defaults to the first server type and then follows the grid
     * selection by position.
     */
    private MeetingTypeBean mTypeBean;
    private String mName;
    private String mCode;
    /**
     * Server types in server order; their index is matched against the grid position.
     */
    private List<MeetingTypeBean> mMeetingTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetting_type);

        initView();
        getMeetingType();
    }

    private void intDatas() {
        mTitles = getResources().getStringArray(R.array.meeting_type_name);
        mDescrib1 = getResources().getStringArray(R.array.meeting_type_des1);
        mDescrib2 = getResources().getStringArray(R.array.meeting_type_des2);
        mLevels = getResources().getStringArray(R.array.meeting_type_level);
        for (int i = 0; i < mTitles.length; i++) {
            MeetingBean meetingBean = new MeetingBean();

            // Only the first item starts selected, matching mTypeBean, which is set to the first
            // server type before this runs.
            if (i == 0) {
                meetingBean.setSelect(true);
            } else {
                meetingBean.setSelect(false);
            }
            meetingBean.setName(mTitles[i]);
            meetingBean.setLevel(mLevels[i]);
            mList.add(meetingBean);
        }
        // Names are compared index by index, so an item gets hasPower only when the server type at
        // the same position has exactly the same name; for example, server [A, C] against titles
        // [A, B, C] enables only the first item.
        for (int i = 0; i < mMeetingTypeList.size() && i < mList.size(); i++) {
            if (mMeetingTypeList.get(i).getName().equals(mList.get(i).getName()))
                mList.get(i).setHasPower(true);
            else
                mList.get(i).setHasPower(false);
        }
        mAdapter = new MeetingTypeAdapter(mList, this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps exactly one item selected: all are cleared, then the tapped one is set;
                // tapping the already selected item skips the redraw.
                if (!mList.get(position).isSelect()) {
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setSelect(false);
                    }
                    mList.get(position).setSelect(true);
                    mAdapter.notifyDataSetChanged();
                }
                // The confirm button follows the tapped item's hasPower flag, so a type without a
                // server match cannot be confirmed after that tap.
                if (mList.get(position).isHasPower()) {
                    mSureBtn.setEnabled(true);
                } else {
                    mSureBtn.setEnabled(false);
                }
                mTvTitle.setText(mTitles[position]);
                mTvDes1.setText(mDescrib1[position]);
                mTvDes2.setText(mDescrib2[position]);

                // When the position has no server type, get throws, the exception is printed and
                // mTypeBean, mName and mCode keep their previous values.
                try {
                    mTypeBean = mMeetingTypeList.get(position);
                    mName = mMeetingTypeList.get(position).getName();
                    mCode = mMeetingTypeList.get(position).getCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getMeetingType() {
        RequestCenter.getTrystTypes(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                String data = jsonObject.getString("data");
                // The data field is parsed as an array of MeetingTypeBean, and its first entry
                // becomes the default choice before the grid is built.
                mMeetingTypeList = JSONArray.parseArray(data, MeetingTypeBean.class);
                mTypeBean = mMeetingTypeList.isEmpty() ? null : mMeetingTypeList.get(0);
                intDatas();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure object is cast to OkHttpException for its message; the grid is not
                // built on failure.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private void initView() {
        mTitleView = findViewById(R.id.title_bar);
        mTitleView.setTitle("约会类型");
        mTitleView.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        mGridView = findViewById(R.id.gridview);
        mTvTitle = findViewById(R.id.tv_title);
        mTvDes1 = findViewById(R.id.tv_describe);
        mTvDes2 = findViewById(R.id.tv_describe2);

        mSureBtn = findViewById(R.id.btn_sure);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_sure:
                // Posts the chosen type with event code 6 on the default bus, then closes the
                // screen; with no server type there is nothing to post.
                if (mTypeBean != null)
                    RxBus.getDefault().post(new Event<MeetingTypeBean>(6, mTypeBean));
                finish();
                break;
        }
    }
}
