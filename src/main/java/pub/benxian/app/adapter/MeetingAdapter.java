/*
 * Binds a list of meeting records, held as a fastjson JSONArray, to rows built from the
 * item_meeting layout. getView inflates a row only when no recycled view is passed in, and caches
 * its child views in a ViewHolder stored as the view's tag. It then fills the row from the JSON
 * object at that position: the other party's avatar and name (chosen by comparing trystId with the
 * stored user id), then type, theme and time. Finally a switch on the state code picks one of four
 * image sets and two labels. For two finished states, when isEnd is set, it also shows comment and
 * meet-again buttons, which call the registered OnMeetingClickListener or open SendTrystActivity.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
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
import pub.benxian.app.model.SendTrystModel;
import pub.benxian.app.view.activity.SendTrystActivity;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.date.DateUtil;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;

/**
 * Only getView reads the per-row fields, so every visible change to a row happens in that method;
 * the other overrides just report size and identity.
 */
public class MeetingAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * One JSONObject per row. The reference is stored as given, with no copy, and null is treated
     * as an empty list by getCount.
     */
    private JSONArray datas;
    /**
     * Only the three-argument constructor sets this. With the other two constructors it stays
     * false, so the finished-state operation bar never becomes visible.
     */
    private boolean isEnd;
    /**
     * May be null; the comment click handler checks for that and does nothing.
     */
    private OnMeetingClickListener listener;

    public MeetingAdapter(Activity activity, JSONArray datas) {
        this.activity = activity;
        this.datas = datas;
    }

    /**
     * Leaves datas null, so the list shows no rows until setDatas supplies an array.
     */
    public MeetingAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the whole backing array and asks the attached list to redraw; there is no append or
     * merge of old and new rows.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public MeetingAdapter(Activity activity, JSONArray datas, boolean isEnd) {
        this.activity = activity;
        this.datas = datas;
        this.isEnd = isEnd;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, which keeps getView from ever being called with no data
        // behind it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number itself rather than the row's JSON object, so callers wanting
        // row data must read it from the array they supplied.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The annotation is a lint marker that getView should only run on API 21 or later; it adds no
     * runtime check.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views looked up once; recycled rows skip all findViewById
        // calls and take the cached holder from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_meeting, null);
            holder = new ViewHolder();
            holder.item_meeting_state_line = (ImageView) convertView
                    .findViewById(R.id.item_meeting_state_line);
            holder.item_meeting_head_img = (CircleImageView) convertView
                    .findViewById(R.id.item_meeting_head_img);
            holder.item_meeting_name_tv = (TextView) convertView
                    .findViewById(R.id.item_meeting_name_tv);
            holder.item_meeting_state_img = (ImageView) convertView
                    .findViewById(R.id.item_meeting_state_img);
            holder.item_meeting_theme_tv = (TextView) convertView
                    .findViewById(R.id.item_meeting_theme_tv);
            holder.item_meeting_style_tv = (TextView) convertView
                    .findViewById(R.id.item_meeting_style_tv);
            holder.item_meeting_time_tv = (TextView) convertView
                    .findViewById(R.id.item_meeting_time_tv);
            holder.item_meeting_state_layout = (LinearLayout) convertView
                    .findViewById(R.id.item_meeting_state_layout);
            holder.item_meeting_right_state_img = (ImageView) convertView
                    .findViewById(R.id.item_meeting_right_state_img);
            holder.item_meeting_state_tv = (TextView) convertView
                    .findViewById(R.id.item_meeting_state_tv);
            holder.item_meeting_state_desc_tv = (TextView) convertView
                    .findViewById(R.id.item_meeting_state_desc_tv);
            holder.tvMeetingComment = convertView.findViewById(R.id.tv_meeting_comment);
            holder.tvMeetingAgain = convertView.findViewById(R.id.tv_meeting_again);
            holder.llMeetingCompleteOperation = convertView.findViewById(R.id.ll_meeting_complete_operation);
            // Storing the holder as the tag is what the else branch relies on; a recycled view
            // without it would make the cast yield null.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is captured as final so the click handlers created further down read the id of
        // this row, not whichever row the view is bound to later.
        final JSONObject item = datas.getJSONObject(position);
        String uId = item.getString("trystId");
        // True when the current user's stored id equals the record's trystId. In that case the row
        // shows the invitee's avatar and name; otherwise it shows the trystId side's.
        final boolean isTryst = uId.equals(BenXianPreferences.getUid());
        if (isTryst) {
            Glide.with(activity).load(item.getString("inviteeHeadImageUrl")).into(holder.item_meeting_head_img);
            String inviteeName = item.getString("inviteeName");
            // An empty or missing counterpart name falls back to the fixed anonymous-user label
            // instead of leaving stale text from a recycled row.
            if (StringUtils.isEmpty(inviteeName)) {
                holder.item_meeting_name_tv.setText("匿名用户");
            } else {
                holder.item_meeting_name_tv.setText(inviteeName);
            }
        } else {
            Glide.with(activity).load(item.getString("trystHeadImageUrl")).into(holder.item_meeting_head_img);
            String trystName = item.getString("trystName");
            if (StringUtils.isEmpty(trystName)) {
                holder.item_meeting_name_tv.setText("匿名用户");
            } else {
                holder.item_meeting_name_tv.setText(trystName);
            }
        }
        // Type and theme are shown as raw strings after fixed prefixes; a missing key makes
        // getString return null, which the concatenation prints as text.
        holder.item_meeting_style_tv.setText("类型：" + item.getString("type"));
        holder.item_meeting_theme_tv.setText("主题：" + item.getString("sb"));
        String time = item.getString("trystTime");
        // An empty time gets a dash placeholder. Otherwise the last three characters are cut, so a
        // value ending in ":30" is shown without that ":30".
        if (StringUtils.isEmpty(time)) {
            holder.item_meeting_time_tv.setText("约会时间：------");
        } else {
            // 去掉末尾的秒
            holder.item_meeting_time_tv.setText("约会时间："
                    + time.substring(0, time.length() - 3));
        }

        // The state code drives every remaining visual on the row.
        String state = item.getString("st");
        // Rows are recycled, so the operation bar is hidden first for every row; only the DS11 and
        // DS16 branches with isEnd set turn it back on.
        holder.llMeetingCompleteOperation.setVisibility(View.GONE);
        // Codes fall into four visual groups: plan (DS01, DS011), liaison (DS02, DS021, DS03),
        // started (DS04 to DS07) and ended (the rest). A code matching no case leaves the state
        // images and labels as a recycled row last set them.
        switch (state) {
            // DS01 and DS011 share the plan images and label and differ only in the description
            // text.
            case "DS01":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_plan_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_plan);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_plan_bg);
                holder.item_meeting_state_tv.setText("当前策划状态:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_plan_icon);
                holder.item_meeting_state_desc_tv.setText("积极策划中");
                break;
            case "DS011":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_plan_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_plan);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_plan_bg);
                holder.item_meeting_state_tv.setText("当前策划状态:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_plan_icon);
                holder.item_meeting_state_desc_tv.setText("已确认,等待支付");
                break;
            // DS02 and DS021 use the same liaison visuals. DS03 repeats DS021's description
            // exactly, so those two codes look identical in the list.
            case "DS02":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_liaison_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_liaison);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_liaison_bg);
                holder.item_meeting_state_tv.setText("当前沟通情况:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_liaison_icon);
                holder.item_meeting_state_desc_tv.setText("被约方确认中");
                break;
            case "DS021":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_liaison_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_liaison);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_liaison_bg);
                holder.item_meeting_state_tv.setText("当前沟通情况:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_liaison_icon);
                holder.item_meeting_state_desc_tv.setText("约会方确认中");
                break;
            case "DS03":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_liaison_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_liaison);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_liaison_bg);
                holder.item_meeting_state_tv.setText("当前沟通情况:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_liaison_icon);
                holder.item_meeting_state_desc_tv.setText("约会方确认中");
                break;
            // DS04 is the only state whose text depends on the clock, so the row changes from a
            // countdown to in progress without any new data, once it is redrawn after the start
            // time.
            case "DS04":
                // The full trystTime string, seconds included, is converted and compared with
                // System.currentTimeMillis(), so the conversion must give the same millisecond
                // scale for the comparison to make sense.
                long parseLong = Long.parseLong(DateUtil.date2TimeStamp(time));
                long currentTimeMillis = System.currentTimeMillis();
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_start_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_start);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_start_bg);
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_start_icon);
                // For example, with a start 90 minutes after now, the label reads time until start
                // and the description is whatever getDatePoor formats for that gap. With a start
                // at or before now, the fixed in-progress text is shown instead.
                if (parseLong > currentTimeMillis) {
                    holder.item_meeting_state_tv.setText("距离开始时间:");
                    String datePoor = DateUtil.getDatePoor(currentTimeMillis, parseLong);
                    holder.item_meeting_state_desc_tv.setText(datePoor);
                } else {
                    holder.item_meeting_state_tv.setText("约会进展情况:");
                    holder.item_meeting_state_desc_tv.setText("约会途中…");
                }
                break;
            // DS05, DS06 and DS07 keep the started visuals and change only the description, which
            // says who is still awaited or that both have arrived.
            case "DS05":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_start_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_start);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_start_bg);
                holder.item_meeting_state_tv.setText("约会进展情况:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_start_icon);
                holder.item_meeting_state_desc_tv.setText("等待约会方…");
                break;
            case "DS06":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_start_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_start);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_start_bg);
                holder.item_meeting_state_tv.setText("约会进展情况:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_start_icon);
                holder.item_meeting_state_desc_tv.setText("等待被约方…");
                break;
            case "DS07":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_start_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_start);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_start_bg);
                holder.item_meeting_state_tv.setText("约会进展情况:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_start_icon);
                holder.item_meeting_state_desc_tv.setText("均到达,待会面…");
                break;
            // DS071 uses the ended visuals with the success text, like DS11 and DS16, but never
            // shows the comment or meet-again controls.
            case "DS071":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("约会成功");
                break;
            // DS08-1 and DS08 show the same ended text, as do DS09-1 and DS09. Each pair differs
            // only in the code string.
            case "DS08-1":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("约会方中止约会");
                break;
            case "DS08":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("约会方中止约会");
                break;
            case "DS09-1":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("被约方中止约会");
                break;
            case "DS09":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("被约方中止约会");
                break;
            // DS10 is the ended state whose description says the system stopped the meeting after
            // a timeout.
            case "DS10":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("超时,系统中止");
                break;
            // DS11 and DS16 run identical code. Any change to the success-row behaviour has to be
            // made in both branches or the two codes will drift apart.
            case "DS11":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("约会成功");

                // The extra operation bar appears only for finished-list adapters; without isEnd
                // these rows show just the ended visuals.
                if (isEnd) {
                    String trystInfoDto = item.getString("trystInfoDto");
                    // trystInfoDto is parsed twice from the same string: once as a generic object
                    // to read the deposits, and once as a SendTrystModel that is handed to the
                    // meet-again screen.
                    JSONObject parseObject = JSONObject.parseObject(trystInfoDto);
                    LogUtils.e("trystInfoDto---->" + item.getString("trystInfoDto"));
                    final SendTrystModel model = JSONObject.parseObject(item.getString("trystInfoDto"), SendTrystModel.class);
                    // Both deposit amounts are unboxed to int here. For example, trystDeposit 50
                    // with inviteeDeposit 0 fails the check below, so both buttons stay hidden
                    // even for the trystId user.
                    int trystDeposit = parseObject.getInteger("trystDeposit");
                    int inviteeDeposit = parseObject.getInteger("inviteeDeposit");

                    // Only the container is made visible here. The two buttons inside get their
                    // visibility set in every path below, so a recycled row cannot keep an earlier
                    // row's button state.
                    holder.llMeetingCompleteOperation.setVisibility(View.VISIBLE);

                    LogUtils.e("uid1--->" + item.getString("trystId"));
                    LogUtils.e("uid2--->" + BenXianPreferences.getUid());
                    //双方金额都不为0时才可评论和再约
                    if (trystDeposit != 0 && inviteeDeposit != 0) {
                        //被邀请方不用评论
                        if (!isTryst) {
                            holder.tvMeetingComment.setVisibility(View.GONE);
                            holder.tvMeetingAgain.setVisibility(View.GONE);
                        } else {
                            // The buttons are shown only when both deposits are non-zero and the
                            // current user is the trystId side; every other combination hides
                            // them.
                            holder.tvMeetingComment.setVisibility(View.VISIBLE);
                            holder.tvMeetingAgain.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.tvMeetingComment.setVisibility(View.GONE);
                        holder.tvMeetingAgain.setVisibility(View.GONE);
                    }
                    // Handlers are set again on every bind because the views are recycled, and
                    // each new handler captures this row's model.
                    holder.tvMeetingAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // putExtra only accepts Parcelable or Serializable objects, so
                            // SendTrystModel must be one of those for this intent to carry it.
                            activity.startActivity(new Intent(activity, SendTrystActivity.class)
                                    .putExtra("model", model));
                        }
                    });
                    // The record's id key, not trystId, is passed to the listener, so the receiver
                    // gets the meeting's own identifier.
                    holder.tvMeetingComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.comment(item.getString("id"));
                            }
                        }
                    });
                }
                break;
            case "DS12":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("约会方拒绝");
                break;
            case "DS13":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("被约会方拒绝");
                break;
            // DS16 behaves exactly like DS11: the same success visuals, and the same deposit and
            // role rules for the operation bar when isEnd is set.
            case "DS16":
                holder.item_meeting_state_line.setImageResource(R.mipmap.tryst_state_end_line);
                holder.item_meeting_state_img.setImageResource(R.mipmap.tryst_state_end);
                holder.item_meeting_state_layout.setBackgroundResource(R.mipmap.tryst_state_end_bg);
                holder.item_meeting_state_tv.setText("结束原因:");
                holder.item_meeting_right_state_img.setImageResource(R.mipmap.tryst_state_end_icon);
                holder.item_meeting_state_desc_tv.setText("约会成功");
                // This block matches the DS11 block: two non-zero deposits plus the trystId role
                // are both required before the buttons show.
                if (isEnd) {
                    String trystInfoDto = item.getString("trystInfoDto");
                    JSONObject parseObject = JSONObject.parseObject(trystInfoDto);
                    LogUtils.e("trystInfoDto---->" + item.getString("trystInfoDto"));
                    final SendTrystModel model = JSONObject.parseObject(item.getString("trystInfoDto"), SendTrystModel.class);
                    int trystDeposit = parseObject.getInteger("trystDeposit");
                    int inviteeDeposit = parseObject.getInteger("inviteeDeposit");

                    holder.llMeetingCompleteOperation.setVisibility(View.VISIBLE);

                    LogUtils.e("uid1--->" + item.getString("trystId"));
                    LogUtils.e("uid2--->" + BenXianPreferences.getUid());
                    //双方金额都不为0时才可评论和再约
                    if (trystDeposit != 0 && inviteeDeposit != 0) {
                        //被邀请方不用评论
                        if (!isTryst) {
                            holder.tvMeetingComment.setVisibility(View.GONE);
                            holder.tvMeetingAgain.setVisibility(View.GONE);
                        } else {
                            holder.tvMeetingComment.setVisibility(View.VISIBLE);
                            holder.tvMeetingAgain.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.tvMeetingComment.setVisibility(View.GONE);
                        holder.tvMeetingAgain.setVisibility(View.GONE);
                    }
                    holder.tvMeetingAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, SendTrystActivity.class)
                                    .putExtra("model", model));
                        }
                    });
                    holder.tvMeetingComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.comment(item.getString("id"));
                            }
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row so rebinding a recycled view needs no
     * lookups. Field names follow the layout ids they are read from.
     */
    private class ViewHolder {
        private ImageView item_meeting_state_line;
        private CircleImageView item_meeting_head_img;
        private TextView item_meeting_name_tv;
        private ImageView item_meeting_state_img;
        private TextView item_meeting_theme_tv;
        private TextView item_meeting_style_tv;
        private TextView item_meeting_time_tv;
        private LinearLayout item_meeting_state_layout;
        private ImageView item_meeting_right_state_img;
        private TextView item_meeting_state_tv;
        private TextView item_meeting_state_desc_tv;
        private TextView tvMeetingComment;
        private TextView tvMeetingAgain;
        private LinearLayout llMeetingCompleteOperation;
    }

    /**
     * May be called before or after rows are shown; the comment handlers read the field at click
     * time, so the newest listener is the one used.
     */
    public void setListener(OnMeetingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the comment button on finished rows. It receives the record's id string and is
     * called only when the listener is non-null.
     */
    public interface OnMeetingClickListener {
        void comment(String id);
    }
}
