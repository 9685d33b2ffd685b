/*
 * Shows a JSON array of selectable friend types as list rows, each with a name and a selected or
 * unselected icon chosen by the element's isSelect flag. getView reuses recycled rows through a
 * ViewHolder kept in the tag, and a tap on the row layout reports its position to the listener.
 * The adapter never changes isSelect itself. A new selection appears only after the array is
 * updated and the list redrawn, for instance through setDatas.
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

import pub.benxian.app.R;

public class FriendTypeAdapter extends BaseAdapter{
    private JSONArray datas;
    private Activity activity;

    public FriendTypeAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;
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
        // Without a recycled row the layout is inflated and its views are stored in the tag; with
        // one, the stored holder is reused.
        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_friend_type, null);
            viewHolder = new ViewHolder();

            viewHolder.item_friend_type_layout = (RelativeLayout) convertView.findViewById(R.id.item_friend_type_layout);
            viewHolder.item_friend_type_name = (TextView) convertView.findViewById(R.id.item_friend_type_name);
            viewHolder.item_friend_type_img = (ImageView) convertView.findViewById(R.id.item_friend_type_img);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject data=datas.getJSONObject(position);
        viewHolder.item_friend_type_name.setText(data.getString("name"));
        // Both branches set the image, so a reused row never keeps the icon from its earlier
        // position.
        if (data.getBoolean("isSelect")) {
            viewHolder.item_friend_type_img.setImageResource(R.mipmap.coupon_select);
        } else {
            viewHolder.item_friend_type_img.setImageResource(R.mipmap.coupon_no_select);
        }

        // A new click listener is set on each bind, so a tap reports the position of the current
        // binding and not the one the recycled row first showed.
        viewHolder.item_friend_type_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFriendTypeAdapterListener!=null) {
                    onFriendTypeAdapterListener.onItemClick(position);
                }
            }
        });


        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout item_friend_type_layout;
        private TextView item_friend_type_name;
        private ImageView item_friend_type_img;
    }

    /**
     * Null until set, and taps then do nothing.
     */
    private OnFriendTypeAdapterListener onFriendTypeAdapterListener;

    public void setOnFriendTypeAdapterListener(OnFriendTypeAdapterListener onFriendTypeAdapterListener) {
        this.onFriendTypeAdapterListener = onFriendTypeAdapterListener;
    }

    public interface OnFriendTypeAdapterListener {
        void onItemClick(int position);
    }

}
