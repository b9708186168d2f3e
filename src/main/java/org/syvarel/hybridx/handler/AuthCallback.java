/*
 * Relays the outcome of a biometric prompt to SecurityManager, which passes it on to the page.
 * Success reports true and an error reports false. Choosing the password option either opens the
 * device credential screen or reports false, depending on useSystemPassword.
 */
package org.syvarel.hybridx.handler;

import android.util.Log;

import org.syvarel.hybridx.views.biometric.BiometricHelper;

class AuthCallback implements BiometricHelper.BiometricCallback {
    final SecurityManager securityManager;
    final boolean useSystemPassword;

    AuthCallback(SecurityManager securityManager, boolean useSystemPassword) {
        this.securityManager = securityManager;
        this.useSystemPassword = useSystemPassword;
    }

    @Override
    public void onSucceeded() {
        Log.d("SecurityManager", "onSucceeded");
        this.securityManager.invokeCallback(true);
    }

    @Override
    public void onUsePassword() {
        Log.d("SecurityManager", "onUsePassword useSystemPassword: ".concat(String.valueOf(this.useSystemPassword)));
        if (this.useSystemPassword) {
            // The device credential screen's result is not reported from here, because
            // requestDeviceCredential only starts that screen.
            this.securityManager.requestDeviceCredential();
        } else {
            this.securityManager.invokeCallback(false);
        }
    }

    @Override
    public void onFailed() {
        // This only logs. Neither this method nor onCancel sends the page a result.
        Log.d("SecurityManager", "onFailed");
    }

    @Override
    public void onCancel() {
        Log.d("SecurityManager", "onCancel");
    }

    @Override
    public void onError(int code, String reason) {
        Log.d("SecurityManager", "onError code: " + code + ", reason: " + reason);
        this.securityManager.invokeCallback(false);
    }
}
