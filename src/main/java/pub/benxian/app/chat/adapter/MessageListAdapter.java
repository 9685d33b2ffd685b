/*
 * Binds MessageListBean items to rows of item_message_list_layout for a list widget. getView
 * either reuses a recycled row through the ViewHolder kept in its tag or inflates a new row. It
 * then fills the row with the nickname, gender badge, age, occupation, newest letter,
 * favorability, time, unread dot and avatar. The item data, mInflater and mContext come from
 * AbstractAdapter.
 */
package pub.benxian.app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.base.adapter.AbstractAdapter;
import pub.benxian.app.bean.MessageListBean;
import pub.benxian.core.ui.widget.CircleImageView;

public class MessageListAdapter extends AbstractAdapter<MessageListBean> {

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row. The new ViewHolder is stored as the
        // row's tag so that later reuse skips every findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message_list_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageListBean element = getItem(position);
        holder.mTvName.setText(element.getNickname());
        // Gender is matched against exact strings. "男" gets the male icon and background, "女" gets
        // the female ones, and anything else, null included, hides the icon and uses the default
        // background. Every branch sets both the visibility and the background because a recycled
        // row still carries the previous item's state.
        String sex = element.getGender();
        if ("男".equals(sex)) {
            holder.mIvGender.setVisibility(View.VISIBLE);
            holder.mIvGender.setImageResource(R.mipmap.icon_white_male);
            holder.mLLGender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(sex)) {
            holder.mIvGender.setVisibility(View.VISIBLE);
            holder.mIvGender.setImageResource(R.mipmap.icon_white_female);
            holder.mLLGender.setBackgroundResource(R.drawable.shape_female_bg);
        } else {
            holder.mLLGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            holder.mIvGender.setVisibility(View.GONE);
        }
        holder.mTvGrade.setText(element.getAge());//设置年龄
        holder.mTvProfession.setText(element.getOccupation());
        holder.mTvContent.setText(element.getNewestLetter());
        holder.mTvLike.setText("好感度：" + element.getFavorable());//设置好感度
        holder.mTvTime.setText(element.getCreateTime());
        // Read rows hide the dot and unread rows show it. It is set in both cases so that a reused
        // row never keeps a stale dot.
        holder.mIvUnreadDot.setVisibility(element.isRead() ? View.GONE : View.VISIBLE);
        //设置头像
        Glide.with(mContext).load(element.getHeadImageUrl()).into(holder.mIvSportrait);
        return convertView;
    }

    /**
     * Caches one row's child views, looked up once when the row is inflated. Each id must exist in
     * item_message_list_layout with the view type cast here, or construction throws a
     * ClassCastException.
     */
    class ViewHolder {
        CircleImageView mIvSportrait;
        ImageView      mIvUnreadDot;
        ImageView      mIvGender;
        TextView       mTvName;
        LinearLayout   mLLGender;
        TextView       mTvGrade;
        TextView       mTvProfession;
        TextView       mTvTime;
        TextView       mTvLike;
        TextView       mTvContent;

        public ViewHolder(View view) {
            mTvName = (TextView) view.findViewById(R.id.tv_nickname);
            mTvProfession = (TextView) view.findViewById(R.id.tv_profession);
            mTvTime = (TextView) view.findViewById(R.id.tv_time);
            mIvSportrait = (CircleImageView) view.findViewById(R.id.iv_sportrait);
            mLLGender = (LinearLayout) view.findViewById(R.id.ll_gender);
            mIvGender = (ImageView) view.findViewById(R.id.iv_gender);
            // The unread dot is the view with id iv_state.
            mIvUnreadDot = (ImageView) view.findViewById(R.id.iv_state);
            mTvGrade = (TextView) view.findViewById(R.id.tv_grade);
            mTvLike = (TextView) view.findViewById(R.id.tv_like);
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
