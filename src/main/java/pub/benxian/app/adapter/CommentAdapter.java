/*
 * Binds comment beans into list items through BaseQuickAdapter's convert hook and nests a second
 * list of replies inside each comment. mUid is set by the caller and compared with the uid from
 * BenXianPreferences to decide which action buttons appear. Taps on the comment's own children go
 * through the base adapter's child-click registration. Taps from the nested reply list are
 * forwarded through OnReplyListener with the ReplyBean that was hit. Each bind builds a fresh
 * reply adapter over at most four replies.
 */
package pub.benxian.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.CommentBean;
import pub.benxian.app.bean.ReplyBean;
import pub.benxian.app.uitl.DateUtil;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;

public class CommentAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {


    /**
     * delete, reply and report receive the reply bean tapped in the nested list, while clickItem
     * receives the outer comment's adapter position.
     */
    public interface OnReplyListener {

        void delete(ReplyBean replyBean);

        void reply(ReplyBean replyBean);

        void report(ReplyBean replyBean);

        void clickItem(int position);
    }

    private OnReplyListener listener;

    public CommentAdapter(int layoutResId, @Nullable List<CommentBean> data) {
        super(layoutResId, data);
    }

    /**
     * Both values are read during convert, so they only affect rows bound after they are set. The
     * nick is passed on to each nested reply adapter.
     */
    private String mUid;
    private String mNick;

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public void setListener(OnReplyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CommentBean item) {

        // Registering these child views routes their taps to the outer adapter's item-child click
        // listener, which the caller sets.
        helper.addOnClickListener(R.id.ll_reply)
                .addOnClickListener(R.id.tv_reply)
                .addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.tv_report)
                .addOnClickListener(R.id.iv_sportrait)
                .addOnClickListener(R.id.tv_nick);


        CircleImageView iv_sportrait = helper.getView(R.id.iv_sportrait);
        Glide.with(mContext).load(item.getUserHeadImgUrl()).into(iv_sportrait);
        helper.setText(R.id.tv_nick, item.getUserNickName()).
                setText(R.id.tv_comment_content, item.getContent()).
                setText(R.id.tv_distance, "·" + item.getDistance());

        ImageView iv_gender = helper.getView(R.id.iv_gender); //性别图标
        LinearLayout ll_gender = helper.getView(R.id.ll_gender); //性别+年龄布局

        // Every branch sets both the icon visibility and the background, so a reused holder shows
        // no stale gender.
        if ("男".equals(item.getGender())) {
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_male);
            ll_gender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(item.getGender())) {
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_female);
            ll_gender.setBackgroundResource(R.drawable.shape_female_bg);
        } else {
            iv_gender.setVisibility(View.GONE);
            ll_gender.setBackgroundResource(R.drawable.shape_gender_default_bg);
        }

        // If parsing or formatting the creation time throws, time stays null and the time view
        // shows empty text.
        String time = null;
        try {
            Object serverTime = DateUtil.parseServerTime(item.getCreateTime(), null);
            time = DateUtil.calBeforeDay(mContext, serverTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tv_time, time);//发布时间
        helper.setText(R.id.tv_grade, item.getAge());//年龄

        // 是自己的评论则显示是否可以删除  或者动态是自己发的则 显示删除选项
        helper.setGone(R.id.tv_reply, TextUtils.equals(mUid, BenXianPreferences.getUid()) || "1".equals(item.getIsMyself()));
        helper.setGone(R.id.tv_delete, TextUtils.equals(mUid, BenXianPreferences.getUid()) || "1".equals(item.getIsMyself()));
        helper.setGone(R.id.tv_report, TextUtils.equals(mUid, BenXianPreferences.getUid())); //举报按钮是否显示
        helper.setGone(R.id.ll_reply, item.getReplyDtoList().size() > 0);
        helper.setText(R.id.tv_reply_num, "共" + item.getReplyNum() + "条评论>");
        // Only "0" reads as private (私密); any other value, null included, reads as public (公开).
        helper.setText(R.id.tv_public, TextUtils.equals("0", item.getIsPublic()) ? "私密" : "公开");

        RecyclerView recyclerView = helper.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A new nested adapter is made on every bind, so nothing from a previous comment carries
        // over to a reused holder.
        final MovementReplyAdapter mAdapter = new MovementReplyAdapter(R.layout.item_movement_comment_reply_layout, new ArrayList<ReplyBean>(), item.getUserNickName(), TextUtils.equals(item.getIsMyself(), "1"), false);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setNick(mNick);
        mAdapter.bindToRecyclerView(recyclerView);

        // 最多显示前4条回复
        List<ReplyBean> replyBeanList = new ArrayList<>();

        // With more than four replies only indices 0 to 3 are copied, so 6 replies show the first
        // 4. Four or fewer are passed through as the bean's own list.
        if (item.getReplyDtoList().size() > 4) {
            for (int i = 0; i < item.getReplyDtoList().size(); i++) {
                if (i < 4) {
                    replyBeanList.add(item.getReplyDtoList().get(i));
                }
            }
            mAdapter.setNewData(replyBeanList);
        } else {
            mAdapter.setNewData(item.getReplyDtoList());
        }
        // Positions here index the nested adapter's data, which holds at most four replies, so the
        // bean returned matches the tapped reply row.
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_delete:
                        if (listener != null) {
                            listener.delete(mAdapter.getData().get(position));
                        }
                        break;
                    case R.id.tv_reply:
                        if (listener != null) {
                            listener.reply(mAdapter.getData().get(position));
                        }
                        break;
                    case R.id.tv_report:
                        if (listener != null) {
                            listener.report(mAdapter.getData().get(position));
                        }
                        break;
                    case R.id.tv_comment_content:
                        if (listener != null) {
                            // A tap on the comment content reports the outer comment's current
                            // position, read from the outer holder at click time rather than taken
                            // from the nested position.
                            listener.clickItem(helper.getAdapterPosition());
                        }
                        break;
                }
            }
        });


    }


}
