/*
 * Shows membership plans from a fastjson array as selectable cards, one per RecyclerView row. The
 * selection lives in each object's isSelect flag rather than in the adapter. A card tap only
 * reports its position, and the caller flips the flags and calls setDatas to redraw. buyType is
 * fixed at construction and decides whether prices are shown in whole yuan or raw fen.
 */
package pub.benxian.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.core.util.string.StringUtils;

/**
 * 购买会员 Recyclerview的适配器
 */
public class BuyMemberAdapter extends RecyclerView.Adapter<BuyMemberAdapter.ViewHolder> {

    private JSONArray datas;//数据

    private OnBuyMemberClickListener onBuyMemberClickListener;

    /**
     * A value of 1 shows prices in yuan; any other value shows the stored amount in fen.
     */
    private int buyType;

    public BuyMemberAdapter(JSONArray datas, int buyType) {
        this.datas = datas;
        this.buyType = buyType;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the row is inflated detached, so the layout params on the item layout's
        // root element are not applied.
        View view = View.inflate(parent.getContext(), R.layout.item_buy_member, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        JSONObject jsonObject = datas.getJSONObject(position);
        // A missing isSelect key unboxes null and throws, so every object needs this flag.
        boolean isSelect = jsonObject.getBoolean("isSelect");
        if (isSelect) {
            holder.item_buy_gb_layout.setBackgroundResource(R.mipmap.buy_member_select);
        } else {
            holder.item_buy_gb_layout.setBackgroundResource(R.mipmap.buy_member_no_select);
        }
        if (buyType == 1) {//价格按元显示
            // An empty price switches the card to its no-data layout and leaves the type, price
            // and day views as they were.
            if (StringUtils.isEmpty(jsonObject.getString("price"))) {
                holder.item_buy_has_data_layout.setVisibility(View.GONE);
                holder.item_buy_no_data_layout.setVisibility(View.VISIBLE);
            } else {
                holder.item_buy_has_data_layout.setVisibility(View.VISIBLE);
                holder.item_buy_no_data_layout.setVisibility(View.GONE);
                holder.item_buy_member_type.setText(jsonObject.getString("type"));
                int price = jsonObject.getInteger("price");
                // After scaling by 0.01 the cast truncates toward zero, so 1999 shows as "￥19" and
                // the fraction of a yuan is dropped.
                holder.item_buy_member_price.setText("￥" + (int) (price * 0.01));
                holder.item_buy_member_day.setText("/" + jsonObject.getString("validity") + "天");
            }
        } else {//价格按分显示
            if (StringUtils.isEmpty(jsonObject.getString("price"))) {
                holder.item_buy_has_data_layout.setVisibility(View.GONE);
                holder.item_buy_no_data_layout.setVisibility(View.VISIBLE);
            } else {
                holder.item_buy_has_data_layout.setVisibility(View.VISIBLE);
                holder.item_buy_no_data_layout.setVisibility(View.GONE);
                holder.item_buy_member_type.setText(jsonObject.getString("type"));
                int price = jsonObject.getInteger("price");
                // Here the integer is shown unscaled with 分 appended, so 1999 becomes "1999分".
                holder.item_buy_member_price.setText(price + "分");
                holder.item_buy_member_day.setText("/" + jsonObject.getString("validity") + "天");
            }
        }
        // The position passed to the listener is the one bound here; the caller updates isSelect
        // in its array.
        holder.item_buy_gb_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBuyMemberClickListener != null) {
                    onBuyMemberClickListener.clickBuyMemberItem(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnBuyMemberClickListener(OnBuyMemberClickListener onBuyMemberClickListener) {
        this.onBuyMemberClickListener = onBuyMemberClickListener;
    }

    public interface OnBuyMemberClickListener {
        void clickBuyMemberItem(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //购买会员布局
        RelativeLayout item_buy_gb_layout;
        //含有数据显示布局
        RelativeLayout item_buy_has_data_layout;
        //不含数据显示布局
        RelativeLayout item_buy_no_data_layout;
        //vip类型
        TextView item_buy_member_type;
        //价格
        TextView item_buy_member_price;
        //天数
        TextView item_buy_member_day;

        public ViewHolder(View view) {
            super(view);
            item_buy_gb_layout = (RelativeLayout) view.findViewById(R.id.item_buy_gb_layout);
            item_buy_has_data_layout = (RelativeLayout) view.findViewById(R.id.item_buy_has_data_layout);
            item_buy_no_data_layout = (RelativeLayout) view.findViewById(R.id.item_buy_no_data_layout);
            item_buy_member_type = (TextView) view.findViewById(R.id.item_buy_member_type);
            item_buy_member_price = (TextView) view.findViewById(R.id.item_buy_member_price);
            item_buy_member_day = (TextView) view.findViewById(R.id.item_buy_member_day);
        }

    }

}
