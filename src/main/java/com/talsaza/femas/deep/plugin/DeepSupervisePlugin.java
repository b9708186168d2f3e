/*
 * Hybrid plugin that maps numeric action strings from the web layer to FemasDeepApi calls and
 * returns results through the PluginCallContext. Actions 1001 to 1003 answer at once with the MAC
 * address, the permission code, or a permission request. Any other action starts device collection
 * with para as the collector type, and the result comes back later as JSON. The callContext and
 * context fields are set only on that default path and are read by the result callback.
 */
package com.talsaza.femas.deep.plugin;

import android.content.Context;
import android.util.Log;

import com.talsaza.femas.deep.api.FemasDeepApi;
import com.talsaza.femas.deep.bean.DeepSupervise;
import com.talsaza.femas.deep.util.IPUtil;
import com.talsaza.femas.deep.util.MacUtil;
import com.google.gson.GsonBuilder;

import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

public class DeepSupervisePlugin implements Plugin {

    private static final String TAG = DeepSupervisePlugin.class.getSimpleName();

    private PluginCallContext callContext;
    private Context context;

    @Override
    public void destroy() {
        Log.d(TAG, "destroy.");
    }

    @Override
    public void execute(PluginCallContext callContext, String action, String para) {
        switch (action) {
            case "1003":
                new FemasDeepApi(callContext.getActivity().getApplicationContext()).requestPermissions(callContext.getActivity());
                break;
            case "1001":
                Context appContext = callContext.getActivity().getApplicationContext();
                // The IP is fetched first because MacUtil needs it; success is reported whatever
                // MAC string comes back.
                callContext.sendResult(true, MacUtil.getMacAddress(appContext, IPUtil.getIPAddress(appContext)));
                break;
            case "1002":
                byte result = new FemasDeepApi(callContext.getActivity().getApplicationContext()).checkPermissions();
                // Success is true only for HAS_ALL_PERMISSIONS, and the message is the code as
                // text, for example "2" when location permissions are missing.
                callContext.sendResult(result == FemasDeepApi.HAS_ALL_PERMISSIONS, String.valueOf(result));
                break;
            default:
                // Kept in fields because the collector replies later; a second call before that
                // reply overwrites them.
                this.callContext = callContext;
                this.context = callContext.getActivity().getApplicationContext();
                startDeepInfo(para);
                break;
        }
    }

    private void startDeepInfo(String type) {
        // A fresh FemasDeepApi is made per call, and the method reference serves as the
        // IFmDeepListener.
        new FemasDeepApi(context).getDeepInfo(callContext.getActivity(), type, this::onDeepInfoResult);
    }

    /**
     * 回调方法 这里替代监听器
     *
     * @param success 是否成功
     * @param msg     info
     * @param info    deepSupervise 信息
     */
    private void onDeepInfoResult(boolean success, String msg, DeepSupervise info) {
        // On success, the DeepSupervise bean is serialised with Gson; on failure, msg keeps the
        // text from FemasDeepApi, such as "noPermissions".
        if (success) {
            msg = new GsonBuilder()
                    .create()
                    .toJson(info);
        }
        callContext.sendResult(success, msg);
    }
}
