/*
 * Pages through a list of image URLs, one zoomable PhotoView per page loaded with Glide; tapping a
 * photo closes the hosting screen.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.view.activity.AlbumDisplayActivity;
import pub.benxian.app.widget.image.PhotoView;

public class AlbumDisplayPageAdapter extends PagerAdapter {
    private List<String> albumBeanList;
    private Context mContext;

    public AlbumDisplayPageAdapter(Context context, List<String> albumList){
        this.albumBeanList = albumList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than an error.
        return albumBeanList == null ? 0 : albumBeanList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with the container but attachToRoot false applies its layout params; the view
        // is then added by hand below, as the pager expects.
        PhotoView photoView = (PhotoView) LayoutInflater.from(mContext).inflate(R.layout.item_album_display, container, false);
        String fileUrl = albumBeanList.get(position);
        Glide.with(mContext).load(fileUrl).into(photoView);
        // The context must be an AlbumDisplayActivity, or the cast inside this listener throws
        // ClassCastException on tap.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                ((AlbumDisplayActivity) mContext).finish();
            }
        });
        container.addView(photoView);
        // The page view itself serves as the key object, which isViewFromObject compares by
        // identity and destroyItem removes.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
