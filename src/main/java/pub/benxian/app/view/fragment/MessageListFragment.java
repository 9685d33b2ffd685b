/*
 * Shows the user's chat conversations as a paged list with a swipe-to-delete menu. onStart and
 * pull-to-refresh reset mPage to 1 and call getMessageList, and scrolling to the last row requests
 * the next page while more pages remain. mPage, mTotalPage and isLoad are shared between onScroll
 * and the request callbacks; isLoad is set before each request and cleared by every view-state
 * method and by the failure and token paths, so at most one page load starts from scrolling at a
 * time. Tapping a row first asks the server whether the user may chat, then opens the chat screen
 * or a membership prompt. Deleting a row asks for confirmation, calls the server, then reloads
 * from page 1.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.MessageListBean;
import pub.benxian.app.chat.activity.ChattingActivity;
import pub.benxian.app.chat.adapter.MessageListAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.DensityUtil;
import pub.benxian.app.view.activity.BuyMemberActivity;
import pub.benxian.app.widget.CustomSwipeRefreshLayout;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.system.ToastUtil;

public class MessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private View mContentView;
    private RelativeLayout mLoadingLayout;
    private SwipeMenuListView mMenuListView; // 左滑列表
    private ImageView mNoContentView; // 暂无联系人
    private AVLoadingIndicatorView mLoadingView; // 加载框
    private CustomSwipeRefreshLayout mRefreshLayout;

    private MessageListAdapter mAdapter;
    /**
     * 1-based page number sent to getChatList. onScroll increments it, a failed later page
     * decrements it, and onStart and onRefresh reset it to 1.
     */
    private int mPage = 1;
    /**
     * Page count taken from the "pages" field of the last response. It starts at 0, so onScroll
     * cannot request a second page before the first response arrives.
     */
    private int mTotalPage;
    /**
     * True while a list request is outstanding. onScroll will not start another page load while it
     * is set.
     */
    private boolean isLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mContentView = inflater.inflate(R.layout.fragment_message_list,container,false);
        initView();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, reloading the list from page 1.
        mPage = 1;
        isLoad = true;
        getMessageList();
    }

    /**
     * Binds the views and wires the listeners. It also creates the adapter, which must exist
     * before the first getMessageList callback reads and fills it. This runs from onCreateView,
     * which precedes onStart.
     */
    private void initView() {
        mRefreshLayout = (CustomSwipeRefreshLayout) mContentView.findViewById(R.id.fg_message_sr);
        mMenuListView = (SwipeMenuListView) mContentView.findViewById(R.id.fg_message_item_list);
        mNoContentView = (ImageView) mContentView.findViewById(R.id.fg_message_item_no_content);
        mLoadingView = (AVLoadingIndicatorView) mContentView.findViewById(R.id.g_message_item_load_layout);
        mLoadingLayout = (RelativeLayout) mContentView.findViewById(R.id.g_message_item_load);
        mRefreshLayout.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        mRefreshLayout.setOnRefreshListener(this);
        // This single scroll listener decides both when pull-to-refresh is allowed and when the
        // next page is loaded.
        mMenuListView.setOnScrollListener(this);
        mMenuListView.setMenuCreator(initSwipeMenu());
        mMenuListView.setClickable(true);
        mMenuListView.setPressed(true);
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e("onItemClick--->");
                checkChatPermission(position);
            }
        });

        mMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only item that initSwipeMenu adds, the delete button.
                switch (index) {
                    case 0: //点击删除消息会话
                        final CustomDialog dialog = new CustomDialog(mContext);
                        dialog.show("你确定要删除此聊天消息吗？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delMesasge(position);
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        break;
                }
                // In SwipeMenuListView, returning false lets the swiped menu close after the
                // click.
                return false;
            }
        });

        mAdapter = new MessageListAdapter(mContext);
        mMenuListView.setAdapter(mAdapter);
    }
    
    // 检查私信权限
    private void checkChatPermission(final int position) {
        RequestCenter.checkChatStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // getBooleanValue yields false when "data" is absent or null, so a missing flag
                // takes the non-member branch.
                if (jsonObject.getBooleanValue("data")) {
                    mContext.startActivity(new Intent(mContext, ChattingActivity.class)
                            .putExtra("uid", String.valueOf(mAdapter.getDatas().get(position).getUid()))
                            .putExtra("userName", mAdapter.getDatas().get(position).getNickname())
                            .putExtra("sportrait", mAdapter.getDatas().get(position).getHeadImageUrl()));
                } else { // 普通会员
                    final CustomDialog dialog = new CustomDialog(mContext);
                    dialog.show("只有充值会员才可以发起私信哦！", "去充值", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // 打开充值页面
                            MessageListFragment.this.startActivity(new Intent(MessageListFragment.this.mContext, BuyMemberActivity.class));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure object is assumed to be an OkHttpException, and its message is shown
                // as a toast.
                OkHttpException httpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,httpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

    /**
     * 删除聊天消息
     *
     * @param position
     */
    private void delMesasge(int position) {
        RequestCenter.delChatList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(mContext, "操作成功");
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                BenXianDialogs.showTokenInvaldDialog((BaseActivity) mContext);
                Loader.stopLoading();
            }
        }, mAdapter.getDatas().get(position).getUid());
    }


    /**
     * @描述: 左滑菜单创建
     */
    public SwipeMenuCreator initSwipeMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 菜单创建
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 设置 Item 宽度
                deleteItem.setWidth(DensityUtil.dp2px(mContext, 65f));
                // 设置 item 标题
                deleteItem.setTitle("删除");
                // 设置 item 标题字体大小
                deleteItem.setTitleSize(16);
                // 设置 item 标题字体颜色
                deleteItem.setTitleColor(Color.WHITE);

                // 添加不同的Item
                menu.addMenuItem(deleteItem);
            }
        };
    }


    /**
     * @描述: 获取消息列表
     */
    private void getMessageList() {
        RequestCenter.getChatList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // 此处更新未读消息显示
                RxBus.getDefault().post(new Event(13, null));
                JSONObject obj1 = JSONObject.parseObject(responseObj.toString());
                // "data" arrives as a nested JSON value, so it is read as a string and parsed
                // again.
                JSONObject obj2 = JSONObject.parseObject(obj1.getString("data"));
                mTotalPage = obj2.getIntValue("pages");
                List<MessageListBean> records = JSONArray.parseArray(obj2.getString("records"), MessageListBean.class);
                if (mPage == 1) {
                    mAdapter.update(records);
                } else {
                    mAdapter.add(records);
                }
                // The check covers the whole adapter, not just this page, so an empty later page
                // still leaves the list visible.
                if(mAdapter.getDatas() != null && mAdapter.getDatas().size() > 0){
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                // A failed later page keeps the list shown and steps mPage back.
                if (mPage > 1) {
                    mPage--;
                    isLoad = false;
                    return;
                }
                if (exception.getEcode() == -1) { // 无网络
                    showErrorView(true);
                } else {
                    showErrorView(false);
                }
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                // No view-state method runs on this path, so the spinner and isLoad are reset
                // here.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, this.mPage);
    }

    /**
     * @方法描述: 显示成功界面
     */
    private void showSuccessView() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        mMenuListView.setVisibility(View.VISIBLE);
        mNoContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        isLoad = false;
    }

    /**
     * @方法描述: 暂无数据的显示界面
     */
    private void showNullView() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        mMenuListView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoContentView.setVisibility(View.VISIBLE);
        // The same ImageView serves as the empty placeholder here and as the error image in
        // showErrorView, so each sets its own image.
        mNoContentView.setImageResource(R.mipmap.no_content);
        isLoad = false;
    }

    /**
     * @方法描述:      报错误view
     * @param error: 是否是网络问题 true:网络问题 false:系统问题
     */
    private void showErrorView(boolean error) {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        mMenuListView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoContentView.setVisibility(View.VISIBLE);
        if (error) {
            mNoContentView.setImageResource(R.mipmap.net_error);
        } else {
            mNoContentView.setImageResource(R.mipmap.sys_error);
        }
        isLoad = false;
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        isLoad = true;
        getMessageList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first child is only read when firstVisibleItem is 0, which makes getChildAt(0) the
        // top row. null covers a list with no children.
        View firstView = view.getChildAt(firstVisibleItem);
        // Refresh is enabled only when the list sits exactly at its top, so pulling down mid-list
        // scrolls instead of refreshing.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            mRefreshLayout.setEnabled(true);
        } else {
            mRefreshLayout.setEnabled(false);
        }

        // Loads the next page when the last row is visible, more pages exist and no load is
        // running. For example, with mTotalPage 3 and mPage 1, reaching the bottom sets isLoad,
        // moves mPage to 2 and requests it. Further scroll callbacks are then ignored until isLoad
        // clears.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mPage < mTotalPage && !isLoad) {
            isLoad = true;
            mPage++;
            getMessageList();
        }
    }
}
