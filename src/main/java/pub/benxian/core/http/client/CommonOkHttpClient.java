/*
 * Every request shares one OkHttpClient, so connections and threads are pooled across the app.
 */
package pub.benxian.core.http.client;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import pub.benxian.core.http.response.CommonJsonCallback;

/**
 * Sends every request of the app, asynchronously, on one shared client.
 */
public class CommonOkHttpClient {

    /**
     * Seconds, used alike for the connect, read and write timeouts.
     */
    private static final int TIME_OUT = 30;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    public static Call sendRequest(Request request, CommonJsonCallback callback) {
        Call call = CLIENT.newCall(request);
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, and the
        // returned Call lets the caller cancel it.
        call.enqueue(callback);
        return call;
    }
}
