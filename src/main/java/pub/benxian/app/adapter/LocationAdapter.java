/*
 * Lists PositionBean places with their address and distance text; tapping one posts that bean on
 * the RxBus and closes the hosting LocationActivity. update replaces the list, addList appends to
 * it, and both redraw every row.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.bean.PositionBean;
import pub.benxian.app.view.activity.LocationActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.util.log.LogUtils;

/**
 * 位置的 RecyclerView 适配器
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {

    public Context mContext;
    /**
     * May be null; getItemCount then reports zero rows, but addList refuses to run until update
     * has supplied a list.
     */
    protected List<PositionBean> datas;

    public LocationAdapter(Context mContext, List<PositionBean> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    /**
     * 更新或初始化List
     *
     * @param list 待更新的数据List
     */
    public void update(List<PositionBean> list) {

        // The old list is emptied before the reference is replaced, so any caller still holding
        // the previous list sees it cleared.
        clear();
        this.datas = list;
        notifyDataSetChanged();
    }

    /**
     * 清空现有List
     */
    public void clear() {

        if (datas != null)
            datas.clear();
    }

    /**
     * 在现有List基础上添加
     *
     * @param list 待添加的List
     */
    public void addList(List<PositionBean> list) {

        // Appending needs an existing list; without one, an exception telling the caller to run
        // update first is thrown.
        if (datas == null) throw new NullPointerException("Datas is null, execute 'update' first！");

        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_location, parent, false);
        LocationHolder holder = new LocationHolder(v);

        // Views are looked up once here and stored on the holder, so onBindViewHolder only has to
        // set text and the click listener.
        holder.tvAddress = v.findViewById(R.id.tv_address);
        holder.rlLocation = (RelativeLayout) v.findViewById(R.id.rl_item_location);
        holder.tvDistance = (TextView) v.findViewById(R.id.tv_distance_location);
        holder.tvDis = (TextView) v.findViewById(R.id.tv_dis);
        return holder;
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, final int position) {

        holder.tvAddress.setText(datas.get(position).getAddress());
        holder.tvDis.setText(datas.get(position).getDis());

        holder.rlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is posted under event code 7 before the screen closes; finish runs only
                // when the context is a LocationActivity, so other hosts stay open.
                postLocation(datas.get(position));
                if (mContext instanceof LocationActivity)
                    ((LocationActivity) mContext).finish();

                LogUtils.e("位置--->" + datas.get(position).getAddress());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null-safe, unlike addList: a list never set through the constructor or update shows as
        // empty.
        return datas == null ? 0 : datas.size();
    }

    /**
     * 传递定位坐标
     */
    private void postLocation(PositionBean positionBean) {

        RxBus.getDefault().post(new Event<>(7, positionBean));
    }


    class LocationHolder extends RecyclerView.ViewHolder {

        TextView tvAddress;
        TextView tvDistance;
        RelativeLayout rlLocation;
        ImageView imgLocationItem;
        TextView tvDis;

        public LocationHolder(View itemView) {
            super(itemView);
        }
    }

}
