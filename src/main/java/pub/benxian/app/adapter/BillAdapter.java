/*
 * Renders bill records as list rows: each row shows the bill type description, date, an icon
 * chosen by billType, and either a payment button or a state line chosen from the status code and
 * billType together. Amounts arrive as integer cash and are formatted to two decimals through df,
 * except point conversions, which show the raw integer. getView reuses rows through a ViewHolder
 * stored in the tag, clears the state text and hides the button before the status switch, and then
 * fills in only what the matched case needs.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;

import pub.benxian.app.R;

public class BillAdapter extends BaseAdapter{
    /**
     * At least one integer digit and exactly two decimals with no grouping; for example 5 cents
     * becomes 0.05 and 123456 cents becomes 1234.56.
     */
    public DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Must be non-null; getCount calls size on it.
     */
    private JSONArray datas;
    private Activity activity;

    public BillAdapter(JSONArray datas, Activity activity){
        this.datas = datas;
        this.activity = activity;
    }

    public void setDatas(JSONArray datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bill object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Without a recycled view the row is inflated and its views are found once and kept in the
        // tag.
        if(view == null){
            view = ((LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_bill, null);
            viewHolder = new ViewHolder();
            viewHolder.item_bill_layout = (RelativeLayout) view.findViewById(R.id.item_bill_layout);
            viewHolder.item_bill_img = (ImageView) view.findViewById(R.id.item_bill_img);
            viewHolder.item_bill_type = (TextView) view.findViewById(R.id.item_bill_type);
            viewHolder.item_bill_time = (TextView) view.findViewById(R.id.item_bill_time);
            viewHolder.item_bill_state = (TextView) view.findViewById(R.id.item_bill_state);
            viewHolder.item_bill_btn = (TextView) view.findViewById(R.id.item_bill_btn);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each bind reads the object at this position afresh; the icon switch below throws
        // NullPointerException if billType is missing, since switching on a null String does so.
        JSONObject jsonObject = datas.getJSONObject(position);
        viewHolder.item_bill_type.setText(jsonObject.getString("billTypeDesc"));
        viewHolder.item_bill_time.setText(jsonObject.getString("date"));
        // cash is in cents
        viewHolder.item_bill_btn.setText("支付￥" + df.format(jsonObject.getInteger("cash") * 0.01D));
        // Unknown bill types show no icon.
        switch (jsonObject.getString("billType")){
            case "Recharge":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_cz);
                break;
            case "Withdrawal":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_tx);
                break;
            case "IntegralConvert":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_dhhy);
                break;
            case "GiftConvert":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_dj);
                break;
            case "MemberRenew":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_hyxf);
                break;
            case "GiftGive":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_lwzs);
                break;
            case "TrystDialog":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_dhk);
                break;
            case "TrystAcceptOrder":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_jsyh);
                break;
            case "TrystReleaseOrder":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_fb);
                break;
            case "TrystBalance":
                viewHolder.item_bill_img.setImageResource(R.mipmap.bill_js);
                break;
            default:
                viewHolder.item_bill_img.setImageDrawable(null);
                break;
        }
        // Reset before the status switch so a recycled row does not carry over the previous bill's
        // state text or button; cases that show nothing leave these cleared values.
        viewHolder.item_bill_state.setText("");
        viewHolder.item_bill_btn.setVisibility(View.GONE);
        // The status is unboxed from the JSON, so a missing status throws NullPointerException;
        // values with no case keep the cleared text and hidden button.
        switch(jsonObject.getInteger("status")){
            // Status 0 is the only case that shows the payment button; the state text is set but
            // hidden.
            case 0:
                viewHolder.item_bill_state.setText("账单处理中");
                viewHolder.item_bill_state.setVisibility(View.GONE);
                viewHolder.item_bill_btn.setVisibility(View.VISIBLE);
                viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_ff7171));
                break;
            case 1:
                // For status 1, withdrawals still read as in progress while every other type reads
                // as completed with a signed amount; billType must be present, since equals is
                // called on it.
                if(jsonObject.getString("billType").equals("Withdrawal")){
                    viewHolder.item_bill_state.setText("账单处理中");
                    viewHolder.item_bill_state.setVisibility(View.VISIBLE);
                    viewHolder.item_bill_btn.setVisibility(View.GONE);
                    viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
                }else{
                    viewHolder.item_bill_state.setText("账单已完成");
                    viewHolder.item_bill_state.setVisibility(View.VISIBLE);
                    viewHolder.item_bill_btn.setVisibility(View.GONE);
                    int cash = jsonObject.getInteger("cash");
                    // Point conversions show cash as a whole number with a fixed suffix; other
                    // types divide by 100, so symbol + and cash 250 give + ￥2.50.
                    if(jsonObject.getString("billType").equals("IntegralConvert")){
                        // A missing symbol prints as the text null, since string concatenation
                        // renders null that way.
                        viewHolder.item_bill_state.setText("" + jsonObject.getString("symbol") + " " + cash + "分");
                    }else{
                        viewHolder.item_bill_state.setText("" + jsonObject.getString("symbol") + " ￥" + df.format(cash * 0.01D));
                    }
                    viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
                }
                break;
            case 2:
                // Status 2 means completed for a withdrawal but cancelled for every other type.
                if(jsonObject.getString("billType").equals("Withdrawal")){
                    viewHolder.item_bill_state.setText("账单已完成");
                    viewHolder.item_bill_state.setVisibility(View.VISIBLE);
                    viewHolder.item_bill_btn.setVisibility(View.GONE);
                    viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
                }else{
                    viewHolder.item_bill_state.setText("账单已取消");
                    viewHolder.item_bill_state.setVisibility(View.VISIBLE);
                    viewHolder.item_bill_btn.setVisibility(View.GONE);
                    viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
                }
                break;
            case 3:
                // Status 3 only sets text for withdrawal and gift conversion; other types show an
                // empty state.
                switch (jsonObject.getString("billType")){
                    case "Withdrawal":
                        viewHolder.item_bill_state.setText("提现失败");
                        viewHolder.item_bill_state.setVisibility(View.VISIBLE);
                        viewHolder.item_bill_btn.setVisibility(View.GONE);
                        viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
                        break;
                    case "GiftConvert":
                        viewHolder.item_bill_state.setText("礼物退回余额");
                        viewHolder.item_bill_state.setVisibility(View.VISIBLE);
                        viewHolder.item_bill_btn.setVisibility(View.GONE);
                        viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
                        break;
                }
                break;
            case 4:
                // Status 4 is only handled for withdrawals; other types show an empty state.
                if(jsonObject.getString("billType").equals("Withdrawal")){
                    viewHolder.item_bill_state.setText("提现超时");
                    viewHolder.item_bill_state.setVisibility(View.VISIBLE);
                    viewHolder.item_bill_btn.setVisibility(View.GONE);
                    viewHolder.item_bill_state.setTextColor(activity.getResources().getColor(R.color.color_8b8b8b));
                }
                break;
        }
        return view;
    }
    /**
     * Caches the row's views so recycled rows are rebound without new lookups.
     */
    private class ViewHolder {
        private RelativeLayout item_bill_layout;
        private ImageView item_bill_img;
        private TextView item_bill_type;
        private TextView item_bill_time;
        private TextView item_bill_state;
        private TextView item_bill_btn;
    }
}
