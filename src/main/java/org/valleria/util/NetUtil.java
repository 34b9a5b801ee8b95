/*
 * Reports the current kind of network and posts a log upload to the server. uploadLog hands the
 * request to OkHttpUtils with a callback. The reply or error only reaches the net log tag, so the
 * caller learns nothing of the outcome.
 */
package org.valleria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class NetUtil {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static void uploadLog(String deviceMac, String deviceName, String log, String type) {
        OkHttpUtils.post().url(HttpUrlAddress.UPLOAD_LOG)
                .addParams("deviceMac", deviceMac)
                .addParams("deviceName", deviceName)
                .addParams("log", log)
                .addParams("type", type)
                .build().execute(new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // Reads the whole body as text, and that string becomes the argument of
                // onResponse.
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.eNet(e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.eNet(response);
            }
        });
    }
}
