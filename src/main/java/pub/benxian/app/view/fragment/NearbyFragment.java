/*
 * Shows a two-column staggered grid of nearby users, fetched page by page from the server around
 * the device's current location. A refresh first passes the location permission check and then
 * starts location. The location callback stores the coordinates, resets to page 1 and requests the
 * list. Each response either replaces or extends nearDatas, and the view then switches to the
 * list, an empty state or an error image. A filter dialog edits gender and radius for the next
 * page-1 request, and adapter callbacks drive follow, unfollow, gift, profile and date actions,
 * each addressed by a row index into nearDatas.
 */
package pub.benxian.app.view.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.zhouyou.view.seekbar.SignSeekBar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.adapter.NearAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FirstAgreementActivity;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.GiftGivingActivity;
import pub.benxian.app.view.activity.SendTrystActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.listener.OnNearRefreshEndListener;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * NearbyFragmentPermissionsDispatcher calls the NeedsPermission, OnShowRationale,
 * OnPermissionDenied and OnNeverAskAgain methods below by name, so they must stay package-visible
 * and keep their signatures.
 */
@RuntimePermissions
public class NearbyFragment extends BaseFragment implements LocManager.OnLocationListener, NearAdapter.OnClickNearAdapterListener {

    private static final String TAG = "NearbyFragment";
    private View mContentView;
    /**
     * Coordinates as decimal strings, set only by onLocationSeccuss. While either is empty,
     * confirming the filter reruns the permission and location flow instead of requesting the list
     * directly.
     */
    String longitude;
    String latitude;
    private LocManager locManager;
    /**
     * Optional listener told when a load ends with data, an empty list, an error image or an
     * invalid token. Null is allowed and is checked before each call.
     */
    private OnNearRefreshEndListener onNearRefreshEndListener;

    private RecyclerView fg_home_item_rv;
    private NearAdapter nearAdapter;
    /**
     * Rows the adapter draws, and the array that every index-based action reads from, so it must
     * stay in step with what the adapter shows.
     */
    private JSONArray nearDatas;
    /**
     * One-based page number sent to the server. It is reset to 1 on each location fix and filter
     * change, and raised only by the scroll listener.
     */
    private int nearPage = 1;
    /**
     * True while a list request is in flight, so onBottom does not ask for another page yet.
     */
    private boolean isLoading;
    /**
     * Sent as a string with each request. It is also the seekbar position, which the dialog labels
     * in km.
     */
    private int geoRadius = 30;//默认搜索半径
    /**
     * Page count from the last non-empty response. It starts at 0, so scrolling asks for nothing
     * before the first answer. Example: with pages = 3, reaching the bottom on pages 1 and 2 loads
     * pages 2 and 3, and on page 3 nothing more is requested.
     */
    private int nearTotalPage;

    private Dialog searchDialog;//筛选弹框
    private ImageView fg_home_item_search_btn;
    private NavigationWitColorView dialog_home_search_bar;
    private TextView dialog_home_search_man;//男生
    private TextView dialog_home_search_wman;//女生
    private TextView dialog_home_search_wsw;//不限
    /**
     * Draft value in the open dialog. It is copied from gender when the dialog opens and copied
     * back only on confirm, so closing with back discards it.
     */
    private String selectGender;//筛选时选择的条件
    /**
     * Applied filter sent with every list request; an empty value means no gender limit.
     */
    private String gender;//筛选后的条件

    private SignSeekBar dialog_home_search_seekbar;
    /**
     * Row sent to the profile screen, remembered so onActivityResult can update that row's follow
     * flag.
     */
    private int index;//打开详情时点击的下标

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_home_item, container, false);
        // initView ends with onRefresh, so the permission check and first location request start
        // as soon as the view exists.
        initView();
        return mContentView;
    }

    private void initView() {
        locManager = LocManager.getInstance(mContext);
        // Location results reach onLocationSeccuss and onLocationError through this registration.
        locManager.setOnLocationListener(this);

        fg_home_item_search_btn = mContentView.findViewById(R.id.fg_home_item_search_btn);
        fg_home_item_search_btn.setVisibility(View.VISIBLE);
        fg_home_item_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPopWindow();
            }
        });

        fg_home_item_rv = mContentView.findViewById(R.id.fg_home_item_rv);
        fg_home_item_rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The next page is requested only when no request is in flight and the loaded page is
        // below the server's count. nearPage is raised before the call so that getNearList asks
        // for the new page.
        fg_home_item_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!isLoading && nearPage < nearTotalPage) {
                    nearPage++;
                    getNearList();
                }
            }
        });

        // Start from an empty array so the adapter has a list before the first response.
        nearDatas = new JSONArray();
        nearAdapter = new NearAdapter(nearDatas, getActivity());
        nearAdapter.setOnClickNearAdapterListener(this);
        fg_home_item_rv.setAdapter(nearAdapter);

        onRefresh();
    }

    /**
     * Sends one request for nearPage with the current coordinates, gender and radius, all as
     * strings. isLoading stays set until one of the three callbacks clears it.
     */
    private void getNearList() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("latitude", latitude);
        requestParams.put("longitude", longitude);
        requestParams.put("page", nearPage + "");
        requestParams.put("gender", gender);//性别 男:男 女:女 所有：空
        requestParams.put("geoRadius", geoRadius + "");
        isLoading = true;
        RequestCenter.getNearList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                isLoading = false;
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // An empty data field clears the rows only on page 1. On later pages the rows
                // already shown are kept and nearTotalPage is left unchanged.
                if (StringUtils.isEmpty(object.getString("data"))) {
                    if (nearPage == 1) {
                        nearDatas = new JSONArray();
                    }
                } else {
                    nearTotalPage = object.getJSONObject("data").getInteger("pages");
                    if (nearPage == 1) {
                        // Page 1 takes the server's records array itself, replacing the old array
                        // object; later pages append to it.
                        nearDatas = object.getJSONObject("data").getJSONArray("records");
                    } else {
                        nearDatas.addAll(object.getJSONObject("data").getJSONArray("records"));
                    }
                }
                // The choice rests on the whole accumulated list, so an empty later page still
                // shows the rows already loaded.
                if (nearDatas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                isLoading = false;
                OkHttpException e = (OkHttpException) reasonObj;
                // Error code -1 reaches showErrorView's last branch and shows the network-error
                // image; every other code shows the system-error image.
                if (e.getEcode() == -1) {
                    showErrorView(2);
                } else {
                    showErrorView(1);
                }
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                isLoading = false;
                // This path leaves the views unchanged, so the refresh listener is told here
                // directly before the dialog opens.
                if (onNearRefreshEndListener != null) {
                    onNearRefreshEndListener.onNearEnd();
                }
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, requestParams);
    }

    /**
     * Public entry for reloading. It only runs the permission check, which starts location when
     * granted; the list request then follows from the location callback.
     */
    public void onRefresh() {
        NearbyFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    private void showSuccessView() {
        fg_home_item_rv.setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_null_layout).setVisibility(View.GONE);
        // The current array is passed each time because page 1 may have replaced the array object
        // the adapter held.
        nearAdapter.setDatas(nearDatas);
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    /**
     * 显示网络错误和定位错误
     *
     * @param type 0:定位失败 1:系统错误 其他:网络错误
     */
    private void showErrorView(int type) {
        //定位失败，网络连接失败
        fg_home_item_rv.setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_null_layout).setVisibility(View.VISIBLE);
        // Type 0 comes from onLocationError and deniedPermission, 1 from server failures and 2
        // from network failures.
        if (type == 0) {
            //定位失败
            ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image)).setImageResource(R.mipmap.no_location);
        } else if (type == 1) {
            //系统错误
            ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image)).setImageResource(R.mipmap.sys_error);
        } else {
            //网络错误
            ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image)).setImageResource(R.mipmap.net_error);
        }
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    private void showNullView() {
        fg_home_item_rv.setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_null_layout).setVisibility(View.VISIBLE);
        ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image)).setImageResource(R.mipmap.no_search_data);
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    /**
     * 显示筛选dialog
     */
    private void showSearchPopWindow() {
        // A new dialog and view are built on each open, so the dialog fields always point at the
        // most recent one.
        searchDialog = new Dialog(context);
        // Starting the draft from the applied filter makes the buttons show the current choice.
        selectGender = gender;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_home_search, null);

        dialog_home_search_bar = view.findViewById(R.id.dialog_home_search_bar);
        dialog_home_search_bar.setTitle("筛选");
        dialog_home_search_bar.getRightView().setText("确定");
        dialog_home_search_bar.getRightView().setTextColor(context.getResources().getColor(R.color.color_ff7171));
        dialog_home_search_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                searchDialog.cancel();
            }

            @Override
            public void onRightClick() {
                // Confirm applies the draft gender and the seekbar radius, then restarts from page
                // 1. Without coordinates it goes back through the permission and location flow,
                // which requests the list itself once a fix arrives.
                searchDialog.cancel();
                gender = selectGender;
                // Clearing the draft here has no effect on the next open, because the draft is
                // reset from gender then.
                selectGender = "";
                // The seekbar progress becomes the geoRadius value sent with the request.
                geoRadius = dialog_home_search_seekbar.getProgress();
                nearPage = 1;
                if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                    onRefresh();
                } else {
                    getNearList();
                }
            }
        });

        dialog_home_search_man = view.findViewById(R.id.dialog_home_search_man);
        dialog_home_search_wman = view.findViewById(R.id.dialog_home_search_wman);
        dialog_home_search_wsw = view.findViewById(R.id.dialog_home_search_wsw);

        // Paint the buttons once for the starting draft, before any click.
        setDialoGenderBtnBackgroundResource();

        dialog_home_search_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGender = "男";
                setDialoGenderBtnBackgroundResource();
            }
        });
        dialog_home_search_wman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGender = "女";
                setDialoGenderBtnBackgroundResource();
            }
        });
        dialog_home_search_wsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty draft selects the no-limit button and sends an empty gender.
                selectGender = "";
                setDialoGenderBtnBackgroundResource();
            }
        });

        dialog_home_search_seekbar = (SignSeekBar) view.findViewById(R.id.dialog_home_search_seekbar);
        //设置默认距离
        dialog_home_search_seekbar.setProgress(geoRadius);
        //设置单位
        dialog_home_search_seekbar.setUnit("km");

        // Transparent background, no title bar and bottom placement.
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot dismiss the dialog, so only the bar's two buttons close it.
        searchDialog.setCancelable(false);
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.getWindow().setGravity(Gravity.BOTTOM);
        searchDialog.show();

        // After show(), the window width is set to the full display width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = searchDialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 1);
        searchDialog.getWindow().setAttributes(params);

        // The view is placed into the window directly, as the last step.
        searchDialog.getWindow().setContentView(view);
    }

    /**
     * 设置dialog中的性别按钮
     */
    private void setDialoGenderBtnBackgroundResource() {
        // An empty draft highlights the no-limit button, and 男 or 女 highlights its own button. Any
        // other value matches neither check and leaves the buttons as they were.
        if (StringUtils.isEmpty(selectGender)) {
            dialog_home_search_man.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
            dialog_home_search_wman.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
            dialog_home_search_wsw.setBackgroundResource(R.mipmap.dialog_home_search_select);

            dialog_home_search_man.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            dialog_home_search_wman.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            dialog_home_search_wsw.setTextColor(context.getResources().getColor(R.color.color_ff7171));
        } else {
            if (selectGender.equals("男")) {
                dialog_home_search_man.setBackgroundResource(R.mipmap.dialog_home_search_select);
                dialog_home_search_wman.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
                dialog_home_search_wsw.setBackgroundResource(R.mipmap.dialog_home_search_no_select);

                dialog_home_search_man.setTextColor(context.getResources().getColor(R.color.color_ff7171));
                dialog_home_search_wman.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
                dialog_home_search_wsw.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            }
            if (selectGender.equals("女")) {
                dialog_home_search_man.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
                dialog_home_search_wman.setBackgroundResource(R.mipmap.dialog_home_search_select);
                dialog_home_search_wsw.setBackgroundResource(R.mipmap.dialog_home_search_no_select);

                dialog_home_search_man.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
                dialog_home_search_wman.setTextColor(context.getResources().getColor(R.color.color_ff7171));
                dialog_home_search_wsw.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            }
        }
    }

    @Override
    public void onLocationSeccuss(AMapLocation amapLocation) {
        // Coordinates and address go to preferences before the list request. The point name is
        // saved only when present, so an earlier one is kept when a fix has none.
        BenXianPreferences.setLatitude(amapLocation.getLatitude() + "");
        BenXianPreferences.setLongitude(amapLocation.getLongitude() + "");
        BenXianPreferences.setAddress(amapLocation.getAddress());
        if (!TextUtils.isEmpty(amapLocation.getPoiName())) {
            BenXianPreferences.setPoiName(amapLocation.getPoiName());
        }
        longitude = amapLocation.getLongitude() + "";
        latitude  = amapLocation.getLatitude() + "";
        // Each fix resets to page 1, so the list is replaced rather than extended.
        nearPage = 1;
        getNearList();
    }

    @Override
    public void onLocationError(int errorCode) {
        // The error code is not inspected; every location error shows the location-failure image.
        showErrorView(0);
    }

    @Override
    public void clickNearAdapterFollowBtn(int index, boolean isFollow) {
        // The loading indicator started here is stopped in each callback of addFollow and
        // cancelFollow. isFollow true means follow, and false means unfollow.
        Loader.showLoading(context, context.getApplication());
        if (isFollow) {
            addFollow(nearDatas.getJSONObject(index).getString("uid"), index);
        } else {
            cancelFollow(nearDatas.getJSONObject(index).getString("uid"), index);
        }
    }

    @Override
    public void clickNearAdapterAppointmentBtn(int index) {
        // The loading indicator is stopped in every callback of isTryst.
        Loader.showLoading(context, context.getApplication());
        //判断用户是否可约
        isTryst(index);
    }

    @Override
    public void clickNearAdapterGiftBtn(int index) {
        // Only the row's uid is passed, and no result is expected back.
        startActivity(new Intent(context, GiftGivingActivity.class).putExtra("receiveUid", nearDatas.getJSONObject(index).getString("uid")));
    }

    @Override
    public void clickNearAdapterDetailsBtn(int index) {
        //传递用户id，打开用户详情
        this.index = index;
        // Opened for a result so that a changed follow state can be written back into the row at
        // this.index.
        startActivityForResult(new Intent(context, FriendActivity.class).putExtra("uid", nearDatas.getJSONObject(index).getString("uid")), DataConstants.REQUEST_CODE);
    }

    /**
     * 关注
     *
     * @param uid
     * @param position
     */
    private void addFollow(String uid, int position) {
        RequestCenter.addFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                //关注成功
                nearDatas.getJSONObject(position).put("isConcern", true);
                nearAdapter.notifyDataSetChanged();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                // The server's error message is shown as a toast and the row is left unchanged.
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, uid);
    }

    /**
     * 取消关注
     *
     * @param uid
     * @param position
     */
    private void cancelFollow(String uid, int position) {
        RequestCenter.cancelFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Mirrors addFollow: the row's flag becomes false and the adapter redraws.
                nearDatas.getJSONObject(position).put("isConcern", false);
                nearAdapter.notifyDataSetChanged();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, uid);
    }

    /**
     * 查询用户是否可约
     *
     * @param index
     */
    private void isTryst(final int index) {
        RequestCenter.isTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // On the first date, the agreement screen opens for a result and carries the row
                // index. Otherwise the date screen opens at once with the row's uid, nickname,
                // head image, search type, theme and introduction.
                if (BenXianPreferences.getFirstTyrst()) {//判断是否是第一次约会
                    startActivityForResult(new Intent(context, FirstAgreementActivity.class).putExtra("title", "约会协议").putExtra("type", "2").putExtra("index", index)
                            .putExtra("url", "https://agree.app.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html"), DataConstants.REQUEST_CODE);
                } else {
                    //发起约会，需要该用户的信息
                    startActivity(new Intent(context, SendTrystActivity.class)
                            .putExtra("inviteeId", nearDatas.getJSONObject(index).getString("uid"))
                            .putExtra("inviteeName", nearDatas.getJSONObject(index).getString("nickname"))
                            .putExtra("inviteeImg", nearDatas.getJSONObject(index).getString("headImageUrl"))
                            .putExtra("searchFriendType", nearDatas.getJSONObject(index).getString("searchFriendType"))
                            .putExtra("searchFriendTheme", nearDatas.getJSONObject(index).getString("searchFriendTheme"))
                            .putExtra("introduce", nearDatas.getJSONObject(index).getString("introduce")));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Every failure, whatever its code, gets the same fixed toast.
                ToastUtil.showToast(context, "对方不可约");
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, nearDatas.getJSONObject(index).getString("uid"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches need the same request code. The first writes the returned isConcern, which
        // defaults to false, into the row last opened in the profile screen.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.RESULT_CODE) {//刷新关注状态
            nearDatas.getJSONObject(index).put("isConcern", data.getBooleanExtra("isConcern", false));
            nearAdapter.notifyDataSetChanged();
        }
        // Reads the row index under the same "index" key that isTryst put into the agreement
        // intent, then opens the date screen with that row's fields. If the index is absent, it
        // falls back to row 0.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1007) {
            //页面跳转，去约会
            startActivity(new Intent(context, SendTrystActivity.class)
                    .putExtra("inviteeId", nearDatas.getJSONObject(data.getIntExtra("index", 0)).getString("uid"))
                    .putExtra("inviteeName", nearDatas.getJSONObject(data.getIntExtra("index", 0)).getString("nickname"))
                    .putExtra("inviteeImg", nearDatas.getJSONObject(data.getIntExtra("index", 0)).getString("headImageUrl"))
                    .putExtra("searchFriendType", nearDatas.getJSONObject(data.getIntExtra("index", 0)).getString("searchFriendType"))
                    .putExtra("searchFriendTheme", nearDatas.getJSONObject(data.getIntExtra("index", 0)).getString("searchFriendTheme"))
                    .putExtra("introduce", nearDatas.getJSONObject(data.getIntExtra("index", 0)).getString("introduce")));
        }
    }

    /**
     * Runs only when both location permissions are granted, either straight away or after the
     * request result.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void needPermission() {
        locManager.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        NearbyFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shown when the system advises explaining the request. proceed on the request asks again, and
     * cancel leads to deniedPermission.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(getActivity(), request);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void deniedPermission() {
        // A plain denial shows the location-failure image.
        showErrorView(0);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void againPermission() {
        // Unlike deniedPermission, this path changes no views and does not notify the refresh
        // listener.
        BenXianDialogs.showAgainPermission(getActivity(), false);
    }

    /**
     * Lets the owner hear when each load ends.
     */
    public void setOnNearRefreshEndListener(OnNearRefreshEndListener onNearRefreshEndListener) {
        this.onNearRefreshEndListener = onNearRefreshEndListener;
    }
}
