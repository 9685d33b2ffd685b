/*
 * Fills a ListView from a fastjson array of message objects. Each row shows the title, the
 * content, a send time and a marker that is visible while the message's read field is "0"; for
 * today's messages the send time is cut down to the time part. setDatas swaps the whole array and
 * redraws, and rows reuse inflated views through a holder kept in the view's tag.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.core.util.date.DateUtil;

public class MsgAdapter extends BaseAdapter {

    private Context context;
    private JSONArray datas;

    public MsgAdapter(Context context, JSONArray datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the JSON object, so callers that need the data
        // must read it from the array.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Inflation and view lookups happen only for a new row; recycled rows pull the cached
        // holder from the tag.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_msg, null);


            viewHolder = new ViewHolder();
            viewHolder.item_msg_title = view.findViewById(R.id.item_msg_title);
            viewHolder.item_msg_context = view.findViewById(R.id.item_msg_context);
            viewHolder.item_msg_time = view.findViewById(R.id.item_msg_time);
            viewHolder.item_msg_tag = view.findViewById(R.id.item_msg_tag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        JSONObject jsonObject = datas.getJSONObject(i);
        viewHolder.item_msg_title.setText(jsonObject.getString("title"));
        viewHolder.item_msg_context.setText(jsonObject.getString("content"));
        String sendTime = jsonObject.getString("sendTime");
        // The part before the space is the date and the part after it is the time of day.
        String[] split = sendTime.split(" ");

        String nowYear = "" + DateUtil.getCurrentYear();
        String nowMonth = "" + DateUtil.getCurrentMonth();
        String nowDay = "" + DateUtil.getCurrentDay();
        // Builds today's date as year-month-day with month and day padded to two digits, so month
        // 3 and day 7 become "03" and "07". This matches a zero-padded date part.
        String nowDate = nowYear + "-" + (nowMonth.length() == 1 ? ("0" + nowMonth) : nowMonth) + "-" + (nowDay.length() == 1 ? ("0" + nowDay) : nowDay);


        // messages sent today show only the time part
        if (nowDate.equals(split[0])) {
            viewHolder.item_msg_time.setText(split[1]);
        } else {
            // Older messages keep the full timestamp, with dashes turned into slashes.
            viewHolder.item_msg_time.setText(sendTime.replace("-", "/"));
        }

        if ("0".equals(jsonObject.getString("read"))) {
            viewHolder.item_msg_tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_msg_tag.setVisibility(View.GONE);
        }

        return view;
    }

    private class ViewHolder {
        private TextView item_msg_title;
        private TextView item_msg_context;
        private TextView item_msg_time;
        private View item_msg_tag;
    }
}
