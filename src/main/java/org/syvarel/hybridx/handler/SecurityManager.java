/*
 * Handles page requests for device authentication. An async "auth" action shows a biometric prompt
 * and later calls a named page function with the result, while a sync "support" action returns a
 * numeric capability code. startAuth stores the callback name and then posts authenticate to the
 * WebView's thread. AuthCallback reports back through invokeCallback or requestDeviceCredential.
 * The callback name is the only state a request shares with its result.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;
import org.syvarel.hybridx.R;
import org.syvarel.hybridx.views.biometric.BiometricHelper;

public class SecurityManager extends HandlerBase {
    /**
     * Every auth request overwrites this, so if a second request arrives before the first
     * finishes, both results go to the newer name.
     */
    private String callbackName;
    public SecurityManager(Activity activity,
                           WebView webView,
                           HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
    }

    @Override
    public void handle(String action, @Nullable JSONObject params) {
        if (params == null) return;
        if (action == null) return;
        switch (action) {
            case "auth": {
                // Params are required because of the early return above. A missing "useSysPwd"
                // reads as false, and a missing "callback" reads as "", which suppresses the
                // result script.
                boolean useSysPwd = params.optBoolean("useSysPwd");
                startAuth(useSysPwd, params.optString("callback"));
                break;
            }
        }
    }

    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        String returnValue = null;
        if (action == null) return returnValue;
        switch (action) {
            case "support": {
                // The code is returned as decimal text, so 2 becomes "2". Any other action returns
                // null.
                returnValue = "" + checkSupport();
                break;
            }
        }
        return returnValue;
    }

    // Returns 0 when there is no page or activity, otherwise a biometric check code
    private int checkSupport() {
        Log.d("SecurityManager", "support");

        if (webView != null && activity != null) {
            // The code starts at 5. It stays 5 when the device is supported and enrolled but not
            // available, and also when any helper call throws, since each code is assigned only
            // after its calls return. Otherwise, not supported gives 3, not enrolled gives 4,
            // available with hardware gives 2, and available without hardware gives 6.
            int checkCode = 5;
            try {
                BiometricHelper biometricHelper = BiometricHelper.create(activity, true);
                if (!biometricHelper.isSupported()) {
                    checkCode = 3;
                } else if (!biometricHelper.isEnrolled()) {
                    checkCode = 4;
                } else if (biometricHelper.isAvailable()){
                    if (biometricHelper.hasHardware()) {
                        checkCode = 2;
                    } else {
                        checkCode = 6;
                    }
                }
            } catch (Exception e) {
                Log.w("SecurityManager", "support err: " + e.getMessage());
            }
            Log.d("SecurityManager", "support checkCode: " + checkCode);
            return checkCode;
        }
        return 0;
    }

    private void startAuth(boolean useSysPwd, String callbackName) {
        Log.d("SecurityManager", "auth callbackName: " + callbackName);
        this.callbackName = callbackName;
        // View.post runs authenticate on the UI thread, where the prompt is built, instead of on
        // the calling thread.
        webView.post(() -> authenticate(useSysPwd));
    }

    private void authenticate(boolean useSystemPassword) {
        try {
            BiometricHelper biometricHelper = BiometricHelper.create(activity, useSystemPassword);
            // When this is false nothing is shown and the page gets false at once.
            if (biometricHelper.canAuthenticate()) {
                biometricHelper.authenticate(new AuthCallback(this, useSystemPassword));
            } else {
                invokeCallback(false);
            }
        } catch (Exception e) {
            Log.w("SecurityManager", "auth err: " + e.getMessage());
            invokeCallback(false);
        }
    }

    public void invokeCallback(boolean result) {
        // Only a function name, such as "onAuth" or "page.onAuth", is written into the script.
        if (callbackName != null && callbackName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            // For "page.onAuth" and true, this yields a script that calls page.onAuth('true'). The
            // page therefore receives the result as the string 'true' or 'false', and the typeof
            // check skips the call when no such function exists.
            String scriptStr = String.format("javascript:(function(){if(typeof %s ==='function'){%s('%s');}})();", callbackName, callbackName, result);
            Log.d("SecurityManager", "callback script: " + scriptStr);
            webView.evaluateJavascript(scriptStr, null);
        }
    }

    final void requestDeviceCredential() {
        // No result reaches the page from here. With no secure lock screen only a toast is shown,
        // and otherwise the confirmation screen's result returns to the activity's
        // onActivityResult under request code 2009.
        KeyguardManager keyguardManager=(KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if(keyguardManager==null) return;
        if (!keyguardManager.isKeyguardSecure()) {
            // Show a message that the user hasn't set up a lock screen.
            Toast.makeText(activity,
                    activity.getString(R.string.serure_lock_screen) +
                            "Go to 'Settings -> Security -> Screenlock' to set up a lock screen",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            activity.startActivityForResult(intent, 2009);
        }
    }
}
