/*
 * Binds ReplyBean rows in a BaseQuickAdapter list, building each row's reply line as HTML: a grey
 * reply prefix, the target nickname, then the content. convert chooses the target nickname per
 * row, and uses the name given to setHostName when a reply's author and target names match.
 * convert recomputes mReplyNick for every row, so the value left there by the constructor or
 * setNick is replaced before it is displayed. setIsMySelf switches the delete and report buttons
 * for all rows and triggers a full rebind.
 */
package pub.benxian.app.adapter;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.ReplyBean;
import pub.benxian.app.uitl.DateUtil;
import pub.benxian.core.ui.widget.CircleImageView;

public class ReplyAdapter extends BaseQuickAdapter<ReplyBean, BaseViewHolder> {
    private boolean isCommentList;
    private String mReplyNick;
    private boolean isMySelf;


    public void setIsMySelf(boolean isMySelf){
        this.isMySelf = isMySelf;
        // A full rebind is needed so that convert applies the new flag to the button visibility of
        // every row.
        notifyDataSetChanged();
    }



    public ReplyAdapter(int layoutResId,
                        @Nullable List<ReplyBean> data) {
        super(layoutResId, data);
    }
    public ReplyAdapter(int layoutResId,
                        @Nullable List<ReplyBean> data,
                        String replyforusername,
                        boolean isMySelf,
                        boolean isCommentList) {
        super(layoutResId, data);
        mReplyNick = replyforusername;

        this.isCommentList = isCommentList;
        this.isMySelf = isMySelf;
    }


    private String mTempNick;


    public void setNick(String nick){
        mReplyNick = nick;
        mTempNick = mReplyNick;
    }



    private String mHostNick;

    /**
     * convert reads this field at bind time, so set it before the rows bind, or refresh the list
     * after setting it.
     */
    public void setHostName(String name){
        mHostNick = name;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyBean item) {
        // TextUtils.equals treats two nulls as equal. For example, author "A" replying to "A"
        // shows the host name, while "A" replying to "B" shows "B".
        if (TextUtils.equals(item.getUserNickName(), item.getReplyForUserName())){
            mReplyNick = mHostNick;
        }else{
            mReplyNick = item.getReplyForUserName();
        }
        // The name is shown small and grey with a full-width colon. The content is shown in
        // near-black.
        String nick = "<font color='#666666'><small>" + mReplyNick + "："+"</small ></font>";
        String content = "<font color = '#202020'>" + item.getContent() + "</font>";

        // From API 24 the flags overload is used with 0, the legacy mode. Older versions only
        // offer the single-argument form.
        helper.setText(R.id.tv_comment_content,
                    Build.VERSION.SDK_INT >= 24 ? Html.fromHtml("<font color='#8b8b8b'><small>"+"回复 "+"</small></font>" +
                            nick + content, 0) : Html.fromHtml("<font color='#8b8b8b'><small>"+"回复 "+"</small></font>" +
                            nick + content));


        helper.setText(R.id.tv_nick, item.getUserNickName());
        // Only "1" shows the public label; any other value, including null, shows the private
        // label.
        helper.setText(R.id.tv_public, TextUtils.equals(item.getIsPublic(), "1") ? "公开" : "私密");
        CircleImageView sportrait = helper.getView(R.id.iv_sportrait);
        Glide.with(mContext).load(item.getUserHeadImgUrl()).into(sportrait);
        String createDate = null;
        // If parsing or formatting throws, createDate stays null and the time view is set with
        // null text.
        try {
            createDate = DateUtil.calBeforeDay(mContext, DateUtil.parseServerTime(item.getCreateTime(), null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tv_time, createDate);

        ImageView imageView = helper.getView(R.id.iv_gender);
        LinearLayout llGender = helper.getView(R.id.ll_gender);
        // The constant is on the left, so a null gender reaches the default branch, which hides
        // the icon and uses the neutral background.
        if ("男".equals(item.getGender())){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.icon_white_male);
            llGender.setBackgroundResource(R.drawable.shape_male_bg);
        }else if ("女".equals(item.getGender())){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.icon_white_female);
            llGender.setBackgroundResource(R.drawable.shape_female_bg);
        }else{
            llGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            imageView.setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_grade,item.getAge());


        // Registering these child ids sends taps on delete, report and the avatar to the host's
        // item-child click listener, not to the row click.
        helper.addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.tv_report)
                .addOnClickListener(R.id.iv_sportrait);



        // Delete and report are visible only while isMySelf is true and are removed from layout
        // otherwise.
        helper.setGone(R.id.tv_delete,isMySelf)
                .setGone(R.id.tv_report,isMySelf);

    }
}
