/*
 * Hybrid plugin that opens one of two activities. execute reads broker, channel and phone from the
 * JSON parameter and falls back to manifest meta-data for the broker ID. It then asks ManagerUtil
 * for an access address from a production or test host. The HttpCallback picks the target Activity
 * from the returned flag, fills extras and starts it in a new task; failures appear as toasts
 * posted to the main thread.
 */
package com.talsaza.femas.open.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.beldavia.app.cfmmckh.activity.BeldaviaMainActivity;
import com.beldavia.app.cfmmckh.common.HttpCallback;
import com.beldavia.app.cfmmckh.common.ManagerUtil;
import com.beldavia.app.sjkh.SjkhMainActivity;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

public class OpenPlugin implements Plugin {

    private static final String TAG = OpenPlugin.class.getSimpleName();

    @Override
    public void destroy() {
    }

    @Override
    public void execute(PluginCallContext pluginCallContext, String action, String para) {
        // Marks the calling window secure, which blocks screenshots and screen recording, before
        // any other work.
        pluginCallContext.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Context context = pluginCallContext.getActivity().getApplicationContext();
        Activity activity = pluginCallContext.getActivity();
        String brokerId = "";
        String channel = "";
        String phone = "";

        try {
            // A null para throws here; that exception is caught along with JSON parse errors,
            // leaving all three values empty.
            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(para));
            brokerId = jsonObject.optString("brokerId");
            channel = jsonObject.optString("channel");
            phone = jsonObject.optString("mobileUser");
            // mobileUser takes priority; phone is read only when mobileUser is missing or empty.
            if (TextUtils.isEmpty(phone)) {
                phone = jsonObject.optString("phone");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(brokerId)) {
            // Manifest meta-data supplies the broker ID when the JSON gives none; the result may
            // still be empty.
            brokerId = MetaDataUtil.getMetaString(activity.getApplication(), "FEMASAPP_BELDAVIA_BROKERID", "");
        }

        // 环境
        boolean isProdEnv = MetaDataUtil.getMetaBoolean(activity.getApplication(), "FEMASAPP_IS_PROD_ENVIRONMENT", true);
        // A missing meta-data key selects production, since the default is true.
        String url = isProdEnv ? "https://app5bus.beldavia.com" : "https://apptest5bus.beldavia.com";
        // Effectively final copies, so the anonymous callback can capture them.
        String finalBrokerId = brokerId;
        String finalPhone = phone;
        String finalChannel = channel;
        ManagerUtil.getBeldaviaUrl(url, brokerId, new HttpCallback() {
            @Override
            public void fail(String message) {
                // The callback thread has no Looper, so toasts are shown on the main thread.
                activity.runOnUiThread(() -> Toast.makeText(context, "获取访问地址失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void success(Map<String, Object> map) {
                // A null map is reported as an empty address rather than as a failure.
                if (map == null) {
                    activity.runOnUiThread(() -> Toast.makeText(context, "获取访问地址为空", Toast.LENGTH_SHORT).show());
                    return;
                }

                Log.d(TAG, "info=" + map.toString());

                Intent intent;
                // Both casts throw ClassCastException if the map holds non-string values.
                String flag = (String) map.get("flag");
                String beldaviaUrl = (String) map.get("url");

                // Flags "4" and "5" select the two target activities; any other value, including
                // null, shows a toast and opens nothing.
                if ("4".equals(flag)) {
                    intent = new Intent(context, SjkhMainActivity.class);
                } else if ("5".equals(flag)) {
                    intent = new Intent(context, BeldaviaMainActivity.class);
                } else {
                    activity.runOnUiThread(() -> Toast.makeText(context, "响应值无效", Toast.LENGTH_SHORT).show());
                    return;
                }

                // key=packName 值=当前应用包名
                intent.putExtra("packName", context.getPackageName());
                // key=brokerId 值=期货公司 id
                intent.putExtra("brokerId", finalBrokerId);
                // key=beldaviaUrl，值=期货保证金返回的url地址
                intent.putExtra("beldaviaUrl", beldaviaUrl);
                // 手机号码
                if (!TextUtils.isEmpty(finalPhone)) {
                    // The same number is stored under three keys.
                    intent.putExtra("mobile", finalPhone);
                    intent.putExtra("phoneNumber", finalPhone);
                    intent.putExtra("mobileNo", finalPhone);
                }
                // 渠道信息
                if (!TextUtils.isEmpty(finalChannel)) {
                    intent.putExtra("channel", finalChannel);
                    intent.putExtra("parChannel", finalChannel);
                }

                // Needed because the activity is started from the application context, which has
                // no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Runs on whichever thread delivers the callback, not necessarily the main thread.
                context.startActivity(intent);

                Log.d(TAG, "success: " + beldaviaUrl);
            }
        });

    }
}
