/*
 * Pages a list of album photos in a ViewPager, making one full-size, centre-cropped ImageView per
 * page and loading its file URL with Glide. instantiateItem adds the view to the container and
 * returns that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem casts the key back to a View to remove it. Tapping a photo opens AlbumActivity with
 * a uid extra.
 */
package pub.benxian.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import pub.benxian.app.bean.AlbumBean;
import pub.benxian.app.view.activity.AlbumActivity;
import pub.benxian.core.util.storage.BenXianPreferences;

public class FriendAlbumPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<AlbumBean> mAlbumList;

    public FriendAlbumPagerAdapter(Context context, List<AlbumBean> albumList) {
        mContext = context;
        mAlbumList = albumList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be built before data arrives.
        return mAlbumList == null ? 0 : mAlbumList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .MATCH_PARENT));
        Glide.with(mContext).load(mAlbumList.get(position).getFileUrl()).into(view);
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the photo's uid equals the one from BenXianPreferences.getUid, an empty
                // string is passed as the uid extra; otherwise the photo owner's uid is passed.
                if (TextUtils.equals(mAlbumList.get(position).getUid(), BenXianPreferences.getUid())) {
                    mContext.startActivity(new Intent(mContext, AlbumActivity.class).putExtra("uid", ""));
                } else {
                    mContext.startActivity(new Intent(mContext, AlbumActivity.class).putExtra("uid", mAlbumList.get
                            (position).getUid()));
                }
            }
        });
        return view;
    }
}
