/*
 * Binds nearby-person records into rows. Each row has a gender badge, a Glide-loaded avatar, and
 * texts for nickname, introduction, distance, occupation and age, and the whole-row id is
 * registered as a child click.
 */
package pub.benxian.app.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.NearByPeopleBean;
import pub.benxian.core.ui.widget.CircleImageView;

public class NearByPeopleAdapter  extends BaseQuickAdapter<NearByPeopleBean,BaseViewHolder> {

    public NearByPeopleAdapter(int layoutResId, @Nullable List<NearByPeopleBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearByPeopleBean item) {
        CircleImageView circleImageView = helper.getView(R.id.iv_sportrait);
        ImageView iv_gender = helper.getView(R.id.iv_gender);
        LinearLayout linearLayout = helper.getView(R.id.ll_gender);
        // Each branch sets both the badge background and the icon's visibility, so a recycled row
        // never keeps the previous person's look. Values matching neither string hide the icon and
        // use the default background.
        if("男".equals(item.getGender())){
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_male);
            linearLayout.setBackgroundResource(R.drawable.shape_male_bg);
        }else if("女".equals(item.getGender())){
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_female);
            linearLayout.setBackgroundResource(R.drawable.shape_female_bg);
        }else {
            linearLayout.setBackgroundResource(R.drawable.shape_gender_default_bg);
            iv_gender.setVisibility(View.GONE);
        }
        Glide.with(mContext)
                .load(item.getHeadImageUrl())
                .into(circleImageView);
        helper.setText(R.id.tv_nick,item.getNickname())
                .setText(R.id.tv_introduce,item.getIntroduce())
                .setText(R.id.tv_location,item.getDistance())
                .setText(R.id.tv_profession,item.getOccupation())
                .setText(R.id.tv_age,item.getAge())
        .addOnClickListener(R.id.ll_nearby_person);
        // Runs after the text is set and hides the introduction view when TextUtils.isEmpty
        // reports it null or empty, so rows without one collapse that view.
        helper.setGone(R.id.tv_introduce,!TextUtils.isEmpty(item.getIntroduce()));
    }
}
