/*
 * Shows one image URL per grid cell and loads it with Glide. Each cell is sized from the screen
 * width so that three fit in a row, and taps on the image are reported as a child click.
 */
package pub.benxian.app.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import pub.benxian.app.R;
import pub.benxian.app.base.BenXianApplication;

public class MovementPhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MovementPhotoAdapter(int layoutResId, @Nullable ArrayList<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView iv_img = helper.getView(R.id.iv_img);
        Glide.with(mContext)
                .load(item)
                .into(iv_img);
        helper.addOnClickListener(R.id.iv_img);

        // three images per row, 220:240 aspect ratio
        int width = BenXianApplication.getInstance().screenWidth;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_img.getLayoutParams();
        int x60 = mContext.getResources().getDimensionPixelSize(R.dimen.x60);
        int x10 = mContext.getResources().getDimensionPixelSize(R.dimen.x10);
        // Example with a 1080 px screen width, x60 = 60 and x10 = 10: (1080 - 60) / 3 - 10 gives
        // 330 px wide, and 330 * 240 / 220 gives 360 px high.
        int wi = (width - x60) / 3 - x10;
        params.width = wi;
        params.height = (int) (wi * 240.0 / 220.0);
        iv_img.setLayoutParams(params);
    }
}
