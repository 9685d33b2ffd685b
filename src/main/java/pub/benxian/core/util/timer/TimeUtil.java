/*
 * Converts a millisecond timestamp string to "yyyy-MM-dd HH:mm:ss" text in the default time zone.
 */
package pub.benxian.core.util.timer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    // 毫秒时间戳转化
    public static String stampToDate(String s){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd " +
                "HH:mm:ss");
        // Input that is not numeric throws NumberFormatException.
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);

        return res;
    }
}
