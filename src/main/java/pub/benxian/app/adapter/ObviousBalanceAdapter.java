/*
 * Lists balance records from a fastjson array in the balance-detail row layout, showing the
 * remark, the creation time and a signed amount formatted from cents. The row layout also holds
 * send and receive name sections, which this adapter hides on every bind. setDatas replaces the
 * array and redraws.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;

import pub.benxian.app.R;

public class ObviousBalanceAdapter extends BaseAdapter {

    private JSONArray datas;
    private Activity activity;


    public ObviousBalanceAdapter(JSONArray datas, Activity activity) {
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
        // Returns the position, not the record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // New rows inflate their views and cache them in a holder stored as the tag; recycled rows
        // read the holder back.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.
                    getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_balance_obvious, null);


            viewHolder = new ViewHolder();
            viewHolder.item_obvious_type = view.findViewById(R.id.item_obvious_type);
            viewHolder.item_obvious_time = view.findViewById(R.id.item_obvious_time);
            viewHolder.item_obvious_state = view.findViewById(R.id.item_obvious_state);
            viewHolder.item_obvious_receive_layout = view.findViewById(R.id.item_obvious_receive_layout);
            viewHolder.item_obvious_send_layout = view.findViewById(R.id.item_obvious_send_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        JSONObject jsonObject = datas.getJSONObject(i);

        viewHolder.item_obvious_type.setText(jsonObject.getString("remark"));
        viewHolder.item_obvious_time.setText(jsonObject.getString("createTime"));
        // cash is in cents
        int cash = jsonObject.getInteger("cash");
        // Example: symbol "+" and cash 1234 give 12.34 and the text "+ ￥12.34". Cash 5 formats as
        // "0.05" because the pattern forces two decimals and at least one integer digit.
        viewHolder.item_obvious_state.setText(jsonObject.getString("symbol") + " ￥" + df.format(cash * 0.01));
        // Both sections are hidden on every bind because this list fills no names into them.
        viewHolder.item_obvious_send_layout.setVisibility(View.GONE);
        viewHolder.item_obvious_receive_layout.setVisibility(View.GONE);

        return view;
    }

    /**
     * Shared formatter whose pattern always keeps two decimal places, so 12.5 becomes "12.50".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    private class ViewHolder {
        private TextView item_obvious_type;
        private TextView item_obvious_time;
        private TextView item_obvious_state;
        private LinearLayout item_obvious_receive_layout;
        private LinearLayout item_obvious_send_layout;
    }
}
