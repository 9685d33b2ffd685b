/*
 * Binds a JSON array of membership-exchange offers to list rows, one row per array element.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag. It formats each
 * offer's min, price, memberName and validity fields into three text views. setDatas swaps the
 * array and asks the list to redraw.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;

public class ExchangeMemberAdapter extends BaseAdapter {
    private JSONArray datas;
    private Activity activity;

    public ExchangeMemberAdapter(JSONArray datas, Activity activity) {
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
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its three text views are found and stored in the tag; later binds of that row skip
        // findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_exchange, null);
            viewHolder = new ViewHolder();

            viewHolder.item_exchange_fen = (TextView)convertView.findViewById(R.id.item_exchange_fen);
            viewHolder.item_exchange_price = (TextView) convertView.findViewById(R.id.item_exchange_price);
            viewHolder.item_exchange_desc = (TextView) convertView.findViewById(R.id.item_exchange_desc);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject data = datas.getJSONObject(position);

        // Example: min "100", price "30", memberName "VIP" and validity "30" show as "≥100",
        // "30/张" and "VIP卡(30天)/张".
        viewHolder.item_exchange_fen.setText("≥"+data.getString("min"));
        viewHolder.item_exchange_price.setText(data.getString("price")+"/张");
        viewHolder.item_exchange_desc.setText(data.getString("memberName")+"卡("+data.getString("validity")+"天)/张");


        return convertView;
    }

    private class ViewHolder {
        private TextView item_exchange_fen;
        private TextView item_exchange_price;
        private TextView item_exchange_desc;

    }
}
