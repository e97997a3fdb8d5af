/*
 * Broadcast receiver that, on each broadcast it receives, asks WifiUtil whether the network is
 * available. It then posts MiBaseActivity.NET_WORK_CHANGE_ON or NET_WORK_CHANGE_CLOSED to the
 * handler given at construction.
 */
package com.velrotro.mizone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrotro.mizone.activity.MiBaseActivity;

/**
 * 网络状态变化监听，通知 handler 网络可用(602)或不可用(601)
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

    private Handler handler;

    public ConnectionChangeReceiver() {
        super();
    }

    public ConnectionChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.e(TAG, "网络状态改变");
    	int msgWhat;
        if (WifiUtil.getInstance().isNetWorkAvailable()) {
        	msgWhat = MiBaseActivity.NET_WORK_CHANGE_ON;
        } else {
        	msgWhat = MiBaseActivity.NET_WORK_CHANGE_CLOSED;
        }
        // The no-argument constructor leaves handler null, so a receiver built that way only logs
        // and posts nothing.
        if (handler != null) {
            Message.obtain(handler, msgWhat).sendToTarget();
        }
    }
}
