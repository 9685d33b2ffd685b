/*
 * Binds a JSON array of user profiles to RecyclerView rows showing avatar, nickname, distance,
 * favorable score, region, introduction, occupation, a gender badge and age. onCreateViewHolder
 * inflates one row, and its ViewHolder finds the widgets once. onBindViewHolder fills those
 * widgets from the element at the position and uses placeholder text where a field is empty. Row
 * taps send the bound position to the listener given to setOnFollowAdapterListener. setDatas
 * replaces the array and redraws all rows.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.string.StringUtils;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.ViewHolder> {
    private static final String TAG = "FollowAdapter";
    private JSONArray datas;
    private Activity activity;

    public FollowAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public FollowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's XML layout params
        // and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_follow, parent, false);
        return new FollowAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowAdapter.ViewHolder holder, final int position) {
        // Rows are recycled, so every widget below is set on each bind, fallbacks included;
        // otherwise a reused row would keep the previous user's values.
        JSONObject data = datas.getJSONObject(position);


        String url = data.getString("headImageUrl");

        // When the URL is empty the default head image is loaded, which cancels any earlier
        // request and replaces the avatar left by a recycled row.
        if (!StringUtils.isEmpty(url)) {
            Glide.with(activity).load(url).into(holder.item_follow_img);
        } else {
            Glide.with(activity).load(R.mipmap.def_head_image).into(holder.item_follow_img);
        }

        String name = data.getString("nickname");
        if (!StringUtils.isEmpty(name)) {
            holder.item_follow_name.setText(name);
        } else {
            holder.item_follow_name.setText("匿名用户");
        }

        // Distance is shown as the raw string, with no fallback.
        holder.tv_location.setText(data.getString("distance"));

        String js = data.getString("favorable");
        // An empty favorable value prints as "好感度：0"; otherwise a value such as "12" prints as
        // "好感度：12".
        if (StringUtils.isEmpty(js)) {
            holder.item_follow_js.setText("好感度：0");
        } else {
            holder.item_follow_js.setText("好感度：" + js);
        }

        String region = data.getString("region");
        if (!StringUtils.isEmpty(region)) {
            holder.item_follow_yh_type.setText(region);
        } else {
            holder.item_follow_yh_type.setText("未选择");
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // taps; the position passed is the one captured at this bind.
        holder.item_follow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFollowAdapterListener != null) {
                    onFollowAdapterListener.clickFollowAdapterItem(position);
                }
            }
        });

        /**
         * 我的签名
         */
        String introduce = data.getString("introduce");
        // TextUtils.isEmpty is true for null and for a zero-length string, so both get the default
        // introduction text.
        if (TextUtils.isEmpty(introduce)) {
            holder.mTvIntroduce.setText("这个人很懒，不想介绍自己");
        } else {
            holder.mTvIntroduce.setText(introduce);
        }
        /**
         * 职业
         */
        String occupation = data.getString("occupation");
        holder.mTvOccupation.setText(occupation);


        /**
         * 性别
         */
        String gender = data.getString("gender");
        /**
         * 年龄
         */
        String age = data.getString("age");

        // Gender is matched by exact string: "男" gets the male icon and background, "女" the female
        // ones. Anything else, null included, hides the icon and uses the default background. Each
        // branch sets both the icon visibility and the background, because a recycled row may have
        // shown or hidden the icon before.
        if ("男".equals(gender)) {
            holder.mIvGender.setVisibility(View.VISIBLE);
            holder.mIvGender.setImageResource(R.mipmap.icon_white_male);
            holder.mLLGender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(gender)) {
            holder.mIvGender.setVisibility(View.VISIBLE);
            holder.mIvGender.setImageResource(R.mipmap.icon_white_female);
            holder.mLLGender.setBackgroundResource(R.drawable.shape_female_bg);
        } else {
            holder.mLLGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            holder.mIvGender.setVisibility(View.GONE);
        }
        // The age value goes into the grade text view.
        holder.mTvGrade.setText(age);
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView item_follow_img;
        TextView item_follow_name, item_follow_js, item_follow_friend_type, item_follow_yh_type, tv_location, mTvIntroduce, mTvGrade, mTvOccupation;
        LinearLayout item_follow_layout, mLLGender;
        ImageView mIvGender;

        public ViewHolder(View v) {
            super(v);
            item_follow_img = (CircleImageView) v.findViewById(R.id.item_follow_img);
            item_follow_name = (TextView) v.findViewById(R.id.item_follow_name);
            item_follow_js = (TextView) v.findViewById(R.id.item_follow_js);
            item_follow_friend_type = (TextView) v.findViewById(R.id.item_follow_friend_type);
            item_follow_yh_type = (TextView) v.findViewById(R.id.item_follow_yh_type);
            item_follow_layout = (LinearLayout) v.findViewById(R.id.item_follow_layout);
            tv_location = (TextView) v.findViewById(R.id.tv_location);

            mTvIntroduce = (TextView) v.findViewById(R.id.tv_introduce);

            mLLGender = (LinearLayout) v.findViewById(R.id.ll_gender);

            mIvGender = (ImageView) v.findViewById(R.id.iv_gender);

            mTvGrade = (TextView) v.findViewById(R.id.tv_grade);

            mTvOccupation = (TextView) v.findViewById(R.id.tv_profession);
        }
    }

    /**
     * Null until set, and taps are then ignored.
     */
    private OnFollowAdapterListener onFollowAdapterListener;

    public void setOnFollowAdapterListener(OnFollowAdapterListener onFollowAdapterListener) {
        this.onFollowAdapterListener = onFollowAdapterListener;
    }

    public interface OnFollowAdapterListener {
        void clickFollowAdapterItem(int position);
    }
}
