package pub.benxian.core.util.string;

import android.text.TextUtils;

public final class StringUtils {

    /** True for null and for the empty string. */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
