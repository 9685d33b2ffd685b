/*
 * Renders reply records as rows whose main text is one HTML-styled sentence: the replier's
 * nickname, a grey reply word, the target nickname with a colon, then the content. The target
 * nickname is worked out for each row. When a user replies to themself, it falls back to the host
 * nickname supplied through setNick, so setNick should run before rows bind. Avatar, time, gender
 * icon, age and a public/private label fill the rest of the row, and four child ids are registered
 * for click handling.
 */
package pub.benxian.app.adapter;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.ReplyBean;
import pub.benxian.app.uitl.DateUtil;
import pub.benxian.core.ui.widget.CircleImageView;

public class MovementReplyAdapter extends BaseQuickAdapter<ReplyBean, BaseViewHolder> {
    /**
     * Scratch value that is overwritten at the start of every convert call, so the constructor's
     * replyNick lasts only until the first row binds.
     */
    private String mReplyNick;
    private boolean isCommentList;
    private boolean isMySelf;
    private String mHostName;

    public MovementReplyAdapter(int layoutResId, @Nullable List<ReplyBean> datas) {
        super(layoutResId, datas);
    }

    /**
     * Stores the flag and forces all visible rows to rebind.
     */
    public void setIsMySelf(boolean isMySelf){
        this.isMySelf = isMySelf;
        notifyDataSetChanged();
    }

    public MovementReplyAdapter(int layoutResId, @Nullable List<ReplyBean> datas,String replyNick,boolean isMySelf,boolean isCommentList) {
        super(layoutResId, datas);
        mReplyNick = replyNick;
        this.isCommentList = isCommentList;
        this.isMySelf = isMySelf;
    }


    public void setNick(String nick){
        mHostName = nick;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyBean item) {
        // TextUtils.equals treats two nulls as equal, so a row with neither name set also takes
        // the host nickname.
        if (TextUtils.equals(item.getUserNickName(),item.getReplyForUserName())){
            mReplyNick = mHostName;
        }
        else{
            mReplyNick =  item.getReplyForUserName();
        }
        String nick = "<font color='#666666'></small>"+item.getUserNickName()+"</small></font>";
        String replyNick = "<font color='#666666'></small>"+mReplyNick+"："+"</small></font>";
        String contentHtml = "<font color = '#202020'>" + item.getContent() + "</font>";
        // Android N and later use the two-argument fromHtml with legacy mode; older versions have
        // only the one-argument form.
        helper.setText(R.id.tv_comment_content, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(nick+"<font color='#8b8b8b'></small> 回复 </small></font>"+replyNick + contentHtml, Html.FROM_HTML_MODE_LEGACY):
                Html.fromHtml(nick+"<font color='#8b8b8b'></small> 回复 </small></font>"+replyNick + contentHtml));
        helper.setText(R.id.tv_nick,item.getUserNickName())
                .setText(R.id.tv_public, TextUtils.equals(item.getIsPublic(),"1")?"公开":"私密");
        CircleImageView circleImageView = helper.getView(R.id.iv_sportrait);
        Glide.with(mContext)
                .load(item.getUserHeadImgUrl())
                .into(circleImageView);
        // Left null when the server time cannot be parsed, which clears the time view.
        String time = null;
        try {
            Date serverTime = DateUtil.parseServerTime(item.getCreateTime(), null);
            time = DateUtil.calBeforeDay(mContext, serverTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        helper.setText(R.id.tv_time, time);
        ImageView iv_gender = helper.getView(R.id.iv_gender);
        if("男".equals(item.getGender())) {
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_male);
        }else if("女".equals(item.getGender())) {
            iv_gender.setVisibility(View.VISIBLE);
            iv_gender.setImageResource(R.mipmap.icon_white_female);
        }else {
            iv_gender.setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_grade,item.getAge());

        helper.addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.tv_reply)
                .addOnClickListener(R.id.tv_report)
                .addOnClickListener(R.id.tv_comment_content);

    }
}
