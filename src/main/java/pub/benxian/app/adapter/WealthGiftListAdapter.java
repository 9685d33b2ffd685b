/*
 * Fills a ListView with gift rows from a fastjson array, showing the gift name beside a count and
 * a total. Row views are recycled through a ViewHolder stored in each view's tag.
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

/**
 * The context is used only to get the layout inflater.
 */
public class WealthGiftListAdapter extends BaseAdapter {
    private Context context;//上下文对象
    private JSONArray datas;//数据列表

    public WealthGiftListAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // datas must be non-null, because the count is read from it on every layout pass.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the gift JSON.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //vh:用来存ItemView中的View实例
        ViewHolder vh;
        //view:每个Item所布局
        if (view == null) {
            // The lookups below run only when a new row is inflated; recycled rows reuse the
            // cached views from the tag.
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_gift, null);
            vh = new ViewHolder();
            vh.item_gift_name_tv = (TextView) view.findViewById(R.id.item_gift_name_tv);//礼物名称
            vh.item_gift_available_tv = (TextView) view.findViewById(R.id.item_gift_available_tv);//可送数量
            vh.item_gift_all_tv = (TextView) view.findViewById(R.id.item_gift_all_tv);//总数量
            view.setTag(vh);
        } else{
            vh = (ViewHolder) view.getTag();
        }
        JSONObject jsonObject=datas.getJSONObject(i);
        vh.item_gift_name_tv.setText(jsonObject.getString("giftName"));
        // The total is shown with a leading slash and the count beside it is also set from
        // giftTotal, so giftTotal 5 displays "5" and "/5".
        vh.item_gift_all_tv.setText("/"+jsonObject.getString("giftTotal"));
        vh.item_gift_available_tv.setText(jsonObject.getString("giftTotal"));
        return view;
    }
    private class ViewHolder {
        private TextView item_gift_name_tv;
        private TextView item_gift_available_tv;
        private TextView item_gift_all_tv;
    }
}
