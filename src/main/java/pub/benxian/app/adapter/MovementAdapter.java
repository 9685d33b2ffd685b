/*
 * Binds MovementBean posts into feed rows whose layout is chosen by item type: 1 is a single
 * picture, 2 a picture grid, and 3 and 4 are the vertical and horizontal video layouts. Every type
 * gets the shared text fields, gender badge, praise and follow icons, relative time and
 * child-click targets, and then a switch fills in the media part. The isHomePage flag hides the
 * author views, the follow icon and the extra-operation row. Taps on registered child views reach
 * the adapter's item-child click listener, while taps inside the picture grid open
 * AlbumDisplayActivity directly.
 */
package pub.benxian.app.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.MovementBean;
import pub.benxian.app.uitl.DateUtil;
import pub.benxian.app.view.activity.AlbumDisplayActivity;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;

public class MovementAdapter extends BaseMultiItemQuickAdapter<MovementBean, BaseViewHolder> {

    /**
     * Set only through the two-argument constructor and false otherwise; when true, the avatar,
     * nickname, gender badge, follow icon and extra-operation row are hidden.
     */
    private boolean isHomePage;

    public MovementAdapter(List<MovementBean> data) {
        super(data);
        // Each bean's item type selects one of these layouts; types 3 and 4 share the same
        // thumbnail binding in the switch below.
        addItemType(1, R.layout.item_movement_onepic_layout);
        addItemType(2, R.layout.item_movement_morepic_layout);
        addItemType(3, R.layout.item_movement_video_vertical_layout);
        addItemType(4, R.layout.item_movement_video_horizontal_layout);
    }
    public MovementAdapter(List<MovementBean> data,boolean is) {
        super(data);
        addItemType(1, R.layout.item_movement_onepic_layout);
        addItemType(2, R.layout.item_movement_morepic_layout);
        addItemType(3, R.layout.item_movement_video_vertical_layout);
        addItemType(4, R.layout.item_movement_video_horizontal_layout);
        this.isHomePage = is;
    }

    @Override
    protected void convert(BaseViewHolder helper, MovementBean item) {

        helper.setText(R.id.tv_content, item.getContent())
                .setText(R.id.tv_address, item.getAddress())
                .setText(R.id.tv_location, "·" + item.getDistance())
                .setText(R.id.tv_comment_num, item.getCommentNum())
                .setText(R.id.tv_praise_num, item.getSupportNum())
                .setText(R.id.tv_read, "·阅读：" + item.getReadnum())
                .setText(R.id.tv_nick, item.getNickname())
                .setText(R.id.tv_grade, item.getAge())
                .setImageResource(R.id.iv_praise, item.isIsPraise() ? R.drawable.icon_select_praise : R.drawable.icon_unselect_praise);
        // setGone shows a view when its flag is true, so the address and content lines collapse
        // when their text is empty.
        helper.setGone(R.id.tv_address, !TextUtils.isEmpty(item.getAddress()))
                .setGone(R.id.tv_content, !TextUtils.isEmpty(item.getContent()));

        // 头像设置
        CircleImageView civSportrait = (CircleImageView) helper.getView(R.id.iv_sportrait);
        Glide.with(mContext).load(item.getHeadImageUrl()).into(civSportrait);

        // 性别设置
        LinearLayout llGender = (LinearLayout) helper.getView(R.id.ll_gender);
        ImageView ivGender = (ImageView) helper.getView(R.id.iv_gender);
        // Only the two gender strings compared here get an icon and a coloured background; any
        // other value, null included, hides the icon and uses the default background.
        if ("男".equals(item.getGender())) {
            ivGender.setVisibility(View.VISIBLE);
            ivGender.setImageResource(R.mipmap.icon_white_male);
            llGender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(item.getGender())) {
            ivGender.setVisibility(View.VISIBLE);
            ivGender.setImageResource(R.mipmap.icon_white_female);
            llGender.setBackgroundResource(R.drawable.shape_female_bg);
        } else {
            llGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            ivGender.setVisibility(View.GONE);
        }

        helper.setGone(R.id.iv_attention, !isHomePage);
        ((ImageView) helper.getView(R.id.iv_praise)).setSelected(item.isIsPraise());
        helper.setImageResource(R.id.iv_attention, item.isConcern() ? R.mipmap.home_item_ygz : R.mipmap.home_item_wgz2);
        helper.addOnClickListener(R.id.ll_praise)
                .addOnClickListener(R.id.ll_movement_item)
                .addOnClickListener(R.id.ll_comment)
                .addOnClickListener(R.id.iv_attention)
                .addOnClickListener(R.id.iv_sportrait)
                .addOnClickListener(R.id.iv_yt)
                .addOnClickListener(R.id.iv_sl)
                .addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.tv_nick)
                .addOnClickListener(R.id.ll_gender)
                .addOnClickListener(R.id.iv_chat);

        // If parsing or formatting the creation time throws, s stays null and the time field is
        // set with null.
        String s = null;
        try {
            s = DateUtil.calBeforeDay(mContext, DateUtil.parseServerTime(item.getCreateTime(), null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tv_time, s);
        // Extra operations appear only on other users' posts outside the home page; for example, a
        // post whose uid equals the stored uid hides the row. getUid must be non-null because
        // equals is called on it.
        helper.setGone(R.id.ll_other_operation, !(item.getUid().equals(BenXianPreferences.getUid())) && !isHomePage);
        helper.setGone(R.id.iv_sportrait, !isHomePage)
                .setGone(R.id.tv_nick, !isHomePage)
                .setGone(R.id.ll_gender, !isHomePage);

        switch (item.getItemType()) {
            // 单图
            case 1:
                ImageView ivPic = helper.getView(R.id.iv_pic);
                helper.addOnClickListener(R.id.iv_pic);

                if (!TextUtils.isEmpty(item.getFileUrl())) {
                    Glide.with(mContext).load(item.getFileUrl()).into(ivPic);
                    helper.setGone(R.id.iv_pic, true);
                } else {
                    helper.setGone(R.id.iv_pic, false);
                }

                break;

            // 多图
            case 2:
                RecyclerView ivPics = helper.getView(R.id.iv_pics);

                // A new three-column grid manager and a new nested photo adapter are created on
                // every bind of a multi-picture row.
                ivPics.setLayoutManager(new GridLayoutManager(mContext, 3));

                // fileUrl must be non-null here; it holds comma-separated URLs, so "a,b,c" gives
                // three grid cells.
                String[] split = item.getFileUrl().split(",");

                final ArrayList<String> urlList = new ArrayList<>();

                for (String aSplit : split) {
                    urlList.add(aSplit);
                }

                MovementPhotoAdapter photoAdapter = new MovementPhotoAdapter(R.layout.item_photo_layout, urlList);

                ivPics.setAdapter(photoAdapter);

                photoAdapter.bindToRecyclerView(ivPics);

                photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Opens the album at the tapped index with all URLs and the bean itself,
                        // which compiles only because MovementBean is Serializable or Parcelable.
                        mContext.startActivity(new Intent(mContext, AlbumDisplayActivity.class)
                                .putStringArrayListExtra("albums", urlList)
                                .putExtra("position", position)
                                .putExtra("movementBean", item));

                    }
                });

                break;
            // 视频
            case 4:
            // Both video orientations load only the thumbnail here, and a tap on it goes to the
            // adapter's child click listener.
            case 3:
                ImageView ivVideoPic = helper.getView(R.id.iv_video_pic);
                Glide.with(mContext).load(item.getThumbnailUrl()).into(ivVideoPic);
                helper.addOnClickListener(R.id.iv_video_pic);

                break;
        }
    }
}
