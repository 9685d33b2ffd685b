/*
 * Renders a list of people as rows, each showing avatar, name, introduction, first friend type and
 * theme, distance, gender badge, age, occupation and a selected or unselected marker, all read
 * from one JSON object per row. A caller builds it with a JSONArray and an isSearch flag, can swap
 * the array through setDatas, and registers a listener to learn which row position was tapped.
 * getView reuses recycled rows through a ViewHolder kept in the row tag and rewrites every field
 * on each bind, so a reused row never shows the previous person's values. The isSearch flag only
 * changes which keys supply avatar and name.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.string.StringUtils;

public class AddTrystPersonAdapter extends BaseAdapter{
    /**
     * Rows come from this array by index; it must be non-null because getCount calls size on it.
     */
    private JSONArray datas;
    private Activity activity;
    /**
     * When true, avatar and name come from headImageUrl and nickname; otherwise from inviteeImg
     * and inviteeName.
     */
    private boolean isSearch;

    public AddTrystPersonAdapter(JSONArray datas, Activity activity, boolean isSearch){
        this.datas = datas;
        this.activity = activity;
        this.isSearch = isSearch;
    }

    /**
     * Replaces the whole array and redraws; the selection shown per row comes from each object's
     * isSelect value, so changing the selection means changing the data and calling this.
     */
    public void setDatas(JSONArray datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returns the position itself, not the JSON object; callers needing the data must read the
     * array.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means nothing to recycle: inflate the row, look up its views once and store
        // them in the tag for later binds.
        if(view == null){
            view = LayoutInflater.from(activity).inflate(R.layout.item_add_tryst_person, null);
            viewHolder = new ViewHolder();
            viewHolder.item_add_tryst_person_img = view.findViewById(R.id.item_add_tryst_person_img);
            viewHolder.item_add_tryst_person_name = view.findViewById(R.id.item_add_tryst_person_name);
            viewHolder.item_add_tryst_person_introduce = view.findViewById(R.id.item_add_tryst_person_introduce);
            viewHolder.item_add_tryst_person_friend_type = view.findViewById(R.id.item_add_tryst_person_friend_type);
            viewHolder.item_add_tryst_person_theme_type = view.findViewById(R.id.item_add_tryst_person_theme_type);
            viewHolder.item_add_tryst_person_select_img = view.findViewById(R.id.item_add_tryst_person_select_img);
            viewHolder.item_add_tryst_person_select_tv = view.findViewById(R.id.item_add_tryst_person_select_tv);
            viewHolder.item_add_tryst_person_clicl_layout = view.findViewById(R.id.item_add_tryst_person_clicl_layout);
            viewHolder.mTvDisctance = view.findViewById(R.id.tv_location);

            viewHolder.mLLGender = view.findViewById(R.id.ll_gender);
            viewHolder.mIvGender = view.findViewById(R.id.iv_gender);
            viewHolder.mTvGrade = view.findViewById(R.id.tv_grade);
            viewHolder.mTvOccupation = view.findViewById(R.id.tv_profession);


            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        JSONObject jsonObject = datas.getJSONObject(position);
        String distance = jsonObject.getString("distance");
        // A missing or empty distance shows the placeholder -.- instead of a blank.
        if(TextUtils.isEmpty(distance)){
            viewHolder.mTvDisctance.setText("-.-");
        }else{
            viewHolder.mTvDisctance.setText(distance);
        }
        if(isSearch){
            Glide.with(activity).load(jsonObject.getString("headImageUrl")).into(viewHolder.item_add_tryst_person_img);
            viewHolder.item_add_tryst_person_name.setText(jsonObject.getString("nickname"));
        }else{
            Glide.with(activity).load(jsonObject.getString("inviteeImg")).into(viewHolder.item_add_tryst_person_img);
            viewHolder.item_add_tryst_person_name.setText(jsonObject.getString("inviteeName"));
        }

        String introduce;
        if(isSearch){
            introduce = jsonObject.getString("introduce");
        }else{
            introduce = jsonObject.getString("introduce");
        }
        // An empty introduction falls back to fixed placeholder text.
        if(StringUtils.isEmpty(introduce)){
            viewHolder.item_add_tryst_person_introduce.setText("这个人很懒，没有填写。");
        }else{
            viewHolder.item_add_tryst_person_introduce.setText(introduce);
        }
        String friendType;
        if(isSearch){
            friendType = jsonObject.getString("searchFriendType");
        }else{
            friendType = jsonObject.getString("searchFriendType");
        }
        if(StringUtils.isEmpty(friendType)){
            viewHolder.item_add_tryst_person_friend_type.setText("未设置");
        }else{
            // Only the first comma-separated entry is shown, so a value such as a,b,c displays a;
            // a value with no comma displays as is.
            String[] fs = friendType.split(",");
            viewHolder.item_add_tryst_person_friend_type.setText(fs[0]);
        }
        String theme;
        if(isSearch){
            theme = jsonObject.getString("searchFriendTheme");
        }else{
            theme = jsonObject.getString("searchFriendTheme");
        }
        if(StringUtils.isEmpty(theme)){
            viewHolder.item_add_tryst_person_theme_type.setText("未设置");
        }else{
            String[] fs = theme.split(",");
            viewHolder.item_add_tryst_person_theme_type.setText(fs[0]);
        }
        // getBoolean returns a boxed value, so each object must carry isSelect or unboxing it here
        // throws NullPointerException.
        if(jsonObject.getBoolean("isSelect")){
            viewHolder.item_add_tryst_person_select_img.setImageResource(R.mipmap.coupon_select);
            viewHolder.item_add_tryst_person_select_tv.setText("已选择");
            viewHolder.item_add_tryst_person_select_tv.setTextColor(activity.getResources().getColor(R.color.color_ff7171));
        }else{
            viewHolder.item_add_tryst_person_select_img.setImageResource(R.mipmap.coupon_no_select);
            viewHolder.item_add_tryst_person_select_tv.setText("未选择");
            viewHolder.item_add_tryst_person_select_tv.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
        }
        // A new listener is attached on each bind so the captured position matches the row's
        // current item rather than the one it showed before recycling.
        viewHolder.item_add_tryst_person_clicl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set through
                // setOnAddTrystPersonAdapterListener.
                if(onAddTrystPersonAdapterListener != null){
                    onAddTrystPersonAdapterListener.clickItem(position);
                }
            }
        });

        String gender = jsonObject.getString("gender");
        String age = jsonObject.getString("age");
        // Gender values other than the two matched strings, including null, get the default
        // background and hide the icon; the icon is made visible again in the matched branches
        // because a recycled row may have hidden it.
        if ("男".equals(gender)) {
            viewHolder.mIvGender.setVisibility(View.VISIBLE);
            viewHolder.mIvGender.setImageResource(R.mipmap.icon_white_male);
            viewHolder.mLLGender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(gender)) {
            viewHolder.mIvGender.setVisibility(View.VISIBLE);
            viewHolder.mIvGender.setImageResource(R.mipmap.icon_white_female);
            viewHolder.mLLGender.setBackgroundResource(R.drawable.shape_female_bg);
        } else {
            viewHolder.mLLGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            viewHolder.mIvGender.setVisibility(View.GONE);
        }
        // The age is shown as returned; a null value leaves the text empty.
        viewHolder.mTvGrade.setText(age);
        String occupation = jsonObject.getString("occupation");
        // An empty occupation shows a fixed fallback label.
        if (TextUtils.isEmpty(occupation)) {
            viewHolder.mTvOccupation.setText("其它");
        } else {
            viewHolder.mTvOccupation.setText(occupation);
        }
        return view;
    }
    private OnAddTrystPersonAdapterListener onAddTrystPersonAdapterListener;
    public void setOnAddTrystPersonAdapterListener(OnAddTrystPersonAdapterListener onAddTrystPersonAdapterListener){
        this.onAddTrystPersonAdapterListener = onAddTrystPersonAdapterListener;
    }
    /**
     * Reports the adapter position of the tapped row's click area.
     */
    public interface OnAddTrystPersonAdapterListener{
        void clickItem(int position);
    }

    /**
     * Holds the row's looked-up views so rebinding a recycled row skips findViewById.
     */
    private class ViewHolder {
        private CircleImageView item_add_tryst_person_img;
        private TextView item_add_tryst_person_name;
        private TextView item_add_tryst_person_introduce;
        private TextView item_add_tryst_person_friend_type;
        private TextView item_add_tryst_person_theme_type;
        private ImageView item_add_tryst_person_select_img;
        private TextView item_add_tryst_person_select_tv;
        private LinearLayout item_add_tryst_person_clicl_layout;

        TextView mTvDisctance,mTvGrade,mTvOccupation;
        ImageView mIvGender;
        LinearLayout mLLGender;
    }
}
