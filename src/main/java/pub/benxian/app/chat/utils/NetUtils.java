/*
 * Tells whether the active network is connected and of one given type, Wi-Fi, mobile or Ethernet,
 * by asking ConnectivityManager.
 */
package pub.benxian.app.chat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which kind of network the active connection is.
 */
public class NetUtils {
    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isEthernetConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_ETHERNET);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The info is null when there is no active network, so every check is then false. Only the
        // single active network is tested, so at most one type reads true at a time.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
