/*
 * Lists people from a JSON array of search results in a RecyclerView. Each row shows avatar,
 * nickname, introduction, distance, first friend type and theme, occupation, a gender badge and
 * age. Each field is read by key at bind time, and an empty introduction, distance, type or theme
 * falls back to placeholder text. A row tap reaches the listener set through
 * setOnClickHotAdapterListener, passing only the position, and only when the entry is not flagged
 * as the current user. setDatas swaps the array and refreshes every row.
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

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * The activity serves both as the inflater context and as Glide's lifecycle owner for the
     * avatar loads.
     */
    private Activity activity;

    private JSONArray datas;

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public SearchAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.activity = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout params without
        // adding the row; RecyclerView attaches it later.
        View converView = LayoutInflater.from(activity).inflate(R.layout.item_search_people_layout, viewGroup, false);
        return new ViewHolder(converView);
    }

    @Override
    public void onBindViewHolder(ViewHolder myViewHolder, final int position) {

        // Rows are rebound on recycle, so every view below is set on each call, including the
        // placeholder branches.
        JSONObject data = datas.getJSONObject(position);
        String iconUrl = data.getString("headImageUrl");

        //头像
        Glide.with(activity).load(iconUrl).into(myViewHolder.item_home_bg_img);
        //昵称
        final String name = data.getString("nickname");
        myViewHolder.item_home_name.setText(name);
        String introduce = data.getString("introduce");
        // A null or empty introduction is replaced by a fixed placeholder sentence.
        if (TextUtils.isEmpty(introduce)) {
            introduce = "这个人很懒，不想介绍自己";
            myViewHolder.tvIntroduce.setText(introduce);
        } else {
            myViewHolder.tvIntroduce.setText(introduce);
        }
        String disance = data.getString("distance");
        // The distance string is shown as received; when it is empty, the row shows a "--km"
        // placeholder.
        if (StringUtils.isEmpty(disance)) {
            myViewHolder.item_home_location.setText("--km");
        } else {
            myViewHolder.item_home_location.setText(disance);
        }
        // This is a final alias so the click listener below can read the entry.
        final JSONObject item = data;

        myViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener is set or when the entry's "isMyself" flag is
                // true.
                if (onClickHotAdapterListener != null && !item.getBoolean("isMyself")) {
                    onClickHotAdapterListener.clickHotAdapterDetailsBtn(position);
                }
            }
        });

        String friendTypes = item.getString("searchFriendType");
        if (StringUtils.isEmpty(friendTypes)) {
            myViewHolder.mTvFriendType.setText("未设置");
        } else {
            // Only the first comma-separated value is shown, so "a,b,c" displays "a".
            String[] split = friendTypes.split(",");
            myViewHolder.mTvFriendType.setText(split[0]);
        }
        String friendThemes = item.getString("searchFriendTheme");
        if (StringUtils.isEmpty(friendThemes)) {
            myViewHolder.mTvThemeType.setText("未设置");
        } else {
            String[] split = friendThemes.split(",");
            myViewHolder.mTvThemeType.setText(split[0]);
        }

        String occupation = item.getString("occupation");
        myViewHolder.mTvOccupation.setText(occupation);

        String gender = item.getString("gender");
        String age = item.getString("age");
        // The gender badge follows the same rule as the reply rows: a male or female icon and
        // background, or a hidden icon on a neutral background for any other value, including
        // null.
        if ("男".equals(gender)) {
            myViewHolder.mIvGender.setVisibility(View.VISIBLE);
            myViewHolder.mIvGender.setImageResource(R.mipmap.icon_white_male);
            myViewHolder.mLLGender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(gender)) {
            myViewHolder.mIvGender.setVisibility(View.VISIBLE);
            myViewHolder.mIvGender.setImageResource(R.mipmap.icon_white_female);
            myViewHolder.mLLGender.setBackgroundResource(R.drawable.shape_female_bg);
        } else {
            myViewHolder.mLLGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            myViewHolder.mIvGender.setVisibility(View.GONE);
        }
        // Age is shown as the string read from the entry, with no formatting.
        myViewHolder.mTvGrade.setText(age);



    }

    /**
     * The view lookups run once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvIntroduce;
        CircleImageView item_home_bg_img;
        TextView item_home_name;
        TextView item_home_location;
        LinearLayout llItem;
        TextView mTvFriendType;
        TextView mTvThemeType;
        LinearLayout mLLGender;
        ImageView mIvGender;
        TextView mTvGrade;
        TextView mTvOccupation;

        public ViewHolder(View view) {

            super(view);
            item_home_bg_img = view.findViewById(R.id.iv_sportrait);
            item_home_name = view.findViewById(R.id.tv_nick);
            item_home_location = view.findViewById(R.id.tv_location);
            tvIntroduce = view.findViewById(R.id.tv_introduce);
            llItem = view.findViewById(R.id.ll_nearby_person);
            mTvFriendType = view.findViewById(R.id.item_add_tryst_person_friend_type);
            mTvThemeType = view.findViewById(R.id.item_add_tryst_person_theme_type);
            mLLGender = view.findViewById(R.id.ll_gender);
            mIvGender = view.findViewById(R.id.iv_gender);
            mTvGrade = view.findViewById(R.id.tv_grade);
            mTvOccupation = view.findViewById(R.id.tv_profession);
        }
    }


    @Override
    public int getItemCount() {
        // The count is read from the current array, so the array must be set before the list lays
        // out.
        return datas.size();
    }

    // 定义接口
    public interface OnClickHotAdapterListener {
        void clickHotAdapterAppointmentBtn(int position);

        void clickHotAdapterGiftBtn(int position);

        void clickHotAdapterFollowBtn(int position, boolean isFollow);

        /**
         * This is the only callback this adapter invokes, from a row tap, with the bound position.
         */
        void clickHotAdapterDetailsBtn(int position);
    }

    private OnClickHotAdapterListener onClickHotAdapterListener;

    /**
     * The listener is read at tap time, so setting it after rows are bound still takes effect.
     */
    public void setOnClickHotAdapterListener(OnClickHotAdapterListener onClickHotAdapterListener) {
        this.onClickHotAdapterListener = onClickHotAdapterListener;
    }

}
