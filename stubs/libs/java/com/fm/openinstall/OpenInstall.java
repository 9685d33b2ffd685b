/*
 * Stand-in for the OpenInstall SDK (a vendor jar no registry serves). There is no install
 * attribution service here, so install data is empty; a wake-up hands on what the link itself
 * carries: its "channel" query parameter as the channel, and all its query parameters as a JSON
 * object as the data (empty when the link has none).
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {

    public static void init(Context context) {
    }

    public static void getInstall(AppInstallAdapter adapter) {
        adapter.onInstall(new AppData("", ""));
    }

    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
            adapter.onWakeUp(new AppData("", ""));
            return;
        }
        JSONObject data = new JSONObject();
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        String channel = uri.getQueryParameter("channel");
        adapter.onWakeUp(new AppData(channel == null ? "" : channel, data.toJSONString()));
    }
}
