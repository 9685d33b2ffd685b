/*
 * Shows selectable gifts in a RecyclerView from a fastjson array, each with an image, a name, a
 * price and a chosen count. The adapter itself never writes to the items: selecting a gift and
 * raising or lowering its count are only reported by position to an optional listener, and the
 * display changes once the data is bound again, for example through setDatas.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;

import java.math.BigDecimal;

/**
 * Reads the fields image, name, price, selectNum and isSelect from each item.
 */
public class SendTrystGiftAdapter extends RecyclerView.Adapter<SendTrystGiftAdapter.ViewHolder> {
    private static final String TAG = "SendTrystGiftAdapter";
    private Activity activity;
    private JSONArray datas;//数据列表
    /**
     * Optional; while it is null every tap is ignored.
     */
    private OnSendTrystGiftAdapterListener onSendTrystGiftAdapterListener;
    /**
     * All three callbacks get the adapter position that was bound when the click listener was set
     * up.
     */
    public interface OnSendTrystGiftAdapterListener{
        void clickItem(int position);
        void onClickPlus(int position);
        void onClickReduce(int position);
    }

    public SendTrystGiftAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;
    }

    public void setDatas(JSONArray datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflated with no parent, so the item layout gets no parent layout params.
        view = View.inflate(parent.getContext(), R.layout.item_send_tryst_gift, null);
        return new SendTrystGiftAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Price is read as an integer in hundredths and shown with two decimals, e.g. price 1250
        // becomes "￥12.50/个"; isSelect and price must be present, since both are unboxed.
        final JSONObject item = datas.getJSONObject(position);
        //图片
        Glide.with(activity).load(item.getString("image")).into(viewHolder.item_send_tryst_gift_img);
        //礼物名称
        viewHolder.item_send_tryst_gift_name.setText(item.getString("name"));
        //礼物价值
        viewHolder.item_send_tryst_gift_price.setText("￥" + BigDecimal.valueOf(item.getInteger("price"), 2).toPlainString() + "/个");
        //选择数量
        viewHolder.item_send_tryst_gift_select_num.setText(item.getString("selectNum"));
        //数量布局
        if (item.getBoolean("isSelect")){
            // A selected gift shows its count controls.
            viewHolder.item_send_tryst_gift_num_layout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so unselected rows keep the same height as selected ones.
            viewHolder.item_send_tryst_gift_num_layout.setVisibility(View.INVISIBLE);
        }
        //礼物选择
        viewHolder.item_send_tryst_gift_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on an already selected gift is dropped, so clickItem is only reported for
                // unselected gifts.
                if (item.getBoolean("isSelect")){
                    return;
                }
                if (onSendTrystGiftAdapterListener != null){
                    onSendTrystGiftAdapterListener.clickItem(position);
                }
            }
        });
        //增加
        viewHolder.item_send_tryst_gift_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increase has no upper bound here; any limit is up to the listener.
                if (onSendTrystGiftAdapterListener != null){
                    onSendTrystGiftAdapterListener.onClickPlus(position);
                }
            }
        });
        //减少
        viewHolder.item_send_tryst_gift_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of 0 stops the decrease before it reaches the listener, so the listener
                // never gets a request below zero.
                if (item.getInteger("selectNum") == 0){
                    return;
                }
                if (onSendTrystGiftAdapterListener != null){
                    onSendTrystGiftAdapterListener.onClickReduce(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Binds each control by id once, when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_send_tryst_gift_img;
        TextView item_send_tryst_gift_name;
        TextView item_send_tryst_gift_price;
        ImageView item_send_tryst_gift_reduce;
        TextView item_send_tryst_gift_select_num;
        ImageView item_send_tryst_gift_plus;
        LinearLayout item_send_tryst_gift_num_layout;
        RelativeLayout item_send_tryst_gift_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            item_send_tryst_gift_img = (ImageView) itemView.findViewById(R.id.item_send_tryst_gift_img);
            item_send_tryst_gift_name = (TextView) itemView.findViewById(R.id.item_send_tryst_gift_name);
            item_send_tryst_gift_price = (TextView) itemView.findViewById(R.id.item_send_tryst_gift_price);
            item_send_tryst_gift_reduce = (ImageView) itemView.findViewById(R.id.item_send_tryst_gift_reduce);
            item_send_tryst_gift_select_num = (TextView) itemView.findViewById(R.id.item_send_tryst_gift_select_num);
            item_send_tryst_gift_plus = (ImageView) itemView.findViewById(R.id.item_send_tryst_gift_plus);
            item_send_tryst_gift_num_layout = (LinearLayout) itemView.findViewById(R.id.item_send_tryst_gift_num_layout);
            item_send_tryst_gift_layout = (RelativeLayout) itemView.findViewById(R.id.item_send_tryst_gift_layout);
        }

    }

    /**
     * Can be set or replaced at any time, since each click reads the field at the moment it
     * happens.
     */
    public void setSendTrystGiftAdapterListener(OnSendTrystGiftAdapterListener onClickGift) {
        this.onSendTrystGiftAdapterListener = onClickGift;
    }
}
