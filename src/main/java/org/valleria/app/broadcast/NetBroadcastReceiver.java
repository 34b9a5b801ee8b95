/*
 * Listens for connectivity-change broadcasts, reads the current network state through NetUtil, and
 * passes it 2.5 s later to the listener held in MainActivity.evevt. If that static listener is
 * still null when the delay ends, it retries every 2.5 s until one is set.
 */
package org.valleria.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import org.valleria.app.activity.common.MainActivity;
import org.valleria.util.NetUtil;

/**
 * 广播接收器
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Last state read in onReceive. A delayed run delivers whatever value is current when it
     * fires, so back-to-back broadcasts report the latest state.
     */
    int netWorkState;
    // 自定义接口
    public NetEvevt evevt = MainActivity.evevt;

    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-read on each run because MainActivity may set its listener after this receiver
            // was created.
            evevt = MainActivity.evevt;
            if (evevt != null) {
                evevt.onNetChange(netWorkState);
            } else {
                mHandler.postDelayed(mRunnable, 2500);
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 如果相等的话就说明网络状态发生了变化
            netWorkState = NetUtil.getNetWorkState(context);
            // Each broadcast posts its own delayed run, so several changes in quick succession
            // lead to several deliveries.
            mHandler.postDelayed(mRunnable, 2500);
        }
    }

    // 自定义接口
    public interface NetEvevt {
        void onNetChange(int netMobile);
    }
}
