/*
 * Shows an image banner above a two-column list of user rows, which it requests page by page from
 * the server using the device's latitude and longitude. Setup requests banners and starts a
 * location fix. Either the location result or a location error resets to page 1, bumps
 * hotGeneration and loads the list; reaching the bottom of the list loads the next page until the
 * server's page count is reached. Loads end by showing the list, an empty state or an error state,
 * and each of these notifies the OnHotRefreshEndListener; a failed later page only steps the page
 * back. Adapter taps for follow, date, gift and profile look up the row in hotDatas by position,
 * then call the server or open another screen, and results are written back into that shared
 * array.
 */
package pub.benxian.app.view.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.HotAdapter;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FirstAgreementActivity;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.GiftGivingActivity;
import pub.benxian.app.view.activity.SendTrystActivity;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.banner.BannerImageLoader;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class HotFragment extends BaseFragment implements HotAdapter.OnClickHotAdapterListener, LocManager.OnLocationListener {
    private static final String TAG = "HotFragment";
    /**
     * imgs and clickUrls are parallel lists built from the same banner entries, so the banner
     * click position indexes both of them.
     */
    List<String> imgs;
    List<String> clickUrls;
    /**
     * Raw banner array from the last successful banner response; onRefresh fetches banners again
     * only while this is null or empty.
     */
    private JSONArray banners;
    private View mContentView;
    private Banner fg_home_banner;
    private ImageView fg_home_item_search_btn;
    private RecyclerView fg_home_item_rv;
    private HotAdapter hotAdapter;
    /**
     * Rows shown by hotAdapter. Page 1 replaces this reference and later pages append to it. Every
     * tap handler indexes it by adapter position, so it must match what the adapter shows.
     */
    private JSONArray hotDatas;
    /**
     * 1-based page number sent with the next list request; onBottom advances it and a failed later
     * page steps it back.
     */
    private int hotPage = 1;
    /**
     * Page count from the last non-empty response's "pages" field. It starts at 0, so onBottom
     * requests nothing until a first page has arrived.
     */
    private int hotTotalPage;
    /**
     * Bumped on every page reset, so a hot-list response from before the reset is ignored.
     */
    private int hotGeneration;
    /**
     * True while a hot-list request is in flight, so onBottom does not ask for another page yet.
     */
    private boolean isLoading;
    /**
     * Row position of the profile opened for a result; onActivityResult reads it to update that
     * row's follow state.
     */
    private int index;
    private LocManager locManager;
    private OnHotRefreshEndListener onHotRefreshEndListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_home_item, container, false);
        initView();
        return mContentView;
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        // The listener is registered before onRefresh starts a fix, so the fix result reaches
        // onLocationSeccuss.
        locManager = LocManager.getInstance(mContext);
        locManager.setOnLocationListener(this);
        fg_home_banner = mContentView.findViewById(R.id.fg_home_banner);
        fg_home_item_search_btn = mContentView.findViewById(R.id.fg_home_item_search_btn);
        fg_home_item_search_btn.setVisibility(View.GONE);
        fg_home_item_rv = mContentView.findViewById(R.id.fg_home_item_rv);
        // Two columns, with vertical orientation given by StaggeredGridLayoutManager's constant 1.
        fg_home_item_rv.setLayoutManager(new StaggeredGridLayoutManager(2, 1));

        fg_home_item_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // With hotPage 2 and hotTotalPage 3, reaching the bottom requests page 3. Another
                // bottom event while that request is in flight is ignored through isLoading, and
                // once hotPage is 3 no more pages are requested.
                if (!isLoading && hotPage < hotTotalPage) {
                    hotPage++;
                    getHotList();
                }
            }
        });
        // The adapter starts with an empty array so the list can be attached before any data
        // arrives.
        hotDatas = new JSONArray();
        hotAdapter = new HotAdapter(hotDatas, getActivity());
        hotAdapter.setOnClickHotAdapterListener(this);
        fg_home_item_rv.setAdapter(hotAdapter);
        getBanner();
        onRefresh();
        // This first load sends empty coordinates. The location callback then bumps hotGeneration
        // and requests page 1 again, so if this response arrives after that, its success result is
        // dropped.
        getHotList();
    }


    @SuppressLint("WrongConstant")
    private void getBanner() {
        RequestCenter.getBanner(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The body is parsed as JSON and its "data" array replaces banners; initBanner
                // then builds the carousel from it.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                banners = object.getJSONArray("data");
                initBanner();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure reason is cast to OkHttpException and its message is shown as a
                // toast. banners is left unchanged, so a later onRefresh tries again while it is
                // still empty.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }

        });
    }


    @SuppressLint("WrongConstant")
    private void initBanner() {
        // A null or empty banner array leaves the banner view untouched.
        if (banners != null && banners.size() > 0) {
            imgs = new ArrayList<String>();
            clickUrls = new ArrayList<String>();
            for (int i = 0; i < banners.size(); i++) {
                JSONObject jsonObject = banners.getJSONObject(i);
                imgs.add(jsonObject.getString("fileUrl"));
                clickUrls.add(jsonObject.getString("clickUrl"));
            }
            fg_home_banner.setBannerStyle(1);
            // Images rotate every 5000 ms, and a click looks up the URL at the same position in
            // clickUrls.
            fg_home_banner.setImages(imgs).setDelayTime(5000).setImageLoader(new BannerImageLoader()).setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The loading indicator shown here is stopped when the image download
                    // completes or fails. An empty clickUrl opens nothing, so no indicator is
                    // shown for it.
                    if (StringUtils.isEmpty(clickUrls.get(position))) {
                        return;
                    }
                    Loader.showLoading(mContext, BenXianApplication.getInstance());
                    showLongDialog(clickUrls.get(position));
                }
            }).start();
        }
    }

    @SuppressLint("WrongConstant")
    protected void showLongDialog(String url) {
        // An empty url returns before any dialog is built, so no window opens.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // outPoint receives the screen size in pixels, which the download callback uses to scale
        // the image.
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        defaultDisplay.getSize(outPoint);
        final Dialog fab = new Dialog(context);

        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_long_img, null);
        SubsamplingScaleImageView ivClick = inflate.findViewById(R.id.iv_click);
        // The image is downloaded to a file rather than decoded, and handed to
        // SubsamplingScaleImageView as a file URI. That view decodes in tiles, so a tall image can
        // be zoomed between 0.5x and 10x.
        Glide.with(mContext)
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(
                            @NonNull File resource,
                            @Nullable Transition<? super File> transition) {
                        Loader.stopLoading();
                        ivClick.setMinimumScaleType(3);
                        ivClick.setMinScale(0.5f);
                        ivClick.setMaxScale(10f);
                        ivClick.setImage(ImageSource.uri(Uri.fromFile(resource)));
                        // scale relative to a 720px-wide design
                        float bannerWid = outPoint.x / 720f;
                        // For example, a 1080-pixel-wide screen gives 1080 / 720 = 1.5 as the
                        // starting scale, anchored at source point (0, 0).
                        ivClick.setScaleAndCenter(bannerWid, new PointF(0, 0));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure only the loading indicator is stopped; the dialog shown below
                        // stays open.
                        Loader.stopLoading();
                    }
                });
        // Tapping the image closes the dialog, in addition to tapping outside it or pressing back.
        ivClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.cancel();
            }
        });
        // The transparent window background leaves only the image visible.
        fab.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fab.requestWindowFeature(Window.FEATURE_NO_TITLE);//未设置setContentView之前调用
        fab.setCancelable(true);
        fab.setCanceledOnTouchOutside(true);//点击对话框外部时关闭对话框

        fab.show();
        Display d = getActivity().getWindowManager().getDefaultDisplay();//为获取屏幕宽、高
        WindowManager.LayoutParams p = fab.getWindow().getAttributes();//获取对话框当前的参数值
        p.width = d.getWidth() * 1;//宽度设置为屏幕宽度
        fab.getWindow().setAttributes(p);//设置生效
        fab.getWindow().setContentView(inflate);

    }


    private void getHotList() {
        RequestParams params = new RequestParams();
        // latitude and longitude stay empty strings until the first successful location fix.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", hotPage + "");
        // The generation is captured when the request is sent and checked in onSuccess. For
        // example, if a request is sent at hotGeneration 0 and a location fix then raises it to 1,
        // that request's success is dropped, so an old page cannot overwrite the reset list.
        final int generation = hotGeneration;
        isLoading = true;
        RequestCenter.getHotList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (generation != hotGeneration) {
                    return;
                }
                isLoading = false;
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // A missing or empty "data" field empties the list only on page 1 and leaves
                // hotTotalPage unchanged; on later pages, rows already loaded stay.
                if (StringUtils.isEmpty(object.getString("data"))) {
                    if (hotPage == 1) hotDatas = new JSONArray();
                } else {
                    // The "pages" value from this response becomes the upper bound that onBottom
                    // checks.
                    hotTotalPage = object.getJSONObject("data").getInteger("pages");
                    if (hotPage == 1) {
                        // Page 1 replaces the reference with the server's records array, and
                        // showSuccessView then passes that array to the adapter.
                        hotDatas = object.getJSONObject("data").getJSONArray("records");
                    } else {
                        hotDatas.addAll(object.getJSONObject("data").getJSONArray("records"));
                    }
                }
                // The count after replacing or appending decides between the list and the empty
                // picture.
                if (hotDatas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                isLoading = false;
                // A failed later page keeps the list shown and steps hotPage back.
                if (hotPage > 1) {
                    hotPage--;
                    return;
                }
                // On a page-1 failure the error code picks the picture: -1 shows the network-error
                // image, and any other code shows the system-error image.
                if (((OkHttpException) reasonObj).getEcode() == -1) {
                    showErrorView(true);
                } else {
                    showErrorView(false);
                }
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                // A token failure ends the refresh through the listener without changing which
                // list view is visible.
                isLoading = false;
                if (onHotRefreshEndListener != null) {
                    onHotRefreshEndListener.onHotEnd();
                }
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, params);
    }

    /**
     * Refresh entry point for the host. It fetches banners again only if none have loaded, and
     * starts a location request. The list is not requested here directly; the success or error
     * callback of that location request reloads page 1.
     */
    public void onRefresh() {
        if (banners == null || banners.size() == 0) {
            getBanner();
        }
        locManager.startLocation();
    }

    /**
     * Shows the list and hides the loading and empty layouts. It passes hotDatas to the adapter
     * again because page 1 replaces the array reference, then notifies the host.
     */
    private void showSuccessView() {
        fg_home_item_rv.setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_null_layout).setVisibility(View.GONE);
        hotAdapter.setDatas(hotDatas);
        if (onHotRefreshEndListener != null) {
            onHotRefreshEndListener.onHotEnd();
        }
    }

    /**
     * Both kinds of error reuse the empty-state layout and differ only in the image.
     */
    private void showErrorView(boolean netError) {
        fg_home_item_rv.setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_null_layout).setVisibility(View.VISIBLE);
        if (netError) {
            ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image))
                    .setImageResource(R.mipmap.net_error);
        } else {
            ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image))
                    .setImageResource(R.mipmap.sys_error);
        }
        if (onHotRefreshEndListener != null) {
            onHotRefreshEndListener.onHotEnd();
        }
    }

    private void showNullView() {
        fg_home_item_rv.setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_null_layout).setVisibility(View.VISIBLE);
        ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image))
                .setImageResource(R.mipmap.no_search_data);
        if (onHotRefreshEndListener != null) {
            onHotRefreshEndListener.onHotEnd();
        }
    }


    /**
     * 点击关注按钮
     *
     * @param position 位置
     * @param isFollow 是否关注
     */
    @Override
    public void clickHotAdapterFollowBtn(final int position, final boolean isFollow) {
        // Every callback of addFollow and cancelFollow stops this loading indicator.
        Loader.showLoading(context, context.getApplication());
        // true adds a follow and false removes it; the row's uid is read at tap time.
        if (isFollow) {
            addFollow(hotDatas.getJSONObject(position).getString("uid"), position);
        } else {
            cancelFollow(hotDatas.getJSONObject(position).getString("uid"), position);
        }
    }

    /**
     * 点击约会按钮
     *
     * @param index 位置
     */
    @Override
    public void clickHotAdapterAppointmentBtn(final int index) {
        // Every callback of isTryst stops this indicator.
        Loader.showLoading(context, context.getApplication());
        isTryst(index);
    }

    /**
     * 点击打赏按钮
     *
     * @param index 位置
     */
    @Override
    public void clickHotAdapterGiftBtn(int index) {
        // Opens the gift screen with the row's uid as receiveUid; no result is read back.
        startActivity(new Intent(context, GiftGivingActivity.class).putExtra("receiveUid",
                hotDatas.getJSONObject(index).getString("uid")));
    }

    /**
     * 点击头像或者昵称进入好友界面
     *
     * @param index 位置
     */
    @Override
    public void clickHotAdapterDetailsBtn(int index) {
        // The position is saved because onActivityResult receives only the new follow state, not
        // the row.
        this.index = index;
        startActivityForResult(new Intent(context, FriendActivity.class)
                        .putExtra("uid", hotDatas.getJSONObject(index).getString
                                ("uid")),
                DataConstants.REQUEST_CODE);
    }


    /**
     * 添加关注
     *
     * @param uid   用户id
     * @param index 位置
     */
    private void addFollow(String uid, final int index) {
        RequestCenter.addFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // On success the row's isConcern flag is set locally and the whole adapter is
                // redrawn, with no reload of the page.
                hotDatas.getJSONObject(index).put("isConcern", true);
                hotAdapter.notifyDataSetChanged();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure isConcern is left unchanged and the server message is shown.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }

        }, uid);
    }

    /**
     * 取消关注
     *
     * @param uid   用户id
     * @param index 位置
     */
    private void cancelFollow(String uid, final int index) {
        RequestCenter.cancelFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Same as addFollow's success path, but clears isConcern.
                hotDatas.getJSONObject(index).put("isConcern", false);
                hotAdapter.notifyDataSetChanged();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }

        }, uid);
    }

    /**
     * 查询对方是否可约
     */
    private void isTryst(final int index) {
        RequestCenter.isTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                Loader.stopLoading();
                // If the first-date flag in preferences is set, the agreement screen opens for a
                // result and carries the row index. onActivityResult reads an "index" extra back
                // from the returned intent to choose the row.
                if (BenXianPreferences.getFirstTyrst()) {
                    startActivityForResult(new Intent(context, FirstAgreementActivity.class)
                                    .putExtra("title", "约会协议")
                                    .putExtra("type", "2")
                                    .putExtra("index", index)
                                    .putExtra("url", "https://agreement.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html"),
                            DataConstants.REQUEST_CODE);
                    return;
                }
                // Otherwise the invite screen opens directly with six fields copied from the row.
                startActivity(new Intent(context, SendTrystActivity.class)
                        .putExtra("inviteeId", hotDatas.getJSONObject(index).getString("uid"))
                        .putExtra("inviteeName", hotDatas.getJSONObject(index).getString("nickname"))
                        .putExtra("inviteeImg", hotDatas.getJSONObject(index).getString("headImageUrl"))
                        .putExtra("searchFriendType", hotDatas.getJSONObject(index).getString("searchFriendType"))
                        .putExtra("searchFriendTheme", hotDatas.getJSONObject(index).getString("searchFriendTheme"))
                        .putExtra("introduce", hotDatas.getJSONObject(index).getString("introduce")));
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Every failure shows the same fixed toast, whatever the error code.
                ToastUtil.showToast(context, "对方不可约");
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }

        }, hotDatas.getJSONObject(index).getString("uid"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // REQUEST_CODE is shared by the profile and agreement screens, and the result code tells
        // them apart. RESULT_CODE carries a new follow state for the row saved in index,
        // defaulting to false when the extra is absent.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.RESULT_CODE) {
            hotDatas.getJSONObject(index).put("isConcern", data.getBooleanExtra("isConcern", false));
            hotAdapter.notifyDataSetChanged();
        }
        // Result code 1007 opens the invite screen for the row whose position comes back in the
        // "index" extra, defaulting to row 0.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1007) {
            startActivity(new Intent(context, SendTrystActivity.class)
                    .putExtra("inviteeId", hotDatas.getJSONObject(data.getIntExtra("index", 0)).getString("uid"))
                    .putExtra("inviteeName", hotDatas.getJSONObject(data.getIntExtra("index", 0)).getString("nickname"))
                    .putExtra("inviteeImg", hotDatas.getJSONObject(data.getIntExtra("index", 0)).getString("headImageUrl"))
                    .putExtra("searchFriendType", hotDatas.getJSONObject(data.getIntExtra("index", 0)).getString("searchFriendType"))
                    .putExtra("searchFriendTheme", hotDatas.getJSONObject(data.getIntExtra("index", 0)).getString("searchFriendTheme"))
                    .putExtra("introduce", hotDatas.getJSONObject(data.getIntExtra("index", 0)).getString("introduce")));
        }
    }

    /**
     * Coordinates sent with every list request. Only a successful fix sets them, and they are kept
     * across location errors.
     */
    String latitude = "";
    String longitude = "";

    @Override
    public void onLocationSeccuss(AMapLocation e) {
        // The fix is also saved to preferences as strings. The POI name is saved only when it is
        // non-empty, so an earlier name is not replaced by a blank.
        BenXianPreferences.setLatitude(e.getLatitude() + "");
        BenXianPreferences.setLongitude(e.getLongitude() + "");
        BenXianPreferences.setAddress(e.getAddress());
        if (!TextUtils.isEmpty(e.getPoiName())) {
            BenXianPreferences.setPoiName(e.getPoiName());
        }
        longitude = e.getLongitude() + "";
        latitude = e.getLatitude() + "";
        // Resetting to page 1 and bumping the generation makes the success of any earlier list
        // request be ignored.
        hotPage = 1;
        hotGeneration++;
        getHotList();
    }

    @Override
    public void onLocationError(int i) {
        // A location error still loads page 1, using the coordinates last stored in the fields,
        // which are empty before any fix.
        hotPage = 1;
        hotGeneration++;
        getHotList();
    }

    /**
     * Host callback: the list, empty and error views and a token failure all call onHotEnd.
     */
    public interface OnHotRefreshEndListener {
        void onHotEnd();
    }

    public void setOnHotRefreshEndListener(OnHotRefreshEndListener onHotRefreshEndListener) {
        this.onHotRefreshEndListener = onHotRefreshEndListener;
    }
}
