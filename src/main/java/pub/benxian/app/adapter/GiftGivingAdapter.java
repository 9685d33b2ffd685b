/*
 * Lists a JSON array of gifts to give; each row shows an image, a name, a price, the quantity
 * owned and, for a selected row, a count with plus and minus buttons. getView reuses rows through
 * a ViewHolder kept in the tag and fills them from the element at the position. The row tap, plus
 * and minus report the position through OnGiftGivingAdapterListener. The adapter only reads
 * isSelect and selectNum, so selection and counts change on screen once the array is updated and
 * redrawn, for instance through setDatas.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.core.util.string.StringUtils;

public class GiftGivingAdapter extends BaseAdapter {
    private JSONArray datas;
    private Context context;

    public GiftGivingAdapter(JSONArray datas, Context context) {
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
            // On a recycled row the holder from the tag is reused; otherwise the layout is
            // inflated and nine views are cached in a new holder.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_gift_giving, null);
            viewHolder = new ViewHolder();
            viewHolder.item_gift_giving_layout = (RelativeLayout) convertView.findViewById(R.id.item_gift_giving_layout);
            viewHolder.item_gift_giving_img = (ImageView) convertView.findViewById(R.id.item_gift_giving_img);
            viewHolder.item_gift_giving_name = (TextView) convertView.findViewById(R.id.item_gift_giving_name);
            viewHolder.item_gift_giving_price = (TextView) convertView.findViewById(R.id.item_gift_giving_price);
            viewHolder.item_gift_giving_num = (TextView) convertView.findViewById(R.id.item_gift_giving_num);
            viewHolder.item_gift_giving_reduce = (ImageView) convertView.findViewById(R.id.item_gift_giving_reduce);
            viewHolder.item_gift_giving_select_num = (TextView) convertView.findViewById(R.id.item_gift_giving_select_num);
            viewHolder.item_gift_giving_plus = (ImageView) convertView.findViewById(R.id.item_gift_giving_plus);
            viewHolder.item_gift_giving_num_layout = (LinearLayout) convertView.findViewById(R.id.item_gift_giving_num_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final JSONObject data = datas.getJSONObject(position);

        // Glide loads the image on each bind, replacing a recycled row's earlier picture.
        Glide.with(context).load(data.getString("image")).into(viewHolder.item_gift_giving_img);
        viewHolder.item_gift_giving_name.setText(data.getString("name"));
        // "price" is in cents and shown with two decimals, e.g. 150 prints as 1.50.
        viewHolder.item_gift_giving_price.setText("￥"+BigDecimal.valueOf(data.getInteger("price"), 2).toPlainString() + "/个");
        // An empty quantityOwned shows "剩余0"; otherwise the value is read as an integer, so "4"
        // shows "剩余4".
        if (StringUtils.isEmpty(data.getString("quantityOwned"))) {
            viewHolder.item_gift_giving_num.setText("剩余0");
        } else {
            viewHolder.item_gift_giving_num.setText("剩余" + data.getInteger("quantityOwned"));
        }
        viewHolder.item_gift_giving_select_num.setText(data.getString("selectNum"));
        // Only a selected row shows the count controls. Both branches set visibility, so a reused
        // row does not keep another row's state.
        if (data.getBoolean("isSelect")) {
            viewHolder.item_gift_giving_num_layout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_gift_giving_num_layout.setVisibility(View.GONE);
        }

        viewHolder.item_gift_giving_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row that is already selected does nothing, so clickItem is sent only
                // for rows unselected at this bind.
                if (data.getBoolean("isSelect"))
                    return;
                if (onGiftGivingAdapterListener != null) {
                    onGiftGivingAdapterListener.clickItem(position);
                }
            }
        });

        viewHolder.item_gift_giving_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike minus, plus is forwarded without any check on selectNum in this adapter.
                if (onGiftGivingAdapterListener != null) {
                    onGiftGivingAdapterListener.onClickPlus(position);
                }
            }
        });
        viewHolder.item_gift_giving_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at zero: at selectNum 0 the click returns before reaching the
                // listener, so it is never asked to go below 0.
                if (data.getInteger("selectNum") == 0) {
                    return;
                }
                if (onGiftGivingAdapterListener != null) {
                    onGiftGivingAdapterListener.onClickReduce(position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout item_gift_giving_layout;
        private ImageView item_gift_giving_img;
        private TextView item_gift_giving_name;
        private TextView item_gift_giving_price;
        private TextView item_gift_giving_num;
        private ImageView item_gift_giving_reduce;
        private TextView item_gift_giving_select_num;
        private ImageView item_gift_giving_plus;
        private LinearLayout item_gift_giving_num_layout;
    }

    public interface OnGiftGivingAdapterListener {
        void clickItem(int position);

        void onClickPlus(int position);

        void onClickReduce(int position);
    }

    /**
     * Null until set; row taps and plus and minus clicks then reach no handler.
     */
    private OnGiftGivingAdapterListener onGiftGivingAdapterListener;

    public void setOnGiftGivingAdapterListener(OnGiftGivingAdapterListener onGiftGivingAdapterListener) {
        this.onGiftGivingAdapterListener = onGiftGivingAdapterListener;
    }
}
