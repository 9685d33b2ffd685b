package pub.benxian.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

public class FollowFragment extends BaseFragment implements View.OnClickListener {
    private View mContentView;
    public static final int SHOW_ATTENTION_CODE = 100003;
    public static final int SHOW_MESSAGE_CODE = 100004;
    private ImageView mIvUnReadDot;
    private ImageView fg_home_hot_iamge, fg_home_nearby_iamge;
    private TextView fg_home_hot_normal_tv, fg_home_hot_select_tv, fg_home_nearby_normal_tv, fg_home_nearby_select_tv;
    private FragmentManager fm;
    private AttentionFragment mAttentionFragment;
    private MessageListFragment mMessageListFragment;
    public int currentCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_follow, container, false);
        initView();
        showDefaultFragment();
        return mContentView;
    }

    private void initView() {
        mContentView.findViewById(R.id.fg_follow_attention_layout).setOnClickListener(this);
        fg_home_hot_iamge = (ImageView) mContentView.findViewById(R.id.fg_follow_attention_iamge);
        fg_home_hot_normal_tv = (TextView) mContentView.findViewById(R.id.fg_follow_attention_normal_tv);
        fg_home_hot_select_tv = (TextView) mContentView.findViewById(R.id.fg_follow_attention_select_tv);
        mContentView.findViewById(R.id.fg_follow_message_layout).setOnClickListener(this);
        fg_home_nearby_iamge = (ImageView) mContentView.findViewById(R.id.fg_follow_message_iamge);
        fg_home_nearby_normal_tv = (TextView) mContentView.findViewById(R.id.fg_follow_message_normal_tv);
        fg_home_nearby_select_tv = (TextView) mContentView.findViewById(R.id.fg_follow_message_select_tv);
        mIvUnReadDot = (ImageView) mContentView.findViewById(R.id.iv_unread_dot);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkMessageStatus();
    }

    private void checkMessageStatus() {
        RequestCenter.checkNewMessage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                boolean data = JSONObject.parseObject(responseObj.toString()).getBooleanValue("data");
                mIvUnReadDot.setVisibility(data ? View.VISIBLE : View.GONE);
                if (data)
                    RxBus.getDefault().post(new Event<>(15, null));
                else {
                    RxBus.getDefault().post(new Event<>(16, null));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, ex.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
            }
        });
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.getCode() == 13) {
            checkMessageStatus();
        } else if (event.getCode() == 14) {
            mIvUnReadDot.setVisibility(View.GONE);
        }
    }

    private void showDefaultFragment() {
        // 默认显示消息列表
        currentCode = SHOW_MESSAGE_CODE;
        fg_home_hot_normal_tv.setVisibility(View.VISIBLE);
        fg_home_hot_select_tv.setVisibility(View.INVISIBLE);
        fg_home_hot_iamge.setVisibility(View.INVISIBLE);
        fg_home_nearby_iamge.setVisibility(View.VISIBLE);
        fg_home_nearby_normal_tv.setVisibility(View.INVISIBLE);
        fg_home_nearby_select_tv.setVisibility(View.VISIBLE);
        mMessageListFragment = new MessageListFragment();
        fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fg_follow_content, mMessageListFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_follow_attention_layout:// 关注
                clickAttention();
                break;
            case R.id.fg_follow_message_layout:// 消息
                clickMessage();
                break;
        }
    }

    // 关注
    private void clickAttention() {
        currentCode = SHOW_ATTENTION_CODE;
        FragmentTransaction transaction = fm.beginTransaction();
        fg_home_hot_normal_tv.setVisibility(View.INVISIBLE);
        fg_home_hot_select_tv.setVisibility(View.VISIBLE);
        fg_home_hot_iamge.setVisibility(View.VISIBLE);
        fg_home_nearby_iamge.setVisibility(View.INVISIBLE);
        fg_home_nearby_normal_tv.setVisibility(View.VISIBLE);
        fg_home_nearby_select_tv.setVisibility(View.INVISIBLE);
        hideFragment(mMessageListFragment, transaction);
        if (mAttentionFragment == null) {
            mAttentionFragment = new AttentionFragment();
            transaction.add(R.id.fg_follow_content, mAttentionFragment);
        } else {
            transaction.show(mAttentionFragment);
        }
        transaction.commit();
    }

    // 消息
    private void clickMessage() {
        currentCode = SHOW_MESSAGE_CODE;
        FragmentTransaction transaction = fm.beginTransaction();
        fg_home_hot_normal_tv.setVisibility(View.VISIBLE);
        fg_home_hot_select_tv.setVisibility(View.INVISIBLE);
        fg_home_hot_iamge.setVisibility(View.INVISIBLE);
        fg_home_nearby_iamge.setVisibility(View.VISIBLE);
        fg_home_nearby_normal_tv.setVisibility(View.INVISIBLE);
        fg_home_nearby_select_tv.setVisibility(View.VISIBLE);
        hideFragment(mAttentionFragment, transaction);
        if (mMessageListFragment == null) {
            mMessageListFragment = new MessageListFragment();
            transaction.add(R.id.fg_follow_content, mMessageListFragment);
        } else {
            transaction.show(mMessageListFragment);
        }
        transaction.commit();
    }

    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null)
            transaction.hide(fragment);
    }
}
