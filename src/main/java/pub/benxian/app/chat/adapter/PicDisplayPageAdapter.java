/*
 * Pages a list of image URLs for a ViewPager in the picture viewer. Each page inflates a
 * PhotoView, loads its URL with Glide and adds the view to the container, and destroyItem removes
 * it again. Tapping a photo closes the hosting activity. That activity must be a
 * PicDisPlayActivity, because the context is cast to it.
 */
package pub.benxian.app.chat.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.chat.activity.PicDisPlayActivity;
import pub.benxian.app.widget.image.PhotoView;

public class PicDisplayPageAdapter extends PagerAdapter {
    private List<String> picsList;
    private Context mContext;

    public PicDisplayPageAdapter(Context context, List<String> picsList) {
        this.picsList = picsList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager simply shows nothing.
        return picsList == null ? 0 : picsList.size();
    }

    @TargetApi(21)
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView imageView = (PhotoView) LayoutInflater.from(mContext)
                                                        .inflate(R.layout.item_album_display, container, false);
        String url = picsList.get(position);
        //加载图片
        Glide.with(mContext).load(url).into(imageView);
        imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // Above API level 21 the activity finishes with its exit transition; otherwise it
                // finishes plainly.
                if (Build.VERSION.SDK_INT > 21) {
                    ((PicDisPlayActivity) mContext).finishAfterTransition();
                } else {
                    ((PicDisPlayActivity) mContext).finish();
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough to match a view to its page.
        return view == object;
    }
}
