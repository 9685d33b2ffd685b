/*
 * Shows album items in a RecyclerView, each as an image or as a video cover with a play marker,
 * and reports taps on an item to a registered listener. Each item's isSelect flag picks a
 * highlighted large view or a plain small one, and status 1 shows an audit label. clickPosition
 * remembers the last reported tap so a repeated tap on the same item is not reported again until
 * setDatas clears it.
 */
package pub.benxian.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    /**
     * Must be non-null; getItemCount calls size on it.
     */
    private JSONArray datas;
    private Activity activity;
    /**
     * Starts at -1 (no tap yet) and is reset when the data is replaced.
     */
    private int clickPosition = -1;
    public AlbumAdapter(JSONArray datas, Activity activity){
        this.datas = datas;
        this.activity = activity;
    }

    public void setDatas(JSONArray datas){
        this.datas = datas;
        clickPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_album, null);
        AlbumAdapter.ViewHolder viewHolder = new AlbumAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final JSONObject jsonObject = datas.getJSONObject(position);
        // Only image and video are handled; a missing type is null and switching on a null String
        // throws NullPointerException.
        switch(jsonObject.getString("type")){
            case "image":
                holder.item_album_start_image.setVisibility(View.GONE);
                // The same URL is loaded into both image views so either can be shown when the
                // selection changes.
                Glide.with(activity).load(jsonObject.getString("fileUrl")).into(holder.item_album_big_image);
                Glide.with(activity).load(jsonObject.getString("fileUrl")).into(holder.item_album_small_image);
                break;
            case "video":
                holder.item_album_start_image.setVisibility(View.VISIBLE);
                Glide.with(activity).load(jsonObject.getString("videoCoverUrl")).into(holder.item_album_big_image);
                Glide.with(activity).load(jsonObject.getString("videoCoverUrl")).into(holder.item_album_small_image);
                break;
        }
        // Selected items show the select overlay and the large image; unselected ones show only
        // the small image. The flag must be present, as its boxed value is unboxed here.
        if(jsonObject.getBoolean("isSelect")){
            holder.item_album_select_style.setVisibility(View.VISIBLE);
            holder.item_album_small_image.setVisibility(View.GONE);
            holder.item_album_big_image.setVisibility(View.VISIBLE);
        }else{
            holder.item_album_select_style.setVisibility(View.GONE);
            holder.item_album_small_image.setVisibility(View.VISIBLE);
            holder.item_album_big_image.setVisibility(View.GONE);
        }
        // The listener captures the bind-time position; a tap on the item already recorded in
        // clickPosition returns early, so tapping the same item twice reports it once.
        holder.item_album_click_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickPosition == position){
                    return;
                }
                // clickPosition is updated before the callback, so a listener that calls setDatas
                // ends with it reset to -1.
                clickPosition = position;
                if(onAlbumListener != null){
                    onAlbumListener.selectImage(position);
                }
            }
        });
        // Only the string 1 shows the audit label; any other or missing status hides it.
        if("1".equals(jsonObject.getString("status"))){
            holder.tv_audit_status.setVisibility(View.VISIBLE);
        }else{
            holder.tv_audit_status.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the item views once per created holder for reuse across binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView item_album_select_style;
        ImageView item_album_big_image;
        ImageView item_album_small_image;
        ImageView item_album_start_image;
        RelativeLayout item_album_click_layout;
        TextView tv_audit_status;
        public ViewHolder(View itemView) {
            super(itemView);
            item_album_select_style = itemView.findViewById(R.id.item_album_select_style);
            item_album_big_image = itemView.findViewById(R.id.item_album_big_image);
            item_album_small_image = itemView.findViewById(R.id.item_album_small_image);
            item_album_start_image = itemView.findViewById(R.id.item_album_start_image);
            item_album_click_layout = itemView.findViewById(R.id.item_album_click_layout);
            tv_audit_status = itemView.findViewById(R.id.tv_audit_status);
        }
    }

    private OnAlbumListener onAlbumListener;
    public void setOnAlbumListener(OnAlbumListener onAlbumListener){
        this.onAlbumListener = onAlbumListener;
    }
    /**
     * Receives the adapter position of a newly tapped item.
     */
    public interface OnAlbumListener{
        void selectImage(int position);
    }
}
