/*
 * Renders a JSONArray of chat messages in a ListView, placing each text on either the own side or
 * the other side. A row's side depends on whether the signed-in uid matches the record's trystUid
 * and on its textType, so the same record lands on opposite sides for the two participants. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.core.util.storage.BenXianPreferences;

public class MessageAdapter extends BaseAdapter {

    private JSONArray datas;
    private Activity activity;

    public MessageAdapter(JSONArray datas, Activity activity) {
        this.datas = datas;
        this.activity = activity;
    }

    // 外界设置全部数据项
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // datas must be non-null; an empty array gives an empty list.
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A newly inflated row stores its holder as a tag, so a recycled convertView skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_message, null);
            holder = new ViewHolder();
            holder.item_message_other_text = (TextView) convertView.findViewById(R.id.item_message_other_text);
            holder.item_message_self_text = (TextView) convertView.findViewById(R.id.item_message_self_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = datas.getJSONObject(position);

        // True when the signed-in user is the trystUid recorded on this message.
        boolean conditions = BenXianPreferences.getUid().equals(jsonObject.getString("trystUid"));
        String textType = jsonObject.getString("textType");// 1自己  2他
        // Both views get the same text; the visibility settings below decide which bubble is seen.
        holder.item_message_other_text.setText(jsonObject.getString("text"));
        holder.item_message_self_text.setText(jsonObject.getString("text"));
        // Example: when the uid matches and textType is "1", the own bubble shows; when the uid
        // differs and textType is "1", the other bubble shows; textType "2" gives the reverse in
        // each case. A null or unexpected textType is handled like "2".
        if (conditions) {// 自己
            if ("1".equals(textType)) {// 自己
                holder.item_message_self_text.setVisibility(View.VISIBLE);
                holder.item_message_other_text.setVisibility(View.GONE);
            } else {// 他
                holder.item_message_self_text.setVisibility(View.GONE);
                holder.item_message_other_text.setVisibility(View.VISIBLE);
            }
        } else {// 他
            if ("1".equals(textType)) {// (对方)自己
                holder.item_message_self_text.setVisibility(View.GONE);
                holder.item_message_other_text.setVisibility(View.VISIBLE);
            } else {// 他
                holder.item_message_self_text.setVisibility(View.VISIBLE);
                holder.item_message_other_text.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView item_message_other_text;//对方
        private TextView item_message_self_text;//我的
    }

}
