/*
 * Lists a JSON array of gifts for exchange; each row shows an image, a name, a total and a
 * selected count with plus and minus buttons. getView reuses rows through a ViewHolder kept in the
 * tag and fills them from the element at the position. It also attaches click handlers that check
 * selectNum against its bounds before telling the listener. The adapter only reads selectNum, so
 * the count on screen changes once the array is updated and redrawn, for instance through
 * setDatas.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;

public class GiftChangeAdapter extends BaseAdapter {
    private JSONArray datas;
    private Context context;

    public GiftChangeAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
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
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_gift_change, null);
            viewHolder = new ViewHolder();

            viewHolder.item_gift_change_img = (ImageView) convertView.findViewById(R.id.item_gift_change_img);
            viewHolder.item_gift_change_name = (TextView) convertView.findViewById(R.id.item_gift_change_name);
            viewHolder.item_gift_change_available_tv = (TextView) convertView.findViewById(R.id.item_gift_change_available_tv);
            viewHolder.item_gift_change_all_tv = (TextView) convertView.findViewById(R.id.item_gift_change_all_tv);
            viewHolder.item_gift_change_num = (TextView) convertView.findViewById(R.id.item_gift_change_num);
            viewHolder.item_gift_change_plus = (ImageView) convertView.findViewById(R.id.item_gift_change_plus);
            viewHolder.item_gift_change_reduce = (ImageView) convertView.findViewById(R.id.item_gift_change_reduce);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final JSONObject data = datas.getJSONObject(position);

        // Glide loads giftImage into the reused image view on each bind, replacing the picture of
        // an earlier position.
        Glide.with(context).load(data.getString("giftImage")).into(viewHolder.item_gift_change_img);
        viewHolder.item_gift_change_name.setText(data.getString("giftName"));
        viewHolder.item_gift_change_available_tv.setText(data.getString("giftTotal"));
        viewHolder.item_gift_change_all_tv.setText("/" + data.getString("giftTotal"));
        // selectNum is shown here as a string but compared as an integer in the click handlers
        // below.
        viewHolder.item_gift_change_num.setText(data.getString("selectNum"));
        viewHolder.item_gift_change_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus is ignored once the selected count reaches the total. With giftTotal 3,
                // clicks at selectNum 0, 1 and 2 reach the listener, and a click at 3 returns
                // early. The check reads the JSONObject captured at this bind, so it sees a new
                // count only after the row is rebound.
                if (data.getInteger("selectNum") >= data.getInteger("giftTotal")) {
                    return;
                }
                if (onGiftChangeAdapterListener != null) {
                    onGiftChangeAdapterListener.onClickPlus(position);
                }
            }
        });
        viewHolder.item_gift_change_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus is ignored at zero, so the listener is never asked to go below 0; like
                // plus, it tests the count from the last bind.
                if (data.getInteger("selectNum") == 0) {
                    return;
                }
                if (onGiftChangeAdapterListener != null) {
                    onGiftChangeAdapterListener.onClickReduce(position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView item_gift_change_img;
        private TextView item_gift_change_name;
        private TextView item_gift_change_available_tv;
        private TextView item_gift_change_all_tv;
        private TextView item_gift_change_num;
        private ImageView item_gift_change_plus;
        private ImageView item_gift_change_reduce;
    }


    public interface OnGiftChangeAdapterListener {
        void onClickPlus(int position);

        void onClickReduce(int position);
    }

    /**
     * Null until set; the bound checks still run, but the clicks then do nothing more.
     */
    private OnGiftChangeAdapterListener onGiftChangeAdapterListener;

    public OnGiftChangeAdapterListener getOnGiftChangeAdapterListener() {
        return onGiftChangeAdapterListener;
    }

    public void setOnGiftChangeAdapterListener(OnGiftChangeAdapterListener onGiftChangeAdapterListener) {
        this.onGiftChangeAdapterListener = onGiftChangeAdapterListener;
    }
}
