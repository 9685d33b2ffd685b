/*
 * Binds a blacklist of users from a fastjson array into RecyclerView rows. Each row shows an
 * avatar, nickname, affinity, region, distance, occupation, self-introduction, gender badge and
 * age. Every field is rewritten on each bind, with fallback text or images for empty values, so a
 * recycled holder keeps nothing from another user. Row taps and the remove button only report the
 * row position to an optional listener. The caller changes the array and calls setDatas to redraw.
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

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {

    private static final String TAG = "FollowAdapter";

    private Activity activity;

    private JSONArray datas;

    /**
     * Optional, and read at click time, so it can be set or replaced after the adapter is
     * attached. Clicks are ignored while it is null.
     */
    private OnFollowAdapterListener onFollowAdapterListener;


    public BlackListAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the layout params from the item
        // layout, while RecyclerView adds the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_blacklist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        JSONObject jsonObject = datas.getJSONObject(position);
        String imgStr = jsonObject.getString("headImageUrl");
        // With no head image URL, the default head image is loaded so a recycled holder drops
        // the last loaded image.
        if (!StringUtils.isEmpty(imgStr)) {
            Glide.with(activity).load(imgStr).into(holder.item_follow_img);
        } else {
            Glide.with(activity).load(R.mipmap.def_head_image).into(holder.item_follow_img);
        }
        // An empty or missing nickname shows 匿名用户 (anonymous user) instead.
        String name = jsonObject.getString("nickname");
        if (!StringUtils.isEmpty(name)) {
            holder.item_follow_name.setText(name);
        } else {
            holder.item_follow_name.setText("匿名用户");
        }
        String occupation = jsonObject.getString("occupation");
        // There is no fallback here: a missing occupation or distance reaches setText as null,
        // which a TextView shows as empty text.
        holder.mTvOccupation.setText(occupation);
        String distance = jsonObject.getString("distance");
        holder.tv_location.setText(distance);
        String js = jsonObject.getString("favorable");
        // A missing affinity value is shown as zero, giving "好感度：0".
        if (StringUtils.isEmpty(js)) {
            holder.item_follow_js.setText("好感度：" + "0");
        } else {
            holder.item_follow_js.setText("好感度：" + js);
        }
        String yh_type = jsonObject.getString("region");
        if (!StringUtils.isEmpty(yh_type)) {
            holder.item_follow_yh_type.setText(yh_type);
        } else {
            // An empty region shows 未选择 (not chosen).
            holder.item_follow_yh_type.setText("未选择");
        }
        // The listener receives the position captured at bind time, and the caller maps it back
        // into its own array.
        holder.item_follow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFollowAdapterListener != null) {
                    onFollowAdapterListener.clickFollowAdapterItem(position);
                }
            }
        });
        holder.mTvRemoveBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFollowAdapterListener != null) {
                    onFollowAdapterListener.removeBlack(position);
                }
            }
        });

        // Fallback text stands in for an empty or missing introduction.
        String introduce = jsonObject.getString("introduce");
        if (TextUtils.isEmpty(introduce)){
            holder.mTvIntroduce.setText("这个人很懒，不想介绍自己");
        }else {
            holder.mTvIntroduce.setText(introduce);
        }

        String gender = jsonObject.getString("gender"); //性别
        String age = jsonObject.getString("age"); //年龄

        // Each branch sets both the icon visibility and the badge background, so a recycled holder
        // switched to another gender keeps no stale icon. Only the exact values 男 and 女 show an
        // icon. Anything else, null included, hides the icon and uses the neutral background.
        if ("男".equals(gender)) {
            holder.mIvGender.setVisibility(View.VISIBLE);
            holder.mIvGender.setImageResource(R.mipmap.icon_white_male);
            holder.mLLGender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(gender)) {
            holder.mIvGender.setVisibility(View.VISIBLE);
            holder.mIvGender.setImageResource(R.mipmap.icon_white_female);
            holder.mLLGender.setBackgroundResource(R.drawable.shape_female_bg);
        }else {
            holder.mLLGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            holder.mIvGender.setVisibility(View.GONE);
        }
        // Age is set as given, and null shows as empty text.
        holder.mTvGrade.setText(age);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnFollowAdapterListener(OnFollowAdapterListener onFollowAdapterListener) {
        this.onFollowAdapterListener = onFollowAdapterListener;
    }

    /**
     * Callbacks carry only the adapter position; which user it refers to comes from the array the
     * caller supplied.
     */
    public interface OnFollowAdapterListener {
        //点击item
        void clickFollowAdapterItem(int position);
        //移出黑名单
        void removeBlack(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        //图片
        CircleImageView item_follow_img;
        //名字
        TextView item_follow_name;
        //好感度
        TextView item_follow_js;
        TextView item_follow_friend_type;
        //地区
        TextView item_follow_yh_type;
        //布局
        LinearLayout item_follow_layout;
        //距离
        TextView tv_location;

        TextView mTvIntroduce;//个性签名
        LinearLayout mLLGender;//性别框 布局
        ImageView mIvGender;//性别图标
        TextView mTvGrade;//年龄
        TextView mTvOccupation;//职业
        TextView mTvRemoveBlackList; //移除黑名单

        /**
         * Each child view is looked up once per holder and then reused on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            item_follow_img = (CircleImageView) view.findViewById(R.id.item_follow_img);
            item_follow_name = (TextView) view.findViewById(R.id.item_follow_name);
            item_follow_js = (TextView) view.findViewById(R.id.item_follow_js);
            item_follow_friend_type = (TextView) view.findViewById(R.id.item_follow_friend_type);
            item_follow_yh_type = (TextView) view.findViewById(R.id.item_follow_yh_type);
            item_follow_layout = (LinearLayout) view.findViewById(R.id.item_follow_layout);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            mTvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
            mLLGender = (LinearLayout) view.findViewById(R.id.ll_gender);
            mIvGender = (ImageView) view.findViewById(R.id.iv_gender);
            mTvGrade = (TextView) view.findViewById(R.id.tv_grade);
            mTvOccupation =(TextView) view.findViewById(R.id.tv_profession);
            mTvRemoveBlackList =(TextView) view.findViewById(R.id.item_remove_blacklist);
        }
    }
}
