/*
 * Answers account requests from the hybrid web layer by funcId. "1001" returns the MD5 of params
 * with a constant string appended. "1003" returns a JSON object holding the device id and the
 * market authentication info UserApi gives for a company and date. Other funcIds send no callback.
 */
package com.talsaza.femas.common.plugin;

import com.talsaza.femas.authen.UserApi;
import com.talsaza.femas.common.util.CryptoUtil;
import com.talsaza.femas.common.util.DebugLog;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmStringUtil;

import org.json.JSONObject;
import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

/**
 * 账号管理、登录相关的插件
 */
public class AuthenPlugin implements Plugin {
    private static final String TAG = "AuthenPlugin";

    @Override
    public void execute(PluginCallContext callContext, String funcId, String params) {
        DebugLog.debug(TAG, "execute: " + funcId);
        switch (funcId) {
            case "1001":
                String md5 = "";
                try {
                    md5 = CryptoUtil.md5(params + "SALT_PLACEHOLDER");
                } catch (Exception e) {
                    DebugLog.debug(TAG, "execute: " + e.getMessage());
                }
                // A hashing failure or empty digest still calls back as success with an empty
                // string, so the caller always gets a reply.
                if (FmStringUtil.isNullOrEmpty(md5))
                    md5 = "";
                callContext.callback(true, md5);
                break;
            case "1002":
                break;
            case "1003"://获取市场认证信息
                JSONObject object = FmGsonUtil.fromJson(params);
                // optString turns a missing company or date into an empty string.
                String company = object.optString("company");
                String date = object.optString("date");
                String marketAuthenInfo = UserApi.getInstance(callContext.getActivity()).getMarketAuthenInfo(company, date);
                marketAuthenInfo = "{\"deviceId\":\"" + UserApi.getInstance(callContext.getActivity()).getDeviceId() + "\",\"license\":\"" + marketAuthenInfo + "\"}";
                callContext.callback(true, marketAuthenInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy() {

    }
}
