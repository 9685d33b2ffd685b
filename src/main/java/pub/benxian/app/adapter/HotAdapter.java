/*
 * Binds a fastjson JSONArray of user records into home-list cards showing avatar, nickname,
 * distance and a follow icon, and forwards taps to an optional OnClickHotAdapterListener by
 * adapter position. setDatas swaps the whole array and redraws every row. Cards flagged isMyself
 * hide the follow icon and button row, and every tap handler ignores them as well. The listener
 * field is read when a tap happens, so it can be set before or after rows are bound.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.widget.RoundImageView;
import pub.benxian.core.util.string.StringUtils;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.ViewHolder> {

    /**
     * Backing array; it must be non-null once the list is laid out, because getItemCount and
     * onBindViewHolder read it directly.
     */
    private JSONArray datas;
    private Activity activity;
    /**
     * Optional; while it is null every tap on a card is ignored.
     */
    private OnClickHotAdapterListener onClickHotAdapterListener;

    public HotAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;

    }

    // 外界设置全部数据项
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView item_home_bg_img;
        TextView item_home_name;
        TextView item_home_location;
        ImageView item_home_gz_img;
        ImageView item_home_yt;
        ImageView item_home_sl;
        LinearLayout item_home_btn_layout;

        public ViewHolder(View view) {
            super(view);
            item_home_bg_img = view.findViewById(R.id.item_home_bg_img);
            item_home_name = view.findViewById(R.id.item_home_name);
            item_home_location = view.findViewById(R.id.item_home_location);
            item_home_gz_img = view.findViewById(R.id.item_home_gz_img);
            item_home_yt = view.findViewById(R.id.item_home_yt);
            item_home_sl = view.findViewById(R.id.item_home_sl);
            item_home_btn_layout = view.findViewById(R.id.item_home_btn_layout);
        }
    }

    @Override
    public HotAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_home, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HotAdapter.ViewHolder viewHolder, final int position) {
        // Each element must be a JSON object carrying isMyself, and isConcern for other users,
        // because both Boolean results are unboxed below.
        final JSONObject item = datas.getJSONObject(position);
        // 背景图片-用户头像
        Glide.with(activity).load(item.getString("headImageUrl")).into(viewHolder.item_home_bg_img);
        // 名称
        String nickname = item.getString("nickname");
        viewHolder.item_home_name.setText(nickname);
        // 距离
        String distance = item.getString("distance");
        // A missing or empty distance shows the placeholder "--km" instead of a blank field;
        // otherwise the server string is shown unchanged.
        if (StringUtils.isEmpty(distance)) {
            viewHolder.item_home_location.setText("--km");
        } else {
            viewHolder.item_home_location.setText(distance);
        }
        // The else branch sets both views back to visible because a recycled row may still be
        // hidden from an earlier bind of the user's own card.
        if (item.getBoolean("isMyself")) {// 自己
            viewHolder.item_home_gz_img.setVisibility(View.GONE);
            viewHolder.item_home_btn_layout.setVisibility(View.GONE);
        } else {
            viewHolder.item_home_gz_img.setVisibility(View.VISIBLE);
            viewHolder.item_home_btn_layout.setVisibility(View.VISIBLE);
            // The icon reflects the current follow state, using the followed drawable when
            // isConcern is true and the not-followed one otherwise.
            if (item.getBoolean("isConcern")) {// 关注
                viewHolder.item_home_gz_img.setImageResource(R.mipmap.home_item_ygz);
            } else {
                viewHolder.item_home_gz_img.setImageResource(R.mipmap.home_item_wgz);
            }
        }
        // Each handler captures this bind's item and position; tapping another user's avatar asks
        // the listener to open details.
        viewHolder.item_home_bg_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickHotAdapterListener != null) {
                    if (!item.getBoolean("isMyself")) {
                        onClickHotAdapterListener.clickHotAdapterDetailsBtn(position);
                    }
                }
            }
        });
        viewHolder.item_home_gz_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickHotAdapterListener != null) {
                    if (!item.getBoolean("isMyself")) {
                        // The flag passed is the requested new state, so a followed user yields
                        // false and a not-followed user yields true; for example, isConcern=true
                        // calls clickHotAdapterFollowBtn(position, false). isConcern is not
                        // flipped here, so the icon changes only after the caller updates the data
                        // and rebinds.
                        if (item.getBoolean("isConcern")) {// 关注
                            onClickHotAdapterListener.clickHotAdapterFollowBtn(position, false);
                        } else {
                            onClickHotAdapterListener.clickHotAdapterFollowBtn(position, true);
                        }
                    }
                }
            }
        });
        // Forwards a tap on the appointment button for other users' cards.
        viewHolder.item_home_yt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickHotAdapterListener != null) {
                    if (!item.getBoolean("isMyself")) {
                        onClickHotAdapterListener.clickHotAdapterAppointmentBtn(position);
                    }
                }
            }
        });
        // Forwards a tap on the gift button for other users' cards.
        viewHolder.item_home_sl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickHotAdapterListener != null) {
                    if (!item.getBoolean("isMyself")) {
                        onClickHotAdapterListener.clickHotAdapterGiftBtn(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws if datas is null; an empty array gives zero rows.
        return datas.size();
    }

    public void setOnClickHotAdapterListener(final OnClickHotAdapterListener onClickHotAdapterListener) {
        this.onClickHotAdapterListener = onClickHotAdapterListener;
    }

    /**
     * Each callback receives the position captured when the row was bound, and none is called for
     * isMyself cards.
     */
    public interface OnClickHotAdapterListener {
        void clickHotAdapterDetailsBtn(int position);

        void clickHotAdapterAppointmentBtn(int position);

        /**
         * ifFollow is true to follow the user and false to unfollow.
         */
        void clickHotAdapterFollowBtn(int position, boolean ifFollow);

        void clickHotAdapterGiftBtn(int position);
    }
}
