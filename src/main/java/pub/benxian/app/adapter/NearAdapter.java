/*
 * Binds a fastjson array of nearby users into RecyclerView cells inflated from the home item
 * layout. Each cell shows a Glide-loaded head image, the nickname and a distance string. setDatas
 * replaces the array and refreshes all cells. A listener interface with position-based callbacks
 * can be registered, and the listener is kept in a field.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.widget.RoundImageView;
import pub.benxian.core.util.string.StringUtils;

public class NearAdapter  extends RecyclerView.Adapter<NearAdapter.ViewHolder> {

    private JSONArray datas;

    private Activity activity;

    public NearAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public NearAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(parent.getContext(), R.layout.item_home, null);
        NearAdapter.ViewHolder viewHolder = new NearAdapter.ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder (NearAdapter.ViewHolder holder, final int position) {
        // The position indexes straight into the array, so getItemCount must read the same array;
        // setDatas keeps the two in step by notifying after each swap.
        JSONObject jsonObject = datas.getJSONObject(position);
        Glide.with(activity).load(jsonObject.getString("headImageUrl")).into(holder.item_home_bg_img);
        String nickname = jsonObject.getString("nickname");
        holder.item_home_name.setText( nickname);
        String distance = jsonObject.getString("distance");
        // When StringUtils.isEmpty reports the distance empty, the "--km" placeholder is shown
        // instead of blank text; otherwise the value is shown as sent.
        if (StringUtils.isEmpty(distance)){
            holder.item_home_location.setText("--km");
        }else {
            holder.item_home_location.setText(distance);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the three child views once per inflated cell, so binding does no lookups.
     */
    class ViewHolder  extends RecyclerView.ViewHolder{

        RoundImageView item_home_bg_img;//背景图
        TextView item_home_name;//名称
        TextView item_home_location;//距离我的位置
        public ViewHolder(View itemView) {
            super(itemView);
            item_home_bg_img = itemView.findViewById(R.id.item_home_bg_img);
            item_home_name = itemView.findViewById(R.id.item_home_name);
            item_home_location = itemView.findViewById(R.id.item_home_location);
        }
    }

    public void setOnClickNearAdapterListener(OnClickNearAdapterListener onClickNearAdapterListener) {
        this.onClickNearAdapterListener = onClickNearAdapterListener;
    }

    private OnClickNearAdapterListener onClickNearAdapterListener;

    //回调接口
    public interface OnClickNearAdapterListener {
        /**
         * Each callback receives the adapter position of the cell; the follow callback also
         * carries a follow state flag.
         */
        void clickNearAdapterGiftBtn(int position);
        void clickNearAdapterFollowBtn(int position, boolean followed);
        void clickNearAdapterDetailsBtn(int position);
        void clickNearAdapterAppointmentBtn(int position);
    }
}
