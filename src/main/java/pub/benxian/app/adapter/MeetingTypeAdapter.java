/*
 * Feeds a grid from a list of MeetingBean: each cell shows the bean's name and level, takes its
 * text colour from hasPower and its background from select. The list is held by reference, not
 * copied, so when a caller changes a bean's flags or the list itself it must call
 * notifyDataSetChanged before the grid shows the change.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.MeetingBean;

/**
 * The date-type grid: one cell per type with its name and level, highlighted when selected and
 * greyed when the user may not choose it.
 */
public class MeetingTypeAdapter extends BaseAdapter {

    private final List<MeetingBean> mList;
    private final Context mContext;

    public MeetingTypeAdapter(List<MeetingBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MeetingBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a cell's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; the text, both colours and the background are all
        // set again below so it shows nothing left over from its earlier position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_type, parent, false);
        }
        MeetingBean bean = mList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.item_meeting_type_name);
        TextView level = (TextView) convertView.findViewById(R.id.item_meeting_type_level);
        name.setText(bean.getName());
        level.setText(bean.getLevel());
        // Name and level share one colour, picked from the bean's hasPower flag.
        int textColor = mContext.getResources().getColor(bean.isHasPower() ? R.color.meeting_type_text : R.color.meeting_type_disabled_text);
        name.setTextColor(textColor);
        level.setTextColor(textColor);
        convertView.setBackgroundColor(mContext.getResources().getColor(bean.isSelect() ? R.color.meeting_type_selected_bg : R.color.meeting_type_bg));
        return convertView;
    }
}
