/*
 * Supplies FlowLayout tags: each string in the list becomes a freshly inflated tag view that shows
 * the string as its text.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

import pub.benxian.app.R;

/**
 * 为标签布局提供Adapter
 */
public class LabelAdapter extends TagAdapter<String> {

    private Context mContext;

    public LabelAdapter(Context mContext, List<String> datas) {
        super(datas);
        this.mContext = mContext;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // A new view is inflated for every tag, since this getView receives no reusable view to
        // recycle.
        View view = View.inflate(mContext, R.layout.item_tag_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_type);
        textView.setText(s);

        return view;
    }

}
