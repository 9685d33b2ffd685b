/*
 * Lists coupons from a fastjson array in a selection dialog, reusing each row's children through a
 * holder kept in the view's tag. The selection comes from each object's isSelect flag. A tap first
 * checks that the coupon's status allows use and then asks the listener to select that position.
 * The caller updates the flags and calls setDatas.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 优惠券选择弹窗的适配器
 */
public class CouponDialogAdapter extends BaseAdapter {

    private JSONArray datas;

    private Activity activity;

    /**
     * Optional, and checked at tap time, so it may be set after the list is shown.
     */
    private OnCouponListener onCouponListener;

    public CouponDialogAdapter(JSONArray datas, Activity activity){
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
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The layout is inflated and its children looked up only when no recycled row is passed
        // in; a recycled row supplies its holder from the tag.
        if (view == null) {
            //创建view对象
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_dialog_coupon, null);
            holder = new ViewHolder();
            holder.item_dialog_coupon_layout = (RelativeLayout) view.findViewById(R.id.item_dialog_coupon_layout);
            holder.item_dialog_coupon_discount = (TextView) view.findViewById(R.id.item_dialog_coupon_discount);
            holder.item_dialog_coupon_name = (TextView) view.findViewById(R.id.item_dialog_coupon_name);
            holder.item_dialog_coupon_time = (TextView) view.findViewById(R.id.item_dialog_coupon_time);
            holder.item_dialog_coupon_img = (ImageView) view.findViewById(R.id.item_dialog_coupon_img);
            //设置tag的viewHolder对象
            view.setTag(holder);
        } else {
            //获取tag的viewHolder对象
            holder = (ViewHolder) view.getTag();
        }
        final JSONObject jsonObject = datas.getJSONObject(i);
        // couponDiscount is shown as given with 折 appended, so "8.5" shows as "8.5折".
        holder.item_dialog_coupon_discount.setText(jsonObject.getString("couponDiscount") + "折");
        holder.item_dialog_coupon_name.setText(jsonObject.getString("couponName"));
        holder.item_dialog_coupon_time.setText("有效期:" + jsonObject.getString("couponEndTime"));

        // A missing isSelect key unboxes null and throws.
        if (jsonObject.getBoolean("isSelect")){
            holder.item_dialog_coupon_img.setImageResource(R.mipmap.coupon_select);
        }else {
            holder.item_dialog_coupon_img.setImageResource(R.mipmap.coupon_no_select);
        }

        // The click listener is replaced on every bind, so a reused row always acts on the object
        // and index bound last.
        holder.item_dialog_coupon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any status other than 1 shows a "cannot be used" toast and returns before the
                // listener runs, so such coupons are never selected here.
                if (jsonObject.getInteger("status") != 1){
                    ToastUtil.showToast(activity, "该优惠券不可使用");
                    return;
                }
                if (onCouponListener != null){
                    onCouponListener.selectItem(i);
                }
            }
        });
        return view;
    }

    public void setOnCouponListener(OnCouponListener onCouponListener){
        this.onCouponListener = onCouponListener;
    }

    public interface OnCouponListener{
        void selectItem(int position);
    }

    private class ViewHolder {
        private RelativeLayout item_dialog_coupon_layout;
        private TextView item_dialog_coupon_discount;
        private TextView item_dialog_coupon_name;
        private TextView item_dialog_coupon_time;
        private ImageView item_dialog_coupon_img;
    }

}
