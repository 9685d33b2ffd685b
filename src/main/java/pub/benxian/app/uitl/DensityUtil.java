/*
 * Delegates dp-to-pixel conversion to EmojiUtil.dip2px, so both give identical pixel values.
 */
package pub.benxian.app.uitl;

import android.content.Context;

import pub.benxian.app.widget.emoji.EmojiUtil;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return EmojiUtil.dip2px(context, dp);
    }
}
