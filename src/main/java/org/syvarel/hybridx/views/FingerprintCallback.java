/*
 * Receives fingerprint scan results for one FingerprintDialogFragment and shows them through its
 * errorText, toasts and dismissal. Success and lockout both dismiss the dialog and cancel the
 * scan. Lockout then also falls back to the device credential prompt.
 */
package org.syvarel.hybridx.views;

import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;
import android.widget.Toast;

class FingerprintCallback extends FingerprintManager.AuthenticationCallback{
    final FingerprintDialogFragment dialog;

    FingerprintCallback(FingerprintDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Log.w(FingerprintDialogFragment.TAG, "Error ：errorCode = " + errorCode + ", errString =" + errString);
        // The cancelled flag is set by cancelAuthentication, so errors that arrive after the scan
        // was stopped leave the text unchanged.
        if (!dialog.cancelled) {
            dialog.errorText.setText(errString);
            // After a lockout, fingerprint attempts are refused, so the dialog switches to the
            // lock-screen credential.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                Toast.makeText(dialog.activity, errString, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                dialog.cancelAuthentication();
                dialog.showDeviceCredentialPrompt();
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Log.w(FingerprintDialogFragment.TAG, "Help ：helpCode = " + helpCode + ", helpString =" + helpString);
        // Help messages are shown, but they do not end the scan.
        dialog.errorText.setText(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Log.w(FingerprintDialogFragment.TAG, "Succeeded ：result = " + result);
        Toast.makeText(dialog.activity, "指纹认证成功", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        dialog.cancelAuthentication();
    }

    @Override
    public void onAuthenticationFailed() {
        Log.w(FingerprintDialogFragment.TAG, "Failed  ");
        dialog.errorText.setText("指纹认证失败，请再试一次");
    }
}
