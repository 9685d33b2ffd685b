/*
 * Renders a list of gifts from a fastjson array as rows with an icon, name, price and count. Each
 * row's child views are reused through a holder kept in the row's tag. The array is read by index
 * each time a row is drawn, so setDatas swaps the array and asks the list to redraw. Each row's
 * object needs giftName, giftPrice (in hundredths), giftUnit and giftCount.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;

import pub.benxian.app.R;

public class BillGiftConvertAdapter extends BaseAdapter {

    private JSONArray datas;

    private Activity activity;

    /**
     * Always prints at least one integer digit and exactly two decimals, so 5 becomes "5.00" and
     * 0.5 becomes "0.50".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    public BillGiftConvertAdapter(JSONArray datas, Activity activity){
        this.datas = datas;
        this.activity = activity;
    }

    public void setDatas(JSONArray datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count comes straight from the current array, so an empty array gives an empty
        // list.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its
        // children are looked up once. Otherwise the holder is taken back from the tag, which
        // avoids repeated findViewById calls while scrolling.
        if (view == null) {
            //创建view对象
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_bill_convert, null);
            holder = new ViewHolder();
            holder.item_bill_conver_img = (ImageView) view.findViewById(R.id.item_bill_conver_img);
            holder.item_bill_conver_name = (TextView) view.findViewById(R.id.item_bill_conver_name);
            holder.item_bill_conver_price = (TextView) view.findViewById(R.id.item_bill_conver_price);
            holder.item_bill_conver_num = (TextView) view.findViewById(R.id.item_bill_conver_num);
            //设置tag的viewHolder对象
            view.setTag(holder);
        } else {
            //获取tag的viewHolder对象
            holder = (ViewHolder) view.getTag();
        }
        JSONObject jsonObject = datas.getJSONObject(i);

        String name = jsonObject.getString("giftName");
        holder.item_bill_conver_name.setText(name);

        // The price is stored in hundredths and scaled by 0.01 before formatting. For example,
        // giftPrice 1250 with giftUnit U becomes "(" plus the escaped currency sign plus
        // "12.50/U)". A missing giftPrice unboxes null and throws.
        holder.item_bill_conver_price.setText("(" + "\uFFE5" + df.format(jsonObject.getInteger("giftPrice") * 0.01) + "/" + jsonObject.getString("giftUnit") +")");

        // Setting the text here overwrites whatever a recycled row showed before, so no count
        // carries over.
        holder.item_bill_conver_num.setText("x" + jsonObject.getString("giftCount"));

        // Names outside these six cases clear the image, so a recycled row shows no picture
        // for them. A null name throws in the switch.
        switch (name){
            case "巧克力":
                holder.item_bill_conver_img.setImageResource(R.mipmap.qkl_img);
                break;
            case "跑车":
                holder.item_bill_conver_img.setImageResource(R.mipmap.pc_img);
                break;
            case "项链":
                holder.item_bill_conver_img.setImageResource(R.mipmap.xl_img);
                break;
            case "糖果":
                holder.item_bill_conver_img.setImageResource(R.mipmap.tg_img);
                break;
            case "红玫瑰":
                holder.item_bill_conver_img.setImageResource(R.mipmap.mg_img);
                break;
            case "蓝色妖姬":
                holder.item_bill_conver_img.setImageResource(R.mipmap.yj_img);
                break;
            default:
                holder.item_bill_conver_img.setImageDrawable(null);
                break;
        }

        return view;
    }

    private class ViewHolder {
        //礼物图片
        private ImageView item_bill_conver_img;
        //礼物名字
        private TextView item_bill_conver_name;
        //礼物价格
        private TextView item_bill_conver_price;
        //礼物数量
        private TextView item_bill_conver_num;
    }

}
