/*
 * Binds invitee beans into rows that show an avatar and a meeting-status icon chosen from the
 * bean's status code. When there are more than six items and isPop is unset, the last row becomes
 * a "more" control instead of a status block. Taps on the avatar and on the more button reach the
 * item-child click listener set on the adapter.
 */
package pub.benxian.app.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.InvitePeopleBean;

public class InvitePeopleAdapter extends BaseQuickAdapter<InvitePeopleBean, BaseViewHolder> {
  /**
   * False with the two-argument constructor; when true, the more-than-six truncation layout is
   * skipped.
   */
  private  boolean isPop;
    public InvitePeopleAdapter(int layoutResId, @Nullable List<InvitePeopleBean> data) {
        super(layoutResId, data);
    }
    public InvitePeopleAdapter(int layoutResId, @Nullable List<InvitePeopleBean> data,boolean is) {
        super(layoutResId, data);
       this.isPop = is;
    }
    @Override
    protected void convert(BaseViewHolder helper, InvitePeopleBean item) {
        ImageView ivSportrait = helper.getView(R.id.iv_sportrait);
        ImageView ivMeetingStatus = helper.getView(R.id.iv_meeting_status);
        Glide.with(mContext).load(item.getInviteeHeadImageUrl()).into(ivSportrait);
        helper.addOnClickListener(R.id.iv_sportrait).addOnClickListener(R.id.iv_more);
        String st = item.getSt();
        int adapterPosition = helper.getAdapterPosition();
        // Example: with 8 items, position 7 hides rl_meeting and shows iv_more, while positions 0
        // to 6 show rl_meeting and hide iv_more. With six items or fewer, or with isPop set,
        // neither view's visibility is changed here.
        if(getData().size()>6&&!isPop) {
            if (getData().size()-1 == adapterPosition) {
                helper.setGone(R.id.rl_meeting, false);
                helper.setGone(R.id.iv_more, true);
            } else {
                helper.setGone(R.id.rl_meeting, true);
                helper.setGone(R.id.iv_more, false);
            }
        }
        // The status codes fall into four groups that each share one icon; an empty, null or
        // unlisted code sets no icon here.
        if (!TextUtils.isEmpty(st)) {
            switch (st) {
                // 已约定
                case "DS01":
                case "DS011":
                    ivMeetingStatus.setImageResource(R.mipmap.tryst_state_plan);
                    break;
                //  待反馈 待赴约
                case "DS02":
                case "DS021":
                case "DS03":
                    ivMeetingStatus.setImageResource(R.mipmap.tryst_state_liaison);
                    break;
                // 已赴约
                case "DS04":
                case "DS05":
                case "DS06":
                case "DS07":
                    ivMeetingStatus.setImageResource(R.mipmap.tryst_state_start);
                    break;
                // 完成约谈
                case "DS071":
                case "DS08":
                case "DS08-1":
                case "DS09-1":
                case "DS09":
                case "DS10":
                case "DS11":
                case "DS12":
                case "DS13":
                case "DS16":
                    ivMeetingStatus.setImageResource(R.mipmap.tryst_state_end);
                    break;
            }
        }
    }
}
