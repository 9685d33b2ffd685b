/*
 * Stand-in for AndroidVideoCache (not served by any registry here): no local caching proxy, the
 * player is handed the original URL.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
