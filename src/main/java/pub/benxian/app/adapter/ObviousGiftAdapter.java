/*
 * Lists gift records from a fastjson array in the same balance-detail row layout, showing the type
 * remark, the creation time and a line made of symbol, gift name and count. When a record names
 * another user, the symbol decides whether the receive or the send section shows that user's
 * bracketed nickname. Tapping either name opens FriendActivity for the record's guid. setDatas
 * replaces the array and redraws, and views are reused through a holder kept in the row tag.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.core.util.string.StringUtils;

public class ObviousGiftAdapter extends BaseAdapter {

    private JSONArray datas;
    private Activity activity;

    public ObviousGiftAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;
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
        // Returns the position rather than the record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only new rows inflate and look up views, including the two name views and their
        // sections.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.
                    getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_balance_obvious, null);

            viewHolder = new ViewHolder();
            viewHolder.item_obvious_type = view.findViewById(R.id.item_obvious_type);
            viewHolder.item_obvious_time = view.findViewById(R.id.item_obvious_time);
            viewHolder.item_obvious_state = view.findViewById(R.id.item_obvious_state);
            viewHolder.item_obvious_receive_name = view.findViewById(R.id.item_obvious_receive_name);
            viewHolder.item_obvious_send_name = view.findViewById(R.id.item_obvious_send_name);
            viewHolder.item_obvious_receive_layout = view.findViewById(R.id.item_obvious_receive_layout);
            viewHolder.item_obvious_send_layout = view.findViewById(R.id.item_obvious_send_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        JSONObject jsonObject = datas.getJSONObject(i);
        // Final copy so that the anonymous click listeners below can capture this row's record.
        final JSONObject item = jsonObject;

        viewHolder.item_obvious_type.setText(jsonObject.getString("typeRemark"));
        viewHolder.item_obvious_time.setText(jsonObject.getString("createTime"));
        // Example: symbol "-", gift name G and count 2 produce "- Gx2".
        viewHolder.item_obvious_state.setText(jsonObject.getString("symbol") + " " + jsonObject.getString("giftName") + "x" + jsonObject.getString("giftCount"));

        // Without both a nickname and a guid there is no user to show or open, so both sections
        // are hidden; StringUtils.isEmpty decides what counts as empty.
        if (StringUtils.isEmpty(jsonObject.getString("nickname")) || StringUtils.isEmpty(jsonObject.getString("guid"))) {
            viewHolder.item_obvious_send_layout.setVisibility(View.GONE);
            viewHolder.item_obvious_receive_layout.setVisibility(View.GONE);
        } else {
            // A "+" symbol shows the receive section, and any other symbol, including null, shows
            // the send section. Both name views get the same bracketed nickname, so only
            // visibility tells them apart.
            if ("+".equals(jsonObject.getString("symbol"))) {
                viewHolder.item_obvious_send_layout.setVisibility(View.GONE);
                viewHolder.item_obvious_receive_layout.setVisibility(View.VISIBLE);
                viewHolder.item_obvious_receive_name.setText("【" + jsonObject.getString("nickname") + "】");
                viewHolder.item_obvious_send_name.setText("【" + jsonObject.getString("nickname") + "】");
            } else {
                viewHolder.item_obvious_send_layout.setVisibility(View.VISIBLE);
                viewHolder.item_obvious_receive_layout.setVisibility(View.GONE);
                viewHolder.item_obvious_receive_name.setText("【" + jsonObject.getString("nickname") + "】");
                viewHolder.item_obvious_send_name.setText("【" + jsonObject.getString("nickname") + "】");
            }
        }

        // Listeners are replaced on every bind, so a recycled row opens the user of the record it
        // now shows, not the one it was first built for.
        viewHolder.item_obvious_send_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guid travels under the "uid" extra key.
                activity.startActivity(new Intent(activity, FriendActivity.class).putExtra("uid", item.getString("guid")));
            }
        });

        viewHolder.item_obvious_receive_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, FriendActivity.class).putExtra("uid", item.getString("guid")));
            }
        });

        return view;
    }

    private class ViewHolder {
        private TextView item_obvious_type;
        private TextView item_obvious_time;
        private TextView item_obvious_state;
        private TextView item_obvious_receive_name;
        private TextView item_obvious_send_name;
        private LinearLayout item_obvious_receive_layout;
        private LinearLayout item_obvious_send_layout;
    }
}
