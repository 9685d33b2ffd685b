/*
 * Binds each movement message record into a list row. Glide loads the avatar and cover images, and
 * the nickname, content, age and a relative creation time fill the text views. The gender value
 * picks an icon and a background for the gender badge. Taps on reply, delete, avatar, nickname,
 * report and the row itself are only registered as child clicks, so the screen that owns this
 * adapter handles them through the adapter's item-child listener.
 */
package pub.benxian.app.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.MovementMessageBean;
import pub.benxian.app.uitl.DateUtil;
import pub.benxian.core.ui.widget.CircleImageView;

public class MovementMessageAdapter extends BaseQuickAdapter<MovementMessageBean, BaseViewHolder> {
    public MovementMessageAdapter(int layoutResId, @Nullable List<MovementMessageBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MovementMessageBean item) {
        ImageView movement_cover =  helper.getView(R.id.iv_cover);
        // Registering these ids on every bind routes their taps to the item-child click listener;
        // an id left out here produces no callback.
        helper.addOnClickListener(R.id.tv_reply)
                .addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.iv_sportrait)
                .addOnClickListener(R.id.tv_nick)
                .addOnClickListener(R.id.tv_report)
                .addOnClickListener(R.id.cl_item);

        CircleImageView circleImageView = helper.getView(R.id.iv_sportrait);
        Glide.with(mContext)
                .load(item.getHeadImgUrl())
                .into(circleImageView);
        Glide.with(mContext).load(item.getCoverUrl()).into(movement_cover);
        helper.setText(R.id.tv_nick,item.getNickName())
                .setText(R.id.tv_comment_content,item.getContent());
        LinearLayout ll_gender = helper.getView(R.id.ll_gender);
        // Stays null if parsing or formatting throws, so the time view is cleared rather than
        // keeping text from a recycled row.
        String time = null;
        try {
            Date serverTime = DateUtil.parseServerTime(item.getCreateTime(), null);
            time = DateUtil.calBeforeDay(mContext, serverTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setGone shows the view when its flag is true, so the public label appears only when
        // isPublic is exactly "1".
        helper.setGone(R.id.tv_public,"1".equals(item.getIsPublic()));
        helper.setText(R.id.tv_time, time)
                .setText(R.id.tv_grade,item.getAge());
        ImageView iv_gender = helper.getView(R.id.iv_gender);
        // Every branch sets both the icon's visibility and the badge background, so a recycled row
        // never keeps the previous item's gender look. Any value other than the two matched
        // strings hides the icon and uses the default background.
        if("男".equals(item.getGender())) {
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_male);
            ll_gender.setBackgroundResource(R.drawable.shape_male_bg);
        }else if("女".equals(item.getGender())) {
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_female);
            ll_gender.setBackgroundResource(R.drawable.shape_female_bg);
        }else {
            iv_gender.setVisibility(View.GONE);
            ll_gender.setBackgroundResource(R.drawable.shape_gender_default_bg);
        }

    }
}
