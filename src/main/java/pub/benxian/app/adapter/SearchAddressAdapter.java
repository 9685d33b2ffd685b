/*
 * Lists place suggestions from a JSON array in a ListView, with each row showing name, address and
 * distance. Rows are recycled through the view passed to getView, with a ViewHolder kept in the
 * view's tag so the lookups run once per inflated row. The "distance" value is multiplied by 0.001
 * and shown with two decimals and a "km" suffix. setSuggest replaces the array and refreshes the
 * list.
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

import java.text.DecimalFormat;

import pub.benxian.app.R;

public class SearchAddressAdapter extends BaseAdapter {

    private JSONArray suggest;
    private Activity activity;

    public SearchAddressAdapter(JSONArray suggest, Activity activity){
        this.suggest=suggest;
        this.activity=activity;

    }

    /**
     * At least one integer digit and exactly two fraction digits, with no grouping. For example,
     * 1.534 formats as "1.53" and 0.05 as "0.05".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");
    public void setSuggest(JSONArray suggest){
        this.suggest=suggest;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return suggest.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the JSON entry at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup ViewGroup) {
        ViewHolder holder;
        if (view == null) {
            // A new row is inflated only when no recycled view is passed in, and a null parent
            // means root layout params are not applied.
            view = ((LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_search_address, null);
            holder = new ViewHolder();
            holder.item_Search_Text = (TextView) view.findViewById(R.id.item_Search_Text);
            holder.item_Search_address = (TextView) view.findViewById(R.id.item_Search_address);
            holder.item_Search_distance = (TextView) view.findViewById(R.id.item_Search_distance);
            view.setTag(holder);
        } else {
            // A recycled row reuses the holder from its tag, so all three texts below overwrite
            // the old values.
            holder = (ViewHolder) view.getTag();
        }
        JSONObject jsonObject = suggest.getJSONObject(i);
        holder.item_Search_Text.setText(jsonObject.getString("name"));
        holder.item_Search_address.setText(jsonObject.getString("address"));
        // For example, a distance of 1534 becomes 1.534, which is shown as "1.53km".
        holder.item_Search_distance.setText(df.format(jsonObject.getFloat("distance") * 0.001) + "km");

        return view;
    }

    /**
     * The fields are private, but the enclosing adapter can still read and set them because the
     * class is nested.
     */
    public class ViewHolder {
        private TextView item_Search_Text;
        private TextView item_Search_address;
        private TextView item_Search_distance;

    }
}
