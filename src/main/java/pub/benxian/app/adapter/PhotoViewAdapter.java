/*
 * Shows a JSON array of media entries as swipeable full-size pages, one page per entry. Each page
 * loads the entry's "fileUrl" into a zoomable photo view. Entries whose "type" is "video" disable
 * zoom and show a start icon, and tapping that icon opens VideoActivity with the same URL. Pages
 * are inflated fresh in instantiateItem and removed in destroyItem, and the inflated view itself
 * is the key that isViewFromObject compares.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import pub.benxian.app.R;
import pub.benxian.app.view.activity.VideoActivity;

public class PhotoViewAdapter extends PagerAdapter {
    private JSONArray datas;
    private Context context;

    public PhotoViewAdapter(JSONArray datas,Context context){
        this.datas=datas;
        this.context=context;
    }
    @Override
    public int getCount() {
        // The page count is read from the array at call time, so it tracks whatever array
        // reference the constructor stored.
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough to
        // match a page to its key.
        return view ==object ;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        final JSONObject item = datas.getJSONObject(position);
        // Because the parent is null, layout params declared on the root of item_photo_view are
        // not applied here.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_photo_view, null);
        PhotoView viewById = layout.findViewById(R.id.item_photo_view_img);
        ImageView startImg = layout.findViewById(R.id.item_photo_view_start_img);

        Glide.with(context).load(item.getString("fileUrl")).into(viewById);

        // Only the exact string "video" counts as a video; other type values get a zoomable image
        // and no start icon.
        if (item.getString("type").equals("video")){
            startImg.setVisibility(View.VISIBLE);
            viewById.setZoomable(false);
        }else{
            viewById.setZoomable(true);
            startImg.setVisibility(View.GONE);
        }
        // The adapter must attach the page to the container itself; the pager only keeps the
        // returned object as the key.
        container.addView(layout);
        startImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final item is captured by the listener, so the video URL is the same fileUrl
                // that Glide loaded above.
                context.startActivity(new Intent(context, VideoActivity.class)
                        .putExtra("videoUrl", item.getString("fileUrl")));
            }
        });
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }


}
