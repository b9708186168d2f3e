/*
 * Wraps LocalBroadcastManager so in-process broadcasts can be registered, sent and unregistered
 * with null-tolerant arguments. Every call gets the manager from the application context.
 * Receivers registered through listen must therefore be removed through unregisterReceiver with
 * the same receiver object, not through the Context's own unregister method.
 */
package com.talsaza.femas.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talsaza.femas.common.util.FmStringUtil;

public class FmBroadcastManager {

    /**
     * 监听广播
     *
     * @param context          页面对象
     * @param broadcastActions 广播actions
     * @param receiver         广播接收者
     */
    public static void listen(Context context, String[] broadcastActions, BroadcastReceiver receiver) {
        // Any null or empty argument turns registration into a silent no-op, so the caller gets no
        // signal that nothing was registered.
        if (broadcastActions == null || broadcastActions.length == 0 || receiver == null || context == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        for (String action : broadcastActions) {
            intentFilter.addAction(action);
        }

        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * 发送广播
     *
     * @param context         页面对象
     * @param broadcastAction 广播action
     * @param data            数据JSON字符串
     */
    public static void send(Context context, String broadcastAction, String data) {
        if (context == null || FmStringUtil.isNullOrEmpty(broadcastAction)) {
            return;
        }

        Intent intent = new Intent(broadcastAction);
        // A null data adds no "data" extra at all. When FmStringUtil.isNullOrEmpty accepts the
        // non-null data, "{}" is stored instead, so receivers that parse JSON still get an object.
        if (data != null) {
            if (FmStringUtil.isNullOrEmpty(data)) {
                intent.putExtra("data", "{}");
            } else {
                intent.putExtra("data", data);
            }
        }

        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 清理广播接收器
     *
     * @param context  页面对象
     * @param receiver 广播接收者
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Null arguments are ignored quietly, so this can be called from teardown code whether or
        // not listen succeeded.
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
        }
    }
}
